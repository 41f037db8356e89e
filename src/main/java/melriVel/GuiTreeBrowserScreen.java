/*
 * Builds a tab in a CTabFolder that shows a two-column tree of file names and modification dates,
 * with a search box above it and a help button below it. The constructors only store the FTP
 * dialog, the help page path and either a temp work directory or a list of timestamp strings.
 * drawScreen must then be called to create the widgets and the data tree, stack the four parts
 * with FormLayout, and attach the result to the tab item. The search widget is given a SearchFunc
 * whose interactive search calls scanAndHighlight. Dispose listeners end the data tree and the
 * folder selection listener along with the widgets.
 */
package melriVel;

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

public class GuiTreeBrowserScreen extends Screen
{
 /**
  * Last-modified stamp that redrawBrowserScreen compares with the file's current one; it starts at
  * 0.
  */
 private long fileStamp= 0;
 /**
  * Both encoding strings are appended to the tab tooltip in drawScreen and stay empty unless
  * assigned.
  */
 private String encoding="";
 private String encodingCredentials="";
 private DialogArea container = null;
 private Composite topComp = null;
 private DialogArea middleComp = null;
 private Composite bottomComp = null;
 /**
  * SWT widget taken from the root of _dataTree; scanAndHighlight, getTree and the resize listener
  * all work on this widget rather than on the data tree.
  */
 private Tree _tree = null;
 /**
  * Created in drawScreen inside middleComp and deleted through NodeFactory when middleComp is
  * disposed.
  */
 private miraTro.Tree<TreeData> _dataTree;
 private Label topLabel = null;
 private ClientFTP clientFTP;
 private ConnectDialogFTP ftpDialog;
 private GuiTreePanelsDirector panelsDirector;
 private  FormData treeLayoutData;
 private  FormData searchBoxFormData;
 private  SearchWidget searchBoxComp;
 private  Composite tabItemComp;
 private  FormLayout tabItemCompLayout;
 private  Combo searchBox;
 private  Button questionButton;
 private  WildCardFilter wildCard;
 private boolean left=false;
 private boolean middle=false;
 private boolean right=false;
 private boolean doubleClick=false;
 private int no_clicks=0;
 /**
  * Scratch list that scanAndHighlight fills with matches and clears after each pass, so one
  * search's matches never carry into the next.
  */
 private Vector<TreeItem> selectionsVector = null;
 private ArrayList<String> timeStampItems;
 private String helpFile=null;
 private String _tempWorkDir;
 
 
 //=========================== SearchFunc ===============================================================
 class SearchFunc implements SearchFuncIface
	{
		public void runSearch(String searchStr)
		{
		}
		
		public void runInteractiveSearch(String searchStr)
		{
			scanAndHighlight(searchStr);
		}
		
	}
 
 /**
  * Stores the work directory that drawScreen passes to NodeFactory when building the data tree;
  * timeStampItems stays null with this constructor.
  */
 public GuiTreeBrowserScreen(CTabFolder folder, TreeData data, Shell pShell, String tempWorkDir) 
	{
		super(folder, data, pShell);
		ftpDialog = run.Install.getFtpDialog();
		helpFile = Install.toolTipDocument+File.separator +"RemoteTimeStampDocument.html";
		_tempWorkDir = tempWorkDir;
	}
 
 /**
  * Keeps the timestamp list instead; _tempWorkDir stays null, so drawScreen passes null as the
  * work directory.
  */
 public GuiTreeBrowserScreen(CTabFolder folder, TreeData data, Shell pShell, ArrayList<String> i_timeStampItems) 
	{
		super(folder, data, pShell);
		ftpDialog = run.Install.getFtpDialog();
		timeStampItems = i_timeStampItems;
		helpFile = Install.toolTipDocument+File.separator +"RemoteTimeStampDocument.html";
	}
	
