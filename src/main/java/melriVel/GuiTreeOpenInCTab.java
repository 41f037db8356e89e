/*
 * Opens a selected folder as a browsable tree in a new tab of an SWT CTabFolder. open stores its
 * inputs in fields, runs the tab and screen creation on the display thread through
 * MainGui.display.syncExec, and builds the tree only if that job finished. Building first adds a
 * top node for the selected folder, then walks the child list depth first: directory entries
 * become folder nodes whose own children are walked in turn, and other entries become file nodes.
 * The fields carry state from open into the build methods, and building needs _screen, which
 * createGuiScreen sets. Creation failures are shown to the user through TroubleWidget.
 */
package melriVel;

import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.TroubleWidget;

import treeData.FolderData;
import treeData.TreeData;

/**
   create a new tab in the given CTabFolder showing the selected folder as a tree.
*/
public class GuiTreeOpenInCTab
{
    /**
     * Used as the prefix of every log line so ENTER and EXIT messages name the class and method.
     */
    private static final String _classStr = "GuiTreeOpenInCTab";

    /**
     * Parent shell for the TroubleWidget error popups raised while the tree is built.
     */
    private Shell _pShell;
    /**
     * Assigned in createGuiScreen, and only when the selected data has no screen once the old tab
     * is disposed; the build methods read its tree widgets and node factory.
     */
    private GuiTreeBrowserScreen _screen;
    /**
     * Passed to the GuiTreeBrowserScreen constructor when a new screen is made.
     */
    private String _tempWorkDir;
    private TreeData _selectedData;//root node
    /**
     * buildTree passes this list to buildTreeRecursive as the first level of children under the
     * root.
     */
    private ArrayList<TreeData> _fileDataList;//leaf nodes

    /**
     * Returns true only when the screen job ran to its end and buildTree succeeded; if the shell
     * or folder was disposed before the job ran, it returns false and nothing is built. The fields
     * are set first because both the job and buildTree read them.
     */
    public boolean open( final Shell parent, final CTabFolder folder, final TreeData selectedData,
            final ArrayList<TreeData> fileDataList, final String tempWorkDir )
    {
        final String prefixStr = _classStr+"::open:: ";
        Guilog.out_println( prefixStr+"ENTER" );
        boolean successFlag = false;

        //create CTab and GuiTreeBrowserScreen
        try
        {
            _pShell = parent;
            _selectedData =  selectedData;
            _fileDataList = fileDataList;
            _tempWorkDir = tempWorkDir;

            // A Runnable cannot return a value, so the job records success in a field; syncExec
            // blocks until run has finished, so open can read the field right after the call.
            class OpenJob implements Runnable
            {
                public boolean success = false;

                @Override
                public void run()
                {
                    //failsafe
                    if( parent.isDisposed() || folder.isDisposed() )
                    {
                        // Leaves success false, which makes open return false before any tree
                        // building.
                        return;
                    }
                    createGuiScreen( parent, folder, selectedData );
                    success = true;
                }
            }
            OpenJob openJob = new OpenJob();
            // SWT widgets must be created on the display thread; syncExec runs the job there and
            // waits for it to finish.
            MainGui.display.syncExec( openJob );

            if( !openJob.success )
            {
                return false;
            }
            // Reached only after a screen exists, since buildTree takes its tree and factory from
            // _screen.
            successFlag = buildTree();
        }
        finally
        {
            // Runs on every exit, including the early return false, so each ENTER has a matching
            // EXIT.
            Guilog.out_println( prefixStr+"EXIT" );
        }
        return successFlag;
    }

