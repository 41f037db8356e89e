package pelmeLor;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.ListIterator;

import teldaTor.BasicParamData;

/**
 * This class implements parameter value storage and access, which are shared
 * across multiple states, but are indexed by a state.  The state controls the
 * particular value being pointed to.
 *
 */
public class MultiStateParamData extends BasicParamData
{
    /*
     * Values are held in a list indexed by state number.  States before the
     * start state are filled with null, and an iterator is used to
     * reposition to the value of the selected state.
     */
    
    private LinkedList <String> _dataStates;
    private ListIterator <String> _dataIter;
    
    private int _startState;
    
    
    //##########################
    //#	Output logs
    //##########################
    private static PrintStream	_outLog	= System.out;
    private static PrintStream	_errLog	= System.err;	
    
	    
    /**
     * Constructor defining the initial state for all of the states that 
     * are going to be allocated to this object
     * @param data_
     * @param startState_
     */
    public MultiStateParamData(String data_, int startState_)
    {
        super(data_);
        _dataStates = new LinkedList <String>();
        
        //-----------------------------------
        //  We are ensuring that there is a 
        //  hole in the data storage structure
        //  where we need to be storing this
        //  particular value.
        //-----------------------------------
        for (int ii = 0; ii < startState_; ++ii)
            _dataStates.add(null);
        
        //--------------------------------------
        //  Having added values to the front, 
        //  using the iterator as the pointer
        //  and reference to the data is needed.
        //--------------------------------------
        _dataStates.add(data_);
        // The cursor sits just before the stored value, so that value is the current one. With
        // startState_ 2 the list is [null, null, data_] and nextIndex() is 2.
        _dataIter = _dataStates.listIterator(startState_);
        
        //----------------------
        //  Start state is saved
        //  for repeatable 
        //  processing purposes.
        //----------------------
        _startState = startState_;
    }

    
    /**
     * Returns the start state of this value
     * @return
     */
    public int getStartState()
    {
        return(_startState);
    }
    
    /**
     * Returns the number of states stored
     * @return
     */
    public int size()
    {
        return(_dataStates.size());
    }
    
    /**
     * Returns the value that is now pointed to
     * @return
     */
    public String get()
    {
        // The current value is the element at the iterator's nextIndex(). Calling next() and then
        // previous() reads it and leaves the cursor where it was. The inherited data field is
        // refreshed as a side effect.
        data = _dataIter.next();
        _dataIter.previous();
        return(data);
    }
    
    /**
     * Returns a specific state's value, regardless of the position of the
     * iterator
     * @param state
     * @return
     */
    public String getState(int state)
    {
        //-----------------------------------
        //  Select the correct state, and then 
        //  return it's value.
        //-----------------------------------
        int indIter = _dataIter.nextIndex();
        
        //-------------------------------------
        //  This moves the iterator so that the
        //  requested state is the next value.
        //
        //  Then, the get() method returns the
        //  appropriate object
        //-------------------------------------
        while (_dataIter.nextIndex() < state)
            _dataIter.next();
        // state must lie in 0..size()-1. A negative state makes previous() throw
        // NoSuchElementException. A state equal to size() lets the loops finish, but get() then
        // throws.
        while (_dataIter.nextIndex() > state)
            _dataIter.previous();
        return(get());
    }
    
    /**
     * This adds a new value to the structure immediately following the 
     * location of the current iterator.  The iterator is repositioned to the
     * new value.
     * @param value
     */
    public void insertAfter(String value)
    {
        // Stepping past the current value makes add() insert right after it, and previous() then
        // lands on the new value. From [Hello] at index 0 this gives [Hello, bye] with index 1
        // current.
        _dataIter.next();
        _dataIter.add(value);
        _dataIter.previous();
        data = value;
    }
    
    /**
     * This adds a new value to the structure immediately before the 
     * location of the current iterator.  The iterator is repositioned to the
     * one on the new value.
     * @param value
     */
    public void insertBefore(String value)
    {
        // add() inserts at the cursor, ahead of the current value, and leaves the cursor after the
        // new element. previous() then makes the new value current.
        _dataIter.add(value);
        _dataIter.previous();
        data = value;
    }
    
