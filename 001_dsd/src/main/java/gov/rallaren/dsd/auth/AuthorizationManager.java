package gov.rallaren.dsd.auth;

import gov.rallaren.dsd.auth.util.DNUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reader writer for authorization state.
 */
public class AuthorizationManager implements AuthConstants {

  /**
   * Shared by every caller of getInstance; created on first use and reused afterwards, including
   * when the configured class is a subclass.
   */
  private static AuthorizationManager authorizationManager = null;

  private Map caInfos = new HashMap();
  private Map policies = new HashMap();
  private Map groups = new HashMap();
  private UserInfos userInfos = new UserInfos();
  private List authListeners = new ArrayList();
  /**
   * Resources protected by each policy, for data and for metadata; not part of the saved state.
   */
  private ResourceMap dataResourceMap = new ResourceMap();
  private ResourceMap metaResourceMap = new ResourceMap();

  /**
   * Returns the AuthorizationManager.
   * @return the AuthorizationManager
   * @throws AuthorizationException if the manager can not be started
   */
  public static AuthorizationManager getInstance()
    throws AuthorizationException {
    // The null check and assignment are not synchronized, so two first callers on different
    // threads may each create an instance.
    if(authorizationManager == null) {
      try {
        // The system property may name a subclass that overrides the protected do* hooks; it needs
        // a public no-argument constructor for newInstance to work.
        String name =
          System.getProperty(
            AUTHORIZATION_MANAGER_CLASS_NAME,
            "gov.rallaren.dsd.auth.AuthorizationManager");
        Class clazz = Class.forName(name);
        // A class that is not an AuthorizationManager fails here with ClassCastException, which is
        // caught and reported like any other start failure.
        authorizationManager = (AuthorizationManager) clazz.newInstance();
      } catch(Exception ex) {
        ex.printStackTrace();
        throw new AuthorizationException(
          "Unable to start authorizer:" + ex.getMessage());
      }
    }
    return authorizationManager;
  }

  /**
   * Returns the base directory for authorization.
   * @return the base directory for authorization
   */
  public String getBase() {
    // Read on every call, so changing AUTH_BASE at run time redirects later save and load calls;
    // with no setting the working directory is used.
    Properties props = System.getProperties();
    return props.getProperty(AUTH_BASE, ".");
  }

  /**
   * Writes the authorization state.
   * @return true if the state is successfully written
   * @throws AuthorizationException if there is a problem writing the state
   */
  public boolean save() throws AuthorizationException {
    // The state file sits at AUTH_BASE/AUTH_STATE/AUTH_FILE; these constants are used as literal
    // path names, not as property keys to look up.
    File dir = new File(getBase(), AUTH_STATE);
    // The result of mkdirs is not checked; if the directory cannot be made, the stream open below
    // fails and is reported as an AuthorizationException.
    dir.mkdirs();
    try {
      FileOutputStream fos = new FileOutputStream(new File(dir, AUTH_FILE));
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      // The write order (CA infos, policies, groups, user infos) must match the read order in
      // load, or the casts there fail.
      oos.writeObject(caInfos);
      oos.writeObject(policies);
      oos.writeObject(groups);
      oos.writeObject(userInfos);
      oos.flush();
      oos.close();
      return true;

    } catch(IOException ex) {
      throw new AuthorizationException(ex);
    }
  }

  /**
   * Reads authorization state.
   * @return true if the state is successfully read
   * @throws AuthorizationException if there is a problem reading the state
   */
  public boolean load() throws AuthorizationException {
    File dir = new File(getBase(), AUTH_STATE);
    File state = new File(dir, AUTH_FILE);
    // A missing state file is not an error: the manager keeps its empty maps and the caller sees
    // false.
    if(!state.exists() || !state.isFile()) { return false; }
    try {
      FileInputStream fis = new FileInputStream(state);
      ObjectInputStream ois = new ObjectInputStream(fis);
      // Each field is replaced as soon as it is read, so a failure partway through leaves some
      // maps from the file and others from before.
      caInfos = (Map) ois.readObject();
      policies = (Map) ois.readObject();
      groups = (Map) ois.readObject();
      userInfos = (UserInfos) ois.readObject();
      fis.close();
      return true;
    } catch(ClassNotFoundException ex) {
      throw new AuthorizationException(ex);
    } catch(IOException ex) {
      throw new AuthorizationException(ex);
    }
  }

