/*
 * Wires the document tree, its context menu and the viewer's tab folder together through three
 * listeners. A double-click on an XMLData node that has no open tab either launches the file with
 * the operating system or opens it in a DocumentBrowser tab, depending on its folder and
 * extension. A single selection records the item for the context menu and switches to that node's
 * tab if one is open. Selecting a tab selects the matching child of the first root node. Tabs and
 * nodes are matched by a case-insensitive comparison of getPathInTree on the TreeData each holds
 * as data.
 */
package documents;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;

import screens.DocumentBrowser;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Holds no state besides widget references and the last selected tree item.
 */
public class DocumentPanelDirector {

	private Tree tree;
	private CTabFolder xml_folder;
	private Shell shell;
	/**
	 * Assigned only by the Selection listener; the double-click handler colours this item rather
	 * than the clicked one.
	 */
	private TreeItem selection;
	private final DocumentContextMenu contextMenu;


	public DocumentPanelDirector(DocumentInterfaceDialog interfaceDlg, DocumentShellPanel fp, DocumentViewerPanel fv) {

		tree = fp.getTree();
		xml_folder = fv.getFolder();
		shell = interfaceDlg.getDialogShell();
		// Stores the tree on the shell so code holding only the shell can reach it.
		shell.setData(tree);

		// The context menu is given the data tree and folder, and learns the current item from the
		// Selection listener.
		contextMenu = new DocumentContextMenu(interfaceDlg, fp.getDataTree(), xml_folder);
		
	    tree.setMenu(contextMenu.getMenu());

		
     // ---- this listener handles a double-click on an item in the
		// tree
     
		tree.addListener(SWT.DefaultSelection, new Listener() {	
			public void handleEvent(Event event) {
				final TreeItem item = (TreeItem) event.item;
				final TreeData data = (TreeData) item.getData();

				// Nodes that already have a tab, or that are not XMLData, are ignored, so
				// double-clicking never opens a second tab.
				if ( data.isTabOpen() ) {
					return;
				}

				if ( ! (data instanceof XMLData) ) {
					return;
				}

				if ( data.isTabOpen() ) {

					return;
				}

				
				if ( data instanceof XMLData ) {
					XMLData xmlData = (XMLData) data;

					Guilog.out_println(" ");
					Guilog.out_println("DocumentPanelDirector:SWT. DefaultSelection click refreshing itemShell itemData=" +data);

					Guilog.out_println("DocumentPanelDirector: clicked on Select");
					String fullPath = data.getFullPath();
	      
					String dirname = Install.inputPathDrop(fullPath);

	      			// Marks the recorded selection dark blue as a visited item.
	      			selection.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
	  			
	      			// Example: in a folder ending "Documents", "guide.pdf" is launched externally
	      			// with forward slashes, while "guide.html" falls through to open in a browser
	      			// tab.
	      			if (dirname.endsWith("Documents") && !fullPath.endsWith(".htm") && !fullPath.endsWith(".html")) { // was a document
						// The wait cursor is shown only while Program.launch runs and is restored
						// before returning.
						shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
						fullPath = fullPath.replace(File.separatorChar, '/');
						Program.launch (fullPath);
						shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
						return;
	      			}

					// HTML from a Documents folder, and any file from a License folder, open in a
					// DocumentBrowser tab in the viewer folder; other paths do nothing.
					if (dirname.endsWith("Documents") || dirname.endsWith("License")) {
						Guilog.out_println("Documents.DocumentPanelDirector: in help default listener: clicked on document help");
						DocumentBrowser screen = new DocumentBrowser (xml_folder, data, shell);
						screen.setScrolledCompositeOrigin(0, 0);
						final CTabItem ctitem = screen.getTabItem();
						screen.drawBrowser(ctitem);
						// The tab carries the node's data, which both the tab-selection listener
						// and the close handler read back.
						screen.setData(data);
					}
				}
	      
	      		return;
			}
		});


					
		// ---- this listener records the selection of an item in the tree--
	          
		tree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				Guilog.out_println("DocumentPanelDirector:SWT. ! Selection: handleEvent selection listener");

				TreeItem treeItem = (TreeItem) event.item;
				TreeData treeItemData = (TreeData)treeItem.getData();
				selection = (TreeItem) event.item;
				Guilog.out_println("DocumentPanelDirector:SWT. !! Selection: item just selected is: " +selection);
				// Keeps the context menu acting on the item the user last selected.
				contextMenu.setSelectedItem(selection);

				if ( treeItemData instanceof XMLData ) {
					Guilog.out_println("DocumentPanelDirector:SWT. !!! Selection: handleEvent selection listener instance of xmldata");
		 
				}
	      
	      		String fullPath = treeItemData.getFullPath();
				String dirname = Install.inputPathDrop(fullPath);
	      
	      		// if a tab is already open we are going to move to it
	      
	      		if ( treeItemData.isTabOpen() && treeItemData.isTabOpen() ) { // tab exists allrady

					{
		      			final CTabItem[] tabItems;
		      			tabItems = xml_folder.getItems();

						int len = tabItems.length;
						boolean found = false;
						for (int cnt = 0; cnt < len; cnt++) {
							// The found flag stops the scan one pass after the match.
							if (found) {
								break;
							}

							Guilog.out_println("DocumentPanelDirector:SWT. !!!! Selection: handleEvent path in tree=" +treeItemData.getPathInTree()); 
							TreeData td = (TreeData)tabItems[cnt].getData();
			
							if (treeItemData.getPathInTree().equalsIgnoreCase(td.getPathInTree())) {
								xml_folder.setSelection(tabItems[cnt]);
								found = true;
							}
						}
	      			}

					return;
				}

	      	}
		});
          
		// this is only used for handling xml tabs
		xml_folder.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent event) {

	 	 		Guilog.out_println("DocumentPanelDirector:xml_folder.addSelectionListener: in xml_folder selection listener");

		  final CTabItem item = (CTabItem) event.item;
		  final Object itemData = item.getData();



					// Tabs whose data is not XMLData leave the tree selection unchanged.
					if ( itemData instanceof XMLData ) {
						final TreeData itemDataCast = (TreeData) itemData;
		   

						Guilog.out_println("DocumentPanelDirector:xml_folder.addSelectionListener: itemDataCast " +itemDataCast.getPathInTree());
						// Only the direct children of the first root item are searched, so a tab can
						// only select a node at that level.
						final TreeItem rootNode = tree.getItem(0);
						final int count = rootNode.getItemCount();

						// search the children of the root item for the one
						// matching the selected tab and select it in the tree
						final TreeItem items[];
						items = rootNode.getItems();
						for (int i = 0; i < count; i++) {
							final TreeData xmlData = (TreeData) items[i].getData();

							Guilog.out_println("DocumentPanelDirector:xml_folder.addSelectionListener: cmlData " +xmlData.getPathInTree());

							// A match selects that tree item; setting i to count ends the loop, so
							// only the first match is used.
							if (xmlData.getPathInTree().equalsIgnoreCase(itemDataCast.getPathInTree())) { 
							tree.setSelection(items[i]);
							i = count;
							}
						}
					}

					return;
				}
          });
	}
}
