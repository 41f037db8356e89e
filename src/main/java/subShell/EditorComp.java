/*
 * Builds an editor composite from three stacked children: an editor area holding a PelmeLor
 * editor, a horizontal sash, and an errors area holding a CompileErrorWin that is wired to that
 * editor. EditorCompLayout calls doLayout, which keeps the errors area at its current height and
 * gives the editor the rest. When a sash move ends, doSashLayout instead resizes both areas around
 * the sash's new position. The _showEztParseErrWin flag is set at construction and flipped by
 * hideErrorWindow; it decides whether the sash and errors area are visible and laid out.
 * reloadErrors refills the error window from the editor's code validator.
 */
package subShell;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

import miraTro.Guilog;

import pelmeLor.CompileErrorWin;
import pelmeLor.ErrorLine;
import pelmeLor.InstanceLimitException;
import pelmeLor.Logger;
import pelmeLor.PelmeLor;

/**
 * This is the composite which lets you edit files and interact with the various
 * editors. 
 *
 */
public class EditorComp extends Composite {
	private static final String _classStr = "EditorComp";

	private OpenEditPrg _openEditPrg;

	/**
	 * Uses a FillLayout, so the editor always fills whatever bounds doLayout or doSashLayout give
	 * this area.
	 */
	private Composite    _editorArea;
	private PelmeLor  _editor;

	private Composite _errorsArea;
	private Sash _sash;
	private CompileErrorWin _eztParseErrWin;
	/**
	 * Read by the sash listener, doLayout, initLayout and EditorCompLayout.computeSize; only the
	 * constructor and hideErrorWindow write it.
	 */
	private boolean _showEztParseErrWin;


