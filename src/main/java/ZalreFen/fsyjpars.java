/*
 * Splits a text file into many files under a new destination directory, one per MEMBER= line. main
 * reads the input line by line in the platform charset, checks each member path with isWithin,
 * prepares it with make_dir and opens a PrintWriter on it. Every following line is copied into
 * that writer with println until the next member line. Member paths are converted by to_native,
 * which matches the conversion inside make_dir. Problems are printed to standard output and end
 * the run with a RuntimeException.
 */
package ZalreFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public class fsyjpars {

  /**
   * Case-insensitive prefix of a member line; the member path starts right after its seven
   * characters.
   */
  public static final String member = "MEMBER=";

  /**
   * Compares the absolute, normalized forms of both paths element by element, so a target that
   * climbs out of base through .., or one that cannot be parsed as a path, gives false.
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

  // Converts separators the same way make_dir does: only the first kind met.
  private static String to_native(String relpath)
  {
    // On a system whose separator is /, a\b/c becomes a/b/c but a/b\c keeps its backslash; a path
    // with neither separator comes back unchanged.
    for(int j = 0; j < relpath.length(); ++j)
    {
      if(relpath.charAt(j) == '/')
        return relpath.replace('/', File.separatorChar);
      if(relpath.charAt(j) == '\\')
        return relpath.replace('\\', File.separatorChar);
    }
    return relpath;
  }

  private static void close_input(BufferedReader br)
  {
    // Errors from close are ignored, so closing the input never replaces the message or exception
    // that led here.
    try
    {
      br.close();
    }
    catch (IOException e)
    {
    }
  }
   
  // ************************************************************************************
  // START make_dir
  // ************************************************************************************
  public static void make_dir(String path, String relpath)
  {             
    // Creates the file path plus relpath, making the directories before its last separator first.
    // path must end with a separator, as main ensures, because the two strings are joined
    // directly. Each failure prints a message and throws a RuntimeException.
    int j = 0;     
    int relpath_length=0;        
    String new_relpath="";
    String full_path="";
    String semi_path="";                    

    relpath_length = relpath.length();               
    System.out.println(relpath_length);
    System.out.println(relpath);
    // Same conversion as to_native: the first separator found decides which kind is replaced.
    // Replacing one char by another keeps the length, so relpath_length stays valid.
    for(j = 0; j < relpath_length; ++j)
    {
      if(relpath.charAt(j) ==  '/')
      { 
        relpath = relpath.replace('/',File.separatorChar);
        break;      
      }
      if(relpath.charAt(j) ==  '\\')
      { 
        relpath = relpath.replace('\\',File.separatorChar);               
        break;      
      }
    }                  

    // NOW HAVE THE FULL PATH DIR & FILE,
    //  THEN FIND THE LAST SEPARATOR, TWO SCENARIOS CAN OCCUR
    //    1. IF THE FILENAME DOES NOT HAVE A SEPARATOR IN IT, J WILL END UP ZERO
    //    2. IF THE FILENAME HAS A SEPARATOR IN IT, J WILL NOT BE ZERO
    //     
    full_path =  path + relpath;
    if(!isWithin(path, full_path))
    {
      System.out.println("error: " + relpath + " is outside of " + path);
      throw new RuntimeException("An unrecoverable" +
              " error has occurred.");
    }

    // Scans back for the last separator and stops at index 1, so j ends at 0 when none is found
    // past the first character; for dir/a.txt j ends at 3. An empty relpath starts at -1 and makes
    // charAt throw.
    for(j = relpath_length-1; j != 0; --j)
    {
		if (relpath.charAt(j) == File.separatorChar)
			break;
			
    }	
    

    // No directory part: the file is created directly, or left alone with a printed warning if it
    // already exists.
    if(j == 0) //SCENARIO #1
    {                      
	    //IF FILE IS ALREADY THERE, NO MATTER
	    File newfile = new File(full_path);
    
    	if (!newfile.exists())
    	{
    		
    		try
    		{
    			newfile.createNewFile();
    		}
    		catch (IOException e)
    		{
    			System.out.println("error1: problem creating " + full_path);
                throw new RuntimeException("An unrecoverable" +
                        " error has occurred.");
    		}
    	}
    	else
    	{
    		System.out.println("warning: " + full_path + " already exists.");
    	}    	
    	    
    }
    else if(relpath.charAt(j) == File.separatorChar)
    {      
      //create subdirectories
      new_relpath = relpath.substring(0, j+1);
      // j points at the last separator, so the prefix keeps it: dir/sub/a.txt gives dir/sub/, and
      // those directories are made before the file. Here an existing file is kept without a
      // warning.
      semi_path = path + new_relpath;		
      File newdir = new File(semi_path);
      if(!newdir.exists())
        newdir.mkdirs(); 	
      
      //now create the file inside the subdirectories
      File newfile2 = new File(full_path);
      if(!newfile2.exists())
      {
				try
				{
					newfile2.createNewFile();
				}
				catch (IOException e)
        {
					System.out.println("error2: problem creating " + full_path);
	                throw new RuntimeException("An unrecoverable" +
	                        " error has occurred.");
        }
			
      }	  
	  
    }
  }
  // ************************************************************************************
  // END make_dir
  // ************************************************************************************

  // ************************************************************************************
  // START main
  // ************************************************************************************       
  public static void main(String args[])
  {
    int cnt = 0;
    int arglength;

    arglength = args.length;

    // Exactly two arguments, source and destination, are required; a wrong count, or help or ? in
    // either place, prints the usage and throws instead of returning.
    if(arglength < 2 || arglength > 2) 
    {                      
      System.out.println("*************************************************");
      System.out.println("fsyjpars HELP");
      System.out.println("To run fsyjpars, two arguments are necessary.");
      System.out.println("The first argument is the source file, the second");
      System.out.println("is the destination path where the newly created");
      System.out.println("files will reside.");
      System.out.println("For example: fsyjpars src dest");
      System.out.println("*************************************************");
      throw new RuntimeException("An unrecoverable" +
                                 " error has occurred.");
    }                  

    if ( (arglength == 2) && (args[0].equalsIgnoreCase("help") || 
         args[0].equals("?") || 
         args[1].equalsIgnoreCase("help") || 
         args[1].equals("?")) )
    {                       
      System.out.println("*************************************************");
      System.out.println("fsyjpars HELP");
      System.out.println("To run fsyjpars, two arguments are necessary.");
      System.out.println("The first argument is the source file, the second");
      System.out.println("is the destination path where the newly created");
      System.out.println("files will reside.");
      System.out.println("For example: fsyjpars src dest");
      System.out.println("*************************************************");
      throw new RuntimeException("An unrecoverable" +
                                 " error has occurred.");      
    }
              
    int destination_path_length=0, line_length=0;
    String relpath="";
    String line="";
    String full_filename="";
    PrintWriter pw=null;
    
    boolean open = false;
    BufferedReader br = null;


    // CHECK IF FILE SPECIFIED AS arg[0] EXISTS
    try
    {
      // The reader decodes with the platform default charset, and readLine drops each line
      // terminator, so output lines end with the platform separator that println adds.
      br = new BufferedReader(
             new InputStreamReader(
             new FileInputStream(args[0])));      
    }
    catch(IOException e)
    {                 
      System.out.println("cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
      throw new RuntimeException("An unrecoverable" +
                                 " error has occurred.");	  
    }                  

    // CHECK IF DESTINATION DIRECTORY ALREADY EXIST, IF IT DOES, WARN THE USER AND
    // TERMINATE THE PROGRAM
    destination_path_length = args[1].length();
    // A separator is appended when missing because member paths are joined to args[1] directly:
    // dest and a.txt give dest/a.txt on a / system.
    if(!(args[1].charAt(destination_path_length-1)==File.separatorChar))
      args[1] = args[1] + File.separator;
               
    File directory = new File(args[1]);             
    // An existing destination stops the run, so this run never writes into an existing directory.
    if(directory.exists())
    {
      System.out.println("WARNING: cannot create " + args[1] + " because it already exists!");
      System.out.println("fsyjpars terminated!");
      close_input(br);
      throw new RuntimeException("An unrecoverable" +
                                 " error has occurred.");      
    }
    directory.mkdirs();
    System.out.println(args[1] + " created!");

    // NOW READ IN EACH LINE
    try
    {     
      // The input must begin with a MEMBER= line. A data line before it stops the run.
      while ( (line=br.readLine()) != null) 
	  {       
	    line_length = line.length();
  
        // A MEMBER= line closes the current writer and opens the next; the writer uses autoflush,
        // so each println reaches the file at once.
        if (line_length > 6 && (line.substring(0,7).equalsIgnoreCase(member)) )
        {          
    	  if(open)
		    pw.close();       	                         
		  relpath = to_native(line.substring(7));
		  // relpath is used as written after MEMBER=, untrimmed and with separators converted as in
		  // make_dir, so trailing blanks become part of the file name.
		  if(!isWithin(args[1], args[1] + relpath))
		  {
		    System.out.println(relpath + " is outside of " + args[1]);
	        throw new RuntimeException("An unrecoverable" +
                                       " error has occurred.");
		  }
		  // make_dir creates the directories and an empty file, then the FileOutputStream below
		  // truncates it, so a member named twice keeps only its last lines.
		  make_dir(args[1],relpath); 
		  // CREATE FILE
		  full_filename = args[1] + relpath;    
		  try
		  {
        	pw = new PrintWriter(new FileOutputStream(full_filename), true);
		    open = true;
		  }
		  catch(IOException e)
		  {
		    System.out.println("cannot open " + full_filename + " for writing!");
	        throw new RuntimeException("An unrecoverable" +
                                       " error has occurred.");
		  }
		}  
		else if(!open)
		{
		  System.out.println("no " + member + " line before: " + line);
	      throw new RuntimeException("An unrecoverable" +
                                     " error has occurred.");
		}
		else if(line_length < 7)
		  pw.println(line);
		else if(!(line.substring(0,7).equalsIgnoreCase(member)) )
		{
		  // Member lines were handled above, so this prefix test always passes; lines of seven or
		  // more characters are copied and their length printed.
		  pw.println(line);
          System.out.println(line_length);
		}
      }
	}
	catch(IOException e)
	{
	  // A read failure becomes a RuntimeException; the finally block closes the input whether the
	  // loop ends normally or through any exception thrown inside it.
	  System.out.println("cannot read input file");
      throw new RuntimeException("An unrecoverable" +
                                 " error has occurred.");	  
	}
	finally
	{
	  close_input(br);
	}
	// The last member's writer is still open after the loop and is closed here.
	if(open)
	  pw.close();
	System.out.println("parsing is complete!");
  }
  // ************************************************************************************
  // END main
  // ************************************************************************************
   
}
