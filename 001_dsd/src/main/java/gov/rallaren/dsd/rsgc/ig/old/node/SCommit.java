package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.util.Exitable;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Manages proposed and committed group memberships
 */
public class SCommit implements Commit {
    private static final Log log = LogFactory.getLog(SCommit.class);
    
    private SendModule send_;
    private SourceOrderingModule som_;
    private GroupOrderingModule gom_;
    private NetworkDetector nd_;
    private Gather gather_;
    
    /**
     Holds some extra copies of proposed membership messages in case
     we end up having to abandon some of them.
     */
    private LinkedList pend_;
    
    /**
     Queue commit messages which arrive out of order
     */
    private LinkedList q_;
    
    /**
     The current commit message
     */
    private CommitMsg msg_;
    /**
     The proposed memb. corresponding to <code>msg</code>.
     */
    private PropMemb pm_;
    
    private Object lock_;
    
    /**
     * Counters only number the PROP_MEMB and END_MEMB entries in the network log; numCompleted_
     * rises once per abandoned proposal and once per accepted one.
     */
    private int numProposed_;
    private int numCompleted_;
    
    private final String pg_;
    
    public SCommit(Object lock, String pg) {
        lock_ = lock;
        pend_ = new LinkedList();
	q_ = new LinkedList();
        pg_ = pg;
    }
    
    /**
     Sets the send module associated with this commit module
     */
    public void setSendModule(SendModule sm) {
        send_ = sm;
    }
    
    /**
     Sets the source ordering module associated with this commit module
     */
    public void setSourceOrderingModule(SourceOrderingModule som) {
        som_ = som;
    }
    
    /**
     Sets the group ordering module associated with this commit module
     */
    public void setGroupOrderingModule(GroupOrderingModule gom) {
        gom_ = gom;
    }
    
    /**
     Sets the network detector associated with this commit module
     */
    public void setNetworkDetector(NetworkDetector nd) {
        nd_ = nd;
    }
    
