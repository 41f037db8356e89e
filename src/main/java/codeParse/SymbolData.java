/*
 * Holds one declared symbol: its name, its PackagePath type, the declaration text and a starting
 * line number, each read and written through plain accessors.
 */
package codeParse;

public class SymbolData implements Declaration {

	// ------------- Constructor(s)
	public SymbolData() {}
	
	/**
	 * Sets only the name and type; the declaration string stays null and the start line stays 0
	 * until their setters are called.
	 */
	public SymbolData(String name, PackagePath typeName) {
		this._name = name;
		this._typeName = typeName;
	}
	
	// ------------- Public 
	public void setDeclStr(String val)     { this._declStr = val; }
	public void setName(String val)        { this._name = val; }
	public void setType(PackagePath val)  { this._typeName = val; }
	
	public String getDeclStr() { return this._declStr; }
	public int getStartLine()  { return this._startLineNum; }
	
	public void setStartLine(int val) { this._startLineNum = val; }
	public String getName() { return this._name; }
	public PackagePath getType()  { return this._typeName; }
	
	// ------------- Private 
	private String _declStr;
	private int _startLineNum;
	private String _name;
	private PackagePath _typeName;
}
