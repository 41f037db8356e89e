/*
 * Loads a document's lines into the SWT styled-text editor from a worker thread, passing every
 * widget change to the display thread through syncExec. Lines come from setLines or
 * setLinesFromBytes, or are rebuilt from a hex byte buffer through the temporary hex file; run or
 * load then does the work. run serializes loads through the controller's busy flag and its
 * monitor. load sizes the editor, pads lines to the record length, fills lineInfo, inserts and
 * styles the text in blocks, marks line attributes and restores saved state. A LocalException is
 * recorded in the failed flag, message and throwable instead of being thrown.
 */
package pelmeLor;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.ByteToPrintableChar;
import miraTro.Pair;
import miraTro.TreePath;

import pelmeLor.editorProperties.EditorProperties;

public class NewDocumentLoader implements Runnable {
	final private static String _classStr = "NewDocumentLoader";
	private Display _display;
	private Shell _parentShell;

	private PelmeLor _controller;
	private AppContext _appContext;
	private SpfStyledText _spfText;
	private StyledText _editText;
	private CodeValidator _codeValidator;
	private boolean _codeValidationMode;

	private boolean _failed;
	private boolean _hexMode;
	private String _emsg;

	private String _newline;
	/**
	 * Character offset in _editText where the next block of text is inserted; it is taken from the
	 * caret after UI setup and advanced by each inserted block, always on the display thread.
	 */
	private int _coff;
	/**
	 * 1-based editor line where styling of the block being inserted starts; it begins at 1 and
	 * moves ahead by each block's line count.
	 */
	private int _styleStartLine;

	/**
	 * -1 makes load use the longest line, but never less than the editor's recLen; any
	 * non-negative value from setMaxRecLen is used as is.
	 */
	private int _maxRecLen = -1;
	private ArrayList<String> _lines;
	private ArrayList<ByteArray> _hexBuf;
	/**
	 * When true, run waits for the controller's busy flag to clear, sets it, and clears it after
	 * loading; false skips both steps.
	 */
	private boolean _acquireLock;
	private Throwable _throwable;
	private Logger _outLog;
	private Logger _errLog;
	private String _fullPathName;

	public NewDocumentLoader(Display display, Shell pshell, PelmeLor control, boolean hexMode) {
		_controller = control;
		_appContext = control.getAppContext();
		_display = display;
		_parentShell = pshell;

		_spfText = _controller.getTextObject();
		_editText = _controller.getStyledText();

		_failed = false;

		_hexMode = hexMode;
		_emsg = null;

		_newline = _controller.getLineSeparator();
		_coff = 0;

		_lines = null;
		_hexBuf = null;

		_acquireLock = true;

		_outLog = _controller.getOutLog();
		_errLog = _controller.getErrLog();

		_fullPathName = _controller.getFullPath();
	}

	public void setLines(ArrayList<String> lines) {
		_lines = lines;
	}

	public ArrayList<String> getLines() {
		return _lines;
	}

	public void setHexBuf(ArrayList<ByteArray> hexBuf) {
		_hexBuf = hexBuf;
	}

	public void setMaxRecLen(int len) {
		_maxRecLen = len;
	}

	public void setAcquireLock(boolean val) {
		_acquireLock = val;
	}

