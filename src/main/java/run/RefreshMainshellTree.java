/*
 * Brings an SWT tree and the data tree behind it back in line with the file system. The public
 * open methods take the global refresh lock and return quietly if it is busy. The internal methods
 * then hold NodeFactory's lock object and insist on a non-GUI thread. They list the folders
 * holding the top-level items, filter that listing, and hand it to the recursive updateTree. At
 * each level updateTree compares the tree's children with the directory listing. getChangeList and
 * getAdditionsList build dispose, change and add lists, and doAllChanges applies them through
 * NodeFactory. Delete, add and change counters build up on the object, and a non-zero total makes
 * the main files panel raise its project-folder-modified event.
 */
package run;

import dialogues.CloseDialogSpecific;

import fileManagers.ActiveDirlistManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainshellFilesPanel;

import teldaTor.InvalidRValue;

import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.OpSysInfo;
import miraTro.Pair;
import miraTro.PathCmp;
import miraTro.TreeNode;
import miraTro.TreePath;

import pelmeLor.Logger;

import subShell.ShellEditPrg;

import swtUtil.DisableJob;

import treeData.FolderData;
import treeData.NameCompareAsc;
import treeData.NameCompareDsc;
import treeData.SizeCompareAsc;
import treeData.SizeCompareDsc;
import treeData.TimeCompareAsc;
import treeData.TimeCompareDsc;
import treeData.TreeData;
import treeData.TreePathType;
import treeData.TypeCompareAsc;
import treeData.TypeCompareDsc;
import treeData.XMLData;

/**
 * One instance carries its option flags, counters and the SWT tree across calls, so the counters
 * and the folder list keep growing over repeated open calls on the same object.
 */
public class RefreshMainshellTree implements RefreshIFace
{
   /**
    * Prefix used in the log lines of getLevelZeroFileList.
    */
   private static final String   _classStr = "RefreshMainshellTree";
   /**
    * SWT widget taken from the data tree's root data in the two-argument and three-argument
    * constructors; guiInsertItems receives it when nodes are added.
    */
   private Tree _tree;
   /**
    * Its root data is cast to TreeControl to read the disable-refresh flag and to reset the
    * inserted-node list around each walk.
    */
   private miraTro.Tree<TreeData>   _dataTree;
   private TreeNode<TreeData>    _treeNode;
   /**
    * Set to true by doAllChanges when Jes files or folders are queued for insertion; buildObj
    * clears it.
    */
   private boolean               _jesTreeRefreshed;
   /**
    * Set to true by doAllChanges for any disposal, change or non-Jes addition; buildObj clears it.
    */
   private boolean               _mainTreeRefreshed;
   /**
    * Runnable handed to the display's syncExec by disableGui; null means disableGui does nothing.
    */
   private DisableJob            _disableJob;
   
   /**
    * Puts directories before files and orders the rest by PathCmp on the full path;
    * sortFiles(File[]) uses it.
    */
   private static class FilenameCompare00 implements Comparator<File>
   {
      /**
       * Each call asks the file system twice per file through isDirectory, so the sort cost grows
       * with file system access.
       */
      public int compare(File o1, File o2)
      {
         String val1 = o1.getPath();
         String val2 = o2.getPath();
         
         if (o1.isDirectory() && !o2.isDirectory())  return -1;
         if (!o1.isDirectory() && o2.isDirectory())  return 1;
         
         return PathCmp.compare(val1, val2);
      }
   }
   /**
    * Plain PathCmp ordering with no directory grouping. getLevelZeroFileList sorts with it and
    * findFileFast0 binary-searches with it, and the search needs both to use the same order.
    */
   private static class FilenameCompare01 implements Comparator<File>
   {
      public int compare(File o1, File o2)
      {
         String val1 = o1.getPath();
         String val2 = o2.getPath();
         
         return PathCmp.compare(val1, val2);
      }
   }
   /**
    * Lets the TreeSet in getLevelZeroFileList treat two base paths as one folder whenever PathCmp
    * reports them equal.
    */
   private static class StringPathCompare implements Comparator<String>
   {
      public int compare(String o1, String o2)
      {
         return PathCmp.compare(o1, o2);
      }
   }
   
   /**
    * Created with logging disabled; methods raise it to MAX_LOG_LEVEL around a block and reset it
    * in a finally clause, so only those blocks print.
    */
   private static Logger         _outLog = new Logger(true,Logger.DISABLE_LOGGING,"RefreshMainshellTree");
   /**
    * Always at the maximum level, so early-exit guards in the internal open methods are always
    * reported.
    */
   private static Logger         _errLog = new Logger(true, Logger.MAX_LOG_LEVEL,"RefreshMainshellTree:Error");
   /**
    * When true, updateTree appends every parent folder it checks to _folderList before the
    * time-stamp test.
    */
   private boolean               _collectFolders;
   /**
    * Filled only while _collectFolders is true; it is never cleared here.
    */
   private ArrayList<ItemInfo>   _folderList;
   /**
    * When true, children are sorted by each folder's saved sort state, and guiInsertItems receives
    * findLoc as false.
    */
   private boolean               _sortAtStartup;
   /**
    * Enables the isValidPathName check in getAdditionsList and the remote-folder listing in
    * getFileList.
    */
   private boolean               _validatePath;
   /**
    * When false, names that start with a dot or are empty are dropped from listings and additions.
    */
   private boolean               _allowDotFiles;
   /**
    * updateTree stops when level equals this value exactly; buildObj sets it to 10.
    */
   private int                   _levelLimit;
   /**
    * Base of the temporary paths built for new folder nodes; buildObj takes it from
    * Install.tempDir.
    */
   private String                _tempDirBasePath;
   /**
    * Set only by openWithFilter and then kept for every later getFileList call on this object; a
    * null filter makes listFiles return every entry.
    */
   private MyFileNameFilter      _new_filter = null;
   /**
    * When true, removeDirs keeps only non-directories in each listing.
    */
   private boolean               _ignoreDirs;
   /**
    * When true, removeFiles keeps only directories; buildObj does not set it, so it starts as
    * false.
    */
   private boolean               _ignoreFiles;
   /**
    * Running totals fed by doAllChanges and read by the internal open methods to decide whether to
    * notify the files panel; only buildObj zeroes them.
    */
   private int                   _dataDeletedCnt;
   private int                   _dataAddedCnt;
   private int                   _dataChangedCnt;
   /**
    * doAllChanges adds to _totalChangedList only while the running change count stays below this
    * number.
    */
   private final int             _changedLimit = 64;
   /**
    * Collects refreshed TreeData across calls until the change count reaches _changedLimit.
    */
   private ArrayList<TreeData>   _totalChangedList;
   static private ArrayList<String> instanceCallerId = new ArrayList<String>();
   private boolean               _refreshOnRename;
   private OpSysInfo             _opSysInfo = new OpSysInfo();
   /**
    * Milliseconds spent in getFileList, summed over the object's life and logged by openInternal0.
    */
   private long                  _totalSearchTime;
   /**
    * Milliseconds spent in sortFileList2, summed the same way.
    */
   private long                  _totalSortFileList2Time;
   /**
    * Number of getTreeItems calls; logged together with the timings.
    */
   private long                  _getTreeItemCallCnt;
   /**
    * True only after the one-argument constructor; both internal open paths then log and return
    * without touching the tree.
    */
   private boolean               _defaultConstrFlag;
   
   /**
    * Leaves every other field at its Java default. The open methods still take the refresh lock,
    * but the internal step returns at once because _defaultConstrFlag is set.
    */
   public RefreshMainshellTree(String instanceCaller)
   {
      Guilog.out_println("RefreshMainshellTree::default_constr:: ENTER");
      Guilog.out_println("RefreshMainshellTree::default_constr::  instanceCaller==" + instanceCaller);
      _defaultConstrFlag = true;
      Guilog.out_println("RefreshMainshellTree::default_constr::  all open() methods have been disabled");
      Guilog.out_println("RefreshMainshellTree::default_constr:: EXIT");
   }
   /**
    * A null data tree skips buildObj, so _dataTree stays null and the open methods log and return.
    * Otherwise the SWT tree comes from the root data of the given tree.
    */
   public RefreshMainshellTree(miraTro.Tree<TreeData>   dataTree_,
                               String                    instanceCaller)
   {
      if (dataTree_ != null)
         buildObj(dataTree_.getRootData().getTree(), dataTree_, null, instanceCaller);
      else
         Guilog.out_println("RefreshMainshellTree::constr(2):: dataTree_ == null; do not build the object.");
   }
   /**
    * Same as the two-argument form, but also keeps the DisableJob that disableGui will run before
    * the first change is applied.
    */
   public RefreshMainshellTree(miraTro.Tree<TreeData>   dataTree_,
                               DisableJob                job,
                               String                    instanceCaller)
   {
      if (dataTree_ != null)
         buildObj(dataTree_.getRootData().getTree(), dataTree_, job, instanceCaller);
      else
         Guilog.out_println("RefreshMainshellTree::constr(3):: dataTree_ == null; do not build the object.");
   }
   /**
    * Sets every option to its default: validate paths on, dot files off, ignoring dirs off, sort
    * at startup off, level limit 10. It also zeroes the counters and timings and clears the
    * refreshed flags.
    */
   private void buildObj(Tree                      tree_,
                         miraTro.Tree<TreeData>   dataTree_,
                         DisableJob                job,
                         String                    instanceCaller)
   {
      _tree                     = tree_;
      _dataTree                  = dataTree_;
      _treeNode                  = null;
      setJesTreeRefreshed(false);
      setMainTreeRefreshed(false);
      _disableJob                = job;
      _collectFolders            = false;
      _sortAtStartup             = false;
      _validatePath              = true;
      _allowDotFiles             = false;
      _folderList                = new ArrayList<ItemInfo>(256);
      _ignoreDirs                = false;
      _refreshOnRename           = false;
      setTreeLevelLimit(10);
      _tempDirBasePath           = Install.tempDir.getPath();
      _totalChangedList          = new ArrayList<TreeData>(_changedLimit);
      _dataDeletedCnt            = 0;
      _dataAddedCnt              = 0;
      _dataChangedCnt            = 0;
      _totalSearchTime           = 0;
      _totalSortFileList2Time    = 0;
      _getTreeItemCallCnt        = 0;
      _defaultConstrFlag         = false;
   }

