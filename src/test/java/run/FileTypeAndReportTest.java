/*
 * Checks two file jobs on a work folder the program is started on: guessing and adding file
 * extensions with its undo, and opening report bundles. The setup writes every sample file first,
 * starts the program with AppDriver.startOn and opens the folders through JobUi. Each test then
 * runs a tree menu action through JobUi.launch and JobUi.join before looking at the files. The
 * guess helper calls AssignFileType directly on the UI thread and keeps only the returned file
 * name.
 */
package run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.JobUi;
import menus.TreeContextMenu;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Refactor > Refactor File Extension / Undo (K10) and System Open on an .rmd / .drl report bundle (L1). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class FileTypeAndReportTest {

  /**
   * The program's main shell, the parent handed to every menu action and to AssignFileType.
   */
  static Shell main;
  static Path work;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Path types = Files.createDirectories(work.resolve("types"));
    // PAYJOB and PROG have no extension; KEEP.txt has one that the refactor replaces.
    Files.write(types.resolve("PAYJOB"), List.of("//PAYJOB JOB (ACCT)", "//STEP1 EXEC PGM=IEFBR14"));
    Files.write(types.resolve("PROG"), List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG."));
    Files.write(types.resolve("KEEP.txt"), List.of("//KEEP JOB"));
    Path rules = Files.createDirectories(work.resolve("rules"));
    // Each rules sample exercises one guessing rule: marker first lines (some after a leading
    // blank), member headers of report bundles, source keywords, a line of 83 characters, an empty
    // file and a wrong extension.
    Files.write(rules.resolve("X"), List.of(" <?xml version=\"1.0\"?>", "<a/>"));
    Files.write(rules.resolve("H"), List.of(" <DOCTYPE HTML>", "<html>"));
    Files.write(rules.resolve("H5"), List.of("<!DOCTYPE html>", "<html>"));
    Files.write(rules.resolve("X1"), List.of("<?xml version=\"1.0\"?>", "<a/>"));
    Files.write(rules.resolve("R"), List.of("MEMBER=r001/FJORPT0.htm", "<html>"));
    Files.write(rules.resolve("D"), List.of("MEMBER=menu0.css", "body {}"));
    Files.write(rules.resolve("E"), List.of("FILE INFILE", "JOB INPUT INFILE"));
    Files.write(rules.resolve("M"), List.of("MACRO MODE=1", "END"));
    Files.write(rules.resolve("S"), List.of("EXEC SQL DECLARE T TABLE", "END-EXEC"));
    Files.write(rules.resolve("ONE"), List.of("//ONE JOB"));
    Files.write(rules.resolve("W"), List.of("X".repeat(83)));
    Files.write(rules.resolve("N"), new byte[0]);
    Files.write(rules.resolve("T.old"), List.of("//T JOB"));
    Path reports = Files.createDirectories(work.resolve("reports"));
    // Report bundles hold members, each begun by a MEMBER= line naming its path inside the bundle.
    Files.write(reports.resolve("PAY.rmd"), List.of("MEMBER=r001/FJORPT0.htm", "<html>page</html>",
        "MEMBER=r001/index.htm", "<html>index</html>"));
    Files.write(reports.resolve("SUM.drl"), List.of("MEMBER=menu0.css", "body {}", "MEMBER=index.htm", "<html>drill</html>"));
    main = AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  static String guess(String file) {
    File f = work.resolve("rules/" + file).toFile();
    // Returns only the name of the file AssignFileType gives back, so a file that gets no
    // extension shows its own name, as N does.
    return AppDriver.ui(() -> new AssignFileType().open(main, f).getName());
  }

  @Test
  void refactorAddsTheGuessedExtensionsAndUndoTakesOneAway() throws Exception {
    TreeData dir = JobUi.node("types");
    // refacType on the folder node renames each of its files with a guessed extension.
    JobUi.join(JobUi.launch(() -> TreeContextMenu.refacType(main, dir, null)));
    Path types = work.resolve("types");
    assertTrue(Files.exists(types.resolve("PAYJOB.jcl")));
    assertTrue(Files.exists(types.resolve("PROG.cob")));
    // a guessed type replaces the extension a file has
    assertTrue(Files.exists(types.resolve("KEEP.jcl")));
    assertFalse(Files.exists(types.resolve("PAYJOB")));

    // Waits for the main job loop to empty before looking up the renamed node.
    AppDriver.jobsDone();
    TreeData file = JobUi.node("types", "PAYJOB.jcl");
    // Undo on the one file drops only its added extension; PROG.cob stays as it is.
    JobUi.join(JobUi.launch(() -> TreeContextMenu.undoRefacType(main, file, null)));
    assertTrue(Files.exists(types.resolve("PAYJOB")));
    assertTrue(Files.exists(types.resolve("PROG.cob")));
  }

  @Test
  void extensionIsGuessedFromTheFirstMarkersThenTheWordsOfTheLines() {
    assertEquals("X.xml", guess("X"));
    assertEquals("H.html", guess("H"));
    assertEquals("R.rmd", guess("R"));
    assertEquals("D.drl", guess("D"));
    assertEquals("E.ezt", guess("E"));
    assertEquals("M.ccl", guess("M"));
    assertEquals("S.dcl", guess("S"));
    assertEquals("ONE.jcl", guess("ONE"));
    // a line wider than 82 columns is plain text; an empty file gets nothing
    assertEquals("W.txt", guess("W"));
    assertEquals("N", guess("N"));
    assertEquals("T.jcl", guess("T.old"));
  }

  @Test
  void standardHtmlAndXmlFirstLinesAreRecognised() {
    // Unlike H and X, these markers start at column 1 and use the standard spellings.
    assertEquals("H5.html", guess("H5"));
    assertEquals("X1.xml", guess("X1"));
  }

  @Test
  void systemOpenOnAReportBundleSplitsItAndHandsOnItsIndexPage() throws Exception {
    Path temp = work.resolve("~RunFolder/Temp");
    TreeData rmd = JobUi.node("reports", "PAY.rmd");
    // System Open splits PAY.rmd into ~RunFolder/Temp/~rmdReports/PAY, one file per MEMBER= path,
    // so r001/index.htm lands in a subfolder.
    JobUi.join(JobUi.launch(() -> TreeContextMenu.openWithProgram(main, rmd, null)));
    // Trimmed, so a trailing line end written after the member text does not matter.
    assertEquals("<html>index</html>", Files.readString(temp.resolve("~rmdReports/PAY/r001/index.htm"), StandardCharsets.ISO_8859_1).trim());
    assertTrue(Files.exists(temp.resolve("~rmdReports/PAY/r001/FJORPT0.htm")));

    TreeData drl = JobUi.node("reports", "SUM.drl");
    // A .drl bundle goes under ~drlReports instead, in a folder named after the bundle.
    JobUi.join(JobUi.launch(() -> TreeContextMenu.openWithProgram(main, drl, null)));
    assertEquals("<html>drill</html>", Files.readString(temp.resolve("~drlReports/SUM/index.htm"), StandardCharsets.ISO_8859_1).trim());
  }
}
