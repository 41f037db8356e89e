/*
 * Accepts only ABEND, ZERO or ZEROS as an exact, case-sensitive match, returning null when valid
 * and an ErrorObj when not. The string constructor and the five-argument validate both keep the
 * result for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

/**
 *This class validates the option for SIZE_ERROR
**/
public class ValSizeError extends Validation {
		private ErrorObj args_eo;

	public ValSizeError(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValSizeError(String istring){
			args_eo = validate(istring);
	}

	/**
	 * Matching uses equals, so lowercase or padded input such as " ZERO" is rejected.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("ABEND")||istring.equals("ZERO")||istring.equals("ZEROS")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValSizeError", "001", "012", "input is not ABEND, ZERO or ZEROS");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValSizeError";
	 }
}
