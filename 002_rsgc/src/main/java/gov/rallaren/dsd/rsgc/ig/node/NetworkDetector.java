package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

//////
//////  Network partition detector.
//////
public class NetworkDetector implements RcvListener {

    // Default extra timeout value to detect joins
    private static final long DEF_JOIN_TIMEOUT = 5000;

    // Default timeout value to detect regular failures
    private static final long DEF_REG_TIMEOUT = 2000;

    // Default timeout value to keep out failed processes
    private static final long DEF_KEEP_OUT_TIMEOUT = 2000;

    // Local proc
    private ProcID me_;

    // The previous rcv handler
    private RcvListener rl_;

    // The sets
    protected Set memb_;
    protected Set pending_;
    protected Set pendReq_;
    protected Set fail_;
    protected Set recFail_;

    // The rm
    protected IGRM rm_;
 
    // The gather module
    protected Gather gather_; 

    // The source ordering module
    protected SourceOrderingModule som_; 

    // Failure lock
    protected Object fLock_;

    // The source ordering module lock
    protected Object sLock_;

    // The map of tasks
    private Map tasks_;

    // The timer
    private Timer timer_;

    // The join timeout
    private long joinTimeout_ = DEF_JOIN_TIMEOUT;

    // The regular detection timeout
    private long regTimeout_ = DEF_REG_TIMEOUT;

    // The current message and process
    private DataMsg msg_;
    private ProcID sender_;

    // Constructor
    public NetworkDetector(ProcID me, RcvListener rl, 
			   Timer timer, Object flock, Object slock) {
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

    // Constructor with user defined timeouts

    public NetworkDetector(ProcID me, RcvListener rl, 
			   Timer timer, Object flock, Object slock, 
			   long joinTimeout, long timeout) {
	this(me, rl, timer, flock, slock);
	joinTimeout_ = joinTimeout;
	regTimeout_ = timeout;
    }

    // RM, Gather and SOM
    public void setRM(IGRM rm) {
	rm_ = rm;
    }

    public void setGather(Gather gather) {
	gather_ = gather;
    }

    public void setSOM(SourceOrderingModule som) {
	som_ = som;
    }

    // Rcv from the RM
    public int rcv(Object o) {
	msg_ = (DataMsg)o;
	sender_ = msg_.getSender();

	// If not in memb, pending or fail, and 
    // joinmsg or not recfail
	if (!memb_.contains(sender_) && 
		!pending_.contains(sender_) &&
		!fail_.contains(sender_) &&
	    
		!(recFail_.contains(sender_) && msg_.getType() != 10)) {
	    
	    // First, request retransmission of the keep alive
	    // This could be better done by not rcving the message until we are sure...hmmm
	    if (msg_.getType() == 7) {
		// A type 7 message from a new sender triggers a retransmit request for that one sequence
		// number.
		rm_.reqRTR(msg_.getPG(), sender_, msg_.getSeq(), msg_.getSeq());
	    }
	    pending_.add(sender_);
	    gather_.foreign(sender_);
	    TimerTask tt = new FDTask(sender_, pending_, fail_, 
				      gather_, fLock_);
	    tasks_.put(sender_, tt);
	    // This needs to be a bit longer since we may be fusing in two 
	    // disjoint nodes which will be later than normal
	    timer_.schedule(tt, joinTimeout_);
    	}

	// If joinMsg, and pending, and includes me
	if (msg_.getType() == 10 && 
		pending_.contains(sender_)&&
		// Do they have me as a member
		((JoinMsg)msg_).getProcSet().contains(me_)) {
	
	    // SO and membership stuff
	    ((TimerTask)tasks_.get(sender_)).cancel();
	    pending_.remove(sender_);
	    pendReq_.remove(sender_);
	    // The new member then also passes through the block below on this same message, which
	    // reschedules its timer again.
	    memb_.add(sender_);
	    // Set the first seq for proc sender_
	    synchronized (sLock_) {
		// SOM set seq
		som_.add(sender_, msg_.getSeq());
	    }
	    TimerTask tt = new FDTask(sender_, memb_, fail_, 
				      gather_, fLock_);
	    tasks_.put(sender_, tt);
	    timer_.schedule(tt, regTimeout_);
	
	}

	// Regular stuff
	if (memb_.contains(sender_)) {

	    // Set timer
	    ((TimerTask)tasks_.get(sender_)).cancel();
	    TimerTask tt = new FDTask(sender_, memb_, fail_, 
				      gather_, fLock_);
	    tasks_.put(sender_, tt);
	    timer_.schedule(tt, regTimeout_);
	    
	    // Every message goes on to the previous listener, whatever the sender's state.
	    return rl_.rcv(o);
	}
	else {

	    // Processes added through addPending get one retransmit request for their first
	    // keep-alive, and then are dropped from pendReq_.
	    if (pendReq_.contains(sender_) && msg_.getType() == 7) {
		// Request retransmission of the keep alive
		rm_.reqRTR(msg_.getPG(), sender_, msg_.getSeq(), 
						msg_.getSeq());

		pendReq_.remove(sender_);
	    }

	    return rl_.rcv(o);

	}
    } // rcv()

    // This method sets the membership
    public void setMemb(Set s) {
	Object p = null;

	// Cancel the tasks
	Iterator it = tasks_.keySet().iterator();
	// All timers are cancelled first, so no old task can move a process from the new sets into
	// fail_.
	while (it.hasNext()) {
	    p = it.next();
	    ((TimerTask)tasks_.get(p)).cancel();
	    it.remove();
	}
	    
	// Empty the membership and add the new one
	memb_.clear();
	memb_.addAll(s);
	// Empty plist
	pending_.clear();
	pendReq_.clear();
  
	// Create the recFail set and set the timers
	// Insure that the set does not change while we are building it
	synchronized (recFail_) {
	    recFail_.clear();
	    recFail_.addAll(fail_);
	    Iterator recIt = recFail_.iterator();
	    while (recIt.hasNext()) {
		p = recIt.next();
		TimerTask tt = new RFTask(p, recFail_);
		// Each recently failed process is kept out for DEF_KEEP_OUT_TIMEOUT (2000 ms).
		timer_.schedule(tt, DEF_KEEP_OUT_TIMEOUT);
	    }
	}

	// Then clear the failure set
	fail_.clear();
	
	// Set the task associated with the members we just set.
	Iterator memberIt = memb_.iterator();
	while (memberIt.hasNext()) {
	    
	    p = memberIt.next();
	    // Each FDTask holds the live memb_ and fail_ sets. On expiry it moves its process into
	    // fail_ and reports it to gather_.
	    TimerTask tt = new FDTask((ProcID)p, memb_, fail_, 
						gather_, fLock_);
	    tasks_.put(p, tt);
	    timer_.schedule(tt, regTimeout_);

	}
    }

    // This method adds a pending process
    public void addPending(ProcID p) {
	pending_.add(p);
	pendReq_.add(p);
	TimerTask tt = new FDTask(p, pending_, fail_, 
			      gather_, fLock_);
	tasks_.put(p, tt);
	timer_.schedule(tt, joinTimeout_);
    } // addPending()

    // This method exits
    void exit() {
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
	    Iterator it = tasks_.values().iterator();
	    while (it.hasNext()) {
		((FDTask)it.next()).exit();
	    }
	    tasks_.clear();
	    tasks_ = null;
	}

	timer_ = null;
	msg_ = null;
	sender_ = null;
    }

