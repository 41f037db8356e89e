/*
 * Compares text files, directory trees and file time stamps, and writes what it finds as text
 * reports under a temporary compare directory. A public entry point (compareFile, compareDirectory
 * or compareTimeStamp) opens a TransferDialog for progress and hands the work to private workers.
 * The workers open a result file through openResultFile, write into the shared _pw writer, and
 * leave their counts in the diffCount and matchCount fields for the caller to read. Directory
 * compares walk subdirectories recursively, record each directory's result file and count in six
 * parallel lists, and drop entries that show no differences. initialize must run before any
 * compare, because it sets tempBaseDir and the lists and wipes earlier results.
 */
package fileManagers;

import codeSet.LocalFilesCodeset;

import dialogues.ButtonSelectionDialog;
import dialogues.FileCompareDialog;
import dialogues.TransferDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.Logger;

///	CompareFileManager.java
public class CompareFileManager {
	/**
	 * Used as the name of the output logger and, with an "(Error)" suffix, of the error logger.
	 */
	private final static String _classStr = "CompareFileManager";
	private Logger _outLog;
	private Logger _errLog;

	///	FileCompare
	///	comparator that sorts directories before files, then by name
	class FileCompare implements Comparator<File>
	{
		/**
		 * Directories sort ahead of files, and within each group names order by String.compareTo,
		 * which is case-sensitive, so "B.txt" comes before "a.txt"; compareTimeStampX sorts both
		 * listings with this so they walk in the same order.
		 */
		public int compare(File data1, File data2) {
			if (data1.isDirectory() && !data2.isDirectory()) return -1;

			if (!data1.isDirectory() && data2.isDirectory()) return 1;

			String n1 = data1.getName();
			String n2 = data2.getName();
			return n1.compareTo(n2);
		}
	}


	public char horizontal_tab = '\t';
	public char line_feed = '\n'; 				//	10
	/**
	 * The octal escapes give the control characters with code points 2 and 3.
	 */
	public char stx = '\002';
	public char etx = '\003';

	/**
	 * Holds the currently open result stream; openResultFile replaces it together with _pw, and
	 * the workers hand both to try-with-resources, so after a worker returns these fields still
	 * refer to closed objects.
	 */
	private FileOutputStream _fos;
	private PrintWriter _pw;
	/**
	 * Path of the most recent result file, set by initForOpenFile; most compare methods return it,
	 * and compRecursiveDirectory reads it to find the list file it just opened.
	 */
	private File new_compareFile;
	/**
	 * The counters are shared between workers and their callers: each worker resets them, and
	 * recursiveCompare, recursiveTimeCompare and the public directory methods read diffCount right
	 * after a worker returns to record that directory's count.
	 */
	private int diffCount;
	private int matchCount;
	private int deleteCount;
	private int insertCount;
	/**
	 * Set at the end of a full compareFileX run; true when at least one line was inserted or
	 * deleted.
	 */
	private boolean fileChanged = false;
	/**
	 * Name pattern taken from the last path handed to a directory worker; compRecursiveDirectory
	 * builds its file filters from it.
	 */
	private String wildcard;

	/**
	 * Upper limit on lines per compared file; compareFileX writes an error into the report instead
	 * of comparing when either file is larger.
	 */
	private int max_records = 128000;

	private boolean trimSpaces;
	private boolean trimTailSpaces;
	private boolean expandTabs;
	private boolean expPCC; //	Expand Print..CC flag
	private boolean recursive;
	/**
	 * Becomes true once a pair of files is actually compared; when a directory compare leaves no
	 * results, it decides between the "no matching file names" and "no differences" messages.
	 */
	private boolean fileNamesMatched;
	/**
	 * Recursion depth during a directory walk; empty entries are pruned only while it is above
	 * zero, so the top-level directory's entry is kept.
	 */
	private int nestLevel;
	private int globalCount;
	/**
	 * Relative path appended to tempBaseDir so reports mirror the layout of the compared tree;
	 * recomputed by makeTempBase for each directory.
	 */
	private String float_resultDir;
	/**
	 * Root of all reports; initialize resets it to Install.tempCompare, and each compareDirectory
	 * or compareTimeStamp call appends one more path component, so calling them again without
	 * initialize nests results one level deeper.
	 */
	private String tempBaseDir;
	private File my_compareDir;
	private String compareDir;
	private Shell _shell;

	/**
	 * Entry i of all six lists describes one directory: new directory, old directory, its result
	 * file (the same file in both file lists) and its count; entries are always added and removed
	 * across all six together, keeping the indices aligned.
	 */
	private ArrayList<File> newfileArray;    // array for results files
	private ArrayList<File> newdirArray;  //   array for results directories
	private ArrayList<Integer> newcountArray;  // array for diff counts
	private ArrayList<File> oldfileArray;    // array for results files
	private ArrayList<File> olddirArray;  //   array for results directories
	private ArrayList<Integer> oldcountArray;    //        array for old file counts
	/**
	 * One filter object shared by every MyFileNameFilter instance for wildcard matching.
	 */
	private WildCardFilter wildCardFilter  = new WildCardFilter();
	/**
	 * When set, compRecursiveDirectory's filters reject names longer than 8 characters before the
	 * extension, recursiveCompare skips subdirectories, and no selection dialog is shown.
	 */
	private boolean tempPdsFilter = false;    //      temp pds name filter flag
	/**
	 * Progress dialog of the current public compare; workers poll its stop flag and return early
	 * when the user stops the run.
	 */
	private TransferDialog _trDialog;


	//-------------------------------------------------------------
	/// CompareFileManager Constructors
	//-------------------------------------------------------------
	public CompareFileManager() {
		// initialize clears both trim flags, so the default of trimming trailing spaces must be
		// set after it.
		createLogger();
		initialize();
		trimSpaces = false;
		trimTailSpaces = true;
	}

	/**
	 * The expand flags are copied before initialize because it does not touch them, and the trim
	 * flags after, because it clears them. For any other argument type only an error is shown and
	 * initialize is skipped, leaving the lists and tempBaseDir null.
	 */
	public CompareFileManager(Object i_compareDialog) {
		createLogger();

		if (i_compareDialog instanceof FileCompareDialog) {
			FileCompareDialog compareDialog = (FileCompareDialog) i_compareDialog;
			expPCC = compareDialog.expPCC;
			expandTabs = compareDialog.expTab;
			initialize();
			trimSpaces = compareDialog.trimSpaces;
			trimTailSpaces = compareDialog.trimTailSpaces;
		} else {
			TroubleWidget.open(_shell, "CompareFileManager: Constructor error. Unidentified object");
		}
	}

	/**
	 * Creates only loggers that are still null, so calling it again keeps the existing ones; the
	 * output logger uses level 0 and the error logger level 5, both with GUI logging on.
	 */
	private void createLogger() {
		if (_outLog == null) {
			boolean useGuiLog = true;
			int logLevel = 0;
			_outLog = new Logger(useGuiLog, logLevel, _classStr);
		}

		if (_errLog == null) {
			boolean useGuiLog = true;
			int logLevel = 5;
			_errLog = new Logger(useGuiLog, logLevel, _classStr+"(Error)");
		}
	}

	/**
	 * Resets flags, counters and the six lists. It then deletes and recreates the temp compare
	 * directory, so every report from earlier runs is discarded.
	 */
	public void initialize() {
		trimSpaces = false;
		trimTailSpaces = false;
		recursive = false;
		fileNamesMatched = false;
		globalCount = 0;
		tempBaseDir = Install.tempCompare.toString();

		newfileArray = new ArrayList<File>(0);
		newdirArray = new ArrayList<File>(0);
		newcountArray = new ArrayList<Integer>(0);
		oldfileArray = new ArrayList<File>(0);
		olddirArray = new ArrayList<File>(0);
		oldcountArray = new ArrayList<Integer>(0);
		float_resultDir = "";
		compareDir = "";

		File temp_compareList = new File(tempBaseDir);
		// The whole tree is removed before mkdir so old reports cannot mix with new ones; mkdir
		// creates only this last directory level.
		if (temp_compareList.exists()) FileService.recursiveDeleteDirs(temp_compareList);

		temp_compareList.mkdir();
	}

