/*
 * Shows the defaults of a program section as an SWT tree and highlights entries that match a
 * search combo. fillDefaultsTree reads the PrgSecData defaults list and adds each key as a
 * top-level item with its values as children, both carrying the key's KeyData. Every edit of the
 * combo, and every left mouse-down while it holds text, runs scanAndHighlight. That method
 * wildcard-tests the cached top-level items and their children, selects the matches and expands
 * the parents of matching children. The items and cnt cache must be re-read from the tree whenever
 * items are rebuilt, as refreshDefaultsScreen does.
 */
package screens;

import defaults.DefaultsData;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import keys.KeyData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.SearchWidget;

import miraTro.Guilog;

import run.WildCardFilter;

import treeData.PrgSecData;
import treeData.TreeData;

/**
 * Creates a screen showing the defaults of a program section
 */
public class DefaultsScreen {

	/**
	 * Supplies the search combo, its default prompt text and the focus-lost and first-time flags
	 * that scanAndHighlight and the modify listener read and set.
	 */
	private SearchWidget searchBoxComp;
	// Combo in which search text is entered
	private Combo searchBox;

	// The tab folder in which the tree is displayed
	private CTabFolder folder;
	// The data representing the file
	private TreeData data;

	private final Tree tree;
	/**
	 * Snapshot of the top-level items; scanAndHighlight loops to cnt over this array, so the two
	 * are always set together from the tree.
	 */
	private TreeItem items[];
	private int cnt;

	/**
	 * Set on every mouse down and up on the combo; mouseDown reads only left.
	 */
	private boolean left = false;
	private boolean middle = false;
	private boolean right = false;
	private boolean doubleClick = false;
	private int no_clicks = 0;
	/**
	 * Scratch list for one scan, cleared before and after use so no match carries over.
	 */
	private final Vector<TreeItem> selectionsVector;

