package gov.rallaren.dsd.util;

/**
 *
 * It allows to make possible the observation of Handle.
 *
 */

public interface HandleObserver {

    /**
     * It updates Handle statistics.
     * If the implementation is a NOOP,
     * this method has to return immediately.
     *
     */
	public void update(Handle handle);

}
