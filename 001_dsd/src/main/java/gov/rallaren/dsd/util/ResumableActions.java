package gov.rallaren.dsd.util;

/**
 *
 * It completes HandleActions interface with facilities
 * specifically useful for the objects that can be paused/resumed.
 *
 */

public interface ResumableActions extends HandleActions{

    /**
     * It pauses a Handle.
     *
     */
    public void pause(Handle handle)  throws InvalidHandleException;

    /**
     * It resumes a Handle.
     *
     */
    public void resume(Handle handle) throws InvalidHandleException;

}
