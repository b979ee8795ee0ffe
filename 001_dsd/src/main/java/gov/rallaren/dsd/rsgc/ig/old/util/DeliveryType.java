/*
 * Constant class whose private constructor makes RTO its only instance, printed by name.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class DeliveryType
{
    public static final DeliveryType RTO =
        new DeliveryType("RTO");


    private final String myName;    
    
    private DeliveryType(String name) { myName = name; }
    
    public String toString() { return myName; }
    
}
