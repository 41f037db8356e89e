package pelmeLor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

/** Class to save an array of bytes to a file.*/
public class SaveBytesToFile {
    private PelmeLor _controller = null;
    private AppContext _appContext = null;
    private Logger _outLog = null;

    /** Save specific array of bytes to named file.
     * @param control the Main controller context for this run.
     */
    public SaveBytesToFile(PelmeLor control) {
        _controller = control;
        _appContext = control.getAppContext();
        _outLog = _controller.getOutLog();
    }

    /** Save an array of bytes (data) to a designated output file.
     * @param lineList the data to be saved
     * @param selectedFile the name of the designated output file.
     * @param checkExistance if <b>true</b> check for existance of the file; otherwize not.
     * @param addEol if <b>true</b> append new line character to each line; otherwize not
     * @param shell the Shell to show modal dialog off of.
	 * @throws FileNotFoundException if the output file could not be opened for writing.
     * @throws IOException if there is a problem writing the file.
     */
    public void save(ArrayList<ByteArray> lineList, String selectedFile, boolean checkExistance, boolean addEol,
            Shell shell)
                    throws FileNotFoundException, IOException {
        _outLog.println("SaveBytesToFile::save:: ENTER");
        boolean overwrite = true;

        String delim = System.lineSeparator();
        char[] winEol = { '\r', '\n' };
        String winDel = new String(winEol);
        char[] uniEol = { '\n' };
        String uniDel = new String(uniEol);

        // Line ending follows the platform separator: "\n" gives {0x0A}, "\r\n" gives {0x0D,
        // 0x0A}, anything else {0x0D}.
        byte[] eol = null;
        if (delim.equals(uniDel)) {
            // UNIX
            eol = new byte[1];
            eol[0] = (byte)0x0A;
        } else if (delim.equals(winDel)) {
            // Windows
            eol = new byte[2];
            eol[0] = (byte)0x0D;
            eol[1] = (byte)0x0A;
        } else {
            // Anything else: use a lone carriage return
            eol = new byte[1];
            eol[0] = (byte)0x0D;
        }

        // Check for existance of file.
        if (checkExistance) {
            File file = new File(selectedFile);
            if (file.exists()) {
                // File exists.  Prompt user for opinion.
                StringBuilder msg = new StringBuilder("Do you want to overwrte the following file: ").append(delim);
                msg.append(delim);
                msg.append("\"").append(selectedFile).append("\"");

                // Holds the dialog result, since a local variable cannot be assigned from inside
                // the runnable.
                class PromptRunnable implements Runnable {
                    public boolean overwrite;
                    public String msg;
                    public Shell shell;

                    @Override
                    public void run() {
                        // If the shell is gone the field keeps its default false, so nothing is
                        // written.
                        if (!shell.isDisposed()) {
                            YesNoWarningDialog dialog = new YesNoWarningDialog(shell, msg);
                            overwrite = dialog.open();
                        }
                    }
                }
                PromptRunnable pRun = new PromptRunnable();
                pRun.shell = shell;
                pRun.msg = msg.toString();
                // syncExec runs the prompt on the UI thread and blocks until it ends, so
                // pRun.overwrite is set when read below.
                shell.getDisplay().syncExec(pRun);
                overwrite = pRun.overwrite;
            }
        }

        if (overwrite) {
            // Both streams close on exit, the buffered one first, which flushes pending bytes.
            try (
                    FileOutputStream fos = new FileOutputStream(selectedFile);
                    BufferedOutputStream bw = new BufferedOutputStream(fos)) {
                ArrayList<LineData> lineInfo = _controller.getTextObject().lineInfo;

                int cnt = 1;
                int fact = _controller.getHexLineCntFact();
                for (ByteArray elem : lineList) {
                    // Line k (from 1) takes its length from lineInfo entry (k-1)*fact+1; with fact
                    // 2, lines 1, 2, 3 use entries 1, 3, 5.
                    LineData ld = lineInfo.get(((cnt - 1) * fact) + 1);
                    cnt++;
                    // Writes ld.length bytes, not the whole array; that length must not exceed the
                    // array.
                    bw.write(elem.getArray(), 0, ld.length);
                    if (addEol) {
                        bw.write(eol, 0, eol.length);
                    }
                }
            } catch (FileNotFoundException ex) {
                throw ex;
            } catch (SecurityException ex) {
                // Wrapped so callers only handle IOException.
                throw new IOException(ex.getMessage(), ex);
            } catch (IOException ex) {
                throw ex;
            }

            _outLog.println("SaveBytesToFile::save:: EXIT");
        }// end if (overwrite)
    }// end save
}
