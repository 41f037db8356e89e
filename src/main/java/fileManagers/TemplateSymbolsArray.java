/*
 * One template symbol with its value, initial value, tool tip and record number.
 */
package fileManagers;

public class TemplateSymbolsArray {
	public String symbol = "";
	public String value = "";
	public String init_value = "";
	public String tool_tip = "";
	public int recno = 0;

} // end class TemplateSymbolsArray
