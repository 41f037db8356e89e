package searchReplace;

import commits.CommitPrgChanges;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.FormatDate;
import run.TroubleWidget;

/**
 * Replaces a string in the lines of a file and writes each change to a report file. A file is
 * archived before it is rewritten, so the replace can be undone from the archive. With hex input
 * the file is read and written byte for byte (ISO-8859-1), since hex strings hold characters
 * 0 to 0xff.
 */
public class SearchAndReplaceFile {
	private PrintWriter _pw = null;
	private CommitPrgChanges commitArchive = new CommitPrgChanges();

	/**
	 * Opens the report, overwriting an older one, and writes the run's parameters at its head.
	 * Returns null when the report cannot be opened.
	 */
	public PrintWriter openPwFile(File reportFile, SearchAndReplaceParms srchp) {
		try {
			File dir = reportFile.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			_pw = new PrintWriter(new FileWriter(reportFile));
		} catch (IOException ex) {
			_pw = null;
			TroubleWidget.open("SearchAndReplaceFile::openPwFile:: cannot open the report file " + reportFile
					+ System.lineSeparator() + ex.getMessage());
			return null;
		}
		_pw.println("************************** search and replace ******************************");
		_pw.println("Date:         " + FormatDate.getDate(System.currentTimeMillis()));
		_pw.println("Search path:  " + srchp.searchPath);
		_pw.println("Files:        " + srchp.wildcard1);
		_pw.println("Search for:   " + srchp.hexSearch_id + " '" + show(srchp.searchString, srchp.hexSearch) + "'");
		_pw.println("Replace with: " + srchp.hexReplace_id + " '" + show(srchp.replaceString, srchp.hexReplace) + "'");
		_pw.println("Case:         " + (srchp.caseSensitive ? "sensitive" : "ignored"));
		_pw.println(" ");
		_pw.flush();
		return _pw;
	}

	/**
	 * Replaces every match in every line of the file. Returns the number of changed lines; the file
	 * is rewritten only when that is above zero.
	 */
	public int replace(Shell shell, File file, SearchAndReplaceParms srchp) {
		String search = srchp.searchString;
		String replace = srchp.replaceString == null ? "" : srchp.replaceString;
		if (search == null || search.length() == 0)
			return 0;
		boolean hex = srchp.hexSearch || srchp.hexReplace;
		Charset cs = hex ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset();

		String text;
		try {
			text = new String(Files.readAllBytes(file.toPath()), cs);
		} catch (IOException ex) {
			TroubleWidget.open(shell, "SearchAndReplaceFile::replace:: cannot read " + file + System.lineSeparator()
					+ ex.getMessage());
			return 0;
		}

		StringBuilder out = new StringBuilder(text.length());
		int changed_lines = 0;
		int lineNum = 0;
		int pos = 0;
		while (pos < text.length()) {
			// A line keeps its own terminator, so the file's line ends are written back unchanged.
			int end = text.indexOf('\n', pos);
			int next = (end < 0) ? text.length() : end + 1;
			if (end < 0)
				end = text.length();
			if (end > pos && text.charAt(end - 1) == '\r')
				end--;
			String line = text.substring(pos, end);
			String newLine = replaceLine(line, search, replace, srchp.caseSensitive);
			lineNum++;
			if (newLine != null) {
				if (changed_lines == 0 && _pw != null)
					_pw.println("File: " + file);
				changed_lines++;
				if (_pw != null) {
					_pw.println(String.format("%6d old: ", lineNum) + show(line, hex));
					_pw.println(String.format("%6d new: ", lineNum) + show(newLine, hex));
				}
				out.append(newLine);
			} else {
				out.append(line);
			}
			out.append(text, end, next);
			pos = next;
		}

		if (changed_lines > 0) {
			try {
				commitArchive.archiveSource(shell, null, file);
			} catch (IOException ex) {
				TroubleWidget.open(shell, "SearchAndReplaceFile::replace:: IOException found during archiving."
						+ System.lineSeparator() + System.lineSeparator() + ex.getMessage() + ": " + file);
				return 0;
			}
			try {
				Files.write(file.toPath(), out.toString().getBytes(cs));
			} catch (IOException ex) {
				TroubleWidget.open(shell, "SearchAndReplaceFile::replace:: cannot write " + file
						+ System.lineSeparator() + ex.getMessage());
				return 0;
			}
			if (_pw != null) {
				_pw.println("Changed Lines=" + changed_lines);
				_pw.println(" ");
				_pw.flush();
			}
			Guilog.out_println("SearchAndReplaceFile::replace:: " + file + " Changed Lines=" + changed_lines);
		}
		return changed_lines;
	}

	/**
	 * Ends the report and closes it. Does nothing when no report is open.
	 */
	public void closePwPrinter() {
		if (_pw == null)
			return;
		_pw.println(" ");
		_pw.println("********************** end of search and replace ***************************");
		_pw.close();
		_pw = null;
	}

	/**
	 * Returns the line with every match replaced, or null when nothing matched.
	 */
	private String replaceLine(String line, String search, String replace, boolean caseSensitive) {
		StringBuilder sb = null;
		int off = 0;
		int pos = 0;
		int slen = search.length();
		while (pos + slen <= line.length()) {
			if (line.regionMatches(!caseSensitive, pos, search, 0, slen)) {
				if (sb == null)
					sb = new StringBuilder(line.length());
				sb.append(line, off, pos);
				sb.append(replace);
				pos += slen;
				off = pos;
			} else {
				pos++;
			}
		}
		if (sb == null)
			return null;
		sb.append(line, off, line.length());
		return sb.toString();
	}

	/**
	 * Hex strings are shown as two lowercase hex digits per character, the form they were entered
	 * in.
	 */
	private String show(String str, boolean hex) {
		if (str == null || !hex)
			return str;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++)
			sb.append(String.format("%02x", (int) str.charAt(i) & 0xff));
		return sb.toString();
	}
}
