/*
 * Accepts YES, NO or ALL as an exact, case-sensitive match, returning null when valid and an
 * ErrorObj otherwise. Its errors carry the source name ValYesNo, while toString gives ValYesNoAll.
 */
package validation;

import treeData.PrgSecData;

public class ValYesNoAll extends Validation {
		private ErrorObj args_eo;

	public ValYesNoAll(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValYesNoAll(String istring){
			args_eo = validate(istring);
	}

	/**
	 * A null input throws NullPointerException, because equals is called on it.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("YES")||istring.equals("NO")||istring.equals("ALL")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValYesNo", "001", "012", "input is not YES, NO or ALL");
		    }
	}

	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValYesNoAll";
	 }
}
