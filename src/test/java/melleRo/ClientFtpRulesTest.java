/*
 * Checks the rules ClientFTP's jobs rest on, mostly without the UI. It covers reading a
 * member-list row into a change time and turning JES job listings at interface levels 1 and 2 into
 * stub files. It also covers a Binary receive, the errors for a missing data set and an unknown
 * job, and spotting a dropped connection and then reconnecting. One @BeforeAll prepares the data
 * set tree, the user profiles, the log and the project folder. Each server test starts its own
 * ZosFtpServer and stops it when done.
 */
package melleRo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import codeSet.FtpDefaultCodeset;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.ScratchInstall;
import zosftp.ZosFtpServer;

/** The rules ClientFTP's jobs rest on: listing columns, JES interface levels, codesets, errors and reconnect. */
@Timeout(60)
class ClientFtpRulesTest {

  static Path home = ScratchInstall.home();
  static Path work = ScratchInstall.newWorkFolder("work");
  static File zos;

  @BeforeAll
  static void start() throws Exception {
    zos = Files.createDirectories(home.resolve("zos")).toFile();
    // zos is the root folder ZosFtpServer serves; datasets/USER1.COBOL becomes a partitioned data
    // set with the single member PROG2.
    Path cobol = Files.createDirectories(zos.toPath().resolve("datasets/USER1.COBOL"));
    Files.write(cobol.resolve("PROG2"), List.of("       PROGRAM-ID. PROG2."));
    // The default user profiles are copied and loaded, as at a first start, before any ClientFTP
    // is made.
    ScratchInstall.copyTree(Install.userProfiles_default.toPath(), Install.userProfilesDirNew.toPath());
    Install.setUserPreferencesNew();
    File log = home.resolve("ftp.log").toFile();
    // ClientFTP writes its log through the static Logger, here into ftp.log in the scratch home.
    pelmeLor.Logger.initStaticMembers(5, true, new PrintWriter(new FileWriter(log), true), log);
    Install.projectFolder = work.toString();
    Install.setFtpDefaultCodeset(new FtpDefaultCodeset(null, "LOCAL"));
  }

  /**
   * Opens a plain, non-TLS session as user1 in ASCII mode; the arguments are host, port, user and
   * password, in that order.
   */
  static ClientFTP connect(ZosFtpServer srv) throws Exception {
    ClientFTP c = new ClientFTP();
    c.setTransferCodesetOptions(TransferCodeset.ASCII);
    c.ftp_zos_connect(new String[] {"127.0.0.1", Integer.toString(srv.getPort()), "user1", "secret"});
    return c;
  }

  @Test
  void memberTimesAndBothJesListingLevels() throws Exception {
    ClientFTP c = new ClientFTP();
    // The expected value is the row's last-changed date and time read in the America/Chicago zone;
    // the result is in milliseconds, so it is compared in whole seconds.
    long changed = c.getDateInMilliseconds("PROG1     01.03 2024/12/01 2025/01/15 14:32     2     2     3 USER1", true);
    assertEquals(ZonedDateTime.of(2025, 1, 15, 14, 32, 0, 0, ZoneId.of("America/Chicago")).toEpochSecond(), changed / 1000);

    // the same job listed at JES interface level 1 (no owner, no RC) and level 2 gets the same stub
    File one = Files.createDirectories(work.resolve("jes1")).toFile();
    // A level 1 row has no header, owner or RC, while level 2 starts with a header row and adds
    // owner, class and RC; both must give a stub named jobname_jobid_status.
    c.loadJesNames1(new String[] {"USER1C   JOB00007  OUTPUT    3 spool files"}, one.toString());
    File two = Files.createDirectories(work.resolve("jes2")).toFile();
    c.loadJesNames2(new String[] {"JOBNAME  JOBID    OWNER    STATUS CLASS",
        "USER1C   JOB00007 USER1    OUTPUT A      RC=0000 3 spool files"}, two.toString());
    assertTrue(new File(one, "USER1C_JOB00007_OUTPUT").isFile());
    assertTrue(new File(two, "USER1C_JOB00007_OUTPUT").isFile());
  }

  @Test
  void binaryCodesetReceivesTheFixedEbcdicRecords() throws Exception {
    // Port 0 lets the server take a free port, which getPort reports; a null key file and password
    // make it a plain FTP server.
    ZosFtpServer srv = new ZosFtpServer(zos, 0, "user1", "secret", null, null);
    srv.start();
    try {
      ClientFTP c = connect(srv);
      // Binary is set after connecting, so this receive alone is untranslated.
      c.setTransferCodesetOptions(TransferCodeset.Binary);
      assertTrue(c.ftp_zos_receivePDSfile("'USER1.COBOL'", "PROG2", work.toString(), "PROG2.bin"));
      // The expected bytes are the one record, padded with blanks to 80 columns and encoded in
      // code page 037 (EBCDIC). This means fixed records with no line ends.
      assertArrayEquals(String.format("%-80s", "       PROGRAM-ID. PROG2.").getBytes("Cp037"),
          Files.readAllBytes(work.resolve("PROG2.bin")));
    } finally {
      srv.stop();
    }
  }

  @Test
  void aMissingDataSetAndAGoneJobAreRefused() throws Exception {
    ZosFtpServer srv = new ZosFtpServer(zos, 0, "user1", "secret", null, null);
    srv.start();
    try {
      ClientFTP c = connect(srv);
      FtpException missing = assertThrows(FtpException.class,
          () -> c.ftp_zos_receivePDSfile("'USER1.NOPE'", "PROG2", work.toString(), "NOPE.cbl"));
      // 550 is the FTP reply for an unavailable file; its code must reach the exception text, and
      // no local file may be left behind.
      assertTrue(missing.getMessage().contains("550"), missing.getMessage());
      assertFalse(new File(work.toFile(), "NOPE.cbl").exists());
      // JOB09999 was never submitted, so deleting its queue entry must fail with the server's
      // not-found text.
      FtpException gone = assertThrows(FtpException.class, () -> c.ftp_zos_delJesQue(work.toString(), "USER1C_JOB09999_OUTPUT"));
      assertTrue(gone.getMessage().contains("Jobid JOB09999 not found"), gone.getMessage());
    } finally {
      srv.stop();
    }
  }

  @Test
  void aDroppedConnectionIsSeenAndAReconnectWorks() throws Exception {
    ZosFtpServer srv = new ZosFtpServer(zos, 0, "user1", "secret", null, null);
    srv.start();
    ClientFTP c = connect(srv);
    assertTrue(c.verifyFtpStatus());
    // Stopping the server drops the session; verifyFtpStatus then either returns false or throws
    // IOException, and both count as disconnected.
    srv.stop();
    boolean alive;
    try {
      alive = c.verifyFtpStatus();
    } catch (IOException e) {
      alive = false;   // FTPConnect.verifyConnection takes this as disconnected too
    }
    assertFalse(alive);

    // The new server reuses the old port, so the same host and port reach it, and the same
    // ClientFTP object reconnects with a second ftp_zos_connect.
    ZosFtpServer again = new ZosFtpServer(zos, srv.getPort(), "user1", "secret", null, null);
    again.start();
    try {
      c.ftp_zos_connect(new String[] {"127.0.0.1", Integer.toString(srv.getPort()), "user1", "secret"});
      File members = work.resolve("again.lst").toFile();
      assertTrue(c.ftp_zos_getPDSmebersList("USER1.COBOL", members.toString()));
      // Each member row starts with the member name followed by a blank.
      assertTrue(Files.readAllLines(members.toPath()).get(0).startsWith("PROG2 "));
    } finally {
      again.stop();
    }
  }
}
