/*
 * Renames files inside a directory node of the file tree, either in a batch picked by a filter
 * pattern and mapped through a target pattern, or as one node renamed to a given file. The batch
 * path first writes the matching files to a temporary list beside the directory's undo rename log
 * and lets the user confirm it. It then renames each entry and calls removeHistory on that list
 * with the source path, so a run that stops part way can be offered for restart from the same
 * list. Each successful rename also moves the file's encoding file, calls
 * TreeContextMenu.renameArchive, appends a line to the undo log and records the new name for
 * reselection. Tree data is read, and the tree refreshed, while holding NodeFactory's lock object;
 * file work runs outside it.
 */
package fileManagers;

import commits.CommitPrgChanges;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.LocalRenameWildCardDialog;
import dialogues.NewFileDialog;
import dialogues.ReplaceDialogAll;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;

import run.FileService;
import run.FormatPasteHistory;
import run.Install;
import run.OpenForEditTest;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import run.WildCardFilter;

import treeData.TreeData;
import treeData.XMLData;

public class RenameFileManager {
	/**
	 * Dialog parent, set by rename and renameSingle; newFileName and adjustArchive use whatever
	 * shell the most recent of those calls stored.
	 */
	Shell g_parent = null;
	/**
	 * Set from the rename argument; when true, files are chosen by containing a space rather than
	 * by the filter pattern.
	 */
	boolean remove_spaces = false;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
	private GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central")); 
	/**
	 * Shared helper behind adjustArchive; one instance serves every call on this object.
	 */
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();
	/**
	 * Names (not paths) of renamed files, handed to TreeContextMenu.selectTreeItemList after the
	 * refresh so the renamed items end up selected.
	 */
	private final ArrayList<String> selectionsVector = new ArrayList<String>();

