package pelmeLor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

/** Class to save an ArrayList of Java Strings to a file.*/
public class SaveListOfStringsToFile {
    /** Save an array of Java Strings to a file, one per line.
     * @param list the data to be saved to the designated file
     * @param selectedFile the name of the designated output file.
     * @param charset the name of the requested character set (MAY be <b>null</b>).
     * @param checkExistance if <b>true</b> check for existance of output file
     * @param shell the main display Shell.
	 * @throws FileNotFoundException if the output file could not be opened for writing.
     * @throws IOException if there is a problem writing the file.
     */
    public void save(ArrayList<String> list, String selectedFile, String charset,
            boolean checkExistance, Shell shell)
                    throws FileNotFoundException, IOException {
        boolean overwrite = true;

        // Written after every element, the last included, so n strings give n line breaks.
        String delim = System.lineSeparator();

        // Check for existance of file.
        if (checkExistance) {
            File file = new File(selectedFile);
            if (file.exists()) {
                // File exists.  Prompt user for opinion.
                StringBuilder msg = new StringBuilder("Do you want to overwrte the following file: ").append(delim);
                msg.append(delim);
                msg.append("\"").append(selectedFile).append("\"");

                class PromptRunnable implements Runnable {
                    public boolean overwrite;
					public String msg;
					public Shell shell;

                    @Override
                    public void run() {
                        if (!shell.isDisposed()) {
                            YesNoWarningDialog dialog = new YesNoWarningDialog(shell, msg);
                            overwrite = dialog.open();
                        }
                    }
                }
                // Same UI-thread prompt as in SaveBytesToFile; syncExec blocks until the user
                // answers.
                PromptRunnable pRun = new PromptRunnable();
                pRun.shell = shell;
                pRun.msg = msg.toString();
                shell.getDisplay().syncExec(pRun);
                // Stays false if the shell was disposed before the prompt ran, so the file is left
                // untouched.
                overwrite = pRun.overwrite;
            }
        }

        if (overwrite) {
            FileOutputStream fos = null;
			OutputStreamWriter writer = null;
			BufferedWriter bw = null;

            try {
                // Write file
                fos = new FileOutputStream(selectedFile);

                if (charset == null) {
                    writer = new OutputStreamWriter(fos);
                } else {
                    // An unknown charset name throws UnsupportedEncodingException after fos is
                    // open; the finally block still closes fos.
                    writer = new OutputStreamWriter(fos, charset);
                }

				// Add buffering
                bw = new BufferedWriter(writer);
                String buf = null;
                for (String elem : list) {
                    // A null element throws NullPointerException partway; earlier lines are still
                    // flushed when bw closes.
                    bw.write(elem, 0, elem.length());
                    bw.write(delim, 0, delim.length());
                }
            } catch (FileNotFoundException ex) {
                throw ex;
            } catch (IOException ex) {
                throw ex;
            } finally {
                // Nested finally blocks make each close run even when an earlier one throws;
                // closing bw first flushes buffered text.
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
        }// end if (overwrite)
    }// end save
}
