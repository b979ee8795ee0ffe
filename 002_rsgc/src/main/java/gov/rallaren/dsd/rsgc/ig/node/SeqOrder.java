package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.DeliveryHandler;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Sequential order per source
 */
public class SeqOrder implements RcvListener{
  /**
   * Receives every message this object delivers in order, and also keep-alive replays; it is set
   * to null on exit.
   */
  protected DeliveryHandler dh_;
  protected PGRM rm_;
  protected ProcID proc_;

  /**
   * Out-of-order messages, kept sorted by ascending sequence number with no duplicates.
   */
  private LinkedList buf_;
  
  /**
   * highSeq_ is the highest sequence seen so far; nextSeq_ is the next one that may be delivered.
   */
  protected int highSeq_, nextSeq_;
  protected long lastTime_;
  protected boolean deliver_, recover_;
  protected int rhighSeq_;
  
  //First approach: use of global (class) variables to avoid excessive
  //object creation
  private DataMsg msg_;
  
  public SeqOrder(DeliveryHandler dh, PGRM rm, ProcID proc){
    dh_ = dh;
    rm_ = rm;
    proc_ = proc;
    deliver_ = false;
    recover_ = false;
    buf_ = new LinkedList();
  }
  
  /**
   * Starts delivery at sequence cut. With cut 5, nextSeq_ is 5 and highSeq_ is 4, so a first
   * message with sequence 5 reports 5 as the low missing value.
   */
  public void add(int cut){
    nextSeq_ = cut;
    highSeq_ = cut - 1;
    deliver_ = true;
  }
  
  /**
   * @return sequence number of the last delivered message
   */
  public int haltDelivery(){
    // Clears recovery and flushes whatever is already in order before stopping, so the returned
    // value counts those messages too.
    resumeDelivery();//When exclude someone we don't enforce recovery
    deliver_ = false;
    recover_ = false;
    return nextSeq_ - 1;
  }
  
  /**
   * For multicasters joining. We don't need to time them out, they won't
   * send only when they are back in. For receivers, exclude is to cast out
   * those who don't ack.
   * @param cut
   */
  public void resumeDelivery(int cut){
    recover_ = true;
    deliver_ = true;
    // Asks for retransmission of each gap below cut. With nextSeq_ 3, a buffer of 5 and 8, and cut
    // 10, it requests 3..4, then 6..7, then 9..10.
    if (cut > nextSeq_) {//This should always be true, todo: make pre-cond.
      int last = nextSeq_ - 1;
      DataMsg msg = null;
      for (Iterator it = buf_.iterator(); it.hasNext();) {
        msg = (DataMsg) it.next();
        int tis = msg.getSeq();
        if (tis >= cut) {
          rm_.reqRTR(proc_, last + 1, cut);
          break;
          //rh should = cut
        } else {
          rm_.reqRTR(proc_, last + 1, tis - 1);
          last = tis;
        }
      }
      if (msg == null || msg.getSeq() < cut)
        rm_.reqRTR(proc_, last + 1, cut);
    }
    // While recovering, order() delivers nothing above rhighSeq_; anything later waits in the
    // buffer.
    rhighSeq_ = cut;//cut could lie between 2 msgs, so process rest of dbuf to catch up
    order();//otherwise we would deliver stale msgs
  }

  public void resumeDelivery(){
    recover_ = false;
    deliver_ = true;
    order();//otherwise we would deliver stale msgs
  }
  
  public boolean haveDelivered(int cut){
    if (cut < nextSeq_)
      return true;
    return false;
  }
  
  /**
   * Returns the lowest sequence still missing for this sender; for an old duplicate it returns
   * that message's own sequence.
   */
  public int rcv(Object o) {
    if (isKeepAlive((DataMsg) o))
      return processKA((DataMsg) o);
    int seq = ((DataMsg) o).getSeq();
    if (seq == nextSeq_) {
      // The message is in order but is held back while delivery is halted or while it lies past
      // the recovery cut.
      if (deliver_ && (!recover_ || seq <= rhighSeq_)) {
        deliverMsg((DataMsg) o);
        order();
      } else {
        addMsgToList(seq, o);
      }
      return getLowMissing((DataMsg) o);
    } else if (seq > nextSeq_) {
      addMsgToList(seq, o);
      return getLowMissing((DataMsg) o);
    } else
      return ((DataMsg) o).getSeq();
  }//receive()
  
  /**
   * A buffer head of -1, which means the buffer is empty, never equals nextSeq_, so the loop stops
   * on an empty buffer.
   */
  protected void order(){
    //deliver buffered msgs while they are in sequence
    while (deliver_ && nextSeqInList() == nextSeq_ &&
            (!recover_ || nextSeqInList() <= rhighSeq_)) {
      msg_ = RemoveNextInList();
      deliverMsg(msg_);
    }
  }
  
  protected void deliverMsg(DataMsg msg){
    nextSeq_ = msg.getSeq() + 1;
    lastTime_ = msg.getTimestamp();
    dh_.deliver(msg);
  }
  
  //PRE: msg is next seq to deliver
  protected int getLowMissing(DataMsg msg){
    if(msg.getSeq() > highSeq_){
      int tmp = highSeq_;
      highSeq_ = msg.getSeq();
      return tmp + 1;//misses a simple incr, later when lost msg arrives
    }else
      return highSeq_ + 1;
  }
  
  /**
   * Inserts in sequence order and drops a second copy of the same sequence.
   */
  private void addMsgToList(int seq, Object o){
    if(buf_.isEmpty()){
      buf_.addFirst(o);
      return ;
    }
    ListIterator li = buf_.listIterator(0);
    DataMsg msg;
    while(li.hasNext()){
      msg = (DataMsg)li.next();
      if(seq == msg.getSeq()){//already present
        return ;
      }else if(seq < msg.getSeq()){
        li.previous();
        li.add(o);//add o before msg
        return;
      }
    }
    buf_.addLast(o);//it didn't fit anywhere
  }
  
  private int nextSeqInList(){
    if(!buf_.isEmpty())
      return ((DataMsg)buf_.getFirst()).getSeq();
    else
      return -1;
  }
  
  private DataMsg RemoveNextInList(){
    return (DataMsg)buf_.removeFirst();
  }
  
  //todo: move to DataMsg
  protected boolean isKeepAlive(DataMsg msg){
    if(msg.getType() == 7)//keep-alive message type
      return true;
    return false;
  }
  
  /**
   * A keep-alive that repeats the last delivered sequence with a newer timestamp is passed up
   * again, without moving nextSeq_.
   */
  protected int processKA(DataMsg msg){
    if(deliver_ && (msg.getSeq() == nextSeq_ - 1) &&
            (msg.getTimestamp() > lastTime_)){//replay
      dh_.deliver(msg);
      lastTime_ = msg.getTimestamp();
    }
    return getLowMissing(msg);
  }
  
  /**
   * After exit, every field is null, so any further call would throw NullPointerException.
   */
  void exit() {
    if (buf_ != null) {
      buf_.clear();
      buf_ = null;
    }
    dh_ = null;
    rm_ = null;
    proc_ = null;
    msg_ = null;
  }
}//SeqOrder
