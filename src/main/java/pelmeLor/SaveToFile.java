/*
 * Writes the text of a PelmeLor editor window to a chosen file in the application charset, after
 * optionally confirming an overwrite and settling whether the last record ends with a line
 * delimiter. The constructor caches the window's context, shell and loggers. save reads the line
 * count, and then the line text in blocks of up to 64 lines, through jobs run on the display
 * thread. Line boundaries come from the window's lineInfo list and the delimiter from its file
 * type. Callers read getSuccess and getOverWrite after save returns to learn whether the write
 * failed or was declined.
 */
package pelmeLor;

import dialogues.YesNoDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the editor contents of one PelmeLor window to a file. The widget is only read through
 * syncExec on the display thread, and the file is written on the calling thread.
 */
public class SaveToFile {

  private static final String _classStr = "SaveToFile";
  private PelmeLor _obj;
  private AppContext _appContext;
  private Shell _shell;
  /**
   * Reset to true at the start of each save and set false when the widget is disposed or the file
   * cannot be written; a declined overwrite leaves it true.
   */
  private boolean _success;
  /**
   * False only when the user answers No to the overwrite prompt, in which case save writes
   * nothing.
   */
  private boolean _overWrite;
  private Logger _outLog;
  private Logger _errLog;
  /**
   * Filled by GetLineCntJob on the display thread; syncExec returns only after the job ends, so
   * save can read it right afterwards.
   */
  private int _lineCount;

  /**
   * Everything is read from the window at construction, so one instance stays tied to that
   * window's shell, display and logs.
   */
  public SaveToFile( PelmeLor ss ) {
    _obj = ss;
    _appContext = _obj.getAppContext();
    _shell = _obj.getPrivateShell();
    _success = true;

    _outLog = _obj.getOutLog();
    _errLog = _obj.getErrLog();
  }

  public boolean getSuccess() {
     return _success;
  }
  public boolean getOverWrite() {
     return _overWrite;
  }

