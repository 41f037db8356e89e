/*
 * Keeps an undo/redo history for a caller-owned list of key/value rows, where each row is a Vector
 * whose element 0 is its key. addMemo appends StateMemo snapshots and pairs each add and delete
 * with a void entry. undo scans that history for the newest active memo and redo for the oldest;
 * each patches the shared list by key and flips the memo's code between its undo and redo forms.
 * locateDeletedKey and locateRedoUnDeletedKey pick a key and set a filter that narrows the
 * following undo or redo to that key's memo, and the filter stays until setKeyFilter is called
 * again. After each undo or redo, getKeyValueLLslot and getStateMemo report the affected row and
 * memo, while messages go to a log and to popups.
 */
package brinoLin;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import miraTro.Guilog;

import run.TroubleWidget;

/* Class UndoCommands provides the undo/redo capabilities for a key/value
 * LinkedList. A history LinkedList holds a snapshot of the state of each
 * command, specified in an instance of class StateMemo.
 * The history LinkedList will have one StateMemo entry for each undoable
 * command (plus the void entries described below).
 *
 * If a command is a deletion or an addition then that command will spawn a
 * void command right after it.
 * There are four different basic commands that are defined.
 * They are Undo Delete('d'), Undo Add('a'), Redo Delete('x'), and Redo Add('w')
 * For each command, the corresponding Vector is stored in the history LinkedList.
 *
 * A subject entry has the 'operation' value of 'd' or 'a' on the LinkedList.
 * A redoable subject has the 'operation' value of 'x' or 'w' on the LinkedList.
 * A successful undo/redo operation will change the operation type to the
 * complementary value.
 *
 * A cursor is used to point to the next undo and redo memos.
 * The cursor is set to -1 when it is not defined.
 *
 * (The following operations are used in the history list.)
 * undo delete   'd'
 * undo addition 'a'
 * undelete add  'x'
 * unadd delete  'w'
 * modify old    'm'
 * modify new    'n'
 * (The following additional operations are used for void entries)
 * del void      'v'
 * add void      'u'
 * mod old void  'o'
 * mod new void  'p'
 */

public class UndoCommands 
{
        /**
         * The caller's list itself is held, not a copy: undo and redo insert, replace and remove
         * its rows in place, and memos are matched to rows by the key string in element 0.
         */
        private LinkedList<Vector> keyValueLL; //File/workarea key/value  LinkedList Reference
        /**
         * Memos are kept in recording order. An add or delete fills two slots (subject, then
         * void), and a modification recorded as an 'm' memo followed by an 'n' memo also fills
         * two; the two-slot strides and the slot+1 / slot-1 lookups below depend on this layout.
         */
        private LinkedList<StateMemo> historyLL; //UndoCommands LinkedList
        /**
         * Row index reported after the last undo or redo; -1 means none, which getKeyValueLLslot
         * turns into 0.
         */
        private int keyValueLL_slot;
        /**
         * Memo most recently undone or redone; undo, redo and both locate methods set it to null
         * first, so it stays null when they find nothing.
         */
        private StateMemo myStateMemo;
        
        /**
         * undo and locateDeletedKey recompute this from the history size on entry, and redoCursor
         * is likewise reset by redo and locateRedoUnDeletedKey, so only debug reads the values
         * left between calls.
         */
        private int undoCursor; // pointer to the next undo entry
        private int redoCursor; // pointer to the next redoable entry

        // define character constants for entry operation field      
        private final char undoDel = 'd'; // defines the undodelete operation.
        private final char undoAdd = 'a'; // defines the undoaddition operation.
        /**
         * The void codes mark slots that no search accepts: undo looks only for 'a', 'd' and 'm',
         * and redo only for 'x', 'w' and 'n'.
         */
        private final char delVoid = 'v'; // defines the undo delete operation void.
        private final char addVoid = 'u'; // defines the undo addition operation void.
        private final char redoDel = 'x'; // defines the redo delete operation.
        private final char redoAdd = 'w'; // defines the re addition operation.
        /**
         * 'm' and 'n' swap with their void forms as a pair: undoing an 'm' makes it 'o' and its
         * following slot 'n', and redoing an 'n' makes it 'p' and its preceding slot 'm'.
         */
        private final char modOld = 'm'; // defines the pre modification operation.
        private final char modNew = 'n'; // defines the Post modification operation.
        private final char modOldVoid = 'o'; // defines the pre modification operation void.
        private final char modNewVoid = 'p'; // defines the post modification operation void.
        
