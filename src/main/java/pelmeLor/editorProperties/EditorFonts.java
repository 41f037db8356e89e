/*
 * Holds one FontResource per text area of the editor, each created empty; font preference classes
 * such as CommandTextData take a FontResource and call setResource on it when applied rather than
 * storing a new one.
 */
package pelmeLor.editorProperties;

import pelmeLor.FontResource;

public class EditorFonts {
	public FontResource info = new FontResource();
	public FontResource fileInfo = new FontResource();
	public FontResource msgLabel = new FontResource();
	public FontResource cmdLabel = new FontResource();
	public FontResource menu = new FontResource();
	public FontResource text = new FontResource();
	public FontResource lineNumText = new FontResource();
	public FontResource colsFieldText = new FontResource();
	public FontResource lineAttribComp = new FontResource();
	public FontResource command = new FontResource();
	public FontResource message = new FontResource();
}
