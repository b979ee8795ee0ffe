/*
 * Runs the commit step of a membership change: each call to propose keeps a PropMemb in creation
 * order and announces it with a commit message. Incoming commit messages fill in the expected cut
 * of the matching active proposal, or wait in a queue until such a proposal exists. Once every
 * live member (the proc set minus the fail set) has reported, rcv accepts that proposal and
 * abandons any earlier active ones. It then gives the new membership to the ordering module, and
 * also to the gather, source-ordering and network modules and resumes data traffic if the send
 * module has no other halt outstanding. Both rcv and propose hold the lock passed to the
 * constructor, and the setters must be called before either of them.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.InterGroup;
import gov.rallaren.dsd.rsgc.ig.util.Exitable;
import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class SCommit
    implements Commit
{
    private SendModule send_;
    private SourceOrderingModule som_;
    private GroupOrderingModule gom_;
    private NetworkDetector nd_;
    private Gather gather_;
    /**
     * Proposals not yet accepted or cleared, oldest first; rcv relies on this order to find the
     * proposals made before the one it accepts.
     */
    private LinkedList pend_;
    /**
     * Commit messages that arrived before any matching proposal; propose takes out the ones that
     * match its new proposal.
     */
    private LinkedList q_;
    /**
     * Scratch fields reused instead of locals; they hold the current message and proposal during
     * one locked call.
     */
    private CommitMsg msg_;
    private ProcID sender_;
    private PropMemb pm_;
    private Object lock_;
    /**
     * These two counters only feed the numbers written to the network log.
     */
    private int numProposed_;
    private int numCompleted_;
    private String pg_;
    
    public
        SCommit(Object lock, String pg)
    {
        lock_ = lock;
        pend_ = new LinkedList();
        q_ = new LinkedList();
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
        setGroupOrderingModule(GroupOrderingModule gom)
    {
        gom_ = gom;
    }
    public void
        setNetworkDetector(NetworkDetector nd)
    {
        nd_ = nd;
    }
    public void
        setGatherModule(Gather gather)
    {
        gather_ = gather;
    }

    public int
        rcv(Object o)
    {
        synchronized(lock_) {
            // The ordering module is halted first, even when the message ends up only queued.
            gom_.halt();
            msg_ = (CommitMsg)o;
            int index = 0;
            ListIterator li = pend_.listIterator();
            while(li.hasNext()) {
                // The first active proposal with equal proc and fail sets is matched; the fail cut
                // is not compared.
                pm_ = (PropMemb)li.next();
                //looking for an active matching membership proposal
                if(pm_.getState() == PropMemb.ACTIVE &&
                   msg_.getProcSet().equals(pm_.getProcSet()) &&
                   msg_.getFailSet().equals(pm_.getFailSet())) {
                    //putting the message's SEQ in the corresponding entry of
                    //the expected cut
                    pm_.setExpCut(msg_.getSender(), msg_.getSeq()+1);
                    // nextIndex is one past the match, so index is at least 1 here and 0 below
                    // means nothing matched; a match at position 2 gives index 3.
                    index = li.nextIndex();
                    break;
                }
            }
            //if no matching membership proposal queue it
            if(index == 0) {
                q_.addLast(o);
                // -1 means no membership was installed, both here and when the cut is still
                // incomplete below.
                return -1;
            }
            //got here so have a matching membership proposal
            //check if the cut is ready
            Iterator it = Helper.setMinus(pm_.getProcSet(), pm_.getFailSet()).
                iterator();
            // A zero entry means that member's commit has not arrived; entries store seq+1, so a
            // received commit with a non-negative seq never leaves a zero.
            while(it.hasNext()) {
                ProcID q = (ProcID)it.next();
                //if not ready, give up
                if(pm_.getExpCut(q) == 0) return -1;
            }
            //got here so have a cut
            PropMemb accepted = pm_;
            //TODO:cancel all other active proposals previous to me
            if(index > 1) {
                //get previous chunk of list
                ListIterator li1 = (ListIterator)(pend_.subList(0, index-1).
                                                  listIterator());
                //go through it
                while(li1.hasNext()) {
                    //set state to abandoned
                    pm_ = (PropMemb)li1.next();
                    // Each earlier proposal still active is abandoned, decrements the send
                    // module's halt count (the result is ignored) and is logged as a finished
                    // round.
                    if(pm_.getState() == PropMemb.ACTIVE) {
                        pm_.setState(PropMemb.ABANDONED);
                        send_.canResumeDataSend();
                        InterGroup.
                            writeNetLog("END_MEMB",
                                        "NUM=" + numCompleted_++ +
                                        " PGv1=" + pg_ );
                    }
                }
            }
            accepted.setState(PropMemb.ACCEPTED);
            // This decrements the halt count again and is true only at zero; for example, a count
            // of 2 with one proposal abandoned above reaches 0 here, but with no earlier proposal
            // it stays at 1 and data stays blocked.
            if(send_.canResumeDataSend()) {
                //resume regular traffic and set membership in gom
                send_.resumeDataSend();
                // Only the ordering module gets the full proc set, fail set and both cuts; the
                // true flag marks that data sending resumed.
                gom_.setMemb(accepted.getProcSet(),
                             accepted.getFailSet(),
                             accepted.getExpCut(), accepted.getFailCut(),
                             true);
                //let other modules know
                Set s = Helper.setMinus(accepted.getProcSet(),
                                        accepted.getFailSet());
                // The other modules receive just the live set.
                gather_.setMemb(s);
                som_.setMemb(s);
                nd_.setMemb(s);
                //discard any other pending membership proposals
                pend_.clear();
                //discard all other messages from other phases
                q_.clear();
            }
            else {
                //set membership in gom so the cut can be completed
                gom_.setMemb(accepted.getProcSet(),
                             accepted.getFailSet(),
                             accepted.getExpCut(), accepted.getFailCut(),
                             false);
            }
            // Logged whether or not data traffic resumed.
            InterGroup.
                writeNetLog("END_MEMB",
                            "NUM=" + numCompleted_++ +
                            " PGv1=" + pg_);
            // 0 means a proposal was accepted.
            return 0;
        }
    }

    public void
        propose(Set join, Set fail, Map fCut)
    {
        synchronized(lock_) {
            //TODO:check if a local or remote proposal of this membership exists
            PropMemb pm = new PropMemb(join, fail, fCut);
            // Appended at the end, so it ranks after every earlier proposal when rcv abandons
            // predecessors.
            pend_.addLast(pm);
            //check queue for corresponding messages
            ListIterator li = q_.listIterator();
            while(li.hasNext()) {
                msg_ = (CommitMsg)li.next();
                // Matches as rcv does, on equal proc and fail sets; the cut is not checked for
                // completeness here, since only rcv accepts a proposal.
                if(msg_.getProcSet().equals(pm.getProcSet()) &&
                   msg_.getFailSet().equals(pm.getFailSet())) {
                    pm.setExpCut(msg_.getSender(), msg_.getSeq() + 1);
                    //TODO: check for it to be ready
                    li.remove();
                }
            }
            //send proposal
            InterGroup.writeNetLog("PROP_MEMB",
                                   "NUM=" + numProposed_++ +
                                   " PGv1=" + pg_);
            // The commit goes through the membership queue, which the send module drains even
            // while data is blocked.
            sendCommit(join, fail);
        }
    }
    
    private void
        sendCommit(Set join, Set fail)
    {
        // Sender and seq are not set here; the send module stamps them when it sends, and peers
        // read them in rcv.
        CommitMsg msg = new CommitMsg();
        msg.setProcSet(join);
        msg.setFailSet(fail);
        send_.sendMemb(msg);
    }

    void
        exit()
    {
        send_ = null;
        som_ = null;
        gom_ = null;
        nd_ = null;
        gather_ = null;
        if(pend_ != null) {
            // Each proposal's exit clears the sets and map it was built with, which are the
            // objects passed to propose.
            Iterator it = pend_.iterator();
            while(it.hasNext()) {
                ((Exitable)it.next()).exit();
            }
            pend_.clear();
            pend_ = null;
        }
        if(q_ != null) {
            q_.clear();
            q_ = null;
        }
        msg_ = null;
        sender_ = null;
        pm_ = null;
        lock_ = null;
    }

    /**
     * One proposed membership: proc set, fail set, proposed fail cut, and the expected cut filled
     * in from commit messages, with a state that starts ACTIVE and becomes ACCEPTED or ABANDONED.
     */
    class
        PropMemb implements Exitable
    {
        public static final int ACTIVE = 0;
        public static final int ACCEPTED = 1;
        public static final int ABANDONED = 2;
        private int state_;
        private Set join_;
        private Set fail_;
        private Map fCut_;
        private Map eCut_;

        public
            PropMemb(Set join, Set fail, Map fCut)
        {
            join_ = join;
            fail_ = fail;
            fCut_ = fCut;
            state_ = ACTIVE;
            // Each live member gets its own one-element int array starting at 0, so setExpCut
            // writes in place; proc set {a,b,c} with fail set {c} gives entries for a and b only.
            eCut_ = new HashMap();
            Set prop = Helper.setMinus(join_, fail_);
            int[][] vals = new int[prop.size()][1];
            int i = 0;
            Iterator it = prop.iterator();
            while(it.hasNext()) {
                eCut_.put(it.next(), vals[i]);
                i++;
            }
        }

        public void
            exit()
        {
            // Clears the given collections in place rather than copies of them.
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

        public int
            getState()
        {
            return(state_);
        }

        void
            setState(int state)
        {
            state_ = state;
        }
        
        public Set
            getProcSet()
        {
            return(join_);
        }
        
        public Set
            getFailSet()
        {
            return(fail_);
        }

        public Map
            getFailCut()
        {
            return(fCut_);
        }
        
        public Map
            getExpCut()
        {
            return(eCut_);
        }

        public int
            getExpCut(ProcID p)
        {
            // p must be in the live set, since no other key has an array.
            return(((int[])eCut_.get(p))[0]);
        }

        /**
         * Writes into the stored array, so the map returned by getExpCut() sees the new value.
         */
        void
            setExpCut(ProcID p, int cut)
        {
            ((int[])eCut_.get(p))[0] = cut;
        }

        public String
            toString()
        {
            // Lists the proc set, then the fail set, one member per tab-indented line.
            StringBuffer buf = new StringBuffer();
            buf.append("Proc set:\n");
            Iterator it = join_.iterator();
            while(it.hasNext()) {
                buf.append("\t" + it.next() + "\n");
            }
            buf.append("Fail set:\n");
            Iterator it1 = fail_.iterator();
            while(it1.hasNext()) {
                buf.append("\t" + it1.next() + "\n");
            }
            return(buf.toString());
        }
    }
}
