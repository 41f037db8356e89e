package pelmeLor;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

import miraTro.StackTrace;

/**
 * Mirrors the line-number StyledText, where every line is exactly llen chars plus _eol except the
 * last line, which has no delimiter. The offset and length arithmetic below (_lineLen * count)
 * relies on that layout.
 */
public class LineNumTextWrapper {
    private PelmeLor _controller;
    private AppContext _appContext;
    private Logger _outLog;
    private StyledText _lineNumText;
    private String _eol;
    private int _lineLen;
    private DecimalFormat _decFormat;
    private String _blank;
    private boolean _hexMode;
    private StringBuilder _buf;
    private int _syncOff;
 
    public LineNumTextWrapper(PelmeLor controller, String eol, int llen) {
        _controller = controller;
        _appContext = controller.getAppContext();
        _outLog = _controller.getOutLog();
        _lineNumText = _controller.getLineNumText();
        _eol = eol;
        // _lineLen is the full stride of one line, including the delimiter. For example, llen=6
        // with eol "\r\n" gives 8.
        _lineLen = llen + _eol.length();
        StringBuilder buf = new StringBuilder();
        // A pattern of llen zeros pads each number to llen digits, so format(42) with llen=6 gives
        // "000042". Fixed width holds only for values below 10^llen.
        for (int ii = 0; ii < llen; ++ii) {buf.append("0");}
        // The following creates a blank string = to line length, minus length of end of line delimiter. 
        --llen;
        // One space plus llen-1 more gives exactly llen spaces.
        _blank = " ";
        for (int ii = 0; ii < llen; ++ii) {
            _blank = _blank + " ";
        }
        _decFormat = new DecimalFormat(buf.toString());
    }

    /**
     * Returns llen, the visible width of a line without the delimiter.
     */
    public int              getLineLength() {return _lineLen - _eol.length();}
    public String           getEndOfLineDelim() {return _eol;}
    public String           getBlank() {return _blank;}
    public DecimalFormat    getDecimalFormat() {return _decFormat;}
    
    public void clear() {
        _lineNumText.setText("");
    }