	/**
	 * Splits raw bytes into lines, counting CR, LF and CR LF as one break each and decoding each
	 * other byte with ByteToPrintableChar and a "." argument. Only the first ld.length bytes of an
	 * element are read, where ld is the lineInfo entry at cnt * fact + 1; with fact 2 the third
	 * element uses entry 5. A line may span elements, and a CR ending one element followed by an
	 * LF starting the next is still one break.
	 */
	public void setLinesFromBytes(ArrayList<ByteArray> lines) throws LocalException {
		_outLog.println("NewDocumentLoader::setLinesFromBytes:: ENTER");

		_lines = new ArrayList<String>(lines.size());

		boolean inCr = false;
		boolean insertLine = false;
		int fact = _controller.getHexLineCntFact();
		StringBuilder sb = new StringBuilder();
		int cnt = 0;
		inCr = false;
		insertLine = false;
		ByteToPrintableChar byteConverter = new ByteToPrintableChar(_appContext.getCharset(), ".");

		for (ByteArray elem : lines) {
			int cc;
			byte[] data = elem.getArray();
			LineData ld = _spfText.lineInfo.get(cnt++ * fact + 1);

			for (int ii = 0; ii < ld.length; ++ii) {
				cc = data[ii];

				// A CR ends the line at once, and inCr stops a following LF from ending a second,
				// empty line: "a", CR, LF, "b" gives "a" and "b", while "a", CR, CR, "b" gives
				// "a", "" and "b".
				if (cc == '\r') {
					insertLine = true;
					inCr = true;
				} else if (cc == '\n') {
					if (inCr) {
						insertLine = false;
					} else {
						insertLine = true;
					}

					inCr = false;
				} else {
					insertLine = false;
					inCr = false;
					sb.append(byteConverter.decode(data[ii]));
				}

				if (insertLine) {
					_lines.add(sb.toString());
					sb = new StringBuilder();
					insertLine = false;
				}
			}
		}

		// A last line without a terminator is kept, but a final break adds no empty line: "a"
		// followed by LF yields only "a".
		if (sb.length() > 0) {
			_lines.add(sb.toString());
		}

		_outLog.println("NewDocumentLoader::setLinesFromBytes:: _lines.size()=" + _lines.size());
		_outLog.println("NewDocumentLoader::setLinesFromBytes:: EXIT");
	}

	/**
	 * The busy claim is released in finally, so a load that throws still unblocks the next waiter;
	 * the release runs through asyncExec on the display thread and wakes every waiter with
	 * notifyAll.
	 */
	public void run() {
		if (_acquireLock) {
			synchronized (_controller) {
				while (_controller.getBusy()) {
					// An interrupt is only logged; the loop checks the busy flag again and goes
					// back to waiting.
					try {
						_outLog.println("NewDocumentLoader::run():: going into wait()");
						_controller.wait();
					} catch (InterruptedException ex) {
						// continue
						_errLog.println(" thread interrupted on wait()");
					}
				}
				_controller.setBusy(true);
			}
		}

		try {
			load();
		} finally {
			if (_acquireLock) {
				_display.asyncExec(new Runnable() {
					@Override
					public void run() {
						synchronized (_controller) {
							_controller.setBusy(false);
							_controller.notifyAll();
						} // sync
					} // run()
				});
			}
		} // finally
	}

