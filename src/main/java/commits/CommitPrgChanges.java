package commits;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ByteArray;

import treeData.XMLData;

/**
 * Writes changed files and keeps the archive beside them. The archived copies of <dir>/<name>
 * are <dir>/archive/<name>/<name>.0000, .0001, ...; .0000 is the newest, and at most
 * Install.archiveFileLimit copies are kept. archiveSource pushes a copy, archiveRemove pops the
 * newest one.
 */
public class CommitPrgChanges
{
    private static final String _classStr = "CommitPrgChanges";

    // The folder between a file's directory and its copies; empty puts the copies directly
    // beside the file.
    private String archiveDest0 = Install.archiveName;
    private File archiveFile = null;

    /**
     * The copy made by the last archiveSource; null before one is made.
     */
    public File getArchiveFile()
    {
        return archiveFile;
    }

    /**
     * With "", <dir>/<name> is archived as <dir>/<name>.0000 and so on.
     */
    public void setarchiveDest0(String dest)
    {
        archiveDest0 = dest;
    }

    /**
     * Copies source to the newest archive slot, after moving the older copies up one slot. The
     * copy beyond the limit is dropped. A missing source is not archived.
     */
    public void archiveSource(Shell shell, XMLData xmlData, File source) throws IOException
    {
        String prefixStr = _classStr + "::archiveSource:: ";
        if (!source.isFile())
        {
            Guilog.out_println(prefixStr + "nothing to archive; file=" + source);
            return;
        }
        int limit = Install.archiveFileLimit;
        if (limit < 1)
        {
            Guilog.out_println(prefixStr + "archive limit < 1; file=" + source);
            return;
        }
        File dir = getArchiveDir(source);
        dir.mkdirs();
        String name = source.getName();

        TreeMap<Integer, File> copies = listCopies(dir, name);
        for (Integer seq : copies.descendingKeySet())
        {
            File copy = copies.get(seq);
            if (seq >= limit - 1)
            {
                Files.delete(copy.toPath());
            }
            else
            {
                Files.move(copy.toPath(), copyFile(dir, name, seq + 1).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        File newest = copyFile(dir, name, 0);
        try
        {
            Files.copy(source.toPath(), newest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
            String item = (xmlData != null) ? xmlData.getPathInTree() : source.getPath();
            throw new IOException("Archive of " + item + " to " + newest + " failed: " + ex.getMessage(), ex);
        }
        archiveFile = newest;
        Guilog.out_println(prefixStr + "archived " + source + " to " + newest);
    }

    /**
     * Deletes the newest copy and moves the older copies down one slot.
     */
    public void archiveRemove(Shell shell, File source)
    {
        String prefixStr = _classStr + "::archiveRemove:: ";
        File dir = getArchiveDir(source);
        String name = source.getName();
        TreeMap<Integer, File> copies = listCopies(dir, name);
        try
        {
            File newest = copyFile(dir, name, 0);
            Files.deleteIfExists(newest.toPath());
            for (Integer seq : copies.keySet())
            {
                if (seq > 0)
                {
                    Files.move(copies.get(seq).toPath(), copyFile(dir, name, seq - 1).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        catch (IOException ex)
        {
            reportError(shell, prefixStr + "failed to remove the newest archive copy of " + source, ex);
        }
    }

    /**
     * The archived copies of source are deleted when the program exits.
     */
    public void archiveDeleteOnExit(Shell shell, File source)
    {
        TreeMap<Integer, File> copies = listCopies(getArchiveDir(source), source.getName());
        for (File copy : copies.values())
        {
            copy.deleteOnExit();
        }
    }

    /**
     * Deletes the archived copies of source older than Install.archiveLogRetainLimit.
     */
    public void archiveDeleteOnTimeout(Shell shell, File source)
    {
        String prefixStr = _classStr + "::archiveDeleteOnTimeout:: ";
        long oldest = System.currentTimeMillis() - Install.archiveLogRetainLimit;
        TreeMap<Integer, File> copies = listCopies(getArchiveDir(source), source.getName());
        for (File copy : copies.values())
        {
            if (copy.lastModified() < oldest)
            {
                if (!copy.delete())
                    Guilog.err_println(prefixStr + "failed to delete " + copy);
            }
        }
    }

    /**
     * Copies from over to, replacing it; the folders of to are created.
     */
    public void copyFileOveride(Shell shell, File from, File to)
    {
        String prefixStr = _classStr + "::copyFileOveride:: ";
        try
        {
            Install.createPath(to);
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
            reportError(shell, prefixStr + "failed to copy " + from + " to " + to, ex);
        }
    }

    /**
     * Writes the lines to dest, each ended with the line separator.
     */
    public void updateSource(ArrayList<String> lines, File dest) throws IOException
    {
        Install.createPath(dest);
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest))))
        {
            for (String line : lines)
            {
                bw.write(line);
                bw.write(System.lineSeparator());
            }
        }
    }

    /**
     * Writes only the lines whose flag is true.
     */
    public void updateSourceFromArray(Shell shell, ArrayList<String> lines, ArrayList<Boolean> keep, File dest) throws IOException
    {
        ArrayList<String> kept = new ArrayList<String>(lines.size());
        for (int ii = 0; ii < lines.size(); ii++)
        {
            if (keep.get(ii))
                kept.add(lines.get(ii));
        }
        updateSource(kept, dest);
    }

    /**
     * Writes the records one after another, with nothing between them.
     */
    public void updateSourceFromBytes(ArrayList<ByteArray> records, File dest) throws IOException
    {
        Install.createPath(dest);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest)))
        {
            for (ByteArray rec : records)
            {
                bos.write(rec.getArray(), 0, rec.size());
            }
        }
    }

    /**
     * Writes the lines to the file at path, replacing it.
     */
    public void writeArrayToFile(Shell shell, String[] lines, String path)
    {
        String prefixStr = _classStr + "::writeArrayToFile:: ";
        ArrayList<String> list = new ArrayList<String>(lines.length);
        for (String line : lines)
        {
            list.add(line);
        }
        try
        {
            updateSource(list, new File(path));
        }
        catch (IOException ex)
        {
            reportError(shell, prefixStr + "failed to write " + path, ex);
        }
    }

    private File getArchiveDir(File source)
    {
        File parent = source.getAbsoluteFile().getParentFile();
        if (archiveDest0.length() == 0)
            return parent;
        return new File(parent, archiveDest0 + File.separator + source.getName());
    }

    private static File copyFile(File dir, String name, int seq)
    {
        String paddedSeq = "0000" + seq;
        return new File(dir, name + "." + paddedSeq.substring(paddedSeq.length() - 4));
    }

    /**
     * The copies name.NNNN in dir by sequence number.
     */
    private static TreeMap<Integer, File> listCopies(File dir, String name)
    {
        TreeMap<Integer, File> copies = new TreeMap<Integer, File>();
        File[] files = dir.listFiles();
        if (files == null)
            return copies;
        String prefix = name + ".";
        for (File elem : files)
        {
            String fname = elem.getName();
            if (elem.isFile() && fname.startsWith(prefix) && fname.length() == prefix.length() + 4)
            {
                String seq = fname.substring(prefix.length());
                if (seq.chars().allMatch(Character::isDigit))
                    copies.put(Integer.valueOf(seq), elem);
            }
        }
        return copies;
    }

    private static void reportError(Shell shell, String msg, IOException ex)
    {
        Guilog.err_println(msg + "; " + ex.getMessage());
        Guilog.err_println(StackTrace.toString(ex));
        TroubleWidget.open(shell, msg + System.lineSeparator() + System.lineSeparator() + ex.getMessage());
    }
}
