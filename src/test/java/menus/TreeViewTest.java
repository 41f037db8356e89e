/*
 * Starts the application with a saved list of open folders and checks the main tree's first
 * content, popup sorting, item count, collapse and expand, selection and colour reset, and the
 * custom tree font setting. Start builds one project whose three files have distinct sizes, dates
 * and types, so each sort key gives its own order. All tests share that session and its tree, so a
 * test that moves tree state relies on later ones not caring about it.
 */
package menus;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** The tree at start, sorting, counting, housekeeping and font of the main tree (B1 at start, B5-B8). */
@Timeout(120)
class TreeViewTest {

  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    Files.createDirectories(proj.resolve("dir1/deep"));
    // Sizes are b 5, c 3 and a 1 byte; times rise b, c, a; and types sort cbl, jcl, txt, so size,
    // date, type and name give different orders.
    Files.writeString(proj.resolve("b.txt"), "12345");
    Files.writeString(proj.resolve("a.cbl"), "1");
    Files.writeString(proj.resolve("c.jcl"), "123");
    Files.setLastModifiedTime(proj.resolve("b.txt"), FileTime.fromMillis(1_000_000_000_000L));
    Files.setLastModifiedTime(proj.resolve("a.cbl"), FileTime.fromMillis(1_200_000_000_000L));
    Files.setLastModifiedTime(proj.resolve("c.jcl"), FileTime.fromMillis(1_100_000_000_000L));
    // the folders left open by the last session, as the program writes them (path, then its temp folder)
    Path wf = ScratchInstall.newWorkFolder("wf");
    // The open folders list sits in the work folder's ~RunFolder/Temp and names proj followed by
    // its temp folder, which the tree must show as the single root proj.
    Path list = Files.createDirectories(wf.resolve("~RunFolder/Temp")).resolve("openDirsList.txt");
    Files.write(list, List.of(proj.toString(), wf.resolve("~RunFolder/Temp/proj").toString()));
    AppDriver.startOn(wf);
  }

  @Test
  void treeAtStartShowsLastSessionsFolders() {
    assertEquals(List.of("proj"), LocalTree.children());
    assertEquals(List.of("dir1", "a.cbl", "b.txt", "c.jcl"), LocalTree.children("proj"));
  }

  @Test
  void sortByPopup() {
    // each step changes the order, so each is seen to finish before the next starts
    sort("Size (D)", List.of("dir1", "b.txt", "c.jcl", "a.cbl"));
    sort("Date (D)", List.of("dir1", "a.cbl", "c.jcl", "b.txt"));
    sort("Date (A)", List.of("dir1", "b.txt", "c.jcl", "a.cbl"));
    sort("Type (A)", List.of("dir1", "a.cbl", "c.jcl", "b.txt"));
    sort("Name (D)", List.of("dir1", "c.jcl", "b.txt", "a.cbl"));
    sort("Type (D)", List.of("dir1", "b.txt", "c.jcl", "a.cbl"));
    sort("Size (A)", List.of("dir1", "a.cbl", "c.jcl", "b.txt"));
    sort("Name (A)", List.of("dir1", "a.cbl", "b.txt", "c.jcl"));
  }

  /**
   * Finds the Sort submenu item whose text contains the key, stripping & mnemonics, and fires it
   * through the popup by the two labels; dir1 stays first in every expected order.
   */
  private static void sort(String by, List<String> expected) {
    TreeItem proj = LocalTree.item("proj");
    String label = AppDriver.ui(() -> {
      Install.getMainPanelsDirector().getContextMenu().setSelectedItem(proj);
      for (org.eclipse.swt.widgets.MenuItem mi : Install.getMainPanelsDirector().getContextMenu().getMenu().getItems()) {
        if (mi.getText().replace("&", "").startsWith("Sort") && mi.getMenu() != null) {
          for (org.eclipse.swt.widgets.MenuItem s : mi.getMenu().getItems()) {
            if (s.getText().contains(by)) {
              return mi.getText().replace("&", "").trim() + "\t" + s.getText().replace("&", "").trim();
            }
          }
        }
      }
      return null;
    });
    assertNotNull(label, "sort item " + by);
    String[] path = label.split("\t");
    LocalTree.popup(proj, path[0], path[1]);
    // the sort runs on a thread of its own
    try {
      // Passing needs both the expected order and a released GUI lock, so the sort thread has
      // finished before the next sort starts.
      AppDriver.waitFor("the order by " + by, () -> LocalTree.children("proj").equals(expected) && Install.guiLock.getLockCnt() == 0);
    } catch (AssertionError e) {
      // On timeout this assertion reports the expected and actual orders instead of a bare
      // timeout.
      assertEquals(expected, LocalTree.children("proj"), "order by " + by);
    }
  }

  @Test
  void itemCount() {
    AppDriver.menu(AppDriver.mainShell(), "File", "Tree Item Count");
    Shell status = AppDriver.waitShell("Status");
    String text = LocalTree.texts(status);
    AppDriver.press(status, "OK");
    // Six nodes: proj, dir1, deep and the three files.
    assertTrue(text.contains("Main tree item count: 6"), text);
  }

  @Test
  void collapseAndExpandTheFocusedTree() {
    AppDriver.ui(() -> {
      AppDriver.mainTree().setSelection(LocalTree.item("proj"));
      Event e = new Event();
      e.button = 1;
      // A synthetic left mouse-down makes the main tree the focused tree the Collapse and Expand
      // commands act on.
      AppDriver.mainTree().notifyListeners(SWT.MouseDown, e);
      return null;
    });
    AppDriver.menu(AppDriver.mainShell(), "File", "Collapse Tree Nodes");
    AppDriver.jobsDone();
    assertFalse(AppDriver.ui(() -> LocalTree.item("proj").getExpanded()));
    AppDriver.menu(AppDriver.mainShell(), "File", "Expand Tree Nodes");
    AppDriver.jobsDone();
    // Expand must open nested folders too, so dir1 is checked along with proj.
    assertTrue(AppDriver.ui(() -> LocalTree.item("proj").getExpanded() && LocalTree.item("proj", "dir1").getExpanded()));
  }

  @Test
  void expand1stLevelNodesOpensTheFolderAndItsSubfolders() {
    TreeItem proj = LocalTree.item("proj");
    TreeItem dir1 = LocalTree.item("proj", "dir1");
    AppDriver.ui(() -> {
      // The child is collapsed before its parent so both start closed.
      dir1.setExpanded(false);
      proj.setExpanded(false);
      return null;
    });
    LocalTree.popup(proj, "Expand 1st Level Nodes");
    AppDriver.waitFor("the folder and its subfolder to open", () -> AppDriver.ui(() -> proj.getExpanded() && dir1.getExpanded()));
  }

  @Test
  void resetSelectionsAndColours() {
    TreeItem a = LocalTree.item("proj", "a.cbl");
    TreeItem b = LocalTree.item("proj", "b.txt");
    AppDriver.ui(() -> {
      AppDriver.mainTree().setSelection(new TreeItem[] {a, b});
      b.setForeground(AppDriver.mainTree().getDisplay().getSystemColor(SWT.COLOR_RED));
      return null;
    });
    AppDriver.menu(AppDriver.mainShell(), "File", "Reset Tree Selections");
    AppDriver.menu(AppDriver.mainShell(), "File", "Reset Tree Nodes Color");
    AppDriver.jobsDone();
    // After reset one item remains selected, not two and not none.
    assertEquals(1, (int) AppDriver.ui(() -> AppDriver.mainTree().getSelectionCount()));
    assertFalse(AppDriver.ui(() -> b.getForeground().equals(b.getDisplay().getSystemColor(SWT.COLOR_RED))));
  }

  @Test
  void customTreeFontIsKept() throws Exception {
    AppDriver.menu(AppDriver.mainShell(), "File", "Change Tree Font");
    Shell dlg = AppDriver.waitShell("IMU Explorer Font Chooser");
    AppDriver.press(dlg, "Use Custom Font");
    AppDriver.press(dlg, "Apply");
    AppDriver.press(dlg, "Accept");
    AppDriver.waitFor("the font chooser to close", () -> AppDriver.ui(dlg::isDisposed));
    // The chooser writes its choice to the mainshelltree-prefs file, where custom font use is
    // stored as treeUseSysDefaultFont = 0 along with a tree_font entry.
    String prefs = Files.readString(Path.of(Install.userMainshellTreeNew.toString(), "mainshelltree-prefs"));
    assertTrue(prefs.contains("treeUseSysDefaultFont = 0"), prefs);
    assertTrue(prefs.contains("tree_font = "), prefs);
  }
}
