/*
 * Shows a modal SWT dialog where the user picks the local (client) codeset for a file from a list
 * of codeset records and switches to it. A constructor stores the LocalDefaultCodeset and its
 * flags, then calls initialize. open first refuses when the file's encoding came from its header,
 * unless let_header is set. It then hands an OpenJob to the superclass; the job builds the shell
 * and calls createContents, which lays out the widgets and fills them through loadTextBoxes.
 * Switch applies the choice, writes it to the history file and stores it in result, Cancel clears
 * result, and open returns result only when a dialog shell was created.
 */
package dialogues;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

//*************************************************************************************************************
public class LocalCodesetDialog extends DialogForThread {

	private final static String _classStr = "LocalCodesetDialog"; 
	/**
	 * Directory for local codeset files; initialize creates it if it is missing.
	 */
	private String LCLprofDir = Install.getLCLCodesetDir();
	/**
	 * Path of the codeset history file. It stays empty until loadTextBoxes reads it from
	 * localDefaultCodeset, and Switch writes the chosen record to it.
	 */
	private String CodesetHistory = new String("");
	/**
	 * Offset used to inset the group from the left and right edges of the container.
	 */
	private final int  gap=10;

	/**
	 * Chosen codeset name. It is null after initialize and after a cancel, and Switch sets it.
	 */
	private String result;
	private String message;
	private HistoryFileManager historyManager;
	/**
	 * Set to true by initialize; only the accessors below read or write it.
	 */
	private boolean enableFlag;
	private boolean autoclose;		//used to close the dialog after switching the codeset
	
	private Shell g_parent;
	private Shell shell;
	private Composite bottomComp;
	private Group ftpgroup;
	private Combo LCLcodesetCombo;

	private Button actionButton;

	private Label LCLcodesetLabel;
	private LocalDefaultCodeset localDefaultCodeset;
	/**
	 * Combo text captured at the end of loadTextBoxes, or an empty string when there were no
	 * records.
	 */
	private String originalCodeset = "";
	private boolean warning_on = false;	  // ask for confirmation before reloading the file with another encoding
	private boolean let_header = false;	  // allows changing encodings that are stored in the file header
	/**
	 * Created only in open when a LocalDefaultCodeset is present and let_header is false, so the
	 * Switch header check is skipped in every other case.
	 */
	private LocalFilesCodeset localFilesCodeset = null;
	private String encoding = "";
	private String encodingCredentials = "";
	/**
	 * Name and credentials joined by one space, such as a name, a blank and then the credentials
	 * string.
	 */
	private String file_encoding = "";

	/**
	 * Does not call initialize, so historyManager stays null unless initialize runs before the
	 * dialog is used.
	 */
	public LocalCodesetDialog(Shell parent, int style) {
		super(parent, style);	
		g_parent = parent;
	}	
	
	/**
	 * Uses a titled, bordered, closable, application-modal shell, with warning_on and let_header
	 * left false.
	 */
	public LocalCodesetDialog( Shell parent, LocalDefaultCodeset i_codeSet ) {
		this(parent, SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL );
		g_parent = parent;
		localDefaultCodeset = i_codeSet;
		initialize();
	}

	public LocalCodesetDialog( Shell parent, LocalDefaultCodeset i_codeSet , boolean i_warning ){
		this(parent, SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL );
		g_parent = parent;
		localDefaultCodeset = i_codeSet;
		warning_on = i_warning;

		initialize();
	}

	/**
	 * The only constructor that can set let_header, which turns off both header checks.
	 */
	public LocalCodesetDialog( Shell parent, LocalDefaultCodeset i_codeSet, boolean i_warning , boolean i_letheader){
		this(parent, SWT.TITLE | SWT.BORDER | SWT.CLOSE | SWT.APPLICATION_MODAL );
		g_parent = parent;
		localDefaultCodeset = i_codeSet;
		warning_on = i_warning;
		let_header = i_letheader;
		initialize();
	}
	
	/**
	 * Resets the result and the widget references so one instance can be rebuilt on a later open.
	 */
	public void initialize() {
		result = null;
		this.setText("Client System Encoding(Codeset) Selection Dialog");
		this.setEnableFlag(true);
		ftpgroup = null;
		bottomComp = null;

		LCLcodesetCombo = null;

		LCLcodesetLabel = null;
		shell = null;
		historyManager = new HistoryFileManager();
		
		// be sure the local codeset directory exists
		File tempfile = new File(LCLprofDir);
		Install.createPath(tempfile);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}

