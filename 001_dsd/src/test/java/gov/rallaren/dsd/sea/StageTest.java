/*
 * Checks Stage behaviour through one recording handler. A threaded stage handles events in queue
 * order on a single worker thread that goes on after the handler throws. A DIRECT stage holds
 * events until start and then handles them inside enqueue, in the caller's thread. stop waits for
 * the event in hand, and a restart handles what queued meanwhile on a new thread.
 */
package gov.rallaren.dsd.sea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/** The rules the layers rest on: FIFO handling, DIRECT in the caller's thread, stop and restart. */
public class StageTest extends TestCase
{
    /** Records each event with the thread that handled it; waits on "slow". */
    static class Recorder extends EventHandler
    {
        /**
         * Synchronized because the stage's worker adds to the lists while the test thread reads
         * them. The two lists stay paired by index.
         */
        final List events = Collections.synchronizedList(new ArrayList());
        final List threads = Collections.synchronizedList(new ArrayList());

        public void handle(Object event)
        {
            // The 200 ms pause lets a test stop the stage while an event is in hand.
            if ("slow".equals(event)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
            }
            // Thrown before anything is recorded, so "fail" never appears in events.
            if ("fail".equals(event)) {
                throw new RuntimeException("fails on purpose");
            }
            threads.add(Thread.currentThread());
            events.add(event);
        }

        void await(int n) throws InterruptedException
        {
            // Polls at most 500 times 10 ms, about 5 s, then requires exactly n events, so extra
            // events fail too.
            for (int i = 0; i < 500 && events.size() < n; i++) {
                Thread.sleep(10);
            }
            assertEquals(n, events.size());
        }
    }

    public void testThreadedStageHandlesInOrderOneThreadAndSurvivesAFailure() throws Exception
    {
        Recorder r = new Recorder();
        Stage stage = new StageManager().createStage("fifo", r);
        assertSame(stage, r.getStage());
        stage.start();
        try {
            for (int i = 0; i < 500; i++) {
                stage.enqueue(Integer.valueOf(i));
                // "fail" goes in between 100 and 101. The list must still read 0 to 499, which
                // shows the worker went on after the exception.
                if (i == 100) {
                    stage.enqueue("fail");
                }
            }
            r.await(500);
            for (int i = 0; i < 500; i++) {
                assertEquals(Integer.valueOf(i), r.events.get(i));
            }
            Thread t = (Thread) r.threads.get(0);
            assertNotSame(Thread.currentThread(), t);
            // All 500 events must have been handled by one distinct thread.
            assertEquals(1, new java.util.HashSet(r.threads).size());
        } finally {
            stage.stop();
        }
    }

    public void testDirectStageHandlesInTheCallersThread()
    {
        Recorder r = new Recorder();
        Stage stage = new StageManager(StageManager.DIRECT).createStage("direct", r);
        stage.enqueue("early");
        // Before start, a DIRECT stage must only hold the event.
        assertTrue("handled before start", r.events.isEmpty());
        stage.start();
        assertEquals(Collections.singletonList("early"), r.events);
        stage.enqueue("now");
        // Handled inside enqueue, so the count is 2 at once with no wait.
        assertEquals(2, r.events.size());
        assertSame(Thread.currentThread(), r.threads.get(1));
        stage.stop();
        stage.enqueue("later");
        // After stop, "later" must not have been handled by the time enqueue returns.
        assertEquals(2, r.events.size());
    }

    public void testStopWaitsForTheCurrentEventAndRestartHandlesWhatWaited() throws Exception
    {
        Recorder r = new Recorder();
        Stage stage = new StageManager().createStage("restart", r);
        stage.start();
        stage.enqueue("slow");
        // Gives the worker time to take "slow", so stop finds it mid-sleep.
        Thread.sleep(50);
        stage.stop();
        assertEquals("stop returned before the event in hand was done",
                     Collections.singletonList("slow"), r.events);
        stage.enqueue("a");
        stage.enqueue("b");
        Thread.sleep(100);
        // Enqueued while stopped, so neither "a" nor "b" is handled after 100 ms.
        assertEquals(1, r.events.size());
        stage.start();
        try {
            r.await(3);
            assertEquals("a", r.events.get(1));
            assertEquals("b", r.events.get(2));
            // The restart's worker must be a different thread from the one that handled "slow".
            assertNotSame(r.threads.get(0), r.threads.get(2));
        } finally {
            stage.stop();
        }
    }
}
