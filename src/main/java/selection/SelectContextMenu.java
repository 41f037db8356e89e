/*
 * Builds the single SWT pop-up menu shown on the tree of a directory- or interface-selection
 * dialog, and switches its items on or off to match the tree item the user picked. The dialog
 * calls setSelectedItem, which stores the item and its TreeData. It then sets each item's enabled
 * state from three facts: whether the full path is a directory, the remote flag and the archive
 * flag. Most actions hand the first selected TreeData, or the whole selection, to static
 * TreeContextMenu methods. They do this through the inner QueSingleSelectionInternal and
 * QueMultiSelectionInternal listeners, which bind the dialog shell, this menu and the dialog's
 * JobLoop, plus a launch-thread flag and a lock switch. "Select" writes the chosen path to Install
 * and closes the dialog shell, which ends the selection.
 */
package selection;

import melleRo.ClientFTP;

import dialogues.ConnectDialogFTP;
import dialogues.NewFileDialog;
import dialogues.OpenDialog;
import dialogues.PropertiesDlg;

import torveVia.JobLoop;

import java.io.File;
import java.util.ArrayList;

import menus.ContextMenuIface;
import menus.MenuSortItems;
import menus.QueMultiSelectionAbstract;
import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import screens.BrowserScreen;
import screens.Screen;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.Logger;

import treeData.InertTreeData;
import treeData.PrgSecData;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Context menu for the SelectDirectoryDialog and SelectInterfaceDialog trees
 */
public class SelectContextMenu extends ContextMenuIface {

   /**
    * Held as Object so either dialog type fits; its only later use is an instanceof
    * SelectDirectoryDialog check, which decides whether a directory can be Selected.
    */
   final Object _selectDlg;
   /**
    * Filter taken from the dialog and passed unchanged to TreeContextMenu.refreshTree.
    */
   final ArrayList<String> _selectFilter;
   /**
    * Dialog's job loop, handed to the superclass of every queued listener built by the inner
    * classes.
    */
   final JobLoop _selectJobLoop;

   /**
    * Tab folder in which Browse opens a BrowserScreen.
    */
   final CTabFolder _folder;

   private final Display _display;
   private final Shell _parentShell;
   /**
    * Written only by setSelectedItem; read by the Select and Browse listeners and by
    * getSelectedItem.
    */
   private TreeItem _selectedItem;
   /**
    * TreeData of _selectedItem, cached by setSelectedItem and returned by getSelectedData.
    */
   private TreeData _selectedData;
   private final Menu _menu;
   private MenuItem selectFullPath; // select full path
   private MenuItem browsePrg;
   private MenuItem refreshTree;
   /**
    * Image put on the Refresh item by setRefreshDisabled and removed by setRefreshEnabled; a
    * dispose listener on the item frees it.
    */
   private ImageResource _refreshImage;
   private MenuItem submitJob;
   private MenuItem sendToZos; // send to host options
   private MenuItem receiveFromZos;
   private MenuItem syncWithZos;
   private MenuItem comparePrg;
   private MenuItem copyFile;
   private MenuItem copyName;
   private MenuItem copyPath;
   private MenuItem copyFullPath;
   private MenuItem copyRemotePath;
   private MenuItem copyFileList;
   private MenuItem property;
   /**
    * Sort items added to this menu; setSelectedItem passes them to TreeContextMenu.enableSort for
    * each new selection.
    */
   private MenuSortItems _sortItems; // additional menu items for sorting
   /**
    * Static, so one clipboard is shared by every instance; each constructor disposes the previous
    * one before making its own, because SWT clipboards hold system resources that must be
    * disposed.
    */
   static Clipboard _clipBoard;
   private OpenDialog openDialog;
   private ClientFTP clientFTP;
   private ConnectDialogFTP ftpDialog;
   private Tree<TreeData> _dataTree;

   /**
    * Readable names for the launchThread argument of the inner listener constructors.
    */
   private static boolean _doLaunchThread = true;
   private static boolean _doNotLaunchThread = false;

   /**
    * Values for the lockSwitch argument; _lockSwitch never changes from _doNotAcquireLock and is
    * used only by the print item.
    */
   private static int _doNotAcquireLock = 0;
   private static int _doAcquireLock = 1;
   private int _lockSwitch = _doNotAcquireLock;


