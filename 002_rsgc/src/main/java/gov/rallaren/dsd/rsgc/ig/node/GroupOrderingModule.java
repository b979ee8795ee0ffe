/*
 * Delivers messages from the members of one process group in a single total order. Each sender has
 * a FIFO queue, and the next message delivered is the queue head with the lowest timestamp, with
 * ties broken by sender. Delivery waits until every current member has a message queued. memb_
 * holds each member's last delivered sequence number, setMemb flushes the old view up to the given
 * cuts and installs the new one, and a timer task reports the highest delivered timestamp to
 * Control as this group's ack.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.control.Control;
import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.PGID;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class GroupOrderingModule implements RcvListener
{
    private RcvListener rl_;
    /**
     * Maps each sender to a LinkedList of its received but undelivered DataMsg objects, in arrival
     * order.
     */
    private Map         toMap_;
    /**
     * Maps each member to an int[1] holding its last delivered sequence number; toDeliver waits
     * only on these keys.
     */
    private Map         memb_;
    /**
     * While true, rcv only queues messages; setMemb with resume clears it.
     */
    private boolean     halt_;
    private DataMsg     msg_;
    private ReportAckTask      ackTask_;
    private long lastTime_;

    private static final long ACK_TIME = 200;

    public class ReportAckTask extends TimerTask 
    {
	private GroupOrderingModule gom;
	private PGID id;
	private Control control;
        public ReportAckTask(PGID id, GroupOrderingModule gom, Control control) {
	    this.id = id;
	    this.gom = gom;
	    this.control = control;
	}

	void exit() {
	    cancel();
	    gom = null;
	    id = null;
	    control = null;
	}

	/**
	 * Every ACK_TIME milliseconds this publishes the latest delivered timestamp, which setLastRcvd
	 * keeps from ever decreasing.
	 */
	public void run() {
	    control.setAck(id, gom.getLastRcvd());
	}
    }

    public GroupOrderingModule(RcvListener rl, Timer timer, Control con, PGID pg)
    {
	rl_ = rl;
	toMap_ = new HashMap();
	memb_ = new HashMap();
	halt_ = false;
	// The starting timestamp comes from Control's addGroup, so acks start from that value rather
	// than zero.
	lastTime_ = con.addGroup(pg);
	ackTask_ = new ReportAckTask(pg, this, con);
	timer.schedule(ackTask_, ACK_TIME, ACK_TIME);
    }

    void halt()
    {
	halt_ = true;
    }

    public int rcv(Object o)
    {
	DataMsg msg = (DataMsg)o;
	if(!toMap_.containsKey(msg.getSender()))
	{
	    LinkedList ll = new LinkedList();
	    toMap_.put(msg.getSender(), ll);
	}

	//If last message is tmrm (type 7), remove it as recovery occurred
	if(!((LinkedList)toMap_.get(msg.getSender())).isEmpty() &&
	   ((DataMsg)((LinkedList)toMap_.get(msg.getSender())).getLast()).
	   getType() == 7) {
	    ((LinkedList)toMap_.get(msg.getSender())).removeLast();
	}
	
	((LinkedList)toMap_.get(msg.getSender())).addLast(o);
	// A message from a sender not in memb_ stays queued without being delivered.
	if(halt_ || !memb_.keySet().contains(msg.getSender()))
	    return 0;

	// One arrival can release several held-back messages, so delivery repeats until toDeliver
	// finds nothing ready.
	while((msg = toDeliver()) != null)
	{
	    deliverMsg(msg);
	}
	
	return 0;
    }

    private DataMsg toDeliver()
    {
	LinkedList ll = null;
	DataMsg tmp = null;
	DataMsg msg = null;
	long lowTime = Long.MAX_VALUE;
	
	Iterator i = memb_.keySet().iterator();
	while(i.hasNext())
	{
	    ll = (LinkedList)toMap_.get(i.next());
	    if(ll == null || ll.isEmpty())
	    {
		// Any member with an empty queue blocks all delivery, since a later message from it could
		// still carry a lower timestamp.
		return null;
	    }

	    tmp = (DataMsg)ll.getFirst();
	    // Example: queue heads A@5, B@5 and C@7 give timestamp 5, and between A and B the sender
	    // that compares lower wins.
	    if(tmp.getTimestamp() < lowTime)
	    {
		msg = (DataMsg)ll.getFirst();
		lowTime = msg.getTimestamp();
	    }
	    else if(tmp.getTimestamp() == lowTime &&
		    tmp.getSender().compareTo(msg.getSender()) < 0)
	    {
		msg = (DataMsg)ll.getFirst();
		lowTime = msg.getTimestamp();
	    }
	}
	
	if(msg == null)
	    return null;


	return msg;
    }

    private void deliverMsg(DataMsg msg)
    {
	((LinkedList)toMap_.get(msg.getSender())).removeFirst();
	int last = ((int[])memb_.get(msg.getSender()))[0];

	// A sequence equal to the last one, or one above it, passes silently; any other gap is only
	// logged, and delivery still goes ahead.
	if(last != msg.getSeq() && last != msg.getSeq()-1)
	    Helper.debug(this, "delivering incorrect message from "+
			 msg.getSender()+" (last seq = "+last+", this seq = "+
			 msg.getSeq()+")");
	
	((int[])memb_.get(msg.getSender()))[0] = msg.getSeq();
	// Messages of other types still advance the sequence and timestamp, so they count toward the
	// ack without reaching the listener.
	setLastRcvd(msg.getTimestamp());	
	// only data messages (type 6) are passed up
	if(msg.getType() == 6)
	{
	    rl_.rcv(msg);
	}
    }

    /**
     * Called when delivery stalls during a flush. It discards from each member's queue any message
     * from another sender, or with a sequence not above the last delivered, and prints each queue
     * to standard error.
     */
    private void fixOrdQ()
    {
	DataMsg tmp = null;
	Object pid = null;
	Map.Entry mpe = null;

	Helper.debug(this, "Attempting to fix the ordering queues");
	Iterator i = memb_.entrySet().iterator();
	while(i.hasNext())
	{
	    mpe = (Map.Entry)i.next();
	    pid = mpe.getKey();
	    int last = ((int[])mpe.getValue())[0];
	    System.err.println("Node: "+pid);
	    if(toMap_.get(pid) == null)
		continue;
	    Iterator it = ((LinkedList)toMap_.get(pid)).iterator();
	    while(it.hasNext())
	    {
		tmp = (DataMsg)it.next();
		System.err.println(tmp.toString());
		if(!pid.equals(tmp.getSender())) 
		{
		    System.err.println("Message in wrong queue - "+
				       "removing...");
		    it.remove();
		    continue;
		}
		if(last >= tmp.getSeq())
		{
		    System.err.println("Old message in queue - "+
				       "removing...");
		    it.remove();
		}
	    }
	}
    }

    public void setMemb(Set procSet, Set failSet, Map expCut, Map failCut,
	    boolean resume)
    {
	// With resume, queues of senders outside the new membership are discarded before delivery
	// restarts, so their messages are never ordered in.
	setMemb(procSet, failSet, expCut, failCut);
	if(resume) {
	    halt_ = false;
	    Set nmemb = Helper.setMinus(procSet, failSet);
	    Map.Entry mpe = null;
	    Iterator i = toMap_.entrySet().iterator();
	    while (i.hasNext()) {
		mpe = (Map.Entry)i.next();
		if(!nmemb.contains(mpe.getKey())) {
		    ((LinkedList)mpe.getValue()).clear();
		    i.remove();
		}
	    }
	    DataMsg msg = null;
	    while((msg = toDeliver()) != null)
	    {
		deliverMsg(msg);
	    }
	}
    }

    public void setMemb(Set procSet, Set failSet, Map expCut, Map failCut)
    {
	Object p = null;
	DataMsg msg = null;
	Set nmemb = Helper.setMinus(procSet, failSet);
	//This part requires some cases: we are only concerned with
	//members where they are in both memb set and fail set.
	//First, if the seq num in memb_ is equal to the seq num in
	//the fail cut, then that process doesn't need to be
	//deliverd from, so just remove it from memb_.

	Iterator it = failSet.iterator();
	while(it.hasNext())
	{
	    p = it.next();
	    if(memb_.keySet().contains(p))
	    {
		if(((int[])failCut.get(p))[0] ==
		   ((int[])memb_.get(p))[0])
		{
		    memb_.remove(p);
		    continue;
		}
		
		//second, if the fail seq num is less than the seq number
		//in memb_, remove the process from memb_ as well.
		if(((int[])failCut.get(p))[0] < ((int[])memb_.get(p))[0])
		{
		    Helper.debug(this, "Removing FAILED process "+
				 p+" ( fail = "+((int[])failCut.get(p))[0]+
				 ", last = "+((int[])memb_.get(p))[0]+" )");
		    memb_.remove(p);
		}
	    }
	}
	// Each pass delivers one message. If a second null follows fixOrdQ, the flush stops waiting
	// for the failed members.
	while(!Helper.setIntersection(memb_.keySet(), 
				      failSet).isEmpty())
	{
	    msg = toDeliver();
	    if(msg == null)
	    {
		System.err.println("Fail set:\n"+
				   printSetCuts(failSet, failCut));
		fixOrdQ();
		msg = toDeliver();
		if(msg == null)
		{
		    // As a fallback, all failed members leave memb_ so the flush can go on with the
		    // survivors.
		    memb_.keySet().removeAll(failSet);
		    break;
		}
	    }

	    deliverMsg(msg);

	    // A failed sender leaves memb_ once its delivered sequence reaches its fail cut, for
	    // example fail cut 12 right after seq 12 is delivered.
	    if(failSet.contains(msg.getSender()) &&
	       ((int[])failCut.get(msg.getSender()))[0] ==
	       ((int[])memb_.get(msg.getSender()))[0])
	    {
	 	memb_.remove(msg.getSender());
	    }
	}

	Iterator it1 = memb_.entrySet().iterator();
	while(it1.hasNext())
	    {
		Map.Entry mpe = (Map.Entry)it1.next();
		p = mpe.getKey();
		// expCut gives the first sequence expected in the new view, so a member whose last
		// delivered is expCut-1 is already complete; expCut 10 with last 9 removes it here.
		if(((int[])expCut.get(p))[0]-1 == 
		   ((int[])mpe.getValue())[0])
		{
		    it1.remove();
		}
	    }

	// Delivery goes on until every remaining member reaches expCut-1. As members drop out,
	// toDeliver stops waiting on them, and a second stall after fixOrdQ abandons the rest.
	while(!memb_.keySet().isEmpty())
	{
	    msg = toDeliver();
	    if(msg == null)
	    {
		System.err.println("Memb set:\n"+
				   printSetCuts(Helper.setMinus(procSet,  failSet), expCut));
		fixOrdQ();
		msg = toDeliver();
		if(msg == null)
		{
		    memb_.clear();
		    break;
		}
	    }
	    
	    deliverMsg(msg);
	    if(((int[])expCut.get(msg.getSender()))[0]-1 ==
	       ((int[])memb_.get(msg.getSender()))[0])
	    {
	 	memb_.remove(msg.getSender());
	    }
	}

	// Each new member gets its own int[1] row, so later updates through memb_ never affect another
	// member.
	int last[][] = new int[nmemb.size()][1];
	int inc = 0;
	LinkedList ll = null;
	it = nmemb.iterator();
	while(it.hasNext())
	{
	    p = it.next();
	    if((ll = (LinkedList)toMap_.get(p)) != null)
	    {
		while(!ll.isEmpty())
		{
		    msg = (DataMsg)ll.getFirst();
		    // Queue heads below the expected cut belong to the old view and are dropped, stopping
		    // at the first one at or above it; expCut 10 removes seq 8 and 9 and keeps 10 onward.
		    if(msg.getSeq() < ((int[])expCut.get(p))[0]) {
			ll.removeFirst();
			continue;
		    }
		    break;
		}
	    }
	    // The new view starts with last delivered at expCut-1, so deliverMsg finds seq expCut to
	    // be the next one in order.
	    last[inc][0] = ((int[])expCut.get(p))[0]-1;
	    memb_.put(p, last[inc]);
	    inc++;
	}
	
	// The membership notice is a HashSet copy of the new members, passed up through the same
	// listener as data messages.
	rl_.rcv(createMembMsg(nmemb));
    }

    private Object createMembMsg(Set memb)
    {
	return new HashSet(memb);
    }

    void setLastRcvd(long time)
    {
	// Keeps the maximum, so an older timestamp never lowers the reported ack.
	if(time > lastTime_)
	    lastTime_ = time;
    }

    long getLastRcvd()
    {
	return lastTime_;
    }

    /**
     * Cancels the ack task, then empties and nulls the queues, the membership and the listener.
     */
    void exit() {
	if(ackTask_ != null) {
	    ackTask_.exit();
	    ackTask_ = null;
	}
	rl_ = null;
	if(toMap_ != null) {
	    Iterator it = toMap_.values().iterator();
	    while(it.hasNext()) {
		((List)it.next()).clear();
	    }
	    toMap_.clear();
	    toMap_ = null;
	}
	if(memb_ != null) {
	    memb_.clear();
	    memb_ = null;
	}
	msg_ = null;
    }

    private String printSetCuts(Set s, Map m) {
	StringBuffer buf = new StringBuffer();
	Iterator it = s.iterator();
	while(it.hasNext()) {
	    Object entry = it.next();
	    buf.append("\t" + entry + " - " + 
		       ((int[])m.get(entry))[0] + " - ");
	    if(memb_.containsKey(entry)) {
		buf.append(((int[])memb_.get(entry))[0]);
	    }
	    else buf.append("not in memb");
	    buf.append("\n");
	}
	return buf.toString();
    }
}
