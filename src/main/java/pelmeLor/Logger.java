package pelmeLor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;

/**
 * The Logger class provides a simple interface for logging messages to a
 * logfile where messages are flushed out immediately and there can be
 * multiple Logger instances. Messages are written only if the instance's
 * current log level is at or above the global log level. There is only one
 * logfile, shared by all Logger instances.
 * 
 * Important Usage Note!!! Logger must be initialized by calling
 * Logger.init() or Logger.initStaticMembers() before instantiating any
 * Logger objects otherwise an exception is thrown.
 * 
 * Each write is synchronized on a shared lock object so the messages are
 * written to the logfile in the order they are received.
 * 
 * This class also manages ONE logfile using the lockObj and msgCount
 * synchronization variables. 
 *
 */
public class Logger
{
	/**
	 * DISABLE_LOGGING and the level bounds are not used by the code in this class; the level
	 * checks compare raw ints.
	 */
	public static final int DISABLE_LOGGING = -1;
	public static final int MIN_LOG_LEVEL = 0;
	public static final int MAX_LOG_LEVEL = 5;
	
	private static volatile int _logLevel;
	private static volatile boolean _doit; 
    private static PrintWriter _pw = null;
    private static File _file = null;
    private static volatile int _indentLevel;
    private static volatile int _indentSize;
    private static String _indent;
    /**
     * Lines written to the file since it was opened or last trimmed. It is compared with
     * Install.LogFileSizeLimit in printLine.
     */
    private static volatile int _msgCount;
    // Using 24 hour time
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private static  GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
    private static boolean _isBusy;	
    private static volatile boolean _trimLog;
    private static volatile int _trimCnt;
    private static volatile boolean _error;
    private static String _errorMsg;
    /**
     * Null until initStaticMembers runs. init() and the constructors treat a null lock object as
     * "not initialized".
     */
    private static Integer _lockObj = null;
    /**
     * removeCount counts trims that reached the trim notice. removeLogCount counts calls that got
     * past the trim flag.
     */
    private static int removeCount = 0;
    private static int removeLogCount = 0;
    
    private String _loggerId;
    private ArrayDeque<Integer> _levelStack; 
    private volatile int _currentLogLevel;
    private volatile boolean _useGuilog;
    private volatile boolean _checkInstance;
    private volatile boolean _instanceDoit;

	/**
     * Initializes the Logger static data to the requested values.
     */
	public static void initStaticMembers(int logLevel, 
										 boolean doit, 
										 PrintWriter pw, 
										 File file)
	{
		_logLevel = logLevel;
		_doit = doit;
		_pw = pw;
		_file = file;
		_indentLevel = 0;
		_indentSize = 4;
		_indent = new String();
		_msgCount = 0;
		_trimLog = false;
		_trimCnt = 0;
		_error = false;
		_errorMsg = new String();
		// new Integer gives an object of its own, so code locking a cached boxed 1 never shares
		// this lock.
		_lockObj = new Integer(1);
	}
	
	/**
	 * Initializes the Logger to write to the file named fname. Does nothing
	 * if the Logger has already been initialized. Sets the log level to
	 * MAX_LOG_LEVEL and turns logging on.
	 * NOTE: If the file cannot be opened a RuntimeException is thrown.
	 */
	public static void init(String fname)
	{
		// Once initialized this returns without change, so the first file name wins and later
		// calls never reopen or truncate it.
		if (getLockObj() == null)
		{
            String logFilename = fname;
            File editorLog = null;
			editorLog = new File(logFilename);
	        BufferedOutputStream bos = null;
	        try { 
	        	// Without an append flag, an existing file of this name is emptied when it is
	        	// opened.
	        	bos = new BufferedOutputStream(new FileOutputStream(editorLog)); 
	        }
	        catch(FileNotFoundException ex) {
	        	throw new RuntimeException(ex.getMessage(),ex);
	        }
			PrintStream ps = new PrintStream(bos);
			boolean autoFlush = true;
			// With auto flush, each println reaches the file immediately.
			PrintWriter pw = new PrintWriter(ps, autoFlush);
			// initialize static data and the static file pw
			boolean doit = true;
			boolean useGuilog = false;
			int logLevel = Logger.MAX_LOG_LEVEL;
			int currLogLevel = Logger.MAX_LOG_LEVEL;
			// The global level starts at MAX_LOG_LEVEL, and a message passes only when its level
			// is at or above it. Only loggers at level 5 write until setLogLevel lowers the
			// threshold: a Logger built with level 3 stays silent until setLogLevel(3) or lower.
			Logger.initStaticMembers(logLevel, doit, pw, editorLog);
		}
	}
	
