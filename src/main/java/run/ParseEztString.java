package run;

import java.util.ArrayList;

public class ParseEztString {

	private static char colon          = ':';
	private static char semicolon      = ';';
	private static char period         = '.';
	private static char lparen         = '(';
	private static char rparen         = ')';
	private static char space          = ' ';
	private static char quote          = '\'';  // skip comma/space inside quotes
	private static char hexff		   = (char)0xff;
	private static char hexfe		   = (char)0xfe;
	
	/**
	 * Parse a string for tokens  
	 */
	public static ArrayList<String> parseWordsNoParens( String buffer, char sepchar ) {
		if( buffer == null ) {
			return null;
		}
		boolean ignore_parens = true;
		return parseWordsCommon(buffer,sepchar,ignore_parens);
	}
	
	/**
	 * Parse a string for tokens  
	 */
	public static ArrayList<String> parseWords( String buffer, char sepchar ) {
		if( buffer == null ) {
			return null;
		}
		boolean ignore_parens = false;
		return parseWordsCommon(buffer,sepchar,ignore_parens);
	}
	
	/**
	 * Splits on sepchar outside quotes and parentheses. The buffer must not be null; an empty
	 * buffer gives an empty list.
	 */
	public static ArrayList<String> parseWordsCommon( String i_buffer, char i_sepchar, boolean ignore_parens) {
		char sepchar = i_sepchar;  // input sepchar same across all attempts to parse string
		ArrayList<String> wordTable = new ArrayList<String>(0);
		int len = 0; int len2 = 0;
		int paren_count = 0;
		String buffer = i_buffer;
		String word = "";
		int token_count=0;
			   
	    boolean ignore_perens = ignore_parens;
	    
	    // Parentheses are swapped for (char)0xff/0xfe so the depth tracking never sees them;
	    // procPushWordTB swaps them back, so any 0xff/0xfe already in the input also comes out as
	    // ')' or '('.
	    if (ignore_perens) {
		    buffer = i_buffer.replace(rparen,hexff);
		    buffer = buffer.replace(lparen,hexfe);
	    }
	    
		len     = buffer.length();
        len2=0; word=""; paren_count=0;
        boolean quoteTag = false;
        for (int i=0;i<len;i++){
	      boolean closed = false;
	      if (buffer.charAt(i)==quote && ! quoteTag) {
	         // opening quote
	    	 quoteTag=true;
	         // Text before an opening quote becomes its own word; the quote itself is kept at the
	         // start of the next word.
	         if(len2 != 0 && paren_count==0) {
	            procPushWordTB(wordTable,word,ignore_perens);
	            len2=0;word="";
	         }
	      }
	      else if (buffer.charAt(i)==quote && quoteTag) {
	         // quote inside a quoted word: either a doubled quote or the closing quote
	        int i2 = i+1;
	        if(i2 < len) {
	            if(buffer.charAt(i2)==quote) {
	               word+=quote;len2++;
	               i=i2;
	            }
	            else {
	               // second quote is a closing quote
	               quoteTag=false;
	               word+=quote;len2++;
	               i=i2;
	               // Inside parentheses a closed quote does not end the word.
	               if(paren_count==0) {
	                  procPushWordTB(wordTable,word,ignore_perens);
	                  len2=0;word="";closed=true;
	   	          sepchar=i_sepchar;
	               }
	            }
	         }
	      }   	
	
	          // track the parenthesis depth
	          if(i <len) {
	              if (buffer.charAt(i)==lparen && ! quoteTag) {
	              	paren_count++;
	              	// Opening a group flushes the word before it, so "f(x) y" with ' ' gives "f",
	              	// "(x)", "y".
	              	if(len2 != 0 && paren_count==1)  {
	              		procPushWordTB(wordTable,word,ignore_perens); 
	               	    len2=0;word="";
	             	}
	              }
	          }
	          if(i < len) {
	              if(buffer.charAt(i)==rparen && ! quoteTag) {
	            	  paren_count--;
		              if(paren_count==0) {
		            	  word+=rparen;
		            	  procPushWordTB(wordTable,word,ignore_perens); 
		            	  len2=0;word="";
		            	  closed=true;
		            	  i++;                     // next character(s) may be a comma or blank which would terminate the word otherwise
		              }
	              }
	          }
	
	          // If at a separator prepare to enter a new word otherwise catenate to the word
	          if(i < len) {
	              // A depth below zero, left by an unmatched ')', still allows splitting.
	              if (buffer.charAt(i)==sepchar && paren_count<=0 && ! quoteTag) {
	            	// A space separator never yields empty tokens, so runs of blanks collapse; any
	            	// other separator does, e.g. "a,,b" with ',' gives "a", "", "b".
	            	if (len2!=0 || (sepchar != space && !closed)) {
	                   procPushWordTB(wordTable,word,ignore_perens);
	                   sepchar=i_sepchar;
	            	}
	                len2=0;	word="";quoteTag=false;
	                sepchar=i_sepchar;
	              }
	              else {
	                word+=buffer.charAt(i);
	                len2++;
	              }
	          }
        } //        for (int i=0;i<len;i++)
        // get the last one
        if ( len2!=0 ) {
            procPushWordTB(wordTable,word,ignore_perens);
        }
		return wordTable;
	}
	
	public static void procPushWordTB( ArrayList<String> wordTable, String word, boolean ignore_parens) {
		String procword = word;
		if (ignore_parens) {
	        procword = word.replace(hexff,rparen);
	        procword = procword.replace(hexfe,lparen);
		}
	    wordTable.add(procword);
	}
}
