package codeParse;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import miraTro.NodeCompare1;
import miraTro.ParseException;
import miraTro.Tree;
import miraTro.TreeNode;

public class ScanFiles {

  public ScanFiles(String projectDirAbsPath,String fileRelPath) {
    _setOfImports = new TreeSet<String>();
    // The dependency set is ordered and deduplicated by SourceFileDataCompare, not by equals.
    _setOfDeps = new TreeSet<SourceFileData>(new SourceFileDataCompare());
    _projectDirAbsPath = projectDirAbsPath;
    String noExtName = removeJavaExt(fileRelPath);
    setScanFileAbsPath(createAbsPath(noExtName));
    _depTree = new Tree<SourceFileData>();
    // Tree levels print as four-digit numbers, so 12 becomes "0012".
    _decFormat = new DecimalFormat("0000");
    String tmpSep = System.lineSeparator();
    // Platform line separator bytes are used for the tree printouts, while parsing always uses
    // '\n'.
    _sysLineSep = tmpSep.getBytes();
  }

  public String removeJavaExt(String name) {
    if (checkForJavaSource(name)) {
      // Removes the last five characters. "A.JAVA" becomes "A", because the check ignores case.
      return name.substring(0,name.length() - ".java".length());
    }
    return name;
  }

  private void setScanFileAbsPath(String val) {
    _scanFileAbsPath = val;
  }

  public String getScanFileAbsPath() {
    return _scanFileAbsPath;
  }

  public String createAbsPath(String path) {
    return new StringBuilder().append(_projectDirAbsPath).append(File.separator).append(path).toString();
  }

  /**
   * Recurses into every folder and collects imports only from files named *.java, case ignored.
   */
  public void traverseFolder(File file) {
    if (file.isDirectory()) {

      File[] paths = file.listFiles();
      for (File elem : paths) {
        traverseFolder(elem);
      } // for each file.
      return;

    } else if (file.isFile()) {
      String fn = file.getName();
      if (checkForJavaSource(fn)) {
        findImports(file);
      }
    }
  }

  /**
   *
   * getAllImports::
   *  params:: buffer = scan buffer, containing text data to scan
   *   off = offset of buffer to start search
   *   fileData = file data object for this file
   * return value:: position of buffer where the search for imports has ended.
   *  method:: scans for import declarations
   *   - the search stops at the first "class " or "interface " found after off;
   *     a ParseException is thrown if neither is found.
   *   - each ';' terminated statement starting with "import" is an import declaration.
   *   - the package path, without white space, is put into fileData.allImports.
   *
   **/
  public int getAllImports(String buffer, int off, SourceFileData fileData) throws ParseException {

	  /**
	   * check for class or interface in buffer starting at offset off.
	   * If found then that is set as an upper limit for searching for imports.
	   */

    int ii = off;
    int lim = 0;
    // "class " is searched first. "interface " is only tried when no "class " follows off, and the
    // one found becomes the upper limit for import statements.
    int jj = buffer.indexOf("class ",ii);
    if (jj < 0) {
      int kk = buffer.indexOf("interface ",ii);
      if (kk < 0) {
        throw new ParseException("getAllImports:: could not find a " +
            "class or interface definition; is this a java class file?");
      } else {
    	  lim = kk;
      }
    } else {
    	lim = jj;
    }
	char cc = (char) 0;
    int lineCnt = 0;
    for (;;) {
      StringBuilder tmp = new StringBuilder();
      // ignore white space.
      while (ii < lim && Character.isWhitespace((cc = buffer.charAt(ii)))) {
        if (cc == '\n') {
          lineCnt++;
        }
        ii++;
      }
      while (ii < lim && (cc = buffer.charAt(ii)) != ';') {
        if (cc == '\n') {
          lineCnt++;
        }
        tmp.append(cc);
        ii++;
      }

      // Hitting the limit ends the search, even if a statement is only partly read. The text
      // before the class keyword has no ';' after it.
      if (ii == lim) {
      	return ii; // found class declaration; quit searching for imports.
      }
      // The ';' itself is never added to a statement.
      ii++; // increment past ';'.
      String searchFor = "import";
      int len = searchFor.length();
      /**
       * process the new statement.
       * If it starts with the token 'import' then get the rest of the import package path string
       * and add it to the file's list of imports.
       */
      if (tmp.length() >= len && tmp.substring(0,len).equals(searchFor)) {
        // All white space inside the statement is dropped. For example, "import java.util.List"
        // gives "java.util.List".
        StringBuilder str = new StringBuilder();
        for (int mm = len; mm < tmp.length(); mm++) {
          cc = tmp.charAt(mm);
          if (!Character.isWhitespace(cc)) {
            str.append(cc);
          }
        }
        if (str.length() > 0) {
          fileData.allImports.add(new PackagePath(str.toString(), "."));
        }
      }
    }
  }

  /**
   *
   * findClassCodeBlock ::
   *  params:: buffer = text buffer containing source code to scan
   *  codeBlock = ClassCodeBlock object
   *  nextPosInfo = contains starting offset to perform scanning, and ending offset for results.
   *  returns:: position of the opening '{' of the declaration, or -1 if no class or interface was found.
  **/
  public int findClassCodeBlock(String buffer, ClassCodeBlock codeBlock, GetNextPosInfo nextPosInfo) throws ParseException {
	  int buflen = buffer.length();
	  int ii = nextPosInfo.endPos;
	  int lineCnt = nextPosInfo.lineCnt;

	  String __class = "class";
	  String __interface = "interface";
	  String __abstract = "abstract";
      String __public = "public";
      String __private = "private";
	  boolean foundClass = false;
	  boolean foundInter = false;
	  while (ii < buflen) {
		  // A keyword only matches if at least one character follows it in the buffer, since the
		  // test is strict. The scan counts every '\n' it passes, so lineCnt stays in step with
		  // endPos.
		  if (ii+__class.length() < buflen &&
				  buffer.substring(ii, ii+__class.length()).equals(__class) &&
				  (ii == 0 || !isValidNameChar(buffer.charAt(ii-1))) &&
				  !isValidNameChar(buffer.charAt(ii+__class.length()))) {
			  foundClass = true;
			  break;
		  } else if (ii+__interface.length() < buflen &&
				  buffer.substring(ii, ii+__interface.length()).equals(__interface) &&
				  (ii == 0 || !isValidNameChar(buffer.charAt(ii-1))) &&
				  !isValidNameChar(buffer.charAt(ii+__interface.length()))) {
			  foundInter = true;
			  break;
		  } else if (buffer.charAt(ii) == '\n') {
			  lineCnt++;
		  }
	      ii++;
	  }
	  // -1 tells createSourceFileData that no further class or interface is present, and it ends
	  // its loop.
	  if (ii == buflen) {
		  return -1;
	  }

	  int startPos = ii;
	  
	  /**
	   * Retrieve any qualifier tokens.  Up to two can be retrieved:  abstract, public, private
	   */
	  String[] qualifier = new String[2];
	  qualifier[0] = "";
	  qualifier[1] = "";
	  // Qualifiers are read backwards from the keyword, nearest first, and at most two of them.
	  // For "public abstract class X {", qualifier[1] becomes "abstract", qualifier[0] becomes
	  // "public", and startPos moves to the 'p'.
	  ii--;
      int kk = 0; 
	  // startPos > 0 stops the backward scan once the declaration begins at the very start of the
	  // buffer.
	  while (kk < 2 && startPos > 0) {
    	  while (ii > -1 && Character.isWhitespace(buffer.charAt(ii))) {
    		  ii--;
    	  }
          int jj = ii;
          while (ii > -1 && !Character.isWhitespace(buffer.charAt(ii))) {
        	  ii--;
          }
          String tmpStr = buffer.substring(ii+1, jj+1);
          if (tmpStr.equals(__public) || tmpStr.equals(__private) || tmpStr.equals(__abstract)) {
    	     // ii positioned at white space before string tmpStr.
        	  qualifier[2-(kk)-1] = tmpStr;
      	      kk++;
              startPos = ii+1;
          } else {
        	  break;
          }
	  }

	  /**
	   * startPos points to the first qualifier, or to the 'class' or 'interface' token.
	   * The declaration string is collected from there up to and including the '{'.
	   */
	  ii = startPos;
	  while (ii < buflen && buffer.charAt(ii) != '\n') {
		  ii++;
	  }

	  char cc = (char) 0;
	  StringBuilder tmp = new StringBuilder();
	  ii = startPos;
	  while (ii < buflen && Character.isWhitespace((cc=buffer.charAt(ii)))) {
	        if (cc == '\n') {
	          lineCnt++;
	        }
		  ii++;
	  }
	  while (ii < buflen && (cc=buffer.charAt(ii)) != '{') {
	        if (cc == '\n') {
	          lineCnt++;
	          // Newlines become blanks, so the stored declaration string is a single line.
	          tmp.append(" ");
	        } else {
	          tmp.append(cc);
	        }
			  ii++;
	  }
	  
	  if (ii == buflen) {
		  nextPosInfo.tokenStr = "";
		  throw new ParseException("findClassCodeBlock:: found class decleration; could not find beginning {.");
	  }
	  tmp.append(cc);
	  nextPosInfo.tokenStr = tmp.toString();
      codeBlock.setDeclStr(nextPosInfo.tokenStr);
      codeBlock.setStartLine(lineCnt);
	  // endPos is left on the '{', not past it. createSourceFileData steps over it before building
	  // the block.
	  nextPosInfo.endPos = ii;
	  nextPosInfo.lineCnt = lineCnt;
	  nextPosInfo.endChar = buffer.charAt(ii);
	  return ii;
  }

  /**
   *
   * getNextDecl ::
   *  params:: buffer = text buffer containing source code to scan
   *  nextPosInfo = in: start position and line count;
   *                out: collected string, terminating character, its position and the line count.
   *
   *  The search ends at one of the characters ';' '{' '}' '(' ')', which is included
   *  in the collected string, or at the end of the buffer.
   **/

