package pelmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a text buffer to a file, as the system error dialog does. */
class SaveBufferToFileTest {

  @TempDir Path tmp;

  @BeforeAll
  static void start() {
    Logger.initStaticMembers(Logger.MAX_LOG_LEVEL, false, new PrintWriter(System.err, true), null);
  }

  @Test
  void savesTheBufferAndReportsAFailedSave() throws Exception {
    Path file = tmp.resolve("msg.txt");
    SaveBufferToFile.save("the message", file.toString(), null, false, null, null);
    assertEquals("the message", Files.readString(file));

    // a folder that does not exist, and a charset this JVM does not know
    assertThrows(IOException.class, () -> SaveBufferToFile.save("x", tmp.resolve("no/msg.txt").toString(), null, false, null, null));
    assertThrows(IOException.class, () -> SaveBufferToFile.save("x", file.toString(), "NO-SUCH-CHARSET", false, null, null));
  }
}