  /**
   * Returns true if the manager can handle distributed groups.
   * @return true if the manager can handle distributed groups, false
   * otherwise
   */
  public boolean canHandleDistributedGroups() {
    // Subclasses override this to return true; while it is false createGroup refuses non-local
    // groups.
    return false;
  }

  /**
   * Adds a auhorization listener to the manager. Redundancies are
   * are not removed from the listeners array.
   * @param authListener the auhorization listener
   */
  public void addAuthorizationListener(AuthorizationListener authListener) {
    // No duplicate check, so a listener added twice is notified twice.
    authListeners.add(authListener);
  }

  /**
   * Returns an array of the authorization listeners.
   * @return an array of the authorization listeners
   */
  public AuthorizationListener[] toAuthorizationListenerArray() {
    // Returns a snapshot; adding listeners later does not change an array already returned.
    return (AuthorizationListener[])
      authListeners.toArray(new AuthorizationListener[0]);
  }

  public ResourceMap getDataResourceMap() {
    return dataResourceMap;
  }

  public ResourceMap getMetaResourceMap() {
    return metaResourceMap;
  }

  /**
   * Returns the user infos.
   * @return the user infos
   */
  public UserInfos getUserInfos() {
    return userInfos;
  }

  /**
   * Creates a certification authority info. It must be true that
   * <code>containsCAInfo(certs[0].getSubjectDN())</code> equals
   * <code>false</code>.
   * @param certs the certification authority chain; not null;
   * length not zero, elements not null; begin with the certification
   * authority and end in the CA that signed the user cert
   * @param idDirs the identity directories; not null; length not
   * zero, elements not null
   * @return the new certification authority info 
   * @throws AuthorizationException if the new certification authority
   * info can not be created
   */
  public CAInfo createCAInfo(X509Certificate[] certs, URL[] idDirs)
    throws AuthorizationException {
    // The key is the X.500 form of the first certificate's subject, so lookups through getCAInfo
    // and removeCAInfo must pass the name in that same form.
    String dn = DNUtil.to500String(certs[0].getSubjectDN().toString());
    if(containsCAInfo(dn)) {
      throw new AuthorizationException(
        "");
    }
    // CAInfo rejects empty certificate or directory arrays with IllegalArgumentException before
    // any hook runs.
    CAInfo caInfo = new CAInfo(certs, idDirs);
    // The hook runs before the map is updated; if it throws, the CA info is not stored.
    doCreateCAInfo(caInfo);
    caInfos.put(dn, caInfo);
    return caInfo;
  }

  /**
   * Gets the certification authority info specified by name.
   * @param name the name of the certification authority info; not null;
   * length not zero
   * @return the certification authority info specified by
   * name, or null if it does not exist
   */
  public CAInfo getCAInfo(String name)
    throws AuthorizationException {
    return (CAInfo) caInfos.get(name);
  }

  /**
   * Checks to see if the certification authority info specified by
   * name exists.
   * @param name the name of the certification authority info; not null;
   * length not zero
   * @return true if it does exist; false otherwise
   */
  public boolean containsCAInfo(String name)
    throws AuthorizationException {
    return getCAInfo(name) != null;
  }

  /**
   * Removes the certification authority info specified by
   * name. It is assumed that the info is
   * already synchronized.
   * @param name the name of the certification authority info; not null;
   * length not zero
   * @return true
   * @throws AuthorizationException if the certification authority info can
   * not be removed
   */
  public boolean removeCAInfo(String name) throws AuthorizationException {
    // No existence check here; a name with no entry passes null to doRemoveCAInfo.
    CAInfo caInfo = getCAInfo(name);
    doRemoveCAInfo(caInfo);
    caInfos.remove(name);
    return true;  
  }

  /**
   * Creates a new policy. It must be true that
   * <code>containsPolicy(name)</code> equals
   * <code>false</code>.
   * @param name the name of the policy; not null; length not zero
   * @return the new policy 
   * @throws AuthorizationException if the new policy can not be created
   */
  public Policy createPolicy(String name) throws AuthorizationException {
    // A duplicate name is refused with an AuthorizationException carrying an empty message.
    if(containsPolicy(name)) {
      throw new AuthorizationException(
        "");
    }
    Policy policy = new Policy(name);
    // The subclass hook runs before the policy is stored, so a failing hook leaves no trace in the
    // map.
    doCreatePolicy(policy);
    policies.put(name, policy);
    return policy;
  }

  /**
   * Gets the policyspecified by name.
   * @param name the name of the policy; not null; length not zero
   * @return the policy specified by name, null if it does not
   * exist
   */
  public Policy getPolicy(String name) {
    return (Policy) policies.get(name);
  }