  public void getNextDecl(String buffer, GetNextPosInfo nextPosInfo) throws ParseException {

	  GetNextPosInfo rval = nextPosInfo;
	  nextPosInfo.tokenStr = "";
	  int ii = nextPosInfo.endPos;
	  int lineCnt = nextPosInfo.lineCnt;
	  int lim = buffer.length();

	  // ignore leading white space.
	  char cc = (char) 0;
	  while (ii < lim && Character.isWhitespace((cc = buffer.charAt(ii)))) {
		  if (cc == '\n') {
			  lineCnt++;
		  }
		  ii++;
	  }

	  StringBuilder sb = new StringBuilder(); // the token string
	  // String and character constants are copied as a whole and stepped past in the buffer.
	  int[] it = new int[1];
	  int bracketCnt = 0;
	  while (ii < lim) {
		  cc = buffer.charAt(ii);
		  // String and character constants are copied whole. A ';' or brace inside quotes, as in
		  // "testStr = \"hello;\"", therefore does not end the statement.
		  if (cc == '"') {
			  sb.append('"');
			  it[0] = ii;
			  StringBuilder tmp = new StringBuilder();
			  ParseTools.getNextString(buffer,it,tmp);
			  sb.append(tmp.toString());
			  sb.append('"');
			  ii = it[0];
			  if (ii < lim) {
				  cc = buffer.charAt(ii);
			  } else {
				  break;
			  }
		  } else if (buffer.charAt(ii) == '\'') {
			  sb.append('\'');
			  it[0] = ii;
			  StringBuilder tmp = new StringBuilder();
			  ParseTools.getNextString(buffer,it,tmp);
			  sb.append(tmp.toString());
			  sb.append('\'');
			  ii = it[0];
			  if (ii < lim) {
				  cc = buffer.charAt(ii);
			  } else {
				  break;
			  }
		  } else {
	    	 if (Character.isWhitespace(cc)) {
	    		 String tmpWork = "";
			     // collapse white space into a single blank.
				  while (ii < lim && Character.isWhitespace((cc = buffer.charAt(ii)))) {
					  if (cc == '\n') {
						  lineCnt++;
					  }
					  ii++;
				  }
				  // Any run of white space, newlines included, becomes one blank, while lineCnt
				  // still counts every '\n'.
				  sb.append(" ");
			  } else if (cc == ';') {
	    		 sb.append(cc);
    			  if (sb.length() > 0) {
    				  break;
    			  }
	    	 } else if (cc == '{') {
	    		 sb.append(cc);
    			  if (sb.length() > 0) {
    				  break;
    			  }
	    	 } else if (cc == '}') {
	    		 sb.append(cc);
    			  if (sb.length() > 0) {
    				  break;
    			  }
	    	 } else if (cc == '(') {
	    		 // '(' and ')' end the piece just like ';'. buildClassCodeBlock relies on this to
	    		 // track the parenthesis depth through exprStack.
	    		 sb.append(cc);
    			  break;
	    	 } else if (cc == ')') {
	    		 sb.append(cc);
			  	break;
	    	 } else {
	    		 sb.append(cc);
	    		 ii++;
	    	 }
		  }  // if char is " or ' then process double or single quoted string.
	  } // next string character.
	  // When the buffer runs out without a terminator, endPos equals the buffer length and endChar
	  // is the last character read. buildClassCodeBlock treats that as an error.
	  rval.endChar = cc;
	  rval.tokenStr = sb.toString();
	  rval.endPos = ii;
	  rval.lineCnt = lineCnt;
  }

  public static String buildInnerExpr(ArrayDeque<ExprType> exprStack,String str) {
    if (exprStack.isEmpty()) {
      return str;
    }

    String leftPart = "";
    ExprType exprType = null;
    int leftCnt = 0;
    int rightCnt = 0;
    // Pieces are taken from the tail and prepended, so the joined text keeps source order and the
    // stack is always left empty. The counts are per piece, not per character. Each piece ends in
    // at most one '(' or ')', because getNextDecl stops at the first one.
    while (!exprStack.isEmpty()) {
    	exprType = exprStack.removeLast();
    	leftPart = new StringBuilder().append(exprType.str).append(leftPart).toString();
    	if (exprType.leftFlag) {
    		leftCnt++;
    	} else {
    		rightCnt++;
    	}
    }

    leftPart = new StringBuilder().append(leftPart).append(str).toString();

    // more open than closed parts: the expression is still incomplete.
    if (leftCnt > rightCnt) {
      // The joined text goes back as a single open part, so the next terminator extends it. For
      // "for (int ii=0;" then "ii<n;" then "ii++)" then "{", the '{' sees one open and one close
      // part and yields "for (int ii=0;ii<n;ii++){".
      exprStack.addLast(new ExprType(leftPart,true));
    }
    return leftPart;
  }

  public void buildClassCodeBlock(String buffer, TreeNode<CodeBlockData> tNode, int level, GetNextPosInfo nextPosInfo) throws ParseException {
    CodeBlockData cbData = tNode.getData();
    int lim = buffer.length();

    /**
     * exprStack - manages the build up of expressions contained in parentheses.
     */
    ArrayDeque<ExprType> exprStack = new ArrayDeque<ExprType>();
    boolean inArrayDecl = false;
    int arrayDepth = 0;
    String tempDeclStr = "";
    while (nextPosInfo.endPos < lim) {
		  /**
		   * getNextDecl ends when one of the following terminating (or separator) characters is read:
		   * ';' '{' '}' '(' ')'
		   */
    	getNextDecl(buffer,nextPosInfo);
    	int startLineNum = nextPosInfo.lineCnt;
    	if (nextPosInfo.endPos == buffer.length()) {
    		throw new ParseException("buildClassCodeBlock:: could not find one of the statement terminators: ; } {");
    	}
    	// getNextDecl leaves endPos on the terminator itself. Stepping past it here is what lets
    	// the next call make progress.
    	nextPosInfo.endPos++; // step past the terminating character.
    	if (nextPosInfo.endChar == ';') {
    		String declStr = null;
    		// At ';' all pieces collected since the last complete statement are joined. A for
    		// header is the usual case: "for (" is pushed as an open part, then "int ii=0;"
    		// arrives. That gives one open part and no close part, so "for (int ii=0;" goes back
    		// on the stack and nothing is recorded while the stack is non-empty.
    		declStr = buildInnerExpr(exprStack,nextPosInfo.tokenStr);
    		// A non-empty stack means parentheses are still open, as in a for header. Such a
    		// statement is recorded only once the group is complete.
    		if (declStr.length() != 0 && exprStack.size() == 0) {
    		if (cbData instanceof ClassCodeBlock) {
    			ClassVariableDecl declObj = new ClassVariableDecl();
    			declObj.setDeclStr(declStr);
    			declObj.setStartLine(startLineNum);
    			((ClassCodeBlock) cbData).addVariableDecl(declObj);
    		} else if (cbData instanceof MethodCodeBlock) {
    			LocalVariableDecl declObj = new LocalVariableDecl();
    			declObj.setDeclStr(declStr);
    			declObj.setStartLine(startLineNum);
    			((MethodCodeBlock) cbData).addLocalVariableDecl(declObj);
    		} else {
    			throw new ParseException("condition 1: cbData instance invalid");
    		}
    		}

    	} else if (nextPosInfo.endChar == '{') {
      		String declStr = null;
  		declStr = buildInnerExpr(exprStack,nextPosInfo.tokenStr);

        boolean skipFlag = false;
        if (inArrayDecl) {

          /* This (the '{' ) is part of an array declaration.
           */
          skipFlag = true;
          arrayDepth++;
        } else {
        	/**
        	 * parse out the string declStr and analyze it for the '=' character.
        	 */
           GetNextPosInfo info = new GetNextPosInfo();
           ArrayList<String> tokenList = getTokens(declStr, info);

        	// An initializer such as "int[] a = {" tokenizes to [..., "a", "=", "{"]. The trailing
        	// '{' is unbalanced and stays a one-character token, so "=" is second to last.
        	if (tokenList.size() > 1) {
        		String val = tokenList.get(tokenList.size()-2);
        		if (val.equals("=")) {
        			skipFlag = true;
        			inArrayDecl = true;
        			arrayDepth = 1;
        		}
        	}
        }

        if (skipFlag) {

          /* skip past this array declaration.
           * save the declaration up to this point and continue..
           * The completion of the array declaration will
           * continue the building-up of the declaration string.
           */
        	
        	boolean leftFlag = true;
        	// The declaration so far is kept as an open part. For "int[] a = {1,2,3};" the '}'
        	// then pushes "1,2,3}" as a close part, and the ';' joins everything into a single
        	// variable declaration.
        	if (exprStack.isEmpty()) {
        		exprStack.addLast(new ExprType(declStr, leftFlag));
        	}
            System.out.println("Detected skipFlag: declStr="+declStr);
        	continue;
        }

        if (cbData instanceof ClassCodeBlock) {
        	MethodDecl declObj = new MethodDecl();
            declObj.setDeclStr(declStr);
            declObj.setStartLine(startLineNum);
    		((ClassCodeBlock) cbData).addMethodDecl(declObj);
        } else if (cbData instanceof MethodCodeBlock) {
        	MethodDecl declObj = new MethodDecl();
            declObj.setDeclStr(declStr);
            declObj.setStartLine(startLineNum);
    		((MethodCodeBlock) cbData).addMethodDecl(declObj);
        } else {
    		throw new ParseException("condition 2: cbData instance invalid");
        }

        CodeBlockData childCodeBlock = new MethodCodeBlock();
        childCodeBlock.setDeclStr(declStr);
        childCodeBlock.setStartLine(startLineNum);
        TreeNode<CodeBlockData> childNode = new TreeNode<CodeBlockData>(childCodeBlock);
        tNode.addNode(childNode);
        // The child block is parsed by recursion on the same nextPosInfo. On return, endPos is
        // just past the child's closing '}', so scanning continues in this block.
        buildClassCodeBlock(buffer,childNode,level+1,nextPosInfo);
    	} else if (nextPosInfo.endChar == '}') {
    	  // A '}' while an initializer is open closes the initializer, not the code block. It is
    	  // kept as a close part and the block continues.
    	  if (inArrayDecl) {
    	    boolean leftFlag = false;
  	    exprStack.addLast(new ExprType(nextPosInfo.tokenStr, leftFlag));
          arrayDepth--;
          inArrayDecl = arrayDepth > 0;
        } else {
    		// This '}' ends the block that this call was building. The caller resumes with endPos
    		// already past it.
    		return;
    	  }
    	} else if (nextPosInfo.endChar == '(') {
      boolean leftFlag = true;
	    exprStack.addLast(new ExprType(nextPosInfo.tokenStr,leftFlag));
    	} else if (nextPosInfo.endChar == ')') {
      boolean leftFlag = false;
	    exprStack.addLast(new ExprType(nextPosInfo.tokenStr,leftFlag));
    	} else {
    		throw new ParseException("buildClassCodeBlock:: endChar == "+nextPosInfo.endChar);
    	}
    }
  }

