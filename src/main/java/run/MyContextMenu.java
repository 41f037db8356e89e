/*
 * Builds an SWT pop-up menu on a parent window and adds a menu entry labelled "New InertTreeData".
 * A static helper creates a workspace subdirectory for a new program.
 */
package run;

import java.io.File;

import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import treeData.InertTreeData;

public class MyContextMenu {

	   Menu menu;
	   protected MyContextMenu(Decorations parent,int style) {
	      menu = new Menu(parent, style);
	   }

	   protected void BasicMenu(Menu parent, int style, int index) {
	      MenuItem item0 =
	         new MenuItem(parent, style, index) ;
	      item0.setText("New InertTreeData");
	   }
	   
	   
	   protected static void createNewProgram(File workspace, String pname) {
		   String fullpath = null;
		   InertTreeData newProg = new InertTreeData(pname);
		   String path = workspace.getPath();
		   // The directory name is the string form of a new InertTreeData built from pname, not
		   // pname itself.
		   fullpath = path+ File.separator + newProg.toString();
		   File dir = new File(fullpath);
		   // An existing directory is left as it is, and the result of mkdir is not checked.
		   if(!dir.isDirectory()) {
			   dir.mkdir();
		   }
	   }
}
