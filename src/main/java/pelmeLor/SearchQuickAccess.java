/*
 * Builds a one-row search bar of seven controls: a label, an editable combo, Next and Prev
 * buttons, an ignore-case check box, and Advanced and Close links. Typing in the combo sets a
 * modified flag and mirrors the text into the controller's search/replace dialog and replace bar,
 * each told beforehand not to echo it back. Enter records the text in the history file, reloads
 * the combo lists of all three views from that file, then runs the controller's search. Escape
 * first clears the in-search state and, on a second press, closes the bar. The _propagate and
 * _ignoreModifyEvent flags stop update loops between the synced views.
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

public class SearchQuickAccess extends ManagedFontComposite {
  private final static String _classStr="SearchQuickAccess";
  private PelmeLor _controller;
  private AppContext _appContext;
  /**
   * Created with logging disabled; each handler also sets the disabled level on entry and resets
   * it in a finally block.
   */
  private Logger _outLog;
  
  public Label sLabel;
  public ComboField searchField;
  public Button next,prev;
  public Button ignoreCase;
  public ButtonLink advancedLink;
  public ButtonLink closeLink;
  
  private Point _prefSize;
  /**
   * Holds the seven controls in grid column order; wsz gets computed sizes for all but the last
   * entry.
   */
  Control[] wid;
  Point[] loc;
  Point[] wsz;

  /**
   * Set by user edits and ignore-case changes, cleared by updateSearchCombo, so Enter on unchanged
   * text does not add it to history again.
   */
  boolean modified;
  
  /**
   * True after Enter has run a search, so the next Escape only clears it and a second Escape
   * closes the bar.
   */
  boolean inSearch;
  /**
   * One-shot suppression flag: a peer view sets it false before changing this text, the modify
   * handler then skips mirroring and sets it back to true.
   */
  private boolean _propagate;
  
  FontResource textFont;
  FontResource labelFont;
  /**
   * While true, the modify listener ignores the event completely and does not even set modified;
   * used while combo items are replaced programmatically.
   */
  private boolean _ignoreModifyEvent;

	/**
	 * Path of the search history file; it and _historyManager are only set in IDE mode.
	 */
	private String _searchHistory;
	/**
	 * Stays null outside IDE mode, which turns every history load and update below into a no-op.
	 */
	private HistoryFileManager _historyManager;

  public SearchQuickAccess(Composite parent, int style, PelmeLor control) {
    super(parent, style);
    _controller = control;
    _appContext = _controller.getAppContext();
    _outLog = new Logger(Logger.DISABLE_LOGGING, "::SearchQuickAccess::");
    getDisplay();

    modified=false;
    inSearch = false;
    _propagate = true;
    
    // Must match the number of controls stored in wid below; the grid gets one column per control
    // so they all sit in one row.
    int numWid = 7;
    wid = new Control[numWid];
    loc = new Point[numWid];
    wsz = new Point[numWid];
    
    int spacing = 4;
    GridLayout layout = new GridLayout();
      layout.numColumns = wid.length;
      layout.horizontalSpacing = spacing;
      layout.marginWidth=0;
      layout.marginHeight=spacing; 
    setLayout(layout);
    
    _prefSize=new Point(0,0);
    sLabel = new Label(this,SWT.RIGHT);
      sLabel.setText("Search");

    searchField = new ComboField(this, SWT.DROP_DOWN, 24);
      // Removes the combo's existing traverse listeners so that only the listener added next
      // decides which traversals go through.
      Listener[] listListeners=searchField.text.getListeners(SWT.Traverse);
      for(int ii=0;ii<listListeners.length;ii++) {
        searchField.text.removeListener(SWT.Traverse,listListeners[ii]);
      }
      // Allows Escape, Return, Tab forward and Page Next; Tab backward and every other traversal
      // are blocked, so focus cannot move backward out of the field.
      searchField.text.addTraverseListener(new TraverseListener() {
        public void keyTraversed(TraverseEvent event) {
          event.doit=false;
          switch(event.detail) {
            case SWT.TRAVERSE_ESCAPE:
              event.doit=true;
              break;
            case SWT.TRAVERSE_RETURN:
              event.doit=true;
              break;
            case SWT.TRAVERSE_TAB_PREVIOUS:
              event.doit=false;
              break;
            case SWT.TRAVERSE_TAB_NEXT:
              event.doit=true;
              break;
            case SWT.TRAVERSE_PAGE_NEXT:
              event.doit=true;
              break;
            default:
              break;
          }
        }
      });
      
      searchField.text.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent event) {
          try{_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            String prefixStr=_classStr+"::searchField::ModifyEvent:: ";
            _outLog.println(prefixStr+"ENTER");
  
            // Programmatic updates that set the ignore flag are skipped here, so they neither mark
            // the text modified nor echo it to the other views.
            if(!getIgnoreModifyEvent()) {
              _outLog.println(prefixStr+"not ignored");
              modified=true;
              
              // Example: when the dialog calls setPropagate(false) before writing its text here,
              // modified becomes true but nothing is sent back to the dialog or the replace bar.
              if(_propagate) {
                _outLog.println(prefixStr+"_propagate==true.");
                SearchReplaceDialog srd=_controller.getSearchReplaceDialog();
                if(srd!=null) {
                  // Each receiver is switched to non-propagating first, so its own modify handler
                  // does not send the text back here.
                  srd.setPropagate(false);
                  srd.setSearchString(searchField.text.getText());
                }
  
                ReplaceQuickAccess rqa=_controller.getReplaceQuickAccess();
                if(rqa!=null) {
                  rqa.setPropagate(false);
                  rqa.setSearchText(searchField.text.getText());
                }
              } 
              // Restores propagation after every non-ignored event, so only the single update that
              // followed setPropagate(false) is suppressed.
              _propagate=true;
            }
            
            _outLog.println(prefixStr+"EXIT");
          }finally{_outLog.resetCurrentLogLevel();}
        }
      });
      

      searchField.text.addListener(SWT.KeyDown,new ListenerTrSafe(_controller) {
        public void run(Event event) {
          try{_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            String prefixStr=_classStr+"::searchField::KeyDown ";
            _outLog.println(prefixStr+"ENTER");

            VerifyEvent vEvent = new VerifyEvent(event);
            _outLog.println("    vEvent.stateMask"+vEvent.stateMask);
            _outLog.println("    vEvent.character"+vEvent.character);
            _outLog.println("    vEvent.keyCode"+vEvent.keyCode);
            // A key the controller consumes as a shortcut is stopped here (doit=false) and never
            // reaches the combo or the Enter/Escape handling.
            if(_controller.checkShortCutKey(vEvent,true)) {
              _outLog.println(_classStr+"::searchField:: processedShortCut");
              event.doit=false;
              return;
            }
              
            switch(vEvent.keyCode) {
              case SWT.CR:
              case SWT.KEYPAD_CR:
                _outLog.println(_classStr+"::searchField::KeyDown:: SWT.CR");
                doCR(event);
                break;
              case SWT.ESC:
                _outLog.println(_classStr+"::searchField::KeyDown:: SWT.ESC");
                doESC(event);
                break;
              default:
                // Any other key, ordinary typing included, ends the in-search state, so a single
                // Escape afterwards closes the bar.
                setInSearch(false);
                break;
            }
  
            _outLog.println(prefixStr+"EXIT");
          }finally{_outLog.resetCurrentLogLevel();}
        }
        
        public void doBusy(Event event) {
        }
        
        private void doCR(Event event) {
          String prefixStr=_classStr+"::searchField::KeyDown::doCR ";
          _outLog.println(prefixStr+"ENTER");
  
          _controller.getSearchReplaceDialog();
          
          // Marked before searching, so an Escape after a search only leaves the search state
          // instead of closing.
          setInSearch(true);

          // History and combo lists are updated before the search, so the string is recorded even
          // if doSearch throws.
          updateSearchCombo();
          try {
            _controller.doSearch();
          }catch(SearchException ex) {
            new WarningPopup(getShell(),ex.getMessage());
          }
          // Keeps the Enter key from reaching the combo itself.
          event.doit=false;
          _outLog.println(prefixStr+"EXIT");
        }
        
        // Two-stage Escape: the first press after a search clears the flag, the next one closes
        // the bar.
        private void doESC(Event event) {
          if(getInSearch()) {
            setInSearch(false);
          }else {
            // closeSearch also resets the in-search flag
            closeSearch();
          }
        }
      });
      
    next = new Button(this, SWT.PUSH);
      next.setText("Next");
      // Same replacement of traverse handling as the combo, but here Tab backward is allowed, so
      // it can return focus to the search field.
      Listener[] listListeners1=next.getListeners(SWT.Traverse);
      for(int ii=0;ii<listListeners1.length;ii++) {
        next.removeListener(SWT.Traverse,listListeners1[ii]);
      }
      next.addTraverseListener(new TraverseListener() {
        public void keyTraversed(TraverseEvent event) {
          String prefixStr = _classStr+"::next::keyTraversed:: ";
          _outLog.println(_classStr+"::next::keyTraversed::");
          event.doit=false;
          switch(event.detail) {
            case SWT.TRAVERSE_ESCAPE:
              event.doit=true;
              break;
            case SWT.TRAVERSE_RETURN:
              event.doit=true;
              break;
            case SWT.TRAVERSE_TAB_PREVIOUS:
              _outLog.println(prefixStr+"case SWT.TRAVERSE_TAB_PREVIOUS");
              event.doit=true;
              break;
            case SWT.TRAVERSE_TAB_NEXT:
              event.doit=true;
              break;
            case SWT.TRAVERSE_PAGE_NEXT:
              event.doit=true;
              break;
            default:
              _outLog.println(prefixStr+"default case: event.doit="+event.doit);
              _outLog.println(prefixStr+"default case: event.detail="+event.detail);
              break;
          }
        }
      });
      
    prev = new Button(this, SWT.PUSH);
      prev.setText("Prev");
      
    ignoreCase = new Button(this, SWT.CHECK);
      ignoreCase.setText("Ignore Case");
      ignoreCase.addSelectionListener(new SelectionAdapterTrSafe(_controller) {
        public void run(SelectionEvent event) {
          String prefixStr=_classStr+"::ignoreCase::selection listener";
          _outLog.println(prefixStr);
          
          // The check state is mapped onto the dialog's search type, and the dialog is flagged
          // changed so it picks up the new mode.
          if(ignoreCase.getSelection()) {
            _controller.getSearchReplaceDialog().setSearchType(SearchReplaceUtility.CASE_IGNORE);
          }else {
            _controller.getSearchReplaceDialog().setSearchType(SearchReplaceUtility.CASE_SENSITIVE);
          }
          _controller.getSearchReplaceDialog().setChanged(true);
          // Marking modified makes the next Enter rewrite the history and combo lists.
          modified=true;
        }
        
        public void doBusy(SelectionEvent event) {
          String prefixStr=_classStr+"::ignoreCase::selection listener:: ";
          // Inverts the selection that the click just toggled, leaving the check box in its
          // previous state.
          boolean selection=ignoreCase.getSelection();
          _outLog.println(prefixStr+"getSelection()="+selection);
          ignoreCase.setSelection(!selection);
          _outLog.println(prefixStr+"getSelection()="+ignoreCase.getSelection());
        }
      });

    advancedLink = new ButtonLink(_appContext, this, SWT.NONE);
      advancedLink.setText("Advanced");
      advancedLink.addSelectionListener(_controller.new SelectionAdapterTrSafe() {
        public void run(SelectionEvent event) {
          _controller.openSearchReplaceDialog();
        }
      });
      
    closeLink = new ButtonLink(_appContext, this, SWT.NONE);
      closeLink.setText("Close");
      // Closing goes through closeSearch, the same path used by Escape and by Return on this link.
      closeLink.addSelectionListener(_controller.new SelectionAdapterTrSafe() {
        public void run(SelectionEvent event) {
          String prefixStr=_classStr+"::closeLink::Selection:: ";
          _outLog.println(prefixStr+"ENTER");

          closeSearch();
          
          _outLog.println(prefixStr+"EXIT");
        }
      });
      // The link's default traverse listeners are replaced so that Tab forward stops here, making
      // it the last focus stop of the bar.
      Listener[] closeListListeners=closeLink.getListeners(SWT.Traverse);
      for(int ii=0;ii<closeListListeners.length;ii++) {
        closeLink.removeListener(SWT.Traverse,closeListListeners[ii]);
      }
      closeLink.addTraverseListener(new TraverseListener() {
        public void keyTraversed(TraverseEvent event) {
          String prefixStr="closeLink::keyTraversed:: ";
          _outLog.println("closeLink::keyTraversed::");
          event.doit=false;
          switch(event.detail) {
            case SWT.TRAVERSE_PAGE_NEXT:
              event.doit=true;
              break;
            case SWT.TRAVERSE_TAB_PREVIOUS:
              event.doit=true;
              break;
            case SWT.TRAVERSE_TAB_NEXT:
              event.doit=false;
              break;
            case SWT.TRAVERSE_RETURN:
              prefixStr+="SWT.TRAVERSE_RETURN";
              _outLog.println(prefixStr);
              // Return fires the link's selection listener by hand, which runs closeSearch.
              closeLink.sendSelectionEvent( new Event() );
              event.doit=false;
              break;
            case SWT.TRAVERSE_ESCAPE: {
              prefixStr+="SWT.TRAVERSE_ESCAPE";
              _outLog.println(prefixStr);
              if(getInSearch()) {
                setInSearch(false);
              }else {
                // closeSearch also resets the in-search flag
                closeSearch();
              }
              
              break; }
            default:
              break;
          }
        }
      });

    // Disposal reads textFont and labelFont; they are assigned just below in the constructor,
    // before any dispose can occur.
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
        textFont.dispose();
      }
    });
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
        labelFont.dispose();
      }
    });
    
    // Both holders must exist before setFont is called, because setFont stores resources into
    // them.
    textFont = new FontResource();
    labelFont = new FontResource();

    // The temporary wrapper is disposed once setFont has applied it to the widgets and passed it
    // to textFont and labelFont through setResource.
    FontResource fr=new FontResource(_controller.getEditorProps().fonts.command);
    setFont(fr);
    fr.dispose();

    // Assignment order here sets the left-to-right column order in the grid.
    int idx=0;
    wid[idx++]=sLabel;
    wid[idx++]=searchField;
    wid[idx++]=next;
    wid[idx++]=prev;
    wid[idx++]=ignoreCase;
    wid[idx++]=advancedLink;
    wid[idx++]=closeLink;

    int ii;
    // Stops one short of the end: the first six controls are centred in their cells and measured,
    // while the loop index is left pointing at closeLink.
    for(ii=0;ii<wid.length-1;ii++) {
      GridData gd = new GridData(SWT.CENTER,SWT.CENTER,false,false);
      wid[ii].setLayoutData(gd);
      wsz[ii]=wid[ii].computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
    }
    
    // closeLink alone is aligned to the end of its cell.
    GridData gd=new GridData(SWT.END,SWT.CENTER,false,false);
    wid[ii].setLayoutData(gd);
    
    // Computed only after every control has layout data, so the preferred size covers the whole
    // row.
    _prefSize=super.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
    setSize(_prefSize);

    _ignoreModifyEvent = false;
	  
    __didCR=false;
  }

  /**
   * Delegates unchanged to the superclass.
   */
  public Point computeSize(int widthHint, int heightHint, boolean changed) {
    return super.computeSize(widthHint,heightHint,changed);
  }

  public void initialize() {
    String prefixStr=_classStr+"::initialize:: ";
    _outLog.println(prefixStr+"ENTER");
    
    Combo combo=getSearchField();
    
    // Clears any leftover search state so the first Escape after opening closes the bar.
    setInSearch(false);
    
    combo.setFocus();
    String str=combo.getText();
    _outLog.println(prefixStr+"str="+str);
    _outLog.println(prefixStr+"str.length()="+str.length());
    
    _outLog.println(prefixStr+"EXIT");
  }

  public void initializeHistory() {
    // Only IDE mode creates a history manager; otherwise the history block below is skipped.
    if(_controller.getIDEMode()) {
      _outLog.println(_classStr+"::initializeHistory:: getIDEMode()==true; create HistoryManager");
      _searchHistory=Install.historyDir.toString()+File.separator+Install.editorSearchHistory;
      _historyManager=new HistoryFileManager();
    }
    
    // get the previous search list
    if(_historyManager!=null) {
      _outLog.println(_classStr+"::initializeHistory:: _historyManager != null");

      String[] newHistoryArray=_historyManager.loadFileStringArray(getShell(), _searchHistory, false, false);
      int size=newHistoryArray.length;
      // An empty history leaves the combo items and text unchanged; otherwise the first stored
      // entry becomes the visible text.
      if(size>0) {
        searchField.text.setItems(newHistoryArray);
        searchField.text.setText(newHistoryArray[0]);
      }
    }
    
    // select word-in-progress as default
    _outLog.println(_classStr+"::initializeHistory:: selectionBounds="+_controller.getSelectionBounds());
    // If the editor has a selection, its first string replaces the text taken from history.
    if( _controller.getTextObject() !=null &&
        _controller.getSelectionBounds() !=null ) {
      ArrayList<String> list=_controller.getTextObject().getSelection(_controller.getSelectionBounds());
      if(list.size()>0) {
        getSearchField().setText(list.get(0));
      }
    }

    Combo combo=getSearchField();
    String str=combo.getText();
    _outLog.println(_classStr+"::initializeHistory::          str="+str);
    _outLog.println(_classStr+"::initializeHistory:: str.length()="+str.length());
    // Selects the whole text, for example (0,5) for "index", so typing replaces it; an empty field
    // gets no selection.
    if(str.length()>0)
      combo.setSelection( new Point(0,str.length()) );
  }
  
  /**
   * Applies the font to the combo only and keeps it in textFont, which is disposed with this
   * widget.
   */
  public void setTextFont(FontResource fr) {
    searchField.text.setFont(fr.getResource());
    textFont.setResource(fr);
  }

  public void setLabelFont(FontResource fr) {
    sLabel.setFont(fr.getResource());
    labelFont.setResource(fr);
  }

  /**
   * Every control except the label gets the font as given; the label gets a bold copy.
   */
  public void setFont(FontResource fr) {
    searchField.text.setFont(fr.getResource());
    next.setFont(fr.getResource());
    prev.setFont(fr.getResource());
    ignoreCase.setFont(fr.getResource());
    advancedLink.setFont(fr.getResource());
    closeLink.setFont(fr.getResource());
    
    textFont.setResource(fr);
    
    FontData[] fd=fr.getResource().getFontData();
    for(int kk=0;kk<fd.length;kk++) {
      int style=fd[kk].getStyle();
      // OR-ing keeps the existing style bits: a normal font becomes bold, and an italic one
      // becomes bold italic.
      style|=SWT.BOLD;
      fd[kk].setStyle(style);
    }
    FontResource fontr=new FontResource(getDisplay(),fd);
    sLabel.setFont(fontr.getResource());
    labelFont.setResource(fontr);
    // The temporary bold wrapper is disposed after labelFont has been given it through
    // setResource.
    fontr.dispose();
  }

  public void setFont(FontResource[] fr) {
    if(fr==null || fr.length<=0)
      return;

    FontResource resource=fr[0];
  }

  public String getSearchText() {
    return searchField.text.getText();
  }

  public Combo getSearchField() {
    return searchField.text;
  }
  /**
   * Marks the state modified and tells the dialog to select its ignore-case option, unless this
   * call came from the dialog with propagation switched off.
   */
  public void setIgnoreCase(boolean flag) {
    _outLog.println(_classStr+"::setIgnoreCase:: ENTER");
    ignoreCase.setSelection(flag);
    modified=true;
    
    if(getPropagate()) {
      _controller.getSearchReplaceDialog().setPropagate(false);
      _controller.getSearchReplaceDialog().sendIgnoreCaseSelected();
    }
    setPropagate(true);
    _outLog.println(_classStr+"::setIgnoreCase:: EXIT");
  }
  /**
   * Hides both this bar and its parent, relays out the editor, closes the dialog, returns focus to
   * the styled text and clears the message line.
   */
  public void closeSearch() {
    _outLog.println(_classStr+"::closeSearch:: ENTER");
    setInSearch(false);
    getParent().setVisible(false);
    setVisible(false);
    _controller.layout(true);
    _controller.getSearchReplaceDialog().closeDialog();
    _controller.getStyledText().setFocus();
    _controller.getMessageText().setText("");
    _outLog.println(_classStr+"::closeSearch:: EXIT");
  }

  public void setInSearch(boolean flag) {
    inSearch=flag;
  }
  public boolean getInSearch() {
    return inSearch;
  }
  // when this flag is set to true, it indicates that the modify event is for local data
  public boolean getPropagate() {
    return _propagate;
  }
  public void setPropagate(boolean flag) {
    _propagate = flag;
  }

  /**
   * Refreshes this combo from history, then pushes the same list into the replace bar and the
   * dialog, with their ignore flags set so the item change does not mark them modified or echo
   * back.
   */
  public void addToComboAll() {
    _outLog.println("SearchQuickAccess::addToComboAll:: ENTER");
    String str=searchField.text.getText();
    _outLog.println("SearchQuickAccess::addToComboAll:: search str="+str);
    String[] val=addToCombo();
    
    // val is null when the search text is empty or no history manager exists, so the peers are
    // updated only after a real reload.
    if(val!=null && _propagate) {
      ReplaceQuickAccess rqa=_controller.getReplaceQuickAccess();
      if(rqa!=null) {
        rqa.setIgnoreModifyEvent(true);
        rqa.setSearchCombo(val);
        rqa.setIgnoreModifyEventAsync(false);
      }

      SearchReplaceDialog srd=_controller.getSearchReplaceDialog();
      if(srd!=null) {
        srd.setIgnoreModifyEvent(true);
        srd.setSearchCombo(val);
        srd.setIgnoreModifyEventAsync(false);
      }
    }
    
    _propagate=true;
    _outLog.println("SearchQuickAccess::addToComboAll:: EXIT");
  }
  
  /**
   * Empty text leaves the combo untouched and returns null; otherwise the list is reloaded from
   * the history file and installed with modify events ignored.
   */
  public String[] addToCombo() {
    _outLog.println("SearchQuickAccess::addToCombo:: ENTER");
    String str=searchField.text.getText();
    _outLog.println("SearchQuickAccess::addToCombo:: search str="+str);
    
	String[] val=null;
	if(str.length()>0) {
		val=loadFromHistory();
		setIgnoreModifyEvent(true);
        // A null list from loadFromHistory clears the items through setCombo's empty-array branch.
        setCombo(val);
        setIgnoreModifyEventAsync(false);
	}
	  
    _outLog.println("SearchQuickAccess::addToCombo:: EXIT");
    return val;
  }
	/**
	 * Writes only non-empty text, and only when a history manager exists.
	 */
	public void addToHistory() {
		_outLog.println("SearchQuickAccess::addToHistory:: ENTER");
		String str=searchField.text.getText();
		_outLog.println("SearchQuickAccess::addToHistory:: search str="+str);
	    if(_historyManager!=null) {
	     _outLog.println("SearchQuickAccess::addToHistory:: _historyManager != null");
		  if(str.length()>0) {
			_outLog.println("SearchQuickAccess::addToHistory:: str.length()=="+str.length());
			File searchHistoryFile=new File(_searchHistory);
			_outLog.println("SearchQuickAccess::addToHistory:: _searchHistory=="+_searchHistory);
			_historyManager.updateHistory(getShell(),searchHistoryFile,str,-1,false);
		  }
	    }
		_outLog.println("SearchQuickAccess::addToHistory:: EXIT");
	}
  
	/**
	 * Returns null when no history manager exists; callers must handle that.
	 */
	public String[] loadFromHistory() {
		_outLog.println("SearchQuickAccess::loadFromHistory:: ENTER");
		String str=searchField.text.getText();
		_outLog.println("SearchQuickAccess::loadFromHistory:: search str="+str);
	    String[] newHistoryArray=null;
	    if(_historyManager!=null) {
	      newHistoryArray=_historyManager.loadFileStringArray(getShell(), _searchHistory, false, false);
	    }
		_outLog.println("SearchQuickAccess::loadFromHistory:: EXIT");
		return newHistoryArray;
	}
	  
  public void setSearchText(String str) {
    searchField.text.setText(str);
  }
  /**
   * The current text is captured first and written back after the items are replaced, so the edit
   * field keeps the user's string.
   */
  public void setCombo(String[] val) {
    _outLog.println("SearchQuickAccess::setCombo:: ENTER");
    String str=searchField.text.getText();
    if(val!=null && val.length>0)
      searchField.text.setItems(val);
    else
      searchField.text.setItems(new String[0]);
    
    searchField.text.setText(str);

    _outLog.println("SearchQuickAccess::setCombo:: EXIT");
  }

  public void setIgnoreModifyEvent(boolean val) {
    _ignoreModifyEvent = val;
  }
  /**
   * Clears the flag immediately through the plain setter, so callers in this class can use either
   * name.
   */
  public void setIgnoreModifyEventAsync(boolean val) {
    setIgnoreModifyEvent(val);
  }
  public boolean getIgnoreModifyEvent() {return _ignoreModifyEvent;}
  
  /**
   * Simulates a Tab-backward traversal on the Next button, only if that button has traverse
   * listeners; its listener allows this traversal.
   */
  public void sendTraverseEvent() {
    final String prefixStr=_classStr+"::sendTraverseEvent:: ";
    _outLog.println(prefixStr+"ENTER");
    if(next.isListening(SWT.Traverse)) {
      _outLog.println(prefixStr+"notifying listeners.");
      Event sEvent = new Event();
      sEvent.doit=true;
      sEvent.detail=SWT.TRAVERSE_TAB_PREVIOUS;
      next.notifyListeners(SWT.Traverse, sEvent);
    }
    _outLog.println(prefixStr+"EXIT");
  }

  public void updateSearchCombo() {
    String prefixStr = "SearchQuickAccess::updateSearchCombo:: ";
    // if the search text had been modified, then add it to the list
    if(modified) {
		_outLog.println(prefixStr+"modified == true");
      modified=false;
	  addToHistory();
      addToComboAll();
    }
  }
  
  private boolean __didCR;
}
