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

//  ---------------------------------------------------------------------------------------
public class AppSettingsWindow {
//  ********************************************************************************************
    static final String    _classStr = "AppSettingsWindow";
//  +
//  -----------------------------------------------------------------------------------------

//  Current state infos and application parameters (preference):
//  -----------------------------------------------------------------------------------------
    private Display _display;
    private Shell _parent;
    private PelmeLor _editor;
    private AppContext _appContext;
    private Logger _outLog;
    private Logger _errLog;
    private AppSettings _appSettings;
    private EditorProperties _editorProps;
    private AppSettings _prefWinSettings;
    private Shell _shell;
//  -----------------------------------------------------------------------------------------

//  Top level GUI elements:
//  -----------------------------------------------------------------------------------------
    private Composite _selectionArea;
    private Composite _workArea;
    private Composite _buttonArea;
    private Button _selFontButton;
    private Button _selKeyButton;
    private Button _selGenButton;
    private Button _applyButton;
    private Button _cancelButton;
    private Button _undoLastButton;
    private Button _redoLastButton;
    private Image _selFontImg;
    private Image _selKeyImg;
    private Image _selGenImg;
    private Composite _fontSettings;
    private Composite _keybSettings;
    private Composite _genSettings;
    private Composite _fontCompColors;
    private Point _trim;
    private FontResource _labelFont1;   
    private FontResource _labelFont2;
    private FontResource _labelFont3;
    private ColorResource _selOnColor;
    private ColorResource _selOffColor;
    private int _maxRecLen;
    private int _maxStartWidth;
    private int _maxStartHeight;
    /**
     * Static, so this counter is shared by all instances of the window.
     */
    static int  fontId=0;
    String _dstPath;
    TextField recLenTextField;
    TextField startHeightTextField;
    TextField startWidthTextField;
    TextField leftLimitTextField;
    TextField rightLimitTextField;
    TextField autoSaveFreqTextField;
    TextField autoSaveNFTextField;
    ComboField debugLevelField;
    private boolean _isClosed;
    TextFieldIntParams _limits;
    /**
     * Holds the input fields as FieldInterface so that text and combo fields can be handled alike.
     */
    LinkedList<FieldInterface> textFieldList;
//  ----------------------------------------------------------------------------------------- 

//  Input fields
//  -----------------------------------------------------------------------------------------
    private interface FieldInterface {
        Widget getWidget();
        void setModified(boolean p0);
        boolean getModified();
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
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
    private class FontDisposeListener implements DisposeListener {
        public FontResource font;
        FontDisposeListener(FontResource font_) { font=font_; }
        @Override
        public void widgetDisposed(DisposeEvent event) { font.dispose(); }
    }
//  -----------------------------------------------------------------------------------------

//  -----------------------------------------------------------------------------------------
    class ColorDisposeListener implements DisposeListener {
        public ColorResource color;
        public ColorDisposeListener(ColorResource color_) { color=color_; }
        @Override
        public void widgetDisposed(DisposeEvent event) { color.dispose(); }
    }
//  -----------------------------------------------------------------------------------------


    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class FgColorChangeListener extends SelectionAdapterRExcept {
        StateDataFC prefState;
        public FgColorChangeListener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            ColorDialog fd = new ColorDialog(_shell);
            RGB rgb = fd.open();
            // The dialog returns null when cancelled, and then no state is touched.
            if(rgb != null){
                // Each channel from RGB lies in 0..255. The array order is red, green, blue.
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
                // Buttons are refreshed only after the state has been applied and its modified
                // flag cleared, so they reflect the committed settings.
                _prefWinSettings.printAllStates();
                enableButtons();
            }
        }
    }
//  ---------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  ---------------------------------------------------------------------------------------
    private class LineCommandChangeListener extends FgColorChangeListener {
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
        public StateDataBC getStateData() { return prefState; }
        public void setStateData(StateDataBC sd) { prefState=sd; }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgTColorChangeListener extends BgColorChangeListener {
        public  StateDataFC hiLightFgState;
        public  StateDataBC hiLightBgState;
        public  StateDataFC cursorPosFgState;
        public  StateDataBC cursorPosBgState;
        public  StateDataBC lineCommandBgState;
        public  StateDataBC commentLineBgState;

        public BgTColorChangeListener() { super(); }
        /**
         * Every one of the six extra states must be supplied here. run dereferences each of them
         * without a null check, and the no-argument constructor leaves them null.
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
            // This local takes the text background state passed to the constructor through
            // getStateData. It hides the prefState field of the parent class.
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
                // toHexString does not zero-pad, so a channel of 0x0A is logged as "a".
                _outLog.println("BgTColorChangeListener:: val:: "+
                                          "red="+Integer.toHexString(val[0])+"  green="+Integer.toHexString(val[1])+
                                          "   blue="+Integer.toHexString(val[2]));
                hiLightBgState.values = new int[3];
                // XOR with 0xFF inverts each 8-bit channel, so the selected-text background is the
                // complement of the new text background. For example red 0x20, green 0x80, blue
                // 0xF0 gives 0xDF, 0x7F, 0x0F.
                hiLightBgState.values[0] = val[0]^0xFF;
                hiLightBgState.values[1] = val[1]^0xFF;
                hiLightBgState.values[2] = val[2]^0xFF;
                _outLog.println("BgTColorChangeListener:: hiLightBgState.values:: "+
                                          "red="+Integer.toHexString(hiLightBgState.values[0])+"  green="+Integer.toHexString(hiLightBgState.values[1])+
                                          "   blue="+Integer.toHexString(hiLightBgState.values[2]));
                hiLightBgState.setModified(true);

                hiLightFgState.values = new int[3];
                // Inverting the inverted value gives back the text background, so the
                // selected-text foreground always equals the new text background. In the example
                // it returns to 0x20, 0x80, 0xF0.
                hiLightFgState.values[0] = hiLightBgState.values[0]^0xFF;
                hiLightFgState.values[1] = hiLightBgState.values[1]^0xFF;
                hiLightFgState.values[2] = hiLightBgState.values[2]^0xFF;
                hiLightFgState.setModified(true);
                
                // Each derived state gets its own new array rather than a reference to val.
                // prefState already holds val itself, and a later change to one array would
                // otherwise show up in several states.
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
                
                // All new values and modified flags must be in place before this commit. Each
                // state is then finished with the same three steps in order: setInterfaceValues,
                // apply, then setModified(false).
                _prefWinSettings.commitInsertAfters();  //  method takes values from the insertAfters and copies
                                                        //  the newer values (TextData performs that).
                //  Actualize the TextData values (render a temporaryValue obsolete):
                prefState.setInterfaceValues(); //  renew data.temporaryValue from data.resources
                prefState.apply();  //  Apply the resource based on temporaryValue, and copy the temporaryValue into all stateOrig(s).
                prefState.setModified(false);
                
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
                // The popup is created only after all states are applied, so the user checks
                // colors that are already in effect.
                WarningPopup warningPopUp = new WarningPopup(_shell,msg);
            }
        }
    }
//  -----------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
//  -----------------------------------------------------------------------------------------
    private class BgHColorChangeListener extends BgColorChangeListener {
        public StateDataFC fgState;
        public BgHColorChangeListener () { super(); }
        /**
         * fgState must be non-null, because run writes to it without a check.
         */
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
                // The foreground is the channel-wise complement of the chosen background. For
                // example 0x30, 0x80, 0xFF gives 0xCF, 0x7F, 0x00.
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
                // The value and the modified flag must be set before this commit so that the new
                // value is included.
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
        public StateDataFT   prefState;
        public StateDataFT2  prefState2;
        public FontChangeListener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            // Nothing happens without keys, and the dialog is not even opened. The bold state
            // prefState2 is optional, but when it is present its keys must be set too.
            if(prefState.keys==null) return;
            if(prefState2 != null) { if(prefState2.keys==null) return; }
            FontDialog fd = new FontDialog(_shell,0,_editor.getPrefDir());
            // keys must hold at least one entry, and the first one must map to a TextData. A
            // missing entry or an entry of another type fails here.
            TextData tdata = (TextData )_appSettings.get(prefState.keys[0]);
            // With no resource loaded the dialog opens on its own defaults. Otherwise it is
            // preselected with the font currently in use.
            if(tdata.resources.size() > 0){
                _outLog.println(_classStr+"::FontChangeListener:: tdata="+tdata.get());
                fd.setFontList(tdata.resources.getFirst().getResource().getFontData());
            }
            FontData fontData = fd.open();
            FontData[] fdata = fd.getFontList();
            // A cancelled dialog or an empty font list leaves every setting untouched.
            if(fontData != null && fdata != null && fdata.length > 0){
                String fontName = FontResource.toString(fdata);//  Get its name+height+style
                prefState.setTemporaryValue(fontName);      //  Copy that name into data.temporaryValue
                if(prefState2 != null) {
                    //  The second font is the bold variant of the selected font.
                    for( FontData elem : fdata ){
                        // OR-ing in SWT.BOLD keeps any other style bits such as italic. This
                        // changes the FontData objects in fdata in place. That is why the plain
                        // font name is taken from fdata before this loop, and changing that order
                        // would make both states bold.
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
                // The bold state is applied without setInterfaceValues. Its apply pushes the name
                // stored by setTemporaryValue straight into the TextData entries.
                if(prefState2 != null) {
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
        public StateDataFT   prefState;
        public StateDataFT2  prefState2;
        public FontChange2Listener() { super(_editor); }
        @Override
        public void run(SelectionEvent event) {
            if(prefState.keys==null) return;
            if(prefState2 != null) {if(prefState2.keys==null) return;}
            FontDialog fd = new FontDialog(_shell,0,_editor.getPrefDir());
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
        public String[]      keys;
        /**
         * Holds one font name in the inherited data field and forwards it to every TextData named
         * by keys.
         */
        public StateDataFT2 (String data_) { super(data_,0,false,1); }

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
                TextData data=(TextData)_appSettings.get(keys[ii]);
                if(data != null) data.setTemporaryValue(this.data);
            }
        }
    }
//  *****************************************************************************

}    //  End class AppSettingsWindow
