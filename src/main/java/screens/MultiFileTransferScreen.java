package screens;

import dialogues.AcceptDialog;
import dialogues.DialogForThread;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.ProgressLoopFlag;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
  * The class defines a dialog screen to show the progress of a multi-file transfer.
  *
  */
abstract public class MultiFileTransferScreen extends DialogForThread
{
	private final Display _display;

	/**
	  * This is the body of the message to be displayed as a dialog progress screen.
	  * Defining a permanent object allows changing the text in real-time.
	  *
	  */
	private StyledText infobox;

	/**
	  * This is the "Stop" button to stop the transfer in progress.
	  *
	  */
	private Button stopButton;

	/**
	  * This is the progress bar that is shown in the dialog screen.
	  *
	  */
	private ProgressBar bar;

	/**
	  * This is title of this display screen. Defining a permanent object allows changing the text
	  * in real-time based on the loop progress status.
	  *
	  */
	private String _message;
	private String my_message = "";

	/**
	  * Placeholder text of "W" characters used to size the label.
	  *
	  */
	private String temp1 = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";

	/**
	  * Placeholder line used to size the info box.
	  *
	  */
	private String temp2 = temp1;

	/**
	  * This is starting time to display how long the progress has been waiting on.
	  *
	  */
	private long start_milliseconds = 0;

	/**
	  * This is instance of thread stop flag shared by the display screen, an involved thread and all related resources.
	  *
	  */
	private ProgressLoopFlag stopFlag;

	private boolean _autoclose = false;
	/**
	 * Stays false until the driver job's finally block, so the dialog cannot be closed while jobs
	 * run.
	 */
	private boolean _closeEnabled;
	/**
	 * Read and written through synchronized accessors because the UI thread and the driver thread
	 * both touch it.
	 */
	private boolean _userStopFlag;

	/**
	 * Constructor to initialize an instance of this class.
	 *
	 * @param parent the parent
	 * @param style the diaglog style enum.
	 * @param i_stopFlag the stop flag.
	 * @param i_message the message.
	 * @param i_autoclose whether the dialog closes itself when the transfer ends.
	 */
	public
	MultiFileTransferScreen(Shell parent, int style, ProgressLoopFlag i_stopFlag, String i_message, boolean i_autoclose)
	{
		super(parent, style);

		// All widget work below is posted to this display through syncExec, because the driver job
		// runs off the UI thread.
		_display = MainGui.display;

		// set defaults
		setText("About IBM Migration Utility Explorer");
		setMessage(i_message);
		// infobox, bar and stopButton stay unset until the open job's createContents runs.
		infobox = null;
		_autoclose = i_autoclose;
		_closeEnabled = false;
		setStopFlag(i_stopFlag);
	}

	/**
	  * Creates a job that opens the progress dialog.
	  *
	  */
	public Runnable
	createOpenJob()
	{
String prefixStr = "MultiFileTransferScreen::createOpenJob:: ";
debug("MultiFileTransferScreen::createOpenJob:: ENTER");
		class OpenJob implements Runnable
		{
			public void
			run()
			{
				// Disposed list components necessary to move forward.
				// If disposed, then no other functions, but closing itself
				// should be made.
				//
				if (getParent() != null && getParent().isDisposed() == true)
				{
debug("MultiFileTransferScreen::createOpenJob:: getParent.isDisposed() == true; EXIT");
					return;
				}

				Shell shell = null;
				// With no parent the dialog becomes a top-level shell with the standard trim, and
				// the given style is not used.
				if (getParent() == null)
				{
					shell = new Shell(_display, SWT.SHELL_TRIM);
				}
				else
				{
					shell = new Shell(getParent(), getStyle());
				}
				setDialogShellSuper(shell);

				MultiFileTransferScreen.this.addInstance(MultiFileTransferScreen.this);

				ImageResource image = new ImageResource(_display, Install.imagesDir.getPath() + File.separator + "transferStop_icon_64.bmp");
				shell.setImage(image.getResource());
				// The icon image is released when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));

				shell.setToolTipText("File Transfer stop button");
				createContents(shell);

				// The start time is set before the first status update so the elapsed time starts
				// at 0.
				start_milliseconds = System.currentTimeMillis();
				setProgressStatus();
			}
		}

		return new OpenJob();
	}

