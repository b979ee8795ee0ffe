/*
 * Drives a MembAggregateLayer inside a client stack (PrintLayer over MembAggregateLayer over
 * IGLayer over SessionLayer over CNPLayer) by sending events in at the PrintLayer, with received
 * events reaching an EmptyLayer at the top. Whenever that EmptyLayer receives a type 5 event it
 * sends a data event and a leave event back down, so one join exercises all three sends; the
 * release flag switches this off. Each send is followed by a sleep before the test goes on.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPLayer;
import gov.rallaren.dsd.rsgc.ig.cnp.IGTransport;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.PrintLayer;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class MembAggregateLayerTest extends TestCase {
    
    private static final Identifier group =new Identifier("224.25.26.27[10002]");
    private Layer top;
    private Layer print;
    private Layer memb;
    private Layer ig;
    private Layer session;
    private Layer cnp;
    private boolean release;

    
    public MembAggregateLayerTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
 
        top = new EmptyLayer();
        print = new PrintLayer();
        memb = new MembAggregateLayer();
        ig = new IGLayer(group, 1, true, true);
        session = new SessionLayer();      
        cnp = new CNPLayer(new IGTransport(true, false));
        
        // Links run both ways except between the session and IGLayer, where only the downward link
        // is set.
        print.setLowerLayer(memb);
        memb.setLowerLayer(ig);
        ig.setLowerLayer(session);
        session.setLowerLayer(cnp);

        cnp.setUpperLayer(session);
        ig.setUpperLayer(memb);
        memb.setUpperLayer(print);
        print.setUpperLayer(top);

        release = false;
    }
    
    
    private void shutdownEvent() throws Exception {
        // IllegalStateException is swallowed because a layer may reject an event in its current
        // state, as SessionLayer does for sends other than type 5 while DISCONNECTED.
        try {
            print.onSendEvent(EventFactory.createShutdownEvent());
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(10);
    }
    
    
    private void joinEvent() throws Exception {
        try {
            Event event = EventFactory.createJoinEvent();
            print.onSendEvent(event);
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(10);
    }

    public void testLeaveEvent() throws Exception {
        try {
            leaveEvent();
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(10);
    }

    private void leaveEvent() throws RSGCException {
        Event event = EventFactory.createLeaveEvent();        
        print.onSendEvent(event);
    }

    
    public void testDataEvent() throws Exception {
        try {
            dataEvent();
        } catch (IllegalStateException e) {
            //Can fail the event can be sent in an invalid state
        }
        Thread.sleep(10);
    }
    
    private void dataEvent() throws RSGCException {
        Event event = EventFactory.createDataEvent();
        event.put("PAYLOAD", new String("hello").getBytes());
        print.onSendEvent(event);
    }    
    
    
    /**
     * Sequential test combining all positive event tests.
     */
    public void testAllInput() throws Exception {
        // Only a join is sent; the data and leave events come from EmptyLayer's reaction to type
        // 5.
        joinEvent();
        Thread.sleep(100);
    }

    
    public void testUserReleaseReference() throws Exception {
        // Set before joining so EmptyLayer does not send more events during this test.
        release = true;
        joinEvent();
        Thread.sleep(100);
        release();
        
        // After the test has dropped its references to the memb, ig and print layers and requested
        // collection, a data event for the group is fed straight into the session layer's receive
        // path.
        Event event2 = EventFactory.createDataEvent();
        event2.put("PAYLOAD", new String("hello").getBytes());
        event2.put("IDENTIFIER", group);
        
        session.onReceiveEvent(event2);
    }

    
    private void release() throws InterruptedException {
        memb = null;
        ig = null;
        print = null;
        System.gc();
        Thread.sleep(100);
    }

    

    public void testRelease() throws Exception {
        // With the top layer detached, EmptyLayer never sees received events here.
        print.setUpperLayer(null);
        
        joinEvent();
        
        print = null;
        System.gc();
        
        // The shutdown event enters the session layer from below after the test's reference to
        // print is gone.
        session.onReceiveEvent(EventFactory.createShutdownEvent());
        
        Thread.sleep(100);
    }
    
    
    public static Test suite() {
        // Looks up the test class by name once and caches it in membAggregateLayerTestClass.
        return new TestSuite(membAggregateLayerTestClass ==null ?  membAggregateLayerTestClass=classForName("gov.rallaren.dsd.rsgc.ig.client.MembAggregateLayerTest") :  membAggregateLayerTestClass);
    }
    static Class membAggregateLayerTestClass;
    static Class classForName(String className)  {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            // Turns a missing class into the unchecked NoClassDefFoundError, so suite() needs no
            // throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private class EmptyLayer extends Layer {
        public void onSendEvent(Event event) throws RSGCException {
        }
        
        public void onReceiveEvent(Event event) throws RSGCException {
            // Sends through print while still inside this receive callback, so those sends are
            // nested within the receive path.
            if (event.getType() == 5 && !release) {
                
                dataEvent(); //reinject a data event and a membership change
                
                leaveEvent();
            }
        }
    }
    

}
