/*
 * Maps a SearchResultData to the name and columns of a row in a tree, and copies the icon of the
 * matching main-tree item onto each row it creates.
 */
package panels;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import swtUtil.TreeDataMapper;

public class SearchResultDataMapper extends TreeDataMapper< SearchResultData > {

	@Override
	public String mapToNodeName( SearchResultData srd ) {
		if ( srd.nodePath.size() > 0 )
			return srd.nodePath.getLast();
		else
			return new String();
	}

	@Override
	public String[] mapToColumns( SearchResultData srd ) {

		String[] tt = new String[2];

		// An empty path gives placeholder text in the first column, whereas mapToNodeName returns
		// an empty string in the same case.
		if ( srd.nodePath.size() > 0 )
			tt[0] = srd.nodePath.getLast();
		else
			tt[0] = "nodePath.size()==0";

		// The second column is copied from column 1 of the data's item in the main tree, so that
		// item must exist when a row is mapped.
		tt[1] = srd.getMainTreeItem().getText( 1 );
		return tt;
	}

	@Override
	public TreeItem createItem(
		 TreeItem parentItem_,
		 SearchResultData parentData_,
		 SearchResultData data_,
		 int style_ ) {

		TreeItem treeItemX = super.createItem( parentItem_, parentData_, data_, style_ );

        Image imgX = data_.treeData.getTreeItem().getImage();

        // If the main item has no image, the new item keeps whatever image the base createItem
        // gave it.
        if ( imgX != null )
			 treeItemX.setImage( imgX );

		return treeItemX;
	}

	@Override
	public TreeItem createItem(
		 Tree parentTree_,
		 SearchResultData data_,
		 int style_ ) {

		TreeItem treeItemX = super.createItem( parentTree_, data_, style_ );

        Image imgX = data_.treeData.getTreeItem().getImage();

        if ( imgX != null )
			 treeItemX.setImage( imgX );

		return treeItemX;
	}
}
