/*
 * Checks that the text input dialog reports -1 when its window is closed instead of a button being
 * pressed, including after Accept was refused by a verify job. Each test opens its own dialog with
 * setDoLoop(false), so open() returns at once. The test then drives the dialog's shell on the UI
 * thread through EditorFixtureAccess.
 */
package dialogues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pelmeLor.EditorFixtureAccess;

/** The text input dialog's result: which button closed it, -1 for none. */
@Timeout(60)
class TextInputDialogTest {

  @BeforeAll
  static void start() {
    EditorFixtureAccess.start();
  }

  /** A dialog with Cancel (0) and Accept (1) and one field, opened without its own event loop. */
  private static TextInputDialog open() {
    return EditorFixtureAccess.ui(() -> {
      Shell parent = new Shell();
      TextInputDialog dlg = new TextInputDialog(parent, SWT.DIALOG_TRIM, "Record Length", "msg",
          new String[] {"Length:"}, new String[] {"80"}, new String[] {"Cancel", "Accept"}, 0, false,
          SWT.ICON_INFORMATION);
      // Without its own event loop, open() returns while the dialog stays open for the test to act
      // on.
      dlg.setDoLoop(false);
      dlg.open();
      return dlg;
    });
  }

  private static void closeWindow(TextInputDialog dlg) {
    EditorFixtureAccess.ui(() -> {
      dlg.getDialogShell().close();
      return null;
    });
  }

  @Test
  void closingTheWindowPressesNoButton() {
    TextInputDialog dlg = open();
    closeWindow(dlg);
    assertEquals(-1, dlg.getResult());
  }

  @Test
  void closingAfterARefusedAcceptPressesNoButton() {
    TextInputDialog dlg = open();
    // Accept (id 1) is the verified button; the job refuses it by setting the verify result to
    // false.
    dlg.setVerifyButtonId(1);
    dlg.setVerifyResultJob(() -> dlg.setVerifyResult(false));
    EditorFixtureAccess.ui(() -> {
      EditorFixtureAccess.button(dlg.getDialogShell(), "Accept").notifyListeners(SWT.Selection, new Event());
      return null;
    });
    assertFalse(EditorFixtureAccess.ui(dlg.getDialogShell()::isDisposed), "a refused Accept keeps the dialog open");
    closeWindow(dlg);
    // The refused Accept does not count as a result, so closing still gives -1.
    assertEquals(-1, dlg.getResult());
  }
}
