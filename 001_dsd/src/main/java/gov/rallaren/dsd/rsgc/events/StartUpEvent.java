/*
 * Startup event with optional ids; IGLayer treats it as a request from above and a confirmation
 * from below.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class StartUpEvent
  extends GenericProcessEvent
{

  public StartUpEvent()
  {
  }

  public StartUpEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
  }

  public String toString()
  {
    return "StartUpEvent: " + super.toString();
  }
}
