package menus;
import melleRo.FtpException;
import java.util.ArrayList;
import mainShell.NodeFactory;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import treeData.InertJesTreeData;
import treeData.TreeData;
import treeData.XMLData;
import garsaZo.FtpTransferSimple;

public class TreeContextMenu extends ContextMenuIface
{
   private MenuItem refreshJesQue;
   private MenuItem refreshRetrieveJesQue;
   private MenuItem retrJesQue;
   private MenuItem purgeJesQue;
   
   
   /**
    * Returns true and shows one dialog listing every sibling XMLData open in an editor. It returns
    * false when the node is deleted, has no parent, or the parent has no children.
    */
   public static boolean refactoredEditsExist(Shell pShell, TreeData selectedData)
   {
      String prefixStr = "TreeContextMenu::refactoredEditsExist ";
      // The lock is held for the whole scan so the sibling list and edit flags are read as one
      // consistent state.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refactoredEditsExist selectedData.isDeleted() == true; EXIT");
            return false;
         }
   
      
         TreeNode<TreeData> parentNode = selectedData.getTreeNode().getParent();
         if(parentNode == null) return false;
   
         ArrayList<TreeData> childDataList = NodeFactory.getChildList(parentNode);
         if(childDataList.size() == 0) return false;
   
         String errMessage = "";
         for(TreeData elem: childDataList)
         {
            if(elem instanceof XMLData)
            {
               if( ((XMLData)elem).getIsOpenForEdit() )
               {
                  // File names are collected one per line so one dialog can list them all.
                  errMessage += Install.inputfileName(elem.getFullPath()) + System.lineSeparator();
               }
            }
         }
         if(errMessage.length()>0)
         {
            TroubleWidget.open(pShell, "TreeContextMenu: Program(s) are opened for edit. Close Editor first.\n\n" + errMessage);
            return true;
         }
         
