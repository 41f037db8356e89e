package codeParse;

import java.util.Comparator;

/** Compares 2 strings containing relative file paths
 * This version does a simple String.compareTo(String)
 * 
 */

class CompareFiles implements Comparator<String> {
	
	
	public CompareFiles() { }
	
	
	/**
	 * Plain String order by UTF-16 code unit, so case matters and null throws.
	 */
	public int compare (String o1, String o2 ) {
		return o1.compareTo(o2);
	}
}
