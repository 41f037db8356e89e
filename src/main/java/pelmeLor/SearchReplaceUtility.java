/*
 * Drives incremental and bulk search and replace over the editor's lines. It reads them either as
 * text from the StyledText widget or, in hex mode, as per-line byte buffers from the controller.
 * initialize must run first: it clamps the line and column limits, converts hex input into bytes
 * or decoded strings, and picks the left, center or right column region the limits fall in. The
 * find methods move a shared cursor (_currentLine, _currentPos) and set _stringFound, and replace,
 * replaceHex and skip consume that match. Reaching the range end sets _endOfSearchBlock, so the
 * next call wraps; findAll and replaceAll sweeps collect LineChangeData into _data.
 */
package pelmeLor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.ByteToPrintableChar;
import miraTro.CheckBytesResult;

public class SearchReplaceUtility {
	private static final String	_classStr = "SearchReplaceUtility";
	/**
	 * Search directions stored in _searchDirection; forward scans rising line numbers and
	 * positions, reverse scans downward.
	 */
	static final int	FORWARD = 0;
	static final int	REVERSE = 1;
	/**
	 * Search types held in _searchType; they choose the matching routine in indexOf, lastIndexOf,
	 * hexIndexOf and hexLastIndexOf. INVALID_CHAR is only accepted in hex mode, and the text
	 * matchers return -1 for it.
	 */
	public static final int	CASE_SENSITIVE = 2;
	public static final int	CASE_IGNORE = 3;
	public static final int	SEARCH_BYTE_SEQUENCE = 4;
	public static final int	INVALID_CHAR = 5;
	/**
	 * Column regions of a record; their values overlap the direction and type constants
	 * numerically, so they are only ever compared against _region.
	 */
	public static final int	REGION_LEFT = 0;
	public static final int	REGION_CENTER = 1;
	public static final int	REGION_RIGHT = 2;
	
	private int					_searchType = SearchReplaceUtility.CASE_SENSITIVE;
	/**
	 * Set and read only through setSearchFunc and getSearchFunc; isSearchAndReplace treats any
	 * value above 1 as a replacing function.
	 */
	private int					_searchFunc;
	private PelmeLor			_controller;
	private AppContext			_appContext;
	private Logger				_outLog;
	private Logger				_errLog;
	private SpfStyledText		_spfText;
	private StyledText 			_editText;	
	/**
	 * Set true by initialize and changed through setRunning; skip only acts while it is true.
	 */
	private boolean				_running;
	/**
	 * True while the cursor sits on an unconsumed match; findNext steps past it, replace and skip
	 * clear it, and the find loops stop as soon as it is set.
	 */
	private boolean				_stringFound;
	/**
	 * Set when a search or sweep runs to the range end; the next call restarts from the lower
	 * limit (forward) or the upper limit (reverse).
	 */
	private boolean				_endOfSearchBlock;
	/**
	 * In text mode an editor line number; in hex mode a 1-based hex line, where getHexBuf() index
	 * is _currentLine-1 and getLineNumFromHexLine(_currentLine-1) gives the editor line.
	 */
	private int					_currentLine;
	/**
	 * Character index in text mode, byte index in hex mode, within the current line.
	 */
	private int					_currentPos;
	private int					_lowerLineLimit;
	private int					_upperLineLimit;
	/**
	 * Size of the inclusive line range; forward loops stop at _numLines + _lowerLineLimit, so it
	 * must be recomputed whenever a limit changes.
	 */
	private int					_numLines;
	/**
	 * Inclusive 0-based column limits; a match must start at or after _startCol and end at or
	 * before _endCol.
	 */
	private int					_startCol;
	private int					_endCol;
	private String				_searchStr;
	private String				_replaceStr;
	/**
	 * Raw hex text when that input was entered as hex, otherwise empty.
	 */
	private String				_searchHex;
	private String				_replaceHex;
	/**
	 * Byte forms used in hex mode, either parsed from hex input or encoded from the strings with
	 * _charset.
	 */
	private ByteArray			_searchByteArray;
	private ByteArray			_replaceByteArray;
	private String				_zone0;
	private String				_zone1;
	private int					_searchDirection;
	private boolean				_searchInputIsHex;
	private boolean				_replaceInputIsHex;
	/**
	 * Results of the last findAll or replaceAll sweep, returned by getChangeData.
	 */
	private ArrayList<LineChangeData>	_data;
	/**
	 * Per-line notices, such as lines without write permission, gathered during the last replace
	 * or replaceAll; cleared at the start of each.
	 */
	private LinkedList<String>	_msg;
	/**
	 * Region chosen by initialize from the column limits; replacements are confined to it.
	 */
	private int					_region;
	private int					_regionPos;    // position of first character in the region
	private	int					_regionLen;	   // length of region, all characters
	/**
	 * Set by getRegionStringLength: true when the line's characters end within the region, so the
	 * replacement may shrink instead of being padded to the full region width.
	 */
	private boolean				_regionNextIsEmpty;
	/**
	 * Offset and width of the active region for the line being replaced; the adjust methods read
	 * its length as the width to fit.
	 */
	private LineChangeData		_regionLcd;
	/**
	 * Start column and width of each region, computed in initialize; an empty region has width 0.
	 */
	private int 				_leftStart;
	private int					_leftLen;
	private int 				_centerStart;
	private int					_centerLen;
	private int 				_rightStart;
	private int					_rightLen;
	private CodeVReplaceStr		_codevReplaceStr;
	private boolean				_hexMode;
	private String				_charset;
	private ByteToPrintableChar	_byteConverter;
	private boolean				_checkRegion;
	/**
	 * Runnables executed through the private display's syncExec so widget reads happen on the UI
	 * thread; their public fields carry the results back to the caller.
	 */
	private GetTextJob			_getTextJob;
	private GetLineCntJob		_getLineCntJob;
	/**
	 * True when the search string is only spaces; lines are then read over recordLength characters
	 * instead of their text length.
	 */
	private boolean				_searchIsSpaces;
	private Display				_display;
	private Shell				_pShell;
	
	/**
	 * Reads one editor line for the sweep methods: the caller sets lineNum, runs the job on the UI
	 * thread, then reads theLine, which holds recordLen characters from the line's start offset.
	 */
	class GetTextJob implements Runnable{
		public int lineNum;
		public int recordLen;
		public int	lineOff;
		public int lineLen;
		public String theLine;
		
		public void run(){
			// On a disposed widget it returns without touching the result fields, so theLine keeps
			// whatever the previous run left there.
			if (_editText.isDisposed()){
				_controller.getErrLog().println("SearchReplaceUtility::GetTextJob:: _editText.isDisposed()==true");
				return;
			}
			lineOff = _editText.getOffsetAtLine(lineNum);
			recordLen = _spfText.lineInfo.get(lineNum).recordLength;
			lineLen = _spfText.lineInfo.get(lineNum).length;
			theLine = _editText.getTextRange(lineOff, recordLen);
		}
	}
	
	/**
	 * Fetches the editor line count on the UI thread for the range check in getRegionStringLength.
	 */
	class GetLineCntJob implements Runnable{
		public int lineCnt;
		
		public void run(){
			lineCnt = _editText.getLineCount();
		}
	}
	
	/**
	 * Captures collaborators from the controller and sets neutral defaults; search state is not
	 * usable until initialize runs. The code-validator replace helper is only built when a
	 * validator exists, and initialize rebuilds or clears it anyway.
	 */
	public SearchReplaceUtility(PelmeLor control) {
		_controller = control;
		_appContext = _controller.getAppContext();
		_outLog = new Logger(Logger.MAX_LOG_LEVEL, "::SearchReplaceUtility::");
		_errLog = _controller.getErrLog();
		_spfText = _controller.getTextObject();
		_searchStr = "";
		_replaceStr = "";
		_searchHex = "";
		_replaceHex = "";
		_searchByteArray = new ByteArray();
		_replaceByteArray = new ByteArray();
		_zone0 = "";
		_zone1 = "";
		_searchDirection = FORWARD;
		_running = false;
		_stringFound = false;
		_endOfSearchBlock = false;
		_searchInputIsHex = false;
		_replaceInputIsHex = false;
		_data = new ArrayList<LineChangeData>();
		_msg = new LinkedList<String>();
		_region = REGION_CENTER;
		if (_controller.getCodeValidator() != null){
			_codevReplaceStr = new CodeVReplaceStr(_controller.getCodeValidator().eParser);
		}
		_hexMode = _controller.getHexMode();
		_getTextJob = new GetTextJob();
		_getLineCntJob = new GetLineCntJob();
		_charset = _appContext.getCharset();
		// Converter with '.' as its substitute, passed to the INVALID_CHAR byte matchers;
		// initialize rebuilds it because the charset may change.
		_byteConverter = new ByteToPrintableChar(_charset, ".");
		_pShell = _controller.getPrivateShell();
		_display = _controller.getPrivateDisplay();
		_checkRegion = true;
	}
	
