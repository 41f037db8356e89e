package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * This dialog will display a message and give the user a 
 * list of options to close the dialog.
 *    
 */
public class ReplaceDialogAll extends DialogForThread {

	/**
	 * Each of these flags is set by a single button listener just before the shell is disposed.
	 * After the dialog closes through a button, exactly one button flag is true.
	 */
	private boolean hityes;
	private boolean hityesAll;
	private boolean hitno;
	private boolean hitnoAll;
	private boolean hitcancel;
	private boolean hitRename;
	private boolean hitRenameAll;
	private String filename = "noname";

	public ReplaceDialogAll(Shell aParent, int aStyle) {
		super(aParent, aStyle);
		setText("Replace");
		Guilog.out_println("ReplaceDialogAll: exit dialog instantiated");
		hityes = false;
		hityesAll = false;
		hitno = false;
		hitnoAll = false;
		hitcancel = false;
		hitRename = false;
		hitRenameAll = false;
	}

	public ReplaceDialogAll(Shell aParent) {
		// Default style is application-modal with the normal title bar and border trim.
		this(aParent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public boolean hitYes() {
		return hityes;
	}

	public boolean hitNo() {
		return hitno;
	}

	public boolean hitYesAll() {
		return hityesAll;
	}

	public boolean hitNoAll() {
		return hitnoAll;
	}

	public boolean hitRename() {
		return hitRename;
	}

	public boolean hitRenameAll() {
		return hitRenameAll;
	}

	public boolean hitCancel() {
		return hitcancel;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * This method opens the dialogue
	 */
	public void open(final String i_filename) {
		final String prefixStr = "ReplaceDialogAll::open:: ";
		Guilog.out_println("ReplaceDialogAll::open:: ENTER");
		
		class OpenJob implements Runnable {
			@Override
			public void run() {
				//In some cases, calling super.open() will cause the shell to be null 
				//and we'll crash at the next statement. When the shell/parent is in 
				//the process of exiting the application, we can have this scenario.
				//Check to see if the shell we're trying to apply a parent to has been destroyed, 
				//and return if it has.
				if(getParent().isDisposed()) {
					Guilog.out_println(prefixStr+"getParent().isDisposed() == true; EXIT");
					return;
				}
				// Must be assigned before createContents, since the message label reads it through
				// getFilename(). If the parent is already disposed it stays "noname".
				filename = i_filename;
				Guilog.out_println("ReplaceDialogAll: !!!!!!! entered");
				Shell dialog = new Shell(getParent(), getStyle());
				setDialogShell(dialog);
				setUseBeep(true);
				// The icon image is released by the dispose listener when the dialog shell is
				// disposed.
				ImageResource image = new ImageResource(dialog.getDisplay(), Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
				dialog.setImage(image.getResource());
				dialog.addDisposeListener( new ImageDisposeListener(image) );
				dialog.setText(getText());
				createContents(dialog, dialog.getDisplay());
			}			
		}
		
		Runnable rJob = new OpenJob(); 
		
		// The whole shell build goes to the superclass open as one Runnable.
		super.open(rJob);
		
		Guilog.out_println("ReplaceDialogAll::open:: EXIT");
	}

	private void createContents(final Shell shell, final Display display)  {

		//fill layout on the outer dialog shell
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		//outer dialog shell contents: a dialog area
		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout dlgLayout = new FormLayout();
		dlgLayout.marginWidth = 10;
		dlgLayout.marginHeight = 10;
		dlgLayout.spacing = 10;
		container.setLayout(dlgLayout);

		//create components of dialog
		Composite topComp = new Composite(container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 0;
		topCompLayout.marginHeight = 0;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		//first blank label inserted at top to give space above top
		//also helps balance out insane weight given at bottom of
		//dialog
		Label blankLabel1 = new Label(topComp, SWT.NONE);
		blankLabel1.setVisible(false);
		Label label = new Label(topComp, SWT.NONE);
		label.setVisible(true);
		label.setEnabled(true);

		//lower blank label apparently gives some space at bottom
		Label blankLabel3 = new Label(topComp, SWT.NONE);
		blankLabel3.setVisible(false);

		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		Button yesButton = new Button(bottomComp, SWT.PUSH);
		// The & in each label marks its mnemonic; the letters Y, N, A, L, R and E are all
		// distinct.
		yesButton.setText("  &Yes  ");
		yesButton.setEnabled(true);
		yesButton.setVisible(true);
		Button noButton = new Button(bottomComp, SWT.PUSH);
		noButton.setText("  &No  ");
		noButton.setEnabled(true);
		noButton.setVisible(true);
		Button yesAllButton = new Button(bottomComp, SWT.PUSH);
		yesAllButton.setText("  Yes &All  ");
		yesAllButton.setEnabled(true);
		yesAllButton.setVisible(true);
		Button noAllButton = new Button(bottomComp, SWT.PUSH);
		noAllButton.setText("  No A&ll  ");
		noAllButton.setEnabled(true);
		noAllButton.setVisible(true);
		Button renameButton = new Button(bottomComp, SWT.PUSH);
		renameButton.setText("  &Rename   ");
		renameButton.setEnabled(true);
		renameButton.setVisible(true);
		Button renameAllButton = new Button(bottomComp, SWT.PUSH);
		renameAllButton.setText(" R&ename all");
		renameAllButton.setEnabled(true);
		renameAllButton.setVisible(true);

		//arrange components of dialog
		//set the top composite done ; don't forget to setting layout data for
		//*all* components !

		FormData topCompData = new FormData();
		topCompData.top =    new FormAttachment(0,0);
		topCompData.left =   new FormAttachment(0,0);
		topCompData.right =  new FormAttachment(100,0);
		// The top area ends where the button row begins, so it gets all the height the buttons
		// leave.
		topCompData.bottom =  new FormAttachment(bottomComp, 0);
		topComp.setLayoutData(topCompData);

		//on the top composite, arrange the blank label at top
		FormData blankData1 = new FormData();
		blankData1.top = new FormAttachment(0,0);
		blankData1.left =   new FormAttachment(0,0);
		blankLabel1.setLayoutData(blankData1);

		//on top composite, below blank, arrange the real label
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(blankLabel1,0);
		labelData.left =   new FormAttachment(0,0);
		label.setLayoutData(labelData);

		//on the top composite, below real label, arrange the blank at bottom
		FormData blankData3 = new FormData();
		blankData3.top = new FormAttachment(label,0);
		blankData3.left =   new FormAttachment(0,0);
		blankLabel3.setLayoutData(blankData3);

		//on the outer dialog shell, arrange the bottom composite
		FormData bottomCompData = new FormData();
		// With no top attachment, the button row sits against the container's bottom edge at its
		// own preferred height.
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);

		//on the bottom composite, right-to-left, arrange the buttons:	
		FormData renameAllButtonData = new FormData();
		// Buttons are chained right to left from Rename all. Each button's right edge is attached
		// to the next button's left edge, so on screen they read Yes, No, Yes All, No All, Rename,
		// Rename all, whatever the creation order. A new button has to be inserted into this
		// chain.
		renameAllButtonData.top = new FormAttachment(0,0);
		renameAllButtonData.right = new FormAttachment(100,0);
		renameAllButtonData.bottom = new FormAttachment(100,0);
		renameAllButton.setLayoutData(renameAllButtonData);

		FormData renameButtonData = new FormData();
		renameButtonData.top = new FormAttachment(0,0);
		renameButtonData.right = new FormAttachment(renameAllButton,0);
		renameButtonData.bottom = new FormAttachment(100,0);
		renameButton.setLayoutData(renameButtonData);

		FormData noAllButtonData = new FormData();
		noAllButtonData.top = new FormAttachment(0,0);
		noAllButtonData.right = new FormAttachment(renameButton,0);
		noAllButtonData.bottom = new FormAttachment(100,0);
		noAllButton.setLayoutData(noAllButtonData);

		FormData yesAllButtonData = new FormData();
		yesAllButtonData.top = new FormAttachment(0,0);
		yesAllButtonData.right = new FormAttachment(noAllButton,0);
		yesAllButtonData.bottom = new FormAttachment(100,0);
		yesAllButton.setLayoutData(yesAllButtonData);

		FormData noButtonData = new FormData();
		noButtonData.top = new FormAttachment(0,0);
		noButtonData.right = new FormAttachment(yesAllButton,0);
		noButtonData.bottom = new FormAttachment(100,0);
		noButton.setLayoutData(noButtonData);

		FormData yesButtonData = new FormData();
		yesButtonData.top = new FormAttachment(0,0);
		yesButtonData.right = new FormAttachment(noButton,0);
		yesButtonData.bottom = new FormAttachment(100,0);
		yesButton.setLayoutData(yesButtonData);

		//set the minimum size of the container based on the widest, tallest layout object
		label.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		// SWT.DEFAULT for both hints asks for the preferred size, and true drops
		// cached sizes. The label still holds the 40-W placeholder here, so the stored size comes
		// from that text rather than from the filename.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		//now set the text of the label correct
		label.setText("File '"+getFilename()+"' exists, would you like to replace it ?");

		//set the actions for each button
		yesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit yes button");
				hityes = true;
				// The flag is set before dispose, so it is already true once the shell is gone.
				// The other five listeners keep the same order.
				getDialogShell().dispose();
			}
		});
		noButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit no button");
				hitno = true;
				getDialogShell().dispose();
			}
		});
		yesAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit yesAll button");
				hityesAll = true;
				getDialogShell().dispose();
			}
		});
		noAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit noAll button");
				hitnoAll = true;
				getDialogShell().dispose();
			}
		});
		renameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit rename button");
				hitRename = true;
				getDialogShell().dispose();
			}
		});
		renameAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("ReplaceDialogAll: hit renameAll button");
				hitRenameAll = true;
				getDialogShell().dispose();
			}
		});

		// Pressing Enter selects Yes.
		shell.setDefaultButton(yesButton);
		shell.pack();
	}
	
	@Override
	public void cancelSelected() { }

	@Override
	public void cancelSelected(ShellEvent event) {
		// do NOT allow silent cancel 
		cancelSelected();
		// Vetoes the shell event, so the dialog stays open and no flag is set. The user has to
		// pick one of the buttons.
		event.doit = false;
	}
	
}
