/*
 * Dumps a string, one char, one byte or a byte array to Guilog as three aligned rows: the
 * printable character, the hex digit of its high nibble and the hex digit of its low nibble,
 * followed by a column ruler. Each dump method saves Guilog.print, forces it true so the dump is
 * always written, and restores it at the end. The ruler comes from the bar strings, whose marks
 * line up under the columns of the rows above. printHexChars passes its input to printHex; the
 * other three methods repeat the same nibble loop on their own input.
 */
package printer;

import miraTro.Guilog;

public class PrintHex
{
 /**
  * Control values whose bytes are replaced by a placeholder in the char row, so each byte keeps
  * one column and nothing breaks the line.
  */
 private static int  horizontal_tab   =    0x09;
 private static int  line_feed        =    0x0a;
 private static int  crt              =    0x0d;
 private static int  stx              =    0x02;
 private static int  etx              =    0x03;
 /**
  * Zone values, the high nibble kept in place; bytes 0x80 to 0x9f match them and are also replaced
  * by the placeholder.
  */
 private static int  superscript      =    0x90;
 private static int  postscript       =    0x80;
 
  /**
   * Pieces of the column ruler. bar1 to bar25 are 100 characters each and bar26 is 5, so the
   * joined ruler spans 2505 columns. A '!' marks each fifth column and a decade number starts at
   * each tenth, e.g. '10' at columns 10 and 11. Hundreds straddle the pieces: bar1 ends with '1'
   * at column 100 and bar2 begins with '00'.
   */
  static String bar1 =     "1...!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
  static String bar2 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
  static String bar3 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....3";
  static String bar4 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....4";
  static String bar5 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....5";
  static String bar6 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....6";
  static String bar7 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....7";
  static String bar8 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....8";
  static String bar9 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....9";
 static String bar10 =     "00..!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar11 =     "000.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar12 =     "100.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar13 =     "200.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar14 =     "300.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar15 =     "400.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar16 =     "500.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar17 =     "600.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar18 =     "700.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar19 =     "800.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....1";
 static String bar20 =     "900.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar21 =     "000.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar22 =     "100.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar23 =     "200.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar24 =     "300.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar25 =     "400.!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80...!....90...!....2";
 static String bar26 =     "500.!";

 /**
  * Dumps s as three rows plus ruler. A null s prints nothing, but the print flag is still
  * restored.
  */
 public static void printHex(String s)
 {
   boolean save_print = Guilog.print;
   Guilog.print = true;
   // output with a column ruler bar below the strings
   if (s != null)
   {             
      int i,hz,hn;
      String bar = bar1+bar2+bar3+bar4+bar5+bar6+bar7+bar8+bar9+bar10+bar11+bar12+bar13+bar14+bar15+bar16+bar17+bar18+bar19+bar20+bar21+bar22+bar23+bar24+bar25+bar26;
      // A string longer than the 2505-column ruler is cut to that length, so every column has a
      // ruler mark beneath it.
      if (s.length() > bar.length())
      {
         Guilog.out_println("HexLineFormat: String linegth is " + s.length() +
            " characters long. Sized down to " + bar.length());
         s = s.substring(0,bar.length());
      }
      int lent = s.length();
      char mybadch,baddch = '.';
      byte w = 0x20;
      String hextab = "0123456789abcdef";
      String hexstrs = "";
      String hexstrz = "";
      String hexstrn = "";
      // getBytes uses the platform default charset, and only the first s.length() bytes are shown.
      // A multi-byte character therefore shows as separate bytes, and bytes past that count are
      // left out.
      byte[] bytearray = s.getBytes();
      // The ruler is trimmed to the string length, so it ends where the rows end.
      bar = bar.substring(0,lent);
      for(i=0; i<lent; i++)
      {
         w = bytearray[i];
         // The masks drop the sign extension of the byte, so hz runs from 0x00 to 0xf0. For 'A'
         // (0x41), hn is 1 and hz is 0x40, giving zone '4' and num '1'; for byte 0xc3 (-61), hz is
         // 0xc0 and hn is 3.
         hn = w & 0x0f;    // num nibble
         hz = w & 0xf0;    // zone nibble
         mybadch = (char)(w & 0xff);
         // Bytes below 0x20 or in zone 0x80 or 0x90 print as '.', keeping one column per byte with
         // no control code in the log.
         if (hz == superscript || hz == postscript || hz < 0x20 || mybadch == horizontal_tab || mybadch == line_feed || mybadch == crt ||mybadch == stx || mybadch == etx) mybadch = baddch;
         hz /= 16;         // downshift by 4 bits
         hexstrs = hexstrs + mybadch;
         hexstrz = hexstrz + hextab.charAt(hz);
         hexstrn = hexstrn + hextab.charAt(hn);
      }
      Guilog.out_println("char: " + hexstrs);
      Guilog.out_println("zone: " + hexstrz);
      Guilog.out_println(" num: " + hexstrn);
      Guilog.out_println("      " + bar);
      Guilog.out_println(" ");
   }
   // The caller's flag is restored, so forcing output here does not change later logging.
   Guilog.print = save_print;
   return;
 }
  /**
   * Joins the Characters into one string and dumps it through printHex, so the same truncation and
   * placeholder rules apply.
   */
  public static void printHexChars(Character[] eatab)
  {
    String temp = "";
    for (int i=0;i<eatab.length;i++)
      temp += eatab[i];

    printHex(temp);
  }
 /**
  * Dumps a single char. The cast to byte keeps only the low 8 bits, so a char above 0xff shows the
  * zone and num of its low byte. The placeholder here is a space, and the short 80-column ruler is
  * printed whole.
  */
 public static void printHexChar(char s)
 {
   boolean save_print = Guilog.print;
   Guilog.print = true;
   int i,hz,hn;
   int lent = 1;
   char mybadch,baddch = ' ';
   byte w = 0x20;
   String bar = "1...!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80";
   String hextab = "0123456789abcdef";
   String hexstrs = "";
   String hexstrz = "";
   String hexstrn = "";
   for(i=0; i<lent; i++)
   {
      w = (byte)s;
      hn = w & 0x0f;    // num nibble
      hz = w & 0xf0;    // zone nibble
      mybadch = s;
      // e.g. a tab (0x09) has hz 0, so it is blanked like every other byte below 0x20.
      if (hz == superscript || hz == postscript || hz < 0x20 || mybadch == horizontal_tab || mybadch == line_feed || mybadch == crt ||mybadch == stx || mybadch == etx) mybadch = baddch;
      hz /= 16;         // downshift by 4 bits
      hexstrs = hexstrs + mybadch;
      hexstrz = hexstrz + hextab.charAt(hz);
      hexstrn = hexstrn + hextab.charAt(hn);
   }
   i = 0;  
   {
     mybadch = s;
     Guilog.out_println("char: " + hexstrs);
     Guilog.out_println("zone: " + hexstrz);
     Guilog.out_println(" num: " + hexstrn);
     Guilog.out_println("      " + bar);
     Guilog.out_println(" ");
   }
   Guilog.print = save_print;
   return;
 }

