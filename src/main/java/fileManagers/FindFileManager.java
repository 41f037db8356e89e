/*
 * Searches a directory tree for entries whose names match a wildcard and mirrors the tree under a
 * temporary area, writing a "#searchList.txt" report into each mirrored directory that has hits.
 * openSearch resets the temporary area and records the root, then recursiveSearch walks the
 * subdirectories depth first and calls searchAll once per directory. searchAll lists the directory
 * through MyFileNameFilter, which also counts scanned files, and writes matches through the shared
 * _fos/_pw pair opened by openResultFile and closed by closeResultHeader. dirArray, fileArray and
 * countArray are kept index-aligned, one row per directory. After the walk, openSearch adds child
 * counts into their ancestors and deletes mirrored directories whose subtree has no hits, while a
 * TransferDialog shows progress and its stop flag is polled throughout.
 */
package fileManagers;

import dialogues.TransferDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.FileService;
import run.Install;
import run.TroubleWidget;
import run.WildCardFilter;

public class FindFileManager {
	private static final String _classStr = "FindFileManager";
	private Shell shell;
	private FileOutputStream _fos;
	private PrintWriter _pw;
	/**
	 * Depth of the current recursiveSearch call; raised on entry and lowered on the normal exit.
	 */
	private int nestLevel;
	private boolean trim = false;
	/**
	 * Files tested by the filter since the last searchAll reset; it is printed in that directory's
	 * report.
	 */
	private int searchCount = 0;
	/**
	 * Running total of scanned files shown in the progress dialog across all directories.
	 */
	private int globalSearchCount = 0;
	/**
	 * Matches written by the most recent searchAll; callers read it immediately after the call,
	 * before the next call resets it.
	 */
	private int matchCount = 0;
	private int globalMatchCount = 0;
	private int debug_count = 0;
	private String debug_id = "init";
	/**
	 * Search root with its trailing separators removed; searchAll cuts this many characters off
	 * each directory path to find its mirror, so "/data/a/b" under root "/data" maps to
	 * tempBaseDir + "/a/b".
	 */
	private String searchDir = null;
	private String searchWildcard = null;
	private boolean caseSensitive = false;
	private File new_resultFile;
	private String float_resultDir;
	/**
	 * Starts as the temporary search area; openSearch replaces it with a subdirectory named after
	 * the root, and every result path is built on it.
	 */
	private String tempBaseDir;
	private SimpleDateFormat sdf;
	private GregorianCalendar calendar;
	/**
	 * These three lists form rows by index: source directory, its mirrored result directory (null
	 * if listing failed) and its match count.
	 */
	private ArrayList<File> fileArray;
	private ArrayList<File> dirArray;
	private ArrayList<Integer> countArray;
	private WildCardFilter wildCardFilter;
	private MyFileNameFilter new_filter;
	private TransferDialog _trDialog;
	//
	// constructor
	//
	public FindFileManager() {
		new_resultFile = null;
		float_resultDir = null;
		fileArray = new ArrayList<File>(0);
		dirArray = new ArrayList<File>(0);
		countArray = new ArrayList<Integer>(0);
		tempBaseDir = Install.tempSearchFiles.toString();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// The formatter takes this calendar's zone, so every report date is US Central time.
		calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		sdf.setTimeZone(calendar.getTimeZone());
		wildCardFilter = new WildCardFilter();
		new_filter = null;
	}
	//
	// create find dialog and performs search
	//
	public File openSearch(Shell i_shell, 
			String i_searchDir,
			String i_searchWildcard,
			boolean i_caseSensitive) {
		final String prefixStr = _classStr + "::openSearch:: ";
		shell = i_shell;

		// Rejects roots inside the temporary area, compared by case-insensitive prefix, so the
		// search never reads its own results.
		if (i_searchDir.toUpperCase().startsWith(
				  Install.tempSearchFiles.toString().toUpperCase()) ) {
			TroubleWidget.open(shell, "FindFileManager: Search of temporary directory is not allowed: \n\n " + i_searchDir);
			return(null);			
		}
		try {
			// Created before the try so the finally block can always report to it; the early
			// return above happens before the try and skips that block.
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, SWT.DIALOG_TRIM, "File count: ", 1);
			_trDialog.setInitStatusMsg("Search dir: " + i_searchDir);
			_trDialog.open("Search for Files");
			_trDialog.updateProgress("","");

			// Strips trailing separators, so "/data//" becomes "/data"; a bare "/" becomes empty
			// and is then restored as the separator for listing, while searchDir stays empty.
			while (i_searchDir.endsWith(File.separator)) {
				i_searchDir = i_searchDir.substring(0, i_searchDir.length()-1);
			}
			searchDir = i_searchDir;
			if (i_searchDir.length() == 0) {
				i_searchDir = File.separator;
			}
			searchWildcard = i_searchWildcard;
			caseSensitive = i_caseSensitive;
			wildCardFilter.setCaseSensitive(caseSensitive);
			float_resultDir = null;
			globalMatchCount = 0;
			nestLevel = 0;
			File temp_searchList = new File(tempBaseDir);
			// Clears results from any earlier run before the new mirror is built.
			if (temp_searchList.exists()) { // clean up before we start
				FileService fs = new FileService();
				fs.recursiveDeleteDirs(temp_searchList);
			}
			temp_searchList.mkdir();

			String temp_dir = Install.inputfileDir(i_searchDir);
			// A colon cannot appear in the mirror name, so each trailing ':' becomes '_' ("C:"
			// gives "C_"), and a separator is added to the search path so the drive's root is
			// listed.
			while (temp_dir.endsWith(":")) {
				i_searchDir = i_searchDir + File.separator;
				temp_dir = temp_dir.substring(0, temp_dir.length()-1);
				temp_dir = temp_dir + "_";
			}

			temp_searchList = new File(tempBaseDir + File.separator + temp_dir);
			temp_searchList.mkdir();
			tempBaseDir = temp_searchList.toString();
	
			Guilog.out_println("++++++++++++++++++++++++++ ");		// DEBUG
	
			//	main directory iteration level
			dirArray.add(new File(i_searchDir));
			fileArray.add(null);
			countArray.add(0);
			String wildcard = searchWildcard;
			new_filter = new MyFileNameFilter(wildcard);
	
			recursiveSearch(new File(i_searchDir));
			
			Guilog.out_println("-------------------------- ");		// DEBUG
			File my_resultTemp = null;
			my_resultTemp = searchAll(i_searchDir.toString());

			// set root dir file amd count
			fileArray.set(0, my_resultTemp);
			countArray.set(0, matchCount);

			// Adds each later row's count into every earlier row that is its ancestor; rows are
			// appended parent before child, so with /a=0, /a/b=2, /a/b/c=3 the totals become 5, 5,
			// 3. The separator test keeps "/a" from claiming "/ab".
			for (int i=0; i<dirArray.size(); i++) {
				String my_delTemp = dirArray.get(i).toString();
				for (int j=i+1; j<dirArray.size(); j++) {
					String my_delTemp2 = dirArray.get(j).toString();
					if (my_delTemp.length() < my_delTemp2.length()) {
						String temp  = my_delTemp2.substring(0, my_delTemp.length());
						if (temp.equals(my_delTemp) && (my_delTemp.endsWith(File.separator)
								|| my_delTemp2.startsWith(File.separator, my_delTemp.length()))) {
							countArray.set(i, countArray.get(i) + countArray.get(j));
						}
					}
				}
			}

			// remove result directories without hits
			for (int i = fileArray.size()-1; i > -1 ; i--) {
				File my_delTemp = fileArray.get(i);
				if (my_delTemp != null) {
						if (my_delTemp.exists() && countArray.get(i).intValue() == 0) {
						FileService fs = new FileService();
						fs.recursiveDeleteDirs(new File(my_delTemp.toString()));
					}
				}
			}
			// The root mirror is gone only when every row had zero hits; it is recreated so a
			// report can still say that nothing was found.
			if (!temp_searchList.exists()) { // no hits found
				temp_searchList.mkdir();
				String tempx = "#searchList";
				String dir_list = my_resultTemp.toString() + File.separator + tempx;

				boolean good_open = openResultFile(shell, dir_list);
				if (!good_open) {
					return(null);
				}
				// The resources are the shared stream and writer that openResultFile just set, so
				// this report is closed when the block ends.
				try (FileOutputStream fosCopy = _fos; PrintWriter pwCopy = _pw) {

				long run_stamp = System.currentTimeMillis();
				String run_date = getCalendarDate(run_stamp);

				_pw.println("Search Summary Report");
				_pw.println(" ");
				_pw.println("Search run date : " + run_date);
				_pw.println("Search Directory: " + i_searchDir);
				_pw.println(" ");
				_pw.println("Options:--------------------------------------------------");
				_pw.println("    Case Sensitive: " + caseSensitive);
				_pw.println("    Search Pattern: " + searchWildcard);
				_pw.println("----------------------------------------------------------");
				_pw.println(" ");

				_pw.println("! No files found");
				} catch (IOException ex) {
					String failureMsg = "FindFileManager::openSearch:: IOException: "+ex.getMessage();
					Guilog.err_println(failureMsg);
					Guilog.err_println(StackTrace.toString(ex));
					TroubleWidget.open(shell,failureMsg);
					return(null);
				}
				return(new_resultFile);
			}
			// With hits, the caller gets the root of the mirrored result tree instead of a single
			// report file.
			return(temp_searchList);
		} finally {
			// Stopped or failed searches beep and wait for the user to close the dialog; a
			// successful one closes itself.
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Search stopped by user");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else if (_trDialog.getError()) {
				_trDialog.setFinished("Search Error.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else {
				_trDialog.setFinished("Search Complete.");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700L);
			}	
		}		
	}
	//
	// recurse through directory
	//
	public File recursiveSearch(File dir) {
		// Polled before each directory so a stop request ends the walk without further listing.
		if (_trDialog.getStopFlag()) {
			return(dir);
		}
		File my_resultTemp = null;
		int my_matchCount = 0;
		nestLevel++;
		if (dir.exists() == true) {
			debug_id = "recursiveDebug:";
			// This listing only looks for subdirectories; searchAll counts the files.
			int my_scanCount = globalSearchCount;
			// The filter raises globalSearchCount for every file it tests; restoring the saved
			// value keeps files from being counted again after searchAll has counted them.
			File[] files = dir.listFiles(new_filter);
			globalSearchCount = my_scanCount;
			if (files == null) {
				return(dir);
			}
			for (int i=0; i<files.length; i++) {
				files[i].toString();
				if (files[i].isDirectory()) {
					_trDialog.updateProgress("Searching file: " +
						files[i].toString() + "\n\n" +
						"Scanned Files: " + globalSearchCount +
						",   Number of Hits: " + globalMatchCount,
						"");
					// Each subdirectory is reported and given a row before its children are
					// visited, which gives openSearch's ancestor summing its parent-before-child
					// order.
					my_resultTemp = searchAll(files[i].toString());
					my_matchCount = matchCount;

					dirArray.add(files[i]);
					fileArray.add(my_resultTemp);
					countArray.add(matchCount);
					globalMatchCount = globalMatchCount + matchCount;
					recursiveSearch(files[i]);
				}
			}
		}


		// Looks at the newest row, the last directory recorded in this branch; if its mirror
		// cannot be listed or it has no matches, the mirror is deleted and the row is removed from
		// all three lists at the same index.
		int lastLevel = dirArray.size();
		if (lastLevel > 0) {
			lastLevel--;
			String depth = dirArray.get(lastLevel).toString();
			String exit_temp = null;
			if (fileArray.get(lastLevel) != null) {
				exit_temp = fileArray.get(lastLevel).toString();
			}
			int exit_count = countArray.get(lastLevel);

			// check if last file dir empty, delete and remove from array
			if (nestLevel > 0 && exit_temp != null) {
				debug_id = "nFilesDebug:";
				File[] nfiles = fileArray.get(lastLevel).listFiles();
				if (nfiles == null) {
					exit_count = 0;
				}
				if (exit_count == 0) {
					if (fileArray.get(lastLevel) != null) {
						fileArray.get(lastLevel).delete();
					}
					dirArray.remove(lastLevel);
					fileArray.remove(lastLevel);
					countArray.remove(lastLevel);
				}
			}
		}
		nestLevel--;
		return(dir);
	}
	//
	// search file list for a dir and write files to result dir
	//
	public File searchAll(String i_searchDir) {
		// Per-directory counters are reset here; the filter raises searchCount during the listing
		// below.
		searchCount = 0;
		matchCount = 0;
		float_resultDir = "";

		if (searchDir.length() < i_searchDir.length()) {
			float_resultDir = i_searchDir.substring(searchDir.length(), i_searchDir.length());
		}
		File resultTemp = new File(tempBaseDir + float_resultDir);
		String wildcard = searchWildcard;
		File search_dir = new File(i_searchDir);
		debug_id = "searchAllDebug:";
		// The filter accepts every subdirectory but only files whose names match, skipping
		// anything under the temporary area.
		File[] files_array = search_dir.listFiles(new_filter);
		debug_id = "?";
		// An unreadable directory yields null and no mirror directory is created for it.
		if (files_array == null) {
			return(null);
		}
		if (!resultTemp.exists()) {
			resultTemp.mkdir();
		}
		int[] count_array = new int[files_array.length];

		String dir_list = search_dir.toString();
		File temp_resultFile = new File(tempBaseDir.toString());
		String temp_dir = "#searchList";
		dir_list = resultTemp.toString() + File.separator + temp_dir;
		boolean good_open;
		
		try {
			_fos = null;
			_pw = null;
			boolean match_found = true;
			String item_info = "";

			for (int j1=0; j1<files_array.length; j1++) {

				if (_trDialog.getStopFlag()) {
					break;
				}

				// wildcard check
				match_found = true; 
				item_info = "File";
				if (!files_array[j1].isFile()) {
					match_found = wildCardFilter.test(Install.inputfileName(files_array[j1].toString()), wildcard);
					item_info = "Directory";
				}
				// start writing search result list
				if (match_found) {
					String new_temp = Install.inputfileName(files_array[j1].toString());
					long new_stamp = files_array[j1].lastModified();
					String new_date = getCalendarDate(new_stamp);
				
					matchCount++;
					// pad name for column alignment
					while (new_temp.length() < 44) {
						new_temp = new_temp + ".";				
					}
					new_temp = new_temp + " ";
	
					//first time through, open result file and write header
					if (_pw == null) {
						good_open = writeResultHeader(dir_list, search_dir);
						if (!good_open) {
							return(null);
						}
					}
					_pw.println(new_temp + " " + new_date + "   " + item_info);	
				}
			}
		}
		finally {
			// Closes the report whenever it was opened, including after a stop-flag break.
			if (_fos != null) {
				closeResultHeader();
			}
		}
		return(resultTemp);
	}
	//
	// write result file header
	//
	public boolean writeResultHeader(String dir_list, File search_dir) {
		// Returns false only when the report could not be opened; the header matches the one
		// openSearch writes for a search with no hits.
		boolean good_open = openResultFile(shell, dir_list);
		if (!good_open) {
			return(good_open);
		}

		long run_stamp = System.currentTimeMillis();
		String run_date = getCalendarDate(run_stamp);
	
		_pw.println("Search Summary Report");
		_pw.println(" ");
		_pw.println("Search run date : " + run_date);
		_pw.println("Search Directory: " + search_dir.toString());
		_pw.println(" ");
		_pw.println("Options:--------------------------------------------------");
		_pw.println("    Case Sensitive: " + caseSensitive);
		_pw.println("    Search Pattern: " + searchWildcard);
		_pw.println("----------------------------------------------------------");
		_pw.println(" ");
		return(true);
	}

	// --------------------------------------------------------------
	// close result file and header report
	// --------------------------------------------------------------
	private boolean closeResultHeader() {
	   final String prefixStr = _classStr + "::closeResultHeader:: ";

	   // The footer is written before the close; the writer flushes on each println, so closing
	   // the stream first loses none of it.
	   try {
		  if (_pw != null) {
			  _pw.println(" ");
			  _pw.println("Total number of searched files_: " + searchCount);
			  _pw.println(" ");
			  _pw.println("Total number of located files__: " + matchCount);
				_pw.println(" ");
			  _pw.println(" ****************  <end of search run> ****************");
		  }
	   } finally {
		  try {
			  if (_fos != null) {
				  _fos.close();
			  }
		  } catch (IOException ex) {
			String failureMsg = "FindFileManager::closeResultHeader:: IOException: "+ex.getMessage();
			Guilog.err_println(failureMsg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(failureMsg);
			return(false);
		  } finally {
			  if (_pw != null) {
				  _pw.close();
			  }
		  }
	   }
		// A report whose directory had no matches is removed.
		if (matchCount == 0) {
			deleteFile(new_resultFile);
		}
	   
	   return(true);
	}
	
	//
	// format stamp into calendar date
	//
	public String getCalendarDate(long time_inmilliseconds) {
		// The formatter has the calendar's US/Central zone; the calendar only carries the instant.
		calendar.setTimeInMillis(time_inmilliseconds);
		String my_date = sdf.format(calendar.getTime());
		// File.lastModified returns 0 for a missing file or an error, so a zero stamp is shown as
		// an all-zero date rather than the 1970 instant.
		if (time_inmilliseconds == 0) {
			my_date = "0000-00-00 00:00:00";
		}
		return(my_date);      
	}
	//
	// Open search result file
	//
	public boolean openResultFile(Shell shell,
								String i_file1) {
		_fos = null;
		_pw = null;

		// The directory comes from tempBaseDir plus float_resultDir, not from i_file1, so it is
		// the mirror last chosen by searchAll; only the name part of i_file1 is used, with ".txt"
		// appended.
		File resultDir = new File(tempBaseDir + float_resultDir);
		if (!resultDir.exists()) {
			resultDir.mkdir();
		}

		String temp_dir = Install.inputPathDrop(i_file1);
		temp_dir = Install.inputfileDir(temp_dir);

		resultDir = new File(resultDir.toString());
		if (!resultDir.exists()) {
			resultDir.mkdir();
		}		
		
		new_resultFile = new File(resultDir + File.separator +
				 Install.inputfileName(i_file1) + ".txt");
		// An existing report with that name is replaced.
		if (new_resultFile.exists()) {
			deleteFile(new_resultFile);
		}
		try {
			_fos = new FileOutputStream(new_resultFile);
		   // Auto-flush makes each println reach the file as soon as it is written.
		   _pw = new PrintWriter(_fos, true);
		   return(true);
		} catch (IOException ex) {
			Guilog.err_println(_classStr+":openResultFile - can't open "+new_resultFile);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(shell,_classStr+":openResultFile - can't open "+new_resultFile);
			return(false);
		}	
	}
	
	/**
	 * Logs each entry of a listing under the given label, with a separate message for an empty
	 * array.
	 */
	private void debugFileList(File[] files, String id) {
		Guilog.out_println("debugging " + id);
		if (files.length == 0) {
			Guilog.out_println("debugging " + id + " files are null");
			return;
		}
		for (int i1=0; i1<files.length; i1++) {
			Guilog.out_println(id +  " " + files[i1].toString());
		}
	}
	//
	// file name filter 
	//
	public class MyFileNameFilter implements FilenameFilter {
		private String wildcard;
		public MyFileNameFilter(String wildcard) {
			this.wildcard = wildcard;
		}
		@Override
		public boolean accept(File dir, String name) {
			// Every listing that uses this filter updates the counters as a side effect.
			File testFile = new File(dir.toString()+File.separator+name);

			if (testFile.toString().toUpperCase().startsWith(
					  Install.tempSearchFiles.toString().toUpperCase()) ) {
				Guilog.out_println("FindFileManager: Filter trap bypasssed directory: " + testFile.toString());
				return(false);
			}
			// Directories are accepted without counting so the walk and searchAll both see them.
			if (testFile.isDirectory()) {
				return(true);
			}
			searchCount++;
			globalSearchCount++;
			return wildCardFilter.test(name, wildcard);
		}
	}
	// --------------------------------------------------------------
	// print to result file
	// --------------------------------------------------------------
	public void pwPrintln(String i_text) {
		// Valid only while a report is open, between openResultFile and the close in
		// closeResultHeader.
		_pw.println(i_text);
	}
	//
	// delete file
	//
	public boolean deleteFile(File myfile) {
		// A null file gives false; otherwise the result is whether File.delete succeeded.
		if (myfile != null) {
			return(myfile.delete());
		}
		return(false);
	}
}
