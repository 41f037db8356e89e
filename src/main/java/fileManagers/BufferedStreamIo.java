/*
 * Reads a file byte by byte into an array of strings, split either into lines that keep their
 * trailing line feed or into fixed-length segments, and writes selected strings back to a file.
 * The two public load overloads store the record limit and segment length in instance fields and
 * then call the two-argument loader, which pulls records through bufferRecord; calling that loader
 * directly reuses whatever limits an earlier call left behind. Writing first moves the target
 * aside to a .saved file, writes the selected records, then deletes the saved copy. Load and write
 * failures are shown to the user and then rethrown as RuntimeException.
 */
package fileManagers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.TroubleWidget;

public class BufferedStreamIo {
	private static final String _classStr = "BufferedStreamIo";

	/**
	 * Length of the longest record read by any load on this instance; it is only ever raised,
	 * never reset between loads.
	 */
	public int max_lrecl = 0;
	/**
	 * Zero or less means no record limit.
	 */
	private int max_records = 0;
	/**
	 * Zero selects line mode; a positive value is the segment length in characters.
	 */
	private int max_segment = 0;
	private char lf = '\n';
	private char cr = '\r';

	public String[] loadFileStreamArray(Shell shell, String histDir, int i_max_records)
	/**
	 * Load an entire file stream into a dynamic array.
	 * <p>
	 * @param shell A SWT shell that calls this method.
	 * @param histDir Path and name of the file to be loaded into a vector.
	 * @param i_max_records Maximum number of elements to be loaded.
	 * <br> return listItems A vector of strings.
	 */
	{
		this.max_records = i_max_records;
		// Reset to line mode, because a segment length left by an earlier loadFileSegmentArray
		// call would otherwise still apply.
		max_segment = 0;
		return loadFileStreamArray(shell, histDir);
	}

	public String[] loadFileSegmentArray(Shell shell, String histDir, int i_max_records, int i_lrecl)
	/**
	 * Load an entire file stream into a dynamic array of fixed length segments.
	 * <p>
	 * @param shell A SWT shell that calls this method.
	 * @param histDir Path and name of the file to be loaded into a vector.
	 * @param i_max_records Maximum number of elements to be loaded.
	 * @param i_lrecl Segment length; 0 selects a length of 100.
	 * <br> return listItems A vector of strings.
	 */
	{
		this.max_records = i_max_records;
		this.max_segment = i_lrecl;
		// For example, i_lrecl 0 on a 250-byte file yields segments of 100, 100 and 50 characters.
		if (max_segment == 0) {
			max_segment = 100;
		}
		return loadFileStreamArray(shell, histDir);
	}
	
	public String[] loadFileStreamArray(Shell shell, String histDir)
	{
		final String prefixStr = _classStr + "::loadFileStreamArray:: ";
		ArrayList<String> fileVector = new ArrayList<String>();
		String[] badList =  new String[0];

		Guilog.out_println(prefixStr + "histDir=" + histDir);

		// A missing file is created empty, so the loop below returns an empty array instead of
		// failing to open it.
		verifyFileExists(shell,new File(histDir));

		String ln = "";
		
		try (FileInputStream fis = new FileInputStream(histDir);
			 BufferedInputStream bis = new BufferedInputStream(fis)) {
			boolean eof = false;
			
			int rec_count = 0;
			while ( ln != null) {
				ln = this.bufferRecord(bis);
				
				if (ln != null) {
					if (ln.length() > max_lrecl) {
						max_lrecl = ln.length();
					}
	
					fileVector.add(ln);
	
					rec_count++;
	
					// For example, with max_records 2 and a three-line file, after the second
					// record bytes remain, so the warning is shown and the third line is dropped.
					if (max_records > 0 && rec_count >= max_records) {
						if (bis.available() > 0) {
							this.maximumError();
						}
	
						break;
					}
				}
			}		
		} catch (IOException ex) {
			String msg = _classStr + "::" + "loadFileStringArray:: " + System.lineSeparator() + System.lineSeparator() +
					"IOException; msg=" + ex.getMessage();
			Guilog.err_println(msg);			
			TroubleWidget.open(msg);
			throw new RuntimeException(msg);
		}

		int size = fileVector.size();
		String[] historyList = new String[size];

		historyList = fileVector.toArray(historyList);

		return historyList;
	}

	private void maximumError() {
		DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");

		myFormatter.format(this.max_records);

		String msg = "BufferedStreamIo: File size exceeds the maximum number of " + this.max_records + " records" + 
				". Using the first "+ this.max_records + " records only."; 

		Guilog.out_println(msg);			
		TroubleWidget.open(msg);
	}

