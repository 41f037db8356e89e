/*
 * Builds the right-click menu for one row of a program section screen in edit mode, offering undo
 * and redo of that row's changes and deletion of the row. Each action reads the row's key from its
 * key Label and works on the PrgSecData behind the screen. Delete removes the matching entry from
 * the key-value list and records a memo in the data's undo log. Undo and redo restrict that log to
 * the row's key, replay one step, redraw the screen and move focus to the affected row. Each menu
 * action ends by calling setCtabErrorSignal on the screen.
 */
package menus;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import miraTro.Guilog;

import screens.PrgSecScreen;
import screens.ScreenRow;

import treeData.PrgSecData;
import treeData.TreeData;

import brinoLin.StateMemo;
import brinoLin.UndoCommands;

/**
 * Class FVPopUp instantiates a right mouse pop up appropriate for the Files Viewer (FVComp) Composite.
 * 
 */

public class FVPopUp {
	
	//========================================================================

	    /**
		 * Menu, PrgSecScreen and the row it acts on
		 */
		private Menu menu;
		/**
		 * Screen the row lives on; it supplies the tree data, the redraw and the focus handling.
		 */
		private PrgSecScreen PGS;
		/**
		 * Row this menu was opened for; its key Label names the entry every action targets.
		 */
		private ScreenRow row;

		/**
		 * undoCommands
		 */
		private UndoCommands undoCommands;
		private Shell parent;
		
	//========================================================================

		/**
		 * Constructor. Builds the pop up only when the screen is in edit mode.
		 * @param shell
		 * @param pg
		 * @param newRow
		 */
		public FVPopUp(Shell shell, final PrgSecScreen pg, ScreenRow newRow) {
			
			PGS = pg;
			row = newRow;
			
			parent = shell;
					
			// Outside edit mode no menu is built, so getMenu returns null.
			if (! PGS.edit_flag) { return; }
			
			menu = new Menu (parent, 8388616);
			
			// The cast expects the screen's tree data to be PrgSecData; deletions record their
			// memos in this log.
			undoCommands = ((PrgSecData)(pg.getTreeData())).getUndoLog();
			
			
			//=======================
			final MenuItem undoRowChange= new MenuItem (menu, SWT.PUSH);
			
			undoRowChange.setText("&Undo row change");

			/**
			 * Listener
			 */
			
			undoRowChange.addSelectionListener(new SelectionAdapter () {
				@SuppressWarnings("synthetic-access")
				public void widgetSelected (SelectionEvent event) {
					Guilog.out_println (" ");
					Guilog.out_println ("********************************");
					Guilog.out_println ("FVPopUp:undoChange: ****");
					undoChange();
					PGS.setCtabErrorSignal();
				}
			});

			//=======================
			final MenuItem separatori1 = new MenuItem (menu, SWT.SEPARATOR);
			separatori1.setEnabled(true);

			final MenuItem redoRowChange= new MenuItem (menu, SWT.PUSH);
			
			redoRowChange.setText("&Redo row change");

			/**
			 * Listener
			 */
			
			redoRowChange.addSelectionListener(new SelectionAdapter () {
				@SuppressWarnings("synthetic-access")
				public void widgetSelected (SelectionEvent event) {
					Guilog.out_println (" ");
					Guilog.out_println ("********************************");
					Guilog.out_println ("FVPopUp:redoChange: ****");
					redoChange();
					PGS.setCtabErrorSignal();
				}
			});

			//=======================
			final MenuItem separatori2 = new MenuItem (menu, SWT.SEPARATOR);
			separatori2.setEnabled(true);

			final MenuItem deleteItem= new MenuItem (menu, SWT.PUSH);
			deleteItem.setText("&Delete this row");

			/**
			 * Listener
			 */
			
			deleteItem.addSelectionListener(new SelectionAdapter () {
				@SuppressWarnings("synthetic-access")
				public void widgetSelected (SelectionEvent event) {
					  
					Guilog.out_println (" ");
					Guilog.out_println ("********************************");
					Guilog.out_println ("FVPopUp:deleteRow: ****");

					// The next focus key is found while the row is still in the list, so focus can
					// move to another row once this one is gone.
					String newKey =  PGS.locateNextFocusKey(row);

					deleteKey();

					Runnable undojob =  new Runnable () {
										public void run () {
											PGS.redrawScreen();
										}
									}; 
					// syncExec called on the UI thread runs the redraw at once, so the row is off
					// the screen before focus is placed.
					Display.getCurrent().syncExec(undojob);
					
					PGS.locateFocusRow(newKey);
					PGS.setItemFocus();
					PGS.setCtabErrorSignal();
				}
			});
		} //constructor

