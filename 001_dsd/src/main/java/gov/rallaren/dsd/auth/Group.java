package gov.rallaren.dsd.auth;

import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Groups contain principals and directories. Principals in this group
 * will be granted access to services.
 */
public class Group implements Serializable {

  private String name;
  private boolean local;
  /**
   * Principals and directories rely on their own equals and hashCode for duplicate checks.
   */
  private Set principals = new HashSet();
  private Set directories = new HashSet();

  Group(String name, boolean local) {
    // A null name fails here with NullPointerException; an empty name with
    // IllegalArgumentException.
    if(name.length() == 0) { throw new IllegalArgumentException(); }
    this.name = name;
    this.local = local;
  }

  /**
   * Returns the name of this group; never null.
   * @return the name of this group
   */
  public String getName() { return name; }

  /**
   * Returns whether the group has a specific name; equivalent
   * to <code>getName().equals(name)</code>.
   * @param name the name of the group; not null; length not zero
   * @return whether the group has a specific name
   */
  public boolean hasName(String name) { return name.equals(getName()); }

  /**
   * Returns whether the group is local only.
   * @return whether the group is local only
   */
  public boolean isLocal() { return local; }

  /**
   * Returns a principal array consisting of ALL the principals in this group.
   * @return a principal array consisting of ALL the principals
   */
  public Subject[] toPrincipalArray() {
    return (Subject[]) principals.toArray(new Subject[0]);
  }

  /**
   * Returns whether the group contains a specific principal.
   * @param pri the principal; null returns false
   * @return whether the group contains a specific principal
   */
  public boolean containsPrincipal(Subject pri) {
    return principals.contains(pri);
  }

  /**
   * Adds a principal to the group. If the principal was not already
   * added to the group, then return true; false otherwise.
   * @param pri the principal; not null
   * @return true if the principal was not already added to the group;
   * false otherwise
   */
  boolean addPrincipal(Subject pri) {
    // Package private so membership changes go through AuthorizationManager, which calls its hooks
    // first.
    return principals.add(pri);
  }  

  /**
   * Removes a principal from the group. If the principal was
   * already added to the group, then return true; false otherwise.
   * @param pri the principal; not null
   * @return true if the principal was already added to the group;
   * false otherwise
   */
  boolean removePrincipal(Subject pri) {
    return principals.remove(pri);
  }  

 /**
   * Returns an iterator of the principals in this group.
   * @return an iterator of the principals
   */
  Iterator principalIterator() {
    // Removing through this iterator changes the group directly, bypassing the manager and its
    // hooks.
    return principals.iterator();
  }
  
  /**
   * Returns an URL array consisting of ALL the directories in this group.
   * @return a directory array consisting of ALL the directories
   */
  public URL[] toDirectoryArray() {
    return (URL[]) directories.toArray(new URL[0]);
  }

 /**
   * Returns whether the group contains a specific directory.
   * @param dir the directory; not null
   * @return whether the group contains a specific directory
   */
  public boolean containsDirectory(URL dir) {
    return directories.contains(dir);
  }

 /**
   * Adds a directory to the group. If the directory was not already
   * added to the group, then return true; false otherwise.
   * @param dir the directory; not null
   * @return true if the directory was not already added to the group;
   * false otherwise
   */
  boolean addDirectory(URL dir) {
    // URL set membership uses URL.equals and hashCode, which may perform host name lookups.
    return directories.add(dir);
  }

 /**
   * Removes a directory from the group. If the directory was
   * already added to the group, then return true; false otherwise.
   * @param dir the directory; not null
   * @return true if the directory was already added to the group;
   * false otherwise
   */
  boolean removeDirectory(URL dir) {
    return directories.remove(dir);
  }

 /**
   * Returns an iterator of the directories in this group.
   * @return an iterator of the directories
   */
  Iterator directoryIterator() {
    return directories.iterator();
  }
  
  /**
   * Identity is the name alone; local flag, principals and directories are ignored, which lets
   * policies find a group by name.
   */
  public boolean equals(Object o) {
    if(this == o) { return true; }
    if(!(o instanceof Group)) { return false; }
    Group group = (Group) o;
    return hasName(group.getName());
  }

  /**
   * Kept consistent with equals by hashing only the name.
   */
  public int hashCode() { return getName().hashCode(); }

  public String toString() { return getName(); }
  
}