        private boolean debugon = false;
        /**
         * Set by the locate methods; while non-null, undo and redo accept only memos whose key
         * equals it and whose current code equals operationFilter.
         */
        private String keyFilter;
        private char operationFilter; 


	//  undo command history list size limit
	private static final int SIZE_LIMIT = 512;

/*
 * constructor 
 * - initializes the history list and initializes cursors
 * - sets keyValueLL to the reference passed as the constructor parameter. 
*/
        public UndoCommands(LinkedList<Vector> RefToKeyValueLL) {        	
                // Stores the caller's list reference; history starts empty with both cursors at -1
                // and no filter.
                keyValueLL = RefToKeyValueLL;
                historyLL = new LinkedList<StateMemo>();
                undoCursor = -1; // Nothing to undo, yet.
                redoCursor = -1; // Nothing to redo, yet.
                keyValueLL_slot = -1;
                // Placeholder memo with code '?' and no vector, returned by getStateMemo until the
                // first undo, redo or locate call replaces it.
                myStateMemo = new StateMemo('?',null,0,false);
                keyFilter = null;
                operationFilter = ' ';
                Guilog.out_println("UndoCommands: constructor exit");
        }

/*
 * addMemo method - used to add StateMemo entries to the history LinkedList.
 *
 * This method receives a StateMemo with its corresponding operation.
 * Post modification memos and voided memos will be added by this method.
*/
        public void addMemo(StateMemo objStateMemo, String debug_id) {  
        	Guilog.out_println("UndoCommands:addMemo entered memo=" + objStateMemo.toString());
        	// A delete or add is stored with a void memo sharing its vector and position, so the
        	// pair fills two slots; recording a delete of key K at row 3 on an empty history gives
        	// [d K@3, v K@3] and undoCursor 2.
        	if (objStateMemo.getOperation() == undoDel)
        	{
                    historyLL.add(objStateMemo);

                    // Void this deleted entry.
                    StateMemo void_memo = new StateMemo(delVoid, objStateMemo.getStateVector(),
                    		objStateMemo.getPosition(), false);
                    historyLL.add(void_memo);

                    undoCursor = historyLL.size();
         }
        	else if (objStateMemo.getOperation() == undoAdd) 
        	{
                    historyLL.add(objStateMemo);
                    // Void this added entry.
                    StateMemo void_memo = new StateMemo(addVoid, objStateMemo.getStateVector(),
                    		objStateMemo.getPosition(), false);
                    historyLL.add(void_memo);
                    undoCursor = historyLL.size();
        	} 
        	else if (objStateMemo.getOperation() != modNew) 
        	{
                    // Any other code, such as 'm', is stored alone and moves undoCursor past it.
                    historyLL.add(objStateMemo);
                    undoCursor = historyLL.size();
        	} 
        	else
        	{
                    // A post-modification memo is rewritten to 'p' in the caller's own object
                    // before being stored, so it stays inactive until undoing its 'm' predecessor
                    // turns it into 'n'; undoCursor is left unchanged.
                    objStateMemo.setOperation(modNewVoid); 
                    historyLL.add(objStateMemo);
         }
        	        	
        	// Recording any memo sets redoCursor to -1; redo itself rescans from slot 0 rather
        	// than reading this value.
        	redoCursor = -1; // no redos valid
           	debug("addMemo " + debug_id,objStateMemo);
           }

/*
 * removeAllMemos method - used to reset the history LinkedList
 *
 * This method clears the history list and resets the cursors
 *
 * Nothing is Reverted.
*/
        public void removeAllMemos() {  
           // Clears the history only; the key/value list and the key filter are not touched.
           while (historyLL.size() > 0)
           {  historyLL.remove(0); }
           undoCursor = -1;
           redoCursor = -1;
        }


