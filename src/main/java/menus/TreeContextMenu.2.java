package menus;
import dialogues.PropertiesDlg;

import java.io.File;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.Tree;
import run.Install;
import run.StatusWidget;
import run.TextEditor;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import treeData.TreeData;

/**
 * Popup menu for tree nodes. buildPopupWidgets appends every item to the given menu, and the block
 * order below is the order the user sees. Each handler is wrapped in a QueMultiSelectionInternal
 * or QueSingleSelectionInternal subclass, so its run method receives the current selection through
 * getSelectedList().
 */
public class TreeContextMenu extends ContextMenuIface {

	/**
	 * These four statics are shared by every TreeContextMenu instance, so changing one changes how
	 * all menus dispatch their handlers. Local file items pass _launchInThread (false) as the
	 * launchThread argument.
	 */
	private static boolean _launchInThread = false;

	/**
	 * Items that talk to z/OS or the JES queue pass this value (true) as launchThread instead of
	 * _launchInThread.
	 */
	private static boolean _ftpLaunchInThread = true;

	/**
	 * Passed by the Properties item and by the sort items built through MenuSortItems.
	 */
	private static boolean _doLaunchThread = true;
	
	/**
	 * Passed as lockSwitch (0) where given. Items built without it get the default lockSwitch of
	 * 1, which covers new file/dir, rename, restore, cut, copy, delete, close, show/expand and
	 * paste.
	 */
	private static int _doNotAcquireLock = 0;

	private CTabFolder folder = null;

	private Shell g_parent;

	private MenuItem browsePrg;
	private MenuItem openwithPrg;
	private MenuItem quickSearch;
	private MenuItem editPrg;
	private MenuItem editInHex;
	private MenuItem editInSimpleEditor;
	private MenuItem submitJob;
	private MenuItem submitTemplate;
	private MenuItem refreshJesQue;
	private MenuItem refreshRetrieveJesQue;
	private MenuItem syncJesQue;
	private MenuItem retrJesQue;
	private MenuItem purgeJesQue;
	private MenuItem updateZos;
	private MenuItem sendToZos;
	private MenuItem receiveFromZos;
	private MenuItem syncWithZos;
	private MenuItem renamePrg;
	private MenuItem renamePrg2;
	private MenuItem restorePrg;
	private MenuItem cutFile;
	private MenuItem copyFile;
	private MenuItem delPrg;
	private MenuItem newPrg;
	private MenuItem newDir;
	private MenuItem pasteFile;
	private MenuItem undoPasteFile;
	private MenuItem redoPasteFile;
	private MenuItem property;
	
	private MenuSortItems _sortItems;
	
	private MenuItem closeDirItem;
	
	private MenuItem show1stLevelNodes;
	private MenuItem expand1stLevelNodes;

	/**
	 * While this is true, every guarded item is created even when its own flag is false. The
	 * per-item flag then only decides whether setEnabled greys the item out.
	 */
	private boolean allWidgets_flag = true;

	private boolean browsePrg_flag = true;
	private boolean openwithPrg_flag = true;
	private boolean quickSearch_flag = true;
	private boolean editPrg_flag = true;
	private boolean editInHex_flag = true;
	private boolean editInSimpleEditor_flag = true;
	private boolean submitJob_flag = true;
	private boolean submitTemplate_flag = true;
	private boolean refreshJesQue_flag = true;
	/**
	 * Because allWidgets_flag is true, this item is still built but shown disabled.
	 */
	private boolean refreshRetrieveJesQue_flag = false;
	private boolean syncJesQue_flag = true;
	private boolean retrJesQue_flag = true;
	private boolean purgeJesQue_flag = true;
	private boolean updateZos_flag = true;
	private boolean sendToZos_flag = true;
	private boolean receiveFromZos_flag = true;
	private boolean syncWithZos_flag = true;
	private boolean renamePrg_flag = true;
	private boolean renamePrg2_flag = true;
	private boolean restorePrg_flag = true;
	private boolean toolsButton_flag = true;
	private boolean refactButton_flag = true;
	private boolean cutFile_flag = true;
	private boolean copyFile_flag = true;
	private boolean copyButton_flag = true;
	private boolean delPrg_flag = true;
	private boolean newPrg_flag = true;
	private boolean newDir_flag = true;
	private boolean pasteFile_flag = true;
	private boolean undoPasteFile_flag = true;
	private boolean redoPasteFile_flag = true;
	private boolean property_flag = true;
	
