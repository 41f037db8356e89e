package commits;

import dialogues.CommitDlg;

import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import panels.FileViewerPanel;

import miraTro.Guilog;
import miraTro.StackTrace;

import screens.PrgSecScreen;
import screens.ScreensDirector;

import subShell.EditorComp;

import treeData.PrgSecData;
import treeData.TreeData;

/**
 * Looks for changed tab items when the main shell closes
 * and asks the user whether each change should be committed.
 * The tab info is collected with CollectJob on the UI thread.
 *
 */
public class CommitCTabsOnClose
{
    static private final String _classStr = "CommitCTabsOnClose";
    private Shell _shell = null;
    private FileViewerPanel fvPanel = null;
    private CTabFolder fv_folder = null;

    public CommitCTabsOnClose()
    {
	Guilog.out_println(_classStr+": constructor entered");
    }

    /**
     * Commit CTabs when mainGui closes.
     * The user is asked to commit each changed tab.
     * if a tab is changed and the user clicks yes the commit is sent.
     * Also the tab info is printed in the log.
     * if no is hit then the change is not committed.
     *
     * @param i_shell shell
     * @param i_fvPanel
     */
    public void commit(final Shell i_shell, final FileViewerPanel i_fvPanel)
    {
	String fn_ = _classStr+"::commit:: ";

	Guilog.out_println(fn_+"ENTER");

	this._shell = i_shell;
	this.fvPanel = i_fvPanel;
	this.fv_folder = this.fvPanel.getFolder();

	// collect tab info from the UI thread (synchronously).
	class CollectJob implements Runnable
	{
	    public ArrayList<PrgInfo> prgInfoList = null;

	    CollectJob()
	    {
	    }

	    public void run()
	    {
		// A disposed folder leaves prgInfoList null, which commit() treats as nothing to do.
		if(fv_folder.isDisposed()) {
		    return;
		}

		CTabItem[] items = fv_folder.getItems();
		prgInfoList = new ArrayList<PrgInfo> (items.length);
		for(int j2=0; j2<items.length; j2++) {
		    if(items[j2].isDisposed()) {
			continue;
		    }

		    Control tabControl2 = items[j2].getControl();
		    // Editor tabs are skipped, so every other tab is expected to hold a ScreensDirector as
		    // its data.
		    if( tabControl2 instanceof EditorComp) {
			continue;
		    }

		    if(tabControl2.isDisposed()) {
			continue;
		    }

		    ScreensDirector sd = (ScreensDirector)items[j2].getData();
		    PrgSecScreen prgScreen = sd.getPrgSecScreen();
		    TreeData prgData = prgScreen.getTreeData();
		    // Only PrgSecData tabs are collected; tabs with other tree data are never offered for
		    // commit.
		    if(prgData instanceof PrgSecData) {
			PrgInfo pInfo = new PrgInfo(CommitCTabsOnClose.this);
			pInfo.prgScreen = prgScreen;
			pInfo.prgData = (PrgSecData)prgData;
			prgInfoList.add(pInfo);
		    }
		}
	    }
	}
	CollectJob collectJob = new CollectJob();
	MainGui.display.syncExec(collectJob);

	// Null means the folder was already disposed; an empty list simply skips the loop below.
	if(collectJob.prgInfoList==null) {
	    Guilog.out_println(fn_+"collectJob.prgInfoList==null");
	    Guilog.out_println(fn_+"EXIT");
	    return;
	}

	Guilog.out_println(fn_+"collectJob.prgInfoList.size()=="+collectJob.prgInfoList.size());
	// Tabs are handled one by one; a cancel returns only from closeCTab, so the next tab is still
	// asked.
	for(PrgInfo elem : collectJob.prgInfoList) {
	    closeCTab(elem.prgScreen, elem.prgData);
	}

	Guilog.out_println(fn_+"EXIT");
    }

    /**
     * closeCTab:
     * if the tab is modified the user is asked to commit it.
     * that user can say yes, no, cancel.
     * if the user says cancel the method returns.
     *
     * @param prgScreen
     * @param prgSecData
     */
    public void closeCTab(PrgSecScreen prgScreen, final PrgSecData prgSecData)
    {
	String fn_ = _classStr+"::closeCTab:: ";

	final String[] itemStr = new String[1];
	final CTabItem item = prgScreen.getTabItem();
	// The item is read on the UI thread; the one-element array carries the text out of the
	// Runnable.
	MainGui.display.syncExec(new Runnable()
	{
	    public void run()
	    {
		if(item.isDisposed()) {
		    itemStr[0] = "Item Was Disposed";
		    return;
		}
		itemStr[0] = item.toString();
	    }
	});

	// A tab with neither flag set gets its tab status cleared without showing a dialog.
	if( !prgSecData.getModifyFlag()
	 && !prgSecData.getModifyScreen()) {
	    Guilog.out_println(fn_+"Exit: there are no changes to save CTab item="+itemStr[0]);
	    prgSecData.setTabStatus(false);
	    return;
	}

	//if a modification is detected, the user is asked if the modification should be saved
	CommitDlg commitDlg = new CommitDlg(this._shell, prgSecData.getPathInTree());
	commitDlg.open();
	if(commitDlg.hitCancel()) {
	    return;
	}
	// An IOException from the commit is logged and reported to the user, and the remaining tabs are still processed.
	if(commitDlg.hitYes()) {
	    Commit commit = new CommitData(prgSecData);
	    try
	    {
		commit.commitChanges();
		Guilog.out_println(fn_+"save successful CTab item="+itemStr[0]);
	    }
	    catch(IOException ex)
	    {
		Guilog.err_println(fn_+StackTrace.toString(ex));
		final String errMsg = "The changes could not be saved for "+prgSecData.getPathInTree()
		    +"\n"+ex.getMessage();
		MainGui.display.syncExec(new Runnable()
		{
		    public void run()
		    {
			MessageBox box = new MessageBox(_shell, SWT.ICON_ERROR | SWT.OK);
			box.setText("Save failed");
			box.setMessage(errMsg);
			box.open();
		    }
		});
	    }
	}
	else {
	    commitDlg.hitNo();
	}
    }
}
