/*
 * Connects an SWT tree of TreeData items to a tab folder and a context menu, reacting to its
 * mouse, keyboard, focus and selection events. Event handlers mostly record state or queue
 * Runnables on Install.jobLoop, and the queued work takes Install.guiLock and reaches widgets
 * mostly through Display.syncExec. A selection first refreshes the tree from disk in
 * checkForFileChanges and re-finds the chosen node by its label path, then brings an already open
 * tab forward or queues the context menu. A default selection opens the item's data for editing
 * through processDoubleClick. The selection field, the mouse-button flags and the keyboard select
 * counter are shared by all these paths, and key presses are refused while the counter is above
 * zero.
 */
package dalreTo;

import torveVia.QueFocusListener;
import torveVia.QueKeyListener;
import torveVia.QueListener;
import torveVia.QueMouseListener;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;

import mainShell.MainGui;
import mainShell.ThreadBailoutException;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import panels.SearchResultComp;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Handlers come in pairs: the plain handler runs when SWT delivers the event, a do* method runs
 * the queued part, and gui* methods and local Runnables are run through syncExec so widget access
 * happens on the display thread.
 */
public class Jes3PanelsDirector 
{
    /**
     * Taken from MainGui.display and used for every syncExec and asyncExec here.
     */
    private Display			 _display;
	private Tree 			 tree;
	private CTabFolder 		 ctab_folder;
	private CTabItem 	     ctab_item;
	private Shell 			 shell;
	/**
	 * Current tree item shared by all handlers. Mouse and key handlers write it,
	 * checkForFileChanges may replace it with a re-found item or the top item or set it to null,
	 * and handleSelection and handleDefaultSelection read it.
	 */
	private TreeItem 		 selection;
	private final Jes3ContextMenu	 contextMenu;
	/**
	 * The focus-lost handler reopens this item only while restartSwitch is also true, and then
	 * clears both.
	 */
	private TreeItem restartItem;
	private boolean restartSwitch;
	/**
	 * Reset at the start of each checkForFileChanges and set true only when a refresh happened and
	 * the tree still has items.
	 */
	private boolean treeRefreshed = false;
	
	/**
	 * Button flags set by setMouseClicked or setMouseRight and reset by clearMouseInfo;
	 * handleSelection uses right to tell a context-menu request from a plain selection.
	 */
	private boolean left = false;
	private boolean middle = false;
	private boolean right = false;
	private boolean doubleClick = false;
	/**
	 * Click count of the previous mouse event, used to derive doubleClick.
	 */
	private int 	no_clicks = 0;

	/**
	 * System colors are owned by the display, so this one is not created or disposed here; it is
	 * passed to the edit call in processDoubleClick.
	 */
	private Color 				dark_magenta;
	
	private boolean _keyboardSelectItem;
	/**
	 * Counter of accepted key presses and selections whose queued work has not finished. Every
	 * increment and decrement in this class happens inside a block synchronized on this object.
	 * keyPressed drops new keys while it is above zero.
	 */
	private int _keyboardSelectLock;
	/**
	 * Data model behind the widget tree, handed to the context menu and to each
	 * RefreshMainshellTree.
	 */
	private miraTro.Tree<TreeData> _dataTree;

	/* ---------------------------------------------------------------------- */
	/* constructors                                                           */
	/* ---------------------------------------------------------------------- */
	public Jes3PanelsDirector(Shell s, Tree i_tree, miraTro.Tree<TreeData> i_dataTree, CTabFolder i_folder, CTabItem i_ctab_item)
	{
	    // The fields must be set before the listeners are added, because those listeners read the
	    // tree, tab folder and data tree.
	    _display = MainGui.display;
	    setRestartItem(null);
	    setTree(i_tree);
	    _dataTree = i_dataTree;
	    ctab_folder = i_folder;
	    ctab_item = i_ctab_item;
	    // Starting at zero lets the first key press be accepted.
	    _keyboardSelectLock = 0;

	    // Instantiate and initialize colors
	    dark_magenta = _display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
	    shell = s; 
	    // Stores the widget tree as the shell's data so code that holds only the shell can reach
	    // the tree.
	    shell.setData(getTree());
	    contextMenu = new Jes3ContextMenu(shell,ctab_folder, _dataTree);
	    // The menu is created and opened once; the handlers below only change which item it
	    // targets.
	    contextMenu.open();
	    
		// Set up tree listeners
	    getTree().addListener(SWT.MouseDown, new Listener() 
	    {
	        @Override
	        public void handleEvent(Event event) 
	        {
	            Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseDown:: ENTER");
	            
	            // Right-button presses are marked doit = false here; the right-click work is done
	            // by the mouse listener below.
	            if (event.button == 3)
	            {
                    Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseDown:: button == 3.");
	                event.doit = false;
	            }

                Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseDown:: EXIT");
	        }
	    });
	    
        // Same treatment as the MouseDown listener above, for the release of the right button.
        getTree().addListener(SWT.MouseUp, new Listener() 
        {
            @Override
            public void handleEvent(Event event) 
            {
                Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseUp:: ENTER");
                
                if (event.button == 3)
                {
                    Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseUp:: button == 3.");
                    event.doit = false;
                }

                Guilog.out_println("Jes3PanelsDirector::tree::SWT.MouseUp:: EXIT");
            }
        });
        
		// mouseDown queues doMouseDown, which moves to the display thread with syncExec and calls
		// guiMouseDown there.
		getTree().addMouseListener(new QueMouseListener()
		{
		    @Override
		    public void doMouseDoubleClick(final MouseEvent mouseEvent) 
		    {
                // guiMouseDoubleClick is empty, so a double-click does nothing here; opening an
                // item goes through the DefaultSelection listener.
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        guiMouseDoubleClick(mouseEvent);
                    }
                });
		    }

