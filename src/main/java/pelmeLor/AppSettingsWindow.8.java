package pelmeLor;
import java.util.LinkedList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.SimpleCodeIndentData;

/**
 * Builds the General Settings page of the preferences window and registers each control's state in
 * _prefWinSettings.
 */
public class AppSettingsWindow {

	private Display _display;
	private PelmeLor _editor;
	private Logger _outLog;
	private EditorProperties _editorProps;
	private AppSettings _prefWinSettings;

	// Top area of the Preferences Window
	private Composite _workArea;

	// The general settings section
	private Composite _genSettings;

	private FontResource _labelFont1;
	private FontResource _labelFont3;

	TextField recLenTextField;
	TextField startHeightTextField;
	TextField startWidthTextField;
	TextField leftLimitTextField;
	TextField rightLimitTextField;
	TextField autoSaveFreqTextField;
	TextField autoSaveNFTextField;
	
	TextFieldIntParams _limits;
	LinkedList<FieldInterface> textFieldList;
	
	/**
	 * Pairs a Text widget with a modified flag that the modify listeners set.
	 */
	private class TextField implements FieldInterface {
		public Text text;
		private boolean modified;
		public TextField(Text tt) {
			text = tt;
			modified = false;
		}
		@Override
		public Widget getWidget() {
			return text;
		}
		@Override
		public void setModified(boolean value) {
			modified = value;
		}
		@Override
		public boolean getModified() {
			return modified;
		}
		
	}

	/**
	 * Disposes the given font when the widget it is attached to is disposed, so the font lives
	 * exactly as long as its label.
	 */
	private class FontDisposeListener implements DisposeListener {
		public FontResource font;

		FontDisposeListener(FontResource font_) {
			font = font_;
		}

		public void widgetDisposed(DisposeEvent event) {
			font.dispose();
		}
	}

	private class ShowColsButtonListener extends SelectionAdapterRExcept {
		StateDataColsCheck checkState;

		public ShowColsButtonListener() {
			super(AppSettingsWindow.this._editor);
			checkState = null;
		}