	/**
	 * Runs off the display thread; each syncExec blocks until its job has run, so the UI steps
	 * happen in order. Only LocalException is caught; other throwables reach the caller.
	 */
	public void load() {
		try {
			_outLog.println(String.format("NewDocumentLoader::load:: _hexMode=%s", _hexMode));

			// Kept so the modified flag can be put back after the text has been inserted and state
			// restored.
			boolean textModified = _controller.getTextObject().getTextModified();

			// emsg is reset before each file step so the catch reports which of the two operations
			// failed.
			String emsg = "";

			// Write the hex buffer to the temporary hex file and read it back as lines.
			if (_hexBuf != null) {
				_outLog.println("NewDocumentLoader::load:: _hexBuf != null");

				try {
					emsg = "An IOExcpetion occurred during save to temporary hex file.";
					saveBytesToTempFile(getTempHexFile(), _hexBuf);
					emsg = "An IOExcpetion occurred during load of temporary hex file.";
					loadLinesFromTempFile(getTempHexFile());
				} catch (IOException ex) {
					String msg = emsg + System.lineSeparator() + System.lineSeparator()
						+ "System Message: " + ex.getMessage();
					throw new LocalException(msg);
				}
			} else if (_controller.getHexMode()) {
				_outLog.println("NewDocumentLoader::load:: _hexBuf == null");
				setHexBuf(_controller.getHexBuf());

				try {
					emsg = "An IOExcpetion occurred during load of temporary hex file.";
					loadLinesFromTempFile(getTempHexFile());
				} catch (IOException ex) {
					String msg = emsg + System.lineSeparator() + System.lineSeparator()
						+ "System Message: " + ex.getMessage();
					throw new LocalException(msg);
				}
			}

			if (_lines == null) {
				throw new LocalException("NewDocumentLoader::load:: _lines == null so nothing can be"
					+ " done.  NewDocumentLoader::setLines() must be called. This is a bug.");
			}

			_codeValidator = _controller.getStateData().getCodeValidator();
			_codeValidationMode = _controller.getStateData().getCodeValidationMode();

			_controller.stopAutoBackup(_controller.getAutoBackupThread(), _controller.getAutoBackupStop());
			_controller.stopAutoBackup(_controller.getCodeBackupThread(), _controller.getCodeBackupStop());

			_controller.initializeEditor();

			// Runs on the display thread; the layout is rebuilt and the shell packed only when
			// adjustForScreenSize reports a change. A LocalException is kept in the job's result
			// fields and raised on the worker thread after syncExec returns.
			class AdjustEditorSize extends RunnableWithResult {
				PelmeLor _editor;
				public AdjustEditorSize(PelmeLor i_editor) {
					_editor = i_editor;
				}

				public void run() {
					try {
						Pair<Point,Boolean> pairX = _editor.adjustForScreenSize(_editor);
						Point rowsCols = pairX.first;
						boolean changed = pairX.second;

						if (changed) {
							_editor.resetInitLayout(rowsCols.x, rowsCols.y);
							_editor.initUserInterface();
							_editor.setLayoutDisabled(false);
							_editor.getShell().pack(true);
						}
					} catch (LocalException ex) {
						setFailed(true);
						setMessage("NewDocumentLoader::AdjustEditorSize failed.");
						setThrowable(ex);
					}
				}
			}; // class

			AdjustEditorSize adjustEditorSizeJob = new AdjustEditorSize(_controller);
			_display.syncExec(adjustEditorSizeJob);

			if (adjustEditorSizeJob.getFailed()) {
				throw new LocalException(adjustEditorSizeJob.getMessage());
			}

			if (_hexMode) {
				_controller.setHexMode(_hexMode);
				_controller.setLineStylesEnabled(false);
			} else if (_codeValidationMode && _codeValidator != null) {
				EditorProperties editorProps = _controller.getEditorProps();

				if (editorProps.codeLeftLimit == 1 && editorProps.codeRightLimit == editorProps.recLen) {
					_controller.setLineStylesEnabled(false);
				} else {
					_controller.setLineStylesEnabled(true);
				}
			}

			int maxRecLen = 0;

			// Lines of lengths 40 and 90 with recLen 80 give 90; lines of at most 80 give 80.
			if (_maxRecLen < 0) {
				for (String elem : _lines) {
					int val = elem.length();
					if (val > maxRecLen) {
						maxRecLen = val;
					}
				}

				if (maxRecLen < _controller.getEditorProps().recLen) {
					maxRecLen = _controller.getEditorProps().recLen;
				}
			} else {
				maxRecLen = _maxRecLen;
			}

			_spfText.resetEditor(maxRecLen);

			_outLog.println("NewDocumentLoader::load:: resetEditor with maxRecLen=" + maxRecLen);

			int lineCnt = 0;
			LineData ld;
			String elem;
			ArrayList<LineData> ldList = _spfText.lineInfo;
			// Each line is padded with spaces to the record length, and a LineData with the
			// unpadded length goes in at lineCnt after the increment, so data lines fill lineInfo
			// from index 1. Replacing elements with set is not a structural change, so the
			// iterator stays valid.
			for (Iterator iterator = _lines.iterator(); iterator.hasNext();) {
				elem = (String) iterator.next();
				_lines.set(lineCnt, _controller.padLine(elem, elem.length(), _spfText.getRecLen(),' '));
				ld = new LineData(0, elem.length(), _spfText.getRecLen(), lineCnt);
				++lineCnt;
				ldList.add(lineCnt, ld);
			}

			_controller.setIsNewFile(false);
			_controller.setLineInfoForOpen();

			// On the display thread, puts the caret at the data start, disables saving, sets the
			// loading flag and takes the caret offset as the first insertion point.
			RunnableWithResult job = new RunnableWithResult() {
				public void run() {
					_controller.exitSearchReplace();
					_controller.initUserInterface();

					_controller.setEditCaretOffset(_controller.getDataStartOffset());

					_controller.setSaveEnabled(false);
					_controller.setLoadingFile(true);
					_coff = _editText.getCaretOffset();
				}
			};

			_display.syncExec(job);

			if (job.getFailed()) {
				throw new LocalException(job.getMessage());
			}

			final int blockSize = 1024 * 10;
			StringBuilder buf = new StringBuilder();
			int lim = _lines.size();
			int jj = 0;
			_styleStartLine = 1;

			_outLog.println("NewDocumentLoader::load:: _lines.size()=" + _lines.size());
			long startTimeMs = System.currentTimeMillis();

			for (int ii = 0; ii < lim; ++ii) {

				buf.append(_lines.get(ii)+_newline);
				if (++jj == blockSize) {
					final String syncBuf = buf.toString();
					final int syncSize = jj;
					_display.syncExec(new Runnable() {
						public void run() {
							_outLog.println("NewDocumentLoader::load:: call replaceTextRange: " + "_coff=" + _coff);
							_editText.replaceTextRange(_coff, 0, syncBuf);
							_outLog.println("NewDocumentLoader::load:: call replaceTextRange done.");
							_coff += syncBuf.length();
							_controller.setAllLineStyles(_styleStartLine, syncSize);
						}
					});

					buf = new StringBuilder();
					_styleStartLine += jj;
					jj = 0;
				}
			}

			// The remainder block clears the loading flag on the display thread before styling;
			// with no remainder the flag is cleared here on the worker thread.
			if (jj > 0) {
				final String syncBuf = buf.toString();
				final int syncSize = jj;
				_display.syncExec(new Runnable() {
					public void run() {
						_outLog.println("NewDocumentLoader::load:: call replaceTextRange: " + "_coff=" + _coff);
						_editText.replaceTextRange(_coff, 0, syncBuf);
						_outLog.println("NewDocumentLoader::load:: call replaceTextRange done.");
						_controller.setLoadingFile(false);
						_controller.setAllLineStyles(_styleStartLine, syncSize);
					}
				});
			} else {
				_controller.setLoadingFile(false);
			}

			_display.syncExec(new Runnable() {
				public void run() {
					_controller.computeAndDisplayDataStrings(-1);
				}
			});

			long endTimeMs = System.currentTimeMillis();
			_outLog.println("NewDocumentLoader::load:: time to insert lines="+(endTimeMs-startTimeMs));
			startTimeMs = endTimeMs;

			setAttributes();

			// focus on styled text
			_display.syncExec(new Runnable() {
				public void run() {
					_controller.getLineAttribComp().redraw();
					_editText.setFocus();

					if (_lines.size() > 0) {
						_controller.setEditCaretOffset(_editText.getOffsetAtLine(1));
					} else {
						_controller.setEditCaretOffset(_editText.getOffsetAtLine(0));
					}

					if (_controller.getVisibleCols()) {
						_errLog.println("OpenFile:: calling setColumnsCursorOffset(0)");
						_controller.setColumnsCursorOffset(0);
					}
				}
			}); // Runnable

			// State is restored only after all text and attributes exist, and then the modified
			// flag saved at the start is put back.
			_controller.getStateData().restoreState(_controller);
			_controller.getTextObject().setTextModified(textModified);
			endTimeMs = System.currentTimeMillis();
			_outLog.println("NewDocumentLoader::load:: time to set attributes="+(endTimeMs-startTimeMs));
		} catch (LocalException ex) {
			setFailed(true);
			setMessage(ex.getMessage());
			setThrowable(ex); // caller can re-throw LocalException.
			_controller.setLoadingFile(false);
		}
	}

