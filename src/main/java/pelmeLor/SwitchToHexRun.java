/*
 * Loads a binary file through the controller and redisplays it in hex mode. Each record becomes
 * four display lines: the decoded text, the high nibbles, the low nibbles and a column ruler.
 * These lines go to a NewDocumentLoader whose overridden setAttributes() sets per-line read/write
 * flags. run() serializes work through the controller's busy flag and wait/notify monitor, and
 * releases it on the UI thread. Callers read getFailed(), getMessage(), getThrowable() and
 * getCanceled() after run() returns.
 */
package pelmeLor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.ByteToPrintableChar;
import miraTro.CheckBytesResult;

public class SwitchToHexRun implements Runnable {
	private static final String _classStr = "SwitchToHexRun";
	private Display _display;
	private Shell _parentShell;
	private PelmeLor _controller;
	private AppContext _appContext;
	private Logger _outLog;
	private SpfStyledText _spfText;
	private StyledText _editText;
	private CodeValidator _codeValidator;
	private boolean _failed;
	private String _emsg;
	private boolean _useCurrentDoc;
	private String _newline;
	private int _coff;
	private int _styleStartLine;
	/**
	 * Number of display lines per record, taken from the controller; displayFromHexBuf emits four
	 * lines per record, so the read-only pattern in setAttributes lines up with that group size.
	 */
	private int _fact;
	private ArrayList<String> _lines;
	private ArrayList<String> _hexLines;
	/**
	 * One ByteArray per record as filled by loadBinaryFile; after loading, the list is handed back
	 * to the controller with setHexBuf.
	 */
	private ArrayList<ByteArray> _hexBuf;
	private NewDocumentLoader _loader;
	private File _newFile;
	/**
	 * Defaults to true; a caller that already holds the controller's busy flag must call
	 * setAcquireLock(false) before run(), or run() waits forever for itself.
	 */
	private boolean _acquireLock;
	private Throwable _throwable;
	private String _charset;
	private boolean _showLoadDialog;
	private boolean _canceled;

	SwitchToHexRun(Display display, Shell pshell, PelmeLor control, boolean useCurrentDoc, File newFile) {
		// Delegates with showLoadDialog set to true.
		this(display, pshell, control, useCurrentDoc, newFile, true);
	}
	SwitchToHexRun(Display display, Shell pshell, PelmeLor control, boolean useCurrentDoc, File newFile, boolean showLoadDialog) {
		_controller = control;
		_appContext = _controller.getAppContext();
		_outLog = _controller.getOutLog();

		_display = display;

		_parentShell = pshell;

		_spfText = _controller.getTextObject();

		_editText = _controller.getStyledText();

		_failed = false;
		
		// Get the newline symbol used by the controller.
		_newline = _controller.getLineSeparator();
		_coff = 0;
		_useCurrentDoc = useCurrentDoc;

		_newFile = newFile;
		
		_fact = _controller.getHexLineCntFact();
		_acquireLock = true;

		_loader = new NewDocumentLoader(_display, _parentShell, _controller, true) {
			// Overrides NewDocumentLoader::setAttributes().  Marks every line readable and
			// makes the last line of each group of _fact lines read-only.
			public void setAttributes() {
				_display.syncExec(new Runnable() {
					public void run() {
						ArrayList<AttribItem> attribItems = _controller.getLineAttribComp().getAttribItems();
						
						_outLog.println(_classStr + ":: attribItems.size()=" + attribItems.size());
 						
						// Index 0 and the last item are left untouched, so the loop runs from 1 to
						// size-2.
						for (int i=1; i<attribItems.size() - 1; i++) {
							LineData ldata = _spfText.lineInfo.get(i);
							
							AttribItem item = attribItems.get(i);
							
							ldata.setRead(true);
							
							item.setRead(ldata.getRead());
							
							// With _fact of 4, i=1..3 give 0..2 and stay writable, i=4 gives 3 and
							// becomes read-only, and i=5 starts the next group; this makes the
							// ruler line of each record read-only.
							if ((i - 1) % _fact  < _fact - 1)
								ldata.setWrite(true);
							else
								ldata.setWrite(false);
							
							item.setWrite(ldata.getWrite());

							// Pushes the changed flags of line i to the attribute component so the
							// display matches lineInfo.
							_controller.getLineAttribComp().setLine(i);
						}
					}
				});
			}
		};
		
		_charset = _appContext.getCharset();
		_showLoadDialog = showLoadDialog;
		
		_canceled = false;
	}
	
