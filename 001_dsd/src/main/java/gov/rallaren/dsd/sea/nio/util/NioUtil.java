package gov.rallaren.dsd.sea.nio.util;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

public class NioUtil {

    /**
     * A non-blocking channel whose connection to the address has begun; register it with a
     * NetAgent for OP_CONNECT to learn when it is established.
     */
    public static SocketChannel createClientChannel(SocketAddress address) throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            // A non-blocking connect may finish at once. Registering for OP_CONNECT then reports
            // Connected right after Registered.
            channel.connect(address);
        } catch (IOException ex) {
            // The channel is closed so that a failed connect does not leave it open.
            channel.close();
            throw ex;
        }
        return channel;
    }
}
