/*
 * Drives the admin menu's migration submenu end to end through the SWT UI, against a local z/OS
 * FTP server whose data sets are folders under ZosUi.zos. The four ordered tests share that
 * server's files and the program's state. The history test seeds a log. The Copy test builds the
 * V4.1 and V5.1 libraries and copies members from V4.1 into V5.1. The first Restore test must stop
 * on an altered memo. The last one puts the V5.1 members back, reading the names the Copy
 * recorded. Each test depends on what the earlier ones left, so the @Order values cannot be
 * reshuffled. The helpers at the end wait for dialogs by exact title and press their buttons.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import menus.LocalTree;
import miviVia.AdminInstall;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** The IMU Admin migration: Copy and Restore of the Easytrieve Plus PROCs and options (C13), help and history (C14). */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteAdminJobsTest {

  /**
   * Submenu label that every migration menu path below passes through.
   */
  static final String MIGRATE = "Migrate IMU V4.1 to V5.1";
  /**
   * High-level qualifiers: each library name is one of these plus "." plus a suffix, e.g.
   * USER1.IMUV410.SFSYCCLM.
   */
  static final String V41 = "USER1.IMUV410";
  static final String V51 = "USER1.IMUV510";

  /**
   * Setup order matters. The scratch home comes first so the program starts on a fresh install,
   * the FTP server runs before the program, and the connect comes last so every test begins with a
   * live session.
   */
  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    ZosUi.startStandIn();
    ZosUi.startProgram();
    ZosUi.connect();
  }

  @Test
  @Order(1)
  void migrationHistoryOpensTheHistoryFolderAndSearchesTheMigrateLogs() throws Exception {
    ZosUi.idle();
    // Creates the migrate base directory and puts one log in it, so the history view has a real
    // folder with content to open.
    Path base = Path.of(AdminInstall.getImuAutoMigrateBaseDir());
    Files.createDirectories(base);
    Files.write(base.resolve("EztPlusLog.txt"), List.of("copied"));
    // About only hands a page to the system's viewer; the test checks for that page's file at the
    // end rather than for any window.
    AppDriver.menu(AppDriver.mainShell(), "IMU Admin", MIGRATE, "About Migrating IMU V4.1 to IMU V5.1");
    AppDriver.menu(AppDriver.mainShell(), "IMU Admin", MIGRATE, "View IMU V4.1 Migration History logs");
    String folder = Install.historyFolderName.toString();
    // Two separate waits: first the history folder must show as a node in the local tree, then the
    // files panel's search box must hold the base directory path, compared with the
    // imuAutoMigrateBaseDir field.
    ZosUi.waitFor("the history folder in the tree", () -> LocalTree.item(folder) != null);
    ZosUi.waitFor("the search", () -> AppDriver.ui(() -> Install.mainFilesPanel.getSearchWidget().getSearchBox().getText())
        .equals(AdminInstall.imuAutoMigrateBaseDir));
    ZosUi.idle();
    // the page About hands to the system's html viewer
    assertTrue(Files.isRegularFile(Path.of(Install.toolTipDocument.toString(), "AboutImuV410Migration.html")));
  }

  @Test
  @Order(2)
  void copyPutsTheV41ProcsAndOptionsIntoTheV51Libraries() throws Exception {
    ZosUi.idle();
    // Each library exists under both qualifiers as a folder, because a data set is a folder and
    // its members are files inside it (see member).
    for (String lib : List.of("SFSYCCLM", "SFSYJCLS", "SFSYEZTS")) {
      Files.createDirectories(ZosUi.zos.resolve("datasets/" + V41 + "." + lib));
      Files.createDirectories(ZosUi.zos.resolve("datasets/" + V51 + "." + lib));
    }
    // The PASSWORD members carry each release's PID from AdminInstall; the two verification
    // dialogs answered below follow from checking these members.
    Files.write(member(V41 + ".SFSYCCLM", "PASSWORD"), List.of(AdminInstall.getImuV41Pid(), "DIST# 20021207", "CUSTOMR USNJ0001"));
    Files.write(member(V51 + ".SFSYCCLM", "PASSWORD"), List.of(AdminInstall.getImuV51Pid(), "DIST# 20021207", "CUSTOMR USNJ0001"));
    // V5.1 gets its own #EZTPROC and EASYDTAB with different text, so the assertions after Copy
    // and after Restore can tell V4.1 content from V5.1 content.
    Files.write(member(V41 + ".SFSYJCLS", "#EZTPROC"), List.of("//EZT41 PROC"));
    Files.write(member(V41 + ".SFSYCCLM", "EASYDTAB"), List.of("DTAB V41"));
    Files.write(member(V41 + ".SFSYEZTS", "EZPARAMS"), List.of("PARMS V41"));
    Files.write(member(V51 + ".SFSYJCLS", "#EZTPROC"), List.of("//EZT51 PROC"));
    Files.write(member(V51 + ".SFSYCCLM", "EASYDTAB"), List.of("DTAB V51"));
    // EZPARAMS is new to V5.1: the Copy creates it, the Restore deletes it again
    migrate("Copy Easytrieve Plus IMU V4.1 PROCs and options to IMU V5.1");
    // Defer Selection skips the history list, so the data set names are typed into the selection
    // dialog instead: field 0 takes the V4.1 library and field 1 the V5.1 one.
    pick("IMU V4.1 Migration Initial Data Set Selection", "Defer Selection");
    answer("Migrate IMU V4.1 Initial Info Message", "Proceed");
    answer("Migrate IMU V4.1 Security Alert Dialog", "Proceed");
    answer("Migrate IMU V4.1 Install Confirm Dialog", "Yes");
    ZosUi.fill("Migrate IMU V4.1 Data Set Selection", "Select", 0, V41 + ".SFSYCCLM", 1, V51 + ".SFSYCCLM");
    answer("Error", "OK");   // about to be verified
    answer("Information", "OK");   // verified
    answer("Migrate IMU V4.1 to IMU V5.1: Get File Names Dialog", "Accept");
    // Pressed without waiting for the shell to close, unlike answer.
    AppDriver.press(find("Migrate IMU V4.1 to IMU V5.1"), "Accept");
    answer("Migrate IMU V4.1", "Countinue");   // EZPARAMS not in V5.1
    answer("Migrate IMU V4.1", "Countinue");   // all received
    answer("Information", "OK");
    // Two Copy Activity Log shells appear, and each is closed in turn; answer waits for the first
    // to be disposed before it looks for the second.
    answer("Copy Activity Log", "Close");
    answer("Copy Activity Log", "Close");
    ZosUi.idle();
    assertEquals(List.of("//EZT41 PROC"), Files.readAllLines(member(V51 + ".SFSYJCLS", "#EZTPROC")));
    assertEquals(List.of("DTAB V41"), Files.readAllLines(member(V51 + ".SFSYCCLM", "EASYDTAB")));
    assertEquals(List.of("PARMS V41"), Files.readAllLines(member(V51 + ".SFSYEZTS", "EZPARAMS")));
    // FSY#MEM0 is the memo member the run writes into the V5.1 SFSYJCLS library. Both Restore
    // tests compare or read it.
    assertTrue(Files.readAllLines(member(V51 + ".SFSYJCLS", "FSY#MEM0")).contains("*** Import successful ***"));
  }

  @Test
  @Order(3)
  void restoreStopsOnAZosMemoShorterThanTheLocalOne() throws Exception {
    ZosUi.idle();
    // the local memo the Copy left has one more line than the memo on z/OS
    Path memo = Path.of(Install.remoteDir.toString(), V51 + ".SFSYJCLS" + AdminInstall.getImuV41LclSuffix(), "FSY#MEM0");
    // Appending one line makes the local memo longer than the z/OS one, which is what the mismatch
    // error checks.
    Files.write(memo, List.of("checked by USER1"), StandardOpenOption.APPEND);
    migrate("Restore original IMU V5.1 Easytrieve Plus PROCs and option files");
    // Both history lists now hold the qualifiers the Copy used; pick ticks the V4.1 one, then the
    // V5.1 one.
    pick("IMU V4.1 Migration Initial Data Set Selection", V41);
    pick("IMU V5.1 Migration Initial Data Set Selection", V51);
    answer("Migrate IMU V4.1 Initial Info Message", "Proceed");
    answer("Migrate IMU V4.1 Security Alert Dialog", "Proceed");
    answer("Migrate IMU V4.1 Migration Confirm Dialog", "Yes");
    ZosUi.fill("Migrate IMU V4.1 Data Set Selection", "Select");
    answer("Error", "OK");
    answer("Information", "OK");
    AppDriver.press(find("Migrate IMU V4.1 to IMU V5.1"), "Accept");
    // Passing the dialog text as the assertion message shows the actual wording if the check
    // fails.
    Shell mismatch = find("Error");
    assertTrue(ZosUi.text(mismatch).contains("FSY#MEM0 on z/OS is not the same as the file in the local directory"),
        ZosUi.text(mismatch));
    answer("Error", "OK");
    // the closing note of the run
    ZosUi.waitFor("the closing note", () -> ZosUi.shells().stream().anyMatch(s -> ZosUi.text(s).contains("Final note")));
    Shell note = ZosUi.shells().stream().filter(s -> ZosUi.text(s).contains("Final note")).findFirst().get();
    AppDriver.press(note, "OK");
    ZosUi.waitFor("the closing note to close", () -> AppDriver.ui(note::isDisposed));
    ZosUi.idle();
    // nothing was sent back: the V5.1 libraries still hold what the Copy put there
    assertEquals(List.of("//EZT41 PROC"), Files.readAllLines(member(V51 + ".SFSYJCLS", "#EZTPROC")));
    assertTrue(Files.exists(member(V51 + ".SFSYEZTS", "EZPARAMS")));
  }

  @Test
  @Order(4)
  void restorePutsBackTheOriginalV51Members() throws Exception {
    ZosUi.idle();
    migrate("Restore original IMU V5.1 Easytrieve Plus PROCs and option files");
    pick("IMU V4.1 Migration Initial Data Set Selection", V41);
    pick("IMU V5.1 Migration Initial Data Set Selection", V51);
    answer("Migrate IMU V4.1 Initial Info Message", "Proceed");
    answer("Migrate IMU V4.1 Security Alert Dialog", "Proceed");
    answer("Migrate IMU V4.1 Migration Confirm Dialog", "Yes");
    ZosUi.fill("Migrate IMU V4.1 Data Set Selection", "Select");   // the names come from the Copy's memo
    answer("Error", "OK");
    answer("Information", "OK");
    AppDriver.press(find("Migrate IMU V4.1 to IMU V5.1"), "Accept");
    // A single Continue here, then a send confirmation, before the two Restore Activity Log
    // shells.
    answer("Migrate IMU V4.1", "Countinue");
    answer("Migrate IMU V4.1 : Confirm Send! ", "Yes");
    answer("Information", "OK");
    answer("Restore Activity Log", "Close");
    answer("Restore Activity Log", "Close");
    ZosUi.idle();
    // After Restore, the two shared members hold V5.1 text again, EZPARAMS (present only in V4.1)
    // is gone, and the memo records the restore.
    assertEquals(List.of("//EZT51 PROC"), Files.readAllLines(member(V51 + ".SFSYJCLS", "#EZTPROC")));
    assertEquals(List.of("DTAB V51"), Files.readAllLines(member(V51 + ".SFSYCCLM", "EASYDTAB")));
    assertFalse(Files.exists(member(V51 + ".SFSYEZTS", "EZPARAMS")));
    assertTrue(Files.readAllLines(member(V51 + ".SFSYJCLS", "FSY#MEM0")).contains("*** Restore successful ***"));
  }

  /**
   * Maps a data set and member to the server's file, e.g. member("USER1.IMUV510.SFSYJCLS",
   * "#EZTPROC") gives zos/datasets/USER1.IMUV510.SFSYJCLS/#EZTPROC.
   */
  private static Path member(String pds, String name) {
    return ZosUi.zos.resolve("datasets/" + pds + "/" + name);
  }

  private static void migrate(String item) {
    // Every Copy and Restore item sits one level deeper, under Migrate Easytrieve Plus.
    AppDriver.menu(AppDriver.mainShell(), "IMU Admin", MIGRATE, "Migrate Easytrieve Plus", item);
  }

  /** Waits for the shell titled exactly title, presses its buttons in turn and waits for it to close. */
  private static void answer(String title, String... buttons) {
    Shell shell = find(title);
    for (String b : buttons) {
      AppDriver.press(shell, b);
    }
    // Waiting for disposal keeps the next find for the same title, such as the second Error or
    // Activity Log shell, from matching this shell again.
    ZosUi.waitFor("'" + title + "' to close", () -> AppDriver.ui(shell::isDisposed));
  }

  /** Ticks item in the history selection list (the first one comes ticked) and presses Select. */
  private static void pick(String title, String item) {
    Shell shell = find(title);
    // Presses the item only when its button is not already selected, because pressing an already
    // ticked check box would untick it.
    if (!ZosUi.all(shell, Button.class).stream().anyMatch(b -> AppDriver.ui(() -> b.getText().equals(item) && b.getSelection()))) {
      AppDriver.press(shell, item);
    }
    answer(title, "Select");
  }

  /** Waits for the visible shell titled exactly title (answering any "busy" notice on the way). */
  private static Shell find(String title) {
    // The lambda cannot assign a local, so the matched shell is passed out through an
    // AtomicReference.
    AtomicReference<Shell> found = new AtomicReference<>();
    // Runs on each poll. A busy notice is pressed OK and filtered out. peek sees only shells that
    // passed the filter, and findFirst stops at the first one, so found holds that match.
    ZosUi.waitFor("a shell titled '" + title + "'", () -> ZosUi.shells().stream().filter(s -> {
      if (ZosUi.text(s).contains("is busy using the project file tree.")) {
        AppDriver.press(s, "OK");   // the history search the last run started may meet the migration's tree work
        return false;
      }
      return AppDriver.ui(() -> !s.isDisposed() && s.getText().equals(title));
    }).peek(found::set).findFirst().isPresent());
    return found.get();
  }
}
