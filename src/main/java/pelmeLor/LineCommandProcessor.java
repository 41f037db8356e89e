/*
 * Parses, checks and executes the line commands typed into the line-number column of an editor (I,
 * D, R, HEX, C, M, CC, MM, DD, A, B), changing the edit text through the controller. run() parses
 * each LineCommandElem, rejects unbalanced, nested or unmatched commands, and merges adjacent D
 * commands. It then builds _cmdArray through reset() and hands the rewritten list to the
 * controller on the UI thread. doit() then walks that array, dispatching on each command's type to
 * doSingleCmd, doCopyCmd or doMoveCmd, and stops at the first command that cannot finish.
 * doInsertFile and doCreateFile serve the insert-file and create-file modes instead. The caller
 * reads the outcome from shared state (_error, _errorMsg, _pending, _topPixelSet, the focus flag
 * and the error element) through the getters, and run() must come first because it sets the widget
 * fields that the execution methods use.
 */
package pelmeLor;

import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.LaunchWithFeedback;
import miraTro.ThreadUtil;

import printer.PrintHex;

import screens.HexInterfaceScreen;

public class LineCommandProcessor {
	
	
	// ================== Class Variables ================================
	private static final String _classStr = "LineCommandProcessor";

	/**
	 * Command type codes that getCommandType returns and that are stored in LineCommandElem.type:
	 * single-line commands, commands that need an A/B destination, block commands with a
	 * destination (CC, MM), the A/B destinations themselves, and the DD delete block; CmdNone
	 * marks any text that is not recognized.
	 */
	private final int CmdNone = 0;
	private final int CmdSingle = 1;
	private final int CmdDouble = 2;
	private final int CmdTripple = 3;
	private final int CmdDest = 4;
	private final int CmdDelBlock = 5;
	
	private final int CmdPending = 0;
	private final int CmdComplete = 1;


	// ================== Instance Variables ================================
	private PelmeLor _controller;
	private AppContext _appContext;
	private Logger _outLog;
	private Logger _errLog;
	private LineCommandElem [] _cmdArray; 	// all commands in array format
	private boolean _reuseChangeInfo;		// re-use the same change info as edit when deleting lines
	private boolean _error;			// a severe error has occurred
	private boolean _topPixelSet;			// set to indicate that the _spfEditTopPixel has been set
	private boolean _pending;				// set if there are more commands to process
	private boolean _focusOnEditText;		// set if the insert line command focus has been set to the spfEdit text
	private boolean _createFile;			// true when the line commands select lines for a new file
	private boolean _insertFile;			// true when the line commands select where to insert a file
	private String _errorMsg;				// optional message for status window
	private Display _display;				// copy of display from controller
	private Shell _shell;					// copy of shell from controller
	private String _newline;				// new line character(s)
	private StyledText _editText;			// pointer to editText window
	private StyledText _lineNumText;		// pointer to lineNumText window
	private int _lineCols;					// line number columns
 	private Control _focusedControl;		// set to the focus before line command processing starts

	private LineCommandElem _errorElem;		// the line command element that caused the error
	private LineCommandElem _errorNextElem;		// the next line command element that caused the error
	
	// For the following list, 
	// _cmdList is the original line command list and the list can be re-written in
	//		    preProcessCommands() and preProcessDeletes()
	// _cmdArray is built in reset() and used to process the line commands 
	private LinkedList<LineCommandElem> _cmdList;	
	
	/**
	 * Only stores the inputs and copies the logs, display and shell from the controller; no
	 * parsing happens until run(). createFile and insertFile turn off the check that the number of
	 * destinations matches the number of copy and move commands, and in its place require a C/CC
	 * or an A/B respectively.
	 */
	public LineCommandProcessor(final PelmeLor controller, 
								final LinkedList<LineCommandElem> cmdList,
								final boolean createFile,
								final boolean insertFile) {
		_controller = controller;
		_cmdList = cmdList;
		_appContext = controller.getAppContext();
		_outLog = _controller.getOutLog();
		_errLog = _controller.getErrLog();
		_display = _controller.getPrivateDisplay();
		_shell = _controller.getPrivateShell();
		_createFile = createFile;
		_insertFile = insertFile;
	}
	
