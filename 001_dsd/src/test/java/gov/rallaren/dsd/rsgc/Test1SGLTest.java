/*
 * Runs a two-member SGLv2 key-agreement check end to end. The JUnit test skips unless `unshare -n`
 * works; otherwise it runs this class's main in a child JVM through scripts/netns-run and passes
 * only if the child prints SGL JOB OK. The child wires an OldIGNode over a MultiplexingLayer and a
 * NetworkLayer and listens on a free port. It writes a prime file, one PKCS12 store per user and a
 * properties file into a temporary folder, then starts Test1 once per user with that file. Each
 * user's log must show a two-member handshake fingerprint, data from two senders and onShutdown,
 * and the two logs' fingerprint sets must be equal.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.ig.node.OldIGNode;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.rsgc.sgl.PrimeGenerator;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * The SGL job: Test1 with protocol=SGLv2 in two processes over an OldIGNode, with a prime file
 * from PrimeGenerator and a PKCS12 key store per user from keytool. Each round both finish the
 * handshake with the same group key and each gets the other's data. Runs in a child JVM inside a
 * network namespace made by scripts/netns-run (the node sends IP multicast).
 */
public class Test1SGLTest extends TestCase
{
    public void testTwoMembersAgreeAKeyAndExchangeData() throws Exception
    {
        // The script path is resolved from the basedir property, falling back to the working
        // directory, one level above it.
        File script = new File(System.getProperty("basedir", "."), "../scripts/netns-run");
        // `unshare -n true` exits non-zero when no network namespace can be made, so the test
        // prints SKIPPED and returns instead of failing.
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return;
        }
        String log4j = new File(System.getProperty("basedir", "."), "../conf/log4j.properties").getCanonicalPath();
        // The 330-second limit is 2 * 30 for the two keytool runs, plus 2 * 90 for the two Test1
        // waits, plus 30 more for the rest of the child's work.
        String out = run(new String[] {script.getPath(), java(), "-cp", System.getProperty("java.class.path"),
                Test1SGLTest.class.getName(), log4j}, 2 * 30 + 2 * 90 + 30);
        // The child's whole output is the failure message, so a failing run shows its stack trace
        // and logs.
        assertTrue(out, out.contains("SGL JOB OK"));
    }

    private static String java()
    {
        return System.getProperty("java.home") + "/bin/java";
    }

    /**
     * Merges stderr into stdout and collects the output through Children.output within the given
     * seconds; a non-zero exit becomes an AssertionError carrying the command line and the output.
     */
    private static String run(String[] cmd, int seconds) throws Exception
    {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = Children.output(p, seconds);
        if (p.exitValue() != 0) {
            throw new AssertionError("failed: " + String.join(" ", cmd) + "\n" + out);
        }
        return out;
    }

    /** The child: run inside the namespace; args[0] is the log4j configuration. */
    public static void main(String[] args) throws Exception
    {
        File dir = Files.createTempDirectory("sgl-job").toFile();
        try {
            // Binding port 0 lets the system pick a free port; the socket is closed at once so the
            // multiplexing layer can listen on that port.
            ServerSocket free = new ServerSocket(0);
            int port = free.getLocalPort();
            free.close();
            OldIGNode node = new OldIGNode();
            MultiplexingLayer multiplexing = new MultiplexingLayer();
            NetworkLayer network = new NetworkLayer();
            // The four registrations link the stack both ways: the node's "upper" is the
            // multiplexing layer, whose "upper" is the node and "lower" the network layer, whose
            // "upper" is the multiplexing layer again.
            node.registerNode(multiplexing, "upper");
            multiplexing.registerNode(node, "upper");
            multiplexing.registerNode(network, "lower");
            network.registerNode(multiplexing, "upper");
            network.setAgent(new NetAgent());
            multiplexing.start();
            node.start();
            // Both stages are started before listening, so connections from the Test1 processes
            // find a running node.
            multiplexing.listen(new InetSocketAddress("localhost", port));

            Properties prop = new Properties();
            prop.setProperty("protocol", "SGLv2");
            prop.setProperty("nodeName", "127.0.0.1");
            prop.setProperty("nodePort", "" + port);
            prop.setProperty("processGroupName", "224.1.2.3");
            prop.setProperty("processGroupPort", "4657");
            // Two rounds of three sends each are what every Test1 run performs.
            prop.setProperty("Test1NbRounds", "2");
            prop.setProperty("Test1NbSendPerRound", "3");
            prop.setProperty("primeFile", new File(dir, "prime.bin").getPath());
            // The prime file is written before the properties are stored, at the same path the
            // "primeFile" property names.
            PrimeGenerator.main(new String[] {prop.getProperty("primeFile"), "512", "8"});
            String[] users = {"alice", "bob"};
            for (int i = 0; i < users.length; i++) {
                // Each user gets an RSA key pair in a PKCS12 store made by the JDK's keytool; a
                // keytool failure aborts the child through run's AssertionError.
                String p12 = new File(dir, users[i] + ".p12").getPath();
                run(new String[] {System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                        "-keysize", "1024", "-alias", users[i], "-dname", "CN=" + users[i], "-storetype", "PKCS12",
                        "-keystore", p12, "-storepass", users[i] + "-pw", "-keypass", users[i] + "-pw"}, 30);
                // Store path and password are set under keys that start with the user name, which
                // is the second argument each Test1 process gets.
                prop.setProperty(users[i] + "p12FileName", p12);
                prop.setProperty(users[i] + "p12Password", users[i] + "-pw");
            }
            File props = new File(dir, "sgl.properties");
            FileOutputStream fos = new FileOutputStream(props);
            prop.store(fos, null);
            fos.close();

            Process[] ps = new Process[users.length];
            File[] logs = new File[users.length];
            for (int i = 0; i < users.length; i++) {
                logs[i] = new File(dir, users[i] + ".log");
                // Each Test1 gets the log4j configuration from args[0], the properties path and
                // its user name; its stdout and stderr go to that user's log file.
                ps[i] = new ProcessBuilder(java(), "-Dlog4j.configuration=file:" + args[0], "-cp",
                        System.getProperty("java.class.path"), Test1.class.getName(), props.getPath(), users[i])
                        .redirectErrorStream(true).redirectOutput(logs[i]).start();
                // the process id is taken from the clock, so the two are started apart
                Thread.sleep(300);
            }
            Set[] keys = new Set[users.length];
            for (int i = 0; i < users.length; i++) {
                // Each process gets up to 90 seconds and is killed if it has not ended; the log is
                // read before any failure so the message can include it.
                boolean ended = ps[i].waitFor(90, TimeUnit.SECONDS);
                if (!ended) Children.kill(ps[i]);
                String log = new String(Files.readAllBytes(logs[i].toPath()));
                if (!ended || ps[i].exitValue() != 0) fail(users[i] + " did not end well:\n" + log);
                keys[i] = new HashSet();
                // Counts only handshakes whose member list has exactly two entries: "[x, y]"
                // matches, while "[x]" does not, because the pattern needs ", " inside the
                // brackets.
                Matcher m = Pattern.compile("Handshake finished .* members = \\[[^,\\]]*, [^\\]]*\\] .* fingerprint = (\\w+)").matcher(log);
                while (m.find()) keys[i].add(m.group(1));
                Set senders = new HashSet();
                m = Pattern.compile("onData: .* senderId = \\[([^\\]]*)\\]").matcher(log);
                while (m.find()) senders.add(m.group(1));
                // Exactly two distinct sender ids means this user received data from both members;
                // fewer or more fails with the whole log.
                if (keys[i].isEmpty() || senders.size() != 2 || !log.contains("onShutdown")) fail(users[i] + ":\n" + log);
            }
            // Set equality requires every fingerprint one user saw to have been seen by the other,
            // and no extra ones.
            if (!keys[0].equals(keys[1])) fail("group keys differ: " + keys[0] + " " + keys[1]);
            System.out.println("SGL JOB OK: two-member group keys " + keys[0]);
            // The multiplexing layer is stopped before exit code 0 is set.
            multiplexing.stop();
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(1);
        } finally {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            dir.delete();
        }
    }
}
