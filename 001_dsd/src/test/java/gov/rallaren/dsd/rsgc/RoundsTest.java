package gov.rallaren.dsd.rsgc;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The round jobs: RandomNodeTest and TestChannelRestart start their own OldIGNode, join and leave
 * for NumRounds short rounds and shut the channel down (the node stays up, so the program is
 * stopped once the shutdown is logged). Each runs in a network namespace of its own.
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
        String base = System.getProperty("basedir", ".");
        if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() != 0) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return;
        }
        Process p = new ProcessBuilder(new File(base, "../scripts/netns-run").getPath(),
                System.getProperty("java.home") + "/bin/java",
                "-Dlog4j.configuration=" + new File(base, "../conf/log4j.properties").toURI(),
                "-cp", System.getProperty("java.class.path"), main.getName(),
                new File(getClass().getResource("/rsgc-rounds.properties").toURI()).getPath())
                .redirectErrorStream(true).start();
        StringBuffer all = new StringBuffer();
        int joined = 0, left = 0;
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            long end = System.currentTimeMillis() + 40000;
            for (String line; System.currentTimeMillis() < end && (line = r.readLine()) != null; ) {
                all.append(line).append('\n');
                if (line.contains("onView") && line.contains("currentView = [[[],")) {
                    joined++;
                } else if (line.contains("onView") && line.contains("newView = [[[],")) {
                    left++;
                } else if (line.contains(last)) {
                    break;
                }
            }
        } finally {
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
        assertTrue(all.toString(), all.toString().contains(last));
        assertEquals(all.toString(), 2, joined);
        assertEquals(all.toString(), 2, left);
        assertFalse(all.toString(), all.toString().contains("ERROR"));
    }
}