	public void run() {
		Logger outLog = new Logger(_classStr);
		String prefixStr = "::run:: ";
		
	    // Waits on the controller's monitor until no other job is busy, then claims the flag
	    // inside the same synchronized block so that two jobs cannot both see it free.
	    if (_acquireLock) {
	    	synchronized (_controller) {
		    	while (_controller.getBusy()) {
		    		try {
		    			_controller.wait();
					} catch (InterruptedException e) {
						outLog.println(" thread interrupted on wait()");
					}
	            }
	            _controller.setBusy(true);
	        }
	    }

	    // State is saved before the display is replaced, so the controller can restore it later.
	    _controller.getStateData().saveState(_controller);

	    try {
	    	if (_useCurrentDoc) {
	    		_outLog.println(prefixStr + "_useCurrentDoc == true");
	    		displayFromEditor();
	    	} 
	    	else {
	    		_outLog.println(prefixStr + "_useCurrentDoc == false");
	    		displayFromHexBuf();
	    	}
	    }
	    finally {
	    	if (_acquireLock) {
	    		// The busy flag is cleared on the UI thread through asyncExec even if the display
	    		// step throws, and notifyAll wakes every job blocked in the wait loop above.
	    		_display.asyncExec(new Runnable() {
	    			public void run() {
	    				synchronized (_controller) {
	    					_controller.setBusy(false);
	    					_controller.notifyAll();
	    				}
	    			}
	    		});
	    	}
	    }
	}

	private void getLines() throws LocalException {
		// The controller is read on the UI thread through syncExec; a failure is recorded in the
		// job and rethrown here as a LocalException, because an exception cannot leave the UI
		// thread directly.
		RunnableWithResult job = new RunnableWithResult() {
			public void run() {
				try {
					if (_controller.isDisposed())
                        throw new LocalException("The controller is disposed.  This is a bug");
					_lines = _controller.getLines(1, _controller.getLineCount() - 2);
				} 
				catch (LocalException e) {
					setFailed(true);
					setMessage(e.getMessage());
					setThrowable(e);
				}
			}
		};

	    _display.syncExec(job);
		if (job.getFailed())
			throw new LocalException(job.getMessage());
	}

	private void displayFromEditor() {
	    try {
	    	if (true)
                throw new RuntimeException(_classStr + "::displayFromEditor() called; this is a Runtime Bug");
	    	getLines();
	    }
	    catch (LocalException e) {
	    	final String msg = e.getMessage();
	    	setFailed(true);
	    	setMessage(msg);
	    	setThrowable(e);
	    	// On failure, hex mode is switched off on the UI thread unless the controller is
	    	// already disposed, in which case the message is only logged.
	    	_display.syncExec(new Runnable() {
    			public void run() {
    				if (!_controller.isDisposed())
    					_controller.setHexMode(false);
    				else
    					_outLog.println(_classStr + "::displayFromEditor:: LocalException caught: " + msg);
    			}
    		});
	    }
	}

