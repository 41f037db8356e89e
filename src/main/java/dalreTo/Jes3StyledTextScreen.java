package dalreTo;

import codeSet.LocalFilesCodeset;

import dialogues.DialogArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import menus.BrowserContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.CursorShape;
import run.TroubleWidget;

import screens.Screen;

import treeData.TreeData;

/**
 * Tab screen that shows text in a read-only StyledText inside a scrolled area. The scrolled area
 * sits between a top label area and a bottom label area.
 */
public class Jes3StyledTextScreen extends Screen
{
/*****************************************************************************
 * Map files:
 * ld      = is the line delimiter used for this specific file
 * line    = empty string that will hold the read line to be examined
 * buffer  = empty string that will hold the entire contents of the file
 ****************************************************************************/
	private	String 	    ld = Text.DELIMITER;
	private String    line = null;
 	/*****************************************************************************
 	 * Holds the entire contents of the currently loaded file into a string.
 	 ****************************************************************************/
	private String 	buffer = "";
	/**
	 * Compared with the file's lastModified time in redrawBrowserScreen. A match skips the reload.
	 */
	private long         fileStamp = 0;
	private boolean 	checkTimeStamp = true;
 	/*****************************************************************************
 	 * The name of the codeset being used to encode the currently loaded file.
 	 ****************************************************************************/
	private String encoding	 		      = "";
 	/*****************************************************************************
 	 * The credentials used to encode the currently loaded file.
 	 ****************************************************************************/
	private String encodingCredentials 	= "";
 	/*****************************************************************************
 	 * The shell window.
 	 ****************************************************************************/
	private Shell shell;
 	/*****************************************************************************
 	 * The top level container window for the browser screen. This window becomes
 	 * the CTabFolder child.
 	 ****************************************************************************/
	private  DialogArea container = null;
 	/*****************************************************************************
 	 * The operations panel area for the Browser Screen. The top operations panel
 	 * area contains methods to display or access the currently loaded file.
 	 ****************************************************************************/
	private Composite topComp = null;
 	/*****************************************************************************
 	 * The middle window area for the Browser Screen.
 	 ****************************************************************************/
	private DialogArea middleComp = null;
 	/*****************************************************************************
 	 * The bottom window area for the Browser Screen.
 	 ****************************************************************************/
	private Composite bottomComp = null;
 	/*****************************************************************************
 	 * The upper middle scrolled area for the Browser Screen.
 	 ****************************************************************************/
	private ScrolledComposite sc1 = null;
 	/*****************************************************************************
 	 * The inset SWT composite window area for the Browser Screen.
 	 ****************************************************************************/
	private Composite insetComp = null;
 	/*****************************************************************************
 	 * The label used by the top window area for the Browser Screen. It can be
 	 * made visible for debugging or for area identification purposes.
 	 ****************************************************************************/
	private Label topLabel = null;
 	/*****************************************************************************
 	 * The label used by the bottom window area for the Browser Screen. It can be
 	 * made visible for debugging or for area identification purposes.
 	 ****************************************************************************/
	private Label botLabel = null;
 	/*****************************************************************************
 	 * The actual SWT text window object used to view a file within the Browser Screen.
 	 ****************************************************************************/
	private StyledText boxtext;

/*****************************************************************************
 * Jes3StyledTextScreen Class Constructor
 *
 * @param folder the CTabFolder parent
 * @param data the data object associated with this screen
 * @param i_shell the shell window
 ****************************************************************************/
	public Jes3StyledTextScreen(CTabFolder folder, TreeData data, Shell i_shell)
	{
		// boxtext stays null until drawScreen runs, so drawScreen must come before any refresh or
		// redraw call, since those dereference it.
		super(folder, data, i_shell);
		this.shell = i_shell;
		this.boxtext = null;
	}

/*****************************************************************************
 * drawScreen: Creates and draws the text screen to view a text file
 ****************************************************************************/
	@Override
	public void drawScreen()
	{

		getTreeData().setTabStatus(true);
		// The wait cursor set here is switched back to the arrow near the end of drawScreen.
		shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());

		// Display.getCurrent returns null off the UI thread, so drawScreen must be called on the
		// UI thread.
		Color col = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);

/*****************************************************************************
 * Yellow text on a black background
 ****************************************************************************/
		Color col4 = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
		Color col2 = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
