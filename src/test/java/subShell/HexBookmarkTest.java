/*
 * Checks bookmarks in the hex editor end to end. A bookmark is created from the editor text's
 * popup, its description is edited and saved in the Bookmarks window, and it is reloaded after the
 * editor is closed and reopened. Setup makes a scratch home with a proj folder, starts the program
 * on work folder wf and opens proj in the local tree. openInHex opens a file through the tree
 * popup and waits for its records. Menu items and buttons fire asynchronously on the display
 * thread, so results are polled, for instance the bookmark file under the work folder's Temp tree
 * through waitContent.
 */
package subShell;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.MainGui;
import menus.LocalTree;
import pelmeLor.BookmarkComposite;
import pelmeLor.PelmeLor;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** E8: bookmarks of the hex editor (popup Create Bookmark, the Bookmarks window, menu Bookmarks). */
@Timeout(180)
class HexBookmarkTest {

  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  static Shell openInHex(String name) {
    // Refresh first so a file written just before shows up as a tree item.
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", name), "Edit in Hex");
    Shell shell = AppDriver.waitShell("Hex Edit: /proj/" + name);
    PelmeLor ed = HexEditorWindowTest.editorIn(shell);
    // More than two display lines means at least one record has been laid out.
    AppDriver.waitFor("the hex records", () -> AppDriver.ui(() -> ed.getStyledText().getLineCount() > 2));
    return shell;
  }

  static BookmarkComposite bookmarks(PelmeLor ed) {
    Shell bm = AppDriver.waitShell("Bookmarks");
    // The Bookmarks window's first child is taken as its BookmarkComposite.
    return AppDriver.ui(() -> (BookmarkComposite) bm.getChildren()[0]);
  }

  static void waitContent(Path file, String expected) {
    AppDriver.waitFor(file + " holding " + expected, () -> {
      try {
        // A missing or unreadable file counts as not yet written, so polling continues instead of
        // failing.
        return Files.readString(file).trim().equals(expected);
      } catch (Exception e) {
        return false;
      }
    });
  }

  @Test
  void createEditSaveReopenAndGoTo() throws Exception {
    // 79 bytes plus the newline fill the first 80-byte record exactly, so "second line" starts
    // record 2.
    Files.writeString(proj.resolve("bm.txt"), "a".repeat(79) + "\nsecond line\n");
    Shell shell = openInHex("bm.txt");
    PelmeLor ed = HexEditorWindowTest.editorIn(shell);
    Path file = ScratchInstall.home().resolve("wf/~RunFolder/Temp/proj/bm.txt.saved.bookmark");
    // the caret on the text line of record 2, then the popup's Create Bookmark
    MenuItem create = AppDriver.ui(() -> {
      ed.setEditCaretOffset(ed.getStyledText().getOffsetAtLine(5));
      for (MenuItem mi : ed.getStyledText().getMenu().getItems()) {
        if (mi.getText().equals("Create Bookmark")) {
          return mi;
        }
      }
      return null;
    });
    // Fired through asyncExec so the test thread is not blocked while the Bookmarks window opens.
    MainGui.display.asyncExec(() -> create.notifyListeners(SWT.Selection, new Event()));
    BookmarkComposite bc = bookmarks(ed);
    // the record number and the text at the caret
    waitContent(file, "'2' 'second line.'");

    // Edit the description, Save writes it
    Shell bmShell = AppDriver.waitShell("Bookmarks");
    AppDriver.press(bmShell, "Edit");
    // The long description field becomes visible only in edit mode, so it is set after that.
    AppDriver.waitFor("the edit mode", () -> AppDriver.ui(() -> bc.getOneBookmarkCompList().get(0).longDescVal.isVisible()));
    AppDriver.ui(() -> {
      bc.getOneBookmarkCompList().get(0).longDescVal.setText("Header record");
      return null;
    });
    AppDriver.press(bmShell, "Save");
    waitContent(file, "'2' 'Header record'");

    // closed and opened again, menu Bookmarks lists it and a click goes to the record
    AppDriver.menu(shell, "File", "Exit Hex Editor");
    AppDriver.waitFor("the editor closed", () -> AppDriver.ui(shell::isDisposed));
    Shell again = openInHex("bm.txt");
    PelmeLor ed2 = HexEditorWindowTest.editorIn(again);
    AppDriver.menu(again, "Bookmarks");
    BookmarkComposite bc2 = bookmarks(ed2);
    AppDriver.waitFor("the loaded bookmark", () -> AppDriver.ui(() -> bc2.getOneBookmarkCompList().size() == 1));
    assertEquals("Header record", AppDriver.ui(() -> bc2.getOneBookmarkCompList().get(0).shortDescVal.getText()));
    assertEquals(1, AppDriver.ui(ed2::getCaretLineNum));
    AppDriver.ui(() -> {
      bc2.getOneBookmarkCompList().get(0).lineNumberVal.sendSelectionEvent(new Event());
      return null;
    });
    assertEquals(5, AppDriver.ui(ed2::getCaretLineNum));
    // Going to the bookmark leaves the saved bookmark file as it was.
    assertEquals("'2' 'Header record'", Files.readString(file).trim());
  }
}
