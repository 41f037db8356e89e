/*
 * Builds and runs the modal preferences dialog of the editor: General, Fonts and Keyboard pages
 * share one work area, and Undo, Redo, Cancel and Apply buttons sit below it. Each control is
 * paired with a listener and a PrefUserInterfaceData state, and the state is stored in
 * _prefWinSettings under a settings key. When the window opens, initAllInterfaceValues copies the
 * matching string from _appSettings into each state, parses it with reset and shows it with
 * setInterfaceValues. A user change runs through its listener, which validates the input, stores
 * the working value, calls commitInsertAfters and then apply, so the state writes into its
 * _appSettings entry and marks it modified. doApply later flushes pending text edits, applies the
 * modified entries here and in the other editor instances, and writes every setting to the
 * preference file while holding the editor lock and the AppContext lock.
 */
package pelmeLor;
import java.util.LinkedList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import miraTro.FontDialog;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.TextData;
import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;
import pelmeLor.userPrefDefs.CodeBoundaryStyleData;
import pelmeLor.userPrefDefs.CodeLeftLimitData;
import pelmeLor.userPrefDefs.CodeRightLimitData;
import pelmeLor.userPrefDefs.RecLenData;
import pelmeLor.userPrefDefs.ShowColsData;
import pelmeLor.userPrefDefs.StartHeightRowsData;
import pelmeLor.userPrefDefs.StartWidthColsData;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import pelmeLor.userPrefDefs.BackgroundColorData;
import pelmeLor.userPrefDefs.CommentLineColorData;
import pelmeLor.userPrefDefs.ForegroundColorData;
import pelmeLor.userPrefDefs.HiLightColorData;
import pelmeLor.userPrefDefs.InsertModeColorData;
import pelmeLor.userPrefDefs.LineCommandColorData;
import pelmeLor.userPrefDefs.TextAreaBgColorData;
import dialogues.YesNoDialog;
import java.io.File;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

//  ---------------------------------------------------------------------------------------
/**
 * The preference dialog and its associated parameter settings.
 *
 * Holds two settings sets: _prefWinSettings holds this window's entries and undo/redo position,
 * and each entry's apply() writes into the entries of _appSettings.
 *
 * Window in which the user views and changes the editor preferences.  Changes are kept in
 * a temporary settings object until they are applied.
 *
 * Font and colour page of the settings window. Each item pairs listeners with state objects, and
 * each state is registered in _prefWinSettings under its first key.
 *
 * Builds the General Settings page of the preferences window and registers each control's state in
 * _prefWinSettings.
 */
public class AppSettingsWindow {
//  ********************************************************************************************
    static final String    _classStr = "AppSettingsWindow";
//  +
//  -----------------------------------------------------------------------------------------

//  Current state infos and application parameters (preference):
//  -----------------------------------------------------------------------------------------
    //+++The following are maintained throughout existence of the preferences window
    //--------------------------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------------------------
    private Display _display;
    /**
     * Owner of the dialog shell; the constructor creates _shell as an APPLICATION_MODAL child of
     * this shell.
     */
    private Shell _parent;

    /*
     * General framework parameters settings for SelProFor Improved.
     */
    private PelmeLor _editor;
    /**
     * Context passed to the window's own AppSettings, so the window's settings set and the live
     * one are built from the same application context.
     */
    private AppContext _appContext;
    private Logger _outLog;
    private Logger _errLog;
    /**
     * The editor's live settings. Every apply in the state classes below writes into entries of
     * this set, and doApply applies and saves its modified entries.
     */
    private AppSettings _appSettings;
    /** The specialized editor properties for PelmeLor. */
    private EditorProperties _editorProps;
    /**
     *  The local application settings for this editor window.
     *
     * Working states keyed like the global settings; each state's apply reads its data here and
     * writes it into _appSettings.
     *
     * Every value in this tree is cast to PrefUserInterfaceData when iterated, so only such entries
     * may be stored here.
     */
    private AppSettings _prefWinSettings;
    /** The preference dialog window shell object. */
    private Shell _shell;
//  -----------------------------------------------------------------------------------------

//  Top level GUI elements:
//  -----------------------------------------------------------------------------------------
    private Composite _selectionArea;

    // Top area of the Preferences Window
    private Composite _workArea;
    /**
     * Bottom strip holding Undo, Redo, Cancel and Apply. Apply is attached to the right edge and
     * each other button to the left of the previous one.
     */
    private Composite _buttonArea;
    /**
     * Page selector buttons. Each one shows its own page and hides the other two by visibility,
     * because all three pages are attached to every edge of _workArea.
     */
    private Button _selFontButton;
    private Button _selKeyButton;
    private Button _selGenButton;
    /**
     * Apply and Cancel start disabled. enableButtons turns them on after the first accepted
     * change, and disableButtons turns them off again when a save finishes.
     */
    private Button _applyButton;
    private Button _cancelButton;
    /**
     * Undo and Redo are enabled from the current and top state numbers of _prefWinSettings; see
     * enableButtons.
     */
    private Button _undoLastButton;
    private Button _redoLastButton;
    /**
     * Page icons loaded from the 48 subfolder of the icons directory. The shell's dispose listener
     * frees them, and any of them stays null if loading failed.
     */
    private Image _selFontImg;
    private Image _selKeyImg;
    private Image _selGenImg;
    /**
     * Page composites. Each is attached to all four edges of _workArea, so only the visible one is
     * seen.
     */
    private Composite _fontSettings;
    private Composite _keybSettings;

    // The general settings section
    private Composite _genSettings;
    /**
     * Scrolled content of the Fonts page, set by createFontSettings. Its width sets the starting
     * shell width in the constructor.
     */
    private Composite _fontCompColors;
    /**
     * Width and height that the Fonts page's scrollbars and border take from its
     * ScrolledComposite. The constructor adds the width part to the shell so the content is not
     * clipped.
     */
    private Point _trim;
    /**
     * Heading font of the Fonts page, 14 point bold. The Keyboard and General headings are built
     * from copies of it, so createFontSettings must run before the other two page builders.
     */
    private FontResource _labelFont1;   
    private FontResource _labelFont2;
    private FontResource _labelFont3;
    private ColorResource _selOnColor;
    private ColorResource _selOffColor;
    /**
     * Upper bounds for the size fields. The constructor sets them to 1000, 200 and 100, and the
     * range warnings quote them.
     */
    private int _maxRecLen;
    private int _maxStartWidth;
    private int _maxStartHeight;
    static int  fontId=0;
    /**
     * Preference file that doApply overwrites with the full settings each time it saves.
     */
    String _dstPath;
    /**
     * Wrappers of the numeric text fields. getTextFieldIntParams reads a field only when its
     * _limits slot is marked, and only modify listeners of existing fields set those marks, so
     * fields never built in log viewer mode stay null without being read.
     */
    TextField recLenTextField;
    TextField startHeightTextField;
    TextField startWidthTextField;
    TextField leftLimitTextField;
    TextField rightLimitTextField;
    TextField autoSaveFreqTextField;
    TextField autoSaveNFTextField;
    ComboField debugLevelField;
    private boolean _isClosed;
    /**
     * Latest integer values parsed from the text fields, shared by the record length and limit
     * listeners for cross-field checks.
     *
     * Shared by the two integer listeners; reset writes the restored numbers back here and clears
     * their modified marks.
     */
    TextFieldIntParams _limits;
    /**
     * Every tracked input field, in creation order. doApply walks this list and fires Selection on
     * each field still marked modified, so its validating listener runs before anything is saved.
     */
    LinkedList<FieldInterface> textFieldList;
//  ----------------------------------------------------------------------------------------- 

//  Input fields
//  -----------------------------------------------------------------------------------------
    /* Common interface for input fields whose modification is tracked */
    private interface FieldInterface {
        /**
         * The control that doApply sends the Selection event to when the field is still marked
         * modified.
         */
        Widget getWidget();
        void setModified(boolean p0);
        boolean getModified();
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
    /**
     * This is a type-safe container way of dealing with the minimum and maximum values
     * for text fields that only allow integer values
     */
    private class TextFieldIntParams {
        public IntField recLen;   
        public IntField startHeight;
        public IntField startWidth;
        public IntField leftLimit;
        public IntField rightLimit;
        public IntField autoSaveFreq;
        public IntField autoSaveNumFiles;
        public TextFieldIntParams() {
            recLen          = new IntField();
            startHeight     = new IntField();
            startWidth      = new IntField();
            leftLimit       = new IntField();
            rightLimit      = new IntField();
            autoSaveFreq    = new IntField();
            autoSaveNumFiles = new IntField();
        }
    }
//  -----------------------------------------


//  -----------------------------------------------------------------------------------------
    private class IntField {
        boolean mod;
        int     val;
        public IntField() { mod = false; val = 0; }
    }
//  -----------------------------------------------------------------------------------------


//  -----------------------------------------------------------------------------------------
    /*
     *  Wraps a Text widget and tracks whether its value still needs to be
     *  accepted.
     */
    /**
     * Wraps a text widget. modified stays true while the typed text has not been accepted by its
     * listener.
     *
     * Pairs a Text widget with a modified flag that the modify listeners set.
     *
     * Wraps a Text widget with a flag that marks it as edited and still to be validated on apply.
     */
    private class TextField implements FieldInterface {
        public Text text;
        private boolean modified;
        public TextField(Text tt) { text=tt;  modified=false; }
        public Widget getWidget() { return text; }
        public void setModified(boolean value) { modified=value; }
        public boolean getModified() { return modified; }
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
    private class ComboField implements FieldInterface {
        public Combo combo;
        private boolean modified;
        public ComboField(Combo tt) { combo=tt;  modified=false; }
        public Widget getWidget() { return combo; }
        public void setModified(boolean value) { modified=value; }
        public boolean getModified() { return modified; }
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // -- DISPOSE HELPER CLASSES -- 
    // The following classes are used to implement the dispose listeners for the
    // objects. They make sure that the color and font resources are disposed 
    // properly. 
    //--------------------------------------------------------------------------
    /**
     * Ties a font's lifetime to a widget: the font is disposed when the widget is.
     *
     * Implements a dispose listener that takes care of the font instance
     *
     * Disposes the given font when the widget it is attached to is disposed, so the font lives
     * exactly as long as its label.
     *
     * Disposes the given font when the widget it was attached to is disposed.
     */
    private class FontDisposeListener implements DisposeListener {
        public FontResource font;
        FontDisposeListener(FontResource font_) { font=font_; }
        @Override
        public void widgetDisposed(DisposeEvent event) { font.dispose(); }
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
    /**
     * Implements a dispose listener that takes care of the color instance
     */
    class ColorDisposeListener implements DisposeListener {
        public ColorResource color;
        public ColorDisposeListener(ColorResource color_) { color=color_; }
        @Override
        public void widgetDisposed(DisposeEvent event) { color.dispose(); }
    }
//  -----------------------------------------------------------------------------------------