  public void addImportsFromCurrent(PackagePath packagePath, ArrayList<PackagePath> packageList) {
	  // Add every other java source file in the package's folder to the package list.
    Collection<String> loc = packagePath.getLocation();
    String locName = PackagePath.toFilePath(loc);
    String pName = packagePath.getName();
    String fullPath = createAbsPath(locName);
    File file = new File(fullPath);
    if (file.isDirectory()) {

      File[] paths = file.listFiles();
      for (File elem : paths) {

    	  // Folders are not searched, so only files directly in the package folder count.
    	  if (!elem.isFile()) { continue; }

    	  String fn = elem.getName();
    	  if (checkForJavaSource(fn)) {
    		  String noExtName = removeJavaExt(fn);
    		  // The package's own file is left out, so only its siblings are added, as
    		  // "base.Name".
    		  if (!noExtName.equals(pName)) {
    			  String base = PackagePath.toPackageName(loc);
                  packageList.add(new PackagePath(new StringBuilder().append(base).
                      append(".").append(noExtName).toString(),"."));
    		  }
    	  }

      } // for each file.
      return;
    }
  }

	public void getProjectImports(SourceFileData fileData) {
		/**
		 * Detection of locally linked source file:
		 * Convert each import package declaration to filesystem absolute-path format.
		 * Check if the file exists. If yes then add it to the project imports,
		 * otherwise check whether it is an org.eclipse.swt import.
		 */
		PackagePath eclipseLoc = new PackagePath("org.eclipse.swt",".");
		
		NodeCompare1 substrMatch = new NodeCompare1();
        for (PackagePath elem : fileData.allImports) {
        	// A wildcard import "a.b.*" adds one project import "a.b.Name" for each .java file in
        	// the folder a/b under the project directory.
        	if (elem.getName().equals("*")) {
        		/** 
        		 * Wildcard import: add each java source file of the directory.
        		 */
        		Collection<String> loc = elem.getLocation();
        		String fullLocation = new StringBuilder().append(_projectDirAbsPath).
        				append(File.separator).append(PackagePath.toFilePath(loc)).toString();
        		File file = new File(fullLocation);
        		if (file.exists()) {
            		/* File (directory) exists in the directories of this project. */
        			if (file.isDirectory()) {
        				String[] listing = file.list();
        				for (String name : listing) {
        					if (checkForJavaSource(name)) {
        						String noExtName = name.substring(0,name.length() - ".java".length());
        						/** nodes: get relative path nodes, add the noExtName to the end of the ArrayList.
        						 * Construct the PackagePath object with new nodes.
        						 */
        						ArrayList<String> nodes = new ArrayList<String>(loc);
        						nodes.add(noExtName);
                    fileData.projectImports.add(new PackagePath(nodes));
        					}
        				}
        			}            		
        		} else {			
        			// The size check makes sure the import has at least the three nodes of
        			// "org.eclipse.swt" before its first three nodes are compared.
        			if (elem.size() >= eclipseLoc.size()) {
    					Collection<String> tmp0 = eclipseLoc.getNodes();
    					Collection<String> tmp1 = elem.getSubNodes(3);
    					if (substrMatch.compare(tmp0,tmp1) == 0) {
    						fileData.eclipseImports.add(elem);
    					}
        			}
        		}
        	} else {
        		// A plain import "a.b.C" is a project import only if a/b/C.java exists under the
        		// project directory.
        		String fullName = new StringBuilder().append(_projectDirAbsPath).
        			append(File.separator).append(elem.toFilePath()).append(".java").toString();
        		File file = new File(fullName);
        		if (file.exists()) {
        			/* Source file (with full path) has been found for the current import element. */
            		fileData.projectImports.add(elem);
        		} else {
        			/* Check if the current import element has the package name org.eclipse.swt.
        			 * These are kept in a separate list.
        			 */
        			if (elem.size() >= eclipseLoc.size()) {
    					Collection<String> tmp0 = eclipseLoc.getNodes();
    					Collection<String> tmp1 = elem.getSubNodes(3);
    					if (substrMatch.compare(tmp0,tmp1) == 0) {
    						fileData.eclipseImports.add(elem);
    					}
        			}
        		}
        	}
        }
	} // public void getProjectImports() {

  /**
   *
   * findImports ::
   *  params:: file = input text file to be scanned for import statements.
   **/

  public void findImports(File file) {
    String filename = file.getAbsolutePath();

    System.out.println(new StringBuilder().append("---> process file: ").append(filename).toString());
    try (FileReader fileReader = new FileReader(file)) {
      try (BufferedReader reader = new BufferedReader(fileReader)) {

        String rLine = null;
        while ((rLine = reader.readLine()) != null) {
          if (rLine.length() > 0) {

            String str = rLine.trim();

            /**
             * search for string pattern: import xxx ;
             */
            int pos = -1;
            String val = "import";
            // Only a trimmed line that starts with "import" and ends with ';' counts. "import
            // java.util.List;" stores " java.util.List" without the ';'. The TreeSet removes
            // duplicates and keeps the set sorted.
            if ((pos=str.indexOf(val,0)) == 0) {
            	pos = pos+val.length();
            	String nextStr = str.substring(pos);
            	String istr = nextStr.trim();
                if (istr.length() > 0 && istr.charAt(istr.length()-1) == ';') {
                	val = istr.substring(0,istr.length()-1);
                	/**
                	 * Add the pattern match to the sorted import set.
                	 */
                    _setOfImports.add(val);
                }
            }
          }
        }
      }
    } catch (FileNotFoundException ex) {
      String emsg = new StringBuilder().append("File Not Found:").append(System.lineSeparator()).append(filename).toString();
      System.err.println(emsg);
      System.err.println(new StringBuilder().append("loadTextFile::FileNotFoundException: ").append(filename).append(": ").append(ex.getMessage()).toString());
    } catch (IOException ex) {
      String emsg = "File I/O Error: ";
      System.err.println(new StringBuilder().append("loadTextFile::IOException: ").append(filename).append(": ").append(ex.getMessage()).toString());
    }

  }

  /**
   * Any write failure is rethrown as an IOException that names the file.
   */
  public void writeTextFile(File file, String buffer) throws IOException {

    String filename = file.getAbsolutePath();
    try (FileWriter fileWriter = new FileWriter(file)) {
      try (BufferedWriter writer = new BufferedWriter(fileWriter)) {

         writer.write(buffer, 0, buffer.length());

      }
    } catch (FileNotFoundException ex) {
    	String emsg = new StringBuilder().append("writeTextFile::FileNotFoundException: ").append(filename).
    			append(System.lineSeparator()).append(ex.getMessage()).toString();

      throw new IOException(emsg, ex);
    } catch (IOException ex) {
    	
    	String emsg = new StringBuilder().append("writeTextFile::IOException: ").append(filename).
    			append(System.lineSeparator()).append(ex.getMessage()).toString();
      throw new IOException(emsg, ex);
    }

  }

  /**
   * This is always '\n', because loadTextFile normalises line ends to '\n'. The platform separator
   * is used only for output lines.
   */
  public String getLineSep() {
	String lineSep = null;
	 /**
	  * Always use a single '\n' as line separator, independent of the platform.
	  * **/
	  char[] tmp = new char[1];
	  tmp[0] = '\n';
	  lineSep = new String(tmp);
	 return lineSep;
  }

  /**
   *
   * removeComments:: returns a copy of buffer with all java comments removed;
   *  string and character constants are copied unchanged.
   **/
  public String removeComments(String buffer) throws ParseException {
	  int lim = buffer.length();
		  int offset = 0;
		  int ii = 0;
		  int cc = 0;
		  
		  String lineSep = getLineSep();
		  StringBuilder sb = new StringBuilder(buffer.length());

		  int[] it = new int[1];
		  int[] lineCnt = new int[1];
		  lineCnt[0] = 0;
		  try {
			  while (offset < lim) {
				  // Constants are copied through ParseTools.getNextString, so comment markers
				  // inside quotes stay in the output.
				  if (buffer.charAt(offset) == '"') {
					  sb.append('"');
					  it[0] = offset;
					  StringBuilder tmp = new StringBuilder();
					  ParseTools.getNextString(buffer,it,tmp);
					  sb.append(tmp.toString());
					  sb.append('"');
					  offset = it[0];
				  } else if (buffer.charAt(offset) == '\'') {
					  sb.append('\'');
					  it[0] = offset;
					  StringBuilder tmp = new StringBuilder();
					  ParseTools.getNextString(buffer,it,tmp);
					  sb.append(tmp.toString());
					  sb.append('\'');
					  offset = it[0];
				  }
				  while ((ii=ParseTools.ignoreJavaComment(buffer,offset,lineSep,lineCnt)) != (offset)) {
					offset = ii;
				  }
				  if (offset < lim) {
					  sb.append(buffer.charAt(offset));
					  // lineCnt is only used to report the line at which a ParseException stopped
					  // the scan.
					  if (buffer.charAt(offset) == lineSep.charAt(0)) {
					      lineCnt[0]++;
					  }
				  } else {
					  break;
				  }
				  offset++;
			  }
		  } catch (ParseException ex) {
			  String msg = new StringBuilder().append("removeComments::ParseException:: ").
					  append("Parsing stopped at line number: ").
			    		  append(lineCnt[0]).append(System.lineSeparator()).append(ex.getMessage()).toString();
			  throw new ParseException(msg, ex);
		  }
		  return sb.toString();
  }