	/**
	 * Returns null only when no byte is available, which ends the loader's loop; each byte read
	 * becomes a char with the same code value. In line mode the LF stays at the end of the record,
	 * so a CRLF file gives records ending in "\r\n", and a last line without LF is returned as it
	 * is.
	 */
	private String bufferRecord(BufferedInputStream bs)
		throws IOException
	{
			String ln = "";

			int count = 0;
			char c = ' ';
			if (bs.available() < 1) {
				return null;
			}
			while (bs.available() > 0) {
				c = (char)bs.read();
				ln += c;
				count++;
				if (max_segment ==0) {
					if (c == lf) {
						break;
					}
				} else {
					if (count == max_segment) {
						break;
					}
				}
			}
			
			return ln;
	}

	public void writeArrayWithStream(Shell shell, ArrayList<String> i_array, ArrayList<Boolean> i_array_select, File sourceFile) {
		final String prefixStr = _classStr + "::writeArrayWithStream:: ";
		// Holds the previous contents while the new file is written.
		File tempFile = new File(sourceFile + ".saved");
		boolean renam_flag = false;

		// Instantiate the default java file system to use.
		FileSystem fileSys = FileSystems.getDefault();

		Path sourcePath = fileSys.getPath(sourceFile.getPath());
		Path tempPath = fileSys.getPath(tempFile.getPath());

		try {
			if (sourceFile.exists()) {
				Files.move(sourcePath, tempPath, StandardCopyOption.REPLACE_EXISTING);
			    renam_flag = true;
			}
		}
		catch (IOException ex) {
			String msg = _classStr + ":updateHistory - IOException: " + ex.getMessage();
			Guilog.err_println(msg);
			TroubleWidget.open(msg);
			throw new RuntimeException(msg);
		}
		
		try (FileOutputStream fos = new FileOutputStream(sourcePath.toString());
			 BufferedOutputStream bos = new BufferedOutputStream(fos)) 
		{
			String source_record = null;
			boolean select_flag = false;
			int arrayCursor = 0;
			
			// i_array_select is read with the same index, so it needs at least as many entries as
			// i_array; unselected records are skipped.
			for (arrayCursor = 0; arrayCursor < i_array.size(); arrayCursor++) {
				source_record = i_array.get(arrayCursor);
				select_flag = i_array_select.get(arrayCursor);
				
				if (select_flag) {
					// Each char keeps only its low eight bits, the reverse of how bufferRecord
					// turns bytes into chars, and no separator is added, so records must carry
					// their own line endings; "ab\n" writes three bytes.
					byte array[] = new byte[source_record.length()];; 
					
					int i = 0;
					for (i = 0; i < source_record.length(); i++) {
						char ch = source_record.charAt(i);
						int code = (int)ch;
						array[i] = (byte)code;
					}
	
					int off = 0;
					int len = array.length;
					bos.write(array, off, len);
				}
			}
        } catch (FileNotFoundException fnfe) {
    		String msg = _classStr + ":writeArrayWithStream: FileNotFoundException: " + fnfe.getMessage();
    		Guilog.out_println(msg);
			TroubleWidget.open(msg);
			throw new RuntimeException(msg);			
        } catch (IOException ex) {
    		String msg = _classStr + ":writeArrayWithStream: IOException: " + ex.getMessage();
			Guilog.err_println(msg);
			TroubleWidget.open(msg);
			throw new RuntimeException(msg);
        }

		// Reached only after a successful write; when writing throws, the .saved copy of the
		// earlier contents stays on disk.
		if (Files.exists(tempPath)) {
			try {
					Files.delete(tempPath);
			} catch (IOException ex) {
       	        	String msg = ex.getMessage();
					Guilog.err_println(_classStr + ":updateHistory - IOException on delete: " + msg);
				    Guilog.err_println(StackTrace.toString(ex));
					TroubleWidget.open(_classStr + ":updateHistory - IOException on delete: " + msg);
			}
		}
	}

	/**
	 * Creates newFile empty when it is missing; since a failure throws, the method returns true
	 * whenever it returns.
	 */
	public boolean verifyFileExists(Shell shell, File newFile) {
		
	    // Instantiate the default java file system to use.
		FileSystem fileSys = FileSystems.getDefault();
		Path filePath = fileSys.getPath(newFile.getPath());
		boolean successFlag = true;
		
		if (!Files.exists(filePath)) {
			try {
			     Files.createFile(filePath);
			}
			catch (IOException ex) {
				successFlag = false;
				String msg = _classStr + ":verifyFileExistance - IOException: " + ex.getMessage() + System.lineSeparator() +
				             System.lineSeparator() + newFile.toString();
				Guilog.err_println(msg);
				TroubleWidget.open(msg);
				throw new RuntimeException(msg);
			}
		}
		return successFlag;
	}
	
	
	
}
