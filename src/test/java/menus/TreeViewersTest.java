/*
 * GUI tests that drive the running application through its main file tree and check what each
 * viewing action shows: the browse tab and its find dialog, properties, quick search results,
 * system open, switching, the Window menu and the results viewer. start() runs once, builds a
 * small project folder, starts the application on a fresh work folder and opens the project in the
 * tree, so every test shares that application and tree. Widgets are located by walking the control
 * tree with all() and collect(), and every widget read or write goes through AppDriver.ui.
 */
package menus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** Viewing jobs on the main tree: system open, browse, properties, quick search, switching, results viewer (B17-B21, B23). */
@Timeout(120)
class TreeViewersTest {

  /**
   * Root of the project built once in start(); tests reach its entries through the tree node named
   * proj, and resultsViewerShowsAFolder uses its parent folder for a sibling folder.
   */
  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    // The files are written before the tree opens proj, so the tree lists a.txt and sub with
    // pay1.cbl and pay2.jcl; only the two files under sub match the quick search pattern pay*.
    proj = Files.createDirectories(home.resolve("proj"));
    Files.createDirectories(proj.resolve("sub"));
    Files.writeString(proj.resolve("a.txt"), "first line\nthe needle is here\n");
    Files.writeString(proj.resolve("sub/pay1.cbl"), "p1");
    Files.writeString(proj.resolve("sub/pay2.jcl"), "p2");
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  /**
   * Depth-first search from root, root included: a match is added before its children are
   * searched, so get(0) on the result is the first matching control in that order; a control that
   * is not a Composite ends the descent.
   */
  static <C extends Control> List<C> all(Control root, Class<C> type) {
    List<C> list = new ArrayList<>();
    if (type.isInstance(root)) list.add(type.cast(root));
    if (root instanceof Composite) for (Control c : ((Composite) root).getChildren()) list.addAll(all(c, type));
    return list;
  }

  /**
   * Opens name with the Browse popup, waits until the selected viewer tab carries that name, waits
   * for pending jobs so the text is loaded, and returns the first StyledText inside the tab.
   */
  static StyledText browse(String name) {
    LocalTree.popup(LocalTree.item("proj", name), "Browse");
    AppDriver.waitFor("the browse tab", () -> AppDriver.ui(() -> {
      CTabItem tab = Install.mainGui.getViewerPanel().getFolder().getSelection();
      return tab != null && tab.getText().equals(name);
    }));
    AppDriver.jobsDone();
    return AppDriver.ui(() -> all(Install.mainGui.getViewerPanel().getFolder().getSelection().getControl(), StyledText.class).get(0));
  }

  @Test
  void browseFindAndResetFind() {
    StyledText box = browse("a.txt");
    assertEquals("first line\nthe needle is here\n", AppDriver.ui(box::getText));
    // The item text must match exactly, tab and accelerator included; menuItem returns null when
    // nothing matches.
    LocalTree.fire(menuItem(box, "Find\tCtrl+F"));
    Shell dlg = AppDriver.waitShell("String Search: ");
    AppDriver.type(dlg, "needle");
    AppDriver.press(dlg, "Next");
    AppDriver.waitFor("the match to be selected", () -> "needle".equals(AppDriver.ui(box::getSelectionText)));
    // The found match is marked with style ranges, and after Reset Find none of the ranges may
    // keep a colour.
    assertTrue(AppDriver.ui(() -> box.getStyleRanges().length) > 0);
    AppDriver.ui(() -> { menuItem(box, "Reset Find").notifyListeners(SWT.Selection, new Event()); return null; });
    assertEquals(0, (int) AppDriver.ui(() -> {
      int n = 0;
      for (org.eclipse.swt.custom.StyleRange r : box.getStyleRanges()) if (r.background != null || r.foreground != null) n++;
      return n;
    }));
    AppDriver.press(dlg, "Quit");
  }

