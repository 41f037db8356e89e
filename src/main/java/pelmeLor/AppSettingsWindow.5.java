package pelmeLor;

import dialogues.YesNoDialog;
import java.io.File;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.editorProperties.EditorProperties;

/**
 * Window in which the user views and changes the editor preferences.  Changes are kept in
 * a temporary settings object until they are applied.
 *
 */
public class AppSettingsWindow 
{

	private Display 				_display;
	private Shell 					_parent;
	private PelmeLor  			_editor;
	private AppContext				_appContext;
	private Logger 					_outLog;
	private Logger 					_errLog;

	private AppSettings				_appSettings; //users preference settings
	private EditorProperties		_editorProps;

	private AppSettings				_prefWinSettings; // temporary preferences
	
	private Shell 					_shell;
	private Composite 				_selectionArea;
	private Composite 				_workArea;
	private Composite 				_buttonArea;
	
	private Button 					_selFontButton;
	private Button 					_selKeyButton;
	private Button 					_selGenButton;
	private Button 					_applyButton;
	private Button 					_cancelButton;
	private Button 					_undoLastButton;
	private Button 					_redoLastButton;

	private Image					_selFontImg;
	private Image					_selKeyImg;
	private Image					_selGenImg;
	
	private Composite 				_fontSettings;
	private Composite 				_keybSettings;
	private Composite 				_genSettings;
	
	private Composite				_fontCompColors;
	
	private Point					_trim;

	private int						_maxRecLen;
	private int						_maxStartWidth;
	private int						_maxStartHeight;
	
	String 							_dstPath;

	private boolean 				_isClosed;	
	
	TextFieldIntParams 				_limits;
	
	LinkedList<FieldInterface> textFieldList;
	
	/**
	 * This is a type-safe container way of dealing with the minimum and maximum values 
	 * for text fields that only allow integer values
	 *
	 */
	private class TextFieldIntParams
	{
		public IntField recLen;
		public IntField startHeight;
		public IntField startWidth;
		public IntField leftLimit;
		public IntField rightLimit;
		public IntField autoSaveFreq;
		public IntField autoSaveNumFiles;
		
		public TextFieldIntParams()
		{
			recLen = new IntField();
			startHeight = new IntField();
			startWidth = new IntField();
			leftLimit = new IntField();
			rightLimit = new IntField();
			autoSaveFreq = new IntField();
			autoSaveNumFiles = new IntField();
		}
	}

	/**
	 * Ties a font's lifetime to a widget: the font is disposed when the widget is.
	 */
	private class FontDisposeListener implements DisposeListener
	{
		public FontResource font; 
		FontDisposeListener(FontResource font){this.font = font;}
		@Override
		public void widgetDisposed(DisposeEvent event) {
			font.dispose();
		}	
	}

	private class FgColorChangeListener extends SelectionAdapterRExcept
	{
		StateDataFC prefState;
		
		public FgColorChangeListener()
		{
			super(_editor);
		}
		@Override
		public void run(SelectionEvent event)
		{
			ColorDialog fd = new ColorDialog(_shell);
			RGB rgb = fd.open();
			if (rgb != null)
			{
				int[] val = new int[3];
				val[0] = rgb.red;
				val[1] = rgb.green;
				val[2] = rgb.blue;
				
				// The values are always red, green, blue, in that order. A cancelled dialog
				// returns null and changes nothing.
				prefState.values = val;
				
				// The state is marked modified only while pending inserts are committed and the
				// change is shown and applied. Then it is cleared, so enableButtons sees the
				// settled state.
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

	public AppSettingsWindow(Display display, Shell parent, PelmeLor editor) 
	{
		_display = display;
		_parent = parent;
		_editor = editor;
		_appContext = _editor.getAppContext();
		_appSettings = editor.getAppSettings();
		_editorProps = editor.getEditorProps();
		_dstPath = editor.getPrefFileName();
		
		_outLog = _editor.getOutLog();
		_errLog = _editor.getErrLog();
		
		_prefWinSettings =  new AppSettings(_appContext);
		textFieldList = new LinkedList<AppSettingsWindow.FieldInterface>(); // fields need to be initialized before creating the interfaces

		_maxRecLen = 1000;
		_maxStartWidth = 200;
		_maxStartHeight = 100;
		
		// Application modal: the other shells of the application take no input while this window
		// is open.
		_shell = new Shell(_parent, SWT.DIALOG_TRIM|SWT.RESIZE|SWT.APPLICATION_MODAL);

		_shell.setText("PEngi Editor User Preferences");
		_shell.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent event) 
			{
				_outLog.println("AppSettingsWindow::_shell::widgetDisposed:: ENTER");

				// Images are operating-system resources that this window created, so they are
				// freed here. Any image whose load failed is still null.
				if(_selFontImg != null){_selFontImg.dispose();}
				if(_selKeyImg != null){_selKeyImg.dispose();}
				if(_selGenImg != null){_selGenImg.dispose();}

				_outLog.println("AppSettingsWindow::_shell::widgetDisposed:: EXIT");
			}
		});
		
