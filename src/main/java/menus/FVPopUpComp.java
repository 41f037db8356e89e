/*
 * Builds the File and Edit drop-down menus for one program-section screen and carries out their
 * commands on the screen's PrgSecData. If the screen is not in edit mode, the constructor only
 * turns the File button into a Reload button. Otherwise it adds Save, Apply and Exit to File, and
 * single-step, all-steps and deleted-row undo and redo to Edit. The undo and redo handlers all
 * follow the same sequence: fetch the data's UndoCommands log, take a step, redraw the screen on
 * the display thread, refocus the affected key and mark the data modified. Save, Apply and Exit
 * run their work inside a ListenerEditorLock built from the shared shell and editor. Commit
 * failures are logged and shown through showCommitError.
 */
package menus;

import commits.Commit;
import commits.CommitData;

import dialogues.CommitDlg;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Vector;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.StackTrace;

import screens.PrgSecScreen;
import screens.ScreenRow;
import screens.ScreensDirector;

import pelmeLor.ListenerEditorLock;
import pelmeLor.PelmeLor;

import subShell.OpenEditPrg;

import treeData.PrgSecData;

import brinoLin.UndoCommands;

/**
 * Holds the two drop-down menus and the screen, data, shell and editor that every handler created
 * in the constructor reads when it fires.
 */
public class FVPopUpComp {
@SuppressWarnings("unused")
private static final String _classStr = "FVPopUpComp";
/**
 * Drop-down attached to the screen's File button; it is created only in edit mode and stays null
 * on a read-only screen.
 */
private Menu fileButton;
/**
 * Edit drop-down returned by getMenu; stays null when the constructor returns early for a
 * read-only screen.
 */
private Menu editButton;
private PrgSecScreen prgScreen;
private PrgSecData prgData;
private ScreenRow row;
private UndoCommands undoCommands;
/**
 * Parent shell for the commit dialog, the error box and each ListenerEditorLock.
 */
private Shell _shell;
/**
 * Editor passed to each ListenerEditorLock alongside the shell.
 */
private PelmeLor _editor;

