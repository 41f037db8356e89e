package PrineNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import miraTro.Guilog;

import run.ParseEztString;
import run.TroubleWidget;

/**
 * Name: PrineNor_2
 * Description: Parses a mvsfile into a multiple of subfiles.
 *
 *   Format of input source file:
 *
 *     member=r001/r01/action_plan.htm
 *     <<ACTUAL DATA>>...
 *     <<ACTUAL DATA>>...
 *     member=r001/r01/TESTIT.GIF
 *     <<ACTUAL DATA>>...
 *     <<ACTUAL DATA>>...
 *           .
 *           .
 *           .
 *
 * Input: (args)
 *   arg0: source filename
 *   arg1: destination path where subfolders/directories will reside.
 *         a trailing slash is not necessary.
 *
 * Output:
 *  returns true for success, false for failure
 */
public class PrineNor_2 {

  /**
   * Compared case-insensitively with the first seven characters of each line; its length of 7 is
   * why the tag test uses substring(0,7) and the path starts at substring(7).
   */
  public static final String member = "MEMBER=";
  public static final String giftyp = ".gif";



  /**
   * Creates the folders for every element of relpath but the last under path, then an empty file
   * named by the last element. Returns false when relpath yields no elements, resolves outside
   * path, or the file cannot be created.
   */
  public boolean make_dir(String path, String relpath) {
     int pos = 0;
     int j = 0;
     File newfile = null;                // Used for createNewFile.
     String temp = "";
     String tempPath = "";
     String temp_relpath = "";

     tempPath = path;
     pos = relpath.length();

    /*************************************************************************
     ** Replace both slash kinds with the platform separator, then collapse **
     ** doubled separators into one.                                        **
     *************************************************************************
     */
     relpath = relpath.replace('\\',File.separatorChar);
     relpath = relpath.replace('/',File.separatorChar);
     // Separators are already unified above, so one pass collapses pairs such as "r01//a.htm" into
     // "r01/a.htm" before the split.
     relpath = relpath.replace(File.separator+File.separator,File.separator);
     /*************************************************************************/

     /*********************************************************************************
     /  This section inserts spaces in place of separators and then the spaces      *
     /  become separators used by parseWords to split the path into its elements.   *
     *********************************************************************************/
     temp_relpath = relpath.replace(File.separator,  " ");
     ArrayList<String> array = ParseEztString.parseWords(temp_relpath, ' ');

     // A null or empty element list leaves nothing to create, so it is reported as failure.
     if (array == null) return false;
     if (array.size() == 0) return false;

     // The full target is checked before any folder is made, so an element such as ".." that
     // climbs out of path is rejected with nothing written.
     String targetPath = path;
     for (String element : array) {
        targetPath += File.separator + element;
     }
     if (!isWithin(path, targetPath)) {
        Guilog.out_println("RMEParser: error0 - " + relpath + " is outside of " + path);
        TroubleWidget.open("RMEParser: error0 - " + relpath + " is outside of " + path);
        return false;
     }

     /** This loop does not create any files.  It deals with the folders. */
     for (j = 0; j < array.size()-1; j++) {

        temp = array.get(j);

        tempPath += File.separator + temp;

          File tempDir = new File(tempPath);
                if (!tempDir.exists()) {
                  tempDir.mkdirs();
                }
     }

     /** This is where a file is created.  The last element is the filename */
     newfile = new File(tempPath + File.separator + array.get(array.size() - 1));

     // An existing file is left as is and still counts as success.
     if (!newfile.exists()) {
       try {
         newfile.createNewFile();
       } catch (IOException ioex) {
          ioex.printStackTrace();
          Guilog.out_println("RMEParser: error0 - problem creating " + newfile.toString());
          TroubleWidget.open("RMEParser: error0 - problem creating " + newfile.toString());
          return false;
       }
     }

     return true;
  }


