package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The IG job: an OldIGNode wired as RandomNodeTest wires it, two channels from IGChannelFactory in
 * one group. Both see a view with both, each gets the other's data, one leaves (the other's view
 * shrinks) and shuts down without an exception; then the node stops under the other, which gets
 * its shutdown with the exception. FakeIGNode serves the same two channels. Runs in a child JVM inside a network namespace made by
 * scripts/netns-run (the node sends IP multicast).
 */
public class OldIGNodeTest extends TestCase
{
    public void testTwoChannelsThroughTheNode() throws Exception
    {
        runChild("old");
    }

    /** FakeIGNode (fixed port 12345, own namespace so the port is free) serves the same clients. */
    public void testTwoChannelsThroughTheFakeNode() throws Exception
    {
        runChild("fake");
    }

    /**
     * Runs main in a child JVM under the namespace script. Without the right to make a namespace,
     * the test only prints a notice and passes.
     */
    private void runChild(String node) throws Exception
    {
        File script = new File(System.getProperty("basedir", "."), "../scripts/netns-run");
        // unshare -n true is a probe: it exits nonzero when this user cannot make a network
        // namespace.
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return;
        }
        Process p = new ProcessBuilder(script.getPath(), System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), OldIGNodeTest.class.getName(), node)
                .redirectErrorStream(true).start();
        String out = Children.output(p, 90);
        // A timed-out await exits with 1 before the marker is printed. The output is the message,
        // so a failure shows what the child printed.
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("IG JOB OK"));
    }

    /** Records each upcall as a line; joins on start-up. */
    static class Recorder implements ChannelHandler
    {
        final LinkedBlockingQueue q = new LinkedBlockingQueue();
        final Set seen = new HashSet();

        public void onStartUp(Channel c) { c.join(); }
        /**
         * A clean shutdown gives "shutdown " with a trailing space, the line main waits for.
         */
        public void onShutDown(Channel c, Exception e) { q.add("shutdown " + (e == null ? "" : e.getClass().getName())); }
        public void onBlockSend(Channel c) { }
        public void onUnblockSend(Channel c) { q.add("unblock"); }
        public void onView(Channel c, View current, View next) { q.add("view " + next.members().size()); }
        public void onData(Channel c, View v, ProcessId from, byte[] data) { q.add("data " + new String(data)); }
        public void onException(Channel c, Exception e) { q.add("exception " + e); }

        /**
         * Waits up to 30 seconds for a line. Every line taken from the queue stays in seen, so a
         * line that came while waiting for another still counts. On timeout the whole child exits
         * with 1.
         */
        void await(String line) throws Exception
        {
            long end = System.currentTimeMillis() + 30000;
            for (Object o; !seen.contains(line); seen.add(o)) {
                // Once the deadline has passed, poll no longer waits; it only takes what is
                // already queued.
                if ((o = q.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) == null) {
                    break;
                }
            }
            if (seen.contains(line)) {
                return;
            }
            System.out.println("TIMED OUT waiting for " + line);
            System.exit(1);
        }
    }

    /** The child: run inside the namespace. */
    public static void main(String[] args) throws Exception
    {
        boolean fake = args[0].equals("fake");
        // The real node gets a port the system just found free; FakeIGNode listens on its fixed
        // port instead.
        ServerSocket free = new ServerSocket(0);
        int port = fake ? 12345 : free.getLocalPort();
        free.close();
        if (fake) {
            FakeIGNode.main(new String[0]);
        }

        // The node and the network layer each see multiplexing as "upper"; multiplexing sees the
        // node as "upper" and the network as "lower".
        OldIGNode node = new OldIGNode();
        MultiplexingLayer multiplexing = new MultiplexingLayer();
        NetworkLayer network = new NetworkLayer();
        node.registerNode(multiplexing, "upper");
        multiplexing.registerNode(node, "upper");
        multiplexing.registerNode(network, "lower");
        network.registerNode(multiplexing, "upper");
        network.setAgent(new NetAgent());
        // In the fake case none of these layers are started, and FakeIGNode serves the channels.
        if (!fake) {
            multiplexing.start();
            node.start();
            multiplexing.listen(new InetSocketAddress("localhost", port));
        }

        // the node binds its port on its own stage: wait for it before the channels connect
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (IOException ex) {
                if (i == 100) {
                    throw ex;
                }
                Thread.sleep(50);
            }
        }
        Properties prop = new Properties();
        prop.setProperty("protocol", "IG");
        prop.setProperty("nodeName", "127.0.0.1");
        prop.setProperty("nodePort", "" + port);
        prop.setProperty("processGroupName", "224.1.2.3");
        prop.setProperty("processGroupPort", "4657");
        // the process id is taken from the clock, so the two channels are made apart
        Channel a = IGChannelFactory.getFactory().createChannel(prop);
        Thread.sleep(20);
        Channel b = IGChannelFactory.getFactory().createChannel(prop);
        Recorder ra = new Recorder();
        Recorder rb = new Recorder();
        a.setChannelHandler(ra);
        b.setChannelHandler(rb);
        a.startUp();
        b.startUp();
        // Nothing is sent until both have the two-member view and sending is unblocked again.
        ra.await("view 2");
        rb.await("view 2");
        ra.await("unblock");
        rb.await("unblock");
        a.send("from a".getBytes());
        b.send("from b".getBytes());
        ra.await("data from b");
        rb.await("data from a");
        // After a leaves, a sees an empty view and b a view of itself only.
        a.leave();
        ra.await("view 0");
        rb.await("view 1");
        a.shutDown();
        ra.await("shutdown ");
        if (!fake) {
            // Only the real node can be stopped from here, and stopping it must reach b as a
            // shutdown with an IOException.
            multiplexing.stop();
            rb.await("shutdown java.io.IOException");
        }
        System.out.println("IG JOB OK");
        // System.exit ends the child even while other threads still run.
        System.exit(0);
    }
}
