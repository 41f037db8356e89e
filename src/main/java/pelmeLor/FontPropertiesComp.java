/*
 * Builds a panel for choosing the font and the foreground and background colours of another
 * control. The values come either from a fixed default set or from a custom set the user edits.
 * Edits go into a working FontProperties copy that is shown on a sample label. Apply copies that
 * copy into the custom set and onto the target control, and keeps the previous custom values for a
 * single Undo. The action buttons switch between fixed enabled patterns after each step, and the
 * constructor must build the widgets before addListeners attaches handlers to them.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.FontDialog;

public class FontPropertiesComp extends Composite
{
	@SuppressWarnings("unused")
    private Logger _outLog = new Logger("FontPropertiesComp");
    private Display _display = getDisplay();
    /**
     * Custom set passed in by the caller. Apply and Undo change its font and colour fields in
     * place rather than replacing the object.
     */
    private FontProperties _customFp;
    /**
     * Values loaded into the working copy whenever default mode is chosen. This class only reads
     * them.
     */
    private FontProperties _defaultFp;
    /**
     * Current mode, true while the default set is chosen. It is set by disableCustomFontSel and
     * enableCustomFontSel and restored by Undo.
     */
    private boolean _useSysDefault;

    /**
     * Working copy changed by the font and colour dialogs and shown on the sample label. It is
     * built from _customFp in the constructor, so edits don't reach the caller's set until Apply.
     */
    private FontProperties _selectedFp;
    /**
     * Custom values in effect before the latest Apply made in custom mode, read by Undo. Only one
     * level is kept, so a later Apply overwrites it.
     */
    private FontProperties _lastFp;
    /**
     * Mode at construction. Nothing else assigns it, so Undo always returns to the mode the panel
     * was opened in.
     */
    private boolean _lastSysDefault;
    private DisposeListener _customFpDisposeList;
    /**
     * Dispose listeners for the two copies this class creates, registered on this composite in
     * addListeners.
     */
    private DisposeListener _selectedFpDisposeList;
    private DisposeListener _lastFpDisposeList;

    /**
     * Control that receives the font and colours on Apply and Undo. Its parent is re-laid out
     * afterwards.
     */
    private Control _applyToControl;

    private Group _fontAreaGroup;
    private Label _editTextSample;
    private Button _fgButton;
    private Button _bgButton;
    private Button _fontButton;
    private Button _cancelButton;
    private Button _applyButton;
    private Button _undoButton;
    private Button _closeButton;
    private Button _radioUseDefault;
    private Button _radioUseCustom;
    
    /**
     * Directory passed on to FontDialog when it is opened.
     */
    private String _prefsDir;


    /**
     * Both copies are made before createContents runs, because the sample label and the
     * enable/disable helpers read _selectedFp. addListeners must come after createContents, since
     * it attaches to the buttons created there.
     */
    public FontPropertiesComp(Composite parent, int style,
                FontProperties fp, FontProperties defaultFp, boolean useSysDefault,
                Control applyTo, String prefsDir)
    {
        super(parent, style);

        _applyToControl = applyTo;
        _prefsDir = prefsDir;

        _customFp = fp;
        _defaultFp = defaultFp;
        _useSysDefault = useSysDefault;

        _selectedFp = new FontProperties(_customFp);
        _lastFp = new FontProperties(_customFp);
        _lastSysDefault = _useSysDefault;

        createContents("Select Font Properties");
        addListeners();
    }


    /**
     * Stacks three areas with a FormLayout: the font group is pinned to the top and sides, the
     * option group sits 4 pixels under it, and the action buttons go below that. It ends by
     * choosing the mode from _useSysDefault and leaving Apply, Undo and Accept disabled until
     * something changes.
     */
    public void createContents(String title)
    {
        FormData data;
        FormAttachment formAtt;

        FormLayout fl = new FormLayout();
        fl.marginHeight = 8;
        fl.marginWidth = 8;
        setLayout(fl);

        // define composites into which largest items will be placed
        _fontAreaGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
        _fontAreaGroup.setText(title);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        _fontAreaGroup.setLayoutData(data);

        Group optionGroup = new Group(this, SWT.NONE);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        formAtt = new FormAttachment(_fontAreaGroup, 4, SWT.BOTTOM);
        data.top = formAtt;
        optionGroup.setLayoutData(data);

        Composite buttonGroup = new Composite(this, SWT.NONE);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        formAtt = new FormAttachment(optionGroup, 0, SWT.BOTTOM);
        data.top = formAtt;
        buttonGroup.setLayoutData(data);


 		// Setup font for Group
        FontResource groupFont = null;

        _fontAreaGroup.getFont();

        // Every FontData entry is set to 12 points bold, but only the first entry builds the
        // group's font resource.
        FontData[] fontData = _fontAreaGroup.getFont().getFontData();
        int ii;
        for (ii = 0; ii < fontData.length; ++ii)
        {
            fontData[ii].setHeight(12);
            fontData[ii].setStyle(SWT.BOLD);
        }
        groupFont = new FontResource(_display, fontData[0]);
        _fontAreaGroup.setFont(groupFont.getResource());
        // The listener is registered on the group's dispose event, together with the font resource
        // it was given.
        _fontAreaGroup.addDisposeListener(new FontDisposeListener(groupFont));

        GridLayout gl;
        gl = new GridLayout();
        gl.numColumns = 2;
        _fontAreaGroup.setLayout(gl);

        Composite editTextColors = new Composite(_fontAreaGroup, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        // A vertical RowLayout with pack turned off gives the three edit buttons one common size,
        // stacked in a single column.
        rowLayout.pack = false;
        rowLayout.type = SWT.VERTICAL;
        editTextColors.setLayout(rowLayout);

        _fontButton = new Button(editTextColors, SWT.PUSH);
        _fontButton.setText("Font Type");

        _fgButton = new Button(editTextColors, SWT.PUSH);
        _bgButton = new Button(editTextColors, SWT.PUSH);
        _fgButton.setText("Foreground Color");
        _bgButton.setText("Background Color");

        String labelText = "*** SAMPLE TEXT ***";
        _editTextSample = new Label(_fontAreaGroup, SWT.LEFT);
        _editTextSample.setText(labelText);
        // The sample starts with the caller's custom set. The mode chosen below then reloads it
        // from _selectedFp.
        _editTextSample.setForeground(_customFp.fc.getResource());
        _editTextSample.setBackground(_customFp.bc.getResource());
        _editTextSample.setFont(_customFp.font.getResource());


        FormLayout fl1 = new FormLayout();
        fl1.marginTop = 8;
        fl1.marginLeft = 0;
        fl1.marginRight = 0;
        fl1.marginBottom = 0;
        buttonGroup.setLayout(fl1);

        _applyButton = new Button(buttonGroup, SWT.PUSH);
        _undoButton = new Button(buttonGroup, SWT.PUSH);
        _cancelButton = new Button(buttonGroup, SWT.PUSH);
        _closeButton = new Button(buttonGroup, SWT.PUSH);
        _applyButton.setText("Apply");
        _undoButton.setText("Undo");
        _cancelButton.setText("Cancel");
        _closeButton.setText("Accept");

        // Buttons are chained from right to left. Accept touches the right edge, and Cancel, Undo
        // and Apply each end 4 pixels left of the button after it, all sharing Accept's top edge.
        data = new FormData();
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        _closeButton.setLayoutData(data);

        data = new FormData();
        formAtt = new FormAttachment(_closeButton, -4, SWT.LEFT);
        data.right = formAtt;
        formAtt = new FormAttachment(_closeButton, 0, SWT.TOP);
        data.top = formAtt;
        _cancelButton.setLayoutData(data);

        data = new FormData();
        formAtt = new FormAttachment(_cancelButton, -4, SWT.LEFT);
        data.right = formAtt;
        formAtt = new FormAttachment(_cancelButton, 0, SWT.TOP);
        data.top = formAtt;
        _undoButton.setLayoutData(data);

        data = new FormData();
        formAtt = new FormAttachment(_undoButton, -4, SWT.LEFT);
        data.right = formAtt;
        formAtt = new FormAttachment(_undoButton, 0, SWT.TOP);
        data.top = formAtt;
        _applyButton.setLayoutData(data);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        optionGroup.setLayout(layout);

        _radioUseDefault = new Button(optionGroup, SWT.RADIO);
        _radioUseDefault.setText("Use System Default Font");
        _radioUseCustom = new Button(optionGroup, SWT.RADIO);
        _radioUseCustom.setText("Use Custom Font");

        // This must run after the sample label and edit buttons exist, because both helpers update
        // them. Default mode overwrites the working copy with _defaultFp.
        if (_useSysDefault)
        {
            disableCustomFontSel();
            _radioUseDefault.setSelection(true);
            _radioUseCustom.setSelection(false);
        }
        else
        {
            enableCustomFontSel();
            _radioUseDefault.setSelection(false);
            _radioUseCustom.setSelection(true);
        }

        // Cancel stays enabled, so closing is the only action available until an edit or a mode
        // change.
        _applyButton.setEnabled(false);
        _undoButton.setEnabled(false);
        _closeButton.setEnabled(false);
    }


    /**
     * Attaches handlers to every button. Each edit (font, foreground, background or a mode change)
     * enables Apply and Cancel and disables Undo and Accept. Apply flips that pattern, and Undo
     * leaves only Cancel enabled.
     */
    private void addListeners()
    {
        // The working and previous copies are released through listeners that fire when this
        // composite is disposed.
        _selectedFpDisposeList = _selectedFp.createDisposeListener();
        addDisposeListener(_selectedFpDisposeList);

        _lastFpDisposeList = _lastFp.createDisposeListener();
        addDisposeListener(_lastFpDisposeList);

        // Font Selection
        SelectionAdapter fontSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                FontDialog fd;
                Shell pshell = getShell();
                fd = new FontDialog(pshell, SWT.APPLICATION_MODAL, _prefsDir);
                // The dialog starts from the working copy's current font data.
                fd.setFontList(_selectedFp.font.getResource().getFontData());
                FontData fontData = null;
                FontData[] fdata = null;
                RGB rgb = null;

                fontData = fd.open();
                fdata = fd.getFontList();
                rgb = fd.getRGB();


                // If the dialog is cancelled or returns no font list, nothing changes, including
                // the button states.
                if (fontData != null && fdata != null && fdata.length > 0)
                {
                	FontResource tmpFont = null;
                    ColorResource tmpColor = null;

                    try
                    {
                        // The new font resource is built from the whole returned list. A colour is
                        // applied only when the dialog also returned an RGB.
                        tmpFont = new FontResource(_display, fdata);
                        _selectedFp.font.setResource(tmpFont);
                        _editTextSample.setFont(_selectedFp.font.getResource());

                        if (rgb != null)
                        {
                            // The RGB is split into a three-element array. For example, red 255,
                            // green 0 and blue 0 gives {255, 0, 0}.
                            int[] val = new int[3];
                            val[0] = rgb.red;
                            val[1] = rgb.green;
                            val[2] = rgb.blue;
                            tmpColor = new ColorResource(_display, val);
                            _selectedFp.fc.setResource(tmpColor);
                            _editTextSample.setForeground(_selectedFp.fc.getResource());
                        }

                        // Pack the editTextSample to compensate for font size changes
                        _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                        // Tell the dialog to repack with new contents
                        pshell.layout(true); // Change the Shell's size to accommodate change caused by call to computeSize
                        pshell.setSize(pshell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                    }
                    finally
                    {
                    	// The temporaries are passed to setResource and then disposed here,
                    	// whether or not the updates above threw.
                    	if (tmpFont != null)
                    	{
                            tmpFont.dispose();
                    	}


                    	if (tmpColor != null)
                    	{
                            tmpColor.dispose();
                    	}


                        // These button states are set inside finally, so they also change when an
                        // update above failed before the exception propagates.
                        _applyButton.setEnabled(true);
                        _undoButton.setEnabled(false);
                        _cancelButton.setEnabled(true);
                        _closeButton.setEnabled(false);
                    }
                }
            }
        };
        _fontButton.addSelectionListener(fontSelAdapter);

        // Edit Text Foreground Color Selection
        SelectionAdapter fcSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                ColorDialog fd;
                Shell pshell = getShell();
                fd = new ColorDialog(pshell);
                RGB rgb = null;
              
                // open returns null when the user cancels the colour dialog, which skips every
                // change below.
                rgb = fd.open();
               
                
                if (rgb != null)
                {
                    ColorResource tmpColor = null;

                    try
                    {
                        int[] val = new int[3];
                        val[0] = rgb.red;
                        val[1] = rgb.green;
                        val[2] = rgb.blue;
                        tmpColor = new ColorResource(_display, val);
                        // Only the working copy's foreground changes here; its font and background
                        // are kept.
                        _selectedFp.fc.setResource(tmpColor);
                        _editTextSample.setForeground(_selectedFp.fc.getResource());
                        // Pack the editTextSample to compensate for size changes
                        _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                    }
                    finally
                    {
                    	if (tmpColor != null)
                    	{
                            tmpColor.dispose();
                    	}

                        _applyButton.setEnabled(true);
                        _undoButton.setEnabled(false);
                        _cancelButton.setEnabled(true);
                        _closeButton.setEnabled(false);
                    }
                }
            }
        };
        _fgButton.addSelectionListener(fcSelAdapter);

        // Edit Text Background Color Selection
        SelectionAdapter bcSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                ColorDialog fd;
                Shell pshell = getShell();
                fd = new ColorDialog(pshell);
                RGB rgb = null;
                
                rgb = fd.open();
               
                

                if (rgb != null)
                {
                    ColorResource tmpColor = null;
                    try
                    {
                        int[] val = new int[3];
                        val[0] = rgb.red;
                        val[1] = rgb.green;
                        val[2] = rgb.blue;
                        tmpColor = new ColorResource(_display, val);
                        // Only the working copy's background changes here; its font and foreground
                        // are kept.
                        _selectedFp.bc.setResource(tmpColor);
                        _editTextSample.setBackground(_selectedFp.bc.getResource());
                        // Pack the editTextSample to compensate for size changes
                        _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                    }
                    finally
                    {
                    	if (tmpColor != null)
                    	{
                            tmpColor.dispose();
                    	}

                        _applyButton.setEnabled(true);
                        _undoButton.setEnabled(false);
                        _cancelButton.setEnabled(true);
                        _closeButton.setEnabled(false);
                    }
                }
            }
        };
        _bgButton.addSelectionListener(bcSelAdapter);


        // Apply Edit Text Font or simple color change
        SelectionAdapter applySelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // In custom mode, the caller's set is saved into _lastFp before the working copy
                // replaces it, and edits are then locked until Undo. In default mode, the working
                // copy is reloaded from the defaults and _customFp keeps its values.
                if (!_useSysDefault)
                {
                    // Copy previous
                    _lastFp.font.setResource(_customFp.font);
                    _lastFp.fc.setResource(_customFp.fc);
                    _lastFp.bc.setResource(_customFp.bc);

                    // Copy current
                    _customFp.font.setResource(_selectedFp.font);
                    _customFp.fc.setResource(_selectedFp.fc);
                    _customFp.bc.setResource(_selectedFp.bc);

                    _fontButton.setEnabled(false);
                    _fgButton.setEnabled(false);
                    _bgButton.setEnabled(false);
                }
                else
                {
                    disableCustomFontSel();
                }

                // The target always takes the working copy, which in default mode holds the
                // default set.
                _applyToControl.setFont(_selectedFp.font.getResource());
                _applyToControl.setForeground(_selectedFp.fc.getResource());
                _applyToControl.setBackground(_selectedFp.bc.getResource());

                Composite comp = _applyToControl.getParent();
                // Re-laying out the parent lets the target take up the size its new font needs.
                if (comp != null) comp.layout(true);

                _applyButton.setEnabled(false);
                _undoButton.setEnabled(true);
                _cancelButton.setEnabled(false);
                _closeButton.setEnabled(true);

                // The radios stay locked until Undo enables them again.
                _radioUseDefault.setEnabled(false);
                _radioUseCustom.setEnabled(false);
            }
        };
        _applyButton.addSelectionListener(applySelAdapter);

        // Cancel Edit Text Font or simple color change
        SelectionAdapter cancelSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Cancel only closes the shell; it does not reverse values that were already
                // applied.
                getShell().close();
            }
        };
        _cancelButton.addSelectionListener(cancelSelAdapter);

        // Undo previous Edit Text Font or simple color change
        SelectionAdapter undoSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // This returns to the constructor's mode, not necessarily the mode that was in
                // force at the last Apply.
                _useSysDefault = _lastSysDefault;
                _radioUseDefault.setEnabled(true);
                _radioUseCustom.setEnabled(true);

                if (!_useSysDefault)
                {
                    // Copy previous
                    _customFp.font.setResource(_lastFp.font);
                    _customFp.fc.setResource(_lastFp.fc);
                    _customFp.bc.setResource(_lastFp.bc);

                    // Copy current
                    _selectedFp.font.setResource(_lastFp.font);
                    _selectedFp.fc.setResource(_lastFp.fc);
                    _selectedFp.bc.setResource(_lastFp.bc);

                    _editTextSample.setFont(_selectedFp.font.getResource());
                    _editTextSample.setForeground(_selectedFp.fc.getResource());
                    _editTextSample.setBackground(_selectedFp.bc.getResource());
                    _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                    Shell pshell = getShell();
                    // Tell the dialog to repack with new contents
                    pshell.layout(true); // Change the Shell's size to accommodate change caused by call to computeSize
                    pshell.setSize(pshell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

                    _fontButton.setEnabled(true);
                    _fgButton.setEnabled(true);
                    _bgButton.setEnabled(true);
                    _radioUseDefault.setSelection(false);
                    _radioUseCustom.setSelection(true);
                }
                else
                {
                    // _customFp still takes _lastFp, which holds the constructor's copy unless an
                    // Apply in custom mode replaced it. disableCustomFontSel then fills the
                    // working copy with the defaults.
                    _customFp.font.setResource(_lastFp.font);
                    _customFp.fc.setResource(_lastFp.fc);
                    _customFp.bc.setResource(_lastFp.bc);
                    disableCustomFontSel();
                    _radioUseDefault.setSelection(true);
                    _radioUseCustom.setSelection(false);
                    Shell pshell = getShell();
                    // Tell the dialog to repack with new contents
                    pshell.layout(true); // Change the Shell's size to accommodate change caused by call to computeSize
                    pshell.setSize(pshell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
                }

                // Copy last applied or current
                _applyToControl.setFont(_selectedFp.font.getResource());
                _applyToControl.setForeground(_selectedFp.fc.getResource());
                _applyToControl.setBackground(_selectedFp.bc.getResource());

                Composite comp = _applyToControl.getParent();
                if (comp != null) comp.layout(true);

                // After Undo only Cancel is enabled until a new edit is made.
                _applyButton.setEnabled(false);
                _undoButton.setEnabled(false);
                _cancelButton.setEnabled(true);
                _closeButton.setEnabled(false);
            }
        };
        _undoButton.addSelectionListener(undoSelAdapter);

        // Close Dialog (dispose the shell)
        SelectionAdapter closeSelAdapter = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // Accept disposes the shell rather than closing it. The applied values already sit
                // in _customFp and on the target.
                getShell().dispose();
            }
        };
        _closeButton.addSelectionListener(closeSelAdapter);


        // Use Default Font
        _radioUseDefault.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // SWT also sends a selection event to the radio that loses its selection. This
                // check keeps that event from acting.
                if (_radioUseDefault.getSelection())
                {
                    useDefaultWidgetSelected();
                }
            }
        });

        // Use Custom Font
        _radioUseCustom.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent event)
            {
                // The same guard as the default radio: only the newly selected button switches the
                // mode.
                if (_radioUseCustom.getSelection())
                {
                    useCustomWidgetSelected();
                }
            }
        });
    }


    /**
     * Switches to default mode. It locks the edit buttons, loads the default set into the working
     * copy and resizes the sample to its new preferred size. It is called from createContents,
     * Apply, Undo and the default radio.
     */
    private void disableCustomFontSel()
    {
        _fontButton.setEnabled(false);
        _fgButton.setEnabled(false);
        _bgButton.setEnabled(false);

        _useSysDefault = true;
        _selectedFp.font.setResource(_defaultFp.font);
        _selectedFp.fc.setResource(_defaultFp.fc);
        _selectedFp.bc.setResource(_defaultFp.bc);
        _editTextSample.setForeground(_selectedFp.fc.getResource());
        _editTextSample.setBackground(_selectedFp.bc.getResource());
        _editTextSample.setFont(_selectedFp.font.getResource());
        _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Switches to custom mode. It unlocks the edit buttons and reloads the caller's custom set
     * into the working copy, dropping any edits that were not applied.
     */
    private void enableCustomFontSel()
    {
        _fontButton.setEnabled(true);
        _fgButton.setEnabled(true);
        _bgButton.setEnabled(true);

        _useSysDefault = false;
        _selectedFp.font.setResource(_customFp.font);
        _selectedFp.fc.setResource(_customFp.fc);
        _selectedFp.bc.setResource(_customFp.bc);
        _editTextSample.setForeground(_selectedFp.fc.getResource());
        _editTextSample.setBackground(_selectedFp.bc.getResource());
        _editTextSample.setFont(_selectedFp.font.getResource());
        _editTextSample.setSize(_editTextSample.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Handler for choosing the default radio. The mode change counts as an edit, so Apply is
     * offered and the shell is resized to fit the new sample.
     */
    private void useDefaultWidgetSelected()
    {
        disableCustomFontSel();

        _applyButton.setEnabled(true);
        _undoButton.setEnabled(false);
        _cancelButton.setEnabled(true);
        _closeButton.setEnabled(false);
        Shell pshell = getShell();
        // Tell the dialog to repack with new contents
        pshell.layout(true); // Change the Shell's size to accommodate change caused by call to computeSize
        pshell.setSize(pshell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    /**
     * Handler for choosing the custom radio. It discards unapplied edits by reloading _customFp,
     * offers Apply and resizes the shell.
     */
    private void useCustomWidgetSelected()
    {
        enableCustomFontSel();

        _applyButton.setEnabled(true);
        _undoButton.setEnabled(false);
        _cancelButton.setEnabled(true);
        _closeButton.setEnabled(false);
        Shell pshell = getShell();
        // Tell the dialog to repack with new contents
        pshell.layout(true); // Change the Shell's size to accommodate change caused by call to computeSize
        pshell.setSize(pshell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }


    /**
     * Reports the current mode. It follows the radios at once, before any Apply, and after Undo it
     * holds the constructor's value.
     */
    public boolean getUseSysDefault()
    {
        return _useSysDefault;
    }
}
