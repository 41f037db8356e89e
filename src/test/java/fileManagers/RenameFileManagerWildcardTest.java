/*
 * Checks RenameFileManager.assignFromWildCard, which maps a file and a "Rename To" pattern to the
 * new file, or to null when the pattern cannot be applied. to() reduces the result to a name
 * relative to the folder d, so the asserts compare plain names.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.ScratchInstall;

/** How Rename Files turns each selected file and the "Rename To" pattern into the new name (B12). */
class RenameFileManagerWildcardTest {

  static File dir;
  final RenameFileManager manager = new RenameFileManager();

  @BeforeAll
  static void install() {
    // d is never created here; the tests only compare the names built in it.
    dir = ScratchInstall.home().resolve("d").toFile();
  }

  private String to(String name, String pattern) {
    File f = manager.assignFromWildCard(new File(dir, name), pattern);
    return f == null ? null : dir.toPath().relativize(f.toPath()).toString();
  }

  @Test
  void repairReplacesSpaces() {
    // "&repair" turns each space of the name into an underscore.
    assertEquals("my_old_file.txt", to("my old file.txt", "&repair"));
  }

  @Test
  void patternWithoutStarIsTheNewNameOrDropsTheExtension() {
    assertEquals("new.txt", to("a.txt", "new.txt"));
    // "." and "*." both drop the extension, leaving "a".
    assertEquals("a", to("a.txt", "."));
    assertEquals("a", to("a.txt", "*."));
  }

  @Test
  void leadingStarReplacesTheExtensionTrailingStarAddsAPrefix() {
    // A leading star keeps the base name and sets the extension, even for a name without one; a
    // trailing star puts the prefix in front of the whole name.
    assertEquals("a.bak", to("a.txt", "*.bak"));
    assertEquals("README.bak", to("README", "*.bak"));
    assertEquals("old_a.txt", to("a.txt", "old_*"));
  }

  @Test
  void otherPatternsCannotBeDecoded() {
    // A star in the middle, or one at both ends, gives null.
    assertNull(to("a.txt", "*a*"));
    assertNull(to("a.txt", "x*y"));
  }
}
