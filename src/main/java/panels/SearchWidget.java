/*
 * Provides a search combo with optional help, clear and Enter buttons, and drives searches over a
 * tree through a SearchFuncIface. When the user types, the verify listener turns off the clear
 * flag. The modify listener then runs an interactive search for non-empty text, or queues a job
 * that restores the saved tree expansion when the text becomes empty. Enter in the combo or the
 * Enter button runs a full search. The listeners share three flags: _clearFlag (no user search
 * string present), focusLostOn (ignore text the widget sets itself) and _disabledFlag (skip all
 * processing). History is loaded from a file at construction and extended when focus leaves the
 * combo; addListeners must run after the constructor has created the buttons.
 */
package panels;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Tree;

import run.CursorShape;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * A FormLayout composite whose fields are read by the combo listeners on the UI thread and by the
 * close-button worker thread.
 */
public class SearchWidget extends Composite {

	//********** DEFINITIONS **********
	
	private final String _classStr = "SearchWidget";
	
	//********** DATA **********

	Combo searchBox;
	/**
	 * Cursor read from the combo at construction, so comboRestoreCursor can put it back after
	 * comboSetToWaitCursor.
	 */
	private Cursor _searchBoxCursor;

	private Button closeButton;
	private Button enterButton;
	/**
	 * Path of the history file: read to fill the combo list at construction and rewritten on focus
	 * loss.
	 */
	private String searchHistory;

	private HistoryFileManager historyManager = new HistoryFileManager();
	private String defaultText = "Quick key search...";
	/**
	 * Last string written to history; focus loss writes only when the text differs from it, so
	 * leaving the combo twice with "abc" writes once. It starts as the placeholder text.
	 */
	private String lastText = "";
	private boolean firstTime = true;
	/**
	 * Button flags decide which buttons are created; the button fields stay null when their flag
	 * is false, so every later use of a button is guarded by the same flag.
	 */
	private boolean g_close = true;
	private boolean g_help = true;
	private boolean g_enter = true;
	private String help_file = "";
	private Button helpButton;
	/**
	 * While true, the verify and modify listeners return at once, so text the widget sets itself
	 * is not taken as user input. The modify listener also resets it to false when it skips an
	 * event.
	 */
	private boolean focusLostOn = false;

	Tree<TreeData> _dataTree;
	org.eclipse.swt.widgets.Tree _swtTree;
	/**
	 * True while the combo holds no search string from the user: the placeholder, or empty text
	 * after a clear. Enter, mouse and modify searches run only when it is false, and the first
	 * typed character clears it.
	 */
	private boolean _clearFlag;
	SearchFuncIface _searchFunc;
	private boolean _left = false;
	private boolean _middle = false;
	private boolean _right = false;
	
	private boolean _doubleClick = false;

	/**
	 * Click count of the previous mouse event; it is read before being overwritten to derive
	 * _doubleClick.
	 */
	private int _no_clicks = 0;

	/**
	 * When true, every listener returns early, and the verify listener also rejects edits.
	 */
	private boolean _disabledFlag;

	/**
	 * One runnable reused for every close-button press; its active flag stops a second press from
	 * starting another thread while one is running.
	 */
	private CloseButtonAction _closeButtonAction;
	
	/**
	 * Optional job run instead of the default text clearing when close is pressed; it runs on the
	 * close-button worker thread.
	 */
	private Runnable _closeButtonPreJob;

	/**
	 * Optional job run on the display thread to restore the tree when the search text becomes
	 * empty; when null, the default deselect and saved-expansion restore is used.
	 */
	Runnable _expandTreeJob;
	
