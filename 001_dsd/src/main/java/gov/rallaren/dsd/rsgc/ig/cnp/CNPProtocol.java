/*
 * Runs the version handshake on a framed byte stream, then hands all later reads and writes to a
 * CNPv3Protocol instance. Each handshake message has a 4-byte header (a short type and an unsigned
 * short payload length), followed by a payload of shorts: a client hello lists versions and a node
 * hello carries the one selected version. The protocol field is null until a version-3 node hello
 * is either read or written. From then on readOne, writeOne and readMany all delegate to that
 * field. readMany buffers fragments until a whole message is present, and passes any bytes after
 * the node hello to the v3 handler.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.network.ProtocolHandler;
import gov.rallaren.dsd.sea.nio.util.ArrayByteList;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements empty protocol upgrade protocol.
 */
public class CNPProtocol implements ProtocolHandler {
    private static final Log log = LogFactory.getLog(CNPProtocol.class);

    /**
     * A 2-byte message type plus a 2-byte payload length that does not count these 4 bytes.
     */
    private static final int HEADER_LEN = 4;
    private static final short CLIENT_HELLO = 1;
    private static final short NODE_HELLO = 2;

    /**
     * Null during the handshake; once set, nothing shown here resets it, so the upgrade happens
     * once per instance.
     */
    private ProtocolHandler protocol;
    /**
     * Holds handshake bytes that do not yet form a whole message, across calls to readMany.
     */
    private ArrayByteList readBuffer = new ArrayByteList();

    /**
     * ctor
     */
    public CNPProtocol ()
    {

    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rsgc.network.ProtocolHandler#readOne(java.nio.ByteBuffer)
     */
    public Object readOne(ByteBuffer buffer) {
        if(protocol != null) {
            return protocol.readOne(buffer);
        }

        // handle version upgrade event
        short type = buffer.getShort();
        // The mask reads the length as unsigned, so 0xFFFF gives 65535 and not -1.
        int len = buffer.getShort() & 0xFFFF;
        switch(type) {
        case CLIENT_HELLO : {
            // The length counts bytes and each version takes 2, so len 6 gives 3 versions; an odd
            // trailing byte is not read here, but readMany still drops it with the message.
            short[] supportedVersions = new short[len / 2];
            for(int i = 0; i < supportedVersions.length; i++) {
                supportedVersions[i] = buffer.getShort();
            }
            return new ClientHelloEvent(supportedVersions);
        }
        case NODE_HELLO: {
            short selectedVersion = buffer.getShort();
            // Switching on read means every following byte of this stream is parsed as v3.
            if(selectedVersion == 3) {
                protocol = new CNPv3Protocol();
                return new NodeHelloEvent(selectedVersion);
            }
            throw new RuntimeException("Do not support this version of the protocol: " + selectedVersion);
        }
        default: {
            throw new RuntimeException("Not supported type: " + type);
        }
        }

    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rsgc.network.ProtocolHandler#writeOne(java.lang.Object)
     */
    public ByteBuffer writeOne(Object event) throws IllegalArgumentException {
        if(protocol != null) {
            return protocol.writeOne(event);
        }

        ByteBuffer buffer;
        
        if(event instanceof ClientHelloEvent) {
            short[] supportedVersions = ((ClientHelloEvent) event).getSupportedVersions();
            // Two versions, for example, give 4 + 2*2 = 8 bytes.
            buffer = ByteBuffer.allocate(HEADER_LEN + supportedVersions.length * 2);
            buffer.putShort(CLIENT_HELLO);
            buffer.putShort((short) (supportedVersions.length * 2));
            for(int i = 0; i < supportedVersions.length; i++) {
                buffer.putShort(supportedVersions[i]);
            }
        } else if(event instanceof NodeHelloEvent) {
            short selectedVersion = ((NodeHelloEvent) event).getSelectedVersion();
            if(selectedVersion != 3) {
                throw new RuntimeException("Do not support this version of the protocol: " + selectedVersion);
            }
            if(log.isDebugEnabled()) {
                log.debug("register v3");
            }
            // Writing the node hello also upgrades this side; the hello itself is built here in
            // handshake format, and only later writes go to v3.
            protocol = new CNPv3Protocol();
            buffer = ByteBuffer.allocate(HEADER_LEN + 2);
            buffer.putShort(NODE_HELLO);
            buffer.putShort((short) 2);
            buffer.putShort(selectedVersion);
        } else {
            throw new IllegalArgumentException("Unsupported GenericEvent: " + event);
        }

        // The buffer was sized exactly, so rewinding exposes the whole message from its first byte
        // to the caller.
        buffer.rewind();
        return buffer;
    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rsgc.network.ProtocolHandler#readMany(java.nio.ByteBuffer)
     */
    public List readMany(ByteBuffer fragment) {
        if(log.isDebugEnabled()) {
            log.debug("readMany: protocol =" + protocol);
        }
        if(protocol != null) {
            return protocol.readMany(fragment);
        }

        readBuffer.add(fragment);

        List events = new LinkedList();

        // foreach packet fragment, try to read the header.
        // if enough data loop, else wait
        while(readBuffer.size() >= HEADER_LEN) {
            ByteBuffer buffer = readBuffer.asByteBuffer();
            // An absolute read at offset 2 leaves the position at 0, so readOne still starts at
            // the type.
            int plen = buffer.getShort(2) & 0xFFFF;
            // The payload is incomplete; keep the bytes and wait for the next fragment.
            if(readBuffer.size() < HEADER_LEN + plen) {
                break;
            }
            // If this message is a node hello, the handler upgrades here; any bytes left over are
            // handed to v3, and later calls go straight to v3.
            events.add(readOne( buffer ));
            // Removes the length the header declares, not the count readOne consumed.
            readBuffer.remove(0, HEADER_LEN + plen);
            if(protocol != null) {
                if(readBuffer.size() > 0) {
                    ByteBuffer rest = readBuffer.asByteBuffer();
                    // A fresh list leaves no stale bytes here; v3 buffers the remainder in its own
                    // readBuffer.
                    readBuffer = new ArrayByteList();
                    events.addAll(protocol.readMany(rest));
                }
                // Stop, because every remaining byte now belongs to v3.
                break;
            }
        }
        return events;
    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rsgc.network.ProtocolHandler#writeMany(java.util.List)
     */
    public ByteBuffer writeMany(List objects) throws IllegalArgumentException {
        throw new UnsupportedOperationException("Not supported");
    }
}
