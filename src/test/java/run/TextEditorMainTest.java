/*
 * Runs TextEditor.main on its own daemon thread, which becomes the UI thread of MainGui.display,
 * and drives the window that main opens from the test thread through AppDriver. Each test waits
 * for the editor window, acts on it, closes it or exits through File > Exit, and then joins main
 * for up to 30 seconds to check that main has returned. Most tests set the static MainGui.display
 * to null at the end, so a later test's wait does not find a disposed display. Two tests replace
 * the default uncaught-exception handler to catch a worker job that throws. The two helpers find
 * editors by the TextEditor stored as the shell's data and by its file path.
 */
package run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.MainGui;
import pelmeLor.PelmeLor;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** M3: the simple text editor started on its own (java run.TextEditor FILE), edited, saved and closed. */
@Timeout(120)
class TextEditorMainTest {

  @Test
  void editSaveAndCloseEndsMain() throws Exception {
    Path file = ScratchInstall.newWorkFolder("loose").resolve("notes.txt");
    Files.write(file, "first\nsecond\n".getBytes(StandardCharsets.UTF_8));
    // Holds anything main throws on its own thread, since such a throw would not otherwise reach
    // the JUnit thread.
    AtomicReference<Throwable> failure = new AtomicReference<>();
    Thread main = new Thread(() -> {
      try {
        TextEditor.main(new String[] {file.toString()});
      } catch (Throwable t) {
        failure.set(t);
      }
    }, "TextEditor.main");
    // Daemon, so a main that never returns does not keep the JVM alive after the test's timeout.
    main.setDaemon(true);
    main.start();

    // Asserting inside the poll makes a failure in main end the test at once instead of waiting
    // out the timeout; the null check comes first because main creates the display.
    AppDriver.waitFor("the editor on notes.txt", () -> {
      assertNull(failure.get());
      return MainGui.display != null && AppDriver.ui(() -> editor(file) != null && editor(file).getEditorShell().isVisible());
    });
    Shell shell = AppDriver.ui(() -> editor(file).getEditorShell());
    PelmeLor ed = AppDriver.ui(() -> {
      for (Control c : shell.getChildren()) {
        if (c instanceof PelmeLor) {
          return (PelmeLor) c;
        }
      }
      return null;
    });
    // loaded when the open has made the copy it keeps beside the file, as in the exit test below
    AppDriver.waitFor("notes.txt loaded", () -> Files.exists(file.resolveSibling(".notes.txt.temp"))
        && AppDriver.ui(() -> ed.getStyledText().getLineCount() > 2
        && "second".equals(ed.getStyledText().getLine(2).trim()) && !ed.getBusy()));
    // type "SEC" over the start of the second data line, as keys into the text
    AppDriver.ui(() -> {
      ed.getStyledText().setFocus();
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(2));
      // Each character is sent as a KeyDown event with both character and keyCode set; typing
      // overwrites, so "second" becomes "SECond".
      for (char c : "SEC".toCharArray()) {
        Event e = new Event();
        e.character = c;
        e.keyCode = c;
        ed.getStyledText().notifyListeners(SWT.KeyDown, e);
      }
      return null;
    });
    AppDriver.menu(shell, "File", "Save");
    // A read that fails counts as not yet saved, and the poll goes on.
    AppDriver.waitFor("the file saved", () -> {
      try {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains("SECond");
      } catch (Exception e) {
        return false;
      }
    });
    // Only the data lines go to the file, each ending in a single "\n".
    assertEquals("first\nSECond\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

    AppDriver.ui(() -> {
      shell.close();
      return null;
    });
    main.join(30_000);
    assertEquals(false, main.isAlive(), "main() returned after the window closed");
    assertNull(failure.get());
  }

  @Test
  void exitFromTheFileMenuEndsTheProgram() throws Exception {
    Path file = ScratchInstall.newWorkFolder("exit").resolve("exit.txt");
    Files.write(file, "x\n".getBytes(StandardCharsets.UTF_8));
    Thread main = new Thread(() -> TextEditor.main(new String[] {file.toString()}), "TextEditor.main");
    main.setDaemon(true);
    main.start();
    // opened when its display runs and the copy it keeps beside the file is made
    AppDriver.waitFor("exit.txt opened", () -> MainGui.display != null && !MainGui.display.isDisposed()
        && MainGui.display.getThread() == main && Files.exists(file.resolveSibling(".exit.txt.temp"))
        && AppDriver.ui(() -> editor(file) != null && editor(file).getEditorShell().isVisible()));
    AppDriver.menu(AppDriver.ui(() -> editor(file).getEditorShell()), "File", "Exit");
    main.join(30_000);
    assertEquals(false, main.isAlive(), "main() returned after File > Exit");
    // no thread of the editor is left waiting for the display, so the process can end
    AppDriver.waitFor("the close job to end", () -> Thread.getAllStackTraces().values().stream()
        .noneMatch(st -> java.util.Arrays.stream(st).anyMatch(f -> f.getClassName().startsWith("run.TextEditor$"))));
    // Clears the static display so that the next test's wait does not find this disposed one.
    MainGui.display = null;
  }

