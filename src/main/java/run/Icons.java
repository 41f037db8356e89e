/*
 * Holds the image file names for help, clear-field, program-file and navigation toolbar icons as
 * shared constants.
 */
package run;

public class Icons {
	
	public static final String productHelp = "HelpIcon.png";
	public static final String productHelpSmall = "HelpIcon_small.png";
	public static final String clearField = "clear_field_x.png";
	
	public static final String fileProgram = "fileImage-prog-5.png";
	
	/**
	 * Same image file as tbarSubShell.
	 */
	public static final String selectionButton = "nav_toggle_subshell.png";
	
	public static final String tbarLeftArrow = "nav_left_arrow.png";
	public static final String tbarMainShell = "nav_toggle_shell.png";
	public static final String tbarSubShell = "nav_toggle_subshell.png";
	public static final String tbarRightArrow = "nav_right_arrow.png";
	

}
