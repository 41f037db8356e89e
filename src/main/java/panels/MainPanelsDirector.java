/*
 * Connects the project file tree to the viewer panel's tab folder, turning mouse, key, focus and
 * selection events into queued jobs. Tree listeners run on the SWT thread and do only quick work
 * there: ignoring input while the files panel disables the tree, vetoing default actions, counting
 * a keyboard lock. They then queue RunnableWithId jobs on Install.jobLoop, and those job bodies
 * reach widgets through syncExec. Selections go through handleSelection, which refreshes the tree,
 * brings the matching viewer tab forward and queues a context-menu job on right click. Default
 * selections take Install.guiLock and reach processDoubleClick, which disables the shell while
 * TreeContextMenu opens the item. The selected item and its data, the mouse-button flags, the
 * focused trees and the keyboard-select counter are shared by all these paths.
 */
package panels;

import torveVia.QueFocusListener;
import torveVia.QueKeyListener;
import torveVia.QueListener;
import torveVia.QueMouseListener;
import torveVia.QueSelectionListener;
import torveVia.RunnableWithId;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Iterator;

import dalreTo.Jes3ContextMenu;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.ThreadBailoutException;

import menus.BrowserContextMenu;
import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreeNode;

import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import screens.BrowserScreen;

import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;

public class MainPanelsDirector {

  /**
   * Prefix written in front of every Guilog message from this class, so log lines can be traced to
   * the handler that wrote them.
   */
  private static final String _classStr = "MainPanelsDirector";

  private Tree tree;
  /**
   * Tab folder of the viewer panel; the constructor installs a selection listener on it, and
   * handleSelection switches its selected tab to match the tree.
   */
  private CTabFolder xml_folder;
  private Shell shell;


  /**
   * Item the handlers act on, set through setSelectedItem or setSelectedItemWorker; it can be
   * null, for example after an empty selection or a refresh that left the tree empty.
   */
  TreeItem _selectedItem;
  /**
   * Kept in step with _selectedItem by both setters: the item's data cast to TreeData, or null
   * when the item is null (and, in setSelectedItemWorker, also when the item is disposed).
   */
  private TreeData _selectedData;

  /**
   * Built once in the constructor over the files panel's data tree; every path that changes the
   * selection hands the current item to it.
   */
  private final TreeContextMenu contextMenu;
  /**
   * Item that guiFocusLost reopens through processDoubleClick when restartSwitch is also set; it
   * is cleared to null after that one use.
   */
  private TreeItem restartItem;

  /**
   * One-shot flag: guiFocusLost clears it before calling processDoubleClick, so a focus loss
   * during that call cannot start a second reopen.
   */
  private boolean restartSwitch;

  // the mouse clicks recorded
  private boolean left = false;
  private boolean middle = false;
  private boolean right = false;
  /**
   * Reflects the click count of the previous mouse event, not the current one, because
   * setMouseClicked tests no_clicks before overwriting it.
   */
  private boolean doubleClick = false;
  private boolean initialEntry = true;
  /**
   * Click count of the last mouse event seen by setMouseClicked; clearMouseInfo resets it to 0.
   */
  private int no_clicks = 0;
  /**
   * System colour handed to editPrgWidgetSelected; SWT system colours belong to the display and
   * must not be disposed here.
   */
  private Color dark_magenta;

  /**
   * Tree widget that last gained focus or took a click or key; setFocusedTree keeps
   * _focusedDataTree in step and nulls both when the tree is null or disposed.
   */
  private Tree _focusedTree;
  private miraTro.Tree<TreeData> _focusedDataTree;

  /**
   * Tree of the quick-search view most recently brought forward in the tab folder, either an
   * InertTreeData tab's tree or a search-result component's tree.
   */
  private Tree _focusedQuickSearchTree;

  private Display _display;
  private boolean _keyboardSelectItem;
  /**
   * Counts key presses and selection events still waiting in the job loop; while it is above zero,
   * keyPressed vetoes new keys. Callers change it only while synchronized on this object.
   */
  private int _keyboardSelectLock;
  /**
   * Owner of the tree; each listener checks its getDisableTree flag first and ignores the event
   * while it is set.
   */
  private MainshellFilesPanel _filesPanel;

  private long _xxxStartT;
  private long _xxxEndT;


  /**
   * constructor
   *
   * @param pShell the parent shell
   */
  public MainPanelsDirector(
    final Shell pShell,
    MainshellFilesPanel i_filesPanel,
    final ViewerPanel i_viewerPanel) {

    // Starting with no restart item means guiFocusLost does nothing until setRestartItem and
    // setRestartSwitch are both called.
    setRestartItem(null);
    setTree(i_filesPanel.getTree());
    xml_folder = i_viewerPanel.getFolder();
    _display = pShell.getDisplay();
    // Display.getCurrent() returns null off the SWT user-interface thread, so the constructor must
    // run on that thread.
    dark_magenta = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA);
    shell = pShell;
    // Stores the file tree as the shell's data so code holding only the shell can reach it.
    shell.setData(getTree());
    // Needs shell and xml_folder, which are assigned above; the menu is built over the files
    // panel's data model rather than the widget.
    contextMenu = new TreeContextMenu(shell, i_filesPanel.getDataTree(), xml_folder);
    // Starting at zero lets the first keyPressed pass acquireKeyboardLock.
    _keyboardSelectLock = 0;
    _filesPanel = i_filesPanel;

    {
      // For the right button (3) the platform's default mouse-down handling is vetoed; the
      // right-click selection and menu are produced by mouseDown below through simulateSelection.
      getTree().addListener(SWT.MouseDown,new Listener() {
        public void handleEvent(Event event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          if (event.button == 3) event.doit = false;
        }
      });
    }

    {
      // Vetoes the right button's default handling on release as well, matching the mouse-down
      // listener above.
      getTree().addListener(SWT.MouseUp,new Listener() {
        public void handleEvent(Event event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          if (event.button == 3) event.doit = false;
        }
      });
    }



