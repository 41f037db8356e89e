package pelmeLor;

/**
 * @class: AppContext
 * @brief: Application wide state of pelmeLor (the open editors, the active
 * editor, the command history, the application name, the settings window and
 * a global lock) together with the per editor context (its controller,
 * charset and byte order mark).
 */
public class AppContext {
    /**
     *  The object guarding the busy flag.
     */
    public static final Integer _lockObj = new Integer(1);
    /**
     * True while the lock is held.
     */
    private static volatile boolean _isBusy = false;

    /**
     * Utility to write to the stdout
     */
    private static Logger _outLog = new Logger("AppContext");
    /**
     * A place to save the stderr utility class
     */
    private static Logger _errLog = new Logger("AppContext");
    
    /**
     * The saved list of previous commands.
     */
    private static String[] _commandItems;
    
    /**
     *  A reference to the last editor that had the focus
     */
    private static PelmeLor _activeEditor = null;
    
    private static String _appName;

    /**
     * The limit to the number of controls that could be setup with this 
     * application; i.e., the number of editors one can open.
     */
    public static final int controlInstanceLim = 32;
    /**
     * All open editors are found here. 
     */
    private static PelmeLor[] controlInstance = 
            new PelmeLor[controlInstanceLim];
    
    /**
     * This is a reference to the AppSettingsWindow.
     */
    private static AppSettingsWindow _appSettingsWin = null;
    
    /**
     * The editor controller of this context.
     */
     private PelmeLor _controller;
    
    
    /**
     * The charset to use with the current file managed by this editor.
     */
    private String _charset;
    
    /**
     * The Byte Order Mark
     */
    private ByteArray _bom;
    
    /**
     *  A flag stating whether the byte order mark was followed by least 
     *  significant bytes first.
     */
    private boolean _littleEndian;
    
	/**
	 * Add an editor to the editor list.
	 * 
	 * @param control	The editor to add
	 * @returns		The index it was placed in the editor list
	 * @throws InstanceLimitException
	 */
	public static int addControlInstance(PelmeLor control) 
			throws InstanceLimitException {
		// Takes the first empty slot, so freed indices are reused: after index 3 is removed, the
		// next add returns 3 even if later slots are taken.
		int ii;
		// Go through controlInstance list looking for an empty 
		// slot.
		for (ii = 0; ii < controlInstanceLim; ++ii) {
		    if (controlInstance[ii] == null) {
			    break;
		    }
		}
		
		// All 32 slots are taken.
		if (ii == controlInstanceLim) {
			throw new InstanceLimitException("The number of open editors is limited to " +
					String.valueOf(controlInstanceLim) + ".");
		}
		
		// Place the control instance in the list.
		controlInstance[ii] = control;
		return ii;
	}

	/**
	 * Remove the editor at the index.
	 * 
	 * @param index		The editor to remove
	 * @returns	The editor removed if any; otherwise, null.
	 */
	public static PelmeLor removeControlInstance(int index) {
		PelmeLor obj = null;
		// An index outside 0 to 31, or an empty slot, returns null and changes nothing.
		if (-1 < index && index < controlInstanceLim) {
			obj = controlInstance[index];
			controlInstance[index] = null;
		}
		return obj;
	}
    
    /**
     * Set the pelmeLor objet for this editor.
     * @param control
     */
    public void setControl(PelmeLor control) {
    	_controller = control;
    }
    
    /**
     * Get the pelmeLor object
     * @return: The pelmeLor object of this editor
     */
    public PelmeLor getControl() {
        return _controller;
    }
    
    /**
     * Returns the controlInstance array.
     * @return The array of open editors
     */
    public static PelmeLor[] getControlInstance() {
    	// This is the registry array itself, so writes through it change the registry; empty slots
    	// are null.
    	return controlInstance;
    }
    
    /**
     * Get the maximum number of editor objects one can create.
     * 
     * @return	controlInstanceLim
     */
    public static int getControlInstanceLim() {
        return controlInstanceLim;
    }

    /**
     * Get the character set of the editor.
     * @return: The editor's character set
     */
    public String getCharset() {
        return _charset;
    }

    /**
     * Set the character set of the editor.
     * @param: charset The character set to be used with this editor.
     */
    public void setCharset(String charset) {
        _charset = charset;
    }
   
    /**
     * @name setCommandHistory
     * @brief Save the previous commands the user submitted.
     * @param vals
     */
   public static void setCommandHistory(String[] vals) {
       _commandItems = vals;
   }
   
   /**
    * @name getCommandHistory
    * @brief Return a list of previous commands that were typed into the 
    * command area.
    * @return The set of commands saved.
    */
   public static String[] getCommandHistory() {
       return _commandItems;
   }
   
   /**
    * @name setActiveEditor
    * @brief The active editor is the last editor to have the focus.
    * @param editor The editor that has the focus.
    */
   public static void setActiveEditor(PelmeLor editor) {
       _activeEditor = editor;
   }
   
   /**
    * @name getActiveEditor
    * @brief Returns the editor that was last to have the focus.
    */
   public static PelmeLor getActiveEditor() {
       return _activeEditor;
   }  
   
   /**
    * @name setAppName
    * @brief This function saves the name of the application.
    * @param val
    */
   public static void setAppName(String val) {
       _appName = val;
   }
   
