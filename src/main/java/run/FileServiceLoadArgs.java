/*
 * Carries the lines from loadFileArrayList and their longest length together.
 */
package run;

import java.util.ArrayList;

public class FileServiceLoadArgs
{
	public ArrayList<String> lineList = null;
	public int maximum_lrecl = 0;
	public int maxchar_lrecl = 0;
}
