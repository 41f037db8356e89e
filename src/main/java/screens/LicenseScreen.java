/*
 * Shows a license text in a dialog and reports whether the user accepted it. open stores the file
 * path, sets colors and the icon, and builds the widgets while a progress thread runs. It then
 * runs the event loop until Accept, Decline or a window close disposes the shell, and returns the
 * accepted flag. createContents first sizes the window with placeholder rows, disposes them, and
 * has loadText add one read-only StyledText per line from loadString, which reads the file, wraps
 * long lines and drops annotation lines. The shell is disposed when open returns, so each instance
 * supports one open.
 */
package screens;

import dialogues.DialogArea;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import menus.StyledTextContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;
import run.ProgressLoopFlag;
import run.ProgressStop;
import run.ProgressWait2;

public class LicenseScreen extends Dialog
{	
	private final static String fontName = "Arial";
	private final static int fontHeight = 10; 
	private final static int fontSize = 10; 
	private final static  int gap = 5;
	private static final  String buttonFontName 					= "Courier New";
	private static final int buttonFontSize 							= 10;
	private ArrayList<StyledText> myLines;
	private HistoryFileManager historyManager;
	private DirectoryDialog dirdlg;
	/**
	 * Static, so these colors are shared by every instance and reassigned on each setColors call.
	 */
	private static Color buttonBackgroundColor;
	private static Color buttonForgroundColor;
	private static Color checkboxForgroundColor;
	private static Color checkboxBackgroundColor;
	private Font buttonFont;
	private final Display display;
	private final Shell shell;
	/**
	 * Number of placeholder rows, used only to size the window before the real lines exist.
	 */
	private int initial_rows               = 20;
	/**
	 * Set to the placeholder width of 64 characters; loadString wraps at its own local limit of
	 * 200 instead.
	 */
	private int max_linesize               = 0;  // default
	/**
	 * Result of open; it stays false when the shell is closed any way other than Accept.
	 */
	private boolean accepted               = false;
	private String licenseFile;
	private ArrayList<String> licenseArray;
	
	private boolean left                   = false;
	private boolean middle                 = false;
	private boolean right                  = false;
	private boolean doubleClick            = false;
	private int no_clicks                  = 0;
	
	/**
	 * Separator appended after each piece collected in multi_line.
	 */
	String ld           = Text.DELIMITER;
	/**
	 * Whole displayed text joined by ld and built by loadString; loadText uses it only when
	 * multiLine is true, putting everything into one widget.
	 */
	String multi_line    = ""; 
	boolean multiLine = false;
	
	/**
	 * appsModal is OR-ed into the style of the dialog's own shell. display comes from
	 * Display.getCurrent, so construct this on the UI thread.
	 */
	public LicenseScreen(final Shell        parent,		
									 final int          appsModal,
									 final String       i_title)
	{
      super(parent);
		setText(i_title+" ("+Install.productLicenseEn.toString()+")");
      dirdlg 	= new DirectoryDialog(parent, SWT.OPEN);
      display = Display.getCurrent();
      shell 	= new Shell(display,  SWT.SHELL_TRIM | SWT.BORDER | appsModal);
	}
	public boolean open(String i_dir)
	{
		// i_dir is used as the path of the file that loadString reads.
		licenseFile        = i_dir;
		// Must run before createContents, because it creates buttonFont, which the dispose
		// listener releases.
		setColors();
		shell.setText(getText());
		shell.setToolTipText("Updating: "+ i_dir);
		ProgressLoopFlag stopFlag = new ProgressLoopFlag();
		shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		// The progress indicator runs on its own thread only while the file is read and the
		// widgets are built, and is stopped before the shell opens.
		final Thread progress = new Thread(new ProgressWait2("Loading "+ Install.inputfileName(Install.productLicenseEn.toString())));
		progress.start();        // run the progress bar
		createContents(shell,display);
		ProgressStop.kill(progress, stopFlag);
		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		shell.open();
		// Blocks here until the shell is disposed by Accept, Decline or a window close.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return accepted;
	}
	
