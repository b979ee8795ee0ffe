package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.ig.common.IGView;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A <code>SendViewEvent</code> is an object that notifies an Inter Group
 * (IG) node state machine that an Inter Group view should be sent to a set of
 * Inter Group nodes.
 */
public class SendViewEvent extends GenericProcessEvent {

    private Set     procSet;

    private IGView  view;

    /**
     * Create an event object with the specified Inter Group view to be sent to
     * the specified set of nodes.
     * 
     * @param pid
     *            the process id of the node that computes the send view event.
     * @param procSet
     *            the set of nodes to which the view should be sent.
     * @param view
     *            the Inter Group view that should be sent to the specified set
     *            of nodes.
     * @exception IllegalArgumentException
     *                if either the set of nodes is empty, or if the
     *                <code>view</code> to be sent is null, or if <code>View</code>
     *                to be sent is empty.
     */
    public SendViewEvent(ProcessId pid, Set procSet, IGView view) {
        // The second argument is an explicit null, unlike the single-argument super calls in the
        // other events.
        super(pid, null);

        if (procSet.size() == 0) {
            throw new IllegalArgumentException();
        }

        if (view == null) {
            throw new IllegalArgumentException();
        }

        // A view with no members is refused, so any view that is sent always lists at least one
        // member.
        if (view.members().size() == 0) {
            throw new IllegalArgumentException();
        }

        // A sorted, read-only copy, so getProcSet cannot change the event and iterates in natural
        // order.
        this.procSet = Collections.unmodifiableSortedSet(new TreeSet(procSet));
        this.view = view;
    }

    public Set getProcSet() {
        return procSet;
    }

    public IGView getView() {
        return view;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("SendViewEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(procSet);
        sb.append(',');
        sb.append(view);
        sb.append(']');

        return sb.toString();
    }
}
