/*
 * Checked exception for a refused leave; IGLayer throws it when not ACTIVE and reports it upward.
 */
package gov.rallaren.dsd.rsgc.exceptions;

public class LeaveException
  extends RSGCException
{
  public LeaveException()
  {
  }

  public LeaveException(String message)
  {
    super(message);
  }

  public LeaveException(Throwable cause)
  {
    super(cause);
  }

  public LeaveException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
