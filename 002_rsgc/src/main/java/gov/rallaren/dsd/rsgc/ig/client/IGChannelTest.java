/*
 * Tests IGChannel on a hand-built stack rather than one from the factory. setUp wires the channel,
 * MembAggregateLayer, IGLayer, SessionLayer and CNPLayer from top to bottom, links the upward path
 * and attaches listeners that print data and membership events. The tests drive the channel
 * through synchronous and asynchronous joins, sends, leaves and quits. Some tests chain others and
 * swallow IllegalStateException where an operation may be refused in the current state.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.DataListener;
import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.api.JoinListener;
import gov.rallaren.dsd.rsgc.api.LeaveListener;
import gov.rallaren.dsd.rsgc.api.Membership;
import gov.rallaren.dsd.rsgc.api.MembershipListener;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPLayer;
import gov.rallaren.dsd.rsgc.ig.cnp.IGTransport;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.RSGCException;
import gov.rallaren.dsd.rsgc.util.Status;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class IGChannelTest extends TestCase {

    /**
     * Given to both the channel and the IGLayer, so both refer to the same group.
     */
    private static final Identifier group = new Identifier("224.25.26.27[10002]");

    private static final Identifier process = new Identifier("peerhost.example[2]");

    private IGChannel channel;

    private Layer memb;

    private Layer ig;

    private Layer session;

    private Layer cnp;

    public IGChannelTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {

        DataListener dl = new DataListener() {

            public void onData(Identifier channelIdentifier, Identifier sender, byte[] data) {
                System.out.println("onData: channel = " + channelIdentifier + " sender = " + sender + " data = "
                        + new String(data));
            }
        };

        MembershipListener ml = new MembershipListener() {

            public void onMemb(Identifier channelIdentifier, Membership memb) {
                System.out.println("onMemb: channel = " + channelIdentifier + " membership = " + memb);
            }
        };

        channel = new IGChannel(process, group);
        channel.setMembershipListener(ml);
        channel.setDataListener(dl);

        // IGLayer gets ttl 1 with wantMemb and wantData both set, so membership events are passed
        // up to MembAggregateLayer.
        memb = new MembAggregateLayer();
        ig = new IGLayer(group, 1, true, true);
        session = new SessionLayer();
        cnp = new CNPLayer(new IGTransport(true, false));

        // Downward links cover the whole stack, but upward links are set only for cnp, ig and
        // memb; session's upper layer is left unset here.
        channel.setLowerLayer(memb);
        memb.setLowerLayer(ig);
        ig.setLowerLayer(session);
        session.setLowerLayer(cnp);

        cnp.setUpperLayer(session);
        ig.setUpperLayer(memb);
        memb.setUpperLayer(channel);
    }

    public void testSyncJoin() throws Exception {
        channel.join();
    }

    public void testAsyncJoin() throws Exception {
        asyncJoin();

        Thread.sleep(100);
    }

    private void asyncJoin() throws RSGCException {
        JoinListener jl = new JoinListener() {

            public void onJoin(Identifier channelIdentifier, Status status) {
                assertTrue(status.getCode() == 0);
            }
        };

        channel.join(jl);
    }

    /**
     * Passes if the second, synchronous join either succeeds or is refused with
     * IllegalStateException.
     */
    public void testAsyncSyncJoin() throws Exception {

        testAsyncJoin();
        try {
            testSyncJoin();
        } catch (IllegalStateException ise) {
            // do nothing
        }

    }

    public void testSyncAsyncJoin() throws Exception {
        testSyncJoin();
        try {
            testAsyncJoin();
        } catch (IllegalStateException ise) {
            // do nothing
        }

    }

    public void testSend() throws Exception {
        try {
            send();
        } catch (IllegalStateException ise) {
            // do nothing
        }
    }

    private void send() throws Exception {
        channel.send(new String("hello").getBytes());
    }

    public void testAllSync() throws Exception {
        allSync();
    }

    /**
     * Kept as a private helper so testRestart can repeat join, send and quit on one channel
     * without running setUp again.
     */
    private void allSync() throws Exception {
        channel.join();
        send();
        Thread.sleep(100);
        channel.quit();
    }

    public void testAllAsync() throws Exception {

        JoinListener jl = new JoinListener() {

            public void onJoin(Identifier channelIdentifier, Status status) {
                assertTrue(status.getCode() == 0);
                try {
                    send();
                } catch (Exception e) {
                    fail(e.getMessage());
                }
            }
        };

        // The listener sends from within onJoin; the sleep gives that callback time to run before
        // leave is requested.
        channel.join(jl);
        Thread.sleep(100);

        LeaveListener ll = new LeaveListener() {

            public void onLeave(Identifier channelIdentifier, Status status) {
                assertTrue(status.getCode() == 0);
            }
        };

        channel.leave(ll);

        Thread.sleep(100);
    }

    /**
     * Joins and quits twice on the same channel and stack, so the second join only succeeds if
     * quit left the stack able to join again.
     */
    public void testRestart() throws Exception {
        allSync();
        allSync();
        System.out.println("here");
    }

    /**
     * Drops the test's only reference to the joined channel and requests a collection, then
     * injects a shutdown event into the session layer from below.
     */
    public void testRelease() throws Exception {
        channel.join();
        channel = null;

        System.gc();
        session.onReceiveEvent(EventFactory.createShutdownEvent());

        Thread.sleep(100);
    }

    /**
     * Caches the Class in testClass on first use; classForName turns ClassNotFoundException into
     * NoClassDefFoundError.
     */
    public static Test suite() {
        return new TestSuite(testClass == null ? (testClass = classForName("gov.rallaren.dsd.rsgc.ig.client.IGChannelTest"))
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
