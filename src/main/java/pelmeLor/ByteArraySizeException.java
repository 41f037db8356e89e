package pelmeLor;

/**
 * Thrown when a ByteArray size or capacity argument is invalid.
 */
public class ByteArraySizeException extends RuntimeException
{
    public ByteArraySizeException(String msg)
    {
        // The message is prefixed with the class name so logs show the exception type.
        super("ByteArraySizeException - " + msg);
    }
}