	/**
	  * Creates a job that runs all transfer jobs in turn and reports the outcome.
	  *
	  */
	public Runnable
	createDriverJob()
	{
		Runnable driver = new Runnable()
		{
			public void
			run()
			{
String prefixStr = "ReceiveScreen::receiveFilesJob:: ";
debug("ReceiveScreen::receiveFilesJob:: ENTER");
				try {
					int jobCnt= 0;

					ArrayList<Runnable> jobList = getJobList();
					for (Runnable elem: jobList)
					{
debug("ReceiveScreen::receiveFilesJob:: jobCnt=" + jobCnt);
						elem.run();
						// Either stop flag ends the loop before jobCnt is incremented, so jobCnt
						// below jobList.size() afterwards means the run was cut short, not that a
						// job failed.
						if (getStopFlag().end_forced == true || getStopFlag().loop_end)
						{
							break;
						}
						jobCnt++;
					}

					disableStopButton();

					String rmessage = "";
					// The user stop is checked first because stopFileTransfer() also sets the loop
					// flags, so a user stop would otherwise be reported as an ordinary early end.
					if (getUserStopFlag() == true)
					{
						rmessage = "File transfer was stopped by user.";
						getStopFlag().addLogMessageDarkMagenta(rmessage);
						setProgressStatus();
						logHardCopy();
					}
					else if (jobCnt < jobList.size())
					{
						rmessage = "EOJ - not all files successfully transferred.";
						getStopFlag().addLogMessageDarkMagenta(rmessage);
						rmessage = "EOJ - receiving ended.";
						getStopFlag().addLogMessageDarkMagenta(rmessage);
						setProgressStatus();
						logHardCopy();
					}
					else if (jobCnt == jobList.size())
					{
						rmessage = "";
						// Every job ran, but the counts can still differ; for example, 10 items
						// with 8 successes adds the warning line.
						if (getStopFlag().item_count != getStopFlag().success_count)
						{
							rmessage = "EOJ - some files did not transfer successfully.";
							getStopFlag().addLogMessageDarkMagenta(rmessage);
						}
						rmessage = "EOJ - transfer ended.";
						getStopFlag().addLogMessageDarkMagenta(rmessage);
						setProgressStatus();
						logHardCopy();
					}
				}
				finally
				{
					stopProgressBar();
					// cancelSelected(ShellEvent) vetoes closing until this is set, so it comes
					// before the auto-close below.
					setCloseEnabled(true);

	debug("ReceiveScreen::receiveFilesJob:: isAutoclose()==" + isAutoclose());
					// After a user stop the dialog stays open, so the stop message remains
					// readable.
					if (getUserStopFlag() == false && isAutoclose() == true)
					{
						// syncExec runs the close on the UI thread and blocks this worker thread
						// until it is done.
						_display.syncExec(
							new Runnable()
							{
								@Override
								public void
								run()
								{
									if (getDialogShell().isDisposed())
									{
										return;
									}

									getDialogShell().close();
								}
							}
						);
					}
				}
debug("ReceiveScreen::receiveFilesJob:: EXIT");
			}
		};

		return driver;
	}

	abstract public void logHardCopy();

	abstract public ArrayList<Runnable> getJobList();

	public void
	stopProgressBar()
	{
		_display.syncExec(
			new Runnable()
			{
				@Override
				public void
				run()
				{
					// bar is only created in createContents, so this needs the open job to have
					// run first.
					if (bar.isDisposed())
					{
debug("MultiFileTransferScreen::stopProgressBar:: bar.isDisposed() == true; EXIT");
						return;
					}
					bar.setState(SWT.PAUSED);
				}
			}
		);
	}

	public synchronized void
	stopFileTransfer()
	{
		_userStopFlag = true;
		// Both flags are set because the driver loop breaks on either one. _userStopFlag is set
		// first so the driver reports this as a user stop.
		getStopFlag().loop_end = true;
		getStopFlag().end_forced = true;
		String rmessage = "Attempting to stop the file transfer ...";
		getStopFlag().addLogMessageDarkMagenta(rmessage);
		setProgressStatus();
		disableStopButton();
	}

	public void
	disableStopButton()
	{
debug("MultiFileTransferScreen::disableStopButton:: ENTER");
		_display.syncExec(
			new Runnable()
			{
				@Override
				public void
				run()
				{
					// The stop button may already be gone if the dialog was closed. A disposed
					// widget must not be touched.
					if (stopButton.isDisposed())
					{
debug("MultiFileTransferScreen::disableStopButton:: stoButton.isDisposed() == true; EXIT");
						return;
					}
					stopButton.setEnabled(false);
				}
			}
		);
debug("MultiFileTransferScreen::disableStopButton:: EXIT");
	}

	public synchronized void
	setUserStopFlag(boolean value)
	{
		_userStopFlag = value;
	}