        /**
         * Returns 0 both when no row was recorded (-1) and for row 0; an undone add at row 0
         * stores -1 and so also reports 0.
         */
        public int getKeyValueLLslot() {
            if (keyValueLL_slot < 0)
                return 0;
            else
                return keyValueLL_slot;
        }
        
        /**
         * Returns the memo the last undo or redo acted on, or null after a locate call or after a
         * search that found nothing.
         */
        public StateMemo getStateMemo() {  
        	return myStateMemo;
        }      
        
        /**
         * Passing null as the key turns filtering off, since verifyFilter accepts every memo when
         * keyFilter is null.
         */
        public void setKeyFilter(String key, char operation) {    
        	keyFilter = key;
        	operationFilter = operation;
        }

        /**
         * Searches back for the newest 'd' memo and, if one is found, sets the filter so the next
         * undo acts only on that key's deletion; neither list is changed here.
         */
        public String locateDeletedKey(boolean msg_off, int loop_option) {
            
            keyValueLL_slot = -1;
            myStateMemo = null;
            
            // Starting at size-2 and stepping by two visits only subject slots, as long as every
            // entry fills two slots; with six slots it checks 4, 2 and then 0.
            undoCursor = historyLL.size() - 2;
            
            boolean found = false, accepted = false;
            StateMemo objMemo;
            String deletedKey = null;
            Guilog.out_println("UndoCommands:locateDeletedKey: enter, historyLLsize=" + historyLL.size() + " undocursor=" + undoCursor);
            if (historyLL.size() > 0) {
                if (undoCursor > -1) {
                    
                	while (undoCursor >= 0) 
                    {
                        objMemo = historyLL.get(undoCursor);

                        accepted = objMemo.getOperation() == undoDel;                       
                        if (accepted == true) {
                            deletedKey = (String)objMemo.getStateVector().elementAt(0);
                            Guilog.out_println("UndoCommands:locateDeletedKey ky located, key=" + deletedKey);
                            found = true;
                            break;
                        }
                        undoCursor--;
                        undoCursor--;
                    }
                    // -1 marks the case where no 'd' memo was found, which the check below turns
                    // into a null result.
                    if (found == false)
                        undoCursor = -1;
                }
            }

                if (undoCursor < 0) {

                    Guilog.out_println("UndoCommands:locateDeletedKey: exit, no action taken");

                    // The popup is suppressed only when msg_off is true and loop_option is
                    // non-zero; any other combination shows it, and the later methods use the same
                    // rule.
                    if (!(msg_off == true && loop_option != 0)) {

                        TroubleWidget.open("UndoCommands:locateDeletedKey: There are no deleted keys to undo.");
                    }
                    return null;
                }
                else
                {
                    // Moves the cursor past the found pair; a match at slot 2 leaves undoCursor at
                    // 4.
                    undoCursor++;
                    undoCursor++;
                    Guilog.out_println("UndoCommands:locateDeletedKey: exit, historyLLsize=" + 
                            historyLL.size() + " undocursor=" + undoCursor);
                    // The filter requires the code 'd' and remains in force for later undo and
                    // redo calls until setKeyFilter is called again.
                    setKeyFilter(deletedKey, undoDel);
                    return deletedKey;
                }
        }
      
