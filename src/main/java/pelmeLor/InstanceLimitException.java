package pelmeLor;

public class InstanceLimitException extends Exception
{
    /**
     * Thrown when one more editor would pass the limit on open editor instances.
     */
    public InstanceLimitException(String msg)
    {
        super(msg);
    }
}
