/*
 * Opens the hex editor screen on two lines and checks the rows it shows. openArray runs its own
 * loop on the display thread and returns only after Cancel, so it is started through asyncExec.
 * The test thread meanwhile finds the window by its title, counts its StyledText widgets, reads
 * two number rows and presses Cancel. failure and done carry the outcome from the display thread
 * back to the test.
 */
package screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.JobUi;
import mainShell.MainGui;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** The hex editor screen opened on a list of lines. */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class HexInterfaceScreen2Test {

  /**
   * The main window, used as the hex screen's parent.
   */
  static Shell main;

  @BeforeAll
  static void start() throws Exception {
    main = AppDriver.startOn(ScratchInstall.newWorkFolder("work"));
  }

  @Test
  void openArrayShowsTheLinesNumbered() throws Exception {
    AtomicReference<Throwable> failure = new AtomicReference<>();
    AtomicBoolean done = new AtomicBoolean();
    // the screen runs its own loop on the display thread until Cancel
    MainGui.display.asyncExec(() -> {
      try {
        // openArray must return null after Cancel; asserting inside the try records a failure in
        // failure.
        assertNull(new HexInterfaceScreen2(main, true, false).openArray(new ArrayList<>(List.of("AB", "cd"))));
      } catch (Throwable t) {
        failure.set(t);
      }
      done.set(true);
    });
    String title = "Acme Migration Utility Explorer Version 3.1(64bit) Hex Editor";
    // Stops waiting as soon as a failure is recorded, so a throw does not leave the test waiting
    // for a window until the timeout.
    waitFor("the hex editor or its failure", () -> failure.get() != null
        || Arrays.stream(AppDriver.shells()).anyMatch(s -> title.equals(ui(s::getText))));
    assertNull(failure.get());
    Shell screen = waitShell(title);
    List<StyledText> rows = JobUi.all(screen, StyledText.class);
    // a numbers row beside each of the four rows of each line, and the end-of-text line
    assertEquals(24, rows.size());
    assertEquals("00001+0", ui(() -> rows.get(0).getText()));
    // Each line takes 8 StyledTexts, so index 8 is the number row of the second line.
    assertEquals("00002+1", ui(() -> rows.get(8).getText()));
    press(screen, "Cancel");
    // done is set only after openArray has returned.
    waitFor("the screen to close", done::get);
    assertNull(failure.get());
  }
}