 /**
  * The same one-column dump for a byte, with a space as the placeholder and the short ruler
  * printed whole.
  */
 public static void printHexByte(byte s)
 {
   boolean save_print = Guilog.print;
   Guilog.print = true;
   int i,hz,hn;
   int lent = 1;
   char mybadch,baddch = ' ';
   byte w = 0x20;
   String bar = "1...!....10...!....20...!....30...!....40...!....50...!....60...!....70...!....80";
   String hextab = "0123456789abcdef";
   String hexstrs = "";
   String hexstrz = "";
   String hexstrn = "";
   for(i=0; i<lent; i++)
   {
      w = s;
      hn = w & 0x0f;    // num nibble
      hz = w & 0xf0;    // zone nibble
      mybadch = (char)s;
      if (hz == superscript || hz == postscript || hz < 0x20 || mybadch == horizontal_tab || mybadch == line_feed || mybadch == crt ||mybadch == stx || mybadch == etx) mybadch = baddch;
      hz /= 16;         // downshift by 4 bits
      hexstrs = hexstrs + mybadch;
      hexstrz = hexstrz + hextab.charAt(hz);
      hexstrn = hexstrn + hextab.charAt(hn);
   }
   i = 0;  
   {
     mybadch = (char)s;
     Guilog.out_println("char: " + hexstrs);
     Guilog.out_println("zone: " + hexstrz);
     Guilog.out_println(" num: " + hexstrn);
     Guilog.out_println("      " + bar);
     Guilog.out_println(" ");
   }
   Guilog.print = save_print;
   return;
 }

 /**
  * Dumps a byte array with a space as the placeholder. The byte count is cut to the 2505-column
  * ruler, but the ruler itself is printed at full length, not trimmed to the bytes shown.
  */
 public static void printHexBytes(byte[] i_bytes)
 {
   boolean save_print = Guilog.print;
   Guilog.print = true;
   int i,hz,hn;
   int lent = i_bytes.length;
   char mybadch,baddch = ' ';
   byte w = 0x20;
   String bar = bar1+bar2+bar3+bar4+bar5+bar6+bar7+bar8+bar9+bar10+bar11+bar12+bar13+bar14+bar15+bar16+bar17+bar18+bar19+bar20+bar21+bar22+bar23+bar24+bar25+bar26;
   String hextab = "0123456789abcdef";
   String hexstrs = "";
   String hexstrz = "";
   String hexstrn = "";
   if (lent > bar.length())
   {
      Guilog.out_println("printHexBytes: Bytes array length is" + lent +
         " characters long. Sized down to " + bar.length());
      // e.g. 3000 bytes are cut to the first 2505.
      lent = bar.length();
   }
   for(i=0; i<lent; i++)
   {
      w = i_bytes[i];
      hn = w & 0x0f;    // num nibble
      hz = w & 0xf0;    // zone nibble
      mybadch = (char)w;
      if (hz == superscript || hz == postscript || hz < 0x20 || mybadch == horizontal_tab || mybadch == line_feed || mybadch == crt ||mybadch == stx || mybadch == etx) mybadch = baddch;
      hz /= 16;         // downshift by 4 bits
      hexstrs = hexstrs + mybadch;
      hexstrz = hexstrz + hextab.charAt(hz);
      hexstrn = hexstrn + hextab.charAt(hn);
   }
   i = 0;  
   {
     mybadch = (char)w;
     Guilog.out_println("char: " + hexstrs);
     Guilog.out_println("zone: " + hexstrz);
     Guilog.out_println(" num: " + hexstrn);
     Guilog.out_println("      " + bar);
     Guilog.out_println(" ");
   }
   // The caller's print flag is restored after the dump.
   Guilog.print = save_print;
   return;
 }
}
