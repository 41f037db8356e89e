/*
 * Declares an interactive and a regular search entry point, each taking the search string.
 */
package panels;

//----------------------------------------------------------------------------------------
public interface SearchFuncIface {
	
	void runInteractiveSearch(String searchStr);
	void runSearch(String searchStr);

}
