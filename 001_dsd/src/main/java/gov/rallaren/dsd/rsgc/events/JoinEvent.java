/*
 * Join request event; built with a process id alone, that id must be non-null.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class JoinEvent
  extends GenericProcessEvent
{

  public JoinEvent()
  {
  }

  public JoinEvent(ProcessId pid)
  {
    super(pid);
  }

  public JoinEvent(ProcessId pid, ProcessGroupId pgid)
  {
    super(pid, pgid);
  }

  public String toString()
  {
    return "JoinEvent: " + super.toString();
  }
}
