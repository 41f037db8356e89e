package pelmeLor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.swt.widgets.Shell;

/** Class to save a string buffer to a file.*/
public class SaveBufferToFile {
    /** Default Constructor. */
    public SaveBufferToFile() {
    }

    /** Save the specified buffer to the named file.
     * @param buf the input data we are to save to the external file.
     * @param selectedFile the name of the disk file.
     * @param charset  the character set used to save the data (<b>null</b> for the platform default).
     * @param checkExistance <b>true</b> if we are to warn user when replacing an existing file;
     * <b>false</b> otherwize.
     * @param shell the current display shell (used to display warnings).
     * @param _errLog error output log.
     * @throws IOException if the file could not be opened or written, or the charset is unknown.
     */
    public static void save(String buf, String selectedFile, String charset, boolean checkExistance,
            Shell shell, Logger _errLog) throws IOException {
        // Stays true when no check is asked for or the file is absent, so those cases write
        // without asking.
        boolean overwrite = true;

        String delim = System.lineSeparator();

        // If no log was given, fall back to a default Logger.
        if (_errLog == null) {
            _errLog = new Logger(Logger.MIN_LOG_LEVEL);
        }

        // Check for existance of file.
        if (checkExistance) {
            File file = new File(selectedFile);
            if (file.exists()) {
                // File exists.  Prompt user for opinion.
                StringBuilder msg = new StringBuilder("Do you want to overwrte the following file: ").append(delim);
                msg.append(delim);
                msg.append("\"").append(selectedFile).append("\"");

                // The dialog is opened on the calling thread, not through syncExec as in the other
                // savers.
                YesNoWarningDialog dialog = new YesNoWarningDialog(shell, msg.toString());
                overwrite = dialog.open();
            }
        }

        if (overwrite) {
            BufferedWriter bw = null;
            try {
                OutputStreamWriter writer;
                // Write the string out as a file.
                if (charset == null) {
                    // Opening the stream truncates an existing file before any data is written.
                    writer = new OutputStreamWriter(new FileOutputStream(selectedFile));
                } else {
                    // An unknown charset name raises UnsupportedEncodingException, which the
                    // IOException handler logs and rethrows.
                    FileOutputStream fos = new FileOutputStream(selectedFile);
                    try {
                        writer = new OutputStreamWriter(fos, charset);
                    } catch (IOException ex) {
                        fos.close();
                        throw ex;
                    }
                }

                // Add buffering
                bw = new BufferedWriter(writer);
                bw.write(buf, 0, buf.length());

            } catch (FileNotFoundException ex) {
                // Failures are printed, logged and rethrown, so the caller learns the save failed.
                ex.printStackTrace();
                _errLog.println("IOException: " + selectedFile + ": " + ex.getMessage());
                throw ex;
            } catch (IOException ex) {
                ex.printStackTrace();
                _errLog.println("IOException: " + selectedFile + ": " + ex.getMessage());
                throw ex;
            } finally
            {
                // Runs even after a write failure; a flush or close error is logged and rethrown the
                // same way.
                try {
                    if (bw != null) {
                        bw.flush();
                        bw.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    _errLog.println("IOException: " + selectedFile + ": " + ex.getMessage());
                    throw ex;
                }
            }
        }// end if (overwrite)
    }// end save
}
