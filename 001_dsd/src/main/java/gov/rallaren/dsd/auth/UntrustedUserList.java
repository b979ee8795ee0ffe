/*
 * Holds one shared, name-keyed table of certificate chains for users marked untrusted, and lets
 * observers hear about changes. Adding under an existing name replaces its chain. The add and
 * remove methods do not notify anyone themselves; callers call notifyChanges.
 */
package gov.rallaren.dsd.auth;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class UntrustedUserList extends Observable {

  private Map untrustedUsers;

  private static UntrustedUserList uul;

  private UntrustedUserList() {
    untrustedUsers = new HashMap();
  }
 
  public static UntrustedUserList getInstance() {
    if(uul == null) {
      uul = new UntrustedUserList();
    }
    return uul;
  }

  public void addUntrustedUser(String userName, Certificate[] chain) {
    untrustedUsers.put(userName, chain);
  }

  public void removeUntrustedUser(String userName) {
    untrustedUsers.remove(userName);
  }

  public Certificate[] getUntrustedUserCertificateChain(String userName) {
    return (Certificate[])untrustedUsers.get(userName);
  }

  public boolean containsUntrustedUser(String userName) {
    return untrustedUsers.containsKey(userName);
  }

  /**
   * Names come back in HashMap order, which is unspecified.
   */
  public String[] getAllUsers() {
    return (String[])untrustedUsers.keySet().toArray(new String[0]);
  }

  public void notifyChanges(Object obj) {
    // setChanged must come first, or Observable's notifyObservers does nothing.
    setChanged();
    notifyObservers(obj);
  }
}
