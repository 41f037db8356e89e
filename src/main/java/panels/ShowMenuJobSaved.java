/*
 * Pops up the shared context menu for a tree item, and can be started from any thread because
 * run() passes the work to the UI thread with syncExec. On the UI thread it first checks that the
 * target tree and item exist and are not disposed. It then records the selected item and the
 * source tree, item and id on the menu. Only after that does it make the menu visible.
 */
package panels;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;

import treeData.TreeData;

public class ShowMenuJobSaved implements Runnable
{
    private Tree parentTree;
    private TreeItem mainTreeItem;
    @SuppressWarnings("unused")
    private miraTro.Tree<TreeData> _dataTree;
    private Tree _sourceTree;
    private TreeItem _sourceItem;
    private int _sourceId ;
    
   public ShowMenuJobSaved(Tree i_tree, TreeItem i_item, Tree i_sourceTree, TreeItem i_sourceItem, int sourceId)
    {
        parentTree=i_tree;
        mainTreeItem=i_item;
        _sourceTree=i_sourceTree;
        _sourceItem=i_sourceItem;
        _sourceId = sourceId;
    }
    
    public void run()
    {
        // syncExec blocks the calling thread until the block has run on the UI thread, where alone
        // SWT widgets may be touched.
        MainGui.display.syncExec(new Runnable()
        {
            public void run()
            {
                Guilog.out_println("ShowMenuJob::run:: ENTER");
                // Each null test comes before the matching isDisposed call, since isDisposed on a
                // null reference would throw.
                if (parentTree == null)
                {
                    Guilog.out_println("ShowMenuJob::run:: detected parentTree == null; EXIT");
                    return;
                }
                if (parentTree.isDisposed())
                {
                    Guilog.out_println("ShowMenuJob::run:: detected parentTree.isDisposed() == true; EXIT");
                    return;
                }
                if (mainTreeItem == null)
                {
                    Guilog.out_println("ShowMenuJob::run:: detected mainTreeItem == null; EXIT");
                    return;
                }

                if (mainTreeItem.isDisposed())
                {
                    Guilog.out_println("ShowMenuJob::run:: detected mainTreeItem.isDisposed() == true; EXIT");
                    return;
                }
                // The menu is filled with the selection and source details before it is shown, so
                // its actions read these values rather than those left from an earlier popup.
                Install.getMainPanelsDirector().getContextMenu().setSelectedItem(mainTreeItem);    
                Install.getMainPanelsDirector().getContextMenu().setSourceTree(_sourceTree);
                Install.getMainPanelsDirector().getContextMenu().setSourceItem(_sourceItem);
                Install.getMainPanelsDirector().getContextMenu().setSourceId(_sourceId);
                
                Install.getMainPanelsDirector().getContextMenu().getMenu().setVisible(true);
                Guilog.out_println("ShowMenuJob::run:: EXIT");
            }
        });
    }
}
