/*
 * Accepts only ALL, GROUP or NONE as an exact, case-sensitive match, returning null when valid and
 * an ErrorObj otherwise. Errors and toString report the name ValWarndup2; the five-argument
 * validate ignores its flags.
 */
package validation;

import treeData.PrgSecData;

public class ValWarndup extends Validation {
		private ErrorObj args_eo;

	public ValWarndup(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValWarndup(String istring){
			args_eo = validate(istring);
	}

	/**
	 * A null input throws NullPointerException, because equals is called on it.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("ALL")||istring.equals("GROUP")||istring.equals("NONE")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValWarndup2", "001", "012", "input is not ALL, GROUP or NONE");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValWarndup2";
	 }
}
