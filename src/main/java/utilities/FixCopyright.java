package utilities;

import fileManagers.HistoryFileManager;
import fileManagers.MergeTwoFiles;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

/**
 * This class contains methods to prepend the copyright to each Java file.
 * This method merges the copyright file with each java source file
 * and writes a new java file with the copyright on top.  At present,
 * this method returns no status if it is successful or not.
 */
public class FixCopyright {
	private String fileList = "%home%" + File.separator + "javasrc_dirs.txt";
	private String outPath = "%home%" + File.separator + "temp" + File.separator + "javasrc";
	private String copyRight = "%home%" + File.separator + "javasrc" + File.separator + "copyright" + File.separator + "Copyright.txt";
	HistoryFileManager fileManager;
	MergeTwoFiles mergeFiles;

	/**
	 * This method merges the copyright file with each java source file
	 * and writes a new java file with the copyright on top.  At present,
	 * this method returns no status if it is successful or not.
	 *
	 * @param shell The shell is used to route any dialog boxes, i.e. input dialog box, etc.
	 */
	public void merge(Shell shell) {
		// The fields are overwritten with the resolved paths, so a later call on the same instance
		// passes already-resolved values here.
		fileList = Install.removePercentHome(fileList);
		outPath = Install.removePercentHome(outPath);
		copyRight = Install.removePercentHome(copyRight);

		fileManager = new HistoryFileManager();
		// Each entry is a directory whose files are scanned; only its immediate entries are read,
		// with no descent into subdirectories.
		String[] dirList = fileManager.loadFileStringArray(shell, fileList, true, false);
		
		mergeFiles = new MergeTwoFiles();
		File copyrightFile = new File(copyRight);
		
		for (int i = 0; i < dirList.length; i++) {
			Guilog.out_println("FixCopyright:dirList: i=" + i + " " + dirList[i]);
			File subDir = new File(dirList[i]);
			File[] javafiles = subDir.listFiles();
			if (javafiles == null) {
				continue;
			}
			for (int j = 0; j < javafiles.length; j++) {
				Guilog.out_println("FixCopyright:javafil: j=" + j + " " + javafiles[j].toString());
				File javax = new File(javafiles[j].toString());
				// Upper-casing the name lets both ".java" and ".JAVA" match.
				if (javax.toString().toUpperCase().endsWith(".JAVA")) {
					String myfile = Install.inputfileName(javax.toString());
					String mydir = Install.inputPathDrop(javax.toString());
					mydir = Install.inputfileDir(mydir);
					// now get the output file path - assuming that the input file
					// used the default path with a 'javasrc' directory ...
					File outfile = new File(outPath + File.separator + mydir + File.separator + myfile);
					// The output directories are created before the merge writes the file into
					// them.
					Install.createPath(outfile);
					mergeFiles.open(copyrightFile, javax, outfile);
				}
			}
		}

	}

}
