/*
 * Checked exception that carries only a message and adds nothing else.
 */
package pelmeLor;

public class BusyException extends Exception
{
    /*---------------------------------------------------------
        public BusyException(String msg)
     ---------------------------------------------------------*/
    public BusyException(String msg)
    {
        super(msg);
    }
}
