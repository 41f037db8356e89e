/*
 * Drives the program's folder-wide search and replace, and its undo, redo and view, through the
 * same dialogs a user answers. Setup writes three ISO-8859-1 files into a scratch work folder's
 * src directory, starts the program there and opens the folders. Each step launches a tree popup
 * action on its own thread with JobUi.launch, answers the windows it opens, joins the thread, and
 * then reads the files back. Both tests share src and its files. Only PAYROLL.cbl holds OLD-TOTAL
 * and only RATES.cbl holds OLD-RATE, so neither test changes what the other checks.
 */
package searchReplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.JobUi;
import menus.TreeContextMenu;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Search and replace across the files of a folder, then undo, redo and view of the run (G10, G11). */
@Timeout(300)
class SearchAndReplaceJobsTest {

  /**
   * Folder holding the three .cbl files, set once by startProgram and read by both tests through
   * read.
   */
  static Path src;

  @BeforeAll
  static void startProgram() throws Exception {
    // AppDriver's start expects the scratch home to exist before the program runs.
    ScratchInstall.home();
    Path work = ScratchInstall.newWorkFolder("work");
    src = Files.createDirectories(work.resolve("src"));
    // Only the first line holds OLD-TOTAL, so a replace of it changes exactly one file.
    Files.write(src.resolve("PAYROLL.cbl"), "MOVE OLD-TOTAL TO X.\nADD 1 TO Y.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("REPORT.cbl"), "DISPLAY Y.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("RATES.cbl"), "MOVE OLD-RATE TO X.\n".getBytes(StandardCharsets.ISO_8859_1));
    AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  static String read(String name) throws Exception {
    // Decodes with the charset the files were written in, so each byte maps back to the same
    // character.
    return new String(Files.readAllBytes(src.resolve(name)), StandardCharsets.ISO_8859_1);
  }

  /** Runs job as the popup does, presses Finish in the file selection window titled selection. */
  static Thread runWithSelection(Runnable job, String selection) {
    // The job thread is started before the selection window is looked for, because the action
    // itself opens that window.
    Thread t = JobUi.launch(job);
    AppDriver.press(JobUi.shell(selection), "Finish");
    return t;
  }

  @Test
  void replaceThenUndoThenRedoThenViewTheRun() throws Exception {
    TreeData node = JobUi.node("src");

    Thread job = JobUi.launch(() -> TreeContextMenu.searchAndReplace(null, node, null));
    Shell dialog = JobUi.shell("Search and Replace Dialog");
    JobUi.combo(dialog, 1, "*.cbl");
    // The search "old-total" is lowercase yet the file holds OLD-TOTAL; the later NEW-SUM result
    // shows the match ignores case.
    JobUi.combo(dialog, 2, "old-total");
    // The same text in the search and replace-with boxes must be refused with an Error window
    // before any file is touched.
    JobUi.combo(dialog, 3, "old-total");
    AppDriver.press(dialog, "Search and Replace");
    assertTrue(JobUi.answer("Error", "OK").contains("Search String and Replace With are equal"));
    JobUi.combo(dialog, 3, "NEW-SUM");
    AppDriver.press(dialog, "Search and Replace");
    // Of the three files only PAYROLL.cbl contains the string, so the status reports one changed
    // file.
    AppDriver.press(JobUi.shell("Search and Replace Files"), "Finish");
    assertTrue(JobUi.answer("Status", "OK").contains("Number of changed files=1"));
    JobUi.join(job);
    // The run opens its report src.txt in an editor, which is closed before the file contents are
    // checked.
    JobUi.closeEditor("src.txt");
    assertEquals("MOVE NEW-SUM TO X.\nADD 1 TO Y.\n", read("PAYROLL.cbl"));
    assertEquals("DISPLAY Y.\n", read("REPORT.cbl"));

    job = runWithSelection(() -> TreeContextMenu.undoSearchAndReplace(null, node, null), "Undo replace selection screen");
    // The undo reports its count in a window titled Error even when the restore succeeds.
    assertTrue(JobUi.answer("Error", "OK").contains("files restored=1"));
    JobUi.join(job);
    assertEquals("MOVE OLD-TOTAL TO X.\nADD 1 TO Y.\n", read("PAYROLL.cbl"));

    job = runWithSelection(() -> TreeContextMenu.redoSearchAndReplace(null, node, null), "Redo replace selection screen");
    assertTrue(JobUi.answer("Status", "OK").contains("Number of changed files=1"));
    JobUi.join(job);
    JobUi.closeEditor("src.txt");
    assertEquals("MOVE NEW-SUM TO X.\nADD 1 TO Y.\n", read("PAYROLL.cbl"));

    // after the redo the run can be undone again
    job = runWithSelection(() -> TreeContextMenu.undoSearchAndReplace(null, node, null), "Undo replace selection screen");
    // The message is dismissed without checking it; the file contents below are what count.
    JobUi.answer("Error", "OK");
    JobUi.join(job);
    assertEquals("MOVE OLD-TOTAL TO X.\nADD 1 TO Y.\n", read("PAYROLL.cbl"));

    File report = new File(Install.tempSearchReplace, "src.txt");
    String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.ISO_8859_1);
    // The report keeps each changed line under its line number, padded to six columns, as "new:"
    // text.
    assertTrue(text.contains("     1 new: MOVE NEW-SUM TO X."), text);
    job = JobUi.launch(() -> TreeContextMenu.viewSearchAndReplace(null, node, null));
    JobUi.closeEditor("src.txt");
    JobUi.join(job);
  }

  @Test
  void aReplaceWhoseArchiveFailsLeavesTheFileAsItIs() throws Exception {
    // a plain file where the archive folder of RATES.cbl belongs: archiving it fails
    Path blocker = Files.createDirectories(src.resolve("archive")).resolve("RATES.cbl");
    // An empty regular file is enough to occupy the path the archive copy needs.
    Files.write(blocker, new byte[0]);
    try {
      Thread job = JobUi.launch(() -> TreeContextMenu.searchAndReplace(null, JobUi.node("src"), null));
      Shell dialog = JobUi.shell("Search and Replace Dialog");
      // The file filter names RATES.cbl alone, so only that file is searched.
      JobUi.combo(dialog, 1, "RATES.cbl");
      JobUi.combo(dialog, 2, "OLD-RATE");
      JobUi.combo(dialog, 3, "NEW-RATE");
      AppDriver.press(dialog, "Search and Replace");
      AppDriver.press(JobUi.shell("Search and Replace Files"), "Finish");
      // The archive failure is reported first, then the usual status window still follows.
      assertTrue(JobUi.answer("Error", "OK").contains("IOException found during archiving"));
      JobUi.answer("Status", "OK");
      JobUi.join(job);
      assertEquals("MOVE OLD-RATE TO X.\n", read("RATES.cbl"));
    } finally {
      // Removes the blocker even when an assertion fails, so later runs can archive RATES.cbl.
      Files.delete(blocker);
    }
  }
}
