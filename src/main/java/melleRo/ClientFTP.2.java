package melleRo;
import dialogues.ProgressDlgIface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import miraTro.BadFileException;
import miraTro.StackTrace;
import miraTro.Util;
import run.FileServiceEncoding;
import run.Install;

import pelmeLor.Logger;

/**
 * FTP client for store, retrieve and listing commands. Each transfer opens a passive data
 * connection, over TLS when _secureFlag is set, and reads control replies into _respCode.
 */
public class ClientFTP
{
	private IOConnectionFactory _factory;
	private ControlResponse _respCode;
	private FtpOptions ftpOptions;
	private ProgressDlgIface _progressDlg;
	private SSLContext _sslContext;
	private SSLSocket _sslSocket;
	private boolean _secureFlag;
	private Logger _outLog=new Logger (true/*doOutLogging*/, 5, "ClientFTP");
	private Logger _errLog=new Logger (true/*doOutLogging*/, 5, "ClientFTP_ERR");
	private boolean _tlsSessionReuseFlag;

	//
	// pasvInfo -- pasv connect info.
	// srcPath -- path name to read the local content to be sent.
	// dstPath -- path name to be used on the remote server for the content.
	// unique -- generate a unique name based on the dstPath.
	//

	private void requestStoreFile (PasvInfo pasvInfo, String srcPath, String dstPath,
			String siteArg,
			boolean unique)
		throws FtpException, IOException, InvalidCommandResponse, CommandNotAccepted, StoreCommandFailed
	{
	
	FileInputStream fis = null;
			
	try {
		_outLog.println ("::requestStoreFile:: 1 srcPath==" + srcPath);

		TransferCodesetInterpolate.SendInterpolateTable interpolateTable;
	  	interpolateTable = requestSetSendCodeType();

		// The send table is fetched even when interpolation is off. Only when it is on is srcPath
		// replaced by a converted copy, and that copy, not the caller's file, is opened and sent.
		if (isInterpolate_isOn())  
		{			      
			// "EBCDIC-TEXT" gets the binary mapping. Every other encoding name is passed to
			// mapToEbcdic.
			if (interpolateTable.send_encodingLocalName.equals("EBCDIC-TEXT"))
			{
				_outLog.println ("::requestStoreFile:: interpolate result is: " + interpolateTable.send_encodingLocalName);
				srcPath = FileServiceEncoding.mapToEbcdicBinary(srcPath);
			}
			else
			{
				_outLog.println ("::requestStoreFile:: interpolate result is: " + interpolateTable.send_encodingLocalName);
				srcPath = FileServiceEncoding.mapToEbcdic (srcPath, interpolateTable.send_encodingLocalName);
			}
		}
		_outLog.println ("::requestStoreFile:: 2 srcPath==" + srcPath);
		_outLog.println ("::requestStoreFile:: 2 dstPath==" + dstPath);		
		    			
		fis = new FileInputStream (srcPath);	        
		requestStoreFile (pasvInfo, fis, dstPath, siteArg, unique);

	  } catch (BadFileException ex) {
		throw new FtpException (ex.getMessage(), (Throwable)ex);
	  } finally {
		try {
		    if (fis != null) {
			_outLog.println ("Closing Source File on STOR 1 command");
			fis.close ();
		    }
		} catch (IOException ee) {
		    _errLog.println ("Could not close file on STOR 1 command");
		    throw ee;
		}
		// converted temporary copies end with '~'
		if (isInterpolate_isOn() && srcPath.endsWith("~"))	
		{
			File tempFile = new File(srcPath);
			tempFile.delete();
		}	
	    }
	}

