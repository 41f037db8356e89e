/*
 * Drives the running program through the local tree's Tools popup against the ZosFtpServer that
 * ZosUi starts, and checks the files each job leaves behind. The setup writes two local COBOL
 * files, starts the server and the program, opens the folder in the tree and connects once. The
 * four ordered tests then share that connection and folder. List files are written into the
 * folder; compare receives members into its ~tempPDS subfolder and writes reports under
 * Install.tempCompare.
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

/** Listing data sets and members, and comparing local files with PDS members (C9, C10, G4, G5), from the tree's popup against the stand-in. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteListJobsTest {

  /**
   * The tree folder every test works in; the list files and the ~tempPDS copies all land here.
   */
  static Path src;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    src = Files.createDirectories(ScratchInstall.newWorkFolder("work").resolve("cobol"));
    Files.write(src.resolve("PROG1.cbl"), List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROGX."));
    Files.write(src.resolve("PROG2.cbl"), List.of("       PROGRAM-ID. PROG2."));
    // The server must run before connect, which reads its port, and the folder must hold its files
    // before openDir shows it.
    ZosUi.startStandIn();
    ZosUi.startProgram();
    LocalTree.openDir(src);
    ZosUi.connect();
  }

  @Test
  @Order(1)
  void dsnListWritesTheMatchingDataSetNames() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("cobol"), "Tools", "List Remote Data Set Names (DSN)");
    // Combo 0 takes the data set pattern and combo 1 the output file name; USER1.* matches all
    // four data sets the server holds.
    ZosUi.fill("Receive DSN List from z/OS", "Receive", 0, "USER1.*", 1, "#dsnlist.txt");
    ZosUi.waitFor("the list", () -> Files.exists(src.resolve("#dsnlist.txt")));
    // idle waits for the FTP lock to clear and the job loop to empty, so the read sees the job's
    // finished output.
    ZosUi.idle();
    assertEquals(List.of("USER1.COBOL", "USER1.EMPTY.PDS", "USER1.JCL", "USER1.SEQ.DATA"), Files.readAllLines(src.resolve("#dsnlist.txt")));
  }

  @Test
  @Order(2)
  void memberListWritesTheMatchingMembers() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("cobol"), "Tools", "List Remote PDS/PDSE members");
    // Member pattern *1 matches PROG1 but not PROG2; the one line carries the statistics the
    // server keeps for PROG1 in its .stats file.
    ZosUi.fill("Receive PDS/PDSE Members List from z/OS", "Receive", 0, "USER1.COBOL", 1, "*1", 2, "#memlist.txt");
    ZosUi.waitFor("the list", () -> Files.exists(src.resolve("#memlist.txt")));
    ZosUi.idle();
    assertEquals(List.of("PROG1     01.03 2024/12/01 2025/01/15 14:32     2     2     3 USER1"), Files.readAllLines(src.resolve("#memlist.txt")));
  }

  @Test
  @Order(3)
  void compareToPdsMembersReportsTheChangedMember() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("cobol"), "Tools", "Compare to PDS Members");
    ZosUi.fill("Select PDS for Multiple Remote Files Compare", "Select", 0, "'USER1.COBOL'");
    ZosUi.fill("Select z/OS PDS members to download", "Finish");
    ZosUi.fill("Select Compare Options", "Compare");
    ZosUi.shell("File Compare Local to Remote Results");
    ZosUi.idle();
    // Compare reports go under Install.tempCompare, while the received members go under the local
    // folder.
    Path reports = run.Install.tempCompare.toPath().resolve("~tempPDS");
    assertEquals(List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1."), Files.readAllLines(src.resolve("~tempPDS/PROG1.cbl")));
    String report = Files.readString(reports.resolve("PROG1.cbl.txt"));
    assertTrue(report.contains("Ins New: Line=2                PROGRAM-ID. PROG1."), report);
    assertTrue(report.contains("Del Old: Line=2                PROGRAM-ID. PROGX."), report);
    assertEquals(List.of("       PROGRAM-ID. PROG2."), Files.readAllLines(src.resolve("~tempPDS/PROG2.cbl")));
    // An unchanged member leaves its received copy but writes no report.
    assertFalse(Files.exists(reports.resolve("PROG2.cbl.txt")));
  }

  @Test
  @Order(4)
  void compareToPdsMembersReceivesTheMemberOfALocalFileWithoutExtension() throws Exception {
    // A folder named after the data set, holding a file with no extension, to check how the
    // received copy is named.
    Path lib = Files.createDirectories(ZosUi.work.resolve("USER1.COBOL"));
    Files.write(lib.resolve("PROG1"), List.of("       PROGRAM-ID. PROGX."));
    ZosUi.idle();
    LocalTree.openDir(lib);
    LocalTree.popup(LocalTree.item("USER1.COBOL"), "Tools", "Compare to PDS Members");
    ZosUi.fill("Select PDS for Multiple Remote Files Compare", "Select", 0, "'USER1.COBOL'");
    ZosUi.fill("Select z/OS PDS members to download", "Finish");
    ZosUi.fill("Select Compare Options", "Compare");
    ZosUi.shell("File Compare Local to Remote Results");
    ZosUi.idle();
    // received under the member name; the hidden Auto Extension of the PDS dialog then types it
    assertEquals(List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1."), Files.readAllLines(lib.resolve("~tempPDS/PROG1.cob")));
  }
}
