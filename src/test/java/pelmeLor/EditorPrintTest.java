package pelmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.printing.Printer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** E11: Print Buffer / Print Selection from the editor's File menu reach the printer dialog. */
@Timeout(60)
class EditorPrintTest {

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  @Test
  void printBufferAndSelectionWithoutAPrinter() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("print.txt", "first line\nthe needle is here\n"));
    // This machine's GTK lists its "Print to File" pseudo printer; without print backends the
    // printer list is empty, as on a machine with no printer installed.
    assertEquals(0, (int) EditorFixture.ui(() -> {
      OS.g_object_set(GTK.gtk_settings_get_default(), "gtk-print-backends\0".getBytes(), "\0".getBytes(), 0);
      return Printer.getPrinterList().length;
    }));
    EditorFixture.uiRun(() -> ed.getStyledText().setSelection(ed.getStyledText().getOffsetAtLine(2) + 4, ed.getStyledText().getOffsetAtLine(2) + 10));
    assertEquals("GtkPrintUnixDialog", print(ed, "Print Buffer"));
    assertEquals("GtkPrintUnixDialog", print(ed, "Print Selection"));
  }

  /** Fires the menu item and closes the print dialog it opens (nothing to print to); returns the dialog's type. */
  private static String print(PelmeLor ed, String item) {
    AtomicReference<String> dialog = new AtomicReference<>();
    EditorFixture.display.asyncExec(() -> {
      // the print dialog runs its own loop; the timer closes it from there
      EditorFixture.display.timerExec(300, new Runnable() {
        public void run() {
          long list = GTK.gtk_window_list_toplevels();
          for (int ii = 0; ii < OS.g_list_length(list); ii++) {
            long w = OS.g_list_nth_data(list, ii);
            String type = Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false);
            if (type.startsWith("GtkPrint") && GTK.gtk_widget_get_visible(w)) {
              dialog.set(type);
              OS.g_signal_emit_by_name(w, "close\0".getBytes());
            }
          }
          OS.g_list_free(list);
          if (dialog.get() == null) {
            EditorFixture.display.timerExec(300, this);
          }
        }
      });
      EditorFixture.menu(ed, "File", item);
    });
    EditorFixture.waitFor("the print dialog closed", () -> dialog.get() != null && !EditorFixture.ui(ed::getBusy));
    return dialog.get();
  }
}
