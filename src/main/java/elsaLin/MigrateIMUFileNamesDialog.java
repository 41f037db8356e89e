/*
 * Shows a modal SWT dialog with a table of file-name pairs. Each row holds a key id, a current
 * file or member name with its PDS, and a new file or member name with its PDS, loaded from a
 * default file, a history file or an archived history copy. open passes an OpenJob to the
 * DialogForThread base; that job creates the shell, colors and fonts, loads the lines into args
 * and then builds the layout, buttons and table through createContents. Every loader fills the
 * shared args, titles, fileNamesSource and screenTracker fields, and reloadTableWidgets rebuilds
 * the row widgets from them. Row text changes only through the Edit buttons, which open a remote
 * file dialog and write the choice back into the row. Accept checks for duplicate destinations,
 * validates every name, archives and deletes the old history file and writes the table back as the
 * new history file.
 */
package elsaLin;

import commits.CommitPrgChanges;

import dialogues.DialogArea;
import dialogues.DialogForThread;
import dialogues.RemoteFileDialog;
import dialogues.YesNoDialog;

import fileManagers.HistoryFileManager;

import miviVia.AdminInstall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FileService;
import run.FileServiceLoadArgs;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.SysErrDialog;

import validation.ValDSName;
import validation.ValFileName;

/**
 * The dialog expects to be opened from a worker thread. The Archive button queues its work on the
 * job loop when getCurrentDisplay() is null and throws a RuntimeException otherwise. The Edit
 * buttons run their job at once when a display is current.
 */
public class MigrateIMUFileNamesDialog extends DialogForThread {
  private static final String _classStr = "MigrateIMUFileNamesDialog";
  private String message;
  private String action;
  /**
   * Request word taken from the open arguments. The value "Copy" selects the longer info text in
   * getTopBoxMessage, and the word is also written into the time stamp line of each saved history
   * file.
   */
  private String uRequest;
  private HistoryFileManager historyManager;
  //
  private Shell dShell = null;
  /**
   * Shell size right after the last pack, recorded by adjustShellSize; its width is the cap
   * enforced by the resize listener. While it is null, resizing is not capped.
   */
  private Point dShell_size0 = null;
  /**
   * Latest size seen by the resize listener, compared with dShell_size0 on each resize.
   */
  private Point dShell_size1 = null;
  /**
   * Value returned by open. It is set true only when Accept passes validation and the history
   * write succeeds, and false on cancel or failed validation.
   */
  private boolean success_flag = false;
  //
  // Used by the arrow buttons.
  //
  private ArrayList<String> screenTracker = new ArrayList<String> (0);
  /**
   * Index in screenTracker of the file whose lines are in args. Loaders point it at the newest
   * entry, and loadArrowDirection moves it with wrap-around.
   */
  private int screenTrackerPointer = 0;
  //
  private FileServiceLoadArgs args = null;
  /**
   * Trim flag handed to FileService.loadFileArrayList; each loader sets it to true before loading.
   */
  private boolean trim = false;

  //
  private ArrayList<MigrateRowTextWidgets> tableWidgets = new ArrayList<MigrateRowTextWidgets> (0);
  /**
   * Stack of deleted row strings. deletedRowXpointer counts the stored entries and is the index
   * just after the top one.
   */
  private ArrayList<String> deletedRowX = new ArrayList<String> (0);
  private int deletedRowXpointer = 0;
  /**
   * Column titles parsed from index 1 of the loaded lines, with surrounding quotes removed.
   * reloadTableWidgets reads entries 0 to 5, so the title line must hold at least six words.
   */
  private ArrayList<String> titles = new ArrayList<String> (0);
  //
  private String localSuffix = ".V41mig";
  /**
   * Language type from the open arguments, shown in the info text and written into the history
   * time stamp.
   */
  private String auxMsg = "";
  /**
   * Files named by the open arguments: the default names file, the history file that Accept
   * writes, and a log file path.
   */
  private File autoMigrateDefaultFiles = null;
  private File autoMigrateHistoryFiles = null;
  private File autoMigrateLogV41File = null;

  //
  private FontResource titleFont;
  private final String titleFontName = "Arial";
  private final int titleFontSize = 10;
  //
  private FontResource textFont;
  private final String textFontName = "Courier New";
  private final int textFontSize = 10;
  //
  private FontResource labelFont;
  private final String labelFontName = "Arial";
  private final int labelFontSize = 10;
  //
  private FontResource urlFont;
  private final String urlFontName = "Arial";
  private final int urlFontSize = 10;
  //
  // Widgets that appear only once.
  private Text sourceId = null;
  private Text selectTitle = null;
  private Text keyIdTitle = null;
  private Text curFilesTitle = null;
  private Text curFilesDsnTitle = null;
  private Button curEditPdsButton = null;
  private Text newFilesTitle = null;
  private Text newFilesDsnTitle = null;
  private Button newEditPdsButton = null;
  private String fileNamesSource = "";
  //
  private DialogArea containerX = null;
  private Composite topGroupX = null;
  private Composite topTextCompX = null;
    private Text infoBoxX = null;
  private Composite sourceIdCompX = null;
    private Text sourceIdX = null;
  private Composite headerCompX = null;
  private Composite middleGroupX = null;
  private Composite scrollAreaX = null;
  private ScrolledComposite sc1X = null;
  private Composite insetCompX = null;
  private Composite bottomCompX = null;
  //
  private Color white;
  private Color black;
  private Color green;
  private Color blue;
  private Color red;
  private Color magenta;
  //
  private String twoW = "WW";
  private String sixW = "WWWWWW";
  private String eightW = "WWWWWWWW";
  private String fortyFourW = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
  //
  private String oneHundred32W = "";
  //
  private MigrateOpenArgs openArgs;

  /**
   * Builds only the dialog object; no widgets exist until open runs its OpenJob through the base
   * class.
   */
  public MigrateIMUFileNamesDialog (Shell parent, int style, String i_title) {
    super(parent, style);
    Install.getFtpDialog();
    setText(i_title);
    oneHundred32W = fortyFourW + fortyFourW;
  }