  /**
   * Checks to see if the policy specified by name exists.
   * @param name the name of the policy; not null; length not zero
   * @return true if the policy does exist; false otherwise 
   */
  public boolean containsPolicy(String name) {
    return policies.containsKey(name);
  }

  /**
   * Removes the policy specified by name.
   * @param name the name of the policy; not null; length not zero
   * @throws AuthorizationException if the policy can not be removed
   */
  public void removePolicy(String name)
    throws AuthorizationException {
    // A name with no policy leads to a NullPointerException on the next line.
    Policy policy = (Policy) policies.get(name);
    boolean allowAny = policy.getAllowAny();
    // Turning allowAny off already empties the group list only when switching on, so here groups
    // are only removed explicitly in the other branch; an allow-any policy holds no groups after
    // setAllowAny(true).
    if(allowAny) {
      setAllowAny(false, name);
    } else {
      // Works on an array copy so removeGroup can change the policy's group set while the loop
      // runs.
      Group[] groups = policy.toGroupArray();
      for(int i = 0; i < groups.length; i++) {
        removeGroup(groups[i].getName(), name);
      }
    }
    // Rejected users are removed one by one so each doRemoveRejectedUser hook fires before the
    // policy itself goes.
    Subject[] rejUsers = policy.toRejectedUserArray();
    for(int i = 0; i < rejUsers.length; i++) {
      removeRejectedUser(rejUsers[i], name);
    }
    doRemovePolicy(policy);
    policies.remove(name);
    dataResourceMap.removeResources(name);
    metaResourceMap.removeResources(name);
    // Listeners are told only about policy removal; creation and the other changes in this class
    // do not notify them.
    for(int i = 0; i < authListeners.size(); i++) {
      AuthorizationListener authListener =
        (AuthorizationListener) authListeners.get(i);
      authListener.policyRemoved(name);
    }
  }

  /**
   * Creates a new group. It must be true that
   * <code>containsGroup(name)</code> equals
   * <code>false</code>.
   * @param name the name of the group; not null; length not zero
   * @param local true if the group is local only; false otherwise
   * @return the new group 
   * @throws AuthorizationException if the new group can not be created
   */
  public Group createGroup(String name, boolean local)
    throws AuthorizationException {
    // A distributed group request fails with an unchecked RuntimeException, not
    // AuthorizationException, unless a subclass allows distributed groups.
    if(!local && !canHandleDistributedGroups()) {
      throw new RuntimeException();
    }
    if(containsGroup(name)) {
      throw new AuthorizationException(
        "");
    }
    Group group = new Group(name, local);
    doCreateGroup(group);
    groups.put(name, group);
    return group;
  }

  /**
   * Gets the group specified by name.
   * @param name the name of the group; not null; length not zero
   * @return the group specified by name, null if it does
   * not exist
   */
  public Group getGroup(String name) {
    return (Group) groups.get(name);
  }

  /**
   * Checks to see if the group specified by name exists.
   * @param name the name of the group; not null; length not zero
   * @return false if the group does not exist; true otherwise 
   */
  public boolean containsGroup(String name) {
    return groups.containsKey(name);
  }

  /**
   * Removes the group specified by name. If the
   * group has not already been removed from all policies it is
   * removed from each of them.
   * @param name the name of the group; not null; length not zero
   * @throws AuthorizationException if the group can not be removed
   */
  public void removeGroup(String name)
    throws AuthorizationException {
    // The group is first taken out of every policy, then emptied of principals, then removed; each
    // step calls the matching hook.
    Group group = (Group) groups.get(name);
    Iterator iter = policies.values().iterator();
    while(iter.hasNext()) {
      Policy policy = (Policy) iter.next();
      // Uses the two-argument overload, which returns false quietly for policies that never held
      // the group.
      removeGroup(name, policy.getName());
    }
    iter = group.principalIterator();
    while(iter.hasNext()) {
      Subject pri = (Subject) iter.next();
      // Always true for an element from the group's own iterator; iter.remove then removes it from
      // the group's set while iterating.
      if(group.containsPrincipal(pri)) {
        doRemovePrincipal(pri, group);
        // Removing through the iterator avoids ConcurrentModificationException on the principal
        // set.
        iter.remove();
      }
    }
    doRemoveGroup(group);
    groups.remove(name);
  }

