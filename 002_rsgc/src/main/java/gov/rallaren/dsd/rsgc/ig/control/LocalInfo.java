package gov.rallaren.dsd.rsgc.ig.control;

import gov.rallaren.dsd.rsgc.ig.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.util.PGID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The class that holds the local ack information.  This class also
 * maintains a system ack.  All access to the local acks is synchronized
 * on pg_.
 *
 * There are two functions for the user of this class to use, addGroup(PGID)
 * and removeGroup(PGID) which are the local functions used to update
 * the ack entry when a ProcessGroup is added and removed to/from the local
 * robot / Control.
 *
 */
public class LocalInfo {

	// Keeps track of the local ack for the local process
	private Map pg_ = new HashMap();

	//The local system ack
	private long nodeAck_;
	/**
	 * True while nodeAck_ matches the current minimum of the group acks, so getAck can return it
	 * without a scan.
	 */
	private boolean fresh_;
	private long sysAck_ = 0;

	LocalInfo() {
		nodeAck_ = -1;
		fresh_ = true;
	}

	/**
	 * This is called whenever there is a new ProcessGroup that is formed
	 * and thus needs to be added to the ack'ing.  A
	 * -1 will be returned if this ProcessGroup already exists.  Otherwise
	 * the ack that was set for this new ProcessGroup will be returned.
	 */
	long addGroup(PGID pg) {
		// The first group added after the map was empty takes the current system ack as its
		// starting ack.
		synchronized(pg_) {
			if (pg_.isEmpty())
			{
				nodeAck_ = sysAck_;
			}

			// A duplicate add leaves the existing ack as it is and returns -1.
			if (pg_.containsKey(pg) == false) {
				long[] val = new long[1];
				// getAck takes the lock on pg_ again from the same thread, which Java monitors
				// allow.
				val[0] = getAck();
				pg_.put(pg, val);
				return val[0];
			}
		}
		return -1;
	}

	/**
	 * This is called whenever a ProcessGroup has been left by the local system.
	 * Once the processgroup has been left it doesn't matter if the data in
	 * this group has been committed.
	 */
	void removeGroup(PGID pg) {
		synchronized(pg_) {
			// Marks the cache stale before removal so the next getAck recomputes the minimum over
			// the remaining groups.
			fresh_ = false;
			long[] val = (long[]) pg_.remove(pg);
			val = null;
			// With no groups left the ack goes back to -1, the same state the constructor sets.
			if (pg_.isEmpty()) {
				nodeAck_ = -1;
				fresh_ = true;
			}
		}
	}

	/**
	 * Returns the current ack for the LOCAL robot.  This ack can be calculated
	 * as the min across all the ProcessGroups that the robot is currently
	 * participating in.
	 */
	long getAck() {
		synchronized(pg_) {
			if (fresh_)
			{
				return nodeAck_;
			}
			else
			{
				// The minimum over all group acks, for example groups at 7, 3 and 9 give 3; an
				// empty map gives 0 rather than Long.MAX_VALUE.
				long ret = Long.MAX_VALUE;
				for (Iterator it = pg_.values().iterator(); it.hasNext(); ) {
					long[] buf = (long[]) it.next();
					if (buf[0] < ret) {
						ret = buf[0];
					}
				}
				if (ret == Long.MAX_VALUE)
				{
					ret = 0;
				}
				nodeAck_ = ret;
				fresh_ = true;
				return ret;
			}
		}
	}

	/**
	 * This function is called when the ack for a particular ProcessGroup
	 * needs to be updated.
	 */
	void setAck(PGID pg, long ack) {
		synchronized(pg_) {
			// Acks for groups that were never added are ignored.
			if (pg_.containsKey(pg)) {
				//There is going to be a change in the local ack value
				fresh_ = false;
				long[] val = (long[]) pg_.get(pg);
				val[0] = ack;
			}
		}
	}
	
	/**
	 * Returns the system's current ack.
	 */
	long getSysAck() {
		// sysAck_ is read and written outside the pg_ lock.
		return sysAck_;
	}
	/**
	 * This is how you set the system's ack.
	 */
	void setSysAck(long ack) {
		sysAck_ = ack;
		// Moves the Lamport clock forward to at least this ack.
		LamportTime.updateTime(sysAck_);
	}

	public String toString() {
		return new String("Local ack  = "+nodeAck_+" ( "+fresh_+" )\n"+
						  "System ack = "+sysAck_);
	}
}