  /**
   *
   * removeCommentsToFile:: writes buffer to file with all java comments removed.
   **/
  public void removeCommentsToFile(File file, String buffer) throws IOException, ParseException {

	  String filename = file.getAbsolutePath();
	  int lim = buffer.length();
	  try (FileWriter fileWriter = new FileWriter(file)) {
	    try (BufferedWriter writer = new BufferedWriter(fileWriter)) {
		  int offset = 0;
		  int ii = 0;
		  int cc = 0;
		  int[] it = new int[1];
		  int[] lineCnt = new int[1];
		  lineCnt[0] = 0;
		  while (offset < lim) {
			  // String and character constants are written as they stand, as in removeComments,
			  // so comment markers inside quotes stay in the output.
			  if (buffer.charAt(offset) == '"' || buffer.charAt(offset) == '\'') {
				  it[0] = offset;
				  ParseTools.getNextString(buffer,it,new StringBuilder());
				  writer.write(buffer, offset, it[0] - offset);
				  offset = it[0];
			  }
			  // Every other character outside what ignoreJavaComment skips is written as is.
			  while ((ii=ParseTools.ignoreJavaComment(buffer,offset,getLineSep(),lineCnt)) != (offset)) {
				offset = ii;
			  }
			  if (offset < lim) {
				  cc = buffer.charAt(offset);
				  writer.write(cc);
			  } else {
				  break;
			  }
			  offset++;
		  }
	    }
    } catch (FileNotFoundException ex) {
    	String emsg = new StringBuilder().append("writeTextFile::FileNotFoundException: ").append(filename).
    			append(System.lineSeparator()).append(ex.getMessage()).toString();

      throw new IOException(emsg, ex);
    } catch (IOException ex) {
    	
    	String emsg = new StringBuilder().append("writeTextFile::IOException: ").append(filename).
    			append(System.lineSeparator()).append(ex.getMessage()).toString();
      throw new IOException(emsg, ex);
    }
  }

  public String loadTextFile(File file) throws IOException {
    StringBuilder buffer = null;
    String filename = file.getAbsolutePath();

    try (FileReader fileReader = new FileReader(file)) {
      try (BufferedReader reader = new BufferedReader(fileReader)) {

        int cnt = 0;
        // The first pass only counts characters, to size the buffer. An empty file skips the
        // second pass and returns "".
        while ( reader.read() != -1) { cnt++; }
        if (cnt > 0) {
          try (FileReader lineFileReader = new FileReader(file)) {
            try (BufferedReader lineReader = new BufferedReader(lineFileReader)) {
              buffer = new StringBuilder(cnt);
              String rLine = null;
              while ((rLine = lineReader.readLine()) != null) {
                buffer.append(rLine);
                // Every line, including the last one, gets a single '\n' whatever ending the file
                // used. This matches the '\n' from getLineSep and the line counting in the
                // scanners.
                buffer.append('\n');
              }
            }
          }
        }
      }
    } catch (FileNotFoundException ex) {
    	String emsg = new StringBuilder().append("loadTextFile::FileNotFoundException: ").append(System.lineSeparator()).
    			append(ex.getMessage()).toString();
      throw new IOException(emsg, ex);
    } catch (IOException ex) {
    	String emsg = new StringBuilder().append("loadTextFile::IOException: ").append(System.lineSeparator()).
    			append(ex.getMessage()).toString();
      throw new IOException(emsg, ex);
    }
    if (buffer != null) {
    return buffer.toString();
    }
    return "";
  }

  public void printImportsToFile(File file) {
    String delim = System.lineSeparator();

    String selectedFile = file.getAbsolutePath();

    try {
      try (FileWriter fileWriter = new FileWriter(file)) {

        try (BufferedWriter writer = new BufferedWriter(fileWriter)) {
          String buf = null;
          for (String elem : _setOfImports) {
            writer.write(elem,0,elem.length());
            writer.write(delim,0,delim.length());
          }
        }
      }
    } catch (FileNotFoundException ex) {
    	ex.printStackTrace();
    	System.err.println(new StringBuilder().append("IOException: ").append(selectedFile).append(": ").append(ex.getMessage()).toString());
    } catch (IOException ex) {
    	ex.printStackTrace();
    	System.err.println(new StringBuilder().append("IOException: ").append(selectedFile).append(": ").append(ex.getMessage()).toString());
    }
  }

  /**
   *
   * checkForJavaSource returns true if the file name fn ends with ".java" (ignoring case).
   **/

  public boolean checkForJavaSource(String fn) {
    String ext = ".java";
    int len = fn.length();
    boolean val = false;
    // The name must be longer than ".java", so ".java" alone is false. Case is ignored, so
    // "A.JAVA" counts.
    if (len > ext.length()) {
      int start = fn.length() - ext.length();
      String str = fn.substring(start,start+ext.length());
      if (str.compareToIgnoreCase(ext) == 0) {
        val = true;
      }
    }
    return val;
  }

  public void printAllImports(OutputStream outStr) {
    printPackageList(_currentFileData.allImports, outStr);
  }

  public void printProjectImports(OutputStream outStr) {
    printPackageList(_currentFileData.projectImports, outStr);
  }

  public void printEclipseImports(OutputStream outStr) {
    printPackageList(_currentFileData.eclipseImports, outStr);
  }

  /**
   * Print the file paths of a list of packages, one per line.
   *
   * @param list
   * @param outStr
   */
  public void printPackageList(ArrayList<PackagePath> list, OutputStream outStr) {
    BufferedOutputStream bw = null;
    try {
      // The stream is flushed but not closed, so the caller keeps ownership of outStr, for example
      // System.out.
      bw = new BufferedOutputStream(outStr);
      byte[] lineSep = System.lineSeparator().getBytes();
      byte[] bytes = null;
      for (PackagePath elem : list) {
        String buf = elem.toFilePath();
        bytes = buf.getBytes();
        bw.write(bytes,0,bytes.length);
        bw.write(lineSep,0,lineSep.length);
      }
    } catch (IOException ex) {
      System.err.println(new StringBuilder().append("printPackageList::IOException: ").append(ex.getMessage()).toString());
    } finally {
      try {
        if (bw != null) {
          bw.flush();
        }
      } catch (IOException ex) {
        System.err.println(new StringBuilder().append("printPackageList::IOException: ").append(ex.getMessage()).toString());
      }
    }
  } // printPackageList(ArrayList<PackagePath> list, OutputStream outStr) {

  /**
   * Print the dependency files that have eclipse imports.
   *
   * @param outStr
   */
  public void printDepsWithoutEclipse(OutputStream outStr) {
	  ArrayList<SourceFileData> list = new ArrayList<SourceFileData>(_setOfDeps.size());
      for (SourceFileData elem : _setOfDeps) {
    	  // Only files with at least one org.eclipse.swt import are printed.
    	  if (elem.eclipseImports.size() > 0) {
    	    list.add(elem);
      }
    }
	printContainer(list.iterator(), outStr);
	list = null;
  }

  /**
   * Print each element of a container, one per line.
   *
   * @param it
   * @param outStr
   */
  public static <T> void printContainer(Iterator<T> it, OutputStream outStr) {
    BufferedOutputStream bw = null;
    try {
      // Like printPackageList, this only flushes, and the caller closes outStr.
      bw = new BufferedOutputStream(outStr);
      byte[] lineSep = System.lineSeparator().getBytes();
      byte[] bytes = null;
      while (it.hasNext()) {
    	  T elem = it.next();
        String buf = elem.toString();
        bytes = buf.getBytes();
        bw.write(bytes,0,bytes.length);
        bw.write(lineSep,0,lineSep.length);
      }
    } catch (IOException ex) {
      System.err.println(new StringBuilder().append("printContainer::IOException: ").append(ex.getMessage()).toString());
    } finally {
      try {
        if (bw != null) {
          bw.flush();
        }
      } catch (IOException ex) {
        System.err.println(new StringBuilder().append("printContainer::IOException: ").append(ex.getMessage()).toString());
      }
    }
  } // printContainer(Iterator<T> it, OutputStream outStr);

  /**
   * Load and parse the source file of a package path into its code block tree.
   *
   * @param packagePath
   */
  public SourceFileData createSourceFileData(PackagePath packagePath) throws IOException, ParseException {
	SourceFileData fileData = new SourceFileData(packagePath);    


	// The constructor always sets _depTree, so this check only fires if the field is cleared
	// later.
	if (_depTree == null) {
		String msg = new StringBuilder().append("_depTree==null; ").
				       append("fileData.relativePath=").append(fileData.relativePath.toFilePath()).toString();
		
		System.err.println(msg);
		throw new NullPointerException(msg);
	}
      
      String fullPath = createAbsPath(new StringBuilder().append(packagePath.toFilePath()).append(".java").toString());
      File infile = new File(fullPath);
      GetNextPosInfo nextPosInfo = new GetNextPosInfo();
      try {
        String buffer = loadTextFile(infile);

	      /**
	       * Strip off all comments.  It will be less complex to handle code block detection if these comments are not present
	       * in the text buffer.
	       */
        buffer = removeComments(buffer);
  		  char cc = (char) 0;
  		  int pos = 0;

  		  /**
  		   * Starting at position pos, search for each class or interface declaration
  		   * and build its code block tree.
  		   */
  		  Tree<CodeBlockData> codeBlockTree = fileData.getCodeBlockTree();
  		  nextPosInfo.endPos = pos;
  		  while (nextPosInfo.endPos < buffer.length()) {
              ClassCodeBlock codeBlock = new ClassCodeBlock();
  			  pos = findClassCodeBlock(buffer,codeBlock,nextPosInfo);
  			  if (pos < 0) {
  			    System.out.println("createSourceFileData:: no more class code blocks to process; break");
  			    break;
  		      }
  			  // findClassCodeBlock leaves endPos on the '{'. Skipping it puts buildClassCodeBlock
  			  // inside the body, so the first '}' it sees closes this class.
  			  if (buffer.charAt(nextPosInfo.endPos) == '{') {
  				  nextPosInfo.endPos++; // skip over '{'.
        	  }
  		      TreeNode<CodeBlockData> treeNode = codeBlockTree.addNode(codeBlock);
  			  int level = 0;
  			  buildClassCodeBlock(buffer,treeNode,level,nextPosInfo);
  			  // The white space after a class's closing '}' is skipped and counted, so the loop
  			  // condition sees whether any text remains.
  			  while (nextPosInfo.endPos < buffer.length() && Character.isWhitespace(cc = buffer.charAt(nextPosInfo.endPos))) {
  			    if (cc == '\n') {
  			      nextPosInfo.lineCnt++;
  		        }
  				nextPosInfo.endPos++;
  			  }
  		  }

      } catch (ParseException ex) {
    	  // The position state is added to the message so the place where parsing stopped can be
    	  // found.
    	  String msg = new StringBuilder().append("createSourceFileData::ParseException:: ").append("fullPath=").append(fullPath).toString();
    	  msg = new StringBuilder().append(msg).append(System.lineSeparator()).toString();
    	  msg = new StringBuilder().append(msg).append("nextPosInfo=").append(nextPosInfo).toString();
      	throw new ParseException(new StringBuilder().append(msg).append(System.lineSeparator()).append(ex.getMessage()).toString(),ex);
      }
      _currentFileData = fileData;
      return fileData;
    }

