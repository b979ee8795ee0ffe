/*
 * Routes one process's group traffic to per-group PGRM objects kept in a map keyed by PGID, and
 * periodically trims their message buffers. addGroup and removeGroup change the map under its
 * lock. send, rcv and reqRTR look up the group named by the message or argument and forward the
 * call to it. A timer task reads the acknowledged value from Control every second and discards
 * buffered messages ordered before it.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;
import gov.rallaren.dsd.rsgc.ig.old.util.SendListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IGRM implements SendListener, RcvListener 
{
    private static final long   DEF_GC = 1000;
    private ProcID      me_;
    private Control     control_;
    private Map         groups_;
    private Timer       timer_;
    /**
     * Running total of buffered messages dropped by MsgBufTask; the inner task increments this
     * outer field directly.
     */
    int numCleared = 0;

    public IGRM()
    {
	groups_ = new HashMap();
    }

    public IGRM(ProcID me, Control con, Timer timer)
    {
	this();
	me_ = me;
	control_ = con;
	timer_ = timer;

	// The task first runs after one DEF_GC interval and then repeats every DEF_GC milliseconds on
	// the shared timer; the no-argument constructor schedules nothing.
	TimerTask mbt = new MsgBufTask(this, control_); 
	timer_.schedule(mbt, DEF_GC, DEF_GC);
    }

    public PGRM addGroup(PGID pg, SendListener sl, RcvListener rl)
    {
	PGRM pgrm = new PGRM(me_, pg, sl, rl, control_, timer_);
	synchronized(groups_) {
	    groups_.put(pg, pgrm);
	}
	return pgrm;
    }

    public void removeGroup(PGID pg) 
    {
	PGRM pgrm = null;
	synchronized(groups_) {
	    pgrm = (PGRM)groups_.remove(pg);
	}
	if(pgrm != null) {
	    pgrm.exit();
	}
    }

    public int send(Object o)
    {
	// The group must have been added first; for an unknown PGID get returns null and the
	// forwarding call throws.
	SendListener sl = (SendListener)groups_.get(((DataMsg)o).getPG());
	return sl.send(o);
    }

    public int rcv(Object o)
    {
	RcvListener rl = (RcvListener)groups_.get(((DataMsg)o).getPG());
	return rl.rcv(o);
    }

    public void reqRTR(PGID pg, ProcID sender, int lowSeq, int highSeq)
    {
	PGRM rm = (PGRM)groups_.get(pg);
	rm.reqRTR(sender, lowSeq, highSeq);
    }

    Map getGroups()
    {
	synchronized(groups_) {
	    // Returns a copy so the timer task can iterate it without holding the map lock while
	    // addGroup or removeGroup run.
	    return new HashMap(groups_);
	}
    }

    public class MsgBufTask extends TimerTask 
    {
	private Control control_;
	private IGRM rm_;
	private long lastAck_;
	private long tmpAck_;

	public MsgBufTask(IGRM rm, Control con) {
	    rm_ = rm;
	    control_ = con;
	    lastAck_ = 0;
	    tmpAck_ = 0;
	}

	public void run() {
	    try {
		tmpAck_ = control_.getAck();
		// The pass runs only when the ack grew since the last pass; an equal value means nothing
		// new can be dropped.
		if(tmpAck_ > lastAck_) {
		    Map groups = rm_.getGroups();
		    PGRM pgrm = null;
		    BDMKey key = BDMKey.createFake(tmpAck_);
		    Iterator it = groups.values().iterator();
		    while(it.hasNext()) {
			pgrm = (PGRM)it.next();
			synchronized(pgrm) {
			    // drop buffered messages older than the acknowledged time
			    Map msgBuf = pgrm.getMsgBuf();
			    // headMap yields only the keys strictly below the fake key built from the ack, and
			    // each one is removed through the plain buffer map; holding the pgrm lock keeps
			    // this apart from other code synchronizing on the same PGRM.
			    Iterator it2 = pgrm.getSortedMsgBuf().headMap(key).
				keySet().iterator();
			    while(it2.hasNext()) {
				msgBuf.remove(it2.next());
				numCleared++;
			    }
			}
		    }
		    lastAck_ = tmpAck_;
		}
	    } catch (Exception ex) {}
	}
    }
}
