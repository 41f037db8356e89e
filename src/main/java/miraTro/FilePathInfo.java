/*
 * Pairs a file name with its directory path; the no-argument constructor leaves both null.
 */
package miraTro;

public class FilePathInfo {
	public String fileName;
	public String dirPath;
	
	public FilePathInfo(){
		fileName=null;
		dirPath=null;
	}
	
	public FilePathInfo(String fn, String dp) {
		fileName=fn;
		dirPath=dp;
	}
	
};
