/*
 * Shows text lines in a hex view inside its own SWT shell, with the text taken either from a file
 * (openFile) or from a caller's string list (openArray), and hands back a result once the user
 * saves or cancels. Both entry points fill parallel lists of working, pristine, display and
 * line-number text through loadFromFile or loadFromArray. commonOpen then builds the widgets with
 * createContents and loadText2 and runs its own event loop until the shell is disposed. A command
 * combo with a persistent history offers a reset command that copies the pristine rows back over
 * the working rows. Saving goes through saveToFile or saveToArray, chosen by the input kind, and
 * disposing the shell frees the fonts and image that setColors created.
 */
package screens;

import dialogues.DialogArea;
import dialogues.NewFileDialog;

import fileManagers.BufferedStreamIo;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.HexLineFormat;
import miraTro.HexLineObject;

import run.CursorShape;
import run.Install;
import run.ParseEztString;
import run.ProgressLoopFlag;
import run.TroubleWidget;

import runWithProgress.ProgressWait2c;

/**
 * Hex editor / hex browser screen.
 *
 */
public
class
HexInterfaceScreen2 extends Dialog
{
static public char horizontal_tab = '\t';
/**
 * loadFromFile replaces line_feed and crt with spaces in each character row, because rows are
 * joined with "\n" into one multi-line string and a raw CR or LF would split a row in two.
 */
static public char line_feed = '\n';
static public char crt = 0X0D;
static public char stx = 0X02;
static public char etx = 0X03;
static public char superscript = 0X90;
static public char postscript  = 0X80;

private static final String fontName    = "Courier new";
private static final int fontHeight     = 10;
private static final int fontSize       = 11;

private static final int gap            = 0;
/**
 * Row limit for list input: loadFromArray stops once sourceArray holds more than
 * max_screen_lines*inner_loop entries, and maximumError prints this value.
 */
private static       int max_screen_lines = 0x2000;
/**
 * Stride through the row lists and group size for the position arithmetic in saveScreenLine,
 * processArrow and processTab. It is never reassigned, so it stays 1 and every index maps to
 * itself (i/inner_loop == i).
 */
private              int inner_loop  = 1;
/**
 * Chooses the direction in processTab: true moves to the previous line, false to the next.
 */
private              boolean shifton = false;
/**
 * Gates the save button and the return values of openFile and openArray. The reset command clears
 * it.
 */
private              boolean updated = false;
/**
 * Set by openFile and cleared by openArray. The save button reads it to choose between saveToFile
 * and saveToArray.
 */
private              boolean fileIsInput = false;
/**
 * Target chosen in saveToFile. openFile returns it only when the user accepted and something was
 * updated.
 */
private              File finalPath    = null;
/**
 * Chooses the "Hex Editor" or "Hex Browser" title and decides whether verifyKeyEvent lets
 * hex-digit keystrokes through.
 */
private              boolean allow_updates = false;
private              boolean allow_8bits = false;

private static final String buttonFontName     = "Arial";
private static final int buttonFontSize        = 11;

/**
 * myLines.get(i) and myNumbs.get(i) always describe the same display row, because loadText2 adds
 * both at the same index.
 */
private ArrayList<StyledText> myLines;    // list of lines.
private ArrayList<StyledText> myNumbs;    // list of line numbers.
private HistoryFileManager    historyManager;

private Font buttonFont;
/**
 * These come from Display.getSystemColor, so the display owns them and disposeResources does not
 * dispose them.
 */
private static Color white;
private static Color black;
private static Color green;
private static Color blue;
private static Color red;
private static Color magenta;

private Font defaultFont;
private Image _image;

private final Display display;
private final Shell shell;

/**
 * Return value of commonOpen. The save button sets it to true even when the save is then refused
 * for lack of changes, and cancel sets it to false.
 */
private              boolean accepted = false;
private              String inputFile;
/**
 * Working rows: edits and the reset command write here, and saveToFile and saveToArray read from
 * here.
 */
private ArrayList<String> sourceArray;
/**
 * Pristine copy taken at load time, which the reset command copies back into sourceArray entry by
 * entry.
 */
private ArrayList<String> staticArray;
/**
 * Text shown in the editor widgets. In loadFromArray its first row of each group is the schar
 * form, while sourceArray holds lchar.
 */
private ArrayList<String> screenArray;
private ArrayList<String> userArray;
/**
 * Line-number text, one entry per screenArray entry, shown in red to the left of each row.
 */
private ArrayList<String> numbrArray;

private              boolean left = false;
private              boolean middle = false;
private              boolean right = false;
private              boolean doubleClick = false;
private              int no_clicks  = 0;
/**
 * Raised while the command handlers rewrite every line from the lists, and lowered right after.
 */
private              boolean internal_change = false;
private              StyledText newText;
private              StyledText newNumbs;
/**
 * Longest input line seen by either loader, counted after an empty line has become a single space.
 */
private              int maximum_lent = 0;
/**
 * Text of a row captured by saveScreenLine just before a keystroke changes it. It is reset to null
 * on each call.
 */
private              String lzoneLine = null;
/**
 * True for list input, where openArray adds an extra end-marker row. saveToArray and saveToFile
 * use it to leave that trailing group out.
 */
private              boolean one_line = false;
/**
 * History file for the command combo. createContents loads it, and each successful command is
 * added to it.
 */
private static final String fileHexHistory = Install.historyDir.toString()
                                             +File.separator
                                             +Install.fileHexHistory;
//////////////////////////////////////////////////////////////////////////
public
HexInterfaceScreen2(Shell parent,
                   boolean i_allow_updates,
                   boolean i_allow_8bits)
//////////////////////////////////////////////////////////////////////////
{
super(parent);

new DirectoryDialog(parent,SWT.OPEN);
// Display.getCurrent returns null off the UI thread, so the screen must be constructed on the SWT
// thread.
display=Display.getCurrent();
newText = null;
// The editor gets a separate top-level shell on the display rather than using the parent. Resize,
// minimize and maximize are enabled so long files can be viewed in a larger window.
shell=new Shell(display,SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MIN | SWT.MAX );

Image image=new Image(display,Install.imagesDir.getPath()+File.separator
                      +"logo_mini_icon_64.bmp");
shell.setImage(image);

allow_updates = i_allow_updates;
allow_8bits = i_allow_8bits;
String title = " Hex Editor";

// Without update rights the window is titled as a browser, and verifyKeyEvent also rejects hex
// keystrokes.
if ( !allow_updates)
    {
    title = " Hex Browser";
    }

shell.setText("Acme Migration Utility Explorer Version 3.1(64bit)" + title);

historyManager = new HistoryFileManager();
}
//////////////////////////////////////////////////////////////////////////
public
File openFile(String i_file)
/* Open a file to be edited.
 * @param i_file is the file to be read.
 */
//////////////////////////////////////////////////////////////////////////
{
// The path is kept so saveToFile can later split it into folder and name for the save dialog.
inputFile = i_file;
fileIsInput = true;

// loadFromFile always creates fresh lists and adds exactly one combined element to each, holding
// every row of the file.
loadFromFile();

Guilog.out_println("HexInterfaceScreen2::openFile:: sourceArray.size()=" + sourceArray.size());
if ( sourceArray == null )
    {
    TroubleWidget.open("HexInterfaceScreen: input file is empty.");
    return(null);
    }

if ( sourceArray.size() == 0 )
    {
    TroubleWidget.open("HexInterfaceScreen: input file is empty.");
    return(null);
    }

// commonOpen blocks until the shell is disposed by the save or cancel button.
boolean success = commonOpen();

// A path comes back only when the user pressed save and updated was set. A cancel, or a save with
// no changes, yields null.
if ( success && updated )
   {
   return(finalPath);
   }

return(null);
}
//////////////////////////////////////////////////////////////////////////
public
File saveToFile()
//////////////////////////////////////////////////////////////////////////
{
boolean replace = false;
// The folder and bare file name seed the new-file dialog, and the chosen name is later joined back
// onto tempDir.
String tempDir = Install.inputPathDrop(inputFile);
String tempFile = Install.inputfileName(inputFile);
String newfile = null;
finalPath = null;
String temp = null;

// If the input file no longer exists, the loop below never runs, temp stays null, nothing is
// written, and null is returned.
boolean file_exists = (new File(inputFile)).exists();

// The dialog is asked again while the chosen path already exists. A null reply (dialog cancelled)
// ends the loop with temp null, so nothing is saved.
while ( file_exists )
    {
    // replace is always false here, so the dialog opens with replace switched off.
    newfile = newFileTemplate(tempDir, tempFile, replace);
    temp = newfile;

    if ( temp != null )
        {
        finalPath = new File(tempDir+File.separator+temp);
        file_exists = finalPath.exists();
        }
    else
        {
        file_exists = false;
        }

    }

if ( temp != null )
    {
    // Flags passed to the writer alongside sourceArray, built as groups of five: true then four
    // false. For the file case mySize is 1 and inner_loop is 1, so one pass gives
    // [true,false,false,false,false].
    ArrayList<Boolean> booleanArray = new ArrayList<Boolean>(0);
    boolean oneOn = true;
    int i = 0;
    int mySize = sourceArray.size();

    for ( ; i<mySize; i = i+inner_loop)
        {
        // add(index, value) inserts and shifts later entries rather than overwriting, so on a
        // second pass add(1,true) would land in the middle of the first group.
        booleanArray.add(i, oneOn);
        booleanArray.add(i+1, false);
        booleanArray.add(i+2, false);
        booleanArray.add(i+3, false);
        booleanArray.add(i+4, false);
        }

    // For list input the loop leaves i one stride past the last entry. Stepping back one stride
    // clears the flag of the final group, which belongs to the end-marker row.
    if ( one_line )
       {
       i = i-inner_loop;
       booleanArray.set(i, false);
       }

    BufferedStreamIo commit = new BufferedStreamIo();
    // The writer receives the shell for its messages, the working rows, the flag list and the
    // destination chosen above.
    commit.writeArrayWithStream(shell, sourceArray, booleanArray, finalPath);
    }
return(finalPath);
}
//////////////////////////////////////////////////////////////////////////
public
ArrayList<String> openArray(ArrayList<String> i_array)
/* Open an array to be edited.
 * @param i_array is the input array to be edited.
 */
//////////////////////////////////////////////////////////////////////////
{

if ( i_array == null )
    {
    TroubleWidget.open("HexInterfaceScreen: input string array is null.");
    return(null);
    }

if ( i_array.size() == 0 )
    {
    TroubleWidget.open("HexInterfaceScreen: input string array is empty.");
    return(null);
    }

inputFile = "ArrayList";
// A new list is built, so appending the end marker below does not touch the caller's list.
userArray = new ArrayList<String> (0);

for (int i=0; i<i_array.size(); i++)
    {
    userArray.add(i_array.get(i));
    }

// Sentinel row after the real lines. one_line records that it exists so the save paths can skip
// it.
userArray.add("**** end of text ***");
one_line = true;
fileIsInput = false;

// Each userArray entry becomes four consecutive entries in sourceArray, staticArray, screenArray
// and numbrArray.
loadFromArray(userArray);

boolean success = commonOpen();

if ( success && updated )
   {
   // The caller gets this screen's own userArray, including the end-marker row, and only after a
   // save with updated set.
   return(userArray);
   }

return(null);
}
//////////////////////////////////////////////////////////////////////////
public
ArrayList<String> saveToArray()
//////////////////////////////////////////////////////////////////////////
{
int i = 0;
int j = 0;
int mySize = sourceArray.size();

// Dropping one stride keeps the trailing end-marker entry out of the copy.
if ( one_line )
   {
   mySize = mySize - inner_loop;
   }

for ( ; i<mySize; i = i + inner_loop)
    {
    // Entry i of sourceArray goes to slot i/inner_loop of userArray. With inner_loop 1 this is
    // slot i.
    j = i/inner_loop;
    userArray.set(j, sourceArray.get(i));
    }

return(userArray);
}
//////////////////////////////////////////////////////////////////////////
public
boolean commonOpen()
//////////////////////////////////////////////////////////////////////////
{
// Fonts and the image are created here on every open. disposeResources frees them when the shell
// is disposed.
setColors();

shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());

String message = "Loading " + inputFile;

// The progress job runs on its own thread while the widgets are built on this UI thread.
ProgressLoopFlag stopFlag = new ProgressLoopFlag();
ProgressWait2c    job = new ProgressWait2c(stopFlag, message);
Thread progress  = new Thread(job);
progress.start();

try
    {
    createContents(shell, display);
    }
finally
    {
    // stopJob sits in finally so the progress indicator stops even if widget construction throws.
    job.stopJob();
    }

shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());

