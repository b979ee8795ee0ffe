package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

/**
 * <p>
 * The <code>LeaveSendersEvent</code> is an object that notifies the Inter Group
 * (IG) node state machine that the process leaves the set of senders.
 * <p>
 *  
 */
public class LeaveSendersEvent extends GenericProcessEvent {

    /**
     * Carries only the id of the process that leaves the senders.
     */
    public LeaveSendersEvent(ProcessId pid) {
        super(pid);
    }

    public String toString() {
        return "[LeaveSendersEvent:" + getProcessId() + "]";
    }
}
