package gov.rallaren.dsd.rsgc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The round jobs: RandomNodeTest and TestChannelRestart start their own OldIGNode, join and leave
 * for NumRounds short rounds and shut the channel down (the node stays up, so the program is
 * stopped once the shutdown is logged). Each runs in a network namespace of its own. The node
 * listens asynchronously (its network stage binds the port) while the channel connects at once, so
 * a channel can find no node yet and shut down before its first view: that run is tried again.
 */
public class RoundsTest extends TestCase
{
    public void testRandomNodeTest() throws Exception
    {
        assertRounds(RandomNodeTest.class, "shutdown ...");
    }

    public void testTestChannelRestart() throws Exception
    {
        assertRounds(TestChannelRestart.class, "shutdown ...");
    }

    private void assertRounds(Class main, String last) throws Exception
    {
        // Up to three runs. A run with no onView is the early shutdown described above and is
        // tried again; three such runs fail the test.
        for (int i = 0; i < 3; i++) {
            String all = run(main, last);
            // Null means no namespace could be made: the test is skipped, not failed.
            if (all == null) {
                return;
            }
            if (all.contains("onView")) {
                assertRounds(all, last);
                return;
            }
        }
        fail("the channel never reached the node");
    }

    static void assertRounds(String all, String last)
    {
        int joined = 0, left = 0;
        String[] lines = all.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // A join shows as a view that was empty before. A leave shows as an empty new view.
            // The program is expected to make two of each.
            if (lines[i].contains("onView") && lines[i].contains("currentView = [[[],")) {
                joined++;
            } else if (lines[i].contains("onView") && lines[i].contains("newView = [[[],")) {
                left++;
            }
        }
        assertTrue(all, all.contains(last));
        assertEquals(all, 2, joined);
        assertEquals(all, 2, left);
        assertFalse(all, all.contains("ERROR"));
    }

    /** The program's output up to the line holding last (or 40 s); null if no namespace can be made. */
    private String run(Class main, String last) throws Exception
    {
        String base = System.getProperty("basedir", ".");
        // Running true under unshare -n only probes whether a network namespace can be made.
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return null;
        }
        final Process p = new ProcessBuilder(new File(base, "../scripts/netns-run").getPath(),
                System.getProperty("java.home") + "/bin/java",
                "-Dlog4j.configuration=" + new File(base, "../conf/log4j.properties").toURI(),
                "-cp", System.getProperty("java.class.path"), main.getName(),
                new File(getClass().getResource("/rsgc-rounds.properties").toURI()).getPath())
                .redirectErrorStream(true).start();
        StringBuffer all = new StringBuffer();
        Timer timer = new Timer(true);
        // Kills a program still running after 40 s. Its output then ends, so the read loop below
        // cannot block forever.
        timer.schedule(new TimerTask() {
            public void run() { p.destroy(); }
        }, 40000);
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = r.readLine()) != null; ) {
                all.append(line).append('\n');
                // && binds tighter than ||. The loop stops at the last line, or at a shutdown seen
                // before any view, which is the failed connect retried above.
                if (line.contains(last) || line.contains("onShutdown") && !all.toString().contains("onView")) {
                    break;
                }
            }
        } finally {
            timer.cancel();
            p.destroy();
            // Waits at most 10 s for the killed program, so a stuck child cannot hold the test.
            p.waitFor(10, TimeUnit.SECONDS);
        }
        return all.toString();
    }
}
