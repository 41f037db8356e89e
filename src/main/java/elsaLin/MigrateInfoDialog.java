/*
 * Shows a list of message lines in a resizable dialog that has a read-only text box and a Close
 * button. open stores the lines, the log-mode flag and an activity log file, then hands an OpenJob
 * to DialogForThread.open; the job builds the shell and calls createContents. createContents first
 * fills the box with box_size rows of wide placeholder characters and packs the shell to that
 * size, and only then swaps in the real text. The dialog size therefore depends on box_size, not
 * on the message. In log mode the box scrolls and uses a white background with Courier New;
 * otherwise it takes its parent's background and uses Arial.
 */
package elsaLin;

import dialogues.DialogArea;
import dialogues.DialogForThread;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import menus.StyledTextContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/***************************
 * MigrateInfoDialog
 * 
 * DIALOG
 * 
 */
public class MigrateInfoDialog  extends DialogForThread  {
	/**
	 * Prefix for the Guilog trace lines written by open.
	 */
	private static final String _classStr = "MigrateInfoDialog";
	private HistoryFileManager historyManager;
	private Shell pShell;
	private ArrayList<TreeData> selectedList = new ArrayList<TreeData>(0);
	private ArrayList<String> message = null;
	/**
	 * True selects the scrollable log view with the Courier New font; false selects the plain
	 * Arial view.
	 */
	private boolean log_text = false;
	private String courierFont = "Courier New";
	private String arialFont = "Arial";
	private int textFontSize = 9;
	/**
	 * Created in createContents and released by a FontDisposeListener when the dialog shell is
	 * disposed.
	 */
	private FontResource textFont = null;
	/**
	 * Passed to the text box's context menu.
	 */
	private File activityLogFile = null;
	
	
	/*************
	 * CONSTRUCTOR
	 */
	public MigrateInfoDialog( Shell parent, int style, String title ) {
		super(parent,style);
		this.pShell = parent;
		setText(title);
	}
	

