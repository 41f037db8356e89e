/*
 * Asks a yes/no question in a modal SWT dialog and reports the choice, handing the window itself
 * to a MessageActionDialog. Every constructor funnels into the ten-argument one, which stores
 * labels and options and then builds the shell and inner dialog synchronously on the display
 * thread. open later pushes the current settings into the inner dialog, runs it through the base
 * class, and maps its result to getHitYes. Setters that forward to the inner dialog act at once,
 * while the help and disable-button settings are only applied at each open.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Allow a user response to an action.
 */

public class YesNoDialog extends DialogForThread
{
    /**
     * Prefix for the Guilog trace lines written on entry to and exit from each method.
     */
    private static final String _classStr = "YesNoDialog";

    private String _message;
    private String _noText;
    private String _yesText;
    private boolean _centerDialog;
    private int _sysImgConst;
	/**
	 * Outcome read by getHitYes; set true only when open sees result 1 from the inner dialog.
	 */
	private boolean _doit;
	/**
	 * Built in CreateJob; stays null when the parent shell was already disposed during
	 * construction, and the forwarding setters below then have nothing to forward to.
	 */
	private MessageActionDialog _msgActionDialog;
	/**
	 * Display passed to the constructor, used only to run CreateJob through syncExec.
	 */
	private Display _display;
    private boolean _addHelpButton;
    private boolean _addDisableButton;
    private String _addDisableButtonMsg;
    private String _addDisableButtonToolTip;
    /**
     * Copied from the inner dialog after a successful open and exposed through getDisableFlag.
     */
    private boolean _disableButtonFlag = false;

    public YesNoDialog(Display display, Shell parent, String title, String msg) {

      // Default style is a titled, application-modal dialog; the ampersand marks the SWT mnemonic
      // letter and the surrounding spaces widen the buttons.
      this(display, parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, title, msg, "  &Yes  ", "  &No  ", true, false, SWT.ICON_QUESTION);
    }

    public YesNoDialog(Display display, Shell parent, int style, String title, String msg) {

        this(display, parent, style, title, msg, "  &Yes  ", "  &No  ", true, false, SWT.ICON_QUESTION);
    }

    public YesNoDialog(Display display, Shell parent, String title, String msg, String yes_, String no_)
    {
        this(display, parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, title, msg, yes_, no_, true, false, SWT.ICON_QUESTION);
    }

    public YesNoDialog(Display display, Shell parent, int style, String title, String msg, String yes, String no, boolean centerDialog, int sysImgConst)
    {
      // Same as the full constructor with no help button.
      this(display, parent, style, title, msg, yes, no, centerDialog, false, sysImgConst);
    }

    public YesNoDialog(Display display, Shell parent, int style, String title, String msg, String yes, String no, boolean centerDialog, boolean addHelpButton, int sysImgConst) {

	      super (parent, style);
	      _display = display;
	      // Every value CreateJob reads (title, message, labels, centering, icon) must be set
	      // before createDialogShell runs, because the shell and inner dialog are built only once,
	      // here.
	      setText(title);
	      setMessage(msg);
	      setYesText(yes);
	      setNoText(no);
	      setCenterDialog(centerDialog);
	      setAddHelpButton(addHelpButton);
          _sysImgConst = sysImgConst;
	      createDialogShell();
    }


     public void setNoText(String value)
     {
       _noText = value;
     }

     public void setYesText(String value)
     {
       _yesText = value;
     }

     public boolean getHitYes()
     {
           return _doit;
     }

     public void setMessage(String val)
     {
       _message = val;
     }

     public String getMessage()
     {
       return _message;
     }

     /**
      * Forwards at once to the inner dialog, so it depends on CreateJob having built it.
      */
     public void setTipMessage(String val)
     {
	  _msgActionDialog.setTipMessage(val);
     }

     public void setUseBeep(boolean val) {
   	  _msgActionDialog.setUseBeep(val);
     }

     /**
      * Stored here and copied into the inner dialog at each open, unlike the forwarding setters,
      * which act immediately.
      */
     public void setAddHelpButton(boolean val) {
         _addHelpButton = val;
     }

     public boolean getAddHelpButton() {
         return _addHelpButton;
     }

     public void setHelpFile(String value) {
   	   _msgActionDialog.setHelpFile(value);
     }

     /**
      * Like the help flag, this and the two settings below reach the inner dialog only when open
      * runs.
      */
     public void setDisableButton(boolean val) {
  	   _addDisableButton = val;
     }