	//************************************************************
	// "result" is set to null in the initialize method and when the dialog is canceled.
	//*************************************************************************************************************
	public String open(final boolean i_autoclose) {	
		final String prefixStr = "LocalCodesetDialog::open:: ";
		
		Guilog.out_println("LocalCodesetDialog::open:: ENTER");
		// Reads the file's stored credentials before any UI is built, so a header-bound encoding
		// can end the call early.
		if ( localDefaultCodeset != null && !let_header) {
			Guilog.out_println("LocalCodesetDialog::open:: localDefaultCodeset.getInFile()==" + localDefaultCodeset.getInFile());
			localFilesCodeset = new LocalFilesCodeset(this.shell,localDefaultCodeset.getInFile());
			encoding = localFilesCodeset.getFileCredentials().LCL_codeset_name; 
			encodingCredentials = localFilesCodeset.getFileCredentials().LCL_codeset_credentials;
			file_encoding = encoding + " " + encodingCredentials;
			Guilog.out_println("LocalCodesetDialog::open:: encoding==" + encoding);
			// An origin of "h" means the encoding came from the file header; open then shows a
			// message and returns null without building the dialog.
			if ("h".equals(localFilesCodeset.getFileCredentials().LCL_codeset_origin)) {
				TroubleWidget.open("LocalCodesetDialog::open::  Encoding is in file header, change is not permited.");
				return null;
			}
			
		}
		// Builds the shell and contents when the superclass runs it; it reads i_autoclose through
		// the enclosing method's final parameter.
		class OpenJob implements Runnable {

			@Override
			public void run() {
				// If the parent is already gone, no shell is made, and open then returns null
				// unless a dialog shell was set earlier.
				if ( getParent().isDisposed() ) {
					Guilog.out_println("LocalCodesetDialog::open:: getParent().isDisposed() == true; EXIT");
					return ;
				}
				
				Shell parent = getParent();
				Display display = parent.getDisplay();
				Shell shell = new Shell(parent, getStyle());
				// Must come before createContents, because loadTextBoxes calls getDialogShell() to
				// set the default button.
				setDialogShell(shell);
				
				ImageResource image = new ImageResource( display, Install.imagesDir.getPath() +
							  File.separator + "logo_mini_icon_64.bmp" );
				shell.setImage(image.getResource());
				// Frees the icon image when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));		
			   
				shell.setText( getText() );
				// Stored before the listeners exist so that Switch reads the value given to this
				// open call.
				autoclose = i_autoclose;
				createContents(shell, display);
			}
		}
		   
		// call super with job
		OpenJob openJob = new OpenJob();
		super.open(openJob);
		
		String rval = null;
		// With no dialog shell, the result is ignored and null is returned.
		if (getDialogShell() != null ) {
			rval = getResult();
		}
		
		Guilog.out_println("LocalCodesetDialog::open:: EXIT");

		return rval;
	}

	//*************************************************************************************************************
	/**
	 * Creates the dialog's contents
	 * 
	 * @param shell
	 *            the dialog window
	 */
	private void createContents(Shell shell, Display display) {
	
		// Find out what the default font width/height is. Grabs the first default font and find average width,
		// so if using Mac the font may not specify like it does on Linux
		GC gc = new GC(shell);   
		// The metrics are read before the GC is disposed; the width and height found are only
		// logged.
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("ConnectDialogLCL: average font width: " + fontWidth);

		int fontHeight = fm.getHeight();
		Guilog.out_println("ConnectDialogLCL: font height: " + fontHeight);

		// Makes the single DialogArea fill the whole shell.
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		form.spacing = 0;		// turn off default spacing between widgets within this container (default is 5)
		container.setLayout(form);

		// group for Local computer entries
		ftpgroup = new Group(container, SWT.NONE);
		FormLayout ftpgroupFormLayout = new FormLayout();
		ftpgroupFormLayout.marginWidth = 10;
		ftpgroupFormLayout.marginHeight = 10;
		ftpgroupFormLayout.spacing = 10;
		ftpgroup.setLayout(ftpgroupFormLayout);
		ftpgroup.setEnabled(true);

		LCLcodesetLabel = new Label(ftpgroup, SWT.NONE);
		LCLcodesetLabel.setText("Local Codeset: ");
		LCLcodesetLabel.setVisible(true);
		LCLcodesetLabel.setEnabled(true);

		LCLcodesetCombo = new Combo(ftpgroup, SWT.NONE);
		LCLcodesetCombo.setEnabled(true);
		LCLcodesetCombo.setVisible(true);

		bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		
		ImageResource qimage = 
				new ImageResource( display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png" );
		questionButton.setImage(qimage.getResource());
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));
	
