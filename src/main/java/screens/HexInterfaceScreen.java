/*
 * Shows up to a page of text records in a read-only hex browser window. openArray or openArray2
 * checks the input and calls loadFromArray, which turns each record into four rows (characters,
 * zone, numeric, bar) in sourceArray. commonOpen or commonOpen2 then creates fonts in setColors
 * and builds the window in createContents. createContents calls loadText, which copies one page of
 * rows through loadScreenArray and creates a numbered StyledText pair for each row. The scroll bar
 * and mouse-wheel handlers map the bar position to a row index and move the green focus highlight
 * through procResetFocusColor and procScreenFocus. Closing the shell frees the fonts and the icon
 * through disposeResources.
 */
package screens;

import dialogues.AcceptDialog;
import dialogues.DialogArea;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.HexLineFormat;
import miraTro.HexLineObject;

import run.CursorShape;
import run.Install;
import run.ProgressLoopFlag;
import run.TroubleWidget;

import runWithProgress.ProgressWait2c;

public class HexInterfaceScreen extends Dialog {

	//public variables
	static public char horizontal_tab = (char)0x9;
	/**
	 * line_feed and crt are replaced by spaces in the character row built by loadFromArray, so
	 * each record's text stays on one screen line.
	 */
	static public char line_feed = (char)0xa;
	static public char crt = (char)0xd;
	static public char stx = (char)0x2;
	static public char etx = (char)0x3;
	static public char superscript = (char) 0x90;
	static public char postscript = (char) 0x80;

	//private variables
	private static final String fontName="Courier new";
	private static final int fontHeight = 10;
	private static final int fontSize = 11; 

	/**
	 * Index of the first record on the current screen. It is clamped in loadScreenArray to the
	 * range 0 through records minus pageSize.
	 */
	private int    lscreen = 0;
	/**
	 * Focus row index within the screen rows, with four rows per record. A record number is
	 * line_focus / inner_loop + 1.
	 */
	private int    line_focus = 0;
	/**
	 * Scroll bar position of the focus row, recomputed as row index times lPixels.
	 */
	private int    bar_focus = 0;
	private int    save_lscreen = 0;
	/**
	 * Maximum number of records accepted and shown on one screen. loadFromArray lowers it to the
	 * input size, and createContents sets it to 1 for a single record.
	 */
	private int    pageSize = 64;
	/**
	 * Used with inner_loop to size the placeholder rows that give the shell its initial packed
	 * size.
	 */
	private int    onePage = 5;
	private int    lastPageTest = 0;
	private int    sc1_direction = 0;

	private final static int gap = 0;
	private static int max_screen_lines = 40000;
	/**
	 * Number of screen rows per record: characters, zone, numeric and bar.
	 */
	private int    inner_loop = 4;
	private int    outer_loop = 0;
	private int    screenArray_size = 0;
	/**
	 * Scroll bar units per screen row. procScrollLine divides the bar selection by it to find the
	 * focused row.
	 */
	private int    lPixels = 0;
	private int    yMaxBar = 0;
	/**
	 * Guards the scroll bar listener against re-entry while focus is being moved by code.
	 */
	private boolean allow_updates = false;
	private boolean allow_8bits = false;

	private static final String buttonFontName="Arial";
	private static final int buttonFontSize = 10;
	private static final String tipFontName="Arial";
	private static final int    moreFontSize = 10;
	private static final int    tipFontSize = 10;

	/**
	 * Text row widgets, one per screen row, indexed in parallel with myNumbs and screenArray.
	 */
	private ArrayList<StyledText> myLines;
	private ArrayList<StyledText> myNumbs;
	private Font buttonFont;
	private Font tipFont;
	private Font moreFont;
	private static Color white   ; 
	private static Color black   ;    
	private static Color green   ;    
	private static Color blue    ; 
	private static Color red     ;   
	private static Color magenta ; 
	private static Color yellow  ; 
	private Font defaultFont;
	private Image _image;

	private final Display display;
	private final Shell shell;

	private boolean         accepted = false;
	private boolean         integer  = false;
	private String         inputFile;
	/**
	 * Four entries per record, in the order characters, zone, numeric, bar. changeArray holds one
	 * change flag per entry and staticArray holds a copy of the same rows.
	 */
	private ArrayList<String>  sourceArray;
	private ArrayList<Boolean> changeArray;
	private ArrayList<String>  staticArray;
	/**
	 * Rows of the current screen only, sliced from sourceArray by loadScreenArray. scrnumArray and
	 * scrchgArray hold the matching sequence labels and change flags.
	 */
	private ArrayList<String>  screenArray;
	private ArrayList<String>  scrnumArray;
	private ArrayList<Boolean> scrchgArray;
	private ArrayList<String>  userArray;
	private boolean internal_mode = false;
	/**
	 * Scratch references to the most recently created or updated row widgets, reused by loadText
	 * and redrawScreen.
	 */
	private StyledText newText ;
	private StyledText newNumbs;

