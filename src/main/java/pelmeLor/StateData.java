/*
 * Snapshot of one PelmeLor's per-file settings: saveState reads eleven values through the editor's
 * getters and restoreState writes the same eleven back in the same order, so a save followed by a
 * restore on another editor carries these values over. The text-modified flag is part of neither
 * copy and changes only through its own setter.
 */
package pelmeLor;

/**
 * Holds per-file editor flags copied out of and back into an PelmeLor. The validator, reload
 * job and path are shared references, not copies.
 */
public class StateData {
	
	private boolean _addEndOfLineAtEndOfFile;
	
	private boolean _foundEndOfLineAtEndOfFile;
	
	private boolean _newFileFlag;
	
	private boolean _saveEnabledFlag;
	
	private boolean _inputEnabled;
	
	private boolean _ideMode;
	
	private boolean _codeValidationMode;
	
	/**
	 * Read and written only through setTextModified and getTextModified, never by saveState or
	 * restoreState.
	 */
	private boolean _textModified;
	
	private CodeValidator _codeValidator;
	
	private CodeVReloadRunnable _codeVReloadJob;
	
	private String _fullPath;
	
	/**
	 * Copied as a plain int without any range check.
	 */
	private int _fileType;
	
	/**
	 * Until saveState runs, every flag is false, the references are null and the file type is 0,
	 * and restoreState would write those values into the editor.
	 */
	public StateData() {
		super();
	}
	
	/**
	 * Overwrites every earlier snapshot value except the text-modified flag.
	 */
	public void saveState(PelmeLor pelmeLorX) {
		
		setAddEolAtEof(pelmeLorX.getAddEolAtEof());
		setFoundEolAtEof(pelmeLorX.getFoundEolAtEof());
		setIsNewFile(pelmeLorX.getIsNewFile());
		setSaveEnabled(pelmeLorX.getSaveEnabled());
		setInputEnabled(pelmeLorX.getInputEnabled());
		setIDEMode(pelmeLorX.getIDEMode());
		setCodeValidationMode(pelmeLorX.getCodeValidationMode());
		setCodeValidator(pelmeLorX.getCodeValidator());
		setFullPath(pelmeLorX.getFullPath());
		setCodeVReloadJob(pelmeLorX.getCodeVReloadJob());
		setFileType(pelmeLorX.getFileType());
	}
	
	/**
	 * Writes the eleven values back in the order shown, so any editor setter that reacts to a
	 * change sees the earlier values already restored.
	 */
	public void restoreState(PelmeLor pelmeLorX) {
		
		pelmeLorX.setAddEolAtEof(getAddEolAtEof());
		pelmeLorX.setFoundEolAtEof(getFoundEolAtEof());
		pelmeLorX.setIsNewFile(getIsNewFile());
		pelmeLorX.setSaveEnabled(getSaveEnabled());
		pelmeLorX.setInputEnabled(getInputEnabled());
		pelmeLorX.setIDEMode(getIDEMode());
		pelmeLorX.setCodeValidationMode(getCodeValidationMode());
		pelmeLorX.setCodeValidator(getCodeValidator());
		pelmeLorX.setFullPath(getFullPath());
		pelmeLorX.setCodeVReloadJob(getCodeVReloadJob());
		pelmeLorX.setFileType(getFileType());
	}
	
	
	public void setAddEolAtEof(boolean value) {_addEndOfLineAtEndOfFile = value;}
	public boolean getAddEolAtEof() {return _addEndOfLineAtEndOfFile;}
	public boolean getFoundEolAtEof() { return _foundEndOfLineAtEndOfFile; }
	public void setFoundEolAtEof(boolean value) { _foundEndOfLineAtEndOfFile = value; }
	public boolean getIsNewFile() {return _newFileFlag;}
	public void setIsNewFile(boolean value) { _newFileFlag = value; }
	public void setSaveEnabled(boolean flag) {_saveEnabledFlag = flag;}
	public boolean getSaveEnabled() {return _saveEnabledFlag;}
	public boolean getInputEnabled() {return _inputEnabled;}
	public void setInputEnabled(boolean flag) {_inputEnabled = flag;}
	public void setIDEMode(boolean val) {_ideMode = val;}
	public boolean getIDEMode() {return _ideMode;}
	public void setCodeValidationMode(boolean val) {_codeValidationMode = val;}
	public boolean getCodeValidationMode() {return _codeValidationMode;}
	public CodeValidator getCodeValidator() {return _codeValidator;}
	public void setCodeValidator(CodeValidator cv) { _codeValidator = cv; }
	public String getFullPath() {return _fullPath;}
	public void setFullPath(String fp) { _fullPath = fp; }
	public CodeVReloadRunnable getCodeVReloadJob(){ return _codeVReloadJob; }
	public void setCodeVReloadJob(CodeVReloadRunnable val) { _codeVReloadJob = val; }
	public int getFileType() { return _fileType; }
	public void setFileType(int val) { _fileType = val; }
	public void setTextModified(boolean val) { _textModified = val; }
	public boolean getTextModified() { return _textModified; }
}
