/*
 * Checked exception that carries only a message.
 */
package pelmeLor;

public class PasteException extends Exception
{
    public PasteException( String message )
    {
        super( message );
    }

}