		    @Override
		    public void doMouseDown(final MouseEvent mouseEvent) 
		    {
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        guiMouseDown(mouseEvent);
                    }
                });
		    }

		    @Override
		    public void doMouseUp(final MouseEvent mouseEvent) 
		    {
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        guiMouseUp(mouseEvent);
                    }
                });
		    }
		    
		    // Left empty; opening on double-click is left to the DefaultSelection listener.
		    public void guiMouseDoubleClick(MouseEvent mouseEvent)
		    {
		    }

		    public void guiMouseDown(MouseEvent mouseEvent)
		    {
	            // The tree may have been disposed between queuing and running this job, so the
	            // check comes first.
	            if (getTree().isDisposed())
	            {
	                Guilog.out_println("Jes3PanelsDirector::tree::guiMouseUp:: getTree().isDisposed() == true; EXIT");
	                return;
	            }

	            // Records button, click count and selected item, then points the context menu at
	            // that item for left or right clicks.
	            setMouseClicked(mouseEvent);
	            
	            if (left || right)
	            {
	                contextMenu.setSelectedItem(selection);
	            }
	        }
		    // Does the same work as guiMouseDown, so whichever of the two runs last sets the
		    // flags.
		    public void guiMouseUp(MouseEvent mouseEvent)
		    {
                if (getTree().isDisposed())
                {
                    Guilog.out_println("Jes3PanelsDirector::tree::guiMouseUp:: getTree().isDisposed() == true; EXIT");
                    return;
                }

	            setMouseClicked(mouseEvent);
                
	            if (left || right)
	            {
	                contextMenu.setSelectedItem(selection);
	            }
		    }
		    
		    // Only called from guiMouseDown and guiMouseUp, so it runs on the display thread.
		    public void setMouseClicked(MouseEvent mouseEvent)
	            {
	                TreeItem[] mselection = getTree().getSelection();
	                // With nothing selected only selection is cleared; the button flags and click
	                // count keep their earlier values.
	                if (mselection.length < 1)
	                {
	                    selection = null;
	                    return;
	                }
	
	                left = mouseEvent.button == 1;
	                middle = mouseEvent.button == 2;
	                right = mouseEvent.button == 3;
	                // doubleClick is derived from the previous event's count before no_clicks is
	                // overwritten. Example: starting from zero, an event with count 2 gives
	                // doubleClick false and stores 2; the next event then gives doubleClick true.
	                doubleClick = no_clicks > 1;
	                no_clicks = mouseEvent.count;
	                selection = mselection[0];
	                Guilog.out_println("Jes3PanelsDirector:mouse clicked: selection="
	                                    +selection+" right="+right);
	            }

		    // Runs when SWT delivers the press. It queues the gui work, and for the right button
		    // also picks an item and fires a simulated selection.
		    @Override
            public void mouseDown(MouseEvent mouseEvent)
		    {
                Guilog.out_println("Jes3PanelsDirector::tree::mouseDown:: ENTER");
                
    		    // Enqueue job to syncExec doMouseDown method.
    		    Runnable job = new Runnable()
    		    {
    		        MouseEvent _event;

    		        {
    		            // Use anonymous initialize method.
    		            _event = mouseEvent;
    		        }

                    @Override
                    public void run()
                    {
                        doMouseDown(_event);
                    }
    		    };

                // This job is added before the simulated selection below queues its own job, so
                // the right flag set by guiMouseDown is in place if the loop runs jobs in the
                // order added.
                Install.jobLoop.addJob(job);
    
                // A right click acts on the first selected item, or on the top item when nothing
                // is selected. The Integer passed to simulateSelection is the non-null data that
                // lets handleSelection accept a right-click selection.
                if (mouseEvent.button == 3)
                {
                    TreeItem[] mselection = getTree().getSelection();
                    if (mselection.length > 0)
                    {
                        selection = mselection[0];
                    }
                    else
                    {
                        Guilog.out_println("Jes3PanelsDirector::tree::mouseDown:: right click; mselection.length < 1; set selection to null.");
                        selection = getTree().getTopItem();
                    }
                    // Simulated selection carries data so handleSelection can en-queue the menu.
                    simulateSelection(new Integer(1));
                }
		        
                Guilog.out_println("Jes3PanelsDirector::tree::mouseDown:: EXIT");
		    }

		    // Only logs; no gui work is queued for a mouse release.
		    @Override
            public void mouseUp(MouseEvent mouseEvent)
		    {
                Guilog.out_println("Jes3PanelsDirector::tree::mouseUp:: ENTER");

                Guilog.out_println("Jes3PanelsDirector::tree::mouseUp:: EXIT");
		    }
		});

		getTree().addFocusListener(new QueFocusListener()
		{
		    // Makes this tree the target of the main panel's quick search while it has focus.
		    public void doFocusGained(FocusEvent e)
		    {
                Install.getMainPanelsDirector().setFocusedQuickSearchTree(getTree());
		    }

		    public void doFocusLost(FocusEvent e) 
		    {
				// A pending restart runs only when an item is stored and the switch is on. The
				// item is then reopened modally through processDoubleClick.
				if (restartItem!=null && restartSwitch)
				{
				    Guilog.out_println(new StringBuilder()
	                        .append("Jes3PanelsDirector: focusLost restartEvent, restartItem=")
	                        .append(restartItem).append(" restartSwitch=").append(restartSwitch)
	                        .toString());
				    
		            // The menu is a widget, so its target is changed on the display thread.
		            _display.syncExec(new Runnable()
		            {
		                @Override
		                public void run()
		                {
                            contextMenu.setSelectedItem(restartItem);
		                }
		            });
					
					// The switch is cleared before processDoubleClick, so a focus loss that
					// happens while the item is being reopened does not start the restart again.
					restartSwitch=false;
					processDoubleClick(restartItem, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					setRestartItem(null);
					Guilog.out_println("Jes3PanelsDirector::focusGained::restart items set to null");
				}
				
                // The quick search target is cleared on every focus loss, whether or not a restart
                // ran.
                Install.getMainPanelsDirector().setFocusedQuickSearchTree(null);
		    }
		});
		// Runs the default-selection work while holding the global GUI lock.
		getTree().addListener(SWT.DefaultSelection, new QueListener() 
		{
			public void doHandleEvent(Event event)
			{
		          try
		          {
		              // The lock is released in the finally block, so an exception in
		              // handleDefaultSelection does not leave it held.
		              Install.guiLock.acquireLockWithWait();

		              handleDefaultSelection(event);
		          }
		          finally
		          {
		              Install.guiLock.releaseLock();
		          }
			}
		});

		// Note: this selection listener is also invoked by the simulated
		// selections (simulateSelection, simulateDefaultSelection).
		getTree().addListener(SWT.Selection, new QueListener() 
		{
		    // Queued work for a selection. It handles the selection under the GUI lock, then
		    // decrements the counter that handleEvent incremented.
		    public void doHandleEvent(Event event)
		    {
                try
                {
                    Install.guiLock.acquireLockWithWait();

                    handleSelection(event);
                }
                finally
                {
                    Install.guiLock.releaseLock();
                    
                    // Release the lock taken in handleEvent.
                    synchronized(Jes3PanelsDirector.this)
                    {
                        Guilog.out_println("Jes3PanelsDirector::tree::SWT.Selection::guiHandleEvent:: release _keyboardSelectLock.");
                        // This decrement matches the increment in handleEvent; it sits in finally
                        // so a failing handleSelection still lets key presses through again.
                        decKeyboardSelectLock();
                    }
                }
		    }

		    // Also reached when simulateSelection or simulateDefaultSelection call the listener
		    // directly, so simulated selections raise the counter too.
		    public void handleEvent(Event event)
		    {
		        Guilog.out_println("Jes3PanelsDirector::tree::SWT.Selection::handleEvent:: ENTER");

                synchronized(Jes3PanelsDirector.this)
                {
                    // Note: this lock is set here, on event processing thread, and is cleared 
                    // by doHandleEvent. 
                    Guilog.out_println("Jes3PanelsDirector::tree::SWT.Selection::handleEvent:: acquire _keyboardSelectLock.");
                    incKeyboardSelectLock();
                }
                    
		        // Enqueue job to run doHandleEvent method.
		        Runnable job = new Runnable()
		        {
		            Event _event;

		            {
		                // Use anonymous initialize method.
		                _event = event;
		            }

		            @Override
		            public void run()
		            {
		                doHandleEvent(_event);
		            }
		        };

		        // The Event object itself is handed to the job, so later changes to its fields are
		        // seen when the job runs.
		        Install.jobLoop.addJob(job);

                Guilog.out_println("Jes3PanelsDirector::tree::SWT.Selection::handleEvent:: EXIT");
		    }
		});

		// In this listener only handleEvent does anything: it marks Space and Enter as doit =
		// false. It queues no job, and guiHandleEvent only logs.
		getTree().addListener(SWT.KeyDown, new QueListener() 
		{
		    public void doHandleEvent(Event event)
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
                Guilog.out_println("Jes3PanelsDirector::tree::SWT.KeyDown::guiHandleEvent:: ENTER");
                Guilog.out_println("Jes3PanelsDirector::tree::SWT.KeyDown::guiHandleEvent:: EXIT");
		    }

		    // Space, Enter and keypad Enter are the keys that otherwise produce a default
		    // selection; they are turned into a simulated one in guiKeyPressed instead.
		    public void handleEvent(Event event)
		    {
	            switch (event.keyCode)
	            {
                	case SWT.SPACE:
                	case SWT.CR:
                	case SWT.KEYPAD_CR:
	                    // suppress doubleClick
	                    event.doit = false;
	                    break;
	            }
		    }
		});
		
		getTree().addKeyListener(new QueKeyListener()
		{
            // Runs from the job that keyPressed queues after taking the keyboard counter.
            @Override
            public void doKeyPressed(KeyEvent event)
            {
                guiKeyPressed(event);
            }

            @Override
            public void doKeyReleased(final KeyEvent event)
            {
            }

            // Under the GUI lock it runs PressedJob on the display thread, then queues a
            // ReleaseJob that releases the counter taken in keyPressed.
            public void guiKeyPressed(final KeyEvent event)
            {   
                Guilog.out_println("Jes3PanelsDirector::tree::guiKeyPressed:: ENTER");

                // Acquire GUI Lock while doing processing.
                try
                {
                    Install.guiLock.acquireLockWithWait();

                    // Decides what a pressed key means. Space and Enter open the selected item,
                    // and Shift+F10 opens the context menu.
                    class PressedJob implements Runnable
                    {
                        @Override
                        public void run()
                        {
                            if (getTree().isDisposed())
                            {
                                Guilog.out_println("Jes3PanelsDirector::tree::guiKeyPressed:: getTree().isDisposed() == true; EXIT");
                                return;
                            }
                            // Clearing the flags first keeps a stale right flag from making
                            // handleSelection drop the data-less simulated selection below.
                            clearMouseInfo();

                            boolean handledKey = false;

                            // Handle processing of keys required to trigger tree node selection
                            // event, that is, double-click, used to open tree item in tab view.
                            switch (event.keyCode)
                            {
                                case SWT.SPACE:
                                case SWT.CR:
                                case SWT.KEYPAD_CR:
                                    // suppress doubleClick
                                    event.doit = false;
                                    handledKey = true;
            
                                    // Only a single selected item is opened. With no selection the
                                    // top item is stored, and with several selected the first is
                                    // stored; neither case fires any event.
                                    TreeItem[] mSelection = getTree().getSelection();
                                    if (mSelection.length == 0)
                                    {
                                        // There was nothing selected, so select top item.
                                        selection = getTree().getTopItem();
                                    }
                                    else if (mSelection.length == 1)
                                    {
                                        // One item is selected, 
                                        selection = mSelection[0];

                                        // Simulate mouse double-click to select tree item.
                                        if (!selection.isDisposed())
                                        {
                                            contextMenu.setSelectedItem(selection);
                                            // Fires Selection and then DefaultSelection, so the
                                            // item is refreshed and found first and then opened.
                                            simulateDefaultSelection();
                                        }
                                    }
                                    else
                                    {
                                        // Multiple items in tree are selected, select first item.
                                        selection = mSelection[0];
                                    }
                                    break;
                            }
            
                            // If key event wasn't handled, look for other triggers.
                            if (!handledKey)
                            {
                                // SHIFT + F10 triggers context menu.
                                // SetMouseRightFlag -> true to signal mouse button3 triggered event.
                                if (((event.stateMask & SWT.SHIFT)!=0) && (event.keyCode == SWT.F10))
                                {
                                    // Setting the right flag makes handleSelection queue the
                                    // context menu. The Integer is the non-null data that lets the
                                    // selection pass the right-click filter.
                                    setMouseRight(true);
                                    simulateSelection(new Integer(1));
                                }
                            }
                        }
                    }

                    PressedJob pressedJob = new PressedJob();
                    // syncExec blocks until PressedJob has run, so the ReleaseJob below is queued
                    // after the simulated events have queued their own jobs.
                    _display.syncExec(pressedJob);
                    
                    ReleaseJob releaseJob = new ReleaseJob(event.keyCode);
                    Install.jobLoop.addJob(releaseJob);
                }
                finally
                {
                    // Released in finally, so a failing PressedJob does not leave the GUI lock
                    // held.
                    Install.guiLock.releaseLock();
                }

                Guilog.out_println("Jes3PanelsDirector::tree::guiKeyPressed:: EXIT");
            }

            // Finishes a key press: navigation keys give the tree focus again, and the keyboard
            // counter is decremented in every case.
            class ReleaseJob implements Runnable
            {
                private int _keyCode;

                // Constructor.
                public ReleaseJob(int val)
                {
                    _keyCode = val;
                }

                @Override
                public void run()
                {
                    _display.syncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try 
                            {
                                Guilog.out_println("Jes3PanelsDirector::ReleaseJob:: ENTER");

                                // Returning early from try still runs the finally block, so the
                                // counter is released even when the tree is gone.
                                if (getTree() == null)
                                {
                                    return;
                                }

                                if (getTree().isDisposed())
                                {
                                    return;
                                }

                                // Only navigation keys move focus; other keys only release the
                                // counter.
                                switch (_keyCode)
                                {
                                    case SWT.ARROW_UP:
                                    case SWT.ARROW_DOWN:
                                    case SWT.PAGE_UP:
                                    case SWT.PAGE_DOWN:
                                    case SWT.HOME:
                                    case SWT.END:
                                        // Navigation keys move the tree selection; put focus
                                        // back on the tree so the selection is highlighted.
                                        Guilog.out_println("Jes3PanelsDirector::ReleaseJob:: call getTree().setFocus()");
                                        getTree().setFocus();
                                        break;
                                }
                            }
                            finally
                            {
                                synchronized(Jes3PanelsDirector.this)
                                {
                                    // Release the lock taken in acquireKeyboardLock.
                                    Guilog.out_println("Jes3PanelsDirector::ReleaseJob:: release _keyboardSelectLock");
                                    decKeyboardSelectLock();
                                    Guilog.out_println("Jes3PanelsDirector::ReleaseJob:: getKeyboardSelectLock() == "+getKeyboardSelectLock());
                                }
                            }

                            Guilog.out_println("Jes3PanelsDirector::ReleaseJob:: EXIT");
                        }
                    });
                }
            }
            
            public void guiKeyReleased(final KeyEvent event)
            {
            }

            // Check and increment happen in one synchronized block, so two key presses cannot both
            // see zero and both proceed.
            public boolean acquireKeyboardLock(KeyEvent event)
            {
                synchronized(Jes3PanelsDirector.this)
                {
                    if (getKeyboardSelectLock() == 0)
                    {
                        // Note: this lock is set here, on event processing thread, and is cleared 
                        // by ReleaseJob. 
                        Guilog.out_println("Jes3PanelsDirector::tree::acquireKeyboardLock:: acquire _keyboardSelectLock.");
                        incKeyboardSelectLock();
                        return true;
                    }
                    else
                    {
                        Guilog.out_println("Jes3PanelsDirector::tree::acquireKeyboardLock:: GUI Busy");
                        // A refused key is also marked doit = false, so the press is dropped.
                        event.doit = false;
                        return false;
                    }
                }
            }
            
            @Override
            public void keyPressed(final KeyEvent event)
            {
                Guilog.out_println("Jes3PanelsDirector::tree::keyPressed:: ENTER");

                // A refused key queues no job and no ReleaseJob, so there is nothing to decrement
                // for it.
                if (!acquireKeyboardLock(event))
                {
                    Guilog.out_println("Jes3PanelsDirector::tree::keyPressed:: GUI Busy");
                    return;
                }

                try
                {
                    // doit is cleared here for Space and Enter because PressedJob handles those
                    // keys itself.
                    switch (event.keyCode)
                    {
                        case SWT.SPACE:
                        case SWT.CR:
                        case SWT.KEYPAD_CR:
                            // suppress doubleClick
                            event.doit = false;
                            break;
                    }
                    
                    // Enqueue job to run doKeyPressed method.
                    Runnable job = new Runnable()
                    {
                        KeyEvent _event;

                        {
                            // Use anonymous initialize method.
                            _event = event;
                        }

                        @Override
                        public void run()
                        {
                            doKeyPressed(_event);
                        }
                    };

                    // The actual key handling is deferred to the job loop. The counter taken above
                    // stays held until ReleaseJob runs.
                    Install.jobLoop.addJob(job);
                }
                finally
                {
                    // Debug aid for key handling order.
                    _display.asyncExec(new Runnable()
                    {
                        @Override
                        public void run() 
                        {
                            Guilog.out_println("Jes3PanelsDirector::tree::keyPressed::asyncExec test to see if this prints before selection listener executes.");
                        }
                    });
                }

                Guilog.out_println("Jes3PanelsDirector::tree::keyPressed:: EXIT");
            }
		});
	}

	/**
	 * Handles a real or simulated Selection. It refreshes the tree and re-finds the item, raises
	 * an already open tab for it, and queues the context menu when the right flag is set. The
	 * shell is enabled again at the end if it was disabled along the way.
	 */
	private void handleSelection(Event event)
	{
        Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) ENTER");

	    Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click)"
                            +" right="+right
                            +" left="+left);

        if (getTree().isDisposed())
        {
            Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) getTree().isDisposed() == true; EXIT");
            return;
        }

        // A simulated event carries whatever selection held when it was fired, which may be null.
        if (event.item == null)
        {
            Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) treeItem == null, EXIT");
            return;
        }

        if (event.item.isDisposed())
        {
            Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) treeItem.isDisposed() == true, EXIT");
            return;
        }

        // A right-button selection with no data came straight from SWT and is ignored. Only the
        // simulated ones from mouseDown or Shift+F10 carry data and continue.
        if (((getMouseRight()==true) && (event.data == null)))
        {
            // Ignore right mouse click without simulated selection data.
            Guilog.out_println("Jes3PanelsDirector::handleSelection:: right click, event.data == null; EXIT");
            return;
        }

        final TreeItem treeItem = (TreeItem)event.item;
        
        // This job is not run here. It goes to checkForFileChanges for the refresh, and
        // getDisabled in the finally block shows whether the shell needs enabling again.
        DisableJob disableJob = new DisableJob(shell);
        long startTimeMs = System.currentTimeMillis();
        
        try
        {
            // This call may replace selection with the matching item from a rebuilt tree, or set
            // it to null.
            checkForFileChanges(treeItem, disableJob);
            // Returning here still runs the finally block, so flags are cleared and the shell is
            // enabled again.
            if (selection == null)
            {
                Guilog.out_println("Jes3PanelsDirector::handleSelection:: detected selection == null; EXIT.");
                return;
            }

            _display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getTree().isDisposed())
                    {
                        Guilog.out_println(new StringBuilder()
                                            .append("Jes3PanelsDirector::handleSelection:: detected getTree().isDisposed(); EXIT")
                                            .toString());
                        return;
                    }

                    // The data is read from selection, which checkForFileChanges may have
                    // replaced, and not from event.item.
                    TreeData treeItemData = (TreeData)selection.getData();
                    Guilog.out_println(new StringBuilder()
                                        .append("Jes3PanelsDirector::handleSelection::(single click) item just selected is: ")
                                        .append(selection.toString())
                                        .toString());
                    contextMenu.setSelectedItem(selection);

                    if (treeItemData instanceof XMLData)
                    {
                        Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) treeItemData is instance of xmldata");
                    }

                    // Tabs are matched to tree items by TreeData path, ignoring case. For example,
                    // a tab for "Jobs/A1" is raised for the item whose path is "jobs/a1".
                    if (treeItemData.isTabOpen())
                    {
                        Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) treeItemData.isTabOpen() == true");

                        CTabItem[] tabItems = ctab_folder.getItems();
                        int length = tabItems.length;
                        boolean found=false;
                        for(int cnt=0; cnt < length;cnt++)
                        {
                            Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) path in tree="+treeItemData.getPathInTree());
                            if (tabItems[cnt].getData() instanceof TreeData)
                            {
                                TreeData td = (TreeData)tabItems[cnt].getData();
                                if (td != null && treeItemData.getPathInTree().equalsIgnoreCase(td.getPathInTree()))
                                {
                                    Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) found selection open in tab");
                                    ctab_folder.setSelection(tabItems[cnt]);
                                    found = true;
                                    // This return leaves only the Runnable; the right-click menu
                                    // below can still be queued.
                                    return;
                                }
                            }
                        }
                    }
                    else
                    {
                        Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) treeItemData.isTabOpen() == false; do nothing.");
                    }
                }
            });

            // If right button mouse click was single, en-queue showMenu so it
            // can show context menu.
            if (getMouseRight())
            {
                // ShowMenuJob gets the tree and selection when it is built, so the flags cleared
                // in finally do not change what it shows.
                Guilog.out_println("Jes3PanelsDirector::handleSelection:: getMouseRight() is true; en-queue ShowMenuJob");
                Runnable showMenuJob = new ShowMenuJob(getTree(), selection, this);
                Install.jobLoop.addJob(showMenuJob);
            }
        }
        catch (ThreadBailoutException ex)
        {
            // A bailout is only logged, and unlike a RuntimeException it shows no dialog.
            String msg = ex.getMessage() + System.lineSeparator() + StackTrace.toString(ex);
            Guilog.out_println(msg);

        }
        catch (RuntimeException ex)
        {
            String msg = "Jes3PanelsDirector::handleSelection:: (single click) -- RuntimeException Caught"
                    + System.lineSeparator()
                    + System.lineSeparator() 
                    + ex.getMessage();
            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            
            msg += System.lineSeparator() + StackTrace.toString(ex);
            Guilog.out_println(msg);
        }
        finally
        {
            long endTimeMs = System.currentTimeMillis();
            Guilog.out_println("Jes3PanelsDirector::handleSelection:: time to complete="+(endTimeMs-startTimeMs));

            // Flags are cleared after every selection, so each right-click request is used once.
            clearMouseInfo();
            
            // The shell is enabled again only if the refresh actually disabled it.
            if (disableJob.getDisabled())
            {
                Guilog.out_println("Jes3PanelsDirector::handleSelection:: detected disableJob.getDisabled() == true");
                EnableJob enableJob = new EnableJob(shell);
                _display.syncExec(enableJob);
            }
            
            Guilog.out_println("Jes3PanelsDirector::handleSelection::(single click) EXIT");
        }

	}
	
	/*
	 * Handle tree node double-click selection.
	 */
	private void handleDefaultSelection(Event event) 
	{
		// Handles a real or simulated DefaultSelection by opening the item in a non-modal dialog
		// trim.
		Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) ENTER");

		// Use the last recorded selection as the event item.
		event.item = selection;

        // event.item has just been replaced with the recorded selection, so an item carried by the
        // event is ignored.
        if (event.item == null)
        {
            Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection:: (double click) event.item == null; EXIT");
            return;
        }

        if (event.item.isDisposed())
        {
            Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection:: (double click) event.item.isDisposed() == true; EXIT");
            return;
        }

        // The focus-lost restart path passes APPLICATION_MODAL as well; this path passes
        // DIALOG_TRIM only.
        processDoubleClick((TreeItem)event.item, SWT.DIALOG_TRIM);
        
		Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) EXIT");
	}
	
	/*
	 * Handle tree node double-click selection.
	 */
	private void handleDefaultSelectionOld() 
	{
		Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) ENTER");

		try
		{
	        Install.guiLock.acquireLockWithWait();

	        DisableJob disableJob = new DisableJob(shell);
	        _display.syncExec(disableJob);
	        if (disableJob.getFailed())
	        {
	            TroubleWidget.open(disableJob.getMessage());
	            return;
	        }

	        if (selection == null)
	        {
	            Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) selection == null; EXIT");
	            return;
	        }

	        if (selection.isDisposed())
	        {
	            Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) selection.isDisposed() == true; EXIT");
	            return;
	        }

	        Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) " 
	                            + " tree refreshed="+treeRefreshed);
	        processDoubleClick(selection, SWT.DIALOG_TRIM);
			
			treeRefreshed=false;
		}
		catch (ThreadBailoutException ex)
		{
			String msg = ex.getMessage() + System.lineSeparator() + StackTrace.toString(ex);
			Guilog.out_println(msg);

		}
        catch (RuntimeException ex)
        {
            String msg = "Jes3PanelsDirector::handleDefaultSelection::(double click) -- RuntimeExceptin Caught"
                    + System.lineSeparator()
                    + System.lineSeparator() 
                    + ex.getMessage();
            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            
            msg += System.lineSeparator() + StackTrace.toString(ex);
            Guilog.out_println(msg);
        }
		finally
		{
	        EnableJob enableJob = new EnableJob(shell);
	        _display.syncExec(enableJob);

	        Install.guiLock.releaseLock();
		}
		Guilog.out_println("Jes3PanelsDirector::handleDefaultSelection::(double click) EXIT");
	}
	
	/*
	 * Processes a double-click on an already identified tree item: the item's
	 * data is opened for editing while the main shell is disabled.
	 */
    public void processDoubleClick(TreeItem i_item, int style)
	{
        // Stores the item as the selection, disables the main shell, reads the item's data on the
        // display thread and passes it to TreeContextMenu.editPrgWidgetSelected. The shell is
        // enabled again in finally if it was disabled.
        Guilog.out_println("Jes3PanelsDirector::processDoubleClick:: ENTER");

        // Storing the item first means getSelectedItem and the GetJob below work on this item even
        // when it came from restartItem.
        setSelectedItem(i_item);
        if (getSelectedItem() == null)
        {
            Guilog.out_println("Jes3PanelsDirector::processDoubleClick:: _selectedItem == null");
            return;
        }

        if (getSelectedItem().isDisposed())
        {
            Guilog.out_println("Jes3PanelsDirector::processDoubleClick:: _selectedItem.isDisposed()");
            return;
        }
        
		// Get the global shell and save as local variable.
		Shell pShell = Install.mainGui.shell;

        // This job disables the main application shell, which is not always the same shell as this
        // object's shell field.
        DisableJob disableJob = new DisableJob(pShell);
        try
        {
            // Disable the main shell controls.
            MainGui.display.syncExec(disableJob);

            // When disabling fails the user is told and nothing is opened; finally still checks
            // getDisabled.
            if (disableJob.getFailed())
            {
                TroubleWidget.open(pShell, disableJob.getMessage());
                return;
            }
            
            // SWT lets widgets be read only on the display thread, so getData runs inside syncExec
            // and its result is handed back through a field.
            class GetJob implements Runnable
            {
                public TreeData selectedData;

                @Override
                public void run()
                {
                    if (getSelectedItem().isDisposed())
                    {
                        return;
                    }

                    // Note: this is done on gui thread.
                    selectedData = (TreeData)getSelectedItem().getData();
                }
            }

            GetJob getJob = new GetJob();
            MainGui.display.syncExec(getJob);
            
            // Nothing is opened if the item was disposed before GetJob ran.
            if (getJob.selectedData != null)
            {
                // The editor is given this object's shell, while the main shell stays disabled
                // until it returns.
                TreeContextMenu.editPrgWidgetSelected(shell,getJob.selectedData,contextMenu,dark_magenta);
            }
        }
        finally
        {
            // Enables again only what this call disabled, including after the early return above.
            if (disableJob.getDisabled())
            {
                EnableJob enableJob = new EnableJob(pShell);
                MainGui.display.syncExec(enableJob);
            }
        }

        Guilog.out_println("Jes3PanelsDirector::processDoubleClick:: EXIT");
	}
	
	/*
	 * Called when selection changes.  Refreshes the tree from disk if needed
	 * and re-locates the selected item in the refreshed tree.
	 */
	private boolean checkForFileChanges(TreeItem selectedItem, final DisableJob disableJob)
	{
	    // Makes the item the current selection and captures its label path. It runs a
	    // RefreshMainshellTree and, if anything was rebuilt, finds the same path in the new tree
	    // and selects it, falling back to the top item. Returns whether a refresh happened.
	    treeRefreshed = false;
	    // Pass parameter to field.
	    selection = selectedItem;

	    // With a null item nothing is refreshed and false is returned.
	    if (selection != null)
	    {
    	    // Runs on the display thread to read the item before the refresh, since a refresh
    	    // rebuilds the tree and the old item may no longer be valid.
    	    class GetJob extends RunnableWithResult
    	    {
    	        public ArrayDeque<String> nodePath;

    	        @Override
    	        public void run()
    	        {
                    Guilog.out_println("*Jes3PanelsDirector:checkForFileChanges: selection != null; selection=="+selection);
                    if (getTree().isDisposed())
                    {
                        // Failure is reported through the job's flag, because a return from run
                        // cannot carry a value out of syncExec.
                        setFailed(true);
                        setMessage("Jes3PanelsDirector::checkForFileChanges:: detected getTree().isDisposed == true; EXIT");
                        return;
                    }

                    // Get the tree item from selection of the event.
                    TreeData treeData = (TreeData)selection.getData();

                    String filePath = treeData.getFullPath();
                    Guilog.out_println(new StringBuilder()
                            .append("*Jes3PanelsDirector:checkForFileChanges: selection != null;")
                            .append(" filePath=").append(filePath)
                            .toString());

                    // The label path is what makes the node findable again after a rebuild.
                    nodePath=getNodePath(selection);
                    Guilog.out_println(new StringBuilder()
                            .append("*Jes3PanelsDirector:checkForFileChanges: selection != null;")
                            .append(" nodePath=").append(nodePathToString(nodePath))
                            .toString());
    	        }
    	    }
            GetJob getJob = new GetJob();
            _display.syncExec(getJob);
            // If reading the item failed the tree is not refreshed, and false is returned.
            if (getJob.getFailed())
            {
                String msg = getJob.getMessage() + System.lineSeparator() + System.lineSeparator() + "This is a bug";
                Guilog.out_println(msg);
                TroubleWidget.open(msg);
                return treeRefreshed;
            }

            // The label is passed to RefreshMainshellTree as it stands; the DisableJob from
            // handleSelection goes with it.
            RefreshMainshellTree refreshObj = 
                    new RefreshMainshellTree(_dataTree, disableJob, "RefreshInstance_22");
            refreshObj.open(shell);
            
            // syncExec blocks until this Runnable has finished, so the selection and treeRefreshed
            // it sets are visible when the method returns.
            _display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // Nothing is re-found unless the Jes tree or the main tree was refreshed;
                    // otherwise the stored item stays selected.
                    if (refreshObj.isJesTreeRefreshed() || refreshObj.isMainTreeRefreshed())
                    {
                        Guilog.out_println("*Jes3PanelsDirector:checkForFileChanges:refresh flags are true: selectionA="+selection);
                        if (getTree().isDisposed())
                        {
                            Guilog.out_println("Jes3PanelsDirector:checkForFileChanges: detected getTree().isDisposed() == true; EXIT");
                            selection = null;
                            return;
                        }

                        // An empty rebuilt tree leaves nothing to select, so selection becomes
                        // null and treeRefreshed stays false.
                        if (getTree().getItemCount()==0)
                        {
                            Guilog.out_println("Jes3PanelsDirector:checkForFileChanges: detected getTree().getItemCount() == true; EXIT");
                            selection = null;
                            return;
                        }

                        treeRefreshed = true;

                        long startTimeMs = System.currentTimeMillis();
                        final TreeItem[] foundItem = new TreeItem[1];
                        // The search starts at the tree root with the path captured before the
                        // refresh, and the match is read back from foundItem[0].
                        SearchResultComp.findPath(getTree(), null, getJob.nodePath, foundItem, false);
                        selection = foundItem[0];

                        long endTimeMs = System.currentTimeMillis();
                        Guilog.out_println("Jes3PanelsDirector::checkForFileChanges:: findPath time to complete="+(endTimeMs-startTimeMs));

                        // If the node is gone, the top item is selected instead, and selection
                        // stays null only when there is no top item.
                        if (selection != null)
                        {
                            Guilog.out_println("*Jes3PanelsDirector:checkForFileChanges:refresh flags are true: reselectionB="+selection);
                            getTree().setSelection(selection);
                        }
                        else
                        {
                            // Previous item not found; fall back to the top item.
                            selection = getTree().getTopItem();
                            if (selection != null)
                            {
                                getTree().setSelection(selection);
                            }
                            Guilog.out_println("*Jes3PanelsDirector:checkForFileChanges:refresh flags are true: selection == null; set selection="+selection);
                        }
                        // Focus returns to the tree so the new selection is shown.
                        getTree().setFocus();
                    }
                }
            });
	    }
	    else
	    {
	        Guilog.out_println("*Jes3PanelsDirector:checkForFileChanges: selection == null.");
	    }

	    // Only true when a refresh happened and the tree still had items afterwards.
	    return treeRefreshed;
	}
	
	/**
	 * Same field the event handlers use, so a call here changes what the next handler acts on.
	 */
	public void setSelectedItem(TreeItem value)
    {
        selection = value;
    }

    public TreeItem getSelectedItem()
    {
        return selection;
    }

	public TreeItem getRestartItem()
	{
		return restartItem;
	}
	public void setRestartItem(TreeItem restartItem)
	{
		this.restartItem = restartItem;
	}
	public boolean getRestartSwitch()
	{
		return restartSwitch;
	}
	public void setRestartSwitch(boolean restartSwitch)
	{
		this.restartSwitch = restartSwitch;
	}

	public Tree getTree()
	{
		return tree;
	}
	public void setTree(Tree tree)
	{
		this.tree = tree;
	}

	public boolean getKeyboardSelectItem()
    {
	    return _keyboardSelectItem;
    }

	public void setKeyboardSelectItem(boolean val)
    {
        _keyboardSelectItem = val;
    }

    public int getKeyboardSelectLock()
    {
	    return _keyboardSelectLock;
    }
    
    public void incKeyboardSelectLock()
    {
	    _keyboardSelectLock++;
    }
    
    /**
     * Never goes below zero, so an extra decrement cannot leave the counter negative and block key
     * presses.
     */
    public void decKeyboardSelectLock()
    {
        if (_keyboardSelectLock > 0)
        {
            _keyboardSelectLock--;
        }
    }

    public void setMouseRight(boolean val)
	{
		right = val;
	}
	public void setMouseLeft(boolean val)
	{
		left = val;
	}
	public void setMouseMiddle(boolean val)
	{
		middle = val;
	}
	
	public boolean getMouseRight()
	{
		return right;
	}
	public boolean getMouseLeft()
	{
		return left;
	}
	public boolean getMouseMiddle()
	{
		return middle;
	}
	public boolean getMouseDoubleClick()
	{
		return doubleClick;
	}

	/**
	 * Resets all button flags and the stored click count, so the next doubleClick is derived from
	 * zero.
	 */
	public void clearMouseInfo()
	{
        Guilog.out_println("Jes3PanelsDirector::clearMouseInfo:: ENTER");
        
		doubleClick = false;
		middle = false;
		left = false;
		right = false;
		no_clicks=0;
		
        Guilog.out_println("Jes3PanelsDirector::clearMouseInfo:: EXIT");
	}

	public Jes3ContextMenu getContextMenu()
	{
		return contextMenu;
	}

	/**
	 * Walks from the item up through its parents and adds each label to the front, giving a path
	 * from the root. Example: item "C" under "B" under root "A" yields [A, B, C]. A null item
	 * yields an empty deque.
	 */
	public ArrayDeque<String> getNodePath(TreeItem treeItem)
	{
		ArrayDeque<String> nodePath=new ArrayDeque<>();
		if (treeItem!=null)
		{
			String pathStr = treeItem.getText();
			nodePath.addFirst(pathStr);
			TreeItem pitem=treeItem.getParentItem();
			while(pitem!=null)
			{
				pathStr = pitem.getText();
				nodePath.addFirst(pathStr);
				pitem=pitem.getParentItem();
			}
			return nodePath;
		}
		return nodePath; //(empty)
	}
	
	/**
	 * Joins labels with the platform separator and adds one at the end as well. Example: [A, B, C]
	 * becomes "A/B/C/" on Unix; an empty collection gives "".
	 */
	public String nodePathToString(Collection<String> collection)
	{
		String path="";
		Iterator<String> it=collection.iterator();
		while(it.hasNext())
		{
			path+=it.next()+File.separator;
		}
		return path;
	}

	 /**
     * Method to simulate tree select event such as required by automated test
     * controller.
     */
    private void simulateDefaultSelection()
    {
        // Hands events straight to each registered listener's handleEvent instead of letting the
        // tree send them, so Event fields not set here keep their defaults.
        Guilog.out_println("Jes3PanelsDirector::simulateDefaultSelection:: ENTER");

        // ---- First, simulate Selection event. ---- //
        Listener[] treeListeners = getTree().getListeners(SWT.Selection);

        // The event has no data, so handleSelection accepts it only while the right flag is false.
        Event event = new Event();
        event.item = selection;

        for (Listener elem : treeListeners)
        {
            elem.handleEvent(event);
        }

        // ---- Second, simulate DefaultSelection event. ---- //
        treeListeners = getTree().getListeners(SWT.DefaultSelection);

        // A new Event is used because the Selection listener queued the first object for later
        // processing.
        event = new Event();
        event.item = selection;

        for (Listener elem : treeListeners)
        {
            elem.handleEvent(event);
        }

        Guilog.out_println("Jes3PanelsDirector::simulateDefaultSelection:: EXIT");
    }

	/**
	 * Method to simulate tree selection event that triggers show tree panel menu.
	 */
    private void simulateSelection(Object data)
    {
        // Fires only Selection listeners. The data makes handleSelection accept the event while
        // the right flag is set, and that path queues the context menu.
        Guilog.out_println("Jes3PanelsDirector::simulateSelection:: ENTER");

        // ---- Simulate Selection event. ---- //
        Listener[] treeListeners = getTree().getListeners(SWT.Selection);

        Event event = new Event();
        event.item = selection;
        event.data = data;

        for (Listener elem : treeListeners)
        {
            elem.handleEvent(event);
        }

        Guilog.out_println("Jes3PanelsDirector::simulateSelection:: EXIT");
    }
}