    /**
     * lineNum is used only when the editor already has text. An empty editor receives the whole
     * list starting at offset 0.
     */
    public void insert(int lineNum, ArrayList<String> text) {
        /* A client calls this method to insert text into the line number editor.
         * lineNum is the line number on which to insert new text.
         * text is the text to insert, it is list of strings.  Each string is sans the end
         * of line delimiter.  This method adds them.
         * 
         * lineNum is 0 based.  For example, if passed a lineNum= 1, then the text should be
         * inserted after the first line.  If passed a lineNum of 0, then the text should be
         * inserted at the beginning of the file.
         * 
         * Any styling for the new line should be applied afterwards.
         */
        try {
            // Raises logging for this call only; the finally block restores the previous level.
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            _outLog.println("LineNumTextWrapper::insert:: ENTER");
            _outLog.println("LineNumTextWrapper::insert:: lineNum="+lineNum);
            _outLog.println("LineNumTextWrapper::insert:: len="+text.size());
            
            // An empty list returns here. The empty-editor branch below would otherwise reach
            // text.get(0) with lim at -1.
            if (text.size() < 1) {return;}
            int lim = text.size();
            
            // Read the line and char counts and clear the style on the UI thread.
            class Job1 implements Runnable {public int lineCnt; public int charCnt;
                @Override
                public void run() {
                    // A disposed widget leaves both counts at 0, so the insert takes the
                    // empty-editor path.
                    if (!_lineNumText.isDisposed()) {
                        lineCnt = _lineNumText.getLineCount();
                        charCnt = _lineNumText.getCharCount();
                        _controller.clearLineNumStyle();
                    }
                }
            }
            Job1 job1 = new Job1();
            // syncExec blocks until run() finishes on the UI thread, so the job's fields are
            // filled before they are read below.
            _controller.getDisplay().syncExec(job1);
            int lineCnt = job1.lineCnt;
            int charCnt = job1.charCnt;
            
            _outLog.println("LineNumTextWrapper::insert:: lineCnt="+lineCnt);
            _outLog.println("LineNumTextWrapper::insert:: charCnt="+charCnt);
            
            // Lines are inserted in blocks.
            int off = 0;
            // Each block of 10240 lines is its own syncExec, so the UI thread regains control
            // between blocks instead of being held for the whole insert.
            int blockLineCnt = 10 * 1024;
            _buf = new StringBuilder();
            int lcnt = 0;
            int ii = 0;
            long startTimeMs = 0;
            long endTimeMs = 0;
            long totalTime = 0;
            
            // If no text exists in line number editor.  It's empty.
            if (charCnt == 0) {
                _outLog.println("LineNumTextWrapper::insert:: charCnt == 0");
                off = 0;
                // The loop handles all but the final line. The final line is added without _eol so
                // the editor's last line has no delimiter.
                --lim;
                ii = 0;
                _outLog.println("LineNumTextWrapper::insert:: start loop to insert lines, lim="+lim);
                do {
                    if (Logger.getLogLevel() == 0) {startTimeMs = System.currentTimeMillis();}
                    for (lcnt = 0; lcnt < blockLineCnt && ii < lim; ++lcnt, ++ii) {
                        _buf.append(text.get(ii));
                        _buf.append(_eol);
                    }
                    // Now add the last line, which ends without an end of line delimiter.
                    if (ii == lim) {_buf.append(text.get(ii));
                        ++lcnt;
                    }
                    
                    if (Logger.getLogLevel() == 0) {
                        endTimeMs = System.currentTimeMillis();
                        _outLog.println("LineNumTextWrapper::insert:: time to create buffer="+(endTimeMs-startTimeMs));
                    }
                    
                    if (lcnt > 0) {
                        if (Logger.getLogLevel() == 0) {startTimeMs = System.currentTimeMillis();}
                        
                        // Create locals in a block.
                        int syncOff = off;
                        String syncBuf = _buf.toString();
                        _controller.getDisplay().syncExec(new Runnable() {public void run() {
                            _controller.setLoadingFile(true);
                            _lineNumText.replaceTextRange(syncOff, 0, syncBuf);
                            _controller.setLoadingFile(false);
                        }});
                        // Advances past the text just inserted, so the next block lands right
                        // after it.
                        off += _buf.length();
                        _buf = new StringBuilder();
                        
                        if (Logger.getLogLevel() == 0) {
                            endTimeMs = System.currentTimeMillis();
                            totalTime += (endTimeMs - startTimeMs);
                            _outLog.println("LineNumTextWrapper::insert:: loop ii="+ii+"   replaceTextRange totalTime="+totalTime);
                        }
                    }
                } while (ii != lim);
            } else { // Not an empty line number editor. There is at least 1 char, so there is text in it.
                if (lineNum < lineCnt) {
                    _outLog.println("LineNumTextWrapper::insert:: lineNum < lineCnt");
                    // The new lines go in front of existing line lineNum. Each gets its own _eol,
                    // so the existing line keeps its delimiter.
                    _controller.getDisplay().syncExec(new Runnable() {public void run() {
                        _syncOff = _lineNumText.getOffsetAtLine(lineNum);
                    }});
                    off = _syncOff;
                    for (ii = 0; ii < lim; ++ii) {
                        _buf.append(text.get(ii));
                        _buf.append(_eol);
                        if (++lcnt == blockLineCnt) {
                            lcnt = 0;
                            // The Runnable reads the fields _syncOff and _buf. This is consistent
                            // only because syncExec returns after the Runnable has run, before
                            // _buf is replaced.
                            _syncOff = off;
                            _controller.getDisplay().syncExec(new Runnable() {public void run() {
                                _controller.setLoadingFile(true);
                                _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                                _controller.setLoadingFile(false);
                            }});
                            off += _buf.length();
                            _buf = new StringBuilder();
                        }
                    }
                    // Flushes the final partial block, if any.
                    if (lcnt > 0) {
                        _syncOff = off;
                        _controller.getDisplay().syncExec(new Runnable() {public void run() {
                            _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                        }});
                    }
                } else {
                    _outLog.println("LineNumTextWrapper::insert:: all other cases");
                    // Appending after the last line, whose text has no delimiter, so each new line
                    // is preceded by _eol. The new last line then again ends without one.
                    off = charCnt;
                    for (ii = 0; ii < lim; ++ii) {
                        _buf.append(_eol);
                        _buf.append(text.get(ii));
                        if (++lcnt == blockLineCnt) {
                            lcnt = 0;
                            _syncOff = off;
                            _controller.getDisplay().syncExec(new Runnable() {public void run() {
                                _controller.setLoadingFile(true);
                                _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                                _controller.setLoadingFile(false);
                            }});
                            off += _buf.length();
                            _buf = new StringBuilder();
                        }
                    }
                    if (lcnt > 0) {
                        _syncOff = off;
                        _controller.getDisplay().syncExec(new Runnable() {public void run() {
                            _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                        }});
                    }
                }
            }

            _outLog.println("LineNumTextWrapper::insert:: EXIT");
        } finally {_outLog.resetCurrentLogLevel();}
    }
    