        /**
         * Finds the newest undoable memo that passes the filter, reverts it in keyValueLL and
         * flips its code to the redo form; returns keyValueLL, or null when nothing qualifies.
         */
        public LinkedList<Vector> undo(boolean msg_off, int loop_option) {

            keyValueLL_slot = -1;
            myStateMemo = null;
            
            undoCursor = historyLL.size();
       
            StateMemo objMemo;
            // save_cursor starts at size, so the first slot examined is size-1. After one miss it
            // becomes size-1, and the wrap from slot 0 back to size-1 then ends the loop, so each
            // slot is examined once. With 3 slots and no match, slots 2, 1 and 0 are checked, then
            // temp_cursor wraps to 2, which equals save_cursor.
            int save_cursor = undoCursor;
            int temp_cursor = undoCursor - 1;
            boolean found = false, accepted = false;

            Guilog.out_println("UndoCommands:undo: entered, historyLLsize=" + historyLL.size() + " undocursor=" + undoCursor);
            if (historyLL.size() > 0) {
                if (undoCursor > -1) {
                                        
                	// search backwards, wrapping around once from slot 0 to the end
                	while (temp_cursor >= 0 && temp_cursor != save_cursor) 
                    {
                        objMemo = historyLL.get(temp_cursor);                    	
                        // verifyFilter compares the memo's current code, so a filter set to 'd' by
                        // locateDeletedKey stops matching that memo once it has been undone to
                        // 'x'.
                        accepted = verifyFilter(objMemo, objMemo.getOperation());
                        if (accepted == true && (objMemo.getOperation() == undoAdd || 
                        		objMemo.getOperation() == undoDel || 
                        		objMemo.getOperation() == modOld)) {
                            found = true;
                            break;
                        }
                        save_cursor = undoCursor - 1;
                        if (temp_cursor == 0)
                            temp_cursor = historyLL.size();
                        temp_cursor--;
                    }
                    // The loop ended by wrapping rather than by a match; -1 marks not found and
                    // makes undoCursor 0 below.
                    if (temp_cursor == save_cursor)
                        temp_cursor = -1;
                }
            }

            // Holds the match's slot plus one, so the check below treats 0 as nothing found; it is
            // decremented back to the slot before use.
            undoCursor = temp_cursor + 1;
            
            if (undoCursor < 1)  {       
                Guilog.out_println("UndoCommands:undo: exit, no action taken");

                if (!(msg_off == true && loop_option != 0)) {
                    
                    TroubleWidget.open("UndoCommands:undo: There are no changes to undo.");
                }
                return null;
            }
            
            if (historyLL.size() == 0) {

                Guilog.out_println("UndoCommands:undo: exit, no action taken");

                if (!(msg_off == true && loop_option != 0)) {
                    
                    TroubleWidget.open("UndoCommands:undo: There are no changes to undo.");
                }         
                return null;
            }

            undoCursor--;

            if (undoCursor >= 0) 
            {
                objMemo = historyLL.get(undoCursor);
                myStateMemo = objMemo;

                Guilog.out_println("UndoCommands:undo: undoing modified=: " +
                	objMemo.getModifyFlag() + " key=" + objMemo.getStateVector().toString());
                // The row is located by key rather than by the stored position, since later edits
                // may have shifted it. It is removed, and the reported slot is the row above it:
                // removing row 5 reports 4.
                if (objMemo.getOperation() == undoAdd) 
                {
                    Guilog.out_println("UndoCommands:undo: undoAdd: " + objMemo.getStateVector().toString());

                    if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {
                        keyValueLL.remove(objMemo.getPosition());
                        keyValueLL_slot = objMemo.getPosition() - 1;
                    } else
                    {
                        debug("undo error1",myStateMemo);

                        Guilog.out_println("UndoCommands:undo: Internal Error. Save the log file and forward to technical support.");
                        keyValueLL_slot = -1;
                    }

                    // The same memo becomes 'w' so redo can re-add it; its void partner in the
                    // next slot is left as it is.
                    objMemo.setOperation(redoAdd); 
                    historyLL.set(undoCursor,objMemo);

                    redoCursor = undoCursor; // set the redo pointer.
                } 
                else if (objMemo.getOperation() == undoDel) 
                {
                    Guilog.out_println("UndoCommands:undo: undoDel: " + objMemo.getStateVector().toString());

                    // If the key is still present, its row is overwritten with the saved vector.
                    // Otherwise the saved row is reinserted at its recorded index, or appended
                    // with its position updated when that index is past the end: position 7 in a
                    // 5-row list becomes 5.
                    if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {
                        keyValueLL.set(objMemo.getPosition(),objMemo.getStateVector());
                    }
                    else {
                        if (objMemo.getPosition() < keyValueLL.size()) 
                        {
                            keyValueLL.add(objMemo.getPosition(),objMemo.getStateVector());
                        } 
                        else 
                        {
                            keyValueLL.add(objMemo.getStateVector());
                            objMemo.setPosition(keyValueLL.size() - 1);
                        }
                    }                 
                    // 'x' lets redo delete this row again.
                    objMemo.setOperation(redoDel); 
                    historyLL.set(undoCursor,objMemo); 
                    keyValueLL_slot = objMemo.getPosition();
                    redoCursor = undoCursor; // set the redo pointer.
                } 
                else if (objMemo.getOperation() == modOld) 
                {
                    Guilog.out_println("UndoCommands:undo: modOld: " + objMemo.getStateVector().toString());
                    // Restores the saved pre-modification row by key; if the key is gone, nothing
                    // is written and the slot is -1.
                    if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {
                        keyValueLL.set(objMemo.getPosition(),objMemo.getStateVector());
                        keyValueLL_slot = objMemo.getPosition();
                    }
                    else {
                        debug("undo error2",myStateMemo);
                        keyValueLL_slot = -1;
                    }

                    // Requires the next slot to hold the matching post-modification memo, which
                    // addMemo stored as 'p'. Turning it into 'n' makes it redoable, while this
                    // slot becomes 'o'.
                    redoCursor = undoCursor + 1;
                    objMemo.setOperation(modOldVoid); 
                    historyLL.set(undoCursor,objMemo); 

                    objMemo = historyLL.get(redoCursor);
                    objMemo.setOperation(modNew); 
                    historyLL.set(redoCursor,objMemo);                    

                } else {
                    return null;  // should never happen
                }

                // If the slot before the undone memo holds a post-modification memo ('n' or 'p'),
                // undoCursor is left one back on it; otherwise it returns to the undone slot. A
                // result below 1 is replaced by the size.
                if (undoCursor > 0) {
                    undoCursor--;
                    objMemo = historyLL.get(undoCursor);
                    if (objMemo.getOperation() != modNew &&
                            objMemo.getOperation() != modNewVoid)
                        undoCursor++;
                }
                if (undoCursor < 1) {
                    undoCursor = historyLL.size();
                }
            }
            // myStateMemo was set above, so it is non-null here.
            Guilog.out_println("UndoCommands:undo: exit modified=: " + myStateMemo.getModifyFlag() + " key=" + myStateMemo.getStateVector().toString());
            debug("undo exit",myStateMemo);
            // Returns the same list object given to the constructor, now changed in place.
            return keyValueLL;
        }


