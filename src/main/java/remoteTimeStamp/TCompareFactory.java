/*
 * Builds the SWT tree items for a view that compares the local and remote timestamps of files,
 * with one factory per node. createNew makes a factory for one node and stores an optional pair of
 * date strings, local then remote. File items show three columns (name, local date, remote date)
 * and colour the date columns when the two differ. Folder items show only the name, honour a
 * stored SWT colour code, and open a tooltip on the first top-level item. getRefreshInfo builds
 * the column text for a refresh and updates the stored local date; guiRefreshLink writes that text
 * back and keeps any remote date already shown.
 */
package remoteTimeStamp;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Pair;
import miraTro.Tree;

import snippets.ToolTipHandler;

import treeData.FolderData;
import treeData.TreeData;
import treeData.XMLData;

public class TCompareFactory extends NodeFactory
{
	/**
	 * Prefix for every log line this class writes.
	 */
	private static final String _classStr = "TCompareFactory";
	
	/**
	 * Supplies columns 1 and 2 of a file item. Null means there is no remote date, so column 2 is
	 * left blank. getRefreshInfo overwrites first with the freshly formatted local date.
	 */
	private Pair<String, String> _datePair;  // pair( local date, remoteDate )
	
	/**
	 * createNew uses none of its receiver's node state, so an instance built here can still create
	 * fully configured factories.
	 */
	public TCompareFactory()
	{	
	}  // TCompareFactory()

	public TCompareFactory( org.eclipse.swt.widgets.Tree tree_, Tree<TreeData> dataTree_, File nodePath_, int level )
	{
		super(tree_, dataTree_, nodePath_, level );
	}

	public TCompareFactory( Tree<TreeData> dataTree_  )
	{
		super( dataTree_ );
	}  // TCompareFactory()
	
	
	/**
	 * obj must be a Pair or null; any other type fails the cast with ClassCastException. The
	 * element types are not checked at runtime.
	 */
	@Override
	public TCompareFactory createNew( Object obj, org.eclipse.swt.widgets.Tree tree_, Tree<TreeData> dataTree_, 
			                          File nodePath_, int level )
	{
		String prefixStr = _classStr + "::createNew:: ";
		
		getErrLog().println( prefixStr + "ENTER" );
		
		TCompareFactory theObj = new TCompareFactory( tree_, dataTree_, nodePath_, level );
		
		Pair<String, String> datePair = (Pair<String, String>) obj;
		theObj.setDatePair( datePair );
		if ( datePair == null )
			getErrLog().println( prefixStr +  "remoteDate == null"  );
		else
			getErrLog().println( prefixStr +  "remoteDate == " + theObj.getDatePair().toString() );
		
		getErrLog().println( prefixStr + "EXIT" );
		
		return theObj;
	}  // createNew()
	
	public void setDatePair( Pair<String, String> value )
	{
		_datePair = value;
	}  // setDatePair()
	
	public Pair<String, String> getDatePair()
	{
		return _datePair;
	}  // getDatePair()
	
	
	/**
	 * The overloads chain as (parent) to (parent, colour code, expanded) to (parent, Color,
	 * expanded) to the full form with findLoc set to true.
	 */
	@Override
	public TreeItem createDirItem (TreeData parentData )
	{  	
		TreeItem treeItem = createDirItem( parentData, getNodeFgColor(), false );
		
		return treeItem;
	}  // createDirItem()

	
	@Override
	public TreeItem createDirItem( TreeData parentData, boolean expanded )
	{
		TreeItem treeItem = createDirItem( parentData, getNodeFgColor(), expanded );
		
		return treeItem;	
	}  // createDirItem()
	
	
	@Override
	public TreeItem createDirItem( TreeData parentData, int swtColor, boolean expanded )
	{
		 Color fg = MainGui.display.getSystemColor( swtColor ); 
		 // The code is stored before the item is built, so the positive-code branch in the full
		 // overload applies this same colour.
		 getTreeData().setItemColor( swtColor );
		 
		 TreeItem treeItem = createDirItem( parentData, fg, expanded );
		 
		 return treeItem;
	}  // createDirItem()

	
	// create folder treeitem
	@Override
	public TreeItem createDirItem( TreeData parentData, Color foregroundColor, boolean expanded )
	{	
		return createDirItem(  parentData, foregroundColor, expanded, true );
	}
	

