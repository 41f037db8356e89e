package pelmeLor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;

/**
 * Reads a text file one character at a time into padded lines. It detects the terminator style
 * from the first terminator seen and records the line count, the widest display width, and whether
 * the last character was a terminator.
 */
public class LoadTextFromFile {
	
	private PelmeLor 	_controller;
	private AppContext 		_appContext;
	private Logger			_outLog;
	private Logger			_errLog;
	private StyledText		_editText;
	private SpfStyledText	_spfText;
	
	private int  _fileType;
	private boolean _endsWithTerminator;
	private int  _maxLineLength;
	private int  _lineCnt;
	
	/**
	 * Read once, so tab stop changes after construction are not seen by load(). It must be nonzero
	 * when tabs are not expanded, or the tab stop division throws ArithmeticException.
	 */
	private int _tabLen;
	
	public LoadTextFromFile(PelmeLor controller) {
		_controller = controller;
		_appContext = controller.getAppContext();
		_outLog = _controller.getOutLog();
		_errLog = _controller.getErrLog();
		_editText = controller.getStyledText();
		_spfText = controller.getTextObject();
		
		_fileType = -1;
		_endsWithTerminator = false;
		_maxLineLength = 0;
		_lineCnt = 0;
		// This method does not modify the tab definitions.
		_tabLen   = _spfText.getTabs();
	}
	
	/**
	 * Returns the file type of the file opened.
	 * @return
	 *     0: UNIX file type (line terminator = LF only)
	 *     1: PC/DOS file type (line terminator = CR-LF pair)
	 *     2: MAC file type (line terminator = CR only)
	 *    -1: No File type determined (or file had no line terminators)
	 */
	public int getFileType() {
		return _fileType;
	}
	
	/**
	 * True only when the file is non-empty and its last character is a CR or LF.
	 */
	public boolean getEndsWithTerminator() {
		return _endsWithTerminator;
	}
	
	/**
	 * Width in display columns, with tabs counted to their stops, not a character count.
	 */
	public int getMaxLineLength() {
		return _maxLineLength;
	}
	
	public int getLineCount() {
		return _lineCnt;
	}
	
