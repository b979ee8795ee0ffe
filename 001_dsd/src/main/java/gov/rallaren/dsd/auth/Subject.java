package gov.rallaren.dsd.auth;

import gov.rallaren.dsd.auth.util.DNUtil;

import java.io.Serializable;

/**
 * A <code>Subject</code> represents a user subject. It consists of
 * distinctive name and CA distinctive name. The subject is immutable.
 *
 */
public final class Subject implements Serializable {

  /** The distinctive name of the subject. */
  private String dn;
  /** CA distinctive name of the subject. */
  private String caDN;

  public Subject(String dn, String caDN) {
    // A null name fails here too, with a NullPointerException rather than
    // IllegalArgumentException.
    if(dn.length() == 0 || caDN.length() == 0) {
      throw new IllegalArgumentException();
    }
    this.dn = dn;
    this.caDN = caDN;
  }

  public String getDN() {
    return dn;
  }
  
  public String getCADN() {
    return caDN;
  }  

  public boolean equals(Object o) {
    if(this == o) {
      return true;
    } else if (!(o instanceof Subject)) {
      return false;
    } else {
      Subject other = (Subject)o;
      return (getDN().equals(other.getDN()) &&
	      getCADN().equals(other.getCADN()));
    }
  }

  public int hashCode() {
    // The hash is taken over DN and CA DN concatenated, matching equals, which compares both
    // fields.
    StringBuffer sb = new StringBuffer(getDN());
    sb.append(getCADN());
    return sb.toString().hashCode();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append('[');
    sb.append(DNUtil.toCN(getDN()));
    sb.append(',');
    sb.append(DNUtil.toCN(getCADN()));
    sb.append(']');
    return sb.toString();
  }
}
