/*
 * Builds a panel with a search box across the top and a single-tab folder filling the rest, laid
 * out with FormLayout attachments. The search box keeps its history in a file under the install's
 * history directory and gets a SearchFunc instance as its search handler. Callers reach the search
 * widget, the folder and its one tab through the getters to fill in content.
 */
package panels;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

import run.Install;

public class DefaultsPanel extends Composite  {
	private CTabFolder folder;
	private CTabItem tabItem;
	private SearchWidget searchBoxComp;
	
	//------------------------------------------------------------------------------
	class SearchFunc implements SearchFuncIface {
		
		@Override
		public void runInteractiveSearch(String searchStr) {
		}

		@Override
		public void runSearch(String searchStr) {

		}
	}
	
	//------------------------------------------------------------------------------
	public DefaultsPanel(Composite parent, int style) {
		super(parent, style);
		FormLayout layout = new FormLayout();
		this.setLayout(layout);
		
		// The history path joins the install history directory and the defaults search history
		// name with the platform separator.
		String historyFile = Install.historyDir.toString() + File.separator + Install.defaultsTreeSearchHistory;
		boolean useWildCards = true;
		boolean showWildCardButton = false;
		boolean showSearchOrHelp = true;
		String defaultTip = SearchBoxWildCardRules_helpfile;
		// These locals only label the positional boolean and tip arguments of the SearchWidget
		// constructor below.
		boolean useInteractive = false;
		
		searchBoxComp = new SearchWidget(this, SWT.NONE, null, null,
				historyFile, useWildCards, 
				defaultTip, 
				showWildCardButton, showSearchOrHelp, new SearchFunc());
		
		
		folder = new CTabFolder(this, SWT.BORDER | SWT.SINGLE);

		folder.setBorderVisible(true);
		folder.setMaximizeVisible(false);
		folder.setMinimizeVisible(false);
		folder.setUnselectedCloseVisible(true);
		folder.setTabHeight(25);
		
		tabItem = new CTabItem(folder, SWT.NONE);
		tabItem.setText("Key Default Values");
		
		folder.setSelection(tabItem);
		
		FormData searchBoxData = new FormData();
		searchBoxData.top = new FormAttachment(0, 0);
		searchBoxData.left = new FormAttachment(0, 0);
		searchBoxData.right = new FormAttachment(100, 0);
		searchBoxComp.setLayoutData(searchBoxData);
		
		FormData folderData = new FormData();
		// Attaching the folder's top to the search box keeps it directly below the box whatever
		// height the box takes, while left, right and bottom pin it to the panel edges.
		folderData.top = new FormAttachment(searchBoxComp, 0);
		folderData.left = new FormAttachment(0, 0);
		folderData.right = new FormAttachment(100, 0);
		folderData.bottom = new FormAttachment(100, 0);
		folder.setLayoutData(folderData);
	}
	
	//------------------------------------------------------------------------------
	public SearchWidget getSearchWidget() {
		return searchBoxComp;
	}
	
	//------------------------------------------------------------------------------
	public CTabFolder getFolder() {
		return folder;
	}
	//------------------------------------------------------------------------------
	public CTabItem getTabItem() {
		return tabItem;
	}
	
	/**
	 * Name of the help page passed as the search box's default tip.
	 */
	private static final String SearchBoxWildCardRules_helpfile = "SearchBoxWildCardRules2.html"; //NON-NLS-1$

}
