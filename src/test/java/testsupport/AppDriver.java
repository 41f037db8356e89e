package testsupport;

import java.nio.file.Path;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import mainShell.MainGui;
import run.Install;

/**
 * Starts the program (MainGui.main) on its own thread, as the program runs it, and drives its
 * windows like a user. Call ScratchInstall.home() first. System.exit from the program thread is
 * turned into the end of that thread, so the test JVM stays up; awaitEnd() returns the status asked.
 */
public final class AppDriver {

  public static final long WAIT_MS = 60_000;

  private static Thread program;
  private static volatile Integer exitStatus;
  private static final AtomicReference<Throwable> failure = new AtomicReference<>();

  private AppDriver() {
  }

  /** Starts MainGui.main(args) on a new thread "MainGui" and returns its Display once created. */
  public static synchronized Display start(String... args) {
    ScratchInstall.home();
    guardExit();
    program = new Thread(() -> {
      try {
        MainGui.main(args);
      } catch (ExitCalled e) {
        exitStatus = e.status;
      } catch (Throwable t) {
        failure.set(t);
      }
    }, "MainGui");
    program.setDaemon(true);
    program.start();
    waitFor("the program's Display", () -> MainGui.display != null || !program.isAlive());
    check();
    return MainGui.display;
  }

  /** Starts the program, opens workFolder in the work-folder chooser, answers No to the import questions and waits for the main tree. */
  public static Shell startOn(Path workFolder) {
    Shell main = openWorkFolder(workFolder);
    jobsDone();
    return main;
  }

  /** Like startOn, but returns as soon as the main window shows, while its tree build (and first-start verification) may still run. */
  public static Shell openWorkFolder(Path workFolder) {
    start();
    Shell chooser = waitShell(Install.getDlgTitle("Work Folder"));
    type(chooser, workFolder.toString());
    press(chooser, "Open");
    Set<Shell> answered = new HashSet<>();
    waitFor("the main window", () -> {
      for (Shell s : shells()) {
        if (!answered.contains(s) && ui(() -> !s.isDisposed() && s.getText().startsWith("Action required"))) {
          answered.add(s);
          press(s, "No");
        }
      }
      return ui(() -> Install.mainGui != null && Install.mainGui.getShell() != null
          && Install.mainGui.getShell().isVisible());
    });
    return mainShell();
  }

  /** Waits until the jobs queued on the main job loop (Install.jobLoop), and the jobs those queue, have run. */
  public static void jobsDone() {
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    MainGui.display.asyncExec(() -> Install.jobLoop.addJob(() -> Install.jobLoop.addJob(done::countDown)));
    waitFor("the main job loop", () -> done.getCount() == 0);
  }

  /** The main window's shell (null before MainGui is built). */
  public static Shell mainShell() {
    return ui(() -> Install.mainGui == null ? null : Install.mainGui.getShell());
  }

  /** The main window's SWT tree. */
  public static org.eclipse.swt.widgets.Tree mainTree() {
    return ui(() -> Install.mainGui.getFilesPanel().getTree());
  }

