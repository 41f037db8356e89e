/*
 * Drives the running program's log viewer through menus and checks that text printed to standard
 * output shows up in it, and that Reload, Copy, Clear Log File and Exit work. The setup starts the
 * program once on a scratch work folder and keeps the log file's path in a shared field. The first
 * test prints markers and then waits for the viewer's text or the clipboard to show them. The
 * second test fills every editor slot through AppContext and checks that View Log is refused with
 * an error. It then frees the slots and checks that View Log works again.
 */
package run;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import pelmeLor.PelmeLor;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** E13: the log viewer of the main window (Logs > View Log). */
@Timeout(180)
class LogViewerTest {

  /**
   * The log file inside the work folder, read directly after Clear Log File so that the file on
   * disk is checked as well as the shown text.
   */
  static Path log;

  @BeforeAll
  static void start() {
    ScratchInstall.home();
    Path wf = ScratchInstall.newWorkFolder("wf");
    log = wf.resolve(Install.logFilename);
    AppDriver.startOn(wf);
  }

  /**
   * Returns the first PelmeLor among the shell's direct children, or null if there is none; the
   * search runs through AppDriver.ui because SWT widgets may only be touched on their display's
   * thread.
   */
  static PelmeLor editorIn(Shell shell) {
    return AppDriver.ui(() -> {
      for (Control c : shell.getChildren()) {
        if (c instanceof PelmeLor) {
          return (PelmeLor) c;
        }
      }
      return null;
    });
  }

  static String text(PelmeLor ed) {
    return AppDriver.ui(() -> ed.getStyledText().getText());
  }

  @Test
  void viewReloadCopyClearAndExit() throws Exception {
    // The marker goes to standard output before the viewer opens, and the test expects it to reach
    // the log file and so the viewer's first load.
    System.out.println("marker-one");
    AppDriver.menu(AppDriver.mainShell(), "Logs", "View Log");
    Shell viewer = AppDriver.waitShell(Install.logFilename);
    PelmeLor ed = editorIn(viewer);
    AppDriver.waitFor("the log text", () -> text(ed).contains("marker-one"));
    // read only: the viewer's editor takes no typing
    assertFalse(AppDriver.ui(() -> ed.getStyledText().getEditable()));

    // Printed after the viewer has loaded, so only File > Reload can bring this marker into the
    // shown text.
    System.out.println("marker-two");
    AppDriver.menu(viewer, "File", "Reload");
    AppDriver.waitFor("the reloaded log", () -> text(ed).contains("marker-two"));

    AppDriver.ui(() -> {
      StyledText t = ed.getStyledText();
      // Searches upward from the last line for the newest line holding the marker; the wait above
      // guarantees one exists, so the loop stops before the index goes negative.
      int line = t.getLineCount() - 1;
      while (!t.getLine(line).contains("marker-two")) {
        line--;
      }
      // Selects the 10 characters of "marker-two" from the start of that line; for example, a line
      // at offset 120 gives the selection 120 to 130.
      t.setSelection(t.getOffsetAtLine(line), t.getOffsetAtLine(line) + "marker-two".length());
      return null;
    });
    AppDriver.menu(viewer, "Edit", "Copy");
    AppDriver.waitFor("the copy", () -> "marker-two".equals(LocalTree.clipboardText()));

    AppDriver.menu(viewer, "File", "Clear Log File");
    AppDriver.press(AppDriver.waitShell("Clear Log Confirmation"), "Yes");
    AppDriver.waitFor("the cleared log", () -> !text(ed).contains("marker-one"));
    assertFalse(Files.readString(log).contains("marker-one"));

    AppDriver.menu(viewer, "File", "Exit");
    // Exit may dispose the viewer or only hide it; either counts as closed.
    AppDriver.waitFor("the viewer closed", () -> AppDriver.ui(() -> viewer.isDisposed() || !viewer.isVisible()));
    // View Log opens it again
    AppDriver.menu(AppDriver.mainShell(), "Logs", "View Log");
    // Matches only shells that are visible and not disposed, so the earlier hidden or disposed
    // viewer with the same title does not count as reopened.
    AppDriver.waitFor("the viewer again", () -> AppDriver.ui(() -> {
      for (Shell s : mainShell.MainGui.display.getShells()) {
        if (!s.isDisposed() && s.isVisible() && s.getText().equals(Install.logFilename)) {
          return true;
        }
      }
      return false;
    }));
  }

  @Test
  void viewLogWorksAgainAfterTheEditorLimitRefusedIt() throws Exception {
    // The viewer is opened once only to get a PelmeLor instance to register in the slots below,
    // and is closed again at once.
    AppDriver.menu(AppDriver.mainShell(), "Logs", "View Log");
    Shell viewer = AppDriver.waitShell(Install.logFilename);
    PelmeLor ed = editorIn(viewer);
    AppDriver.menu(viewer, "File", "Exit");
    AppDriver.waitFor("the viewer closed", () -> AppDriver.ui(() -> viewer.isDisposed() || !viewer.isVisible()));

    // every editor slot taken, as with 32 open editors
    java.util.List<Integer> taken = new java.util.ArrayList<>();
    // The loop ends only through InstanceLimitException; each returned slot index is kept in taken
    // so it can be freed afterwards.
    try {
      while (true) {
        taken.add(pelmeLor.AppContext.addControlInstance(ed));
      }
    } catch (pelmeLor.InstanceLimitException full) {
    }
    AppDriver.menu(AppDriver.mainShell(), "Logs", "View Log");
    Shell err = AppDriver.waitShell("Error");
    assertTrue(LocalTree.texts(err).contains("limited to 32"));
    AppDriver.press(err, "OK");
    AppDriver.waitFor("the message closed", () -> AppDriver.ui(err::isDisposed));
    // Frees every slot taken above, so the next View Log has room again.
    for (int i : taken) {
      pelmeLor.AppContext.removeControlInstance(i);
    }

    System.out.println("marker-three");
    AppDriver.menu(AppDriver.mainShell(), "Logs", "View Log");
    Shell again = AppDriver.waitShell(Install.logFilename);
    // editorIn is called on every poll because this is a new shell with its own editor.
    AppDriver.waitFor("the log text", () -> text(editorIn(again)).contains("marker-three"));
    AppDriver.menu(again, "File", "Exit");
    AppDriver.waitFor("the viewer closed", () -> AppDriver.ui(() -> again.isDisposed() || !again.isVisible()));
  }
}
