/*
 * Reference-counted holder for a TreeDataTp payload that also lists the TreeData wrappers linked
 * to it. Each constructor starts with a count of 1 and the creating wrapper as the only link.
 * addRef and delRef change the count, while addLink and removeLink change the list, independently
 * of each other. When delRef brings the count to zero, the link list is emptied and isDeleted
 * reports true.
 */
package treeData;

import java.io.File;
import java.util.ArrayList;

public class SmartTreeData
{
	private TreeDataTp _dataPtr;
	private int _refCnt;
	private ArrayList<TreeData> _backPtrList;

	public SmartTreeData(String name, TreeData linkObj)
	{
		_dataPtr = new TreeDataTp(name);
		_refCnt = 1;
		_backPtrList = new ArrayList<TreeData>();
		_backPtrList.add(linkObj);
	}

	public SmartTreeData(File fileX, TreeData linkObj)
	{
		_dataPtr = new TreeDataTp(fileX);
		_refCnt = 1;
		_backPtrList = new ArrayList<TreeData>();
		_backPtrList.add(linkObj);
	}

	public SmartTreeData(TreeDataTp ptr, TreeData linkObj)
	{
		_dataPtr = ptr;
		_refCnt = 1;
		_backPtrList = new ArrayList<TreeData>();
		_backPtrList.add(linkObj);
	}

	public void addRef()
	{
		_refCnt++;
	}

	public void delRef()
	{
		// The guard keeps the count from going below zero, so extra delRef calls after zero do
		// nothing.
		if (_refCnt > 0)
		{
			_refCnt--;
			if (_refCnt == 0)
			{
				_backPtrList.clear();
			}
		}
	}

	/**
	 * Links and references are counted separately. For example, two addLink calls with no addRef
	 * give a link count of 3 and a ref count of 1.
	 */
	public void addLink(TreeData linkObj)
	{
		_backPtrList.add(linkObj);
	}

	public void removeLink(TreeData linkObj)
	{
		_backPtrList.remove(linkObj);
	}

	public TreeDataTp getDataPtr()
	{
		return _dataPtr;
	}

	public boolean isDeleted()
	{
		if (_refCnt == 0)
			return true;
		else
			return false;
	}

	public ArrayList<TreeData> getBackPtrList()
	{
		return _backPtrList;
	}

	public int getLinkCount()
	{
		return _backPtrList.size();
	}

	public int getRefCount()
	{
		return _refCnt;
	}
}
