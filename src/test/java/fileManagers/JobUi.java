package fileManagers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

import org.eclipse.swt.SWT;

import testsupport.AppDriver;
import treeData.TreeData;

/** Test helper: runs a program job on its own thread, as the job queue does, and reads its windows. */
public final class JobUi {

  private JobUi() {
  }

  /** The text of every file under dir, each after a line "== path". */
  public static String files(java.io.File dir) throws java.io.IOException {
    StringBuilder sb = new StringBuilder();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(dir.toPath())) {
      for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths.sorted()::iterator) {
        if (java.nio.file.Files.isRegularFile(p)) {
          sb.append("== ").append(p).append('\n')
              .append(new String(java.nio.file.Files.readAllBytes(p), java.nio.charset.StandardCharsets.ISO_8859_1));
        }
      }
    }
    return sb.toString();
  }

  /** Sets the text of the index-th Text of shell. */
  public static void text(Shell shell, int index, String value) {
    Text t = all(shell, Text.class).get(index);
    AppDriver.ui(() -> {
      t.setText(value);
      return null;
    });
  }

  /** Closes every visible window but the main one. */
  public static void closeOthers() {
    Shell main = AppDriver.mainShell();
    for (Shell s : AppDriver.shells()) {
      if (s != main) {
        close(s);
      }
    }
  }

  /** The shell's title, "" once disposed. */
  public static String title(Shell s) {
    return AppDriver.ui(() -> s.isDisposed() ? "" : s.getText());
  }

  /** Waits for a visible shell whose title contains part. */
  public static Shell shell(String part) {
    AtomicReference<Shell> found = new AtomicReference<>();
    try {
      AppDriver.waitFor("a shell titled '" + part + "'", () -> {
        for (Shell s : AppDriver.shells()) {
          if (title(s).contains(part)) {
            found.set(s);
            return true;
          }
        }
        return false;
      });
    } catch (AssertionError e) {
      StringBuilder open = new StringBuilder();
      for (Shell s : AppDriver.shells()) {
        open.append(" [").append(title(s)).append(": ").append(texts(s).trim()).append(']');
      }
      for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
        if (t.getKey().getName().equals("job")) {
          open.append("\njob thread:");
          for (StackTraceElement el : t.getValue()) {
            open.append("\n  ").append(el);
          }
        }
      }
      throw new AssertionError(e.getMessage() + "; open windows:" + open, e);
    }
    return found.get();
  }

  /** Waits for the results view titled title to show item text in its tree, then closes it. */
  public static void closeView(String title, String text) {
    Shell view = shell(title);
    try {
      AppDriver.waitFor("'" + text + "' in " + title, () -> treeText(view).contains(text));
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; the view shows: " + treeText(view), e);
    }
    AppDriver.jobsDone();
    close(view);
  }

  /**
   * Waits for the text editor window of file name and closes it. The editor's close may report a
   * missing temp copy of a browsed file in an Error window (an editor matter, not the job's): that
   * window is answered too.
   */
  public static void closeEditor(String name) {
    Shell editor = shell(name);
    AppDriver.jobsDone();
    close(editor);
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end) {
      for (Shell s : AppDriver.shells()) {
        if (title(s).equals("Error") && texts(s).contains("cleanUpTempFiles")) {
          AppDriver.press(s, "OK");
          return;
        }
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Closes shell (as its close box does). */
  public static void close(Shell s) {
    AppDriver.ui(() -> {
      if (!s.isDisposed()) {
        s.close();
      }
      return null;
    });
  }

  /** Starts job on a new thread (the menu handlers run off the display thread). */
  public static Thread launch(Runnable job) {
    Thread t = new Thread(job, "job");
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** Waits until the job thread ended. */
  public static void join(Thread t) {
    AppDriver.waitFor("the job to end", () -> !t.isAlive());
  }

  /** Opens the sub-folders of folder into the main tree, as File > Open Multiple Directories does. */
  public static void openFolders(java.nio.file.Path folder) {
    Shell main = AppDriver.mainShell();
    Thread t = launch(() -> run.Install.mainGui.openMultiDirIntoTree(main, folder.toString()));
    AppDriver.press(shell("Select Directories to open"), "Finish");
    join(t);
    AppDriver.jobsDone();
  }

  /** The tree data of the main tree's item reached by the labels, from a top-level item down. */
  public static TreeData node(String... path) {
    AppDriver.waitFor("the main tree", () -> AppDriver.ui(() -> AppDriver.mainTree().getItemCount() > 0));
    return AppDriver.ui(() -> {
      TreeItem item = null;
      for (String label : path) {
        TreeItem[] items = item == null ? AppDriver.mainTree().getItems() : item.getItems();
        if (item != null) {
          item.setExpanded(true);
        }
        TreeItem hit = null;
        for (TreeItem child : items) {
          if (label.equals(child.getText())) {
            hit = child;
          }
        }
        if (hit == null) {
          throw new AssertionError("no tree item " + label + " under " + (item == null ? "the root" : item.getText()));
        }
        item = hit;
      }
      return (TreeData) item.getData();
    });
  }

  /** All controls of one type in shell, in creation order. */
  public static <C extends Control> List<C> all(Shell shell, Class<C> type) {
    return AppDriver.ui(() -> {
      List<C> out = new ArrayList<>();
      collect(shell, type, out);
      return out;
    });
  }

  private static <C extends Control> void collect(Control c, Class<C> type, List<C> out) {
    if (type.isInstance(c)) {
      out.add(type.cast(c));
    }
    if (c instanceof Composite) {
      for (Control child : ((Composite) c).getChildren()) {
        collect(child, type, out);
      }
    }
  }

  /** Sets the text of the index-th Combo of shell. */
  public static void combo(Shell shell, int index, String text) {
    Combo c = all(shell, Combo.class).get(index);
    AppDriver.ui(() -> {
      c.setText(text);
      return null;
    });
  }

  /** Sets the check box of shell whose label (without '&' and blanks) is label. */
  public static void check(Shell shell, String label, boolean on) {
    for (Button b : all(shell, Button.class)) {
      if (AppDriver.ui(() -> b.getText().replace("&", "").trim()).equalsIgnoreCase(label)) {
        AppDriver.ui(() -> {
          b.setSelection(on);
          b.notifyListeners(SWT.Selection, new Event());
          return null;
        });
        return;
      }
    }
    throw new AssertionError("no check box " + label);
  }

  /** The texts of all Text widgets of shell, joined (a message dialog's message). */
  public static String texts(Shell shell) {
    StringBuilder sb = new StringBuilder();
    for (Text t : all(shell, Text.class)) {
      sb.append(AppDriver.ui(() -> t.getText())).append('\n');
    }
    return sb.toString();
  }

  /** The texts of all items of the trees of shell (expanded first). */
  public static String treeText(Shell shell) {
    StringBuilder sb = new StringBuilder();
    for (org.eclipse.swt.widgets.Tree t : all(shell, org.eclipse.swt.widgets.Tree.class)) {
      AppDriver.ui(() -> {
        for (TreeItem i : t.getItems()) {
          items(i, sb);
        }
        return null;
      });
    }
    return sb.toString();
  }

  private static void items(TreeItem item, StringBuilder sb) {
    sb.append(item.getText()).append('\n');
    for (TreeItem child : item.getItems()) {
      items(child, sb);
    }
  }

  /** The texts of all StyledText widgets of shell, joined. */
  public static String styledTexts(Shell shell) {
    StringBuilder sb = new StringBuilder();
    for (org.eclipse.swt.custom.StyledText t : all(shell, org.eclipse.swt.custom.StyledText.class)) {
      sb.append(AppDriver.ui(() -> t.getText())).append('\n');
    }
    return sb.toString();
  }

  /** Waits for a message window titled title, returns its message and presses its only button. */
  public static String answer(String title, String button) {
    Shell s = shell(title);
    String msg = texts(s);
    AppDriver.press(s, button);
    AppDriver.waitFor("the '" + title + "' window to close", () -> AppDriver.ui(() -> s.isDisposed() || !s.isVisible()));
    return msg;
  }

  public static <T> T ui(Callable<T> job) {
    return AppDriver.ui(job);
  }
}
