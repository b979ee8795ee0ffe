package gov.rallaren.dsd.rsgc.api;

/**
 * This interface is implemented by the RSGC groupware.  The Channel
 * class allows the safe delivery of arbitrary bytes to the other
 * members of the group.  It provides:<br/>
 * (1) source reliability,<br/>
 * (2) per-source FIFO order,<br/>
 * and basic source authentication.
 */
public interface Channel {

    /**
     * Associate an arbitrary object with this channel.  Useful for
     * linking the channel with the local state of the application.
     * @param attachment - Object to be associated with this channel.
     */
    void attach(java.lang.Object attachment);

    /**
     * Returns the object associated with this channel.
     * @return The Object associated with this channel.
     */
    java.lang.Object attachment();

    /**
     * Sets the ChannelHandler interface to process upcalls from the
     * underlying stack.  This method can be called before or after
     * method startUp() is called, but must be called at least once.
     * @param channelHandler Interface implementation to process up-calls
     * from the underlying stack.
     */
    void setChannelHandler(ChannelHandler channelHandler);

    /**
     * Returns the current ChannelHandler associated with the channel.
     * @return The current ChannelHandler associated with the channel.
     * If no ChannelHandler has been set null is returned.
     */
    ChannelHandler getChannelHandler();

    /**
     * Returns the ProcessId associated with this channel.
     * @return ProcessId associated with local member channel.
     */
    ProcessId getProcessId();

    /**
     * Returns the ProcessGroupId identifying the group the channel
     * joins.
     * @return ProcessGroupId of group.
     */
    ProcessGroupId getProcessGroupId();

    /**
     * Starts up the underlying communication stack.  When the stack
     * is up and running, the method ChannelHandler.onStartUp() will
     * be called, allowing the application to join the process group
     * and begin receiving data.  This method is idempotent.<br/><br/>
     * If something goes wrong durring the startUp process, such as a
     * communication error for example, an exception will be raised by
     * calling the ChannelHandler.onException() method.
     */
    void startUp();

    /**
     * Shuts down the underlying communication stack.  When the stack
     * is down, the channel handler method ChannelHandler.onShutDown()
     * will be invoked.  This method does nothing is the stack is
     * already down or did not start up.<br/><br/>
     * If something goes wrong durring the shutDown process, such as a
     * communication error for example, an exception will be raised by
     * calling the ChannelHandler.onException() method.
     */
    void shutDown();

    /**
     * Deliver data to the group.  Any of:
     * <pre>
     *   onBlockSend()
     *   onData()
     *   onException()
     * </pre>
     * could subsequently be called.
     * @param data Data to deliver to the group.
     */
    void send(byte[] data);

    /**
     * Instructs the channel to join the process group.  This method
     * can be called outside of and from within the onStartUp() call
     * back.  When the view of the group is installed:
     * <pre>
     *   onView()
     *   onBlockSend()
     *   onData()
     *   onException()
     * </pre>
     * could be called.<br/><br/>
     * If use of the channel has already started, either by a do nothing
     * received event handler or a call to join(), then this method
     * does nothing.<br/><br/>
     * If this method is called before startUp() then join() won't do
     * anything and startUp() will instead.  This allows the received
     * data pump to be activated before joining the group.
     */
    void join();

    /**
     * Instructs the channel to leave the process group.  If use of
     * the channel has been through startUp() and join() and are still
     * in use, this method will cause the channel to leave the process
     * group.<br/><br/>
     * If any of the following conditions are true, an exception will
     * be raised by calling the ChannelHandler.onException() method.<br/>
     *   <i>ChannelHandler was not established<br/>
     *   Communication stack is not running<br/>
     *   Channel has not joined yet<br/>
     *   Channel is already leaving group</i>
     */
    void leave();

}
