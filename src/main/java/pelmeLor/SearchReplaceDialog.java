/*
 * Builds and drives a search and replace panel inside a shell it is given. It lays out the search
 * and replace combos, the search type, hex, direction and caret options, and the line and column
 * range fields, and exposes their values through getters and setters. Every modify or selection
 * listener funnels into clearSearch, which marks the panel changed and asks the controller to
 * clear styles unless _doClear is off. Guard flags let code rewrite a field without that reaction:
 * _disableListener, _ignoreModifyEvent, the per-field ignore flags and _setRangeTrigger. Found
 * text is painted on the controller's StyledText, and the styles it covered are kept in StylePair2
 * records so they can be put back. In IDE mode, search and replace text goes to history files and
 * is mirrored into the quick-access bars.
 */
package pelmeLor;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import run.Install;

import pelmeLor.editorProperties.EditorProperties;

/**
 * A Composite that fills the shell handed to its constructor and stays alive between uses: closing
 * only hides the shell. The state behind the widgets is the search type, the direction, the
 * one-shot flags and the saved highlight styles, and the public methods read or change that state.
 */
public class SearchReplaceDialog extends Composite {

   /**
    * Prefix put in front of the log messages written by this class and its message area.
    */
   static final String _classStr = "SearchReplaceDialog";

   /*
    * Search function codes
    */
   static final int FIND = 0;                       // Find
   /**
    * These codes are the values expected by setLastFunction and returned by getLastFunction;
    * before any function is recorded the value is -1.
    */
   static final int FIND_ALL = 1;                   // Find All
   static final int FIND_AND_REPLACE = 2;           // Find & Replace
   static final int FIND_AND_REPLACE_ALL = 3;       // Find & Replace All
   static final int FIND_AND_REPLACE_AT_ONCE = 4;   // Replace all instances of search string immediately

   /**
    * Set to true by both clearSearch variants whenever an option or field changes, and read
    * through getChanged; only setChanged turns it back off, and the constructor clears it after
    * the GUI is built.
    */
   private boolean      _changed;
   /**
    * Holds the Java default of 0 until a direction radio is clicked or setSearchDirection runs.
    * initLineLimits compares it with SearchReplaceUtility.FORWARD.
    */
   private int          _searchDirection;
   private boolean      _replaceHexString;
   /**
    * One-shot flag. When another component sets it false before changing a field here, the next
    * modify or combo-sync step skips mirroring to the quick-access bars and then sets it back to
    * true.
    */
   private boolean      _propagate;
   private int          _searchType; /* 2 = case sensitive, 3 = ignore case, 4 = hex,
                                       * 5 = invalid character search */
   private int          _lastFunction;  /* Last function performed (initialized to -1) */

   private PelmeLor         _controller;                        // Main controller
   private Logger              _outLog;                            // Output logging
   private AppContext          _appContext;                        // Application context
   /**
    * ComboField wrapper whose text member is the Combo stored in searchText; the history methods
    * reach the combo through this wrapper.
    */
   private ComboField          searchField;
   private ComboField          replaceField;
   private Label            searchLabel;                       // Search string
   private Combo            searchText;
   private Label            replaceLabel;                      // Replace string
   private Combo            replaceText;
   private TextField          lowerRangeField;                         // Lower line range
   private TextField          upperRangeField;                   // Upper line range
   private Text             lowerRangeText;
   private Text             upperRangeText;
   private TextField          startColField;                     // Start column
   private TextField          endColField;                     // End column
   private Text             startColText;
   private Text             endColText;
   private Label            searchOptsLabel;
   private Button           caseSensitiveButton;
   private Button           ignoreCaseButton;
   private Button           hexSearchButton;
   private Button           searchInputHexButton;
   private Button           replaceInputHexButton;
   private Button           searchForwardButton;
   private Button           searchBackwardButton;
   private Button           fromCaretButton;
   private Button           doSearchButton;
   private Button           doSearchAllButton;
   private Button           doReplaceButton;
   private Button           doReplaceAllButton;
   private Button           doSkipButton;
   private Button           closeButton;

   /**
    * The shell passed to the constructor. It holds this composite through a FillLayout and is
    * hidden, not disposed, by closeDialog.
    */
   private Shell                 _srShell;
   /**
    * Natural size measured once at the end of buildGui. computeSize reuses its width so the panel
    * keeps a fixed width even when its content would ask for more.
    */
   private Point                 _prefSize;
   /**
    * One StylePair2 per find-all highlight, in the order they were painted. The clearing loops
    * walk it from the tail so the most recently painted range is restored first.
    */
   private LinkedList<StylePair2> _stylePairList;
   /**
    * The single find-next highlight. It starts as an empty pair, so newStyleSize() is 0 and the
    * clear and reset methods do nothing until setSearchStyle fills it.
    */
   private StylePair2            _stylePair;
   /**
    * Full paths of the search and replace history files. They are built only in IDE mode and stay
    * null otherwise.
    */
   private String                _searchHistory;
   private String                _replaceHistory;
   /**
    * Null unless the controller is in IDE mode. Every history method checks it, so outside IDE
    * mode nothing is loaded or written.
    */
   private HistoryFileManager    _historyManager;
   /**
    * When true, the search and replace combo listeners skip both clearing and propagation. The
    * combo-history methods set it around setItems/setText so that refreshing the list does not
    * look like a user edit.
    */
   private boolean               _ignoreModifyEvent;
   /**
    * Set by setLowerRange so the lower-range listener still clears the search but does not move
    * the editor caret to the new line. The listener resets it after a parsable value has been
    * handled.
    */
   private boolean               _setRangeTrigger;
   /**
    * One-shot flags, one per range or column field. A NoEvent setter raises a flag just before
    * setText, the matching listener skips clearSearch, and then resets the flag.
    */
   private boolean               _lowerRangeIgnoreEvent;
   private boolean               _upperRangeIgnoreEvent;
   private boolean               _startColIgnoreEvent;
   private boolean               _endColIgnoreEvent;
   /**
    * While true, every listener in buildGui returns without acting; restoreSearchParams raises it
    * around the column writes.
    */
   private boolean               _disableListener;
   /**
    * Gate for clearSearch(). It keeps the Java default false until the very end of the
    * constructor, so the setText calls made while building the GUI and loading history neither
    * clear styles nor mark the panel changed.
    */
   private boolean               _doClear;

   private MessageArea             msgArea;

   private LinkedList<ClearStyleFunc> _clearStyleFuncList;

   /**
    * Snapshot filled by saveSearchParams and consumed once by restoreSearchParams; getSearchParams
    * returns this same object.
    */
   private SearchReplaceData     _savedSearch;

   /**
    * Read-only text area that shows search results. It reports a fixed preferred size, about 20
    * average characters wide and three lines high, so long messages do not resize the dialog.
    */
   private class MessageArea extends Composite {
      public Text msg;

      private Point _prefSize;

