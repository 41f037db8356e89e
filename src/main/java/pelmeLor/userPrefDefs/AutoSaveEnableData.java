/*
 * Applies the auto-save on/off setting: apply stores the parsed int in EditorProperties, tells the
 * editor the flag, then starts or stops the backup threads. Zero means off and any other value
 * means on. Starting covers the editor's own backup thread when one exists and, in code validation
 * mode, a second code backup thread; stopping mirrors that through the stop handles.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.AppContext;
import pelmeLor.Logger;
import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class AutoSaveEnableData extends IntSysPrefData {

	public EditorProperties props;
	public PelmeLor control;
	private AppContext _appContext;
	private Logger _outLog;


	public AutoSaveEnableData(String data_, EditorProperties eProp,
			PelmeLor _control) {
		super(data_);
		props = eProp;
		control = _control;
		_appContext = control.getAppContext();
		_outLog = control.getOutLog();
	}


	@Override
	public void apply() {
		props.autoSaveEnable = this.value;
		_outLog.println("AutoSaveEnabledData:: props.autoSaveEnable="+props.autoSaveEnable);
        if (props.autoSaveEnable != 0) {
			control.setAutoSaveEnabled(true);
			applyEnable();
		} else {
			control.setAutoSaveEnabled(false);
			applyDisable();
		}
	}


	/**
	 * Each thread is started by calling create on its factory and then runAutoBackup with that
	 * thread and its stop handle; the code thread is skipped with a log line when no code factory
	 * exists.
	 */
	public void applyEnable() {
		if(control.getAutoBackupThread() != null) {
			_outLog.println("AutoSavEenabledData:: Starting editor's AutoBackupThread");
			control.getAutoBackupFactory().create();
			control.runAutoBackup(control.getAutoBackupThread(), 
					control.getAutoBackupStop());
		}
		if(control.getCodeValidationMode()) {
			_outLog.println("AutoSaveEnabledData:: Starting code AutoBackupThread");
			if(control.getCodeBackupFactory() != null) {
				control.getCodeBackupFactory().create();
				control.runAutoBackup(control.getCodeBackupThread(), 
						control.getCodeBackupStop());
			} else {
				_outLog.println("AutoSaveEnabledData:: control.getCodeBackupFactory() is NULL");
			}
		}
	}


	public void applyDisable() {
		if(control.getAutoBackupStop() != null) {
			_outLog.println("AutoSaveEnabledData:: Stopping editor's AutoBackupThread");
			control.getAutoBackupStop().stop();
		}
		if(control.getCodeValidationMode()) {
			_outLog.println("AutoSaveEnabledData:: Stopping code AutoBackupThread");
			if(control.getCodeBackupStop() != null) {
				control.getCodeBackupStop().stop();
			} else {
				_outLog.println("AutoSaveEnabledData:: control.getCodeBackupStop() is NULL");
			}
		}		
	}

}
