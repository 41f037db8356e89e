/*
 * Builds file-system paths for the install, auto-conversion and auto-migration areas, all rooted
 * at Install.historyDir, and holds the header strings that tell the two program versions apart.
 * Each getter is static and joins public static, non-final name fields with File.separator, so
 * reassigning a field changes every path built on it. Library-name fields start as "?" and are
 * replaced through instance setters that write the shared static value. Per-library paths take the
 * library from a MigrateOpenArgs argument and add an EztPlus or EztClassic folder, and
 * getImuAutoMigrateV41Log picks one of four logs by option text.
 */
package miviVia;

import elsaLin.MigrateOpenArgs;

import java.io.File;

import run.Install;

public class AdminInstall {
	
	// Each version (V41, V51+, etc) has its own PID, used to title-identify old and new programs.
	public static String getImuV41Pid() {
		return "* 5655-MGU Copyright IBM Corp 2001-2012.";
	}
	
	public static String getImuV51Pid() {
		return "* 5698-MG5 COPYRIGHT IBM CORP 2001,2020.";
	}
	
	public static String getImuV41LclSuffix() {
		return ".V41mig";
	}
	
	//Identifiers for Install
	public static String imuAutoInstallPds = "?";
	/**
	 * Although this is an instance method, it writes the static field, so the new name is seen by
	 * every caller of getImuAutoMigrateInstallPds, whichever instance set it.
	 */
	public void setImuAutoInstallPds(String installPds) {
		imuAutoInstallPds = installPds;
	}
	public static String getImuAutoMigrateInstallPds() {
		return imuAutoInstallPds;
	}
	
		
	public static String ImuInsatllDir = "ImuInstallDir";
	public static String getImuInstallDir() {
		// Install.historyDir is read on each call, so the result follows later changes to it; with
		// historyDir H and separator / this gives H/ImuInstallDir.
		return Install.historyDir + File.separator + ImuInsatllDir;
	}

	public static String imuInsatllLog = "imuInstallLog.txt";
	public static String getImuInstallLog() {
		// Built on getImuInstallDir, so the log sits inside that directory:
		// H/ImuInstallDir/imuInstallLog.txt.
		return getImuInstallDir() + File.separator + imuInsatllLog;
	}

	
	//Identifiers for AutoConversion
	
	public static String imuAutoConversionPds = "?";
	/**
	 * Same pattern as setImuAutoInstallPds: an instance call updates the shared static conversion
	 * library name.
	 */
	public void setImuAutoConversionPds(String conversionPds) {
		imuAutoConversionPds = conversionPds;
	}
	public static String getImuAutoMigrateConversionPds() {
		return imuAutoConversionPds;
	}
	
	public static String imuAutoConversionDir = "ImuAutoConversionDir";
	public static String getImuAutoConversionDir() {
		return Install.historyDir + File.separator + imuAutoConversionDir;
	}

	public static String imuAutoConversionLog = "imuAutoConversionLog.txt";
	public static String getImuAutoConversionLog() {
		return getImuAutoConversionDir() + File.separator + imuAutoConversionLog;
	}

	
	//Identifiers for Auto Migrated Xfer files:
	public static String imuAutoMigrateBaseDir = "ImuAutoMigrateDir";
	public static String getImuAutoMigrateBaseDir() {
		// Shared root for every auto-migrate path below; the per-library folders and both
		// directory-list files are placed under it.
		return Install.historyDir + File.separator + imuAutoMigrateBaseDir;
	}

	public static String imuAutoMigrateV41Pds = "?";
	public static String getImuAutoMigrateV41Pds() {
		return imuAutoMigrateV41Pds;
	}
	
	/**
	 * The parameter shadows the static field of the same name, so the argument, not the stored
	 * value, names the folder: base H/ImuAutoMigrateDir and argument LIB give
	 * H/ImuAutoMigrateDir/LIB.
	 */
	public static String getImuAutoMigrateSpecificDir(String imuAutoMigrateV41Pds) {
		// directory of one migrated program library, below the auto-migrate base directory
		return getImuAutoMigrateBaseDir() + File.separator + imuAutoMigrateV41Pds;
	}
	
	
	public static String imuAutoMigrateDirListV41File = "imuAutoMigrateTempDirListV41.txt";
	public static String getImuAutoMigrateDirListV41() {
		// The V41 and V51 directory-list files sit directly in the base directory, not inside any
		// per-library folder.
		return getImuAutoMigrateBaseDir() + File.separator + imuAutoMigrateDirListV41File;
	}
	