/*****************************************************************************
 * Create the top level composite area - used for the scrolled composite
 ****************************************************************************/
		container = new DialogArea(getFolder(), SWT.NONE);
		// Zero margins and spacing let the container fill the tab.
		FormLayout lay = new FormLayout();
		lay.marginHeight = 0;
		lay.marginWidth = 0;
		lay.spacing = 0;
		container.setLayout(lay);
/*****************************************************************************
 * Top operating composite
 ****************************************************************************/
		topComp = new Composite(container, SWT.NONE);
		FormLayout lay2 = new FormLayout();
		lay2.marginWidth = 10;
		lay2.marginHeight = 10;
		lay2.spacing = 5;
		topComp.setLayout (lay2);
		topLabel = new Label(topComp, SWT.NONE);
		topLabel.setText("TopComp area");
		topLabel.setVisible(true);
		topLabel.setEnabled(true);
		topLabel.setForeground(col);
/*****************************************************************************
 * The Middle area contains the scrolled composite that must be scrolled
 ****************************************************************************/
		middleComp = new DialogArea(container, SWT.NONE);
		FillLayout flay = new FillLayout();
		middleComp.setLayout(flay);
		// Expanding in both directions stretches the content to the visible area. Scroll bars
		// appear only when the area is smaller than the minimum size set below.
		sc1 = new ScrolledComposite(middleComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc1.setExpandHorizontal (true);
		sc1.setExpandVertical (true);
		sc1.setVisible(true);
		sc1.setEnabled(true);
		sc1.setRedraw(true);
		FormLayout flay2 = new FormLayout();
		flay2.marginHeight = 10;
		flay2.marginWidth = 10;
		flay2.spacing = 0;
		sc1.setLayout(flay2);
/*****************************************************************************
 * Middle inset composite contains the text body of the text file
 ****************************************************************************/
		insetComp = new Composite(sc1, SWT.BORDER);
		insetComp.setVisible(true);
		insetComp.setEnabled(true);
		insetComp.setRedraw(true);
		FormLayout inlay = new FormLayout();
		inlay.marginHeight = 0;
		inlay.marginWidth = 0;
		inlay.spacing = 0;
		insetComp.setLayout(inlay);

/*****************************************************************************
 * The main box text area for the file display
 ****************************************************************************/
		boxtext = new StyledText(sc1, SWT.READ_ONLY | SWT.V_SCROLL |SWT.H_SCROLL | SWT.MULTI);
		boxtext.setVisible(true);
		boxtext.setEnabled(true);
		boxtext.setBackground (col2);
		boxtext.setForeground(col4);
/*****************************************************************************
 * Bottom composite
 ****************************************************************************/
		bottomComp = new Composite(container, SWT.NONE);
		FormLayout lay4 = new FormLayout();
		lay4.marginHeight = 10;
		lay4.marginWidth = 10;
		lay4.spacing = 5;
		bottomComp.setLayout(lay4);
		botLabel = new Label(bottomComp, SWT.NONE);
		botLabel.setText("bottomComp area");
		botLabel.setVisible(true);
		botLabel.setEnabled(true);
		botLabel.setForeground(col);
/*****************************************************************************
 * Top operating composite resize method to ensure something is visible
 ****************************************************************************/
		FormData mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		mShape.top    = new FormAttachment (0, 0);
		mShape.right  = new FormAttachment (100, 0);
		topComp.setLayoutData (mShape);
/*****************************************************************************
 * Top label used to ensure something is visible in top composite
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		mShape.top    = new FormAttachment (0, 0);
		topLabel.setLayoutData (mShape);
/*****************************************************************************
 * Middle composite resize method
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		// The middle area is stretched between the bottom edge of topComp and the top edge of
		// bottomComp.
		mShape.top    = new FormAttachment (topComp, 0);
		mShape.right  = new FormAttachment (100, 0);
		mShape.bottom = new FormAttachment (bottomComp, 0);
		middleComp.setLayoutData (mShape);
/*****************************************************************************
 * Middle inset composite resize method
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		mShape.top    = new FormAttachment (0, 0);
		mShape.right  = new FormAttachment (100, 0);
		insetComp.setLayoutData (mShape);
/*****************************************************************************
 * Resize method for boxtext area
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		mShape.right  = new FormAttachment (100, 0);
		mShape.top    = new FormAttachment (getFolder(), 0);
		mShape.bottom = new FormAttachment (100, 0);
		boxtext.setLayoutData (mShape);
/*****************************************************************************
 * Resize method for bottom composite
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left  = new FormAttachment (0, 0);
		mShape.right   = new FormAttachment (100, 0);
		mShape.bottom = new FormAttachment (100, 0);
		bottomComp.setLayoutData (mShape);

/*****************************************************************************
 * bottomLabel resize method
 ****************************************************************************/
		mShape = new FormData ();
		mShape.left   = new FormAttachment (0, 0);
		mShape.top    = new FormAttachment (0, 0);
		botLabel.setLayoutData (mShape);

/*****************************************************************************
 * Just a quick and dirty method to fill the boxtext with a block of text
 ****************************************************************************/
        String temps1 = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n";
        temps1 = temps1+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW\n";
        temps1 = temps1+"WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";

        // Each pass adds a newline and the three-line block. Starting from empty text, the result
        // is one blank line followed by 20 blocks, which is 61 lines in all.
        for(int j=0; j < 20; j=j+1) {
            boxtext.setText(boxtext.getText()+"\n"+temps1);
        }
        // Moves the caret to offset 0, so the view opens at the top.
        boxtext.setSelection(0);
/*****************************************************************************
 * Note that the sc1 setContent will wrap the boxtext within composite
 ****************************************************************************/
        sc1.setContent(boxtext);
        sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT,true));
