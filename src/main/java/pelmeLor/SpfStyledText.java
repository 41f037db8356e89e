package pelmeLor;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * The line model under the editor's StyledText. Line 0 holds the << top of data >> marker and the
 * last line the << bottom of data >> marker; the data lines between them are padded with blanks
 * to their record length. lineInfo holds one LineData per text line, index for index, and every
 * edit of the data lines goes through this class so that both stay in step. Changes can be kept
 * on an undo stack; a change made with useTopOfStack joins the group on top of the stack, so one
 * undo takes back the whole group.
 */
public class SpfStyledText {

	public static final String TOP_OF_DATA = "<< top of data >>";
	public static final String BOTTOM_OF_DATA = "<< bottom of data >>";

	public ArrayList<LineData> lineInfo;

	private PelmeLor _controller;
	private StyledText _editText;
	private Display _display;

	private int _recLen;
	private int _tabs;
	private boolean _expandTabs;
	private boolean _commandCapsOn;
	private boolean _textModified;
	private int _autoIndent;
	private boolean _insertCharMode;

	private boolean _insertLineMode;
	private int _insertStart;
	private int _insertCnt;

	private DecimalFormat _decimalFormat;

	private ArrayDeque<ArrayList<Change>> _undoStack;
	private ArrayDeque<ArrayList<Change>> _redoStack;

	/**
	 * One stored edit. A MODIFY keeps the whole line before and after, an INSERT or DELETE keeps
	 * the lines and their LineData.
	 */
	private static class Change {
		static final int MODIFY = 0;
		static final int INSERT = 1;
		static final int DELETE = 2;

		int type;
		int lineNum;
		ArrayList<String> oldText = new ArrayList<String>();
		ArrayList<LineData> oldData = new ArrayList<LineData>();
		ArrayList<String> newText = new ArrayList<String>();
		ArrayList<LineData> newData = new ArrayList<LineData>();
		// hex mode: the record (0 based) of the hex buffer the change rewrote, -1 for none
		int hexRec = -1;
		ByteArray oldBytes;
		ByteArray newBytes;
	}

	public SpfStyledText(PelmeLor controller, StyledText editText, int recLen) {
		_controller = controller;
		_editText = editText;
		_display = editText.getDisplay();
		_recLen = recLen;
		_tabs = 4;
		_expandTabs = true;
		_commandCapsOn = false;
		_autoIndent = 0;
		_insertCharMode = false;
		_decimalFormat = new DecimalFormat("000000");
		_undoStack = new ArrayDeque<ArrayList<Change>>();
		_redoStack = new ArrayDeque<ArrayList<Change>>();
		lineInfo = new ArrayList<LineData>();
		resetLineInfo();
	}

	private void resetLineInfo() {
		lineInfo.clear();
		lineInfo.add(new LineData(0, 0, _recLen, 0));
		lineInfo.add(new LineData(0, 0, _recLen, 0));
		_insertLineMode = false;
		_insertStart = -1;
		_insertCnt = 0;
		_undoStack.clear();
		_redoStack.clear();
		_textModified = false;
	}

	/**
	 * Empties the document: only the two marker lines are left, the record length becomes recLen
	 * and the undo history is dropped.
	 */
	public void resetEditor(int recLen) {
		_recLen = recLen;
		resetLineInfo();
		_display.syncExec(new Runnable() {
			public void run() {
				if (!_editText.isDisposed()) {
					_editText.setText(TOP_OF_DATA + _editText.getLineDelimiter() + BOTTOM_OF_DATA);
				}
			}
		});
	}

	public int getRecLen() {
		return _recLen;
	}

	public int getTabs() {
		return _tabs;
	}

	public boolean getExpandTabs() {
		return _expandTabs;
	}