     public void setDisableButtonMsg(String val) {
  	   _addDisableButtonMsg = val;
     }

     public void setDisableButtonToolTip(String val) {
  	   _addDisableButtonToolTip = val;
     }

     public boolean getDisableButton () {
  	   return _addDisableButton;
     }

     public String getDisableButtonMsg() {
  	   return _addDisableButtonMsg;
     }

     public String getDisableButtonToolTip() {
  	   return _addDisableButtonToolTip;
     }

     public boolean getDisableFlag() {
         return _disableButtonFlag;
     }

     public void setCheckSelection(boolean[] val) {
 	  _msgActionDialog.setCheckSelection(val);
     }

     public void setCheckSelectionVisible(boolean[] val) {
  	  _msgActionDialog.setCheckSelectionVisible(val);
     }

     public void setCheckTxt(String[] val) {
 		_msgActionDialog.setCheckTxt(val);
     }

     public void setCheckToolTip(String[] val) {
  		 _msgActionDialog.setCheckToolTip(val);
     }

     // build the dialog shell
    private void createDialogShell() {

    	  String prefixStr = _classStr + "::createDialogShell:: ";
    	  Guilog.out_println(prefixStr + "ENTER");

	      class CreateJob implements Runnable
	      {
		    public void run()
	        {
			     // A null parent is allowed and yields a top-level shell below; only a parent that
			     // exists but is disposed aborts, leaving the shell and inner dialog unbuilt.
			     if(getParent() != null && getParent().isDisposed()) {

			      Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
			      return;
			     }

			     Shell parent = getParent();
			     // The shell is created on MainGui.display, not on the display argument that runs
			     // this job.
			     Display display = MainGui.display;
			     Shell shell = null;
			     if(parent == null)
			         shell = new Shell(display, getStyle());
			     else
			         shell = new Shell(parent, getStyle());

			     setDialogShellSuper(shell);
			     addInstance(YesNoDialog.this);

			     // The window icon is loaded from the install images directory, and the dispose
			     // listener releases it when the shell is disposed.
			     ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
			     shell.setImage(image.getResource());
			     shell.addDisposeListener(new ImageDisposeListener(image));

			     // Index 0 is No and index 1 is Yes; open relies on this order when it treats
			     // result 1 as yes.
			     String[] buttonTxt = new String[2];
			     buttonTxt[0] = _noText;
			     buttonTxt[1] = _yesText;

				 // Passes index 0, the No entry, as defaultFocus.
				 int defaultFocus = 0;

			     _msgActionDialog = new MessageActionDialog(shell, getStyle(), getText(), getMessage(), buttonTxt, defaultFocus, _centerDialog, _sysImgConst);
			     _msgActionDialog.setUseParent(true);
			     _msgActionDialog.setDoLoop(false);
			     _msgActionDialog.setUseBeep(true);
			     _msgActionDialog.setAddInstance(false);
	        }
	      } // end CreateJob

	      CreateJob createJob = new CreateJob();
	      // syncExec blocks until CreateJob has finished on the UI thread, so the inner dialog
	      // already exists (unless the parent was disposed) when the constructor returns.
	      _display.syncExec(createJob);
	      Guilog.out_println(prefixStr + "EXIT");
    }

