package gov.rallaren.dsd.rsgc.ig.util;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Provides a Java representation of an inter-network network identifier,
 * made of a 16 byte address and an unsigned numeric identifier.
 **/
public class NetIdentifier
  implements Comparable, NetObject {

  /**
   * Byte array of length {@link gov.rallaren.dsd.rsgc.ig.util.NetIdentifier#ADDR_LEN} of raw octets
   * representing a unique inter-network address.
   **/
  private byte[] address;

  /**
   * The network identifier portion of the inter-network network identifier
   * pair as an unsigned integer. Bounds on NID values can be found in the
   * Constants class.
   **/
  private long nid;

  /**
   * The default NID value used in particular constructors.
   **/
  private static final long DEF_NID = 0;

  /**
   * The offset within network object buffers specified in the NetObject
   * interface where the address is stored.
   **/
  public static final int ADDR_OFF = 0;

  /**
   * The length of the ADDR portion of the buffer representation of a
   * NetIdentifier Object contained in an array of bytes.
   **/
  public static final int ADDR_LEN = 16;

  /**
   * The offset within network object buffers specified in the NetObject
   * interface of the NID portion of the Object. This field is relative to
   * the beginning of the buffer.
   **/
  public static final int NID_OFF = ADDR_OFF + ADDR_LEN;

  /**
   * The length of the NID portion of the buffer representation of a NetIdentifier
   * Object contained in an array of bytes.
   **/ 
  public static final int NID_LEN = 4;

  /**
   * The length of this Object in the buffer representation contained in an array
   * of bytes. This field is the sum of {@link gov.rallaren.dsd.rsgc.ig.util.NetIdentifier#ADDR_LEN}
   * and {@link gov.rallaren.dsd.rsgc.ig.util.NetIdentifier#NID_LEN}.
   **/
  public static final int LEN = ADDR_LEN + NID_LEN;

  /**
   * Constructs a NetIdentifier instance from an IP address or hostname.
   * @param name The hostname or ASCII dot representation of an IP address.
   * @exception IOException Thrown if the specified hostname cannot be resolved
   * into an inter-network address.
   **/
  public NetIdentifier(String name) throws IOException {
    // The nid defaults to zero, so two identifiers for the same host built this way are equal.
    this(name, DEF_NID);
  }

  /**
   * Constructs a NetIdentifier instance from an IP address or hostname.
   * @param name The hostname or ASCII dot representation of an IP address.
   * @param nid The numeric identifier portion of the inter-network network
   * identifier pair.
   * @exception IOException Thrown if the specified hostname cannot be resolved
   * into an inter-network address.
   **/
  public NetIdentifier(String name, long nid) throws IOException {
    // Name resolution happens here and may block on a lookup; an unresolvable name raises the
    // IOException.
    InetAddress addr = InetAddress.getByName(name);
    this.init(addr, nid);
  }

  /**
   * Constructs a NetIdentifier instance from an InetAddress instance.
   * @param addr The InetAddress instance from which to construct the instance.
   * @param nid The numeric identifier portion of the inter-network network
   * identifier pair.
   **/
  public NetIdentifier(InetAddress addr, long nid) {
    // The address bytes come from addr and are widened to ADDR_LEN when shorter.
    this.init(addr, nid);
  }

  /**
   * Constructs a NetIdentifier instance from the buffer representation of a
   * NetIdentifier Object contained in an array of bytes.
   * @param x The buffer array from which to construct the instance.
   * @param off The offset within the specified buffer array from which to
   * construct the instance.
   **/
  public NetIdentifier(byte[] x, int off) {
    // The layout is ADDR_LEN address bytes at ADDR_OFF, then NID_LEN nid bytes at NID_OFF, so x
    // needs at least off + LEN bytes.
    this.address = new byte[ADDR_LEN];
    System.arraycopy(x, off + ADDR_OFF, this.address, 0, ADDR_LEN);
    // The nid is read as unsigned, so a stored 0xFFFFFFFF becomes 4294967295 rather than -1.
    this.nid = Helper.byteArrayToUnsignedInt(x, off + NID_OFF);
  }

  /**
   * Creates an instance of NetIdentifier from the address at the start of a
   * buffer and the default network identifier (nid).
   * @param x buffer containing the address from which the instance is
   * constructed
   */
  public NetIdentifier(byte[] x) {
    // Only the first ADDR_LEN bytes of x are read; any nid bytes that follow are ignored and the
    // nid is set to zero.
    this.address = new byte[ADDR_LEN];
    System.arraycopy(x, 0, this.address, 0, ADDR_LEN);
    this.nid = DEF_NID;
  }
  
  /**
   * Initializes the instance.
   * @param addr The InetAddress instance from which to initialize the
   * instance.
   * @param nid The numeric identifier portion of the inter-network network
   * identifier pair as an unsigned integer.
   **/
  private void init(InetAddress addr, long nid) {
    // getAddress gives 4 bytes for IPv4 and 16 for IPv6; any length other than 16 takes the mapped
    // branch.
    byte[] buf = addr.getAddress();
    if (buf.length != ADDR_LEN) {
      /* this is a IPv4 address, need to create a
       * mapped IPv6 address
       */
      this.address = new byte[ADDR_LEN];
      Helper.intToByteArray(0x0000ffff, this.address, 8);
      // The four IPv4 octets fill bytes 12..15.
      System.arraycopy(buf, 0, this.address, 12, 4);
    } else {
      // The array from getAddress is kept as is, not copied.
      this.address = buf;
    }
    // The nid must fit the unsigned range written as NID_LEN bytes; this check runs after the
    // address is set, so a rejected nid still throws before the object is used.
    if ((nid < 0) || (nid > Constants.UINT_SIZE)) {
      throw new IllegalArgumentException(
        "The numeric identifier must be in the range [" + 
        0 + ", " + Constants.UINT_SIZE + "]");
    }
    this.nid = nid;
  }

  /**
   * Returns a byte array containing the address portion of this Object of
   * length {@link gov.rallaren.dsd.rsgc.ig.util.NetIdentifier#ADDR_LEN}.
   * @return A byte array containing the address portion of this Object.
   **/
  public byte[] getBinaryAddress() {
    // This returns the internal array, so changes by a caller alter this identifier, its equality
    // and its ordering.
    return this.address;
  }

  /**
   * Returns an ASCII string representation of the IP address. The format of
   * the string is either dotted decimal for IPv4 or colon separated
   * hex pairs for IPv6
   * @return An ASCII string representing the IP address. 
   **/
  public String getTextAddress() {
    // The whole 16-byte address is passed, including the mapped prefix for IPv4 sources.
    return Helper.addressByteArrayToString(this.address, 0, this.address.length);
  }

  /**
   * Returns the numeric identifier portion of this Object as an unsigned
   * integer stored in a 8 byte long integer.
   * @return The numeric identifier portion of this Object as an unsigned
   * integer stored as a long.
   **/
  public long getNID() {
    return this.nid;
  }

  /**
   * Determines whether this Object is equivalent to specified Object
   * instance.
   * @param o The Object instance to test for equivalence.
   * @return <code>true</code> if this Object is equivalent to specified
   * Object instance; <code>false</code> otherwise.
   **/
  public boolean equals(Object o) {
    // Two identifiers are equal only when both the nid and all address bytes match.
    if (this == o) {
      return true;
    }
    if (!(o instanceof NetIdentifier)) {
      return false;
    }
    NetIdentifier identifier = (NetIdentifier)o;
    if (this.nid != identifier.nid) {
      return false;
    }
    if (!Arrays.equals(this.address, identifier.address)) {
      return false;
    }
    return true;
  }

  /**
   * Returns a hash code value for this Object, derived from the network
   * identifier portion only.
   * @return A hash code value for this Object.
   **/
  public int hashCode() {
    // The hash uses only the nid, so identifiers that share a nid collide whatever their address;
    // this stays consistent with equals.
    return (int)(this.nid ^ (this.nid >>> 32));
  }

  /**
   * Compares the address bytes in order, then the numeric identifier.
   * @param o Reference to the NetIdentifier object to compare with
   * @return a negative but indeterminate number ( < 0) if this object is less 
   * than o, 0 if this object is the same as o and a positive but indeterminate 
   * number (> 0), otherwise.
   **/
  public int compareTo(Object o) {
    // Passing anything other than a NetIdentifier throws ClassCastException.
    NetIdentifier oo = (NetIdentifier)o;
    for (int i=0; i<this.address.length; i++) {
      // Bytes compare as signed Java bytes, so 0x80..0xFF sort before 0x00..0x7F.
      if (this.address[i] < oo.address[i]) {
        return -1;
      }
      if (this.address[i] > oo.address[i]) {
        return 1;
      }
    }
    // The nid only breaks ties between identical addresses.
    if (this.getNID() < oo.getNID()) {
      return -1;
    }
    if (this.getNID() > oo.getNID()) {
      return 1;
    }
    return 0;
  }

  /**
   * Populates a specified buffer within an array of bytes with the contents of
   * the buffer representation of this Object beginning at the specified offset.
   * @param x The buffer array to populate.
   * @param off The offset within the specified buffer array to begin
   * populating.
   * @return The number of bytes written to the specified buffer array.
   **/
  public int toByteArray(byte[] x, int off) {
    // The address is written first and the nid after it, so x needs LEN bytes from off.
    System.arraycopy(this.address, 0,
                     x, off + NetIdentifier.ADDR_OFF,
                     NetIdentifier.ADDR_LEN);
    Helper.unsignedIntToByteArray(this.nid,
                                  x, off + NetIdentifier.NID_OFF);
    // This always returns LEN (20), whatever the contents.
    return NetIdentifier.LEN;
  }

  /**
   * Returns a new byte array containing the buffer representation of this
   * Object.
   * @return A new byte array containing the buffer representation of this
   * Object.
   **/
  public byte[] toByteArray() {
    byte[] ret = new byte[NetIdentifier.LEN];
    this.toByteArray(ret, 0);
    return ret;
  }

  /**
   * Creates a string consisting of the text representation of the address
   * followed by a '[nid]' representation of the nid
   * @return A string representation of the NetIdentifier
   */
  public String toString() {
    return getTextAddress()+"["+nid+"]";
  }
}
