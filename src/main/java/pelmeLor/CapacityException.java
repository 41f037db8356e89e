package pelmeLor;

/**
 * Thrown when an append would go past the capacity of a ByteArray.
 */
public class CapacityException extends Exception
{
    public CapacityException(String msg)
    {
        super(msg);
    }
}
