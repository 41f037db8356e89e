/*
 * Loads the file once into originalLines and keeps a working copy in currentLines. The Carve
 * button hands currentLines and the typed command to CarveProgram and, on success, takes its
 * textArray as the new currentLines. Reset copies originalLines again, and Save As writes
 * currentLines to a path the user picks. Every button handler and the text box share these two
 * lists on the display thread; open() must have filled them before createContents reads them.
 */
package screens;

import dialogues.DialogForThread;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.CarveParameters;
import miraTro.CarveProgram;
import miraTro.Guilog;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Shows the text of a file and carves it with CarveProgram commands (carvepos, carvecol,
 * delete; reset goes back to the file text). Each command works on the result of the one
 * before. Save writes the carved text to a new file. open() may be called from any thread and
 * returns when the screen is closed.
 */
public class CarveFileScreen extends DialogForThread {
	private static final String _classStr = "CarveFileScreen";
	/**
	 * Kept from the constructor because the shell is made without a parent, so no parent can
	 * supply the display.
	 */
	private Display display;
	private String fullPath;
	/**
	 * The file text as loaded; only reset reads it, and nothing here changes it after open().
	 */
	private ArrayList<String> originalLines;
	/**
	 * The text the next carve command works on, and the text Save As writes.
	 */
	private ArrayList<String> currentLines;

	public CarveFileScreen(Display i_display, String title) {
		super(null, SWT.SHELL_TRIM);
		display = i_display;
		setText(title);
	}

	public void open(String i_fullPath) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		fullPath = i_fullPath;
		// isFile() is false for a directory as well as for a missing path, so both end here with a
		// message and no screen.
		if (!new File(fullPath).isFile()) {
			TroubleWidget.open("CarveFileScreen: Only a file can be carved: " + fullPath);
			return;
		}
		HistoryFileManager fileManager = new HistoryFileManager();
		originalLines = fileManager.loadFileArrayList(null, fullPath, false, false);
		// A separate list, so whatever is done to currentLines never reaches originalLines.
		currentLines = new ArrayList<String>(originalLines);

