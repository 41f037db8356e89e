/*
 * A panel holding a one-tab CTabFolder whose page shows a virtual file tree with a search widget
 * above it. The constructor builds only the folder, the tab and the FormLayout page.
 * createTreeAndSearchBox must then create the tree, search widget, wildcard filter and result
 * vector, and completeTree places them and builds a UtilizeTree on the tree. Typing in the search
 * widget calls back into scanAndHighlight, which walks the tree through recursiveScan, gathers
 * matches in selectionsVector and selects them. addSearchBox and removeSearchBox swap the tree's
 * FormData, and deleteTreeAndSearchBox disposes both so they can be made again.
 */
package panels;

import java.io.File;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;
import run.UtilizeTree;
import run.WildCardFilter;

public class SubshellFilesPanel extends Composite
{

    private Tree tree;
    private CTabFolder folder;
    private CTabItem tabItem;
    private UtilizeTree utilizeTree;
    private Composite tabItemComp;
    private FormLayout tabItemCompLayout;
    private FormData treeLayoutData;
    private SearchWidget searchBoxComp;
    private FormData searchBoxFormData;
    private Combo searchBox;
    private WildCardFilter wildCard;
    private boolean left = false;
    private boolean middle = false;
    private boolean right = false;

    private boolean doubleClick = false;
    private int no_clicks = 0;

    private static int depthLimit = 1;

    /**
     * Shared between scanAndHighlight and recursiveScan to gather matches for one search, and
     * emptied when that search ends.
     */
    private Vector<TreeItem> selectionsVector;
    
    class SearchFunc implements SearchFuncIface
    {

        @Override
        public void runInteractiveSearch(String searchStr)
        {
            // The search widget calls this as the user types, so every change of text re-runs the
            // tree scan.
            scanAndHighlight(searchStr);
        }

        @Override
        public void runSearch(String searchStr)
        {
            
        }
        
    }
    
    public SubshellFilesPanel(Composite parent, int style)
    {

        super(parent, style);
        Guilog.out_println("SubshellFilePanel: constructor entered");
        
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.BORDER | SWT.SINGLE);
        folder.setBorderVisible(true);
        folder.setMaximizeVisible(false);
        folder.setMinimizeVisible(false);
        folder.setUnselectedCloseVisible(true);
        // Fixed tab height of 25 pixels for the single tab.
        folder.setTabHeight(25);
        
        this.tabItem = new CTabItem(folder, SWT.NONE);
        this.folder.setSelection(this.tabItem);
        folder.setSelectionBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        folder.setSelectionForeground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        
        folder.setLayout(new FillLayout());
        this.tabItemComp = new Composite(folder, SWT.NONE);
        this.tabItemCompLayout = new FormLayout();
        // Five pixel margins and spacing keep the search widget and the tree apart within the
        // page.
        this.tabItemCompLayout.marginHeight = 5;
        this.tabItemCompLayout.marginWidth = 5;
        this.tabItemCompLayout.spacing = 5;
        this.tabItemComp.setLayout(tabItemCompLayout);
        // tree and search box are created later in createTreeAndSearchBox()
        this.tree = null;
        this.searchBoxComp = null;

        this.tabItem.setControl(this.tabItemComp);
        this.folder.setSelection(this.tabItem);

        this.layout(true);
        
