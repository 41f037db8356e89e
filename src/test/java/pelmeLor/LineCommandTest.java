/*
 * Checks the prefix commands typed over the line number column. Each test opens a six-line file,
 * types one or more commands on data lines, presses Enter once on the number column and compares
 * the resulting text. Paired marks such as DD, MM and CC take effect together with their
 * destination. That works because all commands of a run are typed before the single Enter.
 */
package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** E3: line commands typed over the line numbers of the editor and run with Enter. */
@Timeout(60)
class LineCommandTest {

  /**
   * Six one-letter lines, so each data line number maps to one visible letter.
   */
  private static final String SIX = "a\nb\nc\nd\ne\nf\n";

  @BeforeAll
  static void start() {
    EditorFixture.start();
  }

  private static PelmeLor editor(String name) throws Exception {
    return EditorFixture.open(EditorFixture.file(name, SIX));
  }

  /** Types each command on its data line (1 based), presses Enter and waits for the lines. */
  private static String run(PelmeLor ed, String expected, Object... lineAndCmd) {
    // lineAndCmd alternates an Integer line with a String command. All pairs are typed in one UI
    // step before the single Enter, which lets block marks and destinations be seen together.
    EditorFixture.uiRun(() -> {
      for (int ii = 0; ii < lineAndCmd.length; ii += 2) {
        EditorFixture.typeLineCommand(ed, (Integer) lineAndCmd[ii], (String) lineAndCmd[ii + 1]);
      }
    });
    EditorFixture.enterOnLineNumbers(ed);
    return settle(() -> EditorFixture.lines(ed), expected);
  }

  /**
   * Polls every 50 ms, for up to ten seconds, until value equals expected. It returns the last
   * value read, matched or not, so the caller's assertEquals shows what the editor actually holds.
   */
  static String settle(Supplier<String> value, String expected) {
    long end = System.currentTimeMillis() + 10_000;
    String v = value.get();
    while (!v.equals(expected) && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      v = value.get();
    }
    return v;
  }

  @Test
  void deleteLineTypedOverItsNumber() throws Exception {
    PelmeLor ed = editor("d.txt");
    assertEquals("a\nc\nd\ne\nf\n", run(ed, "a\nc\nd\ne\nf\n", 2, "d"));
  }

  @Test
  void countsAndBlockDelete() throws Exception {
    PelmeLor ed = editor("counts.txt");
    // D3 deletes three lines from its own
    assertEquals("a\ne\nf\n", run(ed, "a\ne\nf\n", 2, "D3"));
    // DD ... DD deletes the block between the two marks
    PelmeLor ed2 = editor("dd.txt");
    assertEquals("a\nf\n", run(ed2, "a\nf\n", 2, "dd", 5, "dd"));
  }

  @Test
  void copyAndMoveWithDestination() throws Exception {
    PelmeLor ed = editor("copy.txt");
    // c on a, with the destination a on f, copies a after the last line.
    assertEquals("a\nb\nc\nd\ne\nf\na\n", run(ed, "a\nb\nc\nd\ne\nf\na\n", 1, "c", 6, "a"));
    PelmeLor ed2 = editor("mm.txt");
    // mm on b and c marks that block; b on a moves it before a.
    assertEquals("b\nc\na\nd\ne\nf\n", run(ed2, "b\nc\na\nd\ne\nf\n", 2, "mm", 3, "mm", 1, "b"));
  }

  @Test
  void copyTypedBelowItsDestinationRuns() throws Exception {
    PelmeLor ed = editor("up.txt");
    // The destination may lie above the copy: c on f with b on the second line puts f before b.
    assertEquals("a\nf\nb\nc\nd\ne\nf\n", run(ed, "a\nf\nb\nc\nd\ne\nf\n", 6, "c", 2, "b"));
  }

  @Test
  void repeatAndBlockCopy() throws Exception {
    PelmeLor ed = editor("rep.txt");
    // r2 repeats line a twice below itself.
    assertEquals("a\na\na\nb\nc\nd\ne\nf\n", run(ed, "a\na\na\nb\nc\nd\ne\nf\n", 1, "r2"));
    PelmeLor ed2 = editor("cc.txt");
    assertEquals("e\nf\na\nb\nc\nd\ne\nf\n", run(ed2, "e\nf\na\nb\nc\nd\ne\nf\n", 5, "cc", 6, "cc", 1, "b"));
  }

  @Test
  void insertOpensBlankLines() throws Exception {
    PelmeLor ed = editor("ins.txt");
    // i2 opens two blank lines after a.
    String got = run(ed, "a\n\n\nb\nc\nd\ne\nf\n", 1, "i2");
    assertEquals("a\n\n\nb\nc\nd\ne\nf\n", got);
  }

  @Test
  void insertAfterADeleteIsAccepted() throws Exception {
    PelmeLor ed = editor("d-then-i.txt");
    run(ed, "a\nc\nd\ne\nf\n", 2, "d");
    // the D that ran leaves nothing behind: the I is neither refused nor joined by the D again
    assertEquals("a\nc\n\nd\ne\nf\n", run(ed, "a\nc\n\nd\ne\nf\n", 2, "i"));
  }

  @Test
  void unknownCommandLeavesTextAndSaysSo() throws Exception {
    PelmeLor ed = editor("bad.txt");
    EditorFixture.uiRun(() -> EditorFixture.typeLineCommand(ed, 2, "zq"));
    EditorFixture.enterOnLineNumbers(ed);
    // The target x is not expected to appear, so settle waits out its ten seconds and returns the
    // message shown then.
    String msg = settle(() -> EditorFixture.ui(() -> ed.getMessageText().getText()), "x");
    assertTrue(msg.length() > 0, "a message about the command");
    assertEquals(SIX, EditorFixture.lines(ed));
  }
}
