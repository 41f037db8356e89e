package remoteTimeStamp;

import dialogues.OpenDialog;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;

import snippets.ToolTipHandler;

import treeData.InertTreeData;
import treeData.TimeStampData;
import treeData.TreeData;

/**
 * Builds the timeStamp tree in the timeStampView tab.
 *
 */
public class TimeStampOpenDir { 

	private File path;
	private Tree tree;
	private Shell shell;
	private boolean remoteFlag;
	private String remoteLibrary;
	private String root_image;
	private OpenDialog openDialog;
	private boolean fromStartup = false;
	private String child_image;
	private Color nodeColor = null; 
	private TreeItem root;

	/**
	 * Takes the remote flag and library from the dialog once; buildNode stamps that library on
	 * every child node. nodeColor starts as the tree's own foreground.
	 */
	public TimeStampOpenDir(Shell s, File p, Tree t, 
			OpenDialog i_openDialog) {
		shell = s;
		path = p;
		tree = t;
		openDialog = i_openDialog;
		remoteFlag = openDialog.getRemoteFlag();
		remoteLibrary = openDialog.getWORKpdsLibrary();
		nodeColor = tree.getForeground();
	}
	
	
	/**
	 * Passing a null colour leaves the directory node in the tree's default foreground.
	 */
	public void initializeTree(ArrayList<String> i_timeStampItems) {
		initializeTree(i_timeStampItems, null);
	}

	private void initializeTree(ArrayList<String> i_timeStampItems, Color foregroundColor) {
		int loc;
		ToolTipHandler tipHandler;

		// Only a directory yields a node; a plain file path adds nothing. The skip test is a
		// suffix match on the whole path string.
		if (path.isDirectory()) {
			//Skip archive and meta folders
			if (path.toString().endsWith("archive") ||
					path.toString().endsWith(Install.metafolder)) return;

				Guilog.out_println("TimestampOpenDir:initializeTree: "
						+"path is a working directory "+ path);

				//Find location in tree to place input file
				loc = findDirInsertLoc(tree, path.toString());

				// This local shadows the root field; setDirNode below is what makes it visible
				// through getDirNode.
				TreeItem root = new TreeItem(tree, SWT.NONE, loc);

				//Set tree item tool tip 
				setDirNode(root);
				tipHandler = new ToolTipHandler(shell, tree, root);
				tipHandler.toolTipOpen();

				//Set tree item color
				if (foregroundColor != null)
				root.setForeground(foregroundColor);
				
				//Save tree data into node
				TreeData td = new InertTreeData(path);
				td.setMainShell(shell);
				td.setTree(tree);
				td.setTreeItem(root);
				String pathInTree = td.getFullPath();
				td.setPathInTree(td.getFullPath());
				td.setItemShell(null);
				root.setText(Install.inputfileName(pathInTree));
				td.setTimeStamp(path.lastModified());
				root.setData(td);

				//Set the node icon
        root_image = Install.imagesDir.getPath() +
        File.separator+ "tree_root_icon.jpg";
        // child_image must be set before the loop below, because buildNode reads it for every
        // child. Calling buildNode before initializeTree leaves it null.
        child_image = Install.imagesDir.getPath() +
        File.separator+ "tree_child_icon.jpg";
        root.setImage(itemImage(root, root_image));
        
				Guilog.out_println("TimestampOpenDir:initializeTree: "
						+i_timeStampItems.size());

		    //Build array of time stamp tree items
        for (int j = 0; j < i_timeStampItems.size(); j++) {
        	Guilog.out_println("TimestampOpenDir:initializeTree: "
    					+"file node=" +i_timeStampItems.get(j));
        	buildNode(root, i_timeStampItems.get(j), j);
        }
        
        // When fromStartup is set, redraw is left off after this call.
        tree.setRedraw(fromStartup ? false : true);
        // Nodes added during the initial load stay collapsed.
        root.setExpanded(Install.initialLoad ? false : true);
        tree.setSelection(root);
	    tree.setTopItem(root);

	    Guilog.out_println("TimestampOpenDir:initializeTree: method exit");
		}//if isDirectory		
	}//initializeTree	


