/*
 * Shows a modal dialog that collects a z/OS data set (PDS) name, a member or file-name pattern and
 * an FTP transfer codeset, and returns the PDS name wrapped in single quotes. open() wakes the FTP
 * connection through the ConnectDialogFTP, builds the widgets in createContents inside a job
 * passed to the base class, and returns pdsName once the shell is gone; open_noDialog skips the
 * UI. The browse buttons and the action button run blocking work as Runnable jobs. Each job
 * disables the dialog, may fetch a PDS or member list over FTP into a temp file, and sends widget
 * updates through MainGui.display.syncExec before re-enabling. transferEncoding_name holds the
 * chosen codeset, and setButtonSelections mirrors it into the codeset combo and the check boxes.
 * Callers read the results afterwards through getpdsName, getFileName, getMemberName,
 * getAutoExtension and getSelected_members_list.
 */
package dialogues;

import codeSet.FtpUserCodeset;
import codeSet.RegisterFileEncoding;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;

import run.FileService;
import run.FileServiceLoadArgs;
import run.GetDropDownExtensions;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValDSName;
import validation.ValFileName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

/********************************************************************************/
/* Upload/Download data set name dialog.                                        */
/********************************************************************************/
public class RemoteFileDialog extends DialogForThread
{
private final  static String _classStr = "RemoteFileDialog";
/**
 * Path of the history file of PDS names used before; createContents loads it into the PDS combo
 * and a completed action appends the typed PDS text to it.
 */
private final  static String mfHistory = Install.historyDir.toString() + File.separator + Install.mfDirHistory;
/**
 * Result of the dialog: wrapped in single quotes when the action completes, set to null by
 * cancelSelected, and shown in the PDS combo on open when a caller supplied it.
 */
private String        pdsName; 
private String        file_name;
private String        member_name;
/**
 * Base file name without extension; the file combo's key listener keeps it current, and its
 * selection listener joins it to a picked extension.
 */
private String        comboFile;
private String        message;
private String        action;
/**
 * Name of the chosen transfer codeset. It starts as the FTP default codeset, is forced to Binary
 * for rmd/bin extensions, and setButtonSelections copies it into the combo and check boxes.
 */
public  String        transferEncoding_name;
/**
 * Remote encoding stored by setTransferUserEncoding; when non-null it replaces the FTP default as
 * the codeset first shown in the combo.
 */
private String        user_codeset;
/**
 * Whether the last member-list request found a PDS; copied from the FTP client and checked before
 * either member selection dialog is shown.
 */
private boolean       PDS_type = true;
private HistoryFileManager  historyManager;
private ClientFTP     clientFTP;
private ConnectDialogFTP    ftpDialog;
/**
 * Copied from the Auto Extension box when the action completes; open_noDialog forces it to true.
 */
private boolean       autoExtension     = false;
/**
 * Set when the supplied file name is the marker "?", which also selects the other extension
 * drop-down list.
 */
private boolean       dirType;
private String        file_type         = "";
/**
 * Chooses between the single-member and the multi-member selection dialog once a member list has
 * been fetched.
 */
private boolean       multi_members_selection = false; 
private Combo         filenameCombo     = null; 
/**
 * Path of the member list file after a multi-member pick; null otherwise and cleared at the start
 * of each multi selection.
 */
private String        selected_members_list = null;
/**
 * pdsEnableFlag and fileEnableFlag must be set before open, because createContents reads them once
 * when it enables the PDS fields and the file combo.
 */
private boolean       pdsEnableFlag     = true;
private boolean       fileEnableFlag    = false;
/**
 * When true the Default, Binary, ASCII and UTF-8 boxes start disabled, so the codeset combo is the
 * way to pick an encoding.
 */
private boolean       text_codeset = false;
private Combo         PDSCombo          = null;
/**
 * The PDS combo's modify listener resets both flags, and a PDS browse clears verify_PDSCombo.
 */
private boolean       verify_PDSCombo = true;
private boolean       verify_PDS_type = false;
private Label         FTPcodesetLabel; 
private Combo         FTPcodesetCombo;
private String        profile_name      = "";
private Button        binButton, ascIIButton, utf8Button, ebcdicButton, defaultButton;
private FtpUserCodeset ftpUserCodeset;
private Shell 	      pShell;
/**
 * Set by open_noDialog; open then skips the connection wake-up and all widgets and returns the
 * current PDS name directly.
 */
private boolean       noDialog          = false;
private final String  wildPdsListDir    = Install.tempDir.toString()+ File.separator + "temp.zos.pdslist.txt";
private File          wildPdsListFile   = new File(wildPdsListDir);
/**
 * Temp file that receives the member list from the FTP server; whether it exists tells the action
 * button if a member list has already been fetched.
 */
private final String  wildPDSMemberFile = Install.tempDir.toString()+ File.separator + "temp.zos.filelist.txt";
private final File    wildPdsMemberFile = new File(wildPDSMemberFile);
/**
 * Optional caption for the entry group, supplied through the five-argument open; an empty string
 * leaves the group without a caption.
 */
private String        groupLabel        = "";
/**
 * When true the action button first validates both names and fetches the member list, and accepts
 * the input only on a second pass.
 */
private boolean       verify_fileExists = false;

/********************************************************************************/
/* Constructor #1.                                                              */
/********************************************************************************/
public RemoteFileDialog(Shell parent, int style, String title) 
{
  // Creates the dialog with no preset PDS name and single-member selection; the widget fields stay
  // null until createContents runs, so widget-based methods need an open dialog.
  super(parent, style);
  pdsName = null;
  pShell = parent;
  setText(title);
  dirType               = false;
 	multi_members_selection = false; 
 	setSelected_members_list(null);
  FTPcodesetCombo       = null;
  FTPcodesetLabel       = null;
  transferEncoding_name = null;
  ftpUserCodeset        = new FtpUserCodeset();
}

/********************************************************************************/
/* Constructor #2.                                                              */
/********************************************************************************/
public RemoteFileDialog(Shell parent, int style, String title, String i_pdsName) 
{
  // Same as the first constructor, but presets the PDS name that the combo shows when the dialog
  // opens.
  super(parent, style);
  pShell = parent;
  pdsName = i_pdsName;
  dirType = false;
  setText(title);
 	multi_members_selection = false; 
 	setSelected_members_list(null);
  FTPcodesetCombo = null;
  FTPcodesetLabel = null;
  transferEncoding_name = null;
  ftpUserCodeset = new FtpUserCodeset();
}
/********************************************************************************/
/* Constructor #3.                                                              */
/********************************************************************************/
public RemoteFileDialog(Shell parent, int style, String title, String i_pdsName, boolean i_multi_members_selection) 
{
  // Also chooses whether member browsing lets the user pick several members instead of one.
  super(parent, style);
  pShell = parent;
  pdsName = i_pdsName;
  dirType = false;
  setText(title);
  multi_members_selection = i_multi_members_selection;
 	setSelected_members_list(null);
  FTPcodesetCombo = null;
  FTPcodesetLabel = null;
  transferEncoding_name = null;
  ftpUserCodeset = new FtpUserCodeset();
}
/********************************************************************************/
/* Preserve message text for later retrieval.                                   */
/********************************************************************************/
public void setMessage(String message) 
{
  this.message = message;
}

/********************************************************************************/
/* Return message text that was reserved earlier.                               */
/********************************************************************************/
public String getMessage() 
{
  return message;
}

public String getpdsName()
{
  return pdsName;
}
public void setpdsName(String i_pdsname)
{
  pdsName = i_pdsname;
}
public String getFileName()
{
  return file_name;
}

public String getMemberName()
{
  return member_name;
}

public boolean getAutoExtension()
{
  return autoExtension;
}

public void setAutoExtension(boolean flag)
{
  autoExtension = flag;
}
public void setFileName(String file)
{
  file_name = file;
}
public void setMemberName(String file)
{
  member_name = file;
}

/**
 * Runs open without any UI. The result is the current pdsName wrapped in single quotes, with auto
 * extension turned on; nothing is validated or written to history.
 */
public String open_noDialog(String i_file, ConnectDialogFTP i_ftpDialog, String i_action)
{
  noDialog = true;
  return(open(i_file, i_ftpDialog, i_action));
}

/**
 * Stores the group caption and the verify-exists mode, then delegates to the three-argument open;
 * both fields stay set for later open calls on the same instance.
 */
public String open(String i_file, ConnectDialogFTP i_ftpDialog, String i_action, String i_groupLabel, boolean i_verify_fileExists)
{
  groupLabel        = i_groupLabel;
  verify_fileExists = i_verify_fileExists;
  return(open(i_file, i_ftpDialog, i_action));
}

/**
 * Returns the PDS name chosen in the dialog, or null when the connection cannot be woken up or the
 * dialog ends without the action completing.
 */
public String open(String i_file, ConnectDialogFTP i_ftpDialog, String i_action)
{
final String prefixStr = _classStr+"::open:: ";
Guilog.out_println(prefixStr+"ENTER");
ftpDialog = i_ftpDialog;
// Removing any earlier member list makes the verify-exists path fetch a fresh list on every open.
wildPdsMemberFile.delete(); 
  //Wake up the FTP connection unless running without a dialog.
  if (!noDialog && !i_ftpDialog.wakeUpConnection(pShell))
  {
    Guilog.out_println(prefixStr+"failed to wakeUpConnection!");
    if (i_ftpDialog.getCancelSelected())
    {
      return(null);
    }
    return(null);
  }
  // Start from the connection's default codeset; createContents can still replace it with a user
  // codeset, the combo text or Binary.
  transferEncoding_name = (Install.getFtpDefaultCodeset().getFTP_codesetName());
  historyManager        = new HistoryFileManager();
  file_name = "";
  file_type = "";
	// An empty name or "*.*" leaves file_name and file_type empty, which later makes the file
	// combo show "*.*"; any other name is split by the Install helpers into a base name and an
	// extension taken from the lower-cased text.
	if (i_file.length() > 0 && !i_file.equals("*.*"))
  { 
    file_name = Install.inputfileDropExt(i_file);
    file_type = Install.getExtension(i_file.toLowerCase());
	}
  setAction(i_action);
  if (!noDialog)
  {class OpenJob implements Runnable
  {
  /**
   * Builds the dialog shell on the display thread and returns without building anything if the
   * parent shell is already disposed.
   */
  public void run()
    {
    if (getParent().isDisposed())
    {
      Guilog.out_println("RemoteFileDialog::open:: getParent().isDisposed() == true; EXIT");
      return;
    }
    Display display   = getParent().getDisplay();
    display.beep();
    Shell shell = new Shell(getParent(), getStyle());
    setDialogShell(shell);
    ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
    shell.setImage(image.getResource()); 
    // The dispose listener frees the icon image together with the shell.
    shell.addDisposeListener(new ImageDisposeListener(image));
    shell.setText(getText());

    createContents(shell, display);
  }
};
  
  OpenJob openJob = new OpenJob();
  // The base class runs the job and waits. Only the action listener, which disposes the shell
  // after a valid input, and the Cancel listener end the dialog.
  super.open(openJob);    
String rval = null;
// A null dialog shell means OpenJob returned early, so null is returned instead of a name.
if (getDialogShell() != null)
  rval = getpdsName();
Guilog.out_println(prefixStr+"EXIT");
return rval;
}
else
{
setAutoExtension(true);
return("'"+getpdsName()+"'");
}
}

/********************************************************************************/
/* Define all GUI widgets, add event listeners, etc.                            */
/********************************************************************************/
private void createContents(final Shell shell, Display display) 
{   //Begin createContents()
  /*------------------------------------------------------------------------------*/
  /* Layout manager for shell.                                                    */
  /*------------------------------------------------------------------------------*/
  FillLayout shellLayout = new FillLayout();
  // createContents builds all widgets, fills them from the history file and the codeset list, and
  // wires the listeners. FillLayout makes the single DialogArea fill the whole shell.
  shell.setLayout(shellLayout);

  /*------------------------------------------------------------------------------*/
  /* Basic layout for dialog is in two parts; entry area and button area.         */
  /*------------------------------------------------------------------------------*/
  final DialogArea container = new DialogArea(shell, SWT.NONE);

  /*------------------------------------------------------------------------------*/
  /* Form layout on dialog area.                                                  */
  /*------------------------------------------------------------------------------*/
  FormLayout form = new FormLayout();
  form.marginWidth  = 0;
  form.marginHeight = 0;
  form.spacing      = 0;
  container.setLayout(form);

  /*------------------------------------------------------------------------------*/
  /* Group used to surround entry fields.                                         */
  /*------------------------------------------------------------------------------*/
  Group group = new Group(container, SWT.NONE);
  group.setVisible(true);
  group.setEnabled(true);
  if (groupLabel.length() != 0)
    group.setText(groupLabel);
  /*------------------------------------------------------------------------------*/
  /* Form layout object for group, allows for fixed gap between entry fields.     */
  /*------------------------------------------------------------------------------*/
  FormLayout groupFormLayout = new FormLayout();
  groupFormLayout.marginWidth  = 10;
  groupFormLayout.marginHeight = 10;
  groupFormLayout.spacing      = 5;
  group.setLayout(groupFormLayout);

  /*------------------------------------------------------------------------------*/
  /* Entry widget creation: PDS label                                             */
  /*------------------------------------------------------------------------------*/
  Label PDSLabel = new Label(group, SWT.NONE);
  PDSLabel.setText("&DSN name:  ");
  PDSLabel.setVisible(true);
  PDSLabel.setEnabled(true);
  PDSCombo = new Combo(group, SWT.DROP_DOWN);
  PDSCombo.setVisible(true);
  // The PDS combo and its browse button are enabled only when pdsEnableFlag was set before open.
  PDSCombo.setEnabled(isPdsEnableFlag());

  /*------------------------------------------------------------------------------*/
  /* Entry widget creation: browse button for the PDS name.                       */
  /*------------------------------------------------------------------------------*/
  final Button remoteDirBrowseButton = new Button(group, SWT.PUSH);
  remoteDirBrowseButton.setText("  Browse...   ");
  remoteDirBrowseButton.setEnabled(isPdsEnableFlag());
  remoteDirBrowseButton.setVisible(true);
  remoteDirBrowseButton.setToolTipText("Lets you select a PDS from which the remote file will be retrieved");
  /*------------------------------------------------------------------------------*/
  /* Entry widget creation: File Name label                                       */
  /*------------------------------------------------------------------------------*/
  Label filenameLabel = new Label(group, SWT.NONE);
  filenameLabel.setText("&File name: ");
  filenameLabel.setVisible(true);
  filenameLabel.setEnabled(true);

  /*------------------------------------------------------------------------------*/
  /* Entry widget creation: File nameCombo                                        */
  /*------------------------------------------------------------------------------*/
  filenameCombo = new Combo(group, SWT.BORDER | SWT.DROP_DOWN);
  // 32 characters is the longest text the file combo accepts.
  filenameCombo.setTextLimit(32);
  filenameCombo.setVisible(true);
  filenameCombo.setEnabled(false);
  // The file combo is editable when no name was supplied, when the name is the marker "?", or when
  // fileEnableFlag is set; otherwise it stays disabled.
  if (file_name.equals("") || file_name.equals("?") || isFileEnableFlag())
    filenameCombo.setEnabled(true);
  // Without fileEnableFlag the combo gets a fixed list of extension patterns. The marker "?"
  // selects the other list, becomes "*.*" and sets dirType.
  if (!isFileEnableFlag())
  {
    String[] extensions = getDropDownExtensions(file_name);
    if (file_name.equals("?"))
    {
      file_name = "*.*";
      dirType = true;
    } 
    filenameCombo.setItems(extensions);
    filenameCombo.setVisibleItemCount(extensions.length);
  }
  final Button remoteFileBrowseButton = new Button(group, SWT.PUSH);
  remoteFileBrowseButton.setText("  Browse...   ");
  remoteFileBrowseButton.setEnabled(false);
  // The file browse button is enabled for an empty name or fileEnableFlag; by this point "?" has
  // already become "*.*" and does not enable it.
  if (file_name.equals("") || fileEnableFlag)
    remoteFileBrowseButton.setEnabled(true);
  remoteFileBrowseButton.setVisible(true);
  remoteFileBrowseButton.setToolTipText("Lets you select a file name to retrieve from the selected PDS");
  /*------------------------------------------------------------------------------*/
  /* Entry widget creation: FTP codeset label and combo.                          */
  /*------------------------------------------------------------------------------*/
  FTPcodesetLabel = new Label(group, SWT.NONE);
  FTPcodesetLabel.setText("Codeset: ");
  FTPcodesetLabel.setVisible(true);
  FTPcodesetLabel.setEnabled(true);
  FTPcodesetCombo = new Combo(group, SWT.NONE);
  FTPcodesetCombo.setEnabled(true);
  FTPcodesetCombo.setVisible(true);

  /*------------------------------------------------------------------------------*/
  /* Bottom composite; holds screen buttons.                                      */
  /*------------------------------------------------------------------------------*/
  Composite bottomComp = new Composite(container, SWT.NONE);
  FormLayout bottomCompLayout = new FormLayout();
  bottomCompLayout.marginWidth  = 10;
  bottomCompLayout.marginHeight = 10;
  bottomCompLayout.spacing      = 5;
  bottomComp.setLayout(bottomCompLayout);

  /*------------------------------------------------------------------------------*/
  /* Task question button.                                                        */
  /*------------------------------------------------------------------------------*/
  final Button questionButton = new Button(bottomComp, SWT.FLAT);
  questionButton.setText("");
  questionButton.setVisible(true);
  questionButton.setEnabled(true);
  ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
  questionButton.setImage(qimage.getResource());
  shell.addDisposeListener(new ImageDisposeListener(qimage));

  /*------------------------------------------------------------------------------*/
  /* Automatic  extension button.                                                 */
  /*------------------------------------------------------------------------------*/
  final Button autoextButton = new Button(bottomComp, SWT.CHECK);
  autoextButton.setText("&Auto Extension");
  autoextButton.setSelection(true);
  // The Auto Extension box is shown only for the Receive action. For other actions it is hidden
  // but stays checked, and the action still reads that checked state.
  String temp = getAction().trim();
  if (!temp.equalsIgnoreCase("Receive"))
  {
    autoextButton.setEnabled(false);
    autoextButton.setVisible(false);
  }

  /*------------------------------------------------------------------------------*/
  /* Default codeset transfer button.                                             */
  /*------------------------------------------------------------------------------*/
  defaultButton = new Button(bottomComp, SWT.CHECK);
  defaultButton.setText(" &Default ");
  // Each box starts checked only if transferEncoding_name names its codeset; text_codeset disables
  // every box except EBCDIC-TEXT, which is disabled in all cases at start.
  defaultButton.setSelection(transferEncoding_name.equalsIgnoreCase(Install.getFtpDefaultCodeset().getFTP_codesetName()));
  defaultButton.setEnabled(!text_codeset);

  /*------------------------------------------------------------------------------*/
  /* Binary transfer button.                                                      */
  /*------------------------------------------------------------------------------*/
  binButton = new Button(bottomComp, SWT.CHECK);
  binButton.setText(" &Binary");
  binButton.setSelection(transferEncoding_name.equals(TransferCodeset.Binary));
  binButton.setEnabled(!text_codeset);

  /*------------------------------------------------------------------------------*/
  /* Ascii transfer button.                                                       */
  /*------------------------------------------------------------------------------*/
  ascIIButton = new Button(bottomComp, SWT.CHECK);
  ascIIButton.setText(" &ASCII ");
  ascIIButton.setSelection(transferEncoding_name.equals(TransferCodeset.ASCII));
  ascIIButton.setEnabled(!text_codeset);

  /*------------------------------------------------------------------------------*/
  /* EBCDIC-TEXT transfer button.                                                 */
  /*------------------------------------------------------------------------------*/
  ebcdicButton = new Button(bottomComp, SWT.CHECK);
  ebcdicButton.setText(" &EBCDIC-TEXT ");
  ebcdicButton.setSelection(transferEncoding_name.equals(TransferCodeset.EBCDIC_TEXT));
  ebcdicButton.setEnabled(false);

  /*------------------------------------------------------------------------------*/
  /* UTF-8 transfer button.                                                       */
  /*------------------------------------------------------------------------------*/
  utf8Button = new Button(bottomComp, SWT.CHECK);
  utf8Button.setText(" &UTF-8 ");
  utf8Button.setSelection(transferEncoding_name.equals(TransferCodeset.UTF8));
  utf8Button.setEnabled(!text_codeset);

  /*------------------------------------------------------------------------------*/
  /* Action button.                                                               */
  /*------------------------------------------------------------------------------*/
  final Button actionButton = new Button(bottomComp, SWT.PUSH);
  String tempAction = " &" + getAction().trim();
  while (tempAction.length() < 11) tempAction = " "+tempAction+" ";
  actionButton.setText(tempAction);
  actionButton.setEnabled(true);
  actionButton.setVisible(true);
  // Pressing Enter in the dialog triggers the action button.
  shell.setDefaultButton(actionButton);

  /*------------------------------------------------------------------------------*/
  /* Cancel button.                                                               */
  /*------------------------------------------------------------------------------*/
  Button cancelButton = new Button(bottomComp, SWT.PUSH);
  cancelButton.setText("   &Cancel  ");
  cancelButton.setEnabled(true);
  cancelButton.setVisible(true);

  /*------------------------------------------------------------------------------*/
  /* Data for top group. Spread from border.                                      */
  /*------------------------------------------------------------------------------*/
  FormData groupData = new FormData();
  // The group spans the width with a 10-pixel inset and sits 10 pixels below the top; the button
  // row below it is attached to its bottom edge.
  groupData.left  = new FormAttachment( 0, 10);
  groupData.right = new FormAttachment(100,-10);
  groupData.top   = new FormAttachment( 0, 10);
  group.setLayoutData(groupData);

  /*------------------------------------------------------------------------------*/
  /* Data for bottom button group. Attach at top to data group.                   */
  /*------------------------------------------------------------------------------*/
  FormData bottomCompData = new FormData();
  bottomCompData.left   = new FormAttachment(   0, 0);
  bottomCompData.top    = new FormAttachment(group,0);
  bottomCompData.right  = new FormAttachment( 100, 0);
  bottomCompData.bottom = new FormAttachment( 100, 0);
  bottomComp.setLayoutData(bottomCompData);

  /*------------------------------------------------------------------------------*/
  /* Data for PDS label. Set horizontal alignment, vertical centering.            */
  /*------------------------------------------------------------------------------*/
  FormData PDSLabelData = new FormData();
  PDSLabelData.left  = new FormAttachment(  0, 0);
  // Centres the label vertically on the combo it describes.
  PDSLabelData.top   = new FormAttachment(PDSCombo, 0, SWT.CENTER);
  PDSLabel.setLayoutData(PDSLabelData);

  /*------------------------------------------------------------------------------*/
  /* Data for PDS entry. Set horizontal alignment, borders.                       */
  /*------------------------------------------------------------------------------*/
  FormData PDSComboData = new FormData();
  PDSComboData.left  = new FormAttachment(  PDSLabel, 0);
  PDSComboData.right = new FormAttachment(  remoteDirBrowseButton, 0);
  PDSComboData.top   = new FormAttachment(  0, 0);
  PDSCombo.setLayoutData(PDSComboData);
  /*------------------------------------------------------------------------------*/
  /* Data for PDS browse button. Attached to the right border.                    */
  /*------------------------------------------------------------------------------*/
  FormData remoteDirBrowseButtonData = new FormData();
  remoteDirBrowseButtonData.right  = new FormAttachment( 100, 0);
  remoteDirBrowseButtonData.top    = new FormAttachment(   0, 0);
  remoteDirBrowseButton.setLayoutData(remoteDirBrowseButtonData);

  /******************************/
  /* Data for nameCombo Label. */
  /******************************/
  FormData filenameLabelData = new FormData();
  filenameLabelData.left  = new FormAttachment(0, 0);
  filenameLabelData.top   = new FormAttachment(filenameCombo, 0, SWT.CENTER);
  filenameLabel.setLayoutData(filenameLabelData);

  /*****************************/
  /* Data for nameCombo field. */
  /*****************************/
  FormData filenameComboData = new FormData();
  // Aligning the left edge with the PDS combo puts both entry fields in the same column.
  filenameComboData.left  = new FormAttachment(PDSCombo, 0, SWT.LEFT);
  filenameComboData.right = new FormAttachment(remoteFileBrowseButton, 0);
  filenameComboData.top   = new FormAttachment(PDSCombo, 0);
  filenameCombo.setLayoutData(filenameComboData);
  /*****************************/
  /* Data for nameCombo button. */
  /*****************************/
  FormData remoteFileBrowseButtonData = new FormData();
  remoteFileBrowseButtonData.right  = new FormAttachment( 100, 0);
  remoteFileBrowseButtonData.top    = new FormAttachment( PDSCombo, 0);
  remoteFileBrowseButton.setLayoutData(remoteFileBrowseButtonData);
  /*------------------------------------------------------------------------------*/
  /* Data for FTP codeset label.                                                  */
  /*------------------------------------------------------------------------------*/
  FormData FTPcodesetLabelData = new FormData();
  FTPcodesetLabelData.left  = new FormAttachment(  0,  0);
  FTPcodesetLabelData.top   = new FormAttachment( filenameCombo, 0);
  FTPcodesetLabel.setLayoutData(FTPcodesetLabelData);

  /*------------------------------------------------------------------------------*/
  /* Data for FTP codeset combo.                                                  */
  /*------------------------------------------------------------------------------*/
  FormData FTPcodesetData = new FormData();
  FTPcodesetData.left  = new FormAttachment(PDSCombo, 0, SWT.LEFT);
  FTPcodesetData.right = new FormAttachment(remoteFileBrowseButton);
  FTPcodesetData.top   = new FormAttachment(filenameCombo);
  FTPcodesetCombo.setLayoutData(FTPcodesetData);

  /*------------------------------------------------------------------------------*/
  /* Data for cancel button. Everything attaches from right to left.              */
  /*------------------------------------------------------------------------------*/
  FormData cancelButtonData = new FormData();
  // The button row is chained from right to left: Cancel at the right edge, then action, ASCII,
  // EBCDIC-TEXT, UTF-8, Binary, Default, Auto Extension and help, each centred vertically on
  // Cancel.
  cancelButtonData.right  = new FormAttachment(100, 0);
  cancelButtonData.top    = new FormAttachment( 0, 0);
  cancelButton.setLayoutData(cancelButtonData);

  /*------------------------------------------------------------------------------*/
  /* Data for action button. Attaches directly to cancel button.                  */
  /*------------------------------------------------------------------------------*/
  FormData actionButtonData = new FormData();
  actionButtonData.right  = new FormAttachment(cancelButton, 0);
  actionButtonData.top    = new FormAttachment( 0, 0);
  actionButton.setLayoutData(actionButtonData);

  /*------------------------------------------------------------------------------*/
  /* Data for ascIIButton button. Attaches directly to action button.             */
  /*------------------------------------------------------------------------------*/
  FormData ascIIButtonData = new FormData();
  ascIIButtonData.right  = new FormAttachment(actionButton, 0);
  ascIIButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  ascIIButton.setLayoutData(ascIIButtonData);
  ascIIButton.setToolTipText("Check this box to transfer file in ASCII Text format");

  /*------------------------------------------------------------------------------*/
  /* Data for ebcdicButton button. Attaches directly to ascIIButton.              */
  /*------------------------------------------------------------------------------*/
  FormData ebcdicButtonData = new FormData();
  ebcdicButtonData.right   = new FormAttachment(ascIIButton, 0);
  ebcdicButtonData.top     = new FormAttachment(cancelButton, 0, SWT.CENTER);
  ebcdicButton.setLayoutData(ebcdicButtonData);
  ebcdicButton.setToolTipText("Check this box to transfer file in EBCDIC-TEXT format.\n\n"
                                     + "Note: \n\n"
                                     + "When EBCDIC-TEXT is selected fo downloading, files are received in binary format and then internally converted to CP037 (IBM EBCDIC US) with line delimeter 0x15 added at the end of each line.\n\n"
                                     + "When EBCDIC-TEXT is selected for uploading, files are converted to EBCIDIC fixed record length and then sent to z/OS as binary files.");

  /*------------------------------------------------------------------------------*/
  /* Data for utf8Button button. Attaches directly to ebcdicButton.               */
  /*------------------------------------------------------------------------------*/
  FormData utf8ButtonData = new FormData();
  utf8ButtonData.right  = new FormAttachment(ebcdicButton, 0);
  utf8ButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  utf8Button.setLayoutData(utf8ButtonData);
  utf8Button.setToolTipText("Check this box to transfer file in EBCDIC format.\n\n"
                           + "Note: \n\n" 
                           + "When UTF-8 is selected for downloading, files are received in UTF-16 format and then internally converted for UTF-8.\n\n"
                           + "When UTF-8 is selected for uploading, files are converted to EBCIDIC and then sent to z/OS as binary files.");

  /*------------------------------------------------------------------------------*/
  /* Data for binButton button. Attaches directly to utf8Button.                  */
  /*------------------------------------------------------------------------------*/
  FormData binButtonData = new FormData();
  binButtonData.right  = new FormAttachment(utf8Button, 0);
  binButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  binButton.setLayoutData(binButtonData);
  binButton.setToolTipText("Check this box to transfer file in Binary format");

  /*------------------------------------------------------------------------------*/
  /* Data for defaultButton button. Attaches directly to binButton.               */
  /*------------------------------------------------------------------------------*/
  FormData defaultButtonData = new FormData();
  defaultButtonData.right  = new FormAttachment(binButton, 0);
  defaultButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  defaultButton.setLayoutData(defaultButtonData);

  /*------------------------------------------------------------------------------*/
  /* Automatic  extension button.                                                 */
  /*------------------------------------------------------------------------------*/
  FormData autoextButtonData = new FormData();
  autoextButtonData.right  = new FormAttachment(defaultButton, 0);
  autoextButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  autoextButton.setLayoutData(autoextButtonData);
  autoextButton.setToolTipText("Check this box to assign file type automatically");

  /*------------------------------------------------------------------------------*/
  /* Data for question button. Attaches directly to autoextButton                 */
  /*------------------------------------------------------------------------------*/
  FormData questionButtonData = new FormData();
  questionButtonData.right  = new FormAttachment(autoextButton, 0);
  questionButtonData.top    = new FormAttachment(cancelButton, 0, SWT.CENTER);
  questionButton.setLayoutData(questionButtonData);
  questionButton.setToolTipText("Click on button for help.");

  /*------------------------------------------------------------------------------*/
  /* Set combo widths so container will calculate the right size.                 */
  /*------------------------------------------------------------------------------*/
  PDSCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
  filenameCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

  /*------------------------------------------------------------------------------*/
  /* Container calculates dialog's size.                                          */
  /*------------------------------------------------------------------------------*/
  Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
  container.setPrefSize(cSize);
  PDSCombo.setText("");
  // With no name the field shows "*.*"; otherwise it shows the name, joined by a dot to the extension when there is one.
  filenameCombo.setText(file_type.length() == 0 ? file_name : file_name+"."+file_type);
  if (file_name.equals(""))
    filenameCombo.setText("*.*");
  // comboFile holds the base name that the selection listener joins to a picked extension.
  comboFile = file_name;
	addFileToolTip();

  /*------------------------------------------------------------------------------*/
  /* Load history file for PDS names.                                             */
  /*------------------------------------------------------------------------------*/
  Vector<String> historyVector = new Vector<String>();

  /*---------------------------------------------------------------------------------*/
  /* Convert vector into string array.                                               */
  /*---------------------------------------------------------------------------------*/
  historyVector = new Vector<String>();
  // loadFileVector reads the PDS history; the first entry becomes the initial PDS text, and a
  // preset pdsName then overrides it.
  historyVector = historyManager.loadFileVector(shell, mfHistory, false);
  int size = historyVector.size();
  String[] historyArray = new String[size];
  historyArray = historyVector.toArray(historyArray);
  if (size > 0)
  {
    PDSCombo.setItems(historyArray);
    PDSCombo.setText(historyArray[0]);
  }
  verify_PDS_type = false;
  if (pdsName != null)
    PDSCombo.setText(pdsName);
  PDSCombo.setToolTipText(PDSCombo.getText());
  // A missing or empty profile name is normalised to "#default".
  profile_name = ftpDialog.getProfile_name();
  if (profile_name == null)
    profile_name = "";
  if (profile_name.length() == 0)
    profile_name = "#default";
	String default_codeset = ""; 
	if (user_codeset != null)  //user_codeset set by setTransferUserEncoding()
		default_codeset = user_codeset;
	else
		default_codeset = Install.getFtpDefaultCodeset().getFTP_codesetName(); 
  // The codeset tooltip reads as the action, then " file as ", then the codeset's description, for
  // example "Receive file as" followed by that description.
  String default_tooltip  = Install.getFtpDefaultCodeset().getCodesetTooltipMsg(default_codeset);
  default_tooltip = getAction().trim() +" file as " + default_tooltip;

  /***********************************************************************************/
  /* If file type ends with rmd or bin, transfer in binary.                          */
  /***********************************************************************************/
  if (file_type.endsWith("rmd") || file_type.endsWith("bin")) {
    // Extensions ending in rmd or bin force a Binary transfer, overriding both a user codeset and
    // the default, and the combo is then set to "Binary".
    transferEncoding_name = TransferCodeset.Binary;
    binButton.setSelection(true);
    ascIIButton.setSelection(false);
    ebcdicButton.setSelection(false);
    utf8Button.setSelection(false);
    defaultButton.setSelection(false);
  	default_codeset = "Binary"; 
    default_tooltip = "Binary transfer type";

  }
  /***********************************************************************************/
  /* Set codeset combo.                                                              */
  /***********************************************************************************/
	Install.getFtpDefaultCodeset().getFTP_codesetHistory();
  // Only when the codeset list is non-empty does the combo get its items and transferEncoding_name
  // take the combo text, which at this point is default_codeset.
  String [] tempArray = Install.getFtpDefaultCodeset().getcodesetNames();
  size = tempArray.length;
  if (size > 0) 	
  {
    FTPcodesetCombo.setItems(tempArray);
    FTPcodesetCombo.setVisibleItemCount(size);
    FTPcodesetCombo.setText(default_codeset);
    FTPcodesetCombo.setToolTipText(default_tooltip);
    setTransferEncodingName();
  }
	// Brings the combo text and the check boxes in line with the final starting codeset.
	setButtonSelections(transferEncoding_name);

  /***********************************************************************************/
  /* PDSCombo modify listener.                                                       */
  /***********************************************************************************/
	PDSCombo.addModifyListener(new ModifyListener() { 
		@Override
		public void modifyText(ModifyEvent e) { 
			// Editing the PDS text marks the name as needing verification again.
			verify_PDSCombo = true;
			verify_PDS_type = false;
		}
  });
  /***********************************************************************************/
  /* filenameCombo selection listeners for buttons.                                  */
  /***********************************************************************************/
  filenameCombo.addSelectionListener(new SelectionAdapter() 
  {
  @Override
  public void widgetSelected(SelectionEvent event)
    {Guilog.out_println("entered filenameCombo selection listener");
    event.doit = true;
    // A picked "*.*", "<dummies>" or any item starting with "*." is kept unchanged; any other item
    // is treated as an extension and joined with a dot to the base name held in comboFile.
    String temp = filenameCombo.getText();
    if (temp.equals("*.*") || temp.equals("<dummies>") || temp.startsWith("*."))
      filenameCombo.setText(temp);
    else
    {
      temp = Install.getExtension(temp);
      filenameCombo.setText(comboFile+'.'+temp);
    }
    // An extension ending in rmd or bin switches the transfer to Binary; otherwise the current
    // codeset is only applied to the widgets again.
    if (temp.endsWith("rmd") || temp.endsWith("bin"))
    {
      transferEncoding_name = TransferCodeset.Binary;
      binButton.setSelection(true);
      ascIIButton.setSelection(false);
      ebcdicButton.setSelection(false);
      utf8Button.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
    addFileToolTip();
  }
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {   //begin widgetDefaultSelected()
    addFileToolTip();
  } //end widgetDefaultSelected()
});
/***********************************************************************************/
/* Refresh the file tooltip on help request.                                       */
/***********************************************************************************/
filenameCombo.addHelpListener(new HelpListener() { 
  public void helpRequested(HelpEvent e) { 
    addFileToolTip();
} 
});

  /***********************************************************************************/
  /* Alter transfer mode when text is changed in combo.                              */
  /***********************************************************************************/
  filenameCombo.addKeyListener(new KeyAdapter()
  {
    @Override
    public void keyPressed(KeyEvent e)
    {
     /*****************************************************************************/
      /* Nothing Happens.                                                     */
      /*****************************************************************************/
    }
    @Override
    public void keyReleased(KeyEvent e)
    {
    // On each key release the typed text is read again. Its extension decides whether Binary is
    // forced, and comboFile then keeps only the base name for the selection listener.
    comboFile = filenameCombo.getText(); 
    file_type = Install.getExtension(comboFile.toLowerCase()); 
    if (file_type.endsWith("rmd") || file_type.endsWith("bin"))
    {
      transferEncoding_name = TransferCodeset.Binary;
      binButton.setSelection(true);
      ascIIButton.setSelection(false);
      ebcdicButton.setSelection(false);
      utf8Button.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
    comboFile = Install.inputfileDropExt(comboFile); 
    addFileToolTip();
    } 
  });    

  /***********************************************************************************/
  /* Remote directory list button click listener.                                    */
  /***********************************************************************************/
  remoteDirBrowseButton.addSelectionListener(new SelectionAdapter()
  {
    @Override
    public void widgetSelected(SelectionEvent event)
    {
      PDSCombo.getText();
      // Opens the PDS browser; when a PDS is chosen, its member list is fetched as well.
      getPdsNameFromZos(event, PDSCombo);
    	verify_PDSCombo = false;
    }
  });//end remoteDirBrowseButtonListener

  /***********************************************************************************/
  /* File name list button click listener.                                           */
  /***********************************************************************************/
  remoteFileBrowseButton.addSelectionListener(new SelectionAdapter()
  {
    @Override
    public void widgetSelected(SelectionEvent event)
    {
      String pdsComboStr = PDSCombo.getText();
    	// Fetches the members of the PDS text currently typed. With no action button passed, a
    	// single selection only fills the file combo.
    	getMemberNameFromPds(pdsComboStr, null);
    }
    
  });//end remoteFileBrowseButton

  /***********************************************************************************/
  /* Codeset combo selection listener.                                               */
  /***********************************************************************************/
  FTPcodesetCombo.addSelectionListener(new SelectionAdapter()
  {
    @Override
    public void widgetSelected(SelectionEvent event)
    {
    	String temp =FTPcodesetCombo.getText();
    	// Picking a codeset makes it the transfer codeset and refreshes the check boxes and the
    	// tooltip; the tooltip uses the action button's label.
    	setTransferEncodingName();
			setButtonSelections(transferEncoding_name);
			FTPcodesetCombo.setToolTipText(actionButton.getText().trim() +" file as " + Install.getFtpDefaultCodeset().getCodesetTooltipMsg(temp));
    }
    
  });//end FTPcodesetCombo

  /*****************************************************************************/
  /* No keyboard input allowed on FTPcodesetCombo.                            */
  /*****************************************************************************/
  FTPcodesetCombo.addKeyListener(new KeyAdapter()
  {
    @Override
    public void keyPressed(KeyEvent e)
    {
      // Cancelling key events keeps the user from typing a codeset name, so a choice can only come
      // from the list.
      e.doit = false;
    }
    @Override
    public void keyReleased(KeyEvent e)
    {
      e.doit = false;
    } 
  });    
  /***********************************************************************************/
  /* Action button click listener.                                                   */
  /***********************************************************************************/
  actionButton.addSelectionListener(new SelectionAdapter()
  {
    @Override
    public void widgetSelected(SelectionEvent event)
    {
    final String prefixStr = _classStr+"::widgetSelected(actionButton)::";
    /*----------------------------------------------------------------------------*/
    /* Get data from text fields.                                                 */
    /*----------------------------------------------------------------------------*/
    String pdsComboStr = PDSCombo.getText().toUpperCase();
    PDSCombo.setText(pdsComboStr); 
    String filenameComboTxt = filenameCombo.getText();
    String temp_file = Install.inputfileDropExt(filenameComboTxt.toUpperCase());
    String temp_type = Install.getExtension(filenameComboTxt);
    if (temp_type.length() == 0)
      filenameCombo.setText(temp_file);
    else
      filenameCombo.setText(temp_file+"."+temp_type );
    // The box state is read here on the UI thread because the job below may run on another thread.
    final boolean autoextButtonSel = autoextButton.getSelection();
    
    /*----------------------------------------------------------------------------*/
    /* When the file must exist and no member list was retrieved yet, validate   */
    /* the names and browse the PDS members.                                      */
    /*----------------------------------------------------------------------------*/
    if (verify_fileExists && !wildPdsMemberFile.exists())
    {
    	// In verify-exists mode, with no member list yet, the DSN (up to 44 characters) and the
    	// file name (up to 8) are validated and the member list is fetched, and the action stops
    	// there. getSingleSelection later fires this button again; the list file then exists, so
    	// this branch is skipped.
    	ValDSName valDSN = new ValDSName();
	    boolean   good_name2  = valDSN.validateName(getDialogShell(), pdsComboStr, 44);
	    if (!good_name2)
	    {
	    	PDSCombo.setFocus();
	    	return;
	    }
	    ValFileName valFile = new ValFileName();
	    boolean   good_name1  = valFile.validateName(getDialogShell(), filenameComboTxt, 8);
	    if (!good_name1)
	    {
	    	filenameCombo.setFocus();
	    	return;
	    }
      getMemberNameFromPds(pdsComboStr, actionButton);
	    return;
    }
    filenameComboTxt.toString().replace("*", "?").equals(filenameComboTxt);

    /*----------------------------------------------------------------------------*/
    /* Verify that a Codeset has been chosen.                                     */
    /*----------------------------------------------------------------------------*/
    String [] tempArray = Install.getFtpDefaultCodeset().getcodesetNames();
  	// Linear search of the supported codeset names; reaching the end means the combo text matched
  	// none, such as a name not in the list, and the action is refused.
  	int j2 = 0;
    for (j2 = 0; j2 < tempArray.length; j2++)
    	if (tempArray[j2].equals(FTPcodesetCombo.getText()))
    		break;
    if (j2 == tempArray.length)
    {
      TroubleWidget.open ("RemoteFileDialog:\n\n"
    		                   + FTPcodesetCombo.getText() + " is unsupported remote Codeset."
                               +"\nChoose a correct codeset from the pull-down list.");
    	return;
    }

    /*-----------------------------------------------------------------------------*/
	  /* Update the codeset and disable the dialog while the job runs.               */
	  /*-----------------------------------------------------------------------------*/
    updateClientFTPCodeset();
    getDisableJob().reset();
	  getDisableJob().run();
	  // ActionJob re-enables the dialog in finally whenever it was disabled, including when doit
	  // returns early on a validation error.
	  class ActionJob implements Runnable
	  {
    public void run()
      {
      try 
      {
      	doit();
      } finally
      {
      	if (getDisableJob().getDisabled())
      	{
          getEnableJob().reset();
          MainGui.display.syncExec(getEnableJob());
      	}
      }
    }

    public void doit()
      {
    String file = null;
    boolean valid_name;
  	File mfHistoryFile = new File(mfHistory);	
  	Guilog.out_println("<>");
  	Guilog.out_println("RemoteFileDialog - mfHistoryfile="+mfHistoryFile);

    /*-----------------------------------------------------------------------------*/
    /* PDS text used for library name.                                             */
    /*-----------------------------------------------------------------------------*/
  	String library = pdsComboStr;
  	// i_library keeps the PDS text as typed, member part included, for the history file.
  	String i_library = library;
  	String memberName = null;
    /*-----------------------------------------------------------------------------*/
    /* Process '(mem#)'.                                                           */
    /*-----------------------------------------------------------------------------*/
    String tempName = library.replace('(', File.separatorChar);
    tempName = tempName.replace(')',' ');
    if (!tempName.equals(library))
    {
      tempName = tempName.trim();
      memberName = Install.inputfileName(tempName);
      library = Install.inputPathDrop(tempName);
    } 
    /*-----------------------------------------------------------------------------*/
    /* Process wild cards.                                                         */
    /*-----------------------------------------------------------------------------*/
    String temp_file = library.replace("*", "");
    // Only one '*' is accepted, and it must be the last character. TSOUSER1.TEMP.* loses exactly
    // one character and ends in '*', while A*.B or A.*.* are rejected. A valid wildcard opens the
    // PDS browser, and the chosen PDS replaces the library.
    if (temp_file.length() != library.length())
    {
      if (temp_file.length()+1 != library.length() || !library.endsWith("*"))
      {
        TroubleWidget.open(getDialogShell(), "RemoteFileDialog: invalid wild card in PDS name.\n\n" +
        		                                  "PDS name with wild card may end with '*' or '.*' only.\n\n" + 
        		                                  "For example: TSOUSER1.TEMP.*");
        return;
      }
      RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();
      String selectedPDS = pdsBrowse.browse(shell, PDSCombo, event, ftpDialog);
      if (selectedPDS == null)
        return;
      library = selectedPDS;
    }
    /*-----------------------------------------------------------------------------*/
    /* Process file combo.                                                         */
    /*-----------------------------------------------------------------------------*/
    String new_file = filenameComboTxt;
    new_file = new_file.trim();
    // An empty file name is refused, and the user is pointed to the drop-down to pick a file type.
    if (new_file.length() == 0)
    {
      TroubleWidget.open(getDialogShell(), "RemoteFileDialog: File name is required. " +
      		                             "Click on drop-down arrow to select a file type.");
      return;
    }
    ValFileName valFile = new ValFileName();
		// The library name is validated against a 44-character limit.
		valid_name = valFile.validateName(shell, library, 44);
    if (!valid_name)
      return;
    valid_name = true;
    /*-----------------------------------------------------------------------------*/
    /* A member name in the PDS name is not allowed with a wild card file name.    */
    /*-----------------------------------------------------------------------------*/
    if (new_file.equals("<dummies>") || new_file.equals("*.*") || new_file.startsWith("*."))
    {
      // A wildcard file pattern cannot be combined with an explicit member in the PDS name.
      if (memberName != null)
      {
        TroubleWidget.open(getDialogShell(),"RemoteFileDialog: member name in the PDS Name is not allowed with wild card.");
        return;
      }
    }
    else
    {
      Install.inputfileDropExt(new_file);
    }
    // file_name keeps the text as typed. member_name is the member from the PDS name when one was
    // given, checked against 8 characters, or else the same as file_name.
    file_name = new_file; 
    if (memberName != null)
    {
      member_name = memberName; 
  		String msg = valFile.validateNameMsgoff(shell, memberName, 8);
  		if (msg != null)
      {
        TroubleWidget.open(getDialogShell(), msg); 
        return;
      }
    }
    else
      member_name = file_name;
    
    autoExtension = autoextButtonSel;

    /*------------------------------------------------------------------------------*/
    /* Quote the library name for the PDS name.                                     */
    /*------------------------------------------------------------------------------*/
      if (library.length() > 1) 
       if (library.charAt(0) == '\'')
        pdsName = library;
       else
        pdsName = "\'"+library+"\'";
         
      // pdsName is set only for a library longer than one character: a name already starting with
      // a quote is kept, any other is wrapped, so TSOUSER1.TEMP becomes 'TSOUSER1.TEMP'.
      Guilog.out_println(prefixStr+"pdsName="+pdsName);
      // The history records the PDS text as it was typed, member part included.
      historyManager.updateHistory(shell, mfHistoryFile, i_library,-1,false);
    
      // Disposing the shell on the UI thread ends the dialog, so open can return pdsName.
      MainGui.display.syncExec(new Runnable()
      {
        public void run() 
        {
        if (shell.isDisposed())
          return;
        shell.dispose();
      }
    });
    
  
  		}//end doit
    
  }//end ActionJob
  // Without a current display the job is queued on the job loop; otherwise it runs at once on this
  // thread.
  ActionJob theJob = new ActionJob();
  if (getCurrentDisplay() == null)
    getJobLoop().addJob(theJob);
    else
    theJob.run();
    }//end widgetSelected

  });//end actionButtonListener
  /***********************************************************************************/
  /* Task question button click listener.                                            */
  /***********************************************************************************/
  questionButton.addSelectionListener(new SelectionAdapter()
  {
  // Opens the HTML help page that matches the action; any action not listed falls back to the send
  // page.
  public void widgetSelected(SelectionEvent event)
  {
  String temp = getAction().trim();
  String helpFile = "";
  if (temp.equalsIgnoreCase("Receive"))
    helpFile = Install.toolTipDocument+File.separator+"RemoteFileDialogReceive.html";
  else if (temp.equalsIgnoreCase("Synchronize"))
    helpFile = Install.toolTipDocument+File.separator+"RemoteFileSyncPDS.html";
  else if (temp.equalsIgnoreCase("Select"))
    helpFile = Install.toolTipDocument+File.separator+"RemoteFileSelectPds.html";
  else if (temp.equalsIgnoreCase("Update"))
    helpFile = Install.toolTipDocument+File.separator+"RemoteFileUpdateDialog.html";
  else 
    helpFile = Install.toolTipDocument+File.separator+"RemoteFileDialogSend.html";
  Program.launch(helpFile);
}
});//end questionButtonListener
/***********************************************************************************/
/* Auto extension button click listener.                                           */
/***********************************************************************************/
autoextButton.addSelectionListener(new SelectionAdapter()
  {
  public void widgetSelected(SelectionEvent event)
  {
  // autoExtension follows the box as it changes; the action also copies it when it completes.
  autoExtension = autoextButton.getSelection();
} 
});//end autoextButtonListener

autoextButton.addFocusListener(new FocusListener()
{
  @Override
    public void focusGained(FocusEvent e)
    {
      Guilog.out_println("Focus Gained");
      autoextButton.setFocus();
    }
  @Override
    public void focusLost(FocusEvent e)
    {
      Guilog.out_println("Focus Lost");
    }
});

/*******************************************************************************/
/* Binary transfer button.                                                      */
/*******************************************************************************/
binButton.addSelectionListener(new SelectionAdapter()
{
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // Checking Binary clears the other boxes. Unchecking leaves transferEncoding_name unchanged,
    // so setButtonSelections checks the box that matches it again.
    boolean buttonChecked = binButton.getSelection();
    binButton.setSelection(buttonChecked);
    if(buttonChecked)
    {
      transferEncoding_name = TransferCodeset.Binary;
      ascIIButton.setSelection(false);
      ebcdicButton.setSelection(false);
      utf8Button.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
  }
});


/*-------------------------------------------------------------------------------*/
/* Ascii transfer button.                                                        */
/*-------------------------------------------------------------------------------*/
ascIIButton.addSelectionListener(new SelectionAdapter()
{
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // Same pattern as Binary: checking ASCII selects it and clears the others, and unchecking is
    // undone if ASCII is still the current codeset.
    boolean buttonChecked = ascIIButton.getSelection();
    ascIIButton.setSelection(buttonChecked);
    if(buttonChecked)
    {
      transferEncoding_name = TransferCodeset.ASCII;
      binButton.setSelection(false);
      ebcdicButton.setSelection(false);
      utf8Button.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
   }
});

/*-------------------------------------------------------------------------------*/
/* EBCDIC-TEXT transfer button.                                                  */
/*-------------------------------------------------------------------------------*/
ebcdicButton.addSelectionListener(new SelectionAdapter()
{
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // setButtonSelections does not touch the EBCDIC-TEXT box, so its checked state stays as this
    // listener leaves it.
    boolean buttonChecked = ebcdicButton.getSelection();
    ebcdicButton.setSelection(buttonChecked);
    if(buttonChecked)
    {
      transferEncoding_name = TransferCodeset.EBCDIC_TEXT;
      binButton.setSelection(false);
      ascIIButton.setSelection(false);
      utf8Button.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
   }
});


/*-------------------------------------------------------------------------------*/
/* UTF-8 transfer button.                                                        */
/*-------------------------------------------------------------------------------*/
utf8Button.addSelectionListener(new SelectionAdapter()
{
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    boolean buttonChecked = utf8Button.getSelection();
    utf8Button.setSelection(buttonChecked);
    if(buttonChecked)
    {
      transferEncoding_name = TransferCodeset.UTF8;
      binButton.setSelection(false);
      ebcdicButton.setSelection(false);
      ascIIButton.setSelection(false);
      defaultButton.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
   }
});

/*-------------------------------------------------------------------------------*/
/* Default codeset transfer button.                                              */
/*-------------------------------------------------------------------------------*/
defaultButton.addSelectionListener(new SelectionAdapter()
{
  @Override
  public void widgetSelected(SelectionEvent event)
  {
    // The Default box maps to the connection's default codeset name; if that name equals another
    // box's codeset, setButtonSelections checks both.
    boolean buttonChecked = defaultButton.getSelection();
    defaultButton.setSelection(buttonChecked);
    if(buttonChecked)
    {
    	transferEncoding_name = Install.getFtpDefaultCodeset().getFTP_codesetName();
      binButton.setSelection(false);
      ascIIButton.setSelection(false);
      ebcdicButton.setSelection(false);
      utf8Button.setSelection(false);
    }
		setButtonSelections(transferEncoding_name);
   }
});
/*-------------------------------------------------------------------------------*/
/* Default button tooltip shown on hover.                                        */
/*-------------------------------------------------------------------------------*/
defaultButton.addMouseTrackListener( new MouseTrackAdapter()
 {
   @Override
   public void mouseHover(MouseEvent e)
   {
		// The tooltip is rebuilt on each hover; the connection codeset line is added only when the
		// FTP dialog has a client.
		String tempTip = "Check this box to transfer file in format chosen on FTP Connection Dialog";
		ClientFTP clientFTP;
		clientFTP = Install.getFtpDialog().getClientFTP();
		String temp2Tip = Install.getFtpDefaultCodeset().getFtp_codesetToolTip();
		if (clientFTP != null)
		{
			tempTip = "FTP connection codeset is: "+temp2Tip+"\n\n"+tempTip;
		}
		defaultButton.setToolTipText(tempTip);
   }
 });

/*-------------------------------------------------------------------------------*/
/* Cancel button click listener.                                                 */
/*-------------------------------------------------------------------------------*/
cancelButton.addSelectionListener(new SelectionAdapter()
  {
  public void widgetSelected(SelectionEvent event)
  {
  // cancelSelected clears pdsName before the shell closes, so open returns null.
  cancelSelected();
  shell.dispose();
}
});//end cancelButtonListener

// The shell is sized to its computed preferred size, which includes the preferred size stored on
// the container earlier.
shell.layout(true);
/*-----------------------------------------------------------------------------*/
/* Set dialog to initial size to show all the screen components.              */
/*-----------------------------------------------------------------------------*/
shell.setSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));


}//end createContents()

/**
 * Copies the codeset combo text into transferEncoding_name; the combo must already exist.
 */
public void setTransferEncodingName()
{
	transferEncoding_name = FTPcodesetCombo.getText();
}

/**
 * Stores the remote encoding that RegisterFileEncoding maps from the given encoding. It affects
 * the initial codeset only when called before open.
 */
public void 	setTransferUserEncoding(String i_encoding)
{
	user_codeset = RegisterFileEncoding.getremoteEncoding(i_encoding);
}

/**
 * Sets the combo text to the codeset and checks the ASCII, Binary, Default and UTF-8 boxes whose
 * codeset equals it, clearing the others among them; the EBCDIC-TEXT box is left as it is. The
 * parameter hides the field of the same name.
 */
public 	void setButtonSelections (String transferEncoding_name)
{
	FTPcodesetCombo.setText(transferEncoding_name);
	ascIIButton.setSelection(transferEncoding_name.equals(TransferCodeset.ASCII));
	binButton.setSelection(transferEncoding_name.equals(TransferCodeset.Binary));
	defaultButton.setSelection(transferEncoding_name.equals(Install.getFtpDefaultCodeset().getFTP_codesetName()));
	utf8Button.setSelection(transferEncoding_name.equals(TransferCodeset.UTF8));
}

/**
 * Stores the combo's codeset in ftpUserCodeset and hands that object to the current FTP client's
 * options, then refreshes transferEncoding_name, the boxes and the tooltip. It needs
 * Install.getFtpDialog() to have a client.
 */
public void updateClientFTPCodeset()
{
	String userCodeset = FTPcodesetCombo.getText();
  getUserCodeset().setCodesetXItems(userCodeset);
  ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
  clientFTP.getFtpOptions().setFtpUserCodeset(getUserCodeset());
  setTransferEncodingName();
	setButtonSelections(transferEncoding_name);
	FTPcodesetCombo.setToolTipText(Install.getFtpDefaultCodeset().getCodesetTooltipMsg(userCodeset));
}

public void addFileToolTip()
{
	Guilog.out_println("RemoteFileDialog: add file tooltip: "+ filenameCombo.getText());
  // && binds tighter than ||, so the wildcard tooltip is used when the combo is enabled and its
  // text has a '*', or when the text is "<dummies>". An enabled "*.cbl" gets the wildcard wording,
  // and "PAYROLL" gets the single-file wording.
  String wildcard = filenameCombo.getText().replace("*", "");
  if (filenameCombo.isEnabled() && wildcard.length() != filenameCombo.getText().length() || wildcard.equals("<dummies>"))
    filenameCombo.setToolTipText("Receive "+filenameCombo.getText()+" file names found in the local directory");
  else
    filenameCombo.setToolTipText("Receive "+filenameCombo.getText()+" file");
}

private String[] getDropDownExtensions (String file_name)
{
  // The marker "?" selects GetDropDownExtensions.array1; any other name selects array4.
  if (file_name.equals("?"))
  {
    String[] extensions = GetDropDownExtensions.array1();
    return(extensions);
  }
  String[] extensions = GetDropDownExtensions.array4();
  return(extensions);
}

/**
 * Get library name.
 */
public boolean getPdsNameFromZos(final SelectionEvent event, Combo pdsCombo)
{
	// Lets the user browse PDS names on the host, writes the choice into the PDS combo and fetches
	// its members. The dialog is disabled while the job runs and re-enabled in finally, and the
	// method returns true whatever the outcome.
	final String prefixStr = _classStr+"::remoteDirBrowseButton:: "; 
	boolean my_return = false;
  getDisableJob().reset();
	getDisableJob().run();
  PDSCombo.setText(PDSCombo.getText().toUpperCase());
	PDSCombo.setToolTipText(PDSCombo.getText());
	class RemoteDirJob implements Runnable
  {
	boolean my_return = false;
  public void run()
    {
    try 
    {
      doit();
    } finally
    {
    	if (getDisableJob().getDisabled())
    	{
        getEnableJob().reset();
        MainGui.display.syncExec(getEnableJob());
    	}
    }
  }

  public void doit()
    {
    RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();
    String selectedPDS = pdsBrowse.browse(getDialogShell(), PDSCombo, event, ftpDialog);
    if (selectedPDS != null)
    {
      // A quoted selection loses its first and last characters, so 'A.B' becomes A.B.
      if (selectedPDS.startsWith("'"))
        selectedPDS = selectedPDS.substring(1,selectedPDS.length()-1);
      final String selectedPdsX = selectedPDS;
      // The widget update and the member fetch run on the UI thread through syncExec.
      MainGui.display.syncExec(new Runnable()
        {
        public void run()
          {
        	PDSCombo.setText(selectedPdsX);
          getMemberNameFromPds(selectedPdsX, null);
        }
        });
    }
	}//end doit
}//end RemoteDirJob
RemoteDirJob theJob = new RemoteDirJob();
if (getCurrentDisplay() == null)
{
Guilog.out_println(prefixStr+"_currentDisplay==null");
getJobLoop().addJob(theJob);
}
else
{
Guilog.out_println(prefixStr+"_currentDisplay!=null");
theJob.run();
}

//Wait until pending display work has run.
MainGui.display.syncExec(new Runnable()
{
public void run()
	{
  }
});
return(true);
}

/**
 * Get member name associated with PDS selected from PDS name
 */
public boolean getMemberNameFromPds(final String pdsComboStr, final Button actionButton)
{
	// Downloads the member list of the given PDS into the temp member file over FTP, then shows
	// the single or multi selection dialog on the UI thread. The result is the job's my_return,
	// which the FTP step sets to true when the listing failed.
	final String prefixStr = _classStr+"::remoteDirBrowseButton:: "; 
	getDisableJob().reset();
	getDisableJob().run();
	// The file combo text is captured here for the not-found message.
	final String memberName = filenameCombo.getText();
	class RemoteFileBrowseJob implements Runnable
	{
		boolean my_return = false;
		public void run()
		{
			try 
			{
				doit();
			} finally
			{
				if (getDisableJob().getDisabled())
				{
					getEnableJob().reset();
					MainGui.display.syncExec(getEnableJob());
				}
			}
		}

		public void doit()
		{
			final String prefixStr = _classStr+"::RemoteFileBrowseJob:: "; 
			Guilog.out_println(prefixStr+"ENTER");
			File    wildTempDir = Install.tempDir;
			boolean refresh_FileList = true;
			FtpRunnable ftpCommJob;
			// Creates the temp directory if needed so the list file can be written.
			if (!wildTempDir.exists())
				wildTempDir.mkdir();
			/*********************************************************************************/
			/* Always refresh the member list file.                                          */
			/*********************************************************************************/
			wildPdsMemberFile.delete();
			refresh_FileList = true;

			// PDS_type is reset here and set again only from the FTP client, so the selection
			// dialogs proceed only when the client reported a PDS.
			PDS_type = false;
			if( refresh_FileList)
			{
				// Quotes are stripped here and added back around the name for the FTP call.
				final String wildPdsLibrary = pdsComboStr.replace("'", "");
				final String pdsListFilter = wildPdsLibrary;

				ftpCommJob = new FtpRunnable()
				{
					@Override
					public void run(TransferDialog trDialog) throws FtpException, IOException
					{
						ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
						// The listing is fetched with the ASCII codeset, whatever codeset the user
						// chose.
						clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
	        	
						/************************************************************************/
						/* Retrieve the PDS member list.                                        */
						/************************************************************************/
						boolean successFlag2 = clientFTP.ftp_zos_getPDSmebersList("\'"+wildPdsLibrary+"\'",wildPdsMemberFile.toString(), trDialog);
	        	
						// setFailed records the outcome for FtpTransferSimple, and my_return
						// copies it.
						setFailed(!successFlag2);
						RemoteFileBrowseJob.this.my_return  = getFailed();
						PDS_type     = clientFTP.PDS_type;
					}
				};
	    
				String title = Install.getDlgTitle("Receive File List from z/OS");

				boolean enableStop = false;
				Guilog.out_println(_classStr+":: (2) instantiate FtpTransferSimple");

				FtpTransferSimple ftpSimple = new FtpTransferSimple(getDialogShell(), SWT.DIALOG_TRIM, title, false, ftpCommJob);
				// The progress dialog closes by itself when the listing ends.
				ftpSimple.setAutoClose(true);
				ftpSimple.setUseBeep(true);
				ftpSimple.setUpdateInterval(1024);
				ftpSimple.setInitStatusMsg("Retrieving File List");
				ftpSimple.setInitProgress("");
				ftpSimple.setFinishedMsg("List retrieved.");
				ftpSimple.setFailedMsg("File does not exist.");
				try 
				{
					// A cancel ends the job silently; an FtpException reports that the member
					// cannot be found. In both cases the selection dialogs are skipped.
					ftpSimple.run();
				} catch (CancelException e) 
				{
					return;
				} catch(FtpException e)
				{
					TroubleWidget.open("Member " +memberName+" cannot be located in selected PDS. Try again!");
					return;
				}
			}
			class LastJob implements Runnable
			{
				public void run()
				{
					if (getDialogShell().isDisposed())
						return;
					// multi_members_selection picks the dialog; both branches clear the file combo
					// tooltip afterwards.
					if (!multi_members_selection)
					{
						getSingleSelection(getDialogShell(), wildPdsMemberFile, actionButton);
						filenameCombo.setToolTipText("");
					}
					else
					{
						getMultiSelection(getDialogShell(), wildPdsMemberFile);
						filenameCombo.setToolTipText("");
					}
				}
			}
			LastJob lastJob = new LastJob();
			MainGui.display.syncExec(lastJob);
			Guilog.out_println(prefixStr+"EXIT");
		}//end doit
	}//end RemoteFileBrowseJob
	RemoteFileBrowseJob theJob = new RemoteFileBrowseJob();
	if (getCurrentDisplay() == null)
	{
		Guilog.out_println(prefixStr+"_currentDisplay==null");
		getJobLoop().addJob(theJob);
	}
	else
	{
		Guilog.out_println(prefixStr+"_currentDisplay!=null");
		theJob.run();
	}

	//Wait until pending display work has run.
	MainGui.display.syncExec(new Runnable()
	{
		public void run()
		{
		}
	});
	return(theJob.my_return);
}

/*******************************************************************************
 * Let the user pick a single PDS member and put it into the file name combo.
 */
private void getSingleSelection(final Shell shell, final File wildPdsListFile, final Button actionButton)
{
	// Lets the user pick one member from the list file and writes it into the file combo. When an
	// action button is passed, its selection event is fired, so the action resumes with the chosen
	// member.
	if (!PDS_type)
	{
		TroubleWidget.open(getDialogShell(), "Remote data set is not a PDS/PDSE library");
		return;
	}
  boolean               verify    = false;
  String                title     = "PDS Library member selection dialog";
  int                   buttonStyle = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
  ButtonSelectionSingleDlg selectionDlg = new ButtonSelectionSingleDlg(shell, buttonStyle, verify, title);
  String my_selection = null;
  my_selection = selectionDlg.open(wildPdsListFile.toString(), filenameCombo.getText());  
	if (my_selection == null)
	{
		TroubleWidget.open(getDialogShell(), "Nothing was selected, hit OK to continue.");
		return;
	}
  // Only the first space-separated word of the selection is kept, so a line such as MEM1 X Y gives
  // MEM1.
  ArrayList <String> arraym = ParseEztString.parseWords (my_selection, ' ');
	if (arraym.size() < 1)
	{
		TroubleWidget.open(getDialogShell(), "Remote library is not a PDS or no PDS members exist");
		return;
	}
	
	my_selection = arraym.get(0);
	Guilog.out_println(" ");
	Guilog.out_println("RemoteFileDialog:getSingleSelection: returned from ButtonSelectionSingleDlg: "+my_selection);
	if (my_selection == null)
	  {
	  	TroubleWidget.open(getDialogShell(), "Remote library is not a PDS or no PDS members exist");
		return;
	  }
	final String sync_my_selection = my_selection;
	shell.getDisplay().syncExec(new Runnable()
	{
		public void run()
		{
			// Skips the update if the dialog was closed in the meantime.
			if (filenameCombo.isDisposed())
				return;
			filenameCombo.setText(sync_my_selection);   
		}
	});
	comboFile = my_selection; 
	Guilog.out_println(" ");
	Guilog.out_println("RemoteFileDialog:getSingleSelection: returned from ButtonSelectionSingleDlg: "+my_selection);
	MainGui.display.syncExec(new Runnable()
	{
		public void run()
		{
			if (actionButton != null)
			{
			  // Firing the action button's listeners runs the action again; the member file now
			  // exists, so the verify step is skipped.
			  actionButton.setSelection(true);
      	actionButton.notifyListeners(SWT.Selection, null);
			}
		}
	});
 
}

/**
 * Opens the multi-select dialog on the list file, then reloads the file. If it still has lines,
 * its path becomes selected_members_list and the combo shows "<<selected members>>"; a null or
 * empty result deletes the file and reports that no members exist.
 */
private void getMultiSelection(final Shell shell, File wildPdsListFile)
{
	if (!PDS_type)
	{
		TroubleWidget.open(getDialogShell(), "Remote data set is not a PDS/PDSE library");
		return;
	}
  boolean               update    = true; 
  boolean               verify    = false;
  boolean               archive   = true;
  String                title     = "PDS Library member selection dialog";
  int                   buttonStyle = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
  ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(shell, buttonStyle, update, verify, archive, title);
  selectionDialog.setPercentHome(false);
  boolean success = selectionDialog.openAddOff(wildPdsListFile.toString());
	// Any earlier multi-selection is cleared before the new outcome is known, so a cancelled
	// dialog leaves it null.
	setSelected_members_list(null);
	if (!success)
	{
		return;
	}

  String [] remoteList = null;
	if (wildPdsListFile.exists())
	{
	  // The list file is read again after the dialog, so the lines it holds at this point are the
	  // selection that is kept.
	  remoteList = historyManager.loadFileStringArray(shell, wildPdsListFile.toString(), true, false);
		if (remoteList == null)
			wildPdsListFile.delete();
		else if (remoteList.length == 0)
			wildPdsListFile.delete();
	}
	if (remoteList == null || remoteList.length < 1)
	{
		TroubleWidget.open(getDialogShell(), "Remote library is not a PDS or no PDS members exist");
		return;
	}
  String my_selection = "<<selected members>>";
	
	setSelected_members_list(wildPdsListFile.toString());
	shell.getDisplay().syncExec(new Runnable()
	{
		public void run()
		{
			filenameCombo.setText("<<selected members>>");   
		}
	});
	comboFile = "<<selected members>>"; 
	Guilog.out_println(" ");
	Guilog.out_println("RemoteFileDialog:getMultiSelection returned from ButtonSelectionDialog: <<selected members>>");
}

/*******************************************************************************
 * Return true if any line of the given file starts with the given value.
 */
public boolean locateString(String i_userFile, String i_value)
{
// Loads the file untrimmed through FileService and scans the lines in order, stopping at the first
// that starts with i_value. A null load result gives false.
final String prefixStr = _classStr+"::locateString:: "; 
boolean trim = false;
boolean found_string = false;
FileServiceLoadArgs args = FileService.loadFileArrayList(getDialogShell(), i_userFile, trim);
if (args != null)
  {
	for (int j=0; j<args.lineList.size(); j++)
		if (args.lineList.get(j).startsWith(i_value))
			{          
			found_string = true; 
			break;
	}
}
return(found_string);
}

/********************************************************************************/
/* If the user cancels the dialog, a null pdsName is returned to caller.        */
/********************************************************************************/
@Override
public void cancelSelected()
{
  // Called from the Cancel listener before the shell is disposed.
  pdsName = null;
}

public String getSelected_members_list()
{
	return(selected_members_list);
}

public void setSelected_members_list(String string)
{
	selected_members_list = string;
}

public String getAction()
{
	return(action);
}

public void setAction(String string)
{
	action = string;
}

public boolean isPdsEnableFlag()
{
	return pdsEnableFlag;
}

public void setPdsEnableFlag(boolean pdsEnableFlag)
{
	this.pdsEnableFlag = pdsEnableFlag;
}

public boolean isFileEnableFlag()
{
	return fileEnableFlag;
}

public void setFileEnableFlag(boolean fileEnableFlag)
{
	this.fileEnableFlag = fileEnableFlag;
}

public boolean isTextCodeset()
{
	return text_codeset;
}

public void setTextCodeset(boolean text_codeset)
{
	this.text_codeset = text_codeset;
}

/**
 * Returns the codeset object created in the constructor; updateClientFTPCodeset fills it and
 * passes it to the FTP client.
 */
public FtpUserCodeset getUserCodeset()
{
	return ftpUserCodeset;
}

}//end RemoteFileDialog
