/*
 * Shows a modal SWT dialog in which the user types one directory name, creates that directory
 * under a parent folder on disk, and adds it to the main shell Files tree. open wraps shell
 * creation and createContents in a Runnable and hands it to the DialogForThread base. The Create
 * button disables the dialog, normalizes the typed name and runs or queues a CreateJob, which
 * validates the name, calls createLocalDir and re-enables the dialog in a finally block.
 * createLocalDir creates the directory with java.nio, then inserts or refreshes tree nodes
 * depending on the new path's depth and selects the new item. Every name submitted with Create is
 * saved to a history file that fills the dropdown, and result holds the created File until Quit
 * clears it.
 */
package dialogues;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainshellFilesPanel;

import miraTro.Guilog;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.ParseEztString;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import treeData.TreeData;
import treeData.TreePathType;

import validation.ValFileName;

public class NewDirDialog extends DialogForThread
{
	/**
	 * Set by CreateJob only when createLocalDir returns non-null tree data, and cleared by
	 * cancelSelected, so it stays null after a failed or cancelled attempt.
	 */
	private File result = null;
	private boolean create;
	/**
	 * Copied from open's i_replace argument on each call to open.
	 */
	private boolean replace;
	private boolean cancel;
	/**
	 * Held only for the setMessage and getMessage pair.
	 */
	private String message;
	/**
	 * Receives open's i_file argument.
	 */
	private String aux_message;
	/**
	 * Folder the new directory is created in; it is shown in the dialog label and prefixed to the
	 * typed name, and when it ends with Install.remoteName the name is upper-cased and checked as
	 * a PDS/PDSE name.
	 */
	private String newDirParent;
	private ConnectDialogFTP ftpDialog;
	private MainshellFilesPanel mainFilesPanel;
	private HistoryFileManager historyManager;
	private static ActiveDirlistManager activeDirManager;
	
	/**
	 * Each history path is Install.historyDir followed by the platform separator and a file name
	 * held in Install.
	 */
	private final static String userHistory           = Install.historyDir.toString() + File.separator + Install.userHistory;
	private final static String activeDialogHistory   = Install.historyDir.toString() + File.separator + Install.activeDialogHistory;
	private final static String newDirHistory         = Install.historyDir.toString() + File.separator + Install.newDirHistory;

	//===============================================================================================
	// Constructors. Each one creates the HistoryFileManager and ActiveDirlistManager objects.
	//===============================================================================================
	
	public NewDirDialog (Shell parent, int style, ConnectDialogFTP i_ftpDialog)
	{
		super (parent, style);
		
		ftpDialog = i_ftpDialog;
		setText("Create New Directory");
		historyManager = new HistoryFileManager();
		activeDirManager = new ActiveDirlistManager();
		newDirParent = Install.projectFolder;
	}
	
	/**
	 * Same as the first constructor, but also keeps the Files panel, which open later overwrites
	 * with its own argument.
	 */
	public NewDirDialog (Shell parent, int style, ConnectDialogFTP i_ftpDialog, MainshellFilesPanel i_mainFilesPanel)
	{
		super (parent, style);

		ftpDialog = i_ftpDialog;
		setText("Create New Directory");
		historyManager = new HistoryFileManager();
		activeDirManager = new ActiveDirlistManager();
		mainFilesPanel = i_mainFilesPanel;
		newDirParent = Install.projectFolder;
	}
	
	/**
	 * Lets the caller choose the parent folder instead of Install.projectFolder.
	 */
	public NewDirDialog (Shell parent, int style, ConnectDialogFTP i_ftpDialog, String i_newDirParent)
	{
		super (parent, style);

		ftpDialog = i_ftpDialog;
		setText("Create New Directory");
		historyManager = new HistoryFileManager();
		activeDirManager = new ActiveDirlistManager();
		newDirParent = i_newDirParent;
	}
	
	//===============================================================================================
	
