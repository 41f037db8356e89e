/*
 * Constants for two event codes and the space character.
 */
package pelmeLor;

public class SPF
{
    // Events

    public static final int CaretMoved = 4000;
    public static final int SaveFile = 4001;

    public static final char SPACE = (char)32;
}
