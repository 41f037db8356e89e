/*
 * Orders string collections element by element, like NodeCompare1, and the shorter collection
 * sorts first on a common prefix. Each instance builds an OpSysInfo, so creating this comparator
 * throws on systems whose OS name starts with neither Linux nor Windows.
 */
package miraTro;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class NodeCompare2 implements Comparator<Collection<String>> {
	public int compare(Collection<String> o1, Collection<String> o2) {
		Iterator<String> i1 = o1.iterator();
		Iterator<String> i2 = o2.iterator();
		int val = 0;
		boolean doLoop = true;
		while ( (i1.hasNext()) && (i2.hasNext()) ) {
			String s1 = i1.next();
			String s2 = i2.next();
			if (compare(s1, s2) < 0) {
				val = -1;
				doLoop = false;
				break;
			} else { 
				if (compare(s1, s2) > 0) {
					val = 1;
					doLoop = false;
					break;
				}
			}
		} //end while
		if (doLoop == false) {
			return val;
		}
		
		if ( (i1.hasNext()) && (!i2.hasNext()) ) {
			val = 1;
		} else {
			if ( (!i1.hasNext()) && (i2.hasNext()) ) {
				val = -1;
			} else { //both exhausted
				val = 0;
			}
		}
		return val;
	} //end compare
	
	private int compare(String s1, String s2) {
		// Both branches use case-sensitive compareTo, so the result is the same on either system.
		if (opSysInfo.getIsWindows() == true) {
			return s1.compareTo(s2);
		} else {
			return s1.compareTo(s2);
		}		
	} //end compare
	
	private OpSysInfo opSysInfo = new OpSysInfo();
} //end class
