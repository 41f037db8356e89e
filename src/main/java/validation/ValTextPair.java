/*
 * Accepts a string wrapped in single quotes whose inner text is at most 64 characters long and of
 * even length; for example 'ABCD' has length 6 and inner length 4, so it passes.
 */
package validation;

import treeData.PrgSecData;

public class ValTextPair extends Validation {
	
	public ErrorObj validate(String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis){
				int len=istring.length();
				// charAt(len-len) is index 0; the len==0 test keeps both charAt calls in range.
				if (len==0 || !((istring.charAt(len-len)=='\'') && (istring.charAt(len-1)=='\'') )){
					return new ErrorObj("valTextPair", "003", "012", "string is not enclosed in quotes");

				}
			    if (len-2>64){
					return new ErrorObj("valTextPair", "002", "012", "string exceeds 64 characters");
			    }
			    // A lone quote passes the quote test and fails here, since -1 % 2 is -1.
			    if ((len-2)%2!=0){
					return new ErrorObj("valTextPair", "002", "012", "string does not contain even number of characters");
			    }
			    return null;
	}

	 public String toString(){
		 
		 return "ValTextPair";
	 }
}