    /**
     * Sets a value now pointed to by the iterator.  The value is set for the 
     * object that it points to
     * @param value
     */
    public void set(String value)
    {
        // ListIterator.set() replaces the element last returned by next() or previous(), so one
        // next() is needed first. previous() then restores the position.
        _dataIter.next();
        _dataIter.set(value);
        _dataIter.previous();
        data = value;
    }
    
    /**
     * This sets a state-controlled location.  It changes whatever state that 
     * it happens to be.  It will also make the iterator to be the same as the
     * selected state.  This will cause it to change the iterator point and to
     * change the selected state.
     * @param state
     * @param value
     */
    public void setState(int state, String value)
    {
        while (_dataIter.nextIndex() < state)
            _dataIter.next();
        while (_dataIter.nextIndex() > state)
            _dataIter.previous();
        // This uses the same positioning as getState() and the same replacement as set(). The
        // iterator stays on state afterwards.
        _dataIter.next();
        _dataIter.set(value);
        _dataIter.previous();
        data = value;
    }
    
    /**
     * This picks up the next value in the chain from the iterator
     * @return
     */
    public String next()
    {
        // Returns the current value and makes the following one current. The data field is not
        // updated.
        return(_dataIter.next());
    }
   
    /**
     * This moves the iterator back one value and returns that value
     * @return
     */
    public String previous()
    {
        return(_dataIter.previous());
    }
    
    /**
     * This adds a state to this value at the end of the stored states, and
     * positions the iterator on the appended value.
     * @param val
     */
    public void append(String val)
    {
        data = val;
        // Adding through the list rather than the iterator invalidates the old iterator, which
        // would throw ConcurrentModificationException on its next use. A new one is therefore
        // opened on the last index.
        _dataStates.add(val);
        _dataIter = _dataStates.listIterator(_dataStates.size()-1);
    }
    
    /**
     * This changes the state position of the current set of data.  It returns 
     * the iterator to the appropriate location, and also changes the value
     * of the data object.
     * @param newstate
     */
    public void changeState(int newstate)
    {
        // getState() leaves the iterator on newstate, so later get(), set() and insert calls act
        // on that state.
        data = getState(newstate);
    }
    
    //#######################################
    //  Test driver implementation
    //#######################################
    public static void main(String[] args)
    {
        MultiStateParamData mspd = new MultiStateParamData("Hello", 0);
        
        //  Get now returns.
        _outLog.println("Next returned: " + mspd.get());
        mspd.insertAfter("bye");
        _outLog.println("Next returned: " + mspd.get());
        mspd.insertAfter("return");
        _outLog.println("Next returned: " + mspd.get());
        
        //  Verify the values that exist.
        for (int ii = 0; ii < mspd.size(); ++ii)
        {
            String val = mspd.getState(ii);
            _outLog.println("item " + ii + " = " + val);
        }
        
        //  Change all values
        mspd.setState(0, "Change 0");
        mspd.setState(1, "Change 1");
        mspd.setState(2, "Change 2");
        
        for (int ii = 0; ii < mspd.size(); ++ii)
        {
            String val = mspd.getState(ii);
            _outLog.println("item " + ii + " = " + val);
        }
        
        //  Change the last and first values and step through them
        mspd.setState(2, "Hot 2");
        _outLog.println("Value is on: " + mspd.get());
        mspd.setState(0, "Hot 0");
        _outLog.println("Value is on: " + mspd.get());
        _outLog.println("Next value: " + mspd.next());
        _outLog.println("Next value: " + mspd.next());
        _outLog.println("Next value: " + mspd.next());
        
        
        //  Output the current values
        _outLog.println("State 0: " + mspd.getState(0));
        _outLog.println("State 1: " + mspd.getState(1));
        _outLog.println("State 2: " + mspd.getState(2));
        if (mspd.size() > 3)
            _outLog.println("State 3: " + mspd.getState(3));
        

    }
}
