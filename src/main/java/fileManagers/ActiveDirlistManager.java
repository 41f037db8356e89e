package fileManagers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;

import mainShell.RecoveryManager;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Pair;

import run.Install;

import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

/**
 * Keeps the entries of a list file as (first, second) pairs, read two lines per pair. Loading also
 * drops folders that no longer exist and rewrites the file.
 */
public class ActiveDirlistManager {
	private static final String _classStr = "ActiveDirlistManager";
	private static final boolean useGuiLog = true;
	private final static int level = 5;
	private static Logger _outLog = new Logger(useGuiLog,level,_classStr);

	private File _activeDirFile;
	private ArrayList<Pair<String,String>> _fileList;

	public ActiveDirlistManager()
	{
	}

	public ActiveDirlistManager(Shell pShell, String activeDir)
	{
		_activeDirFile = new File(activeDir);
		// Loading may rewrite the list file on disk, since getOpenFileList saves back only the
		// entries that still exist.
		_fileList = getOpenFileList(pShell,activeDir);
	}

	/**
	 * Returns the first path of each pair and never returns null. When nothing has been loaded the
	 * array is empty.
	 */
	public File[] getFileList()
	{
		if (_fileList == null) {
			return new File[0];
		}

		File[] result = new File[_fileList.size()];

		int ii = 0;
		for (Pair<String,String> elem : _fileList) {
			result[ii++] = new File(elem.first);
		}
		return result;
	}

	public ArrayList<String> getPathList() {
		/** Retrieve a list containing only the paths found in _fileList.
		 * 
		 */
		if (_fileList == null) {
			return new ArrayList<String>();
		}

		ArrayList<String> pathList = new ArrayList<String>(_fileList.size());
		for (Pair<String,String> elem : _fileList) {
			pathList.add(elem.first);
		}

		return pathList;
	}

	public File getFile()
	{
		return this._activeDirFile;
	}

	public boolean verifyActiveDir(Shell shell, File activeDir, String searchDir) {
		/**
		 * <code>
		 * <br> This function searches for a directory in the file list of the active directory 
		 * <br> file that is passed in. If the directory name <code>searchDir</code> is found 
		 * <br> then return true, else return false.
		 * <p>
		 * <br> return found0  True if searchDir was found, false if not. 
		 * </code>
		 */

		String prefixStr = "ActiveDirlistManager::verifyActiveDir:: ";

		boolean found0 = false;

		// The list is reloaded on every call. Each reload may rewrite the list file, unlike
		// verifyActiveDir2, which keeps a list that is already loaded.
		_fileList = getOpenFileList(shell, activeDir.getPath());

		for (Pair<String,String> elem : _fileList)  {
			if (elem.first.equals(searchDir) ) {
				found0 = true;
				break;
			}
		}

		return found0;
	}

	public Pair<String,String> verifyActiveDir2(Shell shell, File activeDir, String searchDir) {
		/**
		 * <code>
		 * <br> This function searches for a directory in the file list of the active directory 
		 * <br> file that is passed in. If the directory name <code>searchDir</code> is found 
		 * <br> then return its pair, else return null.
		 * <p>
		 * <br> return found0  The matching pair if searchDir was found, null if not. 
		 * </code>
		 */

		Pair<String,String> found0 = null;

		// If the fileList has previously loaded files into the vector then don't
		// do it again.
		if (_fileList == null) {
			_fileList = getOpenFileList(shell, activeDir.getPath());
		}

		for (Pair<String,String> elem : _fileList) {
			if (elem.first.equals(searchDir) ) {
				found0 = elem;
				break;
			}
		}
		return found0;
	}

