package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>
 * The <code>StartEvent</code> is an object that notifies the Inter Group
 * (IG) node state machine to start various activities.
 * <p>
 *  
 */
public class StartEvent extends GenericProcessEvent {

    /* The configuration id of the initial view of the process group */
    private int     cid;

    /* The set of nodes that make up the initial view of the process group */
    private Set procSet;

    /**
     * Create a <code>StartEvent</code> with the specified initial view of a
     * process group.
     * 
     * @param pid
     *            the IG process id of the node this event is sent to.
     * @param cid
     *            the configuration id of the initial view of the process group.
     * @param procSet
     *            the set of process ids that make up the initial view of the
     *            process group.
     * 
     * @exception IllegalArgumentException
     *                if <code>cid</code> is less than zero (0).
     */
    public StartEvent(ProcessId pid, int cid, Set procSet) {
        super(pid);

        // Zero is a valid configuration id; only negative values are refused.
        if (cid < 0) { // fail precondition check
            throw new IllegalArgumentException();
        }

        this.cid = cid;
        // The set is neither null-checked nor checked for emptiness; an empty set gives an empty
        // initial view, while null fails inside the TreeSet copy.
        this.procSet = Collections.unmodifiableSortedSet(new TreeSet(procSet));
    }

    public int getCID() {
        return cid;
    }

    public Set getProcSet() {
        return procSet;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("StartEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(getCID());
        sb.append(',');
        sb.append(getProcSet());
        sb.append(']');

        return sb.toString();
    }
}
