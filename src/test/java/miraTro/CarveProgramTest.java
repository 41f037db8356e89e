/*
 * Feeds a three-record text to CarveProgram with one carve command at a time and checks the
 * resulting records, or the error message and success flag.
 */
package miraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The carve commands behind Tools > Carve a New File (K8). */
class CarveProgramTest {

  private static final List<String> TEXT = List.of("0001 PAYROLL  JOB", "0002 INVOICE  STEP", "03");

  /**
   * Each call gets a fresh mutable copy of TEXT, so a carve never changes TEXT; 18 is the longest
   * record, "0002 INVOICE  STEP" being 4+1+7+2+4 characters.
   */
  private static CarveParameters carve(String command) {
    CarveParameters args = new CarveParameters();
    args.textArray = new ArrayList<>(TEXT);
    args.carveParameters = command;
    return new CarveProgram(args).open(18);
  }

  @Test
  void carvesColumnsFieldsAndDeletesRecords() {
    // columns 6 to 12; a record shorter than the start column is dropped
    assertEquals(List.of("PAYROLL ", "INVOICE "), carve("carvepos (6,12)").textArray);
    // a record without the field keeps its place as a blank line
    assertEquals(List.of("JOB ", "STEP ", " "), carve("CARVECOL 3").textArray);
    // Records with PAY at column 6 are deleted; "03" has nothing there and stays.
    assertEquals(List.of("0002 INVOICE  STEP", "03"), carve("delete (6,=) 'PAY'").textArray);
    // With != every record without PAY at column 6 goes, "03" included.
    assertEquals(List.of("0001 PAYROLL  JOB"), carve("delete (6,!=) 'PAY'").textArray);
  }

  @Test
  void carvesSeveralRangesIntoOneLinePerRecord() {
    // Each range is followed by one blank; with column 1 inside "03", that short record now yields
    // "03 " instead of being dropped.
    assertEquals(List.of("0001 PAYROLL ", "0002 INVOICE ", "03 "), carve("carvepos (1,4) (6,12)").textArray);
    assertEquals(List.of("0001 JOB ", "0002 STEP ", "03 "), carve("carvecol 1 3").textArray);
  }

  @Test
  void refusesBadCommandsAndKeepsTheText() {
    CarveParameters bad = carve("carvepos (0,5)");
    assertFalse(bad.success_flag);
    assertTrue(bad.error_message.contains("Start column cannot be zero"), bad.error_message);
    // A refused command leaves the text as it was.
    assertEquals(TEXT, bad.textArray);
    assertTrue(carve("carvepos (9,3)").error_message.contains("End column is not greater"));
    // Column 20 lies beyond the record length 18 passed to open.
    assertTrue(carve("carvepos (20,22)").error_message.contains("exceeds the maximu record length of 18"));
    assertTrue(carve("delete (6,<) 'PAY'").error_message.contains("Relation operator"));
    assertTrue(carve("delete (6,=) PAY").error_message.contains("not enclosed in quotes"));
    assertTrue(carve("cut (1,2)").error_message.contains("is not a valid command"));
    assertTrue(carve("carvecol x").error_message.contains("is not numeric"));
  }
}
