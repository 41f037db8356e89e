package miraTro;

//contains the objects for a line produced by the HexLineFormat() class
public class HexLineObject {
	/**
	 * Every field starts empty, which is what formatHex returns for null or empty input.
	 */
	public String schar = "";
	public String lchar = "";
	public String lzone = "";
	public String lnum = "";
	public String lbar = "";
}
