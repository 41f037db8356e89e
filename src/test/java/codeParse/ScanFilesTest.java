/*
 * Checks ScanFiles end to end by starting it in a child JVM whose working folder is a fresh
 * directory, since the program writes ScanFiles.results there. The list file gives the project
 * root on its first line and relative source paths after it. For each source that contains a
 * SelectionAdapter, a results file at the same relative path lists the class, anonymous class and
 * method headers, each with a four-digit depth and one plus per level. removeCommentsToFile is
 * also called directly on a string.
 */
package codeParse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ScanFilesTest {

  @TempDir Path tmp;

  /** Runs the program as a user would, in its own JVM started in dir (it writes ./ScanFiles.results). */
  private static String run(Path dir, String... args) throws Exception {
    // Uses the same java binary and class path as the test run, so the child loads the ScanFiles
    // under test.
    List<String> cmd = new java.util.ArrayList<>(List.of(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), "codeParse.ScanFiles"));
    cmd.addAll(List.of(args));
    // Error output is merged and all of it is read before waitFor, so the child cannot stall on a
    // full pipe.
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // Fails the test if the child has not ended within 60 seconds.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return out;
  }

  @Test
  @Timeout(120)
  void writesTheCodeBlocksOfFilesThatHoldSelectionAdapters() throws Exception {
    Path proj = Files.createDirectories(tmp.resolve("proj/pk"));
    Files.writeString(proj.resolve("Bar.java"), "package pk;\n\npublic class Bar {\n"
        + "  private SelectionAdapter listener = new SelectionAdapter() {\n"
        + "    public void widgetSelected(SelectionEvent e) {\n      done = true;\n    }\n  };\n\n"
        + "  public int add(int a, int b) {\n    return a + b;\n  }\n}\n");
    Files.writeString(proj.resolve("Foo.java"), "package pk;\n\npublic class Foo {\n  private int n;\n}\n");
    Path list = Files.writeString(tmp.resolve("list.txt"), tmp.resolve("proj") + "\npk/Foo.java\npk/Bar.java\n");
    Path run = Files.createDirectories(tmp.resolve("run"));

    run(run, list.toString());

    Path results = run.resolve("ScanFiles.results/pk");
    // The anonymous class header appears twice, once as a depth 0001 block and once marked ==>.
    // Bodies such as done = true and return a + b are dropped, and every header after the class
    // line loses the space before its brace.
    assertEquals(List.of("0000 + public class Bar {",
        "0001 ++ private SelectionAdapter listener = new SelectionAdapter(){",
        "0001 ++ ==> private SelectionAdapter listener = new SelectionAdapter(){",
        "0002 +++ public void widgetSelected(SelectionEvent e){",
        "0001 ++ public int add(int a, int b){"), Files.readAllLines(results.resolve("Bar.java")));
    // a file with nothing kept leaves no output
    assertFalse(Files.exists(results.resolve("Foo.java")));
  }

  @Test
  @Timeout(120)
  void keepsTheClassBlockAfterATwoDimensionalArrayLiteral() throws Exception {
    Path proj = Files.createDirectories(tmp.resolve("proj/pk"));
    // The expected output has the same depths as Bar's, so the braces of the array literal must
    // leave the block depth unchanged.
    Files.writeString(proj.resolve("Grid.java"), "package pk;\n\npublic class Grid {\n"
        + "  private int[][] cells = {{1, 2}, {3, 4}};\n"
        + "  private SelectionAdapter listener = new SelectionAdapter() {\n"
        + "    public void widgetSelected(SelectionEvent e) {\n      done = true;\n    }\n  };\n\n"
        + "  public int size() {\n    return cells.length;\n  }\n}\n");
    Path list = Files.writeString(tmp.resolve("list.txt"), tmp.resolve("proj") + "\npk/Grid.java\n");
    Path run = Files.createDirectories(tmp.resolve("run"));

    run(run, list.toString());

    assertEquals(List.of("0000 + public class Grid {",
        "0001 ++ private SelectionAdapter listener = new SelectionAdapter(){",
        "0001 ++ ==> private SelectionAdapter listener = new SelectionAdapter(){",
        "0002 +++ public void widgetSelected(SelectionEvent e){",
        "0001 ++ public int size(){"), Files.readAllLines(run.resolve("ScanFiles.results/pk/Grid.java")));
  }

  @Test
  void removeCommentsToFileKeepsCommentMarkersInsideConstants() throws Exception {
    String src = "String url = \"http://host/*x\"; // note\nchar c = '/'; /* gone */ int n;\n";
    Path out = tmp.resolve("out.java");
    // Here the output goes to the given file instead of to ScanFiles.results.
    new ScanFiles(tmp.toString(), "A.java").removeCommentsToFile(out.toFile(), src);
    assertEquals("String url = \"http://host/*x\"; \nchar c = '/';  int n;\n", Files.readString(out));
  }

  @Test
  @Timeout(120)
  void printsUsageWithoutAListFile() throws Exception {
    // With no arguments, only the usage text is printed and no results folder is made.
    assertTrue(run(tmp).contains("usage: java -jar ScanFiles.jar source_file_list"));
    assertFalse(Files.exists(tmp.resolve("ScanFiles.results")));
  }
}