    /**
     Sets the gather module associated with this commit module
     */
    public void setGatherModule(Gather gather) {
        gather_ = gather;
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Commit#rcv(java.lang.Object)
     */
    public int rcv(Object o) {
        synchronized(lock_) {
	    
	    // Group ordering is halted on every commit message, even one that is only queued and
	    // matches nothing yet.
	    gom_.halt(); //stop doing expensive stuff
	    
            msg_ = (CommitMsg) o;
            
            if(log.isDebugEnabled()) {
                log.debug("(rcv) processing commit msg -- sender = "+msg_.getSender()+" -- procSet = "+msg_.getProcSet()+" -- failSet = "+msg_.getFailSet());
            }
            
            //does the commit message correspond to some proposed memb.?
            int index = 0;
            
            // Finds the earliest ACTIVE proposal whose proc and fail sets both equal the
            // message's, and records the sender's expected cut as its sequence number plus one.
            ListIterator li = pend_.listIterator();
            while(li.hasNext()) {
                pm_ = (PropMemb) li.next();
                if(pm_.getState() == PropMemb.ACTIVE &&
                msg_.getProcSet().equals(pm_.getProcSet()) &&
                msg_.getFailSet().equals(pm_.getFailSet())) {
                    pm_.setExpCut(msg_.getSender(), msg_.getSeq() + 1);
                    // index is the matching proposal's position plus one, so 0 means no match. A
                    // match at the head of the list gives 1, which leaves no earlier proposals to
                    // abandon.
                    index = li.nextIndex();
                    break;
                }
            }
            
            // A commit with no matching proposal is kept in q_ so that propose() can apply it
            // later. This also happens when every matching proposal has already been accepted or
            // abandoned.
            if(index == 0) {
                log.debug("(rcv) commit message does not correspond to any proposed memberships -- queueing for later");
		q_.addLast(o);
                return -1;
            } else {
                
                //yes, it does -- but do we have all the expected cuts?
                Iterator it = Helper.setMinus(pm_.getProcSet(), pm_.getFailSet()).iterator();
                while(it.hasNext()) {
                    // A cut of 0 means no commit has been received yet from that process. Received
                    // cuts are always seq + 1, so they are at least 1 whenever seq is not
                    // negative.
                    if(pm_.getExpCut((ProcID) it.next()) != 0) continue;
                    
                    if(log.isDebugEnabled()) {
                        log.debug("(rcv) don't have all expected cuts for proposed membership = "+pm_);
                    }
                    //don't have all the expected cuts
                    return -1;
                }
                
                //accept the membership
                PropMemb accepted = pm_;
                
                //abandon previous proposed memberships
                if(index > 1) {
                    // subList(0, index-1) covers only the proposals queued before the accepted
                    // one. Later proposals stay ACTIVE.
                    ListIterator li1 = pend_.subList(0,index-1).listIterator();
                    while(li1.hasNext()) {
                        pm_ = (PropMemb)li1.next();
                        if(pm_.getState() == PropMemb.ACTIVE) {
                            if(log.isDebugEnabled()) {
                                log.debug("(rcv) abandoning proposed membership = "+pm_);
				}
                            pm_.setState(PropMemb.ABANDONED);
			    // The result is discarded here; the call is kept for any effect it has on the send
			    // module for each abandoned proposal.
			    send_.canResumeDataSend();
                            InterGroup.writeNetLog("END_MEMB","NUM="+(numCompleted_++)+" PGv1="+pg_);
                        }
                    }
                }
                
                if(log.isDebugEnabled()) {
                    log.debug("(rcv) accepting proposed membership = "+accepted);
                }
                
                accepted.setState(PropMemb.ACCEPTED);

		//only install the new membership everywhere once
		//data sending can be resumed
		if(send_.canResumeDataSend()) {
		    send_.resumeDataSend();
		    gom_.setMemb(accepted.getProcSet(), accepted.getFailSet(), accepted.getExpCut(), accepted.getFailCut(), true);
		    Set s = Helper.setMinus(accepted.getProcSet(), accepted.getFailSet());
		    gather_.setMemb(s);
		    som_.setMemb(s);
		    nd_.setMemb(s);

		    //we got all the data msgs, we can now be sure
		    //that we can set the new membership and clear
		    //the queues
		    pend_.clear();
		    q_.clear();
		} else {
		    gom_.setMemb(accepted.getProcSet(), accepted.getFailSet(), accepted.getExpCut(), accepted.getFailCut(), false);
		}
		
                InterGroup.writeNetLog("END_MEMB","NUM="+(numCompleted_++)+" PGv1="+pg_);

                return 0;
            }
        }
    }
    
    /**
     @see gov.rallaren.dsd.rsgc.ig.old.node.Commit#propose(Set,Set,Map)
     */
    public void propose(Set join, Set fail, Map fCut) {
        synchronized(lock_) {
            // The new proposal starts ACTIVE with every expected cut at 0, so rcv cannot accept it
            // until every non-failed member has sent a matching commit.
            PropMemb pm = new PropMemb(join, fail, fCut);
            
            if(log.isDebugEnabled()) {
                log.debug("(propose) from SGather -- adding proposed membership = "+pm);
            }
            
            pend_.addLast(pm);

	    //see if we received any commit messages before the proposal
	    //from SGather.
	    ListIterator li = q_.listIterator();
	    // Queued commits that match this proposal's sets are applied and then removed, so each one
	    // is consumed at most once. Non-matching ones stay queued.
	    while(li.hasNext()) {
		msg_ = (CommitMsg) li.next();
		if(msg_.getProcSet().equals(pm.getProcSet()) &&
		      msg_.getFailSet().equals(pm.getFailSet())) {
		    pm.setExpCut(msg_.getSender(), msg_.getSeq() + 1);
		    li.remove();
		}
	    }
           
            InterGroup.writeNetLog("PROP_MEMB","NUM="+(numProposed_++)+" PGv1="+pg_);
	    
            //send out commit message
            sendCommit(join, fail);
        }
    }
    
    private void sendCommit(Set join, Set fail) {
        if(log.isDebugEnabled()) {
            log.debug("(sendCommit) join = "+join+" -- fail = "+fail);
        }
        
        CommitMsg msg = new CommitMsg();
        msg.setProcSet(join);
        msg.setFailSet(fail);
        send_.sendMemb(msg);
    }
    
    /**
     * Tears down the module. Each pending proposal's exit() clears the sets and maps it holds, and
     * those are the same objects that were handed to propose(). Nothing may call in after this,
     * since the lock and collaborators become null.
     */
    void exit() {
        send_ = null;
        som_ = null;
        gom_ = null;
        nd_ = null;
        gather_ = null;
        
        if(pend_ != null) {
            Iterator it = pend_.iterator();
            while(it.hasNext()) {
                ((Exitable) it.next()).exit();
            }
            pend_.clear();
            pend_ = null;
        }
        if(q_ != null) {
            q_.clear();
            q_ = null;
        }
        
        msg_ = null;
        pm_ = null;
        lock_ = null;
    }
    
    /**
     Inner class for storing the attributes of a proposed membership.
     */
    class PropMemb implements Exitable {
        public static final int ACTIVE = 0;
        public static final int ACCEPTED = 1;
        public static final int ABANDONED = 2;
        
        /**
         The current state of this memb. -- ACTIVE, ACCEPTED, ABANDONED
         */
        private int state_;
        
        private Set join_;
        private Set fail_;
        private Map fCut_;
        private Map eCut_;
        
        public PropMemb(Set join, Set fail, Map fCut) {
            join_ = join;
            fail_ = fail;
            fCut_ = fCut;
            
            state_ = ACTIVE;
            
            //set up expected cuts
            eCut_ = new HashMap();
            Set prop = Helper.setMinus(join_, fail_);
            // Each live member gets its own int[1] starting at 0, so setExpCut can change the
            // value in place without touching the map.
            int[][] vals = new int[prop.size()][1];
            int i = 0;
            Iterator it = prop.iterator();
            while(it.hasNext()) {
                eCut_.put(it.next(), vals[i]);
                ++i;
            }
        }
        
        public void exit() {
            if(join_ != null) {
                join_.clear();
                join_ = null;
            }
            if(fail_ != null) {
                fail_.clear();
                fail_ = null;
            }
            if(fCut_ != null) {
                fCut_.clear();
                fCut_ = null;
            }
            if(eCut_ != null) {
                eCut_.clear();
                eCut_ = null;
            }
        }
        
        public int getState() {
            return state_;
        }
        
        void setState(int state) {
            state_ = state;
        }
        
        public Set getProcSet() {
            return join_;
        }
        
        public Set getFailSet() {
            return fail_;
        }
        
        public Map getFailCut() {
            return fCut_;
        }
        
        public Map getExpCut() {
            return eCut_;
        }
        
        public int getExpCut(ProcID p) {
            // Throws NullPointerException for a process that is not in join minus fail, because
            // such a process has no entry.
            return ((int[]) eCut_.get(p))[0];
        }
        
        void setExpCut(ProcID p, int cut) {
            ((int[]) eCut_.get(p))[0] = cut;
        }
        
        public String toString() {
            return "Proc set = "+join_+" -- Fail set = "+fail_;
        }
    }
}