	/**
	 * The blanks that replace one TAB when tabs are expanded.
	 */
	public String getTabExpansion() {
		StringBuilder sb = new StringBuilder(_tabs);
		for (int ii = 0; ii < _tabs; ii++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	public boolean getCommandCapsOn() {
		return _commandCapsOn;
	}

	/**
	 * With caps on, typed letters and changed lines go in upper case.
	 */
	public void setCommandCapsOn(boolean val) {
		_commandCapsOn = val;
	}

	public void setAutoIndent(int val) {
		_autoIndent = val;
	}

	public boolean getTextModified() {
		return _textModified;
	}

	public void setTextModified(boolean val) {
		_textModified = val;
	}

	public DecimalFormat getDecimalFormat() {
		return _decimalFormat;
	}

	public boolean getInsertLineMode() {
		return _insertLineMode;
	}

	/**
	 * Columns the text takes on screen, counted as LoadTextFromFile counts them: an expanded TAB
	 * takes getTabs() columns, an unexpanded one moves to the next tab stop.
	 */
	public int computeDisplayLength(String str) {
		int disp = 0;
		for (int ii = 0; ii < str.length(); ii++) {
			if (str.charAt(ii) == '\t') {
				if (_expandTabs) {
					disp += _tabs;
				} else {
					disp = ((disp / _tabs) * _tabs) + _tabs;
				}
			} else {
				disp++;
			}
		}
		return disp;
	}

	public int getRecordLength(int lineNum) {
		return lineInfo.get(lineNum).recordLength;
	}

	/**
	 * pt.x receives the number of characters on the line and pt.y the line's offset inside the
	 * insert block (0 when the line is not in one).
	 */
	public int getRecordLength(int lineNum, Point pt) {
		LineData ld = lineInfo.get(lineNum);
		pt.x = ld.length;
		if (_insertLineMode && lineNum >= _insertStart && lineNum < _insertStart + _insertCnt) {
			pt.y = lineNum - _insertStart;
		} else {
			pt.y = 0;
		}
		return ld.recordLength;
	}

	/**
	 * As getRecordLength(int, Point), and lda[0] receives the line's LineData.
	 */
	public int getRecordLength(int lineNum, Point pt, LineData[] lda) {
		lda[0] = lineInfo.get(lineNum);
		return getRecordLength(lineNum, pt);
	}

	/**
	 * The padded length of the line, which is what a copy of the line takes from the widget.
	 */
	public int getLineRecordLength(int lineNum) {
		return lineInfo.get(lineNum).recordLength;
	}

	/**
	 * Block selection: bounds.x is the first line, bounds.height the number of lines, bounds.y
	 * the first column and bounds.width the number of columns. Each line gives one string, cut to
	 * its record length.
	 */
	public ArrayList<String> getSelection(final Rectangle bounds) {
		final ArrayList<String> list = new ArrayList<String>();
		_display.syncExec(new Runnable() {
			public void run() {
				int lcnt = _editText.getLineCount();
				for (int ii = 0; ii < bounds.height; ii++) {
					int lnum = bounds.x + ii;
					if (lnum < 1 || lnum >= lcnt - 1) {
						continue;
					}
					int recLen = lineInfo.get(lnum).recordLength;
					int start = Math.min(bounds.y, recLen);
					int end = Math.min(bounds.y + bounds.width, recLen);
					int off = _editText.getOffsetAtLine(lnum);
					list.add(_editText.getTextRange(off + start, end - start));
				}
			}
		});
		return list;
	}

	/**
	 * Builds the two hex zone lines and the column ruler for one record, decoded with the editor's
	 * charset.
	 */
	public void hexBuildZoneLines(ByteArray elem, StringBuilder zone0, StringBuilder zone1, StringBuilder ruler) {
		miraTro.Util.hexBuildZoneLines(elem, new StringBuilder(), zone0, zone1, ruler,
				_controller.getAppContext().getCharset());
	}

	private String pad(String str, int len) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < len) {
			sb.append(' ');
		}
		return sb.toString();
	}

	private String getLineText(int lineNum) {
		int off = _editText.getOffsetAtLine(lineNum);
		return _editText.getTextRange(off, lineInfo.get(lineNum).recordLength);
	}

	/* ---- the primitive edits; they run on the display thread ---- */

	private void doReplaceLine(int lineNum, String text, LineData ld) {
		int off = _editText.getOffsetAtLine(lineNum);
		int oldLen = lineInfo.get(lineNum).recordLength;
		_editText.replaceTextRange(off, oldLen, pad(text, ld.recordLength));
		lineInfo.set(lineNum, ld);
	}

