package dialogues;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;

/**
 * <p>Title: TextInputDialog</p>
 * <p>Description: A DialogBase that provides one or more
 * text input fields and one or more buttons.</p>
 *
 */

public class TextInputDialog extends DialogBase {
   
   /**
    *  Control
    */
   private boolean _useParent;
   private boolean _useBeep;
   private boolean _doLoop;
   private String _title;
   private String _message;
   private boolean _centerDialog;
   
   /**
    *   Image display
    */
   private Image _image;
   private Image _swtSysImage;
   private Label _imageLabel;
   
   /**
    * The buttons and their text
    */
   private Button[] _buttons;
   private String[] _buttonTxt;
   
   /**
    *  the text field components defs
    */
   private Text[] _textFields;
   private Label[] _textLabels;
   
   /**
    *  the text field description, initInput and input
    *  lists with same length as _textFields[]
    */
   private String[] _textDesc;
   private String[] _initInput;
   private String[] _textInput;
   
   /**
    * the button pressed
    */
   private int _buttonHit;
   
   /**
    * Default focus
    */
   private int _defaultFocus;
   
   /**
    * Minimum default width in characters of the TextField
    */
   private int _minTextLength;
   
   /**
    * Common verfication features
    * _verifyResultJob - Runnable that calculates result
    * _verifyResult - A boolean set by the _verifyResultJob
    *                 is true then the dialog will be closed,
    *                 if false dialog remains open
    * _verifyButtonId - The button id that triggers verfication
    *  
    */
   private int  _verifyButtonId;
   private Runnable _verifyResultJob;
   private boolean _verifyResult;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            The parent <code>Shell</code> for this dialog
	 * @param style
	 *            Modifies dialog behaviour
	 * @param title
	 *            For the dialog shell
	 * @param msg
	 *            The instruction message
	 * @param textDesc
	 *            The description for each text field if the array is zero
	 *            length then no text input fields are shown
	 * @param buttonTxt
	 *            The text for each button, must be length greater than zero
	 * @param defaultButtonFocus
	 *            Specifies default focus
	 * @param centerDialog
	 *            Center dialog on screen if true
	 * @param sysImgConst
	 *            The id for image requested, integer value specified in
	 *            org.eclipse.swt.SWT
	 * @see org.eclipse.swt.SWT
	 */
   public TextInputDialog(Shell parent,int style,String title,String msg, 
                            String[] textDesc,String[] initInput,
                            String[] buttonTxt, int defaultButtonFocus,
                            boolean centerDialog,int sysImgConst) {
      
      super(parent, style);
      
      // At least one button is required, because createComposite attaches and focuses buttons by
      // index starting at 0. A null textDesc fails below when the arrays are sized.
      if(buttonTxt.length < 1)throw new RuntimeException("TextInputDialog::constr::"+
                                                          " _buttonTxt[] "+
                                                          "must have a length > 0");
      
      setTitle(title);
      setMessage(msg);
      setButtonText(buttonTxt);
      setCenterDialog(centerDialog);
      // The image comes from the Display and is owned by it, so this class never disposes it.
      _swtSysImage = parent.getDisplay().getSystemImage(sysImgConst);
      _buttons = new Button[buttonTxt.length];
      _textFields = new Text[textDesc.length];
      _textLabels = new Label[textDesc.length];
      _textDesc = textDesc;
      _initInput = initInput;
      // -1 (no button) is reported if the shell is closed without pressing a button.
      _buttonHit = -1;
      _defaultFocus = defaultButtonFocus;
      _useParent = false;
      _useBeep = false;
      _doLoop = true;
      _minTextLength = 6;
      
      // Button 0 triggers verification by default, but only once a verify job is set.
      _verifyButtonId = 0;
      _verifyResult = false;
   }
  
   public void setUseParent(boolean val){
        _useParent = val;
   }

   @Override
   public void setUseBeep(boolean val){
      _useBeep = val;
   }
   
