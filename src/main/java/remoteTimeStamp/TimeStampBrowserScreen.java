package remoteTimeStamp;

import melleRo.ClientFTP;

import dialogues.ConnectDialogFTP;
import dialogues.DialogArea;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import panels.SearchFuncIface;
import panels.SearchWidget;

import miraTro.Guilog;

import run.Install;
import run.WildCardFilter;

import screens.Screen;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.InertJesTreeData;
import treeData.TreeData;

/**
 * A tab screen that shows a tree with file name, local date and remote date columns, plus a search
 * row and a help button. The widgets are built in drawScreen, not in the constructors.
 */
public class TimeStampBrowserScreen extends Screen {
	private final static String _classStr = "TimeStampBrowserScreen";
	private long fileStamp = (long) 0;

	private String encoding = "";
	private String encodingCredentials = "";

	private DialogArea container = null;
	private Composite topComp = null;
	private DialogArea middleComp = null;
	private Composite bottomComp = null;

	private Tree _tree = null;

	private miraTro.Tree<TreeData> _dataTree;

	private Label topLabel = null;

	private ClientFTP clientFTP;
	private ConnectDialogFTP ftpDialog;
	private TimeStampOpenDir timestampOpenDir;
	private TimeStampPanelsDirector panelsDirector;

	private FormData treeLayoutData;
	private FormData searchBoxFormData;

	private SearchWidget searchBoxComp;
	private Composite tabItemComp;
	private FormLayout tabItemCompLayout;

	private Combo searchBox;

	private Button questionButton;

	private WildCardFilter wildCard;


	private boolean left = false, middle = false, right = false;
	private boolean doubleClick = false;
	private int no_clicks = 0;

	private Vector<TreeItem> selectionsVector = null;

	private ArrayList<String>  timeStampItems;

	//Help
	private String helpFile = null;

	// Temp work directory passed in by the caller.
	private String _tempWorkDir;

	/*************************************************
	 *
	 * The SearchFunc for search box.
	 *
	 *************************************************/
	class SearchFunc implements SearchFuncIface {

		@Override
		public void runSearch(String string) {
		}

		@Override
		public void runInteractiveSearch(String searchStr) {
			// Interactive searching highlights matches in this screen's tree.
			scanAndHighlight(searchStr);
		}
	}
	//End SearchFunc


	/**
	 * Constructor for an existing time-stamp directory
	 * -- the _tempWorkDir is passed.
	 *
	 * @param folder .
	 * @param timestampData .
	 * @param shell .
	 * @param tempWorkDir .
	 */
	public TimeStampBrowserScreen(CTabFolder folder, TreeData timestampData, Shell shell, String tempWorkDir) {
		// In this constructor timeStampItems stays null.
		super(folder, timestampData, shell);
		ftpDialog = Install.getFtpDialog();
		// Help document for time stamp.
		helpFile = Install.toolTipDocument + File.separator + "RemoteTimeStampDocument.html";
		_tempWorkDir = tempWorkDir;
	}
	
	
	/**
	 * Constructor for an initial time-stamp file list.
	 * -- the _tempWorkDir is null.
	 *
	 * @param folder .
	 * @param timestampData .
	 * @param shell .
	 * @param i_timeStampItems .
	 */
	public TimeStampBrowserScreen(CTabFolder folder, TreeData timestampData, Shell shell, ArrayList<String> i_timeStampItems) {
		// In this constructor _tempWorkDir stays null, and drawScreen passes that null on to the
		// tree factory.
		super(folder, timestampData, shell);
		ftpDialog = Install.getFtpDialog();
		timeStampItems = i_timeStampItems;
		// Help document for time stamp.
		helpFile = Install.toolTipDocument + File.separator + "RemoteTimeStampDocument.html";
	}
	
	
	@Override
	public void drawScreen () {
		final String prefixStr = "TimeStampBrowserScreen::drawScreen:: ";

		getTreeData().setTabStatus(true);

		/* Set colors for TabItem and elements */
		final Color colorMagenta    = MainGui.display.getSystemColor(SWT.COLOR_MAGENTA);
		final Color colorWhite      = MainGui.display.getSystemColor(SWT.COLOR_WHITE);
		final Color colorYellow     = MainGui.display.getSystemColor(SWT.COLOR_YELLOW);
		final Color colorBlack      = MainGui.display.getSystemColor(SWT.COLOR_BLACK);
		final Color colorDarkGreen  = MainGui.display.getSystemColor(SWT.COLOR_DARK_GREEN);

		/*  Create primary container.
		 */
		container = new DialogArea (getFolder(), SWT.NONE);
		FormLayout layout = new FormLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);