	/**
	 * Prepares the commands for execution but does not execute them: it validates, merges deletes,
	 * builds _cmdArray, publishes the list to the controller and caches the widgets. Any
	 * LocalException from validation or parsing propagates to the caller after _error, _errorMsg
	 * and the error element have been set.
	 */
	public void run() throws LocalException {
		final String prefixStr = "LineCommandProcessor::run:: ";
		try {
			// The debug logging for this method is very noisy
			_outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
			_outLog.println("LineCommandProcessor::run:: ENTER");
			
			// Pre-proces line commands to check for nesting issues and to make sure
			// there are the correct number of target line commands to match the
			// destination line commands.  This prevents partial line command processing.
			_outLog.println("LineCommandProcessor::run:: _cmdList=");
			_controller.printCommands(_cmdList);
			preProcessCommands(_cmdList);
			_outLog.println("LineCommandProcessor::run:: Printing pre-processed commands; _cmdList=");
			_controller.printCommands(_cmdList);

			// Pre-proces delete commands to combine contiguous delete line ranges before
			// any delete command is processed.  
			_lineCols = _controller.getLineNumWrapper().getLineLength();
			LinkedList<LineCommandElem>list = preProcessDeletes(_cmdList);
			
			_outLog.println("LineCommandProcessor::run:: Printing pre-processed deletes; list=");
			_controller.printCommands(list);
			
			// Create and initialize the _cmdArray that will actually be used
			// to process the commands.
			reset(list);
			
			// The Runnable below can only capture a final variable, so the list is copied into
			// one.
			final LinkedList<LineCommandElem> sync_list = list;
			// Save the pre-processed commands
			_display.syncExec(
				new Runnable() {
					public void run() {
						// Remove the previous command list so as not to
						// duplicate the LineCommandElem entries in the list
						_controller.purgeAllLineCommands();
						// Display the commands that were found
						_controller.setCommandList(sync_list);
						// Show only residual commands
						_controller.showResidualCommands(LineCommandProcessor.this);
					}
				}
			);
			
			_outLog.println("LineCommandProcessor::run:: Final Command List; list=");
			_controller.printCommands(list);
			
			// initialize a few needed variables
			_newline = System.lineSeparator();
			// These widget references and _newline are read by doit, doSingleCmd, doCopyCmd and
			// doMoveCmd, so those methods depend on run having completed first.
			_editText = _controller.getStyledText();
			_lineNumText = _controller.getLineNumText();
			_lineCols = _controller.getLineNumWrapper().getLineLength();
			
			_focusedControl = _controller.getFocusedControl();
		
			_outLog.println("LineCommandProcessor::run:: EXIT");
		}
		finally {
			// Restores the log level even when a LocalException escapes from pre-processing.
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/*
	 *  Initialize _cmdArray and its elements before _cmdArray 
	 *  is used to process the line commands
	 */
	public void reset(final LinkedList<LineCommandElem>cmdList) throws LocalException {
		_outLog.println("LineCommandProcessor::reset:: ENTER");

		_cmdArray = new LineCommandElem[cmdList.size()];
		
		int cnt = 0;
		for (LineCommandElem elem : cmdList) {
			// Parse input string into separate command and target
			// Determine command type
			getNextCommand(elem);
			_cmdArray[cnt++] = elem;
		}
		// Clearing these flags lets the getters report only what the next doit call produces.
		_reuseChangeInfo = false; // re-use the same change info as edit
		_error = false;
		_topPixelSet = false;
		_pending = false;
		_errorMsg = "";
		_focusOnEditText = false;
		
		_outLog.println("LineCommandProcessor::reset:: EXIT");
	}
	
	/*
	 * Pre-process the line commands to do checks for
	 * 	nesting issues
	 * 	balance checks on the block commands (CC, MM, DD)
	 * 	a sanity check of these commands' target values
	 *  a sanity check of the number of destination commands versus
	 *  	the number of command block commands
	 *  
	 */
	public void preProcessCommands(final LinkedList<LineCommandElem>cmdList) throws LocalException {
		_outLog.println("LineCommandProcessor::preProcessCommands:: ENTER");
		LineCommandElem [] cmdArray = new LineCommandElem[cmdList.size()];
		int kk = 0;
		for (LineCommandElem elem : cmdList) {
			cmdArray[kk++] = elem;
		}

		int dstCmdCnt = 0;
		int targetCmdCnt = 0;
		boolean foundCommandForCreate = false;
		boolean foundCommandForInsert = false;
		try {
			final String [] trippleCmd = new String[] {"CC", "MM", "DD"};
			
			for (int ii= 0; ii < cmdArray.length; ii++) {
				getNextCommand(cmdArray[ii]);
				LineCommandElem elem = cmdArray[ii];
				// A command that is empty or made only of spaces is ignored, so the later loops
				// and doit skip it.
				if (elem.command.length() != 0) {
					int pp = 0;
					for (pp=0; pp < elem.command.length(); ++pp) {
						if (elem.command.charAt(pp) != ' ') {
							break;
						}
					}
					if (pp == elem.command.length()) {
						elem.setIgnore(true);
					}
				}
				else {
					elem.setIgnore(true);
				}
			}
			for (int ii= 0; ii < cmdArray.length; ++ii) {
				_outLog.println("LineCommandProcessor::preProcessCommands:: loop ii=" + ii);
				LineCommandElem elem = cmdArray[ii];
				
				if (elem.ignore()) {
					_outLog.println("LineCommandProcessor::preProcessCommands:: ignore command; elem.command=" + elem.command);
					continue;
				}
				_outLog.println("LineCommandProcessor::preProcessCommands:: elem.command=" + elem.command);
				_outLog.println("LineCommandProcessor::preProcessCommands:: elem.type=" + elem.type);
				String cmdStart = elem.command;
				String cmdEnd = null;
				if (elem.type == CmdTripple || elem.type == CmdDelBlock) {
					_outLog.println("LineCommandProcessor::preProcessCommands:: case CmdTripple");

					LineCommandElem nextElem = null;
					boolean found = false;
					int jj;
					for (jj= ii+1; jj< cmdArray.length; ++jj) {
						// Wait until the next command that is not ignored
						nextElem = cmdArray[jj];
						if (nextElem.ignore()) {
							continue;
						}
						cmdEnd = nextElem.command;
						// The closing block command must match the opening one
						if (!cmdEnd.equals(cmdStart)) {
							_error = true;
							_errorMsg =  "The \"" + cmdEnd + "\"" + 
									" line command cannot be placed within a " + 
									cmdStart  + " line command block." +
									System.lineSeparator() + System.lineSeparator() +
									"The error occurred on line: " + nextElem.getLineNum();
							setErrorElem(nextElem);
							throw new LocalException(_errorMsg);
						}
						found = true;
						// The target command has been found
						break;
					}
					if (!found) {
						// Unbalanced block command
						_error = true;
						_errorMsg =  cmdStart + " line command unbalanced." +
								System.lineSeparator() + System.lineSeparator() +
								"The error occurred on line: " + elem.getLineNum();
						setErrorElem(elem);
						throw new LocalException(_errorMsg);
					}
					// Jumping to the closer means the outer loop's ++ii resumes after the pair, so
					// commands between an opener and its closer are never checked on their own.
					ii = jj; // move to next command
					// Only CC and MM need an A/B destination, so DD is not counted; trippleCmd[0]
					// is "CC", which satisfies the create-file requirement.
					if (elem.type == CmdTripple) {
						++targetCmdCnt;
						if (cmdStart.equals(trippleCmd[0])) {
							foundCommandForCreate = true;
						}
					}

					if (elem.target.length() > 0) {
						_error = true;
						_errorMsg = "Illegal target line command found." +
								System.lineSeparator() + System.lineSeparator() +
								"The error occurred on line: " + elem.getLineNum();
						setErrorElem(elem);
						throw new LocalException(_errorMsg);
					}
					if (nextElem.target.length() > 0) {
						_error = true;
						_errorMsg = "Illegal target line command found." +
								System.lineSeparator() + System.lineSeparator() +
								"The error occurred on line: " + nextElem.getLineNum();
						setErrorElem(nextElem);
						throw new LocalException(_errorMsg);
					}
				}
				else if (elem.type == CmdDouble || cmdStart.equals("D")) { // Second condition == D command
					_outLog.println("LineCommandProcessor::preProcessCommands:: case CmdDouble");

					// A line command placed within the line range of this command is an error
					if (elem.type == CmdDouble) {
						++targetCmdCnt;
						if (cmdStart.equals("C")) {
							foundCommandForCreate = true;
						}
					}
					
					int arg = elem.arg;
					// A missing count means one line, so the range check treats 0 as 1.
					if (arg == 0) {
						arg = 1;
					}
	
					for (int jj= ii+1; jj< cmdArray.length; ++jj) {
						// Wait until the next command that is not ignored
						LineCommandElem nextElem = cmdArray[jj];
						if (nextElem.ignore()) {
							continue;
						}
						
						cmdEnd = nextElem.command;
						if (nextElem.getLineNum() < elem.getLineNum() + arg) {
							_error = true;
							_errorMsg =  "The \"" + cmdEnd + "\"" + 
									" line command cannot be placed within a " + cmdStart + " line command block."+
									System.lineSeparator() + System.lineSeparator() +
									"The error occurred on line: " + nextElem.getLineNum();
							setErrorElem(nextElem);
							throw new LocalException(_errorMsg);
						}
						break; // go back to the outer for loop
					}
				}
				else if (elem.type == CmdDest) {
					_outLog.println("LineCommandProcessor::preProcessCommands:: case CmdDest");
					++dstCmdCnt;
					foundCommandForInsert = true;
				}
				else if (elem.type == CmdSingle) {
					_outLog.println("LineCommandProcessor::preProcessCommands:: case CmdSingle");
				}
				else {
					_outLog.println("LineCommandProcessor::preProcessCommands:: case CmdNone");
				
					_error = true;
					_errorMsg =  "The \"" + cmdStart + "\"" + 
							" line command is not recognized" +
							System.lineSeparator() + System.lineSeparator() +
							"The error occurred on line: " + elem.getLineNum();
					setErrorElem(elem);
					throw new LocalException(_errorMsg);
				}
			}
			
			// Do a sanity check on cmd count to make sure that each Move, Copy has a matching A or B
			_outLog.println("LineCommandProcessor::preProcessCommands:: dstCmdCnt=" + dstCmdCnt + "   targetCmdCnt=" + targetCmdCnt);
			// Each C, M, CC or MM must be matched by one A or B; for example, two C commands and
			// one A give targetCmdCnt 2 against dstCmdCnt 1 and fail. The check is skipped in the
			// insert-file and create-file modes, where these commands mean something else.
			if (dstCmdCnt != targetCmdCnt && !_insertFile && !_createFile) {
				_error = true;
				_errorMsg =  "Command Pending ..." +
						System.lineSeparator() + System.lineSeparator() +
						"A Copy or Move line command cannot be matched with an \"A\" or \"B\" line command.";
				throw new LocalException(_errorMsg);
			}
			
			// Do other sanity checks on the line commands
			if (_insertFile && !foundCommandForInsert) {
				_error = true;
				_errorMsg =  "An \"A\" or \"B\" line command is required to specifiy the location where to insert the file.";
				throw new LocalException(_errorMsg);
			}
			if (_createFile && !foundCommandForCreate) {
				_error = true;
				_errorMsg =  "A \"Cn\" or \"CC\" line command is required to specifiy the line selection range.";
				throw new LocalException(_errorMsg);
			}
			_outLog.println("LineCommandProcessor::preProcessCommands:: EXIT");
		}
		finally {
			// Only logs; any LocalException thrown above still reaches the caller.
			_outLog.println("LineCommandProcessor::preProcessCommands:: finally");
		}
	}
	
	/**
	 * Combines contiguous D line commands into a single D command that covers
	 * the whole line range, e.g. D on lines 3, 4 and 5 becomes D3 on line 3.
	 * A D command that overlaps the current range is absorbed; other
	 * commands are passed through.
	 **/
	public LinkedList<LineCommandElem>preProcessDeletes(final LinkedList<LineCommandElem>cmdList) throws LocalException {
		// delStart is the first line of the run being merged, prevNum/prevArg are the line and
		// count of the D last added to it, and cnt is the total number of lines in the run.
		LinkedList<LineCommandElem> tmpList = new LinkedList<LineCommandElem>();
			
		int lineNum = 0;
		int prevNum = 0;
		int delStart = 0;
		int prevArg = 0;
		String prevInputStr = null;
		int cnt = 0;
		boolean inDelete = false;
		boolean breakFromDelete = false;
		LineCommandElem cmdElem;
		LineCommandElem current = null;
		StringBuilder str;
		
		for (LineCommandElem elem : cmdList) {
			// Parse input string into separate command and target
			// Determine command type
			breakFromDelete = false;
			getNextCommand(elem);
			current = elem;
			lineNum = current.getLineNum();
			String cmd = current.command;
			// A D without a number counts as D1, so that the line arithmetic below adds up.
			if(cmd.equals("D") && current.arg == 0)
				current.arg = 1;

			// A D with a non-negative count opens a new run.
			if(inDelete == false && cmd.equals("D")) {
				if(current.arg > -1) {
					inDelete = true;
					cnt = current.arg;
					prevNum = lineNum;
					prevArg = current.arg;
					delStart = lineNum;
				}
			} else if(inDelete == true && cmd.equals("D")) {
				int target = prevNum+prevArg;
				if(lineNum >= target) {
					if(lineNum == target) {
						cnt += current.arg;
						prevNum = lineNum;
						prevArg = current.arg;
					} else {
						// Gap between the delete ranges
						breakFromDelete = true;
					}
				}
			}  else if(inDelete == true && !cmd.equals("D")) {
					inDelete = false;
					breakFromDelete = true;
			} else {
				// Make a copy of the elem - as it may change
				tmpList.add(new LineCommandElem(current));
			}
			
			// The merged command is a new element typed CmdSingle, with the controller supplying
			// its display line number. Its input text is "D" plus the count, padded to the
			// line-number width; for example, cnt 3 and _lineCols 6 give "D3    ". Because its
			// command is already set, later getNextCommand calls leave it as built.
			if(breakFromDelete) {
				cmdElem = new LineCommandElem(_controller);
				cmdElem.command = "D";
				cmdElem.arg = cnt;
				cmdElem.setLineNum(delStart);
				cmdElem.target = "";
				cmdElem.type = CmdSingle;
				_controller.setDisplayLineNum(cmdElem);
				str = new StringBuilder("D" + Integer.toString(cnt));
				while(str.length() < _lineCols)
					str.append(" ");
				cmdElem.setInputStr(str);
				_outLog.println("LineCommandProcessor::preProcessDeletes:: str=" + str);
				tmpList.add(cmdElem);	
				cnt = 0;
				// After a gap the current D is still inside a delete, so it starts the next run
				// instead of being appended.
				if(inDelete) {
					cnt = current.arg;
					prevNum = lineNum;
					prevArg = current.arg;
					delStart = lineNum;
				} else {
					tmpList.add(current);	
				}
			}
		}
		// A run still open at the end of the list is emitted here; otherwise its lines would be
		// lost.
		if(inDelete) {
			cmdElem = new LineCommandElem(_controller);
			cmdElem.command = "D";
			cmdElem.arg = cnt;
			cmdElem.setLineNum(delStart);
			_controller.setDisplayLineNum(cmdElem);
			cmdElem.target = "";
			cmdElem.type = CmdSingle;
			str = new StringBuilder("D" + Integer.toString(cnt));
			while(str.length() < _lineCols)
				str.append(" ");
			cmdElem.setInputStr(str);
			_outLog.println("LineCommandProcessor::preProcessDeletes:: last inDelete; str=" + str);
			tmpList.add(cmdElem);	
		}
		
		return tmpList;
	}	
	
	/**
	 * Holds the elements built by reset, which are the same objects as in the list given to the
	 * controller in run.
	 */
	public LineCommandElem[] getCmdArray() {
		return _cmdArray;
	}

	/**
	 * Marks the command as deleted and has the controller restore that line's number in the
	 * line-number column. The guard makes a second call for the same command do nothing, so it can
	 * be used on finished, ignored and rejected commands alike.
	 */
	private void cleanupSingleCommand(final LineCommandElem cmd) {
		_outLog.println("LineCommandProcessor::cleanupSingleCommand:: ENTER");
		if (!cmd.delete()) {
			cmd.setDelete(true); // delete the line command from the screen
			_controller.resetLineNumber(cmd.getLineNum(), cmd.getDisplayLineNum());
		}
		_outLog.println("LineCommandProcessor::cleanupSingleCommand:: EXIT");
	}
	
	public boolean getError() {
		return _error;
	}

	public boolean getTopPixelSet() {
		return _topPixelSet;
	}


	private boolean doSingleCmd(final LineCommandElem[]cmdArray, final int offset) {
		_outLog.println("LineCommandProcessor::doSingleCmd:: ENTER");
		_outLog.println("LineCommandProcessor::doSingleCmd:: offset=" + offset);
		LineCommandElem cmd = cmdArray[offset];
		String str = cmd.command;
		int lastLineNum = _editText.getLineCount()-1;
		
		int cnt = 0;
		int cmdLineNum = cmd.getLineNum();
		_outLog.println("LineCommandProcessor::doSingleCmd:: cmdLineNum=" + cmdLineNum);
		if (str.equals("I")) {
			// Insert command
			_outLog.println("====> doSingleCmd (I):");
			// Only one insert region may be open at a time; the text object reports whether one is
			// already active.
			if (_controller.getTextObject().getInsertLineMode()) {
				// Don't allow multiple simultaneous insert lines
				_outLog.println("====> doSingleCmd (I): Already in insert mode");
				_error = true;
				_errorMsg =  "Multiple simultaneous insert lines are not allowed.";
				return false;
			}
			try {
				// An insert is refused only when the command's line and also the following line
				// (when that line is before the last line) are both read-only.
				if (!_controller.allLinesWritable(cmdLineNum, 1)) {
					// check the next line if the current line is not writable
					int nextLine = cmdLineNum + 1;
					if (nextLine < lastLineNum && !_controller.allLinesWritable(nextLine, 1)) {
						new WarningPopup(_shell,  "The INSERT LINE operation cannot be completed because the action would break a block of read-only lines.");
						_error = true;
						_errorMsg =  "I command Error.";
						return false;
					}
				}
			}
			catch (ModifyException ex) {
				_errLog.println("doSingleCmd (I): ModifyException caught");
				_errLog.println("doSingleCmd (I): message: " + ex.getMessage());
				_error = true;
				_errorMsg =  "I command Error.";
				new WarningPopup(_shell,  "The INSERT LINE operation cannot be completed because of the following reason: " +
						System.lineSeparator() + System.lineSeparator() + ex.getMessage());
				return false;
			}
			if (cmdLineNum == lastLineNum) {
				return true;
			}
			_editText.setFocus();
			// this will set the controller variable _insertLineMode and
			// change the color and height leadlines on the edit and line
			// number windows.
			_controller.getTextObject().enterInsertMode(cmdLineNum, cmd.arg);
			// The caller reads this flag through getFocusOnEditText after processing.
			setFocusOnEditText(true);

		}
		else if (str.equals("R")) {
			// Replicate Command
			_outLog.println("====> doSingleCmd (R):");
				
			try {
				if (!_controller.allLinesWritable(cmdLineNum, cmd.arg)) {
					new WarningPopup(_shell,  "The REPLICATE operation cannot be completed because not all lines are modifiable in the selected lines.");
					_error = true;
					_errorMsg =  "R command Error.";
					return false;
				}
			}
			catch (ModifyException ex) {
				_errLog.println("doSingleCmd (R): ModifyException caught");
				_errLog.println("doSingleCmd (R): message: " + ex.getMessage());
				_error = true;
				_errorMsg =  "R command Error.";
				new WarningPopup(_shell,  "The REPLICATE LINE operation cannot be completed because of the following reason: " +
						System.lineSeparator() + System.lineSeparator() + ex.getMessage());
				return false;
			}
			if (cmdLineNum == lastLineNum || cmdLineNum == 0) {
				// Can't replicate the last line which contains the << bottom of data >> message
				// and the << top of data >> information string
				return true;
			} 
			int startLine = cmdLineNum;
			int start = _editText.getOffsetAtLine(startLine);
			// Get the actual record length for the line
			int len = _controller.getTextObject().getLineRecordLength(startLine);
			String copyStr = _editText.getTextRange(start, len);
			
			// Builds arg copies of the source line; each copy's LineData is numbered consecutively
			// after the source and has its error flag cleared. For example, R3 on a line whose
			// LineData lineNum is 10 adds three copies numbered 11, 12 and 13, all with the same
			// text.
			ArrayList<LineData> ll = new ArrayList<LineData>(cmd.arg);
			ArrayList<String> lines = new ArrayList<String>(cmd.arg);
			LineData ld = _controller.getTextObject().lineInfo.get(startLine);
			int kk;
			for (kk = 0; kk < cmd.arg; ++kk) {
				LineData tmpld = new LineData(ld);
				tmpld.lineNum = ld.lineNum + kk + 1;
				tmpld.setError(false);
				ll.add(new LineData(tmpld));
				lines.add(copyStr);
			}
			// Insert all replicated lines in one insert operation
			_controller.getTextObject().insertLines(lines, ll, startLine+1, -1, 0, true, false, false);
			// Shifts the line commands below the insertion down by the number of new lines, so
			// each stays beside its text line.
			_controller.shiftAndDisplayLineCommands(startLine+1, lines.size());
			_controller.setLineNumCaretOffset(_lineNumText.getOffsetAtLine(cmdLineNum));
			_controller.setEditCaretOffset(_editText.getOffsetAtLine(cmdLineNum));
		}
		else if (str.equals("D")) {
			// Delete command
			_outLog.println("====> doSingleCmd (D):");
			try {
				if (!_controller.allLinesWritable(cmdLineNum, cmd.arg)) {
					new WarningPopup(_shell,  "The DELETE operation cannot be completed because not all lines are modifiable in the selected lines.");
					_error = true;
					_errorMsg =  "D command Error.";
					return false;
				}
			}
			catch (ModifyException ex) {
				_errLog.println("doSingleCmd (D): ModifyException caught");
				_errLog.println("doSingleCmd (D): message: " + ex.getMessage());
				_error = true;
				_errorMsg =  "D command Error.";
				new WarningPopup(_shell,  "The DELETE LINE operation cannot be completed because of the following reason: " +
						System.lineSeparator() + System.lineSeparator() + ex.getMessage());
				return false;
			}
			if (cmdLineNum == lastLineNum || cmdLineNum == 0) {
				// Can't delete the last line which contains the << bottom of data >> message
				// and the << top of data >> information string
				return true;
			} 
			// Deletes arg lines starting at the command's line. _reuseChangeInfo is passed for
			// both flags and is false after reset.
			_controller.getTextObject().deleteLines(cmdLineNum, cmd.arg, true, _reuseChangeInfo, _reuseChangeInfo);
			// After the delete, the caret goes to whatever line now sits at the command's line
			// number, in both the line-number and edit widgets.
			int lineNum = _lineNumText.getOffsetAtLine(cmdLineNum);
			_controller.setLineNumCaretOffset(lineNum);
			_controller.setEditCaretOffset(_editText.getOffsetAtLine(cmdLineNum));
			_outLog.println("====> doSingleCmd (D): calling setLineNumStyle");
		    _controller.setLineNumStyle(cmdLineNum);
		}
		else if (str.equals("HEX")) {
			// Show the selected lines in the hex screen
			_outLog.println("====> doSingleCmd (HEX): ");
			// HEX runs as a background job launched through LaunchWithFeedback. The job takes the
			// controller lock and, only in code-validation mode, fetches the lines and opens the
			// hex screen on the UI thread. It then blocks until that screen is disposed, and
			// finally returns focus to the line-number column.
			class LineHexJob extends RunnableWithResult {
				boolean lockReleased;
				final boolean[] hexClosed = { false };

				@Override
				public void run() {
					_outLog.println("====> doSingleCmd (HEX): job ENTER");
					try {
						_controller.acquireLockWithWait();
						try {
							if (_controller.getCodeValidationMode()) {
								// Get the selected lines from the UI thread
								class GetLinesJob extends RunnableWithResult {
									ArrayList<String> textLines;

									@Override
									public void run() {
										if (_shell.isDisposed()) {
											_outLog.println("LineCommandProcessor::doSingleCmd (HEX)::GetLinesJob:: detected _shell.isDisposed()");
											return;
										}
										if (_controller.isDisposed()) {
											_outLog.println("LineCommandProcessor::doSingleCmd (HEX)::GetLinesJob:: detected _controller.isDisposed()");
											return;
										}
										_outLog.println("====> doSingleCmd (HEX): cmdLineNum=" + cmdLineNum);
										_outLog.println("====> doSingleCmd (HEX):    cmd.arg=" + cmd.arg);
										// Limit the range to the available lines
										int lineCnt = _editText.getLineCount();
										if (cmdLineNum + cmd.arg >= lineCnt) {
											cmd.arg = lineCnt - cmdLineNum - 1;
										}
										try {
											textLines = _controller.getLines(cmdLineNum, cmd.arg);
										}
										catch (LocalException ex) {
											setFailed(true);
											setThrowable(ex);
											setMessage(ex.getMessage());
										}
									}
								}
								GetLinesJob getLinesJob = new GetLinesJob();
								_display.syncExec(getLinesJob);
								if (getLinesJob.getFailed()) {
									throw new LocalException(getLinesJob.getMessage(), getLinesJob.getThrowable());
								}
								_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: getLinesJob.textLines.size()=" + getLinesJob.textLines.size());
								if (getLinesJob.textLines.size() <= 0) {
									String emsg = "There are no lines to show in HEX mode";
									showWarningMsg(emsg);
								}
								else {
									// Open the hex screen on the UI thread
									class OpenJob implements Runnable {
										HexInterfaceScreen hex;
										ArrayList<String> tempArray;

										@Override
										public void run() {
											if (_shell.isDisposed()) {
												_outLog.println("LineCommandProcessor::doSingleCmd (HEX)::OpenJob:: detected _shell.isDisposed()");
												return;
											}
											boolean allow_updates = false;
											boolean allow_8bits = true;
											// Opens the hex screen with updates off and 8-bit
											// characters allowed.
											hex = new HexInterfaceScreen(_shell, allow_updates, allow_8bits);
											Shell dShell = hex.getDialogShell();
											// When the hex dialog closes, the listener removes its
											// shell from the controller's open-shell list and
											// wakes the worker waiting below. It uses the
											// processor's monitor and the hexClosed flag, so the
											// wake-up is not lost if the dialog closes before the
											// wait begins.
											dShell.addDisposeListener(new DisposeListener() {
												@Override
												public void widgetDisposed(DisposeEvent event) {
													_outLog.println("LineCommandProcessor::doSingleCmd (HEX)::dShell::widgetDisposed:: ENTER");
													_controller.removeOpenShell(dShell);
													_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: _controller._openShells.size()=" + 
															_controller.getOpenShells().size());
													// Wake up the job waiting for the hex screen to close
													synchronized (LineCommandProcessor.this) {
														hexClosed[0] = true;
														LineCommandProcessor.this.notifyAll();
													}
													_outLog.println("LineCommandProcessor::doSingleCmd (HEX)::dShell::widgetDisposed:: EXIT");
												}
											});
											_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: call hex.openArray2; filename=" + 
													_controller.getFullPath());
											tempArray = hex.openArray2(getLinesJob.textLines, _controller.getFullPath(), false);
											_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: call hex.openArray2 return");
											// Releases the lock as soon as the screen is open, so
											// the editor is not held while the user views hex;
											// lockReleased stops the finally block from releasing
											// it a second time.
											_controller.releaseLock();
											lockReleased = true;
										}
									}
									OpenJob openJob = new OpenJob();
									_display.syncExec(openJob);
									// A null result from openArray2 means there is nothing to wait
									// for, so focus returns to the line-number column at once.
									if (openJob.tempArray == null) {
										setFocusToLineNumber();
										_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: openJob.tempArray == null; EXIT");
										return;
									}
									for (int i = 0; i < openJob.tempArray.size(); ++i) {
										PrintHex.printHex(openJob.tempArray.get(i));
									}
									// Blocks this worker thread until the dispose listener sets
									// hexClosed[0] and notifies on the same object.
									ThreadUtil.waitForNotify(LineCommandProcessor.this, hexClosed);
									_outLog.println("LineCommandProcessor::doSingleCmd (HEX):: HexInterfaceScreen has been closed.");
									setFocusToLineNumber();
								}
							}
						}
						catch (LocalException ex) {
							String emsg = "Invalid Hex Command Range" + System.lineSeparator() + 
									System.lineSeparator() + ex.getMessage();
							_outLog.println("====> doSingleCmd (HEX): job; " + emsg);
							showWarningMsg(emsg);
						}
						finally {
							// The lock is released here only on paths where OpenJob did not
							// release it, for example when the fetch failed or there were no
							// lines.
							if (!lockReleased) {
								_controller.releaseLock();
							}
						}
					}
					catch (RuntimeException ex) {
						showWarningMsg(ex.getMessage());
						setFailed(true);
						setThrowable(ex);
						setMessage(ex.getMessage());
					}
					_outLog.println("====> doSingleCmd (HEX): job EXIT");
				}
			}
			LineHexJob lineHexJob = new LineHexJob();
			LaunchWithFeedback launcher = new LaunchWithFeedback(_controller.getShellList(), lineHexJob, 0L, false, null);
			launcher.run();
		}
		_outLog.println("LineCommandProcessor::doSingleCmd:: EXIT");
		return true;
	}
	
