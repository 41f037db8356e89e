/*
 * Links a secondary SWT tree of TreeData nodes, used as a time-stamp compare tree, to the main
 * file tree held by Install's main panels director. Selection events on this tree are copied into
 * jobs on Install.jobLoop. Each job ends in handleSelection, which reads the item on the display
 * thread, finds the matching node of the main files panel through the data's back-pointer list,
 * and selects it in the main shell tree by firing that tree's Selection listeners. Mouse-down
 * stores which button was pressed in shared flags; a right click fakes a selection so the main
 * tree's context menu is shown. A double-click replays a DefaultSelection on the last matched main
 * item, and a tab-folder listener selects the child whose path matches a chosen TimeStampData tab.
 */
package melriVel;

import torveVia.QueListener;
import torveVia.QueMouseListener;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainPanelsDirector;
import panels.ShowMenuJob;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.TroubleWidget;

import treeData.TimeStampData;
import treeData.TreeData;
import treeData.TreePathType;

public class GuiTreePanelsDirector {
	/**
	 * Class name used as a log prefix by selectMainTreeItem.
	 */
	final String _classStr = "GuiTreePanelsDirector";
	private Tree<TreeData> _dataTree;
	private Display _display;
	private org.eclipse.swt.widgets.Tree _tree;
	private CTabFolder ctab_folder;
	private CTabItem ctab_item; // (this compareTree)
	private Shell _pShell;
	/**
	 * Kept in step with _selectedData by setSelectedItem; both are null together.
	 */
	private TreeItem _selectedItem;
	private TreeData _selectedData;
	/**
	 * Main-tree counterpart found by the last handleSelection that got past the back-pointer scan;
	 * set to null when no counterpart exists or a RuntimeException is caught, and read by the
	 * double-click handler.
	 */
	private TreeData _mainTreeData;
	private int no_clicks = 0;
	private Color dark_magenta;
	/**
	 * Button flags are written by guiMouseDown and cleared by clearMouseInfo in handleSelection's
	 * finally block, so a press affects only the selection handled after it.
	 */
	private boolean _mouseClicked;
	private boolean _mouseLeft;
	private boolean _mouseMiddle;
	private boolean _mouseRight;
	/**
	 * Kept in a field so getCTabSelectionListener can return the same instance that is registered
	 * on ctab_folder.
	 */
	private SelectionListener _ctabSelectionListener;

	/**
	 * setTree must run before any listener is added, because every listener is attached through
	 * getTree(); the widget comes from the data tree's root data, not from the caller.
	 */
	public GuiTreePanelsDirector(Shell shell, Tree<TreeData> dataTree, CTabFolder folder, CTabItem ctabItem) {
		setDataTree(dataTree);
		setTree(dataTree.getRootData().getTree());
		ctab_folder = folder;
		ctab_item = ctabItem;
		_pShell = shell;
		// MainGui.display must already be set, since the colour lookup on the next line uses it.
		_display = MainGui.display;
		dark_magenta = _display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		_pShell.setData(getTree());

		getTree().addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		// The handling chain is handleEvent, which queues a Job, then the job loop runs
		// doHandleEvent, then guiHandleEvent, then handleSelection.
		getTree().addListener(SWT.Selection, new QueListener() {
			@Override
			public void doHandleEvent(Event event) { // running in a
														// worker-thread
				final String prefixStr = "GuiTreePanelsDirector::Selection::doHandleEvent:: ";
				Guilog.out_println(prefixStr + "ENTER");
				if (event.data == null)
					Guilog.out_println(prefixStr + "event.data == null");

				guiHandleEvent(event);
				Guilog.out_println(prefixStr + "EXIT");
			}

			public void guiHandleEvent(Event event) {
				final String prefixStr = "GuiTreePanelsDirector::Selection::guiHandleEvent:: ";
				Guilog.out_println(prefixStr + "ENTER");
				if (event.data == null)
					Guilog.out_println(prefixStr + "event.data == null");

				handleSelection(event);
				Guilog.out_println(prefixStr + "EXIT");
			}

			public void handleEvent(Event event) {
				final String prefixStr = "GuiTreePanelsDirector::Selection::handleEvent::";
				Guilog.out_println(prefixStr + "ENTER");
				if (event.data == null) {
					Guilog.out_println(prefixStr + "event.data == null");
				}

				// The copy keeps only item and data. Fields such as button or widget from the
				// original event are not available when the job runs later.
				final class Job implements Runnable {
					private Event _event = new Event();

					public Job(Event event) {
						_event.item = event.item;
						_event.data = event.data;
					}

					@Override
					public void run() {
						final String prefixStr = "GuiTreePanelsDirector::Selection::handleEvent::run:: ";

						if (_event.data == null) {
							Guilog.out_println(prefixStr + "_event.data == null");
						}
						doHandleEvent(_event);
					}
				}

				Runnable job = new Job(event);
				// handleEvent returns once the job is queued. The selection work happens on the
				// job loop, not inside the SWT callback.
				Install.jobLoop.addJob(job);
				Guilog.out_println(prefixStr + "EXIT");
			} // public void handleEvent(Event e)
		});

		getTree().addListener(SWT.DefaultSelection, new QueListener() { // when
																		// the
																		// user
																		// double
																		// clicks
																		// on
																		// an
																		// item
																		// node
																		// in
																		// the
																		// tree
			@Override
			public void doHandleEvent(Event event) {
				// main-thread runnable
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiHandleEvent(event);
					}
				});
			}// public void doHandleEvent(Event e)