	/**
	 * Constructor.
	 */
	public SearchWidget(Composite parent,
		int style, org.eclipse.swt.widgets.Tree i_tree,
		Tree<TreeData> i_data_tree, String i_historyfile, 
				boolean i_close, String i_help, boolean i_enter, boolean i_addListeners, SearchFuncIface i_searchFunc) {
		
		super(parent, style);

		String prefixStr = _classStr + "::SearchWidget:: ";
		searchHistory = i_historyfile;
		g_close = i_close;
		g_help = i_help != null;
		g_enter = i_enter;
		help_file = i_help;
		_dataTree = i_data_tree;
		// With a data tree, the SWT tree comes from its root data and i_tree is ignored; otherwise
		// i_tree is used as given. Either may end up null, which is only logged here.
		if (_dataTree != null) {
			_swtTree = _dataTree.getRootData().getTree();
		} else {
			_swtTree = i_tree;
		}

		if (_dataTree == null) {
			Guilog.out_println(prefixStr + "_dataTree == null");
		}
		if (_swtTree == null) {
			Guilog.out_println(prefixStr + "_swtTree == null");
		}

		_searchFunc = i_searchFunc;

		/* Define the searchBox. */
		searchBox = new Combo(this, SWT.BORDER | SWT.DROP_DOWN | SWT.LEFT | SWT.V_SCROLL | SWT.UP);
	
		setDefaultText("Quick key search...");
		lastText = getDefaultText();

		_searchBoxCursor = searchBox.getCursor();

		/* Initialize the Combo with existing history items. */
		String[] newHistoryArray = historyManager.loadFileStringArray(
			getShell(), searchHistory, false, false);

		// An empty history file leaves the combo list as it is; only a non-empty array replaces
		// the items.
		int size = newHistoryArray.length;
		
		if (size > 0) {
			searchBox.setItems(newHistoryArray);
			}

		// Shows the placeholder and marks it as non-search text; the verify and modify listeners
		// don't exist yet, so nothing reacts to this setText.
		setClearState(true);
		setClearFlag(true);
		
		/* Add the buttons. */
		if (g_enter) {
			enterButton = new Button(this, SWT.PUSH);
			enterButton.setText("Enter");
			}
		
		if (g_close) {
		closeButton = new Button(this, SWT.PUSH | SWT.FLAT);

		// The icon is loaded from the install images directory, and the resource is handed to a
		// dispose listener on the button.
		ImageResource cImage = new ImageResource(Display.getCurrent(),
			 	Install.imagesDir.getPath() + File.separator + "clear_field_x.png");
		closeButton.setImage(cImage.getResource());
		closeButton.addDisposeListener(new ImageDisposeListener(cImage));
}

		// 5 px top and bottom margins and 5 px between controls, with no horizontal margin, so the
		// row spans the full width.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		layout.spacing = 5;
		setLayout(layout);

		/* Add the help button. */
		if (g_help) {
			helpButton = new Button(this, SWT.PUSH | SWT.FLAT);
			helpButton.setToolTipText("Click on button for help.");
			helpButton.setText("");
			ImageResource qImage = new ImageResource(Display.getCurrent(),
				 	Install.imagesDir.getPath() + File.separator + "HelpIcon_small.png");
			helpButton.setImage(qImage.getResource());
			helpButton.addDisposeListener(new ImageDisposeListener(qImage));
				
		}

		/* Define the layout of the buttons. */
		defineLayout();

		/* Define the close button action. */
		_closeButtonAction = new CloseButtonAction();

	/* Add searchBox's focus Listeners. */
	searchBox.addFocusListener(new FocusListener() {
		// focusGained and focusLost call the gui* handlers directly; the do* variants wrap the
		// same calls in syncExec on MainGui.display.
		public void doFocusGained(FocusEvent event) {
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					guiFocusGained(event);
				}
			});
		}

