/*
 * Wraps an Exception so a failure can travel through the stack as an ordinary process event;
 * IGLayer builds one and sends it upward when a request from above is rejected.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class ExceptionEvent
  extends GenericProcessEvent
{
  private Exception exception;

  public ExceptionEvent(Exception exception)
  {
    this.exception = exception;
  }

  public ExceptionEvent(ProcessId pid, ProcessGroupId pgid, Exception exception)
  {
    super(pid, pgid);
    this.exception = exception;
  }

  public Exception getException()
  {
    return exception;
  }

  public String toString()
  {
    return "ExceptionEvent: " + super.toString() + " exception = [" + exception + "]";
  }
}
