package fileManagers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.TroubleWidget;

/**
* <p>
* LongestCommonSubseqString.java
*<p>
* This class finds the longest common subsequence of two string arrays.
*
*/

public class LongestCommonSubseqString {
private static String _classStr = "LongestCommonSubseqString";

private static DecimalFormat cellFormatter = new DecimalFormat("000000");
private static DecimalFormat countFormatter = new DecimalFormat("000000");
private static DecimalFormat indexFormatter = new DecimalFormat("000000");

/**
* Longest Common Subsequence
* NOTE: 
* The LCS and path matrices can be far too large to hold at once.  Instead, 
* they are broken into pages of rows; each full page is saved to file and 
* loaded back again during the back trace.
*<p>
* Every element of both arrays that belongs to the common subsequence is set 
* to null.  The number of matched elements is returned.
*<p>
* Rule set for each cost matrix cell is:
* <br>	if Xi == Yi, c[i][j] = c[i - 1][j - 1] + 1 and p[i][j] = d meaning "diagonal."
*<br>	else if c[i - 1][j] >= c[i][j - 1], c[i][j] = c[i - 1][j] and p[i][j] = t meaning "top."
*<br>	otherwise, c[i][j] = c[i][j - 1] and p[i][j] = l meaning "left."
*<p>
*/

public static int find(ArrayList<String> newArray,ArrayList<String> oldArray,String tempPath) throws OutOfMemoryError {
	// An empty list on either side yields 0 and leaves both lists unchanged.
	if (newArray.size() == 0 || oldArray.size() == 0) return 0; 
	
	String mypath = Install.inputPathDrop(tempPath); 
	File lcmFile = new File(mypath + File.separator +"matrix"+ File.separator +"LCM");
	Install.createPath(lcmFile);
	
	File pathMatrixFile = new File(mypath + File.separator +"matrix"+ File.separator +"Path");
	Install.createPath(pathMatrixFile);
	
	// A page holds at most 1000 rows plus buffer row 0 and one spare row. For 1000 new and 5000
	// old elements, that is 1002 x 5001 ints (about 20 MB) plus the same count of chars.
	int pagerows = 1000; // row count per page
	if ( newArray.size() < pagerows ) pagerows = newArray.size(); // <n> baseArray rows
	int pageno = 0;
	int pagebase = 0;
	
	int yRows = pagerows + 1; // yRows w/ buffer row
	int yRowsMax = yRows + 1; // yRows maximum w/ spare row at page end
	int xCols = oldArray.size() + 1; // <n> xArray columns w/ buffer column
	int xColsMax = xCols;
	int LCS[][] = new int[yRowsMax][xCols]; // LCS matrix
	char matrixPath[][] = new char[yRowsMax][xCols]; // pointer matrix to rebuild path
	
	// Row 0 and column 0 hold zero cost and the '0' path mark. '0' is the mark that ends the back
	// trace.
	for( int i = 0; i < xCols; i++ ) LCS[0][i] = 0;
	for( int i = 0; i < xCols; i++ ) matrixPath[0][i] = '0';
		
	for( int i = 0; i < yRowsMax; i++ ) LCS[i][0] = 0;
	for( int i = 0; i < yRowsMax; i++ ) matrixPath[i][0] = '0';
	
	// build the lcs matrix cost- and path-matrix data
	int currentRow = 0; // matrix row within the current page
	int newIndex = 0; // 1-based index into newArray
	int oldIndex = 0; // 1-based index into oldArray
	for(newIndex = 1; newIndex <= newArray.size(); newIndex++) { 
		// With pagerows = 3, rows 1 to 3 fill the page. The 4th element writes the page out as
		// page 1 and restarts at row 1 with pagebase 3.
		if ( ++currentRow > pagerows ) { // page full
			pageno++;
			
			lcmFile = new File(mypath + File.separator +"matrix"+ File.separator +"LCM." +pageno); 
			Install.createPath(lcmFile);
			
			pathMatrixFile = new File(mypath + File.separator +"matrix"+ File.separator +"Path." +pageno);
			Install.createPath(pathMatrixFile);
			
			writeCompressedLCSMatrix(lcmFile, LCS, yRows, yRowsMax, xCols  );
			writePathMatrix(pathMatrixFile, matrixPath, yRows,xCols);
			
			// reinit LCS buffer page
			for( int col = 0; col < xCols; col++ ) LCS[0][col] = LCS[pagerows][col];
			for( int col = 0; col < xCols; col++ ) matrixPath[0][col] = '0';
			for( int row = 0; row < yRowsMax; row++ ) LCS[row][0] = 0;
			for( int row = 0; row < yRowsMax; row++ ) matrixPath[row][0] = '0';
			
			currentRow = 1; // first data row of the new page
			pagebase += pagerows;
		
		}
		
		// LCS columns are position 0 when array index are 1.length
		for(oldIndex = 1; oldIndex <= oldArray.size(); oldIndex++) {
			
			// check if new string is same as old string
			if( newArray.get(newIndex-1).equals( oldArray.get(oldIndex-1)) ) {
				LCS[currentRow][oldIndex] = LCS[currentRow-1][oldIndex-1] + 1;
				// path is diagonal
				matrixPath[currentRow][oldIndex] = 'd';
		
			} else { // original strings not the same (cost and path matrix)
				// set path and cost for matrix update
				LCS[currentRow][oldIndex] = Math.max(LCS[currentRow-1][oldIndex], LCS[currentRow][oldIndex-1]);
				// A tie between top and left is resolved as top, matching the ">=" rule in the
				// header.
				if ( LCS[currentRow][oldIndex] == LCS[currentRow-1][oldIndex] ) {
					matrixPath[currentRow][oldIndex] = 't'; // path is top
				}
				else {
					matrixPath[currentRow][oldIndex] = 'l'; // path is left
				}
			}
		}
	}
	
	// backtrace
	int matched = 0;
	int newidx = currentRow; // path matrix row
	int oldidx = xCols - 1; // path matrix column
	int xbase = newArray.size(); // newArray position
	
	// continue back trace on previous paged LCS and path matrices
	char xChar = matrixPath[newidx][oldidx];
	// The trace stops on the first '0' mark, which only row 0 or column 0 holds.
	while ( xChar != '0' ) {
		// When the trace reaches row 1 of a later page, the previous page is read back from its
		// files and the trace resumes in the spare row yRows, which the loaders fill with row 1 of
		// the page being left.
		if ( newidx == 1 && pageno != 0 ) {
			lcmFile = new File(mypath + File.separator +"matrix"+ File.separator +"LCM." +pageno); 
			pathMatrixFile = new File(mypath + File.separator +"matrix"+ File.separator +"Path." + pageno);
			
			// read in lcmFile matrix page from a compressed set of line entries
			LCS = loadCompressedLCSMatrix(lcmFile, LCS, yRows, yRowsMax, xCols );
			
			// read in pathMatrixFile matrix page
			matrixPath = loadPathMatrix(pathMatrixFile, matrixPath, yRows, yRowsMax,xCols);
			if ( LCS == null || matrixPath == null ) return matched; // page could not be read back
			
			newidx = yRows; // set row index back to max value
			// Page files are numbered from 1, so pageno 0 means the trace is on the first page of
			// rows.
			pageno--; // decrement LCM & Path page number
			
		} // else continue with existing LCM & Path matrix
		
		// follow the path of trace back on the current page
		if ( matrixPath[newidx][oldidx] == 'd' ) {
			newidx--;
			// xbase counts down from newArray.size(). After the decrement it is the 0-based list
			// index of the matched row.
			xbase--;
			newArray.set((xbase), null);
			
			// A match at column 3 clears oldArray index 2.
			oldidx--; // column index is one ahead of the array index
			oldArray.set((oldidx), null);
			matched++;
			
		} else if ( matrixPath[newidx][oldidx] == 'l' ) {
			oldidx--;
			
		} else if ( matrixPath[newidx][oldidx] == 't' ) {
			xbase--;
			newidx--;
		}
	
		xChar = matrixPath[newidx][oldidx];
	}
	
	return matched;
}

/**
* writeCompressedLCSMatrix
*/
public static void writeCompressedLCSMatrix(File lcmBase, int[][] LCS, int yRows, int yRowsMax,int xCols) {
	String prefixStr = _classStr + "::writeCompressedLCSMatrix:: ";
	
	File LCMFile = new File(lcmBase.toString() + ".txt");
	
	try (FileOutputStream fos = new FileOutputStream(LCMFile);
		PrintWriter pw = new PrintWriter(fos,true); ) {
	
		compressLCSMatrix(pw , LCS, yRows, yRowsMax, xCols );
			
	} catch (IOException ex) {
		Guilog.err_println(_classStr + ".writeLCSMatrix - can't open "  + LCMFile.toString()
		+ ','  + " message=" + ex.getMessage());
		Guilog.err_println(StackTrace.toString(ex));
		TroubleWidget.open(_classStr + ".writeLCSMatrix - can't open "  + LCMFile.toString()
		+ '\n'  + " message=" + ex.getMessage());
	}
}

/**
* traceLCSMatrix
*/
public static void traceLCSMatrix(int LCS[][], int yRows, int yRowsMax,int xCols) {
	String onerow = "";
	String lineStr;
	
	String[] mrow = new String[xCols-1]; // reusable row array
	// Only rows 1 to yRows-1 and columns from 1 are printed. Buffer row 0 and column 0 are left
	// out.
	for ( int i = 1; i < yRows; i++ )  { // each row
		for ( int j = 1; j < xCols; j++ )  { // value of each column in row
			lineStr = cellFormatter.format(LCS[i][j]); 
			mrow[(j-1)] = lineStr;
		}
		Guilog.out_println(countFormatter.format(i) + " " + Arrays.toString(mrow)); 
	} // rows
	
	// This reuses mrow to build a header of column numbers that lines up with the six-digit cells.
	for ( int j = 1; j < xCols; j++ )  { // column index header
		lineStr = cellFormatter.format(j);
		mrow[j-1] = lineStr;
	}
	onerow = Arrays.toString(mrow);
	onerow = onerow.replace('[',' ');
	onerow = onerow.replace(']',' ');
	onerow = onerow.replace(',',' ');
	
	String dashrow = "";
	while ( dashrow.length() < onerow.length() ) dashrow += "-";
	
	Guilog.out_println("   " + dashrow); 
	Guilog.out_println("   " + onerow); // column index header
	Guilog.out_println(" ");
	
	return; 
}

/**
* compressLCSMatrix
*/
public static void compressLCSMatrix(PrintWriter pw, int[][] LCS,int yRows,int yRowsMax,int xCols) {
	// write out to file compressed by rows and columns
	// string will expand on read back loading array
	
	int y = 0;
	int x = 0;
	boolean loopend = false;
	int Yi = 1;
	int Xi = 1;
	// Both run lengths count the starting cell, so 1 means no equal neighbour.
	int xCount = 1; // run length of equal values to the right of Xi
	int yCount = 1; // run length of equal values below Yi
	
	// The scan walks each row from cell (1,1), stepping right past each rightward run. It stops
	// after the last row has been written.
	while ( loopend == false ) {
		// scan down column Xi from Yi
		if ( Xi < xCols ) {
			y = Yi;
			// Rows are compared only up to yRows-1, so runs never reach the spare row.
			while ( y < (yRows-1) && LCS[y][Xi] == LCS[y+1][Xi] ) {
				y++;
				yCount++;
			}	
		}
		
		// scan right along row Yi from Xi
		if ( Yi < yRows ) {
			x = Xi;
			while ( x < (xCols-1) && LCS[Yi][x] == LCS[Yi][x+1] ) {
				x++;
				xCount++;
			}	
		}
		
		// write out the cell with its run lengths
		if ( Yi < yRows && Xi < xCols ) {
			// Each field is six digits wide because loadCompressedLCSMatrix reads the line back at
			// fixed offsets.
			pw.println("X"+indexFormatter.format(Xi) + " " + "Y"+indexFormatter.format(Yi) + " "+ indexFormatter.format(LCS[Yi][Xi]) + 
					" "+"yR" + countFormatter.format(yCount) + " "+ "xR" + countFormatter.format(xCount) );
		
		}
		
		// The column advances past the rightward run, and the row advances at the row end.
		Xi += xCount;
		if ( Xi >= xCols ) { Xi = 1; Yi++; }
		
		// stop when every row has been written
		loopend = ( Yi >= yRows );
		xCount = 1;
		yCount = 1;
		
	}
	return;
}

/**
* loadCompressedLCSMatrix
*/
public static int[][] loadCompressedLCSMatrix(File lcsBase, int[][] LCS, int yRows, int yRowsMax, int xCols) {
	String prefixStr = _classStr + "::loadCompressedLCSMatrix:: ";
	
	File LCMFile = new File(lcsBase.toString() + ".txt");
	String ln = null;
	
	try ( 	FileInputStream fis = new FileInputStream(LCMFile);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr); ) {	
		// each line holds Xi, Yi, the LCS value and the y and x run counts
		
		// keep row 1 in the spare last row
		for( int pass = 1; pass < 2; pass++ ) {
			// Row 1 is kept in the spare last row, index yRows, before the page rows are
			// overwritten, so the back trace can carry on from it.
			LCS[(yRowsMax-1)] = LCS[pass].clone();
		}
		
		// read subsections from the lcsDataFile
		int i = 0;
		int j = 0;
		int k = 0;
		int Xi = 0;
		int Yi = 0;
		int lcmval = 0;
		int yCount = 0;
		int xCount = 0;
		
        try {
            while ( (ln = br.readLine() ) != null ) {
            	if ( ln == null ) break;
            		
            	if ( ln != null ) {
            	
            	// The substring offsets match the fixed layout "X###### Y###### ###### yR######
            	// xR######" written by compressLCSMatrix. A value above 999999 widens its field
            	// and shifts every later offset.
            	Xi = Integer.valueOf(ln.substring(1, 7));
            	Yi = Integer.valueOf(ln.substring(9, 15));
            	lcmval = Integer.valueOf(ln.substring(16, 22));
            	yCount = Integer.valueOf(ln.substring(25, 31));
            	xCount = Integer.valueOf(ln.substring(34, 40));
	        	
            	// fill along row Yi, then down column Xi
            	for ( i=Xi; i<Xi+xCount; i++ )  {
            		LCS[Yi][i]=lcmval; // Y[rows][columns]
            	}
            	for ( j=Yi; j<Yi+yCount; j++ )  	{
            		LCS[j][Xi]=lcmval; // Y[rows][columns]
            	}
            }
            } // EOF
        } catch (IOException ex) {
        	String msg = ex.getMessage();
            Guilog.err_println(_classStr + ":loadLCSMatrix - could not read lines of file "  + msg );
            Guilog.err_println(StackTrace.toString(ex));
        	TroubleWidget.open(_classStr + ":loadLCSMatrix - could not read lines of file "  + msg );
        	// After reporting the failure, null is returned in place of the matrix.
        	return null;
        }
		
	} catch (IOException ex) { 
		String msg = prefixStr + "IOException: " + ex.getMessage();
		Guilog.err_println(msg);
		Guilog.err_println(StackTrace.toString(ex));
		TroubleWidget.open(msg);
		return null;
	} finally {
		// The page file is deleted whether or not the load succeeds.
		LCMFile.delete();
	}
	return LCS;
	
}

