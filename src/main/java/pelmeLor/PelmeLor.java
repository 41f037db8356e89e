/*
 * Builds one editor as an SWT composite and connects its widgets, settings, search, line commands,
 * hex view and auto save. The constructor fixes the order of setup: property defaults, then the
 * preferences file, then the widgets, then the settings that point at those widgets, then the
 * search objects and the layout. Keys typed into the text go through verifyEditKey, which holds
 * the editor lock, a flag guarded by _lockObj that worker jobs also take. Line commands typed over
 * the line numbers are collected into _cmdList and run on a worker thread, and their text changes
 * are applied back on the display thread. Many setters call themselves again through syncExec when
 * they are called off the display thread. While _loadingFile is set, text changes are not treated
 * as user edits.
 */
package pelmeLor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

import miraTro.GuiBusyException;
import miraTro.Pair;
import pelmeLor.editorProperties.EditorColorNames;
import pelmeLor.editorProperties.EditorColors;
import pelmeLor.editorProperties.EditorFontNames;
import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.*;
import run.Install;
import teldaTor.FontPreferenceReader;
import teldaTor.InvalidRValue;
import teldaTor.ParamNotFoundException;
import teldaTor.SettingsHelper;
import teldaTor.TeldaTor;
import run.TroubleWidget;
import treeData.XMLData;

/**
 * The editor controller. It builds the editor widgets (command field, message field, file info
 * line, columns ruler, line attributes, line numbers and the edit text) inside this composite and
 * joins the editor parts: loading and saving, line commands, search and replace, hex mode,
 * bookmarks, keypad, preferences and auto save.
 * <p>
 * The edit text holds a "top of data" line first and a "bottom of data" line last; the file's
 * lines are the lines in between, so data line n is text line n.
 */
public class PelmeLor extends Composite {

	/** Number of columns of the line number area (6 digits). */
	public static final int LINE_NUM_COLS = 6;

	/** Three display lines (text, high nibbles, low nibbles) per record in hex mode, plus a ruler. */
	public static final int HEX_LINE_CNT_FACT = 4;

	/**
	 * The fields below are read directly by the editor parts (VerifyKeyEditTextJob,
	 * OpenCommandLineFileJob, SearchReplaceDialog).
	 */
	Display _display;
	Logger _outLog;
	Logger _errLog;
	StyledText _editText;
	StyledText _lineNumText;
	Control _focusedText;
	Combo _commandField;
	SpfStyledText _spfText;
	SearchReplaceUtility _searchReplaceUtil;
	SearchReplaceDialog _searchReplaceDialog;
	SearchQuickAccess _searchQuickAccess;
	ReplaceQuickAccess _replaceQuickAccess;
	// the parent of both quick access bars; shown with a bar, hidden by the bar's Close
	Composite _quickHolder;
	/**
	 * Cleared by resetTextSelection when the selection collapses to the caret.
	 */
	boolean _inSelection;
	/**
	 * The platform line separator; loaded lines are joined with it and messages use it. The line
	 * numbers use the edit text's own delimiter instead.
	 */
	String _newline;
	/**
	 * Whole text lines that fit in the edit area, computed in setTextAreaLayout. gotoLineNumber
	 * centres on it and PF7/PF8 scroll by one line less.
	 */
	int _editNumLines;
	/**
	 * Pixels left below the last whole visible line, from the same computation.
	 */
	int _editYRemainder;
	/**
	 * Style clears waiting to run; clearStyleFunc takes them from the front, so they run in the
	 * order they were added.
	 */
	LinkedList<ClearStyleFunc> _clearStyleFuncList;

	private Shell _shell;
	private AppContext _appContext;
	private AppSettings _appSettings;
	private EditorProperties _editorProps;
	private StateData _stateData;
	/**
	 * The id returned by AppContext.addControlInstance; widgetDisposed gives it back.
	 */
	private int _instanceId;

	private Label _cmdLabel;
	private Label _msgLabel;
	private Text _messageText;
	private Label _fileInfoLabel;
	private StyledText _colsText;
	private AttribComposite _lineAttribComp;
	private LineNumTextWrapper _lineNumWrapper;
	private LineEditor _lineEditor;
	private CommandHistory _commandHistory;
	private CommandParser _commandParser;
	private Shell _srShell;

	/**
	 * x is columns and y is rows; a negative x is turned into a count with Math.abs wherever a
	 * size is computed.
	 */
	private Point _initSizeChars;
	private Point _minSizeChars;
	/**
	 * The fraction of the screen height that adjustForScreenSize lets the initial rows take, e.g.
	 * 0.75.
	 */
	private double _heightRatio;
	private String _prefDir;
	private String _prefFileName;
	private String _fullPath;
	private String _lastUsedDir;
	/**
	 * Index into _fileFilterExtensions; it starts at the last entry, "*.*".
	 */
	private int _lastUsedExt;
	/**
	 * -1 until loadFileFromDisk sets it from the loader.
	 */
	private int _fileType;
	private XMLData _xmlData;
	private CompileErrorWin _eztCompileWin;
	private CodeValidator _codeValidator;
	private CodeVReloadRunnable _codeVReloadJob;
	/**
	 * Run after the error dialog whenever checking an edit key throws a RuntimeException.
	 */
	private RunnableWithResult _onRuntimeExceptionJob;

	/**
	 * Jobs supplied by the owner. The menu items run whichever job is set when they are clicked. A
	 * null job makes the item do nothing, and a null close job lets the shell close normally.
	 */
	private Runnable _closeEditorJob;
	private Runnable _createNewJob;
	private Runnable _openFileJob;
	private Runnable _saveAsJob;
	private Runnable _saveToJob;

	private boolean _browseMode;
	private boolean _guiLogViewer;
	private boolean _textEditor;
	private boolean _ideMode;
	private boolean _codeValidationMode;
	/**
	 * A plain flag, separate from the lock; clearAppSettingsWindow refuses to run while it is set.
	 */
	private boolean _busy;
	/**
	 * The editor lock. It is read and written only inside synchronized(_lockObj), and releaseLock
	 * wakes the waiters with notifyAll.
	 */
	private boolean _locked;
	private final Object _lockObj = new Object();
	/**
	 * Starts true. setLayoutDisabled(false) lays the editor out, and exitSearchReplace skips its
	 * layout while the flag is set.
	 */
	private boolean _layoutDisabled;
	/**
	 * While true, the Modify listener on the edit text neither enables save nor rebuilds the line
	 * numbers. Code that sets the text itself raises this flag so that the change does not count
	 * as a user edit.
	 */
	private boolean _loadingFile;
	private boolean _hexMode;
	/**
	 * Set from the hex dialog; loadBinaryFile then cuts records at line feeds instead of every
	 * recLen bytes.
	 */
	private boolean _hexTreatAsText;
	/**
	 * The text record length, saved on the way into hex mode and put back by HEX OFF.
	 */
	private int _textRecLen;
	private boolean _allowHexOff;
	private boolean _allowBracketBalanceCheck;
	private boolean _addEolAtEof;
	/**
	 * Whether the loaded file ended with a line terminator, as reported by the loader.
	 */
	private boolean _foundEolAtEof;
	private boolean _isNewFile;
	private boolean _saveEnabled;
	private boolean _inputEnabled;
	private boolean _changeShellTitle;
	private boolean _changeCaretFlag;
	private boolean _caretMoveTriggered;
	private boolean _lineStylesEnabled;
	private boolean _linePosHiLight;
	private boolean _disableLineCommandStyle;
	private boolean _useEmacsKeys;
	private boolean _saveCompletedShowDialog;
	private boolean _recLenChanged;
	private boolean _autoSaveEnabled;
	private boolean _debugSwitch;
	private int _codeValidatorDebug;

	/**
	 * One ByteArray per record in hex mode. The backing array is at least recLen long so that a
	 * record can grow, and the ByteArray's size is the number of bytes in use.
	 */
	private ArrayList<ByteArray> _hexBuf;
	/**
	 * Line commands typed over the line numbers and not yet done, each tied to its text line
	 * number.
	 */
	private LinkedList<LineCommandElem> _cmdList;
	/**
	 * Dialog shells opened by this editor; the bookmark shell removes itself when it is disposed.
	 */
	private ArrayList<Shell> _openShells;
	/**
	 * Starts with the parent's shell; createForBinaryEdit adds the toolbar.
	 */
	private ArrayList<Composite> _shellList;

	/**
	 * Milliseconds between auto saves: 300000 (five minutes) until readPreferences sets it to
	 * autoSaveFreq * 1000.
	 */
	private int _autoBackupFreq;
	private AutoBackupThread _autoBackupThread;
	private AutoBackupStop _autoBackupStop;
	private AutoBackupFactory _autoBackupFactory;
	private Thread _codeBackupThread;
	private AutoBackupStop _codeBackupStop;
	private AutoBackupFactory _codeBackupFactory;

	private Shell _bookmarkShell;
	private BookmarkComposite _bookmarkComp;
	private Shell _keypadShell;
	private AppSettingsWindow _appSettingsWin;
	private MenuItem _saveItem;
	private MenuItem _saveAsItem;

	/**
	 * The last entry, "*.*", is the filter chosen at start.
	 */
	private static final String[] _fileFilterExtensions = {"*.txt", "*.ezt", "*.jcl", "*.*"};

	/**
	 * Runs one auto save on the UI thread; didSave tells AutoBackupThread whether anything was
	 * written.
	 */
	public class AutoBackupRun implements Runnable {
		/**
		 * Read by AutoBackupThread after run returns; it is reset at the start of each run so a
		 * skipped run reports false.
		 */
		public boolean didSave;

		@Override
		public void run() {
			didSave = false;
			// Nothing is written for a disposed editor, an unnamed document or a document with no
			// unsaved change.
			if (isDisposed() || _fullPath == null || !_spfText.getTextModified()) {
				return;
			}
			// The backup sits beside the file with ".bak" added, e.g. /w/job.txt gives
			// /w/job.txt.bak.
			String backup = _fullPath + ".bak";
			SaveToFile saver = new SaveToFile(PelmeLor.this);
			// The real path is kept and put back after the save, so the editor goes on naming the
			// real file and not the backup.
			String path = _fullPath;
			saver.save(backup, false, false);
			_fullPath = path;
			didSave = saver.getSuccess();
		}
	}

	/**
	 * A SelectionAdapterTrSafe bound to this editor, for use as editor.new SelectionAdapterTrSafe().
	 */
	public abstract class SelectionAdapterTrSafe extends pelmeLor.SelectionAdapterTrSafe {
		public SelectionAdapterTrSafe() {
			// Passes this editor to the base adapter, so a subclass needs no constructor argument.
			super(PelmeLor.this);
		}
	}