	/**
	 * Validates and stores one search request, throwing SearchException on bad input; fields
	 * assigned before a throw keep their new values. Clamped limits are written back to the dialog
	 * without firing events. A non-negative offset resumes at currentLine/offset, otherwise the
	 * start depends on searchDir.
	 */
	public void initialize(int lowerLineLimit, int upperLineLimit, int startCol, int endCol, 
	int currentLine, int offset, int type, int searchDir, boolean searchInputIsHex, boolean replaceInputIsHex, 
	String searchStr, String replaceStr) throws SearchException {
		String prefixStr = "::initialize:: ";
		_outLog.println("SearchReplaceUtility::initialize:: ENTER");
		_outLog.println("--");
		_outLog.println("SearchReplaceUtility::initialize:: lowerLineLimit="+lowerLineLimit);
		_outLog.println("SearchReplaceUtility::initialize:: lupperineLimit="+upperLineLimit);
		_outLog.println("SearchReplaceUtility::initialize:: startCol="+startCol);
		_outLog.println("SearchReplaceUtility::initialize:: endCol="+endCol);
		_outLog.println("SearchReplaceUtility::initialize:: currentLine="+currentLine);
		_outLog.println("SearchReplaceUtility::initialize:: offset="+offset);
		_outLog.println("SearchReplaceUtility::initialize:: type="+type);
		_outLog.println("SearchReplaceUtility::initialize:: searchDir="+searchDir);
		_outLog.println("SearchReplaceUtility::initialize:: searchInputIsHex="+searchInputIsHex);
		_outLog.println("SearchReplaceUtility::initialize:: replaceInputIsHex="+replaceInputIsHex);
		_outLog.println("SearchReplaceUtility::initialize:: searchStr="+searchStr);
		_outLog.println("SearchReplaceUtility::initialize:: replaceStr="+replaceStr);
		_outLog.println("--");
		// Charset is re-read on every call so the conversions below follow the current file
		// encoding.
		_charset = _appContext.getCharset();
		_byteConverter = new ByteToPrintableChar(_charset, ".");
		_running = true;
		_stringFound = false;
		_endOfSearchBlock = false;
		_searchType = type;
		_searchDirection = searchDir;
		_searchStr = searchStr;
		_replaceStr = replaceStr;
		_searchInputIsHex = searchInputIsHex;
		_replaceInputIsHex = replaceInputIsHex;
		// Only hex input is kept in _searchHex; the byte-sequence branch below validates and
		// converts it.
		if (_searchInputIsHex){
			_searchHex = searchStr;
		}
		else{
			_searchHex = "";
		}
		_searchIsSpaces = isAllSpaces(_searchStr);
		if (_replaceInputIsHex){
			_replaceHex = replaceStr;
		}
		else{
			_replaceHex = "";
		}
		_hexMode = _controller.getHexMode();
		// Invalid-character search works on byte buffers, so it is refused before any other state
		// is built.
		if ((_searchType == INVALID_CHAR) && (!_hexMode)){
			throw new SearchException("Search Error: Search for invalid characters can only be done in hex mode.");
		}
		// Clear the byte forms from the previous request; below they are refilled only in hex mode
		// or from hex input.
		_searchByteArray.setSize(0);
		_replaceByteArray.setSize(0);
		_zone0 = "";
		_zone1 = "";
		_editText = _controller.getStyledText();
		int lineCount;
        // Hex mode counts hex buffer lines; text mode counts editor lines.
        if (_hexMode){
            lineCount = _controller.getHexLineCount();
        }
        else{
            lineCount = _editText.getLineCount();
        }
		// adjust lineStart and lineEnd to be within range
		if (lowerLineLimit < 1){
			lowerLineLimit = 1;
			_controller.getSearchReplaceDialog().setLowerRangeNoEvent(lowerLineLimit);
 		}
		if (_hexMode){
		    if (upperLineLimit > lineCount){
				upperLineLimit = lineCount;
				_controller.getSearchReplaceDialog().setUpperRangeNoEvent(upperLineLimit);
 			}
		}
		else{
		    // Text mode caps the upper limit at lineCount-2, leaving the last editor line out;
		    // with 12 editor lines an upper limit of 20 becomes 10. getRegionStringLength enforces
		    // the same bounds (line above 0 and below count-1).
		    if (upperLineLimit > (lineCount-2)){
				upperLineLimit = (lineCount-2);
			    _controller.getSearchReplaceDialog().setUpperRangeNoEvent(upperLineLimit);
		    }
 		}
		_lowerLineLimit = lowerLineLimit;
		_upperLineLimit = upperLineLimit;
   		// Example: limits 5 and 3 give _numLines -1, and the request is rejected.
   		_numLines = upperLineLimit - lowerLineLimit + 1;
		if (_numLines < 1){
			_running = false;
			throw new SearchException("SearchException:: Line End is less than Line Start");
		}
		_outLog.println("SearchReplaceUtility::initialize:: offset="+offset);
        // A non-negative offset resumes at the caller's cursor; otherwise forward starts at the
        // lower limit, column 0, and reverse at the last character of the upper limit line.
        if (offset > -1){
			_outLog.println("SearchReplaceUtility::initialize:: offset > -1");
            _currentLine = currentLine;
            _currentPos = offset;
        }
        else if (searchDir == FORWARD){
			_outLog.println("SearchReplaceUtility::initialize:: searchDir == FORWARD");
            _currentLine = _lowerLineLimit;
            _currentPos = 0;
        }
        else{
			_outLog.println("SearchReplaceUtility::initialize:: else condition");
            _currentLine = _upperLineLimit;
            int val;
            if (_hexMode){
            	_outLog.println("SearchReplaceUtility::initialize:: getting val with _currentLine="+_currentLine);
                // _currentLine is 1-based in hex mode, hence the -1 before mapping to the editor
                // line whose length is needed.
                val = _controller.getLineNumFromHexLine(_currentLine-1);
            }
            else{
                val = _currentLine;
            }
            int len = _spfText.lineInfo.get(val).length;
            _currentPos = len - 1;
		}
		_outLog.println("SearchReplaceUtility::initialize:: _currentPos="+_currentPos);
        // In hex mode the editor caret is moved to the start of the editor line mapped from the
        // starting hex line.
        if (_hexMode){
            int val = _controller.getLineNumFromHexLine(_currentLine-1);
            int off = _editText.getOffsetAtLine(val);
            _controller.setEditCaretOffset(off);
        }
 		// Dialog columns are 1-based, so clamped 0-based values are written back with +1; with
 		// record length 80, an end column of 99 becomes 79 and the dialog shows 80.
 		int reclen = _controller.getTextObject().getRecLen();
		// adjust startCol and endCol to be within the record length
		if (startCol < 0){
			startCol = 0;
			_controller.getSearchReplaceDialog().setStartColNoEvent(startCol+1);
		}
		if (endCol > (reclen-1)){
			endCol = reclen-1;
			_controller.getSearchReplaceDialog().setEndColNoEvent(endCol+1);
		}
		if (endCol <  startCol){
			_running = false;
			throw new SearchException("SearchException:: end columns < start column");
		}
		_startCol = startCol;
		_endCol = endCol;
		_outLog.println("SearchReplaceUtility::initialize:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::initialize:: _currentPos="+_currentPos);
        _outLog.println("SearchReplaceUtility::initialize:: _searchType="+_searchType);
		// convert searchstr to ByteArray if user provided a hex byte sequence
		if (_searchStr.length() == 0){
			_running = false;
			throw new SearchException("SearchException:: input search string has length zero.");
		}
		try{
			// Byte-sequence mode needs hex on at least one side. Hex search text is validated,
			// then becomes bytes in hex mode, or in text mode is decoded with the charset into
			// _searchStr so the string matchers can use it.
			if (_searchType == SEARCH_BYTE_SEQUENCE){
				_outLog.println("SearchReplaceUtility::initialize:: validateByteSequence enter, Hex String="+_searchHex);
				if ((!_searchInputIsHex) && (!_replaceInputIsHex)){
					_running = false;
					throw new SearchException("In the byte sequence search mode, "+System.lineSeparator()+
					                          "either the search string or replacement string must be a valid byte sequence");
				}
				else if (_searchInputIsHex){
        			if (_searchHex.length() > 0){
        				_outLog.println("SearchReplaceUtility::initialize:: validateByteSequence before, Hex String="+_searchHex);
            			int ret = validateByteSequence(_searchHex);
            			_outLog.println("SearchReplaceUtility::initialize:: validateByteSequence ret="+ret+" Hex String="+_searchHex);
            			String emsg = null;
            			// validateByteSequence codes: 1 for odd length, 2 for a non-hex character;
            			// 0 falls through with emsg still null.
            			switch(ret){
            				case 1:
            				    emsg = "Invalid byte sequence in search string.  There must be an even number of characters.";
            				    break;
            				case 2:
            				    emsg = "Invalid byte sequence in search string.  Invalid hex characters were found.";
            				    break;
            			}
            			if (ret > 0){
	            			_running = false;
							throw new SearchException(emsg);
						}
						if (_hexMode){
	            			_searchByteArray = this.hexStrToByteArray(_searchHex);
                        }
                        else{
                            _searchStr = getHexByteSequence(_searchHex, _charset);
                        }
					}
					else{
						if (_hexMode){
							_searchByteArray = Util.getBytes2(_searchStr, _charset);
						}
					}
				}
				else if (_hexMode){
					_searchByteArray = Util.getBytes2(_searchStr, _charset);
				}
				_outLog.println("SearchReplaceUtility::initialize:: validateByteSequence exit, Hex String="+_searchHex);
			}
			else if (_hexMode){
				_outLog.println("SearchReplaceUtility::initialize:: search input is not hex; in hex mode");
				_searchByteArray = Util.getBytes2(_searchStr, _charset);
			}
			_outLog.println("SearchReplaceUtility::initialize:: replaceInputIsHexA, replaceHex String="+_replaceHex);
			if (_replaceInputIsHex){
				// Hex replacement input is converted for every function: Find Next keeps this
				// search for a later Find and Replace or Replace All.
				if (_replaceHex.length() > 0){
					int ret = validateByteSequence(_replaceHex);
					String emsg = null;
					switch(ret){
						case 1:
							emsg = "Invalid byte sequence in replacement stringX.  There must be an even number of characters.";
							break;
						case 2:
							emsg = "Invalid byte sequence in replacement string.  Invalid hex characters were found.";
							break;
					}
					if (ret > 0){
						_running = false;
						throw new SearchException(emsg);
					}
					// Same conversion as on the search side: bytes in hex mode, decoded text
					// otherwise.
					if (_hexMode){
						_replaceByteArray =  hexStrToByteArray(_replaceHex);
					}
					else{
                        _replaceStr = getHexByteSequence(_replaceHex, _charset);
                    }
				}
				else{
					if (_hexMode){
						_replaceByteArray = Util.getBytes2(_replaceStr, _charset);
					}
				}
			}
			else if (_hexMode){
				_replaceByteArray = Util.getBytes2(_replaceStr, _charset);
			}
		}
		catch(LocalException ex){
			String msg = ex.getMessage();
			throw new SearchException(msg, ex);
		}
		catch (UnsupportedEncodingException ex){
			String msg = "There was an error with the Unicode character input conversion to the default encoding."+
			             System.lineSeparator()+System.lineSeparator()+
			             ex.getMessage();
			throw new SearchException(msg, ex);
		}
		_outLog.println("_searchByteArray="+_searchByteArray.toHexString());
		_outLog.println("_searchStr=\""+_searchStr+"\"");
		_outLog.println("_searchStr.length()="+_searchStr.length());
		_outLog.println("_replaceByteArray="+_replaceByteArray.toHexString());
		_outLog.println("_replaceStr=\""+_replaceStr+"\"");
		_outLog.println("_replaceStr.length()="+_replaceStr.length());
		// Hex mode treats the whole record as the center region: left width 0, center 0 to
		// recLen-1, right width 0.
		if (_hexMode){
			int leftLimit = 1;
			int rightLimit = _controller.getTextObject().getRecLen();
			_leftStart = 0;
	    	_leftLen = leftLimit - 1;
	    	_centerStart = _leftLen;
	    	_centerLen = rightLimit - leftLimit + 1;
		    _rightStart = _leftLen + _centerLen;
	    	_rightLen = _controller.getTextObject().getRecLen() - rightLimit;  	
		}
		else{
			// Text mode derives the regions from the 1-based inclusive code limits. Example:
			// codeLeftLimit 8, codeRightLimit 72 and record length 80 give left 0-6 (width 7),
			// center 7-71 (width 65) and right 72-79 (width 8).
			_leftStart = 0;
	    	_leftLen = _controller.getEditorProps().codeLeftLimit - 1;
	    	_centerStart = _leftLen;
	    	_centerLen = _controller.getEditorProps().codeRightLimit - _controller.getEditorProps().codeLeftLimit + 1;
		    _rightStart = _leftLen + _centerLen;
	    	_rightLen = _controller.getTextObject().getRecLen() - _controller.getEditorProps().codeRightLimit; 
		}
		_outLog.println("::initialize:: _leftStart=="+_leftStart);
	    _outLog.println("::initialize:: _leftLen=="+_leftLen);
		_outLog.println("::initialize:: _centerStart=="+_centerStart);
	    _outLog.println("::initialize:: _centerLen=="+_centerLen);
		_outLog.println("::initialize:: _rightStart=="+_rightStart);
	    _outLog.println("::initialize:: _rightLen=="+_rightLen);
		_outLog.println("::initialize:: _checkRegion=="+_checkRegion);
	    // Both column limits must fall in the same region. With the regions above, columns 5 to 20
	    // straddle left and center and are rejected. An empty region has its upper bound below its
	    // lower bound, so no column falls in it.
	    if (_checkRegion){
			int lower0 = _leftStart;
			int upper0 = _leftStart + _leftLen - 1;
			int lower1 = _centerStart;
			int upper1 = _centerStart + _centerLen - 1;
			int lower2 = _rightStart;
			int upper2 = _rightStart + _rightLen - 1;
			if (((lower0 <= _startCol) && (_startCol <= upper0) &&
				 (lower0 <= _endCol)   && (_endCol <= upper0))){
				_region = REGION_LEFT;
			}
			else if (((lower1 <= _startCol) && (_startCol <= upper1) &&
				 (lower1 <= _endCol)   && (_endCol <= upper1))){
				_region = REGION_CENTER;
			}
			else if (((lower2 <= _startCol) && (_startCol <= upper2) &&
				 (lower2 <= _endCol)   && (_endCol <= upper2))){
				_region = REGION_RIGHT;
			}
			else{
				String emsg = "The Search and Replace Dialog column limits"+
				System.lineSeparator()+
				"overlap the boundary between the code region and non-code region."+
				System.lineSeparator()+
				"Please check the column limits in the Search and Replace Dialog.";
				_running = false;
				throw new SearchException(emsg);
			}
		}
		else{
			// With region checking off, replacements always use the center region.
			_region = REGION_CENTER;
		}
	    _outLog.println("::initialize:: _region=="+_region);
		// The replace helper is rebuilt for each request with the final, possibly hex-decoded,
		// strings; case sensitivity is off only for CASE_IGNORE.
		if (_controller.getCodeValidator() != null){
			boolean caseSensitive;
			if (_searchType == CASE_SENSITIVE){
				caseSensitive = true;
			}
			else if (_searchType == CASE_IGNORE){
				caseSensitive = false;
			}
			else{
				caseSensitive = true;
			}
			_codevReplaceStr = new CodeVReplaceStr(_controller.getCodeValidator().eParser);
			_codevReplaceStr.initialize(_searchStr, _replaceStr, caseSensitive);
		}
		else{
			_codevReplaceStr = null;
		}
		_outLog.println("SearchReplaceUtility::initialize:: EXIT");
	}
	
