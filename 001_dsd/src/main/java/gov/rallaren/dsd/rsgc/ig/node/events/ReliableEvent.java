package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A reliable event is an object that notifies an Inter Group node of a
 * reliable set of Inter Group nodes.
 */
public class ReliableEvent extends GenericProcessEvent {

    private Set reliableSet;

    /**
     * Create an event object with the specified reliable set.
     * 
     * @param pid
     *            the process id of the node that computes the reliable event.
     * @param reliableSet
     *            the reliable set.
     * @exception IllegalArgumentException
     *                if the reliable set is empty.
     */
    public ReliableEvent(ProcessId pid, Set reliableSet) {
        super(pid);

        // A null set fails here with a NullPointerException rather than the
        // IllegalArgumentException that an empty set gets.
        if (reliableSet.size() == 0) {
            throw new IllegalArgumentException();
        }

        // Copying into a TreeSet fixes the order and detaches the set from the caller's; the
        // elements must be mutually comparable or the copy throws ClassCastException.
        this.reliableSet = Collections.unmodifiableSortedSet(new TreeSet(
                reliableSet));
    }

    public Set getReliableSet() {
        return reliableSet;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("ReliableEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(reliableSet);
        sb.append(']');

        return sb.toString();
    }
}
