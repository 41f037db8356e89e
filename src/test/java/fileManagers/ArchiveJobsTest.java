/*
 * Drives the program's archive jobs against a scratch work folder whose src folder holds small
 * text files and an archive sub-folder of numbered copies. Each job runs on its own thread,
 * started either through a tree popup handler or an Edit menu item. Its dialogs are answered
 * through JobUi and AppDriver, and the test then checks the files on disk. Every test shares the
 * one started program and the src folder; each test mostly uses its own file names, and the tests
 * that touch PAYROLL.cbl's copy write that copy again themselves.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.TreeContextMenu;
import run.ArchiveRenameService;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Undo and redo of a delete, the archive view and the archive synchronisation (H1, H2, H5, H7). */
@Timeout(300)
class ArchiveJobsTest {

  /**
   * The scratch src folder, shared by every test; copy() builds the paths of archived copies
   * beneath it.
   */
  static Path src;

  @BeforeAll
  static void startProgram() throws Exception {
    // The scratch home is set up first; only then is the work folder made and the program started
    // on it.
    ScratchInstall.home();
    Path work = ScratchInstall.newWorkFolder("work");
    src = Files.createDirectories(work.resolve("src"));
    Files.write(src.resolve("PAYROLL.cbl"), "MOVE A TO B.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("REPORT.cbl"), "DISPLAY Y.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("RESTORE.cbl"), "NEW TEXT.\n".getBytes(StandardCharsets.ISO_8859_1));
    // RESTORE.cbl gets one archived copy, 0000, with older text than the file, so the restore test
    // has a known copy to bring back.
    Files.createDirectories(copy("RESTORE.cbl", 0).getParent());
    Files.write(copy("RESTORE.cbl", 0), "OLD TEXT.\n".getBytes(StandardCharsets.ISO_8859_1));
    // Opening the work folder's sub-folders into the main tree is what lets JobUi.node find "src"
    // and its files.
    AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  /**
   * Path of the seq-th archived copy of name, with the number padded to four digits:
   * copy("REPORT.cbl", 0) gives src/archive/REPORT.cbl/REPORT.cbl.0000.
   */
  static Path copy(String name, int seq) {
    return src.resolve("archive").resolve(name).resolve(name + String.format(".%04d", seq));
  }

  @Test
  void aDeletedFileIsArchivedAndUndoAndRedoDeleteBringItBackAndTakeItAgain() throws Exception {
    TreeData node = JobUi.node("src", "REPORT.cbl");
    // The delete handler runs on a job thread because it waits for its confirmation window, and
    // this thread presses that window's "Yes".
    Thread job = JobUi.launch(() -> TreeContextMenu.deleteProgram(null, node, Install.getMainPanelsDirector().getContextMenu()));
    AppDriver.press(JobUi.shell("Delete File Confirmation"), "Yes");
    JobUi.join(job);
    assertFalse(Files.exists(src.resolve("REPORT.cbl")));
    // Deleting is expected to move the file into the archive as copy 0000 with its text unchanged.
    assertEquals("DISPLAY Y.\n", new String(Files.readAllBytes(copy("REPORT.cbl", 0)), StandardCharsets.ISO_8859_1));

    // Undo Delete must bring back the same text and remove the archived copy; jobsDone waits for
    // the job queue before the file is read.
    AppDriver.menu(AppDriver.mainShell(), "Edit", "Undo Delete");
    AppDriver.waitFor("the file back", () -> Files.exists(src.resolve("REPORT.cbl")));
    AppDriver.jobsDone();
    assertEquals("DISPLAY Y.\n", new String(Files.readAllBytes(src.resolve("REPORT.cbl")), StandardCharsets.ISO_8859_1));
    assertFalse(Files.exists(copy("REPORT.cbl", 0)));

    // Redo Delete asks for confirmation again, and after it the file is archived once more as copy
    // 0000.
    AppDriver.menu(AppDriver.mainShell(), "Edit", "Redo Delete");
    AppDriver.press(JobUi.shell("Delete File Confirmation"), "Yes");
    AppDriver.waitFor("the file gone again", () -> !Files.exists(src.resolve("REPORT.cbl")));
    AppDriver.jobsDone();
    assertTrue(Files.exists(copy("REPORT.cbl", 0)));
  }

  @Test
  void viewArchiveShowsTheArchivedCopies() throws Exception {
    // PAYROLL.cbl's copy is written here so the archive view has something to list; closeView
    // waits until the file name shows in the view's tree.
    Files.createDirectories(copy("PAYROLL.cbl", 0).getParent());
    Files.write(copy("PAYROLL.cbl", 0), "MOVE OLD TO B.\n".getBytes(StandardCharsets.ISO_8859_1));
    TreeData node = JobUi.node("src", "PAYROLL.cbl");
    JobUi.join(JobUi.launch(() -> TreeContextMenu.viewFileArchive(null, node, null)));
    JobUi.closeView("View File Archive", "PAYROLL.cbl");
  }

  @Test
  void restoreReplacesTheFileWithTheChosenArchivedCopy() throws Exception {
    Path prog = src.resolve("RESTORE.cbl");
    TreeData node = JobUi.node("src", "RESTORE.cbl");
    Thread job = JobUi.launch(() -> TreeContextMenu.restoreProgram(null, node, null));
    // The restore job lists the archived copies in a selection window; the test waits for the
    // copy's name in the tree text, since find would return null before it is listed.
    org.eclipse.swt.widgets.Shell select = JobUi.shell("Selection Interface Screen");
    org.eclipse.swt.widgets.Tree tree = JobUi.all(select, org.eclipse.swt.widgets.Tree.class).get(0);
    AppDriver.waitFor("the archived copy listed", () -> JobUi.treeText(select).contains("RESTORE.cbl.0000"));
    // On the display thread: select the item, fire a Selection event carrying it so the window's
    // listener records the pick, then fire the tree popup's "Select" item.
    JobUi.ui(() -> {
      org.eclipse.swt.widgets.TreeItem hit = find(tree.getItems(), "RESTORE.cbl.0000");
      tree.setSelection(hit);
      org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
      e.item = hit;
      tree.notifyListeners(org.eclipse.swt.SWT.Selection, e);
      for (org.eclipse.swt.widgets.MenuItem mi : tree.getMenu().getItems()) {
        if (mi.getText().equals("Select")) {
          mi.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
          break;
        }
      }
      return null;
    });
    // The restore first shows a message window warning that the current text will be lost, then a
    // Confirm Dialog; the job ends only after both are answered.
    assertTrue(JobUi.answer("Error", "OK").contains("current copy of RESTORE.cbl will be be lost"));
    AppDriver.press(JobUi.shell("Confirm Dialog"), "Confirm");
    JobUi.join(job);
    // The file now holds the archived copy's older text.
    assertEquals("OLD TEXT.\n", new String(Files.readAllBytes(prog), StandardCharsets.ISO_8859_1));
  }

  /**
   * Depth-first search of items and all their children for the first item whose text equals text;
   * returns null if none. It must be called on the display thread.
   */
  static org.eclipse.swt.widgets.TreeItem find(org.eclipse.swt.widgets.TreeItem[] items, String text) {
    for (org.eclipse.swt.widgets.TreeItem i : items) {
      if (i.getText().equals(text)) {
        return i;
      }
      org.eclipse.swt.widgets.TreeItem hit = find(i.getItems(), text);
      if (hit != null) {
        return hit;
      }
    }
    return null;
  }

  @Test
  void theArchiveRenamePadsOldCopiesAndRewritesEachHistoryReferenceOnce() throws Exception {
    // An "old" folder beside src holds unpadded archived copies numbered 1, 10, 11 and 12, and a
    // history file refers to each of them by path.
    Path old = Files.createDirectories(src.getParent().resolve("old/archive/OLD.cbl"));
    List<String> refs = new ArrayList<>();
    List<String> padded = new ArrayList<>();
    // For each number, the file name and the reference as they stand, plus the padded reference
    // the rename is expected to write: 12 gives OLD.cbl.12 and OLD.cbl.0012.
    for (int seq : new int[] {1, 10, 11, 12}) {
      Files.write(old.resolve("OLD.cbl." + seq), "x\n".getBytes(StandardCharsets.ISO_8859_1));
      refs.add("delete /old/archive/OLD.cbl/OLD.cbl." + seq);
      padded.add(String.format("delete /old/archive/OLD.cbl/OLD.cbl.%04d", seq));
    }
    // The rename is expected to rewrite this history file in place; comparing it line for line
    // with the padded list fails if a reference is left unpadded or padded twice.
    Path log = Files.write(Install.historyDir.toPath().resolve("oldArchiveRefs.txt"), refs);
    org.eclipse.swt.widgets.Shell main = AppDriver.mainShell();
    // The rename shows progress under the main shell, so it is called on the display thread.
    AppDriver.ui(() -> ArchiveRenameService.recursiveRenameArchiveWithProgress(main, src.getParent().resolve("old").toFile()));
    assertTrue(Files.exists(old.resolve("OLD.cbl.0012")));
    assertEquals(padded, Files.readAllLines(log));
  }

  @Test
  void synchronizeArchiveDeletesOnlyTheArchivesOfVanishedFiles() throws Exception {
    // GONE.cbl has an archive but no file in src, PAYROLL.cbl has both, and ~UndoPasteFileList.txt
    // is a plain file inside the archive folder.
    Files.createDirectories(copy("GONE.cbl", 0).getParent());
    Files.write(copy("GONE.cbl", 0), "x\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.createDirectories(copy("PAYROLL.cbl", 0).getParent());
    Files.write(copy("PAYROLL.cbl", 0), "MOVE OLD TO B.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("archive/~UndoPasteFileList.txt"), "log\n".getBytes(StandardCharsets.ISO_8859_1));
    TreeData node = JobUi.node("src");
    Thread job = JobUi.launch(() -> TreeContextMenu.syncArchive(null, node, null));
    AppDriver.press(JobUi.shell("Confirm Dialog"), "Confirm");
    // The job reports the count of deleted archives in a message window that must be answered
    // before the job can end and be joined.
    assertTrue(JobUi.answer("Error", "OK").contains("Number of archives deleted="));
    JobUi.join(job);
    // Only the archive of the vanished file goes; the copy of an existing file and the plain file
    // in the archive stay.
    assertFalse(Files.exists(src.resolve("archive/GONE.cbl")));
    assertTrue(Files.exists(copy("PAYROLL.cbl", 0)));
    assertTrue(Files.exists(src.resolve("archive/~UndoPasteFileList.txt")));
  }
}
