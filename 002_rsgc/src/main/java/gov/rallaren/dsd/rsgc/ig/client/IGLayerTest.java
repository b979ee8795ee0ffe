/*
 * Drives an IGLayer on top of a real SessionLayer and CNPLayer, with a PrintLayer above it and a
 * stub EmptyLayer at the top. Events are injected at the PrintLayer from above or at the
 * SessionLayer from below. When a type 5 event reaches EmptyLayer from below, it sends a data
 * event and then a leave event back down, unless release is set. Most helpers swallow
 * IllegalStateException, because IGLayer rejects events that its current state does not accept.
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

public class IGLayerTest extends TestCase {

    private static final Identifier group = new Identifier("224.25.26.27[10002]");

    private Layer top;

    private Layer print;

    private Layer ig;

    private Layer session;

    private Layer cnp;

    /**
     * When true, EmptyLayer ignores the type 5 event, so the join is not followed by data and
     * leave.
     */
    private boolean release;

    private class EmptyLayer extends Layer {

        public EmptyLayer() {
            // do nothing
        }

        public void onSendEvent(Event event) throws RSGCException {
            // do nothing
        }

        /**
         * Runs re-entrantly inside IGLayer's upward delivery. For a successful join reply, IGLayer
         * is already ACTIVE at that point, so the data and leave events it sends are accepted.
         */
        public void onReceiveEvent(Event event) throws RSGCException {

            if (event.getType() == 5 && !release) {
                dataEvent();
                leaveEvent();
            }
        }

    }

    public IGLayerTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {

        top = new EmptyLayer();
        print = new PrintLayer();
        ig = new IGLayer(group, 1, true, true);
        session = new SessionLayer();
        cnp = new CNPLayer(new IGTransport(true, false));

        // session's upper link is not set here; the join event that IGLayer sends down carries the
        // IGLayer as DESTINATION.
        print.setLowerLayer(ig);
        ig.setLowerLayer(session);
        session.setLowerLayer(cnp);

        cnp.setUpperLayer(session);
        ig.setUpperLayer(print);
        print.setUpperLayer(top);

        release = false;
    }

    private void shutdownEvent() throws Exception {

        try {
            print.onSendEvent(EventFactory.createShutdownEvent());
        } catch (IllegalStateException ise) {
            // do nothing
        }

        Thread.sleep(10);
    }

    private void joinEvent() throws Exception {

        try {
            Event event = EventFactory.createJoinEvent();
            print.onSendEvent(event);
        } catch (IllegalStateException ise) {
            // do nothing
        }

        Thread.sleep(10);
    }

    public void testLeaveEvent() throws Exception {

        try {
            leaveEvent();
        } catch (IllegalStateException ise) {
            // do nothing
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
        } catch (IllegalStateException ise) {
            // do nothing
        }

        Thread.sleep(10);
    }

    private void dataEvent() throws RSGCException {
        Event event = EventFactory.createDataEvent();
        event.put("PAYLOAD", new String("hello").getBytes());
        print.onSendEvent(event);
    }

    public void testAllInput() throws Exception {
        joinEvent();

        Thread.sleep(100);
    }

    /**
     * Joins without the EmptyLayer reaction, drops the test's references to ig and print and
     * requests a collection. It then feeds a data event for the group into session from below.
     */
    public void testUserReleaseReference() throws Exception {

        release = true;

        joinEvent();
        Thread.sleep(100);

        release();

        Event event2 = EventFactory.createDataEvent();
        event2.put("PAYLOAD", new String("hello").getBytes());
        event2.put("IDENTIFIER", group);

        session.onReceiveEvent(event2);
    }

    /**
     * Same release pattern as testUserReleaseReference, but print's upper link is cleared first
     * and a shutdown event is injected instead of data.
     */
    public void testRelease() throws Exception {

        print.setUpperLayer(null);
        joinEvent();

        ig = null;
        print = null;
        System.gc();
        session.onReceiveEvent(EventFactory.createShutdownEvent());

        Thread.sleep(100);
    }

    private void release() throws InterruptedException {
        ig = null;
        print = null;
        System.gc();

        Thread.sleep(100);
    }

    public static Test suite() {

        return new TestSuite(testClass == null ? (testClass = classForName("gov.rallaren.dsd.rsgc.ig.client.IGLayerTest"))
                : testClass);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class testClass;
}
