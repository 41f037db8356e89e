package dialogues;

import java.io.File;
import java.util.ArrayList;

import menus.ActionDialogPopupMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.Install;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Creates a dialog using a Title, Message and an array to create multiple buttons. It can also
 * allow a "check box" to be selected. Multiple buttons
 * and check boxes can be added if desired.
 */
public class MessageActionDialog extends DialogBase
{
	private boolean				        _useParent;
	private boolean				        _useBeep;
	private String					    _title;
	private String					    _message;
    private boolean                     _centerDialog;
    private Image					    _image;         //!< SWTImage to use with this alert dialog.  Either this or _sysImgConst may be set.
    private Image					    _swtSysImage;   //!< Image handle for the _sysImgConst system image value.
    private Label					    _imageLabel;
    private int                         _sysImgConst;   //!< SWTImage to use with this alert dialog.  Uses "system" image types to set it.
	private Button[]				    _buttons;   //!< The buttons used in the dialog.
	private String[]				    _buttonTxt; //!< The button text string
	private Button[]				    _checkButtons;
	private String[]				    _checkTxt; //!< The check button text string
	private String[]                    _checkToolTip; //!< The check button tool tip message string.
	private boolean[]                   _checkSelection; //!< The check box selection. The index must match the button index in _checkButtons[]
	private Button					    _questionButton;
	private boolean                     _addHelpButton;
	private String					    _questionButtonFile;
	private boolean					    _addDisableButton;
	private String					    _addDisableButtonMsg = "";
	private String					    _addDisableButtonToolTip = "";
	private boolean					    disableButtonFlag = false;
	private Button					    disableButton;
	/**
	 * The default covers only one check box. With two or more, setCheckSelectionVisible must
	 * supply a longer array.
	 */
	private boolean[]                   _checkSelectionVisible = { true };
	private int   	                    _buttonHit; //!< the button hit to close the dialog.
	private int                         _defaultFocus;
	private boolean                     _doLoop; //<! this is used to loop the dialog waiting for the dialog to close. FALSE=dont loop wait.
	private String                      _toolTipMsg; //!< the tool tip message
	private ArrayList<Runnable>         _buttonJobList; //!< A list of Runnables to run when a button is pressed. Index corresponds to the button selected.
	private Text msgLabel;

	///////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////
	/**
	 * The constructor stores the title, message and button text. A check button will not be used.
	 * @param parent is the "parent" shell of this dialog.
	 * @param style is the SWT style field for this dialog.
	 * @param title is a text string used as the title of the dialog.
	 * @param msg is a text string used as the message in the dialog. It may be null.
	 * @param buttonTxt is the button text for this dialog.
	 * @param defaultButtonFocus is the index of the button to assign focus. 
	 * @param centerDialog is the flag to control centering the dialog. TRUE=center the dialog
	 * @param sysImgConst is the SWT system image constant to use with this alert dialog.
	 */
	public MessageActionDialog(Shell parent, int style,
			String title, String msg, String [] buttonTxt,
			int defaultButtonFocus,
			boolean centerDialog, int sysImgConst)
	{
		super(parent, style);
		// Index 0 is required: the first button anchors the right end of the button row, and
		// _defaultFocus indexes into the same array. A null array fails here on .length.
		if(buttonTxt.length < 1)
			throw new RuntimeException("MessageActionDialog::constr:: _buttonTxt[] must have a length > 0");
		setTitle(title);
		setMessage(msg);
		setButtonText(buttonTxt);
		setCenterDialog(centerDialog);
		_sysImgConst = sysImgConst;
		_buttons = new Button[buttonTxt.length];
		_checkButtons = new Button[0];
		setCheckTxt(new String[0]);
		setCheckToolTip(new String[0]);
		setCheckSelection(new boolean[0]);
		_buttonHit = 0;
		_defaultFocus = defaultButtonFocus;
		_useParent = false;
		_useBeep = false;
		_doLoop = true;
		_toolTipMsg = null;
		// The list is filled with one null per button so that setButtonJob can use set(idx, ...),
		// which needs the slot to exist. A null entry means the button just closes the dialog.
		_buttonJobList = new ArrayList<Runnable>(buttonTxt.length);
		for(int ii = 0; ii < buttonTxt.length; ii++)
			_buttonJobList.add(null);
		_addHelpButton = false;
		_addDisableButton = false;
	}
	
