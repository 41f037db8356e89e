/*
 * Shows a tree of JES jobs in a tab, with a search box above it and message labels above and
 * below. drawScreen builds the widgets, creates the data tree through NodeFactory, registers
 * refresh disable and enable jobs on its TreeControl, and hands the tree to a Jes3PanelsDirector.
 * The SearchWidget calls back through SearchFunc into scanAndHighlight, which wildcard-matches
 * item text on up to three levels, then selects the matches and expands their parents. drawScreen
 * must run before scanAndHighlight, addSearchBox or the accessors, because they use the fields it
 * sets. closeCTab deletes a flag file for non-inert entries and disposes the tab on the UI thread.
 */
package dalreTo;

import melleRo.ClientFTP;

import dialogues.ConnectDialogFTP;
import dialogues.DialogArea;

import java.io.File;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import panels.SearchFuncIface;
import panels.SearchWidget;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;
import run.WildCardFilter;

import screens.Screen;

import treeData.InertJesTreeData;
import treeData.TreeData;

public class Jes3BrowserScreen extends Screen {

	private static final String _classStr = "Jes3BrowserScreen";

	/**
	 * Compared with the tree data file's last-modified time in redrawBrowserScreen, which returns
	 * early when the two are equal.
	 */
	private long fileStamp = 0;
	/**
	 * Shown with encodingCredentials in the tab tooltip set by drawScreen.
	 */
	private String encoding = "";
	private String encodingCredentials = "";

	// User inteface Widgets
	private DialogArea container = null;
	private Composite topComp = null;
	private DialogArea middleComp = null;
	private Composite bottomComp = null;
	private Tree _tree = null;
	private miraTro.Tree<TreeData> _dataTree;
	private Label topLabel = null;
	private Label botLabel = null;
	private ClientFTP clientFTP;					// FTP connection
	private ConnectDialogFTP ftpDialog;			// FTP connection
	private Jes3PanelsDirector panelsDirector;

	private FormData treeLayoutData;
	private FormData searchBoxFormData;
	private SearchWidget searchBoxComp;
	private Composite tabItemComp;
	private FormLayout tabItemCompLayout;

	private Button questionButton;


	private WildCardFilter wildCard;

	private boolean left = false;
	private boolean middle = false;
	private boolean right = false;
	private boolean doubleClick = false;
	private int no_clicks = 0;
	/**
	 * Collects the matches of one scanAndHighlight pass. It is cleared once they are copied out,
	 * so matches do not carry over between searches; drawScreen creates it with capacity 10,
	 * growing by 10.
	 */
	private Vector<TreeItem> selectionsVector = null;

	private TreeItem _levelZeroJesItem;

	/**
	 * Callback handed to the SearchWidget. Only interactive search does any work, forwarding the
	 * typed text to scanAndHighlight; runSearch is empty.
	 */
	class SearchFunc implements SearchFuncIface {
		public void runSearch(String entriesStr) { }

		public void runInteractiveSearch(String inputStr) {
			scanAndHighlight(inputStr);
		}
	}

	/**
	 * Only fetches the shared FTP dialog; no widgets exist until drawScreen is called.
	 */
	public Jes3BrowserScreen(CTabFolder folder, TreeData treeData) {
		super(folder, treeData, folder.getShell());

		ftpDialog = Install.getFtpDialog();

	}

	/**
	 * Builds a FormLayout container with four stacked areas: top label, search box composite, tree
	 * area and bottom label. It makes the container the control of this screen's tab and selects
	 * that tab.
	 */
	public void drawScreen() {
		String prefixStr = _classStr + "::" + "drawScreen" + ":: ";

		// Turn on the treeDataChecks here;
		getTreeData().setTabStatus(true);

		Color colorRed = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		Color colorWhite = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Color colorPrim = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
		Color colorSec = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		Color colorTet = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);

		// Main container for input data
		container = new DialogArea(getFolder(), SWT.NONE);

