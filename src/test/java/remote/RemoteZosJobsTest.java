/*
 * Runs the program's remote data set and JES jobs from its menus and tree popups against the
 * ZosFtpServer that ZosUi starts on 127.0.0.1. The tests are ordered and build on each other. A
 * refused login leaves the connect dialog open, the next test connects from it and records the
 * spool folder, and the later jobs submit COPYJOB, list it from JES, retrieve its output and purge
 * it. Static fields carry the install home, the local source folder and the spool folder between
 * tests.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import run.Install;
import testsupport.ScratchInstall;

/** The remote z/OS data set jobs (C), run from the program's menus against the stand-in on 127.0.0.1. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteZosJobsTest {

  static Path home;
  static Path src;

  @BeforeAll
  static void start() throws Exception {
    home = ScratchInstall.home();
    src = Files.createDirectories(ScratchInstall.newWorkFolder("work").resolve("src"));
    // OLD is overwritten by the receive test, which then expects it kept in the archive folder.
    Files.write(src.resolve("PROG1.cbl"), List.of("OLD"));
    ZosUi.startStandIn();
    // Copies the server's COPYJOB member, so it must follow startStandIn, which sets ZosUi.zos.
    Files.write(src.resolve("COPYJOB.jcl"), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.JCL/COPYJOB")));
    ZosUi.startProgram();
    LocalTree.openDir(src);
  }

  @Test
  @Order(1)
  void aWrongPasswordIsRefused() throws Exception {
    Shell dialog = ZosUi.openConnectDialog();
    ZosUi.fillAndConnect(dialog, "wrong");
    ZosUi.finish("Connecting to z/OS", "530 Authentication failed.");
    assertFalse(Install.getFtpDialog().getFTPconnect().getStatus());
  }

  @Test
  @Order(2)
  void connectSavesTheProfileMakesTheJesSpoolAndTheGlobalSymbols() throws Exception {
    // Takes the connect dialog still open from the refused attempt rather than opening a new one.
    List<String> notices = ZosUi.connect(ZosUi.shell("FTP Connection"));
    assertTrue(Install.getFtpDialog().getFTPconnect().getStatus());
    assertEquals('2', Install.getFtpDialog().getClientFTP().getJesinterfacelevel());
    Path prof = home.resolve("UserProfiles/FTPprofiles/#default");
    assertEquals(List.of("127.0.0.1"), Files.readAllLines(prof.resolve("FTPHistory.txt")));
    assertEquals(List.of(Integer.toString(ZosUi.server.getPort())), Files.readAllLines(prof.resolve("PORTHistory.txt")));
    assertEquals(List.of("USER1"), Files.readAllLines(prof.resolve("TSOUserHistory.txt")));
    // Set here and read by the JES tests from order 11 on, so those tests depend on this one
    // running first.
    spool = home.resolve("UserJesFolders/" + JES);
    assertTrue(Files.isDirectory(spool));
    assertTrue(LocalTree.children().contains("#JesSpool(#default_USER1)"));
    // The first notice raised during connect reports the newly created global JCL symbols file.
    assertTrue(notices.get(0).contains("A new #default_GlobalJclSetSymbols.txt symbols file was created"), notices.toString());
    assertTrue(Files.exists(home.resolve("UserProfiles/GlobalTemplates/#default_GlobalJclSetSymbols.txt")));
  }

  @Test
  @Order(3)
  void receiveReplacesALocalFileWithItsMember() throws Exception {
    LocalTree.popup(LocalTree.item("src"), "Receive from z/OS");
    // Combo 0 names the PDS, quoted as a fully qualified name, and combo 1 the file pattern; the
    // Caution prompt answered Yes lets the local PROG1.cbl be replaced.
    ZosUi.fill("Receive Files from Remote System", "Receive", 0, "'USER1.COBOL'", 1, "*.cbl");
    ZosUi.fill("Receive files from z/OS", "Finish");
    ZosUi.fill("Caution!", "Yes");
    ZosUi.finish("Receiving files", "EOJ - transfer ended.");
    // The received text has CRLF line ends.
    assertEquals("       IDENTIFICATION DIVISION.\r\n       PROGRAM-ID. PROG1.\r\n", Files.readString(src.resolve("PROG1.cbl")));
    // the member's ISPF change time, 2025/01/15 14:32 on the z/OS clock
    assertEquals(java.time.ZonedDateTime.of(2025, 1, 15, 14, 32, 0, 0, java.time.ZoneId.of("America/Chicago")).toInstant().toEpochMilli() / 60000,
        Files.getLastModifiedTime(src.resolve("PROG1.cbl")).toMillis() / 60000);
    // The replaced local version is kept as archive/PROG1.cbl/PROG1.cbl.0000.
    assertEquals(List.of("OLD"), Files.readAllLines(src.resolve("archive/PROG1.cbl/PROG1.cbl.0000")));
  }

  /**
   * Name of the spool node in the tree and of its folder under UserJesFolders, built from profile
   * #default and user USER1.
   */
  static final String JES = "#JesSpool(#default_USER1)";
  static Path spool;

  @Test
  @Order(10)
  void submitJobSendsTheJclToJes() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("src", "COPYJOB.jcl"), "Submit Job");
    // The submitted job appears on the server as jes/JOB00001; the test waits for its
    // job.properties before checking.
    Path job = ZosUi.zos.resolve("jes/JOB00001");
    ZosUi.waitFor("the job in JES", () -> Files.exists(job.resolve("job.properties")));
    ZosUi.idle();
    assertTrue(Files.readString(job.resolve("job.properties")).contains("JOBNAME=USER1C"));
    // SYSUT2 carries the instream SYSUT1 record HELLO JES.
    assertEquals(List.of("HELLO JES"), Files.readAllLines(job.resolve("005.S1.SYSUT2")));
  }

  @Test
  @Order(11)
  void refreshListsTheJobInTheSpoolFolder() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item(JES), "Refresh list from JES Queue");
    // Refresh writes one stub file for the job, named job name, job id and OUTPUT, whose first
    // line carries the job's fields after a fixed marker.
    Path stub = spool.resolve("USER1C_JOB00001_OUTPUT");
    ZosUi.waitFor("the job stub", () -> Files.exists(stub));
    ZosUi.idle();
    assertTrue(Files.readString(stub).startsWith("<jes!<?>!stub> USER1C   JOB00001 USER1    OUTPUT B      RC=0000 5 spool files"));
    assertTrue(LocalTree.children(JES).contains("USER1C_JOB00001_OUTPUT"));
  }

  @Test
  @Order(12)
  void retrieveWritesEachSpoolFile() throws Exception {
    LocalTree.popup(LocalTree.item(JES, "USER1C_JOB00001_OUTPUT"), "Retrieve from JES Queue");
    ZosUi.fill("Receive USER1C_JOB00001_OUTPUT from z/OS JES Queue", "Retrieve");
    // Retrieve leaves a folder at the stub file's path, holding one numbered .lst file per spool
    // file, with DD names padded to eight characters by underscores.
    Path out = spool.resolve("USER1C_JOB00001_OUTPUT");
    ZosUi.waitFor("the job output", () -> Files.exists(out.resolve("005.SYSUT2__.S1.x.lst")));
    ZosUi.idle();
    try (java.util.stream.Stream<Path> files = Files.list(out)) {
      // Sorted, so the check does not depend on the order Files.list returns.
      assertEquals(List.of("001.JESMSGLG.JES2.x.lst", "002.JESJCL__.JES2.x.lst", "003.JESYSMSG.JES2.x.lst",
          "004.SYSPRINT.S1.x.lst", "005.SYSUT2__.S1.x.lst"), files.map(p -> p.getFileName().toString()).sorted().toList());
    }
    assertEquals(List.of("HELLO JES"), Files.readAllLines(out.resolve("005.SYSUT2__.S1.x.lst")));
    assertTrue(Files.readString(out.resolve("001.JESMSGLG.JES2.x.lst")).contains("$HASP395 USER1C   ENDED - RC=0000"));
  }

  @Test
  @Order(13)
  void purgeRemovesTheJobFromJesAndKeepsItsOutput() throws Exception {
    LocalTree.popup(LocalTree.item(JES, "USER1C_JOB00001_OUTPUT"), "Purge from JES Queue");
    // Purge keeps the local output under USER1C_JOB00001_purged and removes the job folder from
    // the server.
    ZosUi.waitFor("the job purged", () -> Files.exists(spool.resolve("USER1C_JOB00001_purged")));
    ZosUi.idle();
    assertFalse(Files.exists(ZosUi.zos.resolve("jes/JOB00001")));
    assertEquals(List.of("HELLO JES"), Files.readAllLines(spool.resolve("USER1C_JOB00001_purged/005.SYSUT2__.S1.x.lst")));
  }
}
