package pelmeLor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.AutoSaveEnableData;
import pelmeLor.userPrefDefs.AutoSaveFreqData;
import pelmeLor.userPrefDefs.AutoSaveNumFilesData;
import pelmeLor.userPrefDefs.ChangeCaretFlagData;
import pelmeLor.userPrefDefs.DebugCompareBufFlagData;
import pelmeLor.userPrefDefs.DebugFlagData;
import pelmeLor.userPrefDefs.DebugLevelData;
import pelmeLor.userPrefDefs.LinePosHiLightData;
import pelmeLor.userPrefDefs.SaveCompletedData;
import pelmeLor.userPrefDefs.SimpleCodeIndentData;
import pelmeLor.userPrefDefs.TextData;

public class AppSettingsWindow {
	//+++The following are maintained throughout existence of the preferences window
	private Display _display;
	private PelmeLor _editor;

	private Logger _outLog;
	private AppSettings _appSettings;  //This is the global AppSettings
	private EditorProperties _editorProps;
	/**
	 * Working states keyed like the global settings; each state's apply reads its data here and
	 * writes it into _appSettings.
	 */
	private AppSettings _prefWinSettings;  //Settings used by the Preferences Window

	private Shell _shell;

	/**
	 * Wraps a text widget. modified stays true while the typed text has not been accepted by its
	 * listener.
	 */
	private class TextField implements FieldInterface {
		public Text text;
		private boolean modified;
		public TextField(Text textWidget) {
			text = textWidget;
			modified = false;
		}
		public Widget getWidget() {
			return text;
		}
		public void setModified(boolean value) {
			modified = value;
		}
		public boolean getModified() {
			return modified;
		}
	}

	/**
	 * Check-box state: value is 1 when checked and 0 when not, and apply passes the stored form on
	 * to "simpleCodeIndent".
	 */
	private class StateDataIndentCheck extends PrefUserInterfaceData {
		public int value;
		public Button check;
		public StateDataIndentCheck(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}
		/**
		 * Reads data, not value, so a toggle reaches _appSettings only after the working value has
		 * been committed into data. A missing "simpleCodeIndent" entry is skipped without notice.
		 */
		public void apply() {
			SimpleCodeIndentData thedata = (SimpleCodeIndentData) _appSettings.get("simpleCodeIndent");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}
	private class ChangeCaretFlagListener extends SelectionAdapterRExcept {
		StateDataChangeCaretFlag checkState = null;
		public ChangeCaretFlagListener() 
		{
			super(_editor);
		}
		public void run(SelectionEvent event) {
			if (checkState!=null) {
				int ii=0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}
				checkState.setModified(true);
				// The order matters: the state is flagged modified before commitInsertAfters and
				// cleared only after apply, because apply copies the stored data string, not
				// value, into the global setting.
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}
	}
	private class StateDataChangeCaretFlag extends PrefUserInterfaceData {
		public int value;
		public Button check;
		public StateDataChangeCaretFlag(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			// Any nonzero value shows as checked.
			if (value != 0) {
				check.setSelection(true);

			} else {
				check.setSelection(false);
			}
		}
		public void apply() {
			ChangeCaretFlagData thedata = (ChangeCaretFlagData) _appSettings.get("changeCaretFlag");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}

	private class AutoSaveEnableListener extends SelectionAdapterRExcept {
		AutoSaveEnableCheckData checkState = null;
		public AutoSaveEnableListener() 
		{
			super(_editor);
		}

		public void run(SelectionEvent e) {
			if (checkState!=null) {
				int ii=0;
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
				
				enableButtons();
			}
		}

	}

	private class AutoSaveEnableCheckData extends PrefUserInterfaceData {
		public int value;
		public Button check;

		public AutoSaveEnableCheckData(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}

		public String getTempData() {
			return Integer.toString(value);
		}

		public void reset() {
			value = Integer.parseInt(data);
		}

		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}

		public void apply() {
			AutoSaveEnableData thedata = (AutoSaveEnableData) _appSettings.get("autoSaveEnable");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}



	private class LinePosHiLightListener extends SelectionAdapterRExcept {
		LinePosHiLightCheckData checkState = null;
		public LinePosHiLightListener() 
		{
			super(_editor);
		}

		public void run(SelectionEvent e) {
			if (checkState!=null) {
				int ii=0;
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
				enableButtons();
			}
		}

	}

	private class LinePosHiLightCheckData extends PrefUserInterfaceData {
		public int value;
		public Button check;

		public LinePosHiLightCheckData(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}

		public String getTempData() {
			return Integer.toString(value);
		}

		public void reset() {
			value = Integer.parseInt(data);
		}

		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}

		public void apply() {
			LinePosHiLightData thedata = (LinePosHiLightData) _appSettings.get("linePosHiLight");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}



	private class AutoSaveListener extends SelectionAdapterRExcept {
		private AutoSaveData _wdata;
		private TextField _textField;

		AutoSaveListener(TextField tf) {
			super(_editor);
			_textField = tf;
			_wdata = new AutoSaveData("");
			_wdata.textObj = tf.text;

			// Registered under the same key the global settings use for this value, so the
			// window's working state and the global entry line up by name.
			_prefWinSettings.put("autoSaveFreq", _wdata);
			
		}