	/**
	 * Copies numLines lines starting at srcLine so that the copies begin at dstLine, and returns
	 * false when write permissions forbid it. The top pixel is saved first so that the view can be
	 * restored afterwards.
	 */
	private boolean doCopyCmd(final int srcLine, final int numLines, 
							  final int dstLine, final LineCommandElem []cmdArray, 
							  final int firstOffset) {
		_outLog.println("LineCommandProcessor:: doCopyCmd Enter");
		
		_controller.setSpfEditTopPixel(_editText.getTopPixel());
		_topPixelSet = true;

		try {
			// Every source line must be writable. The destination is refused only when dstLine and
			// also the line before it are both read-only; for dstLine 0 there is no line before
			// it, so only dstLine itself is checked.
			if (!_controller.allLinesWritable(srcLine, numLines)) {
				new WarningPopup(_shell,  "The COPY operation cannot be completed.  All source lines must have write access permissions.");
				return false;
			}
			if (!_controller.allLinesWritable(dstLine, 1)) {
				// Check the line Preceding dstLine line
				int prevLine = dstLine - 1;
				if (prevLine > -1 && !_controller.allLinesWritable(prevLine, 1)) {
					new WarningPopup(_shell,  "The COPY operation cannot be completed.  The destination line must have write access permissions");
					return false;
				}
			}
		}
		catch (ModifyException ex) {
			_errLog.println("doCopyCmd:: ModifyException caught");
			_errLog.println("doCopyCmd: message: " + ex.getMessage());
			return false;
		}
		int ii = 0;
		LineCommandElem cmd = cmdArray[firstOffset];
		int linecnt = _editText.getLineCount()-1;
		int lim = numLines;
		
		int cmdLineNum = cmd.getLineNum();
		if (linecnt - cmdLineNum < lim) {
			lim = linecnt - cmdLineNum;
		}
			
		_outLog.println("LineCommandProcessor:: srcLine=" + srcLine);
		_outLog.println("LineCommandProcessor:: numLines=" + numLines);
		_outLog.println("LineCommandProcessor:: dstLine=" + dstLine);
		_outLog.println("LineCommandProcessor:: lim=" + lim);
		int start = 0;
		int len = 0;
		
		ArrayList<LineData> ll = new ArrayList<LineData>(lim);
		ArrayList<String> copyText = new ArrayList<String>(lim);
		// The text and LineData of each source line are copied before anything is inserted, so
		// that the source ranges are read unchanged; each LineData copy has its error flag
		// cleared.
		for(int kk=0; kk < lim; ++kk) {
			LineData ld = new LineData(_controller.getTextObject().lineInfo.get(srcLine + kk));
			ld.setError(false);
			
			ll.add(ld);
			start = _editText.getOffsetAtLine(srcLine + kk);
			// Get the actual record length for the line
			len = _controller.getTextObject().getLineRecordLength(srcLine + kk);
			copyText.add(_editText.getTextRange(start, len));
		}
		_controller.getTextObject().insertLines(copyText, ll, dstLine, -1, 0, true, false, false);
		// Line commands at or below dstLine are shifted down by the number of copied lines.
		_controller.shiftAndDisplayLineCommands(dstLine, copyText.size());
		_controller.setLineNumCaretOffset(_lineNumText.getOffsetAtLine(dstLine));

		_outLog.println("LineCommandProcessor::doCopyCmd Exit");

		return true;
	}
		
