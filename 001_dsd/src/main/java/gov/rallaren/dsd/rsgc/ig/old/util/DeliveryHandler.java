/*
 * Callback interface whose implementers receive each delivered message object.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public interface DeliveryHandler
{
    public void deliver(Object msg);
}