		//========================================================================
		// Methods
		//========================================================================		
		
		public void undoChange() {
			
			TreeData currentData = PGS.getTreeData();
			// Only PrgSecData carries an undo log; any other data ends the undo here.
			if (!(currentData instanceof PrgSecData)) {
				return;
			}
			
			final PrgSecData pgData = (PrgSecData) currentData;

			Widget keyWidget =   row.getKeyWidget();
			Widget valueWidget = row.getValueWidget();
			if (! (keyWidget instanceof Label) && ! (valueWidget instanceof StyledText)) { 
				return; 
			}

			Label label = (Label) keyWidget;
			String key = label.getText();
			
			keys.KeyData value;
			PrgSecData data =  PGS.getPrgSecData();
			value = PGS.getKeyData(key);
			
			UndoCommands undoTask = data.getUndoLog();

			// Restricts the undo log to this row's key with filter 'm' before undoing. Every exit
			// path below clears the filter again so later undos see the whole log.
			undoTask.setKeyFilter(key, 'm');

			LinkedList<Vector> keyValueLL = undoTask.undo(false, 0);

			// A null list means nothing was undone for this key.
			if (keyValueLL == null) { 
				undoTask.setKeyFilter(null, ' ');
				return; 
			}
			
			// Index in the returned list of the entry just restored; its first element is the key
			// to focus. For example, slot 2 focuses the key held in the third vector.
			int keyValueLL_slot = undoTask.getKeyValueLLslot();

			Runnable undojob =  new Runnable () {
				public void run () {
					PGS.redrawScreen();
				}
			}; 

			// With a negative slot or an empty list the screen is still redrawn, but focus is not
			// moved.
			if (keyValueLL_slot >= 0 && keyValueLL.size() > 0) {
				//==============
				Vector next = keyValueLL.get(keyValueLL_slot);
				Vector <String> vec = next;
				String vkey = vec.elementAt(0);	

				Display.getCurrent().syncExec(undojob);

				PGS.locateFocusRow(vkey);
				// The screen's modify flag is restored from the memo the undo replayed.
				PGS.setModifyFlag(undoTask.getStateMemo().getModifyFlag());
				PGS.setItemFocus();

				Guilog.out_println("FVPopUpComp::undoLastDeletedRow: undoing modified=: "
						+undoTask.getStateMemo().getModifyFlag()
						+" key="+vkey);
			} else {
				Display.getCurrent().syncExec(undojob);
			}
			
			// The data is marked modified whatever was undone, even when the restored memo says
			// the row was unmodified.
			data.setModifyFlag(true);
			undoTask.setKeyFilter(null, ' ');

		}

		//========================================================================
		
