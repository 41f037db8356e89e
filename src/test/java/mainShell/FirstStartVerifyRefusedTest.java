/*
 * Runs a first start on an unverified install against a local FTP server whose product library
 * lacks the PASSWORD member. The test deletes the verified marker, starts the server, hands it to
 * ZosUi, then opens a work folder and answers the Status, verify and connection windows. The
 * receive fails, the app shows why and ends with exit code 0, and the marker is still absent.
 */
package mainShell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import remote.ZosUi;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import zosftp.ZosFtpServer;

/**
 * A9: an unverified install checks the product library over FTP at the first tree build; a library
 * without member PASSWORD is refused, the launch ends and the verified marker stays absent.
 */
class FirstStartVerifyRefusedTest {

  static {
    // Runs when the class is initialised, before any test code.
    ScratchInstall.home();
  }

  static ZosFtpServer server;

  @AfterAll
  static void stop() {
    // The server is null if the test failed before creating it.
    if (server != null) {
      server.stop();
    }
  }

  @Test
  @Timeout(value = 3, unit = TimeUnit.MINUTES)
  void libraryWithoutPasswordMemberIsRefused() throws Exception {
    // Without this marker the first tree build runs the product library check.
    Files.delete(ScratchInstall.home().resolve("License/Install/verified"));
    Path zos = Files.createDirectories(ScratchInstall.home().resolve("zos"));
    // The served library folder holds only a README member.
    Path lib = Files.createDirectories(zos.resolve("datasets/USER1.IMU.SFSYCCLM"));
    Files.write(lib.resolve("README"), List.of("NOT THE PASSWORD MEMBER"));
    server = new ZosFtpServer(zos.toFile(), 0, "user1", ZosUi.PASSWORD, null, null);
    server.start();
    // Lets the ZosUi helpers reach this server.
    ZosUi.server = server;

    AppDriver.openWorkFolder(ScratchInstall.newWorkFolder("wf"));
    AppDriver.press(AppDriver.waitShell("Status"), "OK");
    // Names the library to check in the verify window.
    ZosUi.fill("Verify IMU existence", "Verify", 0, "USER1.IMU.SFSYCCLM");
    ZosUi.connect(ZosUi.shell("FTP Connection"));
    // the failed receive stays shown until the user closes it
    ZosUi.finish("Receive File from z/OS", "550");

    Shell error = ZosUi.shell("Error");
    String text = ZosUi.text(error);
    assertTrue(text.contains("terminated due to verification error"), text);
    assertTrue(text.contains("FTP Connection Error: clientFTP.ftp_zos_receivePDSFile return false."), text);
    AppDriver.press(error, "OK");

    // Even a refused verification ends the launch with exit code 0.
    assertEquals(0, AppDriver.awaitEnd());
    assertFalse(Install.productLicenseVerified.exists());
  }
}
