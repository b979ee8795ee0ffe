/*
 * Bases equality, ordering, hashing, length and text form on the raw address in ip_, and leaves
 * byte encoding to subclasses. hashCode sums the bytes into hash_ only while hash_ is -1, so a
 * subclass sets it to -1 to enable the cache.
 */
package gov.rallaren.dsd.rsgc.ig.util;

import java.util.Arrays;

 /**
 * The parent class from which process identifier classes must be derived.
 **/
public abstract class ProcID
  implements Comparable, NetObject {

  protected byte[] ip_;
  protected int hash_;

    public boolean equals(Object o) {
	if (o.getClass().isInstance((Object)this)) {
	    if (Arrays.equals(ip_, ((ProcID)o).ip_)) {
		return true;
	    }
	}
	return false;
    }

    public int compareTo(Object o) {
	byte[] tmp = ((ProcID)o).ip_;
	if (ip_.length != tmp.length) {
	    // Shorter addresses sort first: 4 against 16 bytes gives -12.
	    return ip_.length - tmp.length;
	}
	for (int i=0; i < ip_.length; ++i) {
	    if (ip_[i] < tmp[i]) return -1;
	    if (ip_[i] > tmp[i]) return 1;
	}
	return 0;
    }

    public String toString() {
	if (ip_.length == 4)
	    return Helper.addressByteArrayToString(ip_, 0, 4);
	// Any other length prints bytes 12 to 15.
	return Helper.addressByteArrayToString(ip_, 12, 4);
    }

    public int hashCode() {
	if (hash_ == -1) {
	    hash_ = 0;
	    for (int i=0; i < ip_.length; ++i) {
		hash_ += (int)ip_[i];
	    }
	}
	return hash_;
    }

    public abstract int toByteArray(byte[] x, int off);

    public byte[] toByteArray() {
	return ip_;
    }

    public int getLength() {
	return ip_.length;
    }
}
