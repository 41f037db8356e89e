package fileManagers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.TroubleWidget;

import pelmeLor.Logger;

public class HistoryFileManager {

	private static final String _classStr = "HistoryFileManager";
	private static final boolean useGuiLog = true;

	private static final int level = 0;

	private static Logger _outLog;
	private static Logger _errLog;

	/**
	 * Scrub comments out of a file <p>
	 * comment lines are the first non-whitespace character is an asterick "*". <p>
	 *
	 * Scrub comments from lines in the file. <p>
	 */
	public boolean filter_comments;

	public boolean expPCC = false; // expand first column '0'=>"":"" , '-' = "":"":""
	public boolean expandTabs = false; // convert tabs to spaces
	public char my_LF = 0x0a;
	public char my_CR = 0x0d;

	/**
	 * The loggers are static and shared; the first instance built after Logger.getLockObj() is
	 * non-null creates them, and until then output goes to System.out and System.err.
	 */
	public HistoryFileManager() {
		if (_outLog == null && Logger.getLockObj() != null)
			_outLog = new Logger(useGuiLog, level, _classStr);
		if (_errLog == null && Logger.getLockObj() != null)
			_errLog = new Logger(useGuiLog, Logger.MAX_LOG_LEVEL, "HistoryFleManager(Error)");
		filter_comments = false;
		expPCC = false;
	}

	/**
	 * Adds or updates the selected_text to the top of a history file.
	 *
	 * @param shell
	 *            Used to provide a widgets parent.
	 * @param historyFile
	 *            The history file to update. If the file doesn't exist it is
	 *            created. The selected_text will be written to the list
	 * @param i_selected_text
	 *            The string to update or add to the head of the historyFile
	 * @param loop_count
	 *            Limit the number of history items in the list to the given
	 *            loop count. Minimum selection count
	 *            is 1. a value of 0 indicates no limit. -1 uses
	 *            Install.historyEntriesLimit
	 */

	public void updateHistory(Shell shell, File historyFile, String i_selected_text, int loop_count, boolean fix_separator) {

		final String prefixStr = "::updateHistory::";
		Guilog.out_println(prefixStr + " historyFile=" + historyFile);
		String ln = null;

		verifyFileExists(shell, historyFile);
		File history_tmp = new File(historyFile + ".tmp");
		String selected_text = i_selected_text;

		// 0 means no limit, expressed as a count far above any real history length.
		if (loop_count == 0)
			loop_count = 999999999;
		if (loop_count == -1)
			loop_count = Install.historyEntriesLimit;

		FileSystem fileSys = FileSystems.getDefault();
		Path historyPath = fileSys.getPath(historyFile.getPath());
		Path historyTmpPath = fileSys.getPath(history_tmp.getPath());
		try {
			// The file is moved aside and rewritten from the copy, so from here until the delete
			// below the previous contents exist only in the .tmp file. An existing .tmp file is
			// overwritten.
			Files.move(historyPath, historyTmpPath, StandardCopyOption.REPLACE_EXISTING);
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":updateHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":updateHistory - IOException: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}

		// Both the old copy and the new file use the platform default charset.
		try(FileInputStream inStream = new FileInputStream(historyTmpPath.toString());
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);
			FileOutputStream outStream = new FileOutputStream(historyPath.toString());
			OutputStreamWriter outWriter = new OutputStreamWriter(outStream);
			BufferedWriter writer = new BufferedWriter(outWriter);) {

			// The new text goes first so the file stays ordered newest to oldest and
			// getFirstHistory returns it.
			writer.write(selected_text, 0, selected_text.length());
			writer.newLine();
			int i = 1;
			while ((ln = reader.readLine()) != null) {
				// At most loop_count entries are written: the new text is entry 1 and i only rises
				// for lines actually written. With loop_count 3 the file keeps the new text plus
				// the first two older lines that differ from it. Any value below 1 other than 0
				// and -1 keeps only the new text.
				if (i < loop_count) {
					if (fix_separator) {
						ln = ln.replace('/', File.separatorChar);
						ln = ln.replace('\\', File.separatorChar);
					}
					// Copies of the new text are dropped case-insensitively, compared after the
					// separator fix on the stored line, and do not count toward the limit. Stored
					// lines are not trimmed here, so one with extra spaces is kept as a separate
					// entry.
					if (!selected_text.equalsIgnoreCase(ln)) {
						writer.write(ln, 0, ln.length());
						writer.newLine();
						i++;
					}
				} else
					break;
			}

		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":updateHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":updateHistory - IOException: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}