	/**
	 * On the display thread, marks each attribute row from index 1 up to, but not including, the
	 * last as readable and writable. Each flag is copied from the LineData to the matching
	 * AttribItem and that row is redrawn. lineInfo is read with the same index, so it needs at
	 * least attribItems.size() - 1 entries.
	 */
	public void setAttributes() {
		_display.syncExec(new Runnable() {
			public void run() {
				LineData ldata;
				AttribItem item;

				ArrayList<AttribItem> attribItems = _controller.getLineAttribComp().getAttribItems();
				_outLog.println("NewDocumentLoader:: attribItems.size()=" + attribItems.size());

				for (int kk = 1; kk < attribItems.size() - 1; kk++) {
					ldata = _spfText.lineInfo.get(kk);
					item = attribItems.get(kk);
					ldata.setRead(true);
					item.setRead(ldata.getRead());
					ldata.setWrite(true);
					item.setWrite(ldata.getWrite());
					_controller.getLineAttribComp().setLine(kk);

				}
			}
		}); // display.syncExec
	}

	public boolean getFailed() {
		return _failed;
	}

	public void setFailed(boolean val) {
		_failed = val;
	}

	public String getMessage() {
		return _emsg;
	}

	public void setMessage(String msg) {
		_emsg = msg;
	}

