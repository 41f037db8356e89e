/*
 * Accepts only STATIC or DYNAMIC as an exact, case-sensitive match, returning null when valid and
 * an ErrorObj when not. The five-argument validate ignores its context and flags and stores the
 * result for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

/**
 *This class validates the option for TBMEMORY
**/
public class ValTBmemory extends Validation {
		private ErrorObj args_eo;

	public ValTBmemory(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValTBmemory(String istring){
			args_eo = validate(istring);
	}

	/**
	 * A null input throws NullPointerException, because equals is called on it.
	 */
	public ErrorObj validate(String istring){
		
			if (istring.equals("STATIC")||istring.equals("DYNAMIC")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValTBmemory", "001", "012", "input is not STATIC or DYNAMIC");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValTBmemory";
	 }
}
