/*
 * Classifies file names by their extension to decide how the editor treats each file. Every check
 * upper-cases the name and tests endsWith, so matching ignores case, and a null name throws
 * NullPointerException. verify and getExtensions cover the same 27 accepted extensions, and the
 * other predicates each test their own subset of them. isAutoSystem instead tests a separate set
 * of document and archive types. verify and isRightLimit72 also use Install.inputfileDropExt to
 * handle names without an extension separately, while isFileEditable tests the path for a marker
 * suffix.
 */
package run;

public class FileExtension
{
	
	/**
	 * Returns null when the name is accepted and an error message otherwise; for example "PAY.jcl"
	 * matches ".JCL" and yields null, while "report.pdf" falls through to the check below.
	 */
	public static String verify(String progName)
	{
	  if(progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC") || 
	       progName.toUpperCase().endsWith(".JCL") 
	    || progName.toUpperCase().endsWith(".JOBLOG") || progName.toUpperCase().endsWith(".LOG") 
	        || progName.toUpperCase().endsWith(".RMU") || progName.toUpperCase().endsWith(".CPY") || progName.toUpperCase().endsWith(".DCL")
	          || progName.toUpperCase().endsWith(".TXT") || progName.toUpperCase().endsWith(".MAC") || progName.toUpperCase().endsWith(".CCL")
	             || progName.toUpperCase().endsWith(".CCG") || progName.toUpperCase().endsWith(".COB") || progName.toUpperCase().endsWith(".BAL")
	               || progName.toUpperCase().endsWith(".LST") || progName.toUpperCase().endsWith(".BAT") 
	               || progName.toUpperCase().endsWith(".HTM") || progName.toUpperCase().endsWith(".HTML")
	               || progName.toUpperCase().endsWith(".XML") || progName.toUpperCase().endsWith(".CSV")
	               || progName.toUpperCase().endsWith(".EZX") || progName.toUpperCase().endsWith(".JSON")
	               || progName.toUpperCase().endsWith(".JAVA") || progName.toUpperCase().endsWith(".C") || progName.toUpperCase().endsWith(".CPP")
	                 || progName.toUpperCase().endsWith(".H") || progName.toUpperCase().endsWith(".HPP")
	      )
	    return null;
   else
   {
   	 // If dropping the extension leaves the length unchanged, the name is taken to have no
   	 // extension and is accepted too, so only a name with an unlisted extension gets the message.
   	 String tempName = Install.inputfileDropExt(progName);
   	 if( tempName.length()==progName.length()) return null;
   	 String msg="Program is not of type: .EZT, .EZX, EZC, .JCL, .JOBLOG, .LOG, .TXT, .MAC, .CCL, .CCG, .LST, .BAL, .COB,\n"+
   	 		                " .DCL, .CPY, .HTM, .HTML, .XML, .JSON, .RMU, .BAT, .CSV, .JAVA, .C, .CPP, .H, .HPP";
	    return msg;	
   }
	}
	
  public static String []getExtensions()
  {
  	// A new array is built on every call, so a caller may change its copy without affecting later
  	// calls; the entries are the suffixes verify accepts.
  	String []ext = new String [] {".EZC",".EZT",".EZX",".JCL",".JOBLOG", ".LOG", ".TXT", ".MAC",
  			                                    ".CCL", ".CCG", ".LST",".BAL",".COB", ".DCL", ".CPY", 
  			                                    ".HTM", ".HTML",".XML",".JSON", ".RMU", ".BAT", ".CSV", ".JAVA", ".C", ".CPP", ".H", ".HPP"};
  	return ext;
  }
	
	/**
	 * Accepted types such as .EZX, .DCL, .LST, .XML, .JSON, .LOG and .JOBLOG are not in this list
	 * and give false.
	 */
	public static boolean isInitialEditmode(String progName)
	{
	  if(progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC") 
    			|| progName.toUpperCase().endsWith(".JCL") || progName.toUpperCase().endsWith(".RMU")
    			|| progName.toUpperCase().endsWith(".COB") || progName.toUpperCase().endsWith(".CPY") 
    			|| progName.toUpperCase().endsWith(".BAL") || progName.toUpperCase().endsWith(".CSV")
    			|| progName.toUpperCase().endsWith(".BAT") || progName.toUpperCase().endsWith(".TXT")
    			|| progName.toUpperCase().endsWith(".JAVA") || progName.toUpperCase().endsWith(".C")
    			|| progName.toUpperCase().endsWith(".CPP") || progName.toUpperCase().endsWith(".H")
    			|| progName.toUpperCase().endsWith(".MAC") || progName.toUpperCase().endsWith(".CCL")
    			|| progName.toUpperCase().endsWith(".CCG") || progName.toUpperCase().endsWith(".HPP")
    			|| progName.toUpperCase().endsWith(".HTM") || progName.toUpperCase().endsWith(".HTML")
    					)
    	return true;
    return false;
  }
	
