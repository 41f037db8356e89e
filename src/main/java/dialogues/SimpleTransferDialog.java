package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;

/**
 * Progress dialog for a transfer run by a worker thread. The Stop button only sets a flag that the
 * worker must poll, and the worker can later turn the button into Close.
 */
public class SimpleTransferDialog extends DialogBase
{        
    private Composite _topComp;
    private String _title;
    private String _message;
    private String _statusMsg;
    private boolean _centerDialog;
    private Image _image;
    
    private Image _swtSysImage;
    
    // CONTROLS
    
    private Label _imageLabel;
    private Label _msgLabel;
    private Label _statusLabel;
    private Label _progressLabel;
    private Button _stopButton;
    private ProgressBar _progressBar;
    
    private SelectionListener _stopListener;
    private SelectionListener _closeListener;
    
    private boolean _doLoop;
    private boolean _enableStop;
    
    /**
     * Volatile because the UI thread writes it from the Stop button while a worker thread reads it
     * through getStopFlag().
     */
    private volatile boolean _stopFlag;
    
    /**
     * Sets the flag before any UI feedback so the worker sees the request even if a later step
     * fails. Disabling the button keeps the request to a single click.
     */
    class StopListener extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent event)
        {   
            setStopFlag(true);
            
            // Reflect this back to the user
            
            _msgLabel.setText("Stopping ...");
            _topComp.layout(true);
            _progressBar.setState(SWT.PAUSED);
            _stopButton.setEnabled(false);
        }
    }
    
    /**
     * Installed only by changeButtonStopToClose(), in place of StopListener.
     */
    class CloseListener extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent event)
        {   
            getDialogShell().close();
        }
    }
    
    public SimpleTransferDialog(Shell parent, int style, String title, String msg, boolean centerDialog, int sysImgConst)
    {
        super(parent, style);
        
        setTitle(title);
        setMessage(msg);
        setCenterDialog(centerDialog);
        
        // System images belong to the Display and are not disposed by this dialog.
        _swtSysImage = parent.getDisplay().getSystemImage(sysImgConst);
        
        _doLoop = true;
        _stopFlag = false;
        _enableStop = true;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public void setMessage(String message)
    {
        _message = message;
    }
    
    public void setInitStatusMsg(String statusMsg)
    {
        _statusMsg = statusMsg;
    }
    
    /**
     * @param doLoop - if true, open() will do the dialog loop and will return
     *  only after the dialog is closed.  Otherwise, open() will return 
     *  as soon as setup is complete.
     */
    public void setDoLoop(boolean doLoop)
    {
        _doLoop = doLoop;
    }
    
    public void setEnableStopButton(boolean enable)
    {
        _enableStop = enable;
    }
    
    public boolean getEnableStopButton()
    {
        return _enableStop;
    }
    
    public void useSystemImage(int imageId)
    {
        _swtSysImage = getParent().getDisplay().getSystemImage(imageId);  
    }
    
    /**
     * Determines if, when dialog is launched, the new dialog will be 
     * centered with respect to the parent shell (or the primary monitor if there is no parent).
     * @param center
     *      if true, dialog will be centered.
     */
    public void setCenterDialog(boolean center)
    {
        _centerDialog = center;
    }
    
    public void setStopFlag(boolean stop)
    {
        _stopFlag = stop;        
    }
    
    public boolean getStopFlag()
    {
        return _stopFlag;
    }
    
    public void open()
    {
        open(null);
    }
    
    /** Note: uses current values for title etc. so can call setTitle() etc. as appropriate BEFORE call to open() */
    public void open(final Object lockObj)
    {
        System.err.println("SimpleTransferDialog::open:: ENTER");
                
        Shell parent = getParent();
        Display display = parent.getDisplay();
        
        Shell dialogShell = null;
        if(parent == null)
            dialogShell = new Shell(display, getStyle());
        else
            dialogShell = new Shell(parent, getStyle());        
        setDialogShell(dialogShell);
        
        this.addInstance(this);
        
        if(lockObj != null)
        {
            dialogShell.addDisposeListener(
                    
                    new DisposeListener()
                    {
                        public void widgetDisposed(DisposeEvent ev)
                        {
                            // notifyAll() may only be called while holding the monitor of lockObj,
                            // so the block takes it first.
                            synchronized(lockObj)
                            {
                                lockObj.notifyAll();
                            }
                        }
                    }
            );
        }

        //----------------------------------------------------------------------
        // Create all the controls
        //----------------------------------------------------------------------
        
        if(_title != null)
            dialogShell.setText(_title);
        else
            dialogShell.setText("Simple Transfer Dialog");
        
        _topComp = new Composite(dialogShell, SWT.BORDER);
        
        // ---------------------------------------------------------------------
        // Label with Image
        
        _imageLabel = new Label(_topComp, SWT.RIGHT);
        if(_image != null)
            _imageLabel.setImage(_image);
        else
            _imageLabel.setImage(_swtSysImage);
            
        // ---------------------------------------------------------------------
        // Header
        
        Label header = new Label(_topComp, SWT.LEFT);
        if(_title != null)
            header.setText(_title);
        else
            header.setText("NO TITLE");
        
        Font headerFont = header.getFont();
        FontData [] fdata = headerFont.getFontData();
        // Bold header one point larger than the label's default font, e.g. 9 becomes 10.
        FontResource drFont = FontUtility.changeFont(display, headerFont.getFontData(), SWT.BOLD, fdata[0].getHeight()+1);
        header.setFont(drFont.getResource());
        header.addDisposeListener(new FontDisposeListener(drFont));    // Ensures this font is destroyed when Label is revomved.
            
        // ---------------------------------------------------------------------
        // Progress composite
        
        Composite progressComp = new Composite(_topComp, SWT.NONE);
        
        // Layout is for the row composite:
        RowLayout layout = new RowLayout();
        layout.justify = false;
        layout.center = true;
        layout.type = SWT.HORIZONTAL;
        layout.wrap = false;
        layout.spacing = 8;
        layout.pack = true;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        progressComp.setLayout(layout);
         
        _progressBar = new ProgressBar(progressComp, SWT.INDETERMINATE);
        _progressBar.setMaximum(20);
        _progressBar.setMinimum(0);

        // ---------------------------------------------------------------------
        // Stop button
        
        _stopButton = new Button(progressComp, SWT.PUSH);
        _stopButton.setText("&Stop");   // '&' makes 'S' the accelerator
        _stopButton.setEnabled(_enableStop);

        // ---------------------------------------------------------------------
        // Status
        
        _statusLabel = new Label(_topComp, SWT.LEFT);
        if(_statusMsg != null)
            _statusLabel.setText(_statusMsg);
        else
            _statusLabel.setText("");
        
        // ---------------------------------------------------------------------
        // Status message
        _msgLabel = new Label(_topComp, SWT.LEFT);
        if(_message != null)
            _msgLabel.setText(_message);
        else
            _msgLabel.setText("");
             
        // Listeners
        
        _stopListener = new StopListener();
        _closeListener = new CloseListener();
        
        _stopButton.addSelectionListener(_stopListener);
        
        // ---------------------------------------------------------------------
        // Progress number
        
        _progressLabel = new Label(_topComp, SWT.LEFT);
        // Six-character placeholder so the pack below reserves room for a progress count on the
        // message row.
        _progressLabel.setText("000000");

        //----------------------------------------------------------------------
        // Layout the controls
        //----------------------------------------------------------------------
        
        FormLayout form = new FormLayout();
        form.marginHeight = 8;
        form.marginWidth = 8;
        dialogShell.setLayout(form);
        
        // parent layout set:
        FormLayout form1 = new FormLayout();
        form1.marginWidth = 24;
        form1.marginHeight = 24;
        _topComp.setLayout(form1);
        
        FormData data = new FormData();
        data.left = new FormAttachment(0,0);
        data.right = new FormAttachment(100,0);
        data.top = new FormAttachment(0,0);
        // Leaves 8 px below the bordered composite, on top of the shell's own 8 px margin.
        data.bottom = new FormAttachment(100,- 8);
        _topComp.setLayoutData(data);
                
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0,0);
        data1.top = new FormAttachment(0,0);
        _imageLabel.setLayoutData(data1);
        
        FormData data2 = new FormData();
        data2.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
        data2.top = new FormAttachment(0,0);
        data2.right = new FormAttachment(100,0);
        header.setLayoutData(data2);
        
        FormData data3 = new FormData();
        data3.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
        data3.top = new FormAttachment(header,8,SWT.BOTTOM);
        data3.right = new FormAttachment(100,0);
        progressComp.setLayoutData(data3);
             
        //-------------------------
        
        FormData data4 = new FormData();
        data4.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
        data4.top = new FormAttachment(progressComp,8,SWT.BOTTOM);
        _statusLabel.setLayoutData(data4);
        
        FormData data5 = new FormData();
        data5.left = new FormAttachment(_imageLabel,8,SWT.RIGHT);
        data5.top = new FormAttachment(_statusLabel,8,SWT.BOTTOM);
        _msgLabel.setLayoutData(data5);
        
        FormData data6 = new FormData();
        // Sits on the same row as the message, right after it, so a message such as "Bytes Sent:"
        // is followed by the count.
        data6.left = new FormAttachment(_msgLabel,8,SWT.RIGHT);
        data6.top = new FormAttachment(_statusLabel,8,SWT.BOTTOM);
        data6.right = new FormAttachment(100,0);        
        _progressLabel.setLayoutData(data6);
        
        // Packs while the placeholder is still in place. Clearing it afterwards keeps the width
        // that was reserved for it.
        dialogShell.pack(true);
        
        // --------------------------------------------
        // Cleanup
        // --------------------------------------------
        
        _progressLabel.setText("");
        
        // ---------------------------------------------------------------------
        // Position the dialog
        // ---------------------------------------------------------------------
        
        if(_centerDialog)
        {
            // Positioning:
            
            Composite parentComp = dialogShell.getParent();
            // With no parent, centers on the primary monitor's client area. Example: 1920x1080
            // with a 400x200 dialog gives (760, 440).
            if(parentComp == null)
            {
                Monitor primary = display.getPrimaryMonitor();
                Rectangle bounds = primary.getClientArea();
                Rectangle rect = dialogShell.getBounds();

                Point pos = new Point(0,0);
                pos.x = bounds.x + (bounds.width - rect.width) / 2;
                pos.y = bounds.y + (bounds.height - rect.height) / 2;

                dialogShell.setBounds(pos.x, pos.y, rect.width, rect.height);
            }
            else
            {
                Rectangle pBounds = dialogShell.getParent().getBounds();    // Of the parent shell
                Rectangle pClientArea = dialogShell.getParent().getClientArea();    // Of parent shell
                Rectangle rect = dialogShell.getBounds();   // Of the dialog frame

                Point pos = new Point(0,0);
                // Don't forget those zero offsets
                pos.x = pBounds.x + pClientArea.x + ((pClientArea.width - rect.width) / 2);
                pos.y = pBounds.y + pClientArea.y + ((pClientArea.height - rect.height) / 2);  // height of the client area
                // Negative results are clamped to zero
                if(pos.x < 0) pos.x = 0;
                // A dialog larger than its parent near the screen edge would otherwise get a
                // negative position.
                if(pos.y < 0) pos.y = 0;
                
                dialogShell.setBounds(pos.x, pos.y, rect.width, rect.height);
            }
        }
        
        dialogShell.open();
        
        // When true, this call blocks and runs the event loop until the shell is disposed. When
        // false, it returns at once and the caller's own loop must keep dispatching events.
        if(_doLoop)
        {
            while (!dialogShell.isDisposed())
            {
                if (!display.readAndDispatch())
                    display.sleep();
            }
        }

        System.err.println("SimpleTransferDialog::open:: EXIT");
    }
    
    /** Stop the progress bar.  Does not change display position. */
    public void pauseProgressBar()
    {
        _progressBar.setState(SWT.PAUSED);
    }
    
    /** Runs progress bar again. Does not change display position. */
    public void resumeProgressBar()
    {
        _progressBar.setState(SWT.NORMAL);
    }
    
    /**
     * Causes updated status message to be shown to the user.  Typically used by a worker thread to inform user
     * of the worker's current sub-activity.
     * @param status - any string.  Will show plainly in the dialog.
     */
    public void updateStatus(String status)
    {
        // SWT widgets may only be touched on the UI thread. A worker must call this through
        // Display.asyncExec or syncExec.
        _statusLabel.setText(status);
        // Relayout of all descendants so that longer text is measured before the shell is resized.
        getDialogShell().layout(true,true);
        recomputeShellSize();
    }
    
    /**
     * Causes updated progress message to be shown to the user.  Typically used by a worker thread to inform user
     * of the worker's current progress.  (Can also be used to display any short (1 liner or so) informational
     * message.)
     * @param progress - any string.  Will show plainly in the dialog.
     */
    public void updateProgress(String progress)
    {
        _progressLabel.setText(progress);
        getDialogShell().layout(true,true);
        recomputeShellSize();
    }
    
    /**
     * Causes updated message to be shown to the user.
     * @param message - any string.  Will show plainly in the dialog.
     */
    public void updateMessage(String message)
    {
        _msgLabel.setText(message);
        getDialogShell().layout(true,true);
        recomputeShellSize();
    }
    
    /**
     * Disables or enables the "Stop" button (so user can or cannot stop). 
     * @param enable - true=enable, false=disable
     */
    public void enableStopButton(boolean enable)
    {
        _stopButton.setEnabled(enable);
    }
    
    /**
     * After process has completed (even if it finished early due to user or error), worker will want the button
     * to behave like a Close instead Stop.  (Goal is to avoid strange double dialogs and/or accidental stopping
     * of the transfer after the fact.)  This routine makes the button now do Close.
     */
    public void changeButtonStopToClose()
    {
        _stopButton.setText("&Close");
        // Removing the stop listener first means a click after completion can no longer set the
        // stop flag.
        _stopButton.removeSelectionListener(_stopListener);
        _stopButton.addSelectionListener(_closeListener);
        // Re-enabled because StopListener disables the button once Stop has been pressed.
        _stopButton.setEnabled(true);
        getDialogShell().layout(true,true);
        recomputeShellSize();
        _stopButton.setFocus();
    }
    
    /** Grows the dialog shell if its contents no longer fit; never shrinks it. */
    private void recomputeShellSize()
    {
        // The location is kept; only the size changes.
        Rectangle oldBounds = getDialogShell().getBounds();
        Point newSize = getDialogShell().computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
        
        // Resizes only when the contents outgrow either dimension. Both dimensions are then set to
        // the preferred size, so the other one may shrink to fit.
        if(newSize.x > oldBounds.width || newSize.y > oldBounds.height)
        {
            getDialogShell().setSize(newSize);
        }
    }
        
    // ========================================
    // TEST METHODS
    // ========================================
    
    /** Test Main */    
    public static void main(String[] args)
    {
        // Main window
        
        Display display = new Display ();
        // Test harness: a main window with one button that opens the dialog.
        Shell shell = new Shell(display, SWT.CLOSE|SWT.MIN|SWT.MAX|SWT.TITLE|SWT.RESIZE);
        shell.setSize(512,128);
        
        // For button
        
        final Button button = new Button(shell, SWT.PUSH);
        button.setText("Open Dialog");
        button.setLocation(16,16);
        button.setSize(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        button.setVisible(true);
        
        button.addSelectionListener(
                
                new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent event)
                    {
                        // open() runs the dialog's own event loop inside this handler, and the
                        // main window keeps being dispatched by it.
                        SimpleTransferDialog sDialog = new SimpleTransferDialog(shell, SWT.BORDER | SWT.CLOSE | SWT.TITLE, "IMU Explorer FTP Transfer", "Bytes Sent:", true, SWT.ICON_INFORMATION);
                        sDialog.open();
                        
                    }
                }
        );
        
        // Bring on the 'puppies'
        
        shell.open ();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep ();
        }
    }   // end main() 
}
