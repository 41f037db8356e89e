/*
 * Callback contract with a single no-argument create method.
 */
package pelmeLor;

public interface AutoBackupFactory
{
    public abstract void create();
}
