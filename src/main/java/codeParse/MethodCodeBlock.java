package codeParse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds the declarations found in one method body. Like ClassCodeBlock, it keeps sets and lists,
 * but nothing here copies one into the other.
 */
public class MethodCodeBlock extends CodeBlockData {
	private MethodDecl               _declStr        = new MethodDecl();
	private PackagePath                 _returnTypeName;

	/**
	 * The sets order and de-duplicate by raw declaration string through DeclarationCompare, so the
	 * element types must be Declarations.
	 */
	private TreeSet<LocalVariableDecl>  _setVariableDecls   = new TreeSet<LocalVariableDecl>(new DeclarationCompare());
	private TreeSet<MethodDecl>         _setMethodDecls     = new TreeSet<MethodDecl>(new DeclarationCompare());

	private ArrayList<LocalVariableDecl>   _variableDeclList = new ArrayList<LocalVariableDecl>();;
	private ArrayList<MethodDecl>          _methodDeclList   = new ArrayList<MethodDecl>();
	
	
	private TreeSet<LocalVariableDecl>   _args;     // Method argument list
	private TreeSet<MethodCall>          _methodCalls;
	private ArrayList<PackagePath>       _throws;
	
	
	
	public void setDeclStr(String val) { _declStr.setDeclStr(val); }
	public String getDeclStr()         { return _declStr.getDeclStr(); }
	
	public int getStartLine()          { return _declStr.getStartLine(); }
	public void setStartLine(int val)  { _declStr.setStartLine(val); }
	
	
	/**
	 * Appends to the list only; the set returned by getLocalVariableDecl is unchanged.
	 */
	public void addLocalVariableDecl(LocalVariableDecl value) {
		_variableDeclList.add(value);
	}
	
	public void addMethodDecl(MethodDecl value) {
		_methodDeclList.add(value);		
	}
		
	
	public TreeSet<LocalVariableDecl> getLocalVariableDecl() { return _setVariableDecls; }
	public TreeSet<MethodDecl> getMethodDecl()               { return _setMethodDecls; }
	
	
	
	public Iterator<LocalVariableDecl> getVariableIterator()  { return _variableDeclList.iterator(); }
	public Iterator<MethodDecl> getMethodIterator()           { return _methodDeclList.iterator(); }
	
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<LocalVariableDecl> getVariableList()     { return _variableDeclList; }
	public ArrayList<MethodDecl> getMethodList()              { return _methodDeclList; }
	
}
