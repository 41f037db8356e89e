package run;

import dialogues.TransferDialog;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Tree;

import pelmeLor.Logger;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;

/**
 * Worker that counts all of the files in a directory tree.
 */
public class CountFileWorker {
	
	//================================== C L A S S  D E F I N I T I O N ==================================
	
	private static final String _classStr = "CountFileWorker";
	
	private boolean _errFlag;
	private Logger _errLog; // Error log file object
	private FileSystem _fileSys; // Instance for filesystem interactions
	private boolean _stopFlag;
	
	private int _levelLim;
	
	
	public CountFileWorker(){
		this(0);
	}
	
	/**
	 * Initialize the file count worker.
	 * @param levelLim -- The directory level limit for counting (0 for no limit)
	 */
	public CountFileWorker(int levelLim){
		_errLog = new Logger(true,Logger.MAX_LOG_LEVEL,_classStr);
		_fileSys = FileSystems.getDefault();
		_stopFlag = false;
		
		// A positive limit stops the descent. With 2, directories at levels 0 and 1 are counted
		// and read, and deeper ones are neither counted nor read. The default constructor passes
		// 0, which means no limit.
		_levelLim = levelLim;
	}
	
	public boolean getStopFlag(){
		return _stopFlag;
	}
	
	//================================== C O U N T  F I L E S ==================================
	
