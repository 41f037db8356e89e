/*
 * Orders string collections element by element, ignoring case, with the shorter collection first
 * on a common prefix. ["Abc"] and ["abc"] compare as 0, so a sorted set using this comparator
 * keeps only one of them.
 */
package miraTro;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class NodeCompareIgnoreCase implements Comparator<Collection<String>> {
	public int compare(Collection<String> o1, Collection<String> o2) {
		Iterator<String> i1 = o1.iterator();
		Iterator<String> i2 = o2.iterator();
		int val = 0;
		boolean doLoop = true;
		while ( (i1.hasNext()) && (i2.hasNext()) ) {
			String s1 = i1.next();
			String s2 = i2.next();
			if (s1.compareToIgnoreCase(s2) < 0) {
				val = -1;
				doLoop = false;
				break;
			} else { 
				if (s1.compareToIgnoreCase(s2) > 0) {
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
	
} //end class