   /**
    * lockAcquired starts true so the finally clause releases the lock after a normal return or an
    * unchecked exception. A GuiBusyException sets it false, so a lock that was never taken is not
    * released.
    */
   public void open(final Shell parentShell)
   {
      boolean lockAcquired = true;
      try
      {
         Install.refreshLock.acquireLock();
         openInternal(parentShell);
      }
      catch (GuiBusyException ex)
      {
         lockAcquired = false;
         _outLog.println(":: refresh is busy.");
         return;
      }
      finally
      {
         if (lockAcquired)
            Install.refreshLock.releaseLock();
      }
   }
   /**
    * Same locking as open(Shell), and it first stores i_replaceForce in _refreshOnRename.
    */
   public void open(final Shell parentShell, boolean i_replaceForce)
   {
      boolean lockAcquired = true;
      try
      {
         Install.refreshLock.acquireLock();
         _refreshOnRename = i_replaceForce;
         openInternal(parentShell);
      }
      catch (GuiBusyException ex)
      {
         lockAcquired = false;
         _outLog.println(":: refresh is busy.");
         return;
      }
      finally
      {
         if (lockAcquired)
            Install.refreshLock.releaseLock();
      }
   }
   /**
    * A null array keeps whatever filter is already set. The walk starts at the top of _dataTree
    * because openAnyPathInternal gets a null node.
    */
   public void openWithFilter(Shell parentShell, ArrayList<String> i_filter_array)
   {
      boolean lockAcquired = true;
      try
      {
         Install.refreshLock.acquireLock();
         // The filter is kept on the object, so later open calls also list only matching names.
         if (i_filter_array != null)
         {
            _outLog.println("RefreshMainshellTree: openWithFilter enter:: filter_array.size()="+i_filter_array.size());
            _new_filter = new MyFileNameFilter(i_filter_array);
         }
         openAnyPathInternal(parentShell, null);
      }
      catch (GuiBusyException ex)
      {
         lockAcquired = false;
         _outLog.println(":: refresh is busy.");
         return;
      }
      finally
      {
         if (lockAcquired)
            Install.refreshLock.releaseLock();
      }
   }
   /**
    * Walks from the top of the data tree.
    */
   public void openAnyPath(final Shell parentShell)
   {
      openAnyPath(parentShell, null);
   }
   /**
    * With a non-null trNode the walk starts at that node instead of the tree's top-level children.
    */
   public void openAnyPath(final Shell parentShell, TreeNode<TreeData> trNode)
   {
      boolean lockAcquired = true;
      try
      {
         Install.refreshLock.acquireLock();
         openAnyPathInternal(parentShell, trNode);
      }
      catch (GuiBusyException ex)
      {
         lockAcquired = false;
         _outLog.println(":: refresh is busy.");
         return;
      }
      finally
      {
         if (lockAcquired)
            Install.refreshLock.releaseLock();
      }
   }
   
