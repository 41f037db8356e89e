/*
 * Drives the running program's File menu to export a work folder, and to import user profiles and
 * a JES spool from another home folder. start() builds a scratch home with a #README and a work
 * folder holding a source file and a PathRefs history. It also fills a separate temp folder, used
 * as an older home, with an FTP profile and one spool job, and then starts the program on the work
 * folder. Each test opens a dialog by menu, fills its fields through Screens, presses a button and
 * answers the message window. The test then checks the files on disk. All tests share the one main
 * window.
 */
package dialogues;

import static dialogues.Screens.answerOk;
import static dialogues.Screens.set;
import static dialogues.Screens.waitGone;
import static dialogues.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.menu;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.waitShell;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** File > Export/Copy Work Folder and Import/Merge User Profiles / JES Spool Folder (J1, J2). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class ImportExportTest {

  static Shell main;
  /**
   * Scratch home folder; the export destination is made under it, so the %home% prefix in
   * histories still applies.
   */
  static Path home;
  static Path work;
  /**
   * A temp folder outside the scratch home, standing as an older home folder to import from.
   */
  static Path otherHome;

  @BeforeAll
  static void start() throws Exception {
    home = ScratchInstall.home();
    // the home folder's marks that the export checks for
    Files.write(home.resolve("#README"), List.of("readme"));
    work = ScratchInstall.newWorkFolder("work");
    Files.createDirectories(work.resolve("src"));
    Files.createDirectories(work.resolve("RemoteLibs"));
    Files.write(work.resolve("src/PAY.jcl"), List.of("//PAY JOB"));
    Files.createDirectories(work.resolve("~RunFolder/History"));
    // The history holds a %home%-relative path naming the work folder, which the export must
    // rewrite for the copy.
    Files.write(work.resolve("~RunFolder/History/PathRefs.txt"),
        List.of("%home%" + File.separator + "work" + File.separator + "src"));
    // an older home folder with its own profiles and JES spool
    otherHome = Files.createTempDirectory("otherhome");
    Files.createDirectories(otherHome.resolve("UserProfiles/FTPprofiles/HOSTB"));
    Files.write(otherHome.resolve("UserProfiles/FTPprofiles/HOSTB/CodesetHistory.txt"), List.of("'ASCII' 'TYPE A' 'x'"));
    Files.createDirectories(otherHome.resolve("UserJesFolders/#JesSpool/HOSTB"));
    Files.write(otherHome.resolve("UserJesFolders/#JesSpool/HOSTB/JOB00001.txt"), List.of("JOB00001 output"));
    main = AppDriver.startOn(work);
  }

  @Test
  void exportCopiesTheWorkFolderAndRewritesItsHistory() throws Exception {
    // The destination does not exist yet; the export creates it.
    Path copy = home.resolve("copy");
    menu(main, "File", "Export/Copy Work Folder");
    Shell dlg = waitShell("Export/Copy Work Folder Dialog");
    set(widget(dlg, Combo.class, 3), copy.toString());
    press(dlg, "Export");
    // A successful export ends with a "Status" window, which is answered before waiting for the
    // dialog to close.
    answerOk("Status");
    waitGone(dlg);
    assertEquals(List.of("//PAY JOB"), Files.readAllLines(copy.resolve("src/PAY.jcl")));
    // The copied history line now reads %home%/copy/src instead of %home%/work/src.
    assertEquals(List.of("%home%" + File.separator + "copy" + File.separator + "src"),
        Files.readAllLines(copy.resolve("~RunFolder/History/PathRefs.txt")));
    // The busy marker in the copy's Temp folder must not come along with the copy.
    assertFalse(Files.exists(copy.resolve("~RunFolder/Temp/" + Install.penguiBusyName)));
    // the work folder itself is left as it was
    assertEquals(List.of("%home%" + File.separator + "work" + File.separator + "src"),
        Files.readAllLines(work.resolve("~RunFolder/History/PathRefs.txt")));
  }

  @Test
  void exportRefusesAnExistingDestination() {
    menu(main, "File", "Export/Copy Work Folder");
    Shell dlg = waitShell("Export/Copy Work Folder Dialog");
    set(widget(dlg, Combo.class, 3), work.resolve("src").toString());
    press(dlg, "Export");
    assertTrue(answerOk("Error").contains("new work folder exists"));
    press(dlg, "Cancel");
    waitGone(dlg);
  }

  @Test
  void importMergesUserProfilesAndJesSpool() throws Exception {
    menu(main, "File", "Import/Merge User Profiles");
    Shell dlg = waitShell("Import/Merge User Profiles Dialog");
    set(widget(dlg, Text.class, 0), otherHome.resolve("nothere").toString());
    press(dlg, "Import");
    assertTrue(answerOk("Error").contains("does not exist"));
    set(widget(dlg, Text.class, 0), otherHome.toString());
    press(dlg, "Import");
    // The merge report comes in a window titled "Error" even when the merge succeeds.
    assertTrue(answerOk("Error").contains("User Profiles merged"));
    waitGone(dlg);
    // The profiles land in the new profiles folder, while the JES folder gets no HOSTB yet; the
    // spool comes only with the separate import below.
    assertTrue(Files.exists(Paths.get(Install.userProfilesDirNew.toString(), "FTPprofiles/HOSTB/CodesetHistory.txt")));
    assertFalse(Files.exists(Paths.get(Install.getJesFolderNew(), "HOSTB")));

    menu(main, "File", "Import/Merge JES Spool Folder");
    dlg = waitShell("Import/Merge Jes Directories Dialog");
    set(widget(dlg, Text.class, 0), otherHome.toString());
    press(dlg, "Import");
    assertTrue(answerOk("Error").contains("Jes Folders merged"));
    waitGone(dlg);
    // The spool job is copied into the new JES folder with its content intact.
    assertEquals(List.of("JOB00001 output"), Files.readAllLines(Paths.get(Install.getJesFolderNew(), "HOSTB/JOB00001.txt")));
  }
}
