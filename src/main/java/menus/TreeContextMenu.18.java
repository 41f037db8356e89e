package menus;

import codeSet.CodeSetConvert;
import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;
import dialogues.ConfirmDialog;
import dialogues.ConvertToAsciiFileDialog;
import dialogues.LocalCodesetDialog;
import dialogues.YesNoDialog;
import fileManagers.TrimWhiteSpacesManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import run.FileService;
import run.Install;
import run.TroubleWidget;
import screens.CarveFileScreen;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Popup menu for the mainfile tree.
 */
public class TreeContextMenu extends ContextMenuIface  {
	// Top level items
	private MenuItem syncEncoding;
	private MenuItem changeEncoding;
	private MenuItem syncArchive;
	static Display display;
	
    public static void convertToEBCDIC(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {  	
		String prefixStr = "TreeContextMenu::convertToEBCDIC:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
	 	TreeNode<TreeData> parentNode = null;
	 	Tree<TreeData> dataTree;
    	// Copy what is needed out of selectedData while holding the node lock, then release it
    	// before any dialog opens. Everything after the block uses only these copies.
    	synchronized (NodeFactory.getLockObj()) {    		
    		// A node deleted while its menu was open is ignored, with no message to the user.
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		// If no shell is passed in, the node's main shell becomes the parent of every dialog.
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		parentNode = selectedData.getTreeNode().getParent();
    		dataTree = selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
    	String title = "Convert ASCII To EBCDIC";
    	int stylePlus = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
		// Instantiate dialog
		ConvertToAsciiFileDialog newDialog = new ConvertToAsciiFileDialog(pShell, stylePlus, title);
		boolean renameOn = true;
		boolean duplicate = false;
		boolean replace = false;
		// A null result means the user cancelled, and nothing is converted.
		File new_file = newDialog.open(Install.inputfileName(fullPath), replace, renameOn, duplicate);
		if (new_file == null) return;
		// Ask again until the EBCDIC file name does not exist yet.
		String dirPath = Install.inputPathDrop(fullPath);
		String fullPathNewfile = dirPath + File.separator + new_file;	
    	File newPath = new File(fullPathNewfile);
    	// Keep reopening the dialog, now flagged as a duplicate, until the chosen name is free in
    	// the source file's directory. The conversion never overwrites an existing file, and
    	// cancelling at any round aborts the whole action.
    	while (newPath.exists()) {
    		duplicate = true;
    		new_file = newDialog.open(Install.inputfileName(newPath.toString()), replace, renameOn, duplicate);
    		if (new_file == null) return;
    		new_file = newDialog.getResult();
    		fullPathNewfile = dirPath + File.separator + new_file;
        	newPath = new File(fullPathNewfile);
    	}
    	// Read the record length only after the loop, so it is the value from the last dialog the
    	// user confirmed.
    	int lrecl = newDialog.getLrecl();
    	// Issue conversion utility
    	CodeSetConvert cnv = new CodeSetConvert();
		cnv.aeFile(pShell, fullPath, newPath.toString(), lrecl);
		// Refresh tree and select the new file
		refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncEncoding(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncEncoding:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    	}
    	Shell pShell = parentShell;
	  	
		// Finish if we don't operate on a directory.
		File filePath = new File(fullPath);
	  	// This action applies only to directories. Selecting a plain file does nothing.
	  	if (!filePath.isDirectory()) return;

	  	new File(fullPath);
	    File encodingFolder = new File(Install.getEncodingFolder(fullPath));
	    File[] metafiles = encodingFolder.listFiles();
	    // A null listing covers both a missing encoding folder and one that cannot be read. Either
	    // case is reported as in sync.
	    if (metafiles == null) {
	    	TroubleWidget.open(pShell, "TreeContextMenu: Encoding registry is in sync.");
	    	return;
	    }
	    
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "You are about to delete all encoding for files that do not exist in the directory." + 
	    "\n\nThe deleted encoding information cannot be undone." + 
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;

	    int count = 0;
	    // Delete the encoding of files that no longer exist, keeping a count...
	    for (int index = 0; index < metafiles.length; index++) {
	    	File  encodingfile = metafiles[index];
		    // Each metafile has the same name as the file it describes. Dropping the path twice
		    // removes the metafile name and then the encoding folder itself, giving the directory
		    // that should hold the real file. For example, <dir>/<enc>/a.cbl is checked against
		    // <dir>/a.cbl.
		    String tempfile = Install.inputfileName(encodingfile.toString());
		    String tempdir = Install.inputPathDrop(encodingfile.toString());
		    tempdir = Install.inputPathDrop(tempdir);
		    File realfile = new File(tempdir + File.separator + tempfile);
		    if (!realfile.exists()) {
		    	count++;
		    	encodingfile.delete();
		    	Guilog.out_println("TreeContextMenu:syncEncoding Listener: removed encoding for file: " 
			    		+ realfile.toString());
		    }
	    }
	    // The second message reports how many metafiles this loop tried to remove.
	    if (count == 0)
	    	TroubleWidget.open(pShell, "TreeContextMenu: Sync archive, encoding registry is in sync.");
	    else
	    	TroubleWidget.open(pShell, "TreeContextMenu: Sync encoding, number of metafiles deleted=" + count + ".");
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
	
    public static void trimWhiteSpace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::trimWhiteSpace:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;

    	TrimWhiteSpacesManager trimSpaces = new TrimWhiteSpacesManager();
    	// The manager receives selectedData itself rather than copies, so it reads the node
    	// outside the lock.
    	trimSpaces.open(pShell, selectedData);
    	return;
    }
	
    public static void doCarveFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {	
    	
    	String prefixStr = "TreeContextMenu::doCarveFile:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
    	
    	String product = "IBM Migration Utility Explorer Version 3.1(64bit)";
		// The carve screen is built on the global display, not on pShell.
		CarveFileScreen carve = new CarveFileScreen(MainGui.display, 
				product + " Carve a New File Dialog");
		carve.open(fullPath); 
    	
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
   
    public static void changeEncoding(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::changeEncoding:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    		selectedData.getTreeNode().getParent();
    		selectedData.getDataTree();
    	}
    	Shell pShell = parentShell;
		File filePath = new File(fullPath);
     	// Encoding is changed per file only, so a directory selection returns quietly.
     	if (filePath.isDirectory()) return;
     	
     	Guilog.out_println("TreeContextMenu: selection listener changeEncoding selection entered file=" + fullPath);
		LocalDefaultCodeset tempDefaultCodeset = new LocalDefaultCodeset(pShell, "temp", fullPath);
		boolean warning = false;
		boolean let_header = true;
		LocalCodesetDialog localDialog = new LocalCodesetDialog(pShell, tempDefaultCodeset, warning, let_header);
		boolean autoclose = true;
		// A null result means the dialog was cancelled. Otherwise the file's codeset is read back
		// only to log it.
		if (localDialog.open(autoclose) != null) {
			// Get values
			LocalFilesCodeset localCodeset = new LocalFilesCodeset(pShell, new File(fullPath));
     		String encoding = localCodeset.getFileCredentials().LCL_codeset_name;
     		String encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials;
     		String file_encoding = encoding + " " + encodingCredentials;
     		Guilog.out_println(prefixStr + "new encoding=" + file_encoding);
		}
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncArchive:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
	  	String fullPath = null;
    	synchronized (NodeFactory.getLockObj()) {    		
    		if (selectedData.isDeleted()) {
    			Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
    			return;
    		}
    		if (parentShell == null) parentShell = selectedData.getMainShell();
    		fullPath = selectedData.getFullPath();
    	}
    	Shell pShell = parentShell;

		// Finish if we don't operate on a directory.
		File filePath = new File(fullPath);
	  	if (!filePath.isDirectory()) return;

	    File encodingFolder;
	    File[] archiveDirs;
	    String archivePath = null;
	    String dirPath = null;
	    archiveDirs = null;
	    
	    // Find archives folder and process it.
	    archivePath = fullPath + File.separator + "archive";
	    dirPath = fullPath;
	    encodingFolder = new File(archivePath);
	    archiveDirs = encodingFolder.listFiles();
	    // A missing or unreadable archive folder counts as in sync, and no confirmation is asked.
	    if (archiveDirs == null) {
	    	TroubleWidget.open(pShell, "TreeContextMenu: Archives are in sync." + "\n\nDirectory: " + dirPath);
	    	return;
	    }
	    
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "You are about to delete all Archives for files that do not exist." + 
	    "\n\nDirectory: " + dirPath + 
	    "\n\nThe deleted Archive information cannot be undone." + 
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;

	    Guilog.out_println("TreeContextMenu:syncArchive Listener: archiveDirs length=" + archiveDirs.length);
	    int count = 0;
	    // Delete the archives of files that no longer exist, keeping a count...
	    for (int index = 0; index < archiveDirs.length; index++) {
	    	File  archivefolder = archiveDirs[index];
		    String tempfile = Install.inputfileName(archivefolder.toString());
		    Guilog.out_println("TreeContextMenu:syncArchive Listener: tempfile=" + tempfile);
		    // Entries whose names start with "~" are never treated as orphans and are always kept.
		    if (tempfile.startsWith("~")) continue;
		    File realfile = new File(dirPath + File.separator + tempfile);
		    Guilog.out_println("TreeContextMenu:syncArchive Listener: probing real file: " 
		    		+ realfile.toString());
		    if (!realfile.exists()) {
		    	count++;
		    	// An orphaned archive is a whole directory tree, so it is removed recursively.
		    	FileService.recursiveDeleteDirs(archivefolder);
		    	Guilog.out_println("TreeContextMenu:syncArchive Listener: removed archive folder: " 
			    		+ archivefolder.toString());
		    }
	    }
	    if (count == 0)
	    	TroubleWidget.open(pShell, "TreeContextMenu: Archives are in sync." + "\n\nDirectory: " + dirPath);
	    else
	    	TroubleWidget.open(pShell, "TreeContextMenu: Number of archives deleted=" + count + "." 
	    			+ "\n\nDirectory: " + dirPath);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static void syncArchiveAll(Shell parentShell, TreeItem[] treeItems) {
		String prefixStr = "TreeContextMenu::syncArchive:: ";
	  	Guilog.out_println(prefixStr + "ENTER");
  	
	    // Ask for confirmation
	    ConfirmDialog confirm = new ConfirmDialog(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	    confirm.setUseBeep(true);
	    String msg = "Active Work Folder: " + Install.removePercentHome("%work%") + 
	    "\n\nYou are about to synchronize all archives in the directories of the active Work Folder." +
	    "\nThis synchronization deletes the archive directories of the files that do not exist." +    
	    "\nOnly directories in the Mainshell Tree that are subdirectory of the Work Folder are processed." +
	    "\n\nClick on 'Confirm' to proceed or 'Decline' to cancel this action." + 
	    "\n\nCaution! The deleted archive files cannot be restored.";
	    
	    boolean confirmed = confirm.open("Confirm Dialog", msg);
	    if (!confirmed) return;
	    
	    // Ask a second time
	    msg = "\nDo you really want to synchronize all archives located in the work folder?" + 
	    "\n\nClick on 'Yes' to proceed or 'No' to cancel this action." + 
	    "\n\nBe careful! The deleted archive files cannot be restored. This is your last chance to exit.";
        String title = "Re-confirm Option";
        YesNoDialog dialog = new YesNoDialog(display, parentShell, SWT.NONE, 
        		title, msg, "   &Yes   ", "   &No   ", true, 4);
        dialog.open();
		if (!dialog.getHitYes()) {
			return;
		}
		
    	// Process recursive through selected top directories. Delete invalid subdirectories.
	    ArrayList<String> gmessagesArray = new ArrayList<String>(0);
	    // Running totals shared by all recursion levels. Index 0 counts directories that had an
	    // archive folder, and index 1 counts archive folders deleted.
	    ArrayList<Integer> gcount = new ArrayList<Integer>(0);
	    gcount.add(0);
	    gcount.add(0);
	    // The top-level array is passed as a marker. Only the call that receives this same array
	    // instance logs ENTER and EXIT and adds the summary line.
	    TreeItem[] initItems = treeItems;
	    gmessagesArray = syncArchiveRecursiveAll(parentShell, treeItems, gmessagesArray, gcount, initItems);
	    Guilog.out_println("TreeContextMenu::syncArchive:: gmessagesArray.size()=" + gmessagesArray.size());
	    String message = "";
	    for (int index = 0; index < gmessagesArray.size(); index++) {
	    	String gmessage = gmessagesArray.get(index);
	    	message = message + gmessage;
	    }
			    
	    // The directory count shown is the number of top-level items only, not gcount's totals.
	    TroubleWidget.open(parentShell, "Number of analyzed directories=" + treeItems.length + "." + message);
		Guilog.out_println(prefixStr + "EXIT");
		return;
    }
    
    public static ArrayList syncArchiveRecursiveAll(Shell parentShell, TreeItem[] treeItems, ArrayList<String> gmessagesArray, ArrayList<Integer> gcount, TreeItem[] initItems) {
		String prefixStr = "TreeContextMenu::syncArchiveRecursiveAll:: ";
		
	  	// This is an identity test on the array, not a content comparison. Recursive calls get
	  	// child arrays from getItems, so they never match.
	  	if (treeItems == initItems) Guilog.out_println(prefixStr + "ENTER");
	  	String workFolder = Install.removePercentHome("%work%");
	    String message = "";
	    int count;
	  	for (int index = 0; index < treeItems.length; index++) {
	  		boolean do_archSync = true;
	  		TreeItem archiveItem = treeItems[index]; 
	      	TreeData selectedData = (TreeData)archiveItem.getData();
	    	if (selectedData.isDeleted() || selectedData == null) do_archSync = false;
		    // XML data nodes are never synchronized.
		    if (do_archSync && (selectedData instanceof XMLData)) do_archSync = false;
	    	String fullPath = "";
	    	synchronized (NodeFactory.getLockObj()) {    		
	    		if (parentShell == null) parentShell = selectedData.getMainShell();
	    		fullPath = selectedData.getFullPath();
	    	}
			// Nodes outside the work folder are skipped, and so is their whole subtree, because
			// recursion happens only inside the do_archSync branch.
			if (!fullPath.startsWith(workFolder)) {
	  			do_archSync = false;
	  			Guilog.out_println(prefixStr + "Analyzing: " + Install.setToPercentHome(fullPath) + ". Bypassed.");
	  		}
			
			// Sync the archive of the selected directory.
			if (do_archSync) {
		    	Shell pShell = parentShell;
				new File(fullPath);
				String archivePath = null;
				String dirPath = null;
				File[] archiveDirs;
				archiveDirs = null;    
				archivePath = fullPath + File.separator + "archive";
				dirPath = fullPath;
				archiveDirs = new File(archivePath).listFiles();
				Guilog.out_println(prefixStr + "Analyzing: " + Install.setToPercentHome(archivePath));
				// The count is reset for each directory, and gcount[1] accumulates the totals
				// across directories.
				count = 0;
			    if (archiveDirs != null) {
			    	gcount.set(0, gcount.get(0) + 1);
			    	for (int archiveIndex = 0; archiveIndex < archiveDirs.length; archiveIndex++) {
				    	File  archivefolder = archiveDirs[archiveIndex];
					    String tempfile = Install.inputfileName(archivefolder.toString());
					    if (tempfile.startsWith("~")) continue;
					    File realfile = new File(dirPath + File.separator + tempfile);
					    if (!realfile.exists()) {
					    	count++;
					    	FileService.recursiveDeleteDirs(archivefolder);
					    	Guilog.out_println(prefixStr + "removed archive folder: " 
						    		+ Install.setToPercentHome(archivefolder.toString()));
					    }
				    }
			    }
		    	gcount.set(1, gcount.get(1) + count);

		    	// Process the subdirectories 
			    TreeItem[] recursiveItems = archiveItem.getItems();
			    if (recursiveItems.length != 0) {
			    	// The return value is ignored here, because the recursive call adds to the
			    	// same gmessagesArray and gcount.
			    	syncArchiveRecursiveAll(parentShell, recursiveItems, gmessagesArray, gcount, initItems);
			    }
			}
	  	}
	  	if (treeItems == initItems) {
	  		// A nonzero deletion total is inserted at the front of the messages, while the in-sync
	  		// line is appended at the end.
	  		if (gcount.get(1) > 0)
	  		  gmessagesArray.add(0, "\n\nDeleted archives=" + gcount.get(1) + ".");
	  		else
	  	      gmessagesArray.add("\n\nAll archives are in sync, deleted archives=" + gcount.get(1) + ".");
	  	      
	  	    Guilog.out_println(prefixStr + "EXIT");
	  	}
	  	return gmessagesArray;
    }

    public static void renameEncoding(Shell parentShell, File input_path, File rename_to_path, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::renameEncoding:: ";
		Guilog.out_println(prefixStr + "ENTER");
    	Shell pShell = parentShell;

    	String inputDir = Install.inputPathDrop(input_path.toString());
    	String inputFile = Install.inputfileName(input_path.toString());
    	String renameToFile = Install.inputfileName(rename_to_path.toString());
    	// The metafile is looked up in the encoding folder of the input file's directory. Only the
    	// file name of rename_to_path is used, so the renamed metafile stays in that same folder.
    	String encodingFolder = new File(Install.getEncodingFolder(inputDir)).toString();	    	 	
    	File oldMetaFile = new File(encodingFolder + File.separator + inputFile);
    	// If the metafile path is a directory, it is left alone and nothing is renamed.
    	if (oldMetaFile.isDirectory()) return;
    	File newMetaFile = new File(encodingFolder + File.separator + renameToFile);
  	    oldMetaFile.renameTo(newMetaFile);
   	    Guilog.out_println(prefixStr + "EXIT");
   	    return;
    }
}
