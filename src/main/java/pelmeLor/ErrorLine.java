package pelmeLor;

public class ErrorLine {
	public String errorStr;

	public int lineNum;

	public String helpid;

	public String ecode; // extracted two digits error code

	public ErrorLine(String estr, int ln, String hid) {
		errorStr= estr;
		lineNum = ln;
		helpid= hid;
		extractErrCode();
	}

	// extract error code, the number after comma
	public void extractErrCode()
	{
		//errorStr looks: "0,01,1544,    ,   ,    f,SYS09976,SQL1069N
		//                 when there is error number in the beginning of the line.
		//                 here i look for the first comma [,] and take the next two characters
		int off= 0;
		// Only the first comma counts, e.g. "0,01,1544" gives ecode "01".
		int pos= errorStr.indexOf((","), off);

		// With no comma, or fewer than two characters after it, ecode is empty; a null errorStr
		// throws here.
		if (pos == -1 || pos == errorStr.length()- 1 || pos == errorStr.length()- 2) { 
			ecode= "";
		} else {
			ecode= errorStr.substring(pos+1, pos+1+2);
		}
	}


	public String toString() {
		final StringBuilder buf= new StringBuilder();
		buf.append("lineNum=" + lineNum); buf.append(System.lineSeparator());
		buf.append("errorStr=" + errorStr); buf.append(System.lineSeparator());
		buf.append("helpid=" + helpid); buf.append(System.lineSeparator());
		buf.append("ecode=" + ecode);
		return buf.toString();
	}
}
