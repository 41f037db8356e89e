/*
 * Runs ScanFiles.main on a source folder and an output file and checks the import list it writes.
 */
package miraTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanFilesTest {

  @TempDir Path tmp;

  @Test
  void listsTheImportsOfEveryJavaFileOnceSorted() throws Exception {
    Path src = Files.createDirectories(tmp.resolve("src/p"));
    // A.java sits in a subfolder, so the search must recurse; its padded static import is trimmed;
    // B.JAVA is read although its suffix is upper case, and notes.txt is ignored.
    Files.writeString(src.resolve("A.java"), "package p;\nimport java.util.List;\n  import static java.lang.Math.max;  \nclass A {}\n");
    Files.writeString(tmp.resolve("src/B.JAVA"), "import java.util.List;\nimport java.io.File;\n");
    Files.writeString(tmp.resolve("src/notes.txt"), "import not.Java;\n");
    Path out = tmp.resolve("imports.txt");

    ScanFiles.main(new String[] {tmp.resolve("src").toString(), out.toString()});

    // java.util.List, imported in both files, appears once, and the import keyword and the
    // semicolon are dropped.
    assertEquals(List.of("java.io.File", "java.util.List", "static java.lang.Math.max"), Files.readAllLines(out));
  }

  @Test
  void skipsSplitImportsAndStatementsThatOnlyStartWithImport() throws Exception {
    Path src = Files.createDirectories(tmp.resolve("src"));
    Files.writeString(src.resolve("A.java"),
        "import\n    java.util.Map;\nclass A {\n  int x;\n  void f() {\n    importCount = 1;\n  }\n}\n");
    Files.writeString(src.resolve("B.java"), "import java.io.File;\n");
    Path out = tmp.resolve("imports.txt");

    ScanFiles.main(new String[] {src.toString(), out.toString()});

    assertEquals(List.of("java.io.File"), Files.readAllLines(out));
  }

  @Test
  void writesNothingWithoutAnOutputFile() throws Exception {
    // With a folder and no output path, nothing is created in the folder.
    ScanFiles.main(new String[] {tmp.toString()});
    assertTrue(Files.list(tmp).findAny().isEmpty());
  }
}
