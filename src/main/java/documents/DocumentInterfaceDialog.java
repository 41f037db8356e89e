/*
 * Builds and shows a window that lists the plain files of one directory in a tree, beside a tabbed
 * viewer for opening them. open() defines two jobs and passes them with the display to the
 * inherited DialogForThread.open. OpenJob validates the path, creates the shell, menu and panels,
 * and stores the DocumentShellPanel in selectPanel. BuildTreeJob reads that field to add a node
 * for the directory and child nodes for its files, and returns at once if the field is still null.
 * On every exit path, BuildTreeJob re-enables the shell held by the DisableJob given to the
 * constructor, but only if that job reports it disabled.
 */
package documents;

import dialogues.ConnectDialogFTP;
import dialogues.DialogForThread;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.TreePath;

import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;

/**
 * Window for browsing help and license documents; one instance serves one call to open.
 */
public class DocumentInterfaceDialog extends DialogForThread {
	private static final String _classStr = "DocumentInterfaceDialog";
	private String message;
	private ConnectDialogFTP ftpDialog;
	/**
	 * May be null; when set, it is consulted only in BuildTreeJob's finally block to re-enable the
	 * shell it disabled.
	 */
	private swtUtil.DisableJob _disableJob = null;
	/**
	 * Written by OpenJob and read by BuildTreeJob; it stays null if OpenJob rejected the path,
	 * which makes BuildTreeJob do nothing but re-enable.
	 */
	private documents.DocumentShellPanel selectPanel;

	public DocumentInterfaceDialog(Shell i_parent, int i_style, ConnectDialogFTP i_ftpDialog, swtUtil.DisableJob disableJob) {
		super(i_parent, i_style);
		this.ftpDialog = i_ftpDialog;
		_disableJob = disableJob;
	}


	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * Empty hook; the Exit menu item calls it just before disposing the shell.
	 */
	public void cancelSelected() {
	}