	/**
	 * Creates every widget and the data tree, so it must run before scanAndHighlight, addSearchBox
	 * or getTree can be used.
	 */
	public void drawScreen()
	{
		String prefixStr = "GuiTreeBrowserScreen::drawScreen:: ";
		
		getTreeData().setTabStatus(true);
		
		Color colorMagenta = MainGui.display.getSystemColor(SWT.COLOR_MAGENTA);
		
		Color buttonFg = MainGui.display.getSystemColor(SWT.COLOR_WHITE);
		Color buttonBg = MainGui.display.getSystemColor(SWT.COLOR_YELLOW);
		
		Color foreColor = MainGui.display.getSystemColor(SWT.COLOR_BLACK);
		Color backColor = MainGui.display.getSystemColor(SWT.COLOR_DARK_GREEN);
		
		// The container holds four parts stacked top to bottom: topComp with its label,
		// tabItemComp with the search widget, middleComp with the tree, and bottomComp with the
		// help button.
		container = new DialogArea(getFolder(),SWT.NONE);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		
		container.setLayout(layout);
		topComp = new Composite(container,SWT.NONE);
		
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);
		topLabel = new Label(topComp,SWT.NONE);
		topLabel.setVisible(true);
		topLabel.setEnabled(true);
		topLabel.setForeground(colorMagenta);
		
		tabItemComp = new Composite(container, SWT.NONE);
		tabItemCompLayout = new FormLayout();
		tabItemCompLayout.marginHeight = 5;
		tabItemCompLayout.marginWidth = 5;
		tabItemCompLayout.spacing = 5;
		tabItemComp.setLayout(tabItemCompLayout);
		
		String historyFile = Install.historyDir.toString()+File.separator+Install.jesSearchHistory;
		boolean close = true;
		String help = "SearchBoxWildCardRules1.html";
		boolean enterKey=false;
		wildCard = new WildCardFilter();
		selectionsVector = new Vector<TreeItem>(10,10);
		
		middleComp = new DialogArea(container, SWT.NONE);
		NodeFactory creator = new NodeFactory();
		boolean addInstance=true;
		// Builds the data tree inside middleComp with multi-select, both scroll bars and a border;
		// its TreeControl is then flagged as a link tree.
		_dataTree = 
			creator.createNewTree_generic(middleComp, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER, _tempWorkDir, true, null, "GuiTabTree");
		
		TreeControl treeCtrl = (TreeControl)_dataTree.getData();
		
		Guilog.out_println(prefixStr+"nodeCountLim for "+
			treeCtrl.getId()+" is "+treeCtrl.getNodeCountLim());
		
		treeCtrl.setIsLinkTree(true);
		_tree = _dataTree.getRootData().getTree();
		
