package menus;

import customListeners.QueSelectionTreeModified;

import torveVia.JobLoop;

import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.ThreadBailoutException;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.Tree;

import run.Install;
import run.TroubleWidget;

import pelmeLor.SysErrDialog;

import treeData.TreeData;

/**
 * Handles a menu selection on a multi-item tree selection in one of two ways. By default it queues
 * a job on the job loop. When launchThread is set, it runs the work on a new thread under the GUI
 * lock. Both paths read the selection on the display thread while holding the NodeFactory lock,
 * validate it, and only then hand over to the subclass.
 */
public abstract class QueMultiSelectionAbstract extends QueSelectionTreeModified {
    // class fields
    private ArrayList<TreeData> _selectedList;
    // The list each launched thread read, so a later launch cannot replace it while run uses it.
    private final ThreadLocal<ArrayList<TreeData>> _threadSelectedList = new ThreadLocal<ArrayList<TreeData>>();
    private Tree<TreeData> _dataTree;
    private Shell _pShell;
    
    private ContextMenuIface _contextMenu;
    private boolean _forceOne;
    private boolean _launchThread;
    private int _lockSwitch;
    
    /***
     * This form of the constructor uses lockSwitch 1 and does not run in the GUI.
     * 
     * It also has _launchThread set to false
     */
    public QueMultiSelectionAbstract(Shell pShell, ContextMenuIface contextMenu, boolean forceOne) {
        // The lock switch of 1 reaches the superclass as a true lock flag.
        this(pShell, contextMenu, false, forceOne, false, 1);
    }
    
    public QueMultiSelectionAbstract(Shell pShell, ContextMenuIface contextMenu, 
        boolean forceOne, int lockSwitch) {
        this(pShell, contextMenu, false, forceOne, false, lockSwitch);
    }
    
    /**
     * These construtors are intended for the case that the user specifies whether
     * to launch a thread or not, and how the Guilock is handled (lockSwitch).
     * 
     * pShell may be null
     * 
     */
    public QueMultiSelectionAbstract(Shell pShell, ContextMenuIface contextMenu, boolean forceOne, 
    		boolean launchThread, int lockSwitch) {
        this(pShell, contextMenu, false, forceOne, launchThread, lockSwitch);
    }
    
    public QueMultiSelectionAbstract(Shell pShell, ContextMenuIface contextMenu, boolean runInGui, boolean forceOne,
        boolean launchThread, int lockSwitch) { 
    	this (pShell, contextMenu,  runInGui,  forceOne, launchThread, lockSwitch, Install.jobLoop);
    }
    public QueMultiSelectionAbstract(Shell pShell, ContextMenuIface contextMenu, boolean runInGui, boolean forceOne,
        boolean launchThread, int lockSwitch, JobLoop jobLoop) { 
        // Any nonzero lockSwitch becomes true for the superclass. Only the values 1 and 2 make
        // launchThread acquire the GUI lock itself.
        super(runInGui, lockSwitch != 0, jobLoop);
        
        // get information pertinent to the data tree
        _dataTree = contextMenu.getDataTree();
        
        // determine the shell to use on errors
        _pShell = pShell;
        // contextMenu must be non-null, since its data tree is read above. A null pShell falls
        // back to the main shell of the tree's root data.
        if (_pShell == null) {
            // get the top-level shell, if null was passed
            _pShell = _dataTree.getRootData().getMainShell();
        }
        
        // other objects
        _contextMenu = contextMenu;
        _forceOne = forceOne;
        _launchThread = launchThread;
        _lockSwitch = lockSwitch;
    }
    
    /**
     * must be overridden by subclass
     * Performs the operation once the selection has been obtained and validated
     */
    @Override
    public abstract void run(SelectionEvent event);
    
    // getter for query result
    public ArrayList<TreeData> getSelectedList() {
        // A launched thread gets the list it read itself. Otherwise this is the shared field, which
        // is reset by every job; it is null before the first job runs, and also when the shell or
        // tree was disposed.
        ArrayList<TreeData> threadList = _threadSelectedList.get();
        return threadList != null ? threadList : _selectedList;
    }
    
    public Tree<TreeData> getDataTree() {
        return _dataTree; 
    }
    
    public Shell getShell() {
        return _pShell;
    }
    
    private ContextMenuIface getContextMenu() {
        return _contextMenu;
    }
    
