package menus;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import treeData.FolderData;
import treeData.TreeData;

/**
 * Holds one enable flag per tree context-menu action. All flags start true except
 * refreshRetrieveJesQue_flag. The activate methods overwrite them for the kind of node selected,
 * and disableArchive narrows them further.
 */
public class TreeContextMenu extends ContextMenuIface {
	
	private     TreeItem    _selectedItem;

	private      boolean                browsePrg_flag = true;
	private      boolean                quickSearch_flag = true;
	private      boolean                editPrg_flag = true;
	private      boolean                editInHex_flag = true;
	private      boolean                editInSimpleEditor_flag = true;
	private      boolean                submitJob_flag = true;
	private      boolean                submitTemplate_flag = true;
	private      boolean                refreshJesQue_flag = true;
	private      boolean                refreshRetrieveJesQue_flag = false;
	private      boolean                syncJesQue_flag = true;
	private      boolean                retrJesQue_flag = true;
	private      boolean                purgeJesQue_flag = true;
	private      boolean                updateZos_flag = true;
	private      boolean                sendToZos_flag = true;
	private      boolean                receiveFromZos_flag = true;
	private      boolean                syncWithZos_flag = true;
	private      boolean                renamePrg_flag = true;
	private      boolean                renamePrg2_flag = true;
	private      boolean                restorePrg_flag = true;
	private      boolean                comparePrg_flag = true;
	private      boolean                compareArch_flag = true;
	private      boolean                compareToPDS_flag = true;
	private      boolean                compareTimeToPDS_flag = true;
	private      boolean                receiveDsnList_flag = true;
	private      boolean                receivePdsList_flag = true;
	private      boolean                sortPrg_flag = true;
	private      boolean                expandPCC_flag = true;
	private      boolean                convToAscii_flag = true;
	private      boolean                convToEBCDIC_flag = true;
	private      boolean                trimSpaces_flag = true;
	private      boolean                carveFile_flag = true;
	private      boolean                viewArchive_flag = true;
	private      boolean  			    itemCount_flag = true;
	private      boolean                syncEncoding_flag = true;
	private      boolean                changeEncoding_flag = true;
	private      boolean                remapEncoding_flag = true;
	private      boolean                syncArchive_flag = true;
	private      boolean                refactButton_flag = true;
	private      boolean                refactorJCL_flag = true;
	private      boolean                combineJCL_flag = true;
	private      boolean                refacType_flag = true;
	private      boolean                undoRefacType_flag = true;
	private      boolean                repairFileNames_flag = true;
	private      boolean                renameFiles_flag = true;
	private      boolean                undoRenameFiles_flag = true;
	private      boolean                redoRenameFiles_flag = true;
	private      boolean                importFiles_flag = true;
	
	private      boolean                searchItem_flag = true;
	private      boolean                searchReplace_flag = true;
	private      boolean                undoSearchReplace_flag = true;
	private      boolean                redoSearchReplace_flag = true;
	private      boolean                viewSearchReplace_flag = true;
	
	private      boolean                cutFile_flag = true;
	private      boolean                copyFile_flag = true;
	private      boolean           		copyRemotePath_flag = true;
	private      boolean          		copyFileList_flag = true;
	private      boolean                delPrg_flag = true;
	private      boolean                newPrg_flag = true;
	private      boolean                newDir_flag = true;
	private		 boolean				pasteFile_flag = true;
	private	     boolean				undoPasteFile_flag = true;
	private	     boolean				redoPasteFile_flag = true;
	private      boolean                closeDirItem_flag = true;
	private      boolean                show1stLevelNodes_flag = true;
	private      boolean                expand1stLevelNodes_flag = true;
	
	String                receiveFromZosText = "Receive from z/OS";
	
	/**
	 * Shared by all instances. enableSort runs its job through it, so it must be the Display that
	 * owns the sort menu items.
	 */
	static Display  display;