	/**
	 * Initialize time stamp child tree node.
	 * @param  root - directory item
	 * @param  stampRecord - string of info for particular file
	 * @param  location - index of the new item under root
	 * @return the created tree item
	 */

	public TreeItem buildNode(TreeItem root, String stampRecord, int location) {
        TreeItem stampItem = new TreeItem(root, SWT.NONE, location);
        
        //Parse incoming file info
        ArrayList<String> arraym=ParseEztString.parseWords(stampRecord,' ');
        String fullPath = arraym.get(0);
        //Strip leading and trailing quotes from filename
        fullPath = fullPath.substring(1,fullPath.length()-1);
        
    		//Save tree data into node
        TimeStampData stampData = new TimeStampData(fullPath);
		stampData.setMainShell(shell);
		stampData.setTree(tree);
		stampData.setTreeItem(stampItem);
		stampData.setRemoteFlag(true);
		stampData.setRemoteLibrary(remoteLibrary);
		stampData.setItemShell(null);

        //Parse full path into folder/file for tree label
        String tepmPath = fullPath.replace(File.separator, " ");
        ArrayList<String> nlist=ParseEztString.parseWords(tepmPath,' ');
        if (nlist.size() >= 3) {
        	if (nlist.get(nlist.size() - 3).equals(Install.remoteName)){//Prepend remoteName string
				tepmPath = nlist.get(nlist.size() - 3) +File.separator 
				+ nlist.get(nlist.size() - 2)  +File.separator + nlist.get(nlist.size() - 1);
			}
			else{
				tepmPath = nlist.get(nlist.size() - 2)  +File.separator + nlist.get(nlist.size() - 1);
			}	        
		}//if > 2 records
		stampData.setPathInTree(tepmPath);
		
        //Attach data to tree node
        stampItem.setData(stampData);

        //Set tree item columns
        Guilog.out_println("TimestampOpenDir:buildNode:" +arraym.get(0)+ " "+ 
        		arraym.get(2) + " "+ arraym.get(4));
        // Columns are file name, local date, remote date.
        stampItem.setText(new String[]{Install.inputfileName(fullPath), 
        		arraym.get(2), arraym.get(4)});
        stampItem.setImage(itemImage(stampItem, child_image));

        //If remote date differs from local date then color up.
        if (!arraym.get(2).equals(arraym.get(4))) {
        	// Display.getCurrent() is null off the UI thread, so this method must run on the
        	// display thread.
        	stampItem.setForeground(0, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        	stampItem.setForeground(1, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
        	stampItem.setForeground(2, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
        }//if dates differ			

    return stampItem;
	}//buildNode

	
	
	/**
	 * Locate time stamp node in tree that matches file string
	 * passed as input.
	 *
	 * @param  root - working director node
	 * @param  i_file - file name searched for under root.
	 * @return position of the matching node, or -1 if not found.
	 */
	public int findNode(TreeItem root, String i_file) {
	    TreeData itemData;
	    String fullPath;
	    
	    int item_count = root.getItemCount();

	   // Every child's data must be a TreeData. The match ignores case and returns the child
	   // index.
	   for (int i=0; i < item_count; i++) {
		    TreeItem treeItem = root.getItem(i);
		    itemData = (TreeData) treeItem.getData();
		    fullPath = itemData.getFullPath();
	        if (fullPath.equalsIgnoreCase(i_file)) {
	     	   return i;//return position found
	        }
	   }
	
	return -1;
    }//findNode



	/**
	 * Locate node in tree that matches incoming directory string
	 *
	 * @param  tree - control allowing access to tree root nodes.
	 * @param  i_dir - directory name being searched for in tree.
	 * @return position of the matching root node, or -1 if not found.
	 */
	public int findTreeItem(Tree tree, String i_dir) {
	    TreeData itemData;
	    String fullPath;
	    
	    int item_count = tree.getItemCount();

   // Same lookup as findNode, over the top-level directory nodes.
   for (int i=0; i < item_count; i++) {
	    TreeItem treeItem = tree.getItem(i);
	    itemData = (TreeData) treeItem.getData();
	    fullPath = itemData.getFullPath();
        if (fullPath.equalsIgnoreCase(i_dir)) {
     	   return i;//return position found
        }
   }

	return -1;
	}//findTreeItem	

	
	
	/**
	 * Find insertion point in tree that matches file string
	 *
	 * @param  tree - control allowing access to tree items.
	 * @param  i_dir - working directory name being inserted in tree.
	 * @return insert location, 0 is root.
	 */
	public int findDirInsertLoc(Tree tree, String i_dir) {
	    TreeData itemData;
	    String fullPath;
	    int i;
	    
	    int item_count = tree.getItemCount();
	    // An empty or unsorted tree always inserts at the top.
	    if (item_count == 0) return 0;
	    
	    int direction = tree.getSortDirection();
	    if (direction != SWT.UP && direction != SWT.DOWN) return 0;
	    i_dir = i_dir.toUpperCase();//make case insensitive

	    for (i=0; i < item_count; i++) {
		    TreeItem treeItem = tree.getItem(i);
		    itemData = (TreeData) treeItem.getData();
		    fullPath = itemData.getFullPath();
	        fullPath = fullPath.toUpperCase();//make case insensitive

	        //Compare strings to find insertn point
	        int cc = i_dir.compareTo(fullPath);
	        if (direction == SWT.DOWN && cc < 1) return i;
	        if (direction == SWT.UP && cc > 0) return i;       
	    }//for I

		// No match found, so append after the last item.
		return i;
	}//findDirInsertLoc()

	
	
	public void refreshTimeStampTree(Tree tree) {
		int dir_count = tree.getItemCount();
		if (dir_count == 0) return;
    	TimeStampDateFormat stampDate = new TimeStampDateFormat();

	    // Walks two levels only: directory nodes, then their time stamp children.
	    for (int j1 = 0; j1 < dir_count; j1++) {
		    TreeItem dirNodeItem = tree.getItem(j1);
		    int item_count = dirNodeItem.getItemCount();
		    for (int j2 = 0; j2 < item_count; j2++) {
			    TreeItem stampItem = dirNodeItem.getItem(j2);
			    TreeData stampData = (TreeData) stampItem.getData();
				String fullPath = stampData.getFullPath();
				fullPath = fullPath.toUpperCase();//make case insensitive
				File lclNodeFile = new File(stampData.getFullPath());
				// Missing local files keep their old text and colour. Only column 1 is rewritten,
				// and colours set here are never reset.
				if (lclNodeFile.exists()) {
					String g_localDate = stampDate.formatLocalDate(lclNodeFile);
				    if (!stampItem.getText(1).equals(g_localDate)) {
				    	stampItem.setText(1, g_localDate);
				    	stampItem.setForeground(0, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		        		stampItem.setForeground(1, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
		        		stampItem.setForeground(2, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));				  
				    }//if local date changed
				}//if local file exists
		    }//for j2
	    }//for j1
	}//refreshTimeStampTree

	private Image itemImage(TreeItem item, String imagePath) {
		final Image image = new Image(shell.getDisplay(), imagePath);
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		return image;
	}

	public void setDirNode(TreeItem i_root) {
		this.root = i_root;
	}//setDirNode
	
	public TreeItem getDirNode() {
		return this.root;
	}//getDirNode


	public boolean isFromStartup() {
		return fromStartup;
	}


	/**
	 * Read only when initializeTree finishes, so set it before that call.
	 */
	public void setFromStartup(boolean fromStartup) {
		this.fromStartup = fromStartup;
	}
	
}//class TimeStampOpenDir