	private void requestStoreFile (
		PasvInfo pasvInfo,
		InputStream srcStream,
		String dstPath,
		String siteArg,
		boolean unique)
	    throws FtpException, IOException, InvalidCommandResponse, CommandNotAccepted, StoreCommandFailed
	{
		String cmd = null;

		boolean submit_flag = true;

		if(unique)
		{
			cmd = "stou";
		}
		else
		{
			cmd = "stor";
		}
		String command = null;
		command = cmd + " " + dstPath;

		// The command goes out before the passive data connection is opened. Its preliminary reply
		// is read only after connecting, since the server may hold that reply until the client
		// connects.
		sendCommand (command);

		IOConnection dataConnection = null;
		RuntimeException runtimeEx = null;
		// The literal text PASSWORD in the path is masked before the name is shown to the
		// operator.
		String fail_msg = "Send interrupted by operator." + Util.twoLineSeparator() +
		 	"File=" + dstPath.replace("PASSWORD", "XXXXXXXX") + Util.twoLineSeparator() +
                        "Verify file on destination system for completness.";
 		try {
			if (_secureFlag)
			{
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
			}
			else
			dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);

			getCommandResponse ();
			// A 5xx reply means the server refused the store. Any other reply not starting with 1
			// is treated as not accepted.
			if (_respCode.code.charAt(0) == '5') {
				throw new StoreCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			OutputStream ostr = dataConnection.getOutputStream ();

			_outLog.println("---> Store in "+ ftpOptions.getCodeSetXName() +" mode");
			int dat = 0;

			InputStream is = srcStream;
			BufferedInputStream bis;
			BufferedOutputStream bos;

			bis = new BufferedInputStream (is);
			bos = new BufferedOutputStream (ostr);

			int count = 0;

			int refresh_limit = 4096;

			// Bytes are copied one at a time through buffered streams. Progress and the stop flag
			// are checked after every byte, so a stop request takes effect before the next byte is
			// written.
			while ( (dat=bis.read ()) != -1) {
			count++;
			if (_progressDlg != null) {
				_progressDlg.updateProgress (count);
				if (_progressDlg.getStopFlag ()) {
					throw new TransferStopped(fail_msg);
				}
			  }
			bos.write (dat);
			}
			// Flush before finally closes the connection, or bytes still in the buffer never reach
			// the server.
			bos.flush ();
			if (_progressDlg != null) {
				_outLog.println ("ClientFTP::requestStoreFile:: final byte count="+ count);
				_progressDlg.updateProgress (count, true);
			}
			return;
			} catch (RuntimeException ex) {
				_errLog.println ("ClientFtp:requestStoreFile: RuntimeException caught.");
				_errLog.println ("ClientFtp:requestStoreFile: message=" + ex.getMessage ());
				_errLog.println (StackTrace.toString (ex));
				runtimeEx = ex;
			} finally {
            // The data connection is closed before the final reply is read. In stream mode the
            // server sees end of data only when the socket closes, and only then sends its 2xx
            // completion reply.
            _outLog.println ("ClientFtp:requestStoreFile: finally exit entered");
            try {
				if (dataConnection != null) {
					_outLog.println ("ClientFtp:requestStoreFile: Closing Data Socket on STOR 2 command");
					dataConnection.close ();
				}
            } catch(IOException ee) {
				_errLog.println ("ClientFtp:requestStoreFile: Could not close data socket on STOR 2 command");
				throw new IOException (ee.getMessage (), (Throwable)ee);
	    	}

            // A runtime exception from the transfer is rethrown, wrapped, only after the data
            // socket is closed.
            if (runtimeEx != null) throw new RuntimeException ("ClientFtp::requestStore:: finally block detected RuntimeException caught above", runtimeEx);

            if (_respCode.code == null) {
            	_outLog.println ("ClientFtp::requestStoreFile: _respCode.code == null");
            	throw new IOException ("Transfer inerrupted by unknown cause");
        	}

        	// A completion reply follows only a 1xx preliminary reply. After a 5xx or other
        	// refusal, the current reply is already final, so nothing more is read.
        	if (_respCode.code.charAt(0) == '1') {
				getCommandResponse ();
				if (_respCode.code.charAt(0) != '2') {
					String msg = "";

					if(!submit_flag)
					{
						msg = "ClientFTP:requestStoreFile: File "+ dstPath + " does not contain JCL.";
						_outLog.println ("ClientFtp::requestStoreFile: " + msg);
						throw new StoreCommandFailed (msg);
					}
					else
					{
						msg = "ClientFTP:requestStoreFile: _respCode.str=" + _respCode.str;
						_outLog.println (msg);
						throw new StoreCommandFailed (msg);
					}
				}
			}
        }
    }

