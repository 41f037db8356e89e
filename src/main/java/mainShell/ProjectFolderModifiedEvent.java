package mainShell;

import java.util.EventObject;

/**
 * Its source is the files panel whose tree was modified.
 */
public class ProjectFolderModifiedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ProjectFolderModifiedEvent(Object source) {
		super(source);
	}

}
