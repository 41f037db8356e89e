/*
 * Checks a plan-name string against minimum and maximum lengths given as decimal strings, with
 * rules that depend on the keyLis, modLis and focLis flags. The input is trimmed first, the
 * literal &PARM is accepted, and any other leading & is rejected. The remaining checks run in a
 * fixed order, so the first rule that fails decides the error code.
 */
package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

public class ValSqlPlan extends Validation {
	private String slow,shi;
	public ValSqlPlan(String low,String hi){
		slow=low;
		shi=hi;
	}

	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		
		istring=istring.trim();
		int len=istring.length();

		// slow and shi must parse as integers or this throws NumberFormatException; they are
		// parsed again on every call.
		Integer IntLow=new Integer(slow);
		int low=IntLow;
		Guilog.out_println(low);
		Integer IntHi=new Integer(shi);
		int hi=IntHi;
		Guilog.out_println(hi);
		ErrorObj eo;

		
		// With modLis an empty string fails here, which also keeps the later charAt(0) from
		// running on an empty string.
		if (modLis && istring.length()==0){
			eo=new ErrorObj("valSqlPlan", "002", "012", "size of input string is below allowed minimum of 1 characters");
			return eo;
		}
		
		if (istring.equals("&PARM")) return null;
		
		if (len>0 && istring.charAt(0)=='&'){
			eo=new ErrorObj("valSqlPlan", "002", "012", "invalid plan name");
			return eo;				
		}
		 
		if ((keyLis||focLis)&&len<low){
			eo=new ErrorObj("valSqlPlan", "002", "012", "size of input string is below allowed minimum of "+
			slow+" characters");
			return eo;				
		}
		
		else if(modLis &&len>hi){
			eo=new ErrorObj("valSqlPlan", "003", "012", "size of input string exceeds maximum of "+
			shi+" characters");	
			return eo;	

		}
		
		else if(modLis && istring.charAt(0)>47 && istring.charAt(0)<58){
			// Reached only with modLis and a length not above hi; with low 1 and hi 8, "9PLAN"
			// lands here because '9' is code 57, inside 48 to 57.
			eo=new ErrorObj("valSqlPlan", "001", "012", "first character must not be a number");	
			return eo;	

		}
		else if (len<low){
			// These general limits catch whatever the flag-specific branches above let through;
			// without modLis a leading digit is allowed.
			eo=new ErrorObj("valSqlPlan", "002", "012", "size of input string is below allowed minimum of "+
			slow+" characters");
			return eo;				
		}
		else if(len>hi){
			eo=new ErrorObj("valSqlPlan", "003", "012", "size of input string exceeds maximum of "+
			shi+" characters");	
			return eo;	
		}

		return null;
	}

	public String toString(){
		return "ValsqlPlanName";
	}
}
