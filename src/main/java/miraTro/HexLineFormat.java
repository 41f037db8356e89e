/*
 * Builds a hex dump of one text line together with a column ruler. formatHex converts the string
 * to bytes and walks them once, filling three rows at the same time: printable characters,
 * high-nibble (zone) digits and low-nibble digits. It returns these rows in a HexLineObject, along
 * with the tab-free text and a ruler slice of the same length. The ruler is one 2505-character
 * string per instance, shared by formatHex and formatBar, and it caps both the input length and
 * the bar size.
 */
package miraTro;

import run.TroubleWidget;

public class HexLineFormat {
	public static char horizontal_tabx = '\t'; //09
	public static int horizontal_tab = 9; //09
	public static int line_feed = 10; //0a
	public static int crt = 13; //0d
	public static int stx = 2; //02
	public static int etx = 3; //03
	/**
	 * Compared against the zone, which is the byte masked with 0xf0 with its high nibble kept in
	 * place, so 0x90 covers bytes 0x90 to 0x9f and 0x80 covers bytes 0x80 to 0x8f.
	 */
	public static int superscript = 0x90; //90
	public static int postscript = 0x80; //80
	/**
	 * Each piece is 100 characters: '!' marks columns ending in 5 and a tens label starts at each
	 * multiple of 10. The last character begins a hundreds label that the next piece continues, so
	 * '1' at column 100 followed by '00' reads 100.
	 */
	String bar1 = "1...!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar2 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar3 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....3";
	String bar4 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....4";
	String bar5 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....5";
	String bar6 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....6";
	String bar7 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....7";
	String bar8 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....8";
	String bar9 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....9";
	String bar10 = "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar11 = "000.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar12 = "100.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar13 = "200.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar14 = "300.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar15 = "400.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar16 = "500.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar17 = "600.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar18 = "700.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar19 = "800.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
	String bar20 = "900.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar21 = "000.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar22 = "100.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar23 = "200.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar24 = "300.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar25 = "400.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
	String bar26 = "500.!";
	/**
	 * 25 pieces of 100 plus 5 characters gives 2505 columns, the most that formatHex will show.
	 */
	String bar = bar1+bar2+bar3+bar4+bar5+bar6+bar7+bar8+bar9+bar10+bar11+bar12+bar13+bar14+bar15+bar16+bar17+bar18+bar19+bar20+ bar21+bar22+bar23+bar24+bar25+bar26;
	
	public HexLineObject formatHex(String s_) {
		HexLineObject obj = new HexLineObject();
		String s = s_;
		if (s == null) {
			return obj;
		}
		if (s.length()==0) {
			return obj;
		}
		
		// Longer input is reported through TroubleWidget and cut to the ruler length before it is
		// turned into bytes.
		if (s.length() > bar.length() ) {
			TroubleWidget.open("HexLineFormat: String linegth is "+s.length()+" characters long. Sized down to "+bar.length());
			s = s.substring(0, bar.length());
		}
		// Bytes use the platform default charset, so multibyte characters give more bytes than
		// characters, and the ruler is sized to the byte count, up to the full ruler length.
		byte[] bytearray = s.getBytes();
		int lent = Math.min(bytearray.length, bar.length());
		String lineBar = bar.substring(0, lent);
		
		int i = 0;
		byte w = (byte) ' ';
		String hextab = "0123456789abcdef";
		int hn = 0; //hex number
		int hz = 0; //hex zone
		char mybadch;
		
		String hexstrs = ""; //all characters into string (with '.' for invalid characters)
		String hexstrz = ""; //zone digits
		String hexstrn = ""; //number digits
		for (i=0;i<lent;i++){
			w = bytearray[i];
			// For 'A' (0x41), hn is 1 and hz is 0x40. For byte 0xe9 the signed value -23 still
			// masks to hn 9 and hz 0xe0, and mybadch becomes the char with code 0xe9.
			hn = w & 0xf;
			hz = w & 0xf0;
			mybadch = (char)(w & 0xff);
			
			// Zones 0x00 and 0x10 are below 32, so every byte from 0x00 to 0x1f and from 0x80 to
			// 0x9f shows as '.', while its digits keep the real value: a tab gives '.', '0' and
			// '9'.
			if ((hz == superscript) || // superscript character detected
				(hz == postscript) || // postscript character detected
				(hz < ' ') || // control character detected
				(mybadch == horizontal_tab) || // horizontal_tab character detected
				(mybadch == line_feed) || // line_feed character detected
				(mybadch == crt) || // crt character detected
				(mybadch == stx) || // stx start_of_text character detected
				(mybadch == etx) // etx end_of_text character detected
							 ) {
				mybadch = '.';
			}
			hz = hz / 16;
			hexstrs = hexstrs + mybadch;
			hexstrz = hexstrz + hextab.charAt(hz);
			hexstrn = hexstrn + hextab.charAt(hn);
		} // end of for
		i=0;
		String s2 = s;
		// Only tabs are changed, so lchar keeps any other control characters.
		s2 = s2.replace(horizontal_tabx, ' ');  // replace horizontal_tab character
		
		obj.schar = hexstrs;
		obj.lchar = s2;
		obj.lzone = hexstrz;
		obj.lnum = hexstrn;
		obj.lbar = lineBar;
		
		return obj;
	} //formatHex
	
	/**
	 * Returns the first bar_size columns of the ruler; a negative size or one above 2505 throws
	 * StringIndexOutOfBoundsException.
	 */
	public String formatBar(int bar_size) {
		return bar.substring(0,bar_size);
	} //formatBar
} //end class
