package dialogues;

import static testsupport.AppDriver.press;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import run.Install;
import testsupport.AppDriver;

/** Reading and filling the widgets of the program's windows, on top of testsupport.AppDriver. */
public final class Screens {

  private Screens() {
  }

  /** Lists dirs as the main tree's open folders (as File > Open Directory leaves them), before the program starts on work. */
  public static void openDirs(Path work, Path... dirs) throws java.io.IOException {
    Path temp = java.nio.file.Files.createDirectories(work.resolve("~RunFolder/Temp"));
    List<String> lines = new ArrayList<>();
    for (Path dir : dirs) {
      lines.add(dir.toString());
      lines.add(java.nio.file.Files.createDirectories(temp.resolve(dir.getFileName())).toString());
    }
    java.nio.file.Files.write(temp.resolve("openDirsList.txt"), lines);
  }

  /** The shell's title, "" once it is closed. */
  public static String title(Shell s) {
    return ui(() -> s.isDisposed() ? "" : s.getText());
  }

  /** The index-th widget of the given type in shell, in tree order. */
  public static <C extends Control> C widget(Shell shell, Class<C> type, int index) {
    return ui(() -> {
      List<C> hits = new ArrayList<>();
      collect(shell, type, hits);
      return hits.get(index);
    });
  }

  /** Sets text into a Combo or Text, as typed. */
  public static void set(Control c, String text) {
    ui(() -> {
      if (c instanceof Combo) {
        ((Combo) c).setText(text);
      } else {
        ((Text) c).setText(text);
      }
      return null;
    });
  }

  /** All label, text and combo texts of shell, one a line. */
  public static String text(Shell shell) {
    return ui(() -> {
      List<Control> all = new ArrayList<>();
      collect(shell, Control.class, all);
      StringBuilder sb = new StringBuilder(shell.getText()).append('\n');
      for (Control c : all) {
        if (c instanceof Label) {
          sb.append(((Label) c).getText()).append('\n');
        } else if (c instanceof Text) {
          sb.append(((Text) c).getText()).append('\n');
        } else if (c instanceof StyledText) {
          sb.append(((StyledText) c).getText()).append('\n');
        } else if (c instanceof Combo) {
          sb.append(((Combo) c).getText()).append('\n');
        }
      }
      return sb.toString();
    });
  }

  /** Waits until shell is closed. */
  public static void waitGone(Shell shell) {
    waitFor("'" + shell + "' to close", () -> ui(shell::isDisposed));
  }

  /** Waits for the program's message window titled title, returns its text and presses its OK button. */
  public static String answerOk(String title) {
    Shell s;
    try {
      s = waitShell(title);
    } catch (AssertionError e) {
      StringBuilder open = new StringBuilder();
      for (Shell o : AppDriver.shells()) {
        open.append(" [").append(text(o)).append(']');
      }
      throw new AssertionError(e.getMessage() + "; open windows:" + open, e);
    }
    String t = text(s);
    press(s, "OK");
    waitGone(s);
    return t;
  }

  private static <C extends Control> void collect(Control root, Class<C> type, List<? super C> hits) {
    if (type.isInstance(root)) {
      hits.add(type.cast(root));
    }
    if (root instanceof Composite) {
      for (Control child : ((Composite) root).getChildren()) {
        collect(child, type, hits);
      }
    }
  }
}