  /** Runs job on the display thread and returns its value (exceptions are rethrown here). */
  public static <T> T ui(Callable<T> job) {
    AtomicReference<T> value = new AtomicReference<>();
    AtomicReference<Throwable> error = new AtomicReference<>();
    MainGui.display.syncExec(() -> {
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

  /** The visible, undisposed shells of the program (read on the display thread; none once the display is gone). */
  public static Shell[] shells() {
    if (MainGui.display == null || MainGui.display.isDisposed()) {
      return new Shell[0];
    }
    return ui(() -> java.util.Arrays.stream(MainGui.display.getShells())
        .filter(s -> !s.isDisposed() && s.isVisible()).toArray(Shell[]::new));
  }

  /** Waits for a visible shell whose title starts with title and returns it. */
  public static Shell waitShell(String title) {
    AtomicReference<Shell> found = new AtomicReference<>();
    waitFor("a shell titled '" + title + "'", () -> {
      for (Shell s : shells()) {
        if (ui(() -> !s.isDisposed() && s.getText().startsWith(title))) {
          found.set(s);
          return true;
        }
      }
      return false;
    });
    return found.get();
  }

  /** Fires Selection (later, on the display thread) on the button of shell whose text without '&' and blanks is text. */
  public static void press(Shell shell, String text) {
    Button button = ui(() -> find(shell, Button.class, text));
    if (button == null) {
      throw new AssertionError("no button '" + text + "' in shell '" + ui(shell::getText) + "'");
    }
    MainGui.display.asyncExec(() -> {
      if (!button.isDisposed()) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) {
          button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
      }
    });
  }

  /** Sets text into the first Combo or Text of shell, as typed. */
  public static void type(Shell shell, String text) {
    ui(() -> {
      Control c = find(shell, Combo.class, null);
      if (c == null) {
        c = find(shell, Text.class, null);
      }
      if (c instanceof Combo) {
        ((Combo) c).setText(text);
      } else {
        ((Text) c).setText(text);
      }
      return null;
    });
  }

  /** Fires Selection (later, on the display thread) on the menu item reached by the labels path from the shell's menu bar, e.g. "File", "Exit". */
  public static void menu(Shell shell, String... path) {
    MenuItem item = ui(() -> {
      Menu menu = shell.getMenuBar();
      MenuItem hit = null;
      for (String label : path) {
        hit = null;
        for (MenuItem mi : menu == null ? new MenuItem[0] : menu.getItems()) {
          if (label(mi.getText()).equalsIgnoreCase(label)) {
            hit = mi;
          }
        }
        if (hit == null) {
          return null;
        }
        menu = hit.getMenu();
      }
      return hit;
    });
    if (item == null) {
      throw new AssertionError("no menu item " + String.join(" > ", path));
    }
    MainGui.display.asyncExec(() -> {
      if (!item.isDisposed()) {
        item.notifyListeners(SWT.Selection, new Event());
      }
    });
  }

  /** Exits the program as a user does: File > Exit, Yes in the exit confirmation; returns the System.exit status. */
  public static Integer exitByMenu() {
    menu(mainShell(), "File", "Exit");
    press(waitShell(Install.getDlgTitle("Exit Confirmation")), "Yes");
    return awaitEnd();
  }

  /** Waits until the program thread has ended and returns the status it passed to System.exit (null if none). */
  public static Integer awaitEnd() {
    waitFor("the program to end", () -> !program.isAlive());
    check();
    return exitStatus;
  }

  /** Waits until cond holds (polled every 100 ms), failing with what after WAIT_MS or when the program failed. */
  public static void waitFor(String what, BooleanSupplier cond) {
    long end = System.currentTimeMillis() + WAIT_MS;
    while (!cond.getAsBoolean()) {
      check();
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Rethrows what ended the program thread, if anything other than System.exit did. */
  public static void check() {
    if (failure.get() != null) {
      throw new AssertionError("the program failed", failure.get());
    }
  }

  private static String label(String text) {
    String t = text.replace("&", "");
    int tab = t.indexOf('\t');
    return (tab < 0 ? t : t.substring(0, tab)).trim();
  }

  private static <C extends Control> C find(Control root, Class<C> type, String text) {
    if (type.isInstance(root)) {
      String t = root instanceof Button ? ((Button) root).getText() : null;
      if (text == null || (t != null && label(t).equalsIgnoreCase(text))) {
        return type.cast(root);
      }
    }
    if (root instanceof Composite) {
      for (Control child : ((Composite) root).getChildren()) {
        C hit = find(child, type, text);
        if (hit != null) {
          return hit;
        }
      }
    }
    return null;
  }

  /** Thrown in place of System.exit on the program thread. */
  private static final class ExitCalled extends SecurityException {
    final int status;

    ExitCalled(int status) {
      super("System.exit(" + status + ")");
      this.status = status;
    }
  }

  @SuppressWarnings("removal")
  private static void guardExit() {
    if (System.getSecurityManager() != null) {
      return;
    }
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkPermission(Permission perm, Object context) {
      }

      @Override
      public void checkExit(int status) {
        if (Thread.currentThread() == program) {
          throw new ExitCalled(status);
        }
      }
    });
  }
}
