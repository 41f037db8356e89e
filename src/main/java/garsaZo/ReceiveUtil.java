/*
 * Receives files from a z/OS host over FTP into the local workspace tree. getMultiFile picks a
 * path from the type of the first selected item: XMLData items are received one at a time through
 * retrieveFile and receiveAndRefresh, and InertTreeData folders go through retrievePds while an
 * FTP lock is held. One FtpTransferSimple progress dialog is shared along the whole path;
 * openFtpSimple opens it or shows it again, and getMultiFile closes it at the end. A failure on
 * one item goes to handleException, which may ask whether to go on with the rest. For a
 * single-file receive, an existing local file is first moved to a ".saved.1" name and names are
 * swapped after the transfer, so the old version is archived and the received file sits at the
 * original path; on failure handleFtpError puts the old file back. The static noDialog flag is set
 * only during getMultiFile_noDialog and makes receiveAndRefresh skip showing the remote file
 * dialog.
 */
package garsaZo;

import commits.CommitPrgChanges;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCancelled;
import melleRo.TransferStopped;

import dialogues.AcceptDialog;
import dialogues.ConnectDialogFTP;
import dialogues.NewFileDialog;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Pair;
import miraTro.TreeNode;
import miraTro.TreePath;
import miraTro.Util;

import run.CheckAndDoReassign;
import run.FileService;
import run.Install;
import run.ParseEztString;
import run.ProgressLoopFlag;
import run.ProgressStop;
import run.StatusWidget;
import run.TroubleWidget;

import screens.ReceiveScreen;

import pelmeLor.LocalException;

import swtUtil.ForceActiveJob;

import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Has only static methods; the one mutable static field is noDialog, so concurrent receives would
 * share it.
 */
public class ReceiveUtil {
   private static final String _classStr="ReceiveUtil";

   //----------------------------------------------------------------------

   private static boolean noDialog = false;

   //----------------------------------------------------------------------

   public static ArrayList<String> getMultiFile_noDialog(Shell pShell,
                                                         ArrayList<TreeData> selectedList, 
                                                         boolean autoclose) {
      // noDialog is static and is read in receiveAndRefresh. While set here, items received
      // in this call use open_noDialog instead of showing the remote file dialog.
      noDialog =true;
      ArrayList<String> returnSelections;
      try {
         returnSelections = getMultiFile(pShell,
                                         selectedList,
                                         autoclose);
      } finally {
         // Cleared in finally, so an exception thrown from getMultiFile does not leave every later
         // receive running without its dialog.
         noDialog = false;
      }
      return returnSelections;
   }

   //----------------------------------------------------------------------

   /**
    * receives every selected item from z/OS; xml items are received as single
    * files, folders are filled through a PDS listing.
    * returns null if the ftp lock could not be acquired.
    */