	/**
	 * Moves past the current match before searching so the same hit is not returned twice.
	 * Example: a 3-character match at 10 resumes at 13, so overlapping matches starting at 11 or
	 * 12 are not reported.
	 */
	public int forwardFindNext(){
        _outLog.println("SearchReplaceUtility::forwardFindNext::ENTER:: currentPos="+_currentPos);
		if (_stringFound){
            _outLog.println("SearchReplaceUtility::forwardFindNext:: "+
                            "_stringFound==true");
			_stringFound = false;
            if (_hexMode){
                _currentPos += _searchByteArray.size();
                _outLog.println("SearchReplaceUtility::forwardFindNext::"+
                                "_hexMode==true");
            }
            else{
                _currentPos += _searchStr.length();
                _outLog.println("SearchReplaceUtility::forwardFindNext::"+
                                "_hexMode==false");
            }
        }
        _outLog.println("SearchReplaceUtility::forwardFindNext:: _currentPos="+
                        _currentPos);
		int rc = forwardFind();
        _outLog.println("SearchReplaceUtility::forwardFindNext:: EXIT");
        return rc;
	}
	
	/**
	 * Steps back by the match length before searching backwards. Example: a 3-character match at
	 * 10 resumes at 7, and lastIndexOf then only finds matches starting at or before 7.
	 */
	public int reverseFindNext(){
		if (_stringFound){
			_stringFound = false;
            if (_hexMode){
                _currentPos -= _searchByteArray.size();
            }
            else{
			    _currentPos -= _searchStr.length();
            }
		}
		return reverseFind();
	}
	
	/**
	 * Direction-aware next match; the step past the current match happens only when _stringFound
	 * is set.
	 */
	public int findNext(){
		if (_searchDirection == FORWARD){
			return forwardFindNext();
		}
		else{
			return reverseFindNext();
		}
	}

	/**
	 * Searches from the cursor without stepping; if _stringFound is still set, the scan loop does
	 * not run and the same match is reported again.
	 */
	public int find(){
		if (_searchDirection == FORWARD){
			return forwardFind();
		}
		else{
			return reverseFind();
		}
	}

	
	/*
	**
	**
	**  Search string not found    0
	**  Search string found        1
	**  Search string not found and search will not be wrapped     -1
	*/
	private int forwardFind(){
		// Text-mode forward scan from the cursor to the last line of the range, with lim as the
		// exclusive end; hex mode is handed to forwardFindHex. The loop ends on a match or exactly
		// at lim, so 0 is only returned when the cursor already starts beyond lim.
		String prefixStr = "SearchReplaceUtility::forwardFind:: ";
		if (_hexMode){
			return forwardFindHex();
		}
		int lim = _numLines + _lowerLineLimit;
		_outLog.println("SearchReplaceUtility::forwardFind:: _stringFound="+_stringFound);
		_outLog.println("SearchReplaceUtility::forwardFind:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardFind:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardFind:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFind:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFind:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardFind:: _endCol="+_endCol);
 		_outLog.println("SearchReplaceUtility::forwardFind:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardFind:: _currentPos="+_currentPos);
		_outLog.println("SearchReplaceUtility::forwardFind:: _endOfSearchBlock="+_endOfSearchBlock);
		_outLog.println("SearchReplaceUtility::forwardFind:: _searchType="+_searchType);
		// A previous -1 result wraps the search back to the top of the range.
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		String theLine = null;
		int theLineNum = 0;
		// posLim is one past the last start position whose match still ends at _endCol. Example:
		// endCol 9 and a 3-character string give posLim 8, so a match at 7 (ending at 9) is
		// accepted and one at 8 is not.
		int posLim = _endCol + 1 - _searchStr.length() + 1;// + 1 for inclusive of _endCol;
 		while((!_stringFound) && (_currentLine < lim)){
 		    if (_hexMode){
                theLineNum = _controller.getLineNumFromHexLine(_currentLine-1);
            }
            else{
                theLineNum = _currentLine;
            }
            theLine = null;
			int lineOff = _editText.getOffsetAtLine(theLineNum);
			// An all-space search reads recordLength characters; other searches read the line's
			// text length.
			if (_searchIsSpaces){
				int recLen = _spfText.lineInfo.get(theLineNum).recordLength;
				theLine = _editText.getTextRange(lineOff, recLen);
			}
			else{
				int lineLen = _spfText.lineInfo.get(theLineNum).length;
				theLine = _editText.getTextRange(lineOff, lineLen);
			}
			int idx = 0;
			// Positions left of the start column are moved up to it before searching.
			if (_currentPos < _startCol){
        	    _currentPos = _startCol;
        	}
        	// Make sure the string will be completely in the limit range of the search
        	if (_currentPos < posLim){ // + 1 for inclusion of _endCol
                idx = indexOf(_searchStr, theLine, _currentPos);
                // indexOf returns the first occurrence, so if it starts at or past posLim every
                // later one does too, and the line is finished.
                if ((idx > -1) && (idx < posLim)){
 		    		_currentPos = idx;
 		    		_stringFound = true;
 				}
        	}
 			// On a miss, move to the next line at column 0, which the next pass raises to
 			// _startCol.
 			if (!_stringFound){
        	   	_currentLine++;
        		_currentPos = 0;
        	}
  		}
  		_outLog.println("SearchReplaceUtility::forwardFind:: again _currentLine="+_currentLine);
  		if (_stringFound){
  		    return 1;
  		}
  		else if (_currentLine == lim){
  		    _endOfSearchBlock = true;
  		    return -1;
  		}
  		else{
  		    return 0;
  	    }
	}

