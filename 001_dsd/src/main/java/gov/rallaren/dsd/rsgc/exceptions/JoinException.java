package gov.rallaren.dsd.rsgc.exceptions;

/**
 * Raised when joining is requested outside the INITIAL state.
 */
public class JoinException
  extends RSGCException
{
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
