package menus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import mainShell.NodeFactory;
import mainShell.TreeControl;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;
import miraTro.Guilog;
import miraTro.Shared;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import run.Install;
import run.LaunchRMDorDRL;
import run.RefreshMainshellTree;
import run.StatusWidget;
import run.TroubleWidget;
import pelmeLor.SysErrDialog;
import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.FolderData;
import treeData.TreeData;
import treeData.XMLData;

public class TreeContextMenu extends ContextMenuIface {

	/**
	 * Every method here calls syncExec on this field, so it must hold the UI display before any of
	 * them runs.
	 */
	static Display display;
	
	//===========================================================================================
	
		public static void determineItemCount( Shell parentShell,
				                               TreeData selectedData,
				                               ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenudetermineItemCount:: ";
			Guilog.out_println( prefixStr + "ENTER" );
			Shell pShell = null;
			DisableJob disableJob = null;
			EnableJob enableJob = null;
			// Deletion is checked under the lock so the node cannot be removed between the check
			// and the reads; the lock is released before any dialog opens.
			synchronized ( NodeFactory.getLockObj() ) {
				if ( selectedData.isDeleted()) {
					Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
					return;
				}
				if ( parentShell==null ) {
					parentShell = selectedData.getMainShell();
				}
				if ( false == selectedData instanceof FolderData ) {
					Guilog.out_println( prefixStr + "selectedData is not instance of FolderData; EXIT" );
					TroubleWidget.open( "Selected item must be a folder." );
					return ;
				}
			}
			pShell = parentShell;
			disableJob = new DisableJob( pShell );
			try {
				display.syncExec( disableJob );
				if ( disableJob.getFailed()) {
					TroubleWidget.open ( pShell, disableJob.getMessage());
					return;
				}
				FolderData folderDataX = (FolderData) selectedData;
				TreeNode<TreeData> trNode = folderDataX.getTreeNode();
				int nodeCnt = 0;
				synchronized ( NodeFactory.getLockObj() ) {
					// If findNodeCount returns 4, the message reports 3 items.
					nodeCnt = NodeFactory.findNodeCount( trNode );
				}
				String msg = null;
				String title = "Directory Item Count";
				// the count includes the folder itself, so it is left out of the reported number
				msg = "Tree path \"" + selectedData.getPathInTree() + "\"";
				msg += " contains " + ( nodeCnt - 1 ) + " items.";
				StatusWidget.open ( pShell, title, msg );
			} finally {
				// Re-enable only when the disable took effect, including on the early return after
				// a failed disable.
				if ( disableJob.getDisabled()) {
					enableJob = new EnableJob( pShell );
					display.syncExec( enableJob );
				}
			}
		}
		public static void refreshTree(Shell parentShell,
                                       Tree<TreeData> dataTree,
                                       TreeData selectedData,
                                       ArrayList<String> filter_array,
                                       String TEMP_DIR_BASE_PATH ) {
			
			String prefixStr = "TreeContextMenu::refreshTree::";
			Guilog.out_println( prefixStr + "ENTER" );
			TreeNode<TreeData> trNode = null;
			// Unlike determineItemCount, the lock stays held for the whole refresh, including both
			// UI jobs, so other lock holders wait until the refresh ends.
			synchronized ( NodeFactory.getLockObj() ) {
				// A selected node wins over the passed tree: the node's own tree is refreshed and
				// dataTree is overwritten.
				if ( selectedData != null ) {
					if ( selectedData.isDeleted()) {
						Guilog.out_println( prefixStr + "selectedData.isDeleted() == true; EXIT" );
						return;
					}
					trNode = selectedData.getTreeNode();
					if ( trNode == null ) {
						Guilog.out_println( prefixStr + "trNode == null; EXIT" );
						return ;
					}
					dataTree = trNode.getTree();
				} else {
					if ( dataTree == null ) {
						Guilog.out_println( prefixStr + "both dataTree and selecteData are null; EXIT" );
						return ;
					}
					if ( dataTree.isDeleted()) {
						Guilog.out_println( prefixStr + "selectedData.isDeleted() == true; EXIT" );
						return;
					}
				}
				Shell pShell = parentShell;
				DisableJob disableJob = new DisableJob( pShell );
				try {
					
					display.syncExec( disableJob );
					if ( disableJob.getFailed()) {
						TroubleWidget.open ( pShell, disableJob.getMessage());
						return;
					}
					// The tree's data must be a TreeControl; any other type throws
					// ClassCastException, which the RuntimeException handler below reports.
					TreeControl treeCtrl = (TreeControl) dataTree.getData();
					Guilog.out_println( prefixStr + "treeId==" + treeCtrl.getId());
					if ( treeCtrl.getRefreshEnableJob() != null ) {
						treeCtrl.getRefreshEnableJob().run();
					}

					for ( TreeNode<TreeData> elem: dataTree.getNodes() ) {
						NodeFactory.enableRefreshDirAll( elem );
					}
					// Only a single-directory tree applies filter_array and skips directories; the
					// other branch never reads the filter.
					if ( false != treeCtrl.getSingleDir()) {
						RefreshMainshellTree refreshObj =
							new RefreshMainshellTree( dataTree, "RefreshInstance_TCM47" );
						refreshObj.setIgnoreDirs( true );
						// A null base path leaves the refresh object's temp base path unset here.
						if (TEMP_DIR_BASE_PATH != null ) {
							refreshObj.setTempDirBasePath( TEMP_DIR_BASE_PATH );
						}
						refreshObj.openWithFilter( pShell, filter_array );
					} else {
						RefreshMainshellTree refreshObj =
							new RefreshMainshellTree( dataTree, "RefreshInstance_TCM46" );
						if (TEMP_DIR_BASE_PATH != null ) {
							refreshObj.setTempDirBasePath( TEMP_DIR_BASE_PATH );
						}
						refreshObj.open( pShell );
					}
				} catch( RuntimeException ex ) {
					String msg = prefixStr + "Unexpected Runtime Exception";
					SysErrDialog eDialog = new SysErrDialog( ex );
					eDialog.open( msg );
					Guilog.out_println (msg + StackTrace.toString(ex));
				} finally {
					// Re-enable only if the disable job actually disabled the shell; a failed
					// disable leaves nothing to undo.
					if ( disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob( pShell );
						display.syncExec( enableJob );
					}
				}
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}
		
		/**
		 * Converts the selected file with 80-byte records and writes the result beside it, e.g.
		 * "a.dat" becomes "a.dat.out".
		 */
		public static void convertEbcdicFixToVar(Shell parentShell,
				                                 TreeData selectedData,
				                                 ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenu::convertEbcdicFixToVar:: ";
			boolean debugFlag = true;
			if ( debugFlag ) {
				Guilog.out_println( prefixStr + "ENTER" );
			}
			try {
				String fullPath = null;
				synchronized ( NodeFactory.getLockObj() ) {
					if ( selectedData.isDeleted()) {
						if ( debugFlag ) {
							Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
						}
						return;
					}
					if ( parentShell == null ) {
						parentShell = selectedData.getMainShell();
					}
					fullPath = selectedData.getFullPath();
				}
				Shell pShell = parentShell;
				// The type check runs after the lock is released; only XMLData entries are treated
				// as files, anything else is refused with a message.
				if ( false == selectedData instanceof XMLData ) {
					String msg = "A directory was selected.  Please select a file to edit intead.";
					TroubleWidget.open ( pShell, msg );
					return ;
				}
				try {
					int recLen = 80;
					boolean verifyFlag = true;
					Shared.convertEbcdicFixToEbcdicVar(
						fullPath, fullPath + ".out",
						recLen, verifyFlag );
				} catch (IOException e) {
					TroubleWidget.open( e.getMessage());
				} catch (BadFileException e) {
					TroubleWidget.open( e.getMessage());
				}
			} catch ( RuntimeException ex ) {
				display.syncExec(  new Runnable () {
					@Override
					public void run () {
						String msg = prefixStr + "Something went wrong.";
						msg += System.lineSeparator();
						msg += System.lineSeparator();
						Guilog.out_println( msg + StackTrace.toString(ex));
						SysErrDialog eDialog = new SysErrDialog( ex );
						eDialog.open( msg );
					}
				});
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}

		
		/**
		 * Counterpart of convertEbcdicFixToVar with the same 80-byte length and ".out" naming, but
		 * without a verify flag.
		 */
		public static void convertEbcdicVarToFix(Shell parentShell,
				                                 TreeData selectedData,
				                                 ContextMenuIface contextMenu ) {
			String prefixStr = "TreeContextMenu::convertEbcdicVarToFix:: ";
			boolean debugFlag = true;
			if ( debugFlag ) {
				Guilog.out_println( prefixStr + "ENTER" );
			}
			try {
				String fullPath = null;
				synchronized ( NodeFactory.getLockObj() ) {
					if ( selectedData.isDeleted()) {
						if ( debugFlag ) {
							Guilog.out_println( prefixStr + "selectedData.isDeleted(); EXIT" );
						}
						return;
					}
					if ( parentShell == null ) {
						parentShell = selectedData.getMainShell();
					}
					fullPath = selectedData.getFullPath();
				}
				Shell pShell = parentShell;
				if ( false == selectedData instanceof XMLData ) {
					String msg = "A directory was selected.  Please select a file to edit intead.";
					TroubleWidget.open ( pShell, msg );
					return ;
				}
				try {
					int recLen = 80;
					Shared.convertEbcdicVarToEbcdicFix(
						fullPath, fullPath + ".out",
						recLen );
				} catch (IOException e) {
					TroubleWidget.open( e.getMessage());
				} catch (BadFileException e) {
					TroubleWidget.open( e.getMessage());
				}
			} catch ( RuntimeException ex ) {
				display.syncExec(  new Runnable () {
					@Override
					public void run () {
						String msg = prefixStr + "Something went wrong.";
						msg += System.lineSeparator();
						msg += System.lineSeparator();
						Guilog.out_println( msg + StackTrace.toString(ex));
						SysErrDialog eDialog = new SysErrDialog( ex );
						eDialog.open( msg );
					}
				});
			}
			Guilog.out_println( prefixStr + "EXIT" );
		}

		// Refuses to launch a not yet received JES stub; otherwise launches the viewer on the UI thread.
		private static boolean dummyStubTest(final TreeData itemData) {
			String fullPath = itemData.getFullPath();
			boolean loaded_file = false;
			loaded_file = Install.isDummyStubLoaded(new File(fullPath));
			if (! loaded_file) {
				// Only an unloaded stub under the JES folder is refused; an unloaded file anywhere
				// else is still launched.
				if ( fullPath.toString().startsWith( Install.getJesFolderNew())) {
					
					String warnmsg = "TreeContextMenu: File is a Dummy Stub (has not been received from the mainframe).";
					warnmsg += System.lineSeparator();
					warnmsg += System.lineSeparator();					
					warnmsg += "To receive the file, right click on the node and select 'Retrieve from JES Queue'.";
							
					TroubleWidget.open(warnmsg);
					return false;
				}
			}
			// The viewer is launched on the UI thread and this call blocks until launch returns;
			// true means a launch was attempted.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					LaunchRMDorDRL.launch(null, itemData);
				}
			});			

			return true;
		}
		
}
