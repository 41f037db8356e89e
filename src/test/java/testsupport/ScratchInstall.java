package testsupport;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * A scratch install folder for one test JVM: a copy of the shipped install files, with the
 * first-start markers (readme/licence accepted, product verified, news read) made here, as on a
 * machine where the program was accepted and verified before. Install reads user.dir into static
 * finals, so this must run before run.Install is loaded (surefire gives each test class its own JVM).
 */
public final class ScratchInstall {

  private static Path home;

  private ScratchInstall() {
  }

  /** Creates the scratch install folder once per JVM, points user.dir at it and returns it. */
  public static synchronized Path home() {
    if (home != null) {
      return home;
    }
    try {
      Path project = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")));
      home = Files.createTempDirectory("install");
      for (String dir : new String[] {"#README", "AppData", "License", "Documents", "UpdatesAndNews"}) {
        copyTree(project.resolve(dir), home.resolve(dir));
      }
      Files.createDirectories(home.resolve("License/Install/accepted"));
      Files.createDirectories(home.resolve("License/Install/verified"));
      Files.createDirectories(home.resolve("UpdatesAndNews/updatesReadFlagOff"));
      System.setProperty("user.dir", home.toString());
      return home;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Makes a work folder under the scratch install folder, for the program to open. */
  public static Path newWorkFolder(String name) {
    try {
      return Files.createDirectories(home().resolve(name));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void copyTree(Path from, Path to) throws IOException {
    if (!Files.exists(from)) {
      return;
    }
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path p : (Iterable<Path>) paths::iterator) {
        Path target = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(target);
        } else {
          Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