  /**
   * Parsing of rmd source
   * 
   * @param String[] args
   * @return true success, false fail
   */
  public boolean openParser(String[] args) throws IOException {
     int j = 0;
     int cnt = 0;
     int line_number = 0;
     int arglength = 0;

     arglength =args.length;
     // Exactly two arguments are accepted; any other count shows help and fails.
     if ((arglength < 2) || (arglength > 2)) {
         parserHelp();
         return false;
     }
     if (arglength == 2) {
         if ( ((args[0].equalsIgnoreCase("help")) ||
              (args[0].equals("?"))) ||
              (args[1].equalsIgnoreCase("help")) ||
              (args[1].equals("?")) ) {
               parserHelp();
	       return false;
         }
     }
     String relpath = "";
     StringBuilder line = new StringBuilder();
     String save_line = "";
     String mem_type = "";
     String full_filename = "";

     int type_sub =  0;
     int destination_path_length = 0;
     int line_length = 0;
     int save_line_length = 0;
     int c = 0;

     int byte_count = 0;
     boolean open = false;
     boolean que_buff = true;
     boolean write_byte = false;

     FileInputStream filein = null;
     FileOutputStream fileout = null;


     //***********************************************************************
     // access source file
     //***********************************************************************
     try {
       filein = new FileInputStream(args[0]);
     } catch(IOException ioexc) {
          Guilog.out_println("cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
          TroubleWidget.open("cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
          return false ;
     }

     //*************************************************************************
     // create destination foldlet.
     //*************************************************************************
     destination_path_length = args[1].length();

     // The destination must not exist yet, so one run never mixes its members into an earlier
     // run's output.
     File directory = new File(args[1]);
     if (directory.exists()) {
         Guilog.out_println("WARNING: cannot create " + args[1] + " because it already exists!");
         Guilog.out_println("PrineNor terminated!");
         filein.close();
         return false ;
     } else {
         directory.mkdirs();
     }

     //*************************************************************************
     // this loop parses the rmd source file by comparing tag MEMBER=
     //*************************************************************************
     boolean gif_on = false;
     int gif_count = 0;
     boolean debugon = false;
     String gif_string = "";

     try {
         // Reads one byte at a time. Each value is 0..255, so appending it as a char and later
         // writing it with write(int) gives back the same byte, which keeps binary members intact.
         while ((c = filein.read()) != -1) {  //test one character
             byte_count++;
             que_buff = true;

             // Only 0x0a ends a line; a 0x0d before it stays in the line data.
             if ((c == '\n')) {  //detects end of line.

                 que_buff = false;
                 line_length = line.length();

                 ++line_number;
                 // The header is checked when the first line ends, before any member file is
                 // opened.
                 if (line_number == 1) {
                   boolean good_header = verifyHeader(line_number, line);
                   if (!good_header) {
                           if (filein != null) {
                                       filein.close();
                           }
                           if (fileout != null) {
                                       fileout.close();
                           }
                           return false;
                   }
                 }

                 // Each line is held back one cycle in save_line. This lets the line before a
                 // member tag be written without its line feed, so the 0x0a that only separates
                 // members never reaches the earlier member's file.
                 save_line_length = save_line.length();
                 /**************************************************************/
                 if ((line_length > 6) && (line.substring(0,7).equalsIgnoreCase(member))) {  //eye catcher

                     //*********************************************************
                     // disposes data immediately prior to new member tag.
                     //*********************************************************
                     if (write_byte) {
                         // Last data line of the previous member, written with no line feed.
                         for (j = 0; j < save_line_length; j++) {
                             c = save_line.charAt(j);
                             fileout.write(c);
                         }
                         if (mem_type.equalsIgnoreCase(giftyp)) {
                             c = 0x0a;
                         }
                         save_line = "";
                         save_line_length = 0;
                         write_byte = false;
                     }

                     //*********************************************************
                     //close file from previous member cycle#, if open
                     //*********************************************************
                     if (open) {
                         // fileout is still null before the first tag, hence the open flag.
                         fileout.close(); //close last file opened, if it is open.
                     }

                     //*********************************************************
                     //extract the member's relative path from the tag line
                     //*********************************************************
                     relpath = line.substring(7);
                     // Input with 0x0d 0x0a line ends leaves a 0x0d at the end of the tag, which
                     // must not become part of the path.
                     relpath = relpath.replace('\r', ' ');
                     relpath = relpath.replace('\n', ' ');
                     relpath = relpath.trim();

                     //*********************************************************
                     //following lines determine member source type.
                     //*********************************************************
                     type_sub =relpath.length();
                     type_sub -= 4;
                     mem_type = relpath.substring(type_sub);

                     //*********************************************************
                     //create member file path on system and create file.
                     //*********************************************************
                     full_filename = args[1] + File.separator + relpath;
                     full_filename = full_filename.replace("\\",  File.separator);
                     full_filename = full_filename.replace("/",  File.separator);
                     // Checked before make_dir or the output stream touch the disk.
                     if (!isWithin(args[1], full_filename)) {
                          Guilog.out_println("cannot write " + full_filename + ", it is outside of " + args[1]);
                          TroubleWidget.open("PrineNor: Cannot write " + full_filename + ", it is outside of " + args[1]);
                          return false;
                     }

                     make_dir(args[1],relpath);
                     // make_dir also splits at blanks, so a folder name with a blank is made here.
                     new File(full_filename).getParentFile().mkdirs();

                     if (mem_type.equalsIgnoreCase(giftyp)) {
                         gif_on = true;
                     }

                     try {
                         // Opening the stream truncates any file of that name.
                         fileout = new FileOutputStream(full_filename);
                     } catch(IOException ioex) {
                          ioex.printStackTrace();
                          Guilog.out_println("cannot open " + full_filename + " for writing!");
                          TroubleWidget.open("PrineNor: Cannot open " + full_filename + " for writing!");
                          return false;
                     }
                     open = true;
                     // The tag line is cleared and not held, so tag text is never written into a
                     // member.
                     line.setLength(0);
                     line_length = 0;
                     continue;
                 }
                 //writes the previous line followed by a line feed. An empty held line still
                 //gets its line feed.
                 if (write_byte) {
                     for (j = 0; j < save_line_length; j++) {
                         c = save_line.charAt(j);
                         fileout.write(c);
                     }
                     if (!mem_type.equalsIgnoreCase(giftyp)) {
                             c = 0x0a;
                             fileout.write(c);
                     } else {
                         c = 0x0a;
                         fileout.write(c);
                     }

                 }

                 //*********************************************************
                 //End of current line this writes out buffer to current member file
                 //*********************************************************

                 save_line = line.toString();
                 save_line_length = line_length;
                 write_byte = open;
                 line.setLength(0);
                 line_length = 0;
             }

             //*********************************************************
             //should line buffer be added to or dumped. ?
             //*********************************************************
             if (que_buff) {
                 line.append((char)c);
             }
         }
         // Input that ends without a line feed leaves its last bytes in line; they are queued
         // behind the held line so the flush below writes them too. A member tag there has no
         // data and is dropped.
         if (open && line.length() > 0 && !line.toString().regionMatches(true, 0, member, 0, 7)) {
             save_line_length = save_line.length();
             for (j = 0; j < save_line_length; j++) {
                 c = save_line.charAt(j);
                 fileout.write(c);
             }
             if (write_byte) {
                 c = 0x0a;
                 fileout.write(c);
             }
             save_line = line.toString();
             write_byte = true;
         }
     } finally {

         // Flushes the line still held at end of input, with no line feed, just as before a member
         // tag.
         save_line_length = save_line.length();
         if (write_byte) {
             for (j = 0; j < save_line_length; j++) {
                 c = save_line.charAt(j);
                 fileout.write(c);
             }
             if (mem_type.equalsIgnoreCase(giftyp)) {
                 c = 0x0a;
             }
          }

         if (filein != null) {
             filein.close();
         }
         if (fileout != null) {
             fileout.close();
         }
     }

     return true;

  } // end of openParser method


  /**
   * True only when target resolves strictly below base. getCanonicalPath resolves ".." and
   * symbolic links, and the added separator stops "/out" from matching "/output/a". base itself,
   * or a path that cannot be resolved, gives false.
   */
  private static boolean isWithin(String base, String target) {
     try {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(target).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
     } catch (IOException ioex) {
        return false;
     }
  }


  
  /**
   * checks that the first line starts with the header tag member=r001/
   * @param line_number
   * @param line
   * @return false if the header is missing or incorrectly formatted
   */
  public boolean verifyHeader(int line_number, StringBuilder line){
	// a header will always be the first line
	if (line_number == 1){
		boolean good_header = false;
		int line_length = line.length();
		// More than 12 characters are needed, so at least one character must follow
		// "member=r001/".
		if (line_length > 12){
			String temp = line.substring(0,12);
			if (temp.equalsIgnoreCase("member=r001/")){
				good_header = true;
			}
		} else {
			good_header = false;
		}
		if (!good_header){
			TroubleWidget.open("PrineNor: RMD file header record is missing." + "\n\n" +
							"Parsing terminated." + "\n\n" +
					"Potential problems:" + "\n\n" +
					"1. RMD document on z/OS is in ASCII(text) format.  "
					+ " It must be downloaded from z/OS in binary format." + "\n\n" +
					"2. File was damaged or modified." + "\n\n" + 
					"3. File is of type .rmd but it is not created by IBM RMU product.");
			return false;
		}
	}
	// Any line number other than 1 always passes.
	return true;
	
  } // end of verifyHeader


  /**
   * displays direction on Troublewidet of use
   * arguments to send in
   * 
   */
  public void parserHelp() {

     TroubleWidget.open("PrineNor HELP:\n"
                 + "To run PrineNor, two arguments are necessary.\n"
                 + "The first argument is the source file, the second\n"
                 + "is the destination path where the newly created\n"
                 + "files will reside.\n"
                 + "For example: PrineNor C:\\rmudrill\\rmurpt1.bin  C:\\rmudrill\\temp");
  } // end of parserHelp method

     
} // end of PrineNor_2 class
