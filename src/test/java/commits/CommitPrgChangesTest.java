/*
 * Exercises the numbered copies that CommitPrgChanges and AdjustArchiveManager keep under a file's
 * sibling archive folder, and the way RefreshFromArchive brings a log back from them. Each test
 * writes real files into one scratch work folder made once in scratch(). It then calls the
 * archiving methods and checks which .NNNN copies exist and what each holds. The copy helper
 * builds the paths the assertions expect, so its layout has to match the layout the archiving code
 * writes. One test lowers the static Install.archiveFileLimit and puts it back in a finally block,
 * because every test shares that static.
 */
package commits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.AdjustArchiveManager;
import fileManagers.RefreshFromArchive;
import run.Install;
import testsupport.ScratchInstall;

/**
 * The archive CommitPrgChanges keeps, <dir>/archive/<name>/<name>.NNNN with .0000 the newest, as
 * the first-commit readers use it: AdjustArchiveManager and RefreshFromArchive carry every undo and
 * redo log through it.
 */
@Timeout(60)
class CommitPrgChangesTest {

  /**
   * Work folder shared by all tests; each test uses its own file names in it, so their archives do
   * not meet.
   */
  static Path dir;

  @BeforeAll
  static void scratch() {
    ScratchInstall.home();
    dir = ScratchInstall.newWorkFolder("archiveWork");
  }

  /**
   * Reads the whole file as UTF-8, the charset the tests write with, so contents compare as exact
   * strings.
   */
  private static String read(Path p) throws Exception {
    return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
  }

  /**
   * Builds <parent>/archive/<name>/<name>.NNNN, with the sequence padded to four digits; for
   * example, dir/PAYROLL.cbl with seq 1 gives dir/archive/PAYROLL.cbl/PAYROLL.cbl.0001.
   */
  private static Path copy(Path file, int seq) {
    String name = file.getFileName().toString();
    return file.resolveSibling("archive").resolve(name).resolve(name + String.format(".%04d", seq));
  }

  @Test
  void anUndoLogGoesIntoTheArchiveAndComesBackFromIt() throws Exception {
    Path log = dir.resolve("~UndoPasteFileList.txt");
    Files.write(log, "pastkeep first\n".getBytes(StandardCharsets.UTF_8));
    AdjustArchiveManager adjust = new AdjustArchiveManager();

    // With replace false the log is moved, not copied: the working file is gone and copy .0000
    // holds its content.
    adjust.adjustArchive(null, log.toFile(), false);
    assertFalse(Files.exists(log));
    assertEquals("pastkeep first\n", read(copy(log, 0)));

    // Refreshing returns true and writes the content of copy .0000 back to the log's own path.
    assertTrue(new RefreshFromArchive().refreshFromArchive(null, log.toString(), false));
    assertEquals("pastkeep first\n", read(log));

    // replace: the entry the log came from is swapped for the new log, not stacked on it
    Files.write(log, "pastkeep second\n".getBytes(StandardCharsets.UTF_8));
    // With replace true the newer content overwrites .0000, and no .0001 appears.
    adjust.adjustArchive(null, log.toFile(), true);
    assertEquals("pastkeep second\n", read(copy(log, 0)));
    assertFalse(Files.exists(copy(log, 1)));

    // an emptied log leaves the archive
    assertTrue(new RefreshFromArchive().refreshFromArchive(null, log.toString(), false));
    // An empty log, archived with replace, removes both the working file and its .0000 entry.
    Files.write(log, new byte[0]);
    adjust.adjustArchive(null, log.toFile(), true);
    assertFalse(Files.exists(log));
    assertFalse(Files.exists(copy(log, 0)));
  }

  @Test
  void theNewestCopyIsFirstAndTheLimitDropsTheOldest() throws Exception {
    Path prog = dir.resolve("PAYROLL.cbl");
    // The old limit is saved so the finally block can restore it for the other tests.
    int limit = Install.archiveFileLimit;
    // With a limit of 2, archiving v1, v2 and v3 keeps v3 at .0000 and v2 at .0001, and v1 is
    // dropped.
    Install.archiveFileLimit = 2;
    try {
      CommitPrgChanges commit = new CommitPrgChanges();
      for (String version : new String[] {"v1", "v2", "v3"}) {
        Files.write(prog, version.getBytes(StandardCharsets.UTF_8));
        commit.archiveSource(null, null, prog.toFile());
      }
      // getArchiveFile reports the copy just written, which is always .0000.
      assertEquals(copy(prog, 0).toFile(), commit.getArchiveFile());
      assertEquals("v3", read(copy(prog, 0)));
      assertEquals("v2", read(copy(prog, 1)));
      assertFalse(Files.exists(copy(prog, 2)));

      // archiveRemove drops the newest copy and shifts the rest down, so v2 moves from .0001 to
      // .0000.
      commit.archiveRemove(null, prog.toFile());
      assertEquals("v2", read(copy(prog, 0)));
      assertFalse(Files.exists(copy(prog, 1)));
    } finally {
      Install.archiveFileLimit = limit;
    }

    // the FTP updates log is archived beside itself (archive folder name "")
    Path updates = dir.resolve("updates.log");
    Files.write(updates, "sent".getBytes(StandardCharsets.UTF_8));
    CommitPrgChanges beside = new CommitPrgChanges();
    beside.setarchiveDest0("");
    beside.archiveSource(null, null, updates.toFile());
    // The copy has no archive/<name> folders around it, only the .0000 suffix.
    assertEquals("sent", read(dir.resolve("updates.log.0000")));
  }

  @Test
  void aFileThatIsNotThereIsNotArchived() throws Exception {
    File missing = dir.resolve("GONE.cbl").toFile();
    CommitPrgChanges commit = new CommitPrgChanges();
    // A missing source leaves getArchiveFile null and makes no archive folder for that name.
    commit.archiveSource(null, null, missing);
    assertNull(commit.getArchiveFile());
    assertFalse(new File(dir.toFile(), "archive" + File.separator + "GONE.cbl").exists());
  }
}