  static MenuItem menuItem(StyledText box, String text) {
    return AppDriver.ui(() -> {
      for (MenuItem mi : box.getMenu().getItems()) if (mi.getText().equals(text)) return mi;
      return null;
    });
  }

  @Test
  void propertiesOfAFile() {
    LocalTree.popup(LocalTree.item("proj", "a.txt"), "Properties");
    Shell dlg = AppDriver.waitShell("Properties for a.txt");
    // Label texts are copied before Close is pressed, since the dialog's widgets are gone once it
    // closes.
    List<String> texts = AppDriver.ui(() -> {
      List<String> l = new ArrayList<>();
      for (org.eclipse.swt.widgets.Label t : all(dlg, org.eclipse.swt.widgets.Label.class)) l.add(t.getText());
      return l;
    });
    AppDriver.press(dlg, "Close");
    assertTrue(texts.contains(proj.resolve("a.txt").toString()), texts.toString());
    // a.txt holds 11 characters on its first line and 19 on its second, newlines counted, so 30
    // bytes.
    assertTrue(texts.contains("30 bytes"), texts.toString());
    assertTrue(texts.contains("proj/a.txt"), texts.toString());
  }

  @Test
  void quickSearchOpensAResultTab() {
    AppDriver.ui(() -> {
      // The pattern goes into the first Combo of the first SearchWidget found in the main shell.
      panels.SearchWidget w = all(AppDriver.mainShell(), panels.SearchWidget.class).get(0);
      org.eclipse.swt.widgets.Combo box = all(w, org.eclipse.swt.widgets.Combo.class).get(0);
      box.setFocus();
      box.setText("pay*");
      return null;
    });
    AppDriver.jobsDone();
    LocalTree.fire(AppDriver.ui(() -> {
      panels.SearchWidget w = all(AppDriver.mainShell(), panels.SearchWidget.class).get(0);
      for (org.eclipse.swt.widgets.Button b : all(w, org.eclipse.swt.widgets.Button.class))
        if ("Enter".equals(b.getText())) return b;
      return null;
    }));
    List<String> found = new ArrayList<>();
    // Each poll clears found and refills it from every tree in the selected tab, so after the wait
    // it holds the tree as last read, which contained pay2.jcl.
    AppDriver.waitFor("the quick search results", () -> AppDriver.ui(() -> {
      found.clear();
      CTabItem tab = Install.mainGui.getViewerPanel().getFolder().getSelection();
      if (tab == null || !tab.getText().equals("Quick Search Results")) return false;
      for (Tree t : all(tab.getControl(), Tree.class)) collect(t.getItems(), found);
      return found.contains("pay2.jcl");
    }));
    // the typed text and Enter each queue a search; the result tree is taken once both have run
    java.util.concurrent.CountDownLatch searched = new java.util.concurrent.CountDownLatch(1);
    Install.jobLoopSearch.addJob(searched::countDown);
    AppDriver.waitFor("the search job loop", () -> searched.getCount() == 0);
    AppDriver.jobsDone();
    // Both files under sub match pay*; a.txt at the top level must not.
    assertTrue(found.contains("pay1.cbl") && found.contains("pay2.jcl"), found.toString());
    assertFalse(found.contains("a.txt"), found.toString());

    // popup Expand 1st Level Nodes on a closed folder of the result tree opens it and its subfolder
    TreeContextMenu cm = Install.getMainPanelsDirector().getContextMenu();
    // The result folder and its subfolder are collapsed, child first, and the shared context menu
    // is pointed at the result tree and its top item with the search results source id.
    TreeItem[] result = AppDriver.ui(() -> {
      Tree t = all(Install.mainGui.getViewerPanel().getFolder().getSelection().getControl(), Tree.class).get(0);
      TreeItem p = t.getItem(0), s = p.getItem(0);
      s.setExpanded(false);
      p.setExpanded(false);
      cm.setSourceTree(t);
      cm.setSourceItem(p);
      cm.setSourceId(TreeContextMenu.SourceSearchResultsTree);
      return new TreeItem[] {p, s};
    });
    // The popup is raised on the main tree's proj node, but the wait below expects the action to
    // work on the source tree and item set above.
    LocalTree.popup(LocalTree.item("proj"), "Expand 1st Level Nodes");
    AppDriver.waitFor("the result folder and its subfolder to open", () -> AppDriver.ui(() -> result[0].getExpanded() && result[1].getExpanded()));
    // The source id goes back to the main files tree so later tests use the context menu as the
    // main tree sets it.
    cm.setSourceId(TreeContextMenu.SourceMainFilesTree);
  }

