package pelmeLor;

import java.util.ArrayDeque;

/**
 * Keeps track of the changes a user makes to a text file.
 * Use a Stack Data Structure to back track through changes.
 * Stack used to do UNDO & REDO functions
 *
 */

public class TextChangeFunc {

// Line command oriented
public static final int LC_COPY_LINES = 1;
public static final int LC_MOVE_LINES = 2;
public static final int LC_DELETE_LINES = 3;
public static final int LC_REPLICATE_LINES = 4;

// Clipboard oriented
public static final int CB_COPY_LINES = 5;
public static final int CB_CUT_LINES = 6;
public static final int CB_PASTE_LINES = 7;

// Command oriented
public static final int CM_COPY_FILE = 8;
public static final int CM_REPLACE = 9;
public static final int CM_REPLACE_ALL = 16;
public static final int CM_UNDO = 17;// Undo last action
public static final int CM_REDO = 18;// Redo if UNDO action

// Type oriented
// Text changed char by char on a line
public static final int LL_MODIFY_LINE = 19;
public static final int LL_DELETE_LINE = 20;
public static final int LL_INSERT_LINE = 21;


public void push(int val) {

_funcStack.push(new Integer(val));
}


public int pop() {
// Throws NoSuchElementException when the stack is empty.
Integer val = _funcStack.pop();
return val.intValue();
}

private ArrayDeque< Integer > _funcStack = new ArrayDeque<Integer>();
    
    /**
     * Iteration runs from the most recent push, so index 0 is the last change. Entries are joined
     * with no separator.
     */
    public String toString(){
	StringBuilder sb = new StringBuilder();
	int ii = 0; 
	for (Integer elem : _funcStack ){
	
	sb.append(Integer.valueOf(ii).toString() + ": " + mapFuncId(elem) );
	ii++;
	}
	
	return sb.toString();
    }

private String mapFuncId(Integer ival){
int val = ival.intValue();
// Any id without a case maps to NONE.
String ret = "NONE";
switch (val){

case TextChangeFunc.LC_COPY_LINES:
{ ret = "LC_COPY_LINES"; break;}
}
return ret;
                
}

    }
