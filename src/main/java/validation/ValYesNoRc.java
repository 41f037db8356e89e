/*
 * Accepts YES, NO or RC as an exact, case-sensitive match, returning null when valid and an
 * ErrorObj otherwise. The five-argument validate ignores its context and flags and stores the
 * result for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

public class ValYesNoRc extends Validation {
		private ErrorObj args_eo;

	public ValYesNoRc(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValYesNoRc(String istring){
			args_eo = validate(istring);
	}

	/**
	 * Input is not trimmed, so "RC " is rejected.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("YES")||istring.equals("NO")||istring.equals("RC")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValYesNoRc", "001", "012", "input is not YES or NO or RC");
		    }
	}

	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValYesNoRc";
	 }
}
