package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NetworkDetector class ... manage two sets of processes, one
 * that has been determined to be up but not yet a full member
 * of the local process' view, and one that is believed to be stable.
 */
public class NetworkDetector implements RcvListener{

    private static final Log log = LogFactory.getLog(NetworkDetector.class);
    /**
     * A process stays pending up to joinTimeout_ before FDTask moves it to fail_, for example 5000
     * ms here against 2000 ms for a member that goes quiet.
     */
    private static final long DEF_JOIN_TIMEOUT = 5000L; // 5 secs
    private static final long DEF_REG_TIMEOUT = 2000L; // 2 secs
    /**
     * After each commit, processes that failed or left the view are kept out for this long unless
     * they send a JOIN.
     */
    private static final long DEF_KEEP_OUT_TIMEOUT = 2000L; // 2 secs

    private ProcID me_; // this process
    private RcvListener rl_; // destination for messages -- all messages

    protected Set memb_; // members that are sending app data to us
    protected Set pending_; // these are processes that are attempting to join
    protected Set pendReq_; // these are processes that missed the gather message
    protected Set fail_; // these are processes that we have recently failed
    protected Set recFail_;
    protected IGRM rm_; // retransmission requests
    protected Gather gather_; // group membership component
    protected SourceOrderingModule som_; // source ordering
    protected Object fLock_;
    protected Object sLock_;

    private Map tasks_;
    private Timer timer_;

    private long joinTimeout_ = DEF_JOIN_TIMEOUT;
    private long regTimeout_ = DEF_REG_TIMEOUT;

    private DataMsg msg_;
    private ProcID sender_;

    public NetworkDetector(ProcID me, RcvListener rl, Timer timer, Object flock, Object slock){
	me_ = me;
	rl_ = rl;

	memb_ = new HashSet();
	pending_ = new HashSet();
	pendReq_ = new HashSet();
	fail_ = new HashSet();
	recFail_ = new HashSet();
	tasks_ = new HashMap();
	timer_ = timer;

	fLock_ = flock;
	sLock_ = slock;

    }

    public NetworkDetector(ProcID me, RcvListener rl, Timer timer, Object flock, Object slock, long joinTimeout, long regTimeout){
	this(me, rl, timer, flock, slock);
	joinTimeout_ = joinTimeout;
	regTimeout_ = regTimeout;
    }

    public void setRM(IGRM rm){
	rm_ = rm;
    }

    public void setGather(Gather gather){
	gather_ = gather;
    }

    public void setSOM(SourceOrderingModule som){
	som_ = som;
    }

