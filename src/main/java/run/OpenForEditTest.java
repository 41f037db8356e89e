/*
 * Finds XMLData items in a tree that are flagged open for edit and reports them in a TroubleWidget
 * dialog, and closes viewer tabs that show XMLData items of a subtree. The doTest methods clear
 * the static files string and then hand off to the recursive walkers, which append one entry per
 * open file to that string and return it. Calling a walker without a prior doTest therefore
 * returns names left over from earlier runs. Tabs are closed by comparing each tab's TreeData with
 * an item by path in tree.
 */
package run;

import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.TreeNode;

import treeData.TreeData;
import treeData.XMLData;

	   	/**
	   	 * Checks whether files within a tree node are open for edit
	   	 */
	 
	  public class OpenForEditTest {
		    /**
		     * Shared accumulator for the file names found by the walkers. Each walk appends to it,
		     * and only doTest resets it.
		     */
		    private static String files;
		  
		    public static boolean doTest(TreeItem item) {
		       // The item's data must be a TreeData, otherwise the cast throws ClassCastException.
		       return doTest((TreeData)item.getData());
		    }
		  	  
		    public static boolean doTest(TreeData treeData1) {
		          Shell pShell = treeData1.getMainShell();
		          // Clearing this before the walk keeps earlier results out of this test.
		          files = "";
		          // A non-XML node is checked through its subtree, while an XMLData node checks
		          // only its own flag.
		          if(!(treeData1 instanceof XMLData)) {
		             boolean open_forEdit = false;
		             files = recursiveOpenForeditTest(treeData1);
		             open_forEdit = (files.length() != 0);
		             if (open_forEdit) {
		                // Drops the last two characters of the accumulated list before it goes
		                // into the message.
		                files = files.substring(0,files.length()-2);
		                TroubleWidget.open(pShell,"OpenForEditTest: file(s) {"+files+"} are opened for edit, exit editor first.");
		                return true;
		             }
		             return false;
		          }
		          XMLData td = (XMLData)(treeData1);
		          if(td.getIsOpenForEdit()) {
		                  TroubleWidget.open(pShell,"OpenForEditTest: file "+
		                     Install.inputfileName(td.getFullPath())+" is opened for edit, exit editor first.");
		                  return true;
		          }
		          return false;	  
		   }
		  
		   /**
		    * Walks the SWT TreeItem children and recurses into each child that is not XMLData. For
		    * each XMLData child flagged open it appends that child's name to files. The recursive
		    * result is discarded because every level appends to the same static field.
		    */
		   public static String recursiveOpenForeditTest(TreeItem item) {
		       TreeData data = (TreeData)item.getData();
		       int item_count1 = item.getItemCount();
		       boolean open_forEdit = false;
		       for (int i=0;i<item_count1;i++) {
		         TreeItem treeItem = item.getItem(i);
		         TreeData itemData = (TreeData)treeItem.getData() ;
		         if(! (itemData instanceof XMLData)) {
		            recursiveOpenForeditTest(treeItem);
		         }
		         else {
		            XMLData td = (XMLData)(itemData);
		            if(td.getIsOpenForEdit()) {
		               open_forEdit = true;
		               files+= Install.inputfileName(td.getFullPath()+", ");
		            }
		         }
		       }
		       return files;
		   }
		   
		   /**
		    * Same walk as the TreeItem version, but it goes over the model tree given by
		    * getTreeNode().getNodes().
		    */
		   public static String recursiveOpenForeditTest(TreeData treeData1) {
		       boolean open_forEdit = false;
		       for (TreeNode<TreeData> elem : treeData1.getTreeNode().getNodes()) {
		         TreeData itemData = elem.getData();
		         if(! (itemData instanceof XMLData)) {
		            recursiveOpenForeditTest(itemData);
		         }
		         else {
		            XMLData td = (XMLData)(itemData);
		            if(td.getIsOpenForEdit()) {
		               open_forEdit = true;
		               files+= Install.inputfileName(td.getFullPath()+", ");
		            }
		         }
		       }
		       return files;
		   }
		   
		    /**
		     * For each XMLData item below item that has a tab open, disposes the first viewer tab
		     * whose TreeData has the same path in tree, ignoring case. It touches SWT widgets
		     * directly, so it must run on the display thread.
		     */
		    public static void recursiveCloseCTabItems (TreeItem item) {
			       TreeData data = (TreeData)item.getData();
			       int item_count1 = item.getItemCount();
			       boolean open_forEdit = false;
			       Guilog.out_println("OpenForEditTest:recursiveCloseCTabItems: entry: dirNode="+data.getFullPath());
			       for (int i=0;i<item_count1;i++) {
			         TreeItem treeItem = item.getItem(i);
			         TreeData itemData = (TreeData)treeItem.getData() ;
			         if (! (itemData instanceof XMLData)) {
			            recursiveCloseCTabItems(treeItem);
			         }
			         else {
			        	if (itemData.isTabOpen()) {
			        	  // The tab list is read again for each item, so tabs disposed for earlier
			        	  // items are no longer in it.
			        	  CTabItem[] tabItems = Install.mainGui.getViewerPanel().getFolder().getItems();
					      int length = tabItems.length;
			              for (int cnt = 0; cnt < length; cnt++) {
			              		Guilog.err_println("OpenForEditTest: Disposed itemData="+itemData.getPathInTree());
			                 	TreeData td = (TreeData)tabItems[cnt].getData();
			                 	// Tabs that carry no data are skipped.
			                 	if (td != null) {
			                        Guilog.err_println("OpenForEditTest: Disposed TreeData td="+td.getPathInTree());
			                        if (itemData.getPathInTree().equalsIgnoreCase(td.getPathInTree())) {
			         	   	          // we have located the browser tab which is now open, prepare to close it
			                          tabItems[cnt].dispose();
			                          // Only the first tab that matches is closed for each item.
			                          break;
			                        }
			                 	}
			              }
			        	} //itemData.isTabOpen() 
			         } //not instanceof XMLData
			       } //for set item
		   } //void recursiveCloseCTabItems (TreeItem item)
		    
			    /**
			     * Visits the children first and then the node itself. If the node is XMLData with
			     * a tab open, the matching tab is disposed, comparing path in tree
			     * case-sensitively. The disposal runs through syncExec, so this can be called from
			     * a non-UI thread.
			     */
			    public static void recursiveCloseCTabItems (TreeNode<TreeData> trNode) {
				       boolean open_forEdit = false;
				       ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
				       TreeData itemData = trNode.getData();
				       for (TreeNode<TreeData> elem : childList ) {
			   	                recursiveCloseCTabItems(elem);
			   	       }
			  		   if(itemData instanceof XMLData) { //not todo when visiting the root - only the subtree below root!
			  			   if (itemData.isTabOpen()) {
			  				 // The local class captures itemData, so each job closes the tab of
			  				 // its own node.
			  				 class CloseJob implements Runnable {
				  				 public void run() {
						             CTabItem[]  tabItems = Install.mainGui.getViewerPanel().getFolder().getItems();
						             int length = tabItems.length;
									 for (int cnt = 0; cnt < length; cnt++) {
												Guilog.err_println("OpenForEditTest: Disposed Browser Tab with itemData="+itemData.getPathInTree());
												Object obj = tabItems[cnt].getData();
											    TreeData td=null;
											    // Tab data that is not a TreeData is treated like a
											    // tab without data and skipped.
											    if (obj instanceof TreeData) {
											        td = (TreeData)obj;
											    }
											    if (td != null) {
											 	    Guilog.err_println("OpenForEditTest: Disposed TreeData td="+td.getPathInTree());
											 	    if (itemData.getPathInTree().equals(td.getPathInTree())) {
									   	               // we have located the browser tab which is now open, prepare to close it
									                   tabItems[cnt].dispose();
									                   break;
											    }
								            }
								      }
				  			     }
				  			}
				  			 // syncExec blocks the caller until the job has run on the display
				  			 // thread.
				  			 MainGui.display.syncExec(new CloseJob()); 
			   		   } //itemData.isTabOpen()
			  		   } //itemData instanceof XMLData
				   } //void recursiveCloseCTabItems (TreeNode<TreeData> trNode)
			    
	   }
