package screens;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import keys.KeyData;

import menus.FVPopUp;
import menus.FVPopUpComp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import panels.FileViewerPanel;

import miraTro.Guilog;

import printer.PrintHex;

import run.BringToFront;
import run.Install;
import run.ParseEztString;
import run.SetKeyValueEditFlag;
import run.SmartResource;
import run.TroubleWidget;

import subShell.OpenEditPrg;
import subShell.ShellEditPrg;

import treeData.PrgSecData;
import treeData.TreeData;

import brinoLin.StateMemo;
import brinoLin.UndoCommands;

import validation.ErrorObj;
import validation.ValDebugConflict;
import validation.ValMergeList;
import validation.Validation;

/**
 * Key/value editor for one program section, laid out as a three-column grid (star, key, value).
 * Rows are found again by widget identity or by the key label's text, never by index, because
 * redrawScreen disposes and rebuilds every row.
 */
public class PrgSecScreen extends Screen {
	/**
	 * The first three entries are always the column header row and two separator rows; data rows
	 * follow in the order they were drawn.
	 */
	private LinkedList<ScreenRow> screenRowList = null; // One entry per ScreenRow
	private LinkedList<InitialValue> initValue = null;
	@SuppressWarnings("unused")
	private PrgSecScreen prgSecScreen = this;
	private PrgSecData prgData = null;
	private UndoCommands undoCommands = null;
	private Display display = null;
	private ErrorObj eo = null;
	private Validation[] val = null;
	private String filePath;

	// vars initialized from the data of this class's treeItem
	public boolean edit_flag; // true if the screen can be altered, modified

	// Values initialized: by constructor
	private FontMetrics fontMetrics; // used to determine width of first star
									// widget
	private int lheight; // the height of the key/value line
	final Image image; // The image for the caret overwrite mode.
	/**
	 * Target of setItemFocus and setItemColor. Many methods reset lastBox and lastRow to null and
	 * then point them at the row they act on, so the order of those calls matters.
	 */
	private StyledText lastBox = null;
	private ScreenRow lastRow = null;
	/**
	 * Used only as the initial capacity of new key/value vectors, which grow past it as needed.
	 */
	private int listLimit = 16;
	/**
	 * Set when a TAB or a read-only key release is handled, so that the next focus loss skips
	 * validation once; dotextFocusLost clears it.
	 */
	private boolean tab_flag = false;

	private boolean left = false;
	private boolean right = false;
	private boolean middle = false;
	private int no_clicks = 0;
	private boolean doubleClick = false;
	private Caret caret;
	private Point boxOffset;
	private Point cursorLocation;
	private GridLayout grid;
	private FVPopUpComp popUpComp;
	final Image err_image = new Image(Display.getCurrent(),
			Install.imagesDir.getPath() + File.separator
					+ "ctab_error_icon.bmp");
	final Image no_err_image = new Image(Display.getCurrent(),
			Install.imagesDir.getPath() + File.separator
					+ "ctab_no_error_icon.bmp");
	Color h_foreground;
	Color h_background;
	Color l_foreground;
	Color l_background;
	Color s_foreground;
	Color s_background;
	Color box_foreground;
	Color box_background;
	private boolean modifyFlag;
	private MyRows myRows = null;
	/**
	 * Decides whether drawToolTip actually shows a tip. It is kept false while rows are rebuilt,
	 * so that validating each new row sets its tip up without popping it up.
	 */
	private boolean showToolTip = false;
	private ToolTip activeTip = null;

