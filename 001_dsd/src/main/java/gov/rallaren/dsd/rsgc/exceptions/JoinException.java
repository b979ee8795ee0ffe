package gov.rallaren.dsd.rsgc.exceptions;

/**
 * Raised when a join is refused (by the layer state or by the node).
 */
public class JoinException
  extends RSGCException
{
  /**
   * Each constructor passes its message and cause straight to RSGCException.
   */
  public JoinException()
  {
  }

  public JoinException(String message)
  {
    super(message);
  }

  public JoinException(Throwable cause)
  {
    super(cause);
  }

  public JoinException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
