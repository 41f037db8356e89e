/*
 * Shows a modal search-and-replace form and records the user's choices for the caller. The form
 * collects a search directory, a file wildcard, search and replacement strings, and case and hex
 * flags. open builds the shell through a Runnable handed to the inherited open, and createContents
 * lays out the widgets and wires their listeners. When Search and Replace is pressed, the input is
 * validated and each accepted value is appended to one of three history files before the shell is
 * disposed. The caller then reads the results through the getters; a null search directory means
 * the dialog was cancelled.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.GetDropDownExtensions;
import run.Install;
import run.TroubleWidget;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ErrorObj;
import validation.ValHexNumber;

/**
 * The shell is created inside a Runnable given to the inherited open(Display, Runnable, ...), and
 * is registered and read back through setDialogShell/getDialogShell.
 */
public class SearchAndReplaceDialog extends DialogForThread
{
     private static final String _classStr = "SearchAndReplaceDialog";
     /**
      * Three history files live in Install.historyDir. The directory history holds paths in
      * percent-home form. The string and replace histories hold entries made of a case flag char,
      * a hex flag char, then the text.
      */
     private final static String searchHistory =  (Install.historyDir.toString() + File.separator + Install.searchDialogHistory);
     private final static String stringHistory =  (Install.historyDir.toString() + File.separator + Install.searchStringHistory);
     private final static String replaceHistory =  (Install.historyDir.toString() + File.separator + Install.replaceStringHistory);

     /**
      * Holds the directory to search, as a plain path without percent-home. Cancel sets it to
      * null, and open returns it.
      */
     private String searchDir;
     private String searchString;
     private String replaceString;
     private boolean caseSensitive;
     private boolean hexSearch;
     private boolean hexReplace;
     /**
      * The value "?" means the caller preset no file pattern; createContents then enables the
      * pattern combo and browse button and swaps "?" for "*.*". On Search it holds the combo text.
      */
     private String file_name1;
     /**
      * Base file name without extension, rebuilt on each key release in the pattern combo; used to
      * join the name with a picked extension.
      */
     private String comboFile1;

     /**
      * When false, the directory combo is disabled so the caller's directory cannot be edited.
      */
     private boolean select_dir = false;

     private String message;

     /**
      * Created in createContents; loadStringArray depends on it, so it must not be called before
      * that.
      */
     private HistoryFileManager historyManager;

     private ConnectDialogFTP ftpDialog;
     /**
      * Parsed search (hl) and replace (rl) histories; the selection listeners look typed text up
      * in them to restore flags.
      */
     private HistoryList hl;
     private HistoryList rl;

     /**
      * Set to the parent shell in the constructor; inside createContents the parameter of the same
      * name (the dialog shell) hides it, while loadStringArray uses this parent.
      */
     private Shell shell;

     private String textFontName = "Courier New";
     private int textFontSize = 10;
     /**
      * Replaced in createContents with a font on the dialog's display, which is released by a
      * dispose listener on the dialog shell.
      */
     private FontResource textFont = null;

     private String helpFile = Install.toolTipDocument + File.separator + "SearchAndReplaceRules.html";


     /**
      * Resets every result field. file_name1 starts as the "?" sentinel, so the pattern combo
      * stays editable unless setFileName1 is called before open. Display.getCurrent() returns null
      * off the UI thread, so the first font is built for whatever display the calling thread owns.
      */
     public SearchAndReplaceDialog(Shell parent, int style, String title)
     {
          super(parent, style);
          this.shell=parent;
          hl = null;
          rl = null;
          searchDir = null;
          searchString = null;
          replaceString = null;
          caseSensitive = false;
          hexSearch = false;
          hexReplace = false;
          file_name1 = "?";
          setText(title);
          textFont = new FontResource(Display.getCurrent(), textFontName, textFontSize, SWT.NONE);
     }

     /**
      * Set the dialog message.
      *
      * @param input parameter of type 'String'
      */
     public void setMessage(String message)
     {
          this.message = message;
     }

     /**
      * Get the dialog message.
      *
      * @return String
      */
     public String getMessage()
     {
          return( message );
     }

     /**
      * Get the package local search directory from the dialog.
      * @return The directory to be searched, or null for canceled.
      */

     public String getSearchDir()
     {
          // Converts a stored percent-home path into a plain path for the caller.
          return(Install.removePercentHome(searchDir));
     }

     public String getFileName1()
     {
          return(file_name1);
     }

     public void setFileName1(String file)
     {
          file_name1 = file;
     }

     /**
      * Get the search string from the dialog.
      */

