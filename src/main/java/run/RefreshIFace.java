/*
 * Declares what a refresh pass needs from its owner: options such as sorting, folder collection,
 * dot files and path validation, a tree depth limit, running counts of added, deleted and changed
 * entries next to a change limit, and access to the data tree and the list of changed TreeData.
 */
package run;

import java.io.File;
import java.util.ArrayList;

import mainShell.NodeLimitException;

import org.eclipse.swt.widgets.Shell;

import miraTro.Tree;

import treeData.TreeData;

public interface RefreshIFace {

	/**
	 * Receives the old and new item lists plus the files split into added, removed, changed and
	 * unchanged, returns a list of ItemInfo, and may throw NodeLimitException.
	 */
	public ArrayList<ItemInfo> doAllChanges(RefreshIFace refresh, Shell shell, ItemInfo parentItem, String basePath
			, int level, ArrayList<ItemInfo> oldItems, ArrayList<ItemInfo> newItems, ArrayList<File> addedFiles
			, ArrayList<File> removedFiles, ArrayList<File> changedFiles, ArrayList<File> unchangedFiles)
					throws NodeLimitException;
	public boolean getSkipJes();
	public boolean getCollectFolders();
    public void setCollectFolders(boolean collectFolders);
    public ArrayList<ItemInfo> getFolderList();
    public boolean getSortAtStartup();
    public void setSortAtStartup(boolean sortAtStartup);
	public File[] sortFileList (final File[] listOfFiles);
	public File[] sortFileList (final Tree<TreeData> tree, final TreeData pData, final File[] listOfFiles, int level);
	public void setTreeLevelLimit(int treeLevelLimit);
	public int getTreeLevelLimit();
	public String getTempDirBasePath();
	public boolean getValidatePath();
	public boolean getAllowDotFiles();
	public void addToDeleteCnt(int count);
	public void addToAddCnt(int count);
	public void addToChangeCnt(int count);
	public int getDeleteCnt();
	public int getAddCnt();
	public int getChangeCnt();
	public int getChangeLimit();
	public ArrayList<TreeData> getTotalChangedList();
	public Tree<TreeData> getDataTree();

	
}
