/*
 * Links an SWT tree of time-stamp entries to the main file tree, so that choosing an entry here
 * selects the matching item in the main tree and, on a right click, opens the context menu for it.
 * The constructor attaches focus, dispose, selection, default-selection and mouse listeners to the
 * tree, and a selection listener to the tab folder. Most handlers either hand a copied event to
 * Install.jobLoop or run their body on the UI thread through Display.syncExec. A selection ends in
 * handleSelection, which follows the entry's back pointers to a node in the main files panel's
 * data tree, records it in _mainTreeData and fires the main tree's own Selection listeners. Mouse
 * button flags set in guiMouseDown are read later by handleSelection and cleared in its finally
 * block, so a right click must set them before the queued selection runs.
 */
package remoteTimeStamp;

import torveVia.QueFocusListener;
import torveVia.QueListener;
import torveVia.QueMouseListener;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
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

public class TimeStampPanelsDirector
{
	final String _classStr = "TimeStampPanelsDirector";
	private Tree<TreeData> _dataTree;
	private Display _display;
	private org.eclipse.swt.widgets.Tree _tree;
	private CTabFolder ctab_folder;
	private CTabItem ctab_item;
	private Shell _pShell;
	private org.eclipse.swt.widgets.TreeItem _selectedItem;
	/**
	 * Data of _selectedItem, cast to TreeData by setSelectedItem; handleSelection reads it under
	 * the NodeFactory lock to find the main-tree counterpart.
	 */
	private TreeData _selectedData;
	/**
	 * Main-tree counterpart of the last entry that handleSelection resolved; null when none was
	 * found or a RuntimeException was caught. DefaultSelection forwards to this item, so a double
	 * click before any successful selection does nothing.
	 */
	private TreeData _mainTreeData;
	private int no_clicks = 0;
	private Color dark_magenta;
	/**
	 * Button state of the last mouse-down on the tree; left, middle and right map to SWT buttons
	 * 1, 2 and 3, and all four flags are reset by clearMouseInfo.
	 */
	private boolean _mouseClicked;
	private boolean _mouseLeft;
	private boolean _mouseMiddle;
	private boolean _mouseRight;
	private TimeStampOpenDir timestampOpenDir;
	/**
	 * Kept in a field so getCTabSelectionListener can return the exact instance added to the tab
	 * folder.
	 */
	private SelectionListener _ctabSelectionListener;
	
	public TimeStampPanelsDirector(Shell shell,Tree<TreeData> i_dataTree,
		CTabFolder i_folder, CTabItem i_ctab_item, 
		TimeStampOpenDir i_timestampOpenDir)
	{
		// The SWT tree comes from the root data node, so i_dataTree must already have a root whose
		// data holds its widget.
		this.setDataTree(i_dataTree);
		this.setTree(i_dataTree.getRootData().getTree());
		ctab_folder = i_folder;
		ctab_item = i_ctab_item;
		timestampOpenDir = i_timestampOpenDir;

		_pShell = shell;
		_display = MainGui.display;
		dark_magenta = _display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		// The shell's data slot is set to the SWT tree itself, not to this director.
		_pShell.setData(this.getTree());
		
		// Once the tree widget is disposed, the main panels director must not keep it as the
		// focused tree.
		this.getTree().addDisposeListener(
			new DisposeListener()
			{
				@Override
                public void widgetDisposed(DisposeEvent event)
				{
					Install.getMainPanelsDirector().setFocusedTree(null);
				}
			}
		);

		// Focus changes keep MainPanelsDirector's focused tree in step with this tree; each
		// handler runs its body on the UI thread through syncExec.
		this.getTree().addFocusListener(
			new QueFocusListener()
			{
				@Override
                public void doFocusGained(final FocusEvent event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiFocusGained(event);
						}
					});
				}
				
