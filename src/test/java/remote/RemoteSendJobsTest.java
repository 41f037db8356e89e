package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import menus.LocalTree;
import testsupport.ScratchInstall;

/** Sending local files to z/OS and writing edits back (C5, C6, C3, C7, C8), from the program's menus against the stand-in. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteSendJobsTest {

  static Path src;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    src = Files.createDirectories(ScratchInstall.newWorkFolder("work").resolve("src"));
    Files.write(src.resolve("PROG3.cbl"), List.of("       PROGRAM-ID. PROG3."));
    Files.write(src.resolve("PROG4.cbl"), List.of("       PROGRAM-ID. PROG4."));
    ZosUi.startStandIn();
    ZosUi.startProgram();
    LocalTree.openDir(src);
    ZosUi.connect();
  }

  @Test
  @Order(1)
  void sendAFileMakesAMember() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("src", "PROG3.cbl"), "Send to z/OS");
    ZosUi.fill("Send file to Remote System", "Send", 0, "'USER1.COBOL'");
    ZosUi.finish("Send to z/OS", "Transfer complete");
    assertEquals(List.of("       PROGRAM-ID. PROG3."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.COBOL/PROG3")));
  }

  @Test
  @Order(2)
  void sendAFolderSendsEachMatchingFileThroughTheSendScreen() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("src"), "Send to z/OS");
    ZosUi.fill("Send files to Remote System", "Send", 0, "'USER1.EMPTY.PDS'", 1, "*.cbl");
    ZosUi.fill("Send files to z/OS", "Finish");
    ZosUi.fill("Error", "OK");
    ZosUi.fill("Confirm Send", "Confirm");
    ZosUi.finish("Sending files", "EOJ");
    assertEquals(List.of("       PROGRAM-ID. PROG4."), Files.readAllLines(ZosUi.zos.resolve("datasets/USER1.EMPTY.PDS/PROG4")));
  }
}
