/*
 * Lays out an error panel with a bold, enlarged headline label and a read-only scrollable text
 * area sized for about 80 columns by 20 lines. Copy and OK buttons sit at the bottom right. The
 * constructor builds and lays out the widgets, creates the clipboard and only then attaches the
 * listeners that use it. Disposing the composite disposes the clipboard. Callers label and handle
 * the OK button themselves, while the Copy button puts the long message text on the clipboard.
 */
package systemError;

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
import org.eclipse.swt.widgets.Label;

public class SystemErrorComposite extends Composite {
    
    private Label _shortMsg;
    private StyledText _longMsg;
    private Button _okButton;
    private Button _copyButton;
    private MessageArea _longMsgArea;
    private Clipboard _clipboard;
    
    /**
     * Wraps the StyledText so that its preferred size comes from font metrics rather than from its
     * current content.
     */
    private class MessageArea extends Composite {
        
        /**
         * Field initializers run after the Composite constructor, so this already exists and can
         * be the parent of the StyledText.
         */
        public StyledText msg = new StyledText(this, SWT.MULTI |
            SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        private org.eclipse.swt.graphics.Point _prefSize;
        
        public MessageArea(org.eclipse.swt.widgets.Composite parent,
            int style) {
            super(parent, style);
            FillLayout fl = new FillLayout();
            fl.marginHeight = 0;
            fl.marginWidth = 0;
            fl.spacing = 0;
            _prefSize = new Point(0,0);
            setLayout(fl);
            
            // Get metrics for the desired width and height
            GC gc = new GC(msg); 
            FontMetrics fm = gc.getFontMetrics();
            gc.dispose();
            // Example: an average character width of 7 and a line height of 15 give a 560 by 300
            // hint, which computeSize turns into the control's outer size.
            int width = 80 * fm.getAverageCharWidth();
            int height = 20 * fm.getHeight();
            boolean changed = true;
            Point pt = msg.computeSize(width, height, changed);
            // Both margins are 0 here, so the preferred size equals the StyledText's computed
            // size.
            _prefSize.x = pt.x + 2 * fl.marginWidth;
            _prefSize.y = pt.y + 2 * fl.marginHeight;

        }

        @Override
        public org.eclipse.swt.graphics.Point computeSize(int wHint, int hHint,
            boolean changed) {
            Point pt = super.computeSize(wHint, hHint, changed);
            // The stored size replaces only the dimensions the caller left at SWT.DEFAULT;
            // explicit hints pass through unchanged.
            if (wHint == SWT.DEFAULT) {
                pt.x = _prefSize.x;
            }
            if (hHint == SWT.DEFAULT) {
                pt.y = _prefSize.y;
            }
            return pt;
        }
    }
    
    public SystemErrorComposite(Composite parent, int style) {
        super(parent, style);
        createContents();
        // Created after createContents and before addListeners, since both the copy listener and
        // the dispose listener use it.
        _clipboard = new Clipboard(parent.getDisplay());
        addListeners();
    }

    private void createContents() {

        _shortMsg = new Label(this, SWT.CENTER);
        
        _longMsgArea = new MessageArea(this, SWT.NONE);
        _longMsg = _longMsgArea.msg;

        _okButton = new Button(this, SWT.PUSH);
        _okButton.setText("OK");
        
        _copyButton = new Button(this, SWT.PUSH);
        _copyButton.setText("Copy Message to Clipboard");
        
        // Spacing separates neighbours that are attached to each other, and the margins inset all
        // controls from the composite's edges.
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 8;
        formLayout.marginWidth = 8;
        formLayout.spacing = 8;
        this.setLayout(formLayout);
        
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        _shortMsg.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(_shortMsg, 0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        _longMsgArea.setLayoutData(formData);
        
        // OK sits under the message area at the right edge; Copy takes OK's top edge and has its
        // right side attached to OK's left side.
        formData = new FormData();
        formData.top = new FormAttachment(_longMsgArea, 0);
        formData.right = new FormAttachment(100, 0);
        _okButton.setLayoutData(formData);
        
        formData = new FormData();
        formData.top = new FormAttachment(_okButton, 0, SWT.TOP);
        formData.right = new FormAttachment(_okButton, 0, SWT.LEFT);
        _copyButton.setLayoutData(formData);

        // Makes the headline bold and two points taller than the label's current font.
        changeFont(_shortMsg, SWT.BOLD, 2);
    }

    private void addListeners() {
        _copyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                copyTextToClipboard();
            }
        });
        // The composite owns the clipboard, so it is released together with the composite.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                _clipboard.dispose();
            }
        });
    }
    
    public void setShortMsg(String msg) {
        _shortMsg.setText(msg);
    }

    public void setLongMsg(String msg) {
        // insert places the text at the current selection instead of replacing the whole contents.
        _longMsg.insert(msg);
    }
    
    public String getLongMsg() {
        return _longMsg.getText();
    }

    public Button getOkButton() {
        return _okButton;
    }

    /**
     * Empty text leaves the clipboard unchanged.
     */
    private void copyTextToClipboard() {
        String text = _longMsg.getText();
        if (text != null && text.length() > 0) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            if (textTransfer != null) {
                _clipboard.setContents(new Object[] {text}, 
                    new Transfer[] {textTransfer});
            }
        }
    }

    /**
     * Each FontData entry has its style replaced, not combined, and its height raised by
     * heightAdjustment; FontResource may reuse a cached Font with the same description.
     */
    private static void changeFont(Control control, int style,
        int heightAdjustment) {
        
        FontResource lfont = null;
        FontData[] fontData = control.getFont().getFontData();
        for (int ii = 0; ii < fontData.length; ++ii) {
            fontData[ii].setStyle(style);
            int hh = fontData[ii].getHeight();
            fontData[ii].setHeight(hh + heightAdjustment);
        }
        lfont = new FontResource(control.getDisplay(), fontData);
        control.setFont(lfont.getResource());
        // The listener releases this control's reference when the control is disposed, so the
        // shared Font is disposed only after its last user is gone.
        control.addDisposeListener(new FontDisposeListener(lfont));
    }

}