        Guilog.out_println("SubshellFilePanel: constructor exit");
    }

    public UtilizeTree getUtilizeTree()
    {
        return this.utilizeTree;
    }

    public Tree getTree()
    {
        return this.tree;
    }

    /*
     * sub-method to scan trees recursively
     */
    public void recursiveScan(TreeItem item, String string)
    {
        // Scans the item's sub-items against the pattern, adding matches to selectionsVector and
        // recursing into each one. An item whose subtree held a match is expanded, as is its
        // parent.
        TreeItem[] sub_items = null;
        TreeItem parent;
        boolean sub_selected = false;

        if ((item == null) || (item.isDisposed()))
            return;
        if (item.getData() == null)
            return;

        item.getItemCount(); // get item count
        sub_selected = false; // init selected flag for item
        // Records the old expansion state before the item is collapsed, so that state can be
        // restored at the end.
        boolean wasExpanded = item.getExpanded();
        item.setExpanded(false); // set the item selected /expanded
        File f = new File(item.getData().toString());
        // The sub-item count is read only after this call, so the scan covers whatever sub-items
        // UtilizeTree has put under the item.
        utilizeTree.expandTree(item, false); // get sub-items
        int cnt_sub = item.getItemCount(); // get sub-item count

        if (cnt_sub == 0) // if count = 0, return
            return;
        sub_items = item.getItems(); // get sub-items

        for (int j = 0; j < cnt_sub; j++) // iterate over sub_items
        {
            // check for wildcard match
            if (wildCard.test(sub_items[j].getText(), string)) {
                selectionsVector.add(sub_items[j]);
                sub_selected = true;
            }
            // Comparing the vector size before and after the recursive call shows whether any
            // match was found deeper down, even several levels below.
            int before = selectionsVector.size();
            recursiveScan(sub_items[j], string); // recursive call
            if (selectionsVector.size() > before)
                sub_selected = true;
        }
        // Expands the item and its parent only when a descendant matched; an existing expansion
        // is kept.
        item.setExpanded(wasExpanded || sub_selected);
        // When entered from scanAndHighlight, every item lies below the first root item, so
        // getParentItem returns a parent here.
        parent = item.getParentItem();
        parent.setExpanded(parent.getExpanded() || sub_selected);
    }

    public void scanAndHighlight(String inputStr)
    {
    	// A disposed tree or a set clear flag on the search widget ends the call without changing
    	// the current selection.
    	if ( tree.isDisposed() )
    		return;
    	if (searchBoxComp.getClearFlag() )
    	{
    		Guilog.out_println("SubshellFilesPanel::scanAndHighlight:: getClearFlag() == true; EXIT");
    		
    		return;
    	}
        // The pattern is upper-cased before it goes to wildCard.test, while item text is passed as
        // it is.
        String string = inputStr.toUpperCase();
        TreeItem[] root = tree.getItems();
        // Only the children of the first root item and their subtrees are scanned; the root item
        // itself is never tested. The tree must hold at least one root item.
        TreeItem items[] = root[0].getItems();
        int cnt = items.length;
        
        for (int i = 0; i < cnt; i++) // iterate over array items
        {
            if (wildCard.test(items[i].getText(), string)) /*
                                                            * check for wildcard match
                                                            */
                selectionsVector.add(items[i]);
            recursiveScan(items[i], string); // recursive call for sub tree
        }

        // The vector is copied to an array and cleared for the next search. setSelection then
        // replaces any earlier selection, and an empty result leaves nothing selected.
        int v_size = selectionsVector.size(); // move results in array
        TreeItem[] selectionsArray = new TreeItem[v_size];
        selectionsArray = selectionsVector.toArray(selectionsArray);
        selectionsVector.clear();
        tree.setSelection(selectionsArray);
    }

    /**
     * Pins the search widget to the top, full width, and attaches the tree's top edge to the
     * widget's bottom so the tree fills the rest of the page.
     */
    public void addSearchBox()
    {
        this.treeLayoutData = null;
        this.searchBoxComp.setVisible(true);
        this.searchBoxFormData = new FormData();
        this.searchBoxFormData.left = new FormAttachment(0,0);
        this.searchBoxFormData.right = new FormAttachment(100,0);
        this.searchBoxFormData.top = new FormAttachment(0, 0);
        this.searchBoxComp.setLayoutData(this.searchBoxFormData);

        this.treeLayoutData = new FormData();
        this.treeLayoutData.left = new FormAttachment(0,0);
        this.treeLayoutData.right = new FormAttachment(100,0);
        this.treeLayoutData.top = new FormAttachment(this.searchBoxComp, 0);
        this.treeLayoutData.bottom = new FormAttachment(100,0);
        this.tree.setLayoutData(treeLayoutData);
        this.tabItemComp.layout(true);
    }

    /**
     * The search widget is only hidden, not disposed, so getSearchWidget still returns it. The
     * tree is attached to all four page edges.
     */
    public void removeSearchBox()
    {
        this.searchBoxFormData = null;
        this.treeLayoutData = null;
        this.searchBoxComp.setVisible(false);
        this.treeLayoutData = new FormData();
        this.treeLayoutData.left = new FormAttachment(0,0);
        this.treeLayoutData.right = new FormAttachment(100,0);
        this.treeLayoutData.top = new FormAttachment(0,0);
        this.treeLayoutData.bottom = new FormAttachment(100,0);

        this.tree.setLayoutData(this.treeLayoutData);
        this.tabItemComp.layout(true);
    }

    public SearchWidget getSearchWidget()
    {
        return this.searchBoxComp;
    }
    public Combo getSearchBox()
    {
        return searchBox;
    }

    public void setSearchBox(Combo searchBox)
    {
        this.searchBox = searchBox;
    }

    /**
     * The null checks make repeated calls harmless. The combo reference is dropped together with
     * the widget that owns it.
     */
    public void deleteTreeAndSearchBox()
    {
        if ( this.tree != null )
        {
            this.tree.dispose();
            this.treeLayoutData = null;
            this.tree = null;
        }
        
        if ( this.searchBoxComp != null )
        {
            this.searchBoxComp.dispose();
            this.searchBoxFormData = null;
            this.searchBoxComp = null;
            this.searchBox = null;
        }
    }
    public void createTreeAndSearchBox() 
    {
        // SWT.VIRTUAL with SWT.MULTI lets the tree create items on demand and hold the several
        // matches that a search selects.
        tree = new Tree(tabItemComp,
                SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
        tree.setHeaderVisible(false);
        tree.setLinesVisible(true);

        // The history file path is built from Install.historyDir and Install.xmltreeSearchHistory.
        // A new SearchFunc is passed in so the widget can call back into scanAndHighlight.
        searchBoxComp = new SearchWidget(this.tabItemComp, SWT.NONE, this.tree, null, Install.historyDir.toString() + File.separator + Install.xmltreeSearchHistory, true, "SearchBoxWildCardRules2.html", false, true, new SearchFunc());
        setSearchBox(searchBoxComp.getSearchCombo());
        
        this.wildCard = new WildCardFilter();
        selectionsVector = new Vector<TreeItem>(10, 10);
        
        // completeTree must run after the tree exists, since it sets the tree's layout data and
        // builds UtilizeTree on it.
        completeTree();
        this.layout(true);
    }

    public void completeTree()
    {
        Guilog.out_println("SubshellFilePanel::completeTree ENTER");
        this.treeLayoutData = new FormData();
        addSearchBox();
        utilizeTree = new UtilizeTree(getShell(), tree);
        Guilog.out_println("SubshellFilePanel::completeTree EXIT");
    }

	public CTabFolder getFolder()
	{
		return folder;
	}

	public CTabItem getTabItem()
	{
		return tabItem;
	}
    
}
