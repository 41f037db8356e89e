/*
 * Shows an SWT dialog where the user confirms or edits one z/OS PDS name per row, can browse z/OS
 * for each, and has each name checked on z/OS before the list is handed back. open checks the
 * input list, stores its arguments in fields, and passes an OpenJob to the inherited
 * DialogForThread.open, which builds the shell through createContents; open then returns whatever
 * setReturnPdsNames last stored. The per-row widget lists and pdsVerified share one row index,
 * which each widget also carries as its data. The action button runs upper-casing, qualifier, name
 * and duplicate checks, then either starts verifyAllPdsNamesOnZos for unverified rows or saves the
 * names to the mainframe history file and closes the shell. The codeset check boxes and
 * transferEncoding_name are kept in step by setButtonSelections.
 */
package elsaLin;

import codeSet.FtpUserCodeset;

import melleRo.ClientFTP;
import melleRo.TransferCodeset;

import dialogues.ConnectDialogFTP;
import dialogues.DialogArea;
import dialogues.DialogForThread;
import dialogues.RemotePdsBrowseDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

import panels.MainshellFilesPanel;

import miraTro.Guilog;

import run.InfoWidget;
import run.Install;
import run.TroubleWidget;

import runWithProgress.VerifyImuOnZos;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValDSName;

/**
 * A Dialogue asking for PDS names on z/OS.
 * 
 */
public class MigrateGetDsnDialog extends DialogForThread {
    private static final String _classStr = "MigrateGetDsnDialog";
    /**
     * Path of the mainframe history file, built from the install history directory; createContents
     * reads it to fill every combo's drop-down list, and the action button writes accepted names
     * back to it.
     */
    private static final String mfHistory = Install.historyDir.toString()
            + File.separator + Install.mfDirHistory;

    /**
     * Group titles, one per row; createContents reads get(row) for every entry of userPdsNames, so
     * this list needs at least as many entries.
     */
    private ArrayList<String> userPdsLabels = null;
    /**
     * Initial text for each row; its size fixes how many rows createContents builds.
     */
    private ArrayList<String> userPdsNames = null;
    /**
     * Result read by open; stays null until the action button accepts all names, and the Cancel
     * button sets it back to null.
     */
    private ArrayList<String> returnPdsNames = null;

    /**
     * These four lists are filled in parallel by createContents, so index n in each one belongs to
     * row n.
     */
    private ArrayList<Group> pdsGroupWidgets = null;
    private ArrayList<Label> pdsLabelWidgets = null;
    private ArrayList<Combo> pdsComboWidgets = null;
    private ArrayList<Button> pdsBrowseWidgets = null;
    /**
     * One flag per row, starting false; a row turns true on the UI thread only when VerifyImuOnZos
     * returns null for its name, and the action button accepts only when every flag is true.
     */
    private ArrayList<Boolean> pdsVerified = null;

    private String message;
    private String action;
    private String uRequest = "";
    /**
     * Name of the codeset chosen with the check boxes; open resets it to the FTP default codeset
     * name, and each box listener replaces it when its box is checked.
     */
    public String transferEncoding_name;

    /**
     * A new manager is created in each call to open; it loads the drop-down entries and records
     * the names that were accepted.
     */
    private HistoryFileManager historyManager;

    /**
     * FTP connection dialog passed into open; browsing and verification both use it, and
     * createContents reads its profile name, so it must not be null.
     */
    private ConnectDialogFTP ftpDialog;
    /**
     * When true, the Default, ASCII and UTF-8 boxes start disabled; it has to be set through
     * setTextCodeset before open builds the widgets.
     */
    private boolean text_codeset = false;
    private String profile_name = "";

    private Button binButton;
    private Button ascIIButton;
    private Button utf8Button;
    private Button defaultButton;
    private Button actionButton;

    private FtpUserCodeset ftpUserCodeset;

    private Shell pShell;
    private boolean noDialog = false;

    /**
     * When non-empty, every row's name must end with this text before the action button goes on to
     * the other checks.
     */
    private String lastQualifier = "";

    private final String wildPdsListDir = Install.tempDir.toString()
            + File.separator + "temp.zos.pdslist.txt";
    private File wildPdsListFile = new File(wildPdsListDir);

    /**
     * Supplies uRequest and panelId; open sets it before createContents runs, because
     * getTopBoxMessage reads it.
     */
    private MigrateOpenArgs openArgs = null;

