/*
 * Extends the base parameter data with a fixed number of alternative string values indexed by
 * state number. Every slot starts as null except the start state, which holds the initial data.
 */
package pelmeLor;

import java.util.ArrayList;

import teldaTor.BasicParamData;

public class BasicMultiStateParamData extends BasicParamData
{

/*---------------------------------------------------------
    public BasicMultiStateParamData(String data_, int maxLevels_, int startState_)
 ---------------------------------------------------------*/
    public BasicMultiStateParamData(String data_, int maxLevels_, int startState_)
    {
        super(data_);
        // The list is filled with nulls because ArrayList.set only replaces existing elements;
        // with maxLevels_ 3 and startState_ 1 the slots become [null, data_, null].
        _dataStates = new ArrayList<String>(maxLevels_);
        for ( int ii = 0; ii < maxLevels_; ii++ )
        {
            _dataStates.add(null);
        }
        // startState_ must lie in 0..maxLevels_-1, otherwise set throws IndexOutOfBoundsException.
        _dataStates.set(startState_, data_);
        _startState = startState_;
    }

/*---------------------------------------------------------
    public int getStartState()
 ---------------------------------------------------------*/
    public int getStartState()
    {
        return _startState;
    }

/*---------------------------------------------------------
    public String getState(int state)
 ---------------------------------------------------------*/
    public String getState(int state)
    {
        // Returns null for a state never assigned; an index outside the fixed range throws.
        return _dataStates.get(state);
    }

/*---------------------------------------------------------
    public void setState(int state, String value)
 ---------------------------------------------------------*/
    public void setState(int state, String value)
    {
        // Replaces one slot only; the number of states fixed at construction never grows.
        _dataStates.set(state, value);
    }

////////////////////////////////////////////////////////////////
//                     MEMBER VARIABLES
////////////////////////////////////////////////////////////////
    private ArrayList<String> _dataStates;
    private int _startState;
}
