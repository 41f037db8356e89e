/*
 * Shows a modal dialog that asks for a target file name and a record length before a file is
 * converted, or offers to replace the existing file. commonOpen resets the per-run state and hands
 * an OpenJob to the parent class, which runs it to build the shell and widgets in createContents.
 * The button listeners then write result, lrecl, create, replace and cancel, which the caller
 * reads through the getters after open returns. Convert checks both the name and the record
 * length; Replace checks only the name; Exit clears the result. The name combo's key and selection
 * listeners keep the buttons' enabled state and the suggested name in step with what the user
 * types or picks.
 */
package dialogues;

import java.io.File;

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

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

//<===================CLASS ConvertToAsciiFileDialog===================>
public class ConvertToAsciiFileDialog extends DialogForThread 
{
    //<---------------------Object Data--------------------------------------->   
    private static final String _classStr = "ConvertToAsciiFileDialog";
    /**
     * Chosen target file. It is set only when Convert or Replace passes all its checks, and set
     * back to null by cancelSelected; commonOpen does not reset it.
     */
    private File result = null;
    /**
     * Record length taken from the record length box when Convert is accepted; otherwise it keeps
     * its previous value, which is 0 before any Convert.
     */
    private int lrecl;
    /**
     * True once Convert has been accepted; each commonOpen resets it to false.
     */
    private boolean create;
    /**
     * Replace mode flag from the caller. It decides which button starts enabled and how the key
     * listener behaves, and the Replace listener sets it to true when it accepts.
     */
    private boolean replace;
    /**
     * Lets the name combo stay editable in replace mode. It is unboxed in every comparison, so
     * commonOpen must set it before createContents runs.
     */
    private Boolean renameOn;
    private boolean cancel;
    /**
     * Only the setter and getter use it; the dialog builds its own label text.
     */
    private String message;
    /**
     * Name passed to open, shown in the prompt and used as the initial combo text.
     */
    private String aux_message;
    private File newFile;
    /**
     * Name passed to open, as File.toString gives it. The Convert, Replace and key listeners
     * compare the combo text with it, ignoring case.
     */
    private String originalFile;
    /**
     * Base name for fixWildType. It starts equal to originalFile and follows the combo text
     * whenever a key release leaves that text different from originalFile.
     */
    private String originalModified;
    private boolean original_changed;
    /**
     * Selects the "exists, enter a new file name" prompt; the three-argument open clears it.
     */
    private boolean isDuplicate = false;
    /**
     * Output of isInteger: true only when the last checked text parsed as a positive int.
     */
    private boolean integer = false;
    private ConnectDialogFTP ftpDialog;
    
    //<-------------------------ConvertToAsciiFileDialog------------------------------------------>
    public ConvertToAsciiFileDialog(Shell parent, int style) 
    {
        super(parent, style);
        this.result = null;
        setText("Convert File");
    }
    
    public ConvertToAsciiFileDialog(Shell parent, int style, String i_title) 
    {
        super(parent, style);
        //<--default result to null (no File selected or created)-->
        this.result = null;
        setText(i_title);
    }
    
    //<-------------------------ConvertToAsciiFileDialog constructor------------------------------------------>
    public ConvertToAsciiFileDialog(Shell parent) 
    {
        this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        setText("Convert File");
    }
    
    //<-------------------------ConvertToAsciiFileDialog setMessage------------------------------------------>
    public void setMessage(String message) 
    {
        this.message = message;
    }
    
    //<-------------------------ConvertToAsciiFileDialog getMessage------------------------------------------>
    public String getMessage() 
    {
        return message;
    }
    
    //<---------------------------ConvertToAsciiFileDialog getResult()---------------------------------------->
    public File getResult() 
    {
        return result;
    }
    //<---------------------------ConvertToAsciiFileDialog getLrecl()---------------------------------------->
    public int getLrecl() 
    {
        return lrecl;
    }
    
    //<---------------------------ConvertToAsciiFileDialog getCreate()---------------------------------------->
    public boolean getCreate()
    {
        return create;
    }
    
