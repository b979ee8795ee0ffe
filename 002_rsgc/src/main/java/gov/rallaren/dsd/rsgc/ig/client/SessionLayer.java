package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.RSGCException;
import gov.rallaren.dsd.rsgc.util.ReceiveEventListener;
import gov.rallaren.dsd.rsgc.util.ReceiveEventRouter;
import gov.rallaren.dsd.rsgc.util.Status;

import java.util.Iterator;

/**Layer to manage a process as it joins, leaves, and communicates with groups.
 * This layer will manage setting up routes to the originator of events.
 */
public class SessionLayer extends Layer {
    
    public static final int DISCONNECTED = 0;
    public static final int CONNECTED = 1;
    
    /**
     * Starts DISCONNECTED and becomes CONNECTED only after a connect response with status code 0.
     */
    private int state = DISCONNECTED;
    /**Readily accessible pointer to the process name data */
    private Identifier processName;
    
    private ReceiveEventRouter router;

    
    /**
     * Placeholder name, replaced by the identifier in a successful connect response.
     */
    public SessionLayer() {this(new Identifier("localhost[43]"));}
    
    public SessionLayer(Identifier _processName) {
        processName = _processName;
        router = new ReceiveEventRouter();
    }
    
    public void onSendEvent(Event event) throws RSGCException {
        switch (state) {
            case DISCONNECTED:
                handleSendDisconnected(event);
                break;
            case CONNECTED:
                handleSendConnected(event);
                break;
            default:
                throw new IllegalStateException("SessionLayer in an invalid state = "+state);
        }
    }
    
    
    /**
     * Process sending when in a DISCONNECTED state:
     * only events of type 5 are accepted; they set up a route, start up
     * the connection to the network and are then forwarded.
     */
    private void handleSendDisconnected(Event event) throws RSGCException {
        switch (event.getType()) {
            case 5 :
                // The route is registered before startUp so responses can be delivered. Startup
                // and connect requests reach the lower layer before the event itself. Until the
                // connect response arrives the state stays DISCONNECTED, so another type 5 event
                // repeats startUp.
                setupRoute(event);
                startUp();
                sendToLower(event);
                return;
            default:
                throw new IllegalStateException(
                    "The provided event can not be handled in the DISCONNECTED state of this layer");
        }
    }
    
    
    
