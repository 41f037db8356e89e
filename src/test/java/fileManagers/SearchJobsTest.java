/*
 * Drives string, file-name and date searches against a scratch src folder, and the find dialog of
 * a browsed text. The tests run in @Order order because later ones depend on earlier ones: viewing
 * and clearing the last string search need results left by the string searches, and the last test
 * rewrites the date-search history. Popup searches run on a job thread while this thread answers
 * their dialogs; the report files under Install's temp search folders are then read. openSearch is
 * also called directly and yields the results folder, or null when nothing is found.
 */
package fileManagers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;


import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import dialogues.SearchBrowsedFilelDialog;
import menus.ContextMenuIface2;
import menus.TreeContextMenu;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** String, file-name and file-date searches, the last results and the clearing of them (G6-G9, G12, G13). */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SearchJobsTest {

  static Path work;
  static Path src;

  @BeforeAll
  static void startProgram() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    src = Files.createDirectories(work.resolve("src"));
    Files.write(src.resolve("PAYROLL.cbl"), "       MOVE A TO B.\n       DISPLAY 'Total'.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("REPORT.cbl"), "       display 'total'.\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(src.resolve("EBCDIC.dat"), new byte[] {0x40, (byte) 0xC1, (byte) 0xC2, 0x40, (byte) 0xC1, (byte) 0xC2});
    Path archived = Files.createDirectories(src.resolve("archive/REPORT.cbl"));
    Files.write(archived.resolve("REPORT.cbl.0000"), "       display 'Total'.\n".getBytes(StandardCharsets.ISO_8859_1));
    AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  @Test
  @Order(1)
  void stringSearchFromThePopupListsEveryFileWithTheString() throws Exception {
    TreeData node = JobUi.node("src");
    Thread job = JobUi.launch(() -> TreeContextMenu.searchForString(null, node, null));
    Shell dialog = JobUi.shell("String Search Dialog");
    // Combo 2 is the file filter and combo 3 the search string; an empty string is refused with an
    // Error window and the dialog stays open, so the same dialog is filled again.
    JobUi.combo(dialog, 2, "*.cbl");
    JobUi.combo(dialog, 3, "");
    AppDriver.press(dialog, "Search");
    assertTrue(JobUi.answer("Error", "OK").contains("Search string is required"));

    JobUi.combo(dialog, 3, "total");
    AppDriver.press(dialog, "Search");
    Shell view = JobUi.shell("String Search Results");
    // the results view shows a Line_n item under each file with hits
    AppDriver.waitFor("the hit lines", () -> JobUi.treeText(view).contains("PAYROLL.cbl\nLine: 2 DISPLAY 'Total'."));
    JobUi.close(view);
    JobUi.join(job);

    String report = JobUi.files(Install.tempSearchString);
    // Per file, the name is followed by dots and the hit count, with each hit line indented four
    // spaces. This search ignores case, so both files hit and the total is 2.
    assertTrue(report.matches("(?s).*PAYROLL\\.cbl\\.+ .*Hits: 1\\n    Line: 2 DISPLAY 'Total'\\..*"), report);
    assertTrue(report.contains("Line: 1 display 'total'."), report);
    assertTrue(report.contains("Total number of hits___________: 2"), report);
  }

  @Test
  @Order(2)
  void caseHexAndArchiveSearchesFindOnlyWhatTheyAskFor() throws Exception {
    Shell main = AppDriver.mainShell();
    AtomicReference<File> found = new AtomicReference<>();

    // The first call is expected to match case, which leaves out REPORT.cbl's lowercase line, and
    // to search the archived copy too; found holds the results folder the job returns.
    JobUi.join(JobUi.launch(() -> found.set(new SearchFileManager().openSearch(main, src.toString(), "*", "*",
        "Total", true, false, true, false))));
    String report = JobUi.files(found.get());
    assertTrue(report.contains("PAYROLL.cbl"), report);
    assertFalse(report.contains("Line: 1 display 'total'."), report);
    assertTrue(report.contains("archive") && report.contains("REPORT.cbl.0000"), report);

    // The hex search for c1c2 in *.dat must report both byte positions, in decimal and in hex.
    JobUi.join(JobUi.launch(() -> found.set(new SearchFileManager().openSearch(main, src.toString(), "*", "*.dat",
        "c1c2", false, true, false, false))));
    report = JobUi.files(found.get());
    assertTrue(report.contains("offset 1 (x'1')") && report.contains("offset 4 (x'4')"), report);

    JobUi.join(JobUi.launch(() -> found.set(new SearchFileManager().openSearch(main, src.toString(), "*", "*",
        "nowhere", false, false, false, false))));
    // With no hits, openSearch yields null.
    assertNull(found.get());
  }

  @Test
  @Order(3)
  void fileSearchFromThePopupListsTheMatchingNames() throws Exception {
    TreeData node = JobUi.node("src");
    Thread job = JobUi.launch(() -> TreeContextMenu.searchForFile(null, node, null));
    Shell dialog = JobUi.shell("File Search Dialog");
    // Combo 1 is the name pattern, and pay* matches PAYROLL.cbl regardless of case.
    JobUi.combo(dialog, 1, "pay*");
    AppDriver.press(dialog, "Search");
    JobUi.closeView("File Search Results", "src");
    JobUi.join(job);

    String report = JobUi.files(Install.tempSearchFiles);
    assertTrue(report.contains("PAYROLL.cbl"), report);
    assertFalse(report.contains("REPORT.cbl"), report);
  }

  @Test
  @Order(4)
  void dateSearchFromThePopupRejectsABadDateThenListsTheNewerFiles() throws Exception {
    Files.setLastModifiedTime(src.resolve("REPORT.cbl"), java.nio.file.attribute.FileTime.fromMillis(946_728_000_000L)); // 2000-01-01
    TreeData node = JobUi.node("src");
    Thread job = JobUi.launch(() -> TreeContextMenu.searchForDate(null, node, null));
    Shell dialog = JobUi.shell("File Date Search Dialog");
    JobUi.combo(dialog, 1, "*.cbl");
    // A month and day out of range are refused; the dialog must stay open for the corrected date.
    JobUi.combo(dialog, 2, "2020-13-45");
    JobUi.check(dialog, "GT", true);
    AppDriver.press(dialog, "Search");
    JobUi.answer("Error", "OK");
    assertTrue(JobUi.ui(() -> !dialog.isDisposed()));

    // REPORT.cbl's stamp is before 2020 and PAYROLL.cbl's is not, so GT keeps only PAYROLL.cbl.
    JobUi.combo(dialog, 2, "2020-01-01");
    AppDriver.press(dialog, "Search");
    JobUi.closeView("File Date Search Results", "src");
    JobUi.join(job);

    // The date search writes a list per searched folder, here src/#searchList.txt.
    String report = JobUi.files(new File(Install.tempSearchDates, "src/#searchList.txt"));
    assertTrue(report.contains("PAYROLL.cbl"), report);
    assertFalse(report.contains("REPORT.cbl"), report);
  }

  @Test
  @Order(5)
  void viewLastStringSearchOpensItsResults() {
    AppDriver.menu(AppDriver.mainShell(), "Tools", "Search", "View Last String Search");
    JobUi.closeView("String Search Results", "~searchString");
  }

  @Test
  @Order(6)
  void findInBrowsedTextSelectsEachHitInTurn() {
    // A shell with a StyledText whose "total" hits, in either case, start at offsets 5 and 16.
    AtomicReference<StyledText> box = new AtomicReference<>();
    Shell browse = JobUi.ui(() -> {
      Shell s = new Shell(AppDriver.mainShell());
      box.set(new StyledText(s, SWT.MULTI));
      box.get().setText("MOVE TOTAL.\nADD total.\nEND\n");
      s.open();
      return s;
    });
    // The find dialog registers its shell through this interface; this implementation only keeps
    // it.
    ContextMenuIface2 menu = new ContextMenuIface2() {
      Shell find;

      public Shell getFindShell() {
        return find;
      }

      public void setFindShell(Shell findShell) {
        find = findShell;
      }
    };
    Thread job = JobUi.launch(() -> new SearchBrowsedFilelDialog(AppDriver.mainShell(), SWT.APPLICATION_MODAL, "String Search: ")
        .open(menu, src.resolve("PAYROLL.cbl").toString(), box.get(), null));
    Shell dialog = JobUi.shell("String Search: ");
    JobUi.combo(dialog, 0, "total");
    AppDriver.press(dialog, "Next");
    // Each Next selects the following hit regardless of case; after the last hit, Next reports
    // reaching the bottom of the document.
    AppDriver.waitFor("the first hit", () -> JobUi.ui(() -> box.get().getSelection().x == 5));
    AppDriver.press(dialog, "Next");
    AppDriver.waitFor("the second hit", () -> JobUi.ui(() -> box.get().getSelection().x == 16));
    AppDriver.press(dialog, "Next");
    AppDriver.waitFor("the end of the text", () -> JobUi.ui(() -> JobUi.styledTexts(dialog).contains("bottom of the document")));
    AppDriver.press(dialog, "Quit");
    JobUi.join(job);
    JobUi.close(browse);
  }

  @Test
  @Order(7)
  void eachStringSearchShowsOnlyItsOwnHits() {
    TreeData node = JobUi.node("src");
    // each search follows one whose hits differ, so stale hits would show; ten pairs, as a
    // results window could show them about one search in six
    for (int i = 0; i < 20; i++) {
      String hit = i % 2 == 0 ? "MOVE A TO B." : "REPORT.cbl";
      Thread job = JobUi.launch(() -> TreeContextMenu.searchForString(null, node, null));
      Shell dialog = JobUi.shell("String Search Dialog");
      JobUi.combo(dialog, 2, "*.cbl");
      // Even passes search "move", which only PAYROLL.cbl holds, and wait for that line; odd
      // passes search "display" and wait for REPORT.cbl, which the move search never lists.
      JobUi.combo(dialog, 3, hit.startsWith("MOVE") ? "move" : "display");
      AppDriver.press(dialog, "Search");
      JobUi.closeView("String Search Results", hit);
      JobUi.join(job);
    }
  }

  @Test
  @Order(8)
  void clearStringSearchRemovesTheLastResults() {
    assertTrue(Install.tempSearchString.exists());
    AppDriver.menu(AppDriver.mainShell(), "Tools", "Clear Temporary Space", "Clear String Search");
    // Clear String Search removes only the string results; the file-search results from the
    // earlier test stay.
    AppDriver.waitFor("the results to go", () -> !Install.tempSearchString.exists());
    assertTrue(Install.tempSearchFiles.exists());
  }

  @Test
  @Order(9)
  void dateSearchWithAShortHistoryLineOpensAndStoresEachDateOnce() throws Exception {
    Path history = Path.of(Install.historyDir.toString(), Install.findFileDateHistory);
    // The history holds an entry without a date, a gt entry and an lt entry for the date this
    // search uses.
    Files.write(history, java.util.List.of("eq", "gt 2020-01-01", "lt 1999-01-01"));
    TreeData node = JobUi.node("src");
    Thread job = JobUi.launch(() -> TreeContextMenu.searchForDate(null, node, null));
    Shell dialog = JobUi.shell("File Date Search Dialog");
    JobUi.combo(dialog, 1, "*.cbl");
    JobUi.combo(dialog, 2, "1999-01-01");
    JobUi.check(dialog, "GT", true);
    AppDriver.press(dialog, "Search");
    JobUi.closeView("File Date Search Results", "src");
    JobUi.join(job);

    // The new search goes first as "gt 1999-01-01", the older entry with that date is dropped, and
    // the remaining lines keep their order.
    assertEquals(java.util.List.of("gt 1999-01-01", "eq", "gt 2020-01-01"), Files.readAllLines(history));
  }
}
