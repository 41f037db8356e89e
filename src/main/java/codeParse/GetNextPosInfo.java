package codeParse;

import java.util.ArrayDeque;

/**
 * Public scan state passed between steps. Both stacks start with room for 32 entries and grow as
 * needed; ArrayDeque rejects null elements.
 */
public class GetNextPosInfo {
	public int             startPos;
	public int             endPos;
	public int             lineCnt;
	public char            endChar;
	public String          tokenStr;
	public ArrayDeque<String> leftStack;
	public ArrayDeque<String> declStack;
	
	
	public GetNextPosInfo(int endPos) { 
		startPos = endPos; 
		leftStack = new ArrayDeque<String>(32);
		declStack = new ArrayDeque<String>(32);
	}
	
	public GetNextPosInfo() { leftStack = new ArrayDeque<String>(32); declStack = new ArrayDeque<String>(32); }
	
	/**
	 * There is no space before endPos, e.g. startPos=3endPos=7  lineCnt=0.
	 */
	public String toString() {
		String str = "";
		str += "startPos=" + startPos;
		str += "endPos=" + endPos;
		str += "  lineCnt=" + lineCnt;
		str += "  endChar=" + endChar;
		str += "  tokenStr=" + tokenStr;		
		
		return str;
	}
}
