/*
 * Drives the compare tools on a scratch work folder with a new folder src and an old folder old,
 * plus spcnew and spcold for a file name with a space. Folder compares start from Tools > Compare
 * Files with their dialog filled through JobUi, while the archive compare runs the tree popup
 * handler on a job thread. Each test waits for the results view and closes it, then reads every
 * file under Install.tempCompare as one text and matches the report lines in it.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.TreeContextMenu;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** File-contents compare of folders, the time-stamp compare and the compare with the archived copy (G1-G3). */
@Timeout(300)
class CompareJobsTest {

  static Path src;
  static Path old;

  @BeforeAll
  static void startProgram() throws Exception {
    ScratchInstall.home();
    Path work = ScratchInstall.newWorkFolder("work");
    src = Files.createDirectories(work.resolve("src"));
    old = Files.createDirectories(work.resolve("old"));
    // PAYROLL.cbl differs, since the new text changes B to B2 and adds D; REPORT.cbl is the same
    // in both folders.
    write(src.resolve("PAYROLL.cbl"), "A\nB2\nC\nD\n");
    write(old.resolve("PAYROLL.cbl"), "A\nB\nC\n");
    write(src.resolve("REPORT.cbl"), "R\n");
    write(old.resolve("REPORT.cbl"), "R\n");
    // REPORT.cbl gets the same fixed stamp in both folders, and PAYROLL.cbl gets it only in old,
    // so PAYROLL.cbl is the one stamp mismatch.
    Files.setLastModifiedTime(old.resolve("PAYROLL.cbl"), FileTime.fromMillis(946_728_000_000L));
    Files.setLastModifiedTime(src.resolve("REPORT.cbl"), FileTime.fromMillis(946_728_000_000L));
    Files.setLastModifiedTime(old.resolve("REPORT.cbl"), FileTime.fromMillis(946_728_000_000L));
    Path spcNew = Files.createDirectories(work.resolve("spcnew"));
    Path spcOld = Files.createDirectories(work.resolve("spcold"));
    write(spcNew.resolve("MY PROG.cbl"), "S\nT2\n");
    write(spcOld.resolve("MY PROG.cbl"), "S\nT\n");
    // The archived copy A, C, D against the new A, B2, C, D leaves B2 as the only insert, with 3
    // lines matched.
    Path archive = Files.createDirectories(src.resolve("archive/PAYROLL.cbl"));
    write(archive.resolve("PAYROLL.cbl.0000"), "A\nC\nD\n");
    AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  /**
   * ISO_8859_1 writes each character as one byte, so the files hold exactly the given text.
   */
  static void write(Path p, String text) throws Exception {
    Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
  }

  /** Fills in the compare dialog for the folders src (new) and old and presses Compare. */
  static void compareFolders(String title) {
    // The menu path's last label is the compare's title. Combos 0 and 2 take the new and old
    // folder, while combo 1 and the first Text take the file filter *.*.
    AppDriver.menu(AppDriver.mainShell(), "Tools", "Compare Files", title);
    Shell dialog = JobUi.shell(title + " Dialog");
    JobUi.combo(dialog, 0, src.toString());
    JobUi.combo(dialog, 1, "*.*");
    JobUi.combo(dialog, 2, old.toString());
    JobUi.text(dialog, 0, "*.*");
    AppDriver.press(dialog, "Compare");
  }

  @Test
  void folderCompareReportsTheChangedLinesOfEachPairedFile() throws Exception {
    compareFolders("File Contents Compare");
    JobUi.closeView("File Compare Results", "PAYROLL");
    String report = JobUi.files(Install.tempCompare);
    // The changed lines must appear in this order; " +" allows the padding between the line number
    // and the text.
    assertTrue(report.matches("(?s).*Ins New: Line=2 +B2\nDel Old: Line=2 +B\nIns New: Line=4 +D\n.*"), report);
    assertTrue(report.contains("Total number of matched lines: 2"), report);
    // REPORT.cbl's single identical line must not be reported as a difference.
    assertFalse(report.matches("(?s).*Line=1 +R\n.*"), report);
  }

  @Test
  void folderCompareAlsoComparesAFileWhoseNameHasASpace() throws Exception {
    AppDriver.menu(AppDriver.mainShell(), "Tools", "Compare Files", "File Contents Compare");
    Shell dialog = JobUi.shell("File Contents Compare Dialog");
    JobUi.combo(dialog, 0, src.resolveSibling("spcnew").toString());
    JobUi.combo(dialog, 1, "*.*");
    JobUi.combo(dialog, 2, src.resolveSibling("spcold").toString());
    JobUi.text(dialog, 0, "*.*");
    AppDriver.press(dialog, "Compare");
    // For this pair a Selection Filter Dialog comes up and must be finished before the results
    // view opens.
    AppDriver.press(JobUi.shell("Selection Filter Dialog"), "Finish");
    JobUi.closeView("File Compare Results", "MY PROG");
    String report = JobUi.files(Install.tempCompare);
    assertTrue(report.matches("(?s).*Ins New: Line=2 +T2\nDel Old: Line=2 +T\n.*"), report);
  }

  @Test
  void timeStampCompareListsTheFilesWhoseStampsDiffer() throws Exception {
    compareFolders("File Time Stamp Compare");
    // The time-stamp results view is expected to list the src folder in its tree.
    JobUi.closeView("File Time Stamp Compare Results", "src");
    String report = JobUi.files(Install.tempCompare);
    assertTrue(report.contains("Mismatch: PAYROLL.cbl"), report);
    assertFalse(report.contains("Mismatch: REPORT.cbl"), report);
    assertTrue(report.contains("Total number of changed files: 1"), report);
  }

  @Test
  void compareToArchiveComparesWithTheNewestArchivedCopy() throws Exception {
    TreeData node = JobUi.node("src", "PAYROLL.cbl");
    Thread job = JobUi.launch(() -> TreeContextMenu.compareArchive(null, node, null));
    Shell dialog = JobUi.shell("Select Old File to compare");
    // The old-file dialog is expected to propose the newest archived copy, here the only one,
    // 0000.
    assertTrue(JobUi.ui(() -> JobUi.all(dialog, org.eclipse.swt.widgets.Text.class).get(0).getText()).equals("PAYROLL.cbl.0000"));
    AppDriver.press(dialog, "Compare");
    JobUi.join(job);
    String report = JobUi.files(Install.tempCompare);
    // Against the archived copy only B2 is inserted and 3 lines match, shown after a separator
    // line.
    assertTrue(report.matches("(?s).*-\n \nIns New: Line=2 +B2\n \nTotal number of matched lines: 3\n.*"), report);
    // Closes the compare view and any other window, leaving only the main shell.
    JobUi.closeOthers();
  }
}