	/**
	 * Hex mode: puts the bytes of record rec into the hex buffer and rewrites its high and low
	 * nibble lines, which follow the record's text line textLine.
	 */
	private void setHexRecord(int rec, int textLine, ByteArray bytes) {
		_controller.getHexBuf().set(rec, bytes);
		StringBuilder high = new StringBuilder();
		StringBuilder low = new StringBuilder();
		for (int ii = 0; ii < bytes.size(); ii++) {
			int val = 0xFF & bytes.get(ii);
			high.append(Integer.toHexString(val / 0x10));
			low.append(Integer.toHexString(val & 0x0F));
		}
		for (int ii = 1; ii <= 2; ii++) {
			LineData ld = new LineData(lineInfo.get(textLine + ii));
			ld.length = bytes.size();
			doReplaceLine(textLine + ii, (ii == 1 ? high : low).toString(), ld);
		}
	}

	private void doInsertLines(int dstLine, ArrayList<String> lines, ArrayList<LineData> lds) {
		String nl = _editText.getLineDelimiter();
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < lines.size(); ii++) {
			sb.append(pad(lines.get(ii), lds.get(ii).recordLength));
			sb.append(nl);
		}
		int off = _editText.getOffsetAtLine(dstLine);
		lineInfo.addAll(dstLine, lds);
		_editText.replaceTextRange(off, 0, sb.toString());
	}

	private void doDeleteLines(int dstLine, int numLines) {
		int start = _editText.getOffsetAtLine(dstLine);
		int end = _editText.getOffsetAtLine(dstLine + numLines);
		for (int ii = 0; ii < numLines; ii++) {
			lineInfo.remove(dstLine);
		}
		_editText.replaceTextRange(start, end - start, "");
	}

	private void storeChange(Change change, boolean useTopOfStack) {
		_redoStack.clear();
		if (useTopOfStack && !_undoStack.isEmpty()) {
			_undoStack.peek().add(change);
		} else {
			ArrayList<Change> group = new ArrayList<Change>();
			group.add(change);
			_undoStack.push(group);
		}
	}

	/**
	 * Inserts lines in front of dstLine, with the given LineData copied. Lines shorter than their
	 * record length are padded. When caretLine is not negative the caret goes to caretCol on that
	 * line afterwards.
	 *
	 * codevUseLastChange: the code validator reads the edits from the widget itself, so the flag
	 * needs no work here.
	 */
	public void insertLines(final ArrayList<String> lines, final ArrayList<LineData> ll, final int dstLine,
			final int caretLine, final int caretCol, final boolean storeChange, final boolean useTopOfStack,
			boolean codevUseLastChange) {
		if (lines.isEmpty()) {
			return;
		}
		// Set before the widget changes, so the editor's modify listener already sees it.
		_textModified = true;
		_display.syncExec(new Runnable() {
			public void run() {
				ArrayList<LineData> lds = new ArrayList<LineData>(ll.size());
				for (LineData ld : ll) {
					lds.add(new LineData(ld));
				}
				doInsertLines(dstLine, lines, lds);
				if (storeChange) {
					Change change = new Change();
					change.type = Change.INSERT;
					change.lineNum = dstLine;
					change.newText.addAll(lines);
					for (LineData ld : lds) {
						change.newData.add(new LineData(ld));
					}
					storeChange(change, useTopOfStack);
				}
				if (caretLine >= 0) {
					_controller.setEditCaretOffset(_editText.getOffsetAtLine(caretLine) + caretCol);
				}
			}
		});
	}

	/**
	 * Deletes numLines lines starting at dstLine; the marker lines are never deleted.
	 */
	public void deleteLines(final int dstLine, final int numLines, final boolean storeChange,
			final boolean useTopOfStack, boolean codevUseLastChange) {
		_display.syncExec(new Runnable() {
			public void run() {
				int lim = numLines;
				int lcnt = _editText.getLineCount();
				if (dstLine < 1 || dstLine > lcnt - 2) {
					return;
				}
				if (dstLine + lim > lcnt - 1) {
					lim = (lcnt - 1) - dstLine;
				}
				if (lim < 1) {
					return;
				}
				Change change = new Change();
				change.type = Change.DELETE;
				change.lineNum = dstLine;
				for (int ii = 0; ii < lim; ii++) {
					change.oldText.add(getLineText(dstLine + ii));
					change.oldData.add(new LineData(lineInfo.get(dstLine + ii)));
				}
				_textModified = true;
				doDeleteLines(dstLine, lim);
				if (storeChange) {
					storeChange(change, useTopOfStack);
				}
				_insertLineMode = false;
			}
		});
	}

	public void modifyLine(ArrayList<LineChangeData> list, boolean storeChange, boolean useTopOfStack,
			boolean codevUseLastChange, boolean multiLineChange) throws ModifyException {
		modifyLine(list, storeChange, useTopOfStack, codevUseLastChange, multiLineChange, true);
	}

	/**
	 * Each entry replaces lcd.length characters at column lcd.offset of line lcd.lineNum with
	 * lcd.text. The line keeps its record length: shorter text is padded again, and a result that
	 * no longer fits throws ModifyException before anything is changed. With multiLineChange all
	 * entries make one undo step, otherwise each is its own step. With moveCaret the caret ends
	 * after the last replaced text.
	 */
	public void modifyLine(final ArrayList<LineChangeData> list, final boolean storeChange, final boolean useTopOfStack,
			boolean codevUseLastChange, final boolean multiLineChange, final boolean moveCaret) throws ModifyException {
		final String[] emsg = new String[1];
		final int[] eline = new int[1];
		_display.syncExec(new Runnable() {
			public void run() {
				int lcnt = _editText.getLineCount();
				ArrayList<String> newLines = new ArrayList<String>(list.size());
				for (LineChangeData lcd : list) {
					if (lcd.lineNum < 1 || lcd.lineNum > lcnt - 2) {
						emsg[0] = "SpfStyledText::modifyLine:: line number out of range: " + lcd.lineNum;
						eline[0] = lcd.lineNum;
						return;
					}
					LineData ld = lineInfo.get(lcd.lineNum);
					if (!ld.getWrite()) {
						emsg[0] = "Line number " + lcd.lineNum + " does not have write permission.";
						eline[0] = lcd.lineNum;
						return;
					}
					String chars = pad(getLineText(lcd.lineNum).substring(0, ld.length), lcd.offset);
					int end = Math.min(lcd.offset + lcd.length, chars.length());
					String text = (lcd.text == null) ? "" : lcd.text;
					String newLine = chars.substring(0, lcd.offset) + text + chars.substring(end);
					if (newLine.length() > ld.recordLength) {
						emsg[0] = "The change on line number " + lcd.lineNum + " does not fit in the record length of "
								+ ld.recordLength + ".";
						eline[0] = lcd.lineNum;
						return;
					}
					newLines.add(newLine);
				}
				_textModified = true;
				boolean useTop = useTopOfStack;
				for (int ii = 0; ii < list.size(); ii++) {
					LineChangeData lcd = list.get(ii);
					String newLine = newLines.get(ii);
					Change change = new Change();
					change.type = Change.MODIFY;
					change.lineNum = lcd.lineNum;
					change.oldText.add(getLineText(lcd.lineNum));
					change.oldData.add(new LineData(lineInfo.get(lcd.lineNum)));
					LineData ld = new LineData(lineInfo.get(lcd.lineNum));
					ld.length = newLine.length();
					doReplaceLine(lcd.lineNum, newLine, ld);
					change.newText.add(newLine);
					change.newData.add(new LineData(ld));
					if (lcd.bytes != null && _controller.getHexMode() && _controller.getHexBuf() != null) {
						// the bytes of the record change with its text line
						change.hexRec = _controller.getHexLineNum(lcd.lineNum);
						change.oldBytes = new ByteArray(_controller.getHexBuf().get(change.hexRec));
						ByteArray rec = new ByteArray(change.oldBytes);
						rec.replace(lcd.offset, lcd.length, lcd.bytes);
						change.newBytes = new ByteArray(rec);
						setHexRecord(change.hexRec, lcd.lineNum, rec);
					}
					if (storeChange) {
						storeChange(change, useTop);
						if (multiLineChange) {
							useTop = true;
						}
					}
				}
				if (moveCaret && !list.isEmpty()) {
					LineChangeData lcd = list.get(list.size() - 1);
					int len = (lcd.text == null) ? 0 : lcd.text.length();
					_controller.setEditCaretOffset(_editText.getOffsetAtLine(lcd.lineNum) + lcd.offset + len);
				}
			}
		});
		if (emsg[0] != null) {
			throw new ModifyException(emsg[0], eline[0]);
		}
	}

	/**
	 * Takes back the last group of stored changes. Returns false when there is nothing to undo.
	 */
	public boolean undo() {
		if (_undoStack.isEmpty()) {
			return false;
		}
		final ArrayList<Change> group = _undoStack.pop();
		_textModified = true;
		_display.syncExec(new Runnable() {
			public void run() {
				for (int ii = group.size() - 1; ii >= 0; ii--) {
					Change change = group.get(ii);
					switch (change.type) {
					case Change.MODIFY:
						doReplaceLine(change.lineNum, change.oldText.get(0), new LineData(change.oldData.get(0)));
						if (change.hexRec > -1) {
							setHexRecord(change.hexRec, change.lineNum, new ByteArray(change.oldBytes));
						}
						break;
					case Change.INSERT:
						doDeleteLines(change.lineNum, change.newText.size());
						break;
					case Change.DELETE:
						doInsertLines(change.lineNum, change.oldText, copyData(change.oldData));
						break;
					}
				}
				_controller.setEditCaretOffset(_editText.getOffsetAtLine(group.get(0).lineNum));
			}
		});
		_redoStack.push(group);
		_insertLineMode = false;
		return true;
	}

	/**
	 * Applies again the last group taken back by undo. Returns false when there is nothing to redo.
	 */
	public boolean redo() {
		if (_redoStack.isEmpty()) {
			return false;
		}
		final ArrayList<Change> group = _redoStack.pop();
		_textModified = true;
		_display.syncExec(new Runnable() {
			public void run() {
				for (Change change : group) {
					switch (change.type) {
					case Change.MODIFY:
						doReplaceLine(change.lineNum, change.newText.get(0), new LineData(change.newData.get(0)));
						if (change.hexRec > -1) {
							setHexRecord(change.hexRec, change.lineNum, new ByteArray(change.newBytes));
						}
						break;
					case Change.INSERT:
						doInsertLines(change.lineNum, change.newText, copyData(change.newData));
						break;
					case Change.DELETE:
						doDeleteLines(change.lineNum, change.oldText.size());
						break;
					}
				}
				_controller.setEditCaretOffset(_editText.getOffsetAtLine(group.get(group.size() - 1).lineNum));
			}
		});
		_undoStack.push(group);
		return true;
	}

	private ArrayList<LineData> copyData(ArrayList<LineData> list) {
		ArrayList<LineData> copy = new ArrayList<LineData>(list.size());
		for (LineData ld : list) {
			copy.add(new LineData(ld));
		}
		return copy;
	}

	private ArrayList<LineData> newLineData(int lineNum, int cnt) {
		ArrayList<LineData> lds = new ArrayList<LineData>(cnt);
		for (int ii = 0; ii < cnt; ii++) {
			lds.add(new LineData(0, 0, _recLen, lineNum + ii));
		}
		return lds;
	}

	/**
	 * The I line command: numLines empty lines go in below lineNum and the caret moves to the first
	 * of them. While the insert block is open, ENTER on its last line adds one more line if that
	 * line holds text, and otherwise closes the block.
	 */
	public void enterInsertMode(int lineNum, int numLines) {
		int cnt = (numLines < 1) ? 1 : numLines;
		ArrayList<String> lines = new ArrayList<String>(cnt);
		for (int ii = 0; ii < cnt; ii++) {
			lines.add("");
		}
		int dstLine = lineNum + 1;
		insertLines(lines, newLineData(dstLine, cnt), dstLine, dstLine, 0, true, false, false);
		_controller.shiftAndDisplayLineCommands(dstLine, cnt);
		_insertStart = dstLine;
		_insertCnt = cnt;
		_insertLineMode = true;
	}

	/**
	 * Closes the insert block; lines of the block that are still empty are removed.
	 */
	public void exitInsertMode() {
		if (!_insertLineMode) {
			return;
		}
		_insertLineMode = false;
		for (int ii = _insertStart + _insertCnt - 1; ii >= _insertStart; ii--) {
			if (ii < lineInfo.size() - 1 && lineInfo.get(ii).length == 0) {
				deleteLines(ii, 1, true, true, false);
			}
		}
		_insertStart = -1;
		_insertCnt = 0;
	}

	private int getIndent(int lineNum) {
		String text = getLineText(lineNum).substring(0, lineInfo.get(lineNum).length);
		int ii = 0;
		while (ii < text.length() && text.charAt(ii) == ' ') {
			ii++;
		}
		return ii;
	}

	/**
	 * Applies a key that VerifyKeyEditTextJob let through to the data area. The data lines keep
	 * their record length: typing overwrites (or, after INSERT, inserts into the record's free
	 * blanks), BS and DEL close the gap with a blank at the record end, and ENTER moves to the next
	 * line instead of splitting the record. Ctrl+K, Ctrl+ENTER and Ctrl+DEL are new line, split line
	 * and join lines. Keys that are handled here get doit=false, the others are left to the widget.
	 */
	public void processKey(VerifyEvent event, CInfo cinfo) {
		int lineNum = cinfo.lineNum;
		if (lineNum < 1 || lineNum > cinfo.lcnt - 2) {
			return;
		}
		if ((event.stateMask & SWT.CTRL) != 0) {
			processCtrlKey(event, cinfo);
			return;
		}
		LineData ld = lineInfo.get(lineNum);
		int col = cinfo.cOffset - cinfo.start;
		String chars = getLineText(lineNum).substring(0, ld.length);

		try {
			switch (event.keyCode) {
			case SWT.INSERT:
				_insertCharMode = !_insertCharMode;
				return;

			case SWT.CR:
			case SWT.KEYPAD_CR:
				event.doit = false;
				if (_insertLineMode && lineNum == _insertStart + _insertCnt - 1) {
					if (ld.length > 0) {
						int indent = (_autoIndent != 0) ? getIndent(lineNum) : 0;
						ArrayList<String> lines = new ArrayList<String>(1);
						lines.add("");
						insertLines(lines, newLineData(lineNum + 1, 1), lineNum + 1, lineNum + 1, indent, true, true, false);
						_controller.shiftAndDisplayLineCommands(lineNum + 1, 1);
						_insertCnt++;
						return;
					}
					exitInsertMode();
					return;
				}
				if (lineNum + 1 < _editText.getLineCount()) {
					int indent = (_autoIndent != 0 && lineNum + 1 < cinfo.lcnt - 1) ? getIndent(lineNum + 1) : 0;
					_controller.setEditCaretOffset(_editText.getOffsetAtLine(lineNum + 1) + indent);
				}
				return;

			case SWT.BS:
				event.doit = false;
				if (col == 0 || !ld.getWrite()) {
					return;
				}
				if (col <= ld.length) {
					replaceChars(lineNum, col - 1, 1, "");
				}
				_controller.setEditCaretOffset(cinfo.cOffset - 1);
				return;

			case SWT.DEL:
				event.doit = false;
				if (!ld.getWrite()) {
					return;
				}
				if (col < ld.length) {
					replaceChars(lineNum, col, 1, "");
					_controller.setEditCaretOffset(cinfo.cOffset);
				}
				return;

			default:
				char cc = event.character;
				if (cc < ' ' || cc == 0x7F) {
					return;
				}
				event.doit = false;
				if (!ld.getWrite() || col >= ld.recordLength) {
					_display.beep();
					return;
				}
				if (_commandCapsOn) {
					cc = Character.toUpperCase(cc);
				}
				if (_controller.getHexMode() && _controller.getHexBuf() != null && (lineNum - 1) % PelmeLor.HEX_LINE_CNT_FACT < 3) {
					typeHexByte(lineNum, col, cc);
				} else if (_insertCharMode) {
					// Inserting needs a free blank at the record end.
					if (col < ld.length && ld.length >= ld.recordLength) {
						_display.beep();
						return;
					}
					replaceChars(lineNum, col, 0, String.valueOf(cc));
				} else {
					int len = (col < chars.length()) ? 1 : 0;
					replaceChars(lineNum, col, len, String.valueOf(cc));
				}
				_controller.setEditCaretOffset(cinfo.cOffset + 1);
				return;
			}
		} catch (ModifyException ex) {
			event.doit = false;
			_display.beep();
		}
	}

	/**
	 * NEW LINE adds an empty line below the caret line, SPLIT LINE moves the text right of the caret
	 * to a new line below, JOIN LINES appends the next line to the caret line when it fits in the
	 * record. Each is one undo step.
	 */
	private void processCtrlKey(VerifyEvent event, CInfo cinfo) {
		int lineNum = cinfo.lineNum;
		LineData ld = lineInfo.get(lineNum);
		int col = cinfo.cOffset - cinfo.start;
		String chars = getLineText(lineNum).substring(0, ld.length);
		try {
			if (event.keyCode == 'k' || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
				event.doit = false;
				if (!ld.getWrite()) {
					_display.beep();
					return;
				}
				String rest = "";
				if (event.keyCode != 'k' && col < chars.length()) {
					rest = chars.substring(col);
					replaceChars(lineNum, col, rest.length(), "");
				}
				ArrayList<String> lines = new ArrayList<String>(1);
				lines.add(rest);
				ArrayList<LineData> lds = newLineData(lineNum + 1, 1);
				lds.get(0).length = rest.length();
				boolean useTop = (rest.length() > 0);
				insertLines(lines, lds, lineNum + 1, lineNum + 1, 0, true, useTop, false);
				_controller.shiftAndDisplayLineCommands(lineNum + 1, 1);
			} else if (event.keyCode == SWT.DEL) {
				event.doit = false;
				int next = lineNum + 1;
				if (next > cinfo.lcnt - 2 || !ld.getWrite() || !lineInfo.get(next).getWrite()) {
					_display.beep();
					return;
				}
				String nextChars = getLineText(next).substring(0, lineInfo.get(next).length);
				if (chars.length() + nextChars.length() > ld.recordLength) {
					_display.beep();
					return;
				}
				replaceChars(lineNum, chars.length(), 0, nextChars);
				deleteLines(next, 1, true, true, false);
				_controller.setEditCaretOffset(cinfo.start + chars.length());
			}
		} catch (ModifyException ex) {
			_display.beep();
		}
	}

	/**
	 * Hex mode: a character typed over byte col of a record goes into the hex buffer, as a replace
	 * does: on the text line as its bytes in the editor's charset, on the high or low nibble line
	 * (a hex digit) as that half of the byte. The record's lines are shown again from its bytes.
	 */
	private void typeHexByte(int lineNum, int col, char cc) throws ModifyException {
		int row = (lineNum - 1) % PelmeLor.HEX_LINE_CNT_FACT;
		ByteArray rec = _controller.getHexBuf().get(_controller.getHexLineNum(lineNum));
		int digit = Character.digit(cc, 16);
		if (col >= rec.size() || (row > 0 && digit < 0)) {
			throw new ModifyException("No byte of the record takes this key.", lineNum);
		}
		String charset = _controller.getAppContext().getCharset();
		ByteArray bytes;
		if (row == 0) {
			bytes = Util.getBytes2(String.valueOf(cc), charset);
		} else {
			int val = 0xFF & rec.get(col);
			val = (row == 1) ? (digit << 4) | (val & 0x0F) : (val & 0xF0) | digit;
			bytes = new ByteArray(new byte[] {(byte) val}, 1);
		}
		ArrayList<LineChangeData> list = new ArrayList<LineChangeData>(1);
		LineChangeData lcd = new LineChangeData(col, 1, Util.bytesToEditorStr(bytes, charset));
		lcd.lineNum = lineNum - row;
		lcd.bytes = bytes;
		list.add(lcd);
		modifyLine(list, true, false, false, false, false);
	}

	private void replaceChars(int lineNum, int col, int len, String text) throws ModifyException {
		ArrayList<LineChangeData> list = new ArrayList<LineChangeData>(1);
		LineChangeData lcd = new LineChangeData(col, len, text);
		lcd.lineNum = lineNum;
		list.add(lcd);
		modifyLine(list, true, false, false, false, false);
	}
}
