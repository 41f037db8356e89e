package mainShell;

import java.util.EventListener;

/**
 * Told when the main tree's project folders have changed.
 */
public interface ProjectFolderModifiedListener extends EventListener {

	public void folderModified(ProjectFolderModifiedEvent event);

}
