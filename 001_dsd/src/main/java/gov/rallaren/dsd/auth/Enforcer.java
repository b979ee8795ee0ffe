package gov.rallaren.dsd.auth;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Enforce authorization policies.
 */
public class Enforcer implements AuthConstants {

  private static Enforcer enforcer = null;

  protected Enforcer() {
  }

  /**
   * Returns the Enforcer.
   * @return the Enforcer
   * @throws AuthorizationException if the enforcer can not be started
   */
  public static Enforcer getInstance() throws AuthorizationException {
    // Same lazy, unsynchronized singleton pattern as AuthorizationManager; a failed start leaves
    // enforcer null so the next call tries again.
    if(enforcer != null) { return enforcer; }
    try {
      String name =
        System.getProperty(
          AUTHORIZATION_ENFORCER_CLASS_NAME,
          "gov.rallaren.dsd.auth.Enforcer");
      Class clazz = Class.forName(name);
      enforcer = (Enforcer) clazz.newInstance();
      return enforcer;
    } catch(Exception ex) {
      throw new AuthorizationException(
        "Unable to start enforcer:" + ex.getMessage());
    }
  }

  /**
   * Checks to see if the user is trusted by the registered PCAs.
   * @param chain the certification chain for the user; not null;
   * length not zero, elements not null; cert 0 is the CA that
   * signed the user cert; last cert is the self signed CA cert
   * @return true if the user is trusted by the registered PCAs
   * @throws AuthorizationException if trusted can not be determined
   */
  public boolean checkUserTrusted(X509Certificate[] chain)
    throws AuthorizationException {
    try {
      // A fresh in-memory PKCS12 store from the BC provider is built on each call, so CA infos
      // added since the last call are seen.
      KeyStore ks = KeyStore.getInstance(PKCS12, BC);
      ks.load(null, null);
      X509Certificate[] certs = getAcceptedIssuers();
      for(int i = 0; i < certs.length; i++) {
        // Entries are keyed by subject name; two issuers with the same subject name replace each
        // other in the store.
        String alias = certs[i].getSubjectDN().toString();
        ks.setCertificateEntry(alias, certs[i]);
      }
      TrustManagerFactory fac = TrustManagerFactory.getInstance("SunX509");
      fac.init(ks);
      X509TrustManager mngr = (X509TrustManager) fac.getTrustManagers()[0];
      // Failure to trust the chain shows as CertificateException and turns into false; other
      // checked errors become AuthorizationException.
      mngr.checkClientTrusted(chain, RSA);
      return true;
    } catch(CertificateException ex) {
      return false;
    } catch (RuntimeException ex) {
      throw ex;
    } catch(Exception ex) {
      throw new AuthorizationException(ex);
    }
  }

  private X509Certificate[] getAcceptedIssuers() throws AuthorizationException {
    Set set = new HashSet();
    CAInfo[] temp = AuthorizationManager.getInstance().toCAInfoArray();
    for(int i = 0; i < temp.length; i++) {
      X509Certificate[] certs = temp[i].toCertArray();
      // Only certificate 0 of each CA chain, the CA that signed user certs, becomes a trust
      // anchor; the set drops duplicate certificates.
      set.add(certs[0]);
    }
    return (X509Certificate[]) set.toArray(new X509Certificate[0]);
  }

  /**
   * Checks to see if access is granted to a policy for a user.
   * @param pName the name of the policy; not null; length not zero
   * @param user the user wishing access
   * @return true if the user is granted access by the policy;
   * false otherwise
   * @throws AuthorizationException if the status can
   * not be determined
   */
  public boolean checkAccess(String pName, Subject user)
    throws AuthorizationException {
    // Null inputs deny access rather than throw; an unknown policy name also denies access.
    if(pName == null || user == null) { return false; }
    Policy policy = AuthorizationManager.getInstance().getPolicy(pName);
    if(policy == null) { return false; }
    return doCheckAccess(policy, user);
  }

 /**
   * @param policy the policy that contains the users/groups
   * @param sub the user being tested for access
   * @return true if the status is granted; false otherwise
   * @throws AuthorizationException if access can not be determined
   */
  public boolean doCheckAccess(Policy policy, Subject sub)
    throws AuthorizationException {
    // Rejection is checked first, so a rejected user is denied even when a group grants access.
    Subject[] rejUsers = policy.toRejectedUserArray();
    for(int i = 0; i < rejUsers.length; i++) {
      if(rejUsers[i].equals(sub)) { return false; }
    }
    Group[] groups = policy.toGroupArray();
    for(int i = 0; i < groups.length; i++) {
      // Only local groups grant access; allowAny is not consulted here, so an allow-any policy
      // with no groups denies everyone not otherwise matched.
      if(groups[i].isLocal() && groups[i].containsPrincipal(sub)) {
        return true;
      }
    }
    return false;
  }

}
