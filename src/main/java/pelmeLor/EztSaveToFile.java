/*
 * Writes the parser's source lines from the controller's code validator to a file, one entry per
 * line. The constructor reads the shell and error log from the controller once. save asks before
 * overwriting when requested and reports write failures to that log.
 */
package pelmeLor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

/**
 * save the source lines to a file
 * 
 */
class EztSaveToFile {

	private PelmeLor _obj;
	private AppContext _appContext;
	private Shell _shell;
	private Logger _errLog;


	public EztSaveToFile(PelmeLor ss) {
		_obj= ss;
		_appContext= _obj.getAppContext();
		_shell= _obj.getShell();
		_errLog= _obj.getErrLog();
	}


	/**
	 * Does nothing when no code validator is present; with checkExistance false, an existing file
	 * is overwritten without asking.
	 */
	public void save(String selectedFile, boolean checkExistance) {
		CodeValidator codeValidator= _obj.getCodeValidator();
		if (codeValidator == null) return;
		boolean overwrite= true;

		// see if file already exists
		if (checkExistance) {
			File file = new File(selectedFile);
			if (file.exists()) {
				String msg= "Do you want to overwrte the following file: " + _obj.getLineSeparator() + _obj.getLineSeparator() +
						"\"" + selectedFile +"\"";
				YesNoWarningDialog dialog = new YesNoWarningDialog(_shell, msg);
				// Declining leaves overwrite false, so nothing is written.
				overwrite = dialog.open();
			}
		}

		if (overwrite) {
			// A three-entry table yields three lines, each ending with the platform separator,
			// including the last.
			int len = codeValidator.eParser.psrce.source_table.size();
			String delim= System.lineSeparator();
			// try-with-resources closes both writers, which flushes the buffered output even when
			// a write fails.
			try (FileWriter fileWriter= new FileWriter(selectedFile)) {
				try (BufferedWriter bufferedWriter= new BufferedWriter (fileWriter)) {
					String line= null;
					for (int i = 0; i < len; i++) {
						line = codeValidator.eParser.psrce.source_table.get(i);
						bufferedWriter.write(line, 0, line.length());
						bufferedWriter.write(delim, 0, delim.length() );
					}
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				_errLog.println("IOException: " + selectedFile + ": " + ex.getMessage());
			} catch (IOException ex) {
				ex.printStackTrace();
				_errLog.println("IOException: " + selectedFile + ": " + ex.getMessage());
			}
		}
	}
}