	/**
	 * Creates every menu item in the order it should appear, because SWT appends each MenuItem to
	 * its menu in creation order. All handlers look up the screen's current PrgSecData when they
	 * fire rather than using a copy taken here.
	 */
	public FVPopUpComp(Shell parent, PrgSecScreen i_prgScreen, PelmeLor editor) {
        String prefixStr = "FVPopUpComp::FVPopUpComp:: ";
        Guilog.out_println("FVPopUpComp::FVPopUpComp:: ENTER");
		prgScreen = i_prgScreen;
		_shell = parent;
		_editor = editor;

		// A read-only screen gets only a Reload action. The early return below leaves fileButton,
		// editButton and undoCommands unset, so getMenu returns null for such a screen.
		if (prgScreen.edit_flag == false) {

			prgData = (PrgSecData)prgScreen.getTreeData();
			// The Menu attached here never receives items; the reload work is done by the button's
			// own selection listener.
			Menu reloadButton = new Menu(prgScreen.getFileButton());
			prgScreen.getFileButton().setMenu(reloadButton);
			prgScreen.getFileButton().setVisible(true);
			prgScreen.getFileButton().setEnabled(true);
			prgScreen.getFileButton().setText("   &Reload   ");
			prgScreen.getFileButton().setToolTipText("Click to refresh Screen with latest Key Values");
			prgScreen.getFileButton().addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Reload reads the section again from the file at the data's full path, using
					// the item shell cast to OpenEditPrg. It then redraws so the screen shows the
					// values just read.
					OpenEditPrg openEditPrg = (OpenEditPrg)prgData.getItemShell();
					prgData.loadPrgSecData(new File(prgData.getFullPath()), openEditPrg);
					prgScreen.redrawScreen();
				}
			});

			return;
		}

		//file of menu bar //
		prgData = (PrgSecData)prgScreen.getTreeData();
		fileButton = new Menu(prgScreen.getFileButton());
		prgScreen.getFileButton().setMenu(fileButton);		
		prgScreen.getFileButton().setVisible(true);
		prgScreen.getFileButton().setEnabled(true);
		// Clicking the File button itself pops up its drop-down.
		prgScreen.getFileButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				fileButton.setVisible(true);
			}
		});
		/**
		//file - save is the 1st item addition//
		 **/
		MenuItem saveChange = new MenuItem(fileButton, SWT.PUSH);
		saveChange.setText("   &Save   ");
		saveChange.setToolTipText("Save Key Value changes");
		saveChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        // LISTENER - ListenerEditorLock
		        ListenerEditorLock job = new ListenerEditorLock(_shell, _editor) {
		            public void run(Event event) {
		                String prefixStr = "FVPopUpComp::saveChange:: ";
		                Guilog.out_println("FVPopUpComp::saveChange:: ENTER");

		        		PrgSecData prgSecData = prgScreen.getPrgSecData();

		        		// Save commits only if either the data-level or the screen-level modify
		        		// flag is set. With both false it logs and returns, and no file is
		        		// touched.
		        		if ((prgSecData.getModifyFlag() == false) &&
		        			(prgSecData.getModifyScreen() == false)) {

		        			Guilog.out_println("FVPopUpComp:File:Save: there are no changes to save");
		        			return;
		        		}

		        		// CommitData wraps the screen's current data. commitChanges signals
		        		// failure with IOException, which is caught below so the menu handler
		        		// never throws.
		        		Commit commit = new CommitData(prgSecData);

		        		try {
		        			commit.commitChanges();
		        			Guilog.out_println("FVPopUpComp:File:Save: save successful");
		        		} catch (IOException ex) {
		        			// A failed commit is written to the error log and shown to the user.
		        			Guilog.err_println(prefixStr + StackTrace.toString(ex));
		        			showCommitError("Changes could not be saved: " + ex.getMessage());
		        		}
		                Guilog.out_println("FVPopUpComp::saveChange:: EXIT");
		            }
		        };
		        job.handleEvent(new Event());
			}
		});

		/**
		//file - apply commits the Key Values without first checking
		//  whether anything was modified, unlike the save option.
		 **/
		MenuItem applyChange = new MenuItem(fileButton, SWT.PUSH);
		applyChange.setText("   &Apply   ");
		applyChange.setToolTipText("Apply Key Values to Editor Screen");
		applyChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        // LISTENER - EditorLock
		        ListenerEditorLock job = new ListenerEditorLock(_shell, _editor) {
		            // Apply follows the same path as Save but with no modify-flag test, so it
		            // commits even when nothing changed.
		            public void run(Event event) {
		                String prefixStr = "FVPopUpComp::applyChange:: ";
		                Guilog.out_println("FVPopUpComp::applyChange:: ENTER");

		        		PrgSecData prgSecData = prgScreen.getPrgSecData();

		        		Commit commit = new CommitData(prgSecData);

		        		try {
		        			commit.commitChanges();
		        			Guilog.out_println("FVPopUpComp:File::Apply: save successful");
		        		} catch (IOException ex) {
		        			Guilog.err_println(prefixStr + StackTrace.toString(ex));
		        			showCommitError("Changes could not be applied: " + ex.getMessage());
		        		}
		                Guilog.out_println("FVPopUpComp::applyChange:: EXIT");
		            }
		        };
		        job.handleEvent(new Event());
			}
		});
		// The separator keeps Exit apart from the two commit actions.
		new MenuItem(fileButton, SWT.SEPARATOR);
		//file - exit is the last item addition//
		MenuItem closeCTab = new MenuItem(fileButton, SWT.PUSH);
		closeCTab.setText("   &Exit   ");
		closeCTab.setToolTipText("Close CTab / Exit");
		closeCTab.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        // LISTENER - EditorLock
		        ListenerEditorLock job = new ListenerEditorLock(_shell, _editor) {
		            public void run(Event event) {
		            	// The menu item's own SelectionEvent is passed on, so closeCTab can set
		            	// doit on it after a successful commit.
		            	closeCTab(e);
		            }
		        };
		        job.handleEvent(new Event());
			}
		});


		//edit of menu bar //
		editButton = new Menu(prgScreen.getEditButton());
		prgScreen.getEditButton().setMenu(editButton);		
		prgScreen.getEditButton().setVisible(true);
		prgScreen.getEditButton().setEnabled(true);
		prgScreen.getEditButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:: hit Edit button");
				editButton.setVisible(true);
			}
		});
		// Empty listener: nothing is rebuilt or re-enabled when the Edit menu opens or closes.
		editButton.addMenuListener(new MenuListener() {
			@Override
			public void menuHidden(MenuEvent event) { } 
			@Override
			public void menuShown(MenuEvent event) {
			} 
	    });

		undoCommands = prgData.getUndoLog();


		/**
		//sub-menu edit item menu - undo last change - is the 1st item addition//
		 **/
		MenuItem undoLastChange = new MenuItem(editButton, SWT.PUSH);
		undoLastChange.setText("&Undo last change");
		undoLastChange.setToolTipText("Undoes last change (including deletes)");
		// Undoes one step. The log's undo(msg_off, count) returns null when it undid nothing, and
		// then the screen is left untouched.
		undoLastChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:undoLastChange: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands undoTask = data.getUndoLog();
				boolean msg_off = false;
				// msg_off is false for single steps and true in the loop handlers; the second
				// argument is the pass number, always 0 for a single step.
				LinkedList<Vector> keyValueLL = undoTask.undo(msg_off, 0);

				if (keyValueLL != null) {
					// The slot indexes the row vector of the returned list that the undone change
					// touched. A negative slot or an empty list means there is no row to focus, so
					// the screen is only redrawn.
					int keyValueLL_slot = undoTask.getKeyValueLLslot();

					Runnable undojob = new Runnable() {
						public void run() {
							prgScreen.redrawScreen();
						}
					};

					if ((keyValueLL_slot >= 0) &&
						(keyValueLL.size() > 0)) {

						@SuppressWarnings("unchecked")
						Vector<String> next = keyValueLL.get(keyValueLL_slot);
						Vector<String> vec = next;
						// Element 0 of a row vector is its key, which locateFocusRow uses to find
						// the row again after the redraw.
						String vkey = vec.elementAt(0);
						// The redraw runs synchronously on the display thread before locating and
						// focusing the row, so focus lands on rows rebuilt from the undone state.
						MainGui.display.syncExec(undojob);

						prgScreen.locateFocusRow(vkey);
						prgScreen.setModifyFlag(undoTask.getStateMemo().getModifyFlag());
						prgScreen.setItemFocus();
						Guilog.out_println("FVPopUpComp:undoLastChange: undoing modified=: " +
							undoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

					} else {
						MainGui.display.syncExec(undojob);
					}

					data.setModifyFlag(true);
					// The tab signal is refreshed after every step that returned a list, whether
					// or not a row was focused.
					prgScreen.setCtabErrorSignal();
				}
			}
		});


		/**
		//sub-menu edit item menu - redo last change
		 **/
		MenuItem redoLastChange = new MenuItem(editButton, SWT.PUSH);
		redoLastChange.setText("&Redo last change");
		redoLastChange.setToolTipText("Re-applies last undone change (including deletes)");
		// Mirror of undo-last: redo(false, 0) re-applies one undone step, with the same null test,
		// focusing and flag handling.
		redoLastChange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:redoLastChange: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands redoTask = data.getUndoLog();
				boolean msg_off = false;
				LinkedList<Vector> keyValueLL = redoTask.redo(msg_off, 0);

				if (keyValueLL != null) {
					int keyValueLL_slot = redoTask.getKeyValueLLslot();

					Runnable undojob = new Runnable() {
						public void run() {
							prgScreen.redrawScreen();
						}
					};

					if ((keyValueLL_slot >= 0) &&
						(keyValueLL.size() > 0)) {

						@SuppressWarnings("unchecked")
						Vector<String> next = keyValueLL.get(keyValueLL_slot);
						Vector<String> vec = next;
						String vkey = vec.elementAt(0);
						redoTask.getStateMemo().getOperation();
						MainGui.display.syncExec(undojob);

						prgScreen.locateFocusRow(vkey);
						prgScreen.setModifyFlag(redoTask.getStateMemo().getModifyFlag());
						prgScreen.setItemFocus();
						Guilog.out_println("FVPopUpComp:undo_change: redoing modified=: " +
							redoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

					} else {
						MainGui.display.syncExec(undojob);
					}

					data.setModifyFlag(true);
					prgScreen.setCtabErrorSignal();
				}

			}
		});
		new MenuItem(editButton, SWT.SEPARATOR);


		/**
		//sub-menu edit item menu - undo all changes
		 **/

		MenuItem undoAllChanges = new MenuItem(editButton, SWT.PUSH);
		undoAllChanges.setText("Undo all &changes");
		undoAllChanges.setToolTipText("Undoes all changes (including deletes)");
		// Repeats undo until the log has nothing left to give. The slot starts at 0 only so the
		// loop is entered once.
		undoAllChanges.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:undoAllChanges: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands undoTask = data.getUndoLog();
				undoTask.debug("undo all changes", null);
				int loop_count = 0;
				int keyValueLL_slot = 0;
				while (keyValueLL_slot >= 0) {

					boolean msg_off = true;
					@SuppressWarnings("rawtypes")
					LinkedList<Vector> keyValueLL = undoTask.undo(msg_off, loop_count);
					loop_count++;
					// The slot is reset to -1 each pass, so a null result from undo ends the loop.
					// A non-null result continues it only while getKeyValueLLslot is non-negative.
					// For example, with two undoable steps, passes 0 and 1 return lists with slots
					// of at least 0, and pass 2 gets null and stops.
					keyValueLL_slot = -1;

					if (keyValueLL != null) {

						keyValueLL_slot = undoTask.getKeyValueLLslot();

						Runnable undojob = new Runnable() {
							public void run() {
								prgScreen.redrawScreen();
							}
						};

						if ((keyValueLL_slot >= 0) &&
							(keyValueLL.size() > 0)) {

							@SuppressWarnings("unchecked")
							Vector<String> next = keyValueLL.get(keyValueLL_slot);
							Vector<String> vec = next;
							String vkey = vec.elementAt(0);
							MainGui.display.syncExec(undojob);

							prgScreen.locateFocusRow(vkey);
							prgScreen.setModifyFlag(undoTask.getStateMemo().getModifyFlag());
							prgScreen.setItemFocus();
							Guilog.out_println("FVPopUpComp:undoAllChanges: undoing modified=: " +
								undoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

						} else {
							MainGui.display.syncExec(undojob);
						}

						}
					// Lies outside the null test, so it runs on the final pass too. Choosing this
					// item therefore always leaves the data marked modified, even when there was
					// nothing to undo.
					data.setModifyFlag(true);
					}

				// The tab signal and the second debug dump happen once, after the whole loop.
				prgScreen.setCtabErrorSignal();
				undoTask.debug("undo all changes", null);

			}
		});

		/**
		//sub-menu edit item menu - redo all changes
		 **/
		MenuItem redoAllChanges = new MenuItem(editButton, SWT.PUSH);
		redoAllChanges.setText("Redo all c&hanges");
		redoAllChanges.setToolTipText("Re-applies all previously undone changes (including deletes)");
		// Same loop as undo-all, using redo and the same slot and null rules to stop.
		redoAllChanges.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:redoAllChanges: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands redoTask = data.getUndoLog();
				int keyValueLL_slot = 0;
				int loop_count = 0;
				while (keyValueLL_slot >= 0) {

					boolean msg_off = true;
					@SuppressWarnings("rawtypes")
					LinkedList<Vector> keyValueLL = redoTask.redo(msg_off, loop_count);
					loop_count++;
					keyValueLL_slot = -1;

					if (keyValueLL != null) {

						keyValueLL_slot = redoTask.getKeyValueLLslot();

						Runnable redojob = new Runnable() {
							public void run() {
								prgScreen.redrawScreen();
							}
						};

						if ((keyValueLL_slot >= 0) &&
							(keyValueLL.size() > 0)) {

							@SuppressWarnings("unchecked")
							Vector<String> next = keyValueLL.get(keyValueLL_slot);
							Vector<String> vec = next;
							String vkey = vec.elementAt(0);
							MainGui.display.syncExec(redojob);

							prgScreen.locateFocusRow(vkey);
							prgScreen.setModifyFlag(redoTask.getStateMemo().getModifyFlag());
							prgScreen.setItemFocus();
							Guilog.out_println("FVPopUpComp:redoAllChanges: redoing modified=: " +
								redoTask.getStateMemo().getModifyFlag() + " key=" + vkey);
							// Unlike undo-all, the data is marked modified only on passes that
							// focused a row, and no tab signal is set after the loop.
							data.setModifyFlag(true);

						} else {
							MainGui.display.syncExec(redojob);
						}

						}
					}

			}
		});

		new MenuItem(editButton, SWT.SEPARATOR);

		/**
		//sub-menu edit item menu - undo last deleted row
		 **/
		MenuItem undoDeletedItem = new MenuItem(editButton, SWT.PUSH);
		undoDeletedItem.setText("U&ndo last deleted row");
		undoDeletedItem.setToolTipText("Undeletes last deleted row");
		// Undeletes one row. locateDeletedKey runs first, and if it finds no deleted key the
		// handler returns before any undo, filter reset or tab signal.
		undoDeletedItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:undoLastDeletedRow: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands undoTask = data.getUndoLog();
				undoTask.debug("undo del bef", null);

				boolean msg_off = false;
				String deletedKey = undoTask.locateDeletedKey(msg_off, 0);
				if (deletedKey == null) {
					return;
				}

				msg_off = false;
				@SuppressWarnings("rawtypes")
				LinkedList<Vector> keyValueLL = undoTask.undo(msg_off, 0);

				if (keyValueLL != null) {
					int keyValueLL_slot = undoTask.getKeyValueLLslot();

					Runnable undojob = new Runnable() {
						public void run() {
							prgScreen.redrawScreen();
						}
					};

					if ((keyValueLL_slot >= 0) &&
						(keyValueLL.size() > 0)) {

						@SuppressWarnings("unchecked")
						Vector<String> next = keyValueLL.get(keyValueLL_slot);
						Vector<String> vec = next;
						String vkey = vec.elementAt(0);
						MainGui.display.syncExec(undojob);

						prgScreen.locateFocusRow(vkey);
						prgScreen.setModifyFlag(undoTask.getStateMemo().getModifyFlag());
						prgScreen.setItemFocus();
						Guilog.out_println("FVPopUpComp::undoLastDeletedRow: undoing modified=: " +
							undoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

					} else {
						MainGui.display.syncExec(undojob);
					}

					data.setModifyFlag(true);
				}

				undoTask.setKeyFilter(null, ' ');
				prgScreen.setCtabErrorSignal();
				undoTask.debug("undo del aft", null);

			}
		});

		/**
		//sub-menu edit item menu - redo last undeleted row
		 **/

		MenuItem redoLastDeleted = new MenuItem(editButton, SWT.PUSH);
		redoLastDeleted.setText("Redo &last undeleted row");
		redoLastDeleted.setToolTipText("Deletes previously undeleted row");
		// Re-deletes the last undeleted row. locateRedoUnDeletedKey gates the step, and a null key
		// returns before redo runs.
		redoLastDeleted.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:redoLastUndeletedRow: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands redoTask = data.getUndoLog();
				boolean msg_off = false;

				int keyValueLL_slot = 0;
				String deletedKey = redoTask.locateRedoUnDeletedKey(msg_off, 0);
				if (deletedKey == null) {
					return;
				}

				msg_off = false;
				@SuppressWarnings("rawtypes")
				LinkedList<Vector> keyValueLL = redoTask.redo(msg_off, 0);

				if (keyValueLL != null) {
					keyValueLL_slot = redoTask.getKeyValueLLslot();

					Runnable undojob = new Runnable() {
						public void run() {
							prgScreen.redrawScreen();
						}
					};

					if ((keyValueLL_slot >= 0) &&
						(keyValueLL.size() > 0)) {

						@SuppressWarnings("unchecked")
						Vector<String> next = keyValueLL.get(keyValueLL_slot);
						Vector<String> vec = next;
						String vkey = vec.elementAt(0);
						redoTask.getStateMemo().getOperation();
						MainGui.display.syncExec(undojob);

						prgScreen.locateFocusRow(vkey);
						prgScreen.setModifyFlag(redoTask.getStateMemo().getModifyFlag());
						prgScreen.setItemFocus();
						Guilog.out_println("FVPopUpComp:redoLastUndeletedRow: redoing modified=: " +
							redoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

					} else {
						MainGui.display.syncExec(undojob);
					}
				}

				// Once a key was found, the data is marked modified and the tab signalled even if
				// redo returned null.
				data.setModifyFlag(true);
				prgScreen.setCtabErrorSignal();

			}
		});


		new MenuItem(editButton, SWT.SEPARATOR);

		/**
		//sub-menu edit item menu - undo all deleted rows
		 **/

		MenuItem undoAllDeleted = new MenuItem(editButton, SWT.PUSH);
		undoAllDeleted.setText("Undo all &deleted rows");
		undoAllDeleted.setToolTipText("Undeletes all previously deleted rows");
		// Undeletes rows until locateDeletedKey returns null. deletedKey starts as a non-null
		// empty string only so the loop is entered.
		undoAllDeleted.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:undoAllDeletedRows: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands undoTask = data.getUndoLog();
				undoTask.debug("undo all deleted", null);
				String deletedKey = "";
				int loop_count = 0;
				while (deletedKey != null) {

					boolean msg_off = true;
					// The same pass number goes to locateDeletedKey and undo, and it is
					// incremented only after an undo. For example, passes 0 and 1 each find a key
					// and undo, and pass 2's lookup returns null, which ends the loop.
					deletedKey = undoTask.locateDeletedKey(msg_off, loop_count);
					if (deletedKey != null) {

						Guilog.out_println("++");

						@SuppressWarnings("rawtypes")
						LinkedList<Vector> keyValueLL;
						msg_off = true;
						keyValueLL = undoTask.undo(msg_off, loop_count);
						loop_count++;

						if (keyValueLL != null) {
							int keyValueLL_slot = undoTask.getKeyValueLLslot();

							Runnable undojob = new Runnable() {
								public void run() {
									prgScreen.redrawScreen();
								}
							};

							if ((keyValueLL_slot >= 0) &&
								(keyValueLL.size() > 0)) {

								@SuppressWarnings("unchecked")
								Vector<String> next = (Vector<String>)keyValueLL.get(keyValueLL_slot);
								Vector<String> vec = next;
								String vkey = vec.elementAt(0);
								MainGui.display.syncExec(undojob);

								prgScreen.locateFocusRow(vkey);
								prgScreen.setModifyFlag(undoTask.getStateMemo().getModifyFlag());
								prgScreen.setItemFocus();
								Guilog.out_println("FVPopUpComp:undoAllDeletedRows: undoing modified=: " +
									undoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

							} else {
								MainGui.display.syncExec(undojob);
							}


							}
						// Runs for every found key, even if that pass's undo returned null.
						data.setModifyFlag(true);
						}

					// Runs on every pass, including the last one where no deleted key was found.
					undoTask.setKeyFilter(null, ' ');

					undoTask.debug("undo all deleted rows", null);
					}
				// The tab signal is set once, after the loop ends.
				prgScreen.setCtabErrorSignal();

				Guilog.out_println("--");

				}
		});

		/**
		//sub-menu edit item menu - redo all deleted rows
		 **/

		final MenuItem redoAllDeleted = new MenuItem(editButton, SWT.PUSH);
		redoAllDeleted.setText("Redo all und&eleted rows");
		redoAllDeleted.setToolTipText("Deletes all previously undeleted rows");
		// Mirror of undo-all-deleted, using locateRedoUnDeletedKey and redo. The same pass-number
		// and stop rules apply.
		redoAllDeleted.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("********************************");
				Guilog.out_println("FVPopUpComp:redoAllDeletedRows: ****");
				PrgSecData data = prgScreen.getPrgSecData();
				@SuppressWarnings("rawtypes")
				UndoCommands redoTask = data.getUndoLog();
				int keyValueLL_slot = 0;
				String deletedKey = "";
				int loop_count = 0;
				while (deletedKey != null) {

					boolean msg_off = true;
					deletedKey = redoTask.locateRedoUnDeletedKey(msg_off, loop_count);
					if (deletedKey != null) {

						Guilog.out_println("++");

						@SuppressWarnings("rawtypes")
						LinkedList<Vector> keyValueLL;
						msg_off = true;
						keyValueLL = redoTask.redo(msg_off, loop_count);
						loop_count++;

						if (keyValueLL != null) {
							keyValueLL_slot = redoTask.getKeyValueLLslot();

							Runnable undojob = new Runnable() {
								public void run() {
									prgScreen.redrawScreen();
								}
							};

							if ((keyValueLL_slot >= 0) &&
									(keyValueLL.size() > 0)) {

								@SuppressWarnings("unchecked")
								Vector<String> next = keyValueLL.get(keyValueLL_slot);
								Vector<String> vec = next;
								String vkey = vec.elementAt(0);
								redoTask.getStateMemo().getOperation();
								MainGui.display.syncExec(undojob);

								prgScreen.locateFocusRow(vkey);
								prgScreen.setModifyFlag(redoTask.getStateMemo().getModifyFlag());
								prgScreen.setItemFocus();
								Guilog.out_println("FVPopUpComp:redoAllUndeletedRows: redoing modified=: " +
									redoTask.getStateMemo().getModifyFlag() + " key=" + vkey);

							} else {
								MainGui.display.syncExec(undojob);
							}
							}
						data.setModifyFlag(true);
						}

					// The key filter is reset on every pass, including the final one with no key.
					// No debug dump is taken here, unlike undo-all-deleted.
					redoTask.setKeyFilter(null, ' ');
					}
				prgScreen.setCtabErrorSignal();

				Guilog.out_println("--");

			}
		});

		Guilog.out_println("FVPopUpComp::FVPopUpComp:: EXIT");
	} //FVPopUpComp-end
	
	 /**
	 //closeCTab shuts down the CTab - changes in the Screen that have not
	 // been saved are checked for, and the user is asked whether to commit them
	 **/
	public void closeCTab(SelectionEvent event) {
	    // Ends in one of four ways. With no pending changes it closes at once. Cancel keeps the
	    // tab open. Yes commits, then closes, but a failed commit keeps the tab open. No reloads
	    // the file, discarding in-memory edits, and then closes.
	    String prefixStr = "FVPopUpComp::closeCTab:: ";
	    Guilog.out_println("FVPopUpComp::closeCTab:: ENTER");
		PrgSecData prgSecData = prgScreen.getPrgSecData();

		// Disposal is wrapped in a Runnable so it can run through syncExec on the display thread.
		// The defaults screen's tree, reached through the ScreensDirector stored as the tab item's
		// data, is disposed before the tab item itself.
		class CleanupCTab implements Runnable {
			public void run() {
				 // dispose of CTab
				CTabItem item = prgScreen.getTabItem();
				Guilog.out_println("FVPopUpComp::closeCTab:: disposing tabItem=" + item.toString());
				ScreensDirector director = (ScreensDirector)item.getData();
				Tree defaultsTree = director.getDefaultsScreen().getTree();
				defaultsTree.dispose();
			    item.dispose();
			}
		};

		// Both modify flags must be false to skip the dialog; either one set leads to the commit
		// prompt.
		if ((prgSecData.getModifyFlag() == false) &&
			(prgSecData.getModifyScreen() == false)) {

			// The tab status is cleared before the widgets are disposed.
			prgSecData.setTabStatus(false);
			MainGui.display.syncExec(new CleanupCTab());
			Guilog.out_println("FVPopUpComp::closeCTab:: There are no changes to save");
			Guilog.out_println("FVPopUpComp::closeCTab:: EXIT");
			return;
		}

		// The dialog names the section by its path in the tree. Exactly one of hitCancel, hitYes
		// and hitNo is tested in that order, and if none is true the method just logs its exit.
		CommitDlg commitDlg = new CommitDlg(_shell, prgSecData.getPathInTree());
		commitDlg.open();
		if (commitDlg.hitCancel()) {
		    Guilog.out_println("FVPopUpComp::closeCTab:: commitDlg.hitCancel()==true");
		    Guilog.out_println("FVPopUpComp::closeCTab:: EXIT");
			return;

		} else if (commitDlg.hitYes()) {
		    // Yes commits and then closes the tab. A failed commit is logged and shown to the
		    // user, and the tab stays open.
		    Guilog.out_println("FVPopUpComp::closeCTab:: commitDlg.hitYes()==true");
			Commit commit = new CommitData(prgSecData);

			try {
				commit.commitChanges();
				Guilog.out_println("FVPopUpComp:File:Exit: save successful");
			} catch (IOException ex) {
				Guilog.err_println(prefixStr + StackTrace.toString(ex));
				showCommitError("Changes could not be saved; the tab stays open: " + ex.getMessage());
				Guilog.out_println("FVPopUpComp::closeCTab:: EXIT");
				return;
			}

			// doit is set only after a successful commit; a failed commit returns above with the
			// tab still open.
			event.doit = true;
			prgSecData.setTabStatus(false);
			MainGui.display.syncExec(new CleanupCTab());

		} else if (commitDlg.hitNo()) {
		    Guilog.out_println("FVPopUpComp::closeCTab:: commitDlg.hitNo()==true");
			prgSecData.setTabStatus(false);
			// Reloading from the full path replaces the unsaved in-memory values with the file's
			// contents before the tab is disposed.
			OpenEditPrg openEditPrg = (OpenEditPrg)prgSecData.getItemShell();
			prgSecData.loadPrgSecData(new File(prgSecData.getFullPath()), openEditPrg);
			MainGui.display.syncExec(new CleanupCTab());
		}
	    Guilog.out_println("FVPopUpComp::closeCTab:: EXIT");
	}

	/**
	 * Shows a modal error box with an OK button over the shared shell. It is run synchronously on
	 * MainGui's display, so callers in lock jobs or closeCTab wait until the user dismisses it.
	 */
	private void showCommitError(final String text) {
		MainGui.display.syncExec(new Runnable() {
			public void run() {
				MessageBox box = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("Commit failed");
				box.setMessage(text);
				box.open();
			}
		});
	}

	/**
	 * Exposes the Edit drop-down to callers; it is null for a screen built without edit mode.
	 */
	public Menu getMenu () {

		return editButton;
	}
}
