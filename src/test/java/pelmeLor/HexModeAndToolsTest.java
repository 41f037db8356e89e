/*
 * Drives the editor's HEX command and its dialog, and the Keypad window, through the SWT widgets
 * of a PelmeLor opened on a temporary file. Commands and button presses are queued with asyncExec,
 * so the dialogs they open can then be found by their shell titles. The test then polls the
 * editor's text, hex flag and busy flag until the expected state appears. Hex mode shows each
 * record as four lines: the characters, the high nibbles, the low nibbles and a ruler. HEX OFF
 * turns the text back into plain lines. The keypad tests press its DEL, END and UNDO buttons by
 * sending Selection events.
 */
package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** F2: the editor switched to hex mode and back; E8: bookmarks; E9: the on-screen keypad. */
@Timeout(60)
class HexModeAndToolsTest {

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  /**
   * Sets the command field and fires DefaultSelection, as Enter would. asyncExec returns without
   * waiting, so when the command opens a dialog the test thread is free to look for its shell.
   */
  private static void command(PelmeLor ed, String cmd) {
    EditorFixture.display.asyncExec(() -> {
      ed.getCommandText().setText(cmd);
      ed.getCommandText().notifyListeners(SWT.DefaultSelection, new Event());
    });
  }

  /**
   * notifyListeners alone does not change a button's selection, so a radio button is selected
   * first; the dialog's listener then sees the new choice as selected.
   */
  private static void press(Button b) {
    EditorFixture.display.asyncExec(() -> {
      if ((b.getStyle() & SWT.RADIO) != 0) {
        b.setSelection(true);
      }
      b.notifyListeners(SWT.Selection, new Event());
    });
  }

  private static Shell hexDialog() {
    return EditorFixtureAccess.waitShell("Hex Mode");
  }

