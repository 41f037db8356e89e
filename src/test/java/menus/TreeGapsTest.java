/*
 * Drives the running application through its main tree, browse tabs, toolbar and menus to check
 * browse-menu actions, window and tab switching, remote path copying, popup quick search and find
 * at the end of browsed text. One scratch project and work folder are built once in start, and
 * every test reuses that single application session, so tests leave windows closed or state
 * restored where later ones depend on it. Small helpers walk widget trees, locate menu and tool
 * items by their text or tooltip, and wait for UI conditions. A failed wait is rethrown with a
 * dump of tabs, shells and focus.
 */
package menus;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.MainGui;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** Browse tab menu, switching panels and windows, remote path, popup quick search (B16, B18, B20, B21) and find at the end of browsed text (G12). */
@Timeout(180)
class TreeGapsTest {

  /**
   * Root of the scratch project opened in the tree; tests add files here and refresh the tree.
   */
  static Path proj;
  /**
   * Work folder the application is started on; the remote path test builds its RemoteLibs library
   * under it.
   */
  static Path work;

  /**
   * Runs once for the class, so files written here must cover every test; the tree is opened on
   * proj only after the application has started on the work folder.
   */
  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    Files.createDirectories(proj.resolve("sub"));
    Files.writeString(proj.resolve("a.txt"), "first line\nthe needle is here\n");
    // Three non-ASCII bytes whose text the encoding test expects to start with "ABC" only after
    // CP037 is chosen.
    Files.write(proj.resolve("ebc.dat"), new byte[] {(byte) 0xC1, (byte) 0xC2, (byte) 0xC3});
    Files.writeString(proj.resolve("t1.txt"), "t1");
    Files.writeString(proj.resolve("t2.txt"), "t2");
    // The sub folder holds two "pay" files and one other file, so the "pay*" quick search must
    // list exactly the first two.
    Files.writeString(proj.resolve("sub/pay1.cbl"), "p1");
    Files.writeString(proj.resolve("sub/pay2.jcl"), "p2");
    Files.writeString(proj.resolve("sub/other.txt"), "o");
    work = ScratchInstall.newWorkFolder("wf");
    AppDriver.startOn(work);
    LocalTree.openDir(proj);
    // This machine's GTK lists its "Print to File" pseudo printer; without print backends the
    // printer list is empty, as on a machine with no printer installed.
    AppDriver.ui(() -> {
      org.eclipse.swt.internal.gtk.OS.g_object_set(org.eclipse.swt.internal.gtk.GTK.gtk_settings_get_default(),
          "gtk-print-backends\0".getBytes(), "\0".getBytes(), 0);
      return null;
    });
  }

  /**
   * Collects root and all its descendants of the given type in pre-order, so get(0) is the first
   * match in widget order and the last element is the deepest, latest one.
   */
  static <C extends Control> List<C> all(Control root, Class<C> type) {
    List<C> list = new ArrayList<>();
    if (type.isInstance(root)) list.add(type.cast(root));
    if (root instanceof Composite) for (Control c : ((Composite) root).getChildren()) list.addAll(all(c, type));
    return list;
  }

  static CTabFolder tabs() {
    return AppDriver.ui(() -> Install.mainGui.getViewerPanel().getFolder());
  }

  /**
   * Opens a file's Browse tab from the tree popup, waits until the selected tab carries the file
   * name and background jobs are done, then returns the first StyledText inside that tab.
   */
  static StyledText browse(String name) {
    LocalTree.popup(LocalTree.item("proj", name), "Browse");
    waitOr("the browse tab " + name, () -> AppDriver.ui(() -> {
      CTabItem tab = tabs().getSelection();
      return tab != null && tab.getText().equals(name);
    }));
    AppDriver.jobsDone();
    return AppDriver.ui(() -> all(tabs().getSelection().getControl(), StyledText.class).get(0));
  }

  /**
   * Finds the browse box's context menu item by its exact text, including any tab and accelerator
   * suffix; a missing item fails the test from inside the UI call.
   */
  static MenuItem menuItem(StyledText box, String text) {
    return AppDriver.ui(() -> {
      for (MenuItem mi : box.getMenu().getItems()) if (mi.getText().equals(text)) return mi;
      throw new AssertionError("no menu item " + text);
    });
  }

  @Test
  void browseSwitchEncodingShowsTheTextInTheChosenCodeset() {
    StyledText box = browse("ebc.dat");
    // Checked first so the later wait proves the encoding switch changed the text.
    assertFalse(AppDriver.ui(box::getText).startsWith("ABC"));
    LocalTree.fire(menuItem(box, "Switch Encoding"));
    Shell dlg = AppDriver.waitShell("Client System Encoding");
    AppDriver.ui(() -> { all(dlg, Combo.class).get(0).setText("CP037"); return null; });
    AppDriver.press(dlg, "Switch");
    AppDriver.waitFor("the text in EBCDIC", () -> AppDriver.ui(box::getText).startsWith("ABC"));
  }

  @Test
  void browsePrintAndPrintSelectionWithoutAPrinter() throws Exception {
    StyledText box = browse("a.txt");
    // GTK print backends were disabled in start, so both print actions must end in the no-printer
    // error.
    LocalTree.fire(menuItem(box, "Print\tCtrl+P"));
    Shell err = AppDriver.waitShell("Error");
    String text = LocalTree.texts(err);
    AppDriver.press(err, "OK");
    assertTrue(text.contains("No Printers Installed"), text);
    // In "first line\nthe needle is here\n", offsets 15 to 21 cover "needle", which is what the
    // temporary print file must then contain, followed by a line separator.
    AppDriver.ui(() -> { box.setSelection(15, 21); return null; });
    LocalTree.fire(menuItem(box, "Print selection"));
    err = AppDriver.waitShell("Error");
    text = LocalTree.texts(err);
    AppDriver.press(err, "OK");
    assertTrue(text.contains("No Printers Installed"), text);
    assertEquals("needle" + System.lineSeparator(), Files.readString(Install.tempPrint.toPath()));
  }

  /**
   * Reads the display's active shell on the UI thread; compared by identity with expected shells.
   */
  static Shell active() {
    return AppDriver.ui(() -> MainGui.display.getActiveShell());
  }

  /**
   * Searches every toolbar in the main shell for the item whose tooltip matches exactly.
   */
  static ToolItem tool(String tip) {
    return AppDriver.ui(() -> {
      for (ToolBar tb : all(AppDriver.mainShell(), ToolBar.class))
        for (ToolItem ti : tb.getItems()) if (tip.equals(ti.getToolTipText())) return ti;
      throw new AssertionError("no tool " + tip);
    });
  }

  /**
   * Fires a toolbar item, waits until the expected shell is active, then settles so the next focus
   * request does not overlap this one; expected is a supplier so the main shell is looked up at
   * wait time.
   */
  static void click(String tip, String what, java.util.function.Supplier<Shell> expected) {
    LocalTree.fire(tool(tip));
    waitOr(what, () -> active() == expected.get());
    settle();
  }

  /** Gives the X server time to finish a focus change before the next one is asked for. */
  static void settle() {
    AppDriver.jobsDone();
    try {
      Thread.sleep(500);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Wraps AppDriver.waitFor so that a timeout reports every tab (the selected one marked with *),
   * each open shell's title and texts, and the focus state.
   */
  static void waitOr(String what, java.util.function.BooleanSupplier cond) {
    try {
      AppDriver.waitFor(what, cond);
    } catch (AssertionError e) {
      StringBuilder sb = new StringBuilder(AppDriver.ui(() -> {
        StringBuilder t = new StringBuilder(" tabs:");
        for (CTabItem i : tabs().getItems()) t.append(' ').append(i.getText()).append(i == tabs().getSelection() ? "*" : "");
        return t.toString();
      }));
      for (Shell sh : AppDriver.shells()) sb.append(" [").append(AppDriver.ui(sh::getText)).append(": ").append(LocalTree.texts(sh)).append(fileManagers.JobUi.styledTexts(sh)).append("]");
      throw new AssertionError(e.getMessage() + " " + state() + sb, e);
    }
  }

  /**
   * Describes active shell, whether the main shell counts itself active, the focused control and
   * the titles of all sub shells.
   */
  static String state() {
    return AppDriver.ui(() -> {
      StringBuilder sb = new StringBuilder("active=" + MainGui.display.getActiveShell() + " mainActive=" + Install.mainGui.getMainShellActive() + " focus=" + MainGui.display.getFocusControl() + " subs=");
      for (Shell s : Install.mainGui.getSubShellInstanceArray()) sb.append(s.getText()).append(" | ");
      return sb.toString();
    });
  }

  @Test
  void toolbarArrowsAndTogglesMoveBetweenTheEditorWindowsAndTheTree() {
    LocalTree.popup(LocalTree.item("proj", "a.txt"), "Edit in Simple Text Editor");
    AppDriver.waitFor("one editor", () -> AppDriver.ui(() -> Install.mainGui.getSubShellInstanceArray().length == 1));
    // With one editor open, index 0 is that editor.
    Shell a = AppDriver.ui(() -> Install.mainGui.getSubShellInstanceArray()[0]);
    LocalTree.popup(LocalTree.item("proj", "sub", "other.txt"), "Edit in Simple Text Editor");
    AppDriver.waitFor("two editors", () -> AppDriver.ui(() -> Install.mainGui.getSubShellInstanceArray().length == 2));
    // The test takes index 0 as the newest editor after the second one opens.
    Shell other = AppDriver.ui(() -> Install.mainGui.getSubShellInstanceArray()[0]);
    AppDriver.waitFor("the new editor active", () -> active() == other);
    settle();
    try {
      // Starting from the newest editor, next goes to a, previous back to other, toggling the last
      // two goes to a, the tree toggle reaches the main shell with the tree focused, and toggling
      // again returns to a.
      click("Click to focus on the next editor Screen", "the next editor", () -> a);
      click("Click to focus on the previous editor Screen", "the previous editor", () -> other);
      click("Click to toggle between the last two subshells", "the other editor", () -> a);
      click("Click to toggle between the Mainshell Tree and the current Editor Screen", "the main window", AppDriver::mainShell);
      assertSame(AppDriver.mainTree(), AppDriver.ui(() -> MainGui.display.getFocusControl()));
      click("Click to toggle between the Mainshell Tree and the current Editor Screen", "the editor again", () -> a);
    } finally {
      // Both editors are closed even on failure, since later tests share the same session.
      fileManagers.JobUi.close(a);
      fileManagers.JobUi.close(other);
    }
  }

  @Test
  void switchTabAreaAndTabItems() {
    browse("t1.txt");
    browse("t2.txt");
    AppDriver.ui(() -> {
      // Main shell and tree are forced active first so the Switch menu starts from the tree, not
      // from a browse tab.
      AppDriver.mainShell().forceActive();
      return AppDriver.mainTree().setFocus();
    });
    waitOr("the main window active", () -> active() == AppDriver.mainShell());
    AppDriver.menu(AppDriver.mainShell(), "Switch", "Tab Area");
    waitOr("the focus in the tab", () -> AppDriver.ui(() -> {
      Control f = MainGui.display.getFocusControl();
      // Focus may rest on a child of the tab's control, so parents are walked up to the selected
      // tab's control.
      for (Control c = f; c != null; c = c.getParent()) if (c == tabs().getSelection().getControl()) return true;
      return false;
    }));
    // t2.txt was browsed last, so Tab Area must keep it selected rather than jump to another tab.
    assertEquals("t2.txt", AppDriver.ui(() -> tabs().getSelection().getText()));

    AppDriver.menu(AppDriver.mainShell(), "Switch", "Tab Items");
    Shell dlg = AppDriver.waitShell("Tab Items selection dialog");
    Button aTab = AppDriver.ui(() -> {
      for (Button b : all(dlg, Button.class)) if (b.getText().equals("Tab Item {t1.txt}")) return b;
      throw new AssertionError("no tab item t1.txt listed");
    });
    // Setting selection alone sends no event, so a Selection event is sent by hand for the
    // dialog's listener to see.
    AppDriver.ui(() -> { aTab.setSelection(true); aTab.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event()); return null; });
    AppDriver.press(dlg, "Select");
    AppDriver.waitFor("the t1.txt tab selected", () -> AppDriver.ui(() -> tabs().getSelection().getText().equals("t1.txt")));
  }

  @Test
  void tabItemsTakesTheItemCheckedWithEnter() throws Exception {
    Files.writeString(proj.resolve("k1.txt"), "k1");
    Files.writeString(proj.resolve("k2.txt"), "k2");
    LocalTree.refresh();
    browse("k1.txt");
    browse("k2.txt");
    // The first tab is selected so the dialog starts on a tab other than the last one.
    AppDriver.ui(() -> { tabs().setSelection(0); return null; });
    AppDriver.menu(AppDriver.mainShell(), "Switch", "Tab Items");
    Shell dlg = AppDriver.waitShell("Tab Items selection dialog");
    // the last listed tab, not the first one the dialog starts with
    Button last = AppDriver.ui(() -> {
      Button found = null;
      for (Button b : all(dlg, Button.class)) if (b.getText().startsWith("Tab Item ")) found = b;
      return found;
    });
    // The last tab's text is the name the Enter key must bring forward.
    String name = AppDriver.ui(() -> tabs().getItem(tabs().getItemCount() - 1).getText());
    AppDriver.ui(() -> {
      org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
      enter.keyCode = SWT.CR;
      enter.character = SWT.CR;
      // Enter is sent as a KeyDown on the last listed button only, without checking it, so Select
      // must act on the item that had Enter.
      last.notifyListeners(SWT.KeyDown, enter);
      return null;
    });
    AppDriver.press(dlg, "Select");
    AppDriver.waitFor("the " + name + " tab selected", () -> AppDriver.ui(() -> tabs().getSelection().getText().equals(name)));
  }

  @Test
  void copyRemotePathOfAMemberAndOfALibrary() throws Exception {
    Path lib = Files.createDirectories(work.resolve("RemoteLibs/USER1.TEST.JCL"));
    Files.writeString(lib.resolve("PAYJOB"), "//PAYJOB JOB\n");
    // a library under RemoteLibs is opened into the tree's RemoteLibs node
    LocalTree.openDir(lib);
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.TEST.JCL", "PAYJOB"), "Copy name", "Copy Remote Path");
    AppDriver.jobsDone();
    // A member's remote path is the library and member as 'LIB(MEMBER)' in single quotes; the
    // library alone gives 'LIB'.
    assertEquals("'USER1.TEST.JCL(PAYJOB)'", LocalTree.clipboardText());
    LocalTree.popup(LocalTree.item("RemoteLibs", "USER1.TEST.JCL"), "Copy name", "Copy Remote Path");
    AppDriver.jobsDone();
    assertEquals("'USER1.TEST.JCL'", LocalTree.clipboardText());
    // a local file has no remote path: the item is not offered
    assertFalse(copyRemotePathEnabled(LocalTree.item("proj", "a.txt")));
  }

  /**
   * Opens the popup on a node and reports whether Copy Remote Path under Copy name is enabled; an
   * absent item counts as not enabled.
   */
  static boolean copyRemotePathEnabled(TreeItem node) {
    LocalTree.popupEnabled(node, "Copy name");
    return AppDriver.ui(() -> {
      for (MenuItem mi : Install.getMainPanelsDirector().getContextMenu().getMenu().getItems())
        if (mi.getText().equals("Copy name"))
          for (MenuItem sub : mi.getMenu().getItems()) if (sub.getText().equals("Copy Remote Path")) return sub.getEnabled();
      return false; // not offered
    });
  }

  @Test
  void openQuickSearchFromThePopupShowsTheMatchesInATab() {
    LocalTree.popup(LocalTree.item("proj", "sub"), "Open Quick Search");
    Shell dlg = AppDriver.waitShell("Quick Search Wild Card Selection Dialog");
    // Combo index 1 of the dialog takes the wild card pattern.
    LocalTree.typeCombo(dlg, 1, "pay*");
    AppDriver.press(dlg, "Open");
    List<String> found = new ArrayList<>();
    AppDriver.waitFor("the quick search results", () -> AppDriver.ui(() -> {
      // The list is cleared on each poll so a retry does not keep names from an earlier, partly
      // filled tab.
      found.clear();
      CTabItem tab = tabs().getSelection();
      if (tab == null || !tab.getText().equals("Quick Search Results")) return false;
      for (Tree t : all(tab.getControl(), Tree.class)) collect(t.getItems(), found);
      return found.contains("pay2.jcl");
    }));
    assertTrue(found.contains("pay1.cbl"), found.toString());
    assertFalse(found.contains("other.txt"), found.toString());
  }

  /**
   * Adds every item's text depth-first, children after their parent, so nested results are matched
   * by name wherever they sit.
   */
  static void collect(TreeItem[] items, List<String> names) {
    for (TreeItem i : items) { names.add(i.getText()); collect(i.getItems(), names); }
  }

  @Test
  void findInBrowsedTextFindsAHitAtTheVeryEndBothWays() throws Exception {
    // The file has no final line end; the browse adds one, giving line ends at offsets 5 and 15.
    Files.writeString(proj.resolve("end.txt"), "total\nand total");
    LocalTree.refresh();
    StyledText box = browse("end.txt");
    // the browse shows each line with its end, so the text ends with a line end
    assertEquals("total\nand total\n", AppDriver.ui(box::getText));
    for (String button : new String[] {"Next", "Previous"}) {
      LocalTree.fire(menuItem(box, "Find\tCtrl+F"));
      Shell dlg = AppDriver.waitShell("String Search: ");
      // "0a" with hex search finds the line end byte.
      AppDriver.type(dlg, "0a");
      fileManagers.JobUi.check(dlg, "Hex search", true);
      fileManagers.JobUi.check(dlg, "Case sensitive", true);
      AppDriver.press(dlg, button);
      // Next from offset 0 hits 5 first, then 15; Previous from the end hits 15 first, then 5, so
      // the second hit is always 20 minus the first.
      int first = button.equals("Next") ? 5 : 15;
      AppDriver.waitFor("the first line end", () -> AppDriver.ui(() -> box.getSelection().x == first && box.getSelection().y == first + 1));
      AppDriver.press(dlg, button);
      waitOr("the other line end after " + button, () -> AppDriver.ui(() -> box.getSelection().x == 20 - first));
      AppDriver.press(dlg, "Quit");
      AppDriver.waitFor("the find window closed", () -> AppDriver.ui(dlg::isDisposed));
      // The caret goes back to 0 so the Previous pass starts from the same place as Next.
      AppDriver.ui(() -> { box.setSelection(0); return null; });
    }
  }

}
