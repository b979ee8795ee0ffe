/*
 * Runs the node in a separate JVM on a free port and checks CNP v2 requests against it over a real
 * socket. setUp launches the process and retries the connection until the node listens; tearDown
 * closes the socket and kills the process, so each test gets a fresh node. Each test sends
 * numbered request types and reads replies through V2Client.response, which throws if another
 * message type arrives first, so the asserted order is the order the node must send in.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConMemb;
import gov.rallaren.dsd.rsgc.ig.old.cnp.RespPyld;

import java.io.IOException;
import java.net.ServerSocket;

import junit.framework.TestCase;

/**
 * The node in test mode (InetServer -test, started from its main in a child JVM): a CNP v2
 * client joins a group, gets its membership, sends, leaves and disconnects; bad requests get
 * the error responses the handler sends.
 */
public class InetServerTest extends TestCase
{
    private Process node;
    private V2Client c;

    protected void setUp() throws Exception
    {
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed again so the child JVM can
        // bind that port.
        ServerSocket ss = new ServerSocket(0);
        port = ss.getLocalPort();
        ss.close();
        // The same java binary and classpath as the test, so the child runs this build's
        // InetServer.
        node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), InetServer.class.getName(),
                "-version", "2", "-test", "-port", "" + port).redirectErrorStream(true).start();
        // Up to 101 connect-and-handshake attempts 100 ms apart (about 10 s); the failure at i ==
        // 100 is rethrown.
        for (int i = 0; c == null; i++) {
            try {
                c = new V2Client(port);
            } catch (IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    protected void tearDown() throws Exception
    {
        c.sock.close();
        // waitFor makes the process end before the next setUp starts another node.
        node.destroy();
        node.waitFor();
    }

    public void testJoinMembershipSendLeave() throws Exception
    {
        NetworkId group = new ProcessGroupId("224.1.2.3", 4657);
        // Type 1 connects (before it, JOIN is refused as not connected); the header of its
        // response 6 carries the identifier the node assigned.
        c.send(1, null, new byte[0]);
        RespPyld r = c.response(6);
        assertEquals(r.toString(), 0, r.getCode());
        NetworkId me = c.hdr.getIdentifier();

        c.join(group);
        assertEquals(0, c.response(8).getCode());
        assertEquals(group, c.hdr.getIdentifier());
        assertEquals(12, c.read());
        // Type 12 is a membership message; membership type 1 follows a join and type 2 follows a
        // leave.
        ConMemb m = new ConMemb(withLeadingByte(c.body));
        assertEquals(1, m.getType());
        assertTrue(m.getMemb().toString(), m.getMemb().contains(me));

        c.send(5, group, "hello".getBytes());
        assertEquals(0, c.response(10).getCode());
        // The node sends the data back as type 11 because the join asked for data and the sender
        // is a member.
        assertEquals(11, c.read());
        assertEquals("hello", new String(c.body));

        c.send(4, group, new byte[0]);
        assertEquals(0, c.response(9).getCode());
        assertEquals(12, c.read());
        assertEquals(2, new ConMemb(withLeadingByte(c.body)).getType());

        // Type 2 with the client's own id disconnects; after response 7 the node closes the
        // stream, so read gives -1.
        c.send(2, me, new byte[0]);
        assertEquals(0, c.response(7).getCode());
        assertEquals(-1, c.in.read());
    }

    /** Errors answer the request's type with code 1 and keep the connection. */
    public void testBadRequestsGetErrorResponses() throws Exception
    {
        NetworkId group = new ProcessGroupId("224.1.2.3", 4657);
        c.join(group);
        RespPyld r = c.response(8);
        assertEquals(1, r.getCode());
        assertEquals("JOIN from process that is not connected", r.getString());

        c.send(1, null, new byte[0]);
        assertEquals(0, c.response(6).getCode());
        // Four payload bytes where join() sends six.
        c.send(3, group, new byte[4]);
        assertEquals("JOIN payload length is not correct", c.response(8).getString());
        c.send(5, group, "x".getBytes());
        r = c.response(10);
        assertEquals(1, r.getCode());
        assertEquals("SEND for not joined group", r.getString());
        // A second connect on the same connection is refused with code 1.
        c.send(1, null, new byte[0]);
        assertEquals(1, c.response(6).getCode());
    }

    /** The membership payload as ConMemb reads it: the node strips the leading connection-type byte. */
    static byte[] withLeadingByte(byte[] b)
    {
        // The new array starts zero-filled, so the added first byte is 0; for example {7, 8}
        // becomes {0, 7, 8}.
        byte[] ret = new byte[b.length + 1];
        System.arraycopy(b, 0, ret, 1, b.length);
        return ret;
    }
}
