package menus;

import melleRo.ClientFTP;
import dialogues.ConnectDialogFTP;
import java.util.ArrayDeque;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Tree;
import treeData.TreeData;
import dialogues.PropertiesDlg;
import java.io.File;
import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.TreeControl;
import org.eclipse.swt.events.SelectionAdapter;
import miraTro.Guilog;
import run.Install;
import run.StatusWidget;
import run.TextEditor;
import run.TroubleWidget;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import treeData.XMLData;
import treeData.FolderData;
import codeSet.LocalFilesCodeset;
import melleRo.FtpException;
import melriVel.GuiTreeManager;
import dialogues.RemoteDsnListDialog;
import dialogues.RemoteFileDialog;
import dialogues.RemoteMemberListDialog;
import dialogues.TransferDialog;
import dialogues.YesNoDialog;
import fileManagers.RemoteFileCompareManager;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import miraTro.CancelException;
import remoteTimeStamp.TimeStampCompareManager;
import run.RefreshMainshellTree;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;
import melleRo.TransferCodeset;
import dialogues.NewFileDialog;
import fileManagers.AdjustArchiveManager;
import fileManagers.HistoryFileManager;
import fileManagers.PasteFileManager;
import fileManagers.RefreshFromArchive;
import java.util.ArrayList;
import run.FileService;
import run.ParseEztString;
import selection.SelectInterface;
import validation.ValFileName;
import melleRo.TransferStopped;
import dialogues.ConfirmDialog;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import miraTro.TreeNode;
import screens.BrowserScreen;
import screens.Screen;
import pelmeLor.LocalException;
import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.StatusReportDialog;
import miraTro.Pair;
import miraTro.Util;
import garsaZo.FtpLockPrompt;
import garsaZo.ReceiveUtil;
import fileManagers.RemoteFileSyncManager;
import fileManagers.TemplateSymbolsManager;
import miraTro.TreePath;
import run.SubmitToZos;
import garsaZo.SendUtil;
import garsaZo.UpdateUtil;
import dialogues.CloseDialogSpecific;
import dialogues.NewDirDialog;
import fileManagers.RenameFileManager;
import java.io.PrintWriter;
import runWithProgress.PasteFile;
import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import commits.CommitPrgChanges;
import fileManagers.UndoPasteManager;
import miraTro.StackTrace;
import run.FormatPasteHistory;
import fileManagers.RedoPasteManager;
import treeData.NameCompareAsc;
import treeData.NameCompareDsc;
import treeData.SizeCompareAsc;
import treeData.SizeCompareDsc;
import treeData.TimeCompareAsc;
import treeData.TimeCompareDsc;
import treeData.TypeCompareAsc;
import treeData.TypeCompareDsc;
import dialogues.DeleteDialogSpecific;
import dialogues.FileCompareDialog;
import dialogues.ImportFileDialog;
import fileManagers.CompareFileManager;
import fileManagers.RedoRenameManager;
import fileManagers.UndoRenameManager;
import screens.SortFileScreen;
import codeSet.CodeSetConvert;
import dialogues.ConvertToAsciiFileDialog;
import dialogues.RemapEncodingDialog;
import fileManagers.RedoSearchAndReplaceManager;
import fileManagers.SearchAndReplaceManager;
import fileManagers.UndoSearchAndReplaceManager;
import swtUtil.DisableJob;
import swtUtil.EnableJob;
import codeSet.LocalDefaultCodeset;
import dialogues.LocalCodesetDialog;
import fileManagers.TrimWhiteSpacesManager;
import screens.CarveFileScreen;
import dialogues.CombineJclDialog;
import dialogues.ParseJclDialog;
import run.AssignFileType;
import run.LaunchRMDorDRL;
import run.OpenForEditTest;
import dialogues.FindFileDateDialog;
import dialogues.FindFileDialog;
import dialogues.LocalWildCardDialog;
import dialogues.SearchDialog;
import fileManagers.FindDateManager;
import fileManagers.FindFileManager;
import fileManagers.SearchFileManager;
import dalreTo.Jes3ContextMenu;
import panels.MainshellFilesPanel;
import miraTro.BadFileException;
import run.FileExtension;
import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;
import subShell.BinaryEditor;
import subShell.OpenEditIface;
import subShell.OpenEditPrg;
import subShell.OpenEditReturn;
import swtUtil.CloseWaitDialogJob;
import swtUtil.OpenWaitDialogJob;
import fileManagement.ResultsFileTreeDialog;
import fileManagement.ResultsFileTreeDialog2;
import mainShell.ThreadBailoutException;
import org.eclipse.swt.program.Program;
import miraTro.SysExec;
import miraTro.SysExecException;
import run.StringSearchDescriptor;
import miraTro.Shared;

// The TreeContextMenu controller for the 'mainShell'
//This class handles the context menu pop-up when the user right-clicks on a tree node.
/**
 * Popup menu for a tree of TreeData. Each instance owns one SWT popup menu on the given shell, and
 * most MenuItem fields have a boolean _flag field paired with them.
 *
 * Popup menu for tree nodes. buildPopupWidgets appends every item to the given menu, and the block
 * order below is the order the user sees. Each handler is wrapped in a QueMultiSelectionInternal
 * or QueSingleSelectionInternal subclass, so its run method receives the current selection through
 * getSelectedList().
 *
 * 			DETAILED DESCRIPTION: The purpose if this class is to
 * 			provide a layer of which to add any "ACTION" functionality
 * 			regarding the Tree Display.
 *
 * The right click context menu, with the selection listeners on its menu items.
 *
 * Holds one enable flag per tree context-menu action. All flags start true except
 * refreshRetrieveJesQue_flag. The activate methods overwrite them for the kind of node selected,
 * and disableArchive narrows them further.
 *
 * Context menu for the main shell tree: keeps one enable flag per menu option for the selected
 * item, plus static helpers that receive z/OS data for compares, lists and tree views.
 *
 * Context-menu actions for tree nodes that talk to z/OS over FTP: submitting jobs and templates to
 * JES, syncing the local Jes folder, and sending, receiving and updating PDS members. The static
 * actions accept a null parentShell and fall back to the node's main shell. Tree state is read
 * under NodeFactory.getLockObj(), while dialogs and transfers run after the lock is released, so
 * the lock is not held during user interaction or network waits.
 *
 * Context-menu actions for tree nodes. Each action reads node state under the NodeFactory lock and
 * stops without effect if a node is deleted.
 *
 * Static handlers for the tree context menu: redo paste, plus sorting a folder by name, date, size
 * or type in both directions. Each handler reads tree state under NodeFactory.getLockObj() and
 * checks isDeleted() first.
 *
 *  <font size="+1">
 *  This class receives commands from the Main Shell File Tree and Source Code Tree to operate on files and directories.</p>
 *
 * <font size="-1">
 *
 * Static handlers for tree context-menu actions. Each one resolves a null parent shell to the
 * selected node's main shell and returns early if the node was deleted.
 *
 * Popup menu for the mainfile tree.
 *
 * Context-menu actions for tree nodes: parsing and combining JCL, assigning and undoing file-type
 * extensions, renaming archives and opening files. Each action checks its preconditions, shows a
 * TroubleWidget message when it refuses, and refreshes the tree to select the result.
 *
 * Context-menu actions for the file tree. Each action checks, under the NodeFactory lock, that the
 * selected node still exists, and then works outside the lock. When no parent shell is given, the
 * node's main shell is used.
 *
 * Static helpers behind the tree context menu. The static display must be assigned before any
 * method that calls display.syncExec, or that call fails with a NullPointerException.
 */
@SuppressWarnings("unused")
public class TreeContextMenu extends ContextMenuIface
{
    private static final String _classStr = "TreeContextMenu";
    /**
     * Public ids 0 to 2, one per kind of source tree; they must stay distinct so callers can tell
     * them apart.
     */
    public static final int SourceMainFilesTree = 0;
    public static final int SourceSearchResultsTree = 1;
    public static final int SourceRemoteTimeStampTree = 2;
    /**
     *  The parent shell of this context menu.
     */
    private Shell g_parent;
    private CTabFolder folder = null;
    /* general widget control */
    /**
     * The two launch defaults differ: false for _launchInThread, true for _ftpLaunchInThread.
     * _doLaunchThread and _doNotLaunchThread name the two values for the launchThread constructor
     * arguments below.
     *
     * These four statics are shared by every TreeContextMenu instance, so changing one changes how
     * all menus dispatch their handlers. Local file items pass _launchInThread (false) as the
     * launchThread argument.
     *
     * Every refactor and copy listener gets this value, so all of them use launchThread false.
     */
    private static boolean _launchInThread = false;
    /**
     * Items that talk to z/OS or the JES queue pass this value (true) as launchThread instead of
     * _launchInThread.
     *
     * This is the launchThread value for the remote PDS compare and the remote DSN and PDS member
     * list entries only. Changing it affects those three entries and nothing else.
     */
    private static boolean _ftpLaunchInThread = true;
    /**
     * Passed by the Properties item and by the sort items built through MenuSortItems.
     *
     * This holds the same value as _ftpLaunchInThread. It is used by the search, compare, time
     * stamp, sort, record conversion, carve, view archive and item count entries. The rest pass
     * _launchInThread, which is false.
     */
    private static boolean _doLaunchThread = true;
    private static boolean _doNotLaunchThread = false;
    /* The following control the instantiation of Abstract classes. */
    // MultiSelection
    /**
     * Base for actions that work on the whole selection. It is non-static, so it needs a live
     * TreeContextMenu and reads g_parent when constructed; create instances only after the
     * constructor has set g_parent.
     *
     * Non-static inner class, so each listener captures this menu and passes g_parent as it is
     * when the listener is constructed. It differs from QueSingleSelectionInternal only in passing
     * false as the third super argument. Defaults are launchThread false and lockSwitch 1.
     */
    public abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract
    {
        /**
         * This is the base for listeners that act on the whole selection. It differs from
         * QueSingleSelectionInternal only in passing false, not true, as the third super argument.
         * g_parent is read when the listener is built, not when it runs.
         */
        public QueMultiSelectionInternal()
        {
            // Defaults are no worker thread (the value of _doNotLaunchThread) and lockSwitch 1
            // (the value of _doAcquireLock).
            super(g_parent, TreeContextMenu.this, false, false, _doAcquireLock);
        }
        /**
         * lockSwitch stays at 1 here, the same as _doAcquireLock.
         */
        public QueMultiSelectionInternal(boolean launchThread)
        {
            super(g_parent, TreeContextMenu.this, false, launchThread, _doAcquireLock);
        }
        public QueMultiSelectionInternal(boolean launchThread, int lockSwitch)
        {
            super(g_parent, TreeContextMenu.this, false, launchThread, lockSwitch);
        }
        @Override
        public abstract void run(SelectionEvent e);
    }
    // SingleSelection
    /**
     * Same as QueMultiSelectionInternal except that the third superclass argument is true instead
     * of false.
     *
     * Same as QueMultiSelectionInternal except the third super argument is true. Handlers built on
     * it read only element 0 of getSelectedList().
     *
     * Listener base for single-item actions. The constructors differ only in launchThread (default
     * false) and lockSwitch (default 1). All of them register this menu as the owner.
     */
    public abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract
    {
        /**
         * This is the base for listeners that act on one tree entry. Every run body using it reads
         * only getSelectedList().get(0), so any further selected entries are ignored. Defaults are
         * launchThread false and lockSwitch 1.
         */
        public QueSingleSelectionInternal()
        {
            super(g_parent, TreeContextMenu.this, true, false, _doAcquireLock);
        }
        /**
         * lockSwitch stays at 1 here, the same as _doAcquireLock.
         */
        public QueSingleSelectionInternal(boolean launchThread)
        {
            super(g_parent, TreeContextMenu.this, true, launchThread, _doAcquireLock);
        }
        public QueSingleSelectionInternal(boolean launchThread, int lockSwitch)
        {
            super(g_parent, TreeContextMenu.this, true, launchThread, lockSwitch);
        }
        /**
         *  Runs the action for the single selected item.
         */
        @Override
        public abstract void run(SelectionEvent e);
    }
    /* thread lock control */
    /**
     * Values for lockSwitch; the inner classes use 1 when none is given.
     *
     * Passed as lockSwitch (0) where given. Items built without it get the default lockSwitch of
     * 1, which covers new file/dir, rename, restore, cut, copy, delete, close, show/expand and
     * paste.
     */
    private static int _doNotAcquireLock = 0;
    /**
     * This value is passed as lockSwitch. The constructors that take no lockSwitch also pass 1, so
     * passing _doAcquireLock gives the same result as leaving it out. Only _doNotAcquireLock (0)
     * passes a different value.
     */
    private static int _doAcquireLock = 1;
    private Menu _menu;
    private TreeItem _selectedItem;
    private TreeData _selectedData;
    private MenuItem browsePrg;
    private MenuItem openwithPrg;
    private MenuItem quickSearch;
    private MenuItem editPrg;
    private MenuItem editInHex;

    /*
     *		Allocate the class variables for the menu items.
     */
    private MenuItem _convertToEbcdicVar;
    private MenuItem _convertToEbcdicFix;
    private MenuItem editInSimpleEditor;
    private MenuItem submitJob;
    private MenuItem submitTemplate;
    private MenuItem refreshJesQue;
    private MenuItem refreshRetrieveJesQue;
    private MenuItem syncJesQue;
    private MenuItem retrJesQue;
    private MenuItem purgeJesQue;
    private MenuItem updateZos;
    private MenuItem sendToZos;
    private MenuItem receiveFromZos;
    private MenuItem syncWithZos;
    private MenuItem renamePrg;
    private MenuItem renamePrg2;
    private MenuItem restorePrg;
    private MenuItem toolsButton;
    private MenuItem comparePrg;
    private MenuItem compareArch;
    private MenuItem compareToPDS;
    private MenuItem compareTimeToPDS;
    private MenuItem generateSingleTreeItem;
    private MenuItem receiveDsnList;
    private MenuItem receivePdsList;
    private MenuItem sortPrg;
    private MenuItem expandPCC;
    private MenuItem convToAscii;
    private MenuItem convToEBCDIC;
    private MenuItem trimSpaces;
    private MenuItem carveFile;
    private MenuItem viewArchive;
    private MenuItem itemCount;

    // Top level items
    private MenuItem syncEncoding;
    private MenuItem changeEncoding;
    private MenuItem remapEncoding;
    private MenuItem syncArchive;
    private MenuItem printNode2;
    private MenuItem _testDelayItem;
    private MenuItem refactButton;
    private MenuItem refactorJCL;
    private MenuItem combineJCL;
    private MenuItem refacType;
    private MenuItem undoRefacType;
    private MenuItem renameFiles;
    private MenuItem repairFileNames;
    private MenuItem undoRenameFiles;
    private MenuItem redoRenameFiles;
    private MenuItem importFiles;
    private MenuItem searchItem;
    private MenuItem searchReplace;
    private MenuItem undoSearchReplace;
    private MenuItem redoSearchReplace;
    private MenuItem viewSearchReplace;
    private MenuItem cutFile;
    private MenuItem copyFile;
    private MenuItem copyName;
    private MenuItem copyPath;
    private MenuItem copyFullPath;
    private MenuItem copyRemotePath;
    private MenuItem copyFileList;
    private MenuItem copyButton;
    private MenuItem delPrg;
    private MenuItem newPrg;
    private MenuItem newDir;
    private MenuItem pasteFile;
    private MenuItem undoPasteFile;
    private MenuItem redoPasteFile;
    private MenuItem property;
    private MenuSortItems _sortItems;
    private MenuItem closeDirItem;
    private MenuItem show1stLevelNodes;
    private MenuItem expand1stLevelNodes;
    /*
     * 		Determine what menu widgets are the ones that are activated.
     */
    /**
     * While this is true, every guarded item is created even when its own flag is false. The
     * per-item flag then only decides whether setEnabled greys the item out.
     *
     * Each flag is copied into its item's enabled state only when the item is built, as the
     * refactor and copy builders show. A change takes effect at the next getMenu rebuild, not
     * on a menu already showing.
     */
    private boolean allWidgets_flag = true;
    private boolean browsePrg_flag = true;
    private boolean openwithPrg_flag = true;
    private boolean quickSearch_flag = true;
    private boolean editPrg_flag = true;
    private boolean editInHex_flag = true;
    private boolean convertToEbcdicVar_flag = true;
    private boolean convertToEbcdicFix_flag = true;
    private boolean editInSimpleEditor_flag = true;
    private boolean submitJob_flag = true;
    private boolean submitTemplate_flag = true;
    private boolean refreshJesQue_flag = true;
    /**
     * This flag has no initializer, so it starts false while its neighbours start true.
     *
     * Because allWidgets_flag is true, this item is still built but shown disabled.
     *
     * The only flag that starts disabled. Until a directory is selected, the
     * refresh-and-retrieve queue item is off.
     */
    private boolean refreshRetrieveJesQue_flag;
    private boolean syncJesQue_flag = true;
    private boolean retrJesQue_flag = true;
    private boolean purgeJesQue_flag = true;
    private boolean updateZos_flag = true;
    private boolean sendToZos_flag = true;
    private boolean receiveFromZos_flag = true;
    private boolean syncWithZos_flag = true;
    private boolean renamePrg_flag = true;
    private boolean renamePrg2_flag = true;
    private boolean restorePrg_flag = true;
    private boolean toolsButton_flag = true;
    private boolean comparePrg_flag = true;
    private boolean compareArch_flag = true;
    private boolean compareToPDS_flag = true;
    private boolean compareTimeToPDS_flag = true;
    private boolean receiveDsnList_flag = true;
    private boolean receivePdsList_flag = true;
    private boolean sortPrg_flag = true;
    private boolean expandPCC_flag = true;
    private boolean convToAscii_flag = true;
    private boolean convToEBCDIC_flag = true;
    private boolean trimSpaces_flag = true;
    private boolean carveFile_flag = true;
    private boolean viewArchive_flag = true;
    private boolean itemCount_flag = true;
    private boolean syncEncoding_flag = true;
    private boolean changeEncoding_flag = true;
    private boolean remapEncoding_flag = true;
    private boolean syncArchive_flag = true;
    private boolean printNode2_flag = true;
    private boolean refactButton_flag = true;
    private boolean refactorJCL_flag = true;
    private boolean combineJCL_flag = true;
    private boolean refacType_flag = true;
    private boolean undoRefacType_flag = true;
    private boolean repairFileNames_flag = true;
    private boolean renameFiles_flag = true;
    private boolean undoRenameFiles_flag = true;
    private boolean redoRenameFiles_flag = true;
    private boolean importFiles_flag = true;
    private boolean searchItem_flag = true;
    private boolean searchReplace_flag = true;
    private boolean undoSearchReplace_flag = true;
    private boolean redoSearchReplace_flag = true;
    private boolean viewSearchReplace_flag = true;
    private boolean cutFile_flag = true;
    private boolean copyFile_flag = true;
    private boolean copyButton_flag = true;
    private boolean copyName_flag = true;
    private boolean copyPath_flag = true;
    private boolean copyFullPath_flag = true;
    private boolean copyRemotePath_flag = true;
    private boolean copyFileList_flag = true;
    private boolean delPrg_flag = true;
    private boolean newPrg_flag = true;
    private boolean newDir_flag = true;
    private boolean pasteFile_flag = true;
    private boolean undoPasteFile_flag = true;
    private boolean redoPasteFile_flag = true;
    private boolean property_flag = true;
    private boolean _sortItems_flag = true;
    private boolean closeDirItem_flag = true;
    private boolean show1stLevelNodes_flag = true;
    private boolean expand1stLevelNodes_flag = true;
    String browsePrgText = "Browse";
    String copyFileText = "Browse";
    String cutFileText = "Cut";
    String compareToPDSText = "Compare to PDS Member";
    String receiveFromZosText = "Receive from z/OS";
    private boolean refactor = false;
    private boolean cut_clipboard;
    private boolean _mouseClicked;
    /**
     * Static, so one Display reference is shared by every menu instance.
     *
     * Static, so it is shared across instances. It is reassigned from MainGui.display on every
     * build, before the colors and images that depend on it are created.
     *
     * Static, so every instance shares one Display. The refactor icon is loaded through it
     * each time that menu is built.
     *
     * Shared by all instances. enableSort runs its job through it, so it must be the Display that
     * owns the sort menu items.
     *
     * Shared by every instance. submitJob, submitTemplate and receiveFromZos call syncExec on it,
     * so it has to be assigned before any of them runs.
     *
     * Used by renameProgram to run ForceActiveJob synchronously. It is static and must be assigned
     * before that path runs.
     *
     * This field must be set before deleteProgram runs. That method calls display.syncExec
     * directly, and a null display throws a NullPointerException there.
     *
     * editPrgWidgetSelected reads this field rather than taking a display parameter, so it must be
     * set before that method runs. browsePrgWidgetSelected uses its own parameter of the same name
     * instead.
     *
     * Every method here calls syncExec on this field, so it must hold the UI display before any of
     * them runs.
     */
    static Display display;
    private Color dark_magenta;
    private Color dark_blue;
    private ClientFTP clientFTP;
    private ConnectDialogFTP ftpDialog;
    private org.eclipse.swt.widgets.Tree _sourceTree;
    private TreeItem _sourceItem;
    private int _sourceFlag;
    private Tree<TreeData> _dataTree;
    /**
     * Starts empty. ArrayDeque rejects null elements, so only non-null trees can be pushed.
     */
    private ArrayDeque<Tree<TreeData>> _dataTreeStack;

    public TreeContextMenu (Shell parent, Tree<TreeData> dataTree, CTabFolder i_folder)
    {
        final String prefixStr = "TreeContextMenu::TreeContextMenu:: ";


        // These fields are set before buildPopupWidgets, so anything it builds from them sees them
        // set rather than null.
        g_parent = parent;
        _dataTree = dataTree;
        _dataTreeStack = new ArrayDeque<>();
        folder = i_folder;

        // SWT requires widgets to be created on the display's UI thread. The popup belongs to the
        // shell and is disposed along with it.
        _menu = new Menu(parent, SWT.POP_UP);
        buildPopupWidgets(parent, _menu);

    } // end of constructor



	/**
	 * Creates all items and separators on _menu and overwrites the item fields on every call. The
	 * menu order follows the order of the blocks below.
	 */
	public void buildPopupWidgets( Shell parent, Menu _menu ) {

		String prefixStr = "TreeContextMenu::buildPopupWidgets:: ";
		Guilog.out_println(prefixStr + "ENTER");

		display = MainGui.display;
		
		// System colors are owned by the Display and must not be disposed here. They are handed to
		// the browse and edit handlers.
		dark_magenta =  display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		dark_blue = display.getSystemColor(SWT.COLOR_DARK_BLUE);

		/******************************************************************************
		 **********     P R O G R A M   M E M B E R  R E L A T E D     ****************
		 ******************************************************************************/

		/***************************
		 ** Open with the system program:
		 */
		if (openwithPrg_flag || allWidgets_flag) {
			openwithPrg = new MenuItem(_menu, SWT.PUSH);
			openwithPrg.setText("System Open");

			// When allWidgets_flag put the item on the menu, this flag only controls whether it
			// can be clicked. The same pattern repeats for each item below.
			openwithPrg.setEnabled(openwithPrg_flag);

			openwithPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					openWithProgram(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			// The separator is created inside the guard, so hiding an item also drops its
			// separator.
			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Browse program in zosIplus:
		 */
		if (browsePrg_flag || allWidgets_flag) {
			browsePrg = new MenuItem(_menu, SWT.PUSH);
			browsePrg.setText(browsePrgText);

			browsePrg.setEnabled(browsePrg_flag);

			browsePrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					browsePrgWidgetSelected(display, g_parent, TreeContextMenu.this, folder, getSelectedList().get(0), dark_magenta, dark_blue);
				}
			});

			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Quick search member:
		 */
		if (quickSearch_flag || allWidgets_flag) {
			quickSearch = new MenuItem(_menu, SWT.PUSH);
			quickSearch.setText("Open Quick Search");

			quickSearch.setEnabled(quickSearch_flag);

			quickSearch.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					openQuickSearchTab(g_parent, getSelectedList().get(0), TreeContextMenu.this, false);
				}
			});

			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Edit program in zosIplus:
		 */
		if (editPrg_flag || allWidgets_flag) {
			editPrg = new MenuItem(_menu, SWT.PUSH);
			editPrg.setText("Edit");

			editPrg.setEnabled(editPrg_flag);

			editPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					editPrgWidgetSelected(g_parent, getSelectedList().get(0), TreeContextMenu.this, dark_magenta);
				}
			});

			MenuItem separator1a = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a.setEnabled(true);
		}
		/***************************
		 ** Edit member in simple editor
		 */
		if (editInSimpleEditor_flag || allWidgets_flag) {
			editInSimpleEditor = new MenuItem(_menu, SWT.PUSH);
			editInSimpleEditor.setText("Edit in Simple Text Editor");

			editInSimpleEditor.setEnabled(editInSimpleEditor_flag);

			editInSimpleEditor.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					
					String prefixStr = "TreeContextMenu::MenuItem editInSimpleEditor:: ";
					Guilog.out_println(prefixStr + "ENTER");

					TextEditor textEditor = new TextEditor(display);

					textEditor.open(getSelectedList().get(0), Install.runFolder.getPath(), false, false);
					
					Guilog.out_println(prefixStr + "EXIT");
					return;
				}
			});

			MenuItem sepretools1e = new MenuItem (_menu, SWT.SEPARATOR);
			sepretools1e.setEnabled(true);
		}
		/***************************
		 ** Edit member in Hex
		 */
		if (editInHex_flag || allWidgets_flag) {
			editInHex = new MenuItem(_menu, SWT.PUSH);
			editInHex.setText("Edit in Hex");

			editInHex.setEnabled(editInHex_flag);

			editInHex.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					editInHexWidgetSelected(g_parent, getSelectedList().get(0), TreeContextMenu.this, dark_magenta);
				}
			});

			MenuItem sepretools1d = new MenuItem (_menu, SWT.SEPARATOR);
			sepretools1d.setEnabled(true);
		}
		/***************************
		 ** New file
		 */
		if (newPrg_flag || allWidgets_flag) {
			newPrg = new MenuItem(_menu, SWT.PUSH);
			newPrg.setText("New File");

			newPrg.setEnabled(newPrg_flag);

			newPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					createNewFile(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** New dir
		 */
		if (newDir_flag || allWidgets_flag) {
			newDir = new MenuItem(_menu, SWT.PUSH);
			newDir.setText("New Directory");

			newDir.setEnabled(newDir_flag);

			newDir.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					createNewDir(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Submit 
		 */
		if (submitJob_flag || allWidgets_flag) {
			submitJob = new MenuItem(_menu, SWT.PUSH);
			submitJob.setText("Submit Job");

			submitJob.setEnabled(submitJob_flag);

			// JES and z/OS items use _ftpLaunchInThread with lockSwitch 0, unlike the local file
			// items.
			submitJob.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					submitJob(g_parent,   getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Submit template
		 */
		if (submitTemplate_flag || allWidgets_flag) {
			submitTemplate = new MenuItem(_menu, SWT.PUSH);
			submitTemplate.setText("Submit Template");

			submitTemplate.setEnabled(submitTemplate_flag);

			submitTemplate.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					submitTemplate(g_parent,   getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem sepretools1c = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Refresh from JesQue
		 */
		if (refreshJesQue_flag || allWidgets_flag) {
			refreshJesQue = new MenuItem(_menu, SWT.PUSH);
			refreshJesQue.setText("Refresh list from JES Queue");

			refreshJesQue.setEnabled(refreshJesQue_flag);

			refreshJesQue.setToolTipText("Refresh local job list from z/OS Jes Queueu");

			refreshJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					refreshJesQue(g_parent,  getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Refresh and retrieve from JesQue
		 */
		if (refreshRetrieveJesQue_flag || allWidgets_flag) {
			refreshRetrieveJesQue = new MenuItem(_menu, SWT.PUSH);
			refreshRetrieveJesQue.setText("Refresh local job list and retrieve from JES Queue");

			refreshRetrieveJesQue.setEnabled(refreshRetrieveJesQue_flag);

			refreshRetrieveJesQue.setToolTipText("Refresh local job list then retrieve outstanding jobs from Jes Queueu");
			
			refreshRetrieveJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					refreshRetrieveJesQue(g_parent,  getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Sync with JesQue
		 */
		if (syncJesQue_flag || allWidgets_flag) {
			syncJesQue = new MenuItem(_menu, SWT.PUSH);
			syncJesQue.setText("Synchronize with JES Queue");

			syncJesQue.setEnabled(syncJesQue_flag);
			
			syncJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					syncJesQue(g_parent, getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Retrieve from JesQue
		 */
		if (retrJesQue_flag || allWidgets_flag) {
			retrJesQue = new MenuItem(_menu, SWT.PUSH);
			retrJesQue.setText("Retrieve from JES Queue");

			retrJesQue.setEnabled(retrJesQue_flag);

			// Multi-selection item: the whole selected list is passed on, not just element 0.
			retrJesQue.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					retrieveJesQue(g_parent, getSelectedList(), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Purge from JesQue
		 */
		if (purgeJesQue_flag || allWidgets_flag) {
			purgeJesQue = new MenuItem(_menu, SWT.PUSH);
			purgeJesQue.setText("Purge from JES Queue");

			purgeJesQue.setEnabled(purgeJesQue_flag);

			purgeJesQue.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					purgeJesQue(g_parent, getSelectedList(), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator0ax = new MenuItem (_menu, SWT.SEPARATOR);
			separator0ax.setEnabled(true);
		}
		/***************************
		 ** Update z/OS Menu item
		 */
		if (updateZos_flag || allWidgets_flag) {
			updateZos = new MenuItem(_menu, SWT.PUSH);
			updateZos.setText("Update z/OS");

			updateZos.setEnabled(updateZos_flag);

			updateZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					updateZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator0ay = new MenuItem (_menu, SWT.SEPARATOR);
			separator0ay.setEnabled(true);
		}
		/***************************
		 ** Send to ZosFile
		 */
		if (sendToZos_flag || allWidgets_flag) {
			sendToZos = new MenuItem(_menu, SWT.PUSH);
			sendToZos.setText("Send to z/OS");

			sendToZos.setEnabled(sendToZos_flag);

			sendToZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					sendToZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
			separator1b.setEnabled(true);
		}
		/***************************
		 ** Receive From ZosFile
		 */
		if (receiveFromZos_flag || allWidgets_flag) {
			receiveFromZos = new MenuItem(_menu, SWT.PUSH);
			receiveFromZos.setText("Receive from z/OS");

			receiveFromZos.setEnabled(receiveFromZos_flag);

			receiveFromZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					receiveFromZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator0az = new MenuItem (_menu, SWT.SEPARATOR);
			separator0az.setEnabled(true);
		}
		/***************************
		 ** Sync directory with z/OS PDS
		 */
		if (syncWithZos_flag || allWidgets_flag) {
			syncWithZos = new MenuItem(_menu, SWT.PUSH);
			syncWithZos.setText("Sync Directory with z/OS PDS");

			syncWithZos.setEnabled(syncWithZos_flag);

			syncWithZos.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					syncDirWithZos(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1.setEnabled(true);
		}
		/***************************
		 ** Rename program in zosIplus:
		 */
		if (renamePrg_flag || allWidgets_flag) {
			renamePrg = new MenuItem(_menu, SWT.PUSH);
			renamePrg.setText("Rename");

			renamePrg.setEnabled(renamePrg_flag);

			// Uses the default lockSwitch of 1 because _doNotAcquireLock is not passed.
			renamePrg.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					// The last argument is false here and true for the "remove spaces" variant
					// below. Otherwise both items call the same method.
					renameProgram(g_parent, getSelectedList(), TreeContextMenu.this, false);
				}
			});

			/***************************
			 ** Rename program, removing spaces:
			 */
			if (renamePrg2_flag || allWidgets_flag) {
				renamePrg2 = new MenuItem(_menu, SWT.PUSH);
				renamePrg2.setText("Rename (remove spaces)");

				renamePrg2.setEnabled(renamePrg2_flag);

				renamePrg2.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

					public void run(SelectionEvent event) {
						renameProgram(g_parent, getSelectedList(), TreeContextMenu.this, true);
					}
				});
			}

			MenuItem separator1aa = new MenuItem (_menu, SWT.SEPARATOR);
			separator1aa.setEnabled(true);
		}

		/***************************
		 ** Restore program:
		 */
		if (restorePrg_flag || allWidgets_flag) {
			restorePrg = new MenuItem(_menu, SWT.PUSH);
			restorePrg.setText("Restore");

			// The image is created per build and tied to the item through an ImageDisposeListener
			// added below. Its lifetime follows the menu item, not this method.
			ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			restorePrg.setImage(image.getResource());
			
			restorePrg.setEnabled(restorePrg_flag);

			restorePrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					restoreProgram(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			
			restorePrg.addDisposeListener(new ImageDisposeListener(image));
			
			MenuItem separator1ab = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ab.setEnabled(true);
		}
		/***************************
		 ** tools_pulldown
		 */
		if (toolsButton_flag || allWidgets_flag) {
			buildToolsMenu(g_parent, _menu);

			MenuItem separator1a0 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a0.setEnabled(true);
		}
		/***************************
		 ** refactor_pulldown
		 */
		if (refactButton_flag) {
			buildRefactorMenu(g_parent, _menu);

			MenuItem separator1a0 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a0.setEnabled(true);
		}
		/***************************
		 ** cut member:
		 */
		if (cutFile_flag || allWidgets_flag) {
			cutFile = new MenuItem(_menu, SWT.PUSH);
			cutFile.setText("Cut");

			cutFile.setEnabled(cutFile_flag);

			cutFile.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					cutFile(g_parent, getSelectedList() , TreeContextMenu.this);
				}
			});

			MenuItem separator1ac = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ac.setEnabled(true);
		}
		/***************************
		 ** copy member:
		 */
		if (copyFile_flag || allWidgets_flag) {
			copyFile = new MenuItem(_menu, SWT.PUSH);
			copyFile.setText(copyFileText);

			copyFile.setEnabled(copyFile_flag);

			copyFile.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					copyFile(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1ad = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ad.setEnabled(true);
		}
		/***************************
		 ** copy_pulldown
		 */		
		if (copyButton_flag || allWidgets_flag) {
			buildCopyMenu(g_parent, _menu);

			MenuItem separator1ae1 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ae1.setEnabled(true);
		}
		/***************************
		 ** Delete member:
		 */
		if (delPrg_flag || allWidgets_flag) {
			delPrg = new MenuItem(_menu, SWT.PUSH);
			delPrg.setText("Delete");

			ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_delete_icon.bmp");
			delPrg.setImage(image.getResource());
			
			delPrg.setEnabled(delPrg_flag);

			delPrg.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {

					// Each selected node is deleted in turn, in selection order. getSelectedList()
					// is re-read on every pass of the loop.
					for (int j2 = 0; j2 < getSelectedList().size(); j2++) {
						deleteProgram(g_parent, getSelectedList().get(j2), TreeContextMenu.this);
					}
				}
			});
			
			// Ties the delete icon's lifetime to the menu item, as for the restore icon.
			delPrg.addDisposeListener(new ImageDisposeListener(image));

			MenuItem separator2 = new MenuItem (_menu, SWT.SEPARATOR);
			separator2.setEnabled(true);
		}

		/******************************************************************************
		 **********     F O L D E R   R E L A T E D     *******************************
		 ******************************************************************************/
		/***************************
		 ** closeDirItem
		 */
		if (closeDirItem_flag || allWidgets_flag) {
			closeDirItem = new MenuItem(_menu, SWT.PUSH);
			closeDirItem.setText("Close Directory");

			closeDirItem.setEnabled(closeDirItem_flag);

			closeDirItem.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					closeDirItemList(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1ca = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ca.setEnabled(true);
		}
		/***************************
		 ** show1stLevelNodes
		 */
		if (show1stLevelNodes_flag || allWidgets_flag) {
			// No separator follows this item, so Show and Expand sit together. The separator after
			// Expand closes the pair.
			show1stLevelNodes = new MenuItem(_menu, SWT.PUSH);
			show1stLevelNodes.setText("Show 1st Level Nodes");

			show1stLevelNodes.setEnabled(show1stLevelNodes_flag);

			show1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					// The only difference from the Expand item below is this value: false here,
					// true there.
					boolean expand = false;

					// source id 1 is the quick search tree
					if( TreeContextMenu.this.getSourceId() == SourceSearchResultsTree){
						
						TreeContextMenu.this.showSearchTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
					else {
						showMainTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
				}
			});
		}
		/***************************
		 ** expand1stLevelNodes
		 */
		if (expand1stLevelNodes_flag || allWidgets_flag) {
			expand1stLevelNodes = new MenuItem(_menu, SWT.PUSH);
			expand1stLevelNodes.setText("Expand 1st Level Nodes");

			expand1stLevelNodes.setEnabled(expand1stLevelNodes_flag);

			expand1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					boolean expand = true;

					// source id 1 is the quick search tree
					if( TreeContextMenu.this.getSourceId() == SourceSearchResultsTree){
						
						TreeContextMenu.this.showSearchTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
					else {
						showMainTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
				}
			});

			MenuItem separator1cb = new MenuItem (_menu, SWT.SEPARATOR);
			separator1cb.setEnabled(true);
			
		}
		/***************************
		 ** Pastefile
		 */
		if (pasteFile_flag || allWidgets_flag) {
			pasteFile = new MenuItem(_menu, SWT.PUSH);
			pasteFile.setText("Paste");

			pasteFile.setEnabled(pasteFile_flag);

			pasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					boolean importWidget = false;
					String importFile = "*.*";
					// Called with importWidget false and "*.*" as the file argument.
					pasteFile(g_parent, getSelectedList().get(0), TreeContextMenu.this, importWidget, importFile);
				}
			});

			// Undo and Redo are built whenever the Paste block is. Their own flags only enable or
			// disable them and never remove them from the menu.
			undoPasteFile = new MenuItem(_menu, SWT.PUSH);
			undoPasteFile.setText("Undo Paste");

			undoPasteFile.setEnabled(undoPasteFile_flag);

			undoPasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					undoPasteFile(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			redoPasteFile = new MenuItem(_menu, SWT.PUSH);
			redoPasteFile.setText("Redo Paste");

			redoPasteFile.setEnabled(redoPasteFile_flag);

			redoPasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					redoPasteFile(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator3 = new MenuItem (_menu, SWT.SEPARATOR);
			separator3.setEnabled(true);
		}
		/***************************
		 * sortDirItemOption
		 */
		if (_sortItems_flag || allWidgets_flag) {
			// A new MenuSortItems is created on each build and replaces any earlier one in
			// _sortItems.
			_sortItems = new MenuSortItems();
			_sortItems.addSortMenuItems(g_parent, _menu, this, _doLaunchThread);

			MenuItem separator4 = new MenuItem (_menu, SWT.SEPARATOR);
			separator4.setEnabled(true);
		}

		/***************************
		 ** Get Item Count Menu item
		 */
		MenuItem nodeCntItem = new MenuItem(_menu, SWT.PUSH);
		nodeCntItem.setText("Tree Item Count");
		nodeCntItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent event ) {
    		    	
    		    	// Counts the tree that currently has focus in the main panels, not the node
    		    	// the menu was opened on.
    		    	Tree<TreeData> dataTree = Install.getMainPanelsDirector().getFocusedDataTree();
    		    	TreeControl treeCtrl = dataTree != null ? (TreeControl) dataTree.getData() : null;
    		    	// With no focused tree there is nothing to count, so the user is asked to
    		    	// click a tree first.
    		    	if( dataTree != null) {
    		    		String msg = "Tree item count: " + NodeFactory.getNodeCount(dataTree);
    		    		StatusWidget.open(g_parent, msg);
    		    	}
    		    	else {
    		    		TroubleWidget.open(g_parent, "Tree item count error; Click on a tree first and then tree again.");
    		    	}
			}
		});

		// Always built, with no flag guard. Only property_flag decides whether it is enabled.
		property = new MenuItem(_menu, SWT.PUSH);
		property.setText("Properties");

		property.setEnabled(property_flag);

		// Passes _doLaunchThread (true) as launchThread, with lockSwitch 0.
		property.addSelectionListener(new QueSingleSelectionInternal (_doLaunchThread, _doNotAcquireLock) {

			public void run(SelectionEvent event) {

				TreeData treeData= getSelectedList().get(0);
				treeData.getFullPath();
				int propertyOption = SWT.DIALOG_TRIM;

				PropertiesDlg propDlg = new PropertiesDlg(g_parent, treeData, propertyOption);
				propDlg.open();
			}
		});

		Guilog.out_println(prefixStr + "EXIT");

	}
	
	/* 
	 * method:	buildToolsMenu(Shell parent, Menu _menu)
	 * 
	 * Description:	buildToolsMenu creates a button and drop down menu that will
	 *				contain the tools the user has to work with.
	 */
	/**
	 * Adds a cascading "Tools" item to _menu and fills its drop-down. Each entry is created when
	 * its own flag or allWidgets_flag is true, but only its own flag enables it. So with
	 * allWidgets_flag set, a switched-off entry still shows, greyed out. Entries and separators
	 * appear in the order they are created here, because SWT appends each MenuItem built without
	 * an index. Each separator is built inside the block of the entry above it, so hiding that
	 * entry also drops its separator. Calling this twice adds a second Tools item and overwrites
	 * the item fields.
	 */
	public void buildToolsMenu(Shell parent, Menu _menu)
	{
		// This is reassigned from each entry's own flag before use and is never taken from
		// allWidgets_flag.
		boolean enableMenuItem = false;
		
		toolsButton = new MenuItem(_menu, SWT.CASCADE);
		// In SWT the ampersand marks the mnemonic letter and is not displayed.
		toolsButton.setText("&Tools");
		
		// The drop-down is created on the parent shell, not on _menu. It is reached only through
		// toolsButton.setMenu.
		Menu toolsMenu = new Menu(parent, SWT.DROP_DOWN);
		toolsButton.setMenu(toolsMenu);
		/*
		 * sub-menu option to rename files.
		 */
		ImageResource image_at = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
		// This icon goes on the Tools cascade itself, not on the rename entry below. The same
		// bitmap is loaded again for Import, Search, Compare and Remap, each time through a new
		// ImageResource.
		toolsButton.setImage(image_at.getResource());
		
		if (renameFiles_flag || allWidgets_flag){
			renameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			renameFiles.setText("Rename Files");
			enableMenuItem = renameFiles_flag;
			renameFiles.setEnabled(enableMenuItem);
			
			// Built with launchThread false and the default lockSwitch 1. Only the first selected
			// entry is passed on, even when several are selected.
			renameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					renameFiles(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		
		/*
		 * sub-menu option to repair/rename files.
		 */	
		if (repairFileNames_flag || allWidgets_flag){
			repairFileNames = new MenuItem(toolsMenu, SWT.PUSH);
			repairFileNames.setText("Rename Files (remove spaces)");
			enableMenuItem = repairFileNames_flag;
			repairFileNames.setEnabled(enableMenuItem);
			
			repairFileNames.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					repairFileNames(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * sub-menu option to undo renaming files.
		 */	
		if (undoRenameFiles_flag || allWidgets_flag){
			undoRenameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			undoRenameFiles.setText("Undo Renamed Files");
			enableMenuItem = undoRenameFiles_flag;
			undoRenameFiles.setEnabled(enableMenuItem);
			
			undoRenameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					undoRenameFiles(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * sub-menu option to redo renaming files.
		 */	
		if (redoRenameFiles_flag || allWidgets_flag){
			redoRenameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			redoRenameFiles.setText("Redo Renamed Files");
			enableMenuItem = redoRenameFiles_flag;
			redoRenameFiles.setEnabled(enableMenuItem);
			
			redoRenameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					redoRenameFiles(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1a = new MenuItem(toolsMenu, SWT.SEPARATOR);
			// This separator closes the whole rename group, but it lives in the Redo block. With
			// Redo hidden, the group runs straight into Import Files.
			sepretools1a.setEnabled(true);
		}
		
		if (importFiles_flag || allWidgets_flag){
			/*
			 * Import external files.
			 */
			importFiles = new MenuItem(toolsMenu, SWT.PUSH);
			importFiles.setText("Import Files");
			enableMenuItem = importFiles_flag;
			importFiles.setEnabled(enableMenuItem);
			
			ImageResource image_a = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			importFiles.setImage(image_a.getResource());
			
			importFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					importAndPaste(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1b = new MenuItem(toolsMenu, SWT.SEPARATOR);
			sepretools1b.setEnabled(true);
		}
		/*
		 * SEARCH items ---------------------------------------------------
		 */
		if (searchItem_flag || allWidgets_flag){
			// The six search entries have no flags of their own. The whole cascade is governed by
			// searchItem_flag, and a disabled cascade item cannot open its submenu.
			searchItem = new MenuItem(toolsMenu, SWT.CASCADE);
			searchItem.setText("&Search");
			enableMenuItem = searchItem_flag;
			searchItem.setEnabled(enableMenuItem);
			
			ImageResource image_as = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			searchItem.setImage(image_as.getResource());
			
			/*
			 * construct sub-menu for search options
			 */
			Menu searchMenu = new Menu(parent, SWT.DROP_DOWN);
			searchItem.setMenu(searchMenu);
			// The labels are picked by index below, and menu order follows creation order, not
			// array order. Reordering this array alone swaps labels between listeners.
			String[] searchStrings = { 	"String Search", 
										"View Last String Search", 
										"File Search", 
										"View Last File Search", 
										"File Date Search", 
										"View Last File Date Search"
									};
			
			MenuItem searchStringItem = new MenuItem(searchMenu, SWT.PUSH);
			searchStringItem.setText(searchStrings[0]);
			MenuItem viewsearchItem = new MenuItem(searchMenu, SWT.PUSH);
			viewsearchItem.setText(searchStrings[1]);
			MenuItem findfileItem = new MenuItem(searchMenu, SWT.PUSH);
			findfileItem.setText(searchStrings[2]);
			MenuItem viewfileItem = new MenuItem(searchMenu, SWT.PUSH);
			viewfileItem.setText(searchStrings[3]);
			MenuItem findDateItem = new MenuItem(searchMenu, SWT.PUSH);
			findDateItem.setText(searchStrings[4]);
			MenuItem viewDateItem = new MenuItem(searchMenu, SWT.PUSH);
			viewDateItem.setText(searchStrings[5]);
						
			// -------------------------------------------------------------------------------------------------------
			// -- SEARCH STRING in a directory.
			searchStringItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForString(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the search STRING search results.
			
			viewsearchItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// This ignores the tree selection and opens the result file of the last string
				// search. If that file does not exist, a message is shown instead and nothing is
				// opened.
				public void run(SelectionEvent event) {
					/* View current last string search results */
					File searchFile = Install.tempSearchString;
					if (searchFile.exists())
					{
						openInFileManager2(g_parent, searchFile.toString(), "String Search Results");
					}
					else
					{
						TroubleWidget.open("The output directory of last string search is empty");
					}
				}
			});
			
			// -------------------------------------------------------------------------------------------------------
			// -- FIND the file name in a directory.
			findfileItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForFile(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the file search results.
			viewfileItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// Same pattern as the string search view, but reading Install.tempSearchFiles.
				public void run(SelectionEvent event) {
					/* View current last file search results */
					File searchFile = Install.tempSearchFiles;
					if (searchFile.exists())
					{
						openInFileManager(g_parent, searchFile.toString(), "File Search Results");
					}
					else
					{
						TroubleWidget.open(g_parent,"The output directory of last file search is empty");
					}
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- FIND the file date in a directory.
			findDateItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForDate(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the date search results.
			viewDateItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// Same pattern again, reading Install.tempSearchDates.
				public void run(SelectionEvent event) {
					/* View current last date search results */
					File searchFile = Install.tempSearchDates;
					if (searchFile.exists())
					{
						openInFileManager(g_parent, searchFile.toString(), "File Date Search Results");
					}
					else
					{
						TroubleWidget.open(g_parent,"The output directory of last date search is empty");
					}
				}
			});
			
			// This separator closes the search cascade and is added only when that cascade exists.
			MenuItem sepretools11a = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools11a.setEnabled(true);
		}
		/*
		 * Search and Replace.
		 */
		if (searchReplace_flag || allWidgets_flag){
			searchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			searchReplace.setText("Search and Replace");
			enableMenuItem = searchReplace_flag;
			searchReplace.setEnabled(enableMenuItem);
			
			// Only Search and Replace combines launchThread true with an explicit _doAcquireLock.
			// Undo and redo below pass launchThread false with the same lockSwitch value.
			searchReplace.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doAcquireLock) {
					public void run(SelectionEvent event) {
					
					/* Grab the current tree items data to pass to the target function */
					searchAndReplace(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * Undo Search and Replace.
		 */
		if (undoSearchReplace_flag || allWidgets_flag){
			undoSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			undoSearchReplace.setText("Undo Search and Replace");
			enableMenuItem = undoSearchReplace_flag;
			undoSearchReplace.setEnabled(enableMenuItem);
			
			undoSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					undoSearchAndReplace(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * Redo Search and Replace.
		 */
		if (redoSearchReplace_flag || allWidgets_flag){
			redoSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			redoSearchReplace.setText("Redo Search and Replace");
			enableMenuItem = redoSearchReplace_flag;
			redoSearchReplace.setEnabled(enableMenuItem);
			
			redoSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					redoSearchAndReplace(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});	
		}
		/*
		 * View Search and Replace Log.
		 */
		if (viewSearchReplace_flag || allWidgets_flag){
			viewSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			viewSearchReplace.setText("View Search and Replace Log");
			enableMenuItem = viewSearchReplace_flag;
			viewSearchReplace.setEnabled(enableMenuItem);
			
			// The log view still receives the first selected entry, so it needs at least one
			// selected entry.
			viewSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* view current search and replace log */
					viewSearchAndReplace(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1ab = new MenuItem(toolsMenu, SWT.SEPARATOR);
			sepretools1ab.setEnabled(true);
		}
		/*
		 * COMPARE items -------------------------------------------------
		 */
		if (comparePrg_flag || allWidgets_flag){
			/*
			 * 		START COMPARE OPTION.
			 */		
			comparePrg = new MenuItem(toolsMenu, SWT.PUSH);
			comparePrg.setText("Compare to");
			enableMenuItem = comparePrg_flag;
			comparePrg.setEnabled(enableMenuItem);
			
			ImageResource image_c = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			comparePrg.setImage(image_c.getResource());
			
			// Built with launchThread true and lockSwitch 0, like the searches.
			comparePrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					compareProgram(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cc = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cc.setEnabled(true);
			/*
			 * 		END COMPARE OPTION
			 */
		}
		/*
		 * sub-menu option to compare to Archive>
		 */	
		if (compareArch_flag || allWidgets_flag){
			compareArch = new MenuItem(toolsMenu, SWT.PUSH);
			compareArch.setText("Compare to Archive");
			enableMenuItem = compareArch_flag;
			compareArch.setEnabled(enableMenuItem);
			
			compareArch.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread,_doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						compareArchive(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1ca = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1ca.setEnabled(true);
		}
		/*
		 * sub-menu option to compareToPDS.
		 */
		if (compareToPDS_flag || allWidgets_flag){
			compareToPDS = new MenuItem(toolsMenu, SWT.PUSH);
			// The label comes from compareToPDSText, read once here. Setting that field before
			// buildToolsMenu changes the label, but setting it afterwards does not touch the item
			// already built.
			compareToPDS.setText(compareToPDSText);
			enableMenuItem = compareToPDS_flag;
			compareToPDS.setEnabled(enableMenuItem);
			
			// This uses _ftpLaunchInThread rather than _doLaunchThread, so the remote entries can
			// be switched apart from the local ones.
			compareToPDS.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Open compare to remote PDS */
						compareLocalToRemote(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cd = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cd.setEnabled(true);
		}
		
		if (compareTimeToPDS_flag || allWidgets_flag){
			compareTimeToPDS = new MenuItem(toolsMenu, SWT.PUSH);
			compareTimeToPDS.setText("Compare PDS Members Time Stamp");
			enableMenuItem = compareTimeToPDS_flag;
			compareTimeToPDS.setEnabled(enableMenuItem);
			
			// This is the only threaded entry that keeps the default lockSwitch of 1. It also
			// passes folder as an extra argument.
			compareTimeToPDS.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread) {
					public void run(SelectionEvent event) {
						/* Compare local time stamps to the remote PDS members */
						compareTimeLocalToRemote(g_parent, getSelectedList().get(0), TreeContextMenu.this,folder);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1c = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1c.setEnabled(true);
		}
		/*
		 * Sub-menu option to receiveDsnList.
		 */	
		if (receiveDsnList_flag || allWidgets_flag){
			receiveDsnList = new MenuItem(toolsMenu, SWT.PUSH);
			receiveDsnList.setText("List Remote Data Set Names (DSN)");
			enableMenuItem = receiveDsnList_flag;
			receiveDsnList.setEnabled(enableMenuItem);
			
			// Like the PDS compare, this remote listing takes its launchThread value from
			// _ftpLaunchInThread and passes lockSwitch 0.
			receiveDsnList.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the dsn list selected */
						receiveDsnListFromZos(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cb = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cb.setEnabled(true);
		}
		/*
		 * sub-menu option to receivePdsList.
		 */
		if (receivePdsList_flag || allWidgets_flag){
			receivePdsList = new MenuItem(toolsMenu, SWT.PUSH);
			receivePdsList.setText("List Remote PDS/PDSE members");
			enableMenuItem = receivePdsList_flag;
			receivePdsList.setEnabled(enableMenuItem);
			
			receivePdsList.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the pds member list selected */
						receivePdsListFromZos(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cbc = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cbc.setEnabled(true);
		}
		/*
		 * sub-menu SORT PROGRAM
		 */
		if (sortPrg_flag || allWidgets_flag){
			sortPrg = new MenuItem(toolsMenu, SWT.PUSH);
			sortPrg.setText("Sort File Text");
			enableMenuItem = sortPrg_flag;
			sortPrg.setEnabled(enableMenuItem);
			
			sortPrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						sortProgram(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1d = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1d.setEnabled(true);
		}
		// Unlike the other entries, the two EBCDIC record conversions check only their own flags
		// and ignore allWidgets_flag. When their flag is false they are left out entirely rather
		// than shown greyed.
		if (convertToEbcdicVar_flag){
			_convertToEbcdicVar = new MenuItem(toolsMenu, SWT.PUSH);
			_convertToEbcdicVar.setText("Convert binary EBCDIC fixed to EBCDIC variable");
			enableMenuItem = convertToEbcdicVar_flag;
			_convertToEbcdicVar.setEnabled(enableMenuItem);
			
			_convertToEbcdicVar.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertEbcdicFixToVar(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		// The separator after the record conversions is built only in this block. With this entry
		// hidden, the fixed-to-variable entry runs straight into Expand Print CC.
		if (convertToEbcdicFix_flag){
			_convertToEbcdicFix = new MenuItem(toolsMenu, SWT.PUSH);
			_convertToEbcdicFix.setText("Convert EBCDIC variable to fixed");
			enableMenuItem = convertToEbcdicVar_flag;
			_convertToEbcdicFix.setEnabled(enableMenuItem);
			
			_convertToEbcdicFix.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertEbcdicVarToFix(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1e = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1e.setEnabled(true);
		}
		/* 
		 * submenu for EXPAND PCC option.
		 */
		if (expandPCC_flag || allWidgets_flag){
			expandPCC = new MenuItem(toolsMenu, SWT.PUSH);
			expandPCC.setText("Expand Print CC");
			enableMenuItem = expandPCC_flag;
			expandPCC.setEnabled(enableMenuItem);
			
			expandPCC.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					expandPCC(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separtools1f = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separtools1f.setEnabled(true);
		}
		/* 
		 * submenu for CONVERT to ASCII option.
		 */
		if (convToAscii_flag || allWidgets_flag){
			convToAscii = new MenuItem(toolsMenu, SWT.PUSH);
			convToAscii.setText("EBCDIC to ASCII");
			enableMenuItem = convToAscii_flag;
			convToAscii.setEnabled(enableMenuItem);
			
			convToAscii.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					convertToAscii(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/* 
		 * submenu for CONVERT to EBCDIC option.
		 */
		if (convToEBCDIC_flag || allWidgets_flag){
			convToEBCDIC = new MenuItem(toolsMenu, SWT.PUSH);
			convToEBCDIC.setText("ASCII to EBCDIC");
			enableMenuItem = convToEBCDIC_flag;
			convToEBCDIC.setEnabled(enableMenuItem);
			
			convToEBCDIC.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertToEBCDIC(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1f = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1f.setEnabled(true);
		}
		/*
		 * Sub-menu option to remove white space from files
		 */	
		if (trimSpaces_flag || allWidgets_flag){
			trimSpaces = new MenuItem(toolsMenu, SWT.PUSH);
			trimSpaces.setText("Trim White Spaces");
			enableMenuItem = trimSpaces_flag;
			trimSpaces.setEnabled(enableMenuItem);
			
			trimSpaces.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					trimWhiteSpace(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools0g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools0g.setEnabled(true);
		}
		/* 
		 * submenu for CARVE A FILE option.
		 */	
		if (carveFile_flag || allWidgets_flag){
			carveFile = new MenuItem(toolsMenu, SWT.PUSH);
			carveFile.setText("Carve a New File");
			enableMenuItem = carveFile_flag;
			carveFile.setEnabled(enableMenuItem);
			
			carveFile.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data 
					 * to pass to the target function 
					 */
					doCarveFile(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1g.setEnabled(true);
		}
		/* 
		 * submenu for SYNCHRONIZE ENCODING command.
		 */
		if (syncEncoding_flag || allWidgets_flag){
			syncEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			syncEncoding.setText("Synchronize Encoding");
			enableMenuItem = syncEncoding_flag;
			syncEncoding.setEnabled(enableMenuItem);
			
			syncEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						syncEncoding(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretoolx1h = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretoolx1h.setEnabled(true);
		}
		if (remapEncoding_flag || allWidgets_flag){
			/* 
			 * submenu for REMAP ENCODING command.
			 */
			remapEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			remapEncoding.setText("Remap Encoding");
			enableMenuItem = remapEncoding_flag;
			remapEncoding.setEnabled(enableMenuItem);
			remapEncoding.setToolTipText("Re-map file content to new encoding characters.");

			ImageResource image_r = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			remapEncoding.setImage(image_r.getResource());

			
			// Its tooltip says Remap rewrites file content into the new encoding, while Change
			// Encoding below leaves content as it is. The two are not interchangeable.
			remapEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Re-map the selected file content to the new encoding */
						RemapFileContent(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separtools1g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separtools1g.setEnabled(true);
		}
		
		if (changeEncoding_flag || allWidgets_flag){
			/* 
			 * submenu for CHANGE ENCODING command.
			 */
			changeEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			changeEncoding.setText("Change Encoding");
			enableMenuItem = changeEncoding_flag;
			changeEncoding.setEnabled(enableMenuItem);
			// This states the contrast with Remap Encoding above, where content is rewritten.
			changeEncoding.setToolTipText("Changes file encoding to a new encoding. The file content is not changed.");
			
			changeEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						changeEncoding(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1h = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1h.setEnabled(true);
		}
		
		/* 
		 * submenu for SYNCHRONIZE ARCHIVE command.
		 */
		if (syncArchive_flag || allWidgets_flag){
			syncArchive = new MenuItem(toolsMenu, SWT.PUSH);
			syncArchive.setText("Synchronize Archive");
			enableMenuItem = syncArchive_flag;
			syncArchive.setEnabled(enableMenuItem);
			
			// This is the only multi-selection entry. run visits every selected entry in list
			// order and passes each one to its own syncArchive call. It reads getSelectedList()
			// again on each pass. An empty selection makes no call at all.
			syncArchive.addSelectionListener(new QueMultiSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Cycle through every selected tree item */
						for(int j=0; j < getSelectedList().size();++j){
							/* Grab the current tree items data to pass to the target function */
							syncArchive(g_parent, getSelectedList().get(j), TreeContextMenu.this);
						}
				}
			});
			
			/*
			 * 		Separator
			 */
			MenuItem sepretools1i = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1i.setEnabled(true);
		}
		
		/* 
		 * submenu for VIEW ARCHIVE command.
		 */
		if (viewArchive_flag || allWidgets_flag){
			viewArchive = new MenuItem(toolsMenu, SWT.PUSH);
			viewArchive.setText("View Archive");
			enableMenuItem = viewArchive_flag;
			viewArchive.setEnabled(enableMenuItem);
			
			viewArchive.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Open the archive of the selected file */
						viewFileArchive(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separator4a = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separator4a.setEnabled(true);
		}
		/* 
		 * submenu for ITEM COUNT command.
		 */
		if (itemCount_flag || allWidgets_flag){
			itemCount = new MenuItem(toolsMenu, SWT.PUSH);
			itemCount.setText("Directory Item Count");
			enableMenuItem = itemCount_flag;
			itemCount.setEnabled(enableMenuItem);
			
			itemCount.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
					// Built with launchThread true and lockSwitch 0. Only the first selected entry
					// is counted.
					determineItemCount(g_parent, getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separator4b = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separator4b.setEnabled(true);
		}
	}		

	/**
	 * Refactor button
	 */
    public void buildRefactorMenu(final Shell parent, Menu _menu)
		{
			refactButton = new MenuItem(_menu, SWT.CASCADE);
			refactButton.setText("&Refactor");
			refactButton.setEnabled(refactButton_flag);
			// A new image resource is created from the images directory on every build of the
			// refactor menu.
			ImageResource image_b = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			refactButton.setImage(image_b.getResource());

			// The drop-down is created on the parent argument, while the actions below receive
			// g_parent. Both should be the same shell.
			final Menu refactMenu = new Menu(parent, SWT.DROP_DOWN);
				refactButton.setMenu(refactMenu);
				
				refactorJCL = new MenuItem(refactMenu, SWT.PUSH);
				refactorJCL.setText("Refactor JCL Data");
				refactorJCL.setEnabled(refactorJCL_flag);
				refactorJCL.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            // Only the first entry of the selected list is
                                                            // passed on. The action gets g_parent as read at
                                                            // click time, not the parent argument given to the
                                                            // builder.
                                                            refactorJCL(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
				
				combineJCL = new MenuItem(refactMenu, SWT.PUSH);
				combineJCL.setText("Combine refactored JCL");
				combineJCL.setEnabled(combineJCL_flag);
				combineJCL.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            combineJCL(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				// Divider
				final MenuItem seprefact1b = new MenuItem(refactMenu, SWT.SEPARATOR);
				seprefact1b.setEnabled(true);
				
				refacType = new MenuItem(refactMenu, SWT.PUSH);
				refacType.setText("Refactor File Extension");
				refacType.setEnabled(refacType_flag);
				refacType.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            refacType(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
							}
					});	
				
				undoRefacType = new MenuItem(refactMenu, SWT.PUSH);
				undoRefacType.setText("Undo refactored Extension");
				undoRefacType.setEnabled(undoRefacType_flag);
				undoRefacType.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            undoRefacType(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
		}

    /**
     * Copy button
     */
    public void buildCopyMenu(final Shell parent, Menu _menu)
		{
			// The cascade gets no image and no enable flag, so it stays enabled even when every
			// child item is disabled.
			copyButton = new MenuItem(_menu, SWT.CASCADE);
			copyButton.setText("&Copy name");
			
			final Menu copyMenu = new Menu(parent, SWT.DROP_DOWN);
				copyButton.setMenu(copyMenu);
				
				copyName = new MenuItem(copyMenu, SWT.PUSH);
				copyName.setText("Copy Name");
				copyName.setEnabled(copyName_flag);
				copyName.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFileName(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyPath = new MenuItem(copyMenu, SWT.PUSH);
				copyPath.setText("Copy Node Path");
				copyPath.setEnabled(copyPath_flag);
				copyPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyPathInTree(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyFullPath = new MenuItem(copyMenu, SWT.PUSH);
				copyFullPath.setText("Copy Full Path");
				copyFullPath.setEnabled(copyFullPath_flag);
				copyFullPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFullPath(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyRemotePath = new MenuItem(copyMenu, SWT.PUSH);
				copyRemotePath.setText("Copy Remote Path");
				copyRemotePath.setEnabled(copyRemotePath_flag);
				copyRemotePath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyRemotePath(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	

				copyFileList = new MenuItem(copyMenu, SWT.PUSH);
				copyFileList.setText("Copy Directory List");
				copyFileList.setEnabled(copyFileList_flag);
				copyFileList.addSelectionListener(new QueSingleSelectionInternal(_launchInThread)
					{
						public void run(SelectionEvent e)
							{
                                                            copyFileList(g_parent, this.getSelectedList().get(0), TreeContextMenu.this);
                                                        }
					});	
		}

        @Override
        public void setSourceId(int value)
        {
        	_sourceFlag = value;
        }

        @Override
        public int getSourceId()
        {
        	return _sourceFlag;
        }

        @Override
        public void setSourceTree(org.eclipse.swt.widgets.Tree value)
        {
        	_sourceTree = value;
        }

        @Override
        public org.eclipse.swt.widgets.Tree getSourceTree()
        {
        	return _sourceTree;
        }

        @Override
        public void setSourceItem(TreeItem value)
        {
        	_sourceItem = value;
        }

        @Override
        public TreeItem getSourceItem()
        {
        	return _sourceItem;
        }

        @Override
        public Tree<TreeData> getDataTree()
        {
			return _dataTree;
		}

        public void setDataTree(Tree<TreeData> dataTree)
        {
        	_dataTree = dataTree;
        }

        public void pushDataTree(Tree<TreeData> dataTree)
        {
        	// The current tree is saved before it is replaced, so each push needs a later pop to
        	// restore it. ArrayDeque rejects null, so a null current tree cannot be pushed.
        	_dataTreeStack.push(_dataTree);
        	_dataTree = dataTree;
        }

        public Tree<TreeData> popDataTree()
        {
        	Tree<TreeData> oldDataTree = _dataTree;

        	// ArrayDeque.pop throws NoSuchElementException on an empty stack, so pops must never
        	// outnumber pushes. The tree being replaced is returned to the caller.
        	_dataTree = _dataTreeStack.pop();
        	return oldDataTree;
        }

        private TreeItem getSelection()
            {
            	return _selectedItem;
            }

        private void setSelection(TreeItem tItem)
        {
        	_selectedItem = tItem;
        }

        @Override
        public TreeData getSelectedData()
            {
            	return _selectedData;
            }

        @Override
        public void setSelectedData(TreeData value)
            {
                _selectedData = value;
            }

        /**
         *  Rebuilds the right click menu, if one exists, from the current
         *  selection and flags, and returns it.
         *  
         *  @return the menu
         */
        public Menu getMenu()
        {
        	final String prefixStr = "TreeContextMenu::getMenu::";

        	Guilog.out_println(prefixStr + "ENTER");
        	long startTimeMs = System.currentTimeMillis();
        	long endTimeMs = 0;
    		if (_menu != null)
    		{
    	        // The global setting is re-read on every rebuild, so the new menu reflects its
    	        // current value.
    	        allWidgets_flag = Install.getAllWidgetsFlag();

    	        if (!_menu.isDisposed())
    	        {
    	        	// The old menu is disposed before the reference is replaced, because SWT keeps
    	        	// undisposed menus and their items alive. The isDisposed check covers a menu
    	        	// that SWT has already released.
    	        	_menu.dispose();
    	        }

    	        _menu = new Menu(g_parent, SWT.POP_UP);
				buildPopupWidgets(g_parent, _menu);

	            // Runs after the rebuild, so sort items are enabled from the current selection
	            // data.
	            enableSort(this.getSelectedData(), _sortItems);

            	endTimeMs = System.currentTimeMillis();
            	Guilog.out_println(prefixStr + "(1) time to complete=" + (endTimeMs - startTimeMs));
            	Guilog.out_println(prefixStr + "built popup widgets; EXIT");
    	        return _menu;
    		}
    		else
    		{
            	endTimeMs = System.currentTimeMillis();
            	Guilog.out_println(prefixStr + "(2) time to complete=" + (endTimeMs - startTimeMs));
    			Guilog.out_println(prefixStr + "EXIT");
    			return _menu;
    		}
    	}
        
        @Override
        public void setCutClipboard(boolean value)
            {
                cut_clipboard = value;
            }

        @Override
        public boolean getCutClipboard() { return cut_clipboard; }

        @Override
        public void setSelectedItem(final TreeItem tItem)
		{
			final String prefixStr = "TreeContextMenu::setSelectedItem:: ";

			Guilog.out_println(prefixStr + "ENTER");
			Guilog.out_println(prefixStr + "tItem=" + tItem);

			long startTimeMs = System.currentTimeMillis();
			long endTimeMs = 0;
			
    		allWidgets_flag = Install.getAllWidgetsFlag();

			// The item is stored before the checks, so a null or disposed item still replaces the
			// old selection. The enable flags keep their previous values in those cases.
			_selectedItem = tItem;

			if (_selectedItem == null)
			{
				setSelectedData(null);
				Guilog.out_println(prefixStr + "_selectedItem == null; EXIT");
				return;
			}

			if (_selectedItem.isDisposed())
			{
				setSelectedData(null);
				Guilog.out_println(prefixStr + "_selectedItem == null; _selectedItem.isDisposed() == true; EXIT");
				return;
			}

			setSelectedData((TreeData)_selectedItem.getData());

			// Reset on every selection, so text from an earlier selection does not carry over.
			browsePrgText = "Browse";

            enableSort(this.getSelectedData(), _sortItems);

			if (_selectedItem.getData() instanceof XMLData)
			{
				Guilog.out_println("TreeContextMenu: $$ tree selection listener is instanceof xmlData");
				XMLData xmlData = (XMLData) _selectedItem.getData();
				boolean remote_location = xmlData.getRemoteFlag();
				// Lower-cased so the extension test below ignores case. For example "RUN.JCL"
				// becomes "run.jcl" and enables Refactor JCL.
				String fullPath = xmlData.getFullPath().toLowerCase();
				// The test uses the unlowered path because the suffix "~tempPDS" has capitals and
				// fullPath is lower-cased. The early return skips every assignment below,
				// including disableJesOptions.
				if (Install.inputPathDrop(xmlData.getFullPath()).endsWith("~tempPDS"))
				{
					this.activateTempPDSFile();
					return;
				}


				this.browsePrg_flag = true;

				this.copyFile_flag = true;
				copyFileText = "Copy";
				this.cutFile_flag = true;
				cutFileText = "Cut";
				this.copyFileList_flag = false;

                                this.editPrg_flag = true;
				this.editInHex_flag = true;
				this.convertToEbcdicVar_flag = true;
				this.convertToEbcdicFix_flag = true;
				this.editInSimpleEditor_flag = true;
				this.submitJob_flag = true;
				this.submitTemplate_flag = true;
				this.sendToZos_flag = true;
						this.sortPrg_flag = true;
						this.expandPCC_flag = true;
						this.convToAscii_flag = true;
						this.convToEBCDIC_flag = true;
						this.trimSpaces_flag = true;
						this.carveFile_flag = true;

						this.refactButton_flag = true;
						this.refactorJCL_flag = fullPath.endsWith(".jcl");
						this.combineJCL_flag = false;

						this.renameFiles_flag = false;
						this.repairFileNames_flag = false;
						this.undoRenameFiles_flag = false;
						this.redoRenameFiles_flag = false;

						this.importFiles_flag = false;
						this.searchItem_flag = false;
						this.searchReplace_flag = false;
						this.undoSearchReplace_flag = false;
						this.redoSearchReplace_flag = false;
						this.viewSearchReplace_flag = false;
						this.syncEncoding_flag = false;
						this.changeEncoding_flag = true;
				this.remapEncoding_flag = true;

						this.syncArchive_flag = false;
								this.viewArchive_flag = true;
								this.itemCount_flag = false;

	            this.refacType_flag = true;
	            this.undoRefacType_flag = true;

		        Guilog.out_println(prefixStr + "call 1 updateZos_flag = (true)");
				this.updateZos_flag = true;
		        this.copyRemotePath_flag = false;
				this.syncWithZos_flag = false;

                                // A local file loses Update z/OS. A remote file keeps it and also
                                // gains Copy Remote Path.
                                if (!remote_location)
                                {
                                    Guilog.out_println(prefixStr + "call 2 updateZos_flag = (false)");
                                    this.updateZos_flag = false;
                                }
                                else if (xmlData.getRemoteFlag())
                                {
                                	this.copyRemotePath_flag = true;
                                }
				this.renamePrg_flag = true;

				String xmlFile = Install.inputfileName(fullPath);

				// If blank spaces exist, enable the refactor-rename. 
                                renamePrg2_flag = !xmlFile.equals(xmlFile.replace(" ", "-"));

				this.restorePrg_flag = true;
				this.comparePrg_flag = true;
				this.compareArch_flag = true;
				this.compareToPDS_flag = true;
				compareToPDSText = "Compare to PDS Member";
				this.compareTimeToPDS_flag = false;
				this.delPrg_flag = true;
				this.newPrg_flag = false;
				this.newDir_flag = false;

				this.quickSearch_flag = false;

				this.refreshJesQue_flag = false;
				this.refreshRetrieveJesQue_flag = false;
				this.syncJesQue_flag = false;

	            this.closeDirItem_flag = false;
	            this.show1stLevelNodes_flag = false;
	            this.expand1stLevelNodes_flag = false;

				this.pasteFile_flag = false;
				this.undoPasteFile_flag = false;
				this.redoPasteFile_flag = false;
                                
				receiveFromZosText = "Refresh from z/OS";
                                this.receiveFromZos_flag = true;
                                this.syncWithZos_flag = false;
                                
				// Called after all the file assignments so that its changes are not overwritten.
				// Moving it earlier would let the lines above undo it.
				if (xmlData.getArchiveFlag())
				{
					this.disableArchive();
				}

				// Runs after the flag block. The three flags set after this call override anything
				// it does to them.
				disableJesOptions(_selectedItem);

				this.receiveDsnList_flag = false;
				this.receivePdsList_flag = false;
				this._sortItems_flag = false;
			}
			else 
			{
				Guilog.out_println("TreeContextMenu: $$ tree selection listener is not instanceof xmlData, or is null");
				// In this branch the data is used only as TreeData. XMLData-specific fields are
				// not consulted.
				final TreeData td = (TreeData)_selectedItem.getData();
				Guilog.out_println("TreeContextMenu: $$ remote path:\n\n" + td.getFullPath() + "\n" + Install.remoteDir.toString());
				// The remote root is matched case-insensitively against Install.remoteDir. It gets
				// its own flag set and returns early.
				if (td.getFullPath().equalsIgnoreCase(Install.remoteDir.toString()))
				{
					this.activateRemoteLibs();
					return;
				}
				// Unlike the file branch, the raw full path is tested here, without
				// Install.inputPathDrop.
				if (td.getFullPath().endsWith("~tempPDS"))
				{
					this.activateTempPDSDir();
					return;
				}

				this.browsePrg_flag = false;

				this.copyFile_flag = true;
				copyFileText = "Copy";
				this.cutFile_flag = true;
				cutFileText = "Cut";
				
				this.editPrg_flag = false;
				this.editInHex_flag = false;
				this.convertToEbcdicVar_flag = false;
				this.convertToEbcdicFix_flag = false;
				this.editInSimpleEditor_flag = false;
				this.submitJob_flag = false;
				this.submitTemplate_flag = false;

				this.copyFileList_flag = true;
				this.sendToZos_flag = true;
				this.sortPrg_flag = false;
				this.expandPCC_flag = false;
				this.convToAscii_flag = false;
				this.convToEBCDIC_flag = false;
				this.trimSpaces_flag = false;
				this.carveFile_flag = false;
				this.refactButton_flag = true;
				this.refactorJCL_flag = false;
				this.combineJCL_flag = true;

	            this.refacType_flag = true;
	            this.undoRefacType_flag = true;

	            this.renameFiles_flag = true;
		        this.repairFileNames_flag = true;
				this.undoRenameFiles_flag = true;
				this.redoRenameFiles_flag = true;
				this.importFiles_flag = true;
				this.searchItem_flag = true;
				this.searchReplace_flag = true;
				this.undoSearchReplace_flag = true;
				this.redoSearchReplace_flag = true;
				this.viewSearchReplace_flag = true;
				this.syncEncoding_flag = true;
				this.changeEncoding_flag = false;
				this.remapEncoding_flag = false;
				this.syncArchive_flag = true;
				this.viewArchive_flag = true;
				this.itemCount_flag = false;

		        Guilog.out_println(prefixStr + "call 3 updateZos_flag = (false)");
				this.updateZos_flag = false;
		        this.renamePrg_flag = true;
				this.renamePrg2_flag = false;
				this.restorePrg_flag = false;
				this.comparePrg_flag = true;
				this.compareArch_flag = false;
				this.compareToPDS_flag = true;
				
				compareToPDSText = "Compare to PDS Members";
				this.delPrg_flag = true;
				// Both branches enable new file and quick search. Only a local directory can also
				// get a new directory.
				if (td.getRemoteFlag())
				{
					this.newPrg_flag = true;
					this.newDir_flag = false;
					this.quickSearch_flag = true;
				}
				else
				{
					this.newPrg_flag = true;
					this.newDir_flag = true;
					this.quickSearch_flag = true;
				}

				this.refreshJesQue_flag = true;
				this.refreshRetrieveJesQue_flag = true;
				this.syncJesQue_flag = true;

	            this.closeDirItem_flag = true;
	            this.show1stLevelNodes_flag = true;
	            this.expand1stLevelNodes_flag = true;

				this.pasteFile_flag = true;
				this.undoPasteFile_flag = true;
				this.redoPasteFile_flag = true;
				receiveFromZosText = "Receive from z/OS";
				this.receiveFromZos_flag = true;
				// Sync and timestamp comparison follow the remote flag, so a local directory gets
				// neither.
				this.syncWithZos_flag = td.getRemoteFlag(); 
				this.compareTimeToPDS_flag = td.getRemoteFlag();
                this.copyRemotePath_flag = false;
                
                // A remote directory re-enables Update z/OS, overriding the false set above, and
                // gains Copy Remote Path.
                if (td.getRemoteFlag())
                {
                	this.copyRemotePath_flag = true;
                        this.updateZos_flag = true;
                }
                // As in the file branch, this comes after the flag assignments so that archive
                // handling has the last word on the flags it touches.
                if (td.getArchiveFlag())
                {
                	this.disableArchive();
                }
                
                this.receiveDsnList_flag = true;
                this.receivePdsList_flag = true;
                this._sortItems_flag = true;
                
                disableJesOptions(_selectedItem);
			}
			endTimeMs = System.currentTimeMillis();
			Guilog.out_println(prefixStr + "time to complete=" + (endTimeMs - startTimeMs));
			Guilog.out_println(prefixStr + "EXIT");
		}

	/**
	 * Enables the sort submenu only for folders, and disables the entry for the sort already in
	 * effect. It can be called from any thread, because the widget work is handed to the UI
	 * thread.
	 */
	public static void enableSort(final TreeData td,final MenuSortItems sortItems) {
		final String prefixStr = "TreeContextMenu::enableSort:: ";
		Guilog.out_println(prefixStr + "ENTER");

		// Updates the sort menu items on the UI thread
 		class EnableSortJob implements Runnable {
 			public void run() {
				// td is dereferenced here, before the instanceof test, so it must not be null.
				Guilog.out_println(prefixStr + "td==" + td.getFullPath());

				// If any one of the nine sort items is disposed, the job returns before changing
				// any of them. The menu is then either updated as a whole or left exactly as it
				// was.
				if (sortItems.getSortMenuItem().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortMenuItem().isDisposed()");
					return;
				}
				if (sortItems.getSortByNameA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByNameA().isDisposed()");
					return;
				}
				if (sortItems.getSortByNameD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByNameD().isDisposed()");
					return;
				}
				if (sortItems.getSortByDateA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByDataA().isDisposed()");
					return;
				}
				if (sortItems.getSortByDateD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByDataD().isDisposed()");
					return;
				}
				if (sortItems.getSortByTypeA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByTypeA().isDisposed()");
					return;
				}
				if (sortItems.getSortByTypeD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByTypeD().isDisposed()");
					return;
				}
				if (sortItems.getSortBySizeA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortBySizeA().isDisposed()");
					return;
				}
				if (sortItems.getSortBySizeD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortBySizeD().isDisposed()");
					return;
				}
				boolean size_sequence = false;
				boolean type_sequence = false;
				boolean date_sequence = false;
				boolean name_sequence = false;
				boolean dscending_order = false;
				FolderData folderData = null;
				if (td instanceof FolderData) {
					Guilog.out_println(prefixStr + "instanceof FolderData");
					folderData = (FolderData)td;
					size_sequence = folderData.getSizeSequence();
					type_sequence = folderData.getTypeSequence();
					date_sequence = folderData.getDateSequence();
					name_sequence = folderData.getNameSequence();
					dscending_order = folderData.getDscendingOrder();
					
					// Everything is enabled first, so an item disabled for an earlier folder's
					// sort does not stay greyed out. The branch below then disables at most one.
					sortItems.getSortMenuItem().setEnabled(true);
					sortItems.getSortByNameA().setEnabled(true);
					sortItems.getSortByNameD().setEnabled(true);
					sortItems.getSortByDateA().setEnabled(true);
					sortItems.getSortByDateD().setEnabled(true);
					sortItems.getSortByTypeA().setEnabled(true);
					sortItems.getSortByTypeD().setEnabled(true);
					sortItems.getSortBySizeA().setEnabled(true);
					sortItems.getSortBySizeD().setEnabled(true);

					String msg = "size_sequence==" + size_sequence;
					msg += System.lineSeparator();
					msg += "type_sequence==" + type_sequence;
					msg += System.lineSeparator();
					msg += "date_sequence==" + date_sequence;
					msg += System.lineSeparator();
					msg += "name_sequence==" + name_sequence;
					msg += System.lineSeparator();
					msg += "dscending_order==" + dscending_order;
					msg += System.lineSeparator();
					Guilog.out_println(prefixStr + msg);

					// At most one item is disabled: the one matching the folder's current key and
					// direction. The else-if chain ranks size over type, date and name when more
					// than one sequence flag is true. With none true, all eight sort items stay
					// enabled. For example, size_sequence and dscending_order both true disables
					// only SortBySizeD.
					if (dscending_order) {
						Guilog.out_println(prefixStr + "dscending_order");
						if (size_sequence) {
							Guilog.out_println(prefixStr + "size_sequence set to false");
							sortItems.getSortBySizeD().setEnabled(false);
						} else if (type_sequence) {
							Guilog.out_println(prefixStr + "type_sequence set to false");
							sortItems.getSortByTypeD().setEnabled(false);
						} else if (date_sequence) {
							Guilog.out_println(prefixStr + "date_sequence set to false");
							sortItems.getSortByDateD().setEnabled(false);
						} else if (name_sequence) {
							Guilog.out_println(prefixStr + "name_sequence set to false");
							sortItems.getSortByNameD().setEnabled(false);
						}
					} else {
						Guilog.out_println(prefixStr + "ascending_order");
						if (size_sequence) {
							Guilog.out_println(prefixStr + "size_sequence set to false");
							sortItems.getSortBySizeA().setEnabled(false);
						} else if (type_sequence) {
							Guilog.out_println(prefixStr + "type_sequence set to false");
							sortItems.getSortByTypeA().setEnabled(false);
						} else if (date_sequence) {
							Guilog.out_println(prefixStr + "date_sequence set to false");
							sortItems.getSortByDateA().setEnabled(false);
						} else if (name_sequence) {
							Guilog.out_println(prefixStr + "name_sequence set to false");
							sortItems.getSortByNameA().setEnabled(false);
						}
					}
					Guilog.out_println(prefixStr + "EXIT");
					return;
				}
				
				// Any selection that is not a FolderData gets the whole sort menu disabled.
				sortItems.getSortMenuItem().setEnabled(false);
				sortItems.getSortByNameA().setEnabled(false);
				sortItems.getSortByNameD().setEnabled(false);
				sortItems.getSortByDateA().setEnabled(false);
				sortItems.getSortByDateD().setEnabled(false);
				sortItems.getSortByTypeA().setEnabled(false);
				sortItems.getSortByTypeD().setEnabled(false);
				sortItems.getSortBySizeA().setEnabled(false);
				sortItems.getSortBySizeD().setEnabled(false);
				Guilog.out_println(prefixStr + "not instanceof FolderData; EXIT");
			}
		}
		// syncExec blocks the caller until the job has run on the UI thread, so the sort items are
		// already updated when enableSort returns. The static display must be set before this
		// call, or it throws NullPointerException.
		display.syncExec(new EnableSortJob());
	}
		
	/**
	 * Sets the actions for a file under the ~tempPDS node. It can be browsed, edited, submitted,
	 * copied and compared, but not cut, renamed, deleted, converted or sent to z/OS. Each activate
	 * method assigns every flag, so nothing from the previous selection survives.
	 */
	public void activateTempPDSFile() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for ~tempPDS file node");
		// _selectedItem must be set and its data must be a TreeData. Otherwise this line throws
		// before any flag is changed.
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = true;
		copyFile_flag = true;
		cutFile_flag = false;

		editPrg_flag = true;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = true;
		submitTemplate_flag = true;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = false;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = false;
		newPrg_flag = false;
		newDir_flag = false;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = false;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}
	
	/**
	 * Sets the actions for the RemoteLibs node. Among the item actions, only copy-list, search,
	 * quick search, compare, item count, new directory and the first-level node actions stay
	 * enabled.
	 */
	public void activateRemoteLibs() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for RemoteLibs node");
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = false;
		copyFile_flag = false;
		cutFile_flag = false;

		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = false;
		submitTemplate_flag = false;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = true;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = false;
		newPrg_flag = false;
		newDir_flag = true;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = false;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}

	/**
	 * Sets the actions for the ~tempPDS directory. They match RemoteLibs except that delete and
	 * close-directory are enabled and new directory is not.
	 */
	public void activateTempPDSDir() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for ~tempPDS node");
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = false;
		copyFile_flag = false;
		cutFile_flag = false;

		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = false;
		submitTemplate_flag = false;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = true;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = true;
		newPrg_flag = false;
		newDir_flag = false;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = true;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}
	

	/**
	 * This sets only part of the flags. Browse, copy, copy-list, remote-path, the compare flags,
	 * close-directory, refactButton and the first-level node flags keep whatever an earlier call
	 * left. Of the remaining actions, only combine JCL, change and remap encoding, view archive
	 * and rename end up enabled.
	 */
	public void disableArchive() {
		final String prefixStr = "TreeContextMenu::disableArchive:: ";
		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		newPrg_flag = false;
		newDir_flag = false;

		quickSearch_flag = false;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;

		submitJob_flag = false;
		submitTemplate_flag = false;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = true;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;

		searchItem_flag = false;

		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		
		changeEncoding_flag = true;
		remapEncoding_flag = true;
		syncArchive_flag = false;
		viewArchive_flag = true;
		itemCount_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;
		
		updateZos_flag = false;
		renamePrg_flag = true;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		cutFile_flag = false;
		delPrg_flag = false;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		// Resets the label to its initial value, so a changed label does not carry into this
		// state.
		receiveFromZosText = "Receive from z/OS";
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
	}
 

    /**
     *
     * disableJesOptions - sets the menu option flags for the selected item:
     * non-JES items only lose the JES queue options, JES items get most
     * editing and transfer options disabled
     */
    public void disableJesOptions(TreeItem item) {
    	String prefixStr = "TreeContextMenu::disableJesOptions::";
    	Guilog.out_println("TreeContextMenu::disableJesOptions:: ENTER");
    	if(item==null) {
    		Guilog.out_println("TreeContextMenu::disableJesOptions:: item == null detected; EXIT");
    		return;
    	}
    	if(item.isDisposed()) {
    		Guilog.out_println("TreeContextMenu::disableJesOptions:: item.isDisposed() == true detected; EXIT");
    		return;
    	}

    	// The item's data must be a non-null TreeData; any other data type throws
    	// ClassCastException here, and null data throws NullPointerException on the next line.
    	TreeData td = (TreeData)item.getData ();

    	// Non-JES items only clear the five JES queue flags and return; every other flag keeps
    	// whatever value it already had.
    	if(!td.getIsJesPath()){
    		refreshJesQue_flag = false;
            refreshRetrieveJesQue_flag = false;
            syncJesQue_flag = false;
            retrJesQue_flag = false;
            purgeJesQue_flag = false;
            Guilog.out_println("TreeContextMenu::disableJesOptions:: isJesPath() == false; EXIT");
    		return;
    	}
        
    	// For JES items, retrieve and purge start enabled, and the subtype branches below narrow
    	// them again.
    	retrJesQue_flag =true;
        purgeJesQue_flag =true;

        submitJob_flag = false;
        submitTemplate_flag = false;
        refactorJCL_flag = false;

        combineJCL_flag = true;


        renameFiles_flag = false;
        repairFileNames_flag = false;
        undoRenameFiles_flag = false;
        redoRenameFiles_flag = false;
        importFiles_flag = false;
        newPrg_flag = false;
        newDir_flag = false;
        quickSearch_flag = false;
        searchReplace_flag = false;
        undoSearchReplace_flag = false;
        redoSearchReplace_flag = false;
        viewSearchReplace_flag = false;

        refactButton_flag = false;
        refactorJCL_flag = false;
        combineJCL_flag = false;
        refacType_flag = false;
        undoRefacType_flag = false;

        updateZos_flag = false;
        sendToZos_flag = false;

        cutFile_flag = false;
        pasteFile_flag = false;
        undoPasteFile_flag = false;
        redoPasteFile_flag = false;

        receiveFromZos_flag = false;
        receiveDsnList_flag = false;
        receivePdsList_flag = false;
        
        renamePrg_flag = false;
    	renamePrg2_flag = false;

        syncWithZos_flag = false;
        
        syncEncoding_flag = false;
        changeEncoding_flag = true;
        remapEncoding_flag = true;

        syncArchive_flag = false;

        comparePrg_flag = true;
        compareToPDS_flag = false;
        compareArch_flag = false;
        compareTimeToPDS_flag =false;

        delPrg_flag = false;
        restorePrg_flag = false;
        browsePrg_flag = true;


    	  // Three subtypes are handled: InertTreeData, InertJesTreeData, and everything else,
    	  // which the log treats as XMLData.
    	  if(td instanceof InertTreeData){
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof InertTreeData");
          	// Only a node whose tree path holds exactly one element gets the "JES Tab Open" label;
          	// browsePrgText is not set back anywhere in this method.
          	if (td.getPathInTreeNodes().size() == 1){
          		browsePrgText = "JES Tab Open";
          	}
        	retrJesQue_flag = false;
          }else if(td instanceof InertJesTreeData){
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof InertJesTreeData");
            refreshJesQue_flag = false;
            refreshRetrieveJesQue_flag = false;
            syncJesQue_flag = false;
            // The suffix test ignores case, so a path ending in "JOB1_OUTPUT" enables both
            // retrieve and purge, while "JOB1_LOG" disables both.
            retrJesQue_flag =td.getFullPath().toLowerCase().endsWith("_output");
            purgeJesQue_flag =td.getFullPath().toLowerCase().endsWith("_output");


            syncEncoding_flag = true;
            syncArchive_flag = true;
            browsePrg_flag = false;
          } else {
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof XMLData");
            retrJesQue_flag =true;
            purgeJesQue_flag =true;

          	// The ".lst" test is case-sensitive and is checked before "_output". So "a.lst"
          	// disables both options, while "a.LST" falls through to the "_output" test.
          	if(td.getFullPath().endsWith(".lst")){
            	purgeJesQue_flag =false;
            	retrJesQue_flag =false;
            }else if (!td.getFullPath().toLowerCase().endsWith("_output"))
              	retrJesQue_flag =false;
          }
    	Guilog.out_println("TreeContextMenu::disableJesOptions:: EXIT");
    }
    
    

	/**
     *action: Receive program from zos to be used in a File Compare
     *input: shell of tree and treedata of selected object
     *output: file location of PDS retrieved to outPath
     *operation is carried out using FtpTransferSimple to allow
     *cancellation and transfer status to be displayed
     */
	public static String receiveForPdsCompare(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog){
		String prefixStr = "TreeContextMenu::receiveForPdsCompare:: ";
		Guilog.out_println("TreeContextMenu::receiveForPdsCompare:: ENTER");
		//return value is file or null if quit
		if(!(selectedData instanceof XMLData)) return null;
		String fullPath = selectedData.getFullPath();
		String progName = Install.inputfileName2(fullPath);
		String remoteProg = progName;// local vs remote name
		// The temporary copy goes into "~tempPDS" under the directory that Install.inputPathDrop
		// gives for the selected file, not under the file itself.
		String outPath = Install.inputPathDrop(fullPath)+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		// The dialog's initial PDS is only prefilled when the node has its remote flag set;
		// otherwise it opens with null.
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
		// A caller-supplied dialog is reused as is: its PDS and file name are taken without
		// prompting again.
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
			,"Receive from PDS for File Compare"
			,remotePDS );
			newDialog.setFileEnableFlag(true);
			//match the transfer encoding to the local file
			LocalFilesCodeset localCodeset = new LocalFilesCodeset(pShell,new File(fullPath));
			String encoding =	localCodeset.getFileCredentials().LCL_codeset_name;
			newDialog.setTransferUserEncoding(encoding);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), "Receive ");
			//PDS MODE
			if(remotePDS==null){
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		// From here on, the local and remote names come from the dialog's file name, not from the
		// selected node.
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name
		File new_file = new File(outPath+File.separator+progName);
		boolean stop_flag;
		stop_flag = false;
		// A leftover copy is offered for reuse. Yes returns it with no transfer; No deletes it and
		// receives it again.
		if(new_file.exists()){
			long time_inmilliseconds = new_file.lastModified();
			SimpleDateFormat sdf =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			GregorianCalendar calendar = new GregorianCalendar
						(TimeZone.getTimeZone("US/Central"));
			calendar.setTimeInMillis(time_inmilliseconds);
			sdf.setTimeZone(calendar.getTimeZone());
			String msg= "Caution, a temporary copy of z/OS program '"
					  + progName
					  + "' exists."
					  +"\nTime last Update: "
					  + sdf.format(calendar.getTime());
			msg+="\n\nWould you like to use it for this Compare?";
			int style = SWT.NONE;
			String title = "Select Option";
			YesNoDialog dialog=new YesNoDialog
			(display,pShell,style,title,msg,"   &Yes   ","   &No   ",true,SWT.ICON_QUESTION);
			dialog.open();
			if(dialog.getHitYes()){
				return new_file.toString();
			}else{
				(new_file).delete();
			}
		}
		if(!new File(outPath).exists())
			Install.createPath(new File(outPath+File.separator+"dummy"));
			//-----------------------------------------------------------------------------
			//Retrieve started here
			boolean success_flag = true;
			final String emessage
			= "TreeContextMenu: Receive for "
			+ progName+" failed. make sure FTP is connected.";
			//return new file location if success or null if cancel
			final RemoteFileDialog sync_newDialog = newDialog;
			final String sync_remotePDS = remotePDS;
			final String sync_remoteProg = remoteProg;
			final String sync_outPath = outPath;
			final String sync_progName = progName;

			FtpRunnable ftpCommJob=new FtpRunnable(){
				public void run(TransferDialog trDialog) throws FtpException, IOException{
					ClientFTP clientFTP
					= Install.getFtpDialog().getClientFTP();
					clientFTP.setTransferCodesetOptions(
					sync_newDialog.transferEncoding_name);
					boolean successFlag = clientFTP.ftp_zos_receivePDSfile(
							 sync_remotePDS
							, sync_remoteProg
							, sync_outPath
							, sync_progName
							, trDialog
					);
					// A false return from the receive marks the job as failed instead of throwing.
					setFailed(!successFlag);
				}

			};

			String title = Install.getDlgTitle("Retreieve for File Compare");
			boolean enableStop=true;
			FtpTransferSimple ftpSimple
			= new FtpTransferSimple(pShell
			, SWT.DIALOG_TRIM
			, title
			, true//enableCancelOption
			, ftpCommJob);

			// The first and last characters of remotePDS are stripped, for example "'A.B'" becomes
			// "A.B". A value shorter than two characters throws StringIndexOutOfBoundsException.
			ftpSimple.setInitStatusMsg("Retrieving PDS member: "+remotePDS.substring(1,remotePDS.length()-1)+"("+progName+")");
			ftpSimple.setUpdateInterval(1024);
			// Only a cancel or an FtpException returns null, and both delete the partial file
			// first. Once run() returns normally, the built path is returned.
			try{
				success_flag = ftpSimple.run();
			}catch (CancelException ex){
				Guilog.out_println(prefixStr + "CancelException handled; deleting file "+new_file.getPath());
				new_file.delete();
				return null;
			}catch(FtpException ex){
				String rmessage
				= "Receive for "
				+ progName
				+" failed.\n\n"
				+ emessage
				;
				new_file.delete();
				TroubleWidget.open(rmessage.toString());
				return null;
			}
		Guilog.out_println("TreeContextMenu::receiveForPdsCompare:: EXIT");
		return outPath+File.separator+progName;
	}
	/**multifile compare*/
	public static String receiveMultiPdsCompare(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog){
		String prefixStr = "TreeContextMenu::receiveMultiPdsCompare:: ";
		Guilog.out_println("TreeContextMenu::receiveMultiPdsCompare:: ENTER");
		//return value is file or null if quit
		String fullPath = selectedData.getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		// Unlike the single-file compare, outPath here is "~tempPDS" under the selected path
		// itself.
		String outPath = fullPath+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(fullPath);
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
			,"Select PDS for Multiple Remote Files Compare"
			,remotePDS );
			//controls text field
			newDialog.setFileEnableFlag(false);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), " Select ");
			//PDS MODE
			if(remotePDS==null){
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name

		RemoteFileCompareManager remoteManager=new RemoteFileCompareManager(pShell);
		// The download goes through RemoteFileCompareManager into the selected node's path. A
		// false result makes this method return null.
		boolean result
		= remoteManager.downloadRemotePDS(
				 selectedData
				,newDialog
				,selectedData.getFullPath()
				,remotePDS
		);
		Guilog.out_println("TreeContextMenu::receiveMultiPdsCompare:: EXIT");
		if(!result) return null;
		return outPath;
	}

	public static String receiveMultiTimeStampPdsCompare(
		 Shell pShell
		,TreeData selectedData
		, RemoteFileDialog i_newDialog
		,CTabFolder i_folder){
		String prefixStr = "TreeContextMenu::receiveMultiTimeStampPdsCompare::";
		Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::ENTER");

		//return value is file or null if quit
		if(selectedData instanceof XMLData){
			Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::selectedData instanceof XMLData; EXIT");
			return null;
		}
		String fullPath = selectedData.getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		String outPath = fullPath+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(fullPath);
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
			,"Select PDS for Multiple Remote Files Time Stamp Compare"
			,remotePDS );
			//controls text field
			newDialog.setFileEnableFlag(false);
			// Text codeset selection is enabled in this dialog, unlike the plain multi-file
			// compare.
			newDialog.setTextCodeset(true);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), " Select ");
			//PDS MODE
			if(remotePDS==null){
				Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::remotePDS == null; EXIT");
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name
		TimeStampCompareManager remoteTimeStampManager
		=	new TimeStampCompareManager(pShell);

		// The timestamp compare runs inside the given tab folder. Its outcome does not affect the
		// returned path.
		remoteTimeStampManager.open(
				  i_folder
				, selectedData
				, newDialog
				, selectedData.getFullPath()
		);

		Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::EXIT");
		return outPath;
	}

	public static String generateSingleTree(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog
			,CTabFolder i_folder){
		String prefixStr = "TreeContextMenu::generateSingleTree::";
		Guilog.out_println("TreeContextMenu::generateSingleTree::ENTER");

		//return value is file or null if quit
		if(selectedData instanceof XMLData){
		Guilog.out_println("TreeContextMenu::generateSingleTree::selectedData instanceof XMLData; EXIT");
			return null;
		}
		String fullPath = selectedData.getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		String outPath = fullPath+File.separator+"~tempPDS";

		// The tree view is opened in i_folder. The returned path is only computed and is not
		// checked for existence.
		GuiTreeManager singleTreeManager
		=	new GuiTreeManager(pShell);

		singleTreeManager.open(
				  i_folder
				, selectedData
				, selectedData.getFullPath()
		);

		Guilog.out_println("TreeContextMenu::generateSingleTree::EXIT");
		return outPath;
	}
	/**
	 *action: Receive a DSN list from zos via RemoteDsnListDialog
	 *input: shell of tree and treedata of selected object
	 *output: location of the list file under outPath, or null if cancelled
	 */
		public static String receiveDsnListFromZos(
				 Shell pShell
				,TreeData selectedData
				,TreeContextMenu contextMenu
		){
			String prefixStr = "TreeContextMenu::receiveDsnListFromZos:: ";
			Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: ENTER");
			Tree<TreeData> dataTree;
			// The deletion check and the read of the data tree share NodeFactory's lock, so no
			// other holder of that lock can remove the node between the two.
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()){
					Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
					Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: selectedData.isDeleted()==true; EXIT");
					return null;
				}
				dataTree = selectedData.getDataTree();
			}
			//return value is file or null if quit
			if(selectedData instanceof XMLData)
				return null;
			RemoteFileDialog i_newDialog = null;
			String fullPath = selectedData.getFullPath();
			String fileName = "#dsnlist.txt";
			String remoteProg = fileName;// local vs remote name
			String outPath = fullPath+File.separator+"~tempPDS";
			RemoteDsnListDialog dsnDialog = null;
			String remotePDS = null;// Initial PDS dir view to display
			if(selectedData.getRemoteFlag())//only works if remote is connected
				remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
			dsnDialog = new RemoteDsnListDialog(
			 pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
			,"Receive DSN List from z/OS" );

			// The dialog returns null on cancel, which ends the method before any refresh.
			String dsnListFile = dsnDialog.open("Receive ", fullPath, fileName);
			if(dsnListFile==null){
				return null;
			}
			File memberList = new File(outPath+File.separator+dsnListFile);
			Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: EXIT");
			//refresh the tree after receiving the list
			RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree,"RefreshInstance_TCM32" );
			refreshObj.open(pShell);
			// The path is built from the fixed name, not from the dialog's return value. For a
			// full path of "/w/DS" it gives "/w/DS/~tempPDS/#dsnlist.txt".
			return outPath+File.separator+fileName;
		}


		/**
		 *action: Receive a PDS/PDSE member list from zos via RemoteMemberListDialog
		 *input: shell of tree and treedata of selected object
		 *output: location of the list file under outPath, or null if cancelled
		 */
			public static String receivePdsListFromZos(
					 Shell pShell
					,TreeData selectedData
					,TreeContextMenu contextMenu
			){
				String prefixStr = "TreeContextMenu::receiveMemberListFromZos:: ";
				Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: ENTER");
				Tree<TreeData> dataTree;
				// As in receiveDsnListFromZos, the deletion check and the read of the data tree
				// are done under the same lock.
				synchronized(NodeFactory.getLockObj()){
					if(selectedData.isDeleted()){
						Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
						Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: selectedData.isDeleted()==true; EXIT");
						return null;
					}
					dataTree = selectedData.getDataTree();
				}
				//return value is file or null if quit
				if(selectedData instanceof XMLData)
					return null;
				RemoteFileDialog i_newDialog = null;
				String fullPath = selectedData.getFullPath();
				String fileName = "#memlist.txt";
				String remoteProg = fileName;// local vs remote name
				String outPath = fullPath+File.separator+"~tempPDS";
				RemoteMemberListDialog listDialog = null;
				String remotePDS = null;// Initial PDS dir view to display
				if(selectedData.getRemoteFlag())//only works if remote is connected
					remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
				listDialog = new RemoteMemberListDialog(
				 pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
				,"Receive PDS/PDSE Members List from z/OS" );

				// The dialog returns null on cancel, which ends the method before any refresh.
				String memListFile = listDialog.open("Receive ", fullPath, fileName);
				if(memListFile==null){
					return null;
				}
				File memberList = new File(outPath+File.separator+memListFile);
				Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: EXIT");
				//refresh the tree after receiving the list
				RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree,"RefreshInstance_TCM33" );
				refreshObj.open(pShell);
				// The path is built from the fixed "#memlist.txt", giving for example
				// "/w/DS/~tempPDS/#memlist.txt".
				return outPath+File.separator+fileName;
			}
	
	/*******************************************************
	 *
	 * Display the new file name dialog.
	 *
	 *******************************************************/

	public static NewDialogArgs newFileName0( Shell pShell,  String i_dir,
            String i_file, boolean i_replace, boolean i_renameOn, boolean i_creatingNew, String title, boolean i_duplicate )
	{
		NewFileDialog newDialog = new NewFileDialog( pShell, 1, title);
		boolean renameOn = i_renameOn;
		File newname = newDialog.open ( i_dir, i_file, i_replace, renameOn, i_duplicate, i_creatingNew );
		boolean create = newDialog.getCreate();
		boolean replace = newDialog.getReplace();
        boolean cancel = newDialog.getCancel();
        boolean replaceFile = newDialog.getReplaceFile();
		NewDialogArgs returnArgs = new NewDialogArgs(create,replace,cancel,replaceFile, null);
		// When the dialog returns no file, newFile stays null: the constructor's null replaces the
		// "" default. When replace is chosen, the original i_file name is returned rather than the
		// dialog's result.
		if( newname != null) {
			if( replace ){
				returnArgs.newFile = i_file.toString();
				return returnArgs;
			} else {
				returnArgs.newFile = newname.toString();
				return returnArgs;
			}
		}
		return returnArgs;
	}

    /*******************************************************
     * Display the new file name dialog with the replace
     * force option.
     *******************************************************/

    public static NewDialogArgs newFileName1( Shell pShell, String i_dir,
            String i_file, boolean i_replace, boolean i_renameOn, String title, boolean i_duplicate, boolean i_replaceForce)
    {
        NewFileDialog newDialog1 = new NewFileDialog( pShell, 1, title);
        boolean renameOn = i_renameOn;
        File newname = newDialog1.openX ( i_dir, i_file, i_replace, renameOn, i_duplicate, i_replaceForce);
        boolean create = newDialog1.getCreate();
        boolean replace = newDialog1.getReplace();
        boolean cancel = newDialog1.getCancel();
        boolean replaceFile = newDialog1.getReplaceFile();
        boolean replaceForce = newDialog1.getReplaceForce();
        NewDialogArgs returnArgs = new NewDialogArgs(create,replace,cancel,replaceFile, null);
        if( newname != null) {
            if( replace ){
                returnArgs.newFile = i_file.toString();
                return returnArgs;
            } else {
                returnArgs.newFile = newname.toString();
                // replaceForce is only copied on the non-replace path. On the replace path and on
                // a null result it stays false.
                returnArgs.replaceForce = replaceForce;
                return returnArgs;
            }
        }
        return returnArgs;
    }


	/**
	 * Result holder for the new-file dialogs. newFile is null unless the dialog returned a name.
	 *
	 * Result of the new-file and rename dialogs. A null newFile means the user cancelled, and
	 * callers return at once. replaceForce is not set by the constructor, so it stays false unless
	 * the dialog sets it later.
	 *
	 * Result of the new-name dialog. A null newFile means the user cancelled; replaceFile asks to
	 * overwrite the existing target. replaceForce is not set by the constructor and starts false.
	 */
	private static class NewDialogArgs{
		private boolean create = false;
		private boolean replace = false;
		private boolean cancel = false;
		private boolean replaceFile = false;
        private boolean replaceForce = false;
		private String newFile = "";
		public NewDialogArgs( boolean i_create, boolean i_replace, boolean i_cancel, boolean i_replaceFile, String i_newFile)
		{
			 create = i_create;
			 replace = i_replace;
			 cancel = i_cancel;
			 replaceFile = i_replaceFile;
			 newFile = i_newFile;
		}
	}

    /*******************************************************
	 *
	 * Select a file to duplicate -- return the selection
	 * or NULL if it fails.
	 *
	 **********************************************************/

	public static String newFileSelection( Shell pShell, TreeData selectedData, String fileType_filter)
	{
		Guilog.out_println( "TreeContextMenu::newFileSelection:: ENTER");

		// Browsing starts in the template directory, and only the single given file type is
		// offered. A cancelled selection returns null.
		String selFile = Install.templateDir.toString();

		ArrayList<String> filterArray = new ArrayList<> (0);
		filterArray.add (fileType_filter); // -- Limit selection to the given file type


		SelectInterface selectInterface = new SelectInterface(pShell, Install.getFtpDialog());
		String from_path = selectInterface.openWithFilter(selFile.toString(), filterArray);

		if( from_path == null){
			return null;
		}
		Guilog.out_println( "TreeContextMenu::newFileSelection:: from_path="+from_path);
		
		Guilog.out_println( "TreeContextMenu::newFileSelection:: EXIT");
		return from_path;
	}

	/*******************************************************
	 * Returns true if a file with the same base name already
	 * exists under the path of the remote node.
	 *******************************************************/

	public static boolean isRemoteDuplicate( Shell pShell, TreeData selectedData, String newFile)
	{
		String fullPath = null;
		// The lock is held only to read the remote flag and path. The directory listing below runs
		// outside it. Local nodes are never reported as duplicates.
		synchronized( NodeFactory.getLockObj())
		{
			if(!selectedData.getRemoteFlag())
				return false;		
			fullPath = selectedData.getFullPath();
		}		


		ValFileName valFile = new ValFileName();
		valFile.setIgnoreMessage(true);

		boolean valid_name = valFile.validateName( pShell, newFile, 8);

		// Remove the extension
		String tempNew = Install.inputfileDropExt( newFile);

		if( valid_name){

			// Names are compared without extension and ignoring case, so "PROG.cbl" and "prog.jcl"
			// count as duplicates. A name that fails validation always returns false.
			String fileList[] = new File( fullPath).list();

			for( int j2=0; j2 < fileList.length; j2++)
			{
				String tempOld = Install.inputfileDropExt( fileList[j2]);

				if( tempOld.equalsIgnoreCase( tempNew))
					return true;
			}

			return false;
		} else {
			return false;
		}
	}


	/*******************************************************
	 *
	 * Paste interface that expects a TreeData source
	 *
	 *******************************************************/

	public static void pasteInterface( Shell pShell, TreeData selectedData,
			TreeData pasteFromData, String option1, String option2,
			boolean importWidget, String importFile)
	{
		PasteFileManager pasteManager = new PasteFileManager();
		pasteManager.pasteInterface(pShell, selectedData, pasteFromData,
				option1, option2, importWidget, importFile);
	}
	/*******************************************************
	 *
	 * Paste interface that expects a String path
	 *
	 *******************************************************/

	public static void pasteInterface2( Shell pShell, TreeData selectedData,
            String pasteFromPath, String option1, String option2,
            boolean importWidget, String importFile)
    {
        PasteFileManager pasteManager = new PasteFileManager();
        pasteManager.pasteInterface2(pShell, selectedData, pasteFromPath,
                option1, option2, importWidget, importFile);
    }

	
	/**********************************************************
	 *
	 * Adjusts the archive through AdjustArchiveManager.
	 * 
	 * @param pShell        Parent shell.
	 * @param archiveFile   Archive to use in the operation.
	 * @param replace       True if an existing archive file should be overwritten.
	 * @throws IOException
	 *
	 ***********************************************************/

	public static void adjustArchive( Shell pShell, final File archiveFile, boolean replace )
		throws IOException{
		AdjustArchiveManager archiveManager = new AdjustArchiveManager();
		archiveManager.adjustArchive(pShell, archiveFile, replace);
	}
	
	
	// ----------------------------------------------------------------
	//
	// Refresh from archive
	//
	// ----------------------------------------------------------------

	public boolean refreshFromArchivePurge(String selPath){
		// The true flag selects the purging refresh. refreshFromArchiveNopurge passes false and is
		// otherwise identical.
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, true);

	}
	public boolean refreshFromArchiveNopurge(String selPath){
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, false);
	}

	/*******************************************************
	 *
	 * Retrieve a JES queue item. On failure the previous
	 * copy ("~") is restored.
	 *
	 *******************************************************/

	private static void retrJesQue(Shell  pShell, String filePath, FtpTransferSimple ftpSimple )
	{
		Guilog.out_println("TreeContextMenu::retrJesQue:: ENTER");
		String savePath = filePath;
		Guilog.out_println("TreeContextMenu:: retrJesQue enter: path="+filePath);

		// Nothing is transferred when the JES stub for this path is already loaded. The user is
		// told instead.
		boolean loaded_file = Install.isDummyJesStubLoaded( new File(filePath));
		
		if( loaded_file )
		{
			String msg = "JES file is already downloaded";
			TroubleWidget.open(pShell, msg);
			return;
		}
		boolean failed = false;
        boolean success_flag = true;

        boolean openTrouble = true;

			String job_name = Install.inputfileName( filePath);
			File dummyfile = new File(filePath);
			// The runnable receives the parent path and the job name separately. savePath keeps
			// the full path for the restore step.
			filePath = Install.inputPathDrop(filePath);
			
			final String sync_filePath = filePath;

			final String failMsg = "TreeContextMenu: Retrieve for "+
		    job_name + " failed. make sure FTP is connected.";

			final Shell pShell_f = pShell;

			FtpRunnable ftpCommJob = new FtpRunnable(){
				public void run( TransferDialog trDialog)
					throws FtpException, IOException
					{
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					boolean successFlag =
							clientFTP.ftp_zos_retrJesQue( pShell_f, sync_filePath,
									job_name, trDialog );
					if( !successFlag){
						setFailed(true);
					}
					else
						setFailed(false);
					}
			};

			boolean enableStop = true;
			ftpSimple.setEnableStop(enableStop);
			ftpSimple.setUseBeep(true);
			ftpSimple.setUpdateInterval(1024);
			ftpSimple.setFtpRunnable(ftpCommJob);
			ftpSimple.setJesFlag(true);
			ftpSimple.setJesNodePath(sync_filePath);
			


			try{
				success_flag = ftpSimple.run();
				
			}catch(CancelException | FtpException ex){
				failed = true;
			}
			
            // Only a thrown CancelException or FtpException sets failed. A false return from run()
            // leaves the files on disk untouched.
            if (failed) {

                File jesFileX = new File(savePath);
                File jesFileY = new File(savePath + "~");
                File jesFilez = new File(savePath + "~~");
                if (jesFileX.exists() && jesFileY.exists()) {

                    boolean renamed = false;
                    // The failed download and the previous copy are swapped through the "~~" name,
                    // and the "~~" file is then deleted. The result is that the "~" copy becomes
                    // the file again and the failed download is discarded.
                    renamed = jesFileX.renameTo(jesFilez);
                    renamed = jesFileY.renameTo(jesFileX);
                    renamed = jesFilez.delete();

                } else if (jesFileX.exists()) {

                    // With no "~" copy there is nothing to restore. A directory node only gets its
                    // modification time set to now.
                    if (jesFileX.isDirectory()) {
                        long current_milliseconds = System.currentTimeMillis();

                        jesFileX.setLastModified(current_milliseconds);

                    }
                }
            } 

		Guilog.out_println( "TreeContextMenu:: retrJesQue: exit success="+success_flag);
		Guilog.out_println("TreeContextMenu::retrJesQue:: EXIT");

	}


	/*******************************************************
	 * Retrieve a JES queue item with ASCII transfer.
	 *******************************************************/

	private static void retrJesQueInert(Shell  pShell, String filePath, FtpTransferSimple ftpSimple )
	{

		Guilog.out_println("TreeContextMenu::retrJesQueInert:: ENTER");
		String savePath = filePath;

	    Guilog.out_println("TreeContextMenu:: retrJesQueInert: path="+filePath);
	


		boolean failed = false;
        boolean success_flag = true;

		boolean openTrouble = true;

	    String job_name = Install.inputfileName( filePath);
		File dummyfile = new File(filePath);
		filePath = Install.inputPathDrop(filePath);

		final String sync_filePath = filePath;

		final String failMsg = "TreeContextMenu: Retrieve for "+
				job_name + " failed. make sure FTP is connected.";

		final Shell pShell_f = pShell;

		FtpRunnable ftpCommJob = new FtpRunnable(){
			public void run( TransferDialog trDialog)
					throws FtpException, IOException
			{
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				// The client is switched to ASCII before the retrieve. This is the only difference
				// in the transfer from retrJesQue.
				clientFTP. setTransferCodesetOptions(TransferCodeset.ASCII);

				boolean successFlag =
						clientFTP.ftp_zos_retrJesQue( pShell_f, sync_filePath,
								job_name, trDialog );
				if( !successFlag){
					setFailed(true);
				} else {
					setFailed(false);
				}
			}
		};

		boolean enableStop = true;
		ftpSimple.setEnableStop(enableStop);
		ftpSimple.setUseBeep(true);
		ftpSimple.setUpdateInterval(1024);
		ftpSimple.setFtpRunnable(ftpCommJob);
	    ftpSimple.setJesFlag(true);
		ftpSimple.setJesNodePath(sync_filePath);

		
		try{
			
			success_flag = ftpSimple.run();
			
		 } catch( CancelException | FtpException ex){
                failed = true;
         }

		if (failed) {

			File jesFileX = new File( savePath );
			File jesFileY = new File( savePath+"~" );
			File jesFilez = new File( savePath+"~~" );
			if( jesFileX.exists() && jesFileY.exists() ){

				boolean renamed = false;
				// Same three-way swap as retrJesQue, but the last step renames "~~" back to "~"
				// rather than deleting it. The failed download survives as the "~" copy.
				renamed = jesFileX.renameTo( jesFilez );
				renamed = jesFileY.renameTo( jesFileX );
				renamed = jesFilez.renameTo( jesFileY );

			}
        } 
	
		Guilog.out_println("TreeContextMenu:: retrJesQueInert: exit success=" +success_flag);
		Guilog.out_println("TreeContextMenu::retrJesQueInert:: EXIT");

	}

	/*******************************************************
	 *
	 * Reload the JES queue listing of an inert node.
	 * @param pShell
	 * @param selectedData
	 * @return    result message, or null if the node is not inert
	 *******************************************************/

	private static String reloadJesQueue( Shell pShell,
			TreeData selectedData, String dlgStatusMsg, boolean synch, boolean delete_onEmpty){
		final String prefixStr = "TreeContextMenu::reloadJesQueue:: ";
		Guilog.out_println( prefixStr+"ENTER");
		long startTimeMs = System.currentTimeMillis();

		// Returns null for any node that is not an InertTreeData. Otherwise the result is
		// "successful", "emptyJesqueue", or the deleted-node message.
		if( !(selectedData instanceof InertTreeData))
		{
			return null;
		}

		String rmessage = "successful";
		String filePath = null;
		
		int item_count = 0;
		org.eclipse.swt.widgets.Tree swtTree = null;
		String reloadDirName = null;
		String dirName = null;
		

		ArrayList<TreeData> childDataList = null;
		ArrayList<String> inertJesFileList = null;  // all inert jes files
		
		ArrayList<TreeData> childList = null;
		FtpTransferSimple ftpSimple = null;

		try{

			// Everything the rest of the method reads from the node is copied under the tree lock.
			// The FTP work afterwards then runs without holding it. A node deleted by another
			// thread ends the method with a message instead of a refresh.
			synchronized ( NodeFactory.getLockObj())
			{
				if( selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return "Tree node was deleted by another thread.";
				}

				item_count = selectedData.getTreeNode().getCount();
				inertJesFileList = new ArrayList<String>(item_count);
				childList = NodeFactory.getChildList(selectedData);
				swtTree = selectedData.getTree();
				filePath = selectedData.getFullPath();
				reloadDirName = selectedData.getPathInTreeNodes().getFirst();

			}


			String title = Install.getDlgTitle( "Refresh Jes Queue");
			ftpSimple = new FtpTransferSimple( pShell, SWT.DIALOG_TRIM, title);
			ftpSimple.setCloseDelay(0);
			ftpSimple.setUseBeep(false);
			
			boolean wakeUp = true;
            boolean jesFlag = true;

			ftpSimple.open(Install.getFtpDialog(), true, true, selectedData.getFullPath());

			// Collect the inert JES children, then remove child files that were not loaded.

			for( TreeData elem: childList)
			{
				if( elem instanceof InertJesTreeData )
				{
					inertJesFileList.add(elem.getFullPath());
				}
			}
			
			// Every child whose stub is not loaded is removed from disk before the listing is
			// fetched. inertJesFileList was filled first, so those paths are still checked by the
			// purge below.
			for( TreeData elem: childList)
			{
				boolean loaded_file = Install.isDummyStubLoaded( new File(elem.getFullPath()));
				
				if( !loaded_file )
					new File(elem.getFullPath()).delete();
				
			}

			long endTimeMs = System.currentTimeMillis();
			// Elapsed times are logged separately for the local cleanup (1) and for the listing
			// transfer (2).
			Guilog.out_println(prefixStr+"(1) time to complete="+(endTimeMs-startTimeMs));

			dirName = Install.inputfileName( filePath);
			
			boolean success_flag = true;
			final String failMsg = "TreeContextMenu: Refresh for "+
			dirName + " failed. make sure FTP is connected.";

			long startTimeMs2 = System.currentTimeMillis();
			final String sync_filePath = filePath;

			FtpRunnable ftpCommJob = new FtpRunnable(){
				public void run( TransferDialog trDialog)
						throws FtpException, IOException
				{
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					// The listing is fetched in ASCII. sync_filePath is final so the anonymous
					// runnable can read it.
					clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
					boolean successFlag = clientFTP.ftp_zos_listJesQue( sync_filePath, trDialog);
					if( !successFlag){
						setFailed( true);
					}else {
						setFailed( false);
					}
				}
			};


			ftpSimple.setFtpRunnable(ftpCommJob);
			ftpSimple.setUpdateInterval(1024);
			ftpSimple.setInitStatusMsg("Refresh from:  "+reloadDirName);
			ftpSimple.setFinalProgress("");
			ftpSimple.setFinishedMsg("Jes queue list received.");
			ftpSimple.setUseBeep(true);
			 try{
					 success_flag = ftpSimple.run();
				Guilog.out_println( prefixStr+"run() returned success_flag=="+success_flag);
				long endTimeMs2 = System.currentTimeMillis();
				Guilog.out_println(prefixStr+"(2) time to complete="+(endTimeMs2-startTimeMs2));

			} catch( CancelException ex){
                success_flag = false;
			} catch( FtpException ex){

				success_flag = false;
				String emessage = ex.getMessage();
				// A "550" reply is treated as an empty JES queue, and the whole refresh still
				// counts as successful. In synch mode, or with delete_onEmpty, the jobs list file
				// is recreated empty. Otherwise the reply text is shown to the user.
				if( emessage.startsWith("550")){
					rmessage = "emptyJesqueue";
					if( synch){
						// Replace the job listing with an empty file.
						success_flag = true;

						File jobslist = new File(filePath+File.separator+ Install.jesJobsList);
						jobslist.delete();

						Install.createFile(jobslist);

					} else if( delete_onEmpty ){


						File jobslist = new File(filePath+File.separator+ Install.jesJobsList);
						jobslist.delete();

						Install.createFile(jobslist);
						emessage = "z/OS JES queue is empty";
						success_flag = true;
                       
					} else {
						success_flag = true;
						TroubleWidget.open(pShell, emessage);

					}
				}
			}

			//
			//	now purge "hanging" input jes directories which no longer
			//	satisfy "xxx_output" display criteria
			//

			if( (synch) && (success_flag) )
			{
				Guilog.out_println(prefixStr+"synch && success_flag condition:: ENTER");
			
				// The jobs list written by the listing transfer is read back here. Each line is
				// trimmed.
				String job_list = filePath + File.separator + Install.jesJobsList;
				HistoryFileManager historyManager = new HistoryFileManager();
				boolean trim = true;
				boolean fix_separator = false;
				String[] jlistArray = historyManager.loadFileStringArray(
							null, job_list, trim, fix_separator);

				ArrayList <String> jobs = new ArrayList<String>(0);
				for( int i1 = 0; i1 < jlistArray.length; i1++ ){
					
					ArrayList<String> tempArray = ParseEztString.parseWords( jlistArray[i1], ' ');
					// Only lines with at least four words are used. The job name is built from
					// words 0, 1 and 3, joined by '_'. For example, "JOBA JOB00012 X OUTPUT"
					// becomes "JOBA_JOB00012_OUTPUT". Only names ending in "_output" or "_purged"
					// (any case) are kept.
					if( tempArray.size() >= 4 ){
						String tempjob = tempArray.get(0)+'_'+tempArray.get(1)+
								'_'+tempArray.get(3);
						if( ( tempjob.toLowerCase().endsWith( "_output") ) ||
							( tempjob.toLowerCase().endsWith( "_purged") ) ){
							jobs.add( tempjob);
						}
					}
				}

				boolean found = false;
				for( String elem: inertJesFileList)
				{
					Guilog.out_println("TreeContextMenu::reloadJesQueue:: purge jes directory elem="+elem);
					found = false;
					String itemFile = Install.inputfileName( elem);
					for( int i2 = 0;  i2 < jobs.size(); i2++){
							if( itemFile.equalsIgnoreCase( jobs.get(i2))){
								found = true;
								break;
							}
					}

					if( !found ){
						// This condition guards only the recursive delete below. A child is
						// removed only when its name ends in "_output" or "_purged" and it no
						// longer appears in the refreshed job list. Other inert JES children are
						// never deleted here.
						if( ( itemFile.toLowerCase().endsWith( "_output") ) ||
									( itemFile.toLowerCase().endsWith( "_purged") ) )
												
						FileService.recursiveDeleteDirs(new File(elem));
					}
				}

				Guilog.out_println("TreeContextMenu::reloadJesQueue:: synch && success_flag condition:: EXIT");
			}
			// The node is expanded even when the listing failed without throwing.
			NodeFactory.setExpanded(selectedData, true);
			
		} catch(CancelException ex){
			Guilog.out_println(prefixStr+
                    "CancelExcpetion caught; msg="+ex.getMessage());
            // A cancel is marked as success on the dialog before it is closed in the finally
            // block. An FtpException instead makes the dialog visible and beeps.
            ftpSimple.setSuccessFlag( true);
		}
	    catch(FtpException ex){
			Guilog.out_println(prefixStr+
					"FtpExcpetion caught; msg="+ex.getMessage());
			ftpSimple.setVisible(true);
			ftpSimple.beepDisplay();
		}
		finally{
			// The dialog is closed on every exit path once it has been created, including the
			// early exception paths.
			if( ftpSimple != null ){
				Guilog.out_println(prefixStr+"call ftpSimple.close()");
				ftpSimple.close();
			}
		}



		Guilog.out_println( prefixStr+"EXIT");
		return rmessage;
	}
	
	
	/**
	 * Refresh the JES job list browse screen.
	 *  
	 * @param pShell			- SWT shell
	 * @param i_folder			- SWT tabbed window
	 * @param selectedData		- tree data
	 */
	private static void refreshJobListBrowseScreen(final Shell pShell,
										           final CTabFolder i_folder,
										           TreeData selectedData ) {
		
		Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: ENTER");
		
		if ( i_folder == null ) {
			
			Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: i_folder == null; EXIT");
			
			return;
		}
		
	    ArrayList<TreeData>  dataList0 = null;
		ArrayList<TreeData>  dataList1 = null; 
		
		// The node lock stays held through the whole method, including the display.syncExec below,
		// which blocks until the GUI job has finished on the UI thread.
		synchronized( NodeFactory.getLockObj() ) {
			
			if ( selectedData.isDeleted() ) {
				Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: selectedData.isDeleted(); Invalid TreeData; EXIT");
				return;
			}
			
            /**
             * Find all children of the JES node. See if the JES jobs list browse file is one
             * of the children. Once found, bail out of for loop.
             */
		    ArrayList<TreeData>  childList = NodeFactory.getChildList( selectedData );
			
			Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: childList.size()=="+childList.size());
				
			if ( childList.size() == 0 ) {
				
				Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: childList.size()==0; EXIT");
				
				return;
			}
			
		    String jesNodePath = selectedData.getFullPath();
						
			/*
			 * get file path of the JES Jobs List (browse file) which exists in the JES node
			 */
		    String job_list = jesNodePath + File.separator + Install.jesJobsList;				// browse file 
		    
		    Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: job_list="+job_list );
		    
		    dataList0 = new ArrayList<TreeData>( childList.size() );					// data array for tree data not open in tab pane			
		    dataList1 = new ArrayList<TreeData>( childList.size() );					// data array for tree data open in tab pane
		    
			    for ( TreeData  itemData : childList ) {
				    if ( !(itemData instanceof XMLData) ) {
					     continue;
				    }
				    String  fullPath = itemData.getFullPath();
				  
				    Guilog.out_println( new StringBuffer("TreeContextMenu::refreshJobListBrowseScreen:: fullPath="+fullPath).toString() );
				    	
				    // The match is case-insensitive, and only the first matching child is handled
				    // because of the break below. Children that are not XMLData are skipped.
				    if ( fullPath.equalsIgnoreCase(job_list) ) {
                      
					  Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: fullPath.equalsIgnoreCase(job_list)" );
					  
					  File jobFile = new File(job_list);
					  
					  if ( itemData.isTabOpen() == false ) {

						Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == false" );

						// A browse file missing on disk is skipped. Then neither list gets an
						// entry and no GUI job runs.
						if ( jobFile.exists() ) {						  
						     dataList0.add( itemData );						// needs to be drawn
						} 
					  }
					  else {

						Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == true" );
						  
						if ( jobFile.exists() ) {						
						     dataList1.add( itemData );						// re-draw the opened item	
						}
					  }
					  
					  break;												// bail out of for loop
				   }
			    }
			    
			    // Final copies are needed so the local GuiJob class can capture the lists.
			    final ArrayList<TreeData>  sync_dataList0 = dataList0;
		        final ArrayList<TreeData>  sync_dataList1 = dataList1;
		        
		        Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: dataList0.size()=="+dataList0.size() );
		        Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: dataList1.size()=="+dataList1.size());
	       
		   // The GUI thread is only entered when there is a screen to open or redraw.
		   if ( dataList0.size() > 0 || dataList1.size() > 0) {
			   
	           class GuiJob implements Runnable {
								
 	                public void run() {
								        
				       Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: ENTER" );
				       
	        		   for ( TreeData itemData : sync_dataList0 ) {
						
						      Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: jobFile.exists() == true");
							
						      Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == false");
						          
						      Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: create browse screen");
						            
						      Screen screen = new BrowserScreen( i_folder, itemData, pShell );
						      screen.setScrolledCompositeOrigin( 0, 0 );
						      screen.drawScreen();

						      itemData.setBrowserScreen( screen );
						      screen.setData( itemData );

						      itemData.setTabStatus(   true );
						      screen.setScreenOpen( true );
						     		
						      Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: is browse data");
				        } // end of for
        		
	        		    /**
	        		     * re-draw all the open tabs
	        		     */
	        		     for ( TreeData itemData : sync_dataList1 ) {
						     // An entry marked open but with no screen attached is skipped.
						     Screen screen = itemData.getBrowserScreen();
						     if ( screen != null ) {
							
							   Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: Screen is not null, refresh browse screen");
							   ((BrowserScreen)screen).redrawBrowserScreen( itemData );
						     }
					     }
	        		     
	        		     Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: EXIT");

	        } // end run
	        
	   } // end GuiJob
	        	
	    /*
	     * Start the GUI thread.
	     */
	    GuiJob  guiJob = new GuiJob();
		// The static display must be assigned before this runs. syncExec blocks, so the screens
		// are built or redrawn before the lock above is released.
		display.syncExec( guiJob );		
	 }
		
		} // end of sync
			     	 		
    Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: EXIT");
  }
			
	/**
	 * Purge/delete JESQue entry from the z/OS system.
	 * @param pShell					- window shell
	 * @param selectedData				- selected item data 
	 * @param folder					- the tab folder
	 * @param ftpSimple					- class does transfer work for FTP
	 * @throws LocalException 
	 * @throws CancelException
	 * @throws FtpException
	 */
	private static void purgeJesQueEntry( final Shell pShell,
			                              TreeData selectedData,
			                              CTabFolder folder,
			                              boolean do_purge,
			                              FtpTransferSimple ftpSimple) throws LocalException,
	                                                                          CancelException,
	                                                                          FtpException {	
		
		String prefixStr = "TreeContextMenu::purgeJesQueEntry:: ";
		Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: ENTER X");
				
		String  fullPath    = null;
		        final String  job_name;
		        final String  filePath;
		TreeData jesNodeData = null;
		String   jesNodePath = null;
										
				
		// Paths are read under the node lock because the TreeData can be deleted by another
		// thread. After this block only the copied strings are used.
		synchronized( NodeFactory.getLockObj() ) {
			
			if ( selectedData.isDeleted() ) {
				
				Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: selectedData.isDeleted(); EXIT");

				String msg = "TreeData is no longer valid; Another thread must have modified the file.";
				throw new LocalException(msg);				
			}
						
			TreeData parentData = null;
			
			TreeNode<TreeData> pNode = selectedData.getTreeNode().getParent();
			if ( pNode != null ) {
				   parentData = pNode.getData();
			}
			
			if ( parentData == null ) {
				
				throw new RuntimeException("TreeContextMenu::purgeJesQueEntry:: internal logic error; parentData == null.");
			}	
			
			// Only XMLData and InertJesTreeData can be purged. Both take their JES node from the
			// parent, and any other type is treated as a logic error.
			if ( selectedData instanceof XMLData ) {
				
			    fullPath    = selectedData.getFullPath();
			    jesNodeData = parentData;			    
			    jesNodePath = parentData.getFullPath();									
			} 
			else if ( selectedData instanceof InertJesTreeData) {
				
				   fullPath    = selectedData.getFullPath();
				   jesNodeData = parentData;			    
				   jesNodePath = parentData.getFullPath();		
			}
			else {
			    throw new RuntimeException("TreeContextMenu::purgeJesQueEntry:: internal logic error (2); parentData == null.");
			}				
		}
			
	    // job_name is the last path element and filePath the directory above it. The FTP job uses
	    // both after this method has left the lock.
	    job_name = Install.inputfileName( fullPath );
	    filePath = Install.inputPathDrop( fullPath );		    
	    String msg = new StringBuffer("TreeContextMenu: Delete for ").append(job_name).append(" failed. make sure FTP is connected.").toString();
		    
	    /*
		 *  purge/delete JESQue entry
		 */	  
		FtpRunnable ftpCommJob = new FtpRunnable() {
						
		   public void run( TransferDialog trDialog ) throws TransferStopped,
		                                                     FtpException,
		                                                     IOException {
					   			     			
			   /*
			    *  check if user cancelled this operation
			    */
			   if ( trDialog.getStopFlag() ) {
				    String msg = new StringBuffer("Purge of JES Job ").append(job_name).append(" cancelled by user.").toString();
				    throw new TransferStopped(msg);						
			   }
			   
			   ClientFTP  clientFTP = Install.getFtpDialog().getClientFTP();
			    			     
			   /*
			    *  set transfer data type
			    */
			   clientFTP.setTransferCodesetOptions( TransferCodeset.ASCII );
  				   							    
			   boolean successFlag = clientFTP.ftp_zos_delJesQue( filePath, job_name );
			    
			   // A false return is recorded as failure through setFailed rather than thrown.
			   setFailed( !successFlag );							   					   				  			   

		    } // end of run method  	
		};
		    
		ftpSimple.setInitStatusMsg( new StringBuffer("Purging Jes Que Entry: ").append(job_name).toString() );

		// The local delete or rename and the history cleanup run only if iterate returns without
		// TransferStopped or FtpException.
		try {		
			ftpSimple.iterate( ftpCommJob );
			
			{
			     /*
			      * delete the jes job file after purge/delete, or rename it to its
			      * purged name when it is loaded, so there is no conflict if a new
			      * jes job has the same name.
			      */               
			
				 boolean loaded_file = false;
				 
			     File  fileDir = new File(fullPath);
			     
				 // A loaded stub is renamed rather than deleted. String.replace swaps every
				 // "_OUTPUT" in the full path, directory names included.
				 loaded_file = Install.isDummyStubLoaded(fileDir);
				 
				 if ( loaded_file == false ) {
				     
				     new File(fullPath).delete();	
				 }
				 else {					
				    
					 String purged = fullPath.replace("_OUTPUT", "_purged");
					     					     
					 File  jesFolder = new File(Install.inputPathDrop(fullPath));
					 
					 // set file modified time stamp to current time 
					 long current_milliseconds = System.currentTimeMillis();
					 // The JES folder time stamp is bumped so a change to the folder shows through
					 // its modified time.
					 jesFolder.setLastModified( current_milliseconds );
					
					 // change the name to purged file name		
					 File  retainedDir = new File(purged);							 
			         fileDir.renameTo(retainedDir);						
				 }
			     
			     // Underscores become spaces and the second word is the job id. For example,
			     // "A_B_C" gives the words A, B, C and jesarg "B". A name without an underscore
			     // makes get(1) throw.
			     String temp_job = job_name.replace( '_', ' ' );
			     
			     ArrayList<String> jobArray = ParseEztString.parseWords( temp_job, ' ' );
			     		     		    		     
			     String jesarg = jobArray.get(1);
			     
			     /*
			      *  remove the job history info for this jes job entry from
			      *  the JES Job list viewer file.
			      */
			    
			     String job_list = jesNodePath + File.separator + Install.jesJobsList;
			     HistoryFileManager historyManager = new HistoryFileManager();		     			     
			    		     
			     boolean trim = true;
			     boolean fix_separator = false;
			         			     
                 String[] jlistArray = historyManager.loadFileStringArray( null, job_list, trim, fix_separator );
			     			     
                 // The loop walks the array loaded before any removal, so removeHistory calls
                 // inside it do not shift the indexes.
                 for ( int j = 0; j < jlistArray.length; j++ ) {
			          String temp = jlistArray[j];
			          // Replacing jesarg and comparing is a substring test. Every history line
			          // that contains jesarg anywhere is removed, not only an exact match.
			          temp = temp.replace( jesarg, "!" );

					  if ( !temp.equals(jlistArray[j])) {
				 
							File  job_file = new File( job_list );
							historyManager.removeHistory( pShell, job_file, jlistArray[j] );

						    /**
						     * Set time stamp on the history  and the jesNode folder
						     */
							long  time_stamp = System.currentTimeMillis();
						    job_file.setLastModified( time_stamp );
								 
						    File  jesNodeFile = new File( jesNodePath );
						    jesNodeFile.setLastModified( time_stamp );						
					  } 
				  }
			}
		} catch (final TransferStopped ex) {
			// User cancellation is passed to the caller as CancelException, keeping the original
			// as the cause.
			throw new CancelException(ex.getMessage(), ex);
		} catch (FtpException ex) {
			String temp_msg = ex.getMessage();
			ArrayList<String> array = ParseEztString.parseWords(temp_msg, ' ');
			boolean not_found = false;
			// Only a reply shaped like "550 Jobid X not found" counts as gone. Split on spaces,
			// that is five words with "not" at index 3 and "found" at index 4. The size check
			// keeps the get calls in range.
			if (array.size() >= 5 && temp_msg.startsWith("550 Jobid") && array.get(3).equals("not") && array.get(4).equals("found")) // job no longer exists on the z/OS host JES
				not_found = true;
			// Any other FtpException is not rethrown. The method then returns normally, and the
			// local file and history are left untouched.
			if (not_found) {
				// An XMLData entry is a job list file and is deleted. Other nodes are renamed to
				// their purged name instead.
				if (selectedData instanceof XMLData) // purge click from job list
					new File(selectedData.getFullPath()).delete();
				else {
					File tempOriginal = new File(selectedData.getFullPath());
					File tempPurged = new File(selectedData.getFullPath().replace("_OUTPUT", "_purged"));
					tempOriginal.renameTo(tempPurged);
				}
			}
		}
		Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: EXIT");
	}
	
	/**
	 *  Make sure client is setup for TSO. Client is connected to server with correct profile.
	 *  Returns null if FTP not setup properly.
	 * @param pShell
	 * @param fullPath
	 * @return
	 */	
	private static ClientFTP verifyClientFTP( Shell pShell, String fullPath ) {
		
		String prefixStr = "TreeContextMenu::verifyClientFTP:: ";
        Guilog.out_println("TreeContextMenu::verifyClientFTP:: ENTER");
		
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();

		String profile_name = ftpDialog.getProfile_name();
		String tso_user_id  = ftpDialog.getTso_user_id();
		
		// The directory part of the path is expected to hold the profile and TSO user in
		// parentheses. For example, "X(P_U)" becomes "X P_U " and should give two words, the
		// second being "P_U".
		String tempconn = Install.inputfileDir( fullPath );
		
		/*
		 * replace left and right parentheses '(' and ')' with a space
		 */
		String tempFile = tempconn.replace( '(', ' ' );
		       tempFile = tempFile.replace( ')', ' ' );				       
	    
		boolean ftp_connected = ftpDialog.getFtpDialogConnectFlag();
							
		ArrayList<String> jarray = ParseEztString.parseWords( tempFile, ' ' );			
		
		// A dialog whose shell was created and has since been disposed is re-primed from the path.
		// This call is not guarded by the size check, so jarray needs two words here.
		if ( ftpDialog.getDialogShell() != null && ftpDialog.getDialogShell().isDisposed() ) {
			
		     /**
		      *  Initialize the profile_name and tso_user_id in the ftp dialog.
		      *  This will also set the  connection parameters for the download.
                */		       
		     updateConnectDialog( pShell, ftpDialog, jarray );			
	    }
		
		// The switch is made only when the path names a different profile_user pair, compared
		// case-insensitively, and a non-empty profile is set.
		if ( profile_name != null && jarray.size() == 2 
				                  && !jarray.get(1).equalsIgnoreCase( profile_name+"_"+tso_user_id )
				                  && profile_name.length() > 0 ) {					
			
			if ( ftp_connected == false ) {
				
				/**
				 * Update/Initialize the profile_name and tso_user_id in the ftp dialog.
				 * This will also set the  connection parameters for the download.
                 */		       
				updateConnectDialog( pShell, ftpDialog, jarray );							
			}
			else {
								
			    ConfirmDialog confirm = new ConfirmDialog( pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
	            confirm.setUseBeep(true); // pc speaker beep
			        					        
			    // While connected, switching profiles needs the user's consent. Declining returns
			    // null and leaves the connection as it was.
			    boolean confirmed = confirm.open( "Confirm Dialog",
				                                  "FTP is connected to: "+profile_name+"_"+tso_user_id+"\n\nClick on 'Confirm' to disconnect and connect to: "+jarray.get(1));
			    if ( confirmed == false ) {					   
			         return null;
			    } 
			    
			    // The flags are cleared after disconnecting so the dialog treats the next connect
			    // as new.
			    ftpDialog.getConnection().disconnect();	
				ftp_connected = false;
				
				ftpDialog.setFtpDialogConnectFlag( ftp_connected );
				ftpDialog.setEnableFlag( true );
				
				/**
				 * Update/Initialize the profile_name and tso_user_id in the ftp dialog.
				 * This will also set the  connection parameters for the download.
                 */		       
				updateConnectDialog( pShell, ftpDialog, jarray );
				
			} // end of if ftp_connected == false	
            
		} // end of if profile name is not equal to the one selected
			
		// wakeUpConnection returning false makes the whole request return null.
		if ( ftpDialog.wakeUpConnection( pShell ) == false ) {
			return null;
		}
		
		
        // The profile and user are read again because the calls above can change them.
        profile_name = ftpDialog.getProfile_name();
		tso_user_id  = ftpDialog.getTso_user_id();		
        
		// This final check returns null whenever the live connection still differs from the path,
		// so the caller gets a client only for the matching system.
		if ( profile_name != null && jarray.size() == 2
				                  && !jarray.get(1).equalsIgnoreCase( profile_name+"_"+tso_user_id ) )
		{
		   String temp0 = "TreeContextMenu: FTP is not connected to ";
		   String temp1 = temp0+jarray.get(1)+" z/OS system. Request ignored.";
			
		   TroubleWidget.open( temp1 );
	
		   return null;
		}	
			            			
        Guilog.out_println("TreeContextMenu::verifyClientFTP:: EXIT");

        return ftpDialog.getClientFTP();
	}
	
	/**
	 * jarray must hold at least two words. The second is split on '_' into profile (index 0) and
	 * TSO user (index 1), and a part with no '_' makes get(1) throw.
	 */
	private static void updateConnectDialog( Shell pShell, ConnectDialogFTP ftpDialog, ArrayList<String> jarray ) {
		
		ArrayList<String> jprof = ParseEztString.parseWords( jarray.get(1), '_' );			
		ftpDialog.setProfile_name( jprof.get(0) );			
		ftpDialog.assignHistoryNames( jprof.get(0));
	    
		File  prof_hist = new File( ftpDialog.getFTPprofiles() );
	    HistoryFileManager historyManager = new HistoryFileManager();
	    // The profile and user are written to their history files so the dialog offers them next
	    // time.
	    historyManager.updateHistory( pShell, prof_hist, jprof.get(0), -1, false );
		    
		/**
		 * Save the TSO user id in the history file.
		 */
		File  tso_userHist = new File( ftpDialog.getTSOUserHistory() );												
		historyManager.updateHistory( pShell, tso_userHist, jprof.get(1), -1, false );		
	}
	
	 /**
     *  Do a sanity check to make sure the actual file or directory represented by the 
     *  selected node exists on the disk, that the selected items are either all file nodes
     *  or all directory nodes, and, when force_one is set, that only one item is selected.
     * @param selectionX        -  Grab the first item off the tree when user clicked on the tree.
     * @param force_one			-  true ensures only one item selected by user.
     * @return                  -  selected tree items, or null if the selection is not valid
     */
	public static TreeItem[] validateSelection( TreeItem selectionX, boolean force_one ) {
		
		/*
		 * Return if item is disposed
		 */
	    if ( selectionX == null ) {
		    return null;
	    }
		
		// A disposed item has no usable data, so the check comes before getData.
		if ( selectionX.isDisposed() ) {
			return null;
		}
		TreeData td = (TreeData)selectionX.getData();
		
	    // file system to be used
	    FileSystem fileSys = FileSystems.getDefault();
	    
	    // make a path to the file or directory
	    Path path1 = fileSys.getPath( td.getFullPath() );
	    
		// Only the clicked item's path is checked on disk. The other selected items are checked
		// for type only.
		if ( !Files.exists(path1) ) {
			
		     Guilog.out_println( "TreeContextMenu::validateSelection:: file does not exist; selection fullPath=" + path1 );
		     
		     String msg = "The selection in the tree no longer exists on the device."+System.lineSeparator()
		                  +"It may have been remove by another thread or process.";
		     msg += System.lineSeparator()+System.lineSeparator()+"The full path of the selection is"+System.lineSeparator()+System.lineSeparator()+path1;
		     TroubleWidget.open( msg );
			 
		     return null;
		}
		
		org.eclipse.swt.widgets.Tree tree = selectionX.getParent();
		
		TreeItem[] items = tree.getSelection();
        
		if ( items.length == 0 ) {
			return null;
		}
					
        boolean is_xmldata  = false;
        boolean is_directory = false;
	
        // selectionX is reused as the loop variable, so the clicked item is no longer referenced
        // after this point.
        for (int j = 0; j < items.length; j++) {
	   
	         selectionX     = items[j];
	         TreeData data  = (TreeData) selectionX.getData();
	         // XMLData counts as a file node and everything else as a directory node. Seeing both
	         // kinds rejects the selection.
	         is_xmldata     = is_xmldata || data instanceof XMLData;
	         is_directory   = is_directory || !(data instanceof XMLData);
        }
  
	
        if ( is_xmldata && is_directory ) {				
	     TroubleWidget.open( "TreeContextMenu: Selected items must be either all directory nodes or all file nodes." );
	     return null;
        }
  	
        if ( items.length > 1 && force_one ) {				
	     TroubleWidget.open( "TreeContextMenu: Limit selection to one tree node." );
	     return null;
        }
  	
        return items;
	}
	
	 /**
     *  Get a list of tree data objects representing the selected nodes in the tree.
     *  
     * @param pShell           -  window shell.
     * @param theTree  		  -  the SWT tree
     * @return                 -  selected tree items
     */
	public static ArrayList<TreeData> getMultiSelection( Shell pShell, org.eclipse.swt.widgets.Tree theTree ) {
		
		Guilog.out_println("TreeContextMenu::getMultiSelection:: ENTER");
		
		// An empty selection gives an empty list, not null.
		TreeItem[] items = theTree.getSelection();
        
		if ( items.length == 0 ) {
			return new ArrayList<TreeData>();
		}
		
		ArrayList<TreeData>  selectedList = new ArrayList<TreeData>( items.length );
        
		for ( TreeItem elem : items ) {
			
			selectedList.add( (TreeData)elem.getData() );			
		}   		

	    Guilog.out_println("TreeContextMenu::getMultiSelection:: EXIT");
	    
        return selectedList;
	}
	
	 /**
     *  Validate the items in the selectedList: the list must not be empty, the items must
     *  be of one type, and only one item may be selected when force_one is set.
     * @param pShell           -  window shell.
     * @param selectedList     - list of selected TreeData items
     * @param force_one        - force only one selection items
     * @param contextMenu      - context menu.
     * @return                 -  true for selection ok, false for halt error.
     */
	public static boolean validateMultiSelection( Shell pShell, ArrayList<TreeData> selectedList, boolean force_one, ContextMenuIface contextMenu ) {
		
		Guilog.out_println("TreeContextMenu::validateMultiSelection:: ENTER");
		
		// An empty list is reported to the user and stops the operation.
		if ( selectedList.size() == 0 ) {
			
			Guilog.out_println("TreeContextMenu::validateMultiSelection:: Nothing was selected in the Tree.");
			TroubleWidget.open( pShell, "Nothing was selected in the Tree." );
			
			return false;
		}
		
        int cnt = 0;
        
		for ( TreeData elem : selectedList ) {
			
			 if (  elem.isDirectory() &&
                  !(elem instanceof InertJesTreeData) ) {
			 }
			 
			 cnt++;
		}
		
		boolean isAllOneType = false; // directory/non-directory combination
				
		/*
         * none or all of the selected items were counted
         */				
		if (cnt == 0 || cnt == selectedList.size()) {
			isAllOneType = true;
		} 
		
  	    if ( isAllOneType == false ) {				
	         TroubleWidget.open( pShell, "Selected items must be either all directory nodes or all file nodes." );
	         return false;
        }
  	
        // With force_one set, more than one item is refused even when all are the same type.
        if ( selectedList.size() > 1 && force_one ) {				
	         TroubleWidget.open( pShell, "Selection limited to one tree node for this operation." );
	         
	         return false;
        }
  	
	    Guilog.out_println("TreeContextMenu::validateMultiSelection:: EXIT");
	    
        return true;
	}
	 
	 /**
	  * Do a simple check to validation that the tree node exists on the file system.
	  * @param pShell
	  * @param selectedData
	  * @param force_one
	  * @return false indicates caller needs to abort.
	  */
	 public static boolean validateSelection( Shell pShell, TreeData selectedData, boolean force_one ) { 
		 
		// A null selection returns false without a message.
		if ( selectedData == null ) {
			
			return false;
		}
		
	    // file system to be used
	    FileSystem fileSys = FileSystems.getDefault();
	    
	    // make a path to the file or directory
	    Path path1 = fileSys.getPath( selectedData.getFullPath() );

		// Only existence on the default file system is checked. The message is opened without a
		// parent shell.
		if ( !Files.exists(path1) ) {
			
		     Guilog.out_println( "TreeContextMenu::validateSelection:: file does not exist; selection fullPath=" + path1 );
		     
		     String msg = "The selection in the tree no longer exists on the device."+System.lineSeparator()
		                  +"It may have been remove by another thread or process.";
		     msg += System.lineSeparator()+System.lineSeparator()+"The full path of the selection is"+System.lineSeparator()+System.lineSeparator()+path1;
		     TroubleWidget.open( msg );
			 
		     return false;
		}
		
		return true;	 
	 }
	 
	 /**
	  * Launch a GuiJob to validate that the program can operate on the selected tree data.
	  * 
	 * @param selectionX
	 * @param folder
	 * @param force_one
	 * @return
	 */
	public static ValidateSelectionJob gui_validateSelection(final TreeItem selectionX, final CTabFolder folder, final boolean force_one ) {
	 
		// syncExec blocks until the job has run on the UI thread, so its result can be read from
		// the returned job as soon as this call returns.
		ValidateSelectionJob validateJob = new ValidateSelectionJob( selectionX, folder, force_one );
		
	    MainGui.display.syncExec( validateJob );
		
		return validateJob;
	}
	 
	 public boolean verifyQuickTree() {
		 

		 /*
		  *  stub; always true.
		  */
		 return true;
	 }
	 
	 /**
	   * Check whether any item in the folder of the selected item is open for edit.
	   * @param selectionX - the selected tree item
	   * @return - flag to bail. TRUE implies an error.
	   */
	   private static boolean refactoredEditsExist_deprecated( TreeItem  selectionX ) {
		
     	// selectionX must be a child item. A top-level item has no parent item, and the next call
     	// would then fail.
     	TreeItem parentItem = selectionX.getParentItem();
       
        /*
	       * get the items in the parent folder
	       */
     	TreeItem[] pitems = parentItem.getItems();

	   if ( pitems.length < 1 ) {
	   	   
		      return false;
	   }
	   
	   String errMessage = "";
	   
        for ( int j = 0; j < pitems.length; j++ ) {
     	   TreeItem tempItem = pitems[j];
	   	   
	   	   if ( tempItem != null && !tempItem.isDisposed() ) {
         	   
	   		   TreeData tempData = (TreeData) tempItem.getData();
 	   		   // Only XMLData siblings can be open for edit. Every open one is collected so a
 	   		   // single message can name them all.
 	   		   if ( tempData instanceof XMLData ) {
	   			                                  
	   			     boolean forEdit =  ((XMLData)tempData).getIsOpenForEdit();
	   			   
	   			     if ( forEdit ) { 

	   			        errMessage = errMessage + Install.inputfileName( tempData.getFullPath() )+ "\n";
	   			     }
	   		   }	   
	   	   }
        }
        
        if ( errMessage.length() > 0 ) {
        	
        	  TroubleWidget.open( "TreeContextMenu: Program(s) are opened for edit. Close Editor first.\n\n" + errMessage );
        	  
        	  // true means an editor is open and the caller should stop.
        	  return true;
         }
        
        return false;
	 }
   
   
   /**
    * Returns true and shows one dialog listing every sibling XMLData open in an editor. It returns
    * false when the node is deleted, has no parent, or the parent has no children.
    */
   public static boolean refactoredEditsExist(Shell pShell, TreeData selectedData)
   {
      String prefixStr = "TreeContextMenu::refactoredEditsExist ";
      // The lock is held for the whole scan so the sibling list and edit flags are read as one
      // consistent state.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refactoredEditsExist selectedData.isDeleted() == true; EXIT");
            return false;
         }
   
      
         TreeNode<TreeData> parentNode = selectedData.getTreeNode().getParent();
         if(parentNode == null) return false;
   
         ArrayList<TreeData> childDataList = NodeFactory.getChildList(parentNode);
         if(childDataList.size() == 0) return false;
   
         String errMessage = "";
         for(TreeData elem: childDataList)
         {
            if(elem instanceof XMLData)
            {
               if( ((XMLData)elem).getIsOpenForEdit() )
               {
                  // File names are collected one per line so one dialog can list them all.
                  errMessage += Install.inputfileName(elem.getFullPath()) + System.lineSeparator();
               }
            }
         }
         if(errMessage.length()>0)
         {
            TroubleWidget.open(pShell, "TreeContextMenu: Program(s) are opened for edit. Close Editor first.\n\n" + errMessage);
            return true;
         }
         
         return false;
      }
   }


   public static void refreshJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr="TreeContextMenu::refreshJesQue::";
      Guilog.out_println("TreeContextMenu::refreshJesQue::ENTER");
      String nodeName = null;
      TreeNode<TreeData> parentNode = null;
      Tree<TreeData> dataTree = null;
      // Only tree state is read while holding the node lock; the queue reload and tree refresh
      // below run after it is released.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.isDeleted() == true; EXIT");
            return;
         }
         if(!selectedData.getIsJesPath())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.getIsJesPath() == true; EXIT");
            return;
         }
         if(parentShell == null)
            parentShell = selectedData.getMainShell();
        
         nodeName = selectedData.getPathInTreeNodes().getLast();
      
         parentNode = selectedData.getTreeNode().getParent();
         dataTree = selectedData.getDataTree();
      }
      
      Shell pShell = parentShell;
      boolean synch = false;
      boolean delete_onEmpty = true;
      reloadJesQueue(pShell, selectedData, Install.getDlgTitle("Refresh Jes Queue"), false, true);
      // The reload runs outside the lock and may remove this node from the tree, so the deleted
      // flag is checked again before the timestamp is touched.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.isDeleted() == true; EXIT");
            return;
         }
         NodeFactory.setZeroTimeStamp(selectedData);
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM34");
      refreshObj.open(pShell);
      Guilog.out_println("TreeContextMenu::refreshJesQue::EXIT");
      
   }


   public static void refreshRetrieveJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr="TreeContextMenu::refreshRetrieveJesQue:: ";
      Tree<TreeData> dataTree;
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      // The queue is refreshed first so the child list read next matches the server.
      refreshJesQue(parentShell, selectedData, contextMenu, folderX);
      
      ArrayList<TreeData> retrieveList = NodeFactory.getChildList(selectedData);
      for(int j=0;j<retrieveList.size();j++)
      {
         TreeData retrieveData = retrieveList.get(j);
         // If the refresh deleted the queue node itself, the remaining children are skipped.
         if(retrieveData != null && !selectedData.isDeleted())
         {
            String jobName = Install.inputfileName(retrieveData.getFullPath());
         
            // Only XMLData children whose names end with "_OUTPUT" are retrieved.
            if(retrieveData instanceof XMLData && jobName.endsWith("_OUTPUT"))
            {
               retrieveJesQueLoop(parentShell, retrieveData, contextMenu);
            }
         }
      }
      
      // One tree refresh after all retrievals, rather than one per child.
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM35");
      refreshObj.open(parentShell);
   }


   public static void retrieveJesQue(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr = "TreeContextMenu::retrieveJesQue:: ";
      Guilog.out_println("TreeContextMenu::retrieveJesQue:: ENTER");
      if(selectedList.size()==0)
      {
         Guilog.out_println(prefixStr + "selectedList.size()==0; EXIT");
         TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
         return;
      }
      TreeData selectedData = selectedList.get(0);
      
      boolean refreshFlag = false;
      // With the secure flag set, the parent queue is refreshed first. If that refresh deletes the
      // selected node, the message below says the job is gone from the server rather than that the
      // file is missing.
      if(Install.getFtpDialog().getSecureFlag() )
      {
         Guilog.out_println(prefixStr + "Detected secureFlag; call refreshJesQue().");
         refreshFlag = true;
         TreeData parentData = null;
         synchronized(NodeFactory.getLockObj())
         {
            if(!selectedData.isDeleted())
            {
               parentData = selectedData.getParentData();
            }
         }
         if(parentData != null)
         {
            Guilog.out_println(prefixStr + "parentData==" + parentData.getFullPath());
            refreshFlag = true;
            refreshJesQue(parentShell, parentData, contextMenu, folderX);
         }
      }
      
      Tree<TreeData> dataTree;
      // Only the first selected entry is checked for deletion, and its tree is the one refreshed
      // at the end.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            if(refreshFlag)
            {
               String msg = "The JES Spool Job: "+selectedData.getPathInTreeNodes().getName() + System.lineSeparator() + System.lineSeparator() +
                  "The job no longer exists on the server.  The tree node has been deleted.";
               TroubleWidget.open(parentShell, msg);
            }
            else
            {
               String msg = "JES file: "+selectedData.getFullPath() + System.lineSeparator() + System.lineSeparator() +
               "The file no longer exists.";
               TroubleWidget.open(parentShell, msg);
            }
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      
      // Only entries whose file name ends with "_OUTPUT" are retrieved; null entries are skipped.
      for(int j=0;j<selectedList.size();j++)
      {
         selectedData = selectedList.get(j);
         if(selectedData != null)
         {
            String jobName = Install.inputfileName(selectedData.getFullPath());
         
            if(jobName.endsWith("_OUTPUT"))
            {
               retrieveJesQueLoop(parentShell, selectedData, contextMenu);
            }
         }
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM36");
      refreshObj.open(parentShell);
      Guilog.out_println("TreeContextMenu::retrieveJesQue:: EXIT");
   }

   
   
   public static void retrieveJesQueLoop(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
   {
      String prefixStr = "TreeContextMenu::retrieveJesQueLoop:: ";
      Guilog.out_println("TreeContextMenu::retrieveJesQueLoop:: ENTER");
      
      Tree<TreeData> dataTree = null;
      TreeNode<TreeData> parentNode = null;
      TreeData parentData = null;
      String fullPath=null;
      String nodeName = null;
      FtpTransferSimple ftpSimple = null;
      try
      {
         // Tree state is copied into locals under the lock so the FTP transfer below can run
         // without holding it.
         synchronized(NodeFactory.getLockObj())
         {
            if(selectedData.isDeleted())
            {
               Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
               return;
            }
            if(parentShell == null)
               parentShell = selectedData.getMainShell();
         
            // Only nodes whose full path lies under the JES folder are retrieved; anything else
            // returns without opening a transfer.
            if(!selectedData.getFullPath().startsWith(Install.getJesFolderNew()))
            {
               Guilog.out_println("TreeContextMenu::retrieveJesQue:: selectedData.getIsJesPath() == ture; EXIT");
               return;
            }
            parentNode = selectedData.getTreeNode().getParent();
            if(parentNode == null) return;
            parentData = parentNode.getData();
            dataTree = selectedData.getDataTree();
            fullPath = selectedData.getFullPath();
            nodeName = selectedData.getPathInTreeNodes().getLast();
         }
      
         Shell pShell = parentShell;
         String title = Install.getDlgTitle("Retrieve Jes Queue");
         ftpSimple = new FtpTransferSimple(parentShell, SWT.DIALOG_TRIM, title);
         ftpSimple.setCloseDelay(0);
         ftpSimple.setUseBeep(false);
         boolean wakeUp = true;
         boolean jesFlag = true;
         ftpSimple.open(Install.getFtpDialog(), true, true, Install.inputPathDrop(selectedData.getFullPath()));
         // XMLData and InertJesTreeData entries use different retrieve routines; any other type
         // opens and closes the transfer without retrieving.
         if(selectedData instanceof XMLData)
         {
            Guilog.out_println("TreeContextMenu::retrieveJesQue case XMLData");
            if(fullPath.toLowerCase().endsWith("_output")) // only do retrieve on _OUTPUT queue entries
            {
               retrJesQue(pShell, fullPath, ftpSimple);
            }
         }
         else if(selectedData instanceof InertJesTreeData)
         {
            Guilog.out_println("TreeContextMenu::retrieveJesQue case InertJesTreeData");
            if(fullPath.toLowerCase().endsWith("_output")) // only do retrieve on _OUTPUT queue entries
            {
               retrJesQueInert(pShell, fullPath, ftpSimple);
            }
         }
      }
      catch(CancelException ex)
      {
         Guilog.out_println(prefixStr + "CancelExcpetion caught; msg="+ex.getMessage());
         ftpSimple.setSuccessFlag(true);
      }
      catch(FtpException ex)
      {
         Guilog.out_println(prefixStr + "FtpExcpetion caught; msg="+ex.getMessage());
         ftpSimple.setVisible(true);
         ftpSimple.beepDisplay();
      }
      finally
      {
         if(ftpSimple != null)
         {
            Guilog.out_println(prefixStr + "call ftpSimple.close()");
            ftpSimple.close();
         }
      }
      Guilog.out_println("TreeContextMenu::retrieveJesQueLoop:: EXIT");
   }


   public static void purgeJesQue(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr = "TreeContextMenu::purgeJesQue:: ";
      Guilog.out_println("TreeContextMenu::purgeJesQue:: ENTER");
      // An empty selection shows a message instead of doing nothing silently.
      if(selectedList.size()==0)
      {
         Guilog.out_println(prefixStr + "selectedList.size()==0; EXIT");
         TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
         return;
      }
      
      Tree<TreeData> dataTree;
      TreeData selectedData = selectedList.get(0);
      // If the first selected entry is already deleted, nothing in the list is purged.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      
      // Each non-null entry is purged in turn, followed by a single tree refresh.
      for(int j=0;j<selectedList.size();j++)
      {
         selectedData = selectedList.get(j);
         if(selectedData != null)
         {
            purgeJesQueLoop(parentShell, selectedData, contextMenu, folderX);
         }
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM37");
      refreshObj.open(parentShell);
      Guilog.out_println("TreeContextMenu::purgeJesQue:: EXIT");
   }

	//JES Purge route
	public static void purgeJesQueLoop(Shell parentShell, final TreeData selectedData, ContextMenuIface contextMenu, final CTabFolder folderX){
		final String prefixStr = "TreeContextMenu::purgeJesQueLoop:: ";
        Guilog.out_println(prefixStr+"ENTER");
		TreeNode<TreeData> parentNode;
		TreeData parentDataX;
		org.eclipse.swt.widgets.Tree swtTree;
		Tree<TreeData> dataTree;
		String verifyFullPath;
		FtpLockPrompt ftpLockPrompt;
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()) {
				Guilog.out_println(prefixStr+"selectedData.getFullPath()=="+selectedData.getFullPath());
                Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}	    
			// A folder is refreshed before its purge so its child list is current.
			if(selectedData instanceof InertTreeData) refreshJesQue(parentShell, selectedData, contextMenu, folderX);
			parentNode=null;
			parentDataX=null;
			swtTree=null;
			dataTree=null;
			verifyFullPath=null;
			ftpLockPrompt=null;
		}
		try{
			// The deleted check is repeated because the refresh above, or other threads, may have
			// removed the node since the first lock was released.
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()) {
					Guilog.out_println(prefixStr+"selectedData.getFullPath()=="+selectedData.getFullPath());
                    Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return;
				}
				// Without a given shell the selected item's main shell is used.
				if(parentShell==null) parentShell=selectedData.getMainShell();
				// Only selections under the JES folder are purged.
				boolean isJesPath=selectedData.getFullPath().startsWith(Install.getJesFolderNew());
				if(!isJesPath){
					Guilog.out_println(prefixStr+"selectedData.getIsJesPath() == true; EXIT");
					return;
				}
				parentNode=selectedData.getTreeNode().getParent();
				if(parentNode!=null) parentDataX=parentNode.getData();
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				if(selectedData instanceof XMLData){
					verifyFullPath = (parentDataX).getFullPath();
				}else if(selectedData instanceof InertJesTreeData){
					verifyFullPath = (parentDataX).getFullPath();
				}else if(selectedData instanceof InertTreeData){
					verifyFullPath = selectedData.getFullPath();
				}
			}
			// Local classes can only capture effectively final variables, and parentShell is
			// reassigned above, so it is copied here.
			final Shell pShell=parentShell;
			ftpLockPrompt=new FtpLockPrompt(pShell);
			boolean lockAcquired=ftpLockPrompt.acquireLock();
			if(!lockAcquired) return;
			final org.eclipse.swt.widgets.Tree theTree=swtTree;
			final Tree<TreeData> sync_dataTree=dataTree;
			final TreeNode<TreeData> sync_parentNode=parentNode;		
			// A single XML entry is purged against its parent path; stop is disabled because only
			// one entry is handled.
			if(selectedData instanceof XMLData){
				Guilog.out_println(prefixStr+"case XMLData="+selectedData.getFullPath());
				class Job1{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setEnableStop(false);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completed.  Total Purged Entries:");
						boolean success=true;
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;	//put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = Install.inputPathDrop(selectedData.getFullPath());
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							try{
								doit(ftpSimple);
							}catch(CancelException ex){
								success=true;
								Guilog.out_println(prefixStr+"doit() CancelExcpetion caught; msg="+ex.getMessage());
							}
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"open() CancelExcpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"FtpExcpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							success=false;
							Guilog.out_println(prefixStr+ex.getMessage());
						}finally{
							// The nested finally makes close run even if setFinished throws.
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=true;
						int deleteCnt = 1;
						purgeJesQueEntry(pShell, selectedData, folderX, do_purge, ftpSimple);
					}
				}
				Job1 job1 = new Job1();
				job1.run();
			}else if(selectedData instanceof InertJesTreeData){
				Guilog.out_println(prefixStr+"case1 InertJesTreeData="+selectedData.getFullPath());
				class Job2 implements Runnable{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						boolean success=true;
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setEnableStop(false);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completed.  Total Purged Entries:");
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;  //put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = Install.inputPathDrop(selectedData.getFullPath());
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							try{
								Guilog.out_println(prefixStr+"calling  doit(ftpSimple)");
								doit(ftpSimple);
							}catch(CancelException ex){
								Guilog.out_println(prefixStr+"doit() CancelExcpetion caught; msg="+ex.getMessage());
							}
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"open() CancelExcpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"FtpExcpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							success=false;
							Guilog.out_println(prefixStr+ex.getMessage());
						}finally{
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=true;
						int deleteCnt = 1;
						purgeJesQueEntry(pShell, selectedData, folderX, do_purge, ftpSimple);
					}
				}
				Job2 job2 = new Job2();
				job2.run();
			}else if(selectedData instanceof InertTreeData){
				Guilog.out_println(prefixStr+"case2 InertTreeData="+selectedData.getFullPath());
				class Job3 implements Runnable{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						boolean success=true;			
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setUseBeep(false);
						ftpSimple.setEnableStop(true);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completedY.  Total Purged Entries:");
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;	//put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = selectedData.getFullPath();
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							doit(ftpSimple);						
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"Excpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"Excpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							// In the folder job a LocalException, including a cancelled selection
							// or an empty list, is reported through TroubleWidget and still
							// counted as success so the progress dialog finishes.
							success=true;
							Guilog.out_println(prefixStr+ex.getMessage());
							ftpSimple.setSuccessFlag(true);
							ftpSimple.setVisible(false);
							TroubleWidget.open(pShell, ex.getMessage().trim());
						}finally{
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=false;
						int deleteCnt = 0;	
						// The progress dialog stays hidden while the restart and selection dialogs
						// are open and is shown again before the loop.
						ftpSimple.setVisible(false);
						int item_count=0;
						ArrayList<TreeData> 		childDataList=null;
						ArrayList<String>			childFullPathList=null;
						String selectedFullPath=null;
						// Children are copied under the tree lock, since the node list may change
						// once the lock is released.
						synchronized(NodeFactory.getLockObj()){	
							if(selectedData.isDeleted()) {
								Guilog.out_println(prefixStr+"Job3:: selectedData.isDeleted(); EXIT");
								String msg="Selected tree item no longer exists; item="+selectedData.getPathInTree();
								throw new LocalException(msg);
							}
							selectedFullPath=selectedData.getFullPath();	
							item_count=selectedData.getTreeNode().getCount();
							childDataList=new ArrayList<TreeData>(item_count);  											//data
							childFullPathList=new ArrayList<String>(item_count);			//full path
			        		for (TreeNode<TreeData> elem : selectedData.getTreeNode().getNodes()){
			        			childDataList.add(elem.getData());																//data
			        			childFullPathList.add(elem.getData().getFullPath());							//full path
			        		}
						}
						int cnt = deleteCnt;
						// The restart log is named after the folder, so each folder keeps its own
						// pending purge list in the history directory.
						String remote_logList = Install.historyDir.toString()+File.separator+Install.mfTransferFromLog+"."+Install.inputfileDir(selectedFullPath)+".jesdel.txt";
						File remote_logFile = new File(remote_logList);
						Install.createPath(remote_logFile);
						String[] remoteList =null;
						HistoryFileManager fileManager = new HistoryFileManager();
						// A log that cannot be read or is empty counts as no pending purge and is
						// removed.
						if(remote_logFile.exists()){
							remoteList=fileManager.loadFileStringArray(pShell, remote_logList, true, false);
							if(remoteList==null) remote_logFile.delete();
							else if(remoteList.length==0) remote_logFile.delete();
						}
						boolean restart_request=false;
						// A log file that still exists here is non-empty and left by an earlier
						// run that did not finish; declining the restart deletes it so a fresh
						// list is built below.
						if(remote_logFile.exists()){
							AcceptDialog acceptDialog = new AcceptDialog(pShell, SWT.NONE, "Confirm purge from z/OS JES", "The last Purge from z/OS JES for this folder did not complete.\nWould you like to restart?");
							acceptDialog.open();
							restart_request=acceptDialog.hitYes();
							if(!restart_request) remote_logFile.delete();
						}
						if(!remote_logFile.exists()){
							ArrayList<String> remoteList_arry = new ArrayList<String>(item_count);
							for(String elem : childFullPathList){
								String fullPath=(elem);
								Guilog.out_println(prefixStr+"fullPath="+fullPath);
								// Only children whose path ends in "_output", in any case, are
								// listed; they are stored in percent-home form so they compare
								// equal to the paths built during the purge loop.
								if(fullPath.toLowerCase().endsWith("_output")) remoteList_arry.add(Install.setToPercentHome(fullPath));
							}
							if(remoteList_arry.isEmpty()) {
								String msg="Selection list is empty, purge terminated";
								throw new LocalException(msg);
							}
							FileService.copyBufferToFile(remoteList_arry.toArray(new String[remoteList_arry.size()]),new File(remote_logList));
						}
						boolean update = true;
						boolean verify = false;
						boolean archive = true;
						ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, update, verify, archive, "Purge files from z/OS JES");
						boolean doit=selectionDialog.openAddOff(remote_logList);
						if(!doit) {
							String msg="Purge cancelled.";
							throw new LocalException(msg);
						}
						// The list is reread from the file after the selection dialog, so the
						// purge acts on the file's contents at this point and not on the list
						// built above.
						remoteList=fileManager.loadFileStringArray(pShell, remote_logList, true, false);
						int len = remoteList.length;
						if(len<=0) {
							String msg="Selection list is empty, purge terminated";
							throw new LocalException(msg);
						}
						success=true;
						boolean purgeStopped = false;
						String emessage="";
						ArrayList<String> errorList = new ArrayList<String>();
						ArrayList<String> fileList = new ArrayList<String>();
						ArrayList<String> successList = new ArrayList<String>();
						ArrayList<String> cancelList = new ArrayList<String>();
						cnt=1;
						int loopLim=childDataList.size();
						ftpSimple.setVisible(true);
						for(TreeData childData : childDataList){
							String fullPath=childData.getFullPath();
							String fullPathHome=Install.setToPercentHome(fullPath);
							boolean is_inList=false;
							// Setting jj to the array length ends the search at the first match.
							for(int jj=0;jj<remoteList.length;jj++){
								if(remoteList[jj].equals(fullPathHome)){ 
									is_inList=true;
									jj=remoteList.length;
								}
							}
							// Entries not in the list are skipped but still refresh the progress
							// display.
							if(!is_inList) {
								ftpSimple.updateProgress(deleteCnt);
								continue;
							}
							ftpSimple.setInitProgress(Integer.toString(deleteCnt));
							// Folder entries are purged with do_purge false, unlike the
							// single-entry jobs, which pass true.
							do_purge=false;
							boolean cancel=false;
							try{
								success=true;
                                emessage="";
								ftpSimple.setVisible(true);
								purgeJesQueEntry(pShell, childData, folderX, do_purge, ftpSimple);	
								cnt++;
								successList.add(childData.getPathInTreeNodes().getLast());
								// Each purged entry is removed from the log file at once, so after
								// an interrupted run the file holds only the entries still to
								// purge, which is what the restart prompt offers.
								fileManager.removeHistory(pShell,remote_logFile,fullPathHome);
								deleteCnt++;
							}catch(CancelException ex){
                                success=false;
                                cancel=true;
                                emessage = ex.getMessage().trim();
								cancelList.add(childData.getPathInTreeNodes().getLast());
								// handleException gets the attempt count and success flag in a
								// Pair and hands back updated values; if success is still false
								// the loop stops, and it is reset to true first so the finally
								// block below does not also record this entry as an error.
								Pair<Integer,Boolean> pairX = new Pair<Integer,Boolean>(new Integer(cnt),new Boolean(success));
								ReceiveUtil.handleException(pShell, ftpSimple, emessage, pairX, loopLim, cancel);
								cnt = pairX.first.intValue();
								success = pairX.second.booleanValue();
								if(!success) {
                                    success=true;
                                    break;
                                }
                                cancel = false;
							}catch(FtpException ex){
                                // FTP and local failures do not stop the loop; the entry is
                                // recorded and its local file renamed from "_OUTPUT" to "_purged".
                                success=false;
                                emessage = ex.getMessage().trim();
							}catch(LocalException ex){
                                success=false;
                                emessage = ex.getMessage().trim();
							}finally{
								if(!success){
                                    cnt++;

									// Resets the stop state and progress bar so the next entry
									// runs with a working progress dialog.
									ftpSimple.setStopFlag(false);
									ftpSimple.resumeProgressBar();
									ftpSimple.enableStop(true);
									ftpSimple.updateProgressMsg("");
									errorList.add(emessage);
									fileList.add(childData.getPathInTreeNodes().getLast());
                                    File tempOriginal = new File(fullPath);
                                    File tempPurged   = new File(fullPath.replace("_OUTPUT", "_purged"));
                                    tempOriginal.renameTo(tempPurged);
								}
							}
							ftpSimple.updateProgress(deleteCnt);
						}
						// A summary is shown only when some entry was cancelled or failed.
						if(!cancelList.isEmpty() || !errorList.isEmpty()){
							String successMsg=null;	
							if(successList.size()>0){
								successMsg="The following jobs were purged: "+Util.twoLineSeparator();
								for(String elem : successList) successMsg += "--> "+elem+System.lineSeparator();
							}
							String cancelMsg=null;	
							if(cancelList.size()>0){
								cancelMsg="The following jobs were not purged due to user cancel:"+Util.twoLineSeparator();
								for(String elem : cancelList) cancelMsg += "--> "+elem+System.lineSeparator();
							}
							String failMsg=null;
							if(errorList.size()>0){
								int ii=0;
								failMsg="The following jobs are not on remote system, renamed to _purged: "+Util.twoLineSeparator();
								for(String elem : errorList) {
									// errorList and fileList are always appended together, so the
									// same index pairs each message with its job name.
									String fname = fileList.get(ii++);
									failMsg += "--> "+fname+": "+elem+Util.twoLineSeparator();
								}
							}
							ftpSimple.setVisible(false);
							String msg = "";
							if (successMsg != null) {
								msg += successMsg + Util.twoLineSeparator();
							}
							if (cancelMsg != null) {
								msg += cancelMsg + Util.twoLineSeparator();
							}
							if (failMsg != null) {
								msg += failMsg;
							}
							StatusReportDialog reportDlg = new StatusReportDialog(pShell, SWT.DIALOG_TRIM);
							reportDlg.setUseBeep(true);
							reportDlg.open(120, 30, "JES Purge Summary", msg);
						}
					}
				}
				Job3 job3 = new Job3();
				job3.run();
			}
		}finally{
			// Runs on every exit once the lock prompt exists, including the early return when the
			// lock is not acquired.
			if(ftpLockPrompt!=null) ftpLockPrompt.releaseLock();
		}
        Guilog.out_println(prefixStr+"EXIT");
	}


	public static void syncJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX) {
		String prefixStr = "TreeContextMenu::syncJesQue:: ";
		Guilog.out_println("TreeContextMenu::syncJesQue:: ENTER");
		
		
		Tree<TreeData> dataTree = null;
		
		String nodeName = null;
		
		// The deletion check and the tree reads happen together under the lock, so another thread
		// cannot remove the node between the check and the reads.
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::syncJesQue:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::syncJesQue:: selectedData.isDeleted(); EXIT");
				return;				
			}
			
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			
			
			// Only nodes under the Jes folder can be synchronized; any other selection returns
			// before the user is prompted.
			if (!selectedData.getFullPath().startsWith(Install.getJesFolderNew())) {
				Guilog.out_println("TreeContextMenu::syncJesQue:: "
						+ "selectedData.getIsJesPath() == true; EXIT");
				return;
			}							
			
			// This climbs to the root so the name comes from the top of the tree rather than from
			// the selected node.
			TreeNode<TreeData> parentNode0 = selectedData.getTreeNode();
			while (parentNode0.getParent() != null) {
				parentNode0 = parentNode0.getParent();
			}
			
			
			nodeName = parentNode0.getData().getPathInTreeNodes().getLast();  					
			
			dataTree = selectedData.getDataTree();							
		}													
		// The dialogs and the reload run outside the lock.
		final Shell pShell = parentShell;

        ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		// The warning is shown first and the confirm dialog second. A decline returns before
		// anything local is changed.
		TroubleWidget.open("Caution! This request synchronizes local Jes folder with the JES Queue on z/OS."
				+ "\n\n"
				+ "All previously downloaded job files that do not exist on z/OS will be lost."
				+ "\n\n"
				+ "You can rename folders to be kept before performing this synchronization."
				+ "\n\n"
				+ "On the next dialog, select 'Confirm' or 'Decline' to process this action.\n"
				+ "(Careful, you will not be given a second chance)"	);  
        boolean synch_confirmed = confirm.open("Confirm Dialog","Confirm Synchronization");
		if (!synch_confirmed) { return; }
				
		// Both flags are on, so local job files with no match on z/OS are removed rather than
		// kept.
		boolean synch=true;
		boolean delete_onEmpty=true;
		reloadJesQueue(pShell, selectedData, Install.getDlgTitle("Synchronize Jes Queue"), synch, delete_onEmpty);
		// The refresh uses the tree captured under the lock, so it still works if the node is
		// replaced during the reload.
		RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM38");
		refreshObj.open(parentShell);
		Guilog.out_println("TreeContextMenu::syncJesQue:: EXIT");
	}
	

	public static void submitJob(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::submitJob:: ";
		Guilog.out_println("TreeContextMenu::submitJob:: ENTER");
		
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();			
		}
		final Shell pShell = parentShell;
		if (selectedData instanceof XMLData) {
			final XMLData xmlData = (XMLData) selectedData;
			// A program that is open for edit is never submitted. The editor is brought forward on
			// the UI thread instead.
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
			}
			else {

				// The extension test ignores case, so ".ezx" and ".EZX" are both rejected.
				if (xmlData.getFullPath().toUpperCase().endsWith(".EZX")) {
					TroubleWidget.open(pShell, "TreeContextMenu: Express (.ezx) file, edit program first.");
					return;
				}
				
				// For refactored JCL, pending edits abort the submit. A refactored data file is
				// rejected outright, because only its JCL can be submitted.
				if (Install.isFileRefactoredJcl(new File(xmlData.getFullPath()))) {
					if (refactoredEditsExist(pShell, selectedData)) {
						return;
					}
				}
				else if (Install.isFileRefactored(new File(xmlData.getFullPath()))) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot submit refactored data file." + "\n\n"+ "Submit refactored JCL instead.");                        
					return;
				}	
				
				String filePath = xmlData.getFullPath();								
				filePath = Install.getRefactored(
						pShell,
						filePath,  						
						null);
				if (filePath == null) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot resolve JCL file." + "\n\n"+ "Submit terminated.");
					return;				
				}
			
				
				//This code tests if the job supports a submittable template
				//	
				String progName = Install.inputfileName(filePath) ;
				SubmitToZos jclInterface = new SubmitToZos();
				filePath = jclInterface.getJclFile(pShell, filePath, filePath, Install.getFtpDialog());
				
				Guilog.out_println("TreeContextMenu::submitJob:: "
						+ "in tree default listener: submitJob filePath="+filePath);
				
				
				// A null JCL file ends the submit without a message.
				if (filePath == null) {
					return;
				}
				
				String temp_dirPath = Install.inputPathDrop(filePath);				
				String temp_jobName =Install.inputfileName2(filePath); 
				// Only nameless jobs go through symbol replacement. The result is a new file path,
				// so the directory and job name are split from it again.
				if (jclInterface.isJobNoname()) {					
					TemplateSymbolsManager symbolsManager = new TemplateSymbolsManager(pShell);
					
					String tempdirPath = symbolsManager.replaceSymbols(pShell, temp_dirPath, temp_jobName, jclInterface.getTemplatePath(),  progName);					
					
					if (tempdirPath == null){
			    		return;
					}
					
					temp_dirPath = Install.inputPathDrop(tempdirPath);				
					temp_jobName =Install.inputfileName(tempdirPath);
					
				}	
				
				// Final copies are needed because the anonymous FtpRunnable can only capture
				// effectively final locals.
				final String dirPath = temp_dirPath;  
				final String jobName = temp_jobName; 
				
				   						
				boolean success_flag = true;
				final String warn_msg = "TreeContextMenu: Submit for "+progName+" failed. make sure FTP is connected.";

				String newFilename = dirPath+File.separator+jobName;
				
				Guilog.out_println("TreeContextMenu::submitJob:: newFilename=="+newFilename);
				
				// The codeset is resolved from the file on this thread before the transfer starts.
				// The runnable applies it to the shared FTP client on every run, so a setting left
				// over from an earlier transfer is overwritten.
				final String sync_transferCodeset = Install.getTransferCodeset(pShell, newFilename).second;
				FtpRunnable ftpCommJob = new FtpRunnable() {				
					@Override
					public void run(TransferDialog trDialog) throws FtpException, IOException {
			            ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();					            
						clientFTP.setTransferCodesetOptions(sync_transferCodeset);
			            
			            boolean successFlag = clientFTP.ftp_zos_subToJes(dirPath, jobName, progName, trDialog);
			            
			            // A false return from ftp_zos_subToJes marks the transfer as failed.
			            setFailed(!successFlag);
					}
				};
				
				   						
				String title = Install.getDlgTitle("Submit Job");
				boolean enableStop = false;
		    	FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, ftpCommJob);
		    	ftpSimple.setUpdateInterval(1024);
		    	ftpSimple.setInitStatusMsg("Submitting "+progName);
		    	ftpSimple.setFinishedMsg("Transfer Completed. Transmitted bytes:");
		    	 
		    	// Cancellation and FTP failures are caught here, so the submit ends without a
		    	// message.
		    	try {
					success_flag = ftpSimple.run();
				} catch (CancelException | FtpException e) {
					//do nothing
				}								
				Guilog.out_println("TreeContextMenu::submitJob:: "
						+ "in tree default listener: clicked on submitJob="+filePath);				
				Guilog.out_println("TreeContextMenu::submitJob:: "+" ");				
			}
		 
		}    
		Guilog.out_println("TreeContextMenu::submitJob:: EXIT");
	}
	
	public static void submitTemplate(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		Guilog.out_println("TreeContextMenu::submitTemplate:: ENTER");
		
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();			
		}
		final Shell pShell = parentShell;
		if (selectedData instanceof XMLData) {
			final XMLData xmlData = (XMLData) selectedData;		    							 
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
			} 	 
								    			    											    		    
			else {
				
				if (xmlData.getFullPath().toUpperCase().endsWith(".EZX")) {
					TroubleWidget.open(pShell, "TreeContextMenu: Express (.ezx) file, edit program first.");
					return;
				}
				
				if (Install.isFileRefactoredJcl(new File(xmlData.getFullPath()))) {
					if (refactoredEditsExist(pShell, selectedData)) {
						return;
					}
				}
				else if (Install.isFileRefactored(new File(xmlData.getFullPath()))) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot submit refactored data file." + "\n\n"+ "Submit refactored JCL instead.");                        
					return;
				}

				// When a template has already been created, this action does nothing.
				if (Install.getFtpDialog().getTemplateCreated()) { return; }
					
				final String nodePath = xmlData.getFullPath();				
				String filePath = nodePath;	
				filePath = Install.getRefactored(pShell, filePath,  null);
				
				Guilog.out_println("TreeContextMenu::submitTemplate:: "
						+ "filePath=="+filePath);
								
				if (filePath == null) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot resolve JCL file." + "\n\n"+ "Submit terminated.");
					return;				
				}
				
				
				//This code tests if the job supports a submittable template
				//				
				String progName = Install.inputfileName(filePath) ;
				SubmitToZos jclInterface = new SubmitToZos();
				filePath = jclInterface.getJclFile(pShell, filePath, filePath, Install.getFtpDialog());
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: submitTemplate filePath="+nodePath);
				if (filePath == null) {
					return;
				}
				String dirPath = Install.inputPathDrop(filePath);				
				String jobName =Install.inputfileName2(filePath); 
				
                TemplateSymbolsManager symbolsManager = new TemplateSymbolsManager(pShell);
				    		    	    
				// Unlike submitJob, a template submit always replaces symbols. A null result means
				// no temporary job file exists, so the method returns.
				String tempdirPath = symbolsManager.replaceSymbols(pShell, dirPath, jobName, jclInterface.getTemplatePath(), progName);
				if (tempdirPath == null){
					return;
				}
				
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: clicked on submit template "
						+ "tempDirPath="+tempdirPath.toString());
				
				// dirPath and jobName are reassigned here, so they cannot be captured by the
				// runnable. The sync_ copies are assigned once and are effectively final.
				String sync_dirPath = dirPath = Install.inputPathDrop(tempdirPath);				
				String sync_jobName =jobName = Install.inputfileName(tempdirPath);  
				
				   						
				boolean success_flag = true;
				final String warn_msg = "TreeContextMenu: Submit Template for "+progName+" failed. make sure FTP is connected.";
				
				FtpRunnable ftpCommJob = new FtpRunnable() {				
					@Override
					public void run(TransferDialog trDialog) throws FtpException, IOException {
			            ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();					            
						// Templates are always sent as ASCII, whatever the file's own codeset.
						clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
			            
			            boolean successFlag = clientFTP.ftp_zos_subToJes(sync_dirPath, sync_jobName, progName, trDialog);
			            
			            setFailed(!successFlag);
					}
				};
								
				String title = Install.getDlgTitle("Submit Template");
				boolean enableStop = false;
		    	FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, ftpCommJob);
		    	ftpSimple.setUpdateInterval(1024);
		    	ftpSimple.setInitStatusMsg("Submitting "+progName);
		    	ftpSimple.setFinishedMsg("Transfer Completed. Transmitted bytes:");
		    	
					
				try {
					success_flag = ftpSimple.run();
				} catch (CancelException | FtpException e) {
					//do nothing
				}								   					
				// The generated temporary job file is deleted after every outcome, including a
				// cancel or an FTP error, because both are caught above.
				File tempfile = new File(tempdirPath);
				tempfile.delete();  
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: clicked on submit template "
						+ "exit Job="+filePath);				
				Guilog.out_println(" ");
			}
		}    
		Guilog.out_println("TreeContextMenu::submitTemplate:: EXIT");
	}

	public static void updateZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::updateZos:: ";
		Guilog.out_println("TreeContextMenu::updateZos:: ENTER");
		
		// selectedList must not be empty, or get(0) throws.
		TreeData selectedData = selectedList.get(0);

		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		final Shell pShell = parentShell;

	    TreeData remoteLibsData = null;

		ArrayList<TreeData> remoteLibsList = new ArrayList<TreeData>(selectedList.size());
	    // Items with the remote flag are collected until the RemoteLibs node itself is found.
	    // Selecting that node replaces the whole list with its directory children.
	    for (TreeData elem : selectedList) {
	    	if (elem.getRemoteFlag()) {
	    		remoteLibsList.add(elem);
	    	}	    	
	    	
	    	if (elem.getPathInTreeNodes().getLast().equals(Install.remoteName)) {
	    		remoteLibsData = elem;
	    		break;
	    	}	    	
	    }
	    
	    
	    if (remoteLibsData != null) {
	    	Guilog.out_println("TreeContextMenu::updateZos:: "
	    			+ "remoteLibsData != null; sync all subdir of RemoteLibs");
	    	remoteLibsList = new ArrayList<TreeData>(remoteLibsData.getTreeNode().getCount());
	
	    	
	    	synchronized(NodeFactory.getLockObj()) {
				if (remoteLibsData.isDeleted()) {
					Guilog.out_println("TreeContextMenu::updateZos:: remoteLibsData.isDeleted(); EXIT");
					
					String msg = "Tree node "+remoteLibsData.getPathInTree()+" is no longer valid; Another thread must have modified the file.";
					TroubleWidget.open(pShell, msg);
					return;
				}
				
				// Only directory children are copied, and they are copied under the lock. The
				// update itself runs after the lock is released.
				for (TreeNode<TreeData> elem : remoteLibsData.getTreeNode().getNodes()) {
					if (elem.getData().isDirectory()) {		
						remoteLibsList.add(elem.getData());
					}					
				}
				
			}
			// The third argument is true when more than one library is updated.
			UpdateUtil.updatePdsOnZos(pShell, remoteLibsList, remoteLibsList.size() != 1);									
	    	
	    }
	    else {
	    	
	    	Guilog.out_println("TreeContextMenu::updateZos:: remoteLibsData == null; "
	    			+ "sync all selected items with getRemoteFlag() == true.");
			UpdateUtil.updatePdsOnZos(pShell, remoteLibsList, remoteLibsList.size() != 1);						
		}   		
		Guilog.out_println("TreeContextMenu::updateZos:: EXIT");
	}	


	public static void sendToZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		Guilog.out_println("TreeContextMenu::sendToZos:: ENTER");
		
		if (parentShell == null) {
			// selectedList must not be empty when parentShell is null.
			parentShell = selectedList.get(0).getMainShell();
		}
		final Shell pShell = parentShell;				
		
		SendUtil.sendMultiFile(pShell, selectedList, selectedList.size() != 1);
		 
		Guilog.out_println("TreeContextMenu::sendToZos:: EXIT");
	}
	
	
	
	public static void receiveFromZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::receiveFromZos:: ";
		Guilog.out_println("TreeContextMenu::receiveFromZos:: ENTER");			
		
		
		// The empty-list check comes before get(0).
		if (selectedList.size() == 0) {
			Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedList.size()==0; EXIT");
			TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
			return;
		}
		
		TreeData selectedData = selectedList.get(0);
		
		
		if (parentShell == null) {
			parentShell = selectedList.get(0).getMainShell();		
		}
		final Shell pShell = parentShell;
		
		TreeNode<TreeData> parentNodeX = null;
		TreeNode<TreeData> selectedNodeX = null;
		Tree<TreeData> dataTree = null;
		org.eclipse.swt.widgets.Tree treeX = null;

		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedData.isDeleted()==true; EXIT");
				return;
			}										
			
			selectedNodeX = selectedData.getTreeNode();
			
			// For an InertTreeData node, received files are looked up among that node's own
			// children. For any other node, they are looked up among the children of its parent.
			if (selectedData instanceof InertTreeData) {
				parentNodeX = selectedData.getTreeNode();
			}
			else {
				parentNodeX = selectedData.getTreeNode().getParent();
			}	
									  
			dataTree = selectedData.getDataTree(); 
			
			treeX = selectedData.getTree();				 					
		}

		final org.eclipse.swt.widgets.Tree theTree = treeX; 
		
		final TreeNode<TreeData> parentNode = parentNodeX;
		final TreeNode<TreeData> selectedNode = selectedNodeX;
		
		
		long startTimeMs0 = System.currentTimeMillis();      
		
		ArrayList<String> my_selections = ReceiveUtil.getMultiFile(pShell, selectedList, selectedList.size() != 1);        
		  
		long endTimeMs0 = System.currentTimeMillis();
		Guilog.out_println("TreeContextMenu::receiveFromZos:: "
				+ "time to complete garsaZo.ReceiveUtil.getMultiFile()=="+(endTimeMs0-startTimeMs0));
		
		
		// The refresh runs before the lookups so that newly received files already have tree
		// nodes.
		if (selectedData != null) {				 

			RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM39");						
			refresh.open(pShell);
						
			if (my_selections != null) {
				
				// The list is walked in reverse so that the last setSelection call, which wins,
				// selects the first received file.
				for (int j0 = my_selections.size()-1; j0 >= 0; j0--) {					
					if (my_selections.get(j0) == null) { continue;}
					final TreePath path0 = new TreePath(my_selections.get(j0), File.separator);


					// Widget access must happen on the UI thread. The tree may have been disposed
					// while the transfer ran.
					display.syncExec(new Runnable() {
						@Override
						public void run() {							
							
							if (theTree.isDisposed()) {
								Guilog.err_println("TreeContextMenu::receiveFromZos:: syncExec:: theTree.isDisposed() == true; EXIT");
								return;
							}
							
							String nodeName = path0.getName();
							TreeNode<TreeData> trNode = NodeFactory.findChildNode(parentNode, nodeName); 
							
							// Files that have no node after the refresh are skipped without a
							// message.
							if (trNode == null) {
								return;
							}
							
							TreeData treeData1 = trNode.getData();
															
							final TreeItem sync_selectItem = treeData1.getTreeItem();								
							theTree.setSelection(sync_selectItem);								
								
									
							// Each received item is colored with the system blue.
							final Color dark_magenta = MainGui.display.getSystemColor(SWT.COLOR_BLUE); 							
									
							sync_selectItem.setForeground(dark_magenta);									
						}								        				
					});									
				}	
					
			
			}
						
		}  		
				
		
		Guilog.out_println("TreeContextMenu::receiveFromZos:: EXIT");
	}
	
	
	
	public static void syncDirWithZos(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncDirWithZos:: ";
		Guilog.out_println("TreeContextMenu::syncDirWithZos:: ENTER");
		
		/* Synchronize Files with Remote PDS:
		* prompts user to select a PDS for synchronization 
	    */	
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		final Shell pShell = parentShell;
						
		Tree<TreeData> dataTree;
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::syncDirWithZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::syncDirWithZos:: selectedData.isDeleted()==true; EXIT");
				return;
			}												

			dataTree = selectedData.getDataTree();
		}
		// The proposed PDS name is the local directory's file name, and "*.*" offers every member.
		// A null from the dialog ends the action.
		String remotePDS = Install.inputfileName(selectedData.getFullPath());    
		String progName = "*.*" ;
		RemoteFileDialog newDialog = new RemoteFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Synchronize Files with Remote PDS", remotePDS) ; 
		newDialog.setPdsEnableFlag(false);
		remotePDS = newDialog.open(progName, Install.getFtpDialog(), "Synchronize");  			
		if (remotePDS == null){
			Guilog.out_println("TreeContextMenu::syncDirWithZos:: remotePDS == null; EXIT");
			return;
		}
				
		RemoteFileSyncManager remoteManager =  new RemoteFileSyncManager(pShell);
		// The dialog itself is passed on, so the sync works with the choices made in it.
		remoteManager.syncWithRemotePDS(selectedData, newDialog, selectedData.getFullPath());
		RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM40");						
		refresh.open(pShell);	
		Guilog.out_println("TreeContextMenu::syncDirWithZos:: EXIT");
	}	

	/**
	 * Opens the new-directory dialog under the selected node's path. A null parentShell falls back
	 * to the selected node's main shell. The returned directory is only logged here.
	 */
	public static void createNewDir(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		Guilog.out_println("MainGui::widgetSelected(_createDir):: ENTER");
		String prefixStr = "MainGui::widgetSelected(_createDir):: ";
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();
		NewDirDialog newDirDialog = new NewDirDialog(pShell, 1, ftpDialog, selectedData.getFullPath());
		File newDir = newDirDialog.open(Install.mainFilesPanel, "?", false);
		Guilog.out_println(prefixStr + "newdir=" + newDir);
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Creates a file in the selected directory. Files with a template extension are filled by
	 * copying a chosen file; all others start empty. Cancelling either dialog returns without
	 * creating anything.
	 */
	public static void createNewFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::createNewFile:: ";
		Guilog.out_println(prefixStr + "ENTER");
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;

		// create a new file, copy file if file has content
		String dirPath = selectedData.getFullPath();
		Guilog.out_println(prefixStr + "in tree default listener: clicked on New Program path=" + dirPath);
		boolean renameOn = true;
		boolean creatingNew = true;
		String new_file = "$newfile";

		// check if file exists, bring up dialog and let user change name of new file
		File newFilePath = new File(dirPath + File.separator + new_file);
		// The first prompt proposes "$newfile" and is told whether that name is already taken.
		NewDialogArgs dialogArgs = newFileName0(pShell, dirPath, "$newfile", false, renameOn, creatingNew,
				"Create New File", newFilePath.exists());
		new_file = dialogArgs.newFile;
		if (new_file == null) {
			return;
		}
		newFilePath = new File(dirPath + File.separator + new_file);
		Guilog.out_println(prefixStr + "newFilePath=" + newFilePath);
		// Keeps prompting until the name is free, so this path never overwrites an existing file.
		while (newFilePath.exists()) {
			dialogArgs = newFileName0(pShell, dirPath, new_file, false, renameOn, creatingNew, "Create New File", true);
			new_file = dialogArgs.newFile;
			if (new_file == null) {
				return;
			}
			newFilePath = new File(dirPath + File.separator + new_file);
		}
		Guilog.out_println(prefixStr + "in tree default listener: creating new file=" + newFilePath.toString());
		File paste_to = newFilePath;
		File fromFile = new File(dirPath);
		// Only these extensions, in lower or upper case, are filled from a selected file instead
		// of being created empty.
		if (new_file.endsWith(".ezt") || new_file.endsWith(".EZT") || new_file.endsWith(".ezx")
				|| new_file.endsWith(".EZX") || new_file.endsWith(".cob") || new_file.endsWith(".COB")
				|| new_file.endsWith(".jcl") || new_file.endsWith(".JCL")) {
			// NOTE: newFileSelection rtns undecorated path of file to IN
			String paste_path = newFileSelection(pShell, selectedData, Install.getExtension(new_file));
			// A null path means no source file was chosen. That is treated as a cancel, not an
			// error.
			if (paste_path == null) {
				// note: newFileName0 returned true but since item selected is null, return
				// without error
				return;
			}
			File paste_from = new File(paste_path);
			PasteFile pasteFile = new PasteFile(paste_from, paste_to);
			boolean copied_ok = pasteFile.open(pShell);
			if (!copied_ok) {
				return;
			}
			// =======================================================
			//
			// UPDATE CORRECT PROGRAM-ID INTO NEW .ezx FILE
			// available variables:
			// new_file
			// dirPath
			// paste_path
			// new_file contains added extension but not the directory
			// paste_to=file to save it into with directory
			//
			// =======================================================
			if (paste_to.toString().toUpperCase().endsWith("EZX") == true) {

				// NOTE: Install.tempSearchReplace+File.separator+ = dir
				String tempBaseDir = Install.tempSearchReplace.toString();
				// &INPUTFILE must be in format PROGRAMNAME.TXT, hence replace extension
				File tempBaseFile = new File(tempBaseDir + File.separator
						+ Install.inputfileName(Install.inputfileDropExt(paste_to.toString()) + ".TXT"));

				SearchAndReplaceParms srchp = new SearchAndReplaceParms();

				// path to search
				srchp.searchPath = paste_to.toString();
				srchp.wildcard1 = "*.*";
				srchp.searchString = "&MACNAME";
				// false= no hex formatting
				srchp.hexSearch = false;
				srchp.hexSearch_id = "char"; // should be binary, hex, char

				// The replacement is derived from the new file's name with its extension dropped,
				// upper-cased.
				srchp.replaceString = Install.inputfileName(Install.inputfileDropExt(paste_to.toString()).toUpperCase());
				// false= no hex formatting
				srchp.hexReplace = false;
				srchp.hexReplace_id = "char"; // should be binary, hex, char

				srchp.caseSensitive = false;

				// **
				// ** SEARCH FILES AND REPLACE
				// **
				SearchAndReplaceFile searchAndReplace = new SearchAndReplaceFile();
				// The finally block closes the replace-command writer even when openPwFile returns
				// null and the method returns early.
				try {
					// open temp file to write replace commands to
					PrintWriter pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
					if (pw == null) {
						return;
					}
					searchAndReplace.replace(pShell, paste_to, srchp);

				} finally {
					searchAndReplace.closePwPrinter();
				}

			}

		} else {
			try {
				// Any existing file was excluded by the loop above, so a false return is not
				// expected here. Only an IOException is reported.
				paste_to.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				TroubleWidget.open(pShell, "TreeContextMenu: Create new file failed:\n" + e.getMessage());
				return;
			}
		}

		// in case big file created that is interest to time, update time now
		long time_inmilliseconds = System.currentTimeMillis();
		// Stamps the current time on copied files too, so they do not keep the source's
		// modification time.
		paste_to.setLastModified(time_inmilliseconds);

		// expand the parent directory so the new file is displayed
		NodeFactory.setExpanded(selectedData, true);

		// selectedData is the directory here, so the new file is looked up by name under that
		// node.
		refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode(), paste_to.getName(),
				contextMenu, false);

		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_createNewFile

	/**
	 * rename the selected file to a different name 1 or more times
	 *
	 */
	public static void renameProgram(Shell parentShell, ArrayList<TreeData> i_selectedData,
			ContextMenuIface contextMenu, boolean remove_spaces) {

		// Verify all files in list from same directory
		String temp_path = Install.inputPathDrop(i_selectedData.get(0).getFullPath());
		// An empty list fails on get(0). Every entry must share the first entry's directory. This
		// is checked before any rename, so a mixed selection renames nothing.
		for (int j2 = 0; j2 < i_selectedData.size(); j2++) {
			if (!temp_path.equals(Install.inputPathDrop(i_selectedData.get(j2).getFullPath()))) {
				TroubleWidget.open("TreeContextMenu: Rename: Files cannot be selected across multiple directories.");
				return;
			}
		}

		for (int j2 = 0; j2 < i_selectedData.size(); j2++) {
			// Each file is renamed on its own. Cancelling one dialog skips only that file.
			renameProgram(parentShell, i_selectedData.get(j2), contextMenu, remove_spaces);
		}

		return;
	}

	/**
	 * rename the selected file to a different name, Note: selectedData expected to
	 * be XMLData
	 */
	public static void renameProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu,
			boolean remove_spaces) {
		String prefixStr = "TreeContextMenu::renameProgram:: ";
		Guilog.out_println(prefixStr + "ENTER");
		Guilog.out_println(prefixStr + "selectedData=" + selectedData.getPathInTree());
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;

		// directories are not renamed here, the user is offered to close them instead
		if (!(selectedData instanceof XMLData)) {
			// Non-file nodes below the first tree level are refused outright. First-level
			// directories are only offered a close.
			if (selectedData.getPathInTreeNodes().size() != 1) {
				String msg = "Directories with tree level greater than one cannot be renamed.";
				TroubleWidget.open(pShell, msg);
				return;
			}
			Guilog.out_println(prefixStr + "selectedData is not XMLData (dir type)");
			// renaming open directories requires closing of directory, notify user
			String dirPath = selectedData.getFullPath();
			TroubleWidget.open(pShell,
					"TreeContextMenu: - Directory rename is not supported.\n"
							+ "Click on: File -> System Open, then use System Explorer to do the rename.\n\n"
							+ "You must close directory before renaming it to prevent out of sync condition.\n\n"
							+ "On next dialog, select 'Confirm Close' to close directory or 'Cancel' to cancel this request.\n\n"
							+ "After re-naming, you can open the new directory by clicking on: \n"
							+ "File -> Open Directory\n\n"
							+ "To rename files in this directory select Tools -> Rename files.");
			CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);
			closeDialog.open(selectedData);
			// if user selects no during close, directory is not closed
			if (closeDialog.getConfirmSelected()) {
				CloseDialogSpecific.closeClicked(pShell, selectedData);
				Guilog.out_println(
						prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
				// mainshell tree inserted node list does not support multi-copies, close (trash)
				// all to reset it
				RefreshMainshellTree.clearInsertedNodeList(Install.mainFilesPanel.getDataTree());
			}
			return;
		}
		if (selectedData instanceof XMLData) {
			Guilog.out_println(prefixStr + "selectedData is XMLData (file type)");
			XMLData xmlData = (XMLData) selectedData;
			// A file open for edit is not renamed. Its editor is brought forward on the UI thread
			// instead.
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
				return;
			}
			String filePath = xmlData.getFullPath();
			File selFile = new File(filePath);
			String new_file = null;
			String new_dir = null;
			File rename_to_path = null;
			boolean do_rename = false;
			boolean replaceForce = false;
			if (!remove_spaces) {
				new_file = Install.inputfileName2(filePath);
				new_dir = Install.inputPathDrop(filePath);
				File dirPath = new File(new_dir);
				boolean renameOn = true;
				rename_to_path = new File(new_dir + File.separator + new_file);
				boolean replaceOn = false;
				replaceForce = false;
				// in case user elects to replace, replaceFile=true
				// check if file exists, bring up dialog and let user change name of file
				NewDialogArgs dialogArgs = newFileName1(pShell, new_dir, new_file, replaceOn, renameOn, "Rename File",
						rename_to_path.exists(), replaceForce);
				String new_file_name = dialogArgs.newFile;
				// returns name of file only (no path)
				// e.g. PROGRAM.txt
				if (new_file_name == null) {
					return;
				}
				rename_to_path = new File(new_dir + File.separator + new_file_name);
				replaceForce = dialogArgs.replaceForce;
				// Re-prompts while the target exists, unless the user chose to force a replace.
				while (rename_to_path.exists() && !replaceForce) {
					dialogArgs = newFileName1(pShell, new_dir, new_file_name, false, renameOn, "Rename File", true,
							replaceForce);
					new_file_name = dialogArgs.newFile;
					if (new_file_name == null) {
						return;
					}
					rename_to_path = new File(new_dir + File.separator + new_file_name);
					replaceForce = dialogArgs.replaceForce;
				}
				// do_rename - indicates rename is needed
				do_rename = true;
				// the new file name may not begin with . or ~
				if (rename_to_path.getName().startsWith(".") || rename_to_path.getName().startsWith("~")) {
					String msg = "The rename operation failed." + System.lineSeparator() + System.lineSeparator()
							+ "The new file name may not begin with a \".\" or \"~\".";
					TroubleWidget.open(pShell, msg);
					return;
				}
			} // end-if
			// Replaces spaces with underscores, e.g. "my prog.txt" becomes "my_prog.txt". If the
			// name has no space, the paths are equal and nothing is renamed. If the target already
			// exists, the rename is skipped.
			if (remove_spaces) {
				replaceForce = false;
				do_rename = true;
				new_dir = Install.inputPathDrop(xmlData.getFullPath());
				new_file = Install.inputfileName(xmlData.getFullPath());
				new_file = new_file.replace(" ", "_");
				rename_to_path = new File(new_dir + File.separator + new_file);
				// no change needed, if no space found in name
				if (rename_to_path.equals(new File(xmlData.getFullPath()))) {
					do_rename = false;
				} else {
					// file already exists, ignore rename operation
					if (rename_to_path.exists()) {
						TroubleWidget
								.open("TreeContextMenu: File exists, rename ignored.\n\n" + rename_to_path.toString());
						do_rename = false;
					}
				}
			}

			if (do_rename) {
				RenameFileManager renameInterface = new RenameFileManager();
				renameInterface.renameSingle(pShell, selectedData, rename_to_path);

				// selectedData is a file, so refresh and select under its parent. replaceForce is
				// passed on so the refresh knows an existing item was replaced.
				refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode().getParent(),
						rename_to_path.getName(), contextMenu, replaceForce);
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_renameProgram

	static public void restoreProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::restoreProgram:: ";
		Guilog.out_println(prefixStr + "ENTER");
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();

		String selPath = selectedData.getFullPath();
		Guilog.out_println(prefixStr + "clicked on Restore, selPath=" + selPath);
		String selDirectory = Install.inputPathDrop(selPath);
		String selProgram = Install.inputfileName(selPath);
		// archived copies are kept under <dir>/archive/<program>
		String selFile = selDirectory + File.separator + "archive" + File.separator + selProgram;
		if (!(new File(selFile)).exists()) {
			TroubleWidget.open(pShell,
					"TreeContextMenu::restoreProgram:: No archive copies exist.\n\n"
							+ Install.setToPercentHome(selFile));
			return;
		}

		// check for at least one file in directory, need for select file below
		File[] flist = (new File(selFile)).listFiles();
		if (flist.length < 1) {
			TroubleWidget.open(pShell, "TreeContextMenu::restoreProgram:: Archive directory is empty, directory= "
					+ Install.setToPercentHome(selFile));
			return;
		}
		// The select dialog needs the FTP dialog, so a null one aborts before anything is changed.
		if (ftpDialog == null) {
			TroubleWidget.open(pShell, "TreeContextMenu::restoreProgram:: ftpDialog directory is corrupted");
			return;
		}

		SelectInterface selectInterface = new SelectInterface(pShell, ftpDialog);
		String from_path = selectInterface.open(selFile.toString());
		Guilog.out_println(prefixStr + "returned from Restore,from_path=" + from_path);
		if (from_path == null) {
			return;
		}
		Guilog.out_println(prefixStr + "returning from Restore,from_path=" + from_path);
		Guilog.out_println(prefixStr + "returning from Restore, path=" + selPath);
		ConfirmDialog confirm = new ConfirmDialog(pShell);
		// The warning is shown first, then an explicit confirm. Declining leaves the current copy
		// untouched.
		TroubleWidget.open(pShell, "If you restore, current copy of " + selProgram + " will be be lost.");
		boolean restore_confirmed = confirm.open("Confirm Dialog", "Confirm Restore of " + selProgram);
		if (!restore_confirmed) {
			return;
		}
		String restore_fl = selProgram;
		File dirPath = new File(selDirectory);
		File restore_to = new File(selDirectory + File.separator + restore_fl);
		Guilog.out_println(
				prefixStr + "in tree default listener: restore,   restore_to=" + restore_to.toString());
		File fromFile = new File(from_path);
		// Removes the current copy before pasting the chosen archive copy in its place.
		restore_to.delete();
		Guilog.out_println(prefixStr + "restore fromFile=" + fromFile.toString() + " toFile=" + restore_to);

		PasteFile pasteFile = new PasteFile(fromFile, restore_to);
		boolean copied_ok = pasteFile.open(pShell);
		if (!copied_ok) {
			return;
		}

		// The tree refresh and reselection run under the NodeFactory lock so they do not
		// interleave with other tree changes.
		synchronized (NodeFactory.getLockObj()) {
			Tree<TreeData> dataTree = selectedData.getDataTree();
			RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM41");
			refreshObj.open(pShell);
			selectTreeItem(selectedData.getTree(), selectedData, contextMenu);
		}
		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_restoreProgram

	/**
	 * This method interfaces to the closeDialog class that closes a list of
	 * TreeData items. The list is filtered so that only the following are closed:
	 * <ol>
	 * <li>first level directories that are not remote
	 * <li>second level remote directories
	 * <li>all items, when the first selected item is the ~tempPDS directory
	 * </ol>
	 *
	 * @param selectedList The selected list of Elements to close
	 */
	static public void closeDirItemList(Shell parentShell, ArrayList<TreeData> selectedList,
			ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::closeDirItemList:: ";
		Guilog.out_println(prefixStr + "ENTER");
		Guilog.out_println(prefixStr + "selectedList.size()=" + selectedList.size());
		if (selectedList.size() == 0) {
			TroubleWidget.open(parentShell, "No directories selected to close.");
			return;
		}
		// Only the first selected item decides the ~tempPDS pass-through, which then applies to
		// every remaining item.
		TreeData selectedData = selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<TreeData>(selectedList.size());
		synchronized (NodeFactory.getLockObj()) {
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			Shell pShell = parentShell;

			// ===================================================
			//
			// filter the list of selected entries, drop all which
			// may not be closed
			//
			// ===================================================
			int cnt = 0;
			for (TreeData elem : selectedList) {
				if (elem.isDeleted()) {
					continue;
				}
				// if user selects ~tempPDS only, do not do directory filter
				// instead, pass thru
				if (selectedData.getFullPath()
						.endsWith(File.separator + "~tempPDS")) {
					filteredList.add(elem);
					continue;
				}
				// first level directory
				if (elem.getPathInTreeNodes().size() == 1) {
					// Note: Not permitted to close RemoteLibs Dir
					if (!elem.getRemoteFlag()) {
						filteredList.add(elem);
					}
					continue;
				}
				// remote directory BELOW RemoteLibs dir, permit close
				if (elem.getPathInTreeNodes().size() == 2) {
					if (elem.getRemoteFlag()) {
						filteredList.add(elem);
					}
				}

			}

			// ================================
			//
			// entire list was bad, discard all items
			//
			// ================================
			if (filteredList.size() == 0) {
				String msg = "None of the folders chosen are permitted to be closed." + System.lineSeparator()
						+ System.lineSeparator() + "Only first level folder may be closed excluding RemoteLibs,"
						+ System.lineSeparator() + "and only remote folders contained in RemoteLibs may be closed.";
				TroubleWidget.open(pShell, msg);
				return;
			}

			// ================================
			//
			// partial list was bad, permit some items to be closed
			//
			// ================================
			if (filteredList.size() < selectedList.size()) {
				String msg = "Some of the chosen folders are not permitted to be closed." + System.lineSeparator()
						+ System.lineSeparator() + "Only first level folder may be closed excluding RemoteLibs,"
						+ "and only remote folders contained in RemoteLibs may be closed.";
				StatusWidget.open(pShell, msg);
			}
			CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);
			closeDialog.open(filteredList);
			if (closeDialog.getConfirmSelected()) {
				Guilog.out_println(prefixStr + "itemsToClose.size()=" + closeDialog.getItemsToClose().size());
				closeDialog.doMultiClose(pShell, closeDialog.getItemsToClose());
				Guilog.out_println(
						prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
				// mainshell tree inserted node list does not support multi-copies, close (trash)
				// all to reset it
				RefreshMainshellTree.clearInsertedNodeList(Install.mainFilesPanel.getDataTree());

				// Reselects the items kept open after the close. An empty list selects nothing.
				class PostCloseJob implements Runnable {

					private ArrayList<TreeData> selectedList;

					public PostCloseJob(ArrayList<TreeData> i_list) {
						this.selectedList = i_list;
					}

					@Override
					public void run() {
						// select the items that were kept open
						if (selectedList.size() > 0) {
							org.eclipse.swt.widgets.Tree tree = selectedList.get(0).getTree();
							// The tree may be disposed after the close, so selection is skipped
							// then.
							if (tree.isDisposed()) {
								return;
							}
							TreeItem[] itemList = new TreeItem[selectedList.size()];
							int cnt = 0;
							for (TreeData elem : selectedList) {
								itemList[cnt++] = elem.getTreeItem();
							}
							tree.setSelection(itemList);
						} else {
							return;
						}
					}

				}
				PostCloseJob postCloseJob = new PostCloseJob(closeDialog.getItemsToKeep());
				// syncExec runs the reselection on the UI thread and waits for it, while the
				// NodeFactory lock is still held.
				pShell.getDisplay().syncExec(postCloseJob);
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}

	
	public void showSearchTreeItems(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, boolean option) {
		final String prefixStr="TreeContextMenu::showSearchTreeItems:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"selectedList.size()="+selectedList.size());
		// Acts only when exactly one node is selected; an empty or multiple selection does
		// nothing.
		if(selectedList.size()!=1)return;
		TreeData selectedData=selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<>(selectedList.size());
		TreeItem sourceItem = this.getSourceItem();
		this.getSourceTree();
		// Deleted nodes are filtered out under the NodeFactory lock, so the job only sees nodes
		// that were live at that moment.
		synchronized(NodeFactory.getLockObj()){
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			for (TreeData elem : selectedList) {
				if(elem.isDeleted())continue;
				filteredList.add(elem);
			}

			class ShowItemsJob implements Runnable{
				private int dir_count = 0;

				@Override
				public void run(){

					TreeItem[] subItems;
					if(filteredList.size()>0){
						for (TreeData elem : filteredList) {
							// The selected item itself is always left expanded, whatever the
							// option; it opens first, as rows under a closed row do not open.
							sourceItem.setExpanded(true);
							subItems = sourceItem.getItems();
							for(int j=0;j<subItems.length;j++){
								if(subItems[j].isDisposed())continue;
								// The directory test uses the selected element's path, not the
								// child's, so either every live child is expanded or collapsed to
								// match the option, or none is.
								if(new File(elem.getFullPath()).isDirectory()){
							 		 subItems[j].setExpanded(option);
							 		 dir_count++;
							 		}
							 	 }
							 	dir_count=0;
						}

						
					}
					return;
				}
			}
			ShowItemsJob  showItemsJob=new ShowItemsJob ();
			// The job runs on the display thread while this thread still holds the NodeFactory
			// lock, so nothing on the display thread may wait for that lock here.
			pShell.getDisplay().syncExec(showItemsJob);
		}
		Guilog.out_println("TreeContextMenu::showSearchTreeItems:: EXIT");
	}
	
	
	public static void showMainTreeItems(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, boolean option) {
		final String prefixStr="TreeContextMenu::showMainTreeItems:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"selectedList.size()="+selectedList.size());
		if(selectedList.size()!=1)return;
		TreeData selectedData=selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<>(selectedList.size());
		synchronized(NodeFactory.getLockObj()){
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			for (TreeData elem : selectedList) {
				if(elem.isDeleted())continue;
				filteredList.add(elem);
			}

			class ShowItemsJob implements Runnable{
				private int dir_count = 0;

				@Override
				public void run(){

					ArrayList<TreeData> myData;
					if(filteredList.size()>0){
						Guilog.out_println(prefixStr+"elem selected "+filteredList.get(0).getPathInTree());
						for (TreeData elem : filteredList) {
							NodeFactory.setExpanded(elem,true);
							myData=NodeFactory.getChildList(elem);
							for(TreeData my_elem : myData){
								// XMLData children are never expanded or collapsed; only the other
								// child nodes follow the option.
								if(!(my_elem instanceof XMLData)) {
									NodeFactory.setExpanded(my_elem, option);
						 		 dir_count++;
						 		}
						 	 }
						 	dir_count=0;
						}

						
					}
					return;
				}
			}
			ShowItemsJob  showItemsJob=new ShowItemsJob ();
			// This job runs on the calling thread rather than through the display, and only while
			// the NodeFactory lock is held.
			showItemsJob.run();
		}
		Guilog.out_println(prefixStr+"EXIT");
	}

	
	public static void cutFile(Shell parentShell, ArrayList<TreeData> i_selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::cutFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCut="<PengiGui:cut wild Card>";
		int j;

		
		String fullPath=null;
		boolean isOpenForEdit = false;
		String pathInTree = null;

		final String[] cutObject = new String[i_selectedData.size()];
		for(j=0;j<i_selectedData.size();j++){
			TreeData selectedData=i_selectedData.get(j);
			// Node state is read under the lock, but the dialog below opens after the lock is
			// released, so no lock is held while a window is shown.
			synchronized(NodeFactory.getLockObj()){
				// A single deleted node aborts the whole cut, so nothing reaches the clipboard and
				// the cut flag is not touched.
				if(selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return;
				}
				if(parentShell==null)parentShell=selectedData.getMainShell();
				fullPath=selectedData.getFullPath();
				Guilog.out_println(prefixStr+"elem=="+fullPath);
				if(selectedData instanceof XMLData){
					isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}
			final Shell pShell=parentShell;
			
			if(selectedData instanceof XMLData){
					Guilog.out_println(prefixStr+"selectedData instanceof XMLData");
				// An XMLData node that is open for edit also aborts the whole operation. The user
				// is warned and ForceActiveJob is run for that node.
				if(isOpenForEdit){
					TroubleWidget.open(pShell,"TreeContextMenu: program is opened for edit, close it first.");
					MainGui.display.syncExec(new ForceActiveJob((XMLData)selectedData));
					return;
				}		
			}
			// Every slot is filled when the loop completes, because each failing node returns
			// early.
			cutObject[j]=fullPath;
			
		}
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      // FileTransfer receives the selected paths as a String array, in selection
				      // order.
				      clipboard.setContents(new Object[]{cutObject}, new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard !=null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		// The clipboard stays null only when the job never ran, and in that case the cut flag is
		// left unchanged.
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return;
		}
		// Marks the clipboard contents as a cut. The copy actions set this flag to false.
		contextMenu.setCutClipboard(true);
		
		Guilog.out_println(prefixStr+"EXIT");

	}

		
	
	/**
	 * Returns true only when the file list was placed on the clipboard. Any deleted node, an
	 * edited XMLData node, or a job that never ran gives false.
	 */
	public static boolean copyFile(Shell parentShell, ArrayList<TreeData> i_selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCopy="<PengiGui:copy wild Card>";
		String fullPath=null;
		int j;
		boolean isOpenForEdit = false;
		String pathInTree = null;
		final String[] copyobj = new String[i_selectedData.size()];
		for(j=0;j<i_selectedData.size();j++){
			TreeData selectedData=i_selectedData.get(j);
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return false;
				}
				if(parentShell==null)parentShell=selectedData.getMainShell();
				fullPath=selectedData.getFullPath();
				
				if(selectedData instanceof XMLData){
					isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}
			final Shell pShell=parentShell;
			if(selectedData instanceof XMLData){
				Guilog.out_println(prefixStr+"selectedData instanceof XMLData");
				if(isOpenForEdit){
					TroubleWidget.open(pShell,"TreeContextMenu: program is opened for edit, close it first.");
					pShell.getDisplay().syncExec(new ForceActiveJob((XMLData)selectedData));
					return false;
				}
			}
			copyobj[j]=fullPath;
			
		}
		
		Guilog.out_println(prefixStr+"in tree default listener: clicked on copyfile="+fullPath);
		Guilog.out_println(" ");
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[]{copyobj}, 
				    		  new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard != null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return false;
		}
		contextMenu.setCutClipboard(false);
		Guilog.out_println(prefixStr+"EXIT");
		return true;

	}

	
	/**
	 * The paths are placed on the clipboard exactly as given. There are no deleted or
	 * open-for-edit checks, because these are not tree nodes.
	 */
	public static void copyExternalFile(Shell parentShell, ArrayList<String> copyFilesPath, ContextMenuIface contextMenu) {
	
		final String prefixStr="TreeContextMenu::copyExternalFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCopy="<PengiGui:copy wild Card>";
		String fullPath=null;
		int j;
			
		final String[] copyobj = new String[copyFilesPath.size()];
		for(j=0;j<copyFilesPath.size();j++){
			fullPath=copyFilesPath.get(j);
			copyobj[j]=fullPath;
			
		}
		
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[]{copyobj}, 
				    		  new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard != null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return;
		}
		contextMenu.setCutClipboard(false);
		
		Guilog.out_println(prefixStr+"EXIT");

	}

	
	public static void copyFileName(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFileName:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getName();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						// Each copy creates its own clipboard and disposes it in finally, even
						// when setting the contents throws.
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			// Uses the static display field rather than MainGui.display, so that field must be
			// assigned before any of the single-node copy actions runs.
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyPathInTree(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyPathInTree:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getPathInTree();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyFullPath(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFullPath:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getFullPath();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyRemotePath(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFullPath:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getRemoteLibrary();
					// members of a remote library are written as 'LIBRARY(MEMBER)'
					if(selectedData instanceof XMLData){
						// Drops the first and last character of the remote library and appends the
						// member name in parentheses, quoted. For example, a library of 'A.B' and
						// a name of M give 'A.B(M)'. The library string needs at least two
						// characters.
						textData = textData.substring(1, textData.length()-1);
						textData = "'"+textData+"("+selectedData.getName()+")"+"'";
					}
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	
	public static void copyFileList(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFileList:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable {
				@Override
				public void run() {
					// Only directory nodes can be listed. An XMLData node shows a warning and
					// leaves the clipboard unchanged.
					TreeItem treeItemX = selectedData.getTreeItem();
					if(selectedData instanceof XMLData)
					{
						TroubleWidget.open(pShell, "A file was selected intead of a directory. No list can be selected");
						return;
					}
					// The file list comes from the tree widget's current child items, so it covers
					// only children already present in the tree.
					int item_count = treeItemX.getItemCount();
					TreeItem treeItem;
					TreeData itemData;
					String textData = "";
					for(int i=0; i < item_count; i++) {
						treeItem = treeItemX.getItem(i);
						itemData = (TreeData) treeItem.getData();
						// Each entry is preceded by a line separator, so a non-empty list begins
						// with a blank line.
						textData = textData + System.lineSeparator()+Install.inputfileName(itemData.getFullPath()); 
					}
					
					// An empty string here means the tree item had no children.
					if(textData.equals(""))
						textData="There are no files in this directory";
					else
						Guilog.out_println(prefixStr+"textData="+textData);
					
					// The sub-directory section is read from disk with listFiles, independently of
					// the tree items above.
					File[] dirs = (new File(selectedData.getFullPath())).listFiles();
						item_count =  dirs.length;
					
					if(item_count == 0)
						textData = textData +  System.lineSeparator()+"There are no sub-directories";
					else {
						textData = textData +  System.lineSeparator();
						textData = textData + System.lineSeparator() +"List of sub-directories";
						textData = textData + System.lineSeparator() +"_______________________";
					}
					for(int i=0; i < item_count; i++) {
						textData= textData + System.lineSeparator() + dirs[i].toString();
					}
					
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;
				  try {
					  clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
				    	}
				  finally {
				          if(clipboard != null) clipboard.dispose();
				    	}
			    }
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}

  /**
   * Pastes the clipboard's file list into the selected directory. All clipboard entries must match
   * tree nodes, or none may; a mix is refused. Cut entries are moved, the rest copied. The cut
   * flag and the system clipboard are always reset on exit, including early returns.
   */
  public static void pasteFile(Shell parentShell, TreeData selectedData,
        ContextMenuIface contextMenu, boolean importWidget, String importFile) {
    final String prefixStr = "TreeContextMenu::pasteFile:: ";

    Guilog.out_println("TreeContextMenu::pasteFile:: ENTER");

    Shell pShell;
    org.eclipse.swt.widgets.Tree swtTree=null;
    Tree<TreeData> dataTree=null;
    TreeNode<TreeData> selectedNode=null;
    String fullPath=null;

    // Reads the node's fields once under the tree lock, so a node deleted at the same moment is
    // either skipped or seen whole.
    synchronized (NodeFactory.getLockObj()) {
      if (selectedData.isDeleted()) {
        Guilog.out_println("TreeContextMenu::pasteFile:: selectedData.isDeleted(); EXIT");
        return;
      }

      if(parentShell==null)
        parentShell=selectedData.getMainShell();

      selectedNode=selectedData.getTreeNode();
      swtTree=selectedData.getTree();
      dataTree=selectedData.getDataTree();
      fullPath=selectedData.getFullPath();
    }

    pShell=parentShell;
    final org.eclipse.swt.widgets.Tree theTree=swtTree;
    final Tree<TreeData> theDataTree=dataTree;
    final String dirPath=fullPath;

    Guilog.out_println("TreeContextMenu::pasteFile:: paste to path is dirPath="+dirPath);

    String paste_fl="";

    try {
      // Reads the file list from the system clipboard on the display thread
      class ClipboardJob implements Runnable {
        public String fileList[]=null;
        public Clipboard clipboard=null;
        public void run() {
          try {
            // Leaving clipboard null here is how the caller detects a disposed display.
            if (MainGui.display.isDisposed()) {
              Guilog.err_println("TreeContextMenu::pasteFile:: ClipboardJob:: Install.maingui.display.isDisposed()==true; EXIT");
              return;
            }
            clipboard=new Clipboard(MainGui.display);
            fileList = (String[]) clipboard.getContents(FileTransfer.getInstance());
          }
          finally {
            if(clipboard!=null) {
              final String finaldata="";
              final String copyobj[]={""};
              clipboard.clearContents();
              clipboard.dispose();
            }
          }
        }
      }

      ClipboardJob clipboardJob=new ClipboardJob();

      MainGui.display.syncExec(clipboardJob);
      // A null clipboard can only mean the display was disposed, because the Clipboard is created
      // right after that check.
      if(clipboardJob.clipboard==null) {
        Guilog.err_println(prefixStr+"ClipboardJob failed due to display disposed; EXIT");
        return;
      }
      // A null list means the clipboard holds no file transfer data, which is reported differently
      // from an empty list.
      if(clipboardJob.fileList==null) {
        Guilog.out_println(prefixStr+"case clipboardJob.fileList==null; No files exist in clipboard to paste.");
        TroubleWidget.open(pShell, "There are no files in the clipboard to paste.");
        return;
      }
      if(clipboardJob.fileList.length<1) {
        Guilog.out_println(prefixStr+"case clipboardJob.fileList.length < 1; Clipboard file list is empty.");
        TroubleWidget.open(pShell, "Clipboard file list is empty.");
        return;
      }
      ArrayList<TreeNode<TreeData>> treeNodes0=new ArrayList<TreeNode<TreeData>>(clipboardJob.fileList.length);
      int found_count=0;
      int notFound_count=0;
      // Only the first tree node matching each path is kept. When every path is found, treeNodes0
      // stays index-aligned with fileList, which the later loop relies on.
      for(int j=0; j<clipboardJob.fileList.length; ++j) {
        TreePath _searchPath=new TreePath(clipboardJob.fileList[j].toString());
        ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(_searchPath);
        if (foundList != null && foundList.size() > 0) {
          TreeData tempTreeData = foundList.get(0).getData();
          treeNodes0.add(foundList.get(0));
          found_count++;
        }
        else {
          notFound_count++;
        }
      }
      // None of the files are tree nodes: they are pasted as plain files
      if(found_count==0)
        treeNodes0=null;
      else if(notFound_count!=0) {
        // Found and unfound paths cannot be mixed, so entries coming partly from the tree and
        // partly from elsewhere end the paste.
        Guilog.out_println(prefixStr+"Cannot copy files from multiple directories.");
        TroubleWidget.open(pShell, "Cannot copy files from multiple directories, action cancelled.");
        return;
      }

      final ArrayList<File> fromArray=new ArrayList<File>(0);
      final ArrayList<File> toArray=new ArrayList<File>(0);

      if(treeNodes0==null) {
        Guilog.out_println(prefixStr+"case treeNodes0==null");
        synchronized (NodeFactory.getLockObj()) {
          boolean is_file=false, is_directory=false;
          for(int j=0; j<clipboardJob.fileList.length; ++j) {
            Guilog.out_println(prefixStr+"clipboardJob.fileList elem=="+clipboardJob.fileList[j]);
            File from_file=new File(clipboardJob.fileList[j]);
            is_file=is_file || !from_file.isDirectory();
            is_directory=is_directory || from_file.isDirectory();
          }
          // Plain files and directories in one paste are refused. For example, one file plus one
          // folder gives is_file and is_directory both true.
          if(is_file && is_directory) {
            TroubleWidget.open("TreeContextMenu: Copy from items must be either all directory nodes or all file nodes.");
            return;
          }
          File to_file=new File(dirPath);
          String pasteOption2="copy";
          for(int j=0; j<clipboardJob.fileList.length; ++j) {
            File from_file=new File(clipboardJob.fileList[j]);
            String temp_to=Install.inputfileName(clipboardJob.fileList[j]);
            // The target keeps the source's name (per Install.inputfileName) inside the selected
            // directory.
            File temp_toFile=new File(to_file.toString()+File.separator+temp_to);
            File paste_to=temp_toFile;

            // A name clash goes through the rename/replace dialog. A null result skips this entry;
            // the others are still pasted.
            if(temp_toFile.exists()) {
              paste_to=verifyPasteDuplicate(pShell, selectedData, dirPath, from_file, temp_toFile, contextMenu);
              // the existing file kept its name, so it was replaced: undo restores it from the archive
              if(temp_toFile.equals(paste_to))
                pasteOption2="repl";
            }

            if(paste_to!=null) {
              if(from_file.isDirectory()) {
                String option1="copy", option2="copy";
                // Directories go through pasteInterface2 and are not added to the undo history
                // here.
                pasteInterface2(pShell, selectedData, from_file.toString(), option1, option2, importWidget, importFile);
              }
              else {
                try {
                  FileService.copyFileDavidVer(from_file, temp_toFile);

                  fromArray.add(from_file);
                  toArray.add(temp_toFile);

                  Guilog.out_println(prefixStr+"from_file=="+from_file.toString());
                  Guilog.out_println(prefixStr+"  to_file=="+to_file.toString());

                  // copy the encoding file into the metafolder of the target directory
                  File old_encodingFile=new File(Install.getEncodingFile(from_file));
                  TreePath tmpPath=new TreePath(from_file.toString());
                  // The encoding file goes into the target's metafolder under the source's name,
                  // and only when the source has one. The metafolder is created on first use.
                  File new_encodingFile=new File(to_file.toString()+File.separator+Install.metafolder+File.separator+tmpPath.getName());
                  Guilog.out_println(prefixStr+"old_encodingFile=="+old_encodingFile.toString());
                  Guilog.out_println(prefixStr+"new_encodingFile=="+new_encodingFile.toString());

                  if(old_encodingFile.exists()) {
                    File baseDir=new File(to_file.toString()+File.separator+Install.metafolder);
                    Guilog.out_println(prefixStr+"baseDir=="+baseDir);
                    if(!baseDir.exists()) {
                      Guilog.out_println(prefixStr+"creating baseDir: "+baseDir);
                      baseDir.mkdir();
                    }
                    FileService.copyFileDavidVer(old_encodingFile, new_encodingFile);
                  }
                }
                catch (java.io.IOException ex) {
                  Guilog.err_println(StackTrace.toString(ex));
                  TroubleWidget.open(ex.getMessage());
                }
              }
            }
          }

          // History is written and the tree refreshed only when at least one file was copied. The
          // first pasted file is selected.
          if(fromArray.size()>0) {
            writePasteHistory(pShell, "copy", pasteOption2, dirPath, fromArray, toArray);

            String toFilePath=Install.inputfileName(toArray.get(0).toString());
            refreshTreeAndSelectItem(pShell, dataTree, selectedNode, toFilePath, contextMenu, false);
          }

          return;
        } //synchronized
      } //if null

      TreeData pasteFromData=null;
      boolean isDir=false;
      String from_path[]=new String[1];

      synchronized (NodeFactory.getLockObj()) {

        String option1="copy";
        String option2="copy";

        // A cut records option1 as "move". verifyPasteDuplicate deletes the source in that case.
        if(contextMenu.getCutClipboard())
          option1="move";

        // Safe to index treeNodes0 by j because this branch runs only when every clipboard path
        // was found.
        for(int j=0; j<clipboardJob.fileList.length; ++j) {
          TreeNode<TreeData> pasteFromNode=treeNodes0.get(j);
          if(pasteFromNode==null) {
            Guilog.err_println(prefixStr+"pasteFromNode does not exist; EXIT");
            TroubleWidget.open(pShell, "The \"paste from\" tree node could not be found.");
            return;
          }
          TreePath fromPathInTree=new TreePath(pasteFromNode.getData().getPathInTree(), File.separator);
          Guilog.out_println(prefixStr+"fileList[j2]="+clipboardJob.fileList[j]);
          Guilog.out_println(prefixStr+"fromPathInTree="+fromPathInTree);
          pasteFromData=pasteFromNode.getData();
          isDir=pasteFromData.isDirectory();
          from_path[0]=pasteFromData.getFullPath();

          Guilog.out_println(prefixStr+"from_path.length="+from_path.length);
          for(String fpath : from_path) {
            Guilog.out_println(prefixStr+"from_path elem="+fpath);
          }
          Guilog.out_println(prefixStr+"option1=="+option1);
          Guilog.out_println(prefixStr+"option2=="+option2);
          Guilog.out_println(prefixStr+"  isDir=="+isDir);
          Guilog.out_println(prefixStr+"getCutClipboard()=="+contextMenu.getCutClipboard());
          if(isDir)
            pasteInterface(pShell, selectedData, pasteFromData, option1, option2, importWidget, importFile);
          else {
            File paste_from = new File(from_path[0]);

            Guilog.out_println(prefixStr+"in tree default listener: from_path="+paste_from.toString());

            paste_fl=Install.inputfileName2(from_path[0]);
            String paste_orig_fl=paste_fl;

            File to_file=new File(dirPath);
            File paste_to=new File(dirPath+File.separator+paste_fl);

            Guilog.out_println(prefixStr+"in tree default listener: paste,   paste_to="+paste_to.toString());

            File replaced=paste_to.exists() ? paste_to : null;
            // Called even when the target does not exist. It also performs the actual copy and,
            // for a cut, the delete.
            paste_to=verifyPasteDuplicate(pShell, selectedData, dirPath, paste_from, paste_to, contextMenu);

            // A null result ends the whole paste. History is written only after the loop, so files
            // already collected in this run are not logged.
            if(paste_to==null) {
              return;
            }
            // an existing target that kept its name was replaced: undo restores it from the archive
            if(paste_to.equals(replaced))
              option2="repl";
            fromArray.add(paste_from);
            toArray.add(paste_to);
          } // if !isDir
        } // for fileList.length

        if(fromArray.size()>0) {
          writePasteHistory(pShell, option1, option2, dirPath, fromArray, toArray);

          String toFilePath=Install.inputfileName(toArray.get(0).toString());
          refreshTreeAndSelectItem(pShell, dataTree, selectedNode, toFilePath, contextMenu, false);
        }
      } // synchronized
    } // try
    finally {
      // Clearing the cut flag and the clipboard here keeps a later paste from repeating a move.
      contextMenu.setCutClipboard(false);
      // Clears the system clipboard on the display thread
      class ClipboardJob implements Runnable {
        public Clipboard clipboard=null;
        public void run() {
          try {
            clipboard=new Clipboard(MainGui.display);
            // only the owner of the contents can clear them, so this clipboard takes them first
            clipboard.setContents(new Object[]{" "}, new Transfer[]{TextTransfer.getInstance()});
            clipboard.clearContents();
          }
          finally {
            if(clipboard!=null) {
              clipboard.dispose();
            }
          }
        }
      }
      MainGui.display.syncExec(new ClipboardJob());
    }

    Guilog.out_println("TreeContextMenu::pasteFile:: EXIT");
  }

  /**
   * Appends one undo-log entry per pasted pair, then archives the log. fromArray and toArray must
   * be the same length and index-aligned.
   */
  public static void writePasteHistory(Shell pShell, String option1, String option2, String dirPath, ArrayList<File> fromArray, ArrayList<File> toArray) {
    String temp;

    HistoryFileManager fileManager=new HistoryFileManager();
    File undoHistory=Install.getUndoPasteLog(dirPath.toString());
    // The two options are joined without a separator, for example "move"+"copy" gives "movecopy".
    String options=option1+option2;
    for(int j=0;j<fromArray.size();++j) {
      File paste_from=fromArray.get(j);
      File paste_to=toArray.get(j);
      temp=FormatPasteHistory.getString(options, paste_from, paste_to);
      fileManager.updateHistory(pShell, undoHistory, temp, 0, false); //This writes to the undo paste log
    }
    try {
      // An IOException is shown to the user, not rethrown, so the pasted files stay in place.
      adjustArchive(pShell, undoHistory, false);
    }
    catch (java.io.IOException ex) {
      String msg="TreeContextMenu::pasteFile::widgetSelected:: IOException during adjustArchive!"+System.lineSeparator()+System.lineSeparator()+ex.getMessage();
      TroubleWidget.open(msg);
    }
  }

  /**
   * Resolves name clashes, then copies paste_from to the returned target. Returns null when the
   * user cancels, archiving or deleting fails, or the copy does not complete.
   */
  public static File verifyPasteDuplicate(Shell pShell, TreeData selectedData, String dirPath,
        File paste_from, File paste_to, ContextMenuIface contextMenu) {
    final String prefixStr="TreeContextMenu::pasteFile::verifyPasteDuplicate:: ";

    NewDialogArgs dialogArgs;
    boolean replaceOn;
    boolean replaceFile=false;
    boolean renameOn=false;

    String paste_fl=Install.inputfileName2(paste_from.toString());
    String paste_orig_fl=paste_fl;

    // A remote duplicate forces at least one pass of the dialog even if no local file exists.
    boolean remoteDuplicate=isRemoteDuplicate(pShell, selectedData, paste_fl);
    boolean duplicateOn = !remoteDuplicate;

    // ask for a new name until the target does not exist or the user chose to replace it
    while((paste_to.exists() && !replaceFile) || remoteDuplicate) {
      // Replace is not offered when source and target are the same path (compared
      // case-insensitively) or on a remote clash, since the file would otherwise be deleted before
      // it is copied onto itself.
      replaceOn=!(paste_from.toString().equalsIgnoreCase(paste_to.toString()) || remoteDuplicate) ? true : false;
      // Cleared so the remote clash forces only the first prompt; later passes depend on the local
      // file alone.
      remoteDuplicate=false;
      dialogArgs=newFileName1(pShell, dirPath, paste_orig_fl, replaceOn, renameOn, "Paste File", duplicateOn, false);
      paste_fl=dialogArgs.newFile;

      if(paste_fl==null)
        return null;

      replaceFile=dialogArgs.replaceFile;

      paste_to=new File(dirPath+File.separator+paste_fl);
    }

    FileSystem fileSys=FileSystems.getDefault();
    Path pasteToPath=fileSys.getPath(paste_to.getPath());

    // archive the existing file before it is replaced
    if(replaceFile) {
      CommitPrgChanges commit=new CommitPrgChanges();
      try {
        commit.archiveSource(pShell, null, paste_to);
      }
      catch(IOException ex) {
        TroubleWidget.open(pShell,
          "TreeContextMenu::PastFile: IOException occurred while archiving file"
          +System.lineSeparator()+System.lineSeparator()
          +ex.getMessage()
          );
        Guilog.out_println(prefixStr+"Stack Trace:"+System.lineSeparator()+StackTrace.toString(ex));
        return null;
      }

      try {
        Files.delete(pasteToPath);
      }
      catch (IOException ex) {
        String msg="Failed to delete pasteToPath: "+pasteToPath.toString()
          +System.lineSeparator()+System.lineSeparator()
          +"IOException msg="+ex.getMessage();
        TroubleWidget.open(pShell, msg);
        return null;
      }
    }

    Guilog.out_println(prefixStr);
    PasteFile pasteFile=new PasteFile(paste_from, paste_to);
    if(!pasteFile.open(pShell)) {
      return null;
    }

    String option1="copy";
    String option2="copy";

    // The source and its encoding file are removed only after PasteFile.open succeeded, so a
    // failed copy never loses the original.
    if(contextMenu.getCutClipboard()) {
      option1="move";
      Path cutFilePath=fileSys.getPath(paste_from.toString());
      try {
        Files.delete(cutFilePath);
        File e_source=new File(Install.getEncodingFile(paste_from));
        e_source.delete();
      }
      catch (IOException ex) {
        String msg="Failed to delete cut file: "+cutFilePath.toString()
          +System.lineSeparator()+System.lineSeparator()
          +"IOException msg="+ex.getMessage();
        TroubleWidget.open(pShell, msg);
        return null;
      }
    }

    Guilog.out_println(prefixStr+" exit.");

    return paste_to;
  }

  /**
   * Reverts the last paste logged for the selected path and then refreshes the tree.
   */
  public static void undoPasteFile(Shell parentShell, TreeData selectedData,
    ContextMenuIface contextMenu) {
    final String prefixStr = "TreeContextMenu"+"undoPasteFile:: ";

    Shell pShell;

    Guilog.out_println(prefixStr+"ENTER");

    Tree<TreeData> dataTree=null;
    TreeNode<TreeData> selectedNode=null;
    String fullPath=null;

    synchronized (NodeFactory.getLockObj()) {
      if (selectedData.isDeleted()) {
        Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
        return;
      }

      if(parentShell==null)
        parentShell=selectedData.getMainShell();

      selectedNode=selectedData.getTreeNode();
      dataTree=selectedData.getDataTree();
      fullPath=selectedData.getFullPath();
    }

    pShell=parentShell;

    Guilog.out_println("TreeContextMenu: in tree default listener: clicked on undo paste path=" + fullPath);

    UndoPasteManager undoPaste=new UndoPasteManager();
    // XMLData nodes are undone as a single file, all other nodes as a directory of files.
    if(!(selectedData instanceof XMLData)) {
      undoPaste.undopasteMultiFile(pShell, selectedData, fullPath);
    }
    else {
      undoPaste.undopasteSingleFile(pShell, selectedData, fullPath);
    }

    // An empty item name means no particular item is reselected after the refresh.
    refreshTreeAndSelectItem(pShell, dataTree, selectedNode, "", contextMenu, false);

    Guilog.out_println(prefixStr+"EXIT");
  }

	/**
	 * Pastes again into the selected folder, refreshes the tree, then expands the folder and
	 * selects the pasted entries. It returns without a message when the data has been deleted.
	 */
	public static void redoPasteFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenuredoPasteFile:: ";
		Guilog.out_println("TreeContextMenuredoPasteFile:: ENTER");
		// XMLData is rejected with a message before the lock is taken. Nothing in the tree is
		// changed.
		if (selectedData instanceof XMLData) {
			TroubleWidget.open("A directory must be selected to perform a Redo Paste operation");
			return;
		}
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		// Checking for deletion and reading the node, trees and path all happen inside one lock.
		// This keeps them consistent with each other, and a deleted node is never used.
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenuredoPasteFile:: selectedData.isDeleted(); EXIT");
				return;
			}
			// If no shell is passed, the main shell of the selected data is used. The parameter is
			// reassigned, so pShell below holds the final value.
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			selectedNode = selectedData.getTreeNode();
			swtTree = selectedData.getTree();
			dataTree = selectedData.getDataTree();
			fullPath = selectedData.getFullPath();
		}
		final Shell pShell = parentShell;

		Guilog.out_println("TreeContextMenu: in tree default listener: clicked on redo pastepath=" + fullPath);
		RedoPasteManager redoPaste = new RedoPasteManager();
		ArrayList<String> pastedList = null;
		// The paste and the refresh run outside the lock, using the references read above. Other
		// threads holding the lock may change the tree meanwhile.
		pastedList = redoPaste.redoPasteMultiFile(pShell, selectedData, fullPath);
		// The refresh comes before expanding and selecting, so the selection works on the
		// refreshed tree.
		refreshTreeAndSelectItem(pShell, dataTree, selectedNode, null, contextMenu, false);
		// The lock is taken again only for expanding and selecting. If nothing was pasted, the
		// folder's expansion and selection stay as they were.
		synchronized (NodeFactory.getLockObj()) {
			if (!pastedList.isEmpty()) {
				// The folder is expanded first so the pasted entries selected on the next line are
				// visible.
				NodeFactory.setExpanded(selectedData, true);
				selectTreeItemList(swtTree, selectedData, pastedList);
			}
		}
		Guilog.out_println("TreeContextMenuredoPasteFile:: EXIT");
	}

	/**
	 * Sorts the children of the selected folder by name, A before Z. All work runs under the
	 * NodeFactory lock. A deleted selection or XMLData throws LocalException, and other data is
	 * skipped.
	 */
	public static void sortNameAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortNameAscending:: ";
		Guilog.out_println("TreeContextMenu::sortNameAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT");
				// A deleted selection throws here, while redoPasteFile returns quietly in the same
				// case. The monitor is released as the exception leaves the synchronized block.
				throw new LocalException("TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				// Expanded states of every node in the list are saved before any node is sorted.
				// They are restored after each node's children are sorted, so a child's expansion
				// survives the reordering.
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				Guilog.out_println("TreeContextMenu::sortNameAscending:: fullPath==" + fullPath);
				final Shell pShell = parentShell;

				// This check runs after expanded states were saved, but before any child order or
				// sort flag is changed. Throwing here leaves the sort state as it was.
				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					Guilog.err_println(("TreeContextMenu::sortNameAscending:: " + msg));
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					// This loop runs once for each entry of getBackPtrList(), not just the
					// selected node, so every node holding this data gets the same order and
					// flags. Each entry is cast to FolderData, so the list must hold only
					// FolderData.
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new NameCompareAsc());
						FolderData fdata = (FolderData) td;
						// The flag reset comes before the key and direction are set. Moving it
						// after them would wipe out what this call just set.
						fdata.setSortFlags(false);
						fdata.setNameSequence(true);
						// The setter name is used as it stands. False means ascending.
						fdata.setDscendingOrder(false);
						// The restore targets the child nodes that were just reordered. It uses
						// the states saved in the first loop.
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				// Data that is not FolderData is ignored without an error. The tree and the flags
				// stay unchanged.
				Guilog.out_println("TreeContextMenu::sortNameAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortNameAscending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but with NameCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortNameDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortNameDescending:: ";
		Guilog.out_println("TreeContextMenu::sortNameDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						// The descending comparator and setDscendingOrder(true) must agree, or the
						// flags stored on the folder would not match the shown order.
						NodeFactory.sortSwtTreeChildList(theNode, new NameCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setNameSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortNameDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortNameDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on time with TimeCompareAsc. The date sequence
	 * flag is set instead of the name flag.
	 */
	public static void sortDateAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortDateAscending:: ";
		Guilog.out_println("TreeContextMenu::sortDateAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TimeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						// The date key is stored with setDateSequence, while the comparator used
						// is the time one.
						fdata.setDateSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortDateAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortDateAscending:: EXIT");
	}

	/**
	 * Same steps as sortDateAscending, but with TimeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortDateDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortDateDescending:: ";
		Guilog.out_println("TreeContextMenu::sortDateDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TimeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setDateSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortDateDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortDateDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on size with SizeCompareAsc and the size sequence
	 * flag.
	 */
	public static void sortSizeAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortSizeAscending:: ";
		Guilog.out_println("TreeContextMenusortSizeAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new SizeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setSizeSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortSizeAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortSizeAscending:: EXIT");
	}

	/**
	 * Same steps as sortSizeAscending, but with SizeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortSizeDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortSizeDescending:: ";
		Guilog.out_println("TreeContextMenusortSizeDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;
				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new SizeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setSizeSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortSizeDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortSizeDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on type with TypeCompareAsc and the type sequence
	 * flag.
	 */
	public static void sortTypeAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortTypeAscending:: ";
		Guilog.out_println("TreeContextMenusortTypeAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TypeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setTypeSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortTypeAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortTypeAscending:: EXIT");
	}

	/**
	 * Same steps as sortTypeAscending, but with TypeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortTypeDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortTypeDescending:: ";
		Guilog.out_println("TreeContextMenusortTypeDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;
				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TypeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setTypeSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortTypeDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortTypeDescending:: EXIT");
	}

	/** Developer note: returns true on deleted successfully. 
	 *                  returns false when there is nothing to delete and leaves current tree item undisturbed.
	 * @param parentShell
	 * @param selectedData
	 * @param contextMenu
	 * @return true on item deleted, false when there is nothing to delete.
	 */
	public static boolean deleteProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::deleteProgram:: ";
		
		Guilog.out_println(prefixStr + "ENTER");
		boolean return_code = false;

		// fall back to the main shell when no shell was passed in
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}

		final Shell pShell = parentShell;    // allows the display thread to run (it must be final)

		
		   // Get NextItem To Select.
			Guilog.out_println(prefixStr + "selectedData=" + selectedData.toStringDebug());
			
		// The next item to select is worked out on the UI thread before anything is removed, while
		// the node still has its siblings and parent. If that lookup fails, the method returns
		// false and nothing is deleted.
		GetNextItemBeforeDelJob getNextItemJob = new GetNextItemBeforeDelJob(selectedData);
		display.syncExec(getNextItemJob);
		
		if(getNextItemJob.getFailed()) {
			Guilog.out_println(getNextItemJob.getMessage());
			return return_code;
		}
		
		// else do the work ...
		
		// Item after delete to select is set up by getNextItemJob()
        SelectItemAfterDelJob selectItemJob = new SelectItemAfterDelJob(selectedData.getDataTree(), getNextItemJob.getNextDataList(), contextMenu);
		
		// select the items and expand parent node only choose one ?? last one chosen??
		// TODO: truly multiple select needs to be implemented.
		
		if (selectedData instanceof XMLData) {
			XMLData xmlData = ((XMLData)selectedData);
			// A file that is open for edit is never deleted. The method shows the message, marks
			// the item forced-active and returns false.
			if (xmlData.getIsOpenForEdit()) {
				String msg = "File " + xmlData.getPathInTree() + System.lineSeparator()
				+ System.lineSeparator()+
				                "is already open. Please close it before attempting to delete the file.";
				TroubleWidget.open(pShell, msg);
				// Forced Active gives a visual indication as to the file delete problem.
				pShell.getDisplay().syncExec(new ForceActiveJob(xmlData));
				
				// the delete was not allowed 
			} else {
				
				// Now it is safe to allow the delete ..
				TreeNode<TreeData> parentNode = selectedData.getTreeNode().getParent();
				final DeleteDialogSpecific delDialog = new DeleteDialogSpecific(pShell);

        		delDialog.open(selectedData);
				// The parent node is captured before deleteClicked so it can still be handed to
				// the refresh after the selected node is gone.
				if (delDialog.getConfirmSelected()) {
					delDialog.deleteClicked(pShell, selectedData);
					// The refresh is given no item to select. The item found before the delete is
					// selected afterwards by selectItemJob, and running it after the refresh makes
					// it act on the rebuilt tree.
					refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), parentNode, null, contextMenu, false);
					return_code = true;
					// select the items and expand parent node only choose one ?? last one chosen??
					pShell.getDisplay().syncExec(selectItemJob);
				}
				
				Guilog.out_println("TreeContextMenu:: delDialog returned from open.");
			} 
			} else {
			// file or directory is a sublevel of root directory:
			// only a ~tempPDS folder may be deleted here
				int level = selectedData.getPathInTreeNodes().size();
				// A level above one means the item sits below a top-level tree directory. At that
				// depth only a folder whose path ends in separator plus "~tempPDS" may be deleted.
				// The separator keeps a name like "x~tempPDS" from matching.
				if (level > 1) {
					
					if (selectedData.getFullPath().endsWith(File.separator + "~tempPDS")) {
						File file = new File( selectedData.getFullPath() );

			        	int style = SWT.NONE;
			        	String title = "Select Option";
			            String msg = "Caution! This operation cannot be undone.\n\n" +
			                       "Do you really want to delete the '" + selectedData.getFullPath() + "' folder.";
			            YesNoDialog dialog = new YesNoDialog(display,
			        			pShell, style, title, msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);

			        	dialog.open( );
			        	if( dialog.getHitYes())
			        	{
							FileService.recursiveDeleteDirs(file);
							// Only the last element of the deleted folder's path is passed to the
							// refresh, together with the parent node.
							TreePath fileTreePath = new TreePath(selectedData.getFullPath(), File.separator);
							refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), 
									             selectedData.getTreeNode().getParent(), fileTreePath.getLast(), contextMenu, false);
			        	}
						// This branch returns true once the Yes/No dialog has closed, whether or
						// not Yes was chosen.
						return_code = true;
						return return_code;
					}
					// file or directory is sublevel of root directory
					String msg = "Sub-Directory delete is not supported.\n\nClick on: File -> System Open, then use System Explorer to do the delete.";
					TroubleWidget.open(pShell, msg);
					return return_code;
				}
			
				// selected data is a directory at the top of the Tree.
				
				File selectedFile = new File( selectedData.getFullPath() );
				
				if (selectedFile != null) {
					// A top-level directory is only removed from the tree, never from disk. On
					// this path return_code is not changed, so the method returns false even after
					// Confirm Close.
					String msg = "\n\nDirectory delete is not supported.\n\n" +
							"Click on: File -> System Open, then use System Explorer to do the delete.\n\n" + 
		                    "Select 'Confirm Close' on the next dialog to remove this directory from the Tree. ";
					TroubleWidget.open(pShell, msg);
					
					CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);

        			closeDialog.open(selectedData);
					if (closeDialog.getConfirmSelected()) {
						CloseDialogSpecific.closeClicked(pShell, selectedData);
						
						// select the items and expand parent node only choose one ?? last one chosen??
						Guilog.out_println(prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
						// The inserted-node list of the main files panel tree is cleared before
						// the saved next item is selected.
						RefreshMainshellTree.clearInsertedNodeList(
						      Install.mainFilesPanel.getDataTree());
						
						pShell.getDisplay().syncExec(selectItemJob);
					}
				}
			}
		
		Guilog.out_println("TreeContextMenu::deleteProgram:: EXIT");

			return return_code;
	}

	 /////////////////////////////////////////////////////////////////////////////////////////////////////////
	//--------------------------------------------------------------------------------------------------------
	//When Rename Files is selected, do the following:
	//---------------------------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void renameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::renameFiles:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   if( selectedData instanceof XMLData)
		   {	
			   // Rename is not offered for xml files.
			   return;
		   }
	   	   // The deleted check and the shell fallback run under the NodeFactory lock, so a
	   	   // concurrent delete cannot change selectedData between the two. The rename itself runs
	   	   // after the lock is released.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   // Generate and run the External File Rename Class.
		   RenameFileManager renameInterface = new RenameFileManager();
		   
		   renameInterface.rename(pShell, selectedData);

		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end rename files method

	   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  //-----------------------------------------------------------------------------------------------------------------
	  //When Repair File Names is selected, do the following:
	   //-----------------------------------------------------------------------------------------------------------------
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void repairFileNames (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::repairFileNames:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   if( selectedData instanceof XMLData)
		   {	
			   // Repair is not offered for xml files.
			   return;
		   }
	   	   // This uses the same locked check as renameFiles. A deleted item returns before any
	   	   // dialog opens.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   // Generate and run the External File Rename Class.	  
		   boolean remove_spaces = true;      // only remove spaces
		   RenameFileManager renameInterface = new RenameFileManager();
		   // Passing true to the rename overload limits the repair to removing spaces.
		   renameInterface.rename(pShell, selectedData, remove_spaces);

		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end repair file names method
	   
	   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  //-----------------------------------------------------------------------------------------------------------------
	  //When Redo Rename File is selected, do the following:
	  //------------------------------------------------------------------------------------------------------------------
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void redoRenameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::redoRenameFiles:: ";
		   Guilog.out_println(prefixStr + "ENTER");


	   	   // Unlike rename, repair and undo, redo does not skip XMLData items. Only deleted items
	   	   // are filtered out here.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   RedoRenameManager redoManager = new RedoRenameManager();
		   // The selected item's full path is read again here, after the lock has been released.
		   redoManager.redoRenameMultiFile(pShell, selectedData, selectedData.getFullPath());
		   
		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end redo rename file method
	
	
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 //-----------------------------------------------------------------------------------------------------------------
	 //When Undo Rename File is selected, do the following:
	 //------------------------------------------------------------------------------------------------------------------
	 ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		public static void undoRenameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
		   {


			   final String prefixStr = "TreeContextMenu::undoRenameFiles:: ";
			   Guilog.out_println(prefixStr + "ENTER");



			   if( selectedData instanceof XMLData)
			   {	
				   // Undo rename is not offered for xml files.
				   return;
			   }
		   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
				  	
					if (selectedData.isDeleted()){
						Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
						return;
					}

		   	 	  	if ( parentShell == null ) {
					   parentShell = selectedData.getMainShell();
		   	 	  	}
		   	   }

		   	   final Shell pShell = parentShell;

			   UndoRenameManager undoManager = new UndoRenameManager();
			   // Undo works on the selected item's full path and is only reached for non-XML items
			   // that are not deleted.
			   undoManager.undoRenameMultiFile(pShell, selectedData, selectedData.getFullPath());
			   
			   Guilog.out_println(prefixStr + "EXIT");
			   
		   } // end undo rename file method
	
	

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////
	 //--------------------------------------------------------------------------------------------------------
	 //When Import and Paste is selected, do the following:
	 //---------------------------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void importAndPaste(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {

		   final String prefixStr = "TreeContextMenu::importAndPaste:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   String fullPath = null;

		   if( selectedData instanceof XMLData)
		   {	
			   // Cannot paste into an xml file; the containing directory has to be selected.
			   return;
		   }
	   	   // The full path is read while the lock is held. The dialog below still calls
	   	   // getFullPath again outside the lock.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

				// get data while synchronized
	   			fullPath = selectedData.getFullPath();


	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   boolean from_only = true;
		   boolean from_fileEnabled = true;
		   ImportFileDialog importDialog = new ImportFileDialog (pShell, SWT.SHELL_TRIM, "Import File Dialog", from_only, from_fileEnabled);

		   // The dialog starts with the project folder plus a "?" placeholder as the source and
		   // the selected directory as the target. A null result means the dialog was cancelled,
		   // and nothing is copied or pasted.
		   String fromPath = importDialog.open(Install.projectFolder + File.separator + "?", selectedData.getFullPath(), "Import", Install.getFtpDialog());

		   if ( fromPath != null ) {
			    // The from External File or Internal file was selected. 
				TreeNode<TreeData> from_treeNode = importDialog.getFrom_treeNode();
				
				// A non-null tree node means the source was picked from the tree. In that case the
				// paste only runs if copyFile returns true.
				if ( from_treeNode != null ) {
					ArrayList<TreeData> selectedFromData = new ArrayList<TreeData>(1);
		    		selectedFromData.add(from_treeNode.getData());
		    		if (copyFile(pShell, selectedFromData, contextMenu)) {
		    			boolean importWidget = true;
			    		pasteFile(pShell, selectedData, contextMenu, importWidget, importDialog.getWildCard());
		    		}
				} else {
					// COPY FROM path and wildcard string where selected
					ArrayList<String> fileList = new ArrayList<String>(1);
					// Otherwise the typed path goes to copyExternalFile as a one-item list. The
					// dialog's wildcard is then passed to pasteFile in both branches.
					fileList.add(fromPath);
					copyExternalFile(pShell, fileList, contextMenu);
					boolean importWidget = true;
		    		pasteFile(pShell, selectedData, contextMenu,importWidget,  importDialog.getWildCard());
				}
				Guilog.out_println(prefixStr + "EXIT");
		   }
	   } // end import and paste method
	
	  ///////////////////////////////////////////////////////////////////////////////////////////
	 //--------------------------------------------------------------------------------------------------------
	 // Compare a local copy of the file selected in tree window with a new remote file.
	 //---------------------------------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////////
	public static void compareLocalToRemote(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {
		   final String prefixStr = "TreeContextMenu::compareLocalToRemote:: ";
		   Guilog.out_println(prefixStr + "ENTER");
	
		   final String titleText = "File Compare Local to Remote Results";
		   String fullPath = null;
		   boolean isOpenForEdit = false;
		   String pathInTree = null;
		   
		   // get data while synchronized
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}
				

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	 	  	fullPath = selectedData.getFullPath();
	   	  	    if( selectedData instanceof XMLData) {
	   	  	    	isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
	   	  	    }
	   	  	    pathInTree = selectedData.getPathInTree();
	   	   }
	   	   
	   	   final Shell pShell = parentShell;   

		  // This re-reads the path outside the lock. It is later overwritten with the dialog's
		  // new-side directory.
		  String compare_selPath = selectedData.getFullPath(); // may change
		  String compare_toPath;  // may change
		  File compareFile = null;

		  boolean old_only = true;
		  boolean time_stamp = false;
		  boolean new_default = true;

			  
			  if(!(selectedData instanceof XMLData)) {
			     // comparing directories.
				// prepare for Compare Open dialog
				 String tempPath = receiveMultiPdsCompare(pShell, selectedData, null); 

				 if  (tempPath == null) {
					 // some error halted the copy process.
					 Guilog.out_println(prefixStr + "receiveMultiPdsCompare returned null; EXIT");
					 return; 
				 }
				 
				 old_only = true;
				 time_stamp = false;
				 FileCompareDialog compareDialog = new FileCompareDialog (null,
						SWT.SHELL_TRIM, "Select Compare Options", old_only, time_stamp, new_default );
				 // The old side is fixed to the temporary directory with "*.*" and cannot be
				 // edited. The user only chooses the new side, which starts as the selected
				 // directory plus "*.*".
				 compareDialog.setDisableOldAndNew(true);
				 compareDialog.setDisabledOldDir(tempPath);
				 compareDialog.setDisabledOldFile("*.*");        // this compare multiple files one type
				 
				 compareDialog.open( compare_selPath + File.separator + "*.*", "Compare", Install.getFtpDialog());
				 compare_selPath = compareDialog.getnewDirName();
				 String newfile =  compareDialog.getnewFileName();
				 compare_toPath = compareDialog.getoldDirName();
				 String oldfile = compareDialog.getoldFileName();
				 

				 Guilog.out_println("TreeContextMenu:compareToPDS: a returning from compareDialog returned compare_toPath=" + compare_toPath);
				 Guilog.out_println("TreeContextMenu:compareToPDS: a returning from compareDialog returned compare_selPath=" + compare_selPath);
				 
				 // Either path being null is treated as a cancel. Nothing is compared and no
				 // result is opened.
				 if ( (compare_toPath != null) && (compare_selPath != null) ) {
					 
				
					compare_selPath = compare_selPath + File.separator + newfile;		 
					compare_toPath = compare_toPath + File.separator + oldfile;
								 
	
				 
				 Guilog.out_println("TreeContextMenu:compareToPDS: b returning from compareDialog returned compare_toPath=" + compare_toPath);
				 Guilog.out_println("TreeContextMenu:compareToPDS: b returning from compareDialog returned compare_selPath=" + compare_selPath);
	
				 CompareFileManager compareManager = new CompareFileManager(compareDialog);
		
				 // The tempPds filter is switched on only for the directory compare.
				 compareManager.setTempPdsFilter(true);  // extra filter used for tempPds
				 // compareDirectory takes the old (received) path first and the selected path
				 // second. compareFile below takes them in the opposite order.
				 compareFile = compareManager.compareDirectory(pShell, compare_toPath,
								compare_selPath, compareDialog.trimSpaces );
				 

				 // A null result file means there is nothing to show, so no file manager window
				 // opens.
				 if ( compareFile != null){
					 // the compare results were returned.
					 openInFileManager(pShell, compareFile.toString(), titleText);  
				 }
				
				 } else {
					 Guilog.out_println(prefixStr + "compare_toPath==" + compare_toPath + "  compare_selPath=" + compare_selPath + "; EXIT");
					 return;
				 }
				 
				 Guilog.out_println(prefixStr + "case (!selectedData instanceof XMLData); EXIT");
				 return;
			 
			  } else {
				 // a single file selected
				 
				 // prepare for file compare Open dialog 
				 String tempPath = receiveForPdsCompare(pShell, selectedData, null); 

				 if  (tempPath == null) {
					 // some error halted the copy process.
					 return;
				 }
				 
				 FileCompareDialog compareDialog = new FileCompareDialog (null,
						SWT.SHELL_TRIM, "Select Compare Options", old_only, time_stamp, new_default );
			   
				 compareDialog.setDisableOldAndNew(true);
				 // The temporary file path is split so the old side shows its directory and its
				 // file name separately. Both stay disabled.
				 compareDialog.setDisabledOldDir( Install.inputPathDrop(tempPath));
				 compareDialog.setDisabledOldFile(Install.inputfileName(tempPath));
				 
				 compareDialog.open(compare_selPath, "Compare", Install.getFtpDialog());
	
				 compare_toPath = compareDialog.getoldDirName();
				 String oldfile = compareDialog.getoldFileName();
				 
				 
				 if (compare_toPath == null ) {
					 Guilog.out_println(prefixStr + "compare_toPath==" + compare_toPath + "; EXIT");
					 return;				 
				 } else {
				    Guilog.out_println("TreeContextMenu:compareToPDS: returning from compareDialog returned compare_toPath=" + compare_toPath);
				 }
				 
				 // The compare needs both the old directory and the old file name. Either one
				 // being null ends the method without comparing.
				 if (oldfile == null ) {
					 Guilog.out_println(prefixStr + "oldfile==" + oldfile + "; EXIT");
					 return;				 
				 } else {
					 Guilog.out_println("TreeContextMenu:compareToPDS: returning from compareDialog returned newfile=" + oldfile);
				 }
				 
				 // For example, directory "/tmp/x" and file "a.txt" give "/tmp/x/a.txt" as the old
				 // side of the compare.
				 compare_toPath = compare_toPath + File.separator + oldfile;
			 
				 CompareFileManager compareManager = new CompareFileManager(compareDialog);
			 
				 compareFile = compareManager.compareFile(pShell, compare_selPath,
																compare_toPath, compareDialog.trimSpaces);
				 if ( compareFile != null){
					 // the compare results were returned.
					 openInFileManager(pShell, compareFile.toString(), titleText);  
				 }
			  }
	   Guilog.out_println(prefixStr + "EXIT");
		} // end compare file method
	
	 ///////////////////////////////////////////////////////////////////////////////////////////
	//--------------------------------------------------------------------------------------------------------
	// Compare the time stamps of the local copy of the selected directory with the remote files.
	//---------------------------------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////////
	public static void compareTimeLocalToRemote(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder i_folder)
	   {
		   final String prefixStr = "TreeContextMenu::compareTimeLocalToRemote:: ";
		   Guilog.out_println(prefixStr + "ENTER");
	
		   String fullPath = null;
		   boolean isOpenForEdit = false;
		   String pathInTree = null;
		   
		   // get data while synchronized
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}
				

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	 	  	fullPath = selectedData.getFullPath();
	   	  	    if( selectedData instanceof XMLData) {
	   	  	    	isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
	   	  	    }
	   	  	    pathInTree = selectedData.getPathInTree();
	   	   }
	   	   
	   	   final Shell pShell = parentShell;   

		  String compare_selPath = selectedData.getFullPath();

		  boolean old_only = true;
		  boolean time_stamp = false;
		  boolean new_default = true;

			  
			  // Only directories are handled. For an XMLData item the method logs EXIT and does
			  // nothing else.
			  if(!(selectedData instanceof XMLData)) {
			     // comparing directories.

				 String compareOutcome = receiveMultiTimeStampPdsCompare(pShell, selectedData, null, i_folder );
				 // A null outcome from the time-stamp compare only ends the method early. The
				 // trailing EXIT log is then skipped.
				 if (compareOutcome == null) {
					 Guilog.out_println(prefixStr + "compareOutcome == null.");
					 return;
				 } 

			  }
		  
			Guilog.out_println(prefixStr + "EXIT");
		} // end compareTimeLocalToRemote method

		// TESTING THE GENERATION OF A SINGLE TREE
		public static void testGenerateSingleTree(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu,
				CTabFolder i_folder) {
			final String prefixStr = "TreeContextMenu::testGenerateSingleTree:: ";
			Guilog.out_println(prefixStr + "ENTER");

			String fullPath = null;
			boolean isOpenForEdit = false;
			String pathInTree = null;

			// get data while synchronized
			synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...

				if (selectedData.isDeleted()) {
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

				if (parentShell == null) {
					parentShell = selectedData.getMainShell();
				}
				fullPath = selectedData.getFullPath();
				if (selectedData instanceof XMLData) {
					isOpenForEdit = ((XMLData) selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}

			final Shell pShell = parentShell;

			String compare_selPath = selectedData.getFullPath();

			boolean old_only = true;
			boolean time_stamp = false;
			boolean new_default = true;

			// As in the time-stamp compare, a single tree is only generated for a directory. A
			// file selection does nothing.
			if (!(selectedData instanceof XMLData)) {
				// generate the tree of the selected directory

				String compareOutcome = generateSingleTree(pShell, selectedData, null, i_folder);
				// A null outcome only skips the trailing EXIT log line.
				if (compareOutcome == null) {
					Guilog.out_println(prefixStr + "compareOutcome == null.");
					return;
				}

			}

			Guilog.out_println(prefixStr + "EXIT");
		} // end testGenerateSingleTree method

/////////////////////////////////////////////////////////////////////////////////////////
	   //-------------------------------------------------------------------------------
	  //When Sort Program is selected, do the following:
	   //--------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////

   public static void sortProgram (Shell parentShell, TreeData selectedData,ContextMenuIface contextMenu)
   {
	   final String product = "IBM Migration Utility Explorer Version 3.1(64bit)";
	   SortFileScreen sort = new SortFileScreen(null, product + " Sort File Text Screen");  
	   // The sort screen opens on the selected item's full path. This method never checks whether
	   // the item is deleted or whether a shell was passed in.
	   sort.open( selectedData.getFullPath() );
   
   }

    public static void searchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::searchReplace:: ";
        Guilog.out_println("TreeContextMenu::searchReplace:: ENTER");
        // The lock is held only to check deletion and read the shell; dialogs and file work run
        // after it is released, so the lock is never held while the user interacts.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::searchReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        // The shell is disabled on the display thread through syncExec before the long search
        // runs. If disabling fails, the method returns early, and the finally block still runs but
        // re-enables nothing.
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            SearchAndReplaceManager searchManager = new SearchAndReplaceManager();
            int changed_files = searchManager.open(pShell, selectedData);
            // A result of -1 shows no status message. Zero and positive counts each get their own
            // message.
            if (changed_files != -1) {
                if (changed_files == 0)
                    StatusWidget.open("Search and Replace:  no files were changed");
                else
                    StatusWidget.open("Search and Replace:  Number of changed files=" + changed_files);
            }

        } finally {
            // Only a shell that was actually disabled is re-enabled. This sits in finally so an
            // exception from the manager cannot leave the window disabled.
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::searchReplace:: EXIT");
    }
    public static void undoSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::undoSearchandReplace:: ";
        Guilog.out_println("TreeContextMenu::undoSearchandReplace:: ENTER");
        // XML data never supports undo. This return comes before the deletion check and logs no
        // EXIT line.
        if (selectedData instanceof XMLData) {
            // is xml data, no undo replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::undoSearchandReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            UndoSearchAndReplaceManager undoManager = new UndoSearchAndReplaceManager();
            // The selected node's full path is passed separately as the scope of the undo. No
            // count or status message is shown afterwards.
            undoManager.undoReplaceMultiFile(pShell, selectedData, selectedData.getFullPath());
            
        } finally {
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::undoSearchandReplace:: EXIT");
    }

    public static void redoSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::redoSearchAndReplace:: ";
        Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: ENTER");
        // XML data never supports redo. The method returns before taking the lock or disabling the
        // shell.
        if (selectedData instanceof XMLData) {
            // is xml data, no redo replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            RedoSearchAndReplaceManager redoManager = new RedoSearchAndReplaceManager();
            // A result of -1 shows no status message, the same as in searchAndReplace.
            int changed_files = redoManager.redoReplaceMultiFile(pShell, selectedData, selectedData.getFullPath());
            if (changed_files != -1) {
                if (changed_files == 0)
                    StatusWidget.open("RedoSearchAndReplace: no files were changed");
                else
                    StatusWidget.open("RedoSearchAndReplace: Number of changed files=" + changed_files);
            }

        } finally {
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: EXIT");
    }

    public static void viewSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::viewSearchAndReplace:: ";
        Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: ENTER");
        // XML data has no results to view. The method returns before any lookup.
        if (selectedData instanceof XMLData) {
            // is xml data, no view replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        String fullPath = selectedData.getFullPath();
        String tempBaseDir = Install.tempSearchReplace.toString(); // root dir of temp/SearchReplace
        // The results file is looked up in the search/replace temp directory, named from
        // inputfileName of the selected path plus ".txt".
        File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(fullPath) + ".txt");
        // If no results file exists for this path, a message is shown instead of opening the file
        // manager.
        if (tempBaseFile.exists()) {
            openInFileManager(pShell, tempBaseFile.toString(), "Search and Replace Results");
        } else {
            String troublemsg = "Temporary directory is empty";
            TroubleWidget.open(pShell, troublemsg);
        }
        Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: EXIT");
    }

    public static void compareProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        // select a file to compare to selectedData
        boolean compare_archive = false;
        // Plain compare lets the user browse for the old file rather than reading from the
        // archive.
        compareCommon(parentShell, selectedData, contextMenu, compare_archive);
    }
    public static void compareArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        // compare selectedData from archive directory to the selctedData file
        String prefixStr = "TreeContextMenu::compareProgram:: ";
        // Only a single file can be compared against its archive. For any other node this method
        // does nothing and shows no message.
        if (selectedData instanceof XMLData) { 
            TreePath selectedPath = new TreePath(selectedData.getFullPath(), File.separator);
            String fname = selectedPath.removeLast();
            String fdir = selectedPath.toString();
            // The archive copy is looked up as parent/archive/name, e.g. /d/prog.x gives
            // /d/archive/prog.x. Its absence is reported before any dialog opens.
            File selFile =  new File(fdir + File.separator + "archive" + File.separator + fname);
            Guilog.out_println("TreeContextMenu::compareProgram:: selFile=" + selFile.getPath());
            if (!selFile.exists()) {
                String msg = "TreeContextMenu::compareProgram:: No archive copies exist for the selected tree node."
                        + System.lineSeparator()
                        + System.lineSeparator()
                        + "archive path=" + selFile.toString();
                TroubleWidget.open(parentShell, msg);
                return;
            }
            boolean compare_archive = true;
            compareCommon(parentShell, selectedData, contextMenu, compare_archive);
        }
    }

    public static void compareCommon(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, boolean compare_archive) {
        String prefixStr = "TreeContextMenu::compareProgram:: ";
        Guilog.out_println("TreeContextMenu::compareProgram:: ENTER");

        String compare_selPath = null;
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::compareProgram:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            compare_selPath = selectedData.getFullPath();
        }
        final Shell pShell = parentShell;

        // check if selectData is an XMLData
        boolean old_only = true;
        boolean time_stamp = false;
        boolean new_default = true;
        // A node that is not XMLData is compared as a directory. The dialog is seeded with the
        // "*.*" pattern under the selected path.
        if (!(selectedData instanceof XMLData)) {
            // multiple files selected (browse selected directory for compare)
            Guilog.out_println("TreeContextMenu::compareProgram:: case !XMLData");
            old_only = true;
            time_stamp = false;
            FileCompareDialog compareDialog = new FileCompareDialog(null, SWT.SHELL_TRIM, "Select Old Directory to compare", old_only, time_stamp, new_default);
            compareDialog.open(compare_selPath + File.separator + "*.*", "Compare", Install.getFtpDialog());
            compare_selPath = compareDialog.getnewDirName();
            String newfile = compareDialog.getnewFileName();
            final String compare_toPath = compareDialog.getoldDirName();
            final String oldfile = compareDialog.getnewFileName();
            Guilog.out_println("TreeContextMenu: a returning from compareDialog returned compare_toPath=" + compare_toPath);
            Guilog.out_println("TreeContextMenu: a returning from compareDialog returned compare_selPath=" + compare_selPath);
            // The comparison runs only when the dialog returned both directories. Otherwise the
            // method ends silently.
            if (compare_toPath != null && compare_selPath != null) {
                // files wanting to be compared
                compare_selPath = compare_selPath + File.separator + newfile;
                final String compare_toPathFull = compare_toPath + File.separator + oldfile;
                Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_toPath=" + compare_toPathFull);
                Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_selPath=" + compare_selPath);

                CompareFileManager compareManager = new CompareFileManager(compareDialog);
                File compareFile = compareManager.compareDirectory(pShell, compare_selPath, compare_toPathFull, compareDialog.trimSpaces);
                if (compareFile != null) {
                    Guilog.out_println("TreeContextMenu: launch(compareFile); compareFile=" + compareFile.getPath());
                    openInFileManager(pShell, compareFile.toString(), "File Compare Results");
                }

                Guilog.out_println("TreeContextMenu::compareProgram:: ENTER");
            }
        } else {
            // single file selected, compare it and show results, if any
            Guilog.out_println("TreeContextMenu::compareProgram:: case XMLData");
            FileCompareDialog compareDialog = new FileCompareDialog(null, SWT.SHELL_TRIM, "Select Old File to compare", old_only, time_stamp, new_default);
            // In archive mode the dialog is opened on the archive copies instead of letting the
            // user browse.
            if (compare_archive) {
                compareDialog.openArchive(compare_selPath, "Compare", Install.getFtpDialog());
            } else {
                compareDialog.open(compare_selPath, "Compare", Install.getFtpDialog());
            }
            String compare_toPath = compareDialog.getoldDirName();
            String oldfile = compareDialog.getoldFileName();
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_toPath==" + compare_toPath);
            Guilog.out_println("TreeContextMenu::compareProgram::        oldFile==" + oldfile);

            // A null directory or a null file name from the dialog ends the compare with no
            // message.
            if (compare_toPath == null)
                return;
            Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_toPath=" + compare_toPath);

            if (oldfile == null) 
                return;
            Guilog.out_println("TreeContextMenu: returning from compareDialog returned newfile=" + oldfile);
            
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_selPath="  + compare_selPath);
            // The chosen file name is appended here, so compareFile receives two full file paths.
            compare_toPath = compare_toPath + File.separator + oldfile;
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_toPath=="   + compare_toPath);
            

            CompareFileManager compareManager = new CompareFileManager(compareDialog);
            File compareFile = compareManager.compareFile(pShell, compare_selPath, compare_toPath, compareDialog.trimSpaces);
            // A null result file means no results view is opened; it is only logged.
            if (compareFile != null) {
                openInFileManager(pShell, compareFile.toString(), "File Compare Results");
            } else {
                Guilog.out_println("TreeContextMenu::compareProgram:: returned compareFile==" + compareFile);
            }

            Guilog.out_println("TreeContextMenu::compareProgram:: EXIT");
        }
    }
    public static void viewFileArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::viewFileArchive:: ";
        Guilog.out_println("TreeContextMenu::viewFileArchive:: ENTER");
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::viewFileArchive:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            // These getters are called only while the lock is held, and their results are not
            // used.
            selectedData.getTree();
            selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        File filePath = new File(selectedData.getFullPath());
        File selFile = null;
        boolean isDir = false;
        // A directory's archive is its own "archive" subdirectory. A file's archive is "archive"
        // beside it under the same name, e.g. /d/prog.x gives /d/archive/prog.x.
        if (filePath.isDirectory()){
            isDir = true;
            selFile =  new File(selectedData.getFullPath() + File.separator + "archive");
        } else {
            TreePath selectedPath = new TreePath(selectedData.getFullPath(), File.separator);
            String fname = selectedPath.removeLast();
            String fdir = selectedPath.toString();
            isDir = false;
            selFile =  new File(fdir + File.separator + "archive" + File.separator + fname);
        }
        Guilog.out_println("TreeContextMenu::viewFileArchive:: selFile=" + selFile.getPath());
        // A missing archive and an archive that is a plain file are reported separately. Both stop
        // before any listing is attempted.
        if (!selFile.exists()) {
            String msg = "TreeContextMenu::viewFileArchive:: No archive copies exist for the selected tree node."
                    + System.lineSeparator()
                    + System.lineSeparator()
                    + "archive path=" + selFile.toString();
            TroubleWidget.open(pShell, msg);
            return;
        } else if (!selFile.isDirectory()) {
            String msg = "TreeContextMenu::viewFileArchive:: The archive path for the selected tree node is not a directory."
                    + System.lineSeparator()
                    + System.lineSeparator()
                    + "archive path=" + selFile.toString();
            TroubleWidget.open(pShell, msg);
            return;
        }
        File[] flist = selFile.listFiles();
        // Only an empty listing is rejected here. A null from listFiles, which Java returns on an
        // I/O error, falls through and the directory is still opened.
        if (flist != null && flist.length < 1) {
            TroubleWidget.open(pShell, "TreeContextMenu::viewFileArchive:: Archive directory is empty, directory= " + selFile);
            return;
        }

        openInFileManager(pShell, selFile.toString(), "View File Archive");

        Guilog.out_println("TreeContextMenu::viewFileArchive:: EXIT");
    }

    public static void expandPCC (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {

        Guilog.out_println("TreeContextMenu::expandPCC:: ENTER");

        if (parentShell == null)
            parentShell = selectedData.getMainShell();
        final Shell pShell = parentShell;

        String fullPath = selectedData.getFullPath();
        // The extension check ignores case, so "job.Lst" is accepted. Any other ending is refused
        // with a message.
        if (!fullPath.toUpperCase().endsWith(".LST")) {
            TroubleWidget.open(pShell,"TreeContextMenu: File does not end with '.lst', request ignored.");
            return;
        }

        HistoryFileManager historyManager = new HistoryFileManager();
        // This flag is set before loading so the history manager returns the expanded listing
        // rather than the plain file.
        historyManager.expPCC = true;
        String[] newArray = historyManager.loadFileStringArray(pShell, fullPath, false, false);
        CommitPrgChanges commit = new CommitPrgChanges();
        // The expanded copy goes beside the source with "~" before ".lst". For a path whose
        // extension-less form is /d/job, this gives /d/job~.lst.
        String expandedFile = (Install.inputPathDropExt(fullPath) + "~" + ".lst");
        Guilog.out_println("TreeContextMenu::expandPCC:: expandedFile=" + expandedFile);
        commit.writeArrayToFile(pShell, newArray, expandedFile);

        // The tree is refreshed under the source's parent so the newly written listing appears and
        // is selected.
        refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode().getParent(), expandedFile, contextMenu, false);

        Guilog.out_println("TreeContextMenu::expandPCC:: EXIT");

    }

    public static void RemapFileContent(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::RemapFileContent:: ";
        Guilog.out_println("TreeContextMenu::RemapFileContent:: ENTER");
        String fullPath;
        TreeNode<TreeData> parentNode;
        Tree<TreeData> dataTree;
        // Path, parent node and tree are copied under the lock. The refresh after the dialog uses
        // these copies instead of reading the node again.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::RemapFileContent:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            fullPath = selectedData.getFullPath();
            parentNode = selectedData.getTreeNode().getParent();
            dataTree = selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        final String title = "Remap File Encoding Dialog";
        RemapEncodingDialog newDialog = new RemapEncodingDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, title);

        boolean renameOn = true;
        boolean duplicate = false;
        boolean replace = false;
        File new_file = newDialog.open(fullPath, replace, renameOn, duplicate);
        // A null file means the dialog produced nothing, so the tree is not refreshed.
        if (new_file == null)
            return;
        File newPath = new_file;

        // The refresh happens under the original parent and selects the new file by its name only.
        refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);


        Guilog.out_println("TreeContextMenu::RemapFileContent:: EXIT");
    }

    public static void convertToAscii(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::convertToAscii:: ";
        Guilog.out_println("TreeContextMenu::convertToAscii:: ENTER");
        String fullPath;
        TreeNode<TreeData> parentNode;
        Tree<TreeData> dataTree;
        // Path, parent node and tree are captured under the lock. After the dialog, the tree
        // refresh uses these copies rather than reading the node again.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::convertToAscii:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            fullPath = selectedData.getFullPath();
            parentNode = selectedData.getTreeNode().getParent();
            dataTree = selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        final String title = "Convert EBCDIC file to ASCII";
        ConvertToAsciiFileDialog newDialog = new ConvertToAsciiFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, title);

        boolean renameOn = true;
        boolean duplicate = false;
        boolean replace = false;
        File new_file = newDialog.open(Install.inputfileName(fullPath), replace, renameOn, duplicate);
        if (new_file == null)
            return;
        String dirPath = Install.inputPathDrop(fullPath);
        // The dialog was seeded with the bare file name, so its result is joined back onto the
        // source directory. The converted file is always created beside the original.
        File newPath = new File(dirPath + File.separator + new_file);

        // Re-prompts with duplicate set while the chosen name already exists in the source
        // directory. A null from the dialog ends the whole conversion without writing anything.
        while (newPath.exists()) {
            // file exists, try again
            duplicate = true;
            new_file = newDialog.open(Install.inputfileName(newPath.toString()), replace, renameOn, duplicate);
            if (new_file == null)
                return;
            // Inside the loop the name is taken from getResult rather than from open's return
            // value, unlike the first prompt above.
            new_file = newDialog.getResult();
            newPath = new File(dirPath + File.separator + new_file);
        }
        // The record length is read only after a non-existing target name has been accepted. It is
        // passed unchanged to the conversion.
        int lrecl = newDialog.getLrecl();
        // convert the EBCDIC file to ASCII
        CodeSetConvert cnv = new CodeSetConvert();
        cnv.eaFile(pShell, fullPath, newPath.toString(), lrecl);

        refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);

        Guilog.out_println("TreeContextMenu::convertToAscii:: EXIT");
    }
	
    public static void convertToEBCDIC(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {  	
		String prefixStr = "TreeContextMenu::convertToEBCDIC:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
	 	TreeNode<TreeData> parentNode = null;
	 	Tree<TreeData> dataTree;
    	// Copy what is needed out of selectedData while holding the node lock, then release it
    	// before any dialog opens. Everything after the block uses only these copies.
    	synchronized (NodeFactory.getLockObj()) {    		
    		// A node deleted while its menu was open is ignored, with no message to the user.
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		// If no shell is passed in, the node's main shell becomes the parent of every dialog.
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		parentNode = selectedData.getTreeNode().getParent();
    		dataTree = selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
    	String title = "Convert ASCII To EBCDIC";
    	int stylePlus = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
		// Instantiate dialog
		ConvertToAsciiFileDialog newDialog = new ConvertToAsciiFileDialog(pShell, stylePlus, title);
		boolean renameOn = true;
		boolean duplicate = false;
		boolean replace = false;
		// A null result means the user cancelled, and nothing is converted.
		File new_file = newDialog.open(Install.inputfileName(fullPath), replace, renameOn, duplicate);
		if (new_file == null) return;
		// Ask again until the EBCDIC file name does not exist yet.
		String dirPath = Install.inputPathDrop(fullPath);
		String fullPathNewfile = dirPath + File.separator + new_file;	
    	File newPath = new File(fullPathNewfile);
    	// Keep reopening the dialog, now flagged as a duplicate, until the chosen name is free in
    	// the source file's directory. The conversion never overwrites an existing file, and
    	// cancelling at any round aborts the whole action.
    	while (newPath.exists()) {
    		duplicate = true;
    		new_file = newDialog.open(Install.inputfileName(newPath.toString()), replace, renameOn, duplicate);
    		if (new_file == null) return;
    		new_file = newDialog.getResult();
    		fullPathNewfile = dirPath + File.separator + new_file;
        	newPath = new File(fullPathNewfile);
    	}
    	// Read the record length only after the loop, so it is the value from the last dialog the
    	// user confirmed.
    	int lrecl = newDialog.getLrecl();
    	// Issue conversion utility
    	CodeSetConvert cnv = new CodeSetConvert();
		cnv.aeFile(pShell, fullPath, newPath.toString(), lrecl);
		// Refresh tree and select the new file
		refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncEncoding(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncEncoding:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    	}
    	Shell pShell = parentShell;
	  	
		// Finish if we don't operate on a directory.
		File filePath = new File(fullPath);
	  	// This action applies only to directories. Selecting a plain file does nothing.
	  	if (!filePath.isDirectory()) return;

	  	new File(fullPath);
	    File encodingFolder = new File(Install.getEncodingFolder(fullPath));
	    File[] metafiles = encodingFolder.listFiles();
	    // A null listing covers both a missing encoding folder and one that cannot be read. Either
	    // case is reported as in sync.
	    if (metafiles == null) {
	    	TroubleWidget.open(pShell, "TreeContextMenu: Encoding registry is in sync.");
	    	return;
	    }
	    
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "You are about to delete all encoding for files that do not exist in the directory." + 
	    "\n\nThe deleted encoding information cannot be undone." + 
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;

	    int count = 0;
	    // Delete the encoding of files that no longer exist, keeping a count...
	    for (int index = 0; index < metafiles.length; index++) {
	    	File  encodingfile = metafiles[index];
		    // Each metafile has the same name as the file it describes. Dropping the path twice
		    // removes the metafile name and then the encoding folder itself, giving the directory
		    // that should hold the real file. For example, <dir>/<enc>/a.cbl is checked against
		    // <dir>/a.cbl.
		    String tempfile = Install.inputfileName(encodingfile.toString());
		    String tempdir = Install.inputPathDrop(encodingfile.toString());
		    tempdir = Install.inputPathDrop(tempdir);
		    File realfile = new File(tempdir + File.separator + tempfile);
		    if (!realfile.exists()) {
		    	count++;
		    	encodingfile.delete();
		    	Guilog.out_println("TreeContextMenu:syncEncoding Listener: removed encoding for file: " 
			    		+ realfile.toString());
		    }
	    }
	    // The second message reports how many metafiles this loop tried to remove.
	    if (count == 0)
	    	TroubleWidget.open(pShell, "TreeContextMenu: Sync archive, encoding registry is in sync.");
	    else
	    	TroubleWidget.open(pShell, "TreeContextMenu: Sync encoding, number of metafiles deleted=" + count + ".");
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
	
    public static void trimWhiteSpace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::trimWhiteSpace:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;

    	TrimWhiteSpacesManager trimSpaces = new TrimWhiteSpacesManager();
    	// The manager receives selectedData itself rather than copies, so it reads the node
    	// outside the lock.
    	trimSpaces.open(pShell, selectedData);
    	return;
    }
	
    public static void doCarveFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {	
    	
    	String prefixStr = "TreeContextMenu::doCarveFile:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
    	
    	String product = "IBM Migration Utility Explorer Version 3.1(64bit)";
		// The carve screen is built on the global display, not on pShell.
		CarveFileScreen carve = new CarveFileScreen(MainGui.display, 
				product + " Carve a New File Dialog");
		carve.open(fullPath); 
    	
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
   
    public static void changeEncoding(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::changeEncoding:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
		File filePath = new File(fullPath);
     	// Encoding is changed per file only, so a directory selection returns quietly.
     	if (filePath.isDirectory()) return;
     	
     	Guilog.out_println("TreeContextMenu: selection listener changeEncoding selection entered file=" + fullPath);
		LocalDefaultCodeset tempDefaultCodeset = new LocalDefaultCodeset(pShell, "temp", fullPath);
		boolean warning = false;
		boolean let_header = true;
		LocalCodesetDialog localDialog = new LocalCodesetDialog(pShell, tempDefaultCodeset, warning, let_header);
		boolean autoclose = true;
		// A null result means the dialog was cancelled. Otherwise the file's codeset is read back
		// only to log it.
		if (localDialog.open(autoclose) != null) {
			// Get values
			LocalFilesCodeset localCodeset = new LocalFilesCodeset(pShell, new File(fullPath));
     		String encoding = localCodeset.getFileCredentials().LCL_codeset_name;
     		String encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials;
     		String file_encoding = encoding + " " + encodingCredentials;
     		Guilog.out_println(prefixStr + "new encoding=" + file_encoding);
		}
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncArchive:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    	}
    	Shell pShell = parentShell;

		// Finish if we don't operate on a directory.
		File filePath = new File(fullPath);
	  	if (!filePath.isDirectory()) return;

	    File encodingFolder;
	    File[] archiveDirs;
	    String archivePath = null;
	    String dirPath = null;
	    archiveDirs = null;
	    
	    // Find archives folder and process it.
	    archivePath = fullPath + File.separator + "archive";
	    dirPath = fullPath;
	    encodingFolder = new File(archivePath);
	    archiveDirs = encodingFolder.listFiles();
	    // A missing or unreadable archive folder counts as in sync, and no confirmation is asked.
	    if (archiveDirs == null) {
	    	TroubleWidget.open(pShell, "TreeContextMenu: Archives are in sync." + "\n\nDirectory: " + dirPath);
	    	return;
	    }
	    
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "You are about to delete all Archives for files that do not exist." + 
	    "\n\nDirectory: " + dirPath + 
	    "\n\nThe deleted Archive information cannot be undone." + 
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;

	    Guilog.out_println("TreeContextMenu:syncArchive Listener: archiveDirs length=" + archiveDirs.length);
	    int count = 0;
	    // Delete the archives of files that no longer exist, keeping a count...
	    for (int index = 0; index < archiveDirs.length; index++) {
	    	File  archivefolder = archiveDirs[index];
		    String tempfile = Install.inputfileName(archivefolder.toString());
		    Guilog.out_println("TreeContextMenu:syncArchive Listener: tempfile=" + tempfile);
		    // Entries whose names start with "~" are never treated as orphans and are always kept.
		    if (tempfile.startsWith("~")) continue;
		    File realfile = new File(dirPath + File.separator + tempfile);
		    Guilog.out_println("TreeContextMenu:syncArchive Listener: probing real file: " 
		    		+ realfile.toString());
		    if (!realfile.exists()) {
		    	count++;
		    	// An orphaned archive is a whole directory tree, so it is removed recursively.
		    	FileService.recursiveDeleteDirs(archivefolder);
		    	Guilog.out_println("TreeContextMenu:syncArchive Listener: removed archive folder: " 
			    		+ archivefolder.toString());
		    }
	    }
	    if (count == 0)
	    	TroubleWidget.open(pShell, "TreeContextMenu: Archives are in sync." + "\n\nDirectory: " + dirPath);
	    else
	    	TroubleWidget.open(pShell, "TreeContextMenu: Number of archives deleted=" + count + "." 
	    			+ "\n\nDirectory: " + dirPath);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncArchiveAll(Shell parentShell, TreeItem[] treeItems) {
		String prefixStr = "TreeContextMenu::syncArchive:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
  	
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "Active Work Folder: " + Install.removePercentHome("%work%") + 
	    "\n\nYou are about to synchronize all archives in the directories of the active Work Folder." +
	    "\nThis synchronization deletes the archive directories of the files that do not exist." +    
	    "\nOnly directories in the Mainshell Tree that are subdirectory of the Work Folder are processed." +
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action." + 
	    "\n\nCaution! The deleted archive files cannot be restored.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;
	    
	    // Ask a second time
	    msg = "\nDo you really want to synchronize all archives located in the work folder?" + 
	    "\n\nClick on 'Yes' to proceed or 'No' to cancel this action." + 
	    "\n\nBe careful! The deleted archive files cannot be restored. This is your last chance to exit.";
        String title = "Re-confirm Option";
        YesNoDialog dialog = new YesNoDialog(display, parentShell, SWT.NONE, 
        		title, msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);
        dialog.open();
		if (!dialog.getHitYes()) {
			return;
		}
		
    	// Process recursive through selected top directories. Delete invalid subdirectories.
	    ArrayList<String> gmessagesArray = new ArrayList<String>(0);
	    // Running totals shared by all recursion levels. Index 0 counts directories that had an
	    // archive folder, and index 1 counts archive folders deleted.
	    ArrayList<Integer> gcount = new ArrayList<Integer>(0);
	    gcount.add(0);
	    gcount.add(0);
	    // The top-level array is passed as a marker. Only the call that receives this same array
	    // instance logs ENTER and EXIT and adds the summary line.
	    TreeItem[] initItems = treeItems;
	    gmessagesArray = syncArchiveRecursiveAll(parentShell, treeItems, gmessagesArray, gcount, initItems);
	    Guilog.out_println("TreeContextMenu::syncArchive:: gmessagesArray.size()=" + gmessagesArray.size());
	    String message = "";
	    for (int index = 0; index < gmessagesArray.size(); index++) {
	    	String gmessage = gmessagesArray.get(index);
	    	message = message + gmessage;
	    }
			    
	    // The directory count shown is the number of top-level items only, not gcount's totals.
	    TroubleWidget.open(parentShell, "Number of analyzed directories=" + treeItems.length + "." + message);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static ArrayList syncArchiveRecursiveAll(Shell parentShell, TreeItem[] treeItems, ArrayList<String> gmessagesArray, ArrayList<Integer> gcount, TreeItem[] initItems) {
		String prefixStr = "TreeContextMenu::syncArchiveRecursiveAll:: ";
		
	  	// This is an identity test on the array, not a content comparison. Recursive calls get
	  	// child arrays from getItems, so they never match.
	  	if (treeItems == initItems) Guilog.out_println(prefixStr + "ENTER");
	  	String workFolder = Install.removePercentHome("%work%");
	    String message = "";
	    int count;
	  	for (int index = 0; index < treeItems.length; index++) {
	  		boolean do_archSync = true;
	  		TreeItem archiveItem = treeItems[index]; 
	      	TreeData selectedData = (TreeData)archiveItem.getData();
	    	if (selectedData.isDeleted() || selectedData == null) do_archSync = false;
		    // XML data nodes are never synchronized.
		    if (do_archSync && (selectedData instanceof XMLData)) do_archSync = false;
	    	String fullPath = "";
	    	synchronized (NodeFactory.getLockObj()) {    		
	    		if (parentShell == null) parentShell = selectedData.getMainShell();
	    		fullPath = selectedData.getFullPath();
	    	}
			// Nodes outside the work folder are skipped, and so is their whole subtree, because
			// recursion happens only inside the do_archSync branch.
			if (!fullPath.startsWith(workFolder)) {
	  			do_archSync = false;
	  			Guilog.out_println(prefixStr + "Analyzing: " + Install.setToPercentHome(fullPath) + ". Bypassed.");
	  		}
			
			// Sync the archive of the selected directory.
			if (do_archSync) {
		    	Shell pShell = parentShell;
				new File(fullPath);
				String archivePath = null;
				String dirPath = null;
				File[] archiveDirs;
				archiveDirs = null;    
				archivePath = fullPath + File.separator + "archive";
				dirPath = fullPath;
				archiveDirs = new File(archivePath).listFiles();
				Guilog.out_println(prefixStr + "Analyzing: " + Install.setToPercentHome(archivePath));
				// The count is reset for each directory, and gcount[1] accumulates the totals
				// across directories.
				count = 0;
			    if (archiveDirs != null) {
			    	gcount.set(0, gcount.get(0) + 1);
			    	for (int archiveIndex = 0; archiveIndex < archiveDirs.length; archiveIndex++) {
				    	File  archivefolder = archiveDirs[archiveIndex];
					    String tempfile = Install.inputfileName(archivefolder.toString());
					    if (tempfile.startsWith("~")) continue;
					    File realfile = new File(dirPath + File.separator + tempfile);
					    if (!realfile.exists()) {
					    	count++;
					    	FileService.recursiveDeleteDirs(archivefolder);
					    	Guilog.out_println(prefixStr + "removed archive folder: " 
						    		+ Install.setToPercentHome(archivefolder.toString()));
					    }
				    }
			    }
		    	gcount.set(1, gcount.get(1) + count);

		    	// Process the subdirectories 
			    TreeItem[] recursiveItems = archiveItem.getItems();
			    if (recursiveItems.length != 0) {
			    	// The return value is ignored here, because the recursive call adds to the
			    	// same gmessagesArray and gcount.
			    	syncArchiveRecursiveAll(parentShell, recursiveItems, gmessagesArray, gcount, initItems);
			    }
			}
	  	}
	  	if (treeItems == initItems) {
	  		// A nonzero deletion total is inserted at the front of the messages, while the in-sync
	  		// line is appended at the end.
	  		if (gcount.get(1) > 0)
	  		  gmessagesArray.add(0, "\n\nDeleted archives=" + gcount.get(1) + ".");
	  		else
	  	      gmessagesArray.add("\n\nAll archives are in sync, deleted archives=" + gcount.get(1) + ".");
	  	      
	  	    Guilog.out_println(prefixStr + "EXIT");
	  	}
	  	return gmessagesArray;
    }

    public static void renameEncoding(Shell parentShell, File input_path, File rename_to_path, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::renameEncoding:: ";
		Guilog.out_println(prefixStr + "ENTER");
    	Shell pShell = parentShell;

    	String inputDir = Install.inputPathDrop(input_path.toString());
    	String inputFile = Install.inputfileName(input_path.toString());
    	String renameToFile = Install.inputfileName(rename_to_path.toString());
    	// The metafile is looked up in the encoding folder of the input file's directory. Only the
    	// file name of rename_to_path is used, so the renamed metafile stays in that same folder.
    	String encodingFolder = new File(Install.getEncodingFolder(inputDir)).toString();	    	 	
    	File oldMetaFile = new File(encodingFolder + File.separator + inputFile);
    	// If the metafile path is a directory, it is left alone and nothing is renamed.
    	if (oldMetaFile.isDirectory()) return;
    	File newMetaFile = new File(encodingFolder + File.separator + renameToFile);
  	    oldMetaFile.renameTo(newMetaFile);
   	    Guilog.out_println(prefixStr + "EXIT");
   	    return;
    }

  public static void renameArchive(Shell parentShell, File input_path, File rename_to_path, ContextMenuIface xcontextMenu){
    final String prefixStr = "TreeContextMenu::renameArchive:: ";
    Guilog.out_println(prefixStr + "ENTER");

    Shell pShell = parentShell;

    String fp_file_path = Install.inputPathDrop(input_path.toString());
    String inputFile = Install.inputfileName(input_path.toString());
    String renameToFile = Install.inputfileName(rename_to_path.toString());
    String tempfile = null;
    File archiveOldFile = null;
    File archiveNewFile = null;

    File archivePath = new File(fp_file_path + File.separator + "archive" +
                                              File.separator + inputFile );
    // new name
    File archiveNewPath = new File(fp_file_path + File.separator + "archive" +
        File.separator + renameToFile);


    // A file with no archive directory has nothing to rename; this is not an error.
    if( ! archivePath.isDirectory() )return;


    File[] archiveFiles = archivePath.listFiles();
    Guilog.out_println(prefixStr + " archiveFiles length=" + (archiveFiles == null ? 0 : archiveFiles.length));

    if(archiveFiles != null){
      for( int j1 = 0; j1 < archiveFiles.length; j1++){
        archiveOldFile = archiveFiles[j1];
        String archiveSeq = Install.getExtension(archiveOldFile.toString());
        // The new name keeps the old file's extension as its sequence: if Install.getExtension
        // gives "3" and renameToFile is NEWPROG, the file becomes NEWPROG.3 in the same directory.
        archiveNewFile = new File(archivePath+File.separator+renameToFile + "." + archiveSeq);


        tempfile = Install.inputfileName(archiveOldFile.toString());

        Guilog.out_println(prefixStr + "tempfile=" + tempfile);
        Guilog.out_println(prefixStr + "\noldName=" + archiveOldFile.toString()  +
                                      "\nnewName=" + archiveNewFile);

        // files whose names start with ~ are not renamed
        if(! tempfile.startsWith("~"))archiveOldFile.renameTo(archiveNewFile);
      }
    }

    // The directory is renamed last because every new file name above is built from the old
    // directory path; moving it first would send those renames to a path that no longer exists.
    // Neither renameTo result is checked, so a partial rename goes unreported.
    archivePath.renameTo(archiveNewPath);


    Guilog.out_println(prefixStr + "EXIT");
    return;
  }


  public static void refactorJCL(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    Guilog.out_println("TreeContextMenu::refactorJCL:: ENTER");

        // A null shell falls back to the data's main shell, which parents every dialog below.
        if( parentShell == null)parentShell = selectedData.getMainShell();
        Shell pShell = parentShell;

    // Only XMLData nodes are parsed; any other selection only logs.
    if( selectedData instanceof XMLData ){

      XMLData xmlData = (XMLData) selectedData;

      File filePath = null;

      filePath = new File( xmlData.getFullPath() );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu:  JCL file is in refactored directory, request ignored");

        return;
      }

      // test if file is open
      if(OpenForEditTest.doTest(selectedData) ){
        String msg = "File " + xmlData.getPathInTree() + System.lineSeparator() + System.lineSeparator() +
            "is already open. Please close it before attempting to refactor it.";
        TroubleWidget.open(pShell, msg);
        // ForceActiveJob runs on the UI thread, and this call waits for it to finish before
        // returning.
        pShell.getDisplay().syncExec( new ForceActiveJob(xmlData ) );
        return;
      }

      String filePathStr = xmlData.getFullPath();
      String progName = Install.inputfileName(filePathStr);

        // check file name, if not accept, return without doing anything

      ValFileName valFile = new ValFileName();
      // A name rejected by ValFileName (limit 64) ends the request with no change.
      boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
      if( ! valid_name)return;



      ParseJclDialog refactor = new ParseJclDialog( pShell, ( SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM ),
                                                  "Parse JCL Dialog");
      filePathStr = refactor.open( filePathStr, "  Parse  ");


      // A null path from the dialog means nothing was parsed, so the tree is left as it was.
      if (filePathStr == null){
        Guilog.out_println("TreeContextMenu::refactorJCL:: filePath==null; EXIT");
        return;
      }

      TreePath fileTreePath = new TreePath(filePathStr, File.separator);

      // The tree is refreshed from the parent node, and the node named by the last element of the
      // returned path is selected.
      refreshTreeAndSelectItem( pShell, selectedData.getDataTree(),
                                selectedData.getTreeNode().getParent(),
                                fileTreePath.getLast(), contextMenu, false );                                        // node to select

    }

    Guilog.out_println("TreeContextMenu::refactorJCL:: EXIT");
    return;
  }



  public static void combineJCL(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){

    Guilog.out_println("TreeContextMenu::combineJCL:: ENTER");

        if( parentShell == null)parentShell = selectedData.getMainShell();
        Shell pShell = parentShell;

    // skip if open for edit
    if(OpenForEditTest.doTest(selectedData) )return;


    if( selectedData instanceof TreeData ){

      String jclDirPath = selectedData.getFullPath();

      CombineJclDialog combine = new CombineJclDialog( pShell, SWT.NONE,
          "Combine refactored JCL Dialog");
      jclDirPath = combine.open( jclDirPath, "  Merge  ");


      // The old directory is deleted only after the dialog has returned a path, so cancelling
      // leaves it untouched.
      if (jclDirPath == null) return;

      // delete the old directory
      FileService.recursiveDeleteDirs(new File(selectedData.getFullPath()));
      // The node to select is the file name the dialog reports, appended to the directory it
      // returned.
      TreePath fileTreePath = new TreePath(jclDirPath, File.separator);
      fileTreePath.addLast(combine.getFileName());

      refreshTreeAndSelectItem( pShell, selectedData.getDataTree(),
          selectedData.getTreeNode().getParent(),
          fileTreePath.getLast(), contextMenu, false );                                        // node to select


    }

    Guilog.out_println("TreeContextMenu::combineJCL:: EXIT");

    return;
  }


  /**
   * Assigns an extension through the AssignFileType dialog, to the selected file or to each file
   * in the selected directory. Each rename also moves the encoding file and is recorded in the
   * archive history so undoRefacType can reverse it.
   */
  public static void refacType(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    final String prefixStr = "TreeContextMenu::refacType:: ";
    Guilog.out_println(  prefixStr +"ENTER");

    org.eclipse.swt.widgets.Tree swtTree = null;
    Tree<TreeData> dataTree = null;
    TreeNode<TreeData> parentNode = null;
    TreeNode<TreeData> selectedNode = null;
    String fullPath = null;

    String nodeName = null;
    ArrayList<TreeData> childList = null;

    // Tree state is read under the NodeFactory lock and copied into locals, so the modal dialogs
    // and renames below run without holding the lock. childList is a snapshot, and children added
    // or removed later are not seen.
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
      selectedNode = selectedData.getTreeNode();
      parentNode   = selectedData.getTreeNode().getParent();
      
      swtTree = selectedData.getTree();
      dataTree = selectedData.getDataTree();
      fullPath = selectedData.getFullPath();
      nodeName = selectedData.getPathInTreeNodes().getLast();
      
      // stop if the file is open for edit
      if( openForEditTest(parentShell, selectedData, "Please close the file first.") ){
        return;
      }

      childList = NodeFactory.getChildList(selectedData);
    }
    
    Shell pShell = parentShell;
    
    org.eclipse.swt.widgets.Tree theTree = swtTree;

    if( selectedData instanceof XMLData ){

      XMLData xmlData = (XMLData) selectedData;

      Guilog.out_println(  prefixStr + "selectedData instanceof XMLData");

      File filePath = null;

      filePath = new File( xmlData.getFullPath() );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: - cannot change refactored file");
        return;
      }

      String progName = Install.inputfileName(filePath.toString());

        // check file name, if not accept, return without doing anything

      ValFileName valFile = new ValFileName();
      boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
      if( ! valid_name)return;


      // open dialog to get/set extension
      AssignFileType assignTest  = new AssignFileType();


      // A null result from the extension dialog is reported as a name that already carries an
      // extension.
      File newPath = assignTest.open( pShell, filePath);
      if(newPath==null){
        TroubleWidget.open(pShell, "TreeContextMenu: File name contains extension, request ignored.");
        return;
      }
      // Picking the unchanged name in the dialog ends the request silently.
      if(newPath.toString().equals(filePath.toString()))return;


      // An existing target is refused so the rename never replaces another program.
      if( newPath.exists() ){       // file exists
        TroubleWidget.open(pShell, "TreeContextMenu: File name " + Install.inputfileName(newPath.toString()) + " exists,  request ignored.");
        return;
      }

      boolean ret_value = filePath.renameTo(newPath);

      if( ! ret_value ){
        TroubleWidget.open(pShell, "TreeContextMenu: Rename of " + filePath.toString() + " failed, rename bypassed.");
        return;
      }

      File old_encodingFile = new File(Install.getEncodingFile(filePath));
      File new_encodingFile = new File(Install.getEncodingFile(newPath));

      // The target's encoding file is deleted first so it cannot block the rename of the old one.
      // Neither result is checked, so a file without an encoding file still renames.
      new_encodingFile.delete();
      old_encodingFile.renameTo(new_encodingFile);
      Guilog.out_println(  prefixStr + "rename old_encodingFile=" + filePath.toString());
      Guilog.out_println(  prefixStr + "rename new_encodingFile=" + newPath.toString());


      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File (Install.inputPathDrop(filePath.toString()) +
                    File.separator + "archive" +
                    File.separator + Install.factorExtHistory);

      Install.createPath(historyFile);

      boolean fix_separator = false;
      int loop_count = 0;

      // Only the bare file name goes into the history; undoRefacType matches its entries against
      // this name.
      String newProg = Install.inputfileName(newPath.toString());

      // record the new file name in the history
      historyManager.updateHistory(  pShell, historyFile, newProg,
                                     loop_count, fix_separator);

      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, newProg, contextMenu, false );

      return;
    } else {
      Guilog.out_println(  prefixStr + "selectedData not instanceof XMLData");

      File filePath = new File( fullPath );

      // test if dir is in refactored directory
      if(Install.isDirRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: - cannot change refactored directory");
        return;
      }

      // process each child file
      HistoryFileManager historyManager = new HistoryFileManager();

      ArrayList<String> selectionsVector = new ArrayList<String>(childList.size());
      for(TreeData elem:childList ){


        if( elem instanceof XMLData ){
          boolean do_rename = true;

          filePath = new File( elem.getFullPath() );

          String progName = Install.inputfileName(filePath.toString());

            // check file name, if not accept, skip the rename

          ValFileName valFile = new ValFileName();
          boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
          // An invalid name does not skip the child: the extension dialog still opens, but the
          // file is not renamed.
          if( ! valid_name)do_rename = false;

          // open dialog to get/set extension
          AssignFileType assignTest  = new AssignFileType();

          File newPath = assignTest.open( pShell, filePath);
          if(newPath==null){
            do_rename = false;
            // A null result skips only this child; the loop goes on with the rest.
            continue;           // continue with other files
          }
          if( newPath.toString().equals( filePath.toString() ) ){
            do_rename = false;   // try the rest of the files
          }
          

          boolean renamed = false;
          if( do_rename ){
            renamed = filePath.renameTo(newPath);

            if( ! renamed ){
              TroubleWidget.open(pShell, "TreeContextMenu: - rename of " + filePath.toString() + " failed, rename bypassed.");
              do_rename = false;
            }

            if( renamed ){
              File old_encodingFile = new File(Install.getEncodingFile(filePath));
              File new_encodingFile = new File(Install.getEncodingFile(newPath));

              new_encodingFile.delete();
              old_encodingFile.renameTo(new_encodingFile);
            }
            Guilog.out_println(  prefixStr + "rename old_encodingFile=" + filePath.toString());
            Guilog.out_println(  prefixStr + "rename new_encodingFile=" + newPath.toString());

          }



          if( renamed ){

            TreePath newFileTreePath = new TreePath(newPath.toString(), File.separator);

            // Only children that were actually renamed are collected, so the final selection shows
            // exactly what changed.
            selectionsVector.add( newFileTreePath.getLast() );


            historyManager = new HistoryFileManager();

            // The history file is built from the child's own directory, which is the selected
            // directory, so the directory branch of undoRefacType finds it under fullPath/archive.
            File historyFile = new File (
                       Install.inputPathDrop(filePath.toString()) +
                       File.separator + "archive" +
                       File.separator + Install.factorExtHistory);

            Install.createPath(historyFile);

            boolean fix_separator = false;
            int loop_count = 0;

            String newProg = Install.inputfileName(newPath.toString());
            // record the new file name in the history
            historyManager.updateHistory(  pShell, historyFile, newProg,
                                           loop_count, fix_separator);

          }

        }
      }


      // refresh, then reclaim the lock to set the selection
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, null, contextMenu, false);
      // The lock was released during the dialogs and the refresh, so the node may have been
      // deleted in the meantime; it is checked again before the selection is applied.
      synchronized(NodeFactory.getLockObj()){
        if( selectedData.isDeleted() ){
          Guilog.out_println("TreeContextMenu::refacType:: before setting selection; selectedData.isDeleted() == true; EXIT");
          return;
        }

        selectTreeItemList( theTree, selectedData, selectionsVector);
      }
    }

    Guilog.out_println(  prefixStr + "EXIT");
    return;

  }


  /**
   * Reverses refacType by dropping the extension from files listed in the archive history and
   * removing their entries.
   */
  public static void undoRefacType(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    final String prefixStr = "TreeContextMenu::undoRefacType:: ";
    Guilog.out_println(prefixStr + "ENTER");

    org.eclipse.swt.widgets.Tree swtTree = null;
    Tree<TreeData> dataTree = null;
    TreeNode<TreeData> parentNode = null;
    TreeNode<TreeData> selectedNode = null;
    String fullPath = null;

    String nodeName = null;
    ArrayList<TreeData> childList = null;
    
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
      selectedNode = selectedData.getTreeNode();
      parentNode   = selectedData.getTreeNode().getParent();
      
      swtTree = selectedData.getTree();
      dataTree = selectedData.getDataTree();
      fullPath = selectedData.getFullPath();
      nodeName = selectedData.getPathInTreeNodes().getLast();
      
      // stop if the file is open for edit
      if( openForEditTest(parentShell, selectedData, "Please close the file first.") ){
        return;
      }

      childList = NodeFactory.getChildList(selectedData);
    }
    
    Shell pShell = parentShell;

    org.eclipse.swt.widgets.Tree theTree = swtTree;

    if( selectedData instanceof XMLData ){

      Guilog.out_println(prefixStr + "selectedData instanceof XMLData");

      File filePath = null;

      filePath = new File( fullPath );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: Cannot change refactored file.");
        return;
      }

      String progName = Install.inputfileName(filePath.toString());


      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File (Install.inputPathDrop(filePath.toString()) +
                    File.separator + "archive" +
                    File.separator + Install.factorExtHistory);

      if( ! historyFile.exists() ){
        TroubleWidget.open(pShell, "TreeContextMenu: There are no file extensions to undo.");
        return;
      }

      String[] refactArray = historyManager.loadFileStringArray(
                 pShell, historyFile.toString(), true, false);

      // An empty history is reported the same way as a missing one.
      if(refactArray.length < 1){
        TroubleWidget.open(pShell, "TreeContextMenu: There are no file extensions to undo.");
        return;
      }

      File newPath = null;

      // find the entry for revoking the ext history
      boolean found = false;
      // Only the first entry equal to the current name is used. It is removed only after the
      // rename succeeds, so a failed rename leaves the file still undoable.
      for(int i=0; i < refactArray.length; i++){
        if(! refactArray[i].equals(progName))continue;

        newPath = new File( Install.inputPathDropExt(filePath.toString()));

        // test if file exists
        if( newPath.exists() ){
          // An existing extension-less file stops the undo instead of being overwritten.
          TroubleWidget.open(pShell, "TreeContextMenu: File without file extension exists file=" + newPath.toString());
          return;
        }

        boolean renamed = filePath.renameTo(newPath);
        if(! renamed ){
          TroubleWidget.open(pShell, "TreeContextMenu: Rename failed, file=" + newPath.toString());
          return;
        }
        historyManager.removeHistory( pShell, historyFile, progName);

        found = true;
        break;
      }
      if(!found){
        TroubleWidget.open(pShell, "TreeContextMenu: File '" + progName + "' is not marked for un-do.");
        return;
      }

      TreePath newFilePath = new TreePath(newPath.getPath(), File.separator);
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, newFilePath.getLast(), contextMenu, false);

      return;
    } else {
      Guilog.out_println(prefixStr + "selectedData instanceof XMLData");

      ArrayList<String> selectionsVector = new ArrayList<String>(childList.size());

      File filePath   = null;
      File newPath = null;

      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File ( fullPath +
                     File.separator + "archive" +
                     File.separator + Install.factorExtHistory);

      if( ! historyFile.exists() ){
        TroubleWidget.open(pShell, "TreeContextMenu: - there are no file extensions to undo");
        return;
      }

      String[] refactArray = historyManager.loadFileStringArray(
                 pShell, historyFile.toString(), true, false);

      if(refactArray.length < 1){
        TroubleWidget.open(pShell, "TreeContextMenu: - there are no file extensions to undo");
        return;
      }

      boolean found = false;
      // Every history entry is taken as a file name inside the selected directory. An existing
      // target, no matching node, a file open for edit or a failed rename skips only that entry
      // and leaves its history line in place.
      for(int ii=0; ii < refactArray.length; ii++){
        filePath = new File( fullPath +
                             File.separator +
                             refactArray[ii]);

        newPath = new File( Install.inputPathDropExt(filePath.toString()));

        // test if file exists
        if( newPath.exists() ){
          TroubleWidget.open(pShell, "TreeContextMenu: - file without file extension exists file=" + newPath.toString());
          continue;
        }


        TreeNode<TreeData> foundNode = NodeFactory.findChildNode(selectedData, filePath.getName());

        // Entries with no node under the selection are skipped without a message.
        if(foundNode == null )continue;

        TreeData foundData = foundNode.getData();

        if (foundData instanceof XMLData ) {
          XMLData xmlData = (XMLData) foundData;
          if( xmlData.getIsOpenForEdit() ){
            // flag open in dir, leave the history file unchanged
            TroubleWidget.open(pShell, "TreeContextMenu: - program '" + refactArray[ii] +
                       "' is opened for edit, close it first" );
            continue;
          }


          boolean renamed = filePath.renameTo(newPath);
          if(! renamed ){
            TroubleWidget.open(pShell, "TreeContextMenu: - rename failed, file=" + newPath.toString());
            continue;
          }


          selectionsVector.add(newPath.getName());
          historyManager.removeHistory( pShell, historyFile, refactArray[ii]);

          found = true;
          continue;
        }
      }

      // refresh, then reclaim the lock to set the selection
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, null, contextMenu, false);
      synchronized(NodeFactory.getLockObj()){
        if( selectedData.isDeleted() ){
          Guilog.out_println("TreeContextMenu::undoRefacType:: before setting selection; selectedData.isDeleted() == true; EXIT");
          return;
        }
        

        selectTreeItemList( theTree, selectedData, selectionsVector);
      }

      Guilog.out_println("TreeContextMenu::undoRefacType:: ENTER");
      return;
    }
  }


  public static void openWithProgram( Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu ){
    final String prefixStr = "TreeContextMenu::openWithProgram:: ";
    Guilog.out_println(prefixStr + "ENTER");
    
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
    }
    
    Shell pShell = parentShell;            // effectively final copy for the Runnable below
    // The launch and the fallback run on the UI thread through syncExec, so the caller blocks
    // until they finish. A launch returning true ends the request; otherwise fullPath opens in the
    // system file manager.
    display.syncExec ( new Runnable () {
      public void run () {

        if( LaunchRMDorDRL.launch( pShell, selectedData )) return;

        String fullPath = selectedData.getFullPath();
        Install.inputPathDrop(fullPath);

        if( fullPath != null ){
          openInSysFileManager( pShell, fullPath );
        }
      }
    });

    Guilog.out_println(prefixStr + "EXIT");
    return;
  }
	
	

	public static void openQuickSearchTab(Shell parentShell, final TreeData selectedData, ContextMenuIface contextMenu, boolean isJes) {
		String prefixStr = "TreeContextMenu::openQuickSearchTab:: ";
		Guilog.out_println("TreeContextMenu::openQuickSearchTab:: ENTER");
		
		// The deleted check and the shell lookup share one lock hold. The dialog opens after the
		// lock is released, so a blocking dialog never holds it.
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::openQuickSearchTab:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;

		String base_quickSearchPath = Install.setToPercentHome(selectedData.getFullPath());
		String base_quickSearchFile = "*.*";		

		MainshellFilesPanel mainFilesPanel =  Install.mainFilesPanel;
		
		String wildcard0 = null;
		if (!isJes) {
			LocalWildCardDialog localDialog = new LocalWildCardDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Quick Search Wild Card Selection Dialog", base_quickSearchPath);
			boolean sel_dir = false;
			boolean sel_file = true;
			localDialog.open(base_quickSearchFile,"  Open  ", sel_dir, sel_file);
			String fname = localDialog.getFileName();
			
			// Choosing "*.*" selects the whole directory, so only the directory name is kept. Any
			// other name is appended to the directory with the platform separator.
			if (fname.equals("*.*")) {
				wildcard0 = localDialog.getDirName();	
			} else {
				wildcard0 = new StringBuilder(String.valueOf(localDialog.getDirName())).append(File.separator).append(fname).toString();
			}
			
			// A null result is taken as a cancelled dialog, and nothing is refreshed or selected.
			if (wildcard0 == null) {
				Guilog.out_println("TreeContextMenu::openQuickSearchTab:: LocalWildCardDialog was cancelled; wildcard0==null");
				TroubleWidget.open("TreeContextMenu::openQuickSearchTab:: LocalWildCardDialog was cancelled; wildcard0==null");
				return;
			}
		} else {
			wildcard0 = selectedData.getFullPath();	
		}
		
		
		Guilog.out_println(new StringBuilder("TreeContextMenu::openQuickSearchTab:: wildcard0==").append(wildcard0).toString());
		// Removing and then re-adding the percent-home prefix gives one form whether or not the
		// dialog returned it expanded.
		String wildcard = Install.setToPercentHome(Install.removePercentHome(wildcard0));
		Guilog.out_println(new StringBuilder("TreeContextMenu::openQuickSearchTab:: wildcard==").append(wildcard).toString());

		// The tree is refreshed before the default selection, so the selection searches the
		// refreshed tree.
		RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_TCM43");
		refresh.open(Install.mainGui.shell);

		
		Install.getMainFilesPanel().searchDoDefaultSelection(wildcard);
		
		Guilog.out_println("TreeContextMenu::openQuickSearchTab:: EXIT");
	}

	public static void searchForString(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForString:: ";
		Guilog.out_println("TreeContextMenu::searchForString:: ENTER");

		// XML file nodes are ignored without a message; this search starts only from other nodes.
		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForString:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;
		final SearchDialog searchDialog = new SearchDialog(pShell, SWT.SHELL_TRIM, "String Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchSubdir = searchDialog.getSearchSubdir();
		String fileWildcard = searchDialog.getFile_wildcard();
		String searchString = searchDialog.getSearchString();
		boolean caseSensitive = searchDialog.getCaseSensitive();
		boolean hexSearch = searchDialog.getHexSearch();
		boolean archiveSearch = searchDialog.isArchiveSearch();		
		boolean tempdirSearch = searchDialog.isTempdirSearch();	
		// A null directory or search string ends the method with no search and no message, as when
		// the dialog is dismissed.
		if (searchDir != null &&  searchString != null) {
			SearchFileManager search = new SearchFileManager();
			File searchFile = search.openSearch(pShell, searchDir, searchSubdir, fileWildcard, searchString, caseSensitive, hexSearch, archiveSearch, tempdirSearch);
			// A null result file means no matches, and only this search reports that to the user.
			if (searchFile != null) {
				openInFileManager2(pShell, searchFile.toString(), "String Search Results");
				
			} else {
				StatusWidget.open(pShell, "String search provided no results.");
			}
			Guilog.out_println("TreeContextMenu::searchForString:: EXIT");
			
			return;
		}
		
		
	}
	
	public static void searchForFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForFile:: ";
		Guilog.out_println("TreeContextMenu::searchForFile:: ENTER");

		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForFile:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}		
		Shell pShell = parentShell;
		// The dialog is created with no parent shell, while the search and its results use pShell.
		final FindFileDialog searchDialog = new FindFileDialog(null, SWT.SHELL_TRIM, "File Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchString = searchDialog.getWildcardString();
		boolean caseSensitive = searchDialog.getCaseSensitive();

		if (searchDir != null &&  searchString != null) {
			FindFileManager search = new FindFileManager();
			File searchFile = search.openSearch(pShell, searchDir, searchString, caseSensitive);
			// No matches gives no message here, unlike the string search.
			if (searchFile != null) {
				openInFileManager(pShell, searchFile.toString(), "File Search Results");
			}
			Guilog.out_println("TreeContextMenu::searchForFile:: EXIT");
			
			return;
		}
		
		
	}
	public static void searchForDate(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForDate:: ";
		Guilog.out_println("TreeContextMenu::searchForDate:: ENTER");
		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForDate:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;

		final FindFileDateDialog searchDialog = new FindFileDateDialog(null, SWT.SHELL_TRIM, "File Date Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchDate = searchDialog.getWildDate();
		String compareOper = searchDialog.getCompareOper();
		String wildCard = searchDialog.getWildcard();
		
		if (searchDir != null &&  searchDate != null) {
			FindDateManager search = new FindDateManager();
			File searchFile = search.openSearch(pShell, searchDir, searchDate, wildCard, compareOper);
			if (searchFile != null) {
				openInFileManager(pShell, searchFile.toString(), "File Date Search Results");
				
			} 
			Guilog.out_println("TreeContextMenu::searchForDate:: EXIT");
			
			return;
		}
		
		
	}

	/**
	 * This is called off the UI thread. Every widget access goes through display.syncExec, which
	 * blocks until the UI thread has run the job.
	 */
	public static void browsePrgWidgetSelected(final Display display, final Shell pShell, final ContextMenuIface contextMenu,
			final CTabFolder folder,
			final TreeData selectedData, 
			final Color magenta, final Color dark_green_for_browse) {
		String prefixStr = "TreeContextMenu::browsePrgWidgetSelected:: ";
		Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: ENTER");
		final DisableJob disableJob = new DisableJob(pShell);
		try {
					
			display.syncExec(disableJob);
			// If disabling failed, the shell was not disabled, and the finally block skips
			// re-enabling it.
			if (disableJob.getFailed()) {
				TroubleWidget.open(pShell, disableJob.getMessage());

				return;
			}		

			
			org.eclipse.swt.widgets.Tree swtTree = null;
			Tree<TreeData> dataTree = null;
			// The job below runs through syncExec while this thread holds the node lock. Anything
			// the UI thread does in the meantime must not wait on that lock.
			synchronized (NodeFactory.getLockObj()) {
				if (selectedData.isDeleted()) {
					String msg = "TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT";
					Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT");
					
					TroubleWidget.open(pShell, "TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT");
					return;
				}
				
				TreeControl treeControl  = (TreeControl)selectedData.getDataTree().getData();
				Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: treeControl.getId()==").append(treeControl.getId()).toString());
				Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: selectedData.getIsLink()==").append(selectedData.getIsLink()).toString());
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();

				// Runs on the UI thread. It sets _openJesTab when a JES tab should be opened once
				// control returns to the caller.
				class Job extends RunnableWithResult {
					private org.eclipse.swt.widgets.Tree _jesTree;
					private boolean _openJesTab;
					public org.eclipse.swt.widgets.Tree getTree(){
						return _jesTree;
					}
					public boolean  getOpenJesTab(){
						return _openJesTab;
					}
					public Job() {
						super();
					}
					public void run(){
						// A disposed tree item means the node's widget is gone; failing the job
						// makes the caller return before refreshing.
						if (selectedData.getTreeItem().isDisposed()) {
							setFailed(true);
							Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: selectedData.getTreeItem().isDisposed() == true; EXIT");
							
							return;
						}		
						Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: in tree default listener: clicked on browse source");
						_openJesTab = false;
						TreeData treeData = selectedData;
						Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: in selection listener, browsing data of selected tree item: ").append(treeData).toString());

						if (treeData instanceof XMLData) {
							XMLData xmlData = (XMLData) treeData;
							// An XML node whose tab is already open is left as it is. Otherwise a
							// browser screen is created and the node is marked as having an open
							// tab.
							if (treeData.isTabOpen()) {
							} else {
								Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: create browse screen");
								Screen screen = new BrowserScreen(folder, treeData, pShell);
								screen.drawScreen();
								treeData.setBrowserScreen(screen);
								screen.setData(treeData);
								treeData.setTabStatus(true);
								screen.setScreenOpen(true);	
								// Edited items keep their edit color; only unedited ones take the
								// browse color. The parent is recolored only when magenta is given
								// and the parent is not already magenta.
								if (!xmlData.getItemEdited()) {
									xmlData.setItemBrowsed(true);
									if (dark_green_for_browse != null) {
										treeData.getTreeItem().setForeground(dark_green_for_browse);							
										TreeItem parentItem = treeData.getTreeItem().getParentItem();
										if (magenta != null) {
											if (! parentItem.getForeground().equals(magenta))  {
												parentItem.setForeground(dark_green_for_browse);
											}
										}
									} 

								}
							
							}
							return;

						}
						
						if (treeData instanceof InertJesTreeData) {
							_openJesTab = true;
							return;
						
						} else {
			
							// For a node whose tab is already open, only the JES context menu's
							// tree font is reset. A closed tab leads to opening the quick-search
							// tab.
							if (treeData.isTabOpen()) {
								Guilog.out_println("TreeContextMenu: browse JES Queue, tabOpen=true");
								if (treeData.getJes3BrowserScreen() != null) {
									Jes3ContextMenu jcontextMenu = treeData.getJes3BrowserScreen().getJes3PanelsDirector().getContextMenu();
									jcontextMenu.initTreeFont();
								}

							} else {
								Guilog.out_println("TreeContextMenu: browse JES Queue, tabOpen=false");
								if (!treeData.isTabOpen() && !(treeData instanceof InertJesTreeData) ) {
									_openJesTab = true;
									return;
									
								}

							}
						}
					}

				}
				Job job = new Job();
		        display.syncExec(job);
		        if (job.getFailed() ) {
		        	return;
		        }
		        
		        if (job.getOpenJesTab()) {
					// openQuickSearchTab takes the same lock again; Java monitors are reentrant,
					// so this thread does not block on itself.
					openQuickSearchTab(pShell, selectedData, contextMenu, true);
		        }
			}
			 
			// The refresh runs for every non-failed browse, including XML nodes whose tab was
			// already open.
			RefreshMainshellTree  refreshObj = new RefreshMainshellTree (dataTree, "RefreshInstance_TCM44"   );
			refreshObj.open(pShell);

		} catch (final RuntimeException ex) {			
			// Error reporting is sent to the UI thread because this method runs off it.
			display.syncExec(new Runnable() {
				public void run() {
					String msg = new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: Failed to open program.").append(System.lineSeparator()).append(System.lineSeparator()).toString();
					Guilog.out_println(new StringBuilder(msg).append(StackTrace.toString(ex)).toString());
					SysErrDialog eDialog = new SysErrDialog(ex);	
					eDialog.open(msg);
				}});

		} finally{
			// The shell is re-enabled only if the disable job actually disabled it, on every exit
			// path including early returns.
			if (disableJob.getDisabled()) {
				EnableJob enableJob = new EnableJob(pShell);

				display.syncExec(enableJob);
			}

		}
		Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: EXIT");
	}


	public static void editPrgWidgetSelected(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, Color dark_magenta) {
		// Public entry starts at depth 0. With recursionLimit 1, a retrieved stub allows exactly
		// one retry on the replacement node.
		int recursionCnt = 0;
		editPrgWidgetSelected(parentShell, selectedData, contextMenu, dark_magenta, recursionCnt);
	}
	private static void editPrgWidgetSelected(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, final Color dark_magenta, int recursionCnt) {
		String prefixStr = "TreeContextMenu::editPrgWidgetSelected:: ";
		Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: ENTER");

		final int recursionLimit = 1;
		try {
			TreeItem selectedItem = null;
			synchronized (NodeFactory.getLockObj()) {
				if (selectedData.isDeleted()) {
					Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: selectedData.isDeleted(); EXIT");
					return;
				}

				if (parentShell == null) {
						parentShell = selectedData.getMainShell();
				}
				selectedItem = selectedData.getTreeItem();
			
			}
			Shell pShell = parentShell;


			// A folder node has its expansion toggled instead of being edited.
			if (selectedData instanceof FolderData) {
				NodeFactory.setExpanded(selectedData, !selectedData.getExpanded());
				return;
			}

			if (!(selectedData instanceof XMLData)) {
				String msg = "A directory was selected.  Please select a file to edit intead.";
				TroubleWidget.open(pShell, msg);
				return;
			}
			final TreeItem selectionX = selectedItem;
			final XMLData xmlData = (XMLData) selectedData;

			boolean dummyRetrieved = false;
			// A file already open for edit is not opened twice. When its editor window exists,
			// that window is brought forward, after a note if it is the binary or simple text
			// editor.
			if (xmlData.getIsOpenForEdit()) {
				OpenEditIface itemShell = xmlData.getItemShell();
				if (itemShell != null) {
					if (itemShell instanceof BinaryEditor) {
						String msg = new StringBuilder("File ").append(xmlData.getPathInTree()).append(System.lineSeparator()).
								append(System.lineSeparator()).append("is already opened as a binary file.  To edit it as a text file, please close it and then try again.").toString();
						TroubleWidget.open(pShell, msg);
					} else if (itemShell instanceof TextEditor) {
						String msg = new StringBuilder("File ").append(xmlData.getPathInTree()).append(System.lineSeparator()).
								append(System.lineSeparator()).append("is already opened with the simple text editor.  To edit it with the full editor, please close it and then try again.").toString();
						TroubleWidget.open(pShell, msg);

					} 
					ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
					forceActiveJob.run();
					return;

				} else {
					String msg = "The file is already open for edit by the simple text editor.";
					TroubleWidget.open(msg);
					return;
				}

			}


			final OpenWaitDialogJob openWaitDialogJob = new OpenWaitDialogJob(pShell, SWT.DIALOG_TRIM, "Loading and Formatting File");
			try {
					
				// The wait dialog must be closed by the finally block below on every path,
				// including the early returns that follow.
				display.syncExec(openWaitDialogJob);
				if (openWaitDialogJob.getFailed()) {
					TroubleWidget.open(pShell, openWaitDialogJob.getMessage());

					return;
				}		

				
				
				// Editing continues only when dummyStubTest returns true.
				boolean isDummy = dummyStubTest(xmlData);

				if (!isDummy) {
					Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: dummyStubTest failed. EXIT");
					return;
				} 
				
				File xmlFile = selectedData.getFile();
				String xmlString = xmlFile.toString();
				String progName=Install.inputfileName(xmlString);
				
				String progDir = Install.inputPathDrop(xmlString);
				progDir = Install.inputfileName(progDir);
				Guilog.out_println(new StringBuilder("TreeContextMenu:edit progDir=").append(progDir).toString());
				// Files in a directory named "history", compared ignoring case, skip the file-name
				// check.
				if (!progDir.equalsIgnoreCase("history")) {
					ValFileName valFile = new ValFileName();
					String eMsg = valFile.validateNameMsgoff(pShell, progName, 64);
					if (eMsg != null) {
						eMsg = new StringBuilder(eMsg).append("\n\nHint: Right click on file node -> Tools -> 'Rename Files (remove spaces)' to change the name.").toString();
					
					
						TroubleWidget.open(eMsg);
						return;
					}
				}
				String warnmsg = FileExtension.verify(progName);
				// A non-null warning means the extension is not for the editor. FTP send/receive
				// logs go to the file manager, and all other files go to the system program.
				if (warnmsg!=null) {
					if (progName.endsWith(Install.ftpSendLog) || progName.endsWith(Install.ftpReceiveLog)) {
						openInFileManager(pShell, xmlString, "File List");
					} else {
						String msg = new StringBuilder("TreeContextMenu: Cannot invoke editor. ").append(warnmsg).append(".").append(System.lineSeparator()).append(System.lineSeparator()).append("Using 'System Open' instead.").toString();

						Guilog.out_println(msg);
						
						openWithProgram(pShell, selectedData, contextMenu);
						ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
						forceActiveJob.run();

						
					}
					return;
				}

				try {
					OpenEditPrg newShell = new OpenEditPrg(pShell, xmlData );
					
					// Runs when openForEdit succeeds. It colors the item dark magenta unless it
					// was disposed, and marks the data as edited.
					class TailJob extends RunnableWithResult {
						public void run() {
							if (selectionX != null && !selectionX.isDisposed() && dark_magenta != null) {
								selectionX.setForeground(dark_magenta);
							}
							xmlData.setItemEdited(true);
						}
					}
					TailJob job = new TailJob();
					OpenEditReturn openReturn = newShell.openForEdit(job);
					TreeItem treeItem = openReturn.treeItem;
					dummyRetrieved = openReturn.dummyRetrieved;
					
					
					
					// When a stub was retrieved, the node has been replaced. The open flag is
					// cleared, the type is refreshed, and the edit is retried on the context
					// menu's new selection, at most recursionLimit times.
					if (dummyRetrieved) {
						xmlData.setIsOpenForEdit(false);
						refacType(pShell, xmlData, contextMenu);
					
						TreeData newData = contextMenu.getSelectedData();
						if (recursionCnt < recursionLimit) {
							editPrgWidgetSelected(pShell, newData, contextMenu, dark_magenta, recursionCnt + 1);
						} else {
							String emsg = new StringBuilder("Open for edit failed. Recursion count exceeded maximum of ").append(recursionLimit).toString();
							
							TroubleWidget.open(pShell, emsg);
						}
					}

				} catch (CancelException e) {
				} catch (FtpException e) {
				} catch (BadFileException ex) {
					// String.valueOf turns a null exception message into the text "null" instead
					// of throwing.
					String msg = new StringBuilder(String.valueOf(ex.getMessage())).append(System.lineSeparator()).append(System.lineSeparator()).append("The file could not be opened as a text file.").toString();
					TroubleWidget.open(pShell, msg);

				}	
			} finally {
				// Closing in finally means the wait dialog never stays open after a return or an
				// exception.
				display.syncExec(new CloseWaitDialogJob(openWaitDialogJob.pwd));
			}
		} catch (final RuntimeException ex) {			
			display.syncExec(new Runnable() {
				public void run() {
					String msg = new StringBuilder("TreeContextMenu::editPrgWidgetSelected:: Failed to open program.").append(System.lineSeparator()).append(System.lineSeparator()).toString();
					Guilog.out_println(new StringBuilder(msg).append(StackTrace.toString(ex)).toString());
					SysErrDialog eDialog = new SysErrDialog(ex);
					eDialog.open(msg);

				}});
		}
		Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: EXIT");
	}

    public static void editInHexWidgetSelected(
            Shell parentShell,
            TreeData selectedData,
            ContextMenuIface contextMenu,
            Color dark_magenta) {
        final String prefixStr = "TreeContextMenu::editInHexWidgetSelected:: ";
        Guilog.out_println(prefixStr + "ENTER");
        try {
            TreeItem selectedItem = null;
            // The deleted check and the reads of shell and tree item happen together under the
            // NodeFactory lock, the same lock the other methods take around tree state.
            synchronized (NodeFactory.getLockObj()) {
            	if(selectedData.isDeleted()) {
            		Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT"); 
            		return;
            	}
                if (parentShell == null) {
            		parentShell = selectedData.getMainShell();
            	}
                selectedItem = selectedData.getTreeItem();
            }
            final Shell pShell = parentShell;
            // Anything other than XMLData is treated as a directory.
            if (!(selectedData instanceof XMLData)) {
                String msg = "A directory was selected.  Please select a file to edit intead.";
                TroubleWidget.open(pShell,msg);
                return;
            }
            final TreeItem selectionX = selectedItem;
            XMLData xmlData = (XMLData)selectedData;
            // Check for Dummy Stub ...
            String fullPath = xmlData.getFullPath();
            File file; 
            file = new File(fullPath);
            // A false result is handled as a dummy stub that has not been received yet, and no
            // editor is opened.
            boolean loaded_file = Install.isDummyStubLoaded(file);
            
            if  (loaded_file == false)  {
            	String warnmsg = "TreeContextMenu: File is a Dummy Stub (has not been received from the mainframe)."
            			+ System.lineSeparator()
            			+ System.lineSeparator()
            			+ "To receive the file, right click on the node and select 'Refresh/Retrieve from z/OS'.";
                TroubleWidget.open(warnmsg);
                return;
            }
            
            // A file already open is never opened a second time. The message appears only for
            // text-mode shells; any other shell type gets no message, but its window is still
            // brought forward.
            if (xmlData.getIsOpenForEdit()) {
                OpenEditIface itemShell = xmlData.getItemShell();
                if (itemShell instanceof OpenEditPrg) {
                    String msg = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + "is already opened in text mode.  To edit it in Hex, please close it and then try again.";
                    TroubleWidget.open(pShell,msg);
                } else if (itemShell instanceof TextEditor) {
                    String msg = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + "is already opened with the simple text editor.  To edit it in Hex, please close it and then try again.";
                    TroubleWidget.open(pShell,msg);
                }
                // Runs on the calling thread here, unlike openForEditTest, which runs the same job
                // through syncExec.
                ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
                forceActiveJob.run();
                return;
            }
            // we use a wait dialog here to cover the time spent preparing the BinaryEditor
            OpenWaitDialogJob openWaitDialogJob = 
                    new OpenWaitDialogJob(pShell,SWT.DIALOG_TRIM,"Loading File in Hex Mode");
            try {
                // The return inside this try still passes through the finally, so the close job is
                // posted even when opening the wait dialog failed.
                display.syncExec(openWaitDialogJob);
                if (openWaitDialogJob.getFailed()) {
                    TroubleWidget.open(pShell, openWaitDialogJob.getMessage());
                    return;
                }
                Guilog.out_println("TreeContextMenu::editInHex::widgetSelected:: fullPath=" + xmlData.getFullPath());
                BinaryEditor bEditor = new BinaryEditor(pShell,xmlData);
                // A tail job is attached only when a color is given; a null color opens the editor
                // without one.
                if (dark_magenta != null) {
                	bEditor.openForEdit(new TailJob(selectionX, dark_magenta));
                } else {
                	bEditor.openForEdit(null);
                }
            } finally {
                display.syncExec(new CloseWaitDialogJob(openWaitDialogJob.pwd));
            }
        } catch (RuntimeException ex) {
            // The error is logged and shown from a synchronous run on the display thread, so the
            // dialog is built there and this method returns only after it has been handled.
            display.syncExec(new Runnable() { 
                @Override
                public void run() {
                    String msg = prefixStr + "Failed to open program."
                            + System.lineSeparator() + System.lineSeparator();
                    Guilog.out_println( msg + StackTrace.toString(ex));
                    SysErrDialog eDialog = new SysErrDialog(ex);
                    eDialog.open(msg);
                }           
            });
        } 
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * @brief Refresh the tree and re-select an item.
     * 
     * Find the first valid item and select that.
     * First try to re-select the item specified by nodeName that is a child of the parentNode.
     * If the parentNode does not exist or childNode does not exist on it, fall back 
     * and select nodes in this order
     * - the parentNode
     * - the parentNode's parent
     * - the parentNode's grandparent, and so on
     */
    public static void refreshTreeAndSelectItem(
            Shell pShell,
            Tree<TreeData> i_dataTree,
            TreeNode<TreeData> parentNode,
            String nodeName,
            ContextMenuIface contextMenu,
            boolean replaceForce) {
        final String prefixStr = "TreeContextMenu::refreshTreeAndSelectItem:: ";
        Guilog.out_println(prefixStr + "ENTER");
        Guilog.out_println(prefixStr + "nodeName=" + nodeName);

        if (parentNode != null) {
            Guilog.out_println(prefixStr + "parentNode=" + parentNode);
        } else {
            Guilog.out_println(prefixStr + "parentNode==null");
        }

        final ArrayList<TreeData> fallBackList = new ArrayList<TreeData>();
        org.eclipse.swt.widgets.Tree theTree = null;
        synchronized (NodeFactory.getLockObj()) {
        	if (i_dataTree.isDeleted()) {
            	Guilog.out_println(prefixStr + "i_dataTree.isDeleted() == true; EXIT");
                return;
             }
        	
        	theTree = i_dataTree.getRootData().getTree();


        	/*-* Walk back from parentNode to the root node
        	adding to the fallBackList as go *-*/
        	TreeNode<TreeData> tmpParentNode = parentNode;
        	while (tmpParentNode != null) { 
        		fallBackList.add(tmpParentNode.getData());
        		tmpParentNode = tmpParentNode.getParent();
        	}
        	
        	if (parentNode != null) {
        		NodeFactory.setZeroTimeStamp(parentNode.getData());
        	}
        }

        final org.eclipse.swt.widgets.Tree swtTree = theTree;
        RefreshMainshellTree refreshObj = new RefreshMainshellTree(i_dataTree,"RefreshInstance_TCM45");
        /*-* refresh the tree *-*/
        refreshObj.open(pShell, replaceForce);

        // A null nodeName means refresh only; no selection is changed.
        if (nodeName == null) {
            Guilog.out_println(prefixStr + "nodeName == null; EXIT");
            return;
        }

        synchronized (NodeFactory.getLockObj()) {
        	
        	// The tree can be deleted while the refresh runs, so this is checked again after it.
        	if (i_dataTree.isDeleted()) {
        		return;
        	}
        	

        	boolean useFallBack = false;
        	if (parentNode != null) {
        		if (parentNode.getData() != null) {
        			TreeNode<TreeData> foundNode = NodeFactory.findChildNode(parentNode.getData(), nodeName);
        			if (foundNode != null) {                
        				selectTreeItem(swtTree,foundNode.getData(),contextMenu);
        			} else {
        				useFallBack = true;
        			}
        		} else {
        			useFallBack = true;
        		}
        	} else {
        		// With no parentNode the name is searched among the top-level nodes of i_dataTree,
        		// and a match also gets a zero time stamp.
        		TreeNode<TreeData> foundNode = NodeFactory.findChildNode(i_dataTree, nodeName);
        		if (foundNode != null) {
        			NodeFactory.setZeroTimeStamp(foundNode.getData());
        			selectTreeItem(swtTree,foundNode.getData(),contextMenu);
        		} else {
        			useFallBack = true;
        		}
        	}

        	if (useFallBack) {

        		TreeData treeDataX = null;
        		// The nearest entry that still has a tree item wins. If none has one, treeDataX
        		// stays null and selectTreeItem falls back to the top item.
        		for (TreeData elem : fallBackList) {
        			if (elem.getTreeItem() != null) {
        				treeDataX = elem;
        				break; // for
        			}
        		}
        		selectTreeItem(swtTree,treeDataX,contextMenu);
        	}
        }
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * @brief This selects a tree item
     */
    public static void selectTreeItem(final org.eclipse.swt.widgets.Tree swtTree, final TreeData treeData, final ContextMenuIface contextMenu) {
        // The lock is held for the whole synchronous GUI run; callers that already hold it, like
        // refreshTreeAndSelectItem, re-enter it because Java locks are reentrant.
        synchronized (NodeFactory.getLockObj()) {
            display.syncExec(new Runnable() {
                @Override
                public void run()
                {
                    if (swtTree.isDisposed()) {
                        Guilog.out_println("TreeContextMenu::reselectTreeItem:: swt == true; EXIT");
                        return;
                    }
                    if (swtTree.getItemCount() < 1) {
                        Guilog.out_println("TreeContextMenu::reselectTreeItem:: swtTree is empty. EXIT");
                        return;
                    }
                    TreeItem theItem = null;
                    // Null or deleted data selects the top visible item instead.
                    if ((treeData == null) || treeData.isDeleted()) {
                        theItem = swtTree.getTopItem();
                    } else {
                        theItem = treeData.getTreeItem();
                    }
                    // set the selected item
                    swtTree.setSelection(theItem);

                    if (contextMenu != null) {
                        contextMenu.setSelectedItem(theItem);
                    }

                    // The parent node is marked expanded so the selected child is visible; a
                    // top-level item has no parent and needs nothing.
                    if (theItem.getParentItem() != null) {
                        TreeData parentData = (TreeData)theItem.getParentItem().getData();
                        NodeFactory.setExpanded(parentData, true);
                    }
                } 
            }) ;
        }
    }

    public static void selectTreeItemList(
            final org.eclipse.swt.widgets.Tree theTree,
            TreeData parentData,
            final ArrayList<String> nodeList) {
        final String prefixStr = "TreeContextMenu::selectTreeItemList:: ";

        final ArrayList<TreeData> selectionList = new ArrayList<TreeData>(nodeList.size());

        // Names with no matching child are skipped and only logged.
        for (String elem : nodeList) {
            Guilog.out_println(prefixStr + "search for node name: " + elem);
            TreeNode<TreeData> foundNode = NodeFactory.findChildNode(parentData,elem);
            if (foundNode != null) {
                selectionList.add(foundNode.getData());
            } else {
                Guilog.out_println(prefixStr + "node not found");
            }
        }
        Guilog.out_println(prefixStr + "selectionList.size()=" + selectionList.size());

        NodeFactory.setExpanded(parentData, true);
        MainGui.display.syncExec( new Runnable() { 
            @Override
            public void run() {
                if (theTree.isDisposed()) {
                    return;
                }
                ArrayList<TreeItem> itemList = new ArrayList<TreeItem>(selectionList.size());
                for (TreeData elem : selectionList) {
                    if (!elem.getTreeItem().isDisposed()) {
                        itemList.add(elem.getTreeItem());
                    }
                }
                // Items whose widgets were disposed are dropped; an empty array clears the whole
                // selection.
                theTree.setSelection(itemList.<TreeItem>toArray(new TreeItem[itemList.size()]));
            }
        });

    }
    /**
     * @brief This returns true if the file is openForEdit
     */
    public static boolean openForEditTest(Shell pShell, TreeData selectedData, String iMsg) {
        // Returns true only when an XMLData file is already open, after showing iMsg and bringing
        // its window forward. Other data is decided by OpenForEditTest.
        if (selectedData instanceof XMLData) {
            XMLData xmlData = (XMLData)selectedData;

            if (xmlData.getIsOpenForEdit()) {
                String tMsg 
                    = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + iMsg;
                TroubleWidget.open(pShell,tMsg);
                pShell.getDisplay().syncExec(new ForceActiveJob(xmlData));
                return true;
            }
            return false;
        } else {
            return OpenForEditTest.doTest(selectedData);
        }
    }

    /** @brief If the file (fname) is a directory, open the system file manager to it.
     *  @brief Otherwise, open the file in the default application.
     */
    public static void openInSysFileManager(Shell pShell, String fname) {
        final String prefixStr = "TreeContextMenu::openInSysFileManager:: ";
        Guilog.out_println( prefixStr + "ENTER");
        File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        // Directories go to the system file manager; any other path, including one that does not
        // exist, is handed to the platform's default program.
        if (theFile.isDirectory() ) {
            try {
                Guilog.out_println( prefixStr + "call SysExec.launchFileManager()");
                SysExec.launchFileManager(fname);
            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                + System.lineSeparator() + System.lineSeparator() 
                + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }
        } else {
            // Instead open the default program to it
            Guilog.out_println( prefixStr + "call Program.launch()");
            Program.launch(fname);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }

    /** @brief If the file (fname) is a directory, show it in a results file tree dialog on a new thread.
     *  @brief Otherwise, open the file in the text editor. Must not be called from the GUI thread.
     */
    public static void openInFileManager(Shell pShell, String fname, String title) {
        final String prefixStr = "TreeContextMenu::openInFileManager:: ";
        Guilog.out_println( prefixStr + "ENTER");
        final File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        
        // Display.getCurrent is non-null only on a thread that owns a Display, so calls from the
        // GUI thread fail at once.
        if (Display.getCurrent()!= null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }
        
        // For a directory the dialog is opened on a new thread and this method returns without
        // waiting for it.
        if (theFile.isDirectory() ) {
            try {
            	// Without this dead throw the compiler rejects the catch of SysExecException
            	// below, since nothing else in this block throws that checked exception; the
            	// statement itself never runs.
            	if (false) throw (SysExecException) null;
            	
           	Guilog.out_println( prefixStr + "isDirectory() == true");
            	class Job implements Runnable {
            						      
            		@Override
            		public void run() {
                        Guilog.out_println( prefixStr + "Job::run:: ENTER");
            			try { 
            				ResultsFileTreeDialog resultsDlg = new ResultsFileTreeDialog(null, SWT.SHELL_TRIM, title);
            				resultsDlg.open(theFile.getPath());   
            			} catch(ThreadBailoutException ex) {
            				Guilog.out_println("ThreadBailoutTest:: " + StackTrace.toString(new Exception("ThreadBailoutException debug", ex)));
            			} catch (RuntimeException ex) {
            				String msg = prefixStr + "Job::run:: Caught RuntimeException";
            				Guilog.err_println( msg + System.lineSeparator()
            						+ StackTrace.toString(ex));
            				SysErrDialog eDialog = new SysErrDialog(ex);
            				eDialog.open(prefixStr + "Job::run:: Caught RuntimeException");
            			} finally {
            				Guilog.out_println( prefixStr + "Job::run:: EXIT");
            			}
            		}
            	}
            	
            	Thread launcher = Install.threadManager.createThread(new Job());
	        	launcher.start();
            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                    + System.lineSeparator() + System.lineSeparator() 
                    + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }
        } else {
            // Open the file in the text editor
        	Guilog.out_println( prefixStr + "open TextEditor");
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }
    
    /** @brief Like openInFileManager, but shows a remapped copy of the directory (tempSearchDir2),
     *  refreshed when its time stamp differs from the original's. Must not be called from the GUI thread.
     */
    public static void openInFileManager2(Shell pShell, String fname, String title) {
        final String prefixStr = "TreeContextMenu::openInFileManager2:: ";
        Guilog.out_println( prefixStr + "ENTER");
        final File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        
        if (Display.getCurrent()!= null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }

        // The original's time stamp is read once on the calling thread; the job compares the
        // remapped copy against this value, not a fresh one.
        final long itime_inmilliseconds = theFile.lastModified();
        // Every occurrence of tempSearchDir in the path gets "2" appended, so with tempSearchDir
        // "/tmp/ss" the path "/tmp/ss/job1" maps to "/tmp/ss2/job1".
        final String remapped_path = theFile.toString().replace(Install.tempSearchDir,Install.tempSearchDir + "2");
        final File remapped_dir = new File(remapped_path);
        
        if (theFile.isDirectory() ) {
            try {
            	// Without this dead throw the compiler rejects the catch of SysExecException
            	// below, since nothing else in this block throws that checked exception; the
            	// statement itself never runs.
            	if (false) throw (SysExecException) null;
            	
           	Guilog.out_println( prefixStr + "isDirectory() == true");
            	class Job implements Runnable {
            		@Override
            		public void run() {
                        Guilog.out_println( prefixStr + "Job::run:: ENTER");

            			try { 
            				// remove the remapped folder if its time stamp differs from the original
            		        long otime_inmilliseconds = 0;

            		        // Check if is it the same or different Time Stamp
            		        if (remapped_dir.exists()) {
            		        	
            		        	Guilog.out_println(prefixStr + "TimeStamp: remappedDir Exists: " + remapped_dir.toString());
            		            Guilog.out_println(prefixStr + "TimeStamp: theFile Time Stamp: " + theFile.toString());

            		            otime_inmilliseconds = remapped_dir.lastModified();
            		            // A copy whose stamp differs is deleted completely before it is
            		            // rebuilt, so no files from an older remap are left behind.
            		            if (otime_inmilliseconds != itime_inmilliseconds) {
            		            	FileService.recursiveDeleteDirs(remapped_dir);
            		            }
            		        }
            		        Guilog.out_println(prefixStr + "TimeStamp: itime_milliseconds=" + itime_inmilliseconds +
            		        		" oitime_milliseconds=" + otime_inmilliseconds);
            		        
            		        // Refresh the Remapped file to be the same as the current file.
            		        if (otime_inmilliseconds != itime_inmilliseconds) {
            		            Guilog.out_println(prefixStr + "TimeStamp is un-equal");
                				Install.createPath(remapped_dir);
            		        	// remap contents into the remapped directory
            		        	FileService.recursiveRemapDirs(theFile, Install.tempSearchDir, Install.tempSearchDir2);
            		        	// The copy takes the original's stamp, so the next call with an
            		        	// unchanged original finds equal stamps and reuses the copy.
            		        	remapped_dir.setLastModified(itime_inmilliseconds);
            		        } else {
            		            Guilog.out_println(prefixStr + "TimeStamp is equal");
            		        }
            		        
            	            // listFiles returns null only when the path is not a readable
            	            // directory; an empty directory gives an empty array and still opens
            	            // the dialog.
            	            File[] tempList = remapped_dir.listFiles();
            	            if (tempList == null)
            	                StatusWidget.open(pShell, "String search provided no results.");
            	            else {
            					ResultsFileTreeDialog2 resultsDlg = new ResultsFileTreeDialog2(null, SWT.SHELL_TRIM, title);
            					resultsDlg.open(remapped_dir.getPath());
            	            }
            			} catch(ThreadBailoutException ex) {
            				Guilog.out_println("ThreadBailoutTest:: " + StackTrace.toString(new Exception("ThreadBailoutException debug", ex)));
            			} catch (RuntimeException ex) {
            				String msg = prefixStr + "Job::run:: Caught RuntimeException";
            				Guilog.err_println( msg + System.lineSeparator()
            						+ StackTrace.toString(ex));
            				SysErrDialog eDialog = new SysErrDialog(ex);
            				eDialog.open(prefixStr + "Job::run:: Caught RuntimeException");
            			} finally {
            				Guilog.out_println( prefixStr + "Job::run:: EXIT");
            			}
            		}
            	}
            	
            	Thread launcher = Install.threadManager.createThread(new Job());
	        	launcher.start();

            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                    + System.lineSeparator() + System.lineSeparator() 
                    + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }      
        } else {
            // Open the file in the text editor
        	Guilog.out_println( prefixStr + "open TextEditor");
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }
    
    /** @brief Open the file (fname) in the text editor; directories are ignored.
     */
    public static void openInTextEditor(Shell pShell, String fname) {
         openInTextEditorCommon(pShell,fname,null);   
    }
    
    public static void openInTextEditorWithSSD(Shell pShell, String fname, StringSearchDescriptor i_nssd) {
        openInTextEditorCommon(pShell,fname,i_nssd);   
   }

    /** @brief Open the file (fname) in the text editor with an optional string search descriptor;
     *  @brief directories are ignored. Must not be called from the GUI thread.
     */
    public static void openInTextEditorCommon(Shell pShell, String fname, StringSearchDescriptor i_nssd) {
        final String prefixStr = "TreeContextMenu::openInTextEditor:: ";
        Guilog.out_println( prefixStr + "ENTER");
        
        if (Display.getCurrent() != null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }
        
        File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        // Directories are ignored without any message; a null i_nssd opens the file with no search
        // descriptor.
        if (!theFile.isDirectory()) {
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false,i_nssd);

        }
        
        Guilog.out_println( prefixStr + "EXIT");
    }
	
	//===========================================================================================
	
		public static void determineItemCount( Shell parentShell,
				                               TreeData selectedData,
				                               ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenudetermineItemCount:: ";
			Guilog.out_println( prefixStr + "ENTER" );
			Shell pShell = null;
			DisableJob disableJob = null;
			EnableJob enableJob = null;
			// Deletion is checked under the lock so the node cannot be removed between the check
			// and the reads; the lock is released before any dialog opens.
			synchronized ( NodeFactory.getLockObj() ) {
				if ( selectedData.isDeleted()) {
					Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
					return;
				}
				if ( parentShell==null ) {
					parentShell = selectedData.getMainShell();
				}
				if ( false == selectedData instanceof FolderData ) {
					Guilog.out_println( prefixStr + "selectedData is not instance of FolderData; EXIT" );
					TroubleWidget.open( "Selected item must be a folder." );
					return ;
				}
			}
			pShell = parentShell;
			disableJob = new DisableJob( pShell );
			try {
				display.syncExec( disableJob );
				if ( disableJob.getFailed()) {
					TroubleWidget.open ( pShell, disableJob.getMessage());
					return;
				}
				FolderData folderDataX = (FolderData) selectedData;
				TreeNode<TreeData> trNode = folderDataX.getTreeNode();
				int nodeCnt = 0;
				synchronized ( NodeFactory.getLockObj() ) {
					// If findNodeCount returns 4, the message reports 3 items.
					nodeCnt = NodeFactory.findNodeCount( trNode );
				}
				String msg = null;
				String title = "Directory Item Count";
				// the count includes the folder itself, so it is left out of the reported number
				msg = "Tree path \"" + selectedData.getPathInTree() + "\"";
				msg += " contains " + ( nodeCnt - 1 ) + " items.";
				StatusWidget.open ( pShell, title, msg );
			} finally {
				// Re-enable only when the disable took effect, including on the early return after
				// a failed disable.
				if ( disableJob.getDisabled()) {
					enableJob = new EnableJob( pShell );
					display.syncExec( enableJob );
				}
			}
		}
		public static void refreshTree(Shell parentShell,
                                       Tree<TreeData> dataTree,
                                       TreeData selectedData,
                                       ArrayList<String> filter_array,
                                       String TEMP_DIR_BASE_PATH ) {
			
			String prefixStr = "TreeContextMenu::refreshTree::";
			Guilog.out_println( prefixStr + "ENTER" );
			TreeNode<TreeData> trNode = null;
			// Unlike determineItemCount, the lock stays held for the whole refresh, including both
			// UI jobs, so other lock holders wait until the refresh ends.
			synchronized ( NodeFactory.getLockObj() ) {
				// A selected node wins over the passed tree: the node's own tree is refreshed and
				// dataTree is overwritten.
				if ( selectedData != null ) {
					if ( selectedData.isDeleted()) {
						Guilog.out_println( prefixStr + "selectedData.isDeleted() == true; EXIT" );
						return;
					}
					trNode = selectedData.getTreeNode();
					if ( trNode == null ) {
						Guilog.out_println( prefixStr + "trNode == null; EXIT" );
						return ;
					}
					dataTree = trNode.getTree();
				} else {
					if ( dataTree == null ) {
						Guilog.out_println( prefixStr + "both dataTree and selecteData are null; EXIT" );
						return ;
					}
					if ( dataTree.isDeleted()) {
						Guilog.out_println( prefixStr + "selectedData.isDeleted() == true; EXIT" );
						return;
					}
				}
				Shell pShell = parentShell;
				DisableJob disableJob = new DisableJob( pShell );
				try {
					
					display.syncExec( disableJob );
					if ( disableJob.getFailed()) {
						TroubleWidget.open ( pShell, disableJob.getMessage());
						return;
					}
					// The tree's data must be a TreeControl; any other type throws
					// ClassCastException, which the RuntimeException handler below reports.
					TreeControl treeCtrl = (TreeControl) dataTree.getData();
					Guilog.out_println( prefixStr + "treeId==" + treeCtrl.getId());
					if ( treeCtrl.getRefreshEnableJob() != null ) {
						treeCtrl.getRefreshEnableJob().run();
					}

					for ( TreeNode<TreeData> elem: dataTree.getNodes() ) {
						NodeFactory.enableRefreshDirAll( elem );
					}
					// Only a single-directory tree applies filter_array and skips directories; the
					// other branch never reads the filter.
					if ( false != treeCtrl.getSingleDir()) {
						RefreshMainshellTree refreshObj =
							new RefreshMainshellTree( dataTree, "RefreshInstance_TCM47" );
						refreshObj.setIgnoreDirs( true );
						// A null base path leaves the refresh object's temp base path unset here.
						if (TEMP_DIR_BASE_PATH != null ) {
							refreshObj.setTempDirBasePath( TEMP_DIR_BASE_PATH );
						}
						refreshObj.openWithFilter( pShell, filter_array );
					} else {
						RefreshMainshellTree refreshObj =
							new RefreshMainshellTree( dataTree, "RefreshInstance_TCM46" );
						if (TEMP_DIR_BASE_PATH != null ) {
							refreshObj.setTempDirBasePath( TEMP_DIR_BASE_PATH );
						}
						refreshObj.open( pShell );
					}
				} catch( RuntimeException ex ) {
					String msg = prefixStr + "Unexpected Runtime Exception";
					SysErrDialog eDialog = new SysErrDialog( ex );
					eDialog.open( msg );
					Guilog.out_println (msg + StackTrace.toString(ex));
				} finally {
					// Re-enable only if the disable job actually disabled the shell; a failed
					// disable leaves nothing to undo.
					if ( disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob( pShell );
						display.syncExec( enableJob );
					}
				}
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}
		
		/**
		 * Converts the selected file with 80-byte records and writes the result beside it, e.g.
		 * "a.dat" becomes "a.dat.out".
		 */
		public static void convertEbcdicFixToVar(Shell parentShell,
				                                 TreeData selectedData,
				                                 ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenu::convertEbcdicFixToVar:: ";
			boolean debugFlag = true;
			if ( debugFlag ) {
				Guilog.out_println( prefixStr + "ENTER" );
			}
			try {
				String fullPath = null;
				synchronized ( NodeFactory.getLockObj() ) {
					if ( selectedData.isDeleted()) {
						if ( debugFlag ) {
							Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
						}
						return;
					}
					if ( parentShell == null ) {
						parentShell = selectedData.getMainShell();
					}
					fullPath = selectedData.getFullPath();
				}
				Shell pShell = parentShell;
				// The type check runs after the lock is released; only XMLData entries are treated
				// as files, anything else is refused with a message.
				if ( false == selectedData instanceof XMLData ) {
					String msg = "A directory was selected.  Please select a file to edit intead.";
					TroubleWidget.open ( pShell, msg );
					return ;
				}
				try {
					int recLen = 80;
					boolean verifyFlag = true;
					Shared.convertEbcdicFixToEbcdicVar(
						fullPath, fullPath + ".out",
						recLen, verifyFlag );
				} catch (IOException e) {
					TroubleWidget.open( e.getMessage());
				} catch (BadFileException e) {
					TroubleWidget.open( e.getMessage());
				}
			} catch ( RuntimeException ex ) {
				display.syncExec(  new Runnable () {
					@Override
					public void run () {
						String msg = prefixStr + "Something went wrong.";
						msg += System.lineSeparator();
						msg += System.lineSeparator();
						Guilog.out_println( msg + StackTrace.toString(ex));
						SysErrDialog eDialog = new SysErrDialog( ex );
						eDialog.open( msg );
					}
				});
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}

		
		/**
		 * Counterpart of convertEbcdicFixToVar with the same 80-byte length and ".out" naming, but
		 * without a verify flag.
		 */
		public static void convertEbcdicVarToFix(Shell parentShell,
				                                 TreeData selectedData,
				                                 ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenu::convertEbcdicVarToFix:: ";
			boolean debugFlag = true;
			if ( debugFlag ) {
				Guilog.out_println( prefixStr + "ENTER" );
			}
			try {
				String fullPath = null;
				synchronized ( NodeFactory.getLockObj() ) {
					if ( selectedData.isDeleted()) {
						if ( debugFlag ) {
							Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
						}
						return;
					}
					if ( parentShell == null ) {
						parentShell = selectedData.getMainShell();
					}
					fullPath = selectedData.getFullPath();
				}
				Shell pShell = parentShell;
				if ( false == selectedData instanceof XMLData ) {
					String msg = "A directory was selected.  Please select a file to edit intead.";
					TroubleWidget.open ( pShell, msg );
					return ;
				}
				try {
					int recLen = 80;
					Shared.convertEbcdicVarToEbcdicFix(
						fullPath, fullPath + ".out",
						recLen );
				} catch (IOException e) {
					TroubleWidget.open( e.getMessage());
				} catch (BadFileException e) {
					TroubleWidget.open( e.getMessage());
				}
			} catch ( RuntimeException ex ) {
				display.syncExec(  new Runnable () {
					@Override
					public void run () {
						String msg = prefixStr + "Something went wrong.";
						msg += System.lineSeparator();
						msg += System.lineSeparator();
						Guilog.out_println( msg + StackTrace.toString(ex));
						SysErrDialog eDialog = new SysErrDialog( ex );
						eDialog.open( msg );
					}
				});
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}

		// Refuses to launch a not yet received JES stub; otherwise launches the viewer on the UI thread.
		private static boolean dummyStubTest(final TreeData itemData) {
			String fullPath = itemData.getFullPath();
			boolean loaded_file = false;
			loaded_file = Install.isDummyStubLoaded(new File(fullPath));
			if (! loaded_file) {
				// Only an unloaded stub under the JES folder is refused; an unloaded file anywhere
				// else is still launched.
				if ( fullPath.toString().startsWith( Install.getJesFolderNew())) {
					
					String warnmsg = "TreeContextMenu: File is a Dummy Stub (has not been received from the mainframe).";
					warnmsg += System.lineSeparator();
					warnmsg += System.lineSeparator();					
					warnmsg += "To receive the file, right click on the node and select 'Retrieve from JES Queue'.";
							
					TroubleWidget.open(warnmsg);
					return false;
				}
			}
			// The viewer is launched on the UI thread and this call blocks until launch returns;
			// true means a launch was attempted.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					LaunchRMDorDRL.launch(null, itemData);
				}
			});			

			return true;
		}
    
    
    // END CLASS TreeContextMenu
}
