/*
 * Marks the files-panel tab of a ShellEditPrg as busy or idle. setSynch labels it "Synchronizing"
 * with a red selection background, and killSynch blanks the label and restores gray. Both focus
 * the tab's control and select the tab, and both return early when the shell is null and skip the
 * tab changes when there is no tab item.
 */
package swtUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;

import panels.SubshellFilesPanel;

import subShell.ShellEditPrg;

public class CTabFocus {
	public static void setSynch(
			final ShellEditPrg shellEditPrg){
		if(shellEditPrg == null){
			return;
		}
		SubshellFilesPanel filesPanel=shellEditPrg.getFilesPanel();
		CTabItem tabitem=filesPanel.getTabItem();
		CTabFolder folder=filesPanel.getFolder();
		if(tabitem != null){
			tabitem.getControl().setFocus();
			tabitem.setText("Synchronizing");
			folder.setSelection(tabitem);
			// Display.getCurrent() yields a display only on the UI thread, so both methods must be
			// called there.
			folder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		}
		return;
	}
	public static void killSynch(
			final ShellEditPrg shellEditPrg){
		if(shellEditPrg == null){
			return;
		}
		SubshellFilesPanel filesPanel=shellEditPrg.getFilesPanel();
		CTabItem tabitem=filesPanel.getTabItem();
		CTabFolder folder=filesPanel.getFolder();
		if(tabitem != null){
			tabitem.getControl().setFocus();
			tabitem.setText("             ");
			folder.setSelection(tabitem);
			folder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		}
		return;
	}
}
