package lansaRo;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.DirectoryFileStats;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.TroubleWidget;

public class TempSpaceCleanup {
	private static String _classStr = "TempSpaceCleanup";
	
	/**
	 * Recursively delete all files and directories from i_dir and down,
	 * including i_dir itself.
	 * @param i_dir
	 * directory to delete
	 * @return true if i_dir was deleted
	 */
	public static boolean recursiveDeleteDirs(File i_dir){
		boolean returnCode = false;
		File files[] = null;

		if (i_dir.exists()){
			files = i_dir.listFiles();
			if (files!=null){
				for(int i = 0; i < files.length; i++) {
					if(files[i].isDirectory()) {
						recursiveDeleteDirs(files[i]);
					}else{
						files[i].delete();
					}
				}
			}
			// Runs after the loop so the directory is already emptied; File.delete fails on a
			// non-empty directory. Failures on children are ignored, so the result reflects only
			// i_dir. If i_dir is a plain file, listFiles gives null and the file itself is
			// deleted.
			returnCode = i_dir.delete();
			return returnCode;
		}else{
			// A path that does not exist returns false.
			return returnCode;
		}
	}

	/**
	 * Recursively count all directories to and files from startDir and down
	 * 
	 * @param startDir
	 *            directory to start count from
	 */
	public static DirectoryFileStats recursiveCountFiles(String startDir) {
		DirectoryFileStats stats = new DirectoryFileStats();
		stats = recursiveCount(stats, startDir);
		TroubleWidget.open("FileService:recursiveCountFiles: stats.dirCount="
				+ stats.dirCount + " stats.fileCount=" + stats.fileCount);
		return stats;
	}

