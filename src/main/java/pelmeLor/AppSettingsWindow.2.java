package pelmeLor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.CodeBoundaryStyleData;
import pelmeLor.userPrefDefs.CodeLeftLimitData;
import pelmeLor.userPrefDefs.CodeRightLimitData;
import pelmeLor.userPrefDefs.RecLenData;
import pelmeLor.userPrefDefs.ShowColsData;
import pelmeLor.userPrefDefs.StartHeightRowsData;
import pelmeLor.userPrefDefs.StartWidthColsData;

/**
 * The preference dialog and its associated parameter settings.
 */
public class AppSettingsWindow {

    /*
     * General framework parameters settings for SelProFor Improved.
     */
    private PelmeLor _editor;
    private Logger      _outLog;
    private AppSettings _appSettings;

	/** The specialized editor properties for PelmeLor. */
	private EditorProperties _editorProps;

    /** The local application settings for this editor window. */
    private AppSettings _prefWinSettings;

	/** The preference dialog window shell object. */
    private Shell _shell;
    /**
     * Upper bounds for the range checks. The lower bounds are fixed in each listener.
     */
    private int _maxRecLen;
    private int _maxStartWidth;
    private int _maxStartHeight;
	/**
	 * Latest integer values parsed from the text fields, shared by the record length and limit
	 * listeners for cross-field checks.
	 */
	TextFieldIntParams _limits;

	/*
	 *  Wraps a Text widget and tracks whether its value still needs to be
	 *  accepted.
	 */
	private class TextField implements FieldInterface
	{
		public Text text;
		/**
		 * True while the text holds a value that was rejected or not yet accepted. It is cleared
		 * only after the value passes every check.
		 */
		private boolean modified;

		public TextField(Text tt)
		{
			this.text = tt;
			modified = false;
		}

		@Override
		public Widget getWidget()
		{
			return text;
		}

		@Override
		public void setModified(boolean value)
		{
			modified = value;
		}

		@Override
		public boolean getModified()
		{
			return modified;
		}
	}

    /**
     * Each subclass pairs the stored string data with a working value. reset() reloads the working
     * value from data, and setInterfaceValues() pushes the value to the widget.
     */
    public abstract class PrefUserInterfaceData extends SysPrefData {
        public PrefUserInterfaceData(String data_, int startState_,
                boolean mod_, int type) {
            super(data_, startState_, mod_, type);
        }
        
        public abstract void setInterfaceValues();
        public abstract void reset();
    }

    private class StateDataColsCheck extends PrefUserInterfaceData {
        public int value;
        public Button check;

        public StateDataColsCheck(String value, Button checkButton) {
            super(value, 0, false, 0);
            check = checkButton;
        }

        @Override
        public String getTempData() {
            return Integer.toString(value);
        }
        
        @Override
        public void reset() {
            // Throws NumberFormatException if data is not an integer. value stays 0 until this
            // runs.
            value = Integer.parseInt(data);
        }
        
        @Override
        public void setInterfaceValues() {
            // Any nonzero value shows as checked.
            if (value != 0) {
                check.setSelection(true);
            } else {
                check.setSelection(false);
            }
        }

