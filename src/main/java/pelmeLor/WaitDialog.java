package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Class to alert user that application has control of the curser and that user 
 * should wait.
 *
 */
public class WaitDialog extends Dialog
{
	private Shell _dialogShell;
	private String _text = "Please Wait";
	private Label _progress;
	private int _progressCnt;
	private ProgressBar _bar;
	private boolean _centerDialog = true;
	
	/**
	 * Constructors for the WaitDialog class
	 * 
	 * @param parent The parent <code>Shell</code>
	 * @param style The style of the dialog
	 */
	public WaitDialog(Shell parent, int style)
	{
		super(parent, style);
	}

	public WaitDialog(Shell parent)
	{
		this(parent, SWT.NONE);
	}

	/** Set the title text for the dialog
	 * 
	 * @param str The title string
	 */
	public void setText(String str)
	{
		_text = str;
	}
	
	/** Return the title text of the dialog
	 * 
	 * @return The title text
	 */
	public String getText()
	{
		return _text;
	}
	
	/**
	 * Only stores the count. updateProgress() must be called to show it.
	 */
	public void setCnt(int cnt)
	{
		_progressCnt = cnt;
	}
	public int getCnt()
	{
		return _progressCnt;
	}
	/** Update the progress message in the <code>Wait</code> dialog
	 */
	public void updateProgress()
	{
		// Needs open() to have created the label first.
		_progress.setText("Loop # " + Integer.toString(_progressCnt));
	}
	
	public void updateProgress(String str)
	{
		_progress.setText(str);
	}
	
	/** Open the dialog with the supplied label text and optionally
	 * loop waiting until the dialog is disposed
	 * 
	 * @param msg The text to alert the user
	 * @param loop EventLoop control flag. If <code>true</code>, then event looping is initiated.
	 * @param style The style of the dialog shell
	 */
	public void open(String msg, boolean loop, int style)
	{
		Shell parent = getParent();
		// Each open builds a new shell and resets the progress count to 0.
		_dialogShell = new Shell(parent, style);
		_dialogShell.setText(getText());
		
		Composite topComp = new Composite(_dialogShell, SWT.NONE);
		Label label = new Label(topComp, SWT.CENTER);
		label.setText(msg);
		_progress = new Label(topComp, SWT.CENTER);
		_progressCnt = 0;
		_progress.setText("Please Wait");
		// With SWT.INDETERMINATE the bar animates without showing a value, so the limits do not
		// show progress.
		_bar = new ProgressBar(topComp, SWT.INDETERMINATE);
		_bar.setMaximum(5);
		_bar.setMinimum(0);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		_dialogShell.setLayout(gl);
		topComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		FormLayout form = new FormLayout();
		form.marginHeight = 4;
		form.marginWidth = 4;
		topComp.setLayout(form);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		label.setLayoutData(data);
		
		FormData data1 = new FormData();
		data1.left = new FormAttachment(0, 0);
		data1.right = new FormAttachment(100, 0);
		data1.top = new FormAttachment(label, 0);
		_progress.setLayoutData(data1);
		
		FormData data2 = new FormData();
		data2.left = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		data2.top = new FormAttachment(_progress, 0);
		_bar.setLayoutData(data2);
		
		_dialogShell.addShellListener(new ShellAdapter()
		{
			// Vetoes user close requests, so only close() can dispose the shell.
			public void shellClosed(ShellEvent event)
			{
				//
				// Disable user closing dialog
				//
				event.doit = false;
			}
		});
		
		//
		// Set initial location of dialog
		_dialogShell.pack();
        
		if (_centerDialog)
		{
			Rectangle bounds = parent.getBounds();
			Rectangle cArea = parent.getClientArea();
			Rectangle rect = _dialogShell.getBounds();

			//
			// Calculate offset from parent
			Point pos = new Point(0, 0);
			// Centered within the parent's client area size, offset from the parent's outer
			// origin. Example: client area 800x600 and dialog 200x100 give an offset of (300,
			// 250).
			pos.x = (cArea.width - rect.width) / 2;
			pos.y = (cArea.height - rect.height) / 2;

			_dialogShell.setBounds(bounds.x + pos.x, bounds.y + pos.y,
					rect.width, rect.height);
		}
		_dialogShell.open();

		// The loop returns only when the shell is disposed. close() must therefore be reached from
		// an event this loop dispatches.
		if (loop)
		{
			Display display = parent.getDisplay();
			while (! _dialogShell.isDisposed())
			{
				if (! display.readAndDispatch())
				{
					display.sleep();
				}
			}
		}
	}

	/** Close the dialog
	 */
	public void close()
	{
		// Disposing the shell also ends the event loop started by open.
		_dialogShell.dispose();
	}

	/** Return the dialog shell
	 * 
	 * @return The dialog shell
	 */
	public Shell getDialogShell()
	{
		return _dialogShell;
	}

}
