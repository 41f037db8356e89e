package GarmeZa;

/**
 * Punctuation of the Easytrieve parameters that edit masks depend on: the decimal point, the
 * character that separates groups of three digits, and the currency sign.
 */
public class EztParams {
	public char DECICHR  = '.';     // decimal point
	public char DECIFLT  = ',';     // thousands separator
	public char MONEYCHR = '$';     // currency sign
}
