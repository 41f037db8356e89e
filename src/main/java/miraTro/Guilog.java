/*
 * Prints messages with a time prefix to System.out and System.err, and trims the log file named by
 * Install.getLogFile() so it does not grow without bound. Once initialized, out_println and
 * err_println count messages in _msg_count. When out_println sees the count pass 125% of
 * Install.LogFileSizeLimit and the marker file named by Install.eclipseMessagesOn is missing from
 * the working directory, it calls removeLogRecords. That method rotates the file, writes back its
 * header and newer records, and stores the new count. An I/O failure during a trim sets _error,
 * after which every print, flush and trim returns without effect until setError(false).
 */
package miraTro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.widgets.Display;

import run.GuilogViewer;
import run.Install;

public class Guilog
{
    	/**
    	 * Gates out_println only; err_println prints regardless of it.
    	 */
    	public static volatile boolean print = false;
	/**
	 * Messages counted since the last trim; removeLogRecords reads and replaces it through
	 * getMsg_count and setMsg_count.
	 */
	private static volatile int _msg_count = 0;
	private static volatile int debug_count = 0;
        private static volatile boolean removing = false;
	private static volatile int removeCount = 0;
        private static volatile boolean _isBusy = false;
        private static volatile boolean _error = false;
        /**
         * Collects the text of each failure in removeLogRecords; it is reset at the start of each
         * trim.
         */
        private static String _errorMsg= "";
        /**
         * Until this is set, messages are printed with the time prefix but neither counted nor
         * able to start a trim.
         */
        private static boolean _initialized = false;
        
    public static void setInitialized(boolean val) {
        _initialized = val;
    }
    public static boolean getInitialized() {
        return _initialized;
    }
        
