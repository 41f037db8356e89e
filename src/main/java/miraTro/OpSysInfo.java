/*
 * Reads the os.name, os.version and os.arch properties when constructed and classifies the system
 * by the first space-separated word of the OS name, ignoring case. Any first word other than linux
 * or windows makes the constructor throw a RuntimeException that shows the name and word.
 */
package miraTro;

//Returns Operating System information
public class OpSysInfo {
	private String osName   = System.getProperty("os.name");
	private String osVersion = System.getProperty("os.version");
	private String osArch = System.getProperty("os.arch");
	private boolean isLinux = false;
	private boolean isWindows = false;
	private boolean isUnknown = false;
	
	public OpSysInfo() {
		// For "Windows 10" the space is at 7, giving "Windows"; "Linux" has no space, so the whole
		// name is used.
		int off = osName.indexOf(" ");
		if (off < 0) {
			off = osName.length();
		}
		String firstName = osName.substring(0, off);
		if (firstName.equalsIgnoreCase("linux")) {
			isLinux = true;
		} else if (firstName.equalsIgnoreCase("windows")) {
			isWindows = true;
		} else {
			isUnknown = true;
			String msg = "OpSysInfo::constructor:: system not handled.";
			msg = msg + System.lineSeparator();
			msg = msg + "OpSysInfo::constructor:: osName="+osName;
			msg = msg + System.lineSeparator();
			msg = msg + "OpSysInfo::constructor:: firstName="+firstName;
			throw new RuntimeException(msg);
		}
	}
	
	public String getOsName() {
		return osName;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public String getOsArch() {
		return osArch;
	}
	
	public boolean getIsWindows() {
		return isWindows;
	}
	
	public boolean getIsLinux() {
		return isLinux;
	}
	
}
