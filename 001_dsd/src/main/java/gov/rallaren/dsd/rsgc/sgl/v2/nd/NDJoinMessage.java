/*
 * Join message that carries nothing beyond the sender id held in NDMessage; toString prefixes the
 * class label to the inherited sid text.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public class NDJoinMessage
  extends NDMessage
{

  public NDJoinMessage() {
    super();
  }

  public NDJoinMessage(ProcessId sid) {
    super(sid);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("NDJoinMessage: ").append( super.toString() );
    return buf.toString();
  }

}