/*****************************************************************************
 * Configure a context menu for the boxtext text area
 ****************************************************************************/
        BrowserContextMenu mBoxText = new BrowserContextMenu(shell, this.getTabItem(), boxtext);
        boxtext.setMenu(mBoxText.getMenu());
        // These sizes are computed only after all children and the content exist, because earlier
        // the computed sizes would not include them.
        Point tSize = topComp.computeSize (SWT.DEFAULT, SWT.DEFAULT,true);
        topComp.setSize (tSize);
        Point lSize = middleComp.superComputeSize (SWT.DEFAULT, SWT.DEFAULT,true);
        middleComp.setPrefSize (lSize);
        Rectangle rr = boxtext.getClientArea ();
        Point bSize = boxtext.computeSize (rr.width, SWT.DEFAULT);
        boxtext.setSize (bSize);
        bSize = bottomComp.computeSize (SWT.DEFAULT, SWT.DEFAULT,true);
        bottomComp.setSize (bSize);
        Point cSize = container.superComputeSize (SWT.DEFAULT, SWT.DEFAULT,true);
        container.setPrefSize (cSize);
 /*****************************************************************************
  * Activate the current folder panel
  ****************************************************************************/
        getFolder().setSelection(getTabItem());
        getFolder().setInsertMark(getTabItem(), true);
        getTabItem().setText(getTreeData().getName());
        String toolTip = getTreeData().getFullPath();
        // encoding and encodingCredentials are still empty at this point. They are filled only by
        // loadFile, and refreshBrowserScreen rewrites this tooltip afterwards.
        getTabItem().setToolTipText(toolTip+"\n\nFile Encoding is: "+this.encoding+" "+this.encodingCredentials);
        getTabItem().setData( this );
        // The tab control must be a child of the folder, which container is because it was created
        // on getFolder().
        getTabItem().setControl( container );
 		TroubleWidget.open("Control passed to Container: Set Control issued");

/*****************************************************************************
 * To add a scrolled listener
 ****************************************************************************/
 		sc1.addControlListener(new ControlAdapter() {
 			@Override
 			public void controlResized(ControlEvent e) {
 				// Recomputes the minimum size and relays the shell out each time the scrolled area
 				// is resized.
 				sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
 				shell.layout();
	    		}
		});
		insetComp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
			}
		});

/*****************************************************************************
 * Finish the job;
 ****************************************************************************/
		getFolder().setRedraw(true);
		getFolder().redraw();
		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());

		getFolder().addControlListener(new ControlAdapter(){
			@Override
			public void controlResized(ControlEvent e)
			{
			    // On every folder resize, the text is resized to the folder's client width, with
			    // its height computed for that width.
			    Rectangle cRect = getFolder().getClientArea();
				Point cSize  = boxtext.computeSize(cRect.width, SWT.DEFAULT);
			    boxtext.setSize(cSize);

	    		}
		});

	}