	private void displayFromHexBuf() {
		String prefixStr = _classStr + "::displayFromHexBuf:: ";
		String charset = _appContext.getCharset();

	    try {
	    	_outLog.println(prefixStr + "ENTER");
	    	_outLog.println(prefixStr + "_showLoadDialog==" + _showLoadDialog);
	    	_outLog.println(prefixStr + "1 getRecLen()==" + _controller.getTextObject().getRecLen());
	    	
	        ArrayList<Integer> rlens = new ArrayList<Integer>(2048);
	        
	        // loadBinaryFile fills the controller's hex buffer and returns whether the user
	        // cancelled; on cancel nothing else runs and getCanceled() reports true.
	        _canceled = _controller.loadBinaryFile(_newFile, _controller.getEditorProps().recLen, rlens, _showLoadDialog, _parentShell);
	        
	        if (_canceled) return;

	        _hexBuf = _controller.getHexBuf();

	        // An empty file yields no records and is reported through the LocalException path,
	        // which also leaves hex mode.
	        if (_hexBuf.size() < 1)
		        throw new LocalException("There are zero lines to display in hex mode." );
	        
	        _outLog.println(prefixStr + "2 getRecLen()==" + _controller.getTextObject().getRecLen());
	            
	        // store Byte Order Mark (only for UTF-8, UTF-16 and UTF-32)
	        storeByteOrderMark();

	        _hexLines = new ArrayList<String>(_hexBuf.size() * _fact );
	        
	        long startTimeMs = System.currentTimeMillis();
	        
	        // Only the charset and the "." argument are given here; the decoding step below does
	        // the text conversion.
	        ByteToPrintableChar bpcCoder = new ByteToPrintableChar(_charset, ".");
	        
	        for (int ii=0; ii < _hexBuf.size(); ii++) {

	        	ByteArray elem = _hexBuf.get(ii);

        		int rlen = elem.size();
	        	int bufLen = rlen;			// record length
		        int decodeLen = bufLen;
		        int off = 0;
		        StringBuilder sb = new StringBuilder();
		        StringBuilder zone0 = new StringBuilder();
		        StringBuilder zone1 = new StringBuilder();
		        StringBuilder ruler = new StringBuilder();
		        String bomHeader = "";
		        int cnt = 1;
		        CheckBytesResult cResult = new CheckBytesResult(decodeLen);

		        // Decodes the whole record into text for the first display line, passing "." as
		        // the substitute string.
		        miraTro.Util.decodeFromByteSequence(elem.getArray(), off, decodeLen, charset, new String("."), cResult);

		        int cpCnt = cResult.decodedStr.length();
	        	
	        	sb.append(bomHeader);
		        sb.append(cResult.decodedStr);

		        for (int jj=0; jj<bufLen; jj++) {
		        	// The mask undoes sign extension, so byte 0xA7 (-89) becomes 167; val0 is then
		        	// 7 and, after dividing by 16, val1 is 10, which appends "a" to zone1 and "7"
		        	// to zone0.
		        	int byteVal = 0x000000FF & elem.get(jj);
		        	int val0 = byteVal & 0x0000000F;
		        	byteVal /= 0x10;
		        	int val1 = byteVal & 0x0000000F;
		        	zone0.append(Integer.toHexString(val0));
		        	zone1.append(Integer.toHexString(val1));
		        	
		        	// Columns that are a multiple of 10 get the digit cnt%10, other multiples of 5
		        	// get "+", and the rest get "-"; for 12 bytes the ruler is "----+----1--", and
		        	// column 100 shows "0".
		        	if ((jj+1) % 5 == 0) {
		        		if ((jj+1) % 10 != 0)
		        			ruler.append("+");
		        		else {
		        			ruler.append(Integer.toString(cnt % 10));		
			        		cnt++;
		        		}
		        	}
		        	else
		        		ruler.append("-");
	        	}
	        	_hexLines.add(sb.toString());
	        	// The high-nibble line is added before the low-nibble line, so each byte reads top
	        	// to bottom under its text character.
	        	_hexLines.add(zone1.toString());
	        	_hexLines.add(zone0.toString());
	            _hexLines.add(ruler.toString());	
	        }			// end ii, numoflines
	        
	        long endTimeMs = System.currentTimeMillis();
	        _outLog.println(prefixStr + "build lines time to complete=" + (endTimeMs - startTimeMs));

	        startTimeMs = System.currentTimeMillis();

	        _outLog.println(prefixStr + "setMaxRecLen to " + _hexBuf.get(0).capacity());
	        
	        // The loader's maximum record length comes from the first record's capacity, not its
	        // size.
	        _loader.setMaxRecLen(_hexBuf.get(0).capacity());
	        
	        _loader.setLines(_hexLines);
	        _loader.load();
	        
	        endTimeMs = System.currentTimeMillis();
	        _outLog.println(prefixStr + "load() time to complete=" + (endTimeMs - startTimeMs));
	        // The buffer is handed back to the controller only after load() completes.
	        _controller.setHexBuf(_hexBuf);
	        
	        _outLog.println(prefixStr + "finished setHexBuf()" + ". This is the last statement.");
	    } 
	    catch (IOException e) {
	    	// The file path is appended so the message names the file that could not be read.
	    	final String msg = e.getMessage() + ": " + _newFile.getAbsolutePath();
	    	setFailed(true);
	    	setMessage(msg);
	    	setThrowable(e);
	    	_display.syncExec(new Runnable() {
    			public void run() {
    				if (!_controller.isDisposed())
    					_controller.setHexMode(false);
    				else
    					_outLog.println(_classStr + "::displayFromHexBuf:: IOException caught: " + msg);
    			}
    		});
	    }
	    catch (LocalException e) {
	    	final String msg = e.getMessage();
	    	setFailed(true);
	    	setMessage(msg);
	    	setThrowable(e);
	    	_display.syncExec(new Runnable() {
    			public void run() {
    				if (!_controller.isDisposed())
    					_controller.setHexMode(false);
    				else
    					_outLog.println(_classStr + "::displayFromHexBuf:: LocalException caught: " + msg);
    			}
    		});
	    }
	    finally {
	    	_outLog.println(prefixStr + "3 getRecLen()==" + _controller.getTextObject().getRecLen());
	    	_outLog.println(prefixStr + "EXIT");
	    }
	}

	public boolean getFailed() {
		return _failed;
	}

	public void setFailed(boolean val) {
		_failed = val;
	}

	public String getMessage() {
		return _emsg;
	}

	public void setMessage(String msg) {
		_emsg = msg;
	}

	public void setAcquireLock(boolean val) {
		_acquireLock = val;
	}
	public void setThrowable(Throwable val) {
		_throwable = val;
	}
	public Throwable getThrowable() {
		return _throwable;
	}
	public boolean getCanceled() {
		return _canceled;
	}
	public void setCanceled(boolean val) {
		_canceled = val;
	}

