/*
 * Exercises the FTP connect dialog against two local servers that share the ZosUi.zos tree: the
 * plain one, and a TLS one on a free port with a freshly generated self-signed key. Three ordered
 * tests follow. The first checks a secure Test listing and the exact FTP commands sent. The second
 * connects through the dialog the first left open and builds the demo libraries. The third
 * disconnects. The FTP Connection dialog stays open from one test to the next, so the order
 * matters.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import zosftp.ZosFtpServer;

/** The connection jobs (C2, C1) from the FTP connect dialog against the stand-in, plain and with TLS. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteConnectJobsTest {

  /**
   * The TLS server is shared by every test: its commands() log is asserted, and it is stopped
   * after all of them.
   */
  static ZosFtpServer tls;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    ZosUi.startStandIn();
    // a self-signed key for the TLS stand-in, which the program also trusts
    Path jks = home.resolve("zos-key.jks");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "zosstub",
        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-keystore", jks.toString(),
        "-storetype", "JKS", "-storepass", "storepass", "-keypass", "storepass")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // A zero exit code confirms the keystore was written before the server loads it.
    assertEquals(0, p.waitFor());
    // Port 0 lets the server choose a free port, which the test reads back with getPort(). The
    // user name is lowercased here while the dialog types ZosUi.USER as is.
    tls = new ZosFtpServer(ZosUi.zos.toFile(), 0, ZosUi.USER.toLowerCase(), ZosUi.PASSWORD, jks.toFile(), "storepass");
    tls.start();
    ZosUi.startProgram();
    // Copies the same keystore to the program's key store path so the program trusts the
    // self-signed certificate.
    Files.copy(jks, Path.of(Install.getKeyStorePath()));
  }

  @AfterAll
  static void stop() {
    tls.stop();
  }

  @Test
  @Order(1)
  void testFtpsListsOverTls() throws Exception {
    Shell dialog = ZosUi.openConnectDialog();
    // Combos 1 to 3 are host, port and user, and Text 0 is the password. They are set on the UI
    // thread through AppDriver.ui, which needs a return value, hence the null.
    List<Combo> combos = ZosUi.all(dialog, Combo.class);
    AppDriver.ui(() -> {
      combos.get(1).setText("127.0.0.1");
      combos.get(2).setText(Integer.toString(tls.getPort()));
      combos.get(3).setText(ZosUi.USER);
      ZosUi.all(dialog, Text.class).get(0).setText(ZosUi.PASSWORD);
      return null;
    });
    AppDriver.press(dialog, "Test");
    // the test dialog's shell has no title
    java.util.concurrent.atomic.AtomicReference<Shell> found = new java.util.concurrent.atomic.AtomicReference<>();
    ZosUi.waitFor("the Test FTPS dialog", () -> {
      ZosUi.shells().stream().filter(s -> ZosUi.text(s).startsWith("Send FTPS AUTH")).findFirst().ifPresent(found::set);
      return found.get() != null;
    });
    Shell test = found.get();
    AppDriver.press(test, "z/OS Test Secure Request List");
    ZosUi.waitFor("the list over TLS", () -> tls.commands().contains("list *"));
    ZosUi.idle();
    // TLS login, then a listing in a fixed z/OS UNIX folder over a protected data connection
    assertEquals(List.of("auth tls", "user USER1", "PASS", "pbsz 0", "prot p", "stat", "type A N", "cwd /home/testuser/Work",
        "pasv", "type A N", "list *"), tls.commands());
    assertTrue(ZosUi.shells().stream().noneMatch(s -> AppDriver.ui(s::getText).equals("Error")));
    // Only the test dialog is closed; the FTP Connection dialog stays open for the next test.
    AppDriver.ui(() -> {
      test.close();
      return null;
    });
  }

  @Test
  @Order(2)
  void newDemoDirectoriesCopiesTheDemoLibrariesWithTheGlobalSymbols() throws Exception {
    Shell dialog = ZosUi.shell("FTP Connection");
    ZosUi.connect(dialog);
    assertTrue(Install.getFtpDialog().getFTPconnect().getStatus());
    ZosUi.idle();
    // the global symbols of this z/OS as customized after the first connect made the file
    Files.write(ScratchInstall.home().resolve("UserProfiles/GlobalTemplates/#default_GlobalJclSetSymbols.txt"),
        List.of("// SET TSOUSER=USER1", "// SET UNIT=SYSDA"));
    AppDriver.menu(AppDriver.mainShell(), "File", "New Demo Directories");
    Shell demo = ZosUi.shell("Create Demo System");
    AppDriver.ui(() -> {
      ZosUi.all(demo, Text.class).get(0).setText("USER1");
      ZosUi.all(demo, Text.class).get(1).setText("TEST");
      return null;
    });
    AppDriver.press(demo, "Build");
    // The success message arrives in a shell titled Error, so the title alone says nothing about
    // the outcome.
    Shell done = ZosUi.shell("Error");
    assertTrue(ZosUi.text(done).contains("Demo system was successfully created."), ZosUi.text(done));
    AppDriver.press(done, "OK");
    ZosUi.idle();
    Path libs = ZosUi.work.resolve("RemoteLibs");
    // Each of the five libraries is a folder named USER1.TEST.<lib> under RemoteLibs.
    for (String lib : List.of("JCL", "MACROS", "DCLGEN", "PROCS", "UTILITY")) {
      assertTrue(Files.isDirectory(libs.resolve("USER1.TEST." + lib)), lib);
    }
    List<String> jcl = Files.readAllLines(libs.resolve("USER1.TEST.JCL/DEMORUN.jcl"));
    assertEquals("// SET TSOUSER=USER1", jcl.get(4));
    assertEquals("//PROCLIB  JCLLIB ORDER=&TSOUSER..TEST.PROCS", jcl.get(5));
    assertTrue(Files.exists(libs.resolve("USER1.TEST.MACROS/DEMOMAC.mac")));
  }

  @Test
  @Order(3)
  void disconnectDropsTheConnection() throws Exception {
    ZosUi.idle();
    Shell again = ZosUi.openConnectDialog();
    AppDriver.press(again, "Disconnect");
    ZosUi.waitFor("the connection to drop", () -> !Install.getFtpDialog().getFTPconnect().getStatus());
    // the button offers Connect again
    ZosUi.waitFor("the Connect button", () -> ZosUi.all(again, org.eclipse.swt.widgets.Button.class).stream()
        .anyMatch(b -> AppDriver.ui(() -> b.getText().replace("&", "").trim().equals("Connect"))));
  }
}