    //////
    //////  Failure Detector Timer Task.
    class FDTask extends TimerTask {
	
	// The proc
	private ProcID proc_;
	
	// The set of processes
	private Set s_;

	// The fail set
	private Set fail_;
	
	// Gather
	private Gather gather_;

	// The lock
	private Object lock_;

	// Constructor
	public FDTask(ProcID proc, Set s, Set fail, 
		      Gather gather, Object lock) {
	    proc_ = proc;
	    s_ = s;
	    fail_ = fail;
	    gather_ = gather;
	    lock_ = lock;
	} 

	public void run() {
	    // Held under fLock_ so the move to fail_ and the gather call happen as one step.
	    synchronized (lock_) {
	       fail_.add(proc_);
	       s_.remove(proc_);
	       gather_.fault(proc_);
	    }
	}

	// This method exits
	void exit() {
	    cancel();
	    proc_ = null;
	    s_ = null;
	    fail_ = null;
	    gather_ = null;
	    lock_ = null;
	}

    } // FDTask

    //////
    //////  Recent Failure Timer Task.
    class RFTask extends TimerTask {
	
	// The proc
	private Object proc_;
	
	// The set of processes
	private Set s_;
	
	// Constructor
	public RFTask(Object proc, Set s) {
	    proc_ = proc;
	    s_ = s;
	} 

	public void run() {
	    // Exceptions are swallowed so they cannot end the shared Timer thread.
	    try  {
		synchronized (s_) {
		    s_.remove(proc_);
		}
	    }
	    catch (Exception ex) {
	    }
	}
    }

} // class NetworkDetector