   /**
    * Opens the dialog and records whether the yes button was selected.
    */
    public void open()
    {
       String prefixStr = _classStr + "::open:: ";
       Guilog.out_println(prefixStr + "ENTER");

       class OpenJob implements Runnable
	   {
          /**
           * Set when no usable shell exists, letting open skip reading the inner dialog's result.
           */
          public boolean failed = false;

          public OpenJob()
          {
          }

          public void run()
          {
             if(getDialogShell() == null)
             {
                    Guilog.out_println(prefixStr + "getDialogShell()==null; EXIT");
                    failed = true;
                    return;
                }

                if(getDialogShell().isDisposed()) {

                    Guilog.out_println(prefixStr + "getDialogShell().isDisposed(); EXIT");
                    failed = true;
                    return;
                }

                // Cleared before showing so that a reopened dialog cannot keep an earlier yes.
                _doit = false;
                boolean openDialog = false;

                // Settings are copied at open time so that values set after construction take
                // effect; the title and message are re-sent for the same reason.
                _msgActionDialog.setAddHelpButton(getAddHelpButton());
                _msgActionDialog.setDisableButton(getDisableButton());
                _msgActionDialog.setDisableButtonMsg(getDisableButtonMsg());
                _msgActionDialog.setDisableButtonToolTip(getDisableButtonToolTip());
                _msgActionDialog.setTitle(getText());
                _msgActionDialog.setMessage(getMessage());
                _msgActionDialog.open(null, false);
            }
      }

      OpenJob openJob = new OpenJob();
      // OpenJob runs through the base class on MainGui.display; failed and the inner result are
      // read once this call returns.
      super.open(MainGui.display, openJob, null);

		// On failure the answer is no, and _disableButtonFlag keeps its previous value.
		if(openJob.failed)
      {
                Guilog.out_println(prefixStr + "OpenJob.failed==true; EXIT");
            _doit = false;
                return;
        }

      _disableButtonFlag = _msgActionDialog.getDisableButtonFlag();
      Guilog.out_println(prefixStr + "_disableBuffonFlag==" + _disableButtonFlag);

        Guilog.out_println(prefixStr + "_msgAction.getResult()=" + _msgActionDialog.getResult());

      // Result 1 is the Yes label at index 1 of buttonTxt, so pressing Yes sets _doit true; 0 or
      // any other value counts as no.
      if(_msgActionDialog.getResult() == 1) { // yes
    	  Guilog.out_println(prefixStr + "_msgAction.getResult() == 1; set _doit=true");
          _doit = true;
      } else {// no
    	  Guilog.out_println(prefixStr + "_msgAction.getResult() == 0; set _doit=false");
          _doit = false;
      }

      Guilog.out_println(prefixStr + "EXIT");
    } // end open

    // test method only
    public static void main(String[] args)
     {
    		// Builds a small window whose Open Dialog button runs TestJob on a thread from
    		// Install.threadManager, so the dialog is driven from a non-UI thread while this
    		// thread keeps dispatching events.
    		Display display = new Display();
    		CursorShape.buildCursorShape(display);
    		final Shell pShell= new Shell(display, SWT.SHELL_TRIM);

    		// outer gui stuff
    		FillLayout shellLayout = new FillLayout();
    		pShell.setLayout(shellLayout);

    		Composite topComp = new Composite(pShell, SWT.BORDER);
    		RowLayout layout = new RowLayout();
    		layout.justify = false;
    		layout.center = true;
    		layout.type = SWT.HORIZONTAL;
    		layout.wrap = false;
    		layout.spacing = 8;
    		layout.pack = true;
    		layout.marginLeft = 8;
    		layout.marginRight = 8;
    		layout.marginTop = 8;
    		layout.marginBottom = 8;
    		topComp.setLayout(layout);

SelectionAdapter selectionAdapter;
    		final Button button = new Button(topComp, SWT.PUSH);
    		button.setText("Open Dialog");
    		button.setVisible(true);

    		Button button2 = new Button(topComp, SWT.PUSH);
    		button2.setText("Close");
    		button2.setVisible(true);
    		button2.setEnabled(false);

		    Menu menuBar = new Menu(pShell, SWT.BAR);
		    pShell.setMenuBar(menuBar);

		    MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		    fileItem.setText("&File");

		    Menu fileMenu = new Menu(pShell, SWT.DROP_DOWN);
		    fileItem.setMenu(fileMenu);

	    		MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
    		saveItem.setText("Save\tCtrl+S");
    		saveItem.setAccelerator(SWT.CTRL + 's');

    		selectionAdapter = new SelectionAdapter() {
    		   public void widgetSelected(SelectionEvent event) {


    		   }
    		};
    		saveItem.addSelectionListener(selectionAdapter);


    		// A new thread per click keeps the UI thread free to run the syncExec jobs that
    		// TestJob and the dialog submit.
    		selectionAdapter = new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent event) {

    				TestJob testJob = new TestJob(pShell, display);
    		        Thread launcher = Install.threadManager.createThread(testJob);
    		        launcher.start();
    			}
    		};
    		button.addSelectionListener(selectionAdapter);

    		pShell.pack(true);
            pShell.open();

    	   // Runs until the main window is disposed; sleep waits whenever no event is pending.
    	   while (!pShell.isDisposed())
    	   {
    		   if (!display.readAndDispatch())
    		        display.sleep();

    	   }
    } // end main()


	/**
	 * Cancel counts as no, so getHitYes returns false afterwards.
	 */
	public void cancelSelected() {

		_doit = false;
	}

} // end class
