/*
 * Accepts only FIX or ROLL as an exact, case-sensitive match, returning null when valid and an
 * ErrorObj otherwise. The five-argument validate ignores its context and flags and delegates to
 * the one-argument form.
 */
package validation;

import treeData.PrgSecData;

public class ValThresmod extends Validation {
		/**
		 * Last stored result; null means the value passed.
		 */
		private ErrorObj args_eo;

	public ValThresmod(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValThresmod(String istring){
			args_eo = validate(istring);
	}

	public ErrorObj validate(String istring){
		
			if (istring.equals("FIX")||istring.equals("ROLL")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValThresmod", "001", "012", "input is not FIX or ROLL");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValThresmod";
	 }
}
