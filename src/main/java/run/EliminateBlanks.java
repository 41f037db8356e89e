package run;

/**
 * Utility for reducing two or more blank spaces within a string
 * to a single blank. Blanks surrounded by single quotes (') are skipped.
 */
public class EliminateBlanks {
	
	//=================
	//  Class Methods
	//=================
	
	/**
	 * Utility for reducing two or more blank spaces within a string
	 * to a single blank. Blanks surrounded by single quotes (') are skipped.
	 * @param line
	 * @return Line with multiple blank spaces reduced to one.
	 */
	public static String eliminateBlanks(String line) {
		
		if(line == null){return line;}
		// Trimming first means no run of blanks ends the string, so the delete loop always stops
		// at a non-blank character instead of running past the end.
		line = line.trim();
		StringBuffer sb = new StringBuffer(line);
		int len = sb.length();
		int cnt = 0;
		while(cnt < len){
			if(sb.charAt(cnt) == '\''){
				cnt++;
				if(cnt >= len) break;
				// An unclosed quote leaves the rest of the line untouched.
				while(cnt < len && sb.charAt(cnt) != '\''){cnt++;}
				cnt++;
			}else if(Character.isWhitespace(sb.charAt(cnt)) && cnt < len - 1 && Character.isWhitespace(sb.charAt(cnt + 1))){
				cnt++;
				if(cnt >= len) break;
				// The first blank is kept and the rest are deleted, so "a   b" becomes "a b".
				while(Character.isWhitespace(sb.charAt(cnt))){sb.deleteCharAt(cnt);}
				len = sb.length();
			}else{
				cnt++;
			}
		} // end while
		return sb.toString();
	}
}