   /**
    * Builds the menu for a SelectDirectoryDialog, taking its shell, display, filter and job loop;
    * on such a dialog a directory may also be Selected.
    */
   public SelectContextMenu( SelectDirectoryDialog i_selectDlg, Tree<TreeData> i_dataTree,
                             CTabFolder i_folder ) {

      _selectDlg = i_selectDlg;
      _display = i_selectDlg.getDialogShell().getDisplay();
      if ( (_clipBoard != null) && !_clipBoard.isDisposed() ) {
         _clipBoard.dispose();
      }
      _clipBoard = new Clipboard( _display );
      _parentShell = i_selectDlg.getDialogShell();
      _selectFilter = i_selectDlg.getFilter();
      _selectJobLoop = i_selectDlg.getJobLoop();
      _folder = i_folder;
      _dataTree = i_dataTree;
      // The pop-up menu is parented to the dialog shell, so it is disposed along with the dialog.
      _menu = new Menu(_parentShell, SWT.POP_UP);

      // Must run last, because the items and listeners it creates read _menu, _display,
      // _parentShell and the other final fields set above.
      commonConstructor(); // common constructor

   } // end SelectContextMenu(i_selectDlg)

   /**
    * Same set-up for a SelectInterfaceDialog; here Select stays disabled for directories.
    */
   public SelectContextMenu( SelectInterfaceDialog i_selectDlg, Tree<TreeData> i_dataTree,
                             CTabFolder i_folder ) {

      _selectDlg = i_selectDlg;
      _display = i_selectDlg.getDialogShell().getDisplay();
      if ( (_clipBoard != null) && !_clipBoard.isDisposed() ) {
         _clipBoard.dispose();
      }
      _clipBoard = new Clipboard( _display );
      _parentShell = i_selectDlg.getDialogShell();
      _selectFilter = i_selectDlg.getFilter();
      _selectJobLoop = i_selectDlg.getJobLoop();
      _folder = i_folder;
      _dataTree = i_dataTree;
      _menu = new Menu(_parentShell, SWT.POP_UP);

      commonConstructor(); // common constructor

   } // end SelectContextMenu(i_selectDlg)
   
