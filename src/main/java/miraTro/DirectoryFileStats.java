/*
 * Mutable tally of directories and files, with both counters starting at zero.
 */
package miraTro;

public class DirectoryFileStats {
	public int dirCount;
	public int fileCount;
	
	public DirectoryFileStats(){
		dirCount=0;
		fileCount=0;
	}
	
}