	/**
	 * The listed column-oriented types give true whatever lrecl is, and any other extension gives
	 * false; a name with no extension gives true only for lrecl up to 80, so "MYDATA" with lrecl
	 * 80 is true and with lrecl 133 is false.
	 */
	public static boolean isRightLimit72(String progName, int lrecl)
	{
	  if(progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC") || progName.toUpperCase().endsWith(".JCL") 
	       || progName.toUpperCase().endsWith(".RMU")
	         || progName.toUpperCase().endsWith(".COB") || progName.toUpperCase().endsWith(".CCL") || progName.toUpperCase().endsWith(".CCG")
	           || progName.toUpperCase().endsWith(".MAC")
    			|| progName.toUpperCase().endsWith(".BAL") || progName.toUpperCase().endsWith(".DCL") || progName.toUpperCase().endsWith(".CPY")
    			|| progName.toUpperCase().endsWith(".EZX"))
    	return true;
   else
   {
   	 String tempName = Install.inputfileDropExt(progName);
   	 if( tempName.length()!=progName.length()) return false;
   	 if(lrecl>80) return false;
     else return true;
   }
	}
	
	/**
	 * A different subset from isInitialEditmode: it adds .DCL, .LST, .XML and .EZX but leaves out
	 * .TXT, .C, .CPP, .H and .HPP, and .JSON is in neither.
	 */
	public static boolean isLimitSize(String progName)
	{
	  if(progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC") 
    			|| progName.toUpperCase().endsWith(".JCL") || progName.toUpperCase().endsWith(".RMU") || progName.toUpperCase().endsWith(".CPY")  
    			 || progName.toUpperCase().endsWith(".DCL")|| progName.toUpperCase().endsWith(".MAC") || progName.toUpperCase().endsWith(".CCL")
    			|| progName.toUpperCase().endsWith(".CCG")
    			|| progName.toUpperCase().endsWith(".COB") 
    			|| progName.toUpperCase().endsWith(".BAL") || progName.toUpperCase().endsWith(".LST")
    			|| progName.toUpperCase().endsWith(".BAT") || progName.toUpperCase().endsWith(".HTM")
    			 || progName.toUpperCase().endsWith(".HTML") || progName.toUpperCase().endsWith(".XML")
    			  || progName.toUpperCase().endsWith(".CSV") || progName.toUpperCase().endsWith(".EZX")
      			  || progName.toUpperCase().endsWith(".JAVA")
    					)
    	return true;
    return false;
	}
	
	/**
	 * None of these document, archive, mail and spreadsheet suffixes is among those verify
	 * accepts.
	 */
	public static boolean isAutoSystem(String progName)
	{
		if(progName.toUpperCase().endsWith(".PDF") || progName.toUpperCase().endsWith(".WPD") 
    			|| progName.toUpperCase().endsWith(".ZIP") || progName.toUpperCase().endsWith(".DOC")
    			 || progName.toUpperCase().endsWith(".DOCX") || progName.toUpperCase().endsWith(".EML")
    			|| progName.toUpperCase().endsWith(".XLS")
    			|| progName.toUpperCase().endsWith(".XLSX")
    					)
    	return true;
    return false;
	}
	
	/**
	 * Every suffix here except .SAVE is also accepted by verify.
	 */
	public static boolean isAutoTempSystem(String progName)
	{
		if(progName.toUpperCase().endsWith(".CSV") || progName.toUpperCase().endsWith(".SAVE") 
				|| progName.toUpperCase().endsWith(".HTML") || progName.toUpperCase().endsWith(".JSON")
				|| progName.toUpperCase().endsWith(".XML") || progName.toUpperCase().endsWith(".HTM")
				
				)
		return true;
		return false;
	}
	
	
	/**
	 * True only for the C, C++ and Java source and header suffixes.
	 */
	public static boolean autoCheckBrackets(String progName)
	{
		if(progName.toUpperCase().endsWith(".JAVA") || progName.toUpperCase().endsWith(".CPP") 
				|| progName.toUpperCase().endsWith(".C") || progName.toUpperCase().endsWith(".H")
				|| progName.toUpperCase().endsWith(".HPP")
				
				)
		return true;
		return false;
	}
	
	/**
	 * Same types as the extension list in isRightLimit72 minus .EZX, with no lrecl rule.
	 */
	public static boolean getCapsOn(String progName)
	{
		if(progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC") 
    			|| progName.toUpperCase().endsWith(".JCL") || progName.toUpperCase().endsWith(".RMU") || progName.toUpperCase().endsWith(".CPY")  
    			 || progName.toUpperCase().endsWith(".DCL")|| progName.toUpperCase().endsWith(".MAC") || progName.toUpperCase().endsWith(".CCL")
    			|| progName.toUpperCase().endsWith(".CCG")
    			|| progName.toUpperCase().endsWith(".COB") 
    			|| progName.toUpperCase().endsWith(".BAL")  
    					)
		return true;
		return false;
	}
	
	public static boolean isFileEditable(String fullPath)
	{
		// Unlike the extension checks this test is case-sensitive, and it applies to whatever
		// Install.inputPathDrop returns for the path, so only an exact "~tempPDS" ending gives
		// false.
		if(Install.inputPathDrop(fullPath).endsWith("~tempPDS"))
			return false;
		else
			return true;
	}
}
