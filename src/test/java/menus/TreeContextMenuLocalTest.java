/*
 * Drives the main tree's popup menu on a real local folder in a running program. It copies names
 * and paths, creates folders and files (one from a template), and renames singly, by wildcard and
 * by removing spaces. It also covers delete with archiving, copy, cut and paste (including desktop
 * file lists and pastes onto the same folder), importing, and the error dialogs for bad input. All
 * tests share one program and the opened folder proj. So each test makes its own files and
 * refreshes the tree before picking them, and exact child lists are checked only in folders the
 * test itself made. The last test checks that a popup job keeps the selection it was launched
 * with.
 */
package menus;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** Jobs of the main tree's popup menu on a local folder (B9-B16). */
@Timeout(120)
class TreeContextMenuLocalTest {

  /**
   * The folder opened in the tree; every file the tests make lies under it.
   */
  static Path proj;

  @BeforeAll
  static void start() throws Exception {
    // proj gets a.txt and sub/b.cbl. The program then starts on a fresh work folder and opens proj
    // with File > Open Directory, so proj is a top-level node.
    Path home = ScratchInstall.home();
    proj = Files.createDirectories(home.resolve("proj"));
    Files.createDirectories(proj.resolve("sub"));
    Files.writeString(proj.resolve("a.txt"), "hello\n");
    Files.writeString(proj.resolve("sub/b.cbl"), "b\n");
    AppDriver.startOn(ScratchInstall.newWorkFolder("wf"));
    LocalTree.openDir(proj);
  }

