/*
 * Shows a modal properties dialog for one tree node, and for a plain file lets the user pick a
 * different encoding and re-detects it. open() wraps shell creation in a Runnable handed to the
 * base class's open, and that job calls createContents only for accepted node types.
 * createContents builds a scrollable list of label/value rows on a FormLayout and reads sizes,
 * dates and the encoding from the disk. The fields file_size, file_encoding and localCodeset are
 * filled while the rows are built. The Switch Encoding button's listener rewrites file_encoding
 * and localCodeset later.
 */
package dialogues;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Display files and directories properties in the UI.<br>
 * This class, at the same time, set the correct encoding of a Text File.<br>
 * 
 */

public class PropertiesDlg extends DialogForThread {

	/**
	 * Set once by the constructor and read by every builder and formatter; the constructor calls
	 * getName on it at once, so a null node throws before the dialog exists.
	 */
	private TreeData data; // in this class, it's the data of the file whose
							// properties are showing
	private long file_size = 0; // size of file
	/**
	 * Stays "N/A" for directories; for files it becomes the detected codeset name and its
	 * credentials joined by a space, and the encoding button's listener rewrites it.
	 */
	private String file_encoding = "N/A"; // encoding of file
	/**
	 * Null until createContents inspects a non-directory file; replaced each time the user
	 * confirms a new encoding.
	 */
	private LocalFilesCodeset localCodeset; // values of encode method of file

	/**
	 * 
	 * @param parent
	 *            parent shell of the dialog.
	 * @param d
	 *            data of the file whose properties must be showed.
	 * @param style
	 *            SWT style of the dialog.
	 */
	public PropertiesDlg(Shell parent, TreeData d, int style) {
		// Same setup as the two-argument constructor, but the caller chooses the SWT style instead
		// of application-modal with dialog trim.
		super(parent, style);
		data = d;
		this.setText("Properties for " + data.getName());
		localCodeset = null;
	}

