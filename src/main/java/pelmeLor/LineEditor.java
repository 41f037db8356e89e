package pelmeLor;

import java.util.ArrayList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * 
 * This class makes the necessary edits to the displayed text.
 * It is a layer of functionality above the SpfStyledText object and
 * hides most of the details necessary to do the work.
 *
 */
public class LineEditor {
	/**
	 * Change type codes stored in LineEditorData.type and ChangeSectionComp.type; applyChanges
	 * skips any other value.
	 */
	public static final int INSERT = 0;
	public static final int CHANGE = 1;
	public static final int DELETE = 2;
	
	PelmeLor _controller;
	SpfStyledText _spfText;
	StyledText _editText;
	
	/**
	 * The read flag given to inserted lines.
	 */
	boolean _readFlag;
	/**
	 * The write flag given to inserted lines.
	 */
	boolean _writeFlag;
	
	/**
	 * Creates the object.
	 * 
	 * @param controller the parent object
	 */
	public LineEditor(PelmeLor controller) {
		_controller = controller;
		_spfText = _controller.getTextObject();
		_editText = _controller.getStyledText();
		_readFlag = true;
		_writeFlag = true;
	}
	
	/**
	 * Set the read flag value.
	 * 
	 * @param value the value for the read flag.
	 */
	public void setReadFlag(boolean value) {
		_readFlag = value;
	}
	
	/**
	 * Set the write flag value.
	 * 
	 * @param value the value for the write flag.
	 */
	public void setWriteFlag(boolean value) {
		_writeFlag = value;
	}
	
	/**
	 * Apply the changes in {@code changeList} in order.
	 * <p>
	 * The first change is stored on its own; the following changes
	 * are passed {@code useTopOfStack == true}.
	 * 
	 * @param changeList the list of changes
	 * @param checkPerms true == check that the affected lines are writable
	 * @param storeOnStack true == add the change to the undo stack
	 * @throws ModifyException on error applying the changes
	 */
	public void applyChanges(ArrayList<LineEditorData> changeList, boolean checkPerms, boolean storeOnStack) throws ModifyException {
		// Only the first handled change is passed false. Every later one gets true whatever its
		// type, and an entry of unknown type leaves the flag unchanged.
		boolean useTopOfStack = false;
		// Changes are applied one at a time to the current text, so each dstLine counts lines
		// after the earlier changes. Example: inserting 2 lines at 5 and then changing line 10
		// changes what was line 8. If a change throws, the changes before it stay applied.
		for (LineEditorData elem : changeList) {
			switch (elem.type) {
			case INSERT:
				insertLines(elem.dstLine, elem.lines, checkPerms, storeOnStack, useTopOfStack);
				useTopOfStack = true;
				break;
			case CHANGE:
				// changeLines takes no storeOnStack argument, so that flag is not passed for a
				// CHANGE.
				changeLines(elem.dstLine, elem.lines, checkPerms, useTopOfStack);
				useTopOfStack = true;
				break;
			case DELETE:
				deleteLines(elem.dstLine, elem.numLines, checkPerms, storeOnStack, useTopOfStack);
				useTopOfStack = true;
				break;
			}
		} // end of change loop
		
		return;
	}
	
	/**
	 * Applies the changes with permission checking and storing
	 * on the undo stack turned on.
	 * 
	 * @param changeList the list of edits.
	 * @throws ModifyException on error making the edits.
	 */
	public void applyChanges(ArrayList<LineEditorData> changeList) throws ModifyException {
		applyChanges(changeList, true, true);
	}
	
