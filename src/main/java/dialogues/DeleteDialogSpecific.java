/*
 * Confirms and carries out the deletion of a program file chosen in the tree. open shows an
 * AcceptDialog with the item's tree path and full path, and records the answer in the confirm or
 * cancel flag. deleteClicked does the work without reading those flags: it closes open editors,
 * removes the item's temporary directories, archives the file through CommitPrgChanges, adds the
 * archive location to the delete history file and deletes the file. IOException messages are
 * collected and shown together at the end, except that an archive failure is shown at once and
 * stops the deletion.
 */
package dialogues;

import commits.CommitPrgChanges;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.SysErrDialog;

import treeData.TreeData;
import treeData.XMLData;

public class DeleteDialogSpecific extends DialogBase
{
    /**
     * Set by open when the user answers yes; only the constructor sets it to false.
     */
    private boolean _confirmSelected;
    private boolean _cancelSelected;

    public DeleteDialogSpecific(Shell parent, int style)
    {
        super(parent, style);
        
        setText("Delete program");
        
        _confirmSelected = false;
        _cancelSelected = false;
    }
    
    public DeleteDialogSpecific(Shell parent)
    {
        this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    }
    
    public boolean getConfirmSelected()
    {
        return _confirmSelected;
    } 
    
    public boolean getCancelSelected()
    {
        return _cancelSelected;
    } 

    public void open(TreeData i_selectedData)
    {
        Guilog.out_println("DeleteDialogSpecific::open(TreeData):: ENTER");
        Shell pShell = getParent();
        String title = "Delete File Confirmation";
        String msg = "Do you want to delete the following " + 
                      "file item:" + System.lineSeparator() +
                      System.lineSeparator() +
                     "Path in tree: " + i_selectedData.getPathInTree() + 
                      System.lineSeparator() +
                      System.lineSeparator() +
                     "Full path: " + i_selectedData.getFullPath();
       final AcceptDialog acceptDialog = new AcceptDialog(pShell, getStyle(), "Delete File Confirmation", msg);
       acceptDialog.open();

       // Any result other than hitYes counts as cancel.
       if (acceptDialog.hitYes())
       {
           _confirmSelected = true;
       }
       else
       {
           _cancelSelected = true;
       }
       Guilog.out_println("DeleteDialogSpecific::open(TreeData):: EXIT");
    } 

    public void deleteClicked(Shell pShell, TreeData selectedData)
    {
        Guilog.out_println("DeleteDialogSpecific::deleteClicked:: ENTER");  
        deleteWidgetSelected(pShell, selectedData);
        Guilog.out_println("DeleteDialogSpecific::deleteClicked:: EXIT");  
    }

    private void deleteWidgetSelected(Shell pShell, TreeData selectedData)
    {
        Guilog.out_println("DeleteDialogSpecific::deleteWidgetSelected:: ENTER");  
        String _emsg = "";
        selectedData.getTreeItem();
        // Prompt for editors that still hold unsaved changes; it is passed to ExitDialog for each
        // open item.
        final CloseAllDialog closeAllDlg = new CloseAllDialog(Install.mainGui.shell, 
                                              SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
                                              "Do you want to save your changes to the original file?");

        ArrayList<TreeData> itemArray =  new ArrayList<TreeData>();

        // For each XMLData item that is open for edit and has a sub shell, the editor is closed
        // through ExitDialog. An IOException is added to the collected messages instead of
        // stopping the delete.
        for (TreeData itemData : itemArray)
        {
            if (itemData instanceof XMLData)
            {
                XMLData xmlData = (XMLData)itemData;
                if (xmlData.getIsOpenForEdit() == true)
                {
                    try
                    {
                        if (xmlData.getItemShell() != null && xmlData.getItemShell().getSubShell() != null)
                        {
                            ExitDialog.exitCloseDialog(xmlData.getItemShell().getSubShell(), closeAllDlg);
                        }
                    }
                    catch (IOException ex)
                    {
                        String msg = ex.getMessage() + System.lineSeparator();
                        _emsg += msg;
                    }
                }
            }
        }

        // Now delete tmp dirs for this File 
        String fullTempPath = selectedData.getTempFullPath();
        final File fullTempFile = new File(fullTempPath);
        Guilog.out_println("DeleteDialogSpecific:    calling recursive delete path=" + fullTempFile.toString());
        CloseDialogSpecific.recursiveDeleteDirs(fullTempFile);

        final File theFile = new File(selectedData.getFullPath());
        Guilog.out_println("DeleteDialogSpecific:    deleting selected file=" + theFile);
        // selectedData must be an XMLData; any other TreeData fails here with a
        // ClassCastException.
        XMLData xmlData = (XMLData)selectedData;
        xmlData.getGarmeZa();
 
        // Controller for archive access.
        CommitPrgChanges commit = new CommitPrgChanges();
    
        try 
        {
            //<-------Archive a Source Program------------------------->
            commit.archiveSource(getParent(), xmlData, theFile);
        } 
        catch (IOException ex)
        {
            // A failed archive is reported at once. The history update and the deletion
            // are skipped.
            String msg = ex.getMessage() + System.lineSeparator();
            _emsg += msg;
            TroubleWidget.open("DeleteDialogSpecific::delButton::widgetSelected:: IOExceptions Caught!" + 
                            System.lineSeparator() +
                            System.lineSeparator() + 
                            _emsg);
            Guilog.out_println("DeleteDialogSpecific::deleteWidgetSelected:: EXIT");  
            return;
        }
    
        // add record to the delete history file
        String DeleteHistory = Install.historyDir.toString() + File.separator + Install.deleteHistory;
        File deleteHistFile = new File(DeleteHistory);
        HistoryFileManager historyManager = new HistoryFileManager();
 
        String archiveFile = Install.setToPercentHome(commit.getArchiveFile().toString());
 
        historyManager.updateHistory(getParent(), deleteHistFile, archiveFile, 0, true); 
        
        try 
        {
            // Files.delete throws if the file is missing or cannot be removed. The failure goes to
            // SysErrDialog, and the steps after it still run.
            FileSystem fileSys = FileSystems.getDefault();
            Files.delete(fileSys.getPath(theFile.getPath()));
        } 
        catch(IOException ex) 
        {
            String msg = "DeleteDialogSpecific: Failed to delete file: " + theFile.getPath() + 
                       System.lineSeparator() + System.lineSeparator() + 
                       "IOException msg: " + ex.getMessage();
            SysErrDialog sysErrDialog = new SysErrDialog(pShell, ex);
            sysErrDialog.open(msg);
        }
        // Shows the messages collected while closing editors; an archive failure has already
        // returned before this point.
        if (_emsg.length() > 0)
        {
            TroubleWidget.open("DeleteDialogSpecific::delButton::widgetSelected:: IOExceptions Caught!" + 
                            System.lineSeparator() +
                            System.lineSeparator() + 
                            _emsg);
        }
        Guilog.out_println("DeleteDialogSpecific::deleteWidgetSelected:: EXIT");  
    }
}
