package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.StableStorage;

public interface LocalManager
  extends StableStorage, Handle
{
  /**
   * Returns a boolean result for the add; remove and update below do the same.
   */
  public boolean add( LocalItem locItem );
  
  public boolean remove( String itemID );
  
  /**
   * Applies both the item's contents and the given subscription type.
   */
  public boolean update( LocalItem locItem, SubscriptionType subType );
  
  /**
   *
   *  This method is responsible for causing the stable storage backend to persist its contents
   */
  public void sync();

  public LocalItem[] getAllItems();
  
  /**
   * Returns all items "on the local" repository that have a subscriptionType set.
   */
  public LocalItem[] getSubscribedItems();
}