		try {
			// A failed delete of the copy is only reported, not thrown, because the new history
			// has already been written.
			Files.delete(historyTmpPath);
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":updateHistory - IOException: " + msg);
			printErr(StackTrace.toString(ioe));
			TroubleWidget.open(_classStr + ":updateHistory - IOException: " + msg);
		}
	}

	/**
	 * Load a file into a string Vector and return that Vector
	 *
	 * @param histDir
	 *            the path of the file to load
	 * @param fix_separator
	 *            if true convert '/' and '\' to the platform separator
	 *
	 * @return a Vector<String> loaded with the file data
	 */
	public Vector<String> loadFileVector(Shell shell, String histDir, boolean fix_separator) {
		return loadFileVector2(shell, histDir, fix_separator, false);
	}

	public Vector<String> loadFileVector2(Shell shell, String histDir, boolean fix_separator, boolean bypass_comments) {
		String ln = null;
		Vector<String> historyVector = new Vector<String>();
		verifyFileExists(shell, new File(histDir));

		try (FileInputStream inStream = new FileInputStream(histDir);
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);) {
			historyVector = new Vector<String>();
			int i = 0;
			while ((ln = reader.readLine()) != null) {
				ln = ln.trim();
				// Whitespace-only lines are dropped, so the result holds no empty entries and
				// charAt(0) below is safe.
				if (!ln.equals("")) {
					if (fix_separator) {
						ln = ln.replace('/', File.separatorChar);
						ln = ln.replace('\\', File.separatorChar);
					}
					if (!bypass_comments || (ln.charAt(0) != '*')) {
						historyVector.addElement(ln);
					}
				}
				i += 1;
			}
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr("HistoryFileManager:loadFileVector - IOException: " + msg);
			TroubleWidget.open("HistoryFileManager:loadFileVector - IOException: " + msg);
			// Read errors give an empty result instead of an exception, unlike the methods that
			// rewrite the file.
			return new Vector<String>();
		}
		return historyVector;
	} // loadFileVector2

	/**
	 * Load a file into an string ArrayList and return that ArrayList
	 *
	 * @param histDir
	 *            the path of the file to load
	 * @param i_trim
	 *            if true trim each line before adding it to the array
	 *
	 * @return an ArrayList loaded with the file data
	 */
	public ArrayList<String> loadFileArrayList(Shell shell, String histDir, boolean i_trim, boolean i_trim_tail, boolean fix_separator) {
		// load comments
		return loadFileArrayList2(shell, histDir, i_trim, fix_separator, false, i_trim_tail);
	}

	/**
	 * Load a file into an string ArrayList and return that ArrayList
	 *
	 * @param histDir
	 *            the path of the file to load
	 * @param i_trim
	 *            if true trim each line before adding it to the array
	 *
	 * @return an ArrayList loaded with the file data
	 */
	public ArrayList<String> loadFileArrayList(Shell shell, String histDir, boolean i_trim, boolean fix_separator) {
		// load comments
		return loadFileArrayList2(shell, histDir, i_trim, fix_separator, false, false);
	}

	// trim tail
	public ArrayList<String> loadFileArrayList(Shell shell, String histDir, boolean i_trim, boolean i_trim_tail, boolean fix_separator, String encoding) {
		return loadFileArrayList2(shell, histDir, i_trim, fix_separator, false, i_trim_tail, encoding);// bypasss_comments=false
	}

	public ArrayList<String> loadFileArrayList2(Shell shell, String histDir, boolean i_trim, boolean fix_separator, boolean bypass_comment, boolean i_trimTail) {
		return loadFileArrayList2(shell, histDir, i_trim, fix_separator, bypass_comment, i_trimTail, "");
	}

	// an empty encoding reads the file with the platform default charset
	public ArrayList<String> loadFileArrayList2(Shell shell, String histDir, boolean i_trim, boolean fix_separator, boolean bypass_comment, boolean i_trimTail,
			String encoding) {
		verifyFileExists(shell, new File(histDir));
		ArrayList<String> historyArray = new ArrayList<String>();

		String ln = null;
		String encoding0 = null;
		// An unknown encoding name makes the reader throw an IOException, which ends in an empty
		// list.
		if (encoding.length() == 0) {
			encoding0 = Charset.defaultCharset().name();
		} else {
			encoding0 = encoding;
		}

		try (FileInputStream inStream = new FileInputStream(histDir);
			InputStreamReader inReader = new InputStreamReader(inStream, encoding0);
			BufferedReader reader = new BufferedReader(inReader);) {
			char horizontal_tab = 0x09;
			String line_temparea = "";
			int i = 0;
			char temp_char = 0x20;
			int ln_count = 0;

			while ((ln = reader.readLine()) != null) {
				// Each tab becomes Install.tabSpaces whatever its column, and this happens before
				// any trimming.
				if (expandTabs) {
					line_temparea = "";
					for (i = 0; i < ln.length(); i++) {
						if (ln.charAt(i) == horizontal_tab) {
							line_temparea += Install.tabSpaces;
						} else {
							temp_char = ln.charAt(i);
							line_temparea += temp_char;
						}
					}
					ln = line_temparea;

				} // expandTabs
				ln_count += 1;
				if (i_trim)
					ln = ln.trim();
				// Only 0x20 spaces are stripped from the end; trailing tabs stay unless expandTabs
				// already replaced them. A line of only spaces, or an empty one, leaves i at -1
				// and becomes empty.
				if (i_trimTail) {
					for (i = ln.length() - 1; i >= 0; i--) {
						if (ln.charAt(i) != 0x20) {
							ln = ln.substring(0, i + 1);
							break;
						}
					}
					if (i < 0)
						ln = "";
				} // i_trimTail

				// empty lines are kept as a single space
				if (ln.length() == 0)
					ln = " ";

				if (fix_separator) {
					ln = ln.replace('/', File.separatorChar);
					ln = ln.replace('\\', File.separatorChar);
				} // condition

				if (bypass_comment) {
					// charAt(0) is safe because empty lines became a single space. The '*' test
					// looks at the line as it now stands, so an untrimmed "  *x" is kept.
					if (ln.charAt(0) != '*') {
						historyArray.add(ln);
					}
				} else {
					historyArray.add(ln);
				}

			} // loop
		} // try lines_loop

		catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr("HistoryFileManager:loadFileArrayList - IOException: " + msg);
			TroubleWidget.open("HistoryFileManager:loadFileArrayList - IOException: " + msg);
			return new ArrayList<String>();
		}

		return historyArray;
	}

	public String[] loadFileStringArray(Shell shell, String histDir, boolean i_trim, boolean fix_separator) {
		return loadFileStringArray2(shell, histDir, i_trim, fix_separator, false);
	}

	public String[] loadFileStringArray2(Shell shell, String histDir, boolean i_trim, boolean fix_separator, boolean bypass_comments) {
		// The result is stored in the field, so once any call passes true, every later call on
		// this instance also filters comments.
		filter_comments = filter_comments || bypass_comments;
		String[] historyList = null;
		Vector<String> fileVector = new Vector<String>();
		verifyFileExists(shell, new File(histDir));

		String ln = null;
		fileVector = new Vector<String>();
		String[] badList = new String[0];

		try (FileInputStream inStream = new FileInputStream(histDir);
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);) {

			int i = 0;
			while ((ln = reader.readLine()) != null) {
				if (fix_separator) {
					ln = ln.replace('/', File.separatorChar);
					ln = ln.replace('\\', File.separatorChar);
				}
				if (i_trim) {
					ln = ln.trim();
					// Comments and blank lines are dropped only when i_trim is true; otherwise
					// every line goes to loadVector unchanged.
					if (!ln.equals("")) {
						{
							// !(first character is asterisk && filter_comments)
							if (!((ln.charAt(0) == '*') && filter_comments))
								fileVector = loadVector(fileVector, ln);
						}
					}
				} else
					fileVector = loadVector(fileVector, ln);

				i += 1;
			}
		} catch(IOException ioe) {
			final String msg = "HistoryFileManager Error: An IOException occurred on file: " + histDir + System.lineSeparator() + "Error message: " + ioe.getMessage();
			printErr(msg);
			TroubleWidget.open(shell, msg);
			return badList;
		}

		int size = fileVector.size();
		historyList = new String[size];
		// The array is pre-sized to the vector, so toArray fills it instead of allocating another.
		historyList = fileVector.toArray(historyList);

		return historyList;
	} // loadFileStringArray2

	public Vector<String> loadVector(Vector<String> fileVector, String ln) {
		if (!expPCC) {
			fileVector.addElement(ln);
			return (fileVector);
		}
		// Expand first character columns:
		// '0' => one blank line before the text
		// '-' => two blank lines before the text
		if (ln.length() == 0) {
			fileVector.addElement(ln);
			return (fileVector);
		}
		// With expPCC on, the first character is a control. For example "0ABC" gives "" and "
		// ABC", "-ABC" gives "", "" and " ABC", and a lone "0" gives two empty lines. Lines
		// starting with '1' keep it, and any other first character leaves the line whole.
		char pcc = ln.charAt(0);
		String lnx = ln.substring(1, ln.length());
		lnx = lnx.trim();
		if (lnx.length() == 0) {
			if (pcc == '1') {
				fileVector.addElement(pcc + "");
				return (fileVector);
			}
			if (pcc == ' ') {
				fileVector.addElement(lnx);
				return (fileVector);
			}
			if (pcc == '0') {
				fileVector.addElement("");
				fileVector.addElement("");
				return (fileVector);
			}
			if (pcc == '-') {
				fileVector.addElement("");
				fileVector.addElement("");
				fileVector.addElement("");
				return (fileVector);
			}
			fileVector.addElement(ln);
			return (fileVector);
		}
		// The remainder is taken again untrimmed so spacing inside the text is kept.
		lnx = ln.substring(1, ln.length());
		if (pcc == '1') {
			fileVector.addElement(pcc + lnx);
			return (fileVector);
		}
		if (pcc == ' ') {
			fileVector.addElement(" " + lnx);
			return (fileVector);
		}
		if (pcc == '0') {
			fileVector.addElement("");
			fileVector.addElement(" " + lnx);
			return (fileVector);
		}
		if (pcc == '-') {
			fileVector.addElement("");
			fileVector.addElement("");
			fileVector.addElement(" " + lnx);
			return (fileVector);
		}
		fileVector.addElement(ln);

		return (fileVector);
	}

	/**
	 * Gets the most recently added history item.
	 *
	 * @param shell
	 *            Used to provide a widgets parent.
	 * @param historyFile
	 *            The historyFile to load. If the file doesn't exist this method
	 *            will attempt to create it.
	 * @return The history string. If the history file is empty then the
	 *         return is null.
	 */
	public String getFirstHistory(Shell shell, File historyFile, boolean fix_separator) {

		verifyFileExists(shell, historyFile);
		String ln = null;

		try (FileInputStream inStream = new FileInputStream(historyFile);
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);) {
			ln = reader.readLine();
			// An empty file gives null; otherwise only the first line is read and trimmed.
			if (ln != null) {
				ln = ln.trim();
				if (fix_separator) {
					ln = ln.replace('/', File.separatorChar);
					ln = ln.replace('\\', File.separatorChar);
				}
			}
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":getFirstHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":getFirstHistory - IOException: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		return ln;
	}

	/**
	 * Remove every history item that is the same as the given item_name.
	 * Remaining entries are written back trimmed.
	 *
	 * @param shell
	 *            Used to provide a widgets parent.
	 * @param historyFile
	 *            The file to load.
	 * @param item_name
	 *            Remove entries with this name.
	 */
	public void removeHistory(Shell shell, File historyFile, String item_name) {

		File history_tmp = new File(historyFile + ".tmp");

		verifyFileExists(shell, historyFile);
		FileSystem fileSys = FileSystems.getDefault();
		Path historyPath = fileSys.getPath(historyFile.getPath());
		Path historyTmpPath = fileSys.getPath(history_tmp.getPath());
		try {
			Files.move(historyPath, historyTmpPath, StandardCopyOption.REPLACE_EXISTING);
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":removeHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":removeHistory - IOExceptionA: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		try (FileInputStream inStream = new FileInputStream(historyTmpPath.toString());
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);
			FileOutputStream outStream = new FileOutputStream(historyPath.toString());
			OutputStreamWriter outWriter = new OutputStreamWriter(outStream);
			BufferedWriter writer = new BufferedWriter(outWriter);) {

			String ln = null;
			while ((ln = reader.readLine()) != null) {
				ln = ln.trim();
				// Matching here is exact and case-sensitive, unlike updateHistory, and every kept
				// line, blank ones included, is written back trimmed.
				if (!ln.equals(item_name)) {
					writer.write(ln, 0, ln.length());
					writer.newLine();
				}
			}
			reader.close();
			writer.close();
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":removeHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":removeHistory - IOExceptionB: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}

		try {
			Files.delete(historyTmpPath);
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":removeHistory - IOException: " + msg);
			printErr(StackTrace.toString(ioe));
			TroubleWidget.open(_classStr + ":removeHistory - IOException: " + msg);
		}
	}

	/**
	 * Search a history file line by line for the given item.
	 *
	 * @param shell
	 *            Used to provide a widgets parent.
	 * @param historyFile
	 *            The file to load.
	 * @param item_name
	 *            The entry to look for.
	 *
	 * @return True if the given item_name is found in the history file. False if
	 *         it is not.
	 *
	 */
	public boolean isItemInHistory(Shell shell, File historyFile, String item_name) {
		// The file is not created here, so a missing file ends in the RuntimeException below.
		FileSystem fileSys = FileSystems.getDefault();
		Path historyPath = fileSys.getPath(historyFile.getPath());

		String ln = null;
		boolean itemExists = false;
		try (FileInputStream inStream = new FileInputStream(historyPath.toString());
			InputStreamReader inReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(inReader);) {

			while ((ln = reader.readLine()) != null) {
				ln = ln.trim();
				Guilog.out_println("HistoryManager: isItemInHistory: ln=<" + ln + ">" + " eq <" + item_name + ">");
				// The stored line is trimmed and compared case-sensitively; the scan stops at the
				// first match.
				if (ln.equals(item_name)) {
					itemExists = true;
					break;
				}
			}
		} catch(IOException ioe) {
			final String msg = ioe.getMessage();
			printErr(_classStr + ":isItemInHistory - IOException: " + msg);
			TroubleWidget.open(_classStr + ":isItemInHistory - IOException: " + msg);
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		return itemExists;
	}

	/**
	 * Check for the existence of a file. <p>
	 *
	 * Create the file, and any parent directories, if it does not exist. <p>
	 *
	 * @param newFile
	 *            The file to check
	 * @throws RuntimeException
	 *             if file creation was unsuccessful
	 */
	public void verifyFileExists(Shell shell, File newFile) {

		String prefixStr = "HistoryFileManager::verifyFileExists:: ";
		FileSystem fileSys = FileSystems.getDefault();
		Path filePath = fileSys.getPath(newFile.getPath());

		try {
			Install.createPath(new File(filePath.toString()));
			if (!Files.exists(filePath))
				Files.createFile(filePath);
		} catch(IOException ioe) {
			String msg = ioe.getMessage();
			printErr(_classStr + ":verifyFileExistance - IOException: " + msg + System.lineSeparator() + newFile.toString());
			printErr(StackTrace.toString(ioe));
			TroubleWidget.open(shell, _classStr + ":verifyFileExistance - IOException: " + msg + System.lineSeparator() + newFile.toString());
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
	}

	private void printErr(String msg) {
		if (_errLog != null) {
			_errLog.println(msg);
			// Each error is flushed at once so it is recorded even when the caller then throws a
			// RuntimeException.
			_errLog.flush();
		} else
			System.err.println(msg);
	}

	private void printOut(String msg) {
		if (_outLog != null)
			_outLog.println(msg);
		else
			System.out.println(msg);
	}

} // HistoryFileManager
