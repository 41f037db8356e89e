/*
 * Runs the JES items of the tree's popup against a queue the FTP server keeps as folders under
 * zos/jes. Job output is mirrored under the home's UserJesFolders, in a folder named after the JES
 * node. Setup writes a template job with one SET symbol and creates the global symbols file before
 * connecting. The tests are ordered: the submit creates JOB00001, which the refresh and
 * synchronize test and the JES tab test then rely on. Expand Print CC works on a local listing
 * only.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import run.Install;
import testsupport.ScratchInstall;

/** The JES jobs (D4, D6, D2, D10) from the tree's popup against the stand-in's JES queue. */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteJesJobsTest {

  /**
   * Name of the JES node in the tree, its spool folder and its tab title.
   */
  static final String JES = "#JesSpool(#default_USER1)";
  static Path jcl;
  static Path spool;

  @BeforeAll
  static void start() throws Exception {
    ScratchInstall.home();
    // TMPLJOB uses &MSG inside in-stream data, so the submit test can check that the substitution
    // reaches SYSUT2 too.
    jcl = Files.createDirectories(ScratchInstall.newWorkFolder("work").resolve("jcl"));
    Files.write(jcl.resolve("TMPLJOB.jcl"), List.of("//USER1T JOB (1),'TMPL',CLASS=B", "// SET MSG=HELLO",
        "//S1 EXEC PGM=IEBGENER", "//SYSPRINT DD SYSOUT=*", "//SYSUT1 DD *", "&MSG WORLD", "/*", "//SYSUT2 DD SYSOUT=*"));
    ZosUi.startStandIn();
    ZosUi.startProgram();
    LocalTree.openDir(jcl);
    // the global SET symbols of this z/OS, customized on an earlier connect (a first connect makes the file and skips one template submit)
    Path symbols = ScratchInstall.home().resolve("UserProfiles/GlobalTemplates/#default_GlobalJclSetSymbols.txt");
    Files.createDirectories(symbols.getParent());
    Files.write(symbols, List.of("// SET UNIT=SYSDA"));
    ZosUi.connect();
    spool = ScratchInstall.home().resolve("UserJesFolders/" + JES);
  }

  @Test
  @Order(1)
  void submitTemplateSendsTheJclWithTheSymbolsAsTyped() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item("jcl", "TMPLJOB.jcl"), "Submit Template");
    // Field 0 replaces the job name and field 1 the MSG value; the other JCL stays as written.
    ZosUi.fill("JCL Symbols Dialog - TMPLJOB.jcl", "Submit", 0, "USER1Z", 1, "GOODBYE");
    // The first job the server queues is JOB00001. Its job.properties file is awaited before the
    // listing is read.
    Path job = ZosUi.zos.resolve("jes/JOB00001");
    ZosUi.waitFor("the job in JES", () -> Files.exists(job.resolve("job.properties")));
    ZosUi.idle();
    List<String> jesjcl = Files.readAllLines(job.resolve("002.JES2.JESJCL"));
    // The JESJCL listing prefixes each statement with its right-aligned statement number.
    assertEquals("         1 //USER1Z JOB (1),'TMPL',CLASS=B", jesjcl.get(0));
    assertEquals("         2 // SET MSG=GOODBYE", jesjcl.get(1));
    // in-stream data gets the symbol's value too
    assertEquals(List.of("GOODBYE WORLD"), Files.readAllLines(job.resolve("005.S1.SYSUT2")));
    // The submit leaves no .template copy beside the source.
    assertFalse(Files.exists(jcl.resolve("TMPLJOB.jcl.template")));
  }

  @Test
  @Order(2)
  void synchronizeDropsLocalJobsGoneFromJes() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item(JES), "Refresh list from JES Queue");
    // The refresh writes a stub per job, named <jobname>_<jobid>_OUTPUT.
    ZosUi.waitFor("the job stub", () -> Files.exists(spool.resolve("USER1Z_JOB00001_OUTPUT")));
    ZosUi.idle();
    // a job purged on z/OS by someone else
    Files.write(spool.resolve("USER1Q_JOB00077_OUTPUT"), Files.readAllLines(spool.resolve("USER1Z_JOB00001_OUTPUT")).stream()
        .map(l -> l.replace("USER1Z", "USER1Q").replace("JOB00001", "JOB00077")).toList());
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item(JES), "Synchronize with JES Queue");
    // Synchronize shows a notice first, then asks for confirmation before it drops local stubs.
    ZosUi.fill("Error", "OK");
    ZosUi.fill("Confirm", "Confirm");
    ZosUi.waitFor("the gone job dropped", () -> !Files.exists(spool.resolve("USER1Q_JOB00077_OUTPUT")));
    ZosUi.idle();
    assertTrue(Files.exists(spool.resolve("USER1Z_JOB00001_OUTPUT")));
    assertTrue(LocalTree.children(JES).contains("USER1Z_JOB00001_OUTPUT"));
    assertFalse(LocalTree.children(JES).contains("USER1Q_JOB00077_OUTPUT"));
  }

  @Test
  @Order(3)
  void browseOpensTheJesTabWithTheJobList() throws Exception {
    ZosUi.idle();
    LocalTree.popup(LocalTree.item(JES), "JES Tab Open");
    ZosUi.waitFor("the JES tab's job list", () -> ZosUi.tabText(JES).contains("\nUSER1Z_JOB00001_OUTPUT | "));
    ZosUi.idle();
    // The first tab line is the node name and the second its header row; job rows follow as "name
    // | ...".
    assertTrue(ZosUi.tabText(JES).startsWith(JES + "\n" + JES + " | \n"), ZosUi.tabText(JES));
  }

  @Test
  @Order(4)
  void expandPrintCcTurnsTheControlCharactersIntoLines() throws Exception {
    ZosUi.idle();
    // The first column is the carriage control. 1 and blank keep the line. 0 adds one blank line
    // before it and - adds two, and both become a blank column: "0LINE B" becomes "" and " LINE
    // B".
    Files.write(jcl.resolve("REPORT.lst"), List.of("1PAGE 1", " LINE A", "0LINE B", "-LINE C"));
    LocalTree.refresh();
    LocalTree.popup(LocalTree.item("jcl", "REPORT.lst"), "Tools", "Expand Print CC");
    ZosUi.waitFor("the expanded listing", () -> Files.exists(jcl.resolve("REPORT~.lst")));
    ZosUi.idle();
    assertEquals(List.of("1PAGE 1", " LINE A", "", " LINE B", "", "", " LINE C"), Files.readAllLines(jcl.resolve("REPORT~.lst")));
    assertTrue(LocalTree.children("jcl").contains("REPORT~.lst"));
  }
}
