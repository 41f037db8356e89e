/*
 * Drives the trim-whitespace handler and the JCL refactor and combine handlers end to end against
 * real files in a scratch work folder. start writes the trim and jcl fixtures once, then starts
 * the app on the work folder and opens both folders so JobUi.node can find their tree nodes. Each
 * handler call goes through run, which starts the handler on its own thread while the test thread
 * answers the window the handler opens. All tests share one work folder, so each one works on its
 * own file.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.press;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.TreeContextMenu;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Tools > Trim White Spaces (K6) and Refactor > Refactor JCL Data / Combine refactored JCL (K9). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class TrimAndJclRefactorTest {

  /**
   * Main window, passed to every handler as its parent shell.
   */
  static Shell main;
  static Path work;
  static final String JOB = "//PAY JOB (ACCT)\r\n//STEP1 EXEC PGM=IEBGENER\r\n//SYSUT1 DD *\r\n"
      + "RECORD ONE\r\nRECORD TWO\r\n/*\r\n//SYSIN DD *\r\n  IDENTIFICATION DIVISION.\r\n";

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Path trim = Files.createDirectories(work.resolve("trim"));
    // Files.write ends each listed line with the platform line separator; the blank-only third
    // line should come back empty.
    Files.write(trim.resolve("BOTH.txt"), List.of("  a  b  ", "c", "   "));
    Files.write(trim.resolve("ALL.txt"), List.of("  a    b   c "));
    Files.write(trim.resolve("DATA.dat"), List.of("  x  "));
    Files.write(trim.resolve("KEEP.txt"), List.of("  k  "));
    Path jcl = Files.createDirectories(work.resolve("jcl"));
    Files.write(jcl.resolve("PAY.jcl"), JOB.getBytes(StandardCharsets.ISO_8859_1));
    main = AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  /** Runs the menu handler on its own thread, drives its window and waits for the handler to end. */
  static void run(Runnable job, Runnable user) {
    // Without the separate thread the handler's open window would keep the test thread from ever
    // reaching user.run.
    Thread t = JobUi.launch(job);
    user.run();
    JobUi.join(t);
  }

  /**
   * With no box names the dialog keeps its defaults and only Trim is pressed.
   */
  static void trim(String file, String... boxes) {
    TreeData data = JobUi.node("trim", file);
    run(() -> TreeContextMenu.trimWhiteSpace(main, data, null), () -> {
      Shell dlg = JobUi.shell("Trim White Spaces Dialog");
      for (String box : boxes) {
        JobUi.check(dlg, box, true);
      }
      press(dlg, "Trim");
    });
  }

  @Test
  void trimsLeadingAndTrailingBlanksAndArchivesTheOldText() throws Exception {
    trim("BOTH.txt", "Trim Leading", "Trim Trailing");
    // Trimming only the ends keeps the inner double blank: "  a  b  " becomes "a  b", and "   "
    // becomes "".
    assertEquals(List.of("a  b", "c", ""), Files.readAllLines(work.resolve("trim/BOTH.txt")));
    // The trim leaves an archive folder beside the file it changed.
    assertTrue(Files.isDirectory(work.resolve("trim/archive")));
  }

  @Test
  void trimAllSqueezesBlanksBetweenWordsAndOtherTypesAreRefused() throws Exception {
    trim("ALL.txt", "Trim All");
    // Trim All strips both ends and squeezes each run of blanks to one: "  a    b   c " becomes "a
    // b c".
    assertEquals(List.of("a b c"), Files.readAllLines(work.resolve("trim/ALL.txt")));

    TreeData data = JobUi.node("trim", "DATA.dat");
    // A .dat file gets an Error window instead of the trim dialog, and its text stays untouched.
    run(() -> TreeContextMenu.trimWhiteSpace(main, data, null), () -> {
      Shell msg = JobUi.shell("Error");
      assertTrue(JobUi.texts(msg).contains("Cannot invoke TrimSpacesDialog"), JobUi.texts(msg));
      press(msg, "OK");
    });
    assertEquals(List.of("  x  "), Files.readAllLines(work.resolve("trim/DATA.dat")));
  }

  @Test
  void cancelLeavesTheFileAsItIs() throws Exception {
    TreeData data = JobUi.node("trim", "KEEP.txt");
    run(() -> TreeContextMenu.trimWhiteSpace(main, data, null), () -> press(JobUi.shell("Trim White Spaces Dialog"), "Cancel"));
    assertEquals(List.of("  k  "), Files.readAllLines(work.resolve("trim/KEEP.txt")));
    // Cancel writes no archive copy of the file.
    assertFalse(Files.exists(work.resolve("trim/archive/KEEP.txt")));
  }

  @Test
  void refactorsInStreamDataIntoFilesAndCombinesThemBack() throws Exception {
    TreeData data = JobUi.node("jcl", "PAY.jcl");
    run(() -> TreeContextMenu.refactorJCL(main, data, null), () -> press(JobUi.shell("Parse JCL Dialog"), "Parse"));
    Path refac = work.resolve("jcl/refactored_PAY");
    assertEquals("//PAY JOB (ACCT)\r\n//STEP1 EXEC PGM=IEBGENER\r\n//SYSUT1 DD *\r\n++INCLUDE DATA0001.txt\r\n"
        + "/*\r\n//SYSIN DD *\r\n++INCLUDE DATA0002.cob\r\n", Files.readString(refac.resolve("PAY.jcl"), StandardCharsets.ISO_8859_1));
    assertEquals("RECORD ONE\r\nRECORD TWO\r\n", Files.readString(refac.resolve("DATA0001.txt"), StandardCharsets.ISO_8859_1));
    // each data file gets the extension guessed from its content
    assertEquals("  IDENTIFICATION DIVISION.\r\n", Files.readString(refac.resolve("DATA0002.cob"), StandardCharsets.ISO_8859_1));
    // Refactoring removes the original job from the jcl folder.
    assertFalse(Files.exists(work.resolve("jcl/PAY.jcl")));

    // Pending jobs finish before the new refactored_PAY node is looked up.
    AppDriver.jobsDone();
    TreeData dir = JobUi.node("jcl", "refactored_PAY");
    run(() -> TreeContextMenu.combineJCL(main, dir, null), () -> press(JobUi.shell("Combine refactored JCL Dialog"), "Merge"));
    // Merging restores the exact original job text and removes the refactored folder.
    assertEquals(JOB, Files.readString(work.resolve("jcl/PAY.jcl"), StandardCharsets.ISO_8859_1));
    assertFalse(Files.exists(refac));
  }
}
