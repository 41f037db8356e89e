/*
 * Classifies tree nodes by the final segment of their full path. Each check uses endsWith with a
 * separator in front, so the whole last segment must match exactly; for example ".../MYPARM" does
 * not count as PARM. setCommit accepts a subset of what setBoolean accepts, and isKeyValueNode
 * takes a wider set.
 */
package run;

import java.io.File;

import treeData.TreeData;

public class SetKeyValueEditFlag {

    public static boolean setBoolean(TreeData data) {
        boolean edit_flag = false;
        edit_flag = edit_flag || data.getFullPath().endsWith(File.separator + "KEYVALUES");
        edit_flag = edit_flag || data.getFullPath().endsWith(File.separator + "EASYTRAN");
        edit_flag = edit_flag || data.getFullPath().endsWith(File.separator + "PARM");
        return edit_flag;
    }

    public static boolean setCommit(TreeData data) {
        boolean commit_flag = false;
        commit_flag = commit_flag || data.getFullPath().endsWith(File.separator + "EASYTRAN");
        commit_flag = commit_flag || data.getFullPath().endsWith(File.separator + "PARM");
        return commit_flag;
    }

    public static boolean isKeyValueNode(TreeData data) {
        boolean key_value_item = false;
        key_value_item = key_value_item || data.getFullPath().endsWith(File.separator + "KEYVALUES");
        key_value_item = key_value_item || data.getFullPath().endsWith(File.separator + "EASYTRAN");
        key_value_item = key_value_item || data.getFullPath().endsWith(File.separator + "TRANSLATE");
        key_value_item = key_value_item || data.getFullPath().endsWith(File.separator + "PARM");
        key_value_item = key_value_item || data.getFullPath().endsWith(File.separator + "~PROPERTY");

        String temp = data.getFullPath();

        // Any path containing a LIBRARY directory also counts as a key/value node.
        temp = temp.replace(File.separatorChar + "LIBRARY" + File.separator, "");
        key_value_item = key_value_item || !(temp.equals(data.getFullPath()));
        return key_value_item;
    }
}