  //---------------------------------------------------------------------
 // Gets/Sets for message.
  //---------------------------------------------------------------------
  public void setMessage (String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Stores the open arguments, turns the three path strings into File objects and passes an
   * OpenJob to the base class open, which builds the shell. The return value is success_flag as it
   * stands when the base open returns, so it is true only if Accept completed.
   */
  public boolean open (MigrateOpenArgs i_openArgs ) {
    String prefixStr = "MigrateIMUFileNamesDialog::open:: ";
    Guilog.out_println(prefixStr + "ENTER");

    openArgs = i_openArgs;
    uRequest = openArgs.uRequest;
    auxMsg = openArgs.langType;

    // Every loader and Accept use these File objects, so they must be set before the job runs
    // loadTableFileNames.
    autoMigrateDefaultFiles = new File (openArgs.localDefaultFileNames);
    autoMigrateHistoryFiles = new File (openArgs.localHistoryFileNames);
    autoMigrateLogV41File = new File (openArgs.localHistoryLogName);

    Guilog.out_println(prefixStr + "autoMigrateDefaultFiles="+openArgs.localDefaultFileNames);
    Guilog.out_println(prefixStr + "autoMigrateHistoryFiles="+openArgs.localHistoryFileNames);
    Guilog.out_println(prefixStr + "autoMigrateLogV41File="+openArgs.localHistoryLogName);

    class OpenJob implements Runnable {
      @Override
      public void run() {
        // If the parent shell is already gone, nothing is built and open returns success_flag
        // still false.
        if (getParent().isDisposed()) {
          Guilog.out_println("MigrateIMUFileNamesDialog::open:: getParent().isDisposed() == true; EXIT");
          return;
        }

        //
        // Shell to contain all components, panes, sub-panes.
        //
        Display display = getParent().getDisplay();
        // Application-modal, resizable shell with minimize and maximize boxes, a child of the
        // parent shell. It is registered through setDialogShell, and the rest of the class reaches
        // it through getDialogShell.
        dShell = new Shell(getParent(),
                getStyle() | SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
        //
        setDialogShell(dShell);
        // Caps the width at the packed width. When the new width reaches dShell_size0.x, the shell
        // is set back to that width and keeps the new height. Example: packed at 900 wide and
        // dragged to 1000 by 600, it becomes 900 by 600; dragging it narrower to 700 is left as
        // is.
        dShell.addControlListener(new ControlAdapter() {
          public void controlResized(ControlEvent e) {
            dShell_size1 = getDialogShell().getSize();
            // Do not let the shell grow wider than its packed width.
            if (dShell_size0 != null
                    && dShell_size1 != null
                    && dShell_size0.x <= dShell_size1.x) {
              Display.getCurrent();
              getDialogShell().setSize(dShell_size0.x, dShell_size1.y);
            }
          }
        });
        //
        ImageResource image = new ImageResource(
                display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
        dShell.setImage(image.getResource());
        // The dispose listener frees the icon image when the shell is disposed.
        dShell.addDisposeListener(new ImageDisposeListener(image));
        dShell.setText(getText());
        //
        historyManager = new HistoryFileManager();
        //
        action = "Accept";
        // Becomes "  &Accept  ": the ampersand makes A the keyboard mnemonic, and the spaces pad
        // the button.
        action = "  &" + action.trim() + "  ";
        //
        setColors(display); // Must call first. Sets colors and fonts.
        //
        dShell.addDisposeListener(new FontDisposeListener(titleFont)); // Free resource when dialog is disposed.
        dShell.addDisposeListener(new FontDisposeListener(textFont));
        dShell.addDisposeListener(new FontDisposeListener(urlFont));
        dShell.addDisposeListener(new FontDisposeListener(labelFont));
        //
        args = loadTableFileNames();

        //
        // All components, panes, sub-panes to be placed in this container.
        //
        createContents(dShell, display);
      }
    }
    OpenJob openJob = new OpenJob();

    //--------------------------------------------------------------------------
    // Create, display only when ready.
    //--------------------------------------------------------------------------
    super.open(openJob);

    Guilog.out_println(prefixStr + "EXIT");
    return success_flag;
  }

  /**
   * Builds the whole widget tree on the given shell. It creates a menu bar, then a FormLayout
   * container stacking the info text, source line, column header, scrolling row area and button
   * bar, then the table, and finally the button listeners.
   */
  private void createContents(Shell iShell, Display display) {
    String prefixStr = "MigrateIMUFileNamesDialog::createContents:: ";

    FillLayout shellLayout = new FillLayout();
    iShell.setLayout(shellLayout);

    // A temporary GC reads the height of the shell font, which becomes the vertical margin of the
    // info text and of the row area. The GC is disposed at once because it holds a native
    // resource.
    GC gc = new GC(iShell);
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();
    int fontHeight = fm.getHeight();
    //
    // >> Menu
    //
    Menu menuBar = new Menu(getDialogShell(), SWT.BAR); // FileMenu

    MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
    fileItem.setText("&File");

    MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
    editItem.setText(" &Edit ");
    //
    // This is the container which shall contain
    // everything within the shell:
    // top group, content, bottom group.
    //
    DialogArea container = new DialogArea(getDialogShell(), SWT.NONE);
    setContainer(container);

    FormLayout form = new FormLayout();
    form.marginWidth = 5;
    form.marginHeight = 5;
    form.spacing = 10;
    container.setLayout(form);
    //
    // >> Components
    //
    Composite topGroup = new Composite(container, SWT.NONE);
    topGroup.setEnabled(true);
    topGroup.setVisible(true);
    setTopGroup(topGroup);

    FormLayout topGroupFormLayout = new FormLayout();
    topGroupFormLayout.marginHeight = 0;
    topGroupFormLayout.marginWidth = 0;
    topGroupFormLayout.spacing = 5;
    topGroup.setLayout(topGroupFormLayout);
    //
    Composite topTextComp = new Composite(topGroup, SWT.NONE);
    FormLayout topTextCompLayout = new FormLayout();
    topTextCompLayout.marginWidth = 5;
    topTextCompLayout.marginHeight = fontHeight;
    topTextComp.setLayout(topTextCompLayout);
    setTopText(topTextComp);

      // Read-only multi-line text whose wording depends on uRequest, as built by getTopBoxMessage.
      Text infoBox = new Text(topTextComp, SWT.MULTI | SWT.READ_ONLY );
      infoBox.setText(getTopBoxMessage(uRequest));
      setInfoBox(infoBox);

    Composite sourceIdComp = new Composite(container, SWT.NONE);
    FormLayout sourceIdCompLayout = new FormLayout();
    sourceIdCompLayout.marginWidth = 0;
    sourceIdCompLayout.marginHeight = 0;
    sourceIdComp.setForeground(blue);
    sourceIdComp.setLayout(sourceIdCompLayout);
    setSourceIdComp(sourceIdComp);

    Composite headerComp = new Composite(container, SWT.BORDER);
    FormLayout headerCompLayout = new FormLayout();
    headerCompLayout.marginWidth = 0;
    headerCompLayout.marginHeight = 0;
    headerComp.setLayout(headerCompLayout);
    setHeaderComp(headerComp);

    Composite middleGroup = new Composite(container, SWT.BORDER);
    FormLayout middleGroupLayout = new FormLayout();
    middleGroupLayout.marginWidth = 0;
    middleGroupLayout.marginHeight = 0;
    middleGroup.setLayout(middleGroupLayout);
    setMiddleGroup(middleGroup);

    Composite scrollArea = new Composite(middleGroup, SWT.NONE);
    FillLayout scrollAreaLayout = new FillLayout();
    scrollAreaLayout.marginHeight = 0;
    scrollAreaLayout.marginWidth = 0;
    scrollArea.setLayout(scrollAreaLayout);
    setscrollArea(scrollArea);

    // Only vertical scrolling; with horizontal expansion off, the row composite keeps the width
    // computed from its content.
    ScrolledComposite sc1 = new ScrolledComposite(scrollArea, SWT.V_SCROLL);
    sc1.setExpandVertical(true);
    sc1.setExpandHorizontal(false);
    setSc1(sc1);

    Composite insetComp = new Composite(sc1, SWT.NONE);
    FormLayout insetCompLayout = new FormLayout();
    insetCompLayout.marginWidth = 0;
    insetCompLayout.marginHeight = fontHeight;
    insetComp.setLayout(insetCompLayout);
    setInsetComp(insetComp);

    // All rows are children of insetComp, so making it the content of sc1 is what lets them
    // scroll.
    sc1.setContent(insetComp);

    Composite bottomComp = new Composite(container, SWT.SINGLE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginHeight = 0;
    bottomCompLayout.marginWidth = 0;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);

    setBottomComp(bottomComp);

      Button questionButton = new Button(bottomComp, SWT.FLAT);
      questionButton.setToolTipText("Click on button for help.");
      questionButton.setVisible(true);
      questionButton.setEnabled(true);
      ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
      questionButton.setImage(qimage.getResource());
      questionButton.addDisposeListener(new ImageDisposeListener(qimage));
      //
      Button leftArrowButton = new Button(bottomComp, SWT.FLAT);
      leftArrowButton.setText("");
      leftArrowButton.setEnabled(true);
      leftArrowButton.setVisible(true);
      leftArrowButton.setToolTipText(" Click to display previous screen.");
      ImageResource leftArrowImage = new ImageResource(
            MainGui.display,
            Install.imagesDir.getPath() + File.separator + "nav_left_arrow.png");
      leftArrowButton.setImage(leftArrowImage.getResource());
      leftArrowButton.addDisposeListener(new ImageDisposeListener(leftArrowImage));
      //
      Button arrowMiddleButton = new Button(bottomComp, SWT.FLAT);
      arrowMiddleButton.setText(" ");
      arrowMiddleButton.setEnabled(true);
      arrowMiddleButton.setVisible(true);
      //
      Button rightArrowButton = new Button(bottomComp, SWT.FLAT);
      rightArrowButton.setText("");
      rightArrowButton.setEnabled(true);
      rightArrowButton.setVisible(true);
      rightArrowButton.setToolTipText(" Click to display next screen.");
      ImageResource rightArrowImage = new ImageResource(
            MainGui.display,
            Install.imagesDir.getPath() + File.separator + "nav_right_arrow.png");
      rightArrowButton.setImage(rightArrowImage.getResource());
      rightArrowButton.addDisposeListener(new ImageDisposeListener(rightArrowImage));
      //
      // "Accept",
      //
      Button actionButton = new Button(bottomComp, SWT.PUSH);
      actionButton.setText(action);
      actionButton.setEnabled(true);
      actionButton.setVisible(true);
      // Makes Enter trigger Accept.
      iShell.setDefaultButton(actionButton);
      //
      Button loadDefaultsButton = new Button(bottomComp, SWT.PUSH);
      loadDefaultsButton.setText ("&Default");
      loadDefaultsButton.setEnabled(true);
      loadDefaultsButton.setVisible(true);
      loadDefaultsButton.setToolTipText(" Click to reload default file names.");
      //
      Button loadHistoryButton = new Button(bottomComp, SWT.PUSH);
      loadHistoryButton.setText("&History");
      loadHistoryButton.setEnabled(true);
      loadHistoryButton.setVisible(true);
      loadHistoryButton.setToolTipText(" Click to load names from last used history file.");
      //
      // Archive
      //
      Button loadArchiveButton = new Button(bottomComp, SWT.PUSH);
      loadArchiveButton.setText("A&rchive");
      loadArchiveButton.setEnabled(true);
      loadArchiveButton.setVisible(true);
      loadArchiveButton.setToolTipText(" Click to recover from archive history.");
      //
      //
      Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText("   &Cancel   ");
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);
    //
    // >> Layout Data
    //

    //
    FormData topGroupData = new FormData();
    topGroupData.left = new FormAttachment(0);
    topGroupData.right = new FormAttachment(100);
    topGroupData.top = new FormAttachment(0, 0);
    topGroup.setLayoutData(topGroupData);
    //
      FormData topTextCompData = new FormData();
      topTextCompData.left = new FormAttachment(0, 0);
      topTextCompData.right = new FormAttachment(100, 0);
      topTextCompData.top = new FormAttachment(0, 0);
      topTextComp.setLayoutData(topTextCompData);
      //
        FormData infoBoxData = new FormData();
        infoBoxData.left = new FormAttachment(0, 0);
        infoBoxData.right = new FormAttachment(100, 0);
        infoBoxData.top = new FormAttachment(0, 0);
        infoBox.setLayoutData(infoBoxData);
    //
    FormData sourceIdCompData = new FormData();
    sourceIdCompData.left = new FormAttachment(0, 0);
    sourceIdCompData.right = new FormAttachment(100, 0);
    sourceIdCompData.top = new FormAttachment(topGroup, 5);
    sourceIdComp.setLayoutData(sourceIdCompData);
    //
    FormData headerCompData = new FormData();
    headerCompData.left = new FormAttachment(0, 0);
    headerCompData.right = new FormAttachment(100, 0);
    headerCompData.top = new FormAttachment(sourceIdComp, 0);
    headerComp.setLayoutData(headerCompData);
    //
    FormData middleGroupData = new FormData();
    middleGroupData.left = new FormAttachment(0, 0);
    middleGroupData.right = new FormAttachment(100, 0);
    middleGroupData.top = new FormAttachment(headerComp, 0);
    // Attaching the bottom of the middle group to the button bar gives the scroll area all
    // remaining height when the shell is resized.
    middleGroupData.bottom = new FormAttachment(bottomComp, 0);
    middleGroup.setLayoutData(middleGroupData);
    //
    FormData scrollAreaData = new FormData();
    scrollAreaData.left = new FormAttachment(0, 0);
    scrollAreaData.right = new FormAttachment(100, 0);
    scrollAreaData.top = new FormAttachment(0, 0);
    scrollAreaData.bottom = new FormAttachment(100, 0);
    scrollArea.setLayoutData(scrollAreaData);
    //
    FormData bottomCompData = new FormData();
     bottomCompData.left = new FormAttachment(0, 0);
     bottomCompData.right = new FormAttachment(100, 0);
     bottomCompData.bottom = new FormAttachment(100, 0);
     bottomComp.setLayoutData(bottomCompData);
    //
      FormData questionButtonData = new FormData();
      // Help and the navigation arrows are chained left to right from the left edge, with the
      // blank middle button as a spacer between the two arrows.
      questionButtonData.left = new FormAttachment(0,0);
      questionButtonData.bottom = new FormAttachment(100,0);
      questionButton.setLayoutData(questionButtonData);
      //
      FormData leftArrowButtonData = new FormData();
      leftArrowButtonData.left = new FormAttachment(questionButton, 5);
      leftArrowButtonData.bottom = new FormAttachment(100,0);
      leftArrowButton.setLayoutData(leftArrowButtonData);
      //
      FormData arrowMiddleButtonData = new FormData();
      arrowMiddleButtonData.left = new FormAttachment(leftArrowButton, 0);
      arrowMiddleButtonData.bottom = new FormAttachment(100,0);
      arrowMiddleButton.setLayoutData(arrowMiddleButtonData);
      //
      FormData rightArrowButtonData = new FormData();
      rightArrowButtonData.left = new FormAttachment(arrowMiddleButton, 0);
      rightArrowButtonData.bottom = new FormAttachment(100,0);
      rightArrowButton.setLayoutData(rightArrowButtonData);
      //
      FormData cancelButtonData = new FormData();
      // Cancel sits at the right edge. Archive, History, Default and Accept are each attached to
      // the left side of the button before them, so the group grows leftward in that order.
      cancelButtonData.bottom = new FormAttachment(100,0);
      cancelButtonData.right = new FormAttachment(100,0);
      cancelButton.setLayoutData(cancelButtonData);
      //
      FormData loadArchiveButtonData = new FormData();
      loadArchiveButtonData.right = new FormAttachment(cancelButton,0);
      loadArchiveButtonData.bottom = new FormAttachment(100,0);
      loadArchiveButton.setLayoutData(loadArchiveButtonData);
      //
      //
      FormData loadHistoryButtonData = new FormData();
      loadHistoryButtonData.right = new FormAttachment(loadArchiveButton,0);
      loadHistoryButtonData.bottom = new FormAttachment(100,0);
      loadHistoryButton.setLayoutData(loadHistoryButtonData);
      //
      FormData loadDefaultsButtonData = new FormData();
      loadDefaultsButtonData.right = new FormAttachment(loadHistoryButton,0);
      loadDefaultsButtonData.bottom = new FormAttachment(100,0);
      loadDefaultsButton.setLayoutData(loadDefaultsButtonData);
      //
      FormData actionButtonData = new FormData();
      actionButtonData.right = new FormAttachment(loadDefaultsButton,0);
      actionButtonData.bottom = new FormAttachment(100,0);
      actionButton.setLayoutData(actionButtonData);

    //--------------------------------------------------------------------
    // Add menu items.
    //--------------------------------------------------------------------
    new MigrateFileMenu (getDialogShell(), this, fileItem);
    new MigrateEditMenu (getDialogShell(), this, editItem);
    getDialogShell().setMenuBar(menuBar);

    //========================================================================
    // Construct the widgets of the main table.
    //========================================================================
    createTableTemplate();
    createTableForms();
    reloadTableWidgets();

    //========================================================================
    // Add all listeners.
    //========================================================================
    //--------------------------------------------------------------------
    // Question button.
    //--------------------------------------------------------------------
    questionButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        String prefixStr = "MigrateIMUFileNamesDialog::questionButton Listener:: ";
        String helpFile = Install.toolTipDocument + File.separator + "AboutMigrateIMUFileNamesDialog.html";
        // Opens the help page with the program the operating system associates with HTML files.
        Program.launch(helpFile);
      }
    });
    //--------------------------------------------------------------------
    // leftArrowButton.
    //--------------------------------------------------------------------
    leftArrowButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Does nothing until at least one file has been loaded. loadArrowDirection reloads args
        // from the previous path, with wrap-around, and the table is rebuilt from it.
        if (screenTracker.size() > 0) {
          loadArrowDirection(-1);
          reloadTableWidgets();
        }
      }
    });
    //--------------------------------------------------------------------
    // rightArrowButton.
    //--------------------------------------------------------------------
    rightArrowButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (screenTracker.size() > 0) {
          // Same as the left arrow, but moves one entry forward in screenTracker.
          loadArrowDirection(1);
          reloadTableWidgets();
        }
      }
    });
    //--------------------------------------------------------------------
    // loadArchiveButton.
    //--------------------------------------------------------------------
    loadArchiveButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {

        // Disabling happens before the job is queued, so nothing else can be clicked while the
        // archive is picked on the worker thread.
        getDisableJob().reset();
        getDisableJob().run(); // Disable all child widgets.

        class ActionJob implements Runnable {
          @Override
          public void run() {
            try {
              doit();
            }
            finally {
              // Re-enabling goes through syncExec because widget calls must run on the display
              // thread. It sits in finally so the dialog becomes usable again even when loading
              // throws.
              if (getDisableJob().getDisabled() == true) {
                getEnableJob().reset();
                MainGui.display.syncExec(getEnableJob()); // enable all child widgets
              }
            }
          }

          public void doit() {
            // Runs on the worker thread because it opens a selection dialog. If it returns null
            // (no archive, or the selection was cancelled), args is unchanged and the reload only
            // redraws the current data.
            loadArchiveFileNames();
            // reloadTableWidgets touches widgets, so it is handed to the display thread while this
            // thread waits for it.
            MainGui.display.syncExec(new Runnable() {
              public void run() {
                reloadTableWidgets();
              }
            });
          }
        }
        ActionJob theJob = new ActionJob();
        //
        // Perform the functionality.
        //
        if (getCurrentDisplay() == null) { // parent is a worker thread
          // A null display means the dialog was opened from a worker thread, whose job loop runs
          // the job after this listener returns.
          getJobLoop().addJob(theJob);     // continue the job later
        }
        else {
          //
          // This ought never happen.
          //
          String msg = "MigrateIMUfileNamesDialog::loadArchiveButton:: There is a Bug; This dialog must be opened() in worker thread";
          throw new RuntimeException (msg);
        }
      }
    });
    //--------------------------------------------------------------------
    // loadHistoryButton.
    //--------------------------------------------------------------------
    loadHistoryButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        String prefixStr = "MigrateIMUFileNamesDialog::loadHistoryButton Listener:: ";
        // autoMigrateHistoryFiles
        if (autoMigrateHistoryFiles.exists() && autoMigrateHistoryFiles.length() == 0) {
          autoMigrateHistoryFiles.delete();
        }
        if ( ! autoMigrateHistoryFiles.exists() ) {
          TroubleWidget.open("History file is empty, there is nothing to load.");
          return;
        }

        // With the history file present, loadTableFileNames loads it into args and appends its
        // path to screenTracker.
        loadTableFileNames ();
        reloadTableWidgets();
      }
    });
    //--------------------------------------------------------------------
    // loadDefaultsButton.
    //--------------------------------------------------------------------
    loadDefaultsButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        String prefixStr = "MigrateIMUFileNamesDialog::loadDefaultsButton Listener:: ";
      // Replaces args with the default file every time, even if the table was edited.
      loadDefaultFileNames();
      reloadTableWidgets();
      }
    });
    //--------------------------------------------------------------------
    // actionButton.
    //--------------------------------------------------------------------
    actionButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent xevent) {
        String prefixStr = "MigrateIMUFileNamesDialog::actionButton Listener:: ";

        boolean commit = true;
        // Passing true archives and removes the old history file before the new one is written. On
        // failure the dialog stays open, with the offending widget focused, the duplicate rows
        // highlighted or an error shown.
        if (updateHistory(commit)) {
            success_flag = true;
            // Disposing the shell ends the dialog, and open then returns success_flag as true.
            getDialogShell().dispose();
        }
        else {
          success_flag = false;
      }
     }
    });
    //--------------------------------------------------------------------
    // cancelButton.
    //--------------------------------------------------------------------
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        String prefixStr = "MigrateIMUFileNamesDialog::cancelButton Listener:: ";
        String msg = "\nAre you sure you want to cancel?"
         + "\n\n"
         + "Select 'YES' to continue with cancel."
         + "\n\n"
         + "Select 'NO' to exit the cancel request."
         ;
       int style = SWT.DIALOG_TRIM;
       String title = "Cancel Confirm Dialog";
       YesNoDialog dialog = new YesNoDialog(MainGui.display, getDialogShell(),
           SWT.DIALOG_TRIM,
           "Cancel Confirm Dialog",msg, "   &Yes   ", "   &No   ", true
           , SWT.ICON_WARNING );
        dialog.open();
        // Answering No leaves the dialog open with success_flag false.
        if (dialog.getHitYes() == false) {
          success_flag = false;
          return;
        }
        success_flag = false;
        // The cancelSelected hook runs before the shell is disposed, so an override can act while
        // the widgets still exist.
        cancelSelected();
        iShell.dispose();
      }
    });
  }
  //--------------------------------------------------------------------
  // Take any additional action.
  //--------------------------------------------------------------------
  @Override
  public void cancelSelected() {
  }
  //--------------------------------------------------------------------
  // Validate the table entries, then
  // write them to the history file.
  //--------------------------------------------------------------------
  public boolean updateHistory (boolean commit) {
    // Returns true only when the whole table was saved. It checks for duplicate destinations, then
    // rebuilds the file from a fresh time stamp, indices 1 and 2 of the loaded lines, and one
    // serialized line per row. Every name is validated, and nothing is written unless all checks
    // pass.
    String prefixStr = "MigrateIMUFileNamesDialog::updateHistory:: ";

    // Duplicate destinations stop the save before any file is touched.
    if ( ! crossCheckEntries() ) {
      return false;
    }

    FileServiceLoadArgs new_args = new FileServiceLoadArgs();
    new_args.lineList = new ArrayList<String> (0);

    // First lines contain history information.
    //
    Date current_date = new Date();
    // The stamp is the Date string, then " - Table of ", the request word, " request for " and the
    // language type. For a Copy request it reads "<date> - Table of Copy request for <langType>".
    String time_stamp = current_date + " - Table of " + uRequest + " request for " + auxMsg;
    new_args.lineList.add(time_stamp);
    // Indices 1 and 2 come from the loaded lines. Every loader stops on fewer than three lines, so
    // both indices exist here.
    new_args.lineList.add(args.lineList.get(1));
    new_args.lineList.add(args.lineList.get(2));

    for (int i = 0; i < tableWidgets.size(); i++) {
      MigrateRowTextWidgets textWidget = tableWidgets.get(i);
      // Each row is read back from its widgets, so the saved values are what the user sees,
      // including changes made through Edit.
      MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
      Guilog.out_println(prefixStr+" A "+MigrateTableRow.rowXtoString(myRowX));
      //
      // validate each name of the row
      //
      ValFileName valFile = new ValFileName();
      ValDSName valDSN = new ValDSName();
      //
      boolean good_name1a = valFile.validateName(getDialogShell(), myRowX.set1TextA, myRowX.set1MaxLengthA);
      if (!good_name1a) {
        textWidget.textWidget1A.setFocus();
        return false;
      }
      boolean good_name1b = valDSN.validateName(getDialogShell(), myRowX.set1TextB, myRowX.set1MaxLengthB);
      if (!good_name1b) {
        textWidget.textWidget1B.setFocus();
        return false;
      }
      //
      boolean good_name2a = valFile.validateName(getDialogShell(), myRowX.set2TextA, myRowX.set2MaxLengthA);
      if (!good_name2a) {
        textWidget.textWidget2A.setFocus();
        return false;
      }
      boolean good_name2b = valDSN.validateName(getDialogShell(), myRowX.set2TextB, myRowX.set2MaxLengthB);
      if (!good_name2b) {
        textWidget.textWidget2B.setFocus();
        return false;
      }
      //
      // Update input array to be written back to disk.
      //
      new_args.lineList.add(MigrateTableRow.rowXtoString(myRowX));
      Guilog.out_println(prefixStr+" B "+ MigrateTableRow.rowXtoString(myRowX));
    }
    // Write Section
    boolean good_commit = true;
    // When commit is true, the old history file is archived and deleted first; if archiving fails,
    // nothing is written.
    if (commit) {
    good_commit = commitHistory(autoMigrateHistoryFiles);
    }
    if (good_commit) {
      // A placeholder file name is appended so the auto-migrate directory is the parent of the
      // path passed to Install.createPath.
      Install.createPath(new File(AdminInstall.getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds)+File.separator+"dummy"));
      Install.createFile(autoMigrateHistoryFiles);
      // The complete line list replaces the file content: the stamp, the two copied lines, then
      // one line per row in table order.
      FileService.copyArrayListToFile(new_args.lineList, autoMigrateHistoryFiles);
      return true;
    }
    return false;
  }
  //--------------------------------------------------------------------
  // crosscheck table content. Return true if ok.
  //--------------------------------------------------------------------
  private boolean crossCheckEntries () {
  //
  boolean good_crossCheck = true;
  // Returns true when no two rows share a destination. The first pass turns every row back to
  // black, so highlights and Edit colors from an earlier attempt do not linger.
  for (int i = 0; i < tableWidgets.size(); i++) {
      MigrateRowTextWidgets textWidget0 = tableWidgets.get(i);
      //
      textWidget0.keyIdWidget.setForeground(black);
      textWidget0.textWidget1A.setForeground(black);
      textWidget0.textWidget2A.setForeground(black);
      textWidget0.textWidget1B.setForeground(black);
      textWidget0.textWidget2B.setForeground(black);
  }

  // Compares each unordered pair once: j starts at i and the equal index is skipped. Two rows
  // clash when both the new file name and the new PDS match, ignoring case; only the set 2 columns
  // are compared. Example: row 0 with PAYROLL in A.B and row 4 with payroll in a.b both turn blue.
  // The loops keep going after a clash, so every duplicate gets highlighted.
  for (int i = 0; i < tableWidgets.size(); i++) {
      MigrateRowTextWidgets textWidget0 = tableWidgets.get(i);
      for (int j = i; j < tableWidgets.size(); j++) {
        if (i == j) {
          continue;
        }
        MigrateRowTextWidgets textWidget2 = tableWidgets.get(j);
        if (textWidget0.textWidget2A.getText().equalsIgnoreCase(textWidget2.textWidget2A.getText())
            && textWidget0.textWidget2B.getText().equalsIgnoreCase(textWidget2.textWidget2B.getText())) {
          textWidget0.keyIdWidget.setForeground(blue);
          textWidget0.textWidget1A.setForeground(blue);
          textWidget0.textWidget1B.setForeground(blue);
          textWidget0.textWidget2A.setForeground(blue);
          textWidget0.textWidget2B.setForeground(blue);
          //
          textWidget2.textWidget1A.setForeground(blue);
          textWidget2.textWidget1B.setForeground(blue);
          //
          textWidget2.keyIdWidget.setForeground(blue);
          textWidget2.textWidget2A.setForeground(blue);
          textWidget2.textWidget2B.setForeground(blue);
          good_crossCheck = false;
        }
      }
  }

  // One message covers all clashes found.
  if (!good_crossCheck) {
    TroubleWidget.open("Duplicate destination member/file and PDS exist. "+
      "\n\nCorrect highlighted entries and try again.");
    }
    return good_crossCheck;
  }
  //--------------------------------------------------------------------
  // Save current history file to an archive file. Delete history file when done.
  // Return true is completed ok
  //--------------------------------------------------------------------
  private boolean commitHistory (File i_historyFileName) {

      //
      if ( ! i_historyFileName.exists() ) {
        // A missing history file leaves nothing to archive and counts as success.
        return true;
      }
      // Only a non-empty file is archived; a zero-length file is just deleted.
      if (i_historyFileName.length() != 0) {
        //
        // Back-up historic file
        //
    try {
        CommitPrgChanges commit  = new CommitPrgChanges();
        commit.archiveSource(null,null,i_historyFileName);
    }
    catch (IOException ex) {
          // If the archive cannot be made, the error is shown and false is returned. The history
          // file stays in place, so updateHistory writes nothing.
          SysErrDialog eDialog = new SysErrDialog(ex);
          eDialog.open("The archive of "+
                Install.inputfileName(i_historyFileName.toString()) +
                " could not be created.");
      return false;
    }
    }
    // Deleting after archiving lets updateHistory create the file anew.
    i_historyFileName.delete();
      return true;
  }
  //--------------------------------------------------------------------
  // Load the history file if there is one, otherwise the default file.
  //--------------------------------------------------------------------
  public FileServiceLoadArgs loadTableFileNames () {
    // Picks the table's source: the history file when a non-empty one exists, otherwise the
    // default file. Both files are first deleted if they have zero length, so an empty file counts
    // as absent. Returns the same object it stores in args.
    String prefixStr = "MigrateIMUFileNamesDialog::loadTableFileNames:: ";
    Guilog.out_println(prefixStr+"ENTER");
    // Makes sure the auto-migrate directory exists before any file in it is checked or deleted.
    Install.createPath(new File (AdminInstall.getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds)+File.separator+"dummy"));

    if (autoMigrateDefaultFiles.exists() && autoMigrateDefaultFiles.length() == 0) {
      autoMigrateDefaultFiles.delete();
    }
    if (autoMigrateHistoryFiles.exists() && autoMigrateHistoryFiles.length() == 0) {
      autoMigrateHistoryFiles.delete();
    }
    //
    if ( ! autoMigrateHistoryFiles.exists() ) {
       args = loadDefaultFileNames ();
    }
    else {
       args = loadHistoryFileNames ();
    }

    Guilog.out_println(prefixStr+"Exit no selection");
    return args;
  }
  //--------------------------------------------------------------------
  // Load contents of the history file.
  //--------------------------------------------------------------------
  public FileServiceLoadArgs loadHistoryFileNames () {
    // Loads the history file into args, parses the titles, marks the table as coming from history
    // and appends the path to screenTracker.
    String prefixStr = "MigrateIMUFileNamesDialog::loadHistoryFileNames:: ";
    Guilog.out_println(prefixStr+"ENTER");
    Guilog.out_println(prefixStr+"autoMigrateHistoryFiles="+autoMigrateHistoryFiles);

    trim = true;
    args = FileService.loadFileArrayList(getDialogShell(),
      autoMigrateHistoryFiles.toString(), trim);

      // Validate Input array with basic tests.
      if (args.lineList.size() < 3) {
        TroubleWidget.open (prefixStr
        + autoMigrateHistoryFiles.toString() + " is corrupted, abend forced.");
        args.lineList.get(-1); // Abend
      }


      // Titles are split on spaces. A word that starts with a quote loses its first and last
      // characters, so 'Select' becomes Select; bare words are kept as they are.
      titles = ParseEztString.parseWordsNoParens(args.lineList.get(1), ' ');
      for (int i = 0; i < titles.size(); i++) {
          String temp = titles.get(i);
          if (temp.startsWith("'")) {
            temp = temp.substring(1,temp.length()-1);
            titles.set (i,temp);
          }
      }

      fileNamesSource = "Table values are constructed from the history file!";
      // The pointer moves to the path just added, so the next arrow press steps away from the
      // current file.
      screenTracker.add(autoMigrateHistoryFiles.toString());
      screenTrackerPointer=screenTracker.size()-1;

    Guilog.out_println(prefixStr+"Exit");
    return args;
  }
  //--------------------------------------------------------------------
  // Let the user select an archived history file and load it.
  //--------------------------------------------------------------------
  public FileServiceLoadArgs loadArchiveFileNames () {
    // Lets the user choose an archived history copy and loads it into args. It returns null and
    // leaves args unchanged when there is no archive directory, the directory is empty, or the
    // selection is cancelled.
    String prefixStr = "MigrateIMUFileNamesDialog::loadArchiveFileNames:: ";
    //
    // Determine directory
    //
    String selPath = autoMigrateHistoryFiles.toString();
    String selDirectory = Install.inputPathDrop(selPath);
    String selProgram = Install.inputfileName(selPath);
    String selFile = selDirectory + File.separator + "archive" + File.separator + selProgram;
    if ( ! new File (selFile).exists()) {
      TroubleWidget.open(getDialogShell(), prefixStr+"No archive copies exist." + "\n\n"
           +Install.setToPercentHome(selFile));
      return null;
    }
    // The listing is used only to count entries; the actual choice is made in SelectInterface.
    File[] flist = new File(selFile).listFiles();
    if (flist.length < 1) {
      TroubleWidget.open(getDialogShell(), prefixStr+"Archive directory is empty, directory= "
          +Install.setToPercentHome(selFile));
      return null;
    }
    //
    // Display directory
    //
    SelectInterface selectInterface = new SelectInterface(getDialogShell(), Install.getFtpDialog());
    // Opens a selection dialog on the archive directory; a null path means the user cancelled.
    String from_path = selectInterface.open(selFile.toString());
    Guilog.out_println(prefixStr+"returned from Archive Selection,from_path="+from_path);
    if (from_path == null) {
      return null;
    }

    Guilog.out_println(prefixStr+"returning from Restore,from_path="+from_path);

    //
    trim = true;
    args = FileService.loadFileArrayList(getDialogShell(),
    from_path, trim);

    // Validate Input array with basic tests.
    if (args.lineList.size() < 3) {
          TroubleWidget.open (prefixStr
           + from_path + " is corrupted, abend forced.");
          args.lineList.get(-1); // Abend
    }

        titles = ParseEztString.parseWordsNoParens(args.lineList.get(1), ' ');
        for (int i = 0; i < titles.size(); i++) {
            String temp = titles.get(i);
            if (temp.startsWith("'")) {
              temp = temp.substring(1,temp.length()-1);
              titles.set (i,temp);
            }
        }

        // The source line names only the file part of the chosen archive path.
        fileNamesSource = "Table values are constructed from Archive "
                                   +Install.inputfileName(from_path)+"!";
      // The archive path joins screenTracker, so the arrow buttons can return to it.
      screenTracker.add(from_path);
      screenTrackerPointer=screenTracker.size()-1;

    Guilog.out_println(prefixStr+"Exit");
    return args;
  }

  //--------------------------------------------------------------------
  // Arrow button history..
  //--------------------------------------------------------------------
  public FileServiceLoadArgs loadArrowDirection (int direction) {
      //
      String prefixStr = "MigrateIMUFileNamesDialog::loadArrowDirection:: ";
      // Steps the pointer by direction and wraps at both ends. With three entries, +1 from index 2
      // gives 3, which wraps to 0, and -1 from index 0 gives -1, which wraps to 2. It then reloads
      // args from that path and updates titles and the source text, but adds nothing to
      // screenTracker. The arrow listeners call it only when screenTracker is not empty.
      int tempScreenPointer = screenTrackerPointer + direction;
      if (tempScreenPointer >= screenTracker.size()) {
        tempScreenPointer = 0;
      }
      if (tempScreenPointer < 0) {
        tempScreenPointer = screenTracker.size()-1;
      }
      screenTrackerPointer = tempScreenPointer;
      String selPath = screenTracker.get(tempScreenPointer);
      String from_file = Install.inputfileName(selPath);
      trim = true;
      //
      args = FileService.loadFileArrayList(getDialogShell(),
        selPath, trim);
      // Validate input array with basic tests.
      if (args.lineList.size() < 3) {
        TroubleWidget.open (prefixStr
        + from_file + " is corrupted, abend forced.");
        args.lineList.get(-1); // Abend
      }
          titles = ParseEztString.parseWordsNoParens(args.lineList.get(1), ' ');
          for (int i = 0; i < titles.size(); i++) {
              String temp = titles.get(i);
           if (temp.startsWith("'")) {
             temp = temp.substring(1,temp.length()-1);
             titles.set (i,temp);
           }
      }

        fileNamesSource = "Table values are constructed from "+from_file+"!";
    Guilog.out_println(prefixStr+"Exit");
        return args;
  }
  //--------------------------------------------------------------------
  // Load contents of the default file.
  //--------------------------------------------------------------------
  public FileServiceLoadArgs loadDefaultFileNames () {
      // Loads the default names file into args, parses the titles, marks the source as the
      // defaults, appends the path to screenTracker and logs every loaded line.
      String prefixStr = "MigrateIMUFileNamesDialog::loadDefaultFileNames:: ";
      Guilog.out_println(prefixStr+"ENTER");
      Guilog.out_println(prefixStr+"autoMigrateDefaultFiles="+autoMigrateDefaultFiles);

      trim = true;
      args = FileService.loadFileArrayList(getDialogShell(),
        autoMigrateDefaultFiles.toString(), trim);
      // Validate Input array with basic tests.
      if (args.lineList.size() < 3) {
          TroubleWidget.open (prefixStr
           + autoMigrateDefaultFiles.toString() + " is corrupted, abend forced.");
          args.lineList.get(-1); // Abend
      }


        titles = ParseEztString.parseWordsNoParens(args.lineList.get(1), ' ');
        for (int i = 0; i < titles.size(); i++) {
            String temp = titles.get(i);
            if (temp.startsWith("'")) {
              temp = temp.substring(1,temp.length()-1);
              titles.set (i,temp);
            }
        }

      fileNamesSource = "Table values are constructed from the IMU Default names!";
      screenTracker.add(autoMigrateDefaultFiles.toString());
      screenTrackerPointer=screenTracker.size()-1;
      //
      debugDefaultArgs();

      Guilog.out_println(prefixStr+"Exit");
      return args;
  }
  //-------------------------------------------------------------------------------------------
  // Debug
  //-------------------------------------------------------------------------------------------
  public void debugDefaultArgs () {
    // Writes every line of args to the log inside quotes, so leading and trailing spaces show.
    String prefixStr = "MigrateIMUFileNamesDialog::debugArgs:: ";
      for (int i = 0; i < args.lineList.size(); i++) {
          Guilog.out_println(prefixStr+"line='"+ args.lineList.get(i) +"'");
      }
  }
  //--------------------------------------------------------------------
  // TOP GROUP TEXT.
  //--------------------------------------------------------------------
  public String getTopBoxMessage (String uRequest) {
      // Builds the info text below the panel id. A request of exactly "Copy" (case-sensitive)
      // gives the variant that names IMU V4.1 and mentions the Edit button; any other request
      // gives the shorter V5.1 variant. Both variants embed auxMsg and the request word.
      String prefixStr = "MigrateIMUFileNamesDialog::getTopBoxMessage:: ";
      String boxText = "";

      if (uRequest.equals("Copy")) {
        boxText = openArgs.panelId
                + "\n\n"
                + "The table below contains " + auxMsg + " file names to " + uRequest + " from IMU V4.1."
                + "\n\n"
                + "These names have been derived from the default/history file, or the previously processed dialogs."
                + "\n\n"
                + "Please verify the file names for accuracy. Change the name(s) if different."
                + "\n\n"
                + "Use the 'Edit' button to change the names to reflect your source and destination libraries."
                + "\n\n"
                + "Select 'Accept' to complete the " + uRequest + ". "
                + "Otherwise select 'Cancel' to terminate the " + uRequest + " process."
                ;
      }
      else  {
        boxText = openArgs.panelId
                 + "\n\n"
                 + "The table below contains " + auxMsg + " IMU V5.1 file names to " + uRequest + "."
                 + "\n\n"
                 + "These names have been derived from the default/history file, or the previously processed dialogs."
                 + "\n\n"
                 + "Please verify the file names for accuracy. Change the name(s) if different."
                 + "\n\n"
                 + "Select 'Accept' to complete the " + uRequest + ". "
                 + "Otherwise select 'Canecel' to terminate the " + uRequest + " process.";
      }
      return boxText;
  }
  //--------------------------------------------------------------------
  // Locate a line starting with the value in the specified file.
  //--------------------------------------------------------------------
  public boolean locateString (String i_localPds, String i_userFile, String i_value) {
      String prefixStr = "MigrateIMUFileNamesDialog::locateString:: ";
      boolean trim = false;
      boolean found_string = false;

      String userFile = Install.remoteDir + File.separator + i_localPds+localSuffix + File.separator + i_userFile;
      FileServiceLoadArgs args = FileService.loadFileArrayList(getDialogShell(), userFile, trim);
      if (args != null) {  // if a file
          //
          for (int i = 0; i < args.lineList.size(); i++) {
              // The match is a case-sensitive prefix test, and the first match returns at once.
              if (args.lineList.get(i).startsWith(i_value)) {
                  found_string = true;
                  return found_string;
              }
          }
      }
      return found_string;
  }

  //-------------------------------------------------------------------------------------------
  // The > TABLE has the following columns
  //-------------------------------------------------------------------------------------------
  //
  //   select  keyId  Set1FileName   Set1PDS   Edit   Set2FileName   Set2PDS    Edit
  //
  //-------------------------------------------------------------------------------------------

  private void createTableTemplate() {
    // Builds the header title widgets and the first placeholder rows. With fewer than two loaded
    // lines it builds nothing.
    String prefixStr = "MigrateIMUFileNamesDialog::createTableTemplate:: ";
    Guilog.out_println(prefixStr+"ENTER");

    if (args.lineList.size() < 2) {
      return;
    }

    //======================================================================
    // Build the table component.
    //======================================================================

    createTitlesTemplate(getHeaderComp());

    createRowsTemplate();

  }

  /**
   * Creates the source line and the header widgets, each filled with W placeholders of its column
   * width so layout measures them before reloadTableWidgets sets the real titles. The two header
   * Edit buttons only mark column positions and are hidden on every reload.
   */
  private void createTitlesTemplate(Composite headerComp) {

  String prefixStr = "MigrateIMUFileNamesDialog::createRowsTemplate:: ";
  Guilog.out_println(prefixStr+"ENTER");

      // Parented to the source composite, not the header. The 88 placeholder characters reserve
      // room for the longest source message.
      sourceId  = new Text(getSourceIdComp(), SWT.READ_ONLY);
      sourceId.setText(oneHundred32W);
      setSourceId(sourceId);

      selectTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      selectTitle.setText(sixW);
      selectTitle.setFont(textFont.getResource());
      selectTitle.setToolTipText("This column provides row events. Right click on button for the list of options.");

      //
      keyIdTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      keyIdTitle.setText(eightW);
      keyIdTitle.setToolTipText("This column reflects the original IMU V4.1 file name.");
      keyIdTitle.setFont(textFont.getResource());

      //
      curFilesTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      curFilesTitle.setText(eightW);
      curFilesTitle.setToolTipText("This column reflects IMU V4.1 file name. Change it if different.");
      curFilesTitle.setFont(textFont.getResource());

      //
      //
      curFilesDsnTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      curFilesDsnTitle.setText(fortyFourW);
      curFilesDsnTitle.setToolTipText("This column reflects IMU V4.1 PDS/E name. Change it if different.");
      curFilesDsnTitle.setFont(textFont.getResource());

      //
      curEditPdsButton = new Button(headerComp, SWT.PUSH);
      curEditPdsButton.setText("Edit");
      curEditPdsButton.setToolTipText("Click on row Edit to get selection list of  PDS names on z/OS.");

      newFilesTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      newFilesTitle.setText(eightW);
      newFilesTitle.setToolTipText("This column reflects IMU V5.1 file name. Change it if different.");
      newFilesTitle.setFont(textFont.getResource());

      //
      newFilesDsnTitle  = new Text(headerComp, SWT.READ_ONLY | SWT.SINGLE);
      newFilesDsnTitle.setText(fortyFourW);
      newFilesDsnTitle.setToolTipText("This column reflects IMU V5.1PDS/E name. Change it if different.");
      newFilesDsnTitle.setFont(textFont.getResource());

      //
      newEditPdsButton = new Button(headerComp, SWT.PUSH);
      newEditPdsButton.setText("Edit");
      newEditPdsButton.setToolTipText("Click on row Edit to get selection list of PDS names on z/OS.");

    Guilog.out_println(prefixStr+"Exit");
}

