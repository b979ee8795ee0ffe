/*
 * Tests SessionLayer directly beneath a PrintLayer and above a CNPLayer by sending join, data and
 * leave events in at the PrintLayer. The session has no upper layer set. It learns where to
 * deliver received events for the group only from the join, which names the PrintLayer as
 * DESTINATION. The tests sleep after sending before they continue.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPLayer;
import gov.rallaren.dsd.rsgc.ig.cnp.IGTransport;
import gov.rallaren.dsd.rsgc.ig.util.DeliveryType;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.PrintLayer;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**Tests the SessionLayer functionality.
 */
public class SessionLayerTest extends TestCase {
    
    private static final Identifier group =new Identifier("224.25.26.27[10002]");
    private Layer top;
    private Layer print;
    private Layer session;
    private Layer cnp;
    
    public SessionLayerTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
 
        top = new EmptyLayer();
        print = new PrintLayer();
        session = new SessionLayer();      
        cnp = new CNPLayer(new IGTransport(true, false));
        
        print.setLowerLayer(session);
        session.setLowerLayer(cnp);
        
        cnp.setUpperLayer(session);
        
        print.setUpperLayer(top);
    }
    

    /**
     * Unlike the other send tests, a rejected join fails the test.
     */
    public void testJoinEvent() throws Exception {
        try {
            joinEvent();
        } catch (IllegalStateException e) {
            //Not ok event can be sent in an invalid state
            Assert.fail(e.toString());
        }
        Thread.sleep(100);//allow time to cleanse the system.
    }
    
    private void joinEvent() throws RSGCException {
        Event event = EventFactory.createJoinEvent();        
        event.put("IDENTIFIER", group);
        event.put("TTL", new Integer(1));
        event.put("WANT_MEMB", new Boolean(true));
        event.put("WANT_DATA", new Boolean(true));
        event.put("DELIVERY_TYPE", DeliveryType.RTO );
        // SessionLayer's setupRoute maps IDENTIFIER to this listener, so received events carrying
        // the group identifier go to whatever layer print referred to at this call.
        event.put("DESTINATION", print);
        
        print.onSendEvent(event);
    }

    public void testLeaveEvent() throws Exception {
        try {
            // While the session is DISCONNECTED it rejects sends other than type 5 with
            // IllegalStateException, so when this test runs alone that rejection is tolerated.
            Event event = EventFactory.createLeaveEvent();        
            event.put("IDENTIFIER", new Identifier("224.25.26.27[10002]"));
            print.onSendEvent(event);
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(100);
    }
    
    public void testDataEvent() throws Exception {
        try {
            Event event = EventFactory.createDataEvent();
            event.put("IDENTIFIER", group);
            event.put("PAYLOAD", new String("hello").getBytes());
            print.onSendEvent(event);
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(100);
    }
    
    
    
    public void testTransportFailAfterStartup() throws Exception {
        // Builds a new transport layer with IGTransport's second flag set and rewires both links
        // before joining; the print layer still sits on the same session.
        cnp = new CNPLayer(new IGTransport(true, true));
        
        session.setLowerLayer(cnp);
        cnp.setUpperLayer(session);

        testJoinEvent();
        Thread.sleep(100);
    }
    
    
    /**
     * Sequential test combining all positive event tests.
     */
    public void testAllInput() throws Exception {
        // Only the join treats a rejection as a failure, so a failed join ends the sequence before
        // data and leave are tried.
        testJoinEvent();
        testDataEvent();
        testLeaveEvent();
    }

    
    public void testRestart() throws Exception {
        testAllInput();
        // The replacement print layer is linked only downward. The second join names it as
        // DESTINATION, so the same session now routes the group to it.
        print = new PrintLayer("new layer");
        print.setLowerLayer(session);
        testAllInput();
    }

    
    public void testUserReleaseReference() throws Exception {
        joinEvent();
        // Drops the test's own reference to the layer just registered as the join's destination,
        // then requests collection.
        print = null;
        System.gc();
        Thread.sleep(100);
    }

    
    


    public static Test suite() {
        // Caches the test class on first use.
        return new TestSuite(sessionLayerTestClass ==null ?  sessionLayerTestClass=classForName("gov.rallaren.dsd.rsgc.ig.client.SessionLayerTest") :  sessionLayerTestClass);
    }
    static Class sessionLayerTestClass;
    static Class classForName(String className)  {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Top layer that ignores every event, so nothing above print reacts.
     */
    private class EmptyLayer extends Layer {
        public void onSendEvent(Event event) throws RSGCException {
        }
        
        public void onReceiveEvent(Event event) throws RSGCException {
        }
    }
    

}
