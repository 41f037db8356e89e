/*
 * Checks undo and redo of a plain paste, a replacing paste, a cut and paste and a batch rename,
 * all chosen from the main tree's popup menu. start builds one folder per scenario under proj, so
 * the tests leave each other's files alone whatever order they run in. The app starts on a
 * separate work folder and proj is then opened as a tree root. Each action is followed by
 * AppDriver.jobsDone, so the file checks run only after the background job has ended. Undo and
 * redo each go through a selection screen that is answered with Finish.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** Undo and redo of a paste and of a batch rename, from the main tree's popup (H3, H4). */
@Timeout(180)
class UndoRedoJobsTest {

  /**
   * Root of all fixtures; it shows in the tree as "proj".
   */
  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    // into receives a copy of p.txt by a plain paste.
    Files.createDirectories(proj.resolve("into"));
    Files.writeString(proj.resolve("p.txt"), "pasted\n");
    // over already holds an o.txt with "old", which a paste of proj/o.txt ("new") replaces.
    Files.createDirectories(proj.resolve("over"));
    Files.writeString(proj.resolve("over/o.txt"), "old");
    Files.writeString(proj.resolve("o.txt"), "new");
    // moved receives mv.txt by cut and paste; none never receives anything.
    Files.createDirectories(proj.resolve("moved"));
    Files.createDirectories(proj.resolve("none"));
    Files.writeString(proj.resolve("mv.txt"), "mv");
    // r1.txt and r2.txt match the rename pattern used below, while keep.cbl does not.
    Files.createDirectories(proj.resolve("ren"));
    Files.writeString(proj.resolve("ren/r1.txt"), "1");
    Files.writeString(proj.resolve("ren/r2.txt"), "2");
    Files.writeString(proj.resolve("ren/keep.cbl"), "k");
    // Renaming a.txt to *.bak here collides with the existing a.bak.
    Files.createDirectories(proj.resolve("rep"));
    Files.writeString(proj.resolve("rep/a.txt"), "new");
    Files.writeString(proj.resolve("rep/a.bak"), "old");
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  @Test
  void undoPasteTakesThePastedFileAwayAndRedoPasteBringsItBack() throws Exception {
    LocalTree.popup(LocalTree.item("proj", "p.txt"), "Copy");
    // Copy only fills the clipboard; the job must finish before Paste reads it.
    AppDriver.jobsDone();
    LocalTree.popup(LocalTree.item("proj", "into"), "Paste");
    AppDriver.jobsDone();
    assertEquals("pasted\n", Files.readString(proj.resolve("into/p.txt")));

    LocalTree.popup(LocalTree.item("proj", "into"), "Undo Paste");
    AppDriver.press(AppDriver.waitShell("Undo paste selection screen"), "Finish");
    AppDriver.jobsDone();
    assertFalse(Files.exists(proj.resolve("into/p.txt")));
    // Undo of a copy-paste removes only the pasted file, while the source keeps its text.
    assertEquals("pasted\n", Files.readString(proj.resolve("p.txt")));
    // The pasted node also leaves the tree.
    assertNull(LocalTree.item("proj", "into", "p.txt"));

    LocalTree.popup(LocalTree.item("proj", "into"), "Redo Paste");
    AppDriver.press(AppDriver.waitShell("Redo paste selection screen"), "Finish");
    AppDriver.jobsDone();
    assertEquals("pasted\n", Files.readString(proj.resolve("into/p.txt")));
    assertNotNull(LocalTree.item("proj", "into", "p.txt"));
  }

  @Test
  void undoOfAReplacingPastePutsTheOldTextBack() throws Exception {
    LocalTree.popup(LocalTree.item("proj", "o.txt"), "Copy");
    AppDriver.jobsDone();
    LocalTree.popup(LocalTree.item("proj", "over"), "Paste");
    // The name collision raises the Paste File window, and Replace overwrites "old" with "new".
    AppDriver.press(AppDriver.waitShell("Paste File"), "Replace");
    AppDriver.jobsDone();
    assertEquals("new", Files.readString(proj.resolve("over/o.txt")));
    // a redo archives the replaced file again, so the next undo still finds it
    for (String job : new String[] {"Undo", "Redo", "Undo"}) {
      // The loop runs Undo, Redo, Undo, so over/o.txt reads "old", then "new", then "old" again.
      LocalTree.popup(LocalTree.item("proj", "over"), job + " Paste");
      AppDriver.press(AppDriver.waitShell(job + " paste selection screen"), "Finish");
      AppDriver.jobsDone();
      assertEquals(job.equals("Undo") ? "old" : "new", Files.readString(proj.resolve("over/o.txt")));
    }

    // the same with a file copied on the desktop
    Path desk = Files.createDirectories(proj.getParent().resolve("desk"));
    Files.writeString(desk.resolve("o.txt"), "desk");
    // Puts the desktop file on the clipboard, so the paste takes its source from outside the tree.
    LocalTree.putClipboardFiles(desk.resolve("o.txt").toString());
    LocalTree.popup(LocalTree.item("proj", "over"), "Paste");
    AppDriver.press(AppDriver.waitShell("Paste File"), "Replace");
    AppDriver.jobsDone();
    assertEquals("desk", Files.readString(proj.resolve("over/o.txt")));
    LocalTree.popup(LocalTree.item("proj", "over"), "Undo Paste");
    AppDriver.press(AppDriver.waitShell("Undo paste selection screen"), "Finish");
    AppDriver.jobsDone();
    // The undo brings back "old", the text over/o.txt held before the desktop paste.
    assertEquals("old", Files.readString(proj.resolve("over/o.txt")));
  }

