package pelmeLor;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Configuration settings for the application are held in this.
 * <p>
 * Settings use the SysPrefData class to keep each of the values; these are
 * stored in a TreeMap by key.
 * </p>
 * 
 * <p>
 * State -  Internally keep a variable for the state of the settings
 *    - roll back means changing that state
 *    - a commit moves up a state
 * </p>
 */
public class AppSettings {

    /**
     *  The current state of the settings
     */
    private int _stateId;
    
    /** Values in the MAP with a start state greater than are not valid */
    private int _topId;
    
    /** The maximum number of states permitted */
    private int _maxNumStates;

    /** The TreeMap holding each preference by key */
    private TreeMap<String, SysPrefData> _prefMap;

    /** The context in which this object is operating. */
    private AppContext _appContext;
    
    /**
     * Output message object
     */
    private Logger _outLog;
    /**
     * Error message object
     */
    private Logger _errLog;
    
    /**
     * An ordered set of Runnables to be run sequentially after apply() has been
     * called to the settings. After execution the jobs are dropped.
     */
    private ArrayList<Runnable> _postApplyJobs;
    
    /**
     * Construct the settings object
     * @param context The context in which this instance operates.
     */
    public AppSettings(AppContext context) {
    	// Both constructors need context.getControl() to already return an editor, since the
    	// loggers come from it.
    	_stateId = 0;
    	_maxNumStates = Integer.MAX_VALUE;
    	_topId = 0;
        _prefMap = new TreeMap<String, SysPrefData>();
        _appContext = context;
        _outLog = _appContext.getControl().getOutLog();
        _errLog = _appContext.getControl().getErrLog();
        _postApplyJobs = new ArrayList<>();
    }
    
    /**
     * @name AppSettings 
     * @brief Constructor. This allows you to limit the size of the states
     * @param context
     * @param maxNumStates
     */
    public AppSettings(AppContext context, int maxNumStates) {
    	// Allows at most maxNumStates states. For example, with 3 the top state stops at 2, giving
    	// states 0, 1 and 2.
    	_stateId = 0;
    	_maxNumStates = maxNumStates;
    	_topId = 0;
        _prefMap = new TreeMap<String, SysPrefData>();
        _appContext = context;
        _outLog = _appContext.getControl().getOutLog();
        _errLog = _appContext.getControl().getErrLog();
        _postApplyJobs = new ArrayList<>();
    }
    
    /**
     * @name getTree 
     * @brief This function provides the tree object for class like 
     * AppSettingsSkimmer.
     * @return _prefMap
     */
    public TreeMap<String, SysPrefData> getTree() {
        // Returns the live map, not a copy; changes made through it bypass this class.
        return _prefMap;
    }
    
    /**
     * @name getState
     * @returns The current state associated with _prefMap
     */
    public int getState() {
        return _stateId;
    }
    
    /**
     * @name getTopState 
     * @brief Return the top state of the settings; if settings are put only, 
     * then a 0 is seen; otherwise, +1 for every committed addition or
     * insertion.
     * @return The internal top state of the settings.
     */
    public int getTopState() {
    	return _topId;
    }
    
    /**
     * @name numberOfStates
     * @brief Returns the number of states contained in the AppSettings.
     * @return
     */
    public int numberOfStates() {
        // States run from 0 to _topId, so a top of 2 means three states.
        return _topId + 1;
    }
    
    public int maxNumStates() {
    	return _maxNumStates;
    }

    /**
     * @name put
     * @brief Function to store values in the AppSettings.
     * This method is a wrapper to the put() of TreeMap.
     * 
     * @param key The string key
     * @param val The value to store.
     * 
     * If key is already found within the TreeMap then the value of the 
     * key is reassigned and the old value is returned.
     */
    public SysPrefData put(String key, SysPrefData val) {
        // Returns the replaced value, or null when the key is new.
        return (_prefMap.put(key, val));
    }

    /**
     * @name remove
     * @brief Remove a key and value from AppSettings.
     * This is a wrapper for remove() within TreeMap.
     * @param key The key to remove.
     * If the key is not found, then null is returned.
     */
    public SysPrefData remove(String key) {
        return _prefMap.remove(key);
    }
    
    /**
     * @name get 
     * @brief A wrapper for the get() function in TreeMap. This function is used
     * when you need the SysPrefData object itself rather than the value
     * given to the SysPrefData object.
     * @param key The key of the SysPrefData
     * @return The object associated with key
     */
    public SysPrefData get(String key) {
        return _prefMap.get(key);
    }

    /**
     * @name: modify
     * @brief: function to change the current value associated with key.
     *         Nothing happens if key isn't found.
     * @param key The key to modify
     * @param val The new value associated with key
     * @return: void
     */
    public void modify(String key, String val) {
        SysPrefData spd = _prefMap.get(key);
        if (spd != null) {
            spd.set(val);
        }
    }

    /**
     * @name: scheduleChange
     * @brief: function to set a temporary value for the setting associated
     *         with key. Nothing happens if key isn't found.
     * @param key The key to schedule a change for
     * @param val The value string to schedule for key
     */
    public void scheduleChange(String key, String val) {
    	SysPrefData spd = _prefMap.get(key);
        if (spd != null) {
            spd.setTemporaryValue(val);
        }
    }

