/*
 * Merges the queued messages of one process group's members into a single total order by timestamp
 * and passes application messages to a receive listener. Each sender has a FIFO queue in toMap_,
 * and memb_ maps each current member to an int[1] holding the last sequence number delivered from
 * it. rcv queues arrivals and, unless halted, delivers as long as every member has a queued head.
 * setMemb flushes the old membership to the given cuts, installs the new one and passes it up as a
 * set. A timer task reports the highest delivered timestamp to Control every ACK_TIME ms.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GroupOrderingModule implements RcvListener
{
  private static final Log log = 
      LogFactory.getLog(GroupOrderingModule.class);

  private static final long ACK_TIME = 200;

  private RcvListener rl_;
  /**
   * toMap_ maps each sender to its LinkedList queue; memb_ maps each member to an int[1] holding
   * its last delivered seq, which is updated in place.
   */
  private Map toMap_, memb_;
  private boolean halt_;
  private ReportAckTask ackTask_;
  /**
   * Highest delivered timestamp, seeded by Control.addGroup and read by the ack task on the timer
   * thread.
   */
  private long lastTime_;

  public GroupOrderingModule(RcvListener rl, Timer timer, Control con, PGID pg)
  {
    rl_ = rl;

    toMap_ = new HashMap();
    memb_ = new HashMap();

    halt_ = false;

    lastTime_ = con.addGroup(pg);

    ackTask_ = new ReportAckTask(this, pg, this, con);

    // start ack task
    timer.schedule(ackTask_, ACK_TIME, ACK_TIME);
  }

  // called by SCommit
  void halt()
  {
    log.debug("(halt) called by SCommit");
    halt_ = true;
  }

  // queue up and deliver messages
  public int rcv(Object o)
  {
    // Appends o to its sender's list, creating the list on first contact. If the tail is a
    // keep-alive it is dropped before appending, so a keep-alive can only ever sit at the end of a
    // queue.
    DataMsg msg = (DataMsg) o;

    if (!toMap_.containsKey(msg.getSender())) {
      if (log.isDebugEnabled())
        log.debug("(rcv) creating entry for new sender = " + msg.getSender());

      LinkedList ll = new LinkedList();
      toMap_.put(msg.getSender(), ll);
    }

    // remove left over flow control message
    if (!((LinkedList)toMap_.get(msg.getSender())).isEmpty() &&
        ((DataMsg)((LinkedList)toMap_.get(msg.getSender())).getLast()).
        getType() == MsgType.KA) {

      ((LinkedList)toMap_.get(msg.getSender())).removeLast();
    }

    ((LinkedList)toMap_.get(msg.getSender())).addLast(o);

    // Messages from non-members stay queued and only count once setMemb makes their sender a
    // member.
    if (!halt_ && memb_.keySet().contains(msg.getSender()))
      while ((msg = toDeliver()) != null)
        deliverMsg(msg);

    return 0;
  }

  /**
   * Returns the lowest-timestamp head over all members, with ties going to the sender that
   * compares lower; for example, heads (A,5), (B,5), (C,7) pick A if A < B. Any member with no
   * queued message makes it return null, since that member might still send an earlier timestamp.
   */
  private DataMsg toDeliver()
  {
    DataMsg msg = null;
    long lowTime = Long.MAX_VALUE;
    DataMsg tmp;
    LinkedList ll;

    Iterator i = memb_.keySet().iterator();
    while (i.hasNext()) {
      ll = (LinkedList) toMap_.get(i.next());

      if (ll == null || ll.isEmpty())
        return null;

      tmp = (DataMsg) ll.getFirst();

      if (msg == null ||
          (tmp.getTimestamp() < lowTime || (tmp.getTimestamp() == lowTime &&
                                            tmp.getSender().
                                            compareTo(msg.getSender()) < 0))) {
        msg = (DataMsg) ll.getFirst();
        lowTime = msg.getTimestamp();
      }
    }

    if (msg == null)
      return null;

    return msg;
  }

  /**
   * Pops the chosen head, records its seq as last delivered and raises lastTime_; every type is
   * consumed, but only APP messages reach rl_.
   */
  private void deliverMsg(DataMsg msg)
  {
    ((LinkedList)toMap_.get(msg.getSender())).removeFirst();

    int last = ((int[])memb_.get(msg.getSender()))[0];

    // A repeated seq is accepted because a keep-alive carries its sender's last seq; with last 7,
    // seq 7 or 8 pass silently, and anything else is logged but still delivered.
    if (last != msg.getSeq() && last != msg.getSeq()-1)
      if (log.isErrorEnabled())
        log.error("delivering incorrect message from " + msg.getSender() +
                  " (last seq = " + last + ", this seq = " + msg.getSeq() +
                  ")");

    ((int[])memb_.get(msg.getSender()))[0] = msg.getSeq();
    setLastRcvd(msg.getTimestamp());

    // only forward data messages to upper layer
    if (msg.getType() == MsgType.APP) {
      if (log.isDebugEnabled())
        log.debug("(deliverMsg) ready to deliver -- sender = " +
                  msg.getSender() + " -- seq = " + msg.getSeq() +
                  " -- timestamp = " + msg.getTimestamp());
      rl_.rcv(msg);
    }
  }

  // fix the ordering queues by dropping misplaced and already delivered messages
  private void fixOrdQ()
  {
    // Misplaced means queued under another sender, and already delivered means a seq at or below
    // the member's last, so last 9 drops seq 9 and below; members without a queue are skipped.
    log.debug("(fixOrdQ) Attempting to fix the ordering queues");

    Map.Entry mpe;
    Object pid;
    DataMsg tmp;
    Iterator it;
    int last;

    Iterator i = memb_.entrySet().iterator();
    while (i.hasNext()) {
      mpe = (Map.Entry) i.next();
      pid = mpe.getKey();
      last = ((int[])mpe.getValue())[0];

      if (log.isDebugEnabled())
        log.debug("(fixOrdQ) Node: " + pid);

      if (toMap_.get(pid) == null)
        continue;

      it = ((LinkedList)toMap_.get(pid)).iterator();

      while (it.hasNext()) {
        tmp = (DataMsg) it.next();

        if (!pid.equals(tmp.getSender())) {
          if (log.isDebugEnabled())
            log.debug("(fixOrdQ) message in wrong queue - removing..." + tmp);
          it.remove();
        }
        else if (last >= tmp.getSeq()) {
          if (log.isDebugEnabled())
            log.debug("(fixOrdQ) old message in queue - removing..." + tmp);
          it.remove();
        }
      }
    }
  }

  // called by SCommit
  public void setMemb(Set procSet, Set failSet, Map expCut, Map failCut, boolean resume)
  {
    // With resume it lifts the halt, drops queues of senders outside procSet minus failSet, and
    // delivers the messages that queued up while rcv was halted.
    log.debug("(setMemb) called by SCommit");

    setMemb(procSet, failSet, expCut, failCut);

    if (resume) {
      log.debug("(setMemb) resuming delivery");

      halt_ = false;

      Set nmemb = Helper.setMinus(procSet, failSet);

      Iterator i = toMap_.entrySet().iterator();

      while (i.hasNext()) {
        Map.Entry mpe = (Map.Entry) i.next();
        if (!nmemb.contains(mpe.getKey())) {
          ((LinkedList)mpe.getValue()).clear();
          i.remove();
        }
      }

      // deliver any old messages left over
      DataMsg msg;
      while ((msg = toDeliver()) != null)
        deliverMsg(msg);
   }
  }

  /**
   * Flushes the old view in four steps: drop failed members already at their fail cut, deliver
   * until none remain, drop continuing members already at expected cut minus one, then deliver
   * until memb_ is empty. It then installs procSet minus failSet and sends it to rl_. failCut
   * needs an int[1] for each failed member in memb_, and expCut needs one for every other and
   * every new member.
   */
  private void setMemb(Set procSet, Set failSet, Map expCut, Map failCut)
  {
    Set nmemb = Helper.setMinus(procSet, failSet);

    DataMsg msg;
    Map.Entry mpe;
    Iterator i;
    Object p;

    for (Iterator it = failSet.iterator(); it.hasNext();) {
      p = it.next();
      if (memb_.keySet().contains(p)) {
        // A last delivered seq equal to the fail cut, for example both 12, means nothing more is
        // owed by that process.
        if (((int[])failCut.get(p))[0] == ((int[])memb_.get(p))[0]) {
          if (log.isDebugEnabled())
            log.debug("(setMemb) removing FAILED process " + p + " ( last = " +
                      ((int[])memb_.get(p))[0] + " )");
          memb_.remove(p);
        }
        else if (((int[])failCut.get(p))[0] < ((int[])memb_.get(p))[0]) {
          if (log.isErrorEnabled())
            log.error("(setMemb) removing FAILED process " + p +
                      " -- have delivered too far ( fail = " +
                      ((int[])failCut.get(p))[0] + ", last = " + 
                      ((int[])memb_.get(p))[0] + " )");
          memb_.remove(p);
        }
      }
      else if (log.isErrorEnabled())
        log.error("(setMemb) NOT removing FAILED process " + p +
                  " -- was not in previous membership");
    }

    // Each pass delivers the global lowest head, possibly from a continuing member, until every
    // failed member reaches its fail cut.
    while (!Helper.setIntersection(memb_.keySet(),failSet).isEmpty()) {
      if (log.isDebugEnabled())
        log.debug("(setMemb) trying to deliver messages for FAILED processes = "
                  + Helper.setIntersection(memb_.keySet(),failSet));

      if ((msg = toDeliver()) == null) {
        if (log.isDebugEnabled())
          log.debug("(setMemb) got NULL for msg to deliver -- will fix " +
                    "Q -- fail set/cut:\n" + printSetCuts(failSet,
                                                          failCut));
        fixOrdQ();
        // After fixing the queues toDeliver is tried once more; if a second null follows, the
        // flush stops waiting for the failed members.
        msg = toDeliver();
        if (msg == null) {
          memb_.keySet().removeAll(failSet);
          break;
        }
      }

      deliverMsg(msg);

      // A failed sender leaves memb_ as soon as its last delivered seq equals its fail cut.
      if (failSet.contains(msg.getSender()) &&
          ((int[])failCut.get(msg.getSender()))[0] ==
          ((int[])memb_.get(msg.getSender()))[0]) {
        if (log.isDebugEnabled())
          log.debug("(setMemb) removing FAILED process " + msg.getSender() +
                    " ( last = " + ((int[])memb_.get(msg.getSender()))[0] +
                    " )");
        memb_.remove(msg.getSender());
      }
    }

    // remove continuing processes already delivered to cut
    i = memb_.entrySet().iterator();
    while (i.hasNext()) {
      mpe = (Map.Entry) i.next();
      p = mpe.getKey();
      // expCut is the first seq of the new view, so a last equal to cut minus one, for example cut
      // 10 and last 9, means this member is already done.
      if (((int[])expCut.get(p))[0]-1 == ((int[])mpe.getValue())[0]) {
        if (log.isDebugEnabled())
          log.debug("(setMemb) already delivered to cut for CONTINUING process "
                    + p + " -- removing from old delivery set ( last = " +
                    ((int[])memb_.get(p))[0] + " )");
        i.remove();
      }
    }

    // Ends with memb_ empty, either as members reach their cuts or by clearing after a second
    // null.
    while (!memb_.keySet().isEmpty()) {
      if (log.isDebugEnabled())
        log.debug("(setMemb) trying to deliver messages for CONTINUING processes = " + Helper.setIntersection(memb_.keySet(),failSet));

      if ((msg = toDeliver()) == null) {
        if (log.isDebugEnabled())
          log.debug("(setMemb) got NULL for msg to deliver -- will fix " +
                    "Q -- continuing set/cut:\n" +
                    printSetCuts(Helper.setMinus(procSet,failSet), expCut));
        fixOrdQ();
        msg = toDeliver();
        if (msg == null) {
          memb_.clear();
          break;
        }
      }

      deliverMsg(msg);

      if (((int[])expCut.get(msg.getSender()))[0]-1 ==
          ((int[])memb_.get(msg.getSender()))[0]) {
        if (log.isDebugEnabled())
          log.debug("(setMemb) delivered to cut for CONTINUING process " +
                    msg.getSender() +
                    " -- removing from old delivery set ( last = " +
                    ((int[])memb_.get(msg.getSender()))[0] + " )");
        memb_.remove(msg.getSender());
      }
    }

    // Each new member gets its own int[1] row, so updating one member's last seq never changes
    // another's.
    int last[][] = new int[nmemb.size()][1], inc = 0;
    LinkedList ll;

    // new membership
    for (Iterator i2 = nmemb.iterator(); i2.hasNext();) {
      p = i2.next();

      if ((ll = (LinkedList)toMap_.get(p)) != null)
        while (!ll.isEmpty()) {
          msg = (DataMsg) ll.getFirst();

          // Queued messages below the expected cut belong to the old view and are discarded.
          if (msg.getSeq() < ((int[])expCut.get(p))[0])
            ll.removeFirst();
          else
            break;
        }

      // Starting last at cut minus one makes the cut, for example 10 after last 9, the next
      // in-sequence message.
      last[inc][0] = ((int[])expCut.get(p))[0]-1;

      memb_.put(p, last[inc++]);
    }

    // ready to deliver new membership
    if (log.isDebugEnabled())
      log.debug("(setMemb) ready to deliver new membership = " + nmemb);
    // Passed up as a HashSet copy, only after all old-view deliveries.
    rl_.rcv(createMembMsg(nmemb));
  }

  private Object createMembMsg(Set memb)
  {
    return new HashSet(memb);
  }

  /**
   * Keeps the maximum, so a lower timestamp never moves the reported ack back.
   */
  void setLastRcvd(long time)
  {
    if (time > lastTime_)
      lastTime_ = time;
  }

  long getLastRcvd()
  {
    return lastTime_;
  }

  /**
   * Cancels the ack task and drops all state; after this, rcv and setMemb would find toMap_ and
   * memb_ null.
   */
  void exit()
  {
    if (ackTask_ != null) {
      ackTask_.exit();
      ackTask_ = null;
    }

    rl_ = null;

    if (toMap_ != null) {
      Iterator it = toMap_.values().iterator();
      while (it.hasNext())
        ((List)it.next()).clear();
      toMap_.clear();
      toMap_ = null;
    }

    if (memb_ != null) {
      memb_.clear();
      memb_ = null;
    }
  }

  /**
   * Writes one line per element of s: the id, its cut from m, and its last delivered seq or "not
   * in memb".
   */
  private String printSetCuts(Set s, Map m)
  {
    StringBuffer buf = new StringBuffer();
    Iterator it = s.iterator();

    Object entry;
    while (it.hasNext()) {
      entry = it.next();
      buf.append("\t").append(entry).append(" - ").
          append(((int[])m.get(entry))[0]).append(" - ");

      if (memb_.containsKey(entry))
        buf.append(((int[])memb_.get(entry))[0]);
      else
        buf.append("not in memb");

      buf.append("\n");
    }

    return buf.toString();
  }

  public static final class ReportAckTask extends TimerTask
  {
    private GroupOrderingModule gom;
    private PGID id;
    private Control control;

    public ReportAckTask(GroupOrderingModule gom, PGID id,
                         GroupOrderingModule _gom, Control control)
    {
      this.id = id;
      this.gom = _gom;
      this.control = control;
    }

    void exit()
    {
      cancel();
      gom = null;
      id = null;
      control = null;
    }
    
    /**
     * Runs every ACK_TIME ms after an equal first delay, reporting the module's last delivered
     * timestamp.
     */
    public void run()
    {
      control.setAck(id, gom.getLastRcvd());
    }
  }

}
