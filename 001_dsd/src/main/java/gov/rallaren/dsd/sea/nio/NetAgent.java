/*
 * Runs non-blocking socket I/O for several stages from a single selector thread. ChannelRequests
 * given to enqueue are queued and the selector is woken; the thread's loop drains the queue before
 * each select, then serves the ready keys by accepting, finishing connects, reading into pooled
 * buffers and writing queued buffers. Each registered key maps to a KeyState naming the stage that
 * gets its responses, its pending writes and a close-after-writes flag. A Stop travels through the
 * same queue, so it closes all channels only after the requests enqueued before it.
 */
package gov.rallaren.dsd.sea.nio;

import gov.rallaren.dsd.sea.Stage;
import gov.rallaren.dsd.sea.nio.event.AdminRequest;
import gov.rallaren.dsd.sea.nio.event.ChannelRequest;
import gov.rallaren.dsd.sea.nio.event.ChannelResponse;
import gov.rallaren.dsd.sea.nio.util.ByteBufferPool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Does the network I/O of the stages that use it, in one selector thread. Stages enqueue
 * AdminRequests and ChannelRequests; the agent answers each channel's stage with
 * ChannelResponses. Requests enqueued while the agent is stopped wait for the next start.
 */
public class NetAgent {
    private static final Log log = LogFactory.getLog(NetAgent.class);

    private static final int READ_BUFFER_SIZE = 8192;

    private ByteBufferPool readBufferPool = new ByteBufferPool(READ_BUFFER_SIZE);

    /** Requests for the selector thread, in order. */
    private LinkedList requests = new LinkedList();

    /**
     * Follows the requested state, set by a Start and cleared by an accepted Stop; whether a loop
     * is still running is told by thread.
     */
    private boolean started;

    /** Set when a start waits for the running thread to carry out its Stop. */
    private boolean restartPending;

    private Selector selector;

    private Thread thread;

    /** SelectionKey -> KeyState; used by the selector thread alone. */
    private Map states = new HashMap();

    public NetAgent() {
    }

    public ByteBufferPool getReadBufferPool() {
        return readBufferPool;
    }

    /**
     * Synchronized on the agent so the flags and start change together; the requests list has its
     * own lock because the selector thread takes from it holding only that lock.
     */
    public synchronized void enqueue(Object request) {
        if (request instanceof AdminRequest.Start) {
            start();
            return;
        }
        if (request instanceof AdminRequest.Stop) {
            if (!started) {
                return;
            }
            started = false;
            // A Stop while a restart is pending is not queued: the running thread already has a
            // Stop to carry out, so clearing the flag only keeps its finally block from starting
            // again.
            if (restartPending) {
                restartPending = false;
                return;
            }
        } else if (!(request instanceof ChannelRequest)) {
            throw new IllegalArgumentException("Unsupported request: " + request);
        }
        synchronized (requests) {
            requests.addLast(request);
        }
        // Wakes a blocked select so the request is served now; selector is null only before the
        // first start, when the request just waits in the list.
        if (selector != null) {
            selector.wakeup();
        }
    }

    /**
     * Opens a channel listening on the port (all local addresses); the channels it accepts answer
     * to the stage.
     */
    public void addListenPort(Stage stage, int port) throws IOException {
        ServerSocketChannel channel = ServerSocketChannel.open();
        try {
            channel.configureBlocking(false);
            // Reuse lets the port be bound again soon after an earlier listener on it closed.
            channel.socket().setReuseAddress(true);
            channel.socket().bind(new InetSocketAddress(port));
        } catch (IOException ex) {
            // Closed on a failed setup so a bind error does not leave the opened channel behind.
            channel.close();
            throw ex;
        }
        enqueue(new ChannelRequest.Register(stage, channel, SelectionKey.OP_ACCEPT, null));
    }

    private void start() {
        if (started) {
            return;
        }
        // a thread still running has a Stop to carry out; it starts the new one when it ends
        if (thread != null) {
            // Marked started so further Starts return early; the finally block of loop sees
            // restartPending and calls start again once thread is null.
            started = true;
            restartPending = true;
            return;
        }
        try {
            // A new selector for each thread, because closeAll closes the old one when its loop
            // ends.
            selector = Selector.open();
        } catch (IOException ex) {
            throw new RuntimeException("Cannot open a selector", ex);
        }
        // The thread keeps its own selector, so a later start replacing the field does not change
        // the one this loop uses.
        final Selector sel = selector;
        thread = new Thread(new Runnable() {
            public void run() {
                loop(sel);
            }
        }, "NetAgent");
        started = true;
        thread.start();
    }