	/**
	 * creates the dialog with a modal dialog style
	 * 
	 * @param parent
	 *            parent shell of the dialog.
	 * @param d
	 *            data of the file whose properties must be showed.
	 */
	public PropertiesDlg(Shell parent, TreeData d) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		data = d;
		this.setText("Properties for " + data.getName());
		localCodeset = null;
	}

	/**
	 * opens the dialog
	 */
	public boolean open() {

        // Returns true only when a dialog shell has been registered by the time super.open
        // returns; the job registers one only after its parent and type checks pass.
        Guilog.out_println("PropertiesDlg::open:: ENTER");

		// Local Runnable so the base class decides when and where the widgets are built; the
		// checks inside run at that time, not when open is called.
		class OpenJob implements Runnable {
			public void run() {
				if (getParent().isDisposed()) {
					Guilog.out_println("PropertiesDlg::open:: getParent().isDisposed() == true; EXIT");
					return;
				}

				// Only XMLData, InertTreeData and InertJesTreeData nodes get a dialog; any other
				// type logs to stderr and returns before a shell is created or registered.
				if (data instanceof XMLData || data instanceof InertTreeData
						|| data instanceof InertJesTreeData) {
					
				} else {

                    System.err.println("PropertiesDlg:createContents, node data is of unknown type");
					return;
				}

				// The new shell is stored via setDialogShell before its contents are built, so it
				// is registered even if createContents later fails.
				Display display = getParent().getDisplay();
				Shell shell = new Shell(getParent(), getStyle());
				setDialogShell(shell);

				// The icon image is released by the dispose listener added just below when the
				// shell closes, so it is not leaked for each dialog opened.
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");

				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));

				shell.setText(getText());

				// createContents only ever returns true in the shown code, so this early return
				// does nothing at present.
				if (createContents(display, shell) == false) {
					return;
				}
			}
		}

		OpenJob openJob = new OpenJob();

		super.open(openJob);

		boolean rval = false;

		if (getDialogShell() != null) {
			rval = true;
		}

        Guilog.out_println("PropertiesDlg::open:: rval=" + rval);

        Guilog.out_println("PropertiesDlg::open:: EXIT");

		return rval;
	}

	/**
	 * creates the graphical elements in the Properties dialog.
	 * 
	 * @param display
	 *            used to set correct display to use
	 * @param pShell
	 *            shell that includes the entire dialog
	 * @return true if creation was successful
	 */
	private boolean createContents(final Display display, final Shell pShell) {

		// get default font
		Font fnt = display.getSystemFont();
		// Both fonts derive from the system font's first FontData entry: bold for row captions,
		// normal for values. The two new Font objects are disposed when the shell is disposed.
		FontData[] fd = fnt.getFontData();

		// need a label font and a text font
		fd[0].setStyle(SWT.BOLD);
		final Font labelFont = new Font(display, fd[0]);

		fd[0].setStyle(SWT.NORMAL);
		final Font font = new Font(display, fd[0]);

		// The shell holds two areas: topComp (scrollable rows) above bottomComp (buttons). The
		// rows live in insetComp inside a ScrolledComposite, so long paths or small shells scroll
		// instead of clipping.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 15;
		layout.marginWidth = 15;
		layout.spacing = 10;
		pShell.setLayout(layout);

		Composite topComp = new Composite(pShell, SWT.NONE);
		FillLayout topCompLayout = new FillLayout();
		topComp.setLayout(topCompLayout);

		// Expanding in both directions makes the content fill the viewport whenever the viewport
		// is larger than the minimum size set near the end of this method.
		final ScrolledComposite sc1 = new ScrolledComposite(topComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		Composite insetComp = new Composite(sc1, SWT.NONE);
		// end ScrolledComposite

		Color backgroundColor = null;

		if (backgroundColor != null) {
			insetComp.setBackground(backgroundColor);
		}

		FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight = 10;
		insetCompLayout.marginWidth = 10;
		insetCompLayout.spacing = 5;
		insetComp.setLayout(insetCompLayout);

		Composite bottomComp = new Composite(pShell, SWT.NONE);
		bottomComp.pack();

		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		// Attaching topComp's bottom to bottomComp lets the scroll area take all the height left
		// above the button bar, which is pinned to the shell's bottom edge.
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0, 0);
		topCompData.top = new FormAttachment(0, 0);
		topCompData.right = new FormAttachment(100, 0);
		topCompData.bottom = new FormAttachment(bottomComp, 0);
		topComp.setLayoutData(topCompData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		// The Close button sits at the right of the bar; it is also the shell's default button, so
		// Enter closes the dialog.
		final Button closeButton = new Button(bottomComp, SWT.CENTER);

		closeButton.setText("    &Close    ");

		closeButton.pack();

		pShell.setDefaultButton(closeButton);

		FormData buttonData = new FormData();
		buttonData.top = new FormAttachment(0, 0);
		buttonData.right = new FormAttachment(100, 0);

		closeButton.setLayoutData(buttonData);

        Guilog.out_println("size of button: " + closeButton.getSize());

		// Calls cancelSelected before disposing; disposal then fires the listener that frees both
		// fonts.
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				cancelSelected();

				pShell.dispose();
			}
		});

		// Boolean values read here are unboxed by boolToColloquial and the remote check below, so
		// a null from the node would throw there.
		String fileName = data.getName();
		String fullFilePath = data.getFullPath();
		String pathInTree = data.getPathInTree();
		Boolean remoteFlag = data.getRemoteFlag();
		String remoteLibrary = data.getRemoteLibrary();
		Boolean retrieveFlag = data.getRetrieveFlag();
		Boolean openedScreen = data.isTabOpen();

		Boolean dateSequence = null;
		Boolean sizeSequence = null;
		Boolean typeSequence = null;
		Boolean descendingOrder = null;

		// Only FolderData carries sort settings; other nodes get false for all four, and the sort
		// formatters show "N/A" for them in any case.
		if (data instanceof FolderData) {

			FolderData folderData = (FolderData) data;
			dateSequence = folderData.getDateSequence();
			sizeSequence = folderData.getSizeSequence();
			typeSequence = folderData.getTypeSequence();
			descendingOrder = folderData.getDscendingOrder();
		} else {
			dateSequence = false;
			sizeSequence = false;
			typeSequence = false;
			descendingOrder = false;
		}

		// Rows are created top to bottom here, but their positions come only from the FormData
		// block further down. Each value's left edge is tied to remoteLibraryText, so new rows
		// need attachments there too.
		Label fileNameLabel = new Label(insetComp, SWT.NONE);
		Label fileNameText = new Label(insetComp, SWT.NONE);

		if (data instanceof XMLData) {
			fileNameLabel.setText("File:");
			fileNameText.setText(fileName);
		} else {
			fileNameLabel.setText("Directory:");
			fileNameText.setText(fileName);
		}

		if (backgroundColor != null) {
			fileNameLabel.setBackground(backgroundColor);
		}

		fileNameLabel.setFont(labelFont);
		fileNameLabel.setVisible(true);
		fileNameLabel.pack();

		if (backgroundColor != null) {
			fileNameText.setBackground(backgroundColor);
		}

		fileNameText.setFont(font);
		fileNameText.setVisible(true);
		fileNameText.pack();

		Label fullFilePathLabel = new Label(insetComp, SWT.NONE);
		Label fullFilePathText = new Label(insetComp, SWT.NONE);
		if (data instanceof XMLData) {
			fullFilePathLabel.setText("Full Path:");
			fullFilePathText.setText(fullFilePath);
		} else {
			fullFilePathLabel.setText("Full Path:");
			fullFilePathText.setText(fullFilePath);
		}

		// The tooltip shows the whole path when the label is cut off by the dialog width.
		fullFilePathText.setToolTipText(fullFilePath);

		if (backgroundColor != null) {
			fullFilePathLabel.setBackground(backgroundColor);
		}

		fullFilePathLabel.setFont(labelFont);
		fullFilePathLabel.setVisible(true);
		fullFilePathLabel.pack();

		Guilog.out_println(fullFilePathLabel.getFont());

		if (backgroundColor != null) {
			fullFilePathText.setBackground(backgroundColor);
		}

		fullFilePathText.setFont(font);
		fullFilePathText.setVisible(true);
		fullFilePathText.pack();

		Guilog.out_println(fullFilePathLabel.getFont());

		Label pathInTreeLabel = new Label(insetComp, SWT.NONE);
		Label pathInTreeText = new Label(insetComp, SWT.NONE);
		pathInTreeLabel.setText("Tree Node:");

		if (backgroundColor != null) {
			pathInTreeLabel.setBackground(backgroundColor);
		}

		pathInTreeLabel.setFont(labelFont);
		pathInTreeLabel.pack();
		pathInTreeLabel.setVisible(true);

		pathInTreeText.setText(pathInTree);

		if (backgroundColor != null) {
			pathInTreeText.setBackground(backgroundColor);
		}

		pathInTreeText.setFont(font);
		pathInTreeText.pack();
		pathInTreeText.setVisible(true);

		// format: bytes, time last modified, and number (for dir)
		File file = data.getFile();

		// Must be zero before recursiveSizeDir runs, because that method adds into this field
		// instead of starting its own total.
		file_size = 0;

		// Directories get a recursive byte total and no encoding. Plain files get their length
		// plus a detected encoding; the detection object takes the shell as an argument.
		if (file.isDirectory()) {
			file_size = recursiveSizeDir(file);
		} else {
			file_size = file.length();
			// tries to find encode method
			localCodeset = new LocalFilesCodeset(pShell, file);
			String encoding = localCodeset.getFileCredentials().LCL_codeset_name; // name of encode format
			String encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials; // if the system got certainties or just a prediction
			file_encoding = encoding + " " + encodingCredentials;
		}

		// File.lastModified returns 0 for a missing file, which shows as 1969-12-31 18:00:00 in
		// the US/Central zone used below.
		final long time_inmilliseconds = file.lastModified();
		// The formatter and the calendar share the US/Central zone, so the time shown does not
		// depend on the machine's default zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		calendar.setTimeInMillis(time_inmilliseconds);
		sdf.setTimeZone(calendar.getTimeZone());

		final Label lastModifiedLabel = new Label(insetComp, SWT.NONE);
		final Label lastModifiedText = new Label(insetComp, SWT.NONE);
		lastModifiedLabel.setText("Last Modified:");
		if (backgroundColor != null) {
			lastModifiedLabel.setBackground(backgroundColor);
		}
		lastModifiedLabel.setFont(labelFont);
		lastModifiedLabel.pack();
		lastModifiedLabel.setVisible(true);

		lastModifiedText.setText(sdf.format(calendar.getTime()));
		if (backgroundColor != null) {
			lastModifiedText.setBackground(backgroundColor);
		}
		lastModifiedText.setFont(font);
		lastModifiedText.pack();
		lastModifiedText.setVisible(true);

		/* enter into this block only if node is a folder */
		final Label nfilesLabel = new Label(insetComp, SWT.NONE);
		// Both labels are created for every node so later code can refer to them. Only directories
		// give them text and layout data.
		final Label nfilesText = new Label(insetComp, SWT.NONE);

		if (file.isDirectory()) {

			nfilesLabel.setText("Files:         ");
			if (backgroundColor != null) {
				nfilesLabel.setBackground(backgroundColor);
			}
			nfilesLabel.setFont(labelFont);
			nfilesLabel.pack();
			nfilesLabel.setVisible(true);

			// Counts the immediate entries only, subdirectories included, unlike the recursive
			// byte total.
			File[] nfiles = file.listFiles();
			DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");
			// listFiles returns null for an unreadable directory
			String e_size = myFormatter.format(nfiles == null ? 0 : nfiles.length);
			nfilesText.setText(e_size);
		}

		final Label fileSizeLabel = new Label(insetComp, SWT.NONE);
		final Label fileSizeText = new Label(insetComp, SWT.NONE);
		fileSizeLabel.setText("Size:         ");
		if (backgroundColor != null) {
			fileSizeLabel.setBackground(backgroundColor);
		}
		fileSizeLabel.setFont(labelFont);
		fileSizeLabel.pack();
		fileSizeLabel.setVisible(true);

		final Label fileEncodeLabel = new Label(insetComp, SWT.NONE);
		final Label fileEncodeText = new Label(insetComp, SWT.NONE);
		if (backgroundColor != null) {
			fileEncodeText.setBackground(backgroundColor);
		}
		fileEncodeLabel.setText("Encoding:         ");
		if (backgroundColor != null) {
			fileEncodeLabel.setBackground(backgroundColor);
		}
		fileEncodeLabel.setFont(labelFont);
		fileEncodeLabel.pack();
		fileEncodeLabel.setVisible(true);
		fileEncodeText.setText(file_encoding);

		// Groups digits in threes: 1234567 bytes shows as "1,234,567 bytes".
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");
		String e_size = myFormatter.format(file_size);
		fileSizeText.setText(e_size + " bytes");
		if (backgroundColor != null) {
			fileSizeText.setBackground(backgroundColor);
		}
		fileSizeText.setFont(font);
		fileSizeText.pack();
		fileSizeText.setVisible(true);

		// separator line
		final Label separator1 = new Label(insetComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.pack();
		separator1.setVisible(true);

		Label remoteFlagLabel = new Label(insetComp, SWT.NONE);
		Label remoteFlagText = new Label(insetComp, SWT.NONE);
		remoteFlagLabel.setText("Remote:");
		if (backgroundColor != null) {
			remoteFlagLabel.setBackground(backgroundColor);
		}
		remoteFlagLabel.setFont(labelFont);
		remoteFlagLabel.pack();
		remoteFlagLabel.setVisible(true);

		// Converts the flag with boolToColloquial, so true reads as "yes" and false as "no".
		remoteFlagText.setText(boolToColloquial(remoteFlag));

		if (backgroundColor != null) {
			remoteFlagText.setBackground(backgroundColor);
		}

		remoteFlagText.setFont(font);
		remoteFlagText.pack();
		remoteFlagText.setVisible(true);

		Label remoteLibraryLabel = new Label(insetComp, SWT.NONE);
		Label remoteLibraryText = new Label(insetComp, SWT.NONE);
		remoteLibraryLabel.setText("Remote Library:");
		if (backgroundColor != null) {
			remoteLibraryLabel.setBackground(backgroundColor);
		}
		remoteLibraryLabel.setFont(labelFont);
		remoteLibraryLabel.pack();
		remoteLibraryLabel.setVisible(true);

		// The library name is shown only when the node is remote; otherwise "N/A".
		if (remoteFlag == false) {
			remoteLibraryText.setText("N/A");
		} else {
			remoteLibraryText.setText(remoteLibrary);
		}

		if (backgroundColor != null) {
			remoteLibraryText.setBackground(backgroundColor);
		}

		remoteLibraryText.setFont(font);
		remoteLibraryText.pack();
		remoteLibraryText.setVisible(true);

		Label retrieveFlagLabel = new Label(insetComp, SWT.NONE);
		Label retrieveFlagText = new Label(insetComp, SWT.NONE);
		retrieveFlagLabel.setText("Retrieved:");
		if (backgroundColor != null) {
			retrieveFlagLabel.setBackground(backgroundColor);
		}
		retrieveFlagLabel.setFont(labelFont);
		retrieveFlagLabel.pack();
		retrieveFlagLabel.setVisible(true);
		retrieveFlagText.setText(boolToColloquial(retrieveFlag));
		if (backgroundColor != null) {
			retrieveFlagText.setBackground(backgroundColor);
		}
		retrieveFlagText.setFont(font);
		retrieveFlagText.pack();
		retrieveFlagText.setVisible(true);

		// separator line
		final Label separator2 = new Label(insetComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.pack();
		separator2.setVisible(true);

		final Label date_sequenceLabel = new Label(insetComp, SWT.NONE);
		final Label date_sequenceText = new Label(insetComp, SWT.NONE);
		date_sequenceLabel.setText("Sorted By:");
		if (backgroundColor != null) {
			date_sequenceLabel.setBackground(backgroundColor);
		}

		date_sequenceLabel.setFont(labelFont);

		date_sequenceLabel.pack();

		date_sequenceLabel.setVisible(true);

		// For a folder sorted by type with the date flag also set, this shows "Type", because
		// boolToSortBy checks type first.
		date_sequenceText.setText(boolToSortBy(dateSequence, typeSequence, sizeSequence));
		if (backgroundColor != null) {
			date_sequenceText.setBackground(backgroundColor);
		}
		date_sequenceText.setFont(font);
		date_sequenceText.pack();
		date_sequenceText.setVisible(true);

		final Label descending_orderLabel = new Label(insetComp, SWT.NONE);
		final Label descending_orderText = new Label(insetComp, SWT.NONE);
		descending_orderLabel.setText("Sorted In:");
		if (backgroundColor != null) {
			descending_orderLabel.setBackground(backgroundColor);
		}

		descending_orderLabel.setFont(labelFont);

		descending_orderLabel.pack();

		descending_orderLabel.setVisible(true);

		descending_orderText.setText(boolToSortOrder(descendingOrder));
		if (backgroundColor != null) {
			descending_orderText.setBackground(backgroundColor);
		}
		descending_orderText.setFont(font);
		descending_orderText.pack();
		descending_orderText.setVisible(true);

		// separator line
		final Label separator3 = new Label(insetComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator3.pack();
		separator3.setVisible(true);
		
		Label openedScreenLabel = new Label(insetComp, SWT.NONE);
		Label openedScreenText = new Label(insetComp, SWT.NONE);

		// The browser and editor rows carry real values only for XMLData; other nodes show "N/A"
		// with the row disabled, which greys it out.
		if (data instanceof XMLData) {
			openedScreenLabel.setText("Browser Opened:");
			openedScreenText.setText(boolToColloquial(openedScreen));
			openedScreenLabel.setEnabled(true);
			openedScreenText.setEnabled(true);
		} else {
			openedScreenLabel.setText("Browser Opened:");
			openedScreenText.setText("N/A");
			openedScreenLabel.setEnabled(false);
			openedScreenText.setEnabled(false);
		}

		if (backgroundColor != null) {
			openedScreenLabel.setBackground(backgroundColor);
		}
		openedScreenLabel.setFont(labelFont);
		openedScreenLabel.pack();
		openedScreenLabel.setVisible(true);

		if (backgroundColor != null) {
			openedScreenText.setBackground(backgroundColor);
		}
		openedScreenText.setFont(font);
		openedScreenText.pack();
		openedScreenText.setVisible(true);

		Label isOpenForEditLabel = new Label(insetComp, SWT.NONE);
		Label isOpenForEditText = new Label(insetComp, SWT.NONE);

		if (data instanceof XMLData) {
			Boolean isOpenForEdit = ((XMLData) data).getIsOpenForEdit();
			isOpenForEditLabel.setText("Editor Opened:");
			isOpenForEditText.setText(boolToColloquial(isOpenForEdit));
			isOpenForEditLabel.setEnabled(true);
			isOpenForEditText.setEnabled(true);
		} else {
			isOpenForEditLabel.setText("Editor Opened:");
			isOpenForEditText.setText("N/A");
			isOpenForEditLabel.setEnabled(false);
			isOpenForEditText.setEnabled(false);
		}

		if (backgroundColor != null) {
			isOpenForEditLabel.setBackground(backgroundColor);
		}
		isOpenForEditLabel.setFont(labelFont);
		isOpenForEditLabel.pack();
		isOpenForEditLabel.setVisible(true);

		if (backgroundColor != null) {
			isOpenForEditText.setBackground(backgroundColor);
		}
		isOpenForEditText.setFont(font);
		isOpenForEditText.pack();
		isOpenForEditText.setVisible(true);		
		
		FormData fileData = new FormData();
		fileData.top = new FormAttachment(0, 0);
		fileData.left = new FormAttachment(0, 0);
		fileNameLabel.setLayoutData(fileData);

		// Every value label is left-aligned with remoteLibraryText, the one value attached
		// directly to its caption. The value column therefore starts 10 pixels after the "Remote
		// Library:" caption.
		FormData fileTextData = new FormData();
		fileTextData.top = new FormAttachment(fileNameLabel, 0, SWT.TOP);
		fileTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		fileNameText.setLayoutData(fileTextData);

		FormData fullFilePathData = new FormData();
		fullFilePathData.top = new FormAttachment(fileNameLabel, 0);
		fullFilePathData.left = new FormAttachment(0, 0);
		fullFilePathLabel.setLayoutData(fullFilePathData);

		FormData fullFilePathTextData = new FormData();
		fullFilePathTextData.top = new FormAttachment(fullFilePathLabel, 0, SWT.TOP);
		fullFilePathTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		fullFilePathText.setLayoutData(fullFilePathTextData);

		FormData pathInTreeData = new FormData();
		pathInTreeData.top = new FormAttachment(fullFilePathLabel, 0);
		pathInTreeData.left = new FormAttachment(0, 0);
		pathInTreeLabel.setLayoutData(pathInTreeData);

		FormData pathInTreeTextData = new FormData();
		pathInTreeTextData.top = new FormAttachment(pathInTreeLabel, 0, SWT.TOP);
		pathInTreeTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		pathInTreeText.setLayoutData(pathInTreeTextData);

		FormData lastModifiedData = new FormData();
		lastModifiedData.top = new FormAttachment(pathInTreeLabel, 0);
		lastModifiedData.left = new FormAttachment(0, 0);
		lastModifiedLabel.setLayoutData(lastModifiedData);

		FormData lastModifiedTextData = new FormData();
		lastModifiedTextData.top = new FormAttachment(lastModifiedLabel, 0, SWT.TOP);
		lastModifiedTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		lastModifiedText.setLayoutData(lastModifiedTextData);

		// Directories insert the Files row between Last Modified and Size. For files, Size
		// attaches straight to Last Modified and the unplaced Files labels stay empty.
		if (file.isDirectory()) {
			FormData nfilesData = new FormData();
			nfilesData.top = new FormAttachment(lastModifiedLabel, 0);
			nfilesData.left = new FormAttachment(0, 0);
			nfilesLabel.setLayoutData(nfilesData);

			FormData nfilesTextData = new FormData();
			nfilesTextData.top = new FormAttachment(nfilesLabel, 0, SWT.TOP);
			nfilesTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
			nfilesText.setLayoutData(nfilesTextData);

			FormData fileSizeData = new FormData();
			fileSizeData.top = new FormAttachment(nfilesLabel, 0);
			fileSizeData.left = new FormAttachment(0, 0);
			fileSizeLabel.setLayoutData(fileSizeData);

			FormData fileSizeTextData = new FormData();
			fileSizeTextData.top = new FormAttachment(fileSizeLabel, 0, SWT.TOP);
			fileSizeTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
			fileSizeText.setLayoutData(fileSizeTextData);
		} else {
			FormData fileSizeData = new FormData();
			fileSizeData.top = new FormAttachment(lastModifiedLabel, 0);
			fileSizeData.left = new FormAttachment(0, 0);
			fileSizeLabel.setLayoutData(fileSizeData);

			FormData fileSizeTextData = new FormData();
			fileSizeTextData.top = new FormAttachment(fileSizeLabel, 0, SWT.TOP);
			fileSizeTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
			fileSizeText.setLayoutData(fileSizeTextData);
		}
		// add button to switch encoding
		final Button encodeButton = new Button(bottomComp, SWT.CENTER);
		// Lives in the button bar's left corner, opposite Close.
		encodeButton.setText("&Switch Encoding");
		encodeButton.setEnabled(true);

		FormData encodeButtonData = new FormData();
		encodeButtonData.top = new FormAttachment(0, 0);
		encodeButtonData.left = new FormAttachment(0, 0);

		encodeButton.setLayoutData(encodeButtonData);

		encodeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				Guilog.out_println("PropertiesDialog: selection listener encodingSelection entered file="
						+ data.getFullPath());

				// Builds a temporary default codeset for this path and shows the codeset dialog
				// with the warning and header options off.
				LocalDefaultCodeset tempDefaultCodeset = new LocalDefaultCodeset(pShell,"temp",data.getFullPath());
				boolean warning = false;
				boolean let_header = false;
				LocalCodesetDialog localDialog = new LocalCodesetDialog(pShell,tempDefaultCodeset,warning,let_header);

				boolean autoclose = true;

				// A non-null result means the user confirmed a choice. The file is then
				// re-detected from its full path and the Encoding row is updated in place without
				// rebuilding the dialog.
				if (localDialog.open(autoclose) != null) {
					// reconstruct the file object from the data object and detect the encoding again
					localCodeset = new LocalFilesCodeset(pShell, new File(data.getFullPath()));

					String encoding = localCodeset.getFileCredentials().LCL_codeset_name; // name of encode format
					String encodingCredentials = localCodeset.getFileCredentials().LCL_codeset_credentials; // if the system got certainties or just a prediction
					file_encoding = encoding + " " + encodingCredentials;

					// needed to reset encoding
					fileEncodeText.setText(file_encoding);

				}
			}
		});

		// Checks the node's full path rather than the File from getFile, so the button hides only
		// when that path is a directory on disk.
		File fileOrDirectory = new File(data.getFullPath());

		// change encoding button is only visible for files
		boolean isDir = fileOrDirectory.isDirectory();

		if (isDir == true) {
			encodeButton.setEnabled(false);
			encodeButton.setVisible(false);
		}

		// The Encoding row follows Size in both layouts because fileSizeLabel is placed in either
		// branch above.
		FormData fileEncodeData = new FormData();
		fileEncodeData.top = new FormAttachment(fileSizeLabel, 0);
		fileEncodeData.left = new FormAttachment(0, 0);
		fileEncodeLabel.setLayoutData(fileEncodeData);

		FormData fileEncodeTextData = new FormData();
		fileEncodeTextData.top = new FormAttachment(fileEncodeLabel, 0, SWT.TOP);
		fileEncodeTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		fileEncodeText.setLayoutData(fileEncodeTextData);

		FormData separator1Data = new FormData();
		separator1Data.top = new FormAttachment(fileEncodeLabel, 0);
		separator1Data.left = new FormAttachment(0, 0);
		separator1Data.right = new FormAttachment(100, 0);
		separator1.setLayoutData(separator1Data);

		FormData remoteFlagData = new FormData();
		remoteFlagData.top = new FormAttachment(separator1, 0);
		remoteFlagData.left = new FormAttachment(0, 0);
		remoteFlagLabel.setLayoutData(remoteFlagData);

		FormData remoteFlagTextData = new FormData();
		remoteFlagTextData.top = new FormAttachment(remoteFlagLabel, 0, SWT.TOP);
		remoteFlagTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		remoteFlagText.setLayoutData(remoteFlagTextData);

		FormData remoteLibraryData = new FormData();
		remoteLibraryData.top = new FormAttachment(remoteFlagLabel, 0);
		remoteLibraryData.left = new FormAttachment(0, 0);
		remoteLibraryLabel.setLayoutData(remoteLibraryData);

		FormData remoteLibraryTextData = new FormData();
		remoteLibraryTextData.top = new FormAttachment(remoteLibraryLabel, 0, SWT.TOP);
		// The only value placed relative to its own caption; all other values copy its left edge,
		// so changing this offset moves the whole value column.
		remoteLibraryTextData.left = new FormAttachment(remoteLibraryLabel, 10);
		remoteLibraryText.setLayoutData(remoteLibraryTextData);

		FormData retrieveFlagData = new FormData();
		retrieveFlagData.top = new FormAttachment(remoteLibraryLabel, 0);
		retrieveFlagData.left = new FormAttachment(0, 0);
		retrieveFlagLabel.setLayoutData(retrieveFlagData);

		FormData retrieveFlagTextData = new FormData();
		retrieveFlagTextData.top = new FormAttachment(retrieveFlagLabel, 0, SWT.TOP);
		retrieveFlagTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		retrieveFlagText.setLayoutData(retrieveFlagTextData);

		FormData separator2Data = new FormData();
		separator2Data.top = new FormAttachment(retrieveFlagLabel, 0);
		separator2Data.left = new FormAttachment(0, 0);
		separator2Data.right = new FormAttachment(100, 0);
		separator2.setLayoutData(separator2Data);

		FormData date_sequenceData = new FormData();
		date_sequenceData.top = new FormAttachment(separator2, 0);
		date_sequenceData.left = new FormAttachment(0, 0);
		date_sequenceLabel.setLayoutData(date_sequenceData);

		FormData date_sequenceTextData = new FormData();
		date_sequenceTextData.top = new FormAttachment(date_sequenceLabel, 0, SWT.TOP);
		date_sequenceTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		date_sequenceText.setLayoutData(date_sequenceTextData);

		FormData descending_orderData = new FormData();
		descending_orderData.top = new FormAttachment(date_sequenceLabel, 0);
		descending_orderData.left = new FormAttachment(0, 0);
		descending_orderLabel.setLayoutData(descending_orderData);

		FormData descending_orderTextData = new FormData();
		descending_orderTextData.top = new FormAttachment(descending_orderLabel, 0, SWT.TOP);
		descending_orderTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		descending_orderText.setLayoutData(descending_orderTextData);

		FormData separator3Data = new FormData();
		separator3Data.top = new FormAttachment(descending_orderLabel, 0);
		separator3Data.left = new FormAttachment(0, 0);
		separator3Data.right = new FormAttachment(100, 0);
		separator3.setLayoutData(separator3Data);
		
		FormData openedScreenData = new FormData();
		openedScreenData.top = new FormAttachment(separator3, 0);
		openedScreenData.left = new FormAttachment(0, 0);
		openedScreenLabel.setLayoutData(openedScreenData);		

		FormData openedScreenTextData = new FormData();
		openedScreenTextData.top = new FormAttachment(openedScreenLabel, 0, SWT.TOP);
		openedScreenTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		openedScreenText.setLayoutData(openedScreenTextData);		

		FormData isOpenForEditData = new FormData();
		isOpenForEditData.top = new FormAttachment(openedScreenLabel, 0);
		isOpenForEditData.left = new FormAttachment(0, 0);
		isOpenForEditLabel.setLayoutData(isOpenForEditData);		
		
		FormData isOpenForEditTextData = new FormData();
		isOpenForEditTextData.top = new FormAttachment(isOpenForEditLabel, 0, SWT.TOP);
		isOpenForEditTextData.left = new FormAttachment(remoteLibraryText, 0, SWT.LEFT);
		isOpenForEditText.setLayoutData(isOpenForEditTextData);		
		
		// The content and its minimum size are set after all rows have layout data, so computeSize
		// measures the finished stack. Shrinking below this size brings up the scroll bars.
		sc1.setContent(insetComp);
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// The GC is used only to read font metrics and is disposed at once.
		GC gc = new GC(pShell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("PropertiesDialog: average font width: " + fontWidth);

		int fontHeight = fm.getHeight();
		Guilog.out_println("PropertiesDialog: font height: " + fontHeight);

		// make following line longer if interested in long directory names
		int defWidth = 80;
		// Asks for the path caption's size with a width hint of 80 average characters; with a
		// 7-pixel average that hint is 560 pixels.
		Point maxLabelSize = fullFilePathLabel.computeSize(defWidth * fontWidth, fontHeight);

		boolean changed = true;
		// Adds both layouts' margins on each side: for a 560-pixel label, 560 + 2*15 + 2*10 = 610.
		int shellWidth = maxLabelSize.x + 2 * layout.marginWidth + 2 * insetCompLayout.marginWidth;

		Point prefSize = pShell.computeSize(shellWidth, SWT.DEFAULT, changed);

		// computeTrim turns the preferred client size into outer bounds, placing the shell at
		// x=50, y=100 with the window decorations included.
		Rectangle shellClientArea = pShell.computeTrim(50, 100, prefSize.x, prefSize.y);
		pShell.setBounds(shellClientArea);

		insetComp.pack();
		insetComp.layout();
		pShell.layout(true);

		// The label fonts were created by this dialog and must be freed by it; disposing on shell
		// close covers the Close button and any other way the shell is closed.
		pShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
				labelFont.dispose();
			}
		});

		return true;
	}

	/*
	 * This method receives boolean as argument and return a Colloquial String
	 * method that converts boolean to string
	 */
	private String boolToColloquial(Boolean value) {
		// Unboxes the argument, so a null Boolean throws a NullPointerException instead of
		// returning a string.
		if (value) {
			return "yes";
		} else {
			return "no";
		}
	}

	/*
	 * This method receive boolean as argument and return a Colloquial String
	 */
	private String boolToSortBy(Boolean date_sequence, Boolean type_sequence, Boolean size_sequence) {
		// Checks type first, then size, then date; with none set it reports "Name". For example,
		// size and date both true gives "Size". Any node that is not FolderData gets "N/A"
		// whatever the arguments.
		if (data instanceof FolderData) {
			if (type_sequence) {
				return "Type";
			} else if (size_sequence) {
				return "Size";
			} else if (!date_sequence) { // default is name sequence
				return "Name";
			} else {
				return "Date";
			}
		} else {
			return "N/A";
		}
	}

	/*
	 * This method receive boolean as argument and return a Colloquial String to
	 * sort
	 */
	private String boolToSortOrder(Boolean value) {
		// True means descending, false ascending; nodes that are not FolderData get "N/A" without
		// reading the argument.
		if (data instanceof FolderData) {
			if (value) {
				return "Descending Order";
			} else {
				return "Ascending Order";
			}
		} else {
			return "N/A";
		}
	}

	/*
	 * This method compute the size of a directory
	 */
	public long recursiveSizeDir(File dir) {
		// Adds every nested file's length into the file_size field and returns that field, so the
		// caller must zero file_size first. Otherwise the total includes whatever was there
		// before. A folder holding a 100-byte file and a subfolder with a 50-byte file returns
		// 150.
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// An unreadable directory contributes nothing; at the top level that leaves file_size
			// as it was.
			if (files == null) {
				return 0; // directory could not be listed
			}
			for (int i = 0; i < files.length; i++) {
				// Recursive call if it's a directory
				if (files[i].isDirectory()) {
					// The return value is dropped because the recursive call has already added its
					// files into the shared field.
					recursiveSizeDir(files[i]);
				} else {
					// Sum the file size in bytes
					file_size += files[i].length();
				}
			}
		}
		return file_size;
	}

	/**
	 * cancels selection of the Properties dialog.
	 */
	@Override
	public void cancelSelected() {
	}

	/**
	 * main method used to this class testing.<br>
	 * 
	 * opens an empty shell and runs the event loop
	 * @param args
	 *            not used.
	 */
	public static void main(String[] args) {
		// Opens only an empty 800x800 shell and runs its event loop; no PropertiesDlg is created
		// here.
		Display display = new Display();
		Shell shell = new Shell(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

		Guilog.out_println("printing new shell");

		shell.setSize(800, 800);

		// Start of event loop
		while (!shell.isDisposed()) {
			// Sleeps until the next event whenever no event is pending, so the loop does not spin
			// while the shell is open.
			if (!display.readAndDispatch())
				display.sleep();
		}

	}
}