	private boolean _sortItems_flag = true;

	private boolean closeDirItem_flag = true;
	private boolean show1stLevelNodes_flag = true;
	private boolean expand1stLevelNodes_flag = true;

	String browsePrgText = "Browse";
	String copyFileText = "Browse";

	/**
	 * Static, so it is shared across instances. It is reassigned from MainGui.display on every
	 * build, before the colors and images that depend on it are created.
	 */
	static Display display;
	private Color dark_magenta;
	private Color dark_blue;

	/**
	 * Non-static inner class, so each listener captures this menu and passes g_parent as it is
	 * when the listener is constructed. It differs from QueSingleSelectionInternal only in passing
	 * false as the third super argument. Defaults are launchThread false and lockSwitch 1.
	 */
	public abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract {

		public QueMultiSelectionInternal () {
			super (g_parent, TreeContextMenu.this, false, false, 1);
		}

		public QueMultiSelectionInternal (boolean launchThread) {
			super (g_parent, TreeContextMenu.this, false, launchThread, 1);
		}
		
		public QueMultiSelectionInternal (boolean launchThread, int lockSwitch) {
			super (g_parent, TreeContextMenu.this, false, launchThread, lockSwitch);
		}

		public abstract void run(SelectionEvent event);
	}

	/**
	 * Same as QueMultiSelectionInternal except the third super argument is true. Handlers built on
	 * it read only element 0 of getSelectedList().
	 */
	public abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {

		public QueSingleSelectionInternal () {
			super (g_parent, TreeContextMenu.this, true, false, 1);
		}

		public QueSingleSelectionInternal (boolean launchThread) {
			super (g_parent, TreeContextMenu.this, true, launchThread, 1);
		}

		public QueSingleSelectionInternal (boolean launchThread, int lockSwitch) {
			super (g_parent, TreeContextMenu.this, true, launchThread, lockSwitch);
		}
		
		public abstract void run(SelectionEvent event);
	}

