package gov.rallaren.dsd.auth;

import java.io.Serializable;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * Immutable class containing information about a certification authority.
 */
public final class CAInfo implements Serializable {

  private X509Certificate[] certs;
  private URL[] idDirs;
  private String name;

  /**
   * Constructor specifing the certification authority chain and the
   * identity directories.
   * @param certs the certification authority chain; not null;
   * length not zero, elements not null; cert 0 is the CA that
   * signed the user cert; last cert is the self signed CA cert
   * @param idDirs the identity directories; not null; length not
   * zero, elements not null
   */
  public CAInfo(X509Certificate[] certs, URL[] idDirs) {
    // Null arrays fail here with NullPointerException; empty ones with IllegalArgumentException.
    if(certs.length == 0 || idDirs.length == 0) {
      throw new IllegalArgumentException();
    }
    // The arrays are stored as given, so later changes by the caller to them are seen by this
    // object.
    this.certs = certs;
    this.idDirs = idDirs;
  }

  /**
   * Returns a cert array of the certification authority chain. cert 0
   * is the CA that signed the user cert; last cert is the self signed
   * CA cert
   * @return a cert array of the certification authority chain
   */
  public X509Certificate[] toCertArray() {
    // Returns a copy of the array so callers cannot reorder or replace entries held here; the
    // certificates themselves are shared.
    X509Certificate[] ret = new X509Certificate[certs.length];
    System.arraycopy(certs, 0, ret, 0, ret.length);
    return ret;
  }

  /**
   * Returns the identity directories.
   * @return the identity directories
   */
  public URL[] toDirArray() {
    URL[] ret = new URL[idDirs.length];
    System.arraycopy(idDirs, 0, ret, 0, ret.length);
    return ret;
  }

  /**
   * Returns the name of the certification authority.
   * @return the name of the certification authority
   */
  public String getName() {
    if(name != null) { return name; }
    // Uses the last certificate, the self signed root, not certificate 0 used as the key by
    // AuthorizationManager.
    String temp = certs[certs.length - 1].getSubjectDN().getName();
    StringTokenizer st = new StringTokenizer(temp, ",");
    StringBuffer sb = new StringBuffer();
    // Reverses the comma separated parts and prefixes each with a slash; for example
    // "CN=Root,O=Lab" becomes "/O=Lab/CN=Root". Commas inside a value split it too. The result is
    // cached in name.
    do {
      sb.insert(0, '/');
      sb.insert(1, st.nextToken());
    } while(st.hasMoreTokens());
    name = sb.toString();
    return name;
  }

  /**
   * Returns the name of the certification authority.
   * @return the name of the certification authority
   */
  public String toString() { return getName(); }

}
