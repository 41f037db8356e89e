package garsaZo;

import java.io.File;
import java.util.ArrayList;

import miraTro.Guilog;

import run.FileService;
import run.Install;

import pelmeLor.LocalException;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Get remote file list to dialog.
 *
 */
class GetFileList2 extends GetFileListBase {
	
	/**
	 * Creates the log list of child files that are not loaded dummy stubs.
	 * 
	 * @param selectedData the tree data object
	 * @param childList the child list
	 * @param progName the program name
	 * @param remote_logList the path of the log list to write
	 * @throws LocalException if no file is selected
	 */
	public void createRemoteLogList(TreeData selectedData, 	ArrayList<TreeData> childList, String progName, String remote_logList) 
		throws LocalException {
		
		final String prefixStr = "GetFileList2::createRemoteLogList:: ";

		Guilog.out_println( prefixStr+"ENTER");

		
		// Sized by the node's child count; cnt counts the filled slots.
		String []tempList = new String[selectedData.getTreeNode().getCount()];
		String extension = Install.getExtension(progName);
		int cnt = 0;
		for ( TreeData elem: childList ) {
	
			boolean loaded_file = false;
				
			//////////////////////////////////////////////////////////
			// Skip previously loaded dummy file stubs.
			//////////////////////////////////////////////////////////
			if ( elem instanceof XMLData ) {
				String fullPath = elem.getFullPath();
				loaded_file = false;
				// Children already loaded as dummy stubs are skipped. Every other XMLData child is
				// listed, and progName filters nothing here.
				loaded_file = Install.isDummyStubLoaded(new File(fullPath));

				if ( !loaded_file ) {
					tempList[cnt++] = Install.setToPercentHome( elem.getFullPath());
				}
			}
		}
		// Copy only the filled slots so the written list has no trailing nulls.
		String [] remoteList = new String[cnt];
		for ( int k=0; k<cnt; ++k ) remoteList[k] = tempList[k];
		// An empty list throws before anything is written.
		if ( remoteList.length < 1 ) {
			String msg = "Program selection list is empty, transfer terminated.";
			throw new LocalException(msg);
		}
		
		FileService.copyBufferToFile(remoteList, new File(remote_logList) );

		Guilog.out_println( prefixStr+"EXIT");

	}
	

}
