/*
 * Keeps one client's group membership as a four-state machine between an upper and a lower Layer.
 * onSendEvent checks each downward event against the state and passes it down, usually adding the
 * group IDENTIFIER. onReceiveEvent passes upward events on, holds them or drops them. A successful
 * join or leave reply is held in storedResponse until a membership event naming this process
 * arrives, and then both go up together. Events that a state does not accept raise
 * IllegalStateException.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.ig.util.DeliveryType;
import gov.rallaren.dsd.rsgc.ig.util.MembershipType;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.EventTypes;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.RSGCException;
import gov.rallaren.dsd.rsgc.util.Status;

import java.util.HashSet;
import java.util.Set;

public class IGLayer extends Layer {

    /**
     * State values index STRINGS, so they must stay 0 to 3 in this order.
     */
    private static final int IDLE = 0;

    private static final int JOINING = 1;

    private static final int ACTIVE = 2;

    private static final int LEAVING = 3;

    private static final String[] STRINGS = { "IDLE", "JOINING", "ACTIVE", "LEAVING" };

    /**
     * Process identifier from the successful join reply; it is matched against membership sets to
     * find this process's own entry.
     */
    private Identifier name;

    private Identifier group;

    private int ttl;

    private boolean wantMemb;

    private boolean wantData;

    private int state;

    /**
     * Join or leave reply held until its matching membership event arrives; null when none is
     * pending.
     */
    private Event storedResponse;

    /**
     * Members added during JOINING before this process's own ADD; they are merged into that event
     * and then cleared.
     */
    private Set/* <Identifier> */joinMemb = new HashSet();

    public IGLayer(Identifier group, int ttl, boolean wantMemb, boolean wantData) {
        this.group = group;
        this.ttl = ttl;
        this.wantMemb = wantMemb;
        this.wantData = wantData;
        state = IDLE;
    }

    /**
     * Two fall-throughs route events. In IDLE, anything other than type 5 meets the LEAVING rule,
     * so only type 2 passes down, unchanged. In JOINING only type 2 is accepted, and
     * handleSendActive retypes it to 6 and returns to IDLE. So a type 2 sent while JOINING goes
     * down as type 6 carrying the group IDENTIFIER.
     */
    public void onSendEvent(Event event) throws RSGCException {

        switch (state) {
        case IDLE:

            if (event.getType() == 5) {
                handleJoinRequest(event);
                break;
            }

            /* FALL THROUGH */
        case LEAVING:

            if (event.getType() == 2) {
                sendToLower(event);
            } else {
                eventNotAllowed(event);
            }
            break;

        case JOINING:

            if (event.getType() != 2) {
                eventNotAllowed(event);
                break;
            }

            /* FALL THROUGH */
        case ACTIVE:

            handleSendActive(event);
            break;

        default:
            throw new IllegalStateException("IGLayer is in an invalid state = " + state);
        }
    }

    /**
     * Both tables are indexed directly, so an event type outside EventTypes.STRINGS raises
     * ArrayIndexOutOfBoundsException instead of IllegalStateException.
     */
    private void eventNotAllowed(Event event) {
        throw new IllegalStateException("Event type " + EventTypes.STRINGS[event.getType()]
                + " is not allowed in the " + STRINGS[state] + " state");
    }

    /**
     * The state moves to JOINING before the event is sent down, so a reply delivered during
     * sendToLower is already handled by the JOINING branch. DESTINATION carries this layer itself.
     */
    private void handleJoinRequest(Event event) throws RSGCException {

        event.put("IDENTIFIER", group);
        event.put("TTL", new Integer(ttl));
        event.put("WANT_MEMB", new Boolean(true));
        event.put("WANT_DATA", new Boolean(wantData));
        event.put("DELIVERY_TYPE", DeliveryType.RTO);
        event.put("DESTINATION", this);

        state = JOINING;

        sendToLower(event);
    }

    /**
     * Type 6 moves to LEAVING before it is forwarded; any type other than 2 and 5 goes down with
     * the group IDENTIFIER.
     */
    private void handleSendActive(Event event) throws RSGCException {

        switch (event.getType()) {
        case 2:
            handleShutdownRequest(event);
            break;

        case 5:
            eventNotAllowed(event);
            break;

        case 6:
            state = LEAVING;
            // FALL THROUGH
        default:
            event.put("IDENTIFIER", group);
            sendToLower(event);
        }
    }

    /**
     * Retypes the event to 6 and goes straight to IDLE without waiting for a reply; in IDLE only
     * type 2 events travel upward.
     */
    private void handleShutdownRequest(Event event) throws RSGCException {
        state = IDLE;
        event.setType(6);
        event.put("IDENTIFIER", group);
        sendToLower(event);
    }

    public void onReceiveEvent(Event event) throws RSGCException {

        switch (state) {
        case IDLE:
            if (event.getType() == 2) {
                sendToUpper(event);
            }
            break;
        case JOINING:
            handleReceiveJoining(event);
            break;

        case ACTIVE:
            handleReceiveActive(event);
            break;

        case LEAVING:
            handleReceiveLeaving(event);
            break;

        default:
            throw new IllegalStateException("IGLayer is in an invalid state = " + state);
        }
    }

    /**
     * Events other than types 5 and 7 are dropped while JOINING.
     */
    private void handleReceiveJoining(Event event) throws RSGCException {

        switch (event.getType()) {
        case 5:
            handleJoinResponse(event);
            break;
        case 7:
            handleJoinMembResponse(event);
            break;
        default:
            // Ignore other events
        }
    }

    /**
     * PROCESS_IDENTIFIER is removed so it goes no further up; a failed join returns to IDLE and
     * the reply is delivered at once.
     */
    private void handleJoinResponse(Event event) throws RSGCException {

        Status status = (Status)event.get("STATUS");
        Identifier pIdent = (Identifier)event.remove("PROCESS_IDENTIFIER");

        if (status.getCode() == 0) {
            name = pIdent;
            storeTmpResponse(event);
        } else {
            state = IDLE;
            sendToUpper(event);
        }
    }

    /**
     * Membership events are ignored until the join reply is held. Example with wantMemb set: ADD
     * {A}, then REMOVE {A}, then ADD {B, name} leave joinMemb empty. The upper layer then gets the
     * join reply followed by one ADD with {B, name}. Without the REMOVE, that set would be {A, B,
     * name}.
     */
    private void handleJoinMembResponse(Event event) throws RSGCException {

        if (haveTmpResponse()) {
            MembershipType mtype = (MembershipType)event.get("MEMB_TYPE");
            Set/* <Identifier> */mset = (Set)event.get("MEMB_SET");

            if (mtype.equals(MembershipType.ADD)) {

                if (mset.contains(name)) {
                    state = ACTIVE;
                    sendToUpper(clearTmpResponse());
                    if (wantMemb) {
                        // Alters the set inside the incoming event, so the forwarded event carries
                        // the merged members.
                        mset.addAll(joinMemb);
                        sendToUpper(event);
                        joinMemb.clear();
                    }
                } else {
                    joinMemb.addAll(mset);
                }

            } else if (mtype.equals(MembershipType.REMOVE)) {

                joinMemb.removeAll(mset);

            } else {
                throw new IllegalArgumentException("Unknown membership type " + mtype);
            }

        }
    }

    private void handleReceiveActive(Event event) throws RSGCException {

        switch (event.getType()) {
        case 5:
        case 6:
            eventNotAllowed(event);
            break;

        case 7:

            if (wantMemb) {
                sendToUpper(event);
            }
            break;

        default:

            sendToUpper(event);
        }
    }

    private void handleReceiveLeaving(Event event) throws RSGCException {

        switch (event.getType()) {

        case 6:
            // first received leave response
            handleLeaveResponse(event);
            break;

        case 7:
            handleLeaveMembResponse(event);
            break;

        case 8:
            sendToUpper(event);
            break;

        default:
            eventNotAllowed(event);
            break;
        }
    }

    /**
     * A failed leave keeps the membership, so the state returns to ACTIVE and the reply goes up at
     * once.
     */
    private void handleLeaveResponse(Event event) throws RSGCException {

        Status status = (Status)event.get("STATUS");

        if (status.getCode() == 0) {
            storeTmpResponse(event);
        } else {
            state = ACTIVE;
            sendToUpper(event);
        }
    }

    /**
     * Once the leave reply is held, only a REMOVE naming this process completes the leave, and
     * other membership events are dropped. The membership event goes up before the reply, the
     * reverse of the join order.
     */
    private void handleLeaveMembResponse(Event event) throws RSGCException {

        if (haveTmpResponse()) {
            MembershipType mtype = (MembershipType)event.get("MEMB_TYPE");
            Set/* <Identifier> */mset = (Set)event.get("MEMB_SET");

            if (mtype.equals(MembershipType.REMOVE) && mset.contains(name)) {
                state = IDLE;
                if (wantMemb) {
                    sendToUpper(event);
                }
                sendToUpper(clearTmpResponse());
            }
        } else {
            // In LEAVING, a membership event that arrives before the leave reply concerns other
            // members, so it is handled as in ACTIVE.
            if (wantMemb) {
                sendToUpper(event);
            }
        }
    }

    private void storeTmpResponse(Event event) {
        storedResponse = event;
    }

    private boolean haveTmpResponse() {

        if (storedResponse == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties the slot, so a held reply is released only once.
     */
    private Event clearTmpResponse() {

        Event ret = storedResponse;
        storedResponse = null;

        return ret;
    }

    private void sendToLower(Event event) throws RSGCException {
        getLowerLayer().onSendEvent(event);
    }

    /**
     * With no upper layer attached, upward events are discarded.
     */
    private void sendToUpper(Event event) throws RSGCException {
        if (getUpperLayer() != null) {
            getUpperLayer().onReceiveEvent(event);
        }
    }
}
