/*
 * Loads the file into originalLines and a working copy, currentLines. Sort parses the column
 * range, sortLines reorders currentLines in place with a stable sort, and the text box is refilled
 * through joinLines. Repeated sorts work on the previous result until Reset copies originalLines
 * back. Save archives the file through CommitPrgChanges, writes currentLines over it and closes
 * the screen; if archiving fails nothing is written.
 */
package screens;

import commits.CommitPrgChanges;

import dialogues.DialogForThread;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Shows the text of a file and sorts its lines on a column range. Save archives the file and
 * writes the sorted text back to it. open() may be called from any thread and returns when the
 * screen is closed.
 */
public class SortFileScreen extends DialogForThread {
	private static final String _classStr = "SortFileScreen";
	/**
	 * Path of the loaded file; Save writes back to this same path.
	 */
	private String fullPath;
	/**
	 * The text as loaded; Reset copies it into currentLines.
	 */
	private ArrayList<String> originalLines;
	/**
	 * Sorted in place by each Sort, and written by Save.
	 */
	private ArrayList<String> currentLines;

	/**
	 * @param parent - parent shell, or null for a top-level screen
	 * @param title - window title
	 */
	public SortFileScreen(Shell parent, String title) {
		// A null parent gives a top-level shell on the main display; otherwise the shell is a
		// child of parent.
		super(parent, SWT.SHELL_TRIM);
		setText(title);
	}

	public void open(String i_fullPath) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		fullPath = i_fullPath;
		File file = new File(fullPath);
		// A directory or missing path gives a message and no screen.
		if (!file.isFile()) {
			TroubleWidget.open("SortFileScreen: Only a file can be sorted: " + fullPath);
			return;
		}
		HistoryFileManager fileManager = new HistoryFileManager();
		originalLines = fileManager.loadFileArrayList(null, fullPath, false, false);
		// A copy, so in-place sorting of currentLines leaves originalLines untouched.
		currentLines = new ArrayList<String>(originalLines);

