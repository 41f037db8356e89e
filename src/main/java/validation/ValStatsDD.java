package validation;

import defaults.DefaultsData;

import java.util.ArrayList;
import java.util.LinkedList;

import miraTro.Guilog;

import run.ParseEztString;

import treeData.PrgSecData;

public class ValStatsDD extends Validation {
	
	/**This validates the field for STATSDD 
	 */	
	@Override
	public ErrorObj validate(String istring,PrgSecData prgData,boolean keyLis,boolean modLis,boolean focLis){
		// Line breaks become spaces so that the parser treats them as word separators.
		String gstring=istring.replace('\n',' ');
		gstring=gstring.replace('\r',' ');
		ArrayList<String> args=ParseEztString.parseWords(gstring,' ');  
		return validate(gstring,args,prgData);
	}
				
	/**
	 * This validates the field for STATSDD 
	 * @param istring
	 * @param args
	 * @return ErrorObject if there is an error;  return null if there is no error
	 */
	public ErrorObj validate(String istring, ArrayList<String> args, PrgSecData prgData)
	{	
		Guilog.out_println("ValStatsDD: istring="+istring+" iargs="+args.toString());
		final ErrorObj eo=new ErrorObj("valStatsDD", "001", "012", ": Undefined STATSDD option.");	
		
		if(prgData == null){
			return new ErrorObj("valStatsDD", "001", "012", "Internal error. PrgSecData object is null.");
		}
		
		// No words at all gives the generic undefined-option error.
		if (args.size()==0){
		
			return eo;
		}	
	
		// A null or empty defaults list is rejected, even though nothing below reads it.
		LinkedList<DefaultsData> dll = prgData.getDefaultsLL();
		if (dll == null || dll.isEmpty())
		{
			return new ErrorObj("valStatsDD", "001", "012", "Internal error. DefaultsLL object is null.");
		}
		
		// A count below one is already excluded above, so in practice this only rejects three or
		// more words.
		if ((args.size()>2)||(args.size()<1))
		{
			return new ErrorObj("valStatsDD", "001", "012", ": Improper number of arguments. One(1) or two(2) arguments are accepted only.");
		}
		
		if(args.size() == 1)
		{
			if (args.get(0).equals("OUTDD")|| args.get(0).equals("PRINTER"))
			{
				return null;
			}
			else
			{
				return new ErrorObj("ValSizeError", "001", "012", "Input is not 'OUTDD' or 'PRINTER'."); 
			}
		}
		else if( args.size() == 2)
		{
			if(!args.get(0).equals("PRINTER"))
			{
				return new ErrorObj("ValSizeError", "001", "012", "Two arguments, arg1 must be 'PRINTER'.");
			}
			
			if(args.get(1).equals("CH1"))
			{
				return null;
			}
			
			String temp_num;
			int temp_int;
			temp_num = isInteger(args.get(1));
			
			// The integer field is set by isInteger as a side effect, so isInteger must run before
			// this test.
			if(!integer)
			{
			   return new ErrorObj("ValSizeError", "001", "012", "Two arguments, arg2 must be 'CH1' or a number.");
			}
			
			// parseInt already succeeded on this text, so valueOf does not throw here.
			temp_int = Integer.valueOf(temp_num);
			
			// Only the upper bound is checked. For example, 0 and -5 both pass.
			if(temp_int > 66)
			{
			   return new ErrorObj("ValSizeError", "001", "012", "Two arguments, arg2 CC is greater than 66.)");	
			}
			
			return null;
		}
		return eo; // cannot happen here
	}
	
	/** This verifies if the input is integer or not.
	 * It is called by validate() to check the second argument
	 * @param input
	 * @return input
	 */
	public String isInteger(String input){
		// The flag is reset on every call so a true value from an earlier call cannot carry over.
		// The returned string is always trimmed, whatever the outcome.
		integer = false;
		
		input = input.trim();
		
		if (input.length()>0)
			try{
				Integer.parseInt(input);
				integer = true;
				return(input);
			}
			catch(NumberFormatException e){
				return(input);
			}
		else
			return(input);
	}
	
	/**
	 * Written by isInteger and read by validate.
	 */
	private boolean integer;
	
	public String toString() {
		return ("valStatsDD");
	}
}