    /***
     * The Queued selection listener enques or launches the selection handler
     */
    @Override
    public void widgetSelected(SelectionEvent event) {
        Guilog.out_println("QueMultiSelectionAbstract::widgetSelected:: ENTER");
        // Only the thread path calls run directly. The queued path finishes through
        // doWidgetSelected instead.
        if (_launchThread) {
            launchThread(event);
        } else {
            enqueJob(event);
        }
        Guilog.out_println("QueMultiSelectionAbstract::widgetSelected:: EXIT");
    }
    
    /***
     * The default handling of a queued selection treats it like a selection
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent event) {
        Guilog.out_println("QueMultiSelectionAbstract::widgetDefaultSelected:: ENTER");
    	widgetSelected(event);
        Guilog.out_println("QueMultiSelectionAbstract::widgetDefaultSelected:: EXIT");
    }
        
    /**
     * Enques a job on the job loop. The job gets the selection (on the GUI thread)
     * and validates it while holding the NodeFactory lock, then calls doWidgetSelected.
     */
    private void enqueJob(SelectionEvent event) {
        final String prefixStr = "QueMultiSelectionAbstract::enqueJob:: ";
        
        Guilog.out_println("QueMultiSelectionAbstract::enqueJob:: ENTER");
        
        // work will be enqued
        Runnable job = new Runnable() {
        	// The event is copied into the job so it is still available when the job runs later.
        	SelectionEvent _event;
        	{
        		_event = event;
        	}
        	
            @Override
            public void run() {
                // syncExec blocks this thread while the NodeFactory lock is held. Code running on
                // the display thread during that time must not wait for this lock, or neither
                // thread can proceed.
                synchronized (NodeFactory.getLockObj()) {
                    if (_dataTree.isDeleted()) {
                        Guilog.out_println("QueMultiSelectionAbstract::enqueJob:: _dataTree.isDeleted() == true; EXIT");
                        return;
                    }
                    
                    // try to get the selection from the System tree
                    MainGui.display.syncExec(new Runnable() {    
                        // The list is cleared first so that a disposed shell or tree leaves it
                        // null, and the caller then stops.
                        @Override public void run() {
                            // initialize
                            _selectedList = null;
                             
                            // get information pertinent to the currently selected item 
                            if (_pShell.isDisposed()) {
                                Guilog.out_println("QueMultiSelectionAbstract::widgetSelected::job _pShell.isDisposed == true; EXIT");
                                return;
                            }
                            
                            org.eclipse.swt.widgets.Tree swtTree = _dataTree.getRootData().getTree();
                            if (swtTree.isDisposed()) {
                                Guilog.out_println("QueMultiSelectionAbstract::widgetSelected::job swtTree.isDisposed == true; EXIT");
                                return;
                            }                  
                            
                            // try to get the selected items
                            _selectedList = 
                                TreeContextMenu.getMultiSelection(_pShell, swtTree);
                        }
                    });
                    
                    // after returning from the code block selectedList is defined
                    if (_selectedList == null) {
                        // A null list means the display-thread step found the shell or tree
                        // disposed, or no selection was returned. Nothing further runs.
                        return;
                    }
                    
                    // for debugging; logs the selected list
                    Guilog.out_println("QueMultiSelectionAbstract:: _selectedList=");
                    // Each element is assumed non-null and to have a tree path.
                    for (TreeData elem : _selectedList) {
                        Guilog.out_println("elem=" + elem.getPathInTree().toString());
                    }
                    
                    // test for validation
                    if (!TreeContextMenu.validateMultiSelection(_pShell, _selectedList, _forceOne,
                        _contextMenu)) {
                        // A rejected selection ends the job with nothing beyond this log line.
                        Guilog.out_println("QueMultiSelectionAbstract:: validateMultiSelection returned false");
                        return;
                    }
                }
                
                // finish the operation with this call, outside the NodeFactory lock
                doWidgetSelected(_event);
                
                return;
            }
        };
        
        // enque the process
        // the job loop given to the constructor; a null one falls back to Install.jobLoop
        getJobLoop().addJob(job);
                
        Guilog.out_println("QueMultiSelectionAbstract::enqueJob:: EXIT");
    }
    
