/*
 * Provides a one-row search-and-replace bar with a label and combo for each string, Next/Prev/Skip
 * buttons, and Advanced/Close links. Edits in either combo set a shared modified flag and are
 * copied into the controller's search-replace dialog; search edits also go to the search
 * quick-access bar, and the _propagate flag stops the other view echoing the text back. Enter in
 * the replace field records both strings in history files, reloads the combo lists here and in the
 * other views, then runs the controller's search-replace, while Space skips a match and Esc leaves
 * search mode or closes the bar. History works only after initializeHistory has created the
 * history manager, which happens only in IDE mode.
 */
package pelmeLor;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import run.Install;

public class ReplaceQuickAccess extends ManagedFontComposite {
	
	/**
	 * Prefix that the logger adds to every line it prints.
	 */
	private final static String _classStr = "ReplaceQuickAccess"; 
	
	/**
	 * Source of the search-replace dialog, the search quick-access bar, the editor text and the
	 * search actions this bar triggers.
	 */
	private PelmeLor _controller;
	private AppContext _appContext;
	private Logger _outLog;
	
	public Label sLabel;
	public ComboField searchField;
	public Label rLabel;
	public ComboField replaceField;
	public Button next;
	public Button prev;
	public Button skip;
	public ButtonLink advancedLink;
	public ButtonLink closeLink;
	/**
	 * Preferred size worked out once at the end of the constructor and applied with setSize.
	 */
	private Point _prefSize;
	
	/**
	 * The nine controls in grid-column order; wsz receives the computed sizes of the first eight.
	 */
	Control[] wid;
	Point[] loc;
	Point[] wsz;
	
	/**
	 * Shared by both fields: any non-ignored edit sets it, and committing either string clears it,
	 * so updateSearchCombo followed by updateReplaceCombo records only the search string.
	 */
	boolean modified;
	/**
	 * True after Enter or F5 in the replace field; while true, Space skips a match and Esc only
	 * leaves search mode instead of closing the bar.
	 */
	boolean inSearch;
	/**
	 * One-shot switch: when another view sets it false before writing text here, the next modify
	 * event or combo update is not forwarded, and the flag then returns to true.
	 */
	private boolean _propagate;
	
	/**
	 * Hold the current text and label fonts; each is disposed by a dispose listener on this
	 * composite.
	 */
	FontResource textFont;
	FontResource labelFont;
	
	/**
	 * Raised while combo item lists are replaced, so that setItems/setText calls are not counted
	 * as user edits.
	 */
	private boolean _ignoreModifyEvent;
	/**
	 * Full paths of the search and replace history files; set only by initializeHistory in IDE
	 * mode.
	 */
	private String _searchHistory;
	private String _replaceHistory;
	private HistoryFileManager _historyManager;

