/*
 * Checks that a default-built BaseGenericMsg survives a round trip. It is written into a byte
 * buffer, a second message is parsed back from that buffer, and every header getter of the two
 * must match. JUnit 3 runs the test through suite().
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 *  Unit tests for BaseGenericMsg. All test methods presume that there
 *  are no errors in getters.
 */

public class BaseGenericMsgTest
        extends TestCase {
    
    /* Constructor */
    public BaseGenericMsgTest(java.lang.String testName) {
        super(testName);
    }
    
    protected void setUp() {
    }

    /** 
     * Test wire serialization/deserialization 
     */
    public void testNet() {
        BaseGenericMsg msg = new BaseGenericMsg();
        // A generous buffer. Both the write and the parse use offset 0, so they must agree on
        // where the header starts.
        byte[] data = new byte[50000];
        msg.toByteArray(data, 0);
        BaseGenericMsg bgm = new BaseGenericMsg(data);
        Assert.assertEquals(msg.getVersion(), bgm.getVersion());
        Assert.assertEquals(msg.getType(), bgm.getType());
        Assert.assertEquals(msg.getSender(), bgm.getSender());
        Assert.assertEquals(msg.getPG(), bgm.getPG());
        Assert.assertEquals(msg.getSeq(), bgm.getSeq());
        Assert.assertEquals(msg.getTimestamp(), bgm.getTimestamp());
        Assert.assertEquals(msg.getLength(), bgm.getLength());
        Assert.assertEquals(msg.getCheckSum(), bgm.getCheckSum());

    }

    
    
    //------------------------------------------------------------
    
    public static Test suite() {
	return new TestSuite(BaseGenericMsgTest.class);
    }
}
