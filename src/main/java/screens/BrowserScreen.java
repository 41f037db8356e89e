package screens;

import codeSet.LocalFilesCodeset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import menus.BrowserContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.TroubleWidget;

import treeData.TreeData;

public class BrowserScreen extends Screen {
	private StyledText box;
	/**
	 * Every line read gets this delimiter appended, so line ends become uniform and a last line
	 * without one gains one.
	 */
	private String ld	= Text.DELIMITER;
	private String line	= null;
	private String buffer	= "";
	private long fileStamp	= 0L;
	private boolean checkTimeStamp = true;
	
	// nls get encoding from stored file codeset
	private String encoding = "";
	private String encodingCredentials = "";
	private BrowserContextMenu	browserMenu;

	/** Creates a new instance of BrowserScreen
	 * @param folder - tab main
	 * @param data - tree data
	 * @param i_shell - rmf shell
	 */
	public BrowserScreen(CTabFolder folder, TreeData data, Shell i_shell) {
		super(folder, data, i_shell, true);
		box = null;
		getTabItem().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				Guilog.err_println("BrowserScreen - dispose listener entered CTAB="+getTabItem().toString());
				// a dispose has occurred, don't forget to close search window if open
				if (getBrowserContextMenu() == null) ;		// OK cancel from tree create
				else {
					Guilog.err_println("BrowserScreen - getBrowserContextMneu() != null");
					if (getBrowserContextMenu().getFindShell() == null) ; // OK
					else  {
						Guilog.err_println("BrowserScreen - getFindshell() != null");
						Guilog.err_println("BrowserScreen - dispose listener entered CTAB="+getTabItem().toString());
						getBrowserContextMenu().getFindShell().dispose();
					}
				}
			} // widgetDisposed
		}); // dispose listener
	} // constructor

	// create the Screen for browsing
	@Override
	public void drawScreen() {
		getTreeData().setTabStatus(true);

		box = new StyledText(getParentComp(), SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		getParentComp().setLayout(new FillLayout());
		box.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println("BrowserScreen::widgetDisposed(box):: ENTER");
				Guilog.out_println("BrowserScreen::widgetDisposed(box):: EXIT");
			} // widgetDisposed
		}); // dispose listener

		// Stamp taken before loading; redrawBrowserScreen compares against it to skip unchanged
		// files.
		fileStamp = (getTreeData().getFile()).lastModified();
		File browseFile = getTreeData().getFile();
		try {
			loadFile(browseFile);
		}catch (IOException ex) {
			String msg = "An error occurred during file read."+System.lineSeparator()+System.lineSeparator();
			msg +=  "fullpath="+getTreeData().getFullPath()+System.lineSeparator()+System.lineSeparator();
			msg += ex.getMessage();
			TroubleWidget.open(shell, msg);
			// On a read failure the tab gets no text and no menu, and browserMenu stays null.
			return;
		}
		box.setText(buffer);
		box.setSelection(0);
		
		getTabItem().setText(getTreeData().getName());
		String toolTip = getTreeData().getFullPath();
		getTabItem().setToolTipText(toolTip+"\n\nFile Encoding is: "+encoding+" "+encodingCredentials);

		getTabItem().setData(this);
		getFolder().setSelection(getTabItem());
		getFolder().setInsertMark(getTabItem(), true);
		/* Create a menu and add items to it */
		browserMenu = new BrowserContextMenu(shell, getTabItem(), box);
		box.setMenu(browserMenu.getMenu());
		getFolder().setRedraw(true);
		getFolder().redraw();
		getParentComp().layout(true);
	} // drawScreen BrowserScreen

	// force a redraw of browser if for some reason the encoding needs to be redone
	public void redrawBrowserEncoding(TreeData treeData1){
		treeData1.setTabStatus(true);
		this.refreshBrowserScreen(treeData1);
	} // redrawBrowserEncoding
	
	/**
	 * Redraw the selected screen ONLY if the saved time stamp is
	 * different from the last modified time of the underlying File object.
	 * @param treeData1
	 */
	public void redrawBrowserScreen(TreeData treeData1) {
		treeData1.setTabStatus(true);
		long tempStamp = treeData1.getFile().lastModified();
		// Equal stamps mean no reload; File.lastModified gives 0 for a missing file, so a vanished
		// file reloads unless the stamp was also 0.
		if (fileStamp == tempStamp)
		return;
		// File has been modified
		// redraw Screen
		fileStamp = tempStamp;
		this.refreshBrowserScreen(treeData1);
	} // redrawBrowserScreen

	/**
	 * Redraw the browser screen for the selected tree item.
	 * @param treeData1
	 */
	
	public void refreshBrowserScreen(TreeData treeData1) 
	throws IllegalArgumentException {
		
		// remember screen replication when browser scrolled
		Point sel_line		= box.getSelection();
		// Selection is captured before clearing so the view can be restored after the reload.
		box.setText("");
		File browseFile1 = treeData1.getFile();
		try	{
			loadFile(browseFile1);
		}catch (IOException ex) {
			String msg = "An error occurred during file read."+System.lineSeparator()+System.lineSeparator();
			msg +=  "fullpath="+treeData1.getFullPath()+System.lineSeparator()+System.lineSeparator();
			msg += ex.getMessage();
			TroubleWidget.open(shell, msg);
			return;
		}
		String toolTip = treeData1.getFullPath();
		getTabItem().setToolTipText(toolTip+"\n\nFile Encoding is: "+encoding+" "+encodingCredentials);

		box.setText(buffer);
		try {
			// The new text may be shorter than the saved selection; the exception is only logged
			// and the selection is left as it is.
			box.setSelection(sel_line);
		} catch (IllegalArgumentException e) {
			String msg = e.getMessage();
			Guilog.out_println("BrowserScreen: refreshBrowserScreen: sel_line="
					+sel_line+"\n"+msg);
		}
		getFolder().setRedraw(true);
		getFolder().redraw();
	} // refreshBrowserScreen

	// open browser screen on highlighted file
	private String loadFile(File browseFile) throws IOException{
		// Lines are gathered in chunks of 200 before joining the main buffer, fewer appends to the
		// large string; 450 lines join as 200, 200, then 50 at end of file.
		int read_lines = 200;	 //lines to read buffered reader before adding this read section 
		LocalFilesCodeset localCodeset = new LocalFilesCodeset(shell, browseFile);
		// The codeset name goes straight to InputStreamReader; an unknown name throws an
		// IOException, reported like any read error.
		encoding = localCodeset.getFileCredentials().LCL_codeset_name;
		encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials;
		Guilog.out_println("BrowserScreen: loadFile codeset='"+encoding+"'");
		BufferedReader br = null;
		// A read error and a close error can both occur; the first one recorded is the one thrown.
		ArrayList<IOException> exceptionList = new ArrayList<IOException>(2);

		try {
			FileInputStream fis = new FileInputStream(getTreeData().getFile());
			try {
				br = new BufferedReader(new InputStreamReader(fis,encoding));
			} catch (IOException ex) {
				fis.close();
				throw ex;
			}
			Guilog.out_println("BrowserScreen: in openTab method of XMLData: "+getTreeData().getFile());
			buffer	= "";
			String	tempbuff	= "";
			int count = 0;
			line = "";
			while (line != null) {
				line = br.readLine();
				if (line == null)
				{
					buffer += tempbuff;
					break;
				}
				else {
					if (count < read_lines) {
						tempbuff += line+ld;
						count++;
					}else {
						buffer += tempbuff;
						count = 1;
						tempbuff = line+ld;
					}
				}
			}
		}catch (IOException ex) {
			String msg = "BrowserScreen::loadFile:: IOException caught; msg="+ex.getMessage();
			exceptionList.add( new IOException(msg,ex));
		}finally {
			try {
				if (br != null) br.close();
			}catch (IOException ex) {
				String msg = "BrowserScreen::loadFile:: IOException caught on close; msg="+ex.getMessage();
				exceptionList.add( new IOException(msg,ex));
			}
			// Thrown from finally so the reader is closed before the caller sees the error.
			if (exceptionList.size() > 0) {
				throw exceptionList.get(0);
			}
		} // read file

		return buffer;
	} // loadFile

	public BrowserContextMenu getBrowserContextMenu(){
		return browserMenu;
	} // getBrowserContextMenu
} // BrowserScreen