   /**
    * getAppName
    * @brief This function gets the name of the application.
    * @return
    */
   public static String getAppName() {
       return _appName;
   }
   
   /**
    * @name getAppSettingsWindow
    * @return The instance of the AppSettingsWindow or null if none set.
    */
   public static AppSettingsWindow getAppSettingsWindow() {
       return _appSettingsWin;
   }
   
   /**
    * @name setAppSettingsWindow
    * @brief Set the win
    * @param win The window to use as the AppSettingsWidow
    */
   public static void setAppSettingsWindow(AppSettingsWindow win) {
       _appSettingsWin = win;
   }
   
   /**
    * @name acquireLockWithWait
    * @brief This function will wait for the lock which can be released at 
    * releaseLock().
    */
   public static void acquireLockWithWait() {
       try {
           // BusyException is thrown only when waitForLock is false, so this catch never runs.
           acquireLock(true);
       } catch (BusyException e) { }
   }  
   
   /**
    * @name acquireLock
    * @brief This function attempts to acquire the lock.
    * @param waitForLock
    *            if waitForLock is true then the wait loop will block until 
    *            it becomes unlocked.
    * @throws: BusyException
    *              If waitForLock is false and the lock is already held, this
    *              exception is thrown.
    */
    public static void acquireLock(boolean waitForLock)
            throws BusyException {
        // Allow only a single thread at such to pass this
        // point.
        synchronized (_lockObj) {
            // _lockObj is a distinct instance made with new Integer, so it shares no monitor with
            // cached boxed values. The flag is tested and set inside the monitor, so two threads
            // can't both see it clear and take it. The lock is not reentrant: a thread that holds
            // it and asks again waits until another thread calls releaseLock.
            if (waitForLock) {
                _outLog.println("AppContext::acquireLock:: waitForLock == true");
                // Wait for the lock to no longer be busy
                while (getBusy()) {
                    // This is a loop rather than a single check: notifyAll wakes every waiter, and
                    // only the first to re-enter the monitor finds the flag clear. The loop also
                    // covers spurious wakeups.
                    try {
                        _outLog.println("AppContext::acquireLock:: editor is busy so calling editor.wait()");
                        _lockObj.wait();
                        _outLog.println("AppContext::acquireLock:: returned from editor.wait()");
                    } catch (InterruptedException ex) {
                        // An interrupt is logged and ignored. The thread keeps waiting and its
                        // interrupt status is cleared.
                        _outLog.println("AppContext::acquireLock:: InterruptedException caught. Loop again");
                    }
                }
                // No longer busy, so take the lock
                _outLog.println("AppContext::acquireLock:: call editor.setBusy(true)");
                setBusy(true);
            } else {
                if (getBusy()) {
                    _outLog.println("AppContext::acquireLock:: waitForLock == false; AppContext Busy.");
                    throw new BusyException("AppContext::acquireLockWithWait:: Editor Busy");
                } else {
                    // We own the lock because we are the first to hold it
                    _outLog.println("AppContext::acquireLock:: waitForLock == false; AppContext is not Busy");
                    setBusy(true);
                }
            }
        }
    }

    /**
     * Set the busy flag.
     */
    public static void setBusy(boolean val) {
        // Writing the flag here skips the monitor and notifyAll, so clearing it this way wakes no
        // waiter; releaseLock is the way to release.
        _isBusy = val;
    }

    /**
     * True if the lock is currently held.
     */
    public static boolean getBusy()  {
        // The flag is volatile, so a read outside the monitor sees the latest write; acting on it
        // still needs the monitor.
        return _isBusy;
    }

    /**
     * Release the lock from acquireLock()
     */
    public static void releaseLock() {
        _outLog.println("AppContext::releaseLock:: ENTER");
        synchronized (_lockObj) {
            setBusy(false);
            // Wakes every waiting thread; each rechecks the flag, and all but one wait again.
            _lockObj.notifyAll();
        }
        _outLog.println("AppContext::releaseLock:: EXIT");
    }
    
    /**
     * @name byteOrderMarkExists
     * @brief: Returns true if a byte order mark was set.
     */
    public boolean byteOrderMarkExists() {
        if (_bom != null) {
            return true;
        } else { 
            return false; 
        }
    }
    
    
    /**
     * @name getByteOrderMark
     * @brief: Return the BOM associated with this AppContext.
     * @return: The byte order mark, or null if none set.
     */
    public ByteArray getByteOrderMark() {
        return _bom;
    }
    
    /**
     * Set the byte order mark for when the document is saved back to disk.
     * @param value The value of the byte order mark
     */
    public void setByteOrderMark(byte[] value) {
         // A null value throws NullPointerException here. Once set, this class never clears the
         // mark, so byteOrderMarkExists stays true.
         _bom = new ByteArray(value, value.length);
    }
    
    /**
     * @name setLittleEndian
     * @brief Set whether the endianness of this document is little endian or
     * not.
     * @param value If the string bytes read off disk was little endian or not
     */
    public void setLittleEndian(boolean value) {
        _littleEndian = value;
    }
    
    /**
     * @name getLittleEndian
     * @brief Returns whether the endianness of this document is little endian or
     * not.
     * @return If this document has least significant byte first.
     */
    public boolean getLittleEndian() {
        return (_littleEndian);
    }
}