	/*
	 * compareFile compare two files
	 * Note: There is a limit of max_records lines per compared file
	 */
	public File compareFile(Shell i_shell, String i_file1,
							String i_file2, boolean i_trimSpaces) {
		String prefixStr = "CompareFileManager::compareFile:: ";
		Guilog.out_println("CompareFileManager::compareFile:: ENTER");
		// The shell is kept for error dialogs raised later by the worker methods.
		_shell = i_shell;
		trimSpaces = i_trimSpaces;
		fileNamesMatched = false;
		// compareDir gets the Install.inputPathDrop path of the new file; makeTempBase later
		// receives the same file, so both paths have equal length, float_resultDir stays empty,
		// and the report lands directly in tempBaseDir.
		compareDir = Install.inputPathDrop(i_file1);

		try {
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, SWT.DIALOG_TRIM, "", 1);

			TreePath file1Path = new TreePath(i_file1, File.separator);
			TreePath file2Path = new TreePath(i_file2, File.separator);
			// Dropping the last node leaves the directory part of each path, which is all the
			// initial progress message shows.
			file1Path.removeLast();
			file2Path.removeLast();

			_trDialog.setInitStatusMsg("New Dir: " + getPathForProgress(file2Path.toString()) + System.lineSeparator() +
								   "Old Dir: " + getPathForProgress(file1Path.toString()));

			_trDialog.open("Compare Files");
			_trDialog.updateProgress("", "");
			// Holds the report file, or null when the compare failed, was refused or was stopped.
			new_compareFile = compareFileX(_shell, i_file1, i_file2);

		} finally {
			// Runs however the compare ended: a stop or an error beeps and waits for the user to
			// close the dialog, while success closes it with closeDialog(700).
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Compare stopped by user");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else if (_trDialog.getError()) {
				_trDialog.setFinished("Compare Error.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else {
				_trDialog.setFinished("Compare Complete.");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700);
			}
		}

		Guilog.out_println("CompareFileManager::compareFile:: EXIT");
		return new_compareFile;
	}

	/*****************************************************************
	 * 	Name:  compareFileX
	 *    	Compare two files
	 *    	Purpose to check if text files are updated.
	 * 	   mispaired lines are listed with their line numbers
	 */
	private File compareFileX(Shell shell, String i_file1, String i_file2) {
		String prefixStr = "::compareFileX:: ";
		_outLog.println("::compareFileX:: ENTER");
		// Set before any check, so every call counts as a matched pair of names even if the
		// compare later fails.
		fileNamesMatched = true;
		TreePath file1Path = new TreePath(i_file1, File.separator);
		TreePath file2Path = new TreePath(i_file2, File.separator);

		// The new file is the first argument and the old file the second; the progress text lists
		// them in that order.
		_trDialog.updateProgress("New File: " + file2Path.getLast() + System.lineSeparator() +
							 "Old File: " + file1Path.getLast(), "");

		// makeTempBase must come before openResultFile, because initForOpenFile creates only the
		// last directory level of the report path.
		makeTempBase(i_file1);

		boolean good_open = openResultFile(i_file1);
		// If the report cannot be opened, nothing is written and null goes back to the caller.
		if (!good_open) return null;

		// Try-with-resources closes the writer and the stream on every return inside the block,
		// including early returns after a stop request or an error.
		try (FileOutputStream resultStream = getFos(); //	use of resource closes resultStream object
			 PrintWriter resultWriter = _pw //	use of resource closes resultWriter object
		) {
			File f1 = new File(i_file1);  //	new file
			File f2 = new File(i_file2);  //	old file

			// When either path is not a regular file (missing, or a directory), a short failure
			// report is written and its path is returned instead of null.
			if (!f1.isFile() || !f2.isFile()) {
				_pw.println("!Compare failed: ");
				_pw.println(" ");
				_pw.println("New File= " + i_file1.toString());
				if (!f1.isFile()) _pw.println("(The file does not exist)");

				_pw.println(" ");
				_pw.println("OLd File= " + i_file2.toString());
				if (!f2.isFile()) _pw.println("(The file does not exist)");

				return new_compareFile;
			}

			///		Normal compare run
			diffCount = 0;
			// The counters are cleared for each file pair, so after the call they describe only
			// this pair.
			matchCount = 0;
			deleteCount = 0;
			insertCount = 0;

			///		check encoding of new_file and old_file
			LocalFilesCodeset localCodeset1 = new LocalFilesCodeset(shell, new File(i_file1));
			// Each file's encoding is detected separately and later passed to the loader for that
			// file.
			String encoding1 = localCodeset1.getFileCredentials().LCL_codeset_name;
			LocalFilesCodeset localCodeset2 = new LocalFilesCodeset(shell, new File(i_file2));
			String encoding2 = localCodeset2.getFileCredentials().LCL_codeset_name;

			//	Different encodings are only accepted when both are UTF-8 or CP1252
			if (!encoding1.equals(encoding2)) {
				// For example, UTF-8 against CP1252 continues and is marked in the report header,
				// while UTF-8 against any other name shows an error and returns null.
				if ((encoding1.equals("UTF-8") || encoding1.equals("CP1252")) && (encoding2.equals("UTF-8") || encoding2.equals("CP1252"))) {
					//	both are ASCII-based, OK to compare
				} else {
					TroubleWidget.open("CompareFileManager: Encoding of input files does not match.\n\nCompare may fail due to "
										+ "incompatible encoding.\n\nNew File (" + encoding1 + ")   "
										+ i_file1 + "\n\nOld File (" + encoding2 + ")   "
										+ i_file2 + "\n\nCompare cannot continue!");
					return null;
				}
			}

			///		the LCS (Longest common subsequence) compare is used
			ArrayList<String> changeArray = new ArrayList<String>(0);    //          input change record
			ArrayList<Integer> chglineArray = new ArrayList<Integer>(0);   //       input change line number
			ArrayList<String> chgmemoArray = new ArrayList<String>(0);    //        input change memo
			ArrayList<String> chgftypeArray = new ArrayList<String>(0);   //        input change file type

			///		read the files into string arrays
			HistoryFileManager historyManager = new HistoryFileManager();
			// One HistoryFileManager loads both files into line lists, applying the trim and
			// expand flags; the flags are set again before the second load.
			historyManager.expPCC = expPCC;

			boolean fix_separator = false;
			historyManager.expandTabs = expandTabs;
			ArrayList<String> newArray = historyManager.loadFileArrayList(shell, i_file1, trimSpaces, trimTailSpaces, fix_separator, encoding1);
			ArrayList<Integer> newArray_line = new ArrayList<Integer>(0);

			historyManager.expPCC = expPCC;
			historyManager.expandTabs = expandTabs;
			ArrayList<String> oldArray = historyManager.loadFileArrayList(shell, i_file2, trimSpaces, trimTailSpaces, fix_separator, encoding2);
			ArrayList<Integer> oldArray_line = new ArrayList<Integer>(0);

			// Start time for the run date in the header and for the duration at the end of the
			// report.
			long run_stamp = System.currentTimeMillis();
			String run_date = getCalendarDate(run_stamp);
			_pw.println("Compare run date: " + run_date);
			_pw.println("Comparing:");
			_pw.println("       Old File...lines=" + oldArray.size() + " " + i_file2);
			_pw.println("       New File...lines=" + newArray.size() + " " + i_file1);
			_pw.println("       Trim......spaces=" + trimSpaces);
			_pw.println("       Trim tail spaces=" + trimTailSpaces);
			_pw.println("       Expand Print..CC=" + expPCC);
			_pw.println("       Expand Tab..char=" + expandTabs);
			_pw.println(" ");

			_pw.println("       Old file encoding: " + encoding2);
			_pw.println("       New file encoding: " + encoding1);
			if (!encoding1.equals(encoding2)) {
				_pw.println(" ");
				_pw.println("*Note: Encoding of input files does not match.\nCompare may fail due to incompatible file encoding.");
			}

			_pw.println("----------------------------------------------------------");
			_pw.println(" ");

			//	This is the limit for maximum number of records
			DecimalFormat myFormatter = new DecimalFormat("#,###,###,###");
			// The grouping pattern shows sizes with separators, for example 130000 as "130,000" in
			// a US locale.
			String e_size1 = myFormatter.format(newArray.size());
			String e_size2 = myFormatter.format(max_records);
			// The header is written before this check, so an oversized file still gives a report
			// holding the header and the error text.
			if (newArray.size() > max_records) {
				_pw.println("CompareFileManager: *error*");
				_pw.println(" ");
				_pw.println("        " + i_file1);
				_pw.println(" ");
				_pw.println("        New file size of " + e_size1 + " exceeds maximum of " + e_size2 + " records.");
				_pw.println(" ");
				_pw.println("        Compare ignored.");
				return new_compareFile;
			}

			e_size1 = myFormatter.format(oldArray.size());
			if (oldArray.size() > max_records) {
				_pw.println("CompareFileManager: *error*");
				_pw.println(" ");
				_pw.println("        " + i_file2);
				_pw.println(" ");
				_pw.println("        Old file size of " + e_size1 + " exceeds maximum of " + e_size2 + " records.");
				_pw.println(" ");
				_pw.println("        Compare ignored.");
				return new_compareFile;
			}

			char lcstype;
			lcstype = 's';

			if (lcstype == 's') {
				try {
					// Both line lists and the report path go to LongestCommonSubseqString.find,
					// and its return value becomes the matched-line count; if it runs out of
					// memory, the error is shown and null is returned.
					matchCount = LongestCommonSubseqString.find(newArray, oldArray, new_compareFile.toString());
				} catch (OutOfMemoryError ex) {
					String msg = "::compareFileX:: Out of Memory Exception: " + ex.getMessage();
					Guilog.err_println(msg);
					Guilog.err_println(StackTrace.toString(ex));
					TroubleWidget.open(msg);
					return null;
				}
			}

			int j1 = 0;
			// Each line-number list holds the zero-based index of its entry; indexes are printed
			// as index + 1 further down.
			for (int i = 0; i < newArray.size(); i++) newArray_line.add(i);
			j1 = 0;

			for (int i = 0; i < oldArray.size(); i++) oldArray_line.add(i);

			// Every old entry still non-null after the find call is recorded as a deletion and
			// every such new entry as an insertion, each with its zero-based index; diffCount is
			// their sum.
			for (j1 = 0; j1 < oldArray.size(); j1++) {
				if (_trDialog.getStopFlag()) return null;

				if (oldArray.get(j1) != null) {
					changeArray.add(oldArray.get(j1));
					chglineArray.add(oldArray_line.get(j1));
					chgmemoArray.add("Del");
					chgftypeArray.add("Old");
					diffCount++;
					deleteCount++;
				}
			}

			for (j1 = 0; j1 < newArray.size(); j1= j1+1) {
				if (_trDialog.getStopFlag()) return null;

				if (newArray.get(j1) != null) {
					changeArray.add(newArray.get(j1));
					chglineArray.add(newArray_line.get(j1));
					chgmemoArray.add("Ins");
					chgftypeArray.add("New");
					diffCount++;                  //  total insert-delete
					insertCount++;
				}
			}

			///	sort the changes by line number
			bubbleSort(changeArray, chglineArray, chgmemoArray, chgftypeArray);

			/*
		 	*  print the mispaired results if any
		 	*/

			int last_line = 1;
			// The sorted changes are printed in file order, with each line label padded to fifteen
			// columns.
			String pline = "";
			String pspaces = "               "; //  15
			last_line = 1;
			for (int i = 0; i < changeArray.size(); i++) {
				if (_trDialog.getStopFlag()) return null;

				// last_line holds the previous index + 1, so "---" marks a gap of two or more
				// untouched lines: previous index 3 gives last_line 4, and a next index of 6 gives
				// 6 - 4 = 2, which prints "---", while 5 gives 1, which does not; the first change
				// prints "---" only when its index is at least 3.
				if ((chglineArray.get(i) - last_line) > 1) {
					_pw.println("---");
				}
				last_line = chglineArray.get(i) + 1;      //  added 1 to last_line
				pline = "Line=" + last_line;
				// Pads the label to fifteen characters: "Line=12" is seven characters long, so
				// eight spaces are added.
				pline = pline +pspaces.substring(0, pspaces.length() - pline.length());
				_pw.println(chgmemoArray.get(i) + " " + chgftypeArray.get(i) + ": " + pline + changeArray.get(i));
			}

			_pw.println(" ");
			_pw.println("Total number of matched lines: " + matchCount);
			_pw.println("Total number of insert  lines: " + insertCount);
			_pw.println("Total number of deleted lines: " + deleteCount);
			_pw.println(" ");
			// Any insertion or deletion marks the file as changed for isFileChanged.
			fileChanged = (insertCount == 0 && deleteCount == 0) ? false : true;

			///		end of compare run, print the time information (elapsed time)
			long run_endstamp = System.currentTimeMillis();
			// End time for the footer and for the duration.
			String runend_date = getCalendarDate(run_endstamp);
			_pw.println("End of file compare: " + runend_date);

			long millis = run_endstamp - run_stamp;
			// Splits elapsed milliseconds into parts: 3723004 ms gives hour 1, minute 2, second 3,
			// and after subtracting those, millis 4, printed as "01:02:03:004"; hours wrap at 24.
			long second = (millis / 1000) % 60;
			long minute = (millis / (1000 * 60)) % 60;
			long hour = (millis / (1000 * 60 * 60)) % 24;

			millis = millis - ((second * 1000) + (minute * 60 * 1000) + (hour * 60 * 60 * 1000));

			_pw.println(" ");
			String time = String.format("%02d:%02d:%02d:%03d", hour, minute, second, millis);
			_pw.println("-------- hh.mm.ss.mills");
			_pw.println("Duration " + time);
			_pw.println(" ");
			_pw.println(" ****************  <end of compare run> ****************");
		} catch (IOException ex) {
			String msg = "::compareFileX:: IOException: " + ex.getMessage();
			// The error goes to the error log and a dialog, and null tells the caller no report is
			// available.
			_errLog.println(msg);
			TroubleWidget.open(_shell, msg);
			return null;
		}

		_outLog.println("::compareFileX:: EXIT");
		return new_compareFile;
	}

	///*******************************************************************
	/// 	compareDirectory
	/// 	  for i_dir1 and i_dir2
	/// 		for each matching files i_dir1.i_fname  i_dir2.i_fname  run compare
	///							   matched lines
	///							   mispaired lines (added, deleted) numbered
	///*******************************************************************
	/**
	 * compareDirectory
	 * @param i_shell
	 * @param i_newdir
	 * @param i_olddir
	 * @param i_trimSpaces
	 * @return compareResult
	 */
	public File compareDirectory(Shell i_shell, String i_newdir,
								 String i_olddir, boolean i_trimSpaces) {
		String prefixStr = "CompareFileManager::compareDirectory:: ";
		// Two equal paths are refused before any dialog opens.
		_outLog.println("CompareFileManager::compareDirectory:: ENTER");
		if (i_newdir.equals(i_olddir)) {
			TroubleWidget.open(i_shell, "CompareFileManager: " +
									"New directory and old directory are equal, compare ignored.");
			return null;
		}

		try {
			// The dialog is created first inside the try, so the finally block can report the
			// outcome of any later step.
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, SWT.DIALOG_TRIM, "", 1);
			_trDialog.setInitStatusMsg("New Dir: " + getPathForProgress(i_newdir) + System.lineSeparator() +
								   "Old Dir: " + getPathForProgress(i_olddir));

			_trDialog.open("Compare Directories");
			_trDialog.updateProgress("", "");

			// compareDir is the new directory's path, and tempBaseDir gets that directory's name
			// appended, so reports for this run sit under their own folder.
			trimSpaces = i_trimSpaces;
			fileNamesMatched = false;
			compareDir = Install.inputPathDrop(i_newdir);
			tempBaseDir = tempBaseDir + File.separator + Install.inputfileName(compareDir);

			String new_file = Install.inputfileName(i_newdir);
			String old_file = Install.inputfileName(i_olddir);
			// Replacing '*' with a space changes a name only when it holds a wildcard, so
			// comparing before and after tests for one.
			String my_newfile = new_file.replace('*', ' ');
			String my_oldfile = old_file.replace('*', ' ');

			//	test the new file name and old file names for no wildcard
			if (my_newfile.equals(new_file) && my_oldfile.equals(old_file)) {
				///	compare is one file to one file compare
				new_compareFile = compareFileX(i_shell, i_newdir, i_olddir);
				// With no '*' in either name, this is a plain compare of one file against one
				// file.
				return new_compareFile;
			} else if (my_newfile.equals(new_file) && !my_oldfile.equals(old_file)) {
				///	single file compare, (i.e. no recursive).  Filename is the same for both input files.
				old_file = new_file;
				i_olddir = Install.inputPathDrop(i_olddir) + File.separator + old_file;
				new_compareFile = compareFileX(i_shell, i_newdir, i_olddir);
				return new_compareFile;
			}

			///	new recursive compare
			nestLevel = 0;
			// Subdirectories are walked first, then the top directory itself is compared; the
			// second call's result replaces the first.
			new_compareFile = recursiveCompare(i_shell, i_newdir, i_olddir);
			File new_dir = new File(Install.inputPathDrop(i_newdir));
			File old_dir = new File(Install.inputPathDrop(i_olddir));
			new_compareFile = compRecursiveDirectory(i_shell, i_newdir, i_olddir);

			// The top directory's entry is appended last, with the count left by
			// compRecursiveDirectory.
			newdirArray.add(new_dir);
			newfileArray.add(new_compareFile);
			newcountArray.add(diffCount);

			olddirArray.add(old_dir);
			oldfileArray.add(new_compareFile);
			oldcountArray.add(diffCount);
			globalCount = globalCount + diffCount;

			// Empty folders are removed from the whole temp tree; if that removes tempBaseDir, the
			// run produced no reports.
			purgeEmptyDirs(Install.tempCompare);
			File newTempBase = new File(tempBaseDir);

			if (!newTempBase.exists()) {
				// fileNamesMatched tells apart "no common names" from "common names but nothing
				// differed".
				if(!fileNamesMatched) {
					TroubleWidget.open(i_shell, "CompareFileManager: There are no matching file names to compare.");
				} else {
					TroubleWidget.open(i_shell, "CompareFileManager: There are no differences found.");
				}

				return null;
			}
		} finally {
			// Reports the outcome the same way as compareFile, but only if the dialog was created.
			if (_trDialog != null) {
				if (_trDialog.getStopFlag()) {
					_trDialog.setFinished("Compare stopped by user");
					_trDialog.beepDisplay();
					_trDialog.enableClose(true);
					_trDialog.waitUntilClosed();
				} else if (_trDialog.getError()) {
					_trDialog.setFinished("Compare Error.");
					_trDialog.beepDisplay();
					_trDialog.enableClose(true);
					_trDialog.waitUntilClosed();
				} else {
					_trDialog.setFinished("Compare Complete.");
					_trDialog.enableClose(true);
					_trDialog.closeDialog(700);
				}
			}
		}

		// Empty subfolders are removed before the report root is returned.
		FileService.recursiveDeleteEmptyDirs(new File(tempBaseDir));
		_outLog.println("CompareFileManager::compareDirectory:: EXIT");
		return new File(tempBaseDir);
	}

	/**
	 * recursiveCompare
	 * @param i_newdir
	 * @param i_olddir
	 * @return
	 */
	private File recursiveCompare(Shell shell, String i_newdir, String i_olddir) {
		String prefixStr = "CompareFileManager::recursiveCompare:: ";
		Guilog.out_println("CompareFileManager::recursiveCompare:: ENTER");
		File my_resultTemp;
		// The name part of the path is the pattern passed down to each subdirectory's compare.
		String new_file = Install.inputfileName(i_newdir);
		File new_dir = new File(Install.inputPathDrop(i_newdir));
		File old_dir = new File(Install.inputPathDrop(i_olddir));
		wildcard = new_file;
		my_resultTemp = null;

		// A stop request returns null at once without touching the lists.
		if (_trDialog.getStopFlag()) return my_resultTemp;

		int my_matchCount = 0;
		if (new_dir.exists()) {
			File[] files = new_dir.listFiles();
			if (files == null) return my_resultTemp;

			for (int i = 0; i < files.length; i++) {
				if (_trDialog.getStopFlag()) break;

				// The temp compare directory is skipped so reports are never compared against
				// themselves, and with tempPdsFilter set no subdirectory is entered.
				if (files[i].isDirectory() && !files[i].toString().equals(Install.tempCompare.toString()) && !tempPdsFilter) {
					nestLevel++;
					recursive = true;
					String temp_newdir = Install.inputfileName(files[i].toString());
					// The pattern is appended to each subdirectory path, because
					// compRecursiveDirectory splits its argument into a directory and a name
					// pattern.
					String rtemp_newdir = new_dir + File.separator + temp_newdir + File.separator + new_file;
					String rtemp_olddir = old_dir + File.separator + temp_newdir + File.separator + new_file;
					my_resultTemp = compRecursiveDirectory(shell, rtemp_newdir, rtemp_olddir);
					// diffCount here is whatever compRecursiveDirectory left: the last
					// compareFileX count when pairs were compared, or else the number of paired
					// names.
					my_matchCount = diffCount;

					newdirArray.add(files[i]);
					newfileArray.add(my_resultTemp);
					newcountArray.add(my_matchCount);

					olddirArray.add(new File(old_dir + File.separator + temp_newdir));
					oldfileArray.add(my_resultTemp);
					oldcountArray.add(my_matchCount);
					globalCount = globalCount + matchCount;
					// Recurses after recording this subdirectory, so parents precede children in
					// the lists.
					recursiveCompare(shell, rtemp_newdir, rtemp_olddir);
				}
			}
		}

		///	When nested, drop the last entry if its directory has no differences
		int lastLevel = newdirArray.size();
		// Only the most recently added entry is checked. In a nested call nestLevel is above zero,
		// so an entry with count 0 has its result file deleted and is removed from all six lists;
		// trace: top call at 0, one subdirectory raises it to 1, the child prunes at 1 and lowers
		// it back to 0, so the top call never prunes.
		if (lastLevel > 0) {
			lastLevel--;
			String myDir = newdirArray.get(lastLevel).toString();
			String exit_temp = null;

			if (newfileArray.get(lastLevel) != null) exit_temp = newfileArray.get(lastLevel).toString();

			int exit_count = newcountArray.get(lastLevel);

			if (nestLevel > 0 && exit_count == 0) {
				if (newfileArray.get(lastLevel) != null) deleteFile(newfileArray.get(lastLevel));

				newdirArray.remove(lastLevel);
				newfileArray.remove(lastLevel);
				newcountArray.remove(lastLevel);
				olddirArray.remove(lastLevel);
				oldfileArray.remove(lastLevel);
				oldcountArray.remove(lastLevel);
			}
		}

		// Balances the parent's increment; the top-level call ends at -1, which compareDirectory
		// resets before the next walk.
		nestLevel--;
		Guilog.out_println("CompareFileManager::recursiveCompare:: EXIT");
		return my_resultTemp;
	}

	/**
	 * 	compRecursiveDirectory
	 * 	  for i_dir1 and i_dir2
	 * 		for each matching files i_dir1.i_fname  i_dir2.i_fname  run compare
	 *							   matched lines
	 *							   mispaired lines (added, deleted) numbered
	 *
	 * Compare file names to see if in file1 and not in file2
	 * or in file2 and not in file1  check wildcards
	 * creates #compareList.txt and #compareNofiles.txt for compare results
	 */
	private File compRecursiveDirectory(Shell shell, String i_newdir, String i_olddir) {
		String prefixStr = "CompareFileManager::compRecursiveDirectory:: ";
		Guilog.out_println("CompareFileManager::compRecursiveDirectory:: ENTER");
		// Both paths are split into a directory and a name pattern, and only the new path's
		// pattern is used for both listings.
		String new_file = Install.inputfileName(i_newdir);
		String old_file = Install.inputfileName(i_olddir);
		File new_dir = new File(Install.inputPathDrop(i_newdir));
		File old_dir = new File(Install.inputPathDrop(i_olddir));
		wildcard = new_file;

		FileCompare fileCompare = new FileCompare();
		// Both filters share the current wildcard and tempPdsFilter value, so both listings are
		// filtered the same way.
		MyFileNameFilter new_filter = this.new MyFileNameFilter(wildcard, isTempPdsFilter());
		File[] new_files = new_dir.listFiles(new_filter);

		MyFileNameFilter old_filter = this.new MyFileNameFilter(wildcard, isTempPdsFilter());
		File[] old_files = old_dir.listFiles(old_filter);

		// diffCount first counts names found in both directories.
		diffCount = 0;
		int totalDiffCount = 0;
		int totalMatchCount = 0;
		// Creates the result folder mirroring this directory before the list file is opened in it.
		makeTempBase(i_newdir);

		File resultTemp = new File(tempBaseDir + float_resultDir);
		Install.createPath(resultTemp);

		//	file list filename is "#compareList"
		boolean good_open = openResultFile("#compareList");
		// openResultFile adds ".txt", so the list of paired names becomes "#compareList.txt" in
		// the result folder.
		if (!good_open) return null;

		String compare_dirList = new_compareFile.toString();
		// The unpaired-names report is written next to the list file.
		String dirlist_file = Install.inputPathDrop(compare_dirList) + File.separator + "#compareNofiles.txt";
		File copyto_compareFile = new File(dirlist_file);

		try (FileOutputStream resultStream = getFos(); //	use of resource closes resultStream object
			 PrintWriter resultWriter = _pw //	use of resource closes resultWriter object
		) {

			//	create the #compareNofiles.txt file
			try (CompareOutputStream copyStream = new CompareOutputStream(copyto_compareFile);
				 PrintWriter copyWriter = new PrintWriter(copyStream, true)
			) {
				// copyPrinter writes the unpaired names, while _pw writes the paired names that
				// will be compared.
				PrintWriter copyPrinter = copyWriter;
				int diffCountX = 0;
				boolean first_nomatch = true;

				if (new_files != null) {
					//		new files that are not in the older directory
					for (int j1 = 0; j1 < new_files.length; j1++) {
						// A name present in both directories goes into the list with its new time
						// stamp; otherwise it goes into the unpaired report, preceded by a header
						// written only for the first unpaired entry.
						if (new_files[j1].isFile()) {
							String new_temp = Install.inputfileName(new_files[j1].toString());
							File old_tempFile = new File(old_dir + File.separator + new_temp);
							if (old_tempFile.exists()) {
								long new_stamp = new_files[j1].lastModified();
								String new_date = getCalendarDate(new_stamp);
								_pw.println(resizeText(new_temp) + " " + new_date);
								diffCount++;
							} else {
								long new_stamp = new_files[j1].lastModified();
								String new_date = getCalendarDate(new_stamp);

								if (first_nomatch) {
									long run_stamp = System.currentTimeMillis();
									String run_date = getCalendarDate(run_stamp);

									copyPrinter.println("Compare run date: " + run_date);
									copyPrinter.println("   New Directory: " + new_dir);
									copyPrinter.println("   Old Directory: " + old_dir);
									copyPrinter.println("\n ");
								}

								first_nomatch = false;
								// resizeText2 pads with dots to 24 characters so the dates line
								// up.
								copyPrinter.println("   " + resizeText2(new_temp) + " " + new_date + " *New file is not in old directory");
								diffCountX++;
							}
						}
					}
				}

				if (diffCountX != 0) copyPrinter.println("\n  ");

				if (old_files != null) {
					///		old files that are not in the newer directory
					for (int j1 = 0; j1 < old_files.length; j1++) {
						// Old files are only checked for absence from the new directory; files
						// present in both were already listed.
						if (old_files[j1].isFile()) {
							String new_temp = Install.inputfileName(old_files[j1].toString());
							File new_tempFile = new File(new_dir + File.separator + new_temp);
							if (!new_tempFile.exists()) {
								long new_stamp = old_files[j1].lastModified();
								String new_date = getCalendarDate(new_stamp);

								if (first_nomatch) {
									///		new compare run
									long run_stamp = System.currentTimeMillis();
									String run_date = getCalendarDate(run_stamp);

									copyPrinter.println("Compare run date: " + run_date);
									copyPrinter.println("   New Directory: " + new_dir);
									copyPrinter.println("   Old Directory: " + old_dir);
									copyPrinter.println(" ");
								}

								first_nomatch = false;
								copyPrinter.println("   " + resizeText2(new_temp) + " " + new_date + " *Old file is not in new directory");
								diffCountX++;
							}
						}
					}
				}

				// Both writers are closed early so checkError covers every write, and so the list
				// can be read back below.
				copyPrinter.close();

				if (copyPrinter.checkError()) throw new IOException("PrintWriter IO error (" + copyto_compareFile + ")");

				// An empty unpaired report is deleted.
				if (diffCountX == 0) deleteFile(copyto_compareFile);

				_pw.close();

				if (_pw.checkError()) throw new IOException("PrintWriter IO error (" + new_compareFile + ")");

				// With no paired names, the list is deleted, and if nothing was unpaired either,
				// the result folder too; the returned path then names the deleted list file.
				if (diffCount == 0) {
					deleteFile(new_compareFile);

					if (diffCountX == 0) {
						File temp_folder = new File(Install.inputPathDrop(compare_dirList));
						deleteFile(temp_folder);
					}

					return new_compareFile;
				}

				if (diffCount > 0) {
					///		input states and flags for the selection dialog
					boolean update = true;
					// These flags set the initial state of the selection dialog.
					boolean verify = true;
					boolean archive = false;
					boolean myCancel = true;

					// The selection dialog only appears in a non-recursive run without the temp
					// pds filter; otherwise myCancel stays true and every listed pair is compared.
					if (!recursive && !tempPdsFilter) {
						ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, "Selection Filter Dialog");
						myCancel = selectionDialog.openAddOff(compare_dirList);
					}

					if (myCancel) {
						HistoryFileManager historyManager = new HistoryFileManager();
						historyManager.expPCC = false;
						// The closed list file is read back line by line.
						String[] dir_array = historyManager.loadFileStringArray(shell, compare_dirList, false, false);

						for (int j2 = 0; j2 < dir_array.length; j2++) {
							if (_trDialog.getStopFlag()) break;

							// get the filename and add the new directory and old directory
							// Each list line is the file name padded by resizeText, a space and a
							// two-word date, so everything before the date, less padding, is the name.
							String list_line = dir_array[j2];
							int name_end = list_line.lastIndexOf(' ', list_line.lastIndexOf(' ') - 1);
							// Searching from the end keeps spaces inside a name, and the regex
							// removes only the padding spaces that follow it.
							String temp_file = list_line.substring(0, name_end).replaceAll(" +$", "");
							String new_tempDir = new_dir + File.separator + temp_file;
							String old_tempDir = old_dir + File.separator + temp_file;

							if (new File(old_tempDir).exists() && new File(new_tempDir).exists()) {
								//	the file exists in both directories
								new_compareFile = compareFileX(shell, new_tempDir, old_tempDir);
								// Each compareFileX call overwrites diffCount and matchCount, so
								// totals are built here; once the loop ends, diffCount holds the
								// last file's count.
								totalDiffCount = totalDiffCount + diffCount;
								totalMatchCount = totalMatchCount + matchCount;

								// A pair with no differences leaves no report behind.
								if (diffCount == 0) deleteFile(new_compareFile);
							}
						}

						// Returns the result folder when at least one pair differed; otherwise it
						// deletes the list and the last report and returns null.
						if (dir_array.length > 0) {
							if (totalDiffCount > 0) {
								return new File(Install.inputPathDrop(compare_dirList));
							} else {
								///	delete the compare file list
								File compare_dirListx = new File(compare_dirList);
								deleteFile(compare_dirListx);
								deleteFile(new_compareFile);
								return null;
							}
						}
					}
				}
			}
		} catch (IOException ex) {
			String msg = "CompareFileManager::compRecursiveDirectory:: IOException: " + ex.getMessage();
			_errLog.println(msg);
			TroubleWidget.open(_shell, msg);
			return null;
		}

		Guilog.out_println("CompareFileManager::compRecursiveDirectory:: EXIT");
		// Reached when the dialog returned false or the list file was empty.
		return null;
	}

	/**
	 * 	compareTimeStamp
	 * 	  for i_dir1 and i_dir2
	 * 		for each matching file name compare the time stamps
	 *
	 * 	Creates a result file per directory listing the time stamp discrepancies
	 * 	and the files missing from the old or new directory
	 *
	 **/
	public File compareTimeStamp(Shell i_shell, String i_newdir, String i_olddir) {
		// Same guard as compareDirectory: equal paths are refused.
		if (i_newdir.equals(i_olddir)) {
			TroubleWidget.open(i_shell, "CompareFileManager: New directory and old directory are equal, compare ignored.");
			return null;
		}

		try {
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, SWT.DIALOG_TRIM, "", 1);
			_trDialog.setInitStatusMsg("New Dir: " + getPathForProgress(i_newdir) + System.lineSeparator() +
								   "Old Dir: " + getPathForProgress(i_olddir));

			_trDialog.open("Compare Time Stamp");
			_trDialog.updateProgress("", "");

			String new_file = Install.inputfileName(i_newdir);
			// Both paths are reduced with Install.inputPathDrop, and the name checks below then
			// look at the last component of the reduced new path.
			i_newdir = Install.inputPathDrop(i_newdir);
			i_olddir = Install.inputPathDrop(i_olddir);

			fileNamesMatched = false;
			new_file = Install.inputfileName(i_newdir);
			String old_file = Install.inputfileName(i_olddir);
			String my_newfile = new_file.replace('*', ' ');
			String my_oldfile = old_file.replace('*', ' ');
			// Defaults to matching everything unless the new name holds a '*'.
			wildcard = "*.*";

			if (!my_newfile.equals(new_file)) {
				i_newdir = Install.inputPathDrop(i_newdir);
				wildcard = new_file;
			}
			if (!my_oldfile.equals(old_file)) i_olddir = Install.inputPathDrop(i_olddir);

			File new_Dir = new File(i_newdir);
			// Missing directories are reported before any temp folder is created.
			if (!new_Dir.exists()) {
				TroubleWidget.open(i_shell, "CompareFileManager: New directory does not exist: \n" + i_newdir);
				return null;
			}

			File old_Dir = new File(i_olddir);
			if (!old_Dir.exists()) {
				TroubleWidget.open(i_shell, "CompareFileManager: Old directory does not exist: \n" + i_olddir);
				return null;
			}

			compareDir = Install.inputPathDrop(i_newdir);
			// Like compareDirectory, tempBaseDir gains the new directory's name, and that folder
			// is created here.
			tempBaseDir = tempBaseDir + File.separator + Install.inputfileName(compareDir);
			File temp_compareList = new File(tempBaseDir);
			temp_compareList.mkdir();

			///	compare new_dir to old_dir  (new_files and old_files)
			nestLevel = 0;
			// Subdirectories are compared first, then the top directory, whose result replaces
			// new_compareFile.
			new_compareFile = recursiveTimeCompare(i_shell, i_newdir, i_olddir);
			File new_dir = new File(Install.inputPathDrop(i_newdir));
			File old_dir = new File(Install.inputPathDrop(i_olddir));
			new_compareFile = compareTimeStampX(i_shell, i_newdir, i_olddir);

			// The top directory's entry is recorded with the counts left by compareTimeStampX.
			newdirArray.add(new_dir);
			newfileArray.add(new_compareFile);
			newcountArray.add(diffCount);
			olddirArray.add(old_dir);
			oldfileArray.add(new_compareFile);
			oldcountArray.add(diffCount);
			globalCount = globalCount + diffCount;

			File newTempBase = new File(tempBaseDir);
			// No tempBaseDir at this point means nothing was written for this run.
			if (!newTempBase.exists()) {
				if(!fileNamesMatched) {
					TroubleWidget.open(i_shell, "CompareFileManager: There are no matching file names to compare.");
				} else {
					TroubleWidget.open(i_shell, "CompareFileManager: There are no differences found.");
				}

				return null;
			}
		} finally {
			// Reports the outcome in the dialog, as the other public methods do.
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Compare stopped by user");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else if (_trDialog.getError()) {
				_trDialog.setFinished("Compare Error.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else {
				_trDialog.setFinished("Compare Complete.");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700);
			}
		}

		FileService.recursiveDeleteEmptyDirs(new File(tempBaseDir));
		return new File(tempBaseDir);
	}

	/**
	 * recursiveTimeCompare
	 * @param i_newdir
	 * @param i_olddir
	 * @return
	 */
	public File recursiveTimeCompare(Shell shell, String i_newdir, String i_olddir) {
		// Unlike recursiveCompare, these paths carry no name pattern, since compareTimeStampX
		// lists every entry.
		File new_dir = new File(i_newdir);
		File old_dir = new File(i_olddir);
		File my_resultTemp = null;

		int my_matchCount;
		if (_trDialog.getStopFlag()) return my_resultTemp;

		my_matchCount = 0;
		if (new_dir.exists()) {
			File[] files = new_dir.listFiles();
			if (files == null) return my_resultTemp;

			for (int i = 0; i < files.length; i++) {
				if (_trDialog.getStopFlag()) break;

				String temp = files[i].toString();
				// Only the temp compare directory is skipped; tempPdsFilter plays no part in the
				// time-stamp walk.
				if (files[i].isDirectory() && !temp.equals(Install.tempCompare.toString())) {
					nestLevel++;
					recursive = true;
					String temp_newdir = Install.inputfileName(files[i].toString());
					String rtemp_newdir = new_dir + File.separator + temp_newdir;
					String rtemp_olddir = old_dir + File.separator + temp_newdir;
					my_resultTemp = compareTimeStampX(shell, rtemp_newdir, rtemp_olddir);
					// diffCount here is the number of stamp mismatches compareTimeStampX found in
					// this subdirectory.
					my_matchCount = diffCount;

					newdirArray.add(files[i]);
					newfileArray.add(my_resultTemp);
					newcountArray.add(my_matchCount);

					olddirArray.add(new File(rtemp_olddir));
					oldfileArray.add(my_resultTemp);
					oldcountArray.add(my_matchCount);
					globalCount = globalCount + matchCount;

					// Recursion follows the recording, so parent entries precede child entries.
					recursiveTimeCompare(shell, rtemp_newdir, rtemp_olddir);
				}
			}
		}

		///	When nested, drop the last entry if its directory has no differences
		int lastLevel = newdirArray.size();
		// Same pruning as recursiveCompare: in nested calls the newest entry is removed, and its
		// report deleted, when its count is zero.
		if (lastLevel > 0) {
			lastLevel--;
			String myDir = newdirArray.get(lastLevel).toString();
			String exit_temp = null;

			if (newfileArray.get(lastLevel) != null) exit_temp = newfileArray.get(lastLevel).toString();

			int exit_count = newcountArray.get(lastLevel);

			if (nestLevel > 0 && exit_count == 0) {
				if (newfileArray.get(lastLevel) != null) deleteFile(newfileArray.get(lastLevel));

				newdirArray.remove(lastLevel);
				newfileArray.remove(lastLevel);
				newcountArray.remove(lastLevel);
				olddirArray.remove(lastLevel);
				oldfileArray.remove(lastLevel);
				oldcountArray.remove(lastLevel);
			}
		}

		// Balances the increment made by the parent call.
		nestLevel--;
		return my_resultTemp;
	}

	/*****************************************************************
	 * 	compareTimeStampX
	 *    	Purpose to check if files in two directories match
	 */
	private File compareTimeStampX(Shell shell, String i_file1, String i_file2) {
		String prefixStr = "::compareTimeStampX:: ";
		// The first argument is the new directory and the second the old one; both listings
		// include subdirectories as well as files.
		File f1 = new File(i_file1);  //	new directory
		File f2 = new File(i_file2);  //	old directory
		File[] new_files = f1.listFiles();
		// If either directory cannot be listed, nothing is written and null is returned.
		if (new_files == null) return null;

		File[] old_files = f2.listFiles();
		if (old_files == null) return null;

		FileCompare fileCompare = new FileCompare();
		// Both listings are sorted so the report lists entries in directory-first, name order.
		Arrays.sort(new_files, fileCompare);
		Arrays.sort(old_files, fileCompare);

		makeTempBase(i_file1);    //  creates temp base directory

		File resultTemp = new File(tempBaseDir + float_resultDir);
		// The report is named after the new directory's last component plus ".txt".
		boolean good_open = openResultFile(i_file1);
		if (!good_open) return null;

		try (FileOutputStream resultStream = getFos(); //	use of resource closes resultStream object
			 PrintWriter resultWriter = _pw //	use of resource closes resultWriter object
		) {
			_trDialog.updateStatus("New Dir: " + getPathForProgress(f1.getPath()) + System.lineSeparator() +
							   "Old Dir: " + getPathForProgress(f2.getPath()));
			// Stamps are read once up front and stay aligned with the sorted arrays by index.
			long[] new_stamps = new long[new_files.length];
			long[] old_stamps = new long[old_files.length];

			for (int j1 = 0; j1 < new_files.length; j1++) new_stamps[j1] = new_files[j1].lastModified();

			for (int j1 = 0; j1 < old_files.length; j1++) old_stamps[j1] = old_files[j1].lastModified();

			long run_stamp = System.currentTimeMillis();
			String run_date = getCalendarDate(run_stamp);
			_pw.println("Compare run date: " + run_date);
			_pw.println("Comparing files on time stamp:");
			_pw.println("          Old directory, files=" + old_files.length + " old Path=" + f2);
			_pw.println("          New directory, files=" + new_files.length + " new Path=" + f1);
			_pw.println(" ");

			// Counts are reset per directory pair, so callers see this directory's totals.
			diffCount = 0;
			matchCount = 0;

			///		find mismatched stamps
			for (int j1 = 0; j1 < new_files.length; j1++) {
				// Each new entry looks for an old entry whose name matches ignoring case.
				if (_trDialog.getStopFlag()) break;

				String new_stamp = getCalendarDate(new_stamps[j1]);
				String file_name = Install.inputfileName(new_files[j1].toString());

				for (int j2 = 0; j2 < old_files.length; j2++) {
					if (old_files[j2] != null) {
						String old_name = Install.inputfileName(old_files[j2].toString());
						if (file_name.equalsIgnoreCase(old_name)) {
							_trDialog.updateProgress("New File: " + new_files[j1].getName() + System.lineSeparator() +
												 "Old File: " + old_files[j2].getName(), "");
							fileNamesMatched = true;
							String old_stamp = getCalendarDate(old_stamps[j2]);
							// Stamps are compared as formatted text, so times within the same
							// second count as a match, while a one-second difference counts as a
							// mismatch.
							if (!old_stamp.equals(new_stamp)) {
								diffCount++;
								_pw.println("Mismatch: " + resizeText(file_name) + "  Old: " + old_stamp + "  New: " + new_stamp);
								_pw.println(" ");
							} else {
								matchCount++;
							}

							// Nulling both paired entries keeps them out of the unpaired lists and
							// stops an old entry from being paired twice.
							new_files[j1] = null;
							old_files[j2] = null;

							// Setting j2 to the length ends the inner loop after the first match.
							j2 = old_files.length;
						}
					}
				}
			}

			_pw.println(" ");
			_pw.println("Total number of matched files: " + matchCount);
			_pw.println("Total number of changed files: " + diffCount);

			int new_tempCount = 0;
			_pw.println(" ");
			_pw.println("Unpaired files in New Directory:");
			// Entries still non-null here had no partner in the other directory.
			for (int j1 = 0; j1 < new_files.length; j1++) {
				if (new_files[j1] != null) {
					String new_stamp = getCalendarDate(new_stamps[j1]);
					String file_name = Install.inputfileName(new_files[j1].toString());
					_pw.println("      " + resizeText(file_name) + " " + new_stamp);
					new_tempCount++;
				}
			}

			_pw.println(" ");
			_pw.println("Total unpaired files in New Directory: " + new_tempCount);

			int old_tempCount = 0;
			_pw.println(" ");
			_pw.println("Unpaired files in Old Directory:");
			for (int j1 = 0; j1 < old_files.length; j1++) {
				if (old_files[j1] != null) {
					String old_stamp = getCalendarDate(old_stamps[j1]);
					String old_name = Install.inputfileName(old_files[j1].toString());
					_pw.println("      " + resizeText(old_name) + " " + old_stamp);
					old_tempCount++;
				}
			}

			_pw.println(" ");
			_pw.println("Total unpaired files in Old Directory: " + old_tempCount);
		} catch (IOException ex) {
			String msg = "::compareTimeStampX:: IOException: " + ex.getMessage();
			_errLog.println(msg);
			TroubleWidget.open(_shell, msg);
			return null;
		}

		// Returns the report set up by openResultFile, or null if an IOException occurred.
		return new_compareFile;
	}

	/// 	Translates time in milliseconds to a calendar date string
	public String getCalendarDate(long time_inmilliseconds) {
		// Formats times in the US/Central zone with seconds as the finest unit; a time of 0 is
		// shown as the all-zero string instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		calendar.setTimeInMillis(time_inmilliseconds);
		sdf.setTimeZone(calendar.getTimeZone());
		String my_date = sdf.format(calendar.getTime());

		if (time_inmilliseconds == 0) my_date = "0000-00-00 00:00:00";

		return my_date;
	}

	///	makeTempBase - makes new base directory
	///	if it does not exist.  Uses the base
	///	name if it exists, or creates a new
	///	base name and directory
	///	mkdir - use to create a directory if none exists
	public void makeTempBase(String i_dir) {
		//  configure compare file and directory properties
		if (tempBaseDir.endsWith(":")) tempBaseDir = tempBaseDir.substring(0, tempBaseDir.length() - 1) + "_";

		// A trailing ':' in tempBaseDir was replaced with '_' just above, so the folder name stays
		// valid; the folder is created when missing.
		File temp_compareList = new File(tempBaseDir);
		if (!temp_compareList.exists()) temp_compareList.mkdir();

		String temp_dir0 = Install.inputPathDrop(i_dir);
		float_resultDir = "";

		// float_resultDir is the part of the new path beyond compareDir: with compareDir "/w/a"
		// and an Install.inputPathDrop result of "/w/a/b", it becomes "/b"; when the path is no
		// longer than compareDir, it stays empty.
		if (compareDir.length() < temp_dir0.length()) float_resultDir = temp_dir0.substring(compareDir.length(), temp_dir0.length());

		File resultTemp = new File(tempBaseDir + float_resultDir);
		// mkdir creates only the last level, so a parent folder must already exist from an earlier
		// call.
		if (!resultTemp.exists()) resultTemp.mkdir();
	}

	/**
	 * purgeEmptyDirs
	 * @param i_dir
	 */
	public void purgeEmptyDirs(File i_dir) {
		// Children are purged first and the directory is listed again afterwards, so a folder
		// emptied by removing its subfolders is deleted as well, up to and including i_dir itself.
		if (i_dir.exists()) {
			File[] temp_dirs = i_dir.listFiles();
			if (temp_dirs != null) {
				for (int j2 = 0; j2 < temp_dirs.length; j2++) {
					if (temp_dirs[j2].isDirectory()) {
						purgeEmptyDirs(temp_dirs[j2]);
					}
				}
			}

			temp_dirs = i_dir.listFiles();
			if (temp_dirs != null && temp_dirs.length == 0) deleteFile(i_dir);
		}
	}

	/**
	 *  open result file in a  temp_compareS directory
	 *  used when doing a compare of 2 files.
	 */
	public boolean openResultFile_deprecated(Shell shell, String i_file1) {
		// Older variant: it writes through a plain FileOutputStream, leaves _fos untouched and
		// shows an error dialog on failure; the workers use openResultFile instead.
		_pw = null;
		my_compareDir = new File(tempBaseDir + float_resultDir);
		if (!my_compareDir.exists()) my_compareDir.mkdir();

		String temp_dir = Install.inputPathDrop(i_file1);
		temp_dir = Install.inputfileDir(temp_dir);
		my_compareDir = new File(my_compareDir.toString());

		if (!my_compareDir.exists()) my_compareDir.mkdir();

		// The report is named after the last component of the input plus ".txt".
		new_compareFile = new File(my_compareDir + File.separator +
			Install.inputfileName(i_file1) + ".txt");

		///	erase the existing compare file
		if(new_compareFile.exists()) deleteFile(new_compareFile);

		///	open a new file
		try {
			// The writer flushes automatically on each println.
			_pw = new PrintWriter(new FileOutputStream(new_compareFile), true);
		} catch (IOException e) {
			System.err.println("CompareFileManager:openResultFile - can't open " + new_compareFile);
			TroubleWidget.open(shell, "CompareFileManager:openResultFile - can't open " + new_compareFile);
			return (false);
		}

		return true;
	}

	/**
	 *  open result file in a  temp_compareS directory
	 *  used when doing a compare of 2 files.
	 */
	public boolean openResultFile(String i_file1) {
		String prefixStr = "::openResultFile:: ";
		_outLog.println("::openResultFile:: ENTER");
		// Both fields are cleared first, so after a failed open neither refers to an earlier file.
		_fos = null;
		_pw = null;
		String comparePath = initForOpenFile(i_file1);
		if (comparePath == null) return false;

		try {
			// CompareOutputStream logs its path when closed; the writer flushes on each println,
			// and the workers close both through try-with-resources.
			_fos = new CompareOutputStream(comparePath);
			_pw = new PrintWriter(_fos, true);
		} catch (IOException ex) {
			String msg = "CompareFileManager:openResultFile - can't open " + comparePath;
			_errLog.println(msg);
			TroubleWidget.open(_shell, msg);
			return false;
		}

		_outLog.println("::openResultFile:: EXIT");
		return true;
	}

	/**
	 * Creates the result folder, works out the report path from the input's last component, and
	 * deletes any earlier report of that name; returns the path, or null after showing an
	 * IOException. Files.createDirectory fails when the parent folder is missing, so makeTempBase
	 * must run first.
	 */
	public String initForOpenFile(String i_file1) {
		String prefixStr = "::initForOpen:: ";
		_outLog.println("::initForOpen:: ENTER");
		Path compareFilePath = null;

		try {
			FileSystem fileSys = FileSystems.getDefault();
			my_compareDir = new File(tempBaseDir + float_resultDir);
			Path myComparePath = fileSys.getPath(my_compareDir.getPath());

			if (!Files.exists(myComparePath)) {
				_outLog.println(prefixStr + "creating path: " + myComparePath);
				Files.createDirectory(myComparePath);
			}

			// For example, an input ending in "main.c" gives "main.c.txt" in tempBaseDir +
			// float_resultDir.
			new_compareFile = new File(my_compareDir + File.separator +
				Install.inputfileName(i_file1) + ".txt");

			compareFilePath = fileSys.getPath(new_compareFile.getPath());

			///	erase the existing compare file
			if(Files.exists(compareFilePath)) {
				// An existing report of the same name is removed so the new run starts with an
				// empty file.
				_outLog.println(prefixStr + "deleting old file: " + compareFilePath);
				Files.delete(compareFilePath);
			}
		} catch (IOException ex) {
			String msg = prefixStr + "IOException: " + ex.getMessage();
			_errLog.println(msg);
			TroubleWidget.open(_shell, msg);
			return null;
		}

		_outLog.println("::initForOpen:: EXIT");
		return compareFilePath.toString();
	}

	/**
	 * MyFileNameFilter
	 * Files filtered on wildcard name
	 * note: files under tempCompare are bypassed to skip
	 * 		unwanted files found during recursive compare
	 */
	public class MyFileNameFilter implements FilenameFilter {
		private String wildcard;
		private boolean tempPdsFilter;

		/**
		 * The pattern is lower-cased once here; names reach wildCardFilter.test unchanged.
		 */
		public  MyFileNameFilter(String wildcard, boolean tempPdsFilter) {
			///			make filter lower case for acceptance
			this.wildcard = wildcard.toLowerCase();
			this.tempPdsFilter = tempPdsFilter;
		}

		/**
		 * Rejects any path under the temp compare directory, comparing case-insensitively, so
		 * reports from this run are never listed as inputs.
		 */
		public boolean accept(File dir, String name) {
			String tempx = dir.toString() + File.separator + name;
			if (tempx.toUpperCase().startsWith(Install.tempCompare.toString().toUpperCase()))  {
				Guilog.out_println("CompareFileManager:MyFileNameFilter:accept: tempCompare bypassed: " + tempx);
				return false;
			}

			///		temp pds filter: skip names longer than 8 characters (without extension)
			if (tempPdsFilter && Install.inputfileDropExt(name).length() > 8) return false;

			// The "*.*" pattern accepts every name that passed the checks above.
			if (wildcard.equals("*.*")) return true;

			return wildCardFilter.test(name, wildcard);
		}
	}

	/**
	 * bubbleSort
	 */
	public void bubbleSort(ArrayList<String> changeArray, ArrayList<Integer> chglineArray, ArrayList<String> chgmemoArray, ArrayList<String> chgftypeArray) {
		// Orders all four lists together by line index. Each position i is compared with every
		// later j and the entries are swapped when i's index is greater than or equal, so equal
		// indexes are swapped too. The work grows with the square of the change count, and a stop
		// request leaves the lists partly sorted.
		String arg1 = "";
		int line1 = 0;
		String type1 = "";
		String memo1 = "";
		int diffCount = changeArray.size();
		boolean cnd = false;

		for (int i = 0; i < diffCount - 1; i++) {
			if (_trDialog.getStopFlag()) return;

			for (int j = i + 1; j < diffCount; j++) {
				cnd = chglineArray.get(i) >= (chglineArray.get(j));
				if (cnd) {
					arg1 = changeArray.get(i);
					line1 = chglineArray.get(i);
					memo1 = chgmemoArray.get(i);
					type1 = chgftypeArray.get(i);

					changeArray.set(i, changeArray.get(j));
					chglineArray.set(i, chglineArray.get(j));
					chgmemoArray.set(i, chgmemoArray.get(j));
					chgftypeArray.set(i, chgftypeArray.get(j));

					changeArray.set(j, arg1);
					chglineArray.set(j, line1);
					chgmemoArray.set(j, memo1);
					chgftypeArray.set(j, type1);
				}
			}
		}
	}

	public String resizeText(String text) {
		while (text.length() < 24) text = text + ' ';

		// Pads with spaces to 24 characters so dates line up in the reports; longer names are
		// returned unchanged.
		return text;
	}

	public String resizeText2(String text) {
		while (text.length() < 24) text = text + '.';

		// Same as resizeText but pads with dots.
		return text;
	}

	/**
	 * deleteFile
	 * @param myfile
	 * @return true if file is deleted
	 */
	public boolean deleteFile(File myfile) {
		// Returns false for null, otherwise the result of File.delete, which fails on a folder
		// that is not empty.
		if (myfile != null) return myfile.delete();

		return false;
	}

	/*
	 * pwPrintln method is use in compare
	 */
	public void pwPrintln(String i_text) {
		// Writes to whichever result file is open; valid only between openResultFile and the
		// worker's close.
		_pw.println(i_text);
	}

	/*
	 * isFileChanged
	 */
	public boolean isFileChanged() {
		// Reflects the last compareFileX run that got as far as the totals.
		return this.fileChanged;
	}

	public boolean isExpandTabs() {
		return this.expandTabs;
	}

	public void setExpandTabs(boolean expandTabs) {
		this.expandTabs = expandTabs;
	}

	public boolean isTempPdsFilter() {
		return tempPdsFilter;
	}

	public void setTempPdsFilter(boolean tempPdsFilter) {
		this.tempPdsFilter = tempPdsFilter;
	}

	private String getPathForProgress(String pathX) {
		// Paths with fewer than three nodes are padded with spaces to 80 characters.
		TreePath treePathX = new TreePath(pathX, File.separator);
		if (treePathX.size() < 3) {
			if (pathX.length() < 80) {
				while (pathX.length() < 80) pathX = pathX + " ";

				return pathX;
			} else {
				return pathX;
			}
		} else {
			// Longer paths keep the first two nodes, then "...", then the nodes getSubNodes(lim-2,
			// lim) returns, and are padded to 80 characters when shorter.
			int lim = treePathX.size();
			TreePath pathY = new TreePath(treePathX.getSubNodes(lim-2, lim));
			String path = treePathX.get(0) + File.separator + treePathX.get(1) + File.separator
						  + "..." + File.separator + pathY.toString();

			if (path.length() < 80) {
				while (path.length() < 80) path = path + " ";

				return path;
			} else {
				return path;
			}
		}
	}

	//-----------------------------------------------------------------
	///	CompareOutputStream
	//-----------------------------------------------------------------
	class CompareOutputStream extends FileOutputStream {
		/**
		 * Kept only for the log line written on close.
		 */
		private String _fpath;

		public CompareOutputStream(String fpath) throws IOException {
			super(fpath);
			_fpath = fpath;
		}

		public CompareOutputStream(File fpath) throws IOException {
			super(fpath);
			_fpath = fpath.getPath();
		}

		@Override
		public void close() throws IOException {
			// Logs the path before the stream closes, so every report close shows up in the output
			// log.
			_outLog.println("CompareOutputStream:: closing file: " + _fpath);
			super.close();
		}
	}

	/**
	 * Returns the stream opened by the last openResultFile call, for the workers'
	 * try-with-resources blocks.
	 */
	private FileOutputStream getFos() {
		return _fos;
	}
}