   public void setDoLoop(boolean val){
      _doLoop = val;
   }

   public void setTitle(String str){
      _title = str;
   }

   public void setMessage(String str){
      _message = str;
   }
   
   public void useSystemImage(int val){
      // The new image takes effect only when createComposite next runs.
      _swtSysImage = getParent().getDisplay().getSystemImage(val);
   }
   
   public void setButtonText(String[] buttonTxt){
      _buttonTxt = buttonTxt;
   }
   
   public void setCenterDialog(boolean val){
      _centerDialog = val;
   }

   /**
    * Returns the index of the button that closed the dialog, or -1 if it was closed without one.
    */
   public int getResult(){
      return _buttonHit;
   }
   
   /**
    * This returns null until a button has been pressed.
    */
   public String[] getTextInput(){
      return _textInput;
   }
   
   /**
    * The text must be read while the widgets are alive, which is why the button handler takes this
    * snapshot before closing the shell.
    */
   private String[] getTextFieldInput(){
      String[] result = new String[_textFields.length];
      for(int i=0; i<_textFields.length; i++){
         result[i] = _textFields[i].getText();
      }
      return result;
   }
   
   public void setMinTextLength(int val){
       _minTextLength = val;
   }

   public int getMinTextLength(){
       return _minTextLength;
   }
   
   public void setVerifyButtonId(int value){
       _verifyButtonId = value;
   }

   public void setVerifyResultJob(Runnable value){
       _verifyResultJob = value;
   }

   public void setVerifyResult(boolean value){
       _verifyResult = value;
   }
   
   public boolean getVerifyResult(){
       return _verifyResult;
   }
   
   public void close(){
      getDialogShell().close();
   }

   public void open(){
      open(null);
   } 

   public void open(Object lockObj){
      open(lockObj,true);
   }

	/**
	 * Open the dialog box
	 * 
	 * @param lockObj
	 *            If non-null then a dispose listener is added to the dialog
	 *            shell which notifies all waiting threads if disposed
	 * @param openDialog
	 *            If false then no dialog is opened
	 */
   public void open(Object lockObj, boolean openDialog){
      
      Shell parent = getParent();
      Display display = parent.getDisplay();
      Shell dialogShell = null;
      
      // With _useParent, the contents are built into the parent shell itself, so closing the
      // dialog disposes the parent.
      if(_useParent){
          dialogShell = parent;
      }else{
          dialogShell = new Shell(parent, getStyle());
      }
      setDialogShell(dialogShell);
      addInstance(this);

      if(lockObj != null){
         // Threads blocked in lockObj.wait() are woken when the shell is disposed. notifyAll
         // requires holding the monitor, hence the synchronized block.
         dialogShell.addDisposeListener(new DisposeListener() {
               public void widgetDisposed(DisposeEvent event) {
                  synchronized(lockObj){
                     (lockObj).notifyAll();
                  }
               }
            }
         );
      }
               
      // The shell title is left blank; the title is shown instead as a bold label inside the
      // dialog.
      dialogShell.setText("");
      createComposite(dialogShell, display);
      
      // The shell already has its packed size from createComposite. For example, a 1920 by 1080
      // client area and a 400 by 200 shell give a position of (760, 440).
      if(_centerDialog){
         Monitor primary = display.getPrimaryMonitor();
         Rectangle bounds = primary.getClientArea();
         Rectangle rect = dialogShell.getBounds();
         Point pos = new Point(0,0);
         pos.x = bounds.x + (bounds.width - rect.width)/2;
         pos.y = bounds.y + (bounds.height - rect.height)/2;
         dialogShell.setBounds(pos.x, pos.y,rect.width,rect.height);
      }

      if(_useBeep)display.beep();

      // If openDialog is false, the shell is built and sized but not shown. If _doLoop is false,
      // the method returns right after opening and the caller must run the event loop.
      if(openDialog){
         dialogShell.open();
         if(_doLoop){
            while (!dialogShell.isDisposed()) {
               if (!display.readAndDispatch()) display.sleep();
            }
         }
      }
   }

