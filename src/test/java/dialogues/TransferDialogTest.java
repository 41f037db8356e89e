package dialogues;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.MainGui;
import pelmeLor.EditorFixtureAccess;

/** The transfer progress dialog as a worker thread opens it and waits for it. */
@Timeout(60)
class TransferDialogTest {

  @BeforeAll
  static void start() {
    EditorFixtureAccess.start();
  }

  @Test
  void waitEndsWhenTheParentWasClosedBeforeOpen() throws Exception {
    Shell parent = EditorFixtureAccess.ui(() -> new Shell());
    // built and opened from this thread, a worker, as the transfer jobs do
    TransferDialog dlg = new TransferDialog(MainGui.display, parent, SWT.DIALOG_TRIM, "Transfer");
    EditorFixtureAccess.ui(() -> {
      parent.dispose();
      return null;
    });
    dlg.open("Transfer");
    Thread waiter = new Thread(dlg::waitUntilClosed);
    waiter.setDaemon(true);
    waiter.start();
    waiter.join(10_000);
    assertFalse(waiter.isAlive(), "waitUntilClosed still waits for a dialog that never opened");
  }
}