	public RenameFileManager(){

	}
	/**
	 * Ordinary pattern rename, without the remove-spaces mode.
	 */
	public void rename(Shell shell, TreeData renameData){
        rename(shell, renameData, false);
	}
	/**
	 * Batch rename of the files directly under renameData; dialogs drive each step and every
	 * failure is collected in emsg and shown once at the end rather than stopping the loop.
	 */
	public void rename(Shell shell, TreeData renameData, boolean i_remove_spaces){
        final String prefixStr="RenameFileManager::rename:: ";
        Guilog.out_println(prefixStr + "ENTER");
        remove_spaces = i_remove_spaces;
        final String option_id="Rename";
        final String option1="renam";
        final String option2="renam";
        // File entries are XMLData nodes (the child loop below keeps only those), so a rename
        // target of that type is not a directory and is refused.
        if(renameData instanceof XMLData){
            TroubleWidget.open(shell, "Target of Rename must be a directory");
            return;
        }
        g_parent=shell;
        ArrayList<TreeData> childList=null;
        String renameFullPath=null;
        Tree swtTree=null;
        miraTro.Tree<TreeData> dataTree=null;
        // Takes a snapshot of path, children and both tree objects under the lock; everything
        // after works on this snapshot, so the node may change meanwhile.
        synchronized(NodeFactory.getLockObj()){
        if(renameData.isDeleted()){
            Guilog.out_println(prefixStr + "renameData.isDeleted() == true; EXIT");
            return;
        }
        // A true result from OpenForEditTest.doTest aborts the rename with no message here.
        if(OpenForEditTest.doTest(renameData))return;
        renameFullPath=renameData.getFullPath();
        childList = NodeFactory.getChildList(renameData);
        swtTree = renameData.getTree();
        dataTree = renameData.getDataTree();
        }
        File renameDir=new File(renameFullPath);
        if(!renameDir.exists()){
            TroubleWidget.open(shell, "Dirctory no longer exists, directory="+renameDir.toString());
            return;
        }
	    String progName="?";// title
	    
		LocalRenameWildCardDialog localDialog=null;
		// The remove-spaces dialog is given "&repair", the marker that assignFromWildCard turns
		// into a space-to-underscore rename.
		if(!remove_spaces)
			localDialog=new LocalRenameWildCardDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Rename Selection Dialog", renameFullPath);
		else
			localDialog=new LocalRenameWildCardDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Rename (remove spaces from file names) Dialog", renameFullPath, "&repair");
		localDialog.open(progName, "  Accept  ",false); 
		// A null directory name from the dialog is treated as cancel.
		if(localDialog.getDirName() == null) return;
		String wildcard1=localDialog.getFileName1(); // filter
		String wildcard2=localDialog.getFileName2(); // new name
		
        String emsg="";

		boolean doWildCard=true;
		if(doWildCard){
		    WildCardFilter wildCard=new WildCardFilter();
			// The working list is the undo log path plus ".temp"; because it sits next to the log,
			// a leftover list is found again on the next rename of the same folder.
			File renameHistory= Install.getUndoRenameLog(renameFullPath);
			String rename_logTemp=renameHistory.toString()+".temp";
			File rename_logTempFile=new File(rename_logTemp);
			// Marks the list for deletion when the JVM exits, so a leftover list only survives an
			// exit that skips shutdown handling.
			rename_logTempFile.deleteOnExit();
			HistoryFileManager fileManager = new HistoryFileManager();
		    CommitPrgChanges commitArchive=new CommitPrgChanges();
			boolean restart_request=false;
			// A list that still exists means the last batch did not finish; answering No deletes
			// it so a fresh list is built below.
			if(rename_logTempFile.exists()){
				AcceptDialog acceptDialog=new AcceptDialog(g_parent, SWT.NONE, "Confirm Rename Files restart", "The last 'Rename Files' for this folder did not complete.\nWould you like to restart?");
				acceptDialog.open();
				restart_request=acceptDialog.hitYes();
				if(!restart_request){ // assume it will not restart
		    		FileService.deleteFile(g_parent, rename_logTempFile);
				}
			}
			// An unreadable (null) or empty leftover list is dropped as well, so only a list with
			// entries is reused on restart.
			if(rename_logTempFile.exists()){
			    String[] renameTempList=fileManager.loadFileStringArray(g_parent, rename_logTemp,true,false);
			    if(renameTempList == null){
		    		FileService.deleteFile(g_parent, rename_logTempFile);
			    }else
			    if(renameTempList.length == 0){
		    		FileService.deleteFile(g_parent, rename_logTempFile);
			        
			    }
			}
			if( !(rename_logTempFile.exists()) ){
			    // Sized for every child; cnt only advances on accepted files, so trailing slots
			    // stay null when fewer match, e.g. 5 children with 2 matches fill slots 0 and 1.
			    String[] renameTempList=new String[childList.size()];
	          	int cnt=0;
				for(TreeData elem : childList){

					if(elem instanceof XMLData){
						String fullPath=elem.getFullPath();
						String fileName=Install.inputfileName(fullPath);
						boolean acceptedItem=false;
					    // In remove-spaces mode a name qualifies only if it contains a space: "my
					    // file.txt" is taken, "a.txt" is not.
					    if(remove_spaces){
	                        String temp_file=Install.inputfileName(fileName);
	                        acceptedItem=!temp_file.equals(temp_file.replace(" ", ""));
					    }else
							acceptedItem=wildCard.test(fileName, wildcard1);
						if(acceptedItem){
                            // Names starting with "~" are never queued.
                            if(!fileName.startsWith("~")){
                            	// Entries are stored in the form produced by
                            	// Install.setToPercentHome, and the same form is passed to
                            	// removeHistory later so entries can be matched.
                            	renameTempList[cnt++] = Install.setToPercentHome(fullPath);
                            }
						}
					}
				}
          	  FileService.copyBufferToFile(renameTempList, rename_logTempFile);
			}
			
			// A zero-length file means nothing matched (or a restarted list is empty), so the run
			// stops and the list is removed.
			if(rename_logTempFile.length()<1){
				TroubleWidget.open(shell, "File selection list is empty, Rename terminated");
	    		FileService.deleteFile(g_parent, rename_logTempFile);
	    		return;
			}
			boolean update=true; // update
			boolean verify=false; // verify
			boolean archive=false; // archive
			
		    ButtonSelectionDialog selectionDialog=new ButtonSelectionDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,  update, verify, archive, "Rename Files");
			// The confirmation dialog works from the list file; a false result aborts and discards
			// the list.
			boolean rename_on=selectionDialog.openAddOff(rename_logTemp);
			if(!rename_on){
	    		FileService.deleteFile(g_parent, rename_logTempFile);
				return; // no operation
			}
		    // The list is read back from disk after the dialog, so the loop sees the file's
		    // contents after the dialog rather than the array built above.
		    String[] renameList=fileManager.loadFileStringArray(g_parent, rename_logTemp,true,false);

		    if(renameList.length < 1){
				TroubleWidget.open(shell, "File selection list is empty, Rename terminated");
	    		FileService.deleteFile(g_parent, rename_logTempFile);
	    		return;
		    }
	        File rename_logFile = new File(renameHistory.toString());

            // One replace dialog serves the whole loop, so a Yes All, No All or Rename All answer
            // carries over to every later conflict.
            ReplaceDialogAll repDialog=new ReplaceDialogAll(g_parent,SWT.NONE);
           	for(int i=0; i<renameList.length; i++){

                // Only the file name is taken from each entry and joined to the current directory
                // path.
                File temp_renameFrom=new File(renameDir+File.separator+Install.inputfileName(renameList[i]));
                File temp_renameTo=assignFromWildCard(temp_renameFrom, wildcard2);
                boolean equal_names=false;
                // A null target means the target pattern has a form assignFromWildCard does not
                // handle; the whole batch stops and the list is deleted.
                if(temp_renameTo == null){
                	TroubleWidget.open(shell, "RenameFileManager: wildcard="+wildcard2+" cannot be decoded, rename terminated");
    	    		FileService.deleteFile(g_parent, rename_logTempFile);
                    return;
                }else{
                    // Compared without case, so "A.txt" to "a.txt" counts as the same name: its
                    // entry is removed from the list and no rename is attempted.
                    equal_names=temp_renameFrom.toString().equalsIgnoreCase(temp_renameTo.toString());
                    if(equal_names){
        	    		fileManager.removeHistory(g_parent, rename_logTempFile, Install.setToPercentHome(temp_renameFrom.toString()));
                    }
                	if(temp_renameTo.exists()&&!equal_names){
            			Guilog.out_println("RenameFileManager::rename:: condition 0");
                		// The dialog is shown only while no "All" answer has been given; otherwise
                		// the earlier answer is reused.
                		if(!repDialog.hitNoAll()&&!repDialog.hitYesAll()&&!repDialog.hitRenameAll()){
                			Guilog.out_println("RenameFileManager::rename:: condition 0-0");
                			repDialog.open(Install.inputfileName(temp_renameTo.toString()));
                		}

                		if(repDialog.hitRename()||repDialog.hitRenameAll()){
                			Guilog.out_println("RenameFileManager::rename:: condition 0-1");
	                    	boolean on = false;
	                    	// Asks the user for another name for the source file; null means
	                    	// cancel and the entry is left in the list.
	                    	String new_file_name=newFileName(renameDir.toString(),Install.inputfileName(renameList[i].toString()),false, on, "Rename File");// if null, cancel
	                    	if(new_file_name!=null){
				                temp_renameTo=new File(renameDir+File.separator+new_file_name); 
								// Keeps asking until the chosen name is free or the user cancels.
								while(temp_renameTo.exists()){
									new_file_name=newFileName(renameDir.toString(),new_file_name,false, on, "Rename File"); 
									if(new_file_name==null)break;
									temp_renameTo=new File(renameDir+File.separator+new_file_name); 
								}
	                    	}

	                  	  	if(new_file_name!=null){
			                	String name1=temp_renameFrom.getPath();
			                	String name2=temp_renameTo.getPath();
			                	
		                	    // Encoding file paths are worked out from both File objects before
		                	    // the rename.
		                	    File old_encodingFile=new File(Install.getEncodingFile(temp_renameFrom));
		                	    File new_encodingFile=new File(Install.getEncodingFile(temp_renameTo));
								boolean renamed=temp_renameFrom.renameTo(temp_renameTo);
			                	if(renamed){
		                    		TreeContextMenu.renameArchive(g_parent, temp_renameFrom, temp_renameTo, null);
		        	        	    // Any encoding file already at the target is deleted first so
		        	        	    // the source's encoding file can be moved into its place.
		        	        	    new_encodingFile.delete();
		                		    old_encodingFile.renameTo(new_encodingFile);
		        	                selectionsVector.add(temp_renameTo.getName());
		        		    		fileManager.removeHistory(g_parent, rename_logTempFile, Install.setToPercentHome(temp_renameFrom.toString()));
		                			// "renamrenam" marks a plain rename in the undo log, as
		                			// opposed to "renamrepl" for a rename that replaced an
		                			// existing file.
		                			String temp="renamrenam";
		                			temp=FormatPasteHistory.getString(temp, temp_renameFrom, temp_renameTo);
		                			fileManager.updateHistory(g_parent, rename_logFile, temp,0, false);
			                	}else{
			                		emsg += "Failed1; Rename  "+name1+"-->"+name2+"  failed";
			                		emsg+=System.lineSeparator(); 
			                	}
	                    	}
                		}
                		// Yes replaces the existing target: it is passed to archiveSource first,
                		// then deleted; an archive failure is only recorded and the delete still
                		// goes ahead.
                		if( repDialog.hitYes() || repDialog.hitYesAll() ){
                			Guilog.out_println("RenameFileManager::rename:: condition 0-2");
		    	    		try {
								commitArchive.archiveSource(g_parent, null, temp_renameTo);// copy to archive
							} catch (IOException ex) {
								emsg += ex.getMessage()+": "+temp_renameTo+System.lineSeparator();
							}
	                  	    FileService.deleteFile(g_parent, temp_renameTo);
		                	String name1=temp_renameFrom.getPath();
		                	String name2=temp_renameTo.getPath();
		                	
		                	File old_encodingFile=new File(Install.getEncodingFile(temp_renameFrom));
		                	File new_encodingFile=new File(Install.getEncodingFile(temp_renameTo));
							boolean renamed=temp_renameFrom.renameTo(temp_renameTo);
		                	if(renamed){
	                    		TreeContextMenu.renameArchive(g_parent, temp_renameFrom, temp_renameTo, null);
	        	        	    new_encodingFile.delete();
	                		    old_encodingFile.renameTo(new_encodingFile);
	        		    		fileManager.removeHistory(g_parent, rename_logTempFile, Install.setToPercentHome(temp_renameFrom.toString()));
	        	                selectionsVector.add(temp_renameTo.getName());
	                			String temp="renamrepl";
	                			temp=FormatPasteHistory.getString(temp, temp_renameFrom, temp_renameTo);
	                			fileManager.updateHistory(g_parent, rename_logFile, temp,0, false);
		                	}else{
		                		emsg += "Failed2; Rename  "+name1+"-->"+name2+"  failed";
		                		emsg+=System.lineSeparator(); 
		                	}
                		}
                	}else{
        				Guilog.out_println("RenameFileManager::rename:: condition 1");
                		// Same-name entries were already removed from the list above, so here only
                		// real renames into a free name are done.
                		if(!equal_names){
                    		Guilog.out_println("RenameFileManager::rename:: condition 1-0");
		                	String name1=temp_renameFrom.getPath();
		                	String name2=temp_renameTo.getPath();
		                	
		                	File old_encodingFile=new File(Install.getEncodingFile(temp_renameFrom));
		                	File new_encodingFile=new File(Install.getEncodingFile(temp_renameTo));
							boolean renamed=temp_renameFrom.renameTo(temp_renameTo);
		                	if(renamed){
	                    		TreeContextMenu.renameArchive(g_parent, temp_renameFrom, temp_renameTo, null);
	        	        	    new_encodingFile.delete();
	                		    old_encodingFile.renameTo(new_encodingFile);
	        		    		fileManager.removeHistory(g_parent, rename_logTempFile, Install.setToPercentHome(temp_renameFrom.toString()));
	        	                selectionsVector.add(temp_renameTo.getName());
	                			String temp="renamrenam";
	                			temp=FormatPasteHistory.getString(temp, temp_renameFrom, temp_renameTo);
	                			fileManager.updateHistory(g_parent, rename_logFile, temp,0, false);
		                	}else{
		                		emsg += "Failed3; Rename  "+name1+"-->"+name2+"  failed";
		                		emsg+=System.lineSeparator(); 
		                	}
                		}
                	}
                }
	        }
           	// The list is empty only if every entry was removed; otherwise it stays on disk and
           	// the next rename of this folder offers a restart.
           	if(rename_logTempFile.length() == 0)// everything has been processed correctly
        		FileService.deleteFile(g_parent, rename_logTempFile);
			try {
				// The undo log is passed to adjustArchive after the batch, and this is attempted
				// even when some renames failed.
				adjustArchive(renameHistory, false );
			} catch (IOException ex) {
				emsg += ex.getMessage()+": "+renameHistory+System.lineSeparator();
			}
		
	        synchronized(NodeFactory.getLockObj()){
			    RefreshMainshellTree refresh=new RefreshMainshellTree(dataTree, "RefreshInstance_17");
				refresh.open(g_parent);

		        // If the directory node was deleted during the refresh, the method returns here
		        // and the collected errors are not shown.
		        if(renameData.isDeleted()){
		            Guilog.out_println(prefixStr + "before refresh; renameData.isDeleted() == true; EXIT");
		            return;
		        }
				if(selectionsVector != null && !selectionsVector.isEmpty()){
					TreeContextMenu.selectTreeItemList(swtTree, renameData, selectionsVector);
				}
	        }			
			if(emsg.length()>0)
				TroubleWidget.open(shell, "RenameFileManager:::: Errors occurred during rename file operation."+System.lineSeparator()+System.lineSeparator()+emsg);
        }
        Guilog.out_println(prefixStr + "EXIT");
	}
	/**
	 * Renames one node to renameToFile inside its parent directory, with no pattern, list file or
	 * conflict dialog; renameToFile is used as given, so the caller chooses the full target path.
	 */
	public void renameSingle(Shell shell, TreeData renameNode, File renameToFile){
        final String prefixStr="RenameFileManager::renameSingle:: ";
        Guilog.out_println(prefixStr + "ENTER");
        TreeData parentData=renameNode.getParentData();
        final String option_id="Rename";
        final String option1="renam";
        final String option2="renam";
        g_parent=shell;
        ArrayList<TreeData> childList= new ArrayList<TreeData>(0);
        String parentFullPath=null;
        Tree swtTree=null;
        miraTro.Tree<TreeData> dataTree=null;
        synchronized(NodeFactory.getLockObj()){
        if(parentData.isDeleted()){
            Guilog.out_println(prefixStr + "parentData.isDeleted() == true; EXIT");
            return;
        }
        parentFullPath=parentData.getFullPath();
        childList.add(renameNode);
        swtTree = parentData.getTree();
        dataTree = parentData.getDataTree();
        }
        // childList always holds renameNode at this point, so this return is not taken and the
        // loop below runs exactly once.
        if(childList.size()==0)return;		
        File renameDir=new File(parentFullPath);
        if(!renameDir.exists()){
            TroubleWidget.open(shell, "Dirctory no longer exists, directory="+renameDir.toString());
            return;
        }
        String[] renameList=new String[1];
        renameList[0]=childList.get(0).getFullPath();
        String emsg="";
        File renameHistory= Install.getUndoRenameLog(parentFullPath);
       	for(int i=0; i<renameList.length; i++){

            File temp_renameFrom=new File(renameList[0]);
            File temp_renameTo=renameToFile;
            boolean equal_names=false;
            if(!equal_names){
	            String name1=temp_renameFrom.getPath();
	            String name2=temp_renameTo.getPath();
	            
	            File old_encodingFile=new File(Install.getEncodingFile(temp_renameFrom));
	            File new_encodingFile=new File(Install.getEncodingFile(temp_renameTo));
	            boolean renamed=temp_renameFrom.renameTo(temp_renameTo);
	            if(renamed){
            		TreeContextMenu.renameArchive(g_parent, temp_renameFrom, temp_renameTo, null);
        		    HistoryFileManager fileManager = new HistoryFileManager();
        	  	    File rename_logFile = new File(renameHistory.toString());
        	        new_encodingFile.delete();
        		    old_encodingFile.renameTo(new_encodingFile);
        	        selectionsVector.add(temp_renameTo.getName());
        			String temp="renamrenam";
        			temp=FormatPasteHistory.getString(temp, temp_renameFrom, temp_renameTo);
        			fileManager.updateHistory(g_parent, rename_logFile, temp,0, false);
        		}else{
            		// Assigned rather than appended, which is enough because there is only one
            		// file.
            		emsg = "RenameFileManager::renameSingle::  "+name1+"-->"+name2+"  failed";
            	}
            }
			try {
				// As in the batch path, the undo log goes to adjustArchive whether or not the
				// rename worked.
				this.adjustArchive(renameHistory, false );
			} catch (IOException ex) {
				emsg +=  ex.getMessage()+": "+renameHistory;
			}

			if(emsg.length()>0)
				TroubleWidget.open(shell, "RenameFileManager::renameSingle::  Errors occurred during rename file operation."+System.lineSeparator()+System.lineSeparator()+emsg);
        }
        Guilog.out_println(prefixStr + "EXIT");
	}
	/**
	 * Passes the shell stored by the last rename call; before any rename it is still null.
	 */
	public void adjustArchive(File archiveFile, boolean replace) throws IOException {
		archiveManager.adjustArchive(g_parent, archiveFile, replace);
		archiveManager.deleteOnExit(g_parent, archiveFile);
	}
	/**
	 * Returns null when the dialog returns no file; if the user chose replace, the original name
	 * i_file is returned, otherwise the string of the file the dialog returned.
	 */
	public String  newFileName(String i_renameDir, String i_file, boolean i_replace, boolean i_renameOn, String title){
        String new_name=null;
      	NewFileDialog newDialog=new NewFileDialog(g_parent, 1, title);
      	boolean renameOn=i_renameOn;
      	File newname=newDialog.open(i_renameDir, i_file, i_replace, renameOn);
      	boolean create=newDialog.getCreate();
      	boolean replace=newDialog.getReplace();
      	boolean cancel=newDialog.getCancel();
      	if(newname!=null){
			if(replace){
				new_name = i_file.toString();
			}else{
				new_name = newname.toString();
			}
      	}
        return new_name;
	}
	/**
	 * Maps a source path to its target using a pattern with at most one "*", e.g. for "/d/a.txt":
	 * "&repair" on "/d/my file.txt" gives "/d/my_file.txt", "new.txt" gives "/d/new.txt", "*.bak"
	 * gives "/d/a.bak", "old_*" gives "/d/old_a.txt"; any other form returns null.
	 */
	public File assignFromWildCard(File from_file, String wildcard2){
		String temp_card=wildcard2.replace("*", "");
		String temp_file=from_file.toString();
		String new_name=null;
		if(wildcard2.equals("&repair")){
			temp_card=Install.inputfileName(temp_file).replace(" ", "_");
			temp_file=Install.inputPathDrop(temp_file);
			new_name=temp_file+File.separator+temp_card;
			return new File(new_name);
		}
		// No "*" at all: "." means drop the extension, anything else is a literal new name in the
		// same directory.
		if(wildcard2.length()==temp_card.length()){// ".", "replace"
			if(!wildcard2.equals(".")){// replace
				return new File(Install.inputPathDrop(temp_file)+File.separator+wildcard2);
			}else
				return new File(Install.inputPathDropExt(temp_file));
		}
		// "*." also means drop the extension; it is tested before the generic one-star cases
		// below.
		if( (wildcard2.length()==temp_card.length()+1) && wildcard2.equals("*.") )
			return new File(Install.inputPathDropExt(temp_file));
		if(wildcard2.length()==temp_card.length()+1){// ".*", "*"
			if(wildcard2.charAt(0)=='*'){
				String temp_path=Install.inputPathDropExt(temp_file);
				String ext=Install.inputPathDropExt(temp_card);
				// An unchanged length means the name had no extension, so the suffix is appended:
				// "/d/a" with "*.bak" gives "/d/a.bak".
				if(temp_path.length()==temp_file.length()){
					new_name=temp_file+temp_card;
					return new File(new_name);
				}else{
					new_name=temp_path+temp_card;
					return new File(new_name);
				}
			}else
			if(wildcard2.endsWith("*")){
				String tempName=Install.inputfileName(temp_file);
				String tempDir=Install.inputPathDrop(temp_file);
				String newName=temp_card+tempName;
				new_name=tempDir+File.separator+newName;
				return new File(new_name);
			}
		}
		// Reached for two or more "*", or a single "*" in the middle such as "a*b"; rename reacts
		// to null by stopping the batch.
		return null;
	}
}