	/**
	 * Enables the sort submenu only for folders, and disables the entry for the sort already in
	 * effect. It can be called from any thread, because the widget work is handed to the UI
	 * thread.
	 */
	public static void enableSort(final TreeData td,final MenuSortItems sortItems) {
		final String prefixStr = "TreeContextMenu::enableSort:: ";
		Guilog.out_println(prefixStr + "ENTER");

		// Updates the sort menu items on the UI thread
 		class EnableSortJob implements Runnable {
 			public void run() {
				// td is dereferenced here, before the instanceof test, so it must not be null.
				Guilog.out_println(prefixStr + "td==" + td.getFullPath());

				// If any one of the nine sort items is disposed, the job returns before changing
				// any of them. The menu is then either updated as a whole or left exactly as it
				// was.
				if (sortItems.getSortMenuItem().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortMenuItem().isDisposed()");
					return;
				}
				if (sortItems.getSortByNameA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByNameA().isDisposed()");
					return;
				}
				if (sortItems.getSortByNameD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByNameD().isDisposed()");
					return;
				}
				if (sortItems.getSortByDateA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByDataA().isDisposed()");
					return;
				}
				if (sortItems.getSortByDateD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByDataD().isDisposed()");
					return;
				}
				if (sortItems.getSortByTypeA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByTypeA().isDisposed()");
					return;
				}
				if (sortItems.getSortByTypeD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortByTypeD().isDisposed()");
					return;
				}
				if (sortItems.getSortBySizeA().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortBySizeA().isDisposed()");
					return;
				}
				if (sortItems.getSortBySizeD().isDisposed()) {
					Guilog.out_println(prefixStr + "getSortBySizeD().isDisposed()");
					return;
				}
				boolean size_sequence = false;
				boolean type_sequence = false;
				boolean date_sequence = false;
				boolean name_sequence = false;
				boolean dscending_order = false;
				FolderData folderData = null;
				if (td instanceof FolderData) {
					Guilog.out_println(prefixStr + "instanceof FolderData");
					folderData = (FolderData)td;
					size_sequence = folderData.getSizeSequence();
					type_sequence = folderData.getTypeSequence();
					date_sequence = folderData.getDateSequence();
					name_sequence = folderData.getNameSequence();
					dscending_order = folderData.getDscendingOrder();
					
					// Everything is enabled first, so an item disabled for an earlier folder's
					// sort does not stay greyed out. The branch below then disables at most one.
					sortItems.getSortMenuItem().setEnabled(true);
					sortItems.getSortByNameA().setEnabled(true);
					sortItems.getSortByNameD().setEnabled(true);
					sortItems.getSortByDateA().setEnabled(true);
					sortItems.getSortByDateD().setEnabled(true);
					sortItems.getSortByTypeA().setEnabled(true);
					sortItems.getSortByTypeD().setEnabled(true);
					sortItems.getSortBySizeA().setEnabled(true);
					sortItems.getSortBySizeD().setEnabled(true);

					String msg = "size_sequence==" + size_sequence;
					msg += System.lineSeparator();
					msg += "type_sequence==" + type_sequence;
					msg += System.lineSeparator();
					msg += "date_sequence==" + date_sequence;
					msg += System.lineSeparator();
					msg += "name_sequence==" + name_sequence;
					msg += System.lineSeparator();
					msg += "dscending_order==" + dscending_order;
					msg += System.lineSeparator();
					Guilog.out_println(prefixStr + msg);

					// At most one item is disabled: the one matching the folder's current key and
					// direction. The else-if chain ranks size over type, date and name when more
					// than one sequence flag is true. With none true, all eight sort items stay
					// enabled. For example, size_sequence and dscending_order both true disables
					// only SortBySizeD.
					if (dscending_order) {
						Guilog.out_println(prefixStr + "dscending_order");
						if (size_sequence) {
							Guilog.out_println(prefixStr + "size_sequence set to false");
							sortItems.getSortBySizeD().setEnabled(false);
						} else if (type_sequence) {
							Guilog.out_println(prefixStr + "type_sequence set to false");
							sortItems.getSortByTypeD().setEnabled(false);
						} else if (date_sequence) {
							Guilog.out_println(prefixStr + "date_sequence set to false");
							sortItems.getSortByDateD().setEnabled(false);
						} else if (name_sequence) {
							Guilog.out_println(prefixStr + "name_sequence set to false");
							sortItems.getSortByNameD().setEnabled(false);
						}
					} else {
						Guilog.out_println(prefixStr + "ascending_order");
						if (size_sequence) {
							Guilog.out_println(prefixStr + "size_sequence set to false");
							sortItems.getSortBySizeA().setEnabled(false);
						} else if (type_sequence) {
							Guilog.out_println(prefixStr + "type_sequence set to false");
							sortItems.getSortByTypeA().setEnabled(false);
						} else if (date_sequence) {
							Guilog.out_println(prefixStr + "date_sequence set to false");
							sortItems.getSortByDateA().setEnabled(false);
						} else if (name_sequence) {
							Guilog.out_println(prefixStr + "name_sequence set to false");
							sortItems.getSortByNameA().setEnabled(false);
						}
					}
					Guilog.out_println(prefixStr + "EXIT");
					return;
				}
				
				// Any selection that is not a FolderData gets the whole sort menu disabled.
				sortItems.getSortMenuItem().setEnabled(false);
				sortItems.getSortByNameA().setEnabled(false);
				sortItems.getSortByNameD().setEnabled(false);
				sortItems.getSortByDateA().setEnabled(false);
				sortItems.getSortByDateD().setEnabled(false);
				sortItems.getSortByTypeA().setEnabled(false);
				sortItems.getSortByTypeD().setEnabled(false);
				sortItems.getSortBySizeA().setEnabled(false);
				sortItems.getSortBySizeD().setEnabled(false);
				Guilog.out_println(prefixStr + "not instanceof FolderData; EXIT");
			}
		}
		// syncExec blocks the caller until the job has run on the UI thread, so the sort items are
		// already updated when enableSort returns. The static display must be set before this
		// call, or it throws NullPointerException.
		display.syncExec(new EnableSortJob());
	}
		
