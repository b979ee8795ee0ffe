/*
 * Drives a NetworkLayer over a real loopback TCP connection through two Upper nodes. Each Upper
 * owns a network layer, feeds events into it and queues whatever the layer passes up. The first
 * test listens, connects and registers CNPv3 on both ends. It then sends data, join and leave
 * messages each way and disconnects, checking that every event arrives in order with the right
 * address. The second test checks that a connect nobody answers comes up as an IOExceptionEvent.
 * Each Upper is started before use and stopped in a finally block.
 */
package gov.rallaren.dsd.rsgc.network;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.network.events.AcceptEvent;
import gov.rallaren.dsd.rsgc.network.events.ConnectEvent;
import gov.rallaren.dsd.rsgc.network.events.DisconnectEvent;
import gov.rallaren.dsd.rsgc.network.events.GenericNetworkEvent;
import gov.rallaren.dsd.rsgc.network.events.IOExceptionEvent;
import gov.rallaren.dsd.rsgc.network.events.ListenEvent;
import gov.rallaren.dsd.rsgc.network.events.MessageEvent;
import gov.rallaren.dsd.rsgc.network.events.RegisterEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/** The network layer over the NIO agent, on 127.0.0.1, with an upper node the test drives. */
public class NetworkLayerTest extends TestCase
{
    /** The upper node: keeps what the network layer hands up. */
    static class Upper implements Node
    {
        final LinkedBlockingQueue events = new LinkedBlockingQueue();
        final NetworkLayer network = new NetworkLayer();

        /**
         * Registering under the key upper lets the network layer reach this node; getNode answers
         * with the network layer for any key.
         */
        Upper()
        {
            network.registerNode(this, "upper");
            network.setAgent(new NetAgent());
        }

        public void registerNode(Node node, Object key) {}
        public Node getNode(Object key) { return network; }
        public void start() { network.start(); }
        public void stop() { network.stop(); }
        public void enqueue(GenericEvent event) { events.add(event); }

        void send(GenericNetworkEvent event)
        {
            // Every outgoing event carries this Upper as its origin before it enters the layer's
            // queue.
            event.setOrigin(this);
            network.enqueue(event);
        }

        GenericNetworkEvent next(Class type) throws InterruptedException
        {
            // Waits at most 5 seconds, and fails the test when nothing comes up or when an event
            // of another class does.
            Object e = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("nothing came up, waiting for " + type.getName(), e);
            assertTrue("expected " + type.getName() + ", got " + e, type.isInstance(e));
            return (GenericNetworkEvent) e;
        }
    }

    private static int freePort() throws Exception
    {
        // Port 0 lets the system pick a free port, which is closed again so the test can use it.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static DataEvent data(int size, int seed) throws Exception
    {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Contents depend on position and seed, e.g. seed 2 gives byte 1 the value 9, so
            // swapped or shifted data would not compare equal.
            b[i] = (byte) (i * 7 + seed);
        }
        // The sender port 4000 + seed marks each message, e.g. seed 2 gives 4002.
        return new DataEvent(new ProcessId(), new ProcessGroupId(), new ProcessId("127.0.0.1", 4000 + seed), b);
    }

    private static void assertSameData(DataEvent expected, Object got)
    {
        assertTrue("expected a DataEvent, got " + got, got instanceof DataEvent);
        DataEvent d = (DataEvent) got;
        assertEquals(expected.getSenderId(), d.getSenderId());
        assertTrue("data differ (" + d.getData().length + " bytes)", Arrays.equals(expected.getData(), d.getData()));
    }

    public void testSeveralMessagesEachWayOverOneConnectionIncludingOneSplitAcrossReads() throws Exception
    {
        Upper server = new Upper();
        Upper client = new Upper();
        server.start();
        client.start();
        try {
            int port = freePort();
            SocketAddress serverAddress = new InetSocketAddress("127.0.0.1", port);
            server.send(new ListenEvent(serverAddress));
            // Waiting for LISTEN keeps the connect from arriving before the server socket is open.
            Listening.await(port);

            client.send(new ConnectEvent(serverAddress));
            assertEquals(serverAddress, client.next(ConnectEvent.class).getAddress());
            // The client's address as the server sees it, used for every later send to and event
            // from that connection.
            SocketAddress clientAddress = server.next(AcceptEvent.class).getAddress();
            // Both ends register the protocol before any message is sent over the connection.
            server.send(new RegisterEvent(clientAddress, new CNPv3Protocol()));
            client.send(new RegisterEvent(serverAddress, new CNPv3Protocol()));

            // 30000 bytes of data: more than one read buffer, so this message comes in pieces
            DataEvent[] up = { data(5, 1), data(30000, 2), data(0, 3) };
            for (int i = 0; i < up.length; i++) {
                client.send(new MessageEvent(serverAddress, up[i]));
            }
            // Messages must come up in the order sent, each one from the client's address.
            for (int i = 0; i < up.length; i++) {
                MessageEvent m = (MessageEvent) server.next(MessageEvent.class);
                assertEquals(clientAddress, m.getAddress());
                assertSameData(up[i], m.getMessage());
            }

            DataEvent big = data(20000, 4);
            server.send(new MessageEvent(clientAddress, new JoinEvent(new ProcessId("127.0.0.1", 5), new ProcessGroupId("224.1.2.3", 6))));
            server.send(new MessageEvent(clientAddress, big));
            server.send(new MessageEvent(clientAddress, new LeaveEvent(new ProcessId(), new ProcessGroupId())));
            // The server's join, data and leave must reach the client in that order.
            JoinEvent join = (JoinEvent) ((MessageEvent) client.next(MessageEvent.class)).getMessage();
            assertEquals(new ProcessId("127.0.0.1", 5), join.getProcessId());
            assertEquals(new ProcessGroupId("224.1.2.3", 6), join.getProcessGroupId());
            assertSameData(big, ((MessageEvent) client.next(MessageEvent.class)).getMessage());
            assertTrue(((MessageEvent) client.next(MessageEvent.class)).getMessage() instanceof LeaveEvent);

            // A single disconnect, from the client, is reported on both ends.
            client.send(new DisconnectEvent(serverAddress));
            assertEquals(serverAddress, client.next(DisconnectEvent.class).getAddress());
            assertEquals(clientAddress, server.next(DisconnectEvent.class).getAddress());
        } finally {
            client.stop();
            server.stop();
        }
    }

    public void testRefusedConnectionComesUpAsIOException() throws Exception
    {
        Upper client = new Upper();
        client.start();
        try {
            // A port just released by freePort with nothing listening, so the connect is refused.
            SocketAddress nobody = new InetSocketAddress("127.0.0.1", freePort());
            client.send(new ConnectEvent(nobody));
            IOExceptionEvent e = (IOExceptionEvent) client.next(IOExceptionEvent.class);
            assertEquals(nobody, e.getAddress());
            assertNotNull(e.getIOException());
        } finally {
            client.stop();
        }
    }
}
