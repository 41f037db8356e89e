package codeParse;

import java.util.ArrayList;

/**
 * Declaration of a class. The name, raw string and start line are set separately, and none is
 * checked for null.
 */
public class ClassDecl implements Declaration {
	private String  _declStr;
	private int			_startLineNum;
	private String  _name;
	
	
	private ArrayList<PackagePath>   _extends;
	private ArrayList<PackagePath>   _implements;
	
	
	// Returns the raw class string extracted from the source code with no further processing
	public String getDeclStr() { return _declStr; }
	
	public String getName()       {return _name; }
	
	
	public void setName(String val) { _name = val; }
	
	public void setDeclStr(String val) { _declStr = val; }
	
	
	public int getStartLine()         { return _startLineNum; }	
	public void setStartLine(int val) { _startLineNum = val; }
}
