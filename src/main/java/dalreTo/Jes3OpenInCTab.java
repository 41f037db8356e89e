/*
 * Opens a JES queue browser as a tab in a tab folder, and moves the chosen node's subtree out of
 * the main tree into that tab's own data tree. open builds the browser screen on the UI thread and
 * keeps its tree item, SWT tree and data tree in fields. The getters return null until open has
 * built a screen. open2 holds the NodeFactory lock while it calls open through syncExec, checks
 * the node-count limit and moves the subtree into the tab. It then copies the subtree into the SWT
 * tree, writes a flag file and selects a new link in the main tree.
 */
package dalreTo;

import java.io.File;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.DataFunctor;
import miraTro.Guilog;
import miraTro.TreeNode;

import run.Install;

import pelmeLor.RunnableWithResult;

import swtUtil.TreeUtil;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.TreeData;

public class Jes3OpenInCTab
{
	private static final String _classStr = "Jes3OpenInCTab";
	private TreeItem _resultItem;
	private Tree     _resultTree;
	private miraTro.Tree<TreeData> _resultDataTree;
	private Jes3BrowserScreen jesScreen;
	private TreeData _newJesNode;

	public TreeItem getTreeItem()
	{
		return _resultItem;
	}

	public Tree getTree()
	{
		return _resultTree;
	}

	public miraTro.Tree<TreeData> getDataTree()
	{
		return _resultDataTree;
	}

	public Jes3BrowserScreen getJes3BrowserScreen()
	{
		return jesScreen;
	}

	/**
	 * open: creates a JES browser tab for the given tree data unless one is
	 * already open or the data is inert.
	 */
	public void open(final Shell pShell, final CTabFolder folder, final TreeItem selection, final TreeData treeData)
	{
	    final String prefixStr = "Jes3OpenInCTab::open:: ";
	    Guilog.out_println("Jes3OpenInCTab::open:: ENTER");

		// A tab that is already open and inert data both skip creation. The tab status set below
		// makes a second call for the same data do nothing.
		if (!treeData.isTabOpen() && !(treeData instanceof InertJesTreeData))
		{
		/***********************************************************
		 * Create a new Browser folder.
		 ***********************************************************/
		Guilog.out_println("TreeContextMenu: create browse JES Queue ");
		jesScreen = new Jes3BrowserScreen(folder, treeData);
		jesScreen.setScrolledCompositeOrigin(0, 0);

		jesScreen.drawScreen();
		_resultItem = jesScreen.getCreatedTreeItem();
		_resultTree = jesScreen.getTree();
		_resultDataTree = jesScreen.getDataTree();
		// The data is linked back to its screen and marked open before the screen is, because
		// open2 returns early whenever isTabOpen is true.
		treeData.setJes3BrowserScreen(jesScreen);
		treeData.setTabStatus(true);
		jesScreen.setData(treeData);

		Guilog.out_println("TreeContextMenu: is browse data");
		jesScreen.setScreenOpen(true);
		Guilog.out_println("TreeContextMenu: browse JES Queue, tabOpen=" + treeData.isTabOpen() + " " + treeData.getFullPath() );
		}

		Guilog.out_println("Jes3OpenInCTab::open:: EXIT");
	}