	//
	// Retrieve to a local file.
	//
	public void requestRetrieve (PasvInfo pasvInfo, String srcPath, String dstPath)
    	throws IOException, FtpException, InvalidCommandResponse, CommandNotAccepted, RetrieveCommandFailed, TransferStopped
	{
		final String prefixStr = "ClientFTP::requestRetrieve(3):: ";
		  FileOutputStream fos = null;

	        try {
			_outLog.setCurrentLogLevel (5); // raised level for timing output

			long startTimeMs0 = System.currentTimeMillis ();

			// With no destination path, the file is written locally under the remote source path
			// name.
			if(dstPath != null)
				fos = new FileOutputStream (dstPath);
			else
			{
				fos = new FileOutputStream (srcPath);
			}

			requestRetrieve (pasvInfo, srcPath, dstPath, (OutputStream)fos);

			long endTimeMs0 = System.currentTimeMillis ();
			_outLog.println (prefixStr + "time to complete==" + (endTimeMs0-startTimeMs0));
	        } finally {
			// Reset in finally so an exception cannot leave the raised log level in place.
			_outLog.resetCurrentLogLevel ();
			try {
			    if (fos != null) {
				_outLog.println ("Closing Destination File on RETR command file="+dstPath);
				fos.close ();
				_outLog.println ("Closing Destination File successful file="+dstPath);
			    }
			} catch (IOException ee) {
			    _errLog.println ("Could not close file on RETR command");
			    throw ee;
			}
		    }
	}

	public void requestRetrieve (PasvInfo pasvInfo, String srcPath, String dstPath, OutputStream dstStream)
	    throws IOException, FtpException, InvalidCommandResponse, CommandNotAccepted, RetrieveCommandFailed, TransferStopped
	{
		final String prefixStr = "ClientFTP::requestRetrieve(4):: ";

	  requestSetReceiveCodeType ();
		String cmd = "retr";

		String command = cmd + " "+ srcPath;

		sendCommand (command);

		IOConnection dataConnection = null;
		String fail_msg = "Receive interrupted by operator." + Util.twoLineSeparator() +
                        "File=" + Install.setToPercentHome(srcPath).replace("PASSWORD", "XXXXXXXX") + Util.twoLineSeparator() +
                        "Verify file on destination system for completness.";
	        try {
			if (_secureFlag)
			{
				_outLog.println (prefixStr + "using secure connection");
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
			}
			else
			{
				_outLog.println (prefixStr + "using non-secure connection");
				dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);
			}

			getCommandResponse ();
			if (_respCode.code.charAt(0) == '5') {
				throw new RetrieveCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			_outLog.println("---> Retrieve in "+ ftpOptions.getCodeSetXName() +" mode");

			long startTimeMs0 = System.currentTimeMillis ();

			BufferedInputStream bis = new BufferedInputStream (dataConnection.getInputStream ());
			BufferedOutputStream bos = new BufferedOutputStream (dstStream);

			int count = 0;

			int refresh_limit = 4096;

			int dat = 0;
			while ( (dat = bis.read ()) != -1) {
				bos.write (dat);
				count++;
				if (_progressDlg != null) {
				_progressDlg.updateProgress (count);
				if (_progressDlg.getStopFlag ()) {
					throw new TransferStopped(fail_msg);
				  }
				}
			}
			// Flush so every received byte is in dstStream before the timing is logged and the
			// socket is closed.
			bos.flush ();
			try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output

				long endTimeMs0 = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete bis.read() loop==" + (endTimeMs0-startTimeMs0));
				_outLog.println (prefixStr + "             number of bytes read==" + count);
			} finally {
				_outLog.resetCurrentLogLevel ();
			}

			if (_progressDlg != null) {
				_progressDlg.updateProgress (count, true);
			}
	        } finally {
		    // As on store, the data socket is closed first, and then the completion reply that
		    // follows the end of the transfer is read.
		    try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output
				long startTimeMsX = System.currentTimeMillis ();

				try {
				if (dataConnection != null) {
					_outLog.println ("Closing Data Socket on RETR command");
					dataConnection.close ();
				}
				} catch (IOException ee) {
					_errLog.println ("Could not close data socket on RETR command");
					throw ee;
				}

				if (_respCode.code.charAt(0) == '1') {
					getCommandResponse ();
					if (_respCode.code.charAt(0) != '2') {
						throw new RetrieveCommandFailed (_respCode.str);
					}
				}
				long endTimeMsX = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete close data connection==" + (endTimeMsX-startTimeMsX));
			   } finally {
				_outLog.resetCurrentLogLevel ();
			}

