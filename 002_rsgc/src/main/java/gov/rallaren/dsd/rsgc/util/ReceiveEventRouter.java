/*
 * Accepts only ReceiveEventListener destinations and rejects anything else with
 * IllegalArgumentException before it reaches the weak map. A null destination is rejected too,
 * because instanceof fails.
 */
package gov.rallaren.dsd.rsgc.util;

public class ReceiveEventRouter extends WeakReferenceOneDestinationPerEventRouter {

  public void addRoute(Object eventType, Object layerOrHandler) {
    if(layerOrHandler instanceof ReceiveEventListener) {
      super.addRoute(eventType, layerOrHandler);
      return;
    }

    throw new IllegalArgumentException("This router only accepts destinations " +
                                       "that are instances of " +
                                       ReceiveEventListener.class.getName());
  }

}
