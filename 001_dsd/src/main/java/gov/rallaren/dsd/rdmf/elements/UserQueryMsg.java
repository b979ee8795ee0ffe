package gov.rallaren.dsd.rdmf.elements;

import java.util.Iterator;

/**
 * <p>
 * The interface <code>UserQueryMsg</code>.
 * </p>
 * 
 * <p>
 * The <code>UserQueryMsg</code> interface provides those features common
 * to user query messages such as {@link QueryMsg}.
 * </p>
 */
public interface UserQueryMsg extends Element
{
  /**
   * Returns an iterator over the user queries associated with this
   * message.
   * 
   * @return an iterator over the user queries associated with this
   *         message
   */
  public Iterator queries();

  /**
   * Adds an addition to the set of queries.
   * 
   * @param itemDesc the new addition
   */
  public void addQuery( Query itemDesc );

  /**
   * Removes an addition from the set of queries.
   * 
   * @param itemDesc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeQuery( Query itemDesc );

  /**
   * Enumerates the user identities associated with this message.
   * 
   * @return an iterator over the user identities associated with this
   *         message
   */
  public Iterator userIdentities();

  /**
   * Adds an addition to the set of user identities.
   * 
   * @param itemDesc the new addition
   */
  public void addUserIdentity( UserIdentity itemDesc );

  /**
   * Removes an addition from the set of user identities.
   * 
   * @param itemDesc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeUserIdentity( UserIdentity itemDesc );
}
