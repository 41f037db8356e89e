package runWithProgress;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.OpSysInfo;

import run.Install;

/**
 * Looks for the Acrobat Reader program. A reader found once is kept in the acrobat history file,
 * so later calls read it from there.
 */
public class FindAcrobatReader {
	private static final String _classStr = "FindAcrobatReader";
	private Shell shell;
	private ProgressWait2c progress = null;
	private OpSysInfo opSysInfo = new OpSysInfo();

	public FindAcrobatReader(Shell i_shell) {
		shell = i_shell;
	}

	/**
	 * Returns the full path of the reader program, or null when none was found.
	 */
	public String open() {
		final String prefixStr = _classStr + "::open:: ";
		String historyName = opSysInfo.getIsWindows() ? Install.acrobatWinHistory : Install.acrobatLinuxHistory;
		File historyFile = new File(Install.historyDir + File.separator + historyName);
		HistoryFileManager historyManager = new HistoryFileManager();

		if (historyFile.exists()) {
			String[] historyArray = historyManager.loadFileStringArray(shell, historyFile.toString(), true, true);
			if (historyArray.length > 0 && new File(historyArray[0]).isFile()) {
				Guilog.out_println(prefixStr + "reader from history=" + historyArray[0]);
				return historyArray[0];
			}
		}

		File reader = null;
		if (opSysInfo.getIsWindows()) {
			String[] programDirs = { System.getenv("ProgramFiles"), System.getenv("ProgramFiles(x86)") };
			for (String elem : programDirs) {
				if (elem != null && reader == null) {
					reader = findFile(new File(elem + File.separator + "Adobe"), new String[] { "AcroRd32.exe", "Acrobat.exe" });
				}
			}
		}
		else {
			String path = System.getenv("PATH");
			if (path != null) {
				for (String elem : path.split(File.pathSeparator)) {
					File candidate = new File(elem + File.separator + "acroread");
					if (candidate.isFile()) {
						reader = candidate;
						break;
					}
				}
			}
		}

		if (reader == null) {
			Guilog.out_println(prefixStr + "no reader found");
			return null;
		}
		historyManager.updateHistory(shell, historyFile, reader.toString(), 1, true);
		Guilog.out_println(prefixStr + "reader found=" + reader);
		return reader.toString();
	}

	/**
	 * Depth-first search of dir for the first file with one of the names.
	 */
	private File findFile(File dir, String[] names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File elem : files) {
			if (elem.isFile()) {
				for (String name : names) {
					if (elem.getName().equalsIgnoreCase(name)) {
						return elem;
					}
				}
			}
		}
		for (File elem : files) {
			if (elem.isDirectory()) {
				File found = findFile(elem, names);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * ProgressWait2x invokes this by reflection before open.
	 */
	public boolean setProgress(ProgressWait2c i_progress) {
		Guilog.out_println(_classStr + ": setProgress entered");
		progress = i_progress;
		return true;
	}
}