		public void run(SelectionEvent event) {
			_outLog.println("AutoSaveListener:: ENTER");
			// Text that does not parse as an integer leaves the field modified and changes no
			// setting.
			if (!getTextFieldIntParams())  {
				_textField.setModified(true);
				return;
			}
			int value = _limits.autoSaveFreq.val;
			// Accepts 5 to 600 seconds inclusive: 4 and 601 are rejected, while 5 and 600 pass.
			if (value > 4 && value < 601) {
				// An unchanged value skips apply but still clears the field's modified flag below.
				if (value != _wdata.number) {
					_wdata.number = value;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
				return;
			}
			String msg = "The Auto Save Frequency must be between 5 and  600 seconds.";
			new WarningPopup(_shell,msg);
			// The field stays modified, so the rejected text remains flagged until a valid value
			// is entered.
			_textField.setModified(true);
		}
	}

	private class AutoSaveData extends PrefUserInterfaceData {
		public int number;
		public Text textObj;
		public AutoSaveData(String data_) {
			super(data_,0,false,0);
		}
		public String getTempData() {
			return Integer.toString(number);
		}
		public void reset() {
			// Restores the working number from the stored string and resyncs _limits, so later
			// validation starts from the stored value rather than the last typed one.
			number= Integer.parseInt(data);
			_limits.autoSaveFreq.val  = number;
			_limits.autoSaveFreq.mod   = false;
		}
		public void setInterfaceValues() {
			textObj.setText(data);
		}
		public void apply() {
			AutoSaveFreqData thedata = (AutoSaveFreqData) _appSettings.get("autoSaveFreq");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
				// Buttons are re-enabled only when the global entry exists.
				enableButtons();
			}
		}
	}

	private class AutoSaveNFListener extends SelectionAdapterRExcept {
		private AutoSaveNFData _wdata;
		private TextField _textField;
		
		AutoSaveNFListener(TextField tf) {
			super(_editor);
			_textField = tf;
			_wdata = new AutoSaveNFData("");
			_wdata.textObj = tf.text;

			_prefWinSettings.put("autoSaveNumFiles", _wdata);
		}

		public void run(SelectionEvent event) {
			_outLog.println("AutoSaveListener:: ENTER");
			if (!getTextFieldIntParams()) {
				_textField.setModified(true);
				return;
			}
			int value = _limits.autoSaveNumFiles.val;
			// Accepts 1 to 100 files inclusive: 0 and 101 are rejected.
			if (value > 0 && value < 101) {
				if (value!=_wdata.number) {
					_wdata.number = value;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
				return;
			}
			String msg="The Auto Save Number of Files must be between 1 and 100.";
			new WarningPopup(_shell,msg);
			_textField.setModified(true);
		}
	}

	private class AutoSaveNFData extends PrefUserInterfaceData {
		public int number;
		public Text textObj;

		public AutoSaveNFData(String data_) {
			super(data_,0,false,0);
		}
		public String getTempData() {
			return Integer.toString(number);
		}
		public void reset() {
			number= Integer.parseInt(data);
			_limits.autoSaveNumFiles.val  = number;
			_limits.autoSaveNumFiles.mod   = false;
		}
		public void setInterfaceValues() {
			textObj.setText(data);
		}
		public void apply() {
			AutoSaveNumFilesData thedata = (AutoSaveNumFilesData) _appSettings.get("autoSaveNumFiles");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
				enableButtons();
			}
		}
	}

	private class SaveCompletedShowDialogListener extends SelectionAdapterRExcept {
		SaveCompletedShowDialogCheckData checkState = null;
		public SaveCompletedShowDialogListener() {
			super(_editor);
		}
		public void run(SelectionEvent e) {
			if (checkState!=null) {
				int ii=0;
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
				enableButtons();
			}
		}
	}
	private class SaveCompletedShowDialogCheckData extends PrefUserInterfaceData {
		public int value;
		public Button check;
		public SaveCompletedShowDialogCheckData(String value, Button checkButton) { 
			super(value, 0, false, 0);
			check = checkButton;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}
		public void apply() {
			SaveCompletedData thedata = (SaveCompletedData) _appSettings.get("saveCompletedShowDialog");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}


	private class DebugEnableListener extends SelectionAdapterRExcept {
		DebugCheckData checkState = null;
		DebugLevelPrefData levelState = null;
		DebugCompareBufData compareState = null;

		public DebugEnableListener() {
			super(_editor);
		}
		public void run(SelectionEvent e) {
			if (checkState!=null && levelState!=null) {
				int ii=0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}

				// The combo text must parse as an integer. The level is read here from the visible
				// text but shown by index in setInterfaceValues.
				levelState.value = Integer.parseInt(levelState.combo.getText());

				if (compareState.check.getSelection()) {
					compareState.value = 1;
				} else {
					compareState.value = 0;
				}

				// All three states are flagged together, so one change commits the flag, the level
				// and the compare setting at once.
				checkState.setModified(true);
				levelState.setModified(true);
				compareState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				levelState.apply();
				levelState.setModified(false);
				compareState.apply();
				compareState.setModified(false);
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}
	}