	public void setThrowable(Throwable val) {
		_throwable = val;
	}

	public Throwable getThrowable() {
		return _throwable;
	}

	/* Writes the hex zone lines and ruler of each buffer element to a file. */
	private void printHexBuf(String fileName, ArrayList<ByteArray>hexBuf) throws IOException {
		// Each element takes four lines: zone1, zone0, the ruler and a blank separator. The
		// OutputStreamWriter has no charset argument, so the platform default applies, and an
		// existing file is overwritten.
		try (FileOutputStream fos = new FileOutputStream(fileName);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);) {
			for (ByteArray elem : hexBuf) {
				StringBuilder zone0 = new StringBuilder();
				StringBuilder zone1 = new StringBuilder();
				StringBuilder ruler = new StringBuilder();

				_controller.getTextObject().hexBuildZoneLines(elem, zone0, zone1, ruler);

				bw.write(zone1.toString(),0,zone1.length());
				bw.newLine();
				bw.write(zone0.toString(),0,zone0.length());
				bw.newLine();
				bw.write(ruler.toString(),0,ruler.length());
				bw.newLine();
				bw.newLine();
			}
		}
	}

	/**
	 * Writes the first size() bytes of each element back to back with no separators, so line
	 * breaks in the file come only from CR and LF bytes in the data. The file is created or
	 * truncated, and load wraps any IOException in a LocalException.
	 */
	private void saveBytesToTempFile(String fileName, ArrayList<ByteArray>hexBuf) throws IOException {
		String prefixStr = _classStr + "::saveBytesToTempFile:: ";
		_outLog.println(prefixStr + "ENTER");
		_outLog.println(prefixStr + "fileName=" + fileName);

		try (FileOutputStream fos = new FileOutputStream(fileName);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			) {

			for (ByteArray elem : hexBuf) {
				bos.write(elem.getArray(),0,elem.size());
			}
		}
		 catch (IOException ex) {
			throw ex;
		}

		_outLog.println(prefixStr + "EXIT");
	}

	/**
	 * Replaces _lines with the file's lines, decoded with the application charset. The capacity
	 * hint is the hex buffer's element count, or else the editor's line count fetched through the
	 * display thread. readLine splits on LF, CR or CR LF and drops the terminators, so a final
	 * break adds no empty line.
	 */
	private void loadLinesFromTempFile(String fileName) throws IOException {
		String prefixStr = _classStr + "::loadLinesFromTempFile:: ";
		_outLog.println(prefixStr + "fileName==" + fileName);

		int lcnt;
		if (_hexBuf != null) {
			_lines = new ArrayList<String>(_hexBuf.size());
		} else {
			lcnt = _controller.getLineCount_syncExec();
			_outLog.println(prefixStr + "lcnt==" + lcnt);
			_lines = new ArrayList<String>(lcnt);
		}

		try (FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis,_appContext.getCharset());
			BufferedReader br = new BufferedReader(isr);) {

			String buf = "";

			while ((buf = br.readLine()) != null) {
				_lines.add(buf);
			}
		} catch (IOException ex) {
			throw ex;
		}

		_outLog.println(prefixStr + "_lines.size()==" + _lines.size());
	}

	/* returns the path of the temporary hex file for the opened file */
	private String getTempHexFile() {
		return PelmeLor.getTempHexPath(_fullPathName);
	}

	/*
		Not used.  Builds the path of the hidden ".print.hex." file placed
		next to the opened file.
	*/
	private String getPrintFile() {
		TreePath filePath = new TreePath(_fullPathName);
		TreePath baseDir = filePath.getBasePath();
		String fname = filePath.getName();

		// The name from TreePath gets the ".print.hex." prefix and is joined to the base path with
		// File.separator.
		String tempName = new StringBuilder()
					.append(".print.hex.")
					.append(fname)
					.toString();

		String tempFullPath = new StringBuilder()
					.append(baseDir.toString())
					.append(File.separator)
					.append(tempName)
					.toString();

		return tempFullPath;
	}

} // NewDocumentLoader
