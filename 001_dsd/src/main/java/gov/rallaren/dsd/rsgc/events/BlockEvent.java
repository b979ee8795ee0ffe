/*
 * Block request event with optional process and group ids, tagged "BlockEvent" in its text form.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class BlockEvent
  extends GenericProcessEvent
{

  public BlockEvent()
  {
  }

  public BlockEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
  }

  public String toString()
  {
    return "BlockEvent: " + super.toString();
  }
}
