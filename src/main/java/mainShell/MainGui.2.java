package mainShell;

import dialogues.DialogForThread;
import dialogues.OpenDialog;
import fileManagers.ActiveDirlistManager;
import java.io.File;
import java.util.ArrayList;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreeNode;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import pelmeLor.InstanceLimitException;
import pelmeLor.LocalException;
import pelmeLor.LocalRuntimeException;
import pelmeLor.SysErrDialog;
import swtUtil.DisableJob;
import swtUtil.EnableJob;
import treeData.TreeData;
import treeData.TreePathType;

public class MainGui {
    
	/**
	 * Volatile because setRunGuiLoop is public and may be called from any thread, while runLoop
	 * reads the flag on the UI thread.
	 */
	private static volatile boolean _runGuiLoop   = true;
	public static Display display;
	public final Shell    shell;

	static public boolean getRunGuiLoop()
	{
		return _runGuiLoop;
	}
	static public void setRunGuiLoop(final boolean value)
	{
		_runGuiLoop = value;
	}

	private boolean _caughtRuntimeException = false;
	
	public void runLoop() 
	{
	 	Guilog.out_println("MainGui::runLoop:: ENTER");
	 	boolean inCleanUp = false;
	    for (;;)  
	    {	    	
	    	// Checked before every dispatch. Once it is false, the shell and display are disposed
	    	// after the loop.
	    	if (!getRunGuiLoop()) break; // check flag set asynchronously
	    	try 
	    	{
	    		_caughtRuntimeException = false;
	    		
	    		if (!display.readAndDispatch()) 
	    		{
	    			display.sleep();
	    		}
	    		
	    	} catch (LocalRuntimeException ex) 
	    	{
	    		_caughtRuntimeException = true;
    			String msg = "MainGui:: RuntimeLocalException caught"+System.lineSeparator()+
   					 System.lineSeparator();
    			Guilog.out_println(msg+StackTrace.toString(ex));
    			Guilog.out_flush();
    			if (!inCleanUp)
    			{
    				// Only the first caught exception starts cleanup. Later exceptions while
    				// cleanup runs are logged but do not launch a second cleanUp.
    				inCleanUp = true;
    				Guilog.out_println("MainGui::runLoop:: =====> launch LocalRuntimeException ErrorJob() <=====");
    				class ErrorJob implements Runnable {
						public void run()
						{		
							MainGui.this.cleanUp();
						}
					};
					// cleanUp blocks in syncExec and in joins, so it runs on its own thread. This
					// loop keeps dispatching the work cleanUp posts, including the final
					// StopLoopJob.
					Thread launcher = new Thread(new ErrorJob());
					launcher.start();
    			} 
	    	} 
	    	catch (ThreadBailoutException ex) 
    		{	    		
	    		// ThreadBailoutException is only logged. It never sets the cleanup flag and never
	    		// reaches the RuntimeException handler below.
	    		String msg = "MainGui::runLoop:: "+
	    		              System.lineSeparator()+ex.getMessage()+
    		                  System.lineSeparator()+StackTrace.toString(ex);	    		
        	    Guilog.out_println(msg);
    		}
	    	
	    	catch (RuntimeException ex) 
	    	{
	    		_caughtRuntimeException = true;
	    		String msg = "MainGui:: RuntimeException caught"+System.lineSeparator()+
   					 System.lineSeparator();
	    		Guilog.out_println(msg + StackTrace.toString(ex)
	       				  +System.lineSeparator()+
	    				  "MainGui:: RuntimeException show SysErrDialog"
	    				  +"\n\nException caught exit");    		
	    		Guilog.out_flush();
	    		if (!inCleanUp)
	    		{
	    			inCleanUp = true;
	    			Guilog.out_println("MainGui::runLoop:: =====> launch ErrorJob() <=====");
	    			class ErrorJob implements Runnable {
	    				public void run()
	    				{	
	    					Guilog.out_println("MainGui::runLoop::ErrorJob::(case RuntimeException):: ENTER");	    					
	    					// The finally block makes cleanup run even if building or opening the
	    					// error dialog throws.
	    					try {
		    					SysErrDialog eDialog = new SysErrDialog(ex);
		    					eDialog.open(msg);	    					
	    					} finally
	    					{
	    						MainGui.this.cleanUp();
	    					}
	    					Guilog.out_println("MainGui::runLoop::ErrorJob::(case RuntimeException):: EXIT");
	    				}
	    			};
	    			Thread launcher = new Thread(new ErrorJob());
	    			launcher.start();
	    		}
	    	}
	    }
	    Guilog.out_println("MainGui::runLoop:: call MainGui.shell.dispose()");
	    // The shell is disposed before the display it belongs to. Both run on this thread, after
	    // the loop has stopped dispatching.
	    MainGui.this.shell.dispose();
	    Guilog.out_println("MainGui::runLoop:: call MainGui.display.dispose()");
	    MainGui.this.display.dispose();
	    Guilog.out_println("MainGui::runLoop:: EXIT");
	}
	public void cleanUp()
	{
		Guilog.out_println("MainGui::cleanUp:: ENTER");
		try {
			// dispose the sub shells on the UI thread
			display.syncExec(new Runnable() {
				public void run()
				{
					int cnt = 0;
					// The array is a fresh copy, so a shell leaving the list while being disposed
					// does not disturb this loop. Entries may be null and are skipped.
					Shell[] _controlInstance = MainGui.this.getSubShellInstanceArray();
					Object elemData;
					{
						for ( Shell elem : _controlInstance)
						{
							if ((elem != null)&&!elem.isDisposed())
							{
								elemData = elem.getData();
								if ((elemData != null)&&(elemData instanceof DialogForThread))
								{
									Guilog.out_println("MainGui::cleanup:: elemData != null && elemData instanceof DialogForThread");
								}
								// Each dispose is guarded on its own, so one failing shell does
								// not stop the rest from being disposed.
								try {
									elem.dispose();
									cnt++;
								} catch (RuntimeException ex){Guilog.out_println(miraTro.StackTrace.toString(ex));}
							}
						}
					}
					Guilog.out_println("MainGui::cleanup:: number of _controlInstance's disposed == "+cnt);
				}
			});
			// Worker threads are interrupted before joinAll, so they can leave blocking waits
			// instead of holding up the join.
			Install.threadManager.interruptAll();
			Guilog.out_println("MainGui::cleanup:: before calling Install.threadManager.getAliveCount()=="+Install.threadManager.getAliveCount());
			Guilog.out_println("MainGui::cleanup:: before calling Install.threadManager.joinAll()");			
			Install.threadManager.joinAll();
			Guilog.out_println("MainGui::cleanup:: return from calling Install.threadManager.joinAll()");	
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoop.terminateIt()");
			Guilog.out_flush();
			// Each job loop is terminated and then joined before the next one. An interrupted join
			// is only logged, and shutdown continues with the next loop.
			Install.jobLoop.terminateIt();
			try {		
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoop.join()");
				Install.jobLoop.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoop.join()");
			} catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoop.join() was interrupted.");}
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoop2.terminateIt()");
			Guilog.out_flush();
			Install.jobLoop2.terminateIt();
			try {
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoop2.join()");
				Install.jobLoop2.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoop2.join()");
			}  catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoop2.join() was interrupted.");}
			Guilog.out_println("MainGui::cleanup:: before call to Install.jobLoopSearch.terminateIt()");
			Guilog.out_flush();
			Install.jobLoopSearch.terminateIt();
			try {
				Guilog.out_println("MainGui::cleanup:: call Install.jobLoopSearch.join()");
				Install.jobLoopSearch.join();
				Guilog.out_println("MainGui::cleanup:: returned from Install.jobLoopSearch.join()");
			}  catch (InterruptedException ex) {Guilog.out_println("MainGui::cleanup:: Install.jobLoopSearch.join() was interrupted.");}
			
			MainGui.stopNotifiers();
			
			Guilog.out_println("MainGui::cleanUp:: before closeBusyFlag");
			MainGui.closeBusyFlag();
			Guilog.out_println("MainGui::cleanUp:: after closeBusyFlag");
			
			// listFiles returns null if tempDir is not a readable directory. In that case nothing
			// is marked.
			File[] files_array = Install.tempDir.listFiles();
			if (files_array == null)
			{
				Guilog.out_println("MainGui::cleanup:: 2 files_array is null");
			}
			else
			{
				// Mark the temp directories for deletion on exit
				Guilog.out_println(" ");
				Guilog.out_println("MainGui::cleanup:: 1 files_array.length="+files_array.length);
				if (files_array.length != 0) {
									
					for (int j = 0; j < files_array.length; j++) {
						Guilog.out_println(files_array[j]);
						// Only the directories directly inside tempDir are marked for deletion at
						// JVM exit. Plain files there are skipped.
						if (files_array[j].isDirectory()) 
						{

							Guilog.out_println("MainGui::cleanup:: 4 is directory: "+files_array[j]);
							synchronized(this)
							{	
								try {
									files_array[j].deleteOnExit();
								} catch (RuntimeException ex){Guilog.out_println(miraTro.StackTrace.toString(ex));}
							}
						}
					}					
				} else {Guilog.out_println("MainGui::cleanup:: 3 files_array length is 0");}
			}
		} finally
		{
			if (!display.isDisposed())
			{
				class StopLoopJob implements Runnable {
					public void run()
					{
						Guilog.out_println("MainGui::cleanUp::StopJobLoop:: ENTER");
						MainGui.setRunGuiLoop(false); 
						MainGui.display.wake();
						Guilog.out_println("MainGui::cleanUp::StopJobLoop:: EXIT");				
					}
				};
				// Posted even if cleanUp throws, so runLoop always gets the signal to leave. The
				// flag is set on the UI thread and wake() makes a sleeping display.sleep() return,
				// so the loop re-reads the flag and exits. If the display is already disposed,
				// nothing is posted.
				display.asyncExec(new StopLoopJob());
			}
		}
	    Guilog.out_println("MainGui::cleanUp:: EXIT");
	}
	private ArrayList<InstanceControl> _controlInstanceArray = new ArrayList<InstanceControl>(0);
	
