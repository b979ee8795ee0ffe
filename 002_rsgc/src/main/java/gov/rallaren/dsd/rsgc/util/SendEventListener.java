/*
 * Callback for events travelling down a Layer stack toward lower layers.
 */
package gov.rallaren.dsd.rsgc.util;

public interface SendEventListener {

  public void onSendEvent(Event event) throws RSGCException;

}
