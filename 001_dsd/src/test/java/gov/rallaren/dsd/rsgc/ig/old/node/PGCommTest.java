package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * A group's multicast endpoint as PGv2 builds it: two members of 224.1.2.3 on one host, one sends
 * an AppMsg, the other receives it; a message for another group on the same address/port is
 * dropped. Runs in a child JVM inside a network namespace made by scripts/netns-run.
 */
public class PGCommTest extends TestCase
{
    public void testMemberReceivesGroupMessageOverMulticast() throws Exception
    {
        // The script path is resolved against the parent of the basedir property, with the working
        // directory as fallback when basedir is unset.
        File script = new File(System.getProperty("basedir", "."), "../scripts/netns-run");
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return;
        }
        Process p = new ProcessBuilder(script.getPath(), System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), PGCommTest.class.getName())
                .redirectErrorStream(true).start();
        String out = Children.output(p, 60);
        assertEquals(out, 0, p.exitValue());
        assertTrue(out, out.contains("RECEIVED hello 224.1.2.3 ONLY"));
    }

    /** The child: run inside the namespace. */
    public static void main(String[] args) throws Exception
    {
        final LinkedBlockingQueue got = new LinkedBlockingQueue();
        InetAddress group = InetAddress.getByName("224.1.2.3");
        PGComm sender = new PGComm(group, 4657, 1, new RcvListener() {
            public int rcv(Object o) { return 0; }
        });
        PGComm receiver = new PGComm(group, 4657, 1, new RcvListener() {
            public int rcv(Object o) { got.add(o); return 0; }
        });
        sender.joinGroup();
        receiver.joinGroup();

        // Sent first, so a receiver that did not drop it would report other instead of hello.
        AppMsg other = new AppMsg();
        other.setSender(new IP4ProcID("127.0.0.2"));
        other.setPG(new IP4PGID("224.1.2.4"));
        other.setData("other".getBytes());
        sender.send(other);
        AppMsg msg = new AppMsg();
        msg.setSender(new IP4ProcID("127.0.0.2"));
        msg.setPG(new IP4PGID("224.1.2.3"));
        msg.setData("hello".getBytes());
        sender.send(msg);

        AppMsg first = (AppMsg) got.poll(20, TimeUnit.SECONDS);
        if (first == null) {
            System.out.println("NOTHING RECEIVED");
            System.exit(1);
        }
        // ONLY is printed just when nothing else is queued at this moment; otherwise AND MORE
        // fails the parent's check.
        System.out.println("RECEIVED " + new String(first.getData()) + " " + first.getPG()
                + (got.isEmpty() ? " ONLY" : " AND MORE"));
        sender.exit();
        receiver.exit();
        System.exit(0);
    }
}