   /**
    * Lists the distinct parent folders of the given items and returns all their entries as one
    * array sorted by FilenameCompare01. For example, items /p/a and /p/b share the base /p, which
    * is listed once. A folder that cannot be listed adds nothing.
    */
   private File[] getLevelZeroFileList(ArrayList<ItemInfo> itemList)
   {
      String prefixStr = _classStr + "::getLevelZeroFileList:: ";
      _outLog.println(prefixStr + "ENTER");
      long startTimeMs0 = System.currentTimeMillis();
      
      ArrayList<File> fileList = new ArrayList<File>(itemList.size());
      File            currFile;
      TreePath        tPath, bPath;
      TreeSet<String> tSet = new TreeSet<String>(new StringPathCompare());
      
      for (ItemInfo elem : itemList)
      {
         tPath = new TreePath(elem.fullPath);
         bPath = tPath.getBasePath();
         // Base paths with one node or fewer are skipped, so items lying directly under a root
         // produce no listing.
         if (bPath.size() > 1)
            tSet.add(bPath.toString());
         else
         {
            _outLog.println(prefixStr+"bPath.size()=="+bPath.size());
            _outLog.println(prefixStr+"skipping path: " +bPath.toString()); 
         }
      }
      
      _outLog.println(prefixStr + "tSet.size()==" +tSet.size());
      Iterator<String> it = tSet.iterator();
      while (it.hasNext())
      {
         String fpath = it.next();
         
         currFile = new File(fpath);
         
         // listFiles returns null when the path is not a readable directory; that folder is
         // skipped.
         File tmpList[] = currFile.listFiles();
         if (tmpList == null)
            continue;
         for (File elem: tmpList)
            fileList.add(elem);
      }
      // This order is what lets findFileFast0 binary-search the result, so later filtering must
      // keep it.
      if (fileList.size() > 0)
      {
         FilenameCompare01 comp = new FilenameCompare01();
         Collections.sort(fileList, comp);
      }
      long endTimeMs0 = System.currentTimeMillis();
      _outLog.println(prefixStr+"time to complete="+(endTimeMs0-startTimeMs0));
      _outLog.println(prefixStr + "EXIT");
      return  fileList.toArray(new File[fileList.size()]);
   }
   /**
    * Both walk entry points go through guards in this order: default constructor, null tree,
    * deleted tree. The whole walk then runs inside NodeFactory's lock, so the deleted check and
    * the walk see one state.
    */
   private void openAnyPathInternal(final Shell parentShell, TreeNode<TreeData> trNode)
   {
      String prefixStr = "::openAnyPathInternal:: ";
      
      if (_defaultConstrFlag)
      {
         _errLog.println(prefixStr+"detected _defaultConstrFlag==true; nothing has been initialized; EXIT");
         return;
      }
      if (_dataTree == null)
      {
         _errLog.println(prefixStr+"detected _dataTree == null; do not refresh; EXIT");
         return;
      }
      synchronized(NodeFactory.getLockObj())
      {
         if (_dataTree.isDeleted())
         {
            _errLog.println(prefixStr+"detected _dataTree.isDeleted()==true; EXIT");
            return;
         }
         try
         {
            ((TreeControl)_dataTree.getData()).setInsertedNodeList(new ArrayList<TreeData>());
            openAnyPathInternal0(parentShell, trNode);
         }
         finally
         {
            ((TreeControl)_dataTree.getData()).setInsertedNodeList(new ArrayList<TreeData>());
         }
      }
   }
   /**
    * Unlike openInternal0, it does not check the disable-refresh flag, does not apply ignore-dirs
    * or ignore-files at the top level, and does not drop the run and archive folders. It can also
    * start below the root.
    */
   private void openAnyPathInternal0(final Shell parentShell, TreeNode<TreeData> trNode)
   {
      String prefixStr = "::openAnyPathInternal0:: ";
      
      _outLog.println(prefixStr + "ENTER");
      _outLog.println(prefixStr+"getSortAtStartup()=="+getSortAtStartup());
      // Rebuilds files that are open for editing but missing on disk before anything is compared;
      // it may disable the GUI.
      recoverOpenFiles();
      long startTimeMs = System.currentTimeMillis();
      Display currentDisp = Display.getCurrent();
      {
         // Display.getCurrent is null only off the GUI thread; the walk calls syncExec and sleeps,
         // so it is refused with a RuntimeException on the GUI thread.
         if (currentDisp == null)
         {
            _outLog.println(prefixStr+"currentDisp=null");
            ArrayList<ItemInfo> firstLevelList = getTreeItems(_dataTree, trNode, getSortAtStartup());
            // A tree with no children to compare leaves the walk without listing anything or
            // touching the counters.
            if (firstLevelList.size() == 0)
            {
               _outLog.println(prefixStr+"firstLevelList.size() == 0; EXIT");
               return;
            }
            File projectList[] = null;
            try
            {
               _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
               projectList = getLevelZeroFileList(firstLevelList);
            }
            finally
            {
               _outLog.resetCurrentLogLevel();
            }
            
            // At the top level parentInfo gets no treeData, so the root call of updateTree skips
            // the Jes, link, disabled-refresh and time-stamp checks.
            ItemInfo parentInfo = new ItemInfo();
            // While treeData is null this path only appears in log lines.
            parentInfo.fullPath = firstLevelList.get(0).treeData.getFullPath();
            Tree  iTree = _tree;
            int   level = 0;
            
            int   cnt = 0;
            
            // Marks dot-named and empty-named entries null and counts the rest. For example,
            // [/p/.git, /p/src] leaves cnt at 1.
            if (!getAllowDotFiles())
            {
               for (int ii = 0; ii < projectList.length; ii++)
               {
                  String elem = (projectList[ii]).getPath();
                  
                  TreePath elemPath = new TreePath(elem,File.separator);
                  String fname = elemPath.getLast();
                  
                  if (fname.length() > 0)
                  {
                     if (fname.substring(0, 1).equals("."))
                        projectList[ii] = null;
                     else
                        ++cnt;
                  }
                  else
                     projectList[ii] = null;
               }
            }
            // Compacting in place keeps the FilenameCompare01 order that findFileFast0 needs at
            // level zero.
            File[] purgedList;
            if (!getAllowDotFiles())
            {
               purgedList = new File[cnt];
               int ii = 0;
               for (File elem: projectList)
                  if (elem != null)
                     purgedList[ii++] = elem;
            }
            else
               purgedList = projectList;
            
            level = 0;
            // Starting from a node sets the level to that node's computed depth, so the level
            // limit and the Jes depth rule count from the real depth. A non-zero level also makes
            // updateTree use the linear findFile.
            if (trNode != null)
            {
               if (trNode.getData() == null)
                  throw new RuntimeException("::openAnyPathInternal0:: trNode.getData() == null; this should never happen; this is a bug!");
               // A node without data is treated as a broken tree and stops the refresh with an
               // exception.
               level = NodeFactory.computeLevel(trNode.getData());
               parentInfo = new ItemInfo(trNode.getData());
            }
            
            try
            {
               updateTree(this, iTree, parentShell, parentInfo, firstLevelList, purgedList, level);
            }
            catch(NodeLimitException ex) {}
            try
            {
               _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
               _outLog.println(prefixStr+"getChangeCnt()=="+getChangeCnt());
               _outLog.println(prefixStr+"getDeleteCnt()=="+getDeleteCnt());
               _outLog.println(prefixStr+"getAddCnt()=="   +getAddCnt());
               // The test reads the running totals, so changes from an earlier open on the same
               // object also trigger a notification.
               if ((getDeleteCnt() != 0) || (getAddCnt() > 0) || (getChangeCnt() > 0))
               {
                  _outLog.println(prefixStr+"case: getDeleteCnt() != 0 || getAddCnt() > 0 || getChangeCnt() > 0");
                  if (Install.mainFilesPanel != null)
                  {
                     // Compares object identity: only a walk over the panel's own widget raises
                     // the event and clears its modified mark.
                     if (Install.mainFilesPanel.getTree() == iTree)
                     {
                        _outLog.println(prefixStr+"Install.mainFilesPanel.getTree() == _tree; call sendProjectFolderModifiedEvent()");
                        Install.mainFilesPanel.sendProjectFolderModifiedEvent();
                        Install.mainFilesPanel.setTreeModified(false);
                     }
                     else
                        _outLog.println(prefixStr + "Install.mainFilesPanel.getTree() != _tree; do nothing.");
                  }
                  else
                     _outLog.println(prefixStr + "Install.mainFilesPanel == null; do nothing.");
               }
               
               long endTimeMs = System.currentTimeMillis();
               _outLog.println(prefixStr+"time to complete="+(endTimeMs-startTimeMs));
               
               _outLog.println(prefixStr+" isJesTreeRefreshed()="+isJesTreeRefreshed());
               _outLog.println(prefixStr+"isMainTreeRefreshed()="+isMainTreeRefreshed());
            }
            finally
            {
               _outLog.resetCurrentLogLevel();
            }
            _outLog.println(prefixStr + "EXIT");
         }
         else
         {
            String msg = prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                         "This should not be called in the GUI thread.";
            _outLog.println(prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                            "This should not be called in the GUI thread.");
            throw new RuntimeException(prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                                       "This should not be called in the GUI thread.");
         }
      }
   }
   /**
    * Same guards, lock and inserted-node-list reset as openAnyPathInternal, but it always starts
    * from the root of _dataTree.
    */
   private void openInternal(final Shell parentShell)
   {
      String prefixStr = "::openInternal:: ";
      if (_defaultConstrFlag)
      {
         _errLog.println(prefixStr+"detected _defaultConstrFlag==true; nothing has been initialized; EXIT");
         return;
      }
      if (_dataTree == null)
      {
         _errLog.println(prefixStr+"detected _dataTree == null; do not refresh; EXIT");
         return;
      }
      synchronized(NodeFactory.getLockObj())
      {
         if (_dataTree.isDeleted())
         {
            _errLog.println(prefixStr+"detected _dataTree.isDeleted()==true; EXIT");
            return;
         }
         try
         {
            ((TreeControl)_dataTree.getData()).setInsertedNodeList(new ArrayList<TreeData>());
            openInternal0(parentShell);
         }
         finally
         {
            ((TreeControl)_dataTree.getData()).setInsertedNodeList(new ArrayList<TreeData>());
         }
      }
   }
   private void openInternal0(final Shell parentShell)
   {
      String prefixStr = "::openInternal0:: ";
      try
      {
         _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
         _outLog.println(prefixStr + "ENTER");
         _outLog.println(prefixStr+"getSortAtStartup()=="+getSortAtStartup());
      }
      finally
      {
         _outLog.resetCurrentLogLevel();
      }
      
      recoverOpenFiles();
      TreeControl treeCtrl = (TreeControl)_dataTree.getData();
      // A tree control flagged to disable refresh ends the walk before any listing is read.
      if (treeCtrl.getDisableRefresh())
      {
         _outLog.println(prefixStr+"treeCtrl.getDisableRefresh()==true; EXIT");
         return;
      }
      
      long startTimeMs = System.currentTimeMillis();
      Display currentDisp = Display.getCurrent();
      {
         if (currentDisp == null)
         {
            _outLog.println("::openInternal0:: currentDisp=null");
            
            ArrayList<ItemInfo> firstLevelList = null;
            try
            {
               // Logging is switched off here, so the item dump below prints nothing unless the
               // logger level is changed.
               _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
               firstLevelList = getTreeItems(_dataTree, null, getSortAtStartup());
               _outLog.println("---> firstLevelList:");
               
               for (ItemInfo elem : firstLevelList)
               {
                  _outLog.println(elem.fullPath);
                  _outLog.println("-- pathInTree --> "+elem.treeData.getPathInTree());
               }
            }
            finally
            {
               _outLog.resetCurrentLogLevel();
            }
            
            File projectList[] = null;
            try
            {
               _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
               projectList = getLevelZeroFileList(firstLevelList);
            }
            finally
            {
               _outLog.resetCurrentLogLevel();
            }
            
            ItemInfo parentInfo = new ItemInfo();
            // The root parent path is the project folder; treeData stays null, so the root call
            // skips the Jes, link, disabled-refresh and time-stamp checks.
            parentInfo.fullPath = Install.projectFolder;
            Tree  iTree = _tree;
            int   level = 0;
            
            // The ignore options are applied to the top-level listing too. When nothing is left,
            // the method returns before any comparison, and existing items are not disposed.
            projectList   = removeDirs(projectList);
            projectList   = removeFiles(projectList);
            if (projectList.length == 0)
               return;
            
            int cnt = 0;
            if (projectList != null)
            {
               for (int ii = 0; ii < projectList.length; ii++)
               {
                   
                  String pathName = (projectList[ii]).getPath();
                  
                  // The suffix test also drops names that merely end in these words. For example,
                  // /p/myarchive is dropped along with /p/archive. Leading-dot names are dropped
                  // even when dot files are allowed.
                  if ((!pathName.endsWith(Install.runFolderName)) && 
                      (!pathName.endsWith("archive")) &&
                      (!Install.inputfileName(pathName).startsWith(".")))
                     cnt++;
                  else
                     projectList[ii] = null;
               }
            }
            // Compacting keeps the sorted order needed for findFileFast0.
            File purgedList[] = new File[cnt];
            int ii = 0;
            for (File elem : projectList)
               if (elem != null)
                  purgedList[ii++] = elem;
            
            _outLog.println("---> purgedList:");
            for (File elem : purgedList)
               _outLog.println(elem.getPath());
            _outLog.println("");
            level = 0;
            
            try
            {
               updateTree(this, iTree, parentShell, parentInfo, firstLevelList, purgedList, level);
            }
            catch(NodeLimitException ex) {}
            try
            {
               _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
               _outLog.println(prefixStr+"getChangeCnt()=="+getChangeCnt());
               _outLog.println(prefixStr+"getDeleteCnt()=="+getDeleteCnt());
               _outLog.println(prefixStr+"getAddCnt()=="   +getAddCnt());
               if ((getDeleteCnt() != 0) || (getAddCnt() > 0) || (getChangeCnt() > 0))
               {
                  _outLog.println(prefixStr+"case: getDeleteCnt() != 0 || getAddCnt() > 0 || getChangeCnt() > 0");
                  if (Install.mainFilesPanel != null)
                  {
                     if (Install.mainFilesPanel.getTree() == iTree)
                     {
                        _outLog.println(prefixStr+"Install.mainFilesPanel.getTree() == _tree; call sendProjectFolderModifiedEvent()");
                        Install.mainFilesPanel.sendProjectFolderModifiedEvent();
                        Install.mainFilesPanel.setTreeModified(false);
                     }
                     else
                        _outLog.println(prefixStr + "Install.mainFilesPanel.getTree() != _tree; do nothing.");
                  }
                  else
                     _outLog.println(prefixStr + "Install.mainFilesPanel == null; do nothing.");
               }
               
               long endTimeMs = System.currentTimeMillis();
               _outLog.println(prefixStr+"       time to complete=="+(endTimeMs-startTimeMs));
               _outLog.println(prefixStr+"       _totalSearchTime=="+_totalSearchTime);
               _outLog.println(prefixStr+"_totalSortFileList2Time=="+_totalSortFileList2Time);
               _outLog.println(prefixStr+"    _getTreeItemCallCnt=="+_getTreeItemCallCnt);
               
               _outLog.println(prefixStr+" isJesTreeRefreshed()="+isJesTreeRefreshed());
               _outLog.println(prefixStr+"isMainTreeRefreshed()="+isMainTreeRefreshed());
               _outLog.println(prefixStr + "EXIT");
            }
            finally
            {
               _outLog.resetCurrentLogLevel();
            }
         }
         else
         {
            String msg = prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                         "This should not be called in the GUI thread.";
            _outLog.println(prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                            "This should not be called in the GUI thread.");
            throw new RuntimeException(prefixStr + "currentDisp=!=null; throw RuntimeException. " +
                                       "This should not be called in the GUI thread.");
         }
      }
   }
   /**
    * Three plus signs per level; level 2 gives "++++++". It is used only to indent log lines.
    */
   static private String getIndentStr(int level)
   {
      String indent = "";
      for (int ii=0; ii < level; ii++)
         indent += "+++";
      return indent;
   }
   /**
    * With ignore-files on, only directories survive and an empty array comes back if none do. With
    * it off, the same array is returned unchanged.
    */
   private File[] removeFiles(File[] projectList)
   {
      String prefixStr = "::removeFiles:: ";
      if (getIgnoreFiles())
      {
         _outLog.println(prefixStr+"getIgnoreFiles()==true");
         ArrayList<File> tmpList = new ArrayList<File>(projectList.length);
         
         
         for (File elem : projectList)
               if (elem.isDirectory())
               {
                  _outLog.println(prefixStr+"element="+elem.toString());
                  tmpList.add(elem);
               }
            
         
         
         if (tmpList.size() > 0)
         {
            _outLog.println(prefixStr+"tmpList.size()=="+tmpList.size());
            File[] tempProjectList = new File[tmpList.size()];
            tempProjectList = tmpList.toArray(tempProjectList);
            return tempProjectList;
         }
         else
         {
            File[] tempProjectList = new File[tmpList.size()];
            return tempProjectList;
         }
      }
      else
      {
         _outLog.println(prefixStr+"getIgnoreDirs()==false");
         return projectList;
      }
   }
   /**
    * Mirror of removeFiles: with ignore-dirs on, only non-directories survive; otherwise the input
    * array is returned as is.
    */
   private File[] removeDirs(File[] projectList)
   {
      String prefixStr = "::removeDirs:: ";
      if (getIgnoreDirs())
      {
         _outLog.println(prefixStr+"getIgnoreDirs()==true");
         ArrayList<File> tmpList = new ArrayList<File>(projectList.length);
         
         
         for (File elem : projectList)
               if (!elem.isDirectory())
               {
                  _outLog.println(prefixStr+"element="+elem.toString());
                  tmpList.add(elem);
               }
            
         
         
         if (tmpList.size() > 0)
         {
            _outLog.println(prefixStr+"tmpList.size()=="+tmpList.size());
            File[] tempProjectList = new File[tmpList.size()];
            tempProjectList = tmpList.toArray(tempProjectList);
            return tempProjectList;
         }
         else
         {
            return new File[tmpList.size()];
         }
      }
      else
      {
         _outLog.println(prefixStr+"getIgnoreDirs()==false");
         return projectList;
      }
   }
   public miraTro.Tree<TreeData> getDataTree()
   {
      return _dataTree;
   }
   /**
    * Order at each level: level limit, parent guards, the empty-input check, descent into existing
    * folders, the parent time-stamp test, change detection, additions, applying the changes, then
    * descent into newly added folders. Existing subfolders are refreshed before their parent's own
    * changes. A parent whose time stamp is unchanged still has its subfolders visited.
    */
   public void updateTree(RefreshIFace refreshObj, Tree iTree, final Shell parentShell, ItemInfo parentInfo,
                                         ArrayList<ItemInfo> itemList, File[] fileList, int level) throws NodeLimitException
   {
      String prefixStr = "RefreshMainshellTree::updateTree:: ";
      
      _outLog.println(prefixStr+"ENTER; level=="+level);
      
      String indent = RefreshMainshellTree.getIndentStr(level);
      
      // A null listing is treated as empty, so a vanished folder still gets its items disposed by
      // getChangeList.
      if (fileList == null)
         fileList = new File[0];
      
      if (parentInfo != null)
         _outLog.println(prefixStr+"parentInfo.fullPath=="+parentInfo.fullPath);
      else
         _outLog.println(prefixStr+"parentInfo==null");
      
      _outLog.println("::updateTree:: itemList.size()=="+itemList.size());
      for (ItemInfo elem : itemList)
         _outLog.println("::updateTree:: itemList elem == "+elem.fullPath);
      
      _outLog.println("::updateTree:: fileList.length=="+fileList.length);
      for (File elem : fileList)
         _outLog.println("::updateTree:: fileList elem == "+elem.getPath());
      
      // Uses equality, so a walk that starts at a level above the limit is not stopped by this
      // test.
      if (level == refreshObj.getTreeLevelLimit())
      {
         _outLog.println("updateTree:: 0 EXIT; level=="+level);
         return;
      }
      
      // Only calls below the root carry treeData. Jes folders are not walked below level 2, link
      // nodes are never walked, and folders flagged to disable refresh are left alone.
      if (parentInfo.treeData != null)
      {
         if (parentInfo.treeData.getIsJesPath() && (level > 2))
         {
            _outLog.println("updateTree:: 1 EXIT; level=="+level);
            return;
         }
         if (parentInfo.treeData.getIsLink())
         {
            _outLog.println("updateTree:: 2 EXIT; level=="+level);
            return;
         }
         if (parentInfo.treeData.getDisableRefresh())
         {
            _outLog.println(indent + "getDisableRefresh()==true; treeData=" +
                            parentInfo.treeData.getPathInTree());
            _outLog.println("updateTree:: 3 EXIT; level=="+level);
            return;
         }
      }
      
      // Nothing in the tree and nothing on disk means nothing to compare.
      if ((itemList.size() == 0) && (fileList.length == 0))
      {
         _outLog.println("updateTree:: 4 EXIT; level=="+level);
         return;
      }
      
      _outLog.println("*** itemList.size()=="+itemList.size());
      _outLog.println("*** level=="+level);
      
      if (itemList.size() > 0)
      {
         for (ItemInfo elem : itemList)
         {
            _outLog.println(indent + "item loop; elem="+elem.fullPath);
            File nodePath = new File(elem.fullPath);
            
            boolean dirTest = false;
            // A folder is entered only when the data, the listing and the disk all agree it is a
            // directory. Level zero can binary-search because its listing is sorted by
            // FilenameCompare01. Deeper listings are not, so findFile scans them by exact string
            // match.
            if (level == 0)
               dirTest = elem.treeData.isDirectory() && findFileFast0(fileList, elem.fullPath) && nodePath.isDirectory();
            else
               dirTest = elem.treeData.isDirectory() && findFile(fileList, elem.fullPath) && nodePath.isDirectory();
            
            if (dirTest)
               {
                  // collapsed folders that were already read and have a time stamp are not descended into
                  if (elem.expanded || (elem.itemCnt == 0) || (elem.treeData.getTimeStamp() == 0))
                  {
                     _outLog.println(indent + ": do pre recursive call using parentInfo elem== " + elem.fullPath);
                     _outLog.println(indent + ": do pre recursive call using parentInfo tempFullPath== " + elem.treeData.getTempFullPath());
                     // Passing the folder's own node makes getTreeItems return that folder's
                     // current children, sorted by its saved state when sorting is on.
                     ArrayList<ItemInfo> childInfoList = getTreeItems(null, elem.treeData.getTreeNode(), refreshObj.getSortAtStartup());
                     File[] childFileList = getFileList(refreshObj, parentShell, nodePath);
                     
                     // getSkipJes in this class returns false, so this object always takes the
                     // else branch. A refreshObj that returns true skips Jes folders whose tab is
                     // open.
                     if (refreshObj.getSkipJes())
                     {
                        if (!elem.isJes || !elem.treeData.isTabOpen())
                        {
                           // The listing is put in the folder's saved sort order before it is
                           // compared at the next level.
                           if (refreshObj.getSortAtStartup())
                              childFileList = refreshObj.sortFileList(refreshObj.getDataTree(), elem.treeData, childFileList, level + 1);
                           updateTree(refreshObj, iTree, parentShell, elem, childInfoList, childFileList, level + 1);
                        }
                     }
                     else
                     {
                        if (refreshObj.getSortAtStartup())
                           childFileList = refreshObj.sortFileList(refreshObj.getDataTree(), elem.treeData, childFileList, level + 1);
                        updateTree(refreshObj, iTree, parentShell, elem, childInfoList, childFileList, level + 1);
                     }
                  }
               }
               else
               {
                  // Only level-zero items that fail the test are logged; deeper ones are passed by
                  // silently.
                  if (level == 0)
                     _outLog.println(indent + ": nodePath is not a directory; elem=" + elem.fullPath);
               }
         }
      }
      else if (fileList.length > 0)
      {
      }
      
      boolean parentTimeStampChanged = false;
      
      if (parentInfo.treeData != null)
      {
         _outLog.println("parentInfo.treeData is not null; fullPath=" + parentInfo.fullPath);
         
         File pathFile = new File(parentInfo.fullPath);
         
         // The parent was listed as a directory, so finding a file here ends the refresh with an
         // exception.
         if (!pathFile.isDirectory())
            throw new RuntimeException("::updateTree:: logic error; did not expect parentInfo to be a file");
         
         if (refreshObj.getCollectFolders())
            refreshObj.getFolderList().add(parentInfo);
         
         long time_stamp = pathFile.lastModified();
         // Example: stored time stamp 1000 and disk 1000 with 5 items means this folder is left as
         // is. The same time stamps with 0 items go on, so a folder never filled still gets its
         // children.
         if (time_stamp != parentInfo.treeData.getTimeStamp())
            parentTimeStampChanged = true;
         else
         {
            if (parentInfo.itemCnt != 0)
            {
               _outLog.println("parentInfo.treeData timestamp did not change; fullPath=" + parentInfo.fullPath+"; EXIT");
               _outLog.println("updateTree:: 5 EXIT; level=="+level);
               return;
            }
            else
               _outLog.println("parentInfo.itemCnt == 0; will attempt to update this folder.");
         }
      }
      else
         _outLog.println("parentInfo.treeData is null; fullPath=" + parentInfo.fullPath);
      
      ArrayList<ItemInfo> itemDisposeList = new ArrayList<ItemInfo>();   // filled by getChangeList()
      ArrayList<ItemInfo> itemChangedList = new ArrayList<ItemInfo>();   // filled by getChangeList()
      ArrayList<ItemInfo> itemPurgedList  = new ArrayList<ItemInfo>();   // filled by getChangeList(), read by getAdditionsList()
      
      // A changed parent time stamp makes the parent itself part of the refresh list.
      if ((parentInfo.treeData != null) && (parentTimeStampChanged))
         itemChangedList.add(parentInfo);
      
      // getChangeList must run first because getAdditionsList reads the purged list it fills to
      // skip entries the tree already has.
      getChangeList(parentShell, level, fileList, itemList, itemChangedList, itemPurgedList, itemDisposeList);
      
      ArrayList<File> addNodeList     = new ArrayList<File>();  // filled by getAdditionsList()
      ArrayList<File> addFileList     = new ArrayList<File>();  // filled by getAdditionsList()
      ArrayList<File> addJesNodeList  = new ArrayList<File>();  // filled by getAdditionsList()
      ArrayList<File> addJesFileList  = new ArrayList<File>();  // filled by getAdditionsList()
      
      // getAdditionsList sets matched slots of fileList to null, so the listing cannot be reused
      // after this call.
      getAdditionsList(refreshObj, level, fileList, itemPurgedList, addNodeList, addFileList, addJesNodeList, addJesFileList);
      
      ArrayList<ItemInfo> addedInfoList;
      
      // The returned list holds only the items actually inserted; at level zero it is always
      // empty.
      addedInfoList =  refreshObj.doAllChanges(refreshObj, parentShell, parentInfo, refreshObj.getTempDirBasePath(),
                                           level, itemDisposeList, itemChangedList,
                                           addNodeList, addFileList, addJesNodeList, addJesFileList);
      
      // New folders start with an empty child list, so every entry in them becomes an addition at
      // level+1, until the level limit stops the descent.
      for (ItemInfo elem: addedInfoList)
      {
         File nodePath = new File(elem.fullPath);
         _outLog.println(indent + "addedInfoList elem=" + elem.fullPath);
         
         if (nodePath.isDirectory())
         {
            _outLog.println(indent + ": do post recursive call with parentInfo==" + elem.fullPath);
            _outLog.println(indent + ": do post recursive call with parentInfo tempFullPath==" + elem.treeData.getTempFullPath());
            ArrayList<ItemInfo> childInfoList = new ArrayList<ItemInfo>();
            
            File[] childFileList = getFileList(refreshObj, parentShell, nodePath);
            
            if (refreshObj.getSortAtStartup())
               childFileList = refreshObj.sortFileList(refreshObj.getDataTree(), elem.treeData, childFileList, level+1);
            
            updateTree(refreshObj, iTree, parentShell, elem, childInfoList, childFileList, level+1);
         }
      }
      _outLog.println("updateTree:: 6 EXIT; level=="+level);
      return;
   }
   /**
    * A null node reads the children of the data tree's root; otherwise it reads the node's
    * children. When sorting is on, the list is sorted in place before being wrapped in ItemInfo
    * objects, so the caller sees the saved order.
    */
   public ArrayList<ItemInfo> getTreeItems(miraTro.Tree<TreeData> i_dataTree, TreeNode<TreeData> treeNode, boolean sortFileList)
   {
    
      ArrayList<TreeData> itemList;
      
      TreeData parentData = null;
      
      if (treeNode == null)
      {
         itemList   = NodeFactory.getChildList(i_dataTree);
         parentData = i_dataTree.getRootData();
      }
      else
      {
         itemList   = NodeFactory.getChildList(treeNode);
         parentData = treeNode.getData();
      }
      
      if (sortFileList)
      {
         try
         {
            _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
            // sortFileList2 does not read its tree argument, so the null tree that updateTree
            // passes here is not used.
            sortFileList2(i_dataTree, parentData, itemList);
         }
         finally
         {
            _outLog.resetCurrentLogLevel();
         }
      }
      
      ArrayList<ItemInfo> itemInfoList = new ArrayList<ItemInfo>(itemList.size());
      
      
      for (TreeData elem : itemList)
      {
         ItemInfo itemInfoX = new ItemInfo(elem);
         itemInfoList.add(itemInfoX);
      }
      
      ++_getTreeItemCallCnt;
      
      return itemInfoList;
   }
   /**
    * Sorts each existing item into one of three lists. An item missing from the listing or whose
    * file/folder kind changed goes to itemDisposeList. Every other item goes to itemPurgedList,
    * and it also goes to itemChangedList when its time stamp moved and the rules below allow a
    * refresh.
    */
   public void getChangeList(Shell parentShell, int level, File fileList[], ArrayList<ItemInfo> itemList,
                             ArrayList<ItemInfo> itemChangedList, ArrayList<ItemInfo> itemPurgedList, ArrayList<ItemInfo> itemDisposeList)
   {
      String prefixStr = "::getChangeList:: ";
      _outLog.println(prefixStr+"ENTER");
      
      _outLog.println(prefixStr+"level=="+level);
      
      _outLog.println(prefixStr+"itemList.size()=="+itemList.size());
      for (ItemInfo elem : itemList)
         _outLog.println(prefixStr+"itemList elem == "+elem.fullPath);
      
      _outLog.println(prefixStr+"fileList.length=="+fileList.length);
      for (File elem : fileList)
         _outLog.println(prefixStr+"fileList elem == "+elem.getPath());
      
      for (ItemInfo itemInfo: itemList)
      {
         File pathFile = new File(itemInfo.fullPath);
         int existId = 0;
         
         _outLog.println(prefixStr+"itemInfo.fullPath=="+itemInfo.fullPath);
         _outLog.println(prefixStr+"pathFile.getPath()=="+pathFile.getPath());
         // Only for the log; an IOException from getCanonicalPath is logged and the item is still
         // processed.
         try
         {
            _outLog.println(prefixStr+"pathFile.getCanonicalPath()=="+pathFile.getCanonicalPath());
         }
         catch (IOException ex)
         {
            _outLog.println(prefixStr+"1 pathFile.getCanonicalPath() threw exception: "+ex.getMessage());
         }
         
         boolean pathFileExists = false;
         if (level == 0)
         {
            _outLog.println(prefixStr+"case level==0; call findFileFast0().");
            pathFileExists = findFileFast0(fileList, itemInfo.fullPath);
         }
         else
         {
            _outLog.println(prefixStr+"case level=="+level+"; call findFile()");
            pathFileExists = findFile(fileList, itemInfo.fullPath);
         }
         
         if (!pathFileExists)
         {
            _outLog.println(prefixStr+"pathFileExists==false");
            
            // At level zero, the vanishing item's data is handed to
            // CloseDialogSpecific.closeSpecificDir before it is disposed. An IOException from that
            // call is logged and disposal still happens.
            if (level == 0)
            {
               try
               {
                  CloseDialogSpecific.closeSpecificDir(parentShell, itemInfo.treeData);
               }
               catch (IOException ex)
               {
                  _outLog.println(prefixStr+"dialogues.CloseDialogSpecific.closeSpecificDir threw exception: "+ex.getMessage());
               }
            }
            itemDisposeList.add(itemInfo);
         }
         else
         {
            _outLog.println(prefixStr+"pathFileExists==true");
            boolean isFileType = itemInfo.treeData.isFileDataType();
            
            // Example: the data says file but the disk now has a folder. The item is disposed, and
            // since it is not in the purged list, getAdditionsList queues the folder as new.
            if (isFileType != pathFile.isFile())
            {
               itemDisposeList.add(itemInfo);
            }
            else
            {
               long time_stamp = pathFile.lastModified();
               // Every surviving item goes here, changed or not, so it will not be added a second
               // time.
               itemPurgedList.add(itemInfo);
               
               boolean addToRefresh = false;
               
               if (!addToRefresh)
               {
                  if (pathFile.isDirectory())
                  {
                     // Collapsed folders that already have items are not refreshed even if their
                     // time stamp moved.
                     if (((itemInfo.expanded) || (itemInfo.itemCnt == 0)) &&
                         (time_stamp != itemInfo.treeData.getTimeStamp()))
                     {
                        // Jes items are refreshed only while their tab is closed, for both folders
                        // and files.
                        if (itemInfo.isJes)
                        {
                           if (!itemInfo.treeData.isTabOpen())
                           {
                              addToRefresh = true;
                           }
                        }
                        else
                        {
                           addToRefresh = true;
                        }
                     }
                  }
                  else
                  {
                     if (time_stamp != itemInfo.treeData.getTimeStamp())
                     {
                        if (itemInfo.isJes)
                        {
                           if (!itemInfo.treeData.isTabOpen())
                           {
                              addToRefresh = true;
                           }
                        }
                        else
                        {
                           addToRefresh = true;
                        }
                     }
                  }
               }
               
               if (addToRefresh)
               {
                  // XML data open for editing keeps its node as it is.
                  if (itemInfo.treeData instanceof XMLData)
                  {
                     XMLData    xmlData = (XMLData)itemInfo.treeData;
                     
                     if (!xmlData.getIsOpenForEdit())
                       itemChangedList.add(itemInfo);
                  }
                  else
                     itemChangedList.add(itemInfo);
               }
            }
         }
                           
      }
      for (ItemInfo elem : itemDisposeList)
         _outLog.println(prefixStr+"itemDisposeList elem == "+elem.fullPath);
      for (ItemInfo elem : itemChangedList)
         _outLog.println(prefixStr+"itemChangedList elem == "+elem.fullPath);
      
      _outLog.println(prefixStr + "EXIT");
      return;
   }
   /**
    * For each listed entry, applies the dot-name filter and optional path validation, then drops
    * entries already matched in the purged list by PathCmp.equals. What remains is routed into Jes
    * or plain lists, split by folder or file. Entries are queued only when level > 0, so the
    * level-zero call queues nothing.
    */
   static public void getAdditionsList(RefreshIFace refreshObj, int level, File fileList[], ArrayList<ItemInfo> itemPurgedList,
                                       ArrayList<File> addNodeList,    ArrayList<File> addFileList, 
                                          ArrayList<File> addJesNodeList, ArrayList<File> addJesFileList)
   {
      _outLog.println("::getAdditionsList:: ENTER");
      _outLog.println("::getAdditionsList:: level=="+level);
      
      for (int ii = 0; ii < fileList.length; ii++)
      {
         String            pathName       = fileList[ii].getPath();
         TreePath          fullPathNodes  = new TreePath(pathName,File.separator);
         // The path type comes from comparing the entry's path with the project folder; it decides
         // both the validator and the Jes routing.
         TreePath          projectPathNodes  = new TreePath(Install.projectFolder,File.separator);
         TreePathType      pathType       = NodeFactory.createTreePathType(projectPathNodes, fullPathNodes);
         boolean           isDir          = fileList[ii].isDirectory();
         boolean           isValid        = true;
         
         if (!refreshObj.getAllowDotFiles())
         {
            String   fname = fullPathNodes.getLast();
            
            // Runs before validation, so a dot-named entry is never checked or added.
            if ((fname.length() <= 0) || fname.substring(0, 1).equals("."))
               continue;
         }
         
         if (refreshObj.getValidatePath())
            isValid = isValidPathName(level, fullPathNodes, pathType, isDir);
         else
            isValid = true;
         
         if (isValid)
         {
            Iterator<ItemInfo> it = itemPurgedList.iterator();
            ItemInfo    itemInfo;
            while (it.hasNext())
            {
               itemInfo = it.next();
               if (PathCmp.equals(itemInfo.fullPath, pathName))
               {
                  // Clears the caller's array slot to mark the entry as already present in the
                  // tree.
                  fileList[ii] = null;
                  break;
               }
            }
            
            if (fileList[ii] != null)
            {
               if (pathType.isJes)
               {
                  // Jes entries at level zero are not queued.
                  if (level > 0)
                  {
                     if (isDir)
                     {
                        addJesNodeList.add(fileList[ii]);
                     }
                     else
                     {
                        addJesFileList.add(fileList[ii]);
                     }
                  }
               }
               else
               {
                  if (level > 0)
                  {
                     if (isDir)
                     {
                        addNodeList.add(fileList[ii]);
                     }
                     else
                     {
                        addFileList.add(fileList[ii]);
                     }
                  }
                  else
                  {
                     // Also requires level > 0, so at level zero this branch queues nothing.
                     if (pathType.isRemote && (level > 0))
                     {
                        if (isDir)
                           addNodeList.add(fileList[ii]);
                        else
                           addFileList.add(fileList[ii]);
                     }
                  }
               }
            }
         }
      }
      
      _outLog.println("::getAdditionsList::     level == "+     level);
      _outLog.println("::getAdditionsList::     addFileList.size() == "+addFileList.size());
      _outLog.println("::getAdditionsList::  addJesFileList.size() == "+addJesFileList.size());
      _outLog.println("::getAdditionsList::     addNodeList.size() == "+addNodeList.size());
      _outLog.println("::getAdditionsList::  addJesNodeList.size() == "+addJesNodeList.size());
      
      for (File elem : addNodeList)
         _outLog.println("::getAdditionsList:: addNodeList elem == "+elem.getPath());
      for (File elem : addFileList)
         _outLog.println("::getAdditionsList:: addFileList elem == "+elem.getPath());
      for (File elem : addJesFileList)
         _outLog.println("::getAdditionsList:: addJesFileList elem == "+elem.getPath());
      for (File elem : addJesNodeList)
         _outLog.println("::getAdditionsList:: addJesNodeList elem == "+elem.getPath());
      
      _outLog.println("::getAdditionsList:: EXIT");
   }
   /**
    * Any non-empty list sets the matching refreshed flag and calls disableGui; disableGui runs the
    * job only while it reports not disabled. Changes are then applied in a fixed order: removals,
    * refreshes, then insertions. Each step feeds the running counters on refreshObj.
    */
   public ArrayList<ItemInfo> doAllChanges(RefreshIFace refreshObj, final Shell parentShell, ItemInfo parentInfo, final String tempDirBasePath,
                                                              int level, ArrayList<ItemInfo> itemDisposeList, ArrayList<ItemInfo> itemChangedList,
                                                              ArrayList<File> addNodeList,    ArrayList<File> addFileList,
                                                              ArrayList<File> addJesNodeList, ArrayList<File> addJesFileList) throws NodeLimitException
   {
      int cnt;
      
      boolean doUpdate = false;
      
      if (itemDisposeList.size() > 0)
      {
         setMainTreeRefreshed(true);
         doUpdate    = true;
         disableGui();
      }
      if (itemChangedList.size() > 0)
      {
         setMainTreeRefreshed(true);
         doUpdate    = true;
         disableGui();
      }
      
      if ((addFileList.size() > 0) || (addNodeList.size() > 0))
      {
         setMainTreeRefreshed(true);
         doUpdate    = true;
         disableGui();
      }
      
      if ((addJesFileList.size() > 0) || (addJesNodeList.size() > 0))
      {
         setJesTreeRefreshed(true);
         doUpdate    = true;
         disableGui();
      }
      
      ArrayList<ItemInfo> addedInfoList = null;
      
      if (doUpdate)
      {
         cnt         = RefreshMainshellTree.guiRemoveItems(itemDisposeList);
         // The delete count is the number returned by NodeFactory.deleteNodeList for the disposed
         // nodes; removed link nodes are not counted.
         refreshObj.addToDeleteCnt(cnt);
         
         ArrayList<TreeData> validList = new ArrayList<TreeData>(itemChangedList.size());
         RefreshMainshellTree.guiRefreshItems(itemChangedList, validList, level);
         // Only data that NodeFactory.refreshNodesAndLinks puts in validList counts as changed.
         refreshObj.addToChangeCnt(validList.size());
         
         // The test uses the count after this batch is added. For example, 60 plus 3 gives 63,
         // which is below 64, so all three are kept; 62 plus 10 gives 72, so none are kept.
         if (refreshObj.getChangeCnt() < refreshObj.getChangeLimit())
         {
            ArrayList<TreeData> changedList = refreshObj.getTotalChangedList();
            
            for (TreeData elem : validList)
               changedList.add(elem);
         }
         
         if (level == 0)
            addedInfoList = new ArrayList<ItemInfo>();
         else
         {
            // Jes entries are inserted before the plain ones, and both results are merged. findLoc
            // is the opposite of sort-at-startup, so the factory looks for positions only when
            // children were not pre-sorted.
            addedInfoList = RefreshMainshellTree.guiInsertJesItems(parentShell, parentInfo, _tree, _dataTree, addJesFileList, addJesNodeList, tempDirBasePath, level, !refreshObj.getSortAtStartup());
            
            ArrayList<ItemInfo> otherAddedList = RefreshMainshellTree.guiInsertItems(parentShell, parentInfo, _tree, _dataTree, addFileList, addNodeList, tempDirBasePath, level, !refreshObj.getSortAtStartup());
            
            addedInfoList.addAll(otherAddedList);
         }
         
         refreshObj.addToAddCnt(addedInfoList.size());
      }
      else
         addedInfoList = new ArrayList<ItemInfo>();
      
      return addedInfoList;
   }
   /**
    * Runs under NodeFactory's lock. It deletes the nodes of every disposed item, then each link
    * that points back to them. For links it also disposes the SWT item on the UI thread. The tree
    * items are gathered before the links are deleted, while they can still be reached from the
    * link data. The returned count covers the main nodes only.
    */
   static public int guiRemoveItems(ArrayList<ItemInfo> disposeList)
   {
      int cnt = 0;
      synchronized(NodeFactory.getLockObj())
      {
         ArrayList<TreeNode<TreeData>> deleteList = new ArrayList<TreeNode<TreeData>>(disposeList.size());
         ArrayList<TreeNode<TreeData>> linkList   = new ArrayList<TreeNode<TreeData>>();
         ArrayList<TreeItem>           itemList   = new ArrayList<TreeItem>();
         ArrayList<TreeData>           backPtrList;
         
         
         for (ItemInfo elem: disposeList)
         {
            TreeData    tempData    = elem.treeData;
            
            deleteList.add(tempData.getTreeNode());
            
            backPtrList = tempData.getBackPtrList();
            
            for (TreeData elemY : backPtrList)
            {
               if (elemY.getIsLink())
               {
                  linkList.add(elemY.getTreeNode());
                  itemList.add(elemY.getTreeItem());
               }
            }
         }
         
         cnt = NodeFactory.deleteNodeList(deleteList);
         
         if (linkList.size() > 0)
         {
            // Each link is deleted alone by reusing one single-element list.
            ArrayList<TreeNode<TreeData>> tmpList = new ArrayList<TreeNode<TreeData>>(1);
            
            for (TreeNode<TreeData> elem: linkList)
            {
               tmpList.add(elem);
               NodeFactory.deleteLinkList(tmpList);
               tmpList.remove(0);
            }
            class DeleteItemJob implements Runnable
            {
               @Override
               public void run()
               {
                  for (TreeItem treeItem : itemList)
                  {
                     // Items that are null or already disposed are skipped, since one widget may
                     // appear more than once or be gone already.
                     if ((treeItem != null) && (!treeItem.isDisposed()))
                        treeItem.dispose();
                  }
               }
            }
            
            DeleteItemJob delItemJob = new DeleteItemJob();
            // syncExec waits until the widgets are disposed, so the method returns only after the
            // UI matches the data tree.
            MainGui.display.syncExec(delItemJob);
            
            return cnt;
         }
         
         return cnt;
      }
   }
   /**
    * Jes entries go through the same insertion path as the others.
    */
   static private ArrayList<ItemInfo> guiInsertJesItems(Shell parentShell, ItemInfo parentInfo, Tree i_tree,
                                                       miraTro.Tree<TreeData> i_dataTree,
                                                       ArrayList<File> addFileList, ArrayList<File> addNodeList,
                                                       String tempDirBasePath, int level, boolean findLoc) throws NodeLimitException
   {
      return  RefreshMainshellTree.guiInsertItems(parentShell, parentInfo, i_tree, i_dataTree, addFileList, addNodeList,
                                                 tempDirBasePath, level, findLoc);
   }
   /**
    * The parent's data must be FolderData. Folders are added first, then files, and the returned
    * list keeps that order. Each batch is checked for equal data and info counts, recorded in the
    * tree control's inserted-node list, and copied into every link that points back to the parent,
    * using the factory of the link's own tree.
    */
   static private ArrayList<ItemInfo> guiInsertItems(Shell parentShell, ItemInfo parentInfo, Tree i_tree,
                                                       miraTro.Tree<TreeData> i_dataTree,
                                                       ArrayList<File> addFileList, ArrayList<File> addNodeList,
                                                       String tempDirBasePath, int level, boolean findLoc) throws NodeLimitException
   {
      ArrayList<ItemInfo> addedInfoList = new ArrayList<ItemInfo>(addFileList.size() + addNodeList.size());
      ArrayList<ItemInfo> moreInfoList  = new ArrayList<ItemInfo>(addFileList.size());
      
      FolderData parentData = (FolderData) parentInfo.treeData;
      
      if (addNodeList.size() > 0)
      {
         ArrayList<String>     filePathList = new ArrayList<String>(addNodeList.size());
         ArrayList<TreeData>    treeDataList = new ArrayList<TreeData>(addNodeList.size());
         for (File elem:addNodeList)
            filePathList.add(elem.getPath());
         
         NodeFactory.addDirNodesToTree(parentShell, i_tree, i_dataTree, parentData, filePathList, tempDirBasePath, treeDataList, addedInfoList, findLoc);
         
         // A count mismatch between created data and returned item info stops the refresh with an
         // exception rather than leaving the two lists out of step.
         if (treeDataList.size() != addedInfoList.size())
            throw new RuntimeException("RefreshMainshellTree::guiInsertItems:: problem adding directory nodes; see log file; treeDataList.size() != itemInfoList.size()");
         
         {
            TreeControl    treeControl = (TreeControl)i_dataTree.getData();
            treeControl.getInsertedNodeList().addAll(treeDataList);
         }
         
         ArrayList<TreeData> backPtrList = parentData.getBackPtrList();
            
         ArrayList<TreeData> resultDataList = new ArrayList<TreeData>(treeDataList.size());
         for (TreeData elemX: backPtrList)
         {
            if (elemX.getIsLink())
            {
               TreeNode<TreeData> trNode = elemX.getTreeNode();
               // A link whose node is null is skipped.
               if (trNode != null)
               {
                  TreeControl treeCtrl = (TreeControl)trNode.getTree().getData();
                  
                  NodeFactory creator = treeCtrl.getFactory();
                  creator.addDirLinks((FolderData)elemX, treeDataList, resultDataList, findLoc);
               }
            }
         }
      }
      
      if (addFileList.size() > 0)
      {
         ArrayList<String>     filePathList = new ArrayList<String>(addFileList.size());
         ArrayList<TreeData>    treeDataList = new ArrayList<TreeData>(addFileList.size());
         for (File elem:addFileList)
            filePathList.add(elem.getPath());
         
         NodeFactory.addFileNodesToTree(parentData, filePathList, tempDirBasePath, treeDataList, moreInfoList, findLoc);
         
         if (treeDataList.size() != moreInfoList.size())
            throw new RuntimeException("RefreshMainshellTree::guiInsertItems:: problem adding file nodes; see log file; treeDataList.size() != itemInfoList.size()");
         
         {
            TreeControl    treeControl = (TreeControl)i_dataTree.getData();
            treeControl.getInsertedNodeList().addAll(treeDataList);
         }
         
         addedInfoList.addAll(moreInfoList);
         
         ArrayList<TreeData> backPtrList = parentData.getBackPtrList();
         
         ArrayList<TreeData> resultDataList = new ArrayList<TreeData>(treeDataList.size());
         
         for (TreeData elemX: backPtrList)
         {
            if (elemX.getIsLink())
            {
               TreeNode<TreeData> trNode = elemX.getTreeNode();
               if (trNode != null)
               {
                  TreeControl treeCtrl = (TreeControl)trNode.getTree().getData();
                  
                  NodeFactory creator = treeCtrl.getFactory();
                  creator.addFileLinks((FolderData)elemX, treeDataList, resultDataList, findLoc);
               }
            }
         }
         
         return addedInfoList;
      }
      return addedInfoList;
   }
   /**
    * Under NodeFactory's lock, collects the data of every listed item and lets
    * NodeFactory.refreshNodesAndLinks refresh the nodes and their links. It reports the ones it
    * accepted through validList.
    */
   static public void guiRefreshItems(ArrayList<ItemInfo> refreshNodeList, ArrayList<TreeData> validList, int level)
   {
      synchronized(NodeFactory.getLockObj())
      {
         ArrayList<TreeData>  refreshList = new ArrayList<TreeData>(refreshNodeList.size());
         
         for (ItemInfo elem: refreshNodeList)
         {
            TreeData    tempData    = elem.treeData;
            
            refreshList.add(tempData);
         }
         
         NodeFactory.refreshNodesAndLinks(refreshList, validList);
      }
   }
   public boolean isJesTreeRefreshed()
   {
      return _jesTreeRefreshed;
   }
   public void setJesTreeRefreshed(boolean val)
   {
      _jesTreeRefreshed = val;
   }
   public boolean isMainTreeRefreshed()
   {
      return _mainTreeRefreshed;
   }
   public void setMainTreeRefreshed(boolean val)
   {
      _mainTreeRefreshed = val;
   }
   public boolean getSkipJes()
   {
      return false;
   }
   public boolean getCollectFolders()
   {
      return _collectFolders;
   }
   public void setCollectFolders(boolean val)
   {
      _collectFolders = val;
   }
   public boolean getSortAtStartup()
   {
      return _sortAtStartup;
   }
   public void setSortAtStartup(boolean val)
   {
      _sortAtStartup = val;
   }
   public ArrayList<ItemInfo> getFolderList()
   {
      return _folderList;
   }
   public void setTreeLevelLimit(int val)
   {
      _levelLimit = val;
   }
   public int getTreeLevelLimit()
   {
      return _levelLimit;
   }
   public void setTempDirBasePath(String val)
   {
      _tempDirBasePath = val;
   }
   public String getTempDirBasePath()
   {
      return _tempDirBasePath;
   }
   public boolean getValidatePath()
   {
      return _validatePath;
   }
   public void setValidatePath(boolean value)
   {
      _validatePath = value;
   }
   public void setAllowDotFiles(boolean value)
   {
      _allowDotFiles = value;
   }
   public boolean getAllowDotFiles()
   {
      return _allowDotFiles;
   }
   public void setIgnoreDirs(boolean value)
   {
      _ignoreDirs = value;
   }
   public boolean getIgnoreDirs()
   {
      return _ignoreDirs;
   }
   public void setIgnoreFiles(boolean value)
   {
      _ignoreFiles = value;
   }
   public boolean getIgnoreFiles()
   {
      return _ignoreFiles;
   }
   /**
    * Runs the disable job at most while it reports itself not disabled. It first waits 100 ms, and
    * an interrupt during the wait is ignored. syncExec then blocks until the job has run on the UI
    * thread.
    */
   public void disableGui()
   {
      if ((_disableJob != null) && (!_disableJob.getDisabled()))
      {
         try
         {
            _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            long sleepTime = 100;
            _outLog.println("::disableGui:: call Thread.sleep() for "+sleepTime+" seconds before calling syncExec(_disableJob)");
            Thread.sleep(sleepTime);
         }
         catch (InterruptedException ex)
         {}
         finally
         {
            _outLog.resetCurrentLogLevel();
         }
         MainGui.display.syncExec(_disableJob);
      }
   }
   /**
    * Copies the list into an array and delegates to GetItemsJob.createItemInfoList.
    */
   static public ArrayList<ItemInfo> createItemInfoList(ArrayList<TreeItem> itemList)
   {
      TreeItem[] tiList = itemList.toArray(new TreeItem[itemList.size()]);
      return createItemInfoList(tiList);
   }
   static public ArrayList<ItemInfo> createItemInfoList(TreeItem itemList[])
   {
      return GetItemsJob.createItemInfoList(itemList);
   }
   static public void printTimeStamp(String txt, long time_ms)
   {
      SimpleDateFormat    sdf;
      GregorianCalendar   calendar;
      String              date;
      
      sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss",Locale.US);
      calendar = new GregorianCalendar (TimeZone.getTimeZone("US/Central"));
      calendar.setTimeInMillis(time_ms);
      date = sdf.format(calendar.getTime());
      if (date.equals("1970-01-01 00:00:00"))
         date = "0000-00-00 00:00:00";
   }
   public String getSortMetaInfo(String folderName)
   {
      return "";
   }
   /**
    * Sorts the given array in place, folders first, then by path.
    */
   public File[] sortFileList(File[] fileList)
   {
      return sortFiles(fileList);
   }
   /**
    * Builds a temporary TreeData for each entry so the TreeData comparators can be used, and picks
    * a comparator from the folder's saved sort state. It then returns new File objects in that
    * order, made from each data's full path. The input array is not reordered.
    */
   public File[] sortFileList(miraTro.Tree<TreeData> dataTree, TreeData parentData, File[] fileList, int level)
   {
      String prefixStr = "RefreshMainshellTree::sortFileList:: ";
      _outLog.println(prefixStr+"ENTER");
      _outLog.println(prefixStr+"parentData=="+parentData.getFullPath());
      Comparator<TreeData>    fileCompare = null;
      File                    sortedList[];
      FolderData              folderData = (FolderData)parentData;
      boolean                 foundSortOrder = false;
      
      try
      {
         // An InvalidRValue is logged, and the sort falls back to ascending name order, just as if
         // no state were saved.
         foundSortOrder = MainshellFilesPanel.readSortState(folderData);
      }
      catch (InvalidRValue ex)
      {
         _outLog.println("sortFileList:: InvalidRValue caught; msg=="+ex.getMessage());
      }
      TreeData treeDataList[] = new TreeData[fileList.length];
      
      int ii = 0;
      String tempWorkDir = getTempDirBasePath();
      for (File elem : fileList)
      {
         if (elem.isDirectory())
         {
            String tempFullPathStr = null;
            
            // A parent without a temporary path puts each folder straight under the temp base;
            // otherwise NodeFactory.determineTempDirectory chooses the location.
            if (parentData.getTempFullPath() == null)
               tempFullPathStr = tempWorkDir + File.separator + elem.getName();
            else
               tempFullPathStr = NodeFactory.determineTempDirectory(dataTree, (FolderData)parentData, elem.getPath(), tempWorkDir);
            
            treeDataList[ii] = NodeFactory.createDirNodeDataSimple(parentData, elem, tempFullPathStr, level, tempWorkDir);
         }
         else
         {
            treeDataList[ii] = NodeFactory.createFileNodeDataSimple(parentData, elem, tempWorkDir);
         }
         // Any entry the factory cannot build stops the sort with an exception.
         if (treeDataList[ii] == null)
            throw new RuntimeException(prefixStr + "ii="+ii+"; treeDataList[ii]==null");
         
         if (treeDataList[ii].getPathInTreeNodes().size() > 0)
            _outLog.println(prefixStr+"treeDataList["+ii+"]=="+treeDataList[ii].getPathInTreeNodes().getLast());
         else
            _outLog.println(prefixStr+"treeDataList["+ii+"]==");
         ii++;
      }
      
      
      // Once descending or ascending is chosen, the key is picked with priority type, then name,
      // then size, then date. Name order is the fallback when no key is set.
      if (foundSortOrder)
      {
         _outLog.println(prefixStr+"foundSortOrder==true");
         
         if (folderData.getDscendingOrder())
         {
            _outLog.println(prefixStr+"getDscendingOrder()==true");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareDsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareDsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareDsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
         }
         else
         {
            _outLog.println(prefixStr+"getDscendingOrder()==false");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareAsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareAsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareAsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
         }
      }
      else
      {
         _outLog.println(prefixStr+"foundSortOrder==false");
         fileCompare  = new NameCompareAsc();
      }
      
      sortedList = new File[fileList.length];
      
      TreeData tdSortedList[] = sortFiles(treeDataList, fileCompare);
      
      ii = 0;
      for (TreeData elem: tdSortedList)
      {
         sortedList[ii] = new File(elem.getFullPath());
         _outLog.println(prefixStr+"sortedList["+ii+"]=="+sortedList[ii].getPath());
         ii++;
      }
      
      _outLog.println(prefixStr+"EXIT");
      return sortedList;
   }
   /**
    * Same steps and comparator choice as sortFileList; it reads the saved sort state and returns a
    * new File array in that order.
    */
   public File[] sortFileList1(miraTro.Tree<TreeData> dataTree, TreeData parentData, File[] fileList, int level)
   {
      String prefixStr = "RefreshMainshellTree::sortFileList1:: ";
      _outLog.println(prefixStr+"ENTER");
      _outLog.println(prefixStr+"parentData=="+parentData.getFullPath());
      Comparator<TreeData>    fileCompare = null;
      File                    sortedList[];
      FolderData              folderData = (FolderData)parentData;
      boolean                 foundSortOrder = false;
      
      try
      {
         foundSortOrder = MainshellFilesPanel.readSortState(folderData);
      }
      catch (InvalidRValue ex)
      {
         _outLog.println("sortFileList:: InvalidRValue caught; msg=="+ex.getMessage());
      }
      TreeData treeDataList[] = new TreeData[fileList.length];
      
      int ii = 0;
      String tempWorkDir = getTempDirBasePath();
      for (File elem : fileList)
      {
         if (elem.isDirectory())
         {
            String tempFullPathStr = null;
            
            if (parentData.getTempFullPath() == null)
               tempFullPathStr = tempWorkDir + File.separator + elem.getName();
            else
               tempFullPathStr = NodeFactory.determineTempDirectory(dataTree, (FolderData)parentData, elem.getPath(), tempWorkDir);
            
            treeDataList[ii] = NodeFactory.createDirNodeDataSimple(parentData, elem, tempFullPathStr, level, tempWorkDir);
         }
         else
         {
            treeDataList[ii] = NodeFactory.createFileNodeDataSimple(parentData, elem, tempWorkDir);
         }
         if (treeDataList[ii] == null)
            throw new RuntimeException(prefixStr + "ii="+ii+"; treeDataList[ii]==null");
         
         if (treeDataList[ii].getPathInTreeNodes().size() > 0)
            _outLog.println(prefixStr+"treeDataList["+ii+"]=="+treeDataList[ii].getPathInTreeNodes().getLast());
         else
            _outLog.println(prefixStr+"treeDataList["+ii+"]==");
         ii++;
      }
      
      
      if (foundSortOrder)
      {
         _outLog.println(prefixStr+"foundSortOrder==true");
         
         if (folderData.getDscendingOrder())
         {
            _outLog.println(prefixStr+"getDscendingOrder()==true");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareDsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareDsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareDsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
         }
         else
         {
            _outLog.println(prefixStr+"getDscendingOrder()==false");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareAsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareAsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareAsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
         }
      }
      else
      {
         _outLog.println(prefixStr+"foundSortOrder==false");
         fileCompare  = new NameCompareAsc();
      }
      
      sortedList = new File[fileList.length];
      
      TreeData tdSortedList[] = sortFiles(treeDataList, fileCompare);
      
      ii = 0;
      for (TreeData elem: tdSortedList)
      {
         sortedList[ii] = new File(elem.getFullPath());
         _outLog.println(prefixStr+"sortedList["+ii+"]=="+sortedList[ii].getPath());
         ii++;
      }
      
      _outLog.println(prefixStr+"EXIT");
      return sortedList;
   }
   /**
    * Sorts the existing child data in place with the comparator picked from the folder's saved
    * sort state, using the same rules as sortFileList. It also stores that comparator on the
    * folder, then adds the time taken to _totalSortFileList2Time.
    */
   public void sortFileList2(miraTro.Tree<TreeData> dataTree, TreeData parentData, ArrayList<TreeData> childList)
   {
      String prefixStr = "RefreshMainshellTree::sortFileList2:: ";
      _outLog.println(prefixStr+"ENTER");
      _outLog.println(prefixStr+"parentData=="+parentData.getFullPath());
      long startTimeMs0 = System.currentTimeMillis();
      Comparator<TreeData>    fileCompare = null;
      FolderData              folderData = (FolderData)parentData;
      boolean                 foundSortOrder = false;
      
      try
      {
         foundSortOrder = MainshellFilesPanel.readSortState(folderData);
      }
      catch (InvalidRValue ex)
      {
         _outLog.println("sortFileList:: InvalidRValue caught; msg=="+ex.getMessage());
      }
      
      if (foundSortOrder)
      {
         _outLog.println(prefixStr+"foundSortOrder==true");
         
         if (folderData.getDscendingOrder())
         {
            _outLog.println(prefixStr+"getDscendingOrder()==true");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareDsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareDsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareDsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareDsc();
            }
         }
         else
         {
            _outLog.println(prefixStr+"getDscendingOrder()==false");
            if (folderData.getTypeSequence())
            {
               _outLog.println(prefixStr+"TypeCompare");
               fileCompare  = new TypeCompareAsc();
            }
            else if (folderData.getNameSequence())
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
            else if (folderData.getSizeSequence())
            {
               _outLog.println(prefixStr+"SizeCompare");
               fileCompare  = new SizeCompareAsc();
            }
            else if (folderData.getDateSequence())
            {
               _outLog.println(prefixStr+"TimeCompare");
               fileCompare  = new TimeCompareAsc();
            }
            else
            {
               _outLog.println(prefixStr+"NameCompare");
               fileCompare  = new NameCompareAsc();
            }
         }
      }
      else
      {
         _outLog.println(prefixStr+"foundSortOrder==false");
         fileCompare  = new NameCompareAsc();
      }
      
