package run;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Stack;

import miraTro.Guilog;

/**
 * Holds all parse state in static fields, so only one parse can run at a time, and parseXmlFile
 * resets that state on entry. Each record is expected to hold a single tag or a single content
 * line.
 */
public class ParserXmlFile {
   // *****************************************************************************
   // Purpose: 		Dissect an XML formated file into record level.
   //***              This is done by generating a directory hierarchial representation
   // 		reflecting the xml hierarchial structure. Elements of the directory
   //***              are named after the XML tags and correspond to their records.
   //***              NOTE: The directory nodes are created under the install temp directory
   //******************************************************************************
	private static final String _classStr = "ParserXmlFile";

	/**
	 * Static state shared by parseXmlFile and readXmlFile.
	 */
	public static File     inFile;
	public static String   xml_record  = "";
	public static BufferedReader br = null;
	public static String   line_previous = null;
	public static String   line_current = null;
	public static String   line_original = null;
	public static String   tag = null;
	public static boolean  fileEof;
	public static boolean  fileOpened;
	
   public ParserXmlFile() {
		return;
	}
   /**
    * Reads the file named by the static inFile field. It rebuilds the element tree under
    * Install.tempDir: elements with child tags become directories, and elements with text content
    * become files named after the tag.
    */
   public static void parseXmlFile(File i_inFile)
	{
		String prefixStr = _classStr+"::parseXmlFile:: ";
		Guilog.out_println(prefixStr + "ENTER");
		long startTimeMs0 = System.currentTimeMillis();

      // This routine opens and reads sequentially an XML file (flat file). The start and
      // end tag are used to haldle the hierarchial directory structure. The records
      // between start and end tags are output into local files
      Stack<String> sItems = new Stack<String>();
      
      // Clears what a previous parse left behind. readXmlFile returns nothing more once fileEof is
      // set, so the flag must be reset before opening.
      line_previous = null;
      line_current = null;
      line_original = null;
      fileEof = false;
      fileOpened = false;
      br = null;
      if (!fileOpened) {
         try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
            fileOpened = true;
         } catch( IOException e ) {
            System.err.println("in parserXML method:-->can't open "+inFile);
            throw new RuntimeException("An unrecoverable error has occurred.");
         }
      }
      tag = null;
      int    line_previous_len = 0;
      int    line_current_len = 0;
      Guilog.out_println("ParserXmlFile - file to be parsed:"+inFile);
      String dirListFName = "dirList.txt";
      String lcl_tempDir = Install.tempDir.getPath();
      String extendedPath = lcl_tempDir;
      Guilog.out_println("Parser:: extendedPath="+extendedPath);
      Guilog.out_println("<>");

      // The first non-blank, non-comment record must start with "<?", or the parse aborts.
      line_original = readXmlFile();
      line_current = (line_original == null) ? "" : line_original.trim();
      if ((line_current.length() > 1) && (line_current.charAt(0) == '<') && (line_current.charAt(1) == '?')) {
//       Header is located and is considered to be true, just throw it away
      } else {
         closeReader();
         System.err.println("Parser::IOException: XML Header record is missing, found: "+line_current);
         throw new RuntimeException("An unrecoverable error has occurred.");
      }