	/**
	 * Creates a Logger instance with the current log level set to
	 * MAX_LOG_LEVEL, writing to the logfile and without an identifier string.
	 * Per instance logging is off.
	 */
	public Logger
	()
	{
		this(false,Logger.MAX_LOG_LEVEL,null);
	}
	
	/**
	 * Creates a Logger instance with the current log level set to
	 * currentLogLevel, writing to the logfile and without an identifier
	 * string. Per instance logging is off.
	 *
	 * @param currentLogLevel log level of this Logger's messages; they are
	 * written only if it is at or above the global log level.
	 */
	public Logger
	(
		int currentLogLevel
	)
	{
		this(false,currentLogLevel,null);
	}
	
	/**
	 * Creates a Logger instance with the current log level set to
	 * MAX_LOG_LEVEL, writing to the logfile and identified by the id string,
	 * which is printed on each call to Logger.println(). Per instance logging
	 * is off.
	 *
	 * @param id String used to identify the Logger instance; it is
	 *      prepended to any messages passed to Logger.println().
	 */
	public Logger
	(
			String id
	)
	{
		this(false,Logger.MAX_LOG_LEVEL,id);
	}
	
	/**
	 * Creates a Logger instance with the current log level set to
	 * currentLogLevel, writing to the logfile and identified by the
	 * loggerId string, which is printed on each call to Logger.println().
	 * Per instance logging is off.
	 *
	 * @param currentLogLevel int used to set the current
	 * log level for this instance of Logger.
	 * @param loggerId String used to identify the Logger instance; it is
	 *      prepended to any messages passed to Logger.println().
	 */
	public Logger
	(
		int currentLogLevel,
		String loggerId
	)
	{
		this(false,currentLogLevel,loggerId);
	}
	
	/**
	 * Creates a Logger instance writing either to Guilog or to the logfile.
	 * 
	 * @param useGuilog boolean; if true messages are written to Guilog,
	 * otherwise to the logfile.
	 * @param currentLogLevel int set the instances log level for this 
	 * logger
	 * @param loggerId String that is used to identify this instance of Logger. If 
   *      null then no id tag will be included in print messages.
	 */
	public Logger
	(
		boolean useGuilog,
		int currentLogLevel,
		String loggerId
	)
	{
		// Every instance method locks on _lockObj, so construction is refused until it exists.
		if (getLockObj() == null)
		{
			String msg = new String("pelmeLor.Logger:: constructor error; Logger.initStaticMembers() was never called.");
			throw new RuntimeException(msg);
		}
		_useGuilog = useGuilog;
		_currentLogLevel = currentLogLevel;
		_levelStack = new ArrayDeque<Integer>();
		_loggerId = loggerId;
		_instanceDoit = false; // defaults to no instance logging.
		// With _checkInstance false, the global _doit flag decides and _instanceDoit is ignored.
		_checkInstance = false; // This means check if _doit is true!
	}
	
	/**
	 * Sends messages to either Guilog or the Logger's log file.
	 *
	 * @param val is a String.
	 */
	private void printLine(String val)
    {
		// The Guilog path neither counts messages nor triggers trimming.
		if (_useGuilog)
		{
			Guilog.out_println(_indent + "Diverted: " + val);
		}
        else
        {
            _pw.print(_indent);
            _pw.println(val);
            // now update the global message counter.
            _msgCount += 1;
            // Callers hold _lockObj here. Trimming starts once the count passes the limit by a
            // quarter: with a limit of 1000 it runs on message 1251.
            if ( getTrimLog() && _msgCount > ( Install.LogFileSizeLimit + (Install.LogFileSizeLimit/4) ) )
            {
                // The returned value replaces the count. Trimming is attempted only while the
                // trim flag is on.
                _msgCount = removeLogRecords(_msgCount,Install.LogFileSizeLimit,false); // 25% of current over limit allowed
            }
        }
    }
	
