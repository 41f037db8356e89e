package dialogues;

import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog contract: status text, progress updates, a finished state, a Stop button and a
 * stop flag that can be set and read.
 */
public interface ProgressDlgIface {

	public abstract Shell getDialogShell();

	/**
	 * Change the message displayed in the dialog
	 * 
	 * @param msg
	 *            String
	 */
	public void updateStatus(String msg);

	public void updateProgress(String message);

	/**
	 * 
	 * Update the progress bar
	 */
	public void updateProgress(int tenthSec);

	public void updateProgress(final int tenthSec, final boolean write);

	/**
	 * Set the control to completely finished
	 */
	public void setFinished(String text);

	/**
	 * Enable the Stop button
	 * 
	 * @param enable
	 */
	public void enableStop(boolean enable);

	/**
	 * Return the stop flag
	 * 
	 * @return boolean
	 */
	public boolean getStopFlag();

	/**
	 * Set the stop flag
	 * 
	 * @param flag
	 */
	public void setStopFlag(boolean flag);

	/**
	 * Set the visibility of the control
	 * 
	 * @param enable
	 */
	public void setVisible(boolean enable);

}