      try {
         while ((line_original = readXmlFile()) != null) {
            line_current = line_original.trim();
            line_current_len = line_current.length();
            // Records before the first start tag are skipped, so line_previous always holds a
            // start tag when the pairing checks below first run.
            if (line_previous == null) {
               if (isStartTag(line_current)) {
                  line_previous = line_current;
                  continue;
               } else {
                  // *** ANY OTHER CASE THAN NULL DOES NOT ALLOW PROCESSING
                  continue;
               }
         }
            // Each push onto sItems matches one "separator + tag" segment added to extendedPath.
            // The unwinding below trims the path by tag length, so the stack and the path must
            // change together.
            if ((isStartTag(line_previous)) && (isStartTag(line_current))) {
            // Case of 2 start tags, keep this startTag into directory
               tag = getTag(line_previous);
               sItems.push(tag);
               // The tag is appended to the parent's dirList.txt before descending, so each
               // directory lists its children in document order. Example: <a><b>x</b><c>y</c></a>
               // gives tempDir/dirList.txt "a" and tempDir/a/dirList.txt "b", "c".
               recordDirList(tag, extendedPath, dirListFName);
               extendedPath = extendPath(lcl_tempDir, extendedPath, tag);
               File newdir = new File(extendedPath);
               newdir.mkdir();
               // deleteOnExit removes paths in reverse order of registration, so children, which
               // are registered later, go before their parent directory.
               newdir.deleteOnExit();
               line_previous = line_current;
               continue;
            }
            // Leaf element: every untrimmed record up to the end tag is written to a file named
            // after the tag. Records that look like tags inside it are copied as text.
            if ((isStartTag(line_previous)) && !isTag(line_current) && 
                      (line_current_len > 0)) {
            // Case of start tag followed by non-blank record that is not a tag
            // file added to current directory with content of line_current record
               tag = getTag(line_previous);
               sItems.push(tag);
               recordDirList(tag, extendedPath, dirListFName);
               extendedPath = extendPath(lcl_tempDir, extendedPath, tag);
               File newfile = new File(extendedPath);
               newfile.createNewFile();
               newfile.deleteOnExit();
               PrintWriter pw = null;
               try {
                  pw = new PrintWriter(new FileOutputStream(newfile), true);
               } catch (IOException e) {
                  System.err.println("can't open "+newfile+" file");
                  throw new RuntimeException("An unrecoverable error has occurred.");
               }
               while(!isEndTag(line_current)) {
                  pw.println(line_original);
                  line_original = readXmlFile();
                  if (line_original == null) {
                     pw.close();
                     System.err.println("Parser:: end tag missing for "+tag+" in "+inFile);
                     throw new RuntimeException("An unrecoverable error has occurred.");
                  }
                  line_current = line_original.trim();
                  line_current_len = line_current.length();
               }
               pw.flush();
               pw.close();
               pw = null;
               // Pops the leaf and drops "separator + tag" from the path. Example: ".../a/b" with
               // tag "b" loses 2 characters and becomes ".../a".
               tag = sItems.pop();
               int extendedPathLen = extendedPath.length();
               int tagLen = tag.length();
               extendedPath = extendedPath.substring(0,extendedPathLen - tagLen -1);
               // The end tag was consumed by the copy loop, so the next record becomes
               // line_previous at once.
               line_original = readXmlFile();
               line_current = line_original.trim();
               line_previous = line_current;
               continue;
            }
            // An element with no content (<x> then </x>) still becomes a directory, not an empty
            // file. The end tag then becomes line_previous and is unwound on the next pass.
            if ((isStartTag(line_previous)) && isEndTag(line_current)) {
            // Case of start tag followed by end tag, keep this startTag into directory
               tag = getTag(line_previous);
               sItems.push(tag);
               recordDirList(tag, extendedPath, dirListFName);
               extendedPath = extendPath(lcl_tempDir, extendedPath, tag);
               File newdir = new File(extendedPath);
               newdir.mkdir();
               newdir.deleteOnExit();
               line_previous = line_current;
               continue;
            }
            // Pops entries until one equals the end tag's name or the stack is empty. Each pop
            // shortens the path by the popped tag's length plus one separator.
            if (isEndTag(line_previous)) {
               // Unwind the stack and the path up to the matching start tag
               tag = getTag(line_previous);
               int remaining = sItems.size();
               String stack_tag = "";
               while ( (remaining > 0) && !stack_tag.equals(tag) ) {
                  stack_tag = sItems.pop();
                  int extendedPathLen = extendedPath.length();
                  int tagLen = stack_tag.length();
                  extendedPath = extendedPath.substring(0,extendedPathLen - tagLen -1);
                  remaining--;
               }
            }
            // Any other pairing, such as text after an end tag, only advances line_previous.
            line_previous = line_current;
         }
      } catch (IOException e) {
         System.err.println("could not read lines of file"+inFile);
         throw new RuntimeException("An unrecoverable error has occurred.");	
      } finally {
         closeReader();
      }

	
      long endTimeMs0 = System.currentTimeMillis();
      Guilog.out_println(prefixStr + "time to complete="+(endTimeMs0-startTimeMs0));
	
