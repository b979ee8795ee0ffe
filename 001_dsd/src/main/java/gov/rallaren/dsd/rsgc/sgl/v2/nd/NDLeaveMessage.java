/*
 * Leave message with no fields of its own beyond the inherited sender id; toString labels the
 * class ahead of the inherited sid text.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public class NDLeaveMessage
  extends NDMessage
{

  public NDLeaveMessage() {
    super();
  }

  public NDLeaveMessage(ProcessId sid) {
    super(sid);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("NDLeaveMessage: ").append( super.toString() );
    return buf.toString();
  }

}