	/**
	 * Insert the lines at {@code dstLine} position, padding each line
	 * to the record length.
	 * 
	 * @param dstLine the destination line to use.
	 * @param lines the list of lines to insert.
	 * @param checkPerms true == check that the insert does not split read-only lines
	 * @param storeOnStack add change to undo stack when true
	 * @param useTopOfStack passed on to the text object when storing the change
	 * @throws ModifyException error making the edit
	 */
	public void insertLines(int dstLine, ArrayList<String> lines, boolean checkPerms, boolean storeOnStack, boolean useTopOfStack) throws ModifyException {
		int lineCnt = _editText.getLineCount();
		
		// check the lines parameter
		if (lines == null) {
			String emsg = "LineEditor::insertLines:: lines == null.";
			throw new ModifyException(emsg, dstLine);
		}
		// checking the line number
		if ((dstLine < 1) || (dstLine > (lineCnt - 1))) {
			String emsg = "SpfStyledText::insertLines:: dstLine out of range" + System.lineSeparator() +
					"SpfStyledText::insertLines:: dstLine=" + dstLine + System.lineSeparator() +
					"SpfStyledText::insertLines:: lineCnt=" + lineCnt;
			throw new ModifyException(emsg, dstLine);
		}
		
		int numInsLines = lines.size();
		if (numInsLines < 1) {
			String emsg = "SpfStyledText::insertLines:: numInsLines must be > 0";
			throw new ModifyException(emsg, dstLine);
		}
		
		// read only check
		if (checkPerms) {
			// The insert is refused only when both the target line and the line above it are
			// read-only, which means it would land inside a read-only block.
			if (!_controller.allLinesWritable(dstLine, 1)) {
				int prevLine = dstLine - 1;
				if (!_controller.allLinesWritable(prevLine, 1)) {
					String emsg = "The insert line operation, at line number " + dstLine + ", would split a block of read-only lines.";
					throw new ModifyException(emsg, dstLine);
				}
			}
		}
		
		// make a copy of lines
		ArrayList<LineData> ll = new ArrayList<LineData>(numInsLines);
		ArrayList<String> copyText = new ArrayList<String>(numInsLines);
		for (int kk=0; kk<numInsLines; kk++) {
			String tmp = lines.get(kk);
			// Add a recLen() length line
			LineData ld = new LineData(0, 0, _spfText.getRecLen(), dstLine + kk);
			ld.setError(false);
			ld.setRead(_readFlag);
			ld.setWrite(_writeFlag);
			// length holds the caller's character count before padding, not recLen.
			ld.length = tmp.length();
			ll.add(ld);
			int displayLength = _spfText.computeDisplayLength(tmp);
			// Every line is checked before anything is inserted, so a line that is too long leaves
			// the text unchanged. The exception carries the index in lines, not a line number.
			if (displayLength > _spfText.getRecLen()) {
				String emsg = "SpfStyledText::insertLines(int, ArrayList<String>, boolean):: line display length is too long. index=" + kk;
				throw new ModifyException(emsg, kk);
			} else if (displayLength < _spfText.getRecLen()) {
				// move to recLen chars
				StringBuilder sb = new StringBuilder();
				sb.append(tmp);
				// Adds recLen - displayLength spaces. With recLen 80 and a display length of 3, 77
				// spaces are added.
				for (int mm=displayLength; mm<_spfText.getRecLen(); mm++) {
					sb.append(' ');
				}
				copyText.add(sb.toString());
			} else {
				copyText.add(tmp);
			}
		} // end of create copy of lines loop
		
		// store the change
		boolean storeChange = storeOnStack;
		_spfText.insertLines(copyText, ll, dstLine, -1, 0, storeChange, useTopOfStack, useTopOfStack);
		// Runs after the insert so the line commands move down by the number of added lines.
		_controller.shiftAndDisplayLineCommands(dstLine, copyText.size());
		
		return;
	}
	
