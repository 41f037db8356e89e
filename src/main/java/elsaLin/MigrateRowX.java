/*
 * Holds the data of one row: a select marker, a key with its mode and length, and two sets of A
 * and B texts, each with its own mode and maximum length.
 */
package elsaLin;

/*
 * MigrateRowX
 * 
 * Storage class for migrateContentContro row
 * 
 */
public class MigrateRowX {
	public String select = "__";
	public String keyId = "";
	public String keyIdMode = "read";
	public int keyIdLength = 8;
	public String set1TextA = "";
	public String set1ModeA = "";
	public int set1MaxLengthA = 0;
	public String set1TextB = "";
	public String set1ModeB = "";
	public int set1MaxLengthB = 0;
	public String set2TextA = "";
	public String set2ModeA = "";
	public int set2MaxLengthA = 0;
	public String set2TextB = "";
	public String set2ModeB = "";
	public int set2MaxLengthB = 0;

}
