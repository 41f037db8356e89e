package remote;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
import miviVia.AdminInstall;
import run.Install;
import testsupport.AppDriver;
import testsupport.ScratchInstall;

/** The IMU Admin migration help and history (C14). */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteAdminJobsTest {

  static final String MIGRATE = "Migrate IMU V4.1 to V5.1";

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    ZosUi.startStandIn();
    ZosUi.startProgram();
    ZosUi.connect();
  }

  @Test
  @Order(1)
  void migrationHistoryOpensTheHistoryFolderAndSearchesTheMigrateLogs() throws Exception {
    ZosUi.idle();
    Path base = Path.of(AdminInstall.getImuAutoMigrateBaseDir());
    Files.createDirectories(base);
    Files.write(base.resolve("EztPlusLog.txt"), List.of("copied"));
    AppDriver.menu(AppDriver.mainShell(), "IMU Admin", MIGRATE, "About Migrating IMU V4.1 to IMU V5.1");
    AppDriver.menu(AppDriver.mainShell(), "IMU Admin", MIGRATE, "View IMU V4.1 Migration History logs");
    String folder = Install.historyFolderName.toString();
    ZosUi.waitFor("the history folder in the tree", () -> LocalTree.item(folder) != null);
    ZosUi.waitFor("the search", () -> AppDriver.ui(() -> Install.mainFilesPanel.getSearchWidget().getSearchBox().getText())
        .equals(AdminInstall.imuAutoMigrateBaseDir));
    ZosUi.idle();
    // the page About hands to the system's html viewer
    assertTrue(Files.isRegularFile(Path.of(Install.toolTipDocument.toString(), "AboutImuV410Migration.html")));
  }
}
