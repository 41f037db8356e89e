package searchReplace;

import miraTro.Guilog;

/**
 * Parameters of one search and replace run. The *_id fields hold "char" or "hex", the form in
 * which the strings were entered; hex strings are already turned into characters.
 */
public class SearchAndReplaceParms {
	public String searchDir;       // directory of the files
	public String searchPath;      // directory or file searched
	public String wildcard1;       // file name filter
	public String searchString;
	public String replaceString;
	public boolean hexSearch;
	public boolean hexReplace;
	public String hexSearch_id = "char";
	public String hexReplace_id = "char";
	public boolean caseSensitive;

	public void debug() {
		Guilog.out_println("SearchAndReplaceParms:: searchDir=" + searchDir);
		Guilog.out_println("SearchAndReplaceParms:: searchPath=" + searchPath);
		Guilog.out_println("SearchAndReplaceParms:: wildcard1=" + wildcard1);
		Guilog.out_println("SearchAndReplaceParms:: searchString=" + searchString + " hexSearch=" + hexSearch
				+ " hexSearch_id=" + hexSearch_id);
		Guilog.out_println("SearchAndReplaceParms:: replaceString=" + replaceString + " hexReplace=" + hexReplace
				+ " hexReplace_id=" + hexReplace_id);
		Guilog.out_println("SearchAndReplaceParms:: caseSensitive=" + caseSensitive);
	}
}
