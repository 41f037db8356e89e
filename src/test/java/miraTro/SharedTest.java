/*
 * Calls the two Shared converters on files in a temporary folder, checking the bytes written, and
 * the BadFileException thrown for input that fails their checks.
 */
package miraTro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tools > Convert binary EBCDIC fixed to variable / variable to fixed (K5), as the menu calls them (80-byte records, ".out"). */
class SharedTest {

  @TempDir Path tmp;

  /** An 80-byte EBCDIC record: text (in EBCDIC) padded with blanks 0x40. */
  private static byte[] record(byte... text) {
    byte[] rec = new byte[80];
    Arrays.fill(rec, (byte) 0x40);
    System.arraycopy(text, 0, rec, 0, text.length);
    return rec;
  }

  private static byte[] join(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      out.writeBytes(p);
    }
    return out.toByteArray();
  }

  private static final byte[] JOB = {(byte) 0x61, (byte) 0x61, (byte) 0xD1, (byte) 0xD6, (byte) 0xC2}; // "//JOB"
  private static final byte[] STEP = {(byte) 0x40, (byte) 0xE2, (byte) 0xE3}; // " ST"
  private static final byte[] LF = {(byte) 0x25};

  @Test
  void fixedRecordsLoseTrailingBlanksAndGainALineFeedAndComeBack() throws Exception {
    Path fix = Files.write(tmp.resolve("PAY.bin"), join(record(JOB), record(STEP)));
    // The output path is the input path plus .out, as the menu names it.
    Shared.convertEbcdicFixToEbcdicVar(fix.toString(), fix + ".out", 80, true);
    Path var = tmp.resolve("PAY.bin.out");
    // Each 80-byte record loses its trailing 0x40 blanks and is followed by LF.
    assertArrayEquals(join(JOB, LF, STEP, LF), Files.readAllBytes(var));

    Shared.convertEbcdicVarToEbcdicFix(var.toString(), var + ".out", 80);
    // Converting back pads each line to 80 bytes again, so the round trip restores the original
    // file.
    assertArrayEquals(Files.readAllBytes(fix), Files.readAllBytes(tmp.resolve("PAY.bin.out.out")));
  }

  @Test
  void variableRecordsAreCutOrPaddedAndTheLastNeedsNoLineFeed() throws Exception {
    byte[] longRec = new byte[90];
    Arrays.fill(longRec, (byte) 0xC1);
    Path var = Files.write(tmp.resolve("V.txt"), join(longRec, LF, STEP));
    Shared.convertEbcdicVarToEbcdicFix(var.toString(), var + ".out", 80);
    // The 90-byte record is cut to its first 80 bytes, and STEP, last and without LF, is still
    // padded to a full record.
    assertArrayEquals(join(Arrays.copyOf(longRec, 80), record(STEP)), Files.readAllBytes(tmp.resolve("V.txt.out")));
  }

  @Test
  void fileThatIsNotFixedIsRefusedBeforeAnythingIsWritten() throws Exception {
    // 83 bytes do not split into whole 80-byte records.
    Path odd = Files.write(tmp.resolve("ODD.bin"), join(record(JOB), STEP));
    assertThrows(BadFileException.class, () -> Shared.convertEbcdicFixToEbcdicVar(odd.toString(), odd + ".out", 80, true));
    // A fixed record that contains LF is refused as well.
    Path withLf = Files.write(tmp.resolve("LF.bin"), record(join(JOB, LF)));
    assertThrows(BadFileException.class, () -> Shared.convertEbcdicFixToEbcdicVar(withLf.toString(), withLf + ".out", 80, true));
    // Neither refused conversion creates its output file.
    assertFalse(Files.exists(tmp.resolve("ODD.bin.out")));
    assertFalse(Files.exists(tmp.resolve("LF.bin.out")));
    // A missing input file also ends in BadFileException.
    assertThrows(BadFileException.class, () -> Shared.convertEbcdicVarToEbcdicFix(tmp.resolve("NONE").toString(), tmp.resolve("N.out").toString(), 80));
  }
}
