package validation;

import treeData.PrgSecData;

/** 
 * This class checks for a single character currency sign.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCurrency extends Validation {
	/**
	 * This method validates a currency sign.
	 * @param istring The attribute that is to be validated.
	 * @param keyLis This parameter is not used.
	 * @param modLis This parameter is not used.
	 * @param focLis This parameter is not used.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		// Only the length is checked, so any single character, including a space, is accepted;
		// empty input fails.
		if (istring.length() != 1) {
			return new ErrorObj("valCurrency", "001", "012", "invalid currency sign");
		}
		return null;
	}

	@Override
	public String toString() {
		return "ValCurrency";
	}
	
}
