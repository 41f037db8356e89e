/*
 * Holds one CursorResource, created empty, for each editor area with its own cursor: text, line
 * numbers, columns field, command and message.
 */
package pelmeLor.editorProperties;

import pelmeLor.CursorResource;

public class EditorCursors {
	public CursorResource text = new CursorResource();
	public CursorResource lineNumText = new CursorResource();
	public CursorResource colsFieldText = new CursorResource();
	public CursorResource command = new CursorResource();
	public CursorResource message = new CursorResource();
}