        @Override
        public void apply() {
            AppSettings settings = _appSettings;
            ShowColsData thedata = (ShowColsData) settings.get(
                    "showColumns");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
            }
        }
    }

	private class RecLenListener extends SelectionAdapterRExcept {
		private RLenData _wdata;
		private TextField _textField;
		
		RecLenListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			_wdata = new RLenData("");
			_wdata.textRecLen = tf.text;

			AppSettings settings = _prefWinSettings;
			// The data object is registered under the same key that its apply() reads from
			// _appSettings, so the two key strings must stay identical.
			settings.put("recLen", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// When the shared integer parameters cannot be read, the field stays marked modified
			// and no range check runs.
			if (!getTextFieldIntParams())
			{
				_textField.setModified(true);
				return;
			}

			int recLen = _limits.recLen.val;
			// Record length must lie in [20, _maxRecLen]. On failure the field stays marked
			// modified, so the value still counts as pending.
			if ((recLen < 20) || (recLen > _maxRecLen))
			{
				String msg = "The Maximum Record Length is out of range ["
					+ "20," + _maxRecLen + "].";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else
			{
				// The modified flag is raised only around commitInsertAfters() and apply(), and
				// lowered right after. An unchanged value skips all three calls.
				if (recLen != _wdata.number)
				{
					_wdata.number = recLen;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					// apply() parses data rather than number, so it picks up whatever value
					// commitInsertAfters() left in data.
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
			}
		}
	}

    private class RLenData extends PrefUserInterfaceData {
        public int number;
        public Text textRecLen;

        public RLenData(String data_) {
            super(data_, 0, false, 0);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        /**
         * Reloading the stored value also resets the shared limits entry, so later range checks in
         * other listeners compare against the stored record length.
         */
        @Override
        public void reset() {
            number = Integer.parseInt(data);
            _limits.recLen.val = number;
            _limits.recLen.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            textRecLen.setText(data);
        }

        @Override
        public void apply() {
            RecLenData thedata = (RecLenData) _appSettings.get(
                    "recLen");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
                enableButtons();
            }
        }
    }

	private class StartWidthListener extends SelectionAdapterRExcept
	{
		private StartWidthData _wdata;
		private TextField _textField;
		
		StartWidthListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			_wdata = new StartWidthData("");
			_wdata.textStartWidth = tf.text;
			
			AppSettings settings = _prefWinSettings;
			// Key must match the one read in StartWidthData.apply().
			settings.put("startWidthCols", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// Unlike the record length and limit listeners, width is parsed straight from the
			// widget text. Non-numeric text ends the call with a warning and leaves the field
			// modified.
			int startWidth = 0;
			String str = _wdata.textStartWidth.getText();

			if (str != null)
			{
				try
				{
					startWidth = Integer.parseInt(str);
				}
				catch(NumberFormatException ex)
				{
					String msg = "The Initial Editor Width is invalid."
						+ System.lineSeparator() + ex.getMessage();
					new WarningPopup(_shell,msg);
					_textField.setModified(true);
					return;
				}

				// Width must lie in [10, _maxStartWidth].
				if ((startWidth < 10) || (startWidth > _maxStartWidth))
				{
					String msg = "The Initial Editor Width is out of range ["
						+ "10," + _maxStartWidth + "].";
					new WarningPopup(_shell,msg);
					_textField.setModified(true);
				}
				else
				{
					if (startWidth != _wdata.number)
					{
						_wdata.number = startWidth;
						_wdata.setModified(true);
						_prefWinSettings.commitInsertAfters();
						_wdata.apply();
						_wdata.setModified(false);
					}
					_prefWinSettings.printAllStates();
					_textField.setModified(false);
				}
			}
		}
	}

    private class StartWidthData extends PrefUserInterfaceData {
        public int number;
        public Text textStartWidth;

        public StartWidthData(String data_) {
            super(data_, 0, false, 0);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        /**
         * Keeps _limits.startWidth in step with the stored value and clears its pending flag.
         */
        @Override
        public void reset() {
            number = Integer.parseInt(data);
            _limits.startWidth.val = number;
            _limits.startWidth.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            textStartWidth.setText(data);
        }

        @Override
        public void apply() {
            StartWidthColsData thedata = (StartWidthColsData) _appSettings.get(
                    "startWidthCols");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
                enableButtons();
            }
        }
    }

	private class StartHeightListener extends SelectionAdapterRExcept
	{
		private StartHeightData _hdata;
		private TextField _textField;
		
		StartHeightListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			_hdata = new StartHeightData("");
			_hdata.textStartHeight = tf.text;

			AppSettings settings = _prefWinSettings;
			// Key must match the one read in StartHeightData.apply().
			settings.put("startHeightRows", _hdata);
		}

		public Text getSource()
		{ return _hdata.textStartHeight; }

		@Override
		public void run(SelectionEvent event)
		{
			_outLog.println("StartHeightListener:: ENTER");
			int startHeight = 0;
			String str = _hdata.textStartHeight.getText();

			if (str != null)
			{
				try
				{
					startHeight = Integer.parseInt(str);
				}
				catch(NumberFormatException ex)
				{
					String msg = "The Initial Editor Height is invalid."
						+ System.lineSeparator() + ex.getMessage();
					new WarningPopup(_shell,msg);
					_textField.setModified(true);
					return;
				}

				// Height must lie in [5, _maxStartHeight].
				if ((startHeight < 5) || (startHeight > _maxStartHeight))
				{
					String msg = "The Initial Editor Height is out of range ["
						+ "5," + _maxStartHeight + "].";
					new WarningPopup(_shell,msg);
					_textField.setModified(true);
				}
				else
				{
					if (startHeight != _hdata.number)
					{
						_hdata.number = startHeight;
						_hdata.setModified(true);
						_prefWinSettings.commitInsertAfters();
						_hdata.apply();
						_hdata.setModified(false);
					}
					_prefWinSettings.printAllStates();
					_textField.setModified(false);
					_outLog.println("StartHeightListener:: EXIT");
				}
			}
		}
	}

    private class StartHeightData extends PrefUserInterfaceData {
        public int number;
        public Text textStartHeight;

        public StartHeightData(String data_) {
            super(data_, 0, false, 0);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        /**
         * Keeps _limits.startHeight in step with the stored value and clears its pending flag.
         */
        @Override
        public void reset() {
            number = Integer.parseInt(data);
            _limits.startHeight.val = number;
            _limits.startHeight.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            textStartHeight.setText(data);
        }

        @Override
        public void apply() {
            StartHeightRowsData thedata = (StartHeightRowsData) _appSettings.get(
                    "startHeightRows");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
                enableButtons();
            }
        }
    }

	private class LeftLimitListener extends SelectionAdapterRExcept {
		private LeftLimitData _wdata;
		private TextField _textField;

		LeftLimitListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			_wdata = new LeftLimitData("");
			_wdata.textObj = tf.text;

			AppSettings settings = _prefWinSettings;
			// Key must match the one read in LeftLimitData.apply().
			settings.put("codeLeftLimit", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			_outLog.println("LeftLimitListener:: ENTER");
			if (!getTextFieldIntParams())
			{
				_textField.setModified(true);
				return;
			}

			int value = _limits.leftLimit.val;
			_outLog.println("LeftLimitListener:: value=" + value);
			// The left limit is accepted only from 1 to recLen - 1 and below the right limit. With
			// record length 80 and right limit 72, 8 is accepted, while 72 and 80 are rejected.
			if ((value <= 0) || (value >= _limits.recLen.val))
			{
				String msg =
					"The Code Boundary Left Limit must be non-negative and "
					+ "less than the record length.";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else if (value >= _limits.rightLimit.val)
			{
				String msg =
					"The Code Boundary Left Limit must be strictly less "
					+ "than the Right Limit.";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else
			{
				if (value != _wdata.number)
				{
					_wdata.number = value;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
			}
		}
	}

    private class LeftLimitData extends PrefUserInterfaceData {
        public int number;
        public Text textObj;

        public LeftLimitData(String data_) {
            super(data_, 0, false, 0);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        /**
         * Keeps _limits.leftLimit in step with the stored value, which the right limit listener
         * compares against.
         */
        @Override
        public void reset() {
            number = Integer.parseInt(data);
            _limits.leftLimit.val = number;
            _limits.leftLimit.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            textObj.setText(data);
        }

        @Override
        public void apply() {
            AppSettings settings = _appSettings;
            CodeLeftLimitData thedata = (CodeLeftLimitData) settings.get(
                    "codeLeftLimit");
            if (thedata != null) {
                thedata.value = Integer.parseInt(this.data);
                thedata.setModified(true);
                AppSettings settings1 = _appSettings;
                // Changing a limit also marks the boundary style setting as modified, so the style
                // is treated as changed together with the limit.
                CodeBoundaryStyleData data = (CodeBoundaryStyleData) settings1.get("codeBoundaryStyle");
                data.setModified(true);
                enableButtons();
            }
        }
    }

	private class RightLimitListener extends SelectionAdapterRExcept
	{
		private RightLimitData _wdata;
		private TextField _textField;

		RightLimitListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			_wdata = new RightLimitData("");
			_wdata.textObj = tf.text;

			AppSettings settings = _prefWinSettings;
			// Key must match the one read in RightLimitData.apply().
			settings.put("codeRightLimit", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			_outLog.println("RightLimitListener:: ENTER");
			if (!getTextFieldIntParams())
			{
				_textField.setModified(true);
				return;
			}

			int value = _limits.rightLimit.val;
			// The right limit is accepted only from 1 to recLen inclusive and above the left
			// limit. With record length 80 and left limit 8, 72 and 80 are accepted, while 8 and
			// 81 are rejected.
			if ((value <= 0) || (value > _limits.recLen.val))
			{
				String msg =
					"The Code Boundary Right Limit must be non-negative "
					+ "and less than or equal to the record length.";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else if (value <= _limits.leftLimit.val)
			{
				String msg =
					"The Code Boundary Right Limit must be strictly greater "
					+ "than the Left Limit.";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else
			{
				if (value != _wdata.number)
				{
					_wdata.number = value;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
			}
		}
	}

    private class RightLimitData extends PrefUserInterfaceData {
        public int number;
        public Text textObj;

        public RightLimitData(String data_) {
            super(data_, 0, false, 0);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        /**
         * Keeps _limits.rightLimit in step with the stored value, which the left limit listener
         * compares against.
         */
        @Override
        public void reset() {
            number = Integer.parseInt(data);
            _limits.rightLimit.val = number;
            _limits.rightLimit.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            textObj.setText(data);
        }

        @Override
        public void apply() {
            AppSettings settings = _appSettings;
            CodeRightLimitData thedata = (CodeRightLimitData) settings.get(
                    "codeRightLimit");
            if (thedata != null) {
                thedata.value = Integer.parseInt(this.data);
                thedata.setModified(true);
                AppSettings settings1 = _appSettings;
                CodeBoundaryStyleData data = (CodeBoundaryStyleData) settings1.get("codeBoundaryStyle");
                data.setModified(true);
                enableButtons();
            }
        }
    }

	private class CodeBStyleListener extends SelectionAdapterRExcept
	{
		private CodeBStyleData _data;

		CodeBStyleListener(int[] values, Button italic, Button bold)
		{
			super(_editor);
			_data = new CodeBStyleData(
				SettingsHelper.toString(values),italic,bold,values);

			AppSettings settings = _prefWinSettings;
			// Key must match the one read in CodeBStyleData.apply().
			settings.put("codeBoundaryStyle", _data);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// Each style flag is 1 when its box is checked and 0 otherwise, in the order italic,
			// bold.
			int[] val = new int[2];

			if (_data.checkItalic.getSelection())
				val[0] = 1;
			else
				val[0] = 0;

			if (_data.checkBold.getSelection())
				val[1] = 1;
			else
				val[1] = 0;

			// A fresh array is built on every run, so the array already handed to the shared style
			// setting by apply() is never changed in place afterwards.
			_data.values = val;
			_data.setModified(true);
			_prefWinSettings.commitInsertAfters();
			_data.apply();
			_data.setModified(false);
			_prefWinSettings.printAllStates();
		}
	}

    private class CodeBStyleData extends PrefUserInterfaceData {
        public Button checkItalic;
        public Button checkBold;
        int[] values;

        public CodeBStyleData(String data_, Button italic, Button bold, int[] vals) {
            super(data_, 0, false, 0);
            checkItalic = italic;
            checkBold = bold;
            values = vals;
        }

        @Override
        public String getTempData() {
            return SettingsHelper.toString(values);
        }

        @Override
        public void reset() {
            values = null;
            try {
                values = SettingsHelper.getValues(values, data);
            } catch (InvalidRValue ex) {
            }
        }

        /**
         * Expects values to hold at least two entries: index 0 is italic and index 1 is bold, and
         * any nonzero entry checks its box.
         */
        @Override
        public void setInterfaceValues() {
            if (values[0] == 0) {
                checkItalic.setSelection(false);
            } else {
                checkItalic.setSelection(true);
            }
            if (values[1] == 0) {
                checkBold.setSelection(false);
            } else {
                checkBold.setSelection(true);
            }
        }

        @Override
        public void apply() {
            AppSettings settings = _appSettings;
            CodeBoundaryStyleData data = (CodeBoundaryStyleData) settings.get(
                    "codeBoundaryStyle");
            // This stores the same array reference rather than a copy, so both settings see one
            // array until the listener builds a new one.
            data.values = values;
            data.setModified(true);
            enableButtons();
        }
    }

	private class ShowColsButtonListener extends SelectionAdapterRExcept
	{
        StateDataColsCheck checkState = null;
		
        public ShowColsButtonListener()
		{
			super(_editor);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// checkState has to be assigned after construction. While it is null, a selection does
			// nothing.
			if (checkState != null) {
				int ii = 0;
				if (checkState.check.getSelection())
				{
					checkState.value = 1;
				}
				else
                { checkState.value = 0; }
                checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}
	}

	private class SimpleIndentButtonListener extends SelectionAdapterRExcept
	{
        StateDataIndentCheck checkState = null;
		
		public SimpleIndentButtonListener()
		{
			super(_editor);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// checkState has to be assigned after construction. While it is null, a selection does
			// nothing.
			if (checkState != null)
			{
				int ii = 0;
				if (checkState.check.getSelection())
				{
					checkState.value = 1;
				}
				else { checkState.value = 0; }
                checkState.setModified(true);
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}
	}

}
