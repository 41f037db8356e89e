/*
 * Builds a modal test dialog with three help-icon buttons along the bottom left and Update,
 * Update2, Update3 and Cancel push buttons, links two help buttons to action buttons through
 * accessibility described-by relations, and runs a local event loop until the shell is disposed.
 * Selection handlers other than Cancel's have empty bodies; the third help button swaps its icon
 * for the text "Help" while the pointer is over it. The remaining fields are reached through plain
 * getters and setters, and isInteger records in a field whether a string parses as an int.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

public class TestScreenReaderDialog extends DialogBase {
	private Integer archiveLimit = null;
	private String helpFile = null;
	private String message;
	private String action;
	private boolean integer = false;
	private int userLimit = 64;
	private String labelMsg = "Archive Limit number:  ";
	private HistoryFileManager historyManager;

	public TestScreenReaderDialog (Shell parent, int style, String title) {
		super(parent, style);
		// Base label for the action buttons; the & marks the next letter as the keyboard mnemonic,
		// and the second and third buttons append "2" and "3".
		action = "&Update";
		setText(title);
		helpFile = Install.toolTipDocument + File.separator + "ArchiveFilesLimit.html";
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public Integer getArchiveLimit() {
		return archiveLimit;
	}
	public void open () {
		Shell parent = getParent();
		Display display = parent.getDisplay();

		Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		// SWT images hold OS resources and need explicit disposal, so the shell icon is disposed
		// from the shell's dispose listener.
		final Image image = new Image (display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");		
		shell.setImage (image);
		shell.setText(getText());
		shell.addDisposeListener (new DisposeListener () {
			public void widgetDisposed (DisposeEvent ev) {
				image.dispose();
			}
		});
		createContents(shell, display);
		shell.open();
		Guilog.out_println("TestScreenReaderDialog: Entered TestScreenReaderDialog");
		// open blocks here until the shell is disposed, for example by Cancel closing it, so the
		// exit log line marks the dialog's end.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		Guilog.out_println("TestScreenReaderDialog: Exit TestScreenReaderDialog");
	}

	private void createContents (final Shell shell, Display display) {
		// temporary GC object to measure font size
		GC gc = new GC(shell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();   
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("TestScreenReaderDialog: average font width: "+fontWidth);
		int fontHeight = fm.getHeight();
		Guilog.out_println("TestScreenReaderDialog: font height: "+fontHeight);

		FillLayout shellLayout = new FillLayout ();
		shell.setLayout (shellLayout);


		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);

		Composite bottomComp = new Composite (container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout (bottomCompLayout);

		final Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		// Each help button gets its own Image of the same file; all three are disposed together
		// when the shell is disposed.
		final Image qimage = new Image (display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");		
		questionButton.setAlignment(SWT.CENTER);                    
		questionButton.setImage(qimage);         
		final Button question2Button = new Button(bottomComp, SWT.FLAT);
		question2Button.setText("");
		question2Button.setVisible(true);
		question2Button.setEnabled(true);
		final Image qimage2 = new Image (display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");		
		question2Button.setAlignment(SWT.CENTER);                    
		question2Button.setImage(qimage2);        
		final Button question3Button = new Button(bottomComp, SWT.FLAT);
		question3Button.setText("");
		question3Button.setVisible(true);
		question3Button.setEnabled(true);
		final Image qimage3 = new Image (display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");		
		question3Button.setAlignment(SWT.CENTER);                    
		question3Button.setImage(qimage3);
		shell.addDisposeListener (new DisposeListener () {
			public void widgetDisposed (DisposeEvent ev) {
				qimage.dispose();
				qimage2.dispose();
				qimage3.dispose();
			}
		});
		final Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(action);
		actionButton.setVisible(true);
		actionButton.setEnabled(true);
		// Enter in the shell selects actionButton, whose handler has an empty body.
		shell.setDefaultButton(actionButton);
		final Button action2Button = new Button(bottomComp, SWT.PUSH);
		action2Button.setText(action + "2");
		action2Button.setVisible(true);
		action2Button.setEnabled(true);
		final Button action3Button = new Button(bottomComp, SWT.PUSH);
		action3Button.setText(action + "3");
		action3Button.setVisible(true);
		action3Button.setEnabled(true);
		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		cancelButton.setToolTipText("Exit this dialog without any action");

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		// Bottom row is chained right to left: Cancel at the bottom-right corner, action2Button
		// against Cancel's left edge, actionButton against action2Button's left edge;
		// action3Button gets no FormData, so FormLayout places it at the top-left of bottomComp.
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.bottom = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelButtonData);

		FormData actionButtonData = new FormData();
		actionButtonData.right = new FormAttachment(action2Button, 0);
		actionButtonData.bottom = new FormAttachment(100, 0);
		actionButton.setLayoutData(actionButtonData);       
		actionButton.setToolTipText(actionButton.getText() + " Button");

		FormData action2ButtonData = new FormData();
		action2ButtonData.right = new FormAttachment(cancelButton, 0);
		action2ButtonData.bottom = new FormAttachment(100, 0);
		action2Button.setLayoutData(action2ButtonData);       
		action2Button.setToolTipText(action2Button.getText() + " Button");

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.bottom = new FormAttachment(100, 0);
		questionButton.setLayoutData(questionButtonData);     
		questionButton.setToolTipText("Click on button for help.");

		FormData question2ButtonData = new FormData();
		// Help buttons chain left to right from the left edge, each placed with offset 5 from the
		// previous one's right side.
		question2ButtonData.left = new FormAttachment(questionButton, 5);
		question2ButtonData.bottom = new FormAttachment(100, 0);
		question2Button.setLayoutData(question2ButtonData);        
		question2Button.setToolTipText("Click on button2 for help.");

		FormData question3ButtonData = new FormData();
		question3ButtonData.left = new FormAttachment(question2Button, 5);
		question3ButtonData.bottom = new FormAttachment(100, 0);
		question3Button.setLayoutData(question3ButtonData);        
		question3Button.setToolTipText("Click on button3 for help.");

		// relation type 2 of the accessibility API
		questionButton.getAccessible().addRelation(ACC.RELATION_DESCRIBED_BY, actionButton.getAccessible());
		question2Button.getAccessible().addRelation(ACC.RELATION_DESCRIBED_BY, action2Button.getAccessible());
		// Hiding leaves its FormData in place, so actionButton stays attached to action2Button's
		// left edge and does not move toward Cancel.
		action2Button.setVisible(false);

		actionButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {			
			}
		});
		action2Button.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {			
			}
		});
		question3Button.addMouseTrackListener(new MouseTrackAdapter() {
			// Entering drops the image and shows the text "Help"; leaving restores qimage3 and an
			// empty text, so the button alternates between icon and word.
			public void mouseEnter(MouseEvent mouseEvent) {
				question3Button.setImage(null);
				question3Button.setText("Help");
			}
			public void mouseExit(MouseEvent mouseEvent) {
				question3Button.setImage(qimage3);
				question3Button.setText("");
			}
		});
		questionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			}
		});
		question2Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			}
		});
		question3Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			}
		});
		// Only this selection handler has a body; closing disposes the shell, which ends the loop
		// in open and runs both dispose listeners.
		cancelButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected (SelectionEvent event) {
				if (!shell.isDisposed()) shell.close();
			}
		});
	}

	/**
	 * Returns input unchanged and records in integer whether it parses as an int: "" and "4x" give
	 * false, "42" and "-7" give true, and "3000000000" gives false because the overflow throws
	 * NumberFormatException; a null input throws at length().
	 */
	public String isInteger(String input)
	{
		if (input.length() < 1) {
			integer = false;
			return input;
		}	
		try
		{
			Integer.parseInt(input);
			integer = true;
		}
		catch(NumberFormatException e)
		{
			integer = false;
		}
		return input;
	}

	/**
	 * userLimit starts at 64 and setUserLimit stores any int without a range check.
	 */
	public int getUserLimit() {
		return userLimit;
	}
	public void setUserLimit(int userLimit) {
		this.userLimit = userLimit;
	}
	public String getLabelMsg() {
		return labelMsg;
	}
	public void setLabelMsg(String labelMsg) {
		this.labelMsg = labelMsg;
	}
}
