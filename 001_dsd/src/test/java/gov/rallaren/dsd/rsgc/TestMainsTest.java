/*
 * Runs the Test mains as separate jobs and checks their logs. The first test that calls job
 * starts, once per JVM, one driver process per job through scripts/netns-run, each writing into
 * its own temporary folder; the gui job is started only when DISPLAY is set. Each test then waits
 * for its own job's driver, reads and deletes that folder's logs into a map keyed by program name,
 * and asserts on them. The driver, this class's main, starts the node class as a process on port
 * 12345, waits for the port, and starts the job's mains with their output logged into the folder.
 * In both JVMs a shutdown hook destroys what is still running: drivers in the test JVM, and the
 * node and mains in each driver.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.rsgc.ig.node.FakeIGNode;
import gov.rallaren.dsd.rsgc.ig.node.OldIGNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * The Test mains' jobs, each from its own main with conf/ig.properties (protocol=IG, node on
 * 127.0.0.1:12345): Test1 and TestMultipleChannels against OldIGNode and against FakeIGNode,
 * TestStartUpShutDown with Test2, TestExceptionHandling (its node stopped and started again under
 * it), TestGUI (joined, sent to and left through its window). Each job has a network namespace of
 * its own (scripts/netns-run), so all use port 12345 and run at once: a driver (main below) starts
 * the node and the mains there as processes, each logging to a file of the job's folder.
 */
public class TestMainsTest extends TestCase
{
    /**
     * Base folder from the basedir property; the scripts and conf folders are looked up one level
     * above it.
     */
    private static final String BASE = System.getProperty("basedir", ".");
    /**
     * Captures the member lists of the current and the new view: text such as "currentView = [[[a,
     * b]" yields "a, b" as group 1.
     */
    private static final Pattern VIEW = Pattern.compile("currentView = \\[\\[\\[([^\\]]*)\\].*newView = \\[\\[\\[([^\\]]*)\\]");
    /**
     * Maps each job name to an Object[] of its driver Process and its folder; it is null until the
     * first job call and guarded by the class lock.
     */
    private static Map jobs;

    public void testTest1AndTestMultipleChannelsThroughOldIGNode() throws Exception
    {
        assertClients(job("old"));
    }

    /** FakeIGNode's rounds are quick: more sends per round, so that the two programs overlap. */
    public void testTest1AndTestMultipleChannelsThroughFakeIGNode() throws Exception
    {
        assertClients(job("fake"));
    }

    public void testTestStartUpShutDownAndTest2() throws Exception
    {
        // A null map means the job was skipped because no namespace could be made.
        Map logs = job("rounds");
        if (logs == null) return;
        String su = (String) logs.get("TestStartUpShutDown");
        RoundsTest.assertRounds(su, "onShutdown");
        // Requires the restart message with 1, showing that TestStartUpShutDown started up again
        // at least once.
        assertTrue(su, su.contains("starting up again...1"));
        RoundsTest.assertRounds((String) logs.get("Test2"), "onShutdown");
    }

    /** The node stops while the channel is joined: onShutDown with the exception, then one more start-up. */
    public void testTestExceptionHandling() throws Exception
    {
        Map logs = job("exception");
        if (logs == null) return;
        String eh = (String) logs.get("TestExceptionHandling");
        // a killed node closes the connection (end of stream) or resets it, as the timing falls
        assertTrue(eh, Pattern.compile("onView: .*onShutdown\n.* - onShutDown: \n(java.io.IOException: Connection closed by the node"
                + "|java.net.SocketException: Connection reset).*onStartUp", Pattern.DOTALL).matcher(eh).find());
    }

    public void testTestGUI() throws Exception
    {
        if (System.getenv("DISPLAY") == null) {
            System.err.println("SKIPPED " + getName() + ": no DISPLAY");
            return;
        }
        Map logs = job("gui");
        // The driver's own output file, driver.log, appears under the key "driver"; the GUI driver
        // prints GUI JOB OK only after joining, sending and leaving.
        if (logs != null) assertTrue(logs.toString(), ((String) logs.get("driver")).contains("GUI JOB OK"));
    }

    /** Both programs see a view with all three channels and data from all three; views grow and shrink. */
    private void assertClients(Map logs)
    {
        if (logs == null) return;
        String t1 = (String) logs.get("Test1"), tm = (String) logs.get("TestMultipleChannels");
        RoundsTest.assertRounds(t1, "onShutdown");
        assertFalse(tm, tm.contains("ERROR"));
        String[] both = {t1, tm};
        boolean shrank = false;
        for (int i = 0; i < both.length; i++) {
            boolean three = false;
            // Three members is checked per log, while shrinking may be seen in either log: now 3
            // and next 2 counts as shrinking, but a new view of 0 members (after leaving) does
            // not.
            for (Matcher m = VIEW.matcher(both[i]); m.find(); ) {
                int now = size(m.group(1)), next = size(m.group(2));
                three |= next == 3;
                shrank |= next > 0 && next < now;
            }
            Set senders = new HashSet();
            // Exactly three distinct sender ids are required, so each program must receive data
            // from all three channels.
            for (Matcher m = Pattern.compile("onData: .*senderId = \\[([^\\]]*)\\]").matcher(both[i]); m.find(); ) {
                senders.add(m.group(1));
            }
            assertTrue(both[i], three);
            assertEquals(both[i], 3, senders.size());
        }
        assertTrue(t1 + tm, shrank);
    }