		class OpenJob implements Runnable {
			public void run() {
				// The parent may be closed by the time OpenJob runs; then no shell is made.
				if (getParent() != null && getParent().isDisposed()) {
					return;
				}
				Display display = MainGui.display;
				Shell shell = (getParent() == null) ? new Shell(display, getStyle()) : new Shell(getParent(), getStyle());
				setDialogShell(shell);
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText() + " - " + fullPath);
				createContents(shell);
			}
		}
		super.open(MainGui.display, new OpenJob(), null);
		Guilog.out_println(prefixStr + "EXIT");
	}

	private void createContents(final Shell shell) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		shell.setLayout(layout);

		Composite textComp = new Composite(shell, SWT.NONE);
		final StyledText textBox = new StyledText(textComp, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		textBox.setFont(shell.getDisplay().getSystemFont());
		textComp.setLayout(new SortScreenLayout(textBox, 100, 30));
		textBox.setText(joinLines(currentLines));

		Composite bottomComp = new Composite(shell, SWT.NONE);
		FormLayout bottomLayout = new FormLayout();
		bottomLayout.spacing = 5;
		bottomComp.setLayout(bottomLayout);

		Label fromLabel = new Label(bottomComp, SWT.NONE);
		fromLabel.setText("Sort columns from:");
		final Text fromText = new Text(bottomComp, SWT.BORDER);
		// Column 1 with an empty "to" field means the key is the whole line.
		fromText.setText("1");
		fromText.setToolTipText("First column of the sort key");
		Label toLabel = new Label(bottomComp, SWT.NONE);
		toLabel.setText("to:");
		final Text toText = new Text(bottomComp, SWT.BORDER);
		toText.setToolTipText("Last column of the sort key; empty means the end of the line");

		final Button ascendButton = new Button(bottomComp, SWT.RADIO);
		ascendButton.setText("&Ascending");
		// Both radio buttons share bottomComp, so SWT deselects one when the other is chosen;
		// ascending is the start.
		ascendButton.setSelection(true);
		final Button descendButton = new Button(bottomComp, SWT.RADIO);
		descendButton.setText("&Descending");
		final Button caseButton = new Button(bottomComp, SWT.CHECK);
		caseButton.setText("&Ignore case");

		Button sortButton = new Button(bottomComp, SWT.PUSH);
		sortButton.setText("  &Sort  ");
		Button resetButton = new Button(bottomComp, SWT.PUSH);
		resetButton.setText("  &Reset  ");
		resetButton.setToolTipText("Show the file text as it was loaded");
		Button saveButton = new Button(bottomComp, SWT.PUSH);
		saveButton.setText("  Sa&ve  ");
		saveButton.setToolTipText("Archive the file and replace its text with the sorted text");
		Button closeButton = new Button(bottomComp, SWT.PUSH);
		closeButton.setText("  &Close  ");
		// Pressing Enter in a column field runs Sort.
		shell.setDefaultButton(sortButton);

		FormData textCompData = new FormData();
		textCompData.top = new FormAttachment(0, 0);
		textCompData.left = new FormAttachment(0, 0);
		textCompData.right = new FormAttachment(100, 0);
		textCompData.bottom = new FormAttachment(bottomComp, 0);
		// Attached to the top of bottomComp, so the text area fills all the height above the
		// controls.
		textComp.setLayoutData(textCompData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(fromText, 0, SWT.CENTER);
		fromLabel.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(fromLabel, 0);
		data.top = new FormAttachment(0, 0);
		// Column fields are 40 pixels wide, with the radios and the check box on the same row,
		// centered on fromText.
		data.width = 40;
		fromText.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(fromText, 0);
		data.top = new FormAttachment(fromText, 0, SWT.CENTER);
		toLabel.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(toLabel, 0);
		data.top = new FormAttachment(0, 0);
		data.width = 40;
		toText.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(toText, 10);
		data.top = new FormAttachment(fromText, 0, SWT.CENTER);
		ascendButton.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(ascendButton, 0);
		data.top = new FormAttachment(fromText, 0, SWT.CENTER);
		descendButton.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(descendButton, 10);
		data.top = new FormAttachment(fromText, 0, SWT.CENTER);
		caseButton.setLayoutData(data);

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(fromText, 5);
		closeButton.setLayoutData(data);
		data = new FormData();
		// Buttons are chained leftwards from Close: Sort, Reset, Save, Close at the right edge, 5
		// pixels below the column row.
		data.right = new FormAttachment(closeButton, 0);
		data.top = new FormAttachment(closeButton, 0, SWT.TOP);
		saveButton.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(saveButton, 0);
		data.top = new FormAttachment(closeButton, 0, SWT.TOP);
		resetButton.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(resetButton, 0);
		data.top = new FormAttachment(closeButton, 0, SWT.TOP);
		sortButton.setLayoutData(data);

		sortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				int fromCol;
				int toCol;
				try {
					fromCol = Integer.parseInt(fromText.getText().trim());
					String toStr = toText.getText().trim();
					// An empty "to" becomes Integer.MAX_VALUE, which getKey clips to the line
					// length, so the key runs to the end of each line.
					toCol = (toStr.length() == 0) ? Integer.MAX_VALUE : Integer.parseInt(toStr);
				}
				catch (NumberFormatException ex) {
					// Letters and values outside the int range both throw NumberFormatException
					// and end here without sorting.
					TroubleWidget.open(shell, "SortFileScreen: Sort columns must be numeric");
					return;
				}
				// From 5 to 3 is refused; from 3 to 3 is allowed and sorts on one column.
				if (fromCol < 1 || toCol < fromCol) {
					TroubleWidget.open(shell, "SortFileScreen: Sort columns must start at 1 and end after the first column");
					return;
				}
				// Works on the current order, so sorting first on a minor key and then on a major
				// key gives lines ordered by both, because the sort is stable.
				sortLines(fromCol, toCol, descendButton.getSelection(), caseButton.getSelection());
				textBox.setText(joinLines(currentLines));
			}
		});

		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A fresh copy, so the next sort again leaves originalLines unchanged.
				currentLines = new ArrayList<String>(originalLines);
				textBox.setText(joinLines(currentLines));
			}
		});

		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				File file = new File(fullPath);
				CommitPrgChanges commit = new CommitPrgChanges();
				try {
					// Archiving comes before the write; on an IOException the file is not touched
					// and the screen stays open.
					commit.archiveSource(shell, null, file);
				}
				catch (IOException ex) {
					TroubleWidget.open(shell, "SortFileScreen: IOException found during archiving."
							+ System.lineSeparator() + System.lineSeparator() + ex.getMessage() + ": " + file);
					return;
				}
				// Replaces the loaded file's text with the sorted lines, then closes the screen.
				FileService.copyArrayListToFile(currentLines, file);
				originalLines = new ArrayList<String>(currentLines);
				shell.dispose();
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.dispose();
			}
		});

		shell.pack(true);
	}

	/**
	 * Stable sort on the text of columns fromCol to toCol (1-based, inclusive); a line shorter
	 * than fromCol has an empty key.
	 */
	private void sortLines(final int fromCol, final int toCol, boolean descending, final boolean ignoreCase) {
		Comparator<String> keyCompare = new Comparator<String>() {
			public int compare(String o1, String o2) {
				String key1 = getKey(o1);
				String key2 = getKey(o2);
				// Without ignoreCase, keys compare by char value, so "B" sorts before "a"; with
				// it, "a" sorts before "B".
				return ignoreCase ? key1.compareToIgnoreCase(key2) : key1.compareTo(key2);
			}

			private String getKey(String line) {
				if (line.length() < fromCol) {
					return "";
				}
				// Columns are 1-based and inclusive: for "ABCDEFG" with 3 to 5 the key is
				// substring(2, 5), "CDE"; for "ABCD" it is clipped to "CD"; for "AB" it is empty.
				return line.substring(fromCol - 1, Math.min(line.length(), toCol));
			}
		};
		if (descending) {
			// The reversed comparator still returns 0 for equal keys, so lines with the same key
			// keep their relative order in descending sorts too.
			keyCompare = Collections.reverseOrder(keyCompare);
		}
		// Collections.sort is stable and sorts the list in place, so currentLines itself is
		// reordered.
		Collections.sort(currentLines, keyCompare);
	}

	private String joinLines(ArrayList<String> lines) {
		// Joined with "\n", so an empty list shows an empty box.
		return String.join("\n", lines);
	}

	/**
	 * Does nothing: the file is only written by Save, so cancelling needs no undo.
	 */
	@Override
	public void cancelSelected() {
	}
}
