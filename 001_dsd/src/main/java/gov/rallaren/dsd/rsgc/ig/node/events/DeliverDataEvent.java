package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;

/**
 * <p>
 * The <code>DeliverDataEvent</code> is an object that notifies the Inter
 * Group (IG) node state machine that data should be delivered within
 * a process group.
 * <p>
 *  
 */
public class DeliverDataEvent extends GenericProcessEvent {

    private ProcessId other;

    private byte[]    data;

    /**
     * Create a <code>DeliverDataEvent</code> with the specified data to be
     * delivered within a process group.
     * 
     * @param pid
     *            the IG process id of the node computing the event.
     * @param other
     *            the IG process id of the node to which the event was sent.
     * @param data
     *            the data to be delivered within a process group.
     * 
     * @exception IllegalArgumentException
     *                if either the <code>other</code> node or the
     *                <code>data</code> are <code>null</code>.
     */
    public DeliverDataEvent(ProcessId pid, ProcessId other, byte[] data) {
        // The process id goes to the superclass before the checks, so a bad argument still fails
        // only after the superclass constructor has run.
        super(pid);

        // The other node and the data are required; the pid is passed on without being checked
        // here.
        if (other == null) { // fail precondition check
            throw new IllegalArgumentException();
        }

        if (data == null) { // fail precondition check
            throw new IllegalArgumentException();
        }

        this.other = other;
        // The array is stored as given, so later changes the caller makes to it are seen through
        // getData.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public ProcessId getOtherProcessId() {
        return other;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("DeliverDataEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(other);
        sb.append(',');
        // Appending a byte array prints its type and identity hash, not its contents.
        sb.append(data);
        sb.append(']');

        return sb.toString();
    }
}
