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
import run.WildDateFilter;

/**************************************************
 * Recursively file search the file system to locate 
 * files that match the wild-card and the file date 
 * pattern passed to openSearch.
 **************************************************/
public class FindDateManager {
	private static final String _classStr="FindDataManager";	
	
	private Shell shell;
	private FileOutputStream _fos;
	private PrintWriter _pw;
	private int nestLevel;
	private boolean trim=false;
	private int searchCount=0;
	private int matchCount=0;
	private int globalSearchCount=0;
	private int globalMatchCount=0;
	private int debug_count=0;
	private String searchDir=null;
	private String searchDate=null;
	private String compareOper="eq";
	private String wildcard="*.*";
	private File new_resultFile;
	private String float_resultDir;
	private String tempBaseDir;

    private SimpleDateFormat sdf;
    private GregorianCalendar calendar;

	private ArrayList<File>     fileArray;
    private ArrayList<File>     dirArray;
    private ArrayList<Integer>  countArray;

	private WildDateFilter    	wildDateFilter;
	private MyFileNameFilter 	new_filter;			  
	private WildCardFilter      wildCardFilter;

	private TransferDialog _trDialog;
	
	/*
	 * Constructor
	 */
	public FindDateManager() {
		
		trim          	= false;
		searchDir      	= null;
		searchDate      = null;			
		compareOper		= "eq";
		shell          	= null;
		searchCount    	= 0;

		new_resultFile = null;
		float_resultDir = null;

		fileArray   = new ArrayList<File>(0);
		dirArray    = new ArrayList<File>(0);
		countArray  = new ArrayList<Integer>(0);
		// All result folders are built under this base. openSearch narrows it to one sub-folder
		// for each searched directory.
		tempBaseDir = Install.tempSearchDates.toString();
      
		sdf 			= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.US);
		calendar 		= new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		sdf.setTimeZone(calendar.getTimeZone());
		wildDateFilter	= new WildDateFilter();
		wildCardFilter  = new WildCardFilter();
	    new_filter 		= null;
      
	}  /*** End FindDateManager constructor ***/

    
	/*******************************************************************
	 * Main open and search routine for this class.
	 * Calls "recursiveSearch" to recursively find the items to search
	 * for. After the recursive search is complete this method
	 * summarizes the location and number of items stored in each
	 * directory of the search.
	 * 
	 * After the search completes an index file is created within the
	 * result pool that informs the user of the search location and the
	 * search criteria used. 
	 * 
	 * A progress dialog is displayed while the search runs.
	 * 
	 * @param i_shell The caller's shell.
	 * @param i_searchDir The directory to begin recursively searching.
	 * @param i_SearchDate The date pattern to compare against.
	 * @param i_wildcard The type of file to scan for.
	 * @param i_compareOper The operation to test - before, after, "eq"..
	 * @return The results file is returned. 
	 *******************************************************************/
	public File openSearch(Shell i_shell, String i_searchDir, 
			String i_SearchDate, String i_wildcard, String i_compareOper) {
		String prefixStr="FindDataManager::openSearch:: ";
		         
		// A null directory returns before any dialog is opened.
		if (i_searchDir == null) return null;

		shell = i_shell;
		
		/*** Don't allow search of temporary directory results
		 * Otherwise a recursive search will go on forever. 
		 ***/
		if (i_searchDir.toUpperCase().startsWith(Install.tempSearchDates.toString().toUpperCase())) {
			TroubleWidget.open(shell, 
					"FindFileManager: Search of temporary directory is not allowed: \n\n " +
					i_searchDir);
			return null;
		}
		// The finally block always finishes the dialog, even on the early null returns below.
		try {
			/*** Open our FindFileNames Dialog ***/ 
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, 
						SWT.DIALOG_TRIM, "File count: ", 1 );
			_trDialog.setInitStatusMsg("Search dir: " + i_searchDir);
			_trDialog.open("Search for Files");
			_trDialog.updateProgress("", "");
			
			/*** While the user might enter slash at end of string, 
			 * we don't want that anymore. 
			 ***/
			while (i_searchDir.endsWith(File.separator)) {
				i_searchDir = i_searchDir.substring(0, i_searchDir.length()-1);
			}
			searchDir    = i_searchDir;
			if (i_searchDir.length() == 0) {
				i_searchDir = File.separator;
			}
			searchDate   = i_SearchDate;
			compareOper = i_compareOper;
			wildcard    = i_wildcard;
			float_resultDir = null;
			globalMatchCount = 0;
			globalSearchCount = 0;
			nestLevel = 0;
			tempBaseDir = Install.tempSearchDates.toString();
			/*** Recreate the temporary search directory from scratch ***/
			File temp_searchList = new File(tempBaseDir);
			if (temp_searchList.exists()) {
				/*** Ensure the oldest temporary files are deleted ***/
            	FileService fileService = new FileService();
            	fileService.recursiveDeleteDirs(temp_searchList);
			}
			
			temp_searchList.mkdir();
			
			/*** Derive the temporary result directory name from the
			 * directory requested for search. 
			 ***/
			String temp_dir = Install.inputfileDir(i_searchDir);
			/*** File names can't end with colon **/
			while (temp_dir.endsWith(":")) {
				i_searchDir = i_searchDir + File.separator;
			  	temp_dir    = temp_dir.substring(0, temp_dir.length()-1) + "_";
			}
			temp_searchList = new File(tempBaseDir + 
									File.separator + temp_dir);
			temp_searchList.mkdir();
			// From here on, searchAll and openResultFile build result paths under this per-search
			// folder.
			tempBaseDir = temp_searchList.toString();

			/*** Initialize directory and file array members ***/
			dirArray.clear();
			fileArray.clear();
			countArray.clear();
			dirArray.add(new File(i_searchDir));
			fileArray.add(null);
			countArray.add(0);
			
			recursiveSearch(new File(i_searchDir));
			/*** Initialize directory and owning file array members ***/
			File my_resultTemp = searchAll(i_searchDir.toString());
			fileArray.set(0, my_resultTemp);
			countArray.set(0, matchCount);
			
			/** Need to find directories which contain no data, and
			 * have no subdirectories with any data. Those directories
			 * can be removed from the 'dirArray' and the physical folder
			 * link in the 'fileArray' removed.
			 * Get total individual directory matches for top level dirs.
			 */
			for (int i=0; i<dirArray.size(); i++) {
				String my_delTemp = dirArray.get(i).toString();
				for (int j=i+1; j<dirArray.size(); j++) {
					String my_delTemp2 = dirArray.get(j).toString();
					if (my_delTemp.length() < my_delTemp2.length()) {
						String temp = my_delTemp2.substring(0,my_delTemp.length());
						if (temp.equals(my_delTemp) && (my_delTemp.endsWith(File.separator)
								|| my_delTemp2.charAt(my_delTemp.length()) == File.separatorChar)) {
							countArray.set(i, countArray.get(i)+countArray.get(j));
						}
					}
				}
			}
			/*** Remove all zero count directories ***/
			for (int i = fileArray.size() -1; i > -1; i--) {
				File my_delTemp = fileArray.get(i);
				if (my_delTemp != null
						&& my_delTemp.exists() && countArray.get(i).equals(0)) {
	            	FileService fileService = new FileService();
	            	fileService.recursiveDeleteDirs(new File(my_delTemp.toString()));
				}
			}
			
			// The root result folder is gone only when the total was zero and it was deleted
			// above. It is then recreated with a "No files found" report.
			if (! temp_searchList.exists()) {
			  	temp_searchList.mkdir();
			  	/*** The result file lists searched directories and data items
			  	 * found during the search.
				***/
			  	String tempx = "#searchList";
			  	String dir_list = my_resultTemp.toString() + File.separator + tempx;
			  	boolean good_open = openResultFile(shell, dir_list);
				if (! good_open) return null;
				
				// These are the streams openResultFile just opened, closed here by
				// try-with-resources.
				try (FileOutputStream fos = _fos; PrintWriter pw = _pw) {
					long run_stamp   = System.currentTimeMillis();
					String run_date  = getCalendarDate(run_stamp);
					/**** Write info to the search-list meta-data file ****/
					_pw.println( "Search Summary Report");
					_pw.println(" ");
					_pw.println( "Search run date : " + run_date);
					_pw.println( "Search Directory: " + i_searchDir);
					_pw.println( "File Wild Card  : " + wildcard);
					_pw.println(" ");
					_pw.println( "Options:--------------------------------------------------");
					_pw.println( "    Compare Operator: " + compareOper);
					_pw.println( "    Search Pattern: " + searchDate);
					_pw.println( "----------------------------------------------------------");
					_pw.println(" ");
					_pw.println( "! No files found");
				} catch (IOException ex) {
					String msg = prefixStr 
							+ "IOException: " 
							+ ex.getMessage();
					Guilog.err_println(msg);
					Guilog.err_println(StackTrace.toString(ex));
					TroubleWidget.open(msg);
					return null;
				}

				// When nothing is found the caller gets the report file. Otherwise it gets the
				// result folder.
				return new_resultFile;
			} else {
				return temp_searchList;
			}
    	} finally {
			/* 
			 * Set the final message and dialog title for the user 
			 * before the results are written to the result screen 
			 */	
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Search stopped by user");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else 	if (_trDialog.getError()) {
				_trDialog.setFinished("Search Error.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			} else {
				_trDialog.updateProgress("", Integer.toString(globalMatchCount));
				_trDialog.setFinished("Search Complete. Total number of matches:");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700);
			}
   		}// end - finally
	}// end - openSearch

	
	/********************************************************************
	 * This routine searches recursively down through the file system's
	 * directories, looking for files that match the date, oper, and 
	 * wildcard passed to the FindDateManager class. 
	 * 
	 * @param dir
	 *                The current directory searched
	 ********************************************************************/
	public File recursiveSearch(File dir) {
		/*** If the user presses the dialog stop, stop the search ***/
		if (_trDialog.getStopFlag()) return dir;
    	
		File my_resultTemp = null;
		int my_matchCount = 0;
		
		if (dir.exists()) {
			/*** Get files in this directory that match filter - wildcard */
			
			new_filter = new MyFileNameFilter(wildcard, false);
			File files[] = dir.listFiles(new_filter);
			
			// listFiles returns null when the path can't be listed.
			if (files == null) return dir;
			
			/*** Loop through the files found.***/
			for (int i = 0; i < files.length; i++) {
				/*** Sub-directories are a special case, the nestlevel has
				 * to go up, and down when we exit the sub-directory 
				 ***/
				String new_temp = files[i].toString();
				// Only directories are handled here. Matching files in each directory are found by
				// searchAll, which runs before the recursion into it.
				if (files[i].isDirectory()) {
					nestLevel++;
					_trDialog.updateProgress(
						"Searching file: " + files[i].toString() + "\n\n"
						+ "Scanned Files: " + globalSearchCount 
						+ ",   Number of Hits: " + globalMatchCount, "");
					// The entry is added before recursing, so a parent always comes before its
					// sub-directories in the lists.
					my_resultTemp = searchAll(files[i].toString());
					my_matchCount = matchCount;
					dirArray.add(files[i]);
					fileArray.add(my_resultTemp);
					countArray.add(matchCount);
					recursiveSearch(files[i]);
				}
			}
		}
		
		/*** Initialize exit values of directory and owning file ***/
		int lastLevel = dirArray.size();
		if (lastLevel > 0) {

			/*** Use the last temp array value to determine if these
			 * files should
			 * be deleted since they have no search count **/
			lastLevel = lastLevel - 1;
			String exit_temp1 = dirArray.get(lastLevel).toString();
			String exit_temp = null;
			if (fileArray.get(lastLevel) != null) {
				exit_temp = fileArray.get(lastLevel).toString();
			}
			int exit_count = countArray.get(lastLevel);
			// A nestLevel of 0 means the root call, so the root entry at index 0 is never removed.
			if (nestLevel > 0 && exit_count == 0) {
				/*** File directory is empty, but only delete sub-branches
				 * since the root of the search is not deleted.
				 */
				if (fileArray.get(lastLevel) != null) {
					fileArray.get(lastLevel).delete();
				}
				dirArray.remove(lastLevel);
				fileArray.remove(lastLevel);
				countArray.remove(lastLevel);
			}
		}
		// This pairs with the nestLevel++ made by the caller before recursing. The root call ends
		// at -1.
		nestLevel--;
		
		return dir;
	}// End recursiveSearch 

	
	/***************************************************************** 
	 * This method scans through a list of files and decides if each
	 * file meets the search criteria. If a file does match the user
	 * selection file criteria, a pattern test is performed.
	 *  
	 * @param i_searchDir The directory to locate items matching the
	 *    pattern.
	 * @return The result directory for the items found.
	 *****************************************************************/
	public File searchAll(String i_searchDir) {
		// The counters are reset, so after the call matchCount holds this directory's direct
		// matches only. Callers read it right away.
		searchCount = 0;
		matchCount = 0;
		float_resultDir = "";
		
		/*** Determine if we must relocate a temporary save dir ***/
		if (searchDir.length() >= i_searchDir.length()) {
		} else {
			float_resultDir = i_searchDir.substring(searchDir.length(), i_searchDir.length());
		}
		
		/*** Create temporary save directory if necessary ***/
		File resultTemp = new File(tempBaseDir + float_resultDir);
		// mkdir makes one level only. The parent result folder already exists because parents are
		// searched before their children.
		if (! resultTemp.exists()) 
			resultTemp.mkdir();
		
		/*** Get the current Search Dir ***/
		File search_dir = new File(i_searchDir);
		MyFileNameFilter new_filter = 
				new MyFileNameFilter(wildcard, true);
		File files_array[] = search_dir.listFiles(new_filter);
		
		if (files_array == null) return null;
    	
		int count_array[] = new int[files_array.length];
		
		/*** Set the results file name, and
		 * initialize the search count 
		 ***/
		String dir_list = search_dir.toString();
		File errorTrap = new File(tempBaseDir.toString());
		String temp_dir = "#searchList";
		dir_list = resultTemp.toString() + File.separator + temp_dir;
		
		String item_info;
		try {
			/*** Eventually we may create the results output file ***/
			_fos = null;
			_pw = null;
			boolean match_found = false;
			item_info = ""; 
			for (int j=0; j < files_array.length; j++) {
				// Stopping ends the loop early but still returns the folder with partial counts.
				if (_trDialog.getStopFlag()) break;
				long new_stamp = files_array[j].lastModified();
				String new_date = getCalendarDate(new_stamp);
				match_found = wildDateFilter.test(new_date, searchDate, compareOper);
				if (match_found) {
					item_info = "File";
					if (! files_array[j].isFile()) {
						item_info = "Directory";
					}
					matchCount ++;
					String new_temp = Install.inputfileName(files_array[j].toString());
					// Names are padded with dots to 44 characters so the date column lines up. A
					// 5-character name gets 39 dots, and longer names are not padded.
					while (new_temp.length() < 44) {
						new_temp = new_temp + ".";
					}
					new_temp = new_temp + " ";
					// The result file is opened only at the first match, so directories without
					// matches get no report file.
					if (_fos == null) {
						boolean good_open = writeResultHeader(dir_list, search_dir);
						/*** Trap problems opening result file. ***/
						if (! good_open) return null;
					} 
					String msg = new_temp + " " + new_date	+ "   " + item_info;
					_pw.println(msg);
				}
			}
			globalMatchCount = globalMatchCount + matchCount;
			return resultTemp;
		} finally {
			// closeResultHeader appends the totals and closes the file. It runs only if a file was
			// opened.
			if (_fos != null) {
				closeResultHeader();
			}
		}
	}// end - searchAll
	

	/*******************************************************************
	 * Write the recursive search result header details
	 * 
	 * @param dir_list
	 * @param search_dir
	 * @return true if the result file was opened.
	 *******************************************************************/
	public boolean writeResultHeader(String dir_list, File search_dir) {
		/*** Open the output file now that we know we have data.. ***/
		boolean good_open = openResultFile(shell, dir_list);
		/*** Trap problems opening result file. ***/
		if (! good_open) return good_open;
		
		/*** Write info to the search-list meta-data file ***/
        long run_stamp = System.currentTimeMillis();
        String run_date = getCalendarDate(run_stamp);
		_pw.println( "Search Summary Report");
		_pw.println(" ");
		_pw.println( "Search run date : " + run_date);
		_pw.println( "Search Directory: " + search_dir.toString());
		_pw.println( "File Wild Card  : " + wildcard);
		_pw.println(" ");
		_pw.println( "Options:--------------------------------------------------");
		_pw.println( "    Compare Operator: " + compareOper);
		_pw.println( "    Search Pattern: " + searchDate);
		_pw.println( "----------------------------------------------------------");
		_pw.println(" ");
		return true;
	}
	
	
    /*******************************************************************
     * Prints the search totals to the result file and closes it.
     * 
     * @return true If everything went OK.
     ********************************************************************/
    private boolean closeResultHeader() {
		String prefixStr="FindDataManager::closeResultHeader:: ";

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
			// The nested finally closes _pw even if closing _fos throws. Because of autoflush,
			// every println has already reached the stream.
			try {
				if (_fos != null) {_fos.close();}
			} catch (IOException ex) {
				String msg = prefixStr 
						+ "IOException: " 
						+ ex.getMessage();
				Guilog.err_println(msg);
				Guilog.err_println(StackTrace.toString(ex));
				TroubleWidget.open(msg);
				return false;
			} finally {
				if (_pw != null) {_pw.close();}
			}
		}
    	/*** If file is empty, delete the file ***/
		if (matchCount == 0) {
			this.deleteFile(new_resultFile);
		}
		
		return true;
    }
    
    /***************************************************************
     * Convert a time in milliseconds to a formatted date string.
     ***************************************************************/
    public String getCalendarDate(long time_inmilliseconds) {
    	// The calendar and the formatter are shared instance state, so calls must not run at the
    	// same time.
    	calendar.setTimeInMillis(time_inmilliseconds);
    	String my_date = sdf.format(calendar.getTime());
    	if (time_inmilliseconds == 0) {
    		my_date = "0000-00-00 00:00:00";
    	}
    	return my_date;
    }
    
    /**************************************************************
     * Open the result file to list items found.
     * 
     * @param shell: the caller's shell.
     * @param i_file1: the result list path.
     * @return true if the file was successfully opened.
     **************************************************************/
    public boolean openResultFile(Shell shell, String i_file1) {
    	_fos = null;
    	_pw = null;
    	// This uses the current float_resultDir, so it must be called after searchAll has set it
    	// for the same directory.
    	File resultDir = new File(tempBaseDir + float_resultDir);
    	if (! resultDir.exists()) 
    		resultDir.mkdir();
    	String temp_dir = i_file1;
    	temp_dir = Install.inputPathDrop(temp_dir);
    	temp_dir = Install.inputfileDir(temp_dir);

    	resultDir = new File(resultDir.toString());
    	if (! resultDir.exists()) 
    		resultDir.mkdir();
    	
    	new_resultFile = new File(resultDir + File.separator + Install.inputfileName(i_file1) + ".txt");
    	// An existing report from an earlier run is replaced.
    	if (new_resultFile.exists()) {
    		new_resultFile.delete();
    	}
    	       	
        /*** Open the files for writing ***/
		try {
			_fos = new FileOutputStream(new_resultFile);
			// Autoflush writes each println out at once.
			_pw = new PrintWriter(_fos, true);
			
		} catch(IOException ex) {
			Guilog.err_println("FindDateManagr:openResultFile - can't open " +
					new_resultFile);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(shell, "FindDateManagr:openResultFile - can't open " +
					new_resultFile);
			return false;
		}       	
    	return true;
    }
    
    
    /************************************
     * Implement FilenameFilter Class
     ************************************/
    public class MyFileNameFilter implements FilenameFilter {

      private String wildcard;
      private boolean filterDirs;
      
      public MyFileNameFilter(String i_wildcard, boolean i_filterDirs) {
        wildcard = i_wildcard;
        filterDirs = i_filterDirs;
      }

      public boolean accept(File dir, String name) {
    	  File testFile = new File(dir.toString() + File.separator + name);
    	  // Anything under the temporary result tree is rejected, ignoring case, so a search never
    	  // reads its own output.
    	  if (testFile.toString().toUpperCase().
    			  startsWith(Install.tempSearchDates.toString().toUpperCase())) {
    		  Guilog.out_println("FindDateManager: Filter trap bypasssed directory: " 
    				  + testFile.toString());
    		  return false;
    	  }
    	  // A rejected or directory entry is not counted. With filterDirs set, every other entry counts
    	  // as searched before the wildcard test, so listing a directory changes this instance's counters.
    	  if (testFile.isDirectory() && ! filterDirs) {
    		  return true;
    	  } else {
    		  if (filterDirs) {
    			  searchCount++;
    			  globalSearchCount++;
    		  }
    		  return wildCardFilter.test(name, wildcard);
    	  }
      }
    }    

    /*************************************************************
     * Eliminates some clutter in the method invocations
     * @param i_text The text string to write to file.
     **************************************************************/
    public void pwPrintln(String i_text) {
		_pw.println(i_text);
	}
    
    /** Delete the file 
     * @param myfile 
     *************************************************************/
    public boolean deleteFile(File myfile) {
    	// A null file returns false.
    	if (myfile != null) {
    		return myfile.delete();
    	} else {
    		return false;
    	}
    }
}// end - FindDateManager
