/*
 * Opens a selected tree node in a new tab. It collects the node's children through NodeFactory and
 * makes sure a temp work directory named after the node's path in the tree exists under the
 * install's new-tab temp folder. The children and that directory are then handed to
 * GuiTreeOpenInCTab; a node with no children is only logged. open always returns null, and
 * failures while creating the directory surface as RuntimeException.
 */
package melriVel;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;

import treeData.TreeData;

public class GuiTreeManager
{
	
	private static final String _classStr = "GuiTreeManager";
	private String _fullPath="";
	
	private Shell _shell;
	private Tree _tree;
	private TreeItem _treeItem;
	private CTabFolder _folder;
	private TreeData _selectedData;
	private ArrayList<TreeData> _selectedChildList;
	
	public GuiTreeManager(Shell i_parent)
	{
		_shell = i_parent;
	}
	
	public String open(CTabFolder i_folder, TreeData selectedData,
		String i_fullPath)
	{
		final String prefixStr = _classStr+"::open:: ";
		
		Guilog.out_println(prefixStr+"ENTER");
		_selectedData = selectedData;
		
		_selectedChildList = NodeFactory.getChildList(_selectedData);
		
		for (TreeData elem: _selectedChildList)
		{
			Guilog.out_println(prefixStr+"elem="+elem.getFullPath());
		}
		
		FileSystem fileSys = FileSystems.getDefault();
		_fullPath = i_fullPath;
		_folder = i_folder;
		
		// The shared temp folder is created first so that the node's work directory can be placed
		// beneath it.
		NodeFactory.createDirOnDevice(
			Install.tempFolderCreateNewTab.getPath());
		
		File tempWorkDir = new File(Install.tempFolderCreateNewTab.getPath()+
				File.separator+selectedData.getPathInTree());
		
		java.nio.file.Path tempWorkDirPath = fileSys.getPath(tempWorkDir.getPath());
		
		try
		{
			// Files.createDirectories succeeds when the directory already exists; both exceptions
			// are rethrown unchecked and carry only the message.
			Files.createDirectories(tempWorkDirPath);
		} 
		catch (FileAlreadyExistsException ex) 
		{
			throw new RuntimeException(ex.getMessage());
		}
		catch (IOException ex) 
		{
			throw new RuntimeException(ex.getMessage());
		}
		
		Guilog.out_println(prefixStr+"tempWorkDir="+tempWorkDir.getPath());
		
		boolean success_flag=false;
  
		// Only a node with at least one child gets a tab; the success flag is logged but does not
		// change what open returns.
		if (_selectedChildList.size() > 0)
		{
			GuiTreeOpenInCTab guiTreeCTab = new GuiTreeOpenInCTab();
		
			success_flag=guiTreeCTab.open(_shell, _folder, selectedData,
				_selectedChildList, tempWorkDir.getPath());
		
			Guilog.out_println(prefixStr+"success_flag=="+success_flag);
		}
		else
		{
			Guilog.out_println(prefixStr+"_selectedChildList.size() == 0");
		}
		
		Guilog.out_println(prefixStr+"EXIT");
		return(null);
	}
	
}