    /**
     * Stores the parent shell and title and creates the empty per-row lists; transferEncoding_name
     * stays null until open assigns it.
     */
    public MigrateGetDsnDialog(Shell parent, int style, String title) {
        super(parent, style);
        pShell = parent;
        this.setText(title);
        transferEncoding_name = null;
        ftpUserCodeset = new FtpUserCodeset();

        pdsGroupWidgets = new ArrayList<Group>(0);
        pdsLabelWidgets = new ArrayList<Label>(0);
        pdsComboWidgets = new ArrayList<Combo>(0);
        pdsBrowseWidgets = new ArrayList<Button>(0);
        pdsVerified = new ArrayList<Boolean>(0);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Open dialog to get PDS name for IMU verification
     * 
     * @param i_action
     *            -- action name shown on the action button
     * @param i_pdsNames
     *            -- array of names to edit
     * @return -- ArrayList<String> list of PDS names, null if error
     */
    public ArrayList<String> open(MigrateOpenArgs i_openArgs, String i_action,
            ArrayList<String> i_pdsNames, ArrayList<String> i_pdsLabels,
            String i_lastQualifier, ConnectDialogFTP i_ftpDialog) {
        final String prefixStr = "MigrateGetDsnDialog::open:: ";
        Guilog.out_println("MigrateGetDsnDialog::open:: ENTER");

        // A null list is reported through TroubleWidget and gives a null result, the same value a
        // cancel returns.
        if (i_pdsNames == null) {
            TroubleWidget
                    .open("MigrateGetDsnDialog::open:: logic error, array of ods names is empty");
            return null;
        }
        // Any null entry rejects the whole call before any field is changed; a list with no
        // entries passes both checks.
        for (int row = 0; row < i_pdsNames.size(); row++) {
            if (i_pdsNames.get(row) == null) {
                TroubleWidget
                        .open("MigrateGetDsnDialog::open:: logic error, pds array slot "
                                + row + " is empty");
                return null;
            }
        }

        // openArgs must not be null, since its uRequest is read at once.
        openArgs = i_openArgs;
        uRequest = openArgs.uRequest;
        ftpDialog = i_ftpDialog;
        this.lastQualifier = i_lastQualifier;

        // Each open starts from the FTP default codeset, so the Default box is the one checked
        // when the dialog appears.
        transferEncoding_name = Install.getFtpDefaultCodeset()
                .getFTP_codesetName();

        historyManager = new HistoryFileManager();
        setAction(i_action);
        // The caller's lists are stored by reference, not copied.
        setUserPdsNames(i_pdsNames);
        setUserPdsLabels(i_pdsLabels);

        // build the doit that opens the dialog
        class OpenJob implements Runnable {
            /**
             * Runs through DialogForThread.open; if the parent shell is already disposed it only
             * logs, no widgets are built and the result stays as it was.
             */
            public void run() {
                // open the dialog for user input
                if (getParent().isDisposed()) {
                    Guilog.out_println(prefixStr
                            + "getParent().isDisposed() == true; EXIT");
                    return;
                }

                Display display = getParent().getDisplay();
                // Registering the shell with setDialogShell lets the action, Cancel and
                // verification code reach it later through getDialogShell and dispose it.
                Shell shell = new Shell(getParent(), getStyle());
                setDialogShell(shell);

                // set image for this dialog
                ImageResource image = new ImageResource(
                        display,
                        Install.imagesDir.getPath() + File.separator
                                + "logo_mini_icon_64.bmp");
                shell.setImage(image.getResource());
                // The dispose listener frees the icon image once the shell is disposed.
                shell.addDisposeListener(new ImageDisposeListener(image));
                shell.setText(getText());
                createContents(shell, display);
            }
        }

        OpenJob openJob = new OpenJob();
        // The inherited open takes the job and runs it to build and show the dialog.
        super.open(openJob);
        // An empty syncExec makes this thread wait until the UI thread reaches this runnable,
        // after work already queued on MainGui.display; on the UI thread it runs at once.
        MainGui.display.syncExec(new Runnable() {

            public void run() {
                ;
            }
        });

        Guilog.out_println("MigrateGetDsnDialog::open:: EXIT");
        // Holds the names saved by the action button, or null after Cancel or when the dialog
        // never accepted.
        return getReturnPdsNames();
    }

    /**
     * Builds the dialog: an info text at the top, a group with one titled sub-group per name
     * (combo plus Browse button), and a bottom row with help, the codeset boxes, the action button
     * and Cancel; it then loads history into the combos, wires every listener and packs the shell.
     */
    private void createContents(final Shell shell, final Display display) {
        FillLayout shellLayout = new FillLayout();
        shell.setLayout(shellLayout);
        final DialogArea container = new DialogArea(shell, SWT.NONE);
        FormLayout form = new FormLayout();
        form.marginWidth = 0;
        form.marginHeight = 0;
        form.spacing = 0;
        container.setLayout(form);

        final Composite topGroup = new Composite(container, SWT.NONE);
        topGroup.setEnabled(true);
        topGroup.setVisible(true);
        FormLayout topGroupFormLayout = new FormLayout();
        topGroupFormLayout.marginHeight = 0;
        topGroupFormLayout.marginWidth = 0;
        topGroupFormLayout.spacing = 5;
        topGroup.setLayout(topGroupFormLayout);

        final Composite topTextComp = new Composite(topGroup, SWT.NONE);
        final FormLayout topTextCompLayout = new FormLayout();
        topTextCompLayout.marginWidth = 5;
        topTextComp.setLayout(topTextCompLayout);
        final Text infoBox = new Text(topTextComp, SWT.MULTI | SWT.READ_ONLY);
        // getTopBoxMessage needs openArgs and action, both set by open before this runs.
        infoBox.setText(getTopBoxMessage(uRequest));

        final Group group = new Group(container, SWT.NONE);
        group.setVisible(true);
        group.setEnabled(true);
        FormLayout groupFormLayout = new FormLayout();
        groupFormLayout.marginWidth = 10;
        groupFormLayout.marginHeight = 10;
        groupFormLayout.spacing = 5;
        group.setLayout(groupFormLayout);

        // Creates the widgets for each row in order and appends them to the per-row lists, so row
        // n of userPdsNames owns entry n of every list; pdsVerified gets false for each row.
        for (int row = 0; row < getUserPdsNames().size(); row++) {
            final Group pdsGroup = new Group(group, SWT.NONE);
            pdsGroup.setEnabled(true);
            pdsGroup.setVisible(true);
            pdsGroup.setText(getUserPdsLabels().get(row));
            FormLayout pdsGroupFormLayout = new FormLayout();
            pdsGroupFormLayout.marginHeight = 30;
            pdsGroupFormLayout.marginWidth = 10;
            pdsGroupFormLayout.spacing = 5;
            pdsGroup.setLayout(pdsGroupFormLayout);
            pdsGroupWidgets.add(pdsGroup);

            // This label has empty text and sits in the outer group; the row's combo is attached
            // to its right side.
            Label PDSLabel = new Label(group, SWT.NONE);
            PDSLabel.setText("");
            PDSLabel.setVisible(true);
            PDSLabel.setEnabled(true);
            pdsLabelWidgets.add(PDSLabel);

            Combo PDSCombo = new Combo(pdsGroup, SWT.DROP_DOWN);
            PDSCombo.setVisible(true);
            PDSCombo.setEnabled(true);
            pdsComboWidgets.add(PDSCombo);

            Button remoteDirBrowseButton = new Button(pdsGroup, SWT.PUSH);
            remoteDirBrowseButton.setText("  Browse...   ");
            remoteDirBrowseButton.setEnabled(true);
            remoteDirBrowseButton.setVisible(true);
            remoteDirBrowseButton
                    .setToolTipText("Lets you select a PDS/PDSE name on z/OS");
            pdsBrowseWidgets.add(remoteDirBrowseButton);
            pdsVerified.add(false);
        }

        final Composite bottomComp = new Composite(container, SWT.NONE);
        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginWidth = 10;
        bottomCompLayout.marginHeight = 10;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout(bottomCompLayout);

        final Button questionButton = new Button(bottomComp, SWT.FLAT);
        questionButton.setText("");
        questionButton.setVisible(true);
        questionButton.setEnabled(true);
        ImageResource qimage = new ImageResource(display,
                Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
        questionButton.setImage(qimage.getResource());
        shell.addDisposeListener(new ImageDisposeListener(qimage));

        defaultButton = new Button(bottomComp, SWT.CHECK);
        defaultButton.setText(" &Default ");
        defaultButton.setSelection(transferEncoding_name
                .equalsIgnoreCase(Install.getFtpDefaultCodeset()
                        .getFTP_codesetName()));
        // Default, ASCII and UTF-8 start enabled unless text_codeset was set before open.
        defaultButton.setEnabled(text_codeset ? false : true);

        binButton = new Button(bottomComp, SWT.CHECK);
        binButton.setText(" &Binary");
        binButton.setSelection(transferEncoding_name
                .equals(TransferCodeset.Binary));
        // Binary is always disabled, though its listener is still wired below.
        binButton.setEnabled(false);

        ascIIButton = new Button(bottomComp, SWT.CHECK);
        ascIIButton.setText(" &ASCII ");
        ascIIButton
                .setSelection(transferEncoding_name.equals(TransferCodeset.ASCII));
        ascIIButton.setEnabled(text_codeset ? false : true);

        utf8Button = new Button(bottomComp, SWT.CHECK);
        utf8Button.setText(" &UTF-8 ");
        utf8Button
                .setSelection(transferEncoding_name.equals(TransferCodeset.UTF8));
        utf8Button.setEnabled(text_codeset ? false : true);

        // pad the action text to a minimum width
        actionButton = new Button(bottomComp, SWT.PUSH);
        // Pads the label evenly on both sides until it reaches at least 11 characters; for action
        // "Verify", " &Verify" has 8, becomes 10, then 12, and the loop stops.
        String tempAction = " &" + getAction().trim();
        while (tempAction.length() < 11) {
            tempAction = " " + tempAction + " ";
        }
        actionButton.setText(tempAction);

        actionButton.setEnabled(true);
        actionButton.setVisible(true);
        // Being the default button, the action button fires when the user presses Enter.
        shell.setDefaultButton(actionButton);

        Button cancelButton = new Button(bottomComp, SWT.PUSH);
        cancelButton.setText("   &Cancel  ");
        cancelButton.setEnabled(true);
        cancelButton.setVisible(true);

        FormData topGroupData = new FormData();
        topGroupData.left = new FormAttachment(0);
        topGroupData.right = new FormAttachment(100);
        topGroupData.top = new FormAttachment(0, 5);
        topGroup.setLayoutData(topGroupData);

        FormData topTextCompData = new FormData();
        topTextCompData.left = new FormAttachment(0, 0);
        topTextCompData.right = new FormAttachment(100, 0);
        topTextCompData.top = new FormAttachment(0, 0);

        topTextComp.setLayoutData(topTextCompData);

        FormData infoBoxData = new FormData();
        infoBoxData.left = new FormAttachment(0, 0);
        infoBoxData.right = new FormAttachment(100, 0);

        infoBoxData.top = new FormAttachment(0, 0);
        infoBox.setLayoutData(infoBoxData);

        FormData groupData = new FormData();
        groupData.left = new FormAttachment(0, 10);
        groupData.right = new FormAttachment(100, -10);
        groupData.top = new FormAttachment(topGroup, 10);
        group.setLayoutData(groupData);

        FormData bottomCompData = new FormData();
        bottomCompData.left = new FormAttachment(0, 0);
        bottomCompData.top = new FormAttachment(group, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomCompData.bottom = new FormAttachment(100, 0);
        bottomComp.setLayoutData(bottomCompData);

        // set left box as reference for others
        Group myReference = new Group(group, SWT.NONE);
        FormData myRefGroupData = new FormData();
        myRefGroupData.left = new FormAttachment(0, 0);
        myRefGroupData.top = new FormAttachment(0, 0);
        myReference.setLayoutData(myRefGroupData);
        myReference.setText("");

        // Keeps a handle on the temporary group so it can be disposed once all rows are attached.
        Group saveReference = myReference;
        int myTopOffset = 0;
        // For each row the sub-group spans the full width, the label sits at the left, the Browse
        // button at the right, and the combo fills the space between them.
        for (int row = 0; row < pdsComboWidgets.size(); row++) {
            FormData pdsGroupData = new FormData();
            pdsGroupData.right = new FormAttachment(100, 0);
            pdsGroupData.left = new FormAttachment(0, 0);
            pdsGroupData.top = new FormAttachment(myReference, myTopOffset);
            pdsGroupWidgets.get(row).setLayoutData(pdsGroupData);
            FormData PDSLabelData = new FormData();
            PDSLabelData.left = new FormAttachment(0, 0);
            PDSLabelData.top = new FormAttachment(0, myTopOffset);
            pdsLabelWidgets.get(row).setLayoutData(PDSLabelData);

            FormData PDSComboData = new FormData();
            PDSComboData.left = new FormAttachment(pdsLabelWidgets.get(row), 0);
            PDSComboData.right = new FormAttachment(pdsBrowseWidgets.get(row), 0);
            PDSComboData.top = new FormAttachment(0, myTopOffset);
            pdsComboWidgets.get(row).setLayoutData(PDSComboData);

            FormData remoteDirBrowseButtonData = new FormData();
            remoteDirBrowseButtonData.right = new FormAttachment(100, 0);
            remoteDirBrowseButtonData.top = new FormAttachment(0, myTopOffset);
            pdsBrowseWidgets.get(row).setLayoutData(remoteDirBrowseButtonData);
            myReference = pdsGroupWidgets.get(row);
            myTopOffset = 0;
        }
        saveReference.dispose();

        // The bottom row is chained right to left: Cancel at the right edge, then the action
        // button, ASCII, UTF-8, Binary and Default, each attached to the left of the one before;
        // the check boxes are centred vertically on Cancel, and the help button sits at the bottom
        // left.
        FormData cancelButtonData = new FormData();
        cancelButtonData.right = new FormAttachment(100, 0);
        cancelButtonData.top = new FormAttachment(0, 0);
        cancelButton.setLayoutData(cancelButtonData);

        FormData actionButtonData = new FormData();
        actionButtonData.right = new FormAttachment(cancelButton, 0);
        actionButtonData.top = new FormAttachment(0, 0);
        actionButton.setLayoutData(actionButtonData);

        FormData questionButtonData = new FormData();
        questionButtonData.left = new FormAttachment(0, 0);
        questionButtonData.bottom = new FormAttachment(100, 0);
        questionButton.setLayoutData(questionButtonData);
        questionButton.setToolTipText("Click on button for help.");

        // Creating a ASCII FormData object
        FormData ascIIButtonData = new FormData();
        ascIIButtonData.right = new FormAttachment(actionButton, 0);
        ascIIButtonData.top = new FormAttachment(cancelButton, 0,
                SWT.CENTER);
        ascIIButton.setLayoutData(ascIIButtonData);
        ascIIButton
                .setToolTipText("Check this box to transfer PDS/PDSE names in ASCII Text format");

        // Creating a UTF-8 FormData object
        FormData utf8ButtonData = new FormData();
        utf8ButtonData.right = new FormAttachment(ascIIButton, 0);
        utf8ButtonData.top = new FormAttachment(cancelButton, 0,
                SWT.CENTER);
        utf8Button.setLayoutData(utf8ButtonData);
        utf8Button
                .setToolTipText("Check this box to transfer PDS/PDSE names in EBCDIC format.\n\n"
                        + "Note: \n\nWhen UTF-8 is selected fo downloading, names are received in UTF-16 format and then internally converted for UTF-8.");

        // Creating a binary FormData object
        FormData binButtonData = new FormData();
        binButtonData.right = new FormAttachment(utf8Button, 0);
        binButtonData.top = new FormAttachment(cancelButton, 0,
                SWT.CENTER);
        binButton.setLayoutData(binButtonData);
        binButton
                .setToolTipText("Check this box to transfer PDS/PDSE names in Binary format");

        // Creating a default FormData object
        FormData defaultButtonData = new FormData();
        defaultButtonData.right = new FormAttachment(binButton, 0);
        defaultButtonData.top = new FormAttachment(cancelButton, 0,
                SWT.CENTER);
        defaultButton.setLayoutData(defaultButtonData);

        // Forty-four wide W characters are put in the first combo before the size is computed, so
        // the dialog is wide enough for a full-length data set name; the loop below replaces this
        // text with the real name.
        pdsComboWidgets.get(0).setText(
                "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        // The computed size is kept as the container's preferred size.
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);

        // get and init -- for drop down data
        Vector<String> historyVector = new Vector<String>();

        // load left drop down lists
        historyVector = new Vector<String>();
        // Loads the mainframe history file; the same array becomes the drop-down list of every
        // combo.
        historyVector = historyManager.loadFileVector(shell, mfHistory, false);
        int size = historyVector.size();
        String sTemp[] = new String[size];
        String[] historyArray = sTemp;
        // sTemp was created with exactly the vector's size, so toArray fills it and returns that
        // same array.
        historyArray = historyVector.toArray(sTemp);
        historyArray = historyVector.toArray(sTemp);

        for (int row = 0; row < pdsComboWidgets.size(); row++) {
            // Items are only replaced when the history has entries; otherwise the combo keeps an
            // empty list.
            if (size > 0) {
                pdsComboWidgets.get(row).setItems(historyArray);
            }
            pdsComboWidgets.get(row).setText(getUserPdsNames().get(row));
            Guilog.out_println("MigrateDsnDialog:: DSN="
                    + pdsComboWidgets.get(row).getText());
            pdsComboWidgets.get(row).setToolTipText(
                    "Enter 44 character PDS name");
            // Each widget carries its row index as data, so a shared listener can find its row
            // from the event widget.
            pdsLabelWidgets.get(row).setData(Integer.valueOf(row));
            pdsComboWidgets.get(row).setData(Integer.valueOf(row));
            pdsBrowseWidgets.get(row).setData(Integer.valueOf(row));
        }

        // A null or empty profile name from the FTP dialog becomes "#default".
        profile_name = ftpDialog.getProfile_name();
        if (profile_name == null) {
            profile_name = "";
        }
        if (profile_name.length() == 0) {
            profile_name = "#default";
        }
        String default_codeset = Install.getFtpDefaultCodeset()
                .getFTP_codesetName();
        String default_tooltip = Install.getFtpDefaultCodeset()
                .getCodesetTooltipMsg(default_codeset);
        default_tooltip = getAction().trim() + " file as " + default_tooltip;
        Install.getFtpDefaultCodeset().getFTP_codesetHistory();

        String temp[] = Install.getFtpDefaultCodeset().getcodesetNames();
        size = temp.length;

        // Brings the check boxes in line with transferEncoding_name after all widgets exist.
        setButtonSelections(transferEncoding_name);

        for (int row = 0; row < pdsComboWidgets.size(); row++) {
            // The Browse listener reads its row from the button's data and hands that row's combo
            // to selectPdsNameFromZos.
            pdsBrowseWidgets.get(row).addSelectionListener(
                    new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent event) {
                            Button b = (Button) event.widget;
                            int rowNumber = Integer.valueOf(b.getData()
                                    .toString());
                            Combo widget = pdsComboWidgets.get(rowNumber);
                            String pdsText = widget.getText();
                            selectPdsNameFromZos(widget, rowNumber);
                        }
                    });
        }

        // Accepting runs these steps in order, each stopping with the dialog left open on failure:
        // upper-case all names, check the last qualifier, validate each name, reject duplicates,
        // then verify any unverified rows on z/OS; only when all pass are the names stored and the
        // shell closed.
        actionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                final String prefixStr = "MigrateGetDsnDialog::widgetSelected(actionButton):: ";

                // Upper-casing first means every later check and the returned names all see the
                // upper-case text.
                for (int row = 0; row < pdsComboWidgets.size(); row++) {
                    Combo widget = pdsComboWidgets.get(row);
                    String pdsComboStr = widget.getText();
                    widget.setText(pdsComboStr.toUpperCase());
                }

                // This local list hides the field of the same name; the field only changes through
                // setReturnPdsNames below.
                final ArrayList<String> returnPdsNames = new ArrayList<String>(
                        0);
                ArrayList<String> tempPdsNames = new ArrayList<String>(0);
                String widget_error = "";

                // Every name must end with lastQualifier; with ".LOAD", "A.B.LOAD" passes and
                // "A.B.LOADX" is listed, and all failures appear in one message.
                if (lastQualifier.length() > 0) {
                    for (int row = 0; row < pdsComboWidgets.size(); row++) {
                        Combo widget = pdsComboWidgets.get(row);
                        String pdsComboStr = widget.getText();
                        if (!pdsComboStr.endsWith(lastQualifier)) {
                            widget_error += "\n"
                                    + pdsComboStr
                                    + " PDS name does not end with "
                                    + lastQualifier;
                        }
                    }
                    if (widget_error.length() > 0) {
                        TroubleWidget
                                .open("The following errors have been found:\n"
                                        + widget_error
                                        + "\n\nClick on 'OK' to try again!");
                        return;

                    }
                }

                // Each name is validated with the argument 34; this code only counts failures and
                // shows no message of its own before returning.
                ValDSName valDSN = new ValDSName();

                int error_count = 0;
                for (int row = 0; row < pdsComboWidgets.size(); row++) {
                    Combo widget = pdsComboWidgets.get(row);
                    String pdsComboStr = widget.getText();
                    if (!valDSN.validateName(getDialogShell(), pdsComboStr,
                            34)) {
                        error_count++;
                    }
                }
                if (error_count > 0) {
                    return;
                }

                // Compares each name with every name, itself included, so a count of two or more
                // means a duplicate; for rows A, B, A the rows 0 and 2 count 2 and "A" is reported
                // twice.
                int numberDups = 0;
                widget_error = "";
                for (int row1 = 0; row1 < pdsComboWidgets.size(); row1++) {
                    Combo widget1 = pdsComboWidgets.get(row1);
                    String pdsComboStr1 = widget1.getText();

                    numberDups = 0;
                    for (int row2 = 0; row2 < pdsComboWidgets.size(); row2++) {
                        Combo widget2 = pdsComboWidgets.get(row2);
                        String pdsComboStr2 = widget2.getText();
                        if (pdsComboStr1.equals(pdsComboStr2)) {
                            numberDups++;
                        }
                    }
                    if (numberDups >= 2) {
                        widget_error += "\n" + pdsComboStr1
                                + " PDS name is not unique.";
                        numberDups = 0;
                    }
                }
                if (widget_error.length() > 0) {
                    TroubleWidget
                            .open("The following errors have been found:\n"
                                    + widget_error + "."
                                    + "\n\nClick on 'OK' to try again.");
                    return;
                }

                // Verified rows go into the result, unverified ones are listed for the message,
                // and every current name goes into tempPdsNames for verification.
                widget_error = "";
                for (int row = 0; row < pdsComboWidgets.size(); row++) {
                    Combo widget = pdsComboWidgets.get(row);
                    String pdsComboStr = widget.getText();
                    if (pdsVerified.get(row)) {
                        returnPdsNames.add(widget.getText());
                    } else {
                        widget_error += "\n" + pdsComboStr + ".";
                    }
                    tempPdsNames.add(pdsComboStr);
                }
                // If any row is unverified, the user is told which names will be checked,
                // verifyAllPdsNamesOnZos runs for all rows, and this handler returns with the
                // dialog still open; that method fires this handler again when every row verifies.
                if (returnPdsNames.size() != pdsComboWidgets.size()) {
                    TroubleWidget
                            .open("The following are about to be verified for IMU credentials:\n"
                                    + widget_error
                                    + "\n\nClick on 'OK' to perform verification!");
                    MainGui.display.syncExec(new Runnable() {
                        public void run() {
                            verifyAllPdsNamesOnZos(tempPdsNames);
                        }
                    });
                    return;
                }

                // The final copy lets the runnable below use the list.
                final ArrayList<String> returnPdsNamesX = returnPdsNames;

                MainGui.display.syncExec(new Runnable() {

                    public void run() {
                        setReturnPdsNames(returnPdsNamesX);
                        // Entry 1 and then entry 0 are written to the history file, so this step
                        // needs at least two rows.
                        historyManager.updateHistory(shell, new File(
                                mfHistory), returnPdsNamesX.get(1), -1, true);

                        historyManager.updateHistory(shell, new File(
                                mfHistory), returnPdsNamesX.get(0), -1, true);

                        // Disposing the shell ends the dialog; open then returns the names stored
                        // just above.
                        getDialogShell().dispose();
                    }
                });
                return;
            }
        });

        // Opens the help HTML page from the tool tip document directory with the program the
        // system associates with it.
        questionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                getAction().trim();

                String helpFile = "";
                helpFile = Install.toolTipDocument + File.separator
                        + "MigrateGetDsnDialog.html";
                Program.launch(helpFile);
            }
        });

        // If the box becomes checked, Binary becomes the codeset and the other boxes are cleared;
        // if it is unchecked, the codeset stays and setButtonSelections checks the matching box
        // again, so the boxes act like radio buttons that can't all be cleared.
        binButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = binButton.getSelection();
                binButton.setSelection(buttonChecked);
                if (buttonChecked) {
                    transferEncoding_name = TransferCodeset.Binary;
                    ascIIButton.setSelection(false);
                    utf8Button.setSelection(false);
                    defaultButton.setSelection(false);
                }
                setButtonSelections(transferEncoding_name);
            }
        });

        // With ASCII already chosen, unchecking ASCII leaves transferEncoding_name as ASCII, and
        // setButtonSelections checks the ASCII box again.
        ascIIButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = ascIIButton.getSelection();
                ascIIButton.setSelection(buttonChecked);
                if (buttonChecked) {
                    transferEncoding_name = TransferCodeset.ASCII;
                    binButton.setSelection(false);
                    utf8Button.setSelection(false);
                    defaultButton.setSelection(false);
                }
                setButtonSelections(transferEncoding_name);
            }
        });

        // Same pattern as the other boxes, choosing the UTF-8 codeset.
        utf8Button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = utf8Button.getSelection();
                utf8Button.setSelection(buttonChecked);
                if (buttonChecked) {
                    transferEncoding_name = TransferCodeset.UTF8;
                    binButton.setSelection(false);
                    ascIIButton.setSelection(false);
                    defaultButton.setSelection(false);
                }
                setButtonSelections(transferEncoding_name);
            }
        });

        // Default takes the FTP default codeset name; if that name equals the ASCII, Binary or
        // UTF-8 name, setButtonSelections also checks that box, so two boxes can end up checked.
        defaultButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = defaultButton.getSelection();
                defaultButton.setSelection(buttonChecked);
                if (buttonChecked) {
                    transferEncoding_name = Install.getFtpDefaultCodeset()
                            .getFTP_codesetName();
                    binButton.setSelection(false);
                    ascIIButton.setSelection(false);
                    utf8Button.setSelection(false);
                }
                setButtonSelections(transferEncoding_name);
            }
        });

        // The tool tip is rebuilt on each hover; the line with the connection codeset is added
        // only when the install FTP dialog has a ClientFTP.
        defaultButton.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseHover(MouseEvent e) {
                String tempTip = "Check this box to transfer file in format chosen on FTP Connection Dialog";
                ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
                String temp2Tip = Install.getFtpDefaultCodeset()
                        .getFtp_codesetToolTip();

                if (clientFTP != null) {
                    tempTip = "FTP connection codeset is: " + temp2Tip + "\n\n"
                            + tempTip;
                }
                defaultButton.setToolTipText(tempTip);
            }

        });

        // Cancel stores a null result before disposing, so open returns null.
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                setReturnPdsNames(null);
                getDialogShell().dispose();
            }
        });

        // Packing with changed set to true recomputes all layouts before the dialog is shown.
        shell.pack(true);
    }

    /**
     * Sets each box from an exact, case-sensitive name match, unlike the first Default selection
     * in createContents, which ignores case.
     */
    public void setButtonSelections(String transferEncoding_name) {
        ascIIButton.setSelection(transferEncoding_name
                .equals(TransferCodeset.ASCII));
        binButton.setSelection(transferEncoding_name
                .equals(TransferCodeset.Binary));
        defaultButton.setSelection(transferEncoding_name
                .equals(Install.getFtpDefaultCodeset().getFTP_codesetName()));
        utf8Button.setSelection(transferEncoding_name
                .equals(TransferCodeset.UTF8));
    }

    /**
     * Sets the user codeset items to "A" and pushes that codeset into the options of the install
     * dialog's current ClientFTP, which must not be null; the boxes are then resynced.
     */
    public void updateClientFTPCodeset() {
        String userCodeset = "A";
        getUserCodeset().setCodesetXItems(userCodeset);

        ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
        clientFTP.getFtpOptions().setFtpUserCodeset(getUserCodeset());
        setButtonSelections(transferEncoding_name);
    }

    /**
     * Disables the dialog, upper-cases the row's text, and runs a job that opens the remote PDS
     * browser and puts any chosen name into the combo; it always returns true, whatever was
     * chosen.
     */
    public boolean selectPdsNameFromZos(final Combo widget,
            final int rowNumber) {
        getDisableJob().reset();
        getDisableJob().run();

        widget.setText(widget.getText().toUpperCase());
        widget.setToolTipText(widget.getText().toUpperCase());

        // build the doit that gets the ZOS directory
        class RemoteDirJob implements Runnable {
            boolean my_return = false;

            public void run() {
                try {
                    doit();
                } finally {
                    // Re-enabling sits in finally so the dialog is enabled again even when the
                    // browser throws; it only runs if the disable job reports the dialog as
                    // disabled.
                    if (getDisableJob().getDisabled()) {
                        getEnableJob().reset();
                        MainGui.display.syncExec(getEnableJob());
                    }
                }
            }

            public void doit() {
                RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();
                SelectionEvent event = null;
                String selectedPDS = pdsBrowse.browse(getDialogShell(), widget,
                        event, ftpDialog);

                // A null selection means nothing was chosen, and the combo keeps its text.
                if (selectedPDS != null) {

                    // A quoted name loses its first and last character, so "'A.B.C'" becomes
                    // "A.B.C".
                    if (selectedPDS.startsWith("'")) {
                        selectedPDS = selectedPDS.substring(1,
                                selectedPDS.length() - 1);
                    }

                    final String selectedPdsX = selectedPDS;
                    // The combo is updated through syncExec, so the change happens on the UI
                    // thread even when this job runs on another thread.
                    MainGui.display.syncExec(new Runnable() {
                        public void run() {
                            widget.setText(selectedPdsX);
                        }
                    });
                }

            }
        }

        // load thread and start if none active
        RemoteDirJob theJob = new RemoteDirJob();

        // With no current display the job is added to the job loop to start later; otherwise it
        // runs right away on this thread.
        if (getCurrentDisplay() == null) {
            // put it on the job list for later start
            getJobLoop().addJob(theJob);
        } else {
            // run the job
            theJob.run();
        }
        MainGui.display.syncExec(new Runnable() {

            public void run() {

            }
        });

        return true;
    }

    /**
     * Verifies a single row: the name is passed to VerifyImuOnZos in single quotes, and a null
     * result from its open marks the row verified on the UI thread.
     */
    public boolean verifyPdsNameOnZos(final String pdsName,
            final Combo widget, final int rowNumber) {
        getDisableJob().reset();
        getDisableJob().run();

        // build the doit that verifies the PDS name on z/OS
        class RemoteDirJob implements Runnable {
            String my_return = null;

            public void run() {
                try {
                    doit();
                } finally {
                    if (getDisableJob().getDisabled()) {
                        getEnableJob().reset();
                        MainGui.display.syncExec(getEnableJob());
                    }
                }
            }

            public void doit() {
                SelectionEvent event = null;
                MainshellFilesPanel mainPanel = null;
                VerifyImuOnZos mainBuild = new VerifyImuOnZos(getDialogShell(),
                        mainPanel, ftpDialog, "'" + pdsName + "'", "PASSWORD");
                // The connection check is turned off for this verification call.
                boolean checkConnection = false;
                my_return = mainBuild.open(checkConnection);
                Guilog.out_println("MigrateGetDsnDialog:verifyPdsNameOnZos: my_return="
                        + my_return);
                if (my_return == null) {
                    MainGui.display.syncExec(new Runnable() {
                        public void run() {
                            pdsVerified.set(rowNumber, true);
                        }
                    });
                }
            }
        }

        // load thread and start if none active
        RemoteDirJob theJob = new RemoteDirJob();

        // Same scheduling as the browse job; if the job is only queued, my_return is still null
        // when read below, so true is returned.
        if (getCurrentDisplay() == null) {
            // put it on the job list for later start
            getJobLoop().addJob(theJob);
        } else {
            // run the job
            theJob.run();
        }
        MainGui.display.syncExec(new Runnable() {

            public void run() {
            }
        });

        // true when the verification succeeded
        if (theJob.my_return == null) {
            return true;
        }
        return false;
    }

    /**
     * Checks each row that isn't verified yet, in row order, then counts verified rows on the UI
     * thread; tempPdsNames needs at least as many entries as there are rows.
     */
    public boolean verifyAllPdsNamesOnZos(final ArrayList<String> tempPdsNames) {
        getDisableJob().reset();
        getDisableJob().run();

        // build the doit that verifies all PDS names on z/OS
        class RemoteDirJob implements Runnable {
            String my_return = null;

            public void run() {
                try {
                    doit();
                } finally {
                    if (getDisableJob().getDisabled()) {
                        getEnableJob().reset();
                        MainGui.display.syncExec(getEnableJob());
                    }
                }
            }

            public void doit() {
                for (int row = 0; row < pdsComboWidgets.size(); row++) {
                    MainshellFilesPanel mainPanel = null;
                    String pdsName = tempPdsNames.get(row);
                    final int rowNumber = row;
                    // Rows already verified are skipped, so a second press of the action button
                    // only checks names that failed before.
                    if (!pdsVerified.get(rowNumber)) {
                        VerifyImuOnZos mainBuild = new VerifyImuOnZos(
                                getDialogShell(), mainPanel, ftpDialog, "'"
                                        + pdsName + "'", "PASSWORD");
                        boolean checkConnection = false;
                        // my_return is overwritten for each checked row, so after the loop it
                        // holds the last checked row's result.
                        my_return = mainBuild.open(checkConnection);
                        Guilog.out_println("MigrateGetDsnDialog:verifyPdsNameOnZos: my_return="
                                + my_return);
                        if (my_return == null) {
                            MainGui.display.syncExec(new Runnable() {
                                public void run() {
                                    pdsVerified.set(rowNumber, true);
                                }
                            });
                        }
                    }
                }
                // If every row is verified, an info message is shown and the action button's
                // selection listeners are fired, which repeat the checks, now find every flag
                // true, save the names and close the dialog; otherwise the user is told to fix the
                // names and press the action again.
                MainGui.display.syncExec(new Runnable() {
                    public void run() {
                        int verifyCount = 0;
                        for (int row = 0; row < pdsComboWidgets.size(); row++) {
                            MainshellFilesPanel mainPanel = null;
                            String pdsName = tempPdsNames.get(row);
                            final int rowNumber = row;
                            if (pdsVerified.get(rowNumber)) {
                                verifyCount++;
                            }
                        }
                        if (verifyCount == pdsComboWidgets.size()) {
                            InfoWidget
                                    .open("IMU libraries successfully verified.");
                            actionButton.setSelection(true);
                            // Passing a null event lets SWT create a new one for the listeners.
                            actionButton.notifyListeners(SWT.Selection, null);
                        } else {
                            TroubleWidget
                                    .open("The attemp to verify library names has failed.\n\n"
                                            + "Change library names to use the correct IMU System libraries.\n\n"
                                            + "Then, click on  '"
                                            + action
                                            + "' again to complete verification.");
                        }
                    }
                });
            }
        }

        // load thread and start if none active
        RemoteDirJob theJob = new RemoteDirJob();

        if (getCurrentDisplay() == null) {
            // put it on the job list for later start
            getJobLoop().addJob(theJob);
        } else {
            // run the job
            theJob.run();
        }
        // The empty syncExec waits for the UI thread to reach this point, after the count and
        // messages queued by the job.
        MainGui.display.syncExec(new Runnable() {

            public void run() {
            }
        });

        // true when the last verification succeeded
        if (theJob.my_return == null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the info text from openArgs.panelId, the uRequest argument and the action name; the
     * parameter hides the field of the same name.
     */
    public String getTopBoxMessage(String uRequest) {
        final String prefixStr = "MigrateGetDsnDialog::getTopBoxMessage:: ";
        String boxText = "\n" + openArgs.panelId + "\n\n"
                + "The Data Set Names (DSN) selection boxes below represent the IMU System SFSYCCLM libraries on z/OS.\n\n"
                + "These DSN names are used for IMU V4.1 and IMU V5.1 installation verification on z/OS to make sure that the\n"
                + "libraries are truly IMU V4.1 and IMU V5.2 product libraries.\n\n"
                + "The high level qualifier of DSNs are also used to derive the IMU library names for the "
                + uRequest + " request.\n\n"
                + "If IMU PROCs and option files reside in a different library, you will be given a chance later to change these names.\n\n"
                + "Please verify data set names for accuracy.\n\n"
                + "Change the name(s) to match the names on your system if necessary (use Browse button to do so).\n\n"
                + "Select '" + action + "' to complete the " + uRequest
                + ". Otherwise, select '" + "Cancel" + "' to terminate the "
                + uRequest + ".";
        return boxText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isTextCodeset() {
        return text_codeset;
    }

    public void setTextCodeset(boolean text_codeset) {
        this.text_codeset = text_codeset;
    }

    /**
     * Nothing happens here; closing on Cancel is handled by the Cancel button's listener in
     * createContents.
     */
    @Override
    public void cancelSelected() {

    }

    public FtpUserCodeset getUserCodeset() {
        return ftpUserCodeset;
    }

    /**
     * Null means the dialog was cancelled or not yet accepted; open returns this list as it
     * stands.
     */
    public void setReturnPdsNames(ArrayList<String> i_returnPdsNames) {
        this.returnPdsNames = i_returnPdsNames;
    }

    public ArrayList<String> getReturnPdsNames() {
        return returnPdsNames;
    }

    /**
     * Stored by reference; set before createContents runs, because the row count comes from this
     * list.
     */
    public void setUserPdsNames(ArrayList<String> pdsNames) {
        this.userPdsNames = pdsNames;
    }

    public ArrayList<String> getUserPdsNames() {
        return userPdsNames;
    }

    public void setUserPdsLabels(ArrayList<String> pdsLabels) {
        this.userPdsLabels = pdsLabels;
    }

    public ArrayList<String> getUserPdsLabels() {
        return userPdsLabels;
    }

}