         return false;
      }
   }


   public static void refreshJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr="TreeContextMenu::refreshJesQue::";
      Guilog.out_println("TreeContextMenu::refreshJesQue::ENTER");
      String nodeName = null;
      TreeNode<TreeData> parentNode = null;
      Tree<TreeData> dataTree = null;
      // Only tree state is read while holding the node lock; the queue reload and tree refresh
      // below run after it is released.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.isDeleted() == true; EXIT");
            return;
         }
         if(!selectedData.getIsJesPath())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.getIsJesPath() == true; EXIT");
            return;
         }
         if(parentShell == null)
            parentShell = selectedData.getMainShell();
        
         nodeName = selectedData.getPathInTreeNodes().getLast();
      
         parentNode = selectedData.getTreeNode().getParent();
         dataTree = selectedData.getDataTree();
      }
      
      Shell pShell = parentShell;
      boolean synch = false;
      boolean delete_onEmpty = true;
      reloadJesQueue(pShell, selectedData, Install.getDlgTitle("Refresh Jes Queue"), false, true);
      // The reload runs outside the lock and may remove this node from the tree, so the deleted
      // flag is checked again before the timestamp is touched.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println("TreeContextMenu::refreshJesQue::selectedData.isDeleted() == true; EXIT");
            return;
         }
         NodeFactory.setZeroTimeStamp(selectedData);
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM34");
      refreshObj.open(pShell);
      Guilog.out_println("TreeContextMenu::refreshJesQue::EXIT");
      
   }


   public static void refreshRetrieveJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr="TreeContextMenu::refreshRetrieveJesQue:: ";
      Tree<TreeData> dataTree;
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      // The queue is refreshed first so the child list read next matches the server.
      refreshJesQue(parentShell, selectedData, contextMenu, folderX);
      
      ArrayList<TreeData> retrieveList = NodeFactory.getChildList(selectedData);
      for(int j=0;j<retrieveList.size();j++)
      {
         TreeData retrieveData = retrieveList.get(j);
         // If the refresh deleted the queue node itself, the remaining children are skipped.
         if(retrieveData != null && !selectedData.isDeleted())
         {
            String jobName = Install.inputfileName(retrieveData.getFullPath());
         
            // Only XMLData children whose names end with "_OUTPUT" are retrieved.
            if(retrieveData instanceof XMLData && jobName.endsWith("_OUTPUT"))
            {
               retrieveJesQueLoop(parentShell, retrieveData, contextMenu);
            }
         }
      }
      
      // One tree refresh after all retrievals, rather than one per child.
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM35");
      refreshObj.open(parentShell);
   }


   public static void retrieveJesQue(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr = "TreeContextMenu::retrieveJesQue:: ";
      Guilog.out_println("TreeContextMenu::retrieveJesQue:: ENTER");
      if(selectedList.size()==0)
      {
         Guilog.out_println(prefixStr + "selectedList.size()==0; EXIT");
         TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
         return;
      }
      TreeData selectedData = selectedList.get(0);
      
      boolean refreshFlag = false;
      // With the secure flag set, the parent queue is refreshed first. If that refresh deletes the
      // selected node, the message below says the job is gone from the server rather than that the
      // file is missing.
      if(Install.getFtpDialog().getSecureFlag() )
      {
         Guilog.out_println(prefixStr + "Detected secureFlag; call refreshJesQue().");
         refreshFlag = true;
         TreeData parentData = null;
         synchronized(NodeFactory.getLockObj())
         {
            if(!selectedData.isDeleted())
            {
               parentData = selectedData.getParentData();
            }
         }
         if(parentData != null)
         {
            Guilog.out_println(prefixStr + "parentData==" + parentData.getFullPath());
            refreshFlag = true;
            refreshJesQue(parentShell, parentData, contextMenu, folderX);
         }
      }
      
      Tree<TreeData> dataTree;
      // Only the first selected entry is checked for deletion, and its tree is the one refreshed
      // at the end.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            if(refreshFlag)
            {
               String msg = "The JES Spool Job: "+selectedData.getPathInTreeNodes().getName() + System.lineSeparator() + System.lineSeparator() +
                  "The job no longer exists on the server.  The tree node has been deleted.";
               TroubleWidget.open(parentShell, msg);
            }
            else
            {
               String msg = "JES file: "+selectedData.getFullPath() + System.lineSeparator() + System.lineSeparator() +
               "The file no longer exists.";
               TroubleWidget.open(parentShell, msg);
            }
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      
      // Only entries whose file name ends with "_OUTPUT" are retrieved; null entries are skipped.
      for(int j=0;j<selectedList.size();j++)
      {
         selectedData = selectedList.get(j);
         if(selectedData != null)
         {
            String jobName = Install.inputfileName(selectedData.getFullPath());
         
            if(jobName.endsWith("_OUTPUT"))
            {
               retrieveJesQueLoop(parentShell, selectedData, contextMenu);
            }
         }
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM36");
      refreshObj.open(parentShell);
      Guilog.out_println("TreeContextMenu::retrieveJesQue:: EXIT");
   }

   
   
   public static void retrieveJesQueLoop(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
   {
      String prefixStr = "TreeContextMenu::retrieveJesQueLoop:: ";
      Guilog.out_println("TreeContextMenu::retrieveJesQueLoop:: ENTER");
      
      Tree<TreeData> dataTree = null;
      TreeNode<TreeData> parentNode = null;
      TreeData parentData = null;
      String fullPath=null;
      String nodeName = null;
      FtpTransferSimple ftpSimple = null;
      try
      {
         // Tree state is copied into locals under the lock so the FTP transfer below can run
         // without holding it.
         synchronized(NodeFactory.getLockObj())
         {
            if(selectedData.isDeleted())
            {
               Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
               return;
            }
            if(parentShell == null)
               parentShell = selectedData.getMainShell();
         
            // Only nodes whose full path lies under the JES folder are retrieved; anything else
            // returns without opening a transfer.
            if(!selectedData.getFullPath().startsWith(Install.getJesFolderNew()))
            {
               Guilog.out_println("TreeContextMenu::retrieveJesQue:: selectedData.getIsJesPath() == ture; EXIT");
               return;
            }
            parentNode = selectedData.getTreeNode().getParent();
            if(parentNode == null) return;
            parentData = parentNode.getData();
            dataTree = selectedData.getDataTree();
            fullPath = selectedData.getFullPath();
            nodeName = selectedData.getPathInTreeNodes().getLast();
         }
      
         Shell pShell = parentShell;
         String title = Install.getDlgTitle("Retrieve Jes Queue");
         ftpSimple = new FtpTransferSimple(parentShell, 2144, title);
         ftpSimple.setCloseDelay(0);
         ftpSimple.setUseBeep(false);
         boolean wakeUp = true;
         boolean jesFlag = true;
         ftpSimple.open(Install.getFtpDialog(), true, true, Install.inputPathDrop(selectedData.getFullPath()));
         // XMLData and InertJesTreeData entries use different retrieve routines; any other type
         // opens and closes the transfer without retrieving.
         if(selectedData instanceof XMLData)
         {
            Guilog.out_println("TreeContextMenu::retrieveJesQue case XMLData");
            if(fullPath.toLowerCase().endsWith("_output")) // only do retrieve on _OUTPUT queue entries
            {
               retrJesQue(pShell, fullPath, ftpSimple);
            }
         }
         else if(selectedData instanceof InertJesTreeData)
         {
            Guilog.out_println("TreeContextMenu::retrieveJesQue case InertJesTreeData");
            if(fullPath.toLowerCase().endsWith("_output")) // only do retrieve on _OUTPUT queue entries
            {
               retrJesQueInert(pShell, fullPath, ftpSimple);
            }
         }
      }
      catch(CancelException ex)
      {
         Guilog.out_println(prefixStr + "CancelExcpetion caught; msg="+ex.getMessage());
         ftpSimple.setSuccessFlag(true);
      }
      catch(FtpException ex)
      {
         Guilog.out_println(prefixStr + "FtpExcpetion caught; msg="+ex.getMessage());
         ftpSimple.setVisible(true);
         ftpSimple.beepDisplay();
      }
      finally
      {
         if(ftpSimple != null)
         {
            Guilog.out_println(prefixStr + "call ftpSimple.close()");
            ftpSimple.close();
         }
      }
      Guilog.out_println("TreeContextMenu::retrieveJesQueLoop:: EXIT");
   }


   public static void purgeJesQue(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, CTabFolder folderX)
   {
      String prefixStr = "TreeContextMenu::purgeJesQue:: ";
      Guilog.out_println("TreeContextMenu::purgeJesQue:: ENTER");
      // An empty selection shows a message instead of doing nothing silently.
      if(selectedList.size()==0)
      {
         Guilog.out_println(prefixStr + "selectedList.size()==0; EXIT");
         TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
         return;
      }
      
      Tree<TreeData> dataTree;
      TreeData selectedData = selectedList.get(0);
      // If the first selected entry is already deleted, nothing in the list is purged.
      synchronized(NodeFactory.getLockObj())
      {
         if(selectedData.isDeleted())
         {
            Guilog.out_println(prefixStr + "selectedData.getFullPath()=="+selectedData.getFullPath());
            Guilog.out_println(prefixStr + "selectedData.isDeleted()==true; EXIT");
            return;
         }
         dataTree = selectedData.getDataTree();
      }
      
      // Each non-null entry is purged in turn, followed by a single tree refresh.
      for(int j=0;j<selectedList.size();j++)
      {
         selectedData = selectedList.get(j);
         if(selectedData != null)
         {
            purgeJesQueLoop(parentShell, selectedData, contextMenu, folderX);
         }
      }
      RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM37");
      refreshObj.open(parentShell);
      Guilog.out_println("TreeContextMenu::purgeJesQue:: EXIT");
   }


}
