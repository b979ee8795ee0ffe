/*
 * Base for the process events here, adding a process id and group id to GenericEvent; both start
 * null unless a constructor sets them, and both stay settable afterwards.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.util.GenericEvent;

public abstract class GenericProcessEvent
  extends GenericEvent
{
  private ProcessId pid;
  private ProcessGroupId pgid;

  public GenericProcessEvent()
  {
  }

  public GenericProcessEvent(ProcessId pid)
  {
    // Only this one-argument form rejects a null id; the no-argument and two-argument forms accept
    // nulls.
    if (pid == null) throw new IllegalArgumentException();
    this.pid = pid;
  }

  public GenericProcessEvent(ProcessId pid, ProcessGroupId pgid)
  {
    this.pid = pid;
    this.pgid = pgid;
  }

  public ProcessId getProcessId()
  {
    return pid;
  }

  public void setProcessId(ProcessId pid)
  {
    this.pid = pid;
  }

  public ProcessGroupId getProcessGroupId()
  {
    return pgid;
  }

  public void setProcessGroupId(ProcessGroupId pgid)
  {
    this.pgid = pgid;
  }

  public String toString()
  {
    return "pid = [" + pid + "] pgid = [" + pgid + "]";
  }
}