	/**
	 * Static, so the flag is shared by every MainGui instance even though it is set through an
	 * instance method.
	 */
	static private volatile boolean _mainshellActive = true;
	
    // Inserts the shell at the front of the list, shifting the others back.
    public int addSubShellInstance(Shell control) throws InstanceLimitException
    {
    	// At most 64 entries. The check runs before anything is inserted, so a rejected call
    	// leaves the list unchanged.
    	if (_controlInstanceArray.size() >= 64)
    		throw new InstanceLimitException("The number of open editors is limited to 64.");
    	InstanceControl _tempControl = this.new InstanceControl();
    	_tempControl.controlInstance = control;
    	if (_controlInstanceArray.size() == 0)
    	{
    		_controlInstanceArray.add(0, _tempControl);
    		return 0;
    	}
    	if (_controlInstanceArray.size() == 1)
    	{
    		_controlInstanceArray.add(_controlInstanceArray.get(0));
    		_controlInstanceArray.set(0, _tempControl);
    		return 0;
    	}
    	int addIndex = 0;
    	// Shifts every entry one slot back, starting from the end, then puts the new one at index
    	// 0. Example: [A,B,C] becomes [A,B,C,null], then [A,B,C,C], [A,B,B,C], [A,A,B,C], and
    	// finally [N,A,B,C]. The result is always index 0. A shell already in the list is not
    	// looked for.
    	int jj       = _controlInstanceArray.size() - addIndex;
    	int ii       = _controlInstanceArray.size()-1;
    	_controlInstanceArray.add(null);
    	while (ii >= addIndex)
    	{
    		_controlInstanceArray.set(jj,_controlInstanceArray.get(ii));
    		ii--; jj--;
    	}
    	_controlInstanceArray.set(addIndex, _tempControl);
    	return addIndex;
    }
    
