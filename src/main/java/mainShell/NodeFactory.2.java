package mainShell;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.FileService;
import run.FileServiceLoadArgs;

import snippets.ToolTipHandler;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.NameCompareAsc;
import treeData.TreeData;
import treeData.TreePathType;
import treeData.XMLData;

/*
 * Helper class to create TreeNode elements
 */

public class NodeFactory
{
	private static Logger _outLog = null;
	/**
	 * Static, so every NodeFactory instance serializes on this one lock in createFileNodeData and
	 * createDirNodeData, even though the fields those methods set belong to each instance.
	 */
	private static Integer _lockObj = new Integer(0);
	private org.eclipse.swt.widgets.Tree _tree;
	private Tree<TreeData> _dataTree;
	private File _nodePath;
	private TreeData _treeData;
	private TreeItem _treeItem;
	private int _level;
	private boolean _createTempFile;

	public TreeItem createDirItem(
			TreeData parentData,
			Color foregroundColor,
			boolean expanded,
			boolean findLoc)
	{
		// <debug>
		final String prefixStr = "::createDirItem:: ";
		// </debug>

		File filePath = _nodePath;
		TreeData treeData = _treeData;
		int loc = 0;
		TreeItem treeItem = null;

		// Callers must have set _treeData and its tree path first, normally through
		// createDirNodeData. getLast on the path supplies the visible item text.
		String nodeName = treeData.getPathInTreeNodes().getLast();

		if ( findLoc == true )
		{
			// the new insertion point must deal only
			// with directories
			if ( parentData == null )
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);

				// A negative location from findInsertLoc means an equal entry already exists under
				// this parent, so a duplicate is refused rather than inserted.
				if ( loc < 0 )
				{
					String msg = "::createDirItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(_tree, SWT.NONE, loc);

			}
			else
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);
				
