package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * An <code>SendDataEvent</code> is an object that notifies an Inter Group
 * (IG) node state machine that data should be sent to a set of Inter Group
 * nodes.
 */
public class SendDataEvent extends GenericProcessEvent {

    private Set        procSet;

    private byte[]     data;

    /**
     * Create an event object with the specified array of bytes to be sent to
     * the specified set of nodes.
     * 
     * @param pid
     *            the process id of the node that computes the send data event.
     * @param procSet
     *            the set of nodes to which the array of bytes should be sent.
     * @param data
     *            the array of bytes that should be sent to the specified set of
     *            nodes.
     * @exception IllegalArgumentException
     *                if either the set of nodes are empty or if the array of
     *                bytes to be sent are null.
     */
    public SendDataEvent(ProcessId pid, Set procSet, byte[] data) {
        super(pid);

        // A null set throws NullPointerException from size() before the data check runs.
        if (procSet.size() == 0) {
            throw new IllegalArgumentException();
        }

        if (data == null) {
            throw new IllegalArgumentException();
        }

        // The set is copied sorted and read-only; the byte array is not copied.
        this.procSet = Collections.unmodifiableSortedSet(new TreeSet(procSet));
        this.data = data;
    }

    public Set getProcSet() {
        return procSet;
    }

    public byte[] getData() {
        return data;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("SendDataEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(procSet);
        sb.append(',');
        // Prints the array's identity, not its bytes.
        sb.append(data);
        sb.append(']');

        return sb.toString();
    }
}
