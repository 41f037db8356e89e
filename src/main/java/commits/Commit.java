/*
 * Abstract base that keeps the TreeData passed to its constructor; subclasses implement
 * commitChanges, which may throw IOException.
 */
package commits;

import java.io.IOException;

import treeData.TreeData;

public abstract class Commit
{
    protected TreeData treeData = null;

    public Commit(final TreeData data)
    {
        this.treeData = data;
    }

    /**
     * commit changes
     * @throws java.io.IOException
     */
    public abstract void commitChanges() throws IOException;
}
