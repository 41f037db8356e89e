/*
 * Abstract base for option validators: concrete subclasses implement validate, returning null for
 * valid input and an ErrorObj otherwise, and toString to name themselves. Two static helpers
 * classify numeric text, treating '.' and ',' as decimal marks.
 */
package validation;

import treeData.PrgSecData;

public abstract class Validation {

			  public abstract ErrorObj validate(String message,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis);
			  /**
			   * Returns true once a character other than a digit, '.' or ',' appears; for example
			   * "1,5" gives false, "12a" gives true and empty input gives false.
			   */
			  public static boolean isAlpha(String input){
			    
			    char chars[] = input.toCharArray();
			    int len = chars.length;
			    boolean isAlpha = false;
			    for(int i=0;i<len && !(isAlpha);i++){
			     if((chars[i] < '0' || 
			                  chars[i] > '9')){isAlpha=true;}
			     if(chars[i]=='.'||chars[i]==','){isAlpha=false;}
			    }
			    return isAlpha;
			  }
			  
			  public static boolean hasDecimalPoint(char [] chars){
			    
			    for(int i=0;i<chars.length;i++){
			     if((chars[i]=='.'||chars[i]==',')){return true;}
			    }
			    return false;
			  }
			  
			  
			  public abstract String toString();
}