    private Object nextRequest() {
        synchronized (requests) {
            return requests.isEmpty() ? null : requests.removeFirst();
        }
    }

    private void loop(Selector sel) {
        try {
            while (true) {
                Object request;
                // A Stop ends the loop at once, leaving any requests behind it in the list for the
                // next start.
                while ((request = nextRequest()) != null) {
                    if (request instanceof AdminRequest.Stop) {
                        closeAll(sel);
                        return;
                    }
                    handleRequest(sel, (ChannelRequest) request);
                }
                sel.select();
                Iterator i = sel.selectedKeys().iterator();
                while (i.hasNext()) {
                    SelectionKey key = (SelectionKey) i.next();
                    // The selector never clears its selected set, so a key left in it would come
                    // back on the next select even when not ready.
                    i.remove();
                    handleReady(sel, key);
                }
            }
        } catch (IOException ex) {
            log.error("Selector failed, the agent stops", ex);
            closeAll(sel);
        } finally {
            // Runs however the loop ends, under the agent lock so it cannot interleave with
            // enqueue; started is reset first, or start would return early without opening a new
            // thread.
            synchronized (NetAgent.this) {
                thread = null;
                if (restartPending) {
                    restartPending = false;
                    started = false;
                    start();
                }
            }
        }
    }

    private void handleRequest(Selector sel, ChannelRequest request) {
        SelectableChannel channel = request.getChannel();
        SelectionKey key = channel.keyFor(sel);
        // A key that exists but is invalid belongs to a channel already closed or cancelled.
        if (key != null && !key.isValid()) {
            log.warn("Channel already closed, dropped: " + request);
            return;
        }
        try {
            if (request instanceof ChannelRequest.Register) {
                ChannelRequest.Register r = (ChannelRequest.Register) request;
                KeyState state;
                if (key == null) {
                    channel.configureBlocking(false);
                    key = channel.register(sel, r.getOps(), r.getAttachment());
                    state = new KeyState();
                    states.put(key, state);
                } else {
                    state = (KeyState) states.get(key);
                    // An update keeps OP_WRITE while writes are queued so they still go out;
                    // asking for OP_READ with two buffers waiting gives OP_READ | OP_WRITE.
                    key.interestOps(r.getOps() | (state.writes.isEmpty() ? 0 : SelectionKey.OP_WRITE));
                    key.attach(r.getAttachment());
                }
                // Set on every Register, new or repeated, so a channel can be handed to another
                // stage.
                state.stage = r.getStage();
                report(key, new ChannelResponse.Registered(key));
                // a connection that was made at once will never be ready for OP_CONNECT
                if ((r.getOps() & SelectionKey.OP_CONNECT) != 0 && ((SocketChannel) channel).isConnected()) {
                    key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
                    report(key, new ChannelResponse.Connected(key));
                }
            } else if (key == null) {
                // An unregistered channel is closed without a Closed response, since no stage is
                // known for it.
                if (request instanceof ChannelRequest.Close) {
                    channel.close();
                } else {
                    log.warn("Channel not registered, dropped: " + request);
                }
            } else if (request instanceof ChannelRequest.WriteData) {
                KeyState state = (KeyState) states.get(key);
                state.writes.addLast(((ChannelRequest.WriteData) request).getBuffer());
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            } else if (request instanceof ChannelRequest.Close) {
                KeyState state = (KeyState) states.get(key);
                // A close waits for queued data: with writes pending only closing is set, and
                // write closes the key after the last buffer.
                if (state.writes.isEmpty()) {
                    close(key, null);
                } else {
                    state.closing = true;
                }
            }
        } catch (IOException ex) {
            if (key != null) {
                // A failure on a registered channel closes it and passes the exception in the
                // Closed response.
                close(key, ex);
            } else {
                log.error("Request failed: " + request, ex);
            }
        }
    }

