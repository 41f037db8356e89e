/*
 * A modal dialog that asks whether remote z/OS files should be updated automatically and records
 * the answer, "yes" or "no", in a history file. open stores the history and help paths, then
 * passes an OpenJob to the DialogForThread base class; that job builds the shell and calls
 * createContents. createContents lays out a labelled combo above a row with help, Update and
 * Cancel buttons. The combo is filled from the history file, which is seeded with "no" and "yes"
 * when empty. Update checks the value, writes it to the history with a limit of 2 entries and
 * closes; Cancel calls the cancelSelected hook and closes.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class RemoteUpdateOptionDialog extends DialogForThread
{
	private static final String _classStr = "RemoteUpdateOptionDialog";
	
	/**
	 * Path handed to Program.launch by the help button; set on each open.
	 */
	private String helpFile = null;
	private String message;
	/**
	 * Text of the confirm button; createContents trims it and adds a mnemonic ampersand, so
	 * "Update" becomes " &Update ".
	 */
	private String action = "Update";
	/**
	 * Path of the history file both read to fill the combo and written with the chosen option.
	 */
	private String autoOptionHistory;
	private String labelMsg = "Update Remote files on z/OS Automatically:  ";
	private HistoryFileManager historyManager;
	
	public RemoteUpdateOptionDialog(Shell parent, int style, String title)
	{
		super(parent, style);
		setText(title);
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
	
	/**
	 * The paths are stored before the job is built because createContents reads them from these
	 * fields.
	 */
	public void open(String i_autoOptionHistory, String i_help)
	{
		String prefixStr = "RemoteUpdateOptionDialog::open:: ";
		Guilog.out_println("RemoteUpdateOptionDialog::open:: ENTER");
		
		helpFile = i_help;
		autoOptionHistory = i_autoOptionHistory;
		
		class OpenJob implements Runnable
		{
			public void run()
			{
				// If the parent shell is already gone no dialog shell is created.
				if(getParent().isDisposed()){
					Guilog.out_println("FileCompareDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}
				
				Display display = getParent().getDisplay();
				Shell dialog = new Shell(getParent(), getStyle());
				
				// Registers the new shell with the base class before its contents exist.
				setDialogShell(dialog);
				
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				dialog.setImage(image.getResource());
				// The icon image is released when the dialog shell is disposed, since SWT images
				// hold native resources.
				dialog.addDisposeListener(new ImageDisposeListener(image));
				dialog.setText(getText());
				
				historyManager = new HistoryFileManager();
				
				createContents(dialog, display);
			}
		}
		
		OpenJob openJob = new OpenJob();
		super.open(openJob);
		
		getDialogShell();
		Guilog.out_println("RemoteUpdateOptionDialog::open:: EXIT");
	}
	
	private void createContents(final Shell shell, final Display display)
	{
		// The GC is only needed for font metrics and is disposed at once because it holds a native
		// handle.
		GC gc = new GC(shell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();

		int cWidth = fm.getAverageCharWidth();
		int cHeight = fm.getHeight();

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		// The shell's FillLayout lets the container take the whole client area; the FormLayout
		// gives 10-pixel margins and spacing around the group and button row.
		final DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);
		
		// 1x2 FormLayout
		// 1st row - Group; 2nd row button row
		
		final Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);
		
		Label autoOptionLabel = new Label(group, SWT.NONE);
		autoOptionLabel.setText(getLabelMsg());
		autoOptionLabel.setVisible(true);
		autoOptionLabel.setEnabled(true);
		
		final Combo autoOptionBox = new Combo(group, SWT.DROP_DOWN);
		autoOptionBox.setVisible(true);
		autoOptionBox.setEnabled(true);
		
		final Text archiveFilenameTxt = new Text(autoOptionBox, SWT.BORDER | SWT.SINGLE);
		archiveFilenameTxt.setVisible(true);
		archiveFilenameTxt.setEnabled(true);
		
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth  = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing      = 5;
		bottomComp.setLayout(bottomCompLayout);
		
		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);

		Image image;
		// The help image is loaded directly and freed by the dispose listener below when the shell
		// goes away.
		image = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(image);
		final Image qimage = image;
		// This disposeList will remove the image object when this
		// the parent is disposed.
		shell.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent ev)
			{
				qimage.dispose();
			}
		});

		final Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(" &" + action.trim() + " ");
		actionButton.setVisible(true);
		actionButton.setEnabled(true);
		// Pressing Enter in the dialog triggers the Update button.
		shell.setDefaultButton(actionButton);
		
		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		cancelButton.setToolTipText("Exit this dialog without any action");
		
		//------------------------------------------------------
		
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		
		group.setLayoutData(groupData);
		
		//-------------------------------------------------------
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		// The button row is attached under the group and stretched to the container's right and
		// bottom edges.
		bottomCompData.top = new FormAttachment(group,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		
		bottomComp.setLayoutData(bottomCompData);
		
		//***************************************************************/
		
		FormData autoOptionBoxData = new FormData();
		// The combo starts right after the label, is centred vertically on it and stretches to the
		// group's right edge.
		autoOptionBoxData.left = new FormAttachment(autoOptionLabel, 0);
		autoOptionBoxData.right = new FormAttachment(100, 0);
		autoOptionBoxData.top = new FormAttachment(autoOptionLabel, 0, SWT.CENTER);
		
		autoOptionBox.setLayoutData(autoOptionBoxData);
		
		//---------------------------------------------------
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100,0);
		cancelButtonData.top = new FormAttachment(0,0);
		
		cancelButton.setLayoutData(cancelButtonData);
		
		FormData actionButtonData = new FormData();
		// Update's right edge is attached to Cancel, so both buttons sit together at the top right
		// of the row.
		actionButtonData.right = new FormAttachment(cancelButton, 0);
		actionButtonData.top = new FormAttachment(0,0);
		
		actionButton.setLayoutData(actionButtonData);
		actionButton.setToolTipText("Selects update option and exits");
		
		FormData questionButtonData = new FormData();
		// The help button sits at the bottom left of the row.
		questionButtonData.left = new FormAttachment(0,0);
		questionButtonData.bottom= new FormAttachment(100,0);
		
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
		
		//--------------------------------------------------------------------
		
		// Size the dialog for a wide entry, then clear it
		autoOptionBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		// With 34 'W' characters in the combo, the computed size gives a wide dialog; setPrefSize
		// keeps that size for the later pack after the text is cleared.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		
		container.setPrefSize(cSize);
		
		autoOptionBox.setText("");
		//---------------------------------------------------------
			
		historyManager = new HistoryFileManager();
		
		// An empty history yields a zero-length array; in that case both allowed values are
		// written to the history file with a limit of 2, and the combo lists "no" first.
		String[] autoOptionHistoryArray = historyManager.loadFileStringArray(shell, autoOptionHistory, true, false);
		int size = autoOptionHistoryArray.length;
		if(size == 0)
		{
			autoOptionHistoryArray = new String[2];
			autoOptionHistoryArray[0] = "no";
			autoOptionHistoryArray[1] = "yes";
			File historyFile = new File(autoOptionHistory);
			historyManager.updateHistory(shell, historyFile, "no", 2, false);
			historyManager.updateHistory(shell, historyFile, "yes", 2, false);
			size = 2;
			
		}
		
		autoOptionBox.setVisible(true);
		autoOptionBox.setEnabled(true);
		
		if(size > 0)
		{
			// The first entry becomes the current text, so the combo starts with the first stored
			// option, or "no" after seeding.
			autoOptionBox.setItems(autoOptionHistoryArray);
			autoOptionBox.setText(autoOptionHistoryArray[0]);
		}
		
		//---------------------------------------------------
		
		autoOptionBox.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// The tooltip mirrors the chosen value so it can be read while the list is
					// closed.
					autoOptionBox.setToolTipText(autoOptionBox.getText());
				}
			});

		actionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				String uoption = autoOptionBox.getText();
				// Only the exact, case-sensitive strings "yes" and "no" are accepted; anything
				// else typed into the editable combo shows an error and leaves the dialog open.
				if(uoption.equals("yes") == false && uoption.equals("no") == false) {
					TroubleWidget.open("Invalid option, valid options are 'yes or 'no'");
					return;
				}
				File historyFile = new File(autoOptionHistory);
				// The accepted value is recorded with the same limit of 2 entries before the shell
				// closes.
				historyManager.updateHistory(shell, historyFile, uoption, 2, false);
				shell.dispose();
			}
		});

		questionButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Opens the help file with the program the operating system associates with it.
				Program.launch(helpFile);
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// The hook runs before the shell is disposed, so an override can still reach the
				// dialog's widgets.
				cancelSelected();
				shell.dispose();
			}
		});

		// Sizes the shell to its content, using the preferred size set on the container above.
		shell.pack();
	}

	public String getLabelMsg()
	{
		return labelMsg;
	}
	
	public void setLabelMsg(String labelMsg)
	{
		this.labelMsg = labelMsg;
	}
	
	/**
	 * Called by the Cancel button before the shell is disposed; it does nothing here, and a
	 * subclass can override it to react to cancellation.
	 */
	public void cancelSelected()
	{

	}

	
}
