package codeParse;

public class LocalVariableDecl extends SymbolData {
	private boolean   _isFinal;
	
	
	/**
	 * Not final by default; name and type are left as SymbolData's no-argument constructor sets
	 * them.
	 */
	public LocalVariableDecl() { _isFinal = false; }
	public LocalVariableDecl(String name, PackagePath typeName, boolean isFinal) {
		super(name, typeName);
		_isFinal = isFinal;
	}	
	
	public void setIsFinal(boolean val) { _isFinal = val; }
	public boolean getIsFinal()         { return _isFinal; }
	
}