	public void setUseParent(boolean val) {
		_useParent = val;
	}
	
	@Override
	public void setUseBeep(boolean val) {
		_useBeep = val;
	}
	
	public void setTitle(String title) {
		_title = title;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public void setDoLoop(boolean val) {
		_doLoop = val;
	}
	
	public void setSysImgConst(int val) {
		_sysImgConst = val;
	}
	
	public void useSystemImage(int val) {
		_swtSysImage = getParent().getDisplay().getSystemImage(val);
	}
	
	/**
	 * _buttons and the job list are sized from the constructor's array, so a new array must keep
	 * the same length.
	 */
	public void setButtonText(String[] buttonTxt) {
		_buttonTxt = buttonTxt;
	}
	
	public void setCenterDialog(boolean val) {
		_centerDialog = val;
	}
	
	public void setTipMessage(String val) {
		_toolTipMsg = val;
	}
	
	/**
	 * This is 0 until a button is pressed, so closing the window without a button reads the same
	 * as pressing the first button.
	 */
	public int getResult() { return(_buttonHit); }
	
	/**
	 * idx must be below the button count given to the constructor, since the list is sized there.
	 */
	public void setButtonJob(int idx, Runnable job){
		_buttonJobList.set(idx, job);
	}
	
	public void setCheckSelection(boolean[] val) {
		_checkSelection = val;
	}
	
	public void setCheckSelectionVisible(boolean[] val) {
		_checkSelectionVisible = val;
	}
	
	/**
	 * This reallocates the check button array, so call it before open.
	 */
	public void setCheckTxt(String[] val) {
		_checkTxt = val;
		_checkButtons = new Button[_checkTxt.length];
	}
	
	public void setCheckToolTip(String[] val) {
		_checkToolTip = val;
	}
	
	public boolean getCheckSelection(int id) {
		return(_checkSelection[id]);
	}

	public boolean getAddHelpButton() {
		return _addHelpButton;
	}

	public void setAddHelpButton(boolean val) {
		_addHelpButton = val;
	}
	
	public void setHelpFile(String value){
		_questionButtonFile = value;
	}
	
	public void setDisableButton(boolean val){
		_addDisableButton = val;
	}
		
	public void setDisableButtonMsg(String val){
		_addDisableButtonMsg = val;
	}
		
	
	public void setDisableButtonToolTip(String val){
		_addDisableButtonToolTip = val;
	}
	
	public boolean getDisableButton(){
		return _addDisableButton;
	}
		
	public String getDisableButtonMsg(){
		return _addDisableButtonMsg;
	}
	
	public String getDisableButtonToolTip(){
	    return _addDisableButtonToolTip;
	}
		
	public boolean getDisableButtonFlag(){
		return disableButtonFlag;
	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * The open just calls the overload with the lock object set to null
	 */
	public void open() {
		open(null);
	}
	
	//////////////////////////////////////////////////////////////////////////
	/**
	 * The open just calls the overload with the lock object and open dialog flag set accordingly.
	 * @param lockObj is the lock object reference. It is set to null for NO lock object.
	 */
	public void open(Object lockObj) {
		open(lockObj, true);
	}
	
	//////////////////////////////////////////////////////////////////////////
	/**
	 * The display of the dialog, with an optional lock object monitor function.
	 * @param lockObj is an object to be used as a monitor. It is NOTIFY'ed when this dialog is disposed.
	 * @param openDialog is the flag to open the dialog. TRUE=do open dialog.
	 */
	public void open(Object lockObj, boolean openDialog) {
		// With _useParent the parent shell itself gets the widgets and layout. A button without a
		// job then disposes the parent.
		Shell parent = getParent();
		Display display = parent.getDisplay();
		Shell dialogShell=null;
		if(_useParent)
			dialogShell = parent;
		else
			dialogShell = new Shell(parent, getStyle());
		setDialogShell(dialogShell);
		addInstance(this);
		// notifyAll is only legal while holding the monitor, hence the synchronized block. A
		// thread waiting on lockObj wakes when the dialog shell is disposed, on the UI thread.
		if(lockObj != null) {
	    	// Notify the lock object when the dialog is disposed.
	    	dialogShell.addDisposeListener(new DisposeListener () {
	            public void widgetDisposed (DisposeEvent event) {
	            	System.err.println("MessageActionDialog::widgetDisposed(dialogShell):: ENTER");
	            	synchronized (lockObj) {
	            		System.err.println("MessageActionDialog::widgetDisposed(dialogShell):: call lockObj.notifyAll()");
	            		lockObj.notifyAll();
					}
	            	System.err.println("MessageActionDialog::widgetDisposed(dialogShell):: EXIT");
	            }
	        });
		}
		dialogShell.setText(_title != null ? _title : "");

		Composite topComp = new Composite(dialogShell, SWT.BORDER);
		_imageLabel = new Label(topComp, SWT.RIGHT);
		if(_image != null)
			_imageLabel.setImage(_image);
		else {
			// Fetched on every open when no custom image is set. System images belong to the
			// display and are not disposed here.
			this.useSystemImage(_sysImgConst);
			_imageLabel.setImage(_swtSysImage);
		}
		// Use the label font to make the title and message
		Label label = new Label(topComp, SWT.LEFT);
		if(_title!=null)
			label.setText(_title);
		else
			label.setText("NO TITLE");
		Font labelFont = label.getFont();
		FontData[] fdata = labelFont.getFontData(); // Assume the first is the main font
		// Title font is the label font in bold, one point larger. For example, height 9 becomes
		// 10. Only the first FontData supplies the height.
		FontResource fr = FontUtility.changeFont(display, labelFont.getFontData(), SWT.BOLD, fdata[0].getHeight()+1);
		label.setFont(fr.getResource());
		// The created font is released when the label is disposed.
		label.addDisposeListener(new FontDisposeListener(fr));
		msgLabel = new Text(topComp, SWT.MULTI | SWT.READ_ONLY);
		if(_message!=null)
			 msgLabel.setText(_message);
		else
			 msgLabel.setText("");
		if(_toolTipMsg!=null)
			msgLabel.setToolTipText(_toolTipMsg);
		// Matching the label's colors makes the read-only Text look like a plain label while still
		// allowing selection.
		msgLabel.setBackground(label.getBackground()); 
		msgLabel.setForeground(label.getForeground());
		Font msgFont = labelFont; // The message uses the label's font
		FontData[] msgFData = msgFont.getFontData(); 
		// The message text gets its own copy of the label font, released by a listener on the
		// title label.
		FontResource frm = new FontResource(display, msgFData);
		msgLabel.setFont(frm.getResource());
		label.addDisposeListener(new FontDisposeListener(frm));

		ActionDialogPopupMenu msgPopupMenu = new ActionDialogPopupMenu(this.getDialogShell(), msgLabel);
		msgLabel.setMenu(msgPopupMenu.getMenu());		
				
		Composite botComp = new Composite(dialogShell, SWT.NONE);
		// Button index order is result order. Index 0 sits rightmost and each later button sits to
		// the left of the previous one. For example, {"OK","Cancel"} puts Cancel left of OK.
		for(int ii = 0; ii < _buttonTxt.length; ii++) {
			_buttons[ii] = new Button(botComp, SWT.PUSH);
			_buttons[ii].setText(_buttonTxt[ii]);
		}
		// _checkSelection, _checkToolTip and _checkSelectionVisible are read at the same index as
		// _checkTxt. Each must be at least as long as _checkTxt, or this throws
		// ArrayIndexOutOfBoundsException.
		for(int ii = 0; ii < _checkTxt.length; ii++) {
			_checkButtons[ii] = new Button(botComp, SWT.CHECK);
			_checkButtons[ii].setText(_checkTxt[ii]);
			_checkButtons[ii].setSelection(_checkSelection[ii]);
			_checkButtons[ii].setToolTipText(_checkToolTip[ii]);
			_checkButtons[ii].setVisible(_checkSelectionVisible[ii]);
		}
		
	
		if(getAddHelpButton()){
			_questionButton = new Button(botComp, SWT.PUSH);
			_questionButton.setText("");
	        // Create resource to dispose of the image
	        ImageResource qimage = new ImageResource(display,Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
	        // Put the help icon on the question button.
	        _questionButton.setImage(qimage.getResource());
	        _questionButton.addDisposeListener(new ImageDisposeListener(qimage));	
		}
		
		if(getDisableButton()){
			disableButton = new Button(botComp, SWT.CHECK);
			disableButton.setText(getDisableButtonMsg());
			disableButton.setToolTipText(getDisableButtonToolTip());
		}
		
		
		// Create the form layout.
		FormLayout shellForm = new FormLayout();
		shellForm.marginHeight = 8;
		shellForm.marginWidth = 8;
		dialogShell.setLayout(shellForm);
		FormLayout topForm = new FormLayout();
		// The message area has a 24 pixel inner margin; the shell adds 8 more around everything.
		topForm.marginWidth = 24;
		topForm.marginHeight = 24;
		topComp.setLayout(topForm);
		FormLayout botForm = new FormLayout();
		botForm.marginWidth = 0;
		botForm.marginHeight = 0;
		botComp.setLayout(botForm);
		
		// The top area fills the shell above the button area.
		FormData topCompData = new FormData();
	    topCompData.left = new FormAttachment(0, 0);
	    topCompData.right = new FormAttachment(100, 0);
	    topCompData.top = new FormAttachment(0, 0);
	    // The message area ends 8 pixels above the button row.
	    topCompData.bottom = new FormAttachment(botComp, -8, SWT.TOP);
	    topComp.setLayoutData(topCompData);
		
		// Set up the button area.
		FormData botCompData = new FormData();
	    botCompData.left = new FormAttachment(0, 0);
	    botCompData.right = new FormAttachment(100, 0);
	    botCompData.bottom = new FormAttachment(100, 0);
	    botComp.setLayoutData(botCompData);
	    
	    // Keep the image locked on the top left.
	    FormData imageLabelData = new FormData();
	    imageLabelData.left = new FormAttachment(0,0);
	    imageLabelData.top = new FormAttachment(0,0);
	    _imageLabel.setLayoutData(imageLabelData);
	    
	    // Use a FormLayout to keep text regions from overlapping icon.
	    FormData titleLayoutData = new FormData();
	    titleLayoutData.left = new FormAttachment(_imageLabel, 8, SWT.RIGHT);
	    titleLayoutData.top = new FormAttachment(0, 0);
	    titleLayoutData.right = new FormAttachment(100, 0);
	    label.setLayoutData(titleLayoutData);
	    
	    FormData msgLayoutData = new FormData();
	    msgLayoutData.left = new FormAttachment(_imageLabel, 8, SWT.RIGHT);
	    msgLayoutData.top = new FormAttachment(label, 8, SWT.BOTTOM);
	    msgLayoutData.right = new FormAttachment(100, 0);
	    msgLabel.setLayoutData(msgLayoutData);
		
		// Set up the first button.
		FormData firstButtonData = new FormData();
	    firstButtonData.top = new FormAttachment(0, 0);
	    firstButtonData.right = new FormAttachment(100, 0);
	    firstButtonData.bottom = new FormAttachment(100, 0);
	    _buttons[0].setLayoutData(firstButtonData);

	    //Attach help button
	    if(getAddHelpButton()){
	    	FormData helpLayoutData = new FormData();
	    	helpLayoutData.top = new FormAttachment(0, 0);
	    	helpLayoutData.left = new FormAttachment(0, 0);
	    	helpLayoutData.bottom = new FormAttachment(100, 0);
	    	_questionButton.setLayoutData(helpLayoutData);
	    	// Add the listener.	    
	    	_questionButton.addSelectionListener(new SelectionAdapter() {
	    		public void widgetSelected(SelectionEvent event) {
	    			// With no help file set, the help button does nothing.
	    			if(_questionButtonFile!=null){
	    				String helpFile = Install.toolTipDocument+File.separator+_questionButtonFile;
	    				Program.launch(helpFile);
	    			}
	    		}
	    	});
	    }
	    
	    //Attach disable button
		if(getDisableButton()){
			
			// The disable check box takes the left edge, or sits 5 pixels right of the help button
			// when that exists.
			if(!getAddHelpButton()){
				FormData disableLayoutData = new FormData();
				disableLayoutData.top = new FormAttachment(0, 0);
				disableLayoutData.left = new FormAttachment(0, 0);
				disableLayoutData.bottom = new FormAttachment(100, 0);
				disableButton.setLayoutData(disableLayoutData);
			}else{
				FormData disableLayoutData = new FormData();
				disableLayoutData.top = new FormAttachment(0, 0);
				disableLayoutData.left = new FormAttachment(_questionButton, 5);
				disableLayoutData.bottom = new FormAttachment(100, 0);
				disableButton.setLayoutData(disableLayoutData);				
			}
			
	    	
			disableButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					disableButtonFlag=disableButton.getSelection();
					Guilog.out_println("MessageActionDialog: disable button clicked="+disableButton.getSelection());
				}
			});
		}

	    // Set up the checkboxes.
	    // Attach the first checkbox to the left side of the button area, or right of the help button.
		if (_checkButtons.length > 0) {
			// The first check box starts 16 pixels right of the disable check box when that exists,
			// otherwise at the left edge, or 16 pixels right of the help button.
			if(!getAddHelpButton()){
				FormData checkLayoutData = new FormData();
				checkLayoutData.bottom = new FormAttachment(100, 0);
				checkLayoutData.left = getDisableButton() ? new FormAttachment(disableButton, 16, SWT.RIGHT) : new FormAttachment(0, 0);
				_checkButtons[0].setLayoutData(checkLayoutData);
			}else{
			    FormData checkLayoutData = new FormData();
			    checkLayoutData.bottom = new FormAttachment(100, 0);
			    checkLayoutData.left = getDisableButton() ? new FormAttachment(disableButton, 16, SWT.RIGHT) : new FormAttachment(_questionButton, 16, SWT.RIGHT);
			    _checkButtons[0].setLayoutData(checkLayoutData);				
			}
		}
	    // Runs the button's job, or closes the dialog when it has none.
	    class ButtonAdapter extends SelectionAdapter {
	    	int index;
	    	public ButtonAdapter(int buttonIndex) {
	    		index = buttonIndex;
	    	}
	    	public void widgetSelected(SelectionEvent event) {
	    		_buttonHit = index;
	    		if(_buttonJobList.get(index)!=null){
	    			_buttonJobList.get(index).run();
	    		}
	    		else{
	    			getDialogShell().dispose();
	    		}
	    	}
	    };
	    
	    // Attach each button to the left of the one before it.
	    ButtonAdapter buttonListener = new ButtonAdapter(0);
	    _buttons[0].addSelectionListener(buttonListener);
	    for(int ii = 1; ii < _buttons.length; ii++)
	    {
		    FormData buttonData = new FormData();
		    buttonData.top = new FormAttachment(0, 0);
		    // Buttons are spaced 8 pixels apart, chained leftward from _buttons[0].
		    buttonData.right = new FormAttachment(_buttons[ii-1], -8, SWT.LEFT);
		    buttonData.bottom = new FormAttachment(100, 0);
		    _buttons[ii].setLayoutData(buttonData);
		    buttonListener = new ButtonAdapter(ii);
		    _buttons[ii].addSelectionListener(buttonListener);
	    }
	    if(_checkButtons.length > 0) {
	    	class CheckAdapter extends SelectionAdapter {
	    		int index;
	    		public CheckAdapter(int checkIndex) {
	    			index = checkIndex;
	    		}
	    		public void widgetSelected(SelectionEvent event) {
	    			// This writes into the array given to setCheckSelection, so the caller's array
	    			// holds the final state.
	    			_checkSelection[index] = _checkButtons[index].getSelection();
	    		}
	    	};
	    	CheckAdapter checkListener = new CheckAdapter(0);
	    	_checkButtons[0].addSelectionListener(checkListener);
	    	// Attach each check box to the right of the one before it.
	 	   for(int ii = 1; ii < _checkButtons.length; ii++)
	 	    {
	 		    FormData checkLayoutData = new FormData();
	 		    checkLayoutData.bottom = new FormAttachment(100, 0);
	 		    checkLayoutData.left = new FormAttachment(_checkButtons[ii-1], 4, SWT.RIGHT);
	 		    _checkButtons[ii].setLayoutData(checkLayoutData);
	 		    checkListener = new CheckAdapter(ii);
	 		    _checkButtons[ii].addSelectionListener(checkListener);
	 	    }
	    }
	    // _defaultFocus must be in 0..n-1. The default button is the one activated by Enter.
	    dialogShell.setDefaultButton(_buttons[_defaultFocus]);
	    // The shell must be packed before centering, because the centering math uses its computed
	    // size.
	    dialogShell.pack();
	    _buttons[_defaultFocus].setFocus();
	    

	    if(_centerDialog) {
	    	Composite parentComp = dialogShell.getParent();
	    	// A top-level shell is centered in the primary monitor's client area. For example, a
	    	// 1920x1040 area and a 400x200 dialog give (760, 420).
	    	if(parentComp == null) {
	    		Monitor primary = display.getPrimaryMonitor ();
	    		Rectangle bounds = primary.getClientArea ();
	    		Rectangle rect = dialogShell.getBounds();
	    		Point pos = new Point(0, 0);
	    		pos.x = bounds.x + (bounds.width - rect.width)/2;
	    		pos.y = bounds.y + (bounds.height - rect.height)/2;
	    		dialogShell.setBounds(pos.x, pos.y, rect.width, rect.height);
	    	} else {
	    		Rectangle pBounds = dialogShell.getParent().getBounds();
	    		Rectangle pClientArea = dialogShell.getParent().getClientArea();
	    		Rectangle rect = dialogShell.getBounds();
	    		Point pos = new Point(0, 0);
	    		// Parent origin, plus client-area offset, plus half the leftover space. For
	    		// example, a parent at (100, 50) with an 800x600 client area and a 400x200 dialog
	    		// gives (300, 250). Negative results are clamped to 0 so a dialog larger than its
	    		// parent stays on screen.
	    		pos.x = pBounds.x + pClientArea.x + (pClientArea.width - rect.width)/2;
	    		pos.y = pBounds.y + pClientArea.y + (pClientArea.height - rect.height)/2;
	    		if(pos.x<0)
	    			pos.x = 0;
	    		if(pos.y<0)
	    			pos.y = 0;
	    		dialogShell.setBounds(pos.x, pos.y, rect.width, rect.height);
	    	}
	    }
	    // With openDialog false the widgets are built but not shown. If _doLoop is also set, the
	    // loop below still waits until something disposes the shell.
	    if(openDialog) {
	    	dialogShell.pack();
	    	dialogShell.open();
	    }
	    if(_useBeep)
	    	display.beep();
	    // This blocks the caller while pumping UI events until the shell is disposed, so getResult
	    // is final on return. Without the loop, open returns at once and the result must be read
	    // after disposal, for example through lockObj.
	    if(_doLoop) {
	    	Guilog.err_println("MessageActionDialog::open:: _doLoop=="+_doLoop);
	    	while (!dialogShell.isDisposed()) {
	    		if (!display.readAndDispatch())
	    			display.sleep();
	    	}
	    }
	}

	private String getDisableMsg() {
		return null;
	}

}