/*****************************************************************************
 * redrawBrowserEncoding: redraws a file using a different codeset
 ****************************************************************************/
	public void redrawBrowserEncoding(TreeData data)
	{
		// Unlike redrawBrowserScreen, this reloads without checking the timestamp, because only
		// the codeset has changed.
		data.setTabStatus(true);
		refreshBrowserScreen(data);
	}

/*****************************************************************************
 * redrawBrowserScreen: redraws a file and checks for changes
 ****************************************************************************/
	public void redrawBrowserScreen(TreeData data)
	{
		data.setTabStatus(true);
		// File.lastModified returns 0 for a missing file, which equals the initial fileStamp, so a
		// missing file skips the reload.
		long tempStamp = data.getFile().lastModified();
		if(fileStamp == tempStamp) {
			return;
		}
		fileStamp = tempStamp;
		refreshBrowserScreen(data);
		return;
	}

/*****************************************************************************
 * refreshBrowserScreen: Refresh the contents of the text file
 ****************************************************************************/
	public void refreshBrowserScreen(TreeData data)
		throws IllegalArgumentException
	{
		shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());

		// The selection is saved before the text is replaced and restored afterwards. If the
		// restore is rejected with IllegalArgumentException, it is logged and the refresh still
		// completes.
		Point sel_line = boxtext.getSelection();
		boxtext.setText("");
		File browseFile = new File(data.getFile().toString()+File.separator+"@zOS_jes_queueu~.lst");
		loadFile(browseFile);
		String toolTip = data.getFullPath();
		// The tooltip is rebuilt after loadFile because loadFile sets encoding and
		// encodingCredentials.
		getTabItem().setToolTipText(toolTip+"\n\nFile Encoding is: "+this.encoding+" "+this.encodingCredentials);
		// The text is taken from the buffer field that loadFile filled, not from its return value.
		boxtext.setText(buffer);
		try {
			boxtext.setSelection(sel_line);
		}  catch (IllegalArgumentException e){
			String msg = e.getMessage();
			Guilog.out_println("BrowserScreen: refreshBrowserScreen: sel_line="+sel_line+ "\n" + msg);
		}
		getFolder().setRedraw(true);
		getFolder().redraw();
		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
	}

/*****************************************************************************
 * loadFile: Loads the desired file into the boxtext buffer
 ****************************************************************************/
 	private String loadFile(File browseFile)
 	{
		// Lines collect in tempbuff and are moved into buffer in blocks of 200. For 450 lines,
		// blocks are flushed when lines 201 and 401 arrive, and the last 50 lines are appended at
		// end of file.
		int read_lines = 200;
 		String tempbuff = "";

		//Get the correct codeset for the file
		LocalFilesCodeset localCodeset = new LocalFilesCodeset(shell, browseFile);

		encoding = localCodeset.getFileCredentials().LCL_codeset_name;
		encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials;

		Guilog.out_println("BrowserScreen: loadFile codeset='"+encoding+"'");
		BufferedReader br = null;
		try {
		FileInputStream fis = new FileInputStream(browseFile);
		try {
		br = new BufferedReader(
			new InputStreamReader(fis, encoding));
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		} catch (IOException e) {
			System.err.println("BrowserScreen: in openTab method of XMLData:-->can't open input file " + browseFile);
			buffer = "";
			return buffer;
		}
		Guilog.out_println("BrowserScreen: in openTab method of XMLData: " + getTreeData().getFile());

		// Reset so that each load replaces the previous contents instead of adding to them.
		buffer = "";

		try {
			line = "";
			int count = 0;
			// The loop ends through the break at end of file. That break also flushes whatever is
			// left in tempbuff, so an empty file yields an empty buffer.
			while (line != null) {
				line = br.readLine();

				if(line == null) { buffer = buffer + tempbuff; break; }

				if(count < read_lines ) {
					tempbuff = tempbuff + line + ld;
					count++;
				} else {
					// flush the block and start the next one with the current line
					buffer = buffer + tempbuff;
					count = 1;
					tempbuff = line + ld;
				}
			}
		} catch (IOException e) {
			System.err.println("BrowserScreen: cannot read file");
			try { br.close(); } catch (IOException ce) { }
			// Read and close failures reach the caller as unchecked RuntimeExceptions.
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		try {
			br.close();
		} catch (IOException e) {
			System.err.println("BrowserScreen: cannot close the input stream");
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		Guilog.out_println("BrowserScreen: loading finished");
		return buffer;
	}//loadFile

}
