package run;

import dialogues.AcceptDialog;
import dialogues.TransferDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.DirectoryFileStats;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreePath;

public class FileService {

  private static String _classStr = "FileService";
  /**
   * The WithProgress methods set this for the length of their run and set it back to null
   * afterward. While it is set, the recursive walkers and copyFileDavidVer poll its stop flag and
   * update its status text. Being static, it serves one progress operation at a time.
   */
  private static TransferDialog _trDialog;


  /**
   * Returns false if dir does not exist. Otherwise the result is only that of deleting dir itself,
   * which fails if any child could not be removed.
   */
  public static boolean recursiveDeleteDirs(File dir) {
    if(dir.exists()) {
      File[] files = dir.listFiles();
      if(files != null) {
        for(int i=0; i<files.length; i++) {
          if(files[i].isDirectory()) {
            recursiveDeleteDirs(files[i]);
          }
          else {
            files[i].delete();
          }
        }
      }
    }
    else {
      return (false);
    }
    boolean returnCode = dir.delete();
    return (returnCode);
  }


  /*
   * recursiveTagDeleteOnexit = Flag all files for deletion when
   * application exits.
   */
  public static void recursiveTagDeleteOnexit(File dir) {
    if(dir.exists()) {
      // The directory is registered before its children, since deletion at exit runs in reverse
      // order of registration.
      dir.deleteOnExit();
      Guilog.err_println("FileServices:recursiveTagDeleteOnExit: dir tagged for delete="+dir.toString());
      File[] files = dir.listFiles();
      if(files != null) {
        for(int i=0; i<files.length; i++) {
          if(files[i].isDirectory()) {
            recursiveTagDeleteOnexit(files[i]);
          }
          else {
            // Files are only registered for deletion at normal JVM termination; nothing is removed
            // now.
            files[i].deleteOnExit();
            Guilog.err_println("FileServices:recursiveTagDeleteOnExit: file tagged for delete="+files[i].toString());
          }
        }
      }
    }
    else {
      return;
    }
    return;
  }

  /*
   * recursiveCountFiles
   */
  public static DirectoryFileStats recursiveCountFiles(String dirPath) {
    DirectoryFileStats stats = new DirectoryFileStats();

    // stats is updated in place and the same object is returned.
    stats = recursiveCount(stats, dirPath);
    TroubleWidget.open("FileService:recursiveCountFiles: stats.dirCount="+stats.dirCount+" stats.fileCount="+stats.fileCount);
    return (stats);
  }

  /*
   * recursiveCount
   */
 public static DirectoryFileStats recursiveCount(DirectoryFileStats stats, String dirPath) {
    // The starting directory itself is not counted. A root holding one file and one subdirectory
    // with two files gives dirCount 1 and fileCount 3. A missing or unreadable path leaves stats
    // unchanged.
    File dir = new File(dirPath);
    if(dir.exists()) {
      File[] files = dir.listFiles();
      if(files != null) {
        for(int i=0; i<files.length; i++) {
          if(files[i].isDirectory()) {
            stats.dirCount++;
            recursiveCount(stats, files[i].toString());
          }
          else {
            stats.fileCount++;
          }
        }
      }
      else {
         return(stats);
      }
    }
    else {
      return(stats);
    }
    return (stats);
  }


  /*
   *   This method asks if a directory is empty.
   *   If so, it is deleted.
   */
  public static void recursiveDeleteEmptyDirs(File i_dir) {

    ArrayList<File> dirsArray = new ArrayList<File>();

    recursiveCountForEmptyDirs(i_dir,dirsArray);
    if(dirsArray != null) {
      // Start from the end so that directory children ( depth  2) are deleted first
      // those that are left will be directories at depth 1, etc.
      for(int j0=dirsArray.size()-1; j0>=0; j0--) {
        if(dirsArray.get(j0).list() != null && dirsArray.get(j0).list().length == 0) {
          // File.delete fails on a directory that still has entries, so non-empty directories
          // stay.
          dirsArray.get(j0).delete();
        }
      }
    }
    else {
      return;
    }
  }

  /*
   *  Collect all sub-directories and delete empty files along the way.
   */

  private static void recursiveCountForEmptyDirs( File i_dir, ArrayList<File> i_dirsArray) {


    if(i_dir.exists()) {
      File[] files = i_dir.listFiles();
      if(files != null) {
        for(int i=0; i<files.length; i++) {
          if(files[i].isDirectory()) {
            // Directories are added before their children, so the list is ordered parent-first.
            i_dirsArray.add(files[i]);
            recursiveCountForEmptyDirs(files[i],i_dirsArray);
          }
          else {
            // Zero-length files are deleted while collecting, so a directory holding only empty
            // files can end up empty and be removed.
            if(files[i].length() == 0) {
              files[i].delete();
            }
          }
        }
      }
      else {
        return;
      }
    }
    else {
      return;
    }
    return;
  }

  /*
   *   This utility will copy a directory and all its children to a new directory.
   *   i_dir represents the directory that we are "copying"
   *   o_dir represents the directory that it will be copied to.
   */

  public static boolean recursiveCopyDirs(File i_dir, File o_dir) {


    Guilog.out_println("CompareFileManager:recursiveCopyDirs:"+" i_dir="+i_dir.toString()+" o_dir="+o_dir.toString());

    ArrayList<File> dirsArray = new ArrayList<File>();
    ArrayList<Long> timeStampArray = new ArrayList<Long>();

    boolean return_flag = recursiveCopyAll(i_dir,o_dir,dirsArray,timeStampArray);

    if(dirsArray != null) {
      Guilog.out_println("CompareFileManager: dirs changed="+dirsArray.size());
      // Directory times are restored only after the whole tree is written. Adding entries to a
      // directory updates its modification time, so setting it earlier would be overwritten.
      for(int j0=0; j0<dirsArray.size(); j0++) {
        long stamp = timeStampArray.get(j0).longValue();
        dirsArray.get(j0).setLastModified(stamp);
      }
    }
    return (return_flag);
  }



  /*
  *   This utility will copy a directory and all its children to a new directory
  *   while showing a progress dialog.
  *   i_dir represents the directory that we are "copying"
  *   o_dir represents the directory that it will be copied to.
  */