		// Layout for message window
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);

		// Composite to contain the top messages
		topComp = new Composite(container, SWT.NONE);

		// attach to the parent composite
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		topLabel = new Label(topComp, SWT.NONE);
		topLabel.setVisible(true);
		topLabel.setEnabled(true);
		topLabel.setForeground(colorRed);

		// Composite holding the search box
		tabItemComp = new Composite(container, SWT.NONE);

		// attach to the parent composite
		tabItemCompLayout = new FormLayout();
		tabItemCompLayout.marginHeight = 5;
		tabItemCompLayout.marginWidth = 5;
		tabItemCompLayout.spacing = 5;
		tabItemComp.setLayout(tabItemCompLayout);

		String historyFile = Install.historyDir.toString() + File.separator + Install.jesSearchHistory;

		wildCard = new WildCardFilter();

		// Saves the user selection here
		selectionsVector = new Vector<TreeItem>(10, 10);

		// Tree will be generated here
		middleComp = new DialogArea(container, SWT.NONE);

		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);

		// SWT.MULTI lets scanAndHighlight select several matching items at once.
		_dataTree = NodeFactory.createNewTree(middleComp, ( SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER ), Install.projectFolder, "JesTree");

		// Save the raw Tree
		_tree = _dataTree.getRootData().getTree();

		TreeControl treeCtrl = (TreeControl)(_dataTree.getData());
		// Job that disables the tree refresh
		class TreeRefreshDisable implements Runnable {

			/**
			 * Runs later, when the TreeControl invokes it, and relies on panelsDirector, which is
			 * created further down in drawScreen. It sets the refresh flag, updates the context
			 * menu and tells the user how to re-enable refresh.
			 */
			public void run() {
				TreeControl treeCtrl = (TreeControl)(_dataTree.getData());

				treeCtrl.setDisableRefresh(true);

				panelsDirector.getContextMenu().setRefreshDisabled();

				String msg = "Refresh has been disabled for the " + getTreeData().getPathInTree() + "Tree" + "." + System.lineSeparator()
				+ System.lineSeparator()
				+ "To enable it again, right click on the tree -> Refresh Tree.";

				TroubleWidget.open(treeCtrl.getSwtShell(), msg);
			}
		}

		// Deliver the instance
		treeCtrl.setRefreshDisableJob( new TreeRefreshDisable());

		// Define the Refresh re-enabler
		class TreeRefreshEnable implements Runnable {

			/**
			 * The context menu is re-enabled only if refresh had been disabled, so an enable on an
			 * already-enabled tree changes only the flag.
			 */
			public void run() {
				TreeControl treeCtrl = (TreeControl)_dataTree.getData();
				// enable it
				boolean oldFlag = treeCtrl.getDisableRefresh();
				treeCtrl.setDisableRefresh(false);
				// enable the context menu only if it was disabled.
				if (oldFlag == true) {
					panelsDirector.getContextMenu().setRefreshEnabled();
				}
			}
		}
		// Deliver the instance
		treeCtrl.setRefreshEnableJob( new TreeRefreshEnable());


		boolean close = true;
		String help = "SearchBoxWildCardRules1.html";
		boolean enterKey = false;

		// enterKey is false for JES panels
		searchBoxComp = new SearchWidget(tabItemComp, SWT.NONE, null, getDataTree(), historyFile, true,
		"SearchBoxWildCardRules1.html", false, true, new SearchFunc());
		// Dispose
		middleComp.addDisposeListener(new DisposeListener() {

			// Deleting the data tree here ties its lifetime to the tree area, which is disposed
			// along with the tab's control.
			public void widgetDisposed(DisposeEvent event) {

				Guilog.out_println(_classStr + "::" + "widgetDisposed(middleComp):: ENTER");
				NodeFactory.deleteTree(_dataTree);
				Guilog.out_println(_classStr + "::" + "widgetDisposed(middleComp):: EXIT");

			}
		});

		// set the look of the raw tree
		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(false);

		// Composite to contain the bottom messages
		bottomComp = new Composite(container, SWT.NONE);

		// attach to the parent composite
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		botLabel = new Label(bottomComp, SWT.NONE);
		botLabel.setVisible(true);
		botLabel.setEnabled(true);
		botLabel.setForeground(colorRed);

		// Attachment chain: topComp hangs from the top, tabItemComp sits under topComp, bottomComp
		// is pinned to the bottom, and middleComp fills the space between tabItemComp and
		// bottomComp, so only the tree area stretches when resized.
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0,0);
		topCompData.top = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		topComp.setLayoutData(topCompData);

		FormData topLabelData = new FormData();
		topLabelData.left = new FormAttachment(0,0);
		topLabelData.top = new FormAttachment(0,0);
		topLabel.setLayoutData(topLabelData);

		FormData tabItemData = new FormData();
		tabItemData.left = new FormAttachment(0,0);
		tabItemData.top = new FormAttachment(topComp, 0);
		tabItemData.right = new FormAttachment(100,0);
		tabItemComp.setLayoutData(tabItemData);

		searchBoxFormData = new FormData();
		searchBoxFormData.left = new FormAttachment(0,0);
		searchBoxFormData.right = new FormAttachment(100,0);
		searchBoxFormData.top = new FormAttachment(0,0);
		searchBoxComp.setLayoutData(searchBoxFormData);

		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0,0);

		// Attach below the search box composite
		middleCompData.top = new FormAttachment(tabItemComp,0);
		middleCompData.right = new FormAttachment(100,0);
		middleCompData.bottom = new FormAttachment(bottomComp,0);
		middleComp.setLayoutData(middleCompData);

		new FormData();
		getTree().layout(true);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);

		FormData botLabelData = new FormData();
		botLabelData.left = new FormAttachment(0,0);
		botLabelData.top = new FormAttachment(0,0);
		botLabel.setLayoutData(botLabelData);

		// Add columns
		TreeColumn column1 = new TreeColumn(getTree(), SWT.LEFT);
		// The first column shows the item text that scanAndHighlight matches against.
		column1.setWidth(265);
		column1.setText("JOB Name");
		column1.setMoveable(true);

		TreeColumn column2 = new TreeColumn(getTree(), SWT.CENTER | SWT.LEFT | SWT.MULTI);
		column2.setWidth(145);
		column2.setText("Date");
		column2.setMoveable(true);

		// Receives the shell, raw tree, data tree, folder and tab item; both refresh jobs reach
		// the context menu through it.
		panelsDirector = new Jes3PanelsDirector(shell, getTree(), getDataTree(), getFolder(), getTabItem());

		container.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {

				Guilog.out_println(_classStr + "::" + "drawScreen" + ":: container::widgetDisposed:: ENTER");

				Guilog.out_println(_classStr + "::" + "drawScreen" + ":: container::widgetDisposed:: EXIT");

			}
		});


		// -------------------------------------------------------------
		Point topSize = topComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		topComp.setSize(topSize);

		Point tabSize = tabItemComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		tabItemComp.setSize(tabSize);

		// Use computeSizeSuper
		Point midSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The DialogArea areas record a preferred size with setPrefSize, while the plain
		// composites are given a size directly with setSize.
		middleComp.setPrefSize(midSize);

		Point botSize = bottomComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		bottomComp.setSize(botSize);

		// Added data for Dialog
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		// Show this container
		getFolder().setSelection(getTabItem());
		getFolder().setInsertMark(getTabItem(), true);

		// The tab title is the tree data name, and the full path goes into the tooltip below.
		getTabItem().setText(getTreeData().getName());

		String toolTip = getTreeData().getFullPath();
		getTabItem().setToolTipText(toolTip + "\n" + "\n" + "File Encoding is: " + encoding + " " + encodingCredentials);
		getTabItem().setData(this);
		// Setting the container as the tab control is what closeCTab later disposes through
		// getControl.
		getTabItem().setControl(container);
		getFolder().setRedraw(true);
		getFolder().redraw();

		// Add with a tabItemComp
		addSearchBox();

		// Keeps the tree as wide as the tree area's client area; passing SWT.DEFAULT for height
		// lets the tree take its preferred height.
		middleComp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle rect = middleComp.getClientArea();
				// -1 leaves the height to the preferred size
				getTree().setSize(getTree().computeSize(rect.width, SWT.DEFAULT));
			}
		});


	}

	// ------------------------------------------------------------------------------------//
	// Scan and Highlight  
	public void scanAndHighlight(String inputStr) {

		// Skip if the tree has been disposed
		if (getTree().isDisposed() == true) {
			return;
		}

		// Skip if clear was clicked on the search box
		if (searchBoxComp.getClearFlag() == true) {
			// The clear flag comes from the search box, so a clear action does not run a scan.
			Guilog.out_println(_classStr + "::" + "scanAndHighlight" + ":: " + "getClearFlag() == true; EXIT");
			return;
		}

		// Only top-level items are read here; children and, under InertJesTreeData children,
		// grandchildren are reached through the nested loops. Example: if a top item's child
		// matches, the child is selected and the top item expands; if no child or grandchild
		// matches, the top item collapses, even when its own text matched and it is selected.
		int cnt = getTree().getItemCount();
		TreeItem[] items = getTree().getItems();

		// Empty string: deselect everything and collapse the tree
		if (inputStr.equals("")) {
			// Empty input clears the selection and collapses all nodes from the child list, then
			// returns without touching selectionsVector.
			getTree().deselectAll();
			// Collapse nodes
			NodeFactory.setExpanded(NodeFactory.getChildList(_dataTree), false);
			return;
		} else {
			// Only the pattern is uppercased; item text is passed as is, so case handling depends
			// on WildCardFilter.test.
			String string = inputStr.toUpperCase();
			// Run a loop here
			for (int i = 0; i < cnt; i++) {
				boolean foundSubItem = false;

				int cnt_sub = items[i].getItemCount();
				TreeItem[] sub_items = items[i].getItems();

				// A top-level match adds the item but does not set foundSubItem, so the item can
				// end up selected yet collapsed.
				if (wildCard.test(items[i].getText(), string)) {
					// add selection 
					selectionsVector.add(items[i]);
				}

				// Run a loop here for sub-items
				for (int j = 0; j < cnt_sub; j++) {

					// Do a wild scan here save if there is a match
					if (wildCard.test(sub_items[j].getText(), string)) {
						selectionsVector.add(sub_items[j]);
						// SetExpand
						items[i].setExpanded(true);
						// Expansion is mirrored into the TreeData so the data model keeps the same
						// state as the widget.
						TreeData data1 = (TreeData)items[i].getData();
						data1.setExpanded(true);
						foundSubItem = true;
					}

					// Descend one more level for inert JES nodes
					TreeData treeData1 = (TreeData)sub_items[j].getData();
					// A third level is searched only under children whose data is
					// InertJesTreeData; a match there expands both the child and its top-level
					// item.
					if (treeData1 instanceof InertJesTreeData) {
						TreeItem[] jes_items = sub_items[j].getItems();
						for (int j2=0; j2<jes_items.length; j2++) {
							if (wildCard.test(jes_items[j2].getText(), string)) {
								selectionsVector.add(jes_items[j2]);
								// SetExpand for messages and spools
								sub_items[j].setExpanded(true);
								TreeData data2 = (TreeData)sub_items[j].getData();
								data2.setExpanded(true);
								items[i].setExpanded(true);
								((TreeData)items[i].getData()).setExpanded(true);
								foundSubItem = true;
							}
						}
					}
				}

				// Collapse the top node if no subItem matched
				if (foundSubItem == false) {
					// Collapses the top item in both widget and data when none of its descendants
					// matched.
					items[i].setExpanded(false);
					TreeData data3 = (TreeData)items[i].getData();
					data3.setExpanded(false);
				}

			}

			// Now select the items
			int v_size = selectionsVector.size();
			TreeItem[] selectionsArray = new TreeItem[v_size];
			// The array is sized to the vector, so toArray fills it in place; clearing the vector
			// afterwards does not affect the copy.
			selectionsArray = selectionsVector.toArray(selectionsArray);
			int len = selectionsArray.length;

			// Clear the saved matches and select them
			selectionsVector.clear();
			// setSelection replaces the whole selection, so items matched by an earlier search are
			// deselected.
			getTree().setSelection(selectionsArray);
		}
	}

	// ------------------------------------------------------------------------------------//
	public void addSearchBox() {

		// Reattaches the search box to the top, left and right edges of tabItemComp with a fresh
		// FormData and re-lays that composite out; searchBoxComp must already exist, so drawScreen
		// must run first.
		treeLayoutData = null;

		searchBoxComp.setVisible(true);
		searchBoxFormData = new FormData();
		searchBoxFormData.left = new FormAttachment(0,0);
		searchBoxFormData.right = new FormAttachment(100,0);
		searchBoxFormData.top = new FormAttachment(0,0);
		searchBoxComp.setLayoutData(searchBoxFormData);

		tabItemComp.layout(true);
	}

	//----------------------------------------------------------//
	public void redrawBrowserEncoding(TreeData treeData) {
		// Only turns on the tab status for the given tree data; nothing is redrawn.
		treeData.setTabStatus(true);
	}

	//----------------------------------------------------------//

	public void redrawBrowserScreen(TreeData treeData) {

		// Turn on the treeDataChecks here;
		treeData.setTabStatus(true);

		// An unchanged modification time ends the method at once.
		long tempStamp = treeData.getFile().lastModified();
		if (fileStamp == tempStamp) {
			return;
		}
	}

	//----------------------------------------------------------//

	// Accessors
	public Jes3PanelsDirector getJes3PanelsDirector() {
		return panelsDirector;
	}

	public Tree getTree() {
		return _tree;
	}

	public miraTro.Tree<TreeData> getDataTree() {
		return _dataTree;
	}

	public TreeItem getCreatedTreeItem() {
		return _levelZeroJesItem;
	}

	public void closeCTab() {
		CTabItem ctabItem = getTabItem();
		TreeData treeData = getTreeData();

		// Delete file if this is a NORMAL entry and not an INERT Partition DataSet
		if ( (treeData instanceof InertJesTreeData) == false) {
			// Non-inert entries have a flag file derived from their full path; inert partitioned
			// data set entries do not, so no file is deleted for them.
			File jesFlagFile = Install.getJesFlagFileNew(treeData.getFullPath());
			jesFlagFile.delete();
		}

		// Dispose the tab and its container on the UI thread
		MainGui.display.syncExec(new Runnable() {
			// syncExec blocks until the UI thread has run this. Disposing the tab control fires
			// the dispose listeners set up in drawScreen, which delete the data tree. The
			// back-reference on the tree data is then cleared.
			public void run() {
				if (ctabItem.getControl() != null) {
					ctabItem.getControl().dispose();
				}
				ctabItem.dispose();
				treeData.setJes3BrowserScreen(null);
			}
		});
	}

}
