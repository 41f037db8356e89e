/*
 * Splits one input file into many files under a new destination folder. main reads the source byte
 * by byte and cuts it into lines at each 0x0a. A line starting with MEMBER= (in any case) is a tag
 * naming a relative path: make_dir builds that path's folders and an empty file, and main then
 * opens the file and writes the lines that follow into it. Each data line is held back one step,
 * so the line end written after it can depend on what comes next and on the member's extension.
 * isWithin is checked in both make_dir and main before anything is created or opened, and every
 * error prints a message and throws RuntimeException.
 */
package PrineNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This is a command line application that
 *  parses a mvsfile into a multiple of subfiles.
 *
 *   Format of input source file:
 *
 *     member=r001/r01/action_plan.html
 *     <<ACTUAL DATA>>...
 *     <<ACTUAL DATA>>...
 *     member=r001/r01/TESTIT.GIF
 *     <<ACTUAL DATA>>...
 *     <<ACTUAL DATA>>...
 *           .
 *           .
 *           .
 *
 * Input: (command line)
 *   arg0: source filename
 *   arg1: destination path where subfolders/directories will reside.
 *         a trailing slash is not necessary and will be added if missing.
 *
 * Output:
 *  stdio console messages
 *
 *  return code is 0 if no processing problems were encountered.
 */
public class fzhbpars {

  /**
   * Tag prefix; main compares it, ignoring case, against the first seven characters of a line.
   */
  public static final String member = "MEMBER=";
  /**
   * These seven extensions are compared, ignoring case, with the last four characters of the
   * member path. A match means LF-only line ends; any other suffix gets CR LF. Only four-character
   * suffixes can match, so ".jpeg" or ".tiff" fall in the CR LF group.
   */
  public static final String giftyp = ".gif";
  public static final String jpgtyp = ".jpg";
  public static final String tiftyp = ".tif";
  public static final String psdtyp = ".psd";
  public static final String pddtyp = ".pdd";
  public static final String bmptyp = ".bmp";
  public static final String pngtyp = ".png";


  /**
   * path must already end in a separator, because it is joined to relpath with no separator added.
   * Creates relpath's parent folders and then an empty file; main later opens and truncates that
   * file.
   */
  public static void make_dir(String path, String relpath) {
     int pos = 0;
     int i = 0;
     String new_relpath = "";
     String full_path = "";
     String semi_path = "";

     int relpath_length = relpath.length();
     System.out.println(relpath_length);
     System.out.println("creating " + relpath);


     // Only the slash kind met first is turned into the platform separator, everywhere in relpath;
     // the other kind is left as is. For "r01\x/y.gif" the backslash comes first, so '/' is not
     // converted.
     for (i = 0; i < relpath_length; i++) {

          if (relpath.charAt(i) == '/') {
              relpath = relpath.replace('/',File.separatorChar);
              break;
          }  else {
              if ( relpath.charAt(i) == '\\') {
                   relpath = relpath.replace('\\',File.separatorChar);
                   break;
              }
          }
     }
     full_path = path + relpath;
     // The path is checked before any folder or file is made, so a rejected path creates nothing.
     if (!isWithin(path, full_path)) {
         System.out.println("error0: " + full_path + " is outside of " + path);
         throw new RuntimeException("An unrecoverable error has occurred.");
     }
     // Scans back from the end for the last separator, stopping at index 1. For 'report/0002.gif'
     // (length 15) the scan stops at pos 6. An empty relpath starts pos at -1, and charAt throws.
     for (pos = relpath_length - 1; pos != 0; pos--) {
         if (relpath.charAt(pos) == File.separatorChar) {
             break;
         }
     }
     // pos 0 means there is no separator after the first character, so the file goes straight into
     // path; an existing file only draws a warning.
     if (pos == 0) {
         File newfile = new File(full_path);
         if (!newfile.exists()) {
           try {
             newfile.createNewFile();
           } catch (IOException ioex) {
             System.out.println("error1: problem creating " + full_path);
             throw new RuntimeException("An unrecoverable error has occurred.");
           }
         } else {
           System.out.println("warning: " + full_path + " already exists.");
         }

     } else if (relpath.charAt(pos) == File.separatorChar) {

         // new_relpath keeps the trailing separator, and mkdirs creates every missing level.
         new_relpath = relpath.substring(0,pos+1);
         semi_path = path + new_relpath;           //relpath is 'report/0002.gif'  pos=6

         File newdir = new File(semi_path);
         if (!newdir.exists()) {
           newdir.mkdirs();
         }

         File newfile2 = new File(full_path);
         if (!newfile2.exists()) {
           try {
             newfile2.createNewFile();
           } catch (IOException ioex) {
             System.out.println("error2: problem creating " + full_path);
	     throw new RuntimeException("An unrecoverable error has occurred.");
           }
         }
     }
  }


