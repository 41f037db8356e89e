/*
 * Opens files in the running program's text editor by calling TextEditor.open directly from the
 * test thread, as File > Open with Text Editor does on a worker thread. It then checks editing and
 * saving, a second open of the same file, and a save on close that fails. The program is started
 * once on a work folder, and the files live in a separate folder named outside. Helpers find an
 * editor window by the TextEditor stored as the shell's data together with its file path, and find
 * the PelmeLor inside that window.
 */
package run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.MainGui;
import pelmeLor.PelmeLor;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** E2: the simple text editor opened by the running program on a file, edited and saved. */
@Timeout(180)
class TextEditorTest {

  /**
   * A scratch folder apart from the work folder the program was started on.
   */
  private static Path outside;

  @BeforeAll
  static void startProgram() throws Exception {
    ScratchInstall.home();
    Path wf = ScratchInstall.newWorkFolder("wf");
    outside = ScratchInstall.newWorkFolder("loose");
    AppDriver.startOn(wf);
  }

  /** The window of the text editor (its shell's data is the TextEditor). */
  private static Shell editorShell(Path file) {
    // The one-element array lets the lambda hand back the shell it found; waitFor returns only
    // after a visible match, so found[0] is set by the time it is read.
    Shell[] found = new Shell[1];
    AppDriver.waitFor("the text editor window", () -> AppDriver.ui(() -> {
      for (Shell s : MainGui.display.getShells()) {
        if (!s.isDisposed() && s.isVisible() && s.getData() instanceof TextEditor
            && file.toString().equals(((TextEditor) s.getData()).getFilePath())) {
          found[0] = s;
          return true;
        }
      }
      return false;
    }));
    return found[0];
  }

  private static PelmeLor editorIn(Shell shell) {
    return AppDriver.ui(() -> {
      for (Control c : shell.getChildren()) {
        if (c instanceof PelmeLor) {
          return (PelmeLor) c;
        }
      }
      return null;
    });
  }

  @Test
  void openEditAndSave() throws Exception {
    Path file = outside.resolve("notes.txt");
    Files.write(file, "first\nsecond\n".getBytes(StandardCharsets.UTF_8));
    // File > Open with Text Editor hands the chosen file to TextEditor.open on a worker thread
    new TextEditor(MainGui.display).open(file.toString(), Install.runFolder.getPath(), false, false);
    Shell shell = editorShell(file);
    PelmeLor ed = editorIn(shell);
    assertNotNull(ed);
    assertEquals("first", AppDriver.ui(() -> ed.getStyledText().getLine(1).trim()));

    // type "SEC" at the start of the second data line, as keys into the text (typing overwrites)
    AppDriver.ui(() -> {
      ed.getStyledText().setFocus();
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(2));
      for (char c : "SEC".toCharArray()) {
        Event e = new Event();
        e.character = c;
        e.keyCode = c;
        ed.getStyledText().notifyListeners(SWT.KeyDown, e);
      }
      return null;
    });
    // Typing overwrites, so three keys turn "second" into "SECond" with no characters inserted.
    assertEquals("SECond", AppDriver.ui(() -> ed.getStyledText().getLine(2).trim()));

    AppDriver.menu(shell, "File", "Save");
    AppDriver.waitFor("the file saved", () -> {
      try {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("SECond");
      } catch (Exception e) {
        return false;
      }
    });
    assertEquals("first\nSECond\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
  }

  @Test
  void secondOpenOfTheSameFileBringsTheFirstForward() throws Exception {
    Path file = outside.resolve("twice.txt");
    Files.write(file, "x\n".getBytes(StandardCharsets.UTF_8));
    new TextEditor(MainGui.display).open(file.toString(), Install.runFolder.getPath(), false, false);
    // The first editor must exist before the second open, so that there is one for it to find.
    AppDriver.waitFor("the editor on twice.txt", () -> editorsOn(file) == 1);
    new TextEditor(MainGui.display).open(file.toString(), Install.runFolder.getPath(), false, false);
    AppDriver.jobsDone();
    // The second open of the same path must not add a window; the count stays at one.
    assertEquals(1, editorsOn(file));
  }

  @Test
  void aSaveThatFailsOnCloseKeepsTheEditorOpen() throws Exception {
    Path dir = ScratchInstall.newWorkFolder("gone");
    Path file = dir.resolve("kept.txt");
    Files.write(file, "one\n".getBytes(StandardCharsets.UTF_8));
    new TextEditor(MainGui.display).open(file.toString(), Install.runFolder.getPath(), false, false);
    Shell shell = editorShell(file);
    PelmeLor ed = editorIn(shell);
    // Typing starts only once the copy beside the file exists and the editor is not busy.
    AppDriver.waitFor("kept.txt opened", () -> Files.exists(dir.resolve(".kept.txt.temp")) && !AppDriver.ui(ed::getBusy));
    AppDriver.ui(() -> {
      ed.getStyledText().setFocus();
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(1));
      Event e = new Event();
      e.character = 'X';
      e.keyCode = 'X';
      ed.getStyledText().notifyListeners(SWT.KeyDown, e);
      return null;
    });
    // the folder is gone, so the save chosen on close cannot write the file
    try (java.util.stream.Stream<Path> left = Files.list(dir)) {
      for (Path p : (Iterable<Path>) left::iterator) {
        Files.delete(p);
      }
    }
    Files.delete(dir);
    AppDriver.ui(() -> {
      shell.close();
      return null;
    });
    // Yes on the close dialog chooses to save, and the failed write then brings up a Warning
    // followed by an Error, in that order.
    AppDriver.press(AppDriver.waitShell("Simple Editor Close Dialog"), "Yes");
    AppDriver.press(AppDriver.waitShell("Warning"), "OK");
    AppDriver.press(AppDriver.waitShell("Error"), "OK");
    // The editor ends up either disposed or enabled again; the assertions then require that it
    // stays open and keeps the unsaved edit.
    AppDriver.waitFor("the close job to end", () -> AppDriver.ui(() -> shell.isDisposed() || shell.isEnabled()));
    assertEquals(false, AppDriver.ui(shell::isDisposed));
    assertEquals("Xne", AppDriver.ui(() -> ed.getStyledText().getLine(1).trim()));
  }

  /**
   * Counts shells that are not disposed, visible or not, whose editor is on this path.
   */
  private static int editorsOn(Path file) {
    return AppDriver.ui(() -> {
      int n = 0;
      for (Shell s : MainGui.display.getShells()) {
        if (!s.isDisposed() && s.getData() instanceof TextEditor
            && file.toString().equals(((TextEditor) s.getData()).getFilePath())) {
          n++;
        }
      }
      return n;
    });
  }
}
