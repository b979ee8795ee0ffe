package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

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
 Keeps track of what the plausible group memberships are.
 */
public class SGather implements Gather {
    private static final Log log = LogFactory.getLog(SGather.class);
    /**
     * Gather check period in milliseconds, used both as the first delay and as the repeat
     * interval.
     */
    private static final long DEF_CHECK_TIME = 50;
    
    private SendModule send_;
    private SourceOrderingModule som_;
    private NetworkDetector nd_;
    private Commit commit_;
    
    private boolean halt_;
    
    private ProcID me_;
    /**
     * curMemb_ changes only through setMemb, so the max-cut calculations use the last installed
     * membership rather than the one being gathered.
     */
    private final Set curMemb_;
    private Set join_;
    private Set fail_;
    /**
     Keeps track of what set the other procs. last sent in a join message.
     */
    private Map jLast_;
    /**
     Keeps track of what fail set the other procs. last sent in a join message.
     */
    private Map fLast_;
    
    /**
     Keeps track of the max cuts which the other procs. last sent in
     join messages.
     */
    private Map fCut_;
    
    private Timer timer_;
    
    private JoinMsg msg_;
    private ProcID sender_;
    
    private Object lock_;
    private Object sLock_;
    
    private int numActive_;
    
    private final String pg_;
    
    public SGather(ProcID me, Timer timer, Object lock, Object sLock, String pg) {
        me_ = me;
        timer_ = timer;
        lock_ = lock;
        sLock_ = sLock;
        
        halt_ = false;
        
        curMemb_ = new HashSet();
        join_ = new HashSet();
        fail_ = new HashSet();
        jLast_ = new HashMap();
        fLast_ = new HashMap();
        fCut_ = new HashMap();
        // This node's own fail-cut map is always present, because setMyCut and sendJoin read it
        // without a null check. checkAndPropose restores it after clearing fCut_.
        fCut_.put(me_, new HashMap());
        
        pg_ = pg;
    }
    
    /**
     Sets the send module associated with this gather module
     */
    public void setSendModule(SendModule sm) {
        send_ = sm;
    }
    
    /**
     Sets the source ordering module associated with this gather module
     */
    public void setSourceOrderingModule(SourceOrderingModule som) {
        som_ = som;
    }
    
    /**
     Sets the network detector associated with this gather module
     */
    public void setNetworkDetector(NetworkDetector nd) {
        nd_ = nd;
    }
    
