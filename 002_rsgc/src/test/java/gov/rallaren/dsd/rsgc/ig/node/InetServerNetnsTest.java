package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConMemb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The node proper (InetServer without -test, on IP multicast): two client connections join one
 * group, data sent on one reaches the other, and the other sees the first one leave. Runs in a
 * child JVM inside a network namespace made by scripts/netns-run.
 */
public class InetServerNetnsTest extends TestCase
{
    public void testTwoConnectionsInOneGroupPassData() throws Exception
    {
        // Resolved against the basedir property, or the working directory when it is unset.
        File script = new File(System.getProperty("basedir", "."), "../scripts/netns-run");
        // Returns instead of failing, so the test passes with only a SKIPPED line to show for it.
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return;
        }
        Process p = new ProcessBuilder(script.getPath(), System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), InetServerNetnsTest.class.getName())
                .redirectErrorStream(true).start();
        // read on a thread of its own, so the deadline holds; past it the child is killed
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo blocks until the child's output closes; as a daemon it cannot keep the JVM
        // up.
        Thread reader = new Thread(() -> { try { p.getInputStream().transferTo(out); } catch (Exception e) { } });
        reader.setDaemon(true);
        reader.start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        // Bounded, so a killed child whose output never closes cannot hang the test.
        reader.join(5000);
        assertTrue("child did not end: " + out, ended);
        assertEquals(out.toString(), 0, p.exitValue());
        assertTrue(out.toString(), out.toString().contains("RECEIVED hello, SAW LEAVE"));
    }

    /** The child: run inside the namespace; ends on the first fault (the node's threads would keep it up). */
    public static void main(String[] args)
    {
        try {
            child();
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(1);
        }
    }

    private static void child() throws Exception
    {
        Thread node = new Thread() {
            // A fixed port is enough here: the namespace has its own ports.
            public void run() { InetServer.main(new String[] {"-version", "2", "-port", "1973"}); }
        };
        node.setDaemon(true);
        node.start();
        V2Client c1 = null;
        // Up to 101 tries 100 ms apart (about 10 s) while the node starts; the last IOException is
        // rethrown.
        for (int i = 0; c1 == null; i++) {
            try {
                c1 = new V2Client(1973);
            } catch (IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        V2Client c2 = new V2Client(1973);
        NetworkId group = new ProcessGroupId("224.1.2.3", 4657);
        c1.send(1, null, new byte[0]);
        // A refused connect leaves me1 null, and the leave check below then prints OTHER LEAVE.
        NetworkId me1 = c1.response(6).getCode() == 0 ? c1.hdr.getIdentifier() : null;
        c2.send(1, null, new byte[0]);
        NetworkId me2 = c2.response(6).getCode() == 0 ? c2.hdr.getIdentifier() : null;
        c1.join(group);
        c2.join(group);
        if (c1.response(8).getCode() != 0 || c2.response(8).getCode() != 0) {
            System.out.println("JOIN REFUSED");
            System.exit(1);
        }
        // c1 sends once it sees c2 in the group
        while (c1.read() != 12 || !new ConMemb(InetServerTest.withLeadingByte(c1.body)).getMemb().contains(me2))
            ;
        c1.send(5, group, "hello".getBytes());
        while (c2.read() != 11)
            ;
        String got = new String(c2.body);
        // Type 4 leaves the group; c2 should then get a membership message of type 2.
        c1.send(4, group, new byte[0]);
        ConMemb m;
        do {
            while (c2.read() != 12)
                ;
            m = new ConMemb(InetServerTest.withLeadingByte(c2.body));
        } while (m.getType() != 2);
        // The parent looks for ", SAW LEAVE", which needs c1's own identifier in the leave.
        System.out.println("RECEIVED " + got + (m.getMemb().contains(me1) ? ", SAW LEAVE" : ", OTHER LEAVE"));
        System.exit(0);
    }
}
