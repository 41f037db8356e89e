package validation;

import treeData.PrgSecData;

/** 
 * This class validates a two character prefix, a letter followed by a '-'.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class Val2CharPrefix extends Validation {
	/**
	 * This method validates a prefix and returns an ErrorObj if there is
	 * an error. The parameters keyLis, modLis and focLis are not used for
	 * this validation.
	 * @param istring The prefix that is to be validated.
	 * @param keyLis This parameter is not used.
	 * @param modLis This parameter is not used.
	 * @param focLis This parameter is not used.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		ErrorObj eo = null;
		String wstring;
		
		// Parentheses are removed first, so "(A-)" is checked as "A-".
		wstring = dropParens(istring);
		// The prefix must be exactly two characters after the parentheses are dropped.
		if (wstring.length() < 2 || wstring.length() > 2) {
			eo = new ErrorObj("val2charPrefix", "001", "012", "length of the prefix value must be two (2) characters." + "\n\n" + "Hint: Enclose prefix value in parentheses");
			return eo;
		}
		// Only the upper case letters 'A' to 'Z' are accepted; lower case and digits fail.
		if (wstring.charAt(0) < 'A' || wstring.charAt(0) > 'Z') {
			eo = new ErrorObj("val2charPrefix", "001", "012", "illegal prefix, first char must be >= 'A' and <= 'Z'.");
			return eo;
		}
		if (wstring.charAt(1) != '-') {
			eo = new ErrorObj("val2charPrefix", "001", "012", "illegal prefix, second char must be a '-'.");
			return eo;
		}
		// eo is still null here, which signals success.
		return eo;
	}

	@Override
	public String toString() {
		return "Val2CharPrefix";
	}
	
	public String dropParens(String word) {
		word = word.trim();
		// Only strings longer than two characters are stripped, so "()" stays as it is; one outer
		// pair is removed and the inside is trimmed, e.g. "( B- )" becomes "B-".
		if (word.length() > 2) {
			int len = word.length();
			char char1 = word.charAt(0);
			char char2 = word.charAt(len-1);
			if (char1 == '(' && char2 == ')') {
				word = word.substring(1, len-1);
				word = word.trim();
			}
		}
		return word;
	}
}