	/**
	 * Creates the key/value screen for a program section.
	 * 
	 * @param box
	 *            the tab folder holding the screen
	 * @param treeData
	 * @param shell
	 */
	public PrgSecScreen(CTabFolder box, TreeData treeData, Shell shell) {
		super(box, treeData, shell);

		this.display = shell.getDisplay();
		box.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		Guilog.out_println("PrgSecScreen::Constructor enter item="
				+ getTreeData().getTreeItem());

		// we will mark the caret location so need be focused on
		getScrolledComp().setShowFocusedControl(true);
		getScrolledComp().setRedraw(true);

		// we need a GC to get the line height font, etc.
		Shell metricsShell = new Shell();
		GC gc = new GC(metricsShell);
		// The font metrics set the star column width and the tool tip offset.
		fontMetrics = gc.getFontMetrics();
		gc.dispose();
		metricsShell.dispose();

		// Create an image to display in the overwrite caret.
		image = new Image(display, 8, 20);
		// An 8x20 blue XOR image used as the caret in every value box.
		GC gcx = new GC(image);
		gcx.setXORMode(true);
		gcx.setBackground(display.getSystemColor(SWT.COLOR_BLUE));
		gcx.fillRectangle(0, 0, 8, 20);
		gcx.dispose();

		// release the caret and tab icon images together with the screen
		getClientComp().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
				err_image.dispose();
				no_err_image.dispose();
			}
		});

		screenRowList = new LinkedList<ScreenRow>();
		initValue = new LinkedList<InitialValue>();
		filePath = getTreeData().getFullPath();
		Guilog.out_println("PrgSecScreen:: a filePath=" + filePath);
		boolean loop_end = false;
		String save_path = "";
		// Walks up the path until it ends in ".EZX" (any case). The loop also stops when
		// inputPathDrop returns the path unchanged, or when the path is four characters or fewer;
		// without those checks it could spin forever.
		while (filePath.length() > 4 && loop_end == false) {
			save_path = filePath.toString();
			if (filePath.toString().toUpperCase().endsWith(".EZX")) {
				loop_end = true;
			} else {
				filePath = Install.inputPathDrop(filePath);
				if (filePath.equals(save_path)) {
					loop_end = true;
				}
			}
		}
		Guilog.out_println("PrgSecScreen:: b filePath=" + filePath);
		edit_flag = SetKeyValueEditFlag.setBoolean(treeData);

		// Only PrgSecData supplies the key/value list, the key definitions and the undo log that
		// the rest of this class uses.
		if (treeData instanceof PrgSecData) {
			prgData = (PrgSecData) treeData;
			undoCommands = prgData.getUndoLog();
		} else {
			prgData = null;
			undoCommands = null;
		}
		OpenEditPrg openEditPrg = (OpenEditPrg) prgData.getItemShell();
		ShellEditPrg shellEditPrg = openEditPrg.getShellEditPrg();
		popUpComp = new FVPopUpComp(shell, this, shellEditPrg.getEditor());

		// create the grid defining the placement of widgets
		grid = new GridLayout(3, false);
		grid.marginLeft = 10;
		grid.marginRight = 30;
		grid.marginHeight = 25;
		grid.horizontalSpacing = 10;
		grid.verticalSpacing = 10;

		// Every row adds exactly three widgets in star, key, value order. Creating them in any
		// other order shifts all later cells into the wrong column.
		getClientComp().setLayout(grid);
		Guilog.out_println("PrgSecScreen::Constructor exit");
	}

	/**
	 * Based on the properties of this screens treeData, draw a GUI that permits
	 * the user to view/modify/update the properties
	 */
	@Override
	public void drawScreen() {
		Guilog.out_println(" ");
		Guilog.out_println("PrgSecScreen::drawScreen() begin item="
				+ prgData.getTreeItem());
		h_foreground = shell.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
		h_background = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		l_foreground = shell.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		l_background = shell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
		s_foreground = shell.getDisplay().getSystemColor(SWT.COLOR_MAGENTA);
		s_background = h_background;
		box_foreground = shell.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		box_background = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// create a font for the column headers
		SmartResource<Font> srFont1 = new SmartResource<Font>(new Font(shell
				.getDisplay(), "", 15, SWT.BOLD | SWT.ITALIC));
		// Each header label disposes its own wrapper when the label is disposed.
		SmartResource<Font> srFont2 = new SmartResource<Font>(srFont1);

		/*
		 * Create the three column headers: <*> Key Values
		 */
		// 1) create a blank label for the stars column header
		Label starHeader = new Label(getClientComp(), SWT.NONE);
		starHeader.setLayoutData(getStarHGridData());
		starHeader.setForeground(h_foreground);
		starHeader.setBackground(h_background);
		starHeader.setText(" ");

		// Create the label with the column header name such as Key, Values, etc
		Label leftHeader = new Label(getClientComp(), SWT.NONE);
		leftHeader.setLayoutData(getHeaderGridData());
		leftHeader.setFont(srFont1.getResource());
		leftHeader.setForeground(h_foreground);
		leftHeader.setBackground(h_background);
		leftHeader.setText("Key");

		// create the value column header label
		Label rightHeader = new Label(getClientComp(), SWT.NONE);
		rightHeader.setLayoutData(getHeaderGridData());
		rightHeader.setFont(srFont2.getResource());
		rightHeader.setForeground(h_foreground);
		rightHeader.setBackground(h_background);
		rightHeader.setText("Values");

		// The header row is the only row given a null popup, and syncScreenWidgets relies on that
		// to skip it.
		ScreenRow row = new ScreenRow(starHeader, leftHeader, rightHeader);
		row.setPopUp(null);
		screenRowList.add(row);

		// if a tab is closed, dispose of the Font
		leftHeader.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				srFont1.dispose();
			}
		});
		// if a tab is closed, dispose of the Font
		rightHeader.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				srFont2.dispose();
			}
		});

		// separator1 (used in GridLayout)
		Label starSep1 = new Label(getClientComp(), SWT.SEPARATOR
				| SWT.HORIZONTAL);
		starSep1.setLayoutData(getStarHGridData());
		starSep1.setForeground(s_foreground);
		starSep1.setBackground(s_background);
		// Hidden, but still occupying the star cell so the grid keeps three cells per row.
		starSep1.setVisible(false);
		starSep1.setText(" ");

		// separator2
		Label leftSep = new Label(getClientComp(), SWT.SEPARATOR
				| SWT.HORIZONTAL);
		leftSep.setLayoutData(getSepGridData());

		// separator3
		Label rightSep = new Label(getClientComp(), SWT.SEPARATOR
				| SWT.HORIZONTAL);
		rightSep.setLayoutData(getSepGridData());

		// save the 1st separator (used in GridLayout)
		ScreenRow row1 = new ScreenRow(starSep1, leftSep, rightSep);

		// make room in the row collection
		screenRowList.add(row1);

		// separator1
		Label starSep2 = new Label(getClientComp(), SWT.SEPARATOR
				| SWT.HORIZONTAL);
		starSep2.setLayoutData(getStarSGridData());
		starSep2.setForeground(s_foreground);
		starSep2.setBackground(s_background);
		starSep2.setVisible(false);
		starSep2.setText(" ");

		// separator2
		leftSep = new Label(getClientComp(), SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSep.setLayoutData(getSepGridData());

		// separator3
		rightSep = new Label(getClientComp(), SWT.SEPARATOR | SWT.HORIZONTAL);
		rightSep.setLayoutData(getSepGridData());

		// save the 2nd separator (used in GridLayout)
		ScreenRow row2 = new ScreenRow(starSep2, leftSep, rightSep);

		// make room in the row collection
		screenRowList.add(row2);

		if (getTreeData() instanceof PrgSecData) {
			Guilog
					.out_println("PrgSecScreen::drawScreen: instance of PrgSecData item="
							+ prgData.getTreeItem());

			// **********************************************************
			// regular Key/Value pair processing follows
			// **********************************************************
			LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();

			// On an empty list this returns before the tab is selected and before showToolTip is
			// set, so only the header and separator rows exist.
			if (keyValueLL.isEmpty()) {
				return;
			} else if (keyValueLL.listIterator(0) == null) {
				return;
			} else if (prgData.getKeyDataLL() == null) {
				return;
			}

			ListIterator<Vector> keyValueLL_iter = keyValueLL.listIterator(0);
			// step through each key position in the EZL / EZT file
			while (keyValueLL_iter.hasNext()) {
				// Element 0 is the key and elements 1 and up are its values; for example [KEY, a,
				// b].
				Vector<String> v = keyValueLL_iter.next();

				ListIterator<KeyData> keys_iter = prgData.getKeyDataLL()
						.listIterator(0);
				boolean reachedKey = false;
				// Keys match case-insensitively and only the first matching KeyData draws a row. A
				// vector whose key has no KeyData gets no row at all.
				while (keys_iter.hasNext() && !reachedKey) {
					KeyData kd = keys_iter.next();
					if (kd.getKey().equalsIgnoreCase(v.elementAt(0))) {
						Guilog.out_println("PrgSecScreen::drawScreen: called for kd key=" + kd.getKey());
						drawRow(kd, v);
						reachedKey = true;
					}
				}
			}
			// re-enable drawing of every row
			ListIterator<ScreenRow> screenRowListIter = screenRowList
					.listIterator(0);
			// drawRow leaves the key label and value box with drawing turned off; this turns it
			// back on once every row exists.
			while (screenRowListIter.hasNext()) {
				screenRowListIter.next().setRedraw(true);
			}
		}

		// select the tab item so the "*" gets displayed correctly
		CTabItem tabItem = getTabItem();
		getFolder().setSelection(tabItem);

		Guilog.out_println("PrgSecScreen::drawScreen() end");
		// Tips stay suppressed until every row is drawn, and the focus validation done in drawRow
		// runs while they are suppressed.
		showToolTip = true;
	}

	@Override
	public void redrawScreen() {
		// dispose of all row widgets, by row
		ListIterator<ScreenRow> screenRowListIter = screenRowList
				.listIterator(0);
		while (screenRowListIter.hasNext()) {
			ScreenRow row = screenRowListIter.next();
			row.dispose();
		}

		// clear the list of remaining header entries
		// note: dispose removes widget, not list entry
		screenRowList.clear();
		// Rows are rebuilt from keyValueLL, so any text not yet stored by updateEventBox is lost
		// here.
		showToolTip = false;
		drawScreen();
		showToolTip = true;
	}

	/**
	 * Create the GridData for the 2nd column left side boxes and labels
	 * 
	 * @return
	 */
	private GridData getLGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.TOP;
		// grabs up extra space
		gridData.minimumWidth = -1;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for the 1st (star) column left side boxes and labels
	 * 
	 * @return
	 */
	private GridData getStarLGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.TOP;
		// About one average character plus 2 px, e.g. 7 + 2 = 9 px, enough for the "*" marker.
		gridData.widthHint = fontMetrics.getAverageCharWidth() + 2;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for the 1st formatting header writing
	 * 
	 * @return
	 */
	private GridData getHeaderGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.LEFT;
		gridData.verticalAlignment = SWT.CENTER;
		// grabs up extra space
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for each row separator
	 * 
	 * @return
	 */
	private GridData getSepGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.BOTTOM;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for each row 1st <*> column separator.
	 * 
	 * @return
	 */
	private GridData getStarSGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.FILL;
		gridData.widthHint = fontMetrics.getAverageCharWidth() + 2;
		gridData.verticalAlignment = SWT.BOTTOM;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for the 1st (star) column header
	 * 
	 * @return
	 */
	private GridData getStarHGridData() {

		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;

		gridData.horizontalAlignment = SWT.LEFT;
		gridData.widthHint = fontMetrics.getAverageCharWidth() + 2;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Create the GridData for a separator spanning two columns
	 * 
	 * @return
	 */
	private GridData getLineSepGridData() {

		// set horizontalSpan to use two columns
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;

		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.BOTTOM;
		// grabs up extra space
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		return (gridData);
	}

	/**
	 * Add the key/value pair to the screen.
	 * 
	 * @param kd
	 * @param v
	 */
	public void drawRow(KeyData kd, Vector<String> v) {
		Label starLabel = new Label(getClientComp(), SWT.NONE);
		starLabel.setLayoutData(getStarLGridData());
		starLabel.setForeground(s_foreground);
		starLabel.setBackground(s_background);
		Label keyLabel = new Label(getClientComp(), SWT.BORDER);
		keyLabel.setLayoutData(getLGridData());
		// Placeholder of 24 wide characters. The scroll area's minimum size is computed while it
		// is still shown, so the key column is sized for that width; the real key replaces it
		// afterwards.
		keyLabel.setText("WWWWWWWWWWWWWWWWWWWWWWWW");
		starLabel.setText(" ");
		keyLabel.setRedraw(false);
		ScreenRow row = new ScreenRow(starLabel, keyLabel);
		StyledText box = null;
		String widgetType = kd.getWidgetType();
		// Cleared first so that, if the widget type is rejected below, no box from an earlier row
		// stays as the focus target.
		lastBox = null;
		lastRow = null;

		// we need a popUp for this row's key in case it is needed
		FVPopUp popUp = new FVPopUp(shell, this, row);
		row.setPopUp(popUp); // popUp is needed by row or used to sync
		keyLabel.setMenu(popUp.getMenu());

		// list and text are the only widget types allowed
		if (widgetType.equalsIgnoreCase("text")
				|| widgetType.equalsIgnoreCase("list")) {
		} else {
			TroubleWidget
					.open("PrgSecScreen:drawRow: Internal error, widget is not of 'text' or 'list' type");
			starLabel.dispose();
			keyLabel.dispose();
			return;
		}

		// create box, the right, of its label
		if (widgetType.equalsIgnoreCase("text")) {
			box = new StyledText(getClientComp(), SWT.BORDER);
		} else {
			// List values are edited one per line, so the box is multi-line with a vertical scroll
			// bar.
			box = new StyledText(getClientComp(), SWT.MULTI | SWT.BORDER
					| SWT.V_SCROLL);
		}
		lastBox = box;
		lastRow = row;

		box.setTabs(0); // do not use tab expansion
		box.setMenu(popUp.getMenu()); // both value and key will use menu

		lheight = box.getLineHeight();
		box.setEditable(edit_flag); // allow update
		box.setLayoutData(getLGridData());

		row.addValueWidget(box);
		row.setData(kd);

		// locate the box offset
		boxOffset = box.getLocationAtOffset(0);

		// Form the text for display in the box, one value per line
		String myText = "";
		// Values 1 and up are trimmed and joined with "\n", e.g. [KEY, " a", "b "] gives "a\nb".
		for (int i = 1; i < v.size(); i++) {
			myText = myText + v.elementAt(i).trim();
			if ((i + 1) < v.size()) {
				myText += "\n"; // EOL needed by listener
			}
		}

		if (v.size() > 1) {
			box.setText(myText);
		} else {
			// A key with no values shows the literal text "novalue".
			box.setText("novalue");
		}
		box.setForeground(box_foreground);
		box.setBackground(box_background);
		// The initial value is recorded only the first time a key is drawn. Later redraws reuse
		// it, so the changed-value colour compares against the value as it first appeared.
		String temp_value = getInitValue(kd.getKey());
		if (temp_value == null) {
			setInitValue(kd.getKey(), box.getText());
			temp_value = box.getText();
		}
		row.setInitValue(temp_value);

		caret = new Caret(box, SWT.NONE);
		caret.setLocation(0, 0);
		caret.setImage(image);
		box.setCaret(caret);
		// drawScreen turns drawing back on for every row after all rows are added.
		box.setRedraw(false);

		ToolTip tip = new ToolTip(shell, SWT.BALLOON);
		row.setToolTip(tip);

		addListeners(row, kd, tip, starLabel, keyLabel, box);

		// save the new row and display it
		screenRowList.add(row);
		setItemColor(row, 1);
		// Grows the scrolled area so that the new row can be scrolled into view.
		getScrolledComp().setMinSize(getClientComp().computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		keyLabel.setText(v.elementAt(0));
		keyLabel.setForeground(l_foreground);
		keyLabel.setBackground(l_background);
		getClientComp().layout();

		// record the time of this update
		prgData.setTimeLastUpdate();
		
		Guilog.out_println("PrgSecScreen:drawRow: before dotextFocusGained row="+row.getData().getKey());
		// Validates the new row at once so its error state, and the star set by
		// setCtabErrorSignal, are right from the start.
		dotextFocusGained(row, (StyledText) row.getValueWidget(), row
					.getToolTip(), row.getData());
		Guilog.out_println("PrgSecScreen:drawRow: after  dotextFocusGained row="+row.getData().getKey());

	}

	/**
	 * add all the widget listeners to the given box
	 * 
	 * @param row
	 * @param kd
	 * @param tip
	 * @param starLabel
	 * @param keyLabel
	 * @param box
	 */
	public void addListeners(final ScreenRow row, final KeyData kd,
			final ToolTip tip, final Label starLabel, final Label keyLabel,
			final StyledText box) {

		// stop the tab from moving the focus away
		box.addVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent e) {
				Guilog
						.out_println("PrgSecScreen:box.VerifyKeyListener: enter "
								+ e.toString());
				doVerifyKey(e, box);
			}
		});

		box.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Guilog.out_println("PrgSecScreen:box.addModifyListener: enter "
						+ e.toString());
				// The row is looked up again from the current list on every event. This also
				// overwrites the shared myRows field.
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				row.setCaret_offset(box.getCaretOffset());
				if (row != null) {
					dotextModifyText(e, row, (StyledText) row.getValueWidget(),
							row.getToolTip(), row.getData());
				}
			}
		});

		box.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				Guilog
						.out_println("PrgSecScreen:box.addKeyListener:keyPressed: enter "
								+ e.toString());
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				row.setCaret_offset(box.getCaretOffset());
				if (row != null) {
					dotextKeyPressed(e, row, (StyledText) row.getValueWidget(),
							row.getToolTip(), row.getData());
				}
			}
			public void keyReleased(KeyEvent e) {
				Guilog
						.out_println("PrgSecScreen:box.addKeyListener:keyReleased: enter "
								+ e.toString());
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				row.setCaret_offset(box.getCaretOffset());
				if (row != null) {
					dotextKeyReleased(e, row, (StyledText) row.getValueWidget(),
							row.getToolTip(), row.getData());
				}

				Guilog
						.out_println("PrgSecScreen:box.addKeyListener:keyReleased: exit "
								+ e.toString());
			}
		});

		box.addFocusListener(new FocusListener() {
			// when gaining focus, reset <*> state
			public void focusGained(FocusEvent e) {
				Guilog
						.out_println("PrgSecScreen::box.addFocusListener: focusGained: entered listener "
								+ e.toString());
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				if (row != null) {
					showToolTip=true;
					dotextFocusGained(row, (StyledText) row.getValueWidget(),
							row.getToolTip(), row.getData());
					showToolTip=true;

				}
			}
			// when losing focus, update <*> state
			public void focusLost(FocusEvent e) {
				Guilog
						.out_println("PrgSecScreen::box.addFocusListener: focusLost: entered listener "
								+ e.toString());
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				if (row != null) {
					// Tips are suppressed while the focus-loss validation runs and re-enabled
					// afterwards.
					showToolTip=false;
					dotextFocusLost(row, (StyledText) row.getValueWidget(),
							row.getToolTip(), row.getData());
					showToolTip=true;
				}
			}
		});

		// for the row's box object
		box.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				Guilog
						.out_println("PrgSecScreen::box.addMouseListener: mouseDoubleClick: entered "
								+ mouseEvent.toString());
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
			}

			public void mouseDown(MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);

				Guilog
						.out_println("PrgSecScreen::box.addMouseListener::mouseDown:: ENTER"
								+ " Left=" + left + " right=" + right + " "
								+ mouseEvent.toString());
				if ((left || right) 
						) { // out of focus event, need row
					myRows = locateBoxWidgetRow(box);
					ScreenRow row = myRows.current;

					row.setCaret_offset(box.getCaretOffset());

				}
			}

			public void mouseUp(MouseEvent mouseEvent) {
				Guilog.out_println("PrgSecScreen::box.addMouseListener::mouseUp:: ENTER" + " Left=" + left
						+ " right=" + right + " " + mouseEvent.toString());
				setMouseClicked(mouseEvent);
				if ((left) || (right)) { // out of focus event, need row
					myRows = locateBoxWidgetRow(box);
					ScreenRow row = myRows.current;

					row.setCaret_offset(box.getCaretOffset());

				
				}
			}

			// used on mouseDown and mouseUp to set state
			public void setMouseClicked(MouseEvent i_mouseEvent) {
				MouseEvent mouseEvent = i_mouseEvent;
				// Buttons 1, 2 and 3 are left, middle and right; a count above 1 is a double
				// click. These flags are shared by every row's listeners.
				left = (mouseEvent.button == 1);
				middle = (mouseEvent.button == 2);
				right = (mouseEvent.button == 3);
				no_clicks = mouseEvent.count;
				doubleClick = (no_clicks > 1);
			}
		});

		// when the cursor moves into or out of the text box, hide the error
		box.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				// if tool tip already exists, hide it
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					// A tip is shown on hovering the key or star label, and hidden again when the
					// pointer enters or leaves the value box.
					row.getToolTip().setVisible(false);
				}
			}

			public void mouseExit(MouseEvent e) {
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
				// if tool tip already exists, hide it
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					row.getToolTip().setVisible(false);
				}
			}
		});

		// key label: a single click selects the matching defaults node
		keyLabel.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
				myRows = locateBoxWidgetRow(box);
				ScreenRow row = myRows.current;
			}

			public void mouseDown(MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
				if ((left || right) ) {
					myRows = locateBoxWidgetRow(box);
					ScreenRow row = myRows.current;
					
					// click count will be zero with the popup menu,
					// 1 if not.
					if (no_clicks == 1) {
						focusOnDefault(row);
					}


				}
			}

			public void mouseUp(MouseEvent mouseEvent) {
				setMouseClicked(mouseEvent);
				if ((left || right) ) {
					myRows = locateBoxWidgetRow(box);
					ScreenRow row = myRows.current;

				}
			}

			// used on mouseDown and mouseUp to set state
			public void setMouseClicked(MouseEvent i_mouseEvent) {
				MouseEvent mouseEvent = i_mouseEvent;
				left = (mouseEvent.button == 1);
				middle = (mouseEvent.button == 2);
				right = (mouseEvent.button == 3);
				no_clicks = mouseEvent.count;
				doubleClick = (no_clicks > 1);
			}
		});

		// when the cursor moves into the key label, display the error
		keyLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				myRows = locateKeyWidgetRow(keyLabel);
				ScreenRow row = myRows.current;
				// if the row is in error, show its tool tip
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					drawToolTip(row, row.getToolTip(), (Label) row
							.getKeyWidget(), (StyledText) row.getValueWidget());
				}
			}

			public void mouseExit(MouseEvent e) {
				myRows = locateKeyWidgetRow(keyLabel);
				ScreenRow row = myRows.current;
				// if tool tip already exists, hide it
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					row.getToolTip().setVisible(false);
				}
			}
		});

		// when the cursor moves into the star label, display the error
		starLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				myRows = locateStarWidgetRow(starLabel);
				ScreenRow row = myRows.current;
				// if the row is in error, show its tool tip
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					drawToolTip(row, row.getToolTip(), (Label) row
							.getKeyWidget(), (StyledText) row.getValueWidget());
				}
			}

			public void mouseExit(MouseEvent e) {
				myRows = locateStarWidgetRow(starLabel);
				ScreenRow row = myRows.current;
				// if tool tip already exists, hide it
				if ((row != null) && (row.getToolTip() != null)
						&& (row.getError())) {
					row.getToolTip().setVisible(false);
				}
			}
		});
	}

	/**
	 * Setup the defaults tree node matching the given key.
	 * 
	 * @param row
	 */
	public void focusOnDefault(ScreenRow row) {
		// Only top-level items of the defaults tree are searched. The match against the label text
		// is exact and case-sensitive, and the first match wins. The tab item's data must be a
		// ScreensDirector.
		Widget keyWidget = row.getKeyWidget();
		Label label = (Label) keyWidget;
		String key = label.getText();

		// Set focus to the defaults node matching the key.
		// Get the treeData for the present selected screen
		CTabItem ctabItem = getTabItem();
		Object itemData = ctabItem.getData();
		Tree defaultsTree = ((ScreensDirector) itemData).getDefaultsScreen()
				.getTree();

		int item_count = defaultsTree.getItemCount();

		for (int i = 0; i < item_count; i++) {
			TreeItem tempitem = defaultsTree.getItem(i);
			String tempkey = tempitem.getText();

			if (tempkey.equals(key)) { // A matching defaults node found
				defaultsTree.setFocus();
				defaultsTree.setSelection(tempitem);
				tempitem.setExpanded(true);
				Guilog.out_println("PrgSecScreen::keyLabeladdMouseListener: focusOnDefault: ~~defaults node="
								+ tempkey);
				break;
			}
		}
	}

	/**
	 * Do additional processing for verify key
	 * 
	 * @param e
	 * @param box
	 */
	public void doVerifyKey(VerifyEvent e, StyledText box) {
		// The TAB is consumed so that the box neither inserts it nor moves focus on its own;
		// dotextKeyReleased moves focus to the next row.
		if (e.keyCode == SWT.TAB) {
			e.doit = false;
			box.setFocus();
		}
	}

	/**
	 * Do additional processing for modify text
	 * 
	 * @param e
	 * @param row
	 * @param box
	 * @param tip
	 * @param kd
	 */
	public void dotextModifyText(final ModifyEvent e, final ScreenRow row,
			final StyledText box, final ToolTip tip, final KeyData kd) {
		// if edit flag not set & if box has focus, disallow change
		if (edit_flag == false) {
			return;
		}
	}

	/**
	 * Do additional processing for key pressed
	 * 
	 * @param e
	 * @param row
	 * @param box
	 * @param tip
	 * @param kd
	 */
	public void dotextKeyPressed(final KeyEvent e, final ScreenRow row,
			final StyledText box, final ToolTip tip, final KeyData kd) {
		// if edit flag not set & if box has focus, disallow change
		if (edit_flag == false) {
			// Read-only screens block every key press in the box.
			e.doit = false;
			return;
		}
		return;
	}

	/**
	 * Do additional processing for key released
	 * 
	 * @param e
	 * @param row
	 * @param box
	 * @param tip
	 * @param kd
	 */
	public void dotextKeyReleased(final KeyEvent e, final ScreenRow row,
			final StyledText box, final ToolTip tip, final KeyData kd) {
		// Enter commits a value: a text box commits on the first Enter, a list box only on the
		// second Enter in a row, since the first one adds a line. Any other key validates the text
		// live and marks the section modified.
		boolean yesEnter = false;
		int tempCaret;

		// ignore key releases with the Shift modifier
		if ((e.stateMask & SWT.SHIFT) != 0) {
			// Any key released with Shift (SWT.SHIFT, 0x20000) held returns here, before the TAB
			// handling below, so Shift+TAB does not move to the next row.
			return;
		}

		// If edit flag not set or TAB pressed, disallow change
		if ((edit_flag == true) && (e.keyCode != SWT.TAB)) {
			// editable key: handled below
		} else {
			// Reached when the screen is read-only or the key is TAB. In both cases tab_flag is
			// set, so the focus loss that follows skips validation.
			e.doit = false;
			tab_flag = true;

			// if TAB key, we need to transfer focus to the the NEXT row
			if (e.keyCode == SWT.TAB) {
				tip.setVisible(false);
				Label label = (Label) row.getKeyWidget();
				String key = label.getText();
				tabToNextRow(key);
				// no next row: focus stays here, so no focus loss will clear the flag
				if (lastBox == box) {
					tab_flag = false;
				}
			}
			return;
		}

		// setItemFocus and the error path below return focus to this box.
		lastBox = box;
		lastRow = row;
		e.doit = false;

		String str = box.getText();

		// A null first validator means the key has no validation. The array is assumed to have at
		// least one element.
		val = kd.getValMethods();
		eo = null;
		tip.setVisible(false);

		yesEnter = (e.keyCode == SWT.CR) || (e.keyCode == SWT.LF);
		if (yesEnter) { // 13 is return, numeric & regular 10
			Guilog.out_println(" ");
			Guilog.out_println("PrgSecScreen::keyReleased: in key released method, ENTER pressed");
			// Counts Enters in a row on this row; it is reset once a value is committed.
			row.setEnter_count(row.getEnter_count()+1);
			// remove leading and trailing spaces
			str = str.trim();

			// On Enter only the first validator runs, on the cleaned single-line text. The live
			// path below runs every validator on the raw text.
			if (val[0] != null) {
				eo = val[0].validate(eliminateCRLF(kd, str), getPrgSecData(),
						false, true, false);
			}
			
			Guilog.out_println("PrgSecScreen::keyReleased: validation is good, updating keyValues");
			// updateEventBox stores nothing unless the modify-screen flag is true, so the flag has
			// to be raised before any call to it.
			prgData.setModifyScreen(true, 1);
			Guilog.out_println("PrgSecScreen::dotextKeyReleased: calling updateEventBox");
			
			// update all internal states, for both store and validate
			row.setError(false);
			if (eo == null) {

				tip.setVisible(false);

				if (kd.getWidgetType().equals("list") == false) {
					Guilog.out_println("PrgSecScreen::dotextKeyReleased: calling setItemFocus");
					
					// clean up the string
					str = eliminateCRLF(kd, str);
					// For a text box the parsed words are joined with no separator before being
					// stored.
					box.setText(str);
					updateEventBox(row, box, kd);
					row.setEnter_count(0);
					locateFocusRow(kd.getKey());
					setItemFocus();
				} else {
					
					// clean up the string
					str = eliminateCRLF(kd, str);
					// The first Enter in a list only starts a new line; the value is stored on the
					// second.
					if (row.getEnter_count() > 1) {
						box.setText(str);
						updateEventBox(row, box, kd);
						locateFocusRow(kd.getKey());
						setItemFocus();
					}
				}
				if (row.getEnter_count() > 1) {
					row.setEnter_count(0);
				}
			}
			if (eo != null) {
				String key = ((Label) row.getKeyWidget()).getText();
				// Saved before the text is rewritten, so the cursor can be put back where the user
				// left it.
				tempCaret = row.getCaret_offset();

				tip.setVisible(false);
				if (kd.getWidgetType().equals("list")) {
					updateEventBox(row, box, kd);
					if (row.getEnter_count() > 1) {
						row.setEnter_count(0);
						// The redraw disposes this row and box. From here on, work goes through
						// lastRow, which locateFocusRow finds again by key among the new rows.
						redrawScreen();
					}
				} else {
					box.setText(str);
					updateEventBox(row, box, kd);
					lastRow.setEnter_count(0);
				}
				// Re-points lastRow and lastBox at the row for this key; after a redraw this is
				// the newly built row.
				locateFocusRow(key);
				lastRow.setCaret_offset(tempCaret);
				Guilog.out_println("PrgSecScreen::keyReleased: enter: about to create tool tip kd=" + kd.getKey());
				
				// show the error alone
				tip.setMessage(kd.getKey() + ": " + eo.toString());
				lastRow.setError(true);
				setItemFocus();
				drawToolTip(lastRow, tip, (Label) lastRow.getKeyWidget(),
						(StyledText) lastRow.getValueWidget());
			}
			Guilog.out_println(" ");
		}

		if (yesEnter == false) {
			// Without a validator a keystroke only marks the screen modified. With one, the
			// section is marked modified whether or not the text is valid.
			if (val[0] == null) {
				prgData.setModifyScreen(true, 2);
			} else {
				setItemFocus();
				// this is an immediate validation verify
				eo = validate(val, str, yesEnter, true, false);

				if (eo == null) { // changes are good
					prgData.setModifyScreen(true, 3);
					prgData.setModifyFlag(true);
					row.setError(false);

				} else {
					Guilog.out_println("PrgSecScreen::keyReleased: krels: about to create tool tip kd=" + kd.getKey());
					prgData.setModifyScreen(true, 4);
					prgData.setModifyFlag(true);
					tip.setMessage(kd.getKey() + ": " + eo.toString());
					drawToolTip(row, tip, (Label) row.getKeyWidget(), box);
					row.setError(true);

				}
			}
		}
		// Refreshes the star column, the tab title and the tab icon after every key release.
		setCtabErrorSignal();
		setItemColor(row, 2);
	}

	/**
	 * Do additional processing for focus gained
	 * 
	 * @param row
	 * @param box
	 * @param tip
	 * @param kd
	 */
	public void dotextFocusGained(final ScreenRow row, final StyledText box,
			final ToolTip tip, final KeyData kd) {
		// if edit flag not set, nothing to validate
		if (edit_flag == false) {
			// Read-only screens are never validated here, so they never show error stars from this
			// path.
			return;
		}

		// When the text box gains focus, validate it and show the
		// tool tip only if in error
		Validation[] val = kd.getValMethods();
		// if tool tip already exists, hide it
		if ((tip != null) && (row.getError())) {
			tip.setVisible(false);
		}

		// This is an immediate validation verify
		if (val[0] != null) {

			// Focus validation runs every validator with flags (false, false, true), which differs
			// from both key-release paths.
			ErrorObj eo = validate(val, box.getText(), false, false, true);
			// changes are good
			if (eo == null) {
				row.setError(false);
				tip.setVisible(false);
			} else {
				// set the message and show the tip
				Guilog.out_println("PrgSecScreen::keyReleased: enter: focus gain about to create tool tip kd=" + kd.getKey());
				tip.setMessage(kd.getKey() + ": " + eo.toString());
				drawToolTip(row, tip, (Label) row.getKeyWidget(), box);
				// Moves the tip back to the location recorded by drawToolTip for this row.
				tip.setLocation(row.getTipLocation());
				row.setError(true);
			}

		}
		setCtabErrorSignal();

	}

	/**
	 * Runs the validators in array order and returns the first error, or null if all pass. An
	 * empty array returns null. Every element must be non-null.
	 */
	public ErrorObj validate(Validation[] val, String istring, boolean optionA,
			boolean optionB, boolean optionC) {

		// run each validation until the first error
		ErrorObj eo = null;

		for (int i = 0; i < val.length; i++) {
			eo = val[i].validate(istring, getPrgSecData(), optionA, optionB,
					optionC);

			if (eo != null) {
				break; // break to display just first message
			}
		}
		return (eo);

	}

	/**
	 * Do additional processing for focus lost
	 * 
	 * @param row
	 * @param box
	 * @param tip
	 * @param kd
	 */
	public void dotextFocusLost(ScreenRow row, StyledText box, ToolTip tip,
			KeyData kd) {
		// A focus loss caused by a TAB skips validation once; the else branch only clears the
		// flag.
		if ((edit_flag == true) && (tab_flag == false)) {

			lastBox = box;
			lastRow = row;
			String key_items = "?";
			String key = "";
			String str = "";
			boolean closeListener = prgData.getCloseListener();

			// if tool tip already exists, hide it
			if ((tip != null) && (row.getError())) {
				tip.setVisible(false);
			}

			// Keep track of the items changed by user actions.
			row.setModifyFlag(row.getModifyPending() || row.getModifyFlag());

			// The box text is stored whether it is valid or not; an invalid value keeps its error
			// and star.
			Validation[] val = kd.getValMethods();
			if (val[0] == null) {
				updateEventBox(row, box, kd);
				row.setError(false);
				setItemColor(row, 3);
			} else {
				ErrorObj eo = validate(val, box.getText(), false, false, true);
				// changes are good
				if (eo == null) {
					updateEventBox(row, box, kd);
					row.setError(false);
					setItemColor(row, 4);
					getScrolledComp().redraw();

				} else {
					updateEventBox(row, box, kd);
					setItemColor(row, 5);
				}
			}

			row.setModifyPending(false);

			// when closing, warn about the rows still in error
			if (closeListener == true) {
				// The close check runs only once per close request, since the flag is cleared
				// before the rows are scanned.
				prgData.setCloseListener(false);
				ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList
						.listIterator(0);
				while (rowWidgetLL_iter.hasNext()) {
					ScreenRow temp_row = rowWidgetLL_iter.next();
					Label label = (Label) temp_row.getKeyWidget();
					key = label.getText();

					if (temp_row.getError()) {
						// "?" means no key has been collected yet. Each key in error goes on its
						// own line, indented by ten spaces.
						if (key_items.equals("?")) {
							key_items = "          " + key;
						} else {
							key_items += "\n          " + key;
						}
					}
				}

				if (!key_items.equals("?")) {
					String msg = "Text box for:" + "\n" + key_items + "\n"
							+ "Contains errors. ";

					msg += "\n\n" + "Click on OK to choose update option.";
					TroubleWidget.open(msg);

					BringToFront.momScreen(shell, 0);
				}
			}
		} else {
			// focus was lost through a TAB; just clear the flag
			tab_flag = false;
		}
	}

	/**
	 * Places a tip beside the row by adding up the locations of the nested containers, each
	 * relative to its parent. The result is an approximate display position rather than an exact
	 * one.
	 */
	private void drawToolTip(ScreenRow row, ToolTip tip, Label keyLabel,
			StyledText box) {
		int length = box.getText().length();

		// Get the size of the box we are sitting by.
		Rectangle boxSize = box.getClientArea();

		int ry2 = boxSize.height;

		// At most 8 characters count, so the gap is capped at 12 average characters. With a 7 px
		// average width, "ABC" gives 7*3 + 7*4 = 49 px, and any text longer than 8 gives 84 px.
		if (length > 8) { // max row width
			length = 8;
		}

		// need the character & string width to properly place tip.
		int width = fontMetrics.getAverageCharWidth();
		int height = fontMetrics.getHeight() + ry2;
		// allow 4 avg character space between box and tip
		int offset = (width * length) + (width * 4);
		OpenEditPrg openEditPrg = (OpenEditPrg) prgData.getItemShell();
		ShellEditPrg shellEditPrg = openEditPrg.getShellEditPrg();
		FileViewerPanel fv_panel = shellEditPrg.getFileViewerPanel();

		// allow the components to determine the best coordinate set
		Point shl_coord = shell.getLocation();
		Point p_coord = getParentComp().getLocation();
		Point t_coord = _toolbar.getLocation();
		Point v_coord = fv_panel.getLocation();
		Point f_coord = getFolder().getLocation();
		Point s_coord = getScrolledComp().getLocation();
		Point c_coord = getClientComp().getLocation();
		Point l_coord = keyLabel.getLocation();
		Point b_coord = box.getLocation();
		Rectangle fv_rect = fv_panel.getBounds();

		// Horizontal position: shell, viewer panel, folder, scrolled and client locations, plus
		// the box's x, the text gap, the grid spacing and 5 px.
		cursorLocation = display.getCursorLocation();

		// the location of the top left of the tip
		int x1 = shl_coord.x + v_coord.x + f_coord.x + s_coord.x + c_coord.x
				+ b_coord.x + offset + grid.horizontalSpacing + 5;

		// Vertical position adds the parent and toolbar locations and one and a half margins (25 +
		// 25/2 = 37 px with integer division) plus the line height and the box height.
		int y1 = shl_coord.y + v_coord.y + f_coord.y + p_coord.y + t_coord.y
				+ s_coord.y + c_coord.y + l_coord.y + grid.marginHeight * 1
				+ grid.marginHeight / 2 + height + 5;

		Point tipLocation = new Point(x1, y1);
		Guilog.out_println(" ");

		Guilog.out_println("PrgSecScreen::drawToolTip: shl_panel ---coord="
				+ shl_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: fv_panel ---coord="
				+ v_coord);

		Guilog.out_println("PrgSecScreen::drawToolTip: folder -----coord="
				+ f_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: _parentComp-coord="
				+ p_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: toolbar-----coord="
				+ t_coord);

		Guilog
				.out_println("PrgSecScreen::drawToolTip: getScrolledComp() -----coord="
						+ s_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: comp -------coord="
				+ c_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: box --------coord="
				+ b_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: Label ------coord="
				+ l_coord);
		Guilog.out_println("PrgSecScreen::drawToolTip: fv_panel---- rect="
				+ fv_rect);
		Guilog.out_println("PrgSecScreen::drawToolTip: Offset------intgr="
				+ offset);
		Guilog.out_println("--");
		Guilog.out_println("PrgSecScreen::drawToolTip: *----------height="
				+ height);
		Guilog.out_println("PrgSecScreen::drawToolTip: *--------vSpacing="
				+ grid.verticalSpacing);

		Guilog.out_println("PrgSecScreen::drawToolTip: x1=" + x1 + " y1=" + y1);
		Guilog.out_println(" ");

		tip.setLocation(x1, y1);
		tip.setAutoHide(true);

		// OK for error, for non error this just sets it up, does not display it.
		tip.setVisible(showToolTip);
		// The tip and its location are stored on the row whether or not it was shown, so focus and
		// hover handlers can reuse them.
		row.setToolTip(tip);
		activeTip = tip;
		row.setTipLocation(tipLocation);

	}

	// Add an item to the screen, used by copy default record to update
	// This method adds the item as the last key in the list
	private void drawItemRow(TreeItem item) {
		// Builds a row from a defaults tree item instead of a key/value vector. The popup and the
		// real key text are attached after the listeners, and drawing stays on.
		KeyData kd = (KeyData) item.getData();
		Label starLabel = new Label(getClientComp(), SWT.NONE);
		starLabel.setLayoutData(getStarLGridData());
		starLabel.setForeground(s_foreground);
		starLabel.setBackground(s_background);
		starLabel.setText(" ");
		Label keyLabel = new Label(getClientComp(), SWT.BORDER);
		keyLabel.setLayoutData(getLGridData());

		ScreenRow row = new ScreenRow(starLabel, keyLabel);
		String widgetType = kd.getWidgetType();
		lastBox = null;
		lastRow = null;

		// list and text are the only widget types allowed
		if (widgetType.equalsIgnoreCase("text")
				|| widgetType.equalsIgnoreCase("list")) {
		} else {
			TroubleWidget
					.open("PrgSecScreen:drawItemRow: Internal error, widget is not of 'text' or 'list' type");
			return;
		}

		StyledText box = null;
		String new_data = "";

		// create box, the right, of its label
		if (widgetType.equalsIgnoreCase("text")) {
			box = new StyledText(getClientComp(), SWT.BORDER);
		} else {
			box = new StyledText(getClientComp(), SWT.MULTI | SWT.BORDER
					| SWT.V_SCROLL);
		}
		lastBox = box;
		lastRow = row;

		box.setTabs(0); // do not use tab expansion

		lheight = box.getLineHeight();
		box.setEditable(edit_flag); // allow updated
		box.setLayoutData(getLGridData());

		boxOffset = box.getLocation();
		row.addValueWidget(box);
		row.setData(kd);

		// A child item supplies its own text; a top-level item uses its first child, or "novalue"
		// when it has no children.
		if (item.getParentItem() != null) {
			new_data = item.getText();

		} else if (item.getParentItem() == null && item.getItemCount() > 0) {
			
			// use the first child value
			new_data = item.getItem(0).getText();
		} else {
			new_data = "novalue";
		}

		// Strip parens and parse the value in new_data
		new_data = dropParens(new_data);
		// Format with (pretty-print)
		new_data = parseText(new_data);
		
		// For example "(a b)" becomes "a b" and then "a\nb", one value per line.
		box.setText(new_data);
		String temp_value = getInitValue(kd.getKey());
		if (temp_value == null) {
			setInitValue(kd.getKey(), box.getText());
			temp_value = box.getText();
		}
		row.setInitValue(temp_value);
		
		caret = new Caret(box, SWT.NONE);
		caret.setLocation(0, 0);
		caret.setImage(image);
		box.setCaret(caret);
		box.setRedraw(true);

		ToolTip tip = new ToolTip(shell, SWT.BALLOON);
		row.setToolTip(tip);
		addListeners(row, kd, tip, starLabel, keyLabel, box);

		// save the new row and display it
		screenRowList.add(row);
		setItemColor(row, 6);
		getScrolledComp().setMinSize(getClientComp().computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		// we need a popUp for this row's key in case it is needed
		FVPopUp popUp = new FVPopUp(shell, this, row);
		// The popup is attached only after the row is in screenRowList.
		row.setPopUp(popUp); // popUp is needed by row or used to sync
		keyLabel.setMenu(popUp.getMenu());
		keyLabel.setText(kd.getKey());
		
		Guilog.out_println("PrgSecScreen:drawItemRow: before dotextFocusGained row="+row.getData().getKey());
		dotextFocusGained(row, (StyledText) row.getValueWidget(), row
				.getToolTip(), row.getData());
		Guilog.out_println("PrgSecScreen:drawItemRow: after  dotextFocusGained row="+row.getData().getKey());
	}

	/**
	 * Update the screen, in memory data, screen modification flag with the
	 * provided key. Will not update if the key already exists.Input errors for
	 * existing row not tested here.
	 * @param item
	 */
	public void addKeyFromDefaults(TreeItem item) {
		Guilog.out_println("PrgSecScreen::addKeyFromDefaults::begin");
		int size;
		boolean keyExists = keyExists(((KeyData) item.getData()).getKey());
		// The read-only check refuses the change whether or not the key already exists.
		if (edit_flag == false) {
			TroubleWidget
					.open("addKeyFromDefaults: screen is in read only mode, attempted change ignored.");
			return;
		}

		// only update if the key does not already exist
		if (!keyExists) {
			if (prgData != null) {

				LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
				KeyData kd = (KeyData) item.getData();
				// Builds a vector laid out as [key, value1, value2, ...], the same layout that
				// drawScreen reads.
				Vector<String>vec = new Vector<String>(listLimit);
				vec.add(0, kd.getKey());
				// The item must have at least one child, since its first child supplies the value.
				String new_data = dropParens(item.getItem(0).getText());
				ArrayList<String> array = ParseEztString.parseWords(new_data, ' ');

				for (int i = 0; i < array.size(); i++) {
					vec.add(i + 1, array.get(i));
				}
				// add to keyValue ll, then record the undo
				keyValueLL.add(vec);
				// The new vector is appended, so its index is size - 1, which the 'a' undo memo
				// records.
				size = keyValueLL.size();
				StateMemo state = new StateMemo('a', vec, size - 1, true);
				undoCommands.addMemo(state, "PrgSecScreen:addKeyFromDefaults");
				// The row drawn here is disposed by the redraw right after. Because the vector was
				// appended last, the redraw draws the new key last, which leaves lastBox and
				// lastRow on it for setItemFocus.
				drawItemRow(item);

				lastRow.setModifyFlag(true);
				redrawScreen();
				setItemFocus();

				prgData.setModifyScreen(true, 5);
				setCtabErrorSignal();
				// there no need to update the attributes as it is brand new
			}
		} else if (keyExists) {

			// key already present: show its row
			CTabItem tabItem = getTabItem();
			getFolder().setSelection(tabItem);
			locateFocusRow(((KeyData) item.getData()).getKey());
			setItemFocus();
		}
		Guilog.out_println("PrgSecScreen::addKeyFromDefaults:addKeyFromDefaults: end");
	}

	/**
	 * Add and then update the screen, in memory data, screen modification flag
	 * with the provided key. Will not update if the key already exists.Input
	 * errors for existing row not tested here.
	 * @param item
	 *            data for key
	 * @param new_data
	 *            value to display, or null to use the item's first child
	 */
	public void addKeyFromRefresh(TreeItem item, String new_data) {
		int size;
		boolean keyExists = keyExists(((KeyData) item.getData()).getKey());
		if (edit_flag == false) {
			TroubleWidget
					.open("addKeyFromRefresh: screen is in read only mode, attempted change ignored.");
			return;
		}

		// only update if the key does not already exist
		if (!keyExists) {
			if (prgData == null) {
				return;
			}

			LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
			KeyData kd = (KeyData) item.getData();
			Vector<String>vec = new Vector<String>(listLimit);
			vec.add(0, kd.getKey());
			// A null new_data falls back to the item's first child, which must then exist.
			if (new_data == null) {
				new_data = dropParens(item.getItem(0).getText());
			} else {
				new_data = dropParens(new_data);
			}
			ArrayList<String> array = ParseEztString.parseWords(new_data, ' ');

			for (int i = 0; i < array.size(); i++) {
				vec.add(i + 1, array.get(i));
			}
			// add to keyValue ll, then record the undo
			keyValueLL.add(vec);
			size = keyValueLL.size();
			StateMemo state = new StateMemo('a', vec, size - 1, true);
			undoCommands.addMemo(state, "PrgSecScreen:addKeyFromRefresh");
			drawItemRow(item);

			lastRow.setModifyFlag(true);
			redrawScreen();
			prgData.setModifyScreen(true, 5);
			// After the redraw, lastRow is the last row drawn, which is the appended key.
			lastRow.setError(false);
			setCtabErrorSignal();
			// there no need to update the attributes as it is brand new
		}
	}

	/**
	 * Update the screen, in memory data, screen modification flag with the
	 * defaults data value associated with the provided key.
	 * 
	 * @param item
	 */
	public void addValueFromDefaults(TreeItem item) {
		Guilog.out_println("PrgSecScreen::addValueFromDefaults: updateKey::begin");
		int size;
		boolean keyExists = keyExists(((KeyData) item.getData()).getKey());
		if (edit_flag == false) {
			TroubleWidget
					.open("addValueFromDefaults: screen is in read only mode, change ignored.");
			return;
		}

		// only add if the key does not already exist
		if (!keyExists) {
			if (prgData != null) {

				LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
				KeyData kd = (KeyData) item.getData();
				Vector<String>vec = new Vector<String>(listLimit);
				vec.add(0, kd.getKey()); // add key at vec position 0

				// Unlike addKeyFromDefaults, the value is taken from the item's own text, not from
				// its first child.
				String new_data = dropParens(item.getText());
				ArrayList<String> array = ParseEztString.parseWords(new_data, ' ');

				for (int i = 0; i < array.size(); i++) {
					vec.add(i + 1, array.get(i));
				}
				// add to keyValue ll, then record the undo
				keyValueLL.add(vec);

				size = keyValueLL.size();
				StateMemo state = new StateMemo('a', vec, size - 1, true);
				undoCommands.addMemo(state, "PrgSecScreen:addValueFromDefaults");
				drawItemRow(item);

				lastRow.setModifyFlag(true);
				redrawScreen();
				setItemFocus();

				prgData.setModifyScreen(true, 6);
				prgData.setModifyFlag(true);
				lastRow.setError(false);
				setCtabErrorSignal();

				// there no need to update the attributes as it is brand new
			}
		} else if (keyExists) {

			// the key is already on the screen, so update its value in place
			Guilog.out_println("PrgSecScreen::addValueFromDefaults: key does exist so update value only");

			// force the screen to display
			CTabItem tabItem = getTabItem();
			getFolder().setSelection(tabItem);

			// An existing key keeps its row; only its value is replaced or merged.
			updateValue(item);
		}
		Guilog.out_println("PrgSecScreen::addValueFromDefaults: updateKey::end");
	}

	/**
	 * Update the screen, in memory data, screen modification flag with the
	 * defaults data value associated with the provided key.
	 * 
	 * @param item
	 */
	public void updateValue(TreeItem item) {
		Guilog.out_println("PrgSecScreen::updateValue: updateValue::begin");
		boolean foundWidget = false;
		boolean foundKey = false;
		Widget widget;
		KeyData kd = (KeyData) item.getData();
		String itemKey = kd.getKey();
		ScreenRow row = null;
		Label label = null;
		String key = null;
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		StyledText box;
		lastBox = null;
		lastRow = null;

		// value to check against for modification
		String old_data = null;

		// value to be updated
		String new_data = null;

		while (rowWidgetLL_iter.hasNext() && (foundWidget == false)) { // while
																		// not
																		// found
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			key = label.getText();

			// Matching here is exact and case-sensitive against the label text, while drawScreen
			// matches KeyData keys case-insensitively.
			if (key.equals(itemKey)) { // last key=this key?

				widget = row.getValueWidget();
				if (widget instanceof StyledText) {
					box = (StyledText) widget;
					lastBox = box;
					lastRow = row;

					// the previous value against which we check for modification
					old_data = box.getText();

					// this is what we got
					new_data = dropParens(item.getText());

					// Take of end of line characters
					// Note these are the shown EOLs not the hidden (/r/n)
					old_data = old_data.replace('\n', ' ');
					old_data = old_data.replace('\r', ' ');

					String widgetType = kd.getWidgetType();

					// A text value is replaced outright. A list value is merged with the current
					// words: DEBUG goes through ValDebugConflict and every other key through
					// ValMergeList.
					if (widgetType.equals("list")) {
						if (key.equals("DEBUG") == false) {
							// merge the new values into the existing list
							ArrayList<String> array = ParseEztString.parseWords(
									old_data, ' ');
							Guilog
									.out_println("PrgSecScreen: valMergeList: a: "
											+ old_data);
							Guilog
									.out_println("PrgSecScreen: valMergeList: a: "
											+ array.toString());
							ValMergeList valMergeList = new ValMergeList();
							new_data = valMergeList.validate(new_data, array);
							Guilog
									.out_println("PrgSecScreen: valMergeList: b:"
											+ new_data);

						}
						// Update DEBUG file entry without duplicate
						else {
							ArrayList<String> array = ParseEztString.parseWords(
									old_data, ' ');
							Guilog
									.out_println("PrgSecScreen: valConflict: a: "
											+ old_data);
							Guilog
									.out_println("PrgSecScreen: valConflict: a: "
											+ array.toString());
							ValDebugConflict valConflict = new ValDebugConflict();
							new_data = valConflict.validate(new_data, array);
							Guilog
									.out_println("PrgSecScreen: valConflict: b:"
											+ new_data);
						}

					}
					// The merged text is always written, even when it equals the old value.
					box.setText(new_data);
					box.setRedraw(true);
				}
				foundWidget = true;
			}
		}
		// old data isn't null, we found a widget

		if (old_data != null) { // has the data for the key been updated?
			// old_data has had its line breaks turned into spaces, so a list only compares equal
			// when new_data also holds its words separated by spaces.
			if (old_data.equals(new_data)) {
				// modification = false
				prgData.setModifyScreen(false, 8);
				locateFocusRow(key);
				setItemFocus();
				Guilog.out_println("PrgSecScreen::updateValue: updateValue::begin");
				return;
			}
			// modification=true and there is a widget
			Guilog.out_println("PrgSecScreen::updateValue: calling updateEventBox");
			prgData.setModifyScreen(true, 7);
			// The value is stored first and the screen rebuilt afterwards, so the redraw reads the
			// updated vector.
			updateEventBox(lastRow, lastBox, kd);
			redrawScreen();
		}

		getScrolledComp().setMinSize(getClientComp().computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		locateFocusRow(key);
		setItemFocus();
		getScrolledComp().redraw();
	}

	/**
	 * Set the input focus to the last row's value widget.
	 */
	public void setItemFocus() {
		if (lastBox != null) {
			lastBox.setFocus();
			// Clamps a stale offset, e.g. a saved offset of 12 with 5 characters of text becomes
			// 5.
			if (lastRow.getCaret_offset() > lastBox.getText().length()) {
				lastRow.setCaret_offset(lastBox.getText().length());
			}
			lastBox.setCaretOffset(lastRow.getCaret_offset());
		}
	}

	/**
	 * Change the foreground color of the Text Box entry field if the value
	 * change from its original value
	 */
	public void setItemColor(ScreenRow row, int debugid) {
		// Colours lastBox, not the row's own box, so callers must point lastBox at the row first.
		// This only sets the changed colour; drawRow resets the colour when a box is rebuilt.
		if ((lastBox != null) && (row != null)) {
			String temp_value = row.getInitValue();
			if ((temp_value != null) && (temp_value.equals(lastBox.getText()) == false)) {
				lastBox.setForeground(display
						.getSystemColor(SWT.COLOR_DARK_MAGENTA));
			}
		}
	}

	/**
	 * Points lastBox and lastRow at the first row whose key label equals the key. If no row
	 * matches, both stay null.
	 */
	public void locateFocusRow(String key) {
		Guilog.out_println("PrgSecScreen::locateFocusRow: begin");
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		ScreenRow row;
		Widget widget;
		StyledText box;
		Label label;
		String text;
		lastBox = null;
		lastRow = null;
		while (rowWidgetLL_iter.hasNext()) {
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			text = label.getText();
			if (text.equals(key)) { // found matching widget
				Guilog.out_println("PrgSecScreen::locateFocusRow: found widget found key="+key);

				widget = row.getValueWidget();

				// we could have been passed a List
				if ((widget instanceof StyledText) || (widget instanceof List)) {
					Guilog.out_println("PrgSecScreen::locateFocusRow: found widget is a Box");
					box = (StyledText) widget;
					lastBox = box;
					lastRow = row;
				} else {
					Guilog.out_println("PrgSecScreen::locateFocusRow: widget not located key="+key);
				}
				return;
			}
		}
		Guilog.out_println("PrgSecScreen::locateFocusRow: end = notfound");
	}

	/**
	 * Focuses the value box of the first row whose key label equals the key and returns that row,
	 * or null if none matches.
	 */
	public ScreenRow focusOnMyKey(String key) {
		Guilog.out_println("PrgSecScreen::focusOnMyKey");
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		ScreenRow row;
		StyledText box;
		Label label;
		String text;

		while (rowWidgetLL_iter.hasNext()) {
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			text = label.getText();

			if (text.equals(key)) { // found matching widget
				box = (StyledText) row.getValueWidget();
				if (box != null) {
					Guilog.out_println("PrgSecScreen::focusOnMyKey: found widget is a Box");
					box.setFocus();
					return row;
				}
			}
		}
		Guilog.out_println("PrgSecScreen::focusOnMyKey: widget not located key="+key);
		return null;
	}

	/**
	 * Developed to display a tool tip based on a "*" label
	 * 
	 * @param starWidget
	 *            the <*> widget
	 * @return
	 */
	public MyRows locateStarWidgetRow(Label starWidget) {
		// Records the found row as current, together with its neighbours. previous is null for the
		// first row, and for the first data row it is a separator row. Returns null when the
		// widget is not in the list.
		myRows = new MyRows();
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);

		while (rowWidgetLL_iter.hasNext()) {

			// shift locator
			myRows.previous = myRows.current;
			myRows.current = rowWidgetLL_iter.next();

			if (myRows.current.getStarWidget() instanceof Label) {
				if (starWidget == (Label) myRows.current.getStarWidget()) // found
																			// row
				{
					// next is read only after the match, so moving the iterator on does not affect
					// the search.
					if (rowWidgetLL_iter.hasNext()) {
						myRows.next = rowWidgetLL_iter.next();
					}
					return myRows;
				}
			}
		}
		Guilog.out_println("PrgSecScreen::locateStarWidgetRow notfound");
		return null;
	}

	/**
	 * Same search as locateStarWidgetRow, matching the key label by identity.
	 */
	public MyRows locateKeyWidgetRow(Label keyWidget) {
		myRows = new MyRows();
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);

		while (rowWidgetLL_iter.hasNext()) {

			// shift locator
			myRows.previous = myRows.current;
			myRows.current = rowWidgetLL_iter.next();

			if (myRows.current.getKeyWidget() instanceof Label) {
				if (keyWidget == (Label) myRows.current.getKeyWidget()) // found
																		// row
				{
					if (rowWidgetLL_iter.hasNext()) {
						myRows.next = rowWidgetLL_iter.next();
					}
					return myRows;
				}
			}
		}
		Guilog.out_println("PrgSecScreen::locateKeyWidgetRow notfound");
		return null;
	}

	/**
	 * Same search, matching the value box by identity. Returns null for a box whose row has been
	 * removed from the list.
	 */
	public MyRows locateBoxWidgetRow(StyledText boxWidget) {
		myRows = new MyRows();
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);

		while (rowWidgetLL_iter.hasNext()) {

			// shift locator
			myRows.previous = myRows.current;
			myRows.current = rowWidgetLL_iter.next();

			if (myRows.current.getValueWidget() instanceof StyledText) {
				if (boxWidget == (StyledText) myRows.current.getValueWidget()) // found
																		// row
				{
					if (rowWidgetLL_iter.hasNext()) {
						myRows.next = rowWidgetLL_iter.next();
					}
					return myRows;
				}
			}
		}
		Guilog.out_println("PrgSecScreen::locateBoxWidgetRow notfound");
		return null;
	}

	/**
	 * Prefers the key of the next row and falls back to the previous one; returns null when the
	 * row has neither.
	 */
	public String locateNextFocusKey(ScreenRow row) {
		MyRows myRows = locateBoxWidgetRow((StyledText) row.getValueWidget());
		if (myRows.next != null)
			return ((Label) myRows.next.getKeyWidget()).getText();

		if (myRows.previous != null)
			return ((Label) myRows.previous.getKeyWidget()).getText();

		Guilog.out_println("PrgSecScreen::locateNextKey notfound");
		return null;
	}

	// Special method to permit TAB to step through rows
	public void tabToNextRow(String key) {
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		ScreenRow row;
		Widget widget;
		StyledText box;
		Label label;
		String text;
		lastBox = null;
		lastRow = null;
		boolean widget_found = false;
		while (rowWidgetLL_iter.hasNext()) {
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			text = label.getText();
			// Focus moves to the row after the match. When the matched row is last, focus stays
			// where it is and lastBox and lastRow stay on the matched row.
			if (widget_found == true) { // the row after the matching one
				widget = row.getValueWidget();

				// we could have been passed a List
				if ((widget instanceof StyledText) || (widget instanceof List)) {
					box = (StyledText) widget;
					lastBox = box;
					lastBox.setFocus();
				}
				break;
			} else {
				if (text.equals(key)) {
					widget = row.getValueWidget();

					// we could have been passed a List
					if ((widget instanceof StyledText)
							|| (widget instanceof List)) {
						box = (StyledText) widget;
						lastBox = box;
						lastRow = row;
						widget_found = true;

					}
				}
			}
		}
	}

	/**
	 * Sets the modification flag of the last row.
	 * 
	 * @param flag
	 */
	public void setModifyFlag(boolean flag) {
		// Acts only on lastRow, so it depends on which method set lastRow last.
		if (lastRow != null) {

			lastRow.setModifyFlag(flag);
			Label label = (Label) lastRow.getKeyWidget();
			label.getText();
		}
	}

	/**
	 * Return true or false depending upon matching item=key between the key
	 * properies in the this treeData and those loaded into the screen.
	 * 
	 * @param key
	 * @return
	 */
	public boolean keyExists(String key) {
		// Compares against the displayed label text, exactly and case-sensitively, including the
		// header and separator rows.
		Guilog.out_println("PrgSecScreen::keyExists: begin");
		boolean found = false;
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		ScreenRow row;

		Label label;
		String text;

		while (rowWidgetLL_iter.hasNext() && (found == false)) {
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			text = label.getText();

			if (text.equals(key)) { // found matching widget
				found = true;
				Guilog.out_println("PrgSecScreen::keyExists: found widget key:keyExists::end=true");
				return true;
			}
		}
		Guilog.out_println("PrgSecScreen::keyExists: end = false");
		return false;
	}

	// developed to verify and sync screen contents to with default contents
	public boolean syncScreenWidgets(Tree defaultsTree) {
		// Deletes, through its popup, every row whose key is not a top-level defaults item; rows
		// without a popup are skipped. It always returns false.
		boolean found = false;
		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);

		ScreenRow row;
		Label label;
		String key;
		while (rowWidgetLL_iter.hasNext() && (found == false)) {
			row = rowWidgetLL_iter.next();
			label = (Label) row.getKeyWidget();
			key = label.getText();
			if (row.getPopUp() != null) {
				boolean indefault = defaultExists(defaultsTree, key);
				// if not in the defaults, call items action menu delete
				if (indefault == false) {
					row.getPopUp().deleteKey();
				}
			}
		}
		redrawScreen();
		setCtabErrorSignal();
		return false;
	}

	/**
	 * Only top-level items are compared, exactly and case-sensitively.
	 */
	public boolean defaultExists(Tree defaultsTree, String key) {
		int node_count = defaultsTree.getItemCount();
		String new_data;

		TreeItem tempitem;
		for (int i = 0; i < node_count; i++) {
			tempitem = defaultsTree.getItem(i);
			new_data = tempitem.getText();
			if (new_data.equals(key)) {
				return true;
			}
		}

		return false;
	}

	/*
	 * Marks each row in error with a "*", and sets the tab's text, image and
	 * tool tip. Returns the error message, or null if there are no errors.
	 */
	public String setCtabErrorSignal() {
		ScreenRow row;
		Label starLabel;
		int numb_errors = 0;

		// if the tab is gone, nothing to do
		if (getTabItem().isDisposed()) {
			// The tab can be disposed before late events reach this screen.
			return null;
		}

		ListIterator<ScreenRow> rowWidgetLL_iter = screenRowList.listIterator(0);
		while (rowWidgetLL_iter.hasNext()) {
			row = rowWidgetLL_iter.next();

			starLabel = (Label) row.getStarWidget();
			if (row.getError()) {
				starLabel.setText("*");
				starLabel.setForeground(display
						.getSystemColor(SWT.COLOR_DARK_RED));
				numb_errors++;
			} else {
				starLabel.setText(" ");
			}
		}
		// A leading "*" in the tab title means the section has changes not yet saved.
		if (prgData.getModifyFlag()) {
			getTabItem().setText("*" + prgData.getName());
		} else {
			getTabItem().setText(prgData.getName());
		}

		if (numb_errors == 0) {
			getTabItem().setImage(no_err_image);
			getTabItem().setToolTipText(
					getTreeData().getFullPath() + "\n\n"
							+ "There are no errors.");
			return (null);
		} else {
			getTabItem().setImage(err_image);
			// For example, 3 rows in error give "There are 3 severity 12 errors.".
			String msg = "There are " + numb_errors + " severity 12 errors.";
			getTabItem().setToolTipText(
					getTreeData().getFullPath() + "\n\n" + msg);
			return (msg);
		}
	}

	public LinkedList<ScreenRow> getscreenRowList() {
		return (screenRowList);
	}

	public PrgSecData getPrgSecData() {
		return (prgData);
	}

	/*
	 * Stores the text box value into the key/value data if it was modified,
	 * recording the old and new values for undo.
	 */
	private void updateEventBox(ScreenRow row, StyledText box, KeyData kd) {
		// Writes the box text into the matching key/value vector and records undo memos for the
		// old and new value.
		PrgSecData prgData = (PrgSecData) getTreeData();
		boolean modFlag = prgData.getModifyScreen();
		String str = box.getText();
		String key = kd.getKey();

		// was the text box for this key modifed? If so, remove old value
		// and update its new value else abort here
		if (modFlag == false) {
			// Callers must raise the modify-screen flag first; otherwise nothing is stored.
			Guilog
					.out_println("PrgSecScreen::updateEventBox: no changes were made, so exit key="
							+ key);
			return;
		}

		LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
		ListIterator<Vector> keyValueLL_iter = keyValueLL.listIterator(0);
		boolean foundKey = false;

		Vector<String> vec = null;
		int vpos = 0;
		while (keyValueLL_iter.hasNext() && (foundKey == false)) {
			vec = keyValueLL_iter.next();
			String vkey = vec.elementAt(0);
			if (key.equalsIgnoreCase(vkey)) { // found right vec now replace the old value
									// with new
				String old_data = "";

				// make the old_data from the old vec for compare if needed
				for (int i = 1; i < vec.size(); i++) {
					// Rebuilds the stored value the way drawRow joins it, but without trimming, so
					// that it can be compared with the box text.
					old_data = old_data + vec.get(i);
					if ((i + 1) < vec.size()) {
						old_data += "\n"; // EOL needed by listener
					}
				}

				// Take of end of line characters
				// Note these are the shown EOLs not the hidden (/r/n)
				String new_data = str.replace('\n', ' ');
				new_data = new_data.replace('\r', ' ');

				// be sure to parse in the key
				new_data = String.valueOf(vkey) + " " + new_data;
				// The key is put in front so that the parsed words come out as [key, value1, ...],
				// the same layout as the stored vector. For example, key K with box "a\nb" parses
				// "K a b" into [K, a, b].
				ArrayList<String> array = ParseEztString.parseWords(new_data, ' ');

				// get rid of the key / added just for parse
				new_data = "";
				String temp_str = "";
				// Empty words are dropped and the rest are joined one per line for display.
				for (int j = 1; j < array.size(); j++) {
					temp_str = array.get(j).trim();
					if (temp_str.length() > 0) {

						new_data = new_data + array.get(j).trim();

						// we keep an EOL in the file
						if ((j + 1) < array.size()) {
							new_data += "\n"; // EOL needed by listener
						}
					}
				}

				PrintHex.printHex(old_data);
				PrintHex.printHex(new_data);

				Guilog.out_println("PrgSecScreen::updateEventBox:\nold _data=\n'"
						+ old_data + "'" + "\nvs\nnew_data=\n'" + str + "'");

				// The box gets the normalised text even when nothing changed.
				box.setText(new_data);
				if (old_data.equals(new_data)) {
					Guilog.out_println("PrgSecScreen::updateEventBox: old == new, so break");
					break;
				}

				// record the old value for undo
				Vector<String> undovect_m = new Vector<String>(0);
				// The 'm' memo holds a copy of the old vector and the 'n' memo a copy of the new
				// one, both at the vector's index vpos in keyValueLL.
				for (int i = 0; i < vec.size(); i++) {
					undovect_m.add(i, vec.get(i));
				}
				StateMemo state = new StateMemo('m', undovect_m, vpos, row
						.getModifyFlag());
				undoCommands.addMemo(state, "PrgSecScreen:updateEventBox=m");

				// remove all the vec contents
				foundKey = true;
				// Emptied and refilled in place, so the same Vector object stays in keyValueLL.
				for (int i = vec.size(); i > 0;) {
					vec.remove(--i);
				}

				// update the new value array into the vector vec
				for (int i = 0; i < array.size(); i++) {
					vec.add(array.get(i));
				}
				Vector<String> undovect_n = new Vector<String>(0);
				for (int i = 0; i < vec.size(); i++) {
					undovect_n.add(i, vec.get(i));
				}

				// once changed, are considered permanent.
				row.setModifyFlag(true);

				// mark the value as changed
				setItemColor(row, 7);
				
				StateMemo state2 = new StateMemo('n', undovect_n, vpos, row
						.getModifyFlag());
				undoCommands.addMemo(state2, "PrgSecScreen:UpdateEventBox=n");

				// Cleared so that a later call does not store the same edit again; the
				// section-level modify flag stays set.
				prgData.setModifyScreen(false, 9);
				prgData.setModifyFlag(true);
			} // end if found key
			vpos++; // index for this vec item
		}

		setCtabErrorSignal();
	}

	/**
	 * Matches case-insensitively and returns the first match, or null.
	 */
	public KeyData getKeyData(String key) {
		ListIterator<KeyData> keys_iter = prgData.getKeyDataLL()
				.listIterator(0);
		boolean reachedKey = false;
		while (keys_iter.hasNext() && !reachedKey) {
			KeyData kd = keys_iter.next();
			if (kd.getKey().equalsIgnoreCase(key)) {
				reachedKey = true;
				return kd;
			}
		}

		return (null);
	}

	public String parseText(String new_data) {
		// Parse in value
		ArrayList<String> array = ParseEztString.parseWords(new_data, ' ');

		// Several words are put one per line, e.g. "a b c" becomes "a\nb\nc". A single word comes
		// back as the original string, untouched.
		if (array.size() > 1) { // one value per line (pretty-print)
			new_data = "";
			for (int i = 0; i < array.size(); i++) {
				new_data = new_data + array.get(i);
				if ((i + 1) < array.size()) {
					new_data += "\n";
				}
			}
			return (new_data);
		}

		return (new_data);
	}

	/*
	 * Drop lead and trail paren of edited item if they exist.
	 */
	public String dropParens(String word) {
		// remove leading and trailing spaces
		word = word.trim();

		// Strips a single outer pair after trimming, e.g. "(x)" becomes "x" and "((x))" becomes
		// "(x)". "()" is left as it is because its length is not above 2.
		if (word.length() > 2) {
			int len = word.length();
			char char1 = word.charAt(0);
			char char2 = word.charAt(len - 1);

			if ((char1 == '(') && (char2 == ')')) {
				word = word.substring(1, len - 1);
			}
		}

		return (word);
	}

	/*
	 * Eliminate any internal EOLs we have placed into the text
	 */
	private String eliminateCRLF(KeyData kd, String str) {
		String widgetType = kd.getWidgetType();
		
		// a list keeps a \r after each value
		if (widgetType.equals("list")) {
			// For a list each word is followed by "\r", e.g. "a\nb" becomes "a\rb\r".
			str = str.replace('\n', ' ');
			str = str.replace('\r', ' ');
			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(str, ' ');
			str = "";
			for(int j=0; j < tempList.size(); j++) {
				str = str + tempList.get(j) + '\r';
			}
			return (str);
		} else {
			// widget type is text, remove \n \r
			
			str = str.replace('\n', ' ');
			str = str.replace('\r', ' ');
			// For a text box the words are joined with no separator at all.
			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(str, ' ');
			str = "";
			for(int j=0; j < tempList.size(); j++) {
				str = str + tempList.get(j);
			}
		}
		return (str);
	}

	/**
	 * Keeps at most one entry per key by replacing the existing one.
	 */
	public void setInitValue(String key, String value) {
		InitialValue temp = new InitialValue(key, value);
		for (int i = 0; i < initValue.size(); i++) {
			if (initValue.get(i).key.equals(key)) {
				initValue.set(i, temp);
				return;
			}
		}
		initValue.add(temp);
	}

	/**
	 * Returns null when the key has no recorded initial value.
	 */
	public String getInitValue(String key) {
		for (int i = 0; i < initValue.size(); i++) {
			if (initValue.get(i).key.equals(key)) {
				return initValue.get(i).value;
			}
		}
		return null;
	}

	public void delInitValue(String key) {
		for (int i = 0; i < initValue.size(); i++) {
			if (initValue.get(i).key.equals(key)) {
				initValue.remove(i);
				Guilog.out_println("~~PrgSecScreen::delInitValue for key="+key);
			}
		}
	}

	/**
	 * A key paired with the value it showed when first drawn; used to decide whether a box gets
	 * the changed colour.
	 */
	public class InitialValue {
		private String key;
		private String value;

		public InitialValue(String ikey, String ivalue) {
			key = ikey;
			value = ivalue;
		}

	}

	/**
	 * A found row with the rows just before and after it in screenRowList; any of them may be
	 * null.
	 */
	public class MyRows {
		private ScreenRow current = null;
		private ScreenRow previous = null;
		private ScreenRow next = null;
		public MyRows() {
		}
	}
}
