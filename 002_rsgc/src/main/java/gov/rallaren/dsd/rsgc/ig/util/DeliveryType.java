/*
 * Fixed set of named delivery kinds; the private constructor leaves RTO as the only instance.
 */
package gov.rallaren.dsd.rsgc.ig.util;

public class DeliveryType {
  public static final DeliveryType RTO = new DeliveryType("RTO");

  private final String myName;

  private DeliveryType(String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
}
