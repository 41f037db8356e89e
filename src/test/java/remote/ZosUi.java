package remote;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import zosftp.ZosFtpServer;

/** Test helper: the z/OS stand-in with a few data sets, the program started on a work folder, and its FTP connect dialog. */
public final class ZosUi {

  public static final String USER = "USER1";
  public static final String PASSWORD = "secret";

  public static ZosFtpServer server;
  public static Path zos;
  public static Path work;

  private ZosUi() {
  }

  /** Starts the stand-in (plain FTP) over a folder holding USER1.COBOL, USER1.JCL, USER1.SEQ.DATA and USER1.EMPTY.PDS. */
  public static ZosFtpServer startStandIn() throws Exception {
    zos = Files.createDirectories(ScratchInstall.home().resolve("zos"));
    Path cobol = Files.createDirectories(zos.resolve("datasets/USER1.COBOL"));
    Files.write(cobol.resolve("PROG1"), List.of("       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PROG1."));
    Files.write(cobol.resolve("PROG2"), List.of("       PROGRAM-ID. PROG2."));
    Files.write(cobol.resolve(".stats"), List.of("PROG1=01.03 2024/12/01 2025/01/15 14\\:32 2 2 3 USER1"));
    Path jcl = Files.createDirectories(zos.resolve("datasets/USER1.JCL"));
    Files.write(jcl.resolve("COPYJOB"), List.of("//USER1C JOB (1),'COPY',CLASS=B", "//S1 EXEC PGM=IEBGENER",
        "//SYSPRINT DD SYSOUT=*", "//SYSUT1 DD *", "HELLO JES", "/*", "//SYSUT2 DD SYSOUT=*"));
    Files.createDirectories(zos.resolve("datasets/USER1.EMPTY.PDS"));
    Files.write(zos.resolve("datasets/USER1.SEQ.DATA"), List.of("SEQUENTIAL RECORD 1", "SEQUENTIAL RECORD 2"));
    server = new ZosFtpServer(zos.toFile(), 0, USER.toLowerCase(), PASSWORD, null, null);
    server.start();
    return server;
  }

  /** Starts the program on a new work folder "work" and waits for its main tree. */
  public static void startProgram() throws Exception {
    work = ScratchInstall.newWorkFolder("work");
    if (Boolean.getBoolean("remote.log")) {
      Files.createDirectories(work.resolve("~messages_logging_on"));
    }
    AppDriver.startOn(work);
  }

  /** FTP Connect > Manage Connection: waits for the connect dialog and returns its shell. */
  public static Shell openConnectDialog() {
    AppDriver.menu(AppDriver.mainShell(), "FTP Connect", "Manage Connection");
    return AppDriver.waitShell("FTP Connection");
  }

  /** Types site, port, user and password into the connect dialog and presses Connect. */
  public static void fillAndConnect(Shell dialog, String password) {
    List<Combo> combos = all(dialog, Combo.class);
    AppDriver.ui(() -> {
      combos.get(1).setText("127.0.0.1");
      combos.get(2).setText(Integer.toString(server.getPort()));
      combos.get(3).setText(USER);
      all(dialog, Text.class).get(0).setText(password);
      return null;
    });
    AppDriver.press(dialog, "Connect");
  }

  /** Opens the connect dialog, connects to the stand-in and waits until the dialog closes with the connection held; returns the notices shown on the way. */
  public static List<String> connect() {
    return connect(openConnectDialog());
  }

  /** Connects to the stand-in from the open connect dialog; see connect(). */
  public static List<String> connect(Shell dialog) {
    fillAndConnect(dialog, PASSWORD);
    List<String> notices = new ArrayList<>();
    waitFor("the connection", () -> {
      for (Shell s : shells()) {
        if (AppDriver.ui(() -> !s.isDisposed() && (s.getText().equals("Warning") || s.getText().equals("Error")))) {
          notices.add(text(s));
          AppDriver.press(s, "OK");
          AppDriver.waitFor("the notice to close", () -> AppDriver.ui(s::isDisposed));
        }
      }
      return AppDriver.ui(dialog::isDisposed);
    });
    return notices;
  }

