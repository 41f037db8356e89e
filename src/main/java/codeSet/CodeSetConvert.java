package codeSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.TroubleWidget;

/**
 * CodeSetConvert - convert files from one code set to another
 *   at the moment, we support only files that support a fixed record length, 
 *   (invoke the constructor, then) to convert an EBCDIC -> ASCII file invoke 'eaFile(shell, infile, outfile, lrecl)'
 *   to convert an ASCII --> EBCDIC file, invoke 'aeFile(shell, infile, outfile, lrecl)'
 */
	public class CodeSetConvert 
	{
		/**
		 * Shared translation tables; both directions index them by a character code from 0 to 255.
		 */
		private CodeSetTables tb;
		
		// working files 
		private BufferedInputStream     bis      = null;
		private BufferedOutputStream    bos      = null;
		private InputStream 			inStream = null;
		private OutputStream            outStream = null;
		
		private Shell shell = null;
		/**
		 * These flags select the mode: ascii_to_ebcdic makes bufferRecord split at line feeds, and
		 * EBCDIC_to_ascii makes writeBuffer append CR LF.
		 */
		private boolean EBCDIC_to_ascii = false;
		private boolean ascii_to_ebcdic = false;
		
		public CodeSetConvert() 
		{
			// set up the code page tables
			tb = Install.getCodeSetTables(); 
			shell = null;
			bis = null;
			bos = null;
		}
		
		/**
		 * <br>aeBuffer - translate an ASCII string to EBCDIC<br> 
		 */
		public String aeBuffer(String buff) 
		{
			// Each char is used as an index into aetab, so every char must be below 256. For
			// example 'A' (65) becomes 0xC1.
			String temp = "";
					
			char j = ' ';
			for(int i=0;i < buff.length();i++) {
				j = buff.charAt(i);
				temp += tb.aetab[j];
			}
			return temp;
		}

		/**
		 * <br>eaBuffer - translate an EBCDIC string to ASCII<br> 
		 */
		public String eaBuffer(String buff) 
		{
			// Same index rule as aeBuffer; bytes read by bufferRecord are always 0 to 255.
			String temp = "";		
			char j = ' ';
			for(int i=0;i < buff.length();i++) {
				j = buff.charAt(i);
				temp += tb.eatab[j];
			}
			return temp;
		}
			
		public boolean openInput(String inputFile)
		{
			inStream = null;		
			try {
				inStream = new FileInputStream(inputFile);	
			}
			catch (FileNotFoundException e1) {
				e1.printStackTrace();
				String msg = e1.getMessage();
				TroubleWidget.open("CodeSetConvert: openInput - could not open file inputFile " + msg);
				System.err.println("CodeSetConvert: closeInput - cannot open file inputFile  " + msg);
				return false;
			}		
			// Reads go through bis, while closeInput closes the underlying inStream.
			bis = new BufferedInputStream(inStream);
			return true;
		}
		
		public boolean closeInput()
		{
			try {
				if(inStream != null) inStream.close();			
				return true;
			} 
			catch (IOException e) {
				String msg = e.getMessage();
				TroubleWidget.open("CodeSetConvert: closeInput - could not close buffered reader " + msg);
				System.err.println("CodeSetConvert: closeInput - cannot close buffered reader " + msg);
			}
			return false;		
		}
		
		public boolean openOutput(String outputFile)
		{		
			try {
				bos = new BufferedOutputStream(new FileOutputStream(outputFile));
			} 
			catch (FileNotFoundException ex) {
				ex.printStackTrace();
				String msg = "CodeSetConvert: closeInput: FileNotFoundException: " +
				outputFile.toString() + ": " + ex.getMessage();
				System.err.println(msg);
				TroubleWidget.open(msg);
				return false;
			}
			return true;		
		}
		
		public boolean closeOutput()
		{
			try {
				if(bos != null) bos.close();			
				return true;
			} 
			catch (IOException e) {
				String msg = e.getMessage();
				TroubleWidget.open("CodeSetConvert: closeInput - could not close buffered output " + msg);
				System.err.println("CodeSetConvert: closeInput - cannot close buffered output " + msg);
			}
			return false;		
		}
		
		/**
		 * <br>aeFile - parse an ascii file into records for translating into EBCDIC<br> 
		 * @param i_shell - GUI shell of program parent
		 * @param filein  - absolute path to file to be converted
		 * @param fileout - absolute path to destination file (it is created if needed)
		 * @param i_lrecl  - length of records (padded with blanks out to this record length)
		 */
		public boolean aeFile(Shell i_shell, String filein, String fileout, int i_lrecl) 
		{
			shell = i_shell;
			EBCDIC_to_ascii = false;
			// Set these before the read loop, because they decide how bufferRecord splits records
			// and whether writeBuffer adds line ends.
			ascii_to_ebcdic = true;
					
			boolean goodopen = false;
			
			// open the inbound file
			goodopen = openInput(filein);
			if(!goodopen) return false;
						
			// open the output file
			goodopen = openOutput(fileout);
			if(!goodopen) { closeInput(); return false; }
			
			// step through the input file 1 record at a time
			String ln = "";
			// Ends when bufferRecord returns null, which happens only once no bytes are available.
			while(ln != null) {
				ln = bufferRecord(bis,i_lrecl);
				if(ln != null) {
					
					// Pads short lines with ASCII blanks, which aetab turns into 0x40. With lrecl
					// 5, "AB" is written as C1 C2 40 40 40. Longer lines are not cut.
					while(ln.length() < i_lrecl) 
						ln = ln + ' ';					
					ln = aeBuffer(ln);
					
					if(!writeBuffer(ln)) { closeInput(); closeOutput(); return false; }
				}
			}
			
			closeInput();
			closeOutput();
	
			return true;
		}
		
		/**
		 * <br>eaFile - parse an EBCDIC file into records for translating into ASCII<br> 
		 * @param i_shell - GUI shell of program parent
		 * @param filein  - absolute path to file to be converted
		 * @param fileout - absolute path to destination file (it is created if needed)
		 * @param i_lrecl  - length of records (fixed record length files should be padded to this out to this record length)
		 */
		public boolean eaFile(Shell i_shell, String filein, String fileout, int i_lrecl) 
		{
			shell = i_shell;
			EBCDIC_to_ascii = true;
			// The flags are reversed from aeFile: records are split by length and written with CR
			// LF.
			ascii_to_ebcdic = false;
			
			boolean goodopen = false;
	
			// open the inbound file
			goodopen = openInput(filein);
			if(!goodopen) return false;
			
			// open the output file
			goodopen = openOutput(fileout);
			if(!goodopen) { closeInput(); return false; }
			
			// step through the input file 1 record at a time
			String ln = "";
			while(ln != null) {
				ln = bufferRecord(bis,i_lrecl);
				if(ln != null) {
					
					// Every record is lrecl bytes except possibly the last. Output is the record
					// plus CR LF, so lrecl 80 gives 82 bytes per record.
					ln = eaBuffer(ln);
		
					if(!writeBuffer(ln)) { closeInput(); closeOutput(); return false; }
				}
			}
			
			closeInput();		
			closeOutput();
			
			return true;
		}
		
		/**
		 * <br>bufferRecord - read the next record from the BufferedInputStream<br> 
		 * <br> 
		 * @param  bis - the buffered input stream 
		 * @param  lrecl  - the max length of the line to grab before returning it
		 * @return returns the string contents of the buffer - return could be null if there is nothing left
		 */	
		public String bufferRecord(BufferedInputStream bis, int lrecl) 
		{
			String ln = "";
			try {
						    		    
		        char lf = 0x0A;       //  lf is decimal 10 
		        char cr = 0x0D;       //  cr is decimal 13
		        
		        // No bytes left marks the end of the file; callers stop on null.
		        if(bis.available() < 1) return null;
		        
		        char c = ' ';
	            while ( bis.available() > 0) {            	
	                // read gives 0 to 255 here, so the char stays inside the 256-entry tables.
	                c = (char) bis.read();	                               
	                if(ascii_to_ebcdic) {
	                	// ascii files are line based 
	                	if(c == lf) {
	    	                if(ln.length() > 0 && ln.charAt(ln.length()-1) == cr) {
	    	                	ln = ln.substring(0,ln.length()-1);
	    	                }
	    	    			return ln;
	    	    		}
	    				ln = ln + c;
	                }
	                else {
	                	// ebcdic files do not seem to be line based - use fixed record lengths                
		            	ln = ln + c;
		        		// EBCDIC mode cuts after exactly lrecl bytes and does not look for
		        		// line-end bytes.
		        		if(ln.length() >= lrecl) return ln;
	                }
	            }
	            // At end of input, the last record may be shorter than lrecl, or have no line end
	            // in ASCII mode.
	            return ln;
	        } 
			catch (IOException e) {
	            e.printStackTrace();
	        }
			return null;
		}
		
		/**
		 * <br> writeBuffer - write the record as bytes, ASCII output gets a CR LF appended<br>
		 */
		public boolean writeBuffer(String ln)
		{
			int i = 0;	    
			    
			if(EBCDIC_to_ascii) {
				// Only ASCII output gets line ends; EBCDIC output records stay fixed length.
				ln = ln + (char)0x0D + (char)0x0A;		
			}
			
			int off;
			byte[] array = new byte[ln.length()];  
			for(i=0;i<ln.length();i++) {
				char chr1 = ln.charAt(i);				
				int j = (int)chr1;
				// Keeps the low 8 bits. All table values are below 0x100, so each char becomes
				// exactly one byte, with no charset encoding applied.
				array[i] = (byte)j;
			}			 
			int len = array.length;	 
			off = 0;
			
			// write the byte representation
			try {
				bos.write(array,off,len);
			} 
			catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			// flush the output
			try {
				// Flushed after every record.
				bos.flush();
			} 
			catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			return true;		
		}
	}
