package menus;

import fileManagement.ResultsFileTreeDialog;
import fileManagement.ResultsFileTreeDialog2;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.ThreadBailoutException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.SysExec;
import miraTro.SysExecException;
import miraTro.Tree;
import miraTro.TreeNode;
import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.RefreshMainshellTree;
import run.StatusWidget;
import run.StringSearchDescriptor;
import run.TextEditor;
import run.TroubleWidget;
import pelmeLor.SysErrDialog;

import subShell.BinaryEditor;
import subShell.OpenEditIface;
import subShell.OpenEditPrg;

import swtUtil.CloseWaitDialogJob;
import swtUtil.OpenWaitDialogJob;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Static helpers behind the tree context menu. The static display must be assigned before any
 * method that calls display.syncExec, or that call fails with a NullPointerException.
 */
public class TreeContextMenu extends ContextMenuIface {
    static Display display;

    public static void editInHexWidgetSelected(
            Shell parentShell,
            TreeData selectedData,
            ContextMenuIface contextMenu,
            Color dark_magenta) {
        final String prefixStr = "TreeContextMenu::editInHexWidgetSelected:: ";
        Guilog.out_println(prefixStr + "ENTER");
        try {
            TreeItem selectedItem = null;
            // The deleted check and the reads of shell and tree item happen together under the
            // NodeFactory lock, the same lock the other methods take around tree state.
            synchronized (NodeFactory.getLockObj()) {
            	if(selectedData.isDeleted()) {
            		Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT"); 
            		return;
            	}
                if (parentShell == null) {
            		parentShell = selectedData.getMainShell();
            	}
                selectedItem = selectedData.getTreeItem();
            }
            final Shell pShell = parentShell;
            // Anything other than XMLData is treated as a directory.
            if (!(selectedData instanceof XMLData)) {
                String msg = "A directory was selected.  Please select a file to edit intead.";
                TroubleWidget.open(pShell,msg);
                return;
            }
            final TreeItem selectionX = selectedItem;
            XMLData xmlData = (XMLData)selectedData;
            // Check for Dummy Stub ...
            String fullPath = xmlData.getFullPath();
            File file; 
            file = new File(fullPath);
            // A false result is handled as a dummy stub that has not been received yet, and no
            // editor is opened.
            boolean loaded_file = Install.isDummyStubLoaded(file);
            
            if  (loaded_file == false)  {
            	String warnmsg = "TreeContextMenu: File is a Dummy Stub (has not been received from the mainframe)."
            			+ System.lineSeparator()
            			+ System.lineSeparator()
            			+ "To receive the file, right click on the node and select 'Refresh/Retrieve from z/OS'.";
                TroubleWidget.open(warnmsg);
                return;
            }
            
            // A file already open is never opened a second time. The message appears only for
            // text-mode shells; any other shell type gets no message, but its window is still
            // brought forward.
            if (xmlData.getIsOpenForEdit()) {
                OpenEditIface itemShell = xmlData.getItemShell();
                if (itemShell instanceof OpenEditPrg) {
                    String msg = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + "is already opened in text mode.  To edit it in Hex, please close it and then try again.";
                    TroubleWidget.open(pShell,msg);
                } else if (itemShell instanceof TextEditor) {
                    String msg = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + "is already opened with the simple text editor.  To edit it in Hex, please close it and then try again.";
                    TroubleWidget.open(pShell,msg);
                }
                // Runs on the calling thread here, unlike openForEditTest, which runs the same job
                // through syncExec.
                ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
                forceActiveJob.run();
                return;
            }
            // we use a wait dialog here to cover the time spent preparing the BinaryEditor
            OpenWaitDialogJob openWaitDialogJob = 
                    new OpenWaitDialogJob(pShell,2144,"Loading File in Hex Mode");
            try {
                // The return inside this try still passes through the finally, so the close job is
                // posted even when opening the wait dialog failed.
                display.syncExec(openWaitDialogJob);
                if (openWaitDialogJob.getFailed()) {
                    TroubleWidget.open(pShell, openWaitDialogJob.getMessage());
                    return;
                }
                Guilog.out_println("TreeContextMenu::editInHex::widgetSelected:: fullPath=" + xmlData.getFullPath());
                BinaryEditor bEditor = new BinaryEditor(pShell,xmlData);
                // A tail job is attached only when a color is given; a null color opens the editor
                // without one.
                if (dark_magenta != null) {
                	bEditor.openForEdit(new TailJob(selectionX, dark_magenta));
                } else {
                	bEditor.openForEdit(null);
                }
            } finally {
                display.syncExec(new CloseWaitDialogJob(openWaitDialogJob.pwd));
            }
        } catch (RuntimeException ex) {
            // The error is logged and shown from a synchronous run on the display thread, so the
            // dialog is built there and this method returns only after it has been handled.
            display.syncExec(new Runnable() { 
                @Override
                public void run() {
                    String msg = prefixStr + "Failed to open program."
                            + System.lineSeparator() + System.lineSeparator();
                    Guilog.out_println( msg + StackTrace.toString(ex));
                    SysErrDialog eDialog = new SysErrDialog(ex);
                    eDialog.open(msg);
                }           
            });
        } 
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * @brief Refresh the tree and re-select an item.
     * 
     * Find the first valid item and select that.
     * First try to re-select the item specified by nodeName that is a child of the parentNode.
     * If the parentNode does not exist or childNode does not exist on it, fall back 
     * and select nodes in this order
     * - the parentNode
     * - the parentNode's parent
     * - the parentNode's grandparent, and so on
     */
    public static void refreshTreeAndSelectItem(
            Shell pShell,
            Tree<TreeData> i_dataTree,
            TreeNode<TreeData> parentNode,
            String nodeName,
            ContextMenuIface contextMenu,
            boolean replaceForce) {
        final String prefixStr = "TreeContextMenu::refreshTreeAndSelectItem:: ";
        Guilog.out_println(prefixStr + "ENTER");
        Guilog.out_println(prefixStr + "nodeName=" + nodeName);

        if (parentNode != null) {
            Guilog.out_println(prefixStr + "parentNode=" + parentNode);
        } else {
            Guilog.out_println(prefixStr + "parentNode==null");
        }

        final ArrayList<TreeData> fallBackList = new ArrayList<TreeData>();
        org.eclipse.swt.widgets.Tree theTree = null;
        synchronized (NodeFactory.getLockObj()) {
        	if (i_dataTree.isDeleted()) {
            	Guilog.out_println(prefixStr + "i_dataTree.isDeleted() == true; EXIT");
                return;
             }
        	
        	theTree = i_dataTree.getRootData().getTree();


        	/*-* Walk back from parentNode to the root node
        	adding to the fallBackList as go *-*/
        	TreeNode<TreeData> tmpParentNode = parentNode;
        	while (tmpParentNode != null) { 
        		fallBackList.add(tmpParentNode.getData());
        		tmpParentNode = tmpParentNode.getParent();
        	}
        	
        	if (parentNode != null) {
        		NodeFactory.setZeroTimeStamp(parentNode.getData());
        	}
        }

        final org.eclipse.swt.widgets.Tree swtTree = theTree;
        RefreshMainshellTree refreshObj = new RefreshMainshellTree(i_dataTree,"RefreshInstance_TCM45");
        /*-* refresh the tree *-*/
        refreshObj.open(pShell, replaceForce);

        // A null nodeName means refresh only; no selection is changed.
        if (nodeName == null) {
            Guilog.out_println(prefixStr + "nodeName == null; EXIT");
            return;
        }

        synchronized (NodeFactory.getLockObj()) {
        	
        	// The tree can be deleted while the refresh runs, so this is checked again after it.
        	if (i_dataTree.isDeleted()) {
        		return;
        	}
        	

        	boolean useFallBack = false;
        	if (parentNode != null) {
        		if (parentNode.getData() != null) {
        			TreeNode<TreeData> foundNode = NodeFactory.findChildNode(parentNode.getData(), nodeName);
        			if (foundNode != null) {                
        				selectTreeItem(swtTree,foundNode.getData(),contextMenu);
        			} else {
        				useFallBack = true;
        			}
        		} else {
        			useFallBack = true;
        		}
        	} else {
        		// With no parentNode the name is searched among the top-level nodes of i_dataTree,
        		// and a match also gets a zero time stamp.
        		TreeNode<TreeData> foundNode = NodeFactory.findChildNode(i_dataTree, nodeName);
        		if (foundNode != null) {
        			NodeFactory.setZeroTimeStamp(foundNode.getData());
        			selectTreeItem(swtTree,foundNode.getData(),contextMenu);
        		} else {
        			useFallBack = true;
        		}
        	}

        	if (useFallBack) {

        		TreeData treeDataX = null;
        		// The nearest entry that still has a tree item wins. If none has one, treeDataX
        		// stays null and selectTreeItem falls back to the top item.
        		for (TreeData elem : fallBackList) {
        			if (elem.getTreeItem() != null) {
        				treeDataX = elem;
        				break; // for
        			}
        		}
        		selectTreeItem(swtTree,treeDataX,contextMenu);
        	}
        }
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * @brief This selects a tree item
     */
    public static void selectTreeItem(final org.eclipse.swt.widgets.Tree swtTree, final TreeData treeData, final ContextMenuIface contextMenu) {
        // The lock is held for the whole synchronous GUI run; callers that already hold it, like
        // refreshTreeAndSelectItem, re-enter it because Java locks are reentrant.
        synchronized (NodeFactory.getLockObj()) {
            display.syncExec(new Runnable() {
                @Override
                public void run()
                {
                    if (swtTree.isDisposed()) {
                        Guilog.out_println("TreeContextMenu::reselectTreeItem:: swt == true; EXIT");
                        return;
                    }
                    if (swtTree.getItemCount() < 1) {
                        Guilog.out_println("TreeContextMenu::reselectTreeItem:: swtTree is empty. EXIT");
                        return;
                    }
                    TreeItem theItem = null;
                    // Null or deleted data selects the top visible item instead.
                    if ((treeData == null) || treeData.isDeleted()) {
                        theItem = swtTree.getTopItem();
                    } else {
                        theItem = treeData.getTreeItem();
                    }
                    // set the selected item
                    swtTree.setSelection(theItem);

                    if (contextMenu != null) {
                        contextMenu.setSelectedItem(theItem);
                    }

                    // The parent node is marked expanded so the selected child is visible; a
                    // top-level item has no parent and needs nothing.
                    if (theItem.getParentItem() != null) {
                        TreeData parentData = (TreeData)theItem.getParentItem().getData();
                        NodeFactory.setExpanded(parentData, true);
                    }
                } 
            }) ;
        }
    }

    public static void selectTreeItemList(
            final org.eclipse.swt.widgets.Tree theTree,
            TreeData parentData,
            final ArrayList<String> nodeList) {
        final String prefixStr = "TreeContextMenu::selectTreeItemList:: ";

        final ArrayList<TreeData> selectionList = new ArrayList<TreeData>(nodeList.size());

        // Names with no matching child are skipped and only logged.
        for (String elem : nodeList) {
            Guilog.out_println(prefixStr + "search for node name: " + elem);
            TreeNode<TreeData> foundNode = NodeFactory.findChildNode(parentData,elem);
            if (foundNode != null) {
                selectionList.add(foundNode.getData());
            } else {
                Guilog.out_println(prefixStr + "node not found");
            }
        }
        Guilog.out_println(prefixStr + "selectionList.size()=" + selectionList.size());

        NodeFactory.setExpanded(parentData, true);
        MainGui.display.syncExec( new Runnable() { 
            @Override
            public void run() {
                if (theTree.isDisposed()) {
                    return;
                }
                ArrayList<TreeItem> itemList = new ArrayList<TreeItem>(selectionList.size());
                for (TreeData elem : selectionList) {
                    if (!elem.getTreeItem().isDisposed()) {
                        itemList.add(elem.getTreeItem());
                    }
                }
                // Items whose widgets were disposed are dropped; an empty array clears the whole
                // selection.
                theTree.setSelection(itemList.<TreeItem>toArray(new TreeItem[itemList.size()]));
            }
        });

    }
    /**
     * @brief This returns true if the file is openForEdit
     */
    public static boolean openForEditTest(Shell pShell, TreeData selectedData, String iMsg) {
        // Returns true only when an XMLData file is already open, after showing iMsg and bringing
        // its window forward. Other data is decided by OpenForEditTest.
        if (selectedData instanceof XMLData) {
            XMLData xmlData = (XMLData)selectedData;

            if (xmlData.getIsOpenForEdit()) {
                String tMsg 
                    = "File " + xmlData.getPathInTree()
                    + System.lineSeparator() + System.lineSeparator() 
                    + iMsg;
                TroubleWidget.open(pShell,tMsg);
                pShell.getDisplay().syncExec(new ForceActiveJob(xmlData));
                return true;
            }
            return false;
        } else {
            return OpenForEditTest.doTest(selectedData);
        }
    }

    /** @brief If the file (fname) is a directory, open the system file manager to it.
     *  @brief Otherwise, open the file in the default application.
     */
    public static void openInSysFileManager(Shell pShell, String fname) {
        final String prefixStr = "TreeContextMenu::openInSysFileManager:: ";
        Guilog.out_println( prefixStr + "ENTER");
        File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        // Directories go to the system file manager; any other path, including one that does not
        // exist, is handed to the platform's default program.
        if (theFile.isDirectory() ) {
            try {
                Guilog.out_println( prefixStr + "call SysExec.launchFileManager()");
                SysExec.launchFileManager(fname);
            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                + System.lineSeparator() + System.lineSeparator() 
                + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }
        } else {
            // Instead open the default program to it
            Guilog.out_println( prefixStr + "call Program.launch()");
            Program.launch(fname);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }

    /** @brief If the file (fname) is a directory, show it in a results file tree dialog on a new thread.
     *  @brief Otherwise, open the file in the text editor. Must not be called from the GUI thread.
     */
    public static void openInFileManager(Shell pShell, String fname, String title) {
        final String prefixStr = "TreeContextMenu::openInFileManager:: ";
        Guilog.out_println( prefixStr + "ENTER");
        final File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        
        // Display.getCurrent is non-null only on a thread that owns a Display, so calls from the
        // GUI thread fail at once.
        if (Display.getCurrent()!= null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }
        
        // For a directory the dialog is opened on a new thread and this method returns without
        // waiting for it.
        if (theFile.isDirectory() ) {
            try {
            	// Without this dead throw the compiler rejects the catch of SysExecException
            	// below, since nothing else in this block throws that checked exception; the
            	// statement itself never runs.
            	if (false) throw (SysExecException) null;
            	
           	Guilog.out_println( prefixStr + "isDirectory() == true");
            	class Job implements Runnable {
            						      
            		@Override
            		public void run() {
                        Guilog.out_println( prefixStr + "Job::run:: ENTER");
            			try { 
            				ResultsFileTreeDialog resultsDlg = new ResultsFileTreeDialog(null, 1264, title);
            				resultsDlg.open(theFile.getPath());   
            			} catch(ThreadBailoutException ex) {
            				Guilog.out_println("ThreadBailoutTest:: " + StackTrace.toString(new Exception("ThreadBailoutException debug", ex)));
            			} catch (RuntimeException ex) {
            				String msg = prefixStr + "Job::run:: Caught RuntimeException";
            				Guilog.err_println( msg + System.lineSeparator()
            						+ StackTrace.toString(ex));
            				SysErrDialog eDialog = new SysErrDialog(ex);
            				eDialog.open(prefixStr + "Job::run:: Caught RuntimeException");
            			} finally {
            				Guilog.out_println( prefixStr + "Job::run:: EXIT");
            			}
            		}
            	}
            	
            	Thread launcher = Install.threadManager.createThread(new Job());
	        	launcher.start();
            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                    + System.lineSeparator() + System.lineSeparator() 
                    + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }
        } else {
            // Open the file in the text editor
        	Guilog.out_println( prefixStr + "open TextEditor");
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }
    
    /** @brief Like openInFileManager, but shows a remapped copy of the directory (tempSearchDir2),
     *  refreshed when its time stamp differs from the original's. Must not be called from the GUI thread.
     */
    public static void openInFileManager2(Shell pShell, String fname, String title) {
        final String prefixStr = "TreeContextMenu::openInFileManager2:: ";
        Guilog.out_println( prefixStr + "ENTER");
        final File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        
        if (Display.getCurrent()!= null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }

        // The original's time stamp is read once on the calling thread; the job compares the
        // remapped copy against this value, not a fresh one.
        final long itime_inmilliseconds = theFile.lastModified();
        // Every occurrence of tempSearchDir in the path gets "2" appended, so with tempSearchDir
        // "/tmp/ss" the path "/tmp/ss/job1" maps to "/tmp/ss2/job1".
        final String remapped_path = theFile.toString().replace(Install.tempSearchDir,Install.tempSearchDir + "2");
        final File remapped_dir = new File(remapped_path);
        
        if (theFile.isDirectory() ) {
            try {
            	// Without this dead throw the compiler rejects the catch of SysExecException
            	// below, since nothing else in this block throws that checked exception; the
            	// statement itself never runs.
            	if (false) throw (SysExecException) null;
            	
           	Guilog.out_println( prefixStr + "isDirectory() == true");
            	class Job implements Runnable {
            		@Override
            		public void run() {
                        Guilog.out_println( prefixStr + "Job::run:: ENTER");

            			try { 
            				// remove the remapped folder if its time stamp differs from the original
            		        long otime_inmilliseconds = 0;

            		        // Check if is it the same or different Time Stamp
            		        if (remapped_dir.exists()) {
            		        	
            		        	Guilog.out_println(prefixStr + "TimeStamp: remappedDir Exists: " + remapped_dir.toString());
            		            Guilog.out_println(prefixStr + "TimeStamp: theFile Time Stamp: " + theFile.toString());

            		            otime_inmilliseconds = remapped_dir.lastModified();
            		            // A copy whose stamp differs is deleted completely before it is
            		            // rebuilt, so no files from an older remap are left behind.
            		            if (otime_inmilliseconds != itime_inmilliseconds) {
            		            	FileService.recursiveDeleteDirs(remapped_dir);
            		            }
            		        }
            		        Guilog.out_println(prefixStr + "TimeStamp: itime_milliseconds=" + itime_inmilliseconds +
            		        		" oitime_milliseconds=" + otime_inmilliseconds);
            		        
            		        // Refresh the Remapped file to be the same as the current file.
            		        if (otime_inmilliseconds != itime_inmilliseconds) {
            		            Guilog.out_println(prefixStr + "TimeStamp is un-equal");
                				Install.createPath(remapped_dir);
            		        	// The copy takes the original's stamp, so the next call with an
            		        	// unchanged original finds equal stamps and reuses the copy.
            		        	remapped_dir.setLastModified(itime_inmilliseconds);
            		        	// remap contents into the remapped directory
            		        	FileService.recursiveRemapDirs(theFile, Install.tempSearchDir, Install.tempSearchDir2);
            		        } else {
            		            Guilog.out_println(prefixStr + "TimeStamp is equal");
            		        }
            		        
            	            // listFiles returns null only when the path is not a readable
            	            // directory; an empty directory gives an empty array and still opens
            	            // the dialog.
            	            File[] tempList = remapped_dir.listFiles();
            	            if (tempList == null)
            	                StatusWidget.open(pShell, "String search provided no results.");
            	            else {
            					ResultsFileTreeDialog2 resultsDlg = new ResultsFileTreeDialog2(null, 1264, title);
            					resultsDlg.open(remapped_dir.getPath());
            	            }
            			} catch(ThreadBailoutException ex) {
            				Guilog.out_println("ThreadBailoutTest:: " + StackTrace.toString(new Exception("ThreadBailoutException debug", ex)));
            			} catch (RuntimeException ex) {
            				String msg = prefixStr + "Job::run:: Caught RuntimeException";
            				Guilog.err_println( msg + System.lineSeparator()
            						+ StackTrace.toString(ex));
            				SysErrDialog eDialog = new SysErrDialog(ex);
            				eDialog.open(prefixStr + "Job::run:: Caught RuntimeException");
            			} finally {
            				Guilog.out_println( prefixStr + "Job::run:: EXIT");
            			}
            		}
            	}
            	
            	Thread launcher = Install.threadManager.createThread(new Job());
	        	launcher.start();
	        	
	        	// This runs on the GUI thread right after the job is started and does not wait for
	        	// the job to finish.
	        	display.syncExec(new Runnable() {

	        		public void run() {
	        			remapped_dir.setLastModified(itime_inmilliseconds);
	            	}
	            });

            } catch (SysExecException ex) {
                String msg = "The system filemanager could not be opened" 
                    + System.lineSeparator() + System.lineSeparator() 
                    + ex.getMessage();
                TroubleWidget.open(pShell,msg);
            }      
        } else {
            // Open the file in the text editor
        	Guilog.out_println( prefixStr + "open TextEditor");
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false);
        }
        Guilog.out_println( prefixStr + "EXIT");
    }
    
    /** @brief Open the file (fname) in the text editor; directories are ignored.
     */
    public static void openInTextEditor(Shell pShell, String fname) {
         openInTextEditorCommon(pShell,fname,null);   
    }
    
    public static void openInTextEditorWithSSD(Shell pShell, String fname, StringSearchDescriptor i_nssd) {
        openInTextEditorCommon(pShell,fname,i_nssd);   
   }

    /** @brief Open the file (fname) in the text editor with an optional string search descriptor;
     *  @brief directories are ignored. Must not be called from the GUI thread.
     */
    public static void openInTextEditorCommon(Shell pShell, String fname, StringSearchDescriptor i_nssd) {
        final String prefixStr = "TreeContextMenu::openInTextEditor:: ";
        Guilog.out_println( prefixStr + "ENTER");
        
        if (Display.getCurrent() != null) {
        	throw new RuntimeException(prefixStr +
        			"The method is running in a GUI thread; this is a programming bug");
        }
        
        File theFile = new File(fname);
        Guilog.out_println( prefixStr + "theFile=" + theFile.getPath());
        // Directories are ignored without any message; a null i_nssd opens the file with no search
        // descriptor.
        if (!theFile.isDirectory()) {
        	TextEditor textEditor = new TextEditor(display);
            textEditor.open(fname,Install.runFolder.getPath(),true,false,i_nssd);

        }
        
        Guilog.out_println( prefixStr + "EXIT");
    }
    
    
    // END CLASS TreeContextMenu
}