    ////////////////////////
    /**
     * Runs the selection handling on a new thread, acquiring the GUI lock
     * as specified by _lockSwitch.
     */
    private void launchThread(SelectionEvent event) {
        final String prefixStr = "QueMultiSelectionAbstract::launchThread:: ";
        
        Guilog.out_println("QueMultiSelectionAbstract::launchThread:: ENTER");
        
        // work will be run on a new thread
        Runnable job = new Runnable() {
        	SelectionEvent _event;
        	{
        		_event = event;
        	}
            @Override
            public void run() {
                // This flag is set only after an acquire call returns. If acquisition throws, the
                // finally block does not release a lock this thread never held.
                boolean lockAcquired = false;
                
                try {
                    // lock the GUI iff so decreed by _lockSwitch
                    if (_lockSwitch != 0) {
                        // acquire a GuiLockFactory lock
                        if (_lockSwitch == 1) {
                            // acquires the lock if available
                            Install.guiLock.acquireLock();
                            // The lock is taken before the NodeFactory lock, so both are held
                            // together while the selection is read.
                            lockAcquired = true;
                        } else if (_lockSwitch == 2) {
                            // waits and acquires when available
                            Install.guiLock.acquireLockWithWait();
                            lockAcquired = true;
                        }
                    }
                                
                    synchronized (NodeFactory.getLockObj()) {            
                        if (_dataTree.isDeleted()) {
                            Guilog.out_println("QueMultiSelectionAbstract::launchThread:: _dataTree.isDeleted() == true; EXIT");
                            // The early returns here still pass through finally, so an acquired
                            // GUI lock is always released.
                            return;
                        }                    
                        // get information pertinent to the currently selected item            
                        MainGui.display.syncExec(new Runnable() {    
                             @Override public void run() {
                                 // initialize
                                 _selectedList = null;
                                  
                                 // get information pertinent to the currently selected item 
                                 if (_pShell.isDisposed()) {
                                     Guilog.out_println("QueMultiSelectionAbstract::widgetSelected::job _pShell.isDisposed == true; EXIT");
                                     return;
                                 }
                                 
                                 org.eclipse.swt.widgets.Tree swtTree = _dataTree.getRootData().getTree();
                                 if (swtTree.isDisposed()) {
                                     Guilog.out_println("QueMultiSelectionAbstract::widgetSelected::job swtTree.isDisposed == true; EXIT");
                                     return;
                                 }                  
                                 
                                 // try to get the selected items
                                 _selectedList = TreeContextMenu.getMultiSelection(_pShell, swtTree);
                             }
                        });
                         
                        // after returning from the code block selectedList is defined
                        if (_selectedList == null) {
                            return;
                        }
        
                        // check selection 
                        if (!TreeContextMenu.validateMultiSelection(_pShell, _selectedList, _forceOne,
                            _contextMenu)) {
                            Guilog.out_println("QueMultiSelectionAbstract:: validateMultiSelection returned false");
                            return;
                        }
                        _threadSelectedList.set(_selectedList);
                    }
                    
                    // Finish the operation with this call, holding the lock iff so indicated
                    QueMultiSelectionAbstract.this.run(event);
                }catch (GuiBusyException ex){
                	// This also catches a busy exception thrown later from run, not just one
                	// thrown by the acquire calls.
                	Guilog.out_println("QueMultiSelectionAbstract:: Install.guiLock is busy; " +" lockAcquired=" + lockAcquired);
                	TroubleWidget.open(Install.getDlgTitle("is busy.") + System.lineSeparator()+ System.lineSeparator() +
                    		"The selected operation cannot be completed at this moment.");
                	
                } catch (ThreadBailoutException ex) {
                    String msg1 = "QueMultiSelectionAbstract::_launchThread == true; ThreadBailoutException caught: ";
                    String msg = "QueMultiSelectionAbstract::_launchThread == true; ThreadBailoutException caught: " 
                        + System.lineSeparator() + StackTrace.toString(ex);
                    Guilog.out_println(msg);
                } catch (RuntimeException ex) {
                    String msg1 = "QueMultiSelectionAbstract::_launchThread == true; RuntimeException caught: ";
                    String msg = "QueMultiSelectionAbstract::_launchThread == true; RuntimeException caught: "
                        + System.lineSeparator() + StackTrace.toString(ex);
                    Guilog.out_println(msg);
                    SysErrDialog sysErrDlg = new SysErrDialog(_pShell, ex);
                    sysErrDlg.open(msg1);
                } finally {
                    // release Gui lock iff it was acquired
                    if (lockAcquired) {
                        // The lock is released for every exit: normal completion, early return, or
                        // a caught exception.
                        Install.guiLock.releaseLock();
                    }
                }
            }
        };
        
        // now run the job on a thread taken from the thread manager
        Thread launcher = Install.threadManager.createThread(job);
        // widgetSelected returns as soon as the thread starts. The selection handling runs
        // concurrently with the GUI.
        launcher.start();
                
        Guilog.out_println("QueMultiSelectionAbstract::launchThread:: EXIT");
    }
}
