package validation;

import GarmeZa.EztParams;
import treeData.PrgSecData;

/**
 * This class validates an edit mask with the picture rules of ValFieldMask, using the default
 * decimal point, separator and currency sign.
 */
public class ValEditMask extends Validation {
		private ErrorObj args_eo;

	public ValEditMask(){
	}

	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
		args_eo=validate(istring);
		return args_eo;
	}

	public ErrorObj validate(String istring){
			// The constructor builds the static character table that validateMask reads.
			new ValFieldMask();
			ValMaskFlags mflags = ValFieldMask.validateMask("APICE", istring, new EztParams(), new ValMaskFlags());
			if (mflags.er_msg == null){
		    	 return null;
		    }
		    else{
		      return new ErrorObj("ValEditMask", "001", "012", "invalid edit mask: " + mflags.er_msg);
		    }
	}

	 public String toString(){

		 return "ValEditMask";
	 }
}