	/**
	 * Recursively count all directories and files from startDir and down
	 * 
	 * @param startDir
	 *            directory to start count from
	 */
	public static DirectoryFileStats recursiveCount(DirectoryFileStats stats,
			String startDir) {
		File files[] = null;

		File dir = new File(startDir);
		// The start directory itself is not counted, only what lies below it. The same stats
		// object is filled by every recursive call.
		if (dir.exists()) {
			files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						stats.dirCount++;
						recursiveCount(stats, files[i].toString());
					} else {
						stats.fileCount++;
					}
				}
				return stats;
			} else {
				return stats;
			}
		} else {
			return stats;
		}
	}

	/**
	 * Recursively delete all empty files and empty directories from i_dir and down
	 * @param i_dir
	 * directory to start from
	 */
	public static void recursiveDeleteEmptyDirs(File i_dir){
		ArrayList<File> dirsArray = new ArrayList<File>();
		recursiveCountForEmptyDirs(i_dir, dirsArray);
		if (dirsArray!=null){
			// deepest directories come last, so walk backwards
			for (int j = dirsArray.size()-1; j >= 0; j--) {
					if (dirsArray.get(j).list()!=null && dirsArray.get(j).list().length==0){
						// File.delete fails on a non-empty directory, so only directories that are
						// empty by now are removed.
						dirsArray.get(j).delete();
					}
			}
		}else{
			return;
		}
	}

	/**
	 * Recursively collect all sub directories from i_dir and down,
	 * deleting empty files on the way
	 * @param i_dir
	 * directory to start from
	 * @param i_dirsArray
	 * array to fill sub directories
	 */
	private static void recursiveCountForEmptyDirs(File i_dir, ArrayList<File> i_dirsArray){
		File files[] = null;
		if (i_dir.exists()){
			files = i_dir.listFiles();
			if (files!=null){
				for(int i = 0; i < files.length; i++) {
					if(files[i].isDirectory()) {
						// Added before recursing, so a parent always sits at a lower index than
						// its descendants; the backward walk deletes children first and lets a
						// parent become empty in time.
						i_dirsArray.add(files[i]);
						recursiveCountForEmptyDirs(files[i], i_dirsArray);
					}else{
						// Zero-length files are deleted during the walk, before any directory
						// deletion, so directories holding only empty files can be removed
						// afterwards.
						if (files[i].length()==0){
							files[i].delete();
						}
					}
				}
			}else{
				return;
			}
		}else{
			return;
		}
	}
	
	/**
	 * Copy the contents of one file to another
	 * @param source
	 * @param dest
	 * @return true if the file was copied
	 */
	public static boolean copyFile(File source, File dest){
		String prefixStr = _classStr + "::copyFile:: ";
		boolean returnCode = false;
		FileSystem fileSys = FileSystems.getDefault();
		final Path sourcePath = fileSys.getPath(source.getPath());
		final Path destPath = fileSys.getPath(dest.getPath());

		// A missing source returns false with no message.
		if (!Files.exists(sourcePath)){
			return returnCode;
		}
		// Refuses to overwrite. Files.copy without options also throws if dest appears after this
		// check, which is caught and returns false.
		if (Files.exists(destPath)) return returnCode;//will not overwrite
		
	    try { 
	        Files.copy(sourcePath, destPath);
	        returnCode = true;
		}catch (IOException ex) {
			String msg = prefixStr + "IOException; msg=" + ex.getMessage();
			Guilog.err_println(msg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(msg);
		}
		return returnCode;
	}
	
	/**
	 * Copy the contents of a buffer of strings to a file.
	 * @param copyFromBuffer
	 * @param copyTo
	 */
	public static void copyBufferToFile(String copyFromBuffer[], File copyTo){
		String prefixStr = _classStr + "::copyBufferToFile:: ";
		if (copyFromBuffer==null){
			return;
		}
		// Unlike copyArrayListToFile, an existing target is never replaced.
		if (copyTo.exists()){
			TroubleWidget.open("FileService: File exists, file="+copyTo.toString());
			return;
		}

		String ioErrMsg = "; failed to open file.";
		try (FileOutputStream fos = new FileOutputStream(copyTo);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				BufferedWriter bw = new BufferedWriter(osw);){
			for (int i = 0; i < copyFromBuffer.length; i++) {
				if (copyFromBuffer[i]!=null){
					ioErrMsg = "; failed to write file.";
					// Every line, including the last, ends with the platform separator. Null
					// entries are skipped. The writer uses the platform default charset.
					String theLine = copyFromBuffer[i] + System.lineSeparator();
					bw.write(theLine, 0, theLine.length());
				}
			}
			// Set before the try block ends, because the writers are closed on exit and a failure
			// there should report the close step.
			ioErrMsg = "; failed to close file.";
		}
		catch (IOException ex) {
			String msg = prefixStr + "IOException; msg=" + ex.getMessage() 
						+ System.lineSeparator() + ioErrMsg;
			Guilog.err_println(msg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(msg);
			// Rethrown unchecked after logging and showing the message, so callers see the
			// failure.
			throw new RuntimeException(msg);
		}
	}
	
	/**
	 * Copy the contents of an ArrayList to a file.
	 * @param copyFromArray
	 * @param copyTo
	 */
	public static void copyArrayListToFile(ArrayList<?> copyFromArray, File copyTo){
		String prefixStr = _classStr + "::copyArrayListToFile:: ";
		
		if (copyFromArray==null){
			TroubleWidget.open("FileService.copyArrayListToFile: copyFromArray is null");
			return;
		}
		if (copyTo.exists()){
			// An existing target is replaced, in contrast to copyBufferToFile.
			copyTo.delete();
		}

		String ioErrMsg = "; failed to open file.";
		try (FileOutputStream fos = new FileOutputStream(copyTo);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				BufferedWriter bw = new BufferedWriter(osw);){
			for (int i = 0; i < copyFromArray.size(); i++) {
				if (copyFromArray.get(i)!=null){
					ioErrMsg = "; failed to write file.";
					// Each element is written through its toString form.
					String theLine = copyFromArray.get(i) + System.lineSeparator();
					bw.write(theLine, 0, theLine.length());
				}
			}
			ioErrMsg = "; failed to close file.";
		}
		catch (IOException ex) {
			String msg = prefixStr + "IOException; msg=" + ex.getMessage() 
						+ System.lineSeparator() + ioErrMsg;
			Guilog.err_println(msg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open(msg);
			throw new RuntimeException(msg);
		}
	}
	
	/**
	 * Compare two files byte by byte to find whether they are the same.
	 * @param file1
	 * @param file2
	 * @return true if both files have the same content
	 * @throws IOException
	 */
	public static boolean compareFilesByBytes(File file1, File file2)
			throws IOException {
		String ioErrMsg = "; failed to open file.";
		boolean rval = true;
		// Only identical path strings count as the same file; two spellings of one file are still
		// compared byte by byte.
		if (file1.getPath().equals(file2.getPath())) {
			return rval;
		}

		try (FileInputStream fis1 = new FileInputStream(file1);
				BufferedInputStream bs1 = new BufferedInputStream(fis1);
				FileInputStream fis2 = new FileInputStream(file2);
				BufferedInputStream bs2 = new BufferedInputStream(fis2);) {
			int data1 = 0;
			int data2 = 0;

			while (true) {
				// Set before each read so an error names the file that failed.
				ioErrMsg = "; failed to read file: " + file1;
				data1 = bs1.read();

				ioErrMsg = "; failed to read file: " + file2;
				data2 = bs2.read();

				// read returns -1 at end of stream, so a shorter file gives -1 against a byte and
				// counts as different.
				if (data1 != data2) {
					rval = false;
					break;
				}
				// quit when end of files reached
				if (data1 == -1 || data2 == -1) {
					break;
				}
			}
			ioErrMsg = "; failed to close file.";
		} catch (IOException ex) {
			throw new IOException(ex.getMessage() + ioErrMsg, ex);
		}

		return rval;
	}

	/**
	 * @param pShell
	 * @param theFile
	 */
	public static boolean deleteFile(Shell pShell, File theFile) {
		String fullPath = theFile.getPath();
		return deleteFile(pShell, fullPath);
	}

	/**
	 * @param pShell
	 * @param fullPath
	 */
	public static boolean deleteFile(Shell pShell, String fullPath) {
		FileSystem fileSys = FileSystems.getDefault();
		final Path filePath = fileSys.getPath(fullPath);
		try {
			// Throws for a missing file or a non-empty directory, which shows a dialog and returns
			// false.
			Files.delete(filePath);
		} catch (IOException ex) {
			String msg = "Failed to delete file: " + filePath.toString() + System.lineSeparator() + System.lineSeparator()
					+ "IOException msg=" + ex.getMessage();
			TroubleWidget.open(pShell, msg);
			return false;
		}
		return true;
	} 
	
	
/*=========================================================================*
	FUNCTION : main
	INT.ARGS : String[] args
	DESC     : Deletes the temporary run folders
 *=========================================================================*/
	public static void main(String[] args) {
		
		boolean result = false;
		File tempfile0 = new File("C:\\Users\\user1\\workspace64"
				+ "\\PengiGui64_user1\\Training"
				+ "\\~RunFolder\\Temp"
				+ "\\~compare");
		result = recursiveDeleteDirs(tempfile0);
		
		File tempfile1 = new File("C:\\Users\\user1\\workspace64"
				+ "\\PengiGui64_user1\\Training"
				+ "\\~RunFolder\\Temp"
				+ "\\~rmdReports");
		result = recursiveDeleteDirs(tempfile1);

		File tempfile2 = new File("C:\\Users\\user1\\workspace64"
				+ "\\PengiGui64_user1\\Training"
				+ "\\~RunFolder\\Temp"
				+ "\\~searchFiles");
		result = recursiveDeleteDirs(tempfile2);

		File tempfile3 = new File("C:\\Users\\user1\\workspace64"
				+ "\\PengiGui64_user1\\Training"
				+ "\\~RunFolder\\Temp"
				+ "\\~searchReplace");
		result = recursiveDeleteDirs(tempfile3);

		File tempfile4 = new File("C:\\Users\\user1\\workspace64"
				+ "\\PengiGui64_user1\\Training"
				+ "\\~RunFolder\\Temp"
				+ "\\~searchString");
		result = recursiveDeleteDirs(tempfile4);
		
		// Each call overwrites result, so only the last deletion is reported.
		Guilog.out_println("result == " + result);
	}
}
