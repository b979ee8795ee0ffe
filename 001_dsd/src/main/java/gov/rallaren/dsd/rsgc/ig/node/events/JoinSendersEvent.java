package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

/**
 * <p>
 * The <code>JoinSendersEvent</code> is an object that notifies the Inter Group
 * (IG) node state machine that the process joins the set of senders.
 * <p>
 *  
 */
public class JoinSendersEvent extends GenericProcessEvent {

    /**
     * Carries only the id of the process that joins the senders.
     */
    public JoinSendersEvent(ProcessId pid) {
        super(pid);
    }

    public String toString() {
        return "[JoinSendersEvent:" + getProcessId() + "]";
    }
}
