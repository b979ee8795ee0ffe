/*
 * Splits a stage's events by type: each of the six ChannelResponse kinds a NetAgent reports goes
 * to its own abstract method, tested with instanceof in a fixed order, and anything else goes to
 * onApplicationEvent. One stage can then serve both its network channels and its own events;
 * subclasses implement all seven methods.
 */
package gov.rallaren.dsd.sea.nio;

import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.nio.event.ChannelResponse;

/**
 * An EventHandler for a stage that uses a NetAgent: the agent's responses go to the on... methods,
 * every other event to onApplicationEvent.
 */
public abstract class AgentEventHandler extends EventHandler {

    public void handle(Object event) {
        if (event instanceof ChannelResponse.Read) {
            onRead((ChannelResponse.Read) event);
        } else if (event instanceof ChannelResponse.Write) {
            onWrite((ChannelResponse.Write) event);
        } else if (event instanceof ChannelResponse.Connected) {
            onConnected((ChannelResponse.Connected) event);
        } else if (event instanceof ChannelResponse.Accepted) {
            onAccepted((ChannelResponse.Accepted) event);
        } else if (event instanceof ChannelResponse.Closed) {
            onClosed((ChannelResponse.Closed) event);
        } else if (event instanceof ChannelResponse.Registered) {
            onRegistered((ChannelResponse.Registered) event);
        } else {
            onApplicationEvent(event);
        }
    }

    /**
     * Receives every event that is not one of the six response kinds, null included, since
     * instanceof is false for null.
     */
    protected abstract void onApplicationEvent(Object event);

    protected abstract void onConnected(ChannelResponse.Connected rsp);

    protected abstract void onAccepted(ChannelResponse.Accepted rsp);

    protected abstract void onClosed(ChannelResponse.Closed rsp);

    protected abstract void onRegistered(ChannelResponse.Registered rsp);

    protected abstract void onRead(ChannelResponse.Read rsp);

    protected abstract void onWrite(ChannelResponse.Write rsp);
}