	/*******************
	 * SET MESSAGE
	 */
	public void setMessage( ArrayList<String> message )
	{
		this.message = message;
	}
	
	
	/*******************
	 * GET MESSAGE
	 */
	public ArrayList<String> getMessage()
	{
		return this.message;
	}
	
	
	/********
	 * OPEN
	 */
  public void open( File i_activityLogFile, boolean i_log_text, ArrayList<String> i_message, final int box_size )
  {
  	String prefixStr = _classStr+"::open:: ";
  	
  	Guilog.out_println( prefixStr+"ENTER" );
  	
  	
  	// Assemble parameters
  	this.setMessage( i_message );
  	this.log_text = i_log_text;
  	this.activityLogFile = i_activityLogFile;

  	
  	// Construct layout and open
  	class OpenJob implements Runnable{
  		
  		public void run(){
    		// If the parent shell is already gone, nothing is built and the dialog never appears.
    		if( getParent().isDisposed() ) {
    			Guilog.out_println( prefixStr+"getParent().isDisposed() == true; EXIT" );
    		  return;
    		}

    		Display display = getParent().getDisplay();
    		// Child of the parent shell, keeping the caller's style and adding minimize and
    		// maximize buttons.
    		final Shell shell = new Shell( getParent(), getStyle() | SWT.MIN | SWT.MAX );
    		// Registered so getDialogShell returns this shell when the context menu is built.
    		setDialogShell( shell );
    	  ImageResource image = new ImageResource( display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp" );
        shell.setImage( image.getResource() );
        // The icon image is released together with the shell.
        shell.addDisposeListener( new ImageDisposeListener( image ) );

  			shell.setText( getText() );
    		createContents(shell, display, box_size );
  	  }
  	}
  	OpenJob job = new OpenJob();
  	super.open( job );

  	Guilog.out_println( prefixStr+"EXIT" );
  }
  

  /************************
   * CANCEL SELECTED
   */
  public void cancelSelected()
  {
  	// Does nothing; the only way to close is the Close button or the window frame.
  	return;
  }
	
	
	/*******************
   * CREATE CONTENTS
   */
  private void createContents( final Shell   iShell,
  		                         final Display display,
  		                         final int box_size )
  {
    // Modify shell settings
    FillLayout shellLayout = new FillLayout();
    iShell.setLayout(shellLayout);
    
  	// Font height is used as the text margin
    GC gc = new GC( iShell );
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();
    int fontHeight = fm.getHeight();
        
    // Create container
    final DialogArea container = new DialogArea( iShell, SWT.NONE );

    // Construct form layouts
    FormLayout form = new FormLayout();
    form.marginWidth = 5;
    form.marginHeight = 5;
    form.spacing = 10;
    container.setLayout( form );
        
    // CONTR::01 > Top-level group
    Group topGroup = new Group(container,SWT.NONE);
    topGroup.setEnabled(true);
    topGroup.setVisible(true);
    FormLayout topGroupFormLayout = new FormLayout();
    topGroupFormLayout.marginHeight = 0;
    topGroupFormLayout.marginWidth = 0;
    topGroupFormLayout.spacing = 5;
    topGroup.setLayout(topGroupFormLayout);

    // CONTR::0101 > Top text combo
    Composite topTextCombo = new Composite(topGroup,SWT.NONE);
    FormLayout topTextComboLayout = new FormLayout();
    topTextComboLayout.marginWidth = 5;
    // A margin of one font height pads the text box above and below by one line.
    topTextComboLayout.marginHeight = fontHeight;
    topTextCombo.setLayout(topTextComboLayout);

    StyledText infoBox = null;
    // In log mode the box gets scroll bars and can be resized; otherwise it is a bare multi-line
    // label-like box.
    if( log_text == false )
      infoBox = new StyledText( topTextCombo, SWT.READ_ONLY | SWT.MULTI );
    else
      infoBox = new StyledText( topTextCombo, SWT.V_SCROLL | SWT.H_SCROLL | SWT.RESIZE | SWT.READ_ONLY | SWT.MULTI );
    infoBox.setEnabled( true );
    if( log_text == true ) {
    	infoBox.setBackground( getParent().getDisplay().getSystemColor(SWT.COLOR_WHITE) );
  		textFont = new FontResource( Display.getCurrent(), this.courierFont, textFontSize, SWT.NONE );
  		infoBox.setFont( textFont.getResource() );
    } else {
    	infoBox.setBackground( topTextCombo.getBackground() );
  		textFont = new FontResource( Display.getCurrent(), this.arialFont, textFontSize, SWT.NONE );
  		infoBox.setFont( textFont.getResource() );
    }
    
    // The text font reference is released when the shell is disposed.
    iShell.addDisposeListener( new FontDisposeListener( textFont ) );
    
    // CONTR::0102 > Bottom-level subcomposite
    Composite bottomComp = new Composite(container,SWT.NONE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginHeight = 0;
    bottomCompLayout.marginWidth = 0;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);

    // CONTR::010201 > Close
    final Button closeButton = new Button(bottomComp, SWT.PUSH);
    closeButton.setText("   &Close   ");
    closeButton.setVisible(true);
    closeButton.setEnabled(true);

    
    // CONTR::01 > FormData assignments
    FormData topGroupData = new FormData();
    topGroupData.left = new FormAttachment(0);
    topGroupData.right = new FormAttachment(100);
    topGroupData.top = new FormAttachment(0,0);
    topGroup.setLayoutData(topGroupData);

    // CONTR::02 > FormData assignments
    FormData bottomCompData = new FormData();
    bottomCompData.left = new FormAttachment(0,0);
    bottomCompData.right = new FormAttachment(100,0);
    // The bottom row is attached 5 pixels below the top group, so the Close button always sits
    // under the text.
    bottomCompData.top = new FormAttachment( topGroup, 5 );
    bottomComp.setLayoutData(bottomCompData);

    // CONTR::0101 > FormData assignments
    FormData topTextComboData = new FormData();
    topTextComboData.left = new FormAttachment(0,0);
    topTextComboData.right = new FormAttachment(100,0);
    topTextComboData.top = new FormAttachment(0,0);
    topTextCombo.setLayoutData(topTextComboData);

    FormData infoBoxData = new FormData();
    infoBoxData.left = new FormAttachment(0,0);
    infoBoxData.right = new FormAttachment(100,0);
    infoBoxData.top = new FormAttachment(0,0);
    infoBox.setLayoutData(infoBoxData);

    // CONTR::01020101 > FormData assignments
    FormData closeButtonData = new FormData();
    // Pins the Close button to the bottom-right corner of its row.
    closeButtonData.bottom = new FormAttachment(100, 0);
    closeButtonData.right  = new FormAttachment(100, 0);
    closeButton.setLayoutData( closeButtonData );
    
    
    
    //
    // INITIALIZE TEXT
    //
		String tempMsg = "\n";
		
		int maxSize0 = 0;
		int maxSize1 = 120;
    for( int j=0; j<message.size(); j++ ) {
    	if( message.get(j).length() > maxSize1 )
    		maxSize0 = message.get(j).length();

  		tempMsg += message.get(j)+"\n";
  	}
    if( maxSize0 == 0 )
    	maxSize0 = maxSize1;
    // maxSize0 ends up as maxSize1, so every sizing row is 120 characters wide.
    maxSize0 = maxSize1;

		// Placeholder text sizes the dialog before the real message is set
		String temp0 = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		temp0 = temp0.substring( 0, maxSize0 );
		temp0 = temp0 + "\n";
		String temp1 = "";
		// A box_size of zero or less leaves temp1 empty, so the box is sized for no text.
		for( int i=0; i<box_size; i++ )
			temp1 = temp1 +temp0;

		infoBox.setText(temp1);
		
		
    //
    // INITIALIZE DIALOG
    //
		Point cSize = container.superComputeSize( SWT.DEFAULT, SWT.DEFAULT, true );
		container.setPrefSize( cSize );
		iShell.pack( true );

		// Swapping in the real message after packing does not resize the shell.
		infoBox.setText(tempMsg);
    
		
    //
    // MENU
    //
		final StyledTextContextMenu browserMenu = new StyledTextContextMenu( getDialogShell(), activityLogFile, infoBox );
		infoBox.setMenu( browserMenu.getMenu() );
    
  	
  	//
  	// EVENT HANDLER FOR CLOSE BUTTON
  	//
    closeButton.addSelectionListener( new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
      	// Disposing the shell also fires its dispose listeners, which release the font and the
      	// icon image.
      	iShell.dispose();
      }
    });
    
  	return;
  }
}