	public void setMessage(String message)
	{
		this.message = message;
	}

	//===============================================================================================
	
	public String getMessage()
	{
		return message;
	}

	//===============================================================================================
	// getResult() is defined to return a File type result
	//===============================================================================================

	public File getResult()
	{
		return result;
	}
	
	//===============================================================================================
	
	public boolean getCreate()
	{
		return create;
	}
	
	//===============================================================================================
	
	public boolean getReplace()
	{
		return replace;
	}
	
	//===============================================================================================

	public boolean getCancel()
	{
		return cancel;
	}
	
	//===============================================================================================
	// Open the "Create New Directory" dialog and return the directory that was created
	// (null if none was created).
	//===============================================================================================

	public File open (MainshellFilesPanel i_mainFilesPanel, String i_file, boolean i_replace)
	{
		// Resets the flags and panel on every call, so a reused dialog object does not carry
		// cancel or create state from an earlier run.
		Guilog.out_println("NewDirDialog::open:: ENTER");
		
		aux_message = i_file;
		create = false;
		replace = i_replace;
		cancel = false;
		mainFilesPanel = i_mainFilesPanel;

		Display display = getParent().getDisplay();
		// Builds the shell inside a Runnable so that the DialogForThread base decides where and
		// when the widgets are created.
		class OpenJob implements Runnable 
		{
			public void run() 
			{
				if (getParent().isDisposed()) 
				{
					Guilog.out_println("NewDirDialog::open:: getParent().isDisposed() == true; EXIT");
				}
				// APPLICATION_MODAL blocks input to the other windows of the application while the
				// dialog is open.
				Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				setDialogShell(shell);
				shell.setText(getText());
				// Create the contents of the window
				createContents (shell, display);
			}
		};

		OpenJob openJob = new OpenJob();
		super.open(openJob);

		// Return the file that was created

		File rval = null;
		// The result is read only when the base class holds a dialog shell; otherwise null is
		// returned even if result was set.
		if (getDialogShell()!=null)
		{
			rval = getResult();
		}
		Guilog.out_println("NewDirDialog::open:: EXIT");
		return (rval);
	}

	//===============================================================================================
	// Create the contents of the dialog window
	//===============================================================================================

	private void createContents (final Shell shell, Display display) 
	{
		// Add a fill layout to shell
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		// Add a DialogArea object to shell
		DialogArea container = new DialogArea(shell, SWT.NONE);
		
		// Set a FormLayout for the dialog area
		FormLayout form = new FormLayout();
		// Outer FormLayout: the group fills the top and the button row is pinned to the bottom,
		// with the group's bottom edge attached to that row.
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);

		Group fsgroup = new Group(container, SWT.NONE);
		fsgroup.setVisible(true);
		fsgroup.setEnabled(true);
		FormLayout fsgroupFormLayout = new FormLayout();
		fsgroup.setLayout(fsgroupFormLayout);
		fsgroupFormLayout.marginHeight = 10;
		fsgroupFormLayout.marginWidth = 10;
		fsgroupFormLayout.spacing = 5;
		
