package codeParse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds the declarations found in one class body, both as sorted sets and as lists. The add
 * methods fill the lists; convertSetsToLists rebuilds the lists from the sets.
 */
public class ClassCodeBlock extends CodeBlockData {
	private ClassDecl                _declStr        = new ClassDecl();

	private PackagePath              _typeName;
	/**
	 * The sets use DeclarationCompare, so two declarations with equal raw declaration strings
	 * count as one and only the first added is kept. Adding one whose declaration string is null
	 * throws.
	 */
	private TreeSet<ClassVariableDecl>  _setVariableDecls   = new TreeSet<ClassVariableDecl>(new DeclarationCompare());
	private TreeSet<MethodDecl>         _setMethodDecls     = new TreeSet<MethodDecl>(new DeclarationCompare());
	private TreeSet<ClassDecl>          _setInnerClassDecls = new TreeSet<ClassDecl>(new DeclarationCompare());
	
	private ArrayList<ClassVariableDecl>   _variableDeclList = new ArrayList<ClassVariableDecl>();;
	private ArrayList<MethodDecl>          _methodDeclList   = new ArrayList<MethodDecl>();
	private ArrayList<ClassDecl>           _classDeclList    = new ArrayList<ClassDecl>();
	
	
	
	public ClassCodeBlock() { super(); }
	
	public ClassVariableDecl getVariableDecl(String val) {

		return null;
	}
	
	/**
	 * Appends to the list only, so nothing is sorted or de-duplicated here.
	 */
	public void addVariableDecl(ClassVariableDecl value) {
		_variableDeclList.add(value);
	}
	
	public void addMethodDecl(MethodDecl value) {
		_methodDeclList.add(value);		
	}
	
	public void addInnerClassDecl(ClassDecl value) {
		_classDeclList.add(value);		
	}
	
	public void setDeclStr(String val) { _declStr.setDeclStr(val); }
	public String getDeclStr()         { return _declStr.getDeclStr(); }
	
	public int getStartLine()          { return _declStr.getStartLine(); }
	public void setStartLine(int val)  { _declStr.setStartLine(val); }
	
	
	public Iterator<ClassVariableDecl> getVariableIterator() { return _variableDeclList.iterator(); }
	public Iterator<MethodDecl> getMethodIterator()          { return _methodDeclList.iterator(); }
	public Iterator<ClassDecl> getClassDeclIterator()        { return _classDeclList.iterator(); }
	
	
	/**
	 * Returns the live list, not a copy. convertSetsToLists swaps in new lists, so a list fetched
	 * before that call no longer reflects this block.
	 */
	public ArrayList<ClassVariableDecl> getVariableDeclList() { return _variableDeclList; }
	public ArrayList<MethodDecl> getMethodDeclList()          { return _methodDeclList; }
	public ArrayList<ClassDecl> getClassDeclList()            { return _classDeclList; }
	
	
	
	public TreeSet<ClassVariableDecl> getVariableDecl() { return _setVariableDecls; }
	public TreeSet<MethodDecl> getMethodDecl()          { return _setMethodDecls; }
	public TreeSet<ClassDecl> getClassDecl()            { return _setInnerClassDecls; }
	
	
	/**
	 * Each list is replaced by the set's contents in comparator order (by declaration string).
	 * Anything added to the lists through the add methods is dropped.
	 */
	public void convertSetsToLists() {
		_variableDeclList = new ArrayList<ClassVariableDecl>(_setVariableDecls.size());
		for (Iterator<ClassVariableDecl> it = _setVariableDecls.iterator(); it.hasNext();) 
			_variableDeclList.add(it.next());
		
		_methodDeclList = new ArrayList<MethodDecl>(_setMethodDecls.size());
		for (Iterator<MethodDecl> it = _setMethodDecls.iterator(); it.hasNext();) 
			_methodDeclList.add(it.next());			
		
		_classDeclList = new ArrayList<ClassDecl>(_setInnerClassDecls.size());
		for (Iterator<ClassDecl> it = _setInnerClassDecls.iterator(); it.hasNext();) 
			_classDeclList.add(it.next());
			
		
	}
	
}