  /**
   * Adds a group to a policy. If the group was not already added
   * to the policy, then return true; false otherwise.
   * @param gName the name of the group; not null; length not zero
   * @param pName the name of the policy; not null; length not zero
   * @return true if the group was not already added to the policy;
   * false otherwise
   * @throws AuthorizationException if the group can not be added
   */
  public boolean addGroup(String gName, String pName)
    throws AuthorizationException {
    Policy policy = (Policy) policies.get(pName);
    Group group = (Group) groups.get(gName);
    // Membership is by group name, because Group.equals and hashCode use only the name.
    if(policy.containsGroup(group)) { return false; }
    doAddGroup(group, policy);
    policy.addGroup(group);
    return true;
  }  

  /**
   * Removes a group from a policy. If the group was
   * already added to the policy, then return true; false otherwise.
   * @param gName the name of the group; not null; length not zero
   * @param pName the name of the policy; not null; length not zero
   * @return true if the group was already added to the policy;
   * false otherwise
   * @throws AuthorizationException if the group can not be removed
   */
  public boolean removeGroup(String gName, String pName)
    throws AuthorizationException {
    Policy policy = (Policy) policies.get(pName);
    Group group = (Group) groups.get(gName);
    // A name with no group gives null here, and the check then returns false without calling the
    // hook.
    if(!policy.containsGroup(group)) { return false; }
    doRemoveGroup(group, policy);
    policy.removeGroup(group);
    return true;
  }  

  /**
   * Adds a user that is forcefully rejected to a policy.
   * @param user the user that is forcefully rejected
   * in subject form; not null
   * @param pName the name of the policy; not
   * null; length not zero
   * @return true if the user was not already added to the policy;
   * false otherwise
   */
  public boolean addRejectedUser(Subject user, String pName)
    throws AuthorizationException {
    Policy policy = (Policy) policies.get(pName);
    if(policy.containsRejectedUser(user)) { return false; }
    doAddRejectedUser(user, policy);
    policy.addRejectedUser(user);
    return true;
  }  

  /**
   * Removes a forcefully rejected user from a policy.
   * @param user the forcefully rejected user in subject form;
   * not null  
   * @param pName the name of the policy; not null;
   * length not zero
   * @return true
   */
  public boolean removeRejectedUser(Subject user, String pName)
    throws AuthorizationException {
    Policy policy = (Policy) policies.get(pName);
    // Unlike the other remove methods there is no membership check, so the hook runs and true is
    // returned even if the user was never rejected.
    doRemoveRejectedUser(user, policy);
    policy.removeRejectedUser(user);
    return true;
  }  

  /**
   * Sets the policy to allow any user to connect and perform the
   * services the policy allows.
   * @param allowAny true to allow anonymous access, false otherwise 
   * @param pName the name of the policy; not null; length not zero
   * @return true if the policy was changed
   * @throws AuthorizationException if the policy can not be set to
   * allow or disallow any user
   */
  public boolean setAllowAny(boolean allowAny, String pName)
    throws AuthorizationException {
    Policy policy = (Policy) policies.get(pName);
    // No change means no hook call and a false result.
    if(policy.getAllowAny() == allowAny) { return false; }
    // Switching to allow-any drops every group from the policy first; switching back does not
    // restore them.
    if(!policy.getAllowAny() && allowAny) {
      Group[] groups = policy.toGroupArray();
      for(int i = 0; i < groups.length; i++) {
        removeGroup(groups[i].getName(), pName);
      }
    }
    // The hook runs before the policy flag changes, so a failing hook leaves the flag as it was.
    doSetAllowAny(allowAny, policy);
    policy.setAllowAny(allowAny);
    return true;
  }

  /**
   * Adds a user to the list of accepted principals for this group.
   * Only the principal is registered, no authorization services are
   * being granted based on this association
   * @param pri the user to be accepted
   * @param gName the name of the group; not null; length not zero
   * @return true if the principal was not already added to the group;
   * false otherwise
   * @throws AuthorizationException if the principal can not be
   * added
   */
  public boolean addPrincipal(Subject pri, String gName)
    throws AuthorizationException {
    Group group = (Group) groups.get(gName);
    // Principal equality is Subject.equals, so a principal that compares equal counts as already
    // present.
    if(group.containsPrincipal(pri)) { return false; }
    doAddPrincipal(pri, group);
    group.addPrincipal(pri);
    return true;
  }  

  /**
   * Removes a user from the list of accepted principals for this
   * group. The principal is no longer registered, no authorization
   * services are being granted based on this association
   * @param pri the accepted user
   * @param gName the name of the group; not null; length not zero
   * @return true if the principal was already added to the group;
   * false otherwise
   * @throws AuthorizationException if the principal can not be removed
   */
  public boolean removePrincipal(Subject pri, String gName)
    throws AuthorizationException {
    Group group = (Group) groups.get(gName);
    if(!group.containsPrincipal(pri)) { return false; }
    doRemovePrincipal(pri, group);
    group.removePrincipal(pri);
    return true;
  }  

