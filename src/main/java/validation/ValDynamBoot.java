/*
 * Accepts only the exact, case-sensitive words DYNAM and BOOT; null means valid, and any other
 * text, such as dynam or a padded value, gets an ErrorObj with codes 001 and 012.
 */
package validation;

import treeData.PrgSecData;

/**
 * This class validates the dynamic boot option: DYNAM or BOOT.
 */
public class ValDynamBoot extends Validation {
		private ErrorObj args_eo;

	public ValDynamBoot(){
	}

	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		// Only istring is used; the result is also kept in args_eo.
		args_eo=validate(istring);
		return args_eo;
	}

	public ErrorObj validate(String istring){

			if (istring.equals("DYNAM")||istring.equals("BOOT")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValDynamBoot", "001", "012", "input is not DYNAM or BOOT");
		    }
	}

	 public String toString(){

		 return "ValDynamBoot";
	 }
}