    /**
     * Replaces any tab already showing the selected data. Disposing the old tab item fires the
     * dispose listener if that tab was made here, which clears the data's screen, so the second
     * check sees null and builds a fresh screen.
     */
    private void createGuiScreen( final Shell parent, final CTabFolder folder, final TreeData selectedData )
    {
        final String prefixStr = _classStr+"::createGuiScreen:: ";
        Guilog.out_println( prefixStr+"ENTER" );

        //if ctab exists overwrite
        if( selectedData.getScreen() != null )
        {
            Guilog.out_println( prefixStr+"create browse guiTree screen=="+selectedData.getScreen() );
            CTabItem ctabItem = selectedData.getScreen().getTabItem();
            ctabItem.dispose();
            Guilog.out_println( prefixStr+"GuiTree CTabItem disposed.");
        }
        else
            Guilog.out_println( prefixStr+"create browse guiTree screen=="+null );

        //create browse screen if not created or was disposed.
        if( selectedData.getScreen() == null )
        {
            Guilog.out_println( prefixStr+"create browse tree" );

            // The screen is placed at origin 0,0, drawn, and then registered on the data with tab
            // status true, so later calls to selectedData.getScreen return this screen.
            _screen = new GuiTreeBrowserScreen( folder, selectedData, parent, _tempWorkDir );
            _screen.setScrolledCompositeOrigin( 0, 0 );
            _screen.drawScreen();
            selectedData.setScreen(  _screen );
            selectedData.setTabStatus( true );
            _screen.setData( selectedData );
            _screen.setScreenOpen( true );

            //set CTabItem text to something meaningful
            CTabItem ctabItem = _screen.getTabItem();
            // Prefixes the tab's existing text; for example a tab titled "docs" becomes "Open
            // Folder: docs".
            ctabItem.setText( "Open Folder: "+ctabItem.getText() );

            //set the dispose listener
            ctabItem.addDisposeListener( new DisposeListener()
            {
                @Override
                public void widgetDisposed( DisposeEvent ev )
                {
                    // Clearing the screen lets a later open make a new tab, and it is what lets
                    // the overwrite step at the top of this method fall through to creation.
                    selectedData.setScreen( null );
                }
            });
            Guilog.out_println( prefixStr+"browse tree, tabOpen="+selectedData.isTabOpen()+" "+selectedData.getFullPath() );
        }

        Guilog.out_println( prefixStr+"EXIT" );
    }

    /**
       build leaf nodes attach/expand tree
    */
    private boolean buildTree_old()
    {
        final String prefixStr = _classStr+"::buildTree:: ";
        Guilog.out_println( prefixStr+"ENTER" );

        // The data tree's data object is the TreeControl that owns the NodeFactory used to create
        // every node.
        TreeControl treeCtrl = (TreeControl)_screen.getDataTree().getData();
        NodeFactory creator = treeCtrl.getFactory();
        try
        {
            //create the parent folder(link, view, local). returns a ArrayList with are link, view nodes for all but the local node
            //and want to ignore any local links
            //also local node is horizontal link
            FolderData parentData=null;
            int listLength = _fileDataList.size();
            ArrayList<TreeData> treeDataList = new ArrayList<TreeData>( listLength );
            ArrayList<TreeData> linkDataList = new ArrayList<TreeData>( listLength );
            ArrayList<Object> objList = new ArrayList<Object>( listLength );
            // linkDataList and objList get one entry each, the selected data with a null object.
            linkDataList.add( _selectedData );
            objList.add( null );
            // A null parent makes the new node top level; created nodes are added to treeDataList,
            // so an empty list after the call means creation failed.
            creator.addDirLinksToTree_generic( _screen.getTree(), _screen.getDataTree(), null, linkDataList, objList, treeDataList );
            if( treeDataList.isEmpty() )
            {
                String msg = "Failed to create parent node of the tree.  See error log.";
                TroubleWidget.open( _pShell, "Failed to create parent node of the tree.  See error log." );
                return false;
            }
            else
            {
                parentData = (FolderData)treeDataList.get( 0 );
            }

            //create the child link folders under the parent node
            ArrayList<TreeData> treeDataList1 = new ArrayList<TreeData>( listLength );
            ArrayList<Object> objList1 = new ArrayList<Object>( listLength );
            objList1.add( null );
            for( TreeData elem : _fileDataList )
                Guilog.out_println( prefixStr+"elem="+elem.getFullPath() );
            creator.addFileLinksToTree_generic( _screen.getTree(), _screen.getDataTree(), parentData, _fileDataList, objList1, treeDataList1 );
            if( treeDataList1.isEmpty() )
            {
                String msg = "Failed to create child nodes of the tree.  See error log.";
                TroubleWidget.open( _pShell, msg );
                return false;
            }

            //expand tree

            //data to be expanded
            ArrayList<TreeData> childList = new ArrayList<TreeData>( 1 );
            childList.add( parentData );
            // Expands only the root node, so the file links under it are visible.
            NodeFactory.expandTree( childList );
        }
        catch( NodeLimitException ex )
        {
            String msg = "Failed to create root node of the tree: "+ex.getMessage();
            TroubleWidget.open( _pShell, msg );
            Guilog.out_println( prefixStr+msg );
            return false;
        }
        finally
        {
            Guilog.out_println( prefixStr+"EXIT" );
        }
        return true;
    }