	/**
	 * With findLoc, findInsertLoc chooses the index among the siblings, and a negative result is
	 * treated as a duplicate and throws RuntimeException. Without findLoc, the item is appended
	 * last.
	 */
	@Override
	public TreeItem createDirItem( TreeData parentData, Color foregroundColor, boolean expanded, boolean findLoc )
	{
		String prefixStr = _classStr + "::createDirItem:: ";
		
		getOutLog().println( prefixStr + "ENTER" );
		
		File filePath = getNodePath();
		
	    TreeData treeData = getTreeData();
	    
	    int loc = 0;
	    TreeItem treeItem = null;
	    // The last segment of the node's path becomes the item text.
	    String nodeName = treeData.getPathInTreeNodes().getLast();
	    
	    if ( findLoc )
	    {
		    if ( parentData == null )
		    {	    	
				// With no parent, the item is created at the top level of the SWT tree.
				loc = findInsertLoc( (FolderData) parentData, getTreeData() );
				if ( loc >= 0 )
					treeItem = new TreeItem( getTree(), SWT.NONE, loc );
				else
				{
					String msg = prefixStr + "inserting duplicate found; duplicate =" + getTreeData().toStringDebug();
					throw new RuntimeException( msg );
				}
			}	
		    else
		    {
		    	loc = findInsertLoc( (FolderData) parentData, getTreeData() );
				if ( loc >= 0 )
					treeItem  = new TreeItem( parentData.getTreeItem(), SWT.NONE, loc );
				else
				{
					String msg = prefixStr + "inserting duplicate found; duplicate =" + getTreeData().toStringDebug();
					throw new RuntimeException( msg );
				}
		    }	    	
		}  // if
	    else
	    {
			if ( parentData == null )
				treeItem = new TreeItem( getTree(), SWT.NONE );
			else
				treeItem  = new TreeItem( parentData.getTreeItem(), SWT.NONE );    	
	    }  // else	 
	    
		// Links both ways, so code holding the widget can reach the node data and code holding the
		// data can reach the widget.
		treeData.setTreeItem( treeItem );
		
		treeData.setMainShell( getTree().getShell() );
		treeData.setTree( getTree() );
		treeItem.setData( treeData );
		
		// The factory keeps the item because the dispose listener reads it back through
		// getTreeItem.
		setTreeItem( treeItem ); 
		
		// set foreground color
		if ( getTreeData().getItemColor() < 0 && foregroundColor != null )
			treeItem.setForeground( foregroundColor );
		else
		if ( getTreeData().getItemColor() > 0 )
		{
			
			Color fg = MainGui.display.getSystemColor( getTreeData().getItemColor() ); 
			treeItem.setForeground(fg);
		}
		
		treeItem.setText( nodeName );
		
		getOutLog().println( prefixStr +"call treeItem.setExpanded(" + expanded + ")"  );
		treeItem.setExpanded( expanded );	
		// Mirrors the widget's expanded state in the data so both agree.
		getTreeData().setExpanded( expanded );
			    
		treeItem.setImage( getImage() );
	
		// On dispose, the item's data reference is cleared, so the dead widget no longer points at
		// the TreeData.
		treeItem.addDisposeListener( 
				new DisposeListener() 
				{
		                @Override
		                public void widgetDisposed(DisposeEvent e) 
		                {
		                	// when treeItem is disposed, clear the data it points to
		                	getTreeItem().setData(null);
		                }
				}
		);
			
		
		
		// The tooltip opens only for a level-0 node when the tree then has exactly one top-level
		// item, that is, the first one added.
		if (    getLevel() == 0 )  // first child of system tree item
		{
			int count = getTree().getItemCount();
			if ( count == 1 )   // first child of 1st level folders
			{
				// open tooltip on first child of base folder
				ToolTipHandler tipHandler = new ToolTipHandler( getTree().getShell(), getTree(), treeItem );
				
				tipHandler.toolTipOpen();	
			}
		}  // if
		
		
		
		
		getOutLog().println( prefixStr + "EXIT" );  
		
		return treeItem;
	}  // createDirItem()

	
	
