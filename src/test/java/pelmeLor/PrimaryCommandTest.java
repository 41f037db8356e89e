/*
 * Runs FIND, CHANGE and unknown commands through the editor's primary command field. It checks the
 * caret line, the text and the message line. The caret line comes from StyledText.getLineAtOffset,
 * whose numbering matches the 1-based data lines expected here. One test calls CommandParser
 * directly to check how an argument string splits into search strings, with their descriptor
 * characters, and options. The last test turns on IDE mode and checks that an entered command
 * reaches the history file and the field's list.
 */
package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;

/** E5: the primary command field (FIND / CHANGE with descriptors and options) and its history. */
@Timeout(60)
class PrimaryCommandTest {

  private static final String TEXT = "alpha x\nbeta Two\ngamma x\ndelta x\n";

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  /** Types cmd into the command field and presses Enter there; returns the caret's data line. */
  private static int command(PelmeLor ed, String cmd) {
    // Runs in one UI step, so the caret line returned is the one just after the command.
    return EditorFixture.ui(() -> {
      ed.getCommandText().setText(cmd);
      ed.getCommandText().notifyListeners(SWT.DefaultSelection, new Event());
      return ed.getStyledText().getLineAtOffset(ed.getStyledText().getCaretOffset());
    });
  }

  private static String message(PelmeLor ed) {
    return EditorFixture.ui(() -> ed.getMessageText().getText());
  }

  @Test
  void findAndChangeAllFromTheCommandField() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("cmd.txt", TEXT));
    // Plain FIND ignores case, so two matches Two on the second line.
    assertEquals(2, command(ed, "FIND two"));
    command(ed, "CHANGE x y ALL");
    assertEquals("alpha y\nbeta Two\ngamma y\ndelta y\n", EditorFixture.lines(ed));
    assertEquals("3 occurrences replaced.", message(ed));
  }

  @Test
  void descriptorsChooseCaseAndHex() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("desc.txt", TEXT));
    // The C descriptor matches case, so Two is not found; T finds it.
    command(ed, "F C'two'");
    assertTrue(message(ed).contains("not found"), message(ed));
    assertEquals(2, command(ed, "F T'two'"));
    EditorFixture.uiRun(() -> ed.setEditCaretOffset(0));
    // "gamma" in hex
    int line = command(ed, "F X'67616D6D61'");
    assertEquals(3, line, message(ed));
  }

  @Test
  void firstLastNextAndPrev() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("dir.txt", TEXT));
    assertEquals(4, command(ed, "F x LAST"));
    assertEquals(3, command(ed, "F x PREV"));
    assertEquals(1, command(ed, "F x FIRST"));
    assertEquals(3, command(ed, "F x NEXT"));
  }

  @Test
  void changeNextReplacesOneOccurrence() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("one.txt", TEXT));
    // Without ALL only the first x after the caret is changed.
    command(ed, "C x z");
    assertEquals("alpha z\nbeta Two\ngamma x\ndelta x\n", EditorFixture.lines(ed));
  }

  @Test
  void parserSplitsStringsDescriptorsAndOptions() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("parse.txt", TEXT));
    ArrayList<SearchStr> strs = new ArrayList<>();
    ArrayList<String> opts = new ArrayList<>();
    // A descriptor may come before the quote, as in c'a b', or after it, as in "Q"x. An unquoted
    // word gets the '\0' descriptor, and the trailing words are options kept in their typed case.
    EditorFixture.uiRun(() -> new CommandParser(ed.getAppContext())
        .getArguments("c'a b' \"Q\"x plain ALL prev", strs, opts));
    assertEquals(3, strs.size());
    assertEquals("a b", strs.get(0).str);
    assertEquals('c', strs.get(0).desc);
    assertEquals("Q", strs.get(1).str);
    assertEquals('x', strs.get(1).desc);
    assertEquals("plain", strs.get(2).str);
    assertEquals('\0', strs.get(2).desc);
    assertArrayEquals(new String[] {"ALL", "prev"}, opts.toArray());
    // an unclosed quote ends the arguments
    strs.clear();
    opts.clear();
    // With the quote never closed, even the NEXT after it is not returned as an option.
    EditorFixture.uiRun(() -> new CommandParser(ed.getAppContext()).getArguments("'open NEXT", strs, opts));
    assertTrue(strs.isEmpty() && opts.isEmpty());
  }

  @Test
  void unknownCommandAndMissingString() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("bad.txt", TEXT));
    command(ed, "FROB");
    assertEquals("Unknown command: FROB", message(ed));
    // CHANGE with only one string is refused with a message and changes nothing.
    command(ed, "CHANGE x");
    assertEquals("CHANGE: a search string and a replace string are needed.", message(ed));
    assertEquals(TEXT, EditorFixture.lines(ed));
  }

  @Test
  void commandsGoToTheHistoryInIdeMode() throws Exception {
    PelmeLor ed = EditorFixture.open(EditorFixture.file("hist.txt", TEXT));
    EditorFixture.uiRun(() -> {
      // IDE mode is switched on and the history created before any command is entered.
      ed.setIDEMode(true);
      ed.createCommandHistory();
    });
    command(ed, "F gamma");
    Path history = Install.historyDir.toPath().resolve(Install.editorCommandHistory);
    // The command appears both in the history file and as the first item of the command field's
    // list.
    assertTrue(new String(Files.readAllBytes(history), StandardCharsets.UTF_8).contains("F gamma"));
    assertEquals("F gamma", EditorFixture.ui(() -> ed.getCommandText().getItem(0)));
  }
}