    private static int size(String members)
    {
        // An empty list is handled apart because "".split(", ") yields one empty element; "a, b,
        // c" gives 3.
        return members.length() == 0 ? 0 : members.split(", ").length;
    }

    /** Starts every job's driver (once), waits for this one's; its logs by program, null if no namespace. */
    private Map job(String name) throws Exception
    {
        // The class lock makes the first caller start every driver at once, so all jobs run in
        // parallel and later tests mostly just wait for theirs.
        synchronized (TestMainsTest.class) {
            if (jobs == null) {
                jobs = new HashMap();
                // jobs that no test waited for (a single test run) are stopped and their folders removed
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    // Drivers that have already ended are destroyed again harmlessly; logs on a
                    // folder that was already removed finds no files and returns an empty map.
                    for (Object job : jobs.values()) {
                        ((Process) ((Object[]) job)[0]).destroy();
                        logs((File) ((Object[]) job)[1]);
                    }
                }));
                // If `unshare -n` fails, jobs stays empty and every job call reports SKIPPED and
                // returns null.
                if (new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0) {
                    String[] all = {"old", "fake", "rounds", "exception", "gui"};
                    // Without DISPLAY the bound drops the last name, "gui", so 5 - 1 = 4 drivers
                    // start.
                    for (int i = 0; i < all.length - (System.getenv("DISPLAY") == null ? 1 : 0); i++) {
                        File dir = Files.createTempDirectory("mains-" + all[i]).toFile();
                        // The driver gets the job name, its folder, the ig.properties path and the
                        // canonical log4j path, in the order main reads args.
                        Process p = new ProcessBuilder(new File(BASE, "../scripts/netns-run").getPath(), java(), "-cp",
                                System.getProperty("java.class.path"), TestMainsTest.class.getName(), all[i], dir.getPath(),
                                new File(BASE, "../conf/ig.properties").getPath(),
                                new File(BASE, "../conf/log4j.properties").getCanonicalPath())
                                .redirectErrorStream(true).redirectOutput(new File(dir, "driver.log")).start();
                        jobs.put(all[i], new Object[] {p, dir});
                    }
                }
            }
        }
        // A missing entry covers both the no-namespace case and a gui job that was never started.
        Object[] job = (Object[]) jobs.get(name);
        if (job == null) {
            System.err.println("SKIPPED " + getName() + ": cannot make a network namespace (unshare -n needs root)");
            return null;
        }
        Process p = (Process) job[0];
        // Each driver gets 90 seconds before it is killed; the logs are read, and the folder
        // removed, before the assertion so a failure message carries them.
        boolean ended = p.waitFor(90, TimeUnit.SECONDS);
        if (!ended) Children.kill(p);
        Map logs = logs((File) job[1]);
        assertTrue(name + " did not end well: " + logs, ended && p.exitValue() == 0);
        return logs;
    }

    /** The folder's logs by program; the folder is removed. */
    private static Map logs(File dir)
    {
        Map logs = new HashMap();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // A file's key is its name without ".log", so Test1.log becomes "Test1"; a read
                // failure is stored under the full file name with the exception text.
                logs.put(files[i].getName().replace(".log", ""), new String(Files.readAllBytes(files[i].toPath())));
            } catch (java.io.IOException ex) {
                logs.put(files[i].getName(), ex.toString());
            }
            // Each file is deleted whether or not it could be read, so the folder is empty for the
            // delete below.
            files[i].delete();
        }
        dir.delete();
        return logs;
    }

    private static String java()
    {
        return System.getProperty("java.home") + "/bin/java";
    }

    // ---- the driver, run inside the job's namespace: args job, folder, conf/ig.properties, log4j configuration

    private static final List started = new ArrayList();
    /**
     * Kept static so that start and await can reach the folder (args[1]) and the log4j
     * configuration (args[3]).
     */
    private static String[] args;

    public static void main(String[] a) throws Exception
    {
        args = a;
        // The exit calls below run this hook, so the node and the mains never outlive the driver.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() { for (int i = 0; i < started.size(); i++) ((Process) started.get(i)).destroy(); }
        });
        try {
            String job = args[0], conf = args[2];
            // Every job, gui included, first gets its node: FakeIGNode for the fake job, OldIGNode
            // otherwise.
            Process node = node(job.equals("fake") ? FakeIGNode.class : OldIGNode.class);
            if (job.equals("old") || job.equals("fake")) {
                if (job.equals("fake")) {
                    // The fake job uses a copy of the configuration, with 100 sends per round,
                    // written into the job's folder; both programs then read that copy.
                    Properties prop = new Properties();
                    prop.load(new FileInputStream(conf));
                    prop.setProperty("Test1NbSendPerRound", "100");
                    conf = new File(args[1], "fake.properties").getPath();
                    prop.store(new FileOutputStream(conf), null);
                }
                // Both programs are started before end waits on either, so they run at the same
                // time.
                end(start(Test1.class, conf), start(TestMultipleChannels.class, conf));
            } else if (job.equals("rounds")) {
                end(start(TestStartUpShutDown.class, conf), start(Test2.class, conf));
            } else if (job.equals("exception")) {
                start(TestExceptionHandling.class, conf);
                // The steps are ordered: wait for the first onView, kill the node, wait for the
                // first onShutDown, start a new OldIGNode, then wait for a second onStartUp.
                await("TestExceptionHandling", "onView", 1);
                node.destroy();
                await("TestExceptionHandling", "onShutDown: ", 1);
                node(OldIGNode.class);
                await("TestExceptionHandling", "onStartUp", 2);
            } else {
                // TestGUI runs inside the driver's JVM, so its frame is found among this JVM's
                // frames by title.
                TestGUI.main(new String[] {conf});
                TestGUI gui = null;
                Frame[] frames = Frame.getFrames();
                for (int i = 0; i < frames.length; i++) if ("TestGUI".equals(frames[i].getTitle())) gui = (TestGUI) frames[i];
                // The first JList and the first JTextArea in the window, found depth-first, are
                // taken as the member list and the output.
                final JList members = (JList) find(gui, JList.class, null);
                JTextArea out = (JTextArea) find(gui, JTextArea.class, null);
                final TestGUI g = gui;
                // The button is clicked on the Swing event thread, and invokeAndWait blocks until
                // the click has been handled.
                SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(g, AbstractButton.class, "Join")).doClick());
                for (int i = 0; members.getModel().getSize() != 1; i++) pause(i);
                SwingUtilities.invokeAndWait(() -> {
                    g.inputField.setText("hello from the window");
                    // A KEY_TYPED newline is dispatched to the input field; the loop below waits
                    // until the text comes back in the output area after ": ".
                    g.inputField.dispatchEvent(new KeyEvent(g.inputField, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_UNDEFINED, '\n'));
                });
                for (int i = 0; !out.getText().contains(": hello from the window"); i++) pause(i);
                SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(g, AbstractButton.class, "Leave")).doClick());
                // After Leave, the driver waits for the member list to empty before it reports
                // success.
                for (int i = 0; members.getModel().getSize() != 0; i++) pause(i);
                System.out.println("GUI JOB OK: joined, sent, left through the window");
            }
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(1);
        }
    }

    private static Process start(Class main, String arg) throws Exception
    {
        // The output file is named after the class's simple name, such as Test1.log, which is also
        // the key that logs later gives it.
        Process p = new ProcessBuilder(java(), "-Dlog4j.configuration=file:" + args[3], "-cp",
                System.getProperty("java.class.path"), main.getName(), arg).redirectErrorStream(true)
                .redirectOutput(new File(args[1], main.getSimpleName() + ".log")).start();
        started.add(p);
        return p;
    }

    /** Starts the node on 12345 and waits for its port. */
    private static Process node(Class main) throws Exception
    {
        // "12345" is passed as the main's only argument; connection attempts repeat until one is
        // accepted, bounded by pause.
        Process p = start(main, "12345");
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", 12345).close();
                return p;
            } catch (java.io.IOException ex) {
                pause(i);
            }
        }
    }

    private static void end(Process a, Process b) throws Exception
    {
        // Each program gets up to 60 seconds; the checks short-circuit, so exitValue is read only
        // after both have ended.
        if (!a.waitFor(60, TimeUnit.SECONDS) || !b.waitFor(60, TimeUnit.SECONDS) || a.exitValue() != 0 || b.exitValue() != 0) {
            throw new Exception("the programs did not end well");
        }
    }

    /** Waits until the program's log holds text count times. */
    private static void await(String program, String text, int count) throws Exception
    {
        // String.split takes the text as a regular expression and yields one more piece than there
        // are matches: a log with onStartUp twice splits into 3 pieces, and 3 <= 2 ends the wait.
        for (int i = 0; new String(Files.readAllBytes(new File(args[1], program + ".log").toPath())).split(text, -1).length <= count; i++) {
            pause(i);
        }
    }

    private static void pause(int i) throws Exception
    {
        // Throws on the 401st call (i == 400), after 400 sleeps of 100 ms, roughly 40 seconds in
        // all.
        if (i == 400) throw new Exception("timed out");
        Thread.sleep(100);
    }

    private static Component find(Container c, Class type, String text)
    {
        Component[] all = c.getComponents();
        for (int i = 0; i < all.length; i++) {
            // A non-null text casts the match to AbstractButton, so text may only be given
            // together with a button type.
            if (type.isInstance(all[i]) && (text == null || text.equals(((AbstractButton) all[i]).getText()))) return all[i];
            // The search is depth-first: each component is tested before its children, and null
            // means nothing matched.
            Component found = all[i] instanceof Container ? find((Container) all[i], type, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