			public void guiHandleEvent(Event event) {
				final String prefixStr = "GuiTreePanelsDirector::DefaultSelection::guiHandleEvent:: ";
				Guilog.out_println(prefixStr + "ENTER");
				// _mainTreeData is only set after a Selection has been handled. A double-click
				// that arrives before any selection has been processed does nothing.
				if (_mainTreeData == null) {
					Guilog.out_println(prefixStr + "_mainTreeData == null; EXIT");
					return;
				}
				// mainTreeItem might no longer be valid
				TreeItem mainTreeItem = _mainTreeData.getTreeItem();
				if (mainTreeItem == null) {
					Guilog.out_println(prefixStr + "mainTreeItem == null; do nothing; EXIT");
					return;
				}
				if (mainTreeItem.isDisposed()) {
					Guilog.out_println(prefixStr + "mainTreeItem.isDisposed() == true; EXIT");
					return;
				}

				Guilog.out_println(prefixStr + "mainTreeItem=" + mainTreeItem.getText());
				org.eclipse.swt.widgets.Tree parentTree = mainTreeItem.getParent();
				// The replayed event is built fresh with only item set, and it is handed to each
				// main-tree listener directly. Its widget, type and data therefore keep Event's
				// default values.
				Listener[] parentListeners = parentTree.getListeners(SWT.DefaultSelection);
				Event mainEvent = new Event();
				mainEvent.item = mainTreeItem;
				for (Listener elem : parentListeners) {
					elem.handleEvent(mainEvent);
				}
				Guilog.out_println(prefixStr + "EXIT");
			}

