/*
 * Base for the ND message types, holding one sender ProcessId that comes from the constructor or
 * from setSenderId and is printed as "sid = [...]".
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public abstract class NDMessage
{

  private ProcessId sid;

  /**
   * Leaves sid null, so getSenderId returns null and toString prints "sid = [null]" until
   * setSenderId is called.
   */
  public NDMessage() {
  }

  public NDMessage(ProcessId sid) {
    this.sid = sid;
  }

  public void setSenderId(ProcessId sender) {
    this.sid = sender;
  }

  public ProcessId getSenderId() {
    return sid;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("sid = [").append(sid).append("]");
    return buf.toString();
  }
}
