/*
 * Tests IGChannelFactory by building a Channel from a Properties set and an IGTransport, then
 * driving joins, sends, quits and leaves through the Channel API. setUp makes a fresh factory and
 * channel for each test. It also attaches listeners that assert the channel identifier matches and
 * that any received data is "hello". Several tests call other tests in sequence and swallow
 * IllegalStateException where a second join or a send may be refused in the channel's current
 * state.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.DataListener;
import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.api.JoinListener;
import gov.rallaren.dsd.rsgc.api.LeaveListener;
import gov.rallaren.dsd.rsgc.api.Membership;
import gov.rallaren.dsd.rsgc.api.MembershipListener;
import gov.rallaren.dsd.rsgc.ig.cnp.IGTransport;
import gov.rallaren.dsd.rsgc.util.RSGCException;
import gov.rallaren.dsd.rsgc.util.Status;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class IGChannelFactoryTest extends TestCase {

    /**
     * Used by every setUp channel; the second channels below change the group name, and in one
     * case the process name too.
     */
    private static final Properties prop = createProperties("testhost.example[2]", "224.25.26.27");

    private IGChannelFactory factory;

    private Channel channel;

    public IGChannelFactoryTest(String name) {
        super(name);
    }

    /**
     * Builds the configuration passed to createChannel; only the process and group names vary
     * between callers, and every other entry is fixed.
     */
    private static Properties createProperties(String processName, String groupName) {
        Properties prop = new Properties();
        prop.setProperty("nodeName", "whocaresfornow");
        prop.setProperty("nodePort", "1973");
        prop.setProperty("groupName", groupName);
        prop.setProperty("groupPort", "10002");
        prop.setProperty("groupTTL", "1");
        prop.setProperty("wantMemb", "1");
        prop.setProperty("wantData", "true");
        prop.setProperty("processName", processName);
        return prop;
    }

    protected void setUp() throws Exception {

        // Asserts rather than prints, so data from another channel or with another payload raises
        // AssertionFailedError in whichever thread delivers it.
        DataListener dl = new DataListener() {

            public void onData(Identifier channelIdentifier, Identifier sender, byte[] data) {
                assertTrue(channel.getChannelIdentifier().equals(channelIdentifier));
                assertTrue(new String(data).equals("hello"));
            }
        };

        MembershipListener ml = new MembershipListener() {

            public void onMemb(Identifier channelIdentifier, Membership memb) {
                assertTrue(channel.getChannelIdentifier().equals(channelIdentifier));
            }
        };

        factory = new IGChannelFactory();
        channel = factory.createChannel(prop, new IGTransport(true, false));
        channel.setMembershipListener(ml);
        channel.setDataListener(dl);
    }

    public void testSyncJoin() throws Exception {
        channel.join();
    }

    public void testAsyncJoin() throws Exception {
        asyncJoin();

        // The join result comes through the listener, so the short sleep gives onJoin time to run
        // before the test returns.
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
     * Passes if the synchronous join after an asynchronous one either succeeds or is refused with
     * IllegalStateException; any other exception fails the test.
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

    /**
     * Sends without joining first; a refusal with IllegalStateException is accepted.
     */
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
        testSyncJoin();
        send();
        Thread.sleep(100);
        channel.quit();
    }

    /**
     * Joins a second channel with the same process name on another group while the setUp channel
     * runs a full join, send and quit; ch2 is quit last.
     */
    public void testAnotherChannel() throws Exception {

        Channel ch2 = factory.createChannel(createProperties("testhost.example[2]", "224.34.2.1"), new IGTransport(true,
                false));
        ch2.join();
        testAllSync();
        ch2.quit();
    }

    /**
     * Same as testAnotherChannel, but the second channel uses a different process name.
     */
    public void testAnotherSession() throws Exception {

        Channel ch2 = factory.createChannel(createProperties("testhost.example[5]", "224.34.2.1"), new IGTransport(true,
                false));
        ch2.join();
        testAllSync();
        ch2.quit();
    }

    public void testAllAsync() throws Exception {

        // Sends from inside onJoin, and fail turns any exception from that send into a test
        // failure.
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
     * Caches the Class in factoryTestClass on the first call; classForName turns
     * ClassNotFoundException into NoClassDefFoundError, so suite() declares no checked exception.
     */
    public static Test suite() {
        return new TestSuite(factoryTestClass == null ? (factoryTestClass = classForName("gov.rallaren.dsd.rsgc.ig.client.IGChannelFactoryTest"))
                : factoryTestClass);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class factoryTestClass;

}
