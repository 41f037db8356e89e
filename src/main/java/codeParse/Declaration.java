package codeParse;

/**
 * Common view of class and method declarations, so DeclarationCompare can order either kind by its
 * raw declaration string.
 */
public interface Declaration {
	
	// Returns the line number in the source file at the beginning of the declaration
	public int getStartLine();
	
	public void setStartLine(int val);
	
	
	// Returns the raw string extracted from the source code with no further processing
	// i.e.   "public static void method(ClassA a, ClassB b, ...)"
	public String getDeclStr();
	
	
	public String getName(); 
	
	public void setName(String val);
	
	public void setDeclStr(String val);
}
