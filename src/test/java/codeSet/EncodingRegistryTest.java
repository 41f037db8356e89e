/*
 * Starts the real application once on a scratch work folder and checks the default codeset tables,
 * the Change Encoding dialog and the per-file registry under enc/.metafolder, where each entry is
 * a file named after the source whose first line begins with the codeset. Setup writes two job
 * files and a stored local default of UTF-8 before launch, so every test shares one application
 * and one tree. Menu actions that open modal dialogs run on their own thread while the test thread
 * finds the dialog, fills it in and presses its buttons. Tests change shared files, so each uses
 * its own source file names.
 */
package codeSet;

import static dialogues.Screens.answerOk;
import static dialogues.Screens.set;
import static dialogues.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.press;
import static testsupport.AppDriver.ui;
import static testsupport.AppDriver.waitFor;
import static testsupport.AppDriver.waitShell;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.GetFileEncoding;
import menus.TreeContextMenu;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** The codeset table, default encodings and the per-file encoding registry (I8, K2, K4). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class EncodingRegistryTest {

  static Shell main;
  static Path work;
  static final String DIALOG = "Client System Encoding";

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Path enc = Files.createDirectories(work.resolve("enc"));
    Files.write(enc.resolve("PAY.jcl"), "//PAY JOB\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(enc.resolve("OLD.jcl"), "//OLD JOB\n".getBytes(StandardCharsets.ISO_8859_1));
    // the local default chosen in an earlier run
    Path profiles = Files.createDirectories(work.resolve("~RunFolder/History/LocalEncodingProfiles"));
    // The three quoted fields hold the name twice and a description; this is the UTF-8 that
    // Install.getLocalDefaultCodeset later reports.
    Files.write(profiles.resolve("~LocalCodesetHistory.txt"), List.of("'UTF-8' 'UTF-8' 'Unicode UTF-8'"));
    dialogues.Screens.openDirs(work, enc);
    main = AppDriver.startOn(work);
  }

  static TreeData node(String... path) {
    // Tree items may be touched only on the UI thread, so the whole walk runs inside ui.
    return ui(() -> {
      // Starts at the first top-level item; with no labels the loop is skipped and that item's
      // data is returned, which the sync test uses to get the folder.
      org.eclipse.swt.widgets.TreeItem item = AppDriver.mainTree().getItem(0);
      item.setExpanded(true);
      for (String label : path) {
        item.setExpanded(true);
        org.eclipse.swt.widgets.TreeItem hit = null;
        for (org.eclipse.swt.widgets.TreeItem child : item.getItems()) {
          // When several children carry the label, the last one wins; when none does, the test
          // fails naming the label and the parent reached.
          if (label.equals(child.getText())) {
            hit = child;
          }
        }
        if (hit == null) {
          throw new AssertionError("no tree item " + label + " under " + item.getText());
        }
        item = hit;
      }
      return (TreeData) item.getData();
    });
  }

  /** Runs job on its own thread, as the popup menu does, and waits for it. */
  static void run(Runnable job, Runnable user) {
    // Daemon, so a job left waiting in a dialog cannot stop the test JVM from exiting.
    Thread t = new Thread(job, "job");
    t.setDaemon(true);
    t.start();
    user.run();
    // Waits only after user returns, so the checks that follow see everything the job wrote.
    waitFor("the job to end", () -> !t.isAlive());
  }

  /** Tools > Change Encoding on the file, choosing codeset in the dialog. */
  static void changeEncoding(String file, String codeset) {
    TreeData data = node(file);
    run(() -> TreeContextMenu.changeEncoding(main, data, null), () -> {
      Shell dlg = waitShell(DIALOG);
      Combo combo = widget(dlg, Combo.class, 0);
      set(combo, codeset);
      // picked from the list when it offers the codeset, as a user does
      ui(() -> {
        for (int i = 0; i < combo.getItemCount(); i++) {
          // Quotes are stripped and a trailing space is required, so CP037 matches an item
          // starting 'CP037' followed by a space but not one such as CP0370. When nothing matches,
          // as for NOSUCH, the combo keeps only the text typed by set.
          if (combo.getItem(i).replace("'", "").startsWith(codeset + " ")) {
            combo.select(i);
            combo.notifyListeners(SWT.Selection, new Event());
          }
        }
        return null;
      });
      press(dlg, "Switch");
    });
  }

  static Path registry(String file) {
    // Registry entry of a file in enc, named after the file itself.
    return work.resolve("enc/.metafolder/" + file);
  }

  static String registered(String file) {
    // Built on the UI thread with the main shell as parent and reads back the codeset the registry
    // gives for the file.
    return ui(() -> new LocalFilesCodeset(main, work.resolve("enc/" + file).toFile()).getFileCredentials().LCL_codeset_name);
  }

  @Test
  void defaultCodesetsComeFromTheTablesAndTheStoredChoice() {
    LocalDefaultCodeset local = Install.getLocalDefaultCodeset();
    // Comes from the history file written in start.
    assertEquals("UTF-8", local.getLCL_codesetName());
    // the table's first record (Default) is offered only for single files
    assertArrayEquals(new String[] {"UTF-8", "CP1252", "ISO-8859-1", "CP037", "UTF-16"}, local.getcodesetNames());
    LocalDefaultCodeset forFile = ui(() -> new LocalDefaultCodeset(main, "temp", null));
    assertEquals("Default", forFile.getcodesetNames()[0]);
    // The lookup ignores case, so cp037 finds the CP037 record.
    assertTrue(local.getCodesetRecord("cp037").contains("EBCDIC"));
    assertEquals("", local.getCodesetRecord("NOSUCH"));
    assertEquals("Unknown Codeset name", local.getCodesetTooltipMsg("NOSUCH"));

    FtpDefaultCodeset ftp = ui(() -> new FtpDefaultCodeset(main, "HOSTA"));
    assertEquals("ASCII", ftp.getFTP_codesetName());
    assertEquals("TYPE A", ftp.getFTP_codesetType());
    assertTrue(new File(ftp.getFTP_codesetHistory()).exists());
  }

  @Test
  void changeEncodingRegistersTheChosenCodeset() throws Exception {
    changeEncoding("PAY.jcl", "CP037");
    // The entry's first line begins with the chosen name and a space.
    assertTrue(Files.readAllLines(registry("PAY.jcl")).get(0).startsWith("CP037 "));
    assertEquals("CP037", registered("PAY.jcl"));
  }

  @Test
  void getFileEncodingGivesTheRegisteredOrHeaderEncoding() throws Exception {
    Path meta = Files.createDirectories(work.resolve("enc/.metafolder"));
    Files.write(meta.resolve("EBC.jcl"), List.of("'CP037' 'CP037' 'EBCDIC'"));
    Files.write(work.resolve("enc/EBC.jcl"), "//EBC JOB\n".getBytes(StandardCharsets.ISO_8859_1));
    // There is no registry entry for this file, so its encoding must come from its start, where
    // Java's UTF-16 encoder writes a byte order mark.
    Files.write(work.resolve("enc/WIDE.jcl"), "//WIDE JOB\n".getBytes(StandardCharsets.UTF_16));
    assertEquals("CP037", ui(() -> GetFileEncoding.get(work.resolve("enc/EBC.jcl").toFile())));
    assertEquals("UTF-16", ui(() -> GetFileEncoding.get(work.resolve("enc/WIDE.jcl").toFile())));
  }

  @Test
  void unknownCodesetKeepsAndDefaultRemovesTheRegistration() throws Exception {
    changeEncoding("OLD.jcl", "CP1252");
    assertEquals("CP1252", registered("OLD.jcl"));
    // An unknown codeset leaves the earlier registration as it was.
    changeEncoding("OLD.jcl", "NOSUCH");
    assertEquals("CP1252", registered("OLD.jcl"));
    // Choosing Default deletes the entry, so the file falls back to the stored local default,
    // UTF-8.
    changeEncoding("OLD.jcl", "Default");
    assertFalse(Files.exists(registry("OLD.jcl")));
    assertEquals("UTF-8", registered("OLD.jcl"));
  }

  @Test
  void synchronizeRemovesTheEncodingOfFilesThatAreGone() throws Exception {
    Path meta = Files.createDirectories(work.resolve("enc/.metafolder"));
    Files.write(meta.resolve("GONE.jcl"), List.of("'CP037' 'CP037' 'EBCDIC'"));
    Files.write(meta.resolve("KEPT.jcl"), List.of("'CP037' 'CP037' 'EBCDIC'"));
    Files.write(work.resolve("enc/KEPT.jcl"), List.of("//KEPT JOB"));
    // No labels gives the top tree item, the folder whose registry is synchronised.
    TreeData dir = node();
    run(() -> TreeContextMenu.syncEncoding(main, dir, null), () -> {
      press(waitShell("Confirm Dialog"), "Confirm");
      // The outcome appears in a dialog titled Error; exactly one entry is removed, GONE.jcl,
      // because its source file does not exist, while KEPT.jcl has a source and stays.
      assertTrue(answerOk("Error").contains("deleted=1"));
    });
    assertFalse(Files.exists(meta.resolve("GONE.jcl")));
    assertTrue(Files.exists(meta.resolve("KEPT.jcl")));
  }
}
