package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Wraps a TextInputDialog with one text field and accepts only an integer record length in the
 * inclusive range [minLen, maxLen].
 */
public class ModifyRecLenDialog extends DialogForThread
{
	private static final String _classStr = "ModifyRecLenDialog";

	private Display _display;
	private boolean _doit;
	private TextInputDialog _theDialog;
	private int _minLen;
	private int _maxLen;
	private int _recLen;
	private String _message;

	/**
	 * Create an object with default settings: a primary-modal, centered dialog with Accept and Cancel buttons,
	 * using the given title, message, initial record length and allowed range.
	 */
	public ModifyRecLenDialog(Shell parent, String title, String msg, String recLen, int minLen, int maxLen)
	{
		this(parent, SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM, 
			title, msg, "&Accept", "&Cancel", 
			recLen, minLen, maxLen, true, SWT.ICON_INFORMATION
			);
	}

	/**
	 * Create an object with specified settings: dialog style (modality, title visibility), parent, title,
	 * message, button text for Yes and No buttons, initial record length, allowed range,
	 * whether to center the dialog, and system image to display.
	 */
	public ModifyRecLenDialog
	(Shell parent, int style, String title, String msg, String yes, String no, 
	String recLen, int minLen, int maxLen, 
	boolean centerDialog, int sysImgConst)
	{
		super(parent, style);
		final String prefixStr = _classStr + "::ModifyRecLenDialog:: ";

		_display = MainGui.display;

		_doit = false;
		setText(title);
		setMessage(msg);

		class CreateJob implements Runnable
		{
			@Override
			public void run()
			{
				// Make sure the parent hasn't been dismissed
				if (ModifyRecLenDialog.this.getParent() != null	&& ModifyRecLenDialog.this.getParent().isDisposed())
				{
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}

				Shell parent = ModifyRecLenDialog.this.getParent();
				Display display = MainGui.display;
				Shell shell = null;
				if (parent == null)
					shell = new Shell(display, ModifyRecLenDialog.this.getStyle());
				else
					shell = new Shell(parent, ModifyRecLenDialog.this.getStyle());
				ModifyRecLenDialog.this.setDialogShellSuper(shell);
				ModifyRecLenDialog.this.addInstance(ModifyRecLenDialog.this);

				// setImage
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));

				// Index 1 is the Yes button; setVerifyButtonId(1) and the "result == 1" checks
				// below depend on this order.
				String[] buttonTxt = new String[2];
				buttonTxt[0] = no;
				buttonTxt[1] = yes;

				int defaultFocus = 0;
				String[] textDesc = new String[1];
				textDesc[0] = "Enter new maximum record length:";
				String[] initInput = new String[1];
				initInput[0] = recLen;
				ModifyRecLenDialog.this._theDialog = new TextInputDialog(shell, style, title, msg, textDesc, initInput, buttonTxt, defaultFocus, centerDialog, sysImgConst);
				ModifyRecLenDialog.this._theDialog.setUseParent(true);
				ModifyRecLenDialog.this._theDialog.setDoLoop(false);
				ModifyRecLenDialog.this._theDialog.setUseBeep(false);
				ModifyRecLenDialog.this._theDialog.setVerifyButtonId(1);
				ModifyRecLenDialog.this._theDialog.setTitle(ModifyRecLenDialog.this.getText());
				ModifyRecLenDialog.this._theDialog.setAddInstance(false);

				ModifyRecLenDialog.this._theDialog.setVerifyResultJob
					(
						new Runnable()
						{
							@Override
							public void run()
							{
								ModifyRecLenDialog.this.verifyResult();
							}
						}
					);

				// These are set only after the inner dialog exists. If the parent was already
				// disposed, the early return leaves them at 0 and _theDialog null.
				ModifyRecLenDialog.this._minLen = minLen;
				ModifyRecLenDialog.this._maxLen = maxLen;
			}
		}
		final CreateJob createJob = new CreateJob();
		// syncExec blocks until CreateJob has finished on the UI thread, so the shell and
		// _theDialog are ready when the constructor returns.
		_display.syncExec(createJob);
	}

	public void setMessage(String value)
	{
		_message = value;
	}

	public String getMessage()
	{
		return _message;
	}

	public String[] getTextInput()
	{
		return _theDialog.getTextInput();
	}

	/**
	 * This recomputes _doit from the inner dialog's result each time. Only button index 1 (Accept)
	 * counts as yes.
	 */
	public boolean getHitYes()
	{
		int result = _theDialog.getResult();
		if (result == 1)
			_doit = true;
		else
			_doit = false;
		return _doit;
	}

	public void open()
	{
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		class OpenJob implements Runnable
		{
			public boolean failed;
			public OpenJob()
			{
				failed = false;
			}
			@Override
			public void run()
			{
				if (ModifyRecLenDialog.this.getDialogShell() == null)
				{
					Guilog.out_println(prefixStr + "getDialogShell()==null; EXIT");
					failed = true;
					return;
				}
				if (ModifyRecLenDialog.this.getDialogShell().isDisposed())
				{
					Guilog.out_println(prefixStr + "getDialogShell().isDisposed(); EXIT");
					failed = true;
					return;
				}

				boolean openDialog = false;
				// The TextInputDialog instance has already been created
				// (in the constructor).
				ModifyRecLenDialog.this._theDialog.setTitle(ModifyRecLenDialog.this.getText());
				ModifyRecLenDialog.this._theDialog.setMessage(ModifyRecLenDialog.this.getMessage());
				ModifyRecLenDialog.this._theDialog.open(null, false);
			}
		}
		final OpenJob openJob = new OpenJob();

		super.open(MainGui.display, openJob, null);

		// If the dialog failed to be created, do not proceed.
		if (openJob.failed)
		{
			Guilog.out_println(prefixStr + "OpenJob.failed==true; EXIT");
			_doit = false;
			return;
		}

		int result = _theDialog.getResult();
		if (result == 1)
			_doit = true;
		else
			_doit = false;

		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * This runs via the verify-result job when the verify button is pressed. With min 10 and max
	 * 100, "100" is accepted, while "101", "abc", "" or a number beyond int range are rejected.
	 * Only an accepted value updates _recLen.
	 */
	public boolean verifyResult()
	{
		boolean rval = false;
		String[] input = this.getTextInput();
		int val = 0;
		try
		{
			// Integer.parseInt rejects surrounding spaces, a null string and values outside the
			// int range with NumberFormatException.
			val = Integer.parseInt(input[0]);
		}
		catch (NumberFormatException ex)
		{
			String msg = "Invalid record length value." + System.lineSeparator() +
				System.lineSeparator() + "A positive integer value must be entered " + System.lineSeparator() +
				" in the range [" + _minLen + "," + _maxLen + "]" + ", inclusive.";
			rval = false;
			_theDialog.setVerifyResult(rval);
			// Fail. Show an error message to the user and stay open. verifyResult() is called
			// when the user selects the verify button.
			TroubleWidget.open(_theDialog.getDialogShell(), msg);
			return rval;
		}
		if (val >= _minLen && val <= _maxLen)
		{
			_recLen = val;
			rval = true;
			_theDialog.setVerifyResult(rval);
		}
		else
		{
			rval = false;
			_theDialog.setVerifyResult(rval);
			String msg = "The new record length must be greater than or equal to " + _minLen +
				System.lineSeparator() + " or less than or equal to " + _maxLen;
			// Fail. Show an error message to the user and stay open. verifyResult() is called
			// when the user selects the verify button.
			TroubleWidget.open(_theDialog.getDialogShell(), msg);
			return rval;
		}
		return rval;
	}

	/**
	 * This is 0 until a value passes verifyResult, and afterwards the last accepted value.
	 */
	public int getRecLen()
	{
		return _recLen;
	}

	@Override
	public void cancelSelected()
	{
		_doit = false;
	}
}
