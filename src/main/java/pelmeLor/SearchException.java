package pelmeLor;

/**
 * Thrown when the search or replace input is invalid; the message is shown to the user.
 */
public class SearchException extends Exception
{
    public SearchException(String msg)
    {
        super(msg);
    }

    public SearchException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
