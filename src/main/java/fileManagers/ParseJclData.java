package fileManagers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.AssignFileType;
import run.Install;
import run.ParseEztString;

public class ParseJclData { 
private char lf = '\n';
private char cr = '\r';


public ParseJclData() {  }

	
public void loadAndParse(Shell shell, String inputFile, String inputPath, String outputPath)
{
	Guilog.out_println("\nloadAndParse entered\n");
	File refact_file = new File(outputPath.toString()+File.separator+inputFile);
	 Install.createPath(refact_file);
	BufferedStreamIo fileManager = new BufferedStreamIo();
	 String include = "++INCLUDE";
     String datafile = "DATA";
     String tempData = "";
     int filecount = 0;
     boolean extract = false;
     String jcltext[] = fileManager.loadFileStreamArray(shell, inputPath + File.separator + inputFile);
     ArrayList<String> parray; String arg1;
     ArrayList<String> sourceArray = new ArrayList<String>(0);    
	 ArrayList<Boolean> selectArray = new ArrayList<Boolean>(0);
	 
   for (int i=0; i<jcltext.length; i++)
  {  parray = ParseEztString.parseWords("@" + jcltext[i], ' ');
	 arg1 = parray.get(0);
	 extract = true;
	 // Lines starting with '/' go straight to the source; any other line opens a data block.
	 if (arg1.equals("@") || (arg1.charAt(1) != '/')) {
	 }
	// ... write  this line directly to source file 
	 else {  
		 sourceArray.add(jcltext[i]); 
	 	 selectArray.add(true);
	 	 extract = false;
	      } 
	 if (extract) {
		 // Blocks are numbered from 1 in four digits, so the third becomes DATA0003.
		 filecount += 1;      //... increment the name counter for DATA0001, DATA0002, etc.  
		 DecimalFormat myFormatter = new DecimalFormat("0000");
		 String tempNumber = myFormatter.format(filecount);
		 tempData = datafile + tempNumber;  
		 ArrayList<String> dataArray = new ArrayList<String>(0);
         ArrayList<Boolean> dataBoolean = new ArrayList<Boolean>(0);
         File tempPath = new File(outputPath + File.separator + tempData);
         Guilog.out_println("Extracting data file=" + tempPath.toString());
         //... write the data record  ////////
         dataArray.add(jcltext[i]); 
	 	 dataBoolean.add(true);  i+=1;
		 /////////
	 	while (extract && i<jcltext.length)  {
	 		     parray = ParseEztString.parseWords("@" + jcltext[i], ' ');
		 		 arg1 = parray.get(0);
		 		 // Padding keeps charAt(1) in range for a bare "@".
		 		 if (arg1.equals("@") ) arg1 = arg1 + " " ;
	 		  if (arg1.charAt(1) == '/') { //... line starting with '/' ends the data block
			 // Stepping back lets the outer loop's increment revisit the '/' line, so that line
			 // lands in the source.
			 extract = false; i=i-1;  //... write the trailing line on next input  
			 fileManager.writeArrayWithStream(shell, dataArray, dataBoolean, tempPath); 
	 		  }  //...end check on last record before deliminator
	 		  else {  //... or, just write data record  */
			  dataArray.add(jcltext[i]);
			  dataBoolean.add(true);
			  i+=1;
		          } //... end else condition  		
	 		 
	 	   }	
     	   Guilog.out_println("Writing at eof");
     	  extract = true;   
  /* ... write the data array to the data file ...*/
		if (extract ) {
		   fileManager.writeArrayWithStream(shell, dataArray, dataBoolean, tempPath); 
		   extract = false;
		      }  
		AssignFileType assignTest = new AssignFileType();
		// If the data is recognised as another type, the file is renamed and the include names the
		// new extension.
		File newPath = assignTest.open(shell, tempPath);
		if (newPath.toString().equals(tempPath.toString())) {} 
		else {
		 /* ... this data was recognised as another file type, so rename it with the new extension */
		 String type = Install.getExtension(newPath.toString());
		 tempData =  tempData + "." + type;  // now make data name with the new extension
		 tempPath.renameTo(newPath);		//now rename the file to .jcl or .clist, or ....     
		}
		// Each block is replaced in the source by one include line ending in CR LF.
		sourceArray.add(include + " " + tempData + cr + lf); 
      	selectArray.add(true);
		Guilog.out_println("Extracting exit"); 
		}		
	  }// end of for loop
      Guilog.out_println("Writing final JCL");
      fileManager.writeArrayWithStream(shell, sourceArray, selectArray, refact_file);
      Guilog.out_println("After Writing final JCL -  exit");
  
   }
};
