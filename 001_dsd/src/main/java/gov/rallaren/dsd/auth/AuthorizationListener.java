package gov.rallaren.dsd.auth;

import java.net.URL;
import java.security.cert.X509Certificate;

/**
 * Listener for authorization changes.
 */
public interface AuthorizationListener {

  /**
   * Called when a ca info is created.
   * @param certs the certificate chain of the ca info; not null;
   * length not zero; elements not null
   * @param idDirs the identity directories of the ca info;
   * not null; length not zero; elements not null
   */
  void caInfoCreated(X509Certificate[] certs, URL[] idDirs);

  /**
   * Called when a ca info is removed.
   * @param name the name of the ca info; not null
   */
  void caInfoRemoved(String name);

  /**
   * Called when a policy is created.
   * @param name the name of the policy; not null; length not zero 
   */
  void policyCreated(String name);

  /**
   * Called when a policy is removed.
   * @param name the name of the policy; not null; length not zero 
   */
  void policyRemoved(String name);

  /**
   * Called when a group is created.
   * @param name the name of the group; not null; length not zero 
   */
  void groupCreated(String name);

  /**
   * Called when a group is removed.
   * @param name the name of the group; not null; length not zero 
   */
  void groupRemoved(String name);

  /**
   * Called when a group is added to a policy.
   * @param gName the name of the group; not null; length not zero 
   * @param pName the name of the policy; not null; length not zero 
   */
  void groupAddedToPolicy(String gName, String pName);

  /**
   * Called when a group is removed from a policy.
   * @param gName the name of the group; not null; length not zero 
   * @param pName the name of the policy; not null; length not zero 
   */
  void groupRemovedFromPolicy(String gName, String pName);

  /**
   * Called when a rejected user is added to a policy.
   * @param user the rejected user in subject form; not null
   * @param pName the name of the policy; not null; length not zero 
   */
  void rejectedUserAdded(Subject user, String pName);

  /**
   * Called when a rejected user is removed from a policy.
   * @param user the removed user in subject form; not null
   * @param pName the name of the policy; not null; length not zero 
   */
  void rejectedUserRemoved(Subject user, String pName);

  /**
   * Called when a principal is added to a group.
   * @param pri the principal added; not null
   * @param gName the name of the group; not null; length not zero 
   */
  void principalAdded(Subject pri, String gName);

  /**
   * Called when a principal is removed from a group.
   * @param pri the principal removed; not null
   * @param gName the name of the group; not null; length not zero 
   */
  void principalRemoved(Subject pri, String gName);

  /**
   * Called when an identity directory is added to a group.
   * @param dir the identity directory added; not null
   * @param gName the name of the group; not null; length not zero 
   */
  void directoryAdded(URL dir, String gName);

  /**
   * Called when a identity directory is removed from a group.
   * @param dir the identity directory added; not null
   * @param gName the name of the group; not null; length not zero 
   */
  void directoryRemoved(URL dir, String gName);

}