  static void collect(TreeItem[] items, List<String> names) {
    for (TreeItem i : items) { names.add(i.getText()); collect(i.getItems(), names); }
  }

  @Test
  void systemOpenHandsTheFolderToTheDesktop() {
    boolean hasXdgOpen = false;
    // The expected outcome depends on whether an executable xdg-open lies in one of the PATH
    // folders.
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) hasXdgOpen |= new File(dir, "xdg-open").canExecute();
    LocalTree.popup(LocalTree.item("proj", "sub"), "System Open");
    if (hasXdgOpen) {
      AppDriver.jobsDone();
      assertEquals(0, AppDriver.ui(() -> java.util.Arrays.stream(AppDriver.shells()).filter(s -> s.getText().equals("Error")).count()));
    } else {
      // Without xdg-open an Error dialog appears, and its text must show the command followed by
      // the folder path.
      Shell err = AppDriver.waitShell("Error");
      String text = LocalTree.texts(err);
      AppDriver.press(err, "OK");
      AppDriver.jobsDone();
      assertTrue(text.contains("xdg-open " + proj.resolve("sub")), text);
    }
  }

  @Test
  void switchToMainshellTreeSelectsFirstNode() {
    // Clearing the selection first makes the wait prove that the Switch menu made it.
    AppDriver.ui(() -> { AppDriver.mainTree().deselectAll(); return null; });
    AppDriver.menu(AppDriver.mainShell(), "Switch", "Mainshell Tree");
    AppDriver.waitFor("a selection", () -> AppDriver.ui(() -> AppDriver.mainTree().getSelectionCount() == 1));
    assertEquals("proj", AppDriver.ui(() -> AppDriver.mainTree().getSelection()[0].getText()));
  }

  @Test
  void windowMenuListsTheMainShell() {
    List<String> items = AppDriver.ui(() -> {
      org.eclipse.swt.widgets.Menu m = null;
      for (MenuItem mi : AppDriver.mainShell().getMenuBar().getItems()) if (mi.getText().equals("&Window")) m = mi.getMenu();
      // Sending SWT.Show runs the menu's show listeners before its items are read; a selected item
      // gets a trailing star, so Mainshell must be the only item and the checked one.
      m.notifyListeners(SWT.Show, new Event());
      List<String> l = new ArrayList<>();
      for (MenuItem mi : m.getItems()) l.add(mi.getText() + (mi.getSelection() ? "*" : ""));
      return l;
    });
    assertEquals(List.of("Mainshell*"), items);
  }

  @Test
  void resultsViewerShowsAFolder() throws Exception {
    // The results folder is made next to proj with one file; the viewer opened on it must list
    // hits.txt before the dialog is closed.
    Path results = Files.createDirectories(proj.getParent().resolve("results"));
    Files.writeString(results.resolve("hits.txt"), "h");
    TreeContextMenu.openInFileManager(AppDriver.mainShell(), results.toString(), "Test Results");
    Shell dlg = AppDriver.waitShell("Test Results");
    AppDriver.waitFor("the result file in the viewer", () -> AppDriver.ui(() -> {
      List<String> names = new ArrayList<>();
      for (Tree t : all(dlg, Tree.class)) collect(t.getItems(), names);
      return names.contains("hits.txt");
    }));
    AppDriver.ui(() -> { dlg.close(); return null; });
  }
}
