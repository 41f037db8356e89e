package fileManagers;

import commits.CommitPrgChanges;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

import run.Install;

public class AdjustArchiveManager {
	
	/**
	 * An empty file is only taken out of the archive and then deleted. Otherwise it is archived
	 * again, and replace decides whether the old entry is removed first.
	 */
	public void adjustArchive(Shell shell, File archiveFile, boolean replace)
		throws IOException
	{
		// An empty archiveFile is only removed from the archive.
		// Otherwise the archive entry is optionally removed first and
		// the archiveFile is archived again.
		CommitPrgChanges commitArchive = new CommitPrgChanges();
		// File.length() is also 0 for a file that does not exist, so a missing file takes this
		// branch.
		if (archiveFile.length() == 0) {
    		commitArchive.archiveRemove(shell, archiveFile);
    		archiveFile.delete();
    		return;
		}
		
		if (replace) {
		    commitArchive.archiveRemove(shell, archiveFile);
		}
        commitArchive.archiveSource(shell, null, archiveFile);
        
        // Delete the original archiveFile.
		archiveFile.delete();
	}

	public void deleteOnTimeout(Shell shell, File archiveFile) {
		// Only one of the two delete methods acts, depending on archiveLogDeleteOnExit.
		if(!Install.archiveLogDeleteOnExit) {
			CommitPrgChanges commitArchive = new CommitPrgChanges();
    		commitArchive.archiveDeleteOnTimeout(shell, archiveFile);
		}

	}

	public void deleteOnExit(Shell shell, File archiveFile) {
		if(Install.archiveLogDeleteOnExit) {
			CommitPrgChanges commitArchive = new CommitPrgChanges();
    		commitArchive.archiveDeleteOnExit(shell, archiveFile);
		}

	}




}
