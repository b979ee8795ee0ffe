/*
 * Heartbeat message that adds no fields to the sender id kept by NDMessage; toString puts a class
 * label before the inherited sid text.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public class NDHeartBeatMessage
  extends NDMessage
{

  public NDHeartBeatMessage() {
    super();
  }

  public NDHeartBeatMessage(ProcessId sid) {
    super(sid);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("NDHeartBeatMessage: ").append( super.toString() );
    return buf.toString();
  }

}
