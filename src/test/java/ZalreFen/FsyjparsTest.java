/*
 * Runs fsyjpars.main on drill-down bundles and checks the member files under a new destination
 * folder. Member headers match MEMBER= in either case, a backslash in a member name creates a
 * subfolder, and a destination that already exists is refused.
 */
package ZalreFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FsyjparsTest {

  @TempDir Path tmp;

  @Test
  void splitsADrillDownBundleIntoMemberFiles() throws Exception {
    Path src = Files.write(tmp.resolve("report.drl"),
        ("MEMBER=drl/index.htm\n<html>\na longer data line\nmember=x.txt\nab\n").getBytes(StandardCharsets.ISO_8859_1));
    Path dest = tmp.resolve("out");

    fsyjpars.main(new String[] {src.toString(), dest.toString()});

    // readAllLines strips the line ends, so only the text of each line is checked, not whether LF
    // or CR LF was written.
    assertEquals(List.of("<html>", "a longer data line"), Files.readAllLines(dest.resolve("drl/index.htm")));
    assertEquals(List.of("ab"), Files.readAllLines(dest.resolve("x.txt")));
  }

  @Test
  void writesAMemberNamedWithBackslashesIntoItsFolder() throws Exception {
    Path src = Files.write(tmp.resolve("report.drl"),
        "MEMBER=drl\\page.htm\nx\n".getBytes(StandardCharsets.ISO_8859_1));
    Path dest = tmp.resolve("out");

    fsyjpars.main(new String[] {src.toString(), dest.toString()});

    assertEquals(List.of("x"), Files.readAllLines(dest.resolve("drl").resolve("page.htm")));
  }

  @Test
  void refusesAnExistingDestination() throws Exception {
    Path src = Files.write(tmp.resolve("b.drl"), "MEMBER=a.txt\nx\n".getBytes(StandardCharsets.ISO_8859_1));
    assertThrows(RuntimeException.class, () -> fsyjpars.main(new String[] {src.toString(), tmp.toString()}));
    // The member would have been written straight into tmp, so its absence shows the refusal
    // happens before any member is written.
    assertTrue(Files.notExists(tmp.resolve("a.txt")));
  }
}
