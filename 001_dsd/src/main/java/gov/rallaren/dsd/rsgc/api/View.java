package gov.rallaren.dsd.rsgc.api;

import java.util.Set;

/**
 * This interface represents the current logical view of the group by
 * the local process.  A View identifies the peers of the local process
 * and their associated ProcessIds.
 * <br/><br/>
 * A View is always associated with a ViewId.  A view with a different
 * ViewId will either have more members (peers arriving), less members
 * (peers leaving) or the same number of members (some replaced by new).
 */
public interface View {

    /**
     * Returns the set of process ids associated with the current
     * view.  This list always includes the id of the local channel.
     * @return Unmodifiable set of ProcessIds in current view.
     */
    Set members();

    /**
     * Returns an identifier associated with this view.
     * @return Identifier associated with this view.
     */
    ViewId viewId();

}
