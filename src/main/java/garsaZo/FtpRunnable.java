package garsaZo;

import melleRo.FtpException;
import melleRo.ListCommandFailed;
import melleRo.TransferCancelled;
import melleRo.TransferInfoMsg;
import melleRo.TransferStopped;

import dialogues.TransferDialog;

import java.io.IOException;

/**
 * Abstract class used to define a single run() method that can be 
 * assigned at runtime. The actual anonymous implementation of the 
 * call back is where the ftp logic is maintained in various classes.
 *
 */
public abstract class FtpRunnable {


	public void FtpRunnable() {
		_failed = false;
		_emsg = null;
	}
	
	/**
	 * Implementations report a failure that is not an exception through setFailed; callers read it
	 * back with getFailed.
	 */
	public abstract void run(TransferDialog trDialog) throws
		TransferStopped, TransferCancelled, 
		ListCommandFailed, TransferInfoMsg,
		FtpException, IOException;
	
	public boolean getFailed() { return _failed; }

	public String getMessage() { return _emsg; }

	public void setFailed(boolean val) { _failed = val; }

	public void setMessage(String msg) { _emsg = msg; }

	/**
	 * Starts false and null until setFailed or setMessage is called.
	 */
	private boolean _failed;
	private String _emsg;

}
