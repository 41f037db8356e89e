/*
 * Starts the desktop application and owns its main window. A static main collects the work folder,
 * marker files and stored limits, then builds the window. The constructor creates three background
 * job loops and the full menu bar with its handlers, then queues a build job that fills the
 * left-hand directory tree. Handlers do tree work inside NodeFactory's shared lock and change
 * widgets on the UI thread through display.syncExec. Most shared state sits in static fields here
 * and on Install. Shutdown goes through cleanUp, which stops threads and loops before clearing the
 * flag that ends runLoop.
 */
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
import dialogues.DialogForThread;
import pelmeLor.InstanceLimitException;
import treeData.TreePathType;
import dialogues.RemoteVerifyDialog;
import miraTro.ListFilesMultiple;
import runWithProgress.VerifyImuOnZos;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;
import logos.LoadLogoImage;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import dialogues.ImportWorkFolderDialog;
import dialogues.ReadmeFirstDialog;
import dialogues.UpdatesAndNewsDialog;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.eclipse.swt.SWTException;
import miraTro.CreateFixedFontDatabase;
import miraTro.LaunchWithProgress;
import run.BuildUserProfiles;
import run.InfoWidget;
import run.VerifyWorkFolderCredentials;
import screens.LicenseScreen;
import documents.DocumentInterface;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.TreeMap;
import teldaTor.FontPreferenceReader;
import teldaTor.ParamException;
import miraTro.CreateAllFontDatabase;
import miraTro.ReadFileBytes;
import pelmeLor.ByteArray;
import pelmeLor.ColorResource;
import pelmeLor.FontResource;
import swtUtil.ForceActiveJob;

/**
 * Most fields are static, so the display, log stream, notifiers, busy-flag thread and run-loop
 * flag are shared by the whole process. Menus, font settings and the sub-shell registry belong to
 * the instance. Install.mainGui points at the instance built by main, and other code reaches the
 * window through it.
 */
@SuppressWarnings("all")
public class MainGui {
	
	/**
	 * One entry of the sub-shell registry. It holds a single shell reference, and entries are
	 * matched by reference identity in removeSubShellInstance and getSubShellInstanceId. It is a
	 * non-static inner class, so addSubShellInstance creates entries with this.new.
	 */
	public class InstanceControl{
    	Shell controlInstance=null;
    }
	private static final String _classStr="MainGui";
	/**
	 * Read at the top of every pass of runLoop and cleared by the StopLoopJob that cleanUp posts.
	 * It is volatile so the UI thread sees the cleared value right after display.wake returns it
	 * from sleep.
	 */
	private static volatile boolean _runGuiLoop=true; 
	/**
	 * Captured once, when the class loads, from the user.dir system property. Later changes to
	 * that property do not affect it.
	 */
	public static  File homeDir = new File(System.getProperty("user.dir"));
	/**
	 * Created first thing in main, before any widget or dialog exists. Every syncExec, asyncExec
	 * and wake call in this class goes through it, so no instance may be built before main assigns
	 * it.
	 */
	public 	   static  Display display;
	/**
	 * Final and assigned once in each constructor. The main constructor also calls
	 * shell.setData(this), so code that holds only the Shell can get back to this object.
	 */
	public final Shell shell; // main shell
	
	private MainBody  _mainShellBody;
	/**
	 * Set from LoadLogoImage.newFolderFlag inside getWorkFolder. main clears it when the user
	 * completes a work folder import. If it is still true, main calls verifyWorkFolder and passes
	 * it to BuildUserProfiles.build.
	 */
	public 	   static   boolean newWorkFolder;
	/**
	 * A single FTP connection dialog made by the constructor and shared with the open, compare,
	 * search, send and verify code paths. The hidden-shell constructor leaves it null.
	 */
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
	/**
	 * Runs _refreshBusyFlag. main starts it just before the window is built, and closeBusyFlag
	 * stops it. It is static so both the constructor's failure path in main and cleanUp can reach
	 * it.
	 */
	public static Thread busyThread;
	/**
	 * exit option variables
	 */
	public String  		exit_option;
	/**
	 * The possible values of exit_option, which starts as the none marker. The Exit item sets the
	 * exit value just before shell.close, and New Directory sets the create value before its
	 * dialog opens.
	 */
	public final String exit_main_gui="Exit";
	public final String exit_main_gui_none="<none>";
	public final String close_all="Close All";
	public final String create_dir="Create Dir";
	public static String _logFilename;
	/**
	 * Set by getWorkFolder, where null means the user cancelled and main stops. It is copied into
	 * Install.projectFolder, and MainBuildJob also passes it to the archive rename pass.
	 */
	public  static String projectDir;
	/**
	 * Set only when setEclipseLog redirects System.out and System.err to the log file. It stays
	 * null when the IDE marker file exists. The constructor hands it to GuilogViewer.
	 */
	public static PrintStream _logPrStream=null;
	/**
	 * Reset to false by main just before the license acceptance check.
	 */
	public static boolean IMU_Verified=false;
	
	/**
	 * Last chosen sort, written together by the four sort handlers. Each click sets exactly one of
	 * the four sortby flags true. date_sequence and dscending_order give the order kind and
	 * direction of that choice.
	 */
	private boolean date_sequence = true;
	private boolean dscending_order = true;
	private boolean sortbyNameA = false;
	private boolean sortbyNameD = false;
	private boolean sortbyDateA = false;
	private boolean sortbyDateD = false;
	
	/**
	 * Sort menu items whose enabled state shows the active sort: the item for the current order is
	 * disabled and the other three are enabled. They stay null until the constructor builds them,
	 * and the getters below check for that.
	 */
	private MenuItem _sortbyNameA=null;
	private MenuItem _sortbyNameD=null;
	private MenuItem _sortbyDateA=null;
	private MenuItem _sortbyDateD=null;
	/**
	 * F5 refresh item. setRefreshDisabled shows _refreshImage on it and setRefreshEnabled removes
	 * the image. The image is disposed together with the item through ImageDisposeListener.
	 */
	private MenuItem _refreshItem=null;
	private ImageResource _refreshImage;
	/**
	 * Static so that the static stopNotifiers can reach them. It is called both from cleanUp and
	 * from main's recovery path when the constructor fails.
	 */
	public static LoggingErrorNotifier _guilogNotifier;
	public static LoggingErrorNotifier _loggerNotifier;
	
	private MenuItem fontItem=null;
	/**
	 * Font and colors loaded from the preference file. The default font properties below hold the
	 * tree's original font and colors. _treeUseSysDefaultFont decides which pair the tree and the
	 * color reset use.
	 */
	private FontProperties _fontProp;
	private FontProperties _treeDefaultFontProp;
	private boolean _treeUseSysDefaultFont;
	/**
	 * Must be assigned before initTreeFont runs, because the preference file name is built from
	 * it. The constructor sets it from Install.userMainshellTreeNew just before that call.
	 */
	private String _prefsDir;
	/**
	 * Parsed preference file, created in initTreeFont. updateFontPreferences edits its map and
	 * writes the whole file back, so it is null until the tree font has been initialised.
	 */
	private TeldaTor _teldaTor;
	/**
	 * Created in main after Logger's static members are set up. Constructing it earlier would find
	 * the Logger uninitialised.
	 */
	public static Logger outLog;
	
	/**
	 * Reset at the start of every runLoop pass and set by either runtime exception handler. It
	 * therefore reflects only the most recent pass.
	 */
	private boolean _caughtRuntimeException=false;
	/**
	 * Runnable executed by busyThread. closeBusyFlag calls kill on it before interrupting and
	 * joining that thread.
	 */
	private static RefreshBusyFlag _refreshBusyFlag;
	/**
	 * Maximum registry size. addSubShellInstance throws once 64 entries are present, so the 65th
	 * shell is refused.
	 */
	private static final int _controlInstanceLim=64;
	/**
	 * Registry of open sub-shells, kept most-recent-first: index 0 is the shell added or moved
	 * last. Every access goes through the methods below.
	 */
	private ArrayList<InstanceControl> _controlInstanceArray = new ArrayList<>(0);
	/**
	 * volatile, so a write on one thread is seen by reads on other threads.
	 *
	 * Static, so the flag is shared by every MainGui instance even though it is set through an
	 * instance method.
	 */
	private static volatile boolean _mainshellActive=true;
	/**
	 * Null until the first Open with Text Editor. That first use seeds it with user.home, and each
	 * later pick moves it to the chosen file's base path.
	 */
	private String _lastEditFileDir;
	/**
	 * When false, a failed verification deletes the matching directory.
	 *
	 * Stays true unless BuildUserProfiles reports the folder as missing.
	 */
	private static boolean userProfiles_existed=true;
	/**
	 * Same role as userProfiles_existed, for the folder at Install.getJesFolderBase(). main copies
	 * it from BuildUserProfiles, and a failed verification deletes that folder only when this is
	 * false.
	 */
	private static boolean userJesFolders_existed=true;
	
	/** Only the sub-shell registry, on a hidden shell, for run.TextEditor.main; no main window is built. */
	public MainGui(Display i_display){ shell=new Shell(i_display); ftpDialog=null; }
	
	/**
	 * MainGui
	 * @param i_shell : main shell
	 */
	@SuppressWarnings("unchecked")
	public MainGui(Shell i_shell){
		// Global wiring comes first. This instance is published in Install.mainGui, three GUI
		// locks are created, and three job loops are started at once, so every handler and the
		// queued build job find them ready. This must run on the UI thread after main has assigned
		// MainGui.display.
		final  String prefixStr="MainGui::MainGui:: ";
		Guilog.out_println("MainGui: homeDir="+MainGui.homeDir);
		System.err.println("MainGui: Guilog.print="+Guilog.print);
		// Set before any panel or dialog is created, because several of them reach this window
		// through Install.mainGui during their own construction.
		Install.mainGui=this;
		Install.guiLock = new GuiLock();
		Install.ftpLock = new GuiLock();
		Install.refreshLock = new GuiLock();
		// Each job loop is started immediately after it is created. cleanUp later calls
		// terminateIt and join on all three in the same order.
		Install.jobLoop = new JobLoop("Install.JobLoop");
		Install.jobLoop.start();
		Install.jobLoop2 = new JobLoop("Install.JobLoop2");
		Install.jobLoop2.start();
		Install.jobLoopSearch = new JobLoop("Install.JobLoopSearch");
		Install.jobLoopSearch.start();
		
		
		Install.initOpSysInfo();
		
		// NodeFactory statics are set before the files panel below creates any tree node.
		NodeFactory.initStaticMembers();
		
		// Cursor shapes are built from the static display. The wait and arrow cursors used by many
		// handlers come from CursorShape afterwards.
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
		// Lets code that holds only this Shell recover the MainGui object through getData.
		shell.setData(this);
		
		// Starts as the none marker, so a close that did not come from Exit or New Directory can
		// be told apart.
		exit_option=exit_main_gui_none;
		//ftp options dialog
		ftpDialog = new ConnectDialogFTP (shell, SWT.DIALOG_TRIM);
		// Registered globally right after creation, so code that does not get ftpDialog as a
		// parameter can still use the same connection dialog.
		Install.setFtpDialog(ftpDialog);
		// The default code set object is registered in Install before the panels below are
		// created.
		LocalDefaultCodeset localDefaultCodeset=new LocalDefaultCodeset(shell, "default", null);
		Install.setLocalDefaultCodeset(localDefaultCodeset);
		//undelete
		undodel=new UndoDeleteManager();
		// The menu handlers below replace both managers with new ones on every click.
		redodel=new RedoDeleteManager();
		// combine writes a combined image file and returns its name, which becomes the window
		// icon. An IOException is only printed, and the shell keeps its default icon.
		OverlayWatermark overlayImage = new OverlayWatermark();
		try {
			String imageFileName = overlayImage.combine(display);
			Image image = new Image(display,imageFileName);
			shell.setImage(image);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Initial bounds cover the primary monitor's client area from the origin. The window is
		// packed and maximized again just before it opens.
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getClientArea();
		shell.getBounds();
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
		
		// The body is created first so the toolbar and both panels can be its children.
		// composeBody lays them out, and the files panel is stored in Install before the director
		// is built.
		_mainShellBody = new MainBody(shell,SWT.NONE);
		ToolBar _toolbar = new ToolBar(_mainShellBody,SWT.HORIZONTAL);
		MainshellFilesPanel mainFilesPanel = new MainshellFilesPanel(_mainShellBody,SWT.NONE);	
		Install.mainFilesPanel=mainFilesPanel;
		ViewerPanel mainFVPanel = new ViewerPanel(_mainShellBody,SWT.NONE);
		
		// getFilesPanel and getViewerPanel delegate to _mainShellBody, so nothing that calls them
		// may run before this line.
		_mainShellBody.composeBody(_toolbar,mainFilesPanel,mainFVPanel);

		//formatviewer panel director
		MainPanelsDirector mainPanelsDirector = new MainPanelsDirector(shell, getFilesPanel(), getViewerPanel());
		// The director, which knows the focused tree, is published in Install. The collapse,
		// expand and archive sync handlers later ask it for trees.
		Install.setMainPanelsDirector(mainPanelsDirector);
		/*
		 *  Main menu
		 */
		Menu menuBar = new Menu(shell, SWT.BAR);
		// The whole bar is built and every listener attached before setMenuBar puts it on the
		// shell, near the end of the constructor.
		MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		fileItem.setText("&File");
		Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);
		// Its selection listener is added further down, after the shell listeners, and sends the
		// chosen folder to openDirIntoTree.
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
		
		
		// Picks a file with the native dialog and remembers its folder for next time. The editor
		// is started on a thread from Install.threadManager, so the menu returns at once and
		// cleanUp can interrupt and join it.
		editTextFile.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(editTextFile):: ";
				Guilog.out_println(prefixStr+"ENTER");

				FileDialog fd = new FileDialog(shell,SWT.OPEN);
				fd.setText("Edit Text File");
				
				if (_lastEditFileDir!=null)
					fd.setFilterPath(_lastEditFileDir);
				else{
					_lastEditFileDir=System.getProperty("user.home");
					fd.setFilterPath(_lastEditFileDir);
				}
				// Filter index 0 makes *.txt the first choice. The other two entries allow any
				// file.
				String[] filterExt = { "*.txt", "*.*", "*" };
				fd.setFilterExtensions(filterExt);
				fd.setFilterIndex(0);

				final String selectedFile = fd.open();


				// A null result means the dialog was cancelled, so nothing is remembered and no
				// editor is started.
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
					
					// Created through threadManager rather than directly, so cleanUp's
					// interruptAll and joinAll include this editor thread.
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
		// Opens Install.projectFolder in the system file manager. When no project folder is set,
		// nothing happens.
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
		// exit_option is set to the create value before the dialog opens. The dialog gets the
		// files panel and the shared FTP dialog, and the folder it returns is only logged.
		_createNew.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_createNew):: ENTER");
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
        	// Creates the demo directories through a modal dialog that is given the files panel
        	// and the shared FTP dialog.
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
        // All directory closing is handled by MainCloseDirAdapter, which gets this window.
        _close.addSelectionListener(new MainCloseDirAdapter(this));
        
        MenuItem separatorm1 = new MenuItem(fileMenu, SWT.SEPARATOR);
        separatorm1.setEnabled(true);
		
