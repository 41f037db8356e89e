/*
 * Drives the program editor window opened with the tree's popup Edit. The tests cover overwrite
 * typing, Save to a .saved copy with its syntax check, commit on close, the syntax error table
 * moving the caret, timed auto save switched on through the user editor preferences, and the hex
 * line command. open writes the file, refreshes the tree, fires Edit and then polls every shell
 * for one whose title contains the name and that holds a PelmeLor anywhere in its widget tree.
 * Keys are sent as KeyDown events on the display thread, so they pass through the editor's own key
 * listeners. The project file changes only when Close's Commit changes question gets Yes.
 */
package subShell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import pelmeLor.CompileErrorWin;
import pelmeLor.PelmeLor;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** E1, E4, E10, E11: the program editor window opened from the tree's popup Edit. */
@Timeout(180)
class ProgramEditorTest {

  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  /**
   * Depth-first search that returns root itself when it matches, otherwise the first match in
   * child order, or null.
   */
  static <C> C find(Control root, Class<C> type) {
    if (type.isInstance(root)) {
      return type.cast(root);
    }
    if (root instanceof Composite) {
      for (Control k : ((Composite) root).getChildren()) {
        C hit = find(k, type);
        if (hit != null) {
          return hit;
        }
      }
    }
    return null;
  }