		public void doFocusLost(FocusEvent event) {
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					guiFocusLost(event);
				}
			});
		}

		// When focus enters a combo showing the placeholder, the expansion state of the data tree
		// is saved so it can be restored after the search is cleared. The text is then emptied
		// under focusLostOn so no listener searches or queues a restore, and the clear flag stays
		// true until the user types.
		public void guiFocusGained(FocusEvent event) {
			String prefixStr = _classStr + "::focusGained(searchBox):: ";
			Guilog.out_println(prefixStr + "ENTER");
 

			/* If disabled (widget not in use), skip processing. */
			if (getDisabledFlag()) {
				Guilog.out_println(prefixStr + "FocusGained disabled; EXIT");
				return;
			}

			String currentStr = searchBox.getText();

			/* If the default text is shown, save the tree state and clear the text. */
			if (getClearFlag()) {
				Guilog.out_println(prefixStr + "call saveExpandedState");
				if (_dataTree != null) NodeFactory.saveExpandedState(_dataTree.getRootNode());
				setFocusLostOn(true);
				Guilog.out_println(prefixStr + "set clear state to false.");
				setClearState(false);
				setFocusLostOn(false);
				Guilog.out_println(prefixStr + "set clear state to false returned.");
				Guilog.out_println(prefixStr + "isFocusLostOn()==" + isFocusLostOn());
			}
			Guilog.out_println(prefixStr + "EXIT");
		}

		// With empty text on exit, the placeholder comes back and the clear flag is set. With new
		// non-empty text, the string is added to the history file and the list is reloaded.
		// Example: type "abc" and leave, and lastText goes from the placeholder to "abc" and one
		// history write happens.
		public void guiFocusLost(FocusEvent event) {
			String prefixStr = _classStr + "::focusLost(searchBox):: ";
			Guilog.out_println(prefixStr + "ENTER");

			/* If disabled (widget not in use), skip processing. */
			if (getDisabledFlag()) {
				Guilog.out_println(prefixStr + "FocusLost disabled; EXIT");
				return;
			}

			Guilog.out_println(prefixStr + "call searchBox.getText().");
			String currentStr = searchBox.getText();
			Guilog.out_println(prefixStr
					+ "call searchBox.getText() returned. currentStr=="
					+ currentStr);

            // focusLostOn is set around the placeholder restore so the verify and modify listeners
            // ignore this setText.
            if (currentStr.length() == 0) {
            	Guilog.out_println(prefixStr + "currentStr.length()==0");
				setFocusLostOn(true);
				setClearFlag(true);
				setClearState(true);
				setFocusLostOn(false);
				Guilog.out_println(prefixStr
						+ "set clear state to true; searchBox.getText()=="
						+ searchBox.getText());
				Guilog.out_println(prefixStr + "set clear state to true; EXIT");
				return;
            } else if (currentStr.length() > 0) {
            	Guilog.out_println(prefixStr + "currentStr.length > 0");
				// The text is unchanged since the last save, so nothing is written.
				if (currentStr.equals(lastText))
					;
				else {
	            	Guilog.out_println(prefixStr + "currentStr != lastText");
					/* Set the last text to the current text. */
					lastText = currentStr;
					if (lastText.equals("")) {
						Guilog.out_println(prefixStr + "lastText == empty string");
						Guilog.out_println("SearchWidget:focusLost3");
					} else {
						// The history file is updated and then re-read, so the drop-down shows the
						// new entry.
						Guilog.out_println(prefixStr + "lastText != empty string");
						/* Update on focus lost. */
						historyManager.updateHistory(getShell(), new File(
								searchHistory), currentStr, -1, false);

						String[] newHistoryArray = historyManager
							.loadFileStringArray(getShell(), searchHistory,
									false, false);

						// The guard is raised before setItems so listener events it fires are
						// ignored.
						setFocusLostOn(true);
						Guilog.out_println(prefixStr + "call searchBox.setItems().");
						searchBox.setItems(newHistoryArray);
						Guilog.out_println(prefixStr + "call searchBox.setItems() returned.");

						// Raised again because the modify listener resets focusLostOn whenever it
						// skips an event, so a modify event from setItems would already have
						// lowered the guard.
						setFocusLostOn(true);
						Guilog.out_println(prefixStr + "call searchBox.setText().");
						// Puts the saved string back into the combo text after its list items are
						// replaced.
						searchBox.setText(lastText);
						setFocusLostOn(false);
						Guilog.out_println(prefixStr
								+ "call searchBox.setText() returned");
					}
				}
			} /* if (currentStr.length()==0) */

			Guilog.out_println(prefixStr + "EXIT");

		}

		// SWT delivers focus events on the UI thread, so the handler is called directly.
		public void focusGained(FocusEvent event) {
			guiFocusGained(event);
	}

		public void focusLost(FocusEvent event) {
			guiFocusLost(event);
		}
	});

	/* Add searchBox's mouse wheel listener to block scrolling through the items. */
	searchBox.addListener(SWT.MouseWheel, new Listener() {
		// Cancelling wheel events stops the wheel from stepping the combo through history entries,
		// which would replace the text and trigger a search.
		public void handleEvent(Event event) {

			if (event != null)
				event.doit = false;

		}
	});

	// Each call to addListeners adds another copy of every listener, so a caller that passes false
	// must call it once itself.
	if (i_addListeners)
		addListeners();

    // The widget starts enabled, and all listeners process events from here on.
    setDisabledFlag(false);
	} /* SearchWidget */

	/**
	 * Attaches the button actions and the combo verify, modify, mouse and Enter listeners; it uses
	 * the button fields created by the constructor under the same flags.
	 */
	public void addListeners() {
		/* Add listeners to the buttons. */
		if (g_help) {
			helpButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Example: help_file "search.html" opens Install.toolTipDocument + separator +
					// "search.html" with the program the system associates with it.
					String helpFile = Install.toolTipDocument + File.separator
							+ help_file;
					Program.launch(helpFile);
				}
			});
		}

		if (g_close) {
			closeButton.setToolTipText("Collapse Tree and clear search string");
			closeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					String prefixStr = _classStr + "::closeButton::widgetSelected:: ";
					Guilog.out_println("SearchWidget::closeButton::widgetSelected:: ENTER");
					// A press while the previous clear is still running is dropped.
					if (_closeButtonAction.getIsActive()) {
						Guilog.out_println("SearchWidget::closeButton::widgetSelected:: _closeButtonAction is active; EXIT.");
						return;
					}

					// The flag is set on the UI thread before the thread starts, so a quick second
					// click sees it; the worker clears it in a finally block even if the job
					// throws.
					_closeButtonAction.setIsActive(true);
					Thread launcher = Install.threadManager
							.createThread(_closeButtonAction);
						launcher.start();
					Guilog.out_println("SearchWidget::closeButton::widgetSelected:: EXIT");
				}
			});
		}

		if (g_enter) {
			//setup the listener for the enter button.
			Button enterButton = getEnterButton();
			enterButton.setToolTipText("Click on button to create Quick search Tree");

			enterButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {

					String prefixStr = _classStr + "::handleEvent::enterButton:: ";
					Guilog.out_println("ENTER");

					/* If disabled (widget not in use), skip processing. */
					if (getDisabledFlag()) {
						Guilog.out_println(prefixStr + "widget disabled; EXIT");
						return;
					}

					// The Enter button searches only text the user typed, never the placeholder.
					if (!getClearFlag()) {
						Guilog.out_println(prefixStr + "getClearFlag()==false");
						Guilog.out_println(prefixStr + "call _searchFunc.runSearch()");
						_searchFunc.runSearch(searchBox.getText());
					}
					Guilog.out_println(prefixStr + "EXIT");

				}
			});
		}

	/* Add searchBox's verifyListener; typed text resets the clear flag. */
	searchBox.addVerifyListener(new VerifyListener() {
		public void doVerifyText(VerifyEvent event) {
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					guiVerifyText(event);
				}
			});
		}

		public void guiVerifyText(VerifyEvent event) {
			
			String prefixStr = _classStr + "::verifyListener(searchBox):: ";
			Guilog.out_println(prefixStr + "ENTER");


			/* If disabled (widget not in use), skip processing. */
			if (getDisabledFlag()) {
				// doit=false rejects the edit, so the text can't change while the widget is
				// disabled.
				event.doit = false;
				Guilog.out_println(prefixStr + "combo disabled; EXIT");
				return;
			}

			// event.data holds the text before the edit, filled in by verifyText.
			String currentStr = (String) event.data;
			String msg = "eventX.start=" + event.start;
			msg += "; eventX.end=" + event.end;
			msg += "; eventX.text=" + event.text;
			msg += System.lineSeparator();
			msg += "searchBox.getText()=" + currentStr;
			Guilog.out_println(prefixStr + msg);

			Guilog.out_println(prefixStr + "isFocusLostOn()=="  + isFocusLostOn());
				if (isFocusLostOn()) {
				Guilog.out_println(prefixStr + "isFocusLostOn() == true; EXIT");
				return;
			}


			Guilog.out_println(prefixStr + "getClearFlag()=="  + getClearFlag());
			Guilog.out_println(prefixStr + "eventX.text.length()=="  + event.text.length());
	      // Only insertions clear the flag; a deletion has empty event.text and leaves it set.
	      // Example: after focus gain the combo is empty with the flag true, typing "k" gives
	      // event.text "k", the flag goes false, and the next modify event searches "k".
	      if (getClearFlag() && event.text.length() > 0) {
	  			Guilog.out_println(prefixStr + "call setClearFlag(false).");
				setClearFlag(false); 
			}

				Guilog.out_println(prefixStr + "EXIT");
		}

		public void verifyText(VerifyEvent event) {
			// verifyText fires before the combo text changes, so the old text is stored in
			// event.data for the handler.
			event.data = searchBox.getText();
			guiVerifyText(event);

		}
	});
	
		/* Add searchBox's modifyListener. */
		searchBox.addModifyListener(new ModifyListener() {
		public void doModifyText(ModifyEvent event) {
			guiModifyText(event);
		}

		// Returns keyboard focus to the combo on the display thread, and does nothing if the combo
		// has been disposed.
		class SetFocus implements Runnable  {
			public void run() {
				MainGui.display.syncExec(new Runnable() {
					public void run() {

						String prefixStr = _classStr + "::modifyListener(searchBox):: SetFocus::run:: ";
						Guilog.out_println(prefixStr + "ENTER");
						/* Don't call this if the widget is disposed. */
						if (searchBox.isDisposed())
							return;

						searchBox.setFocus();
						Guilog.out_println(prefixStr + "EXIT");
					}

				});
			}
		}

			// Reacts to each text change. Empty text queues a tree-restore job and sets the clear
			// flag; other text runs an interactive search if the user has typed.
			public void guiModifyText(ModifyEvent event) {

				/* Restores the saved tree state once the search text is empty. */
				class Job implements Runnable {
            /**
             * Runs from Install.jobLoopSearch; the tree work is wrapped in syncExec so it executes
             * on the display thread whichever thread runs the job.
             */
            public void run() {			

				String prefixStr = _classStr + "::modifyListener(searchBox):: ";
				Guilog.out_println(prefixStr + "JobX::run:: ENTER");

				Guilog.out_println(prefixStr + "currentStr.length()==0");
				Guilog.out_println(prefixStr + "call setToSavedExpandedState");

        MainGui.display.syncExec(new Runnable() {
                public void run() {            	

                	// A job supplied through setExpandTreeJob replaces the default restore
                	// entirely.
                	if (_expandTreeJob != null) {
										Guilog.out_println(prefixStr + "_expandTreeJob != null; use it.");
								 		_expandTreeJob.run();
									} else {
										Guilog.out_println(prefixStr + "_expandTreeJob == null; do default");
										if (_swtTree != null){
											// The tree may be disposed by the time the queued job
											// runs.
											if (!_swtTree.isDisposed()){
												_swtTree.deselectAll();
											}
										}
										// Restores the expansion state saved in guiFocusGained.
										if (_dataTree != null) NodeFactory
										.setToSavedExpandedState(_dataTree.getNodes());
									}
                	}
               });
							Guilog.out_println(prefixStr + "JobX::run:: EXIT");
							}
						}	
				String prefixStr = _classStr + "::modifyListener(searchBox):: ";
				Guilog.out_println(prefixStr + "ENTER");

				/* If disabled (widget not in use), skip processing. */
				if (getDisabledFlag()) {

					Guilog.out_println(prefixStr + "combo disabled; EXIT");
					return;
				}

				// Null trees are only logged here; the restore job checks each one before use.
				if (_dataTree == null) {
					Guilog.err_println("Searchwidget::modifyListener(searchBox):: _dataTree == null");
				}
				else if (_dataTree.getNodes() == null)
					Guilog.err_println("Searchwidget::modifyListener(searchBox):: _dataTree.getNodes() == null");

				if (_swtTree == null)
					Guilog.err_println("Searchwidget::modifyListener(searchBox):: _swtTree == null");

				// Skipping consumes the guard by resetting it, so every programmatic setText meant
				// to be ignored must raise focusLostOn again first.
				if (isFocusLostOn()) {
					Guilog.out_println(prefixStr + "isFocusLostOn() == true; EXIT");
					setFocusLostOn(false);
					return;
				}

				// Text after the change, filled in by modifyText.
				String currentStr = (String) event.data;
				Guilog.out_println(prefixStr + "currentStr=="
						+ currentStr);
				Guilog.out_println(prefixStr + "isFocusLostOn==false");
				// Emptied text, whether deleted by the user or cleared by the close button, queues
				// the restore and sets the clear flag, so Enter and mouse clicks don't search an
				// empty string.
				if (currentStr.length() == 0) {
					Runnable job = new Job();
				Install.jobLoopSearch.addJob(job);
				setClearFlag(true);
				Guilog.out_println(prefixStr + "expanded tree; EXIT");
				return;
				} else if (currentStr.length() != 0) {
					Guilog.out_println(prefixStr + "currentStr.length()!=0");
					Guilog.out_println(prefixStr + "getClearFlag()=="  + getClearFlag());
					MainGui.display.syncExec(new Runnable() {
					public void run() {



					// A non-empty change while the clear flag is still true, such as the
					// placeholder, runs no search.
					if (!getClearFlag()) {
						Guilog.out_println(prefixStr + "getClearFlag()==false so run the interactive search.");
						_searchFunc.runInteractiveSearch(currentStr);
					}
					}
					});
				} /* if (currentStr.length()==0) */

				Guilog.out_println(prefixStr + "EXIT");

			} /* modifyText */

			public void modifyText(ModifyEvent event) {

				// ModifyEvent fires after the change, so this is the new text.
				event.data = searchBox.getText();
				guiModifyText(event);
			}
		});

		/* Add searchBox's mouseListener. */
		searchBox.addMouseListener(new MouseListener() {
			public void doMouseDown(MouseEvent event) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						guiMouseDown(event);
					}
				});
			}

			public void doMouseUp(MouseEvent event) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						guiMouseUp(event);
					}
				});
			}

			public void doMouseDoubleClick(MouseEvent event) {
			}

			// A left click on a combo that holds a user search string reruns the interactive
			// search for that string.
			public void guiMouseDown(MouseEvent event) {
				Guilog.out_println(_classStr + "::searchBox::mouseDown:: ENTER");

				/* If disabled (widget not in use), skip processing. */
				if (getDisabledFlag()) {
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: combo disabled; EXIT");
					return;
				}

				/* Record which mouse button was pressed. */
				setMouseClicked(event);

				// Placeholder or cleared state: the click is recorded but no search runs.
				if (getClearFlag()) {
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: getClearFlag() == true; EXIT");
					return;
				}

				if (searchBox.getText().equals("")) {
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: searchBox.getText().equals(\"\"); return");
					return;
				}

				if (_left) {
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: call runInteractiveSearch; searchBox.getText()=="
							+ searchBox.getText());
					_searchFunc.runInteractiveSearch(searchBox.getText());
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: call runInteractiveSearch returned.");
				}
					Guilog.out_println("SearchWidget::searchBox::mouseDown:: EXIT");
			}

			public void guiMouseUp(MouseEvent event) {

				Guilog.out_println("SearchWidget::searchBox::mouseUp:: ENTER");
				
				/* If disabled (widget not in use), skip processing. */
				if (getDisabledFlag()) {
					Guilog.out_println("SearchWidget::searchBox::mouseUp:: combo disabled; EXIT");
					return;
				}
				
				/* Record which mouse button was released. */
				setMouseClicked(event);

				Guilog.out_println("SearchWidget::searchBox::mouseUp:: EXIT");
			}

			// Button numbers follow SWT: 1 left, 2 middle, 3 right. _doubleClick uses the count of
			// the previous event. Example: down(count 1), up(1), down(2) give false each time, and
			// up(2) sees a previous count of 2 and gives true.
			public void setMouseClicked(MouseEvent event) {

				/* If disabled (widget not in use), skip processing. */
				if (getDisabledFlag()) {
					Guilog.out_println("SearchWidget::searchBox::setMouseClicked:: combo disabled; EXIT");
					return;
				}
				
				/* Set the mouse button flags; the double-click flag uses the previous click count. */
				_left = event.button == 1;
				_middle = event.button == 2;
				_right = event.button == 3;
				_doubleClick = _no_clicks > 1;
				_no_clicks = event.count;
			}

			@Override
			public void mouseDown(MouseEvent event) {
				guiMouseDown(event);
			}

			@Override
			public void mouseUp(MouseEvent event) {
				guiMouseUp(event);
			}

			@Override
			public void mouseDoubleClick(MouseEvent event) {
			}

		});

		/* Add searchBox's default selection listener to run the search on Enter. */
		searchBox.addListener(SWT.DefaultSelection, new Listener() {
			// SWT fires DefaultSelection on a Combo when Enter is pressed in its text field.
			public void doHandleEvent(Event event) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						guiHandleEvent(event);
					}
				});
			}

			public void guiHandleEvent(Event event) {

				String prefixStr = _classStr + "::handleEvent::SWT.DefaultSelection:: ";
				Guilog.out_println(prefixStr + "ENTER");

				/* If disabled (widget not in use), skip processing. */
				if (getDisabledFlag()) {
					Guilog.out_println(prefixStr + "combo disabled; EXIT");
					return;
				}

				/* Run search if search string has actual content. */
				if (!getClearFlag()) {
					// Runs the full search, as the Enter button does.
					_searchFunc.runSearch(searchBox.getText());
				}

				Guilog.out_println(prefixStr + "EXIT");
			}

			@Override
			public void handleEvent(Event event) {
				guiHandleEvent(event);

			} /* handleEvent */
		});

	} /* addListeners */

	/**
	 * This function defines the form layout to use for the search box and all buttons relative to one another.
	 */
	public void defineLayout() {

		/* Create an array of controls to layout. */
		ArrayList<Control> controlList = new ArrayList<>();

		// Controls are listed from right to left, and the search box is added last so it takes the
		// leftover space.
		if (g_help)
			controlList.add(helpButton);
		if (g_close)
			controlList.add(closeButton);
		if (g_enter)
			controlList.add(enterButton);

	/* This has to be last. */
	controlList.add(searchBox);

	// Example with all buttons: help goes at the right edge, close to its left, Enter to the left
	// of close, and the search box spans from x=0 to Enter's left side.
	if (controlList.size() != 1) {
		// Lay out from the right
			int lim = controlList.size() - 1;
			// ii starts at 1 because the first control is attached to the widget's right edge
			// separately.
			int ii = 1;
			{
		FormData fData = new FormData();
			fData.top = new FormAttachment(0, 0);
		fData.right = new FormAttachment(100, 0);
		fData.bottom = new FormAttachment(100, 0);
		controlList.get(0).setLayoutData(fData);
			}

			// Each middle control is anchored to the left side of the control placed just before
			// it.
			for (; ii < lim; ii++) {
		FormData fData = new FormData();
			fData.top = new FormAttachment(0, 0);
			fData.right = new FormAttachment(controlList.get(ii - 1), 0,
					SWT.LEFT);
		fData.bottom = new FormAttachment(100, 0);
		controlList.get(ii).setLayoutData(fData);
			}
		
			// After the loop ii equals lim, the index of the search box, so it attaches to the
			// last button.
			FormData fData = new FormData();
			fData.top = new FormAttachment(0, 0);
			fData.right = new FormAttachment(controlList.get(ii - 1), 0,
					SWT.LEFT);
			fData.left = new FormAttachment(0, 0);
			fData.bottom = new FormAttachment(100, 0);
			controlList.get(ii).setLayoutData(fData);

		} else {
			/* Only the search box: let it fill the widget. */
			FormData fData = new FormData();

			fData.top = new FormAttachment(0, 0);
			fData.left = new FormAttachment(0, 0);
			fData.right = new FormAttachment(100, 0);
			fData.bottom = new FormAttachment(100, 0);
			controlList.get(0).setLayoutData(fData);

		} /* if (controlList.size()!=1) */

	} /* defineLayout */
	
	/**
	 * Fixed layouts for three combinations of close and help. Each branch uses enterButton, and
	 * nothing is laid out when neither flag is set.
	 */
	public void defineLayoutOld() {

		int _bottom = 25;

		if (g_close && g_help) {
			FormData helpButtonData = new FormData();
			helpButtonData.top = new FormAttachment(0, 0);
			helpButtonData.right = new FormAttachment(100, 0);
			helpButton.setLayoutData(helpButtonData);

			FormData closeButtonData = new FormData();
			closeButtonData.top = new FormAttachment(0, 0);
			closeButtonData.right = new FormAttachment(helpButton, 0);
			closeButton.setLayoutData(closeButtonData);

			FormData enterButtonData = new FormData();
			enterButtonData.top = new FormAttachment(0, 0);
			enterButtonData.right = new FormAttachment(closeButton, 0);
			enterButton.setLayoutData(enterButtonData);

			FormData searchBoxData = new FormData();
			searchBoxData.top = new FormAttachment(enterButton,
					0, SWT.CENTER);
			searchBoxData.left = new FormAttachment(0, 0);
			searchBoxData.right = new FormAttachment(enterButton, 0);
			searchBox.setLayoutData(searchBoxData);

			TroubleWidget.open("SearchWidget: searchBox.bounds="
					+ searchBox.getBounds());
		} else if (g_close && !g_help) {
			FormData closeButtonData = new FormData();
			closeButtonData.top = new FormAttachment(0, 0);
			closeButtonData.right = new FormAttachment(100, 0);
			closeButton.setLayoutData(closeButtonData);

			FormData enterButtonData = new FormData();
			enterButtonData.top = new FormAttachment(0, 0);
			enterButtonData.right = new FormAttachment(closeButton, 0);
			enterButton.setLayoutData(enterButtonData);

			FormData searchBoxData = new FormData();
			searchBoxData.top = new FormAttachment(enterButton,
					0, SWT.CENTER);
			searchBoxData.left = new FormAttachment(0, 0);
			searchBoxData.right = new FormAttachment(enterButton, 0);
			searchBox.setLayoutData(searchBoxData);

		} else if (!g_close && g_help) {
			FormData helpButtonData = new FormData();
			helpButtonData.top = new FormAttachment(0, 0);
			helpButtonData.right = new FormAttachment(100, 0);
			helpButton.setLayoutData(helpButtonData);

			FormData enterButtonData = new FormData();
			enterButtonData.top = new FormAttachment(0, 0);
			enterButtonData.right = new FormAttachment(helpButton, 0);
			enterButton.setLayoutData(enterButtonData);

			FormData searchBoxData = new FormData();
			searchBoxData.top = new FormAttachment(helpButton, 0,
					SWT.CENTER);
			searchBoxData.left = new FormAttachment(0, 0);
			searchBoxData.right = new FormAttachment(helpButton, 0);
			searchBox.setLayoutData(searchBoxData);
		}

	} /* defineLayoutOld */

	/* ***** getters and setters ***** */
	public Combo getSearchCombo() {
		return searchBox;
	}

	public Button getEnterButton() {
		return enterButton;
	}

	public Button getHelpButton() {
		return helpButton;
	}

	public Button getCloseButton() {
		return closeButton;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	private boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public boolean isFocusLostOn() {
		return focusLostOn;
	}

	public void setFocusLostOn(boolean value) {
		focusLostOn = value;
	}	

/**
 * Gets the current value of the clear flag.
 * @return
 */
	public boolean getClearFlag() {
		return _clearFlag;
	}

/**
 * Sets the clear flag. Calling this function (with value = true) will not set the combo buffer to the default string.
 * @param value
 */
	public void setClearFlag(boolean value) {
		_clearFlag = value;
	}

/**
 * Sets the clear state of the UI search box. Calling this function (with value = true) will set the combo buffer to
 * its default value; with value = false the combo buffer is emptied.
 * @param value
 */
	public void setClearState(boolean value) {
		// Text set here fires the modify listener once listeners exist, so callers that don't want
		// a search or restore raise focusLostOn around it.
		if (value)
			searchBox.setText(getDefaultText());
		else
			searchBox.setText("");
	}

	/* ***** tree setters ***** */

	/* This is the data tree that contains _swtTree. */
	public void setDataTree(Tree<TreeData> value) {
		_dataTree = value;
	}

	/* This is the SWT tree. */
	public void setTree(org.eclipse.swt.widgets.Tree value) {
		_swtTree = value;
	}

	/**
	 * Collapses children before their parent, depth first; an empty array does nothing.
	 */
	public static void collapseSwtTree(TreeItem[] itemList) {
		for (TreeItem elem : itemList) {
			collapseSwtTree(elem.getItems());
			elem.setExpanded(false);
		}
	}

	public void setDisabledFlag(boolean value) {
		_disabledFlag = value;
	}

	public boolean getDisabledFlag() {
		return _disabledFlag;
	}

	/**
	 * The flag is set before the cursor changes, so events arriving during the switch are already
	 * ignored.
	 */
	public void disableWidget() {

		String prefixStr = _classStr + "::disableWidget:: ";
		Guilog.out_println(prefixStr + "ENTER");

		setDisabledFlag(true);
		comboSetToWaitCursor();

		Guilog.out_println(prefixStr + "EXIT");
		}

	/**
	 * The cursor is restored before processing resumes.
	 */
	public void enableWidget() {

		String prefixStr = _classStr + "::enableWidget:: ";
		Guilog.out_println(prefixStr + "ENTER");

		comboRestoreCursor();
		setDisabledFlag(false);

		Guilog.out_println(prefixStr + "EXIT");
	}

	public void comboSetToWaitCursor() {
		searchBox.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
	}

	public void comboRestoreCursor() {
		searchBox.setCursor(_searchBoxCursor);
	}

	public void setCloseButtonPreJob(Runnable value) {
		_closeButtonPreJob = value;
	}

	public Runnable getCloseButtonPreJob() {
		return _closeButtonPreJob;
	}

	public void setExpandTreeJob(Runnable value) {
		_expandTreeJob = value;
	}

	/**
	 * Clear action for the close button, run on a thread from Install.threadManager.
	 */
	class CloseButtonAction implements Runnable {

		/**
		 * Volatile because it is set on the UI thread and cleared on the worker thread.
		 */
		private volatile boolean _isActive;

		public void CloseButtonAction() {
			_isActive = false;
		}

		@Override
		public void run() {

			String prefixStr = _classStr + "::CloseButtonAction::run:: ";
			Guilog.out_println(prefixStr + "ENTER");
			
			try {

				/* Run the pre job if one is set; otherwise clear the search text. */
				if (getCloseButtonPreJob() != null) {
					// The pre job runs on the worker thread itself, not through syncExec.
					getCloseButtonPreJob().run();
				}

				else {
					MainGui.display.syncExec(new Runnable() {
						public void run() {
							// The widget may be disposed before the worker reaches the display
							// thread.
							if (isDisposed())
								return;

							Guilog.out_println(prefixStr + "getClearFlag()==" + getClearFlag());

							if (!getClearFlag()) {
								Guilog.out_println(prefixStr + "call searchBox.setText().");
							// Emptying the text fires the modify listener, which queues the tree
							// restore and sets the clear flag, the same path as a user deleting
							// the text.
							searchBox.setText("");
								Guilog.out_println(prefixStr + "call searchBox.setText() finished.");
							}
						}
					});
				}
			} /* try */
			finally {
				// Runs even when the job throws, so the close button never stays blocked.
				setIsActive(false);
			}
			Guilog.out_println(prefixStr + "EXIT");
		}

		public boolean getIsActive() {
			return _isActive;
		}

		public void setIsActive(boolean value) {
			_isActive = value;
		}
	}

	/**
	 * Returns the same combo as getSearchCombo.
	 */
	public Combo getSearchBox() {
		return searchBox;
	}

	public SearchFuncIface getSearchFunc() {
		return _searchFunc;
	}
	
} /* SearchWidget */