		Composite bottomComp = new Composite (container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		
		// A vertical RowLayout with wrap off stacks the prompt above the parent folder name.
		Composite labelComp = new Composite (fsgroup, SWT.NONE);      // To contain label and folderLabel
		RowLayout labelCompLayout = new RowLayout();
		labelCompLayout.type = SWT.VERTICAL;
		labelCompLayout.marginHeight = 0;
		labelCompLayout.marginWidth = 0;
		labelCompLayout.spacing = 10;
		labelCompLayout.wrap = false;
		labelComp.setLayout(labelCompLayout);
		
		Label label = new Label(labelComp, SWT.NONE);   // To contain "Enter a directory name to be created in: "
		label.setText("Enter a directory name to be created in: ");
		label.setVisible(true);
		label.setEnabled(true);
		
		// SWT.WRAP lets a long parent path break over several lines, and the tooltip shows the
		// full path.
		Label folderLabel = new Label (labelComp, SWT.WRAP);
		folderLabel.setText(newDirParent);
		folderLabel.setVisible(true);
		folderLabel.setEnabled(true);
		folderLabel.setToolTipText(newDirParent);        // Set tool tip text to folder name

		Combo comboBox = new Combo (fsgroup, SWT.DROP_DOWN);
		comboBox.setVisible(true);
		comboBox.setEnabled(true);
		comboBox.setToolTipText(comboBox.getText());        // Set tool tip text to drop down box content
		// Keeps the tooltip equal to the current text, because the dropdown may be too narrow to
		// show a long name.
		comboBox.addModifyListener (new ModifyListener() 
		{
			public void modifyText (ModifyEvent e) 
			{	
				comboBox.setToolTipText(comboBox.getText());        // Set tool tip text to drop down box content
			}
		});
		
		Button createButton = new Button(bottomComp, SWT.PUSH);
		createButton.setText("    &Create    ");
		createButton.setEnabled(true);
		createButton.setVisible(true);
		// Making Create the default button lets Enter in the combo trigger the create handler.
		shell.setDefaultButton(createButton);
		
		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Quit   ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);
		cancelButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event) 
			{
				// cancelSelected runs before the shell is disposed, so cancel is true and result
				// is null by the time open returns.
				cancelSelected();
				shell.dispose();
			}
		});
		
		FormData fsgroupData = new FormData();
		fsgroupData.left = new FormAttachment(0,0);
		fsgroupData.right = new FormAttachment(100,0);
		fsgroupData.top = new FormAttachment(0,0);
		// Attaching the group's bottom to bottomComp makes the group take all space left above the
		// button row.
		fsgroupData.bottom = new FormAttachment(bottomComp,0);
		fsgroup.setLayoutData(fsgroupData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData labelCompData = new FormData();
		labelCompData.left = new FormAttachment(0,0);
		labelCompData.right = new FormAttachment(100,0);
		labelCompData.top = new FormAttachment(0,0);
		labelCompData.bottom = new FormAttachment(comboBox,0);
		labelComp.setLayoutData(labelCompData);
		
		FormData comboBoxData = new FormData();
		comboBoxData.left = new FormAttachment(0,0);
		comboBoxData.right = new FormAttachment(100,0);
		comboBoxData.bottom = new FormAttachment(100,0);
		comboBox.setLayoutData(comboBoxData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.bottom = new FormAttachment(100,0);
		cancelButtonData.right = new FormAttachment(100,0);
		cancelButton.setLayoutData(cancelButtonData);
		
		FormData createButtonData = new FormData();
		// Create is attached to Cancel's left edge, so the two buttons sit right-aligned with Quit
		// at the far right.
		createButtonData.right = new FormAttachment(cancelButton,0);
		createButtonData.bottom = new FormAttachment(100,0);
		createButton.setLayoutData(createButtonData);
	
		// A placeholder of 30 wide 'W' characters makes the computed size roughly wide enough for
		// a 30-character name; that size is stored as the preferred size, and the text is then
		// cleared before history is loaded.
		comboBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
		container.setPrefSize(cSize);
		comboBox.setText("");
		        
		//-----------------------------------------------------------------------
		// Fill the drop down box with the "New Directory" history entries
		//-----------------------------------------------------------------------
		boolean fix_separator = true;
		// Loads the saved names, with separator fixing turned on, and preselects the first entry
		// when the list is not empty.
		String[] newDirArray = historyManager.loadFileStringArray(shell, newDirHistory, true, fix_separator);
		int   size = newDirArray.length;
		comboBox.setItems(newDirArray);
		if (size > 0) 
		{
			comboBox.setText(newDirArray[0]);
		}

		//-------------------------------------------
		// Add a SelectionListener for createButton
		//-------------------------------------------

		createButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected (SelectionEvent event) 
			{
				
				// Disables the dialog before any work starts, and CreateJob's finally block
				// enables it again, so a second click cannot start another job while one is still
				// running.
				getDisableJob().reset();
				getDisableJob().run();

		        
				// Put the text in the combo box into temp_dir and replace
				// all file separators with accepted separators

				String temp_dir = comboBox.getText();
				// Both slash kinds become the platform separator, e.g. "a/b" typed on Windows
				// becomes "a\b", so the TreePath check below sees the separator it splits on.
				temp_dir = temp_dir.replace("\\", File.separator);
				temp_dir = temp_dir.replace("/", File.separator);
				
				//----------------------------
				// Convert z/OS file to upper
				//----------------------------
				if (newDirParent.endsWith(Install.remoteName))
				{
					// For the remote parent, names are upper-cased before validation, e.g.
					// "user.src" becomes "USER.SRC", and the combo is updated so the user sees the
					// converted text.
					temp_dir = temp_dir.toUpperCase(); // Make z/OS file upper case
				}
				
				comboBox.setText(temp_dir);

				//------------------------------------------------------------
				// Job that validates the name and creates the directory
				//------------------------------------------------------------
				class CreateJob implements Runnable
				{
					/**
					 * Receives the normalized text as it was when Create was clicked, so later
					 * edits to the combo do not affect a queued job.
					 */
					String _file;

					public CreateJob(String fileStr)
					{
						_file = fileStr;
					}

					public void run()
					{
						try
						{
							doit();
						}
						finally
						{
							// Re-enabling happens in finally so that every early return in doit,
							// and any exception it throws, still leaves the buttons usable;
							// syncExec performs the enabling on the UI thread.
							if (getDisableJob().getDisabled())
							{
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}
					}

					public void doit()
					{	
						//---------------------------------------------------
						// Validate the entered directory name
						//---------------------------------------------------

						if (_file.length() == 0)
						{
							String msg = "No directory name was specified.";
							TroubleWidget.open(shell,msg);
							return;
						}

						TreePath filePath = new TreePath(_file); 
						// Any name whose TreePath has other than one element is rejected, so only
						// one new level is ever created under newDirParent.
						if (filePath.size() != 1)
						{
							String msg = "Multi-level directory paths are not allowed.";
							TroubleWidget.open(shell,msg);
							return;
						}

						if (newDirParent.endsWith(Install.remoteName))
						{
							// For the remote parent the name is split at '.', e.g. "USER.SOURCE"
							// gives two qualifiers and passes, "SOURCE" gives one and is rejected,
							// and "USER.SOURCELIB1" fails because its second qualifier has 10
							// characters.
							ArrayList<String> array = ParseEztString.parseWords(_file,'.');  
							if (array.size() < 2)
							{
								String msg = "PDS/PDSE name must be at least two (2) qualifiers.";
								TroubleWidget.open(shell,msg);
								return;
							}
							else
							{
								for (int j2 = 0; j2 < array.size(); j2++)
								{
									if ((array.get(j2)).length() > 8 ||
											(array.get(j2)).length() < 1)
									{
										String msg = "PDS/PDSE name qualifiers must be 1 to 8 characters (token="+"'"
										+array.get(j2)+"'"+").";
										TroubleWidget.open(shell,msg);
										return;
									}
								}
							} // End else array size > 1
						}

						// Concatenate the parent and directory.
						_file = newDirParent + File.separator + _file;

						// Remove double separators (if any)
						_file = _file.replace (File.separator + File.separator,File.separator);

						//---------------------------------------------------------------------------
						// Check for a valid file name.
						//---------------------------------------------------------------------------

						ValFileName valFile = new ValFileName();
						// A false result ends the job silently here; no message is shown by this
						// method, and the dialog stays open.
						boolean valid_name = valFile.validateName(shell, _file.toString(), _file.length());
						if (!valid_name) return;

						// A non-null return means success, and the shell is then closed through
						// syncExec; on failure createLocalDir has already shown its message and
						// the dialog stays open for another try.
						TreeData newTreeData = createLocalDir(getDialogShell(), Install.mainFilesPanel.getTree(),Install.mainFilesPanel.getDataTree(),_file);
						if (newTreeData != null)
						{
							result = new File(_file);
							MainGui.display.syncExec(new Runnable()
							{
								public void run()
								{
									// The shell may already have been disposed, for example by
									// Quit, and dispose on a disposed widget would throw.
									if (shell.isDisposed())
									{
										return;
									}
									shell.dispose();
								}});
						}
						else
						{
							result = null;
						}
					}
				}  // End class CreateJob

				CreateJob theJob = new CreateJob(temp_dir);
				// Without a current display the job is queued on the base class's job loop; with
				// one it runs here at once.
				if (getCurrentDisplay() == null)
				{
					getJobLoop().addJob(theJob);
				}
				else
				{
					theJob.run();
				}

				//-----------------------------------------------
				// Add temp_dir to the "New Directory" dropdown
				//-----------------------------------------------

				historyManager.updateHistory (shell, new File(newDirHistory), temp_dir, -1, true);
				boolean fix_separator = true;
				String[] newDirArray = historyManager.loadFileStringArray(shell, newDirHistory, true, fix_separator);
				// When the job has run at once and succeeded, the shell and the combo are already
				// disposed, and setItems would throw.
				if (!comboBox.isDisposed())
				{
					comboBox.setItems(newDirArray);
					comboBox.setText(temp_dir);
				}

			}
		});  // End "new SelectionAdapter()"

		// Sizes the shell from the preferred sizes set above before it is shown.
		shell.pack(true);
	}  // End createContents()
	
	//===============================================================================================
	// Create the directory with the given name and add it to the main shell Files tree.
	// Returns the data of the new tree node, or null if it could not be created.
    //===============================================================================================

	private TreeData createLocalDir(Shell pShell, Tree i_tree, miraTro.Tree<TreeData> i_dataTree, String localDirStr)
	{
		Guilog.out_println("NewDirDialog::createLocalDir:: ENTER");
		TreeData nTreeData = null;
		try
		{
			// getPath throws InvalidPathException for syntax the default file system rejects, and
			// createDirectory throws FileAlreadyExistsException if the path exists; in either case
			// no node is added and null is returned.
			FileSystem fileSys = FileSystems.getDefault();
			Path localDirPath = fileSys.getPath(localDirStr);
			Files.createDirectory(localDirPath);
			
			// Add new directory to main shell Files tree
			
			ArrayList<String> fullPathList = new ArrayList<String>();
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>();
			// The directory's position in the tree decides how it is added: level is the number of
			// path elements in the tree minus one.
			TreePathType projectPathType = NodeFactory.createTreePathType(localDirStr);
			int level = 0;
			// When no tree path can be found for the new directory, the whole tree is refreshed
			// and the root data is returned, so the caller still sees a non-null result.
			if (projectPathType.pathInTree == null)
			{
				String msg = "NewDirDialog::openDirIntoTree:: projectPathType.pathInTree == null;";
				msg += System.lineSeparator() + "localDirStr=" + localDirStr + "; This is a bug";
				Guilog.out_println(msg);
				RefreshMainshellTree refreshObj = new RefreshMainshellTree(i_dataTree,"RefreshInstance_03");
				refreshObj.open(pShell);
				return (Install.mainFilesPanel.getDataTree().getRootData());
			}	
			else
			{
				level = projectPathType.pathInTree.size()-1;
			}

			boolean doRefresh = false;
			// Level 0 (top level): the node is built directly, and exactly one returned TreeData
			// counts as success.
			if (level == 0)
			{
				fullPathList.add(localDirPath.toString());
				try 
				{
					NodeFactory.addDirNodesToTree(pShell, i_tree, i_dataTree, null, fullPathList, treeDataList);
					if (treeDataList.size() == 1)
					{
						doRefresh = true;
						nTreeData = treeDataList.get(0);
					}
					else
					{
						String msg = "Failed to create directory node: ";
						msg += System.lineSeparator();
						msg += System.lineSeparator();
						msg += "dir fullpath=" + localDirPath;
						Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
						TroubleWidget.open(pShell,msg);
					}
				} 
				catch (NodeLimitException ex) 
				{
					String msg = "Failed to create directory node: ";
					msg += System.lineSeparator();
					msg += System.lineSeparator();
					msg += "NodeLimitException: " + ex.getMessage();
					msg += System.lineSeparator();
					msg += System.lineSeparator();
					msg += "dir fullpath=" + localDirPath;
					Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
					TroubleWidget.open(pShell,msg);
				}
			}
			else if (projectPathType.isRemote && level == 1)
			{
				String tmpStr = Install.setToPercentHome(localDirStr);
				OpenDialog openDialog = new OpenDialog(pShell);
				boolean updateHistory = true;
				File resultFile = openDialog.createInternal(pShell, true, false, tmpStr, updateHistory);
				if (resultFile == null)
				{
					String msg = "Failed to create RemoteLib directory node: ";
					msg += System.lineSeparator();
					msg += System.lineSeparator();
					msg += "dir fullpath=" + localDirPath;
					Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
					TroubleWidget.open(pShell,msg);
				}
				else
				{
					doRefresh = true;
				}
			}
			else
			{
				// Any other depth relies on the refresh below to show the new directory.
				doRefresh = true;
			}
			if (doRefresh)
			{
				RefreshMainshellTree refreshObj = new RefreshMainshellTree(i_dataTree,"RefreshInstance_04");
				refreshObj.open(pShell);
				// When the node was not returned directly, it is looked up by its tree path in the
				// refreshed data tree; if that fails, only a log line is written and null is
				// returned.
				if (nTreeData == null)
				{
					TreeNode<TreeData> trNode = NodeFactory.findNode(Install.mainFilesPanel.getDataTree(), projectPathType.pathInTree);
					if (trNode != null)
					{
						nTreeData = trNode.getData();
					}
					else
					{
						String msg = "Did not find new node: " + projectPathType.pathInTree.toString();
						Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
					}
				}
				if (nTreeData != null)
				{
					// The anonymous Runnable can capture only final or effectively final locals,
					// so the found data is copied into a final variable.
					final TreeData sync_nTreeData = nTreeData;
					MainGui.display.syncExec(new Runnable()
					{
						public void run()
						{
							TreeItem theItem = sync_nTreeData.getTreeItem();
							Tree theTree = sync_nTreeData.getTree();

							// SWT throws when a disposed widget is used, so selection is skipped
							// if the tree or item went away during the refresh.
							if (theTree.isDisposed()) return;
							else if (theItem.isDisposed()) return;

							theTree.setSelection(theItem);
						}});
				}
			}
		} 
		catch (FileAlreadyExistsException ex) 
		{
			String msg = "FileAlreadyExistsException";
			msg += System.lineSeparator();
			msg += System.lineSeparator();
			msg += ex.getMessage();
			Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
			
			msg = "The file already exists: ";
			msg = msg + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			TroubleWidget.open(pShell,msg);
		}
		catch (IOException ex) 
		{
			String msg = "IOException";
			msg += System.lineSeparator();
			msg += System.lineSeparator();
			msg += ex.getMessage();
			Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
			TroubleWidget.open(pShell,msg);
		}
		catch (InvalidPathException ex) 
		{
			String msg = "InvalidPathException";
			msg += System.lineSeparator();
			msg += System.lineSeparator();
			msg += ex.getMessage();
			Guilog.out_println("NewDirDialog::createLocalDir::"+msg);
			
			msg = "An invalid path name was entered.";
			TroubleWidget.open(pShell,msg);
		}
		Guilog.out_println("NewDirDialog::createLocalDir:: EXIT");
		return (nTreeData);
	}
	
	//==============================================================================
	// Create the directory and add it to the Files tree.
	//==============================================================================
	
	public TreeData addToMainshellTree(Shell pShell, Tree i_tree, miraTro.Tree<TreeData> i_dataTree, MainshellFilesPanel i_mainFilesPanel, String i_new_dir)
	{		
		mainFilesPanel = i_mainFilesPanel;
		return createLocalDir(pShell,i_tree,i_dataTree,i_new_dir);
	}
	
	//===============================================================================================
	// Split str into lines of at most n characters. Returns the wrapped string together with
	// its line count.
	//===============================================================================================
	
	public WrapObj wrapLine(String str, int n)
	{
		// Example: a 10-character string with n = 4 gives remainder 2 and quotient 2, so 3 lines
		// and 2 separators, e.g. "abcdefghij" becomes "abcd", "efgh", "ij"; a string of n or fewer
		// characters is returned unchanged as one line.
		int strLen = str.length();
		if (strLen <= n)
		{
			return (new WrapObj(str, 1));
		}
		
		int remainder = strLen % n;
		int quotient = strLen / n;
		
		int lineCnt = 0;
		if (remainder == 0)
		{
			lineCnt = quotient;
		}
		else if (remainder != 0)
		{
			lineCnt = quotient + 1;
		}
		
		return (new WrapObj(addNewLineChars(str, n, (lineCnt-1)), lineCnt));
	}
	
	//===============================================================================================
	// Insert a line separator before every n-th character of str, adding at most cnt separators.
	//===============================================================================================
	
	private String addNewLineChars(String str, int n, int cnt)
	{
		int strLen = str.length();
		Guilog.out_println("string length = " + strLen);
		// The capacity counts one character per separator, which is only an initial size: the
		// buffer grows when the platform separator is longer, such as CRLF.
		int bufferCapacity = strLen + cnt;
		Guilog.out_println("buffer capacity: "+ bufferCapacity);
		Guilog.out_println("number of new line characters to be inserted: " + cnt);
		StringBuffer buffer = new StringBuffer(bufferCapacity);
		
		int counter = cnt;  // Counter represents the number of remaining new line characters to be added to the string.
		
		// A separator is added before each index that is a nonzero multiple of n; with cnt =
		// lineCnt - 1 from wrapLine, the counter reaches 0 at the last break and the loop still
		// copies the remaining characters, e.g. length 8 with n = 4 gives "abcd", then "efgh".
		for (int i = 0; i < strLen && counter >= 0; ++i) 
		{
			Guilog.out_println("i: " + i);
			Guilog.out_println("counter: " + counter);
			if (i != 0 && i % n == 0) 
			{
				buffer.append(System.getProperty("line.separator")); 
				buffer.append(str.charAt(i));
				--counter;
				Guilog.out_println(buffer);
				Guilog.out_println("counter: " + counter);
			}
			else
			{
				buffer.append(str.charAt(i));
				Guilog.out_println(buffer);
			}
		}
		return buffer.toString();
	}
	
	//===============================================================================================
	// Define class WrapObj
	//===============================================================================================
	
	private class WrapObj
	{
		private String retString;
		private int value;
		
		private WrapObj(String str, int i)
		{
			retString = str;
			value = i;
		}
		
		private WrapObj getWrapObj()
		{
			return this;
		}

		public String toString()
		{
			return "{"+ retString + "," + value + "}";
		}	
		
		public String getString()
		{
			return retString;
		}
		
		public int getValue()
		{
			return value;
		}	
	}
	
	//=========================================================================
	
	public void cancelSelected()
	{
		// Marks the dialog as cancelled and drops any created file, so open returns null after
		// Quit.
		cancel = true;
		result = null;
	}

}  // End NewDirDialog class
