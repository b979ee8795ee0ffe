package gov.rallaren.dsd.rsgc.exceptions;

/**
 * Raised when sending is requested outside the ACTIVE state or while blocked.
 */
public class SendException
  extends RSGCException
{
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