        /**
         * Forward counterpart of locateDeletedKey. It finds the oldest 'x' memo by stepping two
         * slots from 0 (0, 2, 4, …) and, on success, sets the filter to that key with 'x' so the
         * next redo re-deletes only that row.
         */
        public String locateRedoUnDeletedKey(boolean msg_off, int loop_option) {

            keyValueLL_slot = -1;
            myStateMemo = null;
      
            redoCursor = 0;
            
            boolean found = false, accepted = false;
            StateMemo objMemo;
            String redodeletedKey = null;
            if (historyLL.size() > 0 && redoCursor >= 0) 
            {
                while (redoCursor < historyLL.size()) {
                    objMemo = historyLL.get(redoCursor);
                   
                    accepted = objMemo.getOperation() == redoDel;
                    if (accepted == true) 
                    {
                        redodeletedKey = (String)objMemo.getStateVector().elementAt(0);
                        Guilog.out_println("UndoCommands:locateRedoUnDeletedKey: key located, key=" +
                                redodeletedKey);
                        found = true;
                        break;
                    }
                    redoCursor++;
                    redoCursor++;
                } 
               // On failure redoCursor is briefly -1 and ends at the history size.
               if (found == false)
                    redoCursor = -1;                        
            }  
             
            Guilog.out_println("UndoCommands:locateRedoUnDeletedKey: redo search found redoCursor=" + 
                    redoCursor);

            if (found == false) {     
                Guilog.out_println("UndoCommands:locateRedoUnDeletedKey: exit, no action taken");

                if (!(msg_off == true && loop_option != 0)) {
                    
                    TroubleWidget.open("UndoCommands:locateRedoUndeletedKey: There are no undeleted keys to redo.");      
                }     
                     
                redoCursor = historyLL.size();
                return null;
            }  
            setKeyFilter(redodeletedKey, redoDel);       
            return redodeletedKey;
        }

        
        /**
         * Finds the oldest redoable memo that passes the filter, scanning every slot forward from
         * 0, reapplies it to keyValueLL and flips it back to its undo form; returns keyValueLL, or
         * null when nothing qualifies.
         */
        public LinkedList<Vector> redo(boolean msg_off, int loop_option) {

            keyValueLL_slot = -1;
            myStateMemo = null;
         
            redoCursor = 0;
         
            StateMemo objMemo;
            boolean found = false, accepted = false;

            Guilog.out_println("UndoCommands:redo: entered, historyLLsize=" + historyLL.size() + " redocursor=" + redoCursor);
             
            if (historyLL.size() > 0 && redoCursor >= 0) 
            {                        	
                while (redoCursor < historyLL.size()) 
                 {
                	objMemo = historyLL.get(redoCursor);            		        	                              
                    // As in undo, the filter compares the current code, so after
                    // locateRedoUnDeletedKey only that key's 'x' memo matches.
                    accepted = verifyFilter(objMemo, objMemo.getOperation());
                    if (accepted == true) 
                    {
                    	if ((objMemo.getOperation() == redoDel 
                        		|| objMemo.getOperation() == redoAdd
                        		||  objMemo.getOperation() == modNew))                       	                    
                             {
                                found = true;
                                break;
                             }
                    }
                    redoCursor++;
                }
            }
            
            if (found == false)
                redoCursor = -1;

            // No match: the popup follows the same rule as undo, debug receives the null memo, and
            // redoCursor is left at the history size.
            if (redoCursor < 0 || redoCursor >= historyLL.size()) {
            
            	if (!(msg_off == true && loop_option != 0)) 
            	{ 
            		debug("redo nochange",myStateMemo);

                    TroubleWidget.open("UndoCommands:redo: There are no changes to redo.");
                }
            	redoCursor = historyLL.size();
                return null;

            }
            
            if (historyLL.size() == 0) 
            {
                Guilog.out_println("UndoCommands:redo: exit, no action taken");

                if (!(msg_off == true && loop_option != 0)) {
                	
                    TroubleWidget.open("UndoCommands:redo: There are no changes to redo.");
                }
                return null;

            }

            if (redoCursor >= 0) 
            {
                objMemo = historyLL.get(redoCursor);
                myStateMemo = objMemo;
                Guilog.out_println("UndoCommands:redo: enter redoing:  vector position=" + objMemo.getPosition());
                if (objMemo.getOperation() == redoDel) 
                {
                    Guilog.out_println("UndoCommands:redo: redoDel: " + objMemo.getStateVector().toString());
                    // Removes the re-deleted row found by key and reports the row above it, as for
                    // an undone add; the memo returns to 'd'.
                    if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {                       
                        keyValueLL.remove(objMemo.getPosition());
                        keyValueLL_slot = objMemo.getPosition() - 1;
                    } else {
                        debug("redo error1",myStateMemo);
                        Guilog.out_println("UndoCommands:redo: Internal Error. Save the log file and forward to technical support.");
                        keyValueLL_slot = -1;
                    }
                    objMemo.setOperation(undoDel);
                    historyLL.set(redoCursor,objMemo);
                    undoCursor = redoCursor; // set the undo pointer.
                } else if (objMemo.getOperation() == redoAdd) {             
                    Guilog.out_println("UndoCommands:redo: redoAdd: " + objMemo.getStateVector().toString());

                     // Re-adds the row in the same way as undoing a delete: overwrite if the key
                     // is present, else insert at the recorded index or append and update the
                     // position.
                     if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {

                        keyValueLL.set(objMemo.getPosition(),objMemo.getStateVector());                        
                    } else {
                        if (objMemo.getPosition() < keyValueLL.size()) {
                            keyValueLL.add(objMemo.getPosition(),objMemo.getStateVector());

                        } else {
                            keyValueLL.add(objMemo.getStateVector());
                            objMemo.setPosition(keyValueLL.size() - 1);
                        }
                    }
                    objMemo.setOperation(undoAdd);
                    historyLL.set(redoCursor,objMemo); // reset the operation field.
                    keyValueLL_slot = objMemo.getPosition();
                    undoCursor = redoCursor; // set the undo pointer.
                } else if (objMemo.getOperation() == modNew) {
                    Guilog.out_println("UndoCommands:redo: modNew: " + objMemo.getStateVector().toString());

                    // Writes the post-modification row by key. This memo then becomes 'p' and the
                    // preceding slot becomes 'm', so the pair can be undone again; the 'm' memo
                    // must sit in the slot just before.
                    if (updateKeyValuePosition(objMemo.getStateKey(),objMemo) == true) {
                        keyValueLL.set(objMemo.getPosition(),objMemo.getStateVector());                        
                        keyValueLL_slot = objMemo.getPosition();
                    } else {
                        debug("redo error2",myStateMemo);
                        keyValueLL_slot = -1;
                    }
                    objMemo.setOperation(modNewVoid);
                    historyLL.set(redoCursor,objMemo); // reset the operation field.

                    objMemo = historyLL.get(redoCursor - 1);
                    objMemo.setOperation(modOld);
                    historyLL.set(redoCursor - 1,objMemo); // reset the operation field.
                   
                    undoCursor = redoCursor; // set the undo pointer.
                } else {
                    return null;  // should never happen
                }

                // Moves past the redone memo and also over a following 'm' or 'o' slot; running
                // off the end wraps to 0.
                redoCursor++;
                if (redoCursor < historyLL.size()) {
                    objMemo = historyLL.get(redoCursor);
                    if (objMemo.getOperation() == modOld ||
                            objMemo.getOperation() == modOldVoid)
                        redoCursor++;
                } else {
                    redoCursor = 0;
                }
            }  
            Guilog.out_println("UndoCommands:redo: exit modified=: " + myStateMemo.getModifyFlag() + " key=" + myStateMemo.getStateVector().toString());
            Guilog.out_println("UndoCommands:re-do: exit");
            debug("redo exit",myStateMemo);
            return keyValueLL;
        }
 