	public void open2(Shell pShell, CTabFolder folder, TreeData treeData)
	{
		final String prefixStr = "Jes3OpenInCTab::open2:: ";
		Guilog.out_println("Jes3OpenInCTab::open2:: ENTER");

		// Node counts and tree moves stay under one lock so they cannot interleave with other
		// holders of it; the syncExec calls inside wait on the UI thread while the lock is held.
		synchronized (NodeFactory.getLockObj())
		{
			if (treeData.isDeleted())
			{
				Guilog.out_println("Jes3OpenInCTab::open2:: treeData.isDeleted() == true; EXIT");
				return;
			}

			// This repeats the check in open so that no UI work and no node move starts for a tab
			// that is already open.
			if (treeData.isTabOpen() || (treeData instanceof InertJesTreeData))
			{
				Guilog.out_println("Jes3OpenInCTab::open2:: EXIT");
				return;
			}

			final TreeItem selection = treeData.getTreeItem();
			final Tree  mainTree     = treeData.getTree();
		      final miraTro.Tree mainDataTree = treeData.getDataTree();

			if (selection == null)
			{
				Guilog.out_println("Jes3OpenInCTab::open2:: treeData.getTreeItem() == null; EXIT");
				return;
			}

			// Run this on common display only from non UI threads
			class OpenJob extends RunnableWithResult
			{
				@Override
				public void run()
				{
					if (folder.isDisposed())
					{
						setFailed(true);
						Guilog.out_println("Jes3OpenInCTab::open2:: folder.isDisposed() == true; EXIT");
					   return;
				   }
					if (pShell.isDisposed())
					{
						setFailed(true);
						Guilog.out_println("Jes3OpenInCTab::open2:: pShell.isDisposed() == true; EXIT");
						return;
					}

					if (selection.isDisposed())
					{
						setFailed(true);
						Guilog.out_println("Jes3OpenInCTab::open2:: selection.isDisposed() == true; EXIT");
						return;
					}

					open(pShell, folder, selection, treeData);

				}
			}

			OpenJob openJob = new OpenJob();
			// syncExec blocks until the job has finished, so getFailed below reads its final
			// result.
			MainGui.display.syncExec(openJob);

			if (openJob.getFailed())
			{
				return;
			}

			TreeNode<TreeData> jesNode   = treeData.getTreeNode();
			int		             nodeCnt  = NodeFactory.findNodeCount(jesNode);

			Guilog.out_println("Jes3OpenInCTab::open2:: nodeCnt==" + nodeCnt);

			try{
			// treeData must be a FolderData here. If the limit is hit, the new tab is disposed on
			// the UI thread, and the finally clears the screen link and the tab status so a later
			// open2 can try again.
			NodeFactory.nodeCountLimitActionJes(getDataTree(), (FolderData)treeData, nodeCnt);
			}
			catch (NodeLimitException ex)
			{
				try
				{
					MainGui.display.syncExec(new Runnable()
					{
						@Override
						public void run()
						{

							jesScreen.getTabItem().dispose();

						}});
				}
				finally
				{
					jesScreen = null;
					treeData.setJes3BrowserScreen(jesScreen);
					treeData.setTabStatus(false);
				}
				return;
			}

			// The count of detached nodes is added to the tab's data tree after the move, so node
			// totals follow the subtree.
			nodeCnt  = NodeFactory.removeFromParent(treeData);

			DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>()
			{
				@Override
				public void functor(TreeData obj)
				{
					obj.getTreeNode().setTree(getDataTree());
				}
			};
			// Each node reached by preOperate is pointed at the tab's data tree before the subtree
			// is added there.
			TreeNode.preOperate(jesNode, dataFunc);
			getDataTree().addNode(jesNode);
			NodeFactory.addToNodeCount(getDataTree(), nodeCnt);

	      int blockCnt = 0x10;
         TreeUtil.copyToSwtTree(MainGui.display, getDataTree(), getTree(), blockCnt, new TreeDataMapping(getDataTree()));
         // Index 0 is taken as the tab tree's root: it is expanded and becomes the target of the
         // link in the main tree.
         TreeData firstTreeData = getDataTree().getNodeData(0);
         NodeFactory.setExpanded(firstTreeData, true);
         getDataTree().setIsSorted(true);

			File  jesFlagFile = Install.getJesFlagFileNew(treeData.getFullPath());
         Install.createFile(jesFlagFile);

			// The main tree's sorted flag is forced on only while the link is added, then
			// restored. If the limit is hit, the exception is only logged and dirLinkData stays
			// null, so nothing is selected.
			boolean isSorted = mainDataTree.getIsSorted();
			mainDataTree.setIsSorted(true);

			TreeData dirLinkData = null;

            try
			{
               dirLinkData = NodeFactory.addDirLinkToTree(mainTree, mainDataTree, null, firstTreeData);

			}
			catch (NodeLimitException ex)
			{
				Guilog.out_println("Jes3OpenInCTab::open2:: NodeLimitException: " + ex.getMessage());
			}
         final TreeData dirLink = dirLinkData;

			mainDataTree.setIsSorted(isSorted);

			if (dirLink != null)
			{
				// Selection runs on the UI thread and is skipped if the main tree or the link's
				// item has been disposed.
				MainGui.display.syncExec(new Runnable() {
					@Override
					public void run()
					{

						if (mainTree.isDisposed())
						{

							return;

						}
	                    if (dirLink.getTreeItem().isDisposed())
						{

							return;

						}
						mainTree.setSelection(dirLink.getTreeItem());

					}});
			}

		}
        Guilog.out_println("Jes3OpenInCTab::open2:: EXIT");
	}

	public TreeData getNewJesNode()
	{
		return _newJesNode;
	}

}