	/**
	 * Performs a move as a copy to the destination followed by a delete of the original lines. The
	 * permission checks match doCopyCmd's, and the line count is clamped from srcLine so that the
	 * bottom-of-data line is never moved.
	 */
	private boolean doMoveCmd(int srcLine, final int numLines, 
				  final int dstLine, final LineCommandElem []cmdArray, 
				  final int firstOffset) {

		_outLog.println("LineCommandProcessor::doMoveCmd:: ENTER");

		try {
			if (!_controller.allLinesWritable(srcLine, numLines)) {
				new WarningPopup(_shell,  "The MOVE operation cannot be completed.  All source lines must have write access permissions.");
				return false;
			}
			if (!_controller.allLinesWritable(dstLine, 1)) {
				// Check the line Preceding dstLine line
				int prevLine = dstLine - 1;
				if (prevLine > -1 && !_controller.allLinesWritable(prevLine, 1)) {
					new WarningPopup(_shell,  "The MOVE operation cannot be completed.  The destination line must have write access permissions");
					return false;
				}
			}
		}
		catch (ModifyException ex) {
			_errLog.println("doMoveCmd:: ModifyException caught");
			_errLog.println("doMoveCmd: message: " + ex.getMessage());
			return false;
		}
		int linecnt = _editText.getLineCount()-1;
		int lim = numLines;
		if (linecnt - srcLine < lim) {
			lim = linecnt - srcLine;
		}
		boolean success = false;
		success = doCopyCmd(srcLine, lim, dstLine, cmdArray, firstOffset);
		if (!success) { 
			return success;
		}
		
		// Now delete the source lines; they moved down if the copy was inserted above them
		if (dstLine < srcLine) {
			srcLine += lim;
		}
		boolean codevUseLastChange = true;
		boolean useTopOfStack = true;
		boolean storeChange = true;

		_controller.getTextObject().deleteLines(srcLine, lim, storeChange, useTopOfStack, codevUseLastChange);
		_controller.setLineNumCaretOffset(_lineNumText.getOffsetAtLine(dstLine));
		// The top pixel is saved again after the delete, and _topPixelSet tells the caller to
		// apply it.
		_controller.setSpfEditTopPixel(_editText.getTopPixel());
		_topPixelSet = true;
		
		_outLog.println("LineCommandProcessor::doMoveCmd:: EXIT");
		return true;
	}
		