        /**
         * With no filter every memo passes; otherwise both the key in element 0 and the passed
         * code must match exactly, so a filter of (K, 'd') rejects K's memo once it reads 'x'.
         */
        private boolean verifyFilter(StateMemo objMemo, char operation) {
        	
        	if (keyFilter == null) 
        		return true;
        	else if (objMemo.getStateVector().elementAt(0).equals(keyFilter)) {
        		if (operation == operationFilter)
        			return true;
        	}
        	return false;
        }

        // refreshes the memo's position to the current index of its key in keyValueLL
        @SuppressWarnings("unused")
		private boolean updateKeyValuePosition(String i_memokey, StateMemo objMemo) {
        	// A null list shows a popup and reports the key as not found.
        	if (keyValueLL == null) {
        		TroubleWidget.open("Undo Commands: keyValueLL is null");
        		return false;
        	}
            ListIterator <Vector> keyValueLL_iter = keyValueLL.listIterator(0);
            Vector<String> vec = null;
            Vector<String> temp = null;
            String vkey;
            boolean foundKey = false;
            int vpos = 0;
       
            // Linear scan on element 0; the first row with the key wins.
            while (keyValueLL_iter.hasNext() && foundKey == false) {
            	temp = keyValueLL_iter.next();
                vec = (Vector)temp;
               	vkey = vec.elementAt(0);

               	if (vkey.equals(i_memokey)) {
                        // indexOf compares by equals, but any earlier Vector equal to this one
                        // would have the same key and would have matched first, so this gives the
                        // scanned row's index.
                        objMemo.setPosition(keyValueLL.indexOf(vec));
                        Guilog.out_println("UndoCommands:updateKeyValuePosition: " +
                        		"keyValueLL.size=" + keyValueLL.size() + 
                           "  position=" + keyValueLL.indexOf(vec) +
                           " memo Key=" + i_memokey);
                        foundKey = true;
                        return true;           
                    }
            }
            // When the key is absent, the memo keeps its old position and false is returned;
            // callers that reinsert then use that old position, and this check only logs when it
            // lies past the end.
            if (objMemo.getPosition() >= keyValueLL.size()) {
               debug("updateKeyValuePosition Error:",myStateMemo);
            }
            Guilog.out_println("UndoCommands:updateKeyValuePosition: keyValueLL.size=" + 
            		keyValueLL.size() + " position=nf" + " memo Key=" + i_memokey);

            return false;
        }
       
