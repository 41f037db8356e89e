package mainShell;

import customListeners.CTabFolder3Adapter;
import customListeners.CTabFolder3Listener;

import torveVia.JobLoop;

import java.io.File;

import dalreTo.Jes3BrowserScreen;
import dalreTo.TreeDataMapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.FolderItemManager;
import panels.MainshellFilesPanel;
import panels.ViewerPanel;

import miraTro.DataFunctor;
import miraTro.Guilog;
import miraTro.TreeNode;

import run.CursorShape;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.SysErrDialog;

import subShell.ToolbarBody;

import swtUtil.DisableJob;
import swtUtil.EnableJob;
import swtUtil.TreeUtil;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.TreeData;
import treeData.XMLData;

/**
 *  Main GUI widget placement in body; inserts the tree view
 *   instance ("files panel") and the tabbed view panel
 *   ("viewer panel") into the MainGui body shell.
 */
public class MainBody extends Composite {
   /**
    * Prefix for the log messages written by the three-argument closeCTab.
    */
   static final private String _classStr = "MainBody";

   // instance set by "composeBody":
   private MainshellFilesPanel filesPanel;  // ("tree panel") instance of FilesPanel class
   private ViewerPanel viewerPanel; // instance of ViewerPanel class

   private ToolBar _toolbar = null;
   /**
    * Stays null until composeToolbar runs; composeBody checks it so the toolbar body is built only
    * once even if composeBody is called again.
    */
   private ToolbarBody _toolbarBody = null;

   /**
    *  Constructor - creates main body layout
    *  Instance is the 'bodyShell' shell in the
    *   main gui
    *  @param parent Composite
    *  @param style int
    */
   public MainBody(Composite parent, int style) {
      super(parent, style);
      // Placeholder layout; composeBody replaces it with a FormLayout that has zero margins and
      // 3-pixel spacing.
      setLayout(new FormLayout());
      layout(true);
   }  // constructor

