package gov.rallaren.dsd.sea.nio.event;

import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

/**
 * What a NetAgent reports to the stage of a channel; the key carries the channel and its
 * attachment.
 */
public abstract class ChannelResponse {
    private SelectionKey key;

    protected ChannelResponse(SelectionKey key) {
        this.key = key;
    }

    public SelectionKey getKey() {
        return key;
    }

    /**
     * Uses key.channel(), so the key must not be null.
     */
    public String toString() {
        return getClass().getName() + ": " + key.channel();
    }

    /** An outgoing connection is established. */
    public static class Connected extends ChannelResponse {
        /**
         * Also sent right after Registered when the channel was already connected at registration.
         */
        public Connected(SelectionKey key) {
            super(key);
        }
    }

    /** A listening channel accepted the key's channel, registered with no operations. */
    public static class Accepted extends ChannelResponse {
        /**
         * The stage is the listening channel's stage, and nothing is read until that stage
         * registers the key.
         */
        public Accepted(SelectionKey key) {
            super(key);
        }
    }

    /** The channel is closed: on request, at end of stream or stop (no exception), or on failure. */
    public static class Closed extends ChannelResponse {
        private IOException exception;

        /**
         * exception is null for a close on request, at end of stream or on stop. Otherwise it is
         * the failure that closed the channel.
         */
        public Closed(SelectionKey key, IOException exception) {
            super(key);
            this.exception = exception;
        }

        public IOException getException() {
            return exception;
        }
    }

    /** A Register request has been carried out. */
    public static class Registered extends ChannelResponse {
        /**
         * Sent before any Connected that results from the same Register.
         */
        public Registered(SelectionKey key) {
            super(key);
        }
    }

    /**
     * Bytes read, from position to limit of a buffer of the agent's pool; the receiver gives it
     * back with getAgent().getReadBufferPool().put(buffer).
     */
    public static class Read extends ChannelResponse {
        private ByteBuffer buffer;

        private NetAgent agent;

        /**
         * The buffer arrives flipped: position 0, limit equal to the bytes read, never more than
         * the pool's buffer size.
         */
        public Read(SelectionKey key, ByteBuffer buffer, NetAgent agent) {
            super(key);
            this.buffer = buffer;
            this.agent = agent;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public NetAgent getAgent() {
            return agent;
        }
    }

    /** The whole buffer of one WriteData has been written. */
    public static class Write extends ChannelResponse {
        /**
         * One is sent per WriteData, in the order the requests were enqueued.
         */
        public Write(SelectionKey key) {
            super(key);
        }
    }
}