		/**
		 * Runs only once checkState has been attached, which happens after the listener is
		 * registered in addRow1. The steps keep this order: copy the checkbox into value (1 or 0),
		 * flag the state modified, commit pending inserts, apply, clear the flag, then refresh the
		 * buttons. apply therefore runs while the state is still flagged.
		 */
		public void run(SelectionEvent event) {
			if (checkState != null) {
				int ii = 0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}
				checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				AppSettingsWindow.this.enableButtons();
			}
		}
	}

	private class SimpleIndentButtonListener extends SelectionAdapterRExcept {
		StateDataIndentCheck checkState;

		public SimpleIndentButtonListener() {
			super(AppSettingsWindow.this._editor);
			checkState = null;
		}

		public void run(SelectionEvent event) {
			if (checkState != null) {
				int ii = 0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}
				checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				AppSettingsWindow.this.enableButtons();
			}
		}
	}

	private class StateDataIndentCheck extends PrefUserInterfaceData {
		public int value;
		public Button check;

		public StateDataIndentCheck(String value, Button check) {
			super(value, 0, false, 0);
			this.check = check;
		}

		@Override
		public String getTempData() {
			return Integer.toString(value);
		}

		@Override
		public void reset() {
			// data must hold a decimal integer, because Integer.parseInt throws
			// NumberFormatException on anything else.
			value = Integer.parseInt(data);
		}

		/**
		 * Any nonzero value checks the box; only 0 clears it.
		 */
		@Override
		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}

		/**
		 * Writes the string in data to the shared "simpleCodeIndent" entry, not the value field,
		 * and marks that entry modified. If no such entry exists, nothing happens.
		 */
		@Override
		public void apply() {
			AppSettings settings = AppSettingsWindow.this._appSettings;
			SimpleCodeIndentData thedata = (SimpleCodeIndentData) settings
					.get("simpleCodeIndent");
			if (thedata != null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}

	private class ChangeCaretFlagListener extends SelectionAdapterRExcept {
		StateDataChangeCaretFlag checkState;

		public ChangeCaretFlagListener() {
			super(AppSettingsWindow.this._editor);
			checkState = null;
		}

		public void run(SelectionEvent event) {
			if (checkState != null) {
				int ii = 0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}
				checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				AppSettingsWindow.this.enableButtons();
			}
		}
	}

	private class ResizeIt implements Listener {
		private ScrolledComposite _sc;
		private String _id;

		public ResizeIt(ScrolledComposite sc_, String id_) {
			_sc = sc_;
			_id = id_;
		}

		/**
		 * Only Resize is handled. It keeps the scrolled area pinned at the origin and sized to its
		 * parent's client area, so the scrollbars follow the window.
		 */
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.Resize: {
				_sc.setLocation(0, 0);
				Composite parent = _sc.getParent();
				Rectangle rec = parent.getClientArea();
				_sc.setSize(rec.width, rec.height);
			}
			}
		}
	}

	private void createGeneralSettings(boolean visible) {
		_genSettings = new Composite(_workArea, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		_genSettings.setLayout(form);

		FormData data = new FormData();
		// Attached to all four sides, the page fills the whole work area.
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		_genSettings.setLayoutData(data);

		Label label = new Label(_genSettings, SWT.LEFT);
		label.setText("General Settings");

		// The page title uses its own copy of _labelFont1, and that copy is disposed together with
		// the label.
		_labelFont3 = new FontResource(_labelFont1);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				_labelFont3.dispose();
			}
		});

		label.setFont(_labelFont3.getResource());

		FormData data1 = new FormData();
		data1.top = new FormAttachment(0, 0);
		data1.left = new FormAttachment(0, 0);
		label.setLayoutData(data1);

		Label sep = new Label(_genSettings, SWT.HORIZONTAL | SWT.SEPARATOR);
		FormData data2 = new FormData();
		data2.top = new FormAttachment(label, 0, SWT.BOTTOM);
		data2.left = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		sep.setLayoutData(data2);

		Composite sContainer = new Composite(_genSettings, SWT.NONE);
		FormData data3 = new FormData();
		// The scrolled area starts 16 pixels below the separator and fills the rest of the page.
		data3.top = new FormAttachment(sep, 16, SWT.BOTTOM);
		data3.left = new FormAttachment(0, 0);
		data3.right = new FormAttachment(100, 0);
		data3.bottom = new FormAttachment(100, 0);
		sContainer.setLayoutData(data3);

		ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.V_SCROLL
				| SWT.H_SCROLL);
		// When focus moves to a hidden control, the view scrolls to show it.
		sc.setShowFocusedControl(true);

		sContainer.addListener(SWT.Resize, new ResizeIt(sc, "General Settings"));

		Composite presentation = new Composite(sc, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 16;
		presentation.setLayout(gl);

		Group secondRow = new Group(presentation, SWT.SHADOW_ETCHED_IN);
		secondRow.setText("Editor Size Settings");
		changeFontStyle(secondRow, SWT.BOLD);

		FormLayout fl = new FormLayout();
		fl.marginTop = 8;
		fl.marginBottom = 4;
		fl.marginLeft = 4;
		fl.marginRight = 4;
		fl.spacing = 4;
		secondRow.setLayout(fl);

		Label recLenLabel = new Label(secondRow, SWT.RIGHT);
		
		recLenLabel.setText("Maximum Record Length (columns)");

		String restartStr = "** Requires a restart";
		
		Label recLenLabel2 = new Label(secondRow, SWT.RIGHT);
		changeFont(recLenLabel2, SWT.NONE, -1);
		recLenLabel2.setText(restartStr);
		Text recLenText = new Text(secondRow, SWT.BORDER | SWT.SINGLE);

		Label startWidthLabel = new Label(secondRow, SWT.RIGHT);
		
		startWidthLabel.setText("Editor Initial Width (columns)");
		Label startWidthLabel2 = new Label(secondRow, SWT.RIGHT);
		changeFont(startWidthLabel2, SWT.NONE, -1);
		startWidthLabel2.setText(restartStr);


		Text startWidthText = new Text(secondRow, SWT.BORDER | SWT.SINGLE);

		Label startHeightLabel = new Label(secondRow, SWT.RIGHT);
		
		startHeightLabel.setText("Editor Initial Height (rows)");
		Label startHeightLabel2 = new Label(secondRow, SWT.RIGHT);
		changeFont(startHeightLabel2, SWT.NONE, -1);
		startHeightLabel2.setText(restartStr);

		Text startHeightText = new Text(secondRow, SWT.BORDER | SWT.SINGLE);

		FormData data4 = new FormData();

		data4.top = new FormAttachment(0, 0);
		data4.left = new FormAttachment(0, 0);
		recLenLabel.setLayoutData(data4);

		FormData data5 = new FormData();
		data5.left = new FormAttachment(recLenLabel, 0);
		data5.top = new FormAttachment(recLenLabel, 0, SWT.TOP);

		// The GC is only needed to read font metrics and holds a native resource, so it is
		// disposed right away.
		GC gc = new GC(recLenText);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();

		// The width hint is eight average characters; computeSize adds the border trim on top of
		// it.
		Point sz = recLenText.computeSize(fm.getAverageCharWidth() * 8, -1,
				true);
		// The left edge sits at the label's right edge plus the layout spacing of 4, so adding 4
		// to the right offset makes the text exactly sz.x wide. For example, with an average char
		// width of 7 the hint is 56; if computeSize returns 62, the text spans label.right+4 to
		// label.right+66.
		data5.right = new FormAttachment(recLenLabel, 4 + sz.x, SWT.RIGHT);
		recLenText.setLayoutData(data5);

		FormData data6 = new FormData();
		data6.top = new FormAttachment(recLenLabel, 0, SWT.BOTTOM);
		data6.left = new FormAttachment(0, 0);
		recLenLabel2.setLayoutData(data6);

		FormData data7 = new FormData();
		data7.left = new FormAttachment(0, 0);
		data7.top = new FormAttachment(recLenLabel2, 8, SWT.BOTTOM);
		startWidthLabel.setLayoutData(data7);

		FormData data8 = new FormData();
		// All three size fields line up on recLenLabel's right edge. That label must stay at least
		// as wide as the width and height labels, or those labels run under their fields.
		data8.left = new FormAttachment(recLenLabel, 0, SWT.RIGHT);
		data8.top = new FormAttachment(startWidthLabel, 0, SWT.TOP);

		GC gc1 = new GC(startWidthText);
		FontMetrics fm1 = gc1.getFontMetrics();
		gc1.dispose();

		Point sz1 = startWidthText.computeSize(
				fm1.getAverageCharWidth() * 8, -1, true);
		data8.right = new FormAttachment(recLenLabel, 4 + sz1.x, SWT.RIGHT);

		startWidthText.setLayoutData(data8);

		FormData data9 = new FormData();
		data9.left = new FormAttachment(0, 0);
		data9.top = new FormAttachment(startWidthLabel, 0, SWT.BOTTOM);
		startWidthLabel2.setLayoutData(data9);

		FormData data10 = new FormData();
		data10.top = new FormAttachment(startWidthLabel2, 8, SWT.BOTTOM);
		data10.left = new FormAttachment(0, 0);
		startHeightLabel.setLayoutData(data10);

		FormData data11 = new FormData();
		data11.left = new FormAttachment(recLenLabel, 0, SWT.RIGHT);
		data11.top = new FormAttachment(startHeightLabel, 0, SWT.TOP);

		GC gc2 = new GC(startHeightText);
		FontMetrics fm2 = gc2.getFontMetrics();
		gc2.dispose();

		Point sz2 = startHeightText.computeSize(
				fm2.getAverageCharWidth() * 8, -1, true);
		data11.right = new FormAttachment(recLenLabel, 4 + sz2.x, SWT.RIGHT);

		startHeightText.setLayoutData(data11);

		FormData data12 = new FormData();
		data12.top = new FormAttachment(startHeightLabel, 0, SWT.BOTTOM);
		data12.left = new FormAttachment(0, 0);
		startHeightLabel2.setLayoutData(data12);

		if (!_editor.getGuiLogViewer()) {
			Group codeBoundaryComp = new Group(presentation, SWT.SHADOW_ETCHED_IN);
			codeBoundaryComp.setText("Code Boundary Settings");
			changeFontStyle(codeBoundaryComp, SWT.BOLD);

			FormLayout fl1 = new FormLayout();
			fl1.marginTop = 8;
			fl1.marginBottom = 4;
			fl1.marginLeft = 4;
			fl1.marginRight = 4;
			fl1.spacing = 4;
			codeBoundaryComp.setLayout(fl1);

			Label leftLimitLabel = new Label(codeBoundaryComp, SWT.RIGHT);
			leftLimitLabel.setText("Left Columns Limit");
			Text leftLimitText = new Text(codeBoundaryComp, SWT.BORDER
					| SWT.SINGLE);
			Label rightLimitLabel = new Label(codeBoundaryComp, SWT.RIGHT);
			rightLimitLabel.setText("Right Column Limit");
			Text rightLimitText = new Text(codeBoundaryComp, SWT.BORDER
					| SWT.SINGLE);

			Button codeBoundItalicButton = new Button(codeBoundaryComp, SWT.CHECK);
			codeBoundItalicButton.setText("Set Text Style to Italic");
			Button codeBoundBoldButton = new Button(codeBoundaryComp, SWT.CHECK);
			codeBoundBoldButton.setText("Set Text Style to Bold");
			// Index 0 of codeBoundaryStyle holds italic and index 1 holds bold; any nonzero value
			// checks the box.
			if (_editorProps.codeBoundaryStyle[0] == 0) {
				codeBoundItalicButton.setSelection(false);
			} else {
				codeBoundItalicButton.setSelection(true);
			}

			if (_editorProps.codeBoundaryStyle[1] == 0) {
				codeBoundBoldButton.setSelection(false);
			} else {
				codeBoundBoldButton.setSelection(true);
			}
			
			// Both listeners share the style array and both buttons, so either checkbox can update
			// the two entries.
			codeBoundItalicButton.addSelectionListener(new CodeBStyleListener(
					_editorProps.codeBoundaryStyle, codeBoundItalicButton,
					codeBoundBoldButton));
			codeBoundBoldButton.addSelectionListener(new CodeBStyleListener(
					_editorProps.codeBoundaryStyle, codeBoundItalicButton,
					codeBoundBoldButton));

			FormData data13 = new FormData();
			data13.top = new FormAttachment(0, 0);
			data13.left = new FormAttachment(0, 0);
			leftLimitLabel.setLayoutData(data13);

			FormData data14 = new FormData();
			// Both limit fields line up on rightLimitLabel's right edge, using the same 4 + sz.x
			// width rule as the size fields.
			data14.left = new FormAttachment(rightLimitLabel, 0, SWT.RIGHT);
			data14.top = new FormAttachment(leftLimitLabel, 0, SWT.TOP);

			GC gc3 = new GC(leftLimitText);
			FontMetrics fm3 = gc3.getFontMetrics();
			gc3.dispose();

			Point sz3 = leftLimitText.computeSize(fm3.getAverageCharWidth() * 8,
					-1, true);
			data14.right = new FormAttachment(rightLimitLabel, 4 + sz3.x,
					SWT.RIGHT);
			leftLimitText.setLayoutData(data14);

			FormData data15 = new FormData();
			data15.top = new FormAttachment(leftLimitText, 0, SWT.BOTTOM);
			data15.left = new FormAttachment(0, 0);
			rightLimitLabel.setLayoutData(data15);

			FormData data16 = new FormData();
			data16.left = new FormAttachment(rightLimitLabel, 0, SWT.RIGHT);
			data16.top = new FormAttachment(rightLimitLabel, 0, SWT.TOP);

			GC gc4 = new GC(rightLimitText);
			FontMetrics fm4 = gc4.getFontMetrics();
			gc4.dispose();

			Point sz4 = rightLimitText.computeSize(
					fm4.getAverageCharWidth() * 8, -1, true);
			data16.right = new FormAttachment(rightLimitLabel, 4 + sz4.x,
					SWT.RIGHT);

			rightLimitText.setLayoutData(data16);

			FormData data17 = new FormData();
			data17.top = new FormAttachment(leftLimitText, 0, SWT.TOP);
			data17.left = new FormAttachment(leftLimitText, 0, SWT.RIGHT);
			codeBoundItalicButton.setLayoutData(data17);
			
			FormData data18 = new FormData();
			data18.top = new FormAttachment(rightLimitText, 0, SWT.TOP);
			data18.left = new FormAttachment(rightLimitText, 0, SWT.RIGHT);
			codeBoundBoldButton.setLayoutData(data18);

			leftLimitTextField = new TextField(leftLimitText);
			LeftLimitListener leftLimitListener = new LeftLimitListener(
					leftLimitTextField);
			leftLimitText.addSelectionListener(leftLimitListener);
			
			rightLimitTextField = new TextField(rightLimitText);
			RightLimitListener rightLimitListener = new RightLimitListener(
					rightLimitTextField);
			rightLimitText.addSelectionListener(rightLimitListener);
			
			textFieldList.add(leftLimitTextField);
			textFieldList.add(rightLimitTextField);

			leftLimitText.addModifyListener(new ModifyListener() {
				private boolean firstTime = true;

				public void modifyText(ModifyEvent event) {
					_outLog.println("leftLimitText::modifyText:: ENTER");
					if (firstTime) {
						firstTime = false;
					} else {
						leftLimitTextField.setModified(true);
						_limits.leftLimit.mod = true;
						enableButtons();
					}
					_outLog.println("leftLimitText::modifyText:: EXIT");
				}
			});

			rightLimitText.addModifyListener(new ModifyListener() {
				private boolean firstTime = true;

				public void modifyText(ModifyEvent event) {
					_outLog.println("rightLimitText::modifyText:: ENTER");
					if (firstTime) {
						firstTime = false;
					} else {
						rightLimitTextField.setModified(true);
						_limits.rightLimit.mod = true;
						enableButtons();
					}
					_outLog.println("rightLimitText::modifyText:: EXIT");
				}
			});

			// In IDE mode the boundary limits are shown but cannot be edited.
			if (_editor.getIDEMode()) {
				leftLimitText.setEnabled(false);
				rightLimitText.setEnabled(false);
			}
		}

		recLenTextField = new TextField(recLenText);
		RecLenListener rll = new RecLenListener(recLenTextField);
		recLenText.addSelectionListener(rll);
		// The record length and the initial width are shown read-only; the initial height stays
		// editable.
		recLenText.setEnabled(false);
		

		startWidthTextField = new TextField(startWidthText);
		StartWidthListener swl = new StartWidthListener(startWidthTextField);
		startWidthText.addSelectionListener(swl);

		startHeightTextField = new TextField(startHeightText);
		StartHeightListener startHeightListener = new StartHeightListener(
				startHeightTextField);
		startHeightText.addSelectionListener(startHeightListener);
		startWidthText.setEnabled(false);
		
		
		// The order of textFieldList is left limit, right limit (both absent in the log viewer),
		// record length, width, height, then the auto save fields.
		textFieldList.add(recLenTextField);
		textFieldList.add(startWidthTextField);		
		textFieldList.add(startHeightTextField);

		recLenText.addModifyListener(new ModifyListener() {
			private boolean firstTime = true;

			public void modifyText(ModifyEvent event) {
				_outLog.println("recLenText::modifyText:: ENTER");
				// Each field ignores its first ModifyEvent, so only later edits set the field's
				// modified flag, set the matching _limits flag and call enableButtons(). Any
				// program-driven setText after that first one counts as a user edit. The same
				// pattern is used on every text field below.
				if (firstTime) {
					firstTime = false;
				} else {
					recLenTextField.setModified(true);
					_limits.recLen.mod = true;
					enableButtons();
				}
				_outLog.println("recLenText::modifyText:: EXIT");
			}
		});

		startWidthText.addModifyListener(new ModifyListener() {
			private boolean firstTime = true;

			public void modifyText(ModifyEvent event) {
				_outLog.println("startWidthText::modifyText:: ENTER");
				if (firstTime) {
					firstTime = false;
				} else {
					startWidthTextField.setModified(true);
					_limits.startWidth.mod = true;
					enableButtons();
				}
				_outLog.println("startWidthText::modifyText:: EXIT");
			}
		});

		startHeightText.addModifyListener(new ModifyListener() {
			private boolean firstTime = true;

			public void modifyText(ModifyEvent event) {
				_outLog.println("startHeightText::modifyText:: ENTER");
				if (firstTime) {
					firstTime = false;
				} else {
					startHeightTextField.setModified(true);
					_limits.startHeight.mod = true;
					enableButtons();
				}
				_outLog.println("startHeightText::modifyText:: EXIT");
			}
		});

		if (!_editor.getGuiLogViewer()) { // Not shown for the log viewer

			{ // Auto Save
				Group autoSaveComp = new Group(presentation, SWT.SHADOW_ETCHED_IN);
				autoSaveComp.setText("Auto Save");
				changeFontStyle(autoSaveComp, SWT.BOLD);

				FormLayout fl1 = new FormLayout();
				fl1.marginTop = 8;
				fl1.marginBottom = 4;
				fl1.marginLeft = 4;
				fl1.marginRight = 4;
				fl1.spacing = 4;
				autoSaveComp.setLayout(fl1);

				Button button = new Button(autoSaveComp, SWT.CHECK);
				button.setText("Enable Auto Save");
				SelectionAdapterRExcept slist;
				slist = new AutoSaveEnableListener();
				button.addSelectionListener(slist);
				String key = "autoSaveEnable";
				AutoSaveEnableCheckData stateData = new AutoSaveEnableCheckData(
						"", button);
				((AutoSaveEnableListener) slist).checkState = stateData;
				_prefWinSettings.put(key, stateData);

				Text autoSaveFreqText = new Text(autoSaveComp, SWT.BORDER | SWT.SINGLE);

				// Four wide characters give the field its preferred width. Its FormData sets no
				// width, so the layout measures the text the field holds at layout time.
				autoSaveFreqText.setText("WWWW");
				Point sz3 = autoSaveFreqText.computeSize(-1, -1, true);
				autoSaveFreqText.setSize(sz3);

				Label labelFreq = new Label(autoSaveComp, SWT.LEFT);
				labelFreq.setText("Auto Save Frequency [Seconds]");
				
				autoSaveFreqTextField = new TextField(autoSaveFreqText);
				AutoSaveListener autoSaveListener = new AutoSaveListener(
						autoSaveFreqTextField);
				autoSaveFreqText.addSelectionListener(autoSaveListener);

				textFieldList.add(autoSaveFreqTextField);

				autoSaveFreqText.addModifyListener(new ModifyListener() {
					private boolean firstTime = true;

					public void modifyText(ModifyEvent event) {
						_outLog.println("autoSaveText::modifyText:: ENTER");
						if (firstTime) {
							firstTime = false;
						} else {
							// mark text as modified
							autoSaveFreqTextField.setModified(true);
							_limits.autoSaveFreq.mod = true;
							// enableButtons
							enableButtons();
						}
						_outLog.println("autoSaveText::modifyText:: EXIT");
					}
				});

				Text autoSaveNFText = new Text(autoSaveComp, SWT.BORDER | SWT.SINGLE);

				autoSaveNFText.setText("WWWW");
				sz3 = autoSaveNFText.computeSize(-1, -1, true);
				autoSaveNFText.setSize(sz3);

				Label labelNF = new Label(autoSaveComp, SWT.LEFT);
				labelNF.setText("Auto Save Number of Files");
				autoSaveNFTextField = new TextField(autoSaveNFText);
				AutoSaveNFListener autoSaveNFListener = new AutoSaveNFListener(
						autoSaveNFTextField);
				autoSaveNFText.addSelectionListener(autoSaveNFListener);

				textFieldList.add(autoSaveNFTextField);

				autoSaveNFText.addModifyListener(new ModifyListener() {
					private boolean firstTime = true;

					public void modifyText(ModifyEvent event) {
						_outLog.println("autoSaveNFText::modifyText:: ENTER");
						if (firstTime) {
							firstTime = false;
						} else {
							// mark text as modified
							autoSaveNFTextField.setModified(true);
							_limits.autoSaveNumFiles.mod = true;
							enableButtons();
						}
						_outLog.println("autoSaveNFText::modifyText:: EXIT");
					}
				});

				Control topLeft = button;
				Control midLeft = labelFreq;
				Control midRight = autoSaveFreqText;
				Control botLeft = labelNF;
				Control botRight = autoSaveNFText;

				FormData data14 = new FormData();

				data14.top = new FormAttachment(0, 0);
				data14.left = new FormAttachment(0, 0);
				topLeft.setLayoutData(data14);

				FormData data15 = new FormData();
				data15.top = new FormAttachment(topLeft, 0, SWT.BOTTOM);
				data15.left = new FormAttachment(topLeft, 0, SWT.LEFT);
				midLeft.setLayoutData(data15);

				FormData data16 = new FormData();
				data16.top = new FormAttachment(midLeft, 0, SWT.TOP);
				data16.left = new FormAttachment(midLeft, 0, SWT.RIGHT);
				midRight.setLayoutData(data16);

				FormData data17 = new FormData();
				// The bottom row hangs from the text field rather than the label, because the text
				// is the taller control in the middle row.
				data17.top = new FormAttachment(midRight, 0, SWT.BOTTOM);
				data17.left = new FormAttachment(midLeft, 0, SWT.LEFT);
				botLeft.setLayoutData(data17);

				FormData data18 = new FormData();
				data18.top = new FormAttachment(midRight, 0, SWT.BOTTOM);
				data18.left = new FormAttachment(midLeft, 0, SWT.RIGHT);
				botRight.setLayoutData(data18);

			}
		}

		// Each addRow builds one checkbox and registers its state in _prefWinSettings under a
		// fixed key. A row's key must not be used by any other row that is added.
		class ListOfCheckBoxes {

			public Group container;

			public ListOfCheckBoxes(Composite parent) {
				container = new Group(parent, SWT.SHADOW_ETCHED_IN);
				container.setText("Miscellaneous");
				changeFontStyle(container, SWT.BOLD);

				GridLayout gl = new GridLayout();
				gl.numColumns = 2;
				container.setLayout(gl);
			}

			public void addRow1() {
				Button button = new Button(container, SWT.CHECK);
				button.setText("Show cursor column position");
				GridData gridData = new GridData();
				// The checkbox spans both columns, so it takes a full row in the two-column grid.
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new ShowColsButtonListener();
				button.addSelectionListener(slist);
				String key = "showColumns";
				StateDataColsCheck stateData = new StateDataColsCheck(
						"", button);
				((ShowColsButtonListener) slist).checkState = stateData;

				_prefWinSettings.put(key, stateData);

			}

			public void addRow2() {

				Button button = new Button(container, SWT.CHECK);
				button.setText("Turn On Simple Code Indention");
				GridData gridData = new GridData();
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new SimpleIndentButtonListener();
				button.addSelectionListener(slist);
				String key = "simpleCodeIndent";
				StateDataIndentCheck stateData = new StateDataIndentCheck("",
						button);
				((SimpleIndentButtonListener) slist).checkState = stateData;

				_prefWinSettings.put(key, stateData);

			}

			public void addRow2_25() {

				Button button = new Button(container, SWT.CHECK);
				button.setText("Use Rectangular Caret");
				GridData gridData = new GridData();
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new ChangeCaretFlagListener();
				button.addSelectionListener(slist);
				String key = "changeCaretFlag";
				StateDataChangeCaretFlag stateData = new StateDataChangeCaretFlag(
						"", button);
				((ChangeCaretFlagListener) slist).checkState = stateData;

				_prefWinSettings.put(key, stateData);

			}

			public void addRow2_5() {
				Button button = new Button(container, SWT.CHECK);
				button.setText("Enable Auto Save");
				GridData gridData = new GridData();
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new AutoSaveEnableListener();
				button.addSelectionListener(slist);
				// This key is the same one the Auto Save group registers, so only one of the two
				// may be added to _prefWinSettings.
				String key = "autoSaveEnable";
				AutoSaveEnableCheckData stateData = new AutoSaveEnableCheckData(
						"", button);
				((AutoSaveEnableListener) slist).checkState = stateData;
				_prefWinSettings.put(key, stateData);
			}

			// Not being used
			
			public void addRow3() {
				Text autoSaveFreqText = new Text(container, SWT.BORDER | SWT.SINGLE);

				autoSaveFreqText.setText("WWWW");
				Point sz = autoSaveFreqText.computeSize(-1, -1, true);
				autoSaveFreqText.setSize(sz);

				Label label = new Label(container, SWT.LEFT);
				label.setText("Auto Save Frequency [Seconds]");
				FontResource lfont = null;
				FontData fontData[] = label.getFont().getFontData();
				for (int ii = 0; ii < fontData.length; ii++) {
					fontData[ii].setStyle(SWT.BOLD);
				}
				// Only the first FontData entry is used to build the bold font. The label owns it
				// and disposes it through FontDisposeListener.
				lfont = new FontResource(_display, fontData[0]);
				label.setFont(lfont.getResource());
				label.addDisposeListener(new FontDisposeListener(lfont));
				label.setSize(label.computeSize(-1, -1, true));
				// Reassigns the same field as the Auto Save group, so this row and that group
				// cannot both exist.
				autoSaveFreqTextField = new TextField(autoSaveFreqText);
				AutoSaveListener autoSaveListener = new AutoSaveListener(
						autoSaveFreqTextField);
				autoSaveFreqText.addSelectionListener(autoSaveListener);

				textFieldList.add(autoSaveFreqTextField);

				autoSaveFreqText.addModifyListener(new ModifyListener() {
					private boolean firstTime = true;

					public void modifyText(ModifyEvent event) {
						_outLog.println("autoSaveText::modifyText:: ENTER");
						if (firstTime) {
							firstTime = false;
						} else {
							// mark text as modified
							autoSaveFreqTextField.setModified(true);
							_limits.autoSaveFreq.mod = true;
							// enableButtons
							enableButtons();
						}
						_outLog.println("autoSaveText::modifyText:: EXIT");
					}
				});

			}

			// Not being used
			public void addRow4() {
				Text autoSaveNFText = new Text(container, SWT.BORDER | SWT.SINGLE);

				autoSaveNFText.setText("WWWW");
				Point sz = autoSaveNFText.computeSize(-1, -1, true);
				autoSaveNFText.setSize(sz);

				Label label = new Label(container, SWT.LEFT);
				label.setText("Auto Save Number of Files");
				FontResource lfont = null;
				FontData fontData[] = label.getFont().getFontData();
				for (int ii = 0; ii < fontData.length; ii++) {
					fontData[ii].setStyle(SWT.BOLD);
				}
				lfont = new FontResource(_display, fontData[0]);
				label.setFont(lfont.getResource());
				label.addDisposeListener(new FontDisposeListener(lfont));
				label.setSize(label.computeSize(-1, -1, true));
				autoSaveNFTextField = new TextField(autoSaveNFText);
				AutoSaveNFListener autoSaveNFListener = new AutoSaveNFListener(
						autoSaveNFTextField);
				autoSaveNFText.addSelectionListener(autoSaveNFListener);

				textFieldList.add(autoSaveNFTextField);

				autoSaveNFText.addModifyListener(new ModifyListener() {
					private boolean firstTime = true;

					public void modifyText(ModifyEvent event) {
						_outLog.println("autoSaveNFText::modifyText:: ENTER");
						if (firstTime) {
							firstTime = false;
						} else {
							// mark text as modified
							autoSaveNFTextField.setModified(true);
							_limits.autoSaveNumFiles.mod = true;
							// enableButtons
							enableButtons();
						}
						_outLog.println("autoSaveNFText::modifyText:: EXIT");
					}
				});

			}

			public void addRow5() {
				Button button = new Button(container, SWT.CHECK);
				button.setText("Line Position Indicator Color");
				GridData gridData = new GridData();
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new LinePosHiLightListener();
				button.addSelectionListener(slist);
				String key = "linePosHiLight";
				LinePosHiLightCheckData stateData = new LinePosHiLightCheckData(
						"", button);
				((LinePosHiLightListener) slist).checkState = stateData;

				_prefWinSettings.put(key, stateData);
			}

			public void addRow6() {
				Button button = new Button(container, SWT.CHECK);
				button.setText("Show Dialog on Save Completed");
				GridData gridData = new GridData();
				gridData.horizontalSpan = 2;
				button.setLayoutData(gridData);

				SelectionAdapterRExcept slist;
				slist = new SaveCompletedShowDialogListener();
				button.addSelectionListener(slist);
				String key = "saveCompletedShowDialog";
				SaveCompletedShowDialogCheckData stateData = new SaveCompletedShowDialogCheckData(
						"", button);
				((SaveCompletedShowDialogListener) slist).checkState = stateData;
				_prefWinSettings.put(key, stateData);

			}
		}

		// Rows appear in the order they are added. The log viewer gets only the column display and
		// caret rows.
		ListOfCheckBoxes boxes = new ListOfCheckBoxes(presentation);
		if (!_editor.getGuiLogViewer() ) {
			boxes.addRow6();
			
		}
		boxes.addRow1();
		if (!_editor.getGuiLogViewer()) {
			boxes.addRow2();
		}
		boxes.addRow2_25();
		boxes.container.layout(true);

		// Only add the debug settings to the PelmeLor editor
		if (!_editor.getGuiLogViewer()) {
			class AddGroup {
				public Composite container;

				public AddGroup(Composite parent) {
					container = new Composite(parent, SWT.None);
					GridLayout gl = new GridLayout();
					gl.numColumns = 2;
					container.setLayout(gl);
				}

				public void addGroup1() {
					Group group = new Group(container, SWT.SHADOW_ETCHED_IN);
					group.setText("Debug Settings");
					changeFontStyle(group, SWT.BOLD);

					GridLayout gl = new GridLayout();
					gl.numColumns = 2;
					group.setLayout(gl);

					Button button = new Button(group, SWT.CHECK);
					button.setText("Enable Debug");
					GridData gridData = new GridData();
					gridData.horizontalSpan = 2;
					button.setLayoutData(gridData);

					Label levelLab = new Label(group, SWT.RIGHT);
					levelLab.setText("Debug Level (0 gives the most output)");

					Combo levelCombo = new Combo(group, SWT.SINGLE
							| SWT.READ_ONLY);
					levelCombo.add("0");
					levelCombo.add("1");
					levelCombo.add("2");
					levelCombo.add("3");
					levelCombo.add("4");
					levelCombo.add("5");
					// Level 0 is preselected, and the stored setting is applied through the
					// "debugLevel" state.
					levelCombo.select(0);

					Point sz = levelCombo.computeSize(-1, -1, true);
					levelCombo.setSize(sz);

					Button button2 = new Button(group, SWT.CHECK);
					button2.setText("Compare Buffers after Code Validation");
					GridData gridData1 = new GridData();
					gridData1.horizontalSpan = 2;
					button2.setLayoutData(gridData1);

					group.layout(true);

					// One listener serves all three debug controls. Its checkState, levelState and
					// compareState are filled in below, after registration.
					DebugEnableListener slist;
					slist = new DebugEnableListener();
					button.addSelectionListener(slist);
					levelCombo.addSelectionListener(slist);
					button2.addSelectionListener(slist);

					String key = "debug";
					DebugCheckData stateData = new DebugCheckData(
							"", button);
					slist.checkState = stateData;
					_prefWinSettings.put(key, stateData);

					key = "debugLevel";
					DebugLevelPrefData stateData1 = new DebugLevelPrefData("",
							levelCombo);
					slist.levelState = stateData1;
					_prefWinSettings.put(key, stateData1);

					key = "debugCompareBuf";
					DebugCompareBufData stateData2 = new DebugCompareBufData(
							"", button2);
					slist.compareState = stateData2;
					_prefWinSettings.put(key, stateData2);

				}
			}

			AddGroup addGroup = new AddGroup(presentation);
			addGroup.addGroup1();
			addGroup.container.layout(true);
		}

		// The content is given its full preferred size before it is handed to the
		// ScrolledComposite, so scrollbars appear whenever the client area is smaller.
		presentation.setSize(presentation.computeSize(-1, -1, true));

		sc.setContent(presentation);

		// The page is built in full in every case; the argument only decides whether it starts
		// shown.
		_genSettings.setVisible(visible);
	}
}
