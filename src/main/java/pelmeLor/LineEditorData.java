package pelmeLor;

import java.util.ArrayList;

/**
 * This class holds the data needed for one change to the display text for a editing pass.
 * <p>
 * For the type of change, look at {@link pelmeLor.LineEditor}.
 *
 */
public class LineEditorData {
	public int dstLine;
	/**
	 * Read only for DELETE. INSERT and CHANGE use the size of lines instead.
	 */
	public int numLines;
	public ArrayList<String> lines;
	public int type;
}
