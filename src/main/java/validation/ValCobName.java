package validation;

/**
 * This class is a test for a COBOL variable name.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCobName {

	/**
	 * This validation returns a true if the COBOL variable name is valid ...
	 *
	 * @param i_cobName The name to be tested.
	 * @param name_length The maximum allowed length of the name.
	 * @return true if the name is valid, else false.
	 */
	public static boolean validate(String i_cobName, int name_length) {
		boolean good_flag;
		char chr;

		// An empty name or a name longer than name_length is invalid.
		if (i_cobName.length() == 0 || i_cobName.length() > name_length) {
			return false;
		}
		chr = i_cobName.charAt(0);
		// The three ranges together cover 'A' to 'Z', so the first character must be an upper case
		// letter.
		if ((chr >= 'A' && chr <= 'I') || (chr >= 'J' && chr <= 'R') || (chr >= 'S' && chr <= 'Z')) {
			good_flag = true;
		} else {
			return false;
		}
		
		int len = i_cobName.length();
		// The loop starts at index 0 and so rechecks the first character; any bad character makes
		// the result false.
		for (int i = 0; i < len; i++) {
			chr = i_cobName.charAt(i);
			if ((chr >= 'A' && chr <= 'I') || (chr >= 'J' && chr <= 'R') || (chr >= 'S' && chr <= 'Z')
					|| (chr >= '0' && chr <= '9')
					|| chr == '$' || chr == '+' || chr == '#' || chr == '@' || chr == '*' || chr == 'p'
					|| chr == '-' || chr == '_') {
				;
			} else {
				good_flag = false;
			}

		}
		return good_flag;
	}
}
