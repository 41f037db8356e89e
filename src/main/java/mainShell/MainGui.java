package mainShell;

import codeSet.LocalDefaultCodeset;

import commits.CommitPrgChanges;

import customListeners.LaunchSelectionTreeModified;
import customListeners.QueSelectionTreeModified;

import dialogues.AboutGuiDialog;
import dialogues.ArchiveLimitDialog;
import dialogues.ArchiveLogRetainDialog;
import dialogues.ButtonEditDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.ButtonSelectionSingleDlg;
import dialogues.ConnectDialogFTP;
import dialogues.CreateDemoDialog;
import dialogues.ExportWorkFolderDialog;
import dialogues.FeedbackDialog;
import dialogues.FileCompareDialog;
import dialogues.FindFileDateDialog;
import dialogues.FindFileDialog;
import dialogues.ImportProfilesDialog;
import dialogues.ModifyMultiTreeLimitDialog;
import dialogues.NewDirDialog;
import dialogues.NumberConversionDialog;
import dialogues.OpenDialog;
import dialogues.OpenMultiDirsDialog;
import dialogues.RemoteUpdateOptionDialog;
import dialogues.SearchDialog;
import dialogues.YesNoDialog;

import torveVia.JobLoop;

import fileManagers.ActiveDirlistManager;
import fileManagers.CompareFileManager;
import fileManagers.FindDateManager;
import fileManagers.FindFileManager;
import fileManagers.HistoryFileManager;
import fileManagers.RedoDeleteManager;
import fileManagers.SearchFileManager;
import fileManagers.UndoDeleteManager;

import dranoZa.OverlayWatermark;

import elsaLin.MigrateIMUMenu;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import menus.TreeContextMenu;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainPanelsDirector;
import panels.MainshellFilesPanel;
import panels.ViewerPanel;
import teldaTor.TeldaTor;

import miraTro.CancelException;
import miraTro.GuiLock;
import miraTro.Guilog;
import miraTro.LoggingErrorNotifier;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.ArchiveRenameService;
import run.BringToFront;
import run.CursorShape;
import run.FileService;
import run.GuilogViewer;
import run.Install;
import run.ParserPurgeDir;
import run.RefreshBusyFlag;
import run.RefreshMainshellTree;
import run.SendFilesToZos2;
import run.StatusWidget;
import run.TextEditor;
import run.TroubleWidget;

import runWithProgress.MainShellBuild;
import pelmeLor.FontProperties;
import pelmeLor.FontPropertiesDialog;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.LocalException;
import pelmeLor.LocalRuntimeException;
import pelmeLor.Logger;
import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.FolderData;
import treeData.TreeData;

/**
 * Builds the main window: menu bar, toolbar, files panel and viewer panel. It registers itself,
 * the shared locks and the job loops in Install. The main tree is filled after the shell opens, by
 * a job on Install.jobLoop.
 */
public class MainGui {
	
	public class InstanceControl{
    	Shell controlInstance=null;
    }
	private static final String _classStr="MainGui";
	private static volatile boolean _runGuiLoop=true; 
	/**
	 * Taken from the working directory when the class is loaded.
	 */
	public static  File homeDir = new File(System.getProperty("user.dir"));
	public 	   static  Display display;
	public final Shell shell; // main shell
	
	private MainBody  _mainShellBody;
	public 	   static   boolean newWorkFolder;
	final ConnectDialogFTP ftpDialog;
	//undelete
	private UndoDeleteManager undodel;
	/**
	 * Redo delete manager
	 */
	private RedoDeleteManager redodel;
	/**
	 * create directory dialog
	 */
	private NewDirDialog newDirDialog;
	public static Thread busyThread;
	/**
	 * exit option variables
	 */
	public String  		exit_option;
	public final String exit_main_gui="Exit";
	public final String exit_main_gui_none="<none>";
	public final String close_all="Close All";
	public final String create_dir="Create Dir";
	public static String _logFilename;
	public  static String projectDir;
	public static PrintStream _logPrStream=null;
	public static boolean IMU_Verified=false;
	
	/**
	 * date_sequence true means date order and false means name order; dscending_order gives the
	 * direction. Each sort item sets exactly one of the four sortby flags.
	 */
	private boolean date_sequence = true;
	private boolean dscending_order = true;
	private boolean sortbyNameA = false;
	private boolean sortbyNameD = false;
	private boolean sortbyDateA = false;
	private boolean sortbyDateD = false;
	
	private MenuItem _sortbyNameA=null;
	private MenuItem _sortbyNameD=null;
	private MenuItem _sortbyDateA=null;
	private MenuItem _sortbyDateD=null;
	private MenuItem _refreshItem=null;
	private ImageResource _refreshImage;
	public static LoggingErrorNotifier _guilogNotifier;
	public static LoggingErrorNotifier _loggerNotifier;
	
	private MenuItem fontItem=null;
	private FontProperties _fontProp;
	private FontProperties _treeDefaultFontProp;
	private boolean _treeUseSysDefaultFont;
	private String _prefsDir;
	private TeldaTor _teldaTor;
	public static Logger outLog;
	
	private boolean _caughtRuntimeException=false;
	private static RefreshBusyFlag _refreshBusyFlag;
	private static final int _controlInstanceLim=64;
	private ArrayList<InstanceControl> _controlInstanceArray = new ArrayList<>(0);
	/**
	 * volatile, so a write on one thread is seen by reads on other threads.
	 */
	private static volatile boolean _mainshellActive=true;
	private String _lastEditFileDir;
	/**
	 * When false, a failed verification deletes the matching directory.
	 */
	private static boolean userProfiles_existed=true;
	private static boolean userJesFolders_existed=true;
	