  /**
   * Adds an identity directory to the list of identity directories
   * for this group.
   * @param dir the identity directory
   * @param gName the name of the group; not null; length not zero
   * @return true if the directory was not already added to the group;
   * false otherwise
   * @throws AuthorizationException if the directory can not be added
   */
  public boolean addDirectory(URL dir, String gName)
    throws AuthorizationException {
    Group group = (Group) groups.get(gName);
    // URL.equals may resolve host names, so the check can depend on name lookup.
    if(group.containsDirectory(dir)) { return false; }
    doAddDirectory(dir, group);
    group.addDirectory(dir);
    return true;
  }  

  /**
   * Removes an identity directory from the list of identity
   * directories for this group.
   * @param dir the identity directory
   * @param gName the name of the group; not null; length not zero
   * @return true if the directory was already added to the group;
   * false otherwise
   * @throws AuthorizationException if the directory can not be removed
   */
  public boolean removeDirectory(URL dir, String gName)
    throws AuthorizationException {
    Group group = (Group) groups.get(gName);
    if(!group.containsDirectory(dir)) { return false; }
    doRemoveDirectory(dir, group);
    group.removeDirectory(dir);
    return true;
  }  

  /**
   * Returns a CA info array consisting of ALL the CA infos.
   * @return a CA info array consisting of ALL the CA infos
   * @throws AuthorizationException if the list of CA infos can
   * not be received
   */
  public CAInfo[] toCAInfoArray() throws AuthorizationException {
    // Order follows the HashMap and is not stable across runs.
    return (CAInfo[]) caInfos.values().toArray(new CAInfo[0]);
  }

  /**
   * Returns a policy array consisting of ALL the policies.
   * @return a policy array consisting of ALL the policies
   * @throws AuthorizationException if the list of policies
   * can not be received
   */
  public Policy[] toPolicyArray() throws AuthorizationException {
    return (Policy[]) policies.values().toArray(new Policy[0]);
  }

  /**
   * Returns a group array consisting of ALL the groups.
   * @return a group array consisting of ALL the groups
   * @throws AuthorizationException if the list of groups can
   * not be received
   */
  public Group[] toGroupArray() throws AuthorizationException {
    return (Group[]) groups.values().toArray(new Group[0]);
  }

  /**
   * Live iterator over the map; structural changes to the map during iteration throw
   * ConcurrentModificationException.
   */
  protected Iterator caInfoIterator() {
    return caInfos.values().iterator();
  }
  
  protected Iterator policyIterator() {
    return policies.values().iterator();
  }
  
  protected Iterator groupIterator() {
    return groups.values().iterator();
  }
  
  /**
   * Empty hooks: subclasses override these to persist or forward each change; a thrown exception
   * stops the public method before the in-memory state changes.
   */
  protected void doCreateCAInfo(CAInfo caInfo)
    throws AuthorizationException {
  }

  protected void doRemoveCAInfo(CAInfo caInfo)
    throws AuthorizationException {
  }

  protected void doCreatePolicy(Policy policy)
    throws AuthorizationException {
  }

  protected void doRemovePolicy(Policy policy)
    throws AuthorizationException {
  }

  protected void doCreateGroup(Group group)
    throws AuthorizationException {
  }

  protected void doRemoveGroup(Group group) throws AuthorizationException {
  }

  protected void doAddGroup(Group group, Policy policy)
    throws AuthorizationException {
  }

  protected void doRemoveGroup(Group group, Policy policy)
    throws AuthorizationException {
  }

  protected void doAddRejectedUser(Subject user, Policy policy)
    throws AuthorizationException {
  }

  protected void doRemoveRejectedUser(Subject user, Policy policy)
    throws AuthorizationException {
  }

  protected void doSetAllowAny(boolean allowAny, Policy policy)
    throws AuthorizationException {
  }

  protected void doAddPrincipal(Subject pri, Group group)
    throws AuthorizationException {
  }

  protected void doRemovePrincipal(Subject pri, Group group)
    throws AuthorizationException {
  }

  protected void doAddDirectory(URL dir, Group group)
    throws AuthorizationException {
  }

  protected void doRemoveDirectory(URL dir, Group group)
    throws AuthorizationException {
  }

}