  public static boolean recursiveCopyDirsWithProgress(Shell pShell, File i_dir, File o_dir) {


    TreePath file1Path;
    TreePath file2Path;

    boolean _return_flag = false;
    try {
      _trDialog = new TransferDialog(pShell.getDisplay(), pShell, SWT.DIALOG_TRIM, "", 1);
      file1Path = new TreePath(i_dir.toString(),File.separator);
      file2Path = new TreePath(o_dir.toString(),File.separator);
      _trDialog.setInitStatusMsg("Old Folder: "+file1Path.toString()+
          System.lineSeparator()+"New Folder: "+file2Path.toString());
      _trDialog.open("Folder copy in progress");

      //  Force display of the status panel.
      _trDialog.updateProgress("", "");

      ArrayList<File> dirsArray = new ArrayList<File>();
      ArrayList<Long> timeStampArray = new ArrayList<Long>();

      _return_flag = recursiveCopyAll(i_dir,o_dir,dirsArray,timeStampArray);

      if(dirsArray != null) {
        Guilog.out_println("CompareFileManager: dirs changed="+dirsArray.size());
        for(int j0=0; j0<dirsArray.size(); j0++) {
          long stamp = timeStampArray.get(j0).longValue();
          dirsArray.get(j0).setLastModified(stamp);
        }
      }
    }
    finally {
      // Show finished message
      if(_trDialog.getStopFlag() == true) {
        // On stop or error, the output tree is removed before the dialog waits for the user to
        // close it.
        recursiveDeleteDirs(o_dir);
        _trDialog.setFinished("Copy stopped by user.\n\nCopy did not sucessfully finish.");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else if(_trDialog.getError() == true || _return_flag == false) {
        recursiveDeleteDirs(o_dir);
        // Show error message.
        _trDialog.setFinished("Copy Error");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else {
       // Show completely finished message.
        _trDialog.setFinished("Copy finished successfully");
        _trDialog.enableClose(true);
        _trDialog.closeDialog(700);
        _return_flag = true;
      }
    }

    _trDialog = null;
    return (_return_flag);
  }

  /*
   *   This utility will merge a directory and all its children to a new directory.
   *   (Add all the files contained in the indirectory to the out directory...expand the
   *   outdirectory with all the files that are in the indirectory.
   *
   *   If a file already exists in the outdirectory it is not overwritten with the indir file.
   *
   *   i_dir represents the directory with all the files.
   *   o_dir represents the directory that the files will be merged to.
   */

  public static boolean recursiveMergeDirs(File i_dir, File o_dir) {

    ArrayList<File> dirsArray = new ArrayList<File>();
    ArrayList<Long> timeStampArray = new ArrayList<Long>();

    boolean return_flag = recursiveMergeAll(i_dir,o_dir,dirsArray,timeStampArray);

    if(dirsArray != null) {
      Guilog.out_println("FileService: merged dir="+dirsArray.size());
      for(int j0=0; j0<dirsArray.size(); j0++) {
        long stamp = timeStampArray.get(j0).longValue();
        dirsArray.get(j0).setLastModified(stamp);
      }
    }
    else {
      return (return_flag);
    }
    return (return_flag);
  }



  /*
   *   This utility will merge a directory and all its children to a new directory
   *   while showing a progress dialog.
   *  (Add all the files contained in the indirectory to the out directory...expand the
   *   outdirectory with all the files that are in the indirectory.
   *
   *   i_dir represents the directory with all the files.
   *
   *   o_dir represents the directory that the files will be merged to.
   */

  public static boolean recursiveMergeDirsWithProgress(Shell pShell, File i_dir, File o_dir) {
    boolean o_dir_existed = o_dir.exists();

    TreePath file1Path;
    TreePath file2Path;

    boolean _return_flag = false;
    try {
      _trDialog = new TransferDialog(pShell.getDisplay(), pShell, SWT.DIALOG_TRIM, "", 1);
      file1Path = new TreePath(i_dir.toString(),File.separator);
      file2Path = new TreePath(o_dir.toString(),File.separator);
      _trDialog.setInitStatusMsg("Old Folder: "+file1Path.toString()+
          System.lineSeparator()+"New Folder: "+file2Path.toString());
      _trDialog.open("Folder merge in progress");

      //  Force display of the status panel.
      _trDialog.updateProgress("", "");

      ArrayList<File> dirsArray = new ArrayList<File>();
      ArrayList<Long> timeStampArray = new ArrayList<Long>();

      _return_flag = recursiveMergeAll(i_dir,o_dir,dirsArray,timeStampArray);

      if(dirsArray != null) {
        for(int j0=0; j0<dirsArray.size(); j0++) {
          long stamp = timeStampArray.get(j0).longValue();
          dirsArray.get(j0).setLastModified(stamp);
        }
      }
    }
    finally {
      // Show finished message
      if(_trDialog.getStopFlag() == true) {
        if(o_dir_existed == false) {
          recursiveDeleteDirs(o_dir);
        }
        _trDialog.setFinished("Merge stopped by user.\n\nMerge did not sucessfully finish.");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else if(_trDialog.getError() == true || _return_flag == false) {
        if(o_dir_existed == false) {
          recursiveDeleteDirs(o_dir);
        }
        // Show error message.
        _trDialog.setFinished("Merge Error");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else {
       // Show completely finished message.
        _trDialog.setFinished("Merge finished successfully");
        _trDialog.enableClose(true);
        _trDialog.closeDialog(700);
        _return_flag = true;
      }
    }

    _trDialog = null;
    return (_return_flag);
  }

  /*
   *  Recursive merge all.
   */

  private static boolean recursiveMergeAll( File i_dir, File o_dir,
                                     ArrayList<File> i_dirsArray,
                                     ArrayList<Long> i_timeStampArray) {

    boolean merged = true;

    if(_trDialog != null) {
      // Stop entered?
      if(_trDialog.getStopFlag() == true) {
        return (false);
      }
    }

    if(i_dir.exists()) {

      if(i_dir.isDirectory() == false) {
        // The file is not a directory, so copy the file.
        // Check to see if the file already exists in the outdir.
        if(o_dir.exists() == false) {
          Install.createPath(o_dir);
          long time_inmilliseconds = i_dir.lastModified();
          try {
            copyFileDavidVer(i_dir, o_dir);
          }
          catch(IOException e) {
            Guilog.err_println(StackTrace.toString(e));
            o_dir.delete();
            return (false);
          }
          o_dir.setLastModified(time_inmilliseconds);
        }
        // At this level it can only be a file, so return.
        return (true);
      }

      // Need to process as a directory
      File[] files = i_dir.listFiles();

      if(files != null) {

        for(int i=0; i<files.length; i++) {

          if(files[i].isDirectory()) {
            // It's a directory, create new output directory and recursive call.
            String temp_dir=o_dir.toString()+File.separator+files[i].getName();
            File new_dir = new File(temp_dir);
            // Existing output directories are reused, and their times are still reset from the
            // source at the end.
            if(new_dir.exists() == false) {
              Install.createPath(new_dir);
            }
            i_dirsArray.add(new_dir);
            i_timeStampArray.add(files[i].lastModified());
            if(recursiveMergeAll(files[i],new_dir,i_dirsArray,i_timeStampArray) == false) {
              merged = false;
            }
          }
          else {
            // It's a file, copy the file
            String temp_file=o_dir.toString()+File.separator+files[i].getName();
            File new_file = new File(temp_file);
            long time_inmilliseconds = files[i].lastModified();
            if(new_file.exists() == false) {
              Install.createPath(new_file);
              try {
                copyFileDavidVer(files[i], new_file);
              }
              catch(IOException e) {
                // A failed file copy is logged, its partial output removed, and the merge carries
                // on with the next entry; false is returned at the end.
                Guilog.err_println(StackTrace.toString(e));
                new_file.delete();
                merged = false;
              }
              new_file.setLastModified(time_inmilliseconds);
            } // End exits false
          }  // End else is file.
        }  // End For
      }
      else {
        Guilog.err_println("FileServices:recursiveMerge: i-dir is empty, i_dir="+i_dir.toString());
        Install.createPath(o_dir);
        return (true);
      }
    }
    else {
      return (false);
    }
    return (merged);
  }



  /*
   *
   *   This utility will copy a directory and all its children to a new directory.
   *
   *   i_dir represents the directory that we are "copying"
   *
   *   o_dir represents the directory that it will be copied to.
   *
   */

  private static boolean recursiveCopyAll( File i_dir, File o_dir,
                                     ArrayList<File> i_dirsArray,
                                     ArrayList<Long> i_timeStampArray) {

    // The stop flag is checked on entry to every recursive call, so a stop ends the walk at the
    // next file or directory.
    if(_trDialog != null) {
      // Stop entered?
      if(_trDialog.getStopFlag() == true) {
        return (false);
      }
    }

    if(i_dir.exists()) {

      // When i_dir is a single file, o_dir is taken as the destination file path and gets the
      // source's modification time.
      if(i_dir.isDirectory() == false) {
        // The file is not a directory, so copy the file.
        long time_inmilliseconds = i_dir.lastModified();
        try {
          copyFileDavidVer(i_dir, o_dir);
        }
        catch(IOException e) {
          Guilog.err_println(StackTrace.toString(e));
          return (false);
        }
        o_dir.setLastModified(time_inmilliseconds);
        return (true);
      }

      // Need to process as a directory
      File[] files = i_dir.listFiles();

      if(files != null) {

        for(int i=0; i<files.length; i++) {

          if(files[i].isDirectory()) {
            // It's a directory, create new output directory and recursive call.
            String temp_dir=o_dir.toString()+File.separator+files[i].getName();
            File new_dir = new File(temp_dir);
            // mkdir creates a single level, so the top-level o_dir must already exist when i_dir
            // is a directory. An existing directory is simply reused.
            new_dir.mkdir();
            // dirsArray and timeStampArray are parallel lists. Index k of each holds a created
            // directory and its source's modification time.
            i_dirsArray.add(new_dir);
            i_timeStampArray.add(files[i].lastModified());
            if(recursiveCopyAll(files[i],new_dir,i_dirsArray,i_timeStampArray) == false) {
              return (false);
            }
          }
          else {
            // It's a file, copy the file
            String temp_file=o_dir.toString()+File.separator+files[i].getName();
            File new_file = new File(temp_file);
            long time_inmilliseconds = files[i].lastModified();
            try {
              copyFileDavidVer(files[i], new_file);
            }
            catch(IOException e) {
              Guilog.err_println(StackTrace.toString(e));
              return (false);
            }
            new_file.setLastModified(time_inmilliseconds);
          }
        }
      }
      else {
        // listFiles returns null only when the listing fails. An empty directory gives a
        // zero-length array and just skips the loop. Here the output directory is still created
        // and success is reported.
        Guilog.err_println("FileServices:recursiveCopy: i-dir is empty, i_dir="+i_dir.toString());
        o_dir.mkdir();
        return (true);
      }
    }
    else {
      return (false);
    }
    return (true);
  }


  /*******************************************************************************
   *
   * NIO  copy_file
   *
   */

  public static boolean copyFile(File source, File dest) {

    String prefixStr = _classStr+"::copyFile:: ";
    FileSystem fileSys = FileSystems.getDefault();
    java.nio.file.Path sourcePath = fileSys.getPath(source.getPath());
    java.nio.file.Path destPath = fileSys.getPath(dest.getPath());

    if(Files.exists(sourcePath) == false) {
      return (false);
    }

    // An existing destination is never overwritten; the method returns false without reporting it.
    if(Files.exists(destPath) == true) {
      return (false);
    }

    try {
      Files.copy(sourcePath, destPath);
    }
    catch(IOException ex) {
      String msg = prefixStr + "IOException; msg="+ex.getMessage();
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      TroubleWidget.open(msg);

      return (false);
    }
    return (true);
  }

  /*******************************************************************************
   *
   * copy_file
   *
   */

  public static boolean copyFile_deprecated(File source, File dest) {

    if(source.exists() == false) {
      return (false);
    }

    if(dest.exists() == true) {
      return (false);
    }

    InputStream input = null;
    OutputStream output = null;

    try {
      try {
        input = new FileInputStream(source);
      }
      catch(FileNotFoundException e) {
        Guilog.err_println(StackTrace.toString(e));
        TroubleWidget.open("copyFile:"+"copyFile input file i/o error:\n\n "+e.getMessage());
        return (false);
      }
      try {
        output = new FileOutputStream(dest);
      }
      catch(FileNotFoundException e) {
        Guilog.err_println(StackTrace.toString(e));
        TroubleWidget.open("copyFile:"+"copyFile output file i/o error:\n\n "+e.getMessage());
        return (false);
      }
      byte[] buf = new byte[1024];
      int bytesRead;
      try {
        // read returns -1 at end of file, and returns 0 only for a zero-length buffer, so the loop
        // copies the whole file.
        while ((bytesRead = input.read(buf)) > 0) {
          output.write(buf, 0, bytesRead);
        }
      }
      catch(IOException e) {
        Guilog.err_println(StackTrace.toString(e));
        return (false);
      }
    } finally {
      try {
        if(input != null) {
          input.close();
        }
      }
      catch(IOException e) {
        Guilog.err_println(StackTrace.toString(e));
        return (false);
      }
      finally {
        try {
          if(output != null) {
            output.close();
          }
        }
        catch(IOException e) {
          Guilog.err_println(StackTrace.toString(e));
          return (false);
        }
      }
    }
    return (true);
  }

  /*
  *   This utility will copy a directory and all its children to a new location,
  *   replacing the qualifier i_qual with o_qual in all the directory and file names.
  *
  *   i_dir represents the directory that we are "copying".
  *
  * NOTE:  This code does not handle .zip (or .Z) files at all.
  */

  public static boolean recursiveRemapDirs(File i_dir, String i_qual, String o_qual) {

    Guilog.out_println("FileService:recursiveRemapDirs: i_dir="+i_dir.toString()+" "+i_qual+" "+o_qual);

    ArrayList<File> dirsArray = new ArrayList<File>();
    ArrayList<Long> timeStampArray = new ArrayList<Long>();

    boolean return_flag = recursiveRemapAll(i_dir,i_qual,o_qual,dirsArray,timeStampArray);

    if(dirsArray != null) {
      Guilog.out_println("FileService: dirs changed="+dirsArray.size());
      for(int j0=0; j0<dirsArray.size(); j0++) {
        long stamp = timeStampArray.get(j0).longValue();
        dirsArray.get(j0).setLastModified(stamp);
      }
    }
    return (return_flag);
  }

  /*
   *  Recursive remap all.
   * NOTE:  This code does not handle .zip (or .Z) files at all.
   */

  private static boolean recursiveRemapAll( File i_dir, String i_qual, String o_qual,
                                     ArrayList<File> i_dirsArray,
                                     ArrayList<Long> i_timeStampArray) {

    if(_trDialog != null) {
      // Stop entered?
      if(_trDialog.getStopFlag() == true) {
        return (false);
      }
    }

    // String.replace swaps every occurrence of i_qual anywhere in the full path, parent names
    // included. With i_qual "OLD" and o_qual "NEW", "/data/OLD/aOLD.txt" becomes
    // "/data/NEW/aNEW.txt".
    File o_dir = new File(i_dir.toString().replace(i_qual,o_qual));

    if(i_dir.exists()) {

      if(i_dir.isDirectory() == false) {
        // The file is not a directory, so copy the file.
        long time_inmilliseconds = i_dir.lastModified();
        try {
          String temp_o_dir = Install.inputPathDropExt(o_dir.toString());
          Install.createPath(new File(temp_o_dir+File.separator+"dummy"));
          File temp_o_file = new File(o_dir.toString());
          copyFileDavidVer(i_dir, temp_o_file);
          //  Set the tim stamp on the new output file.
          temp_o_file.setLastModified(time_inmilliseconds);
        }
        catch(IOException e) {
          Guilog.err_println(StackTrace.toString(e));
          return (false);
        }
        // This was a file and it was copied, return.
        return (true);
      }

      // Need to process as a directory
      File[] files = i_dir.listFiles();

      if(files != null) {

        for(int i=0; i<files.length; i++) {

          if(files[i].isDirectory()) {
            // It's a directory, create new output directory and recursive call.
            File new_dir = new File(files[i].toString().replace(i_qual,o_qual));
            new_dir.mkdir();
            i_dirsArray.add(new_dir);
            i_timeStampArray.add(files[i].lastModified());
            recursiveRemapAll(files[i],i_qual,o_qual,i_dirsArray,i_timeStampArray);
          }
          else {
            // It's a file, copy the file
            long time_inmilliseconds = files[i].lastModified();
            try {
              // Search list files are not copied. Each copied file's "Line:" entries are also
              // written out as separate Line_ files.
              if(files[i].toString().endsWith("#searchList.txt")) {
                continue;
              }
              if(files[i].toString().endsWith("#searchList2.txt")) {
                continue;
              }
              File new_dir = new File(files[i].toString().replace(i_qual,o_qual));
              String temp_type = Install.getExtension(new_dir.toString());
              String temp_o_dir = Install.inputPathDropExt(new_dir.toString());
              Install.createPath(new File(temp_o_dir+File.separator+"dummy"));
              File temp_o_file = new File(temp_o_dir+File.separator+Install.inputfileName(new_dir.toString()));
              copyFileDavidVer(files[i], temp_o_file);
              // The Line_ files go into the same directory as the copied file. An existing Line_
              // file is reported by copyBufferToFile and left untouched.
              createSearchLines(files[i].toString(),temp_o_dir);

            }
            catch(IOException e) {
              Guilog.err_println(StackTrace.toString(e));
              return (false);
            }
          }
        }
      }
      else {
        Guilog.out_println("FileServices:recursiveRemapAll: i-dir is empty, i_dir="+i_dir.toString());
        o_dir.mkdir();
        return (true);
      }
    }
    else {
      return (false);
    }
    return (true);
  }

  /*
   *   createSearchLines: For each "Line:" entry in the input file,
   *   write a Line_ file to the output directory.
   */
  public static void createSearchLines(String i_file, String temp_o_dir) {

    boolean trim = true;

    FileServiceLoadArgs myargs = FileService.loadFileArrayList(null,i_file,trim);
    if(myargs.lineList.size() > 0) {

      for(int j2=0; j2<myargs.lineList.size(); j2++) {

        //  Get the source and strip off the portion that we don't want.
        String temp_line = myargs.lineList.get(j2);

        if(temp_line.startsWith("Line:")) {
          ArrayList<String> mytextArray = ParseEztString.parseWords(temp_line,' ');
          String my_line = mytextArray.get(1);
          // The second word is left-padded with zeros to six characters. For "42" the padding is
          // "0000" and the file is "Line_000042". A word longer than six characters makes the
          // substring call throw.
          String my_filler = "000000";
          // Right justify the line on load.
          my_line = my_filler.substring(my_line.length(),my_filler.length())+my_line;
          File temp_o_file = new File(temp_o_dir+File.separator+"Line_"+my_line);
          String temp_str[] = new String[1];
          temp_str[0] = temp_line;
          copyBufferToFile(temp_str, temp_o_file);
        }
      }
    }
    else {
      return;
    }
  }

  /*
   *   createSearchDescriptor: Create a StringSearchDescriptor based upon
   *   the contents of a search list file.
   */
  public static StringSearchDescriptor createSearchDescriptor(String parent_path, String node_path) {

    // A file with no lines yields null rather than an empty descriptor. Lines with unrecognized
    // prefixes are ignored.
    StringSearchDescriptor _nssd = null;
    boolean trim = true;

    FileServiceLoadArgs myargs = FileService.loadFileArrayList(null,node_path,trim);
    if(myargs.lineList.size() > 0) {

      _nssd = new StringSearchDescriptor();

      for(int j2=0; j2<myargs.lineList.size(); j2++) {

        //  Get the source and strip off the portion that we don't want.
        String temp_line = myargs.lineList.get(j2);

        if(temp_line.startsWith("Search File path=")) {
          // "Search File path=" is 17 characters, so the value starts right after the equals sign.
          _nssd.search_filePath = temp_line.substring(17,temp_line.length());
        }
        else if(temp_line.startsWith("Line:")) {
          ArrayList<String> mytextArray = ParseEztString.parseWords(temp_line,' ');
          // The second word must parse as an integer, or Integer.valueOf throws
          // NumberFormatException.
          _nssd.highlight_lines.add(Integer.valueOf(mytextArray.get(1)));
        }
        else if(temp_line.startsWith("Search String.:")) {
          // The prefix is 15 characters. Starting at 16 also drops the one character after the
          // colon, so a line holding only the prefix makes substring throw.
          _nssd.search_string = temp_line.substring(16,temp_line.length());
        }
        else if(temp_line.startsWith("Case Sensitive:")) {
          // The flag is set only by the exact text "true" after the prefix and its following
          // character. Anything else, including "TRUE", leaves it false.
          _nssd.case_sensitive = (temp_line.substring(16,temp_line.length()).equals("true"));
        }
        else if(temp_line.startsWith("Hex Search....:")) {
          // This line has the same layout as the case-sensitivity line.
          _nssd.hex_search = (temp_line.substring(16,temp_line.length()).equals("true"));
        }
      }
    }
    else {
      return (_nssd);
    }
    return (_nssd);
  }

  /**
   * Copy buffer to file
   * @param copyFromBuffer
   * @param copyTo
   */
  public static void copyBufferToFile(String[] copyFromBuffer, File copyTo) {

    String prefixStr = _classStr+"::copyBufferToFile:: ";
    if(copyFromBuffer == null) {
      return;
    }
    String theLine = null;

    // An existing target is reported and left untouched, unlike copyArrayListToFile, which deletes
    // it first. Null entries are skipped, and I/O failures are rethrown as RuntimeException.
    if(copyTo.exists()) {
      TroubleWidget.open( "FileService: File exists, file="+copyTo.toString());
      return;
    }
    String ioErrMsg = "; failed to open file.";
    try(FileOutputStream fos = new FileOutputStream(copyTo);
    OutputStreamWriter osw = new OutputStreamWriter(fos);
    BufferedWriter bw0 = new BufferedWriter(osw)) {

      for(int i=0; i<copyFromBuffer.length; i++) {
        if(copyFromBuffer[i] != null) {
          // ioErrMsg records the stage reached, so the error text tells open, write and close
          // failures apart. Close failures come from the try-with-resources.
          ioErrMsg = "; failed to write file.";
          theLine = copyFromBuffer[i]+System.lineSeparator();
          bw0.write(theLine, 0, theLine.length());
        }
      }
      ioErrMsg = "; failed to close file.";

    }
    catch(IOException ex) {
      String msg = prefixStr + "IOException; msg="+ex.getMessage()+
          System.lineSeparator()+ioErrMsg;
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      TroubleWidget.open(msg);
      throw new RuntimeException(msg);
    }
  }

  /**
   * copyArrayListToFile
   *
   * @param copyFromArray
   * @param copyTo
   */
  public static void copyArrayListToFile(ArrayList copyFromArray, File copyTo) {

    String prefixStr = _classStr+"::copyArrayListToFile:: ";
    if(copyFromArray == null) {
      TroubleWidget.open("FileService.copyArrayListToFile: copyFromArray is null");
      return;
    }
    //  Delete the file that we are copying to now.
    if(copyTo.exists()) {
      // The existing target is removed so the output holds only the list's lines. Elements are
      // written through string concatenation, so non-String items appear as their toString text.
      copyTo.delete();
    }
    Install.createPath(copyTo);

    String theLine = null;
    String ioErrMsg = "; failed to open file.";
    try(FileOutputStream fos = new FileOutputStream(copyTo);
    OutputStreamWriter osw = new OutputStreamWriter(fos);
    BufferedWriter bw0 = new BufferedWriter(osw)) {

      for(int i=0; i<copyFromArray.size(); i++) {
        if(copyFromArray.get(i) != null) {
          ioErrMsg = "; failed to write file.";
          theLine = copyFromArray.get(i)+System.lineSeparator();
          bw0.write(theLine, 0, theLine.length());
        }
      }
      ioErrMsg = "; failed to close file.";

    }
    catch(IOException ex) {
      String msg = prefixStr + "IOException; msg="+ex.getMessage()+
          System.lineSeparator()+ioErrMsg;
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      TroubleWidget.open(msg);
      throw new RuntimeException(msg);
    }
  }

  /*
   *
   * updateDirFile
   *
   * Removes the entry for i_dirFile from the list file
   * in its parent directory.
   *
   */
  public static void updateDirFile(Shell shell, File i_dirFile, String i_listFileName) {

    String prefixStr = _classStr+"::updateDirFile:: ";

    // Returns without touching the list file when Install.finalExit is set.
    if(Install.finalExit == true) {
      return;
    }

    // Place the dir file in the parent directory of the dir that it represents
    File dirFile = new File(Install.inputPathDrop(i_dirFile.toString())+File.separator+i_listFileName);
    String fileName = Install.inputfileName(i_dirFile.toString());

    File dirFile_tmp = new File(dirFile+".tmp");

    FileSystem fileSys = FileSystems.getDefault();
    Path filePath = fileSys.getPath(dirFile.getPath());
    Path fileTmpPath =  fileSys.getPath(dirFile_tmp.getPath());

    //  Make a copy of the details file.
    try {
      // The list file is moved aside first, so it can be read from the .tmp copy while the
      // original name is rewritten. If the move fails nothing has changed and a RuntimeException
      // is thrown. If a later step fails, the old content is left in the .tmp file.
      Files.move(filePath, fileTmpPath, StandardCopyOption.REPLACE_EXISTING);
    }
    catch(IOException ex) {
      String testIoStr = prefixStr+System.lineSeparator()+
          "filePath="+filePath.toString()+System.lineSeparator()+
          "fileTmpPath="+fileTmpPath.toString();
      String msg = prefixStr + "IOException; msg="+ex.getMessage()+System.lineSeparator()+testIoStr;
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      throw new RuntimeException("An unrecoverable error has occurred."+System.lineSeparator()+msg);
    }

    try(FileInputStream fis = new FileInputStream(fileTmpPath.toString());
    InputStreamReader isr = new InputStreamReader(fis);
    BufferedReader br = new BufferedReader(isr);
    FileOutputStream fos = new FileOutputStream(filePath.toString());
    OutputStreamWriter osw = new OutputStreamWriter(fos);
    BufferedWriter bw = new BufferedWriter(osw)) {

      int i=0;
      String ln = null;
      // Read through input dir file and copy useful lines to output
      try {
        // A line is dropped only when it equals the entry name, ignoring case. All other lines are
        // copied in order with the platform line separator.
        while((ln = br.readLine()) != null) {

          try {
            // Skip the entry of the directory being removed.
            if(fileName.equalsIgnoreCase(ln)) {
              continue;
            }
            String theLine = ln+System.lineSeparator();
            bw.write(theLine, 0, theLine.length());
            i++;
          }
          catch(IOException ex) {
            Guilog.err_println( "FileServices:updateDirFile - could not write lines of file"+filePath.toString());
            Guilog.err_println(StackTrace.toString(ex));
            throw new RuntimeException("An unrecoverable error has occurred.");
          }
        }
      }
      catch(IOException ex) {
        Guilog.err_println( "FileServices:updateDirFile - could not read lines of file"+fileTmpPath.toString());
        Guilog.err_println(StackTrace.toString(ex));
        throw new RuntimeException("An unrecoverable error has occurred.");
      }
    }
    catch(IOException ex) {
      String msg = prefixStr + "IOException; msg="+ex.getMessage();
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      throw new RuntimeException("An unrecoverable error has occurred.");
    }

    // Get rid of the temp file that we used to update the directory file
    FileService.deleteFile(shell, fileTmpPath.toString());
    return;
  }

  /*******************************************************************************
  *
  * loadFileArrayList
  *
  * Read a file into memory.
  *
  */
  public static FileServiceLoadArgs loadFileArrayList(Shell shell, String fileName,boolean i_trim) {
        return loadFileArrayList(shell,fileName,i_trim,false);
  }
  /**
   * Returns null, not an empty result, when the file cannot be opened or read, and shows the
   * error. An empty file yields an empty list with both maxima at 0. Reading uses the platform
   * default charset.
   */
  public static FileServiceLoadArgs loadFileArrayList(Shell shell, String fileName,boolean i_trim,boolean debug) {

        String prefixStr = _classStr+"::loadFileArrayList:: ";
        ArrayList<String> mystringArray = new ArrayList<>();
        mystringArray = null;
        String ln = null;
    int maxStr_lrecl = 0;
    int maxChar_lrecl = 0;

    try(
                FileInputStream fis = new FileInputStream(fileName);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
        ) {
                try {
                        mystringArray = new ArrayList<String>();
                        int i = 0;
                        while((ln = br.readLine()) != null) {

                                if (i_trim) {
                                        ln = ln.trim();
                                }
                if(maxStr_lrecl<ln.length())  {
                  maxStr_lrecl = ln.length();
                }
                // readLine strips line terminators, and toCharArray has the string's length, so
                // maxChar_lrecl always equals maximum_lrecl. When i_trim is set, both count
                // characters after trimming.
                char[] mychar = ln.toCharArray();
                if(maxChar_lrecl<mychar.length) {
                  maxChar_lrecl = mychar.length;
                }
                                mystringArray.add(ln);
                if(debug) Guilog.out_println(prefixStr+"Record "+"maxChar_lrecl="+maxChar_lrecl+"  "+ln);
                                i++;
                        }
                }
                catch(IOException ex) {
                        String msg = ex.getMessage();
                        Guilog.err_println("HistoryFileManager:loadFileStringList - could not read lines of file "+msg);
                        Guilog.err_println(StackTrace.toString(ex));
                        TroubleWidget.open("HistoryFileManager:loadFileStringList - could not read lines of file "+msg);
                        return (null);
                }
        }
        catch(IOException ex) {
                String msg = prefixStr + "IOException; msg="+ex.getMessage();
                Guilog.err_println(msg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(msg);
                return (null);
        }

    FileServiceLoadArgs args = new FileServiceLoadArgs();
    args.maximum_lrecl = maxStr_lrecl;
    args.maxchar_lrecl = maxChar_lrecl;
    args.lineList = mystringArray;
    return (args);
  }

  /*******************************************************************************
   *
   * compare_files
   * compareFilesByBytes
   *
   */
  public static boolean compareFilesByBytes(File file1, File file2) throws IOException {

    String prefixStr = _classStr+"::compareFilesByBytes:: ";
    String ioErrMsg = "; failed to open file.";
    int data1 = 0;
    int data2 = 0;
    boolean rval = true;

    // Identical path strings count as equal without opening either file. Two different spellings
    // of the same file are still compared byte by byte.
    if(file1.getPath().equals(file2.getPath())) {
      return (rval);
    }

    try(FileInputStream fis1 = new FileInputStream(file1);
    BufferedInputStream bs1 = new BufferedInputStream(fis1);
    FileInputStream fis2 = new FileInputStream(file2);
    BufferedInputStream bs2 = new BufferedInputStream(fis2);) {

      for (;;) {

        // ioErrMsg tracks the step in progress, so the rethrown IOException names the file that
        // failed.
        ioErrMsg = "; failed to read file: "+file1;
        data1 = bs1.read();
        ioErrMsg = "; failed to read file: "+file2;
        data2 = bs2.read();
        if (data1 != data2) {
          rval = false;
        }
        // The loop ends at the first differing byte or at the end of either file. A file that is a
        // prefix of the other compares false, because -1 differs from the next byte of the longer
        // one. Equal files end with both reads at -1 and return true.
        if (rval == false || data1 == -1 || data2 == -1) {
          ioErrMsg = "; failed to close file.";
          break;
        }
      }
    }
    catch(IOException ex) {
      throw new IOException(ex.getMessage()+ioErrMsg, ex);
    }
    return (rval);
  }

  /**
   * Copy file1 to file2 byte by byte, stopping early if the
   * progress dialog's stop button was clicked.
   *
   * @param file1
   * @param file2
   * @throws IOException
   */
  public static void copyFileDavidVer(File file1, File file2) throws IOException {

    String prefixStr = _classStr+"::copyFileDavidVer:: ";
    TreePath file1Path;
    TreePath file2Path;

    //  Set the status message on the Progress Dialogue if we are in use.
    if(_trDialog != null) {
      file1Path = new TreePath(file1.toString(),File.separator);
      file2Path = new TreePath(file2.toString(),File.separator);
      _trDialog.setInitStatusMsg("Old File: "+file1Path.toString()+
          System.lineSeparator()+"New file: "+file2Path.toString());
    }
    String ioErrMsg = "; failed to open file.";
    int data1 = 0;
    try(FileInputStream fis = new FileInputStream(file1);
    BufferedInputStream bs1 = new BufferedInputStream(fis);
    FileOutputStream fos = new FileOutputStream(file2);
    BufferedOutputStream bs2 = new BufferedOutputStream(fos);) {

      // The stop flag is polled before every byte, so a stop leaves file2 truncated without an
      // exception. Callers learn of the stop from the flag.
      for (;;) {
        //  Halt copy if user clicked the stop button.
        if(_trDialog != null) {
          if(_trDialog.getStopFlag() == true) {
            break;
          }
        }
        ioErrMsg  = "; failed to read file: "+file1;
        // The buffered streams keep the byte-at-a-time reads cheap; -1 marks end of file.
        data1 = bs1.read();
        if(data1 == -1) {
          break;
        }
        ioErrMsg  = "; failed to write file: "+file2;
        bs2.write(data1);
      }
      ioErrMsg = "; failed to close file.";
    }
    catch(IOException ex) {
      throw new IOException(ex.getMessage()+
          System.lineSeparator()+
          ioErrMsg, ex);
    }

  }

  /**
   * Delete a file, reporting a failure to the user.
   *
   * @param pShell
   * @param theFile
   * @return
   */
  public static boolean deleteFile(Shell pShell, File theFile) {
    return (deleteFile(pShell, theFile.getPath()));
  }

  /*
   *
   * deleteFile
   *
   * Delete a file, reporting a failure to the user.
   *
   */
  public static boolean deleteFile(Shell pShell, String fullPath) {

    FileSystem fileSys = FileSystems.getDefault();
    Path filePath = fileSys.getPath(fullPath);
    try {
      // Files.delete throws for a missing file or a non-empty directory. Both cases are shown to
      // the user and return false.
      Files.delete(filePath);
    }
    catch(IOException ex) {
      String msg = "Failed to delete file: "+filePath.toString()+
          System.lineSeparator()+System.lineSeparator()+
          "IOException msg="+ex.getMessage();
      TroubleWidget.open(pShell, msg);
      return (false);
    }
    return (true);
  }

  /**
   * Replace strings in all files of a directory tree while showing a progress dialog.
   *
   * @param pShell
   * @param i_dir
   * @param old_string
   * @param new_string
   */
  public static boolean recursiveReplaceWithProgress(Shell pShell, File i_dir, String [] old_string, String [] new_string) {

    // Each old_string entry is paired by index with new_string, so both arrays must be the same
    // length.
    if(old_string.length != new_string.length) {
      TroubleWidget.open("FileService:recursiveReplaceString: "+"Internal logic error:"+
          "\n\nOld_string length not equal new_string length."+
          "\n\nReport this message to Support Center");
      return (false);
    }
    TreePath file1Path;

    boolean _return_flag = false;
    try {
      _trDialog = new TransferDialog(pShell.getDisplay(), pShell, SWT.DIALOG_TRIM, "", 1);
      file1Path = new TreePath(i_dir.toString(),File.separator);
      _trDialog.setInitStatusMsg("Replacing strings in folder: "+file1Path.toString());
      _trDialog.open("Replacing in progress");

      //  Force display of the status panel.
      _trDialog.updateProgress("", "");

      //  Do the string replacement
      recursiveReplaceLoop(i_dir, old_string, new_string);

    }
    finally {
      // Show finished message
      if(_trDialog.getStopFlag() == true) {
        // No rollback happens here. Files rewritten before a stop or error keep their changes.
        _trDialog.setFinished("Replace stopped by user.\n\nReplacing was not finished.");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else if(_trDialog.getError() == true) {
        // Show error message.
        _trDialog.setFinished("Replace Error");
        _trDialog.beepDisplay();
        _trDialog.enableClose(true);
        _trDialog.waitUntilClosed();
        _return_flag = false;
      }
      else {
       // Show completely finished message.
        _trDialog.setFinished("Replace finished successfully");
        _trDialog.enableClose(true);
        _trDialog.closeDialog(700);
        _return_flag = true;
      }
    }
    _trDialog = null;
    return (_return_flag);
  }

  /**
   * Replace strings in all files of a directory tree.
   *
   * @param i_dir
   * @param old_string
   * @param new_string
   */
  public static void recursiveReplaceString(File i_dir, String [] old_string, String [] new_string) {

    if(old_string.length != new_string.length) {
      TroubleWidget.open("FileService:recursiveReplaceString: "+"Internal logic error:"+
          "\n\nOld_string length not equal new_string length."+
          "\n\nReport this message to Support Center");
      return;
    }
    //  Do the string replacement
    recursiveReplaceLoop(i_dir, old_string, new_string);
  }

  /**
   * Walk the directory tree and replace each old_string with the matching new_string.
   *
   * @param i_dir
   * @param old_string
   * @param new_string
   */
  public static void recursiveReplaceLoop( File i_dir, String [] old_string, String [] new_string) {

    if(i_dir.exists()) {

      if(_trDialog != null) {
        // Display the director that is currently being processed.
        TreePath file1Path = new TreePath(i_dir.toString(),File.separator);
        _trDialog.setInitStatusMsg("Replacing strings in folder: "+file1Path.toString());
      }
      // Need to process as a directory
      File[] files = i_dir.listFiles();
      if(files == null) {
        Guilog.err_println("FileService:recursiveReplaceLoop: could not list dir="+i_dir.toString());
        return;
      }

      for(int j1=0; j1<files.length; j1++) {
        if(files[j1].isDirectory() == false) {

          // Replace strings in this file.
          boolean trim = false;
          // Trimming is off, so leading and trailing whitespace survives on lines that are written
          // back.
          boolean changed = false;
          FileServiceLoadArgs args = loadFileArrayList(null,files[j1].toString(),trim);
          if(args == null) {
            continue;
          }

          for(int j2=0; j2<args.lineList.size(); j2++) {

            String ln = args.lineList.get(j2);

            if(_trDialog != null) {
              // Stop entered?
              if(_trDialog.getStopFlag() == true) {
                break;
              }
            }
            if(ln != null) {
              for(int j3=0; j3<old_string.length; j3++) {
                // Pairs are applied in array order to the running result, so a later pair sees the
                // earlier replacements. With old {"a","b"} and new {"b","c"}, an "a" ends up as
                // "c".
                ln = ln.replace(old_string[j3], new_string[j3]);
                if(ln.equals(args.lineList.get(j2)) == false) {
                  changed = true;
                  args.lineList.set(j2, ln);
                }
              }
            }
            if(changed){
              // The original is renamed aside so copyArrayListToFile writes a fresh file, and then
              // the backup is removed. Lines go back out with the platform line separator and
              // default charset.
              File backup_file = new File(files[j1].toString()+"~");
              files[j1].renameTo(backup_file);
              //  and copy out the entire file
              FileService.copyArrayListToFile(args.lineList,files[j1]);
              //  Delete the backup of the original file.
             boolean disable_backups_get_rid_of_clutter = true;
             if(disable_backups_get_rid_of_clutter) {
                backup_file.delete();
             }
            }
          }
        }
        else {
          recursiveReplaceLoop(files[j1], old_string, new_string);
        }
      }
    }
    else {
      TroubleWidget.open("FileService:recursiveReplaceString: directory does not exist, dir="+i_dir.toString());
      return;
    }
  }

  /**
   * Pop a dialog to ask if the user wants to throw an IOException.
   * @param idStr
   */
  public static void showTestIoDlg(String idStr) throws IOException {

    // YES throws an IOException at the calling point; NO returns normally.
    AcceptDialog acceptDlg0 = new AcceptDialog(MainGui.display, SWT.DIALOG_TRIM, idStr,
        "Hit YES to throw an IOException; Hit NO to continue;");
    acceptDlg0.setUseBeep(false);
    acceptDlg0.open();

    if(acceptDlg0.hitYes()) {
      throw new IOException("Testing IOException");
    }
  }
  /**
   * Pop a dialog to ask if the user wants to throw an IOException.
   * @param pShell
   * @param idStr
   */
  public static void showTestIoDlg(Shell pShell, String idStr) throws IOException {

    AcceptDialog acceptDlg0 = new AcceptDialog(pShell, SWT.DIALOG_TRIM, idStr,
            "Hit YES to throw an IOException; Hit NO to continue;");
    acceptDlg0.setUseBeep(false);
    acceptDlg0.open();

    if(acceptDlg0.hitYes()) {
      throw new IOException("Testing IOException");
    }
  }

  /*******************************************************************************
   * Read a file into memory using the given character encoding.
   *
   */
  public static FileServiceLoadArgs loadFileArrayListEncode(Shell shell, String fileName, String sourceEncoding,
      boolean i_trim) {

        // An unsupported sourceEncoding throws UnsupportedEncodingException, which is an
        // IOException, so it is reported and null is returned.
        String prefixStr = _classStr+"::loadFileArrayList:: ";
        ArrayList<String> mystringArray = new ArrayList<>();
        mystringArray = null;
        String ln = null;
    int maxStr_lrecl = 0;
    int maxChar_lrecl = 0;

    try(
                FileInputStream fis = new FileInputStream(fileName);
                InputStreamReader isr = new InputStreamReader(fis,sourceEncoding);
                BufferedReader br = new BufferedReader(isr);
        ) {
                try {
                        mystringArray = new ArrayList<String>();
                        int i = 0;
                        while((ln = br.readLine()) != null) {

                                if (i_trim) {
                                        ln = ln.trim();
                                }
                if(maxStr_lrecl<ln.length())  {
                  maxStr_lrecl = ln.length();
                }
                char[] mychar = ln.toCharArray();
                if(maxChar_lrecl<mychar.length) {
                  maxChar_lrecl = mychar.length;
                }
                                mystringArray.add(ln);
                                i++;
                        }
                }
                catch(IOException ex) {
                        String msg = ex.getMessage();
                        Guilog.err_println(prefixStr+"loadFileStringList - could not read lines of file "+msg);
                        Guilog.err_println(StackTrace.toString(ex));
                        TroubleWidget.open(prefixStr+"loadFileStringList - could not read lines of file "+msg);
                        return (null);
                }
        }
        catch(IOException ex) {
                String msg = prefixStr + "IOException; msg="+ex.getMessage();
                Guilog.err_println(msg);
                Guilog.err_println(StackTrace.toString(ex));
                TroubleWidget.open(msg);
                return (null);
        }

    FileServiceLoadArgs args = new FileServiceLoadArgs();
    args.maximum_lrecl = maxStr_lrecl;
    args.maxchar_lrecl = maxChar_lrecl;
    args.lineList = mystringArray;
    return (args);
  }

  /*
   *
   * copyArrayListToFileEncode
   *
   */
  public void copyArrayListToFileEncode(ArrayList copyFromArray, File copyTo,String codeSet) {

    // Unlike the other helpers this is an instance method. An existing target is deleted first. An
    // unsupported codeSet fails when the writer is built, and is reported and rethrown as
    // RuntimeException.
    String prefixStr = _classStr+"::copyArrayListToFile:: ";
    if(copyFromArray == null) {
      TroubleWidget.open(prefixStr+":copyArrayListToFile: copyFromArray is null");
      return;
    }
    //  Delete the existing file.
    if(copyTo.exists()) {
      copyTo.delete();
    }

    String theLine = null;
    String ioErrMsg = "; failed to open file.";
    try(FileOutputStream fos = new FileOutputStream(copyTo);
    OutputStreamWriter osw = new OutputStreamWriter(fos, codeSet);
    BufferedWriter bw0 = new BufferedWriter(osw)) {

      for(int i=0; i<copyFromArray.size(); i++) {
        if(copyFromArray.get(i) != null) {
          ioErrMsg = "; failed to write file.";
          theLine = copyFromArray.get(i)+System.lineSeparator();
          bw0.write(theLine, 0, theLine.length());
        }
      }
      ioErrMsg = "; failed to close file.";

    }
    catch(IOException ex) {
      String msg = prefixStr + "IOException; msg="+ex.getMessage()+
          System.lineSeparator()+ioErrMsg;
      Guilog.err_println(msg);
      Guilog.err_println(StackTrace.toString(ex));
      TroubleWidget.open(msg);
      throw new RuntimeException(msg);
    }
  }

  // main
  public static void main( String[] args ) {

    // The relative names resolve against the working directory.
    File file1 = new File("test1.txt" );
    File file2 = new File("test2.txt" );

    try {
      boolean result = compareFilesByBytes(file1, file2 );
      Guilog.out_println( "result == " + result );
    }
    catch(IOException ex) {
      Guilog.err_println( "Exception caught: "+System.lineSeparator()+ex.getMessage() );
    }
  }

}