    public int rcv(Object obj){

	msg_ = (DataMsg) obj;
	sender_ = msg_.getSender();

	// A sender already in memb_, pending_ or fail_ is never re-added here, so a failed process is
	// ignored until setMemb clears fail_.
	if ((!memb_.contains(sender_)) && (!pending_.contains(sender_)) && (!fail_.contains(sender_))){
	    if (!recFail_.contains(sender_) || ((msg_.getType() == MsgType.JOIN) && recFail_.contains(sender_))) { // be suspicious of recent failures; only a JOIN (10) lets them back in

		if (log.isDebugEnabled()) {
                    log.debug("(rcv) Adding process " + sender_ + " to the pending set (based on following message)\n" + msg_);
		}

		if (msg_.getType() == MsgType.KA){ // KA -- this could be a failed process coming back
                    if (log.isDebugEnabled()) {
                        log.debug("(rcv) Message was KA -- requesting RTR from " + sender_ + " for seq = " + msg_.getSeq());
                    }
                    // The retransmission request covers just the one sequence number that the KA
                    // reported.
                    rm_.reqRTR(msg_.getPG(), sender_, msg_.getSeq(), msg_.getSeq());
                }

		pending_.add(sender_);
		gather_.foreign(sender_);
		// The task keeps a reference to pending_ itself, so when it fires it removes the sender
		// from whatever pending_ holds then.
		TimerTask tt = new FDTask(sender_, pending_, fail_, gather_, fLock_);
		tasks_.put(sender_, tt);
		timer_.schedule(tt, joinTimeout_);
	    }
	}

	if (msg_.getType() == MsgType.JOIN){
	    // The joiner is promoted only if its JOIN lists this process, which confirms it has heard
	    // from us as well.
	    if (pending_.contains(sender_) && ((JoinMsg) msg_).getProcSet().contains(me_)){

		if (log.isDebugEnabled()) {
                    log.debug("(rcv) Adding process " + sender_ + " to the membership set (based on following message)\n" + msg_);
		}
		
                // remove timeout
		((TimerTask) tasks_.get(sender_)).cancel();
		// Leaving the sender in pending_ would let the cancelled pending timer's set still hold it
		// and block it from being re-added.
		pending_.remove(sender_);
		pendReq_.remove(sender_);
		memb_.add(sender_);
		// som_ is shared with other threads under sLock_; the JOIN's sequence number becomes the
		// starting point for this sender's ordering.
		synchronized (sLock_){
		    som_.add(sender_, msg_.getSeq());
		}

		TimerTask tt = new FDTask(sender_, memb_, fail_, gather_, fLock_);
		tasks_.put(sender_, tt);
		timer_.schedule(tt, regTimeout_);
	    }
	}

	// any message from a member restarts its failure timer
	if (memb_.contains(sender_)){
	    ((TimerTask) tasks_.get(sender_)).cancel();
	    // Each message replaces the member's task, so a member fails only after regTimeout_ passes
	    // with no traffic from it.
	    TimerTask tt = new FDTask(sender_, memb_, fail_, gather_, fLock_);
	    tasks_.put(sender_, tt);
	    timer_.schedule(tt, regTimeout_);
	    // Members return early so that the pendReq_ retransmission path below applies only to
	    // non-members.
	    return rl_.rcv(obj);
	}
	
	// if process is in pendReq_ [set], then use this as an opportunity to request an RTR instead
	if (pendReq_.contains(sender_) && (msg_.getType() == MsgType.KA)){
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) Process " + sender_ + " is in pendReq and message is KA -- removing from pendReq and requesting RTR for seq = " + msg_.getSeq());
	    }
	    rm_.reqRTR(msg_.getPG(), sender_, msg_.getSeq(), msg_.getSeq());
	    pendReq_.remove(sender_);
	}

	return rl_.rcv(obj);

    }

    /**
     * Replaces all watched state with the committed view: every timer is cancelled and the sets
     * are rebuilt. Any process that dropped out of the view is put on the keep-out list.
     */
    public void setMemb(Set membership){
		
	if (log.isDebugEnabled()) {
            log.debug("(setMemb) -> called by SCommit on completion -- membership = " + membership);
	}

	Object p;
	for (Iterator it = tasks_.keySet().iterator(); it.hasNext();){
	    p = it.next();
	    ((TimerTask) tasks_.get(p)).cancel();
	    // Removing through the iterator keeps the keySet walk valid while entries go.
	    it.remove();    // avoid concurrentmodification exception
	}

	synchronized(recFail_){
            // tmpFail holds everyone who was known before the commit but is not in the new view,
            // for example {A,B,C} minus {A,B} gives {C}.
            Set tmpFail = new HashSet();
            tmpFail.addAll(memb_);
            tmpFail.addAll(pending_);
            tmpFail.addAll(recFail_);
            tmpFail.removeAll(membership);
		
	    memb_.clear();
	    memb_.addAll(membership);
	    pending_.clear();
	    pendReq_.clear();
		
	    // The keep-out set is rebuilt from processes that timed out plus those that left the view.
	    // Each one gets its own RFTask that releases it after DEF_KEEP_OUT_TIMEOUT.
	    recFail_.clear();
	    recFail_.addAll(fail_);
            recFail_.addAll(tmpFail);

	    if (log.isDebugEnabled()) {
                log.debug("(setMemb) setting timers to allow just failed processes back in " + DEF_KEEP_OUT_TIMEOUT + "msec -- failSet = " + recFail_);
	    }
	    
	    TimerTask tt;
	    for (Iterator it = recFail_.iterator(); it.hasNext();){
	     
		p = it.next();
		tt = new RFTask(p, recFail_);
		timer_.schedule(tt, DEF_KEEP_OUT_TIMEOUT);

	    }

	}

	// Cleared after recFail_ copies it, so recent failures are carried forward only through the
	// keep-out set.
	fail_.clear();
	
	TimerTask tt; 
	for (Iterator it = memb_.iterator(); it.hasNext();){

	    p = it.next();
	    tt = new FDTask((ProcID) p, memb_, fail_, gather_, fLock_);
	    tasks_.put(p, tt);
	    timer_.schedule(tt, regTimeout_);

	}

    }

    /**
     * This method is called by SGather, or whoever is notifying
     * us of a process which we need to watch.  This notification
     * occurs when we receive a third party notification that a
     * new member is getting ready to join
     */
    public void addPending(ProcID p){

	if (log.isDebugEnabled()) {
            log.debug("(addPending) -> called by SGather on notification from 3rd party -- adding process " + p);
	}

	// pendReq_ marks this process as needing a retransmission request the first time we hear a KA
	// from it.
	pending_.add(p);
	pendReq_.add(p);
	
	TimerTask tt;

	tt = new FDTask(p, pending_, fail_, gather_, fLock_);
	tasks_.put(p, tt);
	timer_.schedule(tt, joinTimeout_);

    }

    /**
     * Cancels every pending failure timer. Any later use of this detector fails on the nulled
     * fields.
     */
    void exit(){

	me_ = null;
	rl_ = null;
	if (memb_ != null) {
	    memb_.clear();
	    memb_ = null;
	}
	if (pending_ != null) {
	    pending_.clear();
	    pending_ = null;
	}
	if (pendReq_ != null) {
	    pendReq_.clear();
	    pendReq_ = null;
	}
	if (fail_ != null) {
	    fail_.clear();
	    fail_ = null;
	}
	if (recFail_ != null) {
	    recFail_.clear();
	    recFail_ = null;
	}
	rm_ = null;
	gather_ = null;
	som_ = null;
	fLock_ = null;
	sLock_ = null;
	if (tasks_ != null) {
	    for (Iterator itr = tasks_.values().iterator(); itr.hasNext();) {
	        ((FDTask)itr.next()).exit();
	    }
	    tasks_.clear();
	    tasks_ = null;
	}
	timer_ = null;
	msg_ = null;
	sender_ = null;
    }
    
    /**
     * Fires when a process stays silent too long: it moves the process from its set into fail_ and
     * reports the fault to gather_, all under the shared failure lock.
     */
    static class FDTask extends TimerTask {
        private ProcID proc_;
	private Set s_;
	private Set fail_;
	private Gather gather_;
	private Object lock_;
	
	public FDTask(ProcID proc, Set s, Set fail, Gather gather, Object o){
	    proc_ =  proc;
	    s_ = s;
	    fail_ = fail;
	    gather_ = gather;
	    lock_ = o;
	}
	
	public void run(){
	    synchronized (lock_){
            if (log.isDebugEnabled()) {
                log.debug("(FDTask.run) timeout occured -- removing process " + proc_);
                    }
            fail_.add(proc_);
            s_.remove(proc_);
            gather_.fault(proc_);
	    }
	}

        void exit() {
            cancel();
            proc_ = null;
            s_ = null;
            fail_ = null;
            gather_ = null;
            lock_ = null;
        }

    }
    
    /**
     * Basic journey of the RFtask ...
     * 1. initiated upon a successful commit
     * 2. after the keep-out timeout the task is executed, removing the process from the given set
     */
    static class RFTask extends TimerTask {
	private final Object proc_;
	private final Set s_;
	
	public RFTask(Object proc, Set s){
	    proc_ =  proc;
	    s_ = s;
	}
	
	/**
	 * Any exception is swallowed, so a task that fires after exit() has nulled the set does
	 * nothing.
	 */
	public void run(){
	    try{
		synchronized (s_){
            if (log.isDebugEnabled()) {
                log.debug("(RFTask.run) allowing process " + proc_ + " to be allowed in");
			}
		    s_.remove(proc_);
		}
	    }
	    catch(Exception ex){}
	}
	
    }

}