  @Test
  void undoRenameGivesTheOldNamesBackAndRedoRenameTheNewOnes() throws Exception {
    LocalTree.popup(LocalTree.item("proj", "ren"), "Tools", "Rename Files");
    org.eclipse.swt.widgets.Shell dlg = AppDriver.waitShell("Rename Selection Dialog");
    // First combo is the match pattern and second the new name: r1.txt becomes r1.bak, and
    // keep.cbl is not matched.
    LocalTree.typeCombo(dlg, 1, "r*.txt");
    LocalTree.typeCombo(dlg, 2, "*.bak");
    AppDriver.press(dlg, "Accept");
    AppDriver.press(AppDriver.waitShell("Rename Files"), "Finish");
    AppDriver.jobsDone();
    assertEquals(List.of("keep.cbl", "r1.bak", "r2.bak"), LocalTree.children("proj", "ren"));

    LocalTree.popup(LocalTree.item("proj", "ren"), "Tools", "Undo Renamed Files");
    AppDriver.press(AppDriver.waitShell("Undo rename selection screen"), "Finish");
    AppDriver.jobsDone();
    // Undo gives the files their old names with their contents unchanged.
    assertEquals("1", Files.readString(proj.resolve("ren/r1.txt")));
    assertEquals("2", Files.readString(proj.resolve("ren/r2.txt")));
    assertEquals(List.of("keep.cbl", "r1.txt", "r2.txt"), LocalTree.children("proj", "ren"));

    LocalTree.popup(LocalTree.item("proj", "ren"), "Tools", "Redo Renamed Files");
    AppDriver.press(AppDriver.waitShell("Redo rename selection screen"), "Finish");
    AppDriver.jobsDone();
    assertEquals("1", Files.readString(proj.resolve("ren/r1.bak")));
    // Redo renames both files again, so no .txt name is left.
    assertFalse(Files.exists(proj.resolve("ren/r2.txt")));
    assertEquals(List.of("keep.cbl", "r1.bak", "r2.bak"), LocalTree.children("proj", "ren"));
  }

  @Test
  void undoOfAReplacingRenamePutsTheReplacedFileBack() throws Exception {
    LocalTree.popup(LocalTree.item("proj", "rep"), "Tools", "Rename Files");
    org.eclipse.swt.widgets.Shell dlg = AppDriver.waitShell("Rename Selection Dialog");
    LocalTree.typeCombo(dlg, 1, "a.txt");
    LocalTree.typeCombo(dlg, 2, "*.bak");
    AppDriver.press(dlg, "Accept");
    AppDriver.press(AppDriver.waitShell("Rename Files"), "Finish");
    // a.bak exists, so the rename asks to replace it; Yes overwrites its "old" text with a.txt's
    // "new".
    AppDriver.press(AppDriver.waitShell("Replace"), "Yes");
    AppDriver.jobsDone();
    assertEquals("new", Files.readString(proj.resolve("rep/a.bak")));

    LocalTree.popup(LocalTree.item("proj", "rep"), "Tools", "Undo Renamed Files");
    AppDriver.press(AppDriver.waitShell("Undo rename selection screen"), "Finish");
    AppDriver.jobsDone();
    // Undo moves the renamed file back to a.txt and restores the replaced a.bak with its old text.
    assertEquals("new", Files.readString(proj.resolve("rep/a.txt")));
    assertEquals("old", Files.readString(proj.resolve("rep/a.bak")));
  }

  @Test
  void undoOfACutAndPastePutsTheFileBackWhereItCameFrom() throws Exception {
    LocalTree.popup(LocalTree.item("proj", "mv.txt"), "Cut");
    AppDriver.jobsDone();
    LocalTree.popup(LocalTree.item("proj", "moved"), "Paste");
    AppDriver.jobsDone();
    // Cut and paste moves the file rather than copying it.
    assertFalse(Files.exists(proj.resolve("mv.txt")));

    LocalTree.popup(LocalTree.item("proj", "moved"), "Undo Paste");
    AppDriver.press(AppDriver.waitShell("Undo paste selection screen"), "Finish");
    AppDriver.jobsDone();
    // Undo returns the file to proj and leaves nothing in moved.
    assertEquals("mv", Files.readString(proj.resolve("mv.txt")));
    assertFalse(Files.exists(proj.resolve("moved/mv.txt")));
  }

  @Test
  void undoPasteWhereNothingWasPastedSaysSo() {
    // none never had a paste, so its archive is empty and an Error window comes up instead of the
    // selection screen.
    LocalTree.popup(LocalTree.item("proj", "none"), "Undo Paste");
    org.eclipse.swt.widgets.Shell err = AppDriver.waitShell("Error");
    String text = LocalTree.texts(err);
    // The text is read before OK closes the window.
    AppDriver.press(err, "OK");
    AppDriver.jobsDone();
    assertTrue(text.contains("Archive is empty"), text);
  }
}