  @Test
  void copyNameAndPaths() throws Exception {
    // Copy name is a submenu, and each pick puts one form on the clipboard: the bare name, the
    // absolute path, or the slash-joined path of the nodes from the tree root.
    TreeItem a = LocalTree.item("proj", "a.txt");
    LocalTree.popup(a, "Copy name", "Copy Name");
    // The picked item fires asynchronously, so jobsDone waits for its work before the clipboard is
    // read.
    AppDriver.jobsDone();
    assertEquals("a.txt", LocalTree.clipboardText());
    LocalTree.popup(a, "Copy name", "Copy Full Path");
    AppDriver.jobsDone();
    assertEquals(proj.resolve("a.txt").toString(), LocalTree.clipboardText());
    LocalTree.popup(a, "Copy name", "Copy Node Path");
    AppDriver.jobsDone();
    assertEquals("proj/a.txt", LocalTree.clipboardText());
    // lst is made on disk after the tree was built, so a refresh is needed before it can be a
    // node.
    Files.createDirectories(proj.resolve("lst/inner"));
    Files.writeString(proj.resolve("lst/only.txt"), "o");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "lst"), "Copy name", "Copy Directory List");
    AppDriver.jobsDone();
    String list = LocalTree.clipboardText();
    // The list starts with a line separator, then one entry per line (inner before only.txt), and
    // has a heading for the sub-directories.
    assertTrue(list.startsWith(System.lineSeparator() + "inner" + System.lineSeparator() + "only.txt" + System.lineSeparator()), list);
    assertTrue(list.contains("List of sub-directories"), list);
  }

  @Test
  void newDirectory() {
    // Picked on the proj node, the new folder goes directly under proj.
    LocalTree.popup(LocalTree.item("proj"), "New Directory");
    Shell dlg = AppDriver.waitShell("Create New Directory");
    AppDriver.type(dlg, "made");
    AppDriver.press(dlg, "Create");
    AppDriver.jobsDone();
    // The new folder must show in the tree without a manual refresh.
    assertTrue(Files.isDirectory(proj.resolve("made")));
    assertTrue(LocalTree.children("proj").contains("made"));
  }

  @Test
  void newFile() {
    LocalTree.popup(LocalTree.item("proj"), "New File");
    Shell dlg = AppDriver.waitShell("Create New File");
    AppDriver.type(dlg, "new.txt");
    AppDriver.press(dlg, "Create");
    AppDriver.jobsDone();
    assertTrue(Files.isRegularFile(proj.resolve("new.txt")));
    // The new file node also appears without a refresh.
    assertNotNull(LocalTree.item("proj", "new.txt"));
  }

  @Test
  void renameOneFile() throws Exception {
    Files.writeString(proj.resolve("old.txt"), "x");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "old.txt"), "Rename");
    Shell dlg = AppDriver.waitShell("Rename File");
    AppDriver.type(dlg, "renamed.txt");
    // The rename dialog's confirm button is labelled Create.
    AppDriver.press(dlg, "Create");
    AppDriver.jobsDone();
    assertFalse(Files.exists(proj.resolve("old.txt")));
    assertEquals("x", Files.readString(proj.resolve("renamed.txt")));
    assertNotNull(LocalTree.item("proj", "renamed.txt"));
    assertNull(LocalTree.item("proj", "old.txt"));
  }

  @Test
  void deleteArchivesFirst() throws Exception {
    Files.writeString(proj.resolve("gone.txt"), "keep me");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "gone.txt"), "Delete");
    // Delete first asks for confirmation, and Yes goes ahead.
    AppDriver.press(AppDriver.waitShell("Delete File Confirmation"), "Yes");
    AppDriver.jobsDone();
    assertFalse(Files.exists(proj.resolve("gone.txt")));
    assertNull(LocalTree.item("proj", "gone.txt"));
    // The first line of the delete history names the archived copy in %home% form.
    // removePercentHome turns that into a real path whose content must equal the deleted file's.
    java.util.List<String> hist = Files.readAllLines(Path.of(run.Install.historyDir.toString(), run.Install.deleteHistory));
    assertEquals("keep me", Files.readString(Path.of(run.Install.removePercentHome(hist.get(0)))));
  }

  @Test
  void deleteKeepsTheFileWhenItCannotBeArchived() throws Exception {
    Path dir = Files.createDirectories(proj.resolve("noarch"));
    // A regular file named archive sits in the folder; the test expects the delete to end in an
    // Error dialog and held.txt to stay unchanged.
    Files.writeString(dir.resolve("archive"), "not a folder");
    Files.writeString(dir.resolve("held.txt"), "keep me too");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "noarch", "held.txt"), "Delete");
    AppDriver.press(AppDriver.waitShell("Delete File Confirmation"), "Yes");
    AppDriver.press(AppDriver.waitShell("Error"), "OK");
    AppDriver.jobsDone();
    assertEquals("keep me too", Files.readString(dir.resolve("held.txt")));
  }

  @Test
  void copyAndPaste() throws Exception {
    // Copy puts the absolute path on the system clipboard as a file list, and pasting into sub
    // copies the file while the source stays.
    LocalTree.popup(LocalTree.item("proj", "a.txt"), "Copy");
    AppDriver.jobsDone();
    assertArrayEquals(new String[] {proj.resolve("a.txt").toString()}, LocalTree.clipboardFiles());
    LocalTree.popup(LocalTree.item("proj", "sub"), "Paste");
    AppDriver.jobsDone();
    assertEquals("hello\n", Files.readString(proj.resolve("sub/a.txt")));
    assertTrue(Files.exists(proj.resolve("a.txt")));
    assertNotNull(LocalTree.item("proj", "sub", "a.txt"));
  }

  @Test
  void renameFilesByWildcard() throws Exception {
    Path dir = Files.createDirectories(proj.resolve("ren"));
    Files.writeString(dir.resolve("p1.txt"), "1");
    Files.writeString(dir.resolve("p2.txt"), "2");
    Files.writeString(dir.resolve("q.cbl"), "q");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "ren"), "Tools", "Rename Files");
    Shell dlg = AppDriver.waitShell("Rename Selection Dialog");
    // Combos are counted in widget order: index 1 takes the match pattern and index 2 the new-name
    // pattern, while index 0 is left as it is.
    LocalTree.typeCombo(dlg, 1, "p*.txt");
    LocalTree.typeCombo(dlg, 2, "*.bak");
    AppDriver.press(dlg, "Accept");
    // Accept leads to a second Rename Files window, and the renaming happens on Finish.
    AppDriver.press(AppDriver.waitShell("Rename Files"), "Finish");
    AppDriver.jobsDone();
    assertEquals("1", Files.readString(dir.resolve("p1.bak")));
    assertEquals("2", Files.readString(dir.resolve("p2.bak")));
    assertTrue(Files.exists(dir.resolve("q.cbl")));
    assertFalse(Files.exists(dir.resolve("p1.txt")));
    // All three are files, so the tree lists them by name; only the matching p files changed
    // extension.
    assertEquals(java.util.List.of("p1.bak", "p2.bak", "q.cbl"), LocalTree.children("proj", "ren"));
  }

  @Test
  void cutAndPasteMoves() throws Exception {
    Files.writeString(proj.resolve("mv.txt"), "mv");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "mv.txt"), "Cut");
    AppDriver.jobsDone();
    LocalTree.popup(LocalTree.item("proj", "sub"), "Paste");
    AppDriver.jobsDone();
    assertFalse(Files.exists(proj.resolve("mv.txt")));
    assertEquals("mv", Files.readString(proj.resolve("sub/mv.txt")));
    // The node moves too: gone from proj and present under sub.
    assertNull(LocalTree.item("proj", "mv.txt"));
    assertNotNull(LocalTree.item("proj", "sub", "mv.txt"));
    // the paste empties the clipboard, so a second paste cannot repeat the move
    assertNull(LocalTree.clipboardFiles());
  }

  @Test
  void pasteOntoItselfAsksNewName() throws Exception {
    Files.writeString(proj.resolve("dup.txt"), "dup");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "dup.txt"), "Copy");
    AppDriver.jobsDone();
    // Pasting into the folder that already holds the file opens Paste File, which suggests CopyOf
    // plus the original name.
    LocalTree.popup(LocalTree.item("proj"), "Paste");
    Shell dlg = AppDriver.waitShell("Paste File");
    // findCombo returns the dialog's first Combo in depth-first order, which holds the suggested
    // name.
    assertEquals("CopyOfdup.txt", AppDriver.ui(() -> ((org.eclipse.swt.widgets.Combo) findCombo(dlg)).getText()));
    AppDriver.press(dlg, "Create");
    AppDriver.jobsDone();
    assertEquals("dup", Files.readString(proj.resolve("CopyOfdup.txt")));
    assertEquals("dup", Files.readString(proj.resolve("dup.txt")));
  }

  @Test
  void pasteFilesCopiedOnTheDesktop() throws Exception {
    // desk lies beside proj, outside the tree; putClipboardFiles puts its file on the clipboard as
    // a desktop Copy does.
    Path ext = Files.createDirectories(proj.getParent().resolve("desk"));
    Files.writeString(ext.resolve("e1.txt"), "e1");
    LocalTree.putClipboardFiles(ext.resolve("e1.txt").toString());
    LocalTree.popup(LocalTree.item("proj", "sub"), "Paste");
    AppDriver.jobsDone();
    assertEquals("e1", Files.readString(proj.resolve("sub/e1.txt")));
    assertNotNull(LocalTree.item("proj", "sub", "e1.txt"));
  }

  @Test
  void importFile() throws Exception {
    Path ext = Files.createDirectories(proj.getParent().resolve("outside"));
    Files.writeString(ext.resolve("imp.dat"), "imp");
    LocalTree.popup(LocalTree.item("proj", "sub"), "Tools", "Import Files");
    Shell dlg = AppDriver.waitShell("Import File Dialog");
    // Combo 0 takes the source folder and combo 1 the file name; the file is copied into the
    // folder of the node the popup was opened on.
    LocalTree.typeCombo(dlg, 0, ext.toString());
    LocalTree.typeCombo(dlg, 1, "imp.dat");
    AppDriver.press(dlg, "Import");
    AppDriver.jobsDone();
    assertEquals("imp", Files.readString(proj.resolve("sub/imp.dat")));
    assertNotNull(LocalTree.item("proj", "sub", "imp.dat"));
  }

  /**
   * Depth-first search that checks c before its children; returns the first Combo found, or null
   * when there is none.
   */
  static org.eclipse.swt.widgets.Control findCombo(org.eclipse.swt.widgets.Control c) {
    if (c instanceof org.eclipse.swt.widgets.Combo) return c;
    if (c instanceof org.eclipse.swt.widgets.Composite)
      for (org.eclipse.swt.widgets.Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
        org.eclipse.swt.widgets.Control r = findCombo(k);
        if (r != null) return r;
      }
    return null;
  }

  @Test
  void newDirectoryRefusesEmptyAndMultiLevelNames() {
    // Both an empty name and a two-level name are refused with an Error. After OK the dialog stays
    // open, and Quit closes it before the next round.
    for (String bad : new String[] {"", "x/y"}) {
      LocalTree.popup(LocalTree.item("proj"), "New Directory");
      Shell dlg = AppDriver.waitShell("Create New Directory");
      AppDriver.type(dlg, bad);
      AppDriver.press(dlg, "Create");
      Shell err = AppDriver.waitShell("Error");
      String text = LocalTree.texts(err);
      AppDriver.press(err, "OK");
      AppDriver.press(dlg, "Quit");
      AppDriver.jobsDone();
      assertTrue(text.contains(bad.isEmpty() ? "No directory name was specified." : "Multi-level directory paths are not allowed."), text);
    }
    // The two-level name must not have created even its first level.
    assertFalse(Files.exists(proj.resolve("x")));
  }

  @Test
  void renameOntoAnExistingNameAsksAgain() throws Exception {
    Files.writeString(proj.resolve("r1.txt"), "r1");
    Files.writeString(proj.resolve("taken.txt"), "taken");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "r1.txt"), "Rename");
    Shell dlg = AppDriver.waitShell("Rename File");
    AppDriver.type(dlg, "taken.txt");
    AppDriver.press(dlg, "Create");
    // The same Rename File shell reports the existing name and takes a new one, so the test keeps
    // typing into dlg.
    AppDriver.waitFor("the dialog to say the name exists", () -> LocalTree.texts(dlg).contains("File taken.txt exists"));
    Shell again = dlg;
    AppDriver.type(again, "free.txt");
    AppDriver.press(again, "Create");
    AppDriver.jobsDone();
    // taken.txt keeps its content, so the first attempt overwrote nothing.
    assertEquals("taken", Files.readString(proj.resolve("taken.txt")));
    assertEquals("r1", Files.readString(proj.resolve("free.txt")));
  }

  @Test
  void pasteReplaceArchivesTheReplacedFile() throws Exception {
    Path other = Files.createDirectories(proj.resolve("other"));
    Files.writeString(proj.resolve("same.txt"), "new");
    Files.writeString(other.resolve("same.txt"), "old");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "same.txt"), "Copy");
    AppDriver.jobsDone();
    LocalTree.popup(LocalTree.item("proj", "other"), "Paste");
    Shell dlg = AppDriver.waitShell("Paste File");
    // Replace overwrites other/same.txt with the copied file.
    AppDriver.press(dlg, "Replace");
    AppDriver.jobsDone();
    assertEquals("new", Files.readString(other.resolve("same.txt")));
    // Some regular file under other, other than the target, must hold the old content; that is
    // where the replaced file is expected to be archived.
    try (java.util.stream.Stream<Path> walk = Files.walk(other)) {
      assertTrue(walk.filter(f -> !f.equals(other.resolve("same.txt")) && Files.isRegularFile(f))
          .anyMatch(f -> { try { return Files.readString(f).equals("old"); } catch (java.io.IOException e) { return false; } }),
          "the replaced file is kept in the archive");
    }
  }

  @Test
  void renameRemovingSpaces() throws Exception {
    Path dir = Files.createDirectories(proj.resolve("spaces"));
    Files.writeString(dir.resolve("my file.txt"), "1");
    Files.writeString(dir.resolve("an other.cbl"), "2");
    Files.writeString(dir.resolve("plain.txt"), "3");
    LocalTree.refresh();
    // The single-file item turns the space into an underscore at once, with no dialog.
    LocalTree.popup(LocalTree.item("proj", "spaces", "my file.txt"), "Rename (remove spaces)");
    AppDriver.jobsDone();
    assertEquals("1", Files.readString(dir.resolve("my_file.txt")));
    // The Tools variant covers the whole folder after a dialog and a Finish step; names without
    // spaces stay as they are.
    LocalTree.popup(LocalTree.item("proj", "spaces"), "Tools", "Rename Files (remove spaces)");
    AppDriver.press(AppDriver.waitShell("Rename (remove spaces from file names) Dialog"), "Accept");
    AppDriver.press(AppDriver.waitShell("Rename Files"), "Finish");
    AppDriver.jobsDone();
    assertEquals(java.util.List.of("an_other.cbl", "my_file.txt", "plain.txt"), LocalTree.children("proj", "spaces"));
  }

  @Test
  void renameFilesWithNoMatchRenamesNothing() throws Exception {
    Path dir = Files.createDirectories(proj.resolve("nomatch"));
    Files.writeString(dir.resolve("keep.txt"), "k");
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("proj", "nomatch"), "Tools", "Rename Files");
    Shell dlg = AppDriver.waitShell("Rename Selection Dialog");
    // No file in nomatch matches *.cbl, so Accept ends in an Error and the folder is left
    // unchanged.
    LocalTree.typeCombo(dlg, 1, "*.cbl");
    LocalTree.typeCombo(dlg, 2, "*.bak");
    AppDriver.press(dlg, "Accept");
    Shell err = AppDriver.waitShell("Error");
    String text = LocalTree.texts(err);
    AppDriver.press(err, "OK");
    AppDriver.jobsDone();
    assertTrue(text.contains("File selection list is empty, Rename terminated"), text);
    assertEquals(java.util.List.of("keep.txt"), LocalTree.children("proj", "nomatch"));
  }

  @Test
  void pasteWithTextInsteadOfFilesOnTheClipboard() {
    // Puts plain text, not a file list, on the clipboard, so Paste finds no files and must refuse.
    AppDriver.ui(() -> {
      org.eclipse.swt.dnd.Clipboard cb = new org.eclipse.swt.dnd.Clipboard(mainShell.MainGui.display);
      cb.setContents(new Object[] {"just text"}, new org.eclipse.swt.dnd.Transfer[] {org.eclipse.swt.dnd.TextTransfer.getInstance()});
      cb.dispose();
      return null;
    });
    LocalTree.popup(LocalTree.item("proj", "sub"), "Paste");
    Shell err = AppDriver.waitShell("Error");
    String text = LocalTree.texts(err);
    AppDriver.press(err, "OK");
    AppDriver.jobsDone();
    assertTrue(text.contains("There are no files in the clipboard to paste."), text);
  }

  @Test
  void newFileFromATemplate() throws Exception {
    LocalTree.popup(LocalTree.item("proj"), "New File");
    Shell dlg = AppDriver.waitShell("Create New File");
    AppDriver.type(dlg, "job.jcl");
    AppDriver.press(dlg, "Create");
    // Creating a .jcl file opens a template selection screen. The test waits until its tree has a
    // first group with at least one template, then selects that template as a click does.
    Shell select = AppDriver.waitShell("IBM Migration Utility Explorer Version 3.1(64bit) Selection Interface Screen");
    org.eclipse.swt.widgets.Tree tree = AppDriver.ui(() -> (org.eclipse.swt.widgets.Tree) findTree(select));
    AppDriver.waitFor("the templates", () -> AppDriver.ui(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0));
    AppDriver.ui(() -> {
      TreeItem template = tree.getItem(0).getItem(0);
      tree.setSelection(template);
      org.eclipse.swt.widgets.Event e = new org.eclipse.swt.widgets.Event();
      e.item = template;
      tree.notifyListeners(org.eclipse.swt.SWT.Selection, e);
      return null;
    });
    // The first item of the template tree's own menu creates the file from the selected template.
    LocalTree.fire(AppDriver.ui(() -> tree.getMenu().getItem(0)));
    AppDriver.jobsDone();
    // The new file must equal TEMPLATE.jcl from the template folder.
    assertEquals(Files.readString(Path.of(run.Install.templateDir.toString(), "TEMPLATE.jcl")), Files.readString(proj.resolve("job.jcl")));
    assertNotNull(LocalTree.item("proj", "job.jcl"));
  }

  @Test
  void launchedJobsWithoutTheLockEachRunOnTheSelectionTheyRead() throws Exception {
    TreeItem a = LocalTree.item("proj", "a.txt");
    TreeItem sub = LocalTree.item("proj", "sub");
    // secondRan is released by the second run, firstSaw carries what the first run reads after
    // that, and runs counts the calls to run.
    java.util.concurrent.CountDownLatch secondRan = new java.util.concurrent.CountDownLatch(1);
    java.util.concurrent.CompletableFuture<String> firstSaw = new java.util.concurrent.CompletableFuture<>();
    java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
    org.eclipse.swt.widgets.Event fired = new org.eclipse.swt.widgets.Event();
    fired.widget = AppDriver.mainTree();
    // One SelectionEvent from the main tree serves both launches.
    org.eclipse.swt.events.SelectionEvent event = new org.eclipse.swt.events.SelectionEvent(fired);
    QueMultiSelectionAbstract job = new QueMultiSelectionAbstract(AppDriver.mainShell(),
        run.Install.getMainPanelsDirector().getContextMenu(), true, true, 0) {
      @Override
      public void run(org.eclipse.swt.events.SelectionEvent e) {
        // Every run after the first only signals and returns; only the first run goes on below.
        if (runs.getAndIncrement() > 0) {
          secondRan.countDown();
          return;
        }
        // the user picks sub and fires the item again while this first run still works
        AppDriver.ui(() -> {
          // On the display thread the selection moves to sub and the job is launched again while
          // the first run is still inside run.
          AppDriver.mainTree().setSelection(sub);
          widgetSelected(event);
          return null;
        });
        try {
          // The first run waits for the second run before it reads its own selection list.
          secondRan.await();
          // Even after the relaunch with sub selected, the first run's list must still start with
          // a.txt, the selection it was launched with.
          firstSaw.complete(getSelectedList().get(0).getName());
        } catch (Throwable t) {
          firstSaw.completeExceptionally(t);
        }
      }
    };
    AppDriver.ui(() -> {
      // The first launch starts with a.txt selected.
      AppDriver.mainTree().setSelection(a);
      job.widgetSelected(event);
      return null;
    });
    // The wait is capped so that a hang fails the test instead of blocking it.
    assertEquals("a.txt", firstSaw.get(60, java.util.concurrent.TimeUnit.SECONDS));
  }

  /**
   * Same depth-first search as findCombo, here for the first Tree under c, or null.
   */
  static org.eclipse.swt.widgets.Control findTree(org.eclipse.swt.widgets.Control c) {
    if (c instanceof org.eclipse.swt.widgets.Tree) return c;
    if (c instanceof org.eclipse.swt.widgets.Composite)
      for (org.eclipse.swt.widgets.Control k : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
        org.eclipse.swt.widgets.Control r = findTree(k);
        if (r != null) return r;
      }
    return null;
  }
}