	public class CopyMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			_editText.copy();
		}
	}

	public class PrintMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			printText(false);
		}
	}

	public class PrintSelectionMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			printText(true);
		}
	}

	public class UndoMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			processCommand("UNDO");
		}
	}

	public class RedoMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			processCommand("REDO");
		}
	}

	public class SearchAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			openSearchQuickAccess();
		}
	}

	public class ReplaceAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			openReplaceQuickAccess();
		}
	}

	public class SearchReplaceAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			openSearchReplaceDialog();
		}
	}

	public class OpenPrefsMenuAdapter extends SelectionAdapterTrSafe {
		@Override
		public void run(SelectionEvent event) {
			openAppSettingsWindow();
		}
	}

	/**
	 * Keeps the active editor current and closes the editor through the close job when the shell
	 * is closed.
	 */
	public class EditorShellListener extends ShellAdapter {
		@Override
		public void shellActivated(ShellEvent event) {
			// Whichever editor's shell was activated last becomes the target of global actions
			// such as the keypad.
			AppContext.setActiveEditor(PelmeLor.this);
		}

		@Override
		public void shellClosed(ShellEvent event) {
			// With a close job, the default close is vetoed and the job decides what happens;
			// without one, the shell closes as usual.
			if (_closeEditorJob != null) {
				event.doit = false;
				_closeEditorJob.run();
			}
		}
	}

	/**
	 * @param parent the composite holding the editor
	 * @param outLog the output log
	 * @param errLog the error log
	 * @param initSizeChars initial columns and rows; a negative column count means "at least"
	 * @param minSizeChars minimum columns and rows
	 * @param fullFilePath the file to edit, or null
	 * @param prefsDir the preferences directory
	 * @param prefsFileName the preferences file
	 * @param browseMode true == read only
	 * @param codeValidationMode true == the program editor with syntax check
	 * @param guiLogViewer true == used as the log viewer
	 * @param textEditor true == used as the simple text editor
	 * @param heightRatio the part of the screen height the editor may take
	 * @param ideMode true == part of the IDE
	 * @throws InstanceLimitException when the number of open editors is at its limit
	 */
	public PelmeLor(Composite parent, Logger outLog, Logger errLog, Point initSizeChars, Point minSizeChars,
			String fullFilePath, String prefsDir, String prefsFileName,
			boolean browseMode, boolean codeValidationMode, boolean guiLogViewer, boolean textEditor,
			double heightRatio, boolean ideMode)
			throws InstanceLimitException {
		// The order below matters: readPreferences uses the paths, flags and display set here;
		// createSettings needs the widgets from createWidgets; and the search bars must exist
		// before the layout is set.
		super(parent, SWT.NONE);
		_display = parent.getDisplay();
		_shell = parent.getShell();
		_outLog = outLog;
		_errLog = errLog;
		_initSizeChars = initSizeChars;
		_minSizeChars = minSizeChars;
		_fullPath = fullFilePath;
		_prefDir = prefsDir;
		_prefFileName = prefsFileName;
		_browseMode = browseMode;
		_codeValidationMode = codeValidationMode;
		_guiLogViewer = guiLogViewer;
		_textEditor = textEditor;
		_heightRatio = heightRatio;
		_ideMode = ideMode;
		_newline = System.lineSeparator();
		_layoutDisabled = true;
		_inputEnabled = !browseMode;
		_allowHexOff = true;
		_changeShellTitle = true;
		// A null path means a new, unnamed document; the last used directory is then the process
		// working directory.
		_isNewFile = (fullFilePath == null);
		// getDirFromPath gives "." for a path that has no parent.
		_lastUsedDir = (fullFilePath == null) ? System.getProperty("user.dir") : getDirFromPath(fullFilePath).dirPath;
		_lastUsedExt = _fileFilterExtensions.length - 1;
		_fileType = -1;
		_autoBackupFreq = 300000;
		_clearStyleFuncList = new LinkedList<ClearStyleFunc>();
		_cmdList = new LinkedList<LineCommandElem>();
		_openShells = new ArrayList<Shell>();
		_shellList = new ArrayList<Composite>();
		// The parent's shell is the first entry of _shellList.
		_shellList.add(_shell);
		_stateData = new StateData();

		_appContext = new AppContext();
		_appContext.setControl(this);
		// The instance is registered before any widget is built; widgetDisposed removes it again.
		_instanceId = AppContext.addControlInstance(this);

		// Dispose cleanup runs from the SWT.Dispose event, so it also runs when a parent disposes
		// this composite.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				widgetDisposed();
			}
		});

		_editorProps = new EditorProperties();
		_appSettings = new AppSettings(_appContext);
		// These defaults are set before the preferences file is read; a key missing from the file
		// leaves them in place. For example, recLen stays 80 and the code limits stay columns 1 to
		// 80.
		_appContext.setCharset("UTF-8");
		_editorProps.recLen = 80;
		_editorProps.codeLeftLimit = 1;
		_editorProps.codeRightLimit = 80;
		// A negative column count such as -80 is stored as 80.
		_editorProps.startWidthCols = Math.abs(initSizeChars.x);
		_editorProps.startHeightRows = initSizeChars.y;
		_editorProps.showColumns = 1;
		_editorProps.debugLevel = Logger.getLogLevel();
		// The property is in seconds: 300000 ms / 1000 = 300.
		_editorProps.autoSaveFreq = _autoBackupFreq / 1000;
		_editorProps.autoSaveNumFiles = 1;
		_editorProps.simpleCodeIndent = 1;
		_editorProps.saveCompletedShowDialog = 1;
		_editorProps.recType = 0;

		// The preference values are read first; the TeldaTor is kept for createSettings.
		TeldaTor prefs = readPreferences();
		createWidgets();
		createSettings(prefs);
		initializeSearchRDialog();
		setLayout(new PelmeLorLayout(this));
		AppContext.setActiveEditor(this);
	}

	/**
	 * Reads the preferences file into the editor properties and the fonts and colours. A missing
	 * user file is first copied from the shipped defaults (Install.defaultsPengiEditor, or
	 * Install.defaultsLogViewer for the log viewer); a value missing from the file keeps its
	 * default.
	 */
	private TeldaTor readPreferences() {
		TeldaTor pfr = null;
		// With no preference file name, no file is read and an empty map stands in its place.
		if (_prefFileName != null) {
			File prefFile = new File(_prefFileName);
			File defaults = new File(_guiLogViewer ? Install.defaultsLogViewer : Install.defaultsPengiEditor, "editor-prefs");
			try {
				// The shipped defaults are copied only when the user file is missing and the
				// defaults exist; the parent directories are created first.
				if (!prefFile.exists() && defaults.exists()) {
					prefFile.getParentFile().mkdirs();
					Files.copy(defaults.toPath(), prefFile.toPath());
				}
				if (prefFile.exists()) {
					pfr = new TeldaTor(_prefFileName);
				}
			} catch (IOException | teldaTor.ParseException ex) {
				_errLog.println("PelmeLor::readPreferences:: " + ex.getMessage());
			}
		}
		if (pfr == null) {
			pfr = new TeldaTor(_prefFileName, new TreeMap<String, TeldaTor.MapData>());
		}
		EditorProperties pp = _editorProps;
		// Fallback fonts for the readers below; both are disposed in the finally block once every
		// font has been read.
		FontResource sysFont = new FontResource(_display, _display.getSystemFont().getFontData());
		FontResource fixedFont = new FontResource(_display, "Monospace", 10, SWT.NORMAL);
		try {
			pp.recLen = pfr.find(pp.recLen, pp.recLenName, false);
			pp.recType = pfr.find(pp.recType, pp.recTypeName, false);
			pp.setTextAreaBgColor = pfr.find(pp.setTextAreaBgColor, pp.setTextAreaBgColorName, false);
			pp.showColumns = pfr.find(pp.showColumns, pp.showColumnsName, false);
			pp.simpleCodeIndent = pfr.find(pp.simpleCodeIndent, pp.simpleCodeIndentName, false);
			pp.debug = pfr.find(pp.debug, pp.debugName, false);
			pp.debugLevel = pfr.find(pp.debugLevel, pp.debugLevelName, false);
			pp.debugCompareBuf = pfr.find(pp.debugCompareBuf, pp.debugCompareBufName, false);
			pp.autoSaveFreq = pfr.find(pp.autoSaveFreq, pp.autoSaveFreqName, false);
			pp.autoSaveNumFiles = pfr.find(pp.autoSaveNumFiles, pp.autoSaveNumFilesName, false);
			pp.autoSaveEnable = pfr.find(pp.autoSaveEnable, pp.autoSaveEnableName, false);
			pp.linePosHiLight = pfr.find(pp.linePosHiLight, pp.linePosHiLightName, false);
			pp.enableCodeBoundaryStyle = pfr.find(pp.enableCodeBoundaryStyle, pp.enableCodeBoundaryStyleName, false);
			pp.saveCompletedShowDialog = pfr.find(pp.saveCompletedShowDialog, pp.saveCompletedShowDialogName, false);
			pp.experimentalHooksEnable = pfr.find(pp.experimentalHooksEnable, pp.experimentalHooksEnableName, false);
			pp.changeCaretFlag = pfr.find(pp.changeCaretFlag, pp.changeCaretFlagName, false);
			pp.useEmacsKeys = pfr.find(pp.useEmacsKeys, pp.useEmacsKeysName, false);
			pp.workingDir = pfr.find(pp.workingDir, pp.workingDirName, false);
			pp.startHeightRows = pfr.find(pp.startHeightRows, pp.startHeightRowsName, false);
			pp.startWidthCols = pfr.find(pp.startWidthCols, pp.startWidthColsName, false);
			pp.codeLeftLimit = pfr.find(pp.codeLeftLimit, pp.codeLeftLimitName, false);
			pp.codeRightLimit = pfr.find(pp.codeRightLimit, pp.codeRightLimitName, false);
			pp.codeBoundaryStyle = pfr.find(pp.codeBoundaryStyle, pp.codeBoundaryStyleName, false);

			FontPreferenceReader fpr = new FontPreferenceReader(pfr, _display);
			EditorFontNames fn = pp.fontNames;
			fpr.getFont(fn.text, pp.fonts.text, fixedFont);
			// The line number, ruler and attribute fonts take the text font, so their characters
			// line up with the text's rows and columns.
			pp.fonts.lineNumText.setResource(pp.fonts.text);
			pp.fonts.colsFieldText.setResource(pp.fonts.text);
			pp.fonts.lineAttribComp.setResource(pp.fonts.text);
			fpr.getFont(fn.info, pp.fonts.info, sysFont);
			fpr.getFont(fn.fileInfo, pp.fonts.fileInfo, sysFont);
			fpr.getFont(fn.msgLabel, pp.fonts.msgLabel, sysFont);
			fpr.getFont(fn.cmdLabel, pp.fonts.cmdLabel, sysFont);
			fpr.getFont(fn.menu, pp.fonts.menu, sysFont);
			fpr.getFont(fn.command, pp.fonts.command, fixedFont);
			fpr.getFont(fn.message, pp.fonts.message, sysFont);

			EditorColorNames cn = pp.colorNames;
			EditorColors cc = pp.colors;
			// Each colour falls back to an SWT system colour when its key is missing.
			readColor(fpr, cn.fg, cc.fg, SWT.COLOR_BLACK);
			readColor(fpr, cn.bg, cc.bg, SWT.COLOR_WHITE);
			readColor(fpr, cn.lineNumFg, cc.lineNumFg, SWT.COLOR_DARK_BLUE);
			readColor(fpr, cn.lineNumBg, cc.lineNumBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.colsFieldFg, cc.colsFieldFg, SWT.COLOR_DARK_GRAY);
			readColor(fpr, cn.colsFieldBg, cc.colsFieldBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.hiLightFg, cc.hiLightFg, SWT.COLOR_WHITE);
			readColor(fpr, cn.hiLightBg, cc.hiLightBg, SWT.COLOR_DARK_BLUE);
			readColor(fpr, cn.searchFoundFg, cc.searchFoundFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.searchFoundBg, cc.searchFoundBg, SWT.COLOR_YELLOW);
			readColor(fpr, cn.searchAllFoundFg, cc.searchAllFoundFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.searchAllFoundBg, cc.searchAllFoundBg, SWT.COLOR_CYAN);
			readColor(fpr, cn.insertModeFg, cc.insertModeFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.insertModeBg, cc.insertModeBg, SWT.COLOR_GREEN);
			readColor(fpr, cn.fileIndFg, cc.fileIndFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.fileIndBg, cc.fileIndBg, SWT.COLOR_WIDGET_BACKGROUND);
			readColor(fpr, cn.infoLineFg, cc.infoLineFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.infoLineBg, cc.infoLineBg, SWT.COLOR_WIDGET_BACKGROUND);
			readColor(fpr, cn.msgFg, cc.msgFg, SWT.COLOR_DARK_RED);
			readColor(fpr, cn.msgBg, cc.msgBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.commandFg, cc.commandFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.commandBg, cc.commandBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.textAreaBg, cc.textAreaBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.codeBoundaryFg, cc.codeBoundaryFg, SWT.COLOR_BLACK);
			readColor(fpr, cn.codeBoundaryBg, cc.codeBoundaryBg, SWT.COLOR_GRAY);
			readColor(fpr, cn.cursorPosFg, cc.cursorPosFg, SWT.COLOR_WHITE);
			readColor(fpr, cn.cursorPosBg, cc.cursorPosBg, SWT.COLOR_DARK_GREEN);
			readColor(fpr, cn.commentLineFg, cc.commentLineFg, SWT.COLOR_DARK_GREEN);
			readColor(fpr, cn.commentLineBg, cc.commentLineBg, SWT.COLOR_WHITE);
			readColor(fpr, cn.lineCommandFg, cc.lineCommandFg, SWT.COLOR_RED);
			readColor(fpr, cn.lineCommandBg, cc.lineCommandBg, SWT.COLOR_WHITE);
		} catch (ParamNotFoundException | InvalidRValue ex) {
			_errLog.println("PelmeLor::readPreferences:: " + ex.getMessage());
		} finally {
			sysFont.dispose();
			fixedFont.dispose();
		}
		// The integer properties become booleans: any non-zero value means on.
		_changeCaretFlag = pp.changeCaretFlag != 0;
		_linePosHiLight = pp.linePosHiLight != 0;
		_useEmacsKeys = pp.useEmacsKeys != 0;
		_saveCompletedShowDialog = pp.saveCompletedShowDialog != 0;
		_autoSaveEnabled = pp.autoSaveEnable != 0;
		// Seconds become milliseconds, e.g. 300 gives 300000.
		_autoBackupFreq = pp.autoSaveFreq * 1000;
		_debugSwitch = pp.debug != 0;
		return pfr;
	}

	private void readColor(FontPreferenceReader fpr, String key, ColorResource res, int defaultColor)
			throws ParamNotFoundException, InvalidRValue {
		// A temporary resource for the system colour; it is disposed in the finally block whether
		// or not getColor throws.
		ColorResource def = new ColorResource(_display, _display.getSystemColor(defaultColor));
		try {
			fpr.getColor(key, res, def);
		} finally {
			def.dispose();
		}
	}

	/**
	 * Builds the settings the preferences window edits, one per key of the preferences file, each
	 * holding the value read and the widgets and resources it applies to.
	 */
	private void createSettings(TeldaTor pfr) {
		EditorProperties pp = _editorProps;
		EditorColorNames cn = pp.colorNames;
		EditorColors cc = pp.colors;
		EditorFontNames fn = pp.fontNames;

		// Each setting gets its value as a string; putInt then parses it into the integer value.
		RecLenData recLen = new RecLenData(Integer.toString(pp.recLen), this);
		recLen.props = pp;
		putInt(pp.recLenName, recLen);
		RecTypeData recType = new RecTypeData(Integer.toString(pp.recType));
		recType.props = pp;
		// The record type is put directly, without putInt, so its integer value is not parsed
		// here.
		_appSettings.put(pp.recTypeName, recType);
		ShowColsData showCols = new ShowColsData(Integer.toString(pp.showColumns), _colsText);
		showCols.props = pp;
		putInt(pp.showColumnsName, showCols);
		putInt(pp.simpleCodeIndentName, new SimpleCodeIndentData(Integer.toString(pp.simpleCodeIndent), pp, _spfText));
		putInt(pp.debugName, new DebugFlagData(_appContext, Integer.toString(pp.debug), pp));
		putInt(pp.debugLevelName, new DebugLevelData(Integer.toString(pp.debugLevel), pp));
		putInt(pp.debugCompareBufName, new DebugCompareBufFlagData(Integer.toString(pp.debugCompareBuf), pp, this));
		putInt(pp.autoSaveFreqName, new AutoSaveFreqData(Integer.toString(pp.autoSaveFreq), pp, this));
		putInt(pp.autoSaveNumFilesName, new AutoSaveNumFilesData(Integer.toString(pp.autoSaveNumFiles), pp));
		putInt(pp.autoSaveEnableName, new AutoSaveEnableData(Integer.toString(pp.autoSaveEnable), pp, this));
		putInt(pp.linePosHiLightName, new LinePosHiLightData(Integer.toString(pp.linePosHiLight), pp, this));
		putInt(pp.enableCodeBoundaryStyleName, new EnableCodeBoundaryStyleData(Integer.toString(pp.enableCodeBoundaryStyle), pp, this));
		putInt(pp.saveCompletedShowDialogName, new SaveCompletedData(Integer.toString(pp.saveCompletedShowDialog), pp, this));
		putInt(pp.experimentalHooksEnableName, new ExperimentalHooksData(Integer.toString(pp.experimentalHooksEnable), pp, this));
		ChangeCaretFlagData caret = new ChangeCaretFlagData(Integer.toString(pp.changeCaretFlag), this);
		caret.props = pp;
		putInt(pp.changeCaretFlagName, caret);
		putInt(pp.useEmacsKeysName, new UseEmacsKeysData(Integer.toString(pp.useEmacsKeys), this));
		StartHeightRowsData rows = new StartHeightRowsData(Integer.toString(pp.startHeightRows));
		rows.props = pp;
		putInt(pp.startHeightRowsName, rows);
		StartWidthColsData cols = new StartWidthColsData(Integer.toString(pp.startWidthCols));
		cols.props = pp;
		putInt(pp.startWidthColsName, cols);
		CodeLeftLimitData left = new CodeLeftLimitData(Integer.toString(pp.codeLeftLimit));
		left.props = pp;
		putInt(pp.codeLeftLimitName, left);
		CodeRightLimitData right = new CodeRightLimitData(Integer.toString(pp.codeRightLimit));
		right.props = pp;
		putInt(pp.codeRightLimitName, right);
		// The working directory and the code boundary style are string settings and are stored as
		// given.
		_appSettings.put(pp.workingDirName, new WorkingDirData(pp.workingDir));
		_appSettings.put(pp.codeBoundaryStyleName,
				new CodeBoundaryStyleData(SettingsHelper.toString(pp.codeBoundaryStyle), pp, this));
		// The setting holds the edit text and the text area colour it applies to.
		TextAreaBgColorData textAreaBg = new TextAreaBgColorData(Integer.toString(pp.setTextAreaBgColor), _editText, cc.textAreaBg);
		textAreaBg.props = pp;
		putInt(pp.setTextAreaBgColorName, textAreaBg);

		// The text font setting drives the edit text and also the line numbers, ruler and
		// attribute bar and their font resources, so a change keeps them matched.
		TextData text = new TextData(fontString(pp.fonts.text), _editText, pp.fonts.text, _display, this);
		text.controls.add(_lineNumText);
		text.controls.add(_colsText);
		text.controls.add(_lineAttribComp);
		text.resources.add(pp.fonts.lineNumText);
		text.resources.add(pp.fonts.colsFieldText);
		text.resources.add(pp.fonts.lineAttribComp);
		_appSettings.put(fn.text, text);
		_appSettings.put(fn.info, new TextData(fontString(pp.fonts.info), _lineAttribComp, pp.fonts.info, _display, this));
		_appSettings.put(fn.fileInfo, new TextData(fontString(pp.fonts.fileInfo), _fileInfoLabel, pp.fonts.fileInfo, _display, this));
		_appSettings.put(fn.msgLabel, new TextData(fontString(pp.fonts.msgLabel), _msgLabel, pp.fonts.msgLabel, _display, this));
		_appSettings.put(fn.cmdLabel, new TextData(fontString(pp.fonts.cmdLabel), _cmdLabel, pp.fonts.cmdLabel, _display, this));
		_appSettings.put(fn.command, new TextData(fontString(pp.fonts.command), _commandField, pp.fonts.command, _display, this));
		_appSettings.put(fn.message, new TextData(fontString(pp.fonts.message), _messageText, pp.fonts.message, _display, this));

		// Colour settings start with null data; putColor fills them from the resource read by
		// readPreferences.
		putColor(cn.fg, new ForegroundColorData(null, _editText, cc.fg, _display));
		putColor(cn.bg, new BackgroundColorData(null, _editText, cc.bg, _display, this));
		putColor(cn.lineNumFg, new ForegroundColorData(null, _lineNumText, cc.lineNumFg, _display));
		putColor(cn.lineNumBg, new BackgroundColorData(null, _lineNumText, cc.lineNumBg, _display, this));
		putColor(cn.colsFieldFg, new ForegroundColorData(null, _colsText, cc.colsFieldFg, _display));
		putColor(cn.colsFieldBg, new BackgroundColorData(null, _colsText, cc.colsFieldBg, _display, this));
		BackgroundColorData areaBg = new BackgroundColorData(null, _editText, cc.textAreaBg, _display, this);
		// The text area colour is applied only when setTextAreaBgColor is 1.
		areaBg.doit = pp.setTextAreaBgColor == 1;
		putColor(cn.textAreaBg, areaBg);
		// Highlight, search, cursor and boundary colours belong to no widget; they only change
		// their resources.
		putColor(cn.hiLightFg, new HiLightColorData(null, cc.hiLightFg, _display));
		putColor(cn.hiLightBg, new HiLightColorData(null, cc.hiLightBg, _display));
		putColor(cn.searchFoundFg, new HiLightColorData(null, cc.searchFoundFg, _display));
		putColor(cn.searchFoundBg, new HiLightColorData(null, cc.searchFoundBg, _display));
		putColor(cn.searchAllFoundFg, new HiLightColorData(null, cc.searchAllFoundFg, _display));
		putColor(cn.searchAllFoundBg, new HiLightColorData(null, cc.searchAllFoundBg, _display));
		putColor(cn.cursorPosFg, new HiLightColorData(null, cc.cursorPosFg, _display));
		putColor(cn.cursorPosBg, new HiLightColorData(null, cc.cursorPosBg, _display));
		putColor(cn.codeBoundaryFg, new HiLightColorData(null, cc.codeBoundaryFg, _display));
		putColor(cn.codeBoundaryBg, new HiLightColorData(null, cc.codeBoundaryBg, _display));
		putColor(cn.insertModeFg, new InsertModeColorData(null, cc.insertModeFg, _display));
		putColor(cn.insertModeBg, new InsertModeColorData(null, cc.insertModeBg, _display));
		putColor(cn.fileIndFg, new ForegroundColorData(null, _fileInfoLabel, cc.fileIndFg, _display));
		putColor(cn.fileIndBg, new BackgroundColorData(null, _fileInfoLabel, cc.fileIndBg, _display, this));
		putColor(cn.infoLineFg, new ForegroundColorData(null, _lineAttribComp, cc.infoLineFg, _display));
		putColor(cn.infoLineBg, new BackgroundColorData(null, _lineAttribComp, cc.infoLineBg, _display, this));
		putColor(cn.msgFg, new ForegroundColorData(null, _messageText, cc.msgFg, _display));
		putColor(cn.msgBg, new BackgroundColorData(null, _messageText, cc.msgBg, _display, this));
		putColor(cn.commandFg, new ForegroundColorData(null, _commandField, cc.commandFg, _display));
		putColor(cn.commandBg, new BackgroundColorData(null, _commandField, cc.commandBg, _display, this));
		putColor(cn.commentLineFg, new CommentLineColorData(null, cc.commentLineFg, _display, this));
		putColor(cn.commentLineBg, new CommentLineColorData(null, cc.commentLineBg, _display, this));
		putColor(cn.lineCommandFg, new LineCommandColorData(null, cc.lineCommandFg, _display, this));
		putColor(cn.lineCommandBg, new LineCommandColorData(null, cc.lineCommandBg, _display, this));

		// the widgets take the values read
		_appSettings.applyAll();
	}

	private void putInt(String key, IntSysPrefData data) {
		// A value that is not a number throws NumberFormatException here, and nothing in
		// createSettings catches it. A value such as "80" becomes 80.
		data.value = Integer.parseInt(data.data);
		_appSettings.put(key, data);
	}

	/** A colour setting starts with the colour its resource was given by readPreferences. */
	private void putColor(String key, ColorData data) {
		ColorResource res = null;
		// The resource is taken from whichever of the six colour setting classes the data is. Each
		// of those classes is used in createSettings, so res is set for every call made there.
		if (data instanceof ForegroundColorData) res = ((ForegroundColorData) data).resources.getFirst();
		else if (data instanceof BackgroundColorData) res = ((BackgroundColorData) data).resources.getFirst();
		else if (data instanceof HiLightColorData) res = ((HiLightColorData) data).resources.getFirst();
		else if (data instanceof InsertModeColorData) res = ((InsertModeColorData) data).resources.getFirst();
		else if (data instanceof CommentLineColorData) res = ((CommentLineColorData) data).resources.getFirst();
		else if (data instanceof LineCommandColorData) res = ((LineCommandColorData) data).resources.getFirst();
		org.eclipse.swt.graphics.RGB rgb = res.getResource().getRGB();
		// The value, the stored string and the temporary string all get the same {r,g,b} text, and
		// the modified flag is cleared, so the settings window opens with no pending change.
		data.values = new int[] {rgb.red, rgb.green, rgb.blue};
		String str = SettingsHelper.toString(data.values);
		data.set(str);
		data.setTemporaryValue(str);
		data.setModified(false);
		_appSettings.put(key, data);
	}

	private static String fontString(FontResource res) {
		// The setting string of a font, taken from the font data of the resource.
		return FontResource.toString(res.getResource().getFontData());
	}

	/**
	 * The hex editor's editor: always in hex mode, in the whole shell below the toolbar. The shell
	 * gets the form layout and the menu bar its window (BinaryEditor) attaches to.
	 */
	public static PelmeLor createForBinaryEdit(Shell shell, Logger outLog, Logger errLog, String prefsDir,
			String prefsFileName, ToolBar toolbar) throws InstanceLimitException {
		// The form layout and the menu bar are set on the shell before the editor is built inside
		// it.
		shell.setLayout(new FormLayout());
		shell.setMenuBar(new Menu(shell, SWT.BAR));
		// -80 asks for at least 80 columns and 35 rows, with a minimum of 20 by 5; the height may
		// use 0.75 of the screen, and IDE mode is on.
		PelmeLor editor = new PelmeLor(shell, outLog, errLog, new Point(-80, 35), new Point(20, 5), null,
				prefsDir, prefsFileName, false, false, false, false, 0.75, true);
		// The toolbar is listed with the shell in the editor's shell list.
		editor._shellList.add(toolbar);
		return editor;
	}

	/**
	 * The hidden file, beside the given file, that holds the bytes of a file edited in hex mode.
	 */
	public static String getTempHexPath(String fullPath) {
		File file = new File(fullPath);
		// For example, /w/data.bin gives /w/.temp.hex.data.bin, and a bare data.bin gives
		// ./.temp.hex.data.bin.
		String dir = file.getParent() == null ? "." : file.getParent();
		return dir + File.separator + ".temp.hex." + file.getName();
	}

	/**
	 * Enables or disables the shell and every control in it.
	 */
	public static void setEnabledAll(Shell shell, boolean flag) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// Only the direct children are changed; in SWT a control inside a disabled parent cannot
		// be used either.
		for (Control child : shell.getChildren()) {
			child.setEnabled(flag);
		}
		shell.setEnabled(flag);
	}

	/* ------------------------------------------------------------------ widgets ---- */

	private void createWidgets() {
		// Places come from setTextAreaLayout, not from the order in which the widgets are created.
		_cmdLabel = new Label(this, SWT.NONE);
		_cmdLabel.setText("Command ===>");
		_commandField = new Combo(this, SWT.DROP_DOWN);
		_msgLabel = new Label(this, SWT.NONE);
		_msgLabel.setText("Message:");
		_messageText = new Text(this, SWT.SINGLE | SWT.READ_ONLY);
		_fileInfoLabel = new Label(this, SWT.NONE);
		_colsText = new StyledText(this, SWT.SINGLE | SWT.READ_ONLY);
		// The ruler is hidden when showColumns is 0; the layout and sizeForChars then leave out
		// its height.
		_colsText.setVisible(_editorProps.showColumns != 0);
		_lineAttribComp = new AttribComposite(_appContext, this, SWT.NONE);
		// The line number text is editable because line commands are typed there; verifyLineNumKey
		// decides which keys change it.
		_lineNumText = new StyledText(this, SWT.MULTI);
		// line commands are typed over the line numbers
		_lineNumText.invokeAction(ST.TOGGLE_OVERWRITE);
		_editText = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// Not editable in browse mode.
		_editText.setEditable(_inputEnabled);
		_lineAttribComp.setStyledText(_editText);
		// The edit text counts as the focused control until another control takes the focus.
		_focusedText = _editText;

		// The SpfStyledText wraps the edit text with the record length from the preferences.
		_spfText = new SpfStyledText(this, _editText, _editorProps.recLen);
		_lineNumWrapper = new LineNumTextWrapper(this, _newline, LINE_NUM_COLS);
		_lineEditor = new LineEditor(this);
		_commandParser = new CommandParser(_appContext);

		// Enter in the command field runs the command. A blank entry is ignored, and the command
		// is added to the history before it runs, so a failing command is kept too.
		_commandField.addListener(SWT.DefaultSelection, new ListenerTrSafe(this) {
			public void run(Event event) {
				String cmd = _commandField.getText().trim();
				if (cmd.length() > 0) {
					if (_commandHistory != null) {
						_commandHistory.addToHistory(cmd);
						_commandHistory.addToCombo(cmd);
					}
					processCommand(cmd);
				}
			}
		});
		// Each focus listener records the control that global actions act on (getFocusedControl)
		// and marks this editor active.
		_commandField.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				_focusedText = _commandField;
				AppContext.setActiveEditor(PelmeLor.this);
			}
		});
		// Every key typed into the text goes through verifyEditKey.
		_editText.addVerifyKeyListener(new org.eclipse.swt.custom.VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				verifyEditKey(event);
			}
		});
		_editText.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				_focusedText = _editText;
				AppContext.setActiveEditor(PelmeLor.this);
			}
		});
		_lineNumText.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				_focusedText = _lineNumText;
				AppContext.setActiveEditor(PelmeLor.this);
			}
		});
		_lineNumText.addVerifyKeyListener(new org.eclipse.swt.custom.VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				verifyLineNumKey(event);
			}
		});
		// keep the line numbers and the attributes scrolled with the text
		_editText.getVerticalBar().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				syncTopPixel();
			}
		});
		// Paint covers scrolling that fires no scroll bar Selection event, such as setTopIndex or
		// the caret moving past the edge.
		_editText.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				syncTopPixel();
			}
		});
		_editText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				// Modify events raised while loading are ignored. Otherwise save is enabled once
				// the text is marked modified, and the numbers are rebuilt when a line was added
				// or removed, e.g. 12 text lines against 11 number lines.
				if (!_loadingFile) {
					if (_spfText.getTextModified()) {
						setSaveEnabled(true);
					}
					if (_lineNumText.getLineCount() != _editText.getLineCount()) {
						rebuildLineNumbers();
					}
				}
			}
		});
	}

	/**
	 * Numbers every line of the edit text: the marker lines get asterisks, data line n gets n (in
	 * hex mode only the first display line of each record gets the record number). Pending line
	 * commands are shown again over their numbers.
	 */
	private void rebuildLineNumbers() {
		if (_lineNumText.isDisposed()) {
			return;
		}
		int lcnt = _editText.getLineCount();
		DecimalFormat df = _lineNumWrapper.getDecimalFormat();
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < lcnt; ii++) {
			if (ii > 0) {
				sb.append(_editText.getLineDelimiter());
			}
			if (ii == 0 || ii == lcnt - 1) {
				sb.append("******");
			} else if (_hexMode) {
				if ((ii - 1) % HEX_LINE_CNT_FACT == 0) {
					sb.append(df.format((ii - 1) / HEX_LINE_CNT_FACT + 1));
				} else {
					sb.append(_lineNumWrapper.getBlank());
				}
			} else {
				sb.append(df.format(ii));
			}
		}
		// The flag is put back to its earlier value rather than cleared, so a rebuild during a
		// load does not end the load.
		boolean loading = _loadingFile;
		_loadingFile = true;
		try {
			_lineNumText.setText(sb.toString());
		} finally {
			_loadingFile = loading;
		}
		// setText removed the commands shown over the numbers, so each pending command is written
		// again.
		for (LineCommandElem elem : _cmdList) {
			setDisplayLineNum(elem);
		}
		// Replacing the text can move its top pixel, so it is aligned with the edit text again.
		syncTopPixel();
	}

	/**
	 * A key typed over the line numbers: Enter runs the line commands; a character without CTRL is put into the
	 * line command of that line (a blank field the first time), Backspace and Delete blank one
	 * position. The top and bottom of data lines take no command.
	 */
	private void verifyLineNumKey(VerifyEvent event) {
		// Enter never reaches the widget, so the line count of the numbers keeps matching the
		// text.
		if (event.character == SWT.CR || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
			event.doit = false;
			runLineCommands();
			return;
		}
		// done here, not left to the widget, so that a key the keypad replays moves the caret too
		if (event.keyCode == SWT.HOME || event.keyCode == SWT.END) {
			// The key binding for Home or End, with its modifiers, is run directly.
			event.doit = false;
			_lineNumText.invokeAction(_lineNumText.getKeyBinding(event.keyCode | event.stateMask));
			return;
		}
		// a key with CTRL is no line command character; UNDO, REDO and the other short cut keys act as in the text
		if ((event.stateMask & SWT.CTRL) != 0 && checkShortCutKey(event, true)) {
			event.doit = false;
			return;
		}
		// col is the caret's column within the line number line.
		int off = _lineNumText.getCaretOffset();
		int line = _lineNumText.getLineAtOffset(off);
		int col = off - _lineNumText.getOffsetAtLine(line);
		boolean bs = event.character == SWT.BS;
		boolean del = event.character == SWT.DEL;
		// A printable key has a character code of at least a blank, is not DEL and has no CTRL.
		boolean printable = event.character >= ' ' && !del && (event.stateMask & SWT.CTRL) == 0;
		// Other keys, such as the arrows, keep doit set and are handled by the widget.
		if (!printable && !bs && !del) {
			return;
		}
		// From here on the widget never applies the key itself; the command text changes only
		// through LineCommandElem.
		event.doit = false;
		// The marker lines take no command, and nothing is typed in browse mode.
		if (line < 1 || line >= _lineNumText.getLineCount() - 1 || _browseMode) {
			return;
		}
		// Backspace blanks the column left of the caret. At column 0 it does nothing; at column 3
		// it blanks column 2 and the caret stays there.
		if (bs) {
			if (col == 0) {
				return;
			}
			col--;
		}
		// Only the six positions of the number field take characters.
		if (col >= LINE_NUM_COLS) {
			return;
		}
		LineCommandElem elem = null;
		// If a line has more than one command, the last one found is used.
		for (LineCommandElem ee : _cmdList) {
			if (ee.getLineNum() == line) {
				elem = ee;
			}
		}
		// The first key on a line starts a new command for it.
		if (elem == null) {
			elem = new LineCommandElem(this);
			elem.setLineNum(line);
			elem.setDisplayLineNum(line);
			_cmdList.add(elem);
		}
		elem.setInputStr(printable ? event.character : ' ', col);
		setDisplayLineNum(elem);
		// A typed character moves the caret one column right, e.g. 'D' at column 0 leaves it at
		// column 1; Backspace leaves it on the blanked column.
		_lineNumText.setCaretOffset(_lineNumText.getOffsetAtLine(line) + (bs ? col : col + 1));
	}

	private void syncTopPixel() {
		if (_lineNumText.isDisposed() || _editText.isDisposed()) {
			return;
		}
		// The top pixel is copied only when it differs, since this runs on every paint.
		int top = _editText.getTopPixel();
		if (_lineNumText.getTopPixel() != top) {
			_lineNumText.setTopPixel(top);
		}
	}

	/**
	 * Checks a key typed into the edit text while holding the editor lock; when a job holds the
	 * lock the key is dropped.
	 */
	private void verifyEditKey(VerifyEvent event) {
		try {
			// This never waits: while a job holds the lock, the key is dropped rather than
			// blocking the display thread.
			acquireLock(false);
		} catch (BusyException ex) {
			event.doit = false;
			setMessage("The editor is busy.");
			return;
		}
		// A RuntimeException from the key check drops the key and is shown to the user; the
		// finally block releases the lock in every case.
		try {
			new VerifyKeyEditTextJob(this, event).doit(event);
		} catch (RuntimeException ex) {
			event.doit = false;
			openRuntimeExceptionDialog(ex);
			if (_onRuntimeExceptionJob != null) {
				_onRuntimeExceptionJob.run();
			}
		} finally {
			releaseLock();
		}
	}

	private void widgetDisposed() {
		// The instance slot is freed, the active editor is cleared if it is this one, auto save is
		// stopped and the editor's own tool shells are disposed.
		AppContext.removeControlInstance(_instanceId);
		if (AppContext.getActiveEditor() == this) {
			AppContext.setActiveEditor(null);
		}
		stopAutoBackup(_autoBackupThread, _autoBackupStop);
		if (_bookmarkShell != null && !_bookmarkShell.isDisposed()) {
			_bookmarkShell.dispose();
		}
		if (_keypadShell != null && !_keypadShell.isDisposed()) {
			_keypadShell.dispose();
		}
		if (_srShell != null && !_srShell.isDisposed()) {
			_srShell.dispose();
		}
	}

	/**
	 * Lays out the editor's widgets inside the client area: the command and message line on top,
	 * then the file info line and the columns ruler, then the attributes, line numbers and the
	 * edit text filling the rest.
	 */
	public void setTextAreaLayout(boolean changed) {
		Rectangle area = getClientArea();
		int y = area.y;
		// The top row is as tall as the taller of the command label and the command field.
		Point cl = _cmdLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		Point cf = _commandField.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		int rowH = Math.max(cl.y, cf.y);
		_cmdLabel.setBounds(area.x, y, cl.x, rowH);
		// The command field takes half of the width left after its label, and the message label
		// and field take the rest. For width 800 and a 100-pixel label, the field is 350 wide.
		int half = Math.max(0, (area.width - cl.x) / 2);
		_commandField.setBounds(area.x + cl.x, y, half, rowH);
		Point ml = _msgLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		_msgLabel.setBounds(area.x + cl.x + half, y, ml.x, rowH);
		_messageText.setBounds(area.x + cl.x + half + ml.x, y, Math.max(0, area.width - cl.x - half - ml.x), rowH);
		y += rowH;

		Point fi = _fileInfoLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		_fileInfoLabel.setBounds(area.x, y, area.width, fi.y);
		y += fi.y;

		// The number area is 7 characters wide (6 digits plus one) and the attribute bar is 2.
		// With 8-pixel characters that gives 56 and 16, so the text starts 72 pixels in.
		int charW = getCharWidth(_lineNumText);
		int numW = charW * (LINE_NUM_COLS + 1);
		int attribW = charW * 2;
		int left = area.x + attribW + numW;
		// The ruler starts at the text's left edge, so its columns line up with the text columns.
		if (_colsText.getVisible()) {
			Point cs = _colsText.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
			_colsText.setBounds(left, y, Math.max(0, area.width - attribW - numW), cs.y);
			y += cs.y;
		}
		int bottom = area.y + area.height;
		Composite bar = null;
		// Only one quick access bar is placed, the search bar if both are visible. It sits at the
		// bottom and takes its height from the text area.
		if (_searchQuickAccess != null && _searchQuickAccess.getVisible()) {
			bar = _searchQuickAccess;
		} else if (_replaceQuickAccess != null && _replaceQuickAccess.getVisible()) {
			bar = _replaceQuickAccess;
		}
		if (_quickHolder != null) {
			_quickHolder.setVisible(bar != null);
		}
		if (bar != null) {
			Point bs = bar.computeSize(area.width, SWT.DEFAULT, changed);
			bottom -= bs.y;
			_quickHolder.setBounds(area.x, bottom, area.width, bs.y);
			// The bar is placed at (0, 0) because its bounds are relative to _quickHolder.
			bar.setBounds(0, 0, area.width, bs.y);
		}
		int textH = Math.max(0, bottom - y);
		_lineAttribComp.setBounds(area.x, y, attribW, textH);
		_lineNumText.setBounds(area.x + attribW, y, numW, textH);
		_editText.setBounds(left, y, Math.max(0, area.width - attribW - numW), textH);

		// A line height of at least 1 avoids division by zero. A 410-pixel client area with
		// 16-pixel lines gives 25 lines and a remainder of 10.
		int lineH = Math.max(1, _editText.getLineHeight());
		Rectangle ca = _editText.getClientArea();
		_editNumLines = ca.height / lineH;
		_editYRemainder = ca.height % lineH;
		syncTopPixel();
	}

	private int getCharWidth(Control ctrl) {
		GC gc = new GC(ctrl);
		try {
			FontMetrics fm = gc.getFontMetrics();
			// The average character width, rounded up so that columns are not short.
			return (int) Math.ceil(fm.getAverageCharacterWidth());
		} finally {
			gc.dispose();
		}
	}

	/**
	 * The preferred size from the initial columns and rows of the text area.
	 */
	public Point getInitPreferredSize() {
		// A negative initial column count ("at least") is used as its absolute value.
		return sizeForChars(Math.abs(_initSizeChars.x), _initSizeChars.y);
	}

	public Point getMinSize() {
		return sizeForChars(_minSizeChars.x, _minSizeChars.y);
	}

	private Point sizeForChars(int cols, int rows) {
		// The size follows the edit text font.
		GC gc = new GC(_editText);
		int charW, charH;
		try {
			FontMetrics fm = gc.getFontMetrics();
			charW = (int) Math.ceil(fm.getAverageCharacterWidth());
			charH = fm.getHeight();
		} finally {
			gc.dispose();
		}
		Point cf = _commandField.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		Point fi = _fileInfoLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		int colsH = _colsText.getVisible() ? charH : 0;
		// computeTrim adds the scroll bars and borders to the text area, e.g. 80 columns of 8
		// pixels is 640 plus trim. The extra LINE_NUM_COLS + 3 characters cover the number area
		// (7) and the attribute bar (2).
		Rectangle trim = _editText.computeTrim(0, 0, cols * charW, rows * charH);
		int w = trim.width + charW * (LINE_NUM_COLS + 3);
		// The height adds the command row, the file info line and, when it is shown, one ruler
		// row.
		int h = trim.height + cf.y + fi.y + colsH;
		return new Point(w, h);
	}

	/**
	 * Sets the initial size in columns and rows, e.g. after adjustForScreenSize.
	 */
	public void resetInitLayout(int cols, int rows) {
		// This only records the new size; the caller applies it.
		_initSizeChars = new Point(cols, rows);
	}

	/**
	 * Fits the initial rows and columns to the screen: the height may take only heightRatio of the
	 * screen.
	 *
	 * @return the rows/columns to use (x == columns, y == rows) and true when they changed
	 */
	public Pair<Point, Boolean> adjustForScreenSize(PelmeLor editor) throws LocalException {
		if (editor == null || editor.isDisposed()) {
			throw new LocalException("PelmeLor::adjustForScreenSize:: the editor is disposed.");
		}
		// The client area of the primary monitor is the limit.
		Rectangle screen = _display.getPrimaryMonitor().getClientArea();
		int cols = Math.abs(_initSizeChars.x);
		int rows = _initSizeChars.y;
		GC gc = new GC(_editText);
		int charW, charH;
		try {
			FontMetrics fm = gc.getFontMetrics();
			charW = Math.max(1, (int) Math.ceil(fm.getAverageCharacterWidth()));
			charH = Math.max(1, fm.getHeight());
		} finally {
			gc.dispose();
		}
		// The preferred size comes from this editor's initial size and font.
		Point pref = getInitPreferredSize();
		int maxH = (int) (screen.height * _heightRatio);
		boolean changed = false;
		if (pref.y > maxH) {
			int extra = pref.y - maxH;
			// Rows drop by the excess height rounded up to whole lines, but never below the
			// minimum. pref.y 1000, maxH 810 and charH 16 give an excess of 190, so 12 rows are
			// removed and 35 becomes 23.
			rows = Math.max(_minSizeChars.y, rows - (extra + charH - 1) / charH);
			changed = true;
		}
		if (pref.x > screen.width) {
			int extra = pref.x - screen.width;
			// Columns shrink the same way against the full screen width.
			cols = Math.max(_minSizeChars.x, cols - (extra + charW - 1) / charW);
			changed = true;
		}
		return new Pair<Point, Boolean>(new Point(cols, rows), Boolean.valueOf(changed));
	}

	/**
	 * Shows an empty document: the top of data and bottom of data lines, with their line numbers.
	 */
	public void initUserInterface() {
		// The markers are written only into an empty text, so a document already loaded is kept;
		// _loadingFile keeps this from counting as an edit.
		if (_editText.getCharCount() == 0) {
			_loadingFile = true;
			try {
				_editText.setText(SpfStyledText.TOP_OF_DATA + _editText.getLineDelimiter() + SpfStyledText.BOTTOM_OF_DATA);
			} finally {
				_loadingFile = false;
			}
		}
		// The numbers are rebuilt before the fonts are set, and the ruler text before the layout.
		rebuildLineNumbers();
		_editText.setFont(_editorProps.fonts.text.getResource());
		_lineNumText.setFont(_editorProps.fonts.lineNumText.getResource());
		_colsText.setFont(_editorProps.fonts.colsFieldText.getResource());
		_commandField.setFont(_editorProps.fonts.command.getResource());
		_messageText.setFont(_editorProps.fonts.message.getResource());
		_fileInfoLabel.setFont(_editorProps.fonts.fileInfo.getResource());
		_cmdLabel.setFont(_editorProps.fonts.cmdLabel.getResource());
		_msgLabel.setFont(_editorProps.fonts.msgLabel.getResource());
		setColumnsRuler();
		layout(true);
	}

	/**
	 * Clears the document: text, line numbers, line info, line commands and search state.
	 */
	public void initializeEditor() {
		// The clearing runs on the display thread, so a worker thread can call this. The markers
		// go too, so initUserInterface writes them again into the empty text.
		_display.syncExec(new Runnable() {
			public void run() {
				if (isDisposed()) {
					return;
				}
				_loadingFile = true;
				try {
					_editText.setText("");
					_lineNumWrapper.clear();
					_cmdList.clear();
					clearAllStyles();
				} finally {
					_loadingFile = false;
				}
			}
		});
		// The hex buffer is dropped on the calling thread after the text has been cleared.
		_hexBuf = null;
	}

	private void setColumnsRuler() {
		// The record length of the text object wins; the property is used only before that object
		// exists.
		int len = (_spfText != null) ? _spfText.getRecLen() : _editorProps.recLen;
		StringBuilder sb = new StringBuilder();
		for (int ii = 1; ii <= len; ii++) {
			// Every tenth column shows the tens digit and every fifth a '+': columns 1 to 10 read
			// "----+----1", column 20 shows '2' and column 100 shows '0'.
			if (ii % 10 == 0) {
				sb.append((ii / 10) % 10);
			} else if (ii % 5 == 0) {
				sb.append('+');
			} else {
				sb.append('-');
			}
		}
		_colsText.setText(sb.toString());
	}

	/* ------------------------------------------------------------------ locks ---- */

	/**
	 * Takes the editor lock, failing at once when another job holds it.
	 */
	public void acquireLock() throws GuiBusyException {
		// The same _locked flag as in the other acquire methods, so all of them exclude one
		// another.
		synchronized (_lockObj) {
			if (_locked) {
				throw new GuiBusyException("PelmeLor::acquireLock:: Editor Busy");
			}
			_locked = true;
		}
	}

	/**
	 * Takes the editor lock.
	 *
	 * @param waitForLock true == wait until the lock is free; false == throw when it is held
	 */
	public void acquireLock(boolean waitForLock) throws BusyException {
		synchronized (_lockObj) {
			// Without waiting, a held lock throws at once. With waiting, the loop sleeps until
			// releaseLock clears the flag; an interrupt is logged and the wait goes on.
			if (!waitForLock && _locked) {
				throw new BusyException("PelmeLor::acquireLock:: Editor Busy");
			}
			while (_locked) {
				try {
					_lockObj.wait();
				} catch (InterruptedException ex) {
					_outLog.println("PelmeLor::acquireLock:: InterruptedException caught. Loop again");
				}
			}
			_locked = true;
		}
	}

	/**
	 * Waits up to timeoutMs milliseconds for the editor lock.
	 */
	public void acquireLockWithTimeout(int timeoutMs) throws BusyException {
		// The deadline is fixed before the lock is entered. Each wake-up waits only for the time
		// left, e.g. with 500 ms, a wake at 300 ms waits 200 more before it throws.
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (_lockObj) {
			while (_locked) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new BusyException("PelmeLor::acquireLockWithTimeout:: Editor Busy");
				}
				try {
					_lockObj.wait(left);
				} catch (InterruptedException ex) {
					_outLog.println("PelmeLor::acquireLockWithTimeout:: InterruptedException caught.");
				}
			}
			_locked = true;
		}
	}

	public void acquireLockWithWait() {
		try {
			// acquireLock(true) only throws when it is not waiting, so the exception cannot occur
			// here.
			acquireLock(true);
		} catch (BusyException ex) {
			// not thrown when waiting
		}
	}

	public void releaseLock() {
		synchronized (_lockObj) {
			// The lock is cleared without checking who holds it. notifyAll wakes every waiter; one
			// of them takes the lock and the others wait again.
			_locked = false;
			_lockObj.notifyAll();
		}
	}

	public boolean getBusy() {
		return _busy;
	}

	public void setBusy(boolean val) {
		_busy = val;
	}

	/* ------------------------------------------------------------------ getters ---- */

	public AppContext getAppContext() { return _appContext; }
	public AppSettings getAppSettings() { return _appSettings; }
	public EditorProperties getEditorProps() { return _editorProps; }
	public Logger getOutLog() { return _outLog; }
	public Logger getErrLog() { return _errLog; }
	public Display getPrivateDisplay() { return _display; }
	public Shell getPrivateShell() { return _shell; }
	public StyledText getStyledText() { return _editText; }
	public SpfStyledText getTextObject() { return _spfText; }
	public SpfStyledText getSpfStyledText() { return _spfText; }
	public StyledText getLineNumText() { return _lineNumText; }
	public LineNumTextWrapper getLineNumWrapper() { return _lineNumWrapper; }
	public AttribComposite getLineAttribComp() { return _lineAttribComp; }
	public Combo getCommandText() { return _commandField; }
	public Text getMessageField() { return _messageText; }
	public Text getMessageText() { return _messageText; }
	public StateData getStateData() { return _stateData; }
	public String getLineSeparator() { return _newline; }
	public String getPrefDir() { return _prefDir; }
	public String getPrefFileName() { return _prefFileName; }
	/**
	 * The icons directory inside the preferences directory.
	 */
	public String getIconsDir() { return _prefDir + File.separator + "icons"; }
	public double getHeightRatio() { return _heightRatio; }
	public int getInstanceId() { return _instanceId; }
	public boolean getGuiLogViewer() { return _guiLogViewer; }
	public ArrayList<Shell> getOpenShells() { return _openShells; }
	public ArrayList<Composite> getShellList() { return _shellList; }
	public String[] getFileFilterExtensions() { return _fileFilterExtensions; }
	public SearchReplaceUtility getSearchReplaceUtil() { return _searchReplaceUtil; }
	public RunnableWithResult getOnRuntimeExceptionJob() { return _onRuntimeExceptionJob; }
	public void setOnRuntimeExceptionJob(RunnableWithResult job) { _onRuntimeExceptionJob = job; }
	public CompileErrorWin getEztCompileWin() { return _eztCompileWin; }
	public void setEztCompileWin(CompileErrorWin win) { _eztCompileWin = win; }
	public XMLData getXMLData() { return _xmlData; }
	public void setXMLData(XMLData data) { _xmlData = data; }
	public CodeValidator getCodeValidator() { return _codeValidator; }
	public void setCodeValidator(CodeValidator cv) { _codeValidator = cv; }
	public CodeVReloadRunnable getCodeVReloadJob() { return _codeVReloadJob; }
	public void setCodeVReloadJob(CodeVReloadRunnable job) { _codeVReloadJob = job; }
	public boolean getCodeValidationMode() { return _codeValidationMode; }
	public void setCodeValidationMode(boolean val) { _codeValidationMode = val; }
	public void setCodeValidatorDebug(int val) { _codeValidatorDebug = val; }
	public String getFullPath() { return _fullPath; }
	public void setFullPath(String path) { _fullPath = path; }
	public int getFileType() { return _fileType; }
	public void setFileType(int val) { _fileType = val; }
	public boolean getAddEolAtEof() { return _addEolAtEof; }
	public void setAddEolAtEof(boolean val) { _addEolAtEof = val; }
	public boolean getFoundEolAtEof() { return _foundEolAtEof; }
	public void setFoundEolAtEof(boolean val) { _foundEolAtEof = val; }
	public boolean getIsNewFile() { return _isNewFile; }
	public void setIsNewFile(boolean val) { _isNewFile = val; }
	public boolean getSaveEnabled() { return _saveEnabled; }
	public boolean getInputEnabled() { return _inputEnabled; }
	public boolean getIDEMode() { return _ideMode; }
	public void setIDEMode(boolean val) { _ideMode = val; }
	public boolean getHexMode() { return _hexMode; }
	public void setHexMode(boolean val) { _hexMode = val; }
	public ArrayList<ByteArray> getHexBuf() { return _hexBuf; }
	public void setHexBuf(ArrayList<ByteArray> buf) { _hexBuf = buf; }
	public int getHexLineCntFact() { return HEX_LINE_CNT_FACT; }
	public boolean getLayoutDisabled() { return _layoutDisabled; }
	public String getLastUsedDir() { return _lastUsedDir; }
	public void setLastUsedDir(String dir) { _lastUsedDir = dir; }
	public int getLastUsedExt() { return _lastUsedExt; }
	public void setLastUsedExt(int idx) { _lastUsedExt = idx; }
	public void setAllowBracketBalanceCheck(boolean val) { _allowBracketBalanceCheck = val; }
	public void setAllowHexOff(boolean val) { _allowHexOff = val; }
	public void setChangeShellTitle(boolean val) { _changeShellTitle = val; }
	public void setCaretMoveTriggered(boolean val) { _caretMoveTriggered = val; }
	public void setChangeCaretFlag(boolean val) { _changeCaretFlag = val; }
	public void setLinePosHiLightProp(boolean val) { _linePosHiLight = val; }
	public void setDisableLineCommandStyle(boolean val) { _disableLineCommandStyle = val; }
	public void setUseEmacsKeys(boolean val) { _useEmacsKeys = val; }
	public void setSaveCompletedShowDialog(boolean val) { _saveCompletedShowDialog = val; }
	public void setRecLenChanged(boolean val) { _recLenChanged = val; }
	public void setDebugSwitch(boolean val) { _debugSwitch = val; }
	public void setCloseEditorJob(Runnable job) { _closeEditorJob = job; }
	public void setCreateNewJob(Runnable job) { _createNewJob = job; }
	public void setOpenFileJob(Runnable job) { _openFileJob = job; }
	public void setSaveAsJob(Runnable job) { _saveAsJob = job; }
	public void setSaveToJob(Runnable job) { _saveToJob = job; }
	public Shell getBookmarkShell() { return _bookmarkShell; }
	public Shell getKeypadShell() { return _keypadShell; }

	public boolean getBookmarkShellIsVisible() {
		return _bookmarkShell != null && !_bookmarkShell.isDisposed() && _bookmarkShell.getVisible();
	}

	public String getInstanceString(String caller) {
		// For example, "Open: PelmeLor instance id=2 of 8".
		return caller + ": PelmeLor instance id=" + _instanceId + " of " + AppContext.getControlInstanceLim();
	}

	public String getFileName() {
		if (_fullPath == null) {
			return null;
		}
		return new File(_fullPath).getName();
	}

	public boolean getVisibleCols() {
		return _colsText.getVisible();
	}

	public Control getFocusedControl() {
		return _focusedText;
	}

	public void setFocusedText(StyledText text) {
		_focusedText = text;
	}

	public void setLayoutDisabled(boolean val) {
		// Called off the display thread, the method runs itself through syncExec, and the caller
		// blocks until it is done; the other syncExec setters work the same way.
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setLayoutDisabled(val);
				}
			});
			return;
		}
		_layoutDisabled = val;
		// Turning layout back on lays the editor out at once.
		if (!val && !isDisposed()) {
			layout(true);
		}
	}

	public void setInputEnabled(boolean flag) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setInputEnabled(flag);
				}
			});
			return;
		}
		_inputEnabled = flag;
		// The text is editable only when input is enabled and the editor is not in browse mode;
		// setBrowseMode applies the same rule.
		_editText.setEditable(flag && !_browseMode);
	}

	public void setBrowseMode(boolean flag) {
		_browseMode = flag;
		_editText.setEditable(_inputEnabled && !flag);
	}

	public void setSaveEnabled(boolean flag) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setSaveEnabled(flag);
				}
			});
			return;
		}
		// The flag is kept even when no Save menu item exists.
		_saveEnabled = flag;
		if (_saveItem != null && !_saveItem.isDisposed()) {
			_saveItem.setEnabled(flag);
		}
	}

	public void setEnabledSaveAsItem(boolean flag) {
		if (_saveAsItem != null && !_saveAsItem.isDisposed()) {
			_saveAsItem.setEnabled(flag);
		}
	}

	public void setLoadingFile(boolean flag) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setLoadingFile(flag);
				}
			});
			return;
		}
		_loadingFile = flag;
		// Ending a load rebuilds the numbers once if the line counts differ, since the Modify
		// listener skipped them during the load.
		if (!flag && !isDisposed() && _lineNumText.getLineCount() != _editText.getLineCount()) {
			rebuildLineNumbers();
		}
	}

	public void setLineStylesEnabled(boolean flag) {
		_lineStylesEnabled = flag;
	}

	public void setMessage(String msg) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setMessage(msg);
				}
			});
			return;
		}
		if (!_messageText.isDisposed()) {
			// A null message clears the field.
			_messageText.setText(msg == null ? "" : msg);
		}
	}

	public void setMessage_syncExec(final String msg) {
		// syncExec runs the job at once when called on the display thread itself.
		_display.syncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					setMessage(msg);
				}
			}
		});
	}

	/**
	 * Shows the file name on the file info line and, when allowed, in the shell title.
	 */
	public void setFileInfo(String fileInfo) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setFileInfo(fileInfo);
				}
			});
			return;
		}
		String txt = (fileInfo == null) ? "" : fileInfo;
		// For example, /w/a.txt in browse mode shows "File: /w/a.txt   (Browse)", and the shell
		// title becomes a.txt.
		_fileInfoLabel.setText("File: " + txt + (_browseMode ? "   (Browse)" : ""));
		if (_changeShellTitle && fileInfo != null) {
			getShell().setText(new File(fileInfo).getName());
		}
	}

	public void setWaitCursor(boolean flag) {
		setWaitCursor(getShell(), flag);
	}

	public void setWaitCursor(Shell shell, boolean flag) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// A null cursor gives back the default cursor.
		Cursor cursor = flag ? _display.getSystemCursor(SWT.CURSOR_WAIT) : null;
		shell.setCursor(cursor);
		_editText.setCursor(cursor);
	}

	public void enableAllShells() {
		setEnabledAll(getShell(), true);
	}

	public void removeOpenShell(Shell shell) {
		_openShells.remove(shell);
	}

	public void clearAppSettingsWindow() throws BusyException {
		// Refused while a job has set _busy; otherwise the window is forgotten here and in
		// AppContext.
		synchronized (this) {
			if (_busy) {
				throw new BusyException("PelmeLor::clearAppSettingsWindow:: Editor Busy");
			}
			_appSettingsWin = null;
			AppContext.setAppSettingsWindow(null);
		}
	}

	public void openRuntimeExceptionDialog(RuntimeException ex) {
		_errLog.println("PelmeLor::openRuntimeExceptionDialog:: " + ex);
		// The trace text has one "    at frame" line per stack frame.
		StringBuilder sb = new StringBuilder();
		sb.append(ex.toString()).append(_newline);
		for (StackTraceElement elem : ex.getStackTrace()) {
			sb.append("    at ").append(elem.toString()).append(_newline);
		}
		SysErrDialog dlg = new SysErrDialog(getShell(), SWT.NONE, "An unexpected error occurred in the editor.", ex);
		dlg.open(sb.toString());
	}

	/* ------------------------------------------------------------------ files ---- */

	public FilePathInfo getDirFromPath(String path) {
		File file = new File(path);
		// A bare name such as "a.txt" gets the directory ".".
		String dir = file.getParent();
		if (dir == null) {
			dir = ".";
		}
		return new FilePathInfo(file.getName(), dir);
	}

	/**
	 * Pads sb with padChar until its display length dispLen reaches recLen.
	 */
	public void padLine(StringBuilder sb, int dispLen, int recLen, char padChar) {
		// dispLen is the display length of sb, which may differ from its character count. With
		// dispLen 5 and recLen 8, three pad characters are added; a dispLen at or past recLen adds
		// none.
		for (int ii = dispLen; ii < recLen; ii++) {
			sb.append(padChar);
		}
	}

	public String padLine(String str, int dispLen, int recLen, char padChar) {
		StringBuilder sb = new StringBuilder(str);
		padLine(sb, dispLen, recLen, padChar);
		return sb.toString();
	}

	public boolean isAsciiPrintable(char ch) {
		// Codes 32 to 126.
		return ch >= 32 && ch < 127;
	}

	/**
	 * Reads the file into theText (lines joined by the line separator) and the line info.
	 * max[0] receives the longest display line.
	 */
	public void loadFileFromDisk(String path, StringBuilder theText, int[] max, int maxRecLen)
			throws FileNotFoundException, IOException {
		LoadTextFromFile loader = new LoadTextFromFile(this);
		ArrayList<String> lines = new ArrayList<String>();
		ArrayList<LineData> ldList = new ArrayList<LineData>();
		loader.load(new File(path), maxRecLen, lines, ldList);
		// Lines are joined with no separator after the last one.
		for (int ii = 0; ii < lines.size(); ii++) {
			if (ii > 0) {
				theText.append(_newline);
			}
			theText.append(lines.get(ii));
		}
		// The file's line info goes in after the top marker entry, so line n of the text has entry
		// n; this needs the top marker entry to be there already.
		_spfText.lineInfo.addAll(1, ldList);
		setLineInfoForOpen();
		max[0] = loader.getMaxLineLength();
		_fileType = loader.getFileType();
		_foundEolAtEof = loader.getEndsWithTerminator();
	}

	/**
	 * Resets the line info to the top of data and bottom of data lines before a file is opened.
	 */
	public void setLineInfoForOpen() {
		ArrayList<LineData> info = _spfText.lineInfo;
		// Each entry is renumbered to its index and made readable. The first and last entries (the
		// markers) are not writable, and in browse mode no entry is.
		for (int ii = 0; ii < info.size(); ii++) {
			LineData ld = info.get(ii);
			ld.lineNum = ii;
			boolean marker = (ii == 0 || ii == info.size() - 1);
			ld.setRead(true);
			ld.setWrite(!marker && !_browseMode);
		}
	}

	/**
	 * Reads the file as records of recLen bytes (or as lines when it has line ends) into the hex
	 * buffer.
	 *
	 * @return true when the load was canceled
	 */
	public boolean loadBinaryFile(File file, int recLen, ArrayList<Integer> rlens, boolean showLoadDialog, Shell parent) throws IOException {
		ArrayList<ByteArray> buf = new ArrayList<ByteArray>();
		// The whole file is read into memory.
		byte[] bytes = Files.readAllBytes(file.toPath());
		int start = 0;
		while (start < bytes.length) {
			// A fixed record is recLen bytes, and the last one takes what is left: 10 bytes with
			// recLen 4 give 4, 4 and 2. A recLen of 0 or less gives one-byte records.
			int cnt = Math.min(Math.max(1, recLen), bytes.length - start);
			if (_hexTreatAsText) {
				// one record a line, with its line end
				cnt = 0;
				// In text mode a record runs up to and including '\n', and the last record ends at
				// the end of the file: "ab\ncd" gives records of 3 and 2 bytes.
				while (start + cnt < bytes.length && bytes[start + cnt++] != '\n') {
				}
			}
			// a record may grow to the record length
			byte[] rec = new byte[Math.max(recLen, cnt)];
			System.arraycopy(bytes, start, rec, 0, cnt);
			buf.add(new ByteArray(rec, cnt));
			rlens.add(cnt);
			start += cnt;
		}
		_hexBuf = buf;
		return false;
	}

	/**
	 * Loads the file into the editor in hex mode; each record shows as text, high and low nibble
	 * lines and a ruler.
	 */
	public void loadFileInHexMode2(String fullPath, Shell parent) throws LocalException {
		// The path is set before the job reads the file.
		_fullPath = fullPath;
		SwitchToHexRun job = new SwitchToHexRun(_display, parent, this, false, new File(fullPath));
		// The job runs on the calling thread; a failure comes back as a LocalException with its
		// cause, and hex mode is set only after success.
		job.run();
		if (job.getFailed()) {
			throw new LocalException(job.getMessage(), job.getThrowable());
		}
		_hexMode = true;
	}

	public void saveToFile() throws LocalException {
		// An unnamed document cannot be saved in place; Save As is needed.
		if (_fullPath == null) {
			throw new LocalException("PelmeLor::saveToFile:: there is no file name to save to.");
		}
		saveToFile(_fullPath, false);
	}

	/**
	 * Saves the buffer: bytes from the hex buffer in hex mode, otherwise the text lines.
	 */
	public void saveToFile(String selectedFile, boolean checkExistance) throws LocalException {
		// In hex mode the records are written as bytes, and an IOException comes back as a
		// LocalException.
		if (_hexMode && _hexBuf != null) {
			try {
				new SaveBytesToFile(this).save(_hexBuf, selectedFile, checkExistance, _addEolAtEof, _shell);
			} catch (IOException ex) {
				throw new LocalException("Could not save " + selectedFile + ": " + ex.getMessage(), ex);
			}
			return;
		}
		// getErrors is non-null only after a check has run, so only a checked program goes this
		// way; the save and the reset of the modified state run on the display thread.
		if (_codeValidationMode && _codeValidator != null && _codeValidator.getErrors() != null) {
			// a checked program is written from the parser's source table (the owner checks it first)
			_display.syncExec(new Runnable() {
				public void run() {
					new EztSaveToFile(PelmeLor.this).save(selectedFile, checkExistance);
					_spfText.setTextModified(false);
					setSaveEnabled(false);
				}
			});
			return;
		}
		SaveToFile saver = new SaveToFile(this);
		saver.save(selectedFile, checkExistance, true);
		// A failed save throws only when getOverWrite is set. Otherwise it returns without error,
		// and the document stays marked modified.
		if (!saver.getSuccess() && saver.getOverWrite()) {
			throw new LocalException("Could not save " + selectedFile);
		}
		if (saver.getSuccess()) {
			// After success, the modified flag and the Save item are cleared on the display
			// thread.
			_display.syncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						_spfText.setTextModified(false);
						setSaveEnabled(false);
					}
				}
			});
		}
	}

	/* ------------------------------------------------------------------ text ---- */

	public int getLineCount() {
		return _editText.getLineCount();
	}

	public int getLineCount_syncExec() {
		// The one-slot array carries the result out of the runnable; it stays 0 when the text is
		// disposed.
		final int[] cnt = new int[1];
		_display.syncExec(new Runnable() {
			public void run() {
				if (!_editText.isDisposed()) {
					cnt[0] = _editText.getLineCount();
				}
			}
		});
		return cnt[0];
	}

	/**
	 * The text of numLines lines starting at startLine, each without its padding.
	 */
	public ArrayList<String> getLines(int startLine, int numLines) throws LocalException {
		int lcnt = _editText.getLineCount();
		if (startLine < 0 || numLines < 0 || startLine + numLines > lcnt) {
			throw new LocalException("Lines " + startLine + " to " + (startLine + numLines - 1)
					+ " are outside the document (" + lcnt + " lines).");
		}
		ArrayList<String> list = new ArrayList<String>(numLines);
		for (int ii = startLine; ii < startLine + numLines; ii++) {
			String line = _editText.getLine(ii);
			if (ii < _spfText.lineInfo.size()) {
				// A line longer than its recorded length is cut to that length, e.g. "ABC   " with
				// length 3 gives "ABC"; a negative length leaves the line whole.
				int len = _spfText.lineInfo.get(ii).length;
				if (len >= 0 && len < line.length()) {
					line = line.substring(0, len);
				}
			}
			list.add(line);
		}
		return list;
	}

	public int getDataStartOffset() {
		if (_editText.getLineCount() > 1) {
			return _editText.getOffsetAtLine(1);
		}
		return 0;
	}

	public int getCaretLineNum() {
		return _editText.getLineAtOffset(_editText.getCaretOffset());
	}

	/**
	 * The 1 based column of the caret.
	 */
	public int getCaretColPos() {
		int off = _editText.getCaretOffset();
		int line = _editText.getLineAtOffset(off);
		// A caret at offset 25 on a line starting at 20 is in column 6.
		return off - _editText.getOffsetAtLine(line) + 1;
	}

	/**
	 * The selection as a block: x the first line, y the first column, width the number of columns
	 * and height the number of lines. All zero when nothing is selected.
	 */
	public Rectangle getSelectionBounds() {
		Point sel = _editText.getSelection();
		if (sel.x == sel.y) {
			return new Rectangle(0, 0, 0, 0);
		}
		int l0 = _editText.getLineAtOffset(sel.x);
		int l1 = _editText.getLineAtOffset(sel.y);
		int c0 = sel.x - _editText.getOffsetAtLine(l0);
		int c1 = sel.y - _editText.getOffsetAtLine(l1);
		if (l0 == l1) {
			return new Rectangle(l0, c0, c1 - c0, 1);
		}
		return new Rectangle(l0, 0, _spfText.getRecLen(), l1 - l0 + 1);
	}

	public CInfo getCInfo() {
		CInfo cinfo = new CInfo(_outLog);
		cinfo.initialize(_editText);
		return cinfo;
	}

	/**
	 * True when every one of numLines lines from startLine may be written.
	 */
	public boolean allLinesWritable(int startLine, int numLines) throws ModifyException {
		ArrayList<LineData> info = _spfText.lineInfo;
		for (int ii = startLine; ii < startLine + numLines; ii++) {
			// A line outside the line info counts as not writable; zero lines give true.
			if (ii < 0 || ii >= info.size()) {
				return false;
			}
			if (!info.get(ii).getWrite()) {
				return false;
			}
		}
		return true;
	}

	public void setEditCaretOffset(int offset) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setEditCaretOffset(offset);
				}
			});
			return;
		}
		int max = _editText.getCharCount();
		// The offset is clamped to the document, showSelection scrolls it into view, and the ruler
		// marker follows the caret.
		int off = Math.max(0, Math.min(offset, max));
		_editText.setCaretOffset(off);
		_editText.showSelection();
		setColumnsCursorOffset();
	}

	public void setEditCaretToLine(int lineNum) {
		// The line is clamped to the first and last text lines, the markers included.
		int line = Math.max(0, Math.min(lineNum, _editText.getLineCount() - 1));
		setEditCaretOffset(_editText.getOffsetAtLine(line));
		_editText.setFocus();
	}

	public void setLineNumCaretOffset(int offset) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setLineNumCaretOffset(offset);
				}
			});
			return;
		}
		int off = Math.max(0, Math.min(offset, _lineNumText.getCharCount()));
		_lineNumText.setCaretOffset(off);
	}

	public void gotoLineNumber(int lineNum) {
		// in hex mode lineNum is a record number (from 1), shown on 4 lines
		gotoLineNumber(_hexMode ? getLineNumFromHexLine(lineNum - 1) : lineNum, 0, false);
	}

	/**
	 * Puts the caret on data line lineNum at caretPos and, when highlight is set, selects the line.
	 */
	public void gotoLineNumber(int lineNum, int caretPos, boolean highlight) {
		int line = Math.max(0, Math.min(lineNum, _editText.getLineCount() - 1));
		int start = _editText.getOffsetAtLine(line);
		_editText.setTopIndex(Math.max(0, line - _editNumLines / 2));
		setEditCaretOffset(start + Math.max(0, caretPos));
		if (highlight) {
			String txt = _editText.getLine(line);
			// Highlighting selects the line's text without its delimiter.
			_editText.setSelection(start, start + txt.length());
		}
		_editText.setFocus();
		syncTopPixel();
	}

	public void setPixel(int pixel) {
		_editText.setTopPixel(pixel);
		// The line numbers follow the new top pixel.
		syncTopPixel();
	}

	public void setSpfEditTopPixel(int pixel) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setSpfEditTopPixel(pixel);
				}
			});
			return;
		}
		setPixel(pixel);
	}

	public void setColumnsCursorOffset() {
		setColumnsCursorOffset(getCaretColPos() - 1);
	}

	/**
	 * Marks the caret column in the columns ruler.
	 */
	public void setColumnsCursorOffset(int col) {
		if (!_colsText.getVisible()) {
			return;
		}
		// The old marker is removed first. A new one is set only when line position highlighting
		// is on and the column lies in the ruler, e.g. column 9 marks the tenth ruler character, a
		// '1'.
		_colsText.setStyleRange(null);
		int len = _colsText.getCharCount();
		if (col >= 0 && col < len && _linePosHiLight) {
			StyleRange sr = new StyleRange(col, 1, _editorProps.colors.cursorPosFg.getResource(),
					_editorProps.colors.cursorPosBg.getResource());
			_colsText.setStyleRange(sr);
		}
		// The ruler takes the text's horizontal scroll, so its columns stay over the text columns.
		_colsText.setHorizontalPixel(_editText.getHorizontalPixel());
	}

	public void resetTextSelection() {
		int off = _editText.getCaretOffset();
		// The selection collapses to the caret.
		_editText.setSelection(off);
		_inSelection = false;
	}

	public void setCaretToDefault() {
		_editText.setCaret(_editText.getCaret());
	}

	public void resetCaretImage() {
		_editText.redraw();
	}

	public void resetCmdCaretImage() {
		_commandField.redraw();
	}

	public void setCodeLimitsToFullRecord() {
		// The code limits become columns 1 to recLen.
		_editorProps.codeLeftLimit = 1;
		_editorProps.codeRightLimit = _spfText.getRecLen();
	}

	/* ------------------------------------------------------------------ styles ---- */

	public void clearAllStyles() {
		// The pending clears run first, then every style range of the text is removed.
		clearStyleFunc(0, Integer.MAX_VALUE);
		_editText.setStyleRange(null);
	}

	/**
	 * Runs and drops the pending style clears (e.g. the search highlights).
	 */
	public void clearStyleFunc(int firstType, int lastType) {
		while (!_clearStyleFuncList.isEmpty()) {
			// Each function is taken off the list before it runs, so one that throws is not run
			// again.
			ClearStyleFunc func = _clearStyleFuncList.removeFirst();
			func.clearStyle();
		}
	}

	public void clearLineNumStyle() {
		_lineNumText.setStyleRange(null);
	}

	/**
	 * Colours the line number of a line that holds a line command.
	 */
	public void setLineNumStyle(int lineNum) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setLineNumStyle(lineNum);
				}
			});
			return;
		}
		// Nothing is coloured when line command styling is off or the line does not exist;
		// otherwise the whole number line is coloured.
		if (_disableLineCommandStyle || lineNum < 0 || lineNum >= _lineNumText.getLineCount()) {
			return;
		}
		int off = _lineNumText.getOffsetAtLine(lineNum);
		int len = _lineNumText.getLine(lineNum).length();
		StyleRange sr = new StyleRange(off, len, _editorProps.colors.lineCommandFg.getResource(),
				_editorProps.colors.lineCommandBg.getResource());
		_lineNumText.setStyleRange(sr);
	}

	public void setAllLineStyles() {
		setAllLineStyles(1, Math.max(0, _editText.getLineCount() - 2));
	}

	/**
	 * Colours lines startLine .. startLine+numLines-1: comment lines, and the code boundary when
	 * enabled.
	 */
	public void setAllLineStyles(int startLine, int numLines) {
		// Nothing is coloured unless line styles or code validation are on.
		if (!_lineStylesEnabled && !_codeValidationMode) {
			return;
		}
		ArrayList<LineData> info = _spfText.lineInfo;
		int lcnt = _editText.getLineCount();
		for (int ii = startLine; ii < startLine + numLines && ii < lcnt; ii++) {
			if (ii < 0 || ii >= info.size()) {
				continue;
			}
			LineData ld = info.get(ii);
			int off = _editText.getOffsetAtLine(ii);
			int len = _editText.getLine(ii).length();
			// A comment line is coloured whole. Otherwise, with line styles on, the text past
			// codeRightLimit is shaded: limit 72 and length 80 give a range of 8, columns 73 to
			// 80. With only code validation on, only comment lines are coloured.
			if (ld.getCodeComment()) {
				_editText.setStyleRange(new StyleRange(off, len, _editorProps.colors.commentLineFg.getResource(),
						_editorProps.colors.commentLineBg.getResource()));
			} else if (_lineStylesEnabled && _editorProps.codeRightLimit < len) {
				int right = _editorProps.codeRightLimit;
				_editText.setStyleRange(new StyleRange(off + right, len - right,
						_editorProps.colors.codeBoundaryFg.getResource(), _editorProps.colors.codeBoundaryBg.getResource()));
			}
		}
	}

	public void resetCommentLines() {
		setAllLineStyles();
	}

	public void resetLineCommands() {
		for (LineCommandElem elem : _cmdList) {
			// Restores the colour of every pending command's line number.
			setLineNumStyle(elem.getLineNum());
		}
	}

	/* ------------------------------------------------------------------ line commands ---- */

	private void runLineCommands() {
		// With no commands typed, Enter does nothing.
		final LinkedList<LineCommandElem> list = collectLineCommands();
		if (list.isEmpty()) {
			return;
		}
		final LineCommandProcessor lcp = new LineCommandProcessor(this, list, false, false);
		// The processor's own run is done on a worker thread from the application's thread
		// manager.
		Thread thread = run.Install.threadManager.createThread(new Runnable() {
			public void run() {
				try {
					// A LocalException from the processor shows its message and no command is
					// applied.
					lcp.run();
				} catch (LocalException ex) {
					setMessage_syncExec(ex.getMessage());
					return;
				}
				// the commands change the text: they run on the display thread, inserts last
				_display.syncExec(new Runnable() {
					public void run() {
						if (isDisposed()) {
							return;
						}
						LineCommandElem[] cmds = lcp.getCmdArray();
						lcp.doit(cmds, 0);
						if (!lcp.getError()) {
							lcp.doit(cmds, 1);
						}
						// the commands that ran leave the list and the numbers, as after RESET
						int caret = _lineNumText.getCaretOffset();
						showResidualCommands(lcp);
						rebuildLineNumbers();
						// The caret in the numbers is put back, since rebuilding them replaced
						// their text.
						setLineNumCaretOffset(caret);
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Reads the line commands typed over the line numbers, in line order.
	 */
	private LinkedList<LineCommandElem> collectLineCommands() {
		// The copy starts with the commands already known and adds those found only in the number
		// text.
		LinkedList<LineCommandElem> list = new LinkedList<LineCommandElem>(_cmdList);
		int lcnt = _lineNumText.getLineCount();
		DecimalFormat df = _lineNumWrapper.getDecimalFormat();
		for (int ii = 1; ii < lcnt - 1; ii++) {
			String txt = _lineNumText.getLine(ii);
			String num = df.format(_hexMode ? getHexLineNum(ii) + 1 : ii);
			// A blank line, or one that still shows its own number, holds no command. Non-first
			// lines of a record in hex mode show blanks and are skipped.
			if (txt.trim().length() == 0 || txt.equals(num)) {
				continue;
			}
			boolean found = false;
			for (LineCommandElem elem : list) {
				if (elem.getLineNum() == ii) {
					found = true;
					break;
				}
			}
			// A line already in the list is not added twice.
			if (!found) {
				LineCommandElem elem = new LineCommandElem(this);
				elem.setLineNum(ii);
				elem.setDisplayLineNum(ii);
				elem.setInputStr(txt);
				list.add(elem);
			}
		}
		// The commands are handed on in line order.
		list.sort(java.util.Comparator.comparingInt(LineCommandElem::getLineNum));
		return list;
	}

	public void setCommandList(LinkedList<LineCommandElem> list) {
		_cmdList = list;
	}

	public void purgeAllLineCommands() {
		// Only the list and the colours are reset; RESET rebuilds the number text afterwards.
		_cmdList = new LinkedList<LineCommandElem>();
		clearLineNumStyle();
	}

	public void printCommands() {
		printCommands(_cmdList);
	}

	public void printCommands(LinkedList<LineCommandElem> list) {
		if (list == null) {
			_outLog.println("PelmeLor::printCommands:: list == null");
			return;
		}
		for (LineCommandElem elem : list) {
			_outLog.println("PelmeLor::printCommands:: " + elem.toString());
		}
	}

	/**
	 * Keeps only the commands that are still pending after the processor ran, and shows them.
	 */
	public void showResidualCommands(LineCommandProcessor lcp) {
		clearLineNumStyle();
		LinkedList<LineCommandElem> residual = new LinkedList<LineCommandElem>();
		for (LineCommandElem elem : _cmdList) {
			// Commands for which delete() is true are done and leave the list; the rest are shown
			// again.
			if (!elem.delete()) {
				residual.add(elem);
				setDisplayLineNum(elem);
			}
		}
		_cmdList = residual;
	}

	/**
	 * Writes the command of elem over its line number.
	 */
	public void setDisplayLineNum(LineCommandElem elem) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					setDisplayLineNum(elem);
				}
			});
			return;
		}
		int line = elem.getLineNum();
		// The marker lines are never changed.
		if (line < 1 || line >= _lineNumText.getLineCount() - 1) {
			return;
		}
		StringBuilder str = new StringBuilder(elem.getInputStr());
		// The command is padded to the full number width so no digit of the old number shows, e.g.
		// "D" becomes "D     ".
		while (str.length() < _lineNumWrapper.getLineLength()) {
			str.append(' ');
		}
		_lineNumWrapper.change(line, str.toString());
		setLineNumStyle(line);
	}

	/**
	 * Shows the plain line number again on a line whose command was done.
	 */
	public void resetLineNumber(int lineNum, int displayLineNum) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					resetLineNumber(lineNum, displayLineNum);
				}
			});
			return;
		}
		if (lineNum < 1 || lineNum >= _lineNumText.getLineCount() - 1) {
			return;
		}
		// The number is written in the wrapper's format over the line.
		_lineNumWrapper.change(lineNum, _lineNumWrapper.getDecimalFormat().format(displayLineNum));
	}

	/**
	 * Moves the pending line commands at or below startLine down by numLines and shows them.
	 */
	public void shiftAndDisplayLineCommands(int startLine, int numLines) {
		if (Display.getCurrent() != _display) {
			_display.syncExec(new Runnable() {
				public void run() {
					shiftAndDisplayLineCommands(startLine, numLines);
				}
			});
			return;
		}
		clearLineNumStyle();
		for (LineCommandElem elem : _cmdList) {
			if (elem.getLineNum() >= startLine) {
				elem.setLineNum(elem.getLineNum() + numLines);
			}
			setDisplayLineNum(elem);
		}
	}

	public void exitInsertLineMode() {
		if (_spfText.getInsertLineMode()) {
			_spfText.exitInsertMode();
		}
	}

	/* ------------------------------------------------------------------ commands ---- */

	public void createCommandHistory() {
		_commandHistory = new CommandHistory(_appContext, _commandField);
		// The history is loaded into the command field's list.
		_commandHistory.initialize();
	}

	/**
	 * Runs a primary command typed in the command field or sent by the keypad.
	 */
	public void processCommand(String command) {
		String cmd = command.trim();
		String verb = cmd;
		String args = "";
		// The verb is the text up to the first blank and the rest are arguments: "c abc xyz all"
		// gives verb C and arguments "abc xyz all".
		int sp = cmd.indexOf(' ');
		if (sp > 0) {
			verb = cmd.substring(0, sp);
			args = cmd.substring(sp + 1).trim();
		}
		// Verbs are matched without regard to case.
		verb = verb.toUpperCase();
		// An old message is cleared before each command.
		setMessage("");
		try {
			if (verb.equals("RESET") || verb.equals("RES")) {
				purgeAllLineCommands();
				clearAllStyles();
				// RESET drops every pending line command and highlight and shows the plain numbers
				// again.
				rebuildLineNumbers();
			} else if (verb.equals("TOP") || verb.equals("HOME")) {
				gotoLineNumber(0);
			} else if (verb.equals("BOTTOM") || verb.equals("BOT") || verb.equals("END")) {
				gotoLineNumber(_editText.getLineCount() - 1);
			} else if (verb.equals("PF7") || verb.equals("UP")) {
				// A page scroll keeps one line of overlap: 25 visible lines scroll by 24, and at
				// least by 1.
				scrollLines(-Math.max(1, _editNumLines - 1));
			} else if (verb.equals("PF8") || verb.equals("DOWN")) {
				scrollLines(Math.max(1, _editNumLines - 1));
			} else if (verb.equals("PF5") || verb.equals("RFIND")) {
				doSearch();
			} else if (verb.equals("PF12")) {
				_commandField.setFocus();
			} else if (verb.equals("UNDO")) {
				_spfText.undo();
			} else if (verb.equals("REDO")) {
				_spfText.redo();
			} else if (verb.equals("SAVE")) {
				saveToFile();
				setMessage("Saved.");
			} else if (verb.equals("FIND") || verb.equals("F")) {
				commandFind(args);
			} else if (verb.equals("CHANGE") || verb.equals("C") || verb.equals("CHG")) {
				commandChange(args);
			} else if (verb.equals("HEX")) {
				commandHex(args);
			} else if (verb.equals("KEYPAD") || verb.equals("KEYS")) {
				doOpenKeypad();
			} else if (verb.equals("BOOKMARK") || verb.equals("BOOKMARKS")) {
				openBookmarkWindow();
			} else if (verb.length() > 0 && Character.isDigit(verb.charAt(0))) {
				gotoLineNumber(Integer.parseInt(verb));
			} else {
				setMessage("Unknown command: " + verb);
			}
		} catch (SearchException ex) {
			setMessage(ex.getMessage());
		} catch (LocalException ex) {
			setMessage(ex.getMessage());
		} catch (NumberFormatException ex) {
			setMessage("Invalid line number: " + verb);
		}
	}

	private void scrollLines(int lines) {
		// The top line is never negative; the widget limits it at the other end.
		int top = Math.max(0, _editText.getTopIndex() + lines);
		_editText.setTopIndex(top);
		syncTopPixel();
	}

	private void commandFind(String args) throws SearchException {
		ArrayList<SearchStr> strs = new ArrayList<SearchStr>();
		ArrayList<String> opts = new ArrayList<String>();
		// The parser splits the arguments into strings and options.
		_commandParser.getArguments(args, strs, opts);
		if (strs.isEmpty()) {
			throw new SearchException("FIND: a search string is needed.");
		}
		initializeSearchRDialog();
		_searchReplaceDialog.setSearchString(strs.get(0).str);
		applyDescriptors(strs);
		applySearchOptions(opts);
		// Marking the dialog changed makes prepareSearch start a new search with these values.
		_searchReplaceDialog.setChanged(true);
		if (hasOption(opts, "ALL")) {
			doSearchAll();
		} else {
			doSearch();
		}
	}

	private void commandChange(String args) throws SearchException {
		ArrayList<SearchStr> strs = new ArrayList<SearchStr>();
		ArrayList<String> opts = new ArrayList<String>();
		_commandParser.getArguments(args, strs, opts);
		// CHANGE needs a search string and a replace string.
		if (strs.size() < 2) {
			throw new SearchException("CHANGE: a search string and a replace string are needed.");
		}
		initializeSearchRDialog();
		_searchReplaceDialog.setSearchString(strs.get(0).str);
		_searchReplaceDialog.setReplaceString(strs.get(1).str);
		applyDescriptors(strs);
		applySearchOptions(opts);
		_searchReplaceDialog.setChanged(true);
		if (hasOption(opts, "ALL")) {
			doReplaceAll();
		} else {
			// the first CHANGE finds the string, the next one replaces it
			doSearchReplace();
			// When nothing is found, the "not found" message from showFound stays.
			if (_searchReplaceUtil.getStringFound()) {
				doSearchReplace();
				// the message tells of the change, not of the search for the next hit
				setMessage("1 occurrence replaced.");
			}
		}
	}

	private static boolean hasOption(ArrayList<String> opts, String opt) {
		for (String op : opts) {
			// Options match without regard to case.
			if (op.equalsIgnoreCase(opt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * String descriptors: C'..' exact case, X'..' hex, T'..' or none any case.
	 */
	private void applyDescriptors(ArrayList<SearchStr> strs) {
		// Only the first string's descriptor chooses the search type. The replace string counts as
		// hex only when both strings have X, e.g. X'C1' X'C2'.
		char desc = Character.toUpperCase(strs.get(0).desc);
		if (desc == 'C') {
			_searchReplaceDialog.setSearchType(SearchReplaceUtility.CASE_SENSITIVE);
		} else if (desc == 'X') {
			_searchReplaceDialog.setSearchType(SearchReplaceUtility.SEARCH_BYTE_SEQUENCE);
			_searchReplaceDialog.setSearchInputHex(true);
			_searchReplaceDialog.setReplaceInputHex(strs.size() > 1 && Character.toUpperCase(strs.get(1).desc) == 'X');
		} else {
			_searchReplaceDialog.setSearchType(SearchReplaceUtility.CASE_IGNORE);
		}
	}

	private void applySearchOptions(ArrayList<String> opts) {
		// The default is forward from the caret. Later options override earlier ones, so "PREV
		// FIRST" ends up forward from the start of the range.
		_searchReplaceDialog.setSearchDirection(SearchReplaceUtility.FORWARD);
		_searchReplaceDialog.setFromCaretPos(true);
		for (String opt : opts) {
			String op = opt.toUpperCase();
			if (op.equals("ALL")) {
				_searchReplaceDialog.setFromCaretPos(false);
			} else if (op.equals("PREV")) {
				_searchReplaceDialog.setSearchDirection(SearchReplaceUtility.REVERSE);
			} else if (op.equals("NEXT")) {
				_searchReplaceDialog.setSearchDirection(SearchReplaceUtility.FORWARD);
			} else if (op.equals("FIRST")) {
				_searchReplaceDialog.setSearchDirection(SearchReplaceUtility.FORWARD);
				_searchReplaceDialog.setFromCaretPos(false);
			} else if (op.equals("LAST")) {
				_searchReplaceDialog.setSearchDirection(SearchReplaceUtility.REVERSE);
				_searchReplaceDialog.setFromCaretPos(false);
			}
		}
	}

	private void commandHex(String args) {
		// Any argument other than OFF, including none, turns hex mode on.
		String arg = args.toUpperCase();
		if (arg.equals("OFF")) {
			// OFF outside hex mode does nothing.
			if (!_hexMode) {
				return;
			}
			if (!_allowHexOff) {
				setMessage("Hex mode cannot be turned off in this editor.");
				return;
			}
			NewDocumentLoader loader = new NewDocumentLoader(_display, _shell, this, false);
			// The loader rebuilds the text from the current hex buffer.
			loader.setHexBuf(_hexBuf);
			// the loader sets hex mode only on its way in; the way back ends it here, with the
			// record length the text had before the binary records' length replaced it
			_hexMode = false;
			_editorProps.recLen = _textRecLen;
			startJob(loader);
		} else {
			if (_hexMode) {
				return;
			}
			// Hex mode reads the bytes from the file, so the document needs a path.
			if (_fullPath == null) {
				setMessage("Save the document to a file before switching to hex mode.");
				return;
			}
			// The dialog is given the file's size in bytes.
			HexEditorDialog dlg = new HexEditorDialog(this, _shell, (int) new File(_fullPath).length());
			dlg.open("Hex Mode", "Show the document in hex mode.", "Record length of the binary records:",
					32760, _spfText.getRecLen(), true, false);
			if (dlg.getCancelSelected()) {
				return;
			}
			// In text mode the record length stays as it was; otherwise the dialog's length
			// replaces it.
			_hexTreatAsText = dlg.getTreatAsText();
			// The text record length is saved for HEX OFF.
			_textRecLen = _editorProps.recLen;
			if (!_hexTreatAsText) {
				_editorProps.recLen = dlg.getRecLen();
			}
			// the records come from the file (SwitchToHexRun does not read the current document)
			startJob(new SwitchToHexRun(_display, _shell, this, false, new File(_fullPath)));
		}
	}

	private void startJob(Runnable job) {
		// The job runs on a new thread from the application's thread manager; this returns at
		// once.
		Thread thread = run.Install.threadManager.createThread(job);
		thread.start();
	}

	/**
	 * Handles the editor's short cut keys.
	 *
	 * @param doit true == run the key's action; false == only test it
	 * @return true when the key is a short cut key
	 */
	public boolean checkShortCutKey(VerifyEvent event, boolean doit) {
		// MOD1 is Ctrl, or Command on macOS.
		boolean ctrl = (event.stateMask & SWT.MOD1) != 0;
		int key = event.keyCode;
		if (ctrl && (key == 'f' || key == 'F')) {
			if (doit) openSearchQuickAccess();
			return true;
		}
		if (ctrl && (key == 'r' || key == 'R')) {
			if (doit) openSearchReplaceDialog();
			return true;
		}
		// Ctrl+S is no short cut in browse mode. The owner's save job wins over a direct save,
		// whose error shows as a message.
		if (ctrl && (key == 's' || key == 'S') && !_browseMode) {
			if (doit) {
				if (_saveToJob != null) {
					_saveToJob.run();
				} else {
					try {
						saveToFile();
					} catch (LocalException ex) {
						setMessage(ex.getMessage());
					}
				}
			}
			return true;
		}
		if (ctrl && (key == 'p' || key == 'P')) {
			if (doit) printText(false);
			return true;
		}
		if (ctrl && (key == 'u' || key == 'U')) {
			if (doit) processCommand("UNDO");
			return true;
		}
		// Ctrl+E means REDO only when Emacs keys are off.
		if (ctrl && (key == 'e' || key == 'E') && !_useEmacsKeys) {
			if (doit) processCommand("REDO");
			return true;
		}
		// The function keys map to PF commands whatever modifiers are held.
		if (key == SWT.F5) {
			if (doit) processCommand("PF5");
			return true;
		}
		if (key == SWT.F7) {
			if (doit) processCommand("PF7");
			return true;
		}
		if (key == SWT.F8) {
			if (doit) processCommand("PF8");
			return true;
		}
		if (key == SWT.F12) {
			if (doit) processCommand("PF12");
			return true;
		}
		return false;
	}

	/* ------------------------------------------------------------------ search ---- */

	/**
	 * Creates the search and replace dialog (hidden), the search utility and the quick access bars.
	 */
	public void initializeSearchRDialog() {
		// The objects are built once; later calls return at once.
		if (_searchReplaceUtil != null) {
			return;
		}
		_searchReplaceUtil = new SearchReplaceUtility(this);
		// The holder carries both bars; the layout places it at the bottom when one of them is
		// visible.
		_quickHolder = new Composite(this, SWT.NONE);
		_searchQuickAccess = new SearchQuickAccess(_quickHolder, SWT.NONE, this);
		_searchQuickAccess.setVisible(false);
		_replaceQuickAccess = new ReplaceQuickAccess(_quickHolder, SWT.NONE, this);
		_replaceQuickAccess.setVisible(false);
		// The dialog lives in its own hidden shell under the editor's shell.
		_srShell = new Shell(_shell, SWT.DIALOG_TRIM | SWT.RESIZE);
		_srShell.setText("Find and Replace");
		_searchReplaceDialog = new SearchReplaceDialog(this, _srShell, SWT.NONE);
		_srShell.pack();
		_srShell.setVisible(false);
		// The codes 0 to 4 select find, find all, replace, replace all and skip in
		// SearchButtonAdapter.
		_searchReplaceDialog.getSearchButton().addSelectionListener(new SearchButtonAdapter(0));
		_searchReplaceDialog.getSearchAllButton().addSelectionListener(new SearchButtonAdapter(1));
		_searchReplaceDialog.getReplaceButton().addSelectionListener(new SearchButtonAdapter(2));
		_searchReplaceDialog.getReplaceAllButton().addSelectionListener(new SearchButtonAdapter(3));
		_searchReplaceDialog.getSkipButton().addSelectionListener(new SearchButtonAdapter(4));
		// the buttons of the quick access bars: Next and Prev search in their direction (the replace
		// bar replaces the current occurrence first), Skip passes an occurrence by
		_searchQuickAccess.next.addSelectionListener(new QuickButtonAdapter(SearchReplaceUtility.FORWARD, false));
		_searchQuickAccess.prev.addSelectionListener(new QuickButtonAdapter(SearchReplaceUtility.REVERSE, false));
		_replaceQuickAccess.next.addSelectionListener(new QuickButtonAdapter(SearchReplaceUtility.FORWARD, true));
		_replaceQuickAccess.prev.addSelectionListener(new QuickButtonAdapter(SearchReplaceUtility.REVERSE, true));
		_replaceQuickAccess.skip.addSelectionListener(new SelectionAdapterTrSafe() {
			public void run(SelectionEvent event) {
				_replaceQuickAccess.skipOccurance();
			}
		});
	}

	private class QuickButtonAdapter extends SelectionAdapterTrSafe {
		private int _direction;
		private boolean _replace;

		QuickButtonAdapter(int direction, boolean replace) {
			_direction = direction;
			_replace = replace;
		}

		@Override
		public void run(SelectionEvent event) {
			// The direction goes to the utility as well, so it takes effect even when
			// prepareSearch keeps the running search.
			_searchReplaceDialog.setSearchDirection(_direction);
			_searchReplaceUtil.setSearchDirection(_direction);
			try {
				if (_replace) {
					doSearchReplace();
				} else {
					doSearch();
				}
			} catch (SearchException ex) {
				// Search errors appear as a warning over the editor shell.
				new WarningPopup(_shell, ex.getMessage());
			}
		}
	}

	private class SearchButtonAdapter extends SelectionAdapterTrSafe {
		private int _function;

		SearchButtonAdapter(int function) {
			_function = function;
		}

		@Override
		public void run(SelectionEvent event) {
			try {
				// The utility is told the function before it runs; any code other than 0 to 3
				// means skip.
				_searchReplaceUtil.setSearchFunc(_function);
				switch (_function) {
				case 0: doSearch(); break;
				case 1: doSearchAll(); break;
				case 2: doSearchReplace(); break;
				case 3: doReplaceAll(); break;
				default: doSearchSkip(); break;
				}
			} catch (SearchException ex) {
				new WarningPopup(_srShell, ex.getMessage());
			}
		}
	}

	public SearchReplaceDialog getSearchReplaceDialog() { return _searchReplaceDialog; }
	public SearchQuickAccess getSearchQuickAccess() { return _searchQuickAccess; }
	public ReplaceQuickAccess getReplaceQuickAccess() { return _replaceQuickAccess; }

	public void openSearchReplaceDialog() {
		initializeSearchRDialog();
		// The line and column limits are reset to the document each time the dialog opens.
		_searchReplaceDialog.initColLimits();
		_searchReplaceDialog.initLineLimits();
		_srShell.setVisible(true);
		_srShell.setActive();
		_searchReplaceDialog.getSearchText().setFocus();
	}

	private void openSearchQuickAccess() {
		initializeSearchRDialog();
		// The other bar is hidden first, so the layout sees only one bar.
		_replaceQuickAccess.setVisible(false);
		_searchQuickAccess.initialize();
		placeQuickAccess(_searchQuickAccess);
		_searchQuickAccess.getSearchField().setFocus();
	}

	private void openReplaceQuickAccess() {
		initializeSearchRDialog();
		_searchQuickAccess.setVisible(false);
		_replaceQuickAccess.initialize();
		placeQuickAccess(_replaceQuickAccess);
		_replaceQuickAccess.setFocus();
	}

	private void placeQuickAccess(Composite bar) {
		bar.setVisible(true);
		// The layout is redone so the bar gets room at the bottom.
		layout(true);
	}

	/**
	 * Closes the quick access bars and the dialog and clears the search highlights.
	 */
	public void exitSearchReplace() {
		if (_searchReplaceUtil != null) {
			// Stopping the utility makes the next search start afresh.
			_searchReplaceUtil.setRunning(false);
		}
		if (_searchQuickAccess != null && !_searchQuickAccess.isDisposed()) {
			_searchQuickAccess.setInSearch(false);
			_searchQuickAccess.setVisible(false);
		}
		if (_replaceQuickAccess != null && !_replaceQuickAccess.isDisposed()) {
			_replaceQuickAccess.setInSearch(false);
			_replaceQuickAccess.setVisible(false);
		}
		// The layout is skipped while it is disabled or the editor is disposed.
		if (!isDisposed() && !_layoutDisabled) {
			layout(true);
		}
		if (_searchReplaceDialog != null && !_searchReplaceDialog.isDisposed()) {
			_searchReplaceDialog.clearSearch(true);
			_srShell.setVisible(false);
		}
	}

	/**
	 * Starts a new search from the dialog's parameters when they changed since the last search.
	 */
	private void prepareSearch() throws SearchException {
		initializeSearchRDialog();
		SearchReplaceDialog srd = _searchReplaceDialog;
		// With unchanged parameters and a running search, the search continues from where the
		// utility stands.
		if (!srd.getChanged() && _searchReplaceUtil.getRunning()) {
			return;
		}
		if (srd.getSearchString() == null || srd.getSearchString().length() == 0) {
			throw new SearchException("There is no search string.");
		}
		// the limits are empty until the dialog is first opened: the whole document then
		if (srd.getLowerRange().length() == 0 || srd.getUpperRange().length() == 0) {
			srd.initLineLimits();
		}
		if (srd.getStartCol().length() == 0 || srd.getEndCol().length() == 0) {
			srd.initColLimits();
		}
		// Old highlights go before the new search.
		srd.clearStyles();
		int off = _editText.getCaretOffset();
		int line = _editText.getLineAtOffset(off);
		// -1: from the start of the range (forward) or its end (reverse)
		int pos = srd.getFromCaretPos() ? off - _editText.getOffsetAtLine(line) : -1;
		// a caret outside the line range: the search starts at the range
		int caretRec = getHexLineNum(line) + (_hexMode ? 1 : 0);
		if (caretRec < srd.getLowerRangeInt() || caretRec > srd.getUpperRangeInt()) {
			pos = -1;
		}
		// from the caret the search starts after (forward) or before (reverse) the character there
		if (pos > -1 && srd.getDirection() == SearchReplaceUtility.FORWARD && line > 0) {
			pos++;
		} else if (pos > -1 && srd.getDirection() == SearchReplaceUtility.REVERSE) {
			if (pos > 0) {
				pos--;
			} else if (line > 1) {
				line--;
				pos = Math.max(0, _editText.getLine(line).length() - 1);
			}
		}
		// the dialog shows columns from 1, the search counts them from 0; its hex boxes count in
		// the hex search type only (they stay ticked, disabled, in the others)
		_searchReplaceUtil.initialize(srd.getLowerRangeInt(), srd.getUpperRangeInt(), srd.getStartColInt() - 1,
				srd.getEndColInt() - 1, line, pos, srd.getSearchType(), srd.getDirection(), srd.getSearchIsHex(),
				srd.getSearchType() == SearchReplaceUtility.SEARCH_BYTE_SEQUENCE && srd.getReplaceIsHex(),
				srd.getSearchString(), srd.getReplaceString());
		// The search now counts as running with these parameters.
		_searchReplaceUtil.setRunning(true);
		srd.setChanged(false);
	}

	private void showFound(int result) {
		SearchReplaceDialog srd = _searchReplaceDialog;
		// A result of 1 means a match. The message shows the column from 1, so position 4 is
		// reported as column 5.
		if (result == 1) {
			int line = _searchReplaceUtil.getCurrentLine();
			int pos = _searchReplaceUtil.getCurrentPos();
			int len = _searchReplaceUtil.getSearchString().length();
			srd.setSearchStyle(line, pos, len);
			gotoLineNumber(line, pos, false);
			setMessage("Found at line " + line + ", column " + (pos + 1));
		} else {
			srd.clearSearchStyleRange(true);
			setMessage("\"" + srd.getSearchString() + "\" not found.");
		}
	}

	public void doSearch() throws SearchException {
		prepareSearch();
		showFound(_searchReplaceUtil.findNext());
	}

	public void doSearchAll() throws SearchException {
		prepareSearch();
		// Every match is counted and marked; the caret does not move.
		int cnt = _searchReplaceUtil.forwardFindAll();
		_searchReplaceDialog.setSearchAllMarkers();
		setMessage(cnt + " occurrences found.");
	}

	public void doSearchReplace() throws SearchException {
		if (_browseMode) {
			throw new SearchException("The document is read only.");
		}
		prepareSearch();
		// The current match is replaced only if the last search found one, so the first call of a
		// new search only finds.
		if (_searchReplaceUtil.getStringFound()) {
			_searchReplaceUtil.replace();
		}
		showFound(_searchReplaceUtil.findNext());
	}

	public void doReplaceAll() throws SearchException {
		if (_browseMode) {
			throw new SearchException("The document is read only.");
		}
		prepareSearch();
		// Hex mode uses the byte replace.
		int cnt = _hexMode ? _searchReplaceUtil.forwardReplaceAllHex() : _searchReplaceUtil.forwardReplaceAll();
		setMessage(cnt + " occurrences replaced.");
	}

	public void doSearchSkip() throws SearchException {
		prepareSearch();
		// The current match is passed over and the next one is searched.
		_searchReplaceUtil.skip();
		showFound(_searchReplaceUtil.findNext());
	}

	/* ------------------------------------------------------------------ hex ---- */

	public int getHexLineCount() {
		// Zero when there is no hex buffer.
		return _hexBuf == null ? 0 : _hexBuf.size();
	}

	/**
	 * The record number (0 based) shown on the given display line in hex mode.
	 */
	public int getHexLineNum(int lineNum) {
		if (!_hexMode) {
			return lineNum;
		}
		return Math.max(0, (lineNum - 1) / HEX_LINE_CNT_FACT);
	}

	/**
	 * The display line that holds the text of the given record (0 based) in hex mode.
	 */
	public int getLineNumFromHexLine(int hexLine) {
		if (!_hexMode) {
			return hexLine;
		}
		return hexLine * HEX_LINE_CNT_FACT + 1;
	}

	/**
	 * Shows the data strings (text, high and low nibbles) of one record, or all when record < 0.
	 */
	public void computeAndDisplayDataStrings(int record) {
		if (_hexBuf == null) {
			return;
		}
		// With no hex buffer nothing happens; otherwise the attribute bar is redrawn.
		_lineAttribComp.redraw();
	}

	/**
	 * Shows the Unicode code point under the caret in the message field.
	 */
	public void getCodePointAtCaretPos() {
		int off = _editText.getCaretOffset();
		if (_hexMode && _hexBuf != null && !_hexBuf.isEmpty()) {
			// the bytes of the code point that holds the byte under the caret, in the file's charset
			int line = _editText.getLineAtOffset(off);
			int col = off - _editText.getOffsetAtLine(line);
			// The record under the caret, clamped to the last record.
			ByteArray ba = _hexBuf.get(Math.min(getHexLineNum(line), _hexBuf.size() - 1));
			if (col >= ba.size()) {
				setMessage("No byte at the caret.");
				return;
			}
			// With no charset set, UTF-8 is used.
			String charset = _appContext.getCharset() == null ? "UTF-8" : _appContext.getCharset();
			miraTro.GetDecodedCharOffset dco = new miraTro.GetDecodedCharOffset(ba.getArray(), 0, ba.size(), charset);
			dco.decodeCodePointPos();
			// The byte range of the character that holds the caret's byte. In UTF-8, "é" is C3 A9:
			// a caret on A9 reports U+00E9 (233), bytes C3A9 and the column of C3.
			dco.getCodePointByteRange(col);
			StringBuilder hex = new StringBuilder();
			for (int ii = dco.getOffset(); ii < dco.getOffset() + dco.getLength(); ii++) {
				hex.append(String.format("%02X", ba.get(ii)));
			}
			String str = new String(ba.getArray(), dco.getOffset(), dco.getLength(), java.nio.charset.Charset.forName(charset));
			int cp = str.codePointAt(0);
			setMessage(String.format("Code point at caret: U+%04X (%d), bytes %s at column %d", cp, cp,
					hex, dco.getOffset() + 1));
			return;
		}
		String txt = _editText.getText();
		if (off >= txt.length()) {
			setMessage("No character at the caret.");
			return;
		}
		// In text mode the code point starts at the caret; on the first half of a surrogate pair
		// the whole pair is read.
		int cp = txt.codePointAt(off);
		setMessage(String.format("Code point at caret: U+%04X (%d)", cp, cp));
	}

	/**
	 * Decodes the bytes of the record under the caret with the editor's charset and shows the
	 * result.
	 */
	public void testByteDecoder() {
		if (_hexBuf == null || _hexBuf.isEmpty()) {
			setMessage("There are no bytes to decode.");
			return;
		}
		// The record under the caret, clamped to the last record.
		int rec = Math.min(getHexLineNum(getCaretLineNum()), _hexBuf.size() - 1);
		ByteArray ba = _hexBuf.get(rec);
		String charset = _appContext.getCharset() == null ? "UTF-8" : _appContext.getCharset();
		try {
			String str = new String(ba.getArray(), 0, ba.size(), charset);
			new WarningPopup(_shell, "Record " + (rec + 1) + " decoded with " + charset + ":" + _newline + str);
		} catch (IOException ex) {
			new WarningPopup(_shell, ex.getMessage());
		}
	}

	/* ------------------------------------------------------------------ windows ---- */

	public void openBookmarkWindow() {
		// The window is built once and reused until it is disposed; the bookmark file is loaded
		// only when the window is built.
		if (_bookmarkShell == null || _bookmarkShell.isDisposed()) {
			_bookmarkShell = new Shell(_shell, SWT.DIALOG_TRIM | SWT.RESIZE);
			_bookmarkShell.setText("Bookmarks");
			_bookmarkShell.setLayout(new FillLayout());
			_bookmarkComp = new BookmarkComposite(_bookmarkShell, SWT.NONE, this);
			_bookmarkComp.loadBookmarkFile();
			_bookmarkShell.pack();
			_openShells.add(_bookmarkShell);
			// A disposed bookmark shell takes itself off the open shells list.
			_bookmarkShell.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					removeOpenShell(_bookmarkShell);
				}
			});
		}
		_bookmarkShell.setVisible(true);
		_bookmarkShell.setActive();
	}

	public void addBookmarkWindow() {
		openBookmarkWindow();
		// The window is opened first so the bookmark dialog has its shell.
		_bookmarkComp.openDialog(_bookmarkShell);
	}

	public void doOpenKeypad() {
		// The keypad shell is built once and reused until it is disposed.
		if (_keypadShell == null || _keypadShell.isDisposed()) {
			_keypadShell = new Shell(_shell, SWT.DIALOG_TRIM | SWT.TOOL);
			_keypadShell.setText("Keypad");
			_keypadShell.setLayout(new FillLayout());
			new KeypadWidget(_appContext, _keypadShell);
			_keypadShell.pack();
			_openShells.add(_keypadShell);
		}
		_keypadShell.setVisible(true);
	}

	private void openAppSettingsWindow() {
		// One settings window serves every editor; AppContext holds it, and another is built only
		// when none is open.
		if (AppContext.getAppSettingsWindow() == null) {
			// the window opens itself; it is application modal
			_appSettingsWin = new AppSettingsWindow(_display, _shell, this);
			AppContext.setAppSettingsWindow(_appSettingsWin);
		}
	}

	/**
	 * Creates the fonts of the editor from the font names of the editor properties.
	 */
	public void createFontsDatabase() {
		// The list is written only once; an existing file is left as it is.
		File dbFile = new File(_prefDir, "fonts-scaled.dat");
		if (dbFile.exists()) {
			return;
		}
		try (PrintWriter pw = new PrintWriter(new FileWriter(dbFile))) {
			// One line per scalable font the display offers.
			for (org.eclipse.swt.graphics.FontData fd : _display.getFontList(null, true)) {
				pw.println(FontResource.toString(fd));
			}
		} catch (IOException ex) {
			_errLog.println("PelmeLor::createFontsDatabase:: " + ex.getMessage());
		}
	}

	/* ------------------------------------------------------------------ menus ---- */

	public void createFileMenuForTextEditor(Menu menu) {
		// The Save item is kept so that setSaveEnabled can switch it; it starts in the current
		// state.
		_saveItem = new MenuItem(menu, SWT.PUSH);
		_saveItem.setText("&Save\tCtrl+S");
		_saveItem.setAccelerator(SWT.MOD1 + 'S');
		_saveItem.setEnabled(_saveEnabled);
		// The job field is read at click time, so a job set after the menu is built is still used.
		_saveItem.addSelectionListener(new JobMenuAdapter() {
			Runnable job() { return _saveToJob; }
		});
		_saveAsItem = new MenuItem(menu, SWT.PUSH);
		_saveAsItem.setText("Save &As ...");
		_saveAsItem.addSelectionListener(new JobMenuAdapter() {
			Runnable job() { return _saveAsJob; }
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem newItem = new MenuItem(menu, SWT.PUSH);
		newItem.setText("&New");
		newItem.addSelectionListener(new JobMenuAdapter() {
			Runnable job() { return _createNewJob; }
		});
		MenuItem openItem = new MenuItem(menu, SWT.PUSH);
		openItem.setText("&Open ...");
		openItem.addSelectionListener(new JobMenuAdapter() {
			Runnable job() { return _openFileJob; }
		});
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem printItem = new MenuItem(menu, SWT.PUSH);
		printItem.setText("&Print Buffer\tCtrl+P");
		printItem.addSelectionListener(new PrintMenuAdapter());
		MenuItem printSelItem = new MenuItem(menu, SWT.PUSH);
		printSelItem.setText("Print Se&lection");
		printSelItem.addSelectionListener(new PrintSelectionMenuAdapter());
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem exitItem = new MenuItem(menu, SWT.PUSH);
		exitItem.setText("E&xit");
		exitItem.addSelectionListener(new JobMenuAdapter() {
			Runnable job() { return _closeEditorJob; }
		});
	}

	/**
	 * Runs one of the jobs set by the editor's owner.
	 */
	private abstract class JobMenuAdapter extends SelectionAdapter {
		abstract Runnable job();

		public void widgetSelected(SelectionEvent event) {
			Runnable job = job();
			// A null job makes the item do nothing.
			if (job != null) {
				job.run();
			}
		}
	}

	public void createEditMenu(Menu menu) {
		MenuItem undoItem = new MenuItem(menu, SWT.PUSH);
		undoItem.setText("&Undo\tCtrl+U");
		undoItem.addSelectionListener(new UndoMenuAdapter());
		MenuItem redoItem = new MenuItem(menu, SWT.PUSH);
		redoItem.setText("&Redo\tCtrl+E");
		redoItem.addSelectionListener(new RedoMenuAdapter());
		new MenuItem(menu, SWT.SEPARATOR);
		addClipboardItems(menu);
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem findItem = new MenuItem(menu, SWT.PUSH);
		findItem.setText("&Find\tCtrl+F");
		findItem.addSelectionListener(new SearchAdapter());
		MenuItem replaceItem = new MenuItem(menu, SWT.PUSH);
		replaceItem.setText("R&eplace");
		replaceItem.addSelectionListener(new ReplaceAdapter());
		MenuItem srItem = new MenuItem(menu, SWT.PUSH);
		srItem.setText("Find and Replace (Advanced)\tCtrl+R");
		srItem.addSelectionListener(new SearchReplaceAdapter());
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem keypadItem = new MenuItem(menu, SWT.PUSH);
		keypadItem.setText("&Keypad");
		keypadItem.addSelectionListener(new SelectionAdapterTrSafe() {
			public void run(SelectionEvent event) {
				doOpenKeypad();
			}
		});
		MenuItem prefItem = new MenuItem(menu, SWT.PUSH);
		prefItem.setText("&Preferences");
		prefItem.addSelectionListener(new OpenPrefsMenuAdapter());
	}

	private void addClipboardItems(Menu menu) {
		MenuItem cutItem = new MenuItem(menu, SWT.PUSH);
		cutItem.setText("Cu&t");
		// Cut and Paste take their enabled state from browse mode when the menu is built.
		cutItem.setEnabled(!_browseMode);
		cutItem.addSelectionListener(new SelectionAdapterTrSafe() {
			public void run(SelectionEvent event) {
				_editText.cut();
			}
		});
		MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText("&Copy");
		copyItem.addSelectionListener(new CopyMenuAdapter());
		MenuItem pasteItem = new MenuItem(menu, SWT.PUSH);
		pasteItem.setText("&Paste");
		pasteItem.setEnabled(!_browseMode);
		pasteItem.addSelectionListener(new SelectionAdapterTrSafe() {
			public void run(SelectionEvent event) {
				_editText.paste();
			}
		});
	}

	public void createRightClickMenu(Menu menu) {
		addClipboardItems(menu);
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem findItem = new MenuItem(menu, SWT.PUSH);
		findItem.setText("Find and Replace");
		findItem.addSelectionListener(new SearchReplaceAdapter());
		MenuItem bmItem = new MenuItem(menu, SWT.PUSH);
		bmItem.setText("Create Bookmark");
		bmItem.addSelectionListener(new SelectionAdapterTrSafe() {
			public void run(SelectionEvent event) {
				addBookmarkWindow();
			}
		});
		MenuItem printSelItem = new MenuItem(menu, SWT.PUSH);
		printSelItem.setText("Print Selection");
		printSelItem.addSelectionListener(new PrintSelectionMenuAdapter());
	}

	/* ------------------------------------------------------------------ printing ---- */

	private void printText(boolean selectionOnly) {
		PrintDialog dlg = new PrintDialog(_shell, SWT.NONE);
		// A canceled print dialog returns null and nothing is printed.
		PrinterData data = dlg.open();
		if (data == null) {
			return;
		}
		if (selectionOnly) {
			// The selection scope prints only the selected text.
			data.scope = PrinterData.SELECTION;
		}
		final Printer printer = new Printer(data);
		// The print job runs on this thread, and the finally block disposes the printer even if
		// the job throws.
		Runnable job = _editText.print(printer);
		try {
			job.run();
		} finally {
			printer.dispose();
		}
	}

	/* ------------------------------------------------------------------ auto backup ---- */

	public int getAutoBackupFreq() { return _autoBackupFreq; }
	public void setAutoBackupFreq(int ms) {
		// ms is in milliseconds.
		boolean changed = ms != _autoBackupFreq;
		_autoBackupFreq = ms;
		// the backup thread sleeps out the frequency it read: a new one wakes it
		if (changed && _autoBackupThread != null) {
			_autoBackupThread.interrupt();
		}
	}
	public AutoBackupThread getAutoBackupThread() { return _autoBackupThread; }
	public AutoBackupStop getAutoBackupStop() { return _autoBackupStop; }
	public AutoBackupFactory getAutoBackupFactory() { return _autoBackupFactory; }
	public Thread getCodeBackupThread() { return _codeBackupThread; }
	public AutoBackupStop getCodeBackupStop() { return _codeBackupStop; }
	public AutoBackupFactory getCodeBackupFactory() { return _codeBackupFactory; }

	/**
	 * Turns the editor's own auto save on or off; on creates the backup thread, off stops it.
	 */
	public void setAutoSaveEnabled(boolean flag) {
		// Turning auto save off stops the thread and drops it, so a later enable builds a new one.
		_autoSaveEnabled = flag;
		if (!flag) {
			// with no thread left, AutoSaveEnableData starts none again
			stopAutoBackup(_autoBackupThread, _autoBackupStop);
			_autoBackupThread = null;
		}
		if (flag && _autoBackupThread == null) {
			_autoBackupFactory = new AutoBackupFactory() {
				public void create() {
					// The factory stops any thread still running before making a new one. It
					// builds the thread but does not start it; runAutoBackup does.
					stopAutoBackup(_autoBackupThread, _autoBackupStop);
					_autoBackupThread = new AutoBackupThread(PelmeLor.this, new AutoBackupRun());
				}
			};
			_autoBackupStop = new AutoBackupStop() {
				public void stop() {
					if (_autoBackupThread != null) {
						_autoBackupThread.stopAutoBackup();
					}
				}
			};
			_autoBackupFactory.create();
		}
	}

	/**
	 * Starts the backup thread if it is not running yet.
	 */
	public void runAutoBackup(Thread thread, AutoBackupStop stop) {
		// Only a thread that has not started yet is started, so calling this twice is harmless. As
		// a daemon thread it does not keep the JVM alive.
		if (thread == null || thread.isAlive() || thread.getState() != Thread.State.NEW) {
			return;
		}
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stops the backup thread and waits for it to end.
	 */
	public void stopAutoBackup(Thread thread, AutoBackupStop stop) {
		if (thread == null || !thread.isAlive()) {
			return;
		}
		if (stop != null) {
			// The stop object asks the backup thread to end.
			stop.stop();
		}
		// The wait is skipped on the display thread, where the thread's AutoBackupRun has to run,
		// and in the thread itself, which cannot wait for its own end; elsewhere it waits at most
		// five seconds.
		if (Thread.currentThread() != thread && Display.getCurrent() == null) {
			try {
				thread.join(5000);
			} catch (InterruptedException ex) {
				_outLog.println("PelmeLor::stopAutoBackup:: interrupted on join()");
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// PelmeLor is meant to subclass Composite.
	}
}
