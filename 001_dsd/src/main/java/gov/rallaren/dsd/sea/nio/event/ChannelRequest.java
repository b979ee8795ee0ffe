package gov.rallaren.dsd.sea.nio.event;

import gov.rallaren.dsd.sea.Stage;

import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;

/**
 * What a stage asks a NetAgent to do with a channel; the agent carries the requests out in the
 * order they were enqueued.
 */
public abstract class ChannelRequest {
    private SelectableChannel channel;

    protected ChannelRequest(SelectableChannel channel) {
        this.channel = channel;
    }

    public SelectableChannel getChannel() {
        return channel;
    }

    /**
     * Registers the channel for the operations, answering to the stage; for a channel already
     * registered, replaces its operations, stage and attachment.
     */
    public static class Register extends ChannelRequest {
        private Stage stage;

        private int ops;

        private Object attachment;

        /**
         * ops is a SelectionKey operation set. With OP_CONNECT the channel must be a
         * SocketChannel, and one that is already connected is reported Connected at once.
         */
        public Register(Stage stage, SelectableChannel channel, int ops, Object attachment) {
            super(channel);
            this.stage = stage;
            this.ops = ops;
            this.attachment = attachment;
        }

        public Stage getStage() {
            return stage;
        }

        public int getOps() {
            return ops;
        }

        public Object getAttachment() {
            return attachment;
        }
    }

    /**
     * Writes the buffer's remaining bytes after those of the earlier WriteData for the channel.
     */
    public static class WriteData extends ChannelRequest {
        private ByteBuffer buffer;

        /**
         * Writing starts at the buffer's position. The agent keeps the buffer queued until its
         * last byte is out, so it must not be changed before its Write response.
         */
        public WriteData(SelectableChannel channel, ByteBuffer buffer) {
            super(channel);
            this.buffer = buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * Closes the channel once the data written before it has gone out.
     */
    public static class Close extends ChannelRequest {
        /**
         * For a channel that was never registered, the channel is closed at once and no Closed
         * response follows.
         */
        public Close(SelectableChannel channel) {
            super(channel);
        }
    }
}
