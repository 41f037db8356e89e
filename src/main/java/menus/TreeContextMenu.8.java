package menus;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;
import melleRo.TransferStopped;
import dialogues.ConfirmDialog;
import dialogues.ConnectDialogFTP;
import dialogues.TransferDialog;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.TreeNode;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import screens.BrowserScreen;
import screens.Screen;
import pelmeLor.LocalException;
import treeData.InertJesTreeData;
import treeData.TreeData;
import treeData.XMLData;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class TreeContextMenu extends ContextMenuIface {
	
	static Display display;														// SWT display identifier
	
	private  ClientFTP   clientFTP;												// FTP client
	
	
	/**
	 * Refresh the JES job list browse screen.
	 *  
	 * @param pShell			- SWT shell
	 * @param i_folder			- SWT tabbed window
	 * @param selectedData		- tree data
	 */
	private static void refreshJobListBrowseScreen(final Shell pShell,
										           final CTabFolder i_folder,
										           TreeData selectedData ) {
		
		Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: ENTER");
		
		if ( i_folder == null ) {
			
			Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: i_folder == null; EXIT");
			
			return;
		}
		
	    ArrayList<TreeData>  dataList0 = null;
		ArrayList<TreeData>  dataList1 = null; 
		
		// The node lock stays held through the whole method, including the display.syncExec below,
		// which blocks until the GUI job has finished on the UI thread.
		synchronized( NodeFactory.getLockObj() ) {
			
			if ( selectedData.isDeleted() ) {
				Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: selectedData.isDeleted(); Invalid TreeData; EXIT");
				return;
			}
			
            /**
             * Find all children of the JES node. See if the JES jobs list browse file is one
             * of the children. Once found, bail out of for loop.
             */
		    ArrayList<TreeData>  childList = NodeFactory.getChildList( selectedData );
			
			Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: childList.size()=="+childList.size());
				
			if ( childList.size() == 0 ) {
				
				Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: childList.size()==0; EXIT");
				
				return;
			}
			
		    String jesNodePath = selectedData.getFullPath();
						
			/*
			 * get file path of the JES Jobs List (browse file) which exists in the JES node
			 */
		    String job_list = jesNodePath + File.separator + Install.jesJobsList;				// browse file 
		    
		    Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: job_list="+job_list );
		    
		    dataList0 = new ArrayList<TreeData>( childList.size() );					// data array for tree data not open in tab pane			
		    dataList1 = new ArrayList<TreeData>( childList.size() );					// data array for tree data open in tab pane
		    
			    for ( TreeData  itemData : childList ) {
				    if ( !(itemData instanceof XMLData) ) {
					     continue;
				    }
				    String  fullPath = itemData.getFullPath();
				  
				    Guilog.out_println( new StringBuffer("TreeContextMenu::refreshJobListBrowseScreen:: fullPath="+fullPath).toString() );
				    	
				    // The match is case-insensitive, and only the first matching child is handled
				    // because of the break below. Children that are not XMLData are skipped.
				    if ( fullPath.equalsIgnoreCase(job_list) ) {
                      
					  Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: fullPath.equalsIgnoreCase(job_list)" );
					  
					  File jobFile = new File(job_list);
					  
					  if ( itemData.isTabOpen() == false ) {

						Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == false" );

						// A browse file missing on disk is skipped. Then neither list gets an
						// entry and no GUI job runs.
						if ( jobFile.exists() ) {						  
						     dataList0.add( itemData );						// needs to be drawn
						} 
					  }
					  else {

						Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == true" );
						  
						if ( jobFile.exists() ) {						
						     dataList1.add( itemData );						// re-draw the opened item	
						}
					  }
					  
					  break;												// bail out of for loop
				   }
			    }
			    
			    // Final copies are needed so the local GuiJob class can capture the lists.
			    final ArrayList<TreeData>  sync_dataList0 = dataList0;
		        final ArrayList<TreeData>  sync_dataList1 = dataList1;
		        
		        Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: dataList0.size()=="+dataList0.size() );
		        Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: dataList1.size()=="+dataList1.size());
	       
		   // The GUI thread is only entered when there is a screen to open or redraw.
		   if ( dataList0.size() > 0 || dataList1.size() > 0) {
			   
	           class GuiJob implements Runnable {
								
 	                public void run() {
								        
				       Guilog.out_println( "TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: ENTER" );
				       
	        		   for ( TreeData itemData : sync_dataList0 ) {
						
						      Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: jobFile.exists() == true");
							
						      Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: itemData.isTabOpen() == false");
						          
						      Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: create browse screen");
						            
						      Screen screen = new BrowserScreen( i_folder, itemData, pShell );
						      screen.setScrolledCompositeOrigin( 0, 0 );
						      screen.drawScreen();

						      itemData.setBrowserScreen( screen );
						      screen.setData( itemData );

						      itemData.setTabStatus(   true );
						      screen.setScreenOpen( true );
						     		
						      Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: is browse data");
				        } // end of for
        		
	        		    /**
	        		     * re-draw all the open tabs
	        		     */
	        		     for ( TreeData itemData : sync_dataList1 ) {
						     // An entry marked open but with no screen attached is skipped.
						     Screen screen = itemData.getBrowserScreen();
						     if ( screen != null ) {
							
							   Guilog.out_println("TreeContextMenu:refreshJobListBrowseScreen: Screen is not null, refresh browse screen");
							   ((BrowserScreen)screen).redrawBrowserScreen( itemData );
						     }
					     }
	        		     
	        		     Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen::GuiJob:: EXIT");

	        } // end run
	        
	   } // end GuiJob
	        	
	    /*
	     * Start the GUI thread.
	     */
	    GuiJob  guiJob = new GuiJob();
		// The static display must be assigned before this runs. syncExec blocks, so the screens
		// are built or redrawn before the lock above is released.
		display.syncExec( guiJob );		
	 }
		
		} // end of sync
			     	 		
    Guilog.out_println("TreeContextMenu::refreshJobListBrowseScreen:: EXIT");
  }
			
	/**
	 * Purge/delete JESQue entry from the z/OS system.
	 * @param pShell					- window shell
	 * @param selectedData				- selected item data 
	 * @param folder					- the tab folder
	 * @param ftpSimple					- class does transfer work for FTP
	 * @throws LocalException 
	 * @throws CancelException
	 * @throws FtpException
	 */
	private static void purgeJesQueEntry( final Shell pShell,
			                              TreeData selectedData,
			                              CTabFolder folder,
			                              boolean do_purge,
			                              FtpTransferSimple ftpSimple) throws LocalException,
	                                                                          CancelException,
	                                                                          FtpException {	
		
		String prefixStr = "TreeContextMenu::purgeJesQueEntry:: ";
		Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: ENTER X");
				
		String  fullPath    = null;
		        final String  job_name;
		        final String  filePath;
		TreeData jesNodeData = null;
		String   jesNodePath = null;
										
				
		// Paths are read under the node lock because the TreeData can be deleted by another
		// thread. After this block only the copied strings are used.
		synchronized( NodeFactory.getLockObj() ) {
			
			if ( selectedData.isDeleted() ) {
				
				Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: selectedData.isDeleted(); EXIT");

				String msg = "TreeData is no longer valid; Another thread must have modified the file.";
				throw new LocalException(msg);				
			}
						
			TreeData parentData = null;
			
			TreeNode<TreeData> pNode = selectedData.getTreeNode().getParent();
			if ( pNode != null ) {
				   parentData = pNode.getData();
			}
			
			if ( parentData == null ) {
				
				throw new RuntimeException("TreeContextMenu::purgeJesQueEntry:: internal logic error; parentData == null.");
			}	
			
			// Only XMLData and InertJesTreeData can be purged. Both take their JES node from the
			// parent, and any other type is treated as a logic error.
			if ( selectedData instanceof XMLData ) {
				
			    fullPath    = selectedData.getFullPath();
			    jesNodeData = parentData;			    
			    jesNodePath = parentData.getFullPath();									
			} 
			else if ( selectedData instanceof InertJesTreeData) {
				
				   fullPath    = selectedData.getFullPath();
				   jesNodeData = parentData;			    
				   jesNodePath = parentData.getFullPath();		
			}
			else {
			    throw new RuntimeException("TreeContextMenu::purgeJesQueEntry:: internal logic error (2); parentData == null.");
			}				
		}
			
	    // job_name is the last path element and filePath the directory above it. The FTP job uses
	    // both after this method has left the lock.
	    job_name = Install.inputfileName( fullPath );
	    filePath = Install.inputPathDrop( fullPath );		    
	    String msg = new StringBuffer("TreeContextMenu: Delete for ").append(job_name).append(" failed. make sure FTP is connected.").toString();
		    
	    /*
		 *  purge/delete JESQue entry
		 */	  
		FtpRunnable ftpCommJob = new FtpRunnable() {
						
		   public void run( TransferDialog trDialog ) throws TransferStopped,
		                                                     FtpException,
		                                                     IOException {
					   			     			
			   /*
			    *  check if user cancelled this operation
			    */
			   if ( trDialog.getStopFlag() ) {
				    String msg = new StringBuffer("Purge of JES Job ").append(job_name).append(" cancelled by user.").toString();
				    throw new TransferStopped(msg);						
			   }
			   
			   ClientFTP  clientFTP = Install.getFtpDialog().getClientFTP();
			    			     
			   /*
			    *  set transfer data type
			    */
			   clientFTP.setTransferCodesetOptions( TransferCodeset.ASCII );
  				   							    
			   boolean successFlag = clientFTP.ftp_zos_delJesQue( filePath, job_name );
			    
			   // A false return is recorded as failure through setFailed rather than thrown.
			   setFailed( !successFlag );							   					   				  			   

		    } // end of run method  	
		};
		    
		ftpSimple.setInitStatusMsg( new StringBuffer("Purging Jes Que Entry: ").append(job_name).toString() );

		// The local delete or rename and the history cleanup run only if iterate returns without
		// TransferStopped or FtpException.
		try {		
			ftpSimple.iterate( ftpCommJob );
			
			{
			     /*
			      * delete the jes job file after purge/delete, or rename it to its
			      * purged name when it is loaded, so there is no conflict if a new
			      * jes job has the same name.
			      */               
			
				 boolean loaded_file = false;
				 
			     File  fileDir = new File(fullPath);
			     
				 // A loaded stub is renamed rather than deleted. String.replace swaps every
				 // "_OUTPUT" in the full path, directory names included.
				 loaded_file = Install.isDummyStubLoaded(fileDir);
				 
				 if ( loaded_file == false ) {
				     
				     new File(fullPath).delete();	
				 }
				 else {					
				    
					 String purged = fullPath.replace("_OUTPUT", "_purged");
					     					     
					 File  jesFolder = new File(Install.inputPathDrop(fullPath));
					 
					 // set file modified time stamp to current time 
					 long current_milliseconds = System.currentTimeMillis();
					 // The JES folder time stamp is bumped so a change to the folder shows through
					 // its modified time.
					 jesFolder.setLastModified( current_milliseconds );
					
					 // change the name to purged file name		
					 File  retainedDir = new File(purged);							 
			         fileDir.renameTo(retainedDir);						
				 }
			     
			     // Underscores become spaces and the second word is the job id. For example,
			     // "A_B_C" gives the words A, B, C and jesarg "B". A name without an underscore
			     // makes get(1) throw.
			     String temp_job = job_name.replace( '_', ' ' );
			     
			     ArrayList<String> jobArray = ParseEztString.parseWords( temp_job, ' ' );
			     		     		    		     
			     String jesarg = jobArray.get(1);
			     
			     /*
			      *  remove the job history info for this jes job entry from
			      *  the JES Job list viewer file.
			      */
			    
			     String job_list = jesNodePath + File.separator + Install.jesJobsList;
			     HistoryFileManager historyManager = new HistoryFileManager();		     			     
			    		     
			     boolean trim = true;
			     boolean fix_separator = false;
			         			     
                 String[] jlistArray = historyManager.loadFileStringArray( null, job_list, trim, fix_separator );
			     			     
                 // The loop walks the array loaded before any removal, so removeHistory calls
                 // inside it do not shift the indexes.
                 for ( int j = 0; j < jlistArray.length; j++ ) {
			          String temp = jlistArray[j];
			          // Replacing jesarg and comparing is a substring test. Every history line
			          // that contains jesarg anywhere is removed, not only an exact match.
			          temp = temp.replace( jesarg, "!" );

					  if ( !temp.equals(jlistArray[j])) {
				 
							File  job_file = new File( job_list );
							historyManager.removeHistory( pShell, job_file, jlistArray[j] );

						    /**
						     * Set time stamp on the history  and the jesNode folder
						     */
							long  time_stamp = System.currentTimeMillis();
						    job_file.setLastModified( time_stamp );
								 
						    File  jesNodeFile = new File( jesNodePath );
						    jesNodeFile.setLastModified( time_stamp );						
					  } 
				  }
			}
		} catch (final TransferStopped ex) {
			// User cancellation is passed to the caller as CancelException, keeping the original
			// as the cause.
			throw new CancelException(ex.getMessage(), ex);
		} catch (FtpException ex) {
			String temp_msg = ex.getMessage();
			ArrayList<String> array = ParseEztString.parseWords(temp_msg, ' ');
			boolean not_found = false;
			// Only a reply shaped like "550 Jobid X not found" counts as gone. Split on spaces,
			// that is five words with "not" at index 3 and "found" at index 4. The size check
			// keeps the get calls in range.
			if (array.size() >= 5 && temp_msg.startsWith("550 Jobid") && array.get(3).equals("not") && array.get(4).equals("found")) // job no longer exists on the z/OS host JES
				not_found = true;
			// Any other FtpException is not rethrown. The method then returns normally, and the
			// local file and history are left untouched.
			if (not_found) {
				// An XMLData entry is a job list file and is deleted. Other nodes are renamed to
				// their purged name instead.
				if (selectedData instanceof XMLData) // purge click from job list
					new File(selectedData.getFullPath()).delete();
				else {
					File tempOriginal = new File(selectedData.getFullPath());
					File tempPurged = new File(selectedData.getFullPath().replace("_OUTPUT", "_purged"));
					tempOriginal.renameTo(tempPurged);
				}
			}
		}
		Guilog.out_println("TreeContextMenu::purgeJesQueEntry:: EXIT");
	}
	
	/**
	 *  Make sure client is setup for TSO. Client is connected to server with correct profile.
	 *  Returns null if FTP not setup properly.
	 * @param pShell
	 * @param fullPath
	 * @return
	 */	
	private static ClientFTP verifyClientFTP( Shell pShell, String fullPath ) {
		
		String prefixStr = "TreeContextMenu::verifyClientFTP:: ";
        Guilog.out_println("TreeContextMenu::verifyClientFTP:: ENTER");
		
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();

		String profile_name = ftpDialog.getProfile_name();
		String tso_user_id  = ftpDialog.getTso_user_id();
		
		// The directory part of the path is expected to hold the profile and TSO user in
		// parentheses. For example, "X(P_U)" becomes "X P_U " and should give two words, the
		// second being "P_U".
		String tempconn = Install.inputfileDir( fullPath );
		
		/*
		 * replace left and right parentheses '(' and ')' with a space
		 */
		String tempFile = tempconn.replace( '(', ' ' );
		       tempFile = tempFile.replace( ')', ' ' );				       
	    
		boolean ftp_connected = ftpDialog.getFtpDialogConnectFlag();
							
		ArrayList<String> jarray = ParseEztString.parseWords( tempFile, ' ' );			
		
		// A dialog whose shell was created and has since been disposed is re-primed from the path.
		// This call is not guarded by the size check, so jarray needs two words here.
		if ( ftpDialog.getDialogShell() != null && ftpDialog.getDialogShell().isDisposed() ) {
			
		     /**
		      *  Initialize the profile_name and tso_user_id in the ftp dialog.
		      *  This will also set the  connection parameters for the download.
                */		       
		     updateConnectDialog( pShell, ftpDialog, jarray );			
	    }
		
		// The switch is made only when the path names a different profile_user pair, compared
		// case-insensitively, and a non-empty profile is set.
		if ( profile_name != null && jarray.size() == 2 
				                  && !jarray.get(1).equalsIgnoreCase( profile_name+"_"+tso_user_id )
				                  && profile_name.length() > 0 ) {					
			
			if ( ftp_connected == false ) {
				
				/**
				 * Update/Initialize the profile_name and tso_user_id in the ftp dialog.
				 * This will also set the  connection parameters for the download.
                 */		       
				updateConnectDialog( pShell, ftpDialog, jarray );							
			}
			else {
								
			    ConfirmDialog confirm = new ConfirmDialog( pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
	            confirm.setUseBeep(true); // pc speaker beep
			        					        
			    // While connected, switching profiles needs the user's consent. Declining returns
			    // null and leaves the connection as it was.
			    boolean confirmed = confirm.open( "Confirm Dialog",
				                                  "FTP is connected to: "+profile_name+"_"+tso_user_id+"\n\nClick on 'Confirm' to disconnect and connect to: "+jarray.get(1));
			    if ( confirmed == false ) {					   
			         return null;
			    } 
			    
			    // The flags are cleared after disconnecting so the dialog treats the next connect
			    // as new.
			    ftpDialog.getConnection().disconnect();	
				ftp_connected = false;
				
				ftpDialog.setFtpDialogConnectFlag( ftp_connected );
				ftpDialog.setEnableFlag( true );
				
				/**
				 * Update/Initialize the profile_name and tso_user_id in the ftp dialog.
				 * This will also set the  connection parameters for the download.
                 */		       
				updateConnectDialog( pShell, ftpDialog, jarray );
				
			} // end of if ftp_connected == false	
            
		} // end of if profile name is not equal to the one selected
			
		// wakeUpConnection returning false makes the whole request return null.
		if ( ftpDialog.wakeUpConnection( pShell ) == false ) {
			return null;
		}
		
		
        // The profile and user are read again because the calls above can change them.
        profile_name = ftpDialog.getProfile_name();
		tso_user_id  = ftpDialog.getTso_user_id();		
        
		// This final check returns null whenever the live connection still differs from the path,
		// so the caller gets a client only for the matching system.
		if ( profile_name != null && jarray.size() == 2
				                  && !jarray.get(1).equalsIgnoreCase( profile_name+"_"+tso_user_id ) )
		{
		   String temp0 = "TreeContextMenu: FTP is not connected to ";
		   String temp1 = temp0+jarray.get(1)+" z/OS system. Request ignored.";
			
		   TroubleWidget.open( temp1 );
	
		   return null;
		}	
			            			
        Guilog.out_println("TreeContextMenu::verifyClientFTP:: EXIT");

        return ftpDialog.getClientFTP();
	}
	
	/**
	 * jarray must hold at least two words. The second is split on '_' into profile (index 0) and
	 * TSO user (index 1), and a part with no '_' makes get(1) throw.
	 */
	private static void updateConnectDialog( Shell pShell, ConnectDialogFTP ftpDialog, ArrayList<String> jarray ) {
		
		ArrayList<String> jprof = ParseEztString.parseWords( jarray.get(1), '_' );			
		ftpDialog.setProfile_name( jprof.get(0) );			
		ftpDialog.assignHistoryNames( jprof.get(0));
	    
		File  prof_hist = new File( ftpDialog.getFTPprofiles() );
	    HistoryFileManager historyManager = new HistoryFileManager();
	    // The profile and user are written to their history files so the dialog offers them next
	    // time.
	    historyManager.updateHistory( pShell, prof_hist, jprof.get(0), -1, false );
		    
		/**
		 * Save the TSO user id in the history file.
		 */
		File  tso_userHist = new File( ftpDialog.getTSOUserHistory() );												
		historyManager.updateHistory( pShell, tso_userHist, jprof.get(1), -1, false );		
	}
	
	 /**
     *  Do a sanity check to make sure the actual file or directory represented by the 
     *  selected node exists on the disk, that the selected items are either all file nodes
     *  or all directory nodes, and, when force_one is set, that only one item is selected.
     * @param selectionX        -  Grab the first item off the tree when user clicked on the tree.
     * @param force_one			-  true ensures only one item selected by user.
     * @return                  -  selected tree items, or null if the selection is not valid
     */
	public static TreeItem[] validateSelection( TreeItem selectionX, boolean force_one ) {
		
		/*
		 * Return if item is disposed
		 */
	    if ( selectionX == null ) {
		    return null;
	    }
		
		// A disposed item has no usable data, so the check comes before getData.
		if ( selectionX.isDisposed() ) {
			return null;
		}
		TreeData td = (TreeData)selectionX.getData();
		
	    // file system to be used
	    FileSystem fileSys = FileSystems.getDefault();
	    
	    // make a path to the file or directory
	    Path path1 = fileSys.getPath( td.getFullPath() );
	    
		// Only the clicked item's path is checked on disk. The other selected items are checked
		// for type only.
		if ( !Files.exists(path1) ) {
			
		     Guilog.out_println( "TreeContextMenu::validateSelection:: file does not exist; selection fullPath=" + path1 );
		     
		     String msg = "The selection in the tree no longer exists on the device."+System.lineSeparator()
		                  +"It may have been remove by another thread or process.";
		     msg += System.lineSeparator()+System.lineSeparator()+"The full path of the selection is"+System.lineSeparator()+System.lineSeparator()+path1;
		     TroubleWidget.open( msg );
			 
		     return null;
		}
		
		org.eclipse.swt.widgets.Tree tree = selectionX.getParent();
		
		TreeItem[] items = tree.getSelection();
        
		if ( items.length == 0 ) {
			return null;
		}
					
        boolean is_xmldata  = false;
        boolean is_directory = false;
	
        // selectionX is reused as the loop variable, so the clicked item is no longer referenced
        // after this point.
        for (int j = 0; j < items.length; j++) {
	   
	         selectionX     = items[j];
	         TreeData data  = (TreeData) selectionX.getData();
	         // XMLData counts as a file node and everything else as a directory node. Seeing both
	         // kinds rejects the selection.
	         is_xmldata     = is_xmldata || data instanceof XMLData;
	         is_directory   = is_directory || !(data instanceof XMLData);
        }
  
	
        if ( is_xmldata && is_directory ) {				
	     TroubleWidget.open( "TreeContextMenu: Selected items must be either all directory nodes or all file nodes." );
	     return null;
        }
  	
        if ( items.length > 1 && force_one ) {				
	     TroubleWidget.open( "TreeContextMenu: Limit selection to one tree node." );
	     return null;
        }
  	
        return items;
	}
	
	 /**
     *  Get a list of tree data objects representing the selected nodes in the tree.
     *  
     * @param pShell           -  window shell.
     * @param theTree  		  -  the SWT tree
     * @return                 -  selected tree items
     */
	public static ArrayList<TreeData> getMultiSelection( Shell pShell, org.eclipse.swt.widgets.Tree theTree ) {
		
		Guilog.out_println("TreeContextMenu::getMultiSelection:: ENTER");
		
		// An empty selection gives an empty list, not null.
		TreeItem[] items = theTree.getSelection();
        
		if ( items.length == 0 ) {
			return new ArrayList<TreeData>();
		}
		
		ArrayList<TreeData>  selectedList = new ArrayList<TreeData>( items.length );
        
		for ( TreeItem elem : items ) {
			
			selectedList.add( (TreeData)elem.getData() );			
		}   		

	    Guilog.out_println("TreeContextMenu::getMultiSelection:: EXIT");
	    
        return selectedList;
	}
	
	 /**
     *  Validate the items in the selectedList: the list must not be empty, the items must
     *  be of one type, and only one item may be selected when force_one is set.
     * @param pShell           -  window shell.
     * @param selectedList     - list of selected TreeData items
     * @param force_one        - force only one selection items
     * @param contextMenu      - context menu.
     * @return                 -  true for selection ok, false for halt error.
     */
	public static boolean validateMultiSelection( Shell pShell, ArrayList<TreeData> selectedList, boolean force_one, ContextMenuIface contextMenu ) {
		
		Guilog.out_println("TreeContextMenu::validateMultiSelection:: ENTER");
		
		// An empty list is reported to the user and stops the operation.
		if ( selectedList.size() == 0 ) {
			
			Guilog.out_println("TreeContextMenu::validateMultiSelection:: Nothing was selected in the Tree.");
			TroubleWidget.open( pShell, "Nothing was selected in the Tree." );
			
			return false;
		}
		
        int cnt = 0;
        
		for ( TreeData elem : selectedList ) {
			
			 if (  elem.isDirectory() &&
                  !(elem instanceof InertJesTreeData) ) {
			 }
			 
			 cnt++;
		}
		
		boolean isAllOneType = false; // directory/non-directory combination
				
		/*
         * none or all of the selected items were counted
         */				
		if (cnt == 0 || cnt == selectedList.size()) {
			isAllOneType = true;
		} 
		
  	    if ( isAllOneType == false ) {				
	         TroubleWidget.open( pShell, "Selected items must be either all directory nodes or all file nodes." );
	         return false;
        }
  	
        // With force_one set, more than one item is refused even when all are the same type.
        if ( selectedList.size() > 1 && force_one ) {				
	         TroubleWidget.open( pShell, "Selection limited to one tree node for this operation." );
	         
	         return false;
        }
  	
	    Guilog.out_println("TreeContextMenu::validateMultiSelection:: EXIT");
	    
        return true;
	}
	 
	 /**
	  * Do a simple check to validation that the tree node exists on the file system.
	  * @param pShell
	  * @param selectedData
	  * @param force_one
	  * @return false indicates caller needs to abort.
	  */
	 public static boolean validateSelection( Shell pShell, TreeData selectedData, boolean force_one ) { 
		 
		// A null selection returns false without a message.
		if ( selectedData == null ) {
			
			return false;
		}
		
	    // file system to be used
	    FileSystem fileSys = FileSystems.getDefault();
	    
	    // make a path to the file or directory
	    Path path1 = fileSys.getPath( selectedData.getFullPath() );

		// Only existence on the default file system is checked. The message is opened without a
		// parent shell.
		if ( !Files.exists(path1) ) {
			
		     Guilog.out_println( "TreeContextMenu::validateSelection:: file does not exist; selection fullPath=" + path1 );
		     
		     String msg = "The selection in the tree no longer exists on the device."+System.lineSeparator()
		                  +"It may have been remove by another thread or process.";
		     msg += System.lineSeparator()+System.lineSeparator()+"The full path of the selection is"+System.lineSeparator()+System.lineSeparator()+path1;
		     TroubleWidget.open( msg );
			 
		     return false;
		}
		
		return true;	 
	 }
	 
	 /**
	  * Launch a GuiJob to validate that the program can operate on the selected tree data.
	  * 
	 * @param selectionX
	 * @param folder
	 * @param force_one
	 * @return
	 */
	public static ValidateSelectionJob gui_validateSelection(final TreeItem selectionX, final CTabFolder folder, final boolean force_one ) {
	 
		// syncExec blocks until the job has run on the UI thread, so its result can be read from
		// the returned job as soon as this call returns.
		ValidateSelectionJob validateJob = new ValidateSelectionJob( selectionX, folder, force_one );
		
	    MainGui.display.syncExec( validateJob );
		
		return validateJob;
	}
	 
	 public boolean verifyQuickTree() {
		 

		 /*
		  *  stub; always true.
		  */
		 return true;
	 }
	 
	 /**
	   * Check whether any item in the folder of the selected item is open for edit.
	   * @param selectionX - the selected tree item
	   * @return - flag to bail. TRUE implies an error.
	   */
	   private static boolean refactoredEditsExist_deprecated( TreeItem  selectionX ) {
		
     	// selectionX must be a child item. A top-level item has no parent item, and the next call
     	// would then fail.
     	TreeItem parentItem = selectionX.getParentItem();
       
        /*
	       * get the items in the parent folder
	       */
     	TreeItem[] pitems = parentItem.getItems();

	   if ( pitems.length < 1 ) {
	   	   
		      return false;
	   }
	   
	   String errMessage = "";
	   
        for ( int j = 0; j < pitems.length; j++ ) {
     	   TreeItem tempItem = pitems[j];
	   	   
	   	   if ( tempItem != null && !tempItem.isDisposed() ) {
         	   
	   		   TreeData tempData = (TreeData) tempItem.getData();
 	   		   // Only XMLData siblings can be open for edit. Every open one is collected so a
 	   		   // single message can name them all.
 	   		   if ( tempData instanceof XMLData ) {
	   			                                  
	   			     boolean forEdit =  ((XMLData)tempData).getIsOpenForEdit();
	   			   
	   			     if ( forEdit ) { 

	   			        errMessage = errMessage + Install.inputfileName( tempData.getFullPath() )+ "\n";
	   			     }
	   		   }	   
	   	   }
        }
        
        if ( errMessage.length() > 0 ) {
        	
        	  TroubleWidget.open( "TreeContextMenu: Program(s) are opened for edit. Close Editor first.\n\n" + errMessage );
        	  
        	  // true means an editor is open and the caller should stop.
        	  return true;
         }
        
        return false;
	 }
}