   /**
    * The common items needed for any constructor
    */
   public void commonConstructor() {

      // Cleared before any item exists, so Install.selectionPath holds a value only after Select
      // is clicked in this menu.
      Install.selectionPath = null;

      // Select full path
      selectFullPath = new MenuItem(_menu, SWT.PUSH);

      // Icon for Select; the dispose listener added below frees it when the item goes away.
      ImageResource image = new ImageResource(
            _display,
            Install.imagesDir.getPath() + File.separator
                  + "tree_select_icon.bmp" );

      selectFullPath.setImage( image.getResource() );
      selectFullPath.addDisposeListener( new ImageDisposeListener(image) );

      selectFullPath.setText( "Select" );
      // Stays disabled until setSelectedItem finds a usable item.
      selectFullPath.setEnabled( false ); // disable
      selectFullPath.addSelectionListener( new SelectionAdapter() {

         @Override
         public void widgetSelected( SelectionEvent event ) {

            Guilog.out_println( "SelectContextMenu: clicked on Select" );

            // Does nothing when no usable item is selected. The item is enabled only after
            // setSelectedItem has stored one.
            if ( (_selectedItem == null) || _selectedItem.isDisposed() ) {
               return;
            }
            TreeData data = (TreeData)_selectedItem.getData();
            // The full path is passed to Install.inputPathDrop, and then stored again with a
            // marker prefix. For example, a full path of /src/a.cbl becomes
            // "{:selectPath:}/src/a.cbl" in Install.selectionPath.
            String fullPath = data.getFullPath();
            Install.inputPathDrop( fullPath );
            String textData = "{:selectPath:}" + data.getFullPath();
            Install.selectionPath = textData;
            // Closing the shell ends the dialog; the caller reads the result from
            // Install.selectionPath.
            _parentShell.close();

         } // end widgetSelected()

      } );

      // Browse
      browsePrg = new MenuItem( _menu, SWT.PUSH );
      browsePrg.setText( "Browse" );
      browsePrg.setEnabled( false ); // disable

      Guilog.out_println( "SelectContextMenu: constructor entered" );

      Guilog.out_println( "SelectContextMenu: adding browsePrg listener" );
      browsePrg.addSelectionListener( new SelectionAdapter() {

         @Override
         public void widgetSelected( SelectionEvent event ) {

            Guilog.out_println(
                  "SelectContextMenu: in tree default listener: clicked on browse source"
                  );

            // Reads _selectedItem without a check; Browse is enabled only by setSelectedItem,
            // after an item has been stored.
            TreeData data = (TreeData)_selectedItem.getData();

            Guilog.out_println(
                  "SelectContextMenu.java: in selection listener, printing data object of selected tree item: "
                        + data );

            // An already open tab is left alone rather than opened a second time.
            if ( data.isTabOpen() ) { // tab already open
               return;
            } // end if tab already open

            // Only XMLData can be shown in a BrowserScreen; any other data type does nothing.
            if ( !(data instanceof XMLData) ) return;

            if ( data.isTabOpen() ) { //  tab already opened
               return;
            } // end tab already opened

            Guilog.out_println( "SelectContextMenu: create browse screen" );
            // create a new screen object each time (to hold new data)
            Screen screen = new BrowserScreen(
                  _folder, data, _parentShell );

            // The screen is drawn before its data is set, and marked open last, so a later
            // isTabOpen check on the data sees the open tab.
            screen.drawScreen(); // build additional screen parts and labels

            // set the screen data object to the data object that was clicked
            // on in the tree
            screen.setData( data );
            // does the user data object get set?

            if ( screen.getData() instanceof XMLData ) {
               Guilog.out_println( "SelectContextMenu: is browse data" );
            }
            screen.setScreenOpen( true );

         } // end public void widgetSelected( SelectionEvent event)
      } ); // end addSelectionListener( new SelectionAdapter() {

      // separator
      new MenuItem( _menu, SWT.SEPARATOR ); // ------------------------

      // Refresh the selected tree node
      // supports Select Dir and Select Interface trees.
      refreshTree = new MenuItem( _menu, SWT.PUSH );
      refreshTree.setText( "Refresh Tree" );
      // Always enabled, whatever is selected; the action works on the first selected entry.
      refreshTree.setEnabled( true );

      // Runs on a launched thread and without taking the lock, so the UI stays responsive during
      // the refresh.
      refreshTree.addSelectionListener(
            new QueSingleSelectionInternal( _doLaunchThread, _doNotAcquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            // Refreshes from the first selected node, applies the dialog filter and works in the
            // select-interface temp directory; the second argument is passed as null.
            TreeContextMenu.refreshTree(
                  _parentShell,
                  null,
                  this.getSelectedList().get( 0 ),
                  _selectFilter,
                  Install.tempDirSelectIface.getPath() );

         } // end run()

      } ); // end refreshTree.addSelectionListener
      // end Refresh the selected tree node
      
      // Image for refresh tree menu item
      _refreshImage = new ImageResource(
            _display,
            Install.imagesDir.getPath() + File.separator
                  + "On-Off-Switch-001.png" );

      refreshTree.addDisposeListener( new ImageDisposeListener( _refreshImage ) );

      // separator
      new MenuItem( _menu, SWT.SEPARATOR ); // ------------------------

      // ---------------------------------------------------------------------
      // Send/Receive to/from z/OS items.
      //
      addSendReceiveItems( _parentShell, _menu, this, _doLaunchThread, _doNotAcquireLock );
      // end send/receive items ----------------------------------------------

      // ------
      MenuItem separator1a1 = new MenuItem( _menu, SWT.SEPARATOR );
      separator1a1.setEnabled( true );