  // Related to the Save File option.
  // Writes the edited lines to the selected file, optionally asking before overwriting an existing file
  // and deciding whether a line delimiter follows the last record.
  public void save( String selectedFile, boolean checkExistance, boolean setFullPath ) {

     String prefixStr = _classStr + "::save:: ";
     _outLog.println( prefixStr + "setFullPath==" + setFullPath );

     // Stays false unless a branch below sets it; it decides only whether the last written line
     // gets a delimiter.
     boolean appendEOL = false; // default

     _success = true; // default
     _overWrite = true; // default; assume we are overwriting the chosen file name.

     if( checkExistance ) {
        // See if we already have this selected file.
        File file = new File( selectedFile );
        // The prompt appears only when checkExistance is set and the path already exists;
        // otherwise _overWrite keeps its default of true.
        if( file.exists() ) {
           String msg = "Do you want to overwrite the following file: "
              + _obj.getLineSeparator() + _obj.getLineSeparator() + "\"" + selectedFile + "\"";
           String title = "Overwrite File?";
           YesNoDialog ynDialog = new YesNoDialog( _obj.getPrivateDisplay(), _shell, title, msg );
           ynDialog.open();
           _overWrite = ynDialog.getHitYes();
        }
     }

     final StyledText editText = _obj.getStyledText();
     final SpfStyledText spfText = _obj.getTextObject();

     // Widgets may be touched only on the display thread, so the line count is read in a job run
     // there; a disposed widget is reported through the job's failed flag rather than by an
     // exception.
     class GetLineCntJob extends RunnableWithResult {
        public void run() {
           if( editText.isDisposed() ) {
              String msg = "GetLineCntJob::run:: editText.isDisposed == true; save failed; exit";
              setFailed( true );
              setMessage( msg );
              return;
           }
           _lineCount = editText.getLineCount();
        }
     }
     GetLineCntJob getLineCntJob = new GetLineCntJob();
     _obj.getPrivateDisplay().syncExec( getLineCntJob );
     // On failure nothing is opened or written: the error is logged, shown in a popup, and the
     // method returns with _success false.
     if( getLineCntJob.getFailed() ) {
        String msg = _classStr + "::save:: " + getLineCntJob.getMessage() ;
        _errLog.println( msg );
        new WarningPopup( _obj.getPrivateDisplay(), _shell, msg );
        _success = false;
        return;
     }

     _outLog.println( prefixStr + "_obj.getIsNewFile()=" + _obj.getIsNewFile() );
     _outLog.println( prefixStr + "_obj.getFoundEolAtEof()=" + _obj.getFoundEolAtEof() );
     _outLog.println( prefixStr + "_lineCount=" + _lineCount );
     _outLog.println( prefixStr + "appendEOL=" + appendEOL );

     // An existing file that already ended with a delimiter gets one appended again; if it did
     // not, the user is asked, but only when the widget holds more than two lines. A new file gets
     // a final delimiter only when the window's add-EOL setting is on.
     if( !_obj.getIsNewFile() ) {

        if( !_obj.getFoundEolAtEof() ) {
           // If we loaded the file and there was no EOL after the last record,
           // ask the user if we should insert an EOL after the last record.
             if( _lineCount > 2 ) {
               String msg = "No end of line delimiter was found after the last record."
                  + "Do you want to add one?";
               String title = "Add Line Delimeter?";
               YesNoDialog ynDialog = new YesNoDialog( _obj.getPrivateDisplay(), _shell, title, msg );
               ynDialog.open();
               appendEOL = ynDialog.getHitYes();
            }
         } else {
            appendEOL = true;
         }
     }
     else if( _obj.getIsNewFile() && _obj.getAddEolAtEof() ) {
        _outLog.println( prefixStr + "5" );
        appendEOL = true;
     }

     _outLog.println( prefixStr + "appendEOL=" + appendEOL );

     // The line count and the EOL prompt happen even when the overwrite is declined; only the
     // write itself is skipped then.
     if( _overWrite ) {

        // Save the file.

        if( setFullPath ) {
           // Associate this window with the file name being saved.
           _obj.setFullPath( selectedFile );
           // setFileInfo touches the window, so it runs on the display thread and is skipped if
           // the window has been disposed.
           _obj.getPrivateDisplay().syncExec( new Runnable() {
              public void run() {
                 if( _obj.isDisposed() )
                    return;
                 _outLog.println( prefixStr + "call _obj.setFileInfo(selectedFile)" );
                 _obj.setFileInfo( selectedFile );
              }
           } );
        }

        String charset = _appContext.getCharset();

        // Opening the FileOutputStream truncates an existing file even when no lines follow. An
        // unknown charset raises UnsupportedEncodingException, which the IOException handler
        // catches. try-with-resources closes and flushes the writer on every exit, including a
        // break after a failed job.
        try (FileOutputStream fos =
                 new FileOutputStream( selectedFile );
             OutputStreamWriter osw =
               new OutputStreamWriter( fos, charset ); BufferedWriter bw = new BufferedWriter( osw ) ) {

           // With a widget line count of two, no lines are written and the file is left empty.
           if( _lineCount == 2 ) {
              // Input file was null, or had no records in the section.
              ; // Do nothing; we are done.
           }

           else {
              // Writing walks the lineInfo list, not the widget count: index 0 is skipped because
              // ii starts at 1, and the final index numOfLines - 1 is never written.
              int numOfLines = spfText.lineInfo.size();
              int offset = 0;
              int ii = 1;
              int len = 0;
              String buf = null;
              String delim = null;

              // Values -1 to 2 choose the delimiter, with -1 using the window's own line
              // separator.
              int fileType = _obj.getFileType();
              _outLog.println( "Save:: fileType=" + fileType );
              if( fileType == -1 ) {
                 delim = _obj.getLineSeparator();
              }
              else if( fileType == 0 ) {
                 delim = new String( "\n" );
              }
              else if( fileType == 1 ) {
                 delim = new String( "\r\n" );
              }
              else if( fileType == 2 ) {
                 delim = new String( "\r" );
              }

              int lim = numOfLines - 2; // last line to write; it gets a delimiter only if appendEOL is set

              while( true ) {
                 class GetDataJob extends RunnableWithResult {
                    /**
                     * Batching 64 lines per syncExec limits how often the writing thread waits on
                     * the display thread.
                     */
                    public static final int blockCnt = 64; // number of records to get per synchronous call
                    public ArrayList<String> lineList;
                    private int _startOff; // 0-relative offset into line info list
                    private int _lim; // next line not to be processed

                    public GetDataJob( int startOff, int lim ) {
                       _startOff = startOff;
                       _lim = lim;
                    }
                    public void run() {
                       if( editText.isDisposed() ) {
                          String msg = "GetDataJob::run:: editText.isDisposed == true; save failed; exit";
                          setFailed( true );
                          setMessage( msg );
                          return;
                       }
                       lineList = new ArrayList<String>( blockCnt );
                       String buf = null;
                       int len = 0;
                       int ii = _startOff;
                       // Stops at blockCnt lines or at _lim, whichever comes first, so a block
                       // never reaches the last line.
                       for( int cnt = 0; cnt < blockCnt && ii < _lim; cnt++, ii++ ) {
                          int offset = editText.getOffsetAtLine( ii );
                          // The length comes from lineInfo and excludes the delimiter, so
                          // getTextRange returns only the record text; the delimiter written is
                          // the one chosen by fileType, not one copied from the widget.
                          len = spfText.lineInfo.get( ii ).length;
                          buf = editText.getTextRange( offset, len );
                         lineList.add( buf );
                       }
                    }
                 }

                 // The last line is handled alone because whether it gets a delimiter depends on
                 // appendEOL.
                 if( ii >= lim ) {
                    // last line
                    len = spfText.lineInfo.get( lim ).length; // line length, excluding line delimiter(s)
                    if( len > 0 ) {

                       // A job from lim to lim + 1 fetches exactly one line.
                       GetDataJob getDataJob = new GetDataJob( lim, lim + 1 );
                       _obj.getPrivateDisplay().syncExec( getDataJob );
                       if( getDataJob.getFailed() ) {
                          String msg = _classStr + "::save:: " + getDataJob.getMessage();
                          _errLog.println( msg );
                          new WarningPopup( _obj.getPrivateDisplay(), _shell, msg );
                          _success = false;
                          break;
                       }
                       buf = getDataJob.lineList.get( 0 );
                       bw.write( buf, 0, buf.length() );
                       if( appendEOL ) {
                          bw.write( delim, 0, delim.length() );
                       }

                    } else {
                       // An empty last line still writes one delimiter, even when appendEOL is
                       // false.
                       bw.write( delim, 0, delim.length() );
                    }
                    // Records that the saved file now ends with a delimiter, so the next save of
                    // this window appends one without asking.
                    if( appendEOL ) {
                        _obj.setFoundEolAtEof( true );
                    }
                    break;
                 }

                 // Request SWT Main Thread to execute GetDataJob
                 GetDataJob getDataJob = new GetDataJob( ii, lim );
                 _obj.getPrivateDisplay().syncExec( getDataJob );
                 if( getDataJob.getFailed() ) {
                    String msg = _classStr + "::save:: " + getDataJob.getMessage();
                    _errLog.println( msg );
                    new WarningPopup( _obj.getPrivateDisplay(), _shell, msg );
                    _success = false;
                    break;
                 }
                 for( String elem : getDataJob.lineList ) {
                   buf = elem;
                   bw.write( buf, 0, buf.length() );
                   bw.write( delim, 0, delim.length() );
                }
                // A successful job started with ii below lim always returns at least one line;
                // stepping ii by one otherwise still keeps the loop advancing.
                if( getDataJob.lineList.size() > 0 ) {
                   ii += getDataJob.lineList.size();
                } else {
                   ii++;
                }
             }

        } // more than two lines

     } catch( FileNotFoundException ex ) {
        // FileNotFoundException is a subclass of IOException, so it is caught first to get its own
        // message; both handlers log, show a popup and set _success false.
        _errLog.println( _classStr + "::FileNotFoundException: " + selectedFile + ": " + ex.getMessage() );
        new WarningPopup( _obj.getPrivateDisplay(), _shell,
           "A problem occurred while saving the file:" + System.lineSeparator()
           + selectedFile + System.lineSeparator() + System.lineSeparator() + "FileNotFoundException caught: "
           + System.lineSeparator() + ex.getMessage() );
        _success = false;
     } catch( IOException ex ) {
        _errLog.println( _classStr + "::IOException: " + selectedFile + ": " + ex.getMessage() );
        new WarningPopup( _obj.getPrivateDisplay(), _shell,
           "A problem occurred while saving the file:" + System.lineSeparator()
           + selectedFile + System.lineSeparator() + System.lineSeparator() + "IOException caught: "
           + System.lineSeparator() + ex.getMessage() );
        _success = false;
     }

   }
  }

}
