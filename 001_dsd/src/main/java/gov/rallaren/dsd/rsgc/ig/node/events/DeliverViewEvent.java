package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.ig.common.IGView;

/**
 * <p>
 * The <code>DeliverViewEvent</code> is an object that notifies the Inter
 * Group (IG) node state machine that a view should be delivered within a
 * process group.
 * <p>
 *  
 */
public class DeliverViewEvent extends GenericProcessEvent {

    private IGView    view;

    private ProcessId other;

    /**
     * Create a <code>DeliverViewEvent</code> with the specified view to be
     * delivered within a process group.
     * 
     * @param pid
     *            the IG process id of the node computing the event.
     * @param other
     *            the IG process id of the node to which the event was sent.
     * @param view
     *            the view to be delivered within a process group.
     * 
     * @exception IllegalArgumentException
     *                if either the <code>other</code> node or the
     *                <code>view</code> are <code>null</code>.
     */
    public DeliverViewEvent(ProcessId pid, ProcessId other, IGView view) {
        // Unlike SendViewEvent, this passes only the pid, so the process group id comes from the
        // superclass default.
        super(pid);

        if (other == null) { // fail precondition check
            throw new IllegalArgumentException();
        }

        // Only null is rejected here; an empty view is accepted, whereas SendViewEvent refuses
        // one.
        if (view == null) { // fail precondition check
            throw new IllegalArgumentException();
        }

        this.other = other;
        this.view = view;
    }

    public ProcessId getOtherProcessId() {
        return other;
    }

    public IGView getView() {
        return view;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("DeliverViewEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        // This is the only toString in these events that also prints the process group id.
        sb.append(getProcessGroupId());
        sb.append(',');
        sb.append(other);
        sb.append(',');
        sb.append(view);
        sb.append(']');

        return sb.toString();
    }
}
