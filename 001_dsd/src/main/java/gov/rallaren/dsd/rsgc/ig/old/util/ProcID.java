/*
 * Abstract process identifier built on an address byte array. Equality, ordering, hashing and the
 * text form all come from ip_, while subclasses supply the serialization.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.util.Arrays;

public abstract class ProcID implements Comparable, NetObject {
    protected byte[] ip_;
    protected int hash_;

    public boolean equals(Object o) {
        boolean e = false;

        if (o.getClass().isInstance(this) &&
            Arrays.equals(ip_, ((ProcID) o).ip_)) {
            e = true;
        }

        return e;
    }

    /**
     * Shorter arrays sort first; arrays of equal length compare byte by byte as signed Java bytes,
     * so a byte 0x80 (-128) sorts before 0x7F.
     */
    public int compareTo(Object o) {
        byte[] tmp = ((ProcID) o).ip_;
        if (ip_.length != tmp.length) {
            return (ip_.length - tmp.length);
        }
        for (int i = 0; i < ip_.length; i++) {
            if (ip_[i] < tmp[i]) {
                return -1;
            } else if (ip_[i] > tmp[i]) {
                return 1;
            }
        }
        return 0;
    }
    public String toString() {
        if (ip_.length == 4) {
            return Helper.addressByteArrayToString(ip_, 0, 4);
        } else {
            // Any length other than 4 is formatted from the four bytes starting at offset 12.
            return Helper.addressByteArrayToString(ip_, 12, 4);
        }
    }
    public int hashCode() {
        // Computed only when hash_ is -1, as the sum of the signed bytes.
        if (hash_ == -1) {
            hash_ = 0;
            for (int i = 0; i < ip_.length; i++) {
                hash_ += ip_[i];
            }
        }
        return hash_;
    }

    public abstract int toByteArray(byte[] b, int off);
    
    public int getLength() {
        return ip_.length;
    }
}