     public String getSearchString()
     {
          return(searchString);
     }

     /**
      * Get the replace with string from the dialog.
      */

     public String getReplaceString()
     {
          return(replaceString);
     }

     /**
      * Get the case sensitive flag from the dialog.
      */

     public boolean getCaseSensitive()
     {
          return(caseSensitive);
     }

     /**
      * Get the search hex flag from the dialog.
      */

     public boolean getHexSearch()
     {
          return(hexSearch);
     }

     /**
      * Get the replace hex flag from the dialog.
      */
     public boolean getHexReplace()
     {
          return(hexReplace);
     }



	  /**
	   * Open the dialog box.
	   */
	  public String open(final String i_dir, final String i_action, final ConnectDialogFTP i_ftpDialog, final boolean i_select_dir) {
	       final String prefixStr = "SearchAndReplaceDialog::open:: ";

           Guilog.out_println(prefixStr + "ENTER");

	       // Runs through the inherited open, which presumably runs it on the display thread. It
	       // copies the open arguments into fields and then builds the widgets.
	       class OpenJob implements Runnable {
		    @Override
		    public void run() {
			 // A disposed parent cannot own a child shell, so the job exits without creating one,
			 // and getDialogShell then decides what open returns.
			 if(getParent() != null && getParent().isDisposed()) {
			      Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
			      return;
			 }

			 Shell parent = getParent();
			 Display display = MainGui.display;
			 Shell shell = null;
			 if (parent == null) {
			      shell = new Shell(display, getStyle());
			 }
			 else {
			      shell = new Shell(parent, getStyle());
			 }
			 // Must come before createContents, because the listeners built there report errors
			 // against getDialogShell().
			 setDialogShell(shell);
			 ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
                        shell.setImage(image.getResource());
                        shell.addDisposeListener(new ImageDisposeListener(image));

			 shell.setText(getText());
                         // These fields must be set before createContents, which reads searchDir
                         // and select_dir to fill and enable the directory combo.
                         ftpDialog = i_ftpDialog;
                         searchDir = i_dir;
                         select_dir = i_select_dir;
                         // Placeholder that also matches the "?" text put into the search combo
                         // when no history exists.
                         searchString = "?";
                         createContents(shell, display);
		    }
	       } /* class OpenJob */

	       OpenJob openJob = new OpenJob();
	       // Passes the job to the inherited open; the code after this line relies on the dialog
	       // having finished by the time it returns.
	       super.open(MainGui.display, openJob, null);
		 String rval = null;
		 // A null dialog shell means the job quit early, so null is returned. Otherwise searchDir
		 // is the chosen directory, or null if Cancel ran cancelSelected.
		 if(getDialogShell() != null) rval = searchDir;
		   Guilog.out_println(prefixStr + "EXIT");
		   return rval;
	  }