	public EditorComp(Composite parent, Point initSizeChars, Point minSizeChars, String fullFilePath,
			String prefsDir, String prefsFileName, OpenEditPrg oep, boolean showErrWin)
    throws InstanceLimitException {
		super(parent, SWT.NONE);
		String prefixStr = _classStr + "::" + _classStr + ":: ";

		_openEditPrg = oep;
		_showEztParseErrWin = showErrWin;

		// top of the composite:
		_editorArea = new Composite(this, SWT.BORDER);
		_editorArea.setLayout(new FillLayout());

		Logger outLog = new Logger(false, Logger.MIN_LOG_LEVEL, null);
		Logger errLog = new Logger(false, Logger.MAX_LOG_LEVEL, null);

			double heightRatio = 1.0;
			boolean ideMode = true;
			// The editor must exist before the error window below, which needs its decimal format
			// and the editor itself.
			_editor = new PelmeLor(_editorArea, outLog, errLog, initSizeChars, minSizeChars,
					fullFilePath, prefsDir, prefsFileName,
					false, true, false, false, heightRatio, ideMode);

			Guilog.out_println(prefixStr + "_editor.getHeightRatio()=" + _editor.getHeightRatio());


		// _sash
		_sash = new Sash(this, SWT.BORDER+SWT.HORIZONTAL);
		// Giving the sash its preferred size now means sBounds.height is already nonzero the first
		// time doLayout subtracts it from the client height.
		Point sz = _sash.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		_sash.setSize(sz);

		// bottom of sash, errors section
		_errorsArea = new Composite(this, SWT.BORDER);
		_errorsArea.setLayout(new FillLayout());
		
		_eztParseErrWin = new CompileErrorWin(_errorsArea, _editor.getTextObject().getDecimalFormat(),
				_editor, _openEditPrg);
		// The link runs both ways: the window was built with the editor, and the editor is now
		// handed the window.
		_editor.setEztCompileWin(_eztParseErrWin);
		_eztParseErrWin.setFont(_editor.getEditorProps().fonts.text);
		
		_sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// SWT sends selection events with detail SWT.DRAG while the sash is being dragged.
				// Those are ignored, so the areas resize only when the drag ends, and never while
				// the error window is hidden.
				if ((_showEztParseErrWin) && (event.detail != SWT.DRAG)) {
					Rectangle sb = _sash.getBounds();
					_sash.setBounds(sb.x, event.y, sb.width, sb.height);
					doSashLayout(true);
				}
			}
		});

		setLayout(new EditorCompLayout());


		// when we're created, show or hide error window appropriately
		_errorsArea.setVisible(_showEztParseErrWin);
		_sash.setVisible(_showEztParseErrWin);

		// The packed height set here becomes the errorsBounds.height that doLayout keeps fixed, so
		// only the editor area absorbs later resizes.
		_eztParseErrWin.setNumLines(2);

		// need this to set the size of the error window appropriate to requested number of lines:
		_errorsArea.pack(true);

	}


	/**
	 * Splits the client area at the sash's current y: the editor runs from its own y down to
	 * sash.y, and the errors area from just below the sash to the bottom, both at full width.
	 * Example: client height 500 with the sash at y 380 and 5 high gives an editor height of 380,
	 * errors at y 385 with height 115. The changed argument is not used.
	 */
	public void doSashLayout(boolean changed) {
		Rectangle clientArea = getClientArea ();
		Rectangle editorBounds = _editorArea.getBounds();
		Rectangle sBounds = _sash.getBounds();
		Rectangle errorsBounds = _errorsArea.getBounds();

		editorBounds.width = clientArea.width;
		errorsBounds.width = clientArea.width;

		editorBounds.height = sBounds.y;
		errorsBounds.y = sBounds.y + sBounds.height;
		errorsBounds.height = clientArea.height - errorsBounds.y;

		_editorArea.setBounds(editorBounds);
		_errorsArea.setBounds(errorsBounds);
	}


	/**
	 * Stacks the editor, sash and errors area from y 0 at full width, keeping the sash and errors
	 * heights and giving the editor what remains. Example: client height 600, sash 5 and errors 80
	 * give an editor height of 515, the sash at y 515 and the errors area at y 520.
	 */
	public void doLayout(boolean changed) {
		String prefixStr = _classStr + "::doLayout:: ";

		_editor.getOutLog().println(prefixStr + "ENTER");


	  if (_showEztParseErrWin) {
	  	_editor.getOutLog().println(prefixStr + "_showEztParseErrWin cond;");
	    Rectangle clientArea = getClientArea();
			_editor.getOutLog().println(prefixStr + "clientArea==" + clientArea);
	    Rectangle editorAreaBounds = _editorArea.getBounds();
	    Rectangle sBounds = _sash.getBounds();
	    Rectangle errorsBounds = _errorsArea.getBounds();

	    // all three areas span the full client width
	    editorAreaBounds.width = clientArea.width;
	    sBounds.width = clientArea.width;
	    errorsBounds.width = clientArea.width;

	    editorAreaBounds.height = clientArea.height - sBounds.height - errorsBounds.height;

			editorAreaBounds.x = 0;
			editorAreaBounds.y = 0;
			sBounds.x = 0;
			sBounds.y = editorAreaBounds.height;

			errorsBounds.x = 0;
			errorsBounds.y = sBounds.y + sBounds.height;

			_editorArea.setBounds(editorAreaBounds);
	    _sash.setBounds(sBounds);
	    _errorsArea.setBounds(errorsBounds);
	  }
	  else {
	  	// With the error window hidden, only the editor area is placed, filling the whole client
	  	// area; the invisible sash and errors area keep their old bounds.
	  	_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond;");
	    Rectangle clientArea = getClientArea();
	    Rectangle editorAreaBounds = _editorArea.getBounds();
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; current editorAreaBounds=" + editorAreaBounds);
	    Rectangle editorBounds = _editorArea.getBounds();
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; current editorBounds=" + editorBounds);
	    // Compute the locations:
	    editorAreaBounds.width = clientArea.width;

	    editorAreaBounds.x = 0;
	    editorAreaBounds.y = 0;
			editorAreaBounds.height = clientArea.height;
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; call _editorArea.setBounds with editorAreaBounds=" + editorAreaBounds);
	    _editorArea.setBounds(editorAreaBounds);
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; call _editorArea.setBounds finished.");
	  }
	  _editor.getOutLog().println(prefixStr + "EXIT");

	}


	/**
	 * Performs the same placement as doLayout, computed from the current client area and child
	 * bounds.
	 */
	public void initLayout() {
		String prefixStr = _classStr + "::doLayout:: ";

		_editor.getOutLog().println(_classStr + "::initLayout:: ENTER");


	  if (_showEztParseErrWin) {
	  	_editor.getOutLog().println(prefixStr + "_showEztParseErrWin cond;");
	    Rectangle clientArea = getClientArea();
			_editor.getOutLog().println(prefixStr + "clientArea==" + clientArea);
	    Rectangle editorAreaBounds = _editorArea.getBounds();
	    Rectangle sBounds = _sash.getBounds();
	    Rectangle errorsBounds = _errorsArea.getBounds();

	    // all three areas span the full client width
	    editorAreaBounds.width = clientArea.width;
	    sBounds.width = clientArea.width;
	    errorsBounds.width = clientArea.width;

	    editorAreaBounds.height = clientArea.height - sBounds.height - errorsBounds.height;
			editorAreaBounds.x = 0;
			editorAreaBounds.y = 0;
			sBounds.x = 0;
			sBounds.y = editorAreaBounds.height;

			errorsBounds.x = 0;
			errorsBounds.y = sBounds.y + sBounds.height;

			_editorArea.setBounds(editorAreaBounds);
	    _sash.setBounds(sBounds);
	    _errorsArea.setBounds(errorsBounds);
	  }
	  else {
	  	_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond;");
	    Rectangle clientArea = getClientArea();
	    Rectangle editorAreaBounds = _editorArea.getBounds();
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; current editorAreaBounds=" + editorAreaBounds);
	    Rectangle editorBounds = _editorArea.getBounds();
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; current editorBounds=" + editorBounds);
	    // Compute the locations:
	    editorAreaBounds.width = clientArea.width;

	    editorAreaBounds.x = 0;
	    editorAreaBounds.y = 0;
			editorAreaBounds.height = clientArea.height;
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; call _editorArea.setBounds with editorAreaBounds=" + editorAreaBounds);
	    _editorArea.setBounds(editorAreaBounds);
			_editor.getOutLog().println(prefixStr + "!_showEztParseErrWin cond; call _editorArea.setBounds finished.");
	  }
	  _editor.getOutLog().println(prefixStr + "EXIT");

	}


	public Composite getEditorArea() {
		return _editorArea;
	}

	public Composite getErrorsArea() {
		return _errorsArea;
	}

	public PelmeLor getEditor() {
		return _editor;
	}

	public Sash getSash() {
		return _sash;
	}

	public CompileErrorWin getErrors() {
		return _eztParseErrWin;
	}


	/**
	 * Clearing first means rows never pile up across calls. A null list leaves the window empty
	 * with all three heading counts at zero and skips column packing.
	 */
	public void reloadErrors() {
		// delete old error lines:
		_eztParseErrWin.removeAll();		// this line clears the CompileErrorWin child widget of its contents

		// add new lines: 1) get list
		final ArrayList<ErrorLine> list = _editor.getCodeValidator().getErrors();
		if (list == null) {
			_eztParseErrWin.setHeading(0,0,0);
			return;
		}
		// Each ErrorLine becomes one row of line number and message.
		for (ErrorLine elem : list) {
			_eztParseErrWin.add(elem.lineNum, elem.errorStr);
		}

		// 2) update the counts on the details panel in the edit error window
		_eztParseErrWin.setHeading(_editor.getCodeValidator().eParser.errq.error_count12,
				_editor.getCodeValidator().eParser.errq.error_count04, _editor.getCodeValidator().eParser.errq.error_count00);
		// Packing runs after the rows and heading are set so the columns fit the new contents.
		_eztParseErrWin.packColumns();
	}

	//
	// method to hide/show compile error window...
	// parameter:  boolean true==hide window; false==show window
	//
	public void hideErrorWindow (boolean val) {
		String prefixStr = "EditorComp::hideErrorWindow:: ";
		_editor.getOutLog().println(prefixStr + "ENTER");

		// The parameter means hide, so the stored show flag is its inverse. While the editor
		// reports layout disabled, layout(true) is skipped, and the new visibility is placed on
		// the next layout pass.
		_showEztParseErrWin = !val;
		_errorsArea.setVisible(_showEztParseErrWin);
		_sash.setVisible(_showEztParseErrWin);
		if (!_editor.getLayoutDisabled()) {
			_editor.getOutLog().println(prefixStr + "call layout(true)");
			layout(true);
			_editor.getOutLog().println(prefixStr + "call layout(true) finished.");
		}
		_editor.getOutLog().println(prefixStr + "EXIT");
	}

	public boolean getShowErrWin() {
		return _showEztParseErrWin;
	}

}
