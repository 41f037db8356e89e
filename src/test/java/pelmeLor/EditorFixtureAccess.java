package pelmeLor;

import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/** The editor fixture for tests in other packages. */
public final class EditorFixtureAccess {

  private EditorFixtureAccess() {
  }

  public static void start() {
    EditorFixture.start();
  }

  public static <T> T ui(Callable<T> job) {
    return EditorFixture.ui(job);
  }

  /** Waits for a visible shell titled title; message shells from TroubleWidget are closed on the way. */
  public static Shell waitShell(String title) {
    Shell[] found = new Shell[1];
    EditorFixture.waitFor("shell " + title, () -> EditorFixture.ui(() -> {
      for (Shell s : EditorFixture.display.getShells()) {
        if (!s.isDisposed() && s.isVisible() && s.getText().equals(title)) {
          found[0] = s;
          return true;
        }
      }
      return false;
    }));
    return found[0];
  }

  /** Waits for a visible shell other than these (a message) and returns it. */
  public static Shell otherShell(Shell... known) {
    Shell[] found = new Shell[1];
    EditorFixture.waitFor("a message", () -> EditorFixture.ui(() -> {
      for (Shell s : EditorFixture.display.getShells()) {
        if (!s.isDisposed() && s.isVisible() && !java.util.Arrays.asList(known).contains(s)) {
          found[0] = s;
          return true;
        }
      }
      return false;
    }));
    return found[0];
  }

  public static Button button(Composite parent, String text) {
    for (Control c : parent.getChildren()) {
      if (c instanceof Button && EditorFixture.clean(((Button) c).getText()).equalsIgnoreCase(text)) {
        return (Button) c;
      }
      if (c instanceof Composite) {
        Button b = button((Composite) c, text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}
