package pelmeLor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.LinePosHiLightData;
import pelmeLor.userPrefDefs.TextData;

/**
 * Font and colour page of the settings window. Each item pairs listeners with state objects, and
 * each state is registered in _prefWinSettings under its first key.
 */
public class AppSettingsWindow {

	private Display _display;
	
	private EditorProperties _editorProps;
	
	private AppSettings _prefWinSettings;
	
	private Composite _workArea;
	
	private Composite _fontSettings;
	
	private Composite _fontCompColors;
	
	private Point _trim;
	
	private FontResource _labelFont1;
	
	
	/**
	 * Opens a colour dialog and stores the choice as an {red, green, blue} array in prefState.
	 * prefState must be assigned before the button can fire.
	 */
	private class FgColorChangeListener extends SelectionAdapterRExcept {

		StateDataFC prefState;
		
		public FgColorChangeListener () {
			super(_editor);
		}

		@Override
		public void run(SelectionEvent event) {
			ColorDialog fd = new ColorDialog(_shell);
			RGB rgb = fd.open();
			// open() returns null when the dialog is cancelled, and nothing changes then.
			if (rgb != null) {
				int[] val = new int[3];
				val[0] = rgb.red;
				val[1] = rgb.green;
				val[2] = rgb.blue;
				prefState.values = val;
				
				// The state is flagged modified before commitInsertAfters and apply, and the flag
				// is cleared once they have run. Keep this order.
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

	private class LinePosHiLightListener extends SelectionAdapterRExcept {

		LinePosHiLightCheckData checkState = null;

		public LinePosHiLightListener() {
			super(_editor);
		}

		@Override
		public void run(SelectionEvent event) {

			// checkState is null until createFontSettings assigns it, which happens after this
			// listener is added to the button.
			if ( checkState != null ) {
				int ii = 0;
				
				// A checked box stores 1 and an unchecked box stores 0.
				if ( checkState.check.getSelection() ) {
					checkState.value = 1;
				}
				else {
					checkState.value = 0;
				}
				checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}		
	}

	
	/**
	 * State for the line position highlight checkbox, held as 0 or 1.
	 */
	private class LinePosHiLightCheckData extends PrefUserInterfaceData {
		
		public int value;
		
		public Button check;
		
		public LinePosHiLightCheckData(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}

		@Override
		public String getTempData () {
			return Integer.toString(value);
		}
		
		@Override
		public void reset() {
			// data must hold a decimal integer, or parseInt throws NumberFormatException.
			value = Integer.parseInt(data);
		}

		@Override
		public void setInterfaceValues() {
			
			// Any non-zero value counts as checked.
			if ( value != 0 ) {
				check.setSelection(true);
			}
			else {
				check.setSelection(false);
			}
		}

		@Override
		public void apply() {
			// This parses data, not value. Nothing is written when no LinePosHiLightData is stored
			// under the key.
			LinePosHiLightData thedata = (LinePosHiLightData) _appSettings.get(_editorProps.linePosHiLight);
			
			if ( thedata != null ) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}
	
	/** Keeps the scrolled composite filling its parent's client area on resize. */
	private class ResizeIt implements Listener {
		private ScrolledComposite _sc;
		private String _id;
		
		public ResizeIt(ScrolledComposite scrolled, String id) {
			_sc = scrolled;
			_id = id;
		}

		@Override
		public void handleEvent(Event event) {
			// Only Resize is handled. sContainer has no layout, so this is what keeps the scrolled
			// composite at the origin and sized to the container's client area.
			switch (event.type) {
			case SWT.Resize:
				_sc.setLocation(0, 0);
		        Composite parent = _sc.getParent();
		        Rectangle rec = parent.getClientArea ();
		        _sc.setSize(rec.width, rec.height);        
				break;
			default:
				break;
			}
		}		
	}

    /**
     * Secondary font state with no widgets of its own, so reset and setInterfaceValues do nothing.
     */
    private class StateDataFT2 extends PrefUserInterfaceData {
    	public String[] keys;
    	
		public StateDataFT2(String value) {
			super(value, 0,  false, 1);
		}

		@Override
		public void reset() {
		}

		@Override
		public void setInterfaceValues() {
		}

		@Override
		public void apply() {

			// keys must be assigned before apply. Keys with no TextData stored under them are
			// skipped.
			for (int ii=0; ii < keys.length; ii++) {
				TextData data = (TextData) _appSettings.get(keys[ii]);
				
				if ( data != null ) {
					data.setTemporaryValue(this.data);
				}
			}
		}
    }

	/**
	 * Builds the font and colour page and registers every item's state. visible sets whether the
	 * page starts out shown.
	 */
	private void createFontSettings(boolean visible) {
		_fontSettings = new Composite(_workArea, SWT.NONE);
		
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		_fontSettings.setLayout(form);
		FormData data = new FormData();
		// The page is attached to all four edges so it fills _workArea.
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		_fontSettings.setLayoutData(data);
		
		Label label = new Label(_fontSettings, SWT.LEFT);
		label.setText("Font Settings");
		
		Font font = label.getFont();
		FontData[] fontData = font.getFontData();
		
		// Every entry is changed, but only fontData[0] builds the resource, giving a 14-point bold
		// heading.
		for (int ii=0; ii < fontData.length; ii++) {
			fontData[ii].setHeight(14);
			fontData[ii].setStyle(SWT.BOLD);
		}
		
		_labelFont1 = new FontResource(_display, fontData[0]);
		_labelFont1.setId("_labelFont");
		
		// Frees the heading font together with the label, because SWT fonts are operating system
		// resources that garbage collection does not release.
		label.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				_labelFont1.dispose();
			}
		});
		
		label.setFont(_labelFont1.getResource());
		
		FormData data1 = new FormData();
		data1.top = new FormAttachment(0, 0);
		data1.left = new FormAttachment(0, 0);
		label.setLayoutData(data1);
		
		Label sep = new Label(_fontSettings,  SWT.SEPARATOR | SWT.HORIZONTAL);
		FormData data2 = new FormData();
		data2.top = new FormAttachment(label, 0, SWT.BOTTOM);
		data2.left = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		sep.setLayoutData(data2);

		Composite sContainer = new Composite(_fontSettings, SWT.NONE);
		FormData data3 = new FormData();
		// Leaves a 16 pixel gap below the separator.
		data3.top = new FormAttachment(sep, 16, SWT.BOTTOM); 
		data3.left = new FormAttachment(0, 0);
		data3.right = new FormAttachment(100, 0);
		data3.bottom = new FormAttachment(100, 0);
		sContainer.setLayoutData(data3);
		
		ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.V_SCROLL|SWT.H_SCROLL);
		sc.setShowFocusedControl(true);
		
		sContainer.addListener(SWT.Resize, new ResizeIt(sc, "Font Settings"));
		
		Composite presentation = new Composite(sc, SWT.NONE);
		_fontCompColors = presentation;
		
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		presentation.setLayout(gl);

		BgTColorChangeListener textBcListener = null;
		
		String[] fgKey = new String[3];
		fgKey[0] = _editorProps.colorNames.fg;
		fgKey[1] = _editorProps.colorNames.lineNumFg;
		fgKey[2] = _editorProps.colorNames.colsFieldFg;
		
		String[] bgKey = new String[6];
		bgKey[0] = _editorProps.colorNames.bg;
		bgKey[1] = _editorProps.colorNames.lineNumBg;
		bgKey[2] =_editorProps.colorNames.colsFieldBg;
		bgKey[3] = _editorProps.colorNames.textAreaBg;
		bgKey[4] = _editorProps.setTextAreaBgColor;
		bgKey[5] = _editorProps.colorNames.commentLineBg;

		String[] textKey = new String[1];
		textKey[0] = _editorProps.fontNames.editorTextFont;
		
		FontChangeListener tcl = new FontChangeListener();
		FgColorChangeListener fgl = new FgColorChangeListener();
		BgTColorChangeListener bgl = new BgTColorChangeListener();
		textBcListener = bgl;
		
		fgl.prefState = new StateDataFC("");
		fgl.prefState.keys = fgKey;
		// Registered under the first key only. The other keys are reached through the state's keys
		// array.
		_prefWinSettings.put(fgKey[0], fgl.prefState);
			
		bgl.setStateData(new StateDataBC(""));
		bgl.getStateData().keys = bgKey;
		// These states are created on the text background listener and later handed to the cursor,
		// selection, line command and comment line items, so both sides share the same objects.
		bgl.hiLightBgState = new StateDataBC("");
		bgl.hiLightFgState = new StateDataFC("");
		bgl.cursorPosBgState = new StateDataBC("");
		bgl.cursorPosFgState = new StateDataFC("");
		bgl.lineCommandBgState = new StateDataBC("");
		bgl.commentLineBgState = new StateDataBC("");
		_prefWinSettings.put(bgKey[0], bgl.getStateData());

		tcl.prefState = new StateDataFT("");
		tcl.prefState.keys = textKey;
		_prefWinSettings.put(textKey[0], tcl.prefState);

		createTextSettingsItem(presentation, "Editor Text Font", tcl, fgl, bgl);	

		
		String[] fgKey1 = new String[1];
		fgKey1[0] = _editorProps.colorNames.cursorPosFg;
		
		String[] bgKey1 = new String[1];
		bgKey1[0] = _editorProps.colorNames.cursorPosBg;
			
		FgColorChangeListener fgl1 = new FgColorChangeListener();
		BgColorChangeListener bgl1 = new BgColorChangeListener();
		
		fgl1.prefState = textBcListener.cursorPosFgState;
		fgl1.prefState.keys = fgKey1;
		_prefWinSettings.put(fgKey1[0], fgl1.prefState);
		bgl1.prefState = textBcListener.cursorPosBgState;
		bgl1.prefState.keys = bgKey1;
		_prefWinSettings.put(bgKey1[0], bgl1.prefState);
		
		// One-slot array that createGenericFontItem fills with the Enabled checkbox. The listener
		// is attached to it right after the call.
		Button[] checkButton = new Button[1];
		
		
		createGenericFontItem(presentation, "Cursor Position Indicator Color", null , fgl1, bgl1, "Enabled", checkButton);

		LinePosHiLightListener slist = new LinePosHiLightListener();

		checkButton[0].addSelectionListener(slist);

		String key = _editorProps.linePosHiLight;

		LinePosHiLightCheckData stateData = new LinePosHiLightCheckData("", checkButton[0]);

		slist.checkState = stateData;

		_prefWinSettings.put(key, stateData);

		
		String[] fgKey2 = new String[1];
		fgKey2[0] = _editorProps.colorNames.hiLightFg;
		
		String[] bgKey2 = new String[1];
		bgKey2[0] = _editorProps.colorNames.hiLightBg;
			
		FgColorChangeListener fgl2 = new FgColorChangeListener();
		BgHColorChangeListener bgl2 = new BgHColorChangeListener ();
		
		fgl2.prefState = textBcListener.hiLightFgState;
		fgl2.prefState.keys = fgKey2;
		_prefWinSettings.put(fgKey2[0], fgl2.prefState);
		bgl2.setStateData(textBcListener.hiLightBgState);
		bgl2.getStateData().keys = bgKey2;
		// Links the selection background state to its foreground state.
		bgl2.fgState = fgl2.prefState;
		_prefWinSettings.put(bgKey2[0], bgl2.prefState);
		
		createCompColorsItemSimple(presentation, "Selected Text Color", fgl2, bgl2);

		
		String[] fgKey3 = new String[1];
		fgKey3[0] = _editorProps.colorNames.searchFoundFg;
		
		String[] bgKey3 = new String[1];
		bgKey3[0] = _editorProps.colorNames.searchFoundBg;
			
		FgColorChangeListener fgl3 = new FgColorChangeListener();
		BgColorChangeListener bgl3 = new BgColorChangeListener();
		
		fgl3.prefState = new StateDataFC("");
		fgl3.prefState.keys = fgKey3;
		_prefWinSettings.put(fgKey3[0], fgl3.prefState);
		bgl3.prefState = new StateDataBC("");
		bgl3.prefState.keys = bgKey3;
		_prefWinSettings.put(bgKey3[0], bgl3.prefState);
		
		createCompColorsItemSimple(presentation, "Found Text Color", fgl3, bgl3);
		
		String[] fgKey4 = new String[1];
		fgKey4[0] = _editorProps.colorNames.searchAllFoundFg;
		
		String[] bgKey4 = new String[1];
		bgKey4[0] = _editorProps.colorNames.searchAllFoundBg;
			
		FgColorChangeListener fgl4 = new FgColorChangeListener();
		BgColorChangeListener bgl4 = new BgColorChangeListener();
		
		fgl4.prefState = new StateDataFC("");
		fgl4.prefState.keys = fgKey4;
		_prefWinSettings.put(fgKey4[0], fgl4.prefState);
		bgl4.prefState = new StateDataBC("");
		bgl4.prefState.keys = bgKey4;
		_prefWinSettings.put(bgKey4[0], bgl4.prefState);
		
		createCompColorsItemSimple(presentation, "Search All Color Marker", fgl4, bgl4);

		String[] fgKey5 = new String[1];
		fgKey5[0] = _editorProps.colorNames.insertModeFg;
		
		String[] bgKey5 = new String[1];
		bgKey5[0] = _editorProps.colorNames.insertModeBg;
			
		FgColorChangeListener fgl5 = new FgColorChangeListener();
		BgColorChangeListener bgl5 = new BgColorChangeListener();
		
		fgl5.prefState = new StateDataFC("");
		fgl5.prefState.keys = fgKey5;
		_prefWinSettings.put(fgKey5[0], fgl5.prefState);
		bgl5.prefState = new StateDataBC("");
		bgl5.prefState.keys = bgKey5;
		_prefWinSettings.put(bgKey5[0], bgl5.prefState);
		
		createCompColorsItemSimple(presentation, "Insert Mode Color", fgl5, bgl5);
		
		// Both colour states also carry codeBoundaryStyle as their second key.
		String[] fgKey6 = new String[2];
		fgKey6[0] = _editorProps.colorNames.codeBoundaryFg;
		fgKey6[1] = _editorProps.codeBoundaryStyle;
		
		String[] bgKey6 = new String[2];
		bgKey6[0] = _editorProps.colorNames.codeBoundaryBg;
		bgKey6[1] = _editorProps.codeBoundaryStyle;
			
		FgColorChangeListener fgl6 = new FgColorChangeListener();
		BgColorChangeListener bgl6 = new BgColorChangeListener();
		
		fgl6.prefState = new StateDataFC("");
		fgl6.prefState.keys = fgKey6;
		_prefWinSettings.put(fgKey6[0], fgl6.prefState);
		bgl6.prefState = new StateDataBC("");
		bgl6.prefState.keys = bgKey6;
		_prefWinSettings.put(bgKey6[0], bgl6.prefState);
		
		createCompColorsItemSimple(presentation, "Code Boundary Colors", fgl6, bgl6);


		String[] fgKey7 = new String[1];
		fgKey7[0] = _editorProps.colorNames.infoLineFg;
		
		String[] bgKey7 = new String[1];
		bgKey7[0] = _editorProps.colorNames.infoLineBg;
		
		String[] textKey1 = new String[1];
		textKey1[0] = _editorProps.fontNames.infoFont;
		
		FontChangeListener tcl1 = new FontChangeListener();
		FgColorChangeListener fgl7 = new FgColorChangeListener();
		BgColorChangeListener bgl7 = new BgColorChangeListener();
		
		fgl7.prefState = new StateDataFC("");
		fgl7.prefState.keys = fgKey7;
		_prefWinSettings.put(fgKey7[0], fgl7.prefState);
		bgl7.prefState = new StateDataBC("");
		bgl7.prefState.keys = bgKey7;
		_prefWinSettings.put(bgKey7[0], bgl7.prefState);
		tcl1.prefState = new StateDataFT("");
		tcl1.prefState.keys = textKey1;
		_prefWinSettings.put(textKey1[0], tcl1.prefState);
		
		createCompColorsItem(presentation, "Information Line Font", tcl1, fgl7, bgl7);
		
		String[] fgKey8 = new String[1];
		fgKey8[0] = _editorProps.colorNames.fileIndFg;
		
		String[] bgKey8 = new String[1];
		bgKey8[0] = _editorProps.colorNames.fileIndBg;
		
		String[] textKey2 = new String[1];
		textKey2[0] = _editorProps.fontNames.fileInfoFont;
		
		FontChangeListener tcl2 = new FontChangeListener();
		FgColorChangeListener fgl8 = new FgColorChangeListener();
		BgColorChangeListener bgl8 = new BgColorChangeListener();
		
		fgl8.prefState = new StateDataFC("");
		fgl8.prefState.keys = fgKey8;
		_prefWinSettings.put(fgKey8[0], fgl8.prefState);
		bgl8.prefState = new StateDataBC("");
		bgl8.prefState.keys = bgKey8;
		_prefWinSettings.put(bgKey8[0], bgl8.prefState);
		tcl2.prefState = new StateDataFT("");
		tcl2.prefState.keys = textKey2;
		_prefWinSettings.put(textKey2[0], tcl2.prefState);
		
		createCompColorsItem(presentation, "File Information Font", tcl2, fgl8, bgl8);

		String[] fgKey9 = new String[1];
		fgKey9[0] = _editorProps.colorNames.msgFg;
		
		String[] bgKey9 = new String[1];
		bgKey9[0] = _editorProps.colorNames.msgBg;
		
		String[] textKey3 = new String[1];
		textKey3[0] = _editorProps.fontNames.messageFont;

		String[] textKey21 = new String[1];
		textKey21[0] = _editorProps.fontNames.messageLabelFont;
		
		FontChangeListener tcl3 = new FontChangeListener();
		FgColorChangeListener fgl9 = new FgColorChangeListener();
		BgColorChangeListener bgl9 = new BgColorChangeListener();
		
		fgl9.prefState = new StateDataFC("");
		fgl9.prefState.keys = fgKey9;
		_prefWinSettings.put(fgKey9[0], fgl9.prefState);
		bgl9.prefState = new StateDataBC("");
		bgl9.prefState.keys = bgKey9;
		_prefWinSettings.put(bgKey9[0], bgl9.prefState);
		tcl3.prefState = new StateDataFT("");
		tcl3.prefState.keys = textKey3;
		_prefWinSettings.put(textKey3[0], tcl3.prefState);
		// Second font state, for the message label font, registered under its own key.
		tcl3.prefState2 = new StateDataFT2("");
		tcl3.prefState2.keys = textKey21;
		_prefWinSettings.put(textKey21[0], tcl3.prefState2);
		
		createCompColorsItem(presentation, "Message Box Font", tcl3, fgl9, bgl9);

		
		String[] fgKey10 = new String[1];
		fgKey10[0] = _editorProps.colorNames.commandFg;
		
		String[] bgKey10 = new String[1];
		bgKey10[0] = _editorProps.colorNames.commandBg;
		
		String[] textKey4 = new String[1];
		textKey4[0] = _editorProps.fontNames.commandFont;

		String[] textKey22 = new String[1];
		textKey22[0] = _editorProps.fontNames.commandLabelFont;
		
		FontChangeListener tcl4 = new FontChangeListener();
		FgColorChangeListener fgl10 = new FgColorChangeListener();
		BgColorChangeListener bgl10 = new BgColorChangeListener();
		
		fgl10.prefState = new StateDataFC("");
		fgl10.prefState.keys = fgKey10;
		_prefWinSettings.put(fgKey10[0], fgl10.prefState);
		bgl10.prefState = new StateDataBC("");
		bgl10.prefState.keys = bgKey10;
		_prefWinSettings.put(bgKey10[0], bgl10.prefState);
		tcl4.prefState = new StateDataFT("");
		tcl4.prefState.keys = textKey4;
		_prefWinSettings.put(textKey4[0], tcl4.prefState);
		// Second font state, for the command label font, registered under its own key.
		tcl4.prefState2 = new StateDataFT2("");
		tcl4.prefState2.keys = textKey22;
		_prefWinSettings.put(textKey22[0], tcl4.prefState2);
		
		createCompColorsItem(presentation, "Command Box Font", tcl4, fgl10, bgl10);

		
		String[] fgKey11 = new String[1];
		fgKey11[0] = _editorProps.colorNames.commentLineFg;
		
		FgColorChangeListener fgl11 = new FgColorChangeListener();
		fgl11.prefState = new StateDataFC("");
		fgl11.prefState.keys = fgKey11;
		_prefWinSettings.put(fgKey11[0], fgl11.prefState);
		

		String[] bgKey11 = new String[1];
		bgKey11[0] = _editorProps.colorNames.commentLineBg;
		
		// The comment line background uses the state created on the text background listener, not
		// a new one.
		textBcListener.commentLineBgState.keys = bgKey11;
		_prefWinSettings.put(bgKey11[0], textBcListener.commentLineBgState);

		// No background listener is passed here. The background state is the shared
		// commentLineBgState.
		createGenericFontItem(presentation, "Comment Line Color", null, fgl11, null, "", null);
	
		// Runs after the item is built, so the background state takes fgl11's sample as it stands
		// at that point.
		textBcListener.commentLineBgState.sample = fgl11.prefState.sample;
		

		String[] fgKey12 = new String[1];
		fgKey12[0] = _editorProps.colorNames.lineCommandFg;
		
		FgColorChangeListener fgl12 = new FgColorChangeListener();
		fgl12.prefState = new StateDataFC("");
		fgl12.prefState.keys = fgKey12;
		_prefWinSettings.put(fgKey12[0], fgl12.prefState);
		

		String[] bgKey12 = new String[1];
		bgKey12[0] = _editorProps.colorNames.lineCommandBg;
		
		textBcListener.lineCommandBgState.keys = bgKey12;
		_prefWinSettings.put(bgKey12[0], textBcListener.lineCommandBgState);

		createGenericFontItem(presentation, "Line Command Color", null, fgl12, null, "", null);
	
		// Same ordering as the comment line item: the sample is shared only after the item exists.
		textBcListener.lineCommandBgState.sample = fgl12.prefState.sample;
		
		
		// Without expand settings a ScrolledComposite scrolls over the content's own size, so the
		// content gets its preferred size before setContent.
		presentation.setSize (presentation.computeSize (SWT.DEFAULT, SWT.DEFAULT, true));
		
		sc.setContent(presentation);
		// Size taken by the scroll bars and borders around the client area.
		_trim.x = sc.getSize().x - sc.getClientArea().width;
		_trim.y = sc.getSize().y - sc.getClientArea().height;	
		_fontSettings.setVisible(visible);
	}

}
