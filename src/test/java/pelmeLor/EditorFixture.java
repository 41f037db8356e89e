package pelmeLor;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import mainShell.MainGui;
import run.Install;
import run.FileService;
import run.TroubleWidget;
import testsupport.ScratchInstall;

/**
 * The editor on a scratch install: the folders the program sets up at start (MainGui.main) for a
 * work folder, the editor log, and a display thread that dispatches events. Editors are built the
 * way run.TextEditor builds them (shell, PelmeLor, menus) and files are loaded with OpenFile from a
 * worker thread, as TextEditor does.
 */
final class EditorFixture {

  static Path work;
  static Display display;

  private EditorFixture() {
  }

  static synchronized void start() {
    if (display != null) {
      return;
    }
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Install.projectFolder = work.toString();
    Install.setRunFolderDir();
    Install.setHistoryDir();
    Install.setUserPreferencesNew();
    Install.setUserLogViewerNew();
    Install.setUserPengiEditorNew();
    Install.setUserTextEditorNew();
    Install.setTempDir();
    Install.setTempPrint();
    Install.initOpSysInfo();
    // the user profiles the program builds at start from the shipped defaults (BuildUserProfiles)
    if (!Install.userProfilesDirNew.exists()) {
      Install.userProfilesDirNew.mkdirs();
      FileService.recursiveCopyDirs(Install.userProfiles_default, Install.userProfilesDirNew);
    }
    Install.runFolder.mkdirs();
    Install.historyDir.mkdirs();
    Install.tempDir.mkdirs();
    Logger.initStaticMembers(Logger.MAX_LOG_LEVEL, Boolean.getBoolean("edlog"), new PrintWriter(System.err, true), null);
    CountDownLatch ready = new CountDownLatch(1);
    Thread ui = new Thread(() -> {
      Display d = new Display();
      MainGui.display = d;
      TroubleWidget.setDisplay(d);
      display = d;
      ready.countDown();
      while (!d.isDisposed()) {
        if (!d.readAndDispatch()) {
          d.sleep();
        }
      }
    }, "display");
    ui.setDaemon(true);
    ui.start();
    try {
      ready.await();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs job on the display thread and returns its value; its exceptions are rethrown here. */
  static <T> T ui(Callable<T> job) {
    AtomicReference<T> value = new AtomicReference<>();
    AtomicReference<Throwable> error = new AtomicReference<>();
    display.syncExec(() -> {
      try {
        value.set(job.call());
      } catch (Throwable t) {
        error.set(t);
      }
    });
    if (error.get() != null) {
      throw new IllegalStateException(error.get());
    }
    return value.get();
  }

  static void uiRun(Runnable job) {
    ui(() -> {
      job.run();
      return null;
    });
  }

  static void waitFor(String what, BooleanSupplier cond) {
    long end = System.currentTimeMillis() + 20_000;
    while (!cond.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  static Path file(String name, String text) throws Exception {
    Path p = work.resolve(name);
    Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    return p;
  }

  /** An editor as TextEditor builds it (preferences of the program editor), with its File and Edit menus, loaded with file. */
  static PelmeLor open(Path file) throws Exception {
    start();
    String prefsDir = Install.userPengiEditorNew.toString();
    PelmeLor editor = ui(() -> {
      Shell shell = new Shell(display, SWT.SHELL_TRIM);
      shell.setLayout(new FillLayout());
      PelmeLor ed = new PelmeLor(shell, new Logger(0, "test"), new Logger(0, "test"), new Point(-80, 35),
          new Point(20, 5), null, prefsDir, prefsDir + java.io.File.separator + "editor-prefs", false, false,
          false, true, 0.75, true);
      ed.setFullPath(file.toString());
      Menu bar = new Menu(shell, SWT.BAR);
      shell.setMenuBar(bar);
      ed.createFileMenuForTextEditor(cascade(bar, "&File"));
      ed.createEditMenu(cascade(bar, "&Edit"));
      ed.setEnabledSaveAsItem(true);
      ed.setLayoutDisabled(false);
      shell.pack(true);
      shell.open();
      return ed;
    });
    Shell shell = ui(editor::getShell);
    new OpenFile(display, shell, editor).open(file.toString());
    uiRun(() -> {
      editor.setLoadingFile(false);
      editor.getTextObject().setTextModified(false);
      editor.setSaveEnabled(false);
      editor.setCodeLimitsToFullRecord();
      editor.setEditCaretOffset(0);
    });
    return editor;
  }

  private static Menu cascade(Menu bar, String text) {
    MenuItem item = new MenuItem(bar, SWT.CASCADE);
    item.setText(text);
    Menu menu = new Menu(bar.getShell(), SWT.DROP_DOWN);
    item.setMenu(menu);
    return menu;
  }

  /** Fires the menu item of the editor's menu bar whose text (without '&' and accelerator) is path[1] under path[0]. */
  static void menu(PelmeLor editor, String top, String item) {
    uiRun(() -> {
      for (MenuItem m : editor.getShell().getMenuBar().getItems()) {
        if (clean(m.getText()).equals(top)) {
          for (MenuItem mi : m.getMenu().getItems()) {
            if (clean(mi.getText()).equals(item)) {
              mi.notifyListeners(SWT.Selection, new Event());
              return;
            }
          }
        }
      }
      throw new AssertionError("no menu item " + top + " > " + item);
    });
  }

  static String clean(String s) {
    int tab = s.indexOf('\t');
    return (tab >= 0 ? s.substring(0, tab) : s).replace("&", "").trim();
  }

  /** The data lines of the editor (without the top and bottom of data lines), trailing blanks cut. */
  static String lines(PelmeLor editor) {
    return ui(() -> {
      StringBuilder sb = new StringBuilder();
      int n = editor.getStyledText().getLineCount();
      for (int ii = 1; ii < n - 1; ii++) {
        sb.append(editor.getStyledText().getLine(ii).replaceAll("\\s+$", "")).append('\n');
      }
      return sb.toString();
    });
  }

  /** Types cmd over the line number of data line (1 based) and presses Enter there. */
  static void lineCommand(PelmeLor editor, int line, String cmd) {
    uiRun(() -> typeLineCommand(editor, line, cmd));
  }

  static void typeLineCommand(PelmeLor editor, int line, String cmd) {
    org.eclipse.swt.custom.StyledText ln = editor.getLineNumText();
    ln.setFocus();
    ln.setCaretOffset(ln.getOffsetAtLine(line));
    for (char c : cmd.toCharArray()) {
      key(ln, c);
    }
  }

  static void key(org.eclipse.swt.widgets.Control ctrl, char c) {
    Event e = new Event();
    e.character = c;
    e.keyCode = c;
    e.doit = true;
    ctrl.notifyListeners(SWT.KeyDown, e);
  }

  static void enterOnLineNumbers(PelmeLor editor) {
    uiRun(() -> key(editor.getLineNumText(), SWT.CR));
  }
}