	public static String imuAutoMigrateDirListV51File = "imuAutoMigrateTempDirListV51.txt";
	public static String getImuAutoMigrateDirListV51() {
		return getImuAutoMigrateBaseDir() + File.separator + imuAutoMigrateDirListV51File;
	}
	
	
	/**
	 * These folder names sit between the per-library directory and each log or table file, keeping
	 * the two program kinds apart.
	 */
	public static String imuAutoMigrateEztPlusSubdir = "EztPlus";
	public static String imuAutoMigrateEztClassicSubdir = "EztClassic";
	
	
	/**
	 * Matches option exactly and case-sensitively; any other text returns null, and a null option
	 * throws NullPointerException from equals. For "Easytrieve Classic Verify" with library LIB
	 * the result is H/ImuAutoMigrateDir/LIB/EztClassic/imuAutoMigrateEztClassicVerifyV41Log.txt.
	 */
	public static String getImuAutoMigrateV41Log(String option, MigrateOpenArgs openArgs) {
		if (option.equals("Easytrieve Plus"))
			return getImuAutoMigrateEztPlusV41Log(openArgs);
		else if (option.equals("Easytrieve Classic"))
			return getImuAutoMigrateEztClassicV41Log(openArgs);
		else if (option.equals("Easytrieve Plus Verify"))
			return getImuAutoMigrateEztPlusVerifyV41Log(openArgs);
		else if (option.equals("Easytrieve Classic Verify"))
			return getImuAutoMigrateEztClassicVerifyV41Log(openArgs);
		else
			return null;
	}
	
	
	public static String imuAutoMigrateEztPlusVerifyV41Log = "imuAutoMigrateEztPlusVerifyV41Log.txt";
	public static String getImuAutoMigrateEztPlusVerifyV41Log(MigrateOpenArgs openArgs) {
		// Reads the library name from openArgs rather than the static imuAutoMigrateV41Pds field,
		// so each call can target a different library.
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztPlusSubdir + File.separator + imuAutoMigrateEztPlusVerifyV41Log;
	}
	
	public static String imuAutoMigrateEztClassicVerifyV41Log = "imuAutoMigrateEztClassicVerifyV41Log.txt";
	public static String getImuAutoMigrateEztClassicVerifyV41Log(MigrateOpenArgs openArgs) {
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds ) + File.separator + imuAutoMigrateEztClassicSubdir + File.separator + imuAutoMigrateEztClassicVerifyV41Log;
	}
		
	
	public static String imuAutoMigrateEztPlusV41Log = "imuAutoMigrateEztPlusActivityV41Log.txt";
	public static String getImuAutoMigrateEztPlusV41Log(MigrateOpenArgs openArgs) {
		// Activity log for the EztPlus kind; the history and defaults tables below share its
		// folder.
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztPlusSubdir + File.separator + imuAutoMigrateEztPlusV41Log;
	}
	public static String imuAutoMigrateEztPlusFiles = "imuAutoMigrateEztPlusHistoryTable.txt";
	public static String getImuAutoMigrateEztPlusFiles(MigrateOpenArgs openArgs) {
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztPlusSubdir + File.separator + imuAutoMigrateEztPlusFiles;
	}
	public static String imuAutoMigrateEztPlusDefaults = "imuAutoMigrateEztPlusDefaultsTable.txt";
	public static String getImuAutoMigrateEztPlusDefaults(MigrateOpenArgs openArgs) {
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztPlusSubdir + File.separator + imuAutoMigrateEztPlusDefaults;
	}
	
    public static String imuAutoMigrateEztClassicV41Log = "imuAutoMigrateEztClassicActivityV41Log.txt";
	public static String getImuAutoMigrateEztClassicV41Log(MigrateOpenArgs openArgs) {
		// Classic counterpart of the EztPlus activity log, placed in the EztClassic subfolder of
		// the same library folder.
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztClassicSubdir + File.separator + imuAutoMigrateEztClassicV41Log;
	}
	public static String imuAutoMigrateEztClassicFiles = "imuAutoMigrateEztClassicHistoryTable.txt";
	public static String getImuAutoMigrateEztClassicFiles(MigrateOpenArgs openArgs) {
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztClassicSubdir + File.separator + File.separator + imuAutoMigrateEztClassicFiles;
	}
	public static String imuAutoMigrateEztClassicDefaults = "imuAutoMigrateEztClassicDefaultTable.txt";
	public static String getImuAutoMigrateEztClassicDefaults(MigrateOpenArgs openArgs) {
		return getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) + File.separator + imuAutoMigrateEztClassicSubdir + File.separator + imuAutoMigrateEztClassicDefaults;
	}


	
	
	
	
}
