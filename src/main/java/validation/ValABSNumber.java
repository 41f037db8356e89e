package validation;

import treeData.PrgSecData;

/** 
 * This class contains an absolute number validation.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValABSNumber extends Validation {
	private String slow;
	private String shi;
	private String slnt;
	private int int_slnt;
	private boolean integer;
	private char integer_sign;
	private ErrorObj args_eo;
	
	
	/**
	 * This constructor instantiates the validation class with a range.
	 * The arguments are not checked and no length check is done.
	 * @param i_low The low limit.
	 * @param i_hi The high limit.
	 */
	public ValABSNumber(String i_low, String i_hi) {
		// This constructor skips validateArgs, so args_eo stays null and int_slnt stays 0, which
		// turns off the length check in validate.
		slow = i_low;
		shi = i_hi;
		slnt = "10";
		int_slnt = 0;
	}
	
	/**
	 * This constructor instantiates the validation class with a range and a number.
	 * This class will validate a numeric number against a number range and a length.
	 * @param i_low The low limit.
	 * @param i_hi The high limit.
	 * @param i_lnt The total length of the string.
	 */
	public ValABSNumber(String i_low, String i_hi, String i_lnt) {
		slow = i_low;
		shi = i_hi;
		slnt = i_lnt;
		int_slnt = 0;
		integer = false;
		integer_sign = '+';
		// The arguments are checked once here; any error is kept and returned by every later
		// validate call.
		args_eo = validateArgs();
	}
	
	/**
	 * Each argument must parse as an int and carry no leading sign; integer_sign of 'a' means no
	 * sign was found, so negative or "+" limits are rejected.
	 */
	public ErrorObj validateArgs() {
		ErrorObj eo = null;
		
		// isInteger returns the string with its sign replaced, and that value is stored back.
		slow = isInteger(slow);
		if (!integer || integer_sign != 'a') {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(0) low limit is not numeric, arg(0)=" + slow);
			return eo;
		}
		shi = isInteger(shi);
		if (!integer || integer_sign != 'a') {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(1) high limit is not numeric, arg(1)=" + shi);
			return eo;
		}
		slnt = isInteger(slnt);
		if (!integer || integer_sign != 'a') {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(2) value length is not numeric, arg(2)=" + slnt);
			return eo;
		}
		int lowlength = slow.length();
		int hilength = shi.length();
		if (lowlength > 31) {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(0) low limit exceeds 31 digits, arg(0)=" + slow);
			return eo;
		}
		if (hilength > 31) {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(1) high limit exceeds 31 digits, arg(1)=" + shi);
			return eo;
		}
		// This compares the numeric values of the limits, so leading zeros do not count.
		if (Integer.parseInt(slow) > Integer.parseInt(shi)) {
			eo = new ErrorObj("ValABSNumber", "001", "012",
					"method  prototype error, arg(0)=" + slow + " low limit exceeds arg(1)=" + shi + " high limit");
			return eo;
		}
		// A length of 0 turns off the input length check in validate.
		Integer IntLength = new Integer(slnt);
		int_slnt = IntLength.intValue();
		return eo;
	}
	
	public ErrorObj getErrorObj() {
		return args_eo;
	}

	/**
	 * This method validates a string containing a number against a range,
	 * where the range is between low and high.
	 * @param istring The value that is to be validated.
	 * @param keyLis This modifier is not used with this validation.
	 * @param modLis This modifier is not used with this validation.
	 * @param focLis This modifier is not used with this validation.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		if (args_eo != null) {
			return args_eo;
		}
		Boolean isAlpha = isAlpha(istring);
		// The length is checked on the raw input, including any sign. With a length of "3", "042"
		// passes and "42" fails.
		if (istring.length() != int_slnt && int_slnt != 0) {
			return new ErrorObj("ValABSNumber", "001", "012", "length of input number is not " + slnt + " digits");
		}
		if (isAlpha) {
			return new ErrorObj("ValABSNumber", "001", "012", "input may contain only numerical values");
		}
		// this is an integer value ...
		if (!isAlpha) {
			String w_string = isInteger(istring);
			// Signed input such as "+5" or "-5" is rejected because integer_sign is not 'a'.
			if (!integer || integer_sign != 'a') {
				return new ErrorObj("ValABSNumber", "001", "012", "input may contain only numerical values");
			}
			Integer Int = new Integer(w_string);
			int in_value = Int.intValue();
			Integer IntLow = new Integer(slow);
			int low = IntLow.intValue();
			Integer IntHi = new Integer(shi);
			int hi = IntHi.intValue();
			// Both limits are inclusive.
			if (in_value < low) {
				return new ErrorObj("ValABSNumber", "001", "012", "number is below allowed low limit of " + low);
			}
			if (in_value > hi) {
				return new ErrorObj("ValABSNumber", "001", "012", "number exceeds maximum hi limit of " + hi);
			}
			
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "ValABSNumber";
	}

	/**
	 * This method detects if an input string is an integer and sets the
	 * <i>integer</i> flag accordingly.
	 *
	 * @param input The input string to be tested.
	 * @return The input string with any sign replaced by '0'.
	 */
	public String isInteger(String input) {
		// Empty input returns before procDropSign, so integer_sign keeps its previous value;
		// callers test integer first.
		if (input.length() < 1) {
			integer = false;
			return input;
		}
		// The integer flag and integer_sign are set as side effects and are read by the caller
		// right after this call.
		input = procDropSign(input);
		try { 
			Integer.parseInt(input); 
	         integer = true;
	         return input;
	    } catch (NumberFormatException e) {
	         integer = false;
	         return input;
	    }
	}
	
	/**
	 * The caller must pass a non-empty string; isInteger ensures this. Every '+' and '-' is
	 * replaced with '0', e.g. "-12" becomes "012" with a sign of '-'.
	 */
	public String procDropSign(String s) {
		char s2 = s.charAt(0);
		if (s2 == '+' || s2 == '-') {
			s = s.replace('-', '0');
			s = s.replace('+', '0');
			integer_sign = s2;
		}
		else {
			integer_sign = 'a';
		}
		return s;
	}

}
