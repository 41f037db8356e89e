package selection;

import dialogues.ConnectDialogFTP;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

/**
 * Description: Class to set up the selection dialog and
 *              return the selected path.
 */
                                                                                                                        
public class SelectInterface {
	private String 				message;
	private String 				aux_message;
	
	private ConnectDialogFTP	ftpDialog;
	private Shell				parent;
	private Shell				shell;
	private SelectShellPanel	selectPanel;

	private ArrayList<String>    filter_array = null;
	
    /**
     * Description: Class Constructor method.
     * @param i_parent    -- (Shell) The parent Shell.
     * @param i_ftpDialog -- (ConnectDialogFTP) The FTP connection dialog.
     */
	public SelectInterface( Shell i_parent, ConnectDialogFTP i_ftpDialog) {
		ftpDialog = i_ftpDialog;
		parent = i_parent;
	}
	
    /**
     * Description: This method opens the selection dialog without a filter.
     * @param selFile -- (String) Path to the selected directory.
     * @return -- (String) The selected path, or null if nothing was selected.
     */
	public String open( String selFile) {
		// The filter is cleared so a filter from an earlier openWithFilter call is not reused.
		filter_array = null;
		return( openCommon( selFile));
	}
	
	public String openWithFilter( String selFile, ArrayList<String> i_filter_array) {
		filter_array = i_filter_array;
		return( openCommon( selFile));
	}
		
	/**
	 * selFile must not be null. The result is read from Install.selectionPath after the dialog
	 * returns, not from the dialog itself.
	 */
	public String openCommon( String selFile) {
		Guilog.out_println( "SelectInterface::open:: ENTER");
		
		SelectInterfaceDialog selectDialog = new SelectInterfaceDialog( parent, SWT.SHELL_TRIM, ftpDialog);
		
		selectDialog.open( selFile.toString(), filter_array);
	
		// No shell means the dialog never opened, so there is no selection.
		if( selectDialog.getDialogShell() == null) {
			Guilog.out_println( "SelectInterface::open:: selectDialog.getDialogShell() == null; EXIT");
			return( null);
		}
		Object restoreObj = Install.selectionPath;
		if(restoreObj == null) {
			Guilog.out_println( "SelectInterface::open:: restoreObj == null; EXIT");
			return( null);
		}

		Guilog.out_println(" ");
		Guilog.out_println("SelectInterface: restoreObj=" + restoreObj.toString());
		
		String selectPath = restoreObj.toString();
		// Checked before substring, so a value shorter than the 14-character prefix returns null
		// instead of throwing.
		if( selectPath.length() < 14) {
			Guilog.out_println("SelectInterface::open:: selectPath.length() < 14; EXIT");
			return( null);
		}
		String trimmedPath = selectPath.substring( 0, 14);
		
		// Only values that start with the exact marker are accepted. For example,
		// "{:selectPath:}/data/in" gives "/data/in".
		if( ! trimmedPath.equals( "{:selectPath:}")) {
			Guilog.out_println("SelectInterface::open:: !trimmedPath.equals() condition; EXIT");
			return( null);
		}
		
		Guilog.out_println("SelectInterface: trimmedPath=" + trimmedPath);
		
		selectPath = selectPath.substring( 14, selectPath.length());
		
		Guilog.out_println( "SelectInterface::open:: EXIT");
		return(selectPath);
	}
} // end SelectInterface() class
