/*
 * Lays out an SWT panel with a toolbar on top and, below it, a files panel, a file viewer and a
 * defaults panel side by side, split by two vertical sashes, and handles closing of the viewer's
 * tabs. Sizes and positions are computed by hand. setSizeOfChildren records preferred sizes and
 * the editor width in _centerSize. doSetLayout picks a layout class from the hide-sides flag. The
 * doLayout variants and doSashLayout then place every child, and doSashLayout, run after each sash
 * release, stores the new editor width for later layouts. A tab close is vetoed and rerun under
 * ListenerEditorLock using the shell and the editor given to setEditor; it asks whether to commit
 * unsaved changes before disposing the tab.
 */
package subShell;

import commits.CommitData;

import dialogues.CommitDlg;

import java.io.File;
import java.io.IOException;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

import panels.DefaultsPanel;
import panels.FileViewerPanel;
import panels.SubshellFilesPanel;

import miraTro.Guilog;
import miraTro.StackTrace;

import screens.ScreensDirector;

import pelmeLor.ListenerEditorLock;
import pelmeLor.PelmeLor;

import treeData.PrgSecData;
import treeData.TreeData;

/**
 * Composite holding the toolbar, the three panels and the two sashes, with bounds set by its own
 * layout methods.
 */
public class Body extends Composite
{
	private static final String _classStr = "Body";

	ToolBar _toolbar;
	ToolbarBody _toolbarBody;
	SubshellFilesPanel filesPanel;
	FileViewerPanel fileViewerPanel;
	DefaultsPanel defaultsPanel;
	Sash sash1;
	Sash sash2;
	FormData sash2Data;
	
	/**
	 * Size of the file viewer panel kept between layouts; set by setSizeOfChildren and
	 * doSashLayout, read by doLayout as the fixed editor width.
	 */
	private Point _centerSize;
	/**
	 * When true, side panels get zero width and doSetLayout installs the no-sides layout with both
	 * sashes hidden.
	 */
	private boolean _hideSides = false;
	/**
	 * Only stored and returned here; no layout method in this class reads it.
	 */
	private boolean _maximized = true;
	
	private Shell _shell;
	/**
	 * Editor handed to ListenerEditorLock on each tab close; null until setEditor is called.
	 */
	private PelmeLor _editor;
	
