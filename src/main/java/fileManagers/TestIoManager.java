/*
 * Provides two manual file-access probes that each run on a thread from Install.threadManager and
 * pause on accept dialogs. The write probe deletes any old file of the given name in
 * Install.tempDir, writes eleven lines and holds the file open until the second dialog is
 * answered. The read probe makes sure the file exists, holds it open for reading the same way,
 * then deletes it. Because each probe keeps its stream open across a dialog, a probe from a second
 * instance with another id can be started against the same file while the first still holds it.
 * Messages go to a Logger when one could be created, otherwise to standard error.
 */
package fileManagers;

import dialogues.AcceptDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.TroubleWidget;

import pelmeLor.Logger;

public class TestIoManager {
  private static final String _classStr = "TestIoManager";
  /**
   * Static, so verifyFileExists checks and creates the file one thread at a time across every
   * TestIoManager instance.
   */
  private static Integer _lockObj = new Integer(0);

  private Logger _outLog;

  private String _id;
  private Shell _shell;

  public TestIoManager(Shell i_shell, String id) {
    _id = id;
    _shell = i_shell;
    
    // A Logger is made only when Logger.getLockObj() is non-null; otherwise _outLog stays null and
    // println writes to System.err.
    if ((_outLog == null) && (Logger.getLockObj() != null)) {
      boolean useGuiLog = true;
      int level = 5;
      _outLog = new Logger(useGuiLog, level, "TestIoManager(" + _id + ")");
    } // end if
  }

  /**
   * Returns as soon as the thread starts; fileName is resolved under Install.tempDir inside the
   * job.
   */
  public void launchTestWrite(String fileName) {
    String prefixStr = "::launchWriteTest:: ";
    class Job implements Runnable {
      public void run() {
        println("::launchWriteTest:: ENTER");

        FileSystem fileSys = FileSystems.getDefault();
        Path testPath = fileSys.getPath(Install.tempDir + File.separator + fileName);
        try {
          // A failed delete is reported but does not stop the job; the FileOutputStream below then
          // opens the existing file, which truncates it.
          if (Files.exists(testPath))
            Files.delete(testPath);
        } catch (IOException ex) {
          String msg = "::launchWriteTest:: " + "id=" + _id + "; delete; IOException: " + ex.getMessage();
          println(msg);
          TroubleWidget.open(msg);
        } // end catch

        // The answer is not read, so YES and NO both continue; the dialog only pauses the job
        // before the file is opened.
        AcceptDialog
        acceptDlg0 = new AcceptDialog(_shell, SWT.DIALOG_TRIM,
              _id, "Hit YES or NO to open the file");
        acceptDlg0.setUseBeep(false);
        acceptDlg0.open();

        try (FileOutputStream fos = new FileOutputStream(testPath.toString());
             OutputStreamWriter osw = new OutputStreamWriter(fos);
             BufferedWriter bw0 = new BufferedWriter(osw)) {

          // Eleven lines are written: for id 'A' the file holds 'id=A', then 'ii=0' through
          // 'ii=9', each ended by System.lineSeparator().
          String msg = "id=" + _id + (System.lineSeparator());
          bw0.write(msg, 0, msg.length());
          for (int ii = 0; ii < 10; ++ii) {
            msg = "ii=" + Integer.toString(ii) + (System.lineSeparator());
            bw0.write(msg, 0, msg.length());
          } // end for

          // Flushing before the second dialog puts the data in the file while the stream is still
          // held open.
          bw0.flush();

          AcceptDialog
          acceptDlg1 = new AcceptDialog(_shell, SWT.DIALOG_TRIM,
                _id, "File is now open; Hit YES or NO to close the file");
          acceptDlg1.setUseBeep(false);
          acceptDlg1.open();
        } catch (IOException ex) {
          // An I/O failure is logged, shown, and rethrown unchecked, which ends this thread's job.
          String msg = "::launchWriteTest:: " + "id=" + _id + "try-block; IOException: " + ex.getMessage();
          println(msg);
          TroubleWidget.open(msg);
          throw new RuntimeException(msg);
        } // end catch

        println("::launchWriteTest:: EXIT");
      } // end inner classmethod run
    } // end inner class Job

    Thread thread = Install.threadManager.createThread(new Job());
    thread.start();
  }

  /**
   * Returns as soon as the thread starts; unlike the write probe, this one creates the file when
   * it is missing and deletes it after closing.
   */
  public void launchTestRead(String fileName) {
    String prefixStr = "::launchReadTest:: ";
    class Job implements Runnable {
      public void run() {
        println("::launchReadTest:: ENTER");

        FileSystem fileSys = FileSystems.getDefault();
        Path testPath = fileSys.getPath(Install.tempDir + File.separator + fileName);
        // A missing file is created empty, so the open below does not fail for that reason.
        verifyFileExists(_shell, testPath.toString());

        AcceptDialog
        acceptDlg0 = new AcceptDialog(_shell, SWT.DIALOG_TRIM,
              _id, "Hit YES or NO to open the file");
        acceptDlg0.setUseBeep(false);
        acceptDlg0.open();

        // The reader is opened but never read from; it only holds the file open until the second
        // dialog is answered.
        try (FileInputStream fis = new FileInputStream(testPath.toString());
             InputStreamReader isr = new InputStreamReader(fis);
             BufferedReader br = new BufferedReader(isr)) {

          AcceptDialog
          acceptDlg1 = new AcceptDialog(_shell, SWT.DIALOG_TRIM,
                _id, "File is now open; Hit YES or NO to close the file");
          acceptDlg1.setUseBeep(false);
          acceptDlg1.open();
        } catch (IOException ex) {
          String msg = "::launchReadTest:: " + "try-block; IOException: " + ex.getMessage();
          println(msg);
          TroubleWidget.open(msg);
          throw new RuntimeException(msg);
        } // end catch

        // The delete runs after try-with-resources has closed the reader; a failure here is
        // rethrown unchecked.
        try {
          Files.delete(testPath);
        } catch (IOException ex) {
          String msg = "::launchReadTest:: " + "file delete; IOException: " + ex.getMessage();
          println(msg);
          TroubleWidget.open(msg);
          throw new RuntimeException(msg);
        } // end catch

        println("::launchReadTest:: EXIT");
      } // end inner classmethod run
    } // end inner class Job

    Thread thread = Install.threadManager.createThread(new Job());
    thread.start();
  }


  /**
   * If the file appears between the exists check and createFile, the create throws, and that is
   * reported and rethrown as a RuntimeException.
   */
  private void verifyFileExists(Shell shell, String newFile) {
    String prefixStr = "TestIoManager::verifyFileExists:: ";
    synchronized (_lockObj) {
      FileSystem fileSys = FileSystems.getDefault();
      Path filePath = fileSys.getPath(newFile);
      try {
        if (!Files.exists(filePath)) {
          Files.createFile(filePath);
        } // end if
      } catch (IOException ex) {
        String msg = prefixStr + "IOException: " + ex.getMessage();
        println(msg);
        TroubleWidget.open(shell, msg);
        throw new RuntimeException(msg);
      } // end catch
    } // end block
  }

  private void println(String val) {
    if (_outLog != null)
      _outLog.println(val);
    else
      System.err.println(val);
  }
} // end class TestIoManager
