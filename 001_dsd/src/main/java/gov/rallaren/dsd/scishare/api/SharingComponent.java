/*
 * A ServiceHandler that also accepts an observer and a handler through setters.
 */
package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Handler;

public interface SharingComponent extends ServiceHandler {

	public void setObserver(HandleObserver handleObserver);
	public void setHandler(Handler handler);
}
