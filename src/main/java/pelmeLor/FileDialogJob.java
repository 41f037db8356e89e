/*
 * Runnable that opens an SWT file dialog on a parent shell, prefilled from the controller's last
 * directory, filter extensions and last filter index. It stores the chosen path and filter index
 * in public fields. Setters take effect only if called before run, and the results are read after
 * it returns.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogJob implements Runnable {

	/**
	 * Null when the dialog is cancelled, since FileDialog.open returns null then.
	 */
	public String selectedFile;

	public int filterIndex;

	private Shell _pShell;

	private PelmeLor _controller;

	private String _text; // file dialog title

	private String _fname; // default file name

	private int _style; // file dialog style


	public FileDialogJob(Shell parentShell, PelmeLor controller) {
		_pShell= parentShell;
		_controller= controller;
		// A negative value means no style was set, so run falls back to SWT.OPEN.
		_style= -1;
	}

	public void setText(String val) {
		_text= val;
	}

	public void setFileName(String val) {
		_fname= val;
	}

	public void setStyle(int val) {
		_style= val;
	}

	public void run() {
		// A disposed parent shell leaves both result fields unchanged.
		if (_pShell.isDisposed()) return;

		if (_style < 0) _style= SWT.OPEN;
		FileDialog fd= new FileDialog(_pShell, _style);
		if (_text != null) {
			fd.setText(_text);
		} else {
			fd.setText("Open File");
		}
		fd.setFilterPath(_controller.getLastUsedDir());
		String[] filterExt= _controller.getFileFilterExtensions();
		fd.setFilterExtensions(filterExt);
		fd.setFilterIndex(_controller.getLastUsedExt());
		if (_fname != null) {
			fd.setFileName(_fname);
		}
		selectedFile= fd.open();
		_controller.getOutLog().println("selectedFile="+ selectedFile);
		filterIndex= fd.getFilterIndex();
	} // run


} // FileDialogJob
