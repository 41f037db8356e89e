package validation;

import treeData.PrgSecData;

/** 
 * This class tests the following conditions:
 * <li>ON or OFF option for CAPS (ON or OFF)
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCapsOnOff extends Validation {
	/**
	 * Holds the result of the most recent validation, which is null when the input was valid.
	 */
	private ErrorObj args_eo;
	
	/**
	 * This constructor is the default constructor.
	 * The <i>validate</i> method must be called with the string that is to be validated.
	 */
	public ValCapsOnOff() {
	}

	/**
	 * This method validates a CAPS on or off.
	 * The input value is tested for proper input.
	 * @param istring When validating with a GUI object, the input string is the text.
	 * @param keyLis This modifier is not used by this validation.
	 * @param modLis This modifier is not used by this validation.
	 * @param focLis This modifier is not used by this validation.
	 * @return ErrorObj is returned if validation fails else null is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		// The result is stored so that getErrorObj reports the last check.
		args_eo = validate(istring);
		return args_eo;
	}
	
	/**
	 * This constructor validates the given string right away.
	 * @param istring The string to be validated.
	 */
	public ValCapsOnOff(String istring) {
		// Validation runs at construction; read the outcome with getErrorObj.
		args_eo = validate(istring);
	}
	
	public ErrorObj validate(String istring) {
		// The match is exact and case-sensitive, with no trimming, so "on" or " ON" fails.
		if (!(istring.equals("ON") || istring.equals("OFF"))) {
			return new ErrorObj("ValCapsOnOff", "001", "012", "input is not ON or OFF");
		}
		return null;
	}
	
	public ErrorObj getErrorObj() {
		return args_eo;
	}

	@Override
	public String toString() {
		return "ValCapsOnOff";
	}
	
}
