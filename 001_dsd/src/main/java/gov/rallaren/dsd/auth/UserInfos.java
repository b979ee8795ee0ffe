package gov.rallaren.dsd.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>UserInfos</code> maintains all user identities on this backend.
 *
 */
public class UserInfos implements Serializable {
  
  /**
   * Identities are kept in insertion order with no duplicates, enforced by addUserIdentity.
   */
  private List identities;

  UserInfos() {
    identities = new ArrayList();
  }

  /**
   * Adds the distinctive name into user list.
   * If the distinctive name is already in the list, return false.
   */
  public boolean addUserIdentity(String userIdentity) {
    if(userIdentity == null) {
      return false;
    }
    // Duplicates are rejected so removeUserIdentity, which removes one occurrence, removes the
    // identity completely.
    if(containUserIdentity(userIdentity)) {
      return false;
    }
    return identities.add(userIdentity);
  }

  /**
   * Removes the distinctive name from user list.
   */
  public boolean removeUserIdentity(String userIdentity) {
    if(userIdentity == null) {
      return false;
    }
    return identities.remove(userIdentity);    
  }

  /** 
   * Returns true if the distinctive name is in the user list. 
   */
  public boolean containUserIdentity(String userIdentity) {
    if(userIdentity == null) {
      return false;
    }
    return identities.contains(userIdentity);
  }

  public String[] getUserIdentities() {
    // Returns a new array, so changing it does not change the list.
    return (String[])identities.toArray(new String[identities.size()]);
  }

  /**
   * clear all user identities in the list.
   */
  public void clearAll() {
    identities.clear();
  }
}
