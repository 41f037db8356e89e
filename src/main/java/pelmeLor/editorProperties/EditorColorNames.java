/*
 * Holds the text keys for the editor's color settings as constant strings, one per foreground or
 * background color of a screen area. Each value is spelled exactly like its field, so hiLightBg
 * holds "hiLightBg". The fields are instance members rather than static, so callers reach them
 * through an object such as the colorNames field that EditorProperties creates.
 */
package pelmeLor.editorProperties;

/**
 * Changing a string value changes the key that every user of that field looks up, while renaming a
 * field alone leaves the key as it was.
 */
public class EditorColorNames {
	public final String fg = "fg";
	public final String bg = "bg";
	public final String lineNumFg = "lineNumFg";
	public final String lineNumBg = "lineNumBg";
	public final String colsFieldFg = "colsFieldFg";
	public final String colsFieldBg = "colsFieldBg";
	public final String hiLightFg = "hiLightFg";
	public final String hiLightBg = "hiLightBg";
	public final String searchFoundFg = "searchFoundFg";
	public final String searchFoundBg = "searchFoundBg";
	public final String searchAllFoundFg = "searchAllFoundFg";
	public final String searchAllFoundBg = "searchAllFoundBg";
	public final String insertModeFg = "insertModeFg";
	public final String insertModeBg = "insertModeBg";
	public final String fileIndFg = "fileIndFg";
	public final String fileIndBg = "fileIndBg";
	public final String infoLineFg = "infoLineFg";
	public final String infoLineBg = "infoLineBg";
	public final String msgFg = "msgFg";
	public final String msgBg = "msgBg";
	public final String msgLabelFg = "msgLabelFg";
	public final String msgLabelBg = "msgLabelBg";
	public final String commandFg = "commandFg";
	public final String commandBg = "commandBg";
	public final String commandLabelFg = "commandLabelFg";
	public final String commandLabelBg = "commandLabelBg";
	public final String textAreaBg = "textAreaBg";
	public final String codeBoundaryFg = "codeBoundaryFg";
	public final String codeBoundaryBg = "codeBoundaryBg";
	public final String cursorPosFg = "cursorPosFg";
	public final String cursorPosBg = "cursorPosBg";
	public final String commentLineFg = "commentLineFg";
	public final String commentLineBg = "commentLineBg";
	public final String lineCommandFg = "lineCommandFg";
	public final String lineCommandBg = "lineCommandBg";
}