	/**
	 * The new pair goes at the top of the history file and the previous lines follow it. The old
	 * file is moved to historyFile + ".tmp", read back from there, and the .tmp file is deleted
	 * last.
	 */
	public void updateActiveDir(Shell shell, File historyFile, String new_dir, String newtemp_dir)  {
		String prefixStr = "ActiveDirlistManager::updateActiveDir:: ";
		File history_tmp = new File(historyFile.toString() + ".tmp");
		// Instantiate the default java file system to use.
		FileSystem fileSys = FileSystems.getDefault();
		Path historyPath = fileSys.getPath(historyFile.getPath());
		Path historyTmpPath = fileSys.getPath(history_tmp.getPath());

		try {
			if (!historyFile.exists()) {
				// Creating an empty file first lets the move below succeed on a first run.
				Files.createFile(historyPath);
			}
			Files.move(historyPath, historyTmpPath, StandardCopyOption.REPLACE_EXISTING);
			if (_fileList != null) {
				_fileList.add(0, new Pair<String,String>(new_dir, newtemp_dir));
				Guilog.out_println("updated _fileList: with(" + new_dir + "," + newtemp_dir + ")");
			}
		}
		catch (IOException ex) {
			String emsg = ex.getMessage();
			Guilog.out_println(emsg);
			SysErrDialog sysErrDialog = new SysErrDialog(null,"System Error");
			sysErrDialog.open(emsg);
			throw new RuntimeException("::updateActiveDir:: IO Failures Were Reported.");
		}

		// Opening historyPath for output truncates it. This is why the old contents were moved to
		// the .tmp file first. If this block fails, the .tmp file stays in place with the previous
		// contents.
		try (
				FileInputStream fir = new FileInputStream(historyTmpPath.toString());
				InputStreamReader isr = new InputStreamReader(fir);
				BufferedReader br = new BufferedReader(isr);
				FileOutputStream fos = new FileOutputStream(historyPath.toString());
				PrintWriter pw = new PrintWriter(fos,true)
				)
		{
			// Lines are written with setToPercentHome and read back with removePercentHome, so the
			// file keeps the %HOME form.
			pw.println(Install.setToPercentHome(new_dir));
			pw.println(Install.setToPercentHome(newtemp_dir));

			// Copy the existing history items from the temporary file
			// to the end of the new historyFile that was just opened.
			String ln = null; int i = 0;
			while( (ln = br.readLine()) != null ) {
				pw.println(Install.setToPercentHome(ln));		
				i++;
			}
		} catch (IOException ex) {
			String emsg = ex.getMessage();
			Guilog.out_println(emsg);
			SysErrDialog sysErrDialog = new SysErrDialog(null,"System Error");
			sysErrDialog.open(emsg);
			throw new RuntimeException("::updateActiveDir:: IO Failures Were Reported.");
		}

		try {
			// A failed delete is reported but not thrown, because the history file is already
			// complete by now.
			Files.delete(historyTmpPath);
		} catch (IOException ex) {
			String emsg = prefixStr + "IOException on delete: " + ex.getMessage() ;
			Guilog.out_println(emsg);
			SysErrDialog sysErrDialog = new SysErrDialog(null,"System Error");
			sysErrDialog.open(emsg);
		}


	}

	public void removeActiveDir(Shell shell, File historyFile, String open_dir, String opentemp_dir)
	{
		boolean deleteTempFlag = false;
		removeActiveDir(shell,historyFile,open_dir,opentemp_dir,deleteTempFlag);
	}

	public void removeActiveDir(Shell pShell, File historyFile, String open_dir, String opentemp_dir, boolean deleteTempFlag) {
		String prefixStr = "ActiveDirlistManager::removeActiveDir:: ";
		_outLog.println("ActiveDirlistManager::removeActiveDir:: ENTER" );

		ArrayList<String> dirList = new ArrayList<String>(); 

		HistoryFileManager historyManager = new HistoryFileManager();
		boolean fix_separator = true;
		// Lines come in pairs: an open directory followed by its temp directory.
		String[] activeArray = historyManager.loadFileStringArray(pShell, historyFile.getPath(),true,fix_separator);

		if (activeArray == null) {
			Guilog.out_println(prefixStr + "activeArray == null; EXIT.");
			return;
		}
		int arrayLen = activeArray.length;

		if (arrayLen == 0) {
			Guilog.out_println(prefixStr + "activeDirSize == 0; EXIT.");
			return;
		}

		for (int j = 0; j < arrayLen; j++) {
			activeArray[j] = Install.removePercentHome(activeArray[j]);
		}

		// Check the number of lines found in the active directory file.
		// It should be an even integer. If not then output a message and exit.
		if (arrayLen/2 * 2 != arrayLen) {
			String msg = "ActiveDirlistManager detected a problem." + System.lineSeparator() + System.lineSeparator() +
					"The number of lines found in file" + System.lineSeparator() + System.lineSeparator() +
					historyFile.getPath() + "should be an even integer.";
			Guilog.out_println(msg);
			return;
		}

		// Build a new list excluding open_dir line pair.
		dirList = new ArrayList<String>(arrayLen);
		for (int ii = 0; ii < arrayLen; ii = ii + 2)
		{
			// A pair is dropped only when both lines match. Every matching pair in the file is
			// dropped.
			if ( !activeArray[ii].equals(open_dir) ||
					!activeArray[ii+1].equals(opentemp_dir) ) {
				dirList.add(activeArray[ii]);
				dirList.add(activeArray[ii+1]);
			}
		}

		RecoveryManager.rewriteHistory(pShell, historyFile, dirList, _outLog);

		// Remove the open_dir line pair from the vector.
		if (_fileList != null) {
			int ii = 0;
			// ii ends equal to the list size when nothing matches, so the check below skips the
			// removal. Only the first matching pair is removed from _fileList.
			for (Pair<String,String> elem : _fileList)  {
				if (elem.first.equals(open_dir) && 
						elem.second.equals(opentemp_dir)) {
					// Found the matching pair.
					break;
				}
				ii++;
			}
			if (ii < _fileList.size()) {
				_fileList.remove(ii);
			}
		}
		_outLog.println("ActiveDirlistManager::removeActiveDir:: EXIT" );
	}

