/*
 * Extends the generic message with a key built from group, sender, sequence number and timestamp,
 * computed on the first getKey call and then cached.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.BaseGenericMsg;

public class BaseDataMsg extends BaseGenericMsg implements DataMsg
{
  public final static int BDM_LEN = 28;

  protected Object key_ = null;

  public BaseDataMsg()
  {
  }

  public BaseDataMsg(byte[] data)
  {
    super(data);
  }

  public Object getKey()
  {
    if (key_ == null)
      key_ = BDMKey.createKey(group_, sender_, seq_, time_);

    return key_;
  }

}