	/**
	 * Sets the actions for a file under the ~tempPDS node. It can be browsed, edited, submitted,
	 * copied and compared, but not cut, renamed, deleted, converted or sent to z/OS. Each activate
	 * method assigns every flag, so nothing from the previous selection survives.
	 */
	public void activateTempPDSFile() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for ~tempPDS file node");
		// _selectedItem must be set and its data must be a TreeData. Otherwise this line throws
		// before any flag is changed.
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = true;
		copyFile_flag = true;
		cutFile_flag = false;

		editPrg_flag = true;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = true;
		submitTemplate_flag = true;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = false;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = false;
		newPrg_flag = false;
		newDir_flag = false;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = false;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}
	
	/**
	 * Sets the actions for the RemoteLibs node. Among the item actions, only copy-list, search,
	 * quick search, compare, item count, new directory and the first-level node actions stay
	 * enabled.
	 */
	public void activateRemoteLibs() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for RemoteLibs node");
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = false;
		copyFile_flag = false;
		cutFile_flag = false;

		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = false;
		submitTemplate_flag = false;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = true;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = false;
		newPrg_flag = false;
		newDir_flag = true;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = false;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}

	/**
	 * Sets the actions for the ~tempPDS directory. They match RemoteLibs except that delete and
	 * close-directory are enabled and new directory is not.
	 */
	public void activateTempPDSDir() {

		Guilog.out_println("TreeContextMenu: $$ tree selection listener for ~tempPDS node");
		TreeData td = (TreeData)(_selectedItem.getData());

		browsePrg_flag = false;
		copyFile_flag = false;
		cutFile_flag = false;

		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		submitJob_flag = false;
		submitTemplate_flag = false;
		copyFileList_flag = true;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactButton_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;
		searchItem_flag = true;
		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		changeEncoding_flag = false;
		remapEncoding_flag = false;
		syncArchive_flag = false;
		viewArchive_flag = false;
		itemCount_flag = true;
		updateZos_flag = false;
		renamePrg_flag = false;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		comparePrg_flag = true;
		compareArch_flag = false;
		compareToPDS_flag = false;
		delPrg_flag = true;
		newPrg_flag = false;
		newDir_flag = false;
		quickSearch_flag = true;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;
		closeDirItem_flag = true;
		show1stLevelNodes_flag = true;
		expand1stLevelNodes_flag = true;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		
		
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
		compareTimeToPDS_flag = false;
		copyRemotePath_flag = false;
		updateZos_flag = false;
	}
	

	/**
	 * This sets only part of the flags. Browse, copy, copy-list, remote-path, the compare flags,
	 * close-directory, refactButton and the first-level node flags keep whatever an earlier call
	 * left. Of the remaining actions, only combine JCL, change and remap encoding, view archive
	 * and rename end up enabled.
	 */
	public void disableArchive() {
		final String prefixStr = "TreeContextMenu::disableArchive:: ";
		editPrg_flag = false;
		editInHex_flag = false;
		editInSimpleEditor_flag = false;
		newPrg_flag = false;
		newDir_flag = false;

		quickSearch_flag = false;
		refreshJesQue_flag = false;
		refreshRetrieveJesQue_flag = false;
		syncJesQue_flag = false;
		retrJesQue_flag = false;
		purgeJesQue_flag = false;

		submitJob_flag = false;
		submitTemplate_flag = false;
		sendToZos_flag = false;
		sortPrg_flag = false;
		expandPCC_flag = false;
		convToAscii_flag = false;
		convToEBCDIC_flag = false;
		trimSpaces_flag = false;
		carveFile_flag = false;
		refactorJCL_flag = false;
		combineJCL_flag = true;

		renameFiles_flag = false;
		repairFileNames_flag = false;
		undoRenameFiles_flag = false;
		redoRenameFiles_flag = false;
		importFiles_flag = false;

		searchItem_flag = false;

		searchReplace_flag = false;
		undoSearchReplace_flag = false;
		redoSearchReplace_flag = false;
		viewSearchReplace_flag = false;
		syncEncoding_flag = false;
		
		changeEncoding_flag = true;
		remapEncoding_flag = true;
		syncArchive_flag = false;
		viewArchive_flag = true;
		itemCount_flag = false;
		refacType_flag = false;
		undoRefacType_flag = false;
		
		updateZos_flag = false;
		renamePrg_flag = true;
		renamePrg2_flag = false;
		restorePrg_flag = false;
		cutFile_flag = false;
		delPrg_flag = false;
		pasteFile_flag = false;
		undoPasteFile_flag = false;
		redoPasteFile_flag = false;
		// Resets the label to its initial value, so a changed label does not carry into this
		// state.
		receiveFromZosText = "Receive from z/OS";
		receiveFromZos_flag = false;
		receiveDsnList_flag = false;
		receivePdsList_flag = false;
		syncWithZos_flag = false;
	}
	
}
