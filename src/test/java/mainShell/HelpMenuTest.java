/*
 * Exercises the main window's Tools and Help menus: the last-report viewers, help pages, a
 * dialog's help button, the help contents browser, the about window's licence link and the tree
 * dump to the log. start writes src/PAY.jcl and a marker that turns message logging on, and
 * registers work and src as open folders before the app starts, so the main tree holds a src node.
 * Widgets are read and changed through ui on the display thread. Clicks that open windows are
 * posted with asyncExec, so the test thread is free to answer those windows.
 */
package mainShell;

import static dialogues.Screens.answerOk;
import static dialogues.Screens.waitGone;
import static dialogues.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.menu;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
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

/** Reports, help and the debug dumps from the main window's menus (L2-L9). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class HelpMenuTest {

  static Shell main;
  static Path work;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Files.createDirectories(work.resolve("src"));
    Files.write(work.resolve("src/PAY.jcl"), List.of("//PAY JOB"));
    // messages were turned on in an earlier run
    Files.createFile(work.resolve("~messages_logging_on"));
    // The src node is what the log check in printTreeDataWritesTheMainTreeToTheLog looks for.
    dialogues.Screens.openDirs(work, work.resolve("src"));
    main = AppDriver.startOn(work);
  }

  /** True if an error window came up within a second (it is then answered). */
  static boolean errorShown() throws InterruptedException {
    // Waits a fixed second, then scans once; an error window coming up later is not seen.
    Thread.sleep(1000);
    for (Shell s : AppDriver.shells()) {
      if (dialogues.Screens.title(s).equals("Error")) {
        // Answered here so it does not stay open over later tests.
        answerOk("Error");
        return true;
      }
    }
    return false;
  }

  @Test
  void lastReportsAreOpenedFromTheFoldersTheReportsAreSplitInto() throws Exception {
    menu(main, "Tools", "View z/OS Reports", "View Last RMD Report");
    // With no report folders yet, both viewers report an empty last report.
    assertTrue(answerOk("Error").contains("last RMD report is empty"));
    menu(main, "Tools", "View z/OS Reports", "View Last Drill Down Report");
    assertTrue(answerOk("Error").contains("last Drill Down report is empty"));

    // the folders run.LaunchRMDorDRL splits report bundles into
    Path temp = work.resolve("~RunFolder/Temp");
    // The viewers read from these two folders under ~RunFolder/Temp.
    assertEquals(temp.resolve("~rmdReports").toFile(), Install.tempRMDReports);
    assertEquals(temp.resolve("~drlReports").toFile(), Install.tempDRLReports);
    // An empty rmd folder is enough for the viewer to open without an error.
    Files.createDirectories(temp.resolve("~rmdReports"));
    menu(main, "Tools", "View z/OS Reports", "View Last RMD Report");
    assertTrue(!errorShown());
  }

  @Test
  void readmeNewsSearchAndDialogHelpHandOnShippedPages() throws Exception {
    menu(main, "Help", "Readme first");
    menu(main, "Help", "Search Internet");
    menu(main, "Help", "Updates and News");
    assertTrue(!errorShown());
    assertTrue(Install.productReadmeDocument.isFile());
    assertTrue(Install.productUpdatesAndNews.isFile());

    // a dialog's help button
    menu(main, "Tools", "Manage Log File Size Limit");
    Shell dlg = waitShell("Log File Size Manager");
    // The help button is found by its tooltip, searching nested composites through all.
    Button help = ui(() -> {
      for (Button b : all(dlg)) {
        if ("Click on button for help.".equals(b.getToolTipText())) {
          return b;
        }
      }
      return null;
    });
    // Posted asynchronously, so the test thread goes on to press Cancel instead of waiting on the
    // handler.
    MainGui.display.asyncExec(() -> help.notifyListeners(SWT.Selection, new Event()));
    press(dlg, "Cancel");
    waitGone(dlg);
    // Each listed dialog help page must exist as an .html file in the tooltip folder.
    for (String page : new String[] {"ArchiveFilesLimit", "ArchiveDialogsLimit", "LogFileSizeLimit",
        "TabSpacesDialog", "ArchivingLogRetainOption", "TreeSizeLimitsDialog", "AutoRemoteUpdate",
        "ShowAllWidgets", "StepdownPanelSelection", "LocalCodesetDialogHelp", "ImportProfilesDialog",
        "ImportProfilesYesNo", "ImportWorkFolderYesNo", "TreeLimitActionRequired"}) {
      assertTrue(new File(Install.toolTipDocument, page + ".html").isFile(), page);
    }
  }

  /**
   * Depth-first walk that collects every Button at any depth below c.
   */
  static List<Button> all(org.eclipse.swt.widgets.Composite c) {
    List<Button> out = new ArrayList<>();
    for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
      if (child instanceof Button) {
        out.add((Button) child);
      }
      if (child instanceof org.eclipse.swt.widgets.Composite) {
        out.addAll(all((org.eclipse.swt.widgets.Composite) child));
      }
    }
    return out;
  }

  @Test
  void helpContentsBrowsesTheDocumentsFolder() {
    menu(main, "Help", "Help Contents");
    Shell docs = waitShell("IBM Migration Utility Explorer Version 3.1(64bit) Help Interface Screen");
    Tree tree = widget(docs, Tree.class, 0);
    List<String> names = new ArrayList<>();
    // Names are gathered in each poll, so a timeout reports the last names seen.
    try {
      waitFor("the documents tree", () -> ui(() -> {
        names.clear();
        for (TreeItem root : tree.getItems()) {
          names.add(root.getText());
          for (TreeItem item : root.getItems()) {
            names.add(item.getText());
          }
        }
        // Only top-level items and their direct children are checked.
        return names.contains("Documents") && names.contains("#README_first.html");
      }));
    } catch (AssertionError e) {
      throw new AssertionError(names.toString(), e);
    }
    assertEquals(docs, Install.getDocument_shell());
    // Select on the readme page shows the page, not the folder it is in
    MenuItem select = ui(() -> {
      for (TreeItem root : tree.getItems()) {
        for (TreeItem item : root.getItems()) {
          if (item.getText().equals("#README_first.html")) {
            // setSelection fires no event, so the Selection event is sent by hand with its item
            // set.
            tree.setSelection(item);
            Event e = new Event();
            e.item = item;
            tree.notifyListeners(SWT.Selection, e);
          }
        }
      }
      // The first entry of the tree's popup menu is the Select action.
      return tree.getMenu().getItem(0);
    });
    MainGui.display.asyncExec(() -> select.notifyListeners(SWT.Selection, new Event()));
    waitFor("the readme page", () -> {
      try {
        return ui(widget(docs, Browser.class, 0)::getText).contains("Read me first");
      } catch (IllegalStateException e) {
        return false;
      }
    });
    menu(docs, "File", "Exit");
    waitGone(docs);
  }

  @Test
  void aboutOpensTheLicenceDocuments() {
    menu(main, "Help", "About IBM Migration Utility Explorer");
    Shell about = waitShell("About IBM Migration Utility Explorer");
    // The second StyledText in the about window is the English licence link.
    StyledText english = widget(about, StyledText.class, 1);
    assertEquals("ILAN & LI license agreement (English)", ui(english::getText));
    MainGui.display.asyncExec(() -> {
      Event up = new Event();
      // Button 1 with count 1 on mouse up stands for a single left click.
      up.button = 1;
      up.count = 1;
      english.notifyListeners(SWT.MouseUp, up);
    });
    Shell licence = waitShell("IBM Migration Utility Explorer Version 3.1(64bit) License Agreement Screen");
    Browser browser = widget(licence, Browser.class, 0);
    waitFor("the licence page", () -> ui(browser::getUrl).endsWith("Lic_en.txt"));
    ui(() -> {
      // Closed on the display thread through ui.
      licence.close();
      return null;
    });
    press(about, "Close");
    waitGone(about);
  }

  @Test
  void printTreeDataWritesTheMainTreeToTheLog() {
    Path log = Paths.get(Install.getLogFile());
    menu(main, "Help", "Print TreeData Main Tree to Log");
    waitFor("the tree in the log", () -> {
      try {
        String text = new String(Files.readAllBytes(log), StandardCharsets.ISO_8859_1);
        // The log is split on \n and a line carrying :PrintTreeData: and ending with "--> src" is
        // looked for; an IOException counts as not written yet.
        return Arrays.stream(text.split("\n")).anyMatch(l -> l.contains(":PrintTreeData:") && l.endsWith("--> src"));
      } catch (java.io.IOException e) {
        return false;
      }
    });
  }
}
