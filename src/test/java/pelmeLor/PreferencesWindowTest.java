/*
 * Opens the editor's preferences window from the Edit menu and edits the Maximum Record Length
 * field. It then presses Apply, Undo and Redo, checking the editor's properties and the
 * preferences file after each. Widgets are found by walking the shell's children depth-first and
 * matching a type and a predicate. The second test writes its own preferences file before the
 * editor opens. When done, it puts the earlier file back, or removes the new one.
 */
package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** I7: the editor preferences window filled from the preferences file; apply, undo and redo. */
@Timeout(90)
class PreferencesWindowTest {

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  /**
   * Polls until a visible, undisposed shell has the window's title; the one-element array carries
   * that shell out of the lambda.
   */
  private static Shell prefsShell() {
    Shell[] found = new Shell[1];
    EditorFixture.waitFor("the preferences window", () -> EditorFixture.ui(() -> {
      for (Shell s : EditorFixture.display.getShells()) {
        if (!s.isDisposed() && s.isVisible() && s.getText().equals("PEngi Editor User Preferences")) {
          found[0] = s;
          return true;
        }
      }
      return false;
    }));
    return found[0];
  }

  /**
   * Searches parent's descendants depth-first and returns the first control of type T that passes
   * test, or null.
   */
  private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
    for (Control c : parent.getChildren()) {
      if (type.isInstance(c) && test.test(type.cast(c))) {
        return type.cast(c);
      }
      if (c instanceof Composite) {
        T t = find((Composite) c, type, test);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  private static void press(Shell shell, String label) {
    EditorFixture.uiRun(() -> {
      // Labels are compared after EditorFixture.clean and without regard to case. Disabled buttons
      // are skipped, so a greyed-out button fails the assertNotNull.
      Button b = find(shell, Button.class, x -> EditorFixture.clean(x.getText()).equalsIgnoreCase(label) && x.isEnabled());
      assertNotNull(b, "button " + label);
      b.notifyListeners(SWT.Selection, new Event());
    });
  }

  private static String prefsFile(PelmeLor ed) throws Exception {
    Path p = Paths.get(ed.getPrefFileName());
    // A missing file reads as empty, so the waits below keep polling until the file is written.
    return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
  }

  @Test
  void applyUndoAndRedoARecordLength() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("prefs.txt", "abc\n"));
    assertEquals(80, ed.getEditorProps().recLen, "default record length");
    EditorFixture.menu(ed, "Edit", "Preferences");
    Shell prefs = prefsShell();
    // the General page shows the values read
    Text recLen = EditorFixture.ui(() -> {
      // The Text is looked up inside the label's parent, and the first one there is taken as the
      // label's field.
      org.eclipse.swt.widgets.Label label = find(prefs, org.eclipse.swt.widgets.Label.class,
          l -> l.getText().startsWith("Maximum Record Length"));
      return find(label.getParent(), Text.class, t -> true);
    });
    assertEquals("80", EditorFixture.ui(recLen::getText));
    // typed as keys: each one changes the field
    EditorFixture.uiRun(() -> {
      // Each setText sends its own Modify event, as three typed keys would, growing the value to
      // 120.
      recLen.setText("1");
      recLen.setText("12");
      recLen.setText("120");
    });
    press(prefs, "Apply Changes");
    // An exception while reading the file counts as not yet written, so the wait retries instead
    // of failing.
    EditorFixture.waitFor("recLen = 120 written", () -> {
      try {
        return prefsFile(ed).contains("recLen = 120");
      } catch (Exception e) {
        return false;
      }
    });
    assertEquals(120, ed.getEditorProps().recLen);
    // Undo must set the file, the properties and the field back to 80.
    press(prefs, "Undo Change");
    EditorFixture.waitFor("recLen = 80 written back", () -> {
      try {
        return prefsFile(ed).contains("recLen = 80");
      } catch (Exception e) {
        return false;
      }
    });
    assertEquals(80, ed.getEditorProps().recLen);
    assertEquals("80", EditorFixture.ui(recLen::getText));
    press(prefs, "Redo Change");
    EditorFixture.waitFor("recLen = 120 again", () -> {
      try {
        return prefsFile(ed).contains("recLen = 120");
      } catch (Exception e) {
        return false;
      }
    });
    // The fg entry must still be in the file after the redo; its full text is the failure message.
    assertTrue(prefsFile(ed).contains("fg = {"), prefsFile(ed));
  }

  @Test
  void aMalformedFontInTheFileGivesTheDefaultFont() throws Exception {
    // The file is replaced before the editor opens. Its earlier bytes are kept for the finally
    // block, or null when there was no file.
    Path prefs = Paths.get(run.Install.userPengiEditorNew.toString(), "editor-prefs");
    byte[] before = Files.exists(prefs) ? Files.readAllBytes(prefs) : null;
    Files.createDirectories(prefs.getParent());
    // The size part is the word ten, not a number, so the editor must not take this as a font.
    Files.write(prefs, "recLen = 80\neditorTextFont = {\"Monospace|ten|0\"}\n".getBytes(StandardCharsets.UTF_8));
    try {
      PelmeLor ed = EditorFixture.open(EditorFixture.file("font.txt", "abc\n"));
      // the editor's fixed default, Monospace 10
      assertEquals(10, EditorFixture.ui(() -> ed.getEditorProps().fonts.text.getResource().getFontData()[0].getHeight()));
    } finally {
      // Restores the earlier file, or deletes the one written here, so later tests read the
      // previous preferences.
      if (before == null) {
        Files.delete(prefs);
      } else {
        Files.write(prefs, before);
      }
    }
  }
}
