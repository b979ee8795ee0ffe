/*
 * Holds two long times and serializes them as two 8-byte values, first then second, 16 bytes in
 * all. A pair is valid only when the first time is non-negative and not after the second. The
 * invalid pair (-1, -2) fails both tests. equals and hashCode use both times.
 */
package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.NetObject;

/**
 * TimePair stores a pair of time values.
 * 
 */
public class TimePair implements NetObject {

    private static final int T1_OFF = 0;
    private static final int T1_LEN = 8;
    private static final int T2_OFF = T1_OFF+T1_LEN;
    private static final int T2_LEN = 8;
    public static final int LEN = T2_OFF+T2_LEN;

    private long t1_;
    private long t2_;

    public TimePair(long t1, long t2) {
        t1_ = t1;
        t2_ = t2;
    }

    public TimePair(byte[] data, int off) {
        t1_ = Helper.byteArrayToLong(data, off+T1_OFF);
        t2_ = Helper.byteArrayToLong(data, off+T2_OFF);
    }

    public static TimePair getInvalidTimePair() {
        return new TimePair(-1L, -2L);
    }

    public long getFirstTime() {
        return t1_;
    }

    public long getSecondTime() {
        return t2_;
    }

    /**
     * Changes the pair in place. Info refreshes the pair stored in a ProcInfo this way, and that
     * same object goes into outgoing maps.
     */
    void update(long t1, long t2) {
        t1_ = t1;
        t2_ = t2;
    }

    public boolean isValid() {
        return ((getFirstTime() <= getSecondTime()) &&
                (getFirstTime() >= 0));
    }

    public String toString() {
        return new String("{" + t1_ + "," +
                          t2_ + "}");
    }

    /**
     * Returns the byte count written, LEN, not the end offset.
     */
    public int toByteArray(byte[] newData, int off) {
        Helper.longToByteArray(t1_, newData, off+T1_OFF);
        Helper.longToByteArray(t2_, newData, off+T2_OFF);
        return LEN;
    }

    public boolean equals(Object o) {
        return (o instanceof TimePair) && 
            (this.getFirstTime() == ((TimePair)o).getFirstTime()) && 
            (this.getSecondTime() == ((TimePair)o).getSecondTime());
    }

    public int hashCode() {
        int result;
        result = (int)(t1_ ^ (t1_ >>> 32));
        result = 29 * result + (int)(t2_ ^ (t2_ >>> 32));
        return result;
    }
}
