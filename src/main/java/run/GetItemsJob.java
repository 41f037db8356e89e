/*
 * Takes a snapshot of the direct children of either an SWT Tree or a TreeItem as ItemInfo records,
 * run as a RunnableWithResult job. run calls doit, which reads the count and items from the parent
 * and builds the list with createItemInfoList. A RuntimeException marks the job failed and leaves
 * an empty list. Callers read getItemInfo and getItemCount after run. reset reuses one instance
 * for another parent.
 */
package run;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import pelmeLor.RunnableWithResult;

import treeData.TreeData;

public class GetItemsJob extends RunnableWithResult
{

  private Tree          _tree    = null;
  private TreeItem      _treeItem = null;
  private ArrayList<ItemInfo> _infoList;
  private int _cnt;


  //============================================================================
  public GetItemsJob(Tree tree, TreeItem tItem)
  {
    reset(tree, tItem);
  }

  //============================================================================
  public void reset(Tree tree, TreeItem tItem)
  {
    _tree = tree;
    _treeItem = tItem;
    // Clears the count so a reused job does not report the previous parent's count. The info list
    // is kept until the next doit.
    _cnt = 0;
  }

  //============================================================================
  @Override
  public void run()
  {
    try
    {
      doit();
    }
    catch(java.lang.RuntimeException ex)
    {
      // An empty list rather than null, so getItemInfo can be iterated after a failure. _cnt keeps
      // any count already set before the exception.
      _infoList = new ArrayList<ItemInfo>();
      setFailed(true);
      setMessage(ex.getMessage());
      setThrowable(ex);
    }
  }

  //============================================================================
  public void doit()
  {
    TreeItem[] itemList;
    // _tree wins when both are set; _treeItem is then ignored.
    if (_tree != null)
    {
      _cnt = _tree.getItemCount();
      itemList = _tree.getItems();
    }
    else
    {
      if (_treeItem != null)
      {
        _cnt = _treeItem.getItemCount();
        itemList = _treeItem.getItems();
      }
      else
      {
        throw new java.lang.RuntimeException("GetItemsJob::doit:: both _tree and _treeItem or set to null; " +
                                             "the is a programming bug!");
      }
    }
    _infoList = null;
    _infoList = createItemInfoList(itemList);
  }

  //============================================================================
  public ArrayList<ItemInfo> getItemInfo()
  {
    return _infoList;
  }

  //============================================================================
  public int getItemCount()
  {
    return _cnt;
  }

  //============================================================================
  public static ArrayList<ItemInfo> createItemInfoList(TreeItem[] itemList)
  {
    ArrayList<ItemInfo> infoList; // element = ItemInfo

    infoList = new ArrayList<ItemInfo>(itemList.length);

    String msg;
    TreeData td;
    ItemInfo tmp;

    for(TreeItem elem: itemList)
    {
      tmp = new ItemInfo();
      // Each item's data must be a TreeData. Otherwise the cast throws ClassCastException, which
      // run records as a failure.
      tmp.treeData = (TreeData)elem.getData();
      tmp.text = elem.getText();
      tmp.fullPath = tmp.treeData.getFullPath();
      tmp.expanded = elem.getExpanded();
      tmp.itemCnt = elem.getItemCount();
      // isJes and isRemoteLib are separate prefix tests on the full path, each decided
      // independently.
      if (tmp.fullPath.startsWith(Install.getJesFolderNew()))
      {
        tmp.isJes = true;
      }
      else
      {
        tmp.isJes = false;
      }

      if (tmp.fullPath.startsWith(Install.remoteDir.getPath()))
      {
        tmp.isRemoteLib = true;
      }
      else
      {
        tmp.isRemoteLib = false;
      }

      infoList.add(tmp);

      // The TreeData must link back to the same TreeItem that holds it. A mismatch throws with
      // both full paths and texts, and the partly built list is dropped.
      if (tmp.treeData.getTreeItem() != elem)
      {
        TreeItem ti = tmp.treeData.getTreeItem();
        td = (TreeData)ti.getData();
        msg = "RefreshMainshellTree::GetItemsJob:: tmp.treeData.getTreeItem() != elem" + System.lineSeparator() +
                                               System.lineSeparator() +
                                               "tmp.fullPath=" + tmp.fullPath + System.lineSeparator() +
                                               "tmp.text=" + tmp.text + System.lineSeparator() +
                                               "tmp.treeData.getTreeItem().getData().getFullPath()=" + td.getFullPath() + System.lineSeparator() +
                                               "tmp.treeData.getTreeItem().getText()=" + ti.getText();

        throw new java.lang.RuntimeException(msg);
      }
    }


    return infoList;
  }
}
