/*
 * Shutdown event that may carry the Exception behind it; the no-argument and two-argument
 * constructors leave it null, and toString then prints null.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class ShutDownEvent
  extends GenericProcessEvent
{
  private Exception exception;

  public ShutDownEvent()
  {

  }

  public ShutDownEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
    this.exception = null;
  }

  public ShutDownEvent(ProcessId pid, ProcessGroupId pgid, Exception exception)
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
    return "ShutDownEvent: " + super.toString() + " exception = [" + exception + "]";
  }
}
