package run;

/**
 * Matches a whole name against a wild card pattern. '*' stands for any run of characters,
 * including none, and '?' or '%' for exactly one character. Every other character matches only
 * itself, except that a trailing ".*" also accepts a name without an extension, so "*.*" accepts
 * every name, PDS member names included. A trailing '.' (an empty extension, as in the send
 * dialog's default "*.*.") is dropped first, so "*.*." accepts every name too. For example "PAY*"
 * matches "PAYROLL.cbl", "A%C.jcl" matches "ABC.jcl" and "PROG1.*" matches "PROG1". Matching
 * ignores case until setCaseSensitive(true) is called.
 */
public class WildCardFilter {

	private boolean _caseSensitive = false;

	public WildCardFilter() {
	}

	public void setCaseSensitive(boolean caseSensitive) {
		_caseSensitive = caseSensitive;
	}

	public boolean test(String name, String wildcard) {
		if (name == null || wildcard == null) return false;
		if (wildcard.endsWith(".")) wildcard = wildcard.substring(0, wildcard.length() - 1);
		if (!_caseSensitive) {
			name = name.toUpperCase();
			wildcard = wildcard.toUpperCase();
		}
		if (match(name, wildcard)) return true;
		return wildcard.endsWith(".*") && match(name, wildcard.substring(0, wildcard.length() - 2));
	}

	private boolean match(String name, String wildcard) {
		int n = 0;
		int w = 0;
		// Where the last '*' was seen in the pattern, and the name position it was tried at.
		// On a mismatch the star takes one more character and matching goes on from there.
		int starW = -1;
		int starN = 0;
		while (n < name.length()) {
			if (w < wildcard.length()) {
				char wc = wildcard.charAt(w);
				if (wc == '*') {
					starW = w++;
					starN = n;
					continue;
				}
				if (wc == '?' || wc == '%' || wc == name.charAt(n)) {
					w++;
					n++;
					continue;
				}
			}
			if (starW < 0) return false;
			w = starW + 1;
			n = ++starN;
		}
		// Only trailing stars may be left over in the pattern.
		while (w < wildcard.length() && wildcard.charAt(w) == '*') w++;
		return w == wildcard.length();
	}

}
