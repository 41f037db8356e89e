package mainShell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import dialogues.Screens;
import logos.LoadLogoImage;
import menus.LocalTree;
import pelmeLor.PelmeLor;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.XMLData;

/**
 * A1: the program starts as it is run (MainGui.main on its own thread), takes the work folder typed
 * into the work-folder chooser, rebuilds the main tree from the folders the last session left
 * open, expanded as it left them, holds the busy flag while it runs and ends with File > Exit,
 * which asks to commit each changed program editor (A10). A4: a work folder beside the install
 * folder comes back from the chooser's history list; an empty field is refused.
 */
class MainGuiStartTest {

  static {
    ScratchInstall.home();
  }

  @Test
  @Timeout(value = 3, unit = TimeUnit.MINUTES)
  void startsOnTheChosenWorkFolderShowsItsTreeAndExits() throws Exception {
    Path wf = ScratchInstall.newWorkFolder("wf");
    Files.writeString(wf.resolve("one.txt"), "one");
    Files.writeString(wf.resolve("two.jcl"), "//TWO JOB");
    Files.writeString(wf.resolve("a.jcl"), "//A JOB\n");
    Files.writeString(wf.resolve("b.jcl"), "//B JOB\n");
    Files.createDirectories(wf.resolve("sub"));
    Files.writeString(wf.resolve("sub/s.txt"), "s");
    // The last session left the work folder open in the main tree: openDirsList.txt pairs each
    // open folder with its temp folder, in the %home% form ActiveDirlistManager writes.
    Path temp = Files.createDirectories(wf.resolve("~RunFolder/Temp"));
    Files.write(temp.resolve("openDirsList.txt"), List.of("%home%/wf", "%home%/wf/~RunFolder/Temp/wf"));
    // Its exit (ExitDialog) saved the folder and its sub folder as expanded.
    Path expanded = Files.write(temp.resolve("main_tree_expanded_info.txt"), List.of("wf", "wf/sub"));

    Shell main = AppDriver.startOn(wf);

    assertEquals(wf.toString(), Install.projectFolder);
    assertTrue(AppDriver.ui(main::getText).endsWith("Home Screen - wf"));
    assertTrue(new File(Install.penguiBusyFlag).exists(), "busy flag held while running");
    // The tree shows the opened folder and, under it, exactly the folder's entries on disk:
    // the test's two files and sub folder beside those the start wrote into the work folder,
    // folders first, each group by name.
    List<String> top = AppDriver.ui(() -> names(AppDriver.mainTree().getItems()));
    List<String> children = AppDriver.ui(() -> names(AppDriver.mainTree().getItem(0).getItems()));
    assertEquals(List.of("wf"), top);
    assertEquals(onDisk(wf), children);
    assertTrue(children.containsAll(List.of("one.txt", "two.jcl", "sub")));
    assertTrue(AppDriver.ui(() -> LocalTree.item("wf").getExpanded() && LocalTree.item("wf", "sub").getExpanded()));

    // A4: the start's chooser once more, as at the next start. A work folder beside the install
    // folder, whose path begins with the install folder's as text only, goes into the history and
    // comes back from the top of its list as the same folder.
    Path beside = Files.createDirectories(Path.of(ScratchInstall.home() + "-wf"));
    assertEquals(beside.toString(), chooseWorkFolder(beside.toString()));
    assertEquals(beside.toString(), chooseWorkFolder(null));
    // An empty field is refused and nothing opens: the chooser stays until Cancel.
    FutureTask<String> empty = new FutureTask<>(() -> new LoadLogoImage().open(null));
    new Thread(empty).start();
    Shell dlg = AppDriver.waitShell(Install.getDlgTitle("Work Folder"));
    AppDriver.type(dlg, "");
    AppDriver.press(dlg, "Open");
    assertTrue(Screens.answerOk("Error").contains("Work Folder must be entered"));
    AppDriver.press(dlg, "Cancel");
    assertNull(empty.get(1, TimeUnit.MINUTES));
    // A regular file typed as the work folder is refused and the chooser stays open until Cancel.
    Path plain = Files.writeString(Path.of(ScratchInstall.home() + "-file"), "x");
    FutureTask<String> file = new FutureTask<>(() -> new LoadLogoImage().open(null));
    new Thread(file).start();
    dlg = AppDriver.waitShell(Install.getDlgTitle("Work Folder"));
    AppDriver.type(dlg, plain.toString());
    AppDriver.press(dlg, "Open");
    assertTrue(Screens.answerOk("Error").contains("not a folder"));
    AppDriver.press(AppDriver.waitShell(Install.getDlgTitle("Work Folder")), "Cancel");
    assertNull(file.get(1, TimeUnit.MINUTES));

    // A10: both files changed in the program editor (popup Edit): the exit asks to commit each.
    for (String name : List.of("a.jcl", "b.jcl")) {
      TreeItem node = LocalTree.item("wf", name);
      LocalTree.popup(node, "Edit");
      AppDriver.waitShell(name);
      PelmeLor ed = AppDriver.ui(() -> ((XMLData) node.getData()).getEditor());
      AppDriver.ui(() -> {
        StyledText t = ed.getStyledText();
        t.setFocus();
        ed.setEditCaretOffset(t.getOffsetAtLine(1));
        Event e = new Event();
        e.character = 'X';
        e.keyCode = 'X';
        e.doit = true;
        t.notifyListeners(SWT.KeyDown, e);
        return null;
      });
    }
    AppDriver.menu(main, "File", "Exit");
    AppDriver.press(AppDriver.waitShell(Install.getDlgTitle("Exit Confirmation")), "Yes");
    for (int i = 0; i < 2; i++) {
      Shell ask = AppDriver.waitShell("Commit Changes");
      AppDriver.press(ask, LocalTree.texts(ask).contains("a.jcl") ? "Yes" : "No");
      AppDriver.waitFor("the answer", () -> AppDriver.ui(ask::isDisposed));
    }
    assertEquals(0, AppDriver.awaitEnd());
    assertEquals("X/A JOB", Files.readString(wf.resolve("a.jcl")).strip());
    assertEquals("//B JOB\n", Files.readString(wf.resolve("b.jcl")));
    // The flag file itself goes with the JVM (deleteOnExit); its refresh thread ends with the exit.
    assertFalse(MainGui.busyThread.isAlive(), "busy flag refresh stopped on exit");

    // A1: the exit writes the expanded folders back, as the start found them, and no other.
    assertEquals(List.of("wf", "wf/sub"), Files.readAllLines(expanded));
  }

  /** Runs the start's work-folder chooser; typed (if not null) goes into its field before Open. */
  private static String chooseWorkFolder(String typed) throws Exception {
    FutureTask<String> chooser = new FutureTask<>(() -> new LoadLogoImage().open(null));
    new Thread(chooser).start();
    Shell dlg = AppDriver.waitShell(Install.getDlgTitle("Work Folder"));
    if (typed != null) {
      AppDriver.type(dlg, typed);
    }
    AppDriver.press(dlg, "Open");
    return chooser.get(1, TimeUnit.MINUTES);
  }

  private static List<String> names(TreeItem[] items) {
    return Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
  }

  private static List<String> onDisk(Path dir) throws Exception {
    List<String> dirs = new ArrayList<>();
    List<String> files = new ArrayList<>();
    try (Stream<Path> entries = Files.list(dir)) {
      entries.sorted().forEach(p -> (Files.isDirectory(p) ? dirs : files).add(p.getFileName().toString()));
    }
    dirs.addAll(files);
    return dirs;
  }
}