		public void redoChange() {

			TreeData currentData = PGS.getTreeData();
			if (!(currentData instanceof PrgSecData)) {
				return;
			}
			
			final PrgSecData pgData = (PrgSecData) currentData;

			Widget keyWidget =   row.getKeyWidget();
			Widget valueWidget = row.getValueWidget();
			if (! (keyWidget instanceof Label) && ! (valueWidget instanceof StyledText)) { 
				return; 
			}

			Label label = (Label) keyWidget;
			String key = label.getText();
			
			keys.KeyData value;
			PrgSecData data =  PGS.getPrgSecData();
			value = PGS.getKeyData(key);
			
			UndoCommands redoTask = data.getUndoLog();

			// Same flow as undoChange, but filtered with 'n' and calling redo on the log.
			redoTask.setKeyFilter(key, 'n');

			LinkedList<Vector> keyValueLL = redoTask.redo(false, 0);

			if (keyValueLL == null) { 
				redoTask.setKeyFilter(null, ' ');
				return; 
			}
			
			int keyValueLL_slot = redoTask.getKeyValueLLslot();

			Runnable undojob =  new Runnable () {
				public void run () {
					PGS.redrawScreen();
				}
			}; 

			if (keyValueLL_slot >= 0 && keyValueLL.size() > 0) {
				//==============
				Vector next = keyValueLL.get(keyValueLL_slot);
				Vector <String> vec = next;
				String vkey = vec.elementAt(0);	

				Display.getCurrent().syncExec(undojob);

				PGS.locateFocusRow(vkey);
				PGS.setModifyFlag(redoTask.getStateMemo().getModifyFlag());
				PGS.setItemFocus();

				Guilog.out_println("FVPopUpComp::undoLastDeletedRow: undoing modified=: "
						+redoTask.getStateMemo().getModifyFlag()
						+" key="+vkey);
			} else {
				Display.getCurrent().syncExec(undojob);
			}
			
			data.setModifyFlag(true);
			redoTask.setKeyFilter(null, ' ');

		}

		//========================================================================
		
		public void deleteKey() {

			// Reads the key from the row's Label and leaves the search and the undo memo to
			// deleteKeyFromPrgLL.
			Widget keyWidget =   row.getKeyWidget();
			Widget valueWidget = row.getValueWidget();
			if (! (keyWidget instanceof Label) && ! (valueWidget instanceof StyledText)) { 
				return; 
			}

			Label label = (Label) keyWidget;
			String key = label.getText();
			deleteKeyFromPrgLL(key);
			
		} 		
		
		//========================================================================
		
		private void deleteKeyFromPrgLL(String key) {
			
			TreeData currentData = PGS.getTreeData();
			if (!(currentData instanceof PrgSecData)) {
				return;
			}
			
			PrgSecData pgData = (PrgSecData) currentData;

			// Walks the key-value list in order, comparing each vector's first element with key.
			// Only the first match is removed; a key not present leaves the list, undo log and
			// flags untouched.
			LinkedList<Vector> keyValueLL = pgData.getKeyValueLL();

			ListIterator<Vector> keyValueLL_iter = keyValueLL.listIterator(0);
 
			Vector vec;
			boolean found = false;
			int positionCounter = -1;
			
			while (keyValueLL_iter.hasNext() && ! found) {
				vec = keyValueLL_iter.next();
				// positionCounter ends as the removed entry's index. For example, deleting B from
				// A, B, C records 1, so the memo keeps where the entry sat.
				positionCounter++;
				
				if (vec.elementAt(0).equals(key)) {
					found = true;
					Guilog.out_println("FVPopUp:deleteKeyFromPrgLL:remove: "+positionCounter
							+" Vec: "+vec.elementAt(0)+" key: "+key);

					// Before removing vector copy into undoLog. Start with retrieving current modify flag.
					
					keys.KeyData caseValue = PGS.getKeyData(key);
					// The row's own modify flag, false when there is no row, is saved in the memo.
					boolean a_modified = false;
					if (row != null) {
						a_modified = row.getModifyFlag();
					}

					//================================
					// Remove
					keyValueLL_iter.remove();
					
					// The memo, tagged 'd', holds the removed vector, its index and the row's
					// earlier flag.
					StateMemo state = new StateMemo ('d', vec, positionCounter, a_modified);
					undoCommands.addMemo(state, "FvPopUp delete:");
					pgData.setModifyFlag(true);
					// The tab title gains a leading "* " alongside the data's modify flag.
					PGS.getTabItem().setText("* "+pgData.getName());
					return;
				}
			}
		}
	
		//========================================================================

	    /**
		 * Public methods
		 */
		public Menu getMenu() { return menu; }
		
	//========================================================================

}