    public void bubbleSubShellContolInstance(Shell control)
    {    	
        // Remove then add moves the shell to the front. A shell not in the list is simply added.
        // When 64 are already open, the limit exception is only printed.
        removeSubShellInstance(control);
        try {
		addSubShellInstance(control);
        } catch (InstanceLimitException e)
        {
			e.printStackTrace();
        }
    }
    
    public void bubbleSubShellContolForNext()
    {
    	if (_controlInstanceArray.size() <= 1) return;
    	InstanceControl _firstControl  = _controlInstanceArray.get(0);
    	InstanceControl _secondControl = _controlInstanceArray.get(1);
    	
    	_controlInstanceArray.set(0, _secondControl);
    	 
    	InstanceControl _tempControl;
    	int j2 = 2;
    	int j1 = 1;
    	// Rotates left by one, so the front entry goes to the back. Example: [A,B,C] becomes
    	// [B,C,A]. Lists of 0 or 1 entries are left as they are.
    	for (;j2 < _controlInstanceArray.size(); j2++)
    	{    		
    		_tempControl = _controlInstanceArray.get(j2);
    		_controlInstanceArray.set(j1, _tempControl);
    	    j1++;
    	}
    	_controlInstanceArray.set(j1, _firstControl);
    }

    public void removeSubShellInstance(Shell control)
    {
    	InstanceControl _tempControl;
    	{    		
    		for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    		{
    		  _tempControl = _controlInstanceArray.get(j2);
    		  // Matches by reference, and only the first match is removed. An absent shell is a
    		  // no-op.
    		  if (_tempControl.controlInstance == control)
    		  {
    			_controlInstanceArray.remove(j2);
    			break;
    		  }
    		}
    	}
    }
    