/**
* writePathMatrix
*/
public static void writePathMatrix(File copyTo, char[][] matrixPath, int yRows,int xCols) {
	try (FileOutputStream fos = new FileOutputStream(copyTo);
		PrintWriter pw = new PrintWriter(fos,true); ) {

		String onerow = "";
		
		// Rows 0 to yRows-1 are written one line each, xCols characters per line, in the row order
		// loadPathMatrix reads them back.
		for ( int i = 0; i < yRows; i++ )  { // each row
			onerow = new String(matrixPath[i]);
			pw.println(onerow);
		} // rows
		 
	} catch (IOException ex) {
		Guilog.err_println(_classStr + ".writePathMatrix - can't open "  + copyTo.toString()
		+ ','  + " message=" + ex.getMessage());
		Guilog.err_println(StackTrace.toString(ex));
		TroubleWidget.open(_classStr + ".writePathMatrix - can't open "  + copyTo.toString()
		+ '\n'  + " message=" + ex.getMessage());
	}
	
	return;
	
}


/**
* loadPathMatrix
*/
public static char[][] loadPathMatrix(File matrixFile, char[][] matrixPath, int yRows, int yRowsMax,int xCols) {
	String prefixStr = _classStr + "::loadPathMatrix:: ";
	String ln = null;

	
	try (FileInputStream fis = new FileInputStream(matrixFile);
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr); ) {	
		// each line holds one row of the path matrix

		// keep row 1 in the spare last row
		for( int pass = 1; pass < 2; pass++ ) {		
			matrixPath[(yRowsMax-1)] = matrixPath[pass];
		}
		
		int row = 0;
		int j = 0;
        try {
            while ( (ln = br.readLine() ) != null ) {
            	if ( ln == null ) break;
            	else {
		        	// Each line replaces the row array outright, so the row saved in the spare
		        	// slot keeps its earlier contents.
		        	matrixPath[row] = ln.toCharArray();
		        	row++;
            	}
            }
        } catch (IOException ex) {
        	String msg = ex.getMessage();
            Guilog.err_println(_classStr + ":loadLCSMatrix - could not read lines of file "  + msg );
            Guilog.err_println(StackTrace.toString(ex));
        	TroubleWidget.open(_classStr + ":loadLCSMatrix - could not read lines of file "  + msg );
        	return null;
        }
		
	} catch (IOException ex) {
		String msg = prefixStr + "Open / Close IOException: " + ex.getMessage();
		Guilog.err_println(msg);
		Guilog.err_println(StackTrace.toString(ex));
		TroubleWidget.open(msg);
		return null;
	} finally {
		// The page file is deleted whether or not the load succeeds.
		matrixFile.delete();
	}

	
	return matrixPath;
	 
}

}
