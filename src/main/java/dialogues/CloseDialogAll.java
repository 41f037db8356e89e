/*
 * Asks the user to confirm closing every open directory and, on Yes, closes them all, driving a
 * MessageActionDialog inside the thread-aware DialogForThread base. The Yes button runs
 * doCloseDirectories. That method disables the shell, then on a worker thread or the existing job
 * loop runs closeWidgetSelected and finally disposes the dialog shell. closeWidgetSelected first
 * closes viewer tabs through closeCTabs, then gives each open editor shell its save prompt. Under
 * the NodeFactory lock it then deletes each open directory's temp copy, drops it from the
 * active-directory list and removes its tree nodes. It ends by offering to send any pending
 * update-history entries.
 */
package dialogues;

import torveVia.JobLoop;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import panels.SearchResultCTab;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

public class CloseDialogAll extends DialogForThread {

   private static final String _classStr = "CloseDialogAll";
   /**
    * Taken from getParent() after the super constructor runs; it is passed to the active-dir,
    * history and sync helpers as their owner shell.
    */
   private final Shell parent;
   private final Display _display;
   /**
    * Only ever assigned here, in cancelSelected, and then only to null.
    */
   private Object result;
   private String message;
   /**
    * hityes is set only when the inner dialog returns 1, and cancelSelected clears it; hitno and
    * hitcancel are set only by cancelSelected, while hityesAll and hitnoAll keep their constructor
    * value.
    */
   private boolean hityes;
   private boolean hityesAll;
   private boolean hitno;
   private boolean hitnoAll;
   private boolean hitcancel;
   /**
    * Built inside OpenJob; it stays null when the job returns early because the parent shell is
    * disposed, and open() checks for that case.
    */
   private MessageActionDialog _msgActionDialog;



   public CloseDialogAll(Shell parent, int style) {

      super(parent, style);
      this.parent = getParent();
      _display = parent.getDisplay();
      setText("Close All Directories");
      setMessage("Do you want to close all directories?");
      hityes = false;
      hityesAll = false;
      hitno = false;
      hitnoAll = false;
      hitcancel = false;
      _msgActionDialog = null;

   }