	public class InstanceControl
    {
    	Shell controlInstance = null;
    }

    public Shell[] getSubShellInstanceArray()
    {
    	InstanceControl _tempControl;    	
    	Shell[] returnArray = new Shell[_controlInstanceArray.size()];
    	
    	{    		
    		for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    		{
    		  _tempControl = _controlInstanceArray.get(j2);
    		  returnArray[j2] = _tempControl.controlInstance;
    		}
    	}
    	return returnArray;
    }
    
    public int getSubShellInstanceId(Shell control)
    {
    	InstanceControl _tempControl;    	    	
    	for (int j2 = 0; j2 < _controlInstanceArray.size(); j2++)
    	{
    	  _tempControl = _controlInstanceArray.get(j2);
    	  // Index 0 is the most recently added or bubbled shell. -1 means the shell is not in the
    	  // list.
    	  if (_tempControl.controlInstance == control) return j2;
    	}    	
    	return -1;
    }
    
    public ArrayList<Shell> getSubShellInstanceList()
    {    
    	ArrayList<Shell> iList = new ArrayList<Shell>();
    	for (int ii = 0; ii <  _controlInstanceArray.size(); ii++)
    	{
    		InstanceControl _tempControl = _controlInstanceArray.get(ii);
            iList.add(_tempControl.controlInstance);
    	}    
    	return iList;
    }
    
    public void debugControlInstanceArray(String debugId)
    {
    	Guilog.out_println("---");
    	Guilog.out_println("MainGui:debugControlInstanceArray: "+debugId+"::"+
    	    	      "controlInstanceArray.size()="+_controlInstanceArray.size());
    	for (int ii = 0; ii < _controlInstanceArray.size(); ii++)
    	{
    		InstanceControl _tempControl = _controlInstanceArray.get(ii);
    
    	     Guilog.out_println(debugId+"::"+"controlInstance=["+ii+"] "+ _tempControl.controlInstance.toString());
    			 
    	}
    	Guilog.out_println("---");
    }
    public void debugControlInstanceArray2(String debugId, Shell[] inputArray)
    {
    	Guilog.out_println("---");
    	Guilog.out_println("MainGui:debugControlInstanceArray2: "+debugId+"::"+
    	    	      "inputArray.length="+inputArray.length);
    	for (int ii = 0; ii < inputArray.length; ii++)
    	{
    	     Guilog.out_println(debugId+"::"+"inputArray=["+ii+"] "+ inputArray[ii].toString()	 );   	
    	}
    	Guilog.out_println("---");
    }
    
