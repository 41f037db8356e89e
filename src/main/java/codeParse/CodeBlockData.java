package codeParse;

public abstract class CodeBlockData {
	
	/**
	 * Definition types of a code block. _defType and _access are private with no setter here, so
	 * both read 0 unless set in this class.
	 */
	public final static int DEF_CLASS         = 0; 
	public final static int DEF_CLASS_ANON    = 1;
	public final static int DEF_METHOD        = 2;
	public final static int DEF_UNAMED        = 3;
	public final static int DEF_NAMESPACE     = 4;
	public final static int DEF_CONDITIONAL   = 5;
	
	/**
	 * Access values; 0 (private) is also the value an unset int field holds.
	 */
	public final static int ACCESS_PRIVATE    = 0;
	public final static int ACCESS_PROTECTED  = 1;
	public final static int ACCESS_PUBLIC     = 2;
	
	
	private String _name;
	private int   _defType;         // Type of definition (Code Block)
	private int   _access;          // Access modifier (private, protected, public or nothing) 
	
	public CodeBlockData() { }	
	public CodeBlockData(String name) { _name = name; }
	
	
	
	public  String getName()  { return  _name; }
	public  int getDefType()  { return _defType; }
	public  int getAccessType() { return _access; }
	
	
	public abstract void setDeclStr(String val);
	public abstract String getDeclStr();

	public abstract int getStartLine();
	public abstract void setStartLine(int val);
	
}
