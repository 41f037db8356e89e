package dialogues;

import commits.CommitPrgChanges;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.FileService;
import run.Install;

import treeData.XMLData;

/**
 * Asks whether to commit the changes of an editor that is closing, and carries out the answer.
 * The editor works on a copy, name.saved, in the temp folder of the file's parent, and lists the
 * file in a list file of that temp folder while it is open.
 */
public class PrgCloseDlg {
	private static final String _classStr = "PrgCloseDlg";

	private Shell shell;
	private XMLData xmlData;
	private boolean hityes, hitno, hitcancel;

	public PrgCloseDlg(Shell i_shell, XMLData i_xmlData) {
		shell = i_shell;
		xmlData = i_xmlData;
		hityes = hitno = hitcancel = false;
	}

	/**
	 * @param commitCall - true when the close comes from a commit request; no question is asked
	 *                   and the answer is Yes
	 */
	public void open(boolean commitCall) {
		hityes = hitno = hitcancel = false;
		if (commitCall) {
			hityes = true;
			return;
		}
		CommitDlg commitDlg = new CommitDlg(shell, xmlData.getPathInTree().toString());
		commitDlg.open();
		hityes = commitDlg.hitYes();
		hitno = commitDlg.hitNo();
		// Closing the window without a button counts as Cancel.
		hitcancel = commitDlg.hitCancel() || (!hityes && !hitno);
	}

	public boolean hitYes() {
		return hityes;
	}

	public boolean hitNo() {
		return hitno;
	}

	public boolean hitCancel() {
		return hitcancel;
	}

	/**
	 * Commits: the original is archived, then replaced by the edited copy; then the temp entries
	 * are purged.
	 */
	public void doYes(String listName) throws IOException {
		String prefixStr = _classStr + "::doYes:: ";
		File originalFile = new File(xmlData.getFullPath());
		File savedFile = getSavedFile();
		Guilog.out_println(prefixStr + "commit " + savedFile + " to " + originalFile);

		CommitPrgChanges commit = new CommitPrgChanges();
		commit.archiveSource(shell, xmlData, originalFile);
		FileService.copyFileDavidVer(savedFile, originalFile);

		purge(shell, listName);
	}

	/**
	 * Discards the changes.
	 */
	public void doNo(String listName) {
		Guilog.out_println(_classStr + "::doNo:: discard " + getSavedFile());
		purge(shell, listName);
	}

	/**
	 * Removes the file from the open list in its temp folder and deletes the edited copy.
	 */
	public void purge(Shell pShell, String listName) {
		String tempDirExtended = xmlData.getParentData().getTempFullPath();
		File listFile = new File(tempDirExtended + File.separator + listName);
		if (listFile.exists()) {
			HistoryFileManager historyManager = new HistoryFileManager();
			historyManager.removeHistory(pShell, listFile, Install.inputfileName(xmlData.getFullPath()));
		}
		File savedFile = getSavedFile();
		if (savedFile.exists() && !savedFile.delete()) {
			Guilog.out_println(_classStr + "::purge:: could not delete " + savedFile);
		}
	}

	private File getSavedFile() {
		String tempDirExtended = xmlData.getParentData().getTempFullPath();
		return new File(tempDirExtended + File.separator + Install.inputfileName2(xmlData.getFullPath()) + ".saved");
	}
}
