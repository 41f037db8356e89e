package run;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The wild card rule the rename, paste, import and quick search jobs select files by: the cases
 * beyond the basic ones in fileManagers.CompareAndFilterRulesTest.
 */
class WildCardFilterTest {

  private final WildCardFilter filter = new WildCardFilter();

  @Test
  void starRetriesLaterOccurrencesButTheWholeNameMustMatch() {
    assertTrue(filter.test("abab", "*b"));
    assertTrue(filter.test("xaxb", "*a*b"));
    assertTrue(filter.test("PAY", "PAY*"));
    assertFalse(filter.test("a.cbl.bak", "*.cbl"));
  }

  @Test
  void singleCharacterWildcardsTakeExactlyOne() {
    assertFalse(filter.test("ABBC.jcl", "A%C.jcl"));
    assertFalse(filter.test("AC.jcl", "A?C.jcl"));
  }

  @Test
  void trailingDotStarIsNotAPrefixMatch() {
    assertFalse(filter.test("PROG12", "PROG1.*"));
    assertTrue(filter.test("PROG1.cbl", "PROG1.*"));
  }

  @Test
  void missingNameOrPatternMatchesNothing() {
    assertFalse(filter.test(null, "*"));
    assertFalse(filter.test("a", null));
  }
}
