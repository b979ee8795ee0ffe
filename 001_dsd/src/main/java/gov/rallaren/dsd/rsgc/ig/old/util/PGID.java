/*
 * Delegates string form, hashing, length and byte encoding to the group_ identifier, so a subclass
 * must set group_ before any of these methods run.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

 /**
 * The parent class from which protocol group identifier classes must be derived.
 **/
public abstract class PGID
  implements NetObject {

  protected ProcID group_;
  protected String name_;

    public String toString() {
	return group_.toString();
    }

    public boolean equals(Object o) {
	// Accepts the argument only when this object is an instance of its runtime class; a null
	// argument throws here.
	if (o.getClass().isInstance((Object)this)) {
	    if (group_.equals(((PGID)o).group_)) {
		return true;
	    }
	}
	return false;
    }

    public int hashCode() {
	return group_.hashCode();
    }

    public int toByteArray(byte[] x, int off) {
	return group_.toByteArray(x, off);
    }

    public byte[] toByteArray() {
	byte[] b = new byte[group_.getLength()];
	group_.toByteArray(b, 0);
	return b;
    }

    public int getLength() {
	return group_.getLength();
    }
}