	/**
	 * Write the message string to the log file.
	 * But only if the current log messages level passes the
	 * logging rules.
	 * 
	 * @param val is a String.
	 */
	public void println(String val)
    {
		// The lock keeps lines from all instances in order and guards the shared count, indent and
		// writer while a trim swaps the file.
		synchronized(_lockObj)
		{
			if (writeLogCondition())
			{
				String s = createMessage(val);
				printLine(s);
			}
		}
    }

	/**
	 * Write the string representation of the specified
	 * character to the log file.
	 * But only if the current log messages level passes the
	 * logging rules.
	 * 
	 * @param val is a character.
	 */
   public void println(char val)
   {
		synchronized(_lockObj)
		{
			if (writeLogCondition())
			{
				String s = createMessage(Character.toString(val));
				printLine(s);
			}
		}
    }

   /**
	 * Write the string representation of the specified
	 * integer to the log file.
	 * But only if the current log messages level passes the
	 * logging rules.
	 * 
	 * @param val is an int.
	 */
   public void println(int val)
   {
		synchronized(_lockObj)
		{
			if (writeLogCondition())
			{
				String s = createMessage(Integer.toString(val));
				printLine(s);
			}
		}
    }

   /**
	 * Write the string representation of the specified
	 * long int to the log file.
	 * But only if the current log messages level passes the
	 * logging rules.
	 * 
	 * @param val is a long int.
	 */
   public void println(long val)
   {
		synchronized(_lockObj)
		{
			if (writeLogCondition())
			{
				String s = createMessage(Long.toString(val));
				printLine(s);
			}
		}
    }

   /**
	 * Write a message with no text to the log file if
	 * the current log messages level passes the logging rules.
	 * 
	 */
   public void println()
   {
	   synchronized(_lockObj)
		{
			if (writeLogCondition())
			{
				String s = createMessage(new String(""));
				printLine(s);
			}
		}
    }

	/**
	 * Flush the current controlling object to clear the current
	 * buffer contents to the IO device.
	 * 
	 */
	public void flush()
   	{
	   	synchronized(_lockObj)
		{
		   	// Guilog is flushed whatever the logging rules say; the file is flushed only when this
		   	// instance could write now.
		   	if (_useGuilog)
		   	{
		   		Guilog.out_flush();
		   	}
		   	else if (writeLogCondition())
		   	{
		   		_pw.flush();
		   	}
		}
    }

	/**
	 * Sets the indent string to level * indentSize spaces.
	 *
	 * @param level is the number of indent levels useful for structuring
	 *   debugging messages.
	 */
	public static void setIndentLevel(int level)
	{
		// This is static and locks on _lockObj, so calling it before initialization throws
		// NullPointerException.
		synchronized(_lockObj)
		{
			// The indent is shared by every instance. Level 2 with the size of 4 gives 8 spaces;
			// zero or a negative level gives no indent.
			_indentLevel = level;
			StringBuilder sb = new StringBuilder();
			int cnt = _indentLevel * _indentSize;
			for (int jj=0; jj<cnt; jj++)
			{
				sb.append(' ');
			}
			_indent = sb.toString();
		}
	}
	
	/**
	 * Turns off logging. This is a global setting that controls all
	 * Logger instances except those overriding with per instance
	 * controls. 
	 */
	public static void setLoggingOff () 
	{
		_doit = false;
	}
	
	/**
	 * Turns on logging. This is a global setting that controls all
	 * Logger instances except those overriding with per instance
	 * controls.
	 */
	public static void setLoggingOn () 
	{
		_doit = true;
	}

	/**
	 * Allows direct setting of the global log flag that controls writing
	 * to the Logger logfile.
	 *
	 * @param value boolean set to true to permit message writes to the
	 * logfile. Set to false to turn the log messages off.
	 */
	public static void setLogFlag(boolean value)
	{
		_doit = value;
	}
	
   /**
    * Sets the current log message level for the Logger instance. 
    * Pushes the current log level on a stack so the value can be restored by 
    * calling resetCurrentLogLevel().
    *
    * @param level int used to set the current log message level for this
    * Logger instance.
    */
   public void setCurrentLogLevel(int level)
   {
	   synchronized(_lockObj)
	   {
		   // Each call pushes the old level; pair it with resetCurrentLogLevel to restore it.
		   _levelStack.push(new Integer(_currentLogLevel));
		   _currentLogLevel = level;
	   }
   }
   
