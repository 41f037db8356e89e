/*
 * Starts the program with no work folder chosen and follows the start-up path that fills a new,
 * empty work folder from an older one. The test writes an older work folder with a remote library
 * member and a PathRefs history, and lists that folder in the home folder's work-space history. It
 * then picks the new folder in the chooser, agrees to import, names the home and old folders in
 * the import dialog, and waits for the main window. Finally it checks that the member was copied
 * and that the history path now names newwork.
 */
package dialogues;

import static dialogues.Screens.answerOk;
import static dialogues.Screens.set;
import static dialogues.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.type;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** A6: a new work folder filled at start from an older work folder. */
class ImportWorkFolderAtStartTest {

  @Test
  @Timeout(value = 3, unit = TimeUnit.MINUTES)
  void newWorkFolderIsImportedFromAnOlderOne() throws Exception {
    Path home = ScratchInstall.home();
    Files.write(home.resolve("#README"), List.of("readme"));
    // an older work folder, known to this home folder
    Path old = ScratchInstall.newWorkFolder("oldwork");
    for (String dir : new String[] {"RemoteLibs/OLD.JCL", "~RunFolder/History"}) {
      Files.createDirectories(old.resolve(dir));
    }
    Files.write(old.resolve("RemoteLibs/OLD.JCL/RUN.jcl"), List.of("//RUN JOB"));
    Files.write(old.resolve("~RunFolder/History/PathRefs.txt"),
        List.of("%home%" + File.separator + "oldwork" + File.separator + "RemoteLibs"));
    Files.write(home.resolve(Install.workSpaceHistory), List.of("%home%" + File.separator + "oldwork"));
    Path work = ScratchInstall.newWorkFolder("newwork");

    AppDriver.start();
    Shell chooser = waitShell(Install.getDlgTitle("Work Folder"));
    // Opening a new, empty folder leads to the question of whether to import an existing one.
    type(chooser, work.toString());
    press(chooser, "Open");
    Shell question = waitShell("Action required");
    assertTrue(Screens.text(question).contains("import an existing WorkFolder"));
    press(question, "Yes");
    Shell dlg = waitShell("Import Work Folder Dialog");
    set(widget(dlg, Combo.class, 0), home.toString());
    set(widget(dlg, Combo.class, 1), old.toString());
    press(dlg, "Import");
    assertTrue(answerOk("Status").contains("successfully created"));
    // On each poll, any further "Action required" question is answered No, and the wait ends once
    // the main window's shell is visible.
    waitFor("the main tree", () -> {
      for (Shell s : AppDriver.shells()) {
        if (Screens.title(s).startsWith("Action required")) {
          press(s, "No");
        }
      }
      return ui(() -> Install.mainGui != null && Install.mainGui.getShell() != null && Install.mainGui.getShell().isVisible());
    });
    AppDriver.jobsDone();

    assertEquals(List.of("//RUN JOB"), Files.readAllLines(work.resolve("RemoteLibs/OLD.JCL/RUN.jcl")));
    // The history line has been rewritten from oldwork to newwork.
    assertEquals(List.of("%home%" + File.separator + "newwork" + File.separator + "RemoteLibs"),
        Files.readAllLines(work.resolve("~RunFolder/History/PathRefs.txt")));
  }
}
