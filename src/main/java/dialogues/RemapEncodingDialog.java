package dialogues;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.WriteFileBytes;

import run.FileServiceEncoding;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

public class RemapEncodingDialog extends DialogForThread {

  /**
   * Used only as a prefix for log lines and error messages.
   */
  private static final String _classStr = "FileEncodingDialog";
  /**
   * Null until Convert or Replace succeeds, and reset to null on Exit.
   */
  private File new_encodedFile;     // the converted output file
  private int lrecl;
  private boolean create;        // user wants to create the new file
  private boolean replace;       // user wants to replace source file with converted encoding
  private Boolean renameOn;      // user wants to rename converted encoding
  private boolean cancel;        // on flag it means we should cancel

  private String message;        // set the message before the dialog
  private String aux_message;

  private File newFile;
  private String originalFile;
  private String originalModified; //  the name can be changed by the wild file processing
  private boolean isDuplicate = false;
  private String filePath    = null;
  private String fullPath    = null;
  private LocalDefaultCodeset localDefaultCodeset;
  private LocalFilesCodeset localFilesCodeset;
  private String originalEncoding      = null;
  private String originalEncodingRecord = null;

  public RemapEncodingDialog (Shell parent, int style) {
    super (parent, style);
    new_encodedFile = null;
    setText("Convert File");
  }
  public RemapEncodingDialog (Shell parent, int style, String i_title) {
    super (parent, style);
    new_encodedFile = null;
    setText(i_title);
	}
  public RemapEncodingDialog (Shell parent) {
	  this (parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
	  setText("Convert File");
	}

  /**
   * accessors
   */

  public void setMessage(String message)   { this.message = message;   }
  public String getMessage()      { return this.message;   }
  public File getEncodedFile()    { return this.new_encodedFile;    }
  public int getLrecl()      { return this.lrecl;      }
  public boolean getCreate()      { return this.create; }
  public boolean getReplace()     { return this.replace; }
  public boolean getCancel()      { return cancel;   }

  /**
   * open a file dialog
   *
   */
  public File open(String i_file, boolean i_replace, boolean i_renameOn) {
	// Clear the flag so a value from an earlier call does not carry over.
	this.isDuplicate = false;
	return commonOpen(i_file, i_replace, i_renameOn);
  }

  public File open(String i_file, boolean i_replace, boolean i_renameOn, boolean i_duplicate) {
    this.isDuplicate = i_duplicate;
	return commonOpen(i_file, i_replace, i_renameOn);
  }

  /**
   * Shared by both open overloads. It resets the per-call state, builds the dialog through
   * OpenJob, and returns the converted file. The result is null when no dialog shell exists, on
   * Exit, or when nothing was converted.
   */
  public File commonOpen(String i_file, boolean i_replace, boolean i_renameOn) {
    String prefixStr = _classStr + "::commonOpen:: ";
    Guilog.out_println(prefixStr + "ENTER");
    fullPath = i_file; // full drive path path + file name
    filePath = Install.inputPathDrop(i_file); // directory part of the input
    newFile = new File(Install.inputfileName(i_file));
    aux_message = newFile.toString();
    originalFile = newFile.toString();
    // originalModified starts as the input name and only changes when the user types a different
    // one.
    originalModified = originalFile;
    create = false;
    replace = i_replace;
    renameOn = i_renameOn;

    // the return value, default is don't cancel
    cancel = false;
    class OpenJob implements Runnable {
  	  public void run() {
        // If the parent is already gone, nothing is built and no file is set.
        if (getParent().isDisposed()) {
          Guilog.out_println(prefixStr +
              "getParent().isDisposed() == true; EXIT");
          return;
        }
        Shell parent = getParent();
        Display display = parent.getDisplay();
        Shell shell = new Shell(parent,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
        setDialogShell(shell);
        ImageResource image = new ImageResource(display,
        		Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
        shell.setImage(image.getResource());
        shell.addDisposeListener (new ImageDisposeListener (image));
        shell.setText(getText());
        // Both codeset helpers need the new shell and must exist before createContents, which
        // reads them.
        localDefaultCodeset = new LocalDefaultCodeset(shell, "temp",  fullPath );
        localFilesCodeset = new LocalFilesCodeset(shell, new File(fullPath) );
        createContents(shell, display );
      }
    }
    OpenJob openJob = new OpenJob();
    super.open(openJob);
    File rval = null;
    if(getDialogShell() != null) {
    	rval = getEncodedFile();
    }
    Guilog.out_println(prefixStr + "EXIT");
    return rval;
  }
  
  /**
  *
  * builds the dialog contents and its listeners
  *
  */
 private void createContents (Shell shell, Display display ) {

  FillLayout shellLayout = new FillLayout();  // fill to dialog size
  shell.setLayout(shellLayout);
  final DialogArea container = new DialogArea(shell,  SWT.NONE );
  FormLayout form = new FormLayout();  // attach controls to the edges
  form.marginWidth = 0;                // such that the dialog looks as
  form.marginHeight = 0;               // one would expect
  form.spacing = 0;
  container.setLayout(form);

  /*
   *   the input File Group
   */
  Group group1 = new Group(container, SWT.NONE);
  FormLayout group1FormLayout = new FormLayout();  // layout inside group 1
  group1.setLayout( group1FormLayout );
  group1FormLayout.marginHeight = 10;
  group1FormLayout.marginWidth = 10;
  group1FormLayout.spacing = 5;
  group1.setText("Input");

  /*
   *   the output File Group
   */
  Group group2 = new Group(container, SWT.NONE);
  FormLayout group2FormLayout = new FormLayout();  // layout inside group 2
  group2.setLayout( group2FormLayout );
  group2FormLayout.marginHeight = 10;
  group2FormLayout.marginWidth = 10;
  group2FormLayout.spacing = 5;
  group2.setText("Output");
  
  /**
   *  the bottom button group
   */
  Composite bottomComp = new Composite(container, SWT.NONE);
  FormLayout bottomCompLayout = new FormLayout();
  bottomCompLayout.marginHeight = 10;
  bottomCompLayout.marginWidth = 10;
  bottomCompLayout.spacing = 5;
  bottomComp.setLayout(bottomCompLayout);

  Label oldfileLabel = new Label(group1, SWT.CENTER);
  oldfileLabel.setText("File Name:");
  oldfileLabel.setVisible(true);
  oldfileLabel.setEnabled(true);

  Combo oldComboBox = new Combo(group1, SWT.DROP_DOWN );
  oldComboBox.setVisible(true);
  oldComboBox.setEnabled(false);
  oldComboBox.setText(aux_message);
  oldComboBox.setToolTipText(oldComboBox.getText());  // reset tool tip at time of comboBox change

  Label oldEncodingLabel = new Label(group1, SWT.CENTER);
  oldEncodingLabel.setText("Encoding:");
  oldEncodingLabel.setVisible(true);
  oldEncodingLabel.setEnabled(true);

  Combo oldEncodingBox = new Combo(group1, SWT.DROP_DOWN );
  oldEncodingBox.setVisible(true);
  oldEncodingBox.setEnabled(false);
  
  // The bare codeset name goes to updateSource, and the full record text is what the combos show
  // and compare with startsWith.
  originalEncoding = localFilesCodeset.getFileCredentials().LCL_codeset_name;
  originalEncodingRecord = localFilesCodeset.getFileCredentials().toString();
  oldEncodingBox.setText(originalEncodingRecord);
  
  
  oldEncodingBox.setToolTipText(localDefaultCodeset.getCodesetToolTip());  // reset tool tip at time of comboBox change

  Label newfileLabel = new Label(group2, SWT.CENTER);
  newfileLabel.setText("File Name:");
  newfileLabel.setVisible(true);
  newfileLabel.setEnabled(true);

  final Combo comboBox = new Combo(group2, SWT.DROP_DOWN );
  comboBox.setVisible(true);
  comboBox.setEnabled(true);
  if (!replace && !renameOn) {
    comboBox.setText("CopyOf" + aux_message);
  } else {  // they may or may not change it
    comboBox.setText(aux_message);
  }
  String [] extensions = new String [] {
      "?", "*.", "*.bat", "*.bin", "*.cpy", "*.csv", "*.dcl", "*.eza", "*.ezt", "*.ezx", "*.htm",
      "*.html", "*.jcl", "*.lst", "*.rmu", "*.rmd", "*.txt", "*.json" };
 
  comboBox.setItems(extensions);
  comboBox.setVisibleItemCount(extensions.length);
  comboBox.setToolTipText(comboBox.getText());  // reset tool tip at time of comboBox change
  
  Label newEncodingLabel = new Label(group2, SWT.CENTER);
  newEncodingLabel.setText("Encoding:");
  newEncodingLabel.setVisible(true);
  newEncodingLabel.setEnabled(true);

  Combo newEncodingBox = new Combo(group2, SWT.DROP_DOWN );
  newEncodingBox.setVisible(true);
  newEncodingBox.setEnabled(true);
  
  String [] tempArray = localDefaultCodeset.getCodesetFileRecords();
  int size = tempArray.length;
  // Items are set only when records exist; with none, the box shows only the original record.
  if( size > 0 ) {
    newEncodingBox.setVisibleItemCount(size);
    newEncodingBox.setItems(tempArray);
  }
  // The target defaults to the source encoding, so pressing Convert without picking one keeps the
  // encoding.
  newEncodingBox.setText(originalEncodingRecord); // default all new encodings to the original encoding
  
  newEncodingBox.setToolTipText(localDefaultCodeset.getCodesetToolTip());  // reset tool tip at time of comboBox change

  /*
   *   the bottom button group
   */
  final Button createButton = new Button(bottomComp, SWT.PUSH);
  createButton.setText("    &Convert    ");
  createButton.setEnabled(true);
  createButton.setVisible(true);
  createButton.setToolTipText("Convert - converts the file");
  shell.setDefaultButton(createButton);

  final Button replaceButton = new Button (bottomComp, SWT.PUSH);
  replaceButton.setText("   &Replace    ");
  replaceButton.setToolTipText("Replace - replaces the file with converted version");
  // Replace is usable only when the caller opened the dialog in replace mode; Convert is disabled
  // in that mode below.
  replaceButton.setEnabled(replace);
  replaceButton.setVisible(true);

  Button cancelButton = new Button (bottomComp, SWT.PUSH);
  cancelButton.setText("   &Exit   ");
  cancelButton.setToolTipText("Cancel - exits this dialog without conversion");
  cancelButton.setEnabled(true);
  cancelButton.setVisible(true);

  /*
   *  layout the form
   */
  FormData group1Data = new FormData();
  group1Data.left = new FormAttachment(0, 10);
  group1Data.right = new FormAttachment(100, -10);
  group1Data.top = new FormAttachment(0, 10);
  group1.setLayoutData(group1Data);

  FormData group2Data = new FormData();
  group2Data.left = new FormAttachment(0, 10);
  group2Data.right = new FormAttachment(100, -10);
  // Output sits 10 pixels below Input, and the button row fills the rest down to the bottom edge.
  group2Data.top = new FormAttachment(group1, 10);
  group2.setLayoutData(group2Data);

  FormData bottomCompData = new FormData();
  bottomCompData.left = new FormAttachment(0 ,0);
  bottomCompData.top = new FormAttachment(group2, 0);
  bottomCompData.right = new FormAttachment(100, 0);
  bottomCompData.bottom = new FormAttachment (100, 0);
  bottomComp.setLayoutData(bottomCompData);

  FormData oldfileLabelData = new FormData();
  oldfileLabelData.left  = new FormAttachment(3, 0);
  oldfileLabelData.top   = new FormAttachment(0, 15);
  oldfileLabel.setLayoutData(oldfileLabelData);

  FormData oldComboData = new FormData();
  oldComboData.left  = new FormAttachment(oldfileLabel, 15);
  oldComboData.right = new FormAttachment(100, 0);
  oldComboData.top   = new FormAttachment(0, 15);
  oldComboBox.setLayoutData(oldComboData);

  FormData oldEncodingLabelData = new FormData();
  oldEncodingLabelData.left  = new FormAttachment(3, 0);
  oldEncodingLabelData.top   = new FormAttachment(oldComboBox, 0);
  oldEncodingLabel.setLayoutData(oldEncodingLabelData);

  FormData oldEncodingBoxData = new FormData();
  oldEncodingBoxData.left  = new FormAttachment(oldfileLabel, 15);
  oldEncodingBoxData.right = new FormAttachment(100, 0);
  oldEncodingBoxData.top   = new FormAttachment(oldComboBox, 0);
  oldEncodingBox.setLayoutData(oldEncodingBoxData);

  FormData newfileLabelData = new FormData();
  newfileLabelData.left  = new FormAttachment(3, 0);
  newfileLabelData.top   = new FormAttachment(0, 15);
  newfileLabel.setLayoutData(newfileLabelData);

  FormData comboData = new FormData();
  comboData.left  = new FormAttachment(newfileLabel, 15);
  comboData.right = new FormAttachment(100, 0);
  comboData.top   = new FormAttachment(0, 15);
  comboBox.setLayoutData(comboData);

  FormData newEncodingLabelData = new FormData();
  newEncodingLabelData.left  = new FormAttachment(3, 0);
  newEncodingLabelData.top   = new FormAttachment(comboBox, 0);
  newEncodingLabel.setLayoutData(newEncodingLabelData);

  FormData newEncodingBoxData = new FormData();
  newEncodingBoxData.left  = new FormAttachment(newfileLabel, 15);
  newEncodingBoxData.right = new FormAttachment(100, 0);
  newEncodingBoxData.top   = new FormAttachment(comboBox, 0);
  newEncodingBox.setLayoutData(newEncodingBoxData);

  FormData cancelButtonData = new FormData();
  cancelButtonData.bottom = new FormAttachment(100, 0);
  cancelButtonData.right = new FormAttachment(100, 0);
  cancelButton.setLayoutData(cancelButtonData);

  FormData replaceButtonData = new FormData();
  // The buttons are chained right to left: Exit at the right edge, Replace to its left, then
  // Convert.
  replaceButtonData.right = new FormAttachment(cancelButton, 0);
  replaceButtonData.bottom = new FormAttachment (100, 0);
  replaceButton.setLayoutData (replaceButtonData);

  FormData createButtonData = new FormData();
  createButtonData.right = new FormAttachment(replaceButton, 0);
  createButtonData.bottom = new FormAttachment(100, 0);
  createButton.setLayoutData (createButtonData);

  if ( replace  ) {
    createButton.setEnabled(false);
    createButton.setVisible(true);
  }

  // Fill the name field with 30 wide characters so the measured preferred size fits a long file
  // name; the real default name is restored right after measuring.
  comboBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW"); /* 30 */
  Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
  container.setPrefSize(cSize);

  // Neither replace nor rename offers "CopyOf" plus the input name, so the default output never
  // overwrites the input. Replace without rename locks the name to the input name and beeps;
  // rename leaves it editable.
  if (!replace && !renameOn) {
    comboBox.setText("CopyOf" + aux_message);
  } else {  // they may or may not change it
    comboBox.setText(aux_message);
    comboBox.setEnabled(false);   // can't change this name to something else
    if (renameOn) {
      comboBox.setEnabled(true);  // can change this name to something else
    } else {
      display.beep();        // alert user on what to do
    }
  }
  comboBox.setToolTipText(comboBox.getText());  // reset tool tip at time of comboBox change

  /*
   * Add all the listeners
   */
  createButton.addSelectionListener (new SelectionAdapter () {
    // Handle the Create button select event
    public void widgetSelected (SelectionEvent event) {
      String prefixStr = _classStr + "::createButtonListener:: ";
      String new_file = comboBox.getText();

      new_file = new_file.trim(); // remove the blanks and see if we get a good length
      if (new_file.length() == 0) {
        TroubleWidget.open(getDialogShell(), prefixStr + "File name is required");
        return;
      }
      if (new_file.equalsIgnoreCase(originalFile)) {
        createButton.setEnabled(false); // force the user to try it again
        display.beep();
        return;
      }
      createButton.setEnabled(true);
      // Validate name and warn if necessary
      ValFileName valFile = new ValFileName();
      boolean valid_name = valFile.validateName(shell, new_file.toString(), 64 );
      if (!valid_name) {
        return;   // force the user to try again
      }

      create = true;   // this is our ok
      // The output file always goes in the input file's directory, whatever name was typed.
      new_encodedFile = new File(filePath + File.separator + new_file);
      
      String oldEncodingRecord = oldEncodingBox.getText();
      String newEncodingRecord = newEncodingBox.getText();
      
      // Binary is accepted only as a target for a UTF-16 source; any other source is rejected and
      // the dialog stays open.
      if( newEncodingRecord.startsWith("Binary")  && ! oldEncodingRecord.startsWith("UTF-16") ) {
    	  TroubleWidget.open(getDialogShell(), prefixStr + "Only UTF-16 encoding can be changed to Binary, try again." );
    	  return;
      }
      
      String dest_file = new_file;
      boolean processed = false;
      
      /**
       * Rules on how to change encoding - sorry it's kinda kludgy!
       */
      if( oldEncodingRecord.startsWith("UTF-16")  && newEncodingRecord.startsWith("Binary")   ) {
    	  processed = true;
    	  File inFile = new File(filePath + File.separator + originalFile );
        File outFile = new_encodedFile;
    	  if( oldEncodingRecord.startsWith("UTF-16") ) {
    	    // make a byte file from a UTF-16 file
    	    try {
		    	  WriteFileBytes.writeUTF16toBinary(shell, inFile, outFile, newEncodingRecord );
	    	  } catch (IOException e) {
			    	create = false; new_encodedFile = null;
			    	e.printStackTrace();
				    TroubleWidget.open("RemapEncodding: file i/o error. See log.");
			    }
    	  }
      }
      
      if( ! processed ) {
	      if( oldEncodingRecord.startsWith("Binary")  && newEncodingRecord.startsWith("UTF-16") ) {
	    	  File inFile = new File(filePath + File.separator + originalFile );
	    	  File outFile = new_encodedFile;
    	    processed = true;
	    	  if( oldEncodingRecord.startsWith("Binary") ) {
   	    	  // make a new UTF-16 file from a byte file
		    	  try {
			    	  WriteFileBytes.writeUtf16fromBinary(shell, inFile, outFile, newEncodingRecord );
		    	  } catch (IOException e) {
				    	create = false; new_encodedFile = null;
				    	e.printStackTrace();
					    TroubleWidget.open("RemapEncodding: file i/o error. See log.");
				    }
    	    }
	      }
      
        if( ! processed ) {
          // The codeset name from the file credentials goes in as the source encoding, while the
          // target is the full record text from the combo.
          FileServiceEncoding.updateSource(shell, filePath, originalFile, originalEncoding, dest_file, newEncodingRecord );
        }
      }

      // The dialog closes after any conversion attempt, including one whose I/O error has already
      // been reported.
      getDialogShell().getDisplay().syncExec(new Runnable() {
        public void run() {
          getDialogShell().dispose();
        }
      });   
    }
  });

  replaceButton.addSelectionListener (new SelectionAdapter () {
    // Handle the Replace button select event
    public void widgetSelected (SelectionEvent event) {
      String prefixStr = _classStr + "::replaceButtonListener:: ";
      String file = comboBox.getText();

      file = file.trim();
      if (file.length() == 0) {
        TroubleWidget.open(getDialogShell(), prefixStr + "TestCodesetDialog: File name is required");
        return;
      }

      // "?" is the first drop-down entry and restores the input file name instead of being used as
      // a name.
      if (file.equals("?")) {  // let them reset it
        comboBox.setText(originalFile);
        comboBox.setToolTipText(originalFile);
        return;
      }

      // Outside replace mode, reusing the input name (case ignored) disables Convert and beeps, so
      // the source cannot be overwritten by mistake.
      if(file.equalsIgnoreCase(originalFile) && !replace ) {
        createButton.setEnabled(false); // force the user to try it again
        createButton.setVisible(true);
        display.beep();
        return;
      }
      // Validate name and warn if necessary
      ValFileName valFile = new ValFileName();
      boolean valid_name = valFile.validateName(shell, file.toString(), 64 );
      if (!valid_name) {
        return;   // force the user to try again
      }

      replace = true;    // set return value
      // Only the name as typed is stored here, without filePath, unlike the Convert path.
      new_encodedFile = new File(file); // save file
      shell.getDisplay().syncExec(new Runnable() {
        public void run() {
          // The shell may already be disposed by the time this runs; disposing it twice would
          // fail.
          if (shell.isDisposed()) return;
          shell.dispose();
        }
      });
    }
  });

  cancelButton.addSelectionListener (new SelectionAdapter () {
    // Handle the Exit button select event
    public void widgetSelected (SelectionEvent event) {
      cancelSelected();
      shell.dispose();
    }
  });

  comboBox.addSelectionListener (new SelectionAdapter () {
    // Handle the file name selection event
    public void widgetSelected (SelectionEvent event) {
      String temp = comboBox.getText();
      // Picking "?" restores the input name; any other entry is an extension pattern applied by
      // fixWildType.
      if (temp.equals("?")) {  // let them reset it

        comboBox.setText(originalFile);
        comboBox.setToolTipText(originalFile);
        return;
      }
      temp = fixWildType(temp);
      comboBox.setText(temp);
      comboBox.setToolTipText(temp);
      comboBox.setEnabled(true);
      createButton.setEnabled(true);
    }
  });

  comboBox.addKeyListener(new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
    }
    // Verify if this file name is the same
    public void keyReleased(KeyEvent e) {
      if (!replace) {
        createButton.setEnabled(true);
        if(comboBox.getText().equalsIgnoreCase(originalFile) ) {
          createButton.setEnabled(false);
          createButton.setVisible(true);
          display.beep();
        } else {
          // fixWildType builds on this value, so a renamed base survives a later extension pick.
          originalModified = comboBox.getText();
        }
      } else {
        replaceButton.setEnabled(true);
        if (!comboBox.getText().equalsIgnoreCase(originalFile)) {
          replaceButton.setEnabled(false);
          replaceButton.setVisible(true);
        }
      }
    }
  });

  shell.pack();
  display.beep();
 }
 
 /**
  * fixWildType -- replace the wildcard part of the file extension with the remaining input name file extension
  */
 public String fixWildType (String file) {
   String temp = file;
   if (file.length() >= 2) {
     temp = file.substring(0, 2);  // only match first 2 characters, dont care what's left
     if (temp.equals("*.")) { // then we do care about what's left
       temp = file.substring(1, file.length()); // keep entire string, drop the wild card
       if (temp.equals(".")) { // then xyz file becomes xyz file
         temp = ""; // dont' keep the extension
       }
     }
   }
   // lets take the original and remove the file extension
   file = Install.inputfileDropExt(originalModified) + temp;
   return file;
 }

 /**
  * validate that input is an integer
  */
 public String isInteger(String input) {
   if (input.length() < 1) return input;
   try {
     Integer.parseInt(input);
     return input;
   } catch (NumberFormatException e) {
     return input;
   }
 }
 /**
  * Clears the result so commonOpen returns null; create and replace keep their current values.
  */
 public void cancelSelected() { // called from the parent class
   this.new_encodedFile = null;
   this.cancel = true;
 }

}