	/**
	 * Recursively counts all files in the directory and sub-directories.
	 * @param dirPath - current directory
	 * @param count - running count for all files
	 * @throws CancelException 
	 */
	public void countFiles(Path dirPath, int[] count, int level,TransferDialog trDialog) throws CancelException{
		// Check for directory level limit
		if(_levelLim > 0 && level >= _levelLim) return;
		// The directory itself adds one before its entries are read, so the total includes every
		// visited directory as well as every file. A root with 2 files and one sub-directory
		// holding 3 files gives 1+2+1+3 = 7.
		count[0]++;
		
		int dirCnt = 0;
		
		trDialog.updateProgress("Path: "+formatPath(dirPath), "Total Count: "+count[0]);
		
		// The stop flag is checked before the stream is opened, again after, and once per entry,
		// so a cancel takes effect within one entry.
		if(trDialog.getStopFlag()){
			_errLog.println("Stop flag detected: Path: "+dirPath.toString()
			+": count="+count[0]);
			throw new CancelException("File count stopped by user.");
		}
		
		try(DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath);){
			if(trDialog.getStopFlag()){
				_errLog.println("Stop flag detected: Path: "+dirPath.toString()
				+": count="+count[0]);
				throw new CancelException("File count stopped by user.");
			}
			// A CancelException thrown at any depth unwinds every recursive level, and
			// try-with-resources closes each stream that is open on the way out.
			for(Path nextPath: stream){
				if(trDialog.getStopFlag()){
					_errLog.println("Stop flag detected: Path: "+dirPath.toString()
					+": count="+count[0]);
					throw new CancelException("File count stopped by user.");
				}
				// The last name element decides the skip. An entry named archive or .metafolder is
				// passed over whether it is a file or a directory, along with everything below it.
				Path lastNode = nextPath.getName(nextPath.getNameCount()-1);
				if(lastNode.toString().equals("archive")) continue;
				if(lastNode.toString().equals(".metafolder")) continue;
				if(Files.isDirectory(nextPath)){
					// Recursively count files for next directory.
					countFiles(nextPath, count,level+1,trDialog);
					
				}else{
					count[0]++;
					dirCnt++;
				}
			}
			
		}catch(IOException exception){
			// A directory that cannot be read keeps its own count of one and sets _errFlag. The
			// walk then carries on with the caller's next entry.
			_errFlag = true;
			_errLog.println("IOException: "+exception.getMessage());
		}
	}
	
	//================================== O P E N ==================================
	
	/**
	 * Open dialog for counting files within a tree.
	 * @param display - display instance
	 * @param dataTree - selected tree
	 */
	public int open(Display display, Shell pShell,Tree<TreeData> dataTree){
		
		// Get full path names of top level directories.
		ArrayList<TreeData> childList = NodeFactory.getChildList(dataTree);
		ArrayList<String> fullPathList = new ArrayList<String>(childList.size());
		for(TreeData elem: childList){
			fullPathList.add(elem.getFullPath());
		}
		
		return open(display, pShell,fullPathList);
		
	}
	
	public int open(Display display, Shell pShell, String fullPath){
		ArrayList<String> fullPathList = new ArrayList<String>();
		fullPathList.add(fullPath);
		return open(display, pShell,fullPathList);
		
	}
	
	public int open(Display display, Shell pShell, ArrayList<String> fullPathList){
		String prefixStr = _classStr+"::open:: "; //Prefix for error reporting
		
		class TestJob implements Runnable{
				
			public int totalCnt; // Total file count.
			
			 public void run(){

				 // Disable parent shell controls.
				 DisableJob disableJob = new DisableJob(pShell);
				 
				 TransferDialog trDialog = new TransferDialog(display, pShell,
						 SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL, "Counting number of files in the tree ...");
				 
				 // A one-element array lets every recursive call add into the same total.
				 int total[] = new int[1];
				 
				 try{
						 trDialog.open("File Counter");
						 
						 trDialog.updateStatus("Counting number of files in the tree ...");
						 
						 totalCnt = 0; total[0]=totalCnt;
						 
						 // Count files within selected directory trees.
						 for(String elem: fullPathList){
							// Get new data path.
								Path dirPath = _fileSys.getPath(elem);

								// Determine if data path is a valid directory
								if(!Files.isDirectory(dirPath)) continue;
								if(dirPath.toString().equals("archive")
								  || dirPath.toString().equals(".metafolder")) continue;
								
								countFiles(dirPath, total,0,trDialog);
								
								_errLog.println("dirPath: "+dirPath.toString()
								+": total="+total[0]);
							}
						 
						 totalCnt = total[0];
						 
						 trDialog.updateStatus("File Count Completed.");
						 
						 trDialog.updateProgress("", "");
						 trDialog.setFinished("Total Number of Files: "+total[0]);
						 trDialog.enableClose(true);
						 // On the normal path the dialog closes on its own after 1500 ms. On
						 // cancel it stays open until the user closes it.
						 trDialog.closeDialog(1500L);
						 
					}catch(CancelException exception){
						// This flag is never cleared, so getStopFlag reports true for the rest of
						// this worker's life once a count is cancelled.
						_stopFlag = true;
						
						totalCnt = total[0];
						
						trDialog.setFinished(exception.getMessage());
						trDialog.enableClose(true);
						trDialog.waitUntilClosed();
				
					}finally{
						 // This runs on both the completed and the cancelled path. Controls are
						 // re-enabled only when the DisableJob reports they were disabled, and the
						 // re-enable runs through syncExec on the display thread.
						 if(disableJob.getDisabled()){
							EnableJob enableJob = new EnableJob(pShell);
							display.syncExec(enableJob);
						}
					}
					 
			 } // End run
				 
		 } // End TestJob
		
		TestJob testJob = new TestJob();
		// run() is called directly, so the count runs on the caller's thread and open returns only
		// after it finishes or is cancelled. A cancelled count returns the partial total.
		testJob.run();
		
		return testJob.totalCnt;
	
	}
	
	//================================== U T I L I T I E S ==================================
	
	private String formatPath(Path pathX){
		String str = pathX.toString();
		int numChar = 32;
		if(str.length() > numChar){
			// Only the last 32 characters are kept. A 40-character path shows as " ... " plus its
			// final 32 characters, 37 characters in all.
			str = " ... "+str.substring(str.length()-numChar, str.length());
		}
		return str;
	}
}