    // Flag telling whether the main shell is active.
    public void setMainShellActive(boolean flag)
    {
    	_mainshellActive = flag;
    }
    public boolean getMainShellActive()
    {
    	return _mainshellActive;
    }
	/**
	 * 
	 * @param filePath
	 * @param openDialog
	 * 
	 * Create the TreeData node for the directory and insert it into the Tree (left panel),
	 * refresh the tree, then select and expand the new item.
	 */
	private void openDirIntoTree(final File filePath,  final OpenDialog openDialog){
		Guilog.out_println("MainGui::openDirIntoTree:: ENTER filePath="+filePath.toString());
		
		long startTimeMs = System.currentTimeMillis();
		
		DisableJob disableJob = new DisableJob(Install.mainGui.shell);
		
		try {		
			// disable the main shell while the tree is updated
			Install.mainGui.display.syncExec(disableJob);
			// On failure the method returns early. The finally block still runs, and re-enables
			// only if the disable actually took effect.
			if (disableJob.getFailed())
			{
				TroubleWidget.open(shell, disableJob.getMessage());
				return;
			}
			
			// Restarted here, so the logged time excludes the disable step except on the early
			// return.
			startTimeMs = System.currentTimeMillis();
			
			int level = 0;

			TreePathType projectPathType =                               
					NodeFactory.createTreePathType(filePath.getPath());
			
			if (projectPathType.pathInTree == null)
			{
				String msg = "MainGui::openDirIntoTree:: projectPathType.pathInTree == null;";
				Guilog.out_println(msg);
			}
			else
			{
				// A null path leaves level at 0. Example: a path of three elements gives level 2.
				level = projectPathType.pathInTree.size() - 1;
			}
			
			Guilog.out_println("MainGui::openDirIntoTree:: level="+level+
					                  " isRemote="+projectPathType.isRemote);
			Guilog.out_println("MainGui::openDirIntoTree:: filePath="+filePath.getPath()); 
			
			TreeData treeData1 = null;
			// project path is remote
			if (projectPathType.isRemote && level < 2)
			{
				// Remote paths at level 0 or 1 all use the one remote root node. It is created,
				// and recorded in the open dirs list, only if it is not found.
				Guilog.out_println("MainGui::openDirIntoTree:: isRemote==true"); 
				String   fullPath = Install.remoteDir.getPath();
				String   nodeName = Install.remoteName;
				TreeNode<TreeData> trNode = 
						NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
				if (trNode != null) 
				{
					Guilog.out_println("MainGui::openDirIntoTree:: found trNode="+trNode.toString());
					treeData1 = trNode.getData();
				} else
				{
					try {
						treeData1 = NodeFactory.addLevelZeroNode(shell, getFilesPanel().getTree(), 
												 getFilesPanel().getDataTree(), fullPath, null);
					} catch (NodeLimitException e) {}
					// A NodeLimitException leaves treeData1 null. It is reported through this
					// LocalException and then TroubleWidget.
					if (treeData1 == null)
					{
						throw new LocalException("MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem.");
					}
					// Record the remote dir in the open dirs list
					ActiveDirlistManager dirManager = new ActiveDirlistManager(shell,Install.openDirsList);
					String temp0 = Install.tempDir.getPath()+File.separator+ Install.remoteName;   								        
	                dirManager.updateActiveDir(shell, // parent window
						                             dirManager.getFile(), // File for the open dirs list
						                             Install.remoteDir.getPath(), // Active dir open for editing
						                             temp0.toString()); // temp directory
	                Guilog.out_println("MainGui::openDirIntoTree:: created new treeData="+
	                           treeData1.toString()); 
				}
				NodeFactory.setZeroTimeStamp(treeData1); // reset timestamp
			} else 
			{
				Guilog.out_println("MainGui::openDirIntoTree:: isRemote==false"); 
				try {
					treeData1 = 
						NodeFactory.addOneNodeToTree(getFilesPanel().getTree(), // toplevel tree  
	                                     getFilesPanel().getDataTree(), // toplevel tree data     
	                                     null,
	                                     filePath.getPath(), // getPath of the project 
	                                     openDialog.getTEMPdirExtended());
				} catch (NodeLimitException e) {}
				// On failure the directory is taken off the open dirs list again before reporting.
				if (treeData1 == null)
				{
					// Remove the dir from the open dirs list
					ActiveDirlistManager dirManager = new ActiveDirlistManager(shell,Install.openDirsList);
					String temp0 = openDialog.getTEMPdirExtended();
					dirManager.removeActiveDir(shell, // parent window
		                  		               dirManager.getFile(), // File for the open dirs list
		                  		               filePath.getPath(), // Active dir open for editing
		                  		               temp0.toString(), // temp directory
		                  		               true);

					throw new LocalException("MainGui::openDirIntoTree:: Creation of TreeData failed; See error log.");

				}
			}			
			
			final RefreshMainshellTree rf = 
					new RefreshMainshellTree(getFilesPanel().getDataTree(), "RefreshInstance_28");	
			rf.open( Install.mainGui.shell );
			
			// Notify the files panel if the tree was modified.
			if ((getFilesPanel() != null)&&(getFilesPanel().getTreeModified())) 
			{
				getFilesPanel().sendProjectFolderModifiedEvent();
				getFilesPanel().setTreeModified(false);
			}
			
			// Expand item in Tree; treeData at this point is current Tree node to expand
			// when project panel opened.
			if ((projectPathType.isRemote) && (level == 1))
			{
			  // At level 1 the child named like the path is selected. If no such child exists,
			  // selection stays on the remote root.
			  String   nodeName = filePath.getName();
			  TreeNode<TreeData> trNode = 
					  NodeFactory.findChildNode(treeData1, nodeName);
			  if (trNode != null) treeData1 = trNode.getData();
			}
			final TreeItem sync_selectItem = treeData1.getTreeItem();
			final TreeData sync_treeData = treeData1;
		    Install.mainGui.display.syncExec(new Runnable() {
				public void run() {
					org.eclipse.swt.widgets.Tree theTree = getFilesPanel().getTree();
					// The tree or item may have been disposed by the time this runs. Selecting a
					// disposed widget would throw, so the step is skipped.
					if (theTree.isDisposed())
					{
						Guilog.out_println("MainGui::openDirIntoTree:: theTree.isDisposed() == true; EXIT");
						return;
					}
					if (sync_selectItem.isDisposed())
					{
						Guilog.out_println("MainGui::openDirIntoTree:: sync_selectItem.isDisposed() == true; EXIT");
						return;
					}
					Guilog.out_println("MainGui::openDirIntoTree:: sync_selectItem="+
							  sync_selectItem.toString());
					
					theTree.setSelection(sync_selectItem);
					NodeFactory.setExpanded(sync_treeData,true);
				}});
		}  catch (LocalException ex) {
			Guilog.out_println("MainGui::openDirIntoTree:: "+ex.getMessage());
			TroubleWidget.open( shell, ex.getMessage());
		}  catch (ThreadBailoutException ex) {	    		
			String msg = "MainGui::openDirIntoTree:: "+
	    		              System.lineSeparator()+ex.getMessage()+
                          System.lineSeparator()+StackTrace.toString(ex);	    		
    	    Guilog.out_println(msg);
		} catch (RuntimeException ex) {
			String  msg = "MainGui::openDirIntoTree failed."
					+System.lineSeparator()+
					 System.lineSeparator()+ex.getMessage() ;	
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
		} finally
		{
			long endTimeMs = System.currentTimeMillis();
			Guilog.out_println("MainGui::openDirIntoTree:: time to complete="+(endTimeMs-startTimeMs));
			
			if (disableJob.getDisabled())
			{
				Guilog.out_println("MainGui::openDirIntoTree:: detected disableJob.getDisabled() == true");
	            EnableJob enableJob = new EnableJob(Install.mainGui.shell);		
	            Install.mainGui.display.syncExec(enableJob);
			}
		}
		Guilog.out_println("MainGui::openDirIntoTree:: EXIT");
			
	}
}