    //<---------------------------ConvertToAsciiFileDialog getReplace()---------------------------------------->
    public boolean getReplace()
    {
        return replace;
    }
    
    //<---------------------------ConvertToAsciiFileDialog getCancel()---------------------------------------->
    public boolean getCancel()
    {
        return cancel;
    }
    
    //<-------------------------ConvertToAsciiFileDialog open------------------------------------------>
    public File open(String i_file, boolean i_replace, boolean i_renameOn) 
    {
        // Clears the flag so that a duplicate prompt from an earlier call does not carry over into
        // this one.
        isDuplicate = false;
        return commonOpen(i_file, i_replace, i_renameOn);
    }

    public File open(String i_file, boolean i_replace, boolean i_renameOn, boolean i_duplicate) 
    {
        isDuplicate = i_duplicate;
        return commonOpen(i_file, i_replace, i_renameOn);
    }

    //<-------------------------commonOpen - common open for both open variants---------------------------->
    public File commonOpen(String i_file, boolean i_replace, boolean i_renameOn) 
    {
        String prefixStr = _classStr + "::commonOpen:: ";
        Guilog.out_println(prefixStr + "ENTER");
        
        aux_message = i_file; // used to display just file name in dialog, not processed
        newFile = new File(i_file);
        // set up to determine if the File is modified in original window
        originalFile = newFile.toString();
        // Both names start out equal; only the key listener moves originalModified away from
        // originalFile.
        originalModified = originalFile;
        
        //create is set when a conversion is applied
        create = false;
        replace = i_replace;
        renameOn = i_renameOn;
        cancel = false;
        original_changed = false;
        
        // Runnable whose 'run' method creates the dialog shell. The instance
        // constructed below is handed off to the parent class, which queues it
        // up for execution on the GUI thread.
        class OpenJob implements Runnable
        {
            @Override
            public void run()
            {
                // The job may run after the parent shell is gone; in that case no dialog shell is
                // set and nothing is built.
                if (ConvertToAsciiFileDialog.this.getParent().isDisposed() == true)
                {
                    Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
                    return;
                }
                
                Shell parent = ConvertToAsciiFileDialog.this.getParent();
                Display display = parent.getDisplay();

                Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
                // Registers the shell with the parent class before any widget exists, so
                // getDialogShell is non-null for the listeners and for the check after super.open.
                ConvertToAsciiFileDialog.this.setDialogShell(shell);
                
                ImageResource image = new ImageResource(display, Install.imagesDir.getPath() +
                                        File.separator + "logo_mini_icon_64.bmp");
                shell.setImage(image.getResource());
                // The listener holds the icon resource so that it is released together with the
                // shell.
                shell.addDisposeListener(new ImageDisposeListener(image));
                
                //<--set title to the dialog's text-->
                shell.setText(ConvertToAsciiFileDialog.this.getText());
                
                createContents(shell, display);
           }
        }
        
        OpenJob openJob = new OpenJob();
        super.open(openJob);
        
        File rval = null;
        // Returns null unless a dialog shell has been registered.
        if (this.getDialogShell() != null)
        {
            rval = getResult();
        }
        Guilog.out_println(prefixStr + "EXIT");
        return rval;
    }
    