  /**
   * Construct the dependency tree recursively.
   *
   * @param packageList
   * @param parentNode
   */
  public void createDepTree(ArrayList<PackagePath> packageList, TreeNode<SourceFileData> parentNode) throws IOException, ParseException {
	/**
	 * input: list of PackagePath objects representing physical project source files.
	 */
    ArrayList<SourceFileData> sourceFileList = new ArrayList<SourceFileData>();
	for (PackagePath packagePath : packageList) {

      /**
       * Check if the SourceFileData is already on the dependency list.
       * If not...
       */
      SourceFileData sfd = new SourceFileData();
      sfd.relativePath = packagePath;
      // The probe carries only relativePath, so this lookup depends only on what
      // SourceFileDataCompare reads from relativePath. A file reached again through another import
      // is parsed once and hangs under the first parent that found it.
      if (!_setOfDeps.contains(sfd)) {
    	  /**
       * construct a SourceFileData object
       * add this object to the sourceFileList and to the dependency tree at the current level.
       * Add the new package path to the list of already processed dependency files.
       */
		  SourceFileData fileData = createSourceFileData(packagePath);
          sourceFileList.add(fileData);
		  TreeNode<SourceFileData> tnode = new TreeNode<SourceFileData>(fileData);
		  if (parentNode == null) {
		    _depTree.addNode(tnode);
		  } else {
		    parentNode.addNode(tnode);
		  }
	      // The file is recorded before the recursion at the end of this method, so import cycles
	      // end instead of recursing forever.
	      _setOfDeps.add(fileData);
 	  }
	}

	/**
	 * recursively:
	 *
	 * Scan the source files sub-tree to call this same code and build up the dependency tree from the root.
	 * Handle the case parentNode == null for creating depTree.
	 * depTree is initialized in the constructor.
	 */
	ArrayList<TreeNode<SourceFileData>> nodeList = null;
	if (parentNode == null) {
		nodeList = _depTree.getNodes();
	} else {
        nodeList = parentNode.getNodes();
	}
	int ii = 0;
    for (SourceFileData elem : sourceFileList) {
      // The i-th new file is paired with the i-th child node. This holds only if the parent node
      // had no children before this call, because the new nodes are appended to it in the same
      // order as sourceFileList.
      createDepTree(elem.projectImports, nodeList.get(ii++));
    }
  }


  /**
   * Get the SourceFileData objects corresponding to a list of package path objects.
   */
  public ArrayList<SourceFileData> getSourceFileData(ArrayList<PackagePath> packageList) throws IOException, ParseException {
	/**
	 * input: list of PackagePath objects representing physical project source files.
	 * output: list of SourceFileData objects containing the file's code block hierarchy.
	 */
    ArrayList<SourceFileData> sourceFileList = new ArrayList<SourceFileData>();
	for (PackagePath packagePath : packageList) {
      SourceFileData sfd = new SourceFileData();
      sfd.relativePath = packagePath;
		  SourceFileData fileData = createSourceFileData(packagePath);
         sourceFileList.add(fileData);
	}
	return sourceFileList;
  }

  /**
   * Print the dependency tree.
   *
   * @param outStr
   */

  public void printDepTree(ArrayList<TreeNode<SourceFileData>> nodeList, StringBuilder hdr, int level, OutputStream outStr) throws IOException {

      hdr.append("+");
      // The level is padded to four digits, so 3 prints as "0003".
      String strLevel = _decFormat.format(level);
      String str = null;
      byte[] bytes = null;
      for  (TreeNode<SourceFileData> elem : nodeList) {
        str = new StringBuilder().append(strLevel).append(" ").append(hdr.toString()).append(" ").append(elem.getData().relativePath.toPackageName()).toString();
        bytes = str.getBytes();
        outStr.write(bytes,0,bytes.length);
        outStr.write(_sysLineSep,0,_sysLineSep.length);
        printDepTree(elem.getNodes(),hdr,level+1,outStr);
        // The recursive call leaves one extra '+'. Removing it restores this level's prefix for
        // the next sibling.
        hdr.deleteCharAt(hdr.length()-1); // pop last character.
      }
  }

  /**
   * Letters, digits and '_' are valid, and everything else, '$' included, is not.
   */
  public static boolean isValidNameChar(char cc) {
	  boolean rval = true;
	  if (cc != '_') {
		  if (!Character.isLetterOrDigit(cc)) {
	  		rval = false;
	      } // if cc is not a digit or letter
	  } // if cc is not '_'
	  // if cc is '_' then it is valid, return true.
	  return rval;
  }

  /**
   * ':' and '?' count as operators, so "::" becomes one token in getTokens.
   */
  private static boolean operatorTest(char op) {
	  boolean result = true;
	  switch (op) {
	  case '%':
	  case ':':
	  case '+':
	  case '-':
	  case '*':
	  case '/':
	  case '>':
	  case '<':
	  case '=':
	  case '&':
	  case '|':
	  case '!':
	  case '~':
	  case '?':
	          break;
	  default:
		  result = false;
	          break;
	  } 
	  return result;
  }

  /**
   * testTokenStr - conditionally adds the collected tokenStr[0] string to the tokenList.
   * If the string is non-zero length then add it to the list and start a new one.
   */
  private static void testTokenStr(ArrayList<String> tokenList,StringBuilder[] tokenStr) {
	  // The StringBuilder is passed in a one-element array so this method can replace it with a
	  // fresh one after adding the token.
	  if (tokenStr[0].length() > 0) {
		  tokenList.add(tokenStr[0].toString());
		  tokenStr[0] = new StringBuilder();
	  }
  }

  /**
   *
   * getTokens ::
   *  params:: buffer = text buffer containing source code to scan
   *   nextPosInfo = endPos and lineCnt give the start of the scan.
   *
   *  Splits the buffer into tokens.  String and character constants and balanced bracket
   *  groups ({..} (..) [..]) are returned as single tokens; operators of one or two
   *  characters, ';' and ',' are separate tokens.
   *  On return nextPosInfo holds the end position, the line count, the last character read
   *  and the last token found.
   */
  public static ArrayList<String> getTokens(String buffer, GetNextPosInfo nextPosInfo) throws ParseException {
    ArrayList<String> tokenList = new ArrayList<String>();
    nextPosInfo.tokenStr = "";
    int ii = nextPosInfo.endPos;
    int lineCnt = nextPosInfo.lineCnt;

    char cc = (char) 0;
    int buflen = buffer.length();
    while (ii < buflen && Character.isWhitespace(cc = buffer.charAt(ii))) {
      if (cc == '\n') {
        lineCnt++;
      }
      ii++;
    }

    StringBuilder[] tokenStr = new StringBuilder[1];
    tokenStr[0] = new StringBuilder();
    int[] it = new int[1];
    int bracketCnt = 0;
    GetNextPosInfo workPosInfo = new GetNextPosInfo();
    boolean inValidChar = false;
    while (ii < buflen) {
      cc = buffer.charAt(ii);
	  if (cc == '"') {
  		testTokenStr(tokenList,tokenStr);
		it[0] = ii;
		StringBuilder tmp = new StringBuilder();
		tmp.append('"');
		ParseTools.getNextString(buffer,it,tmp);
		tmp.append('"');
        tokenList.add(tmp.toString());
		ii = it[0];
		continue;
	  } else if (buffer.charAt(ii) == '\'') {
  		testTokenStr(tokenList,tokenStr);
		it[0] = ii;
		StringBuilder tmp = new StringBuilder();
		tmp.append('\'');
		ParseTools.getNextString(buffer,it,tmp);
		tmp.append('\'');
        tokenList.add(tmp.toString());
		ii = it[0];
		continue;
      } else if (Character.isWhitespace(cc)) {
  		testTokenStr(tokenList,tokenStr);
        while (ii < buflen && Character.isWhitespace((cc = buffer.charAt(ii)))) {
            if (cc == '\n') {
              lineCnt++;
            }
          ii++;
        }
      } else if (cc == ';') {
  		testTokenStr(tokenList,tokenStr);
      	tokenList.add(";");
    	ii++;
      } else if (cc == ',') {
    	  testTokenStr(tokenList,tokenStr);
    	  tokenList.add(",");
    	  ii++;
	  } else if (operatorTest(cc)) {
  		// An identifier being collected is flushed before any separator or operator, so "val=aa"
  		// gives "val", "=", "aa".
  		testTokenStr(tokenList,tokenStr);
  		String str = Character.toString(cc);
        int kk = ii+1;
        if (kk < buflen) {
            char cc1 = buffer.charAt(kk);
            String str1 = Character.toString(cc1);
            // Two operator characters in a row form one token. For example, "aa == bb" gives "aa",
            // "==", "bb", and "a&&b" gives "a", "&&", "b". '.' is not an operator, so
            // "display.syncExec" stays one token.
            if (operatorTest(cc1)) {
		    	tokenList.add(new StringBuilder().append(str).append(str1).toString());
    	      ii = kk+1;  // point to char after operator
        	} else {
		    	 tokenList.add(str);
        	  ii += 1; // point to char after operator
        	}
        } else {
        	tokenList.add(str);
      	  ii += 1; // point to char after operator
       }
      } else if (cc == '{') {
  		testTokenStr(tokenList,tokenStr);
        workPosInfo.startPos = ii; workPosInfo.endPos = ii;
        boolean val = searchForBracketExpr(buffer,  '{', '}', workPosInfo);
        // A balanced group becomes one token, for example "(aa && bb)". When searchForBracketExpr
        // fails, for instance at a trailing '{', the bracket alone is the token and the scan
        // continues after it.
        if (val) {
          tokenList.add(workPosInfo.tokenStr);
          ii = workPosInfo.endPos+1; continue;
        } else {
          tokenList.add("{");
          ii += 1;
        }
      } else if (cc == '}') {
  		testTokenStr(tokenList,tokenStr);
          tokenList.add("}");
          ii += 1;
      } else if (cc == '(') {
  		testTokenStr(tokenList,tokenStr);
        workPosInfo.startPos = ii; workPosInfo.endPos = ii;
        boolean val = searchForBracketExpr(buffer,  '(', ')', workPosInfo);
        if (val) {
          tokenList.add(workPosInfo.tokenStr);
          ii = workPosInfo.endPos+1; continue;
        } else {
          tokenList.add("(");
          ii += 1;
        }
      } else if (cc == ')') {
  		testTokenStr(tokenList,tokenStr);
        tokenList.add(")");
        ii += 1;
      } else if (cc == '[') {
  		testTokenStr(tokenList,tokenStr);
        workPosInfo.startPos = ii; workPosInfo.endPos = ii;
        boolean val = searchForBracketExpr(buffer,  '[', ']', workPosInfo);
        if (val) {
          tokenList.add(workPosInfo.tokenStr);
          ii = workPosInfo.endPos+1; continue;
        } else {
          tokenList.add("[");
          ii++;
        }
      } else if (cc == ']') {
  		testTokenStr(tokenList,tokenStr);
        tokenList.add("]");
        ii++;
      } else {
        // any other character is part of the current token.
			tokenStr[0].append(cc);
			ii++;
      }
    }
  // On return, tokenStr holds the last token or "" if there were none, and endPos equals the
  // buffer length.
  nextPosInfo.endChar = cc;
  nextPosInfo.tokenStr = "";
  if (tokenList.size() > 0) {
	  nextPosInfo.tokenStr = tokenList.get(tokenList.size() - 1);
  }

    nextPosInfo.endPos = ii;
    nextPosInfo.lineCnt = lineCnt;
	  return tokenList;
  }