		_shell.addShellListener(new ShellAdapter()
		{
			public void shellActivated(ShellEvent event)
			{
			}

			public void shellClosed(ShellEvent event)
			{
				_outLog.println("AppSettingsWindow::_shell::shellClosed:: ENTER");
				try 
				{
					// If the editor is busy, this throws and the close is cancelled below. Code
					// after the try only runs when the window really closes.
					_editor.clearAppSettingsWindow();
				} 
				catch (BusyException ex)
				{
					// keep the window open while the editor is busy
					event.doit = false;
					_outLog.println("AppSettingsWindow::_shell::shellClosed:: Busy Exception Caught");
					new WarningPopup(_shell, "The Editor was busy.  Try again shortly");
					return;
				}

				// This runs after the close has finished. By then the editor may already be
				// disposed, so it is checked again before re-enabling its shells.
				_display.asyncExec(new Runnable() {
					public void run()
					{
						if (_editor.isDisposed() == false)
						{
							_editor.enableAllShells();
						}
					}});

				_outLog.println("AppSettingsWindow::_shell::shellClosed:: EXIT");
			}
			
		});
		
		_limits = new TextFieldIntParams();

		// A failed icon load is reported but does not stop the window. Any image not loaded stays
		// null, and its button shows only its text.
		try
		{
			String icons = _editor.getIconsDir() + File.separator + "48" + File.separator;
			_outLog.println("AppSettingsWindow::icons=" +  icons);
			String fontIconPath = icons + "font-x-generic-icon.png";
			String keyIconPath = icons + "App-keyboard-icon.png";
			String genIconPath = icons + "gear-icon.png";

			_selFontImg = new Image(_display, fontIconPath);
			_selKeyImg = new Image(_display, keyIconPath);
			_selGenImg = new Image(_display, genIconPath);
		}
		
		catch(IllegalArgumentException ex )
		{
        	_errLog.println("AppSettingsWindow - IllegalArgumentException: " + ex.getMessage());
        	new WarningPopup(_shell, "An error occurred while attempting to load icon." + System.lineSeparator() +
	    			ex.getMessage());
		}
		
		catch(SWTException ex )
		{
        	_errLog.println("AppSettingsWindow - SWTException: " + ex.getMessage());
        	new WarningPopup(_shell, "An error occurred while attempting to load icon." + System.lineSeparator() +
	    			ex.getMessage());
		}

		catch(SWTError ex )
		{
        	_errLog.println("AppSettingsWindow - SWTError: " + ex.getMessage());
        	new WarningPopup(_shell, "An error occurred while attempting to load icon." + System.lineSeparator() +
	    			ex.getMessage());
		}
		
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		_shell.setLayout(form);
		
		_selectionArea = new Composite(_shell, SWT.BORDER);
		_selectionArea.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
		
		_workArea = new Composite(_shell, SWT.NONE);
		
		_buttonArea = new Composite(_shell, SWT.BORDER);
		
		_selGenButton = new Button(_selectionArea, SWT.PUSH);
		_selFontButton = new Button(_selectionArea, SWT.PUSH);
		_selKeyButton = new Button(_selectionArea, SWT.PUSH);
		
		_selGenButton.setImage(_selGenImg);
		_selFontButton.setImage(_selFontImg);
		_selKeyButton.setImage(_selKeyImg);
		
		_selGenButton.setText("&General");
		_selFontButton.setText("&Fonts");
		_selKeyButton.setText("&Keyboard");

		_applyButton = new Button(_buttonArea, SWT.PUSH);
		_applyButton.setText("&Apply Changes");
		_applyButton.setEnabled(false);
		
