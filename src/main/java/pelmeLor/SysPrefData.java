/*
 * Abstract preference entry on MultiStateParamData that keeps an edited value apart from the
 * stored one until a subclass applies it. While the modified flag is set, insert, update and
 * append pass the edited value; otherwise they pass the value from get().
 */
package pelmeLor;

public abstract class SysPrefData extends MultiStateParamData
{
    /**
     * Values for the type argument and setType.
     */
    public static final int NUMERIC = 0;
    public static final int STRING  = 1;
    public static final int NUMERIC_ARRAY = 2;
    public static final int STRING_ARRAY  = 3;

    private int _type;
    private boolean _modified;
    private String _tmpData = null;

    /**
     * The edited value starts equal to the initial data, so getTempData returns that data until
     * setTemporaryValue is called; mod_ sets the initial modified flag.
     */
    public SysPrefData(String data_, int startState_, boolean mod_, int type)
    {
        super(data_, startState_);
        _type = type;
        _modified = mod_;
        _tmpData = data_;
    }


    /**
     * Marks the entry modified, so later insert, update and append calls use this value instead of
     * get().
     */
    public void setTemporaryValue(String val)
    {
        _tmpData = val;
        _modified = true;
    }


    /**
     * Clearing the flag makes those calls use get() again, while the edited value stays stored.
     */
    public void setModified(boolean val)
    {
        _modified = val;
    }


    // Return the edited data
    public String getTempData()
    {
        return(_tmpData);
    }

    public boolean isModified()
    {
        return _modified;
    }

    public abstract void apply();

    public int getType()
    {
        return _type;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public void insertAfter()
    {
        if (_modified)
        {
            insertAfter(getTempData());
        }
        else 
        {
            insertAfter(get());
        }
    }

    public void insertBefore()
    {
        if (_modified)
        {
            insertBefore(getTempData());
        }
        else 
        {
            insertBefore(get());
        }
    }

    /**
     * The given state is paired with the edited value when modified, else with the value from
     * get().
     */
    public void update(int state)
    {
        if (_modified)
        {
            setState(state, getTempData());
        }
        else 
        {
            setState(state, get());
        }
    }

    public void append()
    {
        if (_modified)
        {
            append(getTempData());
        }
        else 
        {
            append(get());
        }
    }
}
