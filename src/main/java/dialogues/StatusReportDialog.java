/*
 * Shows a report dialog with a bold title label over a read-only, scrollable, fixed-font text area
 * that is sized to a requested number of columns and rows, plus OK and copy-to-clipboard buttons.
 * open packs the whole build into a Runnable and hands it, with the display held by MainGui, to
 * the parent class's open. That build makes the shell, icon, controls, clipboard and listeners in
 * that order, then fills in both messages. The fonts, the icon image and the clipboard are each
 * given to dispose listeners on their widget or shell.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import run.Install;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class StatusReportDialog extends DialogForThread 
{
    private static final String _classStr = "StatusReportDialog";
    
    private Composite _composite;
    private Label _shortMsg;
    private StyledText _longMsg;     // REFERENCE --> _longMsgArea
    private Button _okButton;
    private Button _copyButton;
    private MessageArea _longMsgArea;   // member, composite
    
    /**
     * Made anew for each open on the shell's display and disposed with the shell, so
     * copyTextToClipboard only works while the dialog exists.
     */
    private Clipboard _clipboard;
                          
    /** Specialized composite that owns longMsg.  Acts as simple container for the msg object. */
    private class MessageArea extends Composite
    {
        public StyledText msg;
        
        /**
         * Computed once in the constructor from the column and row counts; computeSize reports it
         * in place of the size the text content would need.
         */
        private Point _prefSize;
        
        public MessageArea(Composite parent, int style, int colWidth, int rowHeight)
        {
            super(parent, style);
            
            msg = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
            
            // A fixed-width font, so the average character width is a good measure of one column.
            FontResource defaultText = new FontResource(parent.getDisplay(), "courier new", 10, SWT.NORMAL);
            msg.setFont(defaultText.getResource());
            msg.addDisposeListener(new FontDisposeListener(defaultText));
            
            FillLayout fl = new FillLayout();
            fl.marginHeight = 0;
            fl.marginWidth = 0;
            fl.spacing = 0;
            _prefSize = new Point(0,0);
            
            this.setLayout(fl);
            
            // Estimate preferred client area size:
            
            GC gc = new GC(msg);
            FontMetrics fm = gc.getFontMetrics();
            gc.dispose();
            
            // Example: colWidth 20 with an average width of 8 px gives 160 px; rowHeight 20 with a
            // line height of 15 px gives 300 px. computeSize then adds trim such as the
            // scrollbars, and the zero margins add nothing.
            int width = colWidth*fm.getAverageCharWidth();
            int height = rowHeight*fm.getHeight();
            
            boolean changed = true;
            Point pt = msg.computeSize(width, height, changed);
            _prefSize.x = pt.x + fl.marginWidth*2;
            _prefSize.y = pt.y + fl.marginHeight*2;
        }
        
        /**
         * With a default hint, the precomputed size replaces the content size, so a long report
         * scrolls inside the area and does not stretch the dialog; explicit hints pass through
         * from super.
         */
        public Point computeSize(int wHint, int hHint, boolean changed)
        {
            Point pt = super.computeSize(wHint, hHint, changed);
            if(wHint==SWT.DEFAULT) pt.x = _prefSize.x;
            if(hHint==SWT.DEFAULT) pt.y = _prefSize.y;
            return pt;
        }
    }
    
    public StatusReportDialog(Shell parent, int style)
    {
        super(parent, style);
    }

    public void open(final int colWidth, final int rowHeight, final String title, final String reportStr)
    {
        final String prefixStr = _classStr + "::open:: ";
       
        class OpenJob implements Runnable
        {
            public void run()
            {
                // A parent that exists but is already disposed stops the build; a null parent
                // takes the top-level shell branch below.
                if( (getParent() != null) && getParent().isDisposed()) 
                {
                    return;
                }
                
                Shell parent = getParent();
                Display display = MainGui.display;
                
                // Determines if new shell supports modality.  Note that in either case a new dialog
                // is created but if the style is PRIMARY_MODAL or APPLICATION_MODAL then the user
                // will not be able to edit the parent shell while the dialog is still open.
               
                Shell shell = null;
                if(parent == null)
                    shell = new Shell(display, getStyle());
                else
                    shell = new Shell(parent, getStyle());        
                
                // Stores the title so that getText can read it back for the shell caption.
                setText(title);   
                setDialogShell(shell);

                // Add icon:
                
                ImageResource lIcon = new ImageResource(display, Install.imagesDir.getPath() + 
                        File.separator + "logo_mini_icon_64.bmp");
                shell.setImage(lIcon.getResource());
                shell.addDisposeListener(new ImageDisposeListener(lIcon));    // Ensures this image is destroyed when the shell is removed.
                
                shell.setText(getText());          
                
                createContents(shell, colWidth, rowHeight);
                
                // The final local copy makes the listener dispose the clipboard made for this
                // shell, even if _clipboard is later replaced.
                _clipboard = new Clipboard(shell.getDisplay());
                final Clipboard clipboard = _clipboard;
                shell.addDisposeListener(new DisposeListener()
                {
                    public void widgetDisposed(DisposeEvent e)
                    {
                        clipboard.dispose();
                    }
                });
                
                // Must follow createContents, because the listeners attach to the buttons it
                // creates.
                addListeners();
                
                setShortMsg(title);
                // setLongMsg inserts at the caret, so on a fresh widget the report becomes the
                // whole content.
                setLongMsg(reportStr);
            }
        };
        
        OpenJob openJob = new OpenJob();
        // The build runs only inside openJob, handed to DialogForThread's open along with
        // MainGui's display.
        super.open(MainGui.display, openJob, null);
    }
    
    private void createContents(Shell shell, int colWidth, int rowHeight)
    {
        // FillLayout makes _composite fill the whole shell.
        shell.setLayout(new FillLayout());
        
        _composite = new Composite(shell, SWT.NONE);
        
        _shortMsg = new Label(_composite, SWT.CENTER);
        _longMsgArea = new MessageArea(_composite, SWT.NONE, colWidth, rowHeight);
        _longMsg = _longMsgArea.msg;
        _okButton = new Button(_composite, SWT.PUSH);
        _okButton.setText("OK");
        _copyButton = new Button(_composite, SWT.PUSH);
        _copyButton.setText("Copy Message to Clipboard");
        
        FormLayout formLayout= new FormLayout();
        formLayout.marginHeight = 8;
        formLayout.marginWidth = 8;
        // The spacing puts 8 px between attached controls, even where an attachment offset is 0.
        formLayout.spacing = 8;
        
        _composite.setLayout(formLayout);

        FormData formData;
            
        formData = new FormData();
        formData.top = new FormAttachment(0,0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        _shortMsg.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(_shortMsg,0,SWT.BOTTOM);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        _longMsgArea.setLayoutData(formData);

        // Buttons lined up
        
        formData = new FormData();
        // OK sits under the text area at the right edge; the copy button takes OK's top and sits
        // to its left, so the two form a right-aligned row.
        formData.top = new FormAttachment(_longMsgArea,0,SWT.BOTTOM);
        formData.right = new FormAttachment(100,0);
        _okButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(_okButton,0,SWT.TOP);
        formData.right = new FormAttachment(_okButton,0,SWT.LEFT);
        _copyButton.setLayoutData(formData);
        
        // Set before pack so that the shell is measured with the larger bold font.
        changeFont(_shortMsg, SWT.BOLD, 2);
     
        // pack asks MessageArea.computeSize with default hints, so the window fits the column and
        // row estimate.
        shell.pack(true);
    }
    
    private void addListeners()
    {
        if(_copyButton != null)
            _copyButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    copyTextToClipboard();
                }
            }
        );
         
        _okButton.addSelectionListener(
                
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    // cancelSelected does nothing here; disposing the shell fires its listeners,
                    // which release the clipboard and the icon.
                    cancelSelected();
                    getDialogShell().dispose();
                }
            }
        );
    }
    
    public void setShortMsg(String msg)
    {
        _shortMsg.setText(msg);
    }
    
    public void setLongMsg(String msg)
    {
        // Inserts at the caret and replaces any selection; it does not clear earlier text, so a
        // second call adds to the content.
        _longMsg.insert(msg);
    }
    
    public String getLongMsg()
    {
        return _longMsg.getText();
    }
    
    public Button getOkButton()
    {
        return _okButton;
    }
    
    /** Copy all string in _longMsg to clipboard */
    private void copyTextToClipboard()
    {
        String text = _longMsg.getText();
        // Null or empty text leaves the clipboard as it was.
        if ((text != null) && (text.length() > 0))
        {
            TextTransfer textTransfer = TextTransfer.getInstance();
            if (textTransfer != null)
            {
                // Places the text on the system clipboard as plain text.
                _clipboard.setContents(
                        new Object[] { text },
                        new Transfer[] { textTransfer });
            }
        }
    }

    /*--------------------------------------------------------------------------+
     | Change the font of the specified control by setting the specified style   |
     | bits and change  font size by the specified heightAdjustment.            |
     +--------------------------------------------------------------------------*/
    private static void changeFont(Control control, int style, int heightAdjustment)
    {
        FontResource lfont = null;
        // Get the font data for the control
        FontData[] fontData = control.getFont().getFontData();
        // Change the style of the font data
        for (int ii = 0; ii < fontData.length; ii++)
        {
            // setStyle replaces the style bits rather than adding to them, so an italic font
            // passed SWT.BOLD becomes bold only.
            fontData[ii].setStyle(style);

            int hh = fontData[ii].getHeight();
            // Example: height 10 with heightAdjustment 2 becomes 12 in every FontData entry.
            fontData[ii].setHeight(hh+heightAdjustment);
        }
        // Create a new font and assign to the control
        lfont = new FontResource(control.getDisplay(), fontData);
        control.setFont(lfont.getResource());
        // The font lives in a FontResource, and this listener ties it to the control's lifetime.
        control.addDisposeListener(new FontDisposeListener(lfont));
    }
    
    /** Method needed by parent DialogForThread class.  Not used here. */
    public void cancelSelected()
    {}
        
    // TESTING
    public static void main(String args[])
    {
        String msg = "Status Report items: ";
        
        // A null parent builds a top-level shell on MainGui's display.
        StatusReportDialog srd = new StatusReportDialog(null, SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.RESIZE);
        // Asks for a text area 20 columns wide and 20 rows high.
        srd.open(20, 20, "Status Report", msg);

    }
}
