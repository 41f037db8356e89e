/*
 * Shows a bordered panel holding an icon, a bold title and a message, either in a new trimless
 * child shell or directly in the parent shell. The setters only store values and open builds the
 * widgets from them, so they must be called before open to have any effect. open lays out the
 * widgets with FormLayout, packs the shell, optionally centers it, shows it and may beep. It then
 * either runs its own event loop until the shell is disposed or returns at once, in which case the
 * caller can wait on the lock object notified at disposal.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;

/**
 * An almost empty dialog a simple title-field, text field and 
 * an optional image field
 *
 */
public class SimpleFeedbackDialog extends DialogBase {

	private boolean _useParent;
	private boolean _useBeep;
	private String _title;
	private String _message;
	private boolean _centerDialog;
	private Image _image;
	private Image _swtSysImage;
	private Label _imageLabel;
	private boolean _doLoop;

	/**
	 * Constructor
	 */
	public SimpleFeedbackDialog(Shell parent, int style, String title, String msg, boolean centerDialog, int sysImgConst) {
		super(parent, style);
		setTitle(title);
		setMessage(msg);
		setCenterDialog(centerDialog);
		// The constant is an SWT system icon id; this image is shown whenever _image holds no
		// custom image.
		_swtSysImage = parent.getDisplay().getSystemImage(sysImgConst);
		_useParent = false;
		_useBeep = false;
		_doLoop = true;
	}

	public void setUseParent(boolean val) {
		_useParent = val;
	}
	
	@Override
	public void setUseBeep(boolean val) {
		_useBeep = val;
	}
	
	public void setTitle(String str) {
		_title = str;
	}
	
	public void setMessage(String str) {
		_message = str;
	}

	public void setDoLoop(boolean val) {
		_doLoop = val;
	}

	public void useSystemImage(int val) {
		_swtSysImage = getParent().getDisplay().getSystemImage(val);
	}

	public void setCenterDialog(boolean val) {
		_centerDialog = val;
	}

	public void open() {
		open(null);
	}

	public void open(final Object lockObj) {
		Shell parent = getParent();
		Display display = parent.getDisplay();
		// With _useParent the widgets go straight into the parent shell, which is then shown and
		// looped on; otherwise a trimless child shell is created.
		final Shell s_ = (_useParent)? parent : new Shell(parent, SWT.NONE);
		setDialogShell(s_);
		if (lockObj != null) {
			// Lets a caller blocked in lockObj.wait() wake when the shell is disposed; notifyAll
			// needs lockObj's monitor, hence the synchronized block.
			s_.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					synchronized(lockObj) {
					  lockObj.notifyAll();
					}				
				}
			});
		}
		s_.setText("");

		Composite topComp = new Composite(s_, SWT.BORDER);
		
		_imageLabel = new Label(topComp, SWT.RIGHT);
		if (_image != null) {
			_imageLabel.setImage(_image);
		} else {
			_imageLabel.setImage(_swtSysImage);
		}

		Label label = new Label(topComp, SWT.LEFT);
		if (_title != null) {
			label.setText(_title);
		} else {
			label.setText("NO TITLE");
		}
		
		Font labelFont = label.getFont();
		FontData[] fdata = labelFont.getFontData();
		// Builds a bold font one point taller than the label's first FontData, so a height of 9
		// becomes 10; the dispose listener below frees it together with the label.
		FontResource fr = FontUtility.changeFont(display, labelFont.getFontData(), SWT.BOLD, fdata[0].getHeight()+1);
		label.setFont(fr.getResource());
		label.addDisposeListener(new FontDisposeListener(fr));

		Label msgLabel = new Label(topComp, SWT.LEFT);
		if (_message != null) {
			msgLabel.setText(_message);
		} else {
			msgLabel.setText("");
		}

		FormLayout form = new FormLayout();
		form.marginHeight = 8;
		form.marginWidth = 8;
		s_.setLayout(form);

		FormLayout form1 = new FormLayout();
		form1.marginWidth = 24;
		form1.marginHeight = 24;
		topComp.setLayout(form1);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		// Leaves 8 pixels below the bordered panel, in addition to the shell's own 8-pixel margin.
		data.bottom = new FormAttachment(100, -8);
		topComp.setLayoutData(data);

		FormData data1 = new FormData();
		data1.left = new FormAttachment(0, 0);
		data1.top = new FormAttachment(0, 0);
		_imageLabel.setLayoutData(data1);

		FormData data2 = new FormData();
		data2.left = new FormAttachment(_imageLabel,8, SWT.RIGHT);
		data2.top = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		label.setLayoutData(data2);

		FormData data3 = new FormData();
		data3.left = new FormAttachment(_imageLabel,8, SWT.RIGHT);
		// The message sits 8 pixels under the title and lines up with the title's left edge beside
		// the icon.
		data3.top = new FormAttachment(label,8, SWT.BOTTOM);
		data3.right = new FormAttachment(100, 0);
		msgLabel.setLayoutData(data3);

		// Packing must come first, because the centering code reads the shell's final bounds.
		s_.pack(true);

		if (_centerDialog) {
			Composite parentComp = s_.getParent();
			// getParent is null only when the parent shell itself is used and it is top-level, so
			// the primary monitor is used for centering.
			if (parentComp == null) {
				Guilog.out_println("SimpleFeedbackDialog::open:: _centerDialog is true; parent == null");
				//Regular center on the screen
				Monitor primary  = display.getPrimaryMonitor ();
				Rectangle bounds = primary.getClientArea ();
				Rectangle rect   = s_.getBounds();
		
				Point pos  = new Point(0,0);
				// Example: a 1920x1080 client area at 0,0 and a 400x200 shell give x = 760 and y =
				// 440.
				pos.x = bounds.x + (bounds.width  - rect.width )/ 2;
				pos.y = bounds.y + (bounds.height - rect.height)/ 2;
				
				s_.setBounds(pos.x,pos.y,rect.width,rect.height);    	
			} else {
				Guilog.out_println("SimpleFeedbackDialog::open:: _centerDialog is true; parent != null");
				//Center on parent
				Rectangle pBounds = s_.getParent().getBounds();
				Rectangle pClientArea = s_.getParent().getClientArea();
				Rectangle rect = s_.getBounds();
		
				Point pos = new Point(0,0);
				// Parent bounds plus the client-area offset give the client area's origin; for a
				// parent at 100,50 with a 600x400 client area and a 400x200 shell, x = 200 and y =
				// 150.
				pos.x =  pBounds.x + pClientArea.x + (pClientArea.width  - rect.width )/ 2;
				pos.y =  pBounds.y + pClientArea.y + (pClientArea.height - rect.height)/ 2;
		
				//Check if it's out of range, then just put it in the corner of the pCA
				if (pos.x < 0) pos.x = 0;
				if (pos.y < 0) pos.y = 0;
				s_.setBounds(pos.x,pos.y,rect.width,rect.height);    	
			}
		}

		s_.open();
		if (_useBeep) display.beep();
		// Without this loop, open returns right after showing the shell, and the caller must keep
		// pumping events itself.
		if (_doLoop) {
			Guilog.out_println("SimpleFeedbackDialog::open:: _doLoop==true");
			while (!s_.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
		    }
		}
	}
}
