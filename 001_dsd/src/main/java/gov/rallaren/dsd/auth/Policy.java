package gov.rallaren.dsd.auth;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Policies contain groups and rejected users. All users in these
 * groups will be granted access to the services the policy provides.
 */
public final class Policy implements Serializable {

  private String name;
  private Set groups = new HashSet();
  private Set rejectedUsers = new HashSet();
  /**
   * Defaults to false, so a new policy grants access only through its groups.
   */
  private boolean allowAny;

  Policy(String name) {
    // A null name fails with NullPointerException; an empty one with IllegalArgumentException.
    if(name.length() == 0) { throw new IllegalArgumentException(); }
    this.name = name;
  }

  /**
   * Returns the name of this policy; never null, length not zero.
   * @return the name of this policy
   */
  public String getName() { return name; }

  /**
   * Returns whether the policy has a specific name; equivalent
   * to <code>getName().equals(name)</code>.
   * @param name the name of the policy; not null; length not zero
   * @return whether the policy has a specific name
   */
  public boolean hasName(String name) { return name.equals(getName()); }

  /**
   * Returns a group array consisting of ALL the groups in this
   * policy.
   * @return a group array consisting of ALL the groups
   */
  public Group[] toGroupArray() {
    // Returns a copy, so callers may change the policy while looping over the result.
    return (Group[]) groups.toArray(new Group[0]);
  }

  /**
   * Returns true if the policy contains a specific group.
   * @param group the group; null returns false
   * @return true if the policy contains a specific group,
   * false otherwise
   */
  public boolean containsGroup(Group group) {
    return groups.contains(group);
  }

  /**
   * Adds a group to the policy. If the group was not already added
   * to the policy, then return true; false otherwise.
   * @param group the group; not null
   * @return true if the group was not already added to the policy;
   * false otherwise
   */
  boolean addGroup(Group group) {
    // Package private so changes go through AuthorizationManager and its hooks.
    return groups.add(group);
  }  

  /**
   * Removes a group from the policy. If the group was
   * already added to the policy, then return true; false otherwise.
   * @param group the group; not null
   * @return true if the group was already added to the policy;
   * false otherwise
   */
  boolean removeGroup(Group group) {
    return groups.remove(group);
  }  

  /**
   * Returns an iterator of the groups in this policy.
   * @return an iterator of the groups
   */
  Iterator groupIterator() {
    // Live iterator; removing through it bypasses the manager's hooks.
    return groups.iterator();
  }

  /**
   * Returns a user array consisting of ALL the forcefully rejected
   * users in this policy.
   * @return a user array consisting of ALL the forcefully rejected users
   */
  public Subject[] toRejectedUserArray() {
    return (Subject[]) rejectedUsers.toArray(new Subject[0]);
  }

  /**
   * Returns true if the policy contains a rejected user.
   * @param user the forcefully rejected user; null returns false
   * @return true if the policy contains a forcefully rejected user,
   * false otherwise
   */
  public boolean containsRejectedUser(Subject user) {
    return rejectedUsers.contains(user);
  }

 /**
   * Adds a rejected user. If the user was not already added
   * to the policy, then return true; false otherwise.
   * @param user the forcefully rejected user; not null
   * @return true if the user was not already added to the policy;
   * false otherwise
   */
  boolean addRejectedUser(Subject user) {
    return rejectedUsers.add(user);
  }  

 /**
   * Removes a rejected user. If the user was
   * already added to the policy, then return true; false otherwise.
   * @param user the forcefully rejected user; not null
   * @return true if the user was already added to the policy;
   * false otherwise
   */
  boolean removeRejectedUser(Subject user) {
    return rejectedUsers.remove(user);
  }  

 /**
   * Returns an iterator of the rejected users in this policy.
   * @return an iterator of the rejected users
   */
  Iterator rejectedUserIterator() {
    return rejectedUsers.iterator();
  }

  /**
   * Checks to see if the policy allows any user to connect and perform
   * the services the policy allows.
   * @return true if any user is allowed to connect; false otherwise
   */
  public boolean getAllowAny() { return allowAny; }

  /**
   * Sets the policy to allow any user to connect and perform the
   * services the policy allows.
   * @param allowAny true to allow anonymous access , false otherwise
   * @return true if the status was changed
   */
  boolean setAllowAny(boolean allowAny) {
    // Returns false without change when the flag already has the requested value.
    if(this.allowAny == allowAny) { return false; }
    this.allowAny = allowAny;
    return true;
  }
  
  /**
   * Identity is the name alone, matching how AuthorizationManager keys policies.
   */
  public boolean equals(Object o) {
    if(this == o) { return true; }
    if(!(o instanceof Policy)) { return false; }
    Policy policy = (Policy) o;
    return getName().equals(policy.getName());
  }

  /**
   * Hashes only the name, consistent with equals.
   */
  public int hashCode() { return getName().hashCode(); }

  public String toString() { return getName(); }


}
