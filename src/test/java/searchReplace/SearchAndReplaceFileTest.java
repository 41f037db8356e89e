/*
 * Runs SearchAndReplaceFile.replace on scratch files and checks the number of changed lines it
 * returns, the new file bytes, the archived old copy and the report. The parms helper points every
 * search at one shared scratch folder, with a wildcard of "*". The report is written only when
 * openPwFile is called before replace and closePwPrinter after it.
 */
package searchReplace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.MakeHexToChar;
import testsupport.ScratchInstall;

/** The replace rules of one file: case, hex bytes, line ends, the archived copy and the report. */
@Timeout(60)
class SearchAndReplaceFileTest {

  /**
   * The folder used as both searchDir and searchPath; archived copies are made beneath it.
   */
  static Path dir;

  @BeforeAll
  static void scratch() {
    ScratchInstall.home();
    dir = ScratchInstall.newWorkFolder("replaceWork");
  }

  private static SearchAndReplaceParms parms(String search, String replace, boolean caseSensitive) {
    SearchAndReplaceParms p = new SearchAndReplaceParms();
    p.searchDir = dir.toString();
    p.searchPath = dir.toString();
    p.wildcard1 = "*";
    p.searchString = search;
    p.replaceString = replace;
    p.caseSensitive = caseSensitive;
    return p;
  }

  @Test
  void textReplaceCountsChangedLinesKeepsLineEndsAndArchivesTheOldText() throws Exception {
    Path file = dir.resolve("PAYROLL.cbl");
    String old = "MOVE Total TO total-out.\r\nDISPLAY 'none'.\r\nADD TOTAL TO x.\r\n";
    // ISO_8859_1 writes each character as one byte, so the file's bytes match the string exactly.
    Files.write(file, old.getBytes(StandardCharsets.ISO_8859_1));
    Path report = dir.resolve("report.txt");
    SearchAndReplaceFile sr = new SearchAndReplaceFile();
    SearchAndReplaceParms p = parms("total", "SUM", false);
    sr.openPwFile(report.toFile(), p);

    assertEquals(2, sr.replace(null, file.toFile(), p));
    // Closed before the report is read, so its text is written out.
    sr.closePwPrinter();

    assertEquals("MOVE SUM TO SUM-out.\r\nDISPLAY 'none'.\r\nADD SUM TO x.\r\n",
        new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
    // The untouched original is kept under archive/<name>/<name>.0000.
    assertEquals(old, new String(Files.readAllBytes(dir.resolve("archive/PAYROLL.cbl/PAYROLL.cbl.0000")),
        StandardCharsets.ISO_8859_1));
    String text = new String(Files.readAllBytes(report), StandardCharsets.ISO_8859_1);
    // Report lines carry the line number right-aligned in six places, followed by the old or new
    // text.
    assertTrue(text.contains("     1 old: MOVE Total TO total-out."), text);
    assertTrue(text.contains("     3 new: ADD SUM TO x."), text);
    assertTrue(text.contains("Changed Lines=2"), text);
  }

  @Test
  void caseSensitiveAndHexReplaceTouchOnlyWhatMatchesExactly() throws Exception {
    Path file = dir.resolve("REPORT.cbl");
    Files.write(file, "Total total\n".getBytes(StandardCharsets.ISO_8859_1));
    // Case-sensitive, so only the lower-case "total" matches, giving one changed line.
    assertEquals(1, new SearchAndReplaceFile().replace(null, file.toFile(), parms("total", "sum", true)));
    assertEquals("Total sum\n", new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));

    Path bin = dir.resolve("EBCDIC.dat");
    Files.write(bin, new byte[] {(byte) 0xC1, (byte) 0xC2, 0x0A, (byte) 0xC1, 0x40});
    // With hexSearch and hexReplace, the two search bytes are replaced by one, so the first line
    // shrinks by a byte; the lone leading byte on the second line has no partner and stays.
    SearchAndReplaceParms p = parms(MakeHexToChar.makeChar("c1c2"), MakeHexToChar.makeChar("f1"), false);
    p.hexSearch = true;
    p.hexReplace = true;
    assertEquals(1, new SearchAndReplaceFile().replace(null, bin.toFile(), p));
    assertArrayEquals(new byte[] {(byte) 0xF1, 0x0A, (byte) 0xC1, 0x40}, Files.readAllBytes(bin));
  }

  @Test
  void anEmptySearchStringChangesNothing() throws Exception {
    Path file = dir.resolve("EMPTY.cbl");
    Files.write(file, "abc\n".getBytes(StandardCharsets.ISO_8859_1));
    // An empty search string matches nothing, changes no line and creates no archive folder.
    assertEquals(0, new SearchAndReplaceFile().replace(null, file.toFile(), parms("", "x", false)));
    assertEquals("abc\n", new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
    assertFalse(Files.exists(dir.resolve("archive/EMPTY.cbl")));
  }
}
