package garsaZo;

import java.io.File;
import java.util.ArrayList;

import miraTro.Guilog;

import run.FileService;
import run.Install;
import run.WildCardFilter;

import pelmeLor.LocalException;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Get remote file list to dialog.
 *
 */
class GetFileList1 extends GetFileListBase {

	/**
	 * Creates the log list of child files matching the program name pattern.
	 * 
	 * @param selectedData the tree data object
	 * @param childList the child list
	 * @param progName the wildcard pattern for file names
	 * @param remote_logList the path of the log list to write
	 * @throws LocalException if no file is selected
	 */
	public void createRemoteLogList(TreeData selectedData, ArrayList<TreeData> childList, String progName, String remote_logList) throws
		LocalException {
		
		final String prefixStr = "GetFileList1::createRemoteLogList:: ";
		
		Guilog.out_println( prefixStr+"ENTER");
		
		WildCardFilter wildCard = new WildCardFilter();
		// Sized by the node's child count; cnt counts the filled slots, so accepted children
		// cannot exceed that count.
		String []tempList = new String[selectedData.getTreeNode().getCount()];
		int cnt = 0;
		String fullPath = "";
		String fileName = "";
		for ( TreeData elem: childList ) {
			
			boolean acceptedItem = false;
			

			///////////////////////////////////////////////////////////
			// Non recursive: only the direct children are checked.
			///////////////////////////////////////////////////////////
			if ( elem instanceof XMLData ) {
				// but not the send or receive log
				fullPath = Install.inputfileName(elem.getFullPath());
				fileName = Install.inputfileName(fullPath);
				// The send and receive logs are always left out, even when they match the pattern.
				if ( fileName.equals(Install.ftpSendLog) ||
					 fileName.equals(Install.ftpReceiveLog) ) {
					acceptedItem = false;
				} else {
					acceptedItem = wildCard.test(fileName, progName);
				}
				if ( acceptedItem ) {
					// Entries are stored in the setToPercentHome form of the full path.
					tempList[cnt++] = Install.setToPercentHome( elem.getFullPath());
				}
			}			
		}
		// Copy only the filled slots so the written list has no trailing nulls.
		String [] remoteList = new String[cnt];
		for ( int k=0; k<cnt; ++k ) remoteList[k] = tempList[k];
		// An empty selection throws before anything is written, so no list file is created.
		if ( remoteList.length < 1 ) {
			String msg = "Program selection list is empty, transfer terminated";
			throw new LocalException(
				"Program selection list is empty, transfer terminated"
			);
		}
		
		FileService.copyBufferToFile(remoteList, new File(remote_logList) );

		Guilog.out_println(prefixStr+"EXIT");

	}

}
