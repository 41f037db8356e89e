package codeParse;

public class IgnoreComment {
	public int      resumeOff;
	public boolean  beginComment;
	public boolean  endComment;
	
	
	public IgnoreComment() { reset(); }
	
	/**
	 * Returns to the starting state: offset 0, no comment begun or ended.
	 */
	public void reset() {		
		 resumeOff     = 0;
		 beginComment  = false;
		 endComment    = false;
	}
}
