package teldaTor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;

/**
 * Reads a text file into a StringBuilder with every line break turned into '\n', and tracks the
 * longest line.
 */
class LoadTextFile  // encapsulate loading of data from file
{
    static final int UnixT=0;	// returned with getFileType() to indicate
    static final int WindowsT=1;
    static final int OtherT=2;
    private String _charset;
    private int _fileType;
    //-----------------------------------------------------------------------  
    public LoadTextFile(String charset)
        {                
        _charset = charset;
        }  
    //-----------------------------------------------------------------------
    /**
     * Return the last loaded file's type, such as UnixT, WindowsT or OtherT
     * @return UnixT, WindowsT or OtherT depending on the value of the last loaded file
     */
    int getFileType() { return _fileType; }
    //-----------------------------------------------------------------------
    /**
     * Loads 'filename' reading each character and sending it into a StringBuilder object after translating it to a single new line mark.<br>
     * After it is done, size[0] gets set to the maximum length of any line encountered.<br>
     * The file type is examined and can be obtained by a subsequent call to getFileType();
     * @param fileName is the file to load
     * @param theText is the StringBuilder object that receives the data
     * @param size gets set to maximum length of lines encountered
     * @throws FileNotFoundException
     * @throws IOException
     */
    public void load(String fileName, StringBuilder theText, int size[]) throws FileNotFoundException, IOException 
        {
        int cc, cc1;
        String _newline = new String("\n"); 
        cc = cc1 = 0;	// just to make compiler happy
        int maxLineLen, len;
        // Stays -1 when the file has no CR or LF at all, so getFileType() then returns -1.
        int type = -1;
        try (FileInputStream fis = new FileInputStream(fileName);
             InputStreamReader fr = (_charset == null) ? new InputStreamReader(fis) : new InputStreamReader(fis, _charset);
             BufferedReader br = new BufferedReader(fr)){
	        maxLineLen = 0;		
	        size[0] = 0;				// no lines
	        len = 0;
	        // This loop runs only until the first line break, and that break alone decides the
	        // file type.
	        while ( (cc = br.read()) != -1 )
	            {
	            if ( cc == 0x0D )
	                { // found carriage return.  Now replace with newline
	                theText.append( _newline );  // place newline
	                if ( len > maxLineLen ) maxLineLen = len;	// determine maximum text length 
	                len = 0;		// line is over, start fresh
	                // CR CR is taken as two CR-only line ends; CR followed by any other char
	                // starts the next line with that char.
	                cc1 = br.read();	// peek ahead for CR only or Windows (CRLF) file type
	                if ( cc1 == 0x0A ) type = WindowsT;	// Windows file: CRLF
	                else if ( cc1 == 0x0D ) 
	                    {
	                    type = OtherT;	// CR only
	                    theText.append( _newline );  // place second newline
	                    }
	                else if ( cc1 == -1 )	// EOF
	                    {
	                    type = OtherT;
	                    }
	                else			// Something else in effect
	                    {
	                    type = OtherT;
	                    theText.append( (char)cc1 );
	                    len++;
	                    }	
	                break;
	                } // found carriage return.  Now replace with newline
	            else if ( cc == 0x0A )
	                {
	                theText.append( _newline );  // place newline
	                type = UnixT;	// LF only
	                if ( len > maxLineLen ) maxLineLen = len;	// determine maximum text length 
	                len = 0;		// line is over, start fresh
	                break;
	                }
	            else	// neither carriage return nor newline
	                {
	                theText.append( (char) cc );	// load contents
	                len++;
	                }   
	            }      // preliminary read, may have termined
	              
	        _fileType = type;   // get type of file
	        // cc1 is -1 only when a CR was the last char of the file; in both cases nothing is
	        // left to read.
	        if (cc == -1 || cc1 == -1) {
	            /* encountered end-of-file after first line read */
	            if ( len > maxLineLen ) maxLineLen = len;   // determine maximum text length 
	            size[0] = maxLineLen;
	            return;
	        }
	        		
	        // After the first break, CR, LF and CRLF are all accepted as line ends, whatever type
	        // was recorded.
	        while ( (cc = br.read()) != -1 )      // message body
	            {
	            if ( cc == 0x0D )
	                { // found carriage return.  Now replace with newline
	                theText.append( _newline );
	                if ( len > maxLineLen ) maxLineLen = len;	// determine maximum text length 
	                len = 0;		// line is over, start fresh
	                cc1 = br.read();	// peek ahead for CR only or Windows (CRLF) file type
	                if ( cc1 == 0x0D ) 
	                    {
	                    theText.append( _newline );  // place second newline
	                    continue;
	                    }
	                else if ( cc1 == -1 ) 
	                    break;		// end of file
	                else if ( cc1 == 0x0A )
	                    ; // LF of a CRLF pair, newline already placed
	                else			// Something else in effect
	                    {
	                    theText.append( (char) cc1 );
	                    len++;
	                    }
	                    
	                continue;
	                } 
	            else if ( cc == 0x0A )
	                {
	                theText.append( _newline );
	                if ( len > maxLineLen ) maxLineLen = len;	// determine maximum text length 
	                len = 0;		// line is over, start fresh
	                continue;
	                }
	            theText.append( (char) cc );	// load contents
	            len++;
	            }
	        
	        // Terminators are not counted: "ab\ncde" gives size[0]=3, and the last line counts
	        // even without a terminator.
	        if ( len > maxLineLen ) maxLineLen = len;   // determine maximum text length 
	        size[0] = maxLineLen;
        }
        }  
    
}
