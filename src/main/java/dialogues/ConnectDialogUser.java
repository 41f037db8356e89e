/*
 * Provides a reversible text encoding keyed by a seed and a step: the constructor fills a
 * 256-entry table of decimal strings, getUser replaces each character with its entry, and genUser
 * maps fixed 5-character chunks back.
 */
package dialogues;

import java.util.ArrayList;

public class ConnectDialogUser {

    private int my_count = 0;
    private int my_seed = 0;
    private int my_float = 0;
    private int my_mod = 0;
    private ArrayList<String> my_table;
    
    public ConnectDialogUser(int i_seed, int i_mod) {
      my_seed = i_seed;
      my_mod = i_mod;

      my_count = 0;
      my_table = new ArrayList<String>(256);
      String my_string = "";
      my_float = my_seed;
      // Each entry adds mod and the index to the running value: seed 0 and mod 1 give 1, 3, 6, 10.
      while (my_count < 256) {
        my_float = my_float + my_mod + my_count;
        my_string = Integer.toString(my_float);
        my_table.add(my_count, my_string);
	my_count ++;
      }
    }

    public String getUser( String i_string ) {
      String result = "";
      int length = i_string.length();
      int displ = 0;
      for (int i = 0; i < length; i++) {
        // The character code is used as the table index, so codes above 255 make get throw.
        displ = i_string.charAt(i);
	result = result+my_table.get(displ).toString();
      }
      return result;
    }
    
    // Reverses getUser: maps each 5-character table entry back to its index character
    public String genUser( String i_string ) {
      String result = "";
      int length = i_string.length();
      int tableIndex = 0;
      String chunk = "";
      String entry = "";
      for (int i = 0; i < length; i+=5) {
        // The input length must be a multiple of five; a chunk that matches no entry adds nothing
        // to the result.
        chunk = i_string.substring(i, i+5);
	for (tableIndex = 0; tableIndex < 256; tableIndex++) {
	  entry = my_table.get(tableIndex).toString();
	  if ( entry.equals(chunk) ) {
	    result = result + (char)tableIndex;
	    // Setting the index to 256 ends the search at the first match.
	    tableIndex = 256;
	  }
	}
      }
      return result;
    }
}
