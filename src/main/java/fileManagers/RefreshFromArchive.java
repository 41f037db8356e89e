package fileManagers;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import runWithProgress.PasteFile;

/**
 * Restores a file from the ".0000" copy in its archive directory; warns and returns false when
 * that copy is missing.
 */
public class RefreshFromArchive {

	/**
	 * @param shell
	 * @param selPath an element from the context menu undo or redo path
	 * @param purge whether or not to delete obsolete archive files
	 * @return true if good. false, if bad
	 */
	public boolean refreshFromArchive(Shell shell, String selPath, boolean purge) {
		// For selPath "/p/log.txt" the copy read is "/p/archive/log.txt/log.txt.0000", restored
		// over "/p/log.txt".
		String selDirectory = Install.inputPathDrop(selPath);
		String selProgram = Install.inputfileName (selPath);
		String selFile = selDirectory+File.separator+"archive"+File.separator+selProgram;

		// Purging runs only when archive logs are not already deleted on exit.
		if (purge && !Install.archiveLogDeleteOnExit) {
			AdjustArchiveManager adjustArchive = new AdjustArchiveManager();
			adjustArchive.deleteOnTimeout(shell, new File(selPath));
		}
		if (!(new File(selFile)).exists()) {
			TroubleWidget.open("SelectInterface: Archive is empty");
			return false;
		}

		File[] flist = (new File(selFile)).listFiles();
		
		if (flist.length < 1) {// nothing to undo
			TroubleWidget.open("SelectInterface: Archive is empty");
			return false;
		}
		
		String from_path = selFile.toString()+File.separator+selProgram+".0000";

		String restore_fl = selProgram;
		
		File restore_to = new File(selDirectory+File.separator+restore_fl);
		File fromFile = new File(from_path);
		if (!fromFile.exists()){ // nothing to undo
			TroubleWidget.open("SelectInterface: Archive is empty.");
			return false;
		}
		// Any existing target is deleted before the copy is pasted back.
		if (restore_to.exists()) restore_to.delete();
		Guilog.out_println("TreeContextMenu: restore fromFile="+fromFile.toString()+" toFile="+restore_to);
		PasteFile pasteFile = new PasteFile (fromFile, restore_to);
		return pasteFile.open();	
	}
}