   public static ArrayList<String> getMultiFile(Shell pShell,
                                                ArrayList<TreeData> selectedList,
                                                boolean autoclose) {
      final String prefixStr="ReceiveUtil::getMultiFile:: ";
      Guilog.out_println(prefixStr + "ENTER");
      Guilog.out_println(prefixStr + "autoclose==" + autoclose);
      //local vars
      String my_path=null;
      // Stays empty when nothing is received or when the selection type is not handled; the method
      // returns null instead only when the FTP lock is refused.
      ArrayList<String> returnSelections = new ArrayList<String>(0);
      boolean success=true;
      boolean cancel=false;
      //==================================
      String title = Install.getDlgTitle("Receive from z/OS");
      boolean useMarquee=true;  boolean stopEnable=true;
      // A single progress dialog is reused for every item in the selection, and the outer finally
      // closes it on every exit path.
      FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell,SWT.DIALOG_TRIM,
                                                          title,useMarquee,null);
      ftpSimple.setUseBeep(false);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setFinishedMsg("Transfer complete. Transmitted bytes:");
      try {
         //====form receive from z/OS items in the tree node =======
         TreeData firstElem = selectedList.get(0);
         String emsg="";
         if (firstElem instanceof XMLData) {
            Guilog.out_println(prefixStr + "firstElem instanceof XMLData");
            //check each item in the selected nodes for receive from z/OS
            int totalCnt = selectedList.size();
            // One-based position shown in the status text as "(cnt of totalCnt)"; it goes up here
            // after a success, or inside handleException when the user chooses to continue after a
            // failure.
            int cnt=1;
            for (TreeData elem: selectedList) {

               //item status ================
               final String dlgInitStatus = "Receiving "+elem.getPathInTree()+"  ("+cnt+" of "+totalCnt+")";

               //=====form receive from z/OS items =========
               Pair<Integer,Boolean> pair = null;
               try {
                  ftpSimple.setInitStatusMsg(dlgInitStatus);
                  my_path = retrieveFile(pShell,(XMLData) elem,ftpSimple);
                  returnSelections.add(my_path);
                  ++cnt;
               }
               catch (CancelException ex) {
                  Guilog.out_println(prefixStr + "CancelException caught: " + "message="+ex.getMessage());
                  emsg =ex.getMessage();
                  success = false;  cancel=true;
               }
               catch (FtpException ex) {
                  Guilog.out_println(prefixStr + "FtpException caught: " + "message="+ex.getMessage());
                  emsg =ex.getMessage();
                  success = false;
               }
               catch (LocalException ex) {
                  Guilog.out_println(prefixStr + "LocalException caught: " + "message="+ex.getMessage());
                  emsg =ex.getMessage();
                  success = false;
               }
               finally {
                  pair = new Pair<Integer,Boolean>(new Integer(cnt),new Boolean(success));
                  // handleException reads and rewrites the pair. Example with 3 items where item 2
                  // fails: pair (2,false), and 2<3, so the user is asked; on yes it becomes
                  // (3,true) and item 3 runs as "(3 of 3)". If item 3 then fails, 3 is not below
                  // 3, so the error is only shown and success stays false.
                  handleException(pShell,ftpSimple,emsg,pair,selectedList.size(),cancel);
                  cnt = pair.first.intValue();
                  success = pair.second.booleanValue();
                  // Runs after the pair is rewritten, so the loop stops only when the failure was
                  // not continued past; the break inside finally also ends the loop after a caught
                  // exception.
                  if (!success) {break;}
                  // Reset so that a later FtpException, after the user continued past a cancel, is
                  // not reported as a cancel.
                  cancel=false;
               }
            }
            // success is true here when the last pass ended without an uncontinued failure,
            // including after failures the user chose to skip.
            if (success) {
               boolean useBeep=false;
               ftpSimple.setFinished(useBeep);
            }
         }
         else if (firstElem instanceof InertTreeData) {
            Guilog.out_println(prefixStr + "firstElem instanceof InertTreeData");
            //check each item in the selected nodes for pdsListing from z/OS
            int totalCnt = selectedList.size();
            int cnt=1;
            //acquire ftp lock
            FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(pShell);
            try {
               boolean gotLock = ftpLockPrompt.acquireLock();
               // Returning null here still runs both finally blocks, so the lock is released and
               // the dialog closed.
               if (!gotLock) {
                  return null;
               }
               totalCnt = selectedList.size();  cnt=1;
               for (Iterator<TreeData> iter=selectedList.iterator(); iter.hasNext();) {
                  TreeData elem = iter.next();

                  //disable stop button
                  ftpSimple.enableStop(false);

                  //receive program files from z/OS into a local folder
                  Pair<Integer,Boolean> pair = null;
                  try {
                     // Each folder can add several paths, one per received or renamed node that
                     // retrievePds reports.
                     returnSelections.addAll(retrievePds(pShell,elem,autoclose,ftpSimple));
                     ++cnt;
                  }
                  catch (CancelException ex) {
                     Guilog.out_println(prefixStr + "CancelException caught: " + "message="+ex.getMessage());
                     emsg =ex.getMessage();
                     success = false;  cancel=true;
                  }
                  catch (FtpException ex) {
                     Guilog.out_println(prefixStr + "FtpException caught: " + "message="+ex.getMessage());
                     emsg =ex.getMessage();
                     success = false;
                  }
                  catch (LocalException ex) {
                     Guilog.out_println(prefixStr + "LocalException caught: " + "message="+ex.getMessage());
                     emsg =ex.getMessage();
                     success = false;
                  }
                  finally {
                     pair = new Pair<Integer,Boolean>(new Integer(cnt),new Boolean(success));
                     handleException(pShell,ftpSimple,emsg,pair,selectedList.size(),cancel);
                     cnt = pair.first.intValue();
                     success = pair.second.booleanValue();
                     if (!success) {break;}
                     cancel=false;
                  }

               }
               // The same finish rule as in the XMLData branch.
               if (success) {
                  boolean useBeep=false;
                  ftpSimple.setFinished(useBeep);
               }
            } finally {
               //release ftp lock
               ftpLockPrompt.releaseLock();
            }
         }

         else {
            // Neither XMLData nor InertTreeData: a message is shown and the empty list is
            // returned.
            String msg = "The selected folders are not valid for receiving files";
            TroubleWidget.open(pShell,msg);
         }
      } finally {
         // Runs after success, after the null return and after any exception that escapes the
         // loops.
         ftpSimple.close();
      }
      //==================================
      Guilog.out_println(prefixStr + "EXIT");
      return returnSelections;
   }

   //----------------------------------------------------------------------

   /**
    * receives a single xml item from z/OS;
    * fails with a LocalException if the item is open for edit.
    */

   public static String retrieveFile(Shell pShell,
                                     XMLData xmlData,
                                     FtpTransferSimple ftpSimple)
      throws CancelException, LocalException, FtpException {
      //an item that is open for edit is not received
      if (!openForEdit(pShell,xmlData)) {
         // A null dialog makes receiveAndRefresh build its own remote file dialog, or use
         // open_noDialog when noDialog is set.
         return receiveAndRefresh(pShell,xmlData,null,ftpSimple);
      }
      else {
         // openForEdit has already brought the shell forward; this message then reaches
         // handleException through the LocalException catch in getMultiFile.
         throw new LocalException("File " + xmlData.getPathInTree() + " is open for edit.  Exit editor first.");
      }
   }


   //----------------------------------------------------------------------

   /**
    * asks for a remote data set and member name and receives the
    * selected members or file from z/OS into the selected local folder
    */


   public static ArrayList<String> retrievePds(Shell pShell,
                                               TreeData selectedData,
                                               boolean autoclose,
                                               FtpTransferSimple ftpSimple)
      throws FtpException, CancelException, LocalException
   {
      final String prefixStr="ReceiveUtil::retrievePds:: ";
      Guilog.out_println(prefixStr + "ENTER");
      //local vars
      boolean __debug=true;
      ArrayList<String> returnNodes = new ArrayList<String>(0);
      //==================================

      String progName = "";
      String remoteProg = "";
      // Local destination folder; every received file is placed as outPath plus separator plus the
      // member name.
      String outPath = selectedData.getFullPath();
      Guilog.out_println(prefixStr + "outPath==" + outPath); // e.g. C:/eclipse3.6workspace/ezt30dev/test

      boolean remote_location = selectedData.getRemoteFlag();
      boolean failureMode = selectedData.getRetrieveFlag();

      //init ftp dialog
      ConnectDialogFTP ftpDialog = Install.getFtpDialog();

      //dialog call is deferred until needed
      String remotePDS=null;
      // The default remote name comes from Install.inputfileDir of the local folder and is only a
      // starting value shown in the dialog.
      if (remote_location) {
         //supply a default value to start
         remotePDS =Install.inputfileDir(outPath);
      }

      //==================================
      boolean multi_members_selection = false;
      // Stays null until the first dialog pass; the later branches pass it to ReceiveScreen and
      // read its transferEncoding_name.
      RemoteFileDialog remoteDialog=null;
      // Starts false, so the first pass always skips the top block and shows the remote file
      // dialog; a pass sets it true once a branch for the transfer is known.
      boolean isPds = false;
      // All three are set by the dialog pass before the top block reads them.
      String tempName=null;  String selected_members_list=null;  File new_file=null;

      // Only a return or an exception leaves this loop; a sequential data set given with a
      // wildcard loops back to the dialog.
      while (true) {
         //=====if the remote item is PDS, receive from z/OS =========================
         if (isPds) {
            // The branch is chosen from progName and tempName. Example: "ABC*" gives tempName "ABC
            // " and takes the mask branch; "<dummies>" takes the listing branch; "<<selected
            // members>>" takes the member list branch; a plain name such as "MYPROG" falls through
            // to the single-file receive.
            Guilog.out_println(prefixStr + "(2) print variables" + System.lineSeparator() +
                      "remotePDS=" +remotePDS + System.lineSeparator() +
                      "progName="+progName + System.lineSeparator() +
                      "tempName="+tempName);

            //a member mask: receive the matching members through the member list
            if (!tempName.equals(progName)) {
               // Reached only for a name containing '*', and only after the remote check at the
               // bottom of the loop found a PDS.
               String msg = "if (!tempName.equals(progName))"+System.lineSeparator() +
                     "remotePDS=" +remotePDS + System.lineSeparator() +
                     "progName="+progName + System.lineSeparator() +
                     "tempName="+tempName;
               Guilog.out_println(prefixStr + msg);

               //Receive files from catalog entry and put them in the folder on the target.
               int receive_count=0;
               // GetFileList1 fills remoteList, fileManager and remote_logFile, which are read
               // right after run returns.
               GetFileListBase getFileList = new GetFileList1();
               //Receive the remote files
               getFileList.run(pShell,selectedData,remotePDS,progName,FtpTransferSimple.getUserCancelMsg());
               //display the dialog and process
               ProgressLoopFlag stopFlag = new ProgressLoopFlag();
               ReceiveScreen receiveScreen = new ReceiveScreen(null, SWT.SHELL_TRIM,stopFlag,"Receiving files",autoclose);
               // This static flag is raised while the ReceiveScreen runs and lowered after it
               // returns.
               ProgressStop.inhibit_wait3 =true;
               // receive_count is always zero, so the screen starts with no items done out of the
               // number of listed members.
               stopFlag.total_count = getFileList.remoteList.length;   stopFlag.item_count = receive_count;
               receiveScreen.open(selectedData,remoteDialog,getFileList.fileManager,getFileList.remoteList,getFileList.remote_logFile);

               // The returned paths are whatever nodes the ReceiveScreen reports as renamed, not
               // the full member list.
               returnNodes = receiveScreen.getRenamedNodes();
               ProgressStop.inhibit_wait3=false;

               Guilog.out_println(prefixStr + "(0) EXIT");
               //==================================
               return returnNodes;
            }
            //Receive a pdsListing() on a PDS and <<all items>> in the workspace folder
            else if (progName.equalsIgnoreCase("<dummies>")) {
               // Reached for "<dummies>" in any letter case, after the remote check found a PDS;
               // it is the same flow as the mask branch but with GetFileList2.
               String msg = "if (progName.equalsIgnoreCase(<dummies>))"+System.lineSeparator() +
                     "remotePDS=" +remotePDS + System.lineSeparator() +
                     "progName="+progName + System.lineSeparator() +
                     "tempName="+tempName;
               Guilog.out_println(prefixStr + msg);
               //Receive files from catalog entry and put them in the folder on the target.
               int receive_count=0;
               GetFileListBase getFileList = new GetFileList2();
               //Receive the remote files
               getFileList.run(pShell,selectedData,remotePDS,progName,FtpTransferSimple.getUserCancelMsg());
               //display the dialog and process
               ProgressLoopFlag stopFlag = new ProgressLoopFlag();
               ReceiveScreen receiveScreen = new ReceiveScreen(null, SWT.SHELL_TRIM,stopFlag,"Receiving files",autoclose);
               ProgressStop.inhibit_wait3 =true;
               stopFlag.total_count = getFileList.remoteList.length; stopFlag.item_count = receive_count;
               receiveScreen.open(selectedData,remoteDialog,getFileList.fileManager,getFileList.remoteList,getFileList.remote_logFile);
               ProgressStop.inhibit_wait3=false;
               
               returnNodes = receiveScreen.getRenamedNodes();

               Guilog.out_println(prefixStr + "(1) EXIT");  
               //==================================
               return returnNodes;
            }
            else if (progName.equalsIgnoreCase("<<selected members>>")) {
               // No remote check runs for this name, because it contains no '*' and so set isPds
               // directly in the dialog pass.
               String msg = "if (progName.equalsIgnoreCase(<<selected members>>)"+System.lineSeparator() +
                     "remotePDS=" +remotePDS + System.lineSeparator() +
                     "progName="+progName + System.lineSeparator() +
                     "tempName="+tempName;
               Guilog.out_println(prefixStr + msg);
               //==================================
               //load the selected member list in an array;  put the members in the outPath directory
               HistoryFileManager fileManager = new HistoryFileManager();
               // Log path built from the history folder, the transfer log name and
               // Install.inputfileDir of the local folder, ending in ".txt".
               String remote_logList = Install.historyDir.toString()+File.separator+Install.mfTransferFromLog+"."+Install.inputfileDir(selectedData.getFullPath())+".txt";
               File remote_logFile = new File(remote_logList); remote_logFile.delete();  Install.createPath(remote_logFile); // dont append to this file (each time new file)
               // Reads the member list file the dialog produced; an empty result is treated as a
               // user cancel.
               String[]remoteList = fileManager.loadFileStringArray(pShell,selected_members_list,true,/*allow_rename*/false);
               if (remoteList.length<1) {
                  String msg1 = FtpTransferSimple.getUserCancelMsg();
                  throw new CancelException(msg1);
               }
               Guilog.out_println(prefixStr + "loading progName="+progName+ " remote_list.size="+remoteList.length +" member_list="+selected_members_list);

               //reduce "%home%" entries to their file names
               for (int j2=0; j2<remoteList.length; j2++) {
                  // Only the first space-separated word of each entry is tested for the "%home%"
                  // prefix.
                  ArrayList<String> arraym =ParseEztString.parseWords(remoteList[j2],' ');
                  if (arraym.get(0).startsWith("%home%")) {
                     remoteList[j2]=Install.inputfileName(remoteList[j2]);
                  }
               }
               //prefix every name with the local folder, in "%home%" form
               for (int j2=0; j2<remoteList.length; j2++) {
                  // Keeps only the first word and puts the local folder in front of it. Example:
                  // "MEMBER1 extra" becomes folder + separator + "MEMBER1", which is then
                  // rewritten by Install.setToPercentHome.
                  ArrayList<String>arraym =ParseEztString.parseWords(remoteList[j2],' ');
                  remoteList[j2]  = selectedData.getFullPath()+File.separator+arraym.get(0);
                  remoteList[j2]  = Install.setToPercentHome( remoteList[j2]  );
               }
               //=======================================================
               //Advise the user that certain components are being overwritten...Continue at discretion of the user.
               String msg1 = "Caution!";
               String msg2 = "This request replaces existing files in your local folder."+
                     System.lineSeparator()+System.lineSeparator()+
                     "Existing files will be lost."+System.lineSeparator()+System.lineSeparator()+
                     "Do you want to continue?";
               //=========================================================
               AcceptDialog acceptDlg = new AcceptDialog(pShell,"Caution!",msg2);
               acceptDlg.setUseBeep(true);
               acceptDlg.open();
               if (!acceptDlg.hitYes()) {
                  String msg3 = FtpTransferSimple.getUserCancelMsg();
                  throw new CancelException(msg3);
               }
               //=========================================================
               //write the file list to the transfer log
               new File(selected_members_list).delete();
               // The prepared list becomes the log file that the ReceiveScreen is given.
               FileService.copyBufferToFile(remoteList,remote_logFile);   
               //display the dialog and process
               ProgressLoopFlag stopFlag = new ProgressLoopFlag();
               ReceiveScreen receiveScreen = new ReceiveScreen(null, SWT.SHELL_TRIM,stopFlag,"Receiving files",autoclose);
               ProgressStop.inhibit_wait3 =true;
               // Unlike the other two branches, item_count starts equal to total_count.
               stopFlag.total_count = remoteList.length;  stopFlag.item_count = remoteList.length;
               receiveScreen.setAddType(true);
               receiveScreen.open(selectedData,remoteDialog,fileManager,remoteList,remote_logFile);

               //======================================
               //set up the new_list_copy file to continue editing...
               new File(selected_members_list).delete();
               // The list file comes back only when the log still has content after the screen; an
               // empty log leaves no list file.
               if (remote_logFile.length()>0) {
                  FileService.copyFile(remote_logFile,new File(selected_members_list));
               }
               // finished dialogue;
               ProgressStop.inhibit_wait3=false;
               
               returnNodes = receiveScreen.getRenamedNodes();
         
               Guilog.out_println(prefixStr + "(2) EXIT");  
               //==================================
               return returnNodes;
            }
            else {
               // A plain member or file name: nothing is returned here, and control falls through
               // to the single-file receive below.
               String msg = "No wildcard; it must be a specific member"+System.lineSeparator() +
                     "remotePDS=" +remotePDS + System.lineSeparator() +
                     "progName="+progName + System.lineSeparator() +
                     "tempName="+tempName;
               Guilog.out_println(prefixStr + msg);
               //==================================
            }

            //=====receive the single file from z/OS =========================

            ////rename program for Replace
            File tempFile1 = new File(new_file+".saved"+".1");
            File tempFile2 = new File(new_file+".saved"+".2");
            Guilog.out_println(prefixStr + "tempFile1==" + tempFile1);
            Guilog.out_println(prefixStr + "tempFile2==" + tempFile2);

            //look for an existing tree node of the new file
            Guilog.out_println("");
            Guilog.out_println("ReceiveUtil::receiveFilesFromZos:: searching for new file node; search dir: "+selectedData.getFullPath());
            Guilog.out_println("ReceiveUtil::receiveFilesFromZos:: searching for new file node; search for: "+new_file);

            //searching the selected folder for the file object
            TreePath new_file_path = new TreePath(new_file.toString(),File.separator);
            // Looks only among the direct children of the selected folder, matching the last path
            // part of new_file.
            TreeNode<TreeData> foundTreeNode = NodeFactory.findChildNode(selectedData,new_file_path.getLast());

            // A matching tree node is received through receiveAndRefresh with this dialog; because
            // the dialog is non-null, that method neither shows its own dialog nor asks for a new
            // local name.
            if (foundTreeNode!=null) {
               String msg1="TreeData found in tree; call receiveAndRefresh: treeData="+foundTreeNode.getData();
               //make the call...
               Guilog.out_println(prefixStr + msg1);
               String my_node = receiveAndRefresh(pShell,(XMLData) foundTreeNode.getData(),remoteDialog,ftpSimple);
               returnNodes.add(my_node);
               //==================================
               Guilog.out_println(prefixStr + "(3) EXIT");
               return returnNodes;
            }
            else {
               String msg1 = "TreeData not found in tree; just download the file";
               Guilog.out_println(prefixStr + "TreeData not found in tree; just download the file");
            }

            ////rename program for Replace
            if (new_file.exists()) {
               boolean success =new_file.renameTo(tempFile1);
               if (!success) {
                  String msg2="ReceiveUtil::retrievePds::  There is a problem renaming "+new_file.toString()+" to "+tempFile1.toString();
                  throw new LocalException(msg2);
               }
            }

            //======================================================================================
            boolean success_flag = true;
            // Final copies are needed because the anonymous FtpRunnable below captures them.
            final String sync_remotePDS = remotePDS; final String sync_remoteProg = remoteProg;
            final String sync_outPath = outPath;     final String sync_progName = progName;

            ftpSimple.enableStop(true);
            // isPds is always true inside this block, so the PDS member text is the one shown.
            // substring drops the first and last characters, e.g. 'USER.SRC' becomes USER.SRC.
            if (isPds) {
               ftpSimple.setInitStatusMsg("Retrieving PDS member: "+remotePDS.substring(1,remotePDS.length()-1)+"("+progName+")");
            }
            else {
               ftpSimple.setInitStatusMsg("Retrieving sequential file: "+remotePDS.substring(1,remotePDS.length()-1));
            }

            // The encoding is read from the dialog once, when the job is built, and applied to the
            // client before the transfer.
            final String transferEncoding_name = remoteDialog.transferEncoding_name;
            FtpRunnable ftpCommJob = new FtpRunnable() {
               public void run(TransferDialog trDialog) throws FtpException,IOException {
                  ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
                  clientFTP.setTransferCodesetOptions(transferEncoding_name);
                  boolean successFlag = clientFTP.ftp_zos_receivePDSfile(sync_remotePDS,sync_remoteProg,sync_outPath,sync_progName,trDialog);
                  // A false result from the FTP call is recorded on the job through setFailed
                  // rather than thrown.
                  setFailed(successFlag==false);
               }
            };
            // iterate is handed the job; its returned flag is kept but not read afterwards.
            try {
               //=======================
               openFtpSimple(ftpSimple);
               success_flag = ftpSimple.iterate(ftpCommJob);
            } catch (CancelException | FtpException ex) {
               String rmessage ="Receive for " + progName+" failed.";
               Guilog.out_println(prefixStr + rmessage);
               final File sync_new_file = new_file;   final File sync_tempFile1 = tempFile1;
               // Removes any partial received file and moves the saved previous version back to
               // the original name.
               Runnable errorJob = new Runnable() {
                  public void run ()  {
                     Guilog.out_println("sync_tempFile1=="+ sync_tempFile1);
                     Guilog.out_println("delete sync_new_file=="+ sync_new_file);
                     sync_new_file.delete();
                     if (sync_tempFile1.exists()) {
                        Guilog.out_println("sync_tempFile1.exists()==true");
                        sync_tempFile1.renameTo(sync_new_file);
                     }
                  }
               } ;
               // handleFtpError always throws, so the code below runs only when iterate returned
               // without an exception.
               handleFtpError(ftpSimple,rmessage,errorJob);
            }

            ////rename program for Replace; the previous version is archived, then the received file is put back in place.
            //==========================================================================================

            if (tempFile1.exists()) {
               // Swap trace with old O and received R: after the earlier move, O is in .saved.1
               // and R is at new_file. Here R goes to .saved.2 and O back to new_file, and O is
               // archived and deleted; then R is moved back to new_file.
               boolean success =new_file.renameTo(tempFile2);
               if (!success) {
                  String msg2="ReceiveUtil::retrievePds:: There is a problem re-naming:\n\n "+new_file.toString()+"\n     to\n"+tempFile2.toString();
                  throw new LocalException(msg2);
               }

               success =tempFile1.renameTo(new_file);
               if (!success) {
                  String msg2="ReceiveUtil::retrievePds:: There is a problem re-naming:\n\n"+tempFile1.toString()+"\n     to\n"+new_file.toString();
                  throw new LocalException(msg2);
               }

               //archive the previous version
               CommitPrgChanges commitArchive = new CommitPrgChanges();
               try {commitArchive.archiveSource(pShell,null,new_file);}
               catch (IOException ex) {
                  // At this point new_file still holds the old version, so an archive failure
                  // discards the received copy and keeps the old file in place.
                  tempFile2.delete();
                  String msg2="ReceiveUtil::constructor::receivePrg::widgetSelected:: IOException during archiving!"+
                        System.lineSeparator()+System.lineSeparator()+ex.getMessage();
                  throw new LocalException(msg2);
               }
               // Clears the old version, which is now archived, so the received copy can be
               // renamed onto its path.
               new_file.delete();

               success =tempFile2.renameTo(new_file);
               if (!success) {
                  String msg2="ReceiveUtil::retrievePds:: There is a problem re-naming:\n\n "+tempFile2.toString()+
                        "\n      to\n "+new_file.toString();
                  throw new LocalException(msg2);
               }
            }

            //deal with selection case
            File paste_to = new File(outPath+File.separator+progName);
            Guilog.out_println(prefixStr + "paste_to=="+paste_to);
            boolean archive = true;
            boolean replace = true;
            // archive and replace are both passed as true, and the remote dialog serves as the
            // root shell argument.
            paste_to = CheckAndDoReassign.rename(pShell, /*rootShell*/remoteDialog, paste_to,archive,replace);
            returnNodes.add(paste_to.toString());

            //=======================================
            Guilog.out_println(prefixStr + "EXIT");
            return returnNodes;
         }

         //===============ask for the remote data set and the member name=====================
         remoteDialog = new RemoteFileDialog(pShell, SWT.DIALOG_TRIM,"Receive Files from Remote System",remotePDS,
                                             multi_members_selection);
         // Built on each dialog pass with the current remotePDS as its default, so after a
         // sequential data set error the unquoted name is offered again.
         remoteDialog.setFileEnableFlag(false);
         remotePDS = remoteDialog.open(progName,ftpDialog,"Receive ");
         // A closed or cancelled dialog returns null and ends the whole receive as a user cancel.
         if (remotePDS==null) {
            String msg = FtpTransferSimple.getUserCancelMsg();
            throw new CancelException(msg);
         }
         progName = remoteDialog.getFileName();
         Guilog.out_println(prefixStr + " remotePDS="+remotePDS+"   progName="+progName);
         // Only read by the "<<selected members>>" branch.
         selected_members_list = remoteDialog.getSelected_members_list();
         Guilog.out_println(prefixStr + "returned from RemoteFileDialog: progName="+progName+" member_list="+selected_members_list);
         remoteProg = progName;
         new_file = new File(outPath+File.separator+progName);

         ////ask for a new name if the local file exists
         boolean item_selected = false;
         // Asks at most once: item_selected makes the second pass break out. Example: if the user
         // picks replace, newFileTemplate returns the same name, the file still exists, and the
         // loop ends on the next check.
         while (new_file.exists())  {
            if (item_selected) {break;}
            progName  =  newFileTemplate(pShell,outPath,progName,/*replaceFlag*/true,/*suppressRename*/true);
            if (progName == null) {
               String msg = FtpTransferSimple.getUserCancelMsg();
               throw new CancelException(msg);
            }
            item_selected = true;
            new_file = new File(outPath+File.separator+progName);
         }
         Guilog.out_println(prefixStr + "new_file=="+new_file.toString());

         // Replacing '*' with a space makes tempName differ from progName exactly when progName
         // holds a wildcard.
         tempName = progName.replace('*',' ');
         Guilog.out_println(prefixStr + "(1) print variables" + System.lineSeparator() +
                   "remotePDS=" +remotePDS + System.lineSeparator() +
                   "progName="+progName + System.lineSeparator() +
                   "tempName="+tempName);
         // A plain name skips the remote check, and the top block then handles it directly.
         if (!tempName.equalsIgnoreCase("<dummies>") && tempName.equals(progName)) {
            isPds = true;
            continue;
         }
         String msg = "if (tempName==<dummies> || tempName!=progName)";
         Guilog.out_println(prefixStr + "if (tempName==<dummies> || tempName!=progName)");

         //a wildcard needs a PDS; check the remote data set
         final String sync_remotePDS = remotePDS;
         // Reached for a wildcard name or "<dummies>", which both need the remote data set to be a
         // PDS.
         final String dlgInitStatus = "Checking remote PDS name.";
         ftpSimple.setInitStatusMsg(dlgInitStatus);

         // A local class is used so that the result of ftp_zos_isPDS can be read back after
         // iterate returns.
         class FtpJob extends FtpRunnable {
            public boolean isPds = false;

            @Override
            public void run(TransferDialog trDialog) throws FtpException,IOException {
               ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
               this.isPds = clientFTP.ftp_zos_isPDS(sync_remotePDS);
            }
         }
         FtpJob ftpCommJob = new FtpJob();
         openFtpSimple(ftpSimple);
         ftpSimple.iterate(ftpCommJob);
         // Copied back from the job; true sends the next pass to the mask or listing branch at the
         // top of the loop.
         isPds = ftpCommJob.isPds;
         try { Thread.sleep(750); } catch (InterruptedException ex) {}
         ftpSimple.setVisible(false);
         // A sequential data set cannot take a wildcard, so the user is told and the dialog is
         // shown again.
         if (!isPds) {
            String msg1 = "A valid file name is required to receive a sequential data set.\n\nWildcard can be used on PDS/Library types only.\n\nThe supplied "+
                  remotePDS+" is a sequential data set."+"\n\nPlease try again.";
            TroubleWidget.open(pShell,msg1);
            // Removes the first and last characters when the name starts with a quote, so the
            // dialog shows the name without quotes.
            if (remotePDS.startsWith("'")) {
               remotePDS = remotePDS.substring(1,remotePDS.length()-1);
            }
            continue;
         }
         // Falls to the end of the loop body with isPds set, so the next pass enters the top
         // block.
         ftpSimple.updateStatus("Established remote PDS name; continuing with transfer.");
      }
   }

   //----------------------------------------------------------------------

   private static String receiveAndRefresh(Shell pShell,
                                           XMLData selectedData,
                                           RemoteFileDialog i_remoteDialog,
                                           FtpTransferSimple ftpSimple)
      throws FtpException, CancelException, LocalException {
	  // Receives one file into the folder of the given item. The name is always taken from the
	  // remote file dialog, an existing file is replaced through the same .saved.1/.saved.2 swap
	  // as in retrievePds, and the local path of the result is returned.
	  final String prefixStr = "ReceiveUtil::receiveAndRefresh:: ";
	  Guilog.out_println(prefixStr + "ENTER");
      //local vars
      String fullPath = selectedData.getFullPath();
      // Both values are derived from the item's full path: the file name part and the path without
      // that part.
      String progName = Install.inputfileName2(fullPath);
      String remoteProg = progName;
      String outPath = Install.inputPathDrop(fullPath);
      boolean autoExtension = false;
      boolean remote_location = selectedData.getRemoteFlag();
      boolean failureMode = selectedData.getRetrieveFlag();
      RemoteFileDialog remoteDialog=null;
      //the dialog is only shown when no dialog is passed in
      String remotePDS=null;
      if (remote_location) {remotePDS =Install.inputfileDir(outPath);}
      // With no dialog passed in, the method builds one and either shows it or uses open_noDialog,
      // as chosen by the static noDialog flag.
      if (i_remoteDialog==null) {
    	  Guilog.out_println(prefixStr + "case: i_remoteDialog==null");
         remoteDialog = new RemoteFileDialog(pShell, SWT.DIALOG_TRIM,"Receive File from Remote System",remotePDS);
         if (!noDialog)
         {remotePDS = remoteDialog.open(progName,Install.getFtpDialog(),"Receive ");}
         else
         {remotePDS = remoteDialog.open_noDialog(progName, Install.getFtpDialog(),"Receive ");
         }
         if (remotePDS==null) {
            String msg = FtpTransferSimple.getUserCancelMsg();
            throw new CancelException(msg);
         }
      }
      else {
         // A dialog passed in from retrievePds has already been answered, so its data set name is
         // reused without showing it again.
         remoteDialog = i_remoteDialog;
         remotePDS = remoteDialog.getpdsName();
      }
      // Overrides the name derived from the item's path with the one the dialog holds.
      progName=remoteDialog.getFileName();
      remoteProg=progName;
      autoExtension = remoteDialog.getAutoExtension();
      File new_file = new File(outPath+File.separator+progName);
      boolean isPds=false;
      //======================================================
      long startTimeMs0 = System.currentTimeMillis();
      // The remote PDS check below only picks the status text shown during the transfer; the
      // timing values are only logged.
      final String sync_remotePDS = remotePDS;
      final String dlgInitStatus = "Checking remote PDS:\n    "+remotePDS;
      ftpSimple.setInitStatusMsg(dlgInitStatus);

      class FtpJob extends FtpRunnable {
    	  public boolean _isPds = false;

    	  @Override
		public void run(TransferDialog trDialog) throws FtpException,IOException {
    		  ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
    		  _isPds = clientFTP.ftp_zos_isPDS(sync_remotePDS);
    	  }
      }
      FtpJob ftpCommJob = new FtpJob();
      long startTimeMsX = System.currentTimeMillis();
      openFtpSimple(ftpSimple);
      long endTimeMsX = System.currentTimeMillis();
      Guilog.out_println(prefixStr + "time to complete openFtpSimple()=="+(endTimeMsX-startTimeMsX));
      long startTimeMsX1 = System.currentTimeMillis();
      ftpSimple.iterate(ftpCommJob);
      long endTimeMsX1 = System.currentTimeMillis();
      Guilog.out_println(prefixStr + "time to complete iterate()=="+(endTimeMsX1-startTimeMsX1));
      isPds = ftpCommJob._isPds;
      try { Thread.sleep(100); } catch (InterruptedException ex) {}
      // Hidden between the check and the transfer; openFtpSimple shows it again before the
      // transfer.
      ftpSimple.setVisible(false);

      long endTimeMs0 = System.currentTimeMillis();
      Guilog.out_println(prefixStr + "time to complete clientFTP.ftp_zos_isPDS="+(endTimeMs0-startTimeMs0));
      //=======================================================

      ////rename program for Replace
      boolean item_selected = (i_remoteDialog!=null)? true:false;
      // item_selected starts true when a dialog was passed in, so in that case an existing file is
      // replaced without a prompt; otherwise the user is asked at most once.
      while (new_file.exists())  {
         if (item_selected) {break;}
         // use newFileTemplate to check for item_selected ; but keep myself in the process.
         progName  =  newFileTemplate(pShell,outPath,progName,/*replaceFlag*/true,/*suppressRename*/true);
         if (progName == null) {
            String msg = FtpTransferSimple.getUserCancelMsg();
            throw new CancelException(msg);
         }
         item_selected = true;
         new_file = new File(outPath+File.separator+progName);
      }

      ////rename program for Replace
      File tempFile1 = new File(new_file+".saved"+".1");
      File tempFile2 = new File(new_file+".saved"+".2");
      // Moves the old version aside so errorJob can restore it if the transfer fails.
      if (new_file.exists()) {
         boolean success =new_file.renameTo(tempFile1);
         if (!success) {
            String rmessage="ReceiveUtil::receiveAndRefresh::  There is a problem re-naming:\n\n"+new_file.toString()+"\n     to\n"+tempFile1.toString();
            throw new LocalException(rmessage);
         }
      }

      //=================================================
      boolean stop_flag = false;
      boolean success_flag = true;
      final String sync_remotePDS1 = remotePDS; final String sync_remoteProg = remoteProg;
      final String sync_outPath = outPath;      final String sync_progName = progName;
      // The encoding is read from whichever dialog is in use, whether built here or passed in.
      final String transferEncoding_name = remoteDialog.transferEncoding_name;

      FtpRunnable ftpCommJob1 = new FtpRunnable() {
         public void run(TransferDialog trDialog) throws FtpException,IOException {
            ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
            clientFTP.setTransferCodesetOptions(transferEncoding_name);
            boolean successFlag = clientFTP.ftp_zos_receivePDSfile(sync_remotePDS1,sync_remoteProg,sync_outPath,sync_progName,trDialog);
            setFailed(successFlag==false);
         }
      };

      // substring drops the first and last characters of remotePDS, e.g. 'USER.SRC' becomes
      // USER.SRC.
      if (isPds) {
         ftpSimple.setInitStatusMsg("Retrieving PDS member: "+remotePDS.substring(1,remotePDS.length()-1)+"("+progName+")");
      }
      else {
         ftpSimple.setInitStatusMsg("Retrieving sequential file: "+remotePDS.substring(1,remotePDS.length()-1));
      }

      Guilog.out_println(prefixStr + "isPds="+isPds+ " new_file="+new_file.getPath());

      //FTP the file; on failure the previous version is restored
      final File sync_new_file = new_file;   final File sync_tempFile1 = tempFile1;
      // Deletes any partial received file and moves the saved version back to its original name.
      Runnable errorJob = new Runnable() {
         public void run ()  {
            Guilog.out_println("sync_tempFile1=="+ sync_tempFile1);
            Guilog.out_println("delete sync_new_file=="+ sync_new_file);
            sync_new_file.delete();
            if (sync_tempFile1.exists()) {
               Guilog.out_println("sync_tempFile1.exists()==true");
               sync_tempFile1.renameTo(sync_new_file);
            }
         }
      } ;
      // The stop button is enabled only after the dialog is open, so the user can stop the
      // transfer itself.
      try {
         openFtpSimple(ftpSimple);
         ftpSimple.enableStop(true);
         success_flag = ftpSimple.iterate(ftpCommJob1);
         ftpSimple.setVisible(false);
      } catch (CancelException ex) {
         // The old file is restored before the cancel is rethrown, so a stopped receive leaves the
         // local file as it was.
         errorJob.run();
         throw new CancelException(ex.getMessage(),ex);
      } catch (FtpException ex) {
         String rmessage ="Receive for " + progName+" failed.";
         Guilog.out_println(prefixStr + rmessage);
         // handleFtpError runs errorJob and then always throws, so the code below runs only when
         // iterate returned normally.
         handleFtpError(ftpSimple,rmessage,errorJob);
      }

      ////rename program for Replace
      if (tempFile1.exists()) {
         // Same swap as in retrievePds: received copy to .saved.2, old version back, old version
         // archived and deleted, received copy back to new_file.
         boolean success =new_file.renameTo(tempFile2);
         if (!success) {
            String rmessage="ReceiveUtil::receiveAndRefresh::  There is a problem re-naming:\n\n"+new_file.toString()+"\n     to\n"+tempFile2.toString();
            throw new LocalException(rmessage);
         }
         success =tempFile1.renameTo(new_file);
         if (!success) {
            String rmessage="ReceiveUtil::receiveAndRefresh::  There is a problem re-naming:\n\n"+tempFile1.toString()+"\n     to\n"+new_file.toString();
            throw new LocalException(rmessage);
         }

         CommitPrgChanges commitArchive = new CommitPrgChanges();
         try {commitArchive.archiveSource(pShell,null,new_file);}
         catch (IOException ex) {
            // new_file still holds the old version here, so the received copy is discarded and the
            // old file kept.
            tempFile2.delete();
            String msg="ReceiveUtil::receiveAndRefresh:: IOException during archiving!"+
                  System.lineSeparator()+System.lineSeparator()+ex.getMessage();
            throw new LocalException(msg);
         }
         new_file.delete();

         ////rename program for Replace
         success =tempFile2.renameTo(new_file);
         // The last step of the swap; the received copy is now at new_file.
         if (!success) {
            String rmessage="ReceiveUtil::receiveAndRefresh::  There is a problem re-naming:\n\n"+tempFile2.toString()+"\n     to\n "+new_file.toString();
            throw new LocalException(rmessage);
         }
      }
      // The same path as new_file; the path CheckAndDoReassign.rename returns is what the caller
      // gets.
      File paste_to = new File(outPath+File.separator+progName);
      boolean archive = true;
      boolean replace = true;
      paste_to = CheckAndDoReassign.rename(pShell, /*rootShell*/remoteDialog, paste_to,archive,replace);
      Guilog.out_println(prefixStr + "EXIT");
      return paste_to.toString();
   }

   //----------------------------------------------------------------------

   /**
    * checks to see if xmldata entry is opened for edit; if so the shell is
    * brought forward and true is returned
    */

   public static boolean openForEdit(Shell pShell, XMLData td) {
      // Passes false, so no message is shown; only the shell is brought forward.
      return openForEdit(pShell,td,false);
   }


   public static boolean openForEdit(Shell pShell, XMLData td, boolean showDialog) {
      final String prefixStr="ReceiveUtil::openForEdit:: ";
      // Depends only on the item's open-for-edit state; the dialog argument changes only what the
      // user sees.
      if (td.getIsOpenForEdit()) {
         if (showDialog) {
            TroubleWidget.open(pShell,
                               prefixStr+ "program " + Install.inputfileName(td.getFullPath())+
                               " is opened for edit. Exit editor first.");
         }
         // Runs for both values of showDialog when the item is open for edit.
         ForceActiveJob forceActiveJob = new ForceActiveJob(pShell);
         forceActiveJob.run();
         return true;
      }
      else {
         return false;
      }
   }


   //----------------------------------------------------------------------

   /*** asks for a local file name; returns the original name on replace, null on cancel ***/

   public static String newFileTemplate(Shell pShell,
                                        String i_path,
                                        String i_file,
                                        boolean i_replace,
                                        boolean i_duplicate) {
      String rval;
      // The dialog's rename option is always passed as off; the callers in this class pass true
      // for both i_replace and i_duplicate.
      NewFileDialog newDialog = new NewFileDialog(pShell, 1,"Create New File");
      boolean renameOn = false;
      File newname = newDialog.open(i_path,i_file,i_replace,renameOn,i_duplicate);
      boolean create = newDialog.getCreate();
      boolean replace = newDialog.getReplace();
      boolean cancel = newDialog.getCancel();
      // A null File from the dialog means cancel, and null is returned whatever the other flags
      // say.
      if (newname != null) {
         // On replace the original name comes back unchanged, so the callers' new_file still
         // exists and is then replaced.
         if (replace) {
            rval = i_file.toString();
         }
         else {
            // Otherwise the string form of the File the dialog returned is used as the new name.
            rval = newname.toString();
         }
      }
      else {rval = null;}
      return rval;
   }

   //----------------------------------------------------------------------

   /**
    * opens the transfer dialog if it is not open yet, keeping the state of the
    * stop button; otherwise the dialog is made visible again.
    */

   public static void openFtpSimple(FtpTransferSimple ftpSimple)
      throws CancelException, FtpException
   {
      final String prefixStr="ReceiveUtil::openFtpSimple:: ";
      Guilog.out_println(prefixStr + "ENTER");
      Guilog.out_println(prefixStr + "ftpSimple.getOpenFlag()=="+ftpSimple.getOpenFlag());
      // Opening happens only once per FtpTransferSimple; later calls just make it visible again.
      if (!ftpSimple.getOpenFlag()) {
         // The stop button is turned off while the dialog opens, and the state set before the call
         // is restored after it.
         boolean enableStop = ftpSimple.getEnableStop();
         ftpSimple.setEnableStop(false);
         ftpSimple.open(Install.getFtpDialog());
         ftpSimple.enableStop(enableStop);
      }
      else {
         ftpSimple.setVisible(true);
      }
      Guilog.out_println(prefixStr + "EXIT");
   }



   //----------------------------------------------------------------------

   public static void handleFtpError(FtpTransferSimple ftpSimple,
                                     String rmessage,
                                     Runnable errorJob)
      throws FtpException, CancelException, LocalException {
      final String prefixStr="ReceiveUtil::handleFtpError:: ";
      String emsg="";
      // The exception stored by the transfer dialog decides which exception is thrown; errorJob
      // runs before any of them.
      final Exception ex0 = ftpSimple.getFtpException();
      // Runs first, so the local files are put back before the caller sees the exception.
      if (errorJob!=null) {errorJob.run();}
      if (ex0!=null) {
         // Both the stopped and the cancelled transfer become a CancelException, which
         // getMultiFile treats as a cancel.
         if (ex0 instanceof TransferStopped) {
            emsg=ex0.getMessage();
            Guilog.out_println(prefixStr + "TransferStopped");
            Guilog.out_println(prefixStr + "msg="+emsg);
            throw new CancelException(emsg);
         }
         else if (ex0 instanceof TransferCancelled) {
            emsg=ex0.getMessage();
            Guilog.out_println(prefixStr + "TransferCancelled");
            Guilog.out_println(prefixStr + "msg="+emsg);
            throw new CancelException(emsg);
         }
         else {
            // Example: rmessage "Receive for MYPROG failed." and a stored message X give "Receive
            // for MYPROG failed." followed by two line separators and X.
            emsg=ex0.getMessage();
            Guilog.out_println(prefixStr + "OtherException");
            Guilog.out_println(prefixStr + "msg="+emsg);
            rmessage += System.lineSeparator();
            rmessage += System.lineSeparator();
            rmessage += emsg;
            throw new FtpException(rmessage,ex0);
         }
      }

      else if (ex0==null) {
         // No stored exception yields a LocalException with a generic text; every path of this
         // method throws.
         rmessage += System.lineSeparator();
         rmessage += System.lineSeparator();
         throw new LocalException(rmessage+"An unknown error occurred. See log file.");
      }
   }

   //----------------------------------------------------------------------

   public static void handleException(Shell pShell,
                                      FtpTransferSimple ftpSimple,
                                      String emsg,
                                      Pair<Integer,Boolean> pairX,
                                      int loopLim,
                                      boolean cancelFlag)
   {
      // Reads the count and success flag from pairX and writes the updated values back into it;
      // when success is true both come back unchanged.
      final String prefixStr="ReceiveUtil::handleException:: ";
      Guilog.out_println(prefixStr + "ENTER");
      //local vars
      boolean doBeep=true;
      //==================================
      Guilog.out_println(prefixStr + "msg="+emsg);
      Guilog.out_println(prefixStr + "cancelFlag=="+cancelFlag);
      // loopCnt is the one-based number of the item that just finished, compared with loopLim, the
      // size of the selection.
      int loopCnt = pairX.first.intValue();
      boolean success = pairX.second.booleanValue();
      Guilog.out_println(prefixStr + "success=="+success);
      if (success==false) {

         String headerMsg="Transfer did not complete.";
         // An empty message is treated as a user cancel and gets the standard cancel text.
         if (emsg.length()==0) {emsg = FtpTransferSimple.getUserCancelMsg();}
         else {emsg = emsg.trim();}

         //user can continue operation on error message?
         if (loopCnt<loopLim) {
            // The progress dialog is hidden while the continue question is shown, and is brought
            // back through the calls in the yes branch.
            ftpSimple.setVisible(false);
            emsg += Util.twoLineSeparator();
            emsg += "Do you want to continue with remaining files?";
            int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
            AcceptDialog acceptDialog = new AcceptDialog(pShell,style,headerMsg,emsg);
            acceptDialog.open();
            // A no answer keeps success false, so the caller breaks its loop.
            if (!acceptDialog.hitYes()) {
               success=false;
               if (ftpSimple.getOpenFlag()) {
                  ftpSimple.setSuccessFlag(true);
               }
            }
            else {
               // A yes answer moves past the failed item: the counter goes up by one and the
               // progress dialog is reset with its stop button enabled.
               success=true;
               loopCnt++;
               if (ftpSimple.getOpenFlag()) {
                  ftpSimple.setStopFlag(false);
                  ftpSimple.resumeProgressBar();
                  ftpSimple.enableStop(true);
                  ftpSimple.updateProgressMsg("");
               }
            }
         }
         else {
            // The last item in the list: no question is asked; cancelFlag is read only on this
            // path.
            if (cancelFlag) {
               if (ftpSimple.getOpenFlag()) {
                  ftpSimple.setSuccessFlag(true);
                  ftpSimple.setVisible(false);
               }
            }
            else {
               // A non-cancel failure on the last item is shown in the progress dialog when it is
               // open, otherwise in a StatusWidget.
               if (ftpSimple.getOpenFlag()) {
                  ftpSimple.setSuccessFlag(false);
                  ftpSimple.setVisible(true,doBeep);
                  ftpSimple.updateProgress(emsg,"");
               }
               else {
                  StatusWidget.open(pShell,emsg,doBeep);
               }
            }
         }
      }
      // New boxed values are stored so the caller reads the updated count and flag from the same
      // pair object.
      pairX.first  = new Integer(loopCnt);
      pairX.second = new Boolean(success);
      //==================================
      Guilog.out_println(prefixStr + "EXIT");
   }

   //----------------------------------------------------------------------


}