			public void handleEvent(Event event) {
				// Same copy-and-queue pattern as the Selection listener: item and data are copied,
				// and doHandleEvent runs later from the job loop.
				final class Job implements Runnable {
					private Event _event = new Event();

					public Job(Event event) {
						_event.item = event.item;
						_event.data = event.data;
					}

					@Override
					public void run() {
						final String prefixStr = "GuiTreePanelsDirector::Selection::handleEvent::run:: ";

						if (_event.data == null) {
							Guilog.out_println(prefixStr + "_event.data == null");
						}
						doHandleEvent(_event);
					}
				}

				Job job = new Job(event);
				Install.jobLoop.addJob(job);
			} // public void handleEvent(Event event)

		});

		getTree().addListener(SWT.MouseDown, new QueListener() {
			@Override
			public void doHandleEvent(Event event) {
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiHandleEvent(event);
					}
				});
			}

			// The display-thread side of MouseDown only logs. Button tracking is done by the mouse
			// listener below.
			public void guiHandleEvent(Event event) {
				final String prefixStr = "GuiTreePanelsDirector::SWT.MouseDown::guiHandleEvent:: ";

				Guilog.out_println(prefixStr + "ENTER");
				// do nothing
				Guilog.out_println(prefixStr + "EXIT");
			}

			@Override
			public void handleEvent(Event event) {
				super.handleEvent(event);
			}
		});

		getTree().addListener(SWT.MouseUp, new QueListener() { // main-thread
																// runnable
																// here
			@Override
			public void doHandleEvent(Event event) {
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiHandleEvent(event);
					}
				});
			}

			public void guiHandleEvent(Event event) {
				final String prefixStr = "GuiTreePanelsDirector::SWT.MouseUp::guiHandleEvent:: ";
				Guilog.out_println(prefixStr + "ENTER");
				Guilog.out_println(prefixStr + "EXIT");
			}
		});

		// Each do* method wraps its gui* counterpart in syncExec, so widget access and the button
		// flags are handled on the display thread while the caller blocks.
		getTree().addMouseListener(new QueMouseListener() {
			@Override
			public void doMouseDoubleClick(final MouseEvent event) {
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiMouseDoubleClick(event);
					}
				});
			}

			@Override
			public void doMouseDown(final MouseEvent event) { // runs under
																// worker-thread
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiMouseDown(event);
					} // run
				}); // syncExec
			} // doMouseDown

			@Override
			public void doMouseUp(final MouseEvent event) {
				_display.syncExec(new Runnable() {
					@Override
					public void run() {
						guiMouseUp(event);
					}
				});
			}

			public void guiMouseDoubleClick(MouseEvent mouseEvent) {
			}

			public void guiMouseDown(MouseEvent mouseEvent) {
				final String prefixStr = "GuiTreePanelsDirector::guiMouseDown:: ";
				Guilog.out_println(prefixStr + "ENTER");
				// The tree may be disposed between the press and this deferred run; in that case
				// no flags are changed.
				if (_tree.isDisposed()) {
					Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
					return;
				}
				// Marks this tree as the focused tree in the main panels director before the
				// button is examined.
				Install.getMainPanelsDirector().setFocusedTree(getTree());

				// SWT button numbers are used here: 1 is left, 2 is middle and 3 is right. For
				// buttons 1 to 3 exactly one flag is set; any other button, for example 4, leaves
				// all three false.
				setMouseLeft(mouseEvent.button == 1);
				setMouseMiddle(mouseEvent.button == 2);
				setMouseRight(mouseEvent.button == 3);
				Guilog.out_println(prefixStr + "getMouseLeft() == " + getMouseLeft());
				Guilog.out_println(prefixStr + "getMouseMiddle() == " + getMouseMiddle());
				Guilog.out_println(prefixStr + "getMouseRight() == " + getMouseRight());
				if (getMouseRight()) {
					Guilog.out_println(prefixStr + "right click detected.");
					// A right click acts on the first selected item, or on the top item when
					// nothing is selected. On an empty tree the top item is null, and
					// handleSelection's Job1 later stops on the null item.
					TreeItem[] mSelection = _tree.getSelection();
					if (mSelection.length == 0) {
						setSelectedItem(getTree().getTopItem());
						Guilog.out_println(prefixStr + "no selected items; set to topItem");
					} else {
						setSelectedItem(mSelection[0]);
						Guilog.out_println(prefixStr + "selection=" + mSelection[0].getText());
					}
					// Passes this director as event data. handleSelection drops right-click events
					// whose data is null, so only this simulated selection goes on to reach the
					// main tree and its context menu.
					simulateSelection(GuiTreePanelsDirector.this);

				}
				Guilog.out_println(prefixStr + "EXIT");
			}

			public void guiMouseUp(MouseEvent mouseEvent) {
			}

			@Override
			public void mouseDown(MouseEvent mouseEvent) {
				super.mouseDown(mouseEvent);
			}

		});

		_ctabSelectionListener = new SelectionAdapter() {
			// Runs from the job loop with the tab's data read in advance. Only TimeStampData tabs
			// lead to a tree change; GuiTreeBrowserScreen tabs and null data only log.
			public void doWidgetSelected(SelectionEvent event, final Object itemData) {
				final String prefixStr = "GuiTreePanelsDirector::ctab_folder::doWidgetSelected:: ";
				Guilog.out_println(prefixStr + "ENTER");

				if (itemData == null) {
					Guilog.out_println(prefixStr + "itemData == null;" + " EXIT");
				}
				// main-thread runnable
				if (itemData instanceof TimeStampData) {
					// The Job compares the tab's path with each direct child of the top item,
					// ignoring case, and selects the first match. With no top item or no match,
					// the selection is left unchanged.
					final TreeData treeData = (TreeData) itemData;
					Guilog.out_println(prefixStr + "in condition.");
					class Job implements Runnable {
						@Override
						public void run() {
							TreeData treeDataX = treeData;
							TreeItem rootNode = getTree().getTopItem();
							if (rootNode == null)
								return;
							int rootNodeCount = rootNode.getItemCount();
							TreeItem[] items = rootNode.getItems();
							for (TreeItem elem : items) {
								TreeData timeStampData = (TreeData) elem.getData();
								if (timeStampData.getPathInTree().equalsIgnoreCase(treeDataX.getPathInTree())) {
									// SWT does not send a Selection event for a programmatic
									// setSelection, so handleSelection is not triggered by this
									// line.
									getTree().setSelection(elem);
									return;
								}
							}
						}
					}// class Job

					MainGui.display.syncExec(new Job());

				} else if (itemData instanceof GuiTreeBrowserScreen) {
					Guilog.out_println(prefixStr + "itemData instanceof GuiTreeBrowserScreen == true");
				}
				Guilog.out_println(prefixStr + "EXIT");
			}// doWidgetSelected(SelectionEvent event, Object itemData)

			// Called by the main-thread.
			@Override
			public void widgetSelected(SelectionEvent event) {
				final String prefixStr = "GuiTreePanelsDirector::ctab_folder::widgetSelected:: ";
				if (event != null) {
					// The tab item's data is read in the constructor, which runs in
					// widgetSelected, so the widget access happens in the SWT callback and not
					// later in the job.
					final class Job implements Runnable {
						private SelectionEvent _event;
						private Object _ctabData;

						public Job(SelectionEvent event) {
							Event tmpEvent = new Event();
							tmpEvent.item = event.item;
							tmpEvent.data = event.data;
							tmpEvent.widget = event.widget;
							_ctabData = tmpEvent.item.getData();
							_event = new SelectionEvent(tmpEvent);
						}

						@Override
						public void run() {
							doWidgetSelected(_event, _ctabData);
						}
					}

					Job job = new Job(event);
					// Queued, so doWidgetSelected runs on the job loop and uses syncExec for its
					// widget work.
					Install.jobLoop.addJob(job);
				} else {
					Guilog.out_println(prefixStr + "event == null");
				}
			}

		};
		ctab_folder.addSelectionListener(_ctabSelectionListener);
	}// constructor

	/**
	 * Focuses, selects and reveals the given item in the main tree; on a right
	 * click the main context menu is also shown for it.
	 * 
	 * @param mainTree
	 * @param mainTreeItem
	 * @param fullPath
	 */
	private void selectMainTreeItem(org.eclipse.swt.widgets.Tree mainTree, TreeItem mainTreeItem, final String fullPath) {

		final String prefixStr = "::selectMainTreeItem:: ";

		// Both branches below do the same focus, select and reveal steps; the directory test only
		// changes the log text.
		Guilog.out_println(_classStr + ":selectMainTreeItem: preparing for mainPanels selection");
		if (mainTreeItem == null) {
			Guilog.out_println(prefixStr + "mainTreeItem == null");
			return;
		}
		if (mainTreeItem.isDisposed()) {
			Guilog.out_println(prefixStr + "mainTreeItem.isDisposed() == true");
			return;
		}

		// The item's data must be a TreeData with a full path, because a File is built from that
		// path to test whether it is a directory.
		TreeData mainTreeData = (TreeData) mainTreeItem.getData();
		File testFile = new File(mainTreeData.getFullPath());
		if (testFile.isDirectory()) {
			Guilog.out_println(_classStr + ":selectMainTreeItem: mainTreeItem is directory node: "
					+ mainTreeItem.toString());
			mainTree.setFocus();
			mainTree.setSelection(mainTreeItem);
			// set focus and highlight that selected node
			mainTree.showItem(mainTreeItem);
		} else { // must be a program node
			Guilog.out_println(_classStr + ":selectMainTreeItem: mainTreeItem is program node: "
					+ mainTreeItem.toString());
			mainTree.setFocus();
			mainTree.setSelection(mainTreeItem);
			mainTree.showItem(mainTreeItem);
		}

		if (_mouseRight) {
			Guilog.out_println("*" + _classStr + ":selectMainTreeItem: getTree="
					+ Install.getMainPanelsDirector().getTree());
			Guilog.out_println("*" + _classStr + ":selectMainTreeItem: getManu="
					+ Install.getMainPanelsDirector().getTree().getMenu());
			// The item is handed to the context menu before the menu is made visible, so the menu
			// acts on this item.
			Install.getMainPanelsDirector().getContextMenu().setSelectedItem(mainTreeItem);
			Install.getMainPanelsDirector().getContextMenu().getMenu().setVisible(true);
		}
	}// selectMainTreeItem

	private TreeItem getMainTreeItem(org.eclipse.swt.widgets.Tree mainTree, final String fullPath) {
		// Returns null both when the recursive search finds nothing and when it finds a disposed
		// item, so callers need only one null check.
		TreeItem mainTreeItem = NodeFactory.recursiveFindTreeNode(mainTree, fullPath);
		if (mainTreeItem == null)
			return null;
		if (mainTreeItem.isDisposed())
			return null;
		return mainTreeItem;
	}// getMainTreeItem(org.eclipse.swt.widgets.Tree mainTree, final String
		// fullPath)

	private TreeItem getMainTreeItem(TreeData treeDataX) {
		Tree<TreeData> dataTree = null;
		// The deleted check and the read of the owning data tree are done together under
		// NodeFactory's lock. The path is then built and searched outside the lock, and the result
		// is null for a deleted node, a missing path or an unfound node.
		synchronized (NodeFactory.getLockObj()) {
			if (treeDataX.isDeleted())
				return null;
			dataTree = treeDataX.getDataTree();
		}
		TreePathType tpType = NodeFactory.createTreePathType(treeDataX.getFullPath());
		TreePath nodePath = tpType.pathInTree;
		if (nodePath != null) {
			TreeNode<TreeData> foundNode = NodeFactory.findNode(dataTree, nodePath);
			if (foundNode != null) {
				return foundNode.getData().getTreeItem();
			}
		} else
			return null;

		return null;
	}// private TreeItem getMainTreeItem(TreeData treeDataX)

	public void setSelectedItem(TreeItem val) {
		_selectedItem = val;
		// A null item clears both fields. Otherwise the item's data is cast to TreeData, so an
		// item carrying other data would throw ClassCastException.
		_selectedData = val == null ? null : (TreeData) val.getData();
	}

	public TreeItem getSelectedItem() {
		return _selectedItem;
	}

	public TreeData getSelectedData() {
		return _selectedData;
	}

	private void setMouseClicked(boolean val) {
		_mouseClicked = val;
	}

	/**
	 * Resets all four flags at once, so the next selection is treated as a plain left-click
	 * selection unless a new mouse-down sets them again.
	 */
	public void clearMouseInfo() {
		_mouseClicked = false;
		_mouseMiddle = false;
		_mouseLeft = false;
		_mouseRight = false;
	}

	public void setMouseLeft(boolean val) {
		_mouseLeft = val;
	}

	public void setMouseMiddle(boolean val) {
		_mouseMiddle = val;
	}

	public void setMouseRight(boolean val) {
		_mouseRight = val;
	}

	public boolean getMouseClicked() {
		return _mouseClicked;
	}

	public boolean getMouseLeft() {
		return _mouseLeft;
	}

	public boolean getMouseMiddle() {
		return _mouseMiddle;
	}

	public boolean getMouseRight() {
		return _mouseRight;
	}

	public org.eclipse.swt.widgets.Tree getTree() {
		return _tree;
	}

	public org.eclipse.swt.widgets.Tree getMainshellTree() {
		// Looks up the main panels director through Install on each call instead of caching the
		// tree.
		MainPanelsDirector mainPanelsDirector = Install.getMainPanelsDirector();
		return mainPanelsDirector.getTree();
	}

	public void setTree(org.eclipse.swt.widgets.Tree val) {
		_tree = val;
	}

	public Tree<TreeData> getDataTree() {
		return _dataTree;
	}

	public void setDataTree(Tree<TreeData> val) {
		_dataTree = val;
	}

	/**
	 * Sends an event carrying _selectedItem and data straight to this tree's Selection listeners.
	 * For the listener added in the constructor this only queues the work, so setSelectedItem must
	 * be called first.
	 */
	private void simulateSelection(Object data) {
		final String prefixStr = "GuiTreePanelsDirector::simulateSelection:: ";
		Guilog.out_println(prefixStr + "ENTER");
		Listener[] treeListeners = getTree().getListeners(SWT.Selection);
		Event event = new Event();
		event.item = _selectedItem;
		event.data = data;
		for (Listener elem : treeListeners) {
			elem.handleEvent(event);
		}
		Guilog.out_println(prefixStr + "EXIT");
	}// private void simulateSelection(Object data)

	/**
	 * Steps: read and check the event item on the display thread, then find the main-tree
	 * counterpart through the back-pointer list, then select it in the main shell tree, and on a
	 * right click queue the context menu.
	 */
	public void handleSelection(final Event event) {
		final String prefixStr = "GuiTreePanelsDirector::handleSelection:: ";
		Guilog.out_println(prefixStr + "ENTER");
		if (event.data == null) {
			Guilog.out_println(prefixStr + "event.data == null");
		}
		// Example: a right click produces the real SWT selection with null data, which returns
		// here. This return comes before the try, so the flags are not cleared and the simulated
		// event with data can still use them.
		if (_mouseRight) {
			if (event.data == null) {
				Guilog.out_println("right click, event.data == null; EXIT");
				return;
			} else {
				Guilog.out_println("right click, event.data != null; CONTINUE");
			}
		}
		try {
			// failed is read after syncExec returns. syncExec waits for run to finish, so the flag
			// reflects the display-thread checks.
			final class Job1 implements Runnable {
				public boolean failed = false;

				@Override
				public void run() {
					if (getTree().isDisposed()) {
						Guilog.out_println(prefixStr + "getTree().isDisposed(); EXIT");
						failed = true;
						return;
					}
					TreeItem treeItemX = (TreeItem) event.item; // requires
																// GUI-thread!
					if (treeItemX == null) {
						Guilog.out_println(prefixStr + "treeItemX == null; EXIT");
						failed = true;
						return;
					}
					if (treeItemX.isDisposed()) {
						Guilog.out_println(prefixStr + "treeItemX.isDisposed(); EXIT");
						failed = true;
						return;
					}
					Guilog.out_println("event.item=" + treeItemX.getText());
					TreeItem[] selection = getTree().getSelection();
					if (selection.length > 0)
						Guilog.out_println("selection=" + selection[0].getText());
					else
						Guilog.out_println("no selected items");

					// Sets _selectedData as well, and the back-pointer lookup below reads it.
					setSelectedItem(treeItemX);
				}
			} // final class Job1 implements Runnable {

			final Job1 job1 = new Job1();
			MainGui.display.syncExec(job1);
			if (job1.failed)
				return;

			if (getSelectedItem() == null) {
				Guilog.out_println(prefixStr + "after selectionTestChange; found event.item == null so Tree must be empty");
				return;
			}
			// The lock is held across the whole scan, the possible node deletion and the main-tree
			// selection, including the syncExec inside it.
			synchronized (NodeFactory.getLockObj()) {
				TreeData stampData = getSelectedData();
				ArrayList<TreeData> backPtrList = stampData.getSmartPtr().getBackPtrList();
				boolean foundTree = false;
				for (TreeData elem : backPtrList) {
					Guilog.out_println(prefixStr + "backPtrList elem=" + elem.toString());
				}
				// ii counts every entry skipped before the match, so after the break it is the
				// match's index. Example: a list of [stampData, a with no tree node, b in the main
				// tree] takes ii from 0 to 1 to 2 and breaks at 2, so get(2) returns b.
				int ii = 0;
				for (TreeData elem : backPtrList) {
					if (elem == stampData) {
						ii++;
						continue;
					}
					TreeNode<TreeData> trNode = elem.getTreeNode();
					if (trNode == null) {
						ii++;
						continue;
					}
					if (trNode.getTree() == Install.mainFilesPanel.getDataTree()) {
						foundTree = true;
						break;
					}
					ii++;
				}
				// No entry belongs to the main files panel's data tree. The user is told, the
				// stamp node is deleted from the compare tree, and the finally block still clears
				// the mouse flags.
				if (!foundTree) {
					_mainTreeData = null;
					String msg = "The selected item no longer exists in the main file tree." + System.lineSeparator()
							+ System.lineSeparator() + stampData.getPathInTree() + " will be removed from the time stamp compare tree.";
					TroubleWidget.open(Install.mainGui.shell, msg);
					Guilog.out_println(prefixStr + "msg");
					NodeFactory.deleteNode(stampData);
					return;
				}
				final TreeData treeData0 = backPtrList.get(ii); // found the main
																// tree node for
																// the
																// selected
																// compare
																// tree-item
				_mainTreeData = treeData0;

				// Selecting the item alone sends no Selection event, so the main tree's listeners
				// are called by hand with the matched data as event data.
				final class MainSelectionJob implements Runnable {
					public boolean successFlag = false;

					@Override
					public void run() {
						TreeItem item = treeData0.getTreeItem();
						if (item != null && !item.isDisposed()) {
							successFlag = true;
							getMainshellTree().setSelection(item);
							Listener[] treeListeners = getMainshellTree().getListeners(SWT.Selection);
							Event event = new Event();
							event.item = item;
							event.data = treeData0;
							for (Listener elem : treeListeners) {
								elem.handleEvent(event);
							}
						} else {
							Guilog.out_println(prefixStr + "TreeItem found in main tree is invalid; EXIT");
							return;
						}
					}
				} // MainSelectionJob

				MainSelectionJob mainSelectionJob = new MainSelectionJob();
				MainGui.display.syncExec(mainSelectionJob);
				// _mainTreeData stays set to treeData0 even when the item was invalid. The
				// double-click handler then stops at its null or disposed check.
				if (!mainSelectionJob.successFlag) {
					Guilog.out_println(prefixStr + "mainSelectionJob failed; EXIT");
					return;
				}

				// Queued rather than run here, so the menu is shown after this handler and its
				// lock have been released.
				if (getMouseRight()) {
					Guilog.out_println(prefixStr + "getMouseRight() is true; en-queue ShowMenuJob");
					// this call generates the Right-button Context menu
					Install.jobLoop.addJob(new ShowMenuJob(getMainshellTree(), treeData0.getTreeItem(), getMainshellTree(),
							treeData0.getTreeItem(), 2));

				}
			}
		} catch (RuntimeException ex) {
			// Any RuntimeException in the lookup drops the remembered main-tree data and is
			// reported in a message instead of being thrown out of the job.
			_mainTreeData = null;
			String msg = prefixStr + "RuntimeExceptin Caught" + System.lineSeparator() + System.lineSeparator()
					+ ex.getMessage();
			TroubleWidget.open(msg);
		} finally {
			clearMouseInfo();
		}
		Guilog.out_println(prefixStr + "EXIT");
	}// public void handleSelection(Event event)

	public SelectionListener getCTabSelectionListener() {
		return _ctabSelectionListener;
	}
}// public class GuiTreePanelsDirector
