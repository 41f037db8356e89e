/*
 * Asks a yes/no/cancel question by building a shell and delegating the buttons to a
 * MessageActionDialog, then turns its result into three flags. open() passes an OpenJob to the
 * inherited open with MainGui.display. The job creates the shell under the parent, or on the
 * display when there is no parent, sets its icon and opens the message dialog with Cancel, No and
 * Yes buttons. When useConfirm is set, the No button asks for confirmation first. After super.open
 * returns, result 2 maps to yes, 1 to no, and anything else, or a missing message dialog, to
 * cancel.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class YesNoCancelDialog extends DialogForThread
{
	private static final String _classStr = "YesNoCancelDialog";
	private String message;
	/**
	 * All three start false; callers read them through the getters after open() returns.
	 */
	private boolean hityes, hitno, hitcancel;
	
	private boolean _useConfirm;
	private String _confirmMsg;
	
	private MessageActionDialog _msgActionDialog;

	public YesNoCancelDialog(Shell parent, int style, String i_title, String i_msg)
	{
		// This form skips the confirmation step and passes an empty confirmation message.
		this(parent, style, i_title, i_msg, false, "");
	}
	
	public YesNoCancelDialog(Shell parent, int style, String i_title, String i_msg, boolean useConfirm, String confirmMsg)
	{
		super(parent, style);
		Guilog.out_println(_classStr + "::constructor:: ENTER");

		hityes = hitno = hitcancel = false;
		
	    _useConfirm = useConfirm;
	    _confirmMsg = confirmMsg;

        setText(i_title);
        setMessage(i_msg);
        
		Guilog.out_println(_classStr + "::constructor:: EXIT");
	}

	public void setMessage(String i_message)
	{
		message = i_message;
	}

	public String getMessage()
	{
		return message;
	}
	
	public boolean getYes( )
	{
		return(hityes);
	}
	
	public boolean getNo( )
	{
		return(hitno);
	}
	
	public boolean getCancel( )
	{
		return(hitcancel);		
	}

	public void open( )
	{
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		  class OpenJob implements Runnable{
			    
			    public void run(){
			    	// A null parent is allowed. Only a non-null disposed parent stops the job,
			    	// which leaves _msgActionDialog null so that open() reports cancel.
			    	if(getParent() != null){
			    		if(getParent().isDisposed() ){
							Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");

							return;
					    }
			    	}
			    	
					Shell parent = getParent();
					Display display=MainGui.display;
					
					Shell shell=null;
					if(parent==null) {
						shell = new Shell(display, getStyle());
					}
					else {
						shell = new Shell(parent, getStyle());
					}
					
					setDialogShellSuper(shell);
					addInstance(YesNoCancelDialog.this);
			        
					
			        ImageResource image = new ImageResource(display,
			        		Install.imagesDir.getPath() + File.separator +  
			                "logo_mini_icon_64.bmp");
			            shell.setImage(image.getResource());
			            
			            // The icon image is released when the dialog shell is disposed.
			            shell.addDisposeListener(new ImageDisposeListener(image));
			    	
					// The array index is the button's result value: 0 Cancel, 1 No, 2 Yes. The
					// mapping in open() and setButtonJob(1, ...) both rely on this order, and
					// index 0 makes Cancel the default button.
					String[] buttonTxt=new String[3];
					buttonTxt[0]="  &Cancel ";
					buttonTxt[1]="   &No    ";
					buttonTxt[2]="   &Yes   ";

					int defaultFocus=0;
					
					boolean centerDialog=true;
									
					int sysImgConst = SWT.ICON_QUESTION;
					String msg = YesNoCancelDialog.this.getMessage();
					
					_msgActionDialog = new MessageActionDialog(shell, getStyle(), 
							getText(), 
							getMessage(), 
							buttonTxt, 
							0, //index to default button 
							true,
							SWT.ICON_QUESTION //system image constant
							);
					_msgActionDialog.setUseBeep(true);
					_msgActionDialog.setDoLoop(false);
					_msgActionDialog.setAddInstance(false);
					boolean openDialog=false;
					
					_msgActionDialog.setUseParent(true);
					_msgActionDialog.open(null, false);
					
					Runnable noButtonJob=new Runnable(){
						public void run(){
							// If confirmed, No is recorded and the dialog shell is disposed;
							// otherwise all flags are cleared and the job returns without
							// disposing, so the question stays open.
							ConfirmDialog confirm = new ConfirmDialog(getDialogShell(), SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
							confirm.setUseBeep(true);
				            boolean confirmDiscardChanges = confirm.open("Confirmation Required", 
				            		_confirmMsg);
				            
							if ( confirmDiscardChanges ) {
						        // No pressed (discard changes)
								hitno = true;
								hityes = hitcancel=false;
								
						        getDialogShell().dispose();
							}
							else {
						        // '%Cancel' pressed
					        	hitno = hityes = hitcancel=false;
						
								return;///Leave user focus in this dialog to continue
							}
						}
					};

					if(_useConfirm){
						_msgActionDialog.setButtonJob(1, noButtonJob);//"   &No    " button				
					}
			    } //end:run
		} //end:class OpenJob

		OpenJob openJob = new OpenJob();
		super.open(MainGui.display, openJob, null);

		// A null message dialog means OpenJob stopped on a disposed parent, so the call counts as
		// cancel.
		if(_msgActionDialog == null){
			Guilog.out_println(prefixStr + "_msgAction == null");
			
			hitcancel = true;
			
			return;
		}

		Guilog.out_println(prefixStr + "_msgAction.getResult()=" + _msgActionDialog.getResult());
		// For example, a result of 1, from the No button, sets hitno, and a result of 0 or any
		// other value sets hitcancel.
		if(_msgActionDialog.getResult() == 2){
			Guilog.out_println(prefixStr + "_msgAction.getResult() == 2");

			hityes = true;
		}
		else if(_msgActionDialog.getResult() == 1){
			hitno = true;
		}
		else {
			hitcancel = true;
		}

		Guilog.out_println(prefixStr + "EXIT");
	}
	
	@Override
	public void cancelSelected() {
		//CANCEL.
		hitcancel = true;
		
		hityes = hitno=false;
	}
}
