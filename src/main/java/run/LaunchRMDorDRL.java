/*
 * Opens .rmd or .drl files by converting them to HTML in a temporary report folder and launching
 * the resulting index page with the system's associated program. launch chooses the converter from
 * the extension, clears earlier output for the same name, runs the converter, and shows a wait
 * cursor on the parent shell until it finishes.
 */
package run;

import ZalreFen.ZalreFen_2;

import PrineNor.PrineNor_2;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import treeData.TreeData;

public class LaunchRMDorDRL {

	/**
	 * Returns false only when the path has neither extension; every other path returns true, even
	 * when the converter throws IOException or reports failure.
	 */
	public static boolean launch(Shell parent, TreeData data){
		String fullPath = data.getFullPath();
		boolean pathEndsWithRMD = fullPath.toLowerCase().endsWith(".rmd");
		boolean pathEndsWithDRL = fullPath.toLowerCase().endsWith(".drl");

		if (!pathEndsWithRMD && !pathEndsWithDRL) {
			return false;
		}
		
		if (parent != null) {
			parent.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		}

		if (pathEndsWithRMD) {

			if (!Install.tempRMDReports.exists()) {
				Install.tempRMDReports.mkdir();
			}

			String rmu_args[] = new String[2];

			rmu_args[0] = data.getFullPath();

			String tempFileName = Install.inputfileName(rmu_args[0]);
			// Drops the last four characters, the extension, so a name like report.rmd becomes
			// report and names the output folder.
			tempFileName = tempFileName.substring(0, tempFileName.length() - 4); // remove the extension
			rmu_args[1] = Install.tempRMDReports.toString() + File.separator
					+ tempFileName;

			// Earlier output is removed so the converter writes into an empty folder.
			File fullPathFile = new File(rmu_args[1]);
			if (fullPathFile.exists()) {
				FileService.recursiveDeleteDirs(fullPathFile);
			}

			PrineNor_2 rParser = new PrineNor_2();

			boolean good_call = false;
			try {
				good_call = rParser.openParser(rmu_args);
			} catch (IOException e) {

				if (parent != null) {
					parent.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				}

				// The cursor is restored here because this early return skips the final reset.
				return true;
			}

			// Cleared so a failed conversion launches nothing.
			fullPath = null;
			
			if (good_call) {
				// RMD output opens at r001/index.htm inside its folder, while DRL output opens at
				// index.htm directly.
				fullPath = rmu_args[1] + File.separator + "r001"
						+ File.separator + "index.htm";
			}
		}

		if (pathEndsWithDRL) {

			if (!Install.tempDRLReports.exists()) {
				Install.tempDRLReports.mkdir();
			}

			String drl_args[] = new String[2];

			drl_args[0] = data.getFullPath();

			String tempFileName = Install.inputfileName(drl_args[0]);
			tempFileName = tempFileName.substring(0, tempFileName.length() - 4); // remove the extension
			drl_args[1] = Install.tempDRLReports.toString() + File.separator
					+ tempFileName;

			File fullPathFile = new File(drl_args[1]);
			if (fullPathFile.exists()) {
				FileService.recursiveDeleteDirs(fullPathFile);
			}

			ZalreFen_2 rParser = new ZalreFen_2();

			boolean good_call = false;
			try {
				good_call = rParser.openParser(drl_args);
			} catch (IOException e) {

				if (parent != null) {
					parent.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
				}

				return true;
			}

			fullPath = null;
			
			if (good_call) {
				fullPath = drl_args[1] + File.separator + "index.htm";
			}
		}

		if (fullPath != null) {
			Program.launch(fullPath);
		}
		
		if (parent != null) {
			parent.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		}

		return true;
	}
}
