/*
 * Runs ClientFTP against two ZosFtpServer instances that serve one data set tree: one plain, and
 * one TLS with a freshly generated self-signed key. The tests list PDS members, receive a member
 * as text, submit JCL to JES and list the queue, store a new sequential data set, and log in over
 * TLS. @BeforeAll builds the tree, the key store and the profiles and starts both servers, and
 * @AfterAll stops them. Each test opens and closes its own connection.
 */
package melleRo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import codeSet.FtpDefaultCodeset;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.ScratchInstall;
import zosftp.ZosFtpServer;

/** ClientFTP against the z/OS FTP stand-in: member list, receive, JES submit and job list; TLS login. */
@Timeout(60)
class ClientFtpStandInTest {

  static Path home = ScratchInstall.home();
  static Path work = ScratchInstall.newWorkFolder("work");
  static ZosFtpServer plain;
  static ZosFtpServer tls;

  @BeforeAll
  static void start() throws Exception {
    File zos = Files.createDirectories(home.resolve("zos")).toFile();
    Path cobol = Files.createDirectories(zos.toPath().resolve("datasets/USER1.COBOL"));
    Files.write(cobol.resolve("PROG1"), List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1."));
    Files.write(cobol.resolve("PROG2"), List.of("       PROGRAM-ID. PROG2."));
    // Only PROG1 has statistics, and its listing row below shows them with the time as 14:32.
    // PROG2 has no line, so its row carries its name only.
    Files.write(cobol.resolve(".stats"), List.of("PROG1=01.03 2024/12/01 2025/01/15 14\\:32 2 2 3 USER1"));

    // a self-signed key for the stand-in, which is also the client's trust store
    Path jks = home.resolve("zos-key.jks");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "zosstub",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-keystore", jks.toString(),
        "-storetype", "JKS", "-storepass", "storepass", "-keypass", "storepass")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    assertEquals(0, p.waitFor());
    // the user profiles as the program's first start makes them
    ScratchInstall.copyTree(Install.userProfiles_default.toPath(), Install.userProfilesDirNew.toPath());
    Install.setUserPreferencesNew();
    // The copy goes to the key store path the loaded profiles give, so the profiles are set up
    // first.
    Files.copy(jks, Path.of(Install.getKeyStorePath()));

    // Both servers take free ports; plain gets no key store, and tls gets the generated one with
    // its password.
    plain = new ZosFtpServer(zos, 0, "user1", "secret", null, null);
    plain.start();
    tls = new ZosFtpServer(zos, 0, "user1", "secret", jks.toFile(), "storepass");
    tls.start();

    File log = home.resolve("ftp.log").toFile();
    pelmeLor.Logger.initStaticMembers(5, true, new PrintWriter(new FileWriter(log), true), log);
    Install.projectFolder = work.toString();
    Install.setFtpDefaultCodeset(new FtpDefaultCodeset(null, "LOCAL"));
  }

  @AfterAll
  static void stop() {
    plain.stop();
    tls.stop();
  }

  /**
   * secure picks ftp_zos_connect_secure over ftp_zos_connect; both use ASCII mode and the same
   * four arguments.
   */
  static ClientFTP connect(ZosFtpServer srv, boolean secure) throws Exception {
    ClientFTP c = new ClientFTP();
    c.setTransferCodesetOptions(TransferCodeset.ASCII);
    String[] args = {"127.0.0.1", Integer.toString(srv.getPort()), "user1", "secret"};
    if (secure) {
      c.ftp_zos_connect_secure(args);
    } else {
      c.ftp_zos_connect(args);
    }
    return c;
  }