				if ( loc < 0 )
				{
					String msg = "::createDirItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE, loc);
			}
		}
		else
		{
			if ( parentData == null )
				treeItem = new TreeItem(_tree, SWT.NONE);
			else
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE);
		}

		treeData.setTreeItem(treeItem);

		treeData.setMainShell(_tree.getShell());
		treeData.setTree(_tree);
		
		treeItem.setData(treeData);

		_treeItem = treeItem;

		// NOTE (See TreeData.java):
		// ItemColor field:
		// ----------------
		// * A negative value indicates that the tree item
		//   foregroundColor should be used.
		//
		// * A non-negative value that is greater than
		//   zero implies that the item has one of
		//   the standard system colors.

		if ( _treeData.getItemColor() < 0 && foregroundColor != null )
		{
			treeItem.setForeground(foregroundColor);
		}
		else if ( _treeData.getItemColor() > 0 )
		{
			Color fg = MainGui.display.getSystemColor(_treeData.getItemColor());
			treeItem.setForeground(fg);
		}

		treeItem.setText(nodeName);

		// This call does not fires an expand event
		treeItem.setExpanded(expanded);

		// Synchronize the TreeData instance
		// containing  the isExpanded field if necessary
		_treeData.setExpanded(expanded);

		treeItem.setImage(getImage());

		// Set a Dispose Listener to remove the data object when the
		// node item is Disposed.
		treeItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event)
					{
						// The listener reads the _treeItem field, not the local variable, so it
						// clears whatever item this factory created last.
						_treeItem.setData(null);
					}
				});

		// The first element in the tree will display a Tool Tip Window.
		if ( _level == 0 )
		{
			int count = _tree.getItemCount();
			// The tooltip opens only when this level 0 item is the only one in the tree, that is,
			// the first top-level directory added.
			if ( count == 1 )
			{
				// this should only be called for the first top level
				// directory
				ToolTipHandler tipHandler =
						new ToolTipHandler(_tree.getShell(), _tree, treeItem);
				tipHandler.toolTipOpen();
			}
		}	// end if

		return treeItem;
	}


	public TreeItem createFileItem(TreeData parentData)
	{
		return createFileItem(parentData, true);
	}	// end createFileItem(TreeData)


	public TreeItem createFileItem(TreeData parentData, boolean findLoc)
	{
		// <debug>
		final String prefixStr = "::createFileItem:: ";
		// </debug>

		_outLog.println(prefixStr + "ENTER");
		// <debug>
		_outLog.println(prefixStr + "findLoc==" + findLoc);
		// </debug>

		if ( parentData == null )
		{
			throw new RuntimeException
			("createFileItem:: detected parentData == null; This is a bug; EXIT");
		}

		TreeData treeData = _treeData;
		File filePath = _nodePath;
		int loc = 0;
		TreeItem treeItem = null;

		String nodeName = treeData.getPathInTreeNodes().getLast();

		if ( findLoc == true )
		{
			if ( parentData == null )
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);

				if ( loc < 0 )
				{
					String msg = "::createFileItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(_tree, SWT.NONE, loc);
			}
			else
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);
				
				if ( loc < 0 )
				{
					String msg = "::createFileItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE, loc);
			}
		}
		else
		{
			// Without findLoc the item is appended at the end of the parent's children, with no
			// duplicate check.
			treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE);
		}

		_treeItem = treeItem;
		treeData.setTreeItem(treeItem);
		treeData.setMainShell(_tree.getShell());
		treeData.setTree(_tree);
		treeItem.setData(treeData);

		// Determine the last modified timestamp
		long time_inmilliseconds = filePath.lastModified();
		String date = null;
		// The timestamp is always shown in US/Central, whatever the local zone of the machine.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		calendar.setTimeInMillis(time_inmilliseconds);

		date = sdf.format(calendar.getTime());

		// If the file does not exist, the time stamp is set to zero.
		// which will then display incorrectly as 1970-01-01 00:00:00

		if (date.equals("1970-01-01 00:00:00") )
			date = "0000-00-00 00:00:00";

		// In the "Located Files" view, a file item shows the first line of the file's contents
		// instead of its name and date, and gets no image.
		if (parentData.getTree().getColumn(0).getText().equals("Located Files"))
		{
			// Ignore .txt files in a grep
			if ( nodeName.endsWith(".txt") )
			{
				// .txt results are dropped: the item is disposed and null is returned, so callers
				// must handle a null item.
				treeItem.dispose();
				return null;
			}

			FileServiceLoadArgs myargs = FileService.loadFileArrayList(_tree.getShell(), treeData.getFullPath(), true);
			// The loaded file must yield at least one line; get(0) on an empty list throws
			// IndexOutOfBoundsException.
			String temp_line = myargs.lineList.get(0);
			treeItem.setText(new String[]{temp_line, ""});
		}
		else
		{
			// Set the text string unique to this item
			treeItem.setText(new String[]{nodeName, date});
			treeItem.setImage(getImage());
		}

		// Set a Dispose Listener to remove the data object when the
		// node item is Disposed.
		treeItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event)
					{
						_treeItem.setData(null);
					}
				});

		// NOTE (See TreeData.java):
		// ItemColor field:
		//
		// * A negative value indicates that the tree item
		//   foregroundColor should be used.
		//
		// * A non-negative value that is greater than
		//   zero implies that the item has one of
		//   the standard system colors.

		if ( _treeData.getItemColor() > 0 )
		{
			Color fg = MainGui.display.getSystemColor(_treeData.getItemColor());
			treeItem.setForeground(fg);
		}

		_outLog.println(prefixStr + "EXIT");

		return treeItem;
	}

	public TreeData createFileNodeData(
			TreeData parentData)
	{
		// <debug>
		final String prefixStr = "::createfileNodeData:: ";
		// </debug>

		synchronized ( _lockObj )
		{
			File filePath = _nodePath;

			// <debug>
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			if (filePath.isDirectory() )
			{
				// <debug>
				_outLog.println(prefixStr +
						"filePath is directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isDirectory() == true; EXIT");
				// </debug>

				return null;
			}

			// For now, assuming all LPAR nodes are directories,
			// never node log files.

			if ( parentData == null )
			{
				// <debug>
				_outLog.println
				(prefixStr + "parentData == null; " +
						"files are not allowed at level zero; EXIT");
				// </debug>

				return null;
			}

			// Only folders can hold children; a file parent means the caller passed the wrong
			// node.
			if ( parentData.isFile() )
			{
				throw new RuntimeException
				(prefixStr + "detected parentData.isFile() == true; " +
						"This is a bug; EXIT");
			}

			TreeData xmlData = new XMLData(filePath);

			// TreeData is the super class of XMLData
			_treeData = xmlData;

			TreePathType pathType = createTreePathType(filePath.getPath());
			xmlData.setIsFileSysPath(pathType.isFileSys);
			xmlData.setIsJesPath(pathType.isJes);
			xmlData.setRemoteFlag(pathType.isRemote);

			// Determine the location of this file in the tree.
			TreePath treePath = new TreePath(parentData.getPathInTreeNodes());
			// Add the simple file name to the current parent path.
			treePath.addLast( filePath.getName() );
			xmlData.setPathInTree(treePath);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					xmlData.getPathInTreeNodes().toString());
			// </debug>

			xmlData.setTempFullPath(getTempDirBasePath() + File.separator + xmlData.getPathInTree() + ".saved");

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);
			// set each local tree containing a link to this BTree Tree node.
			_treeData.setTreeNode(trNode);

			// Create a node link for this BTree Tree node.
			parentData.getTreeNode().addNode(trNode);

			// Determine the last modified timestamp
			long time_inmilliseconds = filePath.lastModified();

			xmlData.setTimeStamp(time_inmilliseconds);

			// Determine if a remote zFs Unix file is requested.

			if ( xmlData.getRemoteFlag() == true )
			{
				// we expect the node name is the lparName
				if ( parentData.getPathInTreeNodes().size() > 0 )
				{
					// A remote file's library is its parent's last path element wrapped in single
					// quotes. A parent path ending in "PROD" gives "'PROD'". An empty parent path
					// falls back to "''".
					String remoteLibrary =
							"'" + parentData.getPathInTreeNodes().getLast() +
							"'";
					xmlData.setRemoteLibrary(remoteLibrary);
				}
				else
				{
					// <debug>
					_outLog.println
					(prefixStr + "WARNING: parentData.getPathInTreeNodes().size()==0; " +
							"is this a bug??");
					// </debug>
					xmlData.setRemoteLibrary("''");
				}
			}
			else // xmldata != remote
			{
				xmlData.setRemoteLibrary("''");
			}

			// Initialize the Shell field
			xmlData.setItemShell(null);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// replaceAll takes a regex, but "#archive#" has no metacharacters, so it matches
			// literally. Example: "/logs/archive/a.xml" becomes "#logs#archive#a.xml" and then
			// "#logs#a.xml"; the two differ, so the archive flag is true. The match is
			// case-sensitive, so "Archive" leaves the strings equal and the flag false.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.

			xmlData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			return xmlData;
		}	// end synchronized
	}	// end createFileNodeData(TreeData)


	public TreeData createDirNodeData(
			FolderData parentData,
			String tempFullPathStr,	// might not be created yet
			boolean useZeroTimeStamp)
	{
		// <debug>
		final String prefixStr = "::createDirNodeData:: ";
		// </debug>

		_outLog.println(prefixStr + "ENTER");
		_outLog.println(prefixStr + "tempFullPathStr==" + tempFullPathStr);

		synchronized ( _lockObj )
		{
			File filePath = _nodePath;

			// <debug>
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			// If this file is not a directory, then throw it away.
			if ( filePath.isFile() )
			{
				// <debug>
				_outLog.println
				(prefixStr +
						"filePath is not a working directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isFile() == true; EXIT");
				// </debug>

				return null;
			}

			// treeData contains the information needed to
			// populate an individual TreeItem node
			// NOTE:  _treeData must be set for
			// BigTree to work correctly.
			FolderData treeData = null;

			// -------------------------------------------+
			// Detect the node type for a dir object      |
			// _level==1 is a LPAR name normally,         |
			// _level==0 is the root path                 |
			// _level==2 is a direct path to log files    |
			// -------------------------------------------+

			// Record if the path is a file system path and also whether
			// it maps to a remote file or directory.
			TreePathType pathType = createTreePathType(filePath.getPath());

			// Only a JES path at level 1 becomes an InertJesTreeData; every other directory is an
			// InertTreeData.
			if ( pathType.isJes == true )
			{
				// Level 1 is a good automatic candidate for a JES Tree

				if ( _level == 1 )
				{
					// FolderData is the super class of InertJesTreeData
					treeData = new InertJesTreeData(filePath);
				}
				else
				{
					// FolderData is the super class of InertTreeData
					treeData = new InertTreeData(filePath);
				}
			}
			else	// path is not JES
			{
				treeData = new InertTreeData(filePath);
			}

			// Set the reference pointer.
			// NOTE: treeData is a child of currentTreeData.
			_treeData = (TreeData)treeData;

			treeData.setIsFileSysPath(pathType.isFileSys);
			treeData.setIsJesPath(pathType.isJes);
			treeData.setRemoteFlag(pathType.isRemote);

			// determine the path in the tree and set it
			TreePathType tempPathType =
					createTreePathType(getTempDirBasePath(), tempFullPathStr);

			// A null pathInTree means tempFullPathStr does not lie under the temp base path, so no
			// tree position can be derived and construction stops.
			if ( tempPathType.pathInTree == null )
			{
				String msg =
						"::createDirNodeData:: tempFullPathStr is not contained " +
								"in the temporary base path:" + System.lineSeparator() +
								System.lineSeparator() + getTempDirBasePath() +
								System.lineSeparator() + System.lineSeparator() +
								"tempFullPathStr="
								+ tempFullPathStr + System.lineSeparator() +
								System.lineSeparator() + "This is a programming bug!";

				_outLog.println(msg);

				throw new RuntimeException(msg );
			}

			treeData.setPathInTree(tempPathType.pathInTree);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					treeData.getPathInTreeNodes().toString());
			// </debug>

			treeData.setTempFullPath(tempFullPathStr);

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);

			// set each local tree containing a link to this BTree Tree node.
			_treeData.setTreeNode(trNode);

			// Create a node link for this BTree Tree node.
			// Special case for top level.
			if ( parentData == null )
				_dataTree.addNode(trNode);
			else
				parentData.getTreeNode().addNode(trNode);

			((FolderData)_treeData).setComparator(new NameCompareAsc());

			// Determine the last modified timestamp
			if ( useZeroTimeStamp == true )
			{
				treeData.setTimeStamp(0L);
			}
			else
			{
				treeData.setTimeStamp(filePath.lastModified());
			}

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// Same archive test as for files. A path component named exactly "archive", bounded by
			// separators on both sides, sets the flag. A path that starts with "archive" and has
			// no leading separator does not.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.
			treeData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			// Initialize the Shell instance to null.
			treeData.setItemShell(null);

			// Determine if a remote zFs Unix file is requested.

			if ( treeData.getRemoteFlag() == true )
			{
				// we only set the remote library if we have a level one node
				if ( _level == 0 )
				{
					treeData.setRemoteLibrary( "''" );
				}
				else
				{
					// A remote directory uses its own last path element, quoted, where a remote
					// file uses its parent's. Level 0 directories always get "''".
					String remoteLibrary =
							"'" + treeData.getPathInTreeNodes().getLast() +
							"'";
					treeData.setRemoteLibrary(remoteLibrary);
				}
			}
			else
			{
				treeData.setRemoteLibrary( "''" );
			}	// treeData.getRemoteFlag() == true

			// Sort settings (date, size, type, descending) are inherited from the parent folder so
			// children sort the same way; top-level folders start with all of them off.
			if ( parentData != null )
			{
				// <debug>
				_outLog.println(prefixStr + "parentData != null");
				// </debug>

				treeData.setDateSequence(parentData.getDateSequence());
				treeData.setDscendingOrder(parentData.getDscendingOrder());
				treeData.setSizeSequence(parentData.getSizeSequence());
				treeData.setTypeSequence(parentData.getTypeSequence());
			}
			else
			{
				// <debug>
				_outLog.println(prefixStr + "parentData == null");
				// </debug>

				treeData.setDateSequence(false);
				treeData.setDscendingOrder(false);
				treeData.setSizeSequence(false);
				treeData.setTypeSequence(false);
			}

			// Has to be done here after _treeData is set.
			if ( _createTempFile )
			{
				createDirOnDevice(tempFullPathStr);
			}

			_outLog.println(prefixStr + "EXIT");

			return treeData;

		}	// end synchronized
	}	// end createDirNodeData(FolderData,String,boolean)


	// This routine creates only the object only.
	public static TreeData createFileNodeDataSimple
	(TreeData parentData,
			File filePath,
			String tempDirBasePath)
	{
		// <debug>
		final String prefixStr = "::createFileNodeDataSimple:: ";
		// </debug>

		try
		{
			// Logging is lowered for the whole call and restored in the finally block, which also
			// runs on the early null return or on an exception.
			_outLog.setCurrentLogLevel(-1);

			_outLog.println(prefixStr + "ENTER");

			// <debug>
			_outLog.println(prefixStr + "parentData==" + parentData.toString());
			_outLog.println(prefixStr + "parentData.getPathInTree()==" +
					parentData.getPathInTree());
			_outLog.println(prefixStr + "parentData.getPathInTreeNodes().size()==" +
					parentData.getPathInTreeNodes().size());
			_outLog.println(prefixStr + "tempDirBasePath==" + tempDirBasePath);
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			if ( filePath.isDirectory() )
			{
				// <debug>
				_outLog.println(prefixStr +
						"filePath is directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isDirectory() == true; EXIT");
				// </debug>

				return null;
			}

			// Unlike createFileNodeData, this static variant never touches _treeData or any lock
			// and does not link the new TreeNode into the parent. The caller must attach it.
			TreeData xmlData = new XMLData(filePath);

			TreeNode<TreeData> tnode = new TreeNode<TreeData>(xmlData);

			xmlData.setTreeNode(tnode);

			TreePathType pathType = createTreePathType(filePath.getPath());

			xmlData.setIsFileSysPath(pathType.isFileSys);
			xmlData.setIsJesPath(pathType.isJes);
			xmlData.setRemoteFlag(pathType.isRemote);

			// Determine the location of this file in the tree.
			TreePath treePath = new TreePath(parentData.getPathInTreeNodes());
			// Add the simple file name to the current parent path.
			treePath.addLast( filePath.getName() );
			xmlData.setPathInTree(treePath);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					xmlData.getPathInTreeNodes().toString());
			// </debug>

			xmlData.setTempFullPath(tempDirBasePath + File.separator + xmlData.getPathInTree() + ".saved");

			long time_inmilliseconds = filePath.lastModified();

			xmlData.setTimeStamp(time_inmilliseconds);

			// Determine if a remote zFs Unix file is requested.

			if ( xmlData.getRemoteFlag() == true )
			{
				// we expect the node name is the lparName
				if ( parentData.getPathInTreeNodes().size() > 0 )
				{
					String remoteLibrary =
							"'" + parentData.getPathInTreeNodes().getLast() + "'";

					xmlData.setRemoteLibrary(remoteLibrary);
				}
				else
				{
					// <debug>
					_outLog.println
					(prefixStr + "WARNING: parentData.getPathInTreeNodes().size()==0; " +
							"is this a bug??");
					// </debug>

					xmlData.setRemoteLibrary("''");
				}
			}
			else // xmldata != remote
			{
				xmlData.setRemoteLibrary("''");
			}

			// Initialize the Shell field
			xmlData.setItemShell(null);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// Same archive test as the instance methods: only a whole lowercase "archive" path
			// component changes the string and sets the flag.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.

			xmlData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			return xmlData;
		}
		finally
		{
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}	// end createFileNodeDataSimple(TreeData,File,String)


		// This routine creates only the object only.
	public static TreeData createDirNodeDataSimple
	(TreeData parentData,
			File filePath,
			String tempFullPathStr,
			int level,
			String tempDirBasePath)
	{
		// <debug>
		final String prefixStr = "::createDirNodeDataSimple:: ";
		// </debug>

		try
		{
			// Same log level handling as createFileNodeDataSimple: lowered on entry, reset in
			// finally.
			_outLog.setCurrentLogLevel(-1);

			_outLog.println(prefixStr + "ENTER");
			_outLog.println(prefixStr + "tempFullPathStr==" + tempFullPathStr);
			_outLog.println(prefixStr + "tempDirBasePath==" + tempDirBasePath);

			// If this file is not a directory, then throw it away.
			if ( filePath.isFile() )
			{
				// <debug>
				_outLog.println
				(prefixStr +
						"filePath is not a working directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isFile() == true; EXIT");
				// </debug>

				return null;
			}

			// treeData contains the information needed to
			// populate an individual TreeItem node
			FolderData treeData = null;

			// -------------------------------------------+
			// Detect the node type for a dir object      |
			// level==1 is a LPAR name normally,         |
			// level==0 is the root path                 |
			// level==2 is a direct path to log files    |
			// -------------------------------------------+

			// Record if the path is a file system path and also whether
			// it maps to a remote file or directory.
			TreePathType pathType = createTreePathType(filePath.getPath());

			if ( pathType.isJes == true )
			{
				// Level 1 is a good automatic candidate for a JES Tree

				if ( level == 1 )
				{
					// FolderData is the super class of InertJesTreeData
					treeData = new InertJesTreeData(filePath);
				}
				else
				{
					// FolderData is the super class of InertTreeData
					treeData = new InertTreeData(filePath);
				}
			}
			else	// path is not JES
			{
				treeData = new InertTreeData(filePath);
			}

			treeData.setIsFileSysPath(pathType.isFileSys);
			treeData.setIsJesPath(pathType.isJes);
			treeData.setRemoteFlag(pathType.isRemote);

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> tnode = new TreeNode<TreeData>(treeData);

			// set each local tree containing a link to this BTree Tree node.
			treeData.setTreeNode(tnode);

			// determine the path in the tree and set it
			TreePathType tempPathType =
					createTreePathType(tempDirBasePath, tempFullPathStr);

			if ( tempPathType.pathInTree == null )
			{
				String msg =
						"::createDirNodeDataSimple:: tempFullPathStr is not contained "
								+ "in the temporary base path:"
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "tempDirBasePath==" + tempDirBasePath
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "tempFullPathStr==" + tempFullPathStr
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "This is a programming bug!";
				_outLog.println(msg);

				throw new RuntimeException(msg );
			}

			treeData.setPathInTree(tempPathType.pathInTree);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					treeData.getPathInTreeNodes().toString());
			// </debug>

			treeData.setTempFullPath(tempFullPathStr);

			treeData.setComparator(new NameCompareAsc());

			// Determine the last modified timestamp
			long time_inmilliseconds = filePath.lastModified();

			// Always the real modification time; there is no zero timestamp option in this
			// variant.
			treeData.setTimeStamp(time_inmilliseconds);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.
			treeData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			// Initialize the Shell instance to null.
			treeData.setItemShell(null);

			// Determine if a remote zFs Unix file is requested.

			if ( treeData.getRemoteFlag() == true )
			{
				// we only set the remote library if we have a level one node
				if ( level == 0 )
				{
					treeData.setRemoteLibrary( "''" );
				}
				else
				{
					String remoteLibrary =
							"'" + treeData.getPathInTreeNodes().getLast() +
							"'";
					treeData.setRemoteLibrary(remoteLibrary);
				}
			}
			else
			{
				treeData.setRemoteLibrary( "''" );
			}	// treeData.getRemoteFlag() == true

			return treeData;
		}
		finally
		{
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}	// end createDirNodeDataSimple(TreeData,File,String,int,String)

}
