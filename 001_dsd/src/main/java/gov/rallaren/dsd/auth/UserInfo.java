/*
 * Wraps one user's certificate chain and private key, plus a settable global instance that stays
 * null until setInstance is called. The DN getters read the first certificate, which must be an
 * X.509 certificate.
 */
package gov.rallaren.dsd.auth;

import gov.rallaren.dsd.auth.util.DNUtil;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public class UserInfo {

  private static UserInfo userInfo;

  private Certificate[] certs;

  private PrivateKey pkey;

  public UserInfo(Certificate[] certs, PrivateKey pkey) {
    // An empty chain or a null key is rejected, so certs[0] below always exists; a null array
    // throws NullPointerException here.
    if((certs.length < 1) || (pkey == null)) {
      throw new IllegalArgumentException();
    }
    this.certs = certs;
    this.pkey = pkey;
  }

  public static UserInfo getInstance() {
    return userInfo;
  }

  public static void setInstance(UserInfo userInfo) {
    UserInfo.userInfo = userInfo;
  }

  public Certificate[] getCertificateChain() {
    return certs;
  }

  // get the user's X509 certificate.
  public Certificate getUserCertificate() {
    return certs[0];
  }

  public String getSubjectDN() {
    // The cast throws ClassCastException if the first certificate is not X.509.
    X509Certificate cert = (X509Certificate)getUserCertificate();
    return DNUtil.to500String(cert.getSubjectDN().toString());
  }

  public String getCADN() {
    X509Certificate cert = (X509Certificate)getUserCertificate();
    return DNUtil.to500String(cert.getIssuerDN().toString());
  }
  
  public PrivateKey getPrivateKey() {
    return pkey;
  }
}
