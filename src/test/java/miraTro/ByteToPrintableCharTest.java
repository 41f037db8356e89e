/*
 * Runs ByteToPrintableChar.main on small files in a temporary folder and checks the text it
 * prints.
 */
package miraTro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ByteToPrintableCharTest {

  @TempDir Path tmp;

  /**
   * Swaps System.out for a buffer while main runs and restores it in finally, even if main throws,
   * then returns what was printed.
   */
  private static String run(String... args) {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      ByteToPrintableChar.main(args);
    } finally {
      System.setOut(old);
    }
    return buf.toString();
  }

  @Test
  void decodesTheFirstLineAsOneUtf16Character() throws Exception {
    // A two-byte file is expected to print result=A and length = 2.
    Path ok = Files.write(tmp.resolve("a.bin"), new byte[] {0x00, 0x41});
    String out = run(ok.toString());
    assertTrue(out.contains("result=A"), out);
    assertTrue(out.contains("length = 2"), out);

    // only the bytes up to the first new line are read; three bytes are no UTF-16 character
    Path odd = Files.write(tmp.resolve("b.bin"), new byte[] {0x00, 0x41, 0x0A, 0x00, 0x42});
    out = run(odd.toString());
    assertTrue(out.contains("length = 3"), out);
    assertTrue(out.contains("result=."), out);
  }

  @Test
  void printsUsageWithoutAFile() {
    // With no argument main prints its usage line.
    assertTrue(run().contains("Usage: ByteToPrintChar inFile"));
  }
}
