package codeParse;

public class ClassVariableDecl extends LocalVariableDecl {
	private int       _access;
	private boolean   _isStatic;
	
	
	/**
	 * Defaults to access 0, the same value as CodeBlockData.ACCESS_PRIVATE, and to non-static.
	 */
	public ClassVariableDecl() { _access = 0;  _isStatic = false; }
	
	public ClassVariableDecl(String name, PackagePath typeName, boolean isFinal, int access, boolean isStatic) {
		super(name, typeName, isFinal);
		_access = access;
		_isStatic = isStatic;
	}
	
	public void setIsStatic(boolean val) { _isStatic = val; }
	public boolean getIsStatic()         { return _isStatic; }
	
	
	public void setAccess(int val) { _access = val; }
	public int  getAccess()        { return _access; }
}
