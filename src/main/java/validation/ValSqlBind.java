/*
 * Accepts DYNAMIC, ANY, STATIC or STATIC-ONLY, either bare or wrapped in single quotes, returning
 * null when valid and an ErrorObj when not. The five-argument validate ignores its context and
 * stores the result.
 */
package validation;

import treeData.PrgSecData;

public class ValSqlBind extends Validation {
		private ErrorObj args_eo;

	public ValSqlBind(){
	}
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}
	
	public ValSqlBind(String istring){
			args_eo = validate(istring);
	}

	public ErrorObj validate(String istring){
		
			// The length guard stops a lone quote from being stripped, where substring(1, 0) would
			// throw; so both 'ANY' and ANY pass.
			if ((istring.length()>=2)&&istring.startsWith("'")&&istring.endsWith("'")){
				
			istring=istring.substring(1, istring.length()-1);	
			
			}
			if (
					istring.equals("DYNAMIC")||
					istring.equals("ANY")||
					istring.equals("STATIC")||
					istring.equals("STATIC-ONLY")


					){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValSqlBind", "001", "012", "option is not DYNAMIC, ANY, STATIC or STATIC-ONLY");
		    }
	}
	
	 public ErrorObj getErrorObj(){
		 return args_eo;
	 }

	 public String toString(){
		 
		 return "ValSqlBind";
	 }
}