      public MessageArea(Composite parent, int style) {

         super(parent, style);
         // Multi-line and read-only: setMessage is the only thing that writes into it.
         msg = new Text(this, SWT.MULTI | SWT.READ_ONLY);

         FillLayout fillLayout = new FillLayout();
         fillLayout.marginHeight = 0;
         fillLayout.marginWidth = 0;
         fillLayout.spacing = 0;

         // Must exist before computeSize can be called by the layout. It is filled at the end of
         // this constructor.
         _prefSize = new Point(0, 0);
         setLayout(fillLayout);

         // Set font for text
         EditorProperties eProps = _controller.getEditorProps();
         // Uses the editor's text font from the controller's properties. This requires _controller
         // to be set before the dialog builds its GUI. The font resource is released when msg is
         // disposed.
         final FontResource msgFont = new FontResource(eProps.fonts.text);
         msg.setFont(msgFont.getResource());

         msg.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
               msgFont.dispose();
            }
         });

         // The GC exists only long enough to read the font metrics, and is disposed right away.
         GC gc = new GC(msg);
         FontMetrics fontMetrics = gc.getFontMetrics();
         gc.dispose();
         // Example: with an average character width of 7 and a line height of 15, the hint is 140
         // by 45 pixels before computeSize adds the text's own trim.
         int width = 20 * fontMetrics.getAverageCharWidth();
         int height = 3 * fontMetrics.getHeight();
         boolean changed = true;
         Point pt = msg.computeSize(width, height, changed);
         // Margins are added on both sides, as FillLayout would. They are zero here, so the
         // preferred size equals the text's computed size.
         _prefSize.x = pt.x + fillLayout.marginWidth * 2;
         _prefSize.y = pt.y + fillLayout.marginHeight * 2;
      }

      /**
       * Replaces only the dimensions that the layout leaves unconstrained (SWT.DEFAULT) with the
       * measured preferred size; an explicit hint keeps the size the superclass computed.
       */
      @Override
      public Point computeSize(int wHint, int hHint, boolean changed) {

         _outLog.println(_classStr + ":: computeSize - ENTER");
         Point pt = super.computeSize(wHint, hHint, changed);
         if (wHint == SWT.DEFAULT) {
            pt.x = _prefSize.x;
         }
         if (hHint == SWT.DEFAULT) {
            pt.y = _prefSize.y;
         }
         return pt;
      }
   }

   /**
    * The order of steps matters. _controller and _outLog must be set before buildGui, because
    * MessageArea reads the editor properties and the builders log. _searchType must be set before
    * buildGui, because the radio buttons take their first selection from it. _doClear is switched
    * on last, so the setText calls made during building and history loading skip style clearing.
    */
   public SearchReplaceDialog(final PelmeLor controller, final Shell parent, int style) {

      super(parent, style);

      _controller = controller;
      _appContext = controller.getAppContext();
      _outLog = new Logger(Logger.DISABLE_LOGGING, "::" + _classStr + "::");
      _searchType = SearchReplaceUtility.CASE_SENSITIVE;
      _lastFunction = -1;

      // Build the dialog contents in the parent shell
      _srShell = parent;
      // FillLayout makes this composite take up the whole shell.
      _srShell.setLayout(new FillLayout());
      buildGui();
      // Start unchanged, whatever the construction-time listeners did.
      _changed = false;
      _propagate = true;
      _ignoreModifyEvent = false;
      _setRangeTrigger = false;

      // Focus starts in the search combo so the user can type at once.
      searchText.setFocus();
      _stylePairList = new LinkedList<StylePair2>();
      _stylePair = new StylePair2();
      _clearStyleFuncList = new LinkedList<ClearStyleFunc>();

      // Closing the window is vetoed (doit=false), and closeDialog hides the shell instead, so the
      // same dialog and its state are reused on the next open. A RuntimeException is shown through
      // the controller, which then runs its optional recovery job.
      _srShell.addShellListener(new ShellAdapter() {
         public void shellClosed(ShellEvent event) {
            try {
               event.doit = false;
               closeDialog();
            }
            catch (RuntimeException ex) {
               _controller.openRuntimeExceptionDialog(ex);
               if (_controller.getOnRuntimeExceptionJob() != null) {
                  _controller.getOnRuntimeExceptionJob().run();
               }
            }
         }
      });

      // Runs after buildGui because it fills the combos. Setting the loaded text fires the search
      // combo's listener. _doClear is still false, so style clearing is skipped, but _propagate is
      // already true, so the loaded text is still copied to the quick-access bars.
      initializeHistory();
      _lowerRangeIgnoreEvent = false;
      _upperRangeIgnoreEvent = false;
      _startColIgnoreEvent = false;
      _endColIgnoreEvent = false;
      setDisableListener(false);
      _savedSearch = new SearchReplaceData();
      // From here on, any listener-driven clearSearch() both marks the panel changed and clears
      // styles.
      _doClear = true;
   }

   /**
    * Creates every widget and the form attachments that stack them. From top to bottom: title,
    * option container, message group, button row. It also wires the listeners and measures
    * _prefSize at the end. All widgets are children of this composite, so they are disposed with
    * it.
    */
   private void buildGui()
   {
      FormLayout  gl;
      FormData    fd;

      // Set this composite to use a form layout
      gl = new FormLayout();
      // Outer margins and spacing between the stacked areas.
      gl.marginHeight = 10;
      gl.marginWidth  = 10;
      gl.spacing      = 10;
      setLayout(gl);

      // Create title label
      Label titleLabel = new Label(this, SWT.CENTER);
      titleLabel.setText("Search and Replace Dialog");
      FontData[] tLabelFData = titleLabel.getFont().getFontData();
      for (int fdi = 0; fdi < tLabelFData.length; fdi++) {
         int fstyle = tLabelFData[fdi].getStyle();
         fstyle = fstyle | SWT.BOLD;
         tLabelFData[fdi].setStyle(fstyle);
      }

      final FontResource titleFont = new FontResource(getDisplay(), tLabelFData);
      titleLabel.setFont(titleFont.getResource());

      titleLabel.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent event) {
            titleFont.dispose();
         }
      });

      // Bordered container holding the text fields and all option groups. They are chained inside
      // it with their own form attachments, as set further down.
      Composite container = new Composite(this, SWT.BORDER);
      gl = new FormLayout();
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      gl.spacing = 5;
      container.setLayout(gl);

      // Create search message area.
      Group msgGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
      msgGroup.setText("Search Result Message");
      FillLayout fl = new FillLayout();
      fl.marginHeight = 15;
      fl.marginWidth = 15;
      fl.spacing = 10;
      msgGroup.setLayout(fl);

      // Create button area for first row of buttons
      Composite buttons = new Composite(this, SWT.NONE);
      RowLayout rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 0;
      rl.marginRight = 0;
      rl.marginTop = 0;
      rl.marginBottom = 0;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      buttons.setLayout(rl);

      // Create message area for displaying search results
      msgArea = new MessageArea(msgGroup, SWT.NONE);

      /* Create search and replace fields and labels.
       * They are placed in a container with a form layout.
       */
      Composite searchTextGroup = new Composite(container, SWT.NONE);
      gl = new FormLayout();
      gl.marginHeight = 5;
      gl.marginWidth = 5;
      gl.spacing = 5;
      searchTextGroup.setLayout(gl);

      // Set up search labels and text boxes
      searchLabel = new Label(searchTextGroup, SWT.RIGHT);
      searchLabel.setText("Search For");
      searchField = new ComboField(searchTextGroup, SWT.DROP_DOWN, 15);
      searchText = searchField.text;

      replaceLabel = new Label(searchTextGroup, SWT.RIGHT);
      replaceLabel.setText("Replace With");
      replaceField = new ComboField(searchTextGroup, SWT.DROP_DOWN, 15);
      replaceText = replaceField.text;

      // Create form data for search and replace labels and text boxes
      fd = new FormData();
      fd.top = new FormAttachment(0,0);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(replaceLabel,0,SWT.RIGHT);
      searchLabel.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(searchLabel,0,SWT.TOP);
      fd.left = new FormAttachment(searchLabel,0);
      fd.right = new FormAttachment(100);
      searchField.setLayoutData(fd);

      // Replace label sits directly under the search combo, and its combo starts to its right and
      // stretches to the right edge.
      fd = new FormData();
      fd.top = new FormAttachment(searchField,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      replaceLabel.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(replaceLabel,0,SWT.TOP);
      fd.left = new FormAttachment(replaceLabel,0);
      fd.right = new FormAttachment(100);
      replaceField.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(replaceLabel,0,SWT.TOP);
      fd.left = new FormAttachment(replaceLabel,0);
      fd.right = new FormAttachment(100);
      replaceField.setLayoutData(fd);

      // Set up case sensitive/hex search option buttons
      Composite searchOptsHeader = new Composite(container, SWT.NONE);
      gl = new FormLayout();
      gl.marginHeight = 5;
      gl.marginWidth = 5;
      gl.spacing = 5;
      searchOptsHeader.setLayout(gl);

      searchOptsLabel = new Label(searchOptsHeader, SWT.CENTER);
      // Two-line centred label, using the platform line separator.
      searchOptsLabel.setText("Search Options" + System.lineSeparator() + "(Applies to All Dialogs)");
      fd = new FormData();
      fd.top = new FormAttachment(0,0);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      searchOptsLabel.setLayoutData(fd);

      // Bold font for the options label, made the same way as the title font and released when the
      // label is disposed.
      FontData[] soFData = searchOptsLabel.getFont().getFontData();
      for (int fdi = 0; fdi < soFData.length; fdi++) {
         int fstyle = soFData[fdi].getStyle();
         fstyle = fstyle | SWT.BOLD;
         soFData[fdi].setStyle(fstyle);
      }
      final FontResource soFont = new FontResource(getDisplay(), soFData);
      searchOptsLabel.setFont(soFont.getResource());
      searchOptsLabel.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent event) {
            soFont.dispose();
         }
      });

      Composite searchTypeGroup = new Composite(container, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 5;
      rl.marginRight = 5;
      rl.marginTop = 5;
      rl.marginBottom = 5;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      searchTypeGroup.setLayout(rl);

      // Each radio's first selection comes from _searchType, which the constructor set before
      // calling buildGui. With the value set there, Case Sensitive starts selected.
      caseSensitiveButton = new Button(searchTypeGroup, SWT.RADIO);
      if (_searchType == SearchReplaceUtility.CASE_SENSITIVE) {
         caseSensitiveButton.setSelection(true);
      }
      caseSensitiveButton.setText("Case Sensitive");
      ignoreCaseButton = new Button(searchTypeGroup, SWT.RADIO);
      ignoreCaseButton.setSelection(false);
      if (_searchType == SearchReplaceUtility.CASE_IGNORE) {
         ignoreCaseButton.setSelection(true);
      }
      ignoreCaseButton.setText("Ignore Case");
      hexSearchButton = new Button(searchTypeGroup, SWT.RADIO);
      if (_searchType == SearchReplaceUtility.SEARCH_BYTE_SEQUENCE) {
         hexSearchButton.setSelection(true);
      }
      hexSearchButton.setText("Hex Mode");

      Composite hexGroup = new Composite(container, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 5;
      rl.marginRight = 5;
      rl.marginTop = 5;
      rl.marginBottom = 5;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      hexGroup.setLayout(rl);
      // Both hex boxes start checked. They are enabled only when the search type is the
      // byte-sequence type; setSearchType changes that later.
      searchInputHexButton = new Button(hexGroup, SWT.CHECK);
      searchInputHexButton.setSelection(true);
      searchInputHexButton.setText("Search is in Hex");
      if (_searchType == SearchReplaceUtility.SEARCH_BYTE_SEQUENCE) {
         searchInputHexButton.setEnabled(true);
      }
      else {
         searchInputHexButton.setEnabled(false);
      }
      replaceInputHexButton = new Button(hexGroup, SWT.CHECK);
      replaceInputHexButton.setSelection(true);
      replaceInputHexButton.setText("Replacement is in Hex");
      if (_searchType == SearchReplaceUtility.SEARCH_BYTE_SEQUENCE) {
         replaceInputHexButton.setEnabled(true);
      }
      else {
         replaceInputHexButton.setEnabled(false);
      }

      // Set up direction option buttons
      Composite directionGroup = new Composite(container, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 5;
      rl.marginRight = 5;
      rl.marginTop = 5;
      rl.marginBottom = 5;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      directionGroup.setLayout(rl);

      // Forward starts selected in the widget, but _searchDirection is updated only when a radio
      // is clicked or setSearchDirection runs.
      searchForwardButton = new Button(directionGroup, SWT.RADIO);
      searchForwardButton.setSelection(true);
      searchForwardButton.setText("Forward Direction");
      searchBackwardButton = new Button(directionGroup, SWT.RADIO);
      searchBackwardButton.setSelection(false);
      searchBackwardButton.setText("Reverse Direction");

      // Set up search start offset option buttons
      Composite searchLimitsGroup = new Composite(container, SWT.NONE);
      gl = new FormLayout();
      gl.marginHeight = 5;
      gl.marginWidth = 5;
      gl.spacing = 5;
      searchLimitsGroup.setLayout(gl);

      // Checkbox read live through getFromCaretPos; it starts selected.
      fromCaretButton = new Button(searchLimitsGroup, SWT.CHECK);
      fromCaretButton.setSelection(true);
      fromCaretButton.setText("Start from Caret Position");
      fd = new FormData();
      fd.top = new FormAttachment(0,0);
      fd.left = new FormAttachment(0,0);
      fromCaretButton.setLayoutData(fd);

      // Row holding the lower and upper line fields. Each is paired with its label in a
      // non-wrapping sub-composite, so a label never wraps away from its field.
      Composite rangeGroup = new Composite(container, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 5;
      rl.marginRight = 5;
      rl.marginTop = 5;
      rl.marginBottom = 5;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      rangeGroup.setLayout(rl);

      Composite lowerRangeGroup = new Composite(rangeGroup, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 0;
      rl.marginRight = 0;
      rl.marginTop = 0;
      rl.marginBottom = 0;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = false;
      lowerRangeGroup.setLayout(rl);

      // Set up and process upper and lower line range text fields
      LabelArea lowerRangeLabelArea = new LabelArea(lowerRangeGroup, SWT.RIGHT, 30);
      Label lowerRangeLabel = lowerRangeLabelArea.label;
      lowerRangeLabel.setText("Search between lines:");

      lowerRangeField = new TextField(lowerRangeGroup, SWT.BORDER | SWT.SINGLE, 8);
      lowerRangeText = lowerRangeField.text;

      Composite upperRangeGroup = new Composite(rangeGroup, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 0;
      rl.marginRight = 0;
      rl.marginTop = 0;
      rl.marginBottom = 0;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = false;
      upperRangeGroup.setLayout(rl);

      LabelArea upperRangeLabelArea = new LabelArea(upperRangeGroup, SWT.CENTER, 5);
      Label upperRangeLabel = upperRangeLabelArea.label;
      upperRangeLabel.setText("and");

      upperRangeField = new TextField(upperRangeGroup, SWT.BORDER | SWT.SINGLE, 8);
      upperRangeText = upperRangeField.text;

      // Row for the start and end column fields, built the same way as the line range row.
      Composite colRangeGroup = new Composite(container, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 5;
      rl.marginRight = 5;
      rl.marginTop = 5;
      rl.marginBottom = 5;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = true;
      colRangeGroup.setLayout(rl);

      Composite startColGroup = new Composite(colRangeGroup, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 0;
      rl.marginRight = 0;
      rl.marginTop = 0;
      rl.marginBottom = 0;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = false;
      startColGroup.setLayout(rl);

      // Set up and process start and end column text fields.
      LabelArea startColLabelArea = new LabelArea(startColGroup, SWT.RIGHT, 30);
      Label startColLabel = startColLabelArea.label;
      startColLabel.setText("Search between columns:");

      startColField = new TextField(startColGroup, SWT.BORDER | SWT.SINGLE, 8);
      startColText = startColField.text;

      Composite endColGroup = new Composite(colRangeGroup, SWT.NONE);
      rl = new RowLayout();
      rl.center = true;
      rl.marginLeft = 0;
      rl.marginRight = 0;
      rl.marginTop = 0;
      rl.marginBottom = 0;
      rl.spacing = 5;
      rl.type = SWT.HORIZONTAL;
      rl.pack = true;
      rl.wrap = false;
      endColGroup.setLayout(rl);

      LabelArea endColLabelArea = new LabelArea(endColGroup, SWT.CENTER, 5);
      Label endColLabel =  endColLabelArea.label;
      endColLabel.setText("and");

      endColField = new TextField(endColGroup, SWT.BORDER | SWT.SINGLE, 8);
      endColText = endColField.text;

      // Add the buttons to the button area
      doSearchButton = new Button(buttons, SWT.PUSH);
      doSearchButton.setText("Find &Next");
      doSearchAllButton = new Button(buttons, SWT.PUSH);
      doSearchAllButton.setText("Find &All");
      doReplaceButton = new Button(buttons, SWT.PUSH);
      doReplaceButton.setText("&Find and Replace");
      doReplaceAllButton = new Button(buttons, SWT.PUSH);
      doReplaceAllButton.setText("&Replace All");
      doSkipButton = new Button(buttons, SWT.PUSH);
      doSkipButton.setText("&Skip");

      // Set form data for title label
      fd = new FormData();
      fd.top = new FormAttachment(0,0);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      titleLabel.setLayoutData(fd);

      // Set form data for container holding search/replace labels and text boxes
      fd = new FormData();
      fd.top = new FormAttachment(titleLabel,0);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      container.setLayoutData(fd);

      // Set form data for message group
      fd = new FormData();
      fd.top = new FormAttachment(container,0);
      fd.left = new FormAttachment(0);
      fd.right = new FormAttachment(100);
      msgGroup.setLayoutData(fd);

      // Set form data for row of buttons
      fd = new FormData();
      fd.top = new FormAttachment(msgGroup,0,SWT.BOTTOM);
      fd.right = new FormAttachment(100);
      fd.left = new FormAttachment(0,0);
      buttons.setLayoutData(fd);

      // Inside the container, each option group is attached below the one before, in this order:
      // text fields, options header, search type, hex boxes, direction, caret checkbox, line
      // range, column range.
      fd = new FormData();
      fd.top = new FormAttachment(0,0);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      searchTextGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(searchTextGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      searchOptsHeader.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(searchOptsHeader,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      searchTypeGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(searchTypeGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      hexGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(hexGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      directionGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(directionGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      searchLimitsGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(searchLimitsGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      rangeGroup.setLayoutData(fd);

      fd = new FormData();
      fd.top = new FormAttachment(rangeGroup,0,SWT.BOTTOM);
      fd.left = new FormAttachment(0,0);
      fd.right = new FormAttachment(100);
      colRangeGroup.setLayoutData(fd);

      // Add event handler for select forward
      searchForwardButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            _outLog.println("searchForwardButton selected ...");
            if (!getDisableListener() && !getIgnoreModifyEvent()) {
               _searchDirection = SearchReplaceUtility.FORWARD;
               clearSearch();
               if (fromCaretButton.getSelection()) {
                  adjustLineLimits();
               }
               else {
                  adjustLineLimits();
               }
            }
         }
      });

      // Add event handler for select reverse
      searchBackwardButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         // Same as the forward handler, but only _disableListener can suppress it.
         public void run(SelectionEvent event) {
            _outLog.println("searchBackwardButton selected ...");
            if (!getDisableListener()) {
               _searchDirection = SearchReplaceUtility.REVERSE;
               clearSearch();
               if (fromCaretButton.getSelection()) {
                  adjustLineLimits();
               }
               else {
                  adjustLineLimits();
               }
            }
         }
      });

      // Add modify event handler for search text field
      searchText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               // The log level is raised for this handler only; the finally block restores it on
               // every path.
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               _outLog.println("SearchReplaceDialog::searchText::ModifyEvent ENTER");
               if (!getDisableListener() && !getIgnoreModifyEvent()) {
                  _outLog.println("SearchReplaceDialog::searchText::ModifyEvent:: not ignored");
                  clearSearch();
                  if (_propagate) {
                     _outLog.println("SearchReplaceDialog::searchText::ModifyEvent:: _propagate==true.");
                     SearchQuickAccess sqa = _controller.getSearchQuickAccess();
                     ReplaceQuickAccess rqa = _controller.getReplaceQuickAccess();

                     sqa.setPropagate(false);
                     sqa.getSearchField().setText(searchText.getText());
                     rqa.setPropagate(false);
                     rqa.getSearchField().setText(searchText.getText());
                  }
                  _propagate = true;
               }
               _outLog.println("SearchReplaceDialog::searchText::ModifyEvent EXIT");
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      // Add modify event handler for replace text field
      replaceText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               _outLog.println("SearchReplaceDialog::replaceText::ModifyEvent:: ENTER");
               if (!getDisableListener() && !getIgnoreModifyEvent()) {
                  _outLog.println("SearchReplaceDialog::replaceText::ModifyEvent:: not ignored");
                  clearSearch();
                  if (_propagate) {
                     _outLog.println("SearchReplaceDialog::replaceText::ModifyEvent:: _propagate==true");
                     ReplaceQuickAccess rqa = _controller.getReplaceQuickAccess();
                     rqa.setPropagate(false);
                     rqa.getReplaceField().setText(replaceText.getText());
                  }
                  _propagate = true;
               }
               _outLog.println("SearchReplaceDialog::replaceText::ModifyEvent:: EXIT");
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      lowerRangeText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               if (!getDisableListener() && !_lowerRangeIgnoreEvent) {
                  clearSearch();
                  String text = lowerRangeText.getText();
                  int val = 0;
                  try {
                     val = Integer.parseInt(text);
                  }
                  catch (NumberFormatException ex) {
                     return;
                  }
                  if (!_setRangeTrigger) {
                     _controller.setEditCaretToLine(val);
                  }
                  _setRangeTrigger = false;
               }
               // The one-shot ignore flag is reset whether or not this event was acted on.
               _lowerRangeIgnoreEvent = false;
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      // Upper range edits only clear the search; unlike the lower field, they never move the
      // caret.
      upperRangeText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               if (!getDisableListener() && !_upperRangeIgnoreEvent) {
                  clearSearch();
               }
               _upperRangeIgnoreEvent = false;
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      // Column edits clear the search and reset the one-shot flag set by setStartColNoEvent.
      startColText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               _outLog.println("SearchReplaceDialog::startColText::modifyText:: ENTER");
               if (!getDisableListener() && !_startColIgnoreEvent) {
                  clearSearch();
               }
               _startColIgnoreEvent = false;
               _outLog.println("SearchReplaceDialog::startColText::modifyText:: EXIT");
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      endColText.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent event) {
            try {
               _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
               _outLog.println("SearchReplaceDialog::endColText::modifyText:: ENTER");
               if (!getDisableListener() && !_endColIgnoreEvent) {
                  clearSearch();
               }
               _endColIgnoreEvent = false;
               _outLog.println("SearchReplaceDialog::endColText::modifyText:: EXIT");
            }
            finally {
               _outLog.resetCurrentLogLevel();
            }
         }
      });

      // Add event handler for select from caret position
      fromCaretButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            if (!getDisableListener()) {
               clearSearch();
               if (fromCaretButton.getSelection()) {
                  adjustLineLimits();
               }
               else {
                  adjustLineLimits();
               }
            }
         }
      });

      // Add event handler for case sensitive button
      caseSensitiveButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            if (!getDisableListener()) {
               clearSearch();
               setSearchType(SearchReplaceUtility.CASE_SENSITIVE);
               if (getPropagate()) {
                  _controller.getSearchQuickAccess().setPropagate(false);
                  _controller.getSearchQuickAccess().setIgnoreCase(false);
               }
               setPropagate(true);
            }
         }
      });

      // Add event handler for ignore case button
      ignoreCaseButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            _outLog.println("SearchReplaceDialog::ignoreCaseButton selected");
            if (!getDisableListener()) {
               clearSearch();
               setSearchType(SearchReplaceUtility.CASE_IGNORE);
               if (getPropagate()) {
                  _controller.getSearchQuickAccess().setPropagate(false);
                  _controller.getSearchQuickAccess().setIgnoreCase(true);
               }
               setPropagate(true);
            }
         }
      });

      // Add event handler for hex search button
      hexSearchButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            if (!getDisableListener()) {
               clearSearch();
               setSearchType(SearchReplaceUtility.SEARCH_BYTE_SEQUENCE);
               if (getPropagate()) {
                  _controller.getSearchQuickAccess().setPropagate(false);
                  _controller.getSearchQuickAccess().setIgnoreCase(false);
               }
               setPropagate(true);
            }
         }
      });

      // Switching either hex-input checkbox only invalidates the current search.
      searchInputHexButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            if (!getDisableListener()) {
               clearSearch();
            }
         }
      });

      replaceInputHexButton.addSelectionListener(new SelectionAdapterRExcept(_controller) {
         public void run(SelectionEvent event) {
            if (!getDisableListener()) {
               clearSearch();
            }
         }
      });

      // Measured once, after every widget exists, from the superclass so this class's computeSize
      // override is bypassed; only its width is reused later.
      Point pt = super.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      _prefSize = new Point(pt.x, pt.y);

      _outLog.println("SearchReplaceDialog::_prefSize=" + _prefSize);

      // Initialize start and end column limits
      startColText.setText(Integer.toString(_controller.getEditorProps().codeLeftLimit));
      endColText.setText(Integer.toString(_controller.getEditorProps().codeRightLimit));

   }

   /**
    * Fills both combos from their history files when running in IDE mode. Each call in IDE mode
    * rebuilds the paths and the manager. For each file, the items are replaced and the first entry
    * becomes the current text; an empty file leaves the combo as it was. Outside IDE mode the
    * manager stays null and nothing is loaded.
    */
   public void initializeHistory() {

      _outLog.println(_classStr + "::initializeHistory:: ENTER");
      if (_controller.getIDEMode()) {
         _outLog.println(_classStr + "::initializeHistory:: getIDEMode()==true; create HistoryManager");
         _searchHistory = Install.historyDir.toString() + File.separator + Install.editorSearchHistory;
         _replaceHistory = Install.historyDir.toString() + File.separator + Install.editorReplaceHistory;
         _historyManager = new HistoryFileManager();
      }

      if (_historyManager != null) {
         _outLog.println("SearchReplaceDialog::initializeHistory:: _historyManager != null");
         String[] newSearchHistory = _historyManager.loadFileStringArray(getShell(), _searchHistory, false, false);
         int searchSize = newSearchHistory.length;
         if (searchSize > 0) {
            searchField.text.setItems(newSearchHistory);
            searchField.text.setText(newSearchHistory[0]);
         }

         String[] newReplaceHistory = _historyManager.loadFileStringArray(getShell(), _replaceHistory, false, false);
         int replaceSize = newReplaceHistory.length;
         if (replaceSize > 0) {
            replaceField.text.setItems(newReplaceHistory);
            replaceField.text.setText(newReplaceHistory[0]);
         }
      }
      _outLog.println(_classStr + "::initializeHistory:: EXIT");
   }

   public Button getCloseButton()
   {
      return closeButton;
   }

   public Button getSkipButton()
   {
      return doSkipButton;
   }

   public Button getSearchButton()
   {
      return doSearchButton;
   }

   public Button getSearchAllButton()
   {
      return doSearchAllButton;
   }

   public Button getReplaceButton()
   {
      return doReplaceButton;
   }

   public Button getReplaceAllButton()
   {
      return doReplaceAllButton;
   }

   public boolean getFromCaretPos()
   {
      return fromCaretButton.getSelection();
   }

   public String getSearchString()
   {
      return searchText.getText();
   }

   public String getReplaceString()
   {
      return replaceText.getText();
   }

   public Combo getSearchText()
   {
      return searchText;
   }

   public Combo getReplaceText()
   {
      return replaceText;
   }

   public String getLowerRange()
   {
      return lowerRangeText.getText();
   }

   public String getUpperRange()
   {
      return upperRangeText.getText();
   }

   /**
    * Parses the live field text. Blank or non-numeric text throws NumberFormatException, which
    * callers must handle.
    */
   public int getLowerRangeInt()
   throws NumberFormatException
   {
      return Integer.parseInt(lowerRangeText.getText());
   }

   public int getUpperRangeInt()
   throws NumberFormatException
   {
      return Integer.parseInt(upperRangeText.getText());
   }

   public String getStartCol()
   {
      return startColText.getText();
   }

   public String getEndCol()
   {
      return endColText.getText();
   }

   /**
    * Like the line-range parsers, these throw NumberFormatException for text that is not a plain
    * integer.
    */
   public int getStartColInt()
   throws NumberFormatException
   {
      return Integer.parseInt(startColText.getText());
   }

   public int getEndColInt()
   throws NumberFormatException
   {
      return Integer.parseInt(endColText.getText());
   }

   public int getDirection()
   {
      return _searchDirection;
   }

   public boolean getChanged()
   {
      return _changed;
   }

   /**
    * True only for the ignore-case type; case-sensitive, byte-sequence and invalid-character
    * searches all report false.
    */
   public boolean getIgnoreCase() {

      if (_searchType == SearchReplaceUtility.CASE_IGNORE)
         return true;
      else
         return false;
   }

   public int getSearchType() {

      return _searchType;
   }

   public int getLastFunction()
   {
      return _lastFunction;
   }

   /**
    * Reports the checkbox state whether or not the box is enabled. Outside hex mode setSearchType
    * keeps it unchecked, so this is false there.
    */
   public boolean getSearchIsHex()
   {
      return searchInputHexButton.getSelection();
   }

   public boolean getReplaceIsHex()
   {
      return replaceInputHexButton.getSelection();
   }

   /**
    * Goes through setText, so the combo listener fires: the search is cleared and, unless
    * _propagate was switched off beforehand, the quick-access bars are updated.
    */
   public void setSearchString(String text)
   {
      searchText.setText(text);
   }

   public void setReplaceString(String text)
   {
      replaceText.setText(text);

   }

   /**
    * The lower listener sees _setRangeTrigger, clears the search, but leaves the caret where it
    * is.
    */
   public void setLowerRange(int value) {

      _setRangeTrigger = true;
      lowerRangeText.setText(new Integer(value).toString());
   }

   /**
    * Plain write: the upper listener clears the search.
    */
   public void setUpperRange(int value) {

      upperRangeText.setText(new Integer(value).toString());
   }

   /**
    * Writes without clearing: the flag makes the lower listener skip both the clear and the caret
    * move, and the listener resets the flag itself.
    */
   public void setLowerRangeNoEvent(int value) {

      _lowerRangeIgnoreEvent = true;
      lowerRangeText.setText(new Integer(value).toString());
   }

   public void setUpperRangeNoEvent(int value) {

      _upperRangeIgnoreEvent = true;
      upperRangeText.setText(new Integer(value).toString());
   }

   public void setStartColNoEvent(int value) {

      _startColIgnoreEvent = true;
      startColText.setText(new Integer(value).toString());
   }

   public void setEndColNoEvent(int value) {

      _endColIgnoreEvent = true;
      endColText.setText(new Integer(value).toString());
   }

   /**
    * These fire the column listeners normally, which clears the search.
    */
   public void setStartCol(int value) {

      startColText.setText(new Integer(value).toString());
   }

   public void setEndCol(int value) {

      endColText.setText(new Integer(value).toString());
   }

   /**
    * Replaces the whole message rather than appending to it.
    */
   public void setMessage(String msg)
   {
      msgArea.msg.setText(msg);
   }

   public void setChanged(boolean val)
   {
      _changed = val;
   }

   /**
    * Stores the type, then syncs the widgets only when the requested radio is not already
    * selected. The text types disable and uncheck both hex boxes; the byte-sequence type checks
    * and enables them. _doClear is held false during the widget changes and always ends true, so
    * callers that need it off must turn it off after this call. Unknown types, such as the
    * invalid-character type, store the value and leave the widgets as they are.
    */
   public void setSearchType(int type) {

      _searchType = type;
      _outLog.println("SearchReplaceDialog::setSearchType:: _searchType=" + _searchType);

      switch (type) {

         case SearchReplaceUtility.CASE_SENSITIVE:   // Case sensitive
            if (!caseSensitiveButton.getSelection()) {
               _outLog.println("SearchReplaceDialog::setSearchType:: caseSensitiveButton.getSelection()==false");
               caseSensitiveButton.setSelection(true);
               setDoClear(false);
               ignoreCaseButton.setSelection(false);
               hexSearchButton.setSelection(false);
               searchInputHexButton.setEnabled(false);
               replaceInputHexButton.setEnabled(false);
               setSearchInputHex(false);
               setReplaceInputHex(false);
               setDoClear(true);
            }
            break;

         case SearchReplaceUtility.CASE_IGNORE:   // Ignore case
            if (!ignoreCaseButton.getSelection()) {
               _outLog.println("SearchReplaceDialog::setSearchType:: ignoreCaseButton.getSelection()==false");
               caseSensitiveButton.setSelection(false);
               setDoClear(false);
               ignoreCaseButton.setSelection(true);
               hexSearchButton.setSelection(false);
               searchInputHexButton.setEnabled(false);
               replaceInputHexButton.setEnabled(false);
               setSearchInputHex(false);
               setReplaceInputHex(false);
               setDoClear(true);
            }
            break;

         case SearchReplaceUtility.SEARCH_BYTE_SEQUENCE:   // Hex
            if (!hexSearchButton.getSelection()) {
               _outLog.println("SearchReplaceDialog::setSearchType:: hexSearchButton.getSelection()==false");
               caseSensitiveButton.setSelection(false);
               setDoClear(false);
               ignoreCaseButton.setSelection(false);
               hexSearchButton.setSelection(true);
               if (_controller.getHexMode()) {
                  setSearchInputHex(true);
                  setReplaceInputHex(true);
                  searchInputHexButton.setEnabled(true);
                  replaceInputHexButton.setEnabled(true);
               }
               else {
                  setSearchInputHex(true);
                  setReplaceInputHex(true);
                  searchInputHexButton.setEnabled(true);
                  replaceInputHexButton.setEnabled(true);
               }
               setDoClear(true);
            }
            break;

         default:
            break;
      }
   }

   /**
    * Enables or disables the checkbox without touching whether it is checked.
    */
   public void setEnabledSearchInputHex(boolean val) {

      searchInputHexButton.setEnabled(val);
   }

   /**
    * Changes the check state only when it differs. A programmatic setSelection does not fire the
    * checkbox's selection listener.
    */
   public void setSearchInputHex(boolean val) {

      if (val != searchInputHexButton.getSelection())
         searchInputHexButton.setSelection(val);
   }

   public void setEnabledReplaceInputHex(boolean val) {

      replaceInputHexButton.setEnabled(val);
   }

   public void setReplaceInputHex(boolean val) {

      if (val != replaceInputHexButton.getSelection())
         replaceInputHexButton.setSelection(val);
   }

   public void setLastFunction(int function)
   {
      _lastFunction = function;
   }

   /**
    * Programmatic counterpart of the direction radios. It sets the field and the radio pair but
    * fires no listener, so it neither clears the search nor adjusts the range limits.
    */
   public void setSearchDirection(int type) {

      _searchDirection = type;

      switch (type) {

         case SearchReplaceUtility.FORWARD:   // Forward
            if (!searchForwardButton.getSelection()) {
               searchForwardButton.setSelection(true);
               searchBackwardButton.setSelection(false);
            }
            break;

         case SearchReplaceUtility.REVERSE:   // Backward
            if (!searchBackwardButton.getSelection()) {
               searchForwardButton.setSelection(false);
               searchBackwardButton.setSelection(true);
            }
            break;

         default:
            break;
      }
   }

   /**
    * Changes the checkbox only when its state differs from val; no selection event results.
    */
   public void setFromCaretPos(boolean val) {

      if (val) {
         if (!fromCaretButton.getSelection())
            fromCaretButton.setSelection(true);
      }
      else {
         if (fromCaretButton.getSelection())
            fromCaretButton.setSelection(false);
      }
   }

   /**
    * Unconstrained widths come back as the width measured in buildGui, so long combo entries or
    * messages cannot widen the dialog. The height is still computed live.
    */
   public Point computeSize(int wHint, int hHint, boolean changed) {

      _outLog.println(_classStr + ":: computeSize - ENTER");

      Point pt = super.computeSize(wHint, hHint, changed);
      if (wHint == SWT.DEFAULT) {
         _outLog.println(_classStr + ":: computeSize - wHint is DEFAULT" + " - pt.x=" + pt.x);
         pt.x = _prefSize.x;
      }
      _outLog.println(_classStr + ":: computeSize - EXIT");
      return pt;
   }

   public void addLastSearchStyle(int lineNum, int off, int len) {

      _outLog.println("SearchReplaceDialog::addLastSearchStyle:: ENTER");
      _outLog.println("SearchReplaceDialog::addLastSearchStyle:: lineNum=" + lineNum);
      _outLog.println("SearchReplaceDialog::addLastSearchStyle:: off=" + off);
      _outLog.println("SearchReplaceDialog::addLastSearchStyle:: len=" + len);

      EditorProperties eProps = _controller.getEditorProps();
      StyledText editor = _controller.getStyledText();
      Color fg = eProps.colors.searchAllFoundFg.getResource();
      Color bg = eProps.colors.searchAllFoundBg.getResource();
      int start = editor.getOffsetAtLine(lineNum);
      StyleRange[] oldStyle = editor.getStyleRanges(start + off, len, true);
      StyleRange[] newStyle = new StyleRange[1];
      newStyle[0] = new StyleRange(start + off, len, fg, bg);
      StyleInfo2 oldStyleInfo = new StyleInfo2(oldStyle, lineNum, off, len);
      StyleInfo2 newStyleInfo = new StyleInfo2(newStyle, lineNum, off, len);
      StylePair2 sp = new StylePair2(oldStyleInfo, newStyleInfo);
      _stylePairList.addLast(sp);
      editor.replaceStyleRanges(newStyle[0].start, newStyle[0].length, newStyle);

      _outLog.println("SearchReplaceDialog::addLastSearchStyle:: EXIT");
   }

   /**
    * One highlight per LineChangeData collected by the search utility, each as long as that
    * match's text.
    */
   public void setSearchAllMarkers() {

      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: ENTER");
      SearchReplaceUtility util = _controller.getSearchReplaceUtil();
      ArrayList<LineChangeData> data = util.getChangeData();
      StyledText editor = _controller.getStyledText();
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: data.size()=" + data.size());

      for (LineChangeData lcd : data) {
         addLastSearchStyle(lcd.lineNum, lcd.offset, lcd.text.length());
      }
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: EXIT");
   }

   /**
    * Highlights only the first collected match; no matches means nothing is painted.
    */
   public void setSearchFirstMarker() {

      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: ENTER");
      SearchReplaceUtility util = _controller.getSearchReplaceUtil();
      ArrayList<LineChangeData> data = util.getChangeData();
      StyledText editor = _controller.getStyledText();
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: data.size()=" + data.size());

      if (data.size() > 0) {
         LineChangeData lcd = data.get(0);
         addLastSearchStyle(lcd.lineNum, lcd.offset, lcd.text.length());
      }
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: EXIT");
   }

   /**
    * Highlights only the last collected match; no matches means nothing is painted.
    */
   public void setSearchLastMarker() {

      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: ENTER");
      SearchReplaceUtility util = _controller.getSearchReplaceUtil();
      ArrayList<LineChangeData> data = util.getChangeData();
      StyledText editor = _controller.getStyledText();
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: data.size()=" + data.size());

      if (data.size() > 0) {
         LineChangeData lcd = data.get(data.size() - 1);
         addLastSearchStyle(lcd.lineNum, lcd.offset, lcd.text.length());
      }
      _outLog.println("SearchReplaceDialog::setSearchAllMarkers:: EXIT");
   }

   /**
    * Restores and drops every find-all highlight, newest first. The offset is recomputed from the
    * line's current start, because edits above it may have moved it. Example: recorded start 126,
    * now 136, gives an adjustment of 10, and each saved old range is shifted by 10 before it is
    * reapplied. The saved ranges are shifted in place, and the list is empty afterwards.
    */
   public void clearSearchAllStyleRange() {

      _outLog.println("SearchReplaceDialog::clearSearchAllStyleRange:: ENTER");
      _outLog.println("SearchReplaceDialog::clearSearchAllStyleRange:: _stylePairList.size()=" + _stylePairList.size());
      _outLog.println("SearchReplaceDialog::clearSearchAllStyleRange:: _stylePair.newStyleSize()=" + _stylePair.newStyleSize());
      StyledText editor = _controller.getStyledText();

      int cnt = 0;
      while (_stylePairList.size() > 0) {
         StylePair2 elem = _stylePairList.removeLast();
         if (elem.newStyleSize() > 0) {
            int off = editor.getOffsetAtLine(elem.newStyle.lineNum) + elem.newStyle.offset;
            int adjustment = off - elem.newStyle.style[0].start;

            if (adjustment != 0) {
               for (StyleRange sr : elem.oldStyle.style) {
                  sr.start = sr.start + adjustment;
               }
            }

            editor.replaceStyleRanges(off, elem.newStyle.length, elem.oldStyle.style);
            elem.clearNewStyle();
         }
         cnt++;
      }
      _outLog.println("SearchReplaceDialog::clearSearchAllStyleRange:: _stylePairList.size()=" + _stylePairList.size());
      _outLog.println("SearchReplaceDialog::clearSearchAllStyleRange:: EXIT");

   }

   /**
    * Paints the single find-next highlight in the search-found colours, saving the styles it
    * covers. The previous pair is overwritten without restoring its styles, so any earlier
    * highlight must be cleared first with clearSearchStyleRange.
    */
   public void setSearchStyle(int lineNum, int off, int len) {

      _outLog.println("SearchReplaceDialog::setSearchStyle:: ENTER");
      _outLog.println("SearchReplaceDialog::setSearchStyle:: lineNum=" + lineNum);
      _outLog.println("SearchReplaceDialog::setSearchStyle:: off=" + off);
      _outLog.println("SearchReplaceDialog::setSearchStyle:: len=" + len);

      EditorProperties eProps = _controller.getEditorProps();
      Color fg = eProps.colors.searchFoundFg.getResource();
      Color bg = eProps.colors.searchFoundBg.getResource();
      StyledText editor = _controller.getStyledText();
      int start = editor.getOffsetAtLine(lineNum);
      StyleRange[] oldStyle = editor.getStyleRanges(start + off, len, true);
      _outLog.println("SearchReplaceDialog::setSearchStyle:: _stylePair.oldStyle.length=" + _stylePair.oldStyle.length);

      StyleRange[] newStyle = new StyleRange[1];
      newStyle[0] = new StyleRange(start + off, len, fg, bg);
      StyleInfo2 oldStyleInfo = new StyleInfo2(oldStyle, lineNum, off, len);
      StyleInfo2 newStyleInfo = new StyleInfo2(newStyle, lineNum, off, len);
      _stylePair = null;
      _stylePair = new StylePair2(oldStyleInfo, newStyleInfo);
      editor.replaceStyleRanges(newStyle[0].start, newStyle[0].length, newStyle);

      _outLog.println("SearchReplaceDialog::setSearchStyle:: EXIT");
   }

   /**
    * Puts back the styles saved under the find-next highlight, shifted by however far its line
    * start has moved. With clearIt false the pair keeps its new style, so resetSearchStyleRange
    * can paint it again later. With clearIt true the pair is emptied and later clears do nothing.
    */
   public void clearSearchStyleRange(boolean clearIt) {

      _outLog.println("SearchReplaceDialog::clearSearchStyleRange:: ENTER");
      _outLog.println("SearchReplaceDialog::clearSearchStyleRange:: _stylePairList.size()=" + _stylePairList.size());
      _outLog.println("SearchReplaceDialog::clearSearchStyleRange:: _stylePair.newStyleSize()=" + _stylePair.newStyleSize());
      _outLog.println("SearchReplaceDialog::clearSearchStyleRange:: clearIt=" + clearIt);

      if (_stylePair.newStyleSize() > 0) {
         StyledText editor = _controller.getStyledText();
         int off = editor.getOffsetAtLine(_stylePair.newStyle.lineNum) + _stylePair.newStyle.offset;
         int adjustment = off - _stylePair.newStyle.style[0].start;

         if (adjustment != 0) {
            for (StyleRange sr : _stylePair.oldStyle.style) {
               sr.start = sr.start + adjustment;
            }
         }

         editor.replaceStyleRanges(off, _stylePair.newStyle.length, _stylePair.oldStyle.style);
         if (clearIt) _stylePair.clearNewStyle();
      }

      _outLog.println("SearchReplaceDialog::clearSearchStyleRange:: EXIT");

   }

   /**
    * Does nothing while _doClear is false. Otherwise it marks the panel changed and delegates
    * style clearing to the controller; every listener in buildGui reaches this method.
    */
   public void clearSearch() {

      _outLog.println("SearchReplaceDialog::clearSearch:: ENTER");
      if (!_doClear) return;
      setChanged(true);
      clearStyles();
      _outLog.println("SearchReplaceDialog::clearSearch:: EXIT");
   }

   /**
    * Unlike clearSearch(), this ignores _doClear: it always marks the panel changed and clears
    * styles only on request.
    */
   public void clearSearch(boolean clearStyle) {

      _outLog.println("SearchReplaceDialog::clearSearch(boolean):: ENTER");
      setChanged(true);
      if (clearStyle) clearStyles();
      _outLog.println("SearchReplaceDialog::clearSearch(boolean):: EXIT");
   }

   /**
    * Delegates to the controller's clearStyleFunc with fixed arguments; neither style list in this
    * class is touched here.
    */
   public void clearStyles() {

      _outLog.println("SearchReplaceDialog::clearStyles:: ENTER");
      _outLog.println("SearchReplaceDialog::clearStyles:: _clearStyleFuncList.size()=" + _controller._clearStyleFuncList.size());
      _controller.clearStyleFunc(2, 3);
      _outLog.println("SearchReplaceDialog::clearStyles:: _clearStyleFuncList.size()=" + _controller._clearStyleFuncList.size());
      _outLog.println("SearchReplaceDialog::clearStyles:: EXIT");
   }

   /**
    * Repaints every find-all highlight where its line now sits. The styles found there are
    * re-saved as the new old half before the highlight colour goes back on, and the list is kept.
    * It pairs with unsetSearchAllStyleRange, which takes the highlights off without dropping them.
    */
   public void resetSearchAllStyleRange() {

      _outLog.println("SearchReplaceDialog::resetSearchAllStyleRange:: ENTER");
      EditorProperties eProps = _controller.getEditorProps();
      Color fg = eProps.colors.searchAllFoundFg.getResource();
      Color bg = eProps.colors.searchAllFoundBg.getResource();
      StyledText editText = _controller.getStyledText();

      Iterator<StylePair2> list_iter = _stylePairList.iterator();
      while (list_iter.hasNext()) {
         StylePair2 elem = list_iter.next();
         int off = editText.getOffsetAtLine(elem.newStyle.lineNum) + elem.newStyle.offset;
         int len = elem.newStyle.length;
         elem.setOldStyle(editText.getStyleRanges(off, len), elem.newStyle.lineNum, elem.newStyle.offset, len);

         StyleRange[] newStyle = new StyleRange[1];
         newStyle[0] = new StyleRange(off, len, fg, bg);
         elem.setNewStyle(newStyle, elem.newStyle.lineNum, elem.newStyle.offset, len);
         editText.replaceStyleRanges(off, len, elem.newStyle.style);
      }

      _outLog.println("SearchReplaceDialog::resetSearchAllStyleRange:: EXIT");
   }

   /**
    * Single-highlight version of resetSearchAllStyleRange: it runs only when the pair still holds
    * a new style, so after clearSearchStyleRange(true) it does nothing.
    */
   public void resetSearchStyleRange() {

      _outLog.println("SearchReplaceDialog::resetSearchStyleRange:: ENTER");
      EditorProperties eProps = _controller.getEditorProps();
      Color fg = eProps.colors.searchFoundFg.getResource();
      Color bg = eProps.colors.searchFoundBg.getResource();
      StyledText editText = _controller.getStyledText();
      StylePair2 elem = _stylePair;

      if (elem.newStyleSize() > 0) {
         int off = editText.getOffsetAtLine(elem.newStyle.lineNum) + elem.newStyle.offset;
         int len = elem.newStyle.length;
         elem.setOldStyle(editText.getStyleRanges(off, len), elem.newStyle.lineNum, elem.newStyle.offset, len);

         StyleRange[] newStyle = new StyleRange[1];
         newStyle[0] = new StyleRange(off, len, fg, bg);
         elem.setNewStyle(newStyle, elem.newStyle.lineNum, elem.newStyle.offset, len);
         editText.replaceStyleRanges(off, len, elem.newStyle.style);
      }

      _outLog.println("SearchReplaceDialog::resetSearchStyleRange:: EXIT");
   }

   /**
    * Takes the find-all highlights off, newest first, using the same offset adjustment as
    * clearSearchAllStyleRange. It keeps the list and each pair's new style, so
    * resetSearchAllStyleRange can paint them again.
    */
   void unsetSearchAllStyleRange() {

      _outLog.println("SearchReplaceDialog::unsetSearchAllStyleRange():: ENTER");
      _outLog.println("SearchReplaceDialog::unsetSearchAllStyleRange():: list size=" + _stylePairList.size());
      StyledText editText = _controller.getStyledText();

      if (_stylePairList.size() > 0) {

         ListIterator<StylePair2> iter = _stylePairList.listIterator(_stylePairList.size());
         int cnt = _stylePairList.size();
         while (iter.hasPrevious()) {
            StylePair2 elem = iter.previous();
            cnt--;
             if (elem.newStyleSize() > 0) {
               int off = editText.getOffsetAtLine(elem.newStyle.lineNum) + elem.newStyle.offset;
               int adjustment = off - elem.newStyle.style[0].start;

               if (adjustment != 0) {
                  for (StyleRange sr : elem.oldStyle.style) {
                     sr.start = sr.start + adjustment;
                  }
               }

               editText.replaceStyleRanges(off, elem.newStyle.length, elem.oldStyle.style);
            }
         }
      }

      _outLog.println("SearchReplaceDialog::unsetSearchAllStyleRange():: EXIT");
   }

   public boolean validateSearchInput() {

      return true;
   }

   public boolean validateReplaceInput() {

      return true;
   }

   /**
    * Hex mode covers column 1 up to the record length; text mode uses the editor's code limits.
    * Both fields are written without clearing the search.
    */
   public void initColLimits() {

      int startCol;
      int endCol;

      if (_controller.getHexMode()) {
         startCol = 1;
         endCol = _controller.getTextObject().getRecLen();
      }
      else {
         startCol = _controller.getEditorProps().codeLeftLimit;
         endCol = _controller.getEditorProps().codeRightLimit;
      }

      setStartColNoEvent(startCol);
      setEndColNoEvent(endCol);
   }

   /**
    * Fills both line fields without events. Hex mode gives 1 to the hex line count, or 1 to 1 when
    * there are no lines. Text mode gives 1 to the line count minus 2, or 1 to 1 with fewer than
    * three lines. Example: 50 text lines give 1 to 48. The direction and caret settings lead to
    * these same ranges.
    */
   public void initLineLimits() {

      _outLog.println("SearchReplaceDialog::initLineLimits:: ENTER");
      StyledText editor = _controller.getStyledText();
      int lineNum;

      if (_controller.getHexMode()) {
         _outLog.println("SearchReplaceDialog::adjustLineLimits:: getHexMode()==true");
         lineNum = editor.getLineAtOffset(editor.getCaretOffset());
         lineNum = _controller.getHexLineNum(lineNum);
         int lineCnt = _controller.getHexLineCount();
         if (lineCnt == 0) {
            _outLog.println("SearchReplaceDialog::adjustLineLimits:: lineCnt==0");
            setLowerRangeNoEvent(1);
            setUpperRangeNoEvent(1);
            return;
         }
         if (_searchDirection == SearchReplaceUtility.FORWARD) {
            int startLine;
            int endLine;
            if (getFromCaretPos()) {
               startLine = 1;
               endLine = lineCnt;
            }
            else {
               startLine = 1;
               endLine = lineCnt;
            }
            setLowerRangeNoEvent(startLine);
            setUpperRangeNoEvent(endLine);
         }
         else {
            int startLine;
            int endLine;
            if (getFromCaretPos()) {
               startLine = 1;
               endLine = lineCnt;
            }
            else {
               startLine = 1;
               endLine = lineCnt;
            }
            setLowerRangeNoEvent(startLine);
            setUpperRangeNoEvent(endLine);
         }
      }
      else {
         lineNum = editor.getLineAtOffset(editor.getCaretOffset());
         int lineCnt = _controller.getLineCount();
         if (lineCnt < 3) {
            setLowerRangeNoEvent(1);
            setUpperRangeNoEvent(1);
            return;
         }

         if (_searchDirection == SearchReplaceUtility.FORWARD) {
            int startLine;
            int endLine;
            if (getFromCaretPos()) {
               startLine = 1;
               endLine = lineCnt - 2;
            }
            else {
               startLine = 1;
               endLine = lineCnt - 2;
            }
            setLowerRangeNoEvent(startLine);
            setUpperRangeNoEvent(endLine);
         }
         else {
            int startLine;
            int endLine;
            if (getFromCaretPos()) {
               startLine = 1;
               endLine = lineCnt - 2;
            }
            else {
               startLine = 1;
               endLine = lineCnt - 2;
            }
            setLowerRangeNoEvent(startLine);
            setUpperRangeNoEvent(endLine);
         }
      }
      _outLog.println("SearchReplaceDialog::initLineLimits:: EXIT");
   }

   /**
    * Normalises the column fields without clearing the search. An unparsable start column is
    * replaced by the left limit: 1 in hex mode, the code left limit otherwise. The end column is
    * written back on each call, with its parsed value or, if that fails, the right limit. The
    * record length is fetched in both modes.
    */
   public void adjustColLimits() {

      _outLog.println("SearchReplaceDialog::adjustColLimits:: ENTER");
      int leftLim;
      int rightLim;
      int reclen = _controller.getTextObject().getRecLen();

      if (_controller.getHexMode()) {
         leftLim = 1;
         rightLim = reclen;
      }
      else {
         leftLim = _controller.getEditorProps().codeLeftLimit;
         rightLim = _controller.getEditorProps().codeRightLimit;
      }

      int startc = leftLim;
      int endc = rightLim;
      boolean setStart = false;
      boolean setEnd = true;
      try {
         startc = getStartColInt();
      }
      catch (NumberFormatException ex) {
         setStart = true;
      }
      try {
         endc = getEndColInt();
      }
      catch (NumberFormatException ex) {
         setEnd = true;
      }

      if (setStart) {
         setStartColNoEvent(startc);
      }

      if (setEnd) {
         setEndColNoEvent(endc);
      }

      _outLog.println("SearchReplaceDialog::adjustColLimits:: EXIT");
   }

   /**
    * Columns are normalised first. An unparsable lower line becomes 1, and the two limits are
    * swapped when reversed; no clamp to the line count is applied. Example: lower 80 and a blank
    * upper field with 50 text lines give upper 48, then a swap to 48 and 80. Both fields are
    * written back without events.
    */
   public void adjustLineLimits() {

      _outLog.println("SearchReplaceDialog::adjustLineLimits:: ENTER");
      adjustColLimits();

      int lowLim;
      int upLim;
      int tmp;
      int lineCnt = 0;

      String lowerText = lowerRangeText.getText();
      try {
         lowLim = Integer.parseInt(lowerText);
      }
      catch (NumberFormatException ex) {
         lowLim = 1;
      }

      String upperText = upperRangeText.getText();
      try {
         upLim = Integer.parseInt(upperText);
      }
      catch (NumberFormatException ex) {
         if (_controller.getHexMode()) {
            lineCnt = _controller.getHexLineCount();
            // An unparsable upper limit falls back to the line count in hex mode, or the count
            // minus 2 in text mode (1 with fewer than 3 lines).
            upLim = lineCnt;
         }
         else {
            lineCnt = _controller.getLineCount();
            upLim = lineCnt < 3 ? 1 : lineCnt - 2;
         }
      }

      tmp = 0;

      if (upLim < lowLim) {
         tmp = upLim;
         upLim = lowLim;
         lowLim = tmp;
      }

      _outLog.println("SearchReplaceDialog::adjustLineLimits:: lowLim=");
      _outLog.println("SearchReplaceDialog::adjustLineLimits::  upLim=");
      setLowerRangeNoEvent(lowLim);
      setUpperRangeNoEvent(upLim);
      _outLog.println("SearchReplaceDialog::adjustLineLimits:: EXIT");
   }

   /**
    * Runs only while this composite is enabled. It hides the shell, clears the search, tells the
    * search utility it is no longer running and returns focus to the editor. When disabled it does
    * nothing, and because shellClosed vetoes the close, the window stays open.
    */
   public void closeDialog() {

      if (getEnabled()) {
         _outLog.println("SearchReplaceDialog::closeDialog::getEnabled() is true");
         _outLog.println("SearchReplaceDialog::closeDialog::getVisible()==" + _srShell.getVisible());
         _srShell.setVisible(false);
         clearSearch();
         SearchReplaceUtility util = _controller.getSearchReplaceUtil();
         util.setRunning(false);
         _controller.getStyledText().setFocus();
      }
      else {
         _outLog.println("SearchReplaceDialog::closeDialog::getEnabled() is false");
      }
   }

   /**
    * Fires a synthetic selection so the radio's listener runs: clear, setSearchType, update the
    * quick-access bar. The isListening check skips this when no listener is attached. The event
    * alone does not change the radio's selection; setSearchType in the listener does that.
    */
   public void sendIgnoreCaseSelected() {

      if (ignoreCaseButton.isListening(SWT.Selection)) {
         ignoreCaseButton.notifyListeners(SWT.Selection, new Event());
      }
   }

   public void sendCaseSensitiveSelected() {

      if (caseSensitiveButton.isListening(SWT.Selection)) {
         caseSensitiveButton.notifyListeners(SWT.Selection, new Event());
      }
   }

   public void sendHexSearchSelected() {

      if (hexSearchButton.isListening(SWT.Selection)) {
         hexSearchButton.notifyListeners(SWT.Selection, new Event());
      }
   }

   /**
    * Sets the type without touching any radio, so the buttons keep showing the previous choice.
    */
   public void setInvalidCharSearch() {

      _searchType = SearchReplaceUtility.INVALID_CHAR;
   }

   public boolean getPropagate() {

      return _propagate;
   }

   /**
    * Lets another component stop the next combo edit or combo sync from being mirrored back; the
    * listener or sync method sets it to true again afterwards.
    */
   public void setPropagate(boolean flag) {

      _propagate = flag;
   }

   /**
    * Writes the current search text to the history file, only when a history manager exists and
    * the text is not empty.
    */
   public void addToSearchHistory() {

      _outLog.println("SearchReplaceDialog::addToSearchHistory:: ENTER");
      String text = searchField.text.getText();
      _outLog.println("SearchReplaceDialog::addToSearchHistory:: str=" + text);
      _outLog.println("SearchReplaceDialog::addToSearchHistory:: _searchHistory==" + _searchHistory);
      if (_historyManager != null && text.length() > 0) {
         _outLog.println("SearchReplaceDialog::addToSearchHistory:: in condition");
         _historyManager.updateHistory(getShell(), new File(_searchHistory), text, -1, false);
      }
      _outLog.println("SearchReplaceDialog::addToSearchHistory:: EXIT");
   }

   /**
    * Replace-side counterpart of addToSearchHistory, with the same conditions.
    */
   public void addToReplaceHistory() {

      String text = replaceField.text.getText();
      _outLog.println("SearchReplaceDialog::addToReplaceHistory:: str=" + text);
      _outLog.println("SearchReplaceDialog::addToReplaceHistory:: _replaceHistory==" + _replaceHistory);
      if (_historyManager != null && text.length() > 0) {
         _outLog.println("SearchReplaceDialog::addToReplaceHistory:: in condition");
         _historyManager.updateHistory(getShell(), new File(_replaceHistory), text, -1, false);
      }
   }

   /**
    * Reloads this combo's list from history, then, unless _propagate is off, pushes the same list
    * to both quick-access bars. Each bar ignores its own modify events during the update. A null
    * list (empty text or no history manager) skips the push, and _propagate always ends true.
    */
   public void addToSearchComboAll() {

      _outLog.println("SearchReplaceDialog::addToSearchComboAll:: ENTER");
      String[] val = addToSearchCombo();
      if (val != null && _propagate) {
         SearchQuickAccess sqa = _controller.getSearchQuickAccess();
         if (sqa != null) {
            sqa.setIgnoreModifyEvent(true);
            sqa.setCombo(val);
            sqa.setIgnoreModifyEventAsync(false);
         }
         ReplaceQuickAccess rqa = _controller.getReplaceQuickAccess();
         if (rqa != null) {
            rqa.setIgnoreModifyEvent(true);
            rqa.setSearchCombo(val);
            rqa.setIgnoreModifyEventAsync(false);
         }
      }
      _propagate = true;
      _outLog.println("SearchReplaceDialog::addToSearchComboAll:: EXIT");
   }

   /**
    * Only runs with non-empty text. It re-reads the history file, so it should follow
    * addToSearchHistory, and replaces the combo items while this dialog ignores modify events.
    * Without a history manager the list is null, the items are emptied and the typed text is kept.
    * It returns null when nothing was done.
    */
   public String[] addToSearchCombo() {

      _outLog.println("SearchReplaceDialog::addToSearchCombo:: ENTER");
      String text = searchField.text.getText();
      String[] val = null;
      if (text.length() > 0) {
         val = loadFromSearchHistory();
         setIgnoreModifyEvent(true);
         setSearchCombo(val);
         setIgnoreModifyEventAsync(false);
      }
      _outLog.println("SearchReplaceDialog::addToSearchCombo:: EXIT");
      return val;
   }

   /**
    * Replace-side counterpart of addToSearchComboAll; only the replace-quick-access bar's replace
    * combo is updated.
    */
   public void addToReplaceComboAll() {

      _outLog.println("SearchReplaceDialog::addToReplaceComboAll:: ENTER");
      String[] val = addToReplaceCombo();
      if (val != null && _propagate) {
         ReplaceQuickAccess rqa = _controller.getReplaceQuickAccess();
         if (rqa != null) {
            rqa.setIgnoreModifyEvent(true);
            rqa.setReplaceCombo(val);
            rqa.setIgnoreModifyEventAsync(false);
         }
      }
      _propagate = true;
      _outLog.println("SearchReplaceDialog::addToReplaceComboAll:: EXIT");
   }

   /**
    * Replace-side counterpart of addToSearchCombo, reading the replace history file.
    */
   public String[] addToReplaceCombo() {

      _outLog.println("SearchReplaceDialog::addToReplaceCombo:: ENTER");
      String text = replaceField.text.getText();
      String[] val = null;
      if (text.length() > 0) {
         val = loadFromReplaceHistory();
         setIgnoreModifyEvent(true);
         setReplaceCombo(val);
         setIgnoreModifyEventAsync(false);
      }
      _outLog.println("SearchReplaceDialog::addToReplaceCombo:: EXIT");
      return val;
   }

   /**
    * Returns null when there is no history manager; callers treat null as an empty list.
    */
   public String[] loadFromSearchHistory() {

      String[] newHistoryArray = null;
      if (_historyManager != null) {
         newHistoryArray = _historyManager.loadFileStringArray(getShell(), _searchHistory, false, false);
      }
      return newHistoryArray;
   }

   public String[] loadFromReplaceHistory() {

      String[] newHistoryArray = null;
      if (_historyManager != null) {
         newHistoryArray = _historyManager.loadFileStringArray(getShell(), _replaceHistory, false, false);
      }
      return newHistoryArray;
   }

   /**
    * The current text is saved first because setItems replaces the list and the combo text with
    * it; the saved text is then written back. Null or empty input leaves the list empty.
    */
   public void setSearchCombo(String[] val) {

      _outLog.println("SearchReplaceDialog::setSearchCombo:: ENTER");
      String text = searchField.text.getText();
      if (val != null && val.length > 0) {
         searchField.text.setItems(val);
      }
      else {
         searchField.text.setItems(new String[0]);
      }
      searchField.text.setText(text);
      _outLog.println("SearchReplaceDialog::setSearchCombo:: EXIT");
   }

   public void setReplaceCombo(String[] val) {

      String text = replaceField.text.getText();
      if (val != null && val.length > 0) {
         replaceField.text.setItems(val);
      }
      else {
         replaceField.text.setItems(new String[0]);
      }
      replaceField.text.setText(text);
   }

   public void setIgnoreModifyEvent(boolean val) {

      _ignoreModifyEvent = val;
   }

   /**
    * Sets the flag at once, the same way setIgnoreModifyEvent does.
    */
   public void setIgnoreModifyEventAsync(boolean val) {

      setIgnoreModifyEvent(val);
   }

   public boolean getIgnoreModifyEvent() {

      return _ignoreModifyEvent;
   }

   public boolean getDisableListener() {

      return _disableListener;
   }

   public void setDisableListener(boolean val) {

      _disableListener = val;
   }

   /**
    * Records the raw field strings and current options so restoreSearchParams can apply them
    * later; marking it initialized allows exactly one restore.
    */
   public void saveSearchParams() {

      _savedSearch.startLine = getLowerRange();
      _savedSearch.endLine = getUpperRange();
      _savedSearch.startCol = getStartCol();
      _savedSearch.endCol = getEndCol();
      _savedSearch.searchType = getSearchType();
      _savedSearch.searchDirection = getDirection();
      _savedSearch.searchStr = getSearchString();
      _savedSearch.replaceStr = getReplaceString();
      _savedSearch.searchIsHex = getSearchIsHex();
      _savedSearch.replaceIsHex = getReplaceIsHex();
      _savedSearch.fromCaretPos = getFromCaretPos();
      _savedSearch.initialized = true;
      _outLog.println("SearchReplaceDialog::saveSearchParams:: params=" +
                      System.lineSeparator() + _savedSearch.toString());
   }

   /**
    * Applies the saved parameters once; initialized is cleared first, so a failed restore is not
    * retried. Line limits are parsed and clamped by validateLineLimits, then written without
    * events. A reversed range or bad number text throws SearchException and stops the rest of the
    * restore. _doClear is turned off only after setSearchType, which always leaves it on, so the
    * remaining setters do not clear the search.
    */
   public void restoreSearchParams() throws SearchException {

      _outLog.println("SearchReplaceDialog::restoreSearchParams:: params=" + System.lineSeparator() +
                      _savedSearch.toString());
      if (_savedSearch.initialized) {
         _savedSearch.initialized = false;
         try {
            int[] vals = new int[2];
            vals[0] = Integer.parseInt(_savedSearch.startLine);
            vals[1] = Integer.parseInt(_savedSearch.endLine);
            boolean[] changed = new boolean[2];
            boolean valid = validateLineLimits(vals, changed);
            if (!valid) {
               throw new SearchException("The search start line number is greater than the " +
                                         "search end line number.");
            }
            setLowerRangeNoEvent(vals[0]);
            setUpperRangeNoEvent(vals[1]);
         }
         catch (NumberFormatException ex) {
            String emsg = "Check the number format for the upper and lower line limits." +
                          System.lineSeparator() + System.lineSeparator() +
                          ex.getMessage();
            throw new SearchException(emsg);
         }
         // The column text is restored with all listeners disabled so neither field clears the
         // search.
         setDisableListener(true);
         startColText.setText(_savedSearch.startCol);
         endColText.setText(_savedSearch.endCol);
         setDisableListener(false);
         setSearchType(_savedSearch.searchType);
         setDoClear(false);
         // setSearchType has just checked both hex boxes for the byte-sequence type, so their
         // saved states are applied after it.
         if (_savedSearch.searchType == SearchReplaceUtility.SEARCH_BYTE_SEQUENCE) {
            searchInputHexButton.setSelection(_savedSearch.searchIsHex);
            replaceInputHexButton.setSelection(_savedSearch.replaceIsHex);
         }
         setSearchDirection(_savedSearch.searchDirection);
         // The combo listener still propagates these strings to the quick-access bars, but
         // clearSearch does nothing while _doClear is false.
         setSearchString(_savedSearch.searchStr);
         setReplaceString(_savedSearch.replaceStr);
         setFromCaretPos(_savedSearch.fromCaretPos);
         setDoClear(true);
      }
   }

   /**
    * Clamps the pair in place and reports each change through changed. The start is raised to at
    * least 1. The end is capped at the hex line count in hex mode, or at the line count minus 2 in
    * text mode. Example: 100 text lines and {0, 120} become {1, 98}, both flagged, result true.
    * {60, 40} stays as it is and returns false.
    */
   public boolean validateLineLimits(int[] vals, boolean[] changed) {

      int lineCount;
      if (_controller.getHexMode()) {
         lineCount = _controller.getHexLineCount();
      }
      else {
         lineCount = _controller.getStyledText().getLineCount();
      }

      changed[0] = false;
      changed[1] = false;

      if (vals[0] < 1) {
         vals[0] = 1;
         changed[0] = true;
      }
      if (_controller.getHexMode()) {
         if (vals[1] > lineCount) {
            vals[1] = lineCount;
            changed[1] = true;
         }
      }
      else {
         if (vals[1] > lineCount - 2) {
            vals[1] = lineCount - 2;
            changed[1] = true;
         }
      }

      if (vals[0] > vals[1]) return false;
      return true;
   }

   /**
    * Returns the live snapshot object, not a copy, so changes made through it affect the next
    * restore.
    */
   public SearchReplaceData getSearchParams() {

      return _savedSearch;
   }

   /**
    * While false, clearSearch() and every listener that calls it leave styles and the changed flag
    * alone.
    */
   public void setDoClear(boolean val) {

      _doClear = val;
   }

   private boolean getDoClear() {

      return _doClear;
   }

   /**
    * The history file is updated before the combos are refreshed, because the refresh reads the
    * list back from that file.
    */
   public void updateSearchCombo() {

      final String prefixStr = _classStr + "::updateSearchCombo:: ";
      _outLog.println(prefixStr + "ENTER");

      addToSearchHistory();
      addToSearchComboAll();
      _outLog.println(prefixStr + "EXIT");
   }

   /**
    * Same order as updateSearchCombo, for the replace history and combos.
    */
   public void updateReplaceCombo() {

      final String prefixStr = _classStr + "::updateReplaceCombo:: ";
      _outLog.println(prefixStr + "ENTER");

      addToReplaceHistory();
      addToReplaceComboAll();
      _outLog.println(prefixStr + "EXIT");
   }
}
