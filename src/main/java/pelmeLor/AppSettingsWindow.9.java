package pelmeLor;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class AppSettingsWindow {
    private Display        _display;
    private PelmeLor    _editor;
    private Logger         _outLog;
    private AppSettings    _appSettings;

    private Shell          _shell;
    private Composite      _workArea;
    private Composite      _keybSettings;
    private FontResource   _labelFont1;
    private FontResource   _labelFont2;

    String                 _dstPath;

    TextField             recLenTextField;
    TextField             startHeightTextField;
    TextField             startWidthTextField;

    /**
     * An integer setting value plus a flag telling whether its text field was edited since the
     * last check.
     */
    private class IntField {
      boolean mod=false;
      int val = 0;
      public IntField() {;}
    }

    TextFieldIntParams   _limits;

    TextField             leftLimitTextField;
    TextField             rightLimitTextField;
    TextField             autoSaveFreqTextField;
    TextField             autoSaveNFTextField;

    /* Common interface for input fields whose modification is tracked */
    private interface FieldInterface {
      public Widget  getWidget();
      public void    setModified(boolean value);
      public boolean getModified();
    }

    /**
     * Wraps a Text widget with a flag that marks it as edited and still to be validated on apply.
     */
    private class TextField implements FieldInterface {
        public Text text;
        private boolean modified;
        public TextField(Text tt) {
            text = tt;
            modified = false;
        }
        public Widget getWidget() { return text; }
        public void setModified(boolean value) { modified=value; return; }
        public boolean getModified() { return modified; }
    }

    LinkedList<FieldInterface>  textFieldList;

    /**
     * Disposes the given font when the widget it was attached to is disposed.
     */
    private class FontDisposeListener implements DisposeListener {
        public FontResource font;
        FontDisposeListener(FontResource font_) { font = font_; }
        @Override
        public void widgetDisposed(DisposeEvent event) {
            font.dispose();
        }
    }

    /**
     * Resize listener that pins a ScrolledComposite to the top-left of its parent and stretches it
     * over the parent's client area.
     */
    private class ResizeIt implements Listener {
        private ScrolledComposite _sc;
        private String            _id;
        public ResizeIt(ScrolledComposite sc_, String id_) {
            _sc = sc_;
            _id = id_;
        }
        @Override
        public void handleEvent(Event event) {
            switch (event.type) {
                case SWT.Resize:
                    _sc.setLocation(0, 0);
                    Composite parent = _sc.getParent();
                    Rectangle rec = parent.getClientArea();
                    _sc.setSize(rec.width, rec.height);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the key binding panel, which fills the work area, with a heading, a separator and a
     * scrollable two-column area below.
     */
    private void createKeyBSettings(boolean visible) {
        _keybSettings = new Composite(_workArea, SWT.NONE);
        FormLayout form = new FormLayout();
        form.marginHeight = 0;
        form.marginWidth  = 0;
        _keybSettings.setLayout(form);
        FormData data = new FormData();
        data.top    = new FormAttachment(0  ,  0);
        data.bottom = new FormAttachment(100,  0);
        data.left   = new FormAttachment(0  ,  0);
        data.right  = new FormAttachment(100,  0);
        _keybSettings.setLayoutData(data);

        Label label = new Label(_keybSettings, SWT.LEFT);
        label.setText("Key Bindings");
        // A copy of the first label font, owned by this label and disposed with it.
        _labelFont2 = new FontResource(_labelFont1);
        label.addDisposeListener(new DisposeListener() {
           @Override
           public void widgetDisposed(DisposeEvent event) {
              _labelFont2.dispose();
           }
        });
        label.setFont(_labelFont2.getResource());
        FormData data1 = new FormData();
        data1.top  = new FormAttachment(0  ,  0);
        data1.left = new FormAttachment(0  ,  0);
        label.setLayoutData(data1);

        /* Separator between Heading and Selectable Area */
        Label sep = new Label(_keybSettings, SWT.HORIZONTAL | SWT.SEPARATOR);
        FormData data2 = new FormData();
        // The separator sits directly under the heading and spans the full width.
        data2.top   = new FormAttachment(label, 0, SWT.BOTTOM);
        data2.left  = new FormAttachment(0    ,  0);
        data2.right = new FormAttachment(100  ,  0);
        sep.setLayoutData(data2);

        Composite sContainer = new Composite(_keybSettings, SWT.NONE);
        FormData data3 = new FormData();
        // The scroll container fills everything below the separator.
        data3.top    = new FormAttachment(sep  , 0, SWT.BOTTOM);
        data3.left   = new FormAttachment(0  ,  0);
        data3.right  = new FormAttachment(100,  0);
        data3.bottom = new FormAttachment(100,  0);
        sContainer.setLayoutData(data3);

        ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setShowFocusedControl(true);
        // Keeps the scrolled area sized to the container whenever the container resizes.
        sContainer.addListener(SWT.Resize, new ResizeIt(sc, "Font Settings"));

        Composite presentation = new Composite(sc, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        presentation.setLayout(gl);

        _keybSettings.setVisible(visible);
        return;
    }

    /**
     * Builds a new font with the given style from the control's current font; the font is disposed
     * when the control is.
     */
    private void changeFontStyle(Control label, int style) {
        FontResource lfont = null;
        FontData[] fontData = label.getFont().getFontData();
        for (int ii=0; ii<fontData.length; ii++) {
            fontData[ii].setStyle(style);
        }
        lfont = new FontResource(_display, fontData);
        label.setFont(lfont.getResource());
        // Each call adds another font, and all of them stay allocated until the control is
        // disposed.
        label.addDisposeListener( new FontDisposeListener(lfont) );
    }

    /**
     * Same as changeFontStyle and also shifts each height, e.g. height 10 with adjustment 2 gives
     * 12; a negative adjustment shrinks the font.
     */
    private void changeFont(Control label, int style, int heightAdjustment) {
        FontResource lfont = null;
        FontData[] fontData = label.getFont().getFontData();
        for (int ii=0; ii<fontData.length; ii++) {
            fontData[ii].setStyle(style);
            int hh = fontData[ii].getHeight();
            fontData[ii].setHeight(hh + heightAdjustment);
        }
        lfont = new FontResource(_display, fontData);
        label.setFont(lfont.getResource());
        label.addDisposeListener( new FontDisposeListener(lfont) );
    }

    /**
     * Checks modified fields in a fixed order and stops at the first invalid one, whose flag is
     * set back on failure; fields after it keep their flags untouched. Returns true when nothing
     * was modified.
     */
    private boolean getTextFieldIntParams(){
      _outLog.println("getTextFieldIntParams:: ENTER");
      boolean result = true;

      if (_limits.recLen.mod) {
          // Cleared before verifying; verifyIntTextField sets it again if the value is rejected.
          _limits.recLen.mod = false;
          result = verifyIntTextField(recLenTextField, _limits.recLen,
                "The Record Length is not a valid numeric value.",
                "The Record Length cannot be a null string." );
          if ( !result ) return result;
      }

      if (_limits.startHeight.mod) {
          _limits.startHeight.mod = false;
          result = verifyIntTextField(startHeightTextField, _limits.startHeight,
                "The Start Height is not a valid numeric value.",
                "The Start Height cannot be a null string." );
          if ( !result ) return result;
      }

      if (_limits.startWidth.mod) {
          _limits.startWidth.mod = false;
          result = verifyIntTextField(startWidthTextField, _limits.startWidth,
                "The Start Width is not a valid numeric value.",
                "The Start Width cannot be a null string." );
          if ( !result ) return result;
      }

      if (_limits.leftLimit.mod) {
          _outLog.println("getTextFieldIntParams:: leftLimitTextField.modified==true");
          _limits.leftLimit.mod = false;
          result = verifyIntTextField(leftLimitTextField, _limits.leftLimit,
                "The Code Boundary Left Limit is not a valid numeric value.",
                "The Code Boundary Left Limit cannot be a null string." );
          if ( !result ) return result;
      }
      if (_limits.rightLimit.mod) {
          _outLog.println("getTextFieldIntParams:: rightLimitTextField.modified==true");
          _limits.rightLimit.mod = false;
          result = verifyIntTextField(rightLimitTextField, _limits.rightLimit,
                "The Code Boundary Right Limit is not a valid numeric value.",
                "The Code Boundary Right Limit cannot be a null string." );
          if ( !result ) return result;
      }

      if (_limits.autoSaveFreq.mod) {
          _outLog.println("getTextFieldIntParams:: autoSaveFreqTextField.modified==true");
          _limits.autoSaveFreq.mod = false;
          result = verifyIntTextField(autoSaveFreqTextField, _limits.autoSaveFreq,
                "The Auto Save Frequency is not a valid numeric value.",
                "The Auto Save Frequency cannot be a null string." );
          if ( !result ) return result;
      }
      if (_limits.autoSaveNumFiles.mod) {
          _outLog.println("getTextFieldIntParams:: autoSaveNFTextField.modified==true");
          _limits.autoSaveNumFiles.mod = false;
          result = verifyIntTextField(autoSaveNFTextField, _limits.autoSaveNumFiles,
                "The Auto Save Number of Files is not a valid numeric value.",
                "The Auto Save Number of Files cannot be a null string." );
          if ( !result ) return result;
      }
      _outLog.println("getTextFieldIntParams:: EXIT");
      return result;
    }

    /**
     * Parses the field into ifield.val, which keeps its old value on failure. Examples: "80" gives
     * 80, while "", " 80" and "3000000000" (beyond int range) all raise the number-format warning.
     * On failure both modified flags are set again so a later apply retries the field.
     */
    private boolean verifyIntTextField(TextField tf, IntField ifield, String numFormatMsg, String nullStrMsg) {
        String str = tf.text.getText();
        String msg = null;
        if (str != null) {
            try {
                ifield.val = Integer.parseInt(str);
            } catch ( NumberFormatException ex ) {
                msg = numFormatMsg + System.lineSeparator() + ex.getMessage();
            }
        } else {
            msg = nullStrMsg;
        }
        if ( msg != null ) {
            new WarningPopup(_shell, msg);
            tf.setModified(true);
            ifield.mod=true;
            return false;
        }
        return true;
    }

    public Shell getShell() { return _shell; }

    /**
     * Runs the apply as a job under a modal progress window titled "Updating Settings".
     */
    public void doApply() {
        class Job implements Runnable{
          @Override
          public void run() {
            _outLog.println("AppSettingsWindow::doApply:: ENTER");
            FileOutputStream fos       = null;
            boolean          lockAcquired = false;
            try {
                // Waits up to 5000 ms; if the lock is not obtained, a BusyException skips the rest
                // of the apply.
                _editor.acquireLockWithTimeout(5000);  // Try to Acquire Lock
                lockAcquired = true;
                /* next get any TextFields that were marked as modified... */
                for (FieldInterface elem : textFieldList) {
                    if ( elem.getModified() ) {
                        // Cleared before notifying so that only a failed validation inside the
                        // listener can set it again.
                        elem.setModified(false);
                        final FieldInterface syncElem = elem;
                        _display.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // Widgets may only be touched on the UI thread, so every widget or
                                // settings call in this job goes through syncExec.
                                syncElem.getWidget().notifyListeners(SWT.Selection,new Event());
                            }
                        });
                        // The Selection listener re-marks the field as modified when validation
                        // fails, so a set flag here means bad input and the apply stops; the outer
                        // finally still runs, releasing the editor lock.
                        if (elem.getModified()) return;
                    }
                }

                _display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        _appSettings.commitAdditions();
                    }
                });

                // The application lock is held across updating other instances and writing the
                // file, and is released even if the write fails.
                AppContext.acquireLockWithWait();
                try {
                    // When this editor is the GUI log viewer, the other instances are not updated.
                    if ( !_editor.getGuiLogViewer() ) {
                        applyToAllEditorInstances();
                    }

                    _display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            _outLog.println("AppSettingsWindow::doApply:: call applyAllIfModified()");
                            _appSettings.applyAllIfModified();
                            _outLog.println("AppSettingsWindow::doApply:: call applyAllIfModified() return");
                        }
                    });

                    _outLog.println("AppSettingsWindow::doApply:: Number of States="+_appSettings.numberOfStates());
                    _outLog.println();
                    _outLog.println("AppSettingsWindow::doApply:: Settings Will Be Applied");
                    // Opening the stream truncates any existing settings file before the new
                    // content is written.
                    fos = new FileOutputStream(_dstPath);

                    BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(fos) );

                    _appSettings.writeSettings(bw);
                    // Only the file stream is closed in the finally below, so buffered text must
                    // be flushed here or it is lost.
                    bw.flush();
                } finally {
                    AppContext.releaseLock();
                }
            } catch ( final BusyException ex ) {
                _display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        new WarningPopup(_shell
                                , "The Editor was busy.  Try applying changes again."
                                );
                    }
                });
                // Reached only when the editor lock could not be obtained; false keeps the finally
                // from releasing a lock this job does not hold.
                lockAcquired = false;
            } catch ( final FileNotFoundException ex ) {
                _display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        new WarningPopup(_shell
                                , "An error occurred while attempting to save your settings to disk."
                                + System.lineSeparator()
                                + ex.getMessage()
                                );
                    }
                });
            } catch ( final IOException ex ) {
                _display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        new WarningPopup(_shell
                                , "An error occurred while attempting to save your settings to disk."
                                + System.lineSeparator()
                                + ex.getMessage()
                                );
                    }
                });
            } finally {
                try {
                    if ( fos!=null ) { fos.close(); }
                } catch ( IOException ex ) {
                    new WarningPopup(_shell
                            , "An error occurred while attempting to save your settings to disk."
                            + System.lineSeparator()
                            + ex.getMessage()
                            );
                } finally {
                    // The UI refresh and lock release happen only when the editor lock was taken,
                    // including after an early return or an I/O error.
                    if ( lockAcquired ) {
                        try {
                            _display.syncExec(new Runnable() {
                                @Override
                                public void run() {
                                  disableButtons();
                                  _editor.layout(true);
                                  _editor.setColumnsCursorOffset();
                                  _shell.setFocus();
                                }
                            });
                        } finally {
                            // In a finally so the editor lock is released even if the UI refresh
                            // throws.
                            _editor.releaseLock();
                        }
                    }
                }
            }
            _outLog.println("AppSettingsWindow::doApply:: EXIT");
            return;
          }
        }
        Job job = new Job();
        StartThreadWithProgress progress = new StartThreadWithProgress(_shell, SWT.PRIMARY_MODAL | SWT.BORDER | SWT.TITLE | SWT.CLOSE
                                                                      , "Updating Settings"
                                                                      , job);
        progress.run();
        return;
    }

    /**
     * Pushes this window's modified settings to every other open editor instance.
     */
    public void applyToAllEditorInstances() {
        final String prefixStr = "AppSettingsWindow::applyToAllEditorInstances:: ";
        _outLog.println("AppSettingsWindow::applyToAllEditorInstances:: ENTER");
        PelmeLor[] editorInstances = AppContext.getControlInstance();
        int instanceId = _editor.getInstanceId();
        int ii=0;
        for ( final PelmeLor instance : editorInstances ) {
            // The array position stands for an instance id, so the counter advances for every
            // slot, null ones included, and the current editor's own slot is skipped.
            if ( ii == instanceId ) {
                ii++;
            } else {
                ii++;
                if (instance != null) {
                    final AppSettings iSettings = instance.getAppSettings();
                    TreeMap<String, SysPrefData> map = _appSettings.getTree();
                    for (Map.Entry<String, SysPrefData> entry : map.entrySet()) {
                        // Only entries changed in this window are copied to the other instances;
                        // unchanged settings there are left alone.
                        if (entry.getValue().isModified() == true) {
                            iSettings.scheduleChange(entry.getKey(), entry.getValue().getTempData());
                        }
                    }
                    // Scheduled changes are committed first, then applied on the UI thread.
                    iSettings.commitUpdates();
                    _display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            iSettings.applyAllIfModified();
                        }
                    });
                }
            }
        }
        _outLog.println("AppSettingsWindow::applyToAllEditorInstances:: EXIT");
        return;
    }
 }