	/**
	 * MainGui
	 * @param i_shell : main shell
	 */
	@SuppressWarnings("unchecked")
	public MainGui(Shell i_shell){
		final  String prefixStr="MainGui::MainGui:: ";
		Guilog.out_println("MainGui: homeDir="+MainGui.homeDir);
		System.err.println("MainGui: Guilog.print="+Guilog.print);
		// Install.mainGui, the three locks and the three job loops are set before any panel,
		// dialog or listener exists, because the code below reaches them through Install.
		Install.mainGui=this;
		Install.guiLock = new GuiLock();
		Install.ftpLock = new GuiLock();
		Install.refreshLock = new GuiLock();
		Install.jobLoop = new JobLoop("Install.JobLoop");
		Install.jobLoop.start();
		Install.jobLoop2 = new JobLoop("Install.JobLoop2");
		Install.jobLoop2.start();
		Install.jobLoopSearch = new JobLoop("Install.JobLoopSearch");
		Install.jobLoopSearch.start();
		
		
		Install.initOpSysInfo();
		
		// NodeFactory's static members are set up before any tree or panel is built.
		NodeFactory.initStaticMembers();
		
		// MainGui.display is static and this constructor never assigns it, so the caller must set
		// it before constructing.
		CursorShape.buildCursorShape(MainGui.display);
		
		undodel=null;
		redodel=null;
		newDirDialog=null;
		Display.setAppName("IBM Migration Utility Explorer");
		shell=i_shell;
		FillLayout fill = new FillLayout(SWT.HORIZONTAL);
		fill.marginWidth = 3;
		fill.marginHeight = 3;
		shell.setLayout(fill);
		
		Install.productHomeScreen="IBM Migration Utility Explorer Version 3.1(64bit) Home Screen - "+Install.inputfileDropExt(Install.projectFolder);
		shell.setText(Install.productHomeScreen);
		// Code that holds only the Shell can get back to this MainGui through shell.getData().
		shell.setData(this);
		
		exit_option=exit_main_gui_none;
		//ftp options dialog
		ftpDialog = new ConnectDialogFTP (shell, SWT.DIALOG_TRIM);
		Install.setFtpDialog(ftpDialog);
		LocalDefaultCodeset localDefaultCodeset=new LocalDefaultCodeset(shell, "default", null);
		Install.setLocalDefaultCodeset(localDefaultCodeset);
		//undelete
		undodel=new UndoDeleteManager();
		redodel=new RedoDeleteManager();
		OverlayWatermark overlayImage = new OverlayWatermark();
		// If combining the watermark fails with IOException, the shell keeps its default icon and
		// construction goes on.
		try {
			String imageFileName = overlayImage.combine(display);
			Image image = new Image(display,imageFileName);
			shell.setImage(image);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getClientArea();
		shell.getBounds();
		// The shell first covers the primary monitor's client area. It is packed and maximised
		// just before it opens.
		shell.setBounds(0, 0, bounds.width, bounds.height);
		/*
		 * +-------------------------------------+
		 * |<menu>								|
		 * |<toolbar>							|
		 * |<mainshellFilesPanel>					 |
		 * |<viewerPanel[info+tabFolder].//	 |  
		 * +-------------------------------------+
		 */
		Guilog.out_println("MainGui: Constructing menu bar");
		
		_mainShellBody = new MainBody(shell,SWT.NONE);
		ToolBar _toolbar = new ToolBar(_mainShellBody,SWT.HORIZONTAL);
		MainshellFilesPanel mainFilesPanel = new MainshellFilesPanel(_mainShellBody,SWT.NONE);	
		Install.mainFilesPanel=mainFilesPanel;
		ViewerPanel mainFVPanel = new ViewerPanel(_mainShellBody,SWT.NONE);
		
		// The three children are passed in display order: toolbar, files panel, viewer panel.
		_mainShellBody.composeBody(_toolbar,mainFilesPanel,mainFVPanel);

		//formatviewer panel director
		MainPanelsDirector mainPanelsDirector = new MainPanelsDirector(shell, getFilesPanel(), getViewerPanel());
		Install.setMainPanelsDirector(mainPanelsDirector);
		/*
		 *  Main menu
		 */
		Menu menuBar = new Menu(shell, SWT.BAR);
		MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		fileItem.setText("&File");
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);
		MenuItem _open = new MenuItem(fileMenu,SWT.PUSH); 
	    _open.setText("Open Directory\tCtrl+O");
	    _open.setAccelerator(SWT.CTRL + 'o');
	    
	    MenuItem separatora2a = new MenuItem(fileMenu, SWT.SEPARATOR);
	    separatora2a.setEnabled(true);
		  
		MenuItem _openMultiDir = new MenuItem(fileMenu,SWT.PUSH); 
		_openMultiDir.setText("Open Multiple Directories\tCtrl+Shift+O");
		_openMultiDir.setAccelerator(SWT.CTRL + SWT.SHIFT + 'o'); 
		 
		MenuItem separatorX = new MenuItem(fileMenu, SWT.SEPARATOR);
		separatorX.setEnabled(true);
		
		MenuItem editTextFile = new MenuItem(fileMenu,SWT.PUSH); 
		editTextFile.setText("Open with Text Editor");
		
		
		editTextFile.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(editTextFile):: ";
				Guilog.out_println(prefixStr+"ENTER");

				FileDialog fd = new FileDialog(shell,SWT.OPEN);
				fd.setText("Edit Text File");
				
				// The folder of the last chosen file is reused for the next dialog. The first
				// time, the user's home directory is used and remembered.
				if (_lastEditFileDir!=null)
					fd.setFilterPath(_lastEditFileDir);
				else{
					_lastEditFileDir=System.getProperty("user.home");
					fd.setFilterPath(_lastEditFileDir);
				}
				String[] filterExt = { "*.txt", "*.*", "*" };
				fd.setFilterExtensions(filterExt);
				// Index 0 preselects "*.txt"; "*.*" and "*" let other files be picked.
				fd.setFilterIndex(0);

				final String selectedFile = fd.open();


				// null means the dialog was cancelled, and nothing is opened.
				if (selectedFile!=null){
					TreePath selectedPath = new TreePath(selectedFile);
					TreePath basePath = selectedPath.getBasePath();
					_lastEditFileDir=basePath.toString();
					Guilog.out_println(prefixStr+"setting _lastEditFileDir to: "+_lastEditFileDir);
					Guilog.out_println(prefixStr+"selectedFile=="+selectedFile);

					Guilog.out_println(prefixStr+"Open in TextEditor");
					class Job implements Runnable {
						public void run() {
							Guilog.out_println(prefixStr+"Launching TextEditor:: ENTER");
							TextEditor textEditor=new TextEditor(MainGui.display);
							textEditor.open(selectedFile,Install.runFolder.getPath(), false, false);
							Guilog.out_println(prefixStr+"Launching TextEditor:: EXIT");
						}
					}
					
					// The editor opens on a thread from Install.threadManager, so this listener
					// returns without waiting for it.
					Thread launcher = Install.threadManager.createThread(new Job());
					launcher.start();
				}
				Guilog.out_println(prefixStr+"EXIT");
			}
		});
		MenuItem separatorX1 = new MenuItem(fileMenu, SWT.SEPARATOR);
		separatorX1.setEnabled(true);
		MenuItem systemOpen = new MenuItem(fileMenu,SWT.PUSH); 
		systemOpen.setText("System Open");
		systemOpen.setEnabled(true);
		systemOpen.addSelectionListener(new QueSelectionTreeModified(false,false){
			public void run(SelectionEvent event){
				String fullPath=Install.projectFolder;
				if (fullPath!=null){
					TreeContextMenu.openInSysFileManager(shell, fullPath);
				}		
			}
		});
			
        MenuItem separatorY = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorY.setEnabled(true);
	
		MenuItem _createNew = new MenuItem(fileMenu, SWT.PUSH);
		_createNew.setText("New Directory\tCtrl+N");
		_createNew.setAccelerator(SWT.CTRL + 'n');
		_createNew.setEnabled(true);
		_createNew.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_createNew):: ENTER");
				// exit_option records the last action taken. Here it becomes "Create Dir" before
				// the dialog opens.
				exit_option=create_dir;
				newDirDialog = new NewDirDialog (shell,1, ftpDialog);
				File newdir=newDirDialog.open(getFilesPanel(),"?",false);
				Guilog.out_println("MainGui::widgetSelected(_createNew):: newdir="+newdir);
				Guilog.out_println("MainGui::widgetSelected(_createNew):: EXIT");
			}
		});
        MenuItem separatora2 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatora2.setEnabled(true);
        
        MenuItem _newDemo = new MenuItem(fileMenu, SWT.PUSH);
        _newDemo.setText("New Demo Directories\tCtrl+Shift+N");
        _newDemo.setAccelerator(SWT.CTRL + SWT.SHIFT + 'n');
        _newDemo.setEnabled(true);
        _newDemo.addSelectionListener(new QueSelectionTreeModified(){
        	public void oldRun(){
			DisableJob disableJob = new DisableJob(shell);
			try {
				display.syncExec(disableJob);
				if ( ! disableJob.getFailed())
					return;
				TroubleWidget.open(shell,disableJob.getMessage());
			} finally {
				if (disableJob.getDisabled())
				{
					EnableJob enableJob = new EnableJob(shell);
					display.syncExec(enableJob);
				}
			}
        	}
        	public void run(SelectionEvent event){
        		CreateDemoDialog newDemoDialog = new CreateDemoDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, ftpDialog);
        		newDemoDialog.open(getFilesPanel(),"?",false);
        	}
		});	     
        MenuItem separatora3 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatora3.setEnabled(true);
        MenuItem _close = new MenuItem(fileMenu, SWT.PUSH);
        _close.setText("Close All Directories\tCtrl+Shift+W");
        _close.setAccelerator(SWT.CTRL + SWT.SHIFT + 'w');
        _close.addSelectionListener(new MainCloseDirAdapter(this));
        
        MenuItem separatorm1 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1.setEnabled(true);
		
		_refreshItem = new MenuItem(fileMenu, SWT.PUSH);
		_refreshItem.setText("Refresh Tree\tF5");
		_refreshItem.setAccelerator(SWT.F5);
		// The image is released when the menu item is disposed.
		_refreshImage = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"On-Off-Switch-001.png");
		_refreshItem.addDisposeListener(new ImageDisposeListener(_refreshImage));
		_refreshItem.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
					
				// The whole refresh runs under NodeFactory's lock, so no other locked tree change
				// can interleave with it.
				synchronized (NodeFactory.getLockObj()) {
					final Tree<TreeData> dataTree = getFilesPanel().getDataTree();
					// A deleted data tree has nothing to refresh.
					if (dataTree.isDeleted()){
						Guilog.out_println("MainGuiMainGui::SelectionListener(_refresh):: dataTree.isDeleted(); return");
						return;
					}
					final TreeControl treeCtrl = (TreeControl)dataTree.getData();
					if (treeCtrl.getRefreshEnableJob()!=null)
						treeCtrl.getRefreshEnableJob().run();
					// Refresh is re-enabled on every top-level node before RefreshMainshellTree
					// runs, so directories whose refresh was switched off are included.
					for (TreeNode<TreeData> elem : dataTree.getNodes()){
						NodeFactory.enableRefreshDirAll(elem);
					}
				
					RefreshMainshellTree refresh = new RefreshMainshellTree(getFilesPanel().getDataTree(),"RefreshInstance_24");
					refresh.open(shell);

					// The project-folder-modified event is sent once. The flag is then cleared, so
					// a later refresh sends it again only if the tree changes again.
					if (getFilesPanel()!=null && getFilesPanel().getTreeModified()){
						getFilesPanel().sendProjectFolderModifiedEvent();
						getFilesPanel().setTreeModified(false);
					}
				}
				return;
			}
		});

        MenuItem separatorm1a2 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1a2.setEnabled(true);
		
		MenuItem _resetTreeSelection = new MenuItem(fileMenu, SWT.PUSH);
		_resetTreeSelection.setText("Reset Tree Selections\tCtrl+R");
		_resetTreeSelection.setAccelerator(SWT.CTRL + 'r');
		_resetTreeSelection.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				org.eclipse.swt.widgets.Tree tree = MainGui.this.getFilesPanel().getTree();
				// Returns on a disposed tree or an empty selection. Otherwise a multiple selection
				// is reduced to its first item.
				if (tree.isDisposed()) 
					return;
				TreeItem[] items = tree.getSelection();
				if (items == null)
					return;
				if (items.length == 0)
					return;
				Color useColor=null;
				if (_treeUseSysDefaultFont)
					useColor = _treeDefaultFontProp.fc.getResource();
				else
					useColor = _fontProp.fc.getResource();
				tree.setSelection(items[0]);
			}
		});
        MenuItem separatorm1a1 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1a1.setEnabled(true);
		
		MenuItem _resetTreeNodesColor = new MenuItem(fileMenu, SWT.PUSH);
		_resetTreeNodesColor.setText("Reset Tree Nodes Color\tCtrl+Shift+R");
		_resetTreeNodesColor.setAccelerator(SWT.CTRL + SWT.SHIFT + 'R');
		_resetTreeNodesColor.addSelectionListener(new QueSelectionTreeModified(false, true) {
			public void run(SelectionEvent event) {
				
				synchronized (NodeFactory.getLockObj()) {
					Color useColor = null;
					// Nodes are reset to the colour of the font in use: the system default font
					// when _treeUseSysDefaultFont is set, otherwise the chosen font.
					if (_treeUseSysDefaultFont)
						useColor = _treeDefaultFontProp.fc.getResource();
					else
						useColor = _fontProp.fc.getResource();
					Tree<TreeData> dataTree = getFilesPanel().getDataTree();
					ArrayList<TreeData> childList = NodeFactory.getChildList(dataTree);
					NodeFactory.resetTreeNodeColor(childList, useColor);
				}
			}
		});
		
		
        MenuItem separatorm1b = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1b.setEnabled(true);
		
		MenuItem _collapseTreeNodes = new MenuItem(fileMenu, SWT.PUSH);
		_collapseTreeNodes.setText("Collapse Tree Nodes\tCtrl+C");
		_collapseTreeNodes.setAccelerator(SWT.CTRL + 'c');
		_collapseTreeNodes.addSelectionListener(new QueSelectionTreeModified(false, true){
			public void run(SelectionEvent event){
				
				synchronized (NodeFactory.getLockObj()) {
					// Works on whichever tree has focus, not only the main tree. null means no
					// tree has focus, so the user is asked to click one first.
					Tree<TreeData> dataTree = Install.getMainPanelsDirector().getFocusedDataTree();
					if (dataTree!=null) {
						ArrayList<TreeData> childList = NodeFactory.getChildList(dataTree);
						NodeFactory.collapseTree(childList);
					}
					else {
						TroubleWidget.open(getShell(), "Click on a tree to collapse and then try again");	
					}
				}
			}
		});

        MenuItem separatorm1b1 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1b1.setEnabled(true);

		MenuItem _expandTreeNodes = new MenuItem(fileMenu, SWT.PUSH);
		_expandTreeNodes.setText("Expand Tree Nodes\tCtrl+E");
		_expandTreeNodes.setAccelerator(SWT.CTRL + 'e');
		_expandTreeNodes.addSelectionListener(new QueSelectionTreeModified(false, true){
			public void run(SelectionEvent event){
				synchronized (NodeFactory.getLockObj()) {
					Tree<TreeData> dataTree = Install.getMainPanelsDirector().getFocusedDataTree();
					if (dataTree!=null) {
						ArrayList<TreeData> childList = NodeFactory.getChildList(dataTree);
						NodeFactory.expandTree(childList);
					}
					else {
						TroubleWidget.open(getShell(), "Click on a tree to expand and then try again");	
					}
				}
			}
		});
        MenuItem separatorm1c = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1c.setEnabled(true);
		fontItem = new MenuItem(fileMenu, SWT.PUSH);
		fontItem.setText("Change Tree Font");
		fontItem.setEnabled(true);
		

		// _prefsDir is assigned before initTreeFont() is called. The font dialog is later given
		// the same directory.
		_prefsDir = Install.userMainshellTreeNew.toString();
		initTreeFont();

		fontItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				String title = "IMU Explorer Font Chooser";
				FontPropertiesDialog dialog = new FontPropertiesDialog(shell);
				dialog.open(title, _fontProp, _treeDefaultFontProp, _treeUseSysDefaultFont, getFilesPanel().getTree(), _prefsDir);
				// The dialog's system-default choice is applied only after the dialog closes.
				updateFontPreferences(dialog.getUseSysDefault());
			}
		});

        MenuItem separatorm2 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm2.setEnabled(true);
		/*
		 * If either name ascending or descending is selected, then must save local flag to keep status
		 * after a gui refresh.
		 */
		File ascendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortAscending);
		File dscendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortDscending);
		// Name (A) is offered only if the saved order was descending; otherwise Name (D) is
		// offered.
		sortbyNameA = dscendingSort.exists();
		sortbyNameD=!sortbyNameA;
		// The markers are then reset to ascending, the default state.
		ascendingSort.mkdir(); // default state is ascending
		dscendingSort.delete();

		_sortbyNameA = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyNameA.setText("Sort Directory Nodes by Name (A)");
		_sortbyNameA.setEnabled(sortbyNameA);
		_sortbyNameD = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyNameD.setText("Sort Directory Nodes by Name (D)");
		_sortbyNameD.setEnabled(sortbyNameD);
		
		_sortbyNameA.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				// All six flags are set before sorting. Exactly one of the four sortby flags is
				// true afterwards.
				date_sequence = false; //true implies "date sequence" instead of "file name sequence"
				dscending_order = false;
				sortbyNameA = true;
				sortbyNameD = false;
				sortbyDateA = false;
				sortbyDateD = false;
				Guilog.out_println("MainGui: clicked on sortDirNodes");
				getFilesPanel().getTree();
				// The data tree is fetched before sorting so its count can go into the tool tip
				// afterwards.
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = (TreeData)(getFilesPanel().getDataTree().getRootData());
					TreeContextMenu.sortNameAscending(shell,rootData, null);
					// Menu state is changed through syncExec so it happens on the UI thread. The
					// item for the order just applied is disabled and the other three are enabled.
					display.syncExec(new Runnable(){
						public void run(){
							if (!_sortbyNameA.isDisposed())
								_sortbyNameA.setEnabled(false);
							if (!_sortbyNameD.isDisposed())
								_sortbyNameD.setEnabled(true);
							if (!_sortbyDateA.isDisposed())
								_sortbyDateA.setEnabled(true);
							if (!_sortbyDateD.isDisposed())
								_sortbyDateD.setEnabled(true);
							}
					});
				}
				catch(LocalException ex){
					TroubleWidget.open(shell,ex.getMessage());
					return;
				}
				File ascendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortAscending);
				File dscendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortDscending);
				// Deleting first and then creating leaves only the ascending marker present.
				dscendingSort.delete();
				ascendingSort.mkdir();
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn2ToolTip("");
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.\nDirectory node names are sorted in ascending sequence");
				}
			}
		});
	
		_sortbyNameD.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				date_sequence = false; //true implies "date sequence" instead of "file name sequence"
				dscending_order = true;
				sortbyNameA = false;
				sortbyNameD = true;
				sortbyDateA = false;
				sortbyDateD = false;
				getFilesPanel().getTree();
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = (TreeData)(getFilesPanel().getDataTree().getRootData());
					TreeContextMenu.sortNameDescending(shell,rootData, null);
					display.syncExec(new Runnable(){
						public void run(){
							if (!_sortbyNameA.isDisposed())
								_sortbyNameA.setEnabled(true);
							if (!_sortbyNameD.isDisposed())
								_sortbyNameD.setEnabled(false);
							if (!_sortbyDateA.isDisposed())
								_sortbyDateA.setEnabled(true);
							if (!_sortbyDateD.isDisposed())
								_sortbyDateD.setEnabled(true);
						}
					});
				}
				catch(LocalException ex){
					TroubleWidget.open(shell,ex.getMessage());
					return;
				}
				File ascendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortAscending);
				File dscendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortDscending);
				ascendingSort.delete();
				// Only the descending marker is left present.
				dscendingSort.mkdir();
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn2ToolTip("");
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.\nDirectory node names are sorted in descending sequence");

				}
			}
		});
		MenuItem separator3b = new MenuItem(fileMenu, SWT.SEPARATOR);
		separator3b.setEnabled(true);

		_sortbyDateA = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyDateA.setText("Sort Directory Nodes by Date (A)");
		_sortbyDateA.setEnabled(true);
		_sortbyDateD = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyDateD.setText("Sort Directory Nodes by Date (D)");
		_sortbyDateD.setEnabled(true);
		
		_sortbyDateA.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				// Date sorts do not write marker directories. Only name order is kept across runs.
				date_sequence = true; //true implies "date sequence" instead of "file name sequence"
				dscending_order = false;
				sortbyNameA = false;
				sortbyNameD = false;
				sortbyDateA = true;
				sortbyDateD = false;
				getFilesPanel().getTree();
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = (TreeData)(getFilesPanel().getDataTree().getRootData());
					TreeContextMenu.sortDateAscending(shell,rootData, null);
					display.syncExec(new Runnable(){
						public void run(){
							if (!_sortbyNameA.isDisposed())
								_sortbyNameA.setEnabled(true);
							if (!_sortbyNameD.isDisposed())
								_sortbyNameD.setEnabled(true);
							if (!_sortbyDateA.isDisposed())
								_sortbyDateA.setEnabled(false);
							if (!_sortbyDateD.isDisposed())
								_sortbyDateD.setEnabled(true);
						}
					});
				}
				catch(LocalException ex){
					TroubleWidget.open(shell,ex.getMessage());
					return;
				}
				// For date sorts the order text goes into column 2's tip and column 1 shows only
				// the count. Name sorts do the reverse and clear column 2.
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.");
					getFilesPanel().setColumn2ToolTip("Directory nodes are sorted in ascending date sequence");
				}
			}
		});
		
		_sortbyDateD.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				date_sequence = true; //true implies "date sequence" instead of "file name sequence"
				dscending_order = true;
				sortbyNameA = false;
				sortbyNameD = false;
				sortbyDateA = false;
				sortbyDateD = true;
				getFilesPanel().getTree();
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = (TreeData)(getFilesPanel().getDataTree().getRootData());
					TreeContextMenu.sortDateDescending(shell,rootData, null);
					display.syncExec(new Runnable(){
						public void run(){
							if (!_sortbyNameA.isDisposed())
								_sortbyNameA.setEnabled(true);
							if (!_sortbyNameD.isDisposed())
								_sortbyNameD.setEnabled(true);
							if (!_sortbyDateA.isDisposed())
								_sortbyDateA.setEnabled(true);
							if (!_sortbyDateD.isDisposed())
								_sortbyDateD.setEnabled(false);
						}
					});
				}
				catch(LocalException ex){
					TroubleWidget.open(shell,ex.getMessage());
					return;
				}
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.");
					getFilesPanel().setColumn2ToolTip("Directory nodes are sorted in descending date sequence");
				}
			}
		});
		
		
		MenuItem separatorn3 = new MenuItem(fileMenu, SWT.SEPARATOR);
		separatorn3.setEnabled(true);
		
		MenuItem _refactor = new MenuItem(fileMenu, SWT.PUSH);
		_refactor.setEnabled(true);
        _refactor.setText("Export/Copy Work Folder");
        _refactor.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_refactor):: ENTER");
				ExportWorkFolderDialog refactorFolder = new ExportWorkFolderDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
				File newFolder=refactorFolder.open(getFilesPanel(),"?",false);
				Guilog.out_println("MainGui::widgetSelected(_refactor):: newFolder="+newFolder);
				Guilog.out_println("MainGui::widgetSelected(_refactor):: EXIT");
			}
		});
        MenuItem separatorm3a = new MenuItem(fileMenu, SWT.SEPARATOR);
		separatorm3a.setEnabled(true);

		MenuItem _mergeJesSpool = new MenuItem(fileMenu, SWT.PUSH);
		_mergeJesSpool.setEnabled(true);
		_mergeJesSpool.setText("Import/Merge JES Spool Folder");
		_mergeJesSpool.addSelectionListener(new LaunchSelectionTreeModified() {
			public void run(SelectionEvent event) {
				Guilog.out_println("MainGui::widgetSelected(_mergeJesSpool):: ENTER");
				ImportProfilesDialog importDialog = new ImportProfilesDialog(shell, SWT.SHELL_TRIM,
						"Import/Merge Jes Directories Dialog");
				importDialog.setMergeJesFolders(true);
				importDialog.setMergeUserProfiles(false);
				importDialog.open("Import", "Cancel", true);
				Guilog.out_println("MainGui::widgetSelected(_mergeJesSpool):: EXIT");
			}
		});

		MenuItem _mergeUserProfiles = new MenuItem(fileMenu, SWT.PUSH);
		_mergeUserProfiles.setEnabled(true);
		_mergeUserProfiles.setText("Import/Merge User Profiles");
		_mergeUserProfiles.addSelectionListener(new LaunchSelectionTreeModified() {
			public void run(SelectionEvent event) {
				Guilog.out_println("MainGui::widgetSelected(_mergeUserProfiles):: ENTER");
				ImportProfilesDialog importDialog = new ImportProfilesDialog(shell, SWT.SHELL_TRIM,
						"Import/Merge User Profiles Dialog");
				importDialog.setMergeJesFolders(false);
				importDialog.setMergeUserProfiles(true);
				importDialog.open("Import", "Cancel", true);
				Guilog.out_println("MainGui::widgetSelected(_mergeUserProfiles):: EXIT");
			}
		});
		
        MenuItem separatorm3b = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm3b.setEnabled(true);
		
	    MenuItem nodeCntItem = new MenuItem (fileMenu,SWT.PUSH);
		nodeCntItem.setText("Tree Item Count");
		nodeCntItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				String msg = "Main tree item count: " + NodeFactory.getNodeCount(getFilesPanel().getDataTree());
				StatusWidget.open(shell,msg);
			}
		});

        MenuItem separatorm1a = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1a.setEnabled(true);

		MenuItem _exit = new MenuItem(fileMenu, SWT.PUSH);
		_exit.setText("Exit\tCtrl+Q");
		_exit.setAccelerator(SWT.CTRL + 'q');
		_exit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// exit_option is "Exit" before shell.close(), so the SWT.Close listener can tell
				// that the exit came from this menu item.
				exit_option=exit_main_gui;
				shell.close();
			}
		});
		
		MenuItem _edit = new MenuItem(menuBar,SWT.CASCADE);
		_edit.setText("&Edit");
		Menu _editMenu = new Menu(shell,SWT.DROP_DOWN);
		_edit.setMenu(_editMenu);
		String[] editStrings={"Undo Delete","Redo Delete","Search Tree"};

		//undelete
		MenuItem _udelete = new MenuItem(_editMenu,SWT.PUSH);
		_udelete.setText(editStrings[0]+"\tCtrl+Z");
		_udelete.setAccelerator(SWT.CTRL + 'z');
		_udelete.setEnabled(true);

		MenuItem _rdelete = new MenuItem(_editMenu,SWT.PUSH);
		_rdelete.setText(editStrings[1]+"\tCtrl+Y");
		_rdelete.setAccelerator(SWT.CTRL + 'y');
		_rdelete.setEnabled(true);
		_udelete.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				// A new manager is made on each click, and the item stays enabled whatever the
				// result.
				undodel=new UndoDeleteManager();
				boolean more_undos=undodel.undoDelete(shell);
				more_undos=undodel.undoVerify(shell);
				gui_setEnabled(_udelete,true);
			}
		});
		_rdelete.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				// Same pattern as undo: a fresh manager each time, and the item stays enabled.
				redodel=new RedoDeleteManager();
				boolean more_redos=redodel.redoDelete(shell);
				more_redos=redodel.redodelVerify(shell);
				gui_setEnabled(_rdelete,true);
			}
		});

        MenuItem separatorf1 = new MenuItem(_editMenu, SWT.SEPARATOR);
        separatorf1.setEnabled(true);
        
		/*
		 * Menu selection for FTP connection
		 */
		MenuItem connItem = new MenuItem(menuBar, SWT.CASCADE);
		connItem.setText("FTP &Connect");
		Menu connMenu = new Menu(shell, SWT.DROP_DOWN);
		connItem.setMenu(connMenu);
		String connStrings[] = { "Manage Connection \tCtrl+K" };
		MenuItem connSelect = new MenuItem(connMenu, SWT.PUSH);
		connSelect.setText(connStrings[0]);
		connSelect.setAccelerator (SWT.CTRL + 'k');
		connSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The FTP dialog opens on a thread from Install.threadManager, so this listener
				// returns at once.
				class Job implements Runnable {
					public void run() {
					ftpDialog.open(getShell(),SWT.SHELL_TRIM, true);
					}
				
				}
				Thread launcher = Install.threadManager.createThread(new Job());
				launcher.start();
			}
		});
			
		/*
		 * Menu selection for Gui Online Window
		 */
		Guilog.out_println("MainGui::constr:: create GuilogViewer");
		GuilogViewer logView = new GuilogViewer(display,shell, menuBar, _logPrStream, null);
		logView.open();
		Guilog.out_flush();
		MenuItem optionsItem = new MenuItem(menuBar, SWT.CASCADE);
		optionsItem.setText("&Tools");
		Menu optionsMenu = new Menu(shell, SWT.DROP_DOWN);
		optionsItem.setMenu(optionsMenu);

		// files archive limit
    	MenuItem archiveFileLimit = new MenuItem(optionsMenu, SWT.PUSH);
    	archiveFileLimit.setText("Manage File Archiving Limit");
		archiveFileLimit.setEnabled(true);
		
		archiveFileLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Archive File Limit Manager");
				
		        String archiveCurrentLimit = Install.historyDir.toString() + File.separator + Install.archiveFileCurrentLimit;
		        String archiveLimitsHistory = Install.historyDir.toString() + File.separator + Install.archiveFileLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "ArchiveFilesLimit.html";
		        limitDialog.open(archiveCurrentLimit,archiveLimitsHistory, Install.archiveFileLimit, helpFile);
                // The current value is passed in as the starting point. The dialog's result then
                // replaces Install.archiveFileLimit.
                Install.archiveFileLimit = limitDialog.getArchiveLimit();
			}
		});		
    	MenuItem dialogHistoryLimit = new MenuItem(optionsMenu, SWT.PUSH);
    	dialogHistoryLimit.setText("Manage Dialogs History Limit");
    	dialogHistoryLimit.setEnabled(true);

    	dialogHistoryLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Dialogs History Limit Manager");
                limitDialog.setLabelMsg("History Limit number");
				
				
		        String archiveCurrentLimit = Install.historyDir.toString() + File.separator + Install.archiveCurrentLimit;
		        String archiveLimitsHistory = Install.historyDir.toString() + File.separator+ Install.archiveLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "ArchiveDialogsLimit.html";
		        
		        limitDialog.open(archiveCurrentLimit,archiveLimitsHistory, Install.historyEntriesLimit, helpFile);
                // The dialog's result replaces Install.historyEntriesLimit.
                Install.historyEntriesLimit = limitDialog.getArchiveLimit();
			}
		});		
    	
		// manage log file size limit
    	MenuItem logSizeLimit = new MenuItem(optionsMenu, SWT.PUSH);
    	logSizeLimit.setText("Manage Log File Size Limit");
		logSizeLimit.setEnabled(true);
		
		logSizeLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Log File Size Manager");
				limitDialog.setLabelMsg("Log Size Limit");
				limitDialog.setUserLimit(100000);

		        String logSizeCurrentLimit = Install.historyDir.toString() + File.separator + Install.logFileSizeCurrentLimit;
		        String logSizeLimitsHistory = Install.historyDir.toString() + File.separator+  Install.logFileSizeLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "LogFileSizeLimit.html";
		        
		        limitDialog.open(logSizeCurrentLimit,logSizeLimitsHistory, Install.LogFileSizeLimit, helpFile);

                // The dialog's result replaces Install.LogFileSizeLimit.
                Install.LogFileSizeLimit=limitDialog.getArchiveLimit();
			}
		});		
    	
		// archive log retain
    	MenuItem archiveLogRetain = new MenuItem(optionsMenu, SWT.PUSH);
    	archiveLogRetain.setText("Manage Archive Retain Option");
		archiveLogRetain.setEnabled(true);
		
		archiveLogRetain.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLogRetainDialog retainDialog = new ArchiveLogRetainDialog(shell,0, "Archiving Log Retain Manager");				
				retainDialog.setUserLimit(1440);
				retainDialog.setDeleteOnExit(false);
				retainDialog.open();
				// Values change only when the dialog was not cancelled. The limit is entered in
				// minutes and stored in milliseconds: 1440 × 60 × 1000 = 86,400,000.
				if (! retainDialog.getCancelled())
				{
					Install.archiveLogRetainLimit = retainDialog.getArchiveLimit() * 60 * 1000;
					Install.archiveLogDeleteOnExit = retainDialog.getDeleteOnExit();
				}
			}
		});		
    	
		// Tree size limits
	    MenuItem setNodeCntItem2 = new MenuItem (optionsMenu,SWT.PUSH);
	    setNodeCntItem2.setText("Manage Tree Size Limits");
	    setNodeCntItem2.addSelectionListener(new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent event){
				class Job implements Runnable {			
		     		public void run() {
		     			
						// The lock is held for as long as the tree-limit dialog is open, so tree
						// changes that take the same lock wait until it closes. This is why the
						// dialog runs on its own thread rather than the UI thread.
						synchronized (NodeFactory.getLockObj()) {
							// The shell may already be disposed by the time this thread runs.
							if (shell.isDisposed())
								return;
		     				Tree<TreeData> theTree = getFilesPanel().getDataTree();
		     				TreeControl treeCtrl = (TreeControl)theTree.getData();
		     				treeCtrl.getNodeCountLim();
		     				String msg = "Tree Size Limits";
		     				ModifyMultiTreeLimitDialog mtlDialog = new ModifyMultiTreeLimitDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, theTree,msg);
		     				mtlDialog.open();
		     				return;
		     			}
		     		}
		     	}
		     	Thread launcher = Install.threadManager.createThread(new Job());
		     	launcher.start();
	     	}
	    });
		
		MenuItem separator1a = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1a.setEnabled(true);

    	MenuItem macroNames = new MenuItem(optionsMenu, SWT.PUSH);
		macroNames.setText("Manage Macro Exceptions");
		macroNames.setEnabled(true);

		macroNames.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				boolean update = true;
				boolean verify = false;
				boolean archive = true;
				ButtonEditDialog  selectionDialog = new ButtonEditDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,update,verify,archive, "Macro Exceptions Manager");
				selectionDialog.setAction_button(" Remove ");
				selectionDialog.setKeep_checked(false);
				selectionDialog.setAction_button_tip("button removes all checked items from the macro exceptions list.");
				
				String macros_dirList = Install.historyDir.toString() + File.separator + Install.mfMacrosHistory;
                selectionDialog.openAddBrowseOff(macros_dirList);
			}
		});
		MenuItem macrosLibrary = new MenuItem(optionsMenu, SWT.PUSH);
		macrosLibrary.setText("Manage Macros Search");
		macrosLibrary.setEnabled(true);

					macrosLibrary.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent event){
						boolean update = true;
						boolean verify = true;
						boolean archive = true;
						ButtonEditDialog  selectionDialog = new ButtonEditDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,update,verify,archive, "Macro Libraries Manager");
						selectionDialog.setAction_button(" Remove ");
						selectionDialog.setKeep_checked(false);
						selectionDialog.setAction_button_tip("button removes all checked items from the macros search list.");
						
						String macros_dirList = Install.historyDir.toString() + File.separator + Install.macrosHistory;
		                selectionDialog.openAddOn(macros_dirList);
					}
					});
		
		MenuItem opendirLibrary = new MenuItem(optionsMenu, SWT.PUSH);
		opendirLibrary.setText("Manage Open Dialog History");
		opendirLibrary.setEnabled(true);

					opendirLibrary.addSelectionListener(new QueSelectionTreeModified(){
					public void run(SelectionEvent event){
					boolean update = true;
					boolean verify = true;
					boolean archive = true;
	                ButtonSelectionDialog  selectionDialog = new ButtonSelectionDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,update,verify,archive, "Open Directory History Manager");
	                selectionDialog.setAction_button(" Remove ");
	                selectionDialog.setKeep_checked(false);
	                selectionDialog.setAction_button_tip("Button removes all checked items from the open directories history file.");
	                
	                String history_dirList = Install.historyDir.toString() + File.separator + Install.userHistory;
	                selectionDialog.openAddOff(history_dirList);
					}
					});
		
		MenuItem separator1w0 = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1w0.setEnabled(true);

			    	MenuItem globalSetSymbols = new MenuItem(optionsMenu, SWT.PUSH);
							globalSetSymbols.setText("Manage Global Set Symbols");
							globalSetSymbols.setEnabled(true);

							ImageResource image_a = new ImageResource(MainGui.display,Install.imagesDir.getPath()+ File.separator +"tree_pulldown_rename_icon.bmp");
							globalSetSymbols.setImage(image_a.getResource()); 
							globalSetSymbols.addSelectionListener(new QueSelectionTreeModified(){
								public void run(SelectionEvent event){
									final  String prefixStr="MainGui::widgetSelected(globalSetSymbols):: ";
									Guilog.out_println(prefixStr+"ENTER");
									String global_dirList = Install.getGlobalTemplatesFolderNew();
									FileSystem fileSys = FileSystems.getDefault();
									Path tempDirPath = fileSys.getPath(global_dirList);

									// The folder is created if it is missing.
									// Files.createDirectory creates only the last level, so a
									// missing parent ends in an IOException and the message below.
									if ( ! Files.exists(tempDirPath)){
										try{
											Files.createDirectory(tempDirPath);
										}
										catch (IOException ex){
											String msg = "An IO error occurred while creating file"+System.lineSeparator();
											msg+=System.lineSeparator()+global_dirList+System.lineSeparator();
											msg+=System.lineSeparator()+"The IO error message is"+System.lineSeparator();
											msg+="\""+ex.getMessage()+"\""+System.lineSeparator()+System.lineSeparator();
											msg+="No global set symbols exists.  A connection must be created first.";
											TroubleWidget.open(shell, msg);
											return;
										}
									}

									ActiveDirlistManager activeDirManager = new ActiveDirlistManager(shell,Install.openDirsList);
									File activeDir = new File(Install.openDirsList);
									boolean dir_in_use=activeDirManager.verifyActiveDir(shell,activeDir,global_dirList);
									Guilog.out_println(prefixStr+"dir_in_use=="+dir_in_use);
									Guilog.out_println(prefixStr+"global_dirList=="+global_dirList);
									// If the folder is already in the open-directories list, its
									// existing node is expanded and selected instead of adding a
									// second node.
									if (dir_in_use)	{
										final String nodeName = Install.globalTemplates;
										TreeNode<TreeData> trNode = NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
										if (trNode==null){
											Guilog.err_println(prefixStr+"trNode==null; nodeName=="+nodeName);
										}
										else{
											final TreeData treeData1 = trNode.getData();
											NodeFactory.setExpanded(treeData1, true);
											display.syncExec(new Runnable(){
												public void run(){
													org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
													if (swtTree.isDisposed()) return;
													TreeItem treeItemX = treeData1.getTreeItem();
													if (treeItemX.isDisposed()) return;
													TreeItem[] itemList = treeItemX.getItems(); 
													// The first child is selected when there is one;
													// otherwise the node itself is selected.
													if (itemList.length>0)
														swtTree.setSelection(itemList[0]);
													else
														swtTree.setSelection(treeItemX);

												}
											});
										}
										return;
									}

									String tempWorkFolder=null;
									try {
										tempWorkFolder = OpenDialog.determineTempDirName(shell, global_dirList);
									}
									catch (CancelException ex){
										Guilog.err_println(prefixStr+"caught CancelException from OpenDialog.determineTempDirName(): msg=="+ex.getMessage());
										
									}

									OpenDialog openDialog = new OpenDialog(shell);
									String WORKeztDirectory=global_dirList;
									openDialog.setWORKeztDirectory(WORKeztDirectory);
									// The library name is passed wrapped in single quotes.
									String WORKpdsLibrary="'"+Install.inputfileDir(global_dirList)+"'";
									openDialog.setWORKpdsLibrary(WORKpdsLibrary);
									Guilog.out_println("MainGui: WORKpdsLibrary="+WORKpdsLibrary);
									openDialog.setTEMPdirExtended(tempWorkFolder);
									openDialog.setConnectDialogFTP(ftpDialog);
									openDialog.setClientFTP(ftpDialog.getClientFTP());
									openDialog.setRemoteFlag(false);
									
									// The open-directories list is updated before the node is
									// added to the tree.
									activeDirManager.updateActiveDir(shell,activeDir, global_dirList,tempWorkFolder);
									TreeData resultData = null;
									synchronized (NodeFactory.getLockObj()) {
										try{	
											// A NodeLimitException leaves resultData null. The
											// failure is reported after the lock is released.
											resultData = NodeFactory.addOneNodeToTree(getFilesPanel().getTree(), getFilesPanel().getDataTree(), null, global_dirList,tempWorkFolder);
										}catch(NodeLimitException e){
											// resultData stays null
										}

										if (resultData!=null) {
											Guilog.out_println(prefixStr+"resultData != null");
											RefreshMainshellTree refreshObj 
												= new RefreshMainshellTree(getFilesPanel().getDataTree(),"RefreshInstance_25");
												refreshObj.open(shell);
												final TreeData syncData = resultData;
												// A node without a TreeItem cannot be expanded or
												// selected, so the handler stops after reporting it.
												if (resultData.getTreeItem() == null) {
													String msg = "resultData.getTreeItem() == null";
													SysErrDialog sysErrDlg = new SysErrDialog(new RuntimeException("resultData.getTreeItem() == null"));
													sysErrDlg.open("resultData.getTreeItem() == null");
													return;
												}
												NodeFactory.setExpanded(syncData, true);
												display.syncExec(new Runnable(){
													public void run(){
														org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
														if (swtTree.isDisposed()) return;
														TreeItem treeItemX = syncData.getTreeItem();
														if (treeItemX.isDisposed()) return;
														TreeItem[] itemList = treeItemX.getItems(); 
														if (itemList.length>0)
															swtTree.setSelection(itemList[0]);
														else
															swtTree.setSelection(treeItemX);
													}
												});
											}
									}
										if (resultData==null){
											String msg="An error occurred; the node could not be creeated in the tree";
											msg+=System.lineSeparator()+System.lineSeparator()+"Attempted to make node for path: "+global_dirList;
											TroubleWidget.open(shell, msg);
										}	
									Guilog.out_println(prefixStr+"EXIT");
								}
							});
		
		MenuItem separator1x0 = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1x0.setEnabled(true);

						MenuItem historyFiles = new MenuItem(optionsMenu, SWT.PUSH);
							historyFiles.setText("View Dialogs History");
							historyFiles.setEnabled(true);

							historyFiles.addSelectionListener(new QueSelectionTreeModified(){
							public void run(SelectionEvent event){
								final  String prefixStr="MainGui::widgetSelected(historyFiles):: ";
								Guilog.out_println(prefixStr+"ENTER");
								String history_dirList = Install.historyDir.toString();
								openHistDirIntoTree(history_dirList);
								Guilog.out_println(prefixStr+"EXIT");
							}
							});
		
		MenuItem separator1x1 = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1x1.setEnabled(true);

		MenuItem zOSUpdates = new MenuItem(optionsMenu, SWT.PUSH);
		zOSUpdates.setText("Sync z/OS with Pending Updates");
		zOSUpdates.setEnabled(true);
		zOSUpdates.addSelectionListener(new QueSelectionTreeModified(false,false){
			public void run(SelectionEvent event)
			{
				String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
				// The dialog edits a copy whose name ends in ".temp~", so "Keep for Later" leaves
				// the original log untouched.
				String remote_logList = remote_logOriginal+".temp~";
				File remote_logListFile = new File(remote_logList);
				// A stale copy is removed first, so the copy always starts from the current log.
				if (remote_logListFile.exists())
					remote_logListFile.delete();
				HistoryFileManager fileManager = new HistoryFileManager();
				String[] remoteList = fileManager.loadFileStringArray(shell, remote_logOriginal, true, false);
				Guilog.out_println("MainGui:Sync z/OS with Pending Updates: remoteList.size()="+remoteList.length);
				// An empty log means there is nothing to send.
				if (remoteList.length==0){
					String msg = "Sync z/OS - there are no outstanding updates.";
					TroubleWidget.open(msg);
					return;
				}
				boolean update = true;
				boolean verify = false;
				boolean archive = true;
                ButtonSelectionDialog  selectionDialog = new ButtonSelectionDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,update,verify,archive, "Synchronize with z/OS");
                selectionDialog.setAction_button(" Send ");
                selectionDialog.setAction_button_tip("button selects all checked items to be sent to z/OS. Unchecked items are retained in the updates history file.");
                selectionDialog.setCancel_button("Keep for Later");
                selectionDialog.setCancel_button_tip("button inhibits Send. All items are retaind in the updates history file.");
                FileService.copyFile(new File(remote_logOriginal), new File(remote_logList));               
                boolean sync_zOS=selectionDialog.openAddOff(remote_logList);
                if (sync_zOS){
                	SendFilesToZos2 sendToZos = new SendFilesToZos2(shell,ftpDialog);
                	// sendFiles receives both the edited copy and the original log path.
                	sendToZos.sendFiles(null,remote_logList,remote_logOriginal);
                }
			}
		});
		
		MenuItem zOSViewUpdates = new MenuItem(optionsMenu, SWT.PUSH);
		zOSViewUpdates.setText("View z/OS Pending Updates");
		zOSViewUpdates.setEnabled(true);
		zOSViewUpdates.addSelectionListener(new QueSelectionTreeModified(false,false){
			public void run(SelectionEvent event)
			{
			
			String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
			File remote_log = new File(remote_logOriginal);
			// An empty log is created when it is missing, so the viewer always has a file to open.
			if (!remote_log.exists())
				Install.createFile(remote_logOriginal);
			
			TreeContextMenu.openInFileManager(shell,remote_logOriginal,"z/OS View Updates");
			} 
		});
		
		MenuItem changeRemoteAutoupdate = new MenuItem(optionsMenu, SWT.PUSH);
		changeRemoteAutoupdate.setText("Change z/OS Auto Update Option");
		changeRemoteAutoupdate.setEnabled(true);
		changeRemoteAutoupdate.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				RemoteUpdateOptionDialog remoteUpdateDialog = new RemoteUpdateOptionDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "z/OS Auto Update Option Manager");
				
		        String autoRemoteUpdate = Install.historyDir.toString() + File.separator + Install.automaticRemoteUpdate;
		        String helpFile = Install.toolTipDocument + File.separator + "AutoRemoteUpdate.html";
		        remoteUpdateDialog.open(autoRemoteUpdate, helpFile);
			}
		});
		MenuItem separator1x2a = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1x2a.setEnabled(true);

		MenuItem managezOSUpdates = new MenuItem(optionsMenu, SWT.PUSH);
		managezOSUpdates.setText("Manage Pending z/OS Updates");
		managezOSUpdates.setEnabled(true);

		ImageResource image_b = new ImageResource(MainGui.display,Install.imagesDir.getPath()+ File.separator +"tree_pulldown_rename_icon.bmp");
		managezOSUpdates.setImage(image_b.getResource()); 
		managezOSUpdates.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event)
			{
					String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
					HistoryFileManager fileManager = new HistoryFileManager();
					String[] remoteList = fileManager.loadFileStringArray(shell, remote_logOriginal, true, false);
					Guilog.out_println("MainGui:Manage z/OS Pending Updates: remoteList.size()="+remoteList.length);
					if (remoteList.length==0)
						{
							String msg = "MainGui:Manage pending z/OS updates - there are no outstanding updates.";
							TroubleWidget.open(shell,msg);
							return;
						}

				boolean update = true;
				boolean verify = false;
				boolean archive = true;
                ButtonSelectionDialog  selectionDialog = new ButtonSelectionDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,update,verify,archive, "Manage z/OS pending updates history file");
                selectionDialog.setAction_button(" Remove ");
                selectionDialog.setAction_button_tip("button removes all checked items from the z/OS pending updates history file.");
                selectionDialog.setCancel_button(" Cancel ");
                selectionDialog.setCancel_button_tip("button cancels the dialog. All items are retaind in the z/OS pending updates history file.");
                selectionDialog.setKeep_checked(false);
                // Unlike the sync item, this dialog edits the log itself rather than a copy.
                selectionDialog.openAddOff(remote_logOriginal);
			}
		});
		
		MenuItem separator1x2 = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1x2.setEnabled(true);
		
		MenuItem tabCharacterValue =  new MenuItem(optionsMenu, SWT.PUSH);
		tabCharacterValue.setText("Set Tab Spaces");
		tabCharacterValue.setEnabled(true);
		tabCharacterValue.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog tabDialog = new ArchiveLimitDialog(shell,0, "Set Tab Spaces Dialog");
				tabDialog.setUserLimit(12);
				tabDialog.setLabelMsg("Enter number of spaces:  ");

		        String tabCurrentLimit = Install.historyDir.toString() + File.separator + Install.tabCurrentLimit;
		        String tabLimitsHistory = Install.historyDir.toString() + File.separator + Install.tabLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "TabSpacesDialog.html";

		        tabDialog.open(tabCurrentLimit,tabLimitsHistory, Install.tabNumberSpaces, helpFile);
	            Install.tabNumberSpaces = tabDialog.getArchiveLimit();
	            Install.tabSpaces = "";
	            // tabSpaces is rebuilt to hold exactly tabNumberSpaces blanks. For example, 4
	            // gives "    ", and 0 or less gives "".
	            for (int i = 0; i < Install.tabNumberSpaces; i++) {
	                Install.tabSpaces = Install.tabSpaces + " ";
	            }
			}
		});
		
		MenuItem separator1xa = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1xa.setEnabled(true);
		
		MenuItem pullDownList =  new MenuItem(optionsMenu, SWT.PUSH);
		pullDownList.setText("Change Mainshell Tree right click option");
		pullDownList.setEnabled(true);
		pullDownList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int style = SWT.NONE;
				String msg = "\nShow all widgets flag is turned on.\n\nWould you like to turn it off?\n";
				String title = "Mainshell Tree pulldown widgets list change dialog";

				File pulldownAll = new File(Install.userPreferencesNew + File.separator
						+ Install.mainshellTreePulldownAll);
				// The marker file's presence is the flag. Yes toggles it and No leaves it as it
				// is. If creating the file fails, the flag is not set.
				if (!pulldownAll.exists()) {
					msg = "\nShow all widgets flag is turned off.\n\nWould you like to turn it on?\n";
				}

				YesNoDialog dialog = new YesNoDialog(MainGui.display, shell, style, title, msg, "   &Yes   ",
						"   &No   ", true /* buttonsFlag */, SWT.ICON_QUESTION);
				dialog.setAddHelpButton(true);
				dialog.setHelpFile("ShowAllWidgets.html");
				dialog.open();
				if (!pulldownAll.exists() && dialog.getHitYes()) {											
					try {
						pulldownAll.createNewFile();
						Install.setAllWidgetsFlag(true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else
				if (pulldownAll.exists() && dialog.getHitYes()) {
					pulldownAll.delete();
					Install.setAllWidgetsFlag(false);

				}
			}
		});
		
		new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1xa.setEnabled(true);
		
		MenuItem editorNavigation =  new MenuItem(optionsMenu, SWT.PUSH);
		editorNavigation.setText("Change Editor Panel selection on exit");
		editorNavigation.setEnabled(true);
		editorNavigation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int style = SWT.NONE;
				String msg = "\nEditor exit selection to Mainshell is turned on.\n\nWould you like to turn it off?\n";
				String title = "Editor Panel selection option dialog";

				File panelNavigation = new File(Install.userPreferencesNew + File.separator
						+ Install.editorExitOptionFile);
				// Same scheme: the marker file present means on. Yes toggles it and No changes
				// nothing.
				if (!panelNavigation.exists()) {
					msg = "\nEditor exit selection to Mainshell is turned off.\n\nWould you like to turn it on?\n";
				}

				YesNoDialog dialog = new YesNoDialog(MainGui.display, shell, style, title, msg, "   &Yes   ",
						"   &No   ", true /* buttonsFlag */, SWT.ICON_QUESTION);
				dialog.setAddHelpButton(true);
				dialog.setHelpFile("StepdownPanelSelection.html");
				dialog.open();
				if (panelNavigation.exists() && dialog.getHitYes()) {											
					panelNavigation.delete();
					Install.setEditorExitOption(false);
				} else 
				if (!panelNavigation.exists() && dialog.getHitYes()) {						
					try {
						panelNavigation.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Install.setEditorExitOption(true);
				}
			}
		});
		MenuItem separatorXY = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separatorXY.setEnabled(true);
		/*
		 *  Compare option
		 */
		MenuItem compareFilesItem = new MenuItem(optionsMenu, SWT.CASCADE);
		compareFilesItem.setText("&Compare Files");
		Menu compareFilesMenu = new Menu(shell, SWT.DROP_DOWN);
		compareFilesItem.setMenu(compareFilesMenu);
		// image_a is shared by the Global Set Symbols, Compare Files and Search items.
		compareFilesItem.setImage(image_a.getResource());
		String compareFilesStrings[] = { "File Contents Compare", "File Time Stamp Compare" ,"View Last File Compare"};
		
		MenuItem compareFilesStringItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		compareFilesStringItem.setText(compareFilesStrings[0]);
	
		MenuItem compareTimeStampItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		compareTimeStampItem.setText(compareFilesStrings[1]);
		
		MenuItem viewLastCompareItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		viewLastCompareItem.setText(compareFilesStrings[2]);
		
		compareFilesStringItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				//project root folder, compare_to, old_only, time_stamp 				
				boolean old_only = false;
				boolean time_stamp = false;
				boolean new_default = false;
				FileCompareDialog compareDialog = new FileCompareDialog(null,SWT.SHELL_TRIM,"File Contents Compare Dialog",old_only, time_stamp, new_default); 

				compareDialog.open(Install.projectFolder+File.separator+"*.*","Compare",ftpDialog);				
				String compare_selPath = compareDialog.getnewDirName();
				String newfile = compareDialog.getnewFileName();
				String compare_toPath = compareDialog.getoldDirName();
				String oldfile = compareDialog.getoldFileName();

				// Nothing is compared unless the dialog returned both directories and both file
				// names.
				if (compare_toPath != null && compare_selPath!=null) {
					Guilog.out_println(" ");
					Guilog.out_println("MainGui: returning from compareDialog returned compare_toPath="
                			+ compare_toPath);

					if(newfile!=null && oldfile!=null){
						Guilog.out_println(" ");
						Guilog.out_println("MainGui: returning from compareDialog returned newfile="
			            		+ newfile);
						
						// Trailing separators are stripped so exactly one separator joins the
						// directory and the file name. With "/" as separator, "work//" and "a.txt"
						// give "work/a.txt".
						while ( compare_selPath.endsWith(File.separator)){
							compare_selPath = compare_selPath.substring(0, compare_selPath.length()-1);
						}
						compare_selPath=compare_selPath+File.separator+newfile;
						while ( compare_toPath.endsWith(File.separator)){
							compare_toPath = compare_toPath.substring(0, compare_toPath.length()-1);
						}
						compare_toPath=compare_toPath+File.separator+oldfile;
						
						CompareFileManager compareManager = new CompareFileManager(compareDialog);				
						File compareFile = compareManager.compareDirectory(shell, compare_selPath,compare_toPath, compareDialog.trimSpaces);	
						if ( compareFile != null)
							TreeContextMenu.openInFileManager(shell, compareFile.getPath(),"File Compare Results");
						Guilog.out_println("MainGui: compare listener exit");
						Guilog.out_println(" ");
					}
				}
			}
		});
		compareTimeStampItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				//project root folder, compare_to, old_only, time_stamp 				
				boolean old_only = false;
				boolean time_stamp = true;
				boolean new_default = false;
				FileCompareDialog compareDialog = new FileCompareDialog(null,SWT.SHELL_TRIM,"File Time Stamp Compare Dialog",old_only, time_stamp, new_default);
				compareDialog.open(Install.projectFolder+File.separator+"*.*","Compare",ftpDialog); 
				
				
				String compare_selPath = compareDialog.getnewDirName();
				// The time-stamp compare always appends the fixed name "comparetimeStamp" to both
				// directories.
				String newfile = "comparetimeStamp";
				String compare_toPath = compareDialog.getoldDirName();
				String oldfile = "comparetimeStamp";
				
				if (compare_toPath != null && compare_selPath!=null) {
					compare_selPath=compare_selPath+File.separator+newfile;
					compare_toPath=compare_toPath+File.separator+oldfile;
            		Guilog.out_println("MainGui: returning from compareDialog returned compare_toPath="
                			+ compare_toPath);
            		Guilog.out_println("MainGui: returning from compareDialog returned compare_selPath="
                			+ compare_selPath);
					CompareFileManager compareManager = new CompareFileManager(compareDialog);				
					File compareFile = compareManager.compareTimeStamp(shell, compare_selPath,compare_toPath);		
					if ( compareFile != null)
						TreeContextMenu.openInFileManager(shell, compareFile.getPath(),"File Time Stamp Compare Results");
					Guilog.out_println("MainGui: compare time stamp listener exit");
					Guilog.out_println(" ");
				}
			}
		});
		
		viewLastCompareItem.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
								
		       File compareDir = Install.tempCompare;
		       if ( compareDir.exists())
		    	   TreeContextMenu.openInFileManager(shell,compareDir.getPath(),"File Compare Results");
		       else
		       {
		    	   TroubleWidget.open(shell,"The output directory of last file compare is empty");
		       }
			}
		});
		
		/*
		 *  Search option
		 */
		
		MenuItem separator2a = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator2a.setEnabled(true);
		MenuItem searchItem = new MenuItem(optionsMenu, SWT.CASCADE);
		searchItem.setText("&Search");
		Menu searchMenu = new Menu(shell, SWT.DROP_DOWN);
		searchItem.setMenu(searchMenu);
		searchItem.setImage(image_a.getResource());
		
		String searchStrings[] = { "String Search" ,"View Last String Search","File Search" ,"View Last File Search" ,"File Date Search" ,"View Last File Date Search"};
		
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
			
		searchStringItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(searchStringItem):: ";
				Guilog.out_println(prefixStr+"ENTER");
				SearchDialog searchDialog = new SearchDialog(shell,SWT.SHELL_TRIM,"String Search Dialog");
				searchDialog.open(Install.projectFolder,"Search",ftpDialog);
				String searchDir = searchDialog.getSearchDir();
				String searchSubdir = searchDialog.getSearchSubdir();
				String searchString = searchDialog.getSearchString();
				String fileWildcard = searchDialog.getFile_wildcard();
				boolean caseSensitive = searchDialog.getCaseSensitive();
				boolean hexSearch = searchDialog.getHexSearch();
				boolean archiveSearch = searchDialog.isArchiveSearch();
				boolean tempdirSearch = searchDialog.isTempdirSearch();
				
				// A null directory or search string means the dialog was cancelled.
				if (searchDir == null || searchString == null){
					Guilog.out_println(prefixStr+"searchDir == null || searchString == null; EXIT");
					return;
				}
				SearchFileManager search = new SearchFileManager();				
				File searchFile=search.openSearch(shell, searchDir, searchSubdir, fileWildcard, searchString,caseSensitive,hexSearch,archiveSearch, tempdirSearch);
								
				if (searchFile != null)				
				{
					TreeContextMenu.openInFileManager2(shell,searchFile.toString(),"String Search Results2");				
				}else
					StatusWidget.open(shell,"String search provided no results.");
				Guilog.out_println(prefixStr+"EXIT");
			}
		});
				
		viewsearchItem.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
		         
				File searchFile = Install.tempSearchString;
		        if ( searchFile.exists())
		        {
		        	TreeContextMenu.openInFileManager(shell,searchFile.toString(),"String Search Results");
		        }else
		         {
		        	 StatusWidget.open("The output directory of last string search is empty");
		         }
		     }
		});
		
		findfileItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(findfileItem):: ";
				Guilog.out_println(prefixStr+"ENTER");
				FindFileDialog searchDialog = new FindFileDialog (null,SWT.SHELL_TRIM,"File Search Dialog");
				searchDialog.open(Install.projectFolder,"Search",ftpDialog);				
				String searchDir = searchDialog.getSearchDir();							
				String searchString = searchDialog.getWildcardString();							
				boolean caseSensitive = searchDialog.getCaseSensitive();
				// A null directory or pattern means the dialog was cancelled.
				if (searchDir == null || searchString == null){
					Guilog.out_println(prefixStr+"searchDir == null || searchString == null; EXIT");
					return;
				}
				FindFileManager search = new FindFileManager();				
				File searchFile=search.openSearch(shell, searchDir, searchString, caseSensitive);
				
				if (searchFile != null)				
					TreeContextMenu.openInFileManager(shell,searchFile.toString(),"File Search Results");
				else
					StatusWidget.open(shell,"File search provided no results.");
				
				Guilog.out_println(prefixStr+"EXIT");
			}
		});
				
		viewfileItem.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
		         
				File searchFile = Install.tempSearchFiles;
		         if ( searchFile.exists())
		         {
		        	 TreeContextMenu.openInFileManager(shell,searchFile.toString(),"File Search Results");
		         }else
		        	 StatusWidget.open(shell,"The output directory of last file search is empty");
			     }
		});
				
		findDateItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(findDateItem):: ";
				Guilog.out_println(prefixStr+"ENTER");
				FindFileDateDialog searchDialog = new FindFileDateDialog (null,SWT.SHELL_TRIM,"File Date Search Dialog");
				searchDialog.setSelect_directory(true);
				searchDialog.open(Install.projectFolder,"Search",ftpDialog);
				String searchDir = searchDialog.getSearchDir();
				String searchDate = searchDialog.getWildDate();
				String compareOper = searchDialog.getCompareOper(); 
				String wildCard = searchDialog.getWildcard(); 
				// A null directory or date means the dialog was cancelled.
				if (searchDir == null || searchDate == null){
					Guilog.out_println(prefixStr+"searchDir == null || searchString == null; EXIT");
					return;
				}
				FindDateManager search = new FindDateManager();				
				File searchFile=search.openSearch(shell, searchDir, searchDate,wildCard,compareOper);
								
				if (searchFile != null)				
				{
					TreeContextMenu.openInFileManager(shell,searchFile.toString(),"File Date Search Results");
				}else
					StatusWidget.open(shell,"Date search provided no results.");
				Guilog.out_println(prefixStr+"EXIT");
			}
		});
						
		viewDateItem.addSelectionListener(new QueSelectionTreeModified(){
		public void run(SelectionEvent event){
		         
		       File searchFile = Install.tempSearchDates;
		       if ( searchFile.exists())
		    	   TreeContextMenu.openInFileManager(shell,searchFile.toString(),"File Date Search Results");    	
		       else
		    	   StatusWidget.open(shell,"The output directory of last date search is empty");
		     }
		});
			
		MenuItem separator3a = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator3a.setEnabled(true);
		
		/*
		 *  View z/OS Reports
		 */
						
		MenuItem viewrItem = new MenuItem(optionsMenu, SWT.CASCADE);
		viewrItem.setText("&View z/OS Reports");
		Menu viewrMenu = new Menu(shell, SWT.DROP_DOWN);
		viewrItem.setMenu(viewrMenu);
		
		String viewrStrings[] = { "View Last RMD Report", "View Last Drill Down Report"};
        		
		MenuItem viewRMDItem = new MenuItem(viewrMenu, SWT.PUSH);
		viewRMDItem.setText(viewrStrings[0]);

		MenuItem viewDrlItem = new MenuItem(viewrMenu, SWT.PUSH);
		viewDrlItem.setText(viewrStrings[1]);
	
					
		viewRMDItem.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent event){
		         
				 
		        File viewrFile = Install.tempRMDReports;
		        if ( viewrFile.exists()){
		    	   Program.launch(viewrFile.toString());
		        }else{
		        	 String msg = "The output directory of last RMD report is empty";
		        	 TroubleWidget.open (msg);
		        }
			}
		});		
		
		viewDrlItem.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent event)
		     {
				File viewrFile = Install.tempDRLReports;
		       if ( viewrFile.exists())
		    	   Program.launch(viewrFile.toString());
		       else
		       {
		    	   String msg = "The output directory of last Drill Down report is empty";
		    	   TroubleWidget.open(msg);
		       }
		     }
		});
			
        MenuItem separator4a = new MenuItem(optionsMenu, SWT.SEPARATOR);
        separator4a.setEnabled(true);

		MenuItem convertNumber =  new MenuItem(optionsMenu, SWT.PUSH);
		convertNumber.setText("Hex Calculator");
		convertNumber.setEnabled(true);
		convertNumber.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				Shell _conversionShell = Install.getNumberConversionShell();
				// Only one calculator is kept. If the shell from an earlier click is still alive,
				// it is focused instead of opening another.
				if (_conversionShell!=null && !_conversionShell.isDisposed()){
					_conversionShell.setFocus();
					return;	
				}
				NumberConversionDialog _convert = new NumberConversionDialog(null,SWT.SHELL_TRIM,"Hex Calculator");
				_convert.open();
				// The new shell is registered so the check above finds it on the next click.
				Install.setNumberConversionShell(_convert.getDialogShell());
			}
		});
		
		MenuItem separator4b = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator4b.setEnabled(true);

		/*
		 *  Sync Archive option
		 */
		MenuItem syncArchiveItem = new MenuItem(optionsMenu, SWT.CASCADE);
		syncArchiveItem.setText("&Synchronize Work Folder Archives");
		
		syncArchiveItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				
				shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
				TreeItem[] treeItems = Install.getMainPanelsDirector().getTree().getItems();
				TreeContextMenu.syncArchiveAll(shell, treeItems);
				shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
			}
		});
		
		MenuItem separator4c = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator4c.setEnabled(true);

		/*
		 *  Clear Temporary Files option
		 */
		
		MenuItem cleartItem = new MenuItem(optionsMenu, SWT.CASCADE);
		cleartItem.setText("&Clear Temporary Space");
		Menu cleartMenu = new Menu(shell, SWT.DROP_DOWN);
		cleartItem.setMenu(cleartMenu);
		String cleartStrings[] = { "Clear String Search", "Clear File Search", "Clear RMD Reports","Clear Drill Down Reports","Clear File Date Search","Clear Search and Replace","Clear File Compare","Clear all of the above"};
			
		MenuItem clearSearchStringItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearSearchStringItem.setText(cleartStrings[0]);
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearFileSearchItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearFileSearchItem.setText(cleartStrings[1]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearRMDReportsItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearRMDReportsItem.setText(cleartStrings[2]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearDRLReportsItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearDRLReportsItem.setText(cleartStrings[3]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearDateSearchItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearDateSearchItem.setText(cleartStrings[4]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearSearchReplaceItem = new MenuItem(cleartMenu, SWT.PUSH);
		clearSearchReplaceItem.setText(cleartStrings[5]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearFileCompare = new MenuItem(cleartMenu, SWT.PUSH);
		clearFileCompare.setText(cleartStrings[6]);
		
		new MenuItem(cleartMenu, SWT.SEPARATOR);
		
		MenuItem clearAllItems = new MenuItem(cleartMenu, SWT.PUSH);
		clearAllItems.setText(cleartStrings[7]);

		clearSearchStringItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				File clearSearch = Install.tempSearchString;
				if (clearSearch.exists()) {
					shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
					ParserPurgeDir purge = new ParserPurgeDir();
					purge.parserPurgeTemp(clearSearch.toString());
					shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				} else
					TroubleWidget.open("The output directory of the last string search is empty");
			}
		});
		clearFileSearchItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				File clearFile = Install.tempSearchFiles;
				if (clearFile.exists()) {
					shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
					ParserPurgeDir purge = new ParserPurgeDir();
					purge.parserPurgeTemp(clearFile.toString());
					shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				} else
					TroubleWidget.open("The output directory of the last file search is empty");
			}
		});
		clearDateSearchItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) 
			{
				File clearFile = Install.tempSearchDates;
		       if ( clearFile.exists()){
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    	   ParserPurgeDir  purge =  new ParserPurgeDir();
		    	   purge.parserPurgeTemp(clearFile.toString());
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		       }else
		    	   TroubleWidget.open("The output directory of the last file date search is empty");
			}
		});
		
		clearRMDReportsItem.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent event){
		         
				 
		        File viewrFile = Install.tempRMDReports;
		        if ( viewrFile.exists()){
		        	shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    		ParserPurgeDir purge = new ParserPurgeDir();
		    		purge.parserPurgeTemp(viewrFile.toString());
		    		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		    
		        }else{
		        	 String msg = "The output directory of the last RMD report is empty";
		        	 TroubleWidget.open (msg);
		        }
			}
		});		
		
		clearDRLReportsItem.addSelectionListener(new SelectionAdapter()	{
			public void widgetSelected(SelectionEvent event){
		         
				 
		        File viewrFile = Install.tempDRLReports;
		        if ( viewrFile.exists()){
		        	shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    		ParserPurgeDir purge = new ParserPurgeDir();
		    		purge.parserPurgeTemp(viewrFile.toString());
		    		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		    
		        }else{
		        	 String msg = "The output directory of  the last Drill Down report is empty";
		        	 TroubleWidget.open (msg);
		        }
			}
		});		
		
		clearSearchReplaceItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) 
			{
				File viewrFile = Install.tempSearchReplace;
		       if ( viewrFile.exists()){
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    	   ParserPurgeDir  purge =  new ParserPurgeDir();
		    	   purge.parserPurgeTemp(viewrFile.toString());
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		       }else
		    	   TroubleWidget.open("The output directory of the last Search and Replace report is empty");
		     }
		});
		clearFileCompare.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) 
			{
				File viewrFile = Install.tempCompare;
		       if ( viewrFile.exists()){
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    	   ParserPurgeDir  purge =  new ParserPurgeDir();
		    	   purge.parserPurgeTemp(viewrFile.toString());
		    	   shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		       }else
		    	   TroubleWidget.open("The output directory of the last File Compare report is empty");
		     }
		});
		clearAllItems.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			
				String troublemsg = "";

				File clearSearch = Install.tempSearchString;
				if (clearSearch.exists()) {
					shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
					ParserPurgeDir purge = new ParserPurgeDir();
					purge.parserPurgeTemp(clearSearch.toString());
					shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
					troublemsg = troublemsg + clearSearch + "\n";

				}
				File clearFile = Install.tempSearchFiles;
				 if ( clearFile.exists()){
					 shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		    		 ParserPurgeDir purge = new ParserPurgeDir();
		    		 purge.parserPurgeTemp(clearFile.toString());
		    		 shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		    		 troublemsg = troublemsg + clearFile + "\n" ;
				
		         }
				File clearDates = Install.tempSearchDates;
				if (clearDates.exists()) {
					shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
					ParserPurgeDir purge = new ParserPurgeDir();
					purge.parserPurgeTemp(clearDates.toString());
					shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
					troublemsg = troublemsg + clearDates + "\n";

				}
				File viewrFile = Install.tempRMDReports;
			    if ( viewrFile.exists()){
			        shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		            ParserPurgeDir purge = new ParserPurgeDir();
			    	purge.parserPurgeTemp(viewrFile.toString());
			    	shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				    troublemsg = troublemsg + viewrFile + "\n";
				}
			    viewrFile = Install.tempDRLReports;
			    if ( viewrFile.exists()){
			        shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
			        ParserPurgeDir purge = new ParserPurgeDir();
				    purge.parserPurgeTemp(viewrFile.toString());
				    shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				    troublemsg = troublemsg + viewrFile + "\n"; 
				}
			    viewrFile = Install.tempSearchReplace;
			    if ( viewrFile.exists()){
			        shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
			        ParserPurgeDir purge = new ParserPurgeDir();
				    purge.parserPurgeTemp(viewrFile.toString());
				    shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				    troublemsg = troublemsg + viewrFile + "\n"; 
				}
			    viewrFile = Install.tempCompare;
			    if ( viewrFile.exists()){
			        shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
			        ParserPurgeDir purge = new ParserPurgeDir();
				    purge.parserPurgeTemp(viewrFile.toString());
				    shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				    troublemsg = troublemsg + viewrFile+"\n"; 
				}
			    // troublemsg lists each purged directory, one per line. When none existed, the
			    // user is told they are all empty.
			    if (troublemsg.length() > 0){
			    	troublemsg = "The following have been cleared: \n\n" + troublemsg;
			    }
			    else
			    	troublemsg = "All temporary directories are empty";
			    BringToFront.momScreen(shell, 1);
			    TroubleWidget.open(troublemsg);
			}
					
		});
				
		/*
		 *  System tools menu
		 */
		
		MenuItem systemTools = new MenuItem(menuBar, SWT.CASCADE);
		systemTools.setText("&IMU Admin");
		Menu systemMenu = new Menu(shell, SWT.DROP_DOWN);
		systemTools.setMenu(systemMenu);
		
		MenuItem elsaLin1 = new MenuItem(systemMenu, SWT.CASCADE);
		elsaLin1.setText("Migrate IMU V4.1 to V5.1");

		Menu migrateMenu1 = new Menu(shell,SWT.DROP_DOWN);
		elsaLin1.setMenu(migrateMenu1);
		
		new MigrateIMUMenu(shell,migrateMenu1); 

		/*
		 *  Switch between panels
		 */
		
		MenuItem switchPanel = new MenuItem(menuBar, SWT.CASCADE);
		switchPanel.setText("Sw&itch");
		Menu switchMenu = new Menu(shell, SWT.DROP_DOWN);
		switchPanel.setMenu(switchMenu);
				
		MenuItem treePanel = new MenuItem(switchMenu, SWT.PUSH); 
	    treePanel.setText("Mainshell Tree\tCtrl+0");
	    treePanel.setAccelerator(SWT.CTRL + '0');
	    treePanel.setEnabled(true);
	    treePanel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				org.eclipse.swt.widgets.Tree tree = getFilesPanel().getTree();
				TreeItem[] selection = tree.getSelection();
				// The tree gets focus and keeps its current selection. With no selection, the
				// first top-level item is selected if there is one.
				if (selection.length>0) {
					tree.setFocus();
					tree.setSelection(selection);
				} else{
					tree.setFocus();
					if (tree.getItemCount() > 0) {
						TreeItem item = tree.getItem(0);
						tree.setSelection(item);
					}
				}
			}
	   	});
	    MenuItem separatorsw1 = new MenuItem(switchMenu, SWT.SEPARATOR);
        separatorsw1.setEnabled(true);

		MenuItem quickPanel = new MenuItem(switchMenu, SWT.PUSH); 
	    quickPanel.setText("Quick Search\tCtrl+1");
	    quickPanel.setAccelerator(SWT.CTRL + '1');
	    quickPanel.setEnabled(true);
	    quickPanel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				getFilesPanel().focusOnSearchBox();
			}
	   	});
	    MenuItem separatorsw2 = new MenuItem(switchMenu, SWT.SEPARATOR);
        separatorsw2.setEnabled(true);

		MenuItem CtabArea = new MenuItem(switchMenu, SWT.PUSH); 
	    CtabArea.setText("Tab Area\tCtrl+2");
	    CtabArea.setAccelerator(SWT.CTRL + '2');
	    CtabArea.setEnabled(true);
	    CtabArea.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				CTabFolder fvFolder = getViewerPanel().getFolder();
				CTabItem item = fvFolder.getSelection();
				// Focus goes to the selected tab's control. Nothing happens when no tab is
				// selected.
				if (item!=null){
					Control ct_item = item.getControl();
					ct_item.setFocus();
				}	
			}
	   	});
	    MenuItem separatorsw3 = new MenuItem(switchMenu, SWT.SEPARATOR);
        separatorsw3.setEnabled(true);

		MenuItem CtabItems = new MenuItem(switchMenu, SWT.PUSH); 
	    CtabItems.setText("Tab Items\tCtrl+3");
	    CtabItems.setAccelerator(SWT.CTRL + '3');
	    CtabItems.setEnabled(true);
	    CtabItems.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				CTabFolder fvFolder = getViewerPanel().getFolder();
				CTabItem[] items = fvFolder.getItems();
				
				int length = items.length;
				// With no tabs there is nothing to choose from.
				if (length==0)
					return;
				String[] tabArray = new String[length]; 
				for (int ii=0; ii<length;ii++){
					CTabItem item = items[ii];
					item.getControl();
					tabArray[ii]=item.toString();
				}
	
				CommitPrgChanges commit = new CommitPrgChanges();
				String tabsFile =Install.getEditor_CTabLog();
				File tempFile = new File(tabsFile);
				// Any earlier list file is deleted, so the dialog shows only the current tabs.
				if (tempFile.exists())
					tempFile.delete();
				
	            for (int j2 = 0; j2 < tabArray.length; j2++) {
	                // Tabs are shown as "Tab Item …". The chosen line is turned back to "CTabItem
	                // …" so it matches items[ii].toString().
	                tabArray[j2] = tabArray[j2].replace("CTabItem ", "Tab Item ");

	            }
				commit.writeArrayToFile(shell, tabArray, tabsFile);
				boolean verify = false;
				String title = "Tab Items selection dialog";
				ButtonSelectionSingleDlg selectionDlg = new ButtonSelectionSingleDlg(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,verify,title);
				String my_selection = selectionDlg.open(tabsFile);
				// null means no tab was chosen.
				if (my_selection==null)
					return;

            	my_selection=my_selection.replace("Tab Item ", "CTabItem ");	
				for(int ii=0; ii<length;ii++){
					org.eclipse.swt.widgets.Control tabControl = items[ii].getControl();
					// If two tabs give the same text, the first one wins.
					if (items[ii].toString().equals(my_selection))
					{
						fvFolder.setSelection(items[ii]);
						tabControl.setFocus();
						break;
					}		
				}
				tempFile.delete();
			}
	   	});

	    MenuItem separatorsw4 = new MenuItem(switchMenu, SWT.SEPARATOR);
        separatorsw4.setEnabled(true);

				
		MenuItem editorItems = new MenuItem(menuBar, SWT.CASCADE);
		editorItems.setText("&Window");
		editorItems.setEnabled(true);

		Menu editorItemsMenu = new Menu(shell,SWT.DROP_DOWN);
		editorItems.setMenu(editorItemsMenu);
		editorItemsMenu.addMenuListener(new WindowListListener(editorItemsMenu,getShell()));
	 
		// The Window menu is registered with Install so code outside this class can reach it.
		Install.setSwitchEditorItemMenu(editorItemsMenu);
				
		/*
		 * Help options for menu bar
		 */
		
		//Help option as cascade
		MenuItem helpItem = new MenuItem(menuBar,SWT.CASCADE);
		helpItem.setText("&Help    ");
		Menu helpMenu = new Menu(shell,SWT.DROP_DOWN);
		helpItem.setMenu(helpMenu);
		String[] helpStrings={"Readme first","Help Contents","Search Internet","Updates and News","About IBM Migration Utility Explorer"};
		
		MenuItem _readme = new MenuItem(helpMenu,SWT.PUSH);
		_readme.setText(helpStrings[0]);
		_readme.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				Program.launch(Install.productReadmeDocument.toString());
			}
		});
        MenuItem separatori0 = new MenuItem(helpMenu, SWT.SEPARATOR);
        separatori0.setEnabled(true);

		MenuItem _helpcontent = new MenuItem(helpMenu,SWT.PUSH);
		_helpcontent.setText(helpStrings[1]);
		_helpcontent.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				openHelpShell(shell);
			}
		});

        MenuItem separatori1 = new MenuItem(helpMenu, SWT.SEPARATOR);
        separatori1.setEnabled(true);

				
		MenuItem _internet = new MenuItem(helpMenu, SWT.PUSH);
		_internet.setText(helpStrings[2]+"\tCtrl+I");
		_internet.setAccelerator(SWT.CTRL + 'i');
		_internet.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
				Program.launch("https://www.google.com");
				shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
			}
		});

     	MenuItem separator1b = new MenuItem(helpMenu, SWT.SEPARATOR);
     	separator1b.setEnabled(true);
		
		MenuItem _updates = new MenuItem(helpMenu, SWT.PUSH);
		_updates.setText(helpStrings[3]+"\tCtrl+U");
		_updates.setAccelerator(SWT.CTRL + 'u');
		_updates.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
				Program.launch(Install.productUpdatesAndNews.toString());
				shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
			}
		});

        new MenuItem(helpMenu, SWT.SEPARATOR);
        separator1b.setEnabled(true);
		
		MenuItem _aboutGui = new MenuItem(helpMenu, SWT.PUSH);
		_aboutGui.setText(helpStrings[4]);
		_aboutGui.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				AboutGuiDialog aboutGui = new AboutGuiDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
				aboutGui.open();
			}
		});
		
		MenuItem _printTreeData2 = new MenuItem(helpMenu, SWT.PUSH);
		_printTreeData2.setText("Print TreeData Main Tree to Log");
		_printTreeData2.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_printTreeData2):: ENTER");
				boolean useGuiLog = true;
				Logger outLog = new Logger(true, 5, "PrintTreeData");
				Tree.printTreeNode(getFilesPanel().getDataTree(), 0, outLog );				
				Guilog.out_println("MainGui::widgetSelected(_printTreeData2):: EXIT");
			}
		});
		
		MenuItem _printSearchTree = new MenuItem(helpMenu, SWT.PUSH);
		_printSearchTree.setText("Print Selected Search Result Tree");
		_printSearchTree.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_printSearchTree):: ENTER");
				boolean useGuiLog = true;
				Logger outLog = new Logger(true, 5, "PrintTreeData");
				Install.mainFilesPanel.printSelectedSearchTree(outLog);				
				Guilog.out_println("MainGui::widgetSelected(_printSearchTree):: EXIT");
			}
		});
		shell.setMenuBar(menuBar);

		// Listeners
		Listener closeListener = new MainCloseListener(this);
		// Close requests go through MainCloseListener, which can read exit_option.
		shell.addListener(SWT.Close,closeListener);

		shell.addFocusListener(
			new FocusAdapter(){
				public void focusGained(FocusEvent event) {
					final String prefixStr="::MainGui::focusGained:: ";
					Guilog.out_println(prefixStr+"ENTER");
					Guilog.out_println(prefixStr+"EXIT");
	 
				}
				
				public void focusLost(FocusEvent event) {
					final String prefixStr="::MainGui::focusLost:: ";
					Guilog.out_println(prefixStr+"ENTER");
					Guilog.out_println(prefixStr+"EXIT");
				}
			});

		shell.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println("MainGui::widgetDisposed::shell:: ENTER");
	
				Guilog.out_println("MainGui::widgetDisposed::shell:: EXIT");
			}
		});
		
		shell.addShellListener(new ShellAdapter(){
			public void shellActivated(ShellEvent event){
				String prefixStr= "::MainGui::shellActivated:: event="+event.toString();
				Guilog.out_println(prefixStr+"ENTER");
				// Activation and deactivation keep the static main-shell-active flag in step with
				// the shell.
				setMainShellActive(true);
				Guilog.out_println(prefixStr+"EXIT");
				Guilog.out_flush();
				return;
			}

			public void shellDeactivated(ShellEvent event){
				String prefixStr= "::MainGui::shellDeactivated:: event="+event.toString();
				Guilog.out_println(prefixStr+"ENTER");
				setMainShellActive(false);
				Guilog.out_println(prefixStr+"EXIT");
				Guilog.out_flush();
				return;
			}
		});

		_open.addSelectionListener(new QueSelectionTreeModified(){
			
			public void doit(File filePath, OpenDialog openDialog) {
				openDirIntoTree(filePath, openDialog);
			}
			
			public void run(SelectionEvent event) {
				Guilog.out_println("MainGui: before openDialog construct");
				OpenDialog openDialog = new OpenDialog(shell);
				File file = openDialog.open(shell, ftpDialog);
				// null means the open dialog was cancelled.
				if (file != null) {  
					Guilog.out_println("MainGui: after openDialog construct, selected file system="
						+ file.toString());
					doit(file, openDialog);
				}				
			}
		});
		
		_openMultiDir.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				 // Install.mainGui was set to this object at the start of the constructor, so this
				 // is the same shell.
				 DisableJob disableJob = new DisableJob(Install.mainGui.shell);
  		      	try{
  		      		display.syncExec(disableJob);
  		      		// If the shell could not be disabled, the message is shown and the dialog is
  		      		// not opened. finally re-enables the shell only if it was actually disabled.
  		      		if(disableJob.getFailed())
  					{
  					TroubleWidget.open(shell,disableJob.getMessage());
  					return;
  					}
  		      		doit();
  		      	}finally {
  		      		if (disableJob.getDisabled())
  	      	  			{
  	      	  			EnableJob enableJob = new EnableJob(Install.mainGui.shell);
  	      	  			display.syncExec(enableJob);
  	      	  			}
  		      	}
  		      }
			public void doit(){
		      		OpenMultiDirsDialog openMultiDialog = new OpenMultiDirsDialog(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,"Open Multiple Directories Dialog");
		      		
		      		String parentDir = openMultiDialog.open(Install.runFolder.toString(),"Select");
		      		Guilog.out_println("MainGui::MainGui:: parentDir="+parentDir);
		      		}
		});
		
		startNotifiers();
		
		Guilog.out_println("MainGui::MainGui:: before shell.open listener call");
		// The shell is packed, then maximised, then opened. The tree build below is queued only
		// after that.
		shell.pack(true);
		shell.setMaximized(true);
		shell.open();
		FindPDFViewer.find(display,shell);
		
		MainShellBuild mainBuild = new MainShellBuild(shell,getFilesPanel(),ftpDialog);
		File tempFile = new File(Install.openDirsList);
		
		Guilog.out_println("MainGui::MainGui:: (1) exists=="+tempFile.exists()+" for file "+tempFile);
	
		// Carries this MainGui and the verification result into GuiWindow.refreshAllWidgets when
		// the job loop runs it.
		class RefreshJob implements Runnable {
			private MainGui _mainGui;
			private boolean _verifiedZos;
			
			public RefreshJob(MainGui i_mainGui, boolean verifiedZos) {
				_mainGui = i_mainGui;
				_verifiedZos = verifiedZos;
			}
			public void run() {
				
				GuiWindow.refreshAllWidgets(_mainGui, _verifiedZos);
			}
		}
		
		@SuppressWarnings("unchecked")
		class MainBuildJob extends RunnableWithResult{
			MainShellBuild mainBuild;
			Shell dialogShell;
			boolean verifiedZos;

			public MainBuildJob(MainShellBuild i_mainBuild){
				mainBuild = i_mainBuild;
				verifiedZos = false;
			}
			public void run(){
				Guilog.out_println("MainBuildJob::run:: ENTER");
				DisableJob disableJob = new DisableJob(shell);
				boolean buildFailed=false;
				try {
					display.syncExec(disableJob);
					if(disableJob.getFailed())
					{
						TroubleWidget.open(disableJob.getMessage());
						return;
					}

					Guilog.out_println("MainGui::MainGui:: Install.productLicenseVerified=="+Install.productLicenseVerified);
					// Verification runs only while the productLicenseVerified directory is
					// missing. Creating that directory on success is what makes later launches
					// skip this block.
					if (!Install.productLicenseVerified.exists()){
						String verified_zOS=null;
						try {
							// The verify flag is raised only while verifyZos() runs. The finally
							// block always lowers it, even if verification throws.
							Install.setFtpOpenForVerify (true);
							verified_zOS=verifyZos();
						}finally
						{
							Install.setFtpOpenForVerify (false);
						}

						// A non-null result is the failure message. The temp directory is removed.
						// The profile and JES directories are deleted only when their static flags
						// are false, so directories that already existed are kept.
						if (verified_zOS!=null){
							File tempDir = Install.tempDir;
		        	 		FileService.recursiveDeleteDirs(tempDir);	
		        	 		
		        	 		if (!userProfiles_existed)
		        	 			FileService.recursiveDeleteDirs(Install.userProfilesDirNew);
		        	 		
		        	 		if (!userJesFolders_existed)
		        	 			FileService.recursiveDeleteDirs(new File(Install.getJesFolderBase()));
		        	 		
		        	 		TroubleWidget.open(shell,"Launching of IBM Migration Utility Explorer terminated due to verification error.\nThe following message was received:\n\n"+verified_zOS);
							// The LocalRuntimeException handler below catches this, marks the
							// build failed and so triggers cleanUp(). It shows no second dialog
							// because the message was just displayed.
							throw new LocalRuntimeException("Verification did not complete.");
						} 
						verifiedZos = true;
							TroubleWidget.open("Verification of IBM Migration Utility Explorer was successful.\n\nIBM Migration Utility Explorer is ready. Click OK to continue.");
							// The marker directory is created after the success message, so the
							// next launch skips verification.
							Install.productLicenseVerified.mkdir();
							File tempDir = Install.tempDir;
							FileService.recursiveDeleteDirs(tempDir);
							File newfile = new File(Install.openDirsList.toString());
							// After the first verification the open-directories list is reset to
							// an empty file, so the build opens no directories. If the file did
							// not exist it stays absent.
							if (newfile.exists()) {
								newfile.delete();
								Install.createFile(newfile);
							}
					}	
					// Font databases and the progress dialog are created on the UI thread.
					// dialogShell is kept so finally can dispose it; it stays null if the job ends
					// before this point.
					display.syncExec(new Runnable(){
						public void run(){
							String prefsJesV=Install.userJesTabTreeNew.toString();
							createAllFontsDatabase(prefsJesV);
							String prefsEditor=Install.userPengiEditorNew.toString();
							createFixedFontsDatabase(prefsEditor);
							FeedbackDialog feedbackDialog = new FeedbackDialog(display, shell,"Building the Mainshell Tree");
							dialogShell = feedbackDialog.getDialogShell();
						}
					});

					long startTimeMs = System.currentTimeMillis();
					File tempFile = new File(Install.openDirsList);
					Guilog.out_println("MainGui::MainGui:: (2) exists=="+tempFile.exists()+" for file "+tempFile);
					mainBuild.open();
					// The warm start file is deleted only after mainBuild.open() returns normally.
					// An exception during the build leaves it in place.
					Install.warmStartFile.delete();
					long endTimeMs = System.currentTimeMillis();
					Guilog.out_println("MainGui::MainBuildJob:: tree build time to complete="+(endTimeMs-startTimeMs));
					// The tree is sorted with its own comparator before the expanded state is
					// saved, so the saved state follows the displayed order.
					getFilesPanel().getDataTree().sort(getFilesPanel().getDataTree().getComparator());
					
					NodeFactory.saveExpandedState(((TreeData)getFilesPanel().getDataTree().getRootData()).getTreeNode());

					display.syncExec(new Runnable(){
						public void run(){
							if (getFilesPanel() != null){
								getFilesPanel().addFolderListener();
							}
							Tree<TreeData> dataTree = getFilesPanel().getDataTree();
							FolderData rootData = (FolderData)dataTree.getRootData();
							// Each sort item is disabled only when it names the order already
							// recorded on the root data. Example: name sequence, ascending gives
							// Name (A) disabled and Name (D), Date (A) and Date (D) enabled. These
							// values replace the ones set from the marker directories while the
							// menu was built.
							if (!_sortbyNameA.isDisposed())
								_sortbyNameA.setEnabled(rootData.getDscendingOrder() || !rootData.getNameSequence());
							if (!_sortbyNameD.isDisposed())
								_sortbyNameD.setEnabled(!rootData.getDscendingOrder() || !rootData.getNameSequence());
							if (!_sortbyDateA.isDisposed())
								_sortbyDateA.setEnabled(rootData.getDscendingOrder() || !rootData.getDateSequence());
							if (!_sortbyDateD.isDisposed())
								_sortbyDateD.setEnabled(!rootData.getDscendingOrder() || !rootData.getDateSequence());
							
							if (Install.mainGui.getSortByNameA()){
								getFilesPanel().setColumn1ToolTip("There are " + getFilesPanel().getTree().getItemCount() + " opened directories.\nDirectory node names are sorted in descending sequence");
							}
							else{
								getFilesPanel().setColumn1ToolTip("There are " + getFilesPanel().getTree().getItemCount() + " opened directories.\nDirectory node names are sorted in ascending sequence");
							}
							// The widget refresh is queued on the same job loop that runs this
							// job, so it starts after this job finishes. It receives whether
							// verification happened during this launch.
							Install.jobLoop.addJob(new RefreshJob(MainGui.this, verifiedZos));
						}});
					display.syncExec(new Runnable(){
						public void run(){
							
							File archiveRenameLog = new File(Install.historyDir+File.separator+Install.archiveFilesRenameLog);
							// The archive rename pass runs only while the rename log is absent
							// from historyDir.
							if ( ! archiveRenameLog.exists()){
								ArchiveRenameService.recursiveRenameArchiveWithProgress(shell,new File(projectDir));
							}
						}
					});
						
				} 
				catch( LocalRuntimeException ex){
					buildFailed =true;
					String msg = "MainGui::MainBuildJob:: RuntimeException Caught"+System.lineSeparator()+System.lineSeparator()+ex.getMessage();
					msg +=System.lineSeparator()+StackTrace.toString(ex);		
					Guilog.out_println(msg+System.lineSeparator()+
							"MainGui::MainBuildJob:: show SysErrDialog");
					Guilog.out_flush();
					return;
				}
				catch( RuntimeException ex){
					buildFailed =true;
					String msg = "MainGui::MainBuildJob:: RuntimeException Caught"+System.lineSeparator()+System.lineSeparator()+ex.getMessage();
					msg +=System.lineSeparator()+StackTrace.toString(ex);		
					Guilog.out_println(msg+System.lineSeparator()+
							"MainGui::MainBuildJob:: show SysErrDialog");
					Guilog.out_flush();
					SysErrDialog dialog = new SysErrDialog(ex);
					dialog.open(msg);
					return;
				}	
				finally{
					
					// Runs on every exit path, including the early return when disabling the shell
					// failed.
					display.syncExec(new Runnable(){
						public void run(){
								if (dialogShell!=null)
									dialogShell.dispose();
						}
					});
					// The shell is re-enabled only if DisableJob reports that it actually disabled
					// it.
					if (disableJob.getDisabled())
					{
						EnableJob enableJob = new EnableJob(shell);
						display.syncExec(enableJob);
					}
					// On failure cleanUp() runs on a new plain thread, not inside this job on the
					// job loop.
					if (buildFailed){
						Guilog.out_println("MainBuildJob::run:: buildFailed condition");
						class CleanUpJob implements Runnable
						{
							public void run()
							{
								cleanUp();
							}
						}
						Thread launcher = new Thread(new CleanUpJob());
						launcher.start();
					}
					Guilog.out_println("MainBuildJob::run:: EXIT");
				}
			}
		}
		final MainBuildJob mainBuildJob = new MainBuildJob(mainBuild);
		// The tree build is queued through asyncExec, so it starts only after this constructor has
		// returned and the display loop is running. The job makes its UI changes with syncExec,
		// and those calls need that loop to be turning.
		display.asyncExec(new Runnable(){
			public void run() {
				Install.jobLoop.addJob(mainBuildJob);
			}});

	}
}