    public static synchronized void out_println(Object msg)
    {
        if (_error) return;
        if(print)
	{
            if(getInitialized()){
                // With a limit of 1000 the threshold is 1000 + 250 = 1250, so the trim starts when
                // a message arrives with the count at 1251; integer division drops any remainder
                // of limit/4.
                if(_msg_count > Install.LogFileSizeLimit + (Install.LogFileSizeLimit/4))
                {
                        File _eclipse_on = new File(System.getProperty("user.dir")+
                        File.separator+Install.eclipseMessagesOn);
                        if(! _eclipse_on.exists()) // no eclipse-messages marker file: reduce the log file.
                        {
                                removing = true;
                                Guilog.removeLogRecords(Install.getLogFile(), Install.LogFileSizeLimit, false);
                        }
                        else
                        {
                                // With the marker present the count restarts instead, so the file
                                // keeps growing and the check fires again after about another 1.25
                                // times the limit.
                                _msg_count = 0;
                        }
                }

                // The prefix is the time as HH:mm:ss in the US/Central zone plus two spaces, e.g.
                // "14:05:09  text".
                long time_inmilliseconds = System.currentTimeMillis();
                java.text.SimpleDateFormat sdf = 
                new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
                java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("US/Central"));
                calendar.setTimeInMillis(time_inmilliseconds);
                sdf.setTimeZone(calendar.getTimeZone());
                // Counted after any trim, so this message is part of the new count.
                _msg_count++;
                System.out.println(sdf.format(calendar.getTime())+"  "+ msg);
                removing = false;
            } else {
                long time_inmilliseconds = System.currentTimeMillis();
                java.text.SimpleDateFormat sdf = 
                new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
                java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("US/Central"));
                calendar.setTimeInMillis(time_inmilliseconds);
                sdf.setTimeZone(calendar.getTimeZone());
                System.out.println(sdf.format(calendar.getTime())+"  "+ msg);
            }
        }
    }
    
    public static synchronized void out_flush() {
        if (_error) return;
        System.out.flush();
    }

    public static synchronized void err_println(Object msg)
    {
        if (_error) return;
        if(getInitialized()){
            long time_inmilliseconds = System.currentTimeMillis();
            java.text.SimpleDateFormat sdf = 
            new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
            java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("US/Central"));
            calendar.setTimeInMillis(time_inmilliseconds);
            sdf.setTimeZone(calendar.getTimeZone());
            // err_println adds to the count but never starts a trim itself; the next out_println
            // does.
            _msg_count++;
            System.err.println(sdf.format(calendar.getTime())+"  "+ msg);
        } else {
            long time_inmilliseconds = System.currentTimeMillis();
            java.text.SimpleDateFormat sdf = 
            new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
            java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("US/Central"));
            calendar.setTimeInMillis(time_inmilliseconds);
            sdf.setTimeZone(calendar.getTimeZone());
            System.err.println(sdf.format(calendar.getTime())+"  "+ msg);
        }
    }
    
    public static synchronized void err_flush() {
        if (_error) return;
        System.err.flush();
    }

    /**
     * Moves the log to a sibling whose name ends in "~" and points System.out and System.err at a
     * fresh file on the original path. It copies back the lines up to and including the first one
     * starting with %end-environment, then the trim or clear marker. It then drops a quarter of
     * Install.LogFileSizeLimit further lines and copies the rest. Failures are caught here and
     * recorded in _error and _errorMsg, never thrown to the caller.
     */
    public static synchronized void removeLogRecords(String i_logfile, int msg_limit, boolean clear_log)
    {
        boolean loopend;
        // This local shadows the static field; it becomes the new count written back by
        // setMsg_count at the end.
        int _msg_count = getMsg_count();
		String ln = "";
		int remove_count = 0, total_read = 0;
		if(_error) return;
		String logfile = i_logfile;
		FileSystem fileSys = FileSystems.getDefault();
		File tempLog = new File(logfile + "~");
		File newLog = new File(logfile);
		Path newLogPath = fileSys.getPath(logfile);
		Path tempLogPath =  fileSys.getPath(logfile + "~");
		BufferedReader br = null;
		_errorMsg = "";
		try
		{
			long time_inmilliseconds = System.currentTimeMillis();
			java.text.SimpleDateFormat sdf = 
			new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
			java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("US/Central"));
			calendar.setTimeInMillis(time_inmilliseconds);
			sdf.setTimeZone(calendar.getTimeZone());
			// The viewer's print stream, if any, is flushed and closed along with System.out
			// before the move, so buffered lines reach the file before it is renamed.
			GuilogViewer log_viewer_inst = new GuilogViewer(Display.getCurrent(), null, null, null,null);
			if(log_viewer_inst.get_logPrStream() != null) {
				log_viewer_inst.get_logPrStream().flush();
				log_viewer_inst.get_logPrStream().close();
			}
			System.out.flush();
			System.out.close();
			// With a limit of 1000, 250 lines after the header are dropped; clear_log later raises
			// this so the whole rest is dropped.
			remove_count = Install.LogFileSizeLimit / 4;
			_msg_count = 0;
			String emsg = "Guilog::RemoveLogRecords:: failed to rename file:"+System.lineSeparator()+
				"Guilog::RemoveLogRecords:: fromFile: " + newLogPath +System.lineSeparator()+
				"Guilog::RemoveLogRecords::   toFile: "+ tempLogPath +System.lineSeparator()+
				System.lineSeparator();
			try{
				// REPLACE_EXISTING overwrites any existing "~" file, such as one kept after an
				// earlier failure.
				Files.move(newLogPath, tempLogPath,StandardCopyOption.REPLACE_EXISTING);
			} catch(AtomicMoveNotSupportedException ex) {
				// Each move failure is rethrown as an IOException carrying both paths, so it ends
				// in the outer handler.
				emsg += "Files.move() AtomicMoveNotSupportedException; msg=" + ex.getMessage();
				throw new IOException(emsg, ex);
			} catch(DirectoryNotEmptyException ex) {
				 emsg += "Files.move() DirectoryNotEmptyException; msg= "+ex.getMessage();
				 throw new IOException(emsg, ex);
			} catch(FileAlreadyExistsException ex) {
				 emsg += "Files.move() FileAlreadyExistsException; msg="+ex.getMessage();
				 throw new IOException(emsg, ex);
			} catch(IOException ex) {
				 emsg += "Files.move() IOException; msg="+ex.getMessage();
				 throw new IOException(emsg, ex);
			}
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(tempLog)));
			} catch(IOException ex) {
				String emsg1 = "Guilog::RemoveLogRecords:: cannot open file: "+tempLog;
				throw new IOException(emsg1, ex);
			}
			try {
				// A new PrintStream on the path creates or truncates the file; both standard
				// streams then write into it, so the copy loops below and later log calls fill the
				// rewritten file.
				log_viewer_inst.set_logPrStream(new PrintStream(newLog.toString()));
				System.setOut(log_viewer_inst.get_logPrStream());
				System.setErr(log_viewer_inst.get_logPrStream());
			}
			catch (FileNotFoundException ex)
			{
				String emsg1 = "Guilog::removeLogRecords:: could not create new PrintStream using file: " +
				newLog +"; msg=" + ex .getMessage();
				throw new IOException(emsg1, ex);
			}
			ln = "";
			removeCount++;
			// For example "<log trimmed at 14:05:09 Log Limit is 1000 Remove Count=3>", where
			// removeCount counts the trims made since the class was loaded.
			String trim_msg = "<log trimmed at "+sdf.format(calendar.getTime()) +" Log Limit is "+
			Install.LogFileSizeLimit +" Remove Count="+removeCount+">";
			if(clear_log) {
				trim_msg = "<log cleared at "+sdf.format(calendar.getTime()) +" Log Limit is "+
				Install.LogFileSizeLimit + " Remove Count="+removeCount+">";
			}
			String lnx;
			loopend = false;
			total_read = 0;
			// A line is tested only if it is at least 16 characters long and contains a "%", and
			// then its first 16 characters must equal %end-environment; that line is copied, the
			// marker follows, and the scan stops.
			while (!loopend && ((ln = br.readLine()) != null))
			{
				if(loopend == true) break;
				System.out.println(ln);
				total_read++;
				if(ln.length() >= 16)
				{
					lnx = ln.replace("%", "");
					if (ln.length() != lnx.length())
					{
						ln = ln.substring(0,16);
						if(ln.equals("%end-environment"))
						{
							_msg_count++;
							System.out.println(trim_msg);
							loopend = true;
						}
					}
				}
			}
			if(ln == null)
			{
				// No %end-environment delimiter was found: start the new log over
				// with only the trim message, then skip about 25% of the lines below.
				try
				{
					// The first pass read to end of file, so the "~" copy must be reopened from
					// its start.
					br.close();
					br = null;
				} catch(IOException ex)
				{
					br = null;
					String emsg1 = "Guilog::removeLogRecords:: bypass 25% cannot close file: "+tempLog;
					throw new IOException(emsg1, ex);
				}
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(tempLog)));
				} catch(IOException ex) {
					String emsg1 = "Guilog::removeLogRecords:: bypass 25% cannot open file: "+tempLog;
					throw new IOException(emsg1, ex);
				}
				// Replacing the stream again truncates the header lines the first pass wrote.
				if(log_viewer_inst.get_logPrStream() != null) {
					log_viewer_inst.get_logPrStream().flush();
					log_viewer_inst.get_logPrStream().close();
				}
				System.out.flush();
				System.out.close();
				try {
					log_viewer_inst.set_logPrStream(new PrintStream(newLog.toString()));
					System.setOut(log_viewer_inst.get_logPrStream());
					System.setErr(log_viewer_inst.get_logPrStream());
				} catch (FileNotFoundException ex)
				{
					String emsg1 = "Guilog::removeLogRecords:: bypass 25% file not found: "+
					newLog;
					throw new IOException(emsg1, ex);
				}
				System.out.println(trim_msg);
			}
			// 999999999 skips, in effect, every remaining line, leaving only the header and
			// marker.
			if (clear_log == true) remove_count = 999999999;
			while (((ln = br.readLine()) != null) && --remove_count > 0)
			{
			}
			// With a 10-line header, 2000 lines after it and a limit of 1000, 1750 lines are kept
			// and the new count is 1751, including the marker.
			while (((ln = br.readLine()) != null))
			{
				System.out.println(ln);
				_msg_count++;
			}
		}
		catch (IOException ex)
		{
			String emsg = "Guilog::removeLogRecords:: IOException caught.";
			// From here, printing and trimming stay off until setError(false); getErrorMsg returns
			// the collected text.
			_error = true;
			_errorMsg = _errorMsg + emsg + System.lineSeparator()+ System.lineSeparator()+"msg="+ex.getMessage();
		}
		finally
		{
			try
			{
				// br is null if the file never opened or if the reopen after the first pass
				// failed.
				if(br != null) br.close();
			}
			catch (IOException ex)
			{
				String emsg = "Guilog::removeLogRecords::finally:: br.close() failed on file: "+tempLog;
				_error = true;
				_errorMsg = _errorMsg + System.lineSeparator() + System.lineSeparator() + emsg + System.lineSeparator() +
				System.lineSeparator() + "msg="+ex.getMessage();
			}
			finally
			{
				try
				{
					// The temp copy is deleted only when no failure occurred; otherwise it is kept
					// as the full copy of the log.
					if(!_error) Files.delete(tempLogPath);
				}
				catch (IOException ex)
				{
					String emsg = "Guilog::removeLogRecords::finally:: delete failed on file: "+tempLog;
					_error = true;
					_errorMsg = _errorMsg + System.lineSeparator() + System.lineSeparator() + emsg + System.lineSeparator() +
					System.lineSeparator() + "msg="+ex.getMessage();
				}
			}
	   }
       // Runs even when a failure was caught, storing whatever count had been reached by then.
       setMsg_count(_msg_count);
    }


    public static int getMsg_count(){
        return _msg_count;
    }
    public static void setMsg_count(int val){
        _msg_count = val;
    }
    public static boolean getError() {
        return _error;
    }
    /**
     * Passing false turns printing and trimming back on after a failed trim.
     */
    public static void setError(boolean val) {
        _error = val;
    }
    public static synchronized String getErrorMsg(){
        return _errorMsg;
    }
    public static synchronized void setErrorMsg(String val){
        _errorMsg = val;
    }

}
