/*
 * Exercises the Helper functions that convert numbers to and from byte arrays, turn address bytes
 * into text, turn seconds into milliseconds, pick bounded random numbers and compute set
 * difference and intersection. Each test builds known inputs, runs the conversion one way or both
 * ways, and asserts the expected value, mostly as round trips.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 *  Unit tests for the Helper conversion and utility functions.
 */

public class FuncTest
        extends TestCase {
    
    /* Constructor */
    public FuncTest(java.lang.String testName) {
        super(testName);
    }
    
    //------------------------------------------------------------
    
    public void testByteArrayUnsignedShortConversion(){
      //Boundaries?
      
      int origVal = 45000;
      // 45000 is above Short.MAX_VALUE (32767), so the round trip only holds if the two bytes are
      // read back as unsigned.
      byte[] calcBytes = new byte[Constants.SHORT_BYTES];
      
      Helper.unsignedShortToByteArray(origVal, calcBytes, 0);
      Assert.assertTrue("Failed on converting back to value", 
              (origVal == Helper.byteArrayToUnsignedShort(calcBytes, 0)));
      
    }
    
    public void testByteArrayIntConversion(){
      //Boundaries?
      int origVal = 0x00000401;
      // These bytes fix the byte order as most significant first: 4*256 + 1 = 1025 = 0x401.
      byte[] origBytes = {0, 0, 4, 1};
      byte[] calcBytes = new byte[Constants.INT_BYTES];
      
      Assert.assertEquals("Failed on converting from byte array", origVal,
              Helper.byteArrayToInt(origBytes, 0));
      Helper.intToByteArray(origVal, calcBytes, 0);
      Assert.assertTrue("Failed on converting to byte array", 
              Arrays.equals(origBytes, calcBytes));
    
      // -1 has every bit set, so reading it back as a signed int must give -1, not a large
      // positive value.
      Helper.intToByteArray(-1, calcBytes, 0);
      Assert.assertEquals("Failed on negative number", -1,
              Helper.byteArrayToInt(calcBytes, 0));
    }
    
    /**
     * @todo test negative input for unsigned values
     */
    public void testByteArrayUnsignedIntConversion(){
      //Boundaries?
      long origVal = 2222222222l;
      // 2222222222 exceeds Integer.MAX_VALUE (2147483647), so it needs a long on both sides and a
      // full unsigned 32-bit read.
      byte[] calcBytes = new byte[Constants.INT_BYTES];
      
      Helper.unsignedIntToByteArray(origVal, calcBytes, 0);
      Assert.assertTrue("Failed on converting back to value", 
              (origVal == Helper.byteArrayToUnsignedInt(
              calcBytes, 0)));
    }
    
    public void testByteArrayLongConversion(){
      //Boundaries?
      long origVal = 6392742L;
      // These are the big-endian bytes for 6392742: 97*65536 + 139*256 + 166, where -117 and -90
      // are the signed forms of 139 and 166.
      byte[] origBytes = {0, 0, 0, 0, 0, 97, -117, -90};
      byte[] calcBytes = new byte[Constants.LONG_BYTES];
      
      Assert.assertEquals("Failed on converting from byte array", origVal,
              Helper.byteArrayToLong(origBytes, 0));
      Helper.longToByteArray(origVal, calcBytes, 0);
      Assert.assertTrue("Failed on converting to byte array", 
              Arrays.equals(origBytes, calcBytes));
    }
    
    public void testAddressByteArrayStringConversion() throws Exception{
      //Boundaries?
      String host = "203.0.113.25";
      // getByName parses a literal address without a lookup, so getAddress yields its four raw
      // bytes.
      InetAddress addr = InetAddress.getByName(host);
      byte[] byteAddr = addr.getAddress();
      
      // The bytes must format back into exactly the dotted text they came from.
      Assert.assertEquals("Failed on converting from byte array (IPv4)", host, 
              Helper.addressByteArrayToString(byteAddr, 0, Constants.IPV4_ADDR_SIZE));
    }

    public void testMillisDoubleConversion(){
      //Boundaries
      double dVal = 386.3456;
      long mVal = 386345;
      // 386.3456 s becomes 386345 ms, so the remaining 0.6 ms is dropped rather than rounded up to
      // 386346.
      Assert.assertTrue("Failed on converting from double value", mVal == Helper.millisFromSeconds(dVal));
    }
    
    public void testRand(){
      // Both bounds are inclusive, as each assertion checks against the closed range.
      int val = Helper.rand(-3400, -1);
      Assert.assertTrue("Failed on negative numbers", val >= -3400 && val <= -1);
      val = Helper.rand(-5, 5);
      Assert.assertTrue("Failed on different sign numbers", val >= -5 && val <= 5);
      val = Helper.rand(0, 1);
      Assert.assertTrue("Failed on adjoining numbers", val == 0 || val == 1);
      val = Helper.rand(1, 1);
      Assert.assertTrue("Failed on same numbers", val == 1);
      try{
        // A lower bound above the upper one must raise IllegalArgumentException; reaching fail()
        // means it did not.
        val = Helper.rand(9, 1);
        Assert.fail("Didn't throw IllegalArgumentException when first arg greater than second arg");
      }catch(IllegalArgumentException iae){}
    }
    
    public void testSets(){
      // new String makes distinct objects, so the set operations must compare by equals, not by
      // identity.
      Set s1 = new HashSet();
      s1.add(new String("hello"));
      s1.add(new String("goodbye"));
      Set s2 = new HashSet(s1);
      s2.add(new String("content"));
      Set minus = new HashSet();
      minus.add(new String("content"));
      Set intersect = new HashSet();
      intersect.add(new String("hello"));
      intersect.add(new String("goodbye"));
      
      // s2 minus s1 leaves just "content". The reverse is empty, which is why the next assertion
      // expects inequality.
      Assert.assertTrue("Set minus failed", minus.equals(Helper.setMinus(s2, s1)));
      Assert.assertTrue("Set minus failed", !minus.equals(Helper.setMinus(s1, s2)));
      Assert.assertTrue("Set intersection failed", intersect.equals(Helper.setIntersection(s1, s2)));
      Assert.assertTrue("Set intersection failed", intersect.equals(Helper.setIntersection(s2, s1)));
      Assert.assertTrue("Set intersection failed", s1.equals(Helper.setIntersection(s1, s1)));
    }

    //------------------------------------------------------------
    
    public static Test suite() {
	return new TestSuite(FuncTest.class);
    }
}