	public int doInsertFile(final LineCommandElem [] cmdArray) {
		int offset = 0;
		int startLine = -1;
		int cmdLineNum = -1;
		boolean found = false;
		
		// Get the current top pixel value to be set for spfEdit
		_display.syncExec(
				new Runnable() {
					public void run() {
						_controller.setSpfEditTopPixel(_editText.getTopPixel());
						_topPixelSet = true;
					}
				}
			);

		for (offset = 0; offset < cmdArray.length; ++offset) {
			LineCommandElem firstCmd = cmdArray[offset];
			cmdLineNum = firstCmd.getLineNum();
			if (!found) {
				if (firstCmd.command.equals("A")) {
					startLine = cmdLineNum+1;
					found = true;
				}
				else if (firstCmd.command.equals("B")) {
					startLine = cmdLineNum;
					found = true;
				}
			}
			
			firstCmd.setDelete(true); // delete the line command after processing
			final LineCommandElem sync_firstCmd = firstCmd;
			_display.syncExec(
					new Runnable() {
						public void run() {
							_controller.resetLineNumber(sync_firstCmd.getLineNum(), sync_firstCmd.getDisplayLineNum());
						}
					}
			);
		}
		return startLine;
	}

	/* Collect the line ranges selected by the C/Cn and CC line commands.
	 * 
	 * Notes:     Overlapping ranges are merged
	 * 				(1->15, 2->14) ==>  (1->15)
	 * 				(1->5, 2->6, 3->8) ==> (1->8)
	 * 				(1->5, 10->15, 20->25) ==> (1->5), (10,15), (20, 25)
	 * 
	 * 			An unmatched CC extends the range to the last text line.
	 */
	public ArrayList<Point> doCreateFile(final LineCommandElem [] cmdArray) {
		int offset = 0;
		int startLine = -1;
		int cmdLineNum = -1;
		int endLine = -1;
		boolean needMatch = false;

		class JobWithResult implements Runnable {
			public int lineCnt;
			@Override
			public void run() {
				if (_controller == null) {
					throw new RuntimeException("LineCommandProcessor::doCreatefile:: _controller==null; this is a bug");
				}
				if (_editText == null) {
					throw new RuntimeException("LineCommandProcessor::doCreatefile:: _editText==null; this is a bug");
				}
				
				// Get the current top pixel value to be set for spfEdit
				_controller.setSpfEditTopPixel(_editText.getTopPixel());
				_topPixelSet = true;
				
				lineCnt = _editText.getLineCount();
			}
		}
		JobWithResult job1 = new JobWithResult();
		_display.syncExec(job1);
		

		ArrayList<Point> setOfRanges = new ArrayList<Point>();
		LineCommandElem firstCmd = null;
		
		for (offset = 0; offset < cmdArray.length; ++offset) {
			firstCmd = cmdArray[offset];
			cmdLineNum = firstCmd.getLineNum();
			if (!needMatch && firstCmd.command.equals("C")) {
				startLine = cmdLineNum;
				
				// if an error has happened in getting the Cn value, the processing
				// continues but now set to C1
				if (firstCmd.arg <= 0) {
					firstCmd.arg = 1;
				}
				endLine = startLine + firstCmd.arg - 1;
				firstCmd.setDelete(true); // delete line command after processing is complete
				setOfRanges.add(new Point(startLine, endLine));
			}
			else if (firstCmd.command.equals("CC")) {
				if (!needMatch) {
					startLine = cmdLineNum;
					firstCmd.setDelete(true); // delete the line command after processing
					needMatch = true;
				}
				else {
					endLine = cmdLineNum;	
					firstCmd.setDelete(true); // delete the line command after processing
					needMatch = false;
					setOfRanges.add(new Point(startLine, endLine));
				}
			}
		}
		// An unmatched CC runs to lineCnt - 2, the last line before the bottom-of-data line; for
		// example, 30 lines give an end of 28. At this point firstCmd is the last array element.
		if (needMatch) {
			endLine = job1.lineCnt - 2;
			firstCmd.setDelete(true); // delete the line command after processing
			setOfRanges.add(new Point(startLine, endLine));
		}
		int lim = setOfRanges.size();
		
		if (lim == 0) {
			return setOfRanges;
		}
		
		// Each range is merged into the one before it only when it starts at or before that
		// range's end; for example, (1,5), (3,8), (10,12) become (1,8), (10,12).
		ArrayList<Point> reducedSet = new ArrayList<Point>();
		Point range =  new Point (setOfRanges.get(0).x, setOfRanges.get(0).y);
		for (offset = 1; offset < lim; ++offset) {
			Point cur = setOfRanges.get(offset);
			
			// ranges are merged in command order; they are not sorted
			if (cur.x <= range.y) {
				if (cur.y > range.y) {
					range.y = cur.y;
				}
			}
			else {
				reducedSet.add(new Point(range.x, range.y));
				range.x = cur.x;
				range.y = cur.y;
			}
		}
		reducedSet.add(new Point(range.x, range.y));

		// Reset all line commands
		for (LineCommandElem cmd: cmdArray) {
			cmd.resetCommand();
		}
		return reducedSet;
	}
			