	/**
	 * When theText is null, only the counters are computed and ldList is never touched. On an
	 * exception, lines already added stay in both lists.
	 */
	public void load(File			file, 
					 int			maxRecLen,
					 ArrayList<String> 	theText, 
					 ArrayList<LineData> ldList) 
			throws IOException, FileNotFoundException {
		_outLog.println("LoadTextFromFile::load:: ENTER");

		String filename = file.getAbsolutePath();
		_outLog.println("LoadTextFromFile::load:: filename=" + filename);
		
		long s = System.currentTimeMillis();

		_endsWithTerminator = false;

		_fileType = -1;
		_maxLineLength = 0;
		int dispLine = 0;
		_lineCnt = 0;
		
		int cntChars = 0;
		boolean cr = false;


		// FileReader decodes with the default charset. Both readers are closed on every exit,
		// including the early return.
		try (FileReader fin = new FileReader(file); 
		     BufferedReader bin = new BufferedReader(fin)) {
			StringBuilder sbOneLine = new StringBuilder();
			int tabs = 0;
			int cc = 0;
			int lastcc = -1;
			int firstCol = 0; // firstCol for this row

			// Read the first line and determine the file type
			while ((cc = bin.read()) != -1) 
			{
				lastcc = cc;

				if (cc == '\r') 
				{
					if (theText != null) {
						_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');

						// Create and add the LineData and the line text.
						LineData llcb;
						// firstCol is always 0 here. The stored length is taken after padLine.
						llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
						ldList.add(llcb);
	
						theText.add(sbOneLine.toString());
	
						// Create a new buffer for the next line of text
						sbOneLine = null;
						sbOneLine = new StringBuilder();
					}
					
					_lineCnt++;
					
					if (dispLine > _maxLineLength) {
						_maxLineLength = dispLine;
					}
					dispLine = 0;
					cntChars  = 0;
					
					// First CR: the next character decides between a CR-LF pair and CR alone.
					if (cr == false) {
						// We have not determined the file type yet.
						cr =  true;          // we are now looking for a
						continue;            // linefeed. Keep on moving.
					}
					// A second CR: end of file type determination.
					
					_fileType = 2;   	// MAC: CR
					// Two CRs in a row mean CR alone. cr stays true, so an LF read next is
					// swallowed as the pair of this second CR.
					break; // out of while loop
				}
				else if (cc == '\n') 
				{
					if (cr) 
					{
						
						cr =  false;
						// The CR already recorded the line, so this LF ends nothing new.
						_fileType = 1;   // DOS: CR-LF
						break; // out of while loop
					}
					// This is not a CR-LF. It's just a LF.
					// Save this line.
					
					if (theText != null) {
						_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');

						// Create and add the LineData and the line text.
						LineData llcb;
						llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
						ldList.add(llcb);
	
						theText.add(sbOneLine.toString());
						
						sbOneLine = null;
						// This line is saved, so create a new line.
						sbOneLine = new StringBuilder();
					}
					_lineCnt++;

					cr =  false;
					_fileType = 0;   // UNIX: LF
					
					
					if (dispLine > _maxLineLength) {
						_maxLineLength = dispLine;
					}
					dispLine = 0;
					cntChars  = 0;
					break; // out of while loop
				}
				// Else the char is not a line terminator
				else 
				{
					if (cc == '\t') {

						if (_spfText.getExpandTabs()) {
					
							if (theText != null) {
								sbOneLine.append(_spfText.getTabExpansion());
							}
							
							dispLine += _tabLen;
							// Assumes the expansion string is _tabLen characters long, since
							// cntChars counts that many.
							cntChars  += _tabLen; 
				
						
						}
						else {
							
							// Do not expand the TAB.
							if (theText != null) {
								sbOneLine.append((char)cc);
							}
							// Advance to the next tab stop. With _tabLen 4, column 5 becomes 8 and
							// column 4 also becomes 8.
							tabs = dispLine / _tabLen;
							dispLine = (tabs * _tabLen) + _tabLen;
							cntChars ++;
							
						}
					}
					else {
						if (theText != null) {
							sbOneLine.append((char)cc);
						}
						dispLine++;
						cntChars ++; 
					}

					// A plain character after a CR means CR alone. It is already appended as the
					// start of the second line.
					if (cr) {
					
						cr =  false;
						_fileType = 2; // MAC: CR only
						break; // out of while loop
					}
				}
				
				
			} // end while ((cc = bin.read()) != -1)
			
			_outLog.println("LoadTextFromFile::load:: Read input first line:");
			_outLog.println("LoadTextFromFile::load::  _maxLineLength=" + _maxLineLength);
			_outLog.println("LoadTextFromFile::load:: dispLen=" + dispLine);
			_outLog.println("LoadTextFromFile::load:: charCnt=" + cntChars);
			_outLog.println("LoadTextFromFile::load:: _fileType=" + _fileType);
			
			// The whole file ended during type detection, and the early return skips the timing
			// and EXIT logs. A file holding only one CR ends here with _fileType still -1, though
			// one line was recorded.
			if (cc == -1) {
				_outLog.println("LoadTextFromFile::load:: After first line, cc == -1");
									
				if (dispLine > _maxLineLength) {
					_maxLineLength = dispLine;
				}
				
				if (dispLine > 0) {
					// The file does not end with a terminator
					_endsWithTerminator = false;
					// line could contain accumulated text: add it to the text lines.
					if (theText != null) {
						_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');
	
						// Create and add the LineData and the line text.
						LineData llcb;
						llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
						ldList.add(llcb);
	
						theText.add(sbOneLine.toString());
					}
					
					_lineCnt++;
				}
				// at this point, dispLine is zero.
				// If any char was read, the previous char was
				// a terminator, so the file ends with a terminator.
				else if (lastcc != -1) {
					
					_endsWithTerminator = true;	
				}

				// We are completely done with reading the file; the readers are closed on return.
				return;
			}
			// else
			//    We have completed reading the first line. Lines
			//    can be terminated by ONLY a CR ('\r'), ONLY a LF ('\n'),
			//    or a CR-LF pair ('\r' -> '\n').
			//    The _fileType determination is complete.
			
			
			// Done reading the first line.
			//
			// Process the rest of the input stream and
			// record the line start and end positions.
			//
			lastcc = -1;
			
			// Terminators are not checked against _fileType. Each CR, LF or CR-LF pair ends one
			// line, whatever style was detected.
			while ((cc = bin.read()) != -1) 
			{
				lastcc = cc;
				
				// Create another line.
				if (cc == '\r') 
				{
					if (theText != null) {
						_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');
						
						// Create and add the LineData and the line text.
						LineData llcb;
						llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
						ldList.add(llcb);
						
						theText.add(sbOneLine.toString());
						
						sbOneLine = null;
						sbOneLine = new StringBuilder();
					}
					
					_lineCnt++;
					
					if (dispLine > _maxLineLength) {
						_maxLineLength = dispLine;
					}
					
					dispLine = 0;
					cntChars = 0;
					
					cr = true;
					//  We may have a CR-LF pair....so continue the top of the loop
					continue;
					
				}
				else if (cc == '\n') 
				{
					// Second half of a CR-LF pair, because the CR already ended the line.
					if (cr) {
						//  We have a CR-LF pair....so continue the top of the loop
						cr = false;
						continue;
					}

					if (theText != null) {
						_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');
						
						// Create and add the LineData and the line text.
						LineData llcb;
						llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
						ldList.add(llcb);
						
						theText.add(sbOneLine.toString());
						
						sbOneLine = null;
						sbOneLine = new StringBuilder();
					}
					
					_lineCnt++;
					
					if (dispLine > _maxLineLength) {
						_maxLineLength = dispLine;
					}
					dispLine = 0;
					cntChars = 0;

					// Continue the top of the loop
					continue;					
					
				}
				
				// Add the char to the last line and we may be at end of
				// data or a line terminator will be detected at the top of
				// read() loop.
				
				if (cc == '\t') {

					if (_spfText.getExpandTabs()) {
				
						if (theText != null) {
							sbOneLine.append(_spfText.getTabExpansion());
						}
	
						dispLine += _tabLen;
						cntChars  += _tabLen;
					}
					else {
						if (theText != null) {
							sbOneLine.append((char)cc);
						}
						tabs = dispLine / _tabLen;
						dispLine = (tabs * _tabLen) + _tabLen;
						cntChars ++;
					}
					
				}
				else {
					if (theText != null) {
						sbOneLine.append((char)cc);
					}
					dispLine++;
					cntChars ++; 
				}
				cr = false;
			}
			
			// No more chars to read.
			// If and only if the file doesn't end with a terminator,
			// we have a line not associated with a terminator.
			if (dispLine > _maxLineLength) {
				_maxLineLength = dispLine;
			}
			
			_endsWithTerminator = false;
			// dispLine is zero only right after a terminator, because every character and tab
			// advances it.
			if (dispLine > 0) {
				// The file does not end with terminator
				// line could contain accumulated text: add it to the text lines.
				if (theText != null) {
					_controller.padLine(sbOneLine, dispLine, maxRecLen, ' ');
					
					// Create and add the LineData and the line text.
					LineData llcb;
					llcb = new LineData(firstCol, cntChars, sbOneLine.length(), _lineCnt);
					ldList.add(llcb);
					
					theText.add(sbOneLine.toString());
				}
				
				_lineCnt++;
			}
			// at this point, dispLine is zero:
			// the file ends with a terminator.
			else {
				_endsWithTerminator = true;	
			}
			
			_outLog.println("LoadTextFromFile::load:: _endsWithTerminator=" + _endsWithTerminator);
			
		}
		catch (FileNotFoundException ex) {
			// Must come before the IOException catch, because FileNotFoundException is its
			// subclass. The rethrow puts the path on its own line.
			String emsg = 
					"File Not Found:" + 
					System.lineSeparator() +
					filename;
			_errLog.println(emsg);
			_errLog.println("LoadTextFromFile::load::FileNotFoundException: " + filename + ": " + ex.getMessage());
			throw new FileNotFoundException(emsg);
		}
		catch(IOException ex) {
			String emsg = "File I/O Error: ";
			_errLog.println("LoadTextFromFile::load::IOException: " + filename + ": " + ex.getMessage());
			String msg = 
					emsg + 
					System.lineSeparator() +
					System.lineSeparator() +
					ex.getMessage();
			throw new IOException(msg);
		}
		
		long e = System.currentTimeMillis();
		_outLog.println("LoadTextFromFile::load:: time to complete=" + (e-s));
		
		_outLog.println("LoadTextFromFile::load:: EXIT");

	} // load

}
