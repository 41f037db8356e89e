package codeParse;

import java.util.Comparator;

public class DeclarationCompare implements Comparator<Declaration> {
	
	/**
	 * Orders by raw declaration string; a null string on either side throws NullPointerException.
	 */
	public int compare(Declaration o1, Declaration o2) {
		return o1.getDeclStr().compareTo(o2.getDeclStr());
	}
}