		// Releases the data tree together with its host composite, so closing the tab also deletes
		// the tree through NodeFactory.
		middleComp.addDisposeListener(
			new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent event)
				{
					Guilog.out_println("GuiTreeBrowserScreen::widgetDisposed(middleComp):: ENTER");
					NodeFactory.deleteTree(_dataTree);
					Guilog.out_println("GuiTreeBrowserScreen::widgetDisposed(middleComp):: EXIT");
				}
			});  // End middleComp.addDisposeListener
		
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);
		
		_tree.setHeaderVisible(true);
		_tree.setLinesVisible(false);
		
		// The search widget receives the data tree, the history file, its help page and the
		// SearchFunc callback that routes typing back to this screen.
		searchBoxComp = new SearchWidget(tabItemComp,
			SWT.NONE, null, _dataTree, historyFile, close, help, enterKey, addInstance,
			new SearchFunc());
			
		searchBox=searchBoxComp.getSearchCombo();
		
		bottomComp = new Composite(container,SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		
		questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		questionButton.setAlignment(SWT.CENTER);
		
		// The image is released by an ImageDisposeListener on the button, so it lives exactly as
		// long as the button.
		ImageResource qimage = 
			new ImageResource(MainGui.display,
				Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
				
		questionButton.setImage(qimage.getResource()); 
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));
		
		// Form attachments: topComp is pinned to the top and tabItemComp hangs under it, while
		// bottomComp is pinned to the bottom. middleComp is attached between tabItemComp and
		// bottomComp, so it takes all leftover height when the tab is resized.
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
		tabItemData.top = new FormAttachment(topComp,0);
		tabItemData.right = new FormAttachment(100,0);
		tabItemComp.setLayoutData(tabItemData);
		
		searchBoxFormData = new FormData();
		
		searchBoxFormData.left = new FormAttachment(0,0);
		searchBoxFormData.right = new FormAttachment(100,0);
		searchBoxFormData.top = new FormAttachment(0,0);
		
		searchBoxComp.setLayoutData(searchBoxFormData);
		
		FormData middleCompData = new FormData();
		
		middleCompData.left = new FormAttachment(0,0);
		middleCompData.top = new FormAttachment(tabItemComp,0);
		middleCompData.right = new FormAttachment(100,0);
		middleCompData.bottom = new FormAttachment(bottomComp,0);
		
		middleComp.setLayoutData(middleCompData);
		
		FormData treeLayoutData = new FormData();
		
		_tree.layout(true);
		
		FormData bottomCompData = new FormData();
		
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData questionButtonData = new FormData();
		
		questionButtonData.left = new FormAttachment(0,0);
		questionButtonData.top = new FormAttachment(0,0);
		
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
		
		// The name column is 265 pixels wide and the date column is 145 pixels wide; both can be
		// dragged into a new order.
		TreeColumn column1 = new TreeColumn(_tree,SWT.LEFT);
		column1.setWidth(265);
		column1.setText("File Name");
		column1.setMoveable(true);
		TreeColumn column2 = new TreeColumn(_tree,SWT.MULTI|SWT.LEFT|SWT.CENTER);
		column2.setWidth(145);
		column2.setText("Date Modified");
		column2.setMoveable(true);
		
		panelsDirector = 
		new GuiTreePanelsDirector(shell, _dataTree, getFolder(), getTabItem());
		
		// The folder keeps the director's selection listener after this tab's container goes away,
		// so it is removed here on dispose.
		container.addDisposeListener(
			new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent event)
				{
					Guilog.out_println(prefixStr+"container::widgetDisposed:: ENTER");
					getFolder().removeSelectionListener(
						panelsDirector.getCTabSelectionListener());
					Guilog.out_println(prefixStr+"container::widgetDisposed:: EXIT");
				}
			});
		
		// SWT.DEFAULT means each part is sized to its preferred size with no width or
		// height hint.
		Point topSize = topComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		
		topComp.setSize(topSize);
		
		Point tabSize = tabItemComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		
		tabItemComp.setSize(tabSize);
		
		// middleComp and container are DialogArea objects, so their natural size is measured with
		// superComputeSize and stored as a preferred size instead of being set directly.
		Point midSize = middleComp.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		
		middleComp.setPrefSize(midSize);
		
		Point botSize = bottomComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		
		bottomComp.setSize(botSize);
		
		Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		
		container.setPrefSize(cSize);
		
		// Brings the new tab to the front before its text, tooltip and control are filled in.
		getFolder().setSelection(getTabItem());
		getFolder().setInsertMark(getTabItem(),true);
		
		getTabItem().setText(getTreeData().getName());
		String toolTip = getTreeData().getFullPath();
		// The tooltip shows the full path, a blank line, then the encoding fields.
		getTabItem().setToolTipText(toolTip+"\n\nFile Encoding is: "+encoding+
			" "+encodingCredentials);
		
		// Storing this screen as the tab item's data lets code holding only the tab item reach the
		// screen.
		getTabItem().setData(this);
		getTabItem().setControl(container);
		
		getFolder().setRedraw(true);
		getFolder().redraw();
		
		// Reapplies the search widget's attachments and makes it visible now that the tab is laid
		// out.
		addSearchBox();
		
		// On each resize the tree is given middleComp's client width and the height it prefers at
		// that width; for a 600-pixel client area the tree gets computeSize(600, DEFAULT).
		middleComp.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				Rectangle rect = middleComp.getClientArea();
				getTree().setSize(getTree().computeSize(rect.width, SWT.DEFAULT));
			}
		});
		
		// Program.launch opens the help page with the system's default handler for that file type.
		questionButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				Program.launch(helpFile);
			}
		});	
		
	}  // End drawScreen
	
	/**
	 * Walks up to three levels of the tree: top items, their children, and the items under any
	 * child whose data is InertJesTreeData. Each text is tested against the uppercased pattern
	 * with the wildcard filter. All matches become the tree's selection in one call, replacing the
	 * previous selection; an empty match list leaves nothing selected.
	 */
	public void scanAndHighlight(String inputStr)
	{
		// Reading items from a disposed SWT widget throws, so a search that arrives after the tab
		// closed does nothing.
		if (_tree.isDisposed())
			return;
			
		// While the search widget reports its clear flag, the current selection and expansion are
		// left as they are.
		if (searchBoxComp.getClearFlag())
		{
			Guilog.out_println("GuiTreeBrowserScreen::scanAndHighlight:: getClearFlag() == true; EXIT");
			return;
		}
			
		int cnt = _tree.getItemCount();
		TreeItem[] items = _tree.getItems();
		String upperStr = inputStr.toUpperCase();
		
		for (int i=0; i < cnt; ++i)
		{
			// Only matches below this item count here; a top item that matches by itself is still
			// collapsed at the end if none of its children matched.
			boolean foundSubItem = false;
			int cnt_sub = items[i].getItemCount();
			TreeItem[] sub_items = items[i].getItems();
			
			if (wildCard.test(items[i].getText(), upperStr) == true)
			{
				selectionsVector.add(items[i]);
			}
			
			for (int j=0; j < cnt_sub; ++j)
			{
				if (wildCard.test(sub_items[j].getText(), upperStr) == true)
				{
					selectionsVector.add(sub_items[j]);
					// Expanding the parent makes the matched child visible in the tree.
					items[i].setExpanded(true);
					foundSubItem = true;
				}
				
				TreeData data = (TreeData)sub_items[j].getData();
				
				if (data instanceof InertJesTreeData)
				{
					TreeItem[] jes_items = sub_items[j].getItems();
					
					for (int j2=0; j2 < jes_items.length; ++j2)
					{
						if (wildCard.test(jes_items[j2].getText(), upperStr) == true)
						{
							selectionsVector.add(jes_items[j2]);
							// A match one level deeper expands its InertJesTreeData parent and
							// also keeps the top item expanded.
							sub_items[j].setExpanded(true);
							foundSubItem = true;
						}
					}
				}
				
			}  // End for j < cnt_sub
			
			if (!foundSubItem)
				items[i].setExpanded(false);
				
		}  // End for i < cnt

		int v_size = selectionsVector.size();
		TreeItem[] selectionsArray = new TreeItem[v_size];
		selectionsArray = selectionsVector.toArray(selectionsArray);
		int len = selectionsArray.length;
		// Cleared before the selection is applied so that the next search starts from an empty
		// list.
		selectionsVector.clear();
		_tree.setSelection(selectionsArray);   
		
	}  // End scanAndHighlight
	

	/**
	 * Makes the search widget visible, stretches it across the full width at the top of
	 * tabItemComp, and lays that composite out again so the change appears at once.
	 */
	public void addSearchBox()
	{

		treeLayoutData = null;
		searchBoxComp.setVisible(true);

		searchBoxFormData = new FormData();
		searchBoxFormData.left = new FormAttachment(0,0);
		searchBoxFormData.right = new FormAttachment(100,0);
		searchBoxFormData.top = new FormAttachment(0,0);
		
		searchBoxComp.setLayoutData(searchBoxFormData);
		tabItemComp.layout(true);
	}
	
	public void redrawBrowserEncoding(TreeData data)
	{
		data.setTabStatus(true);
		
	}
	
	/**
	 * File.lastModified returns 0 for a file that does not exist, which equals the initial
	 * fileStamp, so a missing file returns early just like an unchanged one.
	 */
	public void redrawBrowserScreen(TreeData data)
	{
		data.setTabStatus(true);
		long tempStamp = data.getFile().lastModified();
		
		if (fileStamp == tempStamp)
		{
			return;
		}
		
	}
	
	public GuiTreePanelsDirector gePanelsDirector()
	{
		return panelsDirector;
	}
	
	public Tree getTree()
	{
		return _tree;
	}
	
	public miraTro.Tree<TreeData> getDataTree()
	{
		return _dataTree;
	}
	

}  // End Class GuiTreeBrowserScreen