  /** AppDriver.waitFor, telling the shells open when it times out. */
  public static void waitFor(String what, java.util.function.BooleanSupplier cond) {
    try {
      AppDriver.waitFor(what, cond);
    } catch (AssertionError e) {
      List<String> open = new ArrayList<>();
      for (Shell s : shells()) {
        open.add(AppDriver.ui(s::getText) + ": " + text(s));
      }
      throw new AssertionError(e.getMessage() + "; open: " + open, e);
    }
  }

  /** Waits for the shell titled title, sets its combos (index, text pairs) and presses button. */
  public static Shell fill(String title, String button, Object... comboTexts) {
    Shell s = shell(title);
    List<Combo> combos = all(s, Combo.class);
    AppDriver.ui(() -> {
      for (int i = 0; i < comboTexts.length; i += 2) {
        combos.get((Integer) comboTexts[i]).setText((String) comboTexts[i + 1]);
      }
      return null;
    });
    AppDriver.press(s, button);
    return s;
  }

  /** Waits for the Error notice that says says, presses its OK and waits until it closes; another notice open at the time is left as it is. */
  public static void notice(String says) {
    AtomicReference<Shell> found = new AtomicReference<>();
    waitFor("an Error notice saying '" + says + "'", () -> {
      for (Shell s : shells()) {
        if (AppDriver.ui(() -> !s.isDisposed() && s.getText().equals("Error")) && text(s).contains(says)) {
          found.set(s);
          return true;
        }
      }
      return false;
    });
    AppDriver.press(found.get(), "OK");
    waitFor("the notice to close", () -> AppDriver.ui(found.get()::isDisposed));
  }

  /** Waits until no FTP transfer holds the program's FTP lock and the main job loop is empty. */
  public static void idle() {
    waitFor("the FTP lock", () -> !Install.ftpLock.getBusy());
    AppDriver.jobsDone();
  }

