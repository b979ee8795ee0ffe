/*
 * Implements DHPrivateKey over a BigInteger X and DH parameters that are set only in the
 * constructor, and reports its algorithm as "GDH".
 */
package gov.rallaren.dsd.rsgc.sgl;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public class GDHPeerKey implements DHPrivateKey {

  private BigInteger X;
  private DHParameterSpec params;

  public GDHPeerKey(DHParameterSpec params, BigInteger X) {
    this.params = params;
    this.X = X;
  }


  public BigInteger getX() {
    return X;
  }

  /**
   * getParams.
   *
   * @return DHParameterSpec
   */
  public DHParameterSpec getParams() {
    return params;
  }

  public byte[] getEncoded() {
    return X.toByteArray();
  }

  public String getAlgorithm() {
    return "GDH";
  }

  /**
   * No format name is given; getEncoded returns the raw bytes of X, so X = 255 gives {0x00, 0xFF},
   * with a leading zero to keep the value positive.
   */
  public String getFormat() {
    return null;
  }

  public String toString() {
    return X.toString();
  }

}
