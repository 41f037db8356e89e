package codeSet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import run.Install;
import testsupport.ScratchInstall;

/** Tools > EBCDIC to ASCII / ASCII to EBCDIC (K1): the converter the menu hands the file to, and its tables. */
class CodeSetConvertTest {

  @TempDir Path tmp;

  @BeforeAll
  static void tables() {
    ScratchInstall.home();
    Install.setCodeSetTables();
  }

  private static byte[] bytes(int... b) {
    byte[] r = new byte[b.length];
    for (int i = 0; i < b.length; i++) {
      r[i] = (byte) b[i];
    }
    return r;
  }

  @Test
  void asciiLinesBecomeBlankPaddedEbcdicRecordsAndComeBack() throws Exception {
    Path ascii = Files.write(tmp.resolve("PAY.txt"), "HELLO\r\nAb 1\n".getBytes(StandardCharsets.ISO_8859_1));
    Path ebcdic = tmp.resolve("PAY.ebc");

    new CodeSetConvert().aeFile(null, ascii.toString(), ebcdic.toString(), 6);
    assertArrayEquals(bytes(0xC8, 0xC5, 0xD3, 0xD3, 0xD6, 0x40, 0xC1, 0x82, 0x40, 0xF1, 0x40, 0x40),
        Files.readAllBytes(ebcdic));

    // EBCDIC has no line ends: records are cut by length, and each gets CR LF
    Path back = tmp.resolve("PAY.asc");
    new CodeSetConvert().eaFile(null, ebcdic.toString(), back.toString(), 6);
    assertEquals("HELLO \r\nAb 1  \r\n", Files.readString(back, StandardCharsets.ISO_8859_1));
  }

  @Test
  void tablesMapPrintableAsciiBothWays() {
    CodeSetTables tb = Install.getCodeSetTables();
    for (char c = 0x20; c < 0x7F; c++) {
      assertEquals(c, (char) tb.eatab[tb.aetab[c]], "round trip of '" + c + "'");
    }
    CodeSetConvert cnv = new CodeSetConvert();
    assertEquals("\u00C1\u00F0\u0040\u00AD\u00BD\u005B\u007D\u0025\u0005", cnv.aeBuffer("A0 []$'\n\t"));
    assertEquals("a9#", cnv.eaBuffer("\u0081\u00F9\u007B"));
    // codes without a mapping
    assertEquals("\u0007", cnv.aeBuffer("\u0080"));
    assertEquals("\u007F", cnv.eaBuffer("\u00FF"));
  }
}
