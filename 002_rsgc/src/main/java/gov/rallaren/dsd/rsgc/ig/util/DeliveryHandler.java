package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Used by deliverers to deliver elements/objects to some other entity
 * (usually the next layer). This provides a transparent way for
 * delivering elements toward the top layer without too many
 * dependencies (integration with many of the layers in the upper / lower
 * parts of igmp to lower levels should be as hidden as possible)
 */
public interface DeliveryHandler{
  /**
   * Receives each delivered object, passing it on toward the upper layer.
   */
  public void deliver(Object objToDeliver);
}
