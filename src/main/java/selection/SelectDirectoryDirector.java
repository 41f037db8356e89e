package selection;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;

import screens.BrowserScreen;
import screens.Screen;

import treeData.TreeData;
import treeData.XMLData;

/**
 * <pre>
 * Description: class to add listeners for the selection tree
 *              and the viewer tab folder of the selection dialog.
 */                                                                                                                        
public class SelectDirectoryDirector  {

	private 			Tree 					tree;
	private 			CTabFolder 				xml_folder;
	private 			Shell 					shell;	
	private             TreeItem                selection_2;
	private final 		SelectContextMenu		contextMenu;
 
	/**
	 * Requires the dialog's shell to be set already. Stores the tree as that shell's data and
	 * attaches the context menu to the tree.
	 */
	public SelectDirectoryDirector( SelectDirectoryDialog i_selectDlg, SelectShellPanel i_SelectPanel, 
									SelectViewerPanel i_SelectFVPanel) {

		tree = i_SelectPanel.getTree();
		xml_folder = i_SelectFVPanel.getFolder();
		shell = i_selectDlg.getDialogShell();
		shell.setData( tree);
		//create the context menu for the tree
		contextMenu = new SelectContextMenu( i_selectDlg, i_SelectPanel.getDataTree(), xml_folder  ); 
		tree.setMenu( contextMenu.getMenu());

		/**
		 * <pre>
		 * Description: double click action  listener for document browser
		 * </pre>
		 */
		tree.addListener( SWT.DefaultSelection, new Listener() {
			// Double-click handler. The action is driven by the item in this event. It only acts
			// when the clicked item holds XMLData.
			public void handleEvent( Event e) {
				TreeItem itemShell = (TreeItem) e.item;
				TreeData itemData = (TreeData)itemShell.getData();
				if( itemData instanceof XMLData) {
					XMLData xmlData = (XMLData)itemData;

					Guilog.out_println(" ");
					Guilog.out_println("SelectDirectoryDirector:SWT.DefaultSelection click 1 refreshing itemShell itemData="+itemData);

					Guilog.out_println("SelectDirectoryDirector: clicked on Select");	
					TreeData dat = (TreeData)itemShell.getData();
					String path = dat.getFullPath();
					String dir = Install.inputPathDrop( path);
					//Test for directory to be sure we double clicked a document
					
					if(dir.endsWith( "Documents") ||
							dir.endsWith( "License")) {
						// Shows a wait cursor while the launch call runs, then restores the arrow.
						shell.setCursor( CursorShape.get_GUI_CURSOR_WAIT());
						path = path.replace( File.separatorChar, '/');
						Program.launch( path);
						shell.setCursor( CursorShape.get_GUI_CURSOR_ARROW());
						return;
					}
					// XML items under Templates open a browser tab only when no tab is open for
					// them yet.
					if(dir.endsWith( "Templates")) {
						if( ! dat.isTabOpen()) {
							if( dat instanceof XMLData) {
								if( ! dat.isTabOpen()) {
									Guilog.out_println("SelectDirectoryDirector: Document browse assumed");
									Screen screen = new BrowserScreen( xml_folder, dat, shell);
									screen.setScrolledCompositeOrigin( 0, 0);
									screen.drawScreen();
									screen.setData( dat);
									screen.setScreenOpen( true);
								}
							}
						}
						return;
					}
					
				// Past this point the handler only logs.
				if( xmlData.getIsOpenForEdit()) {
					Guilog.out_println("SelectDirectoryDirector:SWT.DefaultSelection click 2 refreshing itemShell itemData="+itemData);
				} 
				else
					if( ! xmlData.getIsOpenForEdit());
			}
		}
	});
		/**
		 * <pre>
		 * This method listens for something  which is selected  in the tree  by the mouse single click.
		 * A single mouse click on an item fires this method
		 * Description: selection Listener for the tree
		 * </pre>
		 */

		tree.addListener( SWT.Selection, new Listener() {
			// Single-click handler. It records the item for double-click and the context menu. It
			// then either opens a Templates browser tab or brings an existing tab to the front.
			public void handleEvent( Event e) {
				
					Guilog.out_println("SelectDirectoryDirector:SWT. ! Selection: handleEvent selection listener" );
					
					TreeItem itemShell = (TreeItem) e.item;

					TreeData itemData = (TreeData)itemShell.getData();
					// selection_2 is read later by the double-click handler.
					selection_2 = (TreeItem)e.item;
	
					//log the item just selected
					Guilog.out_println("SelectDirectoryDirector:SWT. !! Selection: item just selected is: " + selection_2);
					
					contextMenu.setSelectedItem( selection_2);
	
					if( itemData instanceof XMLData) {
						Guilog.out_println("SelectDirectoryDirector:SWT. !!! Selection: handleEvent selection listener instance of xmldata");
					}

					if( ! itemData.isTabOpen()) {
						String path = itemData.getFullPath();
						String dir = Install.inputPathDrop( path);
						// selected path is Templates 
						if(dir.endsWith( "Templates")) {
							if( ! itemData.isTabOpen()) {
								if( itemData instanceof XMLData) {
									if( ! itemData.isTabOpen()) {
										Guilog.out_println("SelectDirectoryDirector: Document browse assumed");
										Screen screen = new BrowserScreen( xml_folder, itemData, shell);
										screen.setScrolledCompositeOrigin( 0, 0);
										screen.drawScreen();
										screen.setData( itemData);
										screen.setScreenOpen( true);
									}
								}
							}
						}
					//selected file path exist in main window tab
					} else if( itemData.isTabOpen()) {
						//this loop tests whether the active item is in the CTabFolder if so it brings it to the front
						CTabItem tabItems[] = xml_folder.getItems();
						int length = tabItems.length;
						TreeData td = null;
						boolean found = false;
						
						// The first tab whose tree path matches, ignoring case, is selected and
						// the loop stops.
						for( int cnt = 0; cnt < length; cnt++) {
							if( found == true)
								break;
							Guilog.out_println("SelectDirectoryDirector:SWT. !!!! Selection: handleEvent path in tree="+itemData.getPathInTree());
							td = (TreeData)tabItems[cnt].getData();
							if( itemData.getPathInTree().equalsIgnoreCase(td.getPathInTree())) {
								xml_folder.setSelection( tabItems[cnt]);
								found = true;
							}
						}
					}
			}
		} );
							
		// Keeps the tree in step with the tabs. When an XML tab is activated, the matching tree
		// item is selected. The whole tree is searched from its root items, with a
		// case-insensitive path match.
		xml_folder.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e) {
				Guilog.out_println("SelectDirectoryDirector:xml_folder.addSelectionListener: in xml_folder selection listener");
				
				CTabItem selItem = (CTabItem) e.item;
				Object ob = selItem.getData();
				
				if( ob instanceof XMLData) {
					final TreeData itemDataCast = (TreeData)ob;
					Guilog.out_println("SelectDirectoryDirector:xml_folder.addSelectionListener: itemDataCast "+itemDataCast.getPathInTree());
							//This code is to highlight corresponding item in the tree when the corresponding XML file tab is activated

							TreeItem match = findItem( tree.getItems(), itemDataCast.getPathInTree());
							if( match != null)
								tree.setSelection( match);
							return;
					}
				}
			}
		);
	}

	private TreeItem findItem( TreeItem[] items, String path) {
		for( TreeItem treeItem : items) {
			TreeData cmlData = (TreeData)treeItem.getData();
			if( path.equalsIgnoreCase( cmlData.getPathInTree()))
				return treeItem;
			TreeItem found = findItem( treeItem.getItems(), path);
			if( found != null)
				return found;
		}
		return null;
	}

	public SelectContextMenu getContextMenu() {
		return( contextMenu);
	}

}