    //<-------------------------ConvertToAsciiFileDialog createContents------------------------------------------>
    private void createContents(final Shell shell, final Display display) 
    {
        // The shell holds only the DialogArea, stretched to fill it; the fixed preferred size
        // stored on the area below drives shell.pack.
        FillLayout shellLayout = new FillLayout();
        shell.setLayout(shellLayout);

        DialogArea container = new DialogArea(shell, SWT.NONE);
        
        //Form is the best layout for complicated composite dialogs.
        FormLayout form = new FormLayout();
        form.marginWidth = 0;
        form.marginHeight = 0;
        form.spacing = 0;
        container.setLayout(form);
 
        //top group widget
        Group group = new Group(container, SWT.NONE);
        FormLayout groupFormLayout = new FormLayout();
        group.setLayout(groupFormLayout);
        // The margins are set after setLayout, but FormLayout reads them only at layout time, so
        // the order has no effect.
        groupFormLayout.marginHeight = 10;
        groupFormLayout.marginWidth = 10;
        groupFormLayout.spacing = 5;
        
        // Button row, placed below the group by the form data further down.
        Composite bottomComp = new Composite(container, SWT.NONE);
        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginHeight = 10;
        bottomCompLayout.marginWidth = 10;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout(bottomCompLayout);

        Label userDir = new Label(group, SWT.NONE);
        // Prompt text: outside replace mode it reads "exists, enter a new file name" only for a
        // duplicate, and is a plain request otherwise; in replace mode it asks whether to replace.
        // Every branch beeps.
        if (replace == false)
        {
            if (isDuplicate == true)
            {
                userDir.setText("File " + aux_message + " exists, enter a new file name: ");
            }
            else
            {
                userDir.setText("Enter a new file name");
            }
            userDir.setVisible(true);
            userDir.setEnabled(true);
            display.beep();
        } 
        else 
        {
            userDir.setText("File " + aux_message + " exists. Would you like to replace it?");
            userDir.setVisible(true);
            userDir.setEnabled(true);
            display.beep();
        }
        Label newfileLabel = new Label(group, SWT.CENTER);
        newfileLabel.setText("New File Name:");
        newfileLabel.setVisible(true);
        newfileLabel.setEnabled(true);
        Combo comboBox = new Combo(group, SWT.DROP_DOWN);
        comboBox.setVisible(true);
        comboBox.setEnabled(true);
        // Initial name: for a plain new name, "a.txt" becomes "CopyOfa.txt"; with replace or
        // rename the original name is kept. The same choice is applied again after sizing below.
        if (replace == false && renameOn == false) 
        {
            comboBox.setText("CopyOf" + aux_message);
        }
        else
        {
            comboBox.setText(aux_message);
        }
        
        // Entry 0, "?", is a marker that the selection and Replace listeners turn back into
        // originalFile. The "*." entries go through fixWildType, and "*." itself drops the suffix.
        String[] extensions = new String[17];
        extensions[0]="?";
        extensions[1]="*.";
        extensions[2]="*.bat";
        extensions[3]="*.bin";
        extensions[4]="*.cpy";
        extensions[5]="*.csv";
        extensions[6]="*.dcl";
        extensions[7]="*.eza";
        extensions[8]="*.ezt";
        extensions[9]="*.ezx";
        extensions[10]="*.htm";
        extensions[11]="*.html";
        extensions[12]="*.jcl";
        extensions[13]="*.lst";
        extensions[14]="*.rmu";
        extensions[15]="*.rmd";
        extensions[16]="*.txt";
        comboBox.setItems(extensions);
        comboBox.setVisibleItemCount(extensions.length); //show all entries in the drop down
        // The tooltip shows the full current name, which may be wider than the combo.
        comboBox.setToolTipText(comboBox.getText());
        
        Label lreclLabel = new Label(group, SWT.CENTER);
        lreclLabel.setText("Record Length:");
        lreclLabel.setVisible(true);
        lreclLabel.setEnabled(true);
        Combo lreclBox = new Combo(group, SWT.DROP_DOWN);
        lreclBox.setVisible(true);
        lreclBox.setEnabled(true);
        // Nine characters keep any typed digit string at or below 999,999,999, within the int
        // range, so parseInt in isInteger cannot overflow on typed text.
        lreclBox.setTextLimit(9);
        final String[] lreclitems = {"80", "121", "133", "136", "146", "280", "256", "512"};
        lreclBox.setItems(lreclitems);
        // "80" is the default, so an untouched box makes Convert store lrecl 80.
        lreclBox.setText(lreclitems[0]);

        //bottom dialog buttons widget
        //create button as default
        final Button createButton = new Button(bottomComp, SWT.PUSH);
        createButton.setText("    &Convert    ");
        createButton.setEnabled(true);
        createButton.setVisible(true);
        createButton.setToolTipText("Convert - converts the file");
        // Default button, so pressing Enter in the dialog runs the Convert listener.
        shell.setDefaultButton(createButton);
        
        //<-------------replace button-------------->
        //Replace button - will replace the current file
        final Button replaceButton = new Button(bottomComp, SWT.PUSH);
        replaceButton.setText("   &Replace    ");
        replaceButton.setToolTipText("Replace - replaces the file with converted version");
        // Replace is usable only in replace mode. Together with the check further down, exactly
        // one of Convert and Replace starts enabled.
        replaceButton.setEnabled(replace);
        replaceButton.setVisible(true);
        
        //<--------cancel button----->
        final Button cancelButton = new Button(bottomComp, SWT.PUSH);
        cancelButton.setText("   &Exit   ");
        cancelButton.setToolTipText("Cancel - exits this dialog without conversion");
        cancelButton.setEnabled(true);
        cancelButton.setVisible(true);
        
        // form layout control stuff
        FormData groupData = new FormData();
        // The group spans the width, with 10-pixel insets at the top, left and right.
        groupData.left = new FormAttachment(0,10);
        groupData.right = new FormAttachment(100,-10);
        groupData.top = new FormAttachment(0, 10);
        group.setLayoutData(groupData);
        
        FormData bottomCompData = new FormData();
        bottomCompData.left = new FormAttachment(0,0);
        // The button row starts at the group's bottom edge and takes the rest of the area.
        bottomCompData.top = new FormAttachment(group, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomCompData.bottom = new FormAttachment(100,0);
        bottomComp.setLayoutData(bottomCompData);
        
        FormData userDirData = new FormData();
        userDirData.left = new FormAttachment(0,0);
        userDirData.top = new FormAttachment(0, 0);
        userDir.setLayoutData(userDirData);
        
        FormData newfileLabelData = new FormData();
        newfileLabelData.left = new FormAttachment(0,0);
        // The name row sits 15 pixels below the prompt, and the combo starts 15 pixels to the
        // right of its label.
        newfileLabelData.top = new FormAttachment(userDir,15);
        newfileLabel.setLayoutData(newfileLabelData);
        
        FormData comboData = new FormData();
        comboData.left = new FormAttachment(newfileLabel, 15);
        comboData.right = new FormAttachment(100, 0);
        comboData.top = new FormAttachment(userDir,15);
        comboBox.setLayoutData(comboData);
        
        FormData lreclLabelData = new FormData();
        lreclLabelData.left = new FormAttachment(0,0);
        lreclLabelData.top = new FormAttachment(comboBox,0);
        lreclLabel.setLayoutData(lreclLabelData);
        
        FormData lreclData = new FormData();
        // Attaching to the same label edge keeps the record length box aligned with the name
        // combo.
        lreclData.left = new FormAttachment(newfileLabel, 15);
        lreclData.right = new FormAttachment(100, 0);
        lreclData.top = new FormAttachment(comboBox,0);
        lreclBox.setLayoutData(lreclData);
        
        FormData cancelButtonData = new FormData();
        // The buttons chain leftward from the bottom-right corner: Exit first, Replace to its
        // left, then Convert to the left of Replace.
        cancelButtonData.bottom = new FormAttachment(100, 0);
        cancelButtonData.right = new FormAttachment(100, 0);
        cancelButton.setLayoutData(cancelButtonData);
        
        FormData replaceButtonData = new FormData();
        replaceButtonData.right = new FormAttachment(cancelButton, 0);
        replaceButtonData.bottom = new FormAttachment(100, 0);
        replaceButton.setLayoutData(replaceButtonData);
        
        FormData createButtonData = new FormData();
        createButtonData.right = new FormAttachment(replaceButton, 0);
        createButtonData.bottom = new FormAttachment(100, 0);
        createButton.setLayoutData(createButtonData);
        
        // In replace mode Convert is shown but disabled; it is enabled again only when an entry is
        // picked from the name list.
        if (replace == true){
            createButton.setEnabled(false);
            createButton.setVisible(true);
        }

        // Measures the natural size once every child exists and stores it. From then on,
        // DialogArea.computeSize reports this size for default hints, and shell.pack uses it.
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);
        
        // The name is set again after sizing. In replace mode without rename, the combo is locked
        // to the original name and the dialog beeps; with rename it stays editable.
        if (replace == false && renameOn == false) 
        {
            comboBox.setText("CopyOf" + aux_message);
        } 
        else
        {     
            comboBox.setText(aux_message);
            comboBox.setEnabled(false);
            if (renameOn == true) {
                comboBox.setEnabled(true);
            } else {
                display.beep();
            }   
        }
        comboBox.setToolTipText(comboBox.getText());
        

        createButton.addSelectionListener(new SelectionAdapter() {
                @Override
		public void widgetSelected(SelectionEvent event)
		{
		    String file = comboBox.getText();
		    file = file.trim(); //no blanks
			
                    // An empty or blank-only name shows an error and keeps the dialog open.
                    if (file.length() == 0)
		    {
			TroubleWidget.open(getDialogShell(), "NewFileDialog: File name is required");
			return;
		    }

                    // Outside replace mode the original name is rejected, with case ignored
                    // ("A.TXT" matches "a.txt"). Convert is disabled until the key listener sees a
                    // different name.
                    if (file.equalsIgnoreCase(originalFile) && !replace) 
		    {
			createButton.setEnabled(false);
			createButton.setVisible(true);
			TroubleWidget.open(getDialogShell(), "NewFileDialog: Cannot replace existing file. Change the file name to a new name");
			return;
		    } 
                    else 
		    {
			createButton.setEnabled(true);
		    }
		    
                    // Validate file name per application rules
		    ValFileName valFile = new ValFileName();
		    // A false result leaves the dialog open with nothing stored.
		    boolean valid_name = valFile.validateName(shell, file.toString(),
					     64);
                    if (!valid_name) return;
		    
                    // isInteger returns the text unchanged and reports through the integer field.
                    // For example, "133" gives lrecl 133, while "0", "-5" or "abc" show an error
                    // and keep the dialog open.
                    String number = lreclBox.getText();
                    Integer Int = 0;
                    number=isInteger(number);
                    if (integer == false)
                    {
                        TroubleWidget.open(getDialogShell(), "Record length is not numeric");
                        return;
                    }
                    else
                    {
                        Int = Integer.valueOf(number);
                        int in_value = Int;
                        lrecl = in_value; 
                    }
                   
		    // The flags and result are written only after every check above has passed; then the
		    // shell is closed so that open's caller can read them.
		    create = true; //new name applied
		    result = new File(file); //save name
			
                    // The isDisposed check avoids disposing a shell that is already gone.
                    shell.getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() 
		        {
			    if (shell.isDisposed()) return;
			    shell.dispose(); //kills dialog
			}
		    });
		}
	    });
		
 	replaceButton.addSelectionListener(new SelectionAdapter() {
                @Override
		public void widgetSelected(SelectionEvent event)
		{
		    String file = comboBox.getText();
		    file = file.trim(); //no blanks
			
		    if (file.length() == 0)
		    {
			TroubleWidget.open(getDialogShell(), "NewFileDialog: File name is required");
			return;
		    }
			
                    // A name of "?" restores the original name instead of replacing anything.
                    if (file.equals("?")) 
		    {
                        comboBox.setText(originalFile);
                        comboBox.setToolTipText(originalFile);
                        return;
                    }
			
                    if (file.equalsIgnoreCase(originalFile) && !replace) 
		    {
			createButton.setEnabled(false);
			createButton.setVisible(true);
			display.beep(); //applications beep!
			return;
		    }
			
                    // Validate file name per application rules
		    ValFileName valFile = new ValFileName();
		    // This path validates only the name; lrecl is neither read nor changed.
		    boolean valid_name = valFile.validateName(shell, file.toString(),
					     64);
                    if (!valid_name) return;
			
                    // Marks the replace as accepted and stores the name; create stays false.
                    replace = true; //replace applied
		    result = new File(file); //save name
			
                    shell.getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() 
		        {
			    if (shell.isDisposed()) return;
			    shell.dispose(); //kills dialog
			}
		    });
		}
	    });

        
        cancelButton.addSelectionListener(new SelectionAdapter() {
                @Override
		public void widgetSelected(SelectionEvent event) 
		{
                    cancelSelected(); //clear result and flag cancel
		    shell.dispose();          //then close the dialog
		}
	    });
		
        // Fires when an entry is picked from the list, not while typing.
        comboBox.addSelectionListener(new SelectionAdapter() {
                @Override
		public void widgetSelected(SelectionEvent event) 
		{
		    String temp = comboBox.getText();
			
                    if (temp.equals("?")) 
		    {
                        comboBox.setText(originalFile);
                        comboBox.setToolTipText(originalFile);
                        return;
                    }
		    
                    // Picking "*.txt", for example, yields fixWildType's base for originalModified
                    // plus ".txt". Convert is then enabled again, even in replace mode.
                    temp = fixWildType(temp);
		    comboBox.setText(temp);
                    comboBox.setToolTipText(temp);
		    comboBox.setEnabled(true);
		    createButton.setEnabled(true);
		}
	    });
		
	comboBox.addKeyListener(new KeyAdapter() {
                @Override
		public void keyPressed(KeyEvent e)
		{
		}
		
                @Override
		public void keyReleased(KeyEvent e)
	        {
                    // Outside replace mode, Convert is disabled with a beep while the text equals
                    // originalFile, ignoring case; any other text becomes the new base for
                    // fixWildType.
                    if (!replace) 
		    {
			//  it is possible that the Convert button was
			// disabled if the original name was selected
			// check to make sure that the File name
			// has been modified
			createButton.setEnabled(true);
			//make sure we really are changed
			if (comboBox.getText().equalsIgnoreCase(originalFile)) 
			{
			    createButton.setEnabled(false);
			    createButton.setVisible(true);
			    display.beep();
			} 
			else 
				{
				originalModified = comboBox.getText();
				original_changed = true;
				}
		    } 
		    else 
		    {
			// it is possible that the Replace button was
			// disabled if the original path was selected
			// check to make sure that the File name
			// has not been modified
			replaceButton.setEnabled(true);
						
			// In replace mode, Replace stays enabled only while the text still equals
			// originalFile, ignoring case.
			if (!comboBox.getText().equalsIgnoreCase(originalFile)) 
			{
			    replaceButton.setEnabled(false);
			    replaceButton.setVisible(true);
			}
		    }
		}
	    });
    
        //<--make Shell correct size based on size of controls-->
	shell.pack();

    }