  /**
   * Compares canonical forms, so ".." steps and links are resolved first. The appended separator
   * stops a sibling such as "dest2" from counting as inside "dest". The base itself returns false,
   * and any IOException returns false.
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
   * @param args source filename and destination path
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
     int j = 0;
     int cnt = 0;
     int arglength = 0;


     arglength =args.length;
     // Anything other than exactly two arguments prints the help text and stops.
     if ((arglength < 2) || (arglength > 2)) {
        System.out.println("*************************************************");
        System.out.println("fzhbpars HELP");
        System.out.println("To run fzhbpars, two arguments are necessary.");
        System.out.println("The first argument is the source file, the second");
        System.out.println("is the destination path where the newly created");
        System.out.println("files will reside.");
        System.out.println("For example: fzhbpars src dest");
        System.out.println("*************************************************");

	throw new RuntimeException("An unrecoverable error has occurred.");
     }
     // "help" or "?" in either position also prints the help text and stops.
     if (arglength == 2) {
        if ( ((args[0].equalsIgnoreCase("help")) ||
               (args[0].equals("?"))) ||
               (args[1].equalsIgnoreCase("help")) ||
               (args[1].equals("?")) ) {
                System.out.println("*************************************************");
                System.out.println("fzhbpars HELP");
                System.out.println("To run fzhbpars, two arguments are necessary.");
                System.out.println("The first argument is the source file, the second");
                System.out.println("is the destination path where the newly created");
                System.out.println("files will reside.");
                System.out.println("For example: fzhbpars src dest");
                System.out.println("*************************************************");

		throw new RuntimeException("An unrecoverable error has occurred.");
          }
     }
     String relpath = "";
     // Built one char per byte; each byte 0-255 becomes a char of the same value, and write(int)
     // keeps the low 8 bits, so bytes pass through unchanged. A 0x0d stays in the line, since only
     // 0x0a ends one.
     String line = "";
     String save_line = "";
     String mem_type = "";
     int type_sub =  0;
     String full_filename = "";
     int destination_path_length = 0;
     int line_length = 0;
     int save_line_length = 0;
     int c = 0;
     int byte_count = 0;
     // open means fileout holds the current member; write_byte means save_line is waiting to be
     // written to it.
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
          System.out.println("cannot open " + args[0] + ", maybe it does not exist, or check if input filename is correct");
	  throw new RuntimeException("An unrecoverable error has occurred.");
     }

     //*************************************************************************
     // create destination foldlet.
     //*************************************************************************
     destination_path_length = args[1].length();

     // A trailing separator is added because make_dir and full_filename join paths by plain
     // concatenation. An empty second argument makes charAt throw.
     if (args[1].charAt(destination_path_length - 1) != File.separatorChar) {
        args[1] += File.separator;
     }
     File directory = new File(args[1]);
     // An existing destination is refused, so no earlier files are overwritten; the source is
     // closed before the throw.
     if (directory.exists()) {
         System.out.println("WARNING: cannot create " + args[1] + " because it already exists!");
         System.out.println("fzhbpars terminated!");
         filein.close();
	 throw new RuntimeException("An unrecoverable error has occurred.");
     } else {
         directory.mkdirs();
         System.out.println(args[1] + " created!");
     }

     //*************************************************************************
     // this loop parses the rmd source file by comparing tag MEMBER=
     //*************************************************************************
     try {
         while ((c = filein.read()) != -1) {  //test one character
             byte_count++;

             que_buff = true;

             if ((c == '\n')) {  //detects end of line.
                que_buff = false;
                line_length = line.length();
                save_line_length = save_line.length();

                // Needs more than six characters, so substring(0,7) cannot throw.
                if ((line_length > 6) && (line.substring(0,7).equalsIgnoreCase(member))) {  //eye catcher

                    //*********************************************************
                    // disposes data immediately prior to new member tag.
                    //*********************************************************
                    if (write_byte) {
                        // The held line before a tag is written with no line end for image types
                        // (c is set but not written) and with CR LF otherwise. For example, a gif
                        // with lines "A" and "B" gives "A\nB", while text gives "A\r\nB\r\n".
                        for (j = 0; j < save_line_length; j++) {
                            c = save_line.charAt(j);
                            fileout.write(c);
                        }

                        if ((mem_type.equalsIgnoreCase(giftyp)) ||
                            (mem_type.equalsIgnoreCase(jpgtyp)) ||
                            (mem_type.equalsIgnoreCase(tiftyp)) ||
                            (mem_type.equalsIgnoreCase(psdtyp)) ||
                            (mem_type.equalsIgnoreCase(pddtyp)) ||
                            (mem_type.equalsIgnoreCase(bmptyp)) ||
                            (mem_type.equalsIgnoreCase(pngtyp))) {
                            c = 0x0a;
                        } else {
                                c = 0x0d;
                                fileout.write(c);
                                c = 0x0a;
                                fileout.write(c);

                        }
                        save_line = "";
                        save_line_length = 0;
                        write_byte = false;
                    }

                    //*********************************************************
                    //close file from previous member cycle#, if open
                    //*********************************************************
                    if (open) {
                        // The previous member is closed before fileout is replaced.
                        fileout.close(); //close last file opened, if it is open.
                    }

                    //*********************************************************
                    //extract the member's relative path from the tag line
                    //*********************************************************
                    relpath = line.substring(7);
                    // Separators are converted as make_dir converts them, so the file opened below
                    // is the one make_dir created.
                    for (j = 0; j < relpath.length(); j++) {
                        if ((relpath.charAt(j) == '/') || (relpath.charAt(j) == '\\')) {
                            relpath = relpath.replace(relpath.charAt(j), File.separatorChar);
                            break;
                        }
                    }

                    //*********************************************************
                    //following lines determine member source type.
                    //*********************************************************
                    type_sub =relpath.length();
                    // relpath must have at least four characters, or substring throws. A 0x0d left
                    // at the end of the tag line belongs to relpath and counts among those four.
                    type_sub -= 4;
                    System.out.println("type_sub="+type_sub);
                    mem_type = relpath.substring(type_sub);
                    System.out.println("member type="+mem_type);

                    //*********************************************************
                    make_dir(args[1],relpath);

                    //*********************************************************
                    //create member file path on system and create file.
                    //*********************************************************
                    full_filename = args[1] + relpath;
                    // Checked again on the exact name to be opened; FileOutputStream truncates the
                    // empty file make_dir made.
                    if (!isWithin(args[1], full_filename)) {
                         System.out.println("cannot write " + full_filename + ", it is outside of " + args[1]);
                         throw new RuntimeException("An unrecoverable error has occurred.");
                    }

                    try {
                         fileout = new FileOutputStream(full_filename);
                    } catch(IOException ioex) {
                         System.out.println("cannot open " + full_filename + " for writing!");
			 throw new RuntimeException("An unrecoverable error has occurred.");
                    }
                    open = true;
                    // The tag line is cleared and not held, so tag text never
                    // reaches a member file.
                    line = "";
                    line_length = 0;
                    continue;
                }
                // A held line followed by another data line gets LF for image types and CR LF
                // otherwise.
                if (write_byte) {
                    for (j = 0; j < save_line_length; j++) {
                        c = save_line.charAt(j);
                        fileout.write(c);
                    }
                    if ((mem_type.equalsIgnoreCase(giftyp)) ||
                        (mem_type.equalsIgnoreCase(jpgtyp)) ||
                        (mem_type.equalsIgnoreCase(tiftyp)) ||
                        (mem_type.equalsIgnoreCase(psdtyp)) ||
                        (mem_type.equalsIgnoreCase(pddtyp)) ||
                        (mem_type.equalsIgnoreCase(bmptyp)) ||
                        (mem_type.equalsIgnoreCase(pngtyp))) {
                            c = 0x0a;
                            fileout.write(c);
                    } else {
                            c = 0x0d;
                            fileout.write(c);
                            c = 0x0a;
                            fileout.write(c);
                    }
                }
                //*********************************************************
                //End of current line this writes out buffer to current member file
                //*********************************************************
                save_line = line;
                save_line_length = line_length;
                // Lines before the first tag are held with write_byte false, so they are never
                // written.
                write_byte = open;
                line = "";
                line_length = 0;
             }

             //*********************************************************
             //should line buffer be added to or dumped. ?
             //*********************************************************
             if (que_buff) {
                // The 0x0a itself is never added, because que_buff is false for it.
                line = line + (char)c;
             }
         }
     } finally {
         // Flushes the last held line at end of input with the same line-end rule as before a
         // member tag, unless bytes follow the last 0x0a; those are written after it. A member
         // tag there has no data and is dropped.
         boolean tail = (c == -1) && open && (line.length() > 0)
                        && !line.regionMatches(true, 0, member, 0, 7);
         // c is -1 only when the read loop reached end of input. An exception thrown mid-line
         // leaves c at another value, so no tail bytes are written then.
         save_line_length = save_line.length();
         if (write_byte) {
             for (j = 0; j < save_line_length; j++) {
                 c = save_line.charAt(j);
                 fileout.write(c);
             }
             // For image types the held line gets its LF only when tail bytes follow it; text
             // members always end with CR LF.
             if ((mem_type.equalsIgnoreCase(giftyp)) ||
                 (mem_type.equalsIgnoreCase(jpgtyp)) ||
                 (mem_type.equalsIgnoreCase(tiftyp)) ||
                 (mem_type.equalsIgnoreCase(psdtyp)) ||
                 (mem_type.equalsIgnoreCase(pddtyp)) ||
                 (mem_type.equalsIgnoreCase(bmptyp)) ||
                 (mem_type.equalsIgnoreCase(pngtyp))) {
                     c = 0x0a;
                     if (tail) {
                         fileout.write(c);
                     }
             } else {
                     c = 0x0d;
                     fileout.write(c);
                     c = 0x0a;
                     fileout.write(c);
             }
         }
         if (tail) {
             for (j = 0; j < line.length(); j++) {
                 fileout.write(line.charAt(j));
             }
         }
         // Both streams are closed even when the loop exits by exception.
         if (filein != null) {
             filein.close();
         }
         if (fileout != null) {
             fileout.close();
         }
    }
  }
}