shell.open();

// Standard SWT loop: it dispatches events and sleeps when idle until a button disposes the shell,
// which makes commonOpen modal for its caller.
while ( !shell.isDisposed() )
    {
    if ( !display.readAndDispatch() )
        {
        display.sleep();
        }
    }

return(accepted);
}
//////////////////////////////////////////////////////////////////////////
public
void setColors()
//////////////////////////////////////////////////////////////////////////
{
white=display.getSystemColor (SWT.COLOR_WHITE);
black=display.getSystemColor (SWT.COLOR_BLACK);
green=display.getSystemColor (SWT.COLOR_GREEN);
blue=display.getSystemColor (SWT.COLOR_BLUE);
red=display.getSystemColor (SWT.COLOR_RED);
magenta=display.getSystemColor (SWT.COLOR_MAGENTA);

// Both fonts are owned by this screen and freed in disposeResources.
buttonFont = new Font(getParent().getDisplay(), buttonFontName, buttonFontSize, SWT.NORMAL);

defaultFont = new Font(getParent().getDisplay(), fontName, fontSize, SWT.NORMAL);

// A second copy of the icon is loaded into _image, and this one is the copy disposeResources
// frees.
_image=new Image(display,Install.imagesDir.getPath()+File.separator
                 +"logo_mini_icon_64.bmp");

shell.setImage(_image);
}
//////////////////////////////////////////////////////////////////////////
private
boolean createContents(Shell shell, Display display)
//////////////////////////////////////////////////////////////////////////
{
// The shell contains 1 composite, container.
// The container contains 3 Composits, topComp, middleComp and bottomComp.
// The topComp contains a combo box to enter commands.

FillLayout shellLayout = new FillLayout();
shell.setLayout(shellLayout);
DialogArea container = new DialogArea(shell, SWT.NONE);
FormLayout layout = new FormLayout ();
layout.marginHeight = 0;
layout.marginWidth  = 0;
layout.spacing      = 0;
container.setLayout(layout);

Composite topComp = new Composite(container, SWT.NONE);
FormLayout topCompLayout = new FormLayout ();
topCompLayout.marginWidth  = 10;
topCompLayout.marginHeight = 10;
topCompLayout.spacing      = 5;
topComp.setLayout(topCompLayout);

Button questionButton = new Button(topComp, SWT.FLAT);
questionButton.setText("");
questionButton.setVisible(true);
questionButton.setEnabled(true);
final Image qimage = new Image(display,Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
questionButton.setImage(qimage);
// The help icon is freed together with its button, so it needs no entry in disposeResources.
questionButton.addDisposeListener(new DisposeListener()
    {
    public void widgetDisposed(DisposeEvent e)
        {
        qimage.dispose();
        }
    });

Button commandButton = new Button(topComp, SWT.FLAT);
commandButton.setText("Command:");
commandButton.setVisible(true);
commandButton.setEnabled(true);
commandButton.setFont(buttonFont);
commandButton.setToolTipText("Click on button to process entered command.");

Label label = new Label(topComp, SWT.NONE);
label.setText("?");
label.setVisible(true);
label.setEnabled(true);
label.setFont(defaultFont);

final Combo workCombo = new Combo(topComp, SWT.DROP_DOWN);
workCombo.setVisible(true);
workCombo.setEnabled(true);
workCombo.setFont(buttonFont);

boolean fix_separator = false;
boolean trim = false;
// No trimming and no separator fixing are applied, so history lines are used as stored. The first
// history entry becomes the initial command text.
String[] historyArray = historyManager.loadFileStringArray(shell, fileHexHistory, trim, fix_separator);
int size = historyArray.length;

if ( size > 0 )
    {
    workCombo.setItems(historyArray);
    workCombo.setText(historyArray[0]);
    }

// The tooltip shows the current command with the home placeholder expanded through
// Install.removePercentHome.
workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));

