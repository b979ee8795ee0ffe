package gov.rallaren.dsd.util;

/**
 *
 * It completes the Handle interface with actions that can be executed
 * on any Handle element.
 *
 */

public interface HandleActions {

    /**
     * It starts a Handle.
     *
     */
    public void start(Handle handle) throws InvalidHandleException;

    /**
     * It stops a Handle.
     *
     */
    public void stop(Handle handle)  throws InvalidHandleException;

}
