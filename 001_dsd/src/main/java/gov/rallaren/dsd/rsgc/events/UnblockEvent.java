/*
 * Unblock event; IGLayer clears its blocked flag when one arrives from below, which lets data be
 * sent again.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class UnblockEvent
  extends GenericProcessEvent
{

  public UnblockEvent()
  {
  }

  public UnblockEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
  }

  public String toString()
  {
    return "UnBlockEvent: " + super.toString();
  }
}