		_cancelButton = new Button(_buttonArea, SWT.PUSH);
		_cancelButton.setText("&Cancel Changes");
		_cancelButton.setEnabled(false);

		_undoLastButton = new Button(_buttonArea, SWT.PUSH);
		_undoLastButton.setText("&Undo Change");
		_undoLastButton.setEnabled(false);
		
		_redoLastButton = new Button(_buttonArea, SWT.PUSH);
		_redoLastButton.setText("&Redo Change");		
		_redoLastButton.setEnabled(false);		

		Point y = _selFontButton.computeSize(-1,-1, true);
		FormData selectionData = new FormData();
		selectionData.left = new FormAttachment(0,0);
		selectionData.right = new FormAttachment(100,0);
		selectionData.top = new FormAttachment(0,0);
		// The height is the button's natural height plus 8, one 4-pixel margin of the selection
		// area's layout above and one below.
		selectionData.bottom = new FormAttachment(0, y.y + 8);
		_selectionArea.setLayoutData(selectionData);

		Point z = _applyButton.computeSize(-1, -1, false);
		FormData buttonAreaData = new FormData();
		buttonAreaData.left = new FormAttachment(0,0);
		buttonAreaData.right = new FormAttachment(100,0); 
		// The top is placed a fixed height above the shell's bottom edge. This keeps the button
		// area pinned to the bottom when the shell is resized. The 8 matches the 4-pixel margins
		// of its layout.
		buttonAreaData.top = new FormAttachment(100, -z.y - 8);
		buttonAreaData.bottom = new FormAttachment(100, 0);
		_buttonArea.setLayoutData(buttonAreaData);

		FormData workAreaData = new FormData();
		workAreaData.left = new FormAttachment(0,0);
		workAreaData.right = new FormAttachment(100,0); 
		workAreaData.top = new FormAttachment(_selectionArea, 0, SWT.BOTTOM);
		// The work area takes whatever height is left between the selection strip and the button
		// area.
		workAreaData.bottom = new FormAttachment(_buttonArea, 0, SWT.TOP);
		_workArea.setLayoutData(workAreaData);
		
		FormLayout form1 = new FormLayout();
		form1.marginHeight = 4;
		form1.marginWidth = 4;
		_workArea.setLayout(form1);

		FormLayout form4 = new FormLayout();
		form4.marginHeight = 4;
		form4.marginWidth = 4;
		_buttonArea.setLayout(form4);
		
		FormData applyData = new FormData();
		applyData.top = new FormAttachment(0,0);
		applyData.right = new FormAttachment(100,0); 
		applyData.bottom = new FormAttachment(100,0);
		_applyButton.setLayoutData(applyData);

		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(_applyButton, 0, SWT.TOP);
		// Buttons are chained right to left with 8-pixel gaps: Apply, Cancel, Redo, Undo.
		cancelData.right = new FormAttachment(_applyButton, -8); 
		cancelData.bottom = new FormAttachment(100, 0);
		_cancelButton.setLayoutData(cancelData);

		FormData redoData = new FormData();
		redoData.top = new FormAttachment(_cancelButton, 0, SWT.TOP);
		redoData.right = new FormAttachment(_cancelButton, -8); 
		redoData.bottom = new FormAttachment(100, 0);
		_redoLastButton.setLayoutData(redoData);

		FormData undoData = new FormData();
		undoData.top = new FormAttachment(_redoLastButton, 0, SWT.TOP);
		undoData.right = new FormAttachment(_redoLastButton, -8); 
		undoData.bottom = new FormAttachment(100, 0);
		_undoLastButton.setLayoutData(undoData);

		FormLayout form2 = new FormLayout();
		form2.marginHeight = 4;
		form2.marginWidth = 4;
		_selectionArea.setLayout(form2);

		FormData genData = new FormData();
		genData.top = new FormAttachment(0,0);
		genData.left = new FormAttachment(0,0); 
		genData.bottom = new FormAttachment(100, 0);
		_selGenButton.setLayoutData(genData);

		FormData fontData = new FormData();
		fontData.top = new FormAttachment(_selGenButton,0, SWT.TOP);
		// The panel buttons are chained left to right with 4-pixel gaps: General, Fonts, Keyboard.
		fontData.left = new FormAttachment(_selGenButton,4); 
		fontData.bottom = new FormAttachment(100,0);
		_selFontButton.setLayoutData(fontData);
		
