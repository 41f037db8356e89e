package validation;

import treeData.PrgSecData;

/** 
 * This class checks for the COPY wrap "==".
 * <p>
 * <b>Method(s)</b>:
 * <li>validate
 */
public class ValCopyWrap extends Validation {
	/**
	 * This method validates a COPY wrap.
	 * @param istring The attribute that is to be validated.
	 * @param keyLis This parameter is not used.
	 * @param modLis This parameter is not used.
	 * @param focLis This parameter is not used.
	 * @return If validation fails, the ErrorObj is returned else a null
	 * is returned;
	 */
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
		// Only the exact string "==" is accepted; surrounding spaces make it fail.
		if (!istring.equals("==")) {
			return new ErrorObj("valCopyWrap", "001", "012", "input is an invalid COPY wrap");
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "ValCopyWrap";
	}

}