	/**
	 * Compares the leading bytes of the first record with the byte order mark for UTF-8, UTF-16 or
	 * UTF-32, matching the charset name case-insensitively. On a match, the mark and its
	 * endianness are stored in the application context; the bytes themselves stay in the record.
	 * For other charsets, or when no mark matches, the context is left as it was.
	 */
	private void storeByteOrderMark() {
		String prefixStr = _classStr + "::" + "storeByteOrderMark:: ";
		String charset = _appContext.getCharset();
		
		_outLog.println(prefixStr + "charset==" + charset);
		if (charset.compareToIgnoreCase("UTF-8") == 0) {
			ByteArray firstLine = _hexBuf.get(0);
			// First three bytes are EF BB BF, decimal equivalent -17, -69, -65
	        if (firstLine.size() > 2) {
	        	if (firstLine.get(0) == -17 &&
	        		firstLine.get(1) == -69 &&
	        		firstLine.get(2) == -65) {
					byte[] bom = new byte[3];
					bom[0] = firstLine.get(0);
					bom[1] = firstLine.get(1);
					bom[2] = firstLine.get(2);
					_appContext.setByteOrderMark(bom);
					_appContext.setLittleEndian(false);
	        	}
	        }
		}
		else if (charset.compareToIgnoreCase("UTF-16") == 0) {
			ByteArray firstLine = _hexBuf.get(0);
	        if (firstLine.size() > 1) {
	        	// Java bytes are signed, so FE FF reads as -2, -1 (big-endian) and FF FE as -1, -2
	        	// (little-endian).
	        	if (firstLine.get(0) == -2 &&
	        		firstLine.get(1) == -1) {
					byte[] bom = new byte[2];
					bom[0] = firstLine.get(0);
					bom[1] = firstLine.get(1);
					_appContext.setByteOrderMark(bom);
					_appContext.setLittleEndian(false);
	        	}
	        	else if (firstLine.get(0) == -1 &&
		        		firstLine.get(1) == -2) {
						byte[] bom = new byte[2];
						bom[0] = firstLine.get(0);
						bom[1] = firstLine.get(1);
						_appContext.setByteOrderMark(bom);
						_appContext.setLittleEndian(true);
	        	}
	        }
		}		
		else if (charset.compareToIgnoreCase("UTF-32") == 0) {
			_outLog.println(prefixStr + "case charset==" + charset);
			ByteArray firstLine = _hexBuf.get(0);
			_outLog.println(prefixStr + "firstLine.size()==" + firstLine.size());
	        // The big-endian check must come first here: a little-endian UTF-16 mark (FF FE) is
	        // also the start of the UTF-32 little-endian mark, so only all four bytes tell them
	        // apart.
	        if (firstLine.size() > 3) {
				// Big-endian BOM is 00 00 FE FF, little-endian BOM is FF FE 00 00.
	        	if (firstLine.get(0) == (byte)0x00 &&
	        		firstLine.get(1) == (byte)0x00 &&
	        		firstLine.get(2) == (byte)0xFE && 
	        		firstLine.get(3) == (byte)0xFF) {
					byte[] bom = new byte[4];
					bom[0] = firstLine.get(0);
					bom[1] = firstLine.get(1);
					bom[2] = firstLine.get(2);
					bom[3] = firstLine.get(3);
					_appContext.setByteOrderMark(bom);
					_appContext.setLittleEndian(false);
	        	}
	        	else if (firstLine.get(0) == (byte)0xFF &&
		        	firstLine.get(1) == (byte)0xFE &&
		        	firstLine.get(2) == (byte)0x00 && 
		        	firstLine.get(3) == (byte)0x00) {
						byte[] bom = new byte[4];
						bom[0] = firstLine.get(0);
						bom[1] = firstLine.get(1);
						bom[2] = firstLine.get(2);
						bom[3] = firstLine.get(3);
						_appContext.setByteOrderMark(bom);
						_appContext.setLittleEndian(true);
	        	}
	        }
		}
		
		// Reports whatever mark the context holds, which may have been set before this call.
		if (_appContext.byteOrderMarkExists()) {
        	_outLog.println(prefixStr + "byteOrderMarkExists() == true");
        	_outLog.println(prefixStr + "getLittleEndian()=="  + _appContext.getLittleEndian());
        	_outLog.println(prefixStr + "byteOrderMark==" + 
        	                            System.lineSeparator() +
										_appContext.getByteOrderMark().toHexString(charset));
        }
		else {
			 _outLog.println(prefixStr + "byteOrderMarkExists() == false");
			 _outLog.println(prefixStr + "getLittleEndian()=="  + _appContext.getLittleEndian());
		}
		
	}
	
	
}