/* MIDDLE PART */
DialogArea middleComp = new DialogArea(container, SWT.NONE);

FillLayout middleCompLayout = new FillLayout();
middleComp.setLayout(middleCompLayout);

// Every display row is a child of insetComp, and this scrolled composite supplies the scroll bars
// when rows exceed the window.
final ScrolledComposite sc1 = new ScrolledComposite (middleComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
sc1.setExpandHorizontal(true);
sc1.setExpandVertical(true);
sc1.setAlwaysShowScrollBars(true);

final Composite insetComp = new Composite(sc1, SWT.BORDER);
sc1.setContent(insetComp);
insetComp.setBackground(white);
insetComp.setForeground(black);
insetComp.setFont(defaultFont);

FormLayout insetCompLayout = new FormLayout ();
insetCompLayout.marginHeight = 5;
insetCompLayout.marginWidth  = 5;
insetCompLayout.spacing      = gap;
insetComp.setLayout(insetCompLayout);

Composite bottomComp = new Composite(container, SWT.NONE);
FormLayout bottomCompLayout = new FormLayout ();
bottomCompLayout.marginHeight = 10;
bottomCompLayout.marginWidth  = 10;
bottomCompLayout.spacing      = 5;
bottomComp.setLayout(bottomCompLayout);

Button saveButton = new Button(bottomComp, SWT.CENTER);
saveButton.setText(" Save and Exit ");
saveButton.setToolTipText("Save changed text and exit.");
saveButton.setFont(buttonFont);

Button cancelButton = new Button(bottomComp, SWT.CENTER);
cancelButton.setText(" Cancel ");
cancelButton.setToolTipText("Cancel without any action.");
cancelButton.setFont(buttonFont);

// Layout for top composite.
FormData topCompData = new FormData();
topCompData.left = new FormAttachment (0, 0);
topCompData.top = new FormAttachment (0, 0);
topCompData.right = new FormAttachment (100, 0);
topComp.setLayoutData(topCompData);

FormData questionButtonData = new FormData();
questionButtonData.left = new FormAttachment (0, 0);
questionButtonData.top = new FormAttachment (workCombo, 0, SWT.CENTER);
questionButton.setLayoutData(questionButtonData);
questionButton.setToolTipText("Click on button for help.");

FormData commandData = new FormData();
commandData.left = new FormAttachment (questionButton, 10);
commandData.top = new FormAttachment (workCombo, 0, SWT.CENTER);
commandButton.setLayoutData(commandData);

FormData labelData = new FormData();
labelData.left = new FormAttachment (questionButton, 10);
labelData.top = new FormAttachment (workCombo, 0, SWT.CENTER);
label.setLayoutData(labelData);

FormData workComboData = new FormData();
workComboData.left = new FormAttachment(commandButton, 0);
workComboData.right = new FormAttachment(100, 0);
workComboData.top = new FormAttachment (workCombo, 0, SWT.CENTER);
workCombo.setLayoutData(workComboData);

// Layout for middle composite.
FormData middleCompData = new FormData();
middleCompData.left = new FormAttachment (0, 0);
// Attaching the middle area to topComp above and bottomComp below makes only the editor area
// stretch when the window is resized.
middleCompData.top = new FormAttachment (topComp, 0);
middleCompData.right = new FormAttachment (100, 0);
middleCompData.bottom = new FormAttachment (bottomComp, 0);
middleComp.setLayoutData(middleCompData);

// Layout for bottom composite.
FormData bottomCompData = new FormData();
bottomCompData.left = new FormAttachment (0, 0);
bottomCompData.right = new FormAttachment (100, 0);
bottomCompData.bottom = new FormAttachment (100, 0);
bottomComp.setLayoutData(bottomCompData);

// Button data.
FormData cancelData = new FormData();
cancelData.top = new FormAttachment (0, 0);
cancelData.right = new FormAttachment (100, 0);
cancelButton.setLayoutData(cancelData);

FormData saveData = new FormData();
saveData.top = new FormAttachment (0, 0);
// Save is attached to the left edge of cancel, so both buttons stay together at the bottom right.
saveData.right = new FormAttachment (cancelButton, 0);
saveButton.setLayoutData(saveData);

int initial_rows = 20; // This is just a starting number.

// At most 20 placeholder rows are made, and fewer when there are fewer rows in sourceArray (in the
// file case there is one).
if ( initial_rows >= sourceArray.size() )
   {
   initial_rows = sourceArray.size();
   }

myLines = new ArrayList<StyledText>(initial_rows);
// Sixty-four wide 'W' glyphs give a generous width estimate for a row, so the packed shell starts
// wide enough for typical lines.
String temp_text = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
Guilog.out_println("HexInterfaceScreen2::commonOpen:: initial_rows=" + initial_rows);

// These are NOT the final lines, only an approximation used to size
// the shell. They are removed again below and replaced by the real lines.
for (int i=0; i<initial_rows; i++)
    {
    newText = new StyledText(insetComp, SWT.NONE);
    newText.setText(temp_text);
    newText.setFont(defaultFont);
    FormData data = new FormData ();
    data.left = new FormAttachment (0, 0);

    if ( i != 0 )
        {
        data.top = new FormAttachment (myLines.get(i-1), 0);
        }
    else
        {
        data.top = new FormAttachment (0, 0);
        }

    newText.setLayoutData(data);

    myLines.add(newText);
    }

// The sizes are measured while the placeholders exist, pushed into the two DialogArea instances as
// preferred sizes, and then shell.pack fixes the window size from them.
sc1.setMinSize(insetComp.computeSize (SWT.DEFAULT, SWT.DEFAULT, true));
Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
middleComp.setPrefSize(mSize);
Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
container.setPrefSize(cSize);
shell.pack();

insetComp.setRedraw(true);
insetComp.redraw();
int length = myLines.size();

// The placeholders are disposed in reverse order because each one is attached to the row above it.
// loadText2 then replaces myLines with the real rows.
for (int n=length-1; n>=0; n--)
    {
    myLines.get(n).dispose();
    }

loadText2(sc1, insetComp);
sc1.setMinSize(insetComp.computeSize (SWT.DEFAULT, SWT.DEFAULT, true));
insetComp.setRedraw(true);
insetComp.redraw();
// Reading row 0 assumes loadText2 created at least one row, which holds because both open paths
// refuse empty input.
Point sz = myLines.get(0).getSize();
Guilog.out_println("HexInterfaceScreen2::commonOpen:: myLines.get(0).getSize()=" + sz);

questionButton.addSelectionListener (new SelectionAdapter ()
    {
    public void widgetSelected (SelectionEvent event)
        {
        String helpFile = Install.toolTipDocument+File.separator+"HexInterfaceScreen.html";
        // Program.launch hands the HTML help page to the platform's associated program.
        Program.launch(helpFile);
        }
    });

commandButton.addSelectionListener (new SelectionAdapter ()
    {
    public void widgetSelected (SelectionEvent event)
        {
        String  saved_command = workCombo.getText();
        // cmdMethod returns true for any non-empty command, recognized or not, so every such
        // command is added to the history.
        boolean success       = cmdMethod(workCombo.getText());

        if ( success )
           {
           File historyFile = new File(fileHexHistory);
           // After the history file is updated the combo list is reloaded from disk, and the typed
           // command is put back as the current text.
           historyManager.updateHistory(shell, historyFile, saved_command,
                                        -1, false);
           String[] historyArray = historyManager.loadFileStringArray(shell,
                                                       fileHexHistory, false,false);
           int size = historyArray.length;

           if ( size > 0 )
               {
               workCombo.setItems(historyArray);
               workCombo.setText(saved_command);
               }

           internal_change = true;

           // The button path refreshes each row from screenArray, and the numbers turn red again.
           for (int i=0; i<sourceArray.size(); i++)
               {
               newText = myLines.get(i);
               newText.setText(screenArray.get(i));
               myNumbs.get(i).setForeground(red);
               }

           internal_change = false;

           insetComp.setRedraw(true);
           insetComp.redraw();
           }
        }
    });

workCombo.addSelectionListener (new SelectionAdapter ()
    {
    public void widgetSelected (SelectionEvent event)
        {
        String temp = workCombo.getText();
        workCombo.setToolTipText(temp);
        }
    });

workCombo.addKeyListener (new KeyAdapter()
    {
    public void keyPressed(KeyEvent e)
        {
        }

    public void keyReleased(KeyEvent e)
       {
       workCombo.setToolTipText(workCombo.getText());

       // Only Enter runs the command. Other key releases just refresh the tooltip.
       if ( e.keyCode == SWT.CR )
          {
          String  saved_command = workCombo.getText();
          boolean success       = cmdMethod(workCombo.getText());

          if ( success )
              {
              File historyFile = new File(fileHexHistory);
              historyManager.updateHistory(shell, historyFile, saved_command,
                                           -1, false);
              String[] historyArray = historyManager.loadFileStringArray(shell,
                                                          fileHexHistory,false,false);
              int size = historyArray.length;

              if ( size > 0 )
                  {
                  workCombo.setItems(historyArray);
                  workCombo.setText(saved_command);
                  }

              internal_change = true;

              for (int i=0; i<sourceArray.size(); i++)
                  {
                  newText = myLines.get(i);
                  // Unlike the button path, the Enter path refreshes each row from sourceArray.
                  newText.setText(sourceArray.get(i));
                  myNumbs.get(i).setForeground(red);
                  }

              internal_change = false;

              insetComp.setRedraw(true);
              insetComp.redraw();
              }
          }
       }
    });

saveButton.addSelectionListener (new SelectionAdapter ()
    {
    public void widgetSelected (SelectionEvent event)
        {
        accepted = true;

        // With nothing updated, the shell stays open and accepted stays true, so a later cancel is
        // still needed to close it.
        if ( !updated )
            {
            TroubleWidget.open("HexInterfaceScreen: Nothing was updated, save ignored.");
            return;
            }

        if ( updated && fileIsInput )
            {
            saveToFile();
            }
        else if ( updated )
            {
            saveToArray();
            }

        // Disposing the shell ends the event loop in commonOpen and fires the dispose listener
        // that frees resources.
        shell.dispose();
        }
    });

cancelButton.addSelectionListener (new SelectionAdapter ()
    {
    public void widgetSelected (SelectionEvent event)
        {
        accepted = false;
        shell.dispose();
        }
    });

shell.addDisposeListener(new DisposeListener()
    {
    public void widgetDisposed(DisposeEvent e)
        {
        // Frees the fonts and image from setColors exactly once, whichever button closed the
        // window.
        disposeResources();
        }
    });

shell.addControlListener(new ControlAdapter()
    {
    public void controlResized(ControlEvent e)
        {
        }
    });

return(true);
}
//////////////////////////////////////////////////////////////////////////
public
boolean cmdMethod(String commandText)
//////////////////////////////////////////////////////////////////////////
{
// Words are split on spaces. Only a lone "reset" (any case) is recognized, so "reset now" falls
// through to the invalid-command message.
ArrayList<String> cmdArray = ParseEztString.parseWords(commandText, ' ');

if ( cmdArray.size() == 0 )
    {
    return(false);
    }

if ( cmdArray.get(0).equalsIgnoreCase("reset") && cmdArray.size() == 1 )
    {
    // Copies entry by entry over the existing list, so staticArray remains the pristine source for
    // later resets.
    for (int i=0; i<staticArray.size(); i++)
        {
        sourceArray.set(i, staticArray.get(i));
        }

    updated = false;
    }
else
    {
    TroubleWidget.open("Invalind command: '"+commandText+"'");
    }


return(true);
}
//////////////////////////////////////////////////////////////////////////
private
void loadText2(ScrolledComposite sc1, Composite insetComp)
//////////////////////////////////////////////////////////////////////////
{
// One pair of widgets is built per screenArray entry: a red number column on the left and the row
// text to its right.
int outer_loop = screenArray.size()/inner_loop;
int idx = 0;
FormData data;
FormData seq;
int gap = 0;
// Fresh lists replace any earlier ones, including the placeholder list from createContents.
myLines = new ArrayList<StyledText>(sourceArray.size());
myNumbs = new ArrayList<StyledText>(sourceArray.size());

for (int i=0; i<outer_loop; i++)
    {
    for (int j=0; j<inner_loop; j++)
         {
         idx = (i*inner_loop)+j;

         newNumbs = new StyledText(insetComp, SWT.MULTI | SWT.READ_ONLY);
         newNumbs.setText(numbrArray.get(idx));
         newNumbs.setForeground(red);
         newNumbs.setFont(defaultFont);

         newText = new StyledText(insetComp, SWT.MULTI | SWT.READ_ONLY);
         newText.setText(screenArray.get(idx));

         seq         = new FormData ();
         data        = new FormData ();
         gap = 0;

         // The first row of each group gets an 8-pixel gap above it. With inner_loop 1 every row
         // is a group start, so every row is spaced by 8.
         if ( j == 0 )
            {
            gap = 8;
            }

         // Set top lines left edge, to be aligned, to the top of the screen.
         // Everything else is aligned, top edge, to the line above it.
         if ( idx != 0 )
            {
            data.top = new FormAttachment (myLines.get(idx-1), gap);
            seq.top  = new FormAttachment (myLines.get(idx-1), gap);
            }
         else
            {
            data.top = new FormAttachment (0, 0);
            seq.top  = new FormAttachment (0, 0);
            }

         seq.left  = new FormAttachment (0, 0);
         newNumbs.setLayoutData(seq);

         // The text is attached 5 pixels to the right of its own number widget, so it starts just
         // past that number's width.
         data.left = new FormAttachment (newNumbs, 5);
         newText.setLayoutData(data);

         // Capping the text limit at the current length stops typing from making a row longer than
         // its loaded content.
         newText.setTextLimit(newText.getText().length());
         newText.setFont(defaultFont);

         // Both lists are filled at the same index, which keeps number and text widgets aligned
         // for the refresh loops.
         myNumbs.add(idx, newNumbs);
         myLines.add(idx, newText);
         }

    }

}
//////////////////////////////////////////////////////////////////////////
private
void verifyKeyEvent(VerifyEvent e)
/* Check if user typed character is a valid hex digit.
 */
