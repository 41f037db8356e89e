/*
 * Maps each font slot to the setting key it is stored under; unlike the color names, these keys
 * differ from the field names, so msgLabel is "messageLabelFont".
 */
package pelmeLor.editorProperties;

public class EditorFontNames {
	public final String info = "infoFont";
	public final String fileInfo = "fileInfoFont";
	public final String msgLabel = "messageLabelFont";
	public final String cmdLabel = "commandLabelFont";
	public final String menu = "menuFont";
	public final String text = "editorTextFont";
	public final String command = "commandFont";
	public final String message = "messageFont";
}