    public void insert(int dstLineNum, int icnt, boolean append) {
        /* A client calls this method to add new line number(s) to the 
         * line number editor. dstLineNum is the line number on which to add new 
         * line numbers.  Therefore, before the call is made, at least two lines 
         * exist.  icnt is the number of lines to insert (can be 1).  If append is
         * true icnt is the number of lines to append to the end of the display.
         * 
         * Lines start counting at 0, so the maximum value for dstLineNum==lineCnt - 1.
         * lineCnt is returned by getLineCount().
         * 
         * No text is added by this method, only line numbers.
         * 
         * dstLineNum, must be >= 1
         * dstLineNum, must be less than _lineNumText.getLineCount()
         * If case zero exists, ignore it.
         */
        try {
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: ENTER");
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: dstLineNum="+dstLineNum);
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean)::       icnt="+icnt);
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean)::     append="+append);
    
            // A non-positive count inserts nothing.
            if (icnt < 1) {return;}
    
            // Read the line and char counts on the UI thread.
            class Job1 implements Runnable {public int lineCnt; public int charCnt;
                @Override
                public void run() {
                    if (!_lineNumText.isDisposed()) {
                        lineCnt = _lineNumText.getLineCount();
                        charCnt = _lineNumText.getCharCount();
                    }
                }
            }
            Job1 job1 = new Job1();
            _controller.getDisplay().syncExec(job1);

            int lineCnt = job1.lineCnt;
            int charCnt = job1.charCnt;
            
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: lineCnt="+lineCnt);
    
            // The line editor is expected to have at least 2 lines, so return, if not.
            if (lineCnt < 2) {
                _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: lineCnt < 2 so return; lineCnt="+lineCnt);
                return;
            }
            if (dstLineNum < 1) {
                _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: dstLineNum < 1 so return; dstLineNum="+dstLineNum);
                return;
            }
            if (dstLineNum > lineCnt - 1) {
                _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: dstLineNum > lineCnt-1 so return; dstLineNum="+dstLineNum+"  lineCnt="+lineCnt);
                return;
            }
            