  static Shell open(String name, String content) throws Exception {
    Files.writeString(proj.resolve(name), content);
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", name), "Edit");
    // A one-element array lets the polling lambda hand the shell back, since it cannot assign a
    // local.
    Shell[] found = new Shell[1];
    AppDriver.waitFor("the editor on " + name, () -> {
      for (Shell s : AppDriver.shells()) {
        // The disposed check comes first because a listed shell can be disposed before it is
        // examined.
        if (AppDriver.ui(() -> !s.isDisposed() && find(s, PelmeLor.class) != null && s.getText().contains(name))) {
          found[0] = s;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  static PelmeLor editor(Shell shell) {
    return AppDriver.ui(() -> find(shell, PelmeLor.class));
  }

  static void key(Control c, char ch) {
    // keyCode is set equal to the character, and notifyListeners calls the KeyDown listeners
    // directly on the calling display thread.
    Event e = new Event();
    e.character = ch;
    e.keyCode = ch;
    e.doit = true;
    c.notifyListeners(SWT.KeyDown, e);
  }

  static Path saved(String name) {
    // Location of the edited copy the editor's Save writes; the project file is left alone until
    // commit.
    return ScratchInstall.home().resolve("wf/~RunFolder/Temp/proj/" + name + ".saved");
  }

  @Test
  void editSaveAndCommitOnClose() throws Exception {
    Shell shell = open("p.ezt", "FILE IN\n  X 1 2 A\nJOB INPUT IN\n");
    PelmeLor ed = editor(shell);
    assertEquals("  X 1 2 A", AppDriver.ui(() -> ed.getStyledText().getLine(2).replaceAll("\\s+$", "")));
    // typing overwrites: "Y" over the "X" of the second line
    AppDriver.ui(() -> {
      StyledText t = ed.getStyledText();
      t.setFocus();
      // Offset 2 past the line start puts the caret on the X after the two leading blanks.
      ed.setEditCaretOffset(t.getOffsetAtLine(2) + 2);
      key(t, 'Y');
      return null;
    });
    AppDriver.menu(shell, "File", "Save");
    AppDriver.waitFor("the .saved copy", () -> {
      try {
        return Files.readString(saved("p.ezt")).contains("Y 1 2 A");
      } catch (Exception e) {
        return false;
      }
    });
    // The saved copy ends lines with the system line separator even though the file was written
    // with plain newlines.
    String nl = System.lineSeparator();
    assertEquals("FILE IN" + nl + "  Y 1 2 A" + nl + "JOB INPUT IN" + nl, Files.readString(saved("p.ezt")));
    // the save ran the syntax check: its pane counts the messages of the check
    assertTrue(LocalTree.texts(shell).contains("Syntax Check::   Errors: 0   Warnings: 0   Info: 0"));
    assertNotNull(AppDriver.ui(() -> ed.getCodeValidator().getErrors()), "the program was checked");
    // Save leaves the project file with its original bytes and newlines.
    assertEquals("FILE IN\n  X 1 2 A\nJOB INPUT IN\n", Files.readString(proj.resolve("p.ezt")));

    AppDriver.menu(shell, "File", "Close");
    AppDriver.press(AppDriver.waitShell("Commit changes"), "Yes");
    AppDriver.waitFor("the editor closed", () -> AppDriver.ui(shell::isDisposed));
    assertEquals("FILE IN" + nl + "  Y 1 2 A" + nl + "JOB INPUT IN" + nl, Files.readString(proj.resolve("p.ezt")));
  }

  @Test
  void saveListsTheSyntaxErrorAndItsRowGoesToTheLine() throws Exception {
    // The fourth program line has an unclosed quote, which the check reports as the one error.
    Shell shell = open("e.ezt", "FILE IN\n  X 1 2 A\nJOB INPUT IN\n  DISPLAY 'NO END\n");
    PelmeLor ed = editor(shell);
    AppDriver.menu(shell, "File", "Save");
    // The error table sits somewhere inside the CompileErrorWin, so find runs twice, first for the
    // window and then for its table.
    Table table = AppDriver.ui(() -> find(find(shell, CompileErrorWin.class), Table.class));
    AppDriver.waitFor("the error row", () -> AppDriver.ui(() -> table.getItemCount() == 1));
    assertTrue(LocalTree.texts(shell).contains("Syntax Check::   Errors: 1   Warnings: 0   Info: 0"));
    assertEquals(4, AppDriver.ui(() -> Integer.parseInt(table.getItem(0).getText(0))));
    assertTrue(AppDriver.ui(() -> table.getItem(0).getText(1)).startsWith("*error*"));
    // a double click on the row puts the caret on the program's fourth line
    int line = AppDriver.ui(() -> {
      ed.gotoLineNumber(1);
      TableItem row = table.getItem(0);
      Event e = new Event();
      // The click point is two pixels inside the row's first cell, so a listener that maps the
      // point to a row finds this one.
      e.x = row.getBounds(0).x + 2;
      e.y = row.getBounds(0).y + 2;
      table.notifyListeners(SWT.MouseDoubleClick, e);
      StyledText t = ed.getStyledText();
      return t.getLineAtOffset(t.getCaretOffset());
    });
    assertEquals(4, line);
  }

  @Test
  void autoSaveWritesTheEditedProgram() throws Exception {
    // The user copy of editor-prefs is built from the shipped defaults, with auto save enabled and
    // its frequency cut from 300 to 1.
    Path prefs = Install.userPengiEditorNew.toPath().resolve("editor-prefs");
    String shipped = Files.readString(Install.defaultsPengiEditor.toPath().resolve("editor-prefs"));
    Files.createDirectories(prefs.getParent());
    Files.writeString(prefs, shipped.replace("autoSaveEnable = 0", "autoSaveEnable = 1")
        .replace("autoSaveFreq = 300", "autoSaveFreq = 1"));
    try {
      Shell shell = open("a.ezt", "FILE IN\n  X 1 2 A\n");
      PelmeLor ed = editor(shell);
      AppDriver.menu(shell, "File", "Save");
      // Waiting for the first save's check means the later edit is the only unsaved change the
      // timer can pick up.
      AppDriver.waitFor("the check", () -> AppDriver.ui(() -> ed.getCodeValidator().getErrors() != null));
      // an edit after the save, never saved by hand, reaches the .saved copy by the timer
      AppDriver.ui(() -> {
        StyledText t = ed.getStyledText();
        t.setFocus();
        ed.setEditCaretOffset(t.getOffsetAtLine(2) + 2);
        key(t, 'Z');
        return null;
      });
      AppDriver.waitFor("the backup", () -> {
        try {
          return Files.readString(saved("a.ezt")).contains("Z 1 2 A");
        } catch (Exception e) {
          return false;
        }
      });
      AppDriver.waitFor("the message", () -> AppDriver.ui(() -> ed.getMessageField().getText()).startsWith("Auto Save completed"));
      // Auto save writes only the .saved copy; the project file keeps its original text.
      assertEquals("FILE IN\n  X 1 2 A\n", Files.readString(proj.resolve("a.ezt")));
    } finally {
      // Puts the shipped settings back even on failure, so later editors run without auto save.
      Files.writeString(prefs, shipped);
    }
  }

  @Test
  void hexLineCommandShowsTheLines() throws Exception {
    Shell shell = open("h.ezt", "AB\nCD\n");
    PelmeLor ed = editor(shell);
    AppDriver.ui(() -> {
      StyledText ln = ed.getLineNumText();
      ln.setFocus();
      // The command is typed into the line number column at its second line and then ended with
      // Enter.
      ln.setCaretOffset(ln.getOffsetAtLine(1));
      for (char c : "hex2".toCharArray()) {
        key(ln, c);
      }
      key(ln, SWT.CR);
      return null;
    });
    // the hex screen shows each line as text, high and low nibbles
    Shell hex = AppDriver.waitShell("Edit: /proj/h.ezt.saved Hex Browser");
    String shown = LocalTree.texts(hex);
    assertTrue(shown.contains("Displaying 2 records."), shown);
    // A, B, C and D are 0x41 to 0x44, so the high nibbles read 44 and the low nibbles 12 and 34.
    assertEquals(java.util.List.of("AB", "44", "12", "CD", "44", "34"), AppDriver.ui(() -> {
      java.util.List<String> texts = new java.util.ArrayList<>();
      collect(hex, texts);
      // Texts starting with "0000" or ending with '.' are dropped, leaving only each record's
      // text, high and low lines in order.
      return texts.stream().filter(t -> !t.startsWith("0000") && !t.endsWith(".")).collect(java.util.stream.Collectors.toList());
    }));
    AppDriver.press(hex, "Exit");
    AppDriver.waitFor("the hex screen closed", () -> AppDriver.ui(hex::isDisposed));
  }

  /**
   * Collects the text of every StyledText depth-first in child order, so the list follows the
   * window's layout.
   */
  static void collect(Control c, java.util.List<String> texts) {
    if (c instanceof StyledText) {
      texts.add(((StyledText) c).getText());
    }
    if (c instanceof Composite) {
      for (Control k : ((Composite) c).getChildren()) {
        collect(k, texts);
      }
    }
  }
}