    // ---------------------------------------------------------------------------
    // -- EVENT HANDLER IMPLEMENTATIONS (SELECTION EVENT) --
    // Selection event handlers for the different category data fields.
    // ---------------------------------------------------------------------------
    /**
     * Handler implementation for "Foreground Color" button.
     *
     * Opens a colour dialog and stores the choice as an {red, green, blue} array in prefState.
     * prefState must be assigned before the button can fire.
     */
    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class FgColorChangeListener extends SelectionAdapterRExcept {
        StateDataFC prefState;
        public FgColorChangeListener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            RGB rgb = fd.open();
            if(rgb != null){
                // Picking pure orange in the dialog stores {255, 165, 0}.
                int[] val = new int[3];
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;
                prefState.values = val;
                // Marked modified before commitInsertAfters and cleared after apply. Every colour,
                // font and check listener in this class keeps this order around the commit.
                prefState.setModified(true);
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData value (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                _prefWinSettings.printAllStates();
                // Turns Apply and Cancel on and sets Undo and Redo from the position that the
                // commit left in _prefWinSettings.
                enableButtons();
            }
        }
    }
//  ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  ---------------------------------------------------------------------------------------
    private class LineCommandChangeListener extends FgColorChangeListener {
        /**
         * Repeats the parent's colour flow on the inherited prefState.
         */
        StateDataBC _bgPrefState;
        public LineCommandChangeListener() { super(); }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            RGB rgb = fd.open();
            if(rgb != null){
                int[] val = new int[3];
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;
                prefState.values = val;
                prefState.setModified(true);
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData value (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
    }
//  ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgColorChangeListener extends SelectionAdapterRExcept {
        /**
         * Background state. It is passed to the constructor or set later through setStateData, and
         * it must be set before the button fires.
         */
        StateDataBC prefState;
        public BgColorChangeListener() { super(_editor); }
        public BgColorChangeListener(StateDataBC ps) { super(_editor); prefState=ps; }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            RGB rgb = fd.open();
            if(rgb != null){
                int[] val = new int[3];
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;
                prefState.values = val;
                prefState.setModified(true);
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData value (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
        /**
         * Subclasses read the state through getStateData at the start of run, so the object set by
         * setStateData is the one changed.
         */
        public StateDataBC getStateData() { return prefState; }
        public void setStateData(StateDataBC sd) { prefState=sd; }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgTColorChangeListener extends BgColorChangeListener {
        /**
         * Dependent states changed together with the text background. createFontSettings creates
         * them here, then hands the same objects to the cursor position, selected text, line
         * command and comment line items, so one pick here shows in all of them.
         */
        public  StateDataFC hiLightFgState;
        public  StateDataBC hiLightBgState;
        public  StateDataFC cursorPosFgState;
        public  StateDataBC cursorPosBgState;
        public  StateDataBC lineCommandBgState;
        public  StateDataBC commentLineBgState;

        public BgTColorChangeListener() { super(); }
        /**
         * Note the argument order: the highlight foreground comes before the highlight background,
         * and the cursor position foreground before its background.
         */
        public BgTColorChangeListener(StateDataBC textState, StateDataFC hlfg, StateDataBC hlbg, StateDataFC cpfg, StateDataBC cpbg, StateDataBC lcbg, StateDataBC clbg) {
            super(textState);
            hiLightBgState      = hlbg;
            hiLightFgState      = hlfg;
            cursorPosFgState    = cpfg;
            cursorPosBgState    = cpbg;
            lineCommandBgState  = lcbg;
            commentLineBgState  = clbg;
        }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            // Fetched through getStateData so the run uses the state set by the constructor or
            // setStateData.
            StateDataBC prefState =  getStateData();
            RGB rgb = fd.open();
            if(rgb != null){
                int[] val = new int[3];
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;

                prefState.values = val;         //  Get the text background new value.
                prefState.setModified(true);    //  Set the text background modified state

                hiLightFgState.setModified(true);      //  Set the hilightFg modified
                _outLog.println("BgTColorChangeListener:: val:: "+
                                          "red="+Integer.toHexString(val[0])+"  green="+Integer.toHexString(val[1])+
                                          "   blue="+Integer.toHexString(val[2]));
                // Selected-text background is the bitwise complement of each channel of the new
                // text background. For val {0x20, 0x40, 0xF0} it becomes {0xDF, 0xBF, 0x0F}.
                hiLightBgState.values = new int[3];
                hiLightBgState.values[0] = val[0]^0xFF;
                hiLightBgState.values[1] = val[1]^0xFF;
                hiLightBgState.values[2] = val[2]^0xFF;
                _outLog.println("BgTColorChangeListener:: hiLightBgState.values:: "+
                                          "red="+Integer.toHexString(hiLightBgState.values[0])+"  green="+Integer.toHexString(hiLightBgState.values[1])+
                                          "   blue="+Integer.toHexString(hiLightBgState.values[2]));
                hiLightBgState.setModified(true);

                // Complementing again gives back the chosen text background. In the example the
                // selected-text foreground becomes {0x20, 0x40, 0xF0}, the same as the text
                // background.
                hiLightFgState.values = new int[3];
                hiLightFgState.values[0] = hiLightBgState.values[0]^0xFF;
                hiLightFgState.values[1] = hiLightBgState.values[1]^0xFF;
                hiLightFgState.values[2] = hiLightBgState.values[2]^0xFF;
                hiLightFgState.setModified(true);
                
                // Cursor position, line command and comment line backgrounds take the new text
                // background unchanged, each in its own new array, so a later change to one array
                // does not reach the others.
                cursorPosBgState.values  = new int[3];
                cursorPosBgState.values[0] = val[0];
                cursorPosBgState.values[1] = val[1];
                cursorPosBgState.values[2] = val[2];
                cursorPosBgState.setModified(true);
                
                lineCommandBgState.values  = new int[3];
                lineCommandBgState.values[0] = val[0];
                lineCommandBgState.values[1] = val[1];
                lineCommandBgState.values[2] = val[2];
                lineCommandBgState.setModified(true);
                
                commentLineBgState.values  = new int[3];
                commentLineBgState.values[0] = val[0];
                commentLineBgState.values[1] = val[1];
                commentLineBgState.values[2] = val[2];
                commentLineBgState.setModified(true);
                
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData values (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                
                // Each dependent state then runs the same refresh, apply and clear sequence, so
                // each live entry named by its keys is marked modified as well.
                hiLightBgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                hiLightBgState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                hiLightBgState.setModified(false);
                
                hiLightFgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                hiLightFgState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                hiLightFgState.setModified(false);
                
                cursorPosBgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                cursorPosBgState.apply();
                cursorPosBgState.setModified(false);
                
                lineCommandBgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                                 _outLog.println("BgTColorChangeListener:: call lineCommandBgState.apply().");
                lineCommandBgState.apply();
                lineCommandBgState.setModified(false);
                
                commentLineBgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                       _outLog.println("BgTColorChangeListener:: call commentLineBgState.apply().");
                commentLineBgState.apply();
                commentLineBgState.setModified(false);
                
                _prefWinSettings.printAllStates();
                enableButtons();

                //  Open the warning window to advise the user to check the settings :
                String msg=  "The text background color has been changed."+System.lineSeparator()
                            +System.lineSeparator()+
                            "This action also triggered an automatic change to the following colors: "+System.lineSeparator()+
                            "  (1) Selected Text Color, and"+System.lineSeparator()+
                            "  (2) Cursor Position Indicator Color."+
                            System.lineSeparator()+System.lineSeparator()+
                            "Please check that"+System.lineSeparator()+
                            "  (1) these colors have been adequately selected, and"+System.lineSeparator()+
                            "  (2) the text foreground color is visible with this background."
                ;
                // Raised only after all six states are applied and the buttons are updated.
                WarningPopup warningPopUp = new WarningPopup(_shell,msg);
            }
        }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgHColorChangeListener extends BgColorChangeListener {
        /**
         * Foreground state of the same item. run sets it to the complement of the picked
         * background: background {0, 0, 128} gives foreground {255, 255, 127}.
         */
        public StateDataFC fgState;
        public BgHColorChangeListener () { super(); }
        public BgHColorChangeListener (StateDataBC prefState, StateDataFC fgs) {
            super(prefState);
            fgState=fgs;
        }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            StateDataBC prefState =  getStateData();
            RGB rgb = fd.open();
            if(rgb != null){
                int[] val = new int[3];
                val[0] = rgb.red;
                val[1] = rgb.green;
                val[2] = rgb.blue;
                prefState.values = val;
                prefState.setModified(true);
                fgState.values = new int[3];
                fgState.values[0] = val[0]^0xFF;
                fgState.values[1] = val[1]^0xFF;
                fgState.values[2] = val[2]^0xFF;
                fgState.setModified(true);

                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData values (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                // The foreground is refreshed and applied after the background, with the same
                // three steps.
                fgState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                fgState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                fgState.setModified(false);
                _prefWinSettings.printAllStates();
                enableButtons();

                //  Open the warning window to advise the user to check the settings :
                String msg=  "The Selected Text background color has been changed."+System.lineSeparator()
                            +System.lineSeparator()+
                            "This action also triggered an automatic change to its foreground color."+
                            System.lineSeparator()+System.lineSeparator()+
                            "Please check here that it has been adequately changed."
                ;
                WarningPopup warningPopUp = new WarningPopup(_shell,msg);
            }
        }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgColorCheckButtonListener extends SelectionAdapterRExcept {
        /**
         * Must be set before the button fires; while it is null, run does nothing.
         */
        StateDataCheck checkState=null;
        
        public BgColorCheckButtonListener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            if(checkState != null) {
                int ii=0;
                if(checkState.check != null){
                    if(checkState.check.getSelection() == true)
                        checkState.value=1;
                    else
                        checkState.value=0;
                }
                else checkState.value=1;    //  Without a check button the state is taken as "true".
                checkState.setModified(true);
                _prefWinSettings.commitInsertAfters();  //  method "commitInsertAfters" takes values from the insertAfters
                                                        //  and copies or sets the newer values.
                checkState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                checkState.setModified(false);
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class FontChangeListener extends SelectionAdapterRExcept {
        /**
         * Optional second state. When it is set, run also stores a bold variant of the chosen font
         * in it.
         */
        public StateDataFT   prefState;
        public StateDataFT2  prefState2;
        public FontChangeListener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            // A state whose keys were never assigned is skipped before any dialog opens, and so is
            // a second state without keys.
            if(prefState.keys==null) return;
            if(prefState2 != null) { if(prefState2.keys==null) return; }
            FontDialog fd = new FontDialog(_shell,SWT.NONE,_editor.getPrefDir());
            // The dialog is seeded with the current font of the first key, read from the live
            // settings, when that entry holds at least one resource.
            TextData tdata = (TextData )_appSettings.get(prefState.keys[0]);
            if(tdata.resources.size() > 0){
                _outLog.println(_classStr+"::FontChangeListener:: tdata="+tdata.get());
                fd.setFontList(tdata.resources.getFirst().getResource().getFontData());
            }
            // Both the dialog's return value and its font list must be present and non-empty, so a
            // cancelled dialog leaves every state untouched.
            FontData fontData = fd.open();
            FontData[] fdata = fd.getFontList();
            if(fontData != null && fdata != null && fdata.length > 0){
                String fontName = FontResource.toString(fdata);//  Get its name+height+style
                prefState.setTemporaryValue(fontName);      //  Copy that name into data.temporaryValue
                if(prefState2 != null) {
                    //  The second font is the bold variant of the selected font.
                    for( FontData elem : fdata ){
                        // OR-ing keeps the existing style bits: NORMAL becomes BOLD, and ITALIC
                        // becomes BOLD|ITALIC.
                        int style = elem.getStyle() | SWT.BOLD;
                        elem.setStyle(style);
                    }
                    fontName = FontResource.toString(fdata);
                    prefState2.setTemporaryValue(fontName);
                }
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData value (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                if(prefState2 != null) {
                    // The second state is applied straight from the temporary value set above; its
                    // setInterfaceValues does nothing, so it is not called.
                    prefState2.apply();
                    prefState2.setModified(false);
                }
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
    }
//  ---------------------------------------------------------------------------------------


    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class FontChange2Listener extends SelectionAdapterRExcept {
        /**
         * Same flow as FontChangeListener: seed the dialog from the first key, open it, then store
         * the font and an optional bold variant.
         */
        public StateDataFT   prefState;
        public StateDataFT2  prefState2;
        public FontChange2Listener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            if(prefState.keys==null) return;
            if(prefState2 != null) {if(prefState2.keys==null) return;}
            FontDialog fd = new FontDialog(_shell,SWT.NONE,_editor.getPrefDir());
            TextData tdata = (TextData )_appSettings.get(prefState.keys[0]);
            if(tdata.resources.size() > 0){
                _outLog.println(_classStr+"::FontChange2Listener:: tdata="+tdata.get());
                fd.setFontList(tdata.resources.getFirst().getResource().getFontData());
            }
            FontData fontData = fd.open();
            FontData[] fdata = fd.getFontList();
            if(fontData != null && fdata != null && fdata.length > 0){
                String fontName = FontResource.toString(fdata);//  Get its name+height+style
                prefState.setTemporaryValue(fontName);      //  Copy that name into data.temporaryValue
                if(prefState2 != null) {
                    //  The second font is the bold variant of the selected font.
                    for( FontData elem : fdata ){
                        int style = elem.getStyle() | SWT.BOLD;
                        elem.setStyle(style);
                    }
                    fontName = FontResource.toString(fdata);
                    prefState2.setTemporaryValue(fontName);
                }
                //  Actualize the TextData value (render a temporaryValue obsolete):
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                if(prefState2 != null) {
                    prefState2.apply();
                    prefState2.setModified(false);
                }
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
    }
//  -----------------------------------------------------------------------------------------


//  *****************************************************************************
    private class StateDataFT2    extends PrefUserInterfaceData {
        /**
         * Keys of the TextData entries that receive the font string.
         */
        public String[]      keys;
        public StateDataFT2 (String data_) { super(data_,0,false,STRING); }

        /**
         * There is nothing to parse and no widget to refresh, so reset and setInterfaceValues are
         * empty; the string in data is the whole state.
         */
        @Override
        public void reset() {
        }
        @Override
        public void setInterfaceValues() {
        }
        @Override
        public void apply() {
            //  Pass this value on to every TextData named by keys.
            for(int ii=0;ii<keys.length;ii++){
                // Entries missing from _appSettings are skipped.
                TextData data=(TextData)_appSettings.get(keys[ii]);
                if(data != null) data.setTemporaryValue(this.data);
            }
        }
    }
//  *****************************************************************************


    /**
     * Each subclass pairs the stored string data with a working value. reset() reloads the working
     * value from data, and setInterfaceValues() pushes the value to the widget.
     *
     * Base for every preferences-window state. setInterfaceValues pushes the state onto its
     * widgets, and reset reloads the working value from the stored data string.
     *
     * Each entry keeps its setting as a string; reset() parses that string into typed fields and
     * setInterfaceValues() pushes those fields to the widgets, so reset() must run first.
     */
    public abstract class PrefUserInterfaceData extends SysPrefData {
        public PrefUserInterfaceData(String data_, int startState_,
                boolean mod_, int type) {
            super(data_, startState_, mod_, type);
        }
        
        public abstract void setInterfaceValues();
        public abstract void reset();
    }

    // set int value from '0/1' data
    private class StateDataColsCheck extends PrefUserInterfaceData {
        public int value;
        public Button check;

        public StateDataColsCheck(String value, Button checkButton) {
            super(value, 0, false, 0);
            check = checkButton;
        }

        /**
         * Working value as text; a ticked box gives "1".
         */
        @Override
        public String getTempData() {
            return Integer.toString(value);
        }
        
        @Override
        public void reset() {
            // Parses the stored string. setInterfaceValues treats any non-zero number as a ticked
            // box.
            value = Integer.parseInt(data);
        }
        
        @Override
        public void setInterfaceValues() {
            if (value != 0) {
                check.setSelection(true);
            } else {
                check.setSelection(false);
            }
        }

        @Override
        public void apply() {
            // Reads data rather than value, so the live entry gets the string held by the window
            // settings. A missing showColumns entry is skipped.
            AppSettings settings = _appSettings;
            ShowColsData thedata = (ShowColsData) settings.get(
                    "showColumns");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
            }
        }
    }

	/**
	 * Validates the record length field on a Selection event, either Enter in the text or the
	 * event that doApply sends, and passes a new number to the settings.
	 */
	private class RecLenListener extends SelectionAdapterRExcept {
		private RLenData _wdata;
		private TextField _textField;
		
		RecLenListener(TextField tf)
		{
			super(_editor);
            _textField = tf;
			// The state starts with empty data; initAllInterfaceValues fills it from the live
			// settings later.
			_wdata = new RLenData("");
			_wdata.textRecLen = tf.text;

			AppSettings settings = _prefWinSettings;
			// Registered under recLen, the same key the live RecLenData uses, so
			// initAllInterfaceValues finds its source by that key.
			settings.put("recLen", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			// getTextFieldIntParams re-parses every marked numeric field. On a parse error it has
			// already warned, so this branch only keeps the field marked.
			if (!getTextFieldIntParams())
			{
				_textField.setModified(true);
				return;
			}

			int recLen = _limits.recLen.val;
			// Allowed range is 20 to _maxRecLen inclusive. With the constructor's 1000, the values
			// 20 and 1000 pass, while 19 and 1001 raise the warning.
			if ((recLen < 20) || (recLen > _maxRecLen))
			{
				String msg = "The Maximum Record Length is out of range ["
					+ "20," + _maxRecLen + "].";
				new WarningPopup(_shell,msg);
				_textField.setModified(true);
			}
			else
			{
				// An unchanged number skips the commit, so pressing Enter twice adds no extra
				// state; the field is still cleared as modified.
				if (recLen != _wdata.number)
				{
					_wdata.number = recLen;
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

    /**
     * Numeric state for the record length: number is the working value, and textRecLen is the
     * field it is shown in.
     */
    private class RLenData extends PrefUserInterfaceData {
        public int number;
        public Text textRecLen;

        public RLenData(String data_) {
            super(data_, 0, false, NUMERIC);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        @Override
        public void reset() {
            // Also refreshes the shared _limits slot, so the limit checks compare against the
            // restored record length, and a stale modified mark is dropped.
            number = Integer.parseInt(data);
            _limits.recLen.val = number;
            _limits.recLen.mod = false;
        }

        @Override
        public void setInterfaceValues() {
            // Shows data, the stored string, rather than number.
            textRecLen.setText(data);
        }

        @Override
        public void apply() {
            // Writes the parsed data into the live RecLenData, marks it modified and refreshes the
            // buttons. Nothing happens if the entry is missing.
            RecLenData thedata = (RecLenData) _appSettings.get(
                    "recLen");
            if (thedata != null) {
                thedata.value = Integer.parseInt(data);
                thedata.setModified(true);
                enableButtons();
            }
        }
    }

	/**
	 * Parses the width text itself instead of calling getTextFieldIntParams, so only this field is
	 * checked here.
	 */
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
			settings.put("startWidthCols", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			int startWidth = 0;
			String str = _wdata.textStartWidth.getText();

			// Only a non-null text is checked; for null the listener returns without changing the
			// modified mark.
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

				// Range is 10 to _maxStartWidth, which is 10 to 200 with the constructor values.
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

    /**
     * Same pattern as RLenData for the initial width, keyed startWidthCols.
     */
    private class StartWidthData extends PrefUserInterfaceData {
        public int number;
        public Text textStartWidth;

        public StartWidthData(String data_) {
            super(data_, 0, false, NUMERIC);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        @Override
        public void reset() {
            // Keeps _limits.startWidth in step with the restored value and clears its modified
            // mark.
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

	/**
	 * Same check as StartWidthListener for the initial height, with range 5 to _maxStartHeight,
	 * which is 5 to 100 by default.
	 */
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
			settings.put("startHeightRows", _hdata);
		}

		/**
		 * Returns the height field that the state shows its value in.
		 */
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

    /**
     * State for startHeightRows, with the same layout as StartWidthData.
     */
    private class StartHeightData extends PrefUserInterfaceData {
        public int number;
        public Text textStartHeight;

        public StartHeightData(String data_) {
            super(data_, 0, false, NUMERIC);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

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

	/**
	 * Validates the left code boundary against the record length and the right limit, all read
	 * from _limits.
	 */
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
			settings.put("codeLeftLimit", _wdata);
		}

		@Override
		public void run(SelectionEvent event)
		{
			_outLog.println("LeftLimitListener:: ENTER");
			// Parses all pending numeric fields first, so a right limit or record length that was
			// typed but not yet accepted is compared in its new form.
			if (!getTextFieldIntParams())
			{
				_textField.setModified(true);
				return;
			}

			int value = _limits.leftLimit.val;
			_outLog.println("LeftLimitListener:: value=" + value);
			// Accepted values run from 1 to recLen-1 and must stay below the right limit. With
			// recLen 80 and right limit 72, the values 1 to 71 pass.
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

    /**
     * State for codeLeftLimit: number is the working value, and textObj is its field.
     */
    private class LeftLimitData extends PrefUserInterfaceData {
        public int number;
        public Text textObj;

        public LeftLimitData(String data_) {
            super(data_, 0, false, NUMERIC);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

        @Override
        public void reset() {
            // Syncs _limits.leftLimit with the restored value, so RightLimitListener compares
            // against it.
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
            // Besides codeLeftLimit, the code boundary style entry is marked modified as well, so
            // the style is treated as changed together with the new limit.
            AppSettings settings = _appSettings;
            CodeLeftLimitData thedata = (CodeLeftLimitData) settings.get(
                    "codeLeftLimit");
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

	/**
	 * Mirror of LeftLimitListener: the right limit may equal the record length but must be greater
	 * than the left limit.
	 */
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
			// With recLen 80 and left limit 8, the values 9 to 80 pass, while 8 and 81 raise a
			// warning.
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

    /**
     * State for codeRightLimit, handled like LeftLimitData.
     */
    private class RightLimitData extends PrefUserInterfaceData {
        public int number;
        public Text textObj;

        public RightLimitData(String data_) {
            super(data_, 0, false, NUMERIC);
        }

        @Override
        public String getTempData() {
            return Integer.toString(number);
        }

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
            // As in LeftLimitData.apply, codeBoundaryStyle is marked modified along with the
            // limit.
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

	/**
	 * Attached to both style check boxes. Each click reads both boxes and stores them as a
	 * two-element {italic, bold} array.
	 */
	private class CodeBStyleListener extends SelectionAdapterRExcept
	{
		private CodeBStyleData _data;

		CodeBStyleListener(int[] values, Button italic, Button bold)
		{
			super(_editor);
			// The initial data is the editor's current style array turned into a string, and
			// values keeps that same array.
			_data = new CodeBStyleData(
				SettingsHelper.toString(values),italic,bold,values);

			AppSettings settings = _prefWinSettings;
			settings.put("codeBoundaryStyle", _data);
		}

		@Override
		public void run(SelectionEvent event)
		{
			int[] val = new int[2];

			// Ticking italic only gives {1, 0}; ticking both gives {1, 1}.
			if (_data.checkItalic.getSelection())
				val[0] = 1;
			else
				val[0] = 0;

			if (_data.checkBold.getSelection())
				val[1] = 1;
			else
				val[1] = 0;

			// A new array replaces values, so the array given to the constructor is not changed
			// here.
			_data.values = val;
			_data.setModified(true);
			_prefWinSettings.commitInsertAfters();
			_data.apply();
			_data.setModified(false);
			// Unlike the other listeners, this one reaches enableButtons through
			// CodeBStyleData.apply.
			_prefWinSettings.printAllStates();
		}
	}

    /**
     * NUMERIC state whose working value is the {italic, bold} array.
     */
    private class CodeBStyleData extends PrefUserInterfaceData {
        public Button checkItalic;
        public Button checkBold;
        int[] values;

        public CodeBStyleData(String data_, Button italic, Button bold, int[] vals) {
            super(data_, 0, false, NUMERIC);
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
            // values is cleared first, so it stays null if getValues throws InvalidRValue.
            values = null;
            try {
                values = SettingsHelper.getValues(values, data);
            } catch (InvalidRValue ex) {
            }
        }

        @Override
        public void setInterfaceValues() {
            // Index 0 drives italic and index 1 drives bold. Zero clears a box, and any other
            // value ticks it.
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
            // Hands over the array reference itself, then marks the entry modified.
            data.values = values;
            data.setModified(true);
            enableButtons();
        }
    }

	/**
	 * Toggles showColumns: maps the box to 0 or 1, then commits and applies like the other check
	 * listeners. It does nothing until checkState is set.
	 */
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

	/**
	 * Same check flow for simpleCodeIndent.
	 */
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

	/**
	 * 0/1 state for simple code indentation, shown on one check box.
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
		 *
		 * Writes the string in data to the shared "simpleCodeIndent" entry, not the value field,
		 * and marks that entry modified. If no such entry exists, nothing happens.
		 */
		public void apply() {
			SimpleCodeIndentData thedata = (SimpleCodeIndentData) _appSettings.get("simpleCodeIndent");
			if (thedata!=null) {
				thedata.value = Integer.parseInt(data);
				thedata.setModified(true);
			}
		}
	}
	/**
	 * Same check flow for changeCaretFlag, the rectangular caret box.
	 */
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
				_prefWinSettings.commitInsertAfters();
				checkState.apply();
				checkState.setModified(false);
				_prefWinSettings.printAllStates();
				enableButtons();
			}
		}
	}
	/**
	 * 0/1 state for the caret option. apply writes to changeCaretFlag and skips a missing entry.
	 */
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

	/**
	 * Check flow for autoSaveEnable.
	 */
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

	/**
	 * 0/1 state for autoSaveEnable. reset parses data, and any non-zero value ticks the box.
	 */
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



	/**
	 * Check flow for the Enabled box of the cursor position indicator item on the Fonts page.
	 */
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

	/**
	 * 0/1 state for linePosHiLight, driven by that Enabled box.
	 */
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



	/**
	 * Validates the auto save interval through the shared _limits, then passes a new value to
	 * autoSaveFreq.
	 */
	private class AutoSaveListener extends SelectionAdapterRExcept {
		private AutoSaveData _wdata;
		private TextField _textField;

		AutoSaveListener(TextField tf) {
			super(_editor);
			_textField = tf;
			_wdata = new AutoSaveData("");
			_wdata.textObj = tf.text;

			_prefWinSettings.put("autoSaveFreq", _wdata);
			
		}

		public void run(SelectionEvent event) {
			_outLog.println("AutoSaveListener:: ENTER");
			if (!getTextFieldIntParams())  {
				_textField.setModified(true);
				return;
			}
			int value = _limits.autoSaveFreq.val;
			// The accepted interval is 5 to 600 inclusive; 4 and 601 fail the strict comparisons.
			if (value > 4 && value < 601) {
				if (value != _wdata.number) {
					_wdata.number = value;
					_wdata.setModified(true);
					_prefWinSettings.commitInsertAfters();
					_wdata.apply();
					_wdata.setModified(false);
				}
				_prefWinSettings.printAllStates();
				_textField.setModified(false);
				// A valid value returns here; falling through means it was out of range.
				return;
			}
			String msg = "The Auto Save Frequency must be between 5 and  600 seconds.";
			new WarningPopup(_shell,msg);
			_textField.setModified(true);
		}
	}

	/**
	 * State for autoSaveFreq. reset also syncs _limits.autoSaveFreq and clears its mark.
	 */
	private class AutoSaveData extends PrefUserInterfaceData {
		public int number;
		public Text textObj;
		public AutoSaveData(String data_) {
			super(data_,0,false,NUMERIC);
		}
		public String getTempData() {
			return Integer.toString(number);
		}
		public void reset() {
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
				enableButtons();
			}
		}
	}

	/**
	 * Same scheme for the number of auto save files.
	 */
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
			// value > 0 && value < 101 accepts exactly 1 to 100.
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

	/**
	 * State for autoSaveNumFiles. reset also syncs _limits.autoSaveNumFiles.
	 */
	private class AutoSaveNFData extends PrefUserInterfaceData {
		public int number;
		public Text textObj;

		public AutoSaveNFData(String data_) {
			super(data_,0,false,NUMERIC);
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

	/**
	 * Check flow for saveCompletedShowDialog.
	 */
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
	/**
	 * 0/1 state for the save completed dialog option.
	 */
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


	/**
	 * One listener on the debug box, the level combo and the compare box. A change in any of them
	 * re-reads all three and applies them together.
	 */
	private class DebugEnableListener extends SelectionAdapterRExcept {
		DebugCheckData checkState = null;
		DebugLevelPrefData levelState = null;
		DebugCompareBufData compareState = null;

		public DebugEnableListener() {
			super(_editor);
		}
		public void run(SelectionEvent e) {
			// Runs only when the debug and level states are set; compareState is assigned together
			// with them in addGroup1.
			if (checkState!=null && levelState!=null) {
				int ii=0;
				if (checkState.check.getSelection()) {
					checkState.value = 1;
				} else {
					checkState.value = 0;
				}

				// The combo is read-only with items 0 to 5, so its text is one of those digits;
				// picking "3" sets level 3.
				levelState.value = Integer.parseInt(levelState.combo.getText());

				if (compareState.check.getSelection()) {
					compareState.value = 1;
				} else {
					compareState.value = 0;
				}

				// All three states are marked modified before one commit, then applied and cleared
				// one by one.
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

	/**
	 * 0/1 state for the debug flag.
	 */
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

	/**
	 * Debug level state shown on the combo.
	 */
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
			// The item at index n reads n, so selecting index value shows that level; for example,
			// 2 selects the third item, "2".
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

	/**
	 * 0/1 state for comparing buffers after code validation.
	 */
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

	/**
	 *  Keeps the scrolled composite filling its parent's client area on resize.
	 *
	 * Resize listener that pins a ScrolledComposite to the top-left of its parent and stretches it
	 * over the parent's client area.
	 */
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
		 *
		 * Only Resize is handled. It keeps the scrolled area pinned at the origin and sized to its
		 * parent's client area, so the scrollbars follow the window.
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

	//###### Fonts
	private class StateDataFT extends PrefUserInterfaceData {
		/**
		 * sample is the label the font is shown on. sampleFont holds the font resource that the
		 * label's dispose listener frees. keys name the TextData entries that apply updates.
		 */
		public Label sample;
		public FontResource sampleFont= new FontResource();
		public String[] keys;

		public StateDataFT(String data_) {
			super(data_,0,false,STRING);
		}
		/**
		 * Nothing to parse: data already holds the font string that setInterfaceValues turns into
		 * FontData.
		 */
		public void reset() {}
		public void setInterfaceValues() {
			FontData[] fd;
			// Builds a font from data, sets it on the sample and resizes the label to fit it.
			fd = FontResource.createFontData(data);
			FontResource font = new FontResource(_display,fd);
			sample.setFont(font.getResource());
			sample.setSize(sample.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
			sampleFont.setResource(font);
			font.dispose();
			Composite gr=sample.getParent().getParent();  //This is the Composite inside a New ScrollComposite.
			// The composite holding the sample is resized to its new preferred size, so a larger
			// font is not clipped.
			gr.setSize(gr.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
			//--Limit the size of the shell to keep everything in sight.
			Rectangle displayArea=_display.getClientArea();
			Point sz = _shell.computeSize(SWT.DEFAULT,SWT.DEFAULT, true);
			// Shell height is capped at four fifths of the display; on a 1000 pixel high display
			// it is at most 800.
			if (sz.y>displayArea.height*4/5) {
				sz.y=displayArea.height*4/5;
			}
			_shell.setSize(sz);
			_shell.layout();
		}
		public void apply() {
			//following: store new font into _appSettings.
			for(int ii=0; ii<keys.length; ++ii) {
				// Every key gets the same font string; entries missing from _appSettings are
				// skipped.
				TextData data = (TextData) _appSettings.get(keys[ii]);
				if (data!=null) {
					data.setTemporaryValue(this.data);
				}
			}
		}
	}

  /**
   * Foreground colour state: values is {red, green, blue}, sample is the label that shows it, and
   * keys are the live entries that apply updates.
   */
  private class StateDataFC extends PrefUserInterfaceData {

    public StateDataFC(String data_) {
      super(data_, 0, false, NUMERIC_ARRAY);
    }

    public int[] values;
    public org.eclipse.swt.widgets.Label sample;
    public ColorResource sampleColor = new ColorResource();

    public String[] keys;

    public String getTempData() {
      return SettingsHelper.toString(values);
    }

    public void reset() {
      values = null;
      try {
        // values stays null on InvalidRValue, because it was cleared first.
        values = SettingsHelper.getValues(values, data);
      }
      catch (InvalidRValue ex) {
        // this shouldn't happen!
      }
    }

    public void setInterfaceValues() {
      // Colours the sample's text from values. The same resource is then handed to sampleColor,
      // which is disposed with the sample.
      ColorResource cr = new ColorResource(_display, values);
      sample.setForeground(cr.getResource());
      sampleColor.setResource(cr);
      cr.dispose();
    }

    public void apply() {

      for (int ii = 0; ii < keys.length; ii++) {

        // The type of the target picks the update: colour entries take values, and a
        // CodeBoundaryStyleData entry is only marked modified. The code boundary foreground
        // reaches that case, because its second key is the style name.
        Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      if (data instanceof ForegroundColorData) {
        ForegroundColorData dat = (ForegroundColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof HiLightColorData) {
        HiLightColorData dat = (HiLightColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof InsertModeColorData) {
        InsertModeColorData dat = (InsertModeColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof CommentLineColorData) {
        CommentLineColorData dat = (CommentLineColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof CodeBoundaryStyleData) {
        CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
        dat.setModified(true);
      }
      else if (data instanceof LineCommandColorData) {
        LineCommandColorData dat = (LineCommandColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
    }
        }
  }
  }

  /**
   * Background state variant whose textAreaBg rule differs from StateDataBC: without a check box,
   * the text area background gets doit false here.
   */
  private class StateDataTextBC extends StateDataBC {
    public StateDataTextBC(String data_) {
      super(data_);
    }
    public void apply() {

    for (int ii = 0; ii < keys.length; ii++) {

        Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      if (data instanceof BackgroundColorData) {
  BackgroundColorData dat = (BackgroundColorData)data;
        dat.values = values;
        dat.setModified(true);
        dat.doit = true;
        // For textAreaBg, doit follows the check box; for every other BackgroundColorData key it
        // stays true.
        if (keys[ii].equals("textAreaBg")) {
          if (check != null && check.getSelection()) {
            dat.doit = true;
          }
          else {
            dat.doit = false;
          }
        }
      }
      else if (data instanceof HiLightColorData) {
  HiLightColorData dat = (HiLightColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof InsertModeColorData) {
  InsertModeColorData dat = (InsertModeColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof TextAreaBgColorData) {
  TextAreaBgColorData dat = (TextAreaBgColorData)data;
          // TextAreaBgColorData receives the sample's colour resource instead of the values array.
          dat.resource.setResource(sampleColor);
      }
      else if (data instanceof CodeBoundaryStyleData) {
        CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
        dat.setModified(true);
      }
    }
  }
    }
  }

  /**
   * Background colour state used by the plain and dependent background items. apply dispatches on
   * the type of each live entry named in keys.
   */
  private class StateDataBC extends PrefUserInterfaceData  {
    public StateDataBC(String data_) {
      super(data_, 0, false, NUMERIC_ARRAY);
    }

    public int[] values;
    public org.eclipse.swt.widgets.Label sample;
    public ColorResource sampleColor = new ColorResource();
    public org.eclipse.swt.widgets.Button check;   /* for BackgroundColors only */
                        // if null, doit==true

    public String[] keys;

    public String getTempData() {
      return SettingsHelper.toString(values);
    }

    public void reset() {
      values = null;
      try {
        values = SettingsHelper.getValues(values, data);
      }
      catch (InvalidRValue ex) {
        // this shouldn't happen!
      }
    }

    public void setInterfaceValues() {
      ColorResource cr = new ColorResource(AppSettingsWindow.this._display, values);
      // Sets the sample's background, so the foreground and background states of one item colour
      // the same label.
      sample.setBackground(cr.getResource());
      sampleColor.setResource(cr);
      cr.dispose();
    }

    public void apply() {

      for (int ii = 0; ii < keys.length; ii++) {

      Object data = _appSettings.get(keys[ii]);
        if (data != null) {

        // BackgroundColorData takes values and doit. doit is false only for the textAreaBg key
        // when a check box exists and is not ticked.
        if (data instanceof BackgroundColorData) {
          BackgroundColorData dat = (BackgroundColorData)data;
          dat.values = values;
          dat.setModified(true);
          dat.doit = true;
          if (keys[ii].equals("textAreaBg")) {
            if (check != null) {
              if (check.getSelection()) {
                dat.doit = true;
              }
              else {
                dat.doit = false;
              }
            }
          }
        }
        else if (data instanceof HiLightColorData) {
          HiLightColorData dat = (HiLightColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof InsertModeColorData) {
          InsertModeColorData dat = (InsertModeColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof TextAreaBgColorData) {
          TextAreaBgColorData dat = (TextAreaBgColorData)data;
          dat.resource.setResource(sampleColor);
        }
        else if (data instanceof CodeBoundaryStyleData) {
          CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
          dat.setModified(true);
        }
        else if (data instanceof LineCommandColorData) {
          AppSettingsWindow.this._outLog.println("StateDataBC:: data instanceof LineCommandColorData");
          LineCommandColorData dat = (LineCommandColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof CommentLineColorData) {
          AppSettingsWindow.this._outLog.println("StateDataBC:: data instanceof CommentLineColorData");
          CommentLineColorData dat = (CommentLineColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
    }

  }
    }
  }


  // set int value from '0/1' data
  private class StateDataCheck extends PrefUserInterfaceData {
    /**
     * NUMERIC state holding 0 or 1 with an optional check box; keys name the live entries that it
     * updates.
     */
    public StateDataCheck(String data_) {
      super(data_, 0, false, NUMERIC);
    }

    public int value;
    public org.eclipse.swt.widgets.Button check;
    public String[] keys;

    public String getTempData() {
      return Integer.toString(value);
    }

    public void reset() {
      value = Integer.parseInt(data);
    }

    public void setInterfaceValues() {
      // With no check box there is nothing to show, so the value lives only in the state.
      if (check != null) {
        if (value != 0) {
          check.setSelection(true);
        }
        else {
          check.setSelection(false);
        }
      }
    }

    public void apply() {

       for (int ii = 0; ii < keys.length; ii++) {

      Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      // TextAreaBgColorData takes the parsed 0/1 and doit true. BackgroundColorData only gets
      // doit, from the box or true without one, and its colour is left alone.
      if (data instanceof TextAreaBgColorData) {
        TextAreaBgColorData dat = (TextAreaBgColorData)data;
        dat.value = Integer.parseInt(this.data);
        dat.doit = true;
        dat.setModified(true);
      }
      else if (data instanceof BackgroundColorData) {
        BackgroundColorData dat = (BackgroundColorData)data;
        if (check != null) {
          if (check.getSelection()) {
            dat.doit = true;
          }
          else {
              dat.doit = false;
          }
        }
        else {
          dat.doit = true;
        }
      }
    }

    }
  }
  }

  /**
   * Undo is enabled above state 0 and Redo below the top state. At state 2 of top 3 both are on;
   * at state 0 of top 0 both are off.
   */
  public void enableButtons() {
    _applyButton.setEnabled(true);
    _cancelButton.setEnabled(true);

    int stateId = _prefWinSettings.getState();

    if (stateId < _prefWinSettings.getTopState()) {
      _redoLastButton.setEnabled(true);
    }
    else {
      _redoLastButton.setEnabled(false);
    }

    if (stateId > 0) {
      _undoLastButton.setEnabled(true);
    }
    else {
      _undoLastButton.setEnabled(false);
    }
  }


  /**
   * Turns Apply and Cancel off and sets Undo and Redo exactly as enableButtons does.
   */
  public void disableButtons() {
    _applyButton.setEnabled(false);
    _cancelButton.setEnabled(false);

    int stateId = _prefWinSettings.getState();

    if (stateId < _prefWinSettings.getTopState()) {
      _redoLastButton.setEnabled(true);
    }
    else {
      _redoLastButton.setEnabled(false);
    }

    if (stateId > 0) {
      _undoLastButton.setEnabled(true);
    }
    else {
      _undoLastButton.setEnabled(false);
    }
  }



  /**
   * Loads every registered state from the live settings. The string of the entry with the same key
   * goes into the state, reset parses it, and setInterfaceValues shows it; they run in that order
   * because several widgets show the parsed fields.
   */
  public void initAllInterfaceValues() {
    PrefUserInterfaceData dat;
    SysPrefData appdat;

    String key;
    TreeMap<String,SysPrefData> map = _prefWinSettings.getTree();
    Set<Map.Entry<String, SysPrefData>> entries = map.entrySet();
    for (Iterator<Map.Entry<String, SysPrefData>> it = entries.iterator(); it.hasNext(); ) {
      Map.Entry<String, SysPrefData> entry = it.next();
      key = entry.getKey();
      _outLog.println("AppSettingsWindow::initAllInterfaceValues:: key=" + key);
      // Every key registered in _prefWinSettings needs a matching entry in _appSettings; these
      // checks only log a missing one.
      if ((dat = (PrefUserInterfaceData)entry.getValue()) == null) {
        _outLog.println("AppSettingsWindow::initAllInterfaceValues:: dat==null");    
      }
      if ((appdat = _appSettings.get(key)) == null) {
        _outLog.println("AppSettingsWindow::initAllInterfaceValues:: appdat==null");    
      }
      _outLog.println("AppSettingsWindow::initAllInterfaceValues:: appdat.get()==" + appdat.get());    
      // For the record length, "80" becomes number 80 and also sets _limits.recLen.val to 80
      // through reset.
      dat.set(appdat.get());
      dat.reset();
      dat.setInterfaceValues();
    }
  }

  /**
   * Used after Undo and Redo. Each state re-parses its data, updates its widgets and writes itself
   * back into _appSettings, so the live settings match the restored state.
   */
  public void setAllInterfaceValues() {
    PrefUserInterfaceData dat;

    TreeMap<String,SysPrefData> map = _prefWinSettings.getTree();
    Set<Map.Entry<String, SysPrefData>> entries = map.entrySet();
    for (Iterator<Map.Entry<String, SysPrefData>> it = entries.iterator(); it.hasNext(); ) {
      Map.Entry<String, SysPrefData> entry = it.next();
      dat = (PrefUserInterfaceData)entry.getValue();
      dat.reset();
      dat.setInterfaceValues();
      dat.apply();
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
		
		// The window's own settings set starts empty; each page builder fills it with states keyed
		// like the live settings.
		_prefWinSettings =  new AppSettings(_appContext);
		textFieldList = new LinkedList<AppSettingsWindow.FieldInterface>(); // fields need to be initialized before creating the interfaces

		// Limits quoted by the size warnings: record length up to 1000, width up to 200 and height
		// up to 100.
		_maxRecLen = 1000;
		_maxStartWidth = 200;
		_maxStartHeight = 100;
		
		// APPLICATION_MODAL blocks input to the other windows of the application while the
		// preferences are open.
		_shell = new Shell(_parent, SWT.DIALOG_TRIM|SWT.RESIZE|SWT.APPLICATION_MODAL);

		_shell.setText("PEngi Editor User Preferences");
		// Frees the three page icons when the shell is disposed; the null checks cover icons that
		// failed to load.
		_shell.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent event) 
			{
				_outLog.println("AppSettingsWindow::_shell::widgetDisposed:: ENTER");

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
				// The editor is told first. If it is busy, doit=false cancels the close and the
				// user is asked to retry.
				try 
				{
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

				// Re-enabling the editor shells is queued with asyncExec, so it runs after this
				// handler returns, and only while the editor still exists.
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
		
		// _limits must exist before initAllInterfaceValues, whose reset calls write into it.
		_limits = new TextFieldIntParams();

		try
		{
			// Icons come from the 48 subfolder of the icons directory. Any load error is logged
			// and shown, and the window is still built without that image.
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
		
		// Three areas are stacked by FormAttachments: the selector strip at the top, the button
		// strip at the bottom and the work area between them.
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

		Point y = _selFontButton.computeSize(SWT.DEFAULT,SWT.DEFAULT, true);
		FormData selectionData = new FormData();
		selectionData.left = new FormAttachment(0,0);
		selectionData.right = new FormAttachment(100,0);
		selectionData.top = new FormAttachment(0,0);
		// Selector strip height is the font button's preferred height plus 8 pixels; with a 40
		// pixel button it is 48.
		selectionData.bottom = new FormAttachment(0, y.y + 8);
		_selectionArea.setLayoutData(selectionData);

		Point z = _applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
		FormData buttonAreaData = new FormData();
		buttonAreaData.left = new FormAttachment(0,0);
		buttonAreaData.right = new FormAttachment(100,0); 
		// Button strip is anchored to the bottom and is as tall as the Apply button plus 8 pixels.
		buttonAreaData.top = new FormAttachment(100, -z.y - 8);
		buttonAreaData.bottom = new FormAttachment(100, 0);
		_buttonArea.setLayoutData(buttonAreaData);

		FormData workAreaData = new FormData();
		workAreaData.left = new FormAttachment(0,0);
		workAreaData.right = new FormAttachment(100,0); 
		// Work area runs from the bottom of the selector strip to the top of the button strip, so
		// it takes all the remaining height.
		workAreaData.top = new FormAttachment(_selectionArea, 0, SWT.BOTTOM);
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
		
		// Apply sits at the right edge; Cancel, Redo and Undo each attach 8 pixels to the left of
		// the previous button.
		FormData applyData = new FormData();
		applyData.top = new FormAttachment(0,0);
		applyData.right = new FormAttachment(100,0); 
		applyData.bottom = new FormAttachment(100,0);
		_applyButton.setLayoutData(applyData);

		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(_applyButton, 0, SWT.TOP);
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

		// Selector buttons run left to right as General, Fonts and Keyboard with 4 pixel gaps,
		// each aligned to General's top.
		FormData genData = new FormData();
		genData.top = new FormAttachment(0,0);
		genData.left = new FormAttachment(0,0); 
		genData.bottom = new FormAttachment(100, 0);
		_selGenButton.setLayoutData(genData);

		FormData fontData = new FormData();
		fontData.top = new FormAttachment(_selGenButton,0, SWT.TOP);
		fontData.left = new FormAttachment(_selGenButton,4); 
		fontData.bottom = new FormAttachment(100,0);
		_selFontButton.setLayoutData(fontData);
		
		FormData keyData = new FormData();
		keyData.top = new FormAttachment(_selGenButton,0, SWT.TOP);
		keyData.left = new FormAttachment(_selFontButton,4); 
		keyData.bottom = new FormAttachment(100,0);
		_selKeyButton.setLayoutData(keyData);
		
		// Set by createFontSettings and read below to size the shell.
		_fontCompColors = null;
		
		_trim = new Point(0,0);
		// Fonts must be built first: it creates _labelFont1, which the Keyboard and General
		// headings copy, and it sets _fontCompColors and _trim. Only General starts visible.
		createFontSettings(false);
		createKeyBSettings(false);
		createGeneralSettings(true);
		// Runs after all pages have registered their states, so every state is loaded in one pass.
		initAllInterfaceValues();

		_selFontButton.addSelectionListener(new SelectionAdapterRExcept(_editor)
		{
			public void run(SelectionEvent event)
			{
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

		// doApply runs the save behind a progress window; focus then returns to the General
		// selector.
		_applyButton.addSelectionListener(new SelectionAdapterRExcept(_editor) 
		{
			public void run(SelectionEvent event) 
			{
				
				doApply();
				_selGenButton.setFocus();
			}
		});

		// Cancel asks for confirmation. Yes closes the shell through the shellClosed handler
		// above, and No keeps the window open.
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
				// After changeToPreviousState, setAllInterfaceValues pushes the restored entries
				// into the widgets and the live settings, and doApply saves them at once.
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
				// Same steps as Undo, after changeToNextState.
				_prefWinSettings.changeToNextState();
				setAllInterfaceValues();
				_prefWinSettings.printMap();
				enableButtons();
				doApply();
				_selGenButton.setFocus();
			}
		});
		
		// Starting size: the height is four fifths of the display client area, and the width is
		// the Fonts content width plus its scrollbar trim. On a 1000 pixel display the shell is
		// 800 high.
		Rectangle displayArea = _display.getClientArea();		
		Point shellSize = _shell.computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		shellSize.y = displayArea.height * 4/5;

		shellSize.x = _fontCompColors.getSize().x;
		_shell.layout(true);

		_shell.setSize(shellSize.x + _trim.x, shellSize.y);

		// widen the shell by the window decoration width plus the margins
		Point sTrim = new Point(0,0);
		// Shell trim is measured after the first setSize, as the outer size minus the client area;
		// 816 outer and 800 client gives 16.
		sTrim.x = _shell.getSize().x - _shell.getClientArea().width;
		sTrim.y = _shell.getSize().y - _shell.getClientArea().height;

		// Only the width grows, by the trim plus 4 pixels of margin on each side.
		_shell.setSize(_shell.getSize().x + sTrim.x + 2*4, _shell.getSize().y);
		_isClosed = false;
		
		_shell.open();
		// The record length change flag of the editor is cleared as the window opens.
		_editor.setRecLenChanged(false);
	}
	
	/**
	 * Builds a titled group with Font, Foreground and Background buttons and a sample label, and
	 * points the three listeners' states at that label.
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
		// Every FontData gets 12 point bold, but only the first is used for the group's title
		// font.
		FontData[] fontData = _mloFont.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++)
		{
			fontData[ii].setHeight(fontHeight);
			fontData[ii].setStyle(SWT.BOLD);
		}

	    mloResource = new FontResource(_display, fontData[0]);

	    _mloFont.setFont(mloResource.getResource());

	    // The title font is freed with the group.
	    _mloFont.addDisposeListener(new FontDisposeListener(mloResource));

	    GridLayout gl = new GridLayout();
	    // Two columns: the button column on the left and the sample on the right.
	    gl.numColumns = 2;
	    _mloFont.setLayout(gl);

	    Composite editTextColors = new Composite(_mloFont, SWT.NONE);
	    RowLayout rowLayout = new RowLayout();
	    // pack false gives the stacked buttons one common size.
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
	    
	    // The sample starts with whatever the states' resources hold now; setInterfaceValues
	    // replaces them once the values are loaded.
	    editTextSample.setForeground(fgListener.prefState.sampleColor.getResource());
	    editTextSample.setBackground(bgListener.prefState.sampleColor.getResource());
	    editTextSample.setFont(ftListener.prefState.sampleFont.getResource());

	    // All three states draw on the same sample, so font, foreground and background changes
	    // show together.
	    ftListener.prefState.sample = editTextSample;
	    fgListener.prefState.sample = editTextSample;
	    bgListener.prefState.sample = editTextSample;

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

	    // Disposing the sample frees the font and both colours held by the states.
	    editTextSample.addDisposeListener(
	    		new EditDispose(ftListener.prefState.sampleFont,
	    				fgListener.prefState.sampleColor,
	    				bgListener.prefState.sampleColor));
	    
	    fontButton.addSelectionListener(ftListener);
	    fgButton.addSelectionListener(fgListener);
	    bgButton.addSelectionListener(bgListener);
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
        groupFont = new FontResource(_display, fontData[0]);
        group.setFont(groupFont.getResource());
        group.addDisposeListener(new FontDisposeListener(groupFont));

        // Set layout manager for group
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        group.setLayout(gl);

        // Create row of buttons (i.e. fg and bg colors)
        Composite editTextColors = new Composite(group, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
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
        // Both states draw on this sample, so the pair is previewed together.
        fgListener.prefState.sample = editTextSample;
        bgListener.prefState.sample = editTextSample;
        
        class EditDispose implements DisposeListener {
            public ColorResource fg;
            public ColorResource bg;

            public EditDispose(ColorResource fg_, ColorResource bg_) {
                fg = fg_;
                bg = bg_;
            }

            @Override
            public void widgetDisposed (DisposeEvent event) {
                // Both colour resources are freed with the sample.
                fg.dispose();
                bg.dispose();
            }
        }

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
        // The sample is created before the buttons, so each listener's state can be pointed at it
        // as its button is added.
        editTextSample.setText("*** SAMPLE TEXT ***");

        // Let's see if we need to create a font type button
        
        if (ftListener != null) {
            myButton = new Button(editTextColors, SWT.PUSH);
            myButton.setText("Font Type");
            myButton.addSelectionListener(ftListener);
            ftListener.prefState.sample = editTextSample;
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

        // When rButton is given, a check box spanning both columns is added and returned through
        // rButton[0]; the caller attaches its listener.
        if (rButton != null) {

            Composite checkArea = new Composite(group, SWT.NONE);
            RowLayout rl = new RowLayout ();
            rl.pack = true;
            rl.type = SWT.HORIZONTAL;
            checkArea.setLayout(rl);

            // Check box area spans both columns
            GridData gridData = new GridData();
            gridData.horizontalSpan = 2;
            checkArea.setLayoutData(gridData);

            Button checkBox = new Button(checkArea, SWT.CHECK);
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

	/**
	 * Builds the Fonts page: a heading, a separator and a scrolled area with one group per screen
	 * element. Each group's states are registered in _prefWinSettings.
	 */
	private void createFontSettings(boolean visible) {
		_fontSettings = new Composite(_workArea, SWT.NONE);
		
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		_fontSettings.setLayout(form);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		_fontSettings.setLayoutData(data);
		
		Label label = new Label(_fontSettings, SWT.LEFT);
		label.setText("Font Settings");
		
		Font font = label.getFont();
		FontData[] fontData = font.getFontData();
		
		for (int ii=0; ii < fontData.length; ii++) {
			fontData[ii].setHeight(14);
			fontData[ii].setStyle(SWT.BOLD);
		}
		
		// Only the first FontData, at 14 point bold, becomes the heading font.
		_labelFont1 = new FontResource(_display, fontData[0]);
		_labelFont1.setId("_labelFont");
		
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
		// The scrolled area starts 16 pixels below the separator and fills the rest of the page.
		data3.top = new FormAttachment(sep, 16, SWT.BOTTOM); 
		data3.left = new FormAttachment(0, 0);
		data3.right = new FormAttachment(100, 0);
		data3.bottom = new FormAttachment(100, 0);
		sContainer.setLayoutData(data3);
		
		ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.V_SCROLL|SWT.H_SCROLL);
		sc.setShowFocusedControl(true);
		
		// ResizeIt keeps the ScrolledComposite as big as its container.
		sContainer.addListener(SWT.Resize, new ResizeIt(sc, "Font Settings"));
		
		Composite presentation = new Composite(sc, SWT.NONE);
		_fontCompColors = presentation;
		
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		presentation.setLayout(gl);

		BgTColorChangeListener textBcListener = null;
		
		// The text foreground is also applied to the line number and column field foregrounds.
		String[] fgKey = new String[3];
		fgKey[0] = _editorProps.colorNames.fg;
		fgKey[1] = _editorProps.colorNames.lineNumFg;
		fgKey[2] = _editorProps.colorNames.colsFieldFg;
		
		// One background pick updates six entries: text, line number, column field, text area, the
		// entry named by setTextAreaBgColorName, and the comment line.
		String[] bgKey = new String[6];
		bgKey[0] = _editorProps.colorNames.bg;
		bgKey[1] = _editorProps.colorNames.lineNumBg;
		bgKey[2] =_editorProps.colorNames.colsFieldBg;
		bgKey[3] = _editorProps.colorNames.textAreaBg;
		bgKey[4] = _editorProps.setTextAreaBgColorName;
		bgKey[5] = _editorProps.colorNames.commentLineBg;

		String[] textKey = new String[1];
		textKey[0] = _editorProps.fontNames.text;
		
		FontChangeListener tcl = new FontChangeListener();
		FgColorChangeListener fgl = new FgColorChangeListener();
		BgTColorChangeListener bgl = new BgTColorChangeListener();
		textBcListener = bgl;
		
		fgl.prefState = new StateDataFC("");
		fgl.prefState.keys = fgKey;
		// Each state is registered once, under the first key of its list; apply reaches the other
		// keys.
		_prefWinSettings.put(fgKey[0], fgl.prefState);
			
		// The dependent states are created empty here; their keys are filled in when their own
		// items are built below.
		bgl.setStateData(new StateDataBC(""));
		bgl.getStateData().keys = bgKey;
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
		
		// The cursor item reuses the text background listener's states, so a text background
		// change also shows on the cursor item.
		fgl1.prefState = textBcListener.cursorPosFgState;
		fgl1.prefState.keys = fgKey1;
		_prefWinSettings.put(fgKey1[0], fgl1.prefState);
		bgl1.prefState = textBcListener.cursorPosBgState;
		bgl1.prefState.keys = bgKey1;
		_prefWinSettings.put(bgKey1[0], bgl1.prefState);
		
		Button[] checkButton = new Button[1];
		
		
		// A null font listener gives this item colour buttons and an Enabled check box only.
		createGenericFontItem(presentation, "Cursor Position Indicator Color", null , fgl1, bgl1, "Enabled", checkButton);

		LinePosHiLightListener slist = new LinePosHiLightListener();

		// The box returned in checkButton[0] drives linePosHiLight.
		checkButton[0].addSelectionListener(slist);

		String key = _editorProps.linePosHiLightName;

		LinePosHiLightCheckData stateData = new LinePosHiLightCheckData("", checkButton[0]);

		slist.checkState = stateData;

		_prefWinSettings.put(key, stateData);

		
		String[] fgKey2 = new String[1];
		fgKey2[0] = _editorProps.colorNames.hiLightFg;
		
		String[] bgKey2 = new String[1];
		bgKey2[0] = _editorProps.colorNames.hiLightBg;
			
		FgColorChangeListener fgl2 = new FgColorChangeListener();
		BgHColorChangeListener bgl2 = new BgHColorChangeListener ();
		
		// Selected text uses the highlight states of the text background listener, and
		// bgl2.fgState points at the foreground state, so a background pick recomputes it.
		fgl2.prefState = textBcListener.hiLightFgState;
		fgl2.prefState.keys = fgKey2;
		_prefWinSettings.put(fgKey2[0], fgl2.prefState);
		bgl2.setStateData(textBcListener.hiLightBgState);
		bgl2.getStateData().keys = bgKey2;
		bgl2.fgState = fgl2.prefState;
		// bgl2.prefState is the same object that setStateData set.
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
		
		String[] fgKey6 = new String[2];
		fgKey6[0] = _editorProps.colorNames.codeBoundaryFg;
		// The second key is the code boundary style, so a colour change here also flags the style
		// entry.
		fgKey6[1] = _editorProps.codeBoundaryStyleName;
		
		String[] bgKey6 = new String[2];
		bgKey6[0] = _editorProps.colorNames.codeBoundaryBg;
		bgKey6[1] = _editorProps.codeBoundaryStyleName;
			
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
		textKey1[0] = _editorProps.fontNames.info;
		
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
		textKey2[0] = _editorProps.fontNames.fileInfo;
		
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
		textKey3[0] = _editorProps.fontNames.message;

		String[] textKey21 = new String[1];
		textKey21[0] = _editorProps.fontNames.msgLabel;
		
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
		// Message box font: the second state receives the bold variant for the message label font.
		tcl3.prefState2 = new StateDataFT2("");
		tcl3.prefState2.keys = textKey21;
		_prefWinSettings.put(textKey21[0], tcl3.prefState2);
		
		createCompColorsItem(presentation, "Message Box Font", tcl3, fgl9, bgl9);

		
		String[] fgKey10 = new String[1];
		fgKey10[0] = _editorProps.colorNames.commandFg;
		
		String[] bgKey10 = new String[1];
		bgKey10[0] = _editorProps.colorNames.commandBg;
		
		String[] textKey4 = new String[1];
		textKey4[0] = _editorProps.fontNames.command;

		String[] textKey22 = new String[1];
		textKey22[0] = _editorProps.fontNames.cmdLabel;
		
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
		// Command box font: the second state receives the bold variant for the command label font.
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
		
		// The comment line background has no button of its own; its state is the text background
		// listener's and changes only through it.
		textBcListener.commentLineBgState.keys = bgKey11;
		_prefWinSettings.put(bgKey11[0], textBcListener.commentLineBgState);

		// Empty check label and null rButton: no check box.
		createGenericFontItem(presentation, "Comment Line Color", null, fgl11, null, "", null);
	
		// Set after the item exists, because createGenericFontItem assigns the sample; the
		// background then paints the same label as the foreground.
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
	
		// Same sharing of the sample for the line command background.
		textBcListener.lineCommandBgState.sample = fgl12.prefState.sample;
		
		
		// The content is sized to its preferred size before it goes into the ScrolledComposite,
		// which scrolls it.
		presentation.setSize (presentation.computeSize (SWT.DEFAULT, SWT.DEFAULT, true));
		
		sc.setContent(presentation);
		// Size taken by the scroll bars and borders around the client area.
		_trim.x = sc.getSize().x - sc.getClientArea().width;
		_trim.y = sc.getSize().y - sc.getClientArea().height;	
		_fontSettings.setVisible(visible);
	}

	/**
	 * Builds the General page: size fields, code boundary and auto save groups, check boxes and
	 * debug settings. The log viewer gets only the size fields and part of the boxes.
	 */
	private void createGeneralSettings(boolean visible) {
		_genSettings = new Composite(_workArea, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		_genSettings.setLayout(form);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		_genSettings.setLayoutData(data);

		Label label = new Label(_genSettings, SWT.LEFT);
		label.setText("General Settings");

		// Copy of the Fonts heading font, so _labelFont1 must already exist; it is freed with this
		// label.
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
		data3.top = new FormAttachment(sep, 16, SWT.BOTTOM);
		data3.left = new FormAttachment(0, 0);
		data3.right = new FormAttachment(100, 0);
		data3.bottom = new FormAttachment(100, 0);
		sContainer.setLayoutData(data3);

		ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.V_SCROLL
				| SWT.H_SCROLL);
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

		// Each size row is a label with a smaller restart note under it and a text field to its
		// right.
		Label recLenLabel = new Label(secondRow, SWT.RIGHT);
		
		recLenLabel.setText("Maximum Record Length (columns)");

		String restartStr = "** Requires a restart";
		
		Label recLenLabel2 = new Label(secondRow, SWT.RIGHT);
		// The restart note is one point smaller and in normal style.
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

		// The GC only supplies the font metrics and is disposed at once.
		GC gc = new GC(recLenText);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();

		// Width hint of eight average characters; with 7 pixel characters the hint is 56.
		Point sz = recLenText.computeSize(fm.getAverageCharWidth() * 8, SWT.DEFAULT,
				true);
		// The right edge is set from recLenLabel's right edge plus 4 and the computed width.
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
		// The width and height fields align to recLenLabel's right edge too, so the three fields
		// form one column.
		data8.left = new FormAttachment(recLenLabel, 0, SWT.RIGHT);
		data8.top = new FormAttachment(startWidthLabel, 0, SWT.TOP);

		GC gc1 = new GC(startWidthText);
		FontMetrics fm1 = gc1.getFontMetrics();
		gc1.dispose();

		Point sz1 = startWidthText.computeSize(
				fm1.getAverageCharWidth() * 8, SWT.DEFAULT, true);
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
				fm2.getAverageCharWidth() * 8, SWT.DEFAULT, true);
		data11.right = new FormAttachment(recLenLabel, 4 + sz2.x, SWT.RIGHT);

		startHeightText.setLayoutData(data11);

		FormData data12 = new FormData();
		data12.top = new FormAttachment(startHeightLabel, 0, SWT.BOTTOM);
		data12.left = new FormAttachment(0, 0);
		startHeightLabel2.setLayoutData(data12);

		// Log viewer mode skips the code boundary group, and its fields then stay null.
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
			// The boxes start from the editor's current style array: index 0 is italic, index 1 is
			// bold.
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
			
			// One listener reads both buttons, so either checkbox can update the two entries.
			CodeBStyleListener codeBStyleListener = new CodeBStyleListener(
					_editorProps.codeBoundaryStyle, codeBoundItalicButton,
					codeBoundBoldButton);
			codeBoundItalicButton.addSelectionListener(codeBStyleListener);
			codeBoundBoldButton.addSelectionListener(codeBStyleListener);

			FormData data13 = new FormData();
			data13.top = new FormAttachment(0, 0);
			data13.left = new FormAttachment(0, 0);
			leftLimitLabel.setLayoutData(data13);

			FormData data14 = new FormData();
			// Both limit fields align to the right edge of rightLimitLabel.
			data14.left = new FormAttachment(rightLimitLabel, 0, SWT.RIGHT);
			data14.top = new FormAttachment(leftLimitLabel, 0, SWT.TOP);

			GC gc3 = new GC(leftLimitText);
			FontMetrics fm3 = gc3.getFontMetrics();
			gc3.dispose();

			Point sz3 = leftLimitText.computeSize(fm3.getAverageCharWidth() * 8,
					SWT.DEFAULT, true);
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
					fm4.getAverageCharWidth() * 8, SWT.DEFAULT, true);
			data16.right = new FormAttachment(rightLimitLabel, 4 + sz4.x,
					SWT.RIGHT);

			rightLimitText.setLayoutData(data16);

			FormData data17 = new FormData();
			data17.top = new FormAttachment(leftLimitText, 0, SWT.TOP);
			data17.left = new FormAttachment(leftLimitText, 0, SWT.RIGHT);
			// The italic box sits to the right of the left limit field, and the bold box to the
			// right of the right limit field.
			codeBoundItalicButton.setLayoutData(data17);
			
			FormData data18 = new FormData();
			data18.top = new FormAttachment(rightLimitText, 0, SWT.TOP);
			data18.left = new FormAttachment(rightLimitText, 0, SWT.RIGHT);
			codeBoundBoldButton.setLayoutData(data18);

			// Each listener registers its state in _prefWinSettings in its constructor.
			leftLimitTextField = new TextField(leftLimitText);
			LeftLimitListener leftLimitListener = new LeftLimitListener(
					leftLimitTextField);
			leftLimitText.addSelectionListener(leftLimitListener);
			
			rightLimitTextField = new TextField(rightLimitText);
			RightLimitListener rightLimitListener = new RightLimitListener(
					rightLimitTextField);
			rightLimitText.addSelectionListener(rightLimitListener);
			
			// Added to textFieldList, so doApply flushes any pending edit.
			textFieldList.add(leftLimitTextField);
			textFieldList.add(rightLimitTextField);

			leftLimitText.addModifyListener(new ModifyListener() {
				// The first modify event is ignored: initAllInterfaceValues fills the field with
				// setText, which raises one, and that must not count as a user edit.
				private boolean firstTime = true;

				public void modifyText(ModifyEvent event) {
					_outLog.println("leftLimitText::modifyText:: ENTER");
					if (firstTime) {
						firstTime = false;
					} else {
						leftLimitTextField.setModified(true);
						// Marks both the field and its _limits slot, so getTextFieldIntParams
						// re-parses it and doApply flushes it.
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

			// In IDE mode both limit fields are disabled.
			if (_editor.getIDEMode()) {
				leftLimitText.setEnabled(false);
				rightLimitText.setEnabled(false);
			}
		}

		recLenTextField = new TextField(recLenText);
		RecLenListener rll = new RecLenListener(recLenTextField);
		recLenText.addSelectionListener(rll);
		// The record length field is disabled, as is the width field below; only the height can be
		// typed.
		recLenText.setEnabled(false);
		

		startWidthTextField = new TextField(startWidthText);
		StartWidthListener swl = new StartWidthListener(startWidthTextField);
		startWidthText.addSelectionListener(swl);

		startHeightTextField = new TextField(startHeightText);
		StartHeightListener startHeightListener = new StartHeightListener(
				startHeightTextField);
		startHeightText.addSelectionListener(startHeightListener);
		startWidthText.setEnabled(false);
		
		
		textFieldList.add(recLenTextField);
		textFieldList.add(startWidthTextField);		
		textFieldList.add(startHeightTextField);

		// Same first-event rule as the limit fields.
		recLenText.addModifyListener(new ModifyListener() {
			private boolean firstTime = true;

			public void modifyText(ModifyEvent event) {
				_outLog.println("recLenText::modifyText:: ENTER");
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

		// The auto save group is left out for the log viewer.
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
				// The enable box's state is registered under autoSaveEnable.
				String key = "autoSaveEnable";
				AutoSaveEnableCheckData stateData = new AutoSaveEnableCheckData(
						"", button);
				((AutoSaveEnableListener) slist).checkState = stateData;
				_prefWinSettings.put(key, stateData);

				Text autoSaveFreqText = new Text(autoSaveComp, SWT.BORDER | SWT.SINGLE);

				// "WWWW" sizes the field for four wide characters; initAllInterfaceValues replaces
				// the text afterwards.
				autoSaveFreqText.setText("WWWW");
				Point sz3 = autoSaveFreqText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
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
				sz3 = autoSaveNFText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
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

				// Placement: the enable box on top, then the frequency label with its field to the
				// right, then the file count label and field below the frequency field.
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
				data17.top = new FormAttachment(midRight, 0, SWT.BOTTOM);
				data17.left = new FormAttachment(midLeft, 0, SWT.LEFT);
				botLeft.setLayoutData(data17);

				FormData data18 = new FormData();
				data18.top = new FormAttachment(midRight, 0, SWT.BOTTOM);
				data18.left = new FormAttachment(midLeft, 0, SWT.RIGHT);
				botRight.setLayoutData(data18);

			}
		}

		// Miscellaneous group. Each addRow method adds one check box spanning both columns, with
		// its listener and registered state.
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
				Point sz = autoSaveFreqText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				autoSaveFreqText.setSize(sz);

				Label label = new Label(container, SWT.LEFT);
				label.setText("Auto Save Frequency [Seconds]");
				FontResource lfont = null;
				FontData fontData[] = label.getFont().getFontData();
				for (int ii = 0; ii < fontData.length; ii++) {
					fontData[ii].setStyle(SWT.BOLD);
				}
				lfont = new FontResource(_display, fontData[0]);
				label.setFont(lfont.getResource());
				label.addDisposeListener(new FontDisposeListener(lfont));
				label.setSize(label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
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
				Point sz = autoSaveNFText.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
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
				label.setSize(label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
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

		// Rows added here: the save dialog box (not for the log viewer), column position, simple
		// indentation (not for the log viewer) and rectangular caret.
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
			// Debug group: an enable box, a level combo from 0 to 5 and a compare box, all sharing
			// one DebugEnableListener.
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
					// Level 0 is preselected until initAllInterfaceValues selects the stored
					// level.
					levelCombo.select(0);

					Point sz = levelCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
					levelCombo.setSize(sz);

					Button button2 = new Button(group, SWT.CHECK);
					button2.setText("Compare Buffers after Code Validation");
					GridData gridData1 = new GridData();
					gridData1.horizontalSpan = 2;
					button2.setLayoutData(gridData1);

					group.layout(true);

					DebugEnableListener slist;
					slist = new DebugEnableListener();
					button.addSelectionListener(slist);
					// All three controls share the listener, so any change re-applies the whole
					// set.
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

		presentation.setSize(presentation.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		sc.setContent(presentation);

		_genSettings.setVisible(visible);
	}

    /**
     * Builds the Keyboard page frame: a heading, a separator and an empty two-column scrolled
     * area; no states are registered for it.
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
        data2.top   = new FormAttachment(label, 0, SWT.BOTTOM);
        data2.left  = new FormAttachment(0    ,  0);
        data2.right = new FormAttachment(100  ,  0);
        sep.setLayoutData(data2);

        Composite sContainer = new Composite(_keybSettings, SWT.NONE);
        FormData data3 = new FormData();
        data3.top    = new FormAttachment(sep  , 0, SWT.BOTTOM);
        data3.left   = new FormAttachment(0  ,  0);
        data3.right  = new FormAttachment(100,  0);
        data3.bottom = new FormAttachment(100,  0);
        sContainer.setLayoutData(data3);

        ScrolledComposite sc = new ScrolledComposite(sContainer, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setShowFocusedControl(true);
        sContainer.addListener(SWT.Resize, new ResizeIt(sc, "Font Settings"));

        Composite presentation = new Composite(sc, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        presentation.setLayout(gl);

        _keybSettings.setVisible(visible);
        return;
    }

    /**
     * Replaces the style of every FontData and gives the control a new font that is freed with it;
     * SWT.BOLD turns group titles bold.
     */
    private void changeFontStyle(Control label, int style) {
        FontResource lfont = null;
        FontData[] fontData = label.getFont().getFontData();
        for (int ii=0; ii<fontData.length; ii++) {
            fontData[ii].setStyle(style);
        }
        lfont = new FontResource(_display, fontData);
        label.setFont(lfont.getResource());
        label.addDisposeListener( new FontDisposeListener(lfont) );
    }

    /**
     * Also shifts the height: -1 turns a 10 point font into 9 point.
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
     * Re-parses each numeric field marked modified, in a fixed order, and stops at the first that
     * fails. The mark is cleared before parsing and restored by verifyIntTextField on failure.
     */
    private boolean getTextFieldIntParams(){
      _outLog.println("getTextFieldIntParams:: ENTER");
      boolean result = true;

      // If recLen and leftLimit are marked and leftLimit holds "abc", recLen is parsed and
      // cleared, then leftLimit warns and stays marked, and false is returned before the right
      // limit is checked.
      if (_limits.recLen.mod) {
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
     * ifield.val changes only on a successful parse. On null text or a bad number the method
     * warns, marks both the field and the slot modified, and returns false.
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
     * Runs Job under StartThreadWithProgress; the job reaches widgets and settings only inside
     * _display.syncExec.
     */
    public void doApply() {
        class Job implements Runnable{
          @Override
          public void run() {
            _outLog.println("AppSettingsWindow::doApply:: ENTER");
            FileOutputStream fos       = null;
            boolean          lockAcquired = false;
            try {
                // The editor lock is taken first and held through the whole save; a BusyException
                // lands in the catch below with a retry warning.
                _editor.acquireLockWithTimeout(5000);  // Try to Acquire Lock
                lockAcquired = true;
                /* next get any TextFields that were marked as modified... */
                for (FieldInterface elem : textFieldList) {
                    if ( elem.getModified() ) {
                        elem.setModified(false);
                        final FieldInterface syncElem = elem;
                        _display.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                syncElem.getWidget().notifyListeners(SWT.Selection,new Event());
                            }
                        });
                        // The return passes through the finally blocks, so the editor lock is
                        // still released.
                        if (elem.getModified()) return;
                    }
                }

                _display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        _appSettings.commitAdditions();
                    }
                });

                // The AppContext lock is held while the other instances are updated, the settings
                // applied and the file written; the inner finally releases it.
                AppContext.acquireLockWithWait();
                try {
                    if ( !_editor.getGuiLogViewer() ) {
                        // Other editor instances are updated only outside log viewer mode.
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
                    // The preference file is replaced on each save and closed in the outer
                    // finally.
                    fos = new FileOutputStream(_dstPath);

                    BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(fos) );

                    _appSettings.writeSettings(bw);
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
                    // Only when the editor lock was taken: the buttons are reset and the editor is
                    // laid out again on the UI thread, and the lock is released even if that
                    // throws.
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
     * Pushes each modified live entry to every other editor instance, by key and temporary value,
     * then commits and applies them there.
     */
    public void applyToAllEditorInstances() {
        final String prefixStr = "AppSettingsWindow::applyToAllEditorInstances:: ";
        _outLog.println("AppSettingsWindow::applyToAllEditorInstances:: ENTER");
        PelmeLor[] editorInstances = AppContext.getControlInstance();
        int instanceId = _editor.getInstanceId();
        int ii=0;
        for ( final PelmeLor instance : editorInstances ) {
            // The array position is matched against this editor's instance id. With id 1 in an
            // array of three, instances 0 and 2 are updated; null slots are skipped.
            if ( ii == instanceId ) {
                ii++;
            } else {
                ii++;
                if (instance != null) {
                    final AppSettings iSettings = instance.getAppSettings();
                    TreeMap<String, SysPrefData> map = _appSettings.getTree();
                    for (Map.Entry<String, SysPrefData> entry : map.entrySet()) {
                        if (entry.getValue().isModified() == true) {
                            iSettings.scheduleChange(entry.getKey(), entry.getValue().getTempData());
                        }
                    }
                    iSettings.commitUpdates();
                    _display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Applied inside syncExec, like the other settings changes in doApply.
                            iSettings.applyAllIfModified();
                        }
                    });
                }
            }
        }
        _outLog.println("AppSettingsWindow::applyToAllEditorInstances:: EXIT");
        return;
    }
}    //  End class AppSettingsWindow
