/*
 * Runs fzhbpars.main on bundle files written to a temporary folder and checks the member files it
 * creates under a destination that must not yet exist. A member starts at a line whose member=
 * prefix may be in either case and names its path relative to the destination. The expected bytes
 * show the .htm member written with CR LF line ends, while the .gif member keeps its LF ends and
 * gets none after its last line.
 */
package PrineNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FzhbparsTest {

  @TempDir Path tmp;

  @Test
  void splitsMembersIntoFilesWithTheirLineEnds() throws Exception {
    Path src = tmp.resolve("bundle.rmd");
    // ISO-8859-1 writes one byte per character, so the expected byte arrays can be compared
    // exactly.
    Files.write(src, ("member=r001/index.htm\n<html>\nbody\nMEMBER=img/logo.gif\nAB\nCD\n")
        .getBytes(StandardCharsets.ISO_8859_1));
    Path dest = tmp.resolve("out");

    fzhbpars.main(new String[] {src.toString(), dest.toString()});

    assertArrayEquals("<html>\r\nbody\r\n".getBytes(StandardCharsets.ISO_8859_1),
        Files.readAllBytes(dest.resolve("r001/index.htm")));
    assertArrayEquals("AB\nCD".getBytes(StandardCharsets.ISO_8859_1),
        Files.readAllBytes(dest.resolve("img/logo.gif")));
  }

  @Test
  void keepsEmptyLinesAndALastLineWithoutLineFeed() throws Exception {
    Path src = tmp.resolve("bundle.rmd");
    // An empty line sits inside each member and the source ends without a line feed, so both must
    // survive the split.
    Files.write(src, ("member=r001/index.htm\na\n\nb\nMEMBER=img/logo.gif\nA\n\nB")
        .getBytes(StandardCharsets.ISO_8859_1));
    Path dest = tmp.resolve("out");

    fzhbpars.main(new String[] {src.toString(), dest.toString()});

    assertArrayEquals("a\r\n\r\nb\r\n".getBytes(StandardCharsets.ISO_8859_1),
        Files.readAllBytes(dest.resolve("r001/index.htm")));
    assertArrayEquals("A\n\nB".getBytes(StandardCharsets.ISO_8859_1),
        Files.readAllBytes(dest.resolve("img/logo.gif")));
  }

  @Test
  void refusesAnExistingDestination() throws Exception {
    Path src = Files.write(tmp.resolve("b.rmd"), "member=a.txt\nx\n".getBytes(StandardCharsets.ISO_8859_1));
    // JUnit has already created tmp, so using it as the destination must throw.
    assertThrows(RuntimeException.class, () -> fzhbpars.main(new String[] {src.toString(), tmp.toString()}));
  }
}
