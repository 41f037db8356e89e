/*
 * Splits one packed input file into many output files under a new destination directory.
 * openParser reads the input byte by byte and cuts it into lines at each line feed. Every line
 * starting with MEMBER= begins a new member whose relative path follows the prefix, and the first
 * line must be the menu0.css member. Each member path is checked with isWithin, prepared with
 * make_dir and opened for writing, and the lines after it are copied into it. Data lines are held
 * back one line in save_line, so the last line of the input is written without a trailing line
 * feed. Failures are reported through Guilog, TroubleWidget or both and make openParser return
 * false, except a Throwable while reading, which is rethrown after the streams are closed.
 */
package ZalreFen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;

import miraTro.Guilog;

import run.ParseEztString;
import run.TroubleWidget;

// ************************************************************************************
// START CLASS ZalreFen_2
// ************************************************************************************
public class ZalreFen_2 
{
	/**
	 * Case-insensitive prefix that marks a member line; its seven characters are the length that
	 * openParser tests and skips.
	 */
	public static final String member = "MEMBER=";
	/**
	 * Member type compared with the last four characters of a member path; .gif members get no
	 * line feed written after their lines.
	 */
	public static final String giftyp = ".gif";

  /**
   * Reports whether target lies inside base after both are made absolute and normalized, so a
   * target whose .. segments climb out of base fails. Path.startsWith compares whole name
   * elements, so /out/ab is not inside /out/a. A string the platform cannot turn into a path gives
   * false instead of an exception.
   */
  private static boolean isWithin(String base, String target)
  {
    try
    {
      Path basePath = new File(base).toPath().toAbsolutePath().normalize();
      Path targetPath = new File(target).toPath().toAbsolutePath().normalize();
      return targetPath.startsWith(basePath);
    }
    catch (InvalidPathException e)
    {
      return false;
    }
  }