		FormData keyData = new FormData();
		keyData.top = new FormAttachment(_selGenButton,0, SWT.TOP);
		keyData.left = new FormAttachment(_selFontButton,4); 
		keyData.bottom = new FormAttachment(100,0);
		_selKeyButton.setLayoutData(keyData);
		
		_fontCompColors = null;
		
		_trim = new Point(0,0);
		createFontSettings(false);
		createKeyBSettings(false);
		createGeneralSettings(true);
		// This runs after all three panels are built.
		initAllInterfaceValues();

		_selFontButton.addSelectionListener(new SelectionAdapterRExcept(_editor)
		{
			public void run(SelectionEvent event)
			{
				// The three panels share the work area. Each selector shows exactly one panel and
				// hides the other two.
				_fontSettings.setVisible(true);
				_keybSettings.setVisible(false);	
				_genSettings.setVisible(false);
			}			
		});

		_selKeyButton.addSelectionListener(new SelectionAdapterRExcept(_editor)
		{
			public void run(SelectionEvent event)
			{
				_fontSettings.setVisible(false);
				_keybSettings.setVisible(true);	
				_genSettings.setVisible(false);
			}			
		});	

		_selGenButton.addSelectionListener(new SelectionAdapterRExcept(_editor)
		{
			public void run(SelectionEvent event)
			{
				_fontSettings.setVisible(false);
				_keybSettings.setVisible(false);	
				_genSettings.setVisible(true);
			}			
		});

		_applyButton.addSelectionListener(new SelectionAdapterRExcept(_editor) 
		{
			public void run(SelectionEvent event) 
			{
				
				doApply();
				_selGenButton.setFocus();
			}
		});

		_cancelButton.addSelectionListener(new SelectionAdapterRExcept(_editor) 
		{
			public void run(SelectionEvent event) 
			{
				String msg = "Your modified Settings have not been applied." +
						System.lineSeparator() +
						"Are you sure that you want to Cancel the changes?";

				YesNoDialog dialog = new YesNoDialog(_display, _shell, "Warning", msg);

				dialog.open();
				boolean result = dialog.getHitYes();
				if (result)
				{
					// Closing still goes through shellClosed, which can keep the window open while
					// the editor is busy.
					_shell.close();
				}
				else
				{
					_selGenButton.setFocus();					
				}
			}
		});

		_undoLastButton.addSelectionListener(new SelectionAdapterRExcept(_editor) 
		{
			public void run(SelectionEvent event) 
			{
				// The history moves first, so setAllInterfaceValues shows the restored state. The
				// change is then applied at once, with no Apply click.
				_prefWinSettings.changeToPreviousState();
				setAllInterfaceValues();
				_prefWinSettings.printMap();
				enableButtons();
				doApply();
				_selGenButton.setFocus();
			}
		});
		
		_redoLastButton.addSelectionListener(new SelectionAdapterRExcept(_editor) 
		{
			public void run(SelectionEvent event) 
			{
				// Redo has the same order as undo: move forward in the history, refresh the
				// fields, then apply.
				_prefWinSettings.changeToNextState();
				setAllInterfaceValues();
				_prefWinSettings.printMap();
				enableButtons();
				doApply();
				_selGenButton.setFocus();
			}
		});
		
		Rectangle displayArea = _display.getClientArea();		
		Point shellSize = _shell.computeSize(-1,-1,true);
		// The height ignores the computed size and uses 4/5 of the display's client area. Example:
		// 1000 pixels high gives 800.
		shellSize.y = displayArea.height * 4/5;

		// _fontCompColors is set to null before the create calls and read here, so one of them
		// must assign it, or this throws a NullPointerException. The dialog width is taken from
		// that composite's size.
		shellSize.x = _fontCompColors.getSize().x;
		_shell.layout(true);

		// _trim starts at 0,0, so only what the create calls put into it widens the shell here.
		_shell.setSize(shellSize.x + _trim.x, shellSize.y);

		// widen the shell by the window decoration width plus the margins
		Point sTrim = new Point(0,0);
		sTrim.x = _shell.getSize().x - _shell.getClientArea().width;
		sTrim.y = _shell.getSize().y - _shell.getClientArea().height;

