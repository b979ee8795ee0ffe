/*
 * Checked exception for an out-of-order startup; IGLayer throws it when not IDLE and reports it
 * upward.
 */
package gov.rallaren.dsd.rsgc.exceptions;

public class StartUpException
  extends RSGCException
{
  public StartUpException()
  {
  }

  public StartUpException(String message)
  {
    super(message);
  }

  public StartUpException(Throwable cause)
  {
    super(cause);
  }

  public StartUpException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
