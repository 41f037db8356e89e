package miraTro;

/**
 * Custom exception that can contain any sub-exception/cause.
 */
public class BadFileException extends Exception {

  /**
   * *
   *
   * @param msg is the message string supplied by this method
   */
  public BadFileException(String msg) {
    // Carries only a message; use the two-argument form when a lower-level exception should be
    // kept as the cause.
    super(msg);
  }

  /**
   * *
   *
   * Custom exception that can contain any sub-exception/cause.
   *
   * @param msg is the message string supplied by this method
   * @param cause is the Throwable exception that caused this human level
   * exception
   */
  public BadFileException(String msg, Throwable cause) {
    // Passing the cause keeps the underlying exception and its stack trace available through
    // getCause().
    super(msg, cause);
  }
}
