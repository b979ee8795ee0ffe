/*
 * Generic message that also exposes a key object identifying it.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.GenericMsg;

public interface DataMsg extends GenericMsg
{
  public Object getKey();
}
