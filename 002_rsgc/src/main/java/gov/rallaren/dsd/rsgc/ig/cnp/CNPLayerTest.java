package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.ig.client.EventFactory;
import gov.rallaren.dsd.rsgc.ig.util.DeliveryType;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.PrintLayer;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import java.io.IOException;
import java.net.InetAddress;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test cases for the CNPLayer class.  These test cases need
 * to be split up into more distinct cases and also need to be
 * flushed out more in terms of what events are delivered and
 * verifying correct behavior.
 */
public class CNPLayerTest extends TestCase {
    private Layer top;
    private Layer print;
    private Layer cnp;
    private Object lock;
    
    public CNPLayerTest(String name) { 
        super(name);
    }
       
    protected void setUp() throws IOException {
        lock = new Object();
        top = new EmptyLayer();
        print = new PrintLayer();
        // Each test builds a fresh stack: top, then print, then cnp at the bottom.
        cnp = new CNPLayer(new IGTransport(true, false));
        
        print.setLowerLayer(cnp);
        cnp.setUpperLayer(print);
        print.setUpperLayer(top);
    }

    public void testStartupEvent() throws Exception
    {
        print.onSendEvent(EventFactory.createStartupEvent());
        // The short sleeps give the reader thread time to run before the test returns.
        Thread.sleep(10);
    }
       
    public void testShutdownEvent() throws Exception
    {
        print.onSendEvent(EventFactory.createShutdownEvent());
        Thread.sleep(10);
    }
        
    public void testConnectEvent() throws Exception
    {
        try {
            Event event = EventFactory.createConnectEvent();
            event.put("IDENTIFIER",
            new Identifier(InetAddress.getLocalHost().getHostAddress() + "[2]"));
            print.onSendEvent(event);
        }
        catch (IllegalStateException e) {
            // Succeed on validation that it cannot be sent until in started state.
        }
        
        Thread.sleep(10);
    }
        
    public void testDisconnectEvent() throws Exception
    {
        try {
            Event event = EventFactory.createDisconnectEvent();
            event.put("IDENTIFIER", 
        	new Identifier(InetAddress.getLocalHost().getHostAddress() + "[1]"));
            print.onSendEvent(event);
        }
        catch (IllegalStateException e) {
            // Succeed on validation that it cannot be sent until in started state.
        }
            
        Thread.sleep(10);
    }
        
    public void testJoinEvent() throws Exception
    {
        try {
            Event event = EventFactory.createJoinEvent();
            event.put("IDENTIFIER", new Identifier("224.25.26.27[10002]"));
            event.put("TTL", new Integer(1));
            event.put("WANT_MEMB", new Boolean(true));
            event.put("WANT_DATA", new Boolean(true));
            event.put("DELIVERY_TYPE", DeliveryType.RTO);
            print.onSendEvent(event);
        }
        catch (IllegalStateException e) {
            // Succeed on validation that it cannot be sent until in started state.
        }
            
        Thread.sleep(10);
    }
        
    public void testLeaveEvent() throws Exception
    {
        try {
            Event event = EventFactory.createLeaveEvent();
            event.put("IDENTIFIER", new Identifier("224.25.26.27[10002]"));
            print.onSendEvent(event);
        }
        catch (IllegalStateException e) {
            // Succeed on validation that it cannot be sent until in started state.
        } 
            
        Thread.sleep(10);
    }
    
    public void testDataEvent() throws Exception
    {
        try {
            Event event = EventFactory.createDataEvent();
            event.put("IDENTIFIER", new Identifier("224.25.26.27[10002]"));
            event.put("SENDER", 
        	new Identifier(InetAddress.getLocalHost().getHostAddress() + "[1]"));
            event.put("PAYLOAD", new String("hello").getBytes());
            print.onSendEvent(event);
        }
        catch (IllegalStateException e) {
            // Succeed on validation that it cannot be sent until in started state.
        }
        
        Thread.sleep(10);
    }
    
    public void testTransportFailAfterStartup() throws Exception
    {
        // Replaces the cnp layer built in setUp with a transport set to fail, so the failure path
        // in run() is exercised.
        cnp = new CNPLayer(new IGTransport(true, true));
        print.setLowerLayer(cnp);
        cnp.setUpperLayer(print);
        testStartupEvent();
        // Waits for the reader thread to hit the failure and send the shutdown event upward.
        Thread.sleep(100);
    }
    
    public void testAllInput() throws Exception
    {
        // Runs in order so that every send happens after startup and before shutdown.
        testStartupEvent();
        testConnectEvent();
        testJoinEvent();
        testDataEvent();
        testLeaveEvent();
        testDisconnectEvent();
        testShutdownEvent();
    }
    
    public static Test suite() {
        return new TestSuite(CNPLayerTest.class);
    }
        
    private class EmptyLayer extends Layer {
        public void onSendEvent(Event event)
          throws RSGCException
        {
            ;
        }
            
        public void onReceiveEvent(Event event)
          throws RSGCException
        {
            // Type 8 is the data event; only its payload is printed.
            if (event.getType() == 8) {
        	System.out.println("Got: " + new String((byte[])event.get("PAYLOAD")));
            }
        }
    }
}