//////////////////////////////////////////////////////////////////////////
{
// Insert and Delete are refused outright, so the row length cannot change through them.
if (   e.keyCode == SWT.INSERT
    || e.keyCode == SWT.DEL
   )
   {
   e.doit = false;
   return;
   }

// Navigation, Enter, Tab, Shift and Escape always pass, even in browser mode.
if (   e.keyCode == SWT.HOME
    || e.keyCode == SWT.END
    || e.keyCode == SWT.PAGE_UP
    || e.keyCode == SWT.PAGE_DOWN
    || e.keyCode == SWT.ARROW_LEFT
    || e.keyCode == SWT.ARROW_RIGHT
    || e.keyCode == SWT.CR
    || e.keyCode == SWT.TAB
    || e.keyCode == SWT.SHIFT
    || e.keyCode == SWT.ESC
    || e.keyCode == SWT.ARROW_UP
    || e.keyCode == SWT.ARROW_DOWN
   )
   {
   e.doit = true;
   return;
   }

// Only lowercase a to f count as hex letters. Uppercase letters reach the inner test and are
// rejected, as is any other non-digit character.
if (   e.character != 'a'
    && e.character != 'b'
    && e.character != 'c'
    && e.character != 'd'
    && e.character != 'e'
    && e.character != 'f'
   )
   {
   /* Is numeric.*/
   if (   e.character == '0'
       || e.character == '1'
       || e.character == '2'
       || e.character == '3'
       || e.character == '4'
       || e.character == '5'
       || e.character == '6'
       || e.character == '7'
       || e.character == '8'
       || e.character == '9'
      )
      {
      e.doit = true;

      // In editor mode the row text is captured through saveScreenLine before the change is
      // applied. In browser mode the key is cancelled.
      if ( allow_updates )
         {
         saveScreenLine(e);
         }
      else
          {
          // HEX update is not allowed.
          e.doit = false;
          }

      return;
      }
   else
       {
       e.doit = false;
       return;
       }
    }
else
    {
    /* Is a hex letter. */
    e.doit = true;

    // Same rule as for digits: the row is captured first in editor mode, and the key is cancelled
    // in browser mode.
    if ( allow_updates )
        {
        saveScreenLine(e);
        }
    else
        {
        // HEX update is not allowed.
        e.doit = false;
        }
    }
}
//////////////////////////////////////////////////////////////////////////
public
void saveScreenLine(VerifyEvent e)
/*
 * If the current line is the HEX line, remember the current line before the
 * change occurs.
 */