     /**
      * Builds a FormLayout form: an upper group of labelled combos and a bottom strip of buttons
      * and checkboxes. It fills the combos from the three history files and attaches every
      * listener. The Search and Replace listener is the only path that validates the input, saves
      * history and closes the dialog with a result.
      */
     private void createContents(final Shell shell, final Display display)
     {
          FillLayout shellLayout = new FillLayout();
          shell.setLayout(shellLayout);

          Composite container = new Composite(shell, SWT.NULL);

          FormLayout form = new FormLayout();
          form.marginWidth = 10;
          form.marginHeight = 10;
          form.spacing = 10;
          container.setLayout(form);

          final Group group = new Group(container, SWT.NONE);
          group.setVisible(true);
          group.setEnabled(true);

          FormLayout groupFormLayout = new FormLayout();
          groupFormLayout.marginWidth = 10;
          groupFormLayout.marginHeight = 10;
          groupFormLayout.spacing = 5;
          group.setLayout(groupFormLayout);

          final Label dirLabel = new Label(group, SWT.NONE);
          dirLabel.setText("Search Directory:");
          dirLabel.setVisible(true);
          dirLabel.setEnabled(true);
          final Combo dirBox = new Combo(group, SWT.DROP_DOWN);
          dirBox.setVisible(true);
          // The directory can be typed or chosen only when the caller asked for directory
          // selection.
          dirBox.setEnabled(select_dir);
          final Button dirBrowseButton = new Button(group, SWT.PUSH);
          dirBrowseButton.setText("  Browse...   ");
          dirBrowseButton.setEnabled(false);
          dirBrowseButton.setVisible(true);


          final Label filename1Label = new Label(group, SWT.NONE);
          filename1Label.setText("Select File(s): ");
          filename1Label.setVisible(true);
          filename1Label.setEnabled(true);
          final Combo filename1Combo = new Combo(group, SWT.DROP_DOWN | SWT.BORDER);
          // Limits typed file patterns to 32 characters.
          filename1Combo.setTextLimit(32);
          filename1Combo.setVisible(true);
          filename1Combo.setEnabled(false);
          // Only the "?" sentinel makes the pattern editable. A preset file name leaves the combo
          // disabled and not filled with that name.
          if(file_name1.equals("?"))
          {
               filename1Combo.setEnabled(true);
               filename1Combo.setText("*.*");
          }
          else filename1Combo.setEnabled(false);

          // The visible item count equals the number of extensions, so the whole list shows
          // without scrolling.
          String[] extensions1 = GetDropDownExtensions.array1();
          filename1Combo.setItems(extensions1);
          filename1Combo.setVisibleItemCount(extensions1.length);
          final Button localFile1BrowseButton = new Button(group, SWT.PUSH);
          localFile1BrowseButton.setText("  Browse...   ");
          localFile1BrowseButton.setEnabled(false);
          // The second sentinel check also turns file_name1 into "*.*", so later reads of
          // file_name1 no longer see "?".
          if(file_name1.equals("?"))
          {
               localFile1BrowseButton.setEnabled(true);
               file_name1 = "*.*";
          }
          localFile1BrowseButton.setVisible(true);
          localFile1BrowseButton.setToolTipText("Enter a Wild Card string for file selection");

          final Label stringLabel = new Label(group, SWT.NONE);
          stringLabel.setText("Search String:");
          stringLabel.setVisible(true);
          stringLabel.setEnabled(true);
          final Combo stringBox = new Combo(group, SWT.DROP_DOWN);
          stringBox.setVisible(true);
          stringBox.setEnabled(true);

          final Label replaceLabel = new Label(group, SWT.NONE);
          replaceLabel.setText("Replace With:");
          replaceLabel.setVisible(true);
          replaceLabel.setEnabled(true);
          final Combo replaceBox = new Combo(group, SWT.DROP_DOWN);
          replaceBox.setVisible(true);
          replaceBox.setEnabled(true);

          Composite bottomComp = new Composite(container, SWT.NONE);
          FormLayout bottomCompLayout = new FormLayout();
          bottomCompLayout.marginWidth = 0;
          bottomCompLayout.marginHeight = 0;
          bottomCompLayout.spacing = 5;
          bottomComp.setLayout(bottomCompLayout);

          final Button searchButton = new Button(bottomComp, SWT.PUSH);
          searchButton.setText("   Search and Replace   ");
          searchButton.setEnabled(true);
          searchButton.setVisible(true);
          // Pressing Enter anywhere in the dialog triggers the search button.
          shell.setDefaultButton(searchButton);

          final Button questionButton = new Button(bottomComp, SWT.FLAT);
          questionButton.setText("");
          questionButton.setVisible(true);
          questionButton.setEnabled(true);
          // This Image is not wrapped in an ImageResource, so the button's dispose listener must
          // free it when the dialog closes.
          final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
          questionButton.setImage(qimage);
		questionButton.addDisposeListener(new DisposeListener() {
		     @Override
		     public void widgetDisposed(DisposeEvent ev) {
				qimage.dispose();
	     }
		});

		final Button caseButton = new Button(bottomComp,SWT.CHECK);
		caseButton.setText(" Case sensitive ");

		final Button hexButton = new Button(bottomComp,SWT.CHECK);
		hexButton.setText(" &Hex search ");

		final Button replaceHexButton = new Button(bottomComp,SWT.CHECK);
		replaceHexButton.setText(" Hex replace");

          final Button cancelButton = new Button(bottomComp, SWT.PUSH);
          cancelButton.setText("   &Cancel   ");

          FormData groupData = new FormData();
          groupData.left = new FormAttachment(0, 0);
          groupData.right = new FormAttachment(100, 0);
          groupData.top = new FormAttachment(0, 0);
          // The group fills from the top of the container down to the top edge of the bottom
          // strip, which is pinned to the container's bottom.
          groupData.bottom = new FormAttachment(bottomComp, 0);
          group.setLayoutData(groupData);

          FormData bottomCompData = new FormData();
          bottomCompData.left = new FormAttachment(0, 0);
          bottomCompData.right = new FormAttachment(100, 0);
          bottomCompData.bottom = new FormAttachment(100, 0);
          bottomComp.setLayoutData(bottomCompData);


          FormData dirLabelData = new FormData();
          dirLabelData.left = new FormAttachment(0, 0);
          // Each label is centred vertically on the widget in its row so the text lines up with
          // the combo or button.
          dirLabelData.top = new FormAttachment(dirBrowseButton, 0, SWT.CENTER);
          dirLabel.setLayoutData(dirLabelData);
          FormData dirBoxData = new FormData();
          dirBoxData.left = new FormAttachment(dirLabel, 0);
          // The directory, search and replace combos share left and right edges: the right edge of
          // dirLabel and the left edge of dirBrowseButton. This keeps them in one column.
          dirBoxData.right = new FormAttachment(dirBrowseButton, 0);
          dirBoxData.top = new FormAttachment(dirBrowseButton, 0, SWT.CENTER);
          dirBox.setLayoutData(dirBoxData);
          FormData dirBrowseButtonData = new FormData();
          dirBrowseButtonData.right = new FormAttachment(100, 0);
          dirBrowseButtonData.top = new FormAttachment(0, 0);
          dirBrowseButton.setLayoutData(dirBrowseButtonData);

          FormData filename1LabelData = new FormData();
          filename1LabelData.left = new FormAttachment(0, 0);
          filename1LabelData.top = new FormAttachment(filename1Combo, 0, SWT.CENTER);
          filename1Label.setLayoutData(filename1LabelData);
          FormData filename1ComboData = new FormData();
          // The pattern combo aligns its left edge with dirBox rather than its own label, so it
          // stays in the same column.
          filename1ComboData.left = new FormAttachment(dirBox, 0, SWT.LEFT);
          filename1ComboData.right = new FormAttachment(localFile1BrowseButton, 0);
          filename1ComboData.top = new FormAttachment(dirBox, 0);
          filename1Combo.setLayoutData(filename1ComboData);
          FormData localFile1BrowseButtonData = new FormData();
          localFile1BrowseButtonData.right = new FormAttachment(100, 0);
          localFile1BrowseButtonData.top = new FormAttachment(dirBox, 0);
          localFile1BrowseButton.setLayoutData(localFile1BrowseButtonData);

          FormData stringLabelData = new FormData();
          stringLabelData.left = new FormAttachment(0, 0);
          stringLabelData.top = new FormAttachment(stringBox, 0, SWT.CENTER);
          stringLabel.setLayoutData(stringLabelData);
          FormData stringBoxData = new FormData();
          stringBoxData.left = new FormAttachment(dirLabel, 0);
          stringBoxData.right = new FormAttachment(dirBrowseButton, 0);
          // The search and replace rows stack under the pattern row with an extra 5-pixel gap on
          // top of the layout spacing.
          stringBoxData.top = new FormAttachment(filename1Combo, 5);
          stringBox.setLayoutData(stringBoxData);

          FormData replaceLabelData = new FormData();
          replaceLabelData.left = new FormAttachment(0, 0);
          replaceLabelData.top = new FormAttachment(replaceBox, 0, SWT.CENTER);
          replaceLabel.setLayoutData(replaceLabelData);
          FormData replaceBoxData = new FormData();
          replaceBoxData.left = new FormAttachment(dirLabel, 0);
          replaceBoxData.right = new FormAttachment(dirBrowseButton, 0);
          replaceBoxData.top = new FormAttachment(stringBox, 5);
          replaceBox.setLayoutData(replaceBoxData);

          FormData cancelButtonData = new FormData();
          cancelButtonData.right = new FormAttachment(100, 0);
          cancelButtonData.bottom = new FormAttachment(100, 0);
          cancelButton.setLayoutData(cancelButtonData);
          FormData searchButtonData = new FormData();
          // Search and Replace sits just left of Cancel, and both are anchored to the
          // bottom-right.
          searchButtonData.right = new FormAttachment(cancelButton, 0);
          searchButtonData.bottom = new FormAttachment(100, 0);
          searchButton.setLayoutData(searchButtonData);
          FormData questionButtonData = new FormData();
          questionButtonData.left = new FormAttachment(0, 0);
          questionButtonData.bottom = new FormAttachment(100, 0);
          questionButton.setLayoutData(questionButtonData);
          questionButton.setToolTipText("Click on button for help.");

          FormData caseButtonData = new FormData();
          caseButtonData.left = new FormAttachment(questionButton, 16);
          caseButtonData.bottom = new FormAttachment(questionButton, 0, SWT.CENTER);
          caseButton.setLayoutData(caseButtonData);

          FormData hexButtonData = new FormData();
          hexButtonData.left = new FormAttachment(caseButton, 0);
          hexButtonData.bottom = new FormAttachment(caseButton, 0, SWT.BOTTOM);
          hexButton.setLayoutData(hexButtonData);

          FormData hexReplaceData = new FormData();
          hexReplaceData.left = new FormAttachment(hexButton, 0);
          // Stretches the hex-replace checkbox up to 16 pixels short of the search button, so the
          // checkbox row fills the space between the help icon and the buttons.
          hexReplaceData.right = new FormAttachment(searchButton, -16, SWT.LEFT);
          hexReplaceData.bottom = new FormAttachment(hexButton, 0, SWT.BOTTOM);
          replaceHexButton.setLayoutData(hexReplaceData);

          dirBox.setText(searchDir);
          stringBox.setText("?");

          // Seeds the base name from the pattern ("*.*" when no file was preset), so an extension
          // pick has a name to join with.
          comboFile1 = file_name1;

          historyManager = new HistoryFileManager();

          // Read the files that contains history
          boolean fix_separator = true;
          // Loads past directories with separator fixing on; the combo text is then reset to the
          // incoming searchDir in percent-home form, so history never overrides the caller's
          // directory.
          String[] newHistoryArray = historyManager.loadFileStringArray(shell, searchHistory, true, fix_separator);
          int size = newHistoryArray.length;
          if (size > 0) {
	       dirBox.setItems(newHistoryArray);
          }
          dirBox.setText(Install.setToPercentHome(searchDir));
          // The tooltip always shows the expanded path, while the combo shows the percent-home
          // form.
          dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));

          // loadStringArray always returns at least the "?" entry when the file is missing or
          // empty. The first history entry becomes the default search text.
          hl = loadStringArray(stringHistory);
          int size2 = hl.stringArray.length;
          if (size2 > 0) {
	       stringBox.setItems(hl.stringArray);
	       stringBox.setText(hl.stringArray[0]);
          }
          stringBox.setToolTipText(stringBox.getText());
          // Frees the font made in the constructor before replacing it, so only one font per
          // dialog is kept and freed with the shell.
          if (textFont != null) textFont.dispose();
          textFont = new FontResource(display, textFontName, textFontSize, SWT.NONE);
          stringBox.setFont(textFont.getResource());
          shell.addDisposeListener(new FontDisposeListener(textFont));

          // The checkboxes start from the flags of the first history entry, so the last-used
          // options carry over.
          if(hl.hexArray[0] == 'h')
          {
               hexButton.setSelection(true);
               hexSearch = true;
          }
          if(hl.caseArray[0] == 'c')
          {
               caseButton.setSelection(true);
               caseSensitive = true;
          }


          // The replace history is parsed the same way, but only its hex flag drives a checkbox;
          // its case flag is never read.
          rl = loadStringArray(replaceHistory);
          int sizer = rl.stringArray.length;
          if (sizer > 0) {
               replaceBox.setItems(rl.stringArray);
               replaceBox.setText(rl.stringArray[0]);
          }
          replaceBox.setToolTipText(replaceBox.getText());
          replaceBox.setFont(textFont.getResource());

          if(rl.hexArray[0] == 'h')
          {
               replaceHexButton.setSelection(true);
               hexReplace = true;
          }

		// The checkbox listeners keep the flags in step for the getters. The search handler also
		// re-reads every checkbox, so the final values come from the widgets.
		hexButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean buttonChecked = hexButton.getSelection();
				hexButton.setSelection(buttonChecked);
				hexSearch = buttonChecked;
			}
		});

		replaceHexButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				boolean buttonChecked = replaceHexButton.getSelection();
				replaceHexButton.setSelection(buttonChecked);
				hexReplace = buttonChecked;
			}
		});

		caseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				boolean buttonChecked = caseButton.getSelection();
				caseButton.setSelection(buttonChecked);
                    caseSensitive = buttonChecked;
			}
		});

          // Checks run in a fixed order: pattern, search string, spaces-only confirm, hex validity
          // of both strings, equality, empty-replacement confirm, directory existence. Any failure
          // returns before any history is written.
          searchButton.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {

                    File searchHistoryFile = new File(searchHistory);

                    file_name1 = filename1Combo.getText();
                    // An empty pattern is rejected, but the file_name1 field has already taken the
                    // empty text.
                    if(file_name1.length() == 0
)
                    {
                         TroubleWidget.open(getDialogShell(), "Select File(s) text is required");
                         return;
                    }

                    String newString = stringBox.getText();
                    if(newString.length() == 0) {
                         TroubleWidget.open(getDialogShell(), "Search string is required");
                         return;
                    }

                    // A search string made only of spaces, such as "   ", is allowed only after
                    // the user confirms it; Decline returns with nothing saved.
                    String temp = newString.trim();
                    // check that there is anything other than spaces
                    if(temp.length() == 0)
                    {
                         ConfirmDialog confirm = new ConfirmDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
                         TroubleWidget.open(getDialogShell(),"Your search string is " + newString.length() + " space(s)." +
                              "\n\nIf you are absolutelly sure, on the next dialog select:"+
                              "\n\nConfirm' to confirm this action or 'Decline' to cancel this action.");
                         boolean space_confirmed = confirm.open("Confirm Dialog", "Confirm removal of '" + newString + "' from all selected files");

                         if(!space_confirmed) return;
                    }

                    // The search string and case and hex flags are stored before validation, so a
                    // later failed check leaves the fields holding rejected values.
                    searchString = newString;
                    caseSensitive  = caseButton.getSelection();
                    hexSearch  = hexButton.getSelection();
                    // verify data if hex
                    if(hexSearch)
                    {
                         // The text is wrapped as X'...' before validation, so "1F" is checked as
                         // X'1F'. The constructor arguments are passed exactly as written.
                         ValHexNumber val = new ValHexNumber("1","32");
                         ErrorObj eo = val.doValidate("X'" + searchString + "'");
                         if(eo != null)
                         {
                              TroubleWidget.open(getDialogShell(), "Search String error, " + eo.toString());
                              return;
                         }
                    }

                    String replaceWith = replaceBox.getText();
                    hexReplace  = replaceHexButton.getSelection();

                    if(hexReplace)
                    {
                         ValHexNumber val = new ValHexNumber("1","32");
                         ErrorObj eo = val.doValidate("X'" + replaceWith + "'");
                         if(eo != null)
                         {
                              TroubleWidget.open(getDialogShell(), "Replace With error, " + eo.toString());
                              return;
                         }
                    }

                    replaceString = replaceWith;

                    // Rejects a no-op only when both text and hex mode match. For example, "41" as
                    // hex search and "41" as plain replacement still passes.
                    if(searchString.equals(replaceWith) && hexSearch == hexReplace) {
                         TroubleWidget.open(getDialogShell(), "Search String and Replace With are equal");
                         return;
                    }

                    // check a zero length string input
                    if(replaceString.length() == 0)
                    {
                         // An empty replacement deletes every match, so an explicit confirm is
                         // required before going on.
                         ConfirmDialog confirm = new ConfirmDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
                         TroubleWidget.open(getDialogShell(),"You are about to remove all '" + searchString + "' strings from the selected files." +
                              "\n\nThis could potentially render your files unusable." +
                              "\n\nIf you are absolutelly sure, on the next dialog select:"+
                              "\n\nConfirm' to confirm this action or 'Decline' to cancel this request.");
                         boolean replace_confirmed = confirm.open("Confirm Dialog", "Confirm removal of '" + searchString + "' from all selected files");

                         if(!replace_confirmed) return;
                    }
                    // The directory text may contain the percent-home form. It is expanded before
                    // the existence check, and searchDir takes the expanded path even when the
                    // check then fails.
                    String newDirectory = dirBox.getText();
                    newDirectory = Install.removePercentHome(newDirectory);
                    File newFile = new File(newDirectory);
                    searchDir = newDirectory.toString();

                    if(!newFile.exists()) {
                         TroubleWidget.open(getDialogShell(), "Search Directory does not exist: " + newDirectory);
                         return;

                    }
                    // The history stores the percent-home form so saved entries can be shown as
                    // they were entered.
                    newDirectory = Install.setToPercentHome(newDirectory);
                    historyManager.updateHistory(shell, searchHistoryFile, newDirectory, -1, true);

                // Update the history file for the search string
                File stringHistoryFile = new File(stringHistory);
                // Builds a history entry. For example, "abc" with hex off and case on becomes
                // 'n'+"abc" = "nabc", then 'c'+"nabc" = "cnabc". loadStringArray reads char 0 as
                // the case flag and char 1 as the hex flag.
                if(hexSearch)
                {
				newString = ('h' + searchString);
                }
                else
                {
				newString = ('n' + searchString);
                }
                if(caseSensitive)
                {
				newString = ('c' + newString);
                }
                else
                {
				newString = ('n' + newString);
                }

                historyManager.updateHistory(shell, stringHistoryFile, newString, -1, false);
                File replaceHistoryFile = new File(replaceHistory);
                if(hexReplace)
                {
				newString = ('h' + replaceString);
                }
                else
                {
				newString = ('n' + replaceString);
                }

                // The replace entry records the same case flag as the search entry, because there
                // is no separate case option for replacement.
                if(caseSensitive)
                {
				newString = ('c' + newString);
                }
                else
                {
				newString = ('n' + newString);
                }

                historyManager.updateHistory(shell, replaceHistoryFile, newString, -1, false);

                // Disposing the shell ends the dialog. searchDir is still non-null here, so open
                // returns it as a successful result.
                shell.dispose();
            }
        });

          cancelButton.addSelectionListener(new SelectionAdapter() {
              @Override
              public void widgetSelected(SelectionEvent event) {
                    // Clears searchDir first, so open and getSearchDir report a cancel.
                    cancelSelected();
                    shell.dispose();
                }
            });
          questionButton.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {
                    // Opens the rules HTML with the platform's default handler for that file type.
                    Program.launch(helpFile);
               }
          });
          dirBox.addKeyListener(new KeyAdapter() {
               @Override
               public void keyPressed(KeyEvent e) {
               }
               @Override
               public void keyReleased(KeyEvent e) {
                    String my_text = dirBox.getText();
                    // Keeps the tooltip showing the expanded path as the user types.
                    dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
               }
          });
          dirBox.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {
                    dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
                    // A history pick stores the plain path in searchDir and shows the percent-home
                    // form in the combo.
                    searchDir = Install.removePercentHome(dirBox.getText());
                    dirBox.setText(Install.setToPercentHome(dirBox.getText()));
               }
          });

          dirBrowseButton.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {

                    // The picked directory is added at the top of the list, then shown in
                    // percent-home form with the raw path as tooltip.
                    DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
                    dirdlg.setFilterPath(Install.projectFolder);
                    String directory = dirdlg.open();

                    if (directory != null) {
	                 dirBox.add(directory, 0);
	                 dirBox.setText(Install.setToPercentHome(directory));
                         dirBox.setToolTipText(directory);
	            }

               }
          });

          stringBox.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {
                    stringBox.setToolTipText(stringBox.getText());
                    String text = stringBox.getText();
                    // Duplicates were removed during loading, so at most one entry matches.
                    // Picking a past search string restores its case and hex checkboxes.
                    for(int i = 0; i < hl.stringArray.length; i++)
                    {
                         if(text.equals(hl.stringArray[i]))
                         {
      		              caseButton.setSelection(hl.caseArray[i] == 'c');
                              caseSensitive = caseButton.getSelection();
      		              hexButton.setSelection(hl.hexArray[i] == 'h');
                              hexSearch = hexButton.getSelection();
                         }
                    }
               }
          });

          replaceBox.addSelectionListener(new SelectionAdapter() {
               @Override
               public void widgetSelected(SelectionEvent event) {
                    replaceBox.setToolTipText(replaceBox.getText());
                    String text = replaceBox.getText();
                    for(int i = 0; i < rl.stringArray.length; i++)
                    {
                         // Picking a past replacement restores only its hex checkbox.
                         if(text.equals(rl.stringArray[i]))
                         {
                             replaceHexButton.setSelection(rl.hexArray[i] == 'h');
                             hexReplace = replaceHexButton.getSelection();
                         }
                    }
               }
          });

          filename1Combo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                      Guilog.out_println("entered filename1Combo selection listener");
                      event.doit = true;
                      String temp = filename1Combo.getText();

                      // Wildcards such as "*.txt", "*.*" and the "<dummies>" item are kept as
                      // chosen. Any other pick keeps only its extension, which is joined to
                      // comboFile1 with a dot.
                      if(temp.equals("*.*") || temp.equals("<dummies>") || temp.startsWith("*."))
                      {
                         filename1Combo.setText(temp);
                      }
                      else
                      {
                         temp = Install.getExtension(temp);
                         filename1Combo.setText(comboFile1 + '.' + temp);
                      }
                }
          });

          filename1Combo.addKeyListener(new KeyAdapter() {
               @Override
               public void keyPressed(KeyEvent e) {
               }
               @Override
               public void keyReleased(KeyEvent e) {
                    // Records the typed text without its extension, to be used by the selection
                    // listener above.
                    comboFile1 = filename1Combo.getText();
                    comboFile1 = Install.inputfileDropExt(comboFile1);
               }
          });

          localFile1BrowseButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                      FileDialog filedlg = new FileDialog(shell, SWT.OPEN);
                      // Browsing starts in the expanded search directory, and the current pattern
                      // text is used as the file dialog's filter.
                      filedlg.setFilterPath(Install.removePercentHome(dirBox.getText()));
                      String new_file = filename1Combo.getText();
                      String[] filterExt = {new_file};
                      filedlg.setFilterExtensions(filterExt);
                      String my_file = filedlg.open();
                      if (my_file != null)
                      {
                           // The chosen file is turned into a name through Install.inputfileName
                           // before being shown in the combo.
                           filename1Combo.setText(Install.inputfileName(my_file));
                      }
                }
          });

          stringBox.addKeyListener(new KeyAdapter() {
               @Override
               public void keyPressed(KeyEvent e) {
               }
               @Override
               public void keyReleased(KeyEvent e) {
                    String my_text = stringBox.getText();
		      stringBox.setToolTipText(my_text);
               }
          });

          // Sizes the shell to its contents once every widget and its text are in place.
          shell.pack(true);

     }

     /**
      * Splits each history line into a case flag, a hex flag and text, dropping repeated text. For
      * example, ["cnfoo","nhfoo","nnbar"] gives strings ["foo","bar"], cases ['c','n'] and hexes
      * ['n','n']. The second "foo" is skipped, so the first occurrence's flags win. The three
      * arrays are index-aligned.
      */
     private HistoryList loadStringArray(final String stringHistory) {

          String[] newSearchHistoryArray = historyManager.loadFileStringArray(shell, stringHistory, true, false);
          // A missing or empty file becomes the single entry "nn?": case off, hex off, text "?".
          if(newSearchHistoryArray == null)
          {
               newSearchHistoryArray = new String[1];
	       newSearchHistoryArray[0] = "nn?";
          }

          if(newSearchHistoryArray.length == 0)
          {
               newSearchHistoryArray = new String[1];
	       newSearchHistoryArray[0] = "nn?";
          }

          int size2 = newSearchHistoryArray.length;

          char[] tempCaseArray = new char[size2];
          char[] tempHexArray = new char[size2];
          String[] tempStringArray = new String[size2];

	  int j = 0;
	  // Starting values for slot 0, overwritten as soon as one entry is accepted.
	  tempCaseArray[0] = 'n';
	  tempHexArray[0] = 'n';
	  tempStringArray[0] = "";
	  boolean found = false;

	  String temp_string = "";

	  // each entry is a case flag, a hex flag and the string itself; duplicates are skipped
	  for( int i =0; i < size2; i++) {
	       // Lines shorter than two characters lack both flag chars and are skipped. For "nn",
	       // adding a space and then cutting chars 2 through the end minus one gives the empty
	       // string.
	       if(newSearchHistoryArray[i].length() >= 2) {
		    found = false;
		    newSearchHistoryArray[i] += " ";
		    temp_string = newSearchHistoryArray[i].substring(2, newSearchHistoryArray[i].length());
		    temp_string = temp_string.substring(0, temp_string.length()-1);
		    for(int k=0; k< j; k++) {
			 if(temp_string.equals(tempStringArray[k])) {
			      found = true;
			      break;
			 }
		    }

		    if(!found) {
			 tempCaseArray[j] = newSearchHistoryArray[i].charAt(0);
			 tempHexArray[j] = newSearchHistoryArray[i].charAt(1);
			 tempStringArray[j] = temp_string;
			 j++;
		    }
	       }
	  }

	  // The first j slots hold the unique entries; the arrays are copied down to that length so
	  // callers see no unused slots.
	  size2 = j;

          String[] myStringArray = new String[size2];
	  char[] myCaseArray = new char[size2];
	  char[] myHexArray = new char[size2];

	  for( int i =0; i < j; i++) {
	       myStringArray[i] = tempStringArray[i];
	       myCaseArray[i] = tempCaseArray[i];
	       myHexArray[i] = tempHexArray[i];
	  }

        HistoryList list = new HistoryList(myStringArray, myCaseArray, myHexArray);
        return(list);
     }
     /**
      * Three parallel arrays that share an index. The constructor takes them in the order strings,
      * case flags, hex flags.
      */
     private class HistoryList
     {
          String[] stringArray;
          char[] hexArray;
          char[] caseArray;

          private HistoryList(String[] s,char[] c, char[] h)
          {
               stringArray = s;
               hexArray = h;
               caseArray = c;
          }
     }
     /**
      * Set cancel on search dialog
      *
      */

     @Override
     public void cancelSelected()
     {
	     // A null searchDir is the cancel signal read by open and getSearchDir.
	     searchDir = null;
     }


}
