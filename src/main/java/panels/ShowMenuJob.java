/*
 * Shows the shared context menu for a tree item, as a job started off the display thread. run
 * hands its work to MainGui.display with syncExec, so the caller blocks until the menu has been
 * set up. On the display thread it checks the tree and item, then points the menu at the selected
 * item and at the source tree, item and id, and finally makes the menu visible.
 */
package panels;

import torveVia.RunnableWithId;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;

import treeData.TreeData;

public class ShowMenuJob extends RunnableWithId {
	private static final String _classStr = "ShowMenuJob";

	public ShowMenuJob(
		 Tree i_tree,
		 TreeItem i_item,
		 Tree i_sourceTree,
		 TreeItem i_sourceItem,
		 int sourceId ) {

		// The id prefix handed to RunnableWithId is the class name followed by "::".
		super( _classStr + "::" );
		parentTree = i_tree;
		mainTreeItem = i_item ;

		_sourceTree = i_sourceTree;
		_sourceItem = i_sourceItem;
		_sourceId = sourceId;
	}

	public void run() {
		MainGui.display.syncExec( new Runnable() {

			public void run() {

				final String prefixStr =
					"ShowMenuJob::ShowMenuJob:: ";

				Guilog.out_println(
					"ShowMenuJob::run:: ENTER" );

				// #@DEBUG
				long startTimeMs = System.currentTimeMillis();
				long endTimeMs = 0L;

				// The tree or item may be null, or already disposed by the time this runs on the
				// display thread. Each case makes the job return early and leaves the menu
				// unchanged.
				if ( parentTree == null ) {
					Guilog.out_println(
						"ShowMenuJob::run:: " +
						"detected parentTree == null; EXIT" );
					return;
				}

				if ( parentTree.isDisposed() ) {
					Guilog.out_println(
						"ShowMenuJob::run:: " +
						"detected parentTree.isDisposed() == true; EXIT" );
					return;
				}

				if ( mainTreeItem == null ) {
					Guilog.out_println(
						"ShowMenuJob::run:: " +
						"detected mainTreeItem == null; EXIT" );
					return;
				}

				if ( mainTreeItem.isDisposed() ) {
					Guilog.out_println(
						"ShowMenuJob::run:: " +
						"detected mainTreeItem.isDisposed() == true; EXIT" );
					return;
				}

				// set the menu's origin item
				Install.getMainPanelsDirector().getContextMenu()
					.setSelectedItem( mainTreeItem );

				// The source tree, item and id are stored in the menu before setVisible, so they
				// are already in place when the menu appears.
				Install.getMainPanelsDirector().getContextMenu()
					.setSourceTree( _sourceTree );

				Install.getMainPanelsDirector().getContextMenu()
					.setSourceItem( _sourceItem );

				Install.getMainPanelsDirector().getContextMenu()
					.setSourceId( _sourceId );

				Install.getMainPanelsDirector().getContextMenu()
					.getMenu().setVisible(true);


				// #@DEBUG
				endTimeMs = System.currentTimeMillis();

				// #@DEBUG
				Guilog.out_println(
					prefixStr +
					"time to complete=" +
					(endTimeMs - startTimeMs) );

				Guilog.out_println(
					"ShowMenuJob::run:: EXIT" );
			}
		});
	}

	private Tree parentTree;
	private TreeItem mainTreeItem;

	private Tree _sourceTree;
	private TreeItem _sourceItem;
	private int _sourceId;

	private miraTro.Tree< TreeData > _dataTree;
}