      // The folder keeps the comparator picked here for later use by its own code.
      folderData.setComparator(fileCompare);
      
      Collections.sort(childList, fileCompare);
      
      long endTimeMs0 = System.currentTimeMillis();
      _totalSortFileList2Time += (endTimeMs0-startTimeMs0);
      _outLog.println(prefixStr+"EXIT");
      return;
   }
   /**
    * Sorts the given array in place with FilenameCompare00, folders first, and returns the same
    * array.
    */
   static public File[] sortFiles(File[] fileList)
   {
      File returnList[] = null;
      
      Comparator<File>  fileCompare = new Comparator<File>()
      {
         public int compare(File o1, File o2)
         {
            String val1 = o1.getPath();
            String val2 = o2.getPath();
            
            if (o1.isDirectory() && !o2.isDirectory())  return -1;
            if (!o1.isDirectory() && o2.isDirectory())  return 1;
            
            return PathCmp.compare(val1, val2);
         }
      };
      
      FilenameCompare00 fnameCompare;
      
      fnameCompare = new FilenameCompare00();
      
      Arrays.sort(fileList, fnameCompare);
      
      return fileList;
   }
   
   /**
    * Sorts the given array in place with the given comparator and returns that array.
    */
   static public File[] sortFiles(File[] fileList,Comparator<File> fileCompare,int dummy)
   {
      File returnList[] = null;
      
      Arrays.sort(fileList, fileCompare);
     
      return fileList;
   }
   /**
    * In-place sort of TreeData; the returned array is the argument itself.
    */
   static public TreeData[] sortFiles(TreeData[] fileList, Comparator<TreeData> fileCompare)
   {
      TreeData returnList[] = null;
      
      Arrays.sort(fileList, fileCompare);
     
      return fileList;
   }
   /**
    * The path type picks one validator, tested in the order Jes, remote, file system, then
    * project. Each validator sees only the last name in the path, the level and whether it is a
    * folder.
    */
   static public boolean isValidPathName(int level, TreePath fullPathNodes, TreePathType pathType, boolean isDir)
   {
      boolean isValid = false;
      if (pathType.isJes)
      {
         String lastNode = fullPathNodes.getLast();
         isValid = NodeFactory.isValidJesNode(level, lastNode, isDir);
      }
      else if (pathType.isRemote)
      {
         String lastNode = fullPathNodes.getLast();
         isValid = NodeFactory.isValidRemoteNode(level, lastNode, isDir);
      }
      else if (pathType.isFileSys)
      {
         String lastNode = fullPathNodes.getLast();
         isValid = NodeFactory.isValidFileSysNode(level, lastNode, isDir);
      }
      else
      {
         String lastNode = fullPathNodes.getLast();
         isValid = NodeFactory.isValidProjectNode(level, lastNode, isDir);
      }
      
      return isValid;
   }
   /**
    * When path validation is on, the remote folder is filled from the active directory list
    * instead of the disk. Any other folder is listed through the current name filter. A null
    * listing becomes empty. The ignore-dirs and ignore-files options apply last, and the elapsed
    * time is added to _totalSearchTime.
    */
   public File[] getFileList(RefreshIFace refreshObj, Shell parentShell, File nodePath)
   {
      String prefixStr = "RefreshMainshellTree::getFileList:: ";
      long startTimeMs0 = System.currentTimeMillis();
      File childFileList[] = null;
      if (refreshObj.getValidatePath() && (PathCmp.equals(nodePath.getPath(), Install.remoteDir.getPath())))
      {
         _outLog.println(prefixStr+"nodePath!=" + nodePath.getPath());
         childFileList  = getRemoteLibsFileList(parentShell);
      }
      else
      {
         // The filter also tests folder names, so with a filter set, subfolders are listed only
         // when their names end with one of the suffixes.
         childFileList = nodePath.listFiles(_new_filter);
         if (childFileList == null)
            childFileList = new File[0];
      }
      if (childFileList.length > 0)
      {
         childFileList   = removeDirs(childFileList);
         childFileList   = removeFiles(childFileList);
      }
      long endTimeMs0 = System.currentTimeMillis();
      _totalSearchTime += (endTimeMs0-startTimeMs0); 
      return childFileList;
   }
   /**
    * Reads each control shell's data on the UI thread, since widget data has to be read there. It
    * then checks off that thread for XML data, held directly or through a TextEditor, that is open
    * for editing but missing on disk. Each such file is rebuilt with
    * ShellEditPrg.createOriginalFileFromTemp, and the GUI is disabled once before the first
    * rebuild.
    */
   public void recoverOpenFiles()
   {
      String prefixStr = "::recoverOpenFiles:: ";
      
      try
      {
         _outLog.println(prefixStr + "ENTER");
         
         boolean doOnce = true;
         FileSystem fileSys = FileSystems.getDefault();
         
         ArrayList<Shell> instanceList = Install.mainGui.getControlList();
         ArrayList<Object> objList = new ArrayList<Object>(instanceList.size());
         MainGui.display.syncExec(
            new Runnable()
            {
               @Override
               public void run()
               {
                  for (Shell elem : instanceList)
                  {
                     Object  sData = elem.getData();
                     objList.add(sData);
                  }
               }
            });
         
         _outLog.println(prefixStr+"objList.size()=="+objList.size());
         
         for (Object elem : objList)
         {
            XMLData xmlData = null;
            if (elem instanceof XMLData)
               xmlData = (XMLData)elem;
            else if (elem instanceof TextEditor)
            {
               TextEditor textEd = (TextEditor)elem;
               xmlData = textEd.getXmlData();
            }
            if (xmlData != null)
            {
               _outLog.println(prefixStr+"xmlData.getFullPath()=="+xmlData.getFullPath());
               try
               {
                  Path fullPath  = fileSys.getPath(xmlData.getFullPath());
                  
                  if ((xmlData.getIsOpenForEdit()) && (!Files.exists(fullPath)))
                  {
                     if (doOnce)
                     {
                        disableGui();
                        doOnce = false;
                     }
                     ShellEditPrg.createOriginalFileFromTemp(xmlData);
                  }
               }
               catch (IOException ex)
               {
                  String msg = "::recoverOpenFiles:: IOException caught: " + ex.getMessage();
                  Guilog.err_println(msg);
               }
            }
         }
      }
      finally
      {
         _outLog.println(prefixStr + "EXIT");
      }
   }
   
   /**
    * Takes the first string of each pair from ActiveDirlistManager.getOpenFileList as a path; the
    * list file name comes from Install.getRemoteDirList.
    */
   static public File[] getRemoteLibsFileList(Shell parentShell)
   {
      String prefixStr = "::getRemoteLibsFileLis:: ";
      {
         String            listFileName = Install.getRemoteDirList();
         
         ArrayList<Pair<String, String>> fileList = ActiveDirlistManager.getOpenFileList(parentShell, listFileName);
         File[] finalList = new File[fileList.size()];
         
         int ii = 0;
         for (Pair<String, String> elem : fileList)
         {
            finalList[ii++] = new File(elem.first);
         }
         
         return finalList;
      }
   }
   public void addToDeleteCnt(int value)
   {
      _dataDeletedCnt += value;
   }
   public void addToAddCnt(int value)
   {
      _dataAddedCnt += value;
   }
   public void addToChangeCnt(int value)
   {
      _dataChangedCnt += value;
   }
   
   public int getDeleteCnt()
   {
      return _dataDeletedCnt;
   }
   public int getAddCnt()
   {
      return _dataAddedCnt;
   }
   public int getChangeCnt()
   {
      return _dataChangedCnt;
   }
   public int getChangeLimit()
   {
      return _changedLimit;
   }
   public ArrayList<TreeData> getTotalChangedList()
   {
      return _totalChangedList;
   }
   /**
    * Accepts a name when it ends with any listed suffix, ignoring case. For example, [".xml"]
    * accepts "A.XML" and rejects "a.txt". A null list accepts everything, and an empty list
    * accepts nothing.
    */
   public class MyFileNameFilter implements FilenameFilter
   {
      private ArrayList<String> typeArray;
      
      public MyFileNameFilter(ArrayList<String> i_typeArray)
      {
         typeArray = i_typeArray;
      }
      
      public boolean accept(File dir, String name)
      {
         if (typeArray == null)
            return true;
         for (int j0 = 0; j0 < typeArray.size(); j0++)
         {
            String tempType = typeArray.get(j0).toUpperCase();
            String tempName = name.toUpperCase();
            if (tempName.endsWith(tempType))
               return true;
         }
         return false;
      }
   }
   /**
    * Linear scan with exact String equality, so two spellings of one path that PathCmp would treat
    * as equal do not match here.
    */
   private boolean findFile(File fileList[], String fullPath)
   {
      boolean found = false;
      
      for (File elem : fileList)
      {
         if (fullPath.equals(elem.getPath()))
         {
            found = true;
            break;
         }
      }
      return found;
   }
   /**
    * Binary search is correct only when fileList is sorted by FilenameCompare01, as the level-zero
    * listings are. A negative position means the path is absent.
    */
   private boolean findFileFast0(File fileList[], String fullPath)
   {
      FilenameCompare01 comp = new FilenameCompare01();
      File testFile = new File(fullPath);
      
      int pos = Arrays.binarySearch(fileList, testFile, comp);
      if (pos < 0)
         return false;
      else
         return true;
   }
   /**
    * Replaces the tree control's inserted-node list with an empty one under the refresh lock; if a
    * refresh holds the lock, it logs and leaves the list as it is.
    */
   static public void clearInsertedNodeList(miraTro.Tree<TreeData> dataTree)
   {
      boolean lockAcquired = true;
      try
      {
         Install.refreshLock.acquireLock();
         TreeControl    treeControl = (TreeControl)dataTree.getData();
         
         treeControl.setInsertedNodeList(new ArrayList<TreeData>());
      }
      catch (GuiBusyException ex)
      {
         lockAcquired = false;
         _outLog.println(":: clearInsertedNodeList; refresh is busy.");
         return;
      }
      finally
      {
         if (lockAcquired)
            Install.refreshLock.releaseLock();
      }
   }
}
