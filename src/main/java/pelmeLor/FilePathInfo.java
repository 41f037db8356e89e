/*
 * Holds a file name and its directory path; both are null by default.
 */
package pelmeLor;

public class FilePathInfo {
	public String fileName;

	public String dirPath;

	public FilePathInfo() {
		fileName= null;
		dirPath= null;
	}

	public FilePathInfo(String fn, String dp) {
		fileName= fn;
		dirPath= dp;
	}
}