	/**
	 * Hex-mode forward scan over the controller's byte buffers. Unlike the text scan it keeps
	 * searching within a line, skipping a hit outside the columns by its length. Example: startCol
	 * 4, endCol 9, 2-byte pattern at 1 and 6; the hit at 1 is rejected, the search resumes at 3
	 * and accepts 6, which ends at 7.
	 */
	public int forwardFindHex(){
		String prefixStr = "SearchReplaceUtility::forwardFindHex:: ";
		int lim = _numLines + _lowerLineLimit;
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _stringFound="+_stringFound);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _endCol="+_endCol);
 		_outLog.println("SearchReplaceUtility::forwardFindHex:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardFindHex:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		while((!_stringFound) && (_currentLine < lim)){
            // The hex buffer list is 0-based while _currentLine is 1-based.
            int hexIdx = _currentLine - 1;
			ByteArray theLine = _controller.getHexBuf().get(hexIdx);
			int idx = 0;
            while(_currentPos < theLine.size()){
            	idx = hexIndexOf(_searchByteArray, theLine, _currentPos);
                if (idx > -1){
 		    		_currentPos = idx;
 		    		if ((idx >= _startCol) && ((idx + _searchByteArray.size() - 1) <= _endCol)){
 		    		    _stringFound = true;
 		    		    break;
 		    		}
 		    		else{
	            		_currentPos += _searchByteArray.size();
	            	}
 				}
 				else{
 				    break;
 				}
        	}
 			if (!_stringFound){
        	   	_currentLine++;
        		_currentPos = 0;
        	}
  		}
  		if (_stringFound){
  		    return 1;
  		}
  		else if (_currentLine >= lim){
  		    _endOfSearchBlock = true;
  		    return -1;
  		}
  		else{
  		    return 0;
  	    }
	}

	/*
	**
	**	return values:
	**
	**   0  no match found
	**   1  match found
	**  -1  no match found but searching was completed up to the end of the search zone.
	*/
	public int reverseFind(){
		// Text-mode backward scan from the cursor down to the lower limit, with lim (lower-1) as
		// the exclusive bottom; hex mode is handed to reverseFindHex. It returns 1 on a hit, -1
		// when the scan reaches lim, and 0 only when the cursor already started below lim.
		String prefixStr = "SearchReplaceUtility::reverseFind:: ";
		if (_hexMode){
			return reverseFindHex();
		}
		int lim = _lowerLineLimit -1;
		_outLog.println("SearchReplaceUtility::reverseFind:: _stringFound="+_stringFound);
		_outLog.println("SearchReplaceUtility::reverseFind:: lim="+lim);
		_outLog.println("SearchReplaceUtility::reverseFind:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::reverseFind:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::reverseFind:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::reverseFind:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::reverseFind:: _endCol="+_endCol);
 		_outLog.println("SearchReplaceUtility::reverseFind:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::reverseFind:: _currentPos="+_currentPos);
		_outLog.println("SearchReplaceUtility::reverseFind:: _endOfSearchBlock="+_endOfSearchBlock);
		// After a -1 the search wraps to the last character of the upper limit line.
		if (_endOfSearchBlock){
			_currentLine = _upperLineLimit;
            if (_hexMode){
            	_currentPos = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).length - 1;
			}
            else{
			    _currentPos = _spfText.lineInfo.get(_currentLine).length - 1;
			}
			_endOfSearchBlock = false;
		}
		String theLine = null;
		int theLineNum = 0;
		// A match must start at or after _startCol, that is, above posLim.
		int posLim = _startCol - 1;
 		while((!_stringFound) && (_currentLine > lim)){
            theLine = null;
 		    if (_hexMode){
                theLineNum = _controller.getLineNumFromHexLine(_currentLine-1);
            }
            else{
                theLineNum = _currentLine;
            }
			
			int lineOff = _editText.getOffsetAtLine(theLineNum);
			if (_searchIsSpaces){
				int recordLen = _spfText.lineInfo.get(theLineNum).recordLength;
				theLine = _editText.getTextRange(lineOff, recordLen);
			}
			else{
				int lineLen = _spfText.lineInfo.get(theLineNum).length;
				theLine = _editText.getTextRange(lineOff, lineLen);
			}
			
 		    int idx = 0;
            // startPos is the latest start whose match still ends at _endCol; endCol 9 and a
            // 3-character string give 7, so a cursor at 12 is pulled back to 7.
            int startPos = _endCol - _searchStr.length() + 1;
            if (_currentPos > startPos){
                _currentPos = startPos;
            }
            // make sure that the endpoint of the search is within the limit (_endCol)
            if (_currentPos > posLim){    
            	// lastIndexOf finds the last occurrence starting at or before _currentPos.
            	idx = lastIndexOf(_searchStr, theLine, _currentPos);
            	
                if (idx > posLim){
                    _currentPos = idx;
                    _stringFound = true;
                }
            }
 		    // On a miss the cursor moves to the last position of the preceding line; for all-space
 		    // searches that is recordLength-1, matching the range those searches read.
 		    if (!_stringFound){
        	   	_currentLine--;
        	   	if (_hexMode){
        	   	    if (_currentLine > 0){
        	   	        _currentPos = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).length - 1;
        	   	    }
        	   	}
        	   	else if (_searchIsSpaces){
        	   		_currentPos = _spfText.lineInfo.get(_currentLine).recordLength - 1;
        	   	}
        	   	else{
        	   	    _currentPos = _spfText.lineInfo.get(_currentLine).length - 1;
        	   	}
        	}
  		}
  		if (_stringFound){
  		    return 1;
  		}
  		else if (_currentLine == lim){
  		    _endOfSearchBlock = true;
  		    return -1;
  		}
  		else{
  		    return 0;
  	    }

	}

	/*
	**
	**	return values:
	**
	**   0  no match found
	**   1  match found
	**  -1  no match found but searching was completed up to the end of the search zone.
	*/
	public int reverseFindHex(){
		// Hex-mode backward scan over the byte buffers, stepping back by the pattern length past
		// hits that fall outside the columns. After a line change, the start position comes from
		// the mapped editor line's length rather than from the byte buffer size.
		String prefixStr = "SearchReplaceUtility::reverseFindHex:: ";
		int lim = _lowerLineLimit -1;
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _stringFound="+_stringFound);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: lim="+lim);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _endCol="+_endCol);
 		_outLog.println("SearchReplaceUtility::reverseFindHex:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::reverseFindHex:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _upperLineLimit;
        	_currentPos = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).length - 1;
			_endOfSearchBlock = false;
		}
 		while((!_stringFound) && (_currentLine > lim)){
    		int hexIdx = _currentLine - 1;
            ByteArray theLine = _controller.getHexBuf().get(hexIdx);
			int idx = 0;
            while(_currentPos > -1){
            	idx = hexLastIndexOf(_searchByteArray, theLine, _currentPos);
                if (idx > -1){
 		    		_currentPos = idx;
 		    		if ((idx >= _startCol) && ((idx + _searchByteArray.size() - 1) <= _endCol)){
 		    		    _stringFound = true;
 		    		    break;
 		    		}
 		    		else{
	            		_currentPos -= _searchByteArray.size();
	            	}
 				}
 				else{
 				    break;
 				}
        	}
 		    if (!_stringFound){
        	   	_currentLine--;
        	   	if (_currentLine > 0){
                    _currentPos = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).length - 1;
                }
        	}
  		}
  		if (_stringFound){
  		    return 1;
  		}
  		else if (_currentLine == lim){
  		    _endOfSearchBlock = true;
  		    return -1;
  		}
  		else{
  		    return 0;
  	    }
	}

	/*
	**
	**	return values:
	**
	**   true:   string replaced
	**   false:  string was not replaced
	*/
	public boolean replace(){
		// Replaces the match left by the last find, in text mode. It returns false without acting
		// if no match is pending, if the line is read-only (a message is queued), or if any step
		// fails (shown in a warning popup). _stringFound is cleared first, so a failed attempt is
		// not retried by the next replace.
		String prefixStr = "SearchReplaceUtility::replace:: ";
		_outLog.println("SearchReplaceUtility::replace:: ENTER");
		if (_hexMode){
			return replaceHex();
		}
		boolean val = false;
		_msg.clear();
		if (_stringFound){
			_stringFound = false;
			int theLineNum;
			if (_hexMode){
			    theLineNum = _controller.getLineNumFromHexLine(_currentLine-1);
			}
			else{
			    theLineNum = _currentLine;
			}
			_outLog.println("SearchReplaceUtility::replace:: _currentLine="+_currentLine);
			_outLog.println("SearchReplaceUtility::replace:: theLineNum="+theLineNum);
			LineData ld = _spfText.lineInfo.get(theLineNum);
            if (!ld.getWrite()){
                String message = "Line number "+theLineNum+ " does not have write permissions. Skipping replace.";
			    addMessage(message);
			    return val;
            }
			// _regionLcd is shared with the adjust methods, which fit the replacement to its
			// width; getRegionStringLength also sets _regionNextIsEmpty for this line.
			_regionLcd = new LineChangeData();
			_regionLcd.lineNum = theLineNum;
			try{
				getRegionInfo(_regionLcd);
			}
			catch(LocalException ex){
				String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				return val;
			}
			int lineOff = _editText.getOffsetAtLine(theLineNum);
			int recordLen = _spfText.lineInfo.get(theLineNum).recordLength;
			// The line is read over its record length; the region substrings below are cut from
			// this text.
			String theLine = _editText.getTextRange(lineOff, recordLen);
			int strLen = 0;
			try{
			    _regionLcd.lineNum = theLineNum;
			    strLen = getRegionStringLength(_regionLcd);
			}
			catch(LocalException ex){
				String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				return false;
			}
			int cnt = 0;
			LineChangeData lcd = null;
			String regionStr = null;
			int segOff = 0;
			int segLen = 0;
			boolean single = true;
			try{
			    // With the code-validator helper in the center region, the whole line is passed
			    // with absolute segment columns. Otherwise only the region text is passed and the
			    // segment offset is made relative to the region. Example: region offset 72 and
			    // _startCol 74 give segOff 2.
			    if ((_region == REGION_CENTER) && (_codevReplaceStr != null)){
			        lcd = new LineChangeData(0, ld.length, null);
			        lcd.lineNum = theLineNum;
					segOff = _startCol;
					segLen = _endCol - _startCol + 1;
					regionStr = theLine;
					_outLog.println("SearchReplaceUtility::replace:: regionStr="+regionStr+"*end*");
					cnt = doReplaceString(lcd, segOff, segLen, regionStr, single);
			    }
		    	else{
			        lcd = new LineChangeData(_regionLcd.offset, _regionLcd.length, null);
		    	    lcd.lineNum = theLineNum;
                    regionStr = getRegionStr(lcd, theLine);
					_outLog.println("SearchReplaceUtility::replace:: regionStr="+regionStr+"*end*");
                    segOff = _startCol - _regionLcd.offset;
					segLen = _endCol - _startCol + 1;
					// lcd.length becomes the count of real characters in the region, which
					// simpleReplaceString2 uses to size its result.
					lcd.length = strLen;
					cnt = doReplaceString(lcd, segOff, segLen, regionStr, single);
				}
			}
			catch(LocalException ex){
				String emsg = ex.getMessage()+
				System.lineSeparator()+
				System.lineSeparator()+"The error occurred on line number: "+_currentLine+".";
				_errLog.println("SearchReplaceUtility::replace:: "+emsg);
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				// After a failed replacement the cursor moves one step, so the next find does not
				// stop on the same match.
				if (_searchDirection == FORWARD){
					_currentPos++;
				}
				else{
					_currentPos--;
				}
				return val;
			}
			try{
				ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();	
				data.add(lcd);			
				_spfText.modifyLine(data, true, false, false, true);				
				val = true;
				// Forward, the cursor moves past the inserted text so it is not searched again;
				// replacing a match at 10 with a 4-character string resumes at 14. Reverse, one
				// step back makes the next backward search start just before where the match
				// began.
				if (_searchDirection == FORWARD){
					_currentPos += _replaceStr.length();
				}
				else{
					_currentPos--;
				}
			}
			catch (ModifyException ex){
				String emsg = "The replace attempt failed."+System.lineSeparator()+
				ex.getMessage();
				_errLog.println("SearchReplaceUtility::replace:: "+emsg);
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			}
		}
        _outLog.println("SearchReplaceUtility::replace:: EXIT");
		return val;
	}
	
	/**
	 * Hex-mode counterpart of replace. The region bytes are taken from the line's buffer,
	 * rewritten by simpleReplaceBytes within that buffer's capacity, and committed through
	 * modifyLine. The same early returns apply, and on success the cursor advances by the
	 * replacement byte count.
	 */
	public boolean replaceHex(){
		_outLog.println("SearchReplaceUtility::replaceHex:: ENTER");
		boolean val = false;
		_msg.clear();
		if (_stringFound){
			_stringFound = false;
			int theLineNum = _controller.getLineNumFromHexLine(_currentLine-1);
			_outLog.println("SearchReplaceUtility::replaceHex:: _currentLine="+_currentLine);
			_outLog.println("SearchReplaceUtility::replaceHex:: theLineNum="+theLineNum);
			LineData ld = _spfText.lineInfo.get(theLineNum);
            if (!ld.getWrite()){
                String message = "Line number "+theLineNum+
                                 " does not have write permissions. Skipping replace.";
			    addMessage(message);
			    return val;
            }
			_regionLcd = new LineChangeData();
			_regionLcd.lineNum = theLineNum;
			try{
				getRegionInfo(_regionLcd);
                _outLog.println("SearchReplaceUtility::replaceHex:: _regionLcd="+
                                _regionLcd);
			}
			catch(LocalException ex){
				String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				return val;
			}
			int hexIdx = _currentLine - 1;
            ByteArray theLine = _controller.getHexBuf().get(hexIdx);
			int strLen = 0;
			try{
			    _regionLcd.lineNum = theLineNum;
			    strLen = getRegionStringLength(_regionLcd);
			    _outLog.println("SearchReplaceUtility::replaceHex:: strLen="+
                                strLen);
			}
			catch(LocalException ex){
				String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				return false;
			}
			int cnt = 0;
			// lcd covers strLen bytes from the region start, the part of the region the line
			// actually fills.
			LineChangeData lcd = new LineChangeData(_regionLcd.offset, strLen, null);
		    lcd.lineNum = theLineNum;
		    ByteArray regionBytes = new ByteArray(theLine, lcd.offset, lcd.length);
			try{
			    boolean single = true;
			    // The line buffer's capacity bounds the rebuilt bytes; overflowing it becomes a
			    // LocalException that names the record length.
			    cnt = simpleReplaceBytes(lcd, regionBytes, single, theLine.capacity());
			}
			catch(LocalException ex){
				String emsg = ex.getMessage()+
				System.lineSeparator()+
				System.lineSeparator()+
				"The error occurred on line number: "+_currentLine+".";
				_outLog.println("SearchReplaceUtility::replaceHex:: "+emsg);
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				return val;
			}
			try{
				ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();	
				data.add(lcd);			
				_spfText.modifyLine(data, true, false, false, true);				
				val = true;
				if (_searchDirection == FORWARD){
					_currentPos += this._replaceByteArray.size();
				}
				else{
					_currentPos--;
				}
			}
			catch (ModifyException ex){
				String emsg = "The replace attempt failed."+System.lineSeparator()+
				ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			}
		}
        _outLog.println("SearchReplaceUtility::replaceHex:: EXIT");
		return val;
	}

	/**
	 * Consumes the pending match without changing the text, moving the cursor past it in the
	 * search direction so the next find continues beyond it. Nothing happens unless a search is
	 * running and a match is pending.
	 */
	public void skip(){
		_outLog.println("SearchReplaceUtility::skip:: ENTER");
		if (_running && _stringFound){
			_outLog.println("running and string found");
			if (_searchDirection == FORWARD){
        		if (_hexMode){
        		    _currentPos += _searchByteArray.size();
    		    }
            	else{
            		_currentPos += _searchStr.length();
            	}
			}
			else if (_hexMode){
			    _currentPos -= _searchByteArray.size();
			}
			else{
				_currentPos -= _searchStr.length();
			}
			_stringFound = false;
		}
		_outLog.println("SearchReplaceUtility::skip:: EXIT");
	}
	
	/*
	**
	**	return value is number of replacements made.
	*/
	public int forwardReplaceAll(){
		// Replaces every match in the column segment of each writable line from the current line
		// to the range end, then commits all changed lines in one modifyLine call and returns the
		// count. Every line, the first included, is processed from the segment start, not from
		// _currentPos. A failure on one line stops the sweep, but the lines already collected are
		// still applied.
		String prefixStr = "SearchReplaceUtility::forwardReplaceAll:: ";
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: ENTER");
   	    if (_hexMode){
        	_outLog.println("SearchReplaceUtility::forwardReplaceAll:: detected _hexMode; EXIT");
            return forwardReplaceAllHex();
        }
		int lim = _numLines + _lowerLineLimit;
		_stringFound = false;
 		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _endCol="+_endCol);
  		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _stringFound="+_stringFound);
 		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardReplaceAll:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		// _data is pointed at the new list so getChangeData sees this sweep's changes.
		_data = null;
		ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();
		_data = data;
		String theLine = null;
		int totalCnt = 0;
		_msg.clear();
		// The region is the same for every line, so it is looked up once; only lineNum and the
		// per-line length change inside the loop.
		_regionLcd = new LineChangeData();
		int cnt = 0;
		try{
			getRegionInfo(_regionLcd);
		}
		catch(LocalException ex){
			String emsg = ex.getMessage();
			_outLog.println(emsg);
			WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			_outLog.println("SearchReplaceUtility::forwardReplaceAll:: LocalException on getRegionInfo(); EXIT");
			return 0;
		}
 		while(_currentLine < lim){	
 		    // skip lines without write permission
			LineData ld = _spfText.lineInfo.get(_currentLine);
            if (!ld.getWrite()){
                String message = "Line number "+_currentLine+
                                 " does not have write permissions. Skipping replace.";
			    addMessage(message);
			    _currentLine++;
			    continue;
            }
 		    // Line text is read on the UI thread through the shared job object.
 		    _getTextJob.lineNum = _currentLine;
			_controller.getPrivateDisplay().syncExec(_getTextJob);
			theLine = _getTextJob.theLine;
			int strLen = 0;
			try{
			    _regionLcd.lineNum = _currentLine;
			    strLen = getRegionStringLength(_regionLcd);
			    _outLog.println("SearchReplaceUtility::forwardReplaceAll:: _regionLcd="+_regionLcd);
			    _outLog.println("SearchReplaceUtility::forwardReplaceAll::     strLen="+strLen);
			}
			catch(LocalException ex){
			   	String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
				_outLog.println("SearchReplaceUtility::forwardReplaceAll:: LocalException on getRegionStringLength(); EXIT");				
			    return 0;
			}
			cnt = 0;
			LineChangeData lcd = null;
			// Lines whose region holds no characters are skipped unless the search is all spaces.
			boolean doChange = false;
			if (strLen > 0){
			    doChange = true;
			}
			else if (_searchIsSpaces){
			    _outLog.println("SearchReplaceUtility::forwardReplaceAll:: _searchIsSpaces==true");
			    doChange = true;
			}
			if (doChange){
			    _outLog.println("SearchReplaceUtility::forwardReplaceAll:: doChange==true");				
				int segOff = 0;
				int segLen = 0;
				String regionStr = null;
				boolean single = false;
				try{
					if ((_region == REGION_CENTER) && (_codevReplaceStr != null)){
				        lcd = new LineChangeData(0, ld.length, null);
				        lcd.lineNum = _currentLine;
						segOff = _startCol;
						segLen = _endCol - _startCol + 1;
						regionStr = theLine;
						_outLog.println("SearchReplaceUtility::forwardReplaceAll:: regionStr="+regionStr+"*end*");						
						cnt = doReplaceString(lcd, segOff, segLen, regionStr, single);
				    }
			    	else{
				        lcd = new LineChangeData(_regionLcd.offset, _regionLcd.length, null);
			    	    lcd.lineNum = _currentLine;
						segOff = _startCol - _regionLcd.offset;
						segLen = _endCol - _startCol + 1;						
	                    regionStr = getRegionStr(lcd, theLine);
	                    _outLog.println("SearchReplaceUtility::forwardReplaceAll:: regionStr="+regionStr+"*end*");
						lcd.length = strLen;
						_outLog.println("SearchReplaceUtility::forwardReplaceAll:: strLen=="+strLen);
						cnt = doReplaceString(lcd, segOff, segLen, regionStr, single);
					}
				}
				catch(LocalException ex){
					String emsg = ex.getMessage()+
					System.lineSeparator()+
					System.lineSeparator()+
					"The error occurred on line number: "+_currentLine+"."+
					"The replacement will be attempted for all lines above this line.";
					WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
					break;
				}
			}
			// Only lines with at least one replacement are queued; cnt stays 0 when doChange is
			// false.
			if (cnt > 0){
				totalCnt += cnt;
				data.add(lcd);
			}
			else{
			    lcd = null;
			}
        	_currentLine++;
        	// Reaching lim arms the wrap for the next call.
        	if (_currentLine == lim){
        		_endOfSearchBlock = true;
       		}
    		_currentPos = 0;
  		}
  		if (data.size() > 0){
  		    try{
				// Batch apply. Afterwards the cursor lands on the last changed line at the end of
				// its new text: region offset plus text length, added to the 0 left by the loop.
				_spfText.modifyLine(data, true, false, false, true, false);
				LineChangeData lcd = data.get(data.size() - 1);
				_currentPos += lcd.offset + lcd.text.length();
				_currentLine = lcd.lineNum;				
			}
			catch (ModifyException ex){
				String emsg = "The replace attempt failed."+System.lineSeparator()+
				ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			}
		}
        _outLog.println("SearchReplaceUtility::forwardReplaceAll:: EXIT");		
		return totalCnt;
	}
	
	/**
	 * Hex-mode replace-all: the same sweep as forwardReplaceAll over the byte buffers, with hex
	 * lines mapped to editor lines for permissions and region lengths. Lines with no region bytes
	 * are skipped. The final cursor is converted back to a hex line through getHexLineNum.
	 */
	public int forwardReplaceAllHex(){
		String prefixStr = "SearchReplaceUtility::forwardReplaceAllHex:: ";
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: ENTER");
		int lim = _numLines + _lowerLineLimit;
		_stringFound = false;
 		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _endCol="+_endCol);
  		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _stringFound="+_stringFound);
 		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		_data = null;
		ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();
		_data = data;
		int totalCnt = 0;
		_msg.clear();
		_regionLcd = new LineChangeData();
		int cnt = 0;
		try{
			getRegionInfo(_regionLcd);
		}
		catch(LocalException ex){
			String emsg = ex.getMessage();
			WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			return 0;
		}
 		while(_currentLine < lim){	
            // Permission and region data are keyed by editor line, so the hex line is mapped
            // first.
            int theLineNum = _controller.getLineNumFromHexLine(_currentLine-1);
			LineData ld = _spfText.lineInfo.get(theLineNum);
            if (!ld.getWrite()){
                String message = "Line number "+theLineNum+
                                 " does not have write permissions. Skipping replace.";
			    addMessage(message);
                _currentLine++;
			    continue;
            }
			int hexIdx = _currentLine - 1;
            ByteArray theLine = _controller.getHexBuf().get(hexIdx);
			int strLen = 0;
			try{
			    _regionLcd.lineNum = theLineNum;
			    strLen = getRegionStringLength(_regionLcd);
			}
			catch(LocalException ex){
			   	String emsg = ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			    return 0;
			}
			cnt = 0;
			LineChangeData lcd = null;
			if (strLen > 0){
				lcd = new LineChangeData(_regionLcd.offset, strLen, null);
	            lcd.lineNum = theLineNum;
	            ByteArray regionBytes = new ByteArray(theLine, lcd.offset, lcd.length);
                try{
	                boolean single = false;
	                cnt = simpleReplaceBytes(lcd, regionBytes, single, theLine.capacity());
                }
			    catch(LocalException ex){
					String emsg = ex.getMessage()+
					System.lineSeparator()+
					System.lineSeparator()+
					"The error occurred on line number: "+_currentLine+"."+
					"The replacement will be attempted for all lines above this line.";
					_outLog.println(emsg);
					WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
					break;
				}
			}
			if (cnt > 0){
				totalCnt += cnt;
				data.add(lcd);
			}
			else{
			    lcd = null;
			}
        	_currentLine++;
        	if (_currentLine == lim){
        		_endOfSearchBlock = true;
       		}
    		_currentPos = 0;
  		}
  		if (data.size() > 0){
  		    try{
				_spfText.modifyLine(data, true, false, false, true, false);
				LineChangeData lcd = data.get(data.size() - 1);
				_currentPos += lcd.offset + lcd.text.length();
				// The +1 matches the 1-based _currentLine convention used throughout hex mode.
				_currentLine = _controller.getHexLineNum(lcd.lineNum) + 1;
			}
			catch (ModifyException ex){
				String emsg = "The replace attempt failed."+System.lineSeparator()+
				ex.getMessage();
				WarningPopup wpopup = new WarningPopup(_display, _pShell, emsg);
			}
		}
		_outLog.println("SearchReplaceUtility::forwardReplaceAllHex:: EXIT");		
		return totalCnt;
	}

	/**
	 * Collects every in-column match from the cursor to the range end into _data as LineChangeData
	 * (line, offset, length, search text) and returns how many were found; the document is not
	 * changed. Matches do not overlap: after each hit the scan resumes past it, so 'AA' in 'AAAA'
	 * yields offsets 0 and 2. For CASE_IGNORE the stored text is the search string, not the
	 * matched text.
	 */
	public int forwardFindAll(){
	    if (_hexMode){
	        return forwardFindAllHex();
	    }
		int lim = _numLines + _lowerLineLimit;
 		_outLog.println("SearchReplaceUtility::forwardFindAll:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _endCol="+_endCol);
  		_outLog.println("SearchReplaceUtility::forwardFindAll:: _stringFound="+_stringFound);
 		_outLog.println("SearchReplaceUtility::forwardFindAll:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();
		String theLine = null;
		int ccnt = 0;
 		// The outer loop alternates between scanning the current line for the next hit and
 		// recording that hit; it ends only when a pass beyond the last line finds nothing.
 		while(true){	
 		    if (_currentLine < lim){
	 		    _getTextJob.lineNum = _currentLine;
				_controller.getPrivateDisplay().syncExec(_getTextJob);
				theLine = _getTextJob.theLine;
				int idx = 0;
				while(_currentPos < theLine.length()){
		            idx = indexOf(_searchStr, theLine, _currentPos);
		            if (idx > -1){
	 		    		_currentPos = idx;
		 		    	// A hit outside the columns is skipped by its length and the scan
		 		    	// continues on the same line.
		 		    	if ((idx >= _startCol) && ((idx + _searchStr.length() - 1) <= _endCol)){
		 		    	    _stringFound = true;
		 		    	    ccnt++;
		 		    	    break;
		 		    	}
		 		    	else{
		 		    		_currentPos += _searchStr.length();
		            	}
	 				}
	 				else{
	 				    break;
	 				}
	        	}
	 			if (!_stringFound){
	        	   	_currentLine++;
	        		_currentPos = 0;
	        		ccnt = 0;
	        		continue;
	        	}
 		    }
			if (!_stringFound){
				break;
			}
            LineChangeData lcd = new LineChangeData();
            lcd.lineNum = _currentLine;
            lcd.offset = _currentPos;
            lcd.length = _searchStr.length();
            lcd.text = _searchStr;
            data.add(lcd);
            // Resume after the recorded hit; the next pass rescans the rest of the same line.
            _currentPos += _searchStr.length();
            _stringFound = false;
    	}
    	// Ending exactly at lim arms the wrap for the next call.
    	if (_currentLine == lim){
    		_endOfSearchBlock = true;
   		}
    	_data = data;
		return data.size();
	}
	
	/**
	 * Hex-mode counterpart of forwardFindAll. Each entry holds the mapped editor line, the byte
	 * offset and size, and the pattern decoded with the charset for display; each entry's bytes
	 * field refers to the same _searchByteArray object.
	 */
	public int forwardFindAllHex(){
		int lim = _numLines + _lowerLineLimit;
 		_outLog.println("SearchReplaceUtility::forwardFindAll:: lim="+lim);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _numLines="+_numLines);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _lowerLineLimit="+_lowerLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _upperLineLimit="+_upperLineLimit);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _startCol="+_startCol);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _endCol="+_endCol);
  		_outLog.println("SearchReplaceUtility::forwardFindAll:: _stringFound="+_stringFound);
 		_outLog.println("SearchReplaceUtility::forwardFindAll:: _currentLine="+_currentLine);
		_outLog.println("SearchReplaceUtility::forwardFindAll:: _currentPos="+_currentPos);
		if (_endOfSearchBlock){
			_currentLine = _lowerLineLimit;
			_currentPos = 0;
			_endOfSearchBlock = false;
		}
		ArrayList<LineChangeData> data = new ArrayList<LineChangeData>();
		int ccnt = 0;
 		while(true){	
 		    if (_currentLine < lim){
	            int hexIdx = _currentLine - 1;
	            ByteArray theLine = _controller.getHexBuf().get(hexIdx);
				int idx = 0;
				while(_currentPos < theLine.size()){
		            idx = hexIndexOf(_searchByteArray, theLine, _currentPos);
		            if (idx > -1){
	 		    		_currentPos = idx;
		 		    	if ((idx >= _startCol) && ((idx + _searchByteArray.size() - 1) <= _endCol)){
		 		    	    _stringFound = true;
		 		    	    ccnt++;
		 		    	    break;
		 		    	}
		 		    	else{
		 		    		_currentPos += _searchByteArray.size();
		            	}
	 				}
	 				else{
	 				    break;
	 				}
	        	}
	 			if (!_stringFound){
	        	   	_currentLine++;
	        		_currentPos = 0;
	        		ccnt = 0;
	        		continue;
	        	}
 		    }
			if (!_stringFound){
				break;
			}
            LineChangeData lcd = new LineChangeData();
            lcd.lineNum = _controller.getLineNumFromHexLine(_currentLine-1);
            lcd.offset = _currentPos;
            lcd.length = _searchByteArray.size();
            lcd.text = Util.bytesToEditorStr(_searchByteArray, _charset);
            lcd.bytes = _searchByteArray;
            data.add(lcd);
            _currentPos += _searchByteArray.size();
            _stringFound = false;
    	}
    	if (_currentLine == lim){
    		_endOfSearchBlock = true;
   		}
    	_data = data;
		return data.size();
	}
	
	public int getCurrentLine(){ return _currentLine; }
	public int getCurrentPos(){ return _currentPos; }
	boolean getRunning(){ return _running; }
	public boolean getStringFound(){ return _stringFound; }
	public void setStringFound(boolean val){ _stringFound = val; }
	public boolean getEndOfSearchBlock(){ return _endOfSearchBlock; }
	public boolean getIgnoreCase(){
	    if (_searchType == CASE_IGNORE){
	        return true;
	    }
	    return false;
	}
	public int getSearchType(){ return _searchType; }
	public String getSearchString(){ return _searchStr; }
	public String getSearchByteSeq(){ return _searchHex; }
	public ByteArray getSearchByteArray(){ return _searchByteArray; }
	public int getDirection(){ return _searchDirection; }
	public void setRunning(boolean val){ _running = val; }
	public void setCurrentLine(int cl){ 
		_currentLine = cl;
		if (_searchDirection == FORWARD){
			int lim = _numLines + _lowerLineLimit;
      		if (_currentLine < lim){
				this.setEndOfSearchBlock(false);
			}
			else{
				this.setEndOfSearchBlock(true);
			}
		}		
		else{
			int lim = _lowerLineLimit -1;
			if (_currentLine > lim){
				this.setEndOfSearchBlock(false);
			}
			else{
				this.setEndOfSearchBlock(true);
			}
		}
	}	
	/**
	 * Returns to the top of the range; the wrap flag is cleared only for forward searches.
	 */
	public void setCurrentLineToLowerLim(){
		_currentLine = _lowerLineLimit;
		_currentPos = 0;
		if (_searchDirection == FORWARD){
			this.setEndOfSearchBlock(false);
		}
	}
	public void setCurrentPos(int pos){ _currentPos = pos; }
	public void setEndOfSearchBlock(boolean val){ _endOfSearchBlock = val; }
	public void setSearchType(int type){ _searchType = type; }
	public void setSearchDirection(int direction){ _searchDirection = direction; }
	/**
	 * Returns the live list from the last findAll or replaceAll sweep.
	 */
	public ArrayList<LineChangeData> getChangeData(){ return _data; }	
	
	/**
	 * Text matcher chosen by search type; byte-sequence searches match their decoded text exactly.
	 * INVALID_CHAR, which initialize only allows in hex mode, falls through to -1.
	 */
	private int indexOf(String str, String buf, int pos){
		int idx = -1;
		if ((_searchType == CASE_SENSITIVE) || (_searchType == SEARCH_BYTE_SEQUENCE)){
			idx = buf.indexOf(str, pos);
		}
		else if (_searchType == CASE_IGNORE){
			idx = Util.indexOfIgnoreCase(str, buf, pos); 
		}
		return idx;
	}

    /**
     * Byte matcher chosen by search type; for INVALID_CHAR the pattern, buffer and position are
     * passed to Util together with _byteConverter.
     */
    private int hexIndexOf(ByteArray str, ByteArray buf, int pos){
	    int idx = -1;
	    if ((_searchType == CASE_SENSITIVE) || (_searchType == SEARCH_BYTE_SEQUENCE)){
		    idx = Util.hexIndexOf(str, buf, pos);
	    }
	    else if (_searchType == CASE_IGNORE){
		    idx = Util.hexIndexOfIgnoreCase(str, buf, pos); 
	    }
	    else if (_searchType == INVALID_CHAR){
			_outLog.println("SearchReplaceUtility::hexIndexOf:: INVALID_CHAR");
			_outLog.println("SearchReplaceUtility::hexIndexOf:: str="+str.toHexString());
			idx = Util.hexIndexOfInvalidChar(str, buf, pos, _byteConverter); 
		}
	    return idx;
    }

    /**
     * Backward byte matcher with the same dispatch as hexIndexOf.
     */
    private int hexLastIndexOf(ByteArray str, ByteArray buf, int pos){
	    int idx = -1;
	    if ((_searchType == CASE_SENSITIVE) || (_searchType == SEARCH_BYTE_SEQUENCE)){
		    idx = Util.hexLastIndexOf(str, buf, pos);
	    }
	    else if (_searchType == CASE_IGNORE){
		    idx = Util.hexLastIndexOfIgnoreCase(str, buf, pos); 
	    }
	    else if (_searchType == INVALID_CHAR){
			_outLog.println("SearchReplaceUtility::hexLastIndexOf:: INVALID_CHAR");
			idx = Util.hexLastIndexOfInvalidChar(str, buf, pos, _byteConverter); 
		}
	    return idx;
    }

	/**
	 * Backward text matcher; String.lastIndexOf returns the last occurrence starting at or before
	 * pos.
	 */
	private int lastIndexOf(String str, String buf, int pos){
		int idx = -1;
		if ((_searchType == CASE_SENSITIVE) || (_searchType == SEARCH_BYTE_SEQUENCE)){
			idx = buf.lastIndexOf(str, pos);
		}
		else if (_searchType == CASE_IGNORE){
			idx = Util.lastIndexOfIgnoreCase(str, buf, pos); 
		}
		return idx;
	}
	
	/**
	 * Returns how many characters of the region the line actually fills, and records in
	 * _regionNextIsEmpty whether the line ends inside the region. Example, region offset 7 width
	 * 65 (end 72): a 40-character line gives 33 and true, an 80-character line gives 65 and false,
	 * a 5-character line gives 0 and true. lineNum must be above 0 and below the line count minus
	 * 1, otherwise LocalException.
	 */
	public int getRegionStringLength(LineChangeData regionLcd) throws LocalException {
        LineData[] lda = new LineData[1];
        int recordLen = 0;
        Point pt = new Point(0,0);
   			// The editor line count is read on the UI thread through the shared job.
   			_controller.getPrivateDisplay().syncExec(_getLineCntJob);
   			if ((regionLcd.lineNum > 0) && (regionLcd.lineNum < _getLineCntJob.lineCnt-1)){
	        	recordLen = _spfText.getRecordLength(regionLcd.lineNum, pt, lda);
	        	// getRecordLength reports the line's character count in pt.x.
	        	int characterCnt = pt.x;
		    	int inBlockOff = pt.y;
				boolean inInsertBlock = false;
				int totalLen = 0;
				int len = 0;
				totalLen = regionLcd.offset + regionLcd.length;
				if (characterCnt <= totalLen){
					len = characterCnt - regionLcd.offset;
					_regionNextIsEmpty = true;
					if (len < 0){
						len = 0;
					}
				}
				else{
					len = regionLcd.length;
					_regionNextIsEmpty = false;
				}
        		return len;
        	}
        	else{
        		String emsg = "SearchReplaceUtility::getRegionInfo:: regionLcd.lineNum="+
		    	regionLcd.lineNum + " is out of Range.  This is a Bug.";
		    	throw new LocalException(emsg);
        	}
	}

	/**
	 * Copies the selected region's start and width into lcd; any other _region value raises
	 * LocalException.
	 */
	public void getRegionInfo(LineChangeData lcd) throws LocalException{
		_outLog.println("SearchReplaceUtility::getRegionInfo:: ENTER");
	    if (_region == REGION_LEFT){
			lcd.offset = _leftStart;
			lcd.length = _leftLen;
	    }
	    else if (_region == REGION_CENTER){
			lcd.offset = _centerStart;
			lcd.length = _centerLen;
	    }
	    else if (_region == REGION_RIGHT){
			lcd.offset = _rightStart;
			lcd.length = _rightLen;
	    }
	    else{
	    	String emsg = "An error occurred on a replace attempt."+
	    	System.lineSeparator()+
	    	"This is considered a bug. Please see the Editor log.";
	    	throw new LocalException(emsg);
	    }
		_outLog.println("SearchReplaceUtility::getRegionInfo::   lcd.length="+lcd.length+"   lcd.lineNum="+lcd.lineNum);
    	_outLog.println("SearchReplaceUtility::getRegionInfo:: EXIT");
	}

	/**
	 * Cuts the region out of a line; totalLine must be at least offset + length long, or substring
	 * throws.
	 */
	public String getRegionStr(LineChangeData lcd, String totalLine){
	    return totalLine.substring(lcd.offset, lcd.offset + lcd.length);
	}

    /**
     * Rebuilds theLine with matches replaced, copying the gaps between them. Single mode starts at
     * the cursor, relative to lcd.offset, and stops after the first hit, appending the rest of the
     * line; otherwise the scan starts at 0 and replaces every hit. The result is fitted by
     * adjustReplacementString into lcd.text, which is null when nothing matched. Returns the match
     * count.
     */
    public int simpleReplaceString(LineChangeData lcd, String theLine, boolean single) throws LocalException {
        int ccnt = 0;
        int cpos = 0;
		int idx = 0;
		int off = 0;
		StringBuilder sb = new StringBuilder();
        if (single){
            cpos = _currentPos - lcd.offset;
        }
        if (cpos < 0){
	    	String emsg = "The replace attempt failed."+
	    	System.lineSeparator()+
           	"SearchReplaceUtility::simpleReplaceString:: cpos < 0.  This is a bug.";
           	throw new LocalException(emsg);
        }
        while(cpos < theLine.length()){
			idx = indexOf(_searchStr, theLine, cpos);
			if (idx > -1){
				ccnt++;
				cpos = idx;
				sb.append(theLine.substring(off, cpos));
				sb.append(_replaceStr);
				cpos = cpos + _searchStr.length();
				off = cpos;
			}
			else{
				// No further match: the tail is copied only if something was replaced, since an
				// unchanged line produces no text.
				cpos = theLine.length();
				if (ccnt > 0){
					sb.append(theLine.substring(off));
				}
			}
			if (single){
			    if (ccnt == 1){
                    cpos = theLine.length();
                    sb.append(theLine.substring(off));
                }
			}
		}
		if (ccnt > 0){
			lcd.text = adjustReplacementString(theLine, sb.toString());
		}
		else{
		    lcd.text = null;
		}
		return ccnt;
    }

    /**
     * Segment-bounded variant: matches must lie wholly within segOff to segOff+segLen-1 of
     * theLine. strLen tracks the length the region's real text will have after each replacement,
     * so padding past the line's characters is dropped from the result. Single mode starts at the
     * cursor, otherwise at segOff.
     */
    public int simpleReplaceString2(LineChangeData lcd, int segOff, int segLen, String theLine, boolean single) throws LocalException {
        String prefixStr = "SearchReplaceUtility::simpleReplaceString2:: ";
		_outLog.println("SearchReplaceUtility::simpleReplaceString2:: ENTER");
		_outLog.println("SearchReplaceUtility::simpleReplaceString2::  lcd="+lcd.toString());															 
		_outLog.println("SearchReplaceUtility::simpleReplaceString2:: segOff=="+segOff);
	    _outLog.println("SearchReplaceUtility::simpleReplaceString2:: segLen=="+segLen);
	    _outLog.println("SearchReplaceUtility::simpleReplaceString2::  theLine="+theLine+"*end*");
		_outLog.println("SearchReplaceUtility::simpleReplaceString2:: single=="+single);
		_outLog.println("SearchReplaceUtility::simpleReplaceString2:: _searchStr="+_searchStr+"*end*");
        _outLog.println("SearchReplaceUtility::simpleReplaceString2:: _replaceStr="+_replaceStr+"*end*");
        int ccnt = 0;
        int cpos = 0;
		int idx = 0;
		int off = 0;
		StringBuilder sb = new StringBuilder();
		int endPos = segOff + segLen - 1; //inclusive
		int lim = endPos + 1; // exclusive
        if (single){
            cpos = _currentPos - lcd.offset;
        }
        else{
        	cpos = segOff;
        }
        if (cpos < 0){
	    	String emsg = "The replace attempt failed."+
	    	System.lineSeparator()+
           	"SearchReplaceUtility::simpleReplaceString:: cpos < 0.  This is a bug.";
           	// This check throws RuntimeException, which the callers' LocalException handlers do
           	// not catch.
           	throw new RuntimeException(emsg);
        }
        int strLen = lcd.length;
        _outLog.println("SearchReplaceUtility::simpleReplaceString2:: cpos="+cpos+"  lim="+lim);
        // lim is exclusive; with segOff 3 and segLen 5, endPos is 7 and lim is 8. A match must
        // end before lim.
        while(cpos < lim){
			idx = indexOf(_searchStr, theLine, cpos);
			if ((idx > -1) && ((idx + _searchStr.length()) <= lim)){
				_outLog.println("SearchReplaceUtility::simpleReplaceString2:: found it; idx="+idx);								
				ccnt++;
				cpos = idx;
				sb.append(theLine.substring(off, cpos));
				sb.append(_replaceStr);
				// A match starting at or beyond the real text, in region padding, sets the length
				// to the end of the replacement; otherwise the length changes by the size
				// difference. Example: with lcd.length 5, replacing 'CD' at 3 with 'X' gives 4;
				// with lcd.length 2, replacing ' ' at 2 with 'Z' gives 3.
				if (cpos >= lcd.length){
				    strLen = cpos + _replaceStr.length();
				}
				else{
				    strLen = strLen - _searchStr.length() + _replaceStr.length();
				}
				cpos = cpos + _searchStr.length();
				off = cpos;
			}
			else{
				_outLog.println("SearchReplaceUtility::simpleReplaceString2:: did not find it; idx="+idx);								
				// Stop at the first miss: any later occurrence starts further right, so it would
				// also run past the segment.
				cpos = theLine.length();
			}
			if (single){
			    if (ccnt == 1){
                    cpos = theLine.length();
                }
			}
		}
		if (ccnt > 0){
			sb.append(theLine.substring(off));
			_outLog.println("SearchReplaceUtility::simpleReplaceString2:: sb="+sb.toString());
            _outLog.println("SearchReplaceUtility::simpleReplaceString2:: strLen="+strLen);			
			// The rebuilt line is cut to strLen, dropping trailing padding, before it is fitted to
			// the region.
			String modifiedLine = sb.substring(0, strLen);
            _outLog.println("SearchReplaceUtility::simpleReplaceString2:: strLen=="+strLen);			
			_outLog.println("SearchReplaceUtility::simpleReplaceString2:: modifiedLine="+modifiedLine+"*end*");							
			lcd.text = adjustReplacementString(theLine, modifiedLine);
			_outLog.println("SearchReplaceUtility::simpleReplaceString2:: lcd.text="+lcd.text+"*end*");							
		}
		else{
		    lcd.text = null;
		}
		_outLog.println("SearchReplaceUtility::simpleReplaceString2:: ccnt="+ccnt);
        _outLog.println("SearchReplaceUtility::simpleReplaceString2:: EXIT");		
		return ccnt;
    }

    /**
     * Chooses the replacement engine. In the center region with the helper, it rewrites the line
     * from cpos to the segment end, and its single output line is stripped of trailing spaces.
     * Every other case uses simpleReplaceString2. A single-mode cursor past the segment end
     * returns 0 and leaves lcd untouched.
     */
    public int doReplaceString(LineChangeData lcd, int segOff, int segLen, String line, boolean single) throws LocalException {
        String prefixStr = "::doReplaceString:: ";
        _outLog.println("::doReplaceString:: ENTER");
        _outLog.println("::doReplaceString:: single="+single);
        _outLog.println("::doReplaceString::  input="+line+"*end*");
		_outLog.println("::doReplaceString::  lcd="+lcd.toString());															 
        int ccnt = 0;
        ArrayList<String> output = new ArrayList<String>();
        if (_region == REGION_CENTER){
	        if (_codevReplaceStr != null){
	            _outLog.println("::doReplaceString:: _codevReplaceStr != null; use it for replace.");
		        int cpos = 0;
                if (single){
                    cpos = _currentPos - lcd.offset;
                    if (cpos < 0){
				    	String emsg = "The replace attempt failed."+
				    	System.lineSeparator()+
   						prefixStr+"cpos < 0.  This is a bug.";
   						throw new RuntimeException(emsg);
                    }
                    if (cpos >= line.length()){
            	    	String emsg = "The replace attempt failed."+
	    				System.lineSeparator()+
   						prefixStr+
   						"cpos >= line.length().  This is a bug.";
           				throw new RuntimeException(emsg);
                    }
                }
                _outLog.println("::doReplaceString:: cpos=="+cpos);
                int endPos = segOff + segLen - 1;
                // The cursor is raised to the segment start; in replace-all mode cpos is 0 here,
                // so the whole segment is covered.
                if (cpos < segOff){
                	cpos = segOff;
                }
                else if (cpos > endPos){
                	return 0;
                }
                _codevReplaceStr.replace(cpos, endPos, line, output, single);
                ccnt = _codevReplaceStr.getChangeCount();
                _outLog.println("::doReplaceString::  ccnt="+ccnt);
                if (ccnt > 0){
		            // A replacement the helper splits into more than one line cannot be applied to
		            // a single record.
		            if (output.size() > 1){
		            	String emsg = "The replacement failed."+
				    	System.lineSeparator()+
                        "The replacement would require the new line to be split into multiple lines.";
                        throw new LocalException(emsg);
                    }
                    lcd.text = output.get(0);
                    _outLog.println("::doReplaceString::  input="+line+"*end*");
                    _outLog.println("::doReplaceString:: output="+lcd.text+"*end*");                    
		            // Only trailing spaces are removed on this path; the region width is not
		            // enforced here.
		            lcd.text = adjustReplacementString2(line, lcd.text);
		        }
	        }
	        else{
	            _outLog.println("::doReplaceString:: _region == REGION_CENTER; _codevReplaceStr == null; use simpleReplaceString for replace.");	        
                ccnt = simpleReplaceString2(lcd, segOff, segLen, line, single);		        
	        }
	    }
	    else{
	        _outLog.println("::doReplaceString:: _region != REGION_CENTER; use simpleReplaceString for replace.");	        
            ccnt = simpleReplaceString2(lcd, segOff, segLen, line, single);
	    }
	    _outLog.println("::doReplaceString:: EXIT");
	    return ccnt;
    }
    
    /**
     * Like doReplaceString, but without the region test or the clamp to segOff. Cursor errors are
     * raised as LocalException, and the helper's output is fitted to the region width by
     * adjustReplacementString.
     */
    public int doReplaceString2(LineChangeData lcd, int segOff, int segLen, String line, boolean single) throws LocalException {
        String prefixStr = "::doReplaceString2:: ";
        _outLog.println("::doReplaceString2:: ENTER");
        _outLog.println("::doReplaceString2:: single="+single);
        _outLog.println("::doReplaceString2::  input="+line+"*end*");
		_outLog.println("::doReplaceString2::  lcd="+lcd.toString());															 
        int ccnt = 0;
        ArrayList<String> output = new ArrayList<String>();
	    if (_codevReplaceStr != null){
	        _outLog.println("::doReplaceString2:: _codevReplaceStr != null; use it for replace.");
		    int cpos = 0;
            if (single){
                cpos = _currentPos - lcd.offset;
                if (cpos < 0){
			    	String emsg = "The replace attempt failed."+
			    	System.lineSeparator()+
				    prefixStr+"cpos < 0.  This is a bug.";
				    throw new LocalException(emsg);
                }
                if (cpos >= line.length()){
        	    	String emsg = "The replace attempt failed."+
    				System.lineSeparator()+
				    prefixStr+"cpos >= line.length().  This is a bug.";
       				throw new LocalException(emsg);
                }
            }
            _outLog.println("::doReplaceString2:: cpos=="+cpos);
            int endPos = segOff + segLen - 1;
            _codevReplaceStr.replace(cpos, endPos, line, output, single);
            ccnt = _codevReplaceStr.getChangeCount();
            _outLog.println("::doReplaceString2::  ccnt="+ccnt);
            if (ccnt > 0){
	            if (output.size() > 1){
	            	String emsg = "The replacement failed."+
			    	System.lineSeparator()+
                    "The replacement would require the new line to be split into multiple lines.";
                    throw new LocalException(emsg);
                }
                lcd.text = output.get(0);
                _outLog.println("::doReplaceString2::  input="+line+"*end*");
                _outLog.println("::doReplaceString2:: output="+lcd.text+"*end*");                    
                lcd.text = adjustReplacementString(line, lcd.text);
	        }
	    }
	    else{
	        _outLog.println("::doReplaceString2:: _codevReplaceStr == null; use simpleReplaceString for replace.");	        
            ccnt = simpleReplaceString2(lcd, segOff, segLen, line, single);
	    }
	    _outLog.println("::doReplaceString2:: EXIT");
	    return ccnt;
    }

    /**
     * Byte version of simpleReplaceString: builds the rewritten region in a buffer of the given
     * capacity, fits it with adjustReplacementBytes, and stores lcd.bytes together with a decoded
     * lcd.text in which undecodable bytes show as '.'. Replace-all starts at index 0 of theLine;
     * single mode starts at the cursor relative to lcd.offset. Returns the number of replacements.
     */
    public int simpleReplaceBytes(LineChangeData lcd, ByteArray theLine, boolean single, int capacity) throws LocalException {
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes:: ENTER");
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes:: single="+single);
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes:: capacity="+capacity);
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  theLine="+System.lineSeparator()+theLine.toHexString());
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  theLine.size()="+theLine.size());
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  lcd="+System.lineSeparator()+lcd.toString());
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  _currentPos="+_currentPos);
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  _searchByteArray="+System.lineSeparator()+_searchByteArray.toHexString());
        
		int ccnt = 0;
        try{
	        int cpos = 0;
			int idx = 0;
			int off = 0;
			ByteArray buf = new ByteArray(capacity);
	        _outLog.println("SearchReplaceUtility::simpleReplaceBytes::  buf.capacity()="+buf.capacity());
			if (single){
	            cpos = _currentPos - lcd.offset;
	        }
	        if (cpos < 0){
		    	String emsg = "The replace attempt failed."+
		    	System.lineSeparator()+
	           	"SearchReplaceUtility::simpleReplaceBytes:: cpos < 0.  This is a bug.";
	           	throw new LocalException(emsg);
	        }
            _outLog.println("SearchReplaceUtility::simpleReplaceBytes::  cpos="+cpos);	        
	        while(cpos < theLine.size()){
				idx = hexIndexOf(_searchByteArray, theLine, cpos);
		        _outLog.println("SearchReplaceUtility::simpleReplaceBytes::  idx="+idx);
				if (idx > -1){
					ccnt++;
					cpos = idx;
					buf.append(theLine, off, cpos - off);
					buf.append(_replaceByteArray);
					cpos = cpos + _searchByteArray.size();
					off = cpos;
				}
				else{
					cpos = theLine.size();
					if (ccnt > 0){
						buf.append(theLine, off, theLine.size() - off);
					}
				}
				if (single){
	        	    if (ccnt == 1){
	                    cpos = theLine.size();
	                    buf.append(theLine, off, theLine.size() - off);
	                }
				}
			}
			if (ccnt > 0){
		        _outLog.println("SearchReplaceUtility::simpleReplaceBytes::  buf="+System.lineSeparator()+buf.toHexString());
				lcd.bytes = adjustReplacementBytes(theLine, buf);
				_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  lcd.bytes="+System.lineSeparator()+lcd.bytes.toHexString());
				CheckBytesResult cResult = new CheckBytesResult(lcd.bytes.size());
				miraTro.Util.decodeFromByteSequence(lcd.bytes.getArray(), 0, lcd.bytes.size(), _charset, new String("."), cResult);
				lcd.text = cResult.decodedStr;
			}
			else{
			    lcd.text = null;
			    lcd.bytes = null;
			}
		}
		catch(CapacityException ex){
			_errLog.println("SearchReplaceUtility::simpleReplaceBytes:: CapacityException: "+ex.getMessage());
			int recordLen;
	        if (_hexMode){
	        	recordLen = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).recordLength;
	        }
	        else{
				recordLen = _spfText.lineInfo.get(_currentLine).recordLength;
	        }
	        String msg = "Search and Replace Error"+System.lineSeparator()+System.lineSeparator()+
	                     "The character replacement would produce a line that exceeds the record length limit of "+
	                     recordLen+"."+System.lineSeparator()+System.lineSeparator();
	        throw new LocalException(msg+ex.getMessage(), ex);
    	}
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes:: ccnt="+ccnt);
		_outLog.println("SearchReplaceUtility::simpleReplaceBytes::  lcd="+System.lineSeparator()+lcd.toString());
        _outLog.println("SearchReplaceUtility::simpleReplaceBytes:: EXIT");		
		return ccnt;
    }

	/**
	 * Fits a rewritten region to the width _regionLcd.length. When text follows the region, the
	 * original must be exactly that width; the result is space-padded to it and trailing spaces
	 * are trimmed only while it is wider. A result that is still wider throws LocalException.
	 * Example, width 8: a 6-character result is padded to 8, 10 characters ending in two spaces
	 * trim to 8, and 9 ending in a letter are rejected.
	 */
	public String adjustReplacementString(String original, String replacement) throws LocalException{
		_outLog.println("SearchReplaceUtility::adjustReplacementString::  ENTER");
		String tmp = replacement;
		String line = original;
		int codep;
		String output = null;
		if (!_regionNextIsEmpty){
			_outLog.println("SearchReplaceUtility::adjustReplacementString::  _regionNextIsEmpy == false");
			if (line.length() != _regionLcd.length){
				String emsg = "The replacement failed."+
		    	System.lineSeparator()+
           		"SearchReplaceUtility::adjustReplacementString:: line.length() != _regionLcd.length"+
           		System.lineSeparator()+
           		"This is a bug.  Please check the log file.";
           		throw new RuntimeException(emsg);
			}
			while(tmp.length() < _regionLcd.length){
				tmp = tmp + " ";
			}
			int len = tmp.length();
			if (_regionLcd.length > 0){
				while(len > _regionLcd.length){
					codep = tmp.codePointAt(len-1);
	       	        if (codep == ' '){
                    	len--;
                    }
                    else{
                    	break;
    	           	}
    	       	}
    	   	} 
    	   	if (len > _regionLcd.length){
				String emsg = "The replacement failed."+
				System.lineSeparator()+
           		"The change would create a string larger than the maximum width of the code region.";				
           		throw new LocalException(emsg);
    	   	}
    	   	else if (len == _regionLcd.length){
    	   		output = tmp.substring(0, len);
    	   	}
    	   	else{
    	   		String emsg = "The replacement failed."+
				System.lineSeparator()+
           		"The change created a string with length less than the input line length."+
           		System.lineSeparator()+
           		"case: _regionNextIsEmpty == false."+
           		System.lineSeparator()+
           		"This is a bug.  Please check the log.";
           		throw new RuntimeException(emsg);
    	   	}
		}
		else{
			// When the line ends inside the region, the result may be shorter than the width and
			// is not padded; it is only trimmed, or rejected, when it is wider. A width of 0 skips
			// trimming, so any non-empty result is rejected.
			_outLog.println("SearchReplaceUtility::adjustReplacementString::  _regionNextIsEmpy == true");
			int len = tmp.length();
			if (_regionLcd.length > 0){
				while(len > _regionLcd.length){
					codep = tmp.codePointAt(len-1);
	       	        if (codep == ' '){
                    	len--;
                    }
                    else{
                    	break;
    	           	}
				}
			}
			if (len > _regionLcd.length){
				String emsg = "The replacement failed."+
				System.lineSeparator()+
           		"The change would create a string larger than the maximum width of the code region.";				
           		throw new LocalException(emsg);
			}
			else if (len <= _regionLcd.length){
				output = tmp.substring(0, len);
			}
		}
		_outLog.println("SearchReplaceUtility::adjustReplacementString::  EXIT");
		return output;
	}
	
	/*
	**  Removes the trailing spaces from the replacement.
	*/
	public String adjustReplacementString2(String original, String replacement) throws LocalException{
	    String prefixStr = "SearchReplaceUtility::adjustReplacementString2:: ";
		String tmp = replacement;
		String line = original;
		int codep;
		String output = null;
		int len = tmp.length();				
		// An all-space replacement becomes empty; 'AB  ' becomes 'AB'.
		while(len > 0){
			codep = tmp.codePointAt(len-1);
	        if (codep == ' '){
                len--;
            }
            else{
            	break;
            }
		}			
	   	output = tmp.substring(0, len);
		return output;
	}

	/**
	 * Byte version of adjustReplacementString with the same width rules, padding with 0x20 and
	 * comparing trailing bytes against the space code. It changes the replacement ByteArray in
	 * place and returns it. Length mismatches are raised as LocalException, and padding that
	 * overflows capacity becomes a LocalException naming the record length.
	 */
	public ByteArray adjustReplacementBytes(ByteArray original, ByteArray replacement) throws LocalException{
		ByteArray tmp = replacement;
		ByteArray line = original;
		ByteArray output = null;
		byte sp = 0x20;
        try{
			if (!_regionNextIsEmpty){
				_outLog.println("SearchReplaceUtility::adjustReplacementBytes::  _regionNextIsEmpy == false");
				if (line.size() != _regionLcd.length){
					String emsg = "The replacement failed."+
			    	System.lineSeparator()+
	           		"SearchReplaceUtility::adjustReplacementBytes:: line.size() != _regionLcd.length"+
	           		System.lineSeparator()+
	           		"This is a bug.  Please check the log file.";
	           		throw new LocalException(emsg);
				}
				while(tmp.size() < _regionLcd.length){
				    tmp.append(sp);
				}
				int len = tmp.size();
				if (_regionLcd.length > 0){
					while(len > _regionLcd.length){
	       	        	if (tmp.get(len-1) == ' '){
                    		len--;
                    	}
                    	else{
                    		break;
    	            	}
					}
    	   		} 
				if (len > _regionLcd.length){
					String emsg = "The replacement failed."+
					System.lineSeparator()+
           			"The change created a line that has length greater than the maximum record length.";				
           			throw new LocalException(emsg);    	   			
    	   		}
    	   		else if (len == _regionLcd.length){
    	   			tmp.setSize(len);
					output = tmp;
 		   		}
	    	   	else{
	    	   		String emsg = "The replacement failed."+
					System.lineSeparator()+
           			"The change created a line that has length less than input line length."+
           			System.lineSeparator()+
           			"case: _regionNextIsEmpty == false."+
           			System.lineSeparator()+
           			"This is a bug.  Please check the log.";
           			throw new LocalException(emsg);
	    	   	}
			}
			else{
				_outLog.println("SearchReplaceUtility::adjustReplacementBytes::  _regionNextIsEmpy == true");
				int len = tmp.size();
				if (_regionLcd.length > 0){
					while(len > _regionLcd.length){
						if (tmp.get(len-1) == ' '){
		                	len--;
		                }
		                else{
		                	break;
    		           	}
					}
				}
				if (len > _regionLcd.length){
					String emsg = "The replacement failed."+
					System.lineSeparator()+
           			"The change created a line that has length greater than the maximum record length.";				
           			throw new LocalException(emsg);    	   			
				}
				else if (len <= _regionLcd.length){
					tmp.setSize(len);
					output = tmp;
				}
			}
		}
		catch(CapacityException ex){
			int recordLen;
            if (_hexMode){
            	recordLen = _spfText.lineInfo.get(_controller.getLineNumFromHexLine(_currentLine-1)).recordLength;
            }
            else{
	    		recordLen = _spfText.lineInfo.get(_currentLine).recordLength;
            }
            String msg = "Search and Replace Error"+System.lineSeparator()+System.lineSeparator()+
	                     "The character replacement would produce a line that exceeds the record length limit of "+
	                     recordLen+"."+System.lineSeparator()+System.lineSeparator();
	        throw new LocalException(msg+ex.getMessage(), ex);
		}
		return output;
	}
	
	/**
	 * Checks hex input: 1 for odd length, 2 for a non-hex character, 0 otherwise. Examples: '4A1'
	 * gives 1, '4G' gives 2, '4A1B' gives 0. An empty string passes with 0; initialize rejects
	 * empty input before calling this.
	 */
	private int validateByteSequence(String str){
		_outLog.println("SearchReplaceUtil::validateByteSequence:: str="+str);		
		/*
		**  return values:
		**
		**  0:  valid string
		**  1:  too short or not even -- not a valid byte sequence
		**  2:  invalid hex char
		*/
		if (((str.length()/2)*2) != str.length()){
			return 1;
		}
		int strLen = str.length();
		int ii = 0;
		for (ii=0; ii < strLen; ++ii){
			if (!Util.isHexChar(str.charAt(ii))){
				break;
			}
		}
		if (ii < str.length()){
			return 2;
		}
		return 0;
	}
	
	/**
	 * Turns validated hex text into bytes two digits at a time and decodes them with the file
	 * charset for text-mode matching. Integer.parseInt yields 0 to 255 and the cast keeps the low
	 * 8 bits, so 'FF' becomes byte -1. An unknown charset raises UnsupportedEncodingException, and
	 * an empty decode result raises LocalException.
	 */
	private String getHexByteSequence(String input, String charset) throws UnsupportedEncodingException, LocalException{
		int jj = 0;
		byte [] data = new byte[input.length()/2];
		for(int ii=0; ii < input.length(); ii+=2){
			String str = input.substring(ii, ii+2);
			byte val = (byte)Integer.parseInt(str, 16);
			data[jj++] = val;
		}
		String sval = new String(data, charset);
		if (sval.length() < 1){
			String msg = "The hex input does not map to a valid Unicode character for this file's encoding.";
			throw new LocalException(msg);
		}
		_outLog.println("SearchReplaceUtility:: String(hex)=");
		_outLog.println(Util.strToBytes(sval).toHexString());
		return sval;
	}
	
	/**
	 * Same two-digit parsing into a ByteArray sized for input.length()/2 bytes; the input must
	 * already be validated, since parseInt throws NumberFormatException on non-hex digits.
	 */
	private ByteArray hexStrToByteArray(String input){
	    ByteArray result = new ByteArray(input.length()/2);
	    for (int ii=0; ii < input.length(); ii += 2){
	    	String str = input.substring(ii, ii+2);
	    	byte val = (byte)Integer.parseInt(str, 16);
	    	result.add(val);
    	}
    	return result;
	}
	
	public void addMessage(String msg){
		_msg.add(msg);
	}
	
	/**
	 * Returns the live message list, which is cleared at the start of each replace or replace-all.
	 */
	public LinkedList<String> getMessage(){
        return _msg;
    }

	/**
	 * These setters do not update _numLines; call computeNumLines afterwards. Example: limits 5 to
	 * 10 give lim 11; raising the lower limit to 7 without recomputing leaves _numLines at 6 and
	 * lim at 13.
	 */
	public void setLowerRange(int lim){ _lowerLineLimit = lim; }
    public void setUpperRange(int lim){ _upperLineLimit = lim; }
    public void setStartCol(int lim){ _startCol = lim; }
    public void setEndCol(int lim){ _endCol = lim; }
    public int computeNumLines(){
        _numLines = _upperLineLimit - _lowerLineLimit + 1;
        return _numLines;
    }
    
    /**
     * Hex mode as read at the last initialize or at construction, not the controller's current
     * setting.
     */
    public boolean hexModeCond(){ return _hexMode; }
    public boolean getSearchInputIsHex(){ return _searchInputIsHex; }
    public boolean getReplaceInputIsHex(){ return _replaceInputIsHex; }
    
    /**
     * True only for non-empty strings made entirely of ' '; tabs and other whitespace do not
     * count.
     */
    private boolean isAllSpaces(String str){
		int strLen = str.length();
		if (strLen == 0){
			return false;
		}
		int cnt = 0;
		int ii = 0;
		for(ii=0; ii < strLen; ++ii){
			if (str.substring(ii, ii+1).equals(" ")){
				cnt++;
			}
			else{
				break;
			}
		}
		if (cnt == strLen){
			return true;
		}
		return false;
	}
    
    public void setSearchFunc(int searchFunc){ _searchFunc = searchFunc; }
    
    public int getSearchFunc(){ return _searchFunc; }
    
    /**
     * Any search function value above 1 counts as a replacing one.
     */
    public boolean isSearchAndReplace(){
        if (getSearchFunc() > 1){
            return true;
        }
        return false;
    }
    
    /**
     * When false, the next initialize skips the column-region check and uses the center region.
     */
    public void setCheckColRegion(boolean val){
    	_checkRegion = val;
    }
}
