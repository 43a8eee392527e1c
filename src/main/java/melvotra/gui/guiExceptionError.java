package melvotra.gui;

/**
 * An error that reports an exception.
 */
public class guiExceptionError implements guiError
{
  private final Throwable d_exception;

  public guiExceptionError(Throwable e)
  {
    d_exception = e;
  }

  /**
   * The exception's message, or its class name when it has none.
   */
  public String getMessage()
  {
    String msg = d_exception.getLocalizedMessage();
    return (msg == null) ? d_exception.toString() : msg;
  }
}