  @Test
  void binaryRecordsOfTheChosenLengthAndBack() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("bin.txt", "ABCDEFGHIJ\n"));
    command(ed, "HEX");
    Shell dlg = hexDialog();
    // the dialog starts on "Treat file as Text"
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Treat file as Binary")));
    // The dialog's only Text is the record length field; this asks for 4 bytes per record.
    EditorFixture.uiRun(() -> ((org.eclipse.swt.widgets.Text) findText(dlg)).setText("4"));
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Continue")));
    // The wait also needs getBusy to be false, so the text is read only once the editor no longer
    // reports itself busy.
    EditorFixture.waitFor("hex mode", () -> EditorFixture.ui(ed::getHexMode) && EditorFixture.lines(ed).startsWith("ABCD\n") && !EditorFixture.ui(ed::getBusy));
    // 11 bytes in records of 4: text, high and low nibbles and a ruler for each
    assertEquals("ABCD\n4444\n1234\n----\nEFGH\n4444\n5678\n----\nIJ.\n440\n9aa\n---\n", EditorFixture.lines(ed));
    command(ed, "HEX OFF");
    EditorFixture.waitFor("text mode", () -> EditorFixture.lines(ed).equals("ABCDEFGHIJ\n") && !EditorFixture.ui(ed::getBusy));
    // the text has its record length again, so CHANGE spans the columns it had before HEX
    EditorFixture.uiRun(() -> {
      // FG sits in columns 6 and 7 of the restored line, so C FG xy gives ABCDExyHIJ with a single
      // replacement.
      ed.getCommandText().setText("C FG xy");
      ed.getCommandText().notifyListeners(SWT.DefaultSelection, new Event());
    });
    assertEquals("ABCDExyHIJ\n", EditorFixture.lines(ed));
    assertEquals("1 occurrence replaced.", EditorFixture.ui(() -> ed.getMessageText().getText()));
  }

  @Test
  void textRecordsAreLines() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("lines.txt", "ab\ncd\n"));
    command(ed, "HEX");
    Shell dlg = hexDialog();
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Treat file as Text")));
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Continue")));
    EditorFixture.waitFor("hex mode", () -> EditorFixture.lines(ed).startsWith("ab.") && !EditorFixture.ui(ed::getBusy));
    // Text records end at each newline. a is 0x61 and b is 0x62, giving 6 6 over 1 2. The newline
    // 0x0A adds the column . with 0 over a.
    assertEquals("ab.\n660\n12a\n---\ncd.\n660\n34a\n---\n", EditorFixture.lines(ed));
    // HEX OFF leaves hex mode: FIND takes the text's lines and HEX opens its dialog again
    command(ed, "HEX OFF");
    EditorFixture.waitFor("text mode", () -> EditorFixture.lines(ed).equals("ab\ncd\n") && !EditorFixture.ui(ed::getBusy));
    command(ed, "F cd");
    EditorFixture.waitFor("found", () -> EditorFixture.ui(() -> ed.getMessageText().getText()).startsWith("Found at line 2"));
    command(ed, "HEX");
    Shell again = hexDialog();
    // No radio press this time; Continue takes the choice the dialog starts on.
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(again, "Continue")));
    EditorFixture.waitFor("hex mode again", () -> EditorFixture.lines(ed).startsWith("ab."));
  }

  @Test
  void typedNibbleAndCharacterAreSaved() throws Exception {
    Path file = EditorFixture.file("typed.txt", "ABCD\n");
    PelmeLor ed = EditorFixture.open(file);
    command(ed, "HEX");
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(hexDialog(), "Continue")));
    EditorFixture.waitFor("hex mode", () -> EditorFixture.lines(ed).startsWith("ABCD.") && !EditorFixture.ui(ed::getBusy));
    // 6 over the high nibble of A (41) gives a (61); x typed over D on the text line
    EditorFixture.uiRun(() -> {
      ed.getStyledText().setFocus();
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(2));
      EditorFixture.key(ed.getStyledText(), '6');
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(1) + 3);
      EditorFixture.key(ed.getStyledText(), 'x');
    });
    // A is 0x41, so 6 over its high nibble gives 0x61, which is a. x is 0x78, so the D column
    // becomes 7 over 8.
    assertEquals("aBCx.\n64470\n1238a\n----+\n", EditorFixture.lines(ed));
    command(ed, "SAVE");
    // The saved file must hold the edited characters and its newline, and none of the nibble or
    // ruler lines.
    EditorFixture.waitFor("the saved bytes", () -> new String(EditorFixture.ui(() -> Files.readAllBytes(file))).equals("aBCx\n"));
  }

  @Test
  void tooFewBytesPerLineIsRefused() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("few.txt", "ABCDEFGH\n"));
    command(ed, "HEX");
    Shell dlg = hexDialog();
    // the dialog starts on "Treat file as Text"
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Treat file as Binary")));
    // 2 bytes per record brings up a Warning shell instead of switching modes.
    EditorFixture.uiRun(() -> ((org.eclipse.swt.widgets.Text) findText(dlg)).setText("2"));
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Continue")));
    Shell warn = EditorFixtureAccess.waitShell("Warning");
    EditorFixture.uiRun(warn::close);
    // the dialog stays; Abort leaves the text as it was
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Abort")));
    EditorFixture.waitFor("the dialog closed", () -> EditorFixture.ui(dlg::isDisposed));
    assertEquals("ABCDEFGH\n", EditorFixture.lines(ed));
    assertTrue(!EditorFixture.ui(ed::getHexMode));
  }

  @Test
  void zeroBytesPerLineKeepsTheDialog() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("zero.txt", "ABCDEFGHIJKLMNOPQRSTUVWX\n"));
    command(ed, "HEX");
    Shell dlg = hexDialog();
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Treat file as Binary")));
    org.eclipse.swt.widgets.Text field = (org.eclipse.swt.widgets.Text) EditorFixture.ui(() -> findText(dlg));
    // the line count label follows the field; 25 bytes of the file at 10 per line make 3 lines
    java.util.function.Function<String, String> count = v -> EditorFixture.ui(() -> {
      field.setText(v);
      org.eclipse.swt.widgets.Control[] k = field.getParent().getChildren();
      return ((org.eclipse.swt.widgets.Label) k[k.length - 1]).getText();
    });
    assertEquals("3", count.apply("10"));
    // A length of 0 shows Non Numeric in place of a count, and the dialog stays open for the Abort
    // that follows.
    assertEquals("Non Numeric", count.apply("0"));
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Abort")));
    EditorFixture.waitFor("the dialog closed", () -> EditorFixture.ui(dlg::isDisposed));
    assertEquals("ABCDEFGHIJKLMNOPQRSTUVWX\n", EditorFixture.lines(ed));
  }

  @Test
  void closingTheDialogInBinaryModeAborts() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("closebox.txt", "ABCDEFGH\n"));
    command(ed, "HEX");
    Shell dlg = hexDialog();
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(dlg, "Treat file as Binary")));
    // Closing the window, rather than pressing Abort, must also leave the editor in text mode.
    EditorFixture.uiRun(dlg::close);
    EditorFixture.waitFor("the dialog closed", () -> EditorFixture.ui(dlg::isDisposed));
    // a switch to hex would show the record within this time
    long end = System.currentTimeMillis() + 2_000;
    // A switch could still arrive later from the event queue, so the flag is polled for two
    // seconds before the absence of hex mode is asserted.
    while (System.currentTimeMillis() < end && !EditorFixture.ui(ed::getHexMode)) {
      Thread.sleep(50);
    }
    assertTrue(!EditorFixture.ui(ed::getHexMode));
    assertEquals("ABCDEFGH\n", EditorFixture.lines(ed));
  }

  @Test
  void resetKeepsTheRecordNumbersInHexMode() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("reset.txt", "ab\ncd\n"));
    command(ed, "HEX");
    press(EditorFixture.ui(() -> EditorFixtureAccess.button(hexDialog(), "Continue")));
    EditorFixture.waitFor("hex mode", () -> EditorFixture.lines(ed).startsWith("ab.") && !EditorFixture.ui(ed::getBusy));
    // The line number column is read in hex mode, so RESET can be checked not to renumber it.
    String numbers = EditorFixture.ui(() -> ed.getLineNumText().getText());
    command(ed, "RESET");
    assertEquals(numbers, EditorFixture.ui(() -> ed.getLineNumText().getText()));
  }

  /**
   * Searches depth-first through nested composites and returns the first Text found, or null if
   * there is none.
   */
  private static org.eclipse.swt.widgets.Control findText(org.eclipse.swt.widgets.Composite c) {
    for (org.eclipse.swt.widgets.Control k : c.getChildren()) {
      if (k instanceof org.eclipse.swt.widgets.Text) {
        return k;
      }
      if (k instanceof org.eclipse.swt.widgets.Composite) {
        org.eclipse.swt.widgets.Control hit = findText((org.eclipse.swt.widgets.Composite) k);
        if (hit != null) {
          return hit;
        }
      }
    }
    return null;
  }

  @Test
  void keypadDelAndUndo() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("keys.txt", "abc\n"));
    EditorFixture.menu(ed, "Edit", "Keypad");
    Shell pad = EditorFixtureAccess.waitShell("Keypad");
    EditorFixture.uiRun(() -> {
      ed.getStyledText().setFocus();
      // Puts the caret at the start of the first data line, so DEL removes the a.
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(1));
    });
    EditorFixture.uiRun(() -> EditorFixtureAccess.button(pad, "DEL").notifyListeners(SWT.Selection, new Event()));
    assertEquals("bc\n", EditorFixture.lines(ed));
    // UNDO reverses the DEL and gives back the a.
    EditorFixture.uiRun(() -> EditorFixtureAccess.button(pad, "UNDO").notifyListeners(SWT.Selection, new Event()));
    assertEquals("abc\n", EditorFixture.lines(ed));
  }

  @Test
  void keypadEndMovesTheCaretToTheLineEnd() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("end.txt", "abc\n"));
    EditorFixture.menu(ed, "Edit", "Keypad");
    Shell pad = EditorFixture.ui(ed::getKeypadShell);
    EditorFixture.uiRun(() -> {
      ed.getStyledText().setFocus();
      // Caret one column into abc; END must move it to the line's offset plus 3.
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(1) + 1);
    });
    EditorFixture.uiRun(() -> {
      EditorFixtureAccess.button(pad, "END").notifyListeners(SWT.Selection, new Event());
      pad.dispose();
    });
    assertEquals(EditorFixture.ui(() -> ed.getStyledText().getOffsetAtLine(1) + ed.getStyledText().getLine(1).length()),
        EditorFixture.ui(() -> ed.getStyledText().getCaretOffset()));
  }

  @Test
  void keypadUndoInTheNumberColumnUndoesTheLastChange() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("numundo.txt", "abc\ndef\n"));
    EditorFixture.menu(ed, "Edit", "Keypad");
    Shell pad = EditorFixture.ui(ed::getKeypadShell);
    EditorFixture.lineCommand(ed, 1, "d");
    EditorFixture.enterOnLineNumbers(ed);
    assertEquals("def\n", LineCommandTest.settle(() -> EditorFixture.lines(ed), "def\n"));
    EditorFixture.uiRun(() -> {
      // UNDO on the keypad also restores a line deleted by a command in the number column.
      EditorFixtureAccess.button(pad, "UNDO").notifyListeners(SWT.Selection, new Event());
      pad.dispose();
    });
    assertEquals("abc\ndef\n", EditorFixture.lines(ed));
  }
}