    /**
     * Process sending when in a CONNECTED state.
     */
    private void handleSendConnected(Event event) throws RSGCException {
        switch (event.getType()) {
            // Type 2 sends a disconnect request down instead of being forwarded.
            case 2 :
                sendToLower(createDisconnectRequest());
                return;
            case 5 :
                setupRoute(event);
                break;
            case 8 :
                // SENDER is the process name, which is the name given by the connect response once
                // connected.
                event.put("SENDER", processName);
                break;
            default:
        }
        //Send the packet to the lower layer
        sendToLower(event);
    }
    
    
    /**
     * Main event dispatcher for providing correct response to an incoming
     * event.
     */
    public void onReceiveEvent(Event event) throws RSGCException {
        switch (state) {
            case DISCONNECTED:
                handleReceiveDisconnected(event);
                break;
            case CONNECTED:
                handleReceiveConnected(event);
                break;
            default:
                throw new IllegalStateException("SessionLayer in an invalid state = "+state);
        }
    }
    
    
    /**
     * Process received events when in a DISCONNECTED state.
     */
    private void handleReceiveDisconnected(Event event) throws RSGCException {
        switch (event.getType()) {
            // Type 2 shuts down in either state.
            case 2:
                shutDown(event);
                break;
            case 3:
                processConnectResponse(event);
                break;
            default:
                throw new IllegalArgumentException(
                    "The provided event can not be handled in the DISCONNECTED state of this layer");
        }
    }
    
    
    /**
     * Process received events when in a CONNECTED state.
     */
    private void handleReceiveConnected(Event event) throws RSGCException {
        switch (event.getType()) {
            case 2:
                shutDown(event);
                break;
            case 3:
                throw new IllegalStateException(
                    "The provided event can not be handled in the CONNECTED state of this layer");
            case 4:
                processDisconnectResponse(event);
                break;
            case 5:
                // Falls through so the event also goes to the route for its IDENTIFIER.
                event.put("PROCESS_IDENTIFIER", processName);
                //falls through
            default:  //Forward to correct endpoint
                // An event whose IDENTIFIER has no route is dropped without error.
                sendToUpper(event.get("IDENTIFIER"), event);
                break;
        }
    }
    
    
    /**
     * On an OK response sets the process name and changes the state
     * to CONNECTED.
     */
    private void processConnectResponse(Event event) throws RSGCException {
        Status response = (Status) event.get("STATUS");
        // A non-zero code leaves the state DISCONNECTED and the name unchanged.
        if (response.getCode() == 0) {
            processName = (Identifier) event.get("IDENTIFIER");
            state = CONNECTED;
        }
    }
    
    
    /**
     * If the response was OK and is for this process then shut down.
     * Final response to a disconnect request.
     */
    private void processDisconnectResponse(Event event) throws RSGCException {
        Status response = (Status) event.get("STATUS");
        // Responses meant for other process names are ignored.
        if ((response.getCode()==0) &&
        processName.equals(event.get("IDENTIFIER"))) {
            shutDown(EventFactory.createShutdownEvent());
        }
    }
    
    
    /**
     * Broadcast the shutdown event to all routes.
     * Change the state of this layer to DISCONNECTED.
     * Get rid of all routes used.
     *
     */
    private void shutDown(Event event) throws RSGCException {
        // The state is set before the broadcast, so listeners that react to the shutdown see
        // DISCONNECTED. Routes are cleared after it, so every listener still receives the event.
        state = DISCONNECTED;
        sendToUpper(event);
        router.removeAllRoutes();
    }
    
    /**
     * Sends startup event to network layer and sends a network connect event.
     */
    private void startUp() throws RSGCException {
        sendToLower(EventFactory.createStartupEvent());
        sendToLower(createConnectRequest());
    }
    
    
    private Event createConnectRequest() {
        Event newEvent = EventFactory.createConnectEvent();
        newEvent.put("IDENTIFIER", processName);        
        return newEvent;
    }
    
    private Event createDisconnectRequest() {
        Event newEvent = EventFactory.createDisconnectEvent();
        newEvent.put("IDENTIFIER", processName);
        return newEvent;
    }
    
    private void sendToLower(Event event) throws RSGCException {
        getLowerLayer().onSendEvent(event);
    }
    
    
    /**
     * Broadcast this event to all upper listeners.
     */
    private void sendToUpper(Event event) throws RSGCException {
        Object obj;
        //Get list of all registered listeners.
        for (Iterator it=router.getAllRoutes(); it.hasNext();) {
            obj = it.next();
            // Null route entries are skipped.
            if (obj != null) {
                ReceiveEventListener listener=(ReceiveEventListener) obj;
                listener.onReceiveEvent(event);
            }
        }
    }
    
    /**
     * Send to identified destination only, if that destination
     * still exists.
     */
    private void sendToUpper(Object route, Event event)
    throws RSGCException {
        Object obj;
        // get active listener
        obj=router.getRoute(route);
        if (obj != null) {
            //There is a listener for this message
            ReceiveEventListener listener=(ReceiveEventListener) obj;
            listener.onReceiveEvent(event);
        }
    }
    
    /**
     * Associates the identifier
     * with the destination listener.
     */
    private void setupRoute(Event event) {
        // IDENTIFIER must hold an Identifier and DESTINATION a ReceiveEventListener, or the casts
        // throw ClassCastException.
        Identifier ident = (Identifier) event.get("IDENTIFIER");
        ReceiveEventListener listener =
        (ReceiveEventListener) event.get("DESTINATION");
        router.addRoute(ident, listener);
    }
    
    
}
