/*
 * Carries a byte payload and the id returned by getSenderId through the event stack, on top of the
 * process and group ids kept by GenericProcessEvent.
 */
package gov.rallaren.dsd.rsgc.events;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;

public class DataEvent
  extends GenericProcessEvent
{
  private ProcessId sid;
  private byte[] data;

  public DataEvent(ProcessId sid, byte[] data)
  {
    this.sid = sid;
    this.data = data;
  }

  public DataEvent(ProcessId pid, ProcessGroupId pgid, ProcessId sid, byte[] data)
  {
    super(pid, pgid);
    this.sid = sid;
    this.data = data;
  }

  public ProcessId getSenderId()
  {
    return sid;
  }

  public byte[] getData()
  {
    return data;
  }

  public String toString()
  {
    // Reads data.length, so the payload array must be non-null whenever the event is printed.
    return "DataEvent: " + super.toString() + " sid = [" + sid + "] data size = [" + data.length + "]";
  }
}