  public static boolean revSearchForBracketExpr(String buf, GetNextPosInfo nextPosInfo) throws ParseException {
  	nextPosInfo.startPos = nextPosInfo.endPos;
	int ii = nextPosInfo.endPos;
	char cc = (char) 0;

	/**
	 * search backwards for the last ')' and then for its balancing '('.
	 */
  	while (ii > -1 && Character.isWhitespace(buf.charAt(ii))) { ii--; }
  	if (ii < 0) { return false; }

  	// The search starts at endPos and goes back to the nearest ')'. For "foo(a(b)) {" with endPos
  	// on the last character, tokenStr becomes "(a(b))" and endPos the index of its '('.
  	while (ii > -1 && buf.charAt(ii) != ')') { ii--; }
	int jj = ii+1;
  	if (ii < 0) { return false; }
  	int bracketCnt = 1;
  	ii--;
  	if (ii < 0) { throw new ParseException("The first character of the declStr is ')'; "+
			"declStr="+buf); }
  	// String constants are not skipped in this backward scan, so a parenthesis in quotes counts.
  	while (ii > -1) {
      cc = buf.charAt(ii);
      if (cc == ')') { bracketCnt++; } else if (cc == '(') { bracketCnt--; }
      if (bracketCnt == 0) { break;}
      ii--;
  	}
  	if (bracketCnt > 0) {
  	  throw new ParseException("Unbalanced parenthesis found in reverse search of parenthesis group; "+
    		"declStr="+buf);
  	}
	// ii is the position of the starting parentheses for this group.
  	nextPosInfo.endPos = ii;
  	
  	nextPosInfo.tokenStr = buf.substring(ii,jj);
  	return true;
  }

  /**
   * searchForBracketExpr::
   *
   * scan from start to end position of expression characters enclosed by the specified open/closed bracket set.
   * Returns false if no balanced bracket expression was found.
   */

  public static boolean searchForBracketExpr(String buf, char openBracket, char closeBracket, GetNextPosInfo nextPosInfo) throws ParseException {

	/* in - string to search
	 * input nextPosInfo.endPos == the position to start the search at.
	 */
	nextPosInfo.startPos = nextPosInfo.endPos;
    int ii = nextPosInfo.endPos;
    int jj = ii;
    int buflen = buf.length();
    char cc = (char) 0;
    boolean rval = true;
    try {
      jj = ii;
      while (ii < buflen && Character.isWhitespace(buf.charAt(ii))) { ii++; }

      if (ii == buflen) {
        ii--; // reset to last character.
        throw new ParseException("searchForBracketExpr:: found all whitespace; declStr="+buf);
      }

      /**
       * go forward from this non-whitespace character and look for bracket character.
       */
      jj = ii;
      // Any characters, not only white space, are skipped up to the first openBracket.
      while (ii < buflen && buf.charAt(ii) != openBracket) { ii++; }
      if (ii == buflen) {
        ii--; // reset to last character.
        throw new ParseException("searchForBracketExpr:: did not find character "+"'"+openBracket+"'"+"; declStr="+buf);
      }
      jj = ii;
      if (++ii == buflen) {
      	ii--;
        throw new ParseException("The last character of the declStr is "+"'"+openBracket+"'"+"; declStr="+buf);
      }
      int bracketCnt = 1;
      int[] it = new int[1];
      while (ii < buflen) {
        cc = buf.charAt(ii);
        // Brackets inside string or character constants do not change the count.
        if (cc == '"') {
  		  StringBuilder tmp = new StringBuilder();
  		  tmp.append('"');
  		  it[0] = ii;
  		  ParseTools.getNextString(buf,it,tmp);
  		  tmp.append('"');
  		  ii = it[0];
        } else if (cc == '\'') {
  		  StringBuilder tmp = new StringBuilder();
  		  tmp.append('\'');
  		  it[0] = ii;
  		  ParseTools.getNextString(buf,it,tmp);
  		  tmp.append('\'');
  		  ii = it[0];
        } else if (cc == openBracket) {
     	  bracketCnt++;
     	  ii++;
        } else if (cc == closeBracket) {
      	  bracketCnt--;
     	  ii++;
        } else {
     	  ii++;
        }
        if (bracketCnt == 0) {
      	  // On success endPos is on the balancing bracket and tokenStr spans both brackets. For
      	  // "(a(b)c) d" that is endPos 6 and tokenStr "(a(b)c)".
      	  ii--; // point to the balancing close bracket.
      	  break;
        }
      } // while not at the end
      if (bracketCnt > 0) {
    	ii--; // reset to last character.
      	throw new ParseException("Unbalanced "+"'"+openBracket+"'"+
  	                       " found in search of bracket expression; declStr="+buf);
      }
    } catch (ParseException ex) {
	  // Errors come back as false and are only printed when _loggingFlag is set. endPos and
	  // tokenStr are still set, covering from the open bracket, or the scan start, to the last
	  // character examined.
	  rval = false;
 	  println(ex.getMessage());
    }
    println(new StringBuilder().append("jj=").append(jj).append(" ii=").append(ii).toString());

    nextPosInfo.endPos = ii;
    nextPosInfo.tokenStr = buf.substring(jj,ii+1);
    return rval;
  }

  private static void println(String str) {
	  if (_loggingFlag) {
		  System.out.println(str);
	  }
  }

  /**
   * testDeclStr sets the category flags, and result copies its return value.
   */
  private class TestDeclResult {
	  boolean result = false;
	  boolean isMethod = false;
	  boolean isClass = false;
	  boolean isCurlyBlock = false;
	  boolean isOther = false;
	  public String toString() {
		  String tmp = "";
		  tmp = new StringBuilder().append(tmp).append("result=").append(result).toString();
		  tmp = new StringBuilder().append(tmp).append("  ").toString();
		  tmp = new StringBuilder().append(tmp).append("isMethod=").append(isMethod).toString();
		  tmp = new StringBuilder().append(tmp).append("  ").toString();
		  tmp = new StringBuilder().append(tmp).append("isClass=").append(isClass).toString();
		  tmp = new StringBuilder().append(tmp).append("  ").toString();
		  tmp = new StringBuilder().append(tmp).append("isCurlyBlock=").append(isCurlyBlock).toString();
		  tmp = new StringBuilder().append(tmp).append("  ").toString();
		  tmp = new StringBuilder().append(tmp).append("isOther=").append(isOther).toString();
		  return tmp;
	  }
  }

  /**
   * Classify a declaration string that ends with '{':
   *  - only the curly brace: curly block.
   *  - no () group: try, finally or do is other; a class or interface token makes it a class.
   *  - for, while, if, catch or synchronized before the () group: other.
   *  - 'new' two tokens before the () group: class (anonymous class); otherwise a method.
   */
  public static boolean testDeclStr(String buf, int[] off, TestDeclResult testRet) throws ParseException {
	  // The return value is true only for a class or a curly block. The full category is in the
	  // flags of testRet.
	  GetNextPosInfo nextPosInfo = new GetNextPosInfo(off[0]);
	  ArrayList<String> tokenList = getTokens(buf,nextPosInfo);

	  if (tokenList.size()==0) {
		  println("testDeclStr:: tokenList.size() == 0; buf="+buf);
		  testRet.result = false;
		  return testRet.result;
	  }

	  /**
	   * Skip over trailing "{" brace.
	   */

	  int ii = tokenList.size() - 1;
	  // The last token is assumed to be the trailing '{'. If it is the only token, the string is a
	  // bare curly block.
	  ii--;
	  if (ii < 0) {
		  println("testDeclStr:: found only curly brace token; buf="+buf);
		  testRet.result = true;
		  testRet.isCurlyBlock = true;
		  return testRet.result;
	  }

	  /**
	   * search for the '(' bracket group.
	   */
	  String token = "";
	  int jj = ii;
	  // The first token from the end that starts with '(' is taken. This can be a balanced group
	  // such as "(aa == bb)" or a lone '(' left by an unbalanced bracket.
	  while (ii > -1) {
		String elem = tokenList.get(ii);
	  	  if (elem.charAt(0) == '(') {
	  		break;
	  	  }
	  	  ii--;
	  }
	  if (ii < 0) {
		  println("testDeclStr:: did not find () word before {; buf="+buf);
		  ii = jj;

		  /**
		   * Test for - try, finally, do - key_words found before the curly brace {.
		   */
		  token = tokenList.get(ii);
		  println("testDeclStr:: token="+token+"; buf="+buf);
		  // Only the token right before the '{' is checked here. So "try {" is other, while
		  // "public class X {" falls through to the class search.
		  if (token.equals("try") ||
		  	 token.equals("finally") ||
		  	 token.equals("do")) {
			  println("testDeclStr:: found one of {try,finally,do}; buf="+buf);
			  testRet.result = false;
			  testRet.isOther = true;
			  return testRet.result;
		  }

		  /**
		   * Test for class or interface declaration.
		   */
		  while (ii > -1) {
			String elem = tokenList.get(ii);
		  	  if (elem.equals("class") || elem.equals("interface")) {
		  		break;
		  	  }
		  	  ii--;
		  }
		  if (ii > -1) {
			  testRet.result =  true;
			  testRet.isClass = true;
			  return testRet.result;
		  } else {
			  println("testDeclStr:: did not find valid class or interface declaration; buf="+buf);
			  testRet.result = false;
			  testRet.isOther = true;
			  return testRet.result;
		  }
	  }

	  // ii moves to the token right before the () group, normally the method name or a keyword.
	  // For "if (aa == bb) {" that token is "if".
	  if (--ii < 0) {
		  println("testDeclStr:: did not find key_word before (); buf="+buf);
		  testRet.result = false;
		  testRet.isOther = true;
		  return testRet.result;
	  }
	  token = tokenList.get(ii);
	  if (token.equals("for") ||
			  token.equals("while") ||
			  token.equals("if") ||
			  token.equals("catch") ||
	  		  token.equals("synchronized")) {
		  println("testDeclStr:: found one of {for,while,if,catch,synchronized} before (); buf="+buf);
		  testRet.result = false;
		  testRet.isOther = true;
		  return testRet.result;
	  }

	  /**
	   * Check the token before the name preceding the (): 'new' marks an anonymous class,
	   * anything else a method declaration.
	   */
	  if (--ii < 0) {
		  testRet.result = false;
		  testRet.isMethod = true;
		  return testRet.result;
	  }
	  token = tokenList.get(ii);
	  // A name preceded by 'new' before the () group marks an anonymous class. For
	  // "display.syncExec(new Runnable(){" the tokens are "display.syncExec", "(", "new",
	  // "Runnable", "()", "{". The unbalanced '(' is a token of its own, so the search stops at
	  // "()" and the name "Runnable" has "new" two tokens before that group.
	  if (token.equals("new")) {
		  testRet.result = true;
		  testRet.isClass = true;
	  } else {
		  testRet.result = false;
		  testRet.isMethod = true;
	  }

  	return testRet.result;
  }