	private int maximum_lent = 0;
	/**
	 * Set after a wheel-driven focus move so that the next scroll bar selection event is ignored.
	 */
	private boolean after_scroll = false;
	private ScrollBar vBar1;
	private Label moreMsg;
	private Label infoMsg;

	private String objectId = "";
	private String fullPath = ""; //full file name

	//=================================================================================================
		public HexInterfaceScreen(Shell parent, boolean i_allow_updates, boolean i_allow_8bits) {

			// Only the shell, icon and title are prepared here. Fonts and widgets are created
			// later by setColors and createContents, so one of the open methods must be called
			// before the window is usable.
			super(parent );

			DirectoryDialog fileDialog = new DirectoryDialog(parent, SWT.OPEN); 
			display = Display.getCurrent();
			newText = null;
			shell = new Shell(parent, 
					SWT.SHELL_TRIM | SWT.BORDER); 

			_image = new Image(display, Install.imagesDir.getPath()+File.separator+"editor_icon_64.bmp" ); 
	        shell.setImage(_image);

			allow_updates = i_allow_updates;
			allow_8bits   = i_allow_8bits;

			String title = " Hex Browser";

			shell.setText("IBM Migration Utility Explorer Version 3.1(64bit)"+title);

			vBar1 = null;

		}

	//=================================================================================================
		public ArrayList<String> openArray(  ArrayList<String> i_array )
	{

		// The input is rejected with a message when it is null, empty, or longer than pageSize (64
		// before any clamping). In each of these cases the window is not opened.
		if ( i_array == null ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is null." );
			return null;
		}

		if ( i_array.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is empty." );
			return null;
		}

		if ( i_array.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is empty." );
			return null;
		}

		if ( i_array.size() > pageSize ) {
			TroubleWidget.open( "HexInterfaceScreen: limit number of lines to "+pageSize+"." );
			return null;
		}

		// The local infoMsg hides the label field of the same name. It only builds the header text
		// stored in objectId.
		String infoMsg = "Read Only Mode: ";

		objectId = infoMsg+" Displaying "+i_array.size()+" records."; 
		inputFile = "ArrayList";

		// The caller's list is copied into userArray, so the loaded rows do not depend on later
		// changes to i_array.
		userArray = new ArrayList<String>(0);
		for ( int i=0; i< i_array.size(); i++ ) {
			userArray.add( i_array.get(i) );
		}

		loadFromArray( userArray );
		// loadFromArray skips null entries. An input made only of nulls therefore gives an empty
		// sourceArray, and it is rejected here before any widgets are built.
		if ( sourceArray.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array has no non-null entries." );
			return null;
		}
		commonOpen();

		// The method returns null both on rejection and after the window has been shown and
		// closed.
		return null;
	}

	//=================================================================================================
		public boolean commonOpen() {
			return commonOpen(true);
		}

	//=================================================================================================
		public boolean commonOpen(boolean doEventLoop) {

			// Fonts are allocated on each call, and disposeResources frees only one set. This
			// method is therefore expected to run once per instance.
			setColors();

			shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
			String message = "Loading "+inputFile; 
			// A separate thread shows a loading indicator while createContents builds the widgets.
			// The finally block stops it even if building throws.
			ProgressLoopFlag  stopFlag = new ProgressLoopFlag ();
			ProgressWait2c job = new ProgressWait2c(stopFlag, message);
			Thread progress = new Thread(job);
			progress.start();

			try {
				createContents(shell,display);
			} finally {
				job.stopJob();
			}
			shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());

			shell.open();

			// With doEventLoop false the window is left open and control returns at once, so the
			// caller must run the SWT event loop itself.
			if ( doEventLoop == false ) {
				return accepted;
			}
			

			// Standard SWT modal loop: it dispatches events until the shell is disposed by the
			// Exit button, the close event or another dispose.
			while (!shell.isDisposed() ) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

