package treeData;

/**
 * A file entry of a time stamp compare tree.
 */
public class TimeStampData extends TreeData
{
	public TimeStampData(String fullPath)
	{
		super(fullPath);
	}
}
