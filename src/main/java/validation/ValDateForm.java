package validation;

import defaults.DefaultsData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

import run.ParseEztString;

import treeData.PrgSecData;

/**
 * This class validates a DATEFORM option against the values in the defaults list.
 */
public class ValDateForm extends Validation {
	
	/**
	 * This method validates the input value.
	 * @param istring The DATEFORM option that is to be validated.
	 * @param keyLis parameter is not used.
	 * @param modLis parameter is not used.
	 * @param focLis parameter is not used.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgData, boolean keyLis, boolean modLis, boolean focLis) {

		// Replace line feeds and carriage returns with spaces
		String gstring = istring.replace('\n', ' ');
		// Line breaks become spaces so that an option spread over lines splits into words.
		gstring =  gstring.replace('\r', ' ');
		
		ArrayList<String> args = ParseEztString.parseWords(gstring, ' ');
		// The option text is rebuilt from args below, so the string argument plays no part in the
		// lookup.
		return validate(gstring, args, prgData);
	}
	
	public ErrorObj validate(String istring, ArrayList<String> args, PrgSecData prgData) {
		
		// This default error is returned when there are no words.
		ErrorObj eo = new ErrorObj("valDateForm", "001", "012", ": Undefined DATEFORM option");
		
		if (prgData == null) {
			eo = new ErrorObj("valDateForm", "001", "012", "Internal error. PrgSecData object is null");
			return eo;
		}
		
		if (args.size() == 0) {
			return eo;
		}
		
		LinkedList<DefaultsData> dll;
		dll = prgData.getDefaultsLL();
		if (dll == null || dll.isEmpty()) {
			eo = new ErrorObj("valDateForm", "001", "012", "Internal error. DefaultsLL object is null");
			return eo;
		}	

		ListIterator<String> vll;
		boolean found = false;
		// The first entry whose key matches DATEFORM in any case is used, and dd is left pointing
		// at it.
		ListIterator<DefaultsData> LI = dll.listIterator(0);
		DefaultsData dd = null;
		while (LI.hasNext()) {
			dd = LI.next();
			String key = dd.getKey();
			if (key.equalsIgnoreCase("DATEFORM")) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			eo = new ErrorObj("valDateForm", "001", "012", "Internal error. DATEFORM option is not in DefaultsLL.");
			return eo;
		}	
		
		String msg = "";
		int number_errors = 0;
		
		// reformat i_string ...
		String i_string = "(";
		for (int j3 = 0; j3 < args.size(); j3++) {
			i_string = i_string + args.get(j3) + " ";
		}
		// Words are joined by single spaces and wrapped in parentheses, e.g. [DD, MM, YY] gives
		// "(DD MM YY)"; the stored values must match that form exactly, case included.
		i_string = i_string.trim();
		i_string = i_string + ')';
		
		// Single pass: look the reformatted option up in the DATEFORM values
		for (int j2 = 0; j2 < 1; j2++) { 
			
			dd.getKeyData();

			LinkedList<String> values = dd.getValuesLL();
			found = false;
			if (values == null || values.isEmpty()) {
				eo = new ErrorObj("valDateForm", "001", "012", ": Validation values are missing");
				return eo;
			}
			
			// The comparison is case-sensitive against each stored value.
			vll = values.listIterator(0);
			while(vll.hasNext()) {
				String val = vll.next();
				if (val.equals(i_string)) {
					found = true;
					break;
				}
			}
			if (found) {
				;	// process next key
			} else {
				number_errors ++;
				msg = msg + " " + i_string;
			}
		}
		// msg is non-empty only when the lookup failed, and then holds the rebuilt option, e.g.
		// "(DD MM YY)".
		if (msg.length() != 0) {
			msg = msg.trim();
			if (number_errors > 1)
				eo = new ErrorObj("valDateForm", "001", "012", "valDateForm " + msg + " are unknown options");
			else	
				eo = new ErrorObj("valDateForm", "001", "012", "valDateForm " + msg + " is unknown option");
			return eo;
		}
		return null;

	}
	
	@Override
	public String toString() {
		return "valDateForm";
	}

}