	public void deleteDir(Path dirPath) throws IOException {
		// postVisitDirectory runs after a directory's entries are visited, so files are deleted
		// before their folders. If listing a directory failed, the exception is rethrown and that
		// directory is kept.
		FileVisitor<Path> fileVisitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}
			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException ex) throws IOException {
				if (ex == null) {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
				throw ex;
			}
		};
		Files.walkFileTree(dirPath, fileVisitor);
	}




	/**
	 * The lookup checks originalPath only. A pair is appended only when no entry has that first
	 * path, whatever its tempPath is.
	 */
	public void synchronizeWithTempDir(Shell shell, File activeDir, String originalPath, String tempPath)
	{
		/* 
		 * Verify that the directory of interest, the tempDir,
		 * is in the activeDir file, if not then add it to 
		 * the activeDir file.
		 */
		boolean tempDirFound = this.verifyActiveDir(shell,activeDir,originalPath);
		if (tempDirFound) {
			// The active directory file is up to date.
			return;
		}
		// Need to add tempPath to the active directory list.
		this.updateActiveDir(shell,activeDir,originalPath,tempPath);
	}

	/**
	 * Create and return an ArrayList consisting of Pair<String,String>
	 * built from the line pairs stored in the given list file. Folders that
	 * no longer exist are dropped and the list file is rewritten with the
	 * remaining entries.
	 * 
	 * @param pShell is a Shell that is used to display error messages.
	 * @param listFileName is the name of a file that stores the previously opened files.
	 * @return an {@code ArrayList<Pair<String, String>>} with the existing entries of the list file.
	 */
	public static ArrayList<Pair<String,String>> getOpenFileList(Shell pShell, String listFileName) {

		String prefixStr = "::getOpenFileList:: ";

		ArrayList<Pair<String,String>> fileList0 = new ArrayList<Pair<String,String>>();

		HistoryFileManager historyManager = new HistoryFileManager();
		boolean fix_separator = true;
		String[] activeArray = historyManager.loadFileStringArray(pShell,listFileName,true,fix_separator);

		if (activeArray == null) {
			Guilog.out_println(prefixStr + "activeArray == null; EXIT.");
			return fileList0;
		}
		int arrayLen = activeArray.length;

		if (arrayLen == 0) {
			Guilog.out_println(prefixStr + "activeDirSize == 0; EXIT.");
			return fileList0;
		}

		// Now convert the %HOME into the user name.
		for (int j = 0; j < arrayLen; j++) {
			activeArray[j] = Install.removePercentHome(activeArray[j]);
		}

		// Check the number of lines found in the active directory file.
		// It should be an even integer. If not then output a message and exit.
		if (arrayLen/2 * 2 != arrayLen) {
			String msg = "ActiveDirlistManager detected a problem." + System.lineSeparator() + System.lineSeparator() +
					"The number of lines found in file" + System.lineSeparator() + System.lineSeparator() +
					listFileName + "should be an even integer.";
			Guilog.out_println(msg);
			return fileList0;
		}

		// Now sort the array of active files.
		RecoveryManager.sortActiveArray(activeArray);

		ArrayList<String> purgedList = null;
		ArrayList<String> tempDirList = new ArrayList<String>(activeArray.length);
		// Null entries are skipped before the existence check.
		for (String elem : activeArray) {
			if (elem != null) {
				tempDirList.add(elem);
			}
		}
		purgedList = RecoveryManager.getExistingFolders(tempDirList);
		// Every load rewrites the list file with the entries that survived the purge.
		RecoveryManager.rewriteHistory(pShell, new File(listFileName), purgedList, _outLog);

		fileList0 = new ArrayList<Pair<String,String>>(purgedList.size()/2);
		int jj = 0;
		// This reads two entries per step, so purgedList must have an even size.
		for (int ii = 0; ii < purgedList.size(); ii = ii + 2)
		{
			fileList0.add(
					new Pair<String,String>(
							purgedList.get(ii),
							purgedList.get(ii+1)
							));
		}

		return fileList0;
	}


}