  @Test
  void membersReceiveSubmitAndJobList() throws Exception {
    ClientFTP c = connect(plain, false);
    // The level is compared as the character '2'; at level 2 job listings carry owner, class and
    // RC.
    assertEquals('2', c.getJesinterfacelevel());

    File members = work.resolve("members.lst").toFile();
    // One row per member lands in the list file: PROG1 with its statistics, then PROG2.
    assertTrue(c.ftp_zos_getPDSmebersList("USER1.COBOL", members.toString()));
    List<String> rows = Files.readAllLines(members.toPath());
    assertEquals(2, rows.size());
    assertEquals("PROG1     01.03 2024/12/01 2025/01/15 14:32     2     2     3 USER1", rows.get(0));
    assertTrue(rows.get(1).startsWith("PROG2 "));

    // The member is received into the work folder as PROG1.cbl in ASCII mode.
    assertTrue(c.ftp_zos_receivePDSfile("'USER1.COBOL'", "PROG1", work.toString(), "PROG1.cbl"));
    byte[] got = Files.readAllBytes(work.resolve("PROG1.cbl"));
    // TYPE A: the records as z/OS sends them, each ending CRLF
    assertArrayEquals("       IDENTIFICATION DIVISION.\r\n       PROGRAM-ID. PROG1.\r\n".getBytes(StandardCharsets.US_ASCII), got);

    // A job named USER1C in class B with one IEBGENER step; the job list below must show that name
    // and class.
    Files.write(work.resolve("COPYJOB.jcl"), List.of("//USER1C JOB (1),'COPY',CLASS=B", "//S1 EXEC PGM=IEBGENER",
        "//SYSPRINT DD SYSOUT=*", "//SYSUT1 DD *", "HELLO JES", "/*", "//SYSUT2 DD SYSOUT=*"));
    // The arguments are the local folder, the file to submit and the job's name.
    assertTrue(c.ftp_zos_subToJes(work.toString(), "COPYJOB.jcl", "COPYJOB"));
    File jes = Files.createDirectories(work.resolve("jes")).toFile();
    assertTrue(c.ftp_zos_listJesQue(jes.toString()));
    // Only stubs for USER1C are kept; the first job submitted to this server gets JOB00001 and is
    // already in OUTPUT status.
    String[] jobs = jes.list((d, n) -> n.startsWith("USER1C_"));
    assertEquals(List.of("USER1C_JOB00001_OUTPUT"), Arrays.asList(jobs));
    String stub = Files.readString(jes.toPath().resolve(jobs[0]));
    // Each stub starts with a fixed marker, followed by the raw level-2 listing row.
    assertTrue(stub.startsWith("<jes!<?>!stub> USER1C   JOB00001 USER1    OUTPUT B      RC=0000 5 spool files"), stub);
    c.ftp_zos_close();
  }

  @Test
  void sendToANewSequentialDataSetStoresIt() throws Exception {
    ClientFTP c = connect(plain, false);
    Files.write(work.resolve("NEWSEQ.txt"), List.of("HELLO SEQ"));
    // the name list answers 550 No data sets found.: the data set does not exist yet
    assertTrue(c.ftp_zos_putMFfile(work.toString(), "NEWSEQ.txt", "'USER1.NEW.SEQ'", "NEWSEQ"));
    // The server keeps a sequential data set as a file named after it under datasets, and the sent
    // line reads back unchanged.
    assertEquals(List.of("HELLO SEQ"), Files.readAllLines(home.resolve("zos/datasets/USER1.NEW.SEQ")));
    c.ftp_zos_close();
  }

  @Test
  void tlsLoginAndMemberList() throws Exception {
    ClientFTP c = connect(tls, true);
    File members = work.resolve("members-tls.lst").toFile();
    assertTrue(c.ftp_zos_getPDSmebersList("USER1.COBOL", members.toString()));
    List<String> rows = Files.readAllLines(members.toPath());
    // The first eight columns of a row hold the blank-padded member name; over TLS the member list
    // matches the plain server's.
    assertEquals(List.of("PROG1", "PROG2"), rows.stream().map(r -> r.substring(0, 8).trim()).toList());
    c.ftp_zos_close();
  }
}
