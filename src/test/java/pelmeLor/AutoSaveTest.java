/*
 * Checks the editor's timed auto save: once enabled, an edited buffer is written to the file path
 * plus .bak while the file itself is left alone. One test enables it by rewriting the preferences
 * file before the editor opens, the other through the open editor's Preferences window, where each
 * change is applied and then awaited in the written preferences file.
 */
package pelmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;

/** E11: with auto save on in the preferences (every second), an edited buffer is backed up without a save. */
@Timeout(60)
class AutoSaveTest {

  @Test
  void editedBufferIsBackedUpByTheTimer() throws Exception {
    EditorFixture.start();
    Path prefs = Install.userPengiEditorNew.toPath().resolve("editor-prefs");
    Files.createDirectories(prefs.getParent());
    // The shipped preferences are copied with the enable flag and the frequency swapped by plain
    // text replacement, which relies on the shipped file holding exactly those two settings.
    String shipped = Files.readString(Path.of(Install.defaultsPengiEditor.toString(), "editor-prefs"));
    Files.writeString(prefs, shipped.replace("autoSaveEnable = 0", "autoSaveEnable = 1")
        .replace("autoSaveFreq = 300", "autoSaveFreq = 1"));
    Path file = EditorFixture.file("auto.txt", "one\ntwo\n");
    Path backup = Path.of(file + ".bak");
    PelmeLor ed = EditorFixture.open(file);
    // nothing edited: the timer writes nothing
    Thread.sleep(2500);
    assertFalse(Files.exists(backup));

    EditorFixture.lineCommand(ed, 1, "d");
    EditorFixture.enterOnLineNumbers(ed);
    EditorFixture.waitFor("the backup", () -> {
      try {
        return Files.readString(backup, StandardCharsets.UTF_8).equals("two\n");
      } catch (Exception e) {
        return false;
      }
    });
    EditorFixture.waitFor("the message", () -> EditorFixture.ui(() -> ed.getMessageField().getText()).startsWith("Auto Save completed"));
    // The file on disk keeps both lines; only the backup shows the edit.
    assertEquals("one\ntwo\n", Files.readString(file));
  }

  @Test
  void turnedOnInAnOpenEditor() throws Exception {
    EditorFixture.start();
    Path prefs = Install.userPengiEditorNew.toPath().resolve("editor-prefs");
    Files.createDirectories(prefs.getParent());
    Files.copy(Path.of(Install.defaultsPengiEditor.toString(), "editor-prefs"), prefs, StandardCopyOption.REPLACE_EXISTING);
    Path file = EditorFixture.file("on.txt", "one\ntwo\n");
    Path backup = Path.of(file + ".bak");
    PelmeLor ed = EditorFixture.open(file);
    EditorFixture.menu(ed, "Edit", "Preferences");
    Shell win = EditorFixtureAccess.waitShell("PEngi Editor User Preferences");
    Button on = EditorFixture.ui(() -> EditorFixtureAccess.button(win, "Enable Auto Save"));
    // on (every 300 s) and applied, then every 5 s and applied; then off and applied
    apply(win, prefs, "autoSaveEnable = 1", () -> {
      on.setSelection(true);
      on.notifyListeners(SWT.Selection, new Event());
    });
    apply(win, prefs, "autoSaveFreq = 5", () -> {
      // Every Text beside the Enable Auto Save checkbox is set to 5; the wait below expects the
      // frequency to be written as 5.
      for (Control c : on.getParent().getChildren()) {
        if (c instanceof Text) {
          ((Text) c).setText("5");
        }
      }
    });
    EditorFixture.lineCommand(ed, 1, "d");
    EditorFixture.enterOnLineNumbers(ed);
    // Four bytes are "two" and a newline, the buffer after deleting line one.
    EditorFixture.waitFor("the backup", () -> backup.toFile().length() == 4);
    apply(win, prefs, "autoSaveEnable = 0", () -> {
      on.setSelection(false);
      on.notifyListeners(SWT.Selection, new Event());
    });
    Files.delete(backup);
    EditorFixture.lineCommand(ed, 1, "d");
    EditorFixture.enterOnLineNumbers(ed);
    // Seven seconds is more than one five-second period, so a backup would have appeared if auto
    // save were still on.
    Thread.sleep(7000);
    assertFalse(Files.exists(backup));
  }

  /**
   * Runs change on the display thread, fires Apply Changes, then polls the preferences file until
   * it contains written; a read that fails while the file is rewritten counts as not yet.
   */
  private static void apply(Shell win, Path prefs, String written, Runnable change) {
    EditorFixture.uiRun(change);
    EditorFixture.uiRun(() -> EditorFixtureAccess.button(win, "Apply Changes").notifyListeners(SWT.Selection, new Event()));
    EditorFixture.waitFor(written, () -> {
      try {
        return Files.readString(prefs).contains(written);
      } catch (Exception e) {
        return false;
      }
    });
  }
}
