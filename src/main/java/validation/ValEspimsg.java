/*
 * Matches the input exactly and case-sensitively against the four words; a null return means
 * valid, and anything else, such as espi or ESPI with a trailing space, yields an ErrorObj with
 * codes 001 and 012.
 */
package validation;

import treeData.PrgSecData;

/**
 * This class validates the ESPI message option: ESPI, NOESPI, ESPI-PART or ESPI-FULL.
 */
public class ValEspimsg extends Validation {
		private ErrorObj args_eo;

	public ValEspimsg(){
	}

	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		// The section data and the three flags play no part; the result is stored in args_eo and
		// returned.
		args_eo=validate(istring);
		return args_eo;
	}

	public ErrorObj validate(String istring){

			if (istring.equals("ESPI")||istring.equals("NOESPI")||istring.equals("ESPI-PART")||istring.equals("ESPI-FULL")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValEspimsg", "001", "012", "input is not ESPI, NOESPI, ESPI-PART or ESPI-FULL");
		    }
	}

	 public String toString(){

		 return "ValEspimsg";
	 }
}
