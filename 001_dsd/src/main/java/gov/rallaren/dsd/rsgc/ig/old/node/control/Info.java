package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Description: <code>Info</code> maintains the global
 * information collected by the control layer.</p>
 * 
 */
public final class Info {

    // Constants
    private static final long GC_TIME = 5000L;
    /**
     * An entry not updated within STALE ms is dropped on the next GC pass, which runs every
     * GC_TIME ms.
     */
    private static final long STALE = 5000L;

    // Attributes
    // For local info
    private LocalInfo li_;
    private ProcID me_;
    // For global info
    private final Map coord_;
    private long sysAck_ = 0L;
    private boolean ackStale_ = false;

    /**
     * Creates the information store and schedules the periodic
     * removal of stale process information.
     */
    Info() {
        coord_ = new HashMap();
        GCTask gc = new GCTask(this);
        Timer timer = InterGroup.getTimer();
        // The timer thread calls removeOldInfo concurrently with message handling, so coord_ is
        // guarded by its own lock.
        timer.schedule(gc, GC_TIME, GC_TIME);
    }

    /**
     * This is for global prcess information.
     */
    Info(ProcID me, LocalInfo li) {
        this();
        me_ = me;
        li_ = li;
    }

    /**
     * Updates the generic process information based on 
     * a received message.
     */
    void updateMsg(ControlMsg msg) {
        switch (msg.getType()) {
        case MsgType.GLOBAL_CONTROL:
            _updateGlobalMsg(msg);
            break;
        default:
            break;
        }
    }

    /**
     * Updates the global information with a global control message.
     */
    private void _updateGlobalMsg(ControlMsg msg) {
        ProcID sender = msg.getSender();
        ProcInfo info = null;
        synchronized(coord_) {
            info = (ProcInfo)coord_.get(sender);
            if (info == null) {
                info = new ProcInfo();
                coord_.put(sender, info);
                // A new sender may change the minimum, so the system ack is recomputed.
                ackStale_ = true;
            }
            info.updateTime();
        }
        TimePair tp = msg.getTimePair(me_);
        // The pair echoed for us is (our send time, their receive time). Distance is half the
        // round trip minus the peer's hold time. For example, if we send at 100, they receive at
        // 105, they send at 110 and we receive at 117, the distance is (117-100-110+105)/2 = 6.
        if ((tp != null) && tp.isValid()) {
            info.setDistance((msg.getRcvTime()-tp.getFirstTime() -
                              msg.getTimestamp()+tp.getSecondTime())/2L);
        }
        info.getTimePair().update(msg.getTimestamp(), msg.getRcvTime());
        long oldAck = info.getAck();
        long newAck = msg.getAck();
        // check to see if we need an update
        if (!ackStale_ && 
          !((oldAck != -1L) && (newAck == -1L)) &&
          !((oldAck == -1L) && (newAck != -1L)) &&
            (oldAck != sysAck_ || oldAck == newAck)	
            ) {
            info.setAck(newAck);
            return;
        }
        info.setAck(newAck);
        // update needed, so do it
        synchronized(coord_) {
            ackStale_ = false;
        }
        sysAck_ = calcSysAck();
        // update local info
        li_.setSysAck(sysAck_);
    }

    /**
     * Gets the global acknowledgement.
     */
    private long calcSysAck() {
        long tmp;
        long ret = Long.MAX_VALUE;
        Iterator it;
        synchronized(coord_) {
            it = coord_.values().iterator();
            while (it.hasNext()) {
                tmp = ((ProcInfo)it.next()).getAck();
                // A -1 means no ack, so that sender is ignored. If none remain, the result is 0.
                if ((tmp != -1L) && (tmp < ret)) {
                    ret = tmp;
                }
            }
        }
        if (ret == Long.MAX_VALUE) {
            ret = 0L;
        }
        return ret;
    }

    /**
     * This gets the number of processes in the coordination
     * group.
     */
    int getNumCoord() {
        int size;
        synchronized(coord_) {
            size = coord_.size();
        }
        return size;
    }

    /**
     * Gets the ack for this group.
     */
    long getGroupAck() {
        return li_.getAck();
    }

    /**
     * Gets the map of Lamport times for the coordination
     * group.
     */
    Map getCoordTimePairs() {
        return getTimePairs(coord_);
    }

    /**
     * Gets the map of Lamport times for a group.
     */
    Map getTimePairs(Map map) {
        Map m = new HashMap(map.size());
        synchronized(map) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry mpe = (Map.Entry)it.next();
                m.put(mpe.getKey(), ((ProcInfo)mpe.getValue()).getTimePair());
            }
        }
        return m;
    }

    /**
     * Gets the distance to neighbors. Will return 
     * -1 if no neighbor is found.
     */
    long getDistance(ProcID proc) {
        synchronized(coord_) {
            if (coord_.containsKey(proc)) {
                return ((ProcInfo)coord_.get(proc)).getDistance();
            }
        }
        // The neighbor was not found in the coordination group, 
        // so return -1.
        return -1L;
    }

    /**
     * This removes old process information.
     */
    private void removeOldInfo() {
        long now = System.currentTimeMillis();
        synchronized(coord_) {
            Iterator it = coord_.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry mpe = (Map.Entry)it.next();
                // Our own entry is never expired.
                if (!me_.equals(mpe.getKey())) {
                    if (now >= ((ProcInfo)mpe.getValue()).getLastUpdate()+STALE) {
                        ((ProcInfo)mpe.getValue()).exit();
                        it.remove();
                        // A removed sender may have held the minimum, so the next message forces a
                        // recompute.
                        ackStale_ = true;
                    }
                }
            }
        }
    }

    /**
     * This is a periodic garbage collector for process
     * information.
     */
    public final class GCTask extends TimerTask {
        private final Info info;
        public GCTask(Info info) {
            this.info = info;
        }
        public void run() {
            info.removeOldInfo();
        }
    }

}