	@Override
	public TreeItem createFileItem( TreeData parentData, boolean findLoc )
	{	
		String prefixStr = _classStr + "::createFileItem:: ";
		
		getOutLog().println( prefixStr + "ENTER" );
				
		// File items always need a parent folder; a null parent throws at once.
		if ( parentData == null )
		{
			throw new RuntimeException( prefixStr + "detected parentData == null; This is a bug; EXIT" );
		}
		
		TreeData treeData = getTreeData();
		File filePath = getNodePath();
	    
	    int loc = 0;
	    TreeItem treeItem = null;
	    String nodeName = treeData.getPathInTreeNodes().getLast();
		
	    if ( findLoc )
	    {
		    if ( parentData == null )
		    {	    	
				loc = findInsertLoc( (FolderData) parentData, getTreeData() );
				if ( loc >= 0 )
					treeItem = new TreeItem( getTree(), SWT.NONE, loc );
				else
				{
					String msg = prefixStr + "inserting duplicate found; duplicate =" + getTreeData().toStringDebug();
					throw new RuntimeException( msg );
				}
			}	
		    else
		    {
		    	loc = findInsertLoc( (FolderData) parentData, getTreeData() );
				if ( loc >= 0 )
					treeItem  = new TreeItem( parentData.getTreeItem(), SWT.NONE, loc );
				else
				{
					String msg = prefixStr + "inserting duplicate found; duplicate =" + getTreeData().toStringDebug();
					throw new RuntimeException( msg );
				}
		    }	    	
		}  // if
	    else
	    {
	    	// Without findLoc, the file is appended as the parent's last child.
	    	treeItem  = new TreeItem( parentData.getTreeItem(), SWT.NONE );
	    }  // else
	    
	    setTreeItem( treeItem ); 
	    
	    
		treeData.setTreeItem( treeItem );
		
		treeData.setMainShell( getTree().getShell() );
		treeData.setTree( getTree() );
		treeItem.setData( treeData );
		
		// The file's modification time is formatted as the local date, which is used only when
		// there is no date pair.
		long time_inmilliseconds = filePath.lastModified();
		TimeStampDateFormat tsdf = new TimeStampDateFormat();		
		String date = tsdf.formatLocalDate( time_inmilliseconds );
		
		if ( _datePair != null )
		{
		
			// Columns: 0 is the name, 1 the local date, 2 the remote date.
			treeItem.setText( new String[] { nodeName, _datePair.first, _datePair.second } );
		
		    // This is a plain string comparison. For the pair ("A","A") the colours stay as they
		    // are; for ("A","B") column 0 turns dark blue and columns 1 and 2 dark magenta.
		    if ( ! _datePair.first.equals( _datePair.second ) )   // highlight any discrepancies
			{
			    treeItem.setForeground(0, MainGui.display.getSystemColor(SWT.COLOR_DARK_BLUE));		// normal
			    treeItem.setForeground(1, MainGui.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));		// emphasize
			    treeItem.setForeground(2, MainGui.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));		// emphasize
			}
		}  // if
		else   // no remote date value, do not display
		{
			// With no remote date, column 2 is empty and column 1 is emphasised anyway.
			treeItem.setText( new String[] {nodeName, date, ""} );
			
			treeItem.setForeground(0, MainGui.display.getSystemColor(SWT.COLOR_DARK_BLUE));		// normal
		    treeItem.setForeground(1, MainGui.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));		// emphasize
		}
	    
		    
		treeItem.setImage( getImage() );
		
		treeItem.addDisposeListener( 
				new DisposeListener() 
				{
		                @Override
		                public void widgetDisposed(DisposeEvent e) 
		                {
		                	// when treeItem is disposed, clear the data it points to
		                	getTreeItem().setData(null);
		                }
				}
		);
		
		
		
		// A positive stored colour code recolours the whole item, replacing the per-column colours
		// set above.
		if ( getTreeData().getItemColor() > 0 )
		{
			Color fg = MainGui.display.getSystemColor( getTreeData().getItemColor() ); 
			treeItem.setForeground(fg);
		}
		
		
		
	    getOutLog().println( prefixStr + "EXIT" );  
	    
	    return treeItem;
	
	}  // createFileItem()
	
	
	/**
	 * Delegates to the inherited generic helper, passing a new, empty object list on every call.
	 */
	@Override
	public void addDirLinks( FolderData  parentData, ArrayList<TreeData> linkDataList, 
                             ArrayList<TreeData> treeDataList ) throws NodeLimitException  
	{
		ArrayList<Object> objList = new ArrayList<Object>();
		
		this.addDirLinksToTree_generic( getTree(), getDataTree(), parentData, linkDataList, objList, treeDataList );
	}  // addDirLinks()
	
	
	@Override
	public void addFileLinks( FolderData  parentData, ArrayList<TreeData> linkDataList, 
							  ArrayList<TreeData> treeDataList ) throws NodeLimitException  
	{		
		ArrayList<Object> objList = new ArrayList<Object>();
		
		this.addFileLinksToTree_generic( getTree(), getDataTree(), parentData, linkDataList, objList, treeDataList );	
	}  // addFileLinks()
	
	
	/**
	 * Returns [node name, local date formatted from the stored timestamp, remote date or ""]. The
	 * list starts with capacity 2 and grows to hold the third entry.
	 */
	@Override
	public ArrayList<String> getRefreshInfo( TreeData treeData )
	{
		String prefixStr = _classStr + "::getRefreshInfo:: ";
		getOutLog().println( prefixStr +  "ENTER" );
		
		TimeStampDateFormat tsdf = new TimeStampDateFormat();		
		String date = tsdf.formatLocalDate( treeData.getTimeStamp() );
	
		ArrayList<String> dateList = new ArrayList<String>( 2 );
		dateList.add( treeData.getPathInTreeNodes().getLast() );  // node name in tree
		dateList.add( date );
		
		if ( _datePair != null )
		{
			dateList.add( _datePair.second );
			// Mutates the stored pair in place, so later comparisons, and anything else holding
			// the same Pair reference, see the refreshed local date.
			_datePair.first = date;  // update for comparison later
		}	
		else
			dateList.add( "" );	
		
		getOutLog().println( prefixStr +  "EXIT" );
		
		return dateList;		
	}  // getRefreshInfo()
	
	
	/**
	 * linkInfo must hold at least three entries in getRefreshInfo's order, with index 1 the local
	 * date and index 2 the remote date.
	 */
	@Override
	public void guiRefreshLink( TreeData treeData, String[] linkInfo ) 
	{
		String prefixStr = _classStr + "::guiRefreshLinks:: ";
		getOutLog().println( prefixStr +  "ENTER" );
		getOutLog().println( prefixStr +  "fullPath=" + treeData.getFullPath() );
		
		TreeItem treeItem = treeData.getTreeItem();	

		// nothing to refresh when the tree item is missing or disposed
		if ( treeItem == null || treeItem.isDisposed() )  
			return;
		
		// Only XMLData nodes are rewritten; any other node type is only logged.
		if ( treeData instanceof XMLData )
		{
			getOutLog().println( prefixStr +  "instanceof XMLData" );
			
			// preserve an existing remote date when doing a re-scan of local directory
			String existingDate = treeItem.getText( 2 );
			// A rescan of the local side brings an empty remote column, so the date already shown
			// is kept. For example, an item showing "R" and linkInfo ["n","L",""] becomes
			// ["n","L","R"], which is then highlighted because "L" differs from "R".
			if ( existingDate.length() >  0 )  // there is remote date value, preserve it
			{
				linkInfo[2] = existingDate;
			}

			treeItem.setText( linkInfo );

			if ( ! linkInfo[1].equals( linkInfo[2] ) )   // highlight any discrepancies
			{
				treeItem.setForeground(0, MainGui.display.getSystemColor(SWT.COLOR_DARK_BLUE));		// normal
				treeItem.setForeground(1, MainGui.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));		// emphasize
				treeItem.setForeground(2, MainGui.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));		// emphasize
			}
		}  // if
		else
		{
			getOutLog().println( prefixStr +  "not instanceof anything" );
		}
		
		getOutLog().println( prefixStr +  "EXIT" );
	}  // guiRefreshLink()
	
	
}
