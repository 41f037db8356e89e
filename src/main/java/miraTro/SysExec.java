package miraTro;

import java.io.IOException;

/**
 * Starts programs of the operating system.
 */
public class SysExec {

	/**
	 * Opens dirPath in the system's file manager: explorer on Windows, xdg-open elsewhere. The
	 * program runs on its own; this does not wait for it.
	 */
	public static void launchFileManager(String dirPath) throws SysExecException {
		String cmd = opSysInfo.getIsWindows() ? "explorer" : "xdg-open";
		ProcessBuilder pb = new ProcessBuilder(cmd, dirPath);
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		try {
			pb.start();
		} catch (IOException ex) {
			throw new SysExecException("Could not run " + cmd + " " + dirPath + ": " + ex.getMessage(), ex);
		}
	}

	private static OpSysInfo opSysInfo = new OpSysInfo();
}
