package subShell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import pelmeLor.PelmeLor;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** F1, F3: the hex editor window opened from the tree's popup Edit in Hex. */
@Timeout(180)
class HexEditorWindowTest {

  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  /**
   * Looks only at the shell's direct children and returns the first PelmeLor, or null;
   * HexBookmarkTest reuses it.
   */
  static PelmeLor editorIn(Shell shell) {
    return AppDriver.ui(() -> {
      for (Control c : shell.getChildren()) {
        if (c instanceof PelmeLor) {
          return (PelmeLor) c;
        }
      }
      return null;
    });
  }

  /** Opens name in the hex editor from the tree and waits for its records to show. */
  static Shell openInHex(String name, String content) throws Exception {
    // The file is written before the refresh so the tree lists it when the popup is opened on it.
    Files.writeString(proj.resolve(name), content);
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", name), "Edit in Hex");
    Shell shell = AppDriver.waitShell("Hex Edit: /proj/" + name);
    PelmeLor ed = editorIn(shell);
    AppDriver.waitFor("the hex records", () -> AppDriver.ui(() -> ed.getStyledText().getLineCount() > 2));
    return shell;
  }

  /** The four display lines of record rec (0 based), trailing blanks cut. */
  static String record(PelmeLor ed, int rec) {
    return AppDriver.ui(() -> {
      StringBuilder sb = new StringBuilder();
      for (int ii = 1; ii <= 4; ii++) {
        sb.append(ii > 1 ? "\n" : "").append(ed.getStyledText().getLine(rec * 4 + ii).replaceAll("\\s+$", ""));
      }
      return sb.toString();
    });
  }

  static Path saved(String name) {
    // Location of the edited copy that Save writes, separate from the project file.
    return ScratchInstall.home().resolve("wf/~RunFolder/Temp/proj/" + name + ".saved");
  }

  static void waitContent(Path file, String expected) throws Exception {
    AppDriver.waitFor(file + " holding " + expected, () -> {
      try {
        // Compares the whole content exactly, newlines included, unlike the trimmed check in
        // HexBookmarkTest.
        return Files.readString(file).equals(expected);
      } catch (Exception e) {
        return false;
      }
    });
  }

  static String message(PelmeLor ed) {
    return AppDriver.ui(() -> ed.getMessageText().getText());
  }

  static void replaceAll(Shell shell, String find, String repl) {
    AppDriver.menu(shell, "Edit", "Find and Replace Advanced");
    Shell dlg = AppDriver.waitShell("Find and Replace");
    PelmeLor ed = editorIn(shell);
    AppDriver.ui(() -> {
      ed.getSearchReplaceDialog().getSearchText().setText(find);
      ed.getSearchReplaceDialog().getReplaceText().setText(repl);
      return null;
    });
    AppDriver.press(dlg, "Replace All");
    // Replace All is pressed asynchronously, so the message line is polled for "replaced" before
    // the caller reads the records.
    AppDriver.waitFor("the replace", () -> AppDriver.ui(() -> ed.getMessageText().getText()).contains("replaced"));
  }

  @Test
  void replaceSaveAndCommitOnExit() throws Exception {
    Shell shell = openInHex("a.txt", "AB\nxyz\n");
    PelmeLor ed = editorIn(shell);
    // each record shows as its text, the high and the low nibbles and a ruler
    assertEquals("AB.xyz.\n4407770\n12a89aa\n----+--", record(ed, 0));
    replaceAll(shell, "xy", "QR");
    // Q and R are 0x51 and 0x52, so only their nibble columns change, to 5/1 and 5/2.
    assertEquals("AB.QRz.\n4405570\n12a12aa\n----+--", record(ed, 0));
    AppDriver.menu(shell, "File", "Save");
    waitContent(saved("a.txt"), "AB\nQRz\n");
    // Save touches only the .saved copy; the project file still holds the original bytes.
    assertEquals("AB\nxyz\n", Files.readString(proj.resolve("a.txt")));
    AppDriver.menu(shell, "File", "Exit Hex Editor");
    AppDriver.press(AppDriver.waitShell("Commit changes"), "Yes");
    AppDriver.waitFor("the editor closed", () -> AppDriver.ui(shell::isDisposed));
    assertEquals("AB\nQRz\n", Files.readString(proj.resolve("a.txt")));
  }