//////////////////////////////////////////////////////////////////////////
{
StyledText stext   = (StyledText)e.getSource();
lzoneLine = null;

// The row index is found by identity against myLines. The loop does not stop early, so the whole
// list is scanned.
for (int i=0; i<myLines.size(); i++)
    {
    if ( stext.equals(myLines.get(i)) )
        {
        // These three lines give line0 = i mod inner_loop, the row's position within its group.
        // Position 1 is the one whose text is captured.
        int line1 = i/inner_loop;
        int line2 = line1*inner_loop;
        int line0 = i-line2;
        boolean changing_zone = line0 == 1;

        if ( changing_zone )
           {
           lzoneLine = stext.getText();
           }
        }
    }
}
//////////////////////////////////////////////////////////////////////////
private
void processArrow(ScrolledComposite sc1, KeyEvent e)
//////////////////////////////////////////////////////////////////////////
{
// The caret column is kept, so vertical movement stays in the same column where the target row is
// long enough.
StyledText stext   = (StyledText)e.getSource();
int           coffset = stext.getCaretOffset();
String        ntext   = null;

for (int i=0; i<myLines.size(); i++)
    {
    if ( stext.equals(myLines.get(i)) )
        {
        if ( e.keyCode == SWT.ARROW_UP )
            {
            // Moving up from row 0 makes i -1. The mod arithmetic then gives 0, and the clamp
            // below brings i back to 0.
            i--;
            //Adjust i if the previous line is a numbers line.
            int line1 = i/inner_loop;
            int line2 = line1*inner_loop;
            int line0 = i-line2;

            // A group position above 3 is treated as a number row and skipped. With inner_loop 1
            // the position is always 0, so no skip happens.
            if ( line0 > 3 )
                {
                //The previous line is a line with the line numbers.
                //Go one line past as well.
                i--;
                }

            if ( i < 0 )
                {
                i = 0;
                }

            ntext = myLines.get(i).getText();

            if ( ntext.length() < coffset )
                {
                coffset =  ntext.length();
                }
            }
        else if ( e.keyCode == SWT.ARROW_DOWN )
            {
            i++;
            //Adjust i if the next line is a numbers line.
            int line1 = i/inner_loop;
            int line2 = line1*inner_loop;
            int line0 = i-line2;

            if ( line0 > 3 )
                {
                //The next line is a line with the line numbers.
                //Go one line past as well.
                i++;
                }

            // Moving down from the last row is clamped, so the caret stays on the last row.
            if ( i >= myLines.size() )
                {
                i = myLines.size() - 1;
                }
            }

        // Example: a caret at column 30 moving to a row 12 characters long lands at column 12.
        ntext = myLines.get(i).getText();
        //Lines shorter than the previous line will default to the shorter length.

        if ( ntext.length() < coffset )
            {
            coffset =  ntext.length();
            }

        myLines.get(i).setFocus();
        myLines.get(i).setCaretOffset(coffset);
        sc1.setShowFocusedControl(true);
        // Setting i to the list size ends the for loop once the move is done. Without it, the loop
        // would keep going from the new index and could match the source row again.
        i = myLines.size();
        }
    }
}
//////////////////////////////////////////////////////////////////////////
private
void processTab(ScrolledComposite sc1, KeyEvent e)
//////////////////////////////////////////////////////////////////////////
{
StyledText stext   = (StyledText)e.getSource();
// coffset starts at 0, so Tab and Shift-Tab always put the caret at the start of the target row,
// and the length clamps below never change it.
int coffset = 0;
String ntext = null;

for (int i=0; i<myLines.size(); i++)
    {
    if ( stext.equals(myLines.get(i)) )
        {
        // Shift-Tab steps to the previous row and plain Tab to the next, with the same clamping at
        // both ends as processArrow.
        if ( shifton )
            {
            i--;
            // Adjust i if the previous line is a numbers line.
            int line1 = i/inner_loop;
            int line2 = line1*inner_loop;
            int line0 = i-line2;

            if ( line0 > 3 )
                {
                //The previous line is a line with the line numbers.
                //Go one line past as well.
                i--;
                }

            if ( i < 0 )
                {
                i = 0;
                }

            ntext = myLines.get(i).getText();

            if ( ntext.length() < coffset )
                {
                coffset =  ntext.length();
                }
            }
        else if ( !shifton )
            {
           i++;
           // Adjust i if the next line is a numbers line.
           int line1 = i/inner_loop;
           int line2 = line1*inner_loop;
           int line0 = i-line2;

           if ( line0 > 3 )
               {
               //The next line is a line with the line numbers.
               //Go one line past as well.
               i++;
               }

           if ( i >= myLines.size() )
               {
               i = myLines.size() - 1;
               }
            }

        ntext = myLines.get(i).getText();
        //Lines shorter than the previous line will default to the shorter length.

        if ( ntext.length() < coffset )
            {
            coffset =  ntext.length();
            }

        myLines.get(i).setFocus();
        myLines.get(i).setCaretOffset(coffset);
        sc1.setShowFocusedControl(true);
        i = myLines.size();
        }
    }
}
//////////////////////////////////////////////////////////////////////////
private
void displayTextLine(VerifyEvent e)
/* For debugging purposes.
 */
