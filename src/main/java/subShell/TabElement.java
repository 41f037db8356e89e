package subShell;

import org.eclipse.swt.custom.CTabItem;

/**
 * TabElement: A container class to link a tabItem to its path in the Tree of files.
 */
public class TabElement {
	public CTabItem cTabItem;
	public String pathInTree;
	
	/**
	 * Both values are stored as passed, without null checks.
	 */
	public TabElement(CTabItem ctabin, String path) {
		cTabItem = ctabin;
		pathInTree = path;
	}
}