		// Button Labels
		actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText("  &Switch  ");
		actionButton.setVisible(true);
		actionButton.setEnabled(true);

		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("  &Cancel  ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
				
		// form layout data
		// group for Local entry data
		FormData ftpgroupData = new FormData();
		ftpgroupData.left = new FormAttachment(0, gap);
		ftpgroupData.right = new FormAttachment(100, -gap);
		ftpgroupData.top = new FormAttachment(0);
		ftpgroup.setLayoutData(ftpgroupData);

		FormData LCLcodesetLabelData = new FormData();
		LCLcodesetLabelData.left = new FormAttachment(0);
		// Centres the label vertically on the combo instead of aligning its top edge.
		LCLcodesetLabelData.top = new FormAttachment(LCLcodesetCombo, 0, SWT.CENTER);
		LCLcodesetLabel.setLayoutData(LCLcodesetLabelData);

		FormData LCLcodesetData = new FormData();
		// The combo starts at the label's right edge and stretches to the group's right side.
		LCLcodesetData.left = new FormAttachment(LCLcodesetLabel);
		LCLcodesetData.right = new FormAttachment(100);
		LCLcodesetData.top = new FormAttachment(0);
		LCLcodesetCombo.setLayoutData(LCLcodesetData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		// The button strip sits directly under the group and takes the rest of the height.
		bottomCompData.top = new FormAttachment(ftpgroup, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(0);
		cancelButtonData.bottom = new FormAttachment(100);
		cancelButtonData.right = new FormAttachment(100);
		cancelButton.setLayoutData(cancelButtonData);

		FormData actionButtonData = new FormData();
		// Places Switch immediately left of Cancel, which is pinned to the right edge.
		actionButtonData.right = new FormAttachment(cancelButton);
		actionButtonData.top = new FormAttachment(0);
		actionButtonData.bottom = new FormAttachment(100);
		actionButton.setLayoutData(actionButtonData);

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.bottom = new FormAttachment(100, 0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
		
		// Thirty wide characters make the preferred size wide enough for long codeset names; this
		// must happen before computing the size and packing.
		LCLcodesetCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW"); // adjust size to content before OK scaling function
		
		// adjust size to content for final scaling
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The measured size is passed to the container as its preferred size before the shell is
		// packed to it.
		container.setPrefSize(cSize);
		shell.pack(true);
		// Clears the sizing text so that loadTextBoxes starts from an empty combo.
		LCLcodesetCombo.setText("");

		loadTextBoxes();
		
		questionButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {	
				String helpFile = Install.toolTipDocument + File.separator + "LocalCodesetDialogHelp.html";
				// Opens the HTML help page with the program the platform links to that file type.
				Program.launch(helpFile);
			}

		});
		LCLcodesetCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// When a list item with extra words is picked, only its first word is kept as the
				// text.
				adjustLCLcodesetCombo();
			}
		});
		//********************************************************************************************
		// keep only the codeset name in the combo text
		LCLcodesetCombo.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				adjustLCLcodesetCombo();
			}
			public void mouseUp(MouseEvent e) {
				adjustLCLcodesetCombo();
			}
		});

		//********************************************************************************************
		// keep only the codeset name in the combo text
		LCLcodesetCombo.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				adjustLCLcodesetCombo();
			}
			public void focusLost(FocusEvent e) {
				adjustLCLcodesetCombo();
			}
		});
		// typing into the combo is suppressed
		LCLcodesetCombo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Cancelling both key events blocks typing, so the text changes only by picking an
				// item.
				e.doit = false;
			}

			@Override
			public void keyReleased(KeyEvent e) {
				e.doit = false;
			}
		});
		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				final String prefixStr = "LocalCodesetDialog::actionButton:: ";
				Guilog.out_println("LocalCodesetDialog::actionButton:: ENTER");
				String newCodeset = LCLcodesetCombo.getText();
				// Refuses a codeset that would need the file header changed, unless let_header is
				// set.
				if (localFilesCodeset != null && localFilesCodeset.isEncodingInHeader(newCodeset) && !let_header) {
					TroubleWidget.open(newCodeset + " encoding requires file header modification, change not permited.");
					return;
				}
				if (warning_on) {
				    String title = "Question";
					String msg  = "This operation will attempt to reload the ORIGINAL file using another encoding.";
					msg += System.lineSeparator();
					msg += "Any changes that have been made to the buffer WILL BE LOST!";
					msg += System.lineSeparator();
					msg += System.lineSeparator();
					msg += "Do you want to continue?";

					// Answering no counts as a cancel: result becomes null and the dialog closes.
					YesNoDialog ynDialog = new YesNoDialog( Display.getCurrent(),  shell, title, msg );
					ynDialog.open();		
					if ( !ynDialog.getHitYes() ) {
						Guilog.out_println("LocalCodesetDialog - Action Button:: cancel button hit");
						cancelSelected();
						shell.dispose();
						return;
					}
				}
				
				// Applies the choice to the shared LocalDefaultCodeset before the history is
				// written.
				localDefaultCodeset.setCodesetItems(newCodeset);

				File temp_file = new File( CodesetHistory );
				Guilog.out_println("LocalCodesetDialog::actionButton:: update history to temp_file: " + temp_file.toString());
				// Saves the full record for the chosen name to the history file read in
				// loadTextBoxes.
				historyManager.updateHistory(shell, temp_file, localDefaultCodeset.getCodesetRecord(LCLcodesetCombo.getText()),  
											 1, false);

				LCLcodesetCombo.setToolTipText(localDefaultCodeset.getCodesetTooltipMsg(newCodeset));

				result = newCodeset;
				
				// When autoclose is false, the dialog stays open with result set, and a later
				// Cancel clears it again.
				if(autoclose) {	// close the dialog after switching the codeset
					Guilog.out_println("LocalCodesetDialog::actionButton:: autoclose==true; call shell.dispose(); EXIT");
					shell.dispose();
				}
				Guilog.out_println("LocalCodesetDialog::actionButton:: EXIT");
			}
		});
		// Cancel button
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println("LocalCodesetDialog - Open Dialog:: cancel button hit");
				// Clears result before closing, so open returns null.
				cancelSelected();
				shell.dispose();
			}
		});

	}

	// reduce the combo text to its first word (the codeset name) and update the tooltip
	private void adjustLCLcodesetCombo() {
		// For example, the text "ISO-8859-1 Latin-1" split at spaces keeps "ISO-8859-1", and that
		// name also picks the tooltip.
		String temp = LCLcodesetCombo.getText();
		ArrayList<String> tempList = ParseEztString.parseWordsNoParens(temp, ' ');
		temp = tempList.get(0);
		LCLcodesetCombo.setText(temp);
		LCLcodesetCombo.setToolTipText(localDefaultCodeset.getCodesetTooltipMsg(temp));
	}

	//**************************************************************************
	/**
	 * load saved history to dialog
	 * 
	 */
	public void loadTextBoxes() {
		// Keeps the history path for the Switch handler.
		CodesetHistory = localDefaultCodeset.getLCL_codesetHistory();
		String[] tempArray = localDefaultCodeset.getCodesetFileRecords();

		int size = tempArray.length;
		Guilog.out_println("LocalCodesetDialog: SIZE=" + size);

		// With no records, the combo stays empty and has no items to choose from.
		if (size > 0) {

			// Shows every record in the drop-down without scrolling.
			LCLcodesetCombo.setVisibleItemCount(size);	
			LCLcodesetCombo.setItems(tempArray);

			// Starts with the current codeset name as the text rather than a full record line.
			LCLcodesetCombo.setText(localDefaultCodeset.getLCL_codesetName()); 
			LCLcodesetCombo.setToolTipText(localDefaultCodeset.getCodesetToolTip());
			
			}

		originalCodeset = LCLcodesetCombo.getText();
		// Pressing Enter triggers Switch; this needs the dialog shell set in OpenJob.
		getDialogShell().setDefaultButton(actionButton);
	}

	public boolean isEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(boolean enableFlag) {
		this.enableFlag = enableFlag;
	}

	@Override
	public void cancelSelected() {
		result = null;
	}

}  // End class
