/*
 * Opens a file into the editor: it checks that the file exists, pre-scans it for the longest
 * record, resets the editor to that width and reads the whole file into a buffer. It then feeds
 * that buffer into the StyledText through Display.syncExec calls, in blocks of 1000 lines. After
 * the text is in, line styles are applied in blocks of 100 lines, read and write flags are copied
 * from the line info into the attribute column, and the caret, focus and window title are set. The
 * inner Runnables share the outer _coff insertion offset, and each text insert advances it, so
 * inserts must run one after another in order. The controller's loading flag is raised before the
 * first insert and cleared with the last block, or at once for an empty file.
 */
package pelmeLor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;
import miraTro.PreScanData;
import miraTro.Shared;

import pelmeLor.editorProperties.EditorProperties;

// Loads a text file into the editor in blocks of lines and then applies the line styles in blocks.
public class OpenFile
{
    /**
     * Display used for every syncExec; the first constructor takes it from the shell.
     */
    private Display _display;
    private Shell _shell;
    private PelmeLor _obj;
    private AppContext _appContext;
    private StyledText _editText;
    private SpfStyledText _spfText;
    /**
     * Longest record length from the pre-scan, raised to at least the editor's configured record
     * length.
     */
    private int _maxRecLen;
    /**
     * Current line while reading the buffer; null once readLine reaches the end.
     */
    private String _buf;
    /**
     * Offset in the StyledText where the next block of text goes; set from the caret before the
     * first block and advanced by each block's length.
     */
    private int _coff;
    /**
     * Lines read so far; reused later as the running line number while styles are applied.
     */
    private int _lineCnt;
    /**
     * Lines in the current block, reset to 0 each time a block is sent.
     */
    private int _lcnt;
    /**
     * Running character count of the lines read, each counted with one line separator; compared
     * with _editorTextLen to spot the end of the text.
     */
    private int _cnt;
    /**
     * Length of the whole loaded text.
     */
    private int _editorTextLen;
    private Logger _outLog;

//////////////////////////////////////////////////////////////////////////////
//  JobReplaceText1
//////////////////////////////////////////////////////////////////////////////
    class JobReplaceText1 implements Runnable
    {
        String _buf;

        public JobReplaceText1( String buf )
        {
            _buf = buf;
        }

        @Override
		public void run()
        {
            // Runs on the UI thread; adding the block's length to _coff keeps the next block's
            // insert right after this one.
            _editText.replaceTextRange( _coff, 0, _buf );
            _coff += _buf.length();
        }
    }

//////////////////////////////////////////////////////////////////////////////
//  JobReplaceText2
//////////////////////////////////////////////////////////////////////////////
    class JobReplaceText2 implements Runnable
    {
        String _buf;

        public JobReplaceText2( String buf )
        {
            _buf = buf;
        }

        @Override
		public void run()
        {
            // Clears the loading flag before inserting, since this residual block is the last text
            // inserted.
            _outLog.println( "OpenFile::open:syncExec:: residual insert" );
            _obj.setLoadingFile( false );
            _editText.replaceTextRange( _coff, 0, _buf );
            _coff += _buf.length();
        }
    }

//////////////////////////////////////////////////////////////////////////////
//  JobReplaceStyles
//////////////////////////////////////////////////////////////////////////////
    class JobReplaceStyles implements Runnable
    {
        /**
         * Last line number of the block, counted from 1, and the number of lines in the block;
         * copied at construction because the outer counters keep changing.
         */
        int _lineCnt;
        int _lcnt;

        public JobReplaceStyles( int lineCnt, int lcnt )
        {
            this._lineCnt = lineCnt;
            this._lcnt = lcnt;
        }

