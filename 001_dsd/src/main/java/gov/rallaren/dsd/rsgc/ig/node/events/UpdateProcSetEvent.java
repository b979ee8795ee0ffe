/*
 * Event that carries an IG view and a non-empty, sorted, read-only set of process ids for the
 * process named by pid; the constructor checks both arguments before it stores them.
 */
package gov.rallaren.dsd.rsgc.ig.node.events;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.ig.common.IGView;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class UpdateProcSetEvent extends GenericProcessEvent {

    private Set     procSet;

    private IGView  view;

    public UpdateProcSetEvent(ProcessId pid, IGView view, Set procSet) {
        super(pid);

        if (view == null) {
            throw new IllegalArgumentException();
        }

        // An empty set is rejected here, and a null set fails on size() with a
        // NullPointerException.
        if (procSet.size() == 0) {
            throw new IllegalArgumentException();
        }

        // Copying into a TreeSet sorts the ids by their natural order and keeps later changes to
        // the caller's set out of the event.
        this.procSet = Collections.unmodifiableSortedSet(new TreeSet(procSet));
        this.view = view;
    }

    public Set getProcSet() {
        return procSet;
    }

    public IGView getIGView() {
        return view;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        sb.append("UpdateProcSetEvent");
        sb.append(':');
        sb.append(getProcessId());
        sb.append(',');
        sb.append(view);
        sb.append(',');
        sb.append(procSet);
        sb.append(']');

        return sb.toString();
    }
}
