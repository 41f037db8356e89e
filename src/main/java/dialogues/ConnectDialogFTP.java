/*
 * Runs a modal SWT dialog that collects an FTP site, port, TSO user, password, transfer codeset
 * and three option flags for a named z/OS profile, connects through FTPConnect, and remembers the
 * entries in per-profile history files. open must be called from a worker thread: it builds the
 * shell and widgets on the display through OpenJob and createContents. The Test and Connect
 * buttons queue jobs on the job loop; those jobs read the widgets back with syncExec, do the
 * network work off the GUI thread, then push UI changes back with syncExec. loadTextBoxes, through
 * assignHistoryNames and the find* lookups, fills the widgets from the history files whenever the
 * profile changes. A successful connect writes those files back, switches the dialog to its
 * Disconnect state and prepares a local JES spool folder in the main file tree, while
 * wakeUpConnection and getFtpConnectedFlag let other code reuse or re-establish the connection by
 * reopening the dialog.
 */
package dialogues;

import codeSet.FtpDefaultCodeset;
import codeSet.FtpUserCodeset;

import melleRo.ClientFTP;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import dalreTo.Jes3ContextMenu;
import dalreTo.Jes3OpenInCTab;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import panels.SearchResultComp;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FTPConnect;
import run.Install;
import run.ParseEztString;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.SysErrDialog;

import swtUtil.ForceActiveJob;

import treeData.TreeData;

import validation.ValFileName;