//////////////////////////////////////////////////////////////////////////
{
StyledText stext   = (StyledText)e.getSource();
String        text = stext.getText();
// Shows the row's full text in a message box.
TroubleWidget.open("text="+text);
}
//////////////////////////////////////////////////////////////////////////
private
void loadFromFile()
//////////////////////////////////////////////////////////////////////////
{
BufferedStreamIo fileManager = new BufferedStreamIo();
String temp = "";

one_line = false;
// Each element of the returned array is one line of the file. Null elements are skipped below.
String[] tempFileList = fileManager.loadFileStreamArray(shell,  inputFile);

String[] inputFileList = new String[tempFileList.length];
int k = 0;

for (k=0; k<tempFileList.length; k++)
   {
   inputFileList[k] = tempFileList[k];
   }

sourceArray = new ArrayList<String> (0);
staticArray = new ArrayList<String> (0);
screenArray = new ArrayList<String> (0);
numbrArray = new ArrayList<String> (0);
String seq_text = "";
String str_text = "";

for (int i=0; i<inputFileList.length; i++)
    {
    if ( inputFileList[i] != null )
       {
       // Each file line adds four number rows: the padded one-based sequence, "+" and the
       // zero-based index, then three rows holding a single space. For i=2 this gives "00003+2\n
       // \n \n \n".
       String e_text = formatSequence(i+1);

       seq_text = seq_text
                 +e_text
                 +"+"
                 +i+"\n"
                 +" "+"\n"
                 +" "+"\n"
                 +" "+"\n";
       temp = inputFileList[i];

       // An empty line becomes a single space, so formatHex always gets at least one character and
       // each line still yields four rows.
       if ( temp.length() < 1 )
           {
           temp = " ";
           }

       if ( maximum_lent < temp.length() )
           {
           maximum_lent = temp.length();
           }

       HexLineFormat hex = new HexLineFormat();
       HexLineObject hex_obj = hex.formatHex(temp);
       hex_obj.lchar = hex_obj.lchar.replace(line_feed, ' ');
       hex_obj.lchar = hex_obj.lchar.replace(crt, ' ');
       // The four rows returned by formatHex are appended one per line, keeping them in step with
       // the four number rows built above.
       str_text = str_text
                 +hex_obj.lchar+"\n"
                 +hex_obj.lzone+"\n"
                 +hex_obj.lnum+"\n"
                 +hex_obj.lbar+"\n";
       }
    }

// The whole file ends up as one element in each list, so loadText2 shows it as one multi-line text
// widget beside one multi-line number widget.
sourceArray.add(str_text);
staticArray.add(str_text);
screenArray.add(str_text);
numbrArray.add(seq_text);
}
//////////////////////////////////////////////////////////////////////////
private
void loadFromArray(ArrayList<String> userArray)
//////////////////////////////////////////////////////////////////////////
{
String temp = "";

sourceArray = new ArrayList<String> (0);
staticArray = new ArrayList<String> (0);
screenArray = new ArrayList<String> (0);
numbrArray = new ArrayList<String> (0);

for (int i=0; i<userArray.size(); i++)
    {
    temp = userArray.get(i);

    // Null entries add no rows at all, so a null in the caller's list shifts later rows up without
    // leaving a gap.
    if ( temp != null )
       {
       if ( temp.length() < 1 )
           {
           temp = " ";
           }

       if ( maximum_lent < temp.length() )
           {
           maximum_lent = temp.length();
           }

       HexLineFormat hex = new HexLineFormat();
       HexLineObject hex_obj = hex.formatHex(temp);
       sourceArray.add(hex_obj.lchar);
       sourceArray.add(hex_obj.lzone);
       sourceArray.add(hex_obj.lnum);
       sourceArray.add(hex_obj.lbar);
       staticArray.add(hex_obj.lchar);
       staticArray.add(hex_obj.lzone);
       staticArray.add(hex_obj.lnum);
       staticArray.add(hex_obj.lbar);
       // Only the displayed copy uses schar for the first row, while sourceArray and staticArray
       // keep lchar.
       screenArray.add(hex_obj.schar);
       screenArray.add(hex_obj.lzone);
       screenArray.add(hex_obj.lnum);
       screenArray.add(hex_obj.lbar);
       // One numbers row per screen row, as loadFromFile builds them: the five-digit one-based
       // sequence, "+" and the zero-based index, then three rows holding a single space.
       numbrArray.add(formatSequence(i+1)+"+"+i);
       numbrArray.add(" ");
       numbrArray.add(" ");
       numbrArray.add(" ");

       // The check runs after a row's four entries have been added, so the lists keep the row that
       // crossed the limit before loading stops.
       if ( sourceArray.size() > max_screen_lines*inner_loop )
          {
          maximumError();

          return;
          }
       }
    }
}
//////////////////////////////////////////////////////////////////////////
public
void maximumError()
/* Informs user of maximum limit exceeded.
 */
