package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.util.GenericEvent;

/**
 * <p>
 * The <code>CheckOutputsEvent</code> is an object that notifies the Inter
 * Group (IG) node state machine that various output actions should be checked.
 * <p>
 * We check output actions in a separate step of a state machine execution
 * because the output might only be generated if several different input actions
 * have occurred.
 * <p>
 *  
 */
public class CheckOutputsEvent extends GenericEvent {

    /**
     * Create a <code>CheckOutputsEvent</code>.
     */
    public CheckOutputsEvent() {
        // Carries no payload: the event only asks the state machine to run its output checks.
        super();
    }

    /**
     * Returns a fixed name, since this event carries no process id or other fields to show.
     */
    public String toString() {
        return "CheckOutputsEvent";
    }
}