   public void setColors()
   {
	   buttonBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
	   buttonForgroundColor = display.getSystemColor(SWT.COLOR_BLACK);
	   checkboxForgroundColor = display.getSystemColor(SWT.COLOR_GREEN);
	   checkboxBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
	   buttonFont = new Font(getParent().getDisplay(), buttonFontName, buttonFontSize, SWT.NORMAL);
	   // The Image constructor throws an SWTException if the icon file cannot be read, which
	   // aborts open.
	   Image image = new Image (display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
	   shell.setImage(image);
   }
   /**
    * Builds three stacked bands: topComp at the top, bottomComp with the buttons pinned to the
    * bottom, and middleComp stretched between them holding the scrolled text. Always returns true.
    */
   private boolean createContents(Shell   i_shell,
												  Display i_display)
   {
		Guilog.out_println("in create contents of LicenseScreen" );
		Font defaultFont = new Font(getParent().getDisplay(), fontName, fontHeight, SWT.NORMAL);
		Color comboBackgroundColor = i_display.getSystemColor(SWT.COLOR_WHITE);
		Color comboForegroundColor = i_display.getSystemColor(SWT.COLOR_BLACK);
		FillLayout shellLayout = new FillLayout();
		i_shell.setLayout(shellLayout);
		final DialogArea container = new DialogArea(i_shell, SWT.NULL);
		FormLayout layout = new FormLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);
		final Composite topComp = new Composite(container, SWT.NULL);
		FormLayout topCompLayout = new FormLayout ();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);
		final DialogArea middleComp = new DialogArea(container, SWT.NULL);
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);
		// The  scrolled composite contains an inset panel, which contains 1 or more lines of text in one or more styled text widgets
		final ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		// With both expand flags on, the inset panel fills the viewport, and scroll bars are
		// needed only when the viewport is smaller than the minimum size set below.
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		sc1.setAlwaysShowScrollBars(true);
		//set up a composite to be the inset of the scrolled composite panel, so that we can set in a border
		final Composite insetComp = new Composite(sc1,SWT.BORDER);
		sc1.setContent(insetComp);
		insetComp.setBackground(comboBackgroundColor);
		insetComp.setForeground(comboForegroundColor);

		FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight = 5;
		insetCompLayout.marginWidth = 5;
		insetCompLayout.spacing = 0;
		insetComp.setLayout(insetCompLayout);
		final Composite bottomComp = new Composite(container, SWT.NULL);
		FormLayout bottomCompLayout = new FormLayout ();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		final Button acceptButton = new Button(bottomComp, SWT.CENTER); 
		acceptButton.setText(" Accept ");
        acceptButton.setToolTipText("Finish - button re-constructs the file with checked items. Unchecked items are deleted."); 
		acceptButton.setFont(defaultFont);
		final Button declineButton = new Button(bottomComp, SWT.CENTER); 
		declineButton.setText(" Decline ");
		declineButton.setToolTipText("Decline - exits explorer");
		declineButton.setFont(defaultFont);
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0,0);
		topCompData.top = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		topComp.setLayoutData(topCompData);
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0,0);
		middleCompData.top = new FormAttachment(topComp,0);
		middleCompData.right = new FormAttachment(100,0);
		middleCompData.bottom = new FormAttachment(bottomComp,0);
		middleComp.setLayoutData(middleCompData);
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		// Buttons are chained from the right edge: Decline sits at the right and Accept is
		// attached to Decline's left side.
		FormData declineData = new FormData();
		declineData.top = new FormAttachment(0,0);
		declineData.right = new FormAttachment(100,0);
		declineButton.setLayoutData(declineData);
		FormData acceptData = new FormData();
		acceptData.top = new FormAttachment(0,0);
		acceptData.right = new FormAttachment(declineButton,0);
		acceptButton.setLayoutData(acceptData);
		myLines = new ArrayList<StyledText>(initial_rows);
		// Sixty-four wide characters make each placeholder row about as wide as a full line, and
		// max_linesize records that 64.
		String temp_text = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		max_linesize     = temp_text.length();

		// Loaded before the placeholders so that licenseArray and multi_line are ready when
		// loadText runs.
		licenseArray = loadString(i_shell); 

		// dummy lines used to size the window before the real text is loaded
		for(int i = 0; i < initial_rows ; i++) 
		{
			StyledText newText = new StyledText(insetComp, 0);
			newText.setText(temp_text);
			FormData data = new FormData();
			data.left=new FormAttachment(0,0);
			// Each row hangs from the bottom of the previous one and the first from the top edge,
			// giving a single column.
			if(i!=0)
			{
			  data.top=new FormAttachment(myLines.get(i-1),0);
			}
			else
			{
			  data.top=new FormAttachment(0,0);
			}
			newText.setLayoutData(data);
			myLines.add(i,newText);
			myLines.get(i).setLayoutData(data);
		}
		// The minimum size measured with placeholders decides when scroll bars appear and drives
		// the packed window size.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true)); 
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true); 
		middleComp.setPrefSize(mSize);
		Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		container.setPrefSize(cSize); 
		// The shell is packed here from the placeholder layout and not again after the real text,
		// so a long file scrolls instead of enlarging the window.
		i_shell.pack();
		insetComp.setRedraw(true);
		insetComp.redraw();
		int length = myLines.size(); // dispose of the styledText spaces
		for(int n=length-1; n>=0; n--)
		{
			myLines.get(n).dispose(); // get rid of the dummy text with previous styles
		}
		loadText(i_shell,sc1,insetComp); // paint real text
		// Recomputed from the real rows so the scroll range matches the loaded text rather than
		// the placeholders.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
		insetComp.layout(); // the real rows are placed now; GTK lays out no unchanged size again
		insetComp.setRedraw(true);
		insetComp.redraw();
		acceptButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				// Disposing the shell ends the loop in open, which then returns this flag.
				accepted = true;
				shell.dispose();
			}
		});
		//end acceptButtonListener
		declineButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				accepted = false;
				shell.dispose();
			}
		});
		//end declineButtonListener
		shell.addDisposeListener(new DisposeListener() 
		{
			@Override
			public void widgetDisposed(DisposeEvent e) 
			{
				// Both fonts were created by this dialog and are released with its shell; the
				// system colors belong to the display and are left alone.
				defaultFont.dispose();
				buttonFont.dispose();
			}
		});
		shell.addControlListener(new ControlAdapter() 
		{
			@Override
			public void controlResized(ControlEvent e) 
			{
			}
		});//shell Control listener
		return true;
	}
	
	/**
	 * Replaces myLines with one read-only StyledText per entry of licenseArray, each attached
	 * below the previous one at the left edge, and gives each its own context menu. When multiLine
	 * is set, the loop runs once and that single widget holds multi_line.
	 */
	private void loadText(final Shell shell,ScrolledComposite sc1, Composite insetComp)
	{
		myLines = new ArrayList<StyledText>(licenseArray.size());
		int loop_limit = licenseArray.size();
		if(multiLine)
		{
			loop_limit = 1;  
		}
		for(int i = 0; i < loop_limit; i++) 
		{
			StyledText newText = new StyledText(insetComp, SWT.MULTI | SWT.READ_ONLY);
			if(multiLine)
			{
				newText.setText(multi_line);
			}
			else
			{
				newText.setText(licenseArray.get(i));
			}
			FormData data = new FormData();
			if(i!=0)
			{
				data.top=new FormAttachment(myLines.get(i-1),0);
			}
			else
			{
				data.top=new FormAttachment(0,0);
			}
			data.left=new FormAttachment(0,0);
			newText.setLayoutData(data);
			myLines.add(i,newText);
			myLines.get(i).setLayoutData(data);
			StyledTextContextMenu browserMenu = new StyledTextContextMenu(shell, Install.productLicenseEn , newText);
			newText.setMenu(browserMenu.getMenu());
		}
	}

	/**
	 * Reads the file as lines and returns the lines to display. A null line becomes "!" and is
	 * dropped like an annotation. An empty line becomes one space, so blank lines are kept. Longer
	 * lines are cut at the first space at or after index 200, and the run of spaces that follows
	 * stays on the cut piece.
	 */
	private ArrayList<String> loadString(final Shell shell)
	{
		HistoryFileManager fileManager = new HistoryFileManager();
		Install.productLicenseEn.toString();
		ArrayList<String> tempArray;
		boolean fix_separator = false;
		boolean trim          = false;
		// Local limit that shadows the field, so wrapping uses 200 here.
		int max_linesize = 200;
		
		String[] licenseFileList = fileManager.loadFileStringArray(shell, licenseFile, trim, fix_separator);
		tempArray = new ArrayList<String>(0);
		
		int displace = max_linesize; // don't reshape if the line is shorter than this.
		
		for(int i = 0; i<licenseFileList.length; i++)
		{
			if(licenseFileList[i]==null)
			{
				licenseFileList[i] = "!";
			}
			if(licenseFileList[i].length()<1)
			{
				licenseFileList[i] = " ";
			}
			String temp = licenseFileList[i];
			while(temp.length() > max_linesize)
			{
				
				displace = max_linesize;
				
				// Example: for a 250-character line whose first space at or after 200 is at 205,
				// displace goes 200 to 205 to 206. A 206-character piece is added and the
				// 44-character rest is checked again. With no space after 200, the whole line
				// becomes one piece and the empty rest adds nothing.
				while(displace < temp.length() && temp.charAt(displace) != ' ')
				{	
                  displace++;
               }
				while(displace < temp.length() && temp.charAt(displace) == ' ')
				{	
                  displace++;
				}// skip over multiple spaces (preformatted text)
				String temp2 = temp.substring(0,displace);
				tempArray.add(temp2);
				// multi_line collects the same pieces as tempArray, each followed by ld.
				multi_line = multi_line + temp2+ ld;
				temp = temp.substring(displace, temp.length());
			}
			
			// Only the final remainder is tested for the '!' prefix, so pieces already cut from a
			// long line are kept even if the line began with '!'.
			if((temp.length() > 0) && (temp.charAt(0) != '!'))
			{// lines starting with '!' are annotations and are not displayed
				tempArray.add(temp);
				multi_line = multi_line + temp+ ld;
			}
		}
		Guilog.out_println("tempArray length=" + tempArray.size() );
	
		return tempArray; // successful return
	}
}
