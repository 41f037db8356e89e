package run;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import dialogues.ConnectDialogFTP;
import fileManagers.HistoryFileManager;

/**
 * Checks a JCL file before it is submitted to JES. The first record must be the job card
 * "//NAME JOB ...". A job named NONAME is a template: its name and SET symbols are filled in by
 * TemplateSymbolsManager, whose symbol history is kept by the template path given here.
 */
public class SubmitToZos {

	private String _templatePath = null;
	private boolean _jobNoname = false;

	public SubmitToZos() {
	}

	/**
	 * Returns the JCL path to submit, or null after a message when the file is missing, empty or
	 * has no job card. The FTP dialog is not needed here; the submit itself connects through it.
	 */
	public String getJclFile(Shell pShell, String jclPath, String templatePath, ConnectDialogFTP ftpDialog) {
		_templatePath = templatePath;
		_jobNoname = false;
		if (jclPath == null) return null;
		// Checked first, because loading a missing file would create it.
		if (!new File(jclPath).isFile()) {
			TroubleWidget.open(pShell, "SubmitToZos: JCL file does not exist, file=" + jclPath);
			return null;
		}
		HistoryFileManager historyManager = new HistoryFileManager();
		String[] array = historyManager.loadFileStringArray(pShell, jclPath, false, false);
		if (array == null || array.length == 0) {
			TroubleWidget.open(pShell, "SubmitToZos: file is empty file=" + jclPath);
			return null;
		}
		// "//PAY01 JOB (ACCT),..." gives the job name "PAY01".
		String jobName = "";
		ArrayList<String> jobarray = ParseEztString.parseWords(array[0].toUpperCase(), ' ');
		if (jobarray.size() >= 2) {
			if (jobarray.get(1).equals("JOB") || jobarray.get(1).equals("JOB,")) {
				String jtemp = jobarray.get(0);
				if (jtemp.length() > 2 && jtemp.startsWith("//")) {
					jobName = jtemp.substring(2);
				}
			}
		}
		if (jobName.length() == 0) {
			TroubleWidget.open(pShell, "JCL Job statement is missing, submit terminated.");
			return null;
		}
		_jobNoname = jobName.equals("NONAME");
		return jclPath;
	}

	public String getTemplatePath() {
		return _templatePath;
	}

	public boolean isJobNoname() {
		return _jobNoname;
	}

}