		// The extra 2*4 covers the 4-pixel left and right margins of the work area. Example: outer
		// width 600 and client width 590 give sTrim.x = 10, so the new width is 600 + 10 + 8 =
		// 618.
		_shell.setSize(_shell.getSize().x + sTrim.x + 2*4, _shell.getSize().y);
		_isClosed = false;
		
		_shell.open();
		_editor.setRecLenChanged(false);
	}
	
	/**
	 * Builds a titled group with font, foreground and background buttons in one column and a
	 * sample label in the other.
	 */
	public void createCompColorsItem(Composite parent, String title, 
			FontChangeListener ftListener, FgColorChangeListener fgListener, BgColorChangeListener bgListener)
	{
		Group _mloFont = new Group(parent, SWT.SHADOW_ETCHED_IN);
	    _mloFont.setText(title);
	    GridData gd = new GridData();
	    gd.verticalAlignment = SWT.FILL;
	    gd.horizontalAlignment = SWT.FILL;
	    _mloFont.setLayoutData(gd);
	    int fontHeight = 12;

	    FontResource mloResource = null;

	    _mloFont.getFont();
		// getFontData returns copies. Changing them does not alter the group's font until setFont.
		FontData[] fontData = _mloFont.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++)
		{
			fontData[ii].setHeight(fontHeight);
			fontData[ii].setStyle(SWT.BOLD);
		}

	    // Only the first entry is used to build the bold 12-point title font.
	    mloResource = new FontResource(_display, fontData[0]);

	    _mloFont.setFont(mloResource.getResource());

	    // The title font is disposed together with the group that uses it.
	    _mloFont.addDisposeListener(new FontDisposeListener(mloResource));

	    GridLayout gl = new GridLayout();
	    gl.numColumns = 2;
	    _mloFont.setLayout(gl);

	    Composite editTextColors = new Composite(_mloFont, SWT.NONE);
	    RowLayout rowLayout = new RowLayout();
	    // With pack off, every button in the vertical column gets the same size.
	    rowLayout.pack = false;
	    rowLayout.type = SWT.VERTICAL;
	    
	    editTextColors.setLayout(rowLayout);
	    
	    Button fontButton = new Button(editTextColors, SWT.PUSH);
	    fontButton.setText("Font Type");
	    Button fgButton = new Button(editTextColors, SWT.PUSH);
	    Button bgButton = new Button(editTextColors, SWT.PUSH);

	    fgButton.setText("Foreground Color");
	    bgButton.setText("Background Color");

	    Label editTextSample = new Label(_mloFont, SWT.LEFT);
	    editTextSample.setText("*** SAMPLE TEXT ***");
	    
	    // Each listener's prefState must be set before this call. The sample label takes its font
	    // and colors from there, and the listeners later update the label through
	    // prefState.sample.
	    editTextSample.setForeground(fgListener.prefState.sampleColor.getResource());
	    editTextSample.setBackground(bgListener.prefState.sampleColor.getResource());
	    editTextSample.setFont(ftListener.prefState.sampleFont.getResource());

	    ftListener.prefState.sample = editTextSample;
	    fgListener.prefState.sample = editTextSample;
	    bgListener.prefState.sample = editTextSample;

	    // Disposes the sample's font and colors when the label goes. Any of them may be null.
	    class EditDispose implements DisposeListener
		{
			public FontResource text; 
			public ColorResource fg; 
			public ColorResource bg; 
	
			public EditDispose(FontResource textFont, ColorResource fgColor, ColorResource bgColor)
			{
				text = textFont;
				fg = fgColor;
				bg = bgColor;
			}

			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				if(text != null)
				{text.dispose();}
				if(fg != null)
				{fg.dispose();}
				if(bg != null)
				{bg.dispose();}
			}
		}

	    // Disposing the label also disposes the prefState sample font and colors. After that they
	    // must not be used elsewhere.
	    editTextSample.addDisposeListener(
	    		new EditDispose(ftListener.prefState.sampleFont,
	    				fgListener.prefState.sampleColor,
	    				bgListener.prefState.sampleColor));
	    
	    fontButton.addSelectionListener(ftListener);
	    fgButton.addSelectionListener(fgListener);
	    bgButton.addSelectionListener(bgListener);
	}
	
	
}
