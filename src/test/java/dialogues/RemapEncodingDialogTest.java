/*
 * Drives the Remap Encoding dialog, opened from the tree context menu, on a UTF-8 file
 * enc/CAFE.txt that holds accented text. remap() launches the dialog on another thread and picks
 * the codeset record from the fourth combo by its leading name. It types the new name into the
 * third combo, presses Convert and runs a caller step for whatever window follows, then joins the
 * thread. The tests check that the new file holds the same text encoded in Cp1252 with a
 * metafolder line naming the codeset. They also check that an unknown codeset is reported and
 * writes nothing, and that the source file is never changed.
 */
package dialogues;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.AppDriver.press;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import fileManagers.JobUi;
import menus.TreeContextMenu;
import testsupport.AppDriver;
import testsupport.ScratchInstall;
import treeData.TreeData;

/** Tools > Remap Encoding (K3): the file content is written again in the chosen encoding, under a new name. */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class RemapEncodingDialogTest {

  static Shell main;
  static Path work;
  static final String TITLE = "Remap File Encoding Dialog";

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    work = ScratchInstall.newWorkFolder("work");
    Path enc = Files.createDirectories(work.resolve("enc"));
    Files.write(enc.resolve("CAFE.txt"), "caf\u00e9\n\u00e0 la carte\n".getBytes(StandardCharsets.UTF_8));
    main = AppDriver.startOn(work);
    JobUi.openFolders(work);
  }

  /** Remap enc/CAFE.txt to newName in the codeset record picked by its name (as in the drop-down). */
  static void remap(String newName, String codeset, Runnable after) {
    TreeData data = JobUi.node("enc", "CAFE.txt");
    // The dialog runs on its own thread, and that thread is joined at the end, after the
    // after-step has dealt with the windows Convert leaves open.
    Thread t = JobUi.launch(() -> TreeContextMenu.RemapFileContent(main, data, null));
    Shell dlg = JobUi.shell(TITLE);
    List<Combo> combos = JobUi.all(dlg, Combo.class);
    // An item is matched on the codeset name followed by a space; if none matches, a record in the
    // same quoted form is built, for example 'NOSUCH' 'NOSUCH' 'typed'.
    String record = AppDriver.ui(() -> {
      for (String item : combos.get(3).getItems()) {
        if (item.startsWith(codeset + " ")) {
          return item;
        }
      }
      return "'" + codeset + "' '" + codeset + "' 'typed'";
    });
    JobUi.combo(dlg, 2, newName);
    JobUi.combo(dlg, 3, record);
    press(dlg, "Convert");
    after.run();
    JobUi.join(t);
  }

  @Test
  void writesTheTextInTheNewEncodingAndRegistersIt() throws Exception {
    remap("CAFE1252.txt", "CP1252", () -> { });
    // The expected bytes come from Java's own Cp1252 encoder applied to the same text.
    assertArrayEquals("caf\u00e9\n\u00e0 la carte\n".getBytes("Cp1252"), Files.readAllBytes(work.resolve("enc/CAFE1252.txt")));
    // The first line of the new file's metafolder entry begins with the codeset name.
    assertTrue(Files.readAllLines(work.resolve("enc/.metafolder/CAFE1252.txt")).get(0).startsWith("CP1252 "));
    // the source is left as it was
    assertEquals("caf\u00e9\n\u00e0 la carte\n", Files.readString(work.resolve("enc/CAFE.txt")));
  }

  @Test
  void anEncodingThatDoesNotExistIsReported() throws Exception {
    remap("CAFEX.txt", "NOSUCH", () -> {
      Shell msg = JobUi.shell("Error");
      // The error text must name the codeset; the full text serves as the failure message.
      assertTrue(JobUi.texts(msg).contains("NOSUCH"), JobUi.texts(msg));
      press(msg, "OK");
      // the dialog stays open for another try
      press(JobUi.shell(TITLE), "Exit");
    });
    assertEquals("caf\u00e9\n\u00e0 la carte\n", Files.readString(work.resolve("enc/CAFE.txt")));
    // A failed conversion leaves no metafolder entry for the new name.
    assertFalse(Files.exists(work.resolve("enc/.metafolder/CAFEX.txt")));
  }

  @Test
  void convertUnderTheSourceNameIsRefused() throws Exception {
    // the name field starts with the source name; Convert without changing it
    remap("CAFE.txt", "CP1252", () -> press(JobUi.shell(TITLE), "Exit"));
    // Converting under the source's own name must leave the source unchanged; the dialog is then
    // closed with Exit.
    assertEquals("caf\u00e9\n\u00e0 la carte\n", Files.readString(work.resolve("enc/CAFE.txt")));
  }
}
