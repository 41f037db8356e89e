/*
 * Checks, without the GUI, the line matching of LongestCommonSubseqString.find and the tests of
 * WildCardFilter and WildDateFilter. find takes the newer and the older line lists plus a work
 * file path. It returns the number of matched lines and sets each matched entry in both lists to
 * null, so only the inserted and deleted lines stay. The scratch folder, made once, holds those
 * work files.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.WildCardFilter;
import run.WildDateFilter;
import testsupport.ScratchInstall;

/** The rules the compare and the searches rest on: the LCS line match, wild cards and date tests. */
@Timeout(120)
class CompareAndFilterRulesTest {

  static Path dir;

  @BeforeAll
  static void scratch() {
    ScratchInstall.home();
    dir = ScratchInstall.newWorkFolder("lcsWork");
  }

  /**
   * find takes ArrayList arguments and writes nulls into them, so each test passes its own fresh
   * list.
   */
  private static ArrayList<String> lines(String... l) {
    return new ArrayList<>(Arrays.asList(l));
  }

  @Test
  void lcsLeavesOnlyTheInsertedAndDeletedLines() {
    ArrayList<String> newer = lines("A", "B", "C", "D", "E");
    ArrayList<String> older = lines("A", "C", "X", "E");
    // A, C and E match, giving 3; B and D stay in newer as inserts and X stays in older as a
    // delete.
    assertEquals(3, LongestCommonSubseqString.find(newer, older, dir.resolve("small.cmp").toString()));
    assertEquals(Arrays.asList(null, "B", null, "D", null), newer);
    assertEquals(Arrays.asList(null, null, "X", null), older);
  }

  @Test
  void lcsOverSeveralMatrixPagesMatchesLikeOnOnePage() {
    // more than 1000 new lines: the matrix rows are paged out to files and read back in the trace
    ArrayList<String> newer = new ArrayList<>();
    ArrayList<String> older = new ArrayList<>();
    for (int i = 0; i < 2500; i++) {
      newer.add("line " + i);
      if (i % 700 != 0) {
        older.add("line " + i);
      }
      if (i == 1500) {
        older.add("old only");
      }
    }
    // Every older line but "old only" matches: 2497 - 1 = 2496.
    int common = older.size() - 1;
    assertEquals(common, LongestCommonSubseqString.find(newer, older, dir.resolve("paged.cmp").toString()));
    ArrayList<String> leftNew = new ArrayList<>();
    for (String s : newer) {
      if (s != null) {
        leftNew.add(s);
      }
    }
    // Only the four lines left out of older stay unmatched in newer.
    assertEquals(Arrays.asList("line 0", "line 700", "line 1400", "line 2100"), leftNew);
    assertEquals(1, older.stream().filter(s -> s != null).count());
    assertTrue(older.contains("old only"));
  }

  @Test
  void lcsCarriesTheLastRowOfAPageIntoTheNextPage() {
    // 1001 new lines: the last one starts a second matrix page; the best match lies on the first page
    ArrayList<String> newer = new ArrayList<>();
    // older is "z" followed by a0..a999, and newer is a0..a999 followed by "z". The 1000 a-lines
    // are the longest match, so the z lines, first in one list and last in the other, stay
    // unmatched.
    ArrayList<String> older = lines("z");
    for (int i = 0; i < 1000; i++) {
      newer.add("a" + i);
      older.add("a" + i);
    }
    newer.add("z");
    assertEquals(1000, LongestCommonSubseqString.find(newer, older, dir.resolve("carry.cmp").toString()));
    assertEquals("z", newer.get(1000));
    assertEquals("z", older.get(0));
  }

  @Test
  void wildCardsMatchWholeNamesIgnoringCaseUnlessAsked() {
    WildCardFilter w = new WildCardFilter();
    // Expected rules: * matches any run and % one character; a pattern ending ".*" also matches a
    // name without a dot; the match starts at the name's first character; and case is ignored
    // until setCaseSensitive(true).
    assertTrue(w.test("PAYROLL.cbl", "pay*"));
    assertTrue(w.test("ABC.jcl", "A%C.jcl"));
    assertTrue(w.test("PROG1", "PROG1.*"));
    assertTrue(w.test("MEMBER", "*.*"));
    assertFalse(w.test("XPAYROLL.cbl", "PAY*"));
    assertFalse(w.test("AB.jcl", "A?C.jcl"));
    w.setCaseSensitive(true);
    assertFalse(w.test("payroll.cbl", "PAY*"));
  }

  @Test
  void dateTestsCompareOnlyTheGivenPartOfTheFileDate() {
    WildDateFilter d = new WildDateFilter();
    // The file date is compared only over the length the pattern gives, * is a wild card, gt means
    // the file date is later than the pattern, and an unknown operator such as "before" yields
    // false.
    String file = "2023-05-17 10:42:00";
    assertTrue(d.test(file, "2023-05-17", "eq"));
    assertTrue(d.test(file, "2023-05-*", "eq"));
    assertFalse(d.test(file, "2023-05-17", "ne"));
    assertTrue(d.test(file, "2023-05-16", "gt"));
    assertFalse(d.test(file, "2023-05-17", "gt"));
    assertTrue(d.test(file, "2023-05-17", "ge"));
    assertTrue(d.test(file, "2023-06-01", "lt"));
    assertTrue(d.test(file, "2023-05-17", "le"));
    assertFalse(d.test(file, "2023-05-17", "before"));
  }
}
