package gov.rallaren.dsd.sea;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A queue of events and the handler that takes them in FIFO order, one after another. Events
 * enqueued while the stage is stopped wait until it is started; a stopped stage can start again.
 */
public class Stage implements Runnable {
    private static final Log log = LogFactory.getLog(Stage.class);

    private String name;

    private EventHandler handler;

    /**
     * When true, a started stage handles each event in the thread that enqueues it.
     */
    private boolean direct;

    private LinkedList queue = new LinkedList();

    private boolean started;

    private Thread thread;

    Stage(String name, EventHandler handler, boolean direct) {
        this.name = name;
        this.handler = handler;
        this.direct = direct;
    }

    public String getName() {
        return name;
    }

    public void start() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            if (!direct) {
                // Each start makes a new thread, so a restarted stage runs on a different thread.
                thread = new Thread(this, name);
                thread.start();
                return;
            }
        }
        // a direct stage hands the events that waited to the handler in the caller's thread
        Object event;
        // Events enqueued by other threads during this loop are handled at once and may come
        // before events still waiting.
        while ((event = next()) != null) {
            dispatch(event);
        }
    }

    /**
     * Waits for the stage's thread to finish the event it is handling, unless called from that
     * thread.
     */
    public void stop() {
        Thread t;
        synchronized (this) {
            if (!started) {
                return;
            }
            started = false;
            t = thread;
            thread = null;
            // Wakes the waiting thread so that it sees it is no longer the stage's thread.
            notifyAll();
        }
        // Joining from the stage's own thread would never return; events still queued wait for the
        // next start.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void enqueue(Object event) {
        synchronized (this) {
            if (!direct || !started) {
                queue.addLast(event);
                notifyAll();
                return;
            }
        }
        dispatch(event);
    }

    /**
     * The next waiting event, or null when there is none or the stage is stopped.
     */
    private synchronized Object next() {
        if (!started || queue.isEmpty()) {
            return null;
        }
        return queue.removeFirst();
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (true) {
            Object event;
            synchronized (this) {
                // After a stop and a start, the old thread sees a new thread field and ends even
                // if events are waiting.
                while (thread == self && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // only stop() ends the thread
                    }
                }
                if (thread != self) {
                    return;
                }
                // Handled outside the lock, so a slow handler doesn't block enqueue or stop.
                event = queue.removeFirst();
            }
            dispatch(event);
        }
    }

    private void dispatch(Object event) {
        try {
            handler.handle(event);
        } catch (RuntimeException ex) {
            // one failing event does not end the stage
            log.error("Stage " + name + " failed on " + event, ex);
        }
    }

    public String toString() {
        return "Stage: " + name;
    }
}