	private class DebugCheckData extends PrefUserInterfaceData {
		public int value;
		public Button check;
		public DebugCheckData(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}
		public void apply() {
			DebugFlagData thedata = (DebugFlagData) _appSettings.get("debug");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}

	private class DebugLevelPrefData extends PrefUserInterfaceData {
		public int value;
		public Combo combo;
		public DebugLevelPrefData(String value, Combo combo_) {
			super(value, 0, false, 0);
			combo = combo_;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			// Selects by index, so the item at index n must read n for this to agree with how the
			// listener parses the combo text.
			combo.select(value);
		}
		public void apply() {
			DebugLevelData thedata = (DebugLevelData) _appSettings.get("debugLevel");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}

		}
	}

	private class DebugCompareBufData extends PrefUserInterfaceData {
		public int value;
		public Button check;
		public DebugCompareBufData(String value, Button checkButton) {
			super(value, 0, false, 0);
			check = checkButton;
		}
		public String getTempData() {
			return Integer.toString(value);
		}
		public void reset() {
			value = Integer.parseInt(data);
		}
		public void setInterfaceValues() {
			if (value != 0) {
				check.setSelection(true);
			} else {
				check.setSelection(false);
			}
		}
		public void apply() {
			DebugCompareBufFlagData thedata = (DebugCompareBufFlagData) _appSettings.get("debugCompareBuf");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}

	private class ResizeIt implements Listener {
		private ScrolledComposite _sc;
		private String _id;
		public ResizeIt(ScrolledComposite sc_, String id_) {
			_sc=sc_;
			_id=id_;
		}
		/**
		 * Only Resize is handled: the scrolled composite is kept at the origin and stretched to
		 * the parent's client area.
		 */
		public void handleEvent(Event event) {
			switch(event.type) {
			case SWT.Resize: {
						_sc.setLocation(0,0);
						Composite parent=_sc.getParent();
						Rectangle rec = parent.getClientArea();
						_sc.setSize(rec.width,rec.height);
						break;}
			default:
				break;
			}
		}
	}

	/**
	 * Base for every preferences-window state. setInterfaceValues pushes the state onto its
	 * widgets, and reset reloads the working value from the stored data string.
	 */
	public abstract class PrefUserInterfaceData extends SysPrefData {
		public PrefUserInterfaceData(String data_, int startState_, boolean mod_, int type) {
			super(data_, startState_, mod_, type);
		}
		public abstract void setInterfaceValues();
		public abstract void reset();
	}

	//###### Fonts
	private class StateDataFT extends PrefUserInterfaceData {
		public Label sample;
		public FontResource sampleFont= new FontResource();
		public String[] keys;

		public StateDataFT(String data_) {
			// Type 1 marks font states; the integer and check-box states pass 0.
			super(data_,0,false,1);
		}
		public void reset() {}
		public void setInterfaceValues() {
			FontData[] fd;
			fd = FontResource.createFontData(data);
			FontResource font = new FontResource(_display,fd);
			sample.setFont(font.getResource());
			sample.setSize(sample.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
			sampleFont.setResource(font);
			font.dispose();
			// The sample's grandparent is resized to its preferred size so the scrolled area grows
			// to fit a larger sample font.
			Composite gr=sample.getParent().getParent();  //This is the Composite inside a New ScrollComposite.
			gr.setSize(gr.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
			//--Limit the size of the shell to keep everything in sight.
			Rectangle displayArea=_display.getClientArea();
			Point sz = _shell.computeSize(SWT.DEFAULT,SWT.DEFAULT, true);
			// Caps the shell height at four fifths of the display. Multiplying before dividing
			// keeps precision: 1079*4/5 gives 863, whereas 1079/5*4 gives 860.
			if (sz.y>displayArea.height*4/5) {
				sz.y=displayArea.height*4/5;
			}
			_shell.setSize(sz);
			_shell.layout();
		}
		public void apply() {
			//following: store new font into _appSettings.
			for(int ii=0; ii<keys.length; ++ii) {
				TextData data = (TextData) _appSettings.get(keys[ii]);
				if (data!=null) {
					data.setTemporaryValue(this.data);
				}
			}
		}
	}

	private class StateDataFT2 extends PrefUserInterfaceData {
		public String[] keys;
		public StateDataFT2(String data_) {
			super(data_,0,false,1);
		}
		public void reset() {}
		public void setInterfaceValues() {}
		/**
		 * Stores the font the same way as StateDataFT.apply, for font entries that have no sample
		 * label to update.
		 */
		public void apply() {
			for(int ii=0; ii<keys.length; ++ii) {
				TextData data = (TextData) _appSettings.get(keys[ii]);
				if (data!=null) {
					data.setTemporaryValue(this.data);
				}
			}
		}
	}

	/**
	 * Shared by the two integer listeners; reset writes the restored numbers back here and clears
	 * their modified marks.
	 */
	TextFieldIntParams _limits;  //*Integer Text fields with small ranges
}