	/** Creates a new instance of DefaultsScreen 
	 * @param i_searchWidget -- serach field for text
	 * @param f -- the tab folder in which to display 
	 * @param td --- The data representing the file
	 */
	public DefaultsScreen(SearchWidget i_searchWidget, CTabFolder f, TreeData td) {
		searchBoxComp = i_searchWidget;
		searchBox = searchBoxComp.getSearchCombo();
		folder = f;
		data = td;

		// SWT.MULTI lets setSelection mark several matches at once.
		tree = new Tree(folder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		tree.setRedraw(true);
		tree.setHeaderVisible(false);
		tree.setLinesVisible(true);
		
		selectionsVector = new Vector<TreeItem>(10,10);
		// The tree must be filled before the item cache is taken, or cnt would be 0 and searches
		// would find nothing.
		fillDefaultsTree();
		cnt   = tree.getItemCount();
		items = tree.getItems();
				
		// used to see if we might look at children 
		tree.addListener(SWT.Expand,
                new Listener () {
                    @Override
					public void handleEvent (Event event) {
                    	TreeItem item = (TreeItem) event.item;
						Guilog.out_println("DefaultScreen::  in expand listener item="+item);
                        // Items built by fillDefaultsTree carry KeyData, so for those the handler
                        // only logs and returns.
                        if (item.getData() != null) {
                        	Guilog.out_println("DefaultScreen:: expand item not null, exit anyway.");
                            return;
                        }
                    }
                });
		tree.addListener(SWT.Collapse,
                new Listener () {
                    @Override
					public void handleEvent (Event event) {
                        TreeItem item = (TreeItem) event.item;
						Guilog.out_println("DefaultScreen::  in Collapse listener item="+item);
                        if (item.getData() != null) {
                        	Guilog.out_println("DefaultScreen:: collapse not null, exit anyway.");
                            return;
                        }
                    }
                });


		/*
		 * search listener to detect changes to the value in the search box.
		 */
		searchBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e){
				// When the search widget reports a focus loss, that one change is consumed by
				// clearing the flag, with no rescan.
				if (searchBoxComp.isFocusLostOn()) {
					searchBoxComp.setFocusLostOn(false);
					return;
				}
				scanAndHighlight();
			}
		});
		// keep track of mouse buttons so can run scanAndHighlight on
		// a left click on search combo box when non-empty search string.
		searchBox.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				// handled on mouseDown
			}

			@Override
			public void mouseDown(MouseEvent mouseEvent) {
				Guilog.out_println("DefaultsScreen: mouseDown listener");
				setMouseClicked(mouseEvent);
				// An empty combo does nothing on click; a non-empty one is rescanned only for
				// button 1.
				if (searchBox.getText().equals(""))
				return;
				if (left) {
					scanAndHighlight();
				}
			}

			@Override
			public void mouseUp(MouseEvent mouseEvent) {
				Guilog.out_println("DefaultsScreen: mouseUp listener");
				setMouseClicked(mouseEvent);
			}

		    public void setMouseClicked(MouseEvent mouseEvent) {
		      left        = (mouseEvent.button == 1);
		      middle      = (mouseEvent.button == 2);
		      right       = (mouseEvent.button == 3);
		      // doubleClick is computed from the previous event's click count before no_clicks is
		      // overwritten, e.g. a double-click event with count 2 makes the next event report
		      // doubleClick true.
		      doubleClick = (no_clicks      >  1);
		      no_clicks   = mouseEvent.count;
		    }
		});
	} // constructor

	// select and expand the items matching the search text
	private TreeItem[] scanAndHighlight()
	{
		// Returns null without selecting when the tree is disposed or the text is the prompt; the
		// prompt case also marks the widget as first-time.
		if (tree.isDisposed()) return null;
		String string = searchBox.getText();
		Guilog.out_println("DefaultsScreen:searchListener: "+string);
		if (string.equals(searchBoxComp.getDefaultText())) {
			searchBoxComp.setFirstTime(true);
			return null;
		}
		// Clearing the search deselects everything and collapses every cached top-level item.
		if (string.equals("")) {
			tree.deselectAll();
			for (int i=0;i<items.length;i++) {
				items[i].setExpanded(false);
			}
			return null;
		}
		searchBoxComp.setFirstTime(false);
		WildCardFilter wildCard = new WildCardFilter();
		TreeItem[] sub_items;
		int i,j;
		boolean foundSubItem;
		int cnt_sub;
		int v_size;
		selectionsVector.clear();
				
		for (i=0; i<cnt;i++)
		{
			foundSubItem = false;
			cnt_sub	= items[i].getItemCount();
			sub_items	= items[i].getItems();
			// A top-level match is selected but not expanded. A child match is selected and
			// expands its parent, and a parent with no matching child is collapsed even if it
			// matched itself. Example: searching for a text found only in child B of key A selects
			// B and expands A.
			if (wildCard.test(items[i].getText(),string)) {
				selectionsVector.add(items[i]);
			}
			for (j = 0;j<cnt_sub;j++ ) {
				if (wildCard.test(sub_items[j].getText(), string)) {
					selectionsVector.add(sub_items[j]);
					items[i].setExpanded(true);				// expand item
					foundSubItem = true;
				}
			}
			if(foundSubItem == false) {
				items[i].setExpanded(false);
			}
		} // for each top level item
		v_size = selectionsVector.size();
		
		TreeItem [] selectionsArray	= new TreeItem[v_size];
		selectionsArray = selectionsVector.toArray(selectionsArray);
		int len = selectionsArray.length;
		selectionsVector.clear();
		// Replaces any earlier selection with this scan's matches; an empty array leaves nothing
		// selected.
		tree.setSelection(selectionsArray);
		return selectionsArray;
	} // scanAndHighlight

	/**
	 * Expands top-level items whose text equals the argument ignoring case; it never collapses
	 * others.
	 */
	public void showItems(String string) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equalsIgnoreCase(string)) {
				items[i].setExpanded(true);
			} 
		}
	}

	/**
	 * Dispose, refill, then re-cache; skipping the last step would leave scans reading disposed
	 * items.
	 */
	public void refreshDefaultsScreen() {
		disposeTreeItems();
		fillDefaultsTree();
		cnt   = tree.getItemCount();
		items = tree.getItems();
	}
	
	public void disposeTreeItems(){
		int item_count = tree.getItemCount();
		TreeItem tempitem;
		// Disposes from the last index down so each getItem(i) still points at an existing item.
		for(int i = item_count-1;i>=0;i--){
			tempitem = tree.getItem(i);
			tempitem.dispose();
		}
	}
	
	//populate the tree
	private Tree fillDefaultsTree() {
		TreeItem node;

		// Only PrgSecData adds items; other data, or a null or empty defaults list, leaves the
		// tree empty.
		if (data instanceof PrgSecData){
			PrgSecData prgData = (PrgSecData) data;
			LinkedList<DefaultsData> dll = prgData.getDefaultsLL();
			if (dll == null || dll.isEmpty()) {
				Guilog.out_println("DefaultsScreen: defaults data does not exist for this key");
				return null;
			}
			ListIterator<DefaultsData> LI = dll.listIterator(0);
			while (LI.hasNext()) {
				DefaultsData dd = LI.next();
				String key = dd.getKey();
				node = new TreeItem(tree, SWT.NONE);
				node.setText(key);
				KeyData kd = dd.getKeyData();
				node.setData(kd);
				//Set value children to this node
				LinkedList<String> values = dd.getValuesLL();
				
				// A key without values stays a leaf item.
				if (values == null || values.isEmpty()) continue;
				TreeItem valItem;
				ListIterator<String> vll = values.listIterator(0);
				while (vll.hasNext()) {
					String val = vll.next();
					valItem = new TreeItem(node,SWT.NONE);
					valItem.setText(val);
					valItem.setData(kd);
				} ;


			}
		} // TreeData instance of PrgSecData
		
		return tree;
	} // fillDefaultsTree

	public void searchTree(TreeItem[] items) {
		// Re-caches items and cnt from the tree's current top-level items.
		this.items =  tree.getItems();
		cnt = this.items.length;
	}

	public Tree getTree() {
		return tree;
	}


	public void redraw() {
		tree.setRedraw(true);
		tree.redraw();
		System.out.println("DafaultsScreen:showItems: redraw Tree="+tree.toString());
	}

	/**
	 * @return folder
	 */
	public CTabFolder getFolder() {
		return folder;
	}

} // DefaultsScreen