//////////////////////////////////////////////////////////////////////////
{
// The grouping pattern puts thousands separators in the limit shown to the user.
DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");
String lines = myFormatter.format(max_screen_lines);

String msg = "HexInterfaceScreen: File size exceeds the maximum screen limit of "
             +lines+". Will show the first "+lines+" lines only.";

Guilog.out_println(msg);
TroubleWidget.open(msg);
}
//////////////////////////////////////////////////////////////////////////
public
String formatSequence(int i_seq)
//////////////////////////////////////////////////////////////////////////
{
String e_text = " ";

// Zero skips formatting and starts from a single space, so it pads to "0000 ". Any other value is
// written as plain digits with no grouping.
if ( i_seq != 0 )
    {
    DecimalFormat myFormatter = new DecimalFormat("#######");
    e_text = myFormatter.format(i_seq);
    }

// Left-pads with zeros to at least five characters: 7 becomes "00007", while 123456 stays
// "123456".
while ( e_text.length() < 5 )
       {
       e_text = "0"+e_text;
       }

return(e_text);
}
//////////////////////////////////////////////////////////////////////////
public
String newFileTemplate(String i_path, String i_file, boolean i_replace)
//////////////////////////////////////////////////////////////////////////
{
NewFileDialog newDialog = new NewFileDialog(shell, 1, "Create new file");
boolean replaceOn = i_replace;
boolean renameOn  = false;
// rename is always off. The dialog returns null when no name is chosen.
File newname      = newDialog.open(i_path, i_file, replaceOn, renameOn);
newDialog.getCreate();
boolean replace   = newDialog.getReplace();
newDialog.getCancel();

if ( newname != null )
    {
    // When the user picks replace, the original file name is returned instead of the dialog's
    // File.
    if ( replace == true )
       {
       return(i_file.toString());
       }
    else
        {
        return(newname.toString());
        }
    }

return(null);
}
//////////////////////////////////////////////////////////////////////////
public
void disposeResources()
//////////////////////////////////////////////////////////////////////////
{
// This relies on setColors having created these resources, which commonOpen always does before the
// shell can be opened or disposed.
defaultFont.dispose();
buttonFont.dispose();
_image.dispose();
}

}
