/*
 * Orders events by a millisecond value plus a counter that breaks ties, and encodes them as 12
 * bytes: an 8-byte millis at offset 0, then a 4-byte count at offset 8. The byte-array constructor
 * reads the same layout that toByteArray writes, so a value written at off reads back from that
 * same off.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public class Timestamp implements Comparable, NetObject {

    private static final int MILLIS_OFF = 0;
    private static final int MILLIS_LEN = 8;
    private static final int COUNT_OFF = MILLIS_OFF + MILLIS_LEN;
    private static final int COUNT_LEN = 4;

    public static final int LEN = MILLIS_LEN + COUNT_LEN;

    private long millis;
    /**
     * Held as a long because the wire form is an unsigned 32-bit value.
     */
    private long count;

    public Timestamp(long millis, long count) {
        this.millis = millis;
        this.count = count;
    }

    public Timestamp(byte[] buf, int off) {
        millis = Helper.byteArrayToUnsignedLong(buf, off + MILLIS_OFF);
        count = Helper.byteArrayToUnsignedInt(buf, off + COUNT_OFF);
    }

    public long getMillis() {
        return millis;
    }

    public long getCount() {
        return count;
    }

    public int toByteArray(byte[] newData, int off) {
        Helper.unsignedLongToByteArray(millis, newData, off + MILLIS_OFF);
        Helper.unsignedIntToByteArray(count, newData, off + COUNT_OFF);

        return LEN;
    }

    public int hashCode() {
        // Uses the low 32 bits of millis; equal timestamps share the same millis, so this agrees
        // with equals.
        return (int) millis;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Timestamp)) {
            return false;
        } else {
            Timestamp ts = (Timestamp) obj;
            if (millis != ts.millis) {
                return false;
            } else if (count != ts.count) {
                return false;
            } else {
                return true;
            }
        }
    }

    public String toString() {
        return new String(millis + ":" + count);
    }

    /**
     * Orders by millis, then by count: 1000:5 < 1000:7 < 1001:0.
     */
    public int compareTo(Object o) {
        Timestamp ts = (Timestamp)o;

        if (millis < ts.millis) {
            return -1;
        } else if (millis > ts.millis) {
            return 1;
        } else if (count < ts.count) {
            return -1;
        } else if (count > ts.count) {
            return 1;
        } else {
            return 0;
        }
    }
}
