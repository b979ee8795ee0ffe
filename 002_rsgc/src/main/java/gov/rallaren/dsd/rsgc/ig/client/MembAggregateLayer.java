/*
 * Keeps a running set of group members and rewrites each incoming type 7 membership event so the
 * layer above sees the whole membership rather than the single change; sends pass straight down
 * unchanged.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.MembershipType;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores membership state information.
 * Basically this layer takes incoming membership
 * information and aggregates it before passing it up.
 */
public class MembAggregateLayer extends Layer {
    
    private Set membSet = new HashSet();
    
    public void onSendEvent(Event event) throws RSGCException {
        getLowerLayer().onSendEvent(event);
    }
    
    public void onReceiveEvent(Event event) throws RSGCException {
        // Without an upper layer the event is dropped and the stored membership is not updated.
        if (getUpperLayer() != null) {
            if (event.getType() == 7) {
                MembershipType mtype = (MembershipType) event.remove("MEMB_TYPE");
                Set mset = (Set) event.get("MEMB_SET");
                if (MembershipType.ADD.equals(mtype)) {
                    membSet.addAll(mset);
                    // Fills the event's own set in place: stored {a} and incoming {b} leave both
                    // as {a,b}.
                    mset.addAll(membSet);
                } else if (MembershipType.REMOVE.equals(mtype)) {
                    // Computed before removeAll so Helper.setMinus sees the membership as it stood
                    // before this change.
                    event.put("MEMB_SET", Helper.setMinus(membSet, mset));
                    membSet.removeAll(mset);
                } else throw new IllegalArgumentException("Unknown membership type "+mtype);
            }
            
            getUpperLayer().onReceiveEvent(event);
        }
    }
    
}