	public ReplaceQuickAccess(Composite parent, int style, PelmeLor control) {
		super(parent, style);
		
		_controller = control;
		_appContext = control.getAppContext();
		_outLog = new Logger(Logger.DISABLE_LOGGING,"::"+_classStr+"::");

		getDisplay();
		modified = false;
		inSearch = false;
		_propagate = true;
		
		// The column count equals the control count, so all nine controls sit in a single row.
		int numWid = 9;
		wid = new Control[numWid];
		
		loc = new Point[wid.length];
		wsz = new Point[wid.length];
		
		int spacing = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = wid.length;
		layout.horizontalSpacing = spacing;
		layout.marginWidth = 0;
		// Gives 4 pixels of space above and below the row and no side margin.
		layout.marginHeight = spacing;
		setLayout(layout);

		_prefSize = new Point(0,0);

		// ************************************************************
		// Search
		// ************************************************************
		sLabel = new Label(this, SWT.RIGHT);
		sLabel.setText("Search");
		
		searchField = new ComboField(this, SWT.DROP_DOWN, 16);
		
		// Remove all traverse listeners from the field before adding our own
		Listener[] listListeners = searchField.text.getListeners( SWT.Traverse);
		for (int ii = 0; ii < listListeners.length; ii++) {
			searchField.text.removeListener( SWT.Traverse, listListeners[ii]);
		}
		
		// Only the cases that set doit to true let the key move focus; Shift-Tab is blocked, so
		// focus cannot leave the search field backwards, and unlisted details stay blocked.
		searchField.text.addTraverseListener( new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				event.doit = false;
				switch (event.detail) {
				  case SWT.TRAVERSE_NONE:
					break;		   
				  case SWT.TRAVERSE_ESCAPE:
					event.doit = true;
					break;
				  case SWT.TRAVERSE_RETURN:
					event.doit = true;
					break;
				  case SWT.TRAVERSE_TAB_NEXT:
					event.doit = true;
					break;
				  case SWT.TRAVERSE_TAB_PREVIOUS:
					event.doit = false;
					break;
				  case SWT.TRAVERSE_PAGE_NEXT:
					event.doit = true;
					break;
				}
				
			}
		});
		
		searchField.text.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent event ) {
				try {
					_outLog.setCurrentLogLevel( Logger.DISABLE_LOGGING);
					_outLog.println("ReplaceQuickAccess::searchField::ModifyEvent:: ENTER");
					if (!getIgnoreModifyEvent()) {
						_outLog.println("ReplaceQuickAccess::searchField::ModifyEvent:: not ignored");
						modified = true;
						if (_propagate) {
							SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
							if (srd != null) {
								// The dialog's own propagation is turned off first, so its modify
								// handler does not write the same text back into this bar.
								srd.setPropagate( false);
								srd.setSearchString( searchField.text.getText());
							}
							// Also propagate to QuickAccess
							SearchQuickAccess sqa = _controller.getSearchQuickAccess();
							if (sqa != null) {
								sqa.setPropagate( false);
								sqa.setSearchText( searchField.text.getText());
							}
						}
						_propagate = true;
					}
					_outLog.println("ReplaceQuickAccess::searchField::ModifyEvent:: EXIT");
				}
				finally {
					_outLog.resetCurrentLogLevel();
				}
			}
		});
		

		
		// DefaultSelection (Enter in the combo) moves focus straight to the replace field.
		searchField.text.addListener( SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				_outLog.println("ReplaceQuickAccess::searchField::SWT.DefaultSelection:: ENTER");
				replaceField.text.setFocus();
				_outLog.println("ReplaceQuickAccess::searchField::SWT.DefaultSelection:: EXIT");
			}
		});
		
		searchField.text.addListener( SWT.KeyDown, new ListenerTrSafe(_controller) {
			public void run(Event event) {
				try {
					_outLog.setCurrentLogLevel( Logger.DISABLE_LOGGING);
					_outLog.println("ReplaceQuickAccess::searchField::KeyDown " + "ENTER");
				
					// Wraps the raw event so its keyCode can be matched against keys and
					// shortcuts.
					VerifyEvent vEvent = new VerifyEvent( event);
				
					// F5: pass the current field texts on to the search dialog
					if (vEvent.keyCode == SWT.F5) {
						SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
						if (modified ) {
							srd.setSearchString( searchField.text.getText()); 
							srd.setReplaceString( replaceField.text.getText()); 
							modified = false;
						}
					}
					// The F5 sync runs before the shortcut check, so it happens even when F5 is
					// also a shortcut; a consumed shortcut cancels the key and skips the Enter/Esc
					// handling.
					if (_controller.checkShortCutKey(vEvent, true)) {
						_outLog.println("ReplaceQuickAccess::searchField:: processedShortCut");
						event.doit = false;
						return;
					}
					
					switch (vEvent.keyCode) {
						case SWT.CR:
						case SWT.KEYPAD_CR:
							_outLog.println("ReplaceQuickAccess::searchField::KeyDown:: SWT.CR");
							doCR( event);
							break;
						case SWT.ESC:
							_outLog.println("ReplaceQuickAccess::searchField::KeyDown:: SWT.ESC");
							doESC( event);
							break;
						default:
							// Any other key leaves search mode.
							setInSearch( false);
							break;
					}
					_outLog.println("ReplaceQuickAccess::searchField::KeyDown EXIT");
				}
				finally {
					_outLog.resetCurrentLogLevel();
				}
			}
			
			private void doCR( Event event) {
				_outLog.println( "ReplaceQuickAccess::searchField::KeyDown::doCR ENTER");
				replaceField.text.setFocus();
				_outLog.println( "ReplaceQuickAccess::searchField::keyDown::doCR EXIT");
			}
			
			private void doESC( Event event) {
				closeSearch();
			}
		});
		
		// ************************************************************
		// Replace
		// ************************************************************
		rLabel = new Label(this, SWT.RIGHT);
		rLabel.setText("Replace");
		
		replaceField = new ComboField(this, SWT.DROP_DOWN, 16);
		
		// Same filtering as the search field, except Shift-Tab is allowed here, so focus can move
		// back to the search field.
		replaceField.text.addTraverseListener( new TraverseListener() {
			public void keyTraversed( TraverseEvent event) {
				event.doit = false;
				switch (event.detail) {
				  case SWT.TRAVERSE_NONE:
					  break;		   
				  case SWT.TRAVERSE_ESCAPE:
					  _outLog.println("ButtonLink::keyTraversed:: ESCAPE");
					  event.doit = true;
					  break;
				  case SWT.TRAVERSE_RETURN:
					  _outLog.println("ButtonLink::keyTraversed:: RETURN");
					  event.doit = true;
					  break;
				  case SWT.TRAVERSE_TAB_NEXT:
					  event.doit = true;
					  break;
				  case SWT.TRAVERSE_TAB_PREVIOUS:
					  event.doit = true;
					  break;
				  case SWT.TRAVERSE_PAGE_NEXT:
					  event.doit = true;
					  break;
				  default:
					  break;
				  }
			}
		});
		
		// Unlike the search field, replace edits are forwarded only to the dialog, since the
		// search quick-access bar has no replace string.
		replaceField.text.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent event ) {
				try {
					_outLog.setCurrentLogLevel( Logger.DISABLE_LOGGING);
					_outLog.println("ReplaceQuickAccess::replaceField::ModifyEvent:: ENTER");
					if (!getIgnoreModifyEvent()) {
						_outLog.println("ReplaceQuickAccess::replaceField::ModifyEvent:: not ignored");
						modified = true;
						if (_propagate) {
							SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
							if (srd != null) {
								srd.setPropagate( false);
								srd.setReplaceString( replaceField.text.getText());
							}
						}
						_propagate = true;
					}
					_outLog.println("ReplaceQuickAccess::replaceField::ModifyEvent:: EXIT");
				}
				finally {
					_outLog.resetCurrentLogLevel();
				}
			}
		});
		
		replaceField.text.addListener( SWT.KeyDown, new ListenerTrSafe(_controller) {
			public void run( Event event) {
				VerifyEvent vEvent = new VerifyEvent( event);
				
				// F5: pass the current field texts on to the search dialog
				if (vEvent.keyCode == SWT.F5) {
					SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
					if (modified ) {
						srd.setSearchString( searchField.text.getText()); 
						srd.setReplaceString( replaceField.text.getText()); 
						modified = false;
					}
					// F5 in the replace field also enters search mode, so Space then skips
					// matches.
					setInSearch( true);
				}
				if (_controller.checkShortCutKey(vEvent, true)) {
					_outLog.println("ReplaceQuickAccess::replaceField:: processedShortCut");
					event.doit = false;
					return;
				}
				
				switch (vEvent.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					_outLog.println("ReplaceQuickAccess::replaceField::KeyDown:: SWT.CR");
					doCR( event);
					break;
				case SWT.ESC:
					_outLog.println("ReplaceQuickAccess::replaceField::KeyDown:: SWT.ESC");
					doESC( event);
					break;
				case SWT.SPACE:
					_outLog.println("ReplaceQuickAccess::replaceField::KeyDown:: SPF.SPACE");
					// While a search is in progress, skip the current occurrence
					if (getInSearch()) {
						_outLog.println("ReplaceQuickAccess::replaceField::KeyDown:: getInSearch()");
						// Cancelling the key keeps the space out of the replace text.
						event.doit = false;
						skipOccurance();
					}
					break;
				default:
					setInSearch( false);
					break;
				}
				_outLog.println( "ReplaceQuickAccess::replaceField::KeyDown EXIT");
			}
			
			// Enter enters search mode, commits changed strings to history and combos, and runs
			// one search-replace step; a SearchException is reported in a warning popup on the
			// dialog's shell.
			public void doCR( Event event) {
				_outLog.println( "ReplaceQuickAccess::replaceField::KeyDonw::doCR ENTER");
				setInSearch( true);
				SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
				// History files are written before the combos are refreshed, because the combo
				// refresh reloads its item lists from those files.
				if (modified) {
					modified = false;
					addToSearchHistory();
					addToReplaceHistory();
					addToSearchComboAll();
					addToReplaceComboAll();
				}
				try {
					_controller.doSearchReplace();
				}
				catch (SearchException ex) {
					new WarningPopup( srd.getShell(), ex.getMessage());
				}
				_outLog.println( "ReplaceQuickAccess::replaceField::keyDown::doCR EXIT");
			}
			
			// Esc works in two steps: the first press leaves search mode, and a press outside
			// search mode closes the bar.
			public void doESC( Event event) {
				if (getInSearch()) {
					setInSearch( false);
				} else {
					closeSearch();
				}
			}
		});
		
		// **********************************************************
		// Buttons (Next, Prev, Skip, Advanced, Close)
		// **********************************************************
		next = new Button(this, SWT.PUSH);
		next.setText("Next");
		
		prev = new Button(this, SWT.PUSH);
		prev.setText("Prev");
		
		skip = new Button(this, SWT.PUSH);
		skip.setText("Skip");
		
		advancedLink = new ButtonLink( _appContext, this, SWT.NONE);
		advancedLink.setText("Advanced");
		advancedLink.addSelectionListener( new SelectionAdapterTrSafe(_controller) {
			public void run( SelectionEvent event) {
				_controller.openSearchReplaceDialog();
			}
		});
		
		closeLink = new ButtonLink( _appContext, this, SWT.NONE);
		closeLink.setText("Close");
		closeLink.addSelectionListener( new SelectionAdapterTrSafe(_controller) {
			public void run( SelectionEvent event) {
				closeSearch();
			}
		});
		
		// Replace the traverse handling of closeLink (CR and ESC)
		Listener[] listListeners1 = closeLink.getListeners( SWT.Traverse);
		for (int ii = 0; ii < listListeners1.length; ii++) {
			closeLink.removeListener( SWT.Traverse, listListeners1[ii]);
		}
		// Return fires the link's selection, which closes the bar; Tab forward is blocked so focus
		// stays on this last control, while Shift-Tab and Escape pass.
		closeLink.addTraverseListener( new TraverseListener() {
			public void keyTraversed( TraverseEvent event) {
				event.doit = false;
				switch (event.detail) {
				  case SWT.TRAVERSE_NONE:
					break;		   
				  case SWT.TRAVERSE_ESCAPE:
					event.doit = true;
					break;
				  case SWT.TRAVERSE_RETURN:
					closeLink.sendSelectionEvent( new Event());
					event.doit = true;
					break;
				  case SWT.TRAVERSE_TAB_NEXT:
					event.doit = false;
					break;
				  case SWT.TRAVERSE_TAB_PREVIOUS:
					event.doit = true;
					break;
				  case SWT.TRAVERSE_PAGE_NEXT:
					event.doit = true;
					break;
				}
			}
		});
		
		this.addDisposeListener( new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				labelFont.dispose();
			}
		});
		
		this.addDisposeListener( new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				textFont.dispose();
			}
		});
		
		textFont = new FontResource();
		labelFont = new FontResource();
		
		// setFont copies this font into textFont and a bold copy into labelFont, so the temporary
		// resource can be disposed straight away.
		FontResource fr = new FontResource( _controller.getEditorProps().fonts.command);
		setFont( fr);
		fr.dispose();

		int idx = 0;
		wid[idx++] = sLabel;
		wid[idx++] = searchField;
		wid[idx++] = rLabel;
		wid[idx++] = replaceField;
		wid[idx++] = next;
		wid[idx++] = prev;
		wid[idx++] = skip;
		wid[idx++] = advancedLink;
		wid[idx++] = closeLink;
		
		// Center all gadgets but the last one
		int ii;
		// The loop stops one short, leaving ii at 8 so closeLink, the last control, gets end
		// alignment below.
		for ( ii=0; ii<wid.length-1; ii++) {
			GridData gd = new GridData( SWT.CENTER, SWT.CENTER, false, false);
			wid[ii].setLayoutData( gd);
			wsz[ii] = wid[ii].computeSize( SWT.DEFAULT, SWT.DEFAULT, true);
		}
		// Align last gadget to the end
		GridData gd = new GridData( SWT.END, SWT.CENTER, false, false);
		wid[ii].setLayoutData( gd);
		// Measured after every control has layout data, so the size covers the whole row.
		_prefSize = super.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		setSize( _prefSize);

		_ignoreModifyEvent = false;
	}
	
	/**
	 * Only delegates to the parent class, so the measured size follows the grid layout.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize( wHint, hHint, changed);
	}
	
	/**
	 * Leaves search mode and puts focus in the search field.
	 */
	public void initialize() {
		setInSearch( false);
		getSearchField().setFocus();
	}
	
	/**
	 * Creates the history manager in IDE mode, fills each combo from its history file, and shows
	 * the file's first entry as the current text. A non-empty editor selection then replaces the
	 * search text, which is finally fully selected so typing overwrites it.
	 */
	public void initializeHistory() {
		if (_controller.getIDEMode()) {
			_outLog.println( "ReplaceQuickAccess::initializeHistory:: getIDEMode()==true; create HistoryManager");
			_searchHistory = Install.historyDir.toString() + File.separator + Install.editorSearchHistory;
			_replaceHistory = Install.historyDir.toString() + File.separator + Install.editorReplaceHistory;
			_historyManager = new HistoryFileManager();
		}

		if (_historyManager != null) {
			_outLog.println( "ReplaceQuickAccess::initializeHistory:: _historyManager != null");
			String[] newHistoryArray = _historyManager.loadFileStringArray( getShell(), _searchHistory, false, false);
			int size = newHistoryArray.length;
			// An empty history file leaves the combo's items and text unchanged.
			if (size > 0) {
				searchField.text.setItems( newHistoryArray);
				searchField.text.setText( newHistoryArray[0]);
			}
		}
		
		if (_historyManager != null) {
			String[] newHistoryArray = _historyManager.loadFileStringArray( getShell(), _replaceHistory, false, false);
			int size = newHistoryArray.length;
			if (size > 0) {
				replaceField.text.setItems( newHistoryArray);
				replaceField.text.setText( newHistoryArray[0]);
			}
		}

    	// Only the first string of the editor selection is used, and only when the text object and
    	// the selection bounds both exist.
    	if ((_controller.getTextObject() != null) && (_controller.getSelectionBounds() != null)) {
			ArrayList<String> list = _controller.getTextObject().getSelection( _controller.getSelectionBounds());
			if (list.size() > 0) {
				getSearchField().setText( list.get(0));
			}
    	}

		Combo combo = getSearchField();
		String str = combo.getText();
		_outLog.println( "ReplaceQuickAccess::initializeHistory::          str="+ str);
		_outLog.println( "ReplaceQuickAccess::initializeHistory:: str.length()="+ str.length());
		// Empty text gets no selection range; otherwise the range (0, length) selects all of it.
		if (str.length() > 0) {
			combo.setSelection( new Point(0,str.length()));
		}
	}
	
	/**
	 * Applies the font to both combos and stores a copy in textFont for later disposal.
	 */
	public void setTextFont( FontResource fr) {
		searchField.text.setFont( fr.getResource());
		replaceField.text.setFont( fr.getResource());

		textFont.setResource( fr);
	}
	
	public void setLabelFont( FontResource fr) {
		sLabel.setFont( fr.getResource());
		rLabel.setFont( fr.getResource());
		
		labelFont.setResource( fr);
	}
	
	/**
	 * Uses one font for the combos, buttons and links, and a bold variant of it for the two
	 * labels.
	 */
	public void setFont( FontResource fr) {
		
		searchField.text.setFont( fr.getResource());
		replaceField.text.setFont( fr.getResource());
		next.setFont( fr.getResource());
		prev.setFont( fr.getResource());
		skip.setFont( fr.getResource());
		advancedLink.setFont( fr.getResource());
		closeLink.setFont( fr.getResource());
		
		textFont.setResource( fr);

		// Labels use a bold variant of the same font
		FontData[] fd = fr.getResource().getFontData();
		// Adds bold to every font-data entry and keeps existing style bits, so italic becomes bold
		// italic.
		for (int kk=0; kk<fd.length; kk++ ) {
			int style = fd[kk].getStyle();
			style |= SWT.BOLD;
			fd[kk].setStyle( style);
		}
		// labelFont takes its own copy through setResource, so this temporary resource can be
		// disposed after the labels are set.
		FontResource fontr = new FontResource( getDisplay(), fd);
		sLabel.setFont( fontr.getResource());
		rLabel.setFont( fontr.getResource());
		labelFont.setResource( fontr);
		fontr.dispose();
	}
	
	public void setFont( FontResource[] fr) {
	}
	
	public String getSearchText() {
		return searchField.text.getText();
	}
	
	public String getReplaceText() {
		return replaceField.text.getText();
	}
	
	public Combo getSearchField() {
		return searchField.text;
	}
	
	public Combo getReplaceField() {
		return replaceField.text;
	}
	
	/**
	 * Leaves search mode, hides this bar and its parent, and re-lays out the controller. It then
	 * closes the dialog, returns focus to the editor text and clears the message line.
	 */
	public void closeSearch() {
		setInSearch( false);
		getParent().setVisible(false);
		
		setVisible( false);
		
		_controller.layout( true);
		_controller.getSearchReplaceDialog().closeDialog();
		_controller.getStyledText().setFocus();
		_controller.getMessageText().setText("");
	}
	
	public void setInSearch( boolean flag) {
		inSearch = flag;
	}
	
	public boolean getInSearch() {
		return inSearch;
	}
	
	/**
	 * Asks the controller to skip the current match; a SearchException appears in a warning popup.
	 */
	public void skipOccurance() {
		try {
			_controller.doSearchSkip();
		}
		catch (SearchException ex) {
			new WarningPopup( getShell(), ex.getMessage());
		}
	}
	
	public boolean getPropagate() {
		return _propagate;
	}
	
	/**
	 * Other views call this with false just before writing text here, so that the write is not
	 * sent back to them.
	 */
	public void setPropagate( boolean flag) {
		_propagate = flag;
	}
	
	/**
	 * Setting the text fires the modify listener, which marks the bar modified and may forward the
	 * string.
	 */
	public void setSearchText( String str) {
		searchField.text.setText( str);
	}
	
	public void setReplaceText( String str) {
		replaceField.text.setText( str);
	}
	
	// ***********************************************
	// History
	// ***********************************************

	public void addToSearchHistory() {
		String str = searchField.text.getText();
		
		if (_historyManager != null  && str.length() > 0) {
			_historyManager.updateHistory( getShell(), new File( _searchHistory), str, -1, false);
		}
	}
	public void addToReplaceHistory() {
		String str = replaceField.text.getText();
		
		if (_historyManager != null  && str.length() > 0) {
			_historyManager.updateHistory( getShell(), new File( _replaceHistory), str, -1, false);
		}
	}
	
	
	/**
	 * Reloads the search items from history and, unless propagation is off, pushes them to the
	 * quick-access bar and the dialog. Each receiver has modify handling suppressed around the
	 * update, so the new list does not count as an edit there.
	 */
	public void addToSearchComboAll() {
		String[] val = addToSearchCombo();
		if (val != null && _propagate) {
			SearchQuickAccess sqa = _controller.getSearchQuickAccess();
			if (sqa != null) {
				sqa.setIgnoreModifyEvent( true);
				sqa.setCombo( val);
				sqa.setIgnoreModifyEventAsync( false);
			}
			SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
			if (srd != null) {
				srd.setIgnoreModifyEvent( true);
				srd.setSearchCombo( val);
				srd.setIgnoreModifyEventAsync( false);
			}
		}
		// Resets the one-shot flag, even when nothing was pushed.
		_propagate = true;
	}
	
	/**
	 * Returns null when the search text is empty or no history manager exists; in the second case
	 * the combo's items are cleared.
	 */
	public String[] addToSearchCombo() {
		String str = searchField.text.getText();
		String[] val = null;
		if (str.length() > 0) {
			val = loadFromSearchHistory();
			
			// Suppresses modify events around the item reload, so it does not set modified or
			// forward text.
			setIgnoreModifyEvent( true);
			setSearchCombo( val);
			setIgnoreModifyEventAsync( false);
		}
		return val;
	}
	
	public void addToReplaceComboAll() {
		String[] val = addToReplaceCombo();
		if (val != null && _propagate) {
			SearchReplaceDialog srd = _controller.getSearchReplaceDialog();
			if (srd != null) {
				srd.setIgnoreModifyEvent( true);
				srd.setReplaceCombo( val);
				srd.setIgnoreModifyEventAsync( false);
			}
		}
		_propagate = true;
	}
	
	/**
	 * Same as addToSearchCombo, but for the replace combo and its history file.
	 */
	public String[] addToReplaceCombo() {
		String str = replaceField.text.getText();
		String[] val = null;
		if (str.length() > 0) {
			val = loadFromReplaceHistory();
			
			setIgnoreModifyEvent( true);
			setReplaceCombo( val);
			setIgnoreModifyEventAsync( false);
		}
		return val;
	}
	
	/**
	 * Returns null when history is not enabled.
	 */
	public String[] loadFromSearchHistory() {
		String[] newHistoryArray = null;
		if (_historyManager != null) {
			newHistoryArray = _historyManager.loadFileStringArray( getShell(), _searchHistory, false, false);
		}
		return newHistoryArray;
	}
	
	public String[] loadFromReplaceHistory() {
		String[] newHistoryArray = null;
		if (_historyManager != null) {
			newHistoryArray = _historyManager.loadFileStringArray( getShell(), _replaceHistory, false, false);
		}
		return newHistoryArray;
	}
	
	/**
	 * The current text is saved and restored around setItems, so replacing the list keeps what the
	 * user typed; a null or empty list clears all items.
	 */
	public void setSearchCombo( String[] val) {
		String str = searchField.text.getText();
		if (val != null && val.length > 0) {
			searchField.text.setItems( val);
		}
		else {
			searchField.text.setItems( new String[0]);
		}
		searchField.text.setText( str);
	}
	
	public void setReplaceCombo( String[] val) {
		String str = replaceField.text.getText();
		if (val != null && val.length > 0) {
			replaceField.text.setItems( val);
		}
		else {
			replaceField.text.setItems( new String[0]);
		}
		replaceField.text.setText( str);
	}
	
	public void setIgnoreModifyEvent( boolean val) {
		_ignoreModifyEvent = val;
	}
	
	/**
	 * Here the flag is set at once, the same as setIgnoreModifyEvent.
	 */
	public void setIgnoreModifyEventAsync( boolean val) {
		setIgnoreModifyEvent( val);
	}
	
	public boolean getIgnoreModifyEvent() {
		return _ignoreModifyEvent;
	}
	
	// ********************************************************************
	// Provide an event hook to update Find combo
	public void updateSearchCombo() {
		String prefixStr = "ReplaceQuickAccess::updateSearchCombo:: ";
		_outLog.println( prefixStr + "ENTER");
		if (modified) {
			_outLog.println( prefixStr + "modified == true");
			modified = false;
			addToSearchHistory();
			addToSearchComboAll();
		}
		_outLog.println( prefixStr + "EXIT");
	}
	
	/**
	 * Commits the replace string to history and to the dialog's replace combo, but only when an
	 * edit is pending.
	 */
	public void updateReplaceCombo() {
		String prefixStr = "ReplaceQuickAccess::updateReplaceCombo:: ";
		_outLog.println( prefixStr + "ENTER");
		if (modified) {
			_outLog.println( prefixStr + "modified == true");
			modified = false;
			addToReplaceHistory();
			addToReplaceComboAll();
		}
		_outLog.println( prefixStr + "EXIT");
	}
	
}
