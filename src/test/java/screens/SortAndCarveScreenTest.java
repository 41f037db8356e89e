/*
 * Runs the sort and carve screens on text files in the main tree. The setup writes two files into
 * a text folder of the work folder, starts the program on that folder and opens its folders in the
 * tree. run starts the TreeContextMenu job on its own thread, drives the screen from the test
 * thread while the job runs, and then joins the job. Screens are found by title, fields are filled
 * by their index among Text widgets, and the shown text is read from the first StyledText.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.TreeContextMenu;
import fileManagers.JobUi;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Tools > Sort File Text (K7) and Tools > Carve a New File (K8) on a file of the main tree. */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class SortAndCarveScreenTest {

  static Shell main;
  static Path work;
  /**
   * The prefix of both screens' window titles.
   */
  static final String PRODUCT = "IBM Migration Utility Explorer Version 3.1(64bit) ";

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Path dir = Files.createDirectories(work.resolve("text"));
    // "x" is shorter than the sort column used below, so its key is empty.
    Files.write(dir.resolve("NAMES.txt"), List.of("03 carol", "01 Bob", "02 alice", "x"));
    Files.write(dir.resolve("CARVE.txt"), List.of("0001 PAYROLL  JOB", "0002 INVOICE  STEP"));
    main = AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  /** Runs job on its own thread, as the popup menu does, lets user drive the screen, and waits for the job. */
  static void run(Runnable job, Runnable user) {
    // The user steps run while the job thread is running, and the join waits for the job only
    // after those steps are done.
    Thread t = JobUi.launch(job);
    user.run();
    JobUi.join(t);
  }

  static void type(Shell shell, int index, String text) {
    ui(() -> {
      JobUi.all(shell, Text.class).get(index).setText(text);
      return null;
    });
  }

  static String shown(Shell shell) {
    return ui(() -> JobUi.all(shell, StyledText.class).get(0).getText());
  }

  @Test
  void sortsOnAColumnRangeAndSavesTheSortedText() throws Exception {
    Path file = work.resolve("text/NAMES.txt");
    TreeData data = JobUi.node("text", "NAMES.txt");
    run(() -> TreeContextMenu.sortProgram(main, data, null), () -> {
      Shell screen = waitShell(PRODUCT + "Sort File Text Screen");
      assertEquals("03 carol\n01 Bob\n02 alice\nx", shown(screen));
      // key = columns 4 to the end, ignoring case; "x" is shorter than column 4: empty key first
      type(screen, 0, "4");
      press(screen, "Ignore case");
      press(screen, "Sort");
      // Keys from column 4 are "carol", "Bob", "alice" and the empty key of "x"; ignoring case
      // they order as empty, alice, Bob, carol.
      waitFor("the sorted text", () -> shown(screen).equals("x\n02 alice\n01 Bob\n03 carol"));
      press(screen, "Save");
    });
    // Save writes the sorted order back to the file.
    assertEquals(List.of("x", "02 alice", "01 Bob", "03 carol"), Files.readAllLines(file));
  }

  @Test
  void carvesTheShownTextAndResetsIt() {
    TreeData data = JobUi.node("text", "CARVE.txt");
    run(() -> TreeContextMenu.doCarveFile(main, data, null), () -> {
      Shell screen = waitShell(PRODUCT + "Carve a New File Dialog");
      type(screen, 0, "carvepos (6,12)");
      press(screen, "Carve");
      // Each line keeps the 8 characters that start at the first letter of its second word.
      waitFor("the carved text", () -> shown(screen).equals("PAYROLL \nINVOICE "));
      type(screen, 0, "reset");
      press(screen, "Carve");
      // "reset" brings the text back to what was loaded.
      waitFor("the text as loaded", () -> shown(screen).equals("0001 PAYROLL  JOB\n0002 INVOICE  STEP"));
      press(screen, "Close");
    });
    // Carving changes only the shown text; the file is still there.
    assertTrue(Files.exists(work.resolve("text/CARVE.txt")));
  }
}
