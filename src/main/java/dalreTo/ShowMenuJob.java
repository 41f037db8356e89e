/*
 * Shows the director's context menu for one tree item, moving the work onto the UI thread with
 * syncExec. The tree, item and director are fixed at construction. The inner runnable returns
 * early if the tree or item is null or disposed. Otherwise it sets the menu's selected item before
 * making the menu visible, so the menu's actions see that item.
 */
package dalreTo;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

public class ShowMenuJob implements Runnable
{
	Tree parentTree;
	TreeItem treeItem;
	Jes3PanelsDirector jesDirector;

	public ShowMenuJob(Tree i_tree, TreeItem i_item, Jes3PanelsDirector i_jesDirector)
	{
		parentTree = i_tree;
		treeItem = i_item;
		jesDirector = i_jesDirector;
	}

    @Override
    public void run()
    {
/*****************************************************
 * Need to catch the event on a UI thread.
 *****************************************************/
	  MainGui.display.syncExec(new Runnable() {
	    @Override
	    public void run()
	    {
		       Guilog.out_println("dalreTo.ShowMenuJob::run:: ENTER");

		       if (parentTree == null)
		       {
		    	   Guilog.out_println("dalreTo.ShowMenuJob::run:: detected parentTree == null; EXIT");
		    	   return;
		       }

		       if (parentTree.isDisposed())
		       {
		    	   Guilog.out_println("dalreTo.ShowMenuJob::run:: detected parentTree.isDisposed() == true; EXIT");
		    	   return;
		       }

		       if (treeItem == null)
		       {
		    	   Guilog.out_println("dalreTo.ShowMenuJob::run:: detected treeItem == null; EXIT");
		    	   return;
		       }

		       if (treeItem.isDisposed())
		       {
		    	   Guilog.out_println("dalreTo.ShowMenuJob::run:: detected treeItem.isDisposed() == true; EXIT");
		    	   return;
		       }

		       jesDirector.getContextMenu().setSelectedItem(treeItem);
		       jesDirector.getContextMenu().getMenu().setVisible(true);

		       Guilog.out_println("dalreTo.ShowMenuJob::run:: EXIT");

	    }
	});


    }

}