  /** Waits for the transfer shell titled title to show done in its log, closes it (its Close button, else its close box) and returns its text; a shell that closes by itself returns the text it showed last. */
  public static String finish(String title, String done) {
    Shell s = shell(title);
    StringBuilder seen = new StringBuilder();
    waitFor("'" + done + "' in '" + title + "'", () -> {
      String t = text(s);
      seen.setLength(0);
      seen.append(t);
      return t.contains(done) || AppDriver.ui(s::isDisposed);
    });
    if (AppDriver.ui(s::isDisposed)) {
      return seen.toString();   // closed by itself (auto close)
    }
    String text = text(s);
    boolean button = all(s, Button.class).stream()
        .anyMatch(b -> AppDriver.ui(() -> b.getText().replace("&", "").trim().equals("Close")));
    if (button) {
      waitFor("the Close button", () -> all(s, Button.class).stream()
          .anyMatch(b -> AppDriver.ui(() -> b.getText().replace("&", "").trim().equals("Close") && b.isEnabled())));
      AppDriver.press(s, "Close");
    } else {
      // the transfer screens log EOJ before their job allows the close box; closing earlier opens a modal warning
      waitFor("the transfer job to end", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
          java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("screens.MultiFileTransferScreen$"))));
      AppDriver.ui(() -> {
        s.close();
        return null;
      });
    }
    waitFor("'" + title + "' to close", () -> AppDriver.ui(s::isDisposed));
    return text;
  }

  /** The texts of the labels and text fields of shell, one a line ("" once it is closed). */
  public static String text(Shell shell) {
    return AppDriver.ui(() -> {
      StringBuilder sb = new StringBuilder();
      List<Control> controls = new ArrayList<>();
      if (!shell.isDisposed()) {
        collect(shell, Control.class, controls);
      }
      for (Control c : controls) {
        String t = c instanceof org.eclipse.swt.widgets.Label ? ((org.eclipse.swt.widgets.Label) c).getText()
            : c instanceof Text ? ((Text) c).getText() : c instanceof org.eclipse.swt.custom.StyledText
            ? ((org.eclipse.swt.custom.StyledText) c).getText() : null;
        if (t != null && !t.isEmpty()) {
          sb.append(t).append('\n');
        }
      }
      return sb.toString();
    });
  }

  /** The visible shells of the program, with their child shells (dialogs opened over a dialog). */
  public static List<Shell> shells() {
    return AppDriver.ui(() -> {
      List<Shell> out = new ArrayList<>();
      java.util.ArrayDeque<Shell> todo = new java.util.ArrayDeque<>(List.of(mainShell.MainGui.display.getShells()));
      while (!todo.isEmpty()) {
        Shell s = todo.poll();
        if (!s.isDisposed() && !out.contains(s)) {
          if (s.isVisible()) {
            out.add(s);
          }
          todo.addAll(List.of(s.getShells()));
        }
      }
      return out;
    });
  }

  /** Waits for a visible shell whose title contains part. */
  public static Shell shell(String part) {
    AtomicReference<Shell> found = new AtomicReference<>();
    waitFor("a shell titled '" + part + "'", () -> {
      for (Shell s : shells()) {
        if (AppDriver.ui(() -> !s.isDisposed() && s.getText().contains(part))) {
          found.set(s);
          return true;
        }
      }
      return false;
    });
    return found.get();
  }

  /** All controls of one type in shell, in creation order. */
  public static <C extends Control> List<C> all(Shell shell, Class<C> type) {
    return AppDriver.ui(() -> {
      List<C> out = new ArrayList<>();
      if (!shell.isDisposed()) {
        collect(shell, type, out);
      }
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

  /** The tab title and the texts of the tree items (all columns, nested) in the main window's tab whose title starts with prefix; "" when there is none. */
  public static String tabText(String prefix) {
    return testsupport.AppDriver.ui(() -> {
      StringBuilder sb = new StringBuilder();
      java.util.ArrayDeque<org.eclipse.swt.widgets.Control> todo = new java.util.ArrayDeque<>(List.of(testsupport.AppDriver.mainShell()));
      while (!todo.isEmpty()) {
        org.eclipse.swt.widgets.Control c = todo.poll();
        if (c instanceof org.eclipse.swt.custom.CTabFolder) {
          for (org.eclipse.swt.custom.CTabItem tab : ((org.eclipse.swt.custom.CTabFolder) c).getItems()) {
            if (tab.getText().startsWith(prefix)) {
              sb.append(tab.getText()).append('\n');
              items(tab.getControl(), sb);
            }
          }
        }
        if (c instanceof org.eclipse.swt.widgets.Composite) {
          todo.addAll(List.of(((org.eclipse.swt.widgets.Composite) c).getChildren()));
        }
      }
      return sb.toString();
    });
  }

  private static void items(org.eclipse.swt.widgets.Control c, StringBuilder sb) {
    if (c instanceof org.eclipse.swt.widgets.Tree) {
      org.eclipse.swt.widgets.Tree t = (org.eclipse.swt.widgets.Tree) c;
      java.util.ArrayDeque<org.eclipse.swt.widgets.TreeItem> todo = new java.util.ArrayDeque<>(List.of(t.getItems()));
      while (!todo.isEmpty()) {
        org.eclipse.swt.widgets.TreeItem i = todo.poll();
        for (int col = 0; col < Math.max(1, t.getColumnCount()); col++) {
          sb.append(i.getText(col)).append(col + 1 < t.getColumnCount() ? " | " : "\n");
        }
        todo.addAll(List.of(i.getItems()));
      }
    }
    if (c instanceof org.eclipse.swt.widgets.Composite) {
      for (org.eclipse.swt.widgets.Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
        items(k, sb);
      }
    }
  }
}