public class ConnectDialogFTP
   extends DialogForThread
{
  /**
   * Prefix for every Guilog line written by this class, so log output can be traced back to the
   * method that wrote it.
   */
  private static final String _classStr = "ConnectDialogFTP";


  /**
   * Root folder for the per-profile subfolders built by assignHistoryNames; initialize creates it.
   * FTPprofiles is the file whose lines fill the z/OS name combo.
   */
  private       String           FTPprofDir    = Install.getFTPprofDirNew();
  private       String           FTPprofiles   = Install.getFTPprofilesNew();
  /**
   * The history path fields below hold no usable path until assignHistoryNames (called from
   * loadTextBoxes) fills them for the current profile, so every history read or write depends on
   * loadTextBoxes having run first.
   */
  private       String           FTPHistory    = "";
  private       String           PORTHistory   = "";
  private       String           TSOUserHistory= "";
  private       String           TSOPtxtHistory= "";
  private       String           TSOPtxtSave   = "";
  private       String           TSOnonPrintableSave = "";
  private       String           TSOsecureFlagSave = "";
  /**
   * Unlike the other history paths, this one comes from the FtpDefaultCodeset built in
   * loadTextBoxes, not from assignHistoryNames.
   */
  private       String           CodesetHistory= "";
  /**
   * Pixel value used as margin and spacing inside the FTP group and the message group, and as the
   * FTP group's left and right inset in the container.
   */
  private final int              gap           = 10;
  private       String           message;

  /**
   * Created once per dialog object in initialize; _clientFTP is that connection's client, kept to
   * set options and to read the login stamp and JES interface level.
   */
  private       FTPConnect       _ftpConnect;
  private       ClientFTP        _clientFTP;
  /**
   * Replaced by a fresh manager on every open, before any widget loads history.
   */
  private       HistoryFileManager historyManager;

  /**
   * Converts the password between the text box and the form written to the password history: the
   * connect job stores getUser's result, and loadTextBoxes and the TSO listeners pass stored
   * values through genUser before showing them.
   */
  private       ConnectDialogUser userCode;
  /**
   * Set true only by SetJob after a connect succeeds, and cleared by disconnectFTP;
   * getFtpConnectedFlag refreshes it from the live status. wakeUpConnection reads it to choose
   * between reopening the dialog and reusing the connection.
   */
  private       boolean          ftpConnected;
  /**
   * True means the disconnected state: input widgets are enabled and the main button reads
   * Connect. createContents consults it, so reopening the dialog while connected shows the
   * Disconnect state with the login stamp.
   */
  private       boolean          enableFlag;
  private       boolean          passwordSave;
	/**
	 * When true, a successful connect or a codeset change while connected disposes the dialog
	 * instead of leaving it open.
	 */
	private       boolean          autoclose;
	/**
	 * Set when Install.setGlobalTemplates returns a message after connecting; cleared by each
	 * connect attempt, disconnect, cancel and by the read in getTemplateCreated.
	 */
	private       boolean          template_created;
	private       boolean          _cancelSelected;

  /**
   * The four connection parameters are copied from the widgets by the connect job just before
   * makeConnection reads them, so they reflect the last Connect press, not the current widget
   * text.
   */
  private       String           ftp_url_tcpip;
  private       String           ftp_port_num;
  private       String           tso_user_id;
  private       String           tso_password;

  /**
   * The committed profile name. The z/OS name combo text becomes this value only after a selection
   * or focus-out passes validation, and the connect job refuses to run while the two differ.
   */
  private       String           profile_name = "";
  private       boolean          loop_end = false;

  private       Composite        topComp;
  private       Composite        bottomComp;
  private       Composite        loginMsgComp;
  private       Group            ftpgroup;
  private 			Combo						 FTPprofCombo;
  private       Combo            FTPcodesetCombo;
  private       Combo            FTPCombo;
  private       Combo            PORTCombo;
  private       Combo            TSOCombo;
  private       Text             passwdTxt;
  private       Button           passwdButton;

  private       Button           connectButton;
  private       Button           testButton;
  private       Label            statusLabel;



	private       Label            box;
  private       Label            line;
  private       Label            FTPprofLabel;
  private       Label            FTPLabel;
  private       Label            PORTLabel;
  private       Label            TSOLabel;
  private       Label            passwdLabel;
  private       Label            FTPcodesetLabel;

  /**
   * Rebuilt for each profile in loadTextBoxes and registered with Install; the codeset listener
   * and makeConnection dereference it, so both rely on loadTextBoxes having run.
   */
  private       FtpDefaultCodeset ftpDefaultCodeset;
  private       StyledText       loginMessage;
  private       Button           nonPrintableButton;
  /**
   * Detect-nonprintable choice, loaded per TSO user in loadTextBoxes and handed to the client
   * after each connect attempt.
   */
  private       boolean          nonPrintableSave = false;
  private       Button           secureButton;
  /**
   * Mirrors the TLS checkbox; loaded per TSO user from the secure-flag history and passed to the
   * client with setUseSecureTLS just before connecting.
   */
  private       boolean          _secureFlag;





  /**
   * Local JES spool folder of the last successful connect, read by the public createLocalJesSpool
   * overload; it stays null until a connect succeeds.
   */
  private       String           _jesSpoolPath;






  /**
   * Create the dialog.
   * @param parent
   * @param style
   */
  public ConnectDialogFTP (Shell parent, int style)
  {
    // The widget fields are all reset by initialize; the widgets themselves are created only
    // later, in createContents, when open runs.
    super(parent, style);
    initialize();
  }


  /**
   * Create the dialog.
   * @param parent
   */
  public ConnectDialogFTP (Shell parent)
  {
    this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    initialize();
  }


  private void initialize()
  {
    String prefixStr = _classStr + "::initialize:: ";

    setText("FTP Connection");

    // Only logs which thread built the dialog object; unlike open, construction is not refused on
    // the GUI thread.
    Display currentDisp = Display.getCurrent();
    if (currentDisp == null)
    {
      Guilog.out_println(prefixStr + "called from worker thread.");
    }
    else
    {
      Guilog.out_println(prefixStr + "called from gui thread.");
    }

    // Each dialog object owns a single FTPConnect, so reconnects and disconnects all act on this
    // one client.
    _ftpConnect   = new FTPConnect();
    _clientFTP    = _ftpConnect.getClientFTP();
    ftpConnected  = false;
    setEnableFlag(true);
    passwordSave  = false;
    userCode      = new ConnectDialogUser(32768, 17);

    // Connection parameters start null and are filled only by the connect job, so makeConnection
    // before any Connect press passes nulls to FTPConnect.
    setFtp_url_tcpip(null);
    ftp_port_num  = null;
    setTso_user_id(null);
    tso_password  = null;

    topComp        = null;
    ftpgroup       = null;
    FTPprofCombo   = null;
    FTPCombo       = null;
    bottomComp     = null;
    PORTCombo      = null;
    TSOCombo       = null;
    passwdTxt      = null;
    FTPcodesetCombo= null;
    passwdButton   = null;
    connectButton  = null;
    testButton     = null;
    nonPrintableButton = null;
    secureButton   = null;
    _secureFlag    = false;
    statusLabel    = null;
    box            = null;
    line           = null;
    FTPprofLabel   = null;
    FTPLabel       = null;
    PORTLabel      = null;
    TSOLabel       = null;
    passwdLabel    = null;
    FTPcodesetLabel= null;
    ftpDefaultCodeset = null;
    loginMessage   = null;

    template_created      = false;
    setCancelSelected(false);


    // Makes sure the profile root exists before any per-profile history file is created beneath
    // it.
    File tempfile = new File(FTPprofDir);
    Install.createPath(tempfile);

  }

  /**
   * @param message
   */
  public void setMessage(String message)
  {

    this.message = message;

  }

  /**
   * @return message
   */
  public String getMessage( )
  {
    return message;
  }




  /**
   * Read-and-clear: the first call after a connect that produced a template message returns true,
   * and any later call returns false until another connect sets it again.
   */
  public boolean getTemplateCreated()
  {
    boolean temp = template_created;
    template_created = false;
    return temp;
  }





  /**
   *
   * @return ClientFTP
   */
  public ClientFTP getClientFTP()
  {
    return _clientFTP;
  }




  /**
   * Check for FTP connection status
   * If not connected show the FTP dialog
   *
   * @return connected
   */
  private boolean getFtpConnectedFlag( Shell pShell )
  {
    // Refreshes the cached flag from the live connection. When it is down, it tears the client
    // down, returns the dialog to its editable state and opens it with autoclose so the user can
    // log in again. The returned field is the one SetJob sets on a successful connect.
    ftpConnected = _ftpConnect.getStatus();

    if( !ftpConnected )
    {
      _ftpConnect.disconnect();
      enableFlag = true;
      open(pShell, true/*autoclose*/);
    }

    return ftpConnected;
  }


  /**
   * Gets the connect dialog connection flag
   *
   * @return connected
   */
  public boolean getFtpDialogConnectFlag()
  {
    return ftpConnected;
  }


  /**
   * Sets the connect dialog connection flag
   *
   * @param flag
   */
  public void setFtpDialogConnectFlag( boolean flag )
  {
    ftpConnected = flag;
  }


  public FTPConnect getFTPconnect()
  {
    return _ftpConnect;
  }


  ///////////////////////////////////////////////////////////////////////////
  /**
   * public open() called for thread;
   */
  public void open(Shell pShell, boolean i_autoclose)
  {
    // Convenience form that uses the standard modal dialog style.
    open(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, i_autoclose );
  }


  /**
   * Builds the dialog shell and its contents. It is handed to DialogForThread.open together with
   * MainGui.display, so the widget work is kept away from the worker thread that called open.
   */
  private class OpenJob
    implements Runnable
    {
    public void run()
    {
      // If the parent shell has already been disposed, a child shell cannot be created on it, so
      // nothing is built.
      if (ConnectDialogFTP.this.getParent() != null && ConnectDialogFTP.this.getParent().isDisposed() )
      {
        Guilog.out_println(_classStr + "::open:: " + "getParent().isDisposed() == true; EXIT");
        return;
      }

      Display i_display = MainGui.display;
      Shell shell = null;

      // Without a parent the shell is top-level on the main display; the Quit and autoclose paths
      // then reactivate the main window themselves.
      if (ConnectDialogFTP.this.getParent() != null)
      {
        Guilog.out_println(_classStr + "::open:: " + "getParent() != null; creating new Shell using parent.");
        shell = new Shell(ConnectDialogFTP.this.getParent(), ConnectDialogFTP.this.getStyle());
      }
      else
      {
        Guilog.out_println(_classStr + "::open:: " + "getParent() == null; creating new Shell using display.");
        shell = new Shell(i_display, ConnectDialogFTP.this.getStyle());
      }

      ConnectDialogFTP.this.setDialogShell(shell);

      // The icon image is released by a dispose listener when the shell goes away, so repeated
      // opens do not leak image handles.
      ImageResource image = new ImageResource
       (
        i_display,
        (Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp")
       );
      shell.setImage(image.getResource());
      shell.addDisposeListener(new ImageDisposeListener(image));

      shell.setText(ConnectDialogFTP.this.getText());



      // The shell is registered with setDialogShell before createContents, because the listeners
      // and loadTextBoxes reach the shell through getDialogShell.
      createContents(shell, i_display);
    }
  }


  /**
   * Opens the dialog; must be called from a worker thread.
   */
  public void open(Shell pShell, int style, boolean i_autoclose )
  {
    // Entry point for showing the dialog. It refuses to run on the GUI thread, brings an already
    // open instance to the front instead of building a second one, then builds the dialog through
    // OpenJob and afterwards forgets the shell so the next call builds a new one.
    String prefixStr = _classStr + "::open:: ";

    Guilog.out_println(prefixStr + "ENTER");

    Display currentDisp = Display.getCurrent();
    if (currentDisp == null)
    {
      Guilog.out_println(prefixStr + "called from worker thread.");
    }
    else
    {
      Guilog.out_println(prefixStr + "called from gui thread.");
    }

    // Display.getCurrent is non-null only on a UI thread; the button jobs and syncExec calls below
    // assume a separate worker thread, so a GUI-thread call throws at once.
    if (Display.getCurrent() != null)
    {
      String msg = "ConnectDialogFTP has been created in the GUI thread.\nThis is a programming error.\nConnectDialogFTP open() method.";
      throw new RuntimeException(msg);
    }

    // A new showing starts with the cancel state cleared, so getCancelSelected reports only what
    // happened during this showing.
    setCancelSelected(false);

    // A live dialog shell means the dialog is already showing; it is only raised with
    // ForceActiveJob and no second shell is created.
    if (   getDialogShell() != null  )
    {
      Guilog.out_println(prefixStr + "getDialogShell() != null; one is already open!; EXIT");
      ForceActiveJob forceActiveJob = new ForceActiveJob(getDialogShell());
      forceActiveJob.run();
      return;
    }

    setParent(pShell);
    setStyle(style);
    // Stored for the connect job and the codeset listener, which decide from it whether to dispose
    // the dialog after success.
    autoclose = i_autoclose;

    template_created = false;
    historyManager = new HistoryFileManager();



    OpenJob openJob = new OpenJob();
    super.open(MainGui.display, openJob, null);


    // Once super.open returns, the shell reference is dropped through the superclass setter, so
    // the next open or wakeUpConnection does not treat a disposed shell as an open dialog.
    if (getDialogShell() != null)
    {
      setDialogShellSuper(null);
    }

    Guilog.out_println(prefixStr + "EXIT");
    return;
  }


  /**
   * Builds every widget, lays them out with FormLayout attachments, sizes the shell, loads the
   * profile list and history, then attaches the listeners. The two-state look, Connect or
   * Disconnect, follows enableFlag.
   */
  private void createContents(Shell shell, Display display)
  {
    String prefixStr = _classStr + "::createContents:: ";

    Guilog.out_println(prefixStr + "ENTER");



    // The GC is used only to read font metrics and is disposed at once; the font height sets the
    // top banner's vertical margin.
    GC gc = new GC(shell);
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();

    int averageCharWidth = fm.getAverageCharWidth();
    int fontHeight = fm.getHeight();

    {
      FillLayout shellLayout = new FillLayout();
      shell.setLayout(shellLayout);

      DialogArea container = new DialogArea(shell, SWT.NONE);
      {
        FormLayout form = new FormLayout();
        form.marginWidth  = 0;
        form.marginHeight = 0;
        form.spacing      = 0;
        container.setLayout(form);
      }

      Composite topComp = new Composite(container, SWT.NONE);
      Color colorWhite = shell.getDisplay().getSystemColor( SWT.COLOR_WHITE );
      Color colorBlack = shell.getDisplay().getSystemColor( SWT.COLOR_BLACK );
      topComp.setBackground(colorWhite);
      topComp.setForeground(colorBlack);
      FormLayout topCompLayout = new FormLayout();
      topCompLayout.marginWidth  = 10;
      topCompLayout.marginHeight = fontHeight;
      topComp.setLayout(topCompLayout);

      {
        box = new Label(topComp, SWT.SINGLE | SWT.READ_ONLY );
        box.setBackground(colorWhite);
        box.setForeground(colorBlack);
        // The banner shows only the profile name here; the disconnected state keeps this text, and
        // the connected branch below and SetJob append the JES interface level.
        box.setText("FTP Connection Profile: " + getProfile_name());
      }

      {
        // Horizontal separator that both the FTP group and the message group attach their tops to.
        line = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
      }

      {
        ftpgroup = new Group(container, SWT.NULL);

        {
          FormLayout formLayout = new FormLayout( );
          formLayout.marginWidth  = gap;
          formLayout.marginHeight = gap;
          formLayout.spacing      = gap;
          ftpgroup.setLayout(formLayout);
        }
        ftpgroup.setEnabled(true);



        {
          FTPprofLabel = new Label(ftpgroup, SWT.NONE);
          FTPprofLabel.setText("z/OS name: ");
          FTPprofLabel.setVisible(true);
          FTPprofLabel.setEnabled(true);
        }

        {
          // Created enabled; after layout its enabled state is set from enableFlag, so it locks
          // while connected.
          FTPprofCombo = new Combo(ftpgroup, SWT.NONE);
          FTPprofCombo.setEnabled(true);
          FTPprofCombo.setVisible(true);
        }




        {
          FTPLabel = new Label(ftpgroup, SWT.NONE);
          FTPLabel.setText("FTP site: ");
          FTPLabel.setVisible(true);
          FTPLabel.setEnabled(isEnableFlag());
        }

        {
          FTPCombo = new Combo(ftpgroup, SWT.NONE);
          FTPCombo.setEnabled(isEnableFlag());
          FTPCombo.setVisible(true);
        }


        {
          PORTLabel = new Label(ftpgroup, SWT.NONE);
          PORTLabel.setText("Port number: ");
          PORTLabel.setVisible(true);
          PORTLabel.setEnabled(isEnableFlag());
        }

        {
          PORTCombo = new Combo(ftpgroup, SWT.NONE);
          PORTCombo.setVisible(true);
          PORTCombo.setEnabled(isEnableFlag());
          // Five characters hold any TCP port number; the combo starts with 21, the standard FTP
          // control port, which the port history replaces when it has entries.
          PORTCombo.setTextLimit(5);

          PORTCombo.setText("21");
        }

        {
          TSOLabel = new Label(ftpgroup, SWT.NONE);
          TSOLabel.setText("TSO user: ");
          TSOLabel.setVisible(true);
          TSOLabel.setEnabled(isEnableFlag());
        }
        {
          TSOCombo = new Combo(ftpgroup, SWT.NONE);
          // The TSO user field is limited to 8 characters and the password field below to 32.
          TSOCombo.setTextLimit(8);
          TSOCombo.setVisible(true);
          TSOCombo.setEnabled(isEnableFlag());

        }

        {
          passwdLabel = new Label(ftpgroup, SWT.NONE);
          passwdLabel.setText("Password: ");
          passwdLabel.setVisible(true);
          passwdLabel.setEnabled(isEnableFlag());
        }

        {
          passwdTxt = new Text(ftpgroup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
          passwdTxt.setTextLimit(32);
          passwdTxt.setVisible(true);
          passwdTxt.setEnabled(isEnableFlag());
        }

        {
          FTPcodesetLabel = new Label(ftpgroup, SWT.NONE);
          FTPcodesetLabel.setText("Codeset: ");
          FTPcodesetLabel.setVisible(true);
          FTPcodesetLabel.setEnabled(isEnableFlag());
        }
        {
          FTPcodesetCombo = new Combo(ftpgroup, SWT.NONE);
          // The codeset combo stays enabled in both states, and SetJob re-enables it after
          // connecting, so the codeset can be changed on a live connection.
          FTPcodesetCombo.setEnabled(true);
          FTPcodesetCombo.setVisible(true);
        }

        {
          passwdButton = new Button(ftpgroup, SWT.CHECK);
          passwdButton.setText("&Remember password");
          passwdButton.setVisible(true);
          passwdButton.setEnabled(isEnableFlag());
          passwdButton.setSelection(false);
        }

        {
          nonPrintableButton = new Button(ftpgroup, SWT.CHECK);
          nonPrintableButton.setText("Detect &nonprintable");
          nonPrintableButton.setVisible(true);
          nonPrintableButton.setEnabled(isEnableFlag());
          // Starts checked, but loadTextBoxes overwrites it with the stored choice for the current
          // TSO user.
          nonPrintableButton.setSelection(true);
          nonPrintableButton.setToolTipText("Check to detect nonprintable characters during data transfer");
        }
        {
          secureButton = new Button(ftpgroup, SWT.CHECK);
          secureButton.setText("&Encrypted Connection (TLS)");
          secureButton.setVisible(true);
          secureButton.setEnabled(isEnableFlag());
          secureButton.setSelection(false);
          secureButton.setToolTipText("Use an encrypted connection (TLS) to the server.");
        }
      }

      bottomComp = new Composite(container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginWidth   = 10;
      bottomCompLayout.marginHeight  = 10;
      bottomCompLayout.spacing       = 5;
      bottomComp.setLayout(bottomCompLayout);


      final Button questionButton = new Button(bottomComp, SWT.FLAT);
      questionButton.setText("");
      questionButton.setVisible(true);
      questionButton.setEnabled(true);

      // Help icon image loaded per dialog and disposed with its button.
      final Image qimage = new Image(display, (Install.imagesDir.getPath() + File.separator + "HelpIcon.png"));
      questionButton.setImage(qimage);
      questionButton.addDisposeListener(new DisposeListener()
      {
        public void widgetDisposed(DisposeEvent e)
        {
          qimage.dispose();
        }
      });


      {
        testButton = new Button(bottomComp, SWT.PUSH);
        testButton.setText("    &Test     ");
        // The Test button is created hidden and disabled; its listener is still attached below.
        testButton.setVisible(false);
        testButton.setEnabled(false);
      }


      {
        connectButton = new Button(bottomComp, SWT.PUSH);
        // The button text encodes the state: the connect job compares it with the exact Disconnect
        // string, so both literals must stay character for character identical.
        if (isEnableFlag())
        {
          connectButton.setText("    &Connect     ");
        }
        else
        {
          box.setText("FTP Connection Profile: " + getProfile_name()
                        + ", Jesinterfacelevel=(" + _clientFTP.getJesinterfacelevel() + ")");

          connectButton.setText("   &Disconnect   ");
        }
        connectButton.setVisible(true);
        connectButton.setEnabled(true);
      }



      final Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText("      &Quit      ");
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);

      {
        statusLabel = new Label(bottomComp, SWT.NONE);
        // Placeholder status text; it is hidden in the disconnected state at the end of this
        // method and replaced by SetJob or the connected branch below.
        statusLabel.setText("*** Status: Connected with Encyrption ***");
      }

      {
        loginMsgComp = new Composite(container, SWT.NONE);
        FormLayout loginMsgCompLayout = new FormLayout();
        loginMsgCompLayout.marginWidth   = 10;
        loginMsgCompLayout.marginHeight  = 10;
        loginMsgCompLayout.spacing       = 5;
        loginMsgComp.setLayout(loginMsgCompLayout);

        {
          Group messageGroup = new Group(loginMsgComp, SWT.NULL);
          {
            FormLayout messageGroupLayout = new FormLayout( );
            messageGroupLayout.marginWidth  = gap;
            messageGroupLayout.marginHeight = gap;
            messageGroupLayout.spacing      = gap;
            messageGroup.setLayout(messageGroupLayout);
          }
          messageGroup.setEnabled(true);

          {
            // Read-only in use: it shows either the not-connected message or the server login
            // stamp returned by the client.
            loginMessage = new StyledText(messageGroup, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
            loginMessage.setEnabled(true);
            loginMessage.setVisible(true);
            loginMessage.setForeground(Display.getCurrent().getSystemColor( SWT.COLOR_DARK_BLUE ));
          }

          {
            FormData messageGroupData = new FormData();
            messageGroupData.left     = new FormAttachment( 0, 0);
            messageGroupData.right    = new FormAttachment(100, 0);
            messageGroupData.top      = new FormAttachment(line, 0);
            messageGroup.setLayoutData(messageGroupData);
          }
        }
      }

      {
        // The container stacks vertically: banner at the top, separator under it, FTP group under
        // the separator, buttons under the group, and the login message area from the buttons to
        // the bottom edge.
        FormData topCompData = new FormData();
        topCompData.left  = new FormAttachment( 0, 0);
        topCompData.right = new FormAttachment(100, 0);
        topCompData.top   = new FormAttachment( 0, 0);
        topComp.setLayoutData(topCompData);
      }

      {
        FormData lineData = new FormData();
        lineData.left  = new FormAttachment( 0, 0);
        lineData.right = new FormAttachment(100, 0);
        lineData.top   = new FormAttachment(topComp);
        line.setLayoutData(lineData);
      }

      {
        FormData ftpgroupData = new FormData();
        ftpgroupData.left   = new FormAttachment( 0, gap);
        ftpgroupData.right  = new FormAttachment(100, -gap);
        ftpgroupData.top    = new FormAttachment(line, 0);
        ftpgroup.setLayoutData(ftpgroupData);
      }

      {
        FormData ProfLabelData = new FormData();
        ProfLabelData.left = new FormAttachment(0);
        ProfLabelData.top = new FormAttachment(FTPprofCombo, 0, SWT.CENTER);
        FTPprofLabel.setLayoutData(ProfLabelData);
      }

      {
        FormData FTPprofComboData = new FormData();
        // Every input field takes its left edge from PORTCombo, which itself sits right after the
        // port label, so all inputs line up in one column starting where the port label ends.
        FTPprofComboData.left  = new FormAttachment(PORTCombo,0,SWT.LEFT);
        FTPprofComboData.right = new FormAttachment(100);
        FTPprofComboData.top   = new FormAttachment(0);
        FTPprofCombo.setLayoutData(FTPprofComboData);
        FTPprofCombo.setVisible(true);
        FTPprofCombo.setEnabled(isEnableFlag());
      }

      {
        FormData FTPLabelData = new FormData();
        FTPLabelData.left = new FormAttachment(0);
        FTPLabelData.top = new FormAttachment(FTPCombo, 0, SWT.CENTER);
        FTPLabel.setLayoutData(FTPLabelData);
      }

      {
        FormData FTPComboData = new FormData();
        FTPComboData.left  = new FormAttachment(PORTCombo,0,SWT.LEFT);
        FTPComboData.right = new FormAttachment(100);
        FTPComboData.top   = new FormAttachment(FTPprofCombo);
        FTPCombo.setLayoutData(FTPComboData);
        FTPCombo.setVisible(true);
        FTPCombo.setEnabled(isEnableFlag());
      }

      {
        FormData PORTLabelData = new FormData();
        PORTLabelData.left = new FormAttachment(0);
        PORTLabelData.top = new FormAttachment(PORTCombo, 0, SWT.CENTER);
        PORTLabel.setLayoutData(PORTLabelData);
      }

      {
        FormData PORTComboData = new FormData();
        PORTComboData.left  = new FormAttachment(PORTLabel);
        // The port field stops at 40% of the group width, while the other inputs stretch to the
        // right edge.
        PORTComboData.right = new FormAttachment(40);
        PORTComboData.top   = new FormAttachment(FTPCombo);
        PORTCombo.setLayoutData(PORTComboData);
        PORTCombo.setVisible(true);
        PORTCombo.setEnabled(isEnableFlag());
      }

      {
        FormData TSOLabelData = new FormData();
        // The labels below the port row align on the port label's left edge and centre vertically
        // on their field.
        TSOLabelData.left = new FormAttachment(PORTLabel,0,SWT.LEFT);
        TSOLabelData.top = new FormAttachment(TSOCombo, 0, SWT.CENTER);
        TSOLabel.setLayoutData(TSOLabelData);
      }

      {
        FormData TSOComboData = new FormData();
        TSOComboData.left = new FormAttachment(PORTCombo,0,SWT.LEFT);
        TSOComboData.right = new FormAttachment(100);
        TSOComboData.top   = new FormAttachment(PORTCombo);
        TSOCombo.setLayoutData(TSOComboData);
      }

      {
        FormData passwdLabelData = new FormData();
        passwdLabelData.left = new FormAttachment(TSOLabel,0,SWT.LEFT);
        passwdLabelData.top = new FormAttachment(passwdTxt, 0, SWT.CENTER);
        passwdLabel.setLayoutData(passwdLabelData);
      }

      {
        FormData passwdTxtData = new FormData();
        passwdTxtData.left = new FormAttachment(TSOCombo,0,SWT.LEFT);
        passwdTxtData.right = new FormAttachment(100);
        passwdTxtData.top   = new FormAttachment(TSOCombo);
        passwdTxt.setLayoutData(passwdTxtData);
      }

      {
        FormData FTPcodesetLabelData = new FormData();
        FTPcodesetLabelData.left = new FormAttachment(TSOLabel,0,SWT.LEFT);
        FTPcodesetLabelData.top = new FormAttachment(FTPcodesetCombo, 0, SWT.CENTER);
        FTPcodesetLabel.setLayoutData(FTPcodesetLabelData);
      }

      {
        FormData FTPcodesetData = new FormData();
        FTPcodesetData.left = new FormAttachment(TSOCombo,0,SWT.LEFT);
        FTPcodesetData.right = new FormAttachment(100);
        FTPcodesetData.top   = new FormAttachment(passwdTxt);
        FTPcodesetCombo.setLayoutData(FTPcodesetData);
      }

      {
        FormData passwdButtonData = new FormData();
        passwdButtonData.left  = new FormAttachment(passwdTxt,0,SWT.LEFT);
        passwdButtonData.top   = new FormAttachment(FTPcodesetCombo);
        passwdButton.setLayoutData(passwdButtonData);
      }

      {
        FormData nonPrintableButtonData = new FormData();
        // The three checkboxes share one row under the codeset combo, each placed 5 pixels after
        // the previous one.
        nonPrintableButtonData.left  = new FormAttachment(passwdButton,5);
        nonPrintableButtonData.top   = new FormAttachment(FTPcodesetCombo);
        nonPrintableButton.setLayoutData(nonPrintableButtonData);
      }

      {
        FormData secureButtonData = new FormData();
        secureButtonData.left  = new FormAttachment(nonPrintableButton,5);
        secureButtonData.top   = new FormAttachment(FTPcodesetCombo);
        secureButton.setLayoutData(secureButtonData);
      }

      {
        FormData bottomCompData = new FormData();
        bottomCompData.left  = new FormAttachment( 0, 0);
        bottomCompData.top   = new FormAttachment(ftpgroup, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomComp.setLayoutData(bottomCompData);
      }

      {
        // Buttons are chained right to left: Quit on the right edge, Connect attached to Quit's
        // left, Test to Connect's left; help sits at the left edge with the status label after it.
        FormData cancelButtonData = new FormData();
        cancelButtonData.top   = new FormAttachment(0, 0);
        cancelButtonData.right = new FormAttachment(100);
        cancelButton.setLayoutData(cancelButtonData);
      }

      {
        FormData testButtonData = new FormData();
        testButtonData.right = new FormAttachment(connectButton);
        testButtonData.top = new FormAttachment(0, 0);
        testButton.setLayoutData(testButtonData);
      }

      {
        FormData connectButtonData = new FormData();
        connectButtonData.right = new FormAttachment(cancelButton);
        connectButtonData.right = new FormAttachment(cancelButton);
        connectButtonData.top = new FormAttachment(0, 0);
        connectButton.setLayoutData(connectButtonData);
      }

      {
        FormData questionButtonData = new FormData();
        questionButtonData.top   = new FormAttachment(0, 0);
        questionButtonData.left  = new FormAttachment(0, 0);
        questionButton.setLayoutData(questionButtonData);
        questionButton.setToolTipText("Click on button for help.");
      }

      {
        FormData statusLabelData = new FormData();
        statusLabelData.left = new FormAttachment(questionButton);
        statusLabelData.top = new FormAttachment(connectButton, 0, SWT.CENTER);
        statusLabel.setLayoutData(statusLabelData);
      }

      {
        // Only this composite attaches to the bottom edge, so extra dialog height goes to the
        // login message area.
        FormData loginMsgCompData = new FormData();
        loginMsgCompData.left  = new FormAttachment( 0, 0);
        loginMsgCompData.top   = new FormAttachment(bottomComp, 0);
        loginMsgCompData.right = new FormAttachment(100, 0);
        loginMsgCompData.bottom = new FormAttachment(100, 0);
        loginMsgComp.setLayoutData(loginMsgCompData);
      }

      {
        FormData loginData = new FormData();
        loginData.right  = new FormAttachment( 100, 0);
        loginData.top    = new FormAttachment( 0, 0);
        loginData.left   = new FormAttachment( 0, 0);
        loginMessage.setLayoutData(loginData);
      }

      // Wide text in the inputs and ten blank lines in the message area make the computed
      // preferred size large enough for long values and a multi-line login stamp; they are cleared
      // right after the shell is packed.
      passwdTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      TSOCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      FTPCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      loginMessage.setText("\n\n\n\n\n\n\n\n\n\n");


      {
        // The size computed with the widened content becomes the container's fixed preferred size,
        // so later text changes do not shrink the dialog.
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);
      }

      shell.pack(true);

      // After packing, the message area shows either the not-connected text or the current login
      // stamp when the dialog reopens while connected.
      if (isEnableFlag())
      {
        loginMessage.setText("Connection is not established");
      }
      else
      {
        loginMessage.setText(_clientFTP.getFtpLoginStamp());
      }

      passwdTxt.setText("");
      TSOCombo.setText("");
      FTPCombo.setText("");


      Guilog.out_println(prefixStr + "getFTPprofiles()==" + getFTPprofiles());

      // The first saved profile is preselected; with an empty profiles file the list holds only
      // "#default".
      String [] profiles = historyManager.loadFileStringArray(shell, getFTPprofiles(), true, false);
      FTPprofCombo.setText("#default");
      if( profiles.length > 0 )
      {
        FTPprofCombo.setItems(profiles);
        FTPprofCombo.setText(profiles[0]);
      }
      else
      {
        String [] default1 = { "#default" };
        FTPprofCombo.setItems(default1);
        FTPprofCombo.setText(default1[0]);
      }
      FTPprofCombo.setToolTipText(FTPprofCombo.getText());


      // Committing the profile before loadTextBoxes makes the later listener comparisons with
      // getProfile_name see this profile as current.
      setProfile_name(FTPprofCombo.getText());
      loadTextBoxes(getProfile_name());




      {
        TSOCombo.addSelectionListener
        (
          new SelectionAdapter()
            {
              public void widgetSelected(SelectionEvent event)
              {
                // Selecting a user from the list uppercases it before looking up the stored
                // password and save flag.
                String my_tsouser = TSOCombo.getText().toUpperCase();
                TSOCombo.setText(my_tsouser);

                //get the user fetch history array from HistoryFileManager
                String [] historyArray  = historyManager.loadFileStringArray(shell, TSOPtxtHistory, false, false);
                // The typed password is kept so that a user without a stored password does not
                // lose what was already entered.
                String sv_password = passwdTxt.getText();
                String my_password   = findPassword(shell, my_tsouser,historyArray);
                passwdTxt.setText(userCode.genUser(my_password));

                // An empty result means no stored password was found, so the earlier text is put
                // back.
                if (passwdTxt.getText().equals(""))
                {
                  passwdTxt.setText(sv_password);
                }

                //Check out for savedButton
                passwordSave = findSaveButton(shell, my_tsouser);
                // The Remember password box follows the stored choice for the selected user.
                passwdButton.setSelection(passwordSave);

              }
            }
        );

        TSOCombo.addKeyListener
        (
          new KeyAdapter()
           {
             public void keyPressed(KeyEvent e)
              {
              }

            // Runs on every key release, so the password and save flag track the user id while it
            // is typed; the lookups match the user id case-insensitively, so no uppercasing is
            // needed here.
            public void keyReleased(KeyEvent e)
            {
              //get the user from TSOCombo
              String my_tsouser = TSOCombo.getText();

              //get the user fetch history array from HistoryFileManager
              String [] historyArray  = historyManager.loadFileStringArray(shell, TSOPtxtHistory, false, false);
              String sv_password = passwdTxt.getText();

              String my_password = findPassword(shell, my_tsouser,historyArray);
              passwdTxt.setText(userCode.genUser(my_password));

              if (passwdTxt.getText().equals(""))
              {
                passwdTxt.setText(sv_password);
              }

              //Check out for savedButton
              passwordSave = findSaveButton(shell, my_tsouser);
              passwdButton.setSelection(passwordSave);

            }
          }
        );
      }


      {
        questionButton.addSelectionListener
        (
          new SelectionAdapter()
          {
            public void widgetSelected(SelectionEvent event)
            {
              // Opens the profile help page from the tooltip document folder with the platform's
              // default program for HTML files.
              String helpFile = Install.toolTipDocument + File.separator + "ConnectDialogProfile.html";
              Program.launch(helpFile);
            }
          }
        );

      }



      {
        FTPprofCombo.addSelectionListener
        (
          new SelectionAdapter()
            {
              public void widgetSelected(SelectionEvent event)
              {
                // Re-selecting the current profile is ignored, so loadTextBoxes does not reset
                // fields the user has already edited.
                if (getProfile_name().equals(FTPprofCombo.getText()))
                {
                  return;
                }

                String my_profile = FTPprofCombo.getText();
                if (my_profile.length() == 0)
                {
                  return;
                }

                ValFileName valFile = new ValFileName();
                // Names longer than 12 characters or otherwise rejected by ValFileName leave the
                // previous profile committed; the validator handles any message.
                boolean valid_name = valFile.validateName(shell, my_profile, 12);
                if (! valid_name)
                {
                  return;
                }
                setProfile_name(my_profile);

                loadTextBoxes(getProfile_name());
              }
            }
        );
      }


      {
        FTPprofCombo.addFocusListener
        (
          new FocusListener()
          {
            public void focusGained(FocusEvent e)
            {
            }

            // Typing a new z/OS name commits it on focus loss with the same checks as selection,
            // except that an empty name shows an explicit message instead of being ignored
            // silently.
            public void focusLost(FocusEvent e)
            {
              if (getProfile_name().equals(FTPprofCombo.getText()))
              {
                return;
              }

              String my_profile = FTPprofCombo.getText();
              if (my_profile.length() == 0)
              {
                TroubleWidget.open(getDialogShell(), "FtpConnectDialog - z/OS Name is required.\n\nChoose a name that best describes your z/OS System.\n\nThe name can be upto 12 characters long.");
                return;
              }

              ValFileName valFile = new ValFileName();
              boolean valid_name = valFile.validateName(shell, my_profile, 12);
              if (! valid_name)
              {
                return;
              }
              setProfile_name(my_profile);
              loadTextBoxes(getProfile_name());
           }
         }
       );
      }

      {
        FTPcodesetCombo.addSelectionListener
        (
          new SelectionAdapter()
            {
              public void widgetSelected(SelectionEvent event)
              {
                int index = event.x;
                String temp = FTPcodesetCombo.getText();

                // Only a change made while connected is applied at once: the codeset is written to
                // history, a new FtpUserCodeset goes into the client's options and the user is
                // told. Before connecting only the tooltip changes, and the choice is recorded by
                // the connect job.
                if ((_ftpConnect.isFtpConnected()) && (!temp.equals(ftpDefaultCodeset.getFTP_codesetName())))
                {

                  ftpDefaultCodeset.setCodesetItems(temp);
                  //Update the codeset history
                  File temp_file = new File(CodesetHistory);
                  historyManager.updateHistory(shell, temp_file, ftpDefaultCodeset.getCodesetRecord(FTPcodesetCombo.getText()), 1, false);
                  FtpUserCodeset ftpUserCodeset = new FtpUserCodeset();
                  ftpUserCodeset.setCodesetXItems(ftpDefaultCodeset.getFTP_codesetName());
                  _clientFTP.getFtpOptions().setFtpUserCodeset(ftpUserCodeset);

                  FTPcodesetCombo.setToolTipText(ftpDefaultCodeset.getCodesetTooltipMsg(temp));
                  TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Transfer Codeset changed to " + FTPcodesetCombo.getText());
                  // With autoclose the dialog closes right after a live codeset change, as it does
                  // after a successful connect.
                  if (autoclose)
                  {
                    shell.dispose();
                  }
                }
                else
                {
                  FTPcodesetCombo.setToolTipText(ftpDefaultCodeset.getCodesetTooltipMsg(temp));
                }
              }
            }
          );
       }

      {
        secureButton.addSelectionListener
        (
          new SelectionAdapter()
          {
            public void widgetSelected(SelectionEvent event)
            {
              // The flag is read again by the connect job and by the history save, so toggling it
              // after connecting has no effect until the next connect.
              _secureFlag = secureButton.getSelection();
              Guilog.out_println(_classStr + "::secureButton:: " + "_secureFlag==" + _secureFlag);
            }
          }
        );
      }

      {
        FTPcodesetCombo.addKeyListener
        (
          new KeyAdapter()
            {
              public void keyPressed(KeyEvent e)
              {
                // Cancelling every key event makes the codeset combo selectable only from its
                // list, so only names from ftpDefaultCodeset can reach the codeset handler.
                e.doit = false;
              }

              public void keyReleased(KeyEvent e)
              {
                e.doit = false;
              }
            }
        );
      }

      {
        testButton.addSelectionListener
        (
          new SelectionAdapter()
          {
            public void widgetSelected(SelectionEvent event)
            {
              // The dialog's controls are disabled while the job runs; the finally block in run
              // re-enables them on the GUI thread.
              getDisableJob().reset();
              getDisableJob().run();

              class TestJob
                  implements Runnable
              {
                public void run()
                {
                  try
                  {
                    Guilog.out_println(_classStr + "::connectButton::TestJob::run:: " + "ENTER.");
                    doit();
                  }
                  finally
                  {
                    if (getDisableJob().getDisabled())
                    {
                      getEnableJob().reset();
                      MainGui.display.syncExec(getEnableJob());
                    }
                  }
                  Guilog.out_println(_classStr + "::connectButton::TestJob::run:: " + "EXIT.");
                }
                public void doit()
                {
                  Shell dShell = getDialogShell();
                  // The job skips everything once the dialog is closed, since the widgets can no
                  // longer be read.
                  if(dShell != null && ! dShell.isDisposed())
                  {
                    class GetJob
                        implements Runnable
                    {
                      String   connectButtonStr;
                      String   ftpProfComboStr;
                      String   ftpComboStr;
                      String   portComboStr;
                      String   tsoComboStr;
                      String   passwdTxtStr;
                      boolean  passwdButtonSel;
                      String   ftpCodesetComboStr;
                      boolean  nonPrintableButtonSel;
                      public void run()
                      {
                        // On a disposed shell the fields stay null and nothing is read from the
                        // dead widgets.
                        if(getDialogShell().isDisposed())
                        {
                          Guilog.out_println(_classStr + "::ConnectJob::GetJob:: " + "getDialogShell().isDisposed() == true; EXIT");
                          return;
                        }
                        connectButtonStr       = connectButton.getText();
                        ftpProfComboStr        = FTPprofCombo.getText();
                        ftpComboStr            = FTPCombo.getText();
                        portComboStr           = PORTCombo.getText();
                        tsoComboStr            = TSOCombo.getText();
                        passwdTxtStr           = passwdTxt.getText();
                        passwdButtonSel        = passwdButton.getSelection();
                        ftpCodesetComboStr     = FTPcodesetCombo.getText();
                        nonPrintableButtonSel  = nonPrintableButton.getSelection();
                      }
                    }
                    GetJob getJob = new GetJob();
                    // Widget values can only be read on the GUI thread, so they are copied there
                    // into the job's fields and used afterwards on the worker thread.
                    MainGui.display.syncExec(getJob);

                    String [] i_args = new String[4];
                    i_args[0] = getJob.ftpComboStr;
                    i_args[1] = getJob.portComboStr;
                    i_args[2] = getJob.tsoComboStr;
                    i_args[3] = getJob.passwdTxtStr;

                    Guilog.out_println(_classStr + "::connectButton::ConnectJob::run::"
                                          + System.lineSeparator()
                                          + "i_args[0]==" + i_args[0]
                                          + System.lineSeparator()
                                          + "i_args[1]==" + i_args[1]
                                          + System.lineSeparator()
                                          + "i_args[2]==" + i_args[2]
                                          + System.lineSeparator()
                                          + "i_args[3]==" + "********"
                                          + System.lineSeparator()
                                          );

                    TestFtpsDialog testDialog = new TestFtpsDialog(dShell, SWT.SHELL_TRIM, "Test FTPS Dialog");
                    testDialog.open(i_args);
                  }
                }
              }

              TestJob theJob = new TestJob();

              // The button handlers queue their work on the job loop and expect no current display
              // on the calling path; otherwise they throw.
              Display currentDisp = getCurrentDisplay();
              if (currentDisp == null)
              {
                getJobLoop().addJob(theJob);
              }
              else
              {
                String msg = "ConnectDialogFTP has been created in the GUI thread.\nThis is a programming error.\nConnectDialogFTP connectButton listener.";
                throw new RuntimeException(msg);
              }
            }
          }
        );
      }

      {
        connectButton.addSelectionListener
        (
          new SelectionAdapter()
          {
            public void widgetSelected(SelectionEvent event)
            {
              getDisableJob().reset();
              getDisableJob().run();

              class ConnectJob
                  implements Runnable
              {
                /**
                 * The finally block re-enables the controls even when doit throws or returns
                 * early.
                 */
                public void run()
                {
                  try
                  {
                    Guilog.out_println(_classStr + "::connectButton::ConnectJob::run:: " + "ENTER.");
                    doit();
                  }
                  finally
                  {
                    if (getDisableJob().getDisabled())
                    {
                      getEnableJob().reset();
                      MainGui.display.syncExec(getEnableJob());
                    }
                  }
                  Guilog.out_println(_classStr + "::connectButton::ConnectJob::run:: " + "EXIT.");
                }
                public void doit()
                {
                  try
                  {
                    Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "ENTER.");
                    // Copies every widget value needed for validation and the connect on the GUI
                    // thread in one syncExec round trip.
                    class GetJob
                      implements Runnable
                    {
                      String   connectButtonStr;
                      String   ftpProfComboStr;
                      String   ftpComboStr;
                      String   portComboStr;
                      String   tsoComboStr;
                      String   passwdTxtStr;
                      boolean  passwdButtonSel;
                      String   ftpCodesetComboStr;
                      boolean  nonPrintableButtonSel;
                      public void run()
                      {
                        if(getDialogShell().isDisposed())
                        {
                          Guilog.out_println(_classStr + "::ConnectJob::GetJob:: " + "getDialogShell().isDisposed() == true; EXIT");
                          return;
                        }
                        connectButtonStr       = connectButton.getText();
                        ftpProfComboStr        = FTPprofCombo.getText();
                        ftpComboStr            = FTPCombo.getText();
                        portComboStr           = PORTCombo.getText();
                        tsoComboStr            = TSOCombo.getText();
                        passwdTxtStr           = passwdTxt.getText();
                        passwdButtonSel        = passwdButton.getSelection();
                        ftpCodesetComboStr     = FTPcodesetCombo.getText();
                        nonPrintableButtonSel  = nonPrintableButton.getSelection();
                      }
                    }
                    GetJob getJob = new GetJob();
                    MainGui.display.syncExec(getJob);

                    // A null button text means GetJob found the shell disposed, so the dialog is
                    // gone and the job stops.
                    if(getJob.connectButtonStr == null)
                    {
                      return;
                    }

                    // Each attempt clears the template flag, so getTemplateCreated reports only
                    // the outcome of this attempt.
                    template_created = false;

                    // In the connected state the same button disconnects; this test depends on the
                    // exact label set in createContents and SetJob.
                    if (getJob.connectButtonStr.equals("   &Disconnect   "))
                    {
                      disconnectFTP();
                      return;
                    }

                      /*check the profile name*/
                    if (! getProfile_name().equals(getJob.ftpProfComboStr))
                    {
                      // If the profile combo holds a name not yet committed by selection or
                      // focus-out, the connect is abandoned silently so history is never written
                      // under the wrong profile.
                      return;
                    }

			              // Checks run in order and only the first failure is reported: host, port
			              // present, port numeric, TSO user, then password. For example, port "2x"
			              // with a blank user reports only that the port must be a number.
			              if (getJob.ftpComboStr.length() == 0)
			              {
                      TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Input the FTPSite to connect to.");
			              }
			              else if (getJob.portComboStr.length() == 0)
			              {
                      TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Port is required.");
			              }
			              else if (! isInteger(getJob.portComboStr))
			              {
                      TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Port must be a number.");
			              }
			              else if (getJob.tsoComboStr.length() == 0)
			              {
                      TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Input your TSO User ID.");
			              }
			              else if (getJob.passwdTxtStr.length() == 0)
			              {
                      TroubleWidget.open(getDialogShell(), "FtpConnectDialog - Password is required.");
			              }
                    else
			              {
			                // The validated values are copied into fields because makeConnection
			                // and the history writes read them from there.
			                passwordSave            = getJob.passwdButtonSel;
			                nonPrintableSave        = getJob.nonPrintableButtonSel;
			                setFtp_url_tcpip(getJob.ftpComboStr);
			                ftp_port_num            = getJob.portComboStr;
                      setTso_user_id(getJob.tsoComboStr);
			                tso_password            = getJob.passwdTxtStr;


                      Guilog.out_println(_classStr + "::createContents:: " + "0: getTso_user_id==" + getTso_user_id());


                      // This encoded form is what goes into the password history; the plain
                      // password is only used for the connect.
                      String tso_mycode       = userCode.getUser(tso_password);

                      Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "call makeConnection.");

                      // TLS must be chosen on the client before the connection is made.
                      _ftpConnect.getClientFTP().setUseSecureTLS(_secureFlag);
                      makeConnection(shell);


                      Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "call makeConnection returned.");


                      if (_ftpConnect.isFtpConnected() || !_ftpConnect.isFtpConnected())
                      {
                        //set the transfer nonprintable flag
                        getClientFTP().setTransferNonPrintableFlag(nonPrintableSave);



                        //update the history
                        File temp_file = new File(getFTPprofiles());
                        // Profile, host, port and user histories are updated after each connect
                        // attempt, along with the nonprintable flag on the client.
                        historyManager.updateHistory(shell, temp_file, getProfile_name(), -1, false);

                        temp_file = new File(FTPHistory);
                        historyManager.updateHistory(shell, temp_file, getFtp_url_tcpip(), -1, false);


                        temp_file = new File(PORTHistory);
                        historyManager.updateHistory(shell, temp_file, ftp_port_num, -1, false);

                        temp_file = new File(getTSOUserHistory());
                        historyManager.updateHistory(shell, temp_file, getTso_user_id(), -1, false);

                        /*update Codeset history*/
                        temp_file = new File(CodesetHistory);
                        // The codeset choice from the combo is stored as a record from
                        // ftpDefaultCodeset, which loadTextBoxes reads back through the next
                        // FtpDefaultCodeset.
                        historyManager.updateHistory(shell, temp_file, ftpDefaultCodeset.getCodesetRecord(getJob.ftpCodesetComboStr), 1, false);

                        //save password
                        temp_file = new File(TSOPtxtHistory);
                        Guilog.out_println(_classStr + "::createContents:: " + "TSOPtxtHistory==" + temp_file);
                        // Saving writes "USER01 <encoded>" to the password history and "USER01
                        // true" to the save list. Not saving removes those same records, which
                        // works because the save list only ever gets records ending in true.
                        if (passwordSave)
                        {
                          historyManager.updateHistory(shell, temp_file, getTso_user_id() + " " + tso_mycode, -1, false);
                          temp_file = new File(TSOPtxtSave);
                          historyManager.updateHistory(shell, temp_file, getTso_user_id() + " " + passwordSave, -1, false);
                        }
                        else
                        {
                          historyManager.removeHistory(shell, temp_file, getTso_user_id() + " " + tso_mycode);
                          temp_file = new File(TSOPtxtSave);
                          historyManager.removeHistory(shell, temp_file, getTso_user_id() + " " + true);
                        }

                        // The nonprintable history is not created by assignHistoryNames, so it is
                        // created here before writing; findnonPrintableButton relies on its
                        // absence on first use.
                        temp_file = new File(TSOnonPrintableSave);
                        if (! temp_file.exists())
                        {
                          Install.createPath(temp_file);
                          Install.createFile(temp_file);
                        }
                        if (nonPrintableSave)
                        {
                          historyManager.updateHistory(shell, temp_file, getTso_user_id() + " " + nonPrintableSave, -1, false);
                        }
                        else
                        {
                          historyManager.removeHistory(shell, temp_file, getTso_user_id() + " " + true);
                        }

                        // Like the other per-user flags, only "USER01 true" records are written,
                        // and clearing the flag removes that exact record.
                        temp_file = new File(TSOsecureFlagSave);
                        if (_secureFlag)
                        {
                          historyManager.updateHistory(shell, temp_file, getTso_user_id() + " " + _secureFlag, -1, false);
                        }
                        else
                        {
                          historyManager.removeHistory(shell, temp_file, getTso_user_id() + " " + true);
                        }



                        if (_ftpConnect.isFtpConnected())
                        {
                          // Switches the dialog to its connected state on the GUI thread: banner
                          // with the JES interface level, login stamp, Disconnect label, status
                          // text, and all inputs except the codeset locked.
                          class SetJob
                              implements Runnable
                          {
                            boolean isDisposed;
                            public SetJob()
                            {
                              isDisposed = false;
                            }
                            public void run()
                            {
                              if(getDialogShell().isDisposed())
                              {
                                isDisposed = true;
                                Guilog.out_println(_classStr + "::ConnectJob::SetJob:: " + "getDialogShell().isDisposed() == true; EXIT");
                                return;
                              }

                              box.setText("FTP Connection Profile: " + getProfile_name()
                                      + ", Jesinterfacelevel=(" + _clientFTP.getJesinterfacelevel() + ")");

                              loginMessage.setText(_clientFTP.getFtpLoginStamp());
                              connectButton.setText("   &Disconnect   ");
                              statusLabel.setVisible(true);
                              statusLabel.setEnabled(true);

                              if(_secureFlag)
                              {
                                Guilog.out_println(_classStr + "::ConnectJob::SetJob:: " + "Status: Connected with Encyrption!");
                                statusLabel.setText("Status: Connected with Encyrption!");
                              }
                              else
                              {
                                Guilog.out_println(_classStr + "::ConnectJob::SetJob:: " + "Status: Connected!");
                                statusLabel.setText("Status: Connected!");
                              }

                              FTPprofCombo.setEnabled(false);
                              FTPcodesetCombo.setEnabled(true);
                              passwdTxt.setEnabled(false);
                              TSOCombo.setEnabled(false);
                              FTPCombo.setEnabled(false);
                              PORTCombo.setEnabled(false);
                              passwdButton.setSelection(passwordSave);
                              passwdButton.setEnabled(false);
                              nonPrintableButton.setEnabled(false);
                              secureButton.setEnabled(false);
                              // The connected flags are set here, inside the GUI-thread job, so
                              // they change only when the dialog was still open to show the new
                              // state.
                              ftpConnected = true;
                              setEnableFlag(false);
                            }
                          }
                          SetJob setJob = new SetJob();
                          MainGui.display.syncExec(setJob);

                          // If the user closed the dialog during the connect, the spool folder and
                          // template steps are skipped.
                          if(setJob.isDisposed)
                          {
                            return;
                          }

                          // The spool folder name joins profile and user in parentheses after the
                          // JES folder path, e.g. profile SYSA and user USER01 give a name ending
                          // in "(SYSA_USER01)".
                          File jesSpool = new File(Install.getJesFolderNew() + "(" + getProfile_name() + "_" + getTso_user_id() + ")");
                          _jesSpoolPath = jesSpool.getPath();

                          // When the connection was opened only for verification, the local spool
                          // folder is not created.
                          if( ! Install.getFtpOpenForVerify() )
                          {
                            createLocalJesSpool(getDialogShell(), jesSpool.getPath());
                          }

                          String zOsName = getProfile_name();

                          // A non-null message from the template setup is shown to the user and
                          // flags template creation for getTemplateCreated.
                          String msg = Install.setGlobalTemplates(zOsName);
                          if(msg != null)
                          {
                            TroubleWidget.open(getDialogShell(), (_classStr + ": " + msg));
                            template_created = true;
                          }
                        }

                        if (autoclose && _ftpConnect.isFtpConnected())
                        {
                          Guilog.out_println(_classStr + "::createContents:: " + "autoclose==true && _ftpConnect.isFtpConnected()==true");

                          // The shell is disposed on the GUI thread; the disposed check covers a
                          // user who closed it meanwhile.
                          MainGui.display.syncExec
                            (
                              new Runnable()
                              {
                                public void run()
                                {
                                  if (getDialogShell().isDisposed())
                                  {
                                    return;
                                  }
                                  getDialogShell().dispose();
                                }
                              }
                            );
                          // A top-level dialog has no parent window that would regain focus, so
                          // the main window is activated explicitly.
                          if(getParent() == null)
                          {
                            Guilog.out_println(_classStr + "::createContents:: " + "detected getParent()==null.");
                            ForceActiveJob faJob = new ForceActiveJob(Install.mainGui.getShell());
                            faJob.run();
                          }
                        }
                        else
                        {
                          MainGui.display.syncExec
                            (
                              new Runnable()
                              {
                                public void run()
                                {
                                  if (getDialogShell().isDisposed())
                                  {
                                    return;
                                  }
                                  // When the dialog stays open, whether after a failure or without
                                  // autoclose, the fields are reloaded from the just-updated
                                  // history.
                                  loadTextBoxes(getProfile_name());
                                }
                              }
                            );
                        }
                  }
                }

                  }
                  finally
                  {
                    // Also re-enables the controls from inside doit, so they are usable again as
                    // soon as doit ends.
                    if (getDisableJob().getDisabled())
                    {
                      Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "getDisableJob().getDisabled()==true.");
                      MainGui.display.syncExec(getEnableJob());
                      Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "call getEnableJob() return.");
                    }
                    else
                    {
                      Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "getDisableJob().getDisabled()==false.");
                    }

                  }
                  Guilog.out_println(_classStr + "::connectButton::ConnectJob::doit:: " + "EXIT.");
                }
              }  /* end of ConnectJob class */

              ConnectJob theJob = new ConnectJob();

              // The connect work, which may block on the network, is queued on the job loop; a
              // call path with a current display throws instead.
              Display currentDisp = getCurrentDisplay();
              if (currentDisp == null)
              {
                getJobLoop().addJob(theJob);
              }
              else
              {
                String msg = "ConnectDialogFTP has been created in the GUI thread.\nThis is a programming error.\nConnectDialogFTP connectButton listener.";
                throw new RuntimeException(msg);
              }
            }
          }
        );
      }

      {
        cancelButton.addSelectionListener
          (
            new SelectionAdapter()
              {
                public void widgetSelected(SelectionEvent event)
                {
                  String prefixStr = _classStr + "::cancelButton::widgetSelected:: ";

                  Guilog.out_println(prefixStr + "cancel button hit");
                  // Marks the dialog as cancelled before disposing it, so callers can tell Quit
                  // apart from a successful close.
                  cancelSelected();
                  shell.dispose();
                  if(getParent() == null)
                  {
                    Guilog.out_println(prefixStr + "detected getParent()==null.");
                    ForceActiveJob faJob = new ForceActiveJob(Install.mainGui.getShell());
                    faJob.run();
                  }


                }
              }
          );
      }
    }

    // In the disconnected state the status label stays hidden; in the connected state its text
    // says whether TLS is in use.
    if (isEnableFlag())
    {
      statusLabel.setVisible(false);
      statusLabel.setEnabled(false);
    }
    else
    {
      statusLabel.setVisible(true);
      statusLabel.setEnabled(true);

      if (_secureFlag)
      {
        Guilog.out_println(_classStr + "::createContents:: " + "Status: Connected with Encyrption!");
        statusLabel.setText("Status: Connected with Encyrption!");
      }
      else
      {
        Guilog.out_println(_classStr + "::createContents:: " + "Status: Connected!");
        statusLabel.setText("Status: Connected!");
      }
    }


    Guilog.out_println(_classStr + "::createContents:: " + "EXIT");
  }


  /**
   * Connects with the parameters stored by the connect job, then installs an FtpUserCodeset built
   * from the current default codeset name into the client's options. It needs ftpDefaultCodeset
   * from loadTextBoxes.
   */
  public void makeConnection( Shell shell )
  {
    String prefixStr = _classStr + "::makeConnection:: ";

    Guilog.out_println(prefixStr + "getTso_user_id()==" + getTso_user_id());

    _ftpConnect.connect
    (
      shell,
      getFtp_url_tcpip(),
      ftp_port_num,
      getTso_user_id(),
      tso_password,
      autoclose
    );

    FtpUserCodeset ftpUserCodeset = new FtpUserCodeset();
    ftpUserCodeset.setCodesetXItems(ftpDefaultCodeset.getFTP_codesetName());
    _clientFTP.getFtpOptions().setFtpUserCodeset(ftpUserCodeset);
    _ftpConnect.isFtpConnected();

  }


  /**
   * Checks the existing connection and reconnects with the last stored parameters only if the
   * status check reports it down.
   */
  public void makeConnectionAlive( Shell shell )
  {
     _ftpConnect.verifyConnection();

    if( ! _ftpConnect.getStatus())
    {
      makeConnection(shell);
    }
  }


  /**
   * Closes the connection and returns the dialog to its editable state. Called from the connect
   * job's worker thread, so the widget changes go through syncExec.
   */
  public void disconnectFTP( )
  {
    _ftpConnect.disconnect();
    ftpConnected = false;
    setEnableFlag(true);

    MainGui.display.syncExec
      (
        new Runnable()
        {
          public void run()
          {
            box.setText("FTP Connection Profile: " + getProfile_name());
            connectButton.setText("    &Connect     ");
            FTPprofCombo.setEnabled(true);
            statusLabel.setVisible(false);
            passwdTxt.setEnabled(true);
            TSOCombo.setEnabled(true);
            TSOLabel.setVisible(true);
            TSOLabel.setEnabled(true);
            FTPCombo.setEnabled(true);
            FTPLabel.setEnabled(true);
            PORTCombo.setEnabled(true);
            PORTLabel.setEnabled(true);
            passwdButton.setEnabled(true);
            passwdLabel.setEnabled(true);
            nonPrintableButton.setEnabled(true);
            secureButton.setEnabled(true);
            FTPcodesetCombo.setEnabled(true);
            template_created = false;
            loginMessage.setText("Connection is not established");
          }
        }
      );
  }


  /**
   * True only when Integer.parseInt accepts the text: "21" and "-21" give true, while "" and "2x"
   * give false. No port range is checked here.
   */
  public boolean isInteger(String input)
  {
    if(input.length() < 1)
    {
      return false;
    }
    try
    {
       Integer.parseInt( input );
       return true;
    }
    catch( final NumberFormatException ex )
    {
       return false;
    }
  }


  /**
   * Scans "user value" records for the first user id matching case-insensitively and returns its
   * second word, or "" when none matches. For example, "usr01" finds "USR01 abc" and returns
   * "abc".
   */
  public String findPassword(Shell shell, String my_tsouser, String [] historyArray)
  {
    String my_password = "";

    for( int i = 0 ; i < historyArray.length ; i++)
    {
      ArrayList<String> array = ParseEztString.parseWords( historyArray[i], ' ' );
      if( array.size() != 2 )
      {
        // A record that does not split into exactly two words is reported in a message and
        // skipped; the scan continues.
        TroubleWidget.open(getDialogShell(), "ConnectDialogFTP:findPassword:  History record is damaged, bypassed: " + historyArray[i]);
      }
      else
      {
        if( my_tsouser.equalsIgnoreCase( array.get( 0 ) ) )
        {
          my_password = array.get(1);
          // Setting the index to the length ends the loop at the first match, so an earlier record
          // wins over later duplicates.
          i = historyArray.length;
        }
      }
    }

    return my_password;
  }


  /**
   * Looks up the user's Remember password flag in the save list; only a stored second word of
   * exactly "true" gives true, and a missing user gives false.
   */
  public boolean findSaveButton(Shell shell, String my_tsouser)
  {
    //did the user select save password
    String [] saveArray = historyManager.loadFileStringArray(shell, TSOPtxtSave, true, false);
    String my_saveButton = "false";

    for( int i = 0 ; i < saveArray.length ; i++)
    {
      ArrayList<String> array = ParseEztString.parseWords( saveArray[i], ' ' );
      if( array.size() != 2 )
      {
        TroubleWidget.open(getDialogShell(), "ConnectDialogFTP:findSaveButton:  History record is damaged, bypassed: " + saveArray[i]);
      }
      else
      {
        if( my_tsouser.equalsIgnoreCase( array.get( 0 ) ) )
        {
          my_saveButton = array.get(1);
          i = saveArray.length;
        }
      }
    }

    return my_saveButton.equals("true");
  }



  /**
   * Returns the stored detect-nonprintable flag for the user, defaulting to false when the user
   * has no record.
   */
  public boolean findnonPrintableButton(Shell shell, String my_tsouser)
  {
    String my_saveButton = "false";
    // With no user typed, the lookup uses the "#default" entry.
    if (my_tsouser.length() == 0)
    {
      my_tsouser = "#default";
    }

    // On first use the file does not exist, so it is seeded with "<user> true"; the lookup below
    // then finds that record and the box starts checked.
    if (! (new File(TSOnonPrintableSave).exists()))
    {
      my_saveButton = "true";
      historyManager.updateHistory(shell, new File(TSOnonPrintableSave), my_tsouser + " " + my_saveButton, -1, false);
    }

    //did the user select detect nonprintable
    String [] saveArray = historyManager.loadFileStringArray(shell, TSOnonPrintableSave, true, false);


    for( int i = 0 ; i < saveArray.length ; i++)
    {
      ArrayList<String> array = ParseEztString.parseWords( saveArray[i], ' ' );
      if( array.size() != 2 )
      {
        TroubleWidget.open(getDialogShell(), "ConnectDialogFTP:findnonPrintableButton:  History record is damaged, bypassed: " + saveArray[i]);
      }
      else
      {
        if( my_tsouser.equalsIgnoreCase( array.get( 0 ) ) )
        {
          my_saveButton = array.get(1);
          i = saveArray.length;
        }
      }
    }

    return my_saveButton.equals("true");
  }


  /**
   * Returns the user's stored TLS flag, true only for a record whose second word is exactly
   * "true".
   */
  public boolean findSecureFlagButton(Shell shell, String my_tsouser)
  {
    String prefixStr = _classStr + "::findSecureFlagButton:: ";

    //did the user select an encrypted connection
    String [] saveArray = historyManager.loadFileStringArray(shell, TSOsecureFlagSave, true, false);
    Guilog.out_println(prefixStr + "loaded file: " + TSOsecureFlagSave);

    String my_saveButton = "false";

    for( int i = 0 ; i < saveArray.length ; i++)
    {
      ArrayList<String> array = ParseEztString.parseWords( saveArray[i], ' ' );
      if( array.size() != 2 )
      {
        TroubleWidget.open(getDialogShell(), "ConnectDialogFTP:findSecureFlagButton:  History record is damaged, bypassed: " + saveArray[i]);
      }
      else
      {
        if( my_tsouser.equalsIgnoreCase( array.get( 0 ) ) )
        {
          my_saveButton = array.get(1);
          i = saveArray.length;
        }
      }
    }

    return my_saveButton.equals("true");
  }



  /**
   * Points all per-profile history paths at FTPprofDir/<profile>/ and creates each missing file,
   * e.g. profile SYSA gives FTPprofDir/SYSA/PORTHistory.txt.
   */
  public void assignHistoryNames( String profile )
  {
    String prefixStr = _classStr + "::assignHistoryNames:: ";

    Guilog.out_println(prefixStr + "ENTER");

    FTPHistory = FTPprofDir + File.separator + profile + File.separator + "FTPHistory.txt";

     File tempfile = new File(FTPHistory);
    if (!tempfile.exists())
    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }

    PORTHistory = FTPprofDir + File.separator + profile + File.separator + "PORTHistory.txt";
    tempfile = new File(PORTHistory);
    if (!tempfile.exists())
    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }

    setTSOUserHistory(FTPprofDir + File.separator + profile + File.separator + "TSOUserHistory.txt");
    tempfile = new File(getTSOUserHistory());
    if (!tempfile.exists())

    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }

    // The password, save-password and flag files get names starting with a dot.
    TSOPtxtHistory = FTPprofDir + File.separator + profile + File.separator + ".TSOtxtHistory.txt";
    tempfile = new File(TSOPtxtHistory);
    if (!tempfile.exists())
    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }

    TSOPtxtSave  = FTPprofDir + File.separator + profile + File.separator + ".TSOtxtSave.txt";
    tempfile = new File(TSOPtxtSave);
    if (!tempfile.exists())
    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }
    Guilog.out_println(prefixStr + "TSOPtxtSave=" + tempfile.toString());


    // This path is set but its file is deliberately not created, because findnonPrintableButton
    // takes a missing file as first use and seeds it.
    TSOnonPrintableSave  = FTPprofDir + File.separator + profile + File.separator + ".TSOnonPrintableSave.txt";
    tempfile = new File(TSOnonPrintableSave);
    Guilog.out_println(prefixStr + "TSOnonPrintableSave=" + tempfile.toString());


    TSOsecureFlagSave  = FTPprofDir + File.separator + profile + File.separator + ".TSOsecureFlagSave.txt";
    tempfile = new File(TSOsecureFlagSave);
    if (!tempfile.exists())
    {
      Install.createPath(tempfile);
      Install.createFile(tempfile);
    }
    Guilog.out_println(prefixStr + "TSOsecureFlagSave=" + tempfile.toString());



    Guilog.out_println(prefixStr + "EXIT");
  }




  /**
   * Commits the profile, points the history paths at it and fills every field from history: first
   * entries in the combos, the stored password, the codeset list, and the three per-user
   * checkboxes. It needs the dialog shell and widgets to exist.
   */
  public void loadTextBoxes( String profile_name )
  {
    String prefixStr = _classStr + "::loadTextBoxes:: ";

    setProfile_name(profile_name);

    assignHistoryNames( profile_name );

    //get the FTPSite fetch history array from HistoryFileManager
    String [] historyArray = historyManager.loadFileStringArray( getDialogShell(), FTPHistory, true, false);
    int size = historyArray.length;
    // With an empty history the combo keeps its current text, e.g. on first use the port stays 21
    // and the FTP site stays empty.
    if(size > 0)
    {
      FTPCombo.setItems(historyArray);
      FTPCombo.setText(historyArray[0]);
    }
    FTPCombo.setToolTipText(FTPCombo.getText());

    //get the PORT fetch history array from HistoryFileManager
    historyArray = historyManager.loadFileStringArray( getDialogShell(), PORTHistory, true, false );
    size = historyArray.length;
     if(size > 0)
    {
      PORTCombo.setItems(historyArray);
      PORTCombo.setText(historyArray[0]);
    }
    PORTCombo.setToolTipText(PORTCombo.getText());

    //get the TSO user Id fetch history array from HistoryFileManager
    historyArray = historyManager.loadFileStringArray( getDialogShell(), getTSOUserHistory(), true, false );
    size = historyArray.length;

    if(size > 0)
    {
      TSOCombo.setItems(historyArray);
      TSOCombo.setText(historyArray[0]);
    }
    TSOCombo.setToolTipText(TSOCombo.getText());


    /////////////////////////////////////
    //get the user fetch history array from HistoryFileManager
     historyArray = historyManager.loadFileStringArray( getDialogShell(), TSOPtxtHistory, true, false );
    size = historyArray.length;
    int j=0;

    // Password and flag lookups use whichever TSO user the combo shows after its history was
    // loaded.
    String my_tsouser = TSOCombo.getText();
    String sv_password = passwdTxt.getText();
    String my_password = findPassword(getDialogShell(), my_tsouser,historyArray);
    passwdTxt.setText(userCode.genUser(my_password));


    if(passwdTxt.getText().equals(""))
    {
      passwdTxt.setText(sv_password);
    }

    /*Enable Codeset on the connect dialog */
    ftpDefaultCodeset = new FtpDefaultCodeset( getDialogShell(), profile_name );
    Install.setFtpDefaultCodeset( ftpDefaultCodeset );
    CodesetHistory = ftpDefaultCodeset.getFTP_codesetHistory();


    String [] tempArray = ftpDefaultCodeset.getcodesetNames();
    size = tempArray.length;
    if(size > 0)
    {
      FTPcodesetCombo.setItems(tempArray);
      FTPcodesetCombo.setVisibleItemCount(size);
      FTPcodesetCombo.setText(ftpDefaultCodeset.getFTP_codesetName());
      FTPcodesetCombo.setToolTipText(ftpDefaultCodeset.getFtp_codesetToolTip());
    }
    TSOCombo.setToolTipText(TSOCombo.getText());


    passwordSave = findSaveButton(getDialogShell(), my_tsouser);
    passwdButton.setSelection(passwordSave);


    nonPrintableSave = findnonPrintableButton(getDialogShell(), my_tsouser);
    nonPrintableButton.setSelection(nonPrintableSave);


    /*determine if this is a secure connection (TLS encrypted)*/
    _secureFlag = findSecureFlagButton(getDialogShell(), my_tsouser);
    secureButton.setSelection(_secureFlag);
    Guilog.out_println(prefixStr + "_secureFlag==" + _secureFlag);


    // Makes Enter in the dialog trigger Connect or Disconnect.
    getDialogShell().setDefaultButton (connectButton );
  }


  /**
   * Uses the spool path saved by the last successful connect, so it needs a connect to have set it
   * first.
   */
  public void createLocalJesSpool( Shell pShell )
  {
    createLocalJesSpool( pShell, _jesSpoolPath );
  }

  /**
   * Ensures the local JES spool folder exists, has a node in the main file tree and is registered
   * in the active folder list, then selects it in the main panel. Existing entries found by quick
   * search end it early.
   */
  private static void createLocalJesSpool( Shell pShell, String jesPathName )
  {
    final String prefixStr = _classStr + "::createLocalJesSpool:: ";
    Guilog.out_println(prefixStr + "ENTER");

    // The quick search works on the %HOME form of the path, so a spool folder already known there
    // is left alone.
    String jesSearchStr = Install.setToPercentHome(jesPathName);
    SearchResultComp srComp = Install.getMainFilesPanel().findSearch(jesSearchStr);
    if(srComp != null)
    {
      Guilog.out_println(prefixStr + "JesSpool exists in quick search; EXIT");
      return;
    }

    File jesFolderObj = new File(Install.getJesFolderNew());
    if(! jesFolderObj.exists())
    {
      Install.createPath(jesFolderObj);
    }

    try
    {
      FileSystem fileSys = FileSystems.getDefault();


      Path jesPath = fileSys.getPath(jesPathName);


      boolean createNode = false;
      boolean jesFolderExists = false;
      // An existing plain file at the path blocks the spool folder and is reported. An existing
      // folder is reused, and a missing one is created.
      if( Files.exists(jesPath) )
      {
        Guilog.out_println(prefixStr + "jesPath exists; jesPath==" + jesPathName);
        if( ! Files.isDirectory( jesPath ))
        {
          String msg = "Path exists but it is not a folder. Cannot create the local JES spool folder.";
          msg += System.lineSeparator();
          msg += System.lineSeparator();
          msg += "path=" + jesPath.toString();
          TroubleWidget.open(pShell, msg);
          return;
        }
        else
        {
          Guilog.out_println(prefixStr + "jesPath is directory");
          jesFolderExists = true;
        }
      }
      else
      {
        Guilog.out_println(prefixStr + "jesPath does not exists; jesPath==" + jesPathName);
        // createDirectory makes only the last level and throws FileAlreadyExistsException if the
        // path appears meanwhile; the catch at the end reports that.
        Files.createDirectory(jesPath);
        createNode = true;
      }

      TreePath jesTreePath = new TreePath(jesPathName, File.separator);


      // Tree changes are made under the NodeFactory lock so they do not interleave with other node
      // creation.
      synchronized (NodeFactory.getLockObj())
      {
        RefreshMainshellTree refreshObj0 = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_01");
        refreshObj0.open(pShell);

        TreeNode<TreeData> foundNode = null;
        // Only a folder that already existed is searched for in the existing trees, by its last
        // path element; a newly created folder gets a new node directly.
        if (jesFolderExists)
        {
          for (Tree<TreeData> treeX : NodeFactory.getTreeInstanceList())
          {
            Guilog.out_println(prefixStr + "process treeX=" + treeX.getRootData().getFullPath());
            if (treeX.isDeleted())
            {
              String msg = prefixStr + "treeX.isDeleted() == true;"
                            + System.lineSeparator()
                            + "treeX.getRootData().getFullPath()=" + treeX.getRootData().getFullPath();
              throw new RuntimeException(msg);
            }
            // The first tree holding a child with that name wins; a tree found marked deleted
            // stops the work with an exception.
            foundNode = NodeFactory.findChildNode(treeX, jesTreePath.getLast());
            if (foundNode != null)
            {
              break;
            }
          }
        }

        boolean openInTab = false;

        if (foundNode == null)
        {
          Guilog.out_println(prefixStr + "TreeNode not found for spool: " + jesPathName);
          createNode = true;


          ArrayList<String> fullPathList = new ArrayList<String>();
          ArrayList<TreeData> treeDataList = new ArrayList<TreeData>();
          fullPathList.add(jesPath.toString());
          try
          {
            Guilog.out_println(prefixStr + "call NodeFactory.addDirNodesToTree()");
            NodeFactory.addDirNodesToTree(pShell, Install.mainFilesPanel.getTree(), Install.mainFilesPanel.getDataTree(), null, fullPathList, treeDataList);
            Guilog.out_println(prefixStr + "call NodeFactory.addDirNodesToTree() returned.");



            // Adding one path must yield exactly one TreeData; any other count is reported and
            // nothing is selected.
            if (treeDataList.size() != 1)
            {
              Guilog.out_println(prefixStr + "treeDataList.size()==" + treeDataList.size());
              String msg = "Failed to create Jes node";
              msg = msg + System.lineSeparator();
              msg = msg + System.lineSeparator();
              msg = msg + "JesSpool fullpath=" + jesPath;
              Guilog.out_println(prefixStr + msg);
              TroubleWidget.open(pShell, msg);
              return;
            }
            else
            {
              Guilog.out_println(prefixStr + "treeDataList.size()==1");
              foundNode = treeDataList.get(0).getTreeNode();
              Guilog.out_println(prefixStr + "foundNode==" + foundNode.getData().getFullPath());
              RefreshMainshellTree refreshObj = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_01a");
              refreshObj.open(pShell);
            }


          }
          catch (NodeLimitException ex)
          {
            String msg = "Failed to create Jes node";
            msg = msg + System.lineSeparator();
            msg = msg + System.lineSeparator();
            msg = msg + "NodeLimitException: " + ex.getMessage();
            msg = msg + System.lineSeparator();
            msg = msg + System.lineSeparator();
            msg = msg + "JesSpool fullpath=" + jesPath;
            Guilog.out_println(prefixStr + msg);
            TroubleWidget.open(pShell, msg);
            return;
          }

        }
        else
        {
          // For an existing node the folder is added to the active folder list if it is not
          // already there, and its temp work folder is recreated if missing.
          Guilog.out_println(prefixStr + "TreeNode found: " + foundNode.getData().toStringDebug());

          /*register the existing spool folder and make sure its temp work directory exists*/
          File activeDir = new File(Install.openDirsList);
          ActiveDirlistManager activeDirManager = new ActiveDirlistManager();
          String fullPath = foundNode.getData().getFullPath();
          Pair<String, String> foundActiveFile = activeDirManager.verifyActiveDir2(pShell, activeDir, fullPath);
          TreePath tPath = new TreePath(fullPath);
          // The temp work folder is named after the last path element under Install.tempDir, e.g.
          // tempDir/(SYSA_USER01) for that spool folder.
          String tempName = Install.tempDir.toString() + File.separator + tPath.getName();



          Guilog.out_println(prefixStr + "fullPath==" + fullPath);
          Guilog.out_println(prefixStr + "tempName==" + tempName);



          if(foundActiveFile == null)
          {
            Guilog.out_println(prefixStr + "foundActiveFile==null");
            activeDirManager.updateActiveDir(pShell, activeDir, fullPath, tempName);
          }
          else
          {
            Guilog.out_println(prefixStr + "foundActiveFile.first ==" + foundActiveFile.first);
            Guilog.out_println(prefixStr + "foundActiveFile.second==" + foundActiveFile.second);
          }

          Path tempNamePath = fileSys.getPath(tempName);
          if( ! Files.exists(tempNamePath) )
          {
            Guilog.out_println(prefixStr + "temp work directory is missing; create directory tempName==" + tempName);
            Files.createDirectory(tempNamePath);
          }
        }


        Guilog.out_println(prefixStr + "createNode==" + createNode + "  openInTab==" + openInTab);

        final TreeNode<TreeData> jesNode = foundNode;
        Display currentDisp = Display.getCurrent();
        if (currentDisp == null)
        {
          Guilog.out_println(prefixStr + "Display.getCurrent()==null; this is a worker thread.");
        }
        else
        {
          Guilog.out_println(prefixStr + "Display.getCurrent()!=null; this is the GUI worker thread.");
        }

        String searchStr = jesNode.getData().getFullPath();

        searchStr = Install.setToPercentHome(searchStr);

        // Selects the spool node in the main files panel through its %HOME search form.
        Install.getMainFilesPanel().searchDoDefaultSelection(searchStr);

      }



    }
    catch(FileAlreadyExistsException ex)
    {
      // Both file errors are logged and shown to the user; the method then ends normally.
      String msg = "FileAlreadyExistsException";
      msg = msg + System.lineSeparator();
      msg = msg + System.lineSeparator();
      msg = msg + ex.getMessage();
      Guilog.out_println(prefixStr + msg);
      TroubleWidget.open(pShell, msg);
    }
    catch (IOException ex)
    {
      String msg = "IOException";
      msg = msg + System.lineSeparator();
      msg = msg + System.lineSeparator();
      msg = msg + ex.getMessage();
      Guilog.out_println(prefixStr + msg);
      TroubleWidget.open(pShell, msg);
    }

    Guilog.out_println(prefixStr + "EXIT");
  }




  /**
   * Opens the JES view for a spool node in the main viewer folder, or brings its tab to the front
   * if it is already open, under the NodeFactory lock. A null or deleted node does nothing.
   */
  public static void openJesTab(final Shell pShell, final TreeNode<TreeData> jesNode)
  {
    String prefixStr = " openJesTab:: ";

    synchronized (NodeFactory.getLockObj())
    {
      if( jesNode != null)
      {
        if (jesNode.isDeleted())
        {
          Guilog.out_println(prefixStr + "jesNode.isDeleted() == true; EXIT");
          return;
        }

        // A new tab is created with Jes3OpenInCTab; its tree is then shown and the context-menu
        // font set up on the GUI thread.
        if( ! jesNode.getData().isTabOpen() )
        { /*If the tab is NOT open*/
          Jes3OpenInCTab openJesCTab = new Jes3OpenInCTab();
          openJesCTab.open2(pShell, Install.mainFilesPanel.getViewerPanel().getFolder(), jesNode.getData());
          final org.eclipse.swt.widgets.Tree jesTree = openJesCTab.getTree();
          if (jesTree != null)
          {
            pShell.getDisplay().syncExec
            (
              new Runnable()
              {
                public void run()
                {
                  if (jesTree.isDisposed())
                  {
                    Guilog.out_println(prefixStr + "detected job.getTree().isDisposed() == true;");
                  }

                  jesTree.setVisible( true );

                  Jes3ContextMenu jcontextMenu = jesNode.getData().getJes3BrowserScreen().getJes3PanelsDirector()
                      .getContextMenu();
                  jcontextMenu.initTreeFont();
                }
              }
            );
          }
          else
          {
            // A null tree from the tab opener is reported through the system error dialog.
            String msg = prefixStr + "Failed to create Jes3 tab for jesPath=" + jesNode.getData().getFullPath();
            SysErrDialog sysErrDlg = new SysErrDialog(pShell, new Exception("Failed to create Jes3 Tab"));
            sysErrDlg.open(msg);
          }
        }
        else
        { /*The tab is OPEN, focus the open tab*/
          // An open tab is selected on the GUI thread only when the panel, viewer, folder and tab
          // item are all still alive.
          if( jesNode.getData().getJes3BrowserScreen() != null )
          {

            final CTabItem tabItem = jesNode.getData().getJes3BrowserScreen().getTabItem();
            pShell.getDisplay().syncExec
            (
              new Runnable()
              {
                public void run()
                {
                  if(Install.mainFilesPanel.isDisposed())
                  {
                    return;
                  }
                  if(Install.mainFilesPanel.getViewerPanel().isDisposed())
                  {
                    return;
                  }
                  if(Install.mainFilesPanel.getViewerPanel().getFolder().isDisposed())
                  {
                    return;
                  }
                  if(tabItem.isDisposed())
                  {
                    return;
                  }
                  Install.mainFilesPanel.getViewerPanel().getFolder().setSelection(tabItem);
                  Jes3ContextMenu jcontextMenu = jesNode.getData().getJes3BrowserScreen().getJes3PanelsDirector()
                      .getContextMenu();
                  jcontextMenu.initTreeFont();
                }
              }
            );
          }
          else
          {
            String msg = prefixStr + "Failed to create Jes3 tab for jesPath=" + jesNode.getData().getFullPath();
            SysErrDialog sysErrDlg = new SysErrDialog(pShell, new Exception("getJes3BrowserScreen() returned null."));
            sysErrDlg.open(msg);
          }
        }
      }
    }
  }



  /**
   * Process menu requests that require an FTP connection
   * These commands require an ftp connection.
   * If the FTP connection does not exist or was lost,
   * then a new connection is established by calling
   * the connect dialog.
   *
   * Use the wakeUpConnection() method to wake up
   * the dialog if it is currently open or to open
   * a new dialog if the FTP connection was lost.
   *
   * True is returned if an FTP connection exists
   * false otherwise.
   *
   * @param pShell
   * @return success of connection alive or recreate.
   */
  public boolean wakeUpConnection( Shell pShell )
  {
    // Makes sure a usable connection exists for commands that need one. It first closes any open
    // dialog. When not connected it opens the dialog with autoclose and returns the resulting
    // flag; otherwise it checks or reconnects and reopens the dialog if the link is still down.
    final String prefixStr = _classStr + "::wakeUpConnection:: ";

    Guilog.out_println(prefixStr + "ENTER");
    setCancelSelected(false);

    // Any dialog still showing is disposed first, so the open below builds a fresh one instead of
    // just raising the old shell.
    if( getDialogShell() != null )
    {
      Guilog.out_println(_classStr + ":: wakeUpConnection:: " + "getDialogShell() != null");
      MainGui.display.syncExec
      (
        new Runnable()
        {
          public void run()
          {
            if(getDialogShell() != null)
            {
              getDialogShell().dispose();
            }

          }
        }
      );

    }

    boolean ftp_connected = getFtpDialogConnectFlag();
    boolean rval = false;
    if( ! ftp_connected )
    {
      // The flag is read right after open returns, so it reports whether the user connected in
      // that dialog.
      open( pShell, SWT.DIALOG_TRIM, true);
      rval = getFtpDialogConnectFlag();
    }
    else
    {
      // A connection believed alive is verified and silently reconnected if needed;
      // getFtpConnectedFlag then opens the dialog only if that failed.
      makeConnectionAlive(pShell);
      if( ! getFtpConnectedFlag( pShell ) )
      {
        rval = false;
      }
      else
      {
        rval = true;
      }
    }

    Guilog.out_println(prefixStr + "EXIT");
    return rval;
  }


  public String getFtp_url_tcpip()
  {
    return ftp_url_tcpip;
  }


  public void setFtp_url_tcpip(String ftp_url_tcpip)
  {
    this.ftp_url_tcpip = ftp_url_tcpip;
  }


  public String getProfile_name()
  {
    return profile_name;
  }


  public void setProfile_name(String profile_name)
  {
    this.profile_name = profile_name;
  }


  public String getTso_user_id()
  {
    return tso_user_id;
  }


  public void setTso_user_id(String tso_user_id)
  {
    this.tso_user_id = tso_user_id;
  }


  public String getFTPprofiles()
  {
    return FTPprofiles;
  }


  public void setFTPprofiles(String fTPprofiles)
  {
    this.FTPprofiles = fTPprofiles;
  }


  public String getTSOUserHistory()
  {
    return TSOUserHistory;
  }


  public void setTSOUserHistory(String tSOUserHistory)
  {
    this.TSOUserHistory = tSOUserHistory;
  }


  /**
   * True means the disconnected, editable state.
   */
  public boolean isEnableFlag()
  {
    return enableFlag;
  }


  public void setEnableFlag(boolean enableFlag)
  {
    this.enableFlag = enableFlag;
  }


  public void setCancelSelected(boolean value)
  {
    _cancelSelected = value;
  }


  public boolean getCancelSelected()
  {
    return _cancelSelected;
  }


  /**
   * Called by the Quit button: records the cancel and clears the template flag, so a cancelled
   * showing never reports template creation.
   */
  @Override
  public void cancelSelected()
  {
    template_created      = false;
    setCancelSelected(true);
  }

  public FTPConnect getConnection()
  {
    return _ftpConnect;
  }


  /**
   * Reflects the TLS checkbox as loaded for the current user or last toggled.
   */
  public boolean getSecureFlag( )
  {
    return _secureFlag;
  }

}
