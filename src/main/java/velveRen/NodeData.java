/*
 * Pairs a tree path with a directory flag and an optional payload, forming the data held by each
 * tree node; comparators and lookups read the path, while file content travels in the payload.
 */
package velveRen;

import miraTro.TreePath;

import pelmeLor.Logger;

//*****************************
// Tree Node Data
//*****************************
public class NodeData<T> {

	public NodeData(String nodePathStr,
					boolean isDir) {
		// Parses the string into a TreePath and leaves the payload null; TreeManager builds its
		// one-name search keys this way.
		this(new TreePath(nodePathStr),isDir,null);
	}

	public NodeData(TreePath nodePath,
					boolean isDir) {
		this(nodePath,isDir,null);
	}

	public NodeData(TreePath 	nodePath,
					boolean 	isDir,
					T			data_) {
		_nodePath = nodePath;
		_isDir = isDir;
		_data = data_;
	}

	public TreePath getNodePath() {
		return _nodePath;
	}

	public void setNodePath(TreePath value) {
		_nodePath = value;
	}

	public String getNodeName() {
		return _nodePath.getName();
	}

	public boolean getIsDir() {
		return _isDir;
	}

	public void setIsDir(boolean value) {
		_isDir = value;
	}

	public void setData(T data_) {
		_data = data_;
	}

	public T getData() {
		return _data;
	}

	/**
	 * Gives only the path, unlike toString, which also prints the flag and the payload.
	 */
	public String toStringNew() {
		return _nodePath.toString();
	}
	
	public String toString() {
		String tmpX = "";

		tmpX += "_nodePath==";
		tmpX += _nodePath.toString();
		tmpX += System.lineSeparator();
		tmpX += "_isDir==";
		tmpX += _isDir;
		tmpX += System.lineSeparator();
		// The payload goes on its own line after its label; a null payload is shown as _data==null
		// instead.
		if (_data != null) {
			tmpX += "_data==";
			tmpX += System.lineSeparator();
			tmpX += _data.toString();
		} else {
			tmpX += "_data==null";
		}

		return tmpX;
	}

	public String toStringDebug() {
		String tmpX = "";
		tmpX += "_nodePath==";
		tmpX += _nodePath.toString();
		tmpX += System.lineSeparator();
		tmpX += "_isDir==";
		tmpX += _isDir;
		tmpX += System.lineSeparator();
		tmpX += "_data=";
		tmpX += System.lineSeparator();
		tmpX += _data.toString();
		return tmpX;
	}
	
	private static Logger _outLog =  new Logger(true,Logger.MAX_LOG_LEVEL,"NodeData");
	
	private TreePath	_nodePath;
	private boolean		_isDir;
	// Data
	private T			_data;

}
