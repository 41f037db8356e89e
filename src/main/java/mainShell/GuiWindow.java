package mainShell;

import miraTro.Guilog;

/**
 * Runs on the job loop once the main tree is built. The main window is laid out and redrawn
 * again, since the tree and its panels changed size while the build ran. After a first-start
 * verification the main window is also brought back to the front from behind its dialogs.
 */
public class GuiWindow {

	public static void refreshAllWidgets(final MainGui mainGui, final boolean verifiedZos) {
		Guilog.out_println("GuiWindow::refreshAllWidgets:: ENTER verifiedZos=" + verifiedZos);
		if (MainGui.display == null || MainGui.display.isDisposed()) return;
		MainGui.display.syncExec(new Runnable() {
			public void run() {
				if (mainGui.shell.isDisposed()) return;
				mainGui.shell.layout(true, true);
				mainGui.shell.redraw();
				mainGui.shell.update();
				if (verifiedZos) {
					mainGui.shell.setMinimized(false);
					mainGui.shell.forceActive();
				}
			}
		});
		Guilog.out_println("GuiWindow::refreshAllWidgets:: EXIT");
	}

}
