/*
 * Concatenates two existing text files line by line into a new output file that must not already
 * exist, and reports problems through TroubleWidget dialogs and Guilog. All lines of the first
 * file are written before those of the second, and println ends each one with the platform line
 * separator. If anything fails after the output file has been opened, the method returns false and
 * the finally block deletes the partly written output.
 */
package fileManagers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.TroubleWidget;

/**
 * --- MergeTwoFiles ---- merges two files into a new output file
 * 
 */
public class MergeTwoFiles   {
  private static final String _classStr = "MergeTwoFiles";
  
 public MergeTwoFiles() { }
  
  public boolean open( File infile1, File infile2, File outfile ) {
	    String prefixStr = _classStr + "::open:: ";
	  
		 if ( !infile1.exists() ) {
			 TroubleWidget.open(_classStr + "copyFile - file " + infile1.toString() + " does not exist");
			 return false;
		 }
		 if ( !infile2.exists() ) {
			 TroubleWidget.open(_classStr + "copyFile - file " + infile2.toString() + " does not exist");
			 return false;
		 }
		 // Refusing an existing output means a merge never overwrites data, and the finally delete
		 // only ever removes a file this call created.
		 if ( outfile.exists() ) {
			 TroubleWidget.open(_classStr + "copyFile - file " + outfile.toString() + " exist, merge ignored." );
			 return false;
		 }
		 
		 
		   // Stays false until both copies and the error check succeed, so early returns from the
		   // inner catches also trigger deletion in finally.
		   boolean merged = false;
		   // Resources close in reverse order, readers first and output last; an IOException while
		   // opening or closing any of them goes to the outer catch.
		   try (FileOutputStream outStream = new FileOutputStream(outfile) ;
				 PrintWriter writer = new PrintWriter(outStream, true) ;
				 FileInputStream in1 = new FileInputStream(infile1) ;
				 InputStreamReader reader1 = new InputStreamReader(in1) ;
				 BufferedReader buffered1 = new BufferedReader(reader1) ;
				 FileInputStream in2 = new FileInputStream(infile2) ;
				 InputStreamReader reader2 = new InputStreamReader(in2) ;
				 BufferedReader buffered2 = new BufferedReader(reader2) )  {
		// read lines to file 1
			   		 String line = " ";
			   		 try {
			   			 while ((line = buffered1.readLine()) != null) {
			   				 writer.println(line);
			   			 }
			   			 }
			   	   		  catch (IOException e1) {
			   	   			 Guilog.err_println(_classStr + " - could not read lines of file " + infile1.toString());
			   	   			TroubleWidget.open(_classStr + " - could not read lines of file" + infile1.toString());
			   	   			return false;
			   	   			 }
			   		 
// read lines to file 2
			   		  		line = " ";
			   		  		try {
			   		  			while ((line = buffered2.readLine()) != null) {
			   		  				writer.println(line);
			   		  				}
			   		  			}
					   		  catch (IOException e1) {
					   			 Guilog.err_println(_classStr + " - could not read lines of file " + infile2.toString());
					   			TroubleWidget.open(_classStr + " - could not read lines of file" + infile2.toString());
					   			return false;
							   		  	}
			   		  		// PrintWriter swallows write IOExceptions, so checkError, which also
			   		  		// flushes, is the only sign that writing failed.
			   		  		if (writer.checkError()) {
			   		  			Guilog.err_println(_classStr + " - could not write merged file " + outfile.toString());
			   		  			TroubleWidget.open(_classStr + " - could not write merged file " + outfile.toString());
			   		  			return false;
			   		  		}
			   		  		merged = true;
	       	    	}
		   
		   
	        catch (IOException e) {
	        	String msg = prefixStr + "IOException on open / close: " + e.getMessage();
	        	Guilog.err_println(msg);
	        	Guilog.err_println(StackTrace.toString(e));
	        	TroubleWidget.open(msg);
	        	merged = false;
	         	return false;
	        }
	        finally {
	        	if ( !merged ) {
	        		outfile.delete();
	        	}
	        }
		   // Reached only when merged is true and the output was kept.
		   return true;
	  }
  }
