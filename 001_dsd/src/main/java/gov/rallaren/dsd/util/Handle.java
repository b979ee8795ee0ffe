package gov.rallaren.dsd.util;

/**
 *
 * This is the interface of the Handle element.
 *
 */

public interface Handle {

    /**
     * It returns the HandleObserver instance for an Handle.
     *
     * @return an instance of HandleObserver interface.
     */

	public HandleObserver getHandleObserver();

}