		Guilog.out_println(prefixStr + "ENTER");
		return;
	}
   private static void closeReader() {
      try {
         if (br != null) br.close();
      } catch (IOException e) {
         System.err.println("could not close file"+inFile);
      }
   }
   /**
    * A comment is recognised only by "<!" at the start of a record. Later lines of a multi-line
    * comment are returned as ordinary records. Once null is returned, every later call also
    * returns null.
    */
   private static String readXmlFile() {
   // *****************************************************************************
   // Name: 		readXmlFile()
   // Purpose: 		Read the next non-empty, non-comment record from the opened file
   // Parms:		none
   // Returns: 		the trimmed record, or null at end of file
   //******************************************************************************

      String temp_record = "";
   
      xml_record = null;
      if (!fileEof) {
         // Loop until non-empty record is located
         while ( (temp_record != null) && (temp_record.length() == 0) ) {
            try {
               xml_record = br.readLine();  
            } catch (IOException e) {
               e.getMessage();
               System.err.println("could not read lines of file"+inFile);
               throw new RuntimeException("An unrecoverable error has occurred.");	
            }
            temp_record = null;
            if (xml_record != null) {
               temp_record = xml_record.trim();
               xml_record = temp_record;
               
               // Determine if this record is a comment and ignore if true
               if (temp_record.length() > 1) {
                  if ( (temp_record.charAt(0) == '<') && (temp_record.charAt(1) == '!') ) {
                     temp_record = "";
                  }
               }
            }
         }
      }
      // fileEof stays set, so calls after end of file skip reading.
      fileEof = (xml_record == null);
      return xml_record;
   } 

   /**
    * Returns parentPath + separator + tag after checking that its canonical form stays inside
    * baseDir. A tag that resolves elsewhere, such as one with "..", aborts. The returned path is
    * not canonical, so the callers' trimming by tag length still lines up.
    */
   private static String extendPath(String baseDir, String parentPath, String tag) {
      String childPath = parentPath + File.separator + tag;
      try {
         String basePath = new File(baseDir).getCanonicalPath();
         String childCanon = new File(childPath).getCanonicalPath();
         String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         if (!childCanon.equals(basePath) && !childCanon.startsWith(basePrefix)) {
            System.err.println("Parser:: tag does not map to a path under "+baseDir+": "+tag);
            throw new RuntimeException("An unrecoverable error has occurred.");
         }
      } catch (IOException e) {
         System.err.println("Parser::IOException: "+childPath+": "+e.getMessage());
         throw new RuntimeException("An unrecoverable error has occurred.");
      }
      return childPath;
   }

   /**
    * Opens in append mode, so a tag that repeats at the same level is listed once per occurrence.
    */
   private static void recordDirList(String tag, String extendedPath, String dirListFName) {
   // *****************************************************************************
   // Name: 		recordDirList()
   // Purpose: 		Append the tag to the directory list file of the given directory
   // Parms:		tag, directory path, directory list file name
   // Returns: 		none
   //******************************************************************************
      String dlistName = extendedPath + File.separator +dirListFName;
      try {
         File dlist = new File(dlistName);
         dlist.deleteOnExit();
         PrintWriter pw = null;
         pw = new PrintWriter(new FileOutputStream(dlist,true),true);
         pw.println(tag);
         pw.flush();
         pw.close();
         pw = null;
      } catch (IOException e) {
         System.err.println("Parser::IOException: "+dlistName+": "+e.getMessage());
         throw new RuntimeException("An unrecoverable error has occurred.");
      }
   }
   /**
    * True for any non-blank record whose first character is '<'.
    */
   private static boolean isTag(String line) {
   // ***************************************************************************************
   // Name:         isTag
   // Purpose:      Determine if a record is a tag
   // Parms:        P1- String record
   // Returns:      boolean: true if it is a tag, false if not
   // ***************************************************************************************

      line = line.trim();
      if (line.length() == 0 ) return false; // Neither start nor end tag
      StringBuffer sb = new StringBuffer(line);
      int sbLen = sb.length();
      for (int i = 0 ; i < sbLen ; i++)
      {
         if (sb.charAt(i) == ' ')
         {
            sb.deleteCharAt(i);
            sbLen = sb.length();
         }
      }
      line = sb.toString();
      if (line.charAt(0) == '<') return true;
      return false;
   }
   /**
    * Anything starting with '<' but not "</" counts as a start tag, including self-closing "<x/>".
    */
   private static boolean isStartTag(String line) {
   // ***************************************************************************************
   // Name:         isStartTag
   // Purpose:      Determine if a record is a start tag
   // Parms:        P1- String record
   // Returns:      boolean: true if it is a start tag, false if not
   // ***************************************************************************************

      line = line.trim();
      if (line.length() == 0 ) return false; // Neither start nor end tag
      StringBuffer sb = new StringBuffer(line);
      int sbLen = sb.length();
      for (int i = 0 ; i < sbLen ; i++)
      {
         if (sb.charAt(i) == ' ')
         {
            sb.deleteCharAt(i);
            sbLen = sb.length();
         }
      }
      line = sb.toString();
      if ((line.length() > 1) &&
             (line.charAt(0) == '<') &&
             (line.charAt(1) != '/')) return true;
      return false;
   }
   private static boolean isEndTag(String line) {
   // ***************************************************************************************
   // Name:         isEndTag
   // Purpose:      Determine if a record is an end tag
   // Parms:        P1- String record
   // Returns:      boolean: true if it is an end tag, false if not
   // ***************************************************************************************

      line = line.trim();
      if (line.length() == 0 ) return false; // Neither start nor end tag
      StringBuffer sb = new StringBuffer(line);
      int sbLen = sb.length();
      for (int i = 0 ; i < sbLen ; i++)
      {
         if (sb.charAt(i) == ' ')
         {
            sb.deleteCharAt(i);
            sbLen = sb.length();
         }
      }
      line = sb.toString();
      if ((line.length() > 1) &&
             (line.charAt(0) == '<') && (line.charAt(1) == '/')) return true;
      return false;
   }
   /**
    * Drops the first and last characters, then a leading '/'. Blanks are removed first, so
    * attributes become part of the name. Examples: "</name>" gives "name"; "<a x='1'>" gives
    * "ax='1'". Records of two characters or fewer give "".
    */
   private static String getTag(String line) {
   // ***************************************************************************************
   // Name:         getTag
   // Purpose:      Extract the tag name from a start or end tag record
   // Parms:        P1- String record
   // Returns:      the tag name, or an empty string if the record is too short
   // ***************************************************************************************


      line = line.trim();
      String retValue = "";
      // Remove embeded blanks
      StringBuffer sb = new StringBuffer(line);
      int sbLen = sb.length();
      for (int i = 0 ; i < sbLen ; i++)
      {
         if (sb.charAt(i) == ' ')
         {
            sb.deleteCharAt(i);
            sbLen = sb.length();
         }
      }
      line = sb.toString();
      if (line.length() > 2) {
         retValue = line.substring(1,line.length() -1);
         if (retValue.charAt(0) == '/') {
            retValue = retValue.substring(1,retValue.length());
         }
      }
      return retValue;
   }
   /**
    * Example: "</ b>" gives "b".
    */
   private static String getEndTag(String line) {
   // ***************************************************************************************
   // Name:         getEndTag
   // Purpose:      Extract the tag name from an end tag record
   // Parms:        P1-String record
   // Returns:      the record without blanks and without '<', '>' and '/' characters
   // ***************************************************************************************


      line = line.trim();
      String retValue = "";
      // Remove embeded blanks
      StringBuffer sb = new StringBuffer(line);
      int sbLen = sb.length();
      for (int i = 0 ; i < sbLen ; i++)
      {
         if (sb.charAt(i) == ' ')
         {
            sb.deleteCharAt(i);
            sbLen = sb.length();
         }
      }
      line = sb.toString();
      int len = line.length();
      for (int i = 0 ; i < len; i++) {
         if ( (line.charAt(i) != '<') &&
                 (line.charAt(i) != '>') &&
                 (line.charAt(i) != '/')) {
            retValue += line.charAt(i);
         }
      }
      return retValue;
   }
}