	/**
	 * Creates all items and separators on _menu and overwrites the item fields on every call. The
	 * menu order follows the order of the blocks below.
	 */
	public void buildPopupWidgets( Shell parent, Menu _menu ) {

		String prefixStr = "TreeContextMenu::buildPopupWidgets:: ";
		Guilog.out_println(prefixStr + "ENTER");

		display = MainGui.display;
		
		// System colors are owned by the Display and must not be disposed here. They are handed to
		// the browse and edit handlers.
		dark_magenta =  display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		dark_blue = display.getSystemColor(SWT.COLOR_DARK_BLUE);

		/******************************************************************************
		 **********     P R O G R A M   M E M B E R  R E L A T E D     ****************
		 ******************************************************************************/

		/***************************
		 ** Open with the system program:
		 */
		if (openwithPrg_flag || allWidgets_flag) {
			openwithPrg = new MenuItem(_menu, SWT.PUSH);
			openwithPrg.setText("System Open");

			// When allWidgets_flag put the item on the menu, this flag only controls whether it
			// can be clicked. The same pattern repeats for each item below.
			openwithPrg.setEnabled(openwithPrg_flag);

			openwithPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					openWithProgram(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			// The separator is created inside the guard, so hiding an item also drops its
			// separator.
			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Browse program in zosIplus:
		 */
		if (browsePrg_flag || allWidgets_flag) {
			browsePrg = new MenuItem(_menu, SWT.PUSH);
			browsePrg.setText(browsePrgText);

			browsePrg.setEnabled(browsePrg_flag);

			browsePrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					browsePrgWidgetSelected(display, g_parent, TreeContextMenu.this, folder, (TreeData) getSelectedList().get(0), dark_magenta, dark_blue);
				}
			});

			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Quick search member:
		 */
		if (quickSearch_flag || allWidgets_flag) {
			quickSearch = new MenuItem(_menu, SWT.PUSH);
			quickSearch.setText("Open Quick Search");

			quickSearch.setEnabled(quickSearch_flag);

			quickSearch.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					openQuickSearchTab(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this, false);
				}
			});

			MenuItem separator5 = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Edit program in zosIplus:
		 */
		if (editPrg_flag || allWidgets_flag) {
			editPrg = new MenuItem(_menu, SWT.PUSH);
			editPrg.setText("Edit");

			editPrg.setEnabled(editPrg_flag);

			editPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					editPrgWidgetSelected(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this, dark_magenta);
				}
			});

			MenuItem separator1a = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a.setEnabled(true);
		}
		/***************************
		 ** Edit member in simple editor
		 */
		if (editInSimpleEditor_flag || allWidgets_flag) {
			editInSimpleEditor = new MenuItem(_menu, SWT.PUSH);
			editInSimpleEditor.setText("Edit in Simple Text Editor");

			editInSimpleEditor.setEnabled(editInSimpleEditor_flag);

			editInSimpleEditor.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					
					String prefixStr = "TreeContextMenu::MenuItem editInSimpleEditor:: ";
					Guilog.out_println(prefixStr + "ENTER");

					TextEditor textEditor = new TextEditor(display);

					textEditor.open((TreeData) getSelectedList().get(0), Install.runFolder.getPath(), false, false);
					
					Guilog.out_println(prefixStr + "EXIT");
					return;
				}
			});

			MenuItem sepretools1e = new MenuItem (_menu, SWT.SEPARATOR);
			sepretools1e.setEnabled(true);
		}
		/***************************
		 ** Edit member in Hex
		 */
		if (editInHex_flag || allWidgets_flag) {
			editInHex = new MenuItem(_menu, SWT.PUSH);
			editInHex.setText("Edit in Hex");

			editInHex.setEnabled(editInHex_flag);

			editInHex.addSelectionListener(new QueSingleSelectionInternal (_launchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					editInHexWidgetSelected(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this, dark_magenta);
				}
			});

			MenuItem sepretools1d = new MenuItem (_menu, SWT.SEPARATOR);
			sepretools1d.setEnabled(true);
		}
		/***************************
		 ** New file
		 */
		if (newPrg_flag || allWidgets_flag) {
			newPrg = new MenuItem(_menu, SWT.PUSH);
			newPrg.setText("New File");

			newPrg.setEnabled(newPrg_flag);

			newPrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					createNewFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** New dir
		 */
		if (newDir_flag || allWidgets_flag) {
			newDir = new MenuItem(_menu, SWT.PUSH);
			newDir.setText("New Directory");

			newDir.setEnabled(newDir_flag);

			newDir.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					createNewDir(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Submit 
		 */
		if (submitJob_flag || allWidgets_flag) {
			submitJob = new MenuItem(_menu, SWT.PUSH);
			submitJob.setText("Submit Job");

			submitJob.setEnabled(submitJob_flag);

			// JES and z/OS items use _ftpLaunchInThread with lockSwitch 0, unlike the local file
			// items.
			submitJob.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					submitJob(g_parent,   (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Submit template
		 */
		if (submitTemplate_flag || allWidgets_flag) {
			submitTemplate = new MenuItem(_menu, SWT.PUSH);
			submitTemplate.setText("Submit Template");

			submitTemplate.setEnabled(submitTemplate_flag);

			submitTemplate.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					submitTemplate(g_parent,   (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem sepretools1c = new MenuItem (_menu, SWT.SEPARATOR);
		}

		/***************************
		 ** Refresh from JesQue
		 */
		if (refreshJesQue_flag || allWidgets_flag) {
			refreshJesQue = new MenuItem(_menu, SWT.PUSH);
			refreshJesQue.setText("Refresh list from JES Queue");

			refreshJesQue.setEnabled(refreshJesQue_flag);

			refreshJesQue.setToolTipText("Refresh local job list from z/OS Jes Queueu");

			refreshJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					refreshJesQue(g_parent,  (TreeData) getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Refresh and retrieve from JesQue
		 */
		if (refreshRetrieveJesQue_flag || allWidgets_flag) {
			refreshRetrieveJesQue = new MenuItem(_menu, SWT.PUSH);
			refreshRetrieveJesQue.setText("Refresh local job list and retrieve from JES Queue");

			refreshRetrieveJesQue.setEnabled(refreshRetrieveJesQue_flag);

			refreshRetrieveJesQue.setToolTipText("Refresh local job list then retrieve outstanding jobs from Jes Queueu");
			
			refreshRetrieveJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					refreshRetrieveJesQue(g_parent,  (TreeData) getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Sync with JesQue
		 */
		if (syncJesQue_flag || allWidgets_flag) {
			syncJesQue = new MenuItem(_menu, SWT.PUSH);
			syncJesQue.setText("Synchronize with JES Queue");

			syncJesQue.setEnabled(syncJesQue_flag);
			
			syncJesQue.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					syncJesQue(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Retrieve from JesQue
		 */
		if (retrJesQue_flag || allWidgets_flag) {
			retrJesQue = new MenuItem(_menu, SWT.PUSH);
			retrJesQue.setText("Retrieve from JES Queue");

			retrJesQue.setEnabled(retrJesQue_flag);

			// Multi-selection item: the whole selected list is passed on, not just element 0.
			retrJesQue.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					retrieveJesQue(g_parent, getSelectedList(), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
		}
		/***************************
		 ** Purge from JesQue
		 */
		if (purgeJesQue_flag || allWidgets_flag) {
			purgeJesQue = new MenuItem(_menu, SWT.PUSH);
			purgeJesQue.setText("Purge from JES Queue");

			purgeJesQue.setEnabled(purgeJesQue_flag);

			purgeJesQue.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					purgeJesQue(g_parent, getSelectedList(), TreeContextMenu.this, folder);
				}
			});

			MenuItem separator0ax = new MenuItem (_menu, SWT.SEPARATOR);
			separator0ax.setEnabled(true);
		}
		/***************************
		 ** Update z/OS Menu item
		 */
		if (updateZos_flag || allWidgets_flag) {
			updateZos = new MenuItem(_menu, SWT.PUSH);
			updateZos.setText("Update z/OS");

			updateZos.setEnabled(updateZos_flag);

			updateZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					updateZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator0ay = new MenuItem (_menu, SWT.SEPARATOR);
			separator0ay.setEnabled(true);
		}
		/***************************
		 ** Send to ZosFile
		 */
		if (sendToZos_flag || allWidgets_flag) {
			sendToZos = new MenuItem(_menu, SWT.PUSH);
			sendToZos.setText("Send to z/OS");

			sendToZos.setEnabled(sendToZos_flag);

			sendToZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					sendToZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1b = new MenuItem (_menu, SWT.SEPARATOR);
			separator1b.setEnabled(true);
		}
		/***************************
		 ** Receive From ZosFile
		 */
		if (receiveFromZos_flag || allWidgets_flag) {
			receiveFromZos = new MenuItem(_menu, SWT.PUSH);
			receiveFromZos.setText("Receive from z/OS");

			receiveFromZos.setEnabled(receiveFromZos_flag);

			receiveFromZos.addSelectionListener(new QueMultiSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					receiveFromZos(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator0az = new MenuItem (_menu, SWT.SEPARATOR);
			separator0az.setEnabled(true);
		}
		/***************************
		 ** Sync directory with z/OS PDS
		 */
		if (syncWithZos_flag || allWidgets_flag) {
			syncWithZos = new MenuItem(_menu, SWT.PUSH);
			syncWithZos.setText("Sync Directory with z/OS PDS");

			syncWithZos.setEnabled(syncWithZos_flag);

			syncWithZos.addSelectionListener(new QueSingleSelectionInternal (_ftpLaunchInThread, _doNotAcquireLock) {

				public void run(SelectionEvent event) {
					syncDirWithZos(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator1 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1.setEnabled(true);
		}
		/***************************
		 ** Rename program in zosIplus:
		 */
		if (renamePrg_flag || allWidgets_flag) {
			renamePrg = new MenuItem(_menu, SWT.PUSH);
			renamePrg.setText("Rename");

			renamePrg.setEnabled(renamePrg_flag);

			// Uses the default lockSwitch of 1 because _doNotAcquireLock is not passed.
			renamePrg.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					// The last argument is false here and true for the "remove spaces" variant
					// below. Otherwise both items call the same method.
					renameProgram(g_parent, getSelectedList(), TreeContextMenu.this, false);
				}
			});

			/***************************
			 ** Rename program, removing spaces:
			 */
			if (renamePrg2_flag || allWidgets_flag) {
				renamePrg2 = new MenuItem(_menu, SWT.PUSH);
				renamePrg2.setText("Rename (remove spaces)");

				renamePrg2.setEnabled(renamePrg2_flag);

				renamePrg2.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

					public void run(SelectionEvent event) {
						renameProgram(g_parent, getSelectedList(), TreeContextMenu.this, true);
					}
				});
			}

			MenuItem separator1aa = new MenuItem (_menu, SWT.SEPARATOR);
			separator1aa.setEnabled(true);
		}

		/***************************
		 ** Restore program:
		 */
		if (restorePrg_flag || allWidgets_flag) {
			restorePrg = new MenuItem(_menu, SWT.PUSH);
			restorePrg.setText("Restore");

			// The image is created per build and tied to the item through an ImageDisposeListener
			// added below. Its lifetime follows the menu item, not this method.
			ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			restorePrg.setImage(image.getResource());
			
			restorePrg.setEnabled(restorePrg_flag);

			restorePrg.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					restoreProgram(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			
			restorePrg.addDisposeListener(new ImageDisposeListener(image));
			
			MenuItem separator1ab = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ab.setEnabled(true);
		}
		/***************************
		 ** tools_pulldown
		 */
		if (toolsButton_flag || allWidgets_flag) {
			buildToolsMenu(g_parent, _menu);

			MenuItem separator1a0 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a0.setEnabled(true);
		}
		/***************************
		 ** refactor_pulldown
		 */
		if (refactButton_flag) {
			buildRefactorMenu(g_parent, _menu);

			MenuItem separator1a0 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1a0.setEnabled(true);
		}
		/***************************
		 ** cut member:
		 */
		if (cutFile_flag || allWidgets_flag) {
			cutFile = new MenuItem(_menu, SWT.PUSH);
			cutFile.setText("Cut");

			cutFile.setEnabled(cutFile_flag);

			cutFile.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					cutFile(g_parent, getSelectedList() , TreeContextMenu.this);
				}
			});

			MenuItem separator1ac = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ac.setEnabled(true);
		}
		/***************************
		 ** copy member:
		 */
		if (copyFile_flag || allWidgets_flag) {
			copyFile = new MenuItem(_menu, SWT.PUSH);
			copyFile.setText(copyFileText);

			copyFile.setEnabled(copyFile_flag);

			copyFile.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					copyFile(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1ad = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ad.setEnabled(true);
		}
		/***************************
		 ** copy_pulldown
		 */		
		if (copyButton_flag || allWidgets_flag) {
			buildCopyMenu(g_parent, _menu);

			MenuItem separator1ae1 = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ae1.setEnabled(true);
		}
		/***************************
		 ** Delete member:
		 */
		if (delPrg_flag || allWidgets_flag) {
			delPrg = new MenuItem(_menu, SWT.PUSH);
			delPrg.setText("Delete");

			ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_delete_icon.bmp");
			delPrg.setImage(image.getResource());
			
			delPrg.setEnabled(delPrg_flag);

			delPrg.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {

					// Each selected node is deleted in turn, in selection order. getSelectedList()
					// is re-read on every pass of the loop.
					for (int j2 = 0; j2 < getSelectedList().size(); j2++) {
						deleteProgram(g_parent, (TreeData) getSelectedList().get(j2), TreeContextMenu.this);
					}
				}
			});
			
			// Ties the delete icon's lifetime to the menu item, as for the restore icon.
			delPrg.addDisposeListener(new ImageDisposeListener(image));

			MenuItem separator2 = new MenuItem (_menu, SWT.SEPARATOR);
			separator2.setEnabled(true);
		}

		/******************************************************************************
		 **********     F O L D E R   R E L A T E D     *******************************
		 ******************************************************************************/
		/***************************
		 ** closeDirItem
		 */
		if (closeDirItem_flag || allWidgets_flag) {
			closeDirItem = new MenuItem(_menu, SWT.PUSH);
			closeDirItem.setText("Close Directory");

			closeDirItem.setEnabled(closeDirItem_flag);

			closeDirItem.addSelectionListener(new QueMultiSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					closeDirItemList(g_parent, getSelectedList(), TreeContextMenu.this);
				}
			});

			MenuItem separator1ca = new MenuItem (_menu, SWT.SEPARATOR);
			separator1ca.setEnabled(true);
		}
		/***************************
		 ** show1stLevelNodes
		 */
		if (show1stLevelNodes_flag || allWidgets_flag) {
			// No separator follows this item, so Show and Expand sit together. The separator after
			// Expand closes the pair.
			show1stLevelNodes = new MenuItem(_menu, SWT.PUSH);
			show1stLevelNodes.setText("Show 1st Level Nodes");

			show1stLevelNodes.setEnabled(show1stLevelNodes_flag);

			show1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					// The only difference from the Expand item below is this value: false here,
					// true there.
					boolean expand = false;

					// source id 1 is the quick search tree
					if( TreeContextMenu.this.getSourceId() == 1){
						
						TreeContextMenu.this.showSearchTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
					else {
						showMainTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
				}
			});
		}
		/***************************
		 ** expand1stLevelNodes
		 */
		if (expand1stLevelNodes_flag || allWidgets_flag) {
			expand1stLevelNodes = new MenuItem(_menu, SWT.PUSH);
			expand1stLevelNodes.setText("Expand 1st Level Nodes");

			expand1stLevelNodes.setEnabled(expand1stLevelNodes_flag);

			expand1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					boolean expand = true;

					// source id 1 is the quick search tree
					if( TreeContextMenu.this.getSourceId() == 1){
						
						TreeContextMenu.this.showSearchTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
					else {
						showMainTreeItems(g_parent, getSelectedList(), TreeContextMenu.this, expand);
					}
				}
			});

			MenuItem separator1cb = new MenuItem (_menu, SWT.SEPARATOR);
			separator1cb.setEnabled(true);
			
		}
		/***************************
		 ** Pastefile
		 */
		if (pasteFile_flag || allWidgets_flag) {
			pasteFile = new MenuItem(_menu, SWT.PUSH);
			pasteFile.setText("Paste");

			pasteFile.setEnabled(pasteFile_flag);

			pasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					boolean importWidget = false;
					String importFile = "*.*";
					// Called with importWidget false and "*.*" as the file argument.
					pasteFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this, importWidget, importFile);
				}
			});

			// Undo and Redo are built whenever the Paste block is. Their own flags only enable or
			// disable them and never remove them from the menu.
			undoPasteFile = new MenuItem(_menu, SWT.PUSH);
			undoPasteFile.setText("Undo Paste");

			undoPasteFile.setEnabled(undoPasteFile_flag);

			undoPasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					undoPasteFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			redoPasteFile = new MenuItem(_menu, SWT.PUSH);
			redoPasteFile.setText("Redo Paste");

			redoPasteFile.setEnabled(redoPasteFile_flag);

			redoPasteFile.addSelectionListener(new QueSingleSelectionInternal (_launchInThread) {

				public void run(SelectionEvent event) {
					redoPasteFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});

			MenuItem separator3 = new MenuItem (_menu, SWT.SEPARATOR);
			separator3.setEnabled(true);
		}
		/***************************
		 * sortDirItemOption
		 */
		if (_sortItems_flag || allWidgets_flag) {
			// A new MenuSortItems is created on each build and replaces any earlier one in
			// _sortItems.
			_sortItems = new MenuSortItems();
			_sortItems.addSortMenuItems(g_parent, _menu, this, _doLaunchThread);

			MenuItem separator4 = new MenuItem (_menu, SWT.SEPARATOR);
			separator4.setEnabled(true);
		}

		/***************************
		 ** Get Item Count Menu item
		 */
		MenuItem nodeCntItem = new MenuItem(_menu, SWT.PUSH);
		nodeCntItem.setText("Tree Item Count");
		nodeCntItem.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent event ) {
    		    	
    		    	// Counts the tree that currently has focus in the main panels, not the node
    		    	// the menu was opened on.
    		    	Tree<TreeData> dataTree = Install.getMainPanelsDirector().getFocusedDataTree();
    		    	TreeControl treeCtrl = dataTree != null ? (TreeControl) dataTree.getData() : null;
    		    	// With no focused tree there is nothing to count, so the user is asked to
    		    	// click a tree first.
    		    	if( dataTree != null) {
    		    		String msg = "Tree item count: " + NodeFactory.getNodeCount(dataTree);
    		    		StatusWidget.open(g_parent, msg);
    		    	}
    		    	else {
    		    		TroubleWidget.open(g_parent, "Tree item count error; Click on a tree first and then tree again.");
    		    	}
			}
		});

		// Always built, with no flag guard. Only property_flag decides whether it is enabled.
		property = new MenuItem(_menu, SWT.PUSH);
		property.setText("Properties");

		property.setEnabled(property_flag);

		// Passes _doLaunchThread (true) as launchThread, with lockSwitch 0.
		property.addSelectionListener(new QueSingleSelectionInternal (_doLaunchThread, _doNotAcquireLock) {

			public void run(SelectionEvent event) {

				TreeData treeData= (TreeData) getSelectedList().get(0);
				treeData.getFullPath();
				int propertyOption = 2144;

				PropertiesDlg propDlg = new PropertiesDlg(g_parent, treeData, propertyOption);
				propDlg.open();
			}
		});

		Guilog.out_println(prefixStr + "EXIT");

	}

}
