/*
 * Declares the accessors a control message offers: a global ack, time pairs keyed by process ID,
 * and a local receive time that is not written to the payload.
 */
package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.GenericMsg;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.Map;

/**
 * <p>Description: <code>ControlMsg</code> provides a generic interface
 * for the control messages.</p>
 * 
 */
public interface ControlMsg extends GenericMsg {

    public long getAck();

    public void setAck(long ack);

    public TimePair getTimePair(ProcID proc);

    public void setTimePair(ProcID proc, TimePair tp);

    /**
     * In this document, implementations return a copy, so editing the returned map leaves the
     * message unchanged.
     */
    public Map getAllTimePairs();

    public void setAllTimePairs(Map pairs);

    public long getRcvTime();

    public void setRcvTime(long time);

}