			return accepted;
		}

	//=================================================================================================
		public ArrayList<String> openArray2(  ArrayList<String> i_array, String i_fullPath, boolean doEventLoop ) {

		// fullPath is stored before validation, so the header tooltip set in createContents shows
		// it even though the title is set only after the checks pass.
		fullPath  = i_fullPath; 
		if ( i_array == null ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is null." );
			return null;
		}

		if ( i_array.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is empty." );
			return null;
		}

		if ( i_array.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array is empty." );
			return null;
		}

		if ( i_array.size() > pageSize ) {
			TroubleWidget.open( "HexInterfaceScreen: limit number of lines to "+pageSize+"." );
			return null;
		}

		// The title is built from the file name and the name of its parent directory. For example,
		// a full path ending in src/a.txt gives "Edit: " plus separator plus "src/a.txt".
		String filePath = Install.inputfileName(fullPath); 
		String tempDir = Install.inputPathDrop(fullPath); 
		filePath = Install.inputfileName(tempDir)+File.separator+filePath; //result: source/filename
		shell.setText( "Edit: "+File.separator+filePath+" Hex Browser" );

		String infoMsg = "Read Only Mode: ";

		objectId = infoMsg+" Displaying "+i_array.size()+" records."; 
		inputFile = "ArrayList";

		userArray = new ArrayList<String>(0);
		for ( int i=0; i< i_array.size(); i++ ) {
			userArray.add( i_array.get(i) );
		}

		loadFromArray( userArray );
		if ( sourceArray.size() == 0 ) {
			TroubleWidget.open( "HexInterfaceScreen: input string array has no non-null entries." );
			return null;
		}
		commonOpen2( doEventLoop );

		// Unlike openArray, this returns the input list after the window is built. When
		// doEventLoop is false that happens before the user has closed the window.
		return i_array;
	}

	//=================================================================================================
	public boolean commonOpen2() {
		return commonOpen(true);
	}

	//=================================================================================================
	public boolean commonOpen2( boolean doEventLoop ) {

		setColors();
		createContents(shell,display);
		shell.open();

		if ( doEventLoop == false ) {
			return accepted;
		}

		while (!shell.isDisposed() ) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return accepted;
	}

	//=================================================================================================
		public void setColors() {
	        // These are display system colors, so they are not disposed in disposeResources. Only
	        // the fonts and the icon created here and in the constructor are freed there.
	        white   = display.getSystemColor(SWT.COLOR_WHITE);
			black   = display.getSystemColor(SWT.COLOR_BLACK);      
			green   = display.getSystemColor(SWT.COLOR_GREEN);      
			blue    = display.getSystemColor(SWT.COLOR_BLUE);    
			red     = display.getSystemColor(SWT.COLOR_RED);     
			magenta = display.getSystemColor(SWT.COLOR_MAGENTA);   
			yellow  = display.getSystemColor(SWT.COLOR_YELLOW); 

			buttonFont  = new Font(getParent().getDisplay(), buttonFontName,buttonFontSize, SWT.BOLD ) ;
			tipFont     = new Font(getParent().getDisplay(), tipFontName   ,tipFontSize   , SWT.NONE ) ;
			moreFont    = new Font(getParent().getDisplay(), tipFontName   ,moreFontSize  , SWT.NONE ) ;
			
			defaultFont = new Font(getParent().getDisplay(), fontName      ,fontSize , SWT.NONE);
	        shell.setImage(_image);

			return;
		}

	//=================================================================================================
	private boolean createContents(final Shell shell, Display display ) {
		
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		//====================top container
		final DialogArea container = new DialogArea(shell, SWT.NONE); //dialog 
		FormLayout layout = new FormLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);

		Composite topComp = new Composite(container, SWT.NONE); //top Comp
		FormLayout topCompLayout = new FormLayout ();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		Button questionButton = new Button (topComp, SWT.FLAT ); //help button
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		// The help icon belongs to this button and is disposed with it. The shell icon _image is
		// freed separately in disposeResources.
		final Image qimage = new Image(display, Install.imagesDir.getPath()+File.separator+"HelpIcon.png" ); 
		questionButton.setImage( qimage );
		questionButton.addDisposeListener(
				new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						qimage.dispose();
					}
				}
				);

		Label pathName = new Label(topComp,SWT.BOTTOM); //ouput file name
		// objectId is passed through Install.inputfileName and then shown as the header text. The
		// full path appears only as the tooltip.
		pathName.setText( Install.inputfileName(objectId) );
		pathName.setVisible(true);
		pathName.setEnabled(true);
		pathName.setFont(tipFont);
		pathName.setToolTipText( fullPath );
		pathName.setForeground(black);

		//==========================Middle container
		DialogArea middleComp = new DialogArea(container, SWT.NONE); //middle Comp
		FillLayout middleCompLayout = new FillLayout ();
		middleComp.setLayout(middleCompLayout);

		final ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI );
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		// The scroll bars must always exist, because vBar1 is read from sc1 later and its maximum
		// is used to compute lPixels.
		sc1.setAlwaysShowScrollBars(true); //false: sc1 vBar1 will not be rendered. 

		final Composite insetComp = new Composite(sc1, SWT.BORDER); //scroll all text
		sc1.setContent(insetComp);

		insetComp.setBackground(white);
		insetComp.setForeground(black);
		insetComp.setFont(defaultFont);

		FormLayout insetCompLayout = new FormLayout ();
		insetCompLayout.marginHeight  = 5;
		insetCompLayout.marginWidth   = 5;
		insetCompLayout.spacing       = 0;
		insetComp.setLayout(insetCompLayout);

		//======================Bottom container
		final Composite bottomComp     = new Composite(container, SWT.WRAP ); //bottom Comp
		FormLayout bottomCompLayout = new FormLayout ();
		bottomCompLayout.marginHeight      = 10;
		bottomCompLayout.marginWidth       = 10;
		bottomCompLayout.spacing           = 5;
		bottomComp.setLayout(bottomCompLayout);

		moreMsg = new Label(bottomComp, SWT.WRAP | SWT.RESIZE); // report the number of lines loaded
		moreMsg.setText("Initial Load      ");
		moreMsg.setVisible(true);
		moreMsg.setEnabled(true);
		moreMsg.setFont(moreFont);
		moreMsg.setForeground(blue);


		infoMsg = new Label(bottomComp, SWT.WRAP | SWT.RESIZE); //report the focus line number
		// The label is first filled from large placeholder counters so that shell.pack gives it
		// room for long status texts. The counters are then reset to zero before any real rows
		// exist.
		lscreen         = 99999998;
		line_focus      = 998;
		procSetInfoMsg();

		lscreen           = 0;
		line_focus      = 0;
		infoMsg.setVisible(true);
		infoMsg.setEnabled(true);
		infoMsg.setFont(moreFont);
		infoMsg.setForeground(red);

		Button exitButton = new Button(bottomComp, SWT.CENTER ); //exit
		exitButton.setText("  &Exit  ");
		exitButton.setToolTipText("Exit without any action.");
		exitButton.setFont(buttonFont);
		exitButton.setForeground(blue);
		

		//=================================================================================================
		FormData topCompData = new FormData ();
		topCompData.left   = new FormAttachment(0, 0);
		topCompData.top    = new FormAttachment(0, 0);
		topCompData.right  = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);

		FormData questionButtonData = new FormData ();
		questionButtonData.left   = new FormAttachment(0, 0);
		questionButtonData.top    = new FormAttachment(topComp, 10, SWT.TOP);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText( "Click on button for help." );

		FormData pathData = new FormData ();
		pathData.left   = new FormAttachment( questionButton, 5);
		pathData.top    = new FormAttachment( topComp, 20, SWT.BOTTOM);
		pathName.setLayoutData(pathData);

		FormData middleCompData = new FormData ();
		middleCompData.left   = new FormAttachment(0, 0);
		middleCompData.top    = new FormAttachment( topComp, 0);
		middleCompData.right  = new FormAttachment(100, 0);
		middleCompData.bottom = new FormAttachment( bottomComp, 0);
		middleComp.setLayoutData(middleCompData);

		FormData bottomCompData = new FormData ();
		bottomCompData.left           = new FormAttachment(0, 0);
		bottomCompData.right          = new FormAttachment(100, 0);
		bottomCompData.bottom         = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData exitData = new FormData ();
		exitData.top    = new FormAttachment( middleComp, 0);
		exitData.right  = new FormAttachment(100, 0);
		exitButton.setLayoutData(exitData);

		FormData moreMsgData = new FormData ();
		moreMsgData.left   = new FormAttachment(0, 0);
		moreMsgData.top    = new FormAttachment( middleComp,  0, SWT.TOP);
		moreMsg.setLayoutData( moreMsgData );

		FormData infoMsgData = new FormData ();
		infoMsgData.left   = new FormAttachment( moreMsg, 15 );	
		infoMsgData.right  = new FormAttachment( exitButton, -15 );	
		infoMsgData.top    = new FormAttachment( middleComp,  0, SWT.TOP);
		infoMsg.setLayoutData( infoMsgData );

		//=================================================================================================
		//init the starting state of the lines with the maximum users are allowed to scroll through at once
		int initial_rows = onePage*inner_loop + 1;
		// Placeholder rows are capped at the number of source rows. For example, 3 records give 12
		// source rows, which is below 21, so 12 placeholder rows are built.
		if ( initial_rows >= sourceArray.size() ) {
			initial_rows = sourceArray.size();
		}

		// Four rows means exactly one record. Only three placeholder rows are built then, and
		// pageSize becomes 1.
		if ( initial_rows == 4 ) {
			initial_rows = 3;
			pageSize     = 1;
		}

		myLines = new ArrayList<StyledText>(initial_rows);
		// A wide line of W characters makes each placeholder row wide enough that shell.pack sizes
		// the window for full hex lines.
		String temp_text  = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		
		for ( int i=0; i<initial_rows; i++ ) {

			newText = new StyledText(insetComp, SWT.READ_ONLY  );
			newText.setText( temp_text );
			newText.setFont(defaultFont);

			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			if ( i != 0 ) {
				data.top  = new FormAttachment( myLines.get(i-1), 0 );	
			} else {
				data.top  = new FormAttachment( 0, 0 );                	
			}
			newText.setLayoutData(data);

			myLines.add( newText );

		}

		sc1.setMinSize(
				insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true)
		);

		// The preferred sizes of the middle area and the container are fixed from their current
		// contents. This keeps later row changes from resizing the packed shell.
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize);

		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);


		{
					exitButton.setSelection(true);
					exitButton.setFocus();
		}
		

		//=================================================================================================
		//	Update the text with source files.
		shell.pack();
		insetComp.setRedraw(true);
		insetComp.redraw();

		// The placeholders are disposed from last to first once the shell is packed. loadText then
		// creates the real rows in a new myLines list.
		int length = myLines.size();
		for ( int n=length-1; n>=0; n-- ) {
			myLines.get(n).dispose();
		}

		loadText(sc1,insetComp); //the main routine

		
		sc1.setVisible(true);
		procSetInfoMsg();

		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		insetComp.setRedraw(true);
		insetComp.redraw();
		
		Point size = myLines.get(0).getSize();

		//=====================================================================
		//Add listener to mouse wheel to allow for scrolling
		insetComp.addMouseWheelListener(           
				new MouseWheelListener() {
					public void mouseScrolled(MouseEvent e) {
						
						sc1_direction = 0;
						// A negative wheel count means scrolling down (direction 1) and a positive
						// one means up (direction -1). A zero count changes nothing.
						if (e.count < 0) {
							sc1_direction = 1;
						}
						if (e.count > 0) {
							sc1_direction = -1;
						}

						if ( sc1_direction == 0 ) {
							return;
						}

						// procScrollLine moves the focus to the row under the scroll bar's current
						// position, so the wheel acts through the bar state.
						if ( procScrollLine(sc1) ) {
							return;
						}

						procResetFocusColor();
						procScreenFocus( sc1, line_focus );
						after_scroll = true;
					}
				}
				);

		//=====================================================================
		//help button
		questionButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						
						// The help page is opened with the platform's default handler for HTML
						// files in the tooltip document directory.
						String helpFile = Install.toolTipDocument + File.separator+ "HexInterfaceScreen.html";
						Program.launch( helpFile );
					}
				}
				);          		

		//=====================================================================
		exitButton.addSelectionListener(

				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						accepted = false;
						shell.dispose();
					}
				}
				);

		// Fonts and the icon are freed whenever the shell is disposed, whether by Exit, the close
		// event or the caller.
		shell.addDisposeListener(
				new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						disposeResources();
					}
				}
				);

		shell.addControlListener( 
				new ControlAdapter() {
					public void controlResized( ControlEvent e) {
					}
				}
				);

		sc1.addMouseListener( 
				new MouseListener() {
					public void mouseDoubleClick(MouseEvent mouseEvent) {
					}
					public void mouseDown(MouseEvent mouseEvent) {
					}
					public void mouseUp(MouseEvent mouseEvent) {
					}
				}
				);

		vBar1 = sc1.getVerticalBar();
		// Bar units per row: for example, a maximum of 400 over 40 screen rows gives 10. The
		// screen has at least one row here, because an empty source was rejected before
		// createContents ran.
		lPixels = vBar1.getMaximum() / screenArray.size();
		yMaxBar = vBar1.getMaximum();
		SelectionListener bar1listener;
		bar1listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Selections caused while code is moving the focus, or the first one after a wheel
				// move, are ignored. This stops focus changes that scroll sc1 from starting
				// another focus move.
				if ( internal_mode == true ) {
					return;
				}

				if ( after_scroll == true ) {
					after_scroll = false;
					return;
				}
				internal_mode = true;

				if ( procScrollLine(sc1) ) {
					return;
				}

				procResetFocusColor();
				procScreenFocus( sc1, line_focus );
				after_scroll = true;
				internal_mode = false;

			}
		};
		vBar1.addSelectionListener(bar1listener);

		// Closing the window by its title bar is treated the same as Exit: accepted is false and
		// the shell is disposed.
		Listener closeListener = new Listener() {
			public void handleEvent(Event event) {
				accepted = false;
				shell.dispose();
			}
		};
		shell.addListener(SWT.Close, closeListener);

		return true;
	}

	//=================================================================================================
	private boolean procScrollLine(ScrolledComposite sc1) {
		// The row under the thumb is the selection divided by lPixels. For example, selection 95
		// with lPixels 10 gives row 9, which is the second row of the third record. The old row is
		// whitened before the new one is highlighted.
		int dead = vBar1.getSelection();
		int ymax = vBar1.getMaximum();       //vbar max
		int ymin = vBar1.getMinimum();             //0
		int tmin = vBar1.getThumb();         //thumb size
		int ydiff = ymax - tmin;             //active thumb range
		internal_mode = true;


		procResetFocusColor();
		line_focus      = vBar1.getSelection() / lPixels;
		bar_focus       = vBar1.getSelection();
		procScreenFocus( sc1, line_focus );

		if ( !internal_mode && internal_mode ) {
			internal_mode = false;
			return false;
		}

		return true;
	}

	//=================================================================================================
	private void procSetInfoMsg() {
		// For example, line_focus 9 with four rows per record gives Focus 3. On screen 0 it gives
		// Record 3, and on screen 1 with pageSize 10 it gives Record 13.
		String tempmsg =  "Screen: "+lscreen+" Focus: "+(line_focus / inner_loop + 1  );
		tempmsg = tempmsg + " Record: "+(lscreen*pageSize + line_focus / inner_loop + 1);
		infoMsg.setText( tempmsg );
	}

	//=================================================================================================
	public void procResetFocusColor() {
		// The focus index is clamped to 0 through screenArray_size - 1 before use, so a selection
		// past the last row whitens the last row instead of indexing out of range.
		int temp_focus = line_focus;
		if ( temp_focus >= screenArray_size ) {
			temp_focus = screenArray_size -1;
		}
		if ( temp_focus < 0 ) {
			temp_focus = 0;
		}
		if ( bar_focus < 0 ) {
			bar_focus = 0;
		}

		myLines.get(temp_focus).setBackground(white);
		myNumbs.get(temp_focus).setBackground(white);
		// bar_focus is set back to the scroll position of the clamped row, keeping it consistent
		// with line_focus.
		bar_focus       = temp_focus * lPixels;
	}

	//=================================================================================================
	public void procScreenFocus(ScrolledComposite sc1,int my_focus) {

		internal_mode = true;

		// The index is clamped to both the widget count and the screen row count, then to zero.
		// For example, a request for row 50 on a 40-row screen highlights row 39.
		if ( myLines.size() <= my_focus ) {
			my_focus = myLines.size()-1;
		}

		if ( screenArray_size  <= my_focus ) { 
			my_focus = screenArray_size -1;
		}

		if ( my_focus < 0 ) {
			my_focus = 0;
		}

		myLines.get(my_focus).setFocus();
		myLines.get(my_focus).setBackground(green);
		myNumbs.get(my_focus).setBackground(yellow);
		// The scrolled composite brings the focused row into view, which can move the scroll bar.
		// internal_mode is true during this so that the bar listener does not react.
		sc1.setShowFocusedControl( true );
		internal_mode = false;
	}

	//=================================================================================================

	public boolean confirmReset() {
		// Returns true only when the user answers Yes. The dialog is opened before hitYes is read.
		AcceptDialog acceptDialog = new AcceptDialog(
				shell,SWT.NONE,"Confirm Reset","There are unsaved changes. Would you like to reset anyway ?" );

		acceptDialog.open();
		return acceptDialog.hitYes();
	}

	//=================================================================================================
	private void loadScreenArray() {

		//lscreen index to the screenArray(index)
		int outer_loop = sourceArray.size() / inner_loop;
		if ( lscreen > (outer_loop - pageSize) ) {
			lscreen = (outer_loop - pageSize);
		}

		if ( lscreen <  0 ) {
			lscreen = 0;
		}

		int tempCursor = (lscreen * inner_loop);
		int tempPage   = pageSize * inner_loop;
		// The page row limit is pageSize times four, or the record count times four when pageSize
		// is larger. For example, 10 records with pageSize 64 give 40 rows.
		if ( pageSize > outer_loop ) {
			tempPage   = outer_loop * inner_loop;
		}

		int count = 0;
		screenArray = new ArrayList<String>(0);
		scrnumArray = new ArrayList<String>(0);
		scrchgArray = new ArrayList<Boolean>(0);
		//=================================================================================================
		//each record fills four screen rows: characters, zone, numeric and bar
		String e_text    = "";
		String s_text    = "";
		// Four rows are copied per pass, so sourceArray must hold a multiple of four entries,
		// which loadFromArray guarantees. All four rows of a record share one label, such as
		// "00003+0" for record 3.
		while ( tempCursor < sourceArray.size() && tempCursor < tempPage ) {

			e_text = formatSequence(tempCursor/inner_loop+1);
			s_text = e_text+"+"+"0";
			//==================incorporate line numbers ======================= 

			screenArray.add( sourceArray.get(tempCursor) );
			scrnumArray.add( s_text );
			scrchgArray.add( changeArray.get(tempCursor) );
			tempCursor++;

			screenArray.add( sourceArray.get(tempCursor) );
			scrnumArray.add( s_text );
			scrchgArray.add( changeArray.get(tempCursor) );
			tempCursor++;

			screenArray.add( sourceArray.get(tempCursor) );
			scrnumArray.add( s_text );
			scrchgArray.add( changeArray.get(tempCursor) );
			tempCursor++;

			screenArray.add( sourceArray.get(tempCursor) );
			scrnumArray.add( s_text );
			scrchgArray.add( changeArray.get(tempCursor) );
			tempCursor++;

			count = count + 4;
		}

		return;
	}
	//=================================================================================================
	private void redrawScreen() {
		//refresh the existing styled text objects from the screen arrays
		for ( int i=0; i<screenArray.size(); i++ ) {

			newText     =  myLines.get(i);
			newText.setText( screenArray.get(i) );
			newText.setRedraw(true);
			newText.setVisible(true);

			newNumbs     =  myNumbs.get(i);
			newNumbs.setTextLimit(scrnumArray.get(i).length() );
			newNumbs.setText( scrnumArray.get(i) );
			if ( scrchgArray.get(i).booleanValue() == true ) {
				newNumbs.setForeground(magenta);
			} else {
				newNumbs.setForeground(red);
			}

		}

	}

	//=================================================================================================
	private void loadText(ScrolledComposite sc1, Composite  insetComp) {

		// The screen arrays must be filled first, because every row widget below is sized and
		// labelled from them.
		loadScreenArray(); //fill the screen arrays for one page

		//======================Main allocation routine========================================== 
		//==================== Need to load screen array for sequence number
		screenArray_size = screenArray.size();
		outer_loop = screenArray.size() / inner_loop;
		// lastPageTest is the highest screen start index, floored at zero. For example, 10 records
		// with pageSize 10 give 0.
		lastPageTest = (sourceArray.size() / inner_loop) - pageSize;
		if ( lastPageTest < 0 ) {
			lastPageTest = 0;
		}

		int idx     = 0; //index
		int gap     = 0;
		int build_count = 0;

		internal_mode = true;
		myLines = new ArrayList<StyledText>(screenArray.size());
		myNumbs = new ArrayList<StyledText>(screenArray.size());
		//=====================================================================
		int j = 0;
		int i = 0;

		for ( i=0; i<outer_loop; i++ ) {  // for all records

			formatSequence(i+1); 

			for ( j=0; j<inner_loop; j++ ) {  // for the rows of one record
				idx     = (i*inner_loop)+j;
				build_count++;

				//=================================================
				newNumbs = new StyledText(insetComp, SWT.MULTI | SWT.READ_ONLY );
				newNumbs.setText(scrnumArray.get(idx) );

				if ( scrchgArray.get(idx).booleanValue() == true ) {
					newNumbs.setForeground(magenta);
				} else {
					newNumbs.setForeground(red);
				}
				newNumbs.setFont(defaultFont);
				newNumbs.setVisible(true);
				if ( j > 0 ) {
					newNumbs.setVisible(false);
				}

				boolean read_only = true;
				// Rows 1 and 2 (zone and numeric) are created as multi-line widgets, and rows 0
				// and 3 (characters and bar) as single-line ones. All of them are read-only.
				if ( j < 3 && j!=0 ) {
					read_only = false;
					newText = new StyledText(insetComp, SWT.MULTI | SWT.READ_ONLY);
				} else {
					newText = new StyledText(insetComp, SWT.SINGLE | SWT.READ_ONLY);
				}

				newText.invokeAction(
						ST.TOGGLE_OVERWRITE
						);
				newText.setText(
						screenArray.get(idx)
						);

				newText.setVisible(true);


				//===============================================================================
				FormData seq  = new FormData();
				FormData data = new FormData();

				// An 8-pixel gap is added above the first row of every record to separate records.
				// Every row is attached below the previous text row, and the first row is attached
				// to the top edge.
				gap = 0;
				if ( j==0 ) {
					gap = 8;
				}

				if ( idx != 0 ) {
					data.top  = new FormAttachment( myLines.get(idx-1), gap );	
					seq.top   = new FormAttachment( myLines.get(idx-1), gap );	
				} else {
					data.top  = new FormAttachment( 0, 0 );                	
					seq.top   = new FormAttachment( 0, 0 );                	
				}

				seq.left   = new FormAttachment( 0, 0 );
				newNumbs.setLayoutData(seq);
				data.left   = new FormAttachment( newNumbs , 5);
				newText.setLayoutData(data);
				// The text limit is set to the current length, so each row keeps the width of its
				// hex line even in overwrite mode.
				newText.setTextLimit(newText.getText().length() );
				newText.setFont(defaultFont);

				newNumbs.setTabs(0);
				newText.setTabs(0);

				// Rows are added at index idx, which equals the current list size, so the widget
				// lists stay in step with the screen arrays.
				myNumbs.add( idx, newNumbs );
				myLines.add( idx, newText );


				//disable typing of tab characters.

				newNumbs.addVerifyKeyListener(
						new VerifyKeyListener() {
							public void verifyKey(VerifyEvent e) {
								doVerifyKey(e);
							}
						});        
				newText.addVerifyKeyListener(
						new VerifyKeyListener() {
							public void verifyKey(VerifyEvent e) {
								doVerifyKey(e);
							}
						});        

			}

		}
		internal_mode = false;
	}

	//=================================================================================================
	public void doVerifyKey(VerifyEvent e) {

		// Tab keystrokes are blocked in every row so they cannot insert tab characters into the
		// fixed-width hex layout.
		if (e.keyCode == SWT.TAB) {
			e.doit = false;
		}
	}

	//=================================================================================================
	private void loadFromArray( ArrayList<String>  i_array )
	{

		String temp = "";
		sourceArray = new ArrayList<String>(0);
		staticArray = new ArrayList<String>(0);
		changeArray = new ArrayList<Boolean>(0);
		String temps = "";

		//=================================================================================================
		for ( int i=0; i< i_array.size(); i++ ) {

			// Null entries are skipped without adding rows. Empty strings become a single space,
			// so every record yields four non-empty rows from HexLineFormat.formatHex.
			temp = i_array.get(i);
			if ( temp == null ) {
				continue;
			}
			if ( temp.length()  < 1 ) {
				temp = " ";
			}
			if ( maximum_lent < temp.length() ) {
				maximum_lent = temp.length();
			}

			// formatHex splits a record into its character, zone, numeric and bar rows. The four
			// rows are appended in that order with change flags set to false, and the same rows
			// are copied into staticArray.
			HexLineFormat   hex = new HexLineFormat();
			HexLineObject   hex_obj = hex.formatHex(temp);
			
			temps = hex_obj.lchar.replace(line_feed, ' ');
			temps = temps.replace(crt, ' ');
			sourceArray.add( temps );
			sourceArray.add( hex_obj.lzone );
			sourceArray.add( hex_obj.lnum );
			sourceArray.add( hex_obj.lbar );
			changeArray.add( false );
			changeArray.add( false );
			changeArray.add( false );
			changeArray.add( false );

			staticArray.add( temps );
			staticArray.add( hex_obj.lzone );
			staticArray.add( hex_obj.lnum );
			staticArray.add( hex_obj.lbar );

			int newline = sourceArray.size();
		}

		//=================================================================================================
		//limit the page size to the number of records
		if ( pageSize > i_array.size() ) {
			pageSize = i_array.size();
		}

	}

	//=================================================================================================
	public void maximumError(  ) {

		// The limit is shown with grouping separators, so 40000 appears as "40,000". The message
		// is written to the log and also shown in a dialog.
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");
		String lines = myFormatter.format(max_screen_lines);
		String msg = "HexInterfaceScreen: File size exceeds the maximum screen limit of "+lines+". Will show the first "+lines+" lines only.";
		Guilog.out_println( msg );
		TroubleWidget.open( msg );

	}

	//=================================================================================================
	public String formatSequence(int i_seq) {

		String e_text = " ";

		// Numbers are left-padded with zeros to five characters, so 3 becomes "00003" and 123456
		// stays "123456". Zero becomes four zeros followed by a space.
		if ( i_seq != 0 ) {

			DecimalFormat myFormatter = new DecimalFormat("#######");
			e_text = myFormatter.format(i_seq);

		}

		while (e_text.length() < 5 ) {
			e_text = "0"+e_text;             
		}

		return e_text;
	}

	//=================================================================================================
	public String isInteger( String input ) {
		// The input is returned unchanged. The result is stored in the integer field: it is false
		// for an empty string or for text that Integer.parseInt rejects, including values outside
		// the int range.
		if ( input.length() < 1 ) {
			integer = false;
			return input;
		}

		try { 
			Integer.parseInt(input);
			integer = true;
			return input;
		} catch(NumberFormatException e) { 
			integer = false;
			return input;
		}

	}

	//=================================================================================================
	public void disposeResources() {

		// This runs from the shell dispose listener and frees the four fonts from setColors and
		// the shell icon from the constructor. It expects setColors to have run, so all fonts
		// exist.
		defaultFont.dispose();
		buttonFont.dispose();
		tipFont.dispose();
		moreFont.dispose();
		_image.dispose();

	}

	//=================================================================================================
	public Shell getDialogShell() {
		return shell;
	}

}
