/*
 * Accepts only WORDS or FIELDS as an exact, case-sensitive match, returning null when valid and an
 * ErrorObj otherwise. The five-argument validate ignores its context and flags and stores the
 * result for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

public class ValWordsAndFields extends Validation {
		private ErrorObj args_eo;

	public ValWordsAndFields(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValWordsAndFields(String istring){
			args_eo = validate(istring);
	}

	/**
	 * Input is not trimmed or upper-cased, so "words" is rejected.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("WORDS")||istring.equals("FIELDS")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValWordsAndFields", "001", "012", "input is not WORDS or FIELDS");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValWordsAndFields";
	 }
}