  public boolean keepDeclaration_old(String str) {
	  boolean rval = false;
	  String testStr = str.toUpperCase();
	  // "userStopFlag" needs its own test because its 'S' is capital, so the case-sensitive test
	  // for "stopFlag" does not match it. "PROGRESS" is matched without regard to case.
	  if (testStr.indexOf("PROGRESS") > -1 || str.indexOf("stopFlag") > -1 || str.indexOf("userStopFlag") > -1) {
		rval = true;
	  }
	  return rval;
  }

  public boolean keepCodeBlock(String str) {
	  boolean rval = false;
	      int pos = -1;
	      // A match anywhere in the declaration string counts, including inside a longer
	      // expression.
	      if ((pos=str.indexOf("new SelectionAdapter")) > -1) {
	        rval = true;
	      }
	  return rval;
  }

  public boolean keepDeclaration(String str) {
	  boolean rval = false;
	  println("keepDeclaration:: str="+str);
      int pos = -1;
      if ((pos=str.indexOf("new SelectionAdapter")) > -1) {
        rval = true;
      }
	  println("keepDeclaration:: rval="+rval);
	  return rval;
  }

  /**
   * Print the code block tree.
   *
   * @param nodeList code block nodes of the current level.
   * @param hdr code block tag
   * @param level current level in tree.
   * @param outStr output stream for this function.
   * @param numOfMembers counts the kept code blocks and declarations.
   */
  public void printCodeBlockTree(ArrayList<TreeNode<CodeBlockData>> nodeList, StringBuilder hdr, int level, OutputStream outStr, int[] numOfMembers) throws IOException, ParseException {
      // Each call leaves hdr one '+' longer than it found it, and the caller removes one after
      // each child. A call with no nodes appends without removing, so hdr returns to the parent's
      // length. Example: level 2 prints as "0002 +++ declStr".
      hdr.append("+");
      String strLevel = _decFormat.format(level);
      String str = null;
      byte[] bytes = null;
      boolean result = true;
      CodeBlockData cbData = null;
      String declStr = null;

	  try {
		  for  (TreeNode<CodeBlockData> elem : nodeList) {
			cbData = elem.getData();
	        declStr = cbData.getDeclStr();
	        int[] off = new int[1];
	        off[0] = declStr.length()-1;
            TestDeclResult testDeclResult = new TestDeclResult();
	        result = testDeclStr(declStr,off,testDeclResult);
	        println("printCodeBlockTree:: testDeclResult="+testDeclResult);
	        str = new StringBuilder().append(strLevel).append(" ").append(hdr.toString()).append(" ").append(declStr).toString();
	        bytes = str.getBytes();
	        boolean keepCb = keepCodeBlock(declStr);
	        // testDeclStr sets one category flag unless the declaration produced no tokens. In
	        // that case nothing is printed for this node, but its children still are.
	        if (testDeclResult.isClass || testDeclResult.isMethod || testDeclResult.isOther || testDeclResult.isCurlyBlock) {
	          outStr.write(bytes,0,bytes.length);
	          outStr.write(_sysLineSep,0,_sysLineSep.length);
	          if (keepCb) {
		          str = new StringBuilder().append(strLevel).append(" ").append(hdr.toString()).append(" ").append("==> ").append(declStr).toString();
		          bytes = str.getBytes();
		          outStr.write(bytes,0,bytes.length);
		          outStr.write(_sysLineSep,0,_sysLineSep.length);
		          // numOfMembers counts only the "==>" and "-->" lines. generateCodeBlocks deletes
		          // the output file when the count stays zero.
		          numOfMembers[0]++;
	          }
	        }
	        if (testDeclResult.isClass || testDeclResult.isMethod || testDeclResult.isOther || testDeclResult.isCurlyBlock) {
	          if (cbData instanceof ClassCodeBlock) {
	              ClassCodeBlock classData = (ClassCodeBlock)cbData;
	              Iterator<ClassVariableDecl> iter = classData.getVariableIterator();
	              while (iter.hasNext()) {
	            	  ClassVariableDecl decl = iter.next();
		        		  if (keepDeclaration(decl.getDeclStr())) {
		        	          str = new StringBuilder().append(strLevel).append(" ").append(hdr.toString()).append(" ").append("--> ").append(decl.getDeclStr()).toString();
		       	          bytes = str.getBytes();
		       	          numOfMembers[0]++;
		       	          outStr.write(bytes,0,bytes.length);
		       	          outStr.write(_sysLineSep,0,_sysLineSep.length);
		        		  }
	              }
	          } else if (cbData instanceof MethodCodeBlock) {
	              MethodCodeBlock classData = (MethodCodeBlock)cbData;
	              Iterator<LocalVariableDecl> iter = classData.getVariableIterator();
	              while (iter.hasNext()) {
	            	  LocalVariableDecl decl = iter.next();
	        		  if (keepDeclaration(decl.getDeclStr())) {
			        	  str = new StringBuilder().append(strLevel).append(" ").append(hdr.toString()).append(" ").append("--> ").append(decl.getDeclStr()).toString();
			          bytes = str.getBytes();
	        	      numOfMembers[0]++;
			          outStr.write(bytes,0,bytes.length);
			          outStr.write(_sysLineSep,0,_sysLineSep.length);
	        		  }
	             }
	          }
	        }
	        printCodeBlockTree(elem.getNodes(), hdr, level+1, outStr, numOfMembers);
	        // Undoes the '+' that the recursive call appended. This keeps hdr at this level's
	        // depth for the next sibling.
	        hdr.deleteCharAt(hdr.length()-1); // pop last character.
		  }
	  } catch (ParseException ex) {
		  String msg = null;
		  // Only the outermost level adds the prefix. On the way out, each enclosing level appends
		  // its own declStr and start line, so the message lists the blocks from innermost
		  // outward.
		  if (level == 0) {
			  msg = new StringBuilder().append("printCodeBlockTree::ParseException:: ").
				        append("msg=").append(ex.getMessage()).toString();
		  } else {
			  msg = ex.getMessage();
		  }
		    if (cbData != null) {
		    	  msg = new StringBuilder().append(msg).
		    	    		  append(System.lineSeparator()).toString();
				  msg = new StringBuilder().append(msg).
				    		  append("printCodeBlockTree:: ").
				    		  append("declStr=").append(cbData.getDeclStr()).toString();
				  msg = new StringBuilder().append(msg).
				    		  append(System.lineSeparator()).toString();
				  msg = new StringBuilder().append(msg).
				    		  append("printCodeBlockTree:: ").
				    		  append("cbData.getStartLine()=").append(cbData.getStartLine()).toString();
		    }
		    throw new ParseException(msg, ex);
	  }
  }

  public static void testGetTokens(String[] args) {
	  try
	  {
		  String[] testList = {
			   "public class ParseProg1 {",
			   "private static boolean dummyStubTest(TreeData itemData){",
			   "testStr = \"hello;\"",
			   "intList = { 1, 2, 3, 4 };",
			   "strList = { \"hello\", \"bye\"};",
		       "for (int ii=0;(aa < bb)&& (cc < dd);ii++){",
 			   "display.syncExec(new Runnable (){",
			   "public void run(){",
		       "if ((!loaded_file)&& fullPath.toString()){",
 			   "display.syncExec(new Runnable(){",
		       "catch (Exception ex){",
		       "try {",
		       "finally {",
		       "int[]array={1,2,3};",
		       "int[] array = {4,5,6};",
		       "if (aa == bb) {",
		       "boolean val = aa == bb;",
		       "boolean val = aa < bb;",
		       "boolean val = aa && bb;",
		       "boolean val = aa || bb;",
		       "boolean val = aa | bb;",
		       "boolean val = aa & bb;",
		       "boolean val = (aa && bb) || (cc && dd);"
	       };
	       for (String testStr : testList ) {
				System.out.println(new StringBuilder().append("test string=").append(testStr).toString());
	        GetNextPosInfo nextPosInfo = new GetNextPosInfo();
	        ArrayList<String> tokenList = getTokens(testStr, nextPosInfo);
	        for (String elem : tokenList) {
	    		System.out.println(new StringBuilder().append("elem=").append(elem).toString());
	        }
	       }
	  } catch (ParseException ex) {
	      System.err.println(ex.getMessage());
	      ex.printStackTrace();
	  }
   }