            // Modify text to contain first 'icnt' decimal numbers.
            int off = 0;
            _controller.getDisplay().syncExec(new Runnable() {public void run() {_controller.clearLineNumStyle();}});
            ArrayList<String> text = new ArrayList<String>();
            if (append) {
                // In append mode the numbers start at lineCnt-1 and go in front of the current
                // last line. With lineCnt=5 and icnt=2, "4" and "5" are inserted before line 4,
                // which becomes line 6.
                for (int jj = 0; jj < icnt; ++jj) {text.add(_decFormat.format(jj+lineCnt-1));}
                dstLineNum = lineCnt - 1;
            } else {
                // With dstLineNum=3 and icnt=2, the numbers 3 and 4 go in front of line 3.
                for (int jj = 0; jj < icnt; ++jj) {text.add(_decFormat.format(jj+dstLineNum));}
            }
                
            // Lines are inserted in blocks.
            int blockLineCnt = 10 * 1024;
            int ii = 0;
            _buf = new StringBuilder();
            int lim = text.size();
            
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: lim="+lim);
            
            int lcnt = 0;
            long startTimeMs = 0;
            long endTimeMs = 0;
            long totalTime = 0;
            
            // Every inserted line, including the last, ends in _eol here, because the text always
            // lands in front of an existing line.
            --lim;
            int syncLineNum = dstLineNum;
            _controller.getDisplay().syncExec(new Runnable() {public void run() {
                _syncOff = _lineNumText.getOffsetAtLine(syncLineNum);
            }});
            off = _syncOff;
            for (ii = 0; ii < lim; ++ii) {
                _buf.append(text.get(ii));
                _buf.append(_eol);
                if (++lcnt == blockLineCnt) {
                    lcnt = 0;
                    _syncOff = off;
                    _controller.getDisplay().syncExec(new Runnable() {public void run() {
                        _controller.setLoadingFile(true);
                        _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                        _controller.setLoadingFile(false);
                    }});
                    off += _buf.length();
                    _buf = new StringBuilder();
                }
            }
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: ii="+ii);
            // Now add the last line.
            if (ii == lim) {
                _buf.append(text.get(ii));
                _buf.append(_eol);
                ++lcnt;
            }
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: lcnt="+lcnt);
            if (lcnt > 0) {
                _syncOff = off;
                _controller.getDisplay().syncExec(new Runnable() {public void run() {
                    _lineNumText.replaceTextRange(_syncOff, 0, _buf.toString());
                }});
            }
            
