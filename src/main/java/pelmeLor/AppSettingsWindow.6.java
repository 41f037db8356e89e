package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AppSettingsWindow {

    //--------------------------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------------------------
    private Display         _display;

    //--------------------------------------------------------------------------
    // -- DISPOSE HELPER CLASSES -- 
    // The following classes are used to implement the dispose listeners for the
    // objects. They make sure that the color and font resources are disposed 
    // properly. 
    //--------------------------------------------------------------------------

    /**
     * Implements a dispose listener that takes care of the font instance
     */

    private class FontDisposeListener implements DisposeListener
    {
        public FontResource font;

        FontDisposeListener(FontResource font_) {
            font = font_;
        }

        @Override
        public void widgetDisposed (DisposeEvent event) {
            font.dispose();
        }
    }

    /**
     * Implements a dispose listener that takes care of the color instance
     */

    class ColorDisposeListener implements DisposeListener {

        public ColorResource color;

        public ColorDisposeListener(ColorResource color_) {
            color = color_;
        }

        @Override
        public void widgetDisposed(DisposeEvent event) {
            color.dispose(); 
        }
    }
    
    // ---------------------------------------------------------------------------
    // -- EVENT HANDLER IMPLEMENTATIONS (SELECTION EVENT) --
    // Selection event handlers for the different category data fields.
    // ---------------------------------------------------------------------------
    
    /**
     * Handler implementation for "Foreground Color" button.
    **/
    private class FgColorChangeListener extends SelectionAdapterRExcept
    {
        /**
         * This must be assigned before the listener reaches any create method or receives a click.
         * The create methods write prefState.sample and read prefState.sampleColor.
         */
        StateDataFC prefState;

        public FgColorChangeListener() {
            super(_editor);
        }

        @Override
        public void run (SelectionEvent event) {

            ColorDialog fd = new ColorDialog(_shell);
            // open() returns null when the dialog is cancelled, and the preference then stays as
            // it was.
            RGB rgb = fd.open();

            if (rgb != null) {
                // Stored as {red, green, blue}, each 0 to 255; for example, RGB(255, 128, 0)
                // becomes {255, 128, 0}.
                int[] val = new int[3]; 
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;  
                prefState.values = val;
                // The modified flag is set only for the commit and apply steps, so the state ends
                // unmodified once the new color is applied.
                prefState.setModified(true);
                _prefWinSettings.commitInsertAfters();
                prefState.setInterfaceValues();
                prefState.apply();
                prefState.setModified(false);
                _prefWinSettings.printAllStates();
                enableButtons();
            }

        }

    }

    /**
     * Create a composite containing the foreground/background color selection
     * for a generic component.
     * 
     * @param parent          parent composite
     * @param title           title
     * @param fgListener      foreground listener
     * @param bgListener      background listener
     */
    public void createCompColorsItemSimple (
            Composite parent, 
            String title, 
            FgColorChangeListener fgListener,
            BgColorChangeListener bgListener) {

        // Create group for this item
        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setText(title);
        GridData gd = new GridData();
        gd.verticalAlignment = GridData.FILL;
        gd.horizontalAlignment = GridData.FILL;
        group.setLayoutData(gd);

        // Set to bold and larger font size.
        FontResource groupFont = null;
        Font font = group.getFont();
        FontData[] fontData = font.getFontData();
        for (int ii = 0; ii < fontData.length; ++ii) {
            fontData[ii].setHeight(12);
            fontData[ii].setStyle(SWT.BOLD);
        }
        // Only the first FontData entry builds the new font. The loop adjusts every entry, but an
        // empty array would throw here.
        groupFont = new FontResource(_display, fontData[0]);
        group.setFont(groupFont.getResource());
        // The group keeps its bold font until it is disposed itself, because it draws with that
        // font until then.
        group.addDisposeListener(new FontDisposeListener(groupFont));

        // Set layout manager for group
        GridLayout gl = new GridLayout();
        // There are two columns: the button column, added to the group first, sits on the left,
        // and the sample label sits on the right.
        gl.numColumns = 2;
        group.setLayout(gl);

        // Create row of buttons (i.e. fg and bg colors)
        Composite editTextColors = new Composite(group, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        // With pack off, RowLayout gives every control the size of the largest, so the stacked
        // buttons share one width.
        rowLayout.pack = false;
        rowLayout.type = SWT.VERTICAL;
        editTextColors.setLayout(rowLayout);

        Button fgButton = null;
        Button bgButton = null;

        fgButton = new Button(editTextColors, SWT.PUSH);
        bgButton = new Button(editTextColors, SWT.PUSH);
    
        fgButton.setText("Foreground Color");
        bgButton.setText("Background Color");

        // Create a row of sample text for this item.
        Label editTextSample = new Label(group, SWT.LEFT);
        editTextSample.setText("*** SAMPLE TEXT ***");
        // Both listeners are required here, and their prefState must already be assigned; a null
        // listener or a null prefState throws before any button is wired. Both buttons share this
        // one sample label.
        fgListener.prefState.sample = editTextSample;
        bgListener.prefState.sample = editTextSample;
        
        // This disposes both sample colors together when the sample label is disposed.
        class EditDispose implements DisposeListener {
            public ColorResource fg;
            public ColorResource bg;

            public EditDispose(ColorResource fg_, ColorResource bg_) {
                fg = fg_;
                bg = bg_;
            }

            @Override
            public void widgetDisposed (DisposeEvent event) {
                fg.dispose();
                bg.dispose();
            }
        }

        // The two sampleColor references are read now, so a sampleColor that the state replaces
        // later is not the one disposed with this label.
        editTextSample.addDisposeListener(
            new EditDispose (
                fgListener.prefState.sampleColor, 
                bgListener.prefState.sampleColor
            )
        );
        
        fgButton.addSelectionListener(fgListener);
        bgButton.addSelectionListener(bgListener);
    }

    /**
     * Create a composite with a combination of buttons (i.e. font type, fg 
     * and bg colors) and an optional check box.
     *
     * @param parent        Parent composite
     * @param title         Group title
     * @param ftListener    Font type listener, or null for no font button
     * @param fgListener    Foreground color listener, or null for no button
     * @param bgListener    Background color listener, or null for no button
     * @param checkLabelStr Label of the check box
     * @param rButton       Receives the created check box, or null for none
     */
    public void createGenericFontItem (
            Composite parent, String title, FontChangeListener ftListener,
            FgColorChangeListener fgListener, BgColorChangeListener bgListener, 
            String checkLabelStr, Button[] rButton)
    {
        // Create group for this item
        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setText(title);

        // Set to bold and larger font size.

        FontResource groupFont = null; 
        Font font = group.getFont();
        FontData[] fontData = font.getFontData();
        for (int ii = 0; ii < fontData.length; ++ii) {
            fontData[ii].setHeight(12);
            fontData[ii].setStyle(SWT.BOLD);
        }
        groupFont = new FontResource(_display, fontData[0]);
        group.setFont(groupFont.getResource());

        group.addDisposeListener(new FontDisposeListener(groupFont));

        // Set layout manager for group
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        group.setLayout(gl);

        // Create row of buttons (i.e. font type, fg and bg colors)

        Composite editTextColors = new Composite(group, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.pack = false;
        rowLayout.type = SWT.VERTICAL;
        editTextColors.setLayout(rowLayout);

        // Use this var for all of the buttons.
        Button  myButton = null;
        
        // Create a row of sample text for this item.
        Label editTextSample = new Label(group, SWT.LEFT);
        // The label is created before any button, but the buttons go into editTextColors, which
        // was added to the group first, so the buttons stay left and the sample right.
        editTextSample.setText("*** SAMPLE TEXT ***");

        // Let's see if we need to create a font type button
        
        if (ftListener != null) {
            // A button is made only for a non-null listener, and the buttons stack top to bottom
            // as font, foreground, background.
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Font Type");
            myButton.addSelectionListener(ftListener);
            // This links the label to the listener's state. Passing the same listener to two items
            // leaves it pointing at the later label.
            ftListener.prefState.sample = editTextSample;
            // sampleFont is read now, so the font held at this moment is the one disposed with the
            // label.
            editTextSample.addDisposeListener(
                new FontDisposeListener (ftListener.prefState.sampleFont));
        }

        // Maybe a foreground color button....

        if (fgListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Foreground Color");
            myButton.addSelectionListener(fgListener);
            fgListener.prefState.sample = editTextSample;

            editTextSample.addDisposeListener(
                    new ColorDisposeListener (fgListener.prefState.sampleColor));
        }

        // Let me guess ... background color button?

        if (bgListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Background Color");
            myButton.addSelectionListener(bgListener);
            bgListener.prefState.sample = editTextSample;

            editTextSample.addDisposeListener(
                    new ColorDisposeListener (bgListener.prefState.sampleColor));
        }

        // With rButton null, no check box is made and checkLabelStr is ignored.
        if (rButton != null) {

            Composite checkArea = new Composite(group, SWT.NONE);
            RowLayout rl = new RowLayout ();
            rl.pack = true;
            rl.type = SWT.HORIZONTAL;
            checkArea.setLayout(rl);

            // Check box area spans both columns
            GridData gridData = new GridData();
            // Spanning both columns puts the check box on its own row below the buttons and the
            // sample.
            gridData.horizontalSpan = 2;
            checkArea.setLayoutData(gridData);

            Button checkBox = new Button(checkArea, SWT.CHECK);
            // rButton is an out parameter. Only index 0 is written, so the array needs a length of
            // at least one.
            rButton[0] = checkBox;
            rButton[0].setText(checkLabelStr);
        }
    }

    /**
     * Create a composite for a text settings item with a combination of
     * buttons (i.e. font type, fg and bg colors) and a sample text.
     */
    public void createTextSettingsItem (
            Composite parent, String title, FontChangeListener ftListener,
            FgColorChangeListener fgListener, BgColorChangeListener bgListener) 
    {

        class ColorDispose implements DisposeListener {

            public ColorResource color;

            public ColorDispose(ColorResource color_) {
                color = color_;
            }

            @Override
            public void widgetDisposed(DisposeEvent event) {
                color.dispose(); 
            }
        }

        class FontDispose implements DisposeListener {
            public FontResource text;

            public FontDispose(FontResource text_) {
                text = text_;
            }

            @Override
            public void widgetDisposed(DisposeEvent event) {
                text.dispose(); 
            }
        }

        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setText(title);

        // Set to bold and larger font size.

        FontResource groupFont = null; 
        Font font = group.getFont();
        FontData[] fontData = font.getFontData();
        for (int ii = 0; ii < fontData.length; ++ii) {
            fontData[ii].setHeight(12);
            fontData[ii].setStyle(SWT.BOLD);
        }
        groupFont = new FontResource(_display, fontData[0]);
        group.setFont(groupFont.getResource());

        group.addDisposeListener(new FontDisposeListener(groupFont));

        // Set layout manager for group
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        group.setLayout(gl);

        // Create row of buttons (i.e. font type, fg and bg colors)

        Composite editTextColors = new Composite(group, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.pack = false;
        rowLayout.type = SWT.VERTICAL;
        editTextColors.setLayout(rowLayout);

        // Use this var for all of the buttons.
        Button  myButton = null;
        
        // Create a row of sample text for this item.
        Label editTextSample = new Label(group, SWT.LEFT);
        editTextSample.setText("*** SAMPLE TEXT ***");

        // Let's see if we need to create a font type button
        
        if (ftListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Font Type");
            myButton.addSelectionListener(ftListener);
            ftListener.prefState.sample = editTextSample;
        }

        // Maybe a foreground color button....

        if (fgListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Foreground Color");
            myButton.addSelectionListener(fgListener);
            fgListener.prefState.sample = editTextSample;
        }

        // Let me guess ... background color button?

        if (bgListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Background Color");
            myButton.addSelectionListener(bgListener);
            bgListener.prefState.sample = editTextSample;
        }

        // Now create the disposal listeners ...
        if (ftListener != null) {
            editTextSample.addDisposeListener(
                    new FontDisposeListener (ftListener.prefState.sampleFont));
        }
        if (fgListener != null) {
            editTextSample.addDisposeListener(
                    new ColorDisposeListener (fgListener.prefState.sampleColor));
        }
        if (bgListener != null) {
            editTextSample.addDisposeListener(
                    new ColorDisposeListener (bgListener.prefState.sampleColor));
        }
    }
}
