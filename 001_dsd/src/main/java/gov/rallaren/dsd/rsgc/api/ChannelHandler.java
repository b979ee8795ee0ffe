package gov.rallaren.dsd.rsgc.api;

/**
 * When your application wishes to receive upcalls from a Channel,
 * it registers an object implementing this interface via the
 * Channel.setChannelHandler() call.  The object is provided with
 * all of the method calls defined by this interface, even if
 * the application does not yet define the behavior.  The set of
 * up-calls are:
 * <pre>
 *   onStartUp( channel )               <i>- Protocol is ready for use</i>
 *   onShutDown( channel, exception )   <i>- Protocol has shutdown</i>
 *   onBlockSend( channel )             <i>- Protocol requesting to block send</i>
 *   onUnblockSend( channel )           <i>- Protocol requesting to unblock send</i>
 *   onView( channel, currentView, newView ) <i>- View of group updated</i>
 *   onData( channel, currentView, processId, data ) <i>- Application data arrived</i>
 *   onException( channel, exception )  <i>- Exceptional event has occurred</i>
 * </pre>
 * For additional information on the call backs see method description
 * for each of those same state changes in the Channel interface.
 * <br/><br/>
 * As groupwares can support reliability, ie. virtual synchrony, the
 * entire set of interface methods may not always be called.
 */
public interface ChannelHandler {

    /**
     * The onStartUp() method is called once communication with peers is
     * possible.  Typically, the application would call channel.join()
     * after being called here.
     * @param channel Channel associated with the received event.
     */
    void onStartUp(Channel channel);

    /**
     * The onShutDown() method is called when the underlying stack ceases
     * communication with peers.  If there was a negative event causing the
     * shut down the exception field will contain the Exception documenting
     * the error.
     * @param channel Channel associated with the received event.
     * @param exception Exception if non-zero identifying the error.
     */
    void onShutDown(Channel channel, Exception exception);

    /**
     * The onBlockSend() method is called when the underlying stack wishes
     * the application to stop delivering data.  This does not effect the
     * actual reception of data or the installation of a new view of
     * the group.
     * @param channel Channel associated with the received event.
     */
    void onBlockSend(Channel channel);

    /**
     * The onUnblockSend() method is called when the underlying stack is
     * once again prepared to received data from the application.
     * @param channel Channel associated with the received event.
     */
    void onUnblockSend(Channel channel);

    /**
     * The onView() method is called to install a new view of the group.
     * This can be based on the arrival or departure of group members.
     * If the underlying stack supports reliability, this is also installed
     * in that called which can cause the onData() methods to data
     * associated with the previous view of the group to be re-called prior
     * to be called with the new view.
     * @param channel Channel associated with the received event.
     * @param currentView Current view of group.
     * @param newView New view of group (maybe the same as currentView).
     */
    void onView(Channel channel, View currentView, View newView);

    /**
     * The onData() method is called to deliver data from one of the group
     * members identified by senderId.  If the local process is also a member
     * of the group, then this method is returned with data delivered by either
     * the local application or the underlying stack.  Each received data will
     * be associated with a specific Channel.
     * @param channel Channel associated with the received event.
     * @param currentView Current view of group.
     * @param senderId ProcessId identifying the sender of the data.
     * @param data Data from peer.
     */
    void onData(Channel channel, View currentView, ProcessId senderId, byte[] data);

    /**
     * The onException() method is called when the underlying stack detects
     * an unexpected event, such as peers not cooperating.  The application
     * should close down the channel prior to returning.
     * @param channel Channel associated with the received event.
     * @param exception Exception identifying the error.
     */
    void onException(Channel channel, Exception exception);

}
