/*
 * Callback for events travelling up a Layer stack from lower layers.
 */
package gov.rallaren.dsd.rsgc.util;

public interface ReceiveEventListener {

  public void onReceiveEvent(Event event) throws RSGCException;

}