		// The switch image is loaded once here and disposed when the item is disposed.
		_refreshItem = new MenuItem(fileMenu, SWT.PUSH);
		_refreshItem.setText("Refresh Tree\tF5");
		_refreshItem.setAccelerator(SWT.F5);
		_refreshImage = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"On-Off-Switch-001.png");
		_refreshItem.addDisposeListener(new ImageDisposeListener(_refreshImage));
		// The whole refresh runs inside NodeFactory's lock, so other tree edits cannot interleave.
		// Refresh is re-enabled on every top-level node first, so RefreshMainshellTree rescans all
		// of them. Afterwards a folder-modified event is sent once and the flag is cleared.
		_refreshItem.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
					
				synchronized (NodeFactory.getLockObj()) {
					final Tree<TreeData> dataTree = getFilesPanel().getDataTree();
					// A data tree that has been deleted is left alone, and the handler returns
					// before touching TreeControl.
					if (dataTree.isDeleted()){
						Guilog.out_println("MainGuiMainGui::SelectionListener(_refresh):: dataTree.isDeleted(); return");
						return;
					}
					// TreeControl is stored as the data tree's data. Any pending refresh-enable
					// job it holds is run before the nodes are re-enabled.
					final TreeControl treeCtrl = (TreeControl)dataTree.getData();
					if (treeCtrl.getRefreshEnableJob()!=null)
						treeCtrl.getRefreshEnableJob().run();
					for (TreeNode<TreeData> elem : dataTree.getNodes()){
						NodeFactory.enableRefreshDirAll(elem);
					}
				
					RefreshMainshellTree refresh = new RefreshMainshellTree(getFilesPanel().getDataTree(),"RefreshInstance_24");
					refresh.open(shell);

					// The modified event is sent only when the files panel reports a change.
					// Clearing the flag right after sending keeps the next refresh from sending it
					// again.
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
		// Reduces a multi-selection to its first item. Selecting three items and choosing this
		// leaves only the first one selected. A disposed tree or an empty selection is left
		// unchanged.
		_resetTreeSelection.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				org.eclipse.swt.widgets.Tree tree = MainGui.this.getFilesPanel().getTree();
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
		// Picks a foreground color from the active font setting: the tree's original properties
		// when the system default is in use, otherwise the loaded ones. It then resets the color
		// of every child of the main data tree under the node lock.
		_resetTreeNodesColor.addSelectionListener(new QueSelectionTreeModified(false, true) {
			public void run(SelectionEvent event) {
				
				synchronized (NodeFactory.getLockObj()) {
					Color useColor = null;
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
		// Works on whichever tree the director reports as focused, which need not be the main
		// tree. With no focused tree the user is asked to click one first.
		_collapseTreeNodes.addSelectionListener(new QueSelectionTreeModified(false, true){
			public void run(SelectionEvent event){
				
				synchronized (NodeFactory.getLockObj()) {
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
		// Same as collapse, but expands all children of the focused data tree. It also needs a
		// tree to have focus first.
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
		

		// initTreeFont needs both _prefsDir and the files panel's SWT tree, so it is called only
		// after both exist.
		_prefsDir = Install.userMainshellTreeNew.toString();
		initTreeFont();

		// The dialog gets the current and default properties plus the live tree. After it closes,
		// updateFontPreferences stores the chosen font, both colors, and whether the system
		// default is used.
		fontItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				String title = "IMU Explorer Font Chooser";
				FontPropertiesDialog dialog = new FontPropertiesDialog(shell);
				dialog.open(title, _fontProp, _treeDefaultFontProp, _treeUseSysDefaultFont, getFilesPanel().getTree(), _prefsDir);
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
		// Two marker directories in the history folder record the name sort order. The flags are
		// taken from the descending marker, then the markers are reset to the ascending default.
		// Example: with the descending marker present, name (A) starts enabled and (D) disabled,
		// and afterwards only the ascending marker exists.
		sortbyNameA = dscendingSort.exists();
		sortbyNameD=!sortbyNameA;
		ascendingSort.mkdir(); // default state is ascending
		dscendingSort.delete();

		_sortbyNameA = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyNameA.setText("Sort Directory Nodes by Name (A)");
		_sortbyNameA.setEnabled(sortbyNameA);
		_sortbyNameD = new MenuItem(fileMenu, SWT.PUSH);
		_sortbyNameD.setText("Sort Directory Nodes by Name (D)");
		_sortbyNameD.setEnabled(sortbyNameD);
		
		// Records the flags and sorts the root data by ascending name. On the UI thread it
		// disables its own item and enables the other three. The marker directories and column
		// tooltips change only after the sort succeeds.
		_sortbyNameA.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				date_sequence = false; //true implies "date sequence" instead of "file name sequence"
				dscending_order = false;
				sortbyNameA = true;
				sortbyNameD = false;
				sortbyDateA = false;
				sortbyDateD = false;
				Guilog.out_println("MainGui: clicked on sortDirNodes");
				getFilesPanel().getTree();
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = getFilesPanel().getDataTree().getRootData();
					TreeContextMenu.sortNameAscending(shell,rootData, null);
					// Menu enablement goes through display.syncExec, and each item is checked for
					// disposal first, so a handler that runs while the window closes does not
					// touch disposed widgets.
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
					// A LocalException from the sort is shown and ends the handler. The marker
					// directories then keep their previous state.
					TroubleWidget.open(shell,ex.getMessage());
					return;
				}
				// The ascending marker is created and the descending one deleted, so the next
				// startup reads name-ascending from the history folder.
				File ascendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortAscending);
				File dscendingSort = new File(Install.historyDir.toString()+File.separator+Install.maishellTreeSortDscending);
				dscendingSort.delete();
				ascendingSort.mkdir();
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn2ToolTip("");
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.\nDirectory node names are sorted in ascending sequence");
				}
			}
		});
	
		// Mirror of the ascending handler. It writes the descending marker, removes the ascending
		// one, and disables only the name (D) item.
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
					TreeData rootData = getFilesPanel().getDataTree().getRootData();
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
		
		// Date sorts write no marker directories, so only name order is restored at startup. The
		// column 2 tooltip reports the date order and column 1 the directory count.
		_sortbyDateA.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				date_sequence = true; //true implies "date sequence" instead of "file name sequence"
				dscending_order = false;
				sortbyNameA = false;
				sortbyNameD = false;
				sortbyDateA = true;
				sortbyDateD = false;
				getFilesPanel().getTree();
				Tree<TreeData> dataTree = getFilesPanel().getDataTree();
				try{
					TreeData rootData = getFilesPanel().getDataTree().getRootData();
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
				if (getFilesPanel() != null) {
					getFilesPanel().setColumn1ToolTip("There are " + dataTree.getCount() + " opened directories.");
					getFilesPanel().setColumn2ToolTip("Directory nodes are sorted in ascending date sequence");
				}
			}
		});
		
		// Mirror of the date-ascending handler: descending date order, with only the date (D) item
		// disabled.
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
					TreeData rootData = getFilesPanel().getDataTree().getRootData();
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
        // Runs the modal export dialog on the files panel. The folder it returns is only logged.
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
		// The same import dialog serves two items. Here only spool-folder merging is turned on;
		// the next item turns on only user-profile merging.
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
		// Mirror of the previous item: user profiles merged, spool folders left alone.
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
		// Shows the node count of the main data tree, as computed by NodeFactory.getNodeCount, in
		// a status widget.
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
		// exit_option is set before close, so the SWT.Close listener added later sees that the
		// close came from this item.
		_exit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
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
		// A new manager is created on each click. Undo runs and is then verified, and the item is
		// re-enabled through syncExec, which skips it if it has been disposed.
		_udelete.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				undodel=new UndoDeleteManager();
				boolean more_undos=undodel.undoDelete(shell);
				more_undos=undodel.undoVerify(shell);
				gui_setEnabled(_udelete,true);
			}
		});
		// Mirror of undo using RedoDeleteManager and its own verify step.
		_rdelete.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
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
		// The connection dialog is opened on a managed thread, so the menu returns at once and
		// cleanUp can interrupt it.
		connSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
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
		// Receives the menu bar and the redirected log stream, which is null when logging was not
		// redirected. The viewer is opened immediately, before the Tools menu is added.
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
		
		// The dialog reads and writes a current-limit file and a history file in the history
		// folder. Its result replaces Install.archiveFileLimit, which main also reloads from the
		// same current-limit file at startup.
		archiveFileLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Archive File Limit Manager");
				
		        String archiveCurrentLimit = Install.historyDir.toString() + File.separator + Install.archiveFileCurrentLimit;
		        String archiveLimitsHistory = Install.historyDir.toString() + File.separator + Install.archiveFileLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "ArchiveFilesLimit.html";
		        limitDialog.open(archiveCurrentLimit,archiveLimitsHistory, Install.archiveFileLimit, helpFile);
                // Read right after the dialog opens, so the returned value applies at once,
                // without a restart.
                Install.archiveFileLimit = limitDialog.getArchiveLimit();
			}
		});		
    	MenuItem dialogHistoryLimit = new MenuItem(optionsMenu, SWT.PUSH);
    	dialogHistoryLimit.setText("Manage Dialogs History Limit");
    	dialogHistoryLimit.setEnabled(true);

    	// Same pattern as the file archiving limit, but for Install.historyEntriesLimit. main
    	// reloads that value from archiveCurrentLimit at startup.
    	dialogHistoryLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Dialogs History Limit Manager");
                limitDialog.setLabelMsg("History Limit number");
				
				
		        String archiveCurrentLimit = Install.historyDir.toString() + File.separator + Install.archiveCurrentLimit;
		        String archiveLimitsHistory = Install.historyDir.toString() + File.separator+ Install.archiveLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "ArchiveDialogsLimit.html";
		        
		        limitDialog.open(archiveCurrentLimit,archiveLimitsHistory, Install.historyEntriesLimit, helpFile);
                Install.historyEntriesLimit = limitDialog.getArchiveLimit();
			}
		});		
    	
		// manage log file size limit
    	MenuItem logSizeLimit = new MenuItem(optionsMenu, SWT.PUSH);
    	logSizeLimit.setText("Manage Log File Size Limit");
		logSizeLimit.setEnabled(true);
		
		// Same pattern for Install.LogFileSizeLimit, which main reloads from
		// logFileSizeCurrentLimit at startup.
		logSizeLimit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog limitDialog = new ArchiveLimitDialog(shell,0, "Log File Size Manager");
				limitDialog.setLabelMsg("Log Size Limit");
				limitDialog.setUserLimit(100000);

		        String logSizeCurrentLimit = Install.historyDir.toString() + File.separator + Install.logFileSizeCurrentLimit;
		        String logSizeLimitsHistory = Install.historyDir.toString() + File.separator+  Install.logFileSizeLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "LogFileSizeLimit.html";
		        
		        limitDialog.open(logSizeCurrentLimit,logSizeLimitsHistory, Install.LogFileSizeLimit, helpFile);

                Install.LogFileSizeLimit=limitDialog.getArchiveLimit();
			}
		});		
    	
		// archive log retain
    	MenuItem archiveLogRetain = new MenuItem(optionsMenu, SWT.PUSH);
    	archiveLogRetain.setText("Manage Archive Retain Option");
		archiveLogRetain.setEnabled(true);
		
		// A cancelled dialog leaves both retain settings unchanged.
		archiveLogRetain.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLogRetainDialog retainDialog = new ArchiveLogRetainDialog(shell,0, "Archiving Log Retain Manager");				
				retainDialog.setUserLimit(1440);
				retainDialog.setDeleteOnExit(false);
				retainDialog.open();
				if (! retainDialog.getCancelled())
				{
					// The dialog value is multiplied by 60 times 1000, so an entry of 5 is stored
					// as 300000.
					Install.archiveLogRetainLimit = retainDialog.getArchiveLimit() * 60 * 1000;
					Install.archiveLogDeleteOnExit = retainDialog.getDeleteOnExit();
				}
			}
		});		
    	
		// Tree size limits
	    MenuItem setNodeCntItem2 = new MenuItem (optionsMenu,SWT.PUSH);
	    setNodeCntItem2.setText("Manage Tree Size Limits");
	    // Runs on a managed thread inside NodeFactory's lock and returns if the shell has been
	    // disposed. The limits dialog gets the main data tree.
	    setNodeCntItem2.addSelectionListener(new SelectionAdapter(){
	    	public void widgetSelected(SelectionEvent event){
				class Job implements Runnable {			
		     		public void run() {
		     			
						synchronized (NodeFactory.getLockObj()) {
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

		// Edits the macro exceptions history file with update and archive on and verify off.
		// Checked items are removed.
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

					// Like the exceptions manager, but with verify on and add mode on, for the
					// macro search list file.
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

					// Edits the open-directory history file. Checked items are removed when the
					// action button is used.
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
							// Opens the global templates folder in the tree. The folder is created
							// if missing. If it is already active, its node is expanded and
							// selected. Otherwise a temp folder is chosen, the folder is recorded
							// as active, and a node is added and selected.
							globalSetSymbols.addSelectionListener(new QueSelectionTreeModified(){
								public void run(SelectionEvent event){
									final  String prefixStr="MainGui::widgetSelected(globalSetSymbols):: ";
									Guilog.out_println(prefixStr+"ENTER");
									String global_dirList = Install.getGlobalTemplatesFolderNew();
									FileSystem fileSys = FileSystems.getDefault();
									Path tempDirPath = fileSys.getPath(global_dirList);

									// Files.createDirectory creates only the last path level. An
									// IOException shows a message and ends the handler.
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
									// When the folder is already in the open-dirs list, its node
									// is expanded and its first child is selected, or the node
									// itself if it has no children. A missing node is only logged.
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
													if (itemList.length>0)
														swtTree.setSelection(itemList[0]);
													else
														swtTree.setSelection(treeItemX);

												}
											});
										}
										return;
									}

									// A CancelException from the temp-name prompt is logged and
									// ends the handler before anything is recorded.
									String tempWorkFolder=null;
									try {
										tempWorkFolder = OpenDialog.determineTempDirName(shell, global_dirList);
									}
									catch (CancelException ex){
										Guilog.err_println(prefixStr+"caught CancelException from OpenDialog.determineTempDirName(): msg=="+ex.getMessage());
										return;
									}

									OpenDialog openDialog = new OpenDialog(shell);
									String WORKeztDirectory=global_dirList;
									openDialog.setWORKeztDirectory(WORKeztDirectory);
									// The library value is the folder from Install.inputfileDir
									// wrapped in single quotes.
									String WORKpdsLibrary="'"+Install.inputfileDir(global_dirList)+"'";
									openDialog.setWORKpdsLibrary(WORKpdsLibrary);
									Guilog.out_println("MainGui: WORKpdsLibrary="+WORKpdsLibrary);
									openDialog.setTEMPdirExtended(tempWorkFolder);
									openDialog.setConnectDialogFTP(ftpDialog);
									openDialog.setClientFTP(ftpDialog.getClientFTP());
									openDialog.setRemoteFlag(false);
									
									activeDirManager.updateActiveDir(shell,activeDir, global_dirList,tempWorkFolder);
									TreeData resultData = null;
									// A NodeLimitException leaves resultData null. The failure
									// message is then shown after the lock is released.
									synchronized (NodeFactory.getLockObj()) {
										try{	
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
												// If the refreshed node still has no TreeItem, a
												// system error dialog is shown and nothing is
												// selected.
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
										// Reached both when the add failed and when it hit the
										// node limit.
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

							// Delegates to openHistDirIntoTree with the history folder path.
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
		// Lets the user pick which pending updates to send to the remote host. The dialog edits a
		// temp copy, so Keep for Later leaves the original log untouched.
		zOSUpdates.addSelectionListener(new QueSelectionTreeModified(false,false){
			public void run(SelectionEvent event)
			{
				String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
				// The temp copy is the log file name with .temp~ appended. Any stale copy from an
				// earlier run is deleted first.
				String remote_logList = remote_logOriginal+".temp~";
				File remote_logListFile = new File(remote_logList);
				if (remote_logListFile.exists())
					remote_logListFile.delete();
				HistoryFileManager fileManager = new HistoryFileManager();
				String[] remoteList = fileManager.loadFileStringArray(shell, remote_logOriginal, true, false);
				Guilog.out_println("MainGui:Sync z/OS with Pending Updates: remoteList.size()="+remoteList.length);
				// An empty update log shows a message and stops before any copy or dialog.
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
                // The copy is made just before the dialog, so it starts with exactly the current
                // log entries.
                FileService.copyFile(new File(remote_logOriginal), new File(remote_logList));               
                boolean sync_zOS=selectionDialog.openAddOff(remote_logList);
                // On Send, SendFilesToZos2 gets both the edited copy and the original log path.
                if (sync_zOS){
                	SendFilesToZos2 sendToZos = new SendFilesToZos2(shell,ftpDialog);
                	sendToZos.sendFiles(null,remote_logList,remote_logOriginal);
                }
			}
		});
		
		MenuItem zOSViewUpdates = new MenuItem(optionsMenu, SWT.PUSH);
		zOSViewUpdates.setText("View z/OS Pending Updates");
		zOSViewUpdates.setEnabled(true);
		// An empty log file is created if none exists, so the file manager always has something to
		// open.
		zOSViewUpdates.addSelectionListener(new QueSelectionTreeModified(false,false){
			public void run(SelectionEvent event)
			{
			
			String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
			File remote_log = new File(remote_logOriginal);
			if (!remote_log.exists())
				Install.createFile(remote_logOriginal);
			
			TreeContextMenu.openInFileManager(shell,remote_logOriginal,"z/OS View Updates");
			} 
		});
		
		MenuItem changeRemoteAutoupdate = new MenuItem(optionsMenu, SWT.PUSH);
		changeRemoteAutoupdate.setText("Change z/OS Auto Update Option");
		changeRemoteAutoupdate.setEnabled(true);
		// The option dialog stores its choice in the automaticRemoteUpdate file in the history
		// folder and offers a help page.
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
		// Unlike the sync item, this edits the original pending-updates log directly, removing
		// checked entries. An empty log shows a message and stops.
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
                selectionDialog.openAddOff(remote_logOriginal);
			}
		});
		
		MenuItem separator1x2 = new MenuItem(optionsMenu, SWT.SEPARATOR);
		separator1x2.setEnabled(true);
		
		MenuItem tabCharacterValue =  new MenuItem(optionsMenu, SWT.PUSH);
		tabCharacterValue.setText("Set Tab Spaces");
		tabCharacterValue.setEnabled(true);
		// The tab width dialog follows the limit-dialog pattern. Its result rebuilds
		// Install.tabSpaces.
		tabCharacterValue.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				ArchiveLimitDialog tabDialog = new ArchiveLimitDialog(shell,0, "Set Tab Spaces Dialog");
				tabDialog.setUserLimit(12);
				tabDialog.setLabelMsg("Enter number of spaces:  ");

		        String tabCurrentLimit = Install.historyDir.toString() + File.separator + Install.tabCurrentLimit;
		        String tabLimitsHistory = Install.historyDir.toString() + File.separator + Install.tabLimitsHistory;
		        String helpFile = Install.toolTipDocument + File.separator + "TabSpacesDialog.html";

		        tabDialog.open(tabCurrentLimit,tabLimitsHistory, Install.tabNumberSpaces, helpFile);
	            // The space string is rebuilt one character per count. A value of 4 gives four
	            // spaces, and 0 gives an empty string.
	            Install.tabNumberSpaces = tabDialog.getArchiveLimit();
	            Install.tabSpaces = "";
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
		// The flag is stored as the existence of a marker file. The prompt wording depends on the
		// current state, and Yes flips it.
		pullDownList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int style = SWT.NONE;
				String msg = "\nShow all widgets flag is turned on.\n\nWould you like to turn it off?\n";
				String title = "Mainshell Tree pulldown widgets list change dialog";

				File pulldownAll = new File(Install.userPreferencesNew + File.separator
						+ Install.mainshellTreePulldownAll);
				// With no marker file, the prompt asks whether to turn the flag on.
				if (!pulldownAll.exists()) {
					msg = "\nShow all widgets flag is turned off.\n\nWould you like to turn it on?\n";
				}

				YesNoDialog dialog = new YesNoDialog(MainGui.display, shell, style, title, msg, "   &Yes   ",
						"   &No   ", true /* buttonsFlag */, SWT.ICON_QUESTION);
				dialog.setAddHelpButton(true);
				dialog.setHelpFile("ShowAllWidgets.html");
				dialog.open();
				// Yes when the file is missing creates it and sets the flag. Yes when it exists
				// deletes it and clears the flag. No changes nothing. If the file cannot be
				// created, the error is printed and the flag stays off.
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
		// Same marker-file toggle as the right-click option, for the editor exit selection file
		// and Install.setEditorExitOption.
		editorNavigation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int style = SWT.NONE;
				String msg = "\nEditor exit selection to Mainshell is turned on.\n\nWould you like to turn it off?\n";
				String title = "Editor Panel selection option dialog";

				File panelNavigation = new File(Install.userPreferencesNew + File.separator
						+ Install.editorExitOptionFile);
				if (!panelNavigation.exists()) {
					msg = "\nEditor exit selection to Mainshell is turned off.\n\nWould you like to turn it on?\n";
				}

				YesNoDialog dialog = new YesNoDialog(MainGui.display, shell, style, title, msg, "   &Yes   ",
						"   &No   ", true /* buttonsFlag */, SWT.ICON_QUESTION);
				dialog.setAddHelpButton(true);
				dialog.setHelpFile("StepdownPanelSelection.html");
				dialog.open();
				// When the marker exists, Yes deletes it and turns the option off. When it is
				// missing, Yes creates it and turns the option on.
				if (panelNavigation.exists() && dialog.getHitYes()) {											
					panelNavigation.delete();
					Install.setEditorExitOption(false);
				} else 
				if (!panelNavigation.exists() && dialog.getHitYes()) {						
					try {
						panelNavigation.createNewFile();
						Install.setEditorExitOption(true);
					} catch (IOException e) {
						e.printStackTrace();
					}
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
		compareFilesItem.setImage(image_a.getResource());
		String compareFilesStrings[] = { "File Contents Compare", "File Time Stamp Compare" ,"View Last File Compare"};
		
		MenuItem compareFilesStringItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		compareFilesStringItem.setText(compareFilesStrings[0]);
	
		MenuItem compareTimeStampItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		compareTimeStampItem.setText(compareFilesStrings[1]);
		
		MenuItem viewLastCompareItem = new MenuItem(compareFilesMenu, SWT.PUSH);
		viewLastCompareItem.setText(compareFilesStrings[2]);
		
		// The compare dialog has a null parent and blocks until it closes. Its getters then return
		// the chosen directories and file names. Both directories and both file names must be
		// non-null before a compare runs.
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

				// A null directory means the dialog was cancelled, so nothing is compared.
				if (compare_toPath != null && compare_selPath!=null) {
					Guilog.out_println(" ");
					Guilog.out_println("MainGui: returning from compareDialog returned compare_toPath="
                			+ compare_toPath);

					if(newfile!=null && oldfile!=null){
						Guilog.out_println(" ");
						Guilog.out_println("MainGui: returning from compareDialog returned newfile="
			            		+ newfile);
						
						// Trailing separators are stripped before the file name is added. With "/"
						// as separator, "/w/src//" plus "a.cbl" becomes "/w/src/a.cbl".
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
		// The time stamp compare appends the fixed name comparetimeStamp to both directories,
		// without stripping separators. The result file opens in the file manager when one is
		// returned.
		compareTimeStampItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				//project root folder, compare_to, old_only, time_stamp 				
				boolean old_only = false;
				boolean time_stamp = true;
				boolean new_default = false;
				FileCompareDialog compareDialog = new FileCompareDialog(null,SWT.SHELL_TRIM,"File Time Stamp Compare Dialog",old_only, time_stamp, new_default);
				compareDialog.open(Install.projectFolder+File.separator+"*.*","Compare",ftpDialog); 
				
				
				String compare_selPath = compareDialog.getnewDirName();
				String newfile = "comparetimeStamp";
				String compare_toPath = compareDialog.getoldDirName();
				String oldfile = "comparetimeStamp";
				
				// Both directories must be non-null, which happens only when the dialog was not
				// cancelled.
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
		
		// Opens Install.tempCompare if it exists, otherwise shows a message.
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
			
		// Collects every search option from the blocking dialog. A null directory or search string
		// means cancel. Results open through the openInFileManager2 variant, otherwise a status
		// message is shown.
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
				
		// Reopens Install.tempSearchString when it exists, otherwise shows a status message.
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
		
		// Same flow as the string search, using FindFileManager with a wildcard and case
		// sensitivity.
		findfileItem.addSelectionListener(new LaunchSelectionTreeModified(){
			public void run(SelectionEvent event){
				final  String prefixStr="MainGui::widgetSelected(findfileItem):: ";
				Guilog.out_println(prefixStr+"ENTER");
				FindFileDialog searchDialog = new FindFileDialog (null,SWT.SHELL_TRIM,"File Search Dialog");
				searchDialog.open(Install.projectFolder,"Search",ftpDialog);				
				String searchDir = searchDialog.getSearchDir();							
				String searchString = searchDialog.getWildcardString();							
				boolean caseSensitive = searchDialog.getCaseSensitive();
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
				
		// Directory selection is turned on before the dialog opens. The search uses a date, a
		// wildcard and a comparison operator from the dialog.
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
	
					
		// Program.launch hands the folder to the operating system's default handler. A missing
		// folder shows a message instead.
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
		// Keeps a single calculator window. A live shell stored in Install is focused again.
		// Otherwise a new top-level dialog is opened and its shell recorded.
		convertNumber.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				Shell _conversionShell = Install.getNumberConversionShell();
				if (_conversionShell!=null && !_conversionShell.isDisposed()){
					_conversionShell.setFocus();
					return;	
				}
				NumberConversionDialog _convert = new NumberConversionDialog(null,SWT.SHELL_TRIM,"Hex Calculator");
				_convert.open();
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
		
		// Shows the wait cursor around TreeContextMenu.syncArchiveAll, applied to every top-level
		// item of the director's tree. The call runs on the UI thread.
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

		// Each clear item purges its temp folder with ParserPurgeDir under a wait cursor. A folder
		// that does not exist only shows a message.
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
		// Purges each temp folder that exists and collects its path for the closing message. For
		// example, if only the string search and compare folders exist, the message lists just
		// those two paths.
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
			    // An empty list means no folder existed, so a different message is shown instead
			    // of an empty list.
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
		
		// MigrateIMUMenu gets the shell and the submenu and fills the submenu itself. Its object
		// is not kept here.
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
	    // Moves focus to the main tree. An existing selection is kept, otherwise the first item is
	    // selected. An empty tree only receives focus.
	    treePanel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				org.eclipse.swt.widgets.Tree tree = getFilesPanel().getTree();
				TreeItem[] selection = tree.getSelection();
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
				// Moves focus to the files panel's search box.
				getFilesPanel().focusOnSearchBox();
			}
	   	});
	    MenuItem separatorsw2 = new MenuItem(switchMenu, SWT.SEPARATOR);
        separatorsw2.setEnabled(true);

		MenuItem CtabArea = new MenuItem(switchMenu, SWT.PUSH); 
	    CtabArea.setText("Tab Area\tCtrl+2");
	    CtabArea.setAccelerator(SWT.CTRL + '2');
	    CtabArea.setEnabled(true);
	    // Focuses the control of the selected tab. With no selected tab nothing happens.
	    CtabArea.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				CTabFolder fvFolder = getViewerPanel().getFolder();
				CTabItem item = fvFolder.getSelection();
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
	    // Lets the user pick an open tab by name. Labels are written to a temp file for a
	    // single-choice dialog. The chosen label is matched back against each tab's toString, and
	    // the first match is selected and focused. An empty folder or a cancelled dialog returns
	    // early.
	    CtabItems.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				CTabFolder fvFolder = getViewerPanel().getFolder();
				CTabItem[] items = fvFolder.getItems();
				
				int length = items.length;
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
				if (tempFile.exists())
					tempFile.delete();
				
	            for (int j2 = 0; j2 < tabArray.length; j2++) {
	                // The label prefix is swapped from "CTabItem " to "Tab Item " for display. The
	                // reverse swap on the selection restores the toString form, so the comparison
	                // below can match.
	                tabArray[j2] = tabArray[j2].replace("CTabItem ", "Tab Item ");

	            }
				commit.writeArrayToFile(shell, tabArray, tabsFile);
				boolean verify = false;
				String title = "Tab Items selection dialog";
				ButtonSelectionSingleDlg selectionDlg = new ButtonSelectionSingleDlg(shell,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,verify,title);
				String my_selection = selectionDlg.open(tabsFile);
				if (my_selection==null)
					return;

            	my_selection=my_selection.replace("Tab Item ", "CTabItem ");	
				for(int ii=0; ii<length;ii++){
					org.eclipse.swt.widgets.Control tabControl = items[ii].getControl();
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
		// WindowListListener gets the menu and the shell and keeps the window list in this menu.
		editorItemsMenu.addMenuListener(new WindowListListener(editorItemsMenu,getShell()));
	 
		// Published in Install so other code can reach the Window menu.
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
		// Opens the readme document with the operating system's default program.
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
				// openHelpShell does its work on a managed thread, so this menu handler returns at
				// once.
				openHelpShell(shell);
			}
		});

        MenuItem separatori1 = new MenuItem(helpMenu, SWT.SEPARATOR);
        separatori1.setEnabled(true);

				
		MenuItem _internet = new MenuItem(helpMenu, SWT.PUSH);
		_internet.setText(helpStrings[2]+"\tCtrl+I");
		_internet.setAccelerator(SWT.CTRL + 'i');
		// Opens a fixed web address in the default browser, with the wait cursor set around the
		// call.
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
		
		// Writes the whole main data tree to a new Logger named PrintTreeData at the maximum log
		// level.
		MenuItem _printTreeData2 = new MenuItem(helpMenu, SWT.PUSH);
		_printTreeData2.setText("Print TreeData Main Tree to Log");
		_printTreeData2.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_printTreeData2):: ENTER");
				boolean useGuiLog = true;
				Logger outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "PrintTreeData");
				Tree.printTreeNode(getFilesPanel().getDataTree(), 0, outLog );				
				Guilog.out_println("MainGui::widgetSelected(_printTreeData2):: EXIT");
			}
		});
		
		// Asks the files panel to print its selected search result tree to a new Logger.
		MenuItem _printSearchTree = new MenuItem(helpMenu, SWT.PUSH);
		_printSearchTree.setText("Print Selected Search Result Tree");
		_printSearchTree.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				Guilog.out_println("MainGui::widgetSelected(_printSearchTree):: ENTER");
				boolean useGuiLog = true;
				Logger outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "PrintTreeData");
				Install.mainFilesPanel.printSelectedSearchTree(outLog);				
				Guilog.out_println("MainGui::widgetSelected(_printSearchTree):: EXIT");
			}
		});
		// The menu bar goes live only now, after every item and listener exists.
		shell.setMenuBar(menuBar);

		// Listeners
		Listener closeListener = new MainCloseListener(this);
		// MainCloseListener handles SWT.Close for both the window's close button and the Exit
		// item.
		shell.addListener(SWT.Close,closeListener);

		// Focus, dispose and activation listeners only log. Activation also updates the shared
		// _mainshellActive flag.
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
		
		// Activation and deactivation set the static _mainshellActive flag, which other code reads
		// through getMainShellActive.
		shell.addShellListener(new ShellAdapter(){
			public void shellActivated(ShellEvent event){
				String prefixStr= "::MainGui::shellActivated:: event="+event.toString();
				Guilog.out_println(prefixStr+"ENTER");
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

		// OpenDialog blocks and returns the chosen folder, or null on cancel. A folder is passed
		// through doit to openDirIntoTree, which disables the shell itself.
		_open.addSelectionListener(new QueSelectionTreeModified(){
			
			public void doit(File filePath, OpenDialog openDialog) {
				openDirIntoTree(filePath, openDialog);
			}
			
			public void run(SelectionEvent event) {
				Guilog.out_println("MainGui: before openDialog construct");
				OpenDialog openDialog = new OpenDialog(shell);
				File file = openDialog.open(shell, ftpDialog);
				if (file != null) {  
					Guilog.out_println("MainGui: after openDialog construct, selected file system="
						+ file.toString());
					doit(file, openDialog);
				}				
			}
		});
		
		// The shell is disabled on the UI thread before the dialog opens. If disabling fails, a
		// message is shown and the dialog is skipped. The finally block re-enables only when
		// disabling took effect, so enable and disable stay paired.
		_openMultiDir.addSelectionListener(new QueSelectionTreeModified(){
			public void run(SelectionEvent event){
				 DisableJob disableJob = new DisableJob(Install.mainGui.shell);
  		      	try{
  		      		display.syncExec(disableJob);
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
		
		// The logging error notifiers start before the window opens, so logging failures during
		// the tree build are reported.
		startNotifiers();
		
		Guilog.out_println("MainGui::MainGui:: before shell.open listener call");
		// Pack, maximize, then open. FindPDFViewer.find runs right after, once the shell is on
		// screen.
		shell.pack(true);
		shell.setMaximized(true);
		shell.open();
		FindPDFViewer.find(display,shell);
		
		// Only constructed here. MainBuildJob calls its open method later on Install.jobLoop.
		MainShellBuild mainBuild = new MainShellBuild(shell,getFilesPanel(),ftpDialog);
		File tempFile = new File(Install.openDirsList);
		
		Guilog.out_println("MainGui::MainGui:: (1) exists=="+tempFile.exists()+" for file "+tempFile);
	
		// Queued on Install.jobLoop at the end of the build. It passes whether verification ran in
		// this session to GuiWindow.refreshAllWidgets.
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
		
		// The startup tree build, run on Install.jobLoop. It disables the shell, runs verification
		// when needed, builds font databases, fills the tree, syncs the sort menu, and queues the
		// refresh. On failure it starts cleanUp so the application ends.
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
				// The whole build runs with the shell disabled. A failed disable shows its message
				// and returns, and the finally block still runs.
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
					// Verification runs only while the license-verified marker directory is
					// missing. After one success the marker is created and later starts skip this
					// block.
					if (!Install.productLicenseVerified.exists()){
						String verified_zOS=null;
						try {
							// The FTP-open-for-verify flag is set only around verifyZos. The
							// finally block clears it even if verifyZos throws.
							Install.setFtpOpenForVerify (true);
							verified_zOS=verifyZos();
						}finally
						{
							Install.setFtpOpenForVerify (false);
						}

						// A non-null result is an error message. The temp folder is deleted, and
						// the profile and spool folders are deleted only when BuildUserProfiles
						// created them in this session. The message is shown, then the thrown
						// LocalRuntimeException marks the build failed, which leads to cleanUp.
						if (verified_zOS!=null){
							File tempDir = Install.tempDir;
		        	 		FileService.recursiveDeleteDirs(tempDir);	
		        	 		
		        	 		if (!userProfiles_existed)
		        	 			FileService.recursiveDeleteDirs(Install.userProfilesDirNew);
		        	 		
		        	 		if (!userJesFolders_existed)
		        	 			FileService.recursiveDeleteDirs(new File(Install.getJesFolderBase()));
		        	 		
		        	 		TroubleWidget.open(shell,"Launching of IBM Migration Utility Explorer terminated due to verification error.\nThe following message was received:\n\n"+verified_zOS);
							throw new LocalRuntimeException("Verification did not complete.");
						} 
						// Success: the flag is passed on to RefreshJob, the marker directory is
						// created, the temp folder is cleared, and an existing open-dirs list is
						// replaced by an empty one.
						verifiedZos = true;
							TroubleWidget.open("Verification of IBM Migration Utility Explorer was successful.\n\nIBM Migration Utility Explorer is ready. Click OK to continue.");
							Install.productLicenseVerified.mkdir();
							File tempDir = Install.tempDir;
							FileService.recursiveDeleteDirs(tempDir);
							File newfile = new File(Install.openDirsList.toString());
							if (newfile.exists()) {
								newfile.delete();
								Install.createFile(newfile);
							}
					}	
					// Font databases are checked or created on the UI thread before the tree is
					// built. The feedback dialog's shell is kept so the finally block can dispose
					// it.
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
					// Builds the tree from the open-dirs list.
					mainBuild.open();
					// Removed once the build completes. main creates this file again after runLoop
					// returns.
					Install.warmStartFile.delete();
					long endTimeMs = System.currentTimeMillis();
					Guilog.out_println("MainGui::MainBuildJob:: tree build time to complete="+(endTimeMs-startTimeMs));
					// The data tree is re-sorted with its own comparator, then the expanded state
					// is saved from the root node.
					getFilesPanel().getDataTree().sort(getFilesPanel().getDataTree().getComparator());
					
					NodeFactory.saveExpandedState(getFilesPanel().getDataTree().getRootData().getTreeNode());

					display.syncExec(new Runnable(){
						public void run(){
							if (getFilesPanel() != null){
								// The folder listener is added only after the build, and the sort
								// items are then synced with the root's stored order.
								getFilesPanel().addFolderListener();
							}
							Tree<TreeData> dataTree = getFilesPanel().getDataTree();
							FolderData rootData = (FolderData)dataTree.getRootData();
							// Each item is disabled only when the root is already in its order.
							// Example: name sequence on and descending off disables name (A) and
							// enables name (D) and both date items.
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
							// The refresh job is queued on the same loop as this build, so it runs
							// after this job finishes.
							Install.jobLoop.addJob(new RefreshJob(MainGui.this, verifiedZos));
						}});
					display.syncExec(new Runnable(){
						public void run(){
							
							// The recursive archive rename runs once per history folder. It is
							// skipped while the rename log file exists.
							File archiveRenameLog = new File(Install.historyDir+File.separator+Install.archiveFilesRenameLog);
							if ( ! archiveRenameLog.exists()){
								ArchiveRenameService.recursiveRenameArchiveWithProgress(shell,new File(projectDir));
							}
						}
					});
						
				} 
				catch( LocalRuntimeException ex){
					// This exception has already been explained to the user, for example the
					// verification message, so it is only logged. The finally block still marks
					// the build failed and cleans up.
					buildFailed =true;
					String msg = "MainGui::MainBuildJob:: RuntimeException Caught"+System.lineSeparator()+System.lineSeparator()+ex.getMessage();
					msg +=System.lineSeparator()+StackTrace.toString(ex);		
					Guilog.out_println(msg+System.lineSeparator()+
							"MainGui::MainBuildJob:: show SysErrDialog");
					Guilog.out_flush();
					return;
				}
				catch( RuntimeException ex){
					// Any other runtime exception is logged and shown in a system error dialog
					// before the same failure cleanup.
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
					
					// In finally: dispose the feedback dialog, re-enable the shell only if it was
					// disabled, and after a failure start cleanUp.
					display.syncExec(new Runnable(){
						public void run(){
								if (dialogShell!=null)
									dialogShell.dispose();
						}
					});
					if (disableJob.getDisabled())
					{
						EnableJob enableJob = new EnableJob(shell);
						display.syncExec(enableJob);
					}
					if (buildFailed){
						Guilog.out_println("MainBuildJob::run:: buildFailed condition");
						class CleanUpJob implements Runnable
						{
							public void run()
							{
								cleanUp();
							}
						}
						// cleanUp terminates and joins Install.jobLoop, the loop this job was
						// queued on, so it runs on a fresh thread instead of being called here.
						Thread launcher = new Thread(new CleanUpJob());
						launcher.start();
					}
					Guilog.out_println("MainBuildJob::run:: EXIT");
				}
			}
		}
		final MainBuildJob mainBuildJob = new MainBuildJob(mainBuild);
		// asyncExec holds the queueing until the UI thread next dispatches events, which happens
		// once runLoop is pumping. The job's syncExec calls need that dispatching.
		display.asyncExec(new Runnable(){
			public void run() {
				Install.jobLoop.addJob(mainBuildJob);
			}});

	}

	/**
	 * Static access to the run flag that runLoop checks every pass. setRunGuiLoop(false) plus
	 * display.wake ends the loop.
	 */
	static public boolean getRunGuiLoop()
	{
		return _runGuiLoop;
	}
	static public void setRunGuiLoop(final boolean value)
	{
		_runGuiLoop = value;
	}
	
	/**
	 * The UI thread's event pump. It stops once the run flag is cleared and then disposes the
	 * shell and the display. An exception thrown during one dispatch is caught per pass, so the
	 * loop keeps running. Only the first runtime exception starts a cleanup.
	 */
	public void runLoop() 
	{
	 	Guilog.out_println("MainGui::runLoop:: ENTER");
	 	boolean inCleanUp = false;
	    for (;;)  
	    {	    	
	    	// Checked before every dispatch. StopLoopJob clears the flag and wakes the display so
	    	// a sleeping pass returns and sees it.
	    	if (!getRunGuiLoop()) break; // check flag set asynchronously
	    	try 
	    	{
	    		// Cleared on every pass, so it reports only an exception from the current
	    		// dispatch.
	    		_caughtRuntimeException = false;
	    		
	    		if (!display.readAndDispatch()) 
	    		{
	    			// sleep parks the UI thread until another event or a wake arrives, so the loop
	    			// does not spin.
	    			display.sleep();
	    		}
	    		
	    	} catch (LocalRuntimeException ex) 
	    	{
	    		_caughtRuntimeException = true;
    			String msg = "MainGui:: RuntimeLocalException caught"+System.lineSeparator()+
   					 System.lineSeparator();
    			Guilog.out_println(msg+StackTrace.toString(ex));
    			Guilog.out_flush();
    			// inCleanUp is local to this call, so exactly one cleanup thread is started
    			// however many exceptions follow. Later ones are only logged.
    			if (!inCleanUp)
    			{
    				inCleanUp = true;
    				Guilog.out_println("MainGui::runLoop:: =====> launch LocalRuntimeException ErrorJob() <=====");
    				class ErrorJob implements Runnable {
						public void run()
						{		
							MainGui.this.cleanUp();
						}
					};
					// A plain thread is used because cleanUp joins every threadManager thread. The
					// UI thread must stay free to dispatch the syncExec calls that cleanUp and the
					// joined threads make.
					Thread launcher = new Thread(new ErrorJob());
					launcher.start();
    			} 
	    	} 
	    	catch (ThreadBailoutException ex) 
    		{	    		
	    		// A ThreadBailoutException is only logged and does not start cleanup. Its handler
	    		// comes before the RuntimeException handler, so it is matched first.
	    		String msg = "MainGui::runLoop:: "+
	    		              System.lineSeparator()+ex.getMessage()+
    		                  System.lineSeparator()+StackTrace.toString(ex);	    		
        	    Guilog.out_println(msg);
    		}
	    	
	    	catch (RuntimeException ex) 
	    	{
	    		_caughtRuntimeException = true;
	    		String msg = "MainGui:: RuntimeException caught"+System.lineSeparator()+
   					 System.lineSeparator();
	    		Guilog.out_println(msg + StackTrace.toString(ex)
	       				  +System.lineSeparator()+
	    				  "MainGui:: RuntimeException show SysErrDialog"
	    				  +"\n\nException caught exit");    		
	    		Guilog.out_flush();
	    		// A general runtime exception first shows a system error dialog on the cleanup
	    		// thread. The finally block runs cleanUp even if the dialog itself fails.
	    		if (!inCleanUp)
	    		{
	    			inCleanUp = true;
	    			Guilog.out_println("MainGui::runLoop:: =====> launch ErrorJob() <=====");
	    			class ErrorJob implements Runnable {
	    				public void run()
	    				{	
	    					Guilog.out_println("MainGui::runLoop::ErrorJob::(case RuntimeException):: ENTER");	    					
	    					try {
		    					SysErrDialog eDialog = new SysErrDialog(ex);
		    					eDialog.open(msg);	    					
	    					} finally
	    					{
	    						MainGui.this.cleanUp();
	    					}
	    					Guilog.out_println("MainGui::runLoop::ErrorJob::(case RuntimeException):: EXIT");
	    				}
	    			};
	    			Thread launcher = new Thread(new ErrorJob());
	    			launcher.start();
	    		}
	    	}
	    }
	    Guilog.out_println("MainGui::runLoop:: call MainGui.shell.dispose()");
	    // The shell is disposed before the display that owns it.
	    MainGui.this.shell.dispose();
	    Guilog.out_println("MainGui::runLoop:: call MainGui.display.dispose()");
	    MainGui.this.display.dispose();
	    Guilog.out_println("MainGui::runLoop:: EXIT");
	}
	/**
	 * Orderly shutdown, expected to run off the UI thread. It disposes sub-shells through
	 * syncExec, interrupts and joins managed threads, then terminates and joins each job loop in
	 * turn. It then stops the notifiers and the busy flag and marks temp subfolders for deletion
	 * on exit. Finally it posts the job that ends runLoop.
	 */
	public void cleanUp()
	{
		Guilog.out_println("MainGui::cleanUp:: ENTER");
		try {
			// dispose the sub shells on the UI thread
			display.syncExec(new Runnable() {
				// Runs on the UI thread. It walks a snapshot array from getSubShellInstanceArray,
				// so registry changes during disposal do not disturb the loop.
				public void run()
				{
					int cnt = 0;
					Shell[] _controlInstance = MainGui.this.getSubShellInstanceArray();
					Object elemData;
					{
						for ( Shell elem : _controlInstance)
						{
							if ((elem != null)&&!elem.isDisposed())
							{
								elemData = elem.getData();
								if ((elemData != null)&&(elemData instanceof DialogForThread))
								{
									Guilog.out_println("MainGui::cleanup:: elemData != null && elemData instanceof DialogForThread");
								}
								// Each dispose is caught on its own, so one failing shell does not
								// stop the others. The logged count includes only successful
								// disposals.
								try {
									elem.dispose();
									cnt++;
								} catch (RuntimeException ex){Guilog.out_println(miraTro.StackTrace.toString(ex));}
							}
						}
					}
					Guilog.out_println("MainGui::cleanup:: number of _controlInstance's disposed == "+cnt);
				}
			});
			// Managed threads are interrupted first and then joined, so workers blocked in sleep
			// or wait can end before joinAll waits for them.
			Install.threadManager.interruptAll();
			Guilog.out_println("MainGui::cleanup:: before calling Install.threadManager.getAliveCount()=="+Install.threadManager.getAliveCount());
			Guilog.out_println("MainGui::cleanup:: before calling Install.threadManager.joinAll()");			
			Install.threadManager.joinAll();
			Guilog.out_println("MainGui::cleanup:: return from calling Install.threadManager.joinAll()");	
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoop.terminateIt()");
			Guilog.out_flush();
			// Each loop is told to terminate and then joined before the next loop. An interrupted
			// join is logged and shutdown moves on.
			Install.jobLoop.terminateIt();
			try {		
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoop.join()");
				Install.jobLoop.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoop.join()");
			} catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoop.join() was interrupted.");}
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoop2.terminateIt()");
			Guilog.out_flush();
			Install.jobLoop2.terminateIt();
			try {
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoop2.join()");
				Install.jobLoop2.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoop2.join()");
			}  catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoop2.join() was interrupted.");}
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoopSearch.terminateIt()");
			Guilog.out_flush();
			Install.jobLoopSearch.terminateIt();
			try {
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoopSearch.join()");
				Install.jobLoopSearch.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoopSearch.join()");
			}  catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoopSearch.join() was interrupted.");}
			
			// Both notifier threads and the busy-flag thread are stopped after the job loops, so
			// no queued job is left running when they end.
			MainGui.stopNotifiers();
			
			Guilog.out_println("MainGui::cleanUp:: before closeBusyFlag");
			MainGui.closeBusyFlag();
			Guilog.out_println("MainGui::cleanUp:: after closeBusyFlag");
			
			// A null listing, such as a missing temp folder, is only logged. Only subdirectories
			// are marked with deleteOnExit; plain files are skipped.
			File[] files_array = Install.tempDir.listFiles();
			if (files_array == null)
			{
				Guilog.out_println("MainGui::cleanup:: 2 files_array is null");
			}
			else
			{
				// Mark the temp directories for deletion on exit
				Guilog.out_println(" ");
				Guilog.out_println("MainGui::cleanup:: 1 files_array.length="+files_array.length);
				if (files_array.length != 0) {
									
					for (int j = 0; j < files_array.length; j++) {
						Guilog.out_println(files_array[j]);
						if (files_array[j].isDirectory()) 
						{

							Guilog.out_println("MainGui::cleanup:: 4 is directory: "+files_array[j]);
							// Each deleteOnExit call is wrapped so one failure is logged without
							// stopping the rest.
							synchronized(this)
							{	
								try {
									files_array[j].deleteOnExit();
								} catch (RuntimeException ex){Guilog.out_println(miraTro.StackTrace.toString(ex));}
							}
						}
					}					
				} else {Guilog.out_println("MainGui::cleanup:: 3 files_array length is 0");}
			}
		} finally
		{
			// In finally, so runLoop ends even if an earlier step threw. The job is posted only
			// while the display still exists.
			if (!display.isDisposed())
			{
				class StopLoopJob implements Runnable {
					public void run()
					{
						Guilog.out_println("MainGui::cleanUp::StopJobLoop:: ENTER");
						MainGui.setRunGuiLoop(false); 
						MainGui.display.wake();
						Guilog.out_println("MainGui::cleanUp::StopJobLoop:: EXIT");				
					}
				};
				// asyncExec runs the stop job on the UI thread. There it clears the run flag and
				// wakes the display.
				display.asyncExec(new StopLoopJob());
			}
		}
	    Guilog.out_println("MainGui::cleanUp:: EXIT");
	}
	
    // Inserts the shell at the front of the list, shifting the others back.
    public int addSubShellInstance(Shell control) throws InstanceLimitException
    {
    	// Inserts the shell at index 0 and returns 0. With 64 entries present it throws
    	// InstanceLimitException instead. Example: [A,B] becomes [new,A,B].
    	if (_controlInstanceArray.size() >= _controlInstanceLim)
    		throw new InstanceLimitException("The number of open editors is limited to 64.");
    	InstanceControl _tempControl = this.new InstanceControl();
    	_tempControl.controlInstance = control;
    	// An empty list gets the entry as its only element.
    	if (_controlInstanceArray.size() == 0)
    	{
    		_controlInstanceArray.add(0, _tempControl);
    		return 0;
    	}
    	// With one entry, the old element is appended and index 0 overwritten, so [A] becomes
    	// [new,A].
    	if (_controlInstanceArray.size() == 1)
    	{
    		_controlInstanceArray.add(_controlInstanceArray.get(0));
    		_controlInstanceArray.set(0, _tempControl);
    		return 0;
    	}
    	// A null slot is appended, every entry is shifted right from the end, and index 0 gets the
    	// new entry. With [A,B]: slot 2 gets B, slot 1 gets A, slot 0 gets the new entry.
    	int addIndex = 0;
    	int jj       = _controlInstanceArray.size() - addIndex;
    	int ii       = _controlInstanceArray.size()-1;
    	_controlInstanceArray.add(null);
    	while (ii >= addIndex)
    	{
    		_controlInstanceArray.set(jj,_controlInstanceArray.get(ii));
    		ii--; jj--;
    	}
    	_controlInstanceArray.set(addIndex, _tempControl);
    	return addIndex;
    }
    
    /**
     * Moves the shell to the front. Because it is removed first, the limit can only trigger when
     * the shell was not registered and 64 others are. That case prints a stack trace and leaves
     * the shell unregistered.
     */
    public void bubbleSubShellContolInstance(Shell control)
    {    	
        removeSubShellInstance(control);
        try {
		addSubShellInstance(control);
        } catch (InstanceLimitException e)
        {
			e.printStackTrace();
        }
    }
    
    /**
     * Rotates the registry left by one, moving the front entry to the back, so [A,B,C] becomes
     * [B,C,A]. Fewer than two entries is a no-op.
     */
    public void bubbleSubShellContolForNext()
    {
    	if (_controlInstanceArray.size() <= 1) return;
    	InstanceControl _firstControl  = _controlInstanceArray.get(0);
    	InstanceControl _secondControl = _controlInstanceArray.get(1);
    	
    	_controlInstanceArray.set(0, _secondControl);
    	 
    	InstanceControl _tempControl;
    	int j2 = 2;
    	int j1 = 1;
    	// Shifts entries two and up one place toward the front. j1 ends on the last index, where
    	// the old front entry is placed.
    	for (;j2 < _controlInstanceArray.size(); j2++)
    	{    		
    		_tempControl = _controlInstanceArray.get(j2);
    		_controlInstanceArray.set(j1, _tempControl);
    	    j1++;
    	}
    	_controlInstanceArray.set(j1, _firstControl);
    }

    /**
     * Removes the first entry that holds this exact shell reference. An unregistered shell leaves
     * the list unchanged.
     */
    public void removeSubShellInstance(Shell control)
    {
    	InstanceControl _tempControl;
    	{    		
    		for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    		{
    		  _tempControl = _controlInstanceArray.get(j2);
    		  if (_tempControl.controlInstance == control)
    		  {
    			_controlInstanceArray.remove(j2);
    			break;
    		  }
    		}
    	}
    }

    /**
     * Returns a new array in registry order, most recent first. It is empty when no sub-shell is
     * registered.
     */
    public Shell[] getSubShellInstanceArray()
    {
    	InstanceControl _tempControl;    	
    	Shell[] returnArray = new Shell[_controlInstanceArray.size()];
    	
    	{    		
    		for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    		{
    		  _tempControl = _controlInstanceArray.get(j2);
    		  returnArray[j2] = _tempControl.controlInstance;
    		}
    	}
    	return returnArray;
    }
    
    /**
     * Returns the registry index of this exact shell, or -1 when it is not registered.
     */
    public int getSubShellInstanceId(Shell control)
    {
    	InstanceControl _tempControl;    	    	
    	for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    	{
    	  _tempControl = _controlInstanceArray.get(j2);
    	  if (_tempControl.controlInstance == control) return j2;
    	}    	
    	return -1;
    }
    
    /**
     * Builds a new list on each call, so callers may change it without affecting the registry.
     */
    public ArrayList<Shell> getSubShellInstanceList()
    {    
    	ArrayList<Shell> iList = new ArrayList<Shell>();
    	for (int ii = 0; ii <  _controlInstanceArray.size(); ii++)
    	{
    		InstanceControl _tempControl = _controlInstanceArray.get(ii);
            iList.add(_tempControl.controlInstance);
    	}    
    	return iList;
    }
    
    /**
     * Logs the registry size and every entry's toString. A null shell in an entry would throw
     * here.
     */
    public void debugControlInstanceArray(String debugId)
    {
    	Guilog.out_println("---");
    	Guilog.out_println("MainGui:debugControlInstanceArray: "+debugId+"::"+
    	    	      "controlInstanceArray.size()="+_controlInstanceArray.size());
    	for (int ii = 0; ii < _controlInstanceArray.size(); ii++)
    	{
    		InstanceControl _tempControl = _controlInstanceArray.get(ii);
    
    	     Guilog.out_println(debugId+"::"+"controlInstance=["+ii+"] "+ _tempControl.controlInstance.toString());
    			 
    	}
    	Guilog.out_println("---");
    }
    /**
     * Same dump for any array the caller passes in, for example the snapshot from
     * getSubShellInstanceArray.
     */
    public void debugControlInstanceArray2(String debugId, Shell[] inputArray)
    {
    	Guilog.out_println("---");
    	Guilog.out_println("MainGui:debugControlInstanceArray2: "+debugId+"::"+
    	    	      "inputArray.length="+inputArray.length);
    	for (int ii = 0; ii < inputArray.length; ii++)
    	{
    	     Guilog.out_println(debugId+"::"+"inputArray=["+ii+"] "+ inputArray[ii].toString()	 );   	
    	}
    	Guilog.out_println("---");
    }
    
    // Flag telling whether the main shell is active.
    public void setMainShellActive(boolean flag)
    {
    	// An instance method that writes the static flag, so every MainGui instance sees the same
    	// value.
    	_mainshellActive = flag;
    }
    public boolean getMainShellActive()
    {
    	return _mainshellActive;
    }
	/**
	 * 
	 * @param filePath
	 * @param openDialog
	 * 
	 * Create the TreeData node for the directory and insert it into the Tree (left panel),
	 * refresh the tree, then select and expand the new item.
	 */
	private void openDirIntoTree(final File filePath,  final OpenDialog openDialog){
		// Must not run on the UI thread while it waits, because it disables the shell and later
		// selects the item through syncExec. Every failure is reported inside the method, and the
		// shell is re-enabled in finally.
		Guilog.out_println("MainGui::openDirIntoTree:: ENTER filePath="+filePath.toString());
		
		long startTimeMs = System.currentTimeMillis();
		
		// The same DisableJob object is checked in finally, so the shell is re-enabled only if
		// this call actually disabled it.
		DisableJob disableJob = new DisableJob(Install.mainGui.shell);
		
		try {		
			// disable the main shell while the tree is updated
			Install.mainGui.display.syncExec(disableJob);
			// When disabling fails, its message is shown and the method returns. The finally block
			// finds nothing disabled.
			if (disableJob.getFailed())
			{
				TroubleWidget.open(shell, disableJob.getMessage());
				return;
			}
			
			startTimeMs = System.currentTimeMillis();
			
			int level = 0;

			// The level is the depth of the path inside the tree. A pathInTree of two entries
			// gives level 1. A null pathInTree is logged and leaves the level at 0.
			TreePathType projectPathType =                               
					NodeFactory.createTreePathType(filePath.getPath());
			
			if (projectPathType.pathInTree == null)
			{
				String msg = "MainGui::openDirIntoTree:: projectPathType.pathInTree == null;";
				Guilog.out_println(msg);
			}
			else
			{
				level = projectPathType.pathInTree.size() - 1;
			}
			
			Guilog.out_println("MainGui::openDirIntoTree:: level="+level+
					                  " isRemote="+projectPathType.isRemote);
			Guilog.out_println("MainGui::openDirIntoTree:: filePath="+filePath.getPath()); 
			
			TreeData treeData1 = null;
			// project path is remote
			if (projectPathType.isRemote && level < 2)
			{
				// Remote paths at level 0 or 1 are shown under the single RemoteLibs top node, not
				// as a node of their own.
				Guilog.out_println("MainGui::openDirIntoTree:: isRemote==true"); 
				String   fullPath = Install.remoteDir.getPath();
				String   nodeName = Install.remoteName;
				TreeNode<TreeData> trNode = 
						NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
				// An existing RemoteLibs node is reused. Otherwise a level-zero node is created
				// and recorded as active, with its temp folder under Install.tempDir named after
				// the remote node.
				if (trNode != null) 
				{
					Guilog.out_println("MainGui::openDirIntoTree:: found trNode="+trNode.toString());
					treeData1 = trNode.getData();
				} else
				{
					// A NodeLimitException leaves treeData1 null, which is then reported the same
					// way as any other creation failure.
					try {
						treeData1 = NodeFactory.addLevelZeroNode(shell, getFilesPanel().getTree(), 
												 getFilesPanel().getDataTree(), fullPath, null);
					} catch (NodeLimitException e) {}
					// A LocalException thrown here is caught at the bottom of this method, shown
					// to the user, and the shell is re-enabled.
					if (treeData1 == null)
					{
						throw new LocalException("MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem.");
					}
					// Record the remote dir in the open dirs list
					ActiveDirlistManager dirManager = new ActiveDirlistManager(shell,Install.openDirsList);
					String temp0 = Install.tempDir.getPath()+File.separator+ Install.remoteName;   								        
	                dirManager.updateActiveDir(shell, // parent window
						                             dirManager.getFile(), // File for the open dirs list
						                             Install.remoteDir.getPath(), // Active dir open for editing
						                             temp0.toString()); // temp directory
	                Guilog.out_println("MainGui::openDirIntoTree:: created new treeData="+
	                           treeData1.toString()); 
				}
				// The remote node's time stamp is reset whether the node was found or newly
				// created.
				NodeFactory.setZeroTimeStamp(treeData1); // reset timestamp
			} else 
			{
				Guilog.out_println("MainGui::openDirIntoTree:: isRemote==false"); 
				// A local folder gets its own top-level node, using the temp folder chosen by the
				// open dialog.
				try {
					treeData1 = 
						NodeFactory.addOneNodeToTree(getFilesPanel().getTree(), // toplevel tree  
	                                     getFilesPanel().getDataTree(), // toplevel tree data     
	                                     null,
	                                     filePath.getPath(), // getPath of the project 
	                                     openDialog.getTEMPdirExtended());
				} catch (NodeLimitException e) {}
				// On failure the folder is first removed from the open-dirs list, so it is not
				// left recorded as open without a node. The LocalException follows.
				if (treeData1 == null)
				{
					// Remove the dir from the open dirs list
					ActiveDirlistManager dirManager = new ActiveDirlistManager(shell,Install.openDirsList);
					String temp0 = openDialog.getTEMPdirExtended();
					dirManager.removeActiveDir(shell, // parent window
		                  		               dirManager.getFile(), // File for the open dirs list
		                  		               filePath.getPath(), // Active dir open for editing
		                  		               temp0.toString(), // temp directory
		                  		               true);

					throw new LocalException("MainGui::openDirIntoTree:: Creation of TreeData failed; See error log.");

				}
			}			
			
			// The tree is refreshed before selection, so the new node has a TreeItem to select.
			final RefreshMainshellTree rf = 
					new RefreshMainshellTree(getFilesPanel().getDataTree(), "RefreshInstance_28");	
			rf.open( Install.mainGui.shell );
			
			// Notify the files panel if the tree was modified.
			if ((getFilesPanel() != null)&&(getFilesPanel().getTreeModified())) 
			{
				// The modified event is sent once and the flag cleared, matching the F5 refresh
				// handler.
				getFilesPanel().sendProjectFolderModifiedEvent();
				getFilesPanel().setTreeModified(false);
			}
			
			// Expand item in Tree; treeData at this point is current Tree node to expand
			// when project panel opened.
			if ((projectPathType.isRemote) && (level == 1))
			{
			  // For a remote folder at level 1, the child of RemoteLibs named like the folder is
			  // selected. If no such child exists, RemoteLibs itself stays the target.
			  String   nodeName = filePath.getName();
			  TreeNode<TreeData> trNode = 
					  NodeFactory.findChildNode(treeData1, nodeName);
			  if (trNode != null) treeData1 = trNode.getData();
			}
			// Captured in final locals so the UI-thread runnable can use them.
			final TreeItem sync_selectItem = treeData1.getTreeItem();
			final TreeData sync_treeData = treeData1;
		    Install.mainGui.display.syncExec(new Runnable() {
				public void run() {
					org.eclipse.swt.widgets.Tree theTree = getFilesPanel().getTree();
					if (theTree.isDisposed())
					{
						Guilog.out_println("MainGui::openDirIntoTree:: theTree.isDisposed() == true; EXIT");
						return;
					}
					if (sync_selectItem.isDisposed())
					{
						Guilog.out_println("MainGui::openDirIntoTree:: sync_selectItem.isDisposed() == true; EXIT");
						return;
					}
					Guilog.out_println("MainGui::openDirIntoTree:: sync_selectItem="+
							  sync_selectItem.toString());
					
					// Runs on the UI thread after both the tree and the item are checked for
					// disposal. The item is selected and its data node expanded.
					theTree.setSelection(sync_selectItem);
					NodeFactory.setExpanded(sync_treeData,true);
				}});
		}  catch (LocalException ex) {
			// Handler order: LocalException shows its message, ThreadBailoutException is only
			// logged, and any other runtime exception opens a system error dialog.
			Guilog.out_println("MainGui::openDirIntoTree:: "+ex.getMessage());
			TroubleWidget.open( shell, ex.getMessage());
		}  catch (ThreadBailoutException ex) {	    		
			String msg = "MainGui::openDirIntoTree:: "+
	    		              System.lineSeparator()+ex.getMessage()+
                          System.lineSeparator()+StackTrace.toString(ex);	    		
    	    Guilog.out_println(msg);
		} catch (RuntimeException ex) {
			String  msg = "MainGui::openDirIntoTree failed."
					+System.lineSeparator()+
					 System.lineSeparator()+ex.getMessage() ;	
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
		} finally
		{
			long endTimeMs = System.currentTimeMillis();
			Guilog.out_println("MainGui::openDirIntoTree:: time to complete="+(endTimeMs-startTimeMs));
			
			// Elapsed time is logged whatever the outcome. The shell is re-enabled only when this
			// call had disabled it.
			if (disableJob.getDisabled())
			{
				Guilog.out_println("MainGui::openDirIntoTree:: detected disableJob.getDisabled() == true");
	            EnableJob enableJob = new EnableJob(Install.mainGui.shell);		
	            Install.mainGui.display.syncExec(enableJob);
			}
		}
		Guilog.out_println("MainGui::openDirIntoTree:: EXIT");
			
	}

    /**
     * Shows the history folder in the tree. If the folder is already active, its node is expanded
     * and its first child selected. Otherwise a temp folder is chosen, the folder recorded as
     * active, and a node added under NodeFactory's lock, refreshed, expanded and selected. The
     * path always comes from Install.historyDir.
     */
    public void openHistDirIntoTree(final String dir_name) {
        final String prefixStr = "MainGui::widgetSelected(historyFiles):: ";
        Guilog.out_println("MainGui::widgetSelected(historyFiles):: ENTER");
        String history_dirList = Install.historyDir.toString();

        new File(history_dirList);

        /**
         * check for an open job using the selected history directory
         */
        File activeDir = new File(Install.openDirsList);
        // The manager reads Install.openDirsList, and verifyActiveDir reports whether the history
        // folder is already listed there.
        ActiveDirlistManager activeDirManager = new ActiveDirlistManager(shell, Install.openDirsList);
        boolean dir_in_use = activeDirManager.verifyActiveDir(shell, activeDir, history_dirList);
        // The already-open path selects the existing node and returns without adding anything.
        if (dir_in_use) {
            /**
             * History directory is already open in the tree.
             */
            /*********** select node in tree *****************************/
            String nodeName = Install.historyFolderName.toString();

            /* Look for the node in the tree */
            TreeNode<TreeData> trNode = NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
            // A listed folder without a tree node is reported to the user and the method returns.
            if (trNode == null) {
                Guilog.out_println(
                        prefixStr + "trNode==null; nodeName==" + nodeName);
                TroubleWidget.open(shell, "trNode == null; nodeName==" + nodeName);
            }
            else {
                final TreeData treeData = trNode.getData();
                NodeFactory.setExpanded(treeData, true);

                // Runs on the UI thread. It selects the first child when there is one, otherwise
                // the folder item itself, and skips disposed widgets.
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
                        if (swtTree.isDisposed()) {
                            return;
                        }
                        /* Select the item of interest */
                        TreeItem treeItemX = treeData.getTreeItem();
                        if (treeItemX.isDisposed()) {
                            return;
                        }
                        /* select the first child, or the folder itself */
                        TreeItem[] itemList = treeItemX.getItems();
                        if (itemList.length > 0) {
                            swtTree.setSelection(itemList[0]);
                        }
                        else {
                            swtTree.setSelection(treeItemX);
                        }
                    }
                });

            }

            return;
        }

        /**
         * Get a temporary working folder, and prepare the dialog to open the dir
         */
        String tempWorkFolder = null;
        try {
            // A cancel is logged and ends the method without opening the directory.
            tempWorkFolder = OpenDialog.determineTempDirName(shell, history_dirList);
        }
        catch (CancelException ex) {
            // A cancelled temp-folder prompt is logged and ends the method before anything is
            // recorded.
            Guilog.err_println(prefixStr + "caught CancelException from OpenDialog.determineTempDirName(): msg==" + ex.getMessage());
            return;
        }

        // Configured the same way as the global set symbols handler: work folder, quoted library
        // name, temp folder, shared FTP dialog, and remote flag off.
        OpenDialog openDialog = new OpenDialog(shell);
        String WORKeztDirectory = history_dirList;
        openDialog.setWORKeztDirectory(WORKeztDirectory);
        String WORKpdsLibrary = "\'" + Install.inputfileDir(history_dirList) + "\'";
        openDialog.setWORKpdsLibrary(WORKpdsLibrary);
        Guilog.out_println("MainGui: WORKpdsLibrary=" + WORKpdsLibrary);
        openDialog.setTEMPdirExtended(tempWorkFolder);

        openDialog.setConnectDialogFTP(ftpDialog);
        openDialog.setClientFTP(ftpDialog.getClientFTP());

        openDialog.setRemoteFlag(false); // Flag that this is not a remote directory

        /**
         * Record the history dir and its temp folder as active
         */
        activeDirManager.updateActiveDir(shell, activeDir, history_dirList, tempWorkFolder);

        /**
         * Now add the open dir to the tree
         */
        TreeData resultData = null;
        // The node is added, refreshed and selected inside NodeFactory's lock. A
        // NodeLimitException leaves resultData null.
        synchronized (NodeFactory.getLockObj()) {
            try {
                resultData = NodeFactory.addOneNodeToTree(getFilesPanel().getTree(), getFilesPanel().getDataTree(), null,
                        history_dirList, tempWorkFolder);
            }
            catch (NodeLimitException ex) {
            }

            // The refresh creates the TreeItem before the runnable below reads it with
            // getTreeItem.
            if (resultData != null) {
                RefreshMainshellTree refreshObj = new RefreshMainshellTree(getFilesPanel().getDataTree(),
                        "RefreshInstance_26");
                refreshObj.open(shell);
                final TreeData syncData = resultData;
                NodeFactory.setExpanded(syncData, true);

                /* Select first item in folder */
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
                        if (swtTree.isDisposed()) {
                            return;
                        }
                        /* Select the item of interest */
                        TreeItem treeItemX = syncData.getTreeItem();
                        if (treeItemX.isDisposed()) {
                            return;
                        }
                        /* select the first child, or the folder itself */
                        TreeItem[] itemList = treeItemX.getItems();
                        if (itemList.length > 0) {
                            swtTree.setSelection(itemList[0]);
                        }
                        else {
                            swtTree.setSelection(treeItemX);
                        }
                    }
                });

            }
        }
        // Reported after the lock is released. This covers both a failed add and the node limit.
        if (resultData == null) {
            String msg = "An error occurred; the node could not be created in the tree." + System.lineSeparator()
                    + System.lineSeparator() + "Attempted to make node for path: " + history_dirList;
            TroubleWidget.open(shell, msg);
        }

        Guilog.out_println("MainGui::widgetSelected(historyFiles):: EXIT");
        return;
    } // end of openHistDirIntoTree()

    /**
     * Opens the subfolders of parentDir that the user picks in a checklist. Returns false on
     * success, when the dialog is cancelled, or when the data tree is deleted. Returns true on
     * every other early stop, which has already shown a message or been handled by subFolderCheck.
     */
    public boolean openMultiDirIntoTree(Shell pShell, String parentDir) {
        final String prefixStr = "MainGui::openMultiDirIntoTree:: ";
        Guilog.out_println("MainGui::openMultiDirIntoTree:: ENTER");
        // Both paths are built with the platform separator, so createTreePathType can place
        // parentDir relative to the project folder.
        TreePath projectPath = new TreePath(Install.projectFolder, File.separator);

        /**
         * Check for too many sub-folders
         */
        TreePath parentDirPath = new TreePath(parentDir, File.separator);
        // The SWT tree is taken from the data tree's root data and used for the node additions and
        // the selection job.
        Tree<TreeData> dataTree = getFilesPanel().getDataTree();
        org.eclipse.swt.widgets.Tree swtTree = dataTree.getRootData().getTree();

        // The deleted-tree check and the subfolder count check run under NodeFactory's lock. When
        // subFolderCheck returns true, the method stops with true.
        synchronized (NodeFactory.getLockObj()) {
            // don't accept selection on deleted tree
            if (dataTree.isDeleted()) {
                String msg = "The main file tree no longer exists.  This is a bug!";
                TroubleWidget.open(pShell, msg);
                return false;
            }
            boolean multi_open = true;
            if (OpenDialog.subFolderCheck(pShell, parentDirPath, multi_open)) {
                return true;
            }
        }

        /**
         * Determine if parentDir is under RemoteLIbs
         */
        TreePathType parentDirPathType = NodeFactory.createTreePathType(projectPath, parentDirPath);
        // Filled in later by the directory listing.
        File[] subDirs = null;

        String activeDirPath = null;
        // RemoteLibs keeps its own active list, and every other parent uses the general open-dirs
        // list. The choice affects both the dir_in_use checks and the updates below.
        if (parentDir.equals(Install.remoteDir.toString())) {
            // RemoteLibs keeps its own list of active dirs
            activeDirPath = Install.getRemoteDirList();
        } else {
            activeDirPath = Install.openDirsList;
        }

        /**
         * Only RemoteLibs itself may be selected, not a sub-folder of it
         */
        if (parentDirPathType.isRemote) {
            // Only RemoteLibs itself may be the parent. A remote path with more than one tree
            // level is refused.
            if (parentDirPathType.pathInTree.size() > 1) {
                String msg = "A sub-folder of RemoteLibs may not be selected";
                TroubleWidget.open(pShell, msg);
                return true;
            }

        }
        /**
         * Is remote === is RemoteLibs
         */
        if (parentDirPathType.isRemote) {
            // Makes sure a RemoteLibs node exists before any selected entries are recorded against
            // it.
            TreeData treeData = null;
            Guilog.out_println("MainGui::openDirIntoTree:: isRemote==true");
            /**
             * Make sure RemoteLibs is in the tree.
             */
            String fullPath = Install.remoteDir.getPath();
            String nodeName = Install.remoteName;
            /* Look for the node in the tree */
            TreeNode<TreeData> trNode = NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
            // An existing node is reused unchanged.
            if (trNode != null) {
                Guilog.out_println("MainGui::openDirIntoTree:: found trNode=" + trNode.toString());
                treeData = trNode.getData();
            } else {
                /**
                 * create the required TreeItem
                 */
                try {
                    // When the node has to be created, it is also recorded as active, and its own
                    // remote dir list is emptied by deleting and recreating the file.
                    treeData = NodeFactory.addLevelZeroNode(shell, getFilesPanel().getTree(), getFilesPanel().getDataTree(),
                            fullPath, null);
                }
                catch (NodeLimitException ex) {
                }
                if (treeData == null) {
                    String msg = "MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem. See log file.";
                    TroubleWidget.open(pShell, msg);
                    return true;
                }
                ActiveDirlistManager dirManager = new ActiveDirlistManager(shell, Install.openDirsList);
                String temp0 = Install.tempDir.getPath() + File.separator + Install.remoteName;
                dirManager.updateActiveDir(shell, dirManager.getFile(), Install.remoteDir.getPath(), temp0.toString());

                Guilog.out_println("MainGui::openDirIntoTree:: created new treeData=" + treeData.toString());
                /**
                 * Reset the remote dir list to an empty file
                 */
                try {
                    // Delete and create give an empty list file. Any IOException from the two
                    // calls shows a message and ends the method.
                    Path path0 = FileSystems.getDefault().getPath(Install.getRemoteDirList());
                    Files.delete(path0);
                    Files.createFile(path0);
                }
                catch (IOException ex) {
                    String msg = "An IO Error occurred." + System.lineSeparator() + System.lineSeparator()
                            + "Error message: " + ex.getMessage();
                    TroubleWidget.open(pShell, msg);
                    return true;
                }
            }
            // The time stamp is reset on both the found and the newly created node.
            NodeFactory.setZeroTimeStamp(treeData);

        }

        /**
         * Prepare to add the list of dir paths to the tree.
         */
        ActiveDirlistManager openDirManager = new ActiveDirlistManager(pShell, activeDirPath);
        // Both the manager and the File point at the list chosen above.
        File activeDir = new File(activeDirPath);

        // Only the direct entries of parentDir are listed. An empty listing shows a status
        // message.
        ListFilesMultiple _listFiles = new ListFilesMultiple();
        String[] callList0 = { parentDir };
        subDirs = _listFiles.getFileStringArray(callList0);

        if (subDirs.length == 0) {
            String msg = "The selected folder is empty" + System.lineSeparator() + System.lineSeparator()
                    + "selected folder=" + parentDir;
            StatusWidget.open(pShell, msg);
            return true;
        }

        /**
         * Add to folderList0 the sub-dirs
         */
        ArrayList<String> folderList0 = new ArrayList<String>(subDirs.length);
        // Plain files are dropped, and only directories go on.
        for (File elem : subDirs) {
            if (elem.isDirectory()) {
                folderList0.add(elem.toString());
            }
        }

        // A parent that holds only files shows a status message.
        if (folderList0.size() == 0) {
            String msg = "The selected folder contains no folders to open." + System.lineSeparator() + System.lineSeparator()
                    + "selected folder=" + parentDir;
            StatusWidget.open(pShell, msg);
            return true;
        }
        /**
         * Now run through folderList0 and build the open list.
         * Folders ending in 'archive' or starting with '.' or '~' are skipped,
         * as are folders that are already open.
         */

        ArrayList<String> openList = new ArrayList<String>(subDirs.length);
        // Names ending in archive or starting with "." or "~" are skipped, and so are folders
        // already active. Example: "src_archive" and ".git" are skipped, and an inactive "prog" is
        // offered.
        for (String elem : folderList0) {
            TreePath path0 = new TreePath(elem.toString(), File.separator);
            String temp0 = path0.getLast();

            NodeFactory.createTreePathType(projectPath, path0);
            if (temp0.endsWith("archive") || temp0.startsWith(".")
                    || temp0.startsWith("~")) {
                continue;
            }
            boolean dir_in_use = openDirManager.verifyActiveDir(pShell, activeDir, elem.toString());
            if (!dir_in_use) {
                // Paths are stored in %home% form, which is how the dialog shows them.
                // removePercentHome reverses this after the dialog.
                openList.add(Install.setToPercentHome(elem.toString()));
            }
        }
        // When every remaining folder is already open, a message is shown and nothing is offered.
        if (openList.size() < 1) {
            String msg = "All folders in the selection are open";
            TroubleWidget.open(pShell, msg);
            return true;
        }

        /**
         * Write the open list paths to the openlogFile to put in the user selection dialog
         */
        File openlogFile = new File(Install.historyDir.toString() + File.separator + Install.openMultiDirTemp);
        // The checklist file is deleted, recreated and filled with the candidate paths each time.
        openlogFile.delete();
        Install.createPath(openlogFile);
        Guilog.out_println(prefixStr + "write list to openlogFile=" + openlogFile);
        FileService.copyBufferToFile(openList.toArray(new String[openList.size()]), openlogFile);

        /**
         * Put up the selection dialog
         */
        boolean good_selection = true;
        boolean update = true;
        boolean verify = false;
        boolean archive = false;
        // Update on, verify off, archive off. The dialog edits the checklist file in place.
        ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                update, verify, archive, "Select Directories to open");
        good_selection = selectionDialog.openAddOff(openlogFile.toString());

        // A cancelled dialog returns false without adding anything.
        if (!good_selection) {
            // canceled
            return false;
        }
        /**
         * Get the user selection list
         */
        HistoryFileManager fileManager = new HistoryFileManager();
        // The edited checklist file is read back, so its lines are the user's choice. An empty
        // choice shows a message.
        String[] realList = fileManager.loadFileStringArray(pShell, openlogFile.toString(), true, false);
        if (realList.length < 1) {
            String msg = "Nothing was selected.";
            TroubleWidget.open(pShell, msg);
            return true;
        }
        ArrayList<String> finalFileList = new ArrayList<String>(realList.length);
        for (String elem : realList) {
            // Each chosen path is changed back from its %home% form to a real path.
            String temp0 = Install.removePercentHome(elem);
            finalFileList.add(temp0);
        }
        ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(finalFileList.size());
        /**
         * Place selected datasets in the tree and select them
         */
        TreeNode<TreeData> remoteNode = null;
        // All tree changes, the refresh and the selection happen inside NodeFactory's lock.
        synchronized (NodeFactory.getLockObj()) {
            if (parentDirPathType.isRemote) {
                /**
                 * Is remote === is RemoteLibs
                 */
                Guilog.out_println(prefixStr + "parentDirPathType.isRemote");
                if (parentDirPathType.pathInTree.size() != 1) {
                    /**
                     * Verify remote folder is l=1 == "RemoteLibs"
                     */
                    String msg= prefixStr + "parentDirPathType.isRemote() && it is contained in RemoteLibs";
                    throw new RuntimeException(msg);
                }
                Guilog.out_println(prefixStr + "parentDirPathType.pathInTree.size() == 1");

                /**
                 * Add each path to the active dir list
                 */
                for (String elem : finalFileList) {
                    // For RemoteLibs no nodes are added here. Each chosen path is recorded in the
                    // active list with a temp folder under Install.tempDir named from its tree
                    // path.
                    TreePath path0 = new TreePath(elem, File.separator);
                    TreePathType pathType0 = NodeFactory.createTreePathType(projectPath, path0);
                    String temp0 = Install.tempDir.toString() + File.separator + pathType0.pathInTree.toString();

                    Guilog.out_println(prefixStr + "updateActiveDir with elem=" + elem);
                    openDirManager.updateActiveDir(pShell, activeDir, elem, temp0.toString());
                }
                /**
                 * Now we can look for the RemoteLibs dir and add the listed datasets
                 */
                /* Look for the node in the tree */
                TreePath nodePath = new TreePath(Install.remoteName, File.separator);
                // RemoteLibs is looked up by name. If it is missing it is created again and
                // recorded in the general open-dirs list.
                remoteNode = NodeFactory.findNode(dataTree, nodePath);
                if (remoteNode == null) {
                    /**
                     * re-generate RemoteLibs in the tree
                     */
                    TreeData treeDataX = null;
                    /* create a TreeItem */
                    try {
                        treeDataX = NodeFactory.addLevelZeroNode(pShell, swtTree, dataTree,
                                Install.remoteDir.getPath(), null);
                    }
                    catch (NodeLimitException ex) {
                    }
                    if (treeDataX == null) {
                        String msg = "MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem.";
                        throw new RuntimeException(msg);
                    }
                    remoteNode = treeDataX.getTreeNode();

                    ActiveDirlistManager dirManager = new ActiveDirlistManager(pShell, Install.openDirsList);
                    String temp0 = Install.tempDir.getPath() + File.separator + Install.remoteName;
                    dirManager.updateActiveDir(pShell, dirManager.getFile(), Install.remoteDir.getPath(), temp0.toString());
                }
                /* reset the RemoteLibs time stamp */
                NodeFactory.setZeroTimeStamp(remoteNode.getData());
            }
            else {
                /**
                 * parentDir is not remote
                 * create nodes for user selected dataset dir names
                 */
                TreeData parentData = null;

                try {
                    // Creates one node per chosen folder and fills treeDataList with the new data.
                    // A NodeLimitException is logged and returns true.
                    NodeFactory.addDirNodesToTree(pShell, swtTree, dataTree, null, finalFileList, treeDataList);
                }
                catch (NodeLimitException ex) {
                    Guilog.out_println(prefixStr + "NodeLimitException caught; msg=" + ex.getMessage());
                    return true;
                }
                Guilog.out_println(prefixStr + "treeDataList.size()=" + treeDataList.size());
            }
            /**
             * Refresh the tree before selecting the new items
             */
            RefreshMainshellTree refreshObj = new RefreshMainshellTree(getFilesPanel().getDataTree(), "RefreshInstance_29");
            refreshObj.open(Install.mainGui.shell);

            /**
             * Select and color the opened dataset tree items
             */
            class ModifyTreeItemJob implements Runnable {
                /**
                 * Holds the nodes whose items are recolored and selected on the UI thread.
                 */
                private ArrayList<TreeData> treeDataList;

                public ModifyTreeItemJob(ArrayList<TreeData> tList) {
                    this.treeDataList = tList;
                }

                @Override
                public void run() {
                    // A disposed SWT tree ends the job without changes.
                    if (swtTree.isDisposed()) {
                        return;
                    }
                    /* Select the new items */
                    TreeItem[] itemList = new TreeItem[treeDataList.size()];
                    int ii = 0;
                    for (TreeData elem : treeDataList) {
                        elem.setItemColor(SWT.COLOR_DARK_MAGENTA);
                        Color fg = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
                        elem.getTreeItem().setForeground(fg);
                        itemList[ii++] = elem.getTreeItem();
                    }
                    // Each new item is colored dark magenta in both its data and its TreeItem. All
                    // of them are then selected together.
                    swtTree.setSelection(itemList);
                }
            }
            /**
             * Select just created items
             */
            if (parentDirPathType.isRemote) {
                // For RemoteLibs, each chosen path's last name is looked up among the children of
                // RemoteLibs. Names not found are skipped.
                ArrayList<TreeData> selectList = new ArrayList<TreeData>();
                if (remoteNode != null) {
                    for (String elem : finalFileList) {
                        TreePath elemPath = new TreePath(elem, File.separator);
                        TreeNode<TreeData> foundNode = NodeFactory.findChildNode(remoteNode, elemPath.getLast());
                        if (foundNode != null) {
                            selectList.add(foundNode.getData());
                        }
                    }
                    ModifyTreeItemJob mtiJob = new ModifyTreeItemJob(selectList);
                    display.syncExec(mtiJob);
                }
            }
            else {
                // For local folders, exactly the nodes created by addDirNodesToTree are selected.
                ModifyTreeItemJob mtiJob = new ModifyTreeItemJob(treeDataList);
                display.syncExec(mtiJob);
            }
        }
        Guilog.out_println("MainGui::openMultiDirIntoTree:: EXIT");
        return false;
    } /* end of openMultiDirIntoTree */

    /**
     * Stop the busy flag thread and wait for it to end
     */
    public static void closeBusyFlag() {
        // Only a thread that is still alive is stopped. kill tells the runnable to stop, interrupt
        // breaks any sleep, and join waits for the thread to end. An interrupted join is logged
        // and printed.
        Guilog.out_println("MainGui::closeBusyFlag:: ENTER");
        if (busyThread != null && busyThread.isAlive()) {
            Guilog.out_println("MainGui::closeBusyFlag:: thread.isAlive() == true.");
            _refreshBusyFlag.kill();
            busyThread.interrupt();

            try {
                Guilog.out_println("MainGui::closeBusyFlag:: before thread.join()");
                busyThread.join();
                Guilog.out_println("MainGui::closeBusyFlag:: after thread.join()");
            }
            catch (InterruptedException e) {
                Guilog.out_println("MainGui::closeBusyFlag:: join interrupt occurred");
                e.printStackTrace();
            }
        }
        Guilog.out_println("MainGui::closeBusyFlag:: EXIT");
        return;
    }

    /**
     * Returns null when verification passes, otherwise a message explaining why it failed. A
     * cancelled dialog produces the cancel message. Otherwise VerifyImuOnZos checks the entered
     * library over FTP and returns its own result.
     */
    private String verifyZos() {
        final String prefixStr = "MainGui::verifyZos:: ";
        Guilog.out_println("MainGui::verifyZos:: ENTER");

        // The explanation is shown before the input dialog, so the user knows an FTP connection
        // will be requested.
        StatusWidget.open(
                "IBM Migration Utility Explorer Version 3.1(64bit) " +
                        "\n\n" +
                        "IMU V5.1 or later version must be installed on z/OS." +
                        "\n\n" + "To verify, the next dialog lets you input the IMU product library name that ends with SFSYCCLM." +
                        "\n\n" + "Then you will be prompted to connect to z/OS via FTP to complete verification." +
                        "\n\n" + "You can stop verification process by clicking on 'Cancel' button."
        );

        RemoteVerifyDialog verifyDialog = new RemoteVerifyDialog(shell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Verify IMU existence");
        String remote_pds = verifyDialog.open("  Verify ");
        String newfile = verifyDialog.getFileName();
        if (remote_pds == null) {
            return "Verification terminated due to 'Cancel' request";
        }
        if (remote_pds.equals("'IBMU1207'")) {
            return null;
        }

        // Built with the shell, the files panel, the shared FTP dialog, the library name and the
        // file name from the dialog.
        VerifyImuOnZos mainBuild = new VerifyImuOnZos(shell, getFilesPanel(), ftpDialog, remote_pds, newfile);
        Guilog.out_println("MainGui::verifyZos:: EXIT");
        return mainBuild.open();
    } /* end verifyZos() */



    /**
     * Returns the main shell. On the hidden-shell constructor this is the hidden shell.
     */
    public Shell getShell() {
        return shell;
    }

/**
 * Sets up a new work folder. The source base is copied in, missing source, remote, run and history
 * folders are created, and image files are copied. Path prefixes in history files are rewritten to
 * the new folder, and the demo libraries are deleted.
 */
public static void verifyWorkFolder(String workDirName) {
	File projectFolder = new File(workDirName);
	if(!projectFolder.exists()) projectFolder.mkdirs();
	// The source base is copied into the folder even when the folder already existed.
	FileService.recursiveCopyDirs(Install.sourceBaseDir,projectFolder);

	//Make sure other system is existing
	if (!Install.eztDCLgensDir.exists()) Install.eztDCLgensDir.mkdirs();
	if (!Install.eztMacrosDir.exists()) Install.eztMacrosDir.mkdirs();
	if (!Install.eztSourceDir.exists()) Install.eztSourceDir.mkdirs();
	if (!Install.drlSourceDir.exists()) Install.drlSourceDir.mkdirs();
	if (!Install.rmuSourceDir.exists()) Install.rmuSourceDir.mkdirs();
	// The images folder under the RMU source folder is created and filled from the RMUImages set
	// in Install.imagesDir.
	File toImages = new File(Install.rmuSourceDir+File.separator+"images");
	toImages.mkdirs();
	File fromImages = new File(Install.imagesDir.getPath()+File.separator+"RMUImages");
	FileService.recursiveCopyDirs(fromImages,toImages);
	if (!Install.remoteDir.exists()) Install.remoteDir.mkdirs();
	if (!Install.runFolder.exists()) Install.runFolder.mkdirs();

	if (!Install.historyDir.exists()) Install.historyDir.mkdirs();

	// make sure history set to new work folder
	String[] old_string = new String[] {"%home%/WorkFolder/", "%home%\\WorkFolder\\"};
	String new_temp = Install.setToPercentHome(projectFolder.toString() + File.separator);
	String[] new_string = new String[] {new_temp, new_temp};
	FileService.recursiveReplaceString(Install.historyDir,old_string,new_string);
	
	//now delete demo work as we now have work area
	deleteDemoSystem();
	
}


/**
 * Deletes the five demo library folders whose paths come from Install. Folders that are absent are
 * handed to recursiveDeleteDirs all the same.
 */
public static void deleteDemoSystem(){
	// remove the demo depository from starting point
	File demoDCLGEN = new File(Install.getDemoDCLGENlib());
	File demoJCL = new File(Install.getDemoJCLlib());
	File demoMACROS = new File(Install.getDemoMACORSlib());
	File demoPROCS = new File(Install.getDemoPROCSlib());
	File demoUTILITY = new File(Install.getDemoUTILITYlib());
	
	//delete all at once
	FileService.recursiveDeleteDirs(demoDCLGEN);
	FileService.recursiveDeleteDirs(demoJCL);
	FileService.recursiveDeleteDirs(demoMACROS);
	FileService.recursiveDeleteDirs(demoPROCS);
	FileService.recursiveDeleteDirs(demoUTILITY);
}

private static void showLicense(Display display) {
	/* BROWSER
	 * Place a browser widget in a top-level shell to view the license HTML page.
	 */
	Shell shell = new Shell(display);
	// Shows the license page in a Browser inside its own shell and runs a local event loop until
	// that shell is disposed.
	shell.setText("Sample Porting Workbench Version 3.1(64bit) License Agreement Screen");
	Image image = new Image(display, Install.imagesDir.getPath()+File.separator+"logo_mainshell_icon_64.bmp");
	shell.setImage(image);
	shell.setLayout(new FillLayout());
	Browser browser;
	// If the Browser widget cannot be created, the error is logged and the whole display is
	// disposed, not just this shell.
	try {
		browser = new Browser(shell, SWT.NONE);
	} catch (SWTError e) {
		Guilog.out_println ("MainGui: Could not instantiate Browser: " + e.getMessage());
		
		
		display.dispose();
		return;
	}

	browser.setUrl(Install.productLicenseEn.toString());

	shell.open();
	
    while (!shell.isDisposed()) {
        if (!display.readAndDispatch())
             display.sleep();
      }

}




/**
 * redirect stdout/stderr to the log file unless Install.eclipseMessagesOn exists
 */
public static boolean setEclipseLog()
{
	// Checking running in IDE
	File _eclipse_on = new File(System.getProperty("user.dir")+File.separator+Install.eclipseMessagesOn);
	// Redirects System.out and System.err to the log file unless the IDE marker file exists in
	// user.dir. Returns true for the IDE case and false after redirecting.
	if (!_eclipse_on.exists()) {

		// The project folder is created first, because the log file is expected to live under it.
		if (!new File(Install.projectFolder).exists()) new File(Install.projectFolder).mkdirs();
		String log_file = Install.getLogFile();
		try {
			// A PrintStream opened on a File truncates it. main therefore calls
			// archiveNonEclipseLog first, so the previous log is archived before it is
			// overwritten.
			_logPrStream = new PrintStream(new File(log_file));
			// note, these should no longer be used in the main shell
			// use Guilog.out_println here after the guilog.activate and other guilog
			// method calls
			System.setOut(_logPrStream);
			System.setErr(_logPrStream);

			// Guilog is marked initialised only after both streams point at the log.
			Guilog.setInitialized(true);

		}
		catch(FileNotFoundException ee ) {
			ee.printStackTrace();
			System.err.println(ee.getMessage());
			TroubleWidget.open ("MainGui - cannot create log,  file="+log_file);
			// A log file that cannot be created is shown and then treated as fatal.
			throw new RuntimeException("An unrecoverable error has occurred.", ee);
		}

	}
	else {
		// from IDE, do not redirect logs
	   return true;
	}

	return false;
}

/**
 * if running from (jar) deliverable, add the log to the
 * deliverable repository
 */
public static boolean archiveNonEclipseLog()
{
	// Checking running in IDE
	File _eclipse_on = new File(System.getProperty("user.dir")+File.separator+Install.eclipseMessagesOn);
// Archives the previous session's log unless the IDE marker exists. Returns true for the IDE case
// and false otherwise.
System.err.println("MainGui::archiveNonEclipseLog:: _eclipse_on.exists()="+_eclipse_on.exists());
	if (!_eclipse_on.exists()) {

		// Read the log and add to the repository
		File _tempLog = new File(Install.getLogFile()); 
System.err.println("MainGui::archiveNonEclipseLog:: _tempLog="+_tempLog);
		// A missing log is created empty instead of archived.
		if (_tempLog.exists() != true) {
		    Install.createFile(_tempLog);	
		}

        else { 
			CommitPrgChanges commit = new CommitPrgChanges ();
			String tempLogName = Install.inputfileName(_tempLog.toString());
			tempLogName = Install.inputfileDropExt(tempLogName);
			tempLogName = tempLogName+ "_" + "archive"; 
			try {
System.err.println("MainGui::archiveNonEclipseLog:: call archiveSource(null, null, _tempLog)");
				// An IOException opens a system error dialog, and its message is also written to
				// Guilog.
				commit.archiveSource(null, null, _tempLog);
			} catch (IOException ex) {
				String emsg =
						"MainGui::archiveNonEclipseLog:: IOException Caught"+System.lineSeparator()+
					    System.lineSeparator();
			
				SysErrDialog eDialog = new SysErrDialog (ex);
				eDialog.open(emsg);
				Guilog.out_println (eDialog.getMessage());
			}

	    } // end else file exists
	}
	else {
		// from IDE, no need archive
	    return true;
	}

	return false;
}


/**
 * Starts two notifier threads, one for Guilog and one for Logger. Each calls its job on a 15000 ms
 * interval. Each job reports the first logging error it sees in a modal dialog and then stops its
 * own notifier.
 */
public synchronized void startNotifiers () 
{
	Guilog.out_println("MainGui::startNotifiers:: ENTER");	
    // Checks Guilog's error state. The _checkForError field makes sure the dialog is shown only
    // once even if the notifier calls the job again.
    Runnable job1 = new Runnable () {
    	
    	private boolean _checkForError = true;
    	
		@Override
		public void run() {
			
			// The message is read here, and the dialog is built on the UI thread through syncExec.
			if (_checkForError && Guilog.getError()) {
				_checkForError = false;
				final String msg = Guilog.getErrorMsg();
				MainGui.display.syncExec(new Runnable () {

					@Override
					public void run() {
						final SysErrDialog sysErrDialog = new SysErrDialog(
								MainGui.this.getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
								"Sample Porting Workbench Problem (Guilog)", null, null,
							System.err);

						sysErrDialog.open(
								"The Sample Porting Workbench logging facility (Guilog)" +
								" has been shut down due to a problem." + System.lineSeparator() +
								System.lineSeparator() +
								
								"You may continue to work, but no errors will be reported to" +
								" the log file for this session." + System.lineSeparator() +
								System.lineSeparator() +
								
								"The problem report follows:" + 
								System.lineSeparator() +
								System.lineSeparator() +

								msg
								);
						
					}
					
				});
				
				// mark as complete
				_guilogNotifier.stopNotifier();
				
			}
		}
    	
    };
    
    // 15-second fire time
    _guilogNotifier = new LoggingErrorNotifier (job1, 15000);
    // Interval of 15000 ms between calls.
    _guilogNotifier.start();
    
    // job 2
    Runnable job2 = new Runnable () {
    	
    	// Same once-only reporting as the first job, for Logger's error state, with its own flag
    	// and notifier.
    	private boolean _checkForError = true;
    	
		@Override
		public void run() {
			
			if (_checkForError && Logger.getError()) {
				_checkForError = false;
				final String msg = Logger.getErrorMsg();
				MainGui.display.syncExec(new Runnable () {

					@Override
					public void run() {
						final SysErrDialog sysErrDialog = new SysErrDialog(
								MainGui.this.getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
								"Sample Porting Workbench Problem (Logger)", null, null,
							System.err);

						sysErrDialog.open(
								"The Sample Porting Workbench logging facility (Logger)" +
								" has been shut down due to a problem." + System.lineSeparator() +
								System.lineSeparator() +
								
								"You may continue to work, but no errors will be reported to" +
								" the log file for this session." + System.lineSeparator() +
								System.lineSeparator() +
								
								"The problem report follows:" + 
								System.lineSeparator() +
								System.lineSeparator() +

								msg
								);
						
					}
					
				});
				
				// mark as complete
				_loggerNotifier.stopNotifier();
				
			}
		}
    	
    };
    
    // 15-second fire time
    _loggerNotifier = new LoggingErrorNotifier (job2, 15000);
    _loggerNotifier.start();

    Guilog.out_println("MainGui::startNotifiers:: EXIT");
}

/**
 * stops the logging error notifiers and waits for them to end
 */
public static synchronized void stopNotifiers()
{
	// Stops each notifier that is still alive and waits for it with join. An interrupted join is
	// ignored, so shutdown continues.
	Guilog.out_println("MainGui::stopNotifiers:: ENTER");
    if (_guilogNotifier != null && _guilogNotifier.isAlive()) {
System.err.println("MainGui::stopNotifiers:: calling _guilogNotifier.stopNotifier()");
		_guilogNotifier.stopNotifier();
System.err.println("MainGui::stopNotifiers:: calling _guilogNotifier.join()");
		try {
			_guilogNotifier.join();
		} 
		catch(@SuppressWarnings("unused") InterruptedException x) {}
    }
    if (_loggerNotifier != null && _loggerNotifier.isAlive()) {
System.err.println("MainGui::stopNotifiers:: calling _loggerNotifier.stopNotifier()");
		_loggerNotifier.stopNotifier();
System.err.println("MainGui::stopNotifiers:: calling _loggerNotifier.join()");
		try {
			_loggerNotifier.join();
		}
		catch(@SuppressWarnings("unused") InterruptedException x) {}
    }
    Guilog.out_println("MainGui::stopNotifiers:: EXIT");
}

public static void listEvariables( ){
	// Prints every environment variable, the file.encoding property with UTF-8 as its fallback,
	// and the JVM default charset, followed by a marker line.
	Map<String, String> envMap = System.getenv();
	Date current_date = new Date();
	System.out.println("\nSample Porting Workbench Version 3.1(64bit) started: Date="+current_date.toString()+"\n");
	System.out.println("--------------Envoronment variables ---------------------------------");
    for (String envName : envMap.keySet()) {
        System.out.format("%s=%s%n", envName, envMap.get(envName));
    }
    System.out.println("System encoding: "+System.getProperty("file.encoding", "UTF-8"));
    System.out.println("Java encoding: "+Charset.defaultCharset());
    System.out.println("---------------------- End -----------------------------------------");
    // The marker line lets the environment block be found later in message logs.
    System.out.println("%end-environment"); // marker to assist in locating environment info in message logs
    System.out.println(" ");
}

/**
 * Asks the user for the work folder before any main window exists. LoadLogoImage runs on a helper
 * thread while this thread pumps display events, and the result is returned from the static
 * projectDir.
 */
public static String getWorkFolder(final String[] args) {
	
	String prefixStr = "MainGui::getWorkFolder:: ";

	System.err.println(prefixStr + "ENTER");

	/**
	 * Loop GUI code - runs GUI to get work folder from user
	 */
	class Job implements Runnable {

	    /**
	     * Volatile, because the helper thread clears it and the pumping loop reads it.
	     */
	    public volatile boolean runLoop = true;
	    public Job() { }
	    
	    /**
		 * GUI opens and waits for it to finish, then clears runLoop
		 * and wakes the display so the main Gui can load after the
		 * work folder is set
		 */

		@Override
		public void run() {

			LoadLogoImage logo = new LoadLogoImage();
			// Blocks until the work-folder window is closed. Its result and the new-folder flag
			// are written to the statics read by main.
			projectDir = logo.open(args);  // Blocks until our shell is disposed
			newWorkFolder = LoadLogoImage.newFolderFlag;
			System.err.println(prefixStr + "set runLoop to false");
			this.runLoop = false;
			System.err.println(prefixStr + "call display.wake()");
			// wake ends a pending display.sleep, so the loop below sees runLoop cleared instead of
			// waiting for another event.
			display.wake();
		}
	}

	Job job = new Job ();
	Thread launcher = new Thread (job);
	launcher.start();
	
	// pump the GUI event loop on this thread until runLoop has been cleared
	while(job.runLoop) {
        // Events keep being dispatched until the helper thread is done, so the work-folder window
        // stays responsive.
        if (!display.readAndDispatch())
             display.sleep();
      }

	System.err.println(prefixStr + "EXIT");
	return MainGui.projectDir;
}

/**
 * Terminates a job loop after the constructor has failed. Events are pumped until the loop reports
 * completion, so a job blocked in syncExec can finish, and then the thread is joined. A null loop
 * is skipped, for example when the constructor failed before creating it.
 */
private static void endJobLoop(final JobLoop jobLoopX ) {
	if (jobLoopX != null) {
		Guilog.out_println("MainGui::RuntimeException in constructor:: jobLoopX.getId()=="+jobLoopX.getIdStr());
		Guilog.out_println("MainGui::RuntimeException in constructor:: jobLoopX != null.");
        // terminateIt alone does not wait. The completion check below does the waiting while the
        // UI thread keeps serving syncExec calls.
        jobLoopX.terminateIt();
		Guilog.out_println("MainGui::RuntimeException in constructor:: called jobLoopX.terminateIt(); pump gui loop so that the current job can finish.");
		try {
			while (!jobLoopX.getCompleted()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			
			Guilog.out_println("before call to jobLoopX.join()");
			try {
				jobLoopX.join();
			}
			catch(@SuppressWarnings("unused") InterruptedException x){}
			Guilog.out_println("returned from jobLoopX.join()");
		} 
		catch (RuntimeException rex) {
			// A runtime exception while pumping is logged, and the remaining steps of this
			// termination are skipped.
			String emsg = 
					"MainGui::RuntimeException caught during gui event loop when terminating jobLoopX" 
						+
						System.lineSeparator() +
						System.lineSeparator() +
							StackTrace.toString(rex); 
			Guilog.out_println (emsg);
		}
	
	}
}

    /**
     * Startup sequence on the UI thread: display and widget statics first, then readme and news
     * dialogs, work folder, logs and Logger, and Install folders. Then come marker flags, import
     * prompts, credential and profile checks, stored limits, license, busy flag and code tables.
     * Last the window is built and runLoop runs. Any failed check returns before the window
     * exists.
     */
    public static void main(String[] args)
    {
        // The shared display is created before anything else, and the widget helpers get it so
        // they can show messages before the main window exists.
        display = new Display();
        TroubleWidget.setDisplay(display);
        StatusWidget.setDisplay (display);
        InfoWidget  .setDisplay (display);
        SysErrDialog.setDisplay (display);
        File _logging_on = new File(Install.getLoggingOn());
        System.err.println("MainGui::main:: _logging_on.exists()=" + _logging_on.exists());
        System.err.println("MainGui::main:: Install.getLoggingOn()=" + Install.getLoggingOn());
        // Guilog printing follows the logging marker file. It is forced on around the profile
        // build and then set back from the marker.
        Guilog.print = _logging_on.exists();
        // The readme dialog appears until the license-accept marker exists. Leaving it without
        // continuing ends startup.
        if( ! Install.productLicenseAccept.exists() )
          { ReadmeFirstDialog readme = new ReadmeFirstDialog( display, null, SWT.SHELL_TRIM);
            readme.open();
            if( ! readme.hitContinue() )
              { return; }
          }

        // The news dialog appears until its flag file exists, and its exit button ends startup.
        if( ! Install.productUpdatesAndNewsFlag.exists() )
          { UpdatesAndNewsDialog updateAndNews = new UpdatesAndNewsDialog( display, null, SWT.SHELL_TRIM);
    	    updateAndNews.open(Install.productUpdatesAndNewsV31);
    	    if( updateAndNews.hit_exit() ) {
    		  return;
    	    }
          }

        System.err.println("MainGui::main:: past product License");

        projectDir = getWorkFolder(args);  // The initial computation and verification of the Workfolder.

        // If getWorkFolder returned null, the user cancelled. Assume they want to exit.
        if (projectDir == null) {
          // A null work folder means the user cancelled. A message is shown and main returns.
          TroubleWidget.open("MainGui: 'Cancel' issued. Process terminated.");
          return;
        }
        System.err.println("MainGui::main:: projectDir=" + projectDir);
        // Install.projectFolder must be set before the log steps below, because both build the log
        // file path from the project folder.
        Install.projectFolder  =  projectDir;

        Guilog.out_println("MainGui::main:: testing Guilog");
        _logging_on = new File(Install.getLoggingOn());

        // The old log is archived before setEclipseLog reopens and truncates it.
        archiveNonEclipseLog();
        setEclipseLog();
        listEvariables();
        Guilog.out_println("System.getProperty(user.home)="+System.getProperty("user.home"));
        Guilog.out_println(" System.getProperty(user.dir)="+System.getProperty("user.dir"));
        Guilog.out_println("                   projectDir="+projectDir);
        Guilog.out_println("         Install.getLogFile()="+Install.getLogFile());
        Guilog.out_flush();

        // If the debugging logger is not initialized yet, archive the prior
        // editor debug log and start a new one.
        if (Logger.getLockObj() == null) {
           // Set up only when Logger has no lock object yet. The previous editor debug log is
           // archived, and a new auto-flushing writer is opened on the same file.
           String logFilename = Install.getEditor_debugLog();
           File editorLog = null;
             editorLog = new File(logFilename);
           try {
             CommitPrgChanges commit = new CommitPrgChanges();
             if (editorLog.exists()) {
               commit.archiveSource(null, null, editorLog); }}
           catch (IOException ex) {
               SysErrDialog eDialog = new SysErrDialog(ex);
               eDialog.open("The archive of the editor log file could not be created."); }
           BufferedOutputStream bos = null;
           try {
             // If the log file cannot be opened, the writer falls back to System.out.
             bos = new BufferedOutputStream(new FileOutputStream(editorLog)); }
           catch (FileNotFoundException ex) {
             bos = new BufferedOutputStream(System.out); }
           boolean autoFlush = true;
           PrintWriter pw = new PrintWriter(bos, autoFlush);
           boolean doit = true;
           boolean useGuilog = false;
           int logLevel     = 5;
           int currLogLevel = 5;
           Logger.initStaticMembers(logLevel, doit, pw, editorLog);
           Logger.setTrimLog(true);
        }

        outLog  = new Logger("MainGui");
        outLog.println("MainGui::main:: initialized Logger -- First println()");
        outLog.println("MainGui::main:: obtained the following values:");
        outLog.println("System.getProperty(user.home)="+System.getProperty("user.home"));
        outLog.println(" System.getProperty(user.dir)="+System.getProperty("user.dir"));
        outLog.println("                   projectDir="+projectDir);
        outLog.println("         Install.getLogFile()="+Install.getLogFile());
        outLog.flush();

        // Set up the directories and files used by the application.
        Install.setCodeSetTables      ();
        // The Install setters fix every folder and file path used below and by the window. They
        // must all run before the history, temp and preference paths are read.
        Install.setRunFolderDir       ();
        Install.setEztDCLgensDir      ();
        Install.setEztMacrosDir       ();
        Install.setEztSourceDir       ();
        Install.setDrlSourceDir       ();
        Install.setRmuSourceDir       ();
        Install.setHistoryDir         ();
        Install.setRemoteDir          ();
        Install.setUserPreferencesNew();
        Install.setUserLogViewerNew   ();
        Install.setUserPengiEditorNew ();
        Install.setUserTextEditorNew  ();
        Install.setUserJesTabTreeNew  ();
        Install.setUserMainshellTreeNew();
        Install.setTempDir            ();
        Install.setTempPrint          ();
        Install.setTempxmlDir         ();
        Install.setTempSearchString   ();
        Install.setTempSearchReplace  ();
        Install.setTempSearchFiles    ();
        Install.setTempSearchDates    ();
        Install.setTempRMDReports     ();
        Install.setTempCompare        ();
        Install.setOpenDirsList       ();
        Install.setRemoteDirList      ();
        Install.setPenguiBusyFlag     ();
        Install.setSearchSaveFile     ();
        Install.setTempNewTab         ();
        Install.setMainTreeExpandedInfoFile();
        Install.setWarmStartFile      ();

        // Marker files in the preference folder restore the two options that the Tools menu
        // toggles.
        File pulldownAll = new File(Install.userPreferencesNew +
                 File.separator + Install.mainshellTreePulldownAll);
        if(pulldownAll.exists())
           {  Install.setAllWidgetsFlag(true);  }

        File panelNavigation = new File(Install.userPreferencesNew +
                 File.separator + Install.editorExitOptionFile);
        if(panelNavigation.exists())
           {  Install.setEditorExitOption(true); }

        // probe the workFolder
        if (newWorkFolder || new File(projectDir).listFiles().length == 0){
          // If not an existing workbench but creating a new workspace, offer the option to import a WorkFolder
          String msg = "\nNew WorkFolder can be constructed from an existing IBM Migration Utility Explorer WorkFolder." +
            "\n\nWould you like to import an existing WorkFolder now?\n\n" +
            "Select 'YES' to do the import, 'NO' to bypass the import.\n\n" +
            "If you never used IBM Migration Utility Explorer before, select 'No' to skip this action.";

          // Reached for a new or empty work folder. A completed import clears newWorkFolder, so
          // verifyWorkFolder is skipped.
          int style = SWT.SHELL_TRIM ;
          String title = "Action required";
          boolean centerDialog = true;
          boolean addHelpButton = true;
          YesNoDialog dialog = new YesNoDialog(display, null, style,
              title, msg, "  &Yes  ", "  &No   ",
              centerDialog, addHelpButton, 8);

          dialog.setAddHelpButton(true);
          dialog.setHelpFile("ImportWorkFolderYesNo.html");
          dialog.open();

          // The import is attempted only after Yes. A cancelled import leaves newWorkFolder set.
          if( dialog.getHitYes() ) {
            ImportWorkFolderDialog importFolder =
              new ImportWorkFolderDialog( null, SWT.SHELL_TRIM);
            importFolder.open(false);
            if( ! importFolder.getCancel() )
              { newWorkFolder  = false;
              }
          }
        }
        // ----------------------------------------------
        if (newWorkFolder) {
          // Runs only for a new folder that was not filled by an import.
          verifyWorkFolder(projectDir);
        }

        // ---------- -----------------
        //  Verify the work folder credentials
        if( ! VerifyWorkFolderCredentials.verify(projectDir)) {
          // Failed credentials end startup before profiles are built.
          return; }

        Guilog.print = true;
        BuildUserProfiles buildProfiles = new BuildUserProfiles();
        // A failed profile build ends startup.
        if( ! buildProfiles.build(newWorkFolder) ) {
          return;
        }
        // The existence flags are copied into the statics that MainBuildJob checks. After a failed
        // verification it deletes only the folders created in this session.
        if( (! buildProfiles.userProfiles_existed) ||
          (! buildProfiles.userJesFolders_existed) )
        {
          userProfiles_existed    = buildProfiles.userProfiles_existed;
          userJesFolders_existed  = buildProfiles.userJesFolders_existed;

          // Now post a Yes/No dialog giving the user a choice to import or not
          // import a UserProfiles folder and/or a UserJesFolders folder.
          String msg = "\nUserProfiles and UserJesFolders can be imported" +
              " from an existing IBM Migration Utility Explorer Version 3.1 home directory." +
              "\n\nWould you like to import these folders now?\n\n" +

              "Select 'YES' to do the import, 'NO' to bypass the import.\n\n" +
              "If you never used IBM Migration Utility Explorer before, select 'No' to skip this action.";

          int style = SWT.SHELL_TRIM ;
          String  title             = "Action required";
          boolean centerDialog   = true;
          boolean addHelpButton = true;

          YesNoDialog dialog = new YesNoDialog(display, null, style,
              title, msg, "  &Yes  ", "  &No   ",
              centerDialog, addHelpButton, 8);

          dialog.setAddHelpButton(true);
          dialog.setHelpFile("ImportProfilesYesNo.html");

          dialog.open();

          if( dialog.getHitYes() ) {
            ImportProfilesDialog importDialog =
                new ImportProfilesDialog( new Shell(display, SWT.SHELL_TRIM),SWT.SHELL_TRIM,"Import User Profiles and Jes Directories Dialog");
            // Only the folders that were missing are marked for merging.
            importDialog.setMergeJesFolders   (! buildProfiles.userJesFolders_existed);
            importDialog.setMergeUserProfiles (! buildProfiles.userProfiles_existed  );
            importDialog.open( "Import",  "Skip", true);
          }
        }

        // Sets the default archive retain value before any stored limits are loaded.
        Install.setArchiveRetainDefault();

        // Load the stored limits from the files in the history directory.
        HistoryFileManager historyManager = new HistoryFileManager();

        // Create the history directory if it does not exist.
        Install.createPath(new File(Install.historyDir.toString()));

        String logSizeCurrentLimit = Install.historyDir.toString() +
        File.separator + Install.logFileSizeCurrentLimit;

        outLog.println("logSizeCurrentLimit="+logSizeCurrentLimit);
        outLog.flush();

        // A temporary shell is the parent for the loads below and is disposed when they finish.
        Shell limitShell = new Shell(display, SWT.SHELL_TRIM);
        String[] limitArray = historyManager.loadFileStringArray(
              limitShell, logSizeCurrentLimit, false, false);
        // Each limit file's first line is parsed as an integer, and an empty file keeps the
        // default. A first line that is not a number would throw NumberFormatException.
        if( limitArray.length > 0 ) {
          Integer Int = new Integer(limitArray[0]);
          Install.LogFileSizeLimit = Int.intValue();
          outLog.println("Install.LogFileSizeLimit="+Install.LogFileSizeLimit);
          outLog.flush();
        }

        // filename = archiveCurrentLimit
        String archiveCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.archiveCurrentLimit;
        String[] currArray = historyManager.loadFileStringArray(
              limitShell, archiveCurrentLimit, false, false);
        if( currArray.length > 0 ) {
          Integer Int = new Integer(currArray[0]);
          Install.historyEntriesLimit = Int.intValue();
        }

        // filename = archiveFileCurrentLimit
        String archiveFileCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.archiveFileCurrentLimit;
        String[] fileArray = historyManager.loadFileStringArray(
              limitShell, archiveFileCurrentLimit, false, false);
        if( fileArray.length > 0 ) {
          Integer Int = new Integer(fileArray[0]);
          Install.archiveFileLimit = Int.intValue();
        }

        // filename = tabCurrentLimit
        String tabCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.tabCurrentLimit;
        String[] tabArray = historyManager.loadFileStringArray(
              limitShell, tabCurrentLimit, false, false);
        // The stored tab width rebuilds Install.tabSpaces the same way the Set Tab Spaces handler
        // does.
        if( tabArray.length > 0 ) {
          Integer Int = new Integer(tabArray[0]);
          Install.tabNumberSpaces = Int.intValue();
          Install.tabSpaces = "";
          for( int i=0; i< Install.tabNumberSpaces.intValue(); i++ ) {
            Install.tabSpaces += " ";
          }
        }

        limitShell.dispose();
        System.err.println("MainGui::main:: second _logging_on.exists()=" + _logging_on.exists());
        System.err.println("MainGui::main:: Install.getLoggingOn()=" + Install.getLoggingOn());
        Guilog.print = _logging_on.exists();
        // ----------------------------------------------
        IMU_Verified = false;
        // Without the accept marker the license screen must be accepted. Acceptance creates the
        // marker, and refusal ends startup. The license shell is disposed in both cases.
        if( ! Install.productLicenseAccept.exists()) {
          Shell licenseShell = null;
          try {
            licenseShell =
              new Shell(display, SWT.SHELL_TRIM);
            String product  = "IBM Migration Utility Explorer Version 3.1(64bit)";
            LicenseScreen license =
              new LicenseScreen( licenseShell
                               , SWT.APPLICATION_MODAL
                               , product+" License Accepatance Screen");
            boolean accepted = license.open(Install.productLicenseEn.toString());
            if( accepted ) {
              Install.productLicenseAccept.mkdir();
            }
            else {
              TroubleWidget.open("License terms not accepted.\n\nLaunch terminated.");
              return;
            }
          }
          finally {
            if (licenseShell !=null ) {
              licenseShell.dispose();
            }
          }
        }

        String tempDir = Install.tempDir.toString();
        File newdir = new File (tempDir);
        // The temp folder is created before the busy flag check, the tree build and cleanUp use
        // it.
        if (!newdir.exists()){
          newdir.mkdirs();
        }

        // Check for an active busy flag; one younger than 35 seconds is treated as active.
        File newflag = new File(Install.penguiBusyFlag);
        // The busy flag's age in seconds decides the outcome. A flag changed 20000 ms ago gives
        // 20, which is below 35, so startup stops. A flag 40 seconds old is deleted and startup
        // continues.
        if (newflag.exists()) {
          long          filetime_inmilliseconds = newflag.lastModified();
          long          systime_inmilliseconds  = System.currentTimeMillis();
          long          test_time               = (systime_inmilliseconds - filetime_inmilliseconds) / 1000 ;

          Guilog.out_println ("MainGui: busyFlag file=: " + Install.penguiBusyFlag);

          String msg = "IBM Migration Utility Explorer Version 3.1(64bit)" +
            "\n\nWork Folder: "+Install.projectFolder +
            "\n\nBusy File: "+Install.penguiBusyFlag +
            "\n\n" +
            "is active, click OK to exit.";

          if (test_time < 35){
            TroubleWidget.open(msg +
              "\n\n" + "(If sytem abnormally terminated, you may try againg in 30 seconds)");
            return;
          } else {
            newflag.delete();
          }
        }

        // A code table that cannot be loaded ends startup. loadUTF16 has already shown why.
        if( ! MainGui.loadUTF16() ) {
          return; }

        // The busy-flag thread starts only after every check that can end startup has passed.
        _refreshBusyFlag = new RefreshBusyFlag();
        busyThread = new Thread(_refreshBusyFlag);
        busyThread.start();

        // Clean up the temporary XML directory.
        FileService.recursiveDeleteDirs(Install.tempxmlDir);

        // The open-dirs list is created empty when missing, because the build and the open
        // handlers read it.
        File newfile = new File(Install.openDirsList.toString());
        if (!newfile.exists()){
          try {
            PrintStream pw1 = new PrintStream(
                  new File(newfile.toString()));
            pw1.close();
          }


          catch (IOException ee) {
            ee.printStackTrace();
            throw new RuntimeException ("An unrecoverable error has occurred.",ee);
          }
        }

        MainGui obj = null;
        Shell shell = null;
        // A runtime exception from the constructor shows a system error dialog, stops the busy
        // flag, the notifiers and the three job loops, disposes the shell, and closes the display.
        // runLoop is then skipped because obj stays null.
        try {
          shell = new Shell(display, SWT.SHELL_TRIM);
          obj =  new MainGui(shell);
        }
        catch (RuntimeException ex) {
          Guilog.out_println("MainGui::RuntimeException in constructor: ENTER");
          String msg = "MainGui:: RuntimeException caught" +
              System.lineSeparator() + System.lineSeparator();
          Guilog.out_println("MainGui: caught RuntimeException");
          Guilog.out_println(StackTrace.toString(ex));
          SysErrDialog eDialog = new SysErrDialog(ex);
          eDialog.open(msg);
          closeBusyFlag();
          stopNotifiers();
          MainGui.endJobLoop(Install.jobLoop);
          MainGui.endJobLoop(Install.jobLoop2);
          MainGui.endJobLoop(Install.jobLoopSearch);

          class EventsDone {
            public boolean flag = false;
          }
          final EventsDone eventsDone  = new EventsDone();

          // After dispose, a posted runnable sets a flag. The loop dispatches until that runnable
          // has run, so the events queued before it are handled first.
          if (shell != null) {
            shell.dispose();
            display.asyncExec(new Runnable() {
            public void run() {
              eventsDone.flag = true;
              display.wake();
            }});
            while (!eventsDone.flag) {
              if (!display.readAndDispatch()) {
                display.sleep(); }
            }
          }
          // A display close that throws SWTException is logged, so the failure path can still
          // finish.
          try {
            display.close();
            Guilog.out_println("MainGui:: finished display.close()");
            Guilog.out_flush();
          }
          catch (SWTException except) {
            Guilog.out_println("MainGui::caught SWTException on display.dispose(): "+ except.getMessage());
          }
          Guilog.out_println("MainGui::RuntimeException in constructor: EXIT");
          Guilog.out_flush();
        }
        if(obj != null) {
           obj.runLoop ();
        }
        // Recreated after runLoop returns. MainBuildJob deletes it once a tree build completes.
        Install.createFile(Install.warmStartFile.toString());
        Guilog.out_println("MainGui: final exit; Call System.exit(0) next");
        // System.exit ends the process, including any thread still running.
        System.exit(0);
    }


    /**
     * Makes sure a fixed-font database exists under prefsDir. If it is missing, it is generated
     * under a progress dialog. The file is then copied to the log viewer and text editor
     * preference folders where those lack one. Copies that already exist are not refreshed.
     */
    public  void createFixedFontsDatabase( final String prefsDir)
    {
        // Main font database for the applications (for persistence)
        String outFileName = prefsDir+File.separator+"fonts-scaled.dat";
        if (!(new File(outFileName)).exists()) {
          Install.createPath(new File(outFileName));
        }
        File file = new File(outFileName);
        if (!file.exists()) {
          String warning = "Generating fixed fonts database file, please wait.";
          Runnable job  =
            new Runnable () {
              public void run() {
                try {
                  // The job waits 500 ms before generating, and the progress launcher is also
                  // given 500 ms.
                  Thread.sleep(500);
                } catch (InterruptedException e) {}
                CreateFixedFontDatabase cffd = new CreateFixedFontDatabase(display, shell);
                boolean scaled = true;
                cffd.createDatabase(prefsDir+File.separator+"fonts-scaled.dat", scaled);
              }
          };
          boolean displayYieldTime = true;
          LaunchWithProgress launcher = new LaunchWithProgress(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
              warning, job, 500L, displayYieldTime, null);
          launcher.run();
        }

        // Copy the database into the log viewer and text editor preference folders.
        String prefsLogV = Install.userLogViewerNew.toString();
        if (!(new File(prefsLogV +File.separator+"fonts-scaled.dat")).exists()) {
          Install.createPath(new File(prefsLogV + File.separator+"Dummy"));
          FileService.copyFile(
             new File(prefsDir+File.separator+"fonts-scaled.dat"),
             new File(prefsLogV+File.separator+"fonts-scaled.dat") );
        }


        String prefsTextEditor = Install.userTextEditorNew.toString();
        if (!(new File(prefsTextEditor +File.separator+"fonts-scaled.dat")).exists()) {
          Install.createPath(new File(prefsTextEditor + File.separator+"Dummy"));
          FileService.copyFile(
             new File(prefsDir+File.separator+"fonts-scaled.dat"),
             new File(prefsTextEditor+File.separator+"fonts-scaled.dat") );
        }
    }
 
  /**
   * Same pattern for the all-fonts database. MainBuildJob calls it with the spool tab tree
   * preference folder, and the result is copied to the main-shell tree preference folder when
   * missing there.
   */
  public void createAllFontsDatabase(final String prefsDir) {
    File file = null;
    String outFileName = prefsDir+File.separator+"fonts-scaled.dat";
    file = new File(outFileName);
    if(!new File(prefsDir).exists()) Install.createPath(new File(outFileName));
    if(!file.exists()) {
      String warning = "Generating all fonts database file, pleaswe wait.";
      java.lang.Runnable job = new java.lang.Runnable() {
        public void run() {
          try { Thread.sleep(500); } catch (java.lang.InterruptedException ex) {};
          CreateAllFontDatabase cffd = new CreateAllFontDatabase(display,MainGui.this.shell);
          boolean scaled = true;
          cffd.createDatabase(prefsDir+File.separator+"fonts-scaled.dat",scaled);
        }
      };
      LaunchWithProgress launcher = new LaunchWithProgress(getShell(),SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,warning,job,500L,true,null);
      launcher.run();
    }
    String prefsMainShellTreeDir = Install.userMainshellTreeNew.toString();
    if(!new File(prefsMainShellTreeDir+File.separator+"fonts-scaled.dat").exists()) {
      Install.createPath(new File(prefsMainShellTreeDir+File.separator+"Dummy"));
      FileService.copyFile(
      new File(prefsDir+File.separator+"fonts-scaled.dat"), 
      new File(prefsMainShellTreeDir+File.separator+"fonts-scaled.dat")
      );
    }
  } 

  public void initTreeFont() {
    FontResource defaultFont = null;
    FontResource loadedFont;
    ColorResource defaultFc  = null;
    ColorResource loadedFc;
    ColorResource defaultBc  = null;
    ColorResource loadedBc;

    // Reads the tree font preferences from the mainshelltree-prefs file, which is created empty if
    // needed. The tree's current font and colors serve as defaults. The loaded values are applied
    // only when treeUseSysDefaultFont is 0.
    org.eclipse.swt.widgets.Tree tree = getFilesPanel().getTree();
    try {
      String prefFilename = _prefsDir+File.separator+"mainshelltree-prefs";
      Install.createPath(new File(prefFilename));
      Install.createFile(new File(prefFilename));
      _teldaTor = new TeldaTor(prefFilename); 
      FontPreferenceReader fontPrefReader = new FontPreferenceReader(_teldaTor,display);
      //Use system default font as default.
      //Tree default values in case the preference entries are missing.
      defaultFont = new FontResource(display,tree.getFont().getFontData());
      // The defaults are taken from the tree before any loaded font is applied, so they describe
      // the system look.
      defaultFc   = new ColorResource(display,tree.getForeground());
      defaultBc   = new ColorResource(display,tree.getBackground());
      _treeDefaultFontProp=new FontProperties(defaultFont,defaultFc,defaultBc);
      loadedFont=new FontResource();
      loadedFc=new ColorResource();
      loadedBc=new ColorResource();
      // Each missing entry falls back to the matching default from the tree.
      fontPrefReader.getFont( "tree_font", loadedFont, defaultFont );  
      fontPrefReader.getColor("tree_foreground", loadedFc, defaultFc   );  
      fontPrefReader.getColor("tree_background", loadedBc, defaultBc   );
      //treeUseSysDefaultFont 
      int useSystemFont = 1; //treeUseSysDefaultFont 0 or 1
      // A missing entry leaves the value at 1, so a new preference file means the system default
      // font.
      useSystemFont = _teldaTor.find(useSystemFont, "treeUseSysDefaultFont", false);
      Guilog.out_println("MainGui::initTreeFont:: useSystemFont=="+useSystemFont);
      if(useSystemFont == 0) {
        Guilog.out_println("MainGui::initTreeFont:: using custom font");
        _treeUseSysDefaultFont = false; 
        tree.setFont(loadedFont.getResource());
        tree.setForeground(loadedFc.getResource());
        tree.setBackground(loadedBc.getResource());
      } else {
        Guilog.out_println("MainGui::initTreeFont:: using system default font");
        _treeUseSysDefaultFont = true;
      }
      _fontProp=new FontProperties(loadedFont,loadedFc,loadedBc);
      // Both property sets are disposed with the tree, because the loaded and default resources
      // stay in use until then.
      tree.addDisposeListener(_fontProp.createDisposeListener());
      tree.addDisposeListener(_treeDefaultFontProp.createDisposeListener());
    } catch (IOException ex) {
      // IOException and ParamException are rethrown as RuntimeException, which aborts the
      // constructor.
      throw new RuntimeException(ex.getMessage(),ex);
    } catch (ParamException ex) {
      throw new RuntimeException(ex.getMessage(),ex);
    }
  }
  
  /**
   * Writes the current font, both colors and the system-default choice into _teldaTor's map,
   * adding entries that are missing. The whole preference file is then rewritten. For example,
   * true is stored as "1" and false as "0".
   */
  public void updateFontPreferences(boolean useSysDefault) { 
    TreeMap<String,TeldaTor.MapData> map = _teldaTor.getMap();
    TeldaTor.MapData mapData = map.get("tree_font");
    String val=FontResource.toString(_fontProp.font.getResource().getFontData());
    // An existing entry keeps its MapData and has only its data replaced. A missing one is added
    // with a new index.
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(0,val);
      map.put("tree_font",md);
    }
    mapData = map.get("tree_foreground");
    val=ColorResource.toString(_fontProp.fc.getResource());
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(1,val);
      map.put("tree_foreground",md);
    }
    mapData = map.get("tree_background");
    val=ColorResource.toString(_fontProp.bc.getResource());
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(2,val);
      map.put("tree_background",md);
    }
    mapData = map.get("treeUseSysDefaultFont"); 
    StringBuilder buf = new StringBuilder();
    // The field is updated before the file is written, so the color reset handler uses the new
    // choice immediately.
    _treeUseSysDefaultFont = useSysDefault;
    if(_treeUseSysDefaultFont) {
      buf.append(1);
    } else {
      buf.append(0);
    }
    if(mapData!=null) mapData.data = buf.toString();
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(2,buf.toString());
      map.put("treeUseSysDefaultFont",md);
    }
    BufferedWriter bw = null;
    try {
      // The preference file is overwritten from the map. Write or close failures are rethrown as
      // RuntimeException.
      FileOutputStream fos = new FileOutputStream(_teldaTor.getFilename());
      bw = new BufferedWriter(new OutputStreamWriter(fos));
      _teldaTor.writeSettings(bw);
    } catch (IOException ex) {
      throw new RuntimeException(ex.getMessage(),ex);
    } finally {
     try { if(bw!=null) bw.close(); } 
     catch (IOException ex) { throw new RuntimeException(ex.getMessage(),ex); }
    }
  }

  /**
   * The setters assume the menu items exist. The getters report false until the constructor has
   * built them.
   */
  public void setSortByNameA(boolean flag) {
    _sortbyNameA.setEnabled(flag);
  }

  public boolean getSortByNameA() {
    if (_sortbyNameA != null) return _sortbyNameA.getEnabled();
    return false;
  }

  public void setSortByNameD(boolean flag) {
    _sortbyNameD.setEnabled(flag);
  }

  public boolean getSortByNameD() {
    if (_sortbyNameD != null) return _sortbyNameD.getEnabled();
    return false;
  }

  public void setSortByDateA(boolean flag) {
    _sortbyDateA.setEnabled(flag);
  }

  public boolean getSortByDateA() {
    if (_sortbyDateA != null) return _sortbyDateA.getEnabled();
    return false;
  }

  public void setSortByDateD(boolean flag) {
    _sortbyDateD.setEnabled(flag);
  }

  /**
   * Shows the switch image on the refresh item through syncExec. A disposed item is skipped.
   */
  public void setRefreshDisabled() {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (_refreshItem.isDisposed()) return;
        _refreshItem.setImage(_refreshImage.getResource());
      }
    });
  }

  /**
   * Removes the image from the refresh item. This pairs with setRefreshDisabled.
   */
  public void setRefreshEnabled() {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (_refreshItem.isDisposed()) return;
        _refreshItem.setImage(null);
      }
    });
  }

  /**
   * Unlike the other getters, it reads the item on the UI thread through syncExec, so any thread
   * can call it. A null or disposed item gives false.
   */
  public boolean getSortByDateD() {
    class GetJob implements java.lang.Runnable {
      boolean sortByDate = false;
      public void run() {
        if (_sortbyDateD != null && !_sortbyDateD.isDisposed()) sortByDate = _sortbyDateD.getEnabled();
      }
    }
    GetJob getJob = new GetJob();
    display.syncExec(getJob);
    return getJob.sortByDate;

  }

  /**
   * Both overloads set the enabled state on the UI thread and skip widgets that are already
   * disposed.
   */
  private void gui_setEnabled(final Control controlX, final boolean value) {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (controlX.isDisposed()) return;
        controlX.setEnabled(value);
      }
    });
  }

  private void gui_setEnabled(final MenuItem itemX, final boolean value) {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (itemX.isDisposed()) return;
        itemX.setEnabled(value);
      }
    });
  }

  /**
   * Same result as getSubShellInstanceList: a new list in registry order.
   */
  public ArrayList<Shell> getControlList() {
    return getSubShellInstanceList();
  }

  /**
   * Opens or raises the help document window on a managed thread with the caller's shell disabled.
   * The shell is re-enabled in finally only if it was disabled.
   */
  public static void openHelpShell(final Shell pShell) {
    String prefixStr = "MainGui::openHelpShell:: ";
    Guilog.out_println(prefixStr + "ENTER");
    class Job implements java.lang.Runnable {
      public void run() {
        DisableJob disableJob = new DisableJob(pShell);
        try {
          display.syncExec(disableJob);
          if (disableJob.getFailed()) {
            TroubleWidget.open(pShell, disableJob.getMessage());
            return;
          }
          File docFile = Install.productDocument;
          String docurl = docFile.toString();
          // A missing document folder is reported, and no window is created.
          if(!docFile.exists()) {
            TroubleWidget.open(pShell,"Document directory does not exist: "+docurl);
            return;
          }
          // Without a stored document shell a new interface is opened. A disposed stored shell is
          // replaced by a new one and stored, and a live one is brought forward.
          if(Install.getDocument_shell() == null) {
            Guilog.out_println(prefixStr + "Install.getDocumentShell()==null");
            DocumentInterface selectInterface = new DocumentInterface(pShell,Install.getFtpDialog());
            selectInterface.open(docFile.toString(),0,disableJob);
          } else {
            Guilog.out_println(prefixStr + "Install.getDocumentShell()!=null");
            if(Install.getDocument_shell().isDisposed()) {
            Guilog.out_println(prefixStr + "Install.getDocumentShell().isDisposed()==true");
              DocumentInterface selectInterface = new DocumentInterface(pShell,Install.getFtpDialog());
              Install.setDocument_shell(selectInterface.open(docFile.toString(),0,disableJob));
            } else {
            Guilog.out_println(prefixStr + "Install.getDocumentShell().isDisposed()==false");
              ForceActiveJob forceActive = new ForceActiveJob(Install.getDocument_shell());
              forceActive.run();
            }
          }
        } catch (ThreadBailoutException ex) {
          String msg = ex.getMessage()+System.lineSeparator()+StackTrace.toString(ex);
          Guilog.out_println(msg);
        } catch (RuntimeException ex) {
          String msg ="MainGui::openHelpShell:: RuntimeException Caught"+System.lineSeparator();
          msg += System.lineSeparator() +ex.getMessage();
          msg += System.lineSeparator() + StackTrace.toString(ex);
          Guilog.out_println(msg + System.lineSeparator() + prefixStr + "show SysErrDialog");
          Guilog.out_flush();
          SysErrDialog dialog = new SysErrDialog(ex);
          dialog.open(msg);
        } finally {
          if(disableJob.getDisabled()) {
            EnableJob enableJob = new EnableJob(pShell);
            display.syncExec(enableJob);
          }
        }
      }
    }
    Thread launcher = Install.threadManager.createThread(new Job());
    launcher.start();
    Guilog.out_println(prefixStr + "EXIT");
 }

  /**
   * Fills the two code translation tables in Install from one fixed-length record of
   * Install.ebcdicUTF16File. A read error, more than one record, or a value above 255 shows a
   * message and returns false.
   */
  public static boolean loadUTF16() {
    java.io.File file = Install.ebcdicUTF16File;
    int recLen0 = 514;
    ArrayList<ByteArray> byteArrays = new ArrayList<ByteArray>(0);
    try {
      byteArrays = miraTro.ReadFileBytes.readBytes(file,false,recLen0);
    } catch (java.io.IOException e) {
      e.printStackTrace();
      TroubleWidget.open("MainGui:loadUTF16 trouble reading file, see log. file="+file.toString());
      return false;
    }
    for(int j2=0; j2 < byteArrays.size(); j2++) {
      ByteArray tempArray = byteArrays.get(j2);
      String fmsg = String.format("[%03d][%03d]", j2, byteArrays.size());
      Guilog.out_println("utf16 tempArray: " + fmsg);
      // More than one record is treated as an error, and only record 0 is used.
      if(j2 > 0) {
        TroubleWidget.open("MainGui:loadUTF16 j2=" + j2 + " is greater than zero.");
        return false;
      }
      // Key: byte value read from the record.
      // Value: Binary index into a character map.
      for(int j3=2; j3 < tempArray.size(); j3+=2) {
        // Entries are read in steps of two starting at offset 2, and the byte after each step is
        // used. Step 2 reads offset 3 into slot 0, and step 4 reads offset 5 into slot 1.
        int num = tempArray.get(j3+1);
        // Java bytes are signed, so adding 256 turns -1 into 255. After this every value is
        // between 0 and 255.
        if(num < 0) num += 256;
        if(num > 0xff) {
           TroubleWidget.open("MainGui:loadUTF16 number GT 255, num="+num);
           return false;
        }
        // Slot index, equal to (j3 - 2) / 2.
        int displ = (j3-2)/2;
        // The two tables are filled as inverses: byte value to slot, and slot to byte value.
        Install.utf16_map_to_binary[num] = displ;
        Install.binary_map_to_utf16[displ] = num;
      }
    }
    return true;
  }  

  public MainBody getMainBody() {
    return _mainShellBody;
  }

  /**
   * Delegates to the body, so it works only after the constructor has created _mainShellBody.
   */
  public MainshellFilesPanel getFilesPanel() {
    return _mainShellBody.getFilesPanel();
  }

  public ViewerPanel getViewerPanel() {
    return _mainShellBody.getViewerPanel();
  }

  public MenuItem getRefreshItem() {
    return _refreshItem;
  }

  /**
   * Logs every node of the data tree at the maximum log level and then restores the previous
   * level.
   */
  public static void printTreeNullItem(miraTro.Tree<TreeData> theTree, int level, Logger outLog) {
    outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL) ;
    outLog.println("::printTreeData(TreeNode<>,int):: ENTER method 1 level=" + level);
    ArrayList<miraTro.TreeNode<treeData.TreeData>> childList = theTree.getNodes();
    printTreeNullItem(childList,level,outLog);
    outLog.println("::printTreeData(TreeNode<>,int):: EXIT method 1 level=" + level);
    outLog.resetCurrentLogLevel() ;
  }

  public static void printTreeNullItem(ArrayList<miraTro.TreeNode<treeData.TreeData>> itemList, int level, Logger outLog) {
    if(itemList.size()==0) {
      return;
    }
    // Indentation uses one "+" per level plus one, so level 0 prints "+" and its children "++". A
    // matching run of spaces indents continuation lines.
    int lim = level+1;
    for(miraTro.TreeNode<treeData.TreeData> elem: itemList) {
      String indent = ""; String indent2 = "";
      for (int ii=0; ii < lim; ii++) { indent = indent + "+"; indent2 = indent2 + " "; }
      treeData.TreeData theData = elem.getData();
      String [] lines =  theData.toString().split(System.lineSeparator());
      // A node with a TreeItem prints all lines of its data. A node without one prints only the
      // first line and a note that getTreeItem returned null.
      if(theData.getTreeItem() != null) { 
        outLog.println(indent+" "+"--> "+lines[0]);
        for (int ii=1; ii < lines.length; ii++) { outLog.println(indent2+" "+"--> "+lines[ii]); }
      } else {
        outLog.println(indent+" "+"--> "+lines[0]);
        outLog.println(indent2+" "+"--> "+"getTreeItem() == null");
      }
      // Recurses into each node's children one level deeper. An empty child list returns at once.
      printTreeNullItem(elem.getNodes(),level+1,outLog);
    }
  }
}