			// This runs inside finally, so the received file is converted even when the copy loop
			// threw, as long as closing and the completion reply succeeded. Any exception thrown
			// here replaces one from the transfer.
			try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output
				long startTimeMsX = System.currentTimeMillis ();
				TransferCodesetInterpolate interpolate = new TransferCodesetInterpolate (ftpOptions);
				TransferCodesetInterpolate.ReceiveInterpolateTable interpolateTable = interpolate.isReceiveInterpolating(ftpOptions.getCodeSetXName());
				if(interpolateTable != null)
				{
					_outLog.println (prefixStr + "interpolateTable != null");
					// The flag is set here and is not cleared in this class. requestStoreFile
					// reads it to decide whether to convert the source and delete a '~' copy.
					setInterpolate_isOn(true);
					String filePath = Install.inputPathDrop(dstPath);
					String originalFile = Install.inputfileName(dstPath);
					// Source and destination names are the same, so updateSource rewrites the
					// received file under its own name.
					String destFile = originalFile;
					String originalEncoding = interpolateTable.receive_encodingLocalName;
					String newEncoding = interpolateTable.receive_encodingRealName;

					String newEncodingRecord = Install.getLocalDefaultCodeset().getCodesetRecord(newEncoding);

					// "EBCDIC-TEXT" is converted in place by mapToEbcdicVariable. Every other
					// encoding goes through updateSource using the codeset record.
					if(newEncoding.equals("EBCDIC-TEXT"))
					{
						_outLog.println (prefixStr + "case EBCDIC-TEXT");
						try {
							FileServiceEncoding.mapToEbcdicVariable (dstPath);
						} catch (BadFileException ex) {
							throw new FtpException (ex.getMessage(), (Throwable)ex);
						}
					}
					else
					{
						_outLog.println (prefixStr + "case " + newEncoding);
						FileServiceEncoding.updateSource(null, filePath,originalFile, originalEncoding,
								destFile, newEncodingRecord);
					}
				}
				else
					_outLog.println (prefixStr + "interpolateTable == null");