            _outLog.println("LineNumTextWrapper::insert(int,int,boolean):: EXIT");
        } finally {_outLog.resetCurrentLogLevel();}
    }
    
    public void delete(int dstLineNum, int dcnt) {delete(dstLineNum, dcnt, false);}

    public void delete(int dstLineNum, int dcnt, boolean fromEnd) {
        /* A client calls this method to delete line number(s) from the line number
         * editor. dstLineNum is the line number on which to start the deletion.
         * lineCnt is returned by getLineCount().
         * dcnt is the number of lines to delete (can be 1).
         * 
         * Lines start counting at 0, so the maximum value for dstLineNum==lineCnt - 1.
         */
        try {
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            _outLog.println("LineNumTextWrapper::delete:: ENTER");
            _outLog.println("LineNumTextWrapper::delete:: dstLineNum="+dstLineNum);
            _outLog.println("LineNumTextWrapper::delete::    dcnt="+dcnt);
            _outLog.println("LineNumTextWrapper::delete:: fromEnd="+fromEnd);
    
            int lineCnt = _lineNumText.getLineCount();
            
            if (dcnt < 1) {return;}
    
            long startTimeMs = 0;
            long endTimeMs = 0;
            if (Logger.getLogLevel() == 0) {startTimeMs = System.currentTimeMillis();}

            // Clamps the count to the lines that exist. With lineCnt=10, dstLineNum=8 and dcnt=5,
            // dcnt becomes 2.
            if (dstLineNum + dcnt > lineCnt) {dcnt = lineCnt - dstLineNum;}
            
            _controller.clearLineNumStyle();
            
            // Do actual deletion.
            int off = 0;
            int len = 0;
            if (fromEnd) {
                // This branch ignores dstLineNum and removes the dcnt lines just before the last
                // line, together with their delimiters. With lineCnt=5 and dcnt=2, lines 2 and 3
                // go, and old line 4 becomes line 2 with its undelimited text intact.
                off = _lineNumText.getOffsetAtLine(lineCnt-dcnt-1);
                len = _lineLen * dcnt;
            } else if (dstLineNum+dcnt == lineCnt) {
                off = _lineNumText.getOffsetAtLine(dstLineNum);
                // The range reaches the last line, which has no delimiter, so the delimiter before
                // the range is removed instead, when there is one.
                len = (_lineLen * dcnt) - _eol.length();
                if (dstLineNum > 0) {off -= _eol.length(); len += _eol.length();}
            } else {
                off = _lineNumText.getOffsetAtLine(dstLineNum);
                // Each deleted line takes its own delimiter with it.
                len = _lineLen * dcnt;
            }
            _lineNumText.replaceTextRange(off, len, "");
    
            if (Logger.getLogLevel() == 0) {
                endTimeMs = System.currentTimeMillis();
                _outLog.println("LineNumTextWrapper::delete:: time to complete = "+(endTimeMs - startTimeMs));
            }
            
            _outLog.println("LineNumTextWrapper::delete:: EXIT");
        } finally {_outLog.resetCurrentLogLevel();}
    }
    
    public void change(int lineNum, String str) {
        /* A client calls this method to change a line in the line number editor.
         * lineNum is 0 based, 0 is the first line in the line editor.  lineNum
         * must be < _lineNumText.getLineCount();
         * str is the new line (all chars except the end of line delimiter).
         * Only the first _lineLen - _eol.length() chars of str are used; the
         * existing end of line delimiter is kept.
         */
        try {
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            _outLog.println("LineNumTextWrapper::change(int,String):: ENTER");
            _outLog.println("LineNumTextWrapper::change(int,String):: lineNum="+lineNum);
            
            int lcnt = _lineNumText.getLineCount();
            // Range errors are raised as LocalException so the catch below reports them in a
            // dialog instead of propagating.
            if (lineNum  < 0) {
                throw new LocalException("LineNumTextWrapper::change(int, String):: lineNum < 0");
            }
            if (lineNum > lcnt - 1) {
                throw new LocalException("LineNumTextWrapper::change(int, String):: lineNum="+lineNum+"  _lineNumText.getLineCount()="+lcnt);
            }
    
            long startTimeMs = 0;
            long endTimeMs = 0;
            if (Logger.getLogLevel() == 0) {startTimeMs = System.currentTimeMillis();}
            
            int off = 0;
            int len = 0;

            off = _lineNumText.getOffsetAtLine(lineNum);
            // Overwrites only the first llen chars and leaves the delimiter in place. str must be
            // at least llen long; a shorter one makes substring throw, which this catch does not
            // handle.
            _lineNumText.replaceTextRange(off, _lineLen - _eol.length(), str.substring(0,_lineLen - _eol.length()));     
    
            if (Logger.getLogLevel() == 0) {
                endTimeMs = System.currentTimeMillis();
                _outLog.println("LineNumTextWrapper::change(int,String):: time to complete = "+(endTimeMs - startTimeMs));
            }
        } catch (LocalException ex) {
            _outLog.println(ex.getMessage());
            // A fresh Throwable supplies the current call stack for the dialog text.
            Throwable throwable = new Throwable("");
            String stackTraceStr = StackTrace.toString(throwable.getStackTrace());
            SysErrDialog eDialog = new SysErrDialog(_controller.getShell());
            String msg = ex.getMessage() + System.lineSeparator()+System.lineSeparator()+"Stack Trace:: "+System.lineSeparator()+stackTraceStr;
            eDialog.open(msg, true, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
        } finally {
            // This runs even after a failure, so str is re-sliced here too.
            _outLog.println("LineNumTextWrapper::change(int,String):: str="+str.substring(0, _lineLen - _eol.length()));
            _outLog.println("LineNumTextWrapper::change(int,String):: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }

    public void change(int lineNum, ArrayList<String> lines) {
        /*
         * A client calls this method to change a line(s). 
         * lineNum is 0 based, 0 is the first line in the line editor.  lineNum
         * must be < _lineNumText.getLineCount();
         * 
         * it is list of strings.  Each string is sans the end of line delimiter.
         * 
         * The end of line delimiter is added by this routine, it is _eol.
         * 
         * The caller is expected to call clearLineNumStyle() before calling this method (we do not need to do it here).
         */
        try {
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            _outLog.println("LineNumTextWrapper::change:: ENTER");
            _outLog.println("LineNumTextWrapper::change:: lineNum="+lineNum);
            _outLog.println("LineNumTextWrapper::change:: lines.size()="+lines.size());
            
            // An empty list changes nothing.
            if (lines.size() < 1) {return;}
    
            long startTimeMs = 0;
            long endTimeMs = 0;
            if (Logger.getLogLevel() == 0) {startTimeMs = System.currentTimeMillis();}
            
            int lcnt = _lineNumText.getLineCount();
            if (lineNum  < 0) {
                throw new LocalException("LineNumTextWrapper::change(int, ArrayList<String>):: lineNum < 0");
            }
            if (lineNum > lcnt - 1) {
                throw new LocalException("LineNumTextWrapper::change(int, ArrayList<String>):: lineNum="+lineNum+"  _lineNumText.getLineCount()="+lcnt);
            }
            
            int llen = _lineLen;
            int cnt = lines.size();

            // Only change lines that exist.
            while (lineNum + cnt > lcnt) {
                --cnt;
            }

            // bufLen only sizes the builder. The replaced length comes from buf.length().
            int bufLen = llen * cnt;
            // The last line of the editor has no end of line delimiter.
            if (lineNum+cnt == lcnt) {--bufLen;}
    
            StringBuilder buf = new StringBuilder(bufLen);
            int lim = cnt - 1;
            int ii = 0;
            for (ii = 0; ii < lim; ++ii) {buf.append(lines.get(ii));buf.append(_eol);}
            buf.append(lines.get(ii));
            // A trailing _eol is added only when more lines follow, matching the undelimited last
            // line.
            if (lineNum+cnt < lcnt) {buf.append(_eol);}
    
            long startTimeMs0 = 0;
            if (Logger.getLogLevel() == 0) {startTimeMs0 = System.currentTimeMillis();}

            int off = _lineNumText.getOffsetAtLine(lineNum);
            _outLog.println("LineNumTextWrapper::change(int, ArrayList<String>):: bufLen="+bufLen+"  and buf.length()="+buf.length());
            // Replaces buf.length() chars of old text. This matches the old span only when every
            // new string is exactly llen chars, the same width as the lines it replaces.
            _lineNumText.replaceTextRange(off, buf.length(), buf.toString());
            
            if (Logger.getLogLevel() == 0) {
                endTimeMs = System.currentTimeMillis();
                _outLog.println("LineNumTextWrapper::change(int, ArrayList<String>):: time to replaceTextRange = "+(endTimeMs-startTimeMs0));
                _outLog.println("LineNumTextWrapper::change(int, ArrayList<String>):: time to complete = "+(endTimeMs-startTimeMs));
            }
        } catch (LocalException ex) {
            _outLog.println(ex.getMessage());
            Throwable throwable = new Throwable("");
            String stackTraceStr = StackTrace.toString(throwable.getStackTrace());
            SysErrDialog eDialog = new SysErrDialog(_controller.getShell());
            String msg = ex.getMessage() + System.lineSeparator()+System.lineSeparator()+"Stack Trace:: "+System.lineSeparator()+stackTraceStr;
            eDialog.open(msg, true, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
        } finally {
            _outLog.println("LineNumTextWrapper::change:: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }
}