   /**
    * Restores the previous current log level by popping the stack, if the
    * stack is not empty.
    */
   public void resetCurrentLogLevel()
   {
	   synchronized(_lockObj)
	   {
		   // On an empty stack the level is left as it is, so extra resets have no effect.
		   if (!_levelStack.isEmpty())
		   {
			   Integer val = _levelStack.pop();
			   _currentLogLevel = val.intValue();
		   }
	   }
   }
   
   /**
    * Returns the current log level set for the Logger instance.
    * 
    * @return the current log level.
    */
   public int getCurrentLogLevel()
   {
	   return _currentLogLevel;
   }

   /**
    * Return the value of the per instance logging flag.
    * 
    * @return true if per instance logging is on.
    */
   public boolean getInstanceDebugFlag()
   {
	   return _instanceDoit;
   }
   
   /**
    * Set the threshold for writing messages to the logfile. Messages having a log level 
    * greater than or equal to the log level value set will be written to the logfile. 
    * 
    * @param level int is the log level setting for the Logger.
    */
   public static void setLogLevel(int level)
   {
	   _logLevel = level;
   }
   
   /**
    * Returns the value last set for the Logger log level.
    */
   public static int getLogLevel()
   {
	   return _logLevel;
   }
   
	public static boolean getDebugFlag() {
		return _doit;
	}
	
   /**
    * Sets the trimLog flag. If true the logfile is trimmed when the
    * message count exceeds the configured limit.
    * 
    * @param val boolean sets the trimming on or off.
    */
   public static void setTrimLog(boolean val)
   {
	   _trimLog = val;
   }
   
   /**
    * Returns the value of the trim log flag.
    * 
    * @return true if log trimming is on.
    */
   public static boolean getTrimLog()
   {
	   return _trimLog;
   }

   /**
    * Used to set the String id. This id is printed with each call to Logger.println()
    * at the head of the printed text.
    */
   public void setLoggerId(String val)
   {
	   synchronized(_lockObj)
	   {
		   _loggerId = val;
	   }
   }
   
   /**
    * Return the string id for this logger.
    * 
    * @return String
    */
   public String getLoggerId()
   {
	   synchronized (_lockObj)
	   {
		   return _loggerId;   
	   }
   }

	public static boolean getError() {
		return _error;
	}
	
	public static void setError(boolean val) {
		_error = val;
	}

	public static String getErrorMsg() {
		synchronized(_lockObj)
		{
			return _errorMsg;
		}
	}
	
	public static void setErrorMsg(String val) {
		synchronized(_lockObj)
		{
			_errorMsg = val;
		}
	}

	/**
	 * On write of a log record check if the current Logger's message log
	 * level permits the write to the logfile.
	 * 
	 * @return true if the log may be written to for the specified log level.
	 */
   private boolean writeLogCondition()
   {
	   // After a failed trim, _error stops every instance, Guilog included, until setError(false).
	   if(_error) 
		   return false;
	   // Once per-instance control is chosen, the global _doit flag no longer matters. The level
	   // test is the same either way: a logger at level 5 against a global level of 3 passes.
	   if (_checkInstance) 
	   {
		   if ( _instanceDoit && (_currentLogLevel >= _logLevel) )
		   {
			   return true;
		   }
	   }
	   else if ( _doit && (_currentLogLevel >= _logLevel) )
	   {  
		   return true;
	   }
	   return false;
   }
   /**
    * Return the common PrintWriter object for all the Logger instances.
    * 
    * @return PrintWriter 
    */
   public static PrintWriter getPrintWriter()
   {
	   return _pw;
   }
   
   /**
    * Set the shared common PrintWriter attribute for all the Logger
    * objects.
    * 
    * @param val PrintWriter
    */
   private static void setPrintWriter(PrintWriter val)
   {
	   _pw = val;
   }
   
   /**
    * Get the File object associated with the common PrintWriter and
    * used for logging.
    * 
    * @return File shared by all Logger instances.
    */
   public static File getFile()
   {
	   return _file;
   }

