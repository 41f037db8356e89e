package commits;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import miraTro.Guilog;

import subShell.OpenEditPrg;

import treeData.PrgSecData;
import treeData.TreeData;

import velveRen.FileData;
import velveRen.NodeData;
import velveRen.XMLTree;

/**
 * Commits the key/value rows of a program section back into the program's data tree: each row
 * becomes one data line, its tokens joined by a blank, the form PopulateKeyValueLL reads back.
 * The section is then no longer marked modified.
 */
public class CommitData extends Commit
{
    public CommitData(TreeData data)
    {
        super(data);
    }

    public void commitChanges() throws IOException
    {
        String prefixStr = "CommitData::commitChanges:: ";
        PrgSecData prgData = (PrgSecData)treeData;

        OpenEditPrg openEditPrg = (OpenEditPrg)prgData.getItemShell();
        XMLTree xmlvTree = openEditPrg.get_xmlvTree();
        String nodePath = xmlvTree.trimExtendedPath(prgData.getFile().toString(), "cd");
        NodeData<FileData> nodeData = xmlvTree.findDataNode(nodePath);
        if (nodeData == null)
        {
            throw new IOException(prefixStr + "node not found, node=" + nodePath);
        }
        ArrayList<String> dataArray = xmlvTree.getData(nodeData);

        LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
        dataArray.clear();
        for (Vector row : keyValueLL)
        {
            StringBuilder line = new StringBuilder();
            for (Object token : row)
            {
                if (line.length() > 0)
                    line.append(' ');
                line.append(token);
            }
            dataArray.add(line.toString());
        }

        prgData.setModifyFlag(false);
        prgData.setModifyScreen(false);
        prgData.setTimeLastUpdate();
        Guilog.out_println(prefixStr + "committed " + dataArray.size() + " lines to " + nodePath);
    }
}