		class OpenJob implements Runnable {
			public void run() {
				// Widgets are built inside OpenJob, which super.open is given with the display,
				// because open() may run on a thread other than the display's and SWT lets only
				// that thread create widgets.
				Shell shell = new Shell(display, getStyle());
				setDialogShell(shell);
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText() + " - " + fullPath);
				createContents(shell);
			}
		}
		super.open(display, new OpenJob(), null);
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
		textComp.setLayout(new SortScreenLayout(textBox, 100, 30));
		// Lines are joined with "\n", so a file with no lines shows an empty box.
		textBox.setText(String.join("\n", currentLines));

		Composite bottomComp = new Composite(shell, SWT.NONE);
		FormLayout bottomLayout = new FormLayout();
		bottomLayout.spacing = 5;
		bottomComp.setLayout(bottomLayout);

		Label commandLabel = new Label(bottomComp, SWT.NONE);
		commandLabel.setText("Carve command:");
		final Text commandText = new Text(bottomComp, SWT.BORDER);
		commandText.setToolTipText("e.g. carvepos (1,8) (20,30);  carvecol 1 3;  delete (5,=) 'abc';  reset");

		Button questionButton = new Button(bottomComp, SWT.FLAT);
		ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));
		questionButton.setToolTipText("Click on button for help.");

		Button carveButton = new Button(bottomComp, SWT.PUSH);
		carveButton.setText("  C&arve  ");
		Button saveButton = new Button(bottomComp, SWT.PUSH);
		saveButton.setText("  &Save As  ");
		saveButton.setToolTipText("Write the carved text to a new file");
		Button closeButton = new Button(bottomComp, SWT.PUSH);
		closeButton.setText("  &Close  ");
		// Pressing Enter in the command field runs Carve.
		shell.setDefaultButton(carveButton);

		FormData textCompData = new FormData();
		textCompData.top = new FormAttachment(0, 0);
		textCompData.left = new FormAttachment(0, 0);
		textCompData.right = new FormAttachment(100, 0);
		// Attached to the top of bottomComp, so the text area takes all the height above the
		// command row.
		textCompData.bottom = new FormAttachment(bottomComp, 0);
		textComp.setLayoutData(textCompData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		// Centers the label vertically on the command field beside it.
		data.top = new FormAttachment(commandText, 0, SWT.CENTER);
		commandLabel.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(commandLabel, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		commandText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(commandText, 5);
		questionButton.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(commandText, 5);
		closeButton.setLayoutData(data);
		data = new FormData();
		// Buttons are chained leftwards from Close, giving Carve, Save As, Close at the right
		// edge, 5 pixels below the command field.
		data.right = new FormAttachment(closeButton, 0);
		data.top = new FormAttachment(closeButton, 0, SWT.TOP);
		saveButton.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(saveButton, 0);
		data.top = new FormAttachment(closeButton, 0, SWT.TOP);
		carveButton.setLayoutData(data);

		carveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String command = commandText.getText().trim();
				// Matched after trim and ignoring case, so " Reset " also restores the loaded
				// text; reset never reaches CarveProgram.
				if (command.equalsIgnoreCase("reset")) {
					currentLines = new ArrayList<String>(originalLines);
					textBox.setText(String.join("\n", currentLines));
					return;
				}
				int maximum_length = 0;
				// The longest line of the current text, e.g. lines of 5, 12 and 8 characters give
				// 12, is passed to carve.open.
				for (String line : currentLines) {
					maximum_length = Math.max(maximum_length, line.length());
				}
				CarveParameters carveArgs = new CarveParameters();
				carveArgs.textArray = currentLines;
				carveArgs.carveParameters = command;
				CarveProgram carve = new CarveProgram(carveArgs);
				carveArgs = carve.open(maximum_length);
				// On failure currentLines and the text box are left as they were, so the command
				// can be corrected and tried again. The message is CarveProgram's own when it has
				// one, otherwise a fallback naming the command.
				if (!carveArgs.success_flag) {
					String msg = carveArgs.error_message.length() > 0 ? carveArgs.error_message
							: "CarveProgram: '" + command + "' has no arguments";
					TroubleWidget.open(shell, msg);
					return;
				}
				// The result becomes the input of the next command, so commands build on each
				// other until reset.
				currentLines = carveArgs.textArray;
				textBox.setText(String.join("\n", currentLines));
			}
		});

		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				File file = new File(fullPath);
				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
				fileDialog.setText("Save the carved text as");
				// The dialog starts in the loaded file's folder with a proposed name, e.g.
				// "PAY.jcl" gives "carved_PAY.jcl"; setOverwrite(true) makes it ask before
				// replacing an existing file.
				fileDialog.setFilterPath(file.getParent());
				fileDialog.setFileName("carved_" + file.getName());
				fileDialog.setOverwrite(true);
				String newPath = fileDialog.open();
				// A cancelled dialog returns null and nothing is written.
				if (newPath == null) {
					return;
				}
				// A path equal to the loaded file's path is refused, so Save As does not replace
				// the source it carved.
				if (new File(newPath).equals(file)) {
					TroubleWidget.open(shell, "CarveFileScreen: The carved text must go to a new file.");
					return;
				}
				// The screen stays open after saving, so carving can go on and be saved again.
				FileService.copyArrayListToFile(currentLines, new File(newPath));
				Guilog.out_println(_classStr + ":: carved text saved to " + newPath);
			}
		});

		questionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Program.launch(Install.toolTipDocument + File.separator + "CarveFileScreen.html");
			}
		});

		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Disposing the shell closes the screen, which is what lets open() return.
				shell.dispose();
			}
		});

		shell.pack(true);
	}

	/**
	 * Does nothing: no file is written except by Save As, so there is nothing to undo on cancel.
	 */
	@Override
	public void cancelSelected() {
	}
}
