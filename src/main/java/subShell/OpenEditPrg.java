package subShell;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import mainShell.NodeFactory;

import melleRo.FtpException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import fileManagers.HistoryFileManager;

import miraTro.BadFileException;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.LocalException;
import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;

import treeData.XMLData;

import velveRen.XMLTree;

/**
 * Opens a file of the tree for edit in the full editor. The editor works on a copy of the file,
 * <temp dir>/<name>.saved; the original is only written when the user commits on close. The window
 * itself is a ShellEditPrg.
 */
public class OpenEditPrg extends OpenEditIface
{
    private final static String _classStr = "OpenEditPrg";

    private Display _display;
    private Shell _mainShell;
    private XMLData _xmlData;

    private ShellEditPrg _shellEditPrg;

    private String _progName;
    private String _tempDirExtended;
    private String _tempSaveFilename;
    private String _TEMPxmlDirExtended;

    private XMLTree _xmlvTree;

    /**
     * The item is claimed under the NodeFactory lock, as BinaryEditor does. A deleted item or one
     * already open leaves this instance without XMLData, and openForEdit then opens nothing.
     */
    public OpenEditPrg(Shell mainShell, XMLData xmlData)
    {
        String prefixStr = _classStr + "::OpenEditPrg:: ";
        _display = mainShell.getDisplay();
        _mainShell = mainShell;
        _shellEditPrg = null;
        _tempSaveFilename = null;

        synchronized(NodeFactory.getLockObj())
        {
            if (xmlData.isDeleted())
            {
                Guilog.out_println(prefixStr + "xmlData.isDeleted() == true; EXIT");
                return;
            }
            else if (xmlData.getIsOpenForEdit())
            {
                Guilog.out_println(prefixStr + "xmlData.isOpenForEdit() == true; EXIT");
                return;
            }
            _xmlData = xmlData;
            _xmlData.setIsOpenForEdit(true);
            _xmlData.setItemShell(this);
            _xmlData.setItemEdited(true);
        }
    }

    /**
     * Builds the temp area, copies the file to its .saved copy and opens the editor window on it.
     * tailJob runs on the UI thread once the window is open. treeItem of the result is the edited
     * item; opened is false when nothing was opened.
     */
    public OpenEditReturn openForEdit(final RunnableWithResult tailJob)
            throws CancelException, FtpException, BadFileException
    {
        String prefixStr = _classStr + "::openForEdit:: ";
        Guilog.out_println(prefixStr + "ENTER");
        OpenEditReturn ret = new OpenEditReturn();

        if (_xmlData == null)
        {
            Guilog.out_println(prefixStr + "no item claimed; EXIT");
            return ret;
        }

        try
        {
            String fullPath = _xmlData.getFullPath();
            _progName = Install.inputfileName(fullPath);
            String w_progName = Install.inputfileName2(fullPath);

            if (!Install.isDummyStubLoaded(new File(fullPath)))
            {
                throw new LocalException("File is a Dummy Stub (has not been received from the mainframe)."
                        + System.lineSeparator() + System.lineSeparator()
                        + "To receive the file, right click on the node and select 'Refresh/Retrieve from z/OS'.");
            }

            _tempDirExtended = _xmlData.getParentData().getTempFullPath();
            _tempSaveFilename = _tempDirExtended + File.separator + w_progName + ".saved";
            Guilog.out_println(prefixStr + "_tempSaveFilename=" + _tempSaveFilename);

            File tmpDir = new File(_tempDirExtended);
            if (!tmpDir.exists() && !tmpDir.mkdirs())
            {
                throw new LocalException("Failed to create temporary save area: " + tmpDir);
            }

            // The close dialog keeps the edit history of the folder in this list.
            String newdlist = _tempDirExtended + File.separator + "dirList.txt";
            FileSystem fileSys = FileSystems.getDefault();
            Path newdlistPath = fileSys.getPath(newdlist);
            if (!Files.exists(newdlistPath))
            {
                Files.createFile(newdlistPath);
            }

            FileService.copyFileDavidVer(new File(fullPath), new File(_tempSaveFilename));

            // KEYPROPS2.XML, KEYVALUES and the xml tree of the program live under XmlDir,
            // e.g. XmlDir/<dir>/PGM.
            _TEMPxmlDirExtended = Install.tempxmlDir + File.separator + Install.inputfileDir(_tempDirExtended)
                    + File.separator + _progName;
            _xmlvTree = new XMLTree(new TreePath(_TEMPxmlDirExtended));

            HistoryFileManager historyManager = new HistoryFileManager();
            historyManager.updateHistory(_mainShell, new File(newdlist), _progName, 0, false);

            _shellEditPrg = new ShellEditPrg(this, _mainShell, _xmlData, _tempSaveFilename);
            _shellEditPrg.open();

            ShellEditPrg.createTempFileFromOriginal(_xmlData);

            _display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (tailJob != null) { tailJob.run(); }
                }
            });

            ret.opened = true;
            ret.treeItem = _xmlData.getTreeItem();
        }
        catch (BadFileException ex)
        {
            cleanupOnError();
            throw ex;
        }
        catch (LocalException ex)
        {
            TroubleWidget.open(_classStr + ":: An error occurred while loading the file."
                    + System.lineSeparator() + System.lineSeparator() + ex.getMessage());
            cleanupOnError();
        }
        catch (IOException ex)
        {
            TroubleWidget.open(_classStr + ":: IOException caught." + System.lineSeparator()
                    + "Copying the file to the temporary save file failed." + System.lineSeparator()
                    + System.lineSeparator() + ex.getMessage());
            cleanupOnError();
        }
        catch (RuntimeException ex)
        {
            String msg = _classStr + ":: RuntimeException caught." + System.lineSeparator()
                    + "OpenEditPrg::openForEdit failed." + System.lineSeparator()
                    + System.lineSeparator() + ex.getMessage();
            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            cleanupOnError();
        }
        Guilog.out_println(prefixStr + "EXIT");
        return ret;
    }

    /**
     * Releases the claim on the item and removes a window that was already built.
     */
    private void cleanupOnError()
    {
        synchronized(NodeFactory.getLockObj())
        {
            _xmlData.setIsOpenForEdit(false);
            _xmlData.setItemEdited(false);
            _xmlData.setItemShell(null);
            _xmlData.setEditor(null);
        }
        if (_shellEditPrg != null)
        {
            _shellEditPrg.dispose();
            _shellEditPrg = null;
        }
    }

    public ShellEditPrg getShellEditPrg()
    {
        return _shellEditPrg;
    }

    public String getTEMPxmlDirExtended()
    {
        return _TEMPxmlDirExtended;
    }

    public XMLTree get_xmlvTree()
    {
        return _xmlvTree;
    }

    @Override
    public Shell getSubShell()
    {
        return (_shellEditPrg == null) ? null : _shellEditPrg.getSubShell();
    }

    @Override
    public String getTempSaveFilename()
    {
        return _tempSaveFilename;
    }

    @Override
    public void stopAutoBackup()
    {
        if (_shellEditPrg != null) { _shellEditPrg.stopAutoBackup(); }
    }

    @Override
    public int getInstanceId()
    {
        return Install.mainGui.getSubShellInstanceId(getSubShell());
    }

    @Override
    public ToolbarBody getToolbarBody()
    {
        return (_shellEditPrg == null) ? null : _shellEditPrg.getBody()._toolbarBody;
    }
}
