package pelmeLor;

/**
 * One keypad button: a command name (isCommand), a Runnable, or a key event to replay (keyCode,
 * character, stateMask). The button is set by KeypadWidget when it builds the pad.
 */
public class KeypadData
{
  public String key;
  public int keyCode;
  public char character;
  public int stateMask;
  public boolean isCommand;
  public Runnable runnable;
  public ButtonWrapper button;

  /**
   * A button that runs the command of the same name.
   */
  public KeypadData(String key_)
  {
    key = key_;
    isCommand = true;
  }

  public KeypadData(String key_, int keyCode_)
  {
    this(key_, keyCode_, '\0', 0);
  }

  public KeypadData(String key_, int keyCode_, char character_)
  {
    this(key_, keyCode_, character_, 0);
  }

  public KeypadData(String key_, int keyCode_, char character_, int stateMask_)
  {
    key = key_;
    keyCode = keyCode_;
    character = character_;
    stateMask = stateMask_;
    isCommand = false;
  }
}