	public Body(Composite parent, int style, int instanceId)
	{
		super(parent, style);
	
		_toolbar = new ToolBar(this, SWT.HORIZONTAL);
		// The toolbar is built before the panels are created, so ToolbarBody receives whatever
		// client area this composite has at construction time.
		composeToolbar(instanceId);

		filesPanel = new SubshellFilesPanel(this, SWT.NONE);
		fileViewerPanel = new FileViewerPanel(this, SWT.NONE);
		defaultsPanel = new DefaultsPanel(this, SWT.NONE);
		_shell = getShell();
		
		sash1 = new Sash(this, SWT.VERTICAL);
		sash1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		sash2 = new Sash(this, SWT.VERTICAL);
		sash2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		final CTabFolder fvFolder = fileViewerPanel.getFolder();
	    
		sash1.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// Selection events also arrive with detail DRAG while the sash moves; only the
				// final release is handled, so the panels are laid out once per drag.
				if (event.detail == SWT.DRAG)
					return;
				
				Rectangle sb = sash1.getBounds ();
				int displ = event.x - sb.x;

				// The sash is moved to the drop position first, because doSashLayout derives every
				// panel width from the current sash x positions.
				sash1.setBounds(event.x, sb.y, sb.width, sb.height);
				
				doSashLayout(true);
			}
		});
		sash2.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (event.detail == SWT.DRAG)
					return;
				
				Rectangle sb = sash1.getBounds ();
				sash2.setBounds(event.x, sb.y, sb.width, sb.height);
				
				doSashLayout(true);
			}
		});

		// Only close does anything; the other folder callbacks are left empty.
		fvFolder.addCTabFolder2Listener(new CTabFolder2Listener()
		{
			
			public void minimize(CTabFolderEvent event)
			{
			}

			public void maximize(CTabFolderEvent event)
			{
			}

			public void showList(CTabFolderEvent event)
			{
			}

			public void restore(CTabFolderEvent event)
			{
			}

			public void close(CTabFolderEvent event)
			{
				// The folder's own close is vetoed; the tab is disposed by closeCTab only once any
				// changes have been handled.
				event.doit = false;
				
				// run the close under the editor lock
				class LaunchClose extends ListenerEditorLock
				{
					public CTabFolderEvent event;
					public LaunchClose(Shell i_shell, PelmeLor i_editor, CTabFolderEvent i_event)
					{
						super(i_shell, i_editor);
						this.event = i_event;
					}
					
					public void run(Event evt)
					{
						closeCTab(event);
					}
					
				}
				LaunchClose job = new LaunchClose(_shell, _editor, event);
				// A blank Event is enough because run ignores its argument and closes the
				// CTabFolderEvent captured by the constructor.
				job.handleEvent(new Event());
			}
				
			
			public void closeCTab(CTabFolderEvent event)
			{
				String prefixStr = "Body::fvFolder.CTabFolder2Listener::closeCTab:: ";
				
				Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: ENTER");
				
				Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: event=" + event);
				event.doit = false;
				final CTabItem item0 = (CTabItem)event.item;
				Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: item=" + item0);
				
				if (item0.isDisposed())
				{
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: item.isDisposed()==true");
					
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: EXIT");
					return;
				}
				
				// Reads the tab's control and its ScreensDirector on the UI thread through
				// syncExec; if the item was disposed in the meantime both fields stay null.
				class GetJob1 implements Runnable
				{
					public Control control0 = null;
					public ScreensDirector director0 = null;
					
					public void run()
					{
						if (item0.isDisposed())
							return;
						
						control0 = item0.getControl();
						director0 = (ScreensDirector)item0.getData();
					}
				}
				GetJob1 getJob1 = new GetJob1();
				MainGui.display.syncExec(getJob1);
				
				if (getJob1.control0 == null)
				{
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
						"getJob1.control0==null");
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: EXIT");
					return;
				}

				// Tabs whose control is an EditorComp are left open and nothing else happens for
				// them.
				if (getJob1.control0 instanceof EditorComp)
				{
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
									   "getJob1.control0 is instance of PelmeLor");
					return;
				}
				else
				{
					// The director's program-section tree data is cast to PrgSecData; any other
					// TreeData type would throw ClassCastException here.
					final TreeData itemData = getJob1.director0.getPrgSecScreen().getTreeData();
					PrgSecData prgSecData = (PrgSecData)itemData;
					prgSecData.setCloseListener(true);
					
					Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: flags" +
									   ": " + prgSecData.getModifyFlag() + " && " +
									   prgSecData.getModifyScreen());
					
					// Disposes the director's defaults tree and then the tab item; every path that
					// closes the tab runs it on the UI thread after setTabStatus(false).
					class CleanupCTab implements Runnable
					{
						public void run()
						{
							Tree defaultsTree = getJob1.director0.getDefaultsScreen().getTree();
							defaultsTree.dispose();
							Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
							  				   "disposing tabItem=" + item0.toString());
							item0.dispose();
						}
					}

					// Nothing unsaved means the tab closes with no dialog; if either the modify
					// flag or the modify-screen flag is set, the commit dialog decides.
					if ((!prgSecData.getModifyFlag()) && (!prgSecData.getModifyScreen()))
					{
						Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
										   "no outstanding modification to save");
						
						event.doit = true;
						
						itemData.setTabStatus(false);
						MainGui.display.syncExec(new CleanupCTab());
					}
					else
					{
						// The dialog shows the item's tree path; if none of yes, no or cancel was
						// hit, nothing is done and the tab stays open.
						CommitDlg commitDlg = new CommitDlg(_shell, itemData.getPathInTree());
						
						commitDlg.open();
						
						if (commitDlg.hitYes())
						{
							Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
											   "commitDlg.hitYes()==true");
							
							// Commits the changes of this item's tree data before the tab is
							// released.
							CommitData commitData = new CommitData(itemData);
							
							try
							{
								// A failed commit is logged and the tab is left open, so the
								// edits are kept.
								commitData.commitChanges();
							}
							catch (IOException ex)
							{
								Guilog.err_println("Body::CTabFolder2Listener:: " + StackTrace.toString(ex));
								Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: EXIT");
								return;
							}
							
							// On each path that closes the tab, doit is set back to true.
							event.doit = true;
							
							itemData.setTabStatus(false);
							MainGui.display.syncExec(new CleanupCTab());
						}
						else if (commitDlg.hitNo())
						{
							Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
											   "commitDlg.hitNo()==true");
							
							event.doit = true;
							
							itemData.setTabStatus(false);

							// reload the saved data, discarding the changes
							OpenEditPrg openEditPrg = (OpenEditPrg)prgSecData.getItemShell();
							
							// Data is reloaded from the file at the item's full path into the
							// OpenEditPrg shell stored on the item, so the in-memory copy matches
							// what is saved on disk.
							prgSecData.loadPrgSecData(new File(prgSecData.getFullPath()), openEditPrg);
								
							MainGui.display.syncExec(new CleanupCTab());
						}
						else if (commitDlg.hitCancel())
						{
							Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: " +
											   "commitDlg.hitCancel()==true");
						}
					}
				}
				
				Guilog.out_println("Body::fvFolder.CTabFolder2Listener::closeCTab:: EXIT");
			}
		});
	}

	public SubshellFilesPanel getFilesPanel()
	{
		return filesPanel;
	}
	
	public FileViewerPanel getFileViewerPanel()
	{
		return fileViewerPanel;
	}
	
	public DefaultsPanel getDefaultsPanel()
	{
		return defaultsPanel;
	}

	public Sash getLeftSash()
	{
		return sash1;
	}
	
	public Sash getRightSash()
	{
		return sash2;
	}
	
	public void setMaximizeOfChildren(boolean i_maximized)
	{
		_maximized = i_maximized;
	}
	
	public boolean getMaximizeOfChildren()
	{
		return _maximized;
	}
	
	/**
	 * Sets each child to its preferred size; when hideSides is true both side panels get zero
	 * width but keep their preferred height. The viewer's preferred size becomes _centerSize,
	 * which doLayout later holds fixed.
	 */
	public void setSizeOfChildren(boolean hideSides)
	{
		String prefixStr = "Body::setSizeOfChildren:: ";
		
		Guilog.out_println("Body::setSizeOfChildren:: ENTER");

		_hideSides = hideSides;
		_centerSize = new Point(0, 0);
		
		{
			Point sz = filesPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			if (_hideSides)
				sz.x = 0;
			filesPanel.setSize(sz);
		}
		
		// The viewer's size is never zeroed, so the editor keeps its preferred width in both
		// modes.
		Point sz = fileViewerPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		fileViewerPanel.setSize(sz);
		_centerSize = sz;

		{
			Point sz2 = defaultsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			if (_hideSides)
				sz2.x = 0;
			defaultsPanel.setSize(sz2);
		}
		
		{
			Point sz3 = sash1.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			sash1.setSize(sz3);
		}

		{
			Point sz4 = sash2.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			sash2.setSize(sz4);
		}

		Point sz5 = _toolbar.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		_toolbar.setSize(sz5);
		
		Guilog.out_println(prefixStr + "_toolbar.getSize() == " + sz5);

		Guilog.out_println("Body::setSizeOfChildren:: EXIT");
	}
	
	/**
	 * Must follow setSizeOfChildren, since the choice of layout and sash visibility reads the
	 * _hideSides it stores.
	 */
	public void doSetLayout()
	{
		String prefixStr = "Body::doSetLayout:: ";
		
		if (_hideSides)
		{
			Guilog.out_println(prefixStr + "set BodyLayoutNoSides");
			setLayout(new BodyLayoutNoSides());
			sash1.setVisible(false);
			sash2.setVisible(false);
			Guilog.out_println(prefixStr + "set BodyLayoutNoSides done.");
		}
		else
		{
			Guilog.out_println(prefixStr + "set BodyLayout");
			setLayout(new BodyLayout());
			sash1.setVisible(true);
			sash2.setVisible(true);
			Guilog.out_println(prefixStr + "set BodyLayout done.");
		}
	}
	
	/**
	 * Stretches the toolbar to the client width and places the row of panels 3 pixels below it,
	 * keeping the editor at _centerSize.x and giving the rest to the side panels. Example: client
	 * 1000, editor 600, sashes 5 each gives rWidth 390; with side widths 150 and 200, delta is 40,
	 * so files 170 and defaults 220; sash1 at x 170, viewer 175, sash2 775, defaults 780.
	 */
	public void doLayout(boolean changed)
	{
		String prefixStr = "Body::doLayout:: ";
		
		Guilog.out_println("Body::doLayout:: ENTER");
		
		Rectangle clientArea = getClientArea();

		Rectangle tBounds = _toolbar.getBounds();
		tBounds.width = clientArea.width;
		_toolbar.setBounds(tBounds);
				
		int yPad = 3;
		int panelLocY = tBounds.height + yPad;
		// From here on, clientArea.height is the height left below the toolbar and padding, and
		// every panel and sash takes it.
		clientArea.height -= panelLocY;

		Guilog.out_println("Body::doLayout:: B clientArea=" + clientArea);
		
		Rectangle bounds1 = sash1.getBounds();
		Rectangle bounds2 = sash2.getBounds();
		
		bounds1.height = clientArea.height;
		bounds2.height = clientArea.height;
		bounds1.y = panelLocY;			
		bounds2.y = panelLocY;			

		Rectangle fBounds = filesPanel.getBounds();
		Rectangle vBounds = fileViewerPanel.getBounds();
		Rectangle dBounds = defaultsPanel.getBounds();

		Rectangle s1Bounds = sash1.getBounds();
		Rectangle s2Bounds = sash2.getBounds();
		
		fBounds.height = clientArea.height;
		vBounds.height = clientArea.height;

		dBounds.height = clientArea.height;
		
		fBounds.y = panelLocY;
		vBounds.y = panelLocY;
		dBounds.y = panelLocY;

		Point centerSize = _centerSize;
		Point lsize = filesPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point rsize = defaultsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		if (clientArea == null)
			throw new NullPointerException("Body::clientArea == null");
		if (centerSize == null)
			throw new NullPointerException("Body::centerSize == null");
		
		// when the client area is narrower than the editor, widen it so the sashes and
		// side panels are still laid out next to the editor
		if (clientArea.width < centerSize.x)
		{
			// Example: client width 500 with editor 600 becomes 700, leaving 100 pixels for the
			// sashes and side panels; part of the row then lies past the visible area.
			clientArea.width = centerSize.x + 50 + 50;
		}

		int rWidth = (clientArea.width - centerSize.x - s1Bounds.width - s2Bounds.width);
		
		int delta = rWidth - fBounds.width - dBounds.width;
		
		fBounds.width += (delta / 2);
		// Integer division truncates, so the odd pixel goes to the defaults panel: delta 41 gives
		// 20 and 21, delta -3 gives -1 and -2, and the sum always equals delta.
		dBounds.width += (delta / 2) + (delta % 2);
		vBounds.width = centerSize.x;
		
		// Positions are chained left to right from the files panel width: each child starts at the
		// previous child's x plus its width.
		bounds1.x = fBounds.width;
		vBounds.x = bounds1.x + bounds1.width;
		bounds2.x = vBounds.x + vBounds.width;
		dBounds.x = bounds2.x + bounds2.width;
		
		filesPanel.setBounds(fBounds);
		fileViewerPanel.setBounds(vBounds);
		defaultsPanel.setBounds(dBounds);
		sash1.setBounds(bounds1);
		sash2.setBounds(bounds2);
		
		Guilog.out_println("Body::doLayout:: EXIT");
	}
	
	/**
	 * Like doLayout, but the editor gets whatever width is left after the sashes and the current
	 * side panel widths. Example: client 800, sashes 5 each, sides zero gives editor width 790.
	 */
	public void doLayoutHideSides(boolean changed)
	{

		Guilog.out_println("Body::doLayoutHideSides:: ENTER");
		
		Rectangle clientArea = getClientArea();
		
		Rectangle tBounds = _toolbar.getBounds();
		tBounds.width = clientArea.width;
		_toolbar.setBounds(tBounds);
				
		int yPad = 3;
		int panelLocY = tBounds.height + yPad;
		clientArea.height -= panelLocY;

		Guilog.out_println("Body::doLayoutHideSides:: clientArea=" + clientArea);
		
		Rectangle bounds1 = sash1.getBounds();
		Rectangle bounds2 = sash2.getBounds();
		
		bounds1.height = clientArea.height;
		bounds2.height = clientArea.height;

		bounds1.y = panelLocY;			
		bounds2.y = panelLocY;			
				
		Rectangle fBounds = filesPanel.getBounds();
		Rectangle vBounds = fileViewerPanel.getBounds();
		Rectangle dBounds = defaultsPanel.getBounds();
		
		fBounds.height = clientArea.height;
		vBounds.height = clientArea.height;
		dBounds.height = clientArea.height;

		fBounds.y = panelLocY;
		vBounds.y = panelLocY;
		dBounds.y = panelLocY;
		
		// the editor takes whatever width the sashes and side panels leave over
		int editorWidth = 0;
		editorWidth = clientArea.width - bounds1.width - bounds2.width - fBounds.width - dBounds.width;
		
		// A width of zero or less leaves every child where it was; only the toolbar has been
		// resized by then.
		if (editorWidth > 0)
		{
			vBounds.width = editorWidth;

			bounds1.x = fBounds.width;
			vBounds.x = bounds1.x + bounds1.width;
			bounds2.x = vBounds.x + vBounds.width;
			dBounds.x = bounds2.x + bounds2.width;
			
			filesPanel.setBounds(fBounds);
			fileViewerPanel.setBounds(vBounds);
			defaultsPanel.setBounds(dBounds);
			sash1.setBounds(bounds1);
			sash2.setBounds(bounds2);
			
			Guilog.out_println("Body::doLayoutHideSides:: EXIT");
		}
		else
		{
			Guilog.out_println("Body::doLayoutHideSides:: editorWidth < 0 so do nothing");
		}
	}
	
	/**
	 * The viewer fills the full client width and the height below the toolbar at x 0; the side
	 * panels and sashes are not moved, and their visibility is set elsewhere.
	 */
	public void doLayoutNoSides(boolean changed)
	{

		Guilog.out_println("Body::doLayoutNoSides:: ENTER");
		
		Rectangle clientArea = getClientArea();
		
		Rectangle tBounds = _toolbar.getBounds();
		tBounds.width = clientArea.width;
		_toolbar.setBounds(tBounds);
				
		int yPad = 3;
		int panelLocY = tBounds.height + yPad;
		clientArea.height -= panelLocY;

		Guilog.out_println("Body::doLayoutNoSides:: clientArea=" + clientArea);
		
		Rectangle vBounds = fileViewerPanel.getBounds();
		
		vBounds.height = clientArea.height;
		vBounds.width = clientArea.width;

		vBounds.x = 0;
		vBounds.y = panelLocY;
		
		fileViewerPanel.setBounds(vBounds);
			
		Guilog.out_println("Body::doLayoutNoSides:: EXIT");
	}
	
	/**
	 * Rebuilds the panel widths from where the sashes now are, keeping the sash widths. Example:
	 * client 1000, sash1 at 200 and sash2 at 700, both 5 wide: files 200, viewer from 205 with
	 * width 495, defaults from 705 with width 295.
	 */
	public void doSashLayout(boolean changed)
	{
		Rectangle clientArea = getClientArea();
		Rectangle tBounds = _toolbar.getBounds();
		int yPad = 3;
		int panelLocY = tBounds.height + yPad;
		
		Guilog.out_println("Body::doSashLayout:: clientArea=" + clientArea);

		Rectangle bounds1 = sash1.getBounds();
		Rectangle bounds2 = sash2.getBounds();

		bounds1.height = clientArea.height - panelLocY;
		bounds2.height = clientArea.height - panelLocY;

		bounds1.y = panelLocY;			
		bounds2.y = panelLocY;			
		
		Rectangle fBounds = filesPanel.getBounds();
		Rectangle vBounds = fileViewerPanel.getBounds();
		Rectangle dBounds = defaultsPanel.getBounds();

		fBounds.y = panelLocY;
		vBounds.y = panelLocY;
		dBounds.y = panelLocY;
		
		// reset the filesPanel width
		fBounds.width = bounds1.x;
		fBounds.height = clientArea.height - panelLocY;
		
		// set the editor width
		vBounds.x = bounds1.x + bounds1.width;
		vBounds.width = bounds2.x - vBounds.x;
		vBounds.height = clientArea.height - panelLocY;

		// set the defaultsPanel width		
		dBounds.x = bounds2.x + bounds2.width;
		dBounds.width = clientArea.width - dBounds.x;
		dBounds.height = clientArea.height - panelLocY;
				
		filesPanel.setBounds(fBounds);
		fileViewerPanel.setBounds(vBounds);
		defaultsPanel.setBounds(dBounds);
		sash1.setBounds(bounds1);
		sash2.setBounds(bounds2);
		
		// The stored editor size lets a later doLayout keep the width the user dragged to, while
		// the side panels absorb any resize.
		_centerSize = fileViewerPanel.getSize();
	}
	
	/**
	 * Uses the sizes already set by setSizeOfChildren, gives every panel and sash the tallest
	 * panel's height, and places them left to right below the toolbar. Each call widens both
	 * sashes by one pixel. Example: panels 200, 600, 250 and sashes 4 (5 after the increment) give
	 * a toolbar 1060 wide, sash1 at 200, viewer 205, sash2 805, defaults 810.
	 */
	public void doInitialLayout(boolean changed)
	{
		String prefixStr = "Body::doInitialLayout:: ";
		
		Guilog.out_println("Body::doInitialLayout:: ENTER");
		
		Point tbsz = _toolbar.getSize();
		int yPad = 3;
		int panelLocY = tbsz.y + yPad;

		Point s1sz = sash1.getSize();
		Point s2sz = sash2.getSize();

		Point fpsz = filesPanel.getSize();
		Point fvpsz = fileViewerPanel.getSize();
		Point dpsz = defaultsPanel.getSize();

		// give every panel and sash the height of the tallest panel
		int max = fpsz.y;
		if (fvpsz.y > max)
			max = fvpsz.y;
		if (dpsz.y > max)
			max = dpsz.y;
		
		s1sz.y = max; s1sz.x++;
		s2sz.y = max; s2sz.x++;
		fpsz.y = max;
		fvpsz.y = max;
		dpsz.y = max;

		fileViewerPanel.setSize(fvpsz);
		filesPanel.setSize(fpsz);
		defaultsPanel.setSize(dpsz);
		sash1.setSize(s1sz);
		sash2.setSize(s2sz);

		// The toolbar is made as wide as the whole row of panels and sashes.
		tbsz.x = fvpsz.x + fpsz.x + dpsz.x + s1sz.x + s2sz.x;
		_toolbar.setSize(tbsz);
		
		Point tbloc = new Point(0, 0);
		Point fploc = new Point(0, panelLocY);
		Point s1loc = new Point(fpsz.x, panelLocY);
		Point fvploc = new Point(s1loc.x + s1sz.x, panelLocY);
		Point s2loc = new Point(fvploc.x + fvpsz.x, panelLocY);
		Point dploc = new Point(s2loc.x + s2sz.x, panelLocY);
		
		_toolbar.setLocation(tbloc.x, tbloc.y);
		filesPanel.setLocation(fploc.x, fploc.y);
		sash1.setLocation(s1loc.x, s1loc.y);
		fileViewerPanel.setLocation(fvploc.x, fvploc.y);
		sash2.setLocation(s2loc.x, s2loc.y);
		defaultsPanel.setLocation(dploc.x, dploc.y);

		Guilog.out_println("Body::doInitialLayout:: EXIT");
	}

	/**
	 * Hides both side panels and both sashes and places the viewer at its current size under the
	 * toolbar, which is made as wide as the viewer.
	 */
	public void doInitialLayoutNoSides(boolean changed)
	{
		Guilog.out_println("Body::doInitialLayoutNoSides:: ENTER");
		
		Point tbsz = _toolbar.getSize();
		Point fvpsz = fileViewerPanel.getSize();
		
		int yPad = 3;
		int panelLocY = tbsz.y + yPad;
	
		tbsz.x = fvpsz.x;
				
		Point tbloc = new Point(0, 0);
		Point fvploc = new Point(0, panelLocY);
		
		filesPanel.setVisible(false);
		defaultsPanel.setVisible(false);
		sash1.setVisible(false);
		sash2.setVisible(false);
		
		_toolbar.setSize(tbsz);
		
		_toolbar.setLocation(tbloc.x, tbloc.y);
		fileViewerPanel.setLocation(fvploc.x, fvploc.y);

		Guilog.out_println("Body::doInitialLayoutNoSides:: EXIT");
	}
	
	/**
	 * Builds the toolbar contents on _toolbar with the current client area and the instance id
	 * passed from the constructor.
	 */
	public void composeToolbar(int instanceId)
	{
		Rectangle clientArea = getClientArea();
		
		_toolbarBody = new ToolbarBody(_toolbar, clientArea, instanceId);
	}

	/**
	 * FormLayout-based alternative to the own sub-component layout code; not used
	 */
	private void composeBody()
	{
		// Create the left-hand panel
	    FormData leftData = new FormData();
	    leftData.top = new FormAttachment(_toolbar, 0);
	    leftData.bottom = new FormAttachment(100,0);
	    leftData.left = new FormAttachment(0,0);
	    leftData.right = new FormAttachment(sash1);
	    filesPanel.setLayoutData(leftData);
	    
	    // Create the sash
	    FormData sash1Data = new FormData();
	    sash1Data.left = new FormAttachment(filesPanel);
	    sash1Data.right = new FormAttachment(fileViewerPanel);
	    sash1Data.top = new FormAttachment(_toolbar, 0);
	    sash1Data.bottom = new FormAttachment(100,0);
	    sash1.setLayoutData(sash1Data);
	    sash1.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event event)
	    	{
	    		if (event.detail == SWT.DRAG)
	    			return;
	    		
	    		// On release the sash is pinned at event.x from the left edge, and the files
	    		// panel's right edge follows the sash with a 2 pixel gap before layout() reruns.
	    		sash1Data.left = new FormAttachment(0, event.x);
	    		leftData.right = new FormAttachment(sash1, -2);
	    		
	    		layout();
	    	}
	    });

	    FormData centerData = new FormData();
	    centerData.left = new FormAttachment(sash1);
	    centerData.right = new FormAttachment(sash2);
	    centerData.top = new FormAttachment(_toolbar, 0);
	    centerData.bottom = new FormAttachment(100,0);
	    fileViewerPanel.setLayoutData(centerData);

	    // Create the second sash
	    sash2Data = new FormData();
	    sash2Data.left = new FormAttachment(fileViewerPanel, 2);
	    sash2Data.right = new FormAttachment(defaultsPanel, 2);
	    sash2Data.top = new FormAttachment(_toolbar, 0);
	    sash2Data.bottom = new FormAttachment(100,0);
	    sash2.setLayoutData(sash2Data);
	    sash2.addListener(SWT.Selection, new Listener()
	    {
	    	public void handleEvent(Event event)
	    	{
	    		if (event.detail == SWT.DRAG)
	    			return;
	    		// The same scheme for the second sash: it is pinned at the drop x, and the
	    		// viewer's right edge sits 2 pixels before it.
	    		sash2Data.left = new FormAttachment(0, event.x);
	    		centerData.right = new FormAttachment(sash2, -2);
	    		
	    		layout();
	    	}
	    });

	    // create the right panel
	    FormData rightData = new FormData();
	    rightData.left = new FormAttachment(sash2);
	    rightData.right = new FormAttachment(100);
	    rightData.top = new FormAttachment(_toolbar, 0);
	    rightData.bottom = new FormAttachment(100,0);
	    defaultsPanel.setLayoutData(rightData);
	}
	
	public boolean getHideSides()
	{
		return _hideSides;
	}
	
	public ToolBar getToolBar()
	{
		return _toolbar;
	}
	
	/**
	 * Needed before any tab is closed, because the close listener reads _editor at close time to
	 * build its ListenerEditorLock.
	 */
	public void setEditor(PelmeLor i_editor)
	{
		_editor = i_editor;
	}
	
}
