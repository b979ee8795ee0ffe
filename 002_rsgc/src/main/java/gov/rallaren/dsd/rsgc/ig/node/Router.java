/*
 * Hands each incoming message to the data handler, then also passes type 10 to the gather handler
 * and type 11 to the commit handler. All three handlers must be set before the first rcv; exit
 * clears them.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.Msg;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

public class Router
    implements RcvListener
{

  private RcvListener data_;
  private RcvListener gather_;
  private RcvListener commit_;


  public Router()
  {

  }

  public int rcv(Object o)
  {
    data_.rcv(o);
    // Every message reaches data_ first, so type 10 and 11 messages are seen by two handlers; rcv
    // always returns 0.
    switch (((Msg) o).getType())
    {
      case 10:
        gather_.rcv(o);
        break;
      case 11:
        commit_.rcv(o);
        break;
    }
    return 0;
  }

  public void setDataHandler(RcvListener mh)
  {
    data_ = mh;
  }

  public void setGatherHandler(RcvListener mh)
  {
    gather_ = mh;
  }

  public void setCommitHandler(RcvListener mh)
  {
    commit_ = mh;
  }

  void exit()
  {
    gather_ = null;
    commit_ = null;
    data_ = null;
  }

}
