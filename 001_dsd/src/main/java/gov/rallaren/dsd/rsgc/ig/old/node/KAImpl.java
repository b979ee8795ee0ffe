/*
 * Remembers the key of the last message passed to update and builds keep-alives from it, carrying
 * that sender, group and sequence number with the current Lamport time.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.LamportTime;

public class KAImpl implements KeepAlive
{
  protected BDMKey key_;
  private KAMsg msg_;

  public void update(Object msg)
  {
    key_ = (BDMKey) ((DataMsg)msg).getKey();
  }

  // returns null if no message has been seen yet
  public Object getMsg()
  {
    try {
      msg_ = createKA();

      msg_.setSender(key_.getSender());
      msg_.setPG(key_.getPG());
      msg_.setSeq(key_.getSeq());
      msg_.setTimestamp(LamportTime.getTime());

      return msg_;
    }
    catch (NullPointerException npe) {
      return null;
    }
  }

  /**
   * Subclasses can override this to build a different KAMsg.
   */
  protected KAMsg createKA()
  {
    return new KAMsg();
  }

  public void exit()
  {
    key_ = null;
    msg_ = null;
  }
}
