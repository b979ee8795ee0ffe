package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.InterGroup;
import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SGather
    implements Gather
{
    private final static long DEF_CHECK_TIME = 50;
    private SendModule send_;
    private SourceOrderingModule som_;
    private NetworkDetector nd_;
    private Commit commit_;
    private boolean halt_;
    private ProcID me_;
    private Set curMemb_;
    private Set join_;
    private Set fail_;
    private Map jLast_;
    private Map fLast_;
    private Map fCut_;
    private Timer timer_;
    private JoinMsg msg_;
    private ProcID sender_;
    private Object lock_;
    private Object sLock_;
    private int numActive_;
    private String pg_;

    public
        SGather(ProcID me, Timer timer, Object lock, Object sLock, String pg)
    {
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
        fCut_.put(me_, new HashMap());
        pg_ = pg;
    }

    public void
        setSendModule(SendModule sm)
    {
        send_ = sm;
    }

    public void
        setSourceOrderingModule(SourceOrderingModule som)
    {
        som_ = som;
    }

    public void
        setNetworkDetector(NetworkDetector nd)
    {
        nd_ = nd;
    }

    public void
        setCommitModule(Commit commit)
    {
        commit_ = commit;
    }

    public void
        bootstrap()
    {
        synchronized(lock_) {
            //1. Init sets and lists
            join_.add(me_);
            //2. send new set
            sendJoin();
        }
    }
    
    public int
        rcv(Object o)
    {
        synchronized(lock_) {
            msg_ = (JoinMsg)o;
            sender_ = msg_.getSender();
            //1a. If the sender has been marked as failed, discard
            if(fail_.contains(msg_.getSender())) {
                // Messages from procs already marked failed are dropped without changing local
                // state.
                return(0);
            }
            else if(msg_.getFailSet().contains(me_)) {
                //1b. If I have been marked as failed, set to fail
                //sender, and send to all
                fail_.add(sender_);
                // The sender marked this node failed, so it is failed locally too; delivery from
                // it is halted at the current point, then resumed up to that same cut.
                int tmpCut = setMyCut(sender_);
                som_.resumeDelivery(sender_, tmpCut);
                sendJoin();
            }
            else {
                //1c. If the join/fail lists have changed
                if(incorpJoin(msg_.getProcSet(), msg_.getFailSet(),
                              msg_.getFailCut(),
                              sender_)) {
                    //Incorporate into local lists and send
                    sendJoin();
                }
            }
            return(0);
        }
    }

    private int
        setMyCut(ProcID p)
    {
        //set local cut for this member
        Map m = (Map)fCut_.get(me_);
        //halt delivery and get the value
        int tmpCut = som_.haltDelivery(p);
        // Cuts are one-element arrays shared with outgoing fail-cut maps, so updating in place
        // also changes what later sends carry.
        if(m.containsKey(p)) ((int[])m.get(p))[0] = tmpCut;
        else {
            int[] cut = new int[1];
            cut[0] = tmpCut;
            m.put(p, cut);
        }
        return(tmpCut);
    }
    
    private void
        sendJoin()
    {
        //check if I already sent, if so, it means this is the check-and-send or
        //a retransmission so do not re-initialize
        if(!halt_) initializeRound();
        JoinMsg msg = new JoinMsg();
        msg.setProcSet(join_);
        msg.setFailSet(fail_);
        Iterator it = fail_.iterator();
        //initialize cuts for local failed procs and resume delivery
        while(it.hasNext()) {
            ProcID q = (ProcID)it.next();
            //propose this as the cut of this member
            setMyCut(q);
            //and set delivery to the max of proposed cuts for this proc
            som_.resumeDelivery(q, getMaxCut(q,
                                             Helper.
                                             setMinus(curMemb_, fail_)));
        }
        // The local fail-cut map goes out by reference, not as a copy.
        msg.setFailCut((Map)fCut_.get(me_));
        //TODO:If message is too big, split it
        send_.sendMemb(msg);
    }

    private boolean
        incorpJoin(Set pSet, Set fSet, Map fCut, ProcID p)
    {
        boolean retVal = false;
        boolean tmp = false;
        //Pending new processes to test for connectivity
        if(!join_.containsAll(pSet)) {
            Iterator it = Helper.setMinus(pSet, join_).iterator();
            while(it.hasNext()) {
                nd_.addPending((ProcID)it.next());
            }
            retVal = true;
        }
        //if new failed procs
        if(!fail_.containsAll(fSet)) {
            retVal = true;
        }
        //Incorporate received lists into local state
        //and last membership state
        join_.addAll(pSet);
        jLast_.put(p, pSet);
        fail_.addAll(fSet);
        fLast_.put(p, fSet);
        //Build fCut_
        if(!p.equals(me_)) fCut_.put(p, fCut);
        //Get best possible cuts
        Iterator it = fail_.iterator();
        while(it.hasNext()) {
            ProcID q = (ProcID)it.next();
            //set delivery to the max of proposed cuts for this proc
            int tmpCut = getMaxCut(q, Helper.setMinus(curMemb_, fail_));
            som_.resumeDelivery(q, tmpCut);
        }
        return(retVal);
    }

    private int
        getMaxCut(ProcID p, Set s)
    {
        // 0 when no survivor has proposed a cut for p; for example, proposals of 3 and 5 give 5.
        int max = 0;
        //TODO:possible optimization
        Iterator it = s.iterator();
        while(it.hasNext()) {
            Object o = it.next();
            if(fCut_.containsKey(o)) {
                Map m = (Map)fCut_.get(o);
                if(m.containsKey(p)) {
                    int tmp = ((int[])m.get(p))[0]; 
                    if(tmp > max) max = tmp;
                }
            }
        }
        return(max);
    }
    
    public boolean
        checkAndPropose()
    {
        synchronized(lock_) {
            //3. check join_-fail_ has everyone's fail bit/fail cut and no pend
            Set s = Helper.setMinus(join_, fail_);
            Iterator it = s.iterator();
            while(it.hasNext()) {
                Object p = it.next();
                //if I don't have its join_
                if(!join_.equals(jLast_.get(p))) return(false);
                //if I don't have its fail_
                if(!fail_.equals(fLast_.get(p))) return(false);
                //TODO:if I don't have its fail_cut?:wait or propose
            }
            //copy arg to make sure we do not send local refs
            //4. propose and return
            //Create cut to be used
            Map tmp = new HashMap();
            int i = 0;
            int[][] car = new int[fail_.size()][1];
            Set s2 = Helper.setMinus(curMemb_, fail_);
            Iterator it1 = fail_.iterator();
            while(it1.hasNext()) {
                Object p = it1.next();
                //get last cut of p
                int cut = getMaxCut((ProcID)p, s2);
                synchronized(sLock_) {
                    // Proposing waits until every message up to the agreed cut of each failed proc
                    // has been delivered.
                    if(!som_.haveDelivered((ProcID)p, cut)) {
                        return(false);
                    }
                }
                //prepare cut
                car[i][0] = cut;
                tmp.put(p, car[i]);
                i++;
            }
            //Propose
            commit_.propose(new HashSet(join_), new HashSet(fail_), tmp);
            jLast_.clear();
            fLast_.clear();
            // Per-round state is reset and halt_ cleared, so the next sendJoin opens a new round.
            fCut_.clear();
            fCut_.put(me_, new HashMap());
            halt_ = false;
            return(true);
        }
    }

    private void
        initializeRound()
    {
        //block send traffic
        send_.haltDataSend();
        //initialize cuts for local failed procs and resume delivery
        Iterator it = fail_.iterator();
        while(it.hasNext()) {
            ProcID pid = (ProcID)it.next();
            //propose this as the cut of this member
            int tmpCut = setMyCut(pid);
            //and resume delivery up to that cut
            som_.resumeDelivery(pid, tmpCut);
        }
        //starting a round
        SGatherTask gdc = new SGatherTask(this, this);
        // Checks repeat every 50 ms until checkAndPropose succeeds, and the task then cancels
        // itself.
        timer_.schedule(gdc, DEF_CHECK_TIME, DEF_CHECK_TIME);
        //set halt_
        halt_ = true;
        InterGroup.writeNetLog("START_MEMB",
                               "NUM=" + numActive_++ +
                               " PGv1=" + pg_);
    }
    
    public void
        setMemb(Set s)
    {
        synchronized(lock_) {
            // A membership can only be installed while no gather round is open; otherwise the
            // process exits.
            if(!halt_) {
                join_.clear();
                join_.addAll(s);
                fail_.clear();
                //Save for later sanity checks
                curMemb_.clear();
                curMemb_.addAll(s);
            }
            else {
                Helper.exit(this,
                            "Got a set membership event while trying to propos"+
                            "e a membership");
            }
        }
    }

    public void
        foreign(ProcID p)
    {
        synchronized(lock_) {
            if(!join_.contains(p)) {
                join_.add(p);
                sendJoin();
            }
        }
    }

    public void
        fault(ProcID p)
    {
        synchronized(lock_) {
            if(!fail_.contains(p)) {
                // When this node itself is reported faulty, it marks every other member failed
                // instead of itself.
                if(me_.equals(p)) {
                    //I am dying so fail others, first, send msg
                    ProcID pid = null;
                    Iterator it = join_.iterator();
                    while(it.hasNext()) {
                        pid = (ProcID)it.next();
                        if(!pid.equals(me_)) {
                            fail_.add(pid);
                            synchronized(sLock_) {
                                //propose this as the cut of this member
                                int tmpCut = setMyCut(pid);
                                //and resume delivery up to that cut
                                som_.resumeDelivery(pid, tmpCut);
                            }
                        }
                    }
                    synchronized(sLock_) {
                        sendJoin();
                    }
                }
                else {
                    fail_.add(p);
                    synchronized(sLock_) {
                        //propose this as the cut of this member
                        int tmpCut = setMyCut(p);
                        //and resume delivery up to that cut
                        som_.resumeDelivery(p, tmpCut);
                    }
                    synchronized(sLock_) {
                        sendJoin();
                    }
                }
            }
        }
    }

    void
        exit()
    {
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

    public static class
        SGatherTask
        extends TimerTask
    {
        private SGather gather_;
        private final SGather owner;
        
        public
            SGatherTask(SGather owner, SGather gather)
        {
            this.owner = owner;
            gather_ = gather;
        }
        
        public void
            run()
        {
            try {
                // One task is scheduled per round, and it ends after the first successful
                // proposal.
                if(gather_.checkAndPropose()) cancel();
            }
            catch(Exception ex) {
                //SHOULD NEVER HAPPEN
                Helper.debug(this, "what happened - " + ex);
                ex.printStackTrace();
                gather_ = null;
                //TODO:deregister activeGather
                cancel();
            }
        }
    }
}