				@Override
                public void doFocusLost(final FocusEvent event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiFocusLost(event);
						}
					});
				}
				
				// Registers this tree as focused only while it exists and is not disposed;
				// otherwise the focused tree is cleared, so the main director is never handed a
				// disposed widget from here.
				public void guiFocusGained(FocusEvent event)
				{
					if (_tree == null)
					{
						Guilog.out_println("SearchResultComp::guiMouseDown:: _tree == null; EXIT");
						Install.getMainPanelsDirector().setFocusedTree(null);
						return;
					}
					if (_tree.isDisposed())
					{
						Guilog.out_println("SearchResultComp::guiMouseDown:: _tree.isDisposed() == true; EXIT");
						Install.getMainPanelsDirector().setFocusedTree(null);
						return;
					}
					
					Install.getMainPanelsDirector().setFocusedTree(_tree);
				}
				
				public void guiFocusLost(FocusEvent event)
				{
					Install.getMainPanelsDirector().setFocusedTree(null);
				}
			}
		);

		// Selection events are not handled inline: handleEvent queues a Job on Install.jobLoop,
		// the Job calls doHandleEvent, and that leads to handleSelection. Events produced by
		// simulateSelection travel the same path.
		this.getTree().addListener(SWT.Selection, 
			new QueListener()
			{
				@Override
                public void doHandleEvent(final Event event)
				{
					String prefixStr = _classStr + "::Selection::doHandleEvent:: ";
					Guilog.out_println(prefixStr + "ENTER");
					if (event.data == null)
					{
						Guilog.out_println(prefixStr + "event.data == null");
					}
					guiHandleEvent(event);
					Guilog.out_println(prefixStr + "EXIT");
				}
				
				public void guiHandleEvent(Event event)
				{
					String prefixStr = _classStr + "::Selection::guiHandleEvent:: ";
					Guilog.out_println(prefixStr + "ENTER");

					if (event.data == null)
					{
						Guilog.out_println(prefixStr + "event.data == null");
					}

					handleSelection(event);
					
					Guilog.out_println(prefixStr + "EXIT");
				}
				
				@Override
                public void handleEvent(final Event event)
				{
					String prefixStr = _classStr + "::Selection::handleEvent::";
					Guilog.out_println(prefixStr + "ENTER");
					
					if (event.data == null)
					{
						Guilog.out_println(prefixStr + "event.data == null");
					}

					class Job implements Runnable
					{
						/**
						 * A fresh Event holds only item and data copied from the incoming one;
						 * every other field stays at its default, so nothing after this point may
						 * rely on them.
						 */
						private Event _event = new Event();
						public Job(Event event)
						{
							_event.item = event.item;
							_event.data = event.data;
						}
						@Override
                        public void run()
						{
							String prefixStr = _classStr + "::Selection::handleEvent::run:: ";
							if (_event.data == null)
							{
								Guilog.out_println(prefixStr + "_event.data == null");
							}

							doHandleEvent(_event);
						}
					}
					
					Runnable job = new Job(event);
					Install.jobLoop.addJob(job);
					
					Guilog.out_println(prefixStr + "EXIT");
				}
			}
		);

		// Default selection (typically a double click or Enter) is forwarded to the main tree: the
		// item stored in _mainTreeData is handed to every DefaultSelection listener of its parent
		// tree.
		this.getTree().addListener(SWT.DefaultSelection, 
			new QueListener()
			{
				@Override
                public void doHandleEvent(final Event event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiHandleEvent(event);
						}
					});
				}
				
				public void guiHandleEvent(final Event event)
				{
					String prefixStr = _classStr + "::DefaultSelection::guiHandleEvent:: ";
					Guilog.out_println(prefixStr + "ENTER");
					
					// _mainTreeData is only set by a successful handleSelection, so a default
					// selection before that, or after a failed lookup, returns here.
					if (_mainTreeData == null)
					{
						Guilog.out_println(prefixStr + "_mainTreeData == null; EXIT");
			            return;
					}
					TreeItem mainTreeItem = _mainTreeData.getTreeItem();
					if (mainTreeItem == null)
					{
						Guilog.out_println(prefixStr + "mainTreeItem == null; do nothing; EXIT");
			            return;
					}
					if (mainTreeItem.isDisposed())
					{
						Guilog.out_println(prefixStr + "mainTreeItem.isDisposed() == true; EXIT");
			            return;
					}
					Guilog.out_println(prefixStr + "mainTreeItem=" + mainTreeItem.getText());
	
					org.eclipse.swt.widgets.Tree parentTree;
					parentTree = mainTreeItem.getParent();
					
					Listener[] parentListeners = parentTree.getListeners(SWT.DefaultSelection);
					
					// The synthetic event carries only item; its data stays null, unlike the
					// Selection events built in handleSelection.
					Event mainEvent = new Event();
					mainEvent.item = mainTreeItem;
					
					for (Listener elem : parentListeners)
					{
						elem.handleEvent(mainEvent);
					}
					
					Guilog.out_println(prefixStr + "EXIT");
				}
				
				@Override
                public void handleEvent(final Event event)
				{
					class Job implements Runnable
					{
						private Event _event = new Event();
						public Job(Event event)
						{
							_event.item = event.item;
							_event.data = event.data;
						}
						@Override
                        public void run()
						{
							String prefixStr = _classStr + "::Selection::handleEvent::run:: ";
							if (_event.data == null)
							{
								Guilog.out_println(prefixStr + "_event.data == null");
							}
							doHandleEvent(_event);
						}
					}

					Job job = new Job(event);
					Install.jobLoop.addJob(job);
				}
			}
		);
 
		// The raw MouseDown and MouseUp listeners only log; button handling lives in the mouse
		// listener added below.
		this.getTree().addListener(SWT.MouseDown, 
			new QueListener()
			{
				@Override
                public void doHandleEvent(final Event event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiHandleEvent(event);
						}
					});
				}
				
				public void guiHandleEvent(Event event)
				{
					Guilog.out_println("TimeStampPanelsDirector::SWT.MouseDown::guiHandleEvent:: ENTER");
					Guilog.out_println("TimeStampPanelsDirector::SWT.MouseDown::guiHandleEvent:: EXIT");
				}
				
				@Override
                public void handleEvent(final Event event)
				{
					super.handleEvent(event);
				}
			}
		);
		
		this.getTree().addListener(SWT.MouseUp,
			new QueListener()
			{
				@Override
                public void doHandleEvent(final Event event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiHandleEvent(event);
						}
					});
				}
				
				public void guiHandleEvent(Event event)
				{
					Guilog.out_println("TimeStampPanelsDirector::SWT.MouseUp::guiHandleEvent:: ENTER");
					Guilog.out_println("TimeStampPanelsDirector::SWT.MouseUp::guiHandleEvent:: EXIT");
				}
			}
		);

		this.getTree().addMouseListener(
			new QueMouseListener()
			{
				@Override
                public void doMouseDoubleClick(final MouseEvent event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiMouseDoubleClick(event);
						}
					});
				}

				@Override
                public void doMouseDown(final MouseEvent event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiMouseDown(event);
						}
					});
				}

				@Override
                public void doMouseUp(final MouseEvent event)
				{
					_display.syncExec(new Runnable()
					{
						@Override
                        public void run()
						{
							guiMouseUp(event);
						}
					});
				}

				public void guiMouseDoubleClick(MouseEvent mouseEvent)
				{
				}
				
				// Updates the focused tree, records which button was pressed, and on a right click
				// turns the press into a simulated selection. Example: button 3 gives left=false,
				// middle=false, right=true; a button number above 3 leaves all three false and
				// nothing further happens.
				public void guiMouseDown(MouseEvent mouseEvent)
				{
					String prefixStr = _classStr + "::guiMouseDown:: ";
					
					Guilog.out_println(prefixStr + "ENTER");
					
					if (_tree == null)
					{
						Guilog.out_println(prefixStr + "_tree == null; EXIT");
						Install.getMainPanelsDirector().setFocusedTree(null);
						return;
					}
					if (_tree.isDisposed())
					{
						Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
						Install.getMainPanelsDirector().setFocusedTree(null);
						return;
					}
					
					Install.getMainPanelsDirector().setFocusedTree(_tree);
					
					TimeStampPanelsDirector.this.setMouseLeft(mouseEvent.button == 1);
					TimeStampPanelsDirector.this.setMouseMiddle(mouseEvent.button == 2);
					TimeStampPanelsDirector.this.setMouseRight(mouseEvent.button == 3);
					Guilog.out_println(prefixStr + "getMouseLeft() == " + getMouseLeft());
					Guilog.out_println(prefixStr + "getMouseMiddle() == " + getMouseMiddle());
					Guilog.out_println(prefixStr + "getMouseRight() == " + getMouseRight());
					
					if (getMouseRight())
					{
						Guilog.out_println(prefixStr + "right click detected.");
						
						// With nothing selected the tree's top item stands in; for an empty tree
						// getTopItem gives null, and handleSelection later stops on the null item.
						org.eclipse.swt.widgets.TreeItem[] mSelection = _tree.getSelection();
						if (mSelection.length == 0)
						{
							TimeStampPanelsDirector.this.setSelectedItem(TimeStampPanelsDirector.this.getTree().getTopItem());
							Guilog.out_println(prefixStr + "no selected items; set to topItem");
						}
						else
						{
							TimeStampPanelsDirector.this.setSelectedItem(mSelection[0]);
							Guilog.out_println(prefixStr + "selection=" + mSelection[0].getText());
						}
						
						// Passing this director as the event data marks the event as simulated; on
						// a right click handleSelection lets an event through only when its data
						// is non-null.
						TimeStampPanelsDirector.this.simulateSelection(TimeStampPanelsDirector.this);
					}
					
					Guilog.out_println(prefixStr + "EXIT");
				}
				
				public void guiMouseUp(MouseEvent mouseEvent)
				{
				}
				
				@Override
                public void mouseDown(final MouseEvent mouseEvent)
				{
					super.mouseDown(mouseEvent);
				}
			}
		);

		 // Tab switches are queued to Install.jobLoop; when the chosen tab's data is a
		 // TimeStampData, the matching entry is selected in this tree.
		 _ctabSelectionListener =
	         new SelectionAdapter()
	         {
	        	 public void doWidgetSelected(SelectionEvent event, Object itemData)
	        	 {
	        		 String prefixStr = _classStr + "::ctab_folder::doWidgetSelected:: ";
	        		 Guilog.out_println(prefixStr + "ENTER");
	        		 // A null itemData is logged but does not return; both instanceof tests fail
	        		 // for null, so control falls through to the final log.
	        		 if (itemData == null)
	        		 {
	        			 Guilog.out_println(prefixStr + "itemData == null; EXIT");
	        		 }
	        		 if (itemData instanceof TimeStampData)
	        		 {
						 Guilog.out_println(prefixStr + "in condition.");

						 // Runs on the UI thread: scans only the direct children of the top item
						 // and selects the first whose pathInTree equals the tab's, ignoring case;
						 // deeper levels are not searched.
						 class Job implements Runnable
							{
								public void run()
								{
									TreeData treeDataX = (TreeData)itemData;
									TreeItem rootNode = TimeStampPanelsDirector.this.getTree().getTopItem();
									if (rootNode == null)
										return;
									int N = rootNode.getItemCount();
									TreeItem[] items = rootNode.getItems();
									for (TreeItem elem : items)
										{
										// Every child must carry TreeData with a non-null
										// pathInTree, as the cast and the comparison assume.
										TreeData timeStampData = (TreeData)elem.getData();
										if (timeStampData.getPathInTree().equalsIgnoreCase(treeDataX.getPathInTree()))
										{
										TimeStampPanelsDirector.this.getTree().setSelection(elem);
										return;
										}
										}
								}
							}
						MainGui.display.syncExec(new Job());
	        		 }
	        		 else if (itemData instanceof TimeStampBrowserScreen)
	        		 {
	        			 Guilog.out_println(prefixStr + "itemData instanceof TimeStampBrowserScreen == true");
	        		 }
	        		 Guilog.out_println(prefixStr + "EXIT");
	        	 }
	        	 
	             @Override
	             public void widgetSelected(SelectionEvent event)
	             {
	            	 String prefixStr = _classStr + "::ctab_folder::widgetSelected:: ";
	            	 
	            	 if (event != null)
	            	 {
						 // The Job builds its own Event from item, data and widget and reads the
						 // tab item's data at construction, so doWidgetSelected later works on
						 // values captured at selection time. event.item must be non-null, since
						 // its data is read here.
						 class Job implements Runnable
							{
								private SelectionEvent _event;
								private Object _ctabData;
								public Job(SelectionEvent event)
								{
									final Event tmpEvent = new Event();
									tmpEvent.item = event.item;
									tmpEvent.data = event.data;
									tmpEvent.widget = event.widget;
									_ctabData = tmpEvent.item.getData();
									_event = new SelectionEvent(tmpEvent);
								}

								@Override
                                public void run()
								{
									doWidgetSelected(_event,_ctabData);
								}
							}
						Job job = new Job(event);
						Install.jobLoop.addJob(job);
	            	 }
	            	 else
	            	 {
	            		 Guilog.out_println(prefixStr + "event == null");
	            	 }
	             }
	         };
	    ctab_folder.addSelectionListener(_ctabSelectionListener);
	}

	/**
	 * Focuses the main tree, selects mainTreeItemX and scrolls it into view; directory and program
	 * nodes are handled the same apart from the log text. When the last press was a right click,
	 * the main director's context menu is pointed at the item and shown.
	 */
	private void selectMainTreeItem(org.eclipse.swt.widgets.Tree mainTreeX, TreeItem mainTreeItemX, String fullPath)
	{
		String prefixStr = "::" + "selectMainTreeItem:: ";
		
		Guilog.out_println(_classStr + ":" + "selectMainTreeItem" + ": preparing for mainPanels selection");
		
		if (mainTreeItemX == null)
		{
			Guilog.out_println(prefixStr + "mainTreeItem == null");
			return;
		}

		if (mainTreeItemX.isDisposed())
		{
			Guilog.out_println(prefixStr + "mainTreeItem.isDisposed() == true");
			return;
		}

		// The directory test checks the file system through java.io.File on the item's full path;
		// a path that does not exist counts as not a directory.
		TreeData mainTreeData = (TreeData)mainTreeItemX.getData();
		String f_path = mainTreeData.getFullPath();
		File f = new File(f_path);
		if (f.isDirectory())
		{
			Guilog.out_println(_classStr + ":" + "selectMainTreeItem" + ": mainTreeItem is directory node: " + mainTreeItemX.toString());

			mainTreeX.setFocus();
			mainTreeX.setSelection(mainTreeItemX);
			mainTreeX.showItem(mainTreeItemX);
		}
		else
		{
			Guilog.out_println(_classStr + ":" + "selectMainTreeItem" + ": mainTreeItem is program node: " + mainTreeItemX.toString());

			mainTreeX.setFocus();
			mainTreeX.setSelection(mainTreeItemX);
			mainTreeX.showItem(mainTreeItemX);
		}

		if (_mouseRight)
		{
			Guilog.out_println("*" + _classStr + ":" + "selectMainTreeItem" + ": getTree=" + Install.getMainPanelsDirector().getTree());
			Guilog.out_println("*" + _classStr + ":" + "selectMainTreeItem" + ": getManu=" + Install.getMainPanelsDirector().getTree().getMenu());
			
			Install.getMainPanelsDirector().getContextMenu().setSelectedItem(mainTreeItemX);
			Install.getMainPanelsDirector().getContextMenu().getMenu().setVisible(true);
		}
	}

	/**
	 * Looks the path up through NodeFactory's recursive search and turns a disposed result into
	 * null, so callers get a live item or null.
	 */
	private TreeItem getMainTreeItem(org.eclipse.swt.widgets.Tree treeX, String fullPath)
	{
		TreeItem mainTreeItemX = NodeFactory.recursiveFindTreeNode(treeX, fullPath);
		if (mainTreeItemX == null)
		{
			return null;
		}
		
		if (mainTreeItemX.isDisposed())
		{
			return null;
		}
		
		return mainTreeItemX;
	}
	/**
	 * Resolves treeDataX's full path to a TreePath inside its own data tree and returns the SWT
	 * item of the node found there, or null if the data is deleted, no path can be built or no
	 * node matches.
	 */
	private TreeItem getMainTreeItem(TreeData treeDataX)
	{
		Tree<TreeData> dataTree;
		// The deleted flag and the data tree are read together under the NodeFactory lock; the
		// path lookup that follows runs outside it.
		synchronized (NodeFactory.getLockObj())
		{
			if (treeDataX.isDeleted())
				return null;
			dataTree = treeDataX.getDataTree();
		}

		String _fullPath = treeDataX.getFullPath();
		TreePathType treePathType = NodeFactory.createTreePathType(_fullPath);
		TreePath nodePath = treePathType.pathInTree;
		if (nodePath != null)
		{
			TreeNode<TreeData> foundNode = NodeFactory.findNode(dataTree, nodePath);
			if (foundNode != null)
			{
				return foundNode.getData().getTreeItem();
			}
			else
			{
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * val.getData() must be TreeData, or the cast throws; null clears both the item and its data.
	 */
	public void setSelectedItem(TreeItem val)
	{
		_selectedItem = val;
		_selectedData = (val == null) ? null : (TreeData)val.getData();
	}
	public TreeItem getSelectedItem()
	{
		return _selectedItem;
	}
	public TreeData getSelectedData()
	{
		return _selectedData;
	}

	private void setMouseClicked(boolean val)
	{
		_mouseClicked = val;
	}
	/**
	 * Resets all four flags; handleSelection calls this in its finally block so button state does
	 * not carry into the next selection.
	 */
	public void clearMouseInfo()
	{
		_mouseClicked = false;
		_mouseMiddle = false;
		_mouseLeft = false;
		_mouseRight = false;
	}
	public void setMouseLeft(boolean val)
	{
		_mouseLeft = val;
	}
	public void setMouseMiddle(boolean val)
	{
		_mouseMiddle = val;
	}
	public void setMouseRight(boolean val)
	{
		_mouseRight = val;
	}

	public boolean getMouseClicked()
	{
		return _mouseClicked;
	}
	public boolean getMouseLeft()
	{
		return _mouseLeft;
	}
	public boolean getMouseMiddle()
	{
		return _mouseMiddle;
	}
	public boolean getMouseRight()
	{
		return _mouseRight;
	}

	public org.eclipse.swt.widgets.Tree getTree()
	{
		return _tree;
	}
	
	/**
	 * Fetched afresh from Install's MainPanelsDirector on each call rather than cached.
	 */
	public org.eclipse.swt.widgets.Tree getMainshellTree()
	{
		MainPanelsDirector mainPanelsDirector = Install.getMainPanelsDirector();
		return mainPanelsDirector.getTree();
	}

	public void setTree(org.eclipse.swt.widgets.Tree value)
	{
		_tree = value;
	}
	
	public Tree<TreeData> getDataTree()
	{
		return _dataTree;
	}
	
	public void setDataTree(Tree<TreeData> value)
	{
		_dataTree = value;
	}
	
	/**
	 * Feeds every Selection listener of this tree a synthetic event built from _selectedItem, so
	 * the right-click path reuses the normal selection handling, including the queueing done in
	 * the listener's handleEvent.
	 */
	private void simulateSelection(Object data)
	{
		String prefixStr = _classStr + "::simulateSelection:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// Simulate regular Selection event
		Listener[] treeListeners = this.getTree().getListeners(SWT.Selection);

		Event event = new Event();
		event.item = _selectedItem;
		event.data = data; // this routes the event back to public void handleSelection(final Event event)

		for (Listener elem : treeListeners)
		{
			elem.handleEvent(event);
		}
		
		Guilog.out_println(prefixStr + "EXIT");
	}
	
	/**
	 * Maps a selected time-stamp entry to its counterpart in the main files panel and replays the
	 * selection there. UI work runs in syncExec jobs; the back-pointer search and main-tree
	 * selection run while holding NodeFactory's lock. An entry with no counterpart is reported to
	 * the user and deleted from this tree.
	 */
	public void handleSelection(final Event event)
	{
		final String prefixStr = _classStr + "::handleSelection:: ";
		
		Guilog.out_println(prefixStr + "ENTER");

		if (event.data == null)
		{
			Guilog.out_println(prefixStr + "event.data == null");
		}
		
		// This check sits before the try, so returning here skips clearMouseInfo and leaves the
		// right-click flag set for the simulated event, which carries data, to use.
		if (_mouseRight)
		{
			if (event.data == null)
			{
				Guilog.out_println("right click, event.data == null; EXIT");
				return;
			}
	
			Guilog.out_println("right click, event.data != null; CONTINUE");
		}
		
		try
		{
			// Validates the tree and event item on the UI thread and records the item as selected;
			// failed tells the calling thread to stop, since a return inside run cannot.
			class Job1 implements Runnable
			{
				public boolean failed = false;

				@Override
                public void run()
				{
					if (getTree().isDisposed())
					{
						Guilog.out_println(prefixStr + "getTree().isDisposed(); EXIT");
						failed = true;
						return;
					}

					TreeItem treeItemX = (TreeItem)event.item;
					if (treeItemX == null)
					{
						Guilog.out_println(prefixStr + "treeItemX == null; EXIT");
						failed = true;
						return;
					}
					if (treeItemX.isDisposed())
					{
						Guilog.out_println(prefixStr + "treeItemX.isDisposed(); EXIT");
						failed = true;
						return;
					}
					
	        		Guilog.out_println("event.item=" + treeItemX.getText());

					TreeItem selection[] = getTree().getSelection();
					if (selection.length > 0)
			        {
	        			Guilog.out_println("selection=" + selection[0].getText());
			        }
					else
					{
		        		Guilog.out_println("no selected items");
					}
					
					setSelectedItem(treeItemX);
				}
			}

			Job1 job1 = new Job1();
			MainGui.display.syncExec(job1);
			// Returning inside the try still runs the finally block, so mouse flags are cleared on
			// every exit from here on.
			if (job1.failed)
				return;
			
			// no selected item means the tree is empty
			if (getSelectedItem() == null)
			{
				Guilog.out_println(prefixStr + "after selectionTestChange; found event.item == null so Tree must be empty");
				return;
			}
				
			synchronized (NodeFactory.getLockObj())
			{
				TreeData stampData = getSelectedData();
				ArrayList<TreeData> backPtrList = stampData.getSmartPtr().getBackPtrList();

				int index = 0;
				boolean foundTree = false;
				
				for (TreeData elem : backPtrList)
				{
					Guilog.out_println(prefixStr + "backPtrList elem=" + elem.toString());
				}
				
				// Finds the first back pointer, other than the entry itself, whose node lives in
				// the main files panel's data tree; index counts every element passed, so it ends
				// at that element's position. Example: [stamp, X in another tree, M in main tree]
				// gives index 0, then 1, then stops at 2 on M, and get(2) returns M.
				for (TreeData elem : backPtrList)
				{
					if (elem != stampData)
					{
						TreeNode<TreeData> trNode = elem.getTreeNode();
						if (trNode != null)
						{
							if (trNode.getTree() == Install.mainFilesPanel.getDataTree())
							{
								foundTree = true;
								break;
							}
						}
					}
					index++;
				}
				// Without a counterpart the entry is stale: the user is told, the node is deleted
				// and _mainTreeData is cleared so default selection has nothing to forward.
				if (!foundTree)
				{
					_mainTreeData = null;

					String msg =
						"The selected item no longer exists in the main file tree." + System.lineSeparator() +
					    System.lineSeparator() +
					    stampData.getPathInTree() + " will be removed from the time stamp compare tree.";

					
					TroubleWidget.open(Install.mainGui.shell, msg);
					Guilog.out_println(prefixStr + "msg");
					NodeFactory.deleteNode(stampData);
					return;
				}
				
				final TreeData mainData = backPtrList.get(index);
				_mainTreeData = mainData;
				
				// simulate selection in main tree

				// Start by selecting the item in the tree as normal
				
				class MainSelectionJob implements Runnable
				{
					public boolean successFlag = false;

					@Override
                    public void run()
					{
						final TreeItem item = mainData.getTreeItem();
						if (item == null || item.isDisposed())
						{
							Guilog.out_println(prefixStr + "TreeItem found in main tree is invalid; EXIT");
							return;
						}
						successFlag = true;

						getMainshellTree().setSelection(item);

						// Next, simulate Selection event
						Listener[] treeListeners = getMainshellTree().getListeners(SWT.Selection);
						Event event = new Event();
						event.item = item;
						event.data = mainData;

						for (Listener elem : treeListeners)
						{
							elem.handleEvent(event);
						}
					}
				}
				
				// The job selects the counterpart item in the main shell tree, then calls that
				// tree's Selection listeners directly with mainData as event data, since
				// setSelection alone does not notify them. successFlag stays false when the item
				// is missing or disposed.
				MainSelectionJob mainSelectionJob = new MainSelectionJob();
				
				MainGui.display.syncExec(mainSelectionJob);
				
				if (!mainSelectionJob.successFlag)
				{
					Guilog.out_println(prefixStr + "mainSelectionJob failed; EXIT");
					return;
				}

				// Next, if the simulated mouse click is a right click, show the context menu
				if (getMouseRight())
				{
					// For a right click the main tree's context menu is requested through a
					// ShowMenuJob on the job loop, with the main tree and counterpart item as its
					// arguments.
					Guilog.out_println(prefixStr + "getMouseRight() is true; en-queue ShowMenuJob");
					Install.jobLoop.addJob(new ShowMenuJob(getMainshellTree(),mainData.getTreeItem(),getMainshellTree(),mainData.getTreeItem(),2));
				}
			}
		}
		catch (RuntimeException ex)
		{
			// A RuntimeException from any step is shown to the user and clears _mainTreeData;
			// other throwables propagate, though the finally block still runs.
			_mainTreeData = null;
			String msg = prefixStr + "RuntimeExceptin Caught" + System.lineSeparator() +
				    System.lineSeparator() +
				    ex.getMessage();
			TroubleWidget.open(msg);
		}
		finally
		{
			clearMouseInfo();
		}
		
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Returns the same listener instance the constructor added to the tab folder.
	 */
	public SelectionListener getCTabSelectionListener()
	{
		return _ctabSelectionListener;
	}
}