/**
 * Builds one placeholder widget bundle per row for the first layout, taking text limits and
 * enabled states from the parsed row. These rows have no context menu and are replaced by
 * reloadTableWidgets.
 */
private void createRowsTemplate() {
  String prefixStr = "MigrateIMUFileNamesDialog::createRowsTemplate:: ";
  Guilog.out_println(prefixStr+"ENTER");
  //
  //
  tableWidgets = new ArrayList<MigrateRowTextWidgets> (0);
  // Rows come from indices 3 through 13, so there are at most 11. A 20-line file gives maxLines 14
  // and rows for indices 3 to 13.
  int maxLines = args.lineList.size();
  if (maxLines > 14) {
      maxLines = 14;
  }
  //
  // Construct and save all the row widgets.
  //
  for (int i = 3; i < maxLines; i++) {
      Integer myLineListRef = Integer.valueOf(i);

      ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
              args.lineList.get(i), ' ');
      // MigrateTableRow.stringToRowX turns the space-separated words of the line into the row's
      // names, maximum lengths and edit modes.
      MigrateRowX rowX = MigrateTableRow.stringToRowX (myTextArray);

      //
      MigrateRowTextWidgets textWidget = new MigrateRowTextWidgets();
      textWidget.rowX = rowX;
      //
      Button selectButton = new Button(getInsetComp(), SWT.PUSH);
      selectButton.setFont(textFont.getResource());
      selectButton.setText(twoW);
      textWidget.selectButton = selectButton;
      //
      Text keyNameP = new Text(getInsetComp(), SWT.PUSH);
      // Each field's text limit comes from the row data, so typing is capped at the same maximum
      // length that validation checks.
      keyNameP.setTextLimit(rowX.keyIdLength);
      keyNameP.setFont(textFont.getResource());
      keyNameP.setText(eightW);
      keyNameP.setBackground(white);
      textWidget.keyIdWidget = keyNameP;
      //
      Text curFileNameP = new Text(getInsetComp(), SWT.NONE);
      curFileNameP.setTextLimit(rowX.set1MaxLengthA);
      curFileNameP.setText(eightW);
      // A field is enabled only when its mode in the row data is exactly "update"; any other mode
      // shows it disabled.
      curFileNameP.setEnabled(rowX.set1ModeA.equals("update"));
      curFileNameP.setFont(textFont.getResource());
      textWidget.textWidget1A = curFileNameP;
      //
      Text curFilePdsP = new Text(getInsetComp(), SWT.NONE);
      curFilePdsP.setTextLimit(rowX.set1MaxLengthB);
      curFilePdsP.setText(fortyFourW);
      curFilePdsP.setEnabled(rowX.set1ModeB.equals("update"));
      curFilePdsP.setFont(textFont.getResource());
      textWidget.textWidget1B = curFilePdsP;
      //
      Button oldPdsEditButton = new Button(getInsetComp(), SWT.PUSH);
      oldPdsEditButton.setText("Edit");
      oldPdsEditButton.setEnabled(true);
      oldPdsEditButton.setVisible(true);
      textWidget.buttonWidget1C = oldPdsEditButton;
      //
      //
      Text newFileNameP = new Text(getInsetComp(), SWT.NONE);
      newFileNameP.setTextLimit(rowX.set2MaxLengthA);
      newFileNameP.setText(eightW);
      newFileNameP.setEnabled(rowX.set2ModeA.equals("update"));
      newFileNameP.setFont(textFont.getResource());
      textWidget.textWidget2A = newFileNameP;
      //
      Text newFilePdsP = new Text(getInsetComp(), SWT.NONE);
      newFilePdsP.setTextLimit(rowX.set2MaxLengthB);
      newFilePdsP.setText(fortyFourW);
      newFilePdsP.setEnabled(rowX.set2ModeB.equals("update"));
      newFilePdsP.setFont(textFont.getResource());
      textWidget.textWidget2B = newFilePdsP;
      //
      Button newPdsEditButton = new Button(getInsetComp(), SWT.PUSH);
      newPdsEditButton.setText("Edit");
      newPdsEditButton.setEnabled(true);
      newPdsEditButton.setVisible(true);
      textWidget.buttonWidget2C = newPdsEditButton;
      //
      tableWidgets.add(textWidget);
  }
  Guilog.out_println(prefixStr+"Exit tableWidgets size="+ tableWidgets.size());
}
//-------------------------------------------------------------------------------------------
// Debug
//-------------------------------------------------------------------------------------------
public void debugArrayListArgs (ArrayList<String> myArray) {
  // Logs each element of the given list.
  String prefixStr = "MigrateIMUFileNamesDialog::debugArrayList:: ";
  //
      for (int i = 0; i < myArray.size(); i++) {
          Guilog.out_println(prefixStr+"myTextArray="+ myArray.get(i) );
      }
}
/**
 * Construct the row widgets of the table from lines 3 up to maxLines,
 * each with a context menu on its select button.
 *
 * @param maxLines
 */
  private void constructRowWidgets(int maxLines) {

      // Unlike createRowsTemplate, the caller passes the full line count, so every row line is
      // built, and each select button gets its own context menu.
      String prefixStr = "MigrateIMUFileNamesDialog::constructRowWidgets:: ";
      Guilog.out_println(prefixStr+"ENTER");
      //
      tableWidgets = new ArrayList<MigrateRowTextWidgets> (0);
      //
      // Construct and save all the row widgets.
      //
      for (int i = 3; i < maxLines; i++) {
        Integer myLineListRef = Integer.valueOf(i);

        ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                   args.lineList.get(i), ' ');
        MigrateRowX rowX = MigrateTableRow.stringToRowX (myTextArray);
        //
        MigrateRowTextWidgets textWidget = new MigrateRowTextWidgets();
        textWidget.rowX = rowX;
        //
        Button selectButton = new Button(getInsetComp(), SWT.PUSH);
        selectButton.setFont(textFont.getResource());
        selectButton.setText(twoW);
        textWidget.selectButton = selectButton;
        //
        // Create the context menu for this row and attach it to the
        // select button.
        //
        MigrateContextMenu migrateMenu = new MigrateContextMenu(
                getDialogShell(), this, selectButton, tableWidgets);
        selectButton.setMenu(migrateMenu.getMenu());
        //
        Text keyNameP = new Text(getInsetComp(), SWT.PUSH);
        keyNameP.setTextLimit(rowX.keyIdLength);
        keyNameP.setFont(textFont.getResource());
        keyNameP.setText(eightW);
        keyNameP.setBackground(white);
        textWidget.keyIdWidget = keyNameP;
        //
           Text curFileNameP = new Text(getInsetComp(), SWT.NONE);
        curFileNameP.setTextLimit(rowX.set1MaxLengthA);
        curFileNameP.setText(eightW);
        curFileNameP.setEnabled(rowX.set1ModeA.equals("update"));
        curFileNameP.setFont(textFont.getResource());
        textWidget.textWidget1A = curFileNameP;
        //
        Text curFilePdsP = new Text(getInsetComp(), SWT.NONE);
        curFilePdsP.setTextLimit(rowX.set1MaxLengthB);
        curFilePdsP.setText(fortyFourW);
        curFilePdsP.setEnabled(rowX.set1ModeB.equals("update"));
        curFilePdsP.setFont(textFont.getResource());
        textWidget.textWidget1B = curFilePdsP;
        //
        Button oldPdsEditButton = new Button(getInsetComp(), SWT.PUSH);
        oldPdsEditButton.setText("Edit");
        oldPdsEditButton.setEnabled(true);
        oldPdsEditButton.setVisible(true);
        textWidget.buttonWidget1C = oldPdsEditButton;
        //
        //
        Text newFileNameP = new Text(getInsetComp(), SWT.NONE);
        newFileNameP.setTextLimit(rowX.set2MaxLengthA);
        newFileNameP.setText(eightW);
        newFileNameP.setEnabled(rowX.set2ModeA.equals("update"));
        newFileNameP.setFont(textFont.getResource());
        textWidget.textWidget2A = newFileNameP;
        //
        Text newFilePdsP = new Text(getInsetComp(), SWT.NONE);
        newFilePdsP.setTextLimit(rowX.set2MaxLengthB);
        newFilePdsP.setText(fortyFourW);
        newFilePdsP.setEnabled(rowX.set2ModeB.equals("update"));
        newFilePdsP.setFont(textFont.getResource());
        textWidget.textWidget2B = newFilePdsP;
        //
        Button newPdsEditButton = new Button(getInsetComp(), SWT.PUSH);
        newPdsEditButton.setText("Edit");
        newPdsEditButton.setEnabled(true);
        newPdsEditButton.setVisible(true);
        textWidget.buttonWidget2C = newPdsEditButton;
        //
        tableWidgets.add(textWidget);
      }
      Guilog.out_println(prefixStr+"Exit tableWidgets size="+ tableWidgets.size());
    }
  /**
   * Fill the row widgets with the values of lines 3 up to maxLines.
   * @param maxLines
   */
    private void buildTableTextValues(int maxLines) {
        // The row index starts at 0 while the line index starts at 3, so index i fills
        // tableWidgets entry i - 3. maxLines therefore has to be the count that was used to build
        // the rows.
        int row = 0;
        for (int i = 3; i < maxLines; i++) {
              ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                      args.lineList.get(i), ' ');
              MigrateRowX rowX = MigrateTableRow.stringToRowX (myTextArray);
              //
              ImageResource image = new ImageResource(
                    MainGui.display,
                    Install.imagesDir.getPath() + File.separator + "nav_toggle_subshell.png");
              tableWidgets.get(row).selectButton.setImage(image.getResource());
              tableWidgets.get(row).selectButton.addDisposeListener(new ImageDisposeListener(image));
              // Clearing the WW placeholder leaves only the image on the button.
              tableWidgets.get(row).selectButton.setText("");
              //
              tableWidgets.get(row).keyIdWidget.setText(rowX.keyId);
              //
              tableWidgets.get(row).textWidget1A.setText(rowX.set1TextA);
              tableWidgets.get(row).textWidget1B.setText(rowX.set1TextB);
              //
              //
              tableWidgets.get(row).textWidget2A.setText(rowX.set2TextA);
              tableWidgets.get(row).textWidget2B.setText(rowX.set2TextB);
              //
              // Next
              //
              row = row+1;
        }
    }
  //-------------------------------------------------------------------------------------------
  // Construct table listing.
  //-------------------------------------------------------------------------------------------
    /**
     * Set the titles, dispose the old row widgets, then
     * create, place and fill new ones from the loaded lines.
     */
   	public void reloadTableWidgets () {
    // Called at startup and after every load. It sets the six titles in the title font, hides the
    // header Edit buttons and disposes all current row widgets. It then rebuilds rows for every
    // line from index 3 on, lays them out, sizes the scroll content, fills in the values and shows
    // the source text.
    String prefixStr = "MigrateIMUFileNamesDialog::reloadTableWidgets:: ";
    String sizeMsg = prefixStr+"args.lineListSize()=" +args.lineList.size();
            //
            selectTitle.setText(titles.get(0));
            selectTitle.setFont(titleFont.getResource());
            //
            keyIdTitle.setText(titles.get(1));
            keyIdTitle.setFont(titleFont.getResource());
            //
            curFilesTitle.setText(titles.get(2));
            curFilesTitle.setFont(titleFont.getResource());
            //
            curFilesDsnTitle.setText(titles.get(3));
            curFilesDsnTitle.setFont(titleFont.getResource());
            //
            newFilesTitle.setText(titles.get(4));
            newFilesTitle.setFont(titleFont.getResource());
            //
            newFilesDsnTitle.setText(titles.get(5));
            newFilesDsnTitle.setFont(titleFont.getResource());
            //
            if (curEditPdsButton.isDisposed() == false) {
                curEditPdsButton.setVisible(false);
            }
            if (newEditPdsButton.isDisposed() == false) {
                newEditPdsButton.setVisible(false);
            }
            // Rows are disposed and removed from the last index down, so a removal never shifts an
            // entry not yet visited. The old list ends up empty.
            for (int i = tableWidgets.size(); i > 0; ) {
                i--;
                MigrateRowTextWidgets textWidget = tableWidgets.get(i);
                //
                textWidget.selectButton.dispose();
                textWidget.keyIdWidget.dispose();
                //
                textWidget.textWidget1A.dispose();
                textWidget.textWidget1B.dispose();
                textWidget.buttonWidget1C.dispose();
                //
                textWidget.textWidget2A.dispose();
                textWidget.textWidget2B.dispose();
                textWidget.buttonWidget2C.dispose();
                //
                tableWidgets.remove(i);
            }
            //
          if (args.lineList.size() < 2) {
            return;
          }
            // Construct the components.
            //
            constructRowWidgets (args.lineList.size());
            //
            // Override default layout of the widgets.
            //
            buildTableTextForms();
            //
            // Attach abutments
            //
            getInsetComp().layout(true);
            // The scroll content size and minimum scroll size are computed from the
            // placeholder-filled widgets, so the vertical scroll range covers every row.
            Point iSize = getInsetComp().computeSize (SWT.DEFAULT, SWT.DEFAULT, true);
            getInsetComp().setSize (iSize);
            getSc1().setMinSize(iSize);
            //
            buildTableTextValues(args.lineList.size());
            //
            getSourceId().setText(fileNamesSource);
            getSourceId().setForeground(blue);
            // The scrolled area scrolls to keep the focused control visible, for example when
            // validation focuses a field far down the table.
            getSc1().setShowFocusedControl (true);
  }
  /**
   * Recomputes the scroll content size, gives the container its computed preferred size and packs
   * the shell. It then records the packed size as the width cap for the resize listener. Only
   * createTableForms calls it, so the cap comes from the first layout.
   */
  private void adjustShellSize() {
    String prefixStr = "MigrateIMUFileNamesDialog::adjustShellSize():: ";
        getInsetComp().layout(true);
         Point iSize = getInsetComp().computeSize (SWT.DEFAULT, SWT.DEFAULT, true);
         getInsetComp().setSize (iSize);
        getSc1().setMinSize(iSize);

        Point cSize = getContainer().superComputeSize (SWT.DEFAULT, SWT.DEFAULT, true);
        getContainer().setPrefSize(cSize);
        //
        dShell.pack(true);
        dShell_size0 = getDialogShell().getSize();

  }
  /**
   * Set the info box foreground color the given number of times.
   */
  private void blinkInfoBox (final Color colorX, int times) {
    // Sets the info box foreground to colorX the given number of times on the display thread,
    // pausing secs * 100 milliseconds after each.
    MainGui.display.syncExec(new Runnable() {
      public void run() {
          for (int i=0; i < times; i++ ) {
              getInfoBox().setForeground(colorX);

              int secs = 0;
              try {
                Thread.sleep(secs*100);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }

          }
        }
      });
  }
  //
  //-------------------------------------------------------------------------------------------
  // > TABLE Place widget components on TABLE.
  //-------------------------------------------------------------------------------------------
  private void createTableForms () {
      // Lays out the rows, then the header titles, then packs the shell so its size reflects both;
      // the source text is set last.
      buildTableTextForms();
      buildTableTitleForms();
      adjustShellSize();
      //
      getSourceId().setText(fileNamesSource);
      getSourceId().setForeground(blue);
  }
  private void buildTableTitleForms () {
      String prefixStr = "MigrateIMUFileNamesDialog::buildTableTitleForms:: ";
      //
    FormData sourceIdData = new FormData();
    sourceIdData.left = new FormAttachment(0, 5);
    sourceIdData.top =  new FormAttachment(0,0);
    sourceId.setLayoutData(sourceIdData);
            //
        FormData selectTitleData = new FormData();
        selectTitleData.left = new FormAttachment(0, 0);
        selectTitleData.top =  new FormAttachment(sourceId, 15);
        selectTitle.setLayoutData(selectTitleData);
        //
        FormData keyTitleData = new FormData();
        keyTitleData.left = new FormAttachment(selectTitle, 5);
        keyTitleData.top =  new FormAttachment(sourceId, 15);
        keyIdTitle.setLayoutData(keyTitleData);
        //
        FormData curFilesTitleData = new FormData();
        curFilesTitleData.left = new FormAttachment(keyIdTitle, 15);
        curFilesTitleData.top =  new FormAttachment(sourceId, 15);
        curFilesTitle.setLayoutData(curFilesTitleData);
        //
        FormData curFilesDsnData = new FormData();
        curFilesDsnData.left = new FormAttachment(curFilesTitle, 15);
        curFilesDsnData.top =  new FormAttachment(sourceId, 15);
        curFilesDsnTitle.setLayoutData(curFilesDsnData);
        //
        FormData curEditPdsData = new FormData();
        curEditPdsData.left = new FormAttachment(curFilesDsnTitle, 2);
        curEditPdsData.top =  new FormAttachment(sourceId, 15);
        curEditPdsButton.setLayoutData(curEditPdsData);
        //
        FormData newFilesTitleData = new FormData();
        newFilesTitleData.left = new FormAttachment(curEditPdsButton, 2);
        newFilesTitleData.top =  new FormAttachment(sourceId, 15);
        newFilesTitle.setLayoutData(newFilesTitleData);
        //
        FormData newDsnTitleData = new FormData();
        newDsnTitleData.left = new FormAttachment(newFilesTitle, 15);
        newDsnTitleData.top =  new FormAttachment(sourceId, 15);
        newFilesDsnTitle.setLayoutData(newDsnTitleData);
    //
        FormData newEditPdsData = new FormData();
        newEditPdsData.left = new FormAttachment(newFilesDsnTitle, 2);
        newEditPdsData.top =  new FormAttachment(sourceId, 15);
        newEditPdsButton.setLayoutData(newEditPdsData);

  }
  /**
   * Lay out each row from right to left,
   * every row placed below the previous one.
   */
  private void buildTableTextForms () {
      // Places each row from the right edge leftward, each row below the previous one. A temporary
      // Edit button at the top left of the scrolled composite anchors the first row with no
      // offset, and each later row hangs 5 pixels below the previous row's set 2 Edit button. The
      // anchor is disposed once all rows are attached.
      String prefixStr = "MigrateIMUFileNamesDialog::buildTableTextForms:: ";
      Button myReference = new Button(getSc1(), SWT.NONE);
      FormData     myRefButtonData = new FormData();
      myRefButtonData.left = new FormAttachment(0, 0);
      myRefButtonData.top =  new FormAttachment(0,0);
      myReference.setLayoutData(myRefButtonData);
      myReference.setText("Edit");

      Button saveReference = myReference;
      int myTopOffset = 0;
      //
      for (int i = 0; i < tableWidgets.size(); i++) {
        MigrateRowTextWidgets myRow = tableWidgets.get(i);

        FormData newEditPdsData = new FormData();
        // The set 2 Edit button sits 4 pixels from the right edge. Each widget to its left is
        // attached to its right neighbour's left side, using a negative offset as the gap: 2, 8,
        // 15, 2, 8, 20 and 30 pixels going leftward.
        newEditPdsData.right = new FormAttachment(100, -4);
        newEditPdsData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.buttonWidget2C.setLayoutData(newEditPdsData);
        // Each widget gets a "<row> <name>" data tag; for row 3 this one reads "3 buttonWidget2C".
        // editWidgetPair and the modify listener split it on the space to find the row index and
        // the widget name.
        myRow.buttonWidget2C.setData(i+" "+"buttonWidget2C");
        // Listeners go only on the widgets of this build; rebuilt rows are new widgets and get
        // their own.
        createEditButtonListener(myRow.buttonWidget2C);
        //
        FormData newEztProcPdsData = new FormData();
        newEztProcPdsData.right = new FormAttachment(myRow.buttonWidget2C, -2);
        newEztProcPdsData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.textWidget2B.setLayoutData(newEztProcPdsData);
        myRow.textWidget2B.setData(i+" "+"buttonWidget2B");
          createModifyListener(myRow.textWidget2B);
        //
        FormData newEztProcNameData = new FormData();
        newEztProcNameData.right = new FormAttachment(myRow.textWidget2B, -8);
        newEztProcNameData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.textWidget2A.setLayoutData(newEztProcNameData);
        myRow.textWidget2A.setData(i+" "+"buttonWidget2A");
          createModifyListener(myRow.textWidget2A);
        //
        FormData oldEditPdsData = new FormData();
        oldEditPdsData.right = new FormAttachment(myRow.textWidget2A, -15);
        oldEditPdsData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.buttonWidget1C.setLayoutData(oldEditPdsData);
        myRow.buttonWidget1C.setData(i+" "+"buttonWidget1C");
        createEditButtonListener(myRow.buttonWidget1C);
        //
        FormData oldEztProcPdsData = new FormData();
        oldEztProcPdsData.right = new FormAttachment(myRow.buttonWidget1C, -2);
        oldEztProcPdsData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.textWidget1B.setLayoutData(oldEztProcPdsData);
        myRow.textWidget1B.setData(i+" "+"buttonWidget1B");
          createModifyListener(myRow.textWidget1B);
        //
        FormData oldEztProcNameData = new FormData();
        oldEztProcNameData.right = new FormAttachment(myRow.textWidget1B, -8);
        oldEztProcNameData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.textWidget1A.setLayoutData(oldEztProcNameData);
        myRow.textWidget1A.setData(i+" "+"buttonWidget1A");
          createModifyListener(myRow.textWidget1A);
        //
        FormData keyIdData = new FormData();
        keyIdData.right = new FormAttachment(myRow.textWidget1A, -20);
        keyIdData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.keyIdWidget.setLayoutData(keyIdData);
        myRow.keyIdWidget.setData(i+" "+"keyIdWidget");
          createModifyListener(myRow.keyIdWidget);
        //
        FormData selectButtonData = new FormData();
        selectButtonData.right = new FormAttachment(myRow.keyIdWidget, -30);
        selectButtonData.top =  new FormAttachment(myReference, myTopOffset);
        myRow.selectButton.setLayoutData(selectButtonData);
        myRow.selectButton.setData(i+" "+"selectButton");
        //
        myReference = myRow.buttonWidget2C;
        myTopOffset = 5;
      }
      saveReference.dispose();
  }
  /**
   * Each Edit click opens the pair editor with file editing enabled.
   */
  private void createEditButtonListener(Button buttonWidget) {
    buttonWidget.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        Button widget = (Button) event.widget;
        String prefixStr = "MigrateIMUFileNamesDialog::"+widget.getData().toString() + ":x: ";
          editWidgetPair (widget,true);
      }
    });
  }
  /**
   * Opens a remote selection dialog for one row's PDS and file name, starting from their current
   * text, and writes the choice back. The set 2 Edit button edits the new names without
   * verification. Any other tag edits the old names with verification and also copies the chosen
   * file name into the new file name.
   */
  public void editWidgetPair (Button widget, boolean file_enabledFlag) {
      //
    String prefixStr = "MigrateIMUFileNamesDialog::"+widget.getData().toString() + ":: ";
    //
    ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(),' ');
    // The row index and widget name come from the data tag; "2 buttonWidget1C" means row 2, old
    // names.
    int rowNumber = Integer.valueOf(myData.get(0));
    String widgetName = myData.get(1);
    MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);
    // Determine characteristics of pressed button
    //
    Text myDsnWidgetX = null;
    Text myFileWidgetX = null;
    Text myFileAltWidgetX = null;
    String dialogTitleX = "";
    String tempGroupLabel = "";
    boolean temp_verifyFlag = false;
    if (widgetName.equals("buttonWidget2C")) {
        myDsnWidgetX = myRow.textWidget2B;
        myFileWidgetX = myRow.textWidget2A;
        dialogTitleX = "New Library and New File Selection Dialog";
        tempGroupLabel= "Enter Data Set name (DSN) and File/Member name: ";
        temp_verifyFlag = false;
    }
    else {
        myDsnWidgetX = myRow.textWidget1B;
        myFileWidgetX = myRow.textWidget1A;
        // Choosing an old file name also makes it the new file name: picking M1 on the old side
        // sets both 1A and 2A to M1.
        myFileAltWidgetX = myRow.textWidget2A;
        dialogTitleX = "Old Library and Old File Selection Dialog";
        tempGroupLabel= "Enter Data Set name (DSN) and File/Member name: ";
        temp_verifyFlag = true;
    }

    final String groupLabel = tempGroupLabel;
    final boolean verifyFlag = temp_verifyFlag;
    //
    final String remotePDS = myDsnWidgetX.getText();
    final String remoteFile = myFileWidgetX.getText();
    final String dialogTitle = dialogTitleX;
    final Text myDsnWidget = myDsnWidgetX;
    final Text myFileWidget = myFileWidgetX;
    final Text myFileAltWidget = myFileAltWidgetX;
    //
    class OpenJob implements Runnable {
      String remotePDSz = null;
      String remoteFileZ = null;

      @Override
      public void run() {
         doit();
      }

      public void doit() {
          // If the parent is gone, the job ends without opening anything.
          if (getParent().isDisposed() == true) {
            Guilog.out_println(prefixStr+"getParent().isDisposed() == true; EXIT");
            return;
          }
          RemoteFileDialog newDialog = null;
          if (newDialog == null) {
              newDialog = new RemoteFileDialog(dShell,
                 SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                 dialogTitle, remotePDS);
              //
              newDialog.setFileEnableFlag(file_enabledFlag);
              newDialog.setPdsEnableFlag(true);
              //
              remotePDSz = newDialog.open (remoteFile, Install.getFtpDialog(),
                           " Update ", groupLabel, verifyFlag);
                  //
              if (remotePDSz == null) { // This is cancel.
                  return;
            }
          }
          // Widget updates are wrapped in a job run through syncExec, because this job may run on
          // a worker thread and widgets must be touched on the display thread.
          class LastJob implements Runnable {
              public RemoteFileDialog newDialog;

              public LastJob (RemoteFileDialog i_newDialog) {
                  newDialog = i_newDialog;
              }

              @Override
              public void run() {
                //
                //
                myDsnWidget.setText(newDialog.getpdsName());
                // Magenta marks fields changed through Edit; crossCheckEntries turns them black
                // again on the next Accept.
                myDsnWidget.setForeground(magenta);
                //
                myFileWidget.setText(newDialog.getFileName());
                myFileWidget.setForeground(magenta);
                //
                remotePDSz = newDialog.getpdsName();
                remoteFileZ = newDialog.getFileName();
                // Strip the quotes around the PDS name.
                if (remotePDSz.startsWith ("'")) {
                remotePDSz = remotePDSz.substring (1, remotePDSz.length()-1);
                }
                myDsnWidget.setText(remotePDSz);
                myFileWidget.setText(remoteFileZ);

                if (myFileAltWidget != null) {
                    myFileAltWidget.setText(remoteFileZ);
                }
              }
          }
          LastJob lastJob = new LastJob(newDialog);
          MainGui.display.syncExec(lastJob);
    }}
    OpenJob remoteJob = new OpenJob();
      // When the dialog was opened from a worker thread, the job is queued on that thread's loop;
      // otherwise it runs here at once.
      if (getCurrentDisplay() == null) { // parent is a worker thread
        Guilog.out_println("MigrateIMUFileNamesDialog::remoteDirEditButton:: _currentDisplay==null");
        getJobLoop().addJob(remoteJob);
      }
      else {                             // Parent is a Display thread
              Guilog.out_println("MigrateIMUFileNamesDialog::remoteDirEditButton:: _currentDisplay!=null");
        remoteJob.run(); // continue the job now.
      }
      Guilog.out_println(prefixStr+"Before syncExec");
      //
      //
    MainGui.display.syncExec(new Runnable() {
           public void run() {
           }
    });
   }
  //=========================================================================================
  // MODIFY listener to edit and verify keyed file items.
  //=========================================================================================
  private void createModifyListener(Text widget) {
    // Gives each row Text a modify listener, which looks up the row from the data tag and returns
    // early when there is no tag, plus a key listener.
    widget.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
            // Get the widget whose text was modified
            String prefixStr = "MigrateIMUFileNamesDialog::ModifyListener:: ";
            Text widget = (Text) event.widget;
            if (widget.getData() == null) {
            Guilog.out_println (prefixStr+"Exit 1");
                return;
            }
            ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(),' ');
            int rowNumber = Integer.valueOf(myData.get(0));
            String widgetName = myData.get(1);
            MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);


      }
    });
      // Typing is blocked; names change only through the Edit buttons.
      widget.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            // Every key press beeps and is cancelled, and key releases are cancelled too.
            Display.getCurrent().beep();
            e.doit = false; // no further handling
         }
         public void keyReleased(KeyEvent e) {
          e.doit = false; // no further handling
         }
      });

  }
  //
  //-------------------------------------------------------------------------------------------
  // Set Globals
  //-------------------------------------------------------------------------------------------


    /**
     * Sets colors and fonts.
     */
    public void setColors(Display display) {
        String prefixStr = "MigrateIMUFileNamesDialog::setColors:: ";
        //
        //
        white = display.getSystemColor(SWT.COLOR_WHITE);
        black = display.getSystemColor(SWT.COLOR_BLACK);
        green = display.getSystemColor(SWT.COLOR_GREEN);
        blue = display.getSystemColor(SWT.COLOR_BLUE);
        red = display.getSystemColor(SWT.COLOR_RED);
        magenta = display.getSystemColor(SWT.COLOR_MAGENTA);
        //
        // Set fonts.
        titleFont = new FontResource(display,titleFontName,titleFontSize,SWT.NORMAL);
        textFont = new FontResource(display,textFontName,textFontSize,SWT.NORMAL);
            labelFont = new FontResource(display,labelFontName,labelFontSize,SWT.NORMAL);
        urlFont = new FontResource(display,urlFontName,urlFontSize,SWT.ITALIC);
      }

    //=========================================================================================
    // Gets and sets for the dialog's composites and widgets.
    //=========================================================================================

    private void setTopGroup (Composite i_topGroup) {
      topGroupX = i_topGroup;
  }
    private Composite getTopGroup () {
      return topGroupX;
  }
    private void setInfoBox (Text infoBox) {
      infoBoxX = infoBox;
  }
    private Text getInfoBox () {
      return infoBoxX;
  }
    private void setSourceIdComp (Composite sourceIdComp) {
      sourceIdCompX = sourceIdComp;
  }
    private void setSourceId (Text sourceId) {
      sourceIdX = sourceId;
  }
    private Text getSourceId () {
      return sourceIdX;
  }
    private Composite getSourceIdComp () {
      return sourceIdCompX;
  }
    private void setContainer (DialogArea container) {
      containerX = container;
  }
    private DialogArea getContainer () {
      return containerX;
  }

    private void setTopText (Composite i_topTextComp) {
      topTextCompX = i_topTextComp;
    }
    private Composite getTopText () {
      return topTextCompX;
    }
    private void setMiddleGroup (Composite i_middleGroup) {
      middleGroupX = i_middleGroup;
    }
    private Composite getMiddleGroup () {
      return middleGroupX;
    }
    private void setHeaderComp (Composite i_headerComp) {
      headerCompX = i_headerComp;
    }
    private Composite getHeaderComp () {
      return headerCompX;
    }
  private void setscrollArea (Composite scrollArea) {
      scrollAreaX = scrollArea;
  }
    private Composite getscrollArea () {
      return scrollAreaX;
  }
    private void setSc1 (ScrolledComposite i_sc1) {
      sc1X = i_sc1;
  }
    private ScrolledComposite getSc1 () {
      return sc1X;
  }
    private void setInsetComp (Composite i_insetComp) {
      insetCompX = i_insetComp;
  }
    private Composite getInsetComp () {
      return insetCompX;
    }
  private void setBottomComp (Composite i_bottomComp) {
      bottomCompX = i_bottomComp;
    }
    private Composite getBottomComp () {
      return bottomCompX;
    }
    /**
     * Returns the live args object, which every load replaces, so callers see the current file
     * only until the next load.
     */
    public FileServiceLoadArgs getFileServiceArgs () {
      return args;
    }
    public void setDeletedRowX (String i_rowX) {
        // Inserts at the pointer and then advances it, so the list works as a stack whose top is
        // at pointer - 1. Pushing A then B gives [A, B] with pointer 2. A pointer beyond the list
        // size makes add throw IndexOutOfBoundsException.
        deletedRowX.add(deletedRowXpointer, i_rowX);
        deletedRowXpointer++;
    }
    public String getDeletedRowX () {
      String my_deletedRowX = null;
      // Pops the top entry: with [A, B] and pointer 2 it returns B and leaves [A] with pointer 1.
      // Returns null when nothing is stored or the pointer is 0.
      if (deletedRowX.size() > 0 && deletedRowXpointer > 0) {
          deletedRowXpointer--;
          my_deletedRowX = deletedRowX.get(deletedRowXpointer);
          deletedRowX.remove(deletedRowXpointer);
      }
      return my_deletedRowX;
    }
    /**
     * Setting the pointer directly changes where the next push inserts and which entry the next
     * pop returns.
     */
    public void setDeletedRowXpointer (int i_deletedRowXpointer) {
      deletedRowXpointer = i_deletedRowXpointer;
    }
    public int getdeletedRowXpointer () {
      return deletedRowXpointer;
    }
    /**
     * Returns the live list. Each rebuild empties it and swaps in a new one, so a reference kept
     * across a reload ends up holding an empty list.
     */
    public ArrayList<MigrateRowTextWidgets> getTableWidgets () {
        return tableWidgets;
    }
  }
