package mainShell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/**
 * A1: the program starts as it is run (MainGui.main on its own thread), takes the work folder typed
 * into the work-folder chooser, rebuilds the main tree from the folders the last session left
 * open, holds the busy flag while it runs and ends with File > Exit.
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
    Files.createDirectories(wf.resolve("sub"));
    // The last session left the work folder open in the main tree: openDirsList.txt pairs each
    // open folder with its temp folder, in the %home% form ActiveDirlistManager writes.
    Path temp = Files.createDirectories(wf.resolve("~RunFolder/Temp"));
    Files.write(temp.resolve("openDirsList.txt"), List.of("%home%/wf", "%home%/wf/~RunFolder/Temp/wf"));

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

    assertEquals(0, AppDriver.exitByMenu());
    // The flag file itself goes with the JVM (deleteOnExit); its refresh thread ends with the exit.
    assertFalse(MainGui.busyThread.isAlive(), "busy flag refresh stopped on exit");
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
