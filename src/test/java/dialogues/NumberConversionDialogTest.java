/*
 * Checks the hex calculator dialog: text in the first combo is evaluated on Enter into hex in the
 * second and decimal in the third, and a refused input leaves the earlier results in place. The
 * dialog is opened once, on its own thread, and shared by all tests. For that reason each refusal
 * test first enters 10, so there is a known decimal result to compare against. boxes() finds the
 * combos on the UI thread, and enter() sets the input and queues a click on Enter.
 */
package dialogues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pelmeLor.EditorFixtureAccess;

/** F4: Tools > Hex Calculator: input evaluated to hex and decimal; a bad operand changes nothing. */
@Timeout(60)
class NumberConversionDialogTest {

  private static Shell calc;

  @BeforeAll
  static void open() {
    EditorFixtureAccess.start();
    // as the Tools menu does: a new dialog without parent
    new Thread(() -> new NumberConversionDialog(null, SWT.SHELL_TRIM, "Hex Calculator").open()).start();
    calc = EditorFixtureAccess.waitShell("Hex Calculator");
  }

  /**
   * Collects depth-first in child order, which is what makes indexes 0, 1 and 2 the input, hex and
   * decimal boxes.
   */
  private static Combo[] boxes() {
    return EditorFixtureAccess.ui(() -> {
      java.util.List<Combo> list = new java.util.ArrayList<>();
      collect(calc, list);
      return list.toArray(new Combo[0]);
    });
  }

  /**
   * Descends into every Composite that is not itself a Combo, so a Combo's own inner children are
   * never listed.
   */
  private static void collect(Composite parent, java.util.List<Combo> list) {
    for (Control c : parent.getChildren()) {
      if (c instanceof Combo) {
        list.add((Combo) c);
      } else if (c instanceof Composite) {
        collect((Composite) c, list);
      }
    }
  }

  private static void enter(String input) {
    Combo[] b = boxes();
    EditorFixtureAccess.ui(() -> {
      b[0].setText(input);
      Button enter = EditorFixtureAccess.button(calc, "Enter");
      assertNotNull(enter);
      // later, as a click: a refused input opens a message that waits for the user
      calc.getDisplay().asyncExec(() -> enter.notifyListeners(SWT.Selection, new Event()));
      return null;
    });
    // An empty UI call after the queued click, so the click has run by the time the test reads the
    // boxes.
    EditorFixtureAccess.ui(() -> null);
  }

  @Test
  void hexExpressionToHexAndDecimal() {
    enter("0xFF + 1");
    Combo[] b = boxes();
    // 0xFF + 1 is 255 + 1 = 256, shown as 100 in hex and 256 in decimal.
    assertEquals("100", EditorFixtureAccess.ui(b[1]::getText));
    assertEquals("256", EditorFixtureAccess.ui(b[2]::getText));
    enter("4096");
    // 4096 is 0x1000, so the hex box shows 1000.
    assertEquals("1000", EditorFixtureAccess.ui(b[1]::getText));
  }

  @Test
  void invalidOperatorIsRefused() {
    enter("10");
    enter("3 ^ 2");
    // The refusal opens a second shell, which has to be closed before the boxes are read.
    Shell msg = EditorFixtureAccess.otherShell(calc);
    EditorFixtureAccess.ui(() -> {
      msg.close();
      return null;
    });
    Combo[] b = boxes();
    // The decimal box still holds 10 from the input before the refused one.
    assertEquals("10", EditorFixtureAccess.ui(b[2]::getText));
  }

  @Test
  void divisionByZeroIsRefused() {
    enter("10");
    enter("5 / 0");
    Shell msg = EditorFixtureAccess.otherShell(calc);
    EditorFixtureAccess.ui(() -> {
      msg.close();
      return null;
    });
    Combo[] b = boxes();
    assertEquals("10", EditorFixtureAccess.ui(b[2]::getText));
    enter("6 / 3");
    // After a refusal a valid input still evaluates: 6 / 3 gives 2.
    assertEquals("2", EditorFixtureAccess.ui(b[2]::getText));
  }
}
