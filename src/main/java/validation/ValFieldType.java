/*
 * Checks a field type code against eight accepted codes by exact, case-sensitive match. Both
 * validate overloads and the string constructor share the check, and the constructor keeps its
 * result for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

public class ValFieldType extends Validation {

	private ErrorObj args_eo;
	private String[] type_array = { 
			"A", "N", "B", "P", "K", "U", "COMP-1", "COMP-2"};
	
	public ValFieldType() {
		super();		
	}	
	
	@Override
	public ErrorObj validate(String istring, PrgSecData prgSecData,
			boolean keyLis, boolean modLis, boolean focLis) {
		
		args_eo = validate(istring);
		return args_eo;		
	}
	
	public ValFieldType(String istring) {
		args_eo = validate(istring);
	}

	/**
	 * Returns null on a match; otherwise the ErrorObj text lists the codes as '{A, N, B, P, K, U,
	 * COMP-1, COMP-2}'.
	 */
	public ErrorObj validate(String istring){
		
		boolean oktype = false;
		
		for (int j2=0; j2<type_array.length; j2++){
			if (istring.equals(type_array[j2])){
				oktype = true;
				break;
			}
		}
		
		if (!oktype){
			return new ErrorObj(this.toString(), "001", 
					"012", "Invalid type, valid values are: "+mapToString(type_array)+".");
		}
	
		return null;
	}

	public ErrorObj getErrorObj(){
		return args_eo;
	}
	
	@Override
	public String toString(){
		return ValFieldType.class.getSimpleName();
	}  
	
	/**
	 * e.g. {"A", "N"} builds " A N", trims it to "A N" and returns "{A, N}".
	 */
	public String mapToString(String array[]){
		String temp = "";
		
		for (int j2=0; j2<array.length; j2++){
			temp += " "+ array[j2];
		}
		temp = temp.trim();
		temp = temp.replace(" ", ", ");
		return "{"+temp+"}"; 
	}	
	
}
