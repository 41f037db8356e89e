package runWithProgress;

import dialogues.ConnectDialogFTP;

import fileManagers.ActiveDirlistManager;

import java.util.ArrayList;

import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import panels.MainshellFilesPanel;

import miraTro.Guilog;
import miraTro.Pair;

import run.Install;
import run.RefreshMainshellTree;

import treeData.TreeData;

/**
 * Builds the main file tree at start-up from the folders left open by the last session. open()
 * must run off the display thread, because the refresh that fills the folders requires it.
 */
public class MainShellBuild {
	private static final String _classStr = "MainShellBuild";
	private Shell shell;
	private MainshellFilesPanel filesPanel;
	private ConnectDialogFTP ftpDialog;
	private ProgressWait2c progress = null;

	/**
	 * @param i_shell -- main shell
	 * @param i_filesPanel -- panel holding the main file tree
	 * @param i_ftpDialog -- ftp connection dialog
	 */
	public MainShellBuild(Shell i_shell, MainshellFilesPanel i_filesPanel, ConnectDialogFTP i_ftpDialog) {
		shell = i_shell;
		filesPanel = i_filesPanel;
		ftpDialog = i_ftpDialog;
		Guilog.out_println(_classStr + ": constructor exit");
	}

	/**
	 * Adds a level zero node for every entry of the open directories list, then refreshes the
	 * tree so each folder gets its contents. Returns false when the node limit stopped the build.
	 */
	public boolean open() {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		Tree tree = filesPanel.getTree();
		miraTro.Tree<TreeData> dataTree = filesPanel.getDataTree();
		boolean result = true;
		// The start's nodes are made collapsed; the expansion saved at exit is applied after the refresh.
		Install.initialLoad = true;

		// Each entry is the open folder and its temp folder. Folders gone from disk have already
		// been dropped from the list.
		ArrayList<Pair<String, String>> openList = ActiveDirlistManager.getOpenFileList(shell, Install.openDirsList);
		Guilog.out_println(prefixStr + "openList.size()=" + openList.size());

		for (Pair<String, String> elem : openList) {
			String fullPath = elem.first;
			String tempPath = elem.second;
			TreeData treeData = null;
			try {
				if (fullPath.equals(Install.remoteDir.getPath())) {
					// RemoteLibs has one root node; its libraries come from its own list.
					treeData = NodeFactory.addLevelZeroNode(shell, tree, dataTree, fullPath, null);
					if (treeData != null) {
						NodeFactory.setZeroTimeStamp(treeData);
					}
				}
				else {
					treeData = NodeFactory.addOneNodeToTree(tree, dataTree, null, fullPath, tempPath);
				}
			}
			catch (NodeLimitException ex) {
				Guilog.out_println(prefixStr + "NodeLimitException caught; msg=" + ex.getMessage());
				result = false;
				break;
			}
			if (treeData == null) {
				Guilog.out_println(prefixStr + "no node was made for " + fullPath);
			}
		}

		RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_MainShellBuild");
		refreshObj.setSortAtStartup(true);
		refreshObj.open(shell);
		Install.initialLoad = false;
		filesPanel.setInitialExpandedState();

		Guilog.out_println(prefixStr + "EXIT");
		return result;
	}

	/**
	 * ProgressWait2x invokes this by reflection before open.
	 */
	public boolean setProgress(ProgressWait2c i_progress) {
		Guilog.out_println(_classStr + ": setProgress entered");
		progress = i_progress;
		return true;
	}
}
