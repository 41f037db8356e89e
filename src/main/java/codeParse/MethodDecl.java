package codeParse;

import java.util.ArrayList;

/**
 * Declaration of a method. Only the name, raw string, start line and return type can be set.
 */
public class MethodDecl implements Declaration {
	private String  _declStr;
	private int			_startLineNum;
	private String  _name;
	
	private PackagePath                _returnType;
	private ArrayList<LocalVariableDecl>  _argList;
	private ArrayList<PackagePath>     _throwList;
	
	
	
	// Returns the raw method string extracted from the source code with no further processing
	// i.e.   "public static void method(ClassA a, ClassB b, ...)"
	public String getDeclStr() { return _declStr; }
	
	
	public String getName()       {return _name; }
	
	/**
	 * Returns the stored path itself, so changes made through it alter this declaration.
	 */
	public PackagePath getReturnType() { return  _returnType; }
	
	public void setName(String val) { _name = val; }
	
	public void setDeclStr(String val) { _declStr = val; }
	
	/**
	 * Stores a copy, so later changes to the caller's path don't reach this declaration. A null
	 * argument throws.
	 */
	public void setReturnType(PackagePath val) { _returnType = new PackagePath(val); }
	
	
	public int getStartLine()         { return _startLineNum; }	
	public void setStartLine(int val) { _startLineNum = val; }


}