  @Test
  void exitAndTheMissingFileErrorEndWithNoTrace() throws Exception {
    AtomicReference<Throwable> trace = new AtomicReference<>();
    // what a worker job throws uncaught is the trace the process prints on stderr
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> trace.compareAndSet(null, e));
    // Runs the exit test first and waits until the thread manager reports no live job, so the
    // missing-file run starts with no worker from before.
    exitFromTheFileMenuEndsTheProgram();
    AppDriver.waitFor("the close job to end", () -> Install.threadManager.getAliveCount() == 0);
    Path missing = ScratchInstall.newWorkFolder("missing").resolve("missing.txt");
    Thread main = new Thread(() -> TextEditor.main(new String[] {missing.toString()}), "TextEditor.main");
    main.setDaemon(true);
    main.start();
    // Each error is waited on until it is disposed before the next is looked for, so the second
    // waitShell finds a new dialog.
    for (int i = 0; i < 2; i++) { // the codeset's error, then the open's
      Shell error = AppDriver.waitShell("Error");
      AppDriver.press(error, "OK");
      AppDriver.waitFor("the error closed", error::isDisposed);
    }
    main.join(30_000);
    // The handler is removed only after the open job ends, so a late failure of that job is still
    // recorded.
    AppDriver.waitFor("the open job to end", () -> Install.threadManager.getAliveCount() == 0);
    MainGui.display = null;
    Thread.setDefaultUncaughtExceptionHandler(null);
    assertEquals(false, main.isAlive(), "main() returned after the missing file's error");
    assertNull(trace.get(), "no worker job failed on the disposed display");
  }

  @Test
  void withNoArgumentAnEmptyEditorOpensAndCloses() throws Exception {
    AtomicReference<Throwable> trace = new AtomicReference<>();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> trace.compareAndSet(null, e));
    Thread main = new Thread(() -> TextEditor.main(new String[0]), "TextEditor.main");
    main.setDaemon(true);
    main.start();
    AppDriver.waitFor("the empty editor", () -> {
      assertNull(trace.get(), "the open job failed");
      return MainGui.display != null && !MainGui.display.isDisposed() && MainGui.display.getThread() == main
          && AppDriver.ui(() -> emptyEditor() != null && emptyEditor().getEditorShell().isVisible());
    });
    AppDriver.ui(() -> {
      emptyEditor().getEditorShell().close();
      return null;
    });
    main.join(30_000);
    Thread.setDefaultUncaughtExceptionHandler(null);
    assertEquals(false, main.isAlive(), "main() returned after the window closed");
    MainGui.display = null;
  }

  @Test
  void aFileOpenedBesideTheEmptyEditorGetsItsOwnWindow() throws Exception {
    Path file = ScratchInstall.newWorkFolder("beside").resolve("beside.txt");
    Files.write(file, "x\n".getBytes(StandardCharsets.UTF_8));
    Thread main = new Thread(() -> TextEditor.main(new String[0]), "TextEditor.main");
    main.setDaemon(true);
    main.start();
    AppDriver.waitFor("the empty editor", () -> MainGui.display != null && !MainGui.display.isDisposed()
        && MainGui.display.getThread() == main && AppDriver.ui(() -> emptyEditor() != null));
    // what File > Open does on its worker thread with the chosen file
    new TextEditor(MainGui.display).open(file.toString(), null, false, false);
    AppDriver.waitFor("the editor on beside.txt", () -> AppDriver.ui(() -> editor(file) != null && editor(file).getEditorShell().isVisible()));
    AppDriver.ui(() -> {
      emptyEditor().getEditorShell().close();
      return null;
    });
    main.join(30_000);
    assertEquals(false, main.isAlive(), "main() returned after the window closed");
    MainGui.display = null;
  }

  /** The editor started with no file. */
  private static TextEditor emptyEditor() {
    for (Shell s : MainGui.display.getShells()) {
      if (!s.isDisposed() && s.getData() instanceof TextEditor && ((TextEditor) s.getData()).getFilePath() == null) {
        return (TextEditor) s.getData();
      }
    }
    return null;
  }

  /**
   * Matches by string equality with file.toString(), so the path must be in the same form as the
   * one handed to the editor.
   */
  private static TextEditor editor(Path file) {
    for (Shell s : MainGui.display.getShells()) {
      if (!s.isDisposed() && s.getData() instanceof TextEditor
          && file.toString().equals(((TextEditor) s.getData()).getFilePath())) {
        return (TextEditor) s.getData();
      }
    }
    return null;
  }
}