	/**
	 * i_path must name an existing directory; OpenJob reports anything else through TroubleWidget
	 * and opens no panels.
	 */
	public void open(String i_path) {
		final String prefixStr = _classStr +"::open:: ";
		Guilog.out_println(prefixStr +"ENTER");

		
		class BuildTreeJob implements Runnable {
			public void run() {
				try {
					final String original_directory = i_path;
					Guilog.out_println(prefixStr +"original_directory==" +original_directory);
					final TreePath originalPath = new TreePath(original_directory, File.separator);
					// Joins the temp directory with the last element TreePath yields for i_path,
					// so a directory ending in "docs" maps to tempDir + separator + "docs".
					String tempDirPath = Install.tempDir.getPath() +File.separator +originalPath.getLast();
					
					final Tree swtTree;
					final miraTro.Tree<TreeData> dataTree;
					{
						// A null panel means OpenJob returned before building the window, so there
						// is no tree to fill.
						if (selectPanel == null) {
							return;
						}
						swtTree  = selectPanel.getTree();
						dataTree = selectPanel.getDataTree();
					}
					
					TreeData tempData = null;
					try {
						// A null parent makes this the top node; a node-limit failure ends the job
						// here, and only the finally block still runs.
						tempData = NodeFactory.addOneNodeToTree(swtTree, dataTree, null, original_directory, tempDirPath, Install.tempDir.getPath());
					} catch (NodeLimitException ex) {
						Guilog.out_println(prefixStr +"NodeLimitException: " +ex.getMessage());
						return;
					}

					final TreeData treeDataX = tempData;
					
					File[] fileList;
					fileList = (new File(original_directory)).listFiles();
					fileList = RefreshMainshellTree.sortFiles(fileList);
	
					ArrayList<String> docList;
					docList = new ArrayList<String>(fileList.length);
					// Only non-directories are collected, in the order sortFiles returned, so
					// subfolders never appear as child nodes.
					for (final File elem : fileList) {
						if ( ! elem.isDirectory() ) {
							docList.add(elem.getPath());
						}
					}
					
					// A null node skips all tree work and leaves the window as OpenJob built it.
					if (treeDataX != null) {
						// Holding NodeFactory's lock keeps adding, expanding and selecting nodes
						// as one step with respect to other code using the same lock.
						synchronized (NodeFactory.getLockObj()) {
			
							ArrayList<TreeData> treeDataList;
							treeDataList = new ArrayList<TreeData>();
			
							try {
								// If the node limit is hit, the user is told asynchronously and
								// the job continues, expanding and selecting the directory node
								// anyway.
								NodeFactory.addFileNodesToTree(treeDataX, docList, treeDataList);
							} catch (NodeLimitException ex) {
								Guilog.out_println(prefixStr +"NodeLimitException: " +ex.getMessage());
								MainGui.display.asyncExec( new Runnable() {
									public void run() {
										TroubleWidget.open(getParent(), "DocumentInterface: not all files could be listed: " +ex.getMessage());
									}
								});
							}
				
							NodeFactory.setExpanded(treeDataX, true);
			
							MainGui.display.syncExec( new Runnable() { 
								public void run() { 
									// The window or node may have gone while this job ran, so
									// selection is attempted only if both still exist.
									if ( !swtTree.isDisposed() && !treeDataX.isDeleted() ) {
										swtTree.setSelection(treeDataX.getTreeItem());
									}
								}
							});
							
						}
		
						// The children were added in sortFiles order, which is presumably why the
						// tree is then marked sorted.
						dataTree.setIsSorted(true);
		
						MainGui.display.syncExec( new Runnable() { 
	    					public void run() { 
	    						DocumentInterfaceDialog.this.getDialogShell().setMaximized(true);
		    				}
						});
					}
					Guilog.out_println(prefixStr +"calling NodeFactory.addOneNodeToTree() returned null.");
				} finally {
					// Runs after success, early return or exception alike, so a shell disabled by
					// the caller is not left disabled.
					if ( _disableJob != null && _disableJob.getDisabled() ) {
						EnableJob enableJob = new EnableJob(_disableJob.getDisabledShell());
						MainGui.display.syncExec(enableJob);
					}
				}
			}
		};

		BuildTreeJob buildTreeJob = new BuildTreeJob();

		class OpenJob implements Runnable {
			public void run() {
				// A disposed parent means the caller's window is gone, so no dialog is created.
				if (( getParent() != null) && (getParent().isDisposed()) ) {
					Guilog.out_println(prefixStr +"getParent.isDisposed() == true; EXIT");
					return;
				}
			
				final Display display = MainGui.display;
				final Shell shell;

				// Without a parent the dialog becomes a top-level shell on the main display.
				if ( getParent() == null ) {
					shell = new Shell(display, getStyle());
				} else {
					shell = new Shell(getParent(), getStyle());
				}

				setDialogShell(shell);
				// Install keeps this shell until the dispose listener below clears it, so other
				// code can tell whether the window is open.
				Install.setDocument_shell(shell);				// remember shell just created

				{
    				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
    				shell.setImage(image.getResource());
    				// Ties the icon's lifetime to the shell so the image is released when the
    				// window closes.
    				shell.addDisposeListener(new ImageDisposeListener(image));
				}
				
				shell.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						Install.setDocument_shell(null);		// signal window closed
					}
				} );
				shell.setText("IBM Migration Utility Explorer Version 3.1(64bit) Help Interface Screen");			
				{ // menu stuff
					FillLayout fill = new FillLayout(SWT.HORIZONTAL);
					fill.marginWidth = 5;
					fill.marginHeight = 6;
					shell.setLayout(fill);
	
					final Menu menuBar = new Menu(shell, SWT.BAR);
					MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
					fileItem.setText("&File");

					final Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
					fileItem.setMenu(fileMenu);

					MenuItem _exit = new MenuItem(fileMenu, SWT.PUSH);
					_exit.setText("Exit\tCtrl+Q");
					// Ctrl+Q triggers the same listener as choosing Exit.
					_exit.setAccelerator(SWT.CTRL | 'Q');
					_exit.setEnabled(true);
					_exit.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							cancelSelected();
							getDialogShell().dispose();
						}
					});

					shell.setMenuBar(menuBar);
				}

				final String original_directory;
				File selFile = new File(i_path);

				original_directory = selFile.toString(); 

				// Checks run in order: missing path, then not a directory; each shows a message
				// and returns before any panel exists.
				if ( selFile == null ) {
					TroubleWidget.open(getParent(), "DocumentInterface: provided file is null");
					return;
				} else if ( ! selFile.exists() ) {
					TroubleWidget.open(getParent(), "DocumentInterface: provided directory does not exist: "+  selFile.toString());
					return;
				} else if ( ! selFile.isDirectory() ) {
					TroubleWidget.open(getParent(), "DocumentInterface: provided request is not for a directory: " +  selFile.toString());
					return;
				}

				Install.inputfileName(original_directory);
				File filetooplen = new File(original_directory);

				
				final DocumentBody selectShellBody;
				selectShellBody = new DocumentBody(shell, 0);


				// The chosen directory is passed both as the tab title and as the parent
				// directory, whose last element the panel strips to form the tree root.
				selectPanel = new DocumentShellPanel(selectShellBody, 0, original_directory, i_path);
				final DocumentViewerPanel selectFVPanel;
				selectFVPanel = new DocumentViewerPanel(selectShellBody, 0);
				selectShellBody.composeBody(selectPanel, selectFVPanel);

				  // Listens for node selection events			
				DocumentPanelDirector director;
				// The director attaches its listeners to the tree and the viewer's folder; no
				// reference to it is kept here.
				director = new DocumentPanelDirector(DocumentInterfaceDialog.this, selectPanel, selectFVPanel);
			

				CTabFolder folder;

				folder = selectFVPanel.getFolder();

				// All five handlers are empty, so this listener adds no behaviour of its own.
				folder.addCTabFolder2Listener(new CTabFolder2Listener() {
					public void close(CTabFolderEvent event) {
					}

					public void maximize(CTabFolderEvent event) {
					}
								
					public void minimize(CTabFolderEvent event) {
					}
						
					public void restore(CTabFolderEvent event) {
					}

					public void showList(CTabFolderEvent event) {
					}
				});

				{
	    			String REMOTEpdsPath = Install.inputPathDrop (original_directory);

	    			// This is here for debug
	    			Guilog.out_println(" ");
	    			Guilog.out_println("DocumentInterface: REMOTEpdsPath=" +REMOTEpdsPath);
				}
				
				// Forces a full relayout now that every child has been added.
				shell.layout(true);
			}
		};
		
		OpenJob openJob = new OpenJob();
		
		super.open(MainGui.display, openJob, buildTreeJob);
		
		Guilog.out_println(prefixStr +"EXIT");
	}

}
