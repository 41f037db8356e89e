/*
 * Checks a data set name and keeps the reason for the first failed check in msg. validate rejects
 * any blank and any name longer than the limit, then splits on '.' and requires every token to be
 * 1 to 8 characters, to start with a letter that is not lower case or with @, # or $, and to hold
 * only letters, digits, @, #, $ or -, none of them lower case. validateName shows the reason with
 * TroubleWidget unless ignoreMessage is set; validateNameMsgoff returns it, or null when the name
 * passes.
 */
package validation;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import run.ParseEztString;
import run.TroubleWidget;

/**
 * This class validates a data set name.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValDSName {
	private String msg = "";
	
	private boolean ignoreMessage = false;
	private boolean dropExtension = true;
	
	public String validateNameMsgoff(Shell shell, String i_dsnName, int name_length) {
		// msg must be cleared here because validate sets it only on failure; otherwise the reason
		// from an earlier call would be returned.
		msg = null;
		validate(shell, i_dsnName, name_length);
		return msg;
	}
	
	public boolean validateName(Shell shell, String i_dsnName, int name_length) {
		msg = null;
		boolean good_name = validate(shell, i_dsnName, name_length);
		if (!good_name) {
			if (!ignoreMessage) {
				TroubleWidget.open(msg);
			}
			return false;
		} else {
			return true;
		}
	}
	
	public boolean validate(Shell shell, String i_dsnName, int name_length) {
		int w_length = name_length;
		// A limit of 0 means the default of 44 characters.
		if (w_length == 0)
			w_length = 44;
		
		String dsnName = i_dsnName.replace(" ", "");
		// Removing blanks and comparing lengths catches any blank: "A B" shrinks from 3 to 2
		// characters and is rejected.
		if (dsnName.length() != i_dsnName.length()) {
			msg = "ValDSName: invalid DSN name." + "\n\n" + "'" + i_dsnName + "'" + "\n\n" 
						+ " contains bad character(s)." ;
			return false;
		}
		if (dsnName.length() > w_length) {
			msg = "ValDSName: invalid DSN name.\n\n" + "\""  + dsnName + "\"" + " length is > " + w_length;
			return false;
		}

		char char0;
		ArrayList<String> dsnArray;
		
		dsnArray = ParseEztString.parseWords(dsnName, '.');
		for (int j2 = 0; j2 < dsnArray.size(); j2++) {
			String w_dsnName = dsnArray.get(j2);
			if (w_dsnName.length() < 1 || w_dsnName.length() > 8) {
				msg = "ValDSName: invalid DSN name.\n\n" + "\""  + w_dsnName + "\"" + " token length is < 1 or > " + 8;
				return false;
			}
			char0 = w_dsnName.charAt(0);
			if (!(Character.isLetter(char0) || char0 == '@' || char0 == '#' || char0 == '$') || Character.isLowerCase(char0)) {
				msg = "ValDSName: invalid DSN name token.\n\n" + "\""  + w_dsnName + "\"" + " begins with a bad character.";
				return false;
			}
			for (int j3 = 1; j3 < w_dsnName.length(); j3++) {
				char0 = w_dsnName.charAt(j3);
				if (! (Character.isLetter(char0) || Character.isLetterOrDigit(char0) || char0 == '@' || char0 == '#' || char0 == '$' || char0 == '-')) {
					msg = "ValDSName: invalid DSN name." + "\n\n" + "\""  + w_dsnName + "\"" + " contains bad character(s).";
					return false;
				}
				if (Character.isLowerCase(char0)) {
					msg = "ValDSName: invalid DSN name." + "\n\n" + "\""  + w_dsnName + "\"" + " contains lower case letter(s).";
					return false;
				}
			}
		}

		return true;
	}

	public String getMessage() {
		return msg;
	}

}