        /**
         * Logs the cursors, the given memo, every history slot and each key/value row with its
         * index; returns at once unless debugon is true.
         */
        public void debug(String action, StateMemo i_myStateMemo) {
            
            if (debugon == false)
                return;

            StateMemo objMemo;
            int i;

            if (i_myStateMemo != null) {
                
                Guilog.out_println(" ");
                Guilog.out_println("*-----------------------debug ------------------------------------------");
                Guilog.out_println("UndoCommands: " + action + " history StateMemo slots ---------------*");
                Guilog.out_println(" ");          
                Guilog.out_println("*Subject Key=" + i_myStateMemo.getStateKey() + "*" +
                    "  undoCursor=" + undoCursor + "*" + "  redoCursor=" + redoCursor);
                Guilog.out_println(" Operation=" + getOperation(i_myStateMemo.getOperation()) + 
                        " Position=" + i_myStateMemo.getPosition() +
                        " Vector=" + i_myStateMemo.getStateVector().toString());
                Guilog.out_println("----------");
            }
            else {
                Guilog.out_println(" ");
                Guilog.out_println("*-----------------------debug-------------------------------------------");
                Guilog.out_println("UndoCommands: " + action + " history StateMemo is null ---------*");
                Guilog.out_println("UndoCommands: " + "undoCursor=" + undoCursor);
                Guilog.out_println("UndoCommands: " + "redoCursor=" + redoCursor);
                Guilog.out_println("----------");
            }
            
            objMemo = i_myStateMemo;

            for (i=0; i < historyLL.size(); i++) {
                objMemo = historyLL.get(i);
                Guilog.out_println("!memo slot=" + i);
                Guilog.out_println("!Operation=" + getOperation(objMemo.getOperation()));
                Guilog.out_println("! Position=" + objMemo.getPosition());
                Guilog.out_println("!   Vector=" + objMemo.getStateVector());
                Guilog.out_println("!----------");
            }
            Guilog.out_println("*-------------------------end of debug --------------------------------------");
            Guilog.out_println(" ");

            ListIterator <Vector> keyValueLL_iter = keyValueLL.listIterator(0);
            Vector<String> temp = null;
            Vector<String> vec2 = null;
            String vkey;
       
            while (keyValueLL_iter.hasNext()) {
            	temp = keyValueLL_iter.next();
                vec2 = (Vector)temp;
               	vkey = vec2.elementAt(0);
               	// indexOf by equals gives the first row with equal contents, so rows with
               	// identical contents print the same slot.
               	Guilog.out_println("!keyValueLL: slot=" + keyValueLL.indexOf(vec2) + " vkey=" + vkey);
            }
        }
        
        /**
         * Maps a code to its constant's name for log output; codes with no constant, such as the
         * '?' placeholder, give "unknown".
         */
        private String getOperation(char i_char) {
            String op = "unknown";
            
            if (i_char == undoDel) {
                op = "undoDel";
            }
            else if (i_char == undoAdd) {
                op = "undoAdd";
            }
            else if (i_char == redoDel) {
                op = "redoDel";
            }
            else if (i_char == delVoid) {
                op = "delVoid";
            }
            else if (i_char == redoAdd) {
                op = "redoAdd";
            }
            else if (i_char == addVoid) {
                op = "addVoid";
            }
            else if (i_char == modOld) {
                op = "modOld";
            }
            else if (i_char == modNew) {
                op = "modNew";
            }
            else if (i_char == modOldVoid) {
                op = "modOldVoid";
            }
            else if (i_char == modNewVoid) {
                op = "modNewVoid";
            }
            return op;
        }
}
