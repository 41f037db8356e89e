/*
 * Sends local COBOL files to z/OS data sets, mirrors the PDS USER1.COBOL under work/RemoteLibs,
 * and writes edits back through every route the menus offer. The ordered tests share three things:
 * the src folder, the libs mirror opened by the Open Directory test, and the pending-updates queue
 * file in the history directory. Later tests edit, compare and sync the members mirrored earlier.
 * The last test exits the program, so it must stay last.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import testsupport.ScratchInstall;

/** Sending to z/OS, mirroring a PDS under RemoteLibs and writing edits back (C5, C3, C6, C8, G5, C7, A10), from the program's menus against the stand-in. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteLibsJobsTest {

  static Path src;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    src = Files.createDirectories(ScratchInstall.newWorkFolder("work").resolve("src"));
    // Two one-line COBOL sources; later tests assert these exact lines arrive as members.
    Files.write(src.resolve("PROG3.cbl"), List.of("       PROGRAM-ID. PROG3."));
    Files.write(src.resolve("PROG4.cbl"), List.of("       PROGRAM-ID. PROG4."));
    ZosUi.startStandIn();
    ZosUi.startProgram();
    LocalTree.openDir(src);
    ZosUi.connect();
  }

  @Test
  @Order(1)
  void sendAFileMakesAMember() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("src", "PROG3.cbl"), "Send to z/OS");
    // The quotes mark a fully qualified data set name, so no user prefix is added.
    ZosUi.fill("Send file to Remote System", "Send", 0, "'USER1.COBOL'");
    ZosUi.finish("Send to z/OS", "Transfer complete");
    assertEquals(List.of("       PROGRAM-ID. PROG3."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG3")));
  }

  @Test
  @Order(2)
  void sendAFolderSendsEachMatchingFileThroughTheSendScreen() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("src"), "Send to z/OS");
    // a sequential data set is refused and the PDS asked for again
    ZosUi.fill("Send files to Remote System", "Send", 0, "'USER1.SEQ.DATA'", 1, "*.cbl");
    org.eclipse.swt.widgets.Shell refused = ZosUi.shell("Error");
    assertTrue(ZosUi.text(refused).contains("Remote file 'USER1.SEQ.DATA' on z/OS must exist and it must be of PDS/Library type"), ZosUi.text(refused));
    testsupport.AppDriver.press(refused, "OK");
    ZosUi.fill("Send files to Remote System", "Send", 0, "'USER1.EMPTY.PDS'", 1, "*.cbl");
    ZosUi.fill("Send files to z/OS", "Finish");
    ZosUi.notice("You are about to send");
    ZosUi.fill("Confirm Send", "Confirm");
    ZosUi.finish("Sending files", "EOJ");
    assertEquals(List.of("       PROGRAM-ID. PROG4."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.EMPTY.PDS/PROG4")));
  }

  /**
   * Set by the Open Directory test and used by every later test; it is null until that test runs.
   */
  static Path libs;

  @Test
  @Order(3)
  void openRemotePdsMirrorsItsMembersAsStubs() throws Exception {
    ZosUi.idle();
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "File", "Open Directory");
    org.eclipse.swt.widgets.Shell dlg = ZosUi.shell("Open Directory");
    // Pressing Local first makes the press on Remote a change of selection, whichever radio button
    // was set before.
    testsupport.AppDriver.press(dlg, "Local file system");
    testsupport.AppDriver.press(dlg, "Remote file system");
    ZosUi.fill("Open Directory", "Open", 1, "USER1.COBOL");
    ZosUi.waitFor("the library node", () -> LocalTree.item("RemoteLibs", "USER1.COBOL", "PROG2") != null);
    ZosUi.idle();
    // After the library node shows up, libs points at the RemoteLibs folder.
    libs = ZosUi.work.resolve("RemoteLibs");
    assertEquals(List.of("PROG1", "PROG2", "PROG3"), LocalTree.children("RemoteLibs", "USER1.COBOL"));
    assertFalse(run.Install.isDummyStubLoaded(libs.resolve("USER1.COBOL/PROG1").toFile()));
  }

  @Test
  @Order(3)
  void openRemotePdsRefusesANameOver44Characters() throws Exception {
    ZosUi.idle();
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "File", "Open Directory");
    org.eclipse.swt.widgets.Shell dlg = ZosUi.shell("Open Directory");
    testsupport.AppDriver.press(dlg, "Local file system");
    testsupport.AppDriver.press(dlg, "Remote file system");
    // The name is 45 characters long: USER1 (5) plus .COBOL (6), three 9-character qualifiers and
    // .DDDDDD (7). That is one more than the 44 allowed, and the dialog stays open until Cancel.
    ZosUi.fill("Open Directory", "Open", 1, "USER1.COBOL.AAAAAAAA.BBBBBBBB.CCCCCCCC.DDDDDD");
    ZosUi.notice("length is > 44");
    testsupport.AppDriver.press(dlg, "Cancel");
    ZosUi.waitFor("the dialog closed", () -> testsupport.AppDriver.ui(dlg::isDisposed));
    assertFalse(Files.exists(ZosUi.work.resolve("RemoteLibs/USER1.COBOL.AAAAAAAA.BBBBBBBB.CCCCCCCC.DDDDDD")));
  }

  @Test
  @Order(4)
  void updateZosWritesAnEditedMemberBack() throws Exception {
    ZosUi.idle();
    // Edits the mirror file directly, then Update z/OS sends it as the member.
    Files.write(libs.resolve("USER1.COBOL/PROG1"), List.of("       PROGRAM-ID. PROG1.", "      * EDITED"));
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.COBOL", "PROG1"), "Update z/OS");
    ZosUi.finish("Update to z/OS", "Transfer complete");
    assertEquals(List.of("       PROGRAM-ID. PROG1.", "      * EDITED"), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG1")));
  }

  @Test
  @Order(5)
  void syncWithPendingUpdatesSendsTheQueuedMemberAndEmptiesTheQueue() throws Exception {
    ZosUi.idle();
    Files.write(libs.resolve("USER1.COBOL/PROG2"), List.of("       PROGRAM-ID. PROG2.", "      * QUEUED"));
    // The queue file holds one DSN(MEMBER) entry per line; a successful sync leaves it empty.
    Path queue = run.Install.historyDir.toPath().resolve(run.Install.mfUpdateLog);
    Files.write(queue, List.of("USER1.COBOL(PROG2)"));
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "Tools", "Sync z/OS with Pending Updates");
    ZosUi.fill("Synchronize with z/OS", "Send");
    ZosUi.notice("You are about to send");
    ZosUi.fill("Confirm Send", "Confirm");
    ZosUi.finish("Sending files", "EOJ");
    assertEquals(List.of("       PROGRAM-ID. PROG2.", "      * QUEUED"), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG2")));
    assertEquals(List.of(), Files.readAllLines(queue));
  }

  @Test
  @Order(6)
  void managePendingUpdatesRemovesTheCheckedEntry() throws Exception {
    ZosUi.idle();
    Path queue = run.Install.historyDir.toPath().resolve(run.Install.mfUpdateLog);
    Files.write(queue, List.of("USER1.COBOL(PROG1)", "USER1.COBOL(PROG2)"));
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "Tools", "View z/OS Pending Updates");
    org.eclipse.swt.widgets.Shell view = ZosUi.shell(run.Install.mfUpdateLog);
    // The view shows the queue entries below a "<< top of data >>" line.
    ZosUi.waitFor("the entries in the view", () -> ZosUi.text(view).contains("<< top of data >>\nUSER1.COBOL(PROG1)"));
    testsupport.AppDriver.ui(() -> {
      view.close();
      return null;
    });
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "Tools", "Manage Pending z/OS Updates");
    org.eclipse.swt.widgets.Shell manage = ZosUi.shell("Manage z/OS pending updates history file");
    // Ticks PROG1's entry and removes it, which leaves only PROG2 in the file.
    testsupport.AppDriver.press(manage, "USER1.COBOL(PROG1)");
    testsupport.AppDriver.press(manage, "Remove");
    ZosUi.waitFor("the dialog to close", () -> testsupport.AppDriver.ui(manage::isDisposed));
    assertEquals(List.of("USER1.COBOL(PROG2)"), Files.readAllLines(queue));
  }

  @Test
  @Order(7)
  void timeStampCompareOpensATabOfTheMembersStamps() throws Exception {
    ZosUi.idle();
    // the local copy of PROG2 last changed long before its member on z/OS
    Files.setLastModifiedTime(libs.resolve("USER1.COBOL/PROG2"), java.nio.file.attribute.FileTime.from(
        java.time.ZonedDateTime.of(2020, 1, 2, 12, 30, 0, 0, java.time.ZoneId.systemDefault()).toInstant()));
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.COBOL"), "Tools", "Compare PDS Members Time Stamp");
    ZosUi.fill("Select PDS for Multiple Remote Files Time Stamp Compare", "Select", 0, "'USER1.COBOL'");
    ZosUi.fill("Select z/OS PDS Members for Time Stamp Compare", "Finish");
    ZosUi.waitFor("the time stamp tab", () -> !ZosUi.tabText("TimeStamp: ").isEmpty());
    ZosUi.idle();
    String tab = ZosUi.tabText("TimeStamp: ");
    // Formats today the way the tab shows dates, so the PROG1 and PROG2 rows can be matched.
    String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
    assertTrue(tab.startsWith("TimeStamp: USER1.COBOL\nUSER1.COBOL |  | \nPROG1 | " + today), tab);
    assertTrue(tab.contains("\nPROG2 | 2020/01/02_12:30PM | " + today), tab);
    assertTrue(tab.contains("\nPROG3 | "), tab);
  }

  @Test
  @Order(8)
  void syncDirectoryReceivesMissingMembersAndSendsMissingFiles() throws Exception {
    ZosUi.idle();
    Path lib = libs.resolve("USER1.COBOL");
    // PROG5 exists only locally and PROG6 only on z/OS, so one sync has to receive one member and
    // send one file.
    Files.write(lib.resolve("PROG5"), List.of("       PROGRAM-ID. PROG5."));
    Files.write(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG6"), List.of("       PROGRAM-ID. PROG6."));
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.COBOL"), "Sync Directory with z/OS PDS");
    ZosUi.fill("Synchronize Files with Remote PDS", "Synchronize", 0, "'USER1.COBOL'");
    ZosUi.fill("z/OS PDS members not in local directory", "Finish");
    ZosUi.fill("Local files not in PDS Library on z/OS", "Finish");
    ZosUi.waitFor("the sent member", () -> Files.exists(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG5")));
    ZosUi.idle();
    // received with the extension its content suggests
    assertEquals(List.of("       PROGRAM-ID. PROG6."), Files.readAllLines(lib.resolve("PROG6.txt")));
    assertEquals(List.of("       PROGRAM-ID. PROG5."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG5")));
  }

  @Test
  @Order(9)
  void sendAFolderWithTheDialogsDefaultNameSendsEveryFile() throws Exception {
    ZosUi.idle();
    // An empty PDS, so both files sent here can be checked as new members.
    Files.createDirectories(ZosUi.zos.resolve("datasets/USER1.SRC"));
    LocalTree.popup(LocalTree.item("src"), "Send to z/OS");
    // No file pattern is filled in, so the dialog's default sends both PROG3 and PROG4.
    ZosUi.fill("Send files to Remote System", "Send", 0, "'USER1.SRC'");
    ZosUi.fill("Send files to z/OS", "Finish");
    ZosUi.notice("You are about to send");
    ZosUi.fill("Confirm Send", "Confirm");
    ZosUi.finish("Sending files", "EOJ");
    assertEquals(List.of("       PROGRAM-ID. PROG3."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.SRC/PROG3")));
    assertEquals(List.of("       PROGRAM-ID. PROG4."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.SRC/PROG4")));
  }

  @Test
  @Order(10)
  void commitInTheProgramEditorQueuesTheMemberOrUpdatesItByTheAutoUpdateOption() throws Exception {
    Path queue = run.Install.historyDir.toPath().resolve(run.Install.mfUpdateLog);
    // Runs twice, with option N and then Y, clearing the queue each time, so each commit's effect
    // on the queue and on z/OS is checked on its own.
    for (String option : List.of("N", "Y")) {
      ZosUi.idle();
      Files.write(queue, List.of());
      testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "Tools", "Change z/OS Auto Update Option");
      ZosUi.fill("z/OS Auto Update Option Manager", "Update", 0, option.equals("Y") ? "yes" : "no");
      LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.COBOL", "PROG1"), "Edit");
      org.eclipse.swt.widgets.Shell shell = ZosUi.shell("PROG1");
      pelmeLor.PelmeLor ed = ZosUi.all(shell, pelmeLor.PelmeLor.class).get(0);
      testsupport.AppDriver.ui(() -> {
        org.eclipse.swt.custom.StyledText t = ed.getStyledText();
        t.setFocus();
        ed.setEditCaretOffset(t.getOffsetAtLine(2) + 7);
        org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
        e.character = option.charAt(0);
        e.keyCode = e.character;
        e.doit = true;
        t.notifyListeners(org.eclipse.swt.SWT.KeyDown, e);
        return null;
      });
      testsupport.AppDriver.menu(shell, "File", "Close");
      ZosUi.fill("Commit changes", "Yes");
      // Only with Y does the commit send at once and show a transfer dialog. With N the member is
      // queued instead, as the later queue assertion shows.
      if (option.equals("Y")) {
        ZosUi.finish("Update to z/OS", "Transfer complete");
      }
      ZosUi.waitFor("the editor to close", () -> testsupport.AppDriver.ui(shell::isDisposed));
      List<String> edited = List.of("       PROGRAM-ID. PROG1.", "      *" + option + "EDITED");
      assertEquals(edited, Files.readAllLines(libs.resolve("USER1.COBOL/PROG1")));
      assertEquals(option.equals("Y") ? List.of() : List.of("USER1.COBOL(PROG1)"), Files.readAllLines(queue));
      // The z/OS member matches the edit only when the option was Y.
      assertEquals(option.equals("Y"), edited.equals(Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG1"))));
    }
  }

  @Test
  @Order(11)
  void syncWithEveryMemberPresentOffersNoFolder() throws Exception {
    ZosUi.idle();
    // the commits above archived PROG1 in the folder's archive subfolder
    assertTrue(Files.isDirectory(libs.resolve("USER1.COBOL/archive")));
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.COBOL"), "Sync Directory with z/OS PDS");
    ZosUi.fill("Synchronize Files with Remote PDS", "Synchronize", 0, "'USER1.COBOL'");
    // With no member missing on either side, the sync reports so in a shell titled Error and
    // offers no lists.
    org.eclipse.swt.widgets.Shell said = ZosUi.shell("Error");
    assertTrue(ZosUi.text(said).contains("contain the same file/member names"), ZosUi.text(said));
    testsupport.AppDriver.press(said, "OK");
  }

  @Test
  @Order(12)
  void exitOffersThePendingUpdatesAndSendsThem() throws Exception {
    ZosUi.idle();
    Path lib = libs.resolve("USER1.COBOL");
    Files.write(lib.resolve("PROG2"), List.of("       PROGRAM-ID. PROG2.", "      * SENT AT EXIT"));
    Path queue = run.Install.historyDir.toPath().resolve(run.Install.mfUpdateLog);
    Files.write(queue, List.of("USER1.COBOL(PROG2)"));
    // Exit with a queued entry offers to send it. awaitEnd waits for the program to end, after
    // which the member and the empty queue are checked.
    testsupport.AppDriver.menu(testsupport.AppDriver.mainShell(), "File", "Exit");
    ZosUi.fill(run.Install.getDlgTitle("Exit Confirmation"), "Yes");
    ZosUi.fill("Synchronize with z/OS", "Send");
    ZosUi.notice("You are about to send");
    ZosUi.fill("Confirm Send", "Confirm");
    ZosUi.finish("Sending files", "EOJ");
    testsupport.AppDriver.awaitEnd();
    assertEquals(List.of("       PROGRAM-ID. PROG2.", "      * SENT AT EXIT"), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG2")));
    assertEquals(List.of(), Files.readAllLines(queue));
  }
}