   /**
    *  Make a composite
    */
   public void createComposite( Shell pShell, Display display ){

      /**
       * Make three composites
       */
      Composite topComp = new Composite(pShell,SWT.BORDER);
      _imageLabel = new Label(topComp,SWT.RIGHT);

      // An image held in _image takes precedence over the system image.
      if(_image != null){
         _imageLabel.setImage(_image);
      }else{
         _imageLabel.setImage(_swtSysImage);
      }
      
      Label label = new Label( topComp, SWT.LEFT );

      if(_title != null){
          label.setText(_title);
      }else{
          label.setText("NO TITLE");
      }
      

      Font labelFont = label.getFont();
      FontData[] fdata = labelFont.getFontData();
      // The title uses the label's font, made bold and one point larger; for example, a height of
      // 9 gives a bold font of height 10.
      FontResource fr = FontUtility.changeFont(display,
                                                labelFont.getFontData(),
                                                SWT.BOLD,
                                                fdata[0].getHeight() + 1);
      label.setFont(fr.getResource());
      // The derived font is released when the label is disposed.
      label.addDisposeListener(new FontDisposeListener(fr));
      
      Label msgLabel = new Label(topComp,SWT.LEFT);
      if(_message != null){
         msgLabel.setText(_message);
      }else{
         msgLabel.setText("");
      }
     
      Composite textComp = new Composite(topComp,SWT.NONE);
      GridLayout layout = new GridLayout();
      // There are two columns, a right-aligned description and its text field, giving one row per
      // field.
      layout.numColumns = 2;
      layout.marginWidth = 0;
      textComp.setLayout(layout);

      Composite botComp = new Composite(pShell,SWT.NONE);

      /**
       *  Add buttons
       */
      for(int i=0;i<_buttonTxt.length;i++){
         _buttons[i] = new Button(botComp,SWT.PUSH);
         _buttons[i].setText(_buttonTxt[i]);
      }

      /**
       * Add text fields, 1 per row
       */
      for(int i=0;i<_textFields.length;i++){
         // _textDesc and _textFields have the same length, because the constructor sizes
         // _textFields from textDesc.
         _textLabels[i] = new Label(textComp,SWT.RIGHT);
         _textLabels[i].setText(_textDesc[i]);
         GridData gd2 = new GridData();
         gd2.horizontalAlignment = GridData.END;
         _textLabels[i].setLayoutData(gd2);
         
         _textFields[i] = new Text(textComp,SWT.SINGLE |
                                            SWT.LEFT);

         GridData gd1 = new GridData();
         gd1.horizontalAlignment = GridData.BEGINNING;
         _textFields[i].setLayoutData(gd1);
      }
      
      /**
       * Form layout for this component
       */  
      FormLayout form = new FormLayout();
      form.marginHeight = 8;
      form.marginWidth  = 8;
      pShell.setLayout(form);

      /*
       *  Use FormLayout for the composites to get more control
       */
      FormLayout form1 = new FormLayout();
      form1.marginWidth = 24;
      form1.marginHeight = 24;
      topComp.setLayout(form1);
      FormLayout form2 = new FormLayout();
      form2.marginWidth = 0;
      form2.marginHeight = 0;
      botComp.setLayout(form2);

      /**
       *  Set form attachments
       */
      FormData data = new FormData();
	   data.left   = new FormAttachment(0, 0);
      data.right  = new FormAttachment(100, 0);
      data.top    = new FormAttachment(0, 0);
      // The top area ends 8 pixels above the button row, and the button row is pinned to the
      // shell's bottom.
      data.bottom = new FormAttachment(botComp, -8, SWT.TOP);
      topComp.setLayoutData(data);

      data = new FormData();
      data.left   = new FormAttachment(0, 0);
      data.right  = new FormAttachment(100, 0);
      data.bottom = new FormAttachment(100, 0);
      botComp.setLayoutData(data);

      /*
       *  attach image label to left
       */      
      FormData data2 = new FormData();
      data2.left = new FormAttachment(0, 0);
      data2.top =  new FormAttachment(0, 0);
      _imageLabel.setLayoutData(data2);

      data2 = new FormData();
      data2.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
      data2.top = new FormAttachment(0,0);
      data2.right = new FormAttachment(100, 0);
      label.setLayoutData(data2);

      data2 = new FormData();
      data2.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
      data2.top = new FormAttachment(label,8,SWT.BOTTOM);
      data2.right = new FormAttachment(100, 0);
      msgLabel.setLayoutData(data2);

      data2 = new FormData();
      data2.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
      data2.top = new FormAttachment(msgLabel,8,SWT.BOTTOM);
      data2.right = new FormAttachment(100, 0);
      textComp.setLayoutData(data2);

      /**
       *  Attach buttons
       */
      FormData data3 = new FormData();
      data3.top = new FormAttachment(0, 0);
      data3.right = new FormAttachment(100, 0);
      _buttons[0].setLayoutData(data3);
      _buttons[0].addSelectionListener(new ButtonAdapter(0));
      // Each further button sits 8 pixels left of the previous one. For example,
      // {"OK","Cancel","Help"} lays out as Help, Cancel, OK from left to right.
      for(int i=1;i<_buttons.length;i++){
         data3 = new FormData();
         data3.top = new FormAttachment(0, 0);
         data3.right = new FormAttachment(
            _buttons[i-1], -8, SWT.LEFT);
         _buttons[i].setLayoutData(data3);
         _buttons[i].addSelectionListener(new ButtonAdapter(i));

      }

      /*
       * Set suitable default size to include largest input string
       *
       * for input strings in _initInput[]
       */
      int max = 0;
      for(int i=0; i<_textFields.length; i++){
          int val = _initInput[i].length();
          if(val > max)max=val;
      }
      
      // The width is the longest initial input, but never below _minTextLength. For example,
      // inputs "abc" and "abcdefghij" with a minimum of 6 give 10.
      if(max < _minTextLength)max = _minTextLength;
      String tmpVal = "";
      // Each field is filled with that many W characters, a wide glyph, so the pack leaves room.
      // The real initial values are restored after the pack.
      for(int i=0; i<max; i++)tmpVal +="W";
      for(int i=0; i<_textFields.length; i++)_textFields[i].setText(tmpVal);
      pShell.pack();
      for(int i=0; i<_textFields.length; i++)_textFields[i].setText(_initInput[i]);

      /**
       *  Set default focus
       */
      _buttons[_defaultFocus].setFocus();
    } 


    /**
     * The button index and text snapshot are recorded before any closing. If verification keeps
     * the dialog open, the index goes back to -1, so a later close without a button does not
     * report the refused button.
     */
    private class ButtonAdapter extends SelectionAdapter {
        int buttonIndex;
        public ButtonAdapter(int  index){
          buttonIndex = index;
        }
        public void widgetSelected(SelectionEvent event){
          // close dialog

            _buttonHit = buttonIndex;
            // save data
            _textInput = getTextFieldInput();
            Guilog.out_println("TextInputDialog::ButtonAdapter:: jj="+buttonIndex);
            if(_verifyButtonId == buttonIndex && _verifyResultJob != null){
                Guilog.out_println("TextInputDialog::ButtonAdapter:: do verify result");
                // The flag is reset first, so a true left from an earlier attempt cannot close the
                // dialog. The job runs synchronously on the UI thread and must call
                // setVerifyResult(true) for the dialog to close.
                _verifyResult = false;
                _verifyResultJob.run();
                if(_verifyResult)TextInputDialog.this.close();
                else _buttonHit = -1;
            }else{
                Guilog.out_println("TextInputDialog::ButtonAdapter:: simply close");
                TextInputDialog.this.close();
            }
        }
    }
}