    /**
     Sets the commit module associated with this gather module
     */
    public void setCommitModule(Commit commit) {
        commit_ = commit;
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Gather#bootstrap()
     */
    public void bootstrap() {
        synchronized(lock_) {
            log.debug("(bootstrap) called by PGv2");
            join_.add(me_);
            sendJoin();
        }
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Gather#rcv(java.lang.Object)
     */
    public int rcv(Object o) {
        synchronized(lock_) {
            msg_ = (JoinMsg) o;
            sender_ = msg_.getSender();
            
            //if I think the sender is faulty, ignore the message
            if(!fail_.contains(msg_.getSender())) {
                //If the sender thinks I'm faulty, I will consider the
                //sender to be faulty.  I will send its messages to the
                //application and I will not receive messages from it.  This
                //will occur under two conditions: 1) the sender has a false
                //suspicion about me, or 2) I am really faulty.  I would
                //only know about case 2 if my packets are the first ones
                //to reach the net or if I am on the same subnet as the sender.
                if(msg_.getFailSet().contains(me_)) {
                    
                    if(log.isDebugEnabled()) {
                        log.debug("(rcv) failSet contains me -- considering sender failed -- sender = "+sender_);
                    }
                    
                    // The sender is marked failed before its cut is taken, so the sendJoin below
                    // carries that cut in this node's fail-cut map.
                    fail_.add(sender_);
                    
                    //deliver up and including the seq that I would have
                    //sent in my fCut (the seq for which the sender is
                    //waiting for)
                    int tmpCut = setMyCut(sender_);
                    som_.resumeDelivery(sender_, tmpCut);
                    
                    sendJoin();
                    
                } else {
                    //incorporate join message
                    if(incorpJoin(msg_.getProcSet(), msg_.getFailSet(), msg_.getFailCut(), sender_)) {
                        sendJoin();
                    }
                }
            } else {
                if(log.isDebugEnabled())
                log.debug("(rcv) message came from process "+sender_+" in fail_ = "+fail_);
            }
        }
        return 0;
    }
    
    /**
     * Halts delivery from p and stores the returned cut in this node's fail-cut map. The int[] is
     * updated in place when it already exists. Callers resume delivery right afterwards.
     */
    private int setMyCut(ProcID p) {
        Map m = (Map) fCut_.get(me_);
        int tmpCut = som_.haltDelivery(p);
        if(m.containsKey(p)) {
            ((int[])m.get(p))[0] = tmpCut;
        } else {
            int[] cut = new int[1];
            cut[0] = tmpCut;
            m.put(p, cut);
        }
        
        return tmpCut;
    }
    
    private void sendJoin() {
        //if halt, don't initialize new round
        if(!halt_) initializeRound();
        
        //send join message
        JoinMsg msg = new JoinMsg();
        msg.setProcSet(join_);
        msg.setFailSet(fail_);
        
        //set my max cuts for each failed process
        Iterator it = fail_.iterator();
        while(it.hasNext()) {
            ProcID q = (ProcID) it.next();
            setMyCut(q);
            
            //resume delivery -- they were halted in setMyCut
            som_.resumeDelivery(q, getMaxCut(q, Helper.setMinus(curMemb_, fail_)));
        }
        
        msg.setFailCut((Map) fCut_.get(me_));
        
        send_.sendMemb(msg);
        
        log.debug("(sendJoin) sent msg");
    }
    
    //return true if the rcvd msg incorporates extra changes into this gatherer
    private boolean incorpJoin(Set pSet, Set fSet, Map fCut, ProcID p) {
        // Returns true only when the message adds new processes or new failures, which means this
        // node must send a fresh join. Newly seen processes are registered with the network
        // detector as pending.
        boolean retVal = false;
        if(!join_.containsAll(pSet)) {
	    Iterator it = Helper.setMinus(pSet, join_).iterator();
	    while(it.hasNext()) {
		nd_.addPending((ProcID) it.next());
	    }
            retVal = true;
        }
        if(!fail_.containsAll(fSet)) {
            retVal = true;
        }
        join_.addAll(pSet);
        jLast_.put(p, pSet);
        fail_.addAll(fSet);
        fLast_.put(p, fSet);
        // This node's own cut map is never replaced by its own echoed join, because setMyCut
        // writes into that map.
        if(!p.equals(me_)) fCut_.put(p, fCut);
        
        Iterator it = fail_.iterator();
        while(it.hasNext()) {
            ProcID q = (ProcID) it.next();
            
            //resume delivery upto the max number which any one
            //from the curMemb thinks I will deliver.
            int tmpCut = getMaxCut(q, Helper.setMinus(curMemb_, fail_));
            som_.resumeDelivery(q, tmpCut);
        }
        
        return retVal;
    }
    
    /**
     * Returns the largest cut for p reported by members of s, or 0 if none reported one. For
     * example, cuts 4 and 7 give 7.
     */
    private int getMaxCut(ProcID p, Set s) {
        int max = 0;
        Iterator it = s.iterator();
        while(it.hasNext()) {
            Object o = it.next();
            if(fCut_.containsKey(o)) {
                Map m = (Map) fCut_.get(o);
                if(m.containsKey(p)) {
                    int tmp = ((int[])m.get(p))[0];
                    if(tmp > max) max = tmp;
                }
            }
        }
        
        return max;
    }
    
    /**
     Called from SGatherTask (timer task).  This method checks
     whether or not <code>join_</code> and <code>fail_</code>
     have changed since the last round.  If not, check whether
     all the cuts have been delivered.  If this is also true,
     propose a new membership to <code>commit_</code>. */
    public boolean checkAndPropose() {
        log.debug("(checkAndPropose) called from SGatherTask");
        
        synchronized(lock_) {
            log.debug("(checkAndPropose) got lock");
            
            //check whether our join_ and fail_ sets are unchanged
            //also check whether every member in join_ and fail_
            //agrees on join_ and fail_
            Iterator it = Helper.setMinus(join_, fail_).iterator();
            // Proposes only when each live member's last join carried exactly join_ and fail_. A
            // member that has not sent a join yet maps to null, which blocks the proposal.
            while(it.hasNext()) {
                Object p = it.next();
                if(!join_.equals(jLast_.get(p)) || !fail_.equals(fLast_.get(p))) {
                    return false;
                }
            }
            
            //check whether we've delivered all the cuts for the failed members
            Map tmp = new HashMap();
            int i = 0;
            // tmp ends up mapping each failed process to the max cut it was delivered up to, and
            // it is handed to the commit module as the fail cut.
            int[][] car = new int[fail_.size()][1];
            Set s2 = Helper.setMinus(curMemb_, fail_);
            Iterator it1 = fail_.iterator();
            while(it1.hasNext()) {
                Object p1 = it1.next();
                int cut = getMaxCut((ProcID)p1, s2);
                // The delivery check runs under sLock_, which fault() also takes around setMyCut
                // and sendJoin.
                synchronized(sLock_) {
                    if(!som_.haveDelivered((ProcID)p1, cut)) {
                        return false;
                    }
                }
                car[i][0] = cut;
                tmp.put(p1, car[i]);
                ++i;
            }
            
            //if we get here, ready to propose membership!
            
            log.debug("(checkAndPropose) ready to propose");
            
            //halt_ will get set to true in initializeRound()
            
            commit_.propose(new HashSet(join_), new HashSet(fail_), tmp);
            
            //we don't clear curMemb here because even though we propose
            //a new membership, set membership(rcv()) hasn't happened yet
            
            jLast_.clear();
            fLast_.clear();
            fCut_.clear();
            fCut_.put(me_, new HashMap());
            
            halt_ = false;
            
            return true;
        }
    }
    
    /**
     The logic required at the beginning of a new round of gathering.
     Called from sendJoin().
     */
    private void initializeRound() {
        log.debug("(initializeRound) starting new gather round");
        
        //you're starting a new round for more failures, so halt
        send_.haltDataSend();
        
        //some memb. may have failed that you didn't know about
        //so halt them
        Iterator it = fail_.iterator();
        while(it.hasNext()) {
            ProcID pid = (ProcID)it.next();
            
            int tmpCut = setMyCut(pid);
            som_.resumeDelivery(pid, tmpCut);
        }
        
        //start the gather timer if this is the first round
        SGatherTask gdc = new SGatherTask(this, this);
        // A new repeating task is scheduled each round and cancels itself after a successful
        // proposal. The task is not tied to halt_, so a task may still be running when the next
        // round starts.
        timer_.schedule(gdc, DEF_CHECK_TIME, DEF_CHECK_TIME);
        
        halt_ = true;
        
        InterGroup.writeNetLog("START_MEMB", "NUM="+(numActive_++)+" PGv1="+pg_);
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Gather#setMemb(Set)
     */
    public void setMemb(Set s) {
        synchronized(lock_) {
            
            // An installed membership is ignored while a round is in progress, so join_, fail_ and
            // curMemb_ keep the values of that round.
            if(!halt_) {
                log.debug("(setMemb) called from SCommit -- membership = "+s);
                
                //reset everything
                join_.clear();
                join_.addAll(s);
                
                fail_.clear();
		curMemb_.clear();
		curMemb_.addAll(s);
		
            } else {
                log.error("(setMemb) Got a set membership event while trying to propose a membership");
            }
        }
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Gather#foreign(ProcID)
     */
    public void foreign(ProcID p) {
        synchronized(lock_) {
            if(!join_.contains(p)) {
                
                if(log.isDebugEnabled()) {
                    log.debug("(foreign) from NetworkDetector -- adding foreign process = "+p);
                }
                
                join_.add(p);
                sendJoin();
            } else {
                if(log.isDebugEnabled()) {
                    log.debug("(foreign) from NetworkDetector -- already know about foreign process = "+p);
                }
            }
        }
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Gather#fault(ProcID)
     */
    public void fault(ProcID p) {
        synchronized(lock_) {
            if(!fail_.contains(p)) {
                // if I think I am faulty, I'm going to a singleton
                if(!me_.equals(p)) {
                    if(log.isDebugEnabled()) {
                        log.debug("(fault) from NetworkDetector -- removing faulty process = "+p);
                    }
                    
                    fail_.add(p);
                    
                    synchronized(sLock_) {
                        int tmpCut = setMyCut(p);
                        som_.resumeDelivery(p, tmpCut);
                    }
                    
                    synchronized(sLock_) {
                        sendJoin();
                    }
                } else {
                    log.debug("(fault) from NetworkDetector -- think I am faulty -- going to singleton");
                    
                    Iterator it = join_.iterator();
                    while(it.hasNext()) {
                        ProcID pid = (ProcID)it.next();
                        if(!pid.equals(me_)) {
                            fail_.add(pid);
                            synchronized(sLock_) {
                                int tmpCut = setMyCut(pid);
                                som_.resumeDelivery(pid, tmpCut);
                            }
                        }
                    }
                    
                    synchronized(sLock_) {
                        sendJoin();
                    }
                }
            } else {
                if(log.isDebugEnabled()) {
                    log.debug("(fault) from NetworkDetector -- already know about faulty process = "+p);
                }
            }
        }
    }
    
    void exit() {
        send_ = null;
        som_ = null;
        nd_ = null;
        commit_ = null;
        
        me_ = null;
        
        if(join_ != null) {
            join_.clear();
            join_ = null;
        }
        if(fail_ != null) {
            fail_.clear();
            fail_ = null;
        }
        if(jLast_ != null) {
            jLast_.clear();
            jLast_ = null;
        }
        if(fLast_ != null) {
            fLast_.clear();
            fLast_ = null;
        }
        if(fCut_ != null) {
            fCut_.clear();
            fCut_ = null;
        }
        
        timer_ = null;
        msg_ = null;
        sender_ = null;
        lock_ = null;
        sLock_ = null;
    }
    
    /**
     * Calls checkAndPropose every period until it succeeds. Any exception drops the reference and
     * cancels the task, which abandons the check loop for that round.
     */
    public static class SGatherTask extends TimerTask {
        private SGather gather_;
	private final SGather owner;
        
        public SGatherTask(SGather owner, SGather gather) {
	    this.owner = owner;
            gather_ = gather;
        }
        
        public void run() {
            try {
            if(gather_.checkAndPropose()) cancel();
            } catch(Exception ex) {
                Helper.debug(this, "what happened - "+ex);
                ex.printStackTrace();
                gather_ = null;
                cancel();
            }
        }
    }
}
