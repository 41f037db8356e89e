package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

/**
 * This class contains a MVS character variable name.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCharName extends Validation {
	private String slow;
	private String shi;

	public ValCharName(String low, String hi) {
		slow = low;
		shi = hi;
	}

	/**
	 * This method validates a MVS character variable name.
	 * @param istring The variable name.
	 * @param keyLis This modifier tells the validator to do validation even if no input exists.
	 * @param modLis This modifier tells the validator to do validation only on input during mods.
	 * @param focLis This modifier tells the validator to do validation only when focus is lost.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override

	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		// The input is trimmed first, so surrounding spaces do not count toward the length.
		istring = istring.trim();
		int len = istring.length();
		
		// The limits are parsed on every call; a non-numeric limit throws NumberFormatException
		// here.
		Integer IntLow = new Integer(slow);
		int low= IntLow.intValue();
		Guilog.out_println(low);
		Integer IntHi = new Integer(shi);
		int hi = IntHi.intValue();
		Guilog.out_println(hi);

		// During modification, empty input is rejected even when the low limit is 0.
		if ((modLis) && (len == 0)) {
			return new ErrorObj("valCharName", "002", "012", "size of input string is below allowed minimum of 1 characters");
		}
		if ((keyLis || focLis) && (len < low)) {
			return new ErrorObj("valCharName", "002", "012", "size of input string is below allowed minimum of " + slow + " characters");
		}
		if (modLis  && len > hi) {
			return new ErrorObj("valCharName", "003", "012", "size of input string exceeds maximum of " + shi + " characters");
		}
		// charAt(0) cannot fail here because empty input was already returned above whenever
		// modLis is set.
		if (modLis  && istring.charAt(0) >= '0' && istring.charAt(0) <= '9') {
			return new ErrorObj("valCharName", "001", "012", "first character must not be a number");
		}
		// These checks run whatever the flags are, so the limits are always enforced; the flags
		// only bring earlier messages and the first-character rule.
		if (len < low) {
			return new ErrorObj("valCharName", "002", "012", "size of input string is below allowed minimum of " + slow + " characters");
		}
		if (len > hi) {
			return new ErrorObj("valCharName", "003", "012", "size of input string exceeds maximum of " + shi + " characters");
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "ValCharName";
	}


}