  @Test
  void undoAndRedoTheBytesThenExitWithoutCommit() throws Exception {
    Shell shell = openInHex("u.txt", "abc-abc\n");
    PelmeLor ed = editorIn(shell);
    replaceAll(shell, "abc", "XYZ");
    // X, Y and Z are 0x58 to 0x5A and '-' is 0x2D, which gives the nibble lines shown.
    assertEquals("XYZ-XYZ.\n55525550\n89ad89aa\n----+---", record(ed, 0));
    AppDriver.menu(shell, "Edit", "Undo");
    // The menu fires asynchronously, so the record is polled until the undo shows.
    AppDriver.waitFor("the undo", () -> record(ed, 0).startsWith("abc-abc"));
    assertEquals("abc-abc.\n66626660\n123d123a\n----+---", record(ed, 0));
    AppDriver.menu(shell, "Edit", "Redo");
    AppDriver.waitFor("the redo", () -> record(ed, 0).startsWith("XYZ"));
    AppDriver.menu(shell, "File", "Save");
    waitContent(saved("u.txt"), "XYZ-XYZ\n");
    // No in the commit question leaves the file as it was and drops the edited copy
    AppDriver.menu(shell, "File", "Exit Hex Editor");
    AppDriver.press(AppDriver.waitShell("Commit changes"), "No");
    AppDriver.waitFor("the editor closed", () -> AppDriver.ui(shell::isDisposed));
    assertEquals("abc-abc\n", Files.readString(proj.resolve("u.txt")));
    assertFalse(Files.exists(saved("u.txt")));
  }

  @Test
  void replacementLongerThanTheRecordIsRefused() throws Exception {
    // a record holds 80 bytes; growing a full record past that is an error the code reports
    String full = "k".repeat(79) + "\n";
    Shell shell = openInHex("long.txt", full);
    PelmeLor ed = editorIn(shell);
    AppDriver.menu(shell, "Edit", "Find and Replace Advanced");
    Shell dlg = AppDriver.waitShell("Find and Replace");
    AppDriver.ui(() -> {
      ed.getSearchReplaceDialog().getSearchText().setText("k");
      ed.getSearchReplaceDialog().getReplaceText().setText("kk");
      return null;
    });
    AppDriver.press(dlg, "Replace All");
    Shell warn = AppDriver.waitShell("Warning");
    assertTrue(menus.LocalTree.texts(warn).contains("record length"), menus.LocalTree.texts(warn));
    AppDriver.press(warn, "OK");
    assertEquals(full.replace("\n", "."), AppDriver.ui(() -> ed.getStyledText().getLine(1).trim()));
    // nothing changed: Exit asks nothing
    AppDriver.menu(shell, "File", "Exit Hex Editor");
    AppDriver.waitFor("the editor closed", () -> AppDriver.ui(shell::isDisposed));
  }

  @Test
  void codePointAtCaretAndBytesDecoder() throws Exception {
    // "A", then U+00E9 in UTF-8 (C3 A9)
    Shell shell = openInHex("cp.txt", "A\u00e9\n");
    PelmeLor ed = editorIn(shell);
    // the caret on the low nibble line under the second byte of the character
    AppDriver.ui(() -> {
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(3) + 2);
      return null;
    });
    AppDriver.menu(shell, "Edit", "Unicode Code Point at Position");
    AppDriver.waitFor("the code point", () -> message(ed).contains("U+"));
    assertEquals("Code point at caret: U+00E9 (233), bytes C3A9 at column 2", message(ed));

    AppDriver.menu(shell, "File", "Test Bytes to String Decoder");
    Shell popup = AppDriver.waitShell("Warning");
    // The decoder turns the record's bytes back into text, so the accented character must appear
    // intact.
    assertTrue(menus.LocalTree.texts(popup).contains("A\u00e9"), menus.LocalTree.texts(popup));
    AppDriver.press(popup, "OK");
  }
}