   /**
    *  Compose body
    *  @param i_toolBar ToolBar
    *  @param t FilesPanel - created widget displays files browser view
    *  @param fv ViewerPanel - created widget displays swt viewer panel, 
    *            contains CTabFolder
    */
   public void composeBody(ToolBar i_toolBar, MainshellFilesPanel t, ViewerPanel fv) {
      this.filesPanel = t;
      this.viewerPanel = fv;
      this._toolbar = i_toolBar;
      
      // establish layout attributes for the mainBody parent shell:  (This 
      //  is the same as "bodyShell" in the MainGui shell.)
      FormLayout form = new FormLayout();
      form.marginHeight = 0;
      form.marginWidth = 0;
      // Leaves a 3-pixel gap between attached children, added to the explicit offsets below.
      form.spacing = 3;
      this.setLayout(form);

      // compose toolbar with menu for current file panels
      if (_toolbarBody == null) {
         composeToolbar();
      } // if

      // create the draggable sash for the left files panel:
      final Sash sash1 = new Sash(this, SWT.SMOOTH | SWT.VERTICAL);
      sash1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
      
      // attach the files panel to the left of the sash
      //   attach right edge of the files panel to draggable sash
      final FormData leftData = new FormData();
      leftData.left = new FormAttachment(0);
      // Files panel ends 1 pixel left of the sash.
      leftData.right = new FormAttachment(sash1, -1);
      leftData.top = new FormAttachment(_toolbar,0);
      leftData.bottom = new FormAttachment(100);
      filesPanel.setLayoutData(leftData);
      
      // attach the draggable sash to the right of the files panel
      //   attach the left-most edge of the sash 
      final FormData sash1Data = new FormData();
      // The sash starts at the files panel's right edge, so its first position follows the files
      // panel's preferred width.
      sash1Data.left = new FormAttachment(filesPanel, 0, SWT.RIGHT);
      // Top is 3 percent of the body height, not the toolbar's bottom edge.
      sash1Data.top = new FormAttachment(3);
      sash1Data.bottom = new FormAttachment(100);
      sash1.setLayoutData(sash1Data);

      // apply drag move listener to the sash:
      sash1.addListener(SWT.Selection, new Listener() {
         /**
          *  On sash move, reposition the sash and the
          *   right edge of the files panel
          */
         public void handleEvent(Event e) {
            // SWT sends DRAG details while the sash is moving; only the final event relays out, so
            // the panels resize once, on release.
            if (e.detail != SWT.DRAG) {
               // After the first move the sash sits at a fixed pixel offset from the left edge:
               // dropping at x=250 pins it at 250, and window resizes keep that width.
               sash1Data.left = new FormAttachment(0, e.x);
               // After a move the gap to the sash is 2 pixels instead of the initial 1.
               leftData.right = new FormAttachment(sash1,-2);
               layout(true);
            } // if
         } // handleEvent   
      });  // sash1.addListener

      // add track listener; set sash1 cursor to sizewe
      sash1.addMouseTrackListener(new MouseTrackAdapter() {
         @Override
         public void mouseHover(MouseEvent e) {
            // The cursor is set on hover, so it changes only once the pointer rests on the sash.
            sash1.setCursor(CursorShape.get_GUI_CURSOR_SIZEWE());
         } // mouseHover      
      });

      // add viewer panel; attach to right edge of sash:
      final FormData rightData = new FormData();
      // Viewer panel starts 1 pixel right of the sash and fills to the right edge.
      rightData.left = new FormAttachment(sash1,1, SWT.RIGHT);
      rightData.right = new FormAttachment(100);
      rightData.top = new FormAttachment(_toolbar,0);
      rightData.bottom = new FormAttachment(100);
      viewerPanel.setLayoutData(rightData);
      
      layout(true);  
      
      // resize widget if shell is resized:
      this.addControlListener(new ControlAdapter() {
         @Override
         public void controlResized(ControlEvent e) {
            // Reapplies the form attachments so the panels follow the new size.
            layout();
         }
      });
      
      // add listener for viewer panel folder:
      CTabFolder folder = viewerPanel.getFolder();
      CTabFolder3Listener fListener =new CTabFolder3Adapter() {
         @Override
         public void close(final Event event) {
            Guilog.out_println("MainBody::CTabFolder3Adapter::close:: ENTER");

            // if event.doit == false then exit:
            if (event.doit == false) {
               Guilog.out_println("MainBody::CTabFolder3Adapter::close:: event.doit == false; EXIT");
               return;
            }
            
            final CTabItem ctabItem = (CTabItem)event.item;
            
            // if ctabItem == null then exit
            if (ctabItem == null) {
               Guilog.out_println("MainBody::CTabFolder3Adapter::close:: detected event.item == null; EXIT");
               return;
            }
            
            // if ctabItem.isDisposed() then exit
            if (ctabItem.isDisposed()) {
               Guilog.out_println("MainBody::CTabFolder3Adapter::close:: detected ctabItem.isDisposed() == true; EXIT");
               return;
            }
            
            // announce close event:
            Guilog.out_println("MainBody: close event item: " + ctabItem);
              
            // remove the tab from the managed list of the folder:
            CTabFolder pFolder = ctabItem.getParent();
            // Folder data may be absent or another type; then no manager bookkeeping is done.
            Object fData = pFolder.getData();
            FolderItemManager folderItemManager = null;
            if (fData == null) {
               // skip this step; fData is null
            } else {
               if (fData instanceof FolderItemManager) {
                  folderItemManager = (FolderItemManager) fData;
                  // The tab leaves the manager before its data is checked, so this happens even
                  // when the real close is handed to closeCTab.
                  folderItemManager.remove(ctabItem);
                  folderItemManager.focusTopItem();
               } // if
            } //if

            // if there is no data in the tab then return without additional
            //  search processing:
            Object iData = ctabItem.getData();
            // For null or non-TreeData data, doit stays true and CTabFolder disposes the tab
            // itself.
            if (iData == null) {
               Guilog.out_println("MainBody::CTabFolder3Adapter:: detected iData == null; EXIT");
               return;
            }
            else{
               // if the item data is not TreeData (or its derivatives)
               //  then there is nothing further to be done.
               if (!(iData instanceof TreeData)) {
                  Guilog.out_println("MainBody::CTabFolder3Adapter:: detected !(iData instanceof TreeData); EXIT");
                  return;
               }
               
               // set event.doit = false; closeCTab disposes the tab:
               event.doit = false;
               // Returns at once; the close work runs on a separate thread.
               closeCTab(ctabItem, (TreeData)iData, Install.jobLoop);

            }
            Guilog.out_println("MainBody::CTabFolder3Adapter::close:: EXIT");
         }  // close event
      };  // CFTabFolderAdapter
      
      // register the listener and keep it with the viewer panel:
      folder.addCTabFolder2Listener(fListener);
      // The listener is also kept in the viewer panel's own list, besides being registered on the
      // folder.
      viewerPanel.getFolderListeners().add(fListener);
   } // composeBody

