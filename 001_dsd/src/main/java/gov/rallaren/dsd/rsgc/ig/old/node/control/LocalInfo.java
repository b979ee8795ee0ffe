package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: <code>LocalInfo</code> maintains the local
 * acknowledgement information for the control layer.</p>
 * 
 */
public final class LocalInfo {

    private final Map pg_; 
    private long nodeAck_;
    private boolean fresh_;
    private long sysAck_ = 0L;

    LocalInfo() {
        pg_ = new HashMap();
        // A -1 means this node has no groups and so no ack. fresh_ makes getAck return it as is.
        nodeAck_ = -1L;
        fresh_ = true;
    }

    /**
     * Adds a process group to the information layer.
     */
    long addGroup(PGID pg) {
        synchronized(pg_) {
            // if pg_ was empty, set nodeAck to be the system ack
            // this way, we can set the local ack later
            if (pg_.isEmpty()) {
                // The first group starts from the current system ack, so its initial ack is not 0
                // or -1.
                nodeAck_ = sysAck_;
            }
            if (!pg_.containsKey(pg)) {
                // A one-element array lets setAck update the value in place without re-putting it.
                long val[] = new long[1];
                val[0] = getAck();
                pg_.put(pg, val);
                return val[0];
            }
        }
        // A duplicate add returns -1 and leaves the existing ack unchanged.
        return -1L;
    }

    /**
     * Removes a process group from the information layer.
     */
    void removeGroup(PGID pg) {
        synchronized(pg_) {
            // Removing a group may raise the minimum, so the cache is invalidated. It becomes
            // fresh again only when empty, with -1.
            fresh_ = false;
            pg_.remove(pg);
            if (pg_.isEmpty()) {
                nodeAck_ = -1L;
                fresh_ = true;
            }
        }
    }

    /**
     * Gets the global node acknowledgement from this node.
     */
    long getAck() {
        synchronized(pg_) {
            // fresh_ means nodeAck_ already holds the minimum over all groups, so the scan is
            // skipped.
            if (fresh_) {
                return nodeAck_;
            }
            long ret = Long.MAX_VALUE;
            Iterator it = pg_.values().iterator();
            while (it.hasNext()) {
                long[] buf = (long[])it.next();
                if (buf[0] < ret) {
                    ret = buf[0];
                }
            }
            if (ret == Long.MAX_VALUE) {
                ret = 0L;
            }
            nodeAck_ = ret;
            fresh_ = true;
            return ret;
        }
    }

    /**
     * Sets the local acknowledgement.
     */
    void setAck(PGID pg, long ack) {
        synchronized(pg_) {
            if (pg_.containsKey(pg)) {
                fresh_ = false;
                ((long[])pg_.get(pg))[0] = ack;
            }
        }
    }

    /**
     * This gets the system ack.
     */
    long getSysAck() {
        return sysAck_;
    }

    /**
     * Sets the system ack.
     */
    void setSysAck(long ack) {
        sysAck_ = ack;
        LamportTime.updateTime(sysAck_);
    }

    public String toString() {
        return new String("Local ack  = " + nodeAck_ + 
                          " ( " + fresh_ + " )\n" +
                          "System ack = " + sysAck_);
    }

}