	/**
	 * Replace the lines starting at {@code dstLine} position with
	 * the given text.
	 * 
	 * @param dstLine the destination line to use.
	 * @param lines the list of replacement lines.
	 * @param checkPerms true == check that the changed lines are writable
	 * @param useTopOfStack passed on to the text object when storing the change
	 * @throws ModifyException error making the edit
	 */
	public void changeLines(int dstLine, ArrayList<String> lines, boolean checkPerms, boolean useTopOfStack) throws ModifyException {
		int lineCnt = _editText.getLineCount();
		
		// check the lines parameter
		if (lines == null) {
			String emsg = "LineEditor::changeLines:: lines == null.";
			throw new ModifyException(emsg, dstLine);
		}
		// checking the line number
		if ((dstLine < 1) || (dstLine > (lineCnt - 2))) {
			String emsg = "SpfStyledText::insertLines:: dstLine out of range" + System.lineSeparator() +
					"SpfStyledText::insertLines:: dstLine=" + dstLine + System.lineSeparator() +
					"SpfStyledText::insertLines:: lineCnt=" + lineCnt;
			throw new ModifyException(emsg, dstLine);
		}
		
		int numLines = lines.size();
		if (numLines < 1) {
			String emsg = "SpfStyledText::insertLines:: numLines must be > 0";
			throw new ModifyException(emsg, dstLine);
		}
		
		// adjust number of lines
		if ((dstLine + numLines) > (lineCnt - 1)) {
			numLines = (lineCnt - 1) - dstLine;
		}

		// read only check
		if (checkPerms) {
			if (!_controller.allLinesWritable(dstLine, numLines)) {
				String emsg = "The change line operation, starting at line number " + dstLine + ", for " + numLines + " lines, would modify a block of read-only lines.";
				throw new ModifyException(emsg, dstLine);
			}
		}

		// walk through the lines and add them to the change list.
		ArrayList<LineChangeData> lcdList = new ArrayList<LineChangeData>();
		int ii = 0;
		int colPos = 0;
		int lnum = 0;
		boolean storeChange = true;
		boolean multiLineChange = true;
		boolean codevUseLastChange = useTopOfStack;
		// Example: with lineCnt 10, dstLine 7 and 5 lines, lines 7 and 8 get entries and line 9
		// stops the loop. ii is then 2, the count check throws, and nothing is modified.
		for (String line : lines) {
			lnum = dstLine + ii;
			int recordLen = 0;
			Point pt = new Point(0,0);
			if (lnum > 0 && lnum < _editText.getLineCount() - 1) {
				recordLen = _spfText.getRecordLength(lnum, pt);
			} else {
				break;
			}
			int characterCnt = pt.x;
			ii++;
			
			// creating entry
			LineChangeData lcd = new LineChangeData();
			lcd.type = LineChangeData.REPLACE;
			if (_spfText.getCommandCapsOn()) {
				lcd.text = line.toUpperCase();
			} else {
				lcd.text = line;
			}
			lcd.offset = 0;
			// Replaces the line's characters from column 0. Unlike insertLines, the text is
			// neither padded nor length-checked.
			lcd.length = characterCnt;
			lcd.lineNum = lnum;
			
			lcdList.add(lcd);
			
		} // end loop to create change list

		// sanity check
		if (ii != lines.size()) {
			// an error occurred, a change was attempted beyond the last line
			String emsg = "An error occurred on attempting to change a line." + System.lineSeparator() +
					"It was attempted to make a change beyond the last line." + System.lineSeparator() +
					"The error occurred on line number " + dstLine;
			throw new ModifyException(emsg, dstLine);
		}
		
		// store the change
		_spfText.modifyLine(lcdList, true, useTopOfStack, codevUseLastChange, true);
		
		return;
	}
	
	/**
	 * Delete the lines starting at {@code dstLine} position.
	 * 
	 * @param dstLine the destination line to use.
	 * @param numLines the number of lines to delete
	 * @param checkPerms true == check that the deleted lines are writable
	 * @param storeOnStack add change to undo stack when true
	 * @param useTopOfStack passed on to the text object when storing the change
	 * @throws ModifyException error making the edit
	 */
	public void deleteLines(int dstLine, int numLines, boolean checkPerms, boolean storeOnStack, boolean useTopOfStack) throws ModifyException {
		int lineCnt = _editText.getLineCount();
		
		// checking the line number
		if ((dstLine < 1) || (dstLine > (lineCnt - 2))) {
			String emsg = "SpfStyledText::insertLines:: dstLine out of range" + System.lineSeparator() +
					"SpfStyledText::insertLines:: dstLine=" + dstLine + System.lineSeparator() +
					"SpfStyledText::insertLines:: lineCnt=" + lineCnt;
			throw new ModifyException(emsg, dstLine);
		}
		
		if (numLines < 1) {
			String emsg = "SpfStyledText::insertLines:: numLines must be > 0";
			throw new ModifyException(emsg, dstLine);
		}
		
		// adjust number of lines
		if ((dstLine + numLines) > (lineCnt - 1)) {
			numLines = (lineCnt - 1) - dstLine;
		}

		// read only check
		if (checkPerms) {
			if (!_controller.allLinesWritable(dstLine, numLines)) {
				String emsg = "The delete line operation, at line number " + dstLine + ", would modify a block of read-only lines.";
				throw new ModifyException(emsg, dstLine);
			}
		}

		// store the change
		boolean storeChange = storeOnStack;
		_spfText.deleteLines(dstLine, numLines, storeChange, useTopOfStack, useTopOfStack);
		
		return;
	}
}
