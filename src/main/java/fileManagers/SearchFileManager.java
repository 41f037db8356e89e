package fileManagers;

import dialogues.TransferDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * Searches the contents of the files under a folder for a string, or for a byte sequence given
 * in hex. The results are written under Install.tempSearchString as a copy of the folder tree
 * holding, for every folder with hits, a #searchList.txt report and, for every file with hits, a
 * <file>.txt holding the search and a "Line: n text" entry per hit (the results view makes its
 * Line_n items and the editor's highlights from these).
 */
public class SearchFileManager {
	private static final String _classStr = "SearchFileManager";
	private Shell shell;
	private String searchDir = null;
	private String searchSubdir = null;
	private String fileWildcard = null;
	private String searchString = null;
	private String reportString = null;
	private boolean caseSensitive = false;
	private boolean hexSearch = false;
	private boolean archiveSearch = false;
	private boolean tempdirSearch = false;
	private byte[] hexBytes = null;
	private String tempBaseDir;
	private int globalSearchCount = 0;
	private int globalMatchCount = 0;
	private SimpleDateFormat sdf;
	private GregorianCalendar calendar;
	private WildCardFilter wildCardFilter;
	private TransferDialog _trDialog;

	public SearchFileManager() {
		tempBaseDir = Install.tempSearchString.toString();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		sdf.setTimeZone(calendar.getTimeZone());
		wildCardFilter = new WildCardFilter();
	}

	/**
	 * Runs the search with a progress dialog. Returns the result folder, or null when nothing was
	 * found or the search could not run.
	 *
	 * @param i_searchSubdir - "*" or "" searches every sub-folder; otherwise only the sub-folders
	 *                       of i_searchDir whose name matches this wild card
	 * @param i_fileWildcard - names of the files to search
	 * @param i_hexSearch - i_searchString is an even number of hex digits
	 * @param i_archiveSearch - also search the archive folders
	 * @param i_tempdirSearch - also search the ~temp folders
	 */
	public File openSearch(Shell i_shell,
			String i_searchDir,
			String i_searchSubdir,
			String i_fileWildcard,
			String i_searchString,
			boolean i_caseSensitive,
			boolean i_hexSearch,
			boolean i_archiveSearch,
			boolean i_tempdirSearch) {
		final String prefixStr = _classStr + "::openSearch:: ";
		shell = i_shell;

		// Results are never searched into themselves.
		if (i_searchDir.toUpperCase().startsWith(tempBaseDir.toUpperCase())) {
			TroubleWidget.open(shell, "SearchFileManager: Search of temporary directory is not allowed: \n\n " + i_searchDir);
			return (null);
		}
		while (i_searchDir.endsWith(File.separator) && i_searchDir.length() > 1) {
			i_searchDir = i_searchDir.substring(0, i_searchDir.length() - 1);
		}
		searchDir = i_searchDir;
		searchSubdir = (i_searchSubdir == null) ? "*" : i_searchSubdir.trim();
		fileWildcard = (i_fileWildcard == null || i_fileWildcard.length() == 0) ? "*" : i_fileWildcard;
		searchString = i_searchString;
		reportString = i_searchString;
		caseSensitive = i_caseSensitive;
		hexSearch = i_hexSearch;
		archiveSearch = i_archiveSearch;
		tempdirSearch = i_tempdirSearch;
		wildCardFilter.setCaseSensitive(caseSensitive);
		if (hexSearch) {
			hexBytes = new byte[searchString.length() / 2];
			for (int i = 0; i < hexBytes.length; i++) {
				hexBytes[i] = (byte) Integer.parseInt(searchString.substring(2 * i, 2 * i + 2), 16);
			}
		}
		else if (!caseSensitive) {
			searchString = searchString.toUpperCase();
		}

		File resultRoot = null;
		try {
			_trDialog = new TransferDialog(i_shell.getDisplay(), i_shell, SWT.DIALOG_TRIM, "File count: ", 1);
			_trDialog.setInitStatusMsg("Search dir: " + i_searchDir);
			_trDialog.open("Search for String");
			_trDialog.updateProgress("", "");

			File temp_searchList = new File(tempBaseDir);
			if (temp_searchList.exists()) { // clean up before we start
				FileService.recursiveDeleteDirs(temp_searchList);
			}
			temp_searchList.mkdirs();

			String temp_dir = Install.inputfileName(i_searchDir);
			// A drive name such as "X:" becomes "X_" so it can name a folder.
			temp_dir = temp_dir.replace(":", "_");
			resultRoot = new File(tempBaseDir + File.separator + temp_dir);

			globalSearchCount = 0;
			globalMatchCount = 0;
			searchFolder(new File(i_searchDir), resultRoot, 0);
		}
		catch (IOException ex) {
			String failureMsg = prefixStr + "IOException: " + ex.getMessage();
			Guilog.err_println(failureMsg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(shell, failureMsg);
			return (null);
		}
		finally {
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Search stopped by user");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			}
			else if (_trDialog.getError()) {
				_trDialog.setFinished("Search Error.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
			}
			else {
				_trDialog.setFinished("Search Complete.");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700L);
			}
		}
		Guilog.out_println(prefixStr + "files searched=" + globalSearchCount + " hits=" + globalMatchCount);
		if (globalMatchCount == 0) {
			return (null);
		}
		return (resultRoot);
	}

	/**
	 * Searches the files of dir, writes the report of its hits under resultDir, and goes on into
	 * the sub-folders. Returns the number of hits in dir and below.
	 */
	private int searchFolder(File dir, File resultDir, int level) throws IOException {
		if (_trDialog.getStopFlag()) {
			return 0;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		ArrayList<String> reportLines = new ArrayList<String>();
		int dirSearchCount = 0;
		int dirMatchCount = 0;
		for (File elem : files) {
			if (_trDialog.getStopFlag()) {
				break;
			}
			if (!elem.isFile()) {
				continue;
			}
			if (!wildCardFilter.test(elem.getName(), fileWildcard)) {
				continue;
			}
			dirSearchCount++;
			globalSearchCount++;
			_trDialog.updateProgress("Searching file: " + elem.toString() + "\n\n" +
					"Scanned Files: " + globalSearchCount + ",   Number of Hits: " + globalMatchCount, "");
			ArrayList<String> hits;
			try {
				hits = hexSearch ? searchHex(elem) : searchText(elem);
			}
			catch (IOException ex) {
				// An unreadable file is logged and skipped.
				Guilog.err_println(_classStr + "::searchFolder:: cannot read " + elem + ": " + ex.getMessage());
				continue;
			}
			if (hits.size() > 0) {
				dirMatchCount += hits.size();
				globalMatchCount += hits.size();
				String name = elem.getName();
				// pad name for column alignment
				while (name.length() < 44) {
					name = name + ".";
				}
				reportLines.add(name + " " + getCalendarDate(elem.lastModified()) + "   Hits: " + hits.size());
				for (String hit : hits) {
					reportLines.add("    " + hit);
				}
				writeFileResult(elem, resultDir, hits);
			}
		}
		if (dirMatchCount > 0) {
			writeReport(dir, resultDir, reportLines, dirSearchCount, dirMatchCount);
		}

		int totalCount = dirMatchCount;
		for (File elem : files) {
			if (_trDialog.getStopFlag()) {
				break;
			}
			if (!elem.isDirectory() || skipFolder(elem, level)) {
				continue;
			}
			totalCount += searchFolder(elem, new File(resultDir, elem.getName()), level + 1);
		}
		return totalCount;
	}

	/**
	 * Archive and ~temp folders are searched only on request, and the results never. At the top
	 * level the sub-folder wild card applies.
	 */
	private boolean skipFolder(File dir, int level) {
		String name = dir.getName();
		if (dir.toString().toUpperCase().startsWith(tempBaseDir.toUpperCase())) {
			return true;
		}
		if (!archiveSearch && name.endsWith("archive")) {
			return true;
		}
		if (!tempdirSearch && name.toLowerCase().startsWith("~temp")) {
			return true;
		}
		if (level == 0 && !searchSubdir.equals("") && !searchSubdir.equals("*")) {
			return !wildCardFilter.test(name, searchSubdir);
		}
		return false;
	}

	/**
	 * One "Line: n text" entry per line holding the string.
	 */
	private ArrayList<String> searchText(File file) throws IOException {
		ArrayList<String> hits = new ArrayList<String>();
		// ISO-8859-1 maps every byte, so no file fails to decode.
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		String[] lines = content.split("\r\n|\n|\r", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = caseSensitive ? lines[i] : lines[i].toUpperCase();
			if (line.contains(searchString)) {
				hits.add("Line: " + (i + 1) + " " + lines[i].trim());
			}
		}
		return hits;
	}

	/**
	 * One "Line: n offset o" entry per place the bytes occur.
	 */
	private ArrayList<String> searchHex(File file) throws IOException {
		ArrayList<String> hits = new ArrayList<String>();
		byte[] content = Files.readAllBytes(file.toPath());
		int lineNum = 1;
		for (int i = 0; i + hexBytes.length <= content.length; i++) {
			int j = 0;
			while (j < hexBytes.length && content[i + j] == hexBytes[j]) {
				j++;
			}
			if (j == hexBytes.length) {
				hits.add("Line: " + lineNum + " offset " + i + " (x'" + Integer.toHexString(i).toUpperCase() + "')");
			}
			if (content[i] == '\n') {
				lineNum++;
			}
		}
		return hits;
	}

	private void writeFileResult(File file, File resultDir, ArrayList<String> hits) throws IOException {
		resultDir.mkdirs();
		File resultFile = new File(resultDir, file.getName() + ".txt");
		try (FileOutputStream fos = new FileOutputStream(resultFile); PrintWriter pw = new PrintWriter(fos, true)) {
			pw.println("Search File path=" + file.toString());
			pw.println("Search String.: " + reportString);
			pw.println("Case Sensitive: " + caseSensitive);
			pw.println("Hex Search....: " + hexSearch);
			for (String hit : hits) {
				pw.println(hit);
			}
		}
	}

	private void writeReport(File dir, File resultDir, ArrayList<String> reportLines, int searchCount, int matchCount)
			throws IOException {
		resultDir.mkdirs();
		File resultFile = new File(resultDir, "#searchList.txt");
		try (FileOutputStream fos = new FileOutputStream(resultFile); PrintWriter pw = new PrintWriter(fos, true)) {
			pw.println("String Search Summary Report");
			pw.println(" ");
			pw.println("Search run date : " + getCalendarDate(System.currentTimeMillis()));
			pw.println("Search Directory: " + dir.toString());
			pw.println(" ");
			pw.println("Options:--------------------------------------------------");
			pw.println("    Search String : " + (hexSearch ? "x'" + reportString + "'" : reportString));
			pw.println("    Search Files  : " + fileWildcard);
			pw.println("    Case Sensitive: " + caseSensitive);
			pw.println("    Hex Search    : " + hexSearch);
			pw.println("----------------------------------------------------------");
			pw.println(" ");
			for (String line : reportLines) {
				pw.println(line);
			}
			pw.println(" ");
			pw.println("Total number of searched files_: " + searchCount);
			pw.println(" ");
			pw.println("Total number of hits___________: " + matchCount);
			pw.println(" ");
			pw.println(" ****************  <end of search run> ****************");
		}
	}

	/**
	 * format stamp into calendar date
	 */
	private String getCalendarDate(long time_inmilliseconds) {
		calendar.setTimeInMillis(time_inmilliseconds);
		String my_date = sdf.format(calendar.getTime());
		if (time_inmilliseconds == 0) {
			my_date = "0000-00-00 00:00:00";
		}
		return (my_date);
	}
}
