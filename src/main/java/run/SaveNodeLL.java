/*
 * writeXml takes the first top-level item of an SWT tree and passes it to findPrgSecNode, which
 * searches its descendants depth-first and hands the data of each PrgSecData item to
 * showPrgSecNode. showPrgSecNode logs, for a node whose modify flag is set and whose key-value
 * list is not empty, every row whose first element matches a KeyData key ignoring case. All output
 * goes to Guilog.
 */
package run;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import keys.KeyData;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import treeData.PrgSecData;
import treeData.TreeData;

/**
 * Walks an SWT tree to locate PrgSecData nodes and reports their
 * modified key-value entries.
 */
public class SaveNodeLL {

	public static void writeXml (File nodeFile, org.eclipse.swt.widgets.Tree tree, int tabspace) {

		// With a tree, only item 0 is searched; SWT's getItem(0) throws IllegalArgumentException
		// when the tree has no items.
		if(tree != null) {
			//Level 1
			TreeItem eventItem = tree.getItem(0);
			Guilog.out_println("SaveNodeLL: Major eventItem="+eventItem);
			//Level 2  and find a PrgSecData leaf node below
			findPrgSecNode(eventItem);
			Guilog.out_println("SaveNodeLL: Major event exit");
		}
		else {
			
            if(tree == null) {
                Guilog.out_println("SaveNodeLL: no tree given, so exit");
                return;
            }
            int i = tree.getItemCount();
            Guilog.out_println("SaveNodeLL: number of opened nodes="+ i);
			
			TreeItem eventItem = tree.getItem(i-1);
			Guilog.out_println("SaveNodeLL: eventItem="+eventItem);
			TreeData eventData  = (TreeData) eventItem.getData();
	        Guilog.out_println("SaveNodeLL: eventData="+eventData);
	        Guilog.out_println("SaveNodeLL: number of directories opened="+ i);
	        
	        //Level 1
	        TreeItem eventItem1=null;
	        TreeItem eventItem2=null;
	        TreeItem eventItem3=null;
	        File xnodeFile = null;
	        
	        String treeItemTxt1="";
	        String treeItemTxt2="";
            String treeItemTxt3="";

            // only the last top level item is examined
            if(i>0) {
             i--;
             treeItemTxt1 =tree.getItem(i).getText();
             Guilog.out_println("....reference to firstLevelText in tree: "+treeItemTxt1);

	         eventItem1 = tree.getItem(i);
             //Level 2: search backwards for the PROPERTIES item
             int j = eventItem1.getItemCount();
             Guilog.out_println("SaveNodeLL:....number of subitems opened="+ j);
             while(j>0 && !treeItemTxt2.equals("PROPERTIES")) {
	          j--;
	          eventItem2 = eventItem1.getItem(j);
	          treeItemTxt2 = eventItem2.getText();
              Guilog.out_println("SaveNodeLL:    reference to secondLevelItem: <"+treeItemTxt2+">");

            }
          
            Guilog.out_println("SaveNodeLL:   tree major node= "+ treeItemTxt1);
            Guilog.out_println("SaveNodeLL:   tree sub   node= "+ treeItemTxt2);

            //Level 3: search backwards for the KEYVALUES item
            j = eventItem2.getItemCount();
            while(j>0 &&  !treeItemTxt3.equals("KEYVALUES")) {
 	          j--;
 	          eventItem3 = eventItem2.getItem(j);
 	          treeItemTxt3 = eventItem3.getText();
              Guilog.out_println("SaveNodeLL:    reference to thirdLevelItem: <"+treeItemTxt3+">");
 
             }
           	        
			Guilog.out_println("SaveNodeLL:   selected third LevelText= "+ treeItemTxt3);
			eventData  = (TreeData) eventItem3.getData();
			
			Guilog.out_println("SaveNodeLL::writeXml: testing1 PrgSecData");
            }

			if(eventData == null) {
				Guilog.out_println("SaveNodeLL::writeXml: There are no PrgSecDAta tabs, so exit");
				return;
			}

		    Guilog.out_println("SaveNodeLL::writeXml: testing2 PrgSecData");

		    showPrgSecNode(eventData);
		}
            
		
	}
	/**
	 * Builds a File from the node's full path for the log messages and acts only on PrgSecData;
	 * any other TreeData is just logged as such.
	 */
	public static void showPrgSecNode(TreeData eventData) {
        File xnodeFile = new File(eventData.getFullPath());
		boolean showPrgSecNode = eventData instanceof PrgSecData;

	    if (showPrgSecNode && xnodeFile != null) {
	    	Guilog.out_println("SaveNodeLL::writeXml: node is a PrgSecDdata"); 
	         
	        PrgSecData prgData = (PrgSecData) eventData;
	     
	        // go through the key values only if the modify flag is set
	        boolean modFlag = prgData.getModifyFlag();
			LinkedList<Vector> keyValueLL = prgData.getKeyValueLL();
			
			// Rows are examined only when the modify flag is set and the key-value list has at
			// least one row; otherwise the node is logged as empty or unchanged.
			if(!keyValueLL.isEmpty() && modFlag) {
		        Guilog.out_println("SaveNodeLL:   selected xnodeFile= "+ xnodeFile.toString());

		        ListIterator<Vector> keyValueLL_iter = keyValueLL.listIterator(0);
		    	while(keyValueLL_iter.hasNext()) {
		    		Guilog.out_println("SaveNodeLL::writeXml: iterating through linked list");
	        		Vector<String> v = keyValueLL_iter.next();
	        		
	        		// The key list is walked from its start for every row, so 3 rows against 4
	        		// keys make 12 comparisons.
	        		ListIterator<KeyData> keys_iter = prgData.getKeyDataLL().listIterator(0);
	        		Guilog.out_println("SaveNodeLL::writeXml: printing keyValueLL in prgsecscreen: "+prgData.getKeyValueLL().toString());

	        		while(keys_iter.hasNext()) {
				    	   	KeyData kd = keys_iter.next();
				    	   	// The first element of each row is compared ignoring case, so "Port"
				    	   	// matches a key "PORT"; a row with no elements makes elementAt throw
				    	   	// ArrayIndexOutOfBoundsException.
				    	   	if(kd.getKey().equalsIgnoreCase(v.elementAt(0))) {
				    		   Guilog.out_println("SaveNodeLL::writeXml: hit the key and about to draw row");
		            }  
			    
					}
		    	}
		    }
	       else {
	    	    Guilog.out_println("SaveNodeLL:  xnodeFile= "+ xnodeFile.toString()+" is empty or not changed");

	       }
	    }
	    else { 
	        Guilog.out_println("SaveNodeLL::writeXml: node is not a  PrgSecDdata");

	    }
    
	}

	/**
	 * Descends depth-first through the items present in the SWT tree; a PrgSecData item is
	 * reported and its own children are not searched, while any other item, including one with
	 * null data, is searched in turn.
	 */
	public static void findPrgSecNode(TreeItem pitem) {
		// recursively search the children for PrgSecData nodes
		 int child_count = pitem.getItemCount();

		 TreeItem litem=null;
		 TreeData ldata=null;
         Guilog.out_println("SaveNodeLL: Major locPrgSecNode eventItem="+pitem);
         Guilog.out_println("SaveNodeLL: Major locPrgSecNode childCount="+child_count);
	 
         for (int i=0; i<child_count; i++) {
		   litem = pitem.getItem(i);
				   
		   // Item data must be a TreeData or null; any other type makes this cast throw
		   // ClassCastException.
		   ldata = (TreeData) litem.getData();
		   if(ldata instanceof PrgSecData) {
	          Guilog.out_println("SaveNodeLL: Major locPrgSecNode lItem="+litem);
              showPrgSecNode(ldata);

		   }
		   else  {
		   findPrgSecNode(litem);
		   }
				
        }
	}
	
	
}