      // Compare to
      comparePrg = new MenuItem( _menu, SWT.PUSH );
      comparePrg.setText( "Compare to" );
      comparePrg.setEnabled( false );
      // Single-selection action on a launched thread without the lock; compares the first selected
      // entry.
      comparePrg.addSelectionListener(
                                      new QueSingleSelectionInternal(
                                                                     _doLaunchThread,
                                                                     _doNotAcquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.compareProgram(
                  _parentShell, getSelectedList().get( 0 ), SelectContextMenu.this );

         } // end run()

      }
      );
      // end Compare to

      // separator
      MenuItem separator1a2 = new MenuItem( _menu, SWT.SEPARATOR );
      separator1a2.setEnabled( true );

      // Copy to
      copyFile = new MenuItem( _menu, SWT.PUSH );
      copyFile.setText( "Copy" );
      copyFile.setEnabled( false );
      // The no-argument constructor gives no thread and acquires the lock; the whole selection
      // list is passed, not just its first entry.
      copyFile.addSelectionListener( new QueSingleSelectionInternal() {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyFile( _parentShell, getSelectedList(), SelectContextMenu.this );
         }

      }
      );
      // end Copy to

      // separator
      MenuItem separator1ac = new MenuItem( _menu, SWT.SEPARATOR );
      separator1ac.setEnabled( true );

      // ----- Copy menu -----
      MenuItem copyButton = new MenuItem( _menu, SWT.CASCADE );
      copyButton.setText( "&Copy name" );

      final Menu copyMenu = new Menu( _parentShell, SWT.DROP_DOWN );
      copyButton.setMenu( copyMenu );

      // copy top level node name
      copyName = new MenuItem( copyMenu, SWT.PUSH );
      copyName.setText( "Copy Name" );
      copyName.setEnabled( true );
      // Copy actions run on the calling thread (no launch) and use the default lock switch, which
      // acquires the lock.
      copyName.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyFileName(
                                         _parentShell, getSelectedList().get( 0 ),
                                         SelectContextMenu.this );
         }
      } );
      // end copy top level node name

      // copy a node path
      copyPath = new MenuItem( copyMenu, SWT.PUSH );
      copyPath.setText( "Copy Node Path" );
      copyPath.setEnabled( true );
      copyPath.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyPathInTree(
                  _parentShell, getSelectedList().get( 0 ), SelectContextMenu.this );
         }
      } );
      // end copy a node path

      // copy full path
      copyFullPath = new MenuItem( copyMenu, SWT.PUSH );
      copyFullPath.setText( "Copy Full Path" );
      copyFullPath.setEnabled( true );
      copyFullPath.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyFullPath(
                  _parentShell, getSelectedList().get( 0 ), SelectContextMenu.this );
         }
      } );
      // end copy full path

      // copy remote path
      copyRemotePath = new MenuItem( copyMenu, SWT.PUSH );
      copyRemotePath.setText( "Copy Remote Path" );
      // Disabled until a selection with the remote flag set enables it.
      copyRemotePath.setEnabled( false );
      copyRemotePath.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyRemotePath(
                  _parentShell, getSelectedList().get( 0 ), SelectContextMenu.this );
         }
      } );
      // end copy remote path

      // Copy directory listing.
      copyFileList = new MenuItem( copyMenu, SWT.PUSH );
      copyFileList.setText( "Copy Directory List" );
      copyFileList.setEnabled( true );
      // Enabled by default; a file selection turns it off only in the constructor-time block
      // further down.
      copyFileList.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.copyFileList(
                  _parentShell, getSelectedList().get( 0 ), SelectContextMenu.this );
         }
      } );
      // end Copy directory listing

      // end copy name -------------------------------------------------

      // -----
      // separator
      MenuItem separator = new MenuItem( _menu, SWT.SEPARATOR );
      separator.setEnabled( true );
      // add the sort submenu
      _sortItems = new MenuSortItems();
      // Sort items launch a thread; they are enabled per selection by TreeContextMenu.enableSort.
      _sortItems.addSortMenuItems( _parentShell, _menu, this, _doLaunchThread );
      // separator
      MenuItem separator1 = new MenuItem( _menu, SWT.SEPARATOR );
      separator1.setEnabled( true );
      // end sort submenu

      // Properties
      property = new MenuItem( _menu, SWT.PUSH );
      property.setText( "Properties" );
      property.setEnabled( true );
      // Opens PropertiesDlg for the first selected entry, on a launched thread without the lock.
      property.addSelectionListener( new QueSingleSelectionInternal( _doLaunchThread, _doNotAcquireLock ) {

         @Override
         public void run( SelectionEvent event ) {
            int style = SWT.BORDER | SWT.CLOSE | SWT.TITLE;

            TreeData treeData1 = getSelectedList().get( 0 );
            String fullPath = treeData1.getFullPath();
            PropertiesDlg propDlg = new PropertiesDlg( _parentShell, treeData1, style );

            propDlg.open();

         } // end run()
      } );
      // End properties menu item

      MenuItem printNode2 = new MenuItem( _menu, SWT.PUSH );
      printNode2.setText( "Print Selected TreeData" );
      printNode2.setEnabled( true );
      // Uses _lockSwitch, which is _doNotAcquireLock, and no launched thread; PrintJob.run is
      // called directly, so printing happens on the thread that runs this listener.
      printNode2.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread, _lockSwitch ) {

         @Override
         public void run( SelectionEvent event ) {

            class PrintJob implements Runnable {
               @Override
               public void run() {
                  TreeData treeData1 = getSelectedList().get( 0 );
                  TreeNode<TreeData> trNode = treeData1.getTreeNode();
                  boolean useGuiLog = true;
                  // Logs at Logger.MAX_LOG_LEVEL to the GUI log.
                  Logger outLog = new Logger( useGuiLog, Logger.MAX_LOG_LEVEL, "Print Selected Data" );
                  // Prints the selected node's subtree, starting at depth 0.
                  Tree.printTreeNode( trNode, 0, outLog );
               }
            }

            PrintJob printJob = new PrintJob();

            printJob.run();

         } // end run()
      } );
      // End print selected TreeData menu item

      // set item enable or disable from first selected item from PC
      if ( (_selectedItem != null) && !_selectedItem.isDisposed() ) {
         _selectedData = (TreeData)_selectedItem.getData();
         File full_path = new File( _selectedData.getFullPath() );
         Guilog.out_println( " " );
         Guilog.out_println(
               "SelectContextMenu: !?? tree selection listener full path=" +
               full_path.toString() );

         // File.isDirectory is false for paths that do not exist, so those entries take the file
         // branch as well.
         if ( !(full_path.isDirectory()) ) {
            Guilog.out_println(
                  "SelectContextMenu: !?? tree selection listener is instanceof xmlData" );

            // The data is read as XMLData to get its remote and archive flags.
            XMLData xmlData = (XMLData)_selectedData;

            selectFullPath.setEnabled( true );
            browsePrg.setEnabled( true );
            submitJob.setEnabled( true );
            sendToZos.setEnabled( true );
            syncWithZos.setEnabled( true );
            copyFile.setEnabled( true );
            receiveFromZos.setEnabled( false );
            comparePrg.setEnabled( true );
            copyRemotePath.setEnabled( false );
            copyFileList.setEnabled( false );

            if ( xmlData.getRemoteFlag() ) {
               copyRemotePath.setEnabled( true );
            }

            // Runs after the enables, so an archived entry always ends with Submit, Send, Sync and
            // Receive disabled.
            if ( xmlData.getArchiveFlag() ) {

               disableArchive();
            }

         } // end if ( !(full_path.isDirectory()) )

         else {
            Guilog.out_println(
                  "SelectContextMenu: !?? tree selection listener is not instanceof xmlData, or is null" );

            selectFullPath.setEnabled( false );
            // Only the directory-selection dialog lets a directory be Selected.
            if ( _selectDlg instanceof SelectDirectoryDialog ) {
               selectFullPath.setEnabled( true );
            }
            browsePrg.setEnabled( false );
            copyFile.setEnabled( false );
            submitJob.setEnabled( false );
            sendToZos.setEnabled( false );
            syncWithZos.setEnabled( false );
            copyRemotePath.setEnabled( false );
            copyFileList.setEnabled( true );
            receiveFromZos.setEnabled( false );
            comparePrg.setEnabled( false );

            if ( _selectedData.getRemoteFlag() ) {
               copyRemotePath.setEnabled( true );
            }

            if ( _selectedData.getArchiveFlag() ) {

               disableArchive();
            }

         } // end else

      } // end set item enable or disable from first selected item

   } // end commonConstructor

   @Override
   public Tree<TreeData> getDataTree() {

      return _dataTree;
   }

   /**
    * Acts only on PrgSecData, read as InertTreeData. A directory is deleted recursively from disk;
    * for a non-directory no file is removed. In both cases the tree item is disposed. A null item
    * returns at once.
    */
   protected static void deleteProg( TreeItem item ) {
      Guilog.out_println(
            "SelectContextMenu: inside of ...run/MyTree.java/deleteProg(...)" );

      if ( item == null ) {
         return;
      }

      TreeData clickedTreeItem = (TreeData)item.getData();

      if ( clickedTreeItem instanceof PrgSecData ) {
         InertTreeData prog = (InertTreeData)clickedTreeItem;

         // delete the directory
         File FileToDelete = prog.getFile();
         if ( prog.isDirectory() ) {
            FileService.recursiveDeleteDirs( FileToDelete );
         } // if( prog.isDirectory() )

         item.dispose();

      } // end if( clickedTreeItem instanceof PrgSecData )

      // Entries that are not PrgSecData only produce a log line.
      if ( !(clickedTreeItem instanceof PrgSecData) ) {
         Guilog.out_println(
               "SelectContextMenu: %% clicked on PrgSecData object" );
      }

   } // end deleteProg()

   /**
    * Stores the item, even null or disposed, and then returns early in that case. The enabled
    * states set for the previous selection are then left unchanged.
    */
   @Override
   public void setSelectedItem( TreeItem tItem ) {

      _selectedItem = tItem;

      if ( (_selectedItem == null) || _selectedItem.isDisposed() ) {
         return;
      }

      _selectedData = (TreeData)_selectedItem.getData();

      File full_path = new File( _selectedData.getFullPath() );

      Guilog.out_println( "SelectContextMenu: !$$ tree selection listener full path=" +
                          full_path.toString() );

      // Sort items follow the new selection before the other enables are set.
      TreeContextMenu.enableSort( getSelectedData(), _sortItems );

      if ( !(full_path.isDirectory()) ) {
         Guilog.out_println(
               "SelectContextMenu: $$ tree selection listener is instanceof xmlData" );

         TreeData xmlData = _selectedData;

         // For a file, the remote flag decides Sync and Copy Remote Path. A local file gets both
         // disabled; a remote file gets both enabled.
         boolean remote_location = xmlData.getRemoteFlag();

         selectFullPath.setEnabled( true );
         browsePrg.setEnabled( true );
         copyFile.setEnabled( true );
         submitJob.setEnabled( true );
         sendToZos.setEnabled( true );
         syncWithZos.setEnabled( true );
         copyRemotePath.setEnabled( false );
         if ( !remote_location ) {
            syncWithZos.setEnabled( false );
         }
         else {

            if ( xmlData.getRemoteFlag() ) {
               copyRemotePath.setEnabled( true );
            }

         } // end else
         // Receive is offered only for directories; a file selection always turns it off.
         receiveFromZos.setEnabled( false );
         comparePrg.setEnabled( true );

         // Checked last so the archive flag overrides the transfer enables set above.
         if ( xmlData.getArchiveFlag() ) {

            disableArchive();
         }

      } // end if ( !(full_path.isDirectory()) )

      else {
         Guilog.out_println(
               "SelectContextMenu: $$ tree selection listener is not instanceof xmlData, or is null" );

         selectFullPath.setEnabled( false );
         if ( _selectDlg instanceof SelectDirectoryDialog ) {
            selectFullPath.setEnabled( true );
         }
         browsePrg.setEnabled( false );
         copyFile.setEnabled( false );
         submitJob.setEnabled( false );
         sendToZos.setEnabled( false );
         syncWithZos.setEnabled( false );
         // A directory enables Receive, unlike the constructor-time block, which leaves it
         // disabled.
         receiveFromZos.setEnabled( true );
         comparePrg.setEnabled( false );
         copyRemotePath.setEnabled( false );

         if ( _selectedData.getRemoteFlag() ) {
            copyRemotePath.setEnabled( true );
         }

         if ( _selectedData.getArchiveFlag() ) {

            disableArchive();
         }

      } // end else
   } // end setSelectedItem( TreeItem tItem )

   /**
    * Turns off only the four z/OS transfer items; Select, Browse, Copy and Compare keep their
    * current state.
    */
   public void disableArchive() {

      submitJob.setEnabled( false );
      sendToZos.setEnabled( false );
      syncWithZos.setEnabled( false );
      receiveFromZos.setEnabled( false );

   }

   public TreeItem getSelectedItem() {

      return _selectedItem;

   } // end getSelectedItem()

   /**
    * Returns the data cached by setSelectedItem; this is null until an item has been stored.
    */
   @Override
   public TreeData getSelectedData() {
      // return from the SelectContextMenu
      return _selectedData; // data value gotten from tree selection

   } // end getSelectedData()

   /**
    * Ignores the value; the selected data changes only through setSelectedItem.
    */
   @Override
   public void setSelectedData( TreeData value ) {
      // do nothing

   } // end setSelectedData()

   public Menu getMenu() {

      return _menu;

   } // end getMenu()

   /**
    * Opens a modal NewFileDialog with rename off. If the dialog returns a file, the result is
    * i_file when the user chose replace, and the new name otherwise. If the dialog returns null,
    * the result is null.
    */
   public String newFileTemplate( String i_path, String i_file, boolean i_replace ) {

      NewFileDialog newDialog = new NewFileDialog( _parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE, "Create new file" );
      boolean renameOn = false;
      File newname = newDialog.open( i_path, i_file, i_replace, renameOn );
      boolean create = newDialog.getCreate();
      boolean replace = newDialog.getReplace();
      boolean cancel = newDialog.getCancel();

      if ( newname != null ) {
         if ( replace ) return i_file.toString();
         else return newname.toString();
      } // end if ( newname != null )

      return null;

   } // end newFileTemplate()

   // any sibling files opened for edit?
   public boolean refactoredEditsExist( TreeItem selection ) {

      // Collects the selection's siblings, itself included: the parent item's children, or the
      // tree's top-level items when the selection has no parent item.
      selection.getParent();
      TreeItem parentItem = selection.getParentItem();
      TreeItem[] pitems = (parentItem == null) ? selection.getParent().getItems() : parentItem.getItems();

      // no children, nothing to check
      if ( pitems.length < 1 ) { return false; }

      String errMessage = "";

      // collect the names of all children that are opened for edit
      TreeItem tempItem = null;
      TreeData tempData = null;
      for ( int j = 0; j < pitems.length; j++ ) {

         tempItem = pitems[j];
         if ( (tempItem == null) || tempItem.isDisposed() ) {
            continue;
         }

         tempData = (TreeData)tempItem.getData();

         // is this file opened for edit?
         if ( tempData instanceof XMLData ) {
            if ( ((XMLData)tempData).getIsOpenForEdit() ) {
               errMessage += Install.inputfileName( tempData.getFullPath() ) + "\n";
            } // end if ( ((XMLData)tempData).getIsOpenForEdit() )

         } // end if ( tempData instanceof XMLData )

      } // end for for ( int j = 0; j < pitems.length; j++ )

      // If any sibling is open, all names are listed in one TroubleWidget message. For example,
      // two open siblings give two name lines after the warning, and the method returns true.
      if ( errMessage.length() > 0 ) {

         TroubleWidget.open(
               "TreeContextMenu: Program(s) are opened for edit. Close Editor first." + "\n\n" + errMessage );
         return true;

      } // end if ( errMessage.length() > 0 )

      return false;

   } // end refactoredEditsExist()

   /**
    * Cut state is not kept by this menu; setting it does nothing.
    */
   @Override
   public void setCutClipboard( boolean value ) {

      // do nothing
   }

   @Override
   public boolean getCutClipboard() {

      // Always reports true.
      return true;
   }

   public Clipboard getClipboard() {

      // Always returns null; the static _clipBoard is not exposed through this method.
      return null;
   }

   /**
    * Creates Submit and Sync as single-selection items and Send and Receive as multi-selection
    * items, all disabled. Only setSelectedItem, the constructor-time block or disableArchive
    * change their enabled state afterwards.
    */
   private void addSendReceiveItems( final Shell pShell,
                                    Menu theMenu,
                                    final ContextMenuIface contextMenu,
                                    boolean launchThread,
                                    int acquireLock ) {
      // Submit job menu item
      submitJob = new MenuItem( theMenu, SWT.PUSH );
      submitJob.setText( "Submit Job" );
      submitJob.setEnabled( false );
      submitJob.addSelectionListener( new QueSingleSelectionInternal( launchThread, acquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.submitJob(
                  pShell, getSelectedList().get( 0 ), contextMenu );
         } // run
      } );
      // end submit job menu item ---------------------------------------------

      // Send to ZOS menu item
      sendToZos = new MenuItem( theMenu, SWT.PUSH );
      sendToZos.setText( "Send to z/OS" );
      sendToZos.setEnabled( false );
      sendToZos.addSelectionListener( new QueMultiSelectionInternal( launchThread, acquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            // Passes every selected entry, so several members can be sent in one action.
            TreeContextMenu.sendToZos( pShell, getSelectedList(), contextMenu );

         } // run
      } );
      // end send to z/OS menu item -------------------------------------------

      // Receive from z/OS
      receiveFromZos = new MenuItem( theMenu, SWT.PUSH );
      receiveFromZos.setText( "Receive from z/OS" );
      receiveFromZos.setEnabled( false );
      receiveFromZos.addSelectionListener( new QueMultiSelectionInternal( launchThread, acquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.receiveFromZos( pShell, getSelectedList(), contextMenu );

         } // end run()
      } );
      // end receive from the z/OS location ---------------------------------------------

      // Sync with z/OS
      syncWithZos = new MenuItem( theMenu, SWT.PUSH );
      syncWithZos.setText( "Sync Directory with z/OS PDS" );
      syncWithZos.setEnabled( false );
      syncWithZos.addSelectionListener( new QueSingleSelectionInternal( launchThread, acquireLock ) {

         @Override
         public void run( SelectionEvent event ) {

            TreeContextMenu.syncDirWithZos( pShell, getSelectedList().get( 0 ), contextMenu );
         } // run
      } );

   } // end addSendReceiveItems()

   public void setRefreshDisabled() {

      // Uses syncExec so it can be called from a worker thread; the runnable runs on the UI
      // thread, and the caller waits until it finishes.
      _display.syncExec( new Runnable() {

         public void run() {

            // The menu may already be disposed, for example after the dialog closed, by the time
            // the runnable runs.
            if ( refreshTree.isDisposed() ) {
               return;
            } // end if ( refreshTree.isDisposed() )

            // Only the image changes; the item's enabled state is left as it is.
            refreshTree.setImage( _refreshImage.getResource() );

         } // end run()
      } );

   } // end setRefreshDisabled()

   public void setRefreshEnabled() {

      _display.syncExec( new Runnable() {

         public void run() {

            if ( refreshTree.isDisposed() ) {
               return;
            } // end if ( refreshTree.isDisposed() )

            // Removes the image; as above, the enabled state is untouched.
            refreshTree.setImage( null );

         } // end run()
      } );

   } // end setRefreshEnabled()

   /**
    * Listener base that binds the superclass to this dialog's shell, this menu and _selectJobLoop,
    * passing false as its fourth argument. The no-argument and one-argument forms default to no
    * launched thread and acquiring the lock.
    */
   abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract {

      // defaults the launch thread switch and lock switch
      public QueMultiSelectionInternal() {

         this( false, _doAcquireLock );
      }

      public QueMultiSelectionInternal( boolean launchThread ) {

         this( launchThread, _doAcquireLock );
      }

      public QueMultiSelectionInternal( boolean launchThread, int lockSwitch ) {

         super( _parentShell, SelectContextMenu.this, false, false, launchThread, lockSwitch, _selectJobLoop );
      }

      @Override
      public abstract void run( SelectionEvent sEvent );
   }

   /**
    * Same binding as QueMultiSelectionInternal but passes true as the fourth superclass argument.
    * Its run methods use only getSelectedList().get(0).
    */
   abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {

      // defaults the launch thread switch and lock switch
      public QueSingleSelectionInternal() {

         this( false, _doAcquireLock );
      }

      public QueSingleSelectionInternal( boolean launchThread ) {

         this( launchThread, _doAcquireLock );
      }

      public QueSingleSelectionInternal( boolean launchThread, int lockSwitch ) {

         super( _parentShell, SelectContextMenu.this, false, true, launchThread, lockSwitch, _selectJobLoop );
      }

      @Override
      public abstract void run( SelectionEvent sEvent );
   }
} // end public class SelectContextMenu extends ContextMenuIface
