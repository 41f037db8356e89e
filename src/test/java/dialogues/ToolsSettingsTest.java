/*
 * Runs the program on a work folder whose history holds limits stored by an earlier run, then
 * drives each Tools and Logs settings dialog. start() writes tab spaces 3, log size 2048 and
 * archive retain 45 into the history folder, and starts the program. It then captures the values
 * Install read at start, before any test can change them. Each other test opens a dialog by menu,
 * tries refused values first and checks the error text. It then enters a valid value and checks
 * both the Install static and the history or preference file. All tests share the program and its
 * Install statics.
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
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import mainShell.NodeFactory;
import mainShell.TreeControl;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** Tools and Logs menu settings (I1-I6), from the program's start. */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class ToolsSettingsTest {

  static Shell main;
  static Path work;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    // limits stored by an earlier run, read back at start
    Path history = Files.createDirectories(work.resolve("~RunFolder/History"));
    Files.write(history.resolve("TabCurrentSpaces.txt"), List.of("3"));
    Files.write(history.resolve("LogfileSizeCurrentLimitHistory.txt"), List.of("2048"));
    Files.write(history.resolve("ArchiveLogCurrentOption.txt"), List.of("45"));
    main = AppDriver.startOn(work);
    // Captured right after start, because later tests change these statics.
    startTabSpaces = Install.tabSpaces;
    startLogSize = Install.LogFileSizeLimit;
    startRetain = Install.archiveLogRetainLimit;
  }

  static String startTabSpaces;
  static int startLogSize;
  static long startRetain;

  /**
   * Resolves a name in the program's own history folder, taken from Install.historyDir.
   */
  static Path history(String name) {
    return Paths.get(Install.historyDir.toString(), name);
  }

  static String firstLine(Path p) throws Exception {
    // The stored value is on the first line of each settings file checked here.
    return Files.readAllLines(p, Charset.defaultCharset()).get(0);
  }

  @Test
  void startTakesTheStoredLimitsIntoUse() {
    // Tab spaces are held as a string of blanks: the stored 3 becomes three spaces.
    assertEquals("   ", startTabSpaces);
    assertEquals(2048, startLogSize);
    // Retain minutes are held in milliseconds: 45 * 60 * 1000 = 2,700,000.
    assertEquals(45L * 60 * 1000, startRetain);
  }

  @Test
  void fileArchivingLimitIsStoredAndTakenIntoUse() throws Exception {
    menu(main, "Tools", "Manage File Archiving Limit");
    Shell dlg = waitShell("Archive File Limit Manager");
    set(widget(dlg, Combo.class, 0), "24");
    press(dlg, "Update");
    waitGone(dlg);
    // The static is polled until it reads 24; then the current-limit file and the limits history
    // both hold 24 on their first line.
    waitFor("the new limit", () -> Install.archiveFileLimit == 24);
    assertEquals("24", firstLine(history(Install.archiveFileCurrentLimit)));
    assertEquals("24", firstLine(history(Install.archiveFileLimitsHistory)));
  }

  @Test
  void tabSpacesRefuseTextAndValuesOverTheLimit() throws Exception {
    menu(main, "Tools", "Set Tab Spaces");
    Shell dlg = waitShell("Set Tab Spaces Dialog");
    set(widget(dlg, Combo.class, 0), "four");
    press(dlg, "Update");
    // Text fails the numeric check, 13 is outside 0 - 12, and 12, the top of the range, is
    // accepted.
    assertTrue(answerOk("Error").contains("not numeric"));
    set(widget(dlg, Combo.class, 0), "13");
    press(dlg, "Update");
    assertTrue(answerOk("Error").contains("0 - 12"));
    set(widget(dlg, Combo.class, 0), "12");
    press(dlg, "Update");
    waitGone(dlg);
    // The accepted 12 becomes a string of twelve blanks.
    waitFor("the tab spaces", () -> Install.tabSpaces.length() == 12);
    assertEquals("12", firstLine(history(Install.tabCurrentLimit)));
  }

  @Test
  void archiveRetainTakesMinutesOrDeleteOnExit() throws Exception {
    menu(main, "Tools", "Manage Archive Retain Option");
    Shell dlg = waitShell("Archiving Log Retain Manager");
    set(widget(dlg, Combo.class, 0), "soon");
    press(dlg, "Update");
    // Text that is neither a number nor DeleteOnExit is refused, with a message naming
    // DeleteOnExit.
    assertTrue(answerOk("Error").contains("DeleteOnExit"));
    set(widget(dlg, Combo.class, 0), "DeleteOnExit");
    press(dlg, "Update");
    waitGone(dlg);
    waitFor("delete on exit", () -> Install.archiveLogDeleteOnExit);
    assertEquals("DeleteOnExit", firstLine(history(Install.archiveLogCurrentOption)));

    menu(main, "Tools", "Manage Archive Retain Option");
    dlg = waitShell("Archiving Log Retain Manager");
    // On reopening, the stored option appears as the combo's text.
    assertEquals("DeleteOnExit", AppDriver.ui(widget(dlg, Combo.class, 0)::getText));
    set(widget(dlg, Combo.class, 0), "1441");
    press(dlg, "Update");
    answerOk("Error");
    set(widget(dlg, Combo.class, 0), "30");
    press(dlg, "Update");
    waitGone(dlg);
    // 30 minutes is 1,800,000 ms, and choosing a number of minutes turns DeleteOnExit off.
    waitFor("30 minutes", () -> Install.archiveLogRetainLimit == 30L * 60 * 1000);
    assertFalse(Install.archiveLogDeleteOnExit);
    assertEquals("30", firstLine(history(Install.archiveLogCurrentOption)));
  }

  @Test
  void treeSizeLimitIsSavedAndSetOnTheMainTree() throws Exception {
    menu(main, "Tools", "Manage Tree Size Limits");
    Shell dlg = waitShell("Tree Limit Dialog");
    Text limit = widget(dlg, Text.class, 0);
    set(limit, "5");
    press(dlg, "Save Changes");
    // 5 is refused with "must be > 7"; 500 is then saved.
    assertTrue(answerOk("Error").contains("must be > 7"));
    set(limit, "500");
    press(dlg, "Save Changes");
    waitGone(dlg);
    // The main tree's TreeControl is kept as the data of its tree widget.
    TreeControl ctrl = (TreeControl) Install.mainGui.getFilesPanel().getDataTree().getData();
    assertEquals(500, ctrl.getNodeCountLim());
    List<String> lines = Files.readAllLines(history(Install.treeLimitSettings), Charset.defaultCharset());
    // The settings file gets a line that starts with MainFileTree and holds 500.
    assertTrue(lines.stream().anyMatch(l -> l.startsWith("MainFileTree") && l.contains("500")), lines.toString());
  }

  @Test
  void treeSizeSaveLeavesTheDefaultOnATreeWithoutAStoredLimit() throws Exception {
    // a tree whose id has no line in the settings, as the search results panel makes
    Shell other = AppDriver.ui(() -> new Shell(main));
    // A tree made with an id that has no line in the settings starts at the default limit.
    TreeControl ctrl = (TreeControl) NodeFactory.createNewTree(other, SWT.NONE, work.toString(), "SearchResultsTree").getData();
    assertEquals(NodeFactory.getDefaultTreeLim(), ctrl.getNodeCountLim());
    menu(main, "Tools", "Manage Tree Size Limits");
    Shell dlg = waitShell("Tree Limit Dialog");
    set(widget(dlg, Text.class, 0), "600");
    press(dlg, "Save Changes");
    waitGone(dlg);
    // Saving 600 leaves this tree at the default limit.
    assertEquals(NodeFactory.getDefaultTreeLim(), ctrl.getNodeCountLim());
  }

  @Test
  void autoUpdateOptionTakesOnlyYesOrNo() throws Exception {
    menu(main, "Tools", "Change z/OS Auto Update Option");
    Shell dlg = waitShell("z/OS Auto Update Option Manager");
    Combo option = widget(dlg, Combo.class, 0);
    set(option, "Yes");
    press(dlg, "Update");
    assertTrue(answerOk("Error").contains("Invalid option"));
    set(option, "yes");
    press(dlg, "Update");
    waitGone(dlg);
    List<String> lines = Files.readAllLines(history(Install.automaticRemoteUpdate), Charset.defaultCharset());
    // The file then holds yes and no, one per line, in that order.
    assertEquals(List.of("yes", "no"), lines);
  }

  @Test
  void uiTogglesCreateAndRemoveTheirMarkers() {
    // Marker files in the user preferences folder, one for each toggle.
    Path pulldownAll = Paths.get(Install.userPreferencesNew.toString(), Install.mainshellTreePulldownAll);
    Path editorExit = Paths.get(Install.userPreferencesNew.toString(), Install.editorExitOptionFile);

    menu(main, "Tools", "Change Mainshell Tree right click option");
    Shell dlg = waitShell("Mainshell Tree pulldown widgets list change dialog");
    // Yes creates the marker and sets its flag.
    press(dlg, "Yes");
    waitGone(dlg);
    assertTrue(Files.exists(pulldownAll));
    assertTrue(Install.getAllWidgetsFlag());

    menu(main, "Tools", "Change Editor Panel selection on exit");
    dlg = waitShell("Editor Panel selection option dialog");
    press(dlg, "Yes");
    waitGone(dlg);
    assertTrue(Files.exists(editorExit));
    assertTrue(Install.getEditorExitOption());

    menu(main, "Tools", "Change Mainshell Tree right click option");
    dlg = waitShell("Mainshell Tree pulldown widgets list change dialog");
    // No leaves the marker as it is, while the next Yes removes it and clears the flag, so Yes
    // switches the option each time.
    press(dlg, "No");
    waitGone(dlg);
    assertTrue(Files.exists(pulldownAll));

    menu(main, "Tools", "Change Mainshell Tree right click option");
    dlg = waitShell("Mainshell Tree pulldown widgets list change dialog");
    press(dlg, "Yes");
    waitGone(dlg);
    assertFalse(Files.exists(pulldownAll));
    assertFalse(Install.getAllWidgetsFlag());
  }

  @Test
  void messagesOnAndOffSwitchTheMarkersAndEditorDebug() throws Exception {
    Path on = Paths.get(Install.getLoggingOn());
    Path off = Paths.get(Install.getLoggingOff());
    Path prefs = Paths.get(Install.userPengiEditorNew.toString(), "editor-prefs");

    menu(main, "Logs", "Turn Messages On");
    // Turning messages on is reported in a window titled Error; it creates the on marker, removes
    // the off marker and writes debug = 1 into editor-prefs.
    assertTrue(answerOk("Error").contains("turned on"));
    assertTrue(Files.exists(on));
    assertFalse(Files.exists(off));
    assertTrue(Files.readAllLines(prefs).contains("debug = 1"));

    menu(main, "Logs", "Turn Messages Off");
    assertTrue(answerOk("Error").contains("turned off"));
    assertTrue(Files.exists(off));
    assertFalse(Files.exists(on));
    List<String> lines = Files.readAllLines(prefs);
    // Turning messages off reverses both markers and leaves only debug = 0 in editor-prefs.
    assertTrue(lines.contains("debug = 0") && !lines.contains("debug = 1"), lines.toString());
  }
}
