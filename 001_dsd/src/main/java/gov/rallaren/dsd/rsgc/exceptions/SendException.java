package gov.rallaren.dsd.rsgc.exceptions;

/**
 * Raised when a send is refused (by the layer state or by the node).
 */
public class SendException
  extends RSGCException
{
  /**
   * Each constructor passes its message and cause straight to RSGCException.
   */
  public SendException()
  {
  }

  public SendException(String message)
  {
    super(message);
  }

  public SendException(Throwable cause)
  {
    super(cause);
  }

  public SendException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
