package validation;

import treeData.PrgSecData;

/**
 * This class validates an Easytrieve version number: digits, optionally followed by a period and
 * more digits, e.g. 6 or 11.6.
 */
public class ValEZTvers extends Validation {
		private ErrorObj args_eo;

	public ValEZTvers(){
	}

	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}

	public ErrorObj validate(String istring){

			if (istring.matches("[0-9]+(\\.[0-9]+)?")){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValEZTvers", "001", "012", "input is not a version number such as 11.6");
		    }
	}

	 public String toString(){

		 return "ValEZTvers";
	 }
}