//<-----------------------------helper - fixWildType----------------------->
    public String fixWildType(String file) 
    {
        // Keeps the base from originalModified and swaps the suffix. With X standing for what
        // Install.inputfileDropExt returns for originalModified, "*.txt" gives X + ".txt" and "*."
        // gives X alone. Text of two or more characters without the "*." prefix adds only its
        // first two characters; shorter text is added as it is.
        String temp = file;
	if (file.length() >= 2) 
	{
            temp = file.substring(0, 2);
	    if (temp.equals("*."))
	    //wildcard
	    {
		temp = file.substring(1,file.length());
		if (temp.equals(".")) 
		{temp = "";}
	    } 
	 }
	 file = Install.inputfileDropExt(originalModified) + temp;
         return file;
    }
        
    //<--------------------isInteger--------------------->
    public String isInteger(String input)
    {
        // Empty input is rejected before parseInt. Input is not trimmed, so " 80" also fails. A
        // leading "+" is accepted, and zero or negative values are rejected.
        if (input.length() < 1)
        {
            integer = false;
            return input;
        }
        try 
        {
            // The comparison result goes straight into the field. Callers read integer, not the
            // return value, which is always the input.
            integer = Integer.parseInt(input) > 0;
            return input;
        }
        catch(NumberFormatException e) 
        {
            integer = false;
            return input;
        }
    }
    
    //<------------canceled selected--------------------------------->
    @Override
    public void cancelSelected()
    {
        // The Exit button calls this, and it overrides the parent's hook. Afterwards getResult
        // gives null and getCancel gives true, while lrecl, create and replace keep their values.
        result = null;
        cancel = true;
    }
    
}
//<=====================EOF ConvertToAsciiFileDialog===================>
