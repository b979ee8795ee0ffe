/*
 * JUnit tests for TimePair. Before each test, setUp builds fresh pairs: an invalid one, first
 * below second, first above second, and two equal pairs. The tests check validity, value equality,
 * and that a pair written to a byte buffer and read back equals the original.
 */
package gov.rallaren.dsd.rsgc.ig.old.node.control;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class TimePairTest extends TestCase {
	protected TimePair invalid;
	protected TimePair t1t2;
	protected TimePair t2t1;
	protected TimePair t1t1;
	protected TimePair m1m1;
	
	public TimePairTest (String name) {
		super(name);
	}
	
	protected void setUp() {
		invalid = TimePair.getInvalidTimePair();
		t1t2 = new TimePair(1,2);
		t2t1 = new TimePair(2,1);
		t1t1 = new TimePair(1,1);
		// m1m1 has the same values as t1t1 but is a separate object, so testEquals checks value
		// equality rather than identity.
		m1m1 = new TimePair(1,1);
	}
	
	public void testIsValid() {
		Assert.assertTrue("Invalid value handled incorrect",
						  !invalid.isValid());
		Assert.assertTrue("First value less than second value handled incorrect",
						  t1t2.isValid());
		Assert.assertTrue("First value greater than second value handled incorrect",
						  !t2t1.isValid());
		Assert.assertTrue("First value equal to second value handled incorrect",
						  t1t1.isValid());
	}

	public void testEquals()
	{
		Assert.assertEquals("Same objects handled incorrectly",
							invalid, invalid);		
		Assert.assertEquals("Objects with same values handled incorrectly",
							t1t1, m1m1);
		Assert.assertTrue("Objects with different values handled incorrectly",
						  !t1t2.equals(t2t1));		
		
	}
	public void testByteArrays()
	{
		// The buffer holds exactly one pair and is reused at offset 0, so each round trip
		// overwrites the last.
		byte[] buf = new byte[TimePair.LEN];
		TimePair tmp;
		
		invalid.toByteArray(buf, 0);
		tmp = new TimePair(buf, 0);
		Assert.assertEquals("Invalid object", invalid, tmp);

		t1t2.toByteArray(buf,0);
		tmp = new TimePair(buf, 0);
		Assert.assertEquals("T1t2 object", t1t2, tmp);

		t2t1.toByteArray(buf, 0);
		tmp = new TimePair(buf, 0);
		Assert.assertEquals("T2t1 object", t2t1, tmp);
		
		t1t1.toByteArray(buf, 0);
		tmp = new TimePair(buf, 0);
		Assert.assertEquals("T1t1 object", t1t1, tmp);
	}
	
	
	/**
	 * Looks up the class once and caches it in timePairTestClass; later calls reuse the cached
	 * Class.
	 */
	public static Test suite() {
		return new
			TestSuite(timePairTestClass == null ?
					  (timePairTestClass =
					   classForName("gov.rallaren.dsd.rsgc.ig.old.node.control.TimePairTest")) :
					  timePairTestClass);
	}

    static Class timePairTestClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException err) {
			// The checked exception is rethrown as an Error, so suite() needs no throws clause.
			throw new NoClassDefFoundError(err.getMessage());        
		}
	}

}
