/*
 * Puts four navigation buttons and a separator on a caller-supplied SWT toolbar and wires each
 * button to a method that moves focus between editor subshells and the main files tree. Every
 * navigation method reads shared state kept by the main GUI: the subshell array from
 * getSubShellInstanceArray and the main-shell-active flag behind getMainshelActive. The next and
 * previous handlers activate their chosen shell through Display.syncExec, which runs the job on
 * the UI thread. The constructor also either gives the toolbar form data or lays it out again,
 * depending on whether a client area was passed.
 */
package subShell;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.BringToFront;
import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Navigation toolbar of a subShell: previous/next editor screen and shell toggles.
 */
public class ToolbarBody {
	private final static String _classStr = "ToolbarBody";
	/**
	 * Kept as a field, unlike the other toolbar items, which live only as constructor locals.
	 */
	final ToolItem  _direction_down_subshell;

  public ToolbarBody(ToolBar _toolbar, Rectangle clientArea, int instanceId) {
    String prefixStr = _classStr+"::ToolbarBody:: ";
		ToolItem  _direction_left;
		ToolItem  _direction_down;
		ToolItem  _direction_right;
		ToolItem  _separator;

		_direction_left = new ToolItem(_toolbar, SWT.PUSH);
		// Each icon path is the install images directory, the platform separator, a base name and
		// ".png". The matching ImageResource is also passed to an ImageDisposeListener registered
		// on the item.
		final ImageResource leftImg = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"nav_left_arrow"+".png");
		_direction_left.setImage(leftImg.getResource() );
		_direction_left.addDisposeListener(new ImageDisposeListener(leftImg));
		_direction_left.setToolTipText("Click to focus on the previous editor Screen");
		_direction_left.setEnabled(true);
		_direction_left.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showPreviousShell();
			}
		});
		
		// With no style bit among PUSH, CHECK, RADIO, SEPARATOR or DROP_DOWN, SWT treats SWT.NONE
		// as a push item, so this button behaves like the arrows.
		_direction_down = new ToolItem(_toolbar, SWT.NONE);
		final ImageResource downImg = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"nav_toggle_shell"+".png");
		_direction_down.setImage(downImg.getResource());
		_direction_down.addDisposeListener(new ImageDisposeListener(downImg));
		_direction_down.setToolTipText("Click to toggle between the Mainshell Tree and the current Editor Screen");
		_direction_down.setEnabled(true);
		_direction_down.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				mainShellToggle();
			}
		});
		
		_direction_right = new ToolItem(_toolbar, SWT.PUSH);
		final ImageResource rightImg = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"nav_right_arrow"+".png");
		_direction_right.setImage(rightImg.getResource());
		_direction_right.addDisposeListener(new ImageDisposeListener(rightImg));
		_direction_right.setToolTipText("Click to focus on the next editor Screen");
		_direction_right.setEnabled(true);
		_direction_right.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				showNextShell();
			}
		});
		
		_separator = new ToolItem(_toolbar, SWT.SEPARATOR);
		
		_direction_down_subshell = new ToolItem(_toolbar, SWT.NONE);
		final ImageResource subShellImg = new ImageResource(MainGui.display,Install.imagesDir.getPath()+File.separator+"nav_toggle_subshell"+".png");
		_direction_down_subshell.setImage(subShellImg.getResource());
		_direction_down_subshell.addDisposeListener(new ImageDisposeListener(subShellImg));
		_direction_down_subshell.setToolTipText("Click to toggle between the last two subshells");
		_direction_down_subshell.setEnabled(true);
		_direction_down_subshell.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				subShellToggle();
			}
		});
		
		// With no client area, the toolbar is pinned to the top and stretched from 0% to 100% of
		// the parent's width. No bottom attachment is set, so its height stays at its preferred
		// size.
		if(clientArea == null) {
			Guilog.out_println(prefixStr+"clientArea == null; set FormData");
			FormData formData = new FormData();
			formData.left   = new FormAttachment(0, 0);
			formData.top    = new FormAttachment(0, 0);
			formData.right  = new FormAttachment(100, 0);
			_toolbar.setLayoutData(formData);
		} else {
			Guilog.out_println(prefixStr+"clientArea != null; do nothing here.");
			// Here the layout data is left unchanged; the toolbar and its children are laid out
			// again and the resulting size is only logged.
			_toolbar.layout(true,true);

			Point sz = _toolbar.getSize();
			Guilog.out_println(prefixStr+"_toolbar.getSize() == "+sz);
		}
  }
  
	/**
	 * Keeps the tree's current selection if there is one; otherwise selects the first top-level
	 * item. An empty tree makes getItem(0) throw, because index 0 is out of range.
	 */
	public void focusOnMainshell() {
		Tree tree = Install.mainFilesPanel.getTree();
		TreeItem[] selection = tree.getSelection();
		if(selection.length > 0) {
			tree.setFocus();
			tree.setSelection(selection);
		} else {
			tree.setFocus();
			TreeItem itm = tree.getItem(0);
			tree.setSelection(itm);
		}
	}

	public void showNextShell() {
		String prefixStr = "ToolbarBody::showNextShell:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"mainshellActive=="+getMainshelActive());
		if(!getMainshelActive()) {
			// Runs before the array is fetched, so the shell picked below reflects any change this
			// call makes to the array.
			Install.mainGui.bubbleSubShellContolForNext();
		}
		Shell subShellInstance[] = Install.mainGui.getSubShellInstanceArray();
		if(subShellInstance.length == 0) {
			Guilog.out_println(prefixStr+"There are no active subshells");
			return;
		}
		// The next shell is always element 0 of the array.
		Shell activeShell = subShellInstance[0];
		Guilog.out_println(prefixStr+"Activate shell="+activeShell.toString());
		class Job implements Runnable {
  		private Shell _activeShell;
  		public Job(Shell activeShell) {
  			_activeShell = activeShell;
  		}
	
			@Override
			public void run() {
				// Skips the shell if it was disposed by the time the job runs.
				if(_activeShell.isDisposed()) {
					return; // shell is invalid
				}

				_activeShell.setMinimized(false);
				_activeShell.setFocus();
			}
		}
		
		Job job = new Job(activeShell);
		MainGui.display.syncExec(job);		
	}

	/**
	 * With the main shell active, element 0 is chosen; otherwise the last element is. For a
	 * three-shell array that is index 2, and for a single shell both branches give index 0.
	 */
	public void showPreviousShell() {
		String prefixStr = "ToolbarBody::showPreviousShell:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"mainshellActive=="+getMainshelActive());
		Shell subShellInstance[] = Install.mainGui.getSubShellInstanceArray();
		if(subShellInstance.length == 0) {
			String msg = "There are no active subshells";
      return;
		}
		Shell activeShell = subShellInstance[0];
		
		if(getMainshelActive()) {
			//pass
		} else {
			if(subShellInstance.length == 1) {
				activeShell = subShellInstance[subShellInstance.length-1];
			} else {
				activeShell = subShellInstance[subShellInstance.length-1];
			}
		}
		Guilog.out_println(prefixStr+"Activate shell="+activeShell.toString());

		class Job implements Runnable {
  		private Shell _activeShell;
  		public Job(Shell activeShell) {
  			_activeShell = activeShell;
  		}
	
			@Override
			public void run() {
				if(_activeShell.isDisposed()) {
					return; // shell is invalid
				}
				_activeShell.setMinimized(false);
				_activeShell.setFocus();
			}
		}
		
		Job job = new Job(activeShell);
		MainGui.display.syncExec(job);		
	}

	public void subShellToggle() {
		String prefixStr = "ToolbarBody::subShellToggle:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"mainshellActive=="+getMainshelActive());
		Shell subShellInstance[] = Install.mainGui.getSubShellInstanceArray();
		// Focus is set directly, without syncExec. No shells does nothing, one shell refocuses
		// element 0, and two or more focus element 1.
		if(subShellInstance.length == 0) {
			return;
		}
		if(subShellInstance.length == 1) {
			Shell shell = subShellInstance[0];
			shell.setFocus();
			return;
		}
		
		subShellInstance[1].setFocus();
		Guilog.out_println("ToolbarBody::subShellToggle:: EXIT");
	}

	public void mainShellToggle() {
		String prefixStr = "ToolbarBody::mainShellToggle:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"mainshellActive=="+getMainshelActive());
		Shell subShellInstance[] = Install.mainGui.getSubShellInstanceArray();
		// Returns before the flag is checked, so with no subshells even an active main shell is
		// left as it is.
		if(subShellInstance.length == 0) {
			return;
		}
		if(getMainshelActive()) {
			// When the main shell is active, element 0 is brought to the front and the method
			// returns early, so the EXIT log only runs on the other branch.
			Shell oldestShell = subShellInstance[0];
			BringToFront.momScreen(oldestShell, 0);
			return;
		} else {
      	// The main shell is raised first, and focusOnMainshell then gives the tree focus and a
      	// selection.
      	BringToFront.momScreen(Install.mainGui.shell, 0);
			focusOnMainshell();
		}
	  Guilog.out_println("ToolbarBody::mainShellToggle:: EXIT");
	}

  public void debug(MenuItem mItem) {
    Guilog.out_println("ToolbarBody:debug: focus on item='" + mItem.getText()+"'");
  }

  /**
   * Delegates to the main GUI, so the flag is shared state rather than a field of this toolbar.
   */
  public boolean getMainshelActive() {
  	return Install.mainGui.getMainShellActive();
  }
  
  /**
   * Writes the same main GUI flag that every toggle and navigation method reads.
   */
  public void setMainshellActive(boolean flag) {
  	Install.mainGui.setMainShellActive(flag);  	
  }
 
}
