/*
 * Root checked exception of this package.
 */
package gov.rallaren.dsd.rsgc.exceptions;

public class RSGCException
  extends Exception
{
  public RSGCException()
  {
  }

  public RSGCException(String message)
  {
    super(message);
  }

  public RSGCException(Throwable cause)
  {
    // initCause leaves the message null, unlike Exception(Throwable), which would copy the cause's
    // text into the message.
    initCause(cause);
  }

  public RSGCException(String message, Throwable cause)
  {
    super(message);
    initCause(cause);
  }
}
