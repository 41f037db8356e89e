package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 Dialog that asks whether to commit changes and close dirty editors, either one file at a time or all at once.
 It is a message dialog with Yes, No, Yes All and No All buttons.
 */
public class CloseAllDialog extends DialogForThread {

	@SuppressWarnings("unused")
	private static final String _classStr = "CloseAllDialog";

	/** the message dialog */
	private MessageActionDialog _msgActionDialog;
	
	/** status of which button has been hit */
	boolean _hitNo=false,_hitYes=false,_hitNoAll=false,_hitYesAll=false,_hitCancel=false;
	
	/** message for the dialog */
	String _message;
	
	/**
	 Create the dialog with the given message.
	 * 
	 * @param parent the parent shell
	 * @param  style the style
	 * @param msg the message to show
	 */
	public CloseAllDialog(Shell parent, int style, String msg) {
		super(parent, style);
		setMessage(msg);
	}
	
	/**
	 Get the question message of the dialog 
	 * @return     dialog's message 
	 */
	public String getMessage() { 
		return(_message); }
	
	/**
	 Set the message of the dialog 
	 * @param value     set the dialog's message 
	 */
	public void setMessage(String value) { 
		_message=value; }
		
	/**
	 Get the yes flag for dialog 
	 * @return     true if yes was hit  
	 */
	public boolean getYes() { 
		return(_hitYes); }
	
	/**
	 Get the no flag for dialog 
	 * @return     true if no was hit  
	 */
	public boolean getNo() { 
		return(_hitNo); }
	
	/**
	 Get the yesALL flag for dialog 
	 * @return     true if yes to all was hit  
	 */
	public boolean getYesAll() { 
		return(_hitYesAll); }
	
	/**
	 Get the noALL flag for dialog 
	 * @return     true if no to all was hit  
	 */
	public boolean getNoAll() { 
		return(_hitNoAll); }
	
	/**
	 Get the Cancel flag for dialog 
	 * @return     true if Cancel was hit  
	 */
	public boolean getCancel() { 
		return(_hitCancel); }
	
	/**
	 Make the actual dialog, set it up and record which button was hit.
	 * @param pShell     the parent shell
	 * @param message    the message to show, or null to keep the current one
	 */
	public void open(Shell pShell,String message) {
		final String prefixStr="CloseAllDialog::open:: ";
		
		Guilog.out_println("CloseAllDialog::open:: ENTER");
		
		setParent(pShell);
		
		if (message != null)
			setMessage(message);
			
		// Cleared on every open, so a reused instance reports only the latest choice.
		_hitNo=false;_hitYes=false;_hitNoAll=false;_hitYesAll=false;_hitCancel=false;
		_msgActionDialog = null;
			
		class OpenJob implements Runnable {
			public void run(){
				// Returning here leaves no dialog to read, and the caller below then reports a
				// cancel.
				if (getParent().isDisposed()) {
					Guilog.out_println("CloseAllDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}
				
				Display display = getParent().getDisplay();

				// Dialog results are indexes into this array: 0 No All, 1 Yes All, 2 No, 3 Yes.
				// defaultFocus 3 makes Yes the default.
				String [] buttonTxt = new String[4];
				buttonTxt[0] = "  No A&ll ";
				buttonTxt[1] = "  Yes &All ";
				buttonTxt[2] = "   &No    ";
				buttonTxt[3] = "   &Yes    ";

				// the id of the defaultButton
				int defaultFocus = 3;
				// system image for the dialog icon
				boolean centerDialog = true;
				int sysImgConst = SWT.ICON_QUESTION;
				String msg = getMessage();
				_msgActionDialog = new MessageActionDialog(getParent(), getStyle(), "Commit Changes and Close Editor", msg, buttonTxt, defaultFocus, centerDialog, sysImgConst);

				_msgActionDialog.setUseBeep(true);
				_msgActionDialog.setDoLoop(false);
				_msgActionDialog.setAddInstance(false);
				boolean openDialog=false;
				_msgActionDialog.open(null,false);
				// The dialog shell exists only after open, so it is registered with the base class
				// and given the icon after this call.
				setDialogShellSuper(_msgActionDialog.getDialogShell());
				addInstance(CloseAllDialog.this);	
				
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				getDialogShell().setImage(image.getResource());
				getDialogShell().addDisposeListener(new ImageDisposeListener(image));
			}
		}

		OpenJob openJob=new OpenJob();
		super.open(openJob);

		// This is the only path that sets _hitCancel. It applies when this open built no dialog,
		// e.g. the parent was already disposed.
		if (_msgActionDialog == null) {
			Guilog.out_println("CloseAllDialog::open:: _msgAction == null");
			_hitCancel=true;
			return;
		}
		
		Guilog.out_println("CloseAllDialog::open:: _msgAction.getResult()="+_msgActionDialog.getResult());
		// results are the indices into buttonTxt
		if (_msgActionDialog.getResult() == 3) {
			Guilog.out_println("CloseAllDialog::open:: _msgAction.getResult() == 3");
			_hitYes=true;
		} else if (_msgActionDialog.getResult() == 2) {
			_hitNo=true;
		} else if (_msgActionDialog.getResult() == 1) {
			_hitYesAll=true;
		} else if (_msgActionDialog.getResult() == 0) {
			_hitNoAll=true;
		}
		
		Guilog.out_println("CloseAllDialog::open:: EXIT");
	}
	
	public void cancelSelected(ShellEvent event) {
		cancelSelected();

		// Vetoes the shell close, so the dialog stays open.
		event.doit=false;
	}
	
	public void cancelSelected() {
		// Clears every flag, including _hitCancel, so after this getCancel reports false.
		_hitNo=false;_hitYes=false;_hitNoAll=false;_hitYesAll=false;_hitCancel=false;
	}
	
}
