package pelmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import run.Install;

/** E11: with auto save on in the preferences (every second), an edited buffer is backed up without a save. */
@Timeout(60)
class AutoSaveTest {

  @Test
  void editedBufferIsBackedUpByTheTimer() throws Exception {
    EditorFixture.start();
    Path prefs = Install.userPengiEditorNew.toPath().resolve("editor-prefs");
    Files.createDirectories(prefs.getParent());
    String shipped = Files.readString(Path.of(Install.defaultsPengiEditor.toString(), "editor-prefs"));
    Files.writeString(prefs, shipped.replace("autoSaveEnable = 0", "autoSaveEnable = 1")
        .replace("autoSaveFreq = 300", "autoSaveFreq = 1"));
    Path file = EditorFixture.file("auto.txt", "one\ntwo\n");
    Path backup = Path.of(file + ".bak");
    PelmeLor ed = EditorFixture.open(file);
    // nothing edited: the timer writes nothing
    Thread.sleep(2500);
    assertFalse(Files.exists(backup));

    EditorFixture.lineCommand(ed, 1, "d");
    EditorFixture.enterOnLineNumbers(ed);
    EditorFixture.waitFor("the backup", () -> {
      try {
        return Files.readString(backup, StandardCharsets.UTF_8).equals("two\n");
      } catch (Exception e) {
        return false;
      }
    });
    EditorFixture.waitFor("the message", () -> EditorFixture.ui(() -> ed.getMessageField().getText()).startsWith("Auto Save completed"));
    assertEquals("one\ntwo\n", Files.readString(file));
  }
}
