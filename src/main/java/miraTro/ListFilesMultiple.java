/*
 * Collects the direct entries of each given directory, files and subdirectories alike and without
 * recursion, into one list in argument order. The two array methods copy that list into File or
 * path strings. A missing path, or one that listFiles cannot list, adds nothing. A null array
 * argument throws.
 */
package miraTro;

import java.io.File;
import java.util.ArrayList;

public class ListFilesMultiple {
	//returns the files found in a list of directories
	public File[] getFileStringArray(String[] myDirs) {
		ArrayList<File> tempArray = getFileArrayList(myDirs);
		File[] returnArray  = new File[tempArray.size()];
		for (int k2 = 0; k2 < tempArray.size(); k2++) {
			returnArray[k2] = tempArray.get(k2);
		}
		return returnArray;
	}

	public String[] getStringArray(String[] myDirs) {
		ArrayList<File> tempArray = getFileArrayList(myDirs);
		String[] returnArray  = new String[tempArray.size()];
		for (int k2 = 0; k2 < tempArray.size(); k2++) {
			// toString gives the path built from the given directory string and the entry name.
			returnArray[k2] = tempArray.get(k2).toString();
		}
		return returnArray;
	} 
		
	public ArrayList<File> getFileArrayList(String[] myDirs) {
		ArrayList<File> tempArray = new ArrayList<File>(0);
		for (int k1 = 0; k1 < myDirs.length; k1++) {
			File rootDir = new File(myDirs[k1]);
			if (rootDir.exists()) { // in case there is not one
				File[] tempList = rootDir.listFiles();
				if (tempList == null) { // not a readable directory
					continue;
				}
				for (int i1 = 0; i1 < tempList.length; i1++) {
					tempArray.add(tempList[i1]);
				}
			}
		}
		return tempArray;
	}
}