	public void doit(final LineCommandElem [] cmdArray, final int passNum) {
		_outLog.println("LineCommandProcessor::doit:: ENTER");
		try {
			// The debug logging for this method is very noisy
			_outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
			// Disable the line commands to prevent the styling algorithm from deleting the
			// user entered line commands
			_controller.setDisableLineCommandStyle(true);
			int cmdType = CmdSingle;
			boolean pending = false;
			LineCommandElem destCmd = null;
			int destCmdOffset = 0;
			LineCommandElem firstCmd;
			int ii = 0;
			int offset = 0;
			while (!pending && offset < cmdArray.length) {
				firstCmd = cmdArray[offset];
				// Deleted commands have already run; ignored ones are cleared from the screen and
				// skipped.
				if (firstCmd.delete() || firstCmd.ignore()) {
					if (!firstCmd.delete()) {
						cleanupSingleCommand(firstCmd);
					}
					++offset;
					continue;
				}
				
				cmdType = firstCmd.type;
		
				_outLog.println("===> Got Command" + _newline + 
								"     command=" + firstCmd.command + _newline +
								"     arg=" + firstCmd.arg + _newline +
								"     line number=" + firstCmd.getLineNum() + _newline +
								"     cmdType=" + cmdType);
				if (cmdType == CmdSingle) {
					_outLog.println("cmdType == CmdSingle");
					if (firstCmd.command.equals("I") && passNum == 0) {
						++offset;
						continue;
					}
					// A negative arg leaves the command pending; an arg of 0 means one line.
					if (firstCmd.arg < 0) {
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					else if (firstCmd.arg == 0) {
						firstCmd.arg = 1;
					}
					
					boolean success = doSingleCmd(cmdArray, offset);
					if (!success) {
						_error = true;
						_controller.setMessage(_errorMsg);
						pending = true;
						continue;
					}
					cleanupSingleCommand(cmdArray[offset]);
					_outLog.println("======> Command Single");
					_outLog.println("===> command=" + firstCmd.command + 
									"   arg=" + firstCmd.arg +
							        "    line number=" + firstCmd.getLineNum());
					++offset;
					_controller.printCommands();
				}
				else if (cmdType == CmdDouble) {
					_outLog.println("cmdType == CmdDouble");
					if (firstCmd.arg < 0) {
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					else if (firstCmd.arg == 0) {
						firstCmd.arg = 1;
					}
					int lastLine = _editText.getLineCount()-1;
					// A source command on the top-of-data or bottom-of-data line is cleared and
					// leaves processing pending, with no message.
					if (firstCmd.getLineNum() == 0 || firstCmd.getLineNum() == lastLine) {
						cleanupSingleCommand(firstCmd);
						pending = true;
						continue;
					}
					// Find destination line
					LineCommandElem secondCmd = null;
					ii = 0;
					// The destination search runs only when no A/B was seen earlier. Non-A/B
					// commands inside the source range are cleared, and those beyond it are passed
					// over.
					if (firstCmd.command.equals("M") || firstCmd.command.equals("C")) {
						ii = offset+1;
						while (destCmd == null && ii < cmdArray.length) {
							secondCmd = cmdArray[ii];
							_outLog.println("LineCommandProcessor::doit:: secondCmd.command=" + secondCmd.command);
							_outLog.println("LineCommandProcessor::doit:: secondCmd.delete()=" + secondCmd.delete());

							if (secondCmd.delete() || secondCmd.ignore()) {
								if (!secondCmd.delete()) {
									cleanupSingleCommand(secondCmd);
								}
								++ii; // move to the next command
								continue;
							}
							if (!(secondCmd.command.equals("B") || secondCmd.command.equals("A"))) {
								if (secondCmd.getLineNum() < firstCmd.getLineNum() + firstCmd.arg) {
									_outLog.println("LineCommandProcessor::doit:: secondCmd.getLineNum < firstCmd.getLineNum + firstCmd.arg");
									cleanupSingleCommand(secondCmd);
									++ii; // move to next command
									continue;
								}
								++ii;
								continue;
							}
							destCmd = secondCmd;
							destCmdOffset = ii;
							break;
						}
					}
					if (destCmd == null) {
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
	
					// Check for case of destination cmd on the top of data or bottom of data line
					if ((destCmd.getLineNum() == lastLine)) {
						if (destCmd.command.equals("A")) { 
							cleanupSingleCommand(destCmd);
							_controller.setMessage(firstCmd.command + " command PENDING");
							pending = true;
							continue;
						}
					}
					else if (destCmd.getLineNum() == 0 && destCmd.command.equals("B")) {
						cleanupSingleCommand(destCmd);
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
						
					int destLine = destCmd.getLineNum();
					if (destCmd.command.equals("A")) {
						++destLine;
					}
					boolean success = true;
					if (firstCmd.command.equals("C")) {
						success = doCopyCmd(firstCmd.getLineNum(),
											 firstCmd.arg, destLine, cmdArray, offset);
					}
					else if (firstCmd.command.equals("M")) {
						success = doMoveCmd(firstCmd.getLineNum(),
											 firstCmd.arg, destLine, cmdArray, offset);
					}
					if (!success) {
						_error = true;
						_controller.setMessage(firstCmd.command + " command ERROR");
						pending = true;
						continue;
					}
					_outLog.println("======> Command Double:: call cleanupSingleCommand(firstCmd)");
					cleanupSingleCommand(firstCmd);
					_outLog.println("======> Command Double:: call cleanupSingleCommand(destCmd)");
					cleanupSingleCommand(destCmd);
					_outLog.println("======> Command Double");
					_outLog.println("===> command=" + firstCmd.command + 
							"   arg=" + firstCmd.arg +
					        "    line number=" + firstCmd.getLineNum());
					
					_outLog.println("===> command=" + destCmd.command + 
							"   arg=" + destCmd.arg +
					        "    line number=" + destCmd.getLineNum());
					// The destination is used up, so the next copy or move needs its own A or B.
					destCmd = null;
					_controller.printCommands();
					++offset;
				}
				else if (cmdType == CmdDelBlock) {
					_outLog.println("cmdType == CmdDelBlock");
					int lastLine = _editText.getLineCount()-1;
					if (firstCmd.getLineNum() == 0 || firstCmd.getLineNum() == lastLine) {
						cleanupSingleCommand(firstCmd);
						pending = true;
						continue;
					}
					LineCommandElem secondCmd = null;
					// The block stays pending unless a closing DD is found. Any other live command
					// between the two DD lines is cleared, since those lines are about to be
					// deleted.
					pending = true;
					ii = offset+1;
					while (ii < cmdArray.length) {
						secondCmd = cmdArray[ii++];
						if (secondCmd.delete() || secondCmd.ignore()) {
							// Remove ignored line commands from the screen
							if (!secondCmd.delete()) {
								cleanupSingleCommand(secondCmd);
							}
							continue;
						}
						if (firstCmd.command.equals(secondCmd.command)) {
							_outLog.println("LineCommandProcessor::doit:: firstCmd == secondCmd");
							pending = false;
							break;
						}
						cleanupSingleCommand(secondCmd);
					}
					if (pending) {
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					if (secondCmd.getLineNum() == lastLine) {
						cleanupSingleCommand(secondCmd);
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					int arg = secondCmd.getLineNum() - firstCmd.getLineNum() + 1;
					firstCmd.command = new String("D");	
					firstCmd.arg = arg;
					boolean success = doSingleCmd(cmdArray, offset);
					if (!success) {
						_error = true;
						_controller.setMessage(firstCmd.command + " command ERROR");
						pending = true;
						continue;
					}
					cleanupSingleCommand(secondCmd);
					cleanupSingleCommand(firstCmd);
					
					_outLog.println("======> Command Delete Block");
					_outLog.println("===> command=" + firstCmd.command + 
							"   arg=" + firstCmd.arg +
					        "    line number=" + firstCmd.getLineNum());
					_outLog.println("===> command=" + secondCmd.command + 
							"   arg=" + secondCmd.arg +
					        "    line number=" + secondCmd.getLineNum());
					
					_controller.printCommands();
					++offset;
				}
				else if (cmdType == CmdTripple) { // example CC => Copy
					_outLog.println("cmdType == CmdTripple");
					int lastLine = _editText.getLineCount()-1;
					if (firstCmd.getLineNum() == 0 || firstCmd.getLineNum() == lastLine) {
						cleanupSingleCommand(firstCmd);
						pending = true;
						continue;
					}
	
					LineCommandElem secondCmd = null;
					int secondCmdOffset = 0;
					ii = offset+1;
					secondCmdOffset = ii;
					// For CC, an A or B found before the closing CC becomes the destination; for
					// MM only the closer is looked for here.
					if (firstCmd.command.equals("CC")) { // Copy
						while (ii < cmdArray.length) {
							LineCommandElem cmd = cmdArray[ii];
							if (cmd.delete() || cmd.ignore()) {
								if (!cmd.delete()) {
									cleanupSingleCommand(cmd);
								}
								++ii; // move to next command
								continue;
							}
							_outLog.println("Triple - CC: cmd=" + cmd.command);
							if (firstCmd.command.equals(cmd.command)) {
								secondCmd = cmd;
								secondCmdOffset = ii++;
								break;
							}
							if (destCmd == null && (cmd.command.equals("A") || cmd.command.equals("B"))) {
								destCmd = cmd;
								destCmdOffset = ii++;
								continue;
							}
							++ii;
						}
					}
					else if (firstCmd.command.equals("MM")) { // Move
						while (ii < cmdArray.length) {
							LineCommandElem cmd = cmdArray[ii];
							if (cmd.delete() || cmd.ignore()) {
								if (!cmd.delete()) {
									cleanupSingleCommand(cmd);
								}
								++ii; // move to next command
								continue;
							}
							_outLog.println("Triple - MM: cmd=" + cmd.command);
							if (firstCmd.command.equals(cmd.command)) {
								secondCmd = cmd;
								secondCmdOffset = ii++;
								break;
							}
							++ii;
						}
					}
					if (secondCmd == null) {
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					if (secondCmd.getLineNum() == lastLine) {
						cleanupSingleCommand(secondCmd);
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					// When no destination was seen earlier or inside the block, the first A or B
					// after the closer is used.
					if (destCmd == null) {
						_outLog.println("Triple - destCmd == NULL");
						// Didn't find the destination line command; search again
						int jj= ii;
						while (jj < cmdArray.length) {
							LineCommandElem cmd = cmdArray[jj];
							if (cmd.delete() || cmd.ignore()) {
								if (!cmd.delete()) {
									cleanupSingleCommand(cmd);
								}
								++jj; // move to next command
								continue;
							}
							if (cmd.command.equals("A") || cmd.command.equals("B")) {
								destCmd = cmd;
								destCmdOffset = jj++;
								break;
							}
							++jj;
						}
						if (destCmd == null) {
							_controller.setMessage(firstCmd.command + " command PENDING");
							pending = true;
							continue;
						}
					}
					// Check for case of destination cmd on the top of data or bottom of data line
					if (destCmd.getLineNum() == lastLine) {
						if (destCmd.command.equals("A")) {
							cleanupSingleCommand(destCmd);
							_controller.setMessage(firstCmd.command + " command PENDING");
							pending = true;
							continue;
						}
					}
					else if (destCmd.getLineNum() == 0 && destCmd.command.equals("B")) {
						cleanupSingleCommand(destCmd);
						_controller.setMessage(firstCmd.command + " command PENDING");
						pending = true;
						continue;
					}
					
					int arg = secondCmd.getLineNum() - firstCmd.getLineNum() + 1;
					int destLine = destCmd.getLineNum();
					if (destCmd.command.equals("A")) {
						++destLine;
					}
					boolean success = true;
					if (firstCmd.command.equals("CC")) {
						success = doCopyCmd(firstCmd.getLineNum(),
								             arg, destLine, cmdArray, offset);
					}
					else if (firstCmd.command.equals("MM")) {
						success = doMoveCmd(firstCmd.getLineNum(),
					             arg, destLine, cmdArray, offset);
					}
					if (!success) {
						_error = true;
						_controller.setMessage(firstCmd.command + " command ERROR");
						pending = true;
						continue;
					}
					cleanupSingleCommand(firstCmd);
					cleanupSingleCommand(secondCmd);
					cleanupSingleCommand(destCmd);
					
					_outLog.println("======> Command Tripple");
					_outLog.println("===> command=" + firstCmd.command + 
							"   arg=" + firstCmd.arg +
					        "    line number=" + firstCmd.getLineNum());
					_outLog.println("===> command=" + secondCmd.command + 
							"   arg=" + secondCmd.arg +
					        "    line number=" + firstCmd.getLineNum());
					_outLog.println("===> command=" + destCmd.command + 
							"   arg=" + destCmd.arg +
					        "    line number=" + destCmd.getLineNum());
					destCmd = null;
					_controller.printCommands();
					++offset;
				}
				else if (cmdType == CmdDest) {
					_outLog.println("cmdType == CmdDest");
					// Remember the destination for a following copy or move command
					destCmd = firstCmd;
					int lastLine = _editText.getLineCount()-1;
						if (destCmd.getLineNum() == lastLine) {
							if (destCmd.command.equals("A")) {
								_controller.setMessage(firstCmd.command + " command cannot be on the << bottom of data >> line");
								pending = true;
								continue;
							}
						}
						else if (destCmd.getLineNum() == 0 && destCmd.command.equals("B")) {
							_controller.setMessage(firstCmd.command + " command cannot be on the << top of data >> line");
							pending = true;
							continue;
						}
						
					destCmdOffset = offset;
					_outLog.println("destCmd set");
					_controller.printCommands();
					++offset;
				}
				else {
					_outLog.println("cmdType == CmdNone");
					cleanupSingleCommand(firstCmd);
					++offset;
				}
			}

			// On a stop, the display beeps, _pending is set for the caller, the top pixel is saved
			// for the next run, and every command is reset.
			if (pending) {
				_outLog.println("LineCommandProcessor::doit:: pending == true");
				_controller.getDisplay().beep();

				setPending(true);
				// Save the current top pixel value for spfEdit
				// Needed in case there are more command to process
				_controller.setSpfEditTopPixel(_editText.getTopPixel());
				_topPixelSet = true;
				
				_outLog.println("LineCommandProcessor::doit:: pending == true; call cmd.resetCommand() on all commands in cmdArray");
				
				// Reset all line commands
				for (LineCommandElem cmd: cmdArray) {
					cmd.resetCommand();
				}
			}
			_outLog.println("LineCommandProcessor::doit:: final printCommands()");
			_controller.printCommands();
			_outLog.println("LineCommandProcessor::doit:: EXIT");
		}
		finally {
			// Styling of line commands is turned back on even when processing throws.
			_controller.setDisableLineCommandStyle(false);
			_outLog.resetCurrentLogLevel();
		}
		return;
	}
	
	
	private void setPending(final boolean val) {
		_pending = val;

	}
	public boolean getPending() {
		return _pending;
	}
	/* Recognized commands
	 * 		I, D, R, HEX	single commands
	 *		M, C			commands with a destination
	 *		DD				delete block
	 *		A, B			destination commands
	 *		MM, CC			block commands with a destination
	 */
	private int getCommandType(final String str) {
		int type;
		if (str.equals("I") || str.equals("D") || str.equals("R") || str.equals("HEX")) {
			type = CmdSingle;
		}
		else if (str.equals("M") || str.equals("C")) {
			type = CmdDouble;
		}
		else if (str.equals("DD")) {
			type = CmdDelBlock;
		}
		else if (str.equals("A") || str.equals("B")) {
			type = CmdDest;
		}
		else if (str.equals("MM") || str.equals("CC")) {
			type = CmdTripple;
		}
		else {
			// Unrecognized command
			type = CmdNone;
			
		}
		return type;
	}
	
	/**
	 * Parses elem's input text as: optional spaces, a run of letters (upper-cased) as the command,
	 * optional spaces, then, for single and destination-requiring types, a run of digits as arg.
	 * The remaining letters after that become the target. For example, " c12" gives command "C"
	 * and arg 12. "C3X" or "A B" leave a non-empty target and throw "Command Conflict", as does a
	 * digit string too large for an int. When no digits are present, arg is left unchanged.
	 */
	private void getNextCommand(final LineCommandElem elem) throws LocalException {

		_outLog.println("LineCommandProcessor::getNextCommand:: ENTER");
		
		// The elem has already been parsed, just return
		if (elem.command != null) { 
			return;
		}
		
		String buf = elem.getInputStr();
		
		StringBuilder command = new StringBuilder();
		StringBuilder arg = new StringBuilder();
		int type;
		
		elem.command = null;
		
		int len = buf.length();
		int cc;
		int ii = 0;
		
		// skip leading spaces
		for (ii=0; ii<len; ++ii) {
			cc = buf.codePointAt(ii);
			if (!Character.isSpaceChar(cc)) {
				break;
			}
		}
		
		// get the letters
		for (; ii<len; ++ii) {
			cc = buf.codePointAt(ii);
			if (! Character.isLetter(cc)) {
				break;
			}

			command.appendCodePoint(Character.toUpperCase(cc));
		}
		
		// skip spaces
		for (; ii<len; ++ii) {
			cc = buf.codePointAt(ii);
			if (!Character.isSpaceChar(cc)) {
				break;
			}
		}
		
		elem.command = command.toString();
		elem.target = new String();
		
		type = getCommandType(elem.command);
		elem.type = type;
		_outLog.println("LineCommandProcessor::getNextCommand:: command=" + elem.command);
		_outLog.println("LineCommandProcessor::getNextCommand::    type=" + elem.type);

		
		if (type == CmdSingle || type == CmdDouble) {
			// get number
			for (; ii<len; ++ii) {
				cc = buf.codePointAt(ii);
				if (!Character.isDigit(cc)) {
					break;
				}
				arg.appendCodePoint(cc);
			}
			if (arg.length() > 0) {
				try {
					elem.arg = Integer.parseInt(arg.toString());
				}
				catch (NumberFormatException ex) {
					String msg = "Line Command Argument is not Numeric" + System.lineSeparator() +
							System.lineSeparator() +
							"The error occurred on line number: " + elem.getLineNum();
					throw new LocalException(msg, ex);
				}
			}
			
			// skip spaces
			for (; ii<len; ++ii) {
				cc = buf.codePointAt(ii);
				if (!Character.isSpaceChar(cc)) {
					break;
				}
			}
			
			// get target letters
			StringBuilder target = new StringBuilder();
			for (; ii<len; ++ii) {
				cc = buf.codePointAt(ii);
				if (!Character.isLetter(cc)) {
					break;
				}
				target.appendCodePoint(Character.toUpperCase(cc));
			}
			elem.target = target.toString();
	
			if (elem.target.length() > 0) {
				String msg = "Command Conflict." + System.lineSeparator() +
				       System.lineSeparator() +
				       "The error occurred on line number: " + elem.getLineNum();
				throw new LocalException(msg);
			}
		}
		else { // for type != CmdSingle && type != CmdDouble
			// get target letters
			StringBuilder target = new StringBuilder();
			for (; ii<len; ++ii) {
				cc = buf.codePointAt(ii);
				if (!Character.isLetter(cc)) {
					break;
				}
				target.appendCodePoint(Character.toUpperCase(cc));
			}
			elem.target = target.toString();
	
			if (elem.target.length() > 0) {
				String msg = "Command Conflict." + System.lineSeparator() +
				       System.lineSeparator() +
				       "The error occurred on line number: " + elem.getLineNum();
				throw new LocalException(msg);
			}
		}
		_outLog.println("LineCommandProcessor::getNextCommand:: EXIT");
		
		return;
	}
	 
	public void setFocusOnEditText(final boolean val) {
		_focusOnEditText = val;
	}
	
	public boolean getFocusOnEditText() {
		return _focusOnEditText;
	}


	/**
	 * Moves keyboard focus to the line-number column on the UI thread, unless the controller has
	 * been disposed.
	 */
	private void setFocusToLineNumber() {
		_display.syncExec(
				new Runnable() {
					public void run() {
						if (!_controller.isDisposed()) {
							StyledText lineNum = _controller.getLineNumText();
							lineNum.setFocus();
						}
					}
				}
		);		
	}
	
	/**
	 * Logs and flushes the message before showing the popup.
	 */
	private void showWarningMsg(String msg) {
		_outLog.println(msg);
		_outLog.flush();
		new WarningPopup(_display, _shell, msg);

	}

	/**
	 * Set by preProcessCommands to the element whose check failed, so the caller can find the line
	 * that caused the exception.
	 */
	public void setErrorElem(final LineCommandElem val) {
		_errorElem = val;
	}
	
	public LineCommandElem getErrorElem() {
		return _errorElem;
	}
	
	public LineCommandElem getErrorNextElem() {
		return _errorNextElem;
	}

}