				long endTimeMsX = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete interpolate==" + (endTimeMsX-startTimeMsX));

			} finally {
				_outLog.resetCurrentLogLevel ();
			}
		    }
	}

	public List<String> requestInfoCommand (PasvInfo pasvInfo, String cmd, String arg /* may be null */)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
	{
		final String prefixStr = "ClientFTP::requestInfoCommand:: ";

	  // Listings are always requested in ASCII type.
	  requestSetControlASCIIType ();
		String command = null;
		if (arg == null) {
			command = cmd;
		} else {
			command = cmd + " " + arg;
	    }

	  sendCommand (command);

		IOConnection dataConnection = null;
	        List<String> nlist = null;
		_outLog.println (prefixStr + "pasvInfo.host==" + pasvInfo.host + "; pasvInfo.port==" + pasvInfo.port);
	        try {
		   try {
			if (_secureFlag)
			{
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				_outLog.println (prefixStr + "create secure data connection");
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
				((SSLSocketConnectionFactory)sslFactory).setSocketTimeout( Install.FTPsocketConnectTimeout );
			}
			else
			{
				_outLog.println (prefixStr + "create data connection");
				dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);
				((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );
			}
		   } catch (IOException ex) {
			// Logging failures are swallowed so they cannot hide the connect error.
			try {
			   _errLog.println (prefixStr + "caught IOException; StackTrace==" + StackTrace.toString (ex));
			} catch (Throwable e) {}
			// The reply to the command already sent is still read, so the control channel stays in
			// step with the server before the error is rethrown.
			getCommandResponse ();
			throw new IOException (ex.getMessage(), ex);
		   }

		   _outLog.println (prefixStr + "finished connecting the data socket.");

			getCommandResponse ();
			// Only a 550 reply maps to ListCommandFailed. Any other non-1xx reply, including other
			// 5xx codes, becomes CommandNotAccepted.
			if (_respCode.code.startsWith ("550")) {
				throw new ListCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			nlist = new LinkedList<String>();

			// The listing is decoded with the platform default charset, one entry per line. The
			// completion reply is left for the caller to read after the socket is closed.
			BufferedReader dbr = new BufferedReader (new InputStreamReader (dataConnection.getInputStream ()));
			String line = null;
			while ((line = dbr.readLine ()) != null) {
				nlist.add (line);
			}
			return nlist;
	        } finally {
		    try {
				if (dataConnection  != null) {
					_outLog.println ("Closing Data Socket on INFO command");
					dataConnection.close ();
				}
		    } catch(IOException ee) {
				_errLog.println ("Could not close data socket on INFO command");
				_errLog.println ("due to IOException; msg==" + ee.getMessage());
				throw new IOException (ee.getMessage (), (Throwable)ee);
		    }
		}
    }

    public List<String> requestList (PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    final String prefixStr = "ClientFTP::requestList:: ";
    		_outLog.println (prefixStr + "ENTER");

    List<String> result = new ArrayList<String>(0);
	try {
	    result = requestInfoCommand (pasvInfo, "list", path);
	    _outLog.println (prefixStr + "list command completed; get response.");

	    // requestInfoCommand does not read the completion reply, so it is read here, after its
	    // data socket has been closed.
	    if (_respCode.code.charAt(0) == '1') {
		getCommandResponse ();
		if (_respCode.code.charAt(0) != '2') {
		    throw new ListCommandFailed (_respCode.str);
		}
	    }
	}  catch (IOException ee) {
	    _errLog.println (prefixStr + "caught IOException: StackTrace==" + StackTrace.toString (ee));
	    throw new ListCommandFailed ("550 Member not found or FTP connection failed.");
	} finally {
	    _outLog.println (prefixStr+"in finally; do nothing here");
	}

	_outLog.println (prefixStr + "EXIT");
	return result;
    }

	public List<String> requestListIgnoreNOTF(PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    	List<String> result = new ArrayList<String>(0);
		try {
		    result = requestInfoCommand (pasvInfo, "list", path);
		    _outLog.println ("ClientFTP:requestMemberList: enter");

		    if (_respCode.code.charAt(0) == '1') {
			getCommandResponse ();
			if (_respCode.code.charAt(0) != '2') {
			    throw new ListCommandFailed (_respCode.str);
			}
		    }

		} catch (IOException ee) {
		    _errLog.println ("IOException: " + ee.toString ());
		}
		return result;
    }

    /**
     * NLST variant. An I/O failure becomes ListCommandFailed with a data-set message.
     */
    public List<String> requestNameList (PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    List<String> result = new ArrayList<String>(0);
	try {
	    _outLog.println ("ClientFTP:requestNameList: enter");
	    result = requestInfoCommand (pasvInfo, "nlst", path);

	    if (_respCode.code.charAt(0) == '1') {
		getCommandResponse ();
		if (_respCode.code.charAt(0) != '2') {
		    throw new ListCommandFailed (_respCode.str);
		}
	    }
	    return result;
	} catch (IOException ee) {
	    _errLog.println ("IOException: " + ee.toString ());
	    throw new ListCommandFailed ("550 No data sets found or FTP connection failed.");
	}
    }

}