    /**
     * @name getValue
     * @brief Fetch the value of the key when its start state is not above
     * the current state.
     * @param key The key of the SysPrefData object to fetch
     * @return The value associated with key or null if the key wasn't found
     */
    public String getValue(String key) {
        SysPrefData spd = _prefMap.get(key);
        String val = null;
        // A setting whose start state is above the current state is hidden; for example, one
        // started at state 2 gives null while the current state is 1. data holds the value of the
        // state last selected with changeState.
        if (spd != null && spd.getStartState() <= _stateId) {
            val = spd.data;
        }
        return val;
    }

    /**
     * @name size
     * @brief The size of the internal TreeMap.
     * @return The size of the internal TreeMap.
     */
    public int size() {
        return (_prefMap.size());
    }
    
    /**
     * @name writeSettings
     * @brief Write out the application's settings, one
     * "<key> = <value>" per line.
     * 
     * @param wr The writer to use to write out the data
     */
    public void writeSettings(Writer wr) throws IOException {
    	String delim = System.lineSeparator();
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
            SysPrefData spd = entry.getValue();
            String key = entry.getKey();
            String val = spd.data;
            StringBuilder buf = new StringBuilder();    
            int type = spd.getType();
            // Every known type is written the same way. A type outside 0 to 3 leaves buf empty, so
            // only the line separator is written. A null value is written as "null".
            if  (type == SysPrefData.STRING) {
            	// Write the first line
            	buf.append(key + " = ");
            	buf.append(val);
            } else if (type == SysPrefData.NUMERIC) {
                buf.append(key + " = " + val);
            } else if (type == SysPrefData.STRING_ARRAY) {
                buf.append(key + " = " + val);
            } else if (type == SysPrefData.NUMERIC_ARRAY) {
                buf.append(key + " = " + val);
            }
            wr.write(buf.toString(), 0, buf.length());
            wr.write(delim, 0, delim.length());
        }
    }

    /**
     * @name printMap
     * @brief print out the current AppSettings to System.out.
     */
    public void printMap() {
        // Print the map to the System.out stream
        try {
            // The writer is flushed but not closed, so System.out stays open.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(System.out));
            printMap(bw);
            bw.flush();
        } catch (IOException ex) {
            _errLog.println("AppSettings::printMap() Exception: " + ex.getMessage());
        }
    }

    /**
     * @name printMap
     * @brief print out the current AppSettings to the writer, one
     * "<key>=<value>" per line.
     */
    public void printMap(Writer wr) throws IOException {
        for (Map.Entry<String, SysPrefData> entry :
                _prefMap.entrySet()) 
        {
            SysPrefData val = entry.getValue();
            String key = entry.getKey();
            // Uses no spaces around "=", unlike writeSettings.
            wr.write(key + "=" + val.data + System.lineSeparator());
        }
    }
    
    /**
     * @name: printAllStates
     * @brief: Print every state of the settings to the output log.
     */
    public void printAllStates() {
        int state;
        for (state = 0; state <= _topId; ++state) {
            _outLog.println("State " + state + ":" + System.lineSeparator());
            for (Map.Entry<String, SysPrefData> entry :
                    _prefMap.entrySet()) 
            {
                SysPrefData val = entry.getValue();
                String key = entry.getKey();
                // Switches the setting to each state to print it, then back to _stateId.
                val.changeState(state);
                _outLog.println(key + "=" + val.data);
                val.changeState(_stateId);
            }
            _outLog.println();
        }
    }
    
    /**
     * @name: changeToPreviousState
     * @brief: Move all settings one state down.
     * @return: true if the state changed; false if already at the bottom.
     */
    public boolean changeToPreviousState() {
        boolean res = false;
        // State 0 is the bottom; nothing changes there.
        if (_stateId > 0) {
            _stateId -= 1;
            res = true;
            for (Map.Entry<String, SysPrefData> entry :
                    _prefMap.entrySet()) 
            {
                SysPrefData spd = entry.getValue();
                spd.changeState(_stateId);
            }
        }
        return (res);
    }

    /**
     * @name: changeToNextState
     * @brief: Move all settings one state up.
     * @return: true if the state changed; false if already at the top.
     */
    public boolean changeToNextState() {
        boolean res = false;
        if (_stateId < _topId) {
            _stateId += 1;
            res = true;
            for (Map.Entry<String, SysPrefData> entry :
                    _prefMap.entrySet()) {
                SysPrefData spd = entry.getValue();
                spd.changeState(_stateId);
           }
        }
        return (res);
    }
    
    /**
     * @name setToTop
     * @brief Move all settings to the top state.
     */
    public void setToTop() {
        _stateId = _topId;
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
            SysPrefData spd = entry.getValue();
            spd.changeState(_stateId);
        }
    }

    /**
     * @name setToBottom
     * @brief Move all settings to state 0.
     */
    public void setToBottom() {
    	_stateId = 0;
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
            SysPrefData spd = entry.getValue();
            spd.changeState(_stateId);
        }
    }

    
    /**
     * @name resetValues
     * @brief: Clear the modified flag of every setting.
     */
    public void resetValues() {
        for (Map.Entry<String, SysPrefData> entry :
            _prefMap.entrySet()) {
            SysPrefData spd = entry.getValue();
            spd.setModified(false);
        }
    }
    
    /**
     * @name commitAdditions
     * @brief This function appends a new state to every setting and makes it
     * the current state, unless the maximum number of states is reached.
     */
    public void commitAdditions() {
        // Incremented first, then tested against the limit; at the limit the increment is undone
        // and nothing changes. For example, with a limit of 3 and a top of 2, 3 is not below 3, so
        // the top stays 2.
        ++_topId;
        if (_topId < _maxNumStates) {
	        for (Map.Entry<String, SysPrefData> entry :
	                _prefMap.entrySet()) {
	            SysPrefData spd = entry.getValue();
	            spd.append();
	        }
	        // The new top becomes the current state, even if the current state was lower.
	        _stateId = _topId;
        } else {
        	--_topId;
        }
    }
    
    /**
     * @name commitUpdates
     * @brief This function updates every setting at the current state. The
     * settings stay at the current state.
     * 
     * TODO if you ran this multiple times, it should only update the changes
     * not all the settings, which is a performance problem.
     */
    public void commitUpdates() {
    	for (Map.Entry<String, SysPrefData> entry :
                _prefMap.entrySet()) {
            SysPrefData spd = entry.getValue();
            // Overwrites the current state in place; no new state is made and _topId is unchanged.
            spd.update(_stateId);
        }
    }
    
    /**
     * @name commitInsertAfters 
     * Inserts a new state after the current one in every setting and moves
     * the current state up one, unless the maximum number of states is
     * reached.
     */
    public void commitInsertAfters() {
    	++_topId;
    	if (_topId < _maxNumStates) {
	    	for (Map.Entry<String, SysPrefData> entry :
	                _prefMap.entrySet()) {
	            SysPrefData spd = entry.getValue();
	            spd.insertAfter();
	        }
	    	// The current state moves up by one only, not to the top. For example, current 1 and
	    	// top 3 become current 2 and top 4.
	    	++_stateId;
    	} else {
    		--_topId;
    	}
    }
    
    /**
     * @name applyAllIfModified
     * @brief Apply every modified setting, then run the post apply jobs.
     */
    public void applyAllIfModified() {
    	SysPrefData sd = null;
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
        	sd = entry.getValue();
        	// The modified flag is cleared after applying, so a repeat call applies nothing until
        	// a setting is modified again.
        	if (sd.isModified()) {
                sd.apply();
                sd.setModified(false);
        	}
        }
        runPostApplyJobs();
    }
    
    /**
     * @name applyAll
     * @brief Apply every setting, then run the post apply jobs.
     */
    public void applyAll() {
    	SysPrefData sd = null;
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
        	sd = entry.getValue();
        	sd.apply();
        	sd.setModified(false);
        }
        runPostApplyJobs();
    }
    
    /**
     * @name commitAdditionsAndApplyAllIfModified 
     * @brief Appends a new state to every setting, applies the modified ones,
     * makes the new state current and runs the post apply jobs. Nothing
     * happens if the maximum number of states is reached.
     */
    public void commitAdditionsAndApplyAllIfModified() {
    	// Same limit rule as commitAdditions. At the limit nothing is applied, and the queued post
    	// apply jobs stay queued.
    	++_topId;
    	SysPrefData sd = null;
    	if (_topId < _maxNumStates) {
	        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
	        	sd = entry.getValue();
	            // Each setting gets its new state before it is applied.
	            sd.append();
	            if (sd.isModified()) {
	                sd.apply();
	                sd.setModified(false);
	            }
	        }
	        _stateId = _topId;
	        runPostApplyJobs();
    	} else {
    		--_topId;
    	}
    }

    /**
     * Works like commitUpdates, then applies the modified settings and runs the post apply jobs;
     * no new state is made.
     */
    public void commitUpdatesAndApplyAllIfModified() {
    	SysPrefData sd = null;
        for (Map.Entry<String, SysPrefData> entry : _prefMap.entrySet()) {
        	sd = entry.getValue();
           	sd.update(_stateId);
            if (sd.isModified()) {
                sd.apply();
                sd.setModified(false);
            }   
        }
        runPostApplyJobs();
    }
  
    public void addPostApplyJob(Runnable job) {
    	_postApplyJobs.add(job);
    }
    
    public void runPostApplyJobs() {
    	// Jobs run in the order they were added. A job must not call addPostApplyJob, because
    	// changing the list during this loop throws ConcurrentModificationException. If a job
    	// throws, the rest are skipped and the list is kept, so all of them run again on the next
    	// apply.
    	for (Runnable job : _postApplyJobs) {
    		job.run();
    	}
    	// A fresh list replaces the old one, so each job runs once.
    	_postApplyJobs = new ArrayList<>();
    }
   
}
