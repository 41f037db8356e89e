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

/**
 * Popup menu for a tree of TreeData. Each instance owns one SWT popup menu on the given shell, and
 * most MenuItem fields have a boolean _flag field paired with them.
 */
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
    private Shell g_parent;
    private CTabFolder folder = null;
    /**
     * The two launch defaults differ: false for _launchInThread, true for _ftpLaunchInThread.
     * _doLaunchThread and _doNotLaunchThread name the two values for the launchThread constructor
     * arguments below.
     */
    private static boolean _launchInThread = false;
    private static boolean _ftpLaunchInThread = true;
    private static boolean _doLaunchThread = true;
    private static boolean _doNotLaunchThread = false;
    /**
     * Base for actions that work on the whole selection. It is non-static, so it needs a live
     * TreeContextMenu and reads g_parent when constructed; create instances only after the
     * constructor has set g_parent.
     */
    public abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract
    {
        public QueMultiSelectionInternal()
        {
            // Defaults are no worker thread (the value of _doNotLaunchThread) and lockSwitch 1
            // (the value of _doAcquireLock).
            super(g_parent, TreeContextMenu.this, false, false, 1);
        }
        public QueMultiSelectionInternal(boolean launchThread)
        {
            super(g_parent, TreeContextMenu.this, false, launchThread, 1);
        }
        public QueMultiSelectionInternal(boolean launchThread, int lockSwitch)
        {
            super(g_parent, TreeContextMenu.this, false, launchThread, lockSwitch);
        }
        @Override
        public abstract void run(SelectionEvent e);
    }
    /**
     * Same as QueMultiSelectionInternal except that the third superclass argument is true instead
     * of false.
     */
    public abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract
    {
        public QueSingleSelectionInternal()
        {
            super(g_parent, TreeContextMenu.this, true, false, 1);
        }
        public QueSingleSelectionInternal(boolean launchThread)
        {
            super(g_parent, TreeContextMenu.this, true, launchThread, 1);
        }
        public QueSingleSelectionInternal(boolean launchThread, int lockSwitch)
        {
            super(g_parent, TreeContextMenu.this, true, launchThread, lockSwitch);
        }
        @Override
        public abstract void run(SelectionEvent e);
    }
    /**
     * Values for lockSwitch; the inner classes use 1 when none is given.
     */
    private static int _doNotAcquireLock = 0;
    private static int _doAcquireLock = 1;
    private Menu _menu;
    private TreeItem _selectedItem;
    private TreeData _selectedData;
    private MenuItem browsePrg;
    private MenuItem openwithPrg;
    private MenuItem quickSearch;
    private MenuItem editPrg;
    private MenuItem editInHex;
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


}