   public CloseDialogAll(Shell parent) {

      // The default style is a modal dialog with title-bar trim and the question icon.
      this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.ICON_QUESTION);
   }

   public void setMessage(String message) {

      this.message = message;
   }

   public String getMessage() {

      return this.message;
   }

   /**
    * Makes the dialog visible.
    */

   public void open() {

      final String prefixStr = "CloseDialogAll::open:: ";
      class OpenJob implements Runnable {

         @Override
         public void run() {

            if (getParent().isDisposed()) {
               Guilog.out_println("CloseDialogAll::open:: getParent().isDisposed() == true; EXIT");
               return;
            }
            Display display = getParent().getDisplay();

            // Button index 0 is No and index 1 is Yes, so a result of 1 and setButtonJob(1, ...)
            // both refer to Yes; defaultFocus 0 puts the initial focus on No.
            String[] buttonTxt = new String[2];
            buttonTxt[0] = "  &No   ";
            buttonTxt[1] = "  &Yes   ";
            int defaultFocus = 0;
            boolean centerDialog = true;
            int sysImgConst = SWT.ICON_QUESTION;
            _msgActionDialog = new MessageActionDialog(getParent(), getStyle(), getText(), getMessage(),
                  buttonTxt, defaultFocus, centerDialog,
                  sysImgConst);
            _msgActionDialog.setUseBeep(true);
            _msgActionDialog.setDoLoop(false);
            final boolean openDialog = false;
            // The inner dialog is told not to register itself; its shell is adopted as this
            // dialog's shell and this outer instance is registered instead.
            _msgActionDialog.setAddInstance(false);
            _msgActionDialog.open(null, openDialog);
            setDialogShellSuper(_msgActionDialog.getDialogShell());
            addInstance(CloseDialogAll.this);

            // The image's lifetime is tied to the dialog shell through a dispose listener that
            // receives the image.
            ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator +
                  "logo_mini_icon_64.bmp");
            getDialogShell().setImage(image.getResource());

            getDialogShell().addDisposeListener(new ImageDisposeListener(image));

            // The close work is started from the Yes button itself, so it begins while the dialog
            // is still up; doCloseDirectories later disposes the dialog shell.
            Runnable yesButtonJob = new Runnable() {

               @Override
               public void run() {

                  doCloseDirectories();

               }

            };
            _msgActionDialog.setButtonJob(1, yesButtonJob);

         }

      }

      OpenJob openJob = new OpenJob();
      super.open(openJob);

      if (_msgActionDialog == null) {
         // display is disposed
         Guilog.out_println("CloseDialogAll::open:: _msgAction == null");
         cancelSelected();
         return;
      }

      Guilog.out_println("CloseDialogAll::open:: _msgAction.getResult()=" + _msgActionDialog.getResult());

      // Any result other than 1, such as No or closing the window, is treated as cancel.
      if (_msgActionDialog.getResult() == 1) {

         Guilog.out_println("CloseDialogAll::open:: _msgAction.getResult() == 1");
         hityes = true;

      } else {
         cancelSelected();
      }

      Guilog.out_println("CloseDialogAll::open:: EXIT");

   }

   /**
    * Deletes depth-first, so each subdirectory is emptied before its own delete. The return value
    * reflects only the final delete of dir, because failures on children are ignored. A missing
    * dir gives false. listFiles returns null for a plain file or an unreadable directory, and then
    * dir is deleted directly. Example: a temp dir holding a.txt and sub/b.txt ends with b.txt,
    * sub, a.txt and then the dir removed, and the method returns true.
    */
   public boolean recursiveDeleteDirs(File dir) {

      if (dir.exists()) { //don't care if it doesn't exist!

         File[] files = dir.listFiles();
         if (files == null) {
            return (dir.delete());
         }
         for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
               recursiveDeleteDirs(files[i]); //recursive delete
            } else {
               files[i].delete(); //delete normal file
            }
         }
      }

      return (dir.delete());

   }

   public void closeWidgetSelected() {

      final String prefixStr = "CloseDialogAll::closeWidgetSelected:: ";
      Guilog.out_println("CloseDialogAll::closeWidgetSelected:: ENTER");

      // Display.getCurrent() is null off the UI thread; the result is only logged.
      if (Display.getCurrent() == null) {
         Guilog.out_println("CloseDialogAll::closeWidgetSelected:: *** in worker thread ***");
      } else {
         Guilog.out_println("CloseDialogAll::closeWidgetSelected:: *** in gui thread ***");
      }

      String emsg = "";
      String tempFullPath;

      // Tabs are closed before the editor shells are prompted and before the directories they show
      // are deleted.
      closeCTabs();
      ArrayList<Shell> editorShellList = Install.mainGui.getControlList();
      // One CloseAllDialog instance is shared by every exitCloseDialog call in the loop below.
      CloseAllDialog closeAllDlg = new CloseAllDialog(Install.mainGui.shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
            "Do you want to save your changes to the original file?");

      for (Shell openShell : editorShellList) {

         if (openShell.isDisposed()) {
            // editor shell already disposed.
            continue;
         }

         // An IOException from one editor does not stop the loop; its message is appended to emsg
         // and reported once at the end.
         try {
            ExitDialog.exitCloseDialog(openShell, closeAllDlg);
            continue;
         } catch (IOException ex) {
            String msg = ex.getMessage() + System.lineSeparator();
            emsg = emsg + msg;
         }

      }

      // The lock is held for the whole walk, so the tree instance lists and child lists are read
      // and deleted as one step with respect to other holders of the same lock object.
      synchronized (NodeFactory.getLockObj()) {

         TreeData remoteLibsData = null;

         for (Tree<TreeData> treeX : NodeFactory.getTreeInstanceList()) {
            Guilog.out_println("CloseDialogAll::closeWidgetSelected:: process treeX=" + treeX.getRootData().getFullPath());
            // A tree already marked deleted aborts the whole close with a RuntimeException,
            // leaving later trees and the history step unprocessed.
            if (treeX.isDeleted()) {
               throw new RuntimeException("CloseDialogAll:: Install.mainFilesPanel.getDataTree().isDeleted() == true; EXIT");
            }

            ArrayList<TreeData> childList = NodeFactory.getChildList(treeX);

            ArrayList<TreeNode<TreeData>> closeList = new ArrayList<TreeNode<TreeData>>(childList.size());


            for (TreeData elem : childList) {

               // Only the last child with the remote flag is remembered; that child is still
               // closed like the others, and its own children are handled after this loop.
               if (elem.getRemoteFlag()) {
                  remoteLibsData = elem; // this is processed last.
               }
               tempFullPath = elem.getTempFullPath();
               String fullPath = elem.getFullPath();

               recursiveDeleteDirs(new File(tempFullPath));
               File activeDir = new File(Install.openDirsList);
               Guilog.out_println("CloseDialogAll::closeWidgetSelected:: Install.finalExit==" + Install.finalExit);
               // During final exit the active-directory list is left untouched.
               if (!Install.finalExit) { // don't need to remove from active dirs list if final exit is in process
                  Guilog.out_println("CloseDialogAll::closeWidgetSelected:: remove from active dir tempFullPath="
                        + tempFullPath);
                  ActiveDirlistManager activeDirManager = new ActiveDirlistManager();
                  activeDirManager.removeActiveDir(parent, activeDir, fullPath, tempFullPath);
               }
               closeList.add(elem.getTreeNode());

            }
            // Remote children go through the same delete and unlist steps, but against the remote
            // directory list file. Their nodes are deleted before the parent list.
            if (remoteLibsData != null) {
               ArrayList<TreeData> remoteList = NodeFactory.getChildList(remoteLibsData);
               ArrayList<TreeNode<TreeData>> remoteCloseList = new ArrayList<TreeNode<TreeData>>(remoteList.size());

               for (TreeData elem : remoteList) {

                  tempFullPath = elem.getTempFullPath();
                  String fullPath = elem.getFullPath();

                  recursiveDeleteDirs(new File(tempFullPath));
                  final File activeDir = new File(Install.getRemoteDirList());
                  Guilog.out_println("CloseDialogAll::closeWidgetSelected:: Install.finalExit==" + Install.finalExit);
                  if (!Install.finalExit) { // don't need to remove from active dirs list if final exit is in process
                     Guilog.out_println("CloseDialogAll::closeWidgetSelected:: remove from active dir tempFullPath="
                           + tempFullPath);
                     ActiveDirlistManager activeDirManager = new ActiveDirlistManager();
                     activeDirManager.removeActiveDir(parent, activeDir, fullPath, tempFullPath);
                  }

                  remoteCloseList.add(elem.getTreeNode());

               }
               // Cleared so the next tree in the outer loop does not process the same remote entry
               // again.
               remoteLibsData = null; // reset

               NodeFactory.deleteNodeList(remoteCloseList);

            }

            NodeFactory.deleteNodeList(closeList);

         }

      }

      // The pending-update log lives in the history directory, and its working copy uses the same
      // path with ".temp~" appended.
      String remote_logOriginal = Install.historyDir.toString() + File.separator +
            Install.mfUpdateLog;
      String remote_logList = remote_logOriginal + ".temp~";

      File remote_logListFile = new File(remote_logList);
      // A leftover copy from an earlier run is removed before a fresh copy is made below.
      if (remote_logListFile.exists()) {
         remote_logListFile.delete();
      }

      HistoryFileManager fileManager = new HistoryFileManager();
      String[] remoteList = fileManager.loadFileStringArray(parent, remote_logOriginal, true, false);
      // The sync dialog appears only when the log has at least one entry.
      if (remoteList.length > 0) {

         boolean update = true;
         boolean verify = false;
         boolean archive = true;
         ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(getDialogShell(),
               SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, "Synchronize with z/OS");
         selectionDialog.setAction_button(" Send ");
         selectionDialog.setAction_button_tip("button selects all checked items to be sent to z/OS. Unchecked items are retained in the updates history file.");
         selectionDialog.setCancel_button("Keep for Later");
         selectionDialog.setCancel_button_tip("button inhibits Send. All items are retaind in the updates history file.");
         // The dialog and the sync step are given the copy's path, not the original history file.
         FileService.copyFile(new File(remote_logOriginal), new File(remote_logList));
         boolean sync_zOS = selectionDialog.openAddOff(remote_logList);

         if (sync_zOS) {
            ExitDialog.syncWithZos(parent, remote_logList);
         }

      }

      // All collected IOException messages are shown together, one per line.
      if (emsg.length() > 0) {
         TroubleWidget.open("CloseDialogAll:: IOExceptions Caught." + System.lineSeparator() + System.lineSeparator() +
               emsg);
      }

      Guilog.out_println("CloseDialogAll::closeWidgetSelected:: EXIT");

   }

   public void closeCTabs() {

      final String prefixStr = "CloseDialogAll::closeCTabs:: ";
      Guilog.out_println("CloseDialogAll::closeCTabs:: ENTER");
      // The loop collects jobs queued by the tab-close calls during the UI pass below.
      JobLoop jobLoop = new JobLoop("CloseDialogAll");

      // Runs on the UI thread through syncExec, since the tab folder and its items are SWT
      // widgets.
      class DisposeCtabItems implements Runnable {

         @Override
         public void run() {

            Guilog.out_println("CloseDialogAll::closeCTabs:: DisposeCTabItems:: ENTER");
            CTabFolder folderX = Install.mainGui.getViewerPanel().getFolder();
            if (folderX.isDisposed()) {
               Guilog.out_println("CloseDialogAll::closeCTabs:: folderX.isDisposed == true; DisposeCTabItems EXIT");
               return;
            }

            CTabItem[] tabItems = folderX.getItems();
            Guilog.out_println("CloseDialogAll::closeCTabs:: tabItems.length=" + tabItems.length);

            for (CTabItem elemX : tabItems) {
               Guilog.out_println("CloseDialogAll::closeCTabs:: elemX=" + elemX.toString());
               if (elemX == null) {
                  continue;
               }
               if (elemX.isDisposed()) {
                  continue;
               }
               Object dataX = elemX.getData();
               // Tabs holding TreeData and search-result tabs are closed through their panels; any
               // other tab is left open.
               if (dataX instanceof TreeData) {

                  Install.mainFilesPanel.getMainBody().closeCTab(elemX, (TreeData) dataX, jobLoop);

               } else if (elemX.getControl() instanceof SearchResultCTab) {

                  Install.mainFilesPanel.closeSearchTab(elemX, jobLoop);

               }

            }

            Guilog.out_println("CloseDialogAll::closeCTabs:: DisposeCTabItems:: EXIT");

         }

      }

      DisposeCtabItems disposeCtabItems = new DisposeCtabItems();

      _display.syncExec(disposeCtabItems);

      class TerminateJob implements Runnable {

         @Override
         public void run() {

            Guilog.out_println("CloseDialogAll::closeCTabs:: ::TerminateJob:: ENTER");
            jobLoop.terminateIt();
            Guilog.out_println("CloseDialogAll::closeCTabs:: ::TerminateJob:: EXIT");

         }

      }

      // The terminate job is added only after syncExec returns, so it is queued behind whatever
      // the close calls added; the loop is then run here with it as the last entry.
      jobLoop.addJob(new TerminateJob());

      jobLoop.run();

      Guilog.out_println("CloseDialogAll::closeCTabs:: EXIT");

   }

   public void doCloseDirectories() {

      final String prefixStr = "CloseDialogAll::doCloseDirectories:: ";
      Guilog.out_println("CloseDialogAll::doCloseDirectories:: ENTER");

      // The shell is disabled before any close work starts, and CloseJob re-enables it.
      getDisableJob().reset();
      getDisableJob().run();

      class CloseJob implements Runnable {

         @Override
         public void run() {

            /*
             *  This try/finally is required to enable the shell if an
             *  uncaught exception occurs.
             */

            try {
               doit();
            } finally {
               // Re-enabling happens in finally, so the shell is usable again even if
               // closeWidgetSelected throws; it is skipped when the disable job reports nothing
               // was disabled.
               if (getDisableJob().getDisabled()) {
                  getEnableJob().reset();
                  MainGui.display.syncExec(getEnableJob());
               }
            }
         }

         public void doit() {

            closeWidgetSelected();

            // The dialog shell is disposed on the UI thread and only after all closing steps have
            // returned.
            MainGui.display.syncExec(new Runnable() {

               @Override
               public void run() {

                  getDialogShell().dispose();

               }

            });

         }

      }

      CloseJob theJob = new CloseJob();

      // Off the UI thread the job is queued on this dialog's job loop; on the UI thread a separate
      // thread is started, so the close work and its syncExec calls do not run on the UI thread.
      if (this.getCurrentDisplay() == null) {

         Guilog.out_println("CloseDialogAll::closeButton::widgetSelected:: getCurrentDisplay() == null; add to jobLoop");
         this.getJobLoop().addJob(theJob);

      } else {

         Guilog.out_println("CloseDialogAll::closeButton::widgetSelected:: getCurrentDisplay() != null; use StartThreadWithProgress.");
         Thread launcher = Install.threadManager.createThread(theJob);
         launcher.start();

      }

      Guilog.out_println("CloseDialogAll::doCloseDirectories:: EXIT");

   }

   /**
    * Used both when no inner dialog was built and when the user did not pick Yes.
    */
   @Override
   public void cancelSelected() {

      hitno = true;
      hityes = false;
      hitcancel = true;
      result = null;

   }

   /**
    * This is an instance method, not a static entry point. It creates its own Display and shell,
    * opens the dialog, then pumps events until the shell is disposed.
    */
   public void main(String[] args) {

      Display display = new Display();
      Shell shell = new Shell(display);
      FillLayout column = new FillLayout(SWT.VERTICAL);
      shell.setLayout(column);
      shell.setText("GUI");

      CloseDialogAll dlg = new CloseDialogAll(shell);

      dlg.open();

      shell.open();

      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
   }

}
