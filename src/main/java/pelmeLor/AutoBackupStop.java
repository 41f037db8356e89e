/*
 * Callback contract with a single no-argument stop method.
 */
package pelmeLor;

public interface AutoBackupStop
{
    public abstract void stop();
}
