/*
 * Gives GDHKeyExchange the byte-array form of its flows. On encoding it sizes a buffer for the
 * superclass's length-prefixed layout; on decoding it wraps the bytes and ignores the sender.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.security;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.interfaces.KeyExchangeWrapper;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import javax.crypto.spec.DHParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnonymousGDHKeyExchange
  extends GDHKeyExchange
{

  private static final Log log = LogFactory.getLog(AnonymousGDHKeyExchange.class);

  public AnonymousGDHKeyExchange(KeyExchangeWrapper wrapper, ProcessId pid, DHParameterSpec params) {
    super(wrapper, pid, params);
  }

  /**
   * encodeFlow
   *
   * @param bigInts BigInteger[]
   * @return byte[]
   */
  public byte[] encodeFlow(BigInteger[] bigInts) {
    // compute the length of the byte array to write.
    int bufSize = 0 ;
    for (int i = 0; i < bigInts.length; i++) {
      bufSize += bigInts[i].toByteArray().length;
    }

    // Four bytes for the element count plus four for each element's length; two values of 3 and 5
    // bytes need 4 + 8 + 8 = 20 bytes.
    ByteBuffer buf = ByteBuffer.allocate(4 + bigInts.length*4 + bufSize);
    return super.encodeFlow(buf, bigInts).array();
  }

  /**
   * decodeFlow
   *
   * @param bytes byte[]
   * @param from ProcessId
   * @return BigInteger[]
   */
  public BigInteger[] decodeFlow(byte[] bytes, ProcessId from) {
    ByteBuffer buf = ByteBuffer.wrap(bytes);
    // The sender is not used; decoding depends only on the lengths stored in the bytes, which the
    // superclass checks against the bytes remaining.
    return super.decodeFlow(buf);
  }


}
