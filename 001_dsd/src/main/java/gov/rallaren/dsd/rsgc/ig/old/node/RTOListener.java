package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConJoin;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConLeave;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConMemb;
import gov.rallaren.dsd.rsgc.ig.old.cnp.MembType;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, for each process-group member, which connection endpoints it has joined, and passes
 * connection membership changes and data to the registered listeners.
 */
public class RTOListener implements RcvListener {
    
    private ProcID me;
    private PGv2 pg;
    private Map rcvListeners;
    private Map memb;
    
    private byte[] rcvBuf;

    public RTOListener(ProcID me, PGv2 pg) {
	this.me = me;
	this.pg = pg;
	rcvListeners = new HashMap();
	memb = new HashMap();
    }

    void exit() {
        me = null;
        pg = null;
        if (rcvListeners != null) {
            rcvListeners.clear();
            rcvListeners = null;
        }
        if (memb != null) {
            memb.clear();
            memb = null;
        }
    }
    
    public int rcv(Object obj){
	rcvBuf = null;
	// A membership view arrives as a Set; everything else is taken to be an AppMsg.
	if (obj.getClass().getName().equals(PGv2.SET)){
	    synchronized (memb) {
		// compute failed processes
		Set failed = Helper.setMinus(memb.keySet(), (Set) obj);
		if (!failed.isEmpty()) {
		    Set left = new HashSet();
		    Iterator it = failed.iterator();
		    ProcID tmppid;
		    while (it.hasNext()) {
			tmppid = (ProcID) it.next();
			// The connections of each failed member are reported to the listeners as a single
			// leave.
			left.addAll((Set) memb.get(tmppid));
			memb.remove(tmppid);
		    }
		    if (!left.isEmpty()) {
			rcvBuf = new ConLeave(left).toByteArray();
		    }
		}
		// compute joined processes
		Set joined = Helper.setMinus((Set) obj, memb.keySet());
		if (!joined.isEmpty()) {
		    Iterator it = joined.iterator();
		    while (it.hasNext()) {
			memb.put(it.next(), new HashSet()); // joiners are not allowed to send on the connection services
			// they must become members before they are allowed 
			// to participate -- can use application specific
			// handshake to determine when this occurs
		    }
		    // send message down the stack
		    if (!((Set) memb.get(me)).isEmpty()) {
			// okay, I can report joiners
			ConJoin msg = new ConJoin((Set) memb.get(me));
			pg.membChange(msg.toByteArray());
		    }
		}
		// allow other processes to send
		pg.tryToSend();
	    }
	} else {
	    // connection messages will come in here
	    rcvBuf = ((AppMsg) obj).getData();
	    // parse to see if connection message (first byte 0)
	    if (rcvBuf != null && rcvBuf.length > 0 && rcvBuf[0] == 0){
		synchronized (memb) {
		    ConMemb cm = new ConMemb(rcvBuf);
		    ProcID sender = ((AppMsg) obj).getSender();
		    Set cons = cm.getMemb();
		    int mtype = cm.getType();
		    Set senderCons = (Set) memb.get(sender);
		    // Messages from senders outside the current view are ignored.
		    if (senderCons != null) {
			if (mtype == MembType.JOIN) {
			    senderCons.addAll(cons);
			} else if (mtype == MembType.LEAVE) {
			    senderCons.removeAll(cons);
			} else {
			    Helper.exit(this, "Received a connection membership message but the type is all wrong");
			}
		    }
		}
	    }
	}

	// Listeners see a ConLeave, any control data, or the app payload; a view with no leavers
	// delivers nothing.
	if (rcvBuf != null){
	    synchronized (rcvListeners) {
	        // A copy: a listener may free itself (PGv2.freeInstance) while its own leave is delivered.
	        Iterator it = new ArrayList(rcvListeners.values()).iterator();
		while (it.hasNext()){
		    RcvListener rl = (RcvListener) it.next();
		    rl.rcv(rcvBuf);
		}
	    }
	}
	return 0;
    }

    public void addListener(ProcessId pid, RcvListener rl) throws Exception {

        if (rcvListeners.containsKey(pid)){
	    throw new Exception(pid + " already has a listener registered for the RTO service");
	}

	rcvListeners.put(pid, rl);
	    

	// notify new process about current connection membership
	Set curMemb = new HashSet();
	synchronized (memb) {
	    Iterator it = memb.values().iterator();
	    while (it.hasNext()){
	        curMemb.addAll((Set) it.next());
	    }
	    if (!curMemb.isEmpty()) {
		rl.rcv(new ConJoin(curMemb).toByteArray());
	    }
	}
	curMemb.clear();

	// announce joining member
	curMemb.add( pid);
	pg.send(new ConJoin(curMemb).toByteArray());
    }

    public void removeListener(ProcessId pid) throws Exception {
	    
	if (!rcvListeners.containsKey( pid)){
	    throw new Exception(pid + " does not have a listener registered for the RTO service");
	}

	Set lmemb = new HashSet();
	lmemb.add( pid);
	// The listener stays registered until freeListener, so it still receives its own leave
	// message.
	pg.send(new ConLeave(lmemb).toByteArray()); // sender will receive this message as well
	    
    }

    public void freeListener(ProcessId pid) {
        rcvListeners.remove(pid);
    }

}