        // Apply the styles to a block of _lcnt lines ending at line _lineCnt.
        @Override
		public void run()
        {
            _obj.setAllLineStyles( _lineCnt-_lcnt+1, _lcnt );
        }
    }

//////////////////////////////////////////////////////////////////////////////
//  constructor
//////////////////////////////////////////////////////////////////////////////
    public OpenFile( PelmeLor ss )
    {
        // Takes the shell and display from the controller; the other constructor receives them
        // directly.
        _obj = ss;
        _appContext = ss.getAppContext();
        _shell = _obj.getShell();
        _display = _shell.getDisplay();
        _spfText = _obj.getTextObject();
        _editText = _obj.getStyledText();
        _outLog = _obj.getOutLog();
    }

//////////////////////////////////////////////////////////////////////////////
//  constructor
//////////////////////////////////////////////////////////////////////////////
    public OpenFile( Display display, Shell shell, PelmeLor ss )
    {
        _shell = shell;
        _display = display;
        _obj = ss;
        _appContext = ss.getAppContext();
        _spfText = _obj.getTextObject();
        _editText = _obj.getStyledText();
        _outLog = _obj.getOutLog();
    }

//////////////////////////////////////////////////////////////////////////////
//  open
//////////////////////////////////////////////////////////////////////////////
    public void open( String selectedFile )
    throws FileNotFoundException, IOException, BadFileException
    {
        // Each widget step is wrapped in Display.syncExec, which runs it on the UI thread and
        // blocks this thread until it finishes, so the steps stay in order. FileNotFoundException
        // and IOException from the body are rethrown with an OpenFile prefix, and BadFileException
        // passes to the caller unchanged.
        _outLog.println( "OpenFile::open:: ENTER" );

        BufferedReader br = null;
        String _newline = _obj.getLineSeparator();

        try
        {
            File file = new File( selectedFile );

            if( file.exists()==false )
            {
                String msg = new StringBuilder().append("\"").append(selectedFile).append("\"").append(" does not exist.").toString();
                throw new FileNotFoundException(msg);
            }

            StringBuilder theText = new StringBuilder();
            // The editor is cleared and marked as not new before any file data is read.
            _obj.initializeEditor();
            _obj.setIsNewFile( false );
            // One-element array handed to loadFileFromDisk so that it can write a value back; here
            // the value is only logged.
            int[] max = new int[1];

            FilePathInfo fpi = _obj.getDirFromPath( selectedFile );
            _outLog.println( new StringBuilder().append("OpenFile:: fpi.dirPath=").append(fpi.dirPath).toString());
            _outLog.println( new StringBuilder().append("OpenFile:: fpi.fileName=").append(fpi.fileName).toString());
            _obj.setFullPath( selectedFile );
            _obj.setLastUsedDir( fpi.dirPath );
            // Final copy so the anonymous Runnable below can capture the path.
            final String _fullPath = selectedFile;

            // Record length limit passed to the pre-scan.
            int recLenLim = 2048;
            PreScanData preScanData = null;
            preScanData = Shared.preScanSourceFile( selectedFile, recLenLim );

            _outLog.println(
              new StringBuilder()
              .append("OpenFile::open::            max[0]=").append(max[0]).append(_newline)
              .append("                   lineInfo.size()=").append(_spfText.lineInfo.size())
              .toString());

            _maxRecLen = preScanData.maxRecLen;
            EditorProperties _editorProps = _obj.getEditorProps();

            // Example: a longest record of 60 with an editor recLen of 80 gives _maxRecLen 80,
            // while a longest record of 120 keeps 120.
            if( _maxRecLen < _editorProps.recLen )
                _maxRecLen = _editorProps.recLen;

            _outLog.println(
              new StringBuilder()
              .append("OpenFile::open::            _maxRecLen=").append(_maxRecLen)
              .toString());

            // The editor is reset to the final width before line info is set up and the file text
            // is loaded.
            _spfText.resetEditor( _maxRecLen );

            _obj.setLineInfoForOpen();

            max[0]=0;

            // Fills theText with the whole file before any of it is shown.
            _obj.loadFileFromDisk( _fullPath, theText, max, _maxRecLen );

            _outLog.println(
              new StringBuilder()
              .append("OpenFile::open::            max[0]=").append(max[0])
              .toString());
            _outLog.println(
              new StringBuilder()
              .append("OpenFile::open::   lineInfo.size()=").append(_spfText.lineInfo.size())
              .toString());

            // Sets the file info, rebuilds the UI and puts the caret at the data start, then
            // raises the loading flag before any text is inserted.
            _display.syncExec( new Runnable() {
                @Override
                public void run ()
                {
                    _obj.setFileInfo( _fullPath );
                    _obj.initUserInterface ();
                    _obj.setEditCaretOffset( _obj.getDataStartOffset() );
                    _outLog.println( new StringBuilder().append("OpenFile::open:: in syncExec to _obj.setLoadingFile(true)").toString() );
                    _obj.setLoadingFile( true );
                } });

            String editorText = theText.toString();
            _editorTextLen = editorText.length();

            // An empty text skips inserting and styling; the else branch only clears the loading
            // flag.
            if( editorText.length() > 0 )
            {
                _outLog.println( "OpenFile::open::  Setting the new text in the editor" );
                _display.syncExec( new Runnable() {
                    @Override
                    public void run()
                    {
                        // Inserts one separator just before the caret and keeps the old caret
                        // value as the insert offset, which now lies right after that separator.
                        // For example, caret 10 and a one-char separator put the separator at 9
                        // and the first block at 10.
                        _coff = _editText.getCaretOffset();
                        _editText.replaceTextRange( _coff-_newline.length(), 0, _newline );
                    } });

                // load the file into the editor

                StringReader sreader = new StringReader( editorText );
                // Rereads the loaded text line by line; readLine drops line terminators, so each
                // line is rejoined with the editor's separator.
                br = new BufferedReader (sreader);

                // Each block of up to 1000 lines becomes one syncExec insert.
                final int upperLim = 1000;  // upper limit on number of lines to load at one time
                StringBuilder sb = new StringBuilder();
                _cnt = 0;
                _lineCnt = 0;
                _lcnt = 0;
                _buf = null;
                long startTimeMs = System.currentTimeMillis();

                while ((_buf = br.readLine()) != null)
                {
                    _lineCnt++;
                    _lcnt++;
                    _cnt += (_buf.length() + _newline.length());

                    // Every line gets a separator except the one that brings _cnt up to the text
                    // length. Example: a text of length 6 made of two 2-char lines, each followed
                    // by a one-char separator, gives _cnt 3 for the first line, which is added
                    // with its separator, and 6 for the second, which is added without one, so no
                    // trailing separator is inserted.
                    if( _cnt < _editorTextLen )
                    {
                        sb.append( new StringBuilder().append(_buf).append(_newline).toString() );
                    }
                    else
                    {
                        _outLog.println( new StringBuilder().append("OpenFile::open::           _cnt: ").append(_cnt).toString());
                        _outLog.println( new StringBuilder().append("OpenFile::open:: _editorTextLen: ").append(_editorTextLen).toString());
                        _outLog.println( new StringBuilder().append("OpenFile::open:: _cnt >= _editorTextLen").toString());
                        if( _buf.length() > 0 && _buf.charAt( _buf.length()-1 ) == '\n' )
                        {
                            _outLog.println( new StringBuilder().append("OpenFile::open:: foun line feed at the end of buf").toString() );
                        }
                        sb.append( _buf );
                    }

                    // A full block is inserted at _coff on the UI thread; then the builder and the
                    // block counter start over.
                    if( _lcnt == upperLim )
                    {
                        JobReplaceText1 job1 = new JobReplaceText1( sb.toString() );
                        _display.syncExec( job1 );

                        // When this block reached the text length the builder is left empty, so
                        // the residual insert below does not run, and the loading flag is cleared
                        // here instead.
                        if( _cnt >= _editorTextLen )
                        {
                            Runnable job = new Runnable()
                            {
                                @Override
								public void run ()
                                {
                                    _outLog.println( new StringBuilder().append("OpenFile::open::syncExec:: final insert so set _obj.setLoadingFile(false)").toString() );
                                    _obj.setLoadingFile( false );
                                }
                            };

                            _display.syncExec( job );
                        }

                        sb = null;
                        sb = new StringBuilder();
                        _lcnt = 0;

                    } // if( _lcnt == upperLim )

                }   // while ((_buf = br.readLine()) != null)

                // Lines left over after the last full block; JobReplaceText2 inserts them and
                // clears the loading flag.
                if( sb.length() > 0 )
                {
                    JobReplaceText2 job = new JobReplaceText2( sb.toString() );
                    _display.syncExec( job );
                    sb = null;
                    sb = new StringBuilder();
                }

                long endTimeMs = System.currentTimeMillis();
                _outLog.println( new StringBuilder().append("OpenFile::open:: completed inserting text:: upperLim=1000")
                .append("    time to complete=").append( endTimeMs - startTimeMs ).toString());

                final int lim = _lineCnt;

                _lcnt = 0;
                _lineCnt = 0;
                int upperLim2 = 100;

                for( int kk = 0; kk < lim; kk++ )
                {
                    _lcnt++;
                    _lineCnt++;

                    if( _lcnt == upperLim2 )
                    {
                        JobReplaceStyles job = new JobReplaceStyles( _lineCnt, _lcnt );
                        _display.syncExec( job );
                        _lcnt = 0;
                    }
                }

                // Sends the last partial block when the line count is not a multiple of 100.
                if( _lcnt > 0 )
                {
                    JobReplaceStyles job = new JobReplaceStyles( _lineCnt, _lcnt );
                    _display.syncExec( job );
                    _lcnt = 0;
                }

            }   // if( editorText.length() > 0 )
            else
            {
                _display.syncExec( new Runnable() {
                    @Override
                    public void run()
                    {
                        _obj.setLoadingFile( false );
                    } });
            }

            // Copies each line's read and write flags into the attribute item with the same index,
            // skipping the first and last items, and refreshes that line.
            _display.syncExec( new Runnable() {
            @Override
            public void run()
            {
                ArrayList<AttribItem> attribItems = _obj.getLineAttribComp().getAttribItems();

                _outLog.println( new StringBuilder().append("OpenFile::open:: attribItems.size()=").append(attribItems.size()).toString() );

                for( int kk=1; kk < attribItems.size()-1; kk++ )
                {
                    // Indexes lineInfo with the attribute item index, so lineInfo must hold at
                    // least as many entries as there are items, less one.
                    LineData ldata = _spfText.lineInfo.get(kk);
                    AttribItem item = attribItems.get(kk);

                    item.setRead(ldata.getRead());
                    item.setWrite(ldata.getWrite());

                    _obj.getLineAttribComp().setLine( kk );
                }
            }});

            _display.syncExec( new Runnable() {
                @Override
                public void run()
                {
                    _obj.getLineAttribComp().redraw();
                    _editText.setFocus();

                    if( theText.length() > 0 )
                        _obj.setEditCaretOffset( _editText.getOffsetAtLine(1) );
                    else
                        _obj.setEditCaretOffset( _editText.getOffsetAtLine(0) );

                    // The column cursor is reset only when columns are visible.
                    if( _obj.getVisibleCols() == true )
                    {
                        _outLog.println( new StringBuilder().append("OpenFile:: calling setColumnsCursorOffset(0)").toString() );
                        _obj.setColumnsCursorOffset( 0 );
                    }

                    // The window title is set to the file name part returned by getDirFromPath.
                    _obj.getShell().setText( fpi.fileName );
                }
            });
        }   // try
        catch( FileNotFoundException  ex )
        {
            // Rethrown with an OpenFile prefix, which then shows in the caller's warning popup.
            throw new FileNotFoundException( new StringBuilder().append("OpenFile:: ").append(ex.getMessage()).toString());
        }
        catch( IOException  ex )
        {
            throw new IOException( new StringBuilder().append("OpenFile:: ").append(ex.getMessage()).toString());
        }
        finally
        {
            try
            {
                // br is only created for a non-empty text, so it may still be null here.
                if( br!= null )
                    br.close();
            }
            catch( IOException ex )
            {
                // A close failure is reported as a new IOException with its own prefix.
                throw new IOException( new StringBuilder().append("OpenFile:: br.close() failed:: ").append(ex.getMessage()).toString());
            }
        }

        _outLog.println( "OpenFile::open:: EXIT" );

    } // open
}