  // ************************************************************************************
  // START make_dir
  // ************************************************************************************
  public boolean make_dir(String path, String relpath)
  {                   
    // Creates under path every directory named in relpath, then an empty file named by its last
    // element. Either separator is made native and then blank, so ParseEztString.parseWords can
    // split the path; all tokens but the last become directories. Returns false on no tokens, a
    // step leaving path, or a failed create. For path out and relpath a/b/c.txt it makes out/a,
    // out/a/b and out/a/b/c.txt.
    int j = 0;     
    String temp="";
    String temp_path="";
    ArrayList<String> array = null;  
    String temp_relpath="";
   
    // GO REPLACE ALL \ OR / WITH FILE SEPARATOR
    relpath = relpath.replace('\\',File.separatorChar);
    relpath = relpath.replace('/',File.separatorChar);                  

    // CHECK IF FILENAME HAS MORE THAN ONE SEPARATOR SIDE BY SIDE, IF TRUE, REPLACE THE DOUBLE SEPARATOR WITH
    // SINGLE SEPARATOR
    relpath = relpath.replace(File.separator + File.separator, File.separator);
    	             	
    // REPLACE EACH SLASH WITH A BLANK FOR a DRILLHOME\LIST TYPE PATH
    if(File.separatorChar == '/')
      temp_relpath = relpath.replace('/', ' ');
    else
      temp_relpath = relpath.replace('\\', ' ');
    // CALL PARSEEZTSTRING
    array = ParseEztString.parseWords(temp_relpath, ' '); 
    // CHECK RC
    if(array==null)
    {
    	
      return false;
    }
    // CHECK SIZE OF ARRAY, THO, IT SHOULD NEVER BE ZERO
    if(array.size()==0)
    {
    	
      return false;
    }
    // NOW CREATE SUB DIRS
    temp_path=path;
    // The loop stops one short because the last token is the file name; each directory is checked
    // against path before mkdirs, so a .. token returns false before anything is created outside
    // path.
    for(j=0; j < (array.size()-1); j++)
    {
      // GET TOKEN
      temp = array.get(j);   
      temp_path = temp_path + File.separator + temp;
      if(!isWithin(path, temp_path))
      {
        return false;
      }
      File tempDir = new File(temp_path);
      if(!tempDir.exists())
        tempDir.mkdirs();	
    }
    // NOW CREATE ACTUAL FILE
    if(!isWithin(path, temp_path + File.separator + array.get((array.size()-1))))
    {
      return false;
    }
    File newfile = new File(temp_path + File.separator + array.get((array.size()-1)));
   
    // An existing file is left as it is; createNewFile runs only when the file is absent, and its
    // failure is logged, shown and turned into a false return.
    if (!newfile.exists())
    {
      try
      {
        newfile.createNewFile();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        Guilog.out_println( "RMEParser: error0 - problem creating " +newfile.toString());
        TroubleWidget.open( "RMEParser: error0 - problem creating " + newfile.toString());
        return false;
      }
    }   
	return true;
  }
  // ************************************************************************************
  // END make_dir
  // ************************************************************************************
  public boolean openParser(String args[]) throws IOException
  {
	  int cnt = 0;
	  int arglength, line_number = 0;
	  int value;                 
	  // Exactly two arguments are accepted, the input file and the destination directory; any
	  // other count, or help or ? in either place, shows the usage text and returns false.
	  arglength = args.length;
	  if (arglength < 2 || arglength > 2) {                      
		  parserHelp();
		  return false;
	  }                  

	if ((arglength == 2) && (args[0].equalsIgnoreCase("help") || args[0].equals("?") || args[1].equalsIgnoreCase("help") || args[1].equals("?")))
	{                       
		parserHelp();
		return false;
	}


	int type_sub=0; 
	int destination_path_length=0, line_length=0, save_line_length=0;
	String relpath="";
	String line="";
	String save_line="";
	String mem_type=""; 
	String full_filename="";
	// open becomes true once the first member file is opened; que_buff is cleared for a line feed
	// byte so that byte ends the line instead of being added to it.
	boolean open = false, que_buff=true;
	boolean write_byte = false;
	// save_line holds the previous line until the next line feed decides how it is written;
	// save_is_data is false when it came from a MEMBER= line, which is never copied out.
	boolean save_is_data = false;

	FileInputStream filein=null;    // FILENAME SUPPLIED ON COMMAND LINE
	FileOutputStream fileout=null; 
	int byte_count=0;


	// CHECK IF FILE SPECIFIED AS arg[0] EXISTS
	try
	{
        filein = new FileInputStream(args[0]);
	}
	catch(IOException e)
	{                 
		Guilog.out_println( "cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
		TroubleWidget.open( "cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
		return false;
	}                  

	// CHECK IF DESTINATION DIRECTORY ALREADY EXIST, IF IT DOES, WARN THE USER AND
	// TERMINATE THE PROGRAM
	destination_path_length = args[1].length();
	File directory = new File(args[1]);             
	// The destination must not exist yet, so a run never writes into an existing tree; otherwise
	// the input is closed and nothing is created.
	if(directory.exists())
	{
		Guilog.out_println( "WARNING: cannot create " + args[1] + " because it already exists!");
		Guilog.out_println( "ZalreFen terminated!");
		filein.close();
		return false;
	}
	directory.mkdirs();

	// NOW READ IN EACH LINE
	try
	{
		// Each byte from 0 to 255 is appended as a char of the same value and later written back
		// with write(int), which keeps the low eight bits, so bytes pass through unchanged. Only
		// byte 10 is consumed as a line end; a carriage return before it stays part of the line.
		while ((value = filein.read()) != -1) 
		{       
			byte_count++;  
			 que_buff=true;
			 
		      if(value==10)
		      {
		    	 que_buff=false;
		    	 boolean line_is_data = true;
		    	  line_length = line.length();    	  
		    	  line_number++;

		    	  // The first line is checked once, at its line feed, and must start with the 16
		    	  // characters member=menu0.css in any letter case.
		    	  if(line_number == 1)
		    	  {
		    		  // check header
		    		  boolean good_header = false;
		    		  if(line_length >= 16)
		    		  {
		    			  String temp = line.substring(0,16);
		    			  if(temp.equalsIgnoreCase("member=menu0.css"))
		    				  good_header = true;
		    		  }
		    		  if(!good_header)
		    		  {
		    	          String mess;
	    		    	  // REPORT ERROR, THEN CLOSE BOTH AND RETURN
	    		    	  mess = "ZalreFen: DRL file header record is missing.\n\n" +
				    		  "Parsing terminated.\n\n" +
				    		  "Potential problems:\n\n" +
				    		  "1. DRL document on z/OS is in EBCDIC format.   It must be downloaded from z/OS in text format.\n\n" +
				    		  "2. File was damaged or modified.\n\n" +
				    		  "3. File is of type .drl but it is not created by IMU Drill Down option.";
		    			  
		    			  TroubleWidget.open(mess);
		    	            if(filein!=null)
		    	                filein.close();
		    	              if(fileout!=null)
		    	                fileout.close();
		    	              return false;
		    		  }
		    	  }
		    	  
		    	  save_line_length = save_line.length();	 
		        // A line of at least seven characters starting with MEMBER= closes the current
		        // member and opens the next one.
		        if ( line_length > 6 && (line.substring(0,7).equalsIgnoreCase(member)) )
		        {    
		      	  // DUMP LAST LINE STORED TO DISK
		      	  if(save_is_data)
		      	  {
		      	    // The held-back line belongs to the member being closed, so it is written
		      	    // before that stream is closed, followed by a line feed unless the member is a
		      	    // .gif.
		      	    for (int j = 0; j < save_line_length; ++j) 
		      	    {                        
		      	    	  char ch = save_line.charAt(j);
		      	    	   value = ch;
		      	    	fileout.write(value);
		      	    }                                 
		      	    // NOW ADD LINEFEED IF NEEDED
		              if(mem_type.equalsIgnoreCase(giftyp))
		            	  value = 10;
		              else
		              {
		            	  value = 10;
		            	  fileout.write(value);
		              }
		            	  
		      	  }
		      	  // CLEAR SAVE LINE
		      	  save_line = "";
		      	  save_line_length = 0;
		      	  save_is_data = false;
		      	if(open)
		        {
		      		fileout.close();
		        }             	                         
		            // The path is the text after the prefix with carriage returns and line feeds
		            // blanked and outer blanks trimmed, so MEMBER=sub\a.css followed by carriage
		            // return and line feed gives sub\a.css.
		            relpath = line.substring(7);
		            relpath = relpath.replace('\r',' ');
		            relpath = relpath.replace('\n',' ');
		            relpath = relpath.trim();
		            // mem_type is the last four characters of the path, so pics/logo.gif gives
		            // .gif; a path shorter than four characters makes substring throw, which ends
		            // reading through the Throwable handler below.
		            type_sub = relpath.length();
		            type_sub = type_sub - 4;
		            mem_type = relpath.substring(type_sub);
		            // CREATE FILE
		            full_filename = args[1] + File.separator + relpath;    
		            // FOR LINUX ENVIRONMENT, SIMPLY REPLACE \ WITH /
		            full_filename=full_filename.replace("\\", File.separator);
		            full_filename=full_filename.replace("/", File.separator);
		            // The trimmed path is joined to the destination and checked before any
		            // directory is made, so a member such as ../x ends the whole run.
		            if(!isWithin(args[1], full_filename))
		            {
		              Guilog.out_println( "ZalreFen: " + relpath + " is outside of " + args[1]);
		              TroubleWidget.open( "ZalreFen: " + relpath + " is outside of " + args[1]);
		              if(filein!=null)
		                filein.close();
		              if(fileout!=null)
		                fileout.close();
		              return false;
		            }
		            // CREATE NEEDED DIRECTORIES & FILE
		            make_dir(args[1],relpath); 
		            new File(full_filename).getParentFile().mkdirs();
		       	    try
		            {
		              fileout = new FileOutputStream(full_filename);   // full pathname
		              open = true;     
		              // Clearing line and line_is_data makes the MEMBER= line become an empty,
		              // non-data save_line below, so it is never copied into a file.
		              line = "";
		              line_length = 0;
		              line_is_data = false;
		            }
		            catch(IOException e)
		            {
		              e.printStackTrace();
		              Guilog.out_println( "cannot open " + full_filename + " for writing!");
		              TroubleWidget.open( "ZalreFen: Cannot open " + full_filename + " for writing!");
		              if(filein!=null)
		                filein.close();
		              if(fileout!=null)
		                fileout.close();
		              return false;
		            }
		          }  //if line_length
		          // DUMP LAST STORED LINE
		          if(save_is_data)
		          {
		        	  
		      	    // A data line held from the previous line feed is written now, with a line
		      	    // feed unless the member is a .gif, and the current line then takes its place.
		      	    for (int j = 0; j < save_line_length; ++j) 
		      	    {               	    	 
		      	    	  char ch = save_line.charAt(j);
		      	    	   value = ch;
			        	   
		      	    	fileout.write(value);	   
		      	    }
		      	    // Need to add a line feed if it is not one of the bypass file types
		            if(!mem_type.equalsIgnoreCase(giftyp))
		            {
		            		value = 10;
		      	    	fileout.write(value);	   		            
		            }
		      	                          
		          }
		          save_line = line;
		          save_line_length = line_length;
		          save_is_data = line_is_data;
		          line="";
		          line_length = 0;
		      } //if 10
		      if(que_buff)
		      {
		    	  
		    	    char ch = (char)value;
		    	    line += ch;		    	   
		      }
		    
		  }
		
	}
	catch(Throwable e)
	{
		// DUMP LAST STORED LINE
        save_line_length = save_line.length();
        // On any failure while reading, the held-back line is written without a line feed and both
        // streams are closed before the Throwable is passed on.
        if(save_line_length > 0)
        {
      	  for (int j = 0; j < save_line_length; ++j) 
      	    {         	    	
      	    	  char ch = save_line.charAt(j);
      	    	   value = ch;
		      	    fileout.write(value);
      	    }
        }
        if(filein!=null)
          filein.close();
        if(fileout!=null)
          fileout.close();
        
        throw e;
	}
		
	// A last line with no line feed is still in line; join it to the stored line.
	if(line.length() > 0 && fileout != null && !line.regionMatches(true, 0, member, 0, 7))
	{
		// A stored data line gets its line feed before the unterminated last line is joined to it,
		// unless the member is a .gif. The fileout test skips input that never opened a member,
		// and a final MEMBER= line with no line feed is dropped.
		if(save_is_data && !mem_type.equalsIgnoreCase(giftyp))
			save_line += (char)10;
		save_line += line;
	}
	// DUMP LAST LINE STORED TO DISK
	save_line_length = save_line.length();
    // The final stored line is written with no trailing line feed, so input ending in abc and a
    // line feed leaves the last member ending in abc alone; this is why every line waits in
    // save_line.
    if(save_line_length > 0)
    {
  	  for (int j = 0; j < save_line_length; ++j) 
  	    {         	    	
  	    	  char ch = save_line.charAt(j);
  	    	   value = ch;
	      	    fileout.write(value);
  	    }
    }
	if(filein!=null)
      filein.close();
    if(fileout!=null)
      fileout.close();
    
    return true;
  }
  
  // ************************************************************************************
  // START parserHelp
  // ************************************************************************************       
  public void parserHelp()
  {
	  // Shows the usage text in a TroubleWidget window; both callers in openParser return false
	  // right after it.
	  TroubleWidget.open("ZalreFen HELP:\nTo run ZalreFen, two arguments are necessary.\nThe first argument is the source file, the second\nis the destination path where the newly created\nfiles will reside.\nFor example: ZalreFen c:\\drilldown\\rmurpt1.bin  c:\\drilldown\\temp");
  }               
  // ************************************************************************************
  // END parserHelp
  // ************************************************************************************
}
// ************************************************************************************
// END CLASS ZalreFen_2
// ************************************************************************************
