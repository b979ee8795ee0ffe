/*
 * Leave request event; the one-argument constructor requires a non-null process id, the
 * two-argument one does not.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class LeaveEvent
  extends GenericProcessEvent
{

  public LeaveEvent()
  {
  }

  public LeaveEvent(ProcessId pid)
  {
    super(pid);
  }

  public LeaveEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
  }

  public String toString()
  {
    return "LeaveEvent: " + super.toString();
  }
}
