/*
 * Checks CORFIFO in two ways. The first test runs TestWVRFIFO1 in a child JVM, collects lines that
 * start with Main:ViewEvent until it has two or 20 seconds pass, then stops the child and compares
 * the two view texts. The second drives a CORFIFO directly: three Upper stubs registered under
 * three ProcessIds collect what CORFIFO enqueues to them. The test enqueues, with a's stub as
 * origin, data before any reliable set, then a reliable set, a view and three data events, and
 * checks what each stub receives. An event whose origin stub is not registered must be refused at
 * once with IllegalArgumentException.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverViewEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.ReliableEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendViewEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The TestWVRFIFO1 job (one process through WithinViewRFIFOAsym, MemService and CORFIFO) and the
 * rules of CORFIFO it rests on.
 */
public class CORFIFOTest extends TestCase
{
    /** TestWVRFIFO1 never ends (its stages keep running): read until both views are up, then stop it. */
    public void testTestWVRFIFO1DeliversItsViewsInOrder() throws Exception
    {
        // stderr is merged so exceptions from the child land in the same text that is checked
        // below.
        final Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), TestWVRFIFO1.class.getName())
                .redirectErrorStream(true).start();
        List views = new ArrayList();
        StringBuffer all = new StringBuffer();
        // a silent program is killed at the deadline, which ends the reading below
        Timer timer = new Timer(true);
        // The daemon timer kills the child after 20 seconds, which makes a blocked readLine return
        // null; the clock check in the loop alone could not interrupt a read.
        timer.schedule(new TimerTask() {
            public void run() { p.destroyForcibly(); }
        }, 20000);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            long end = System.currentTimeMillis() + 20000;
            // The loop ends at the second view, at the deadline, or at the end of the child's
            // output.
            for (String line; views.size() < 2 && System.currentTimeMillis() < end && (line = r.readLine()) != null; ) {
                all.append(line).append('\n');
                if (line.startsWith("Main:ViewEvent")) {
                    // Keeps the text from "view = " to the end of the line, the form the expected
                    // list uses.
                    views.add(line.substring(line.indexOf("view = ")));
                }
            }
        } finally {
            // Cancelling the timer keeps it from firing later; the child is then destroyed and
            // given up to 10 seconds to exit.
            timer.cancel();
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
        // joining as a sender gives the view {self} (cid 1), leaving the senders the empty view (cid 2)
        assertEquals(all.toString(), Arrays.asList(new String[] {
            "view = [[[localhost/127.0.0.1:0],1]]", "view = [[[],2]]" }), views);
        // Any line containing "Exception" in the collected output fails the test, even when the
        // views are right.
        assertFalse(all.toString(), all.toString().contains("Exception"));
    }

    /**
     * Node stub whose only behaviour is collecting what it receives; next returns null after 5
     * seconds without an event, and the test then fails at the first use of that event.
     */
    static class Upper implements Node
    {
        final LinkedBlockingQueue q = new LinkedBlockingQueue();
        public void registerNode(Node node, Object key) { }
        public Node getNode(Object key) { return null; }
        public void start() { }
        public void stop() { }
        public void enqueue(GenericEvent e) { q.add(e); }

        GenericEvent next() throws InterruptedException { return (GenericEvent) q.poll(5, TimeUnit.SECONDS); }
    }

    private static Set set(ProcessId[] ids)
    {
        // A TreeSet keeps the ids in ProcessId's natural order, so ProcessId must be comparable.
        return new TreeSet(Arrays.asList(ids));
    }

    /**
     * Views and data reach, in the order sent, only the registered processes of the sender's
     * reliable set; before any reliable set nothing goes out; a process that is not registered
     * cannot hand anything in.
     */
    public void testDeliversInOrderOnlyWithinTheReliableSet() throws Exception
    {
        // Three processes on one host, told apart by port.
        ProcessId a = new ProcessId("127.0.0.1", 1);
        ProcessId b = new ProcessId("127.0.0.1", 2);
        ProcessId c = new ProcessId("127.0.0.1", 3);
        Upper ua = new Upper(), ub = new Upper(), uc = new Upper();
        CORFIFO co = new CORFIFO();
        // Each stub is registered under its id; that registration is what lets CORFIFO accept the
        // stub as an origin.
        co.registerNode(ua, a);
        co.registerNode(ub, b);
        co.registerNode(uc, c);
        co.start();
        try {
            // Sent before a has any reliable set; the checks below show b never receives it.
            SendDataEvent early = new SendDataEvent(a, set(new ProcessId[] {b}), "early".getBytes());
            early.setOrigin(ua);
            co.enqueue(early);
            // a's reliable set is {a, b}, so c is left out even though later events address it.
            ReliableEvent rel = new ReliableEvent(a, set(new ProcessId[] {a, b}));
            rel.setOrigin(ua);
            co.enqueue(rel);
            IGView view = new IGView(set(new ProcessId[] {a, b}), new gov.rallaren.dsd.rsgc.api.ViewId(1));
            SendViewEvent sv = new SendViewEvent(a, set(new ProcessId[] {b, c}), view);
            sv.setOrigin(ua);
            co.enqueue(sv);
            for (int i = 1; i <= 3; i++) {
                SendDataEvent d = new SendDataEvent(a, set(new ProcessId[] {b, c}), ("m" + i).getBytes());
                d.setOrigin(ua);
                co.enqueue(d);
            }

            // The first event for b must be the view, not the early data, which shows the early
            // send was dropped rather than held back.
            DeliverViewEvent v = (DeliverViewEvent) ub.next();
            // On delivery, getProcessId is the receiver and getOtherProcessId the sender.
            assertEquals(b, v.getProcessId());
            assertEquals(a, v.getOtherProcessId());
            assertEquals(view, v.getView());
            for (int i = 1; i <= 3; i++) {
                DeliverDataEvent d = (DeliverDataEvent) ub.next();
                assertEquals(a, d.getOtherProcessId());
                assertEquals("m" + i, new String(d.getData()));
            }
            // Nothing else reaches b within 200 ms, so the early data does not come late either.
            assertNull(ub.q.poll(200, TimeUnit.MILLISECONDS));
            // c is outside the reliable set and gets nothing; a, as the sender, gets nothing back.
            assertTrue(uc.q.isEmpty());
            assertTrue(ua.q.isEmpty());

            SendDataEvent stranger = new SendDataEvent(c, set(new ProcessId[] {a}), "x".getBytes());
            // The origin is a fresh stub that was never registered, although c itself is
            // registered.
            stranger.setOrigin(new Upper());
            try {
                co.enqueue(stranger);
                fail("an unregistered origin was taken");
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            // CORFIFO is stopped in finally so that a failed assertion does not leave it running.
            co.stop();
        }
    }
}