    private void handleReady(Selector sel, SelectionKey key) {
        try {
            int ready = key.readyOps();
            if ((ready & SelectionKey.OP_ACCEPT) != 0) {
                accept(sel, key);
            }
            // Each step after accept checks isValid because an earlier step may have closed the
            // key.
            if ((ready & SelectionKey.OP_CONNECT) != 0 && key.isValid()) {
                // False means the connection is still pending, so OP_CONNECT stays set and the key
                // is selected again.
                if (((SocketChannel) key.channel()).finishConnect()) {
                    key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
                    report(key, new ChannelResponse.Connected(key));
                }
            }
            if ((ready & SelectionKey.OP_READ) != 0 && key.isValid()) {
                read(key);
            }
            if ((ready & SelectionKey.OP_WRITE) != 0 && key.isValid()) {
                write(key);
            }
        } catch (IOException ex) {
            close(key, ex);
        } catch (CancelledKeyException ex) {
            // closed meanwhile; the close was reported then
        }
    }

    private void accept(Selector sel, SelectionKey key) throws IOException {
        SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
        if (channel == null) {
            return;
        }
        channel.configureBlocking(false);
        // Registered with no interest operations, so the channel stays idle until its stage sends
        // a Register, which handleRequest treats as an update of this key.
        SelectionKey accepted = channel.register(sel, 0);
        KeyState state = new KeyState();
        // The accepted channel answers to the listener's stage.
        state.stage = ((KeyState) states.get(key)).stage;
        states.put(accepted, state);
        report(accepted, new ChannelResponse.Accepted(accepted));
    }

    private void read(SelectionKey key) throws IOException {
        // The buffer goes back to the pool on every path that does not pass it on: a failure, zero
        // bytes and end of stream.
        ByteBuffer buffer = readBufferPool.get();
        int n;
        try {
            n = ((SocketChannel) key.channel()).read(buffer);
        } catch (IOException ex) {
            readBufferPool.put(buffer);
            throw ex;
        }
        // Zero means nothing was waiting; -1 means the peer closed, so the key is closed and
        // reported with no exception.
        if (n <= 0) {
            readBufferPool.put(buffer);
            if (n < 0) {
                close(key, null);
            }
            return;
        }
        // Flipped so the receiver reads from position 0 up to the n bytes received.
        buffer.flip();
        report(key, new ChannelResponse.Read(key, buffer, this));
    }

    private void write(SelectionKey key) throws IOException {
        KeyState state = (KeyState) states.get(key);
        SocketChannel channel = (SocketChannel) key.channel();
        // A partial write returns with the buffer still first and OP_WRITE still set, so the rest
        // goes out on the next ready event; each fully written buffer gives one Write response.
        while (!state.writes.isEmpty()) {
            ByteBuffer buffer = (ByteBuffer) state.writes.getFirst();
            channel.write(buffer);
            if (buffer.hasRemaining()) {
                return;
            }
            state.writes.removeFirst();
            report(key, new ChannelResponse.Write(key));
        }
        // OP_WRITE is cleared only once the queue is empty, and a Close that waited for the writes
        // is done now.
        key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        if (state.closing) {
            close(key, null);
        }
    }

    /**
     * Closes the key's channel and reports it closed, with the exception that closed it, if any.
     */
    private void close(SelectionKey key, IOException exception) {
        // The state is removed first, so a second close of the same key finds none and enqueues no
        // second Closed.
        KeyState state = (KeyState) states.remove(key);
        key.cancel();
        try {
            key.channel().close();
        } catch (IOException ex) {
            log.debug("close", ex);
        }
        if (state != null) {
            state.stage.enqueue(new ChannelResponse.Closed(key, exception));
        }
    }

    private void closeAll(Selector sel) {
        // Copied so the loop works on a fixed list of keys while close cancels them.
        Iterator i = new ArrayList(sel.keys()).iterator();
        while (i.hasNext()) {
            close((SelectionKey) i.next(), null);
        }
        try {
            sel.close();
        } catch (IOException ex) {
            log.debug("close", ex);
        }
    }

    /**
     * Needs a KeyState for the key, that is a key registered by this thread and not yet closed.
     */
    private void report(SelectionKey key, ChannelResponse response) {
        ((KeyState) states.get(key)).stage.enqueue(response);
    }

    /** What the agent keeps for one registered channel. */
    private static class KeyState {
        Stage stage;

        /**
         * ByteBuffers waiting to be written, oldest first.
         */
        LinkedList writes = new LinkedList();

        /**
         * Set by a Close that arrived while writes were still queued.
         */
        boolean closing;
    }
}
