package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides a Java representation of the network representation of a
 * timestamp, made of milliseconds since the epoch and a counting ID.
 **/
public class Timestamp
  implements Comparable, NetObject {

  /**
   * The offset within network object buffers specified in the NetObject
   * interface of the millis portion of the Object. This field is relative to
   * the beginning of the buffer.
   **/
  private static final int MILLIS_OFF = 0;

  /**
   * The length of the millis portion of the buffer representation of a
   * Timestamp Object contained in an array of bytes.
   **/
  private static final int MILLIS_LEN = 8;

  /**
   * The offset within network object buffers specified in the NetObject
   * interface of the count portion of the Object. This field is relative to
   * the beginning of the buffer.
   **/
  private static final int COUNT_OFF = MILLIS_LEN;

  /**
   * The length of the count portion of the buffer representation of a
   * Timestamp Object contained in an array of bytes.
   **/
  private static final int COUNT_LEN = 4;

  /**
   * The length of this Object in the buffer representation contained in an array
   * of bytes. This field is the sum of {@link gov.rallaren.dsd.rsgc.ig.util.Timestamp#MILLIS_LEN}
   * and {@link gov.rallaren.dsd.rsgc.ig.util.Timestamp#COUNT_LEN}.
   **/
  public static final int LEN = MILLIS_LEN + COUNT_LEN;

  /**
   * An unsigned 8 byte long integer containing the milliseconds after the epoch
   * stored in a primitive long value.
   * @see gov.rallaren.dsd.rsgc.ig.util.Timestamp#getMillis
   **/
  private long millis;

  /**
   * An unsigned 4 byte integer containing the counting ID stored in a
   * primitive long value.
   * @see gov.rallaren.dsd.rsgc.ig.util.Timestamp#getCount
   **/
  private long count;


  /**
   * Constructs a Timestamp instance from the given milliseconds and
   * counting ID.
   * @param millis Millisecond since epoch
   * @param count Sequence number
   */
  public Timestamp(long millis, long count) {
    // No range check is made, so values outside the unsigned widths are truncated when serialized.
    this.millis = millis;
    this.count = count;
  }
  
  /**
   * Constructs a Timestamp instance from a buffer. Assumes that the
   * milliseconds are at offset MILLIS_OFF within the buffer and of length
   * MILLIS_LEN, and that the cnt is at offset COUNT_OFF and of length COUNT_LEN.
   * @param buf Buffer containing a network time stamp object
   * @param off Offset within the buffer where the time stamp object starts
   */
  public Timestamp(byte[] buf, int off) {
    // The layout is 8 millisecond bytes followed by 4 count bytes, for 12 bytes from off.
    this.millis = Helper.byteArrayToUnsignedLong(buf, off+MILLIS_OFF);
    // The count is read unsigned into a long, so it stays in 0..4294967295.
    this.count = Helper.byteArrayToUnsignedInt(buf, off+COUNT_OFF);
  }

  /**
   * Gets the millis portion of the timestamp as a host long.
   * @return the millis portion
   */
  public long getMillis() {
    return millis;
  }

  /**
   * Gets the cnt portion of the timestamp as a host long.
   * @return the cnt portion
   */
  public long getCount() {
    return count;
  }

  /**
   * Populates a specified buffer within an array of bytes with the contents of
   * the buffer representation of this Object beginning at the specified offset.
   * @param newData The buffer array to populate.
   * @param off The offset within the specified buffer array to begin
   * populating.
   * @return The number of bytes written to the specified buffer array.
   **/
  public int toByteArray(byte[] newData, int off) {
    // Millis fills bytes off..off+7 and the count fills off+8..off+11.
    Helper.unsignedLongToByteArray(millis, newData, off + MILLIS_OFF);
    Helper.unsignedIntToByteArray(count, newData, off + COUNT_OFF);
    // This always returns LEN (12).
    return LEN;
  }

  /**
   * Returns a hash code value for this Object.
   * @return A hash code value for this Object.
   **/
  public int hashCode() {
    // Only the low 32 bits of millis are used, which stays consistent with equals since equal
    // objects share millis.
    return (int)millis;
  }

  /**
   * Determines whether this Object is equivalent to specified Object
   * instance.
   * @param obj The Object instance to test for equivalence.
   * @return <code>true</code> if this Object is equivalent to specified
   * Object instance; <code>false</code> otherwise.
   **/
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Timestamp)) {
      return false;
    }
    Timestamp ts = (Timestamp)obj;
    if (millis != ts.millis) {
      return false;
    }
    if (count != ts.count) {
      return false;
    }
    return true;
  }


  public String toString() {
     // The output is millis and count joined by a colon, e.g. "1000:3".
     return new String(millis+":"+count);
  }
  

  /**
   * Returns a negative integer, zero, or a positive integer based on the
   * lexicographic ordering
   * @param o Reference to the Object to compare with
   * @return a negative number ( < 0) if this object is less than o, 0 if this 
   * object is the same as o and a positive number (> 0), otherwise.
   **/
  public int compareTo(Object o) {
    Timestamp oo = (Timestamp)o;
    // Signed comparison is used, so millis at or above 2^63 would sort as negative.
    if (this.millis < oo.millis) return -1;
    if (this.millis > oo.millis) return 1;
    // The count only breaks ties between equal millis.
    if (this.count < oo.count) return -1;
    if (this.count > oo.count) return 1;
    return 0;
  }
}