  public static void generateCodeBlocks(String[] args) {

	  ArrayList<Exception> exceptionList = new ArrayList<Exception>();
	  ArrayList<String> fileList = new ArrayList<String>();
	  String absProjectPath = "";
	  String inputFile = "";
	  String workDir = "ScanFiles.results";
	  FileSystem fileSys = FileSystems.getDefault();
	  Path path = null;
	  if (args.length > 0) {
		  int numOfMembers = 0;
		  inputFile = args[0];
	      BufferedReader br = null;
	      try {

	        /**
	         * workDir is a target folder for output analysis files.
	         * If it does not exist then create it.
	         */
	    	path = fileSys.getPath(workDir);
          // Creates the results folder on the first run. It already existing is not an error.
          Files.createDirectories(path);

	        br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));

	        String theLine;
	        // The first line of the input list is the project's absolute path. Every later line is
	        // a file path relative to it.
	        if ((theLine = br.readLine()) != null) {

	          /**
	           * Read the first line as the absolute path for the project directory.
	           */
	          absProjectPath = theLine;
	          System.out.println(new StringBuilder().append("read input file: absoluteProjectPath=").append(absProjectPath).toString());
	        } else {
	          System.out.println("no lines in input file.");
	        }

	        /**
	         * Read relative file locations with respect to the absProjectPath.
	         * Submit each read string to the array list for processing.
	         */
	        while ((theLine = br.readLine()) != null) {
	          fileList.add(theLine);
	        }
	        System.out.println(new StringBuilder().append("read input file: fileList.size()=").append(fileList.size()).toString());
	        System.out.println();

	        if (fileList.size() < 1) {
	        	System.out.println("read input file: fileList is empty");
	        	return;
	        } else {

	        	/**
	        	 * Sort the input fileList into ascending order.
	        	 */
	        	Collections.sort(fileList,new CompareFiles());

	        	for (String elem : fileList) {
	        		System.out.println(elem);
	        	}

	            for (String relativePath : fileList) {
	            /**
	             * fullPath: absolute location of the input source file.
	             */
	            String fullPath = new StringBuilder().append(absProjectPath).append(File.separator).append(relativePath).toString();

	            /**
	             * outputFile: workDir + separator + relativePath for the output file.
	             */
	            String outputFile = new StringBuilder().append(workDir).append(File.separator).append(relativePath).toString();
	            // The relative path is split on File.separator. Its folder part is created below
	            // so the output file can be opened at the same relative place under workDir.
	            PackagePath outputPath = new PackagePath(outputFile,File.separator); // relativePath uses a File.separator representation of the path.
	            String outputDir = PackagePath.toFilePath(outputPath.getLocation());

            System.out.println(new StringBuilder().append("absolute inputFile=").append(fullPath).toString());
            System.out.println(new StringBuilder().append("outputFile=").append(outputFile).toString());
            System.out.println(new StringBuilder().append("").toString());

	          path = fileSys.getPath(outputDir);
              Files.createDirectories(path);

	        FileOutputStream fostream = null;
	        // Errors for one file are collected and processing moves on to the next file. All
	        // collected errors are printed at the end.
	        try {
	              fostream = new FileOutputStream(outputFile);
	              numOfMembers = 0;
	              numOfMembers = ScanFiles.generateOneCodeBlock(absProjectPath,relativePath,fostream);
	              System.out.println(new StringBuilder().append("print numberOfMembers=").append(numOfMembers).toString());
	        } catch (IOException ex) {
	            		String msg = new StringBuilder().append("IOException: ").append("msg=").append(ex.getMessage()).toString();
	            		msg = new StringBuilder().append(msg).
		    	    		  append(System.lineSeparator()).toString();
	            		msg = new StringBuilder().append(msg).
	            				append("fullPath=").append(outputFile).toString();
					exceptionList.add(new IOException(msg, ex));
			} catch (ParseException ex) {
					String msg = new StringBuilder().append("ParseException: ").append("msg=").append(ex.getMessage()).toString();
            		msg = new StringBuilder().append(msg).
	    	    		  append(System.lineSeparator()).toString();
            		msg = new StringBuilder().append(msg).
            				append("fullPath=").append(outputFile).toString();
					exceptionList.add(new ParseException(msg, ex));
			} finally {
				try {
					try {
					  if (fostream != null) {
					    fostream.close();
					  }
					} catch (IOException ex) {
						String msg = new StringBuilder().append("IOException: ").append("msg=").append(ex.getMessage()).toString();
	            		msg = new StringBuilder().append(msg).
		    	    		  append(System.lineSeparator()).toString();
	            		msg = new StringBuilder().append(msg).
	            				append("fullPath=").append(outputFile).toString();
						exceptionList.add(new IOException(msg, ex));
					}
				} finally {
					try {
					  path = fileSys.getPath(outputFile);
							  // An output with no kept members is deleted, so only files that hold
							  // matches remain.
							  if (numOfMembers == 0) {
							    System.out.println(new StringBuilder().append("Detected output has zero length; deleting ").append(path.toString()).toString());
							    Files.delete(path);
							  } 
						} catch (IOException ex) {
								String msg = new StringBuilder().append("IOException: ").append("msg=").append(ex.getMessage()).toString();
			            		msg = new StringBuilder().append(msg).
				    	    		  append(System.lineSeparator()).toString();
			            		msg = new StringBuilder().append(msg).
			            				append("fullPath=").append(outputFile).toString();
						exceptionList.add(new IOException(msg, ex));
						}
				}
			}
	        } // for each relative file path.
	        }
	      } catch (IOException ex) {
	    	  	String msg = new StringBuilder().append("IOException: ").append("msg=").append(ex.getMessage()).toString();
	    	  	msg = new StringBuilder().append(msg).
	       	    		  append(System.lineSeparator()).toString();
	        	msg = new StringBuilder().append(msg).
	        			append("fullPath=").append(inputFile).toString();
	          exceptionList.add(new IOException(msg, ex));
	      } finally {
	        try {
	          if (br != null) {
	            br.close();
	          }
	        } catch (IOException ex) {
	        	String msg = new StringBuilder().append("IOException: ").append("msg=").append(ex.getMessage()).toString();
    	  		msg = new StringBuilder().append(msg).
    	    		  append(System.lineSeparator()).toString();
    	    		msg = new StringBuilder().append(msg).
    	    				append("fullPath=").append(inputFile).toString();
    	          exceptionList.add(new IOException(msg, ex));
            }
         }
	  } else {
	    System.err.println(new StringBuilder().append("usage: java -jar ScanFiles.jar source_file_list").
		       append(System.lineSeparator()).
		       append("   The first line of the source_file_list should be the absolute path of the project").
		       append(System.lineSeparator()).
		       append("   The remaining lines of the source_file_list should be").
		       append(System.lineSeparator()).
		       append("   relative paths of the .java files with respect to the project path.").
		       toString());
	  }
	  // Reports every collected failure after all files have been tried.
	  for (Exception elem : exceptionList) {
		  System.out.println(elem.getMessage());
		  System.out.println();
		  elem.printStackTrace();
	  }
  }

  /**
   * Generate the code block list of the java source file described in the parameters.
   * @param absProjectPath
   * @param relativeFilePath
   * @param ostream
   * @throws IOException
   * @throws ParseException
   */
  public static int generateOneCodeBlock(String absProjectPath,String relativeFilePath,OutputStream ostream) throws IOException, ParseException {
	  ScanFiles scanner = new ScanFiles(absProjectPath,relativeFilePath);

      ArrayList<SourceFileData> sfdList = null;
      ArrayList<PackagePath> pList = new ArrayList<PackagePath>();
      // The relative path is a file path, so it is split on File.separator and not on '.'.
      pList.add(new PackagePath(scanner.removeJavaExt(relativeFilePath),File.separator));
      sfdList = scanner.getSourceFileData(pList);
      // The list holds exactly one entry, for the single file passed in.
      ArrayList<TreeNode<CodeBlockData>> nodeList = sfdList.get(0).getCodeBlockTree().getNodes();
      StringBuilder hdr = new StringBuilder();
      int[] numOfMembers = new int[1];
      numOfMembers[0] = 0;
      scanner.printCodeBlockTree(nodeList, hdr, 0, ostream, numOfMembers);
      return numOfMembers[0];
  }

  public static void generateOneCodeBlock(String[] args) {
	ScanFiles scanner = null;
	// args[0] is the project's absolute path and args[1] the file's path relative to it.
	if (args.length > 1) {
	  scanner = new ScanFiles(args[0],args[1]);
	  ArrayList<SourceFileData> sfdList = null;
	  try {
	    ArrayList<PackagePath> pList = new ArrayList<PackagePath>();
	    pList.add(new PackagePath(scanner.removeJavaExt(args[1]),File.separator));
	    sfdList = scanner.getSourceFileData(pList);
	    try {
	      ArrayList<TreeNode<CodeBlockData>> nodeList = sfdList.get(0).getCodeBlockTree().getNodes();
	      StringBuilder hdr = new StringBuilder();
	      int[] numOfMembers = new int[1];
	      numOfMembers[0] = 0;
	      scanner.printCodeBlockTree(nodeList, hdr, 0, System.out, numOfMembers);
	   } finally {
	     System.err.flush();
	   }
	 } catch (IOException ex) {
 	   String msg = ex.getMessage();
	   if (sfdList != null) {
  	    msg = new StringBuilder().append(msg).
 		    append(System.lineSeparator()).toString();
 		msg = new StringBuilder().append(msg).
 		    append("fullpath=").append(scanner.createAbsPath(new StringBuilder().append(sfdList.get(0).getRelativePath().toFilePath()).append(".java").toString())).toString();
         }
          System.err.println(ex.getMessage());
          ex.printStackTrace();
       } catch (ParseException ex) {
       System.err.println(ex.getMessage());
       ex.printStackTrace();
       }
     } else {
       System.err.println("usage: java -jar ScanFiles.jar project_dir_absolute_path source_file_relative_path");
     }
  }

  public static void main(String[] args) {
    StringBuilder javaProjectPath = new StringBuilder().append(System.getProperty("user.home")).append(File.separator).append("Work").
  	    	append(File.separator).append("PengiProject").append(File.separator).append("PengiGui").
  	    	append(File.separator).append("javasrc");
    ScanFiles scanner = null;
    generateCodeBlocks(args);
  }

  private String _javaDirAbsPath = "/home/devuser/Work/Development/jdk1.8.0_91/source";
  private String _swtDirAbsPath = "/home/devuser/Work/PengiProject/PengiGui/lib/swt-lin/swt-4.5-gtk/source";
  private String _projectDirAbsPath;
  private String _scanFileAbsPath;

  /**
   * Sorted and free of duplicates, filled by findImports and written out by printImportsToFile.
   */
  private TreeSet<String> _setOfImports;

  private SourceFileData _currentFileData;

  private Tree<SourceFileData> _depTree;
  private TreeSet<SourceFileData> _setOfDeps;
  private byte[] _sysLineSep;
  private DecimalFormat _decFormat;
  /**
   * Controls only the diagnostic output of println below.
   */
  private static boolean _loggingFlag = false;

}
