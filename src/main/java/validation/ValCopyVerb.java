package validation;

import treeData.PrgSecData;

/** 
 * This class checks for a COPY or ++INCLUDE verb.
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCopyVerb extends Validation {
	/**
	 * This method validates a COPY verb.
	 * @param istring The attribute that is to be validated.
	 * @param keyLis This parameter is not used.
	 * @param modLis This parameter is not used.
	 * @param focLis This parameter is not used.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		// The match is exact and case-sensitive, with no trimming, so "copy" or " COPY" fails.
		if (!(istring.equals("COPY") || istring.equals("++INCLUDE"))) {
			return new ErrorObj("valCopyVerb", "001", "012", "input is an invalid COPY verb");
		}
		return null;
	}

	@Override
	public String toString() {
		return "ValCopyVerb";
	}
	
}
