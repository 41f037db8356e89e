/*
 * Runs each font database program as its own Java process in a temporary folder and compares the
 * fonts-scaled.dat it writes with the scalable font names an SWT Display reports.
 */
package miraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** CreateAllFontDatabase and CreateFixedFontDatabase, each run as its main in its own folder. */
class FontDatabaseTest {

  @TempDir Path tmp;

  private static List<String> run(Path dir, String program) throws Exception {
    // The child uses this JVM and class path and works in dir, so the .dat file lands there; its
    // output is discarded, and the test fails if it runs longer than 90 seconds.
    Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), program)
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    assertTrue(p.waitFor(90, TimeUnit.SECONDS));
    return Files.readAllLines(dir.resolve("fonts-scaled.dat"));
  }

  private static TreeSet<String> displayFontNames() {
    Display display = new Display();
    TreeSet<String> names = new TreeSet<>();
    // getFontList(null, true) gives the scalable fonts; the TreeSet keeps each name once, sorted.
    for (FontData fd : display.getFontList(null, true)) {
      names.add(fd.getName());
    }
    display.dispose();
    return names;
  }

  @Test
  @Timeout(120)
  void allFontsListsEveryScalableFontNameOnceSorted() throws Exception {
    assertEquals(List.copyOf(displayFontNames()), run(tmp, "miraTro.CreateAllFontDatabase"));
  }

  @Test
  @Timeout(120)
  void fixedFontsListsOnlyTheMonospacedOnes() throws Exception {
    List<String> fixed = run(tmp, "miraTro.CreateFixedFontDatabase");
    TreeSet<String> all = displayFontNames();
    assertFalse(fixed.isEmpty());
    assertTrue(all.containsAll(fixed));
    // The monospaced names must be a non-empty proper subset of all names.
    assertTrue(fixed.size() < all.size(), fixed.toString());
  }
}
