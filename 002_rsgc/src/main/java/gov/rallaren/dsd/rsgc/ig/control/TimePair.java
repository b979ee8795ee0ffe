package gov.rallaren.dsd.rsgc.ig.control;

import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.NetObject;

/**
 *
 *  Holds a pair of Lamport times {A, B}, in which A<=B.  This pair of
 *  times is used to figure out the delay of the system.
 */
public class TimePair implements NetObject {

	private static final int T1_OFF = 0;
	private static final int T1_LEN = 8;
	
	private static final int T2_OFF = T1_OFF+T1_LEN;
	private static final int T2_LEN = 8;
	
	/**
	 * Wire form is 16 bytes: t1 at offset 0 and t2 at offset 8, each 8 bytes.
	 */
	public static final int LEN = T2_OFF+T2_LEN;

	private long t1_;
	private long t2_;

	/**
	 * Initializes this TimePair to the values given.  If the values are
	 * not valid then the TimePair will not be valid.
	 */
	public TimePair(long t1, long t2) {
		t1_ = t1;
		t2_ = t2;
	}

	public TimePair(byte[] x, int off) {
		t1_ = Helper.byteArrayToLong(x, off+T1_OFF);
		t2_ = Helper.byteArrayToLong(x, off+T2_OFF);
	}

	/**
	 * Returns a new invalid TimePair
	 */
	public static TimePair getInvalidTimePair () {
		// -1 fails the non-negative test in isValid, and -2 is also below -1, so the pair fails
		// both tests.
		return new TimePair(-1, -2);
	}

	/**
	 * Returns this TimePair's first Lamport time
	 */
	public long getFirstTime() {
		return t1_;
	}

	/**
	 * Returns this TimePair's second Lamport time
	 */
	public long getSecondTime() {
		return t2_;
	}

	void update(long t1, long t2) {
		t1_ = t1;
		t2_ = t2;
	}

	/**
	 * Returns true if getFirstTime() <= getSecondTime() and getFirstTime()
	 * is non-negative.
	 */
	public boolean isValid() {
		// Equal times count as valid, so a zero-length interval is allowed.
		return ((getFirstTime() <= getSecondTime()) &&
				(getFirstTime() >= 0));
	}

	public String toString() {
		return new String("{"+t1_+","+t2_+"}");
	}

	public int toByteArray(byte[] newData, int off) {
		Helper.longToByteArray(t1_, newData, off+T1_OFF);
		Helper.longToByteArray(t2_, newData, off+T2_OFF);
		
		return LEN;
	}

	/**
	 * hashCode is not overridden, so equal pairs can have different hash codes in hashed
	 * collections.
	 */
	public boolean equals(Object o) {
		return ((o instanceof TimePair) &&
				(getFirstTime() == ((TimePair) o).getFirstTime()) &&
				(getSecondTime() == ((TimePair) o).getSecondTime()));
	}
}
