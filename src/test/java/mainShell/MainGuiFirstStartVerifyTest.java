/*
 * Checks that while the verified marker is absent, the first tree build shows a Status window
 * naming the library, then asks for the library check. Cancelling that window ends the launch with
 * exit code 0 and leaves the marker absent. The text helper gathers the contents of every Text
 * widget in a window so the messages can be matched.
 */
package mainShell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/**
 * A9: while License/Install/verified is absent the first tree build asks for the product library
 * and an FTP check; cancelling it ends the launch and leaves the marker absent.
 */
class MainGuiFirstStartVerifyTest {

  static {
    ScratchInstall.home();
  }

  @Test
  @Timeout(value = 3, unit = TimeUnit.MINUTES)
  void unverifiedInstallAsksAndCancelEndsTheLaunch() throws Exception {
    // Deleting the marker makes the app ask for the library check.
    Files.delete(ScratchInstall.home().resolve("License/Install/verified"));
    Path wf = ScratchInstall.newWorkFolder("wf");
    Files.writeString(wf.resolve("one.txt"), "one");

    AppDriver.openWorkFolder(wf);
    Shell status = AppDriver.waitShell("Status");
    // The Status window's text names the SFSYCCLM library.
    assertTrue(AppDriver.ui(() -> text(status)).contains("SFSYCCLM"));
    AppDriver.press(status, "OK");
    AppDriver.press(AppDriver.waitShell("Verify IMU existence"), "Cancel");
    Shell error = AppDriver.waitShell("Error");
    assertTrue(AppDriver.ui(() -> text(error)).contains("Verification terminated due to 'Cancel' request"));
    AppDriver.press(error, "OK");

    assertEquals(0, AppDriver.awaitEnd());
    assertFalse(Install.productLicenseVerified.exists());
  }

  /**
   * Depth-first concatenation without separators; only Text controls add text, and callers run it
   * inside ui so the widgets are read on the display thread.
   */
  private static String text(Control c) {
    StringBuilder all = new StringBuilder();
    if (c instanceof Text) {
      all.append(((Text) c).getText());
    }
    if (c instanceof Composite) {
      for (Control child : ((Composite) c).getChildren()) {
        all.append(text(child));
      }
    }
    return all.toString();
  }
}