	public synchronized boolean
	getUserStopFlag()
	{
		return _userStopFlag;
	}

	public void
	setMessage(String i_message)
	{
		_message = i_message;
	}

	public String
	getMessage()
	{
		return _message;
	}

	public void
	setCloseEnabled(boolean value)
	{
		_closeEnabled = value;
	}

	public boolean
	getCloseEnabled()
	{
		return _closeEnabled;
	}

	public ProgressLoopFlag
	getStopFlag()
	{
		return stopFlag;
	}

	public void
	setStopFlag(ProgressLoopFlag stopFlag)
	{
		this.stopFlag = stopFlag;
	}

	public StyledText
	getInfoBox()
	{
		return infobox;
	}

	public boolean
	isAutoclose()
	{
		return _autoclose;
	}

	public void
	setAutoclose(boolean value)
	{
		_autoclose = value;
	}

	/**
	 * Creates the progress screen contents.
	 *
	 * @param shell
	 *            a dialog
	 */
	private void
	createContents(Shell shell)
	{
		shell.setText(getMessage());

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		// create main container that will hold all other components
		//
		Composite container = new Composite(shell, SWT.NONE);
		FormLayout dlgLayout = new FormLayout();
		dlgLayout.marginWidth = 2;
		dlgLayout.marginHeight = 2;
		dlgLayout.spacing = 2;
		container.setLayout(dlgLayout);

		// create a panel that is used to hold message.
		// Note: all these container display objects should be in a vertical layout!

		Composite topComp = new Composite(container, SWT.NONE);

		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 5;
		topCompLayout.marginHeight = 5;
		topCompLayout.spacing = 1;

		topComp.setLayout(topCompLayout);

		Label label = new Label(topComp, SWT.CENTER);
		label.setVisible(true);
		label.setEnabled(true);

		// create a panel that is used to hold a progress bar.
		// Note: all these container display objects should be in a vertical layout!
		//
		Composite bottomComp = new Composite(container, SWT.NONE);

		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 1;

		bottomComp.setLayout(bottomCompLayout);

		// create a Stop button
		//
		stopButton = new Button(bottomComp, SWT.PUSH);

		stopButton.setText("");
		stopButton.setVisible(true);
		stopButton.setEnabled(true);
		stopButton.setSelection(false);
		stopButton.setToolTipText("STOP");
		ImageResource image = new ImageResource(_display,
			Install.imagesDir.getPath() + File.separator + "stopButton_icon_64.bmp");
		stopButton.setImage(image.getResource());
		stopButton.addDisposeListener(new ImageDisposeListener(image));

		// create an indeterminate progress bar
		//
		bar = new ProgressBar(bottomComp, SWT.INDETERMINATE);
		bar.setBounds(0, 0, 800, 5);

		// create a Styled Text box to display output text from the thread
		//
		infobox = new StyledText(bottomComp, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
		infobox.setVisible(true);
		infobox.setEnabled(true);

		// now define layout attachments
		//
		// top component holding all messages; must be top level list attachment
		//
		FormData topCompData = new FormData();
		topCompData.top = new FormAttachment(0,0);
		topCompData.left = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);

		topComp.setLayoutData(topCompData);

		// bottom component holding progress bar and a stop button, still top level list attachment
		//
		FormData bottomCompData = new FormData();
		bottomCompData.top = new FormAttachment(topComp,0,SWT.BOTTOM);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);

		bottomComp.setLayoutData(bottomCompData);

