package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.DeliveryHandler;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Routes each message to the SeqOrder of its sender and hands the ordered output on to rl_.
 */
public class SourceOrderingModule implements RcvListener, DeliveryHandler {
  private Map so_;
  private RcvListener rl_;//next receiver, most likely total order
  
  private DataMsg msg_;//first use of global var to save memory
  private PGRM rm_;
  
  public SourceOrderingModule(RcvListener rl){
    rl_= rl;
    so_ = new HashMap();
  }
  
  //When inter-dependent components, circular deps
  public void setRM(PGRM rm){
    rm_ = rm;
  }
  
  /**
   * A sender that is already registered keeps its existing state, and the new cut is ignored.
   */
  public void add(ProcID p, int cut){
    if(!so_.containsKey(p)){
      SeqOrder spo = new SeqOrder(this, rm_, p);
      spo.add(cut);
      so_.put(p, spo);
    }
  }
  
  public int haltDelivery(ProcID p) {
    if(so_.containsKey(p))
      return ((SeqOrder) so_.get(p)).haltDelivery();
    else //Should have thrown an exception 
      return -1;
  }

  public void resumeDelivery(ProcID p, int cut) {
    if(so_.containsKey(p))
      ((SeqOrder) so_.get(p)).resumeDelivery(cut);
  }

  /**
   * An unknown sender counts as delivered.
   */
  public boolean haveDelivered(ProcID p, int cut) {
    if(so_.containsKey(p))
      return ((SeqOrder)so_.get(p)).haveDelivered(cut);
    else
      return true;
  }

  //Make sure that we don't have to add seq 0 after setMemb()
  public void setMemb(Set s){
    Map.Entry mpe = null;
    for(Iterator it = so_.entrySet().iterator(); it.hasNext();){
      mpe = (Map.Entry)it.next();
      //if the sender has disappeared, exit it, otherwise resume
      if(!s.contains(mpe.getKey())){
        ((SeqOrder)mpe.getValue()).exit();
        it.remove();
      }else{
        ((SeqOrder)mpe.getValue()).resumeDelivery();
      }
    }
  }
  
  /**
   * Messages from unregistered senders are dropped and return -1.
   */
  public int rcv(Object o) {
    msg_ = (DataMsg)o;
    if(so_.containsKey(msg_.getSender()))
      return ((RcvListener)so_.get(msg_.getSender())).rcv(msg_);
    else
      return -1;
  }
  
  public void deliver(Object o){
    rl_.rcv(o);
  }
  
  //the old would wait for pps_ (but that doesn't make sense here...
  //they're not going to ask anyone to hand over their buffer if we're
  //exiting)
  void exit() {
    if (so_ != null) {
      for (Iterator it = so_.values().iterator(); it.hasNext();)
        ((SeqOrder) it.next()).exit();
      so_ = null;
    }
    rl_ = null;
    msg_ = null;
    rm_ = null;
  }
}//SourceOrderingModule class
