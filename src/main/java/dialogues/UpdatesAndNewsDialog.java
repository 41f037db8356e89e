package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/*
 * This dialog shows the product updates and news document in a browser
 * and lets the user continue or exit initialization.
 */

public class UpdatesAndNewsDialog extends DialogForThread
	{
	// Class name for procedure logg file.
	private static final String _classStr = "ReadmeFirstDialog"; //$NON-NLS-1$

	// Display in which shells are opened.
	private Display _display;

	// Desplay message.
	private String message;

	// Set when the continue button is pressed.
	private boolean hit_continue = false;

	// Set unless the continue button is pressed.
	private boolean hit_exit = true;

	// Background color.
	private static Color buttonBackgroundColor;

	// Button foreground Color.
	private static Color buttonForgroundColor;

	// Checkbox button foreground Color.
	private static Color checkboxForgroundColor;

	// Checkbox button background Color.
	private static Color checkboxBackgroundColor;

	// Button font.
	private Font buttonFont;

	// Font for buttons label.
	private static final String buttonFontName = "Courier New"; //$NON-NLS-1$

	// Button font size.
	private static final int buttonFontSize = 10;
	private Shell _parent;
	private Browser browser;
	
	/*
	 * The customized constructor of the updates and news dialog.
	 */
	public UpdatesAndNewsDialog(Display display, Shell parent, int style)
		{
		// Runs the two-argument constructor first, so the title and message are set before the
		// display and parent are stored. setColors needs both fields, so only this constructor
		// supports it.
		this(parent, style);
		_display = display;
		_parent = parent;
		}
	
	/*
	 * The constructor of the updates and news dialog having a shell as a parent and a
	 * style that determines its appearance and function.
	 */
	public UpdatesAndNewsDialog(Shell parent, int style)
		{
		// Let users override the default styles.
		super(parent, style);
		// Set the dialog title.
		String product = "IBM Migration Utility Explorer Version 3.1(64bit) Updates"; //$NON-NLS-1$

		// Now prepare the message to display if @link Install#productUpdatesAndNewsFlag exists.
		if (Install.productUpdatesAndNewsFlag.exists())
			message = "Folder \'" + Install.projectFolder //$NON-NLS-1$
					+ "\' was created with an older version of " //$NON-NLS-1$
					+ "IBM Migration Utility Explorer" + "." //$NON-NLS-1$ //$NON-NLS-2$
					+ "\n\nPlease read this document to learn about important changes to your work folder.\n "; //$NON-NLS-1$
		else
			message = "Check box at the bottom of the screen to disable the automatic display of this document.\n "; //$NON-NLS-1$

		// Now, set the dialog title.
		setText(product);

		}

	/*
	 * Set the text displayed.
	 */
	public void setMessage(String message)
		{
		// createContents copies the message into the label, so a call after the dialog is open
		// does not change the shown text.
		this.message = message;
		}

	/*
	 * Checks if hit continue button.
	 */
	public boolean hit_continue()
		{
		// True only after Continue is pressed.
		return hit_continue;
		}

	/*
	 * Checks if hit exit button.
	 */
	public boolean hit_exit()
		{
		// Starts true and stays true unless Continue is pressed. Closing the window without a
		// button, or an early return while building it, therefore reads as exit.
		return hit_exit;
		}

	/*
	 * Open the dialog.
	 */
	public void open(final File productUpdatesAndNews)
		{
		// Set conditional log info messaging prefix.
		final String prefixStr = "ReadmeFirstDialog::open:: "; //$NON-NLS-1$

		// Builds the dialog shell and its contents when run through the superclass open.
		class OpenJob implements Runnable
			{
			@Override
			public void run()
				{
				// A disposed parent ends the job without a shell, so both flags keep their
				// defaults.
				if (getParent() != null && getParent().isDisposed())
					return;
				Shell parent = getParent();
				// Uses the main GUI display, not the one passed to the constructor.
				Display display = MainGui.display;
				Shell shell = null;
				if (parent == null)
					shell = new Shell(display, getStyle());
				else 
					shell = new Shell(parent, getStyle());
				Rectangle shellBounds = shell.getBounds();
				Rectangle defaultBounds = new Rectangle(0, 0, 1100, 700);
				// Rectangle.add makes the union, so the shell covers at least 0,0 to 1100,700. For
				// example, bounds of 50,50,400,300 become 0,0,1100,700.
				shellBounds.add(defaultBounds);
				shell.setBounds(shellBounds);
				setDialogShell(shell);
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());	
				// Disposes the icon image together with the shell.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				UpdatesAndNewsDialog.this.setUseBeep(true);
				createContents(shell, display, productUpdatesAndNews);
				}
			}
		OpenJob openJob = new OpenJob();
		super.open(_display, openJob, null);
		}
	
		/**
		 * Sets up the colors, the button font and the parent shell image.
		 *
		 */
		public void setColors()
			{
			buttonBackgroundColor = _display.getSystemColor(SWT.COLOR_WHITE);
	
			buttonForgroundColor = _display.getSystemColor(SWT.COLOR_BLACK);
	
			checkboxForgroundColor = _display.getSystemColor(SWT.COLOR_GREEN);
	
			checkboxBackgroundColor = _display.getSystemColor(SWT.COLOR_WHITE);
	
			buttonFont = new Font( getParent().getDisplay(), 
					buttonFontName, buttonFontSize, SWT.NORMAL );
			final Font font = buttonFont;
	
			// Prepare the image.
			final Image image = new Image(_display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
			_parent.setImage(image);
			// Releases the font and the image together with the parent shell.
			_parent.addDisposeListener(new DisposeListener()
				{
				public void widgetDisposed(DisposeEvent event)
					{
					font.dispose();
					image.dispose();
					}
				});
			}

		/**
		 * Create contents of the dialog.
		 * 
		 * @param shell
		 * @param display
		 * @param productUpdatesAndNews
		 */
		private void createContents(final Shell shell, Display display, File productUpdatesAndNews)
			{
			FillLayout shellLayout = new FillLayout();
			shell.setLayout(shellLayout);
	
			DialogArea container = new DialogArea(shell, SWT.NULL);
	
			FormLayout dlgLayout = new FormLayout();
			dlgLayout.marginWidth = 10;
			dlgLayout.marginHeight = 10;
			dlgLayout.spacing = 10;
			container.setLayout(dlgLayout);
	
			// make a composite for the top region
			Composite topComp = new Composite(container, SWT.NULL);
			FormLayout topCompLayout = new FormLayout();
			topCompLayout.marginWidth = 0;
			topCompLayout.marginHeight = 0;
			topCompLayout.spacing = 10;
			topComp.setLayout(topCompLayout);
	
			// add a blank label on the left
			Label blankLabel1 = new Label(topComp, SWT.NONE);
			// Takes up layout space while hidden; its text is cleared once the browser is set up.
			blankLabel1.setVisible(false); // size to act as a spacer
	
			Label label = new Label(topComp, SWT.WRAP);
			label.setVisible(true);
			label.setEnabled(true);
	
			// make a composite for the middle region
			DialogArea middleComp = new DialogArea(container, SWT.NONE);
			FillLayout middleCompLayout = new FillLayout();
			middleComp.setLayout(middleCompLayout);
	
			// make a composite for the bottom region
			Composite bottomComp = new Composite(container, SWT.NULL);
			FormLayout bottomCompLayout = new FormLayout();
			bottomCompLayout.marginWidth = 0;
			bottomCompLayout.marginHeight = 0;
			bottomCompLayout.spacing = 10;
			bottomComp.setLayout(bottomCompLayout);
	
			// add buttons
			// add a check box on the left
			final Button disable = new Button(bottomComp, SWT.CHECK);
			disable.setText("  &Do not show this document again"); //$NON-NLS-1$
	
			disable.setVisible(true);
			
			// When the flag folder already exists, the box cannot be used, so the flag cannot be
			// removed from this dialog.
			if (Install.productUpdatesAndNewsFlag.exists())
				disable.setEnabled(false);
			else
				disable.setEnabled(true);

	
			final Button continueButton = new Button(bottomComp, SWT.PUSH);
			continueButton.setText("     &Continue  ");
			continueButton.setVisible(true);
			continueButton.setEnabled(true);
			continueButton.setToolTipText("Continue with initialization");

			final Button exitButton = new Button(bottomComp, SWT.PUSH);
			exitButton.setText("     &Exit Initialization   ");
			exitButton.setVisible(true);
			exitButton.setEnabled(true);
			exitButton.setToolTipText("Exit initialization");
	
			// set default button
			shell.setDefaultButton(exitButton);
	
			// set form data for top composite
			FormData topCompData = new FormData();
			topCompData.top = new FormAttachment(0, 0);
			topCompData.left = new FormAttachment(0, 0);
			topCompData.right = new FormAttachment(100, 0);
			topCompData.bottom = new FormAttachment(middleComp, 0);
			topComp.setLayoutData(topCompData);
	
			// set form data for middle composite
			FormData middleCompData = new FormData();
			middleCompData.left = new FormAttachment(0, 0);
			middleCompData.top = new FormAttachment(topComp, 0);
			middleCompData.right = new FormAttachment(100, 0);
			middleCompData.bottom = new FormAttachment(bottomComp, 0);
			middleComp.setLayoutData(middleCompData);
	
			// set form data for blank1
			FormData blankData1 = new FormData();
			blankData1.top = new FormAttachment(0, 0);
			blankData1.left = new FormAttachment(0, 0);
			blankLabel1.setLayoutData(blankData1);
	
			// set form data for label
			FormData labelData = new FormData();
			labelData.top = new FormAttachment(blankLabel1, 0);
			// Places the label's left edge at 1 percent of the top region's width.
			labelData.left = new FormAttachment(1, 0);
			label.setLayoutData(labelData);
	
			// set form data for bottom composite
			FormData bottomCompData = new FormData();
			bottomCompData.bottom = new FormAttachment(100, 0);
			bottomCompData.left = new FormAttachment(0, 0);
			bottomCompData.right = new FormAttachment(100, 0);
			bottomComp.setLayoutData(bottomCompData);
			
			// set form data for continue button
			FormData continueButtonData = new FormData();
			continueButtonData.top = new FormAttachment(0, 0);
			// Places the Continue button to the left of the Exit button.
			continueButtonData.right = new FormAttachment(exitButton, 5);
			continueButtonData.bottom = new FormAttachment(100, 0);
		
			continueButton.setLayoutData(continueButtonData);

			// set form data for exit button
			FormData exitButtonData = new FormData();
			exitButtonData.top = new FormAttachment(0, 0);
			exitButtonData.right = new FormAttachment(100, 0);
			exitButtonData.bottom = new FormAttachment(100, 0);
			exitButton.setLayoutData(exitButtonData);
	
			// set form data for disable button
			FormData disableButtonData = new FormData();
			disableButtonData.top = new FormAttachment(0, 0);
			disableButtonData.left = new FormAttachment(0, 0);
			disableButtonData.bottom = new FormAttachment(100, 0);
			disable.setLayoutData(disableButtonData);
	
			// set the label text	
			label.setText(message);

			// If the browser cannot be created, the method returns before the URL, the preferred
			// size and all button listeners are set. Only closing the window then ends the dialog,
			// with exit still set.
			try 
				{
				System.err.println("Instantiating UpdatesAndNews browser");
				browser = new Browser(middleComp, SWT.NONE);
				browser.setBounds(shell.getBounds());
				}
			catch (SWTError ex)
				{
				System.err.println("UpdatesAndNews Browser could not be instantiated\n\n" + ex.getMessage());
				return;
				}
			System.err.println("UpdatesAndNews browser instantiated");
	
			// Passes the file's path string as the URL.
			browser.setUrl(productUpdatesAndNews.toString());
			
			// A value of -1 (SWT.DEFAULT) in both arguments asks for the container's natural size.
			Point cSize = container.superComputeSize(-1, -1, true);
			container.setPrefSize(cSize);
	
			// clear the spacer label text
			blankLabel1.setText(""); //$NON-NLS-1$
	
			// add the disable listener
			disable.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
					{
					// order = push then alter the box's state.
					// in this case, the state is used to determine what
					// to do to the folder flag
					boolean checked = disable.getSelection();
					// The flag is a folder, and its presence is what the constructor and this
					// method test. File.delete removes it only while it is empty.
					if (checked)
						{
						Install.productUpdatesAndNewsFlag.mkdir();
						}
					else
						{
						Install.productUpdatesAndNewsFlag.delete();
						}
					}
				});
			// add continueButton listener.
			continueButton.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
					{
					hit_continue = true;
					hit_exit = false;
	
					// Disposing the shell ends the dialog; the flags are set first so callers read
					// the result afterwards.
					shell.dispose();
					}
				});

			//Add the exit listener
			exitButton.addSelectionListener(new SelectionAdapter()
				{
				public void widgetSelected(SelectionEvent event)
					{

					// set the exit flag and clear the continue flag
					cancelSelected();
					hit_continue = false;
					// Always exit initialize utility and do not make any changes
					// when this button is hit.

					shell.dispose();
					}
				});
			}

		/**
		 * Sets only the exit flag and leaves hit_continue unchanged.
		 */
		@Override
		public void cancelSelected()
			{
			hit_exit = true;
			}
	}