   /**
    * Get the shared lock object used to control concurrent access to
    * shared attributes.
    * 
    * @return Integer used as lock object.
    */
	public static Integer getLockObj() {
		return _lockObj;
	}
	   
	/**
	 * Removes records from the log file to keep the file size manageable.
	 * When the message count exceeds the limit the older records are removed
	 * from the beginning of the file.
	 * 
	 * @param iMsgCount current message count
	 * @param msg_limit message count limit
	 * @param clear_log true to clear entire log, false remove 25% of limit amount
	 * @return value of current msgCount for the common PrintWriter
	 * 
	 */
    private int removeLogRecords
    (
    	int iMsgCount
		,int msg_limit
		,boolean clear_log
    )
	{
    	// After an earlier failure the writer may already be closed, so nothing is attempted until
    	// setError(false).
    	if (_error) {
    		// Don't do anything if an earlier IO error occurred.
    		return iMsgCount;
    	}
    	// This trace line goes into the file that is about to be trimmed.
    	Logger._pw.println("Logger::removeLogRecords:: ENTER");
    	if (!getTrimLog()) {
     		Logger._pw.println("Logger::removeLogRecords:: getTrimLog == false; EXIT");
    		return iMsgCount;
    	}
    	++removeLogCount; // number of times logfile trimmed, included in the error message.
    	String logFilename = Logger.getFile().toString();
        FileSystem fileSys = FileSystems.getDefault();
        Path newLogPath = fileSys.getPath(logFilename);
        Path tempLogPath = fileSys.getPath(logFilename+"~");
        File tempLog = new File(logFilename+"~");
        File newLog =  new File(logFilename);
        BufferedReader br = null;
        Logger._error = false;
        // This is replaced on each trim, so _errorMsg describes only the most recent attempt.
        _errorMsg = new StringBuilder("--> Logger::removeLogRecords:: call entry count==")
        		.append(removeLogCount)
        		.append(System.lineSeparator())
        		.toString();
        try
        {
        	_msgCount = 0;
        	PrintWriter pw = Logger.getPrintWriter();
        	// The old writer is flushed and closed before the move, so the renamed file holds
        	// every buffered line.
        	pw.flush();
        	pw.close();
        	// A quarter of the limit is dropped: with a limit of 1000, the first 250 lines go.
        	int remove_count = Install.LogFileSizeLimit / 4; // default is to remove a quarter of the limit

    		String emsg = new StringBuilder("Logger::RemoveLogRecords:: failed to rename file:")
    				.append(System.lineSeparator())
    				.append("Logger::RemoveLogRecords:: fromFile: ")
					.append(newLogPath)
					.append(System.lineSeparator())
					.append("Logger::RemoveLogRecords::   toFile: ")
					.append(tempLogPath)
					.append(System.lineSeparator())
					.append(System.lineSeparator())					
					.toString();
    		try
    		{
    			// REPLACE_EXISTING overwrites a "~" file left from an earlier trim. Each move
    			// failure is rethrown as an IOException carrying emsg, so the outer handler
    			// records it.
    			Files.move(newLogPath, tempLogPath, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    		}
    		catch(AtomicMoveNotSupportedException ex)
    		{
         		emsg = new StringBuilder(emsg)
         				.append("Files.move() AtomicMoveNotSupportedException; msg=")
         				.append(ex.getMessage())
         				.toString();
         		throw new IOException(emsg,ex);	
    		}
    		catch(DirectoryNotEmptyException ex)
    		{
         		emsg = new StringBuilder(emsg)
         				.append("Files.move() DirectoryNotEmptyException; msg= ")
         				.append(ex.getMessage())
         				.toString();
         		throw new IOException(emsg,ex);		
    		}
    		catch(FileAlreadyExistsException ex)
    		{
         		emsg = new StringBuilder(emsg)
         				.append("Files.move() FileAlreadyExistsException; msg=")
         				.append(ex.getMessage())
         				.toString();
         		throw new IOException(emsg,ex);	
    		}
    		catch(IOException ex)
    		{
         		emsg = new StringBuilder(emsg)
         				.append("Files.move() IOException; msg=")
         				.append(ex.getMessage())
         				.toString();
         		throw new IOException(emsg,ex);	
    		}

    		_file = newLog;
    		BufferedOutputStream bos;
    		// The old lines are read from the renamed copy; the original name gets a fresh empty
    		// file below.
    		try { br = new BufferedReader(new InputStreamReader( new FileInputStream(tempLog)));
    		   	  bos = null;
    		   } 
    		catch(IOException ex) 
    		   {
    			 	String emsg1 = new StringBuilder("Logger::RemoveLogRecords:: Cannot open new output file: ")
							.append(tempLog)
							.toString();
    				throw new IOException(emsg1,ex);
    		   }
    		try 
    		   { 
    			 	bos = new BufferedOutputStream(new FileOutputStream(newLog)); 
    		   }
    		catch(FileNotFoundException ex) 
    		   {
	   		   		String emsg1 = new StringBuilder("Logger::RemoveLogRecords:: Cannot open new output file: ")
						.append(logFilename)
						.toString();
    		   		throw new IOException(emsg1,ex);	
    		   }
    		boolean autoFlush = true; // flush buffer on write the println
    		// The count below restarts at 2: one for the trim notice and one for the EXIT line
    		// written in finally. Each copied line adds one.
    		PrintWriter newpw = new PrintWriter(bos,autoFlush);

    		// initialize the message count for the new log file
    		iMsgCount = 2;
    		
    		if (clear_log)
    		{
    			// This is large enough that the skip loop reads the whole copy, leaving only the
    			// notice. printLine always passes false.
    			remove_count = 999999999; // we are removing all the current records in log.
    		}
    		String ln = "";
    		++removeCount; // used to indicate number of times file has been trimmed since startup
    		String trim_msg = new StringBuilder("<log trimmed at ")
					.append(getTimeStamp())
					.append(" Log Limit is ")
					.append(Install.LogFileSizeLimit)
					.append(" Remove Count=")
					.append(removeCount)
					.append(">")
					.toString();
    		if (clear_log)
    		{
        		trim_msg = new StringBuilder("<log cleared at ")
    					.append(getTimeStamp())
    					.append(" Log Limit is ")
    					.append(Install.LogFileSizeLimit)
    					.append(" Remove Count=")
    					.append(removeCount)
    					.append(">")
    					.toString();
    		}
    		// Tags the notice with the id of the instance whose message triggered the trim.
    		if (Logger.this._loggerId != null)
    			trim_msg = new StringBuilder(trim_msg)
    							.append("<")
    							.append(Logger.this._loggerId)
    							.append(">")
    							.toString();
    		newpw.println(trim_msg);
    		try 
    		{        		
    			// bypass leading part of file
    			while ( (ln = br.readLine()) != null)
    			{
    				// The pre-decrement stops after exactly remove_count lines, so 250 skips lines
    				// 1 to 250. A count of 0 or less still skips one line.
    				if  (--remove_count <= 0 ) break;
    			}
    		}
    		catch(IOException ex)
    		{
    			String emsg1 = "Logger::RemoveLogRecords:: bypass leading 25% of messages";
    			throw new IOException(emsg1,ex);
    		}
    		try 
    		{ 
    			// copy the remaining records to the new file
    			while ( (ln = br.readLine()) != null)
    			{
    				newpw.println(ln);
    				++iMsgCount;
    			}
    		}
    		catch(IOException ex) 
    		{
    			String emsg1 = "Logger::RemoveLogRecords:: copying records to new file.";
    			throw new IOException(emsg1,ex);
    		}
    		// The new writer replaces _pw only after the whole copy succeeded. On failure, _pw
    		// stays the closed writer and _error is set.
    		Logger.setPrintWriter(newpw);
        }
        catch(IOException ex)
        {
        	String emsg = "Logger::removeLogRecords:: IOException caught.";
        	Logger._error = true;
			_errorMsg += new StringBuilder(emsg)
							.append(System.lineSeparator())
							.append(System.lineSeparator())
							.append("msg=")
							.append(ex.getMessage())
							.toString();
			_errorMsg += new StringBuilder(System.lineSeparator())
							.append(StackTrace.toString(new Exception("Logger::removeRecords stack trace ---->")))
							.toString();
			// The finally block still runs before this return, closing the reader and keeping the
			// copy.
			return iMsgCount;
        }
        finally
        {
        	try
        	{
        		try
        		{
            		if (br != null) br.close();
        		}
        		catch(IOException ex)
        		{
        			String emsg = new StringBuilder("Logger::removeLogRecords::finally:: br.close() failed on file: ")
					.append(tempLog)
					.toString();
        			Logger._error = true;
        			_errorMsg += new StringBuilder(System.lineSeparator())
                			.append(System.lineSeparator())
                			.append(emsg)
                			.append(System.lineSeparator())
                			.append(System.lineSeparator())							
                			.append("msg=")
                			.append(ex.getMessage())
                			.toString();
        		}
        		
        	}
        	finally
        	{
        		try
        		{
        			// The "~" file is removed only when no failure occurred; otherwise it is kept
        			// as the full copy of the log.
        			if (!Logger._error) Files.delete(tempLogPath); // remove the copy of the log
        		}
        		catch(IOException ex)
        		{
        			String emsg = new StringBuilder("Logger::removeLogRecords::finally:: delete failed on file: ")
					.append(tempLog)
					.toString();
        			Logger._error = true;
        			_errorMsg += new StringBuilder(System.lineSeparator())
                			.append(System.lineSeparator())
                			.append(emsg)
                			.append(System.lineSeparator())
                			.append(System.lineSeparator())							
                			.append("msg=")
                			.append(ex.getMessage())
                			.toString();
        		}
        	}
        	// On success this goes to the new file and is one of the two lines in the starting
        	// count.
        	if (!Logger._error) Logger._pw.println("Logger::removeLogRecords:: EXIT");
        }
        return iMsgCount;
	}
   
	/**
	 * Get the current count or number of messages written to the logfile.
	 * 
	 * @return an int value
	 */
	private static int get_msgCount() {
		return _msgCount;
	}
   
	/**
	 * Sets the current count of messages written to the logfile.
	 */
	private static void set_msgCount
	(
		int iMsgCount
	) 
	{
		synchronized(_lockObj)
		{
			
			_msgCount = iMsgCount;
		}
	}
   
   /**
	 * Adds timestamp (unless writing to Guilog) and identifier string
	 * (if exists) to the message text.
	 * 
	 * @param val String message text.
	 * @return String with formatted time value and the logger identifier
	 * string if one is set.
	 */
	private String createMessage
	(
		String val
	)
	{
		String msg = new String();
		if (_useGuilog)
		{
			msg = new String();
		}
		else
		{
			// Only file output gets a timestamp. With id "net" and text "up" the line reads
			// "14:05:09:net: up"; with no id it reads "14:05:09 up".
			msg = Logger.getTimeStamp();
		}
		if (_loggerId != null)
		{
			msg +=  ":"  + _loggerId + ":";
		}
					   
		msg += " " + val;
		return msg;	
	}
   
	/**
	 * Simply gets a time stamp String formated like "HH:mm:ss".
	 * 
	 * @return String formated time.
	 */
	private static String getTimeStamp() {
       // The shared calendar and formatter are not thread-safe. Both callers reach here only while
       // holding _lockObj.
       long time_inmilliseconds = System.currentTimeMillis();
       calendar.setTimeInMillis(time_inmilliseconds);
       sdf.setTimeZone(calendar.getTimeZone());
       return sdf.format(calendar.getTime());
	}
	   
	/**
	 * Used to select per instance logging or the global
	 * setting.
	 * 
	 * @param value boolean set to true to use the instance logging flag.
	 */
	public void setCheckInstance
	(
		boolean value
	)
	{
		_checkInstance = value;
	}
	
	/**
	 * Turns off instance logging.
	 */
	public void setInstanceLoggingOff() 
	{
		// With instance control on, this instance stays silent even while global logging is on.
		setCheckInstance(true);
		_instanceDoit = false;
	}
	
	/**
	 * Turns on instance logging.
	 */
	public void setInstanceLoggingOn() 
	{
		setCheckInstance(true);
		_instanceDoit = true;
	}

	/**
	 * Turns off instance logging and returns to
	 * the global logging setting.
	 */
	public void resetInstanceLogging() 
	{
		// This puts the instance back under the global _doit flag.
		setCheckInstance(false);
		_instanceDoit = false;
    }
}
