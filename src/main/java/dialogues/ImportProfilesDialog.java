/*
 * Shows a dialog that asks for a home directory and, when the action button is pressed, merges its
 * JES folders and user profiles into the current install's folders. open wraps shell creation in a
 * Runnable handed to the DialogForThread base, which runs it on MainGui.display; createContents
 * then builds the widgets and wires their listeners. buildPaths turns the typed directory into
 * four File fields and checks them, and the import listener merges according to the two merge
 * flags, which callers set through the setters. open returns fromReturnPath, which import sets to
 * the chosen folder and cancel resets to null.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class ImportProfilesDialog extends DialogForThread 
{
	private static final String _classStr = "ImportProfilesDialog";

	/**
	 * Result handed back by open; stays null unless the import button completes, and
	 * cancelSelected clears it again.
	 */
	private String fromReturnPath;
	/**
	 * Button captions for the import and cancel buttons; they are copied from open's arguments
	 * inside the job, before createContents reads them.
	 */
	private String action;
	private String cancel;
	/**
	 * Gates only the JES merge confirmation; the user profiles confirmation is shown whenever that
	 * merge runs.
	 */
	private boolean infomsg;

    public char quote = '\'';
    
    /**
     * Source and target folders filled in by buildPaths and read by the import listener right
     * after a successful buildPaths call.
     */
    private File fromJesFolders = null;
    private File fromUserProfiles = null;
    private File toUserProfiles = null;
    private File toJesFolders = null;   

    /**
     * Both default to false, so unless a setter is called first, import only validates the folder
     * and returns its path without merging anything.
     */
    private boolean mergeJesFolders = false;
    private boolean mergeUserProfiles = false;
    
	public ImportProfilesDialog(Shell parent, int style, String title) 
	{
		super(parent, style);
		fromReturnPath = null;
		setText(title);
	}

	/**
	 * Logs entry, hands an OpenJob to the base class to run on MainGui.display, then returns
	 * fromReturnPath as it stands when the base open returns.
	 */
	public String open (String i_action, String i_cancel, boolean i_infomsg) 
	{
		String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(_classStr + "::open:: ENTER");

		class OpenJob implements Runnable
		{
			public void run ()
			{ 
				// A parent that exists but is already disposed cannot own a new shell, so the job
				// builds nothing and open returns the current fromReturnPath.
				if(getParent() != null && getParent().isDisposed() == true)
				{
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}
				Display display = MainGui.display;
				Shell parent = getParent();
				Shell shell = null;

				// Without a parent the dialog gets a top-level shell on the shared display.
				if (parent == null ) 
				{
					shell = new Shell(display, getStyle());
				} 
				else 
				{
					shell = new Shell(parent, getStyle());
				}
				setDialogShell(shell);
				// The window icon is loaded from the install's images folder; the dispose listener
				// ties the image to the shell's lifetime.
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+File.separator + "logo_mini_icon_64.bmp"); 
	            shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				// These assignments must come before createContents, because the button labels are
				// built from action and cancel.
				action = i_action;
				cancel = i_cancel;
				infomsg = i_infomsg;
				createContents(shell, display);
				
			}
		}
		OpenJob openJob = new OpenJob();
		super.open(MainGui.display, openJob, null);
		Guilog.out_println(_classStr + "::open:: EXIT");
		return fromReturnPath;
	}

	private void createContents (final Shell shell, final Display display) 
	{
        // The font metrics are measured with a short-lived GC and only logged; the layout below
        // does not use them.
        GC gc = new GC(shell);
        FontMetrics fm = gc.getFontMetrics();
        gc.dispose();

        int fontWidth  = fm.getAverageCharWidth();
        Guilog.out_println(_classStr + ": average font width: "+fontWidth);
        int fontHeight = fm.getHeight();		
        Guilog.out_println(_classStr + ": font height: "+fontHeight);

        FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		DialogArea container = new DialogArea (shell, SWT.NONE);
		FormLayout form = new FormLayout ();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form 	);

		final Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		group.setText("Import/Merge from  IBM Migration Utility Explorer");
		FormLayout groupLayout = new FormLayout();
		groupLayout.marginWidth = 10;
		groupLayout.marginHeight = 10;
		groupLayout.spacing = 5;
		group.setLayout(groupLayout	);

		final Label fromDirLabel = new Label(group, SWT.NONE);
		fromDirLabel.setText("Home Directory:");
		fromDirLabel.setVisible(true);
		fromDirLabel.setEnabled(true);

		final Text fromDirBox = new Text(group, SWT.SINGLE | SWT.BORDER);
		fromDirBox.setVisible(true);
		fromDirBox.setEnabled(true);

		final Button fromDirBrowseButton = new Button(group, SWT.PUSH);
		fromDirBrowseButton.setText("   Browse...    ");
		fromDirBrowseButton.setEnabled(true);

		final Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		final Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		final Image qimage = new Image (display, Install.imagesDir.getPath()+File.separator + "HelpIcon.png");
		questionButton.setImage (qimage);
		shell.addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent ev) { qimage.dispose(); } });

		final Button importButton = new Button(bottomComp, SWT.PUSH);
		importButton.setText("  &"+action	+"  ");
		importButton.setEnabled(true);
		shell.setDefaultButton(importButton);
		
		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("  &"+cancel+"  ");
		
		// Group 
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData); 		
		
		FormData fromDirLabelData = new FormData();
		fromDirLabelData.left = new FormAttachment(0, 0);
		// The label is centred vertically on the text box, and the box stretches between the label
		// and the Browse button, so it takes up all spare width.
		fromDirLabelData.top = new FormAttachment(fromDirBox, 0, SWT.CENTER);
		fromDirLabel.setLayoutData(fromDirLabelData);
		
		FormData fromDirBoxData = new FormData();
		fromDirBoxData.left = new FormAttachment(fromDirLabel, 0);
		fromDirBoxData.right = new FormAttachment(fromDirBrowseButton, 0);
		fromDirBoxData.top = new FormAttachment(fromDirBrowseButton, 0, SWT.CENTER);
		fromDirBox.setLayoutData(fromDirBoxData);

		FormData fromDirBrowseButtonData = new FormData();
		fromDirBrowseButtonData.right = new FormAttachment(100, 0);
		fromDirBrowseButtonData.top = new FormAttachment(0, 0);
		fromDirBrowseButton.setLayoutData(fromDirBrowseButtonData);

		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.top = new FormAttachment(0, 0);
		cancelButton.setLayoutData(cancelButtonData);
			
		FormData importButtonData = new FormData();
		// The import button sits directly left of the right-aligned cancel button, while the help
		// button stays at the left edge.
		importButtonData.right = new FormAttachment(cancelButton, 0);
		importButtonData.top = new FormAttachment(0, 0);
		importButton.setLayoutData(importButtonData);

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.top = new FormAttachment(0, 0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
	
		// The box is filled with thirty wide characters only to measure a preferred size that fits
		// them; that size is stored on the container before the real default text replaces it.
		fromDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	    Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT, true);
	    container.setPrefSize(cSize);

	    fromDirBox.setText("%home%_?");
	    // The tooltip shows the text after Install.removePercentHome, kept current by the modify
	    // listener below.
	    fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText()));


		shell.pack();

		// Checks that the typed folder exists and then runs buildPaths, which reports any problem;
		// no merge happens here.
		fromDirBox.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				File fromFolder = new File(fromDirBox.getText());
				if(! fromFolder.exists())
				{
					TroubleWidget.open("Folder "+fromDirBox.getText()+" does not exist");
					return;
				}
				if(! buildPaths(fromDirBox)){
					return;
				}		
			}
		});

		fromDirBox.addModifyListener(new ModifyListener() { 
			public void modifyText(ModifyEvent arg0) { 
				fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText())); }});


		// The directory chooser opens at the current text; a null result means the user cancelled,
		// and the box is left unchanged.
		fromDirBrowseButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(fromDirBox.getText());
				String directory = dirdlg.open();
				if (directory != null) 
				{
					fromDirBox.setText(directory);
					// setText has already fired the modify listener, so this line replaces its
					// converted tooltip with the raw chosen path.
					fromDirBox.setToolTipText(fromDirBox.getText());
					if(! buildPaths(fromDirBox)){
						return;
					}		
				}
			}
		});	

		// Any failed check shows a message and returns early, so the dialog stays open for another
		// try.
		importButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				File fromFolder = new File(fromDirBox.getText());
				if(! fromFolder.exists())
				{
					TroubleWidget.open("Folder "+fromDirBox.getText()+" does not exist");
					return;
				}
				if(! buildPaths(fromDirBox)){
					return;
				}		
		        if(mergeJesFolders)
		        {
	        		FileService.recursiveMergeDirs(fromJesFolders, toJesFolders);
					// Only the JES merge honours infomsg; the user profiles merge below always
					// reports.
					if(infomsg == true) {
		                TroubleWidget.open(_classStr+": Jes Folders merged.");
					}
		        }
				if(isMergeUserProfiles())
	            {
	            	FileService.recursiveMergeDirs(fromUserProfiles, toUserProfiles);
	                TroubleWidget.open(_classStr+": User Profiles merged.");
	            }


				// The path is recorded only after the merges have run, and disposing the shell
				// then closes the dialog.
				fromReturnPath = fromFolder.toString();
				getDialogShell().dispose();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				Guilog.out_println(_classStr + "::SelectionAdapter(cancelButton):: ENTER");
				// fromReturnPath is cleared before the shell is disposed, so open reports no
				// folder.
				cancelSelected();
				getDialogShell().dispose(); // calls widgetDisposed(DisposeEvent ev)
				Guilog.out_println(_classStr + "::SelectionAdapter(cancelButton):: EXIT");
			}
		});
		questionButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
		   public void widgetSelected(SelectionEvent event)
		   {
				// The help page is named after the class and sits in the tooltip document folder;
				// Program.launch opens it with the system's associated program.
				String helpFile = Install.toolTipDocument+File.separator+_classStr+".html";
	            Program.launch(helpFile);
		   }
		});
	}

	/**
	 * Derives the four folders from the typed text, e.g. a text of dir gives dir plus separator
	 * plus Install.jesFolderBase and dir plus separator plus UserProfiles. The targets come from
	 * Install. Checks run in order, and the first failure shows one message and returns false.
	 */
	private boolean buildPaths(Text fromDirBox)
	{
        fromJesFolders      = new File(fromDirBox.getText()+File.separator+Install.jesFolderBase);
        fromUserProfiles    = new File(fromDirBox.getText()+File.separator+"UserProfiles");
        toUserProfiles      = Install.userProfilesDirNew;
        toJesFolders        = new File(Install.getJesFolderBase());   
        // A case-insensitive string comparison stops a folder from being merged into itself when
        // the user points at the current install.
        if(fromJesFolders.toString().equalsIgnoreCase(toJesFolders.toString())) 
        {
            TroubleWidget.open("Import From Folder name cannot be equal to the current IBM Migration Utility Explorer folder name.");
            return false;
        }
        if(                 fromJesFolders.exists() == false)
        {
            TroubleWidget.open("Folder "+fromJesFolders.toString()+" does not exist, try again.");
            return false;
        }
        if(                 fromUserProfiles.exists() == false)
        {
            TroubleWidget.open("Folder "+fromUserProfiles.toString()+" does not exist, try again.");
            return false;
        }
        if(                 toJesFolders.exists() == false)
        {
            TroubleWidget.open("Folder "+toJesFolders.toString()+" does not exist, try again.");
            return false;
        }
        if(                 toUserProfiles.exists() == false)
        {
            TroubleWidget.open("Folder "+toUserProfiles.toString()+" does not exist, try again.");
            return false;
        }
		return true;
	}
	/**
	 * Called by the cancel button so that open returns null.
	 */
	@Override
	public void cancelSelected()
	{
		fromReturnPath = null;
	}
	public boolean isMergeJesFolders() {
		return mergeJesFolders;
	}
	/**
	 * Callers must set the merge flags before the user presses import, because the import listener
	 * reads them at that moment.
	 */
	public void setMergeJesFolders(boolean mergeJesFolders) {
		this.mergeJesFolders = mergeJesFolders;
	}
	public boolean isMergeUserProfiles() {
		return mergeUserProfiles;
	}
	public void setMergeUserProfiles(boolean mergeUserProfiles) {
		this.mergeUserProfiles = mergeUserProfiles;
	}
	
}