    //recruse local tree and attached children to selected local tree
    private boolean buildTree()
    {
        final String prefixStr = _classStr+"::buildTree:: ";
        Guilog.out_println( prefixStr+"ENTER" );

        TreeControl treeCtrl = (TreeControl)_screen.getDataTree().getData();
        NodeFactory creator = treeCtrl.getFactory();
        try
        {
            //create the parent folder(link, view, local). returns a ArrayList with are link, view nodes for all but the local node
            //and want to ignore any local links
            //also local node is horizontal link
            //local tree and attached children to selected local tree
            FolderData parentData_link=null;
            int listLength = _fileDataList.size();
            ArrayList<TreeData> treeDataList = new ArrayList<TreeData>( listLength );
            ArrayList<TreeData> linkDataList = new ArrayList<TreeData>( listLength );
            ArrayList<Object> objList = new ArrayList<Object>( listLength );
            linkDataList.add( _selectedData );
            objList.add( null );
            //linkdata, will create a parent data, with the same name as the selected local node.
            //create a top most node, next parent to local nodes
            creator.addDirLinksToTree_generic( _screen.getTree(), _screen.getDataTree(), null, linkDataList, objList, treeDataList );
            if( treeDataList.isEmpty() )
            {
                String msg = "Failed to create parent node of the tree.  See error log.";
                TroubleWidget.open( _pShell, "Failed to create parent node of the tree.  See error log." );
                return false;
            }
            else
            {
                // The first created node becomes the parent for every first-level child.
                parentData_link = (FolderData)treeDataList.get( 0 );//repackage linkdata to folder for recursive use
            }

            //recurse the incoming local data from TreeData to parentData_link, a FolderData
            if( parentData_link != null )
                buildTreeRecursive( (FolderData)_selectedData, parentData_link, _fileDataList, creator );
        }
        catch( NodeLimitException ex )
        {
            String msg = "Failed to create root node of the tree: "+ex.getMessage();
            TroubleWidget.open( _pShell, msg );
            Guilog.out_println( prefixStr+msg );
            return false;
        }
        finally
        {
            Guilog.out_println( prefixStr+"EXIT" );
        }
        return true;
    }

    //attach the children in childList to parentData_link recursively
    private void buildTreeRecursive( final FolderData parentData, final FolderData parentData_link,
            final ArrayList<TreeData> childList, final NodeFactory creator )
    {
        final String prefixStr = _classStr+"::buildTreeRecursive:: ";
        //end condition
        if( childList==null )
            return;

        try
        {
            for( TreeData elemData : childList )
            {
                //create
                if( elemData.isDirectory() )
                {
                    // Each node is created through one-element lists, so an empty treeDataList
                    // means this entry failed.
                    int listLength = 1;
                    ArrayList<TreeData> linkDataList = new ArrayList<TreeData>( listLength );
                    ArrayList<Object> objList = new ArrayList<Object>( listLength );
                    ArrayList<TreeData> treeDataList = new ArrayList<TreeData>( listLength );
                    linkDataList.add( elemData );
                    objList.add( null );
                    creator.addDirLinksToTree_generic( _screen.getTree(), _screen.getDataTree(), parentData_link, linkDataList, objList, treeDataList );
                    if( treeDataList.isEmpty() )
                    {
                        String msg = "Failed to create parent node of the tree.  See error log.";
                        TroubleWidget.open( _pShell, "Failed to create parent node of the tree.  See error log." );
                        return;
                    }
                    // The node created for a directory is used as a FolderData, and it becomes the
                    // parent for that directory's children.
                    FolderData elemData_link = (FolderData)treeDataList.get( 0 );
                    if( elemData_link != null )
                        buildTreeRecursive( (FolderData)elemData, elemData_link, NodeFactory.getChildList( elemData ), creator );
                }
                else
                {
                    int listLength = 1;
                    ArrayList<TreeData> linkDataList = new ArrayList<TreeData>( listLength );
                    ArrayList<Object> objList = new ArrayList<Object>( listLength );
                    ArrayList<TreeData> treeDataList = new ArrayList<TreeData>( listLength );
                    linkDataList.add( elemData );
                    objList.add( null );
                    creator.addFileLinksToTree_generic( _screen.getTree(), _screen.getDataTree(), parentData_link,
                            linkDataList, objList, treeDataList );
                    if( treeDataList.isEmpty() )
                    {
                        String msg = "Failed to create child nodes of the tree.  See error log.";
                        TroubleWidget.open( _pShell, "Failed to create child nodes of the tree.  See error log." );
                        return;
                    }
                }
            }
        }
        catch( NodeLimitException ex )
        {
            String msg = "Failed to create root node of the tree: "+ex.getMessage();
            TroubleWidget.open( _pShell, msg );
            Guilog.out_println( prefixStr+msg );
            return;
        }
        finally
        {
            // Logged once for each recursion level that got past the null check.
            Guilog.out_println( prefixStr+"EXIT" );
        }
    }

    /**
     * Returns null until createGuiScreen has made a screen.
     */
    public GuiTreeBrowserScreen getBrowserScreen()
    {
        return _screen;
    }
}