		/* Create top composite */
		topComp = new Composite(container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();

		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);
		/* Create top composite label */
		topLabel = new Label(topComp, SWT.NONE);
		topLabel.setVisible(true);
		topLabel.setEnabled(true);
		topLabel.setForeground(colorMagenta);

		/* Create tabItemComp composite to contain the searchBox */
		tabItemComp = new Composite(container, SWT.NONE);
		tabItemCompLayout = new FormLayout();
		tabItemCompLayout.marginHeight = 5;
		tabItemCompLayout.marginWidth = 5;
		tabItemCompLayout.spacing = 5;
		tabItemComp.setLayout(tabItemCompLayout);
		// The search history file lives in Install.historyDir under the name
		// Install.jesSearchHistory.
		String historyFile = Install.historyDir.toString() + File.separator + Install.jesSearchHistory;
		boolean buttonFlag = true;
		String help = "SearchBoxWildCardRules1.html";
		boolean addInstance = false;
		wildCard = new WildCardFilter();
		// Initial capacity 10, growing by 10. It only holds matches between the start and end of
		// one scan.
		selectionsVector = new Vector<TreeItem>(10,10);

		/* Create middle composite to contain the tree */
		middleComp = new DialogArea(container, SWT.NONE);
		TCompareFactory creator = new TCompareFactory();
		addInstance = true;
		// For the file-list constructor _tempWorkDir is still null here.
		_dataTree = creator.createNewTree_generic(middleComp, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, _tempWorkDir, true, null, "TimeStampTree");
		TreeControl treeCtrl = (TreeControl)_dataTree.getData();
		Guilog.out_println(prefixStr + "nodeCountLim for " + treeCtrl.getId() + " is " + treeCtrl.getNodeCountLim());
		treeCtrl.setIsLinkTree(true);
		_tree = _dataTree.getRootData().getTree();
		// The data tree's lifetime is tied to middleComp. Disposing the tab deletes the tree
		// through NodeFactory.
		middleComp.addDisposeListener(new DisposeListener () {
			public void widgetDisposed (DisposeEvent event) {
				Guilog.out_println("TimeStampBrowserScreen::widgetDisposed(middleComp):: ENTER");
				NodeFactory.deleteTree(_dataTree);
				Guilog.out_println("TimeStampBrowserScreen::widgetDisposed(middleComp):: EXIT");
			}
		});
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);

		/* Set up tree header and lines */
		_tree.setHeaderVisible(true);
		_tree.setLinesVisible(false);

		// This must come after the data tree exists, because the search widget is bound to
		// _dataTree.
		searchBoxComp = new SearchWidget(tabItemComp, SWT.NONE, null, _dataTree, historyFile, true, help, false, true, new SearchFunc());
		searchBox = searchBoxComp.getSearchCombo();


		bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		/* Create question button */
		questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		questionButton.setAlignment(SWT.CENTER);

		ImageResource qimage = new ImageResource(MainGui.display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));

		/***************************************
		 *
		 *   Create Layout data elements
		 *
		 ***************************************/
		/*  Set top composite layout */
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0, 0);
		topCompData.top  = new FormAttachment(0, 0);
		topCompData.right = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);
		/* Set topComp label layout */
		FormData topLabelData = new FormData();
		topLabelData.left = new FormAttachment(0, 0);
		topLabelData.top  = new FormAttachment(0, 0);
		topLabel.setLayoutData(topLabelData);
		/* Set tabItemComp composite layout */
		FormData tabItemData = new FormData();
		tabItemData.left = new FormAttachment(0, 0);
		tabItemData.top  = new FormAttachment(topComp, 0);
		tabItemData.right = new FormAttachment(100, 0);
		tabItemComp.setLayoutData(tabItemData);
		/* Set default layout for searchBoxComp composite */
		searchBoxFormData = new FormData();
		searchBoxFormData.left = new FormAttachment(0, 0);
		searchBoxFormData.right = new FormAttachment(100, 0);
		searchBoxFormData.top  = new FormAttachment(0, 0);
		searchBoxComp.setLayoutData(searchBoxFormData);
		/* Set middle composite layout */
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0, 0);
		middleCompData.top = new FormAttachment(tabItemComp, 0);
		middleCompData.right = new FormAttachment(100, 0);
		// The middle area stretches between the search row and the bottom row. FormLayout resolves
		// attachments at layout time, so bottomComp can receive its layout data later.
		middleCompData.bottom = new FormAttachment(bottomComp, 0);
		middleComp.setLayoutData(middleCompData);
		new FormData();
		_tree.layout(true);
		/* Set default layout for bottomComp composite */
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		// Only the bottom row is pinned to the container's bottom edge. Its top follows its
		// preferred height.
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		/* Set question button layout */
		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.top  = new FormAttachment(0, 0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");

		/***************************************
		 *
		 * Create tree columns
		 *
		 ***************************************/
		TreeColumn column1 = new TreeColumn (_tree, SWT.LEFT);
		// Default column widths are 265 + 145 + 145 = 555 pixels.
		column1.setWidth(265);
		column1.setText ("File Name");
		column1.setMoveable(true);

		TreeColumn column2 = new TreeColumn (_tree, SWT.CENTER | SWT.LEFT | SWT.MULTI);
		column2.setWidth(145);
		column2.setText ("Local Date");
		column2.setMoveable(true);

		TreeColumn column3 = new TreeColumn (_tree, SWT.CENTER | SWT.LEFT | SWT.MULTI);
		column3.setWidth(145);
		column3.setText ("Remote Date");
		column3.setMoveable(true);

		/***************************************
		 *
		 *   Create the TimeStampPanelsDirector that handles the panel actions.
		 *
		 ***************************************/
		panelsDirector = new TimeStampPanelsDirector(shell, _dataTree, getFolder(), getTabItem(), timestampOpenDir);

		/* Removes the tab selection listener when the container is disposed */
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println(prefixStr + "container::widgetDisposed:: ENTER");
				// The folder outlives this tab. Without this, its selection listener would keep
				// firing against disposed widgets.
				getFolder().removeSelectionListener(panelsDirector.getCTabSelectionListener());  // Needed for a clean exit.
				Guilog.out_println(prefixStr + "container::widgetDisposed:: EXIT");
			}
		});

		/***************************************
		 *
		 * Set initial size of Composites
		 *
		 ***************************************/
		Point topSize = topComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		topComp.setSize(topSize);
		Point tabSize = tabItemComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		tabItemComp.setSize(tabSize);
		Point midSize =  middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(midSize);
		Point botSize = bottomComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		bottomComp.setSize(botSize);
		Point cSize =  container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		//  ------------------------------------
		//  In CTab ... finally display TimeStamp screen in tab  ...
		//
		getFolder().setSelection (getTabItem());
		getFolder().setInsertMark(getTabItem(), true);
		// The tab label is the tree data's name. The tooltip below starts with its full path and
		// adds the encoding strings.
		getTabItem().setText(getTreeData().getName());

		// Update tooptips with encoding method.
		String toolTip = getTreeData().getFullPath();
		// add encoding property
		getTabItem().setToolTipText(toolTip + "\n\nFile Encoding is: " + encoding + " " + encodingCredentials);
		// Code holding only the CTabItem can reach this screen through its data.
		getTabItem().setData(this);
		// The container becomes the tab's content only after it is fully built and sized.
		getTabItem().setControl(container);
		getFolder().setRedraw(true);
		getFolder().redraw();
		/*****************************************
		 *
		 * Creates the search box for this TimeStamp screen.
		 *
		 *
		 *****************************************/

		addSearchBox();

		/*
		 * Add ControlListener to resize the tree when the middle composite is resized.
		 */
		middleComp.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle rect = middleComp.getClientArea();
				getTree().setSize(getTree().computeSize(rect.width, SWT.DEFAULT));
			}
		});

		/*
		 * Add selection listener to launch help document.
		 */
		questionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The help HTML opens in whatever program the platform associates with it.
				Program.launch(helpFile);
			}
		});
	}

	/*****************************************
	 *
	 * Parses each item in this TimeStampBrowserScreen tree for a sub-node item string matching the inputStr.
	 * If a match is found, system highlights that branch of the tree until cleared by the user.
	 *
	 *
	 * @param inputStr The String to scan for. If there is a match while scanning the string, the node is highlighted.
	 *****************************************/
	public void scanAndHighlight(String inputStr) {
		// The search widget can call this after the tab is closed, when the tree is already
		// disposed.
		if (_tree.isDisposed())
			return;
		// While the search box is being cleared, the current selection is left alone.
		if (searchBoxComp.getClearFlag()) {
			Guilog.out_println("TimeStampBrowserScreen::scanAndHighlight:: getClearFlag() == true; EXIT");
			return;
		}
		int cnt = _tree.getItemCount();
		TreeItem[] items = _tree.getItems();
		// The search string is matched in uppercase.
		String string = inputStr.toUpperCase();
		for (int i = 0; i < cnt; i++) {
			boolean foundSubItem = false;
			int cnt_sub = items[i].getItemCount();
			TreeItem[] sub_items = items[i].getItems();

			if (wildCard.test(items[i].getText(), string)) {
				selectionsVector.add(items[i]);
			}

			for (int j = 0; j < cnt_sub; j++) {
				if (wildCard.test(sub_items[j].getText(), string)) {
					selectionsVector.add(sub_items[j]);
					// A parent is expanded only when one of its descendants matches. A top-level
					// match on its own selects the item but does not expand it.
					items[i].setExpanded(true);
					foundSubItem = true;
				}

				TreeData data = (TreeData) sub_items[j].getData();
				// InertJesTreeData nodes are searched one level deeper.
				if (data instanceof InertJesTreeData) {
					TreeItem[] jes_items = sub_items[j].getItems();
					for (int j2 = 0; j2 < jes_items.length; j2++) {
						if (wildCard.test(jes_items[j2].getText(), string)) {
							selectionsVector.add(jes_items[j2]);
							sub_items[j].setExpanded(true);
							foundSubItem = true;
						}
					}
				}
			}
			// Top-level items with no matching descendant are collapsed, so an earlier search's
			// expansion does not remain.
			if (!foundSubItem) {
				items[i].setExpanded(false);
			}
		}
		int v_size = selectionsVector.size();
		TreeItem [] selectionsArray = new TreeItem [v_size];
		selectionsArray = selectionsVector.toArray(selectionsArray);

		int len = selectionsArray.length;
		// The vector is a field reused on every call, so it must be emptied before the next search
		// or old matches would be selected again.
		selectionsVector.clear();
		_tree.setSelection(selectionsArray);
	}

	/*****************************************
	 *
	 * Code uses SearchWidget to create searchbox widgets.
	 *
	 ******************************************/
	public void addSearchBox () {

		treeLayoutData = null;
		searchBoxComp.setVisible(true);

		searchBoxFormData = new FormData();
		searchBoxFormData.left = new FormAttachment(0, 0);
		searchBoxFormData.right = new FormAttachment(100, 0);
		searchBoxFormData.top  = new FormAttachment(0, 0);
		searchBoxComp.setLayoutData(searchBoxFormData);

		tabItemComp.layout(true);

	}

	public void redrawBrowserEncoding(TreeData treeData) {
		// This only marks the tree data's tab status.
		treeData.setTabStatus(true);
	}


	/**
	 * Redraw the file browser if the file has changed.
	 * @param treeData
	 */
	public void redrawBrowserScreen (TreeData treeData) {
		treeData.setTabStatus(true);
		long tempStamp = treeData.getFile().lastModified();
		if (fileStamp == tempStamp) return;
	}

	public TimeStampPanelsDirector getTimeStampPanelsDirector() {return panelsDirector;};

	/**
	 * Returns null until drawScreen has run.
	 */
	public Tree getTree() {
		/*************************************************
		 *   Returns this TimeStampBrowserScreen's
		 *   tree widget created in drawScreen().
		 *************************************************/
		return _tree;
	}


	public miraTro.Tree<TreeData> getDataTree() {
		/*************************************************
		 *   Returns the data tree created in drawScreen().
		 *************************************************/
		return _dataTree;
	}
	

     /**
      * Allows external callers to close the parent Gui
      *   CTabItem tab.
      */
     public void closeCTab() {
       final String prefixStr = "TimeStampBrowserScreen::closeCTab:: ";
       Guilog.out_println(prefixStr + "ENTER");

       // Close of tab using standard GUI Thread calls.
       final CTabItem ctabItem = this.getTabItem();
       final TreeData treeData = this.getTreeData();
       // This can be called from a non-UI thread. syncExec runs the close on the display thread
       // and blocks the caller until it finishes.
       MainGui.display.syncExec(new Runnable() {
         @Override
         public void run() {
        	 // The tab may have been closed between the call and the runnable running; closing it
        	 // a second time is skipped.
        	 if (ctabItem.isDisposed()) {
           		return;
           	 }
           	 Install.mainGui.getViewerPanel().doCloseItem(ctabItem);
        }
       });

       Guilog.out_println(prefixStr + "EXIT");
     }
}