		// define label attachment
		//
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0,0);
		labelData.left = new FormAttachment(0,0);
		labelData.right = new FormAttachment(100,0);

		label.setLayoutData(labelData);

		// list progress bar Attachments
		//
		FormData stopButtonData = new FormData();
		stopButtonData.top = new FormAttachment(0,0);
		stopButtonData.right = new FormAttachment(100,0);
		stopButton.setLayoutData(stopButtonData);

		FormData barData = new FormData();
		barData.top = new FormAttachment(0,0);
		barData.left = new FormAttachment(0,0);
		// The bar ends 10 pixels left of the stop button, and its bottom lines up with the
		// button's bottom, so both share one row.
		barData.right = new FormAttachment(stopButton,-10);
		barData.bottom = new FormAttachment(stopButton,0,SWT.BOTTOM);
		bar.setLayoutData(barData);

		// list a diplay box Attachments
		//
		FormData infoboxData = new FormData ();
		infoboxData.left = new FormAttachment(0, 0);
		infoboxData.right = new FormAttachment(100, 0);
		infoboxData.bottom = new FormAttachment(100, 0);
		// The info box starts 16 pixels below the bar and fills the rest of the panel.
		infoboxData.top = new FormAttachment(bar,16,SWT.BOTTOM);
		infobox.setLayoutData(infoboxData);

		// populate each box with placeholder text of the size of temp1 and temp2 above,
		// pack the shell to that size, then clear the boxes.
		//
		label.setText(temp1);

		int j;
		String tempText = "";
		for (j = 0; j < 24; j++)
		{
			tempText += temp2 + System.lineSeparator();
		}
		infobox.setText(tempText);

		shell.pack(true);

		label.setText("");
		infobox.setText("");

		// add listeners to control update requests and behavior
		//
		infobox.addModifyListener(new ModifyListener()
		{
			@Override
			public void
			modifyText(ModifyEvent e)
			{
			}
		});

		infobox.addFocusListener(new FocusListener()
		{
			@Override
			public void
			focusGained(FocusEvent e)
			{
			}

			@Override
			public void
			focusLost(FocusEvent event)
			{
			}
		});

		stopButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void
			widgetSelected(SelectionEvent event)
			{
debug("MultiFileTransferScreen::widgetSelected(stopButton):: ENTER");
				AcceptDialog acceptDialog = new AcceptDialog(shell
					, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER
					, "Confirm Stop"
					, "Do you really want to stop this transfer?");

				acceptDialog.open();

				// The transfer is stopped only when the user confirms. Any other answer leaves it
				// running.
				boolean yes_stop = acceptDialog.hitYes();
				if (yes_stop == false)
				{
					return;
				}
				stopFileTransfer();
			}
		});
	}

	public void
	setProgressStatus()
	{
String prefixStr = "MultiFileTransferScreen::setProgressStatus:: ";
		// Whole seconds since the open job started, rounded down; for example, 2500 ms gives 2.
		// Until OpenJob sets start_milliseconds it is 0, and the value would be the whole epoch
		// time.
		long waited = 0;
		long current_milliseconds = System.currentTimeMillis();
		waited = (current_milliseconds - start_milliseconds)/1000;
	
		String temp_message = getMessage();
		// This builds a title such as "<message> 3 of 10, time elapsed=2 seconds, bytes
		// transmitted=4096."
		temp_message += " " + getStopFlag().item_count + " of " + getStopFlag().total_count;
		temp_message += "," + " time elapsed=" + waited + " seconds, bytes transmitted=" + stopFlag.bytes_count + ".";

		// Only a final local can be captured by the runnable below.
		final String sync_temp_message = temp_message;
		_display.syncExec(
			new Runnable()
			{
				@Override
				public void
				run()
				{
					if (getDialogShell().isDisposed())
					{
debug("MultiFileTransferScreen::setProgressStatus:: getDialogShell().isDisposed() == true; EXIT");
						return;
					}

					getDialogShell().setText(sync_temp_message);
					// setLogScreen returns the box to use, so the field is reassigned rather than
					// left pointing at the old one.
					infobox = getStopFlag().setLogScreen(infobox, -1);
					infobox.setRedraw(true);
					// Placing the caret at the end of the text scrolls the box to the newest log
					// line.
					infobox.setSelection(infobox.getText().length() - 0);
				}
			}
		);
	}

	public void
	debug(String msg)
	{
	}

	@Override
	public void
	cancelSelected()
	{
	}

	@Override
	public void
	cancelSelected(ShellEvent event)
	{
String prefixStr = "MultiFileTransferScreen::cancelSelected:: ";
debug("MultiFileTransferScreen::cancelSelected:: ENTER");
		// Closing is allowed once the driver job has finished. Until then doit=false vetoes the
		// close.
		if (getCloseEnabled() == true)
		{
			event.doit = true;
		}
		else
		{
			event.doit = false;

			// accommodate user hitting exit button when this transfer screen is still open.
			// this can happen when using "Exit" options.
			//
			if (Install.mainGui.exit_option.equals("Exit"))
			{
				String msg = "Files transfer is in progress." + System.lineSeparator() + System.lineSeparator()
					+ "Transfare is terminating due to system shutdown.";
				TroubleWidget.open(getDialogShell(), msg);
				stopFileTransfer();

				event.doit = true;
			}
			else
			{
				String msg = "Files transfer is in progress." + System.lineSeparator()
					+ "Click on the stop button first and then try to close the dialog again.";
				TroubleWidget.open(getDialogShell(), msg);
			}
		}
debug("MultiFileTransferScreen::cancelSelected:: EXIT");
		return;
	}
}