    {
      // Only mouseDown queues work: it adds a job whose run calls doMouseDown, and doMouseDown
      // then runs guiMouseDown on the display thread.
      getTree().addMouseListener(new QueMouseListener() {
        public void doMouseDoubleClick(MouseEvent mouseEvent) {
          // syncExec blocks the job's thread until the SWT thread has run the handler, so the job
          // finishes only after the widget work is done.
          _display.syncExec(new Runnable() {
            public void run() {
              guiMouseDoubleClick(mouseEvent);
            }
          });
        }

        public void doMouseDown(MouseEvent mouseEvent) {
          Guilog.out_println(_classStr + "::tree::doMouseDown:: ENTER");
          _display.syncExec(new Runnable() {
            public void run() {
              guiMouseDown(mouseEvent);
            }
          });
          Guilog.out_println(_classStr + "::tree::doMouseDown:: EXIT");
        }

        public void doMouseUp(MouseEvent mouseEvent) {
          _display.syncExec(new Runnable() {
            public void run() {
              guiMouseUp(mouseEvent);
            }
          });
        }

        public void guiMouseDoubleClick(MouseEvent mouseEvent) {

        }

        // Records which button was pressed and makes the file tree the focused tree; a null or
        // disposed tree clears the focused tree instead.
        public void guiMouseDown(MouseEvent mouseEvent) {

          Guilog.out_println(_classStr + "::tree::guiMouseDown:: ENTER");

          if (getTree() == null) {
            Guilog.out_println(_classStr + "::tree::guiMouseDown:: getTree() == null; EXIT");
            setFocusedTree(null);
            return;
          }

          if (getTree().isDisposed()) {
            Guilog.out_println(_classStr + "::tree::guiMouseDown:: getTree().isDisposed() == true; EXIT");
            setFocusedTree(null);
            return;
          }

          {
            // Must run before left and right are tested below, since it refreshes those flags and
            // _selectedItem from the tree's current selection.
            setMouseClicked(mouseEvent);
            setFocusedTree(getTree());
            if (left || right) {
              // If the tree had no selection, setMouseClicked returned early: _selectedItem is
              // null and left and right still hold the previous event's values.
              contextMenu.setSelectedItem(_selectedItem);
            }
          }

          Guilog.out_println(_classStr + "::tree::guiMouseDown:: EXIT");

        }

        public void guiMouseUp(MouseEvent mouseEvent) {

          if (getTree().isDisposed()) {
            Guilog.out_println(_classStr + "::tree::guiMouseUp:: getTree().isDisposed() == true; EXIT");
            return;
          }

          {
            // Repeats the button and selection capture on release so the context menu sees the
            // item selected once the click has ended.
            setMouseClicked(mouseEvent);
            if (left || right) {
              contextMenu.setSelectedItem(_selectedItem);
            }
          }

        }

        /**
         * set the properties of the mouse clicks
         *
         * @param mouseEvent the mouse event
         */
        public void setMouseClicked(MouseEvent mouseEvent) {

          // When nothing is selected, the item is cleared and the button flags and click count are
          // left as they were.
          TreeItem[] mselection = getTree().getSelection();
          if (mselection.length < 1) {
            setSelectedItem(null);
            return;
          }

          left = mouseEvent.button == 1;
          middle = mouseEvent.button == 2;
          right = mouseEvent.button == 3;
          // The test uses the count stored by the previous event. Example: a press with count 2
          // after a count-0 state gives false and stores 2; the following release with count 2
          // then gives true.
          doubleClick = no_clicks > 1;
          no_clicks = mouseEvent.count;

          setSelectedItem(mselection[0]);
        }


        // Runs on the SWT thread. It queues the mouse job before simulateSelection below queues
        // the selection job, so guiMouseDown can record the right-button flag that handleSelection
        // later reads.
        public void mouseDown(MouseEvent mouseEvent) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          Guilog.out_println(_classStr + "::tree::mouseDown:: ENTER");

          RunnableWithId job = new RunnableWithId(_classStr + "::tree::mouseDown::") {
            MouseEvent _event;
            {
              _event = mouseEvent;
            }
            public void run() {
              doMouseDown(_event);
            }
          };
          Install.jobLoop.addJob(job);

          // A right click makes the first selected item current, or the top visible item when
          // nothing is selected, before the context menu is requested.
          if (mouseEvent.button == 3) {
            TreeItem[] mselection = getTree().getSelection();
            if (mselection.length > 0) {
              setSelectedItem(mselection[0]);
            }
            else {
              setSelectedItem(getTree().getTopItem());
            }
            // The non-null data marks this as a synthetic selection, so handleSelection's guard
            // against right-click selections with null data lets it through and the menu is
            // queued.
            simulateSelection(new Integer(1));
          }

          Guilog.out_println(_classStr + "::tree::mouseDown:: EXIT");
          return;
        }

        // Release and double-click do nothing here beyond the disabled-tree check; opening an item
        // goes through the DefaultSelection listener instead.
        public void mouseUp(MouseEvent mouseEvent) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          return;

        }

        public void mouseDoubleClick(MouseEvent mouseEvent) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          return;

        }
      });
    }
    {
      getTree().addFocusListener(new QueFocusListener() {
        public void doFocusGained(final FocusEvent event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          // Focus gain only records the file tree as focused, on the display thread, dropping to
          // null if the tree is gone.
          _display.syncExec(new Runnable() {
            public void run() {
              guiFocusGained(event);
            }
          });
        }

        public void doFocusLost(final FocusEvent event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          guiFocusLost(event);
        }

        public void guiFocusGained(final FocusEvent event) {

          if (getTree() == null) {
            Guilog.out_println(_classStr + "::tree::guiFocusGained:: getTree() == null; EXIT");
            setFocusedTree(null);
            return;
          }

          if (getTree().isDisposed()) {
            Guilog.out_println(_classStr + "::tree::guiFocusGained:: getTree().isDisposed() == true; EXIT");
            setFocusedTree(null);
            return;
          }

          setFocusedTree(getTree());
        }

        // Clears the focused tree; when a restart item is armed, it reopens that item through
        // processDoubleClick and disarms it.
        public void guiFocusLost(final FocusEvent event) {

          setFocusedTree(null);
          if (restartItem != null && restartSwitch) {

            // The context menu is given the restart item on the display thread before
            // processDoubleClick reads it.
            _display.syncExec(new Runnable() {
              public void run() {
            contextMenu.setSelectedItem(restartItem);
          }
            });

            restartSwitch = false;
            processDoubleClick(restartItem, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
            restartItem = null;
          }
          return;
        }
      });
    }
    {
      // A default selection, such as a double click or a simulated Enter, is queued as a job that
      // opens the current item while holding Install.guiLock.
      getTree().addListener(SWT.DefaultSelection,new QueListener() {

        public void doHandleEvent(final Event event) {
          guiHandleEvent(event);
        }

        public void guiHandleEvent(final Event event) {

          // Set only after acquireLock returns, so when acquireLock throws GuiBusyException the
          // finally block does not release a lock this thread never held.
          boolean lockAcquired = false;

          try {
            Install.guiLock.acquireLock();
            lockAcquired = true;
            // Runs with the GUI lock held, so two default selections cannot open items at the same
            // time; a second one gets the busy message below.
            handleDefaultSelection(event);
          }
          catch(GuiBusyException ex) {
            Guilog.err_println(_classStr + "::GuiBusyException:: lockAcquired=" + lockAcquired);

            // The busy message is the dialog title text followed by a blank line and the
            // explanation, shown by TroubleWidget.
            String msg = Install.getDlgTitle("is busy using the project file tree.");
            msg += System.lineSeparator();
            msg += System.lineSeparator();
            msg += "The selected operation cannot be completed at this moment.";
            TroubleWidget.open(msg);
          }
          finally {
            if (lockAcquired) {
              Install.guiLock.releaseLock();
            }
          }
        }

        public void handleEvent(final Event event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          Guilog.out_println(_classStr + "::tree::SWT.DefaultSelection::handleEvent:: ENTER");

          RunnableWithId job = new RunnableWithId(_classStr + "::tree::SWT.DefaultSelection::handleEvent::") {
            Event _event;
            {
              _event = event;
            }
            public void run() {
              doHandleEvent(_event);
            }
          };
          Install.jobLoop.addJob(job);

          Guilog.out_println(_classStr + "::tree::SWT.DefaultSelection::handleEvent:: EXIT");
          return;
        } // handleEvent
      });
    }
    {
      // Every selection raises a keyboard-select counter before its job is queued, and the job
      // lowers the same counter when it finishes, so keys stay blocked until pending selections
      // are handled.
      getTree().addListener(SWT.Selection,new QueListener() {
        public void doHandleEvent(final Event event) {
          guiHandleEvent(event);        
        }
        
        public void guiHandleEvent(final Event event) {

          final String prefixStr = _classStr + "::tree::SWT.Selection::guiHandleEvent:: ";

          Guilog.out_println(prefixStr + "ENTER");

          try {

            // Times handleSelection and logs how many milliseconds it took.
            long startTimeMs = System.currentTimeMillis();
            long endTimeMs = 0;

            handleSelection(event);

            endTimeMs = System.currentTimeMillis();
            Guilog.out_println(prefixStr + "time to complete=" + (endTimeMs - startTimeMs));

          }
          finally {
            // The counter is chosen by the same test used when it was raised in handleEvent: a
            // SearchResultComp in event.data owns its own counter, and any other event uses this
            // director's.
            if (event.data != null && event.data instanceof SearchResultComp) {
              SearchResultComp srd = (SearchResultComp)event.data;
              synchronized(srd) {
                srd.decKeyboardSelectLock();
              }
            }
            else {
              // Synchronizing on the director matches acquireKeyboardLock and ReleaseJob, which
              // read and change the same counter.
              synchronized(MainPanelsDirector.this) {
                decKeyboardSelectLock();
              }
            }
          }

          Guilog.out_println(_classStr + "::tree::SWT.Selection::guiHandleEvent:: EXIT");
          return;
        }

        public void handleEvent(final Event event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          Guilog.out_println(_classStr + "::tree::SWT.Selection::handleEvent:: ENTER");

          // Raised before the job is queued, so acquireKeyboardLock sees a non-zero count and
          // vetoes keys for as long as this selection is pending.
          if (event.data != null && event.data instanceof SearchResultComp) {
            SearchResultComp srd = (SearchResultComp)event.data;
            synchronized(srd) {
              srd.incKeyboardSelectLock();
            }
          }
          else {
            synchronized(MainPanelsDirector.this) {
              incKeyboardSelectLock();
            }
          }

          RunnableWithId job = new RunnableWithId(_classStr + "::tree::SWT.Selection::handleEvent::") {
            Event _event;
            {
              _event = event;
            }
            public void run() {
            doHandleEvent(_event);
          }
          };
          Install.jobLoop.addJob(job);

          Guilog.out_println(_classStr + "::tree::SWT.Selection::handleEvent:: EXIT");
          return;

        } // handle event
      });
    }
    {
      // Vetoes the platform default for Space, Enter and keypad Enter as soon as the key goes
      // down; opening the item is done by guiKeyPressed through simulateDefaultSelection.
      getTree().addListener(SWT.KeyDown,new QueListener() {

        public void doHandleEvent(final Event event) {
          _display.syncExec(new Runnable() {
            public void run() {
              guiHandleEvent(event);
            }
          });
        }

        public void guiHandleEvent(final Event event) {

        }

        public void handleEvent(final Event event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          Guilog.out_println(_classStr + "::SWT.KeyDown::tree::handleEvent ENTER");

          switch(event.keyCode) {
          case SWT.SPACE:
          case SWT.CR:
          case SWT.KEYPAD_CR:
        	  event.doit = false;
            break;
          default:
            break;
          }

          Guilog.out_println(_classStr + "::SWT.KeyDown::tree::handleEvent EXIT");

        }   
      });
    }
    {
      // keyPressed takes the keyboard-select lock and queues a job; that job runs PressedJob on
      // the display thread and then queues a ReleaseJob that releases the lock.
      getTree().addKeyListener(new QueKeyListener() {
        public void doKeyPressed(KeyEvent event) {
          guiKeyPressed(event);
        }

        public void doKeyReleased(final KeyEvent event) {
          guiKeyReleased(event);
        }

        // The work inside PressedJob happens synchronously on the display thread; ReleaseJob is
        // queued afterwards so the lock is released only after the press has been handled.
        public void guiKeyPressed(KeyEvent event) {

          class PressedJob implements Runnable {

            public boolean doSimulateSelection;

            public void run() {

              doSimulateSelection = false;

              if (getTree() == null) {
                Guilog.out_println(_classStr + "::tree::guiKeyPressed:: getTree() == null; EXIT");
                setFocusedTree(null);
                return;
              }

              if (getTree().isDisposed()) {
                Guilog.out_println(_classStr + "::tree::guiKeyPressed:: getTree().isDisposed() == true; EXIT");
                setFocusedTree(null);
                return;
              }

              setFocusedTree(getTree());
              // Clears stale mouse flags so a key press is never handled as a right click left
              // over from an earlier mouse event.
              clearMouseInfo();

              {
              boolean handledKey = false;
              switch(event.keyCode) {
                case SWT.SPACE:
                case SWT.CR:
                case SWT.KEYPAD_CR: {
                  event.doit = false;
                  TreeItem[] mSelection = getTree().getSelection();
                  // With no selection the top item becomes current but nothing is opened; only a
                  // single selection opens, and with several selected the first item becomes
                  // current without opening.
                  if (mSelection.length == 0) {
                    setSelectedItem(getTree().getTopItem());
                  }
                  else if (mSelection.length == 1) {
                    setSelectedItem(mSelection[0]);
                    if (!_selectedItem.isDisposed()) {
                      contextMenu.setSelectedItem(_selectedItem);
                      doSimulateSelection = true;
                      // Fires the Selection listeners and then the DefaultSelection listeners, so
                      // the item is first shown and synced with its tab and then opened. The
                      // synthetic Selection raises the counter once more, and its own job lowers
                      // it again.
                      simulateDefaultSelection();
                    }
                  }
                  else {
                    setSelectedItem(mSelection[0]);
                  }
                  handledKey = true;
                  break;
                }
                default:{
                  break;
                }
              }

              // Shift+Insert opens the context menu like a right mouse click
              if (!handledKey) {
               // Shift+Insert sets the right-button flag and sends a marked selection, so
               // handleSelection queues the context menu exactly as for a right click.
               if ((event.stateMask & SWT.SHIFT) != 0 && event.keyCode == SWT.INSERT) {
                 setMouseRight(true);
                 simulateSelection(new Integer(1));
               }
              }

              }
            }
          };

          // syncExec does not return until PressedJob has finished on the display thread, so
          // ReleaseJob is queued only after the press has been handled.
          final PressedJob pJobX = new PressedJob();
          _display.syncExec(pJobX);

          class ReleaseJob extends RunnableWithId {
            private int _keyCode;

            public ReleaseJob(int val) {
              super(_classStr + "::tree::guiKeyPressed::");
              _keyCode = val;
            }

            public void run() {

              _display.syncExec(new Runnable() {
                public void run() {

                 try {

                  if (getTree() == null) {
                    return;
                  }

                  if (getTree().isDisposed()) {
                    return;
                  }

                  {
                  // Navigation keys put focus back on the tree once the queued work has run, so
                  // the next arrow or page key goes to the tree again.
                  switch(_keyCode) {
                    case SWT.ARROW_UP:
                    case SWT.ARROW_DOWN:
                    case SWT.PAGE_UP:
                    case SWT.PAGE_DOWN:
                    case SWT.HOME:
                    case SWT.END: {
                      getTree().setFocus();
                      break;
                    }
                    default: {
                      break;
                    }
                  }
                  }

                 }
                 finally {
                   // Always releases the count taken in keyPressed, even when the tree is null or
                   // disposed. Example for Enter: keyPressed makes 0 into 1, the synthetic
                   // Selection makes it 2, and the selection job and this release each lower it by
                   // one, back to 0.
                   synchronized(MainPanelsDirector.this) {
                     decKeyboardSelectLock();
                   }
                 }
                }
              });
            }
          }          

          Install.jobLoop.addJob(new ReleaseJob(event.keyCode));
        }

        public void guiKeyReleased(KeyEvent event) { }

        // Takes the lock only when the count is zero and returns true; otherwise it vetoes the key
        // and returns false, so a key pressed while earlier work is still queued is dropped.
        public boolean acquireKeyboardLock(final KeyEvent event) {
          boolean status = false;
          synchronized(MainPanelsDirector.this) {
            if (getKeyboardSelectLock() == 0) {
              incKeyboardSelectLock();
              status = true;
            }
            else {
              event.doit = false;
            }
          }

          return status;
        }

        public void keyPressed(final KeyEvent event) {

          if (_filesPanel.getDisableTree()) {
            return;
          }

          Guilog.out_println(_classStr + "::tree::keyPressed:: ENTER");

          // When the lock was not acquired, nothing is queued; the key was already vetoed inside
          // acquireKeyboardLock.
          if (!acquireKeyboardLock(event)) {
            return;
          }

          try {

          // Vetoes the platform default here as well, since the queued guiKeyPressed performs the
          // open itself.
          switch(event.keyCode) {
            case SWT.SPACE:
            case SWT.CR:
            case SWT.KEYPAD_CR:
              event.doit = false;
              break;
            default:
              break;
          }

          RunnableWithId job = new RunnableWithId(_classStr + "::tree::keyPressed::") {
            KeyEvent _event;
            {
              _event = event;
            }
            public void run() {
              doKeyPressed(_event);
            }
          };
          Install.jobLoop.addJob(job);

          }
          finally {
            _display.asyncExec(new Runnable() {
              public void run() {

              }
            });
          }
          Guilog.out_println(_classStr + "::tree::keyPressed:: EXIT");

          return;

        } // keyPressed
      });
    }

    {
      // A tab switch in the viewer folder hides FIND windows of the other XML tabs and then,
      // depending on the new tab's data, reselects its tree node, sets the quick-search tree, or
      // scrolls a search result into view.
      xml_folder.addSelectionListener(new QueSelectionListener() {
        public void doWidgetSelected(SelectionEvent event) {
          guiWidgetSelected(event);
        }

        public void doWidgetDefaultSelected(SelectionEvent event) {
          doWidgetSelected(event);
        }

        public void guiWidgetSelected(SelectionEvent event) {

          final String prefixStr = _classStr + "::SelectionListener(ctab_folder):: ";
          Guilog.out_println(prefixStr + "ENTER");
          // The item is captured on the SWT thread so the job can check it for null or disposal
          // before using it.
          final CTabItem item0 = (CTabItem) event.item;

          class Job extends RunnableWithResult {

            public CTabItem[] itemList;
            public Object itemData;

            /**
             * Runs on the display thread; setFailed together with setMessage tells the caller to
             * stop after syncExec returns.
             */
            public void run() {

              if (xml_folder.isDisposed()) {
                setFailed(true);
                setMessage(prefixStr + "xml_folder.isDisposed()==true; EXIT");
                return;
              } 

              {
                if (item0 == null) {
                  setFailed(true);
                  setMessage(prefixStr + "item0==null; EXIT");
                  return;
                }

                if (item0.isDisposed()) {
                  setFailed(true);
                  setMessage(prefixStr + "item0.isDisposed()==true; EXIT");
                  return;
                }

                CTabFolder pFolder = item0.getParent();
                Object fData = pFolder.getData();
                FolderItemManager folderItemManager = null;
                // When the folder carries a FolderItemManager, the newly selected item is pushed
                // onto it; folders without one are left unchanged.
                if (fData != null && fData instanceof FolderItemManager) {
                  folderItemManager = (FolderItemManager)fData;
                  folderItemManager.push(item0);
                }

                itemData = item0.getData();
                // collect the folder's items
                if (xml_folder.getItemCount() > 0) {
                  itemList = xml_folder.getItems();
                }
                else {
                  // An empty array keeps the loop below valid when the folder has no items.
                  itemList = new CTabItem[0];
                }

                // close a FIND menu that might be open in a screen that will be deactivated 
                for (CTabItem elem : itemList) {
                  // Skips the newly selected tab and any disposed tab; only XMLData tabs with a
                  // browser screen can own a FIND window to hide.
                  if (elem != item0 && !elem.isDisposed()) {
                    Object eData = elem.getData();
                    if (eData != null && eData instanceof XMLData) {
                      XMLData xmlDataX = (XMLData)eData;
                      BrowserScreen bScreen = xmlDataX.getBrowserScreen();
                      if (bScreen != null) {
                        BrowserContextMenu contextMenu = bScreen.getBrowserContextMenu();
                        if (contextMenu.getFindShell() != null) {
                          Guilog.err_println(prefixStr + "(0) contextMenu.getFindShell() != null");
                          Shell findShell = contextMenu.getFindShell();
                          if (!findShell.isDisposed()) {
                            Guilog.err_println(prefixStr + "(0) !contextMenu.getFindShell().isDispose()");
                            findShell.setVisible(false);
                          }
                        }
                      }
                    }
                  }
                }

              }
            }
          } // Job
          
          Job job = new Job();
          MainGui.display.syncExec(job);
          if (job.getFailed()) {
            Guilog.err_println(prefixStr + "job.getFailed() == true; EXIT");
            return;
          }

          if (job.itemData == null) {
            Guilog.err_println(prefixStr + "job.itemData == null; EXIT");
            return;
          }

          // The cast to TreeData below requires XMLData to be a TreeData. The work runs under
          // NodeFactory's lock so the node cannot be marked deleted while its tree item is being
          // selected.
          if (job.itemData instanceof XMLData) {
            Guilog.out_println(prefixStr + "itemData instance of XMLData");

            final TreeData treeDataX = (TreeData)job.itemData;
            synchronized(NodeFactory.getLockObj()) {
              if (!treeDataX.isDeleted()) {
                MainGui.display.syncExec(new Runnable() {
                  public void run() {
                    if (treeDataX.getTreeItem() == null) {
                      Guilog.err_println(prefixStr + "treeDataX.getTreeItem() == null; EXIT");
                      return;
                    }

                    if (treeDataX.getTreeItem().isDisposed()) {
                      Guilog.err_println(prefixStr + "treeDataX.getTreeItem().isDisposed()==true; EXIT");
                      return;
                    }

                    // Selects the node's own item in its tree so the file tree matches the tab
                    // just brought forward.
                    treeDataX.getTree().setSelection(treeDataX.getTreeItem());

                    if(treeDataX.getBrowserScreen() == null) {
                      Guilog.err_println(prefixStr + "treeDataX.getBrowserScreen() == null; EXIT");
                      return;
                    }

                    BrowserContextMenu contextMenu = treeDataX.getBrowserScreen().getBrowserContextMenu();
                    if (contextMenu.getFindShell() != null) {
                      Guilog.err_println(prefixStr + "contextMenu.getFindShell() != null");
                      Shell findShell = contextMenu.getFindShell();
                      if (!findShell.isDisposed()) {
                        Guilog.err_println(prefixStr + "!contextMenu.getFindShell().isDispose()");
                        // The FIND window hidden when this tab lost focus is shown and activated
                        // again for it.
                        findShell.setVisible(true);
                        findShell.setActive();
                      }
                    }
                  }
                });
              }
              else {
                return;
              }
            }
          }
          else if (job.itemData instanceof InertTreeData) {
            Guilog.out_println(prefixStr + "itemData instance of InertTreeData");

            final TreeData treeDataX = (TreeData)job.itemData;
            if (treeDataX != null) {
              // A quick-search tab's tree becomes the focused quick-search tree.
              setFocusedQuickSearchTree(treeDataX.getTree());
            }
          }
          else if (job.itemData instanceof SearchResultCTab) {
            Guilog.err_println(prefixStr + "job.itemData instanceof SearchResultCTab; ENTER");
            
            // Walks from the search-result tab to its selected sub-tab, then to that sub-tab's
            // SearchResultComp and its tree; any null or disposed link is logged and the walk
            // stops.
            class Job2 extends RunnableWithResult {
              public void run() {
                Guilog.err_println(prefixStr + "Job2::run:: ENTER\n");
                
                SearchResultCTab srTab = (SearchResultCTab)job.itemData;
                
                if (srTab.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: srTab.isDisposed()==true";
                  Guilog.err_println(emsg);
                  return;
                }
                
                CTabFolder searchFolder = srTab.getFolder();
                if (searchFolder == null) {
                  String emsg = prefixStr + "Unexpected bug: searchFolder==null";
                  Guilog.err_println(emsg);
                  return;
                }
                
                if (searchFolder.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: searchFolder.isDisposed()==true";
                  Guilog.err_println(emsg);
                  return;
                }
                
                CTabItem selectedItem = searchFolder.getSelection(); //- get selected item within the search folder
                if (selectedItem == null) {
                  String emsg = prefixStr + "Unexpected bug: selectedItem==null; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                if (selectedItem.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: selectedItem.isDisposed()==true; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                SearchResultComp srComp = (SearchResultComp)selectedItem.getControl(); //-get the component that houses the currently selected Tree
                if (srComp == null) {
                  String emsg = prefixStr + "Unexpected bug: srComp==null; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                if (srComp.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: srComp.isDisposed()==true; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                Tree theTree = srComp.getTree();
                if (theTree == null) {
                  String emsg = prefixStr + "Unexpected bug: theTree==null; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                if (theTree.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: theTree.isDisposed()==true; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                // Set before the selected-item checks, so the search tree becomes the focused
                // quick-search tree even when it has no selected item.
                setFocusedQuickSearchTree(theTree);
                
                TreeItem searchSelectedItem = srComp.getSelectedItem();
                if (searchSelectedItem == null) {
                  String emsg = prefixStr + "Unexpected bug: searchSelectedItem==null; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }
                
                if (searchSelectedItem.isDisposed()) {
                  String emsg = prefixStr + "Unexpected bug: searchSelectedItem.isDisposed()==true; EXIT";
                  Guilog.err_println(emsg);
                  return;
                }

                Guilog.err_println(prefixStr + "D Job2::run:: call theTree.showItemX; searchSelectedItem=" + searchSelectedItem.getText());
                // Scrolls the search tree so its remembered selected item is visible.
                theTree.showItem(searchSelectedItem);
                Guilog.err_println(prefixStr + "E Job2::run:: EXIT");
              }
            }

            Job2 job2 = new Job2();
            MainGui.display.syncExec(job2);
            if (job2.getFailed()) {
              Guilog.err_println(prefixStr + job2.getMessage());
              return;
            }

          }
          else {
            Guilog.out_println(prefixStr + "job.itemData not XMLData or InertTreeData");
          }
          Guilog.out_println(prefixStr + "EXIT");
        }
      });
    }

    // The file tree starts as the focused tree, and its data becomes the focused data tree.
    setFocusedTree(getTree());
  }

  /**
   * Refreshes the project tree for the given item and restores the selection
   *
   * @return true if the tree was refreshed
   */
  private boolean checkForFileChanges(final TreeItem selectedItem, DisableJob disableJob) {

    class RefreshStatus {
     public boolean treeRefreshed = false;
    }
    final RefreshStatus refreshStatus = new RefreshStatus();

    setSelectedItemWorker(selectedItem);
    if (_selectedItem == null) {
      return false;
    }

    // The node is saved before the refresh so the code below can tell whether the selected file
    // was deleted by it.
    final TreeNode<TreeData> trNodeSave = _selectedData.getTreeNode();
    final RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(),disableJob, "RefreshInstance_42");
    // The refresh receives disableJob, so the caller's finally block can re-enable the shell if
    // the refresh disabled it.
    refresh.open(shell);

    // A modified tree sends the project-folder-modified event once and resets the flag, so the
    // event is not sent again until the tree changes again.
    if (Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified()) {
      Install.mainFilesPanel.sendProjectFolderModifiedEvent();
      Install.mainFilesPanel.setTreeModified(false);
    }

    _display.syncExec(new Runnable() {
      public void run() {
        if (refresh.isJesTreeRefreshed() || refresh.isMainTreeRefreshed()) {
          refreshStatus.treeRefreshed = true;
          // A disposed or empty tree leaves no item to reselect, so the selection is cleared.
          if (getTree().isDisposed()) {
            setSelectedItem(null);
            return;
          }

          // if tree is empty, do nothing
          if (getTree().getItemCount() == 0) {
            setSelectedItem(null);
            return;
          }

          // is selected node deleted? if yes, select the top item
          if (trNodeSave.isDeleted()) {
            setSelectedItem(getTree().getTopItem());

            if (_selectedItem != null) {
              getTree().setSelection(_selectedItem);
            }
          }
          else {
            getTree().setSelection(_selectedItem);
          }
        }

        // set focus back to the focused tree
        if (getFocusedTree() != null) {
          getFocusedTree().setFocus();
        }
      }
    });

    return refreshStatus.treeRefreshed;
  }

  /**
   * Gets the nodes paths from the TreeItem that is selected
   *
   * @param treeItem the TreeItem that was selected
   *
   */
  public ArrayDeque<String> getNodePath(TreeItem treeItem) {

    // Root-first path of item texts. Example: item "b" under "a" under root "r" gives [r, a, b]; a
    // null item gives an empty deque.
    ArrayDeque<String> nodePath = new ArrayDeque<String>();
    if (treeItem != null) {
      nodePath.addFirst(treeItem.getText());
    }
    else {
      return nodePath;
    }

    // get all parent nodes
    TreeItem pitem = treeItem.getParentItem();
    // Each parent is added at the front, so the outermost ancestor ends up first.
    while (pitem != null) {
      nodePath.addFirst(pitem.getText());
      pitem = pitem.getParentItem();
    }

    return nodePath;
  }


  /**
   * Gets a string that represents the path
   *
   * @param nodePath the path
   *
   */
  public String nodePathToString(Collection<String> nodePath) {
    // A separator follows every element, including the last. Example: [a, b] with '/' as separator
    // gives "a/b/"; an empty collection gives "".
    String path = "";

    Iterator<String> it = nodePath.iterator();
    while (it.hasNext()) {
      path += it.next() + File.separator;
    }
    return path;
  }

  /**
   * Opens the given item through the tree context menu
   *
   */
  public void processDoubleClick(TreeItem i_item, final int style) {

    // The current item is set on the display thread, so this method can be called from a job or
    // from guiFocusLost; a null or disposed item opens nothing.
    setSelectedItemWorker(i_item);

    if (_selectedItem == null) {
      return;
    }

    if (_selectedItem.isDisposed()) {
      return;
    }

    Shell pShell = Install.mainGui.shell;

    // Disables the main shell while the item opens; if disabling fails, the message is logged and
    // shown and nothing is opened.
    DisableJob disableJob = new DisableJob(pShell);
    try {
      MainGui.display.syncExec(disableJob);
      if (disableJob.getFailed()) {
        Guilog.err_println(_classStr + "::processDoubleClick::" + disableJob.getMessage());
        TroubleWidget.open(pShell, disableJob.getMessage());
        return;
      }

      // The item's data is read on the display thread; a disposed item leaves selectedData null,
      // and then no editor is opened.
      class GetJob implements Runnable {
        public TreeData selectedData;

        public void run() {
          if (_selectedItem.isDisposed()) {
            return;
          }

          selectedData = (TreeData)_selectedItem.getData();
        }
      }

      GetJob getJob = new GetJob();
      MainGui.display.syncExec(getJob);

      if (getJob.selectedData != null) {
        TreeContextMenu.editPrgWidgetSelected(shell, getJob.selectedData, contextMenu, dark_magenta);
      }
    }
    finally {
      // Re-enables the shell only if the DisableJob actually disabled it, including the return
      // taken after a failed disable.
      if (disableJob.getDisabled()) {
        EnableJob enableJob = new EnableJob(pShell);
        MainGui.display.syncExec(enableJob);
      }
    }
  } // processDoubleClick


  /**
   * Calls each listener's handleEvent directly with only item set, so every handler runs right
   * away on the caller's thread; event.data stays null.
   */
  private void simulateDefaultSelection() {
    Listener[] treeListeners = getTree().getListeners(SWT.Selection);
    Event event = new Event();
    event.item = _selectedItem;

    for (Listener elem : treeListeners) {
      elem.handleEvent(event);
    }

    // The DefaultSelection listener ignores event.item and uses _selectedItem, which the Selection
    // pass just above does not change.
    Listener[] treeListeners1 = getTree().getListeners(SWT.DefaultSelection);
    Event event1 = new Event();
    event1.item = _selectedItem;

    for (Listener elem : treeListeners1) {
      elem.handleEvent(event1);
    }
  }

  /**
   * data is passed on to the Selection listener: a non-null value lets handleSelection accept a
   * right-click selection, and anything other than a SearchResultComp makes the director's counter
   * the one raised and lowered.
   */
  private void simulateSelection(Object data) {
    Listener[] treeListeners = getTree().getListeners(SWT.Selection);
    Event event = new Event();
    event.item = _selectedItem;
    event.data = data;
    for (Listener elem : treeListeners) {
      elem.handleEvent(event);
    }
  }

  /**
   * Gets the TreeItem that is reopened when the tree loses focus while the
   * restart switch is set.
   *
   * @return the TreeItem to restart
   */
  private TreeItem getRestartItem() {
    return restartItem;
  }

  /**
   * Wraps the assignment in syncExec so queued jobs can call it; a disposed item gets null data,
   * because SWT throws when getData is called on a disposed widget.
   */
  public void setSelectedItemWorker(final TreeItem value) {
    _display.syncExec(new Runnable() {
      public void run() {
        _selectedItem = value;
        if (value != null) {
          if (!value.isDisposed()) {
            _selectedData = (TreeData)_selectedItem.getData();
          }
          else {
            _selectedData = null;
          }
        }
        else {
          _selectedData = null;
        }
      }
    });
  }

  /**
   * Has no syncExec and no disposal check, so it must be called on the display thread with a live
   * item; SWT throws for getData from another thread or on a disposed widget.
   */
  public void setSelectedItem(final TreeItem value) {
    _selectedItem = value;
    if (_selectedItem != null) {
      _selectedData = (TreeData)_selectedItem.getData();
    }
    else {
      _selectedData = null;
    }
  }

  /**
   * Sets the TreeItem that is reopened when the tree loses focus while the
   * restart switch is set.
   *
   * @param restartItem the TreeItem to restart
   */
  public void setRestartItem(TreeItem restartItem) {
    // Takes effect only together with setRestartSwitch(true), and then only at the next focus loss
    // of the tree.
    this.restartItem = restartItem;
  }

  private boolean getRestartSwitch() {
    return restartSwitch;
  }

  public void setRestartSwitch(boolean restartSwitch) {
    this.restartSwitch = restartSwitch;
  }

  /**
   * Gets the project file tree
   *
   */
  public Tree getTree() {
    return tree;
  }

  public void setTree(Tree tree) {
    this.tree = tree;
  }

  /**
   * Gets the instance of the context menu to be displayed
   *
   */
  public TreeContextMenu getContextMenu() {
    return contextMenu;
  }

  /**
   * The tree's data is cast to the data-model tree; a widget whose data is null gives a null data
   * tree.
   */
  public void setFocusedTree(Tree val) {
    _focusedTree = val;
    if (_focusedTree == null) {
      _focusedDataTree = null;
    }
    else {
      _focusedDataTree = (miraTro.Tree<TreeData>)_focusedTree.getData();
    }
  }

  public Tree getFocusedTree() {
    return _focusedTree;
  }

  public miraTro.Tree<TreeData> getFocusedDataTree() {
    return _focusedDataTree;
  }

  public void setFocusedQuickSearchTree(Tree val) {
    _focusedQuickSearchTree = val;
    return;
  }

  public Tree getFocusedQuickSearchTree() {
    return _focusedQuickSearchTree;
  }




  public boolean getKeyboardSelectItem() {
    return _keyboardSelectItem;
  }

  public void setKeyboardSelectItem(boolean val) {
    _keyboardSelectItem = val;
  }

  public int getKeyboardSelectLock() {
    return _keyboardSelectLock;
  }

  /**
   * Not synchronized itself; callers hold the director's monitor when they call this and
   * decKeyboardSelectLock.
   */
  public void incKeyboardSelectLock() {
    ++_keyboardSelectLock;
  }

  public void decKeyboardSelectLock() {
    // Never goes below zero, so an extra release cannot leave a negative count that would later
    // let a key through early.
    if (_keyboardSelectLock > 0) {
      --_keyboardSelectLock;
    }
  }

  /**
   * Sets the right mouse click
   *
   * @param val true if right mouse is clicked, otherwise false
   */
  public void setMouseRight(boolean val) {
    // Used by Shift+Insert so handleSelection treats the keyboard request as a right click.
    right = val;
  }
  
  /**
   * Sets the left mouse click
   *
   * @param val true if left mouse is clicked, otherwise false
   */
  public void setMouseLeft(boolean val) {
    left = val;
  }
  
  /**
   * Sets the middle mouse click
   *
   * @param val true if middle mouse is clicked, otherwise false
   */
  public void setMouseMiddle(boolean val) {
    middle = val;
  }

  /**
   * Gets the right mouse click
   *
   * @return true if right mouse is clicked, otherwise false
   */
  public boolean getMouseRight() {
    return right;
  }

  /**
   * Gets the left mouse click
   *
   * @return true if left mouse is clicked, otherwise false
   */
  public boolean getMouseLeft() {
    return left;
  }
  
  /**
   * Gets the middle mouse click
   *
   * @return true if middle mouse is clicked, otherwise false
   */
  public boolean getMouseMiddle() {
    return middle;
  }

  /**
   * Gets the double mouse click
   *
   * @return true if double mouse is clicked, otherwise false
   */
  public boolean getMouseDoubleClick() {
    return doubleClick;
  }

  /**
   * Sets the clicks recorded back to false
   *
   */
  public void clearMouseInfo() {
    // Called after every handleSelection. Example: if right stayed true after a right click, the
    // next plain selection, whose data is null, would be dropped by handleSelection's right-click
    // guard.
    doubleClick = false;
    middle = false;
    left = false;
    right = false;
    no_clicks = 0;
  }

  /**
   * Shows the node selected by the user and enables the menu for the right mouse click
   *
   * @param event the selection event
   */
  public void handleSelection(final Event event) {

    class ShowSelectionJob implements Runnable {

      public void run() {

        _display.syncExec(new Runnable() {
          public void run() {
            if (getTree() == null || getTree().isDisposed()) {
              return;
            }

            if (getTree().getItemCount() > 0 && _selectedItem != null) {
              getTree().showItem(_selectedItem);
            }
          }
        });
      }
    }

    Guilog.out_println(_classStr + "::handleSelection:: ENTER");

    {
      if (getTree().isDisposed()) {
        Guilog.err_println(_classStr + "::handleSelection:: getTree().isDisposed() == true; EXIT");
        return;
      }

      // A missing or disposed item means there is nothing to show.
      if (event.item == null) {
        return;
      }

      if (event.item.isDisposed()) {
        return;
      }

      // A right-button selection with null data is ignored; only the synthetic one from
      // simulateSelection, whose data is set, goes on and opens the menu.
      if (getMouseRight() && event.data == null) {
        Guilog.out_println(_classStr + "::handleSelection:: right click, event.data == null; EXIT");
        return;
      }

      long startTimeMs = 0;

      DisableJob disableJob = new DisableJob(shell);

      try {

       startTimeMs = System.currentTimeMillis();

       // refresh the tree if the project files changed
       checkForFileChanges((TreeItem)event.item, disableJob);

       // checkForFileChanges may leave no current item, for example after the tree became empty.
       if (_selectedItem == null) {
         return;
       }

       _display.syncExec(new Runnable() {
         public void run() {

           if (getTree().isDisposed()) {
            Guilog.err_println(_classStr + "::handleSelection:: detected getTree().isDisposed(); EXIT");
            return;
           }

           contextMenu.setSelectedItem(_selectedItem);

           TreeItem treeItem = _selectedItem;
           TreeData treeItemData = (TreeData)treeItem.getData();

           contextMenu.setSelectedItem(_selectedItem);

           // Only an XML item with an open tab triggers the search; the first tab whose path
           // matches, ignoring case, is selected, and the loop stops there.
           if (treeItemData instanceof XMLData && treeItemData.isTabOpen()) {
             CTabItem[] tabItems = xml_folder.getItems();
             int length = tabItems.length;
             boolean found = false;

             for(int cnt = 0; cnt < length && !found; cnt++) {
               if (tabItems[cnt].getData() instanceof TreeData) {
                 TreeData td = (TreeData)tabItems[cnt].getData();
                 if (td != null &&
                     treeItemData.getPathInTree().equalsIgnoreCase(td.getPathInTree())) {
                   xml_folder.setSelection(tabItems[cnt]);
                   found = true;

                   // A matching tab that has a Jes3 browser screen also gets its context menu's
                   // tree font set up again.
                   if (td.getJes3BrowserScreen() != null) {
                     Jes3ContextMenu jcontextMenu = td.getJes3BrowserScreen().getJes3PanelsDirector().getContextMenu();
                     jcontextMenu.initTreeFont();
                   }
                 }
               }
             }
           }
         }
       });

       // show the context menu for a right mouse click
       if (getMouseRight()) {
         Guilog.out_println(_classStr + "::handleSelection:: getMouseRight() is true; en-queue ShowMenuJob");
         // The menu job goes on jobLoop2 rather than jobLoop, passing the file tree and its
         // current item as both the source and the target.
         Install.jobLoop2.addJob(new ShowMenuJob(getTree(),_selectedItem,getTree(),_selectedItem,TreeContextMenu.SourceMainFilesTree));
       }
      } 
      catch (ThreadBailoutException ex) {
        // A ThreadBailoutException is only logged with its stack trace; no dialog is shown.
        String msg = ex.getMessage() + System.lineSeparator() + StackTrace.toString(ex);
        Guilog.out_println(msg);
      }
     catch (RuntimeException ex) {
       String msg = _classStr + "::handleSelection:: (single click) -- RuntimeException Caught";
       msg += System.lineSeparator();
       msg += System.lineSeparator();
       msg += ex.getMessage();

       // Any other runtime exception is shown in a dialog with its message and then logged
       // together with its stack trace.
       SysErrDialog dialog = new SysErrDialog(ex);
       dialog.open(msg);

       msg += System.lineSeparator();
       msg += StackTrace.toString(ex);
       Guilog.err_println(msg);
     }
      finally {
       long endTimeMs = System.currentTimeMillis();

       // Mouse flags are cleared on every exit path, so a right click affects only this one
       // selection.
       clearMouseInfo();

       // Re-enables the shell only when the DisableJob reports it disabled, for example during the
       // refresh.
       if (disableJob.getDisabled()) {
         Guilog.out_println(_classStr + "::handleSelection:: detected disableJob.getDisabled() == true");
         EnableJob enableJob = new EnableJob(shell);
         _display.syncExec(enableJob);
       }
      }
    }

    Guilog.out_println(_classStr + "::handleSelection:: EXIT");
  }

  /**
   * Opens the currently selected item (default selection)
   *
   * @param event the selection event
   */
  private void handleDefaultSelection(Event event) {
    {
      // The event's own item is replaced by _selectedItem, so the item opened is the one the
      // preceding selection handling made current.
      event.item = _selectedItem;

      if (event.item == null) {
        return;
      }

      if (event.item.isDisposed()) {
        return;
      }



      // Called only from guiHandleEvent while Install.guiLock is held, so items open one at a
      // time.
      processDoubleClick((TreeItem)event.item, SWT.DIALOG_TRIM);
    }
  }
}//MainPanelsDirector
