package pelmeLor;

/**
 * Thrown when the user cancels a job while it runs.
 */
public class JobCanceled extends Exception
{
}
