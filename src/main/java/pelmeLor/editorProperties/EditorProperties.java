/*
 * Collects the editor's settings in one mutable object: plain int and string fields, a String
 * constant holding each setting's key, and sub-objects for colors, fonts, cursors and the color
 * and font key names. The preference classes in userPrefDefs take this object and write their
 * parsed value into one field during apply, after which other code can read it here. Several int
 * settings act as flags where zero means off and any other value means on, as in
 * AutoSaveEnableData and DebugFlagData.
 */
package pelmeLor.editorProperties;

public class EditorProperties {
	public int recLen;
	public int recType;
	public int setTextAreaBgColor;
	public int showColumns;
	public int simpleCodeIndent;
	public int debug;
	public int debugLevel;
	public int debugCompareBuf;
	/**
	 * Auto-save interval in seconds; AutoSaveFreqData multiplies it by 1000 before passing it to
	 * the editor, so 30 becomes 30000.
	 */
	public int autoSaveFreq;
	public int autoSaveNumFiles;
	public int autoSaveEnable;
	public int linePosHiLight;
	public int enableCodeBoundaryStyle;
	public int saveCompletedShowDialog;
	public int experimentalHooksEnable;
	public int changeCaretFlag;
	public int useEmacsKeys;
	public int startHeightRows;
	public int startWidthCols;
	public String workingDir = "";
	public int codeLeftLimit;
	public int codeRightLimit;
	/**
	 * Allocated with two elements by the constructor; CodeBoundaryStyleData starts from this array
	 * and then stores whatever array its parsing leaves in values, which may be a different
	 * object.
	 */
	public int[] codeBoundaryStyle;


	//Required for system properties file
	public final String recLenName = "recLen";
	public final String recTypeName = "recType";
	public final String setTextAreaBgColorName = "setTextAreaBgColor";
	public final String showColumnsName = "showColumns";
	public final String simpleCodeIndentName = "simpleCodeIndent";
	public final String debugName = "debug";
	public final String debugLevelName = "debugLevel";
	public final String debugCompareBufName = "debugCompareBuf";
	public final String autoSaveFreqName = "autoSaveFreq";
	public final String autoSaveNumFilesName = "autoSaveNumFiles";
	public final String autoSaveEnableName = "autoSaveEnable";
	public final String linePosHiLightName = "linePosHiLight";
	public final String enableCodeBoundaryStyleName = "enableCodeBoundaryStyle";
	public final String saveCompletedShowDialogName = "saveCompletedShowDialog";
	public final String experimentalHooksEnableName = "experimentalHooksEnable";
	public final String changeCaretFlagName = "changeCaretFlag";
	public final String useEmacsKeysName = "useEmacsKeys";
	public final String workingDirName = "workingDir";
	public final String startHeightRowsName = "startHeightRows";
	public final String startWidthColsName = "startWidthCols";
	public final String codeLeftLimitName = "codeLeftLimit";
	public final String codeRightLimitName = "codeRightLimit";
	public final String codeBoundaryStyleName = "codeBoundaryStyle";

	//Not needed for system properties file but makes things in here easier
	public EditorColors colors;	
	public EditorFonts fonts;
	public EditorKeyBindings keys;
	public EditorCursors cursors;
	public EditorColorNames colorNames;
	public EditorFontNames fontNames;

	public EditorProperties() {
		colors = new EditorColors();
		fonts = new EditorFonts();
		keys = new EditorKeyBindings();
		cursors = new EditorCursors();
		colorNames = new EditorColorNames();
		fontNames = new EditorFontNames();
		codeBoundaryStyle = new int[2];
	}
}