   //---------------------------------------------------------------------------

   /**
    *  Gets files panel
    *  @return FilesPanel
    */
   public MainshellFilesPanel getFilesPanel() {
      return filesPanel;
   } // getFilesPanel      
   
   //---------------------------------------------------------------------------

   /**
    *  Gets viewer panel
    *  @return ViewerPanel
    */
   public ViewerPanel getViewerPanel() {
      return viewerPanel;
   } // getViewerPanel   

   //---------------------------------------------------------------------------
   
   /**
    * Close cTab processing. Launches a thread that looks up the tree items
    *  of the tab and then calls method "closeCTab" with them.
    * @param ctabItem CTabItem - ctab item manages the work tab for the selected 
    *                   directory.
    * @param treeData TreeData - manages information surrounding this 
    *                   job. 
    * @param jobLoop JobLoop - thread manages the data processing calls for
    *                    the Mainshell.
    */
   public void closeCTab(CTabItem ctabItem, TreeData treeData, JobLoop jobLoop) {
      // Carries the arguments to a worker thread; the tree items start as null and are filled in
      // run.
      class Job implements Runnable {
         CTabItem _ctabItem;
         TreeData _treeData;
         TreeItem[] _ctabTreeItems;

         /**
          * Parametrized constructor
          * @param ctabItem CTabItem - ctab item manages the work tab for the selected 
          *                   directory.
          * @param treeData TreeData - manages information surrounding this 
          *                   job. 
          * @param ctabTreeItems TreeItem - SWT tree passed in from the Mainshell 
          *                          ctab item.
          */
         public Job(CTabItem ctabItem, TreeData treeData,
                    TreeItem[] ctabTreeItems) {
            this._ctabItem = ctabItem;
            this._treeData = treeData;
            this._ctabTreeItems = ctabTreeItems;
         } // constructor
         
         @Override
         public void run() {
            Guilog.out_println("MainBody::closeCTab::Job:: ENTER");

            // lock the tree so it can't be updated by another thread:
            synchronized(NodeFactory.getLockObj()) {
               // open tree items synchronizer:
               MainGui.display.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     // call here the synchronized block that collects info from the SWT tree:
                     //  open browser screen for this tab:
                     Jes3BrowserScreen jesBrowserScreen = _treeData.getJes3BrowserScreen();
                     
                     // if jesBrowserScreen != null then get the tree items:
                     if (jesBrowserScreen != null) {
                        Tree ctabTree = jesBrowserScreen.getTree();
                        // Without a browser screen the items stay null, and the Jes branch skips
                        // the copy but still disposes the tab.
                        _ctabTreeItems = ctabTree.getItems();
                     }
                     else {
                        Guilog.out_println("MainBody::closeCTab::Job:: detected jesBrowserScreen == null;");
                     }
                  } // run
               });  

               // call event closer method;
               doClose(_ctabItem, _treeData, _ctabTreeItems);
            } // synchronized
            Guilog.out_println("MainBody::closeCTab::Job:: EXIT");
         } // run

         /**
            * Process close functions for the event. Method operates in its own (parent) thread. 
            * @param ctabItem CTabItem - ctab item manages the work tab for the selected 
            *                   directory.
            * @param treeData TreeData - manages information surrounding this 
            *                   job. 
            * @param ctabTreeItems TreeItem - SWT tree passed in from the Mainshell 
            *                          ctab item.
         **/
         public void doClose(CTabItem ctabItem, TreeData treeData, TreeItem[] ctabTreeItems) {
            // Resolves to the enclosing MainBody overload taking TreeItem[], not the one taking
            // JobLoop, so no second thread starts.
            closeCTab(ctabItem, treeData, ctabTreeItems);
         } // doClose
         
      } // Job
      // The work on the data in the Tab may take a long time, so it runs
      // in its own thread.

      Job job = new Job(ctabItem, treeData, null);
      // Runs off the UI thread; this method returns before the close has finished.
      Thread launcher = Install.threadManager.createThread(job);
      launcher.start();
   } // closeCTab

   
   /**
    * Process close functions for the event. Method operates in the calling
    *   thread; display operations run through syncExec.
    *   Processes Jes Tree and Other Tree modes. Operations are
    *   1. Obtains lock.
    *   2. Copies tree.
    *   3. Removes tree from other window and into Mainshell window. 
    *   4. Refreshes visual across both windows.
    *   5. Display operations (dispose, setSelection) occur through syncExec.
    *   6. Removes jes flag file.
    *   7. Removes CTabItem.
    * @param ctabItem CTabItem - ctab item manages the work tab for the selected 
    *                   directory.
    * @param treeData TreeData - manages information surrounding this 
    *                   job. 
    * @param ctabTreeItems TreeItem - SWT tree passed in from the Mainshell 
    *                          ctab item.
   **/
   public void closeCTab(final CTabItem ctabItem, final TreeData treeData,
                         TreeItem[] ctabTreeItems) {
      final String prefixStr = _classStr + "::closeCTab:: ";
      Guilog.out_println("MainBody::closeCTab:: ENTER");
      
      // block on reentrance to this method:
      DisableJob disableJob = new DisableJob(Install.mainGui.shell);
      
      try {
         // block on reentrance to this method:
         MainGui.display.syncExec(disableJob);
         
         // On failure the message is shown and the close is abandoned with the tab left open;
         // finally still runs but re-enables only if getDisabled is set.
         if (disableJob.getFailed()) {
            TroubleWidget.open(Install.mainGui.shell, disableJob.getMessage());
            return; // early exit
         }  // if
         
         // block duplicated calls to this method:
         synchronized(NodeFactory.getLockObj()) {
            // if the treeData is XMLData, then close the
            //  the tabbed window and be done:
            if(treeData instanceof XMLData) {
               Guilog.out_println(prefixStr + "treeData is XMLData type; treeData=" + treeData.toStringDebug());
               treeData.setTabStatus(false);
               // aka remove the data and mark the folder closed
               MainGui.display.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     // if the CTabItem is disposed then do nothing
                     if (ctabItem.isDisposed()) {
                        Guilog.out_println(prefixStr + "ctabItem.isDisposed() == true; EXIT");
                        return;
                     }  // if
                     
                     // if ctabItem.getControl() is not null then
                     //  dispose it;
                     if (ctabItem.getControl() != null) {
                        Guilog.out_println(prefixStr + "call ctabItem.getControl().dispose()");
                        // Disposing a CTabItem does not dispose its control, so the control is
                        // disposed first to keep it from lingering in the folder.
                        ctabItem.getControl().dispose();
                     }
                     
                     // now dispose th CTabItem:
                     Guilog.out_println(prefixStr + "call ctabItem.dispose()");
                     ctabItem.dispose();
                  }
               }); // run
               Guilog.out_println(prefixStr + "treeData instance of XMLData; EXIT");
               return;   // early exit                  
            }  // XMLData
            else if (treeData.isDeleted()) {
               // dispose the tab and exit
               // aka remove the data and mark the folder closed
               MainGui.display.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     // if the CTabItem is disposed then do nothing
                     if (ctabItem.isDisposed()) {
                        Guilog.out_println(prefixStr + "ctabItem.isDisposed() == true; EXIT");
                        return;
                     }  // if
                     
                     // if ctabItem.getControl() is not null then
                     //  dispose it;
                     if (ctabItem.getControl() != null) {
                        Guilog.out_println(prefixStr + "call ctabItem.getControl().dispose()");
                        ctabItem.getControl().dispose();
                     }
                     
                     // now dispose ctab
                     Guilog.out_println(prefixStr + "call ctabItem.dispose()");
                     ctabItem.dispose();
                  }
               });  // run
               Guilog.out_println(prefixStr + "detected treeData.isDeleted(); the treeData is invalid; the TAB has been closed; EXIT");
               return;   // early exit
            }  // else treeData.isDeleted()
            else if(treeData.getIsJesPath()) {
               Guilog.out_println(prefixStr
                                          + "treeData is Jes3 type; treeData=" + treeData.toStringDebug());
   
               // open files are not checked:
               Guilog.out_println(prefixStr
                                          + "did not check for open files.");
               
               // did we managed to obtain any ctabTreeItems? If so then do the copy:
               if (ctabTreeItems != null && ctabTreeItems.length > 0) {
                  // copy the jes node from the tab into the main tree:
                  String pathInTree = treeData.getPathInTree();
                  Guilog.out_println(prefixStr
                                             + "search for node=" + pathInTree);
                  TreeNode<TreeData> jesNode = treeData.getTreeNode();
         
                  // count the nodes under the jes node:
                  int nodeCnt = NodeFactory.findNodeCount(jesNode);
                  Guilog.out_println(prefixStr
                                             + "nodeCnt==" + nodeCnt);
                  // check the node count limit:
                  try {
                     // The limit check comes before any tree change. treeData must be FolderData
                     // here, otherwise the cast throws and the RuntimeException handler shows the
                     // error dialog.
                     NodeFactory.nodeCountLimitAction(Install.mainFilesPanel.getDataTree(), (FolderData)treeData, nodeCnt);
                  } catch (NodeLimitException ex0) {               
                     // bail:
                     return;   // early exit
                  }  // try
                  
                  //------------------ find/delete the jes node in the maintree -----------------------
                  TreeNode<TreeData> mainLinkNode = NodeFactory.findNode(Install.mainFilesPanel.getDataTree(),treeData.getPathInTreeNodes());
                     // if the main panel node was found, then mark it deleted aka "OFF"
                  if (mainLinkNode != null) {
                     Guilog.out_println(prefixStr + "found node=" + mainLinkNode.getData().toString());
                     NodeFactory.deleteNode(mainLinkNode.getData());
                  } // if
                  else {
                     Guilog.out_println(prefixStr + "mainLinkNode == null");
                  }
         
                  // remove the jesNode from its parent:
                  nodeCnt = NodeFactory.removeFromParent(treeData);
                  // copy the jes tree into the main SWT tree:
                  miraTro.Tree<TreeData> tempTree = new miraTro.Tree<TreeData>();
                  // copyToSwtTree takes a tree, so the jes node is wrapped in a temporary one.
                  tempTree.addNode(jesNode);
                  int blockCnt = 32;
                  boolean openInTabFlag = false;   // false == do not open files
                  // Builds SWT items under the main tree before the data nodes move; openInTabFlag
                  // false keeps files from opening.
                  TreeUtil.copyToSwtTree(MainGui.display,
                                              tempTree,   // always a folder
                                              Install.mainFilesPanel.getTree(),
                                              blockCnt,
                                              new TreeDataMapping(Install.mainFilesPanel.getDataTree(), openInTabFlag));
                     // remove jesNode from its current tree:
                  jesNode.removeFromParent();
                     // add the jesNode to the main data tree:  
                  Install.mainFilesPanel.getDataTree().addNode(jesNode);
                     // fix data count
                  NodeFactory.addToNodeCount(Install.mainFilesPanel.getDataTree(), nodeCnt);
                     // now call functor to traverse the jesNode and set the tree:
                  DataFunctor <TreeData> dataFunc = new DataFunctor<TreeData>() {
                     @Override
                     public void functor(TreeData obj) {
                        obj.getTreeNode().setTree(Install.mainFilesPanel.getDataTree());
                     } // functor
                  };  // dataFunc
                  // Moved nodes keep their old tree reference; each node under jesNode is
                  // repointed to the main data tree.
                  TreeNode.preOperate(jesNode, dataFunc);
                     // reset treeData to default values;
                  treeData.setTimeStamp(0L);
                  // expand the node:
                  NodeFactory.setExpanded(treeData, true);
                  MainGui.display.syncExec(new Runnable() {      
                     @Override
                     public void run() {
                        // The item may be disposed before this runs; selection is skipped then.
                        if (treeData.getTreeItem().isDisposed()) {
                           return;
                        }
                        treeData.getTree().setSelection(treeData.getTreeItem());
                     }
                  }); // run
               }  // if
               // aka remove the data and mark the folder closed
               MainGui.display.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     // if the CTabItem is disposed then do nothing
                     if (ctabItem.isDisposed()) {
                        Guilog.out_println(prefixStr + "ctabItem.isDisposed() == true; EXIT");
                        return;
                     }  // if
                     if (ctabItem.getControl() != null) {
                        ctabItem.getControl().dispose();
                     }
                     // Runs whether or not nodes were copied; the browser screen reference is then
                     // cleared so treeData no longer points at the closed tab's screen.
                     ctabItem.dispose();
                     // ensure the jesBrowserScreen is also set to null:
                     treeData.setJes3BrowserScreen(null);
                  } // run
               });  // Runnable
               // InertJesTreeData keeps its flag file. File.delete returns false without throwing
               // when the file is absent, and that result is ignored.
               if (!(treeData instanceof InertJesTreeData)) {
                  File jesFlagFile = Install.getJesFlagFileNew(treeData.getFullPath());
                  jesFlagFile.delete();
               } // if
               // refresh the Mainshell visual tree:
               RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_23");
               refresh.open(Install.mainGui.shell);
                  // send maintree modified event if not null:
               if (Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified() == true) {
                  Install.mainFilesPanel.sendProjectFolderModifiedEvent();
                  Install.mainFilesPanel.setTreeModified(false);
               }  // if
            } // if  
            else {
               Guilog.out_println(prefixStr + "treeData is not Jes3 type; treeData=" + treeData.toStringDebug());
               // Plain trees only have their tab status cleared and the tab disposed; no nodes
               // move.
               treeData.setTabStatus(false);
         
               // aka remove the data and mark the folder closed
               MainGui.display.syncExec(new Runnable() {
                  @Override
                  public void run() {
                     // if ctabItem.isDisposed() then exit
                     if (ctabItem.isDisposed()) {
                        Guilog.out_println(prefixStr + "ctabItem.isDisposed() == true; EXIT");
                        return;
                     }  // if
                     
                     // if ctabItem.getControl() is not null then dispose it:
                     if (ctabItem.getControl() != null) {
                        Guilog.out_println(prefixStr + "call ctabItem.getControl().dispose()");
                        ctabItem.getControl().dispose();
                     }
                     Guilog.out_println(prefixStr + "call ctabItem.dispose()");
                     ctabItem.dispose();
                  } // run
               }); // run
            }
         } // synchronized
      } catch (ThreadBailoutException ex0) {
         // A bailout is only logged; other runtime failures open the error dialog.
         String msg = "MainBody::CloseJesTabJob failed." +
               System.lineSeparator() + System.lineSeparator() + ex0.getMessage();
         Guilog.out_println(msg);
      } catch (RuntimeException ex0) {
            // create runtime exception message:
         String msg = "MainBody::CloseJesTabJob failed." +
               System.lineSeparator() + System.lineSeparator() + ex0.getMessage();
         SysErrDialog eDialog = new SysErrDialog(ex0);
         eDialog.open(msg);
      } finally {         
         // always enable if the disabled flag is set:
         if (disableJob.getDisabled()) {
            Guilog.out_println(prefixStr + "detected disableJob.getDisabled() == true");
            EnableJob enableJob = new EnableJob(Install.mainGui.shell);
            // call sync to enable:
            MainGui.display.syncExec(enableJob);
         }
      }  // try
      Guilog.out_println("MainBody::closeCTab:: EXIT");
   } // closeCTab
    
   /**
    *  Compose toolbar; toolbar enables/disabed menu items based on the currently
    *  selected file panel/tab.
    */
   public void composeToolbar() {
      Rectangle clientArea = null;
      // Passes a null client area and -1 as they stand.
      this._toolbarBody = new ToolbarBody(this._toolbar, clientArea, -1);
   } // composeToolbar
   
   //==============================================================================   

   /**
    *  Main method; does nothing.
    */
   static public void main(String[] args) {

      // Returns at once.
      return;
   }  // main
   //==============================================================================   

}  // MainBody
