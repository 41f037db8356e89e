package codeParse;

/**
 * Holds a call's name and return type; the constructor sets neither, so both start null.
 */
public class MethodCall {
	
	private PackagePath    _name;
	private PackagePath    _returnTypeName;
	
	
	
	public MethodCall() { }
}
