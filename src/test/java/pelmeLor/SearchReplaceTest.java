package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** E6: the search and replace dialog; E7: the quick find and replace bars. */
@Timeout(60)
class SearchReplaceTest {

  private static final String TEXT = "one x\ntwo X\nthree x\nfour x\n";

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  /**
   * Opens the dialog from the Edit menu. It then fills the search and replace fields in one UI
   * step and returns the dialog's shell for button lookups.
   */
  private static Shell dialog(PelmeLor ed, String find, String replace) {
    EditorFixture.menu(ed, "Edit", "Find and Replace (Advanced)");
    return EditorFixture.ui(() -> {
      ed.getSearchReplaceDialog().getSearchText().setText(find);
      ed.getSearchReplaceDialog().getReplaceText().setText(replace);
      return ed.getSearchReplaceDialog().getShell();
    });
  }

  /** Presses the button and returns the editor's message and the caret's data line. */
  private static String press(PelmeLor ed, Button button) {
    return EditorFixture.ui(() -> {
      // notifyListeners does not toggle a check or radio button, so its selection is flipped
      // first, as a click would.
      if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
        button.setSelection(!button.getSelection());
      }
      button.notifyListeners(SWT.Selection, new Event());
      // The line is StyledText's 0-based index, which matches the 1-based data line in these
      // messages.
      return ed.getMessageText().getText() + " @" + ed.getStyledText().getLineAtOffset(ed.getStyledText().getCaretOffset());
    });
  }

  private static String press(PelmeLor ed, Shell shell, String label) {
    return press(ed, EditorFixture.ui(() -> EditorFixtureAccess.button(shell, label)));
  }

  private static void assertMessage(String start, String got) {
    assertTrue(got.startsWith(start), got);
  }

  @Test
  void findAllFindNextAndDirection() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("find.txt", TEXT));
    Shell dlg = dialog(ed, "x", "");
    // forward from the caret at the top: case sensitive, "X" on line 2 is left out
    assertMessage("3 occurrences found.", press(ed, dlg, "Find All"));
    press(ed, dlg, "Ignore Case");
    assertMessage("4 occurrences found.", press(ed, dlg, "Find All"));
    press(ed, dlg, "Case Sensitive");
    // Case Sensitive switches back. x is the fifth column of one x and the seventh of three x.
    assertEquals("Found at line 1, column 5 @1", press(ed, dlg, "Find Next"));
    assertEquals("Found at line 3, column 7 @3", press(ed, dlg, "Find Next"));
    press(ed, dlg, "Reverse Direction");
    assertEquals("Found at line 1, column 5 @1", press(ed, dlg, "Find Next"));
  }

  @Test
  void findAndReplaceThenReplaceAllInALineRange() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("repl.txt", TEXT));
    Shell dlg = dialog(ed, "x", "y");
    press(ed, dlg, "Find Next");
    // replaces the occurrence found and goes to the next
    assertEquals("Found at line 3, column 7 @3", press(ed, dlg, "Find and Replace"));
    assertEquals("one y\ntwo X\nthree x\nfour x\n", EditorFixture.lines(ed));
    // only lines 4 to 4
    EditorFixture.uiRun(() -> {
      ed.getSearchReplaceDialog().setLowerRange(4);
      ed.getSearchReplaceDialog().setUpperRange(4);
    });
    assertMessage("1 occurrences replaced.", press(ed, dlg, "Replace All"));
    assertEquals("one y\ntwo X\nthree x\nfour y\n", EditorFixture.lines(ed));
  }

  @Test
  void hexSearchStringAndColumnRange() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("hex.txt", TEXT));
    Shell dlg = dialog(ed, "78", "");
    press(ed, dlg, "Hex Mode");
    // "x" (hex 78) from column 6 on: line 1 has it in column 5 only
    EditorFixture.uiRun(() -> ed.getSearchReplaceDialog().setStartCol(6));
    assertEquals("Found at line 3, column 7 @3", press(ed, dlg, "Find Next"));
  }

  @Test
  void hexReplacementGoesInAsItsBytes() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("hexrepl.txt", "a!\"b\n"));
    // Hex 21 22 are ! and ", and they are replaced by 41 42, which are A and B.
    Shell dlg = dialog(ed, "2122", "4142");
    press(ed, dlg, "Hex Mode");
    assertMessage("1 occurrences replaced.", press(ed, dlg, "Replace All"));
    assertEquals("aABb\n", EditorFixture.lines(ed));
  }

  @Test
  void hexFindNextThenFindAndReplaceWritesTheBytes() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("hexnext.txt", "xx!\"yy!\"zz\n"));
    Shell dlg = dialog(ed, "2122", "4142");
    press(ed, dlg, "Hex Mode");
    press(ed, dlg, "Find Next");
    // the hit Find Next found is replaced by the bytes 41 42
    assertEquals("Found at line 1, column 7 @1", press(ed, dlg, "Find and Replace"));
    assertEquals("xxAByy!\"zz\n", EditorFixture.lines(ed));
  }

  @Test
  void replaceAllLeavesAMatchEndingPastTheEndColumn() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("cols.txt", "abab\n"));
    Shell dlg = dialog(ed, "ab", "ZZ");
    // columns 1 to 3: the match in columns 3 and 4 runs past the range
    EditorFixture.uiRun(() -> {
      ed.getSearchReplaceDialog().setStartCol(1);
      ed.getSearchReplaceDialog().setEndCol(3);
    });
    assertMessage("1 occurrences replaced.", press(ed, dlg, "Replace All"));
    // Only the first ab, in columns 1 and 2, becomes ZZ.
    assertEquals("ZZab\n", EditorFixture.lines(ed));
  }

  @Test
  void lineRangeEndingBeforeItsStartIsRefused() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("range.txt", TEXT));
    Shell dlg = dialog(ed, "x", "");
    EditorFixture.uiRun(() -> {
      ed.getSearchReplaceDialog().setLowerRange(3);
      ed.getSearchReplaceDialog().setUpperRange(2);
    });
    // asyncExec returns at once, so the test thread can wait for the Warning shell and close it.
    EditorFixture.display.asyncExec(() -> EditorFixtureAccess.button(dlg, "Find Next").notifyListeners(SWT.Selection, new Event()));
    Shell warn = EditorFixtureAccess.waitShell("Warning");
    EditorFixture.uiRun(() -> warn.close());
    assertEquals(TEXT, EditorFixture.lines(ed));
  }

  @Test
  void quickFindBarNextPrevAndIgnoreCase() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("quick.txt", TEXT));
    EditorFixture.menu(ed, "Edit", "Find");
    SearchQuickAccess bar = EditorFixture.ui(ed::getSearchQuickAccess);
    EditorFixture.uiRun(() -> bar.getSearchField().setText("x"));
    assertEquals("Found at line 1, column 5 @1", press(ed, bar.next));
    assertEquals("Found at line 3, column 7 @3", press(ed, bar.next));
    assertEquals("Found at line 1, column 5 @1", press(ed, bar.prev));
    press(ed, bar.ignoreCase);
    assertEquals("Found at line 2, column 5 @2", press(ed, bar.next));
  }

  @Test
  void quickReplaceBarNextAndSkip() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("quickr.txt", TEXT));
    EditorFixture.menu(ed, "Edit", "Replace");
    ReplaceQuickAccess bar = EditorFixture.ui(ed::getReplaceQuickAccess);
    EditorFixture.uiRun(() -> {
      bar.searchField.text.setText("x");
      bar.replaceField.text.setText("z");
    });
    press(ed, bar.next);
    press(ed, bar.skip);
    press(ed, bar.next);
    // the first Next finds line 1, Skip passes it by to line 3, Next replaces there
    assertEquals("one x\ntwo X\nthree z\nfour x\n", EditorFixture.lines(ed));
  }

  @Test
  void closeOnEitherBarHidesTheBarOnly() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("close.txt", TEXT));
    EditorFixture.menu(ed, "Edit", "Find");
    // Closes the find bar before the replace bar is opened.
    EditorFixture.uiRun(() -> ed.getSearchQuickAccess().closeLink.sendSelectionEvent(new Event()));
    EditorFixture.menu(ed, "Edit", "Replace");
    assertTrue(EditorFixture.ui(() -> ed.getReplaceQuickAccess().isVisible()));
    EditorFixture.uiRun(() -> ed.getReplaceQuickAccess().closeLink.sendSelectionEvent(new Event()));
    // The replace bar's close hides the bar while the text widget stays visible.
    assertTrue(EditorFixture.ui(() -> ed.getStyledText().isVisible() && !ed.getReplaceQuickAccess().isVisible()));
  }
}
