/*
 * Encodes and decodes the three handshake message types for the network layer, each starting with
 * a two-byte type. writeOne sizes a buffer exactly and fills it through the put helpers. readOne
 * reads the same fields in the same order through the get helpers. List lengths are two-byte
 * prefixes, and getLength checks them against the remaining bytes so that a bad count fails before
 * any array is allocated. Only single messages are handled; both batch methods always throw.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.hs;

import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.network.ProtocolHandler;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.ProtocolVersion;
import gov.rallaren.dsd.rsgc.sgl.Random;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;
import gov.rallaren.dsd.rsgc.sgl.extensions.ExtensionFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HSv2Protocol
        implements ProtocolHandler {

    private static final Log log = LogFactory.getLog(HSv2Protocol.class);

    /**
     * Wire values of the two-byte type field that opens every message.
     */
    private class HSv2MessageType {
        public static final short hello = 0x1;
        public static final short keyExchange = 0x2;
        public static final short finished = 0x3;
    }

    public HSv2Protocol() {
    }

    /**
     * Reads an unsigned two-byte count and rejects it when count times the minimum size of one
     * element exceeds what is left; for example, a count of 10 with elementSize 4 needs at least
     * 40 remaining bytes. The mask turns 0xFFFF into 65535 rather than -1, and the long product
     * cannot overflow.
     */
    private int getLength(ByteBuffer buffer, int elementSize) {
        int length = buffer.getShort() & 0xFFFF;
        if ((long) length * elementSize > buffer.remaining()) {
            throw new IllegalArgumentException("Length " + length + " exceeds remaining message data");
        }
        return length;
    }

    public void putProtocolVersion(ByteBuffer buffer, ProtocolVersion version) {
        buffer.put((byte) version.getMajor());
        buffer.put((byte) version.getMinor());
    }

    /**
     * ByteBuffer.get is signed, so version bytes above 127 come back negative.
     */
    public ProtocolVersion getProtocolVersion(ByteBuffer buffer) {
        int major = buffer.get();
        int minor = buffer.get();

        return new ProtocolVersion(major, minor);
    }

    public void putSGLViewId(ByteBuffer buffer, ViewId viewId) {
        buffer.putInt(viewId.getValue());
    }

    public ViewId getSGLViewId(ByteBuffer buffer) {
        return new ViewId(buffer.getInt());
    }

    /**
     * The count is cast to a short, so more than 65535 extensions would wrap.
     */
    public void putExtensions(ByteBuffer buffer, Extension[] extensions) {
        buffer.putShort((short) extensions.length);
        for (int i = 0; i < extensions.length; i++) {
            putExtension(buffer, extensions[i]);
        }
    }

    public Extension[] getExtensions(ByteBuffer buffer) {
        // Each extension takes at least 4 bytes, a two-byte type and a two-byte length, hence
        // elementSize 4.
        Extension[] extensions = new Extension[getLength(buffer, 4)];

        for (int i = 0; i < extensions.length; i++) {
            extensions[i] = getExtension(buffer);
        }

        return extensions;
    }

    public void putExtension(ByteBuffer buffer, Extension extension) {
        buffer.putShort(extension.getType());
        // The length is written as two bytes, so the encoded form must fit in 65535 bytes to read
        // back intact.
        buffer.putShort((short) extension.getEncoded().length);
        buffer.put(extension.getEncoded());
    }

    public Extension getExtension(ByteBuffer buffer) {
        short type = buffer.getShort();
        // The length is checked against the remaining bytes before the array is allocated and
        // filled.
        int size = getLength(buffer, 1);
        byte[] encoded = new byte[size];
        buffer.get(encoded);
        return ExtensionFactory.getInstance(type, encoded);
    }

    public void putRandom(ByteBuffer buffer, Random random) {
        buffer.putInt(random.getGmtUnixTime());
        buffer.put(random.getRandomBytes());
    }

    /**
     * A random takes 32 bytes on the wire: a four-byte time followed by exactly 28 bytes.
     */
    public Random getRandom(ByteBuffer buffer) {
        int time = buffer.getInt();
        byte[] randomBytes = new byte[28];
        buffer.get(randomBytes);
        return new Random(time, randomBytes);
    }

    public void putCipherSuites(ByteBuffer buffer, CipherSuite[] cipherSuites) {
        buffer.putShort((short) cipherSuites.length);
        for (int i = 0; i < cipherSuites.length; i++) {
            // Only the low byte of each id is written, one byte per suite.
            buffer.put((byte) cipherSuites[i].getId());
        }
    }

    /**
     * Each id byte is matched against SGL.SUPPORTED_CIPHERSUITES and an unknown id is skipped, so
     * the result can be shorter than the count. The byte is read signed, so an id above 127
     * matches only if getId returns the same negative value.
     */
    public CipherSuite[] getCipherSuites(ByteBuffer buffer) {
        int count = getLength(buffer, 1);
        List cipherSuites = new ArrayList();

        for (int i = 0; i < count; i++) {
            int id = buffer.get();
            for (int j = 0; j < SGL.SUPPORTED_CIPHERSUITES.length; j++) {
                if (id == SGL.SUPPORTED_CIPHERSUITES[j].getId()) {
                    cipherSuites.add(SGL.SUPPORTED_CIPHERSUITES[j]);
                    break;
                }
            }
        }

        return (CipherSuite[]) cipherSuites.toArray(new CipherSuite[cipherSuites.size()]);
    }

    public void putCompressionMethods(ByteBuffer buffer, int[] compressionMethods) {
        buffer.putShort((short) compressionMethods.length);
        for (int i = 0; i < compressionMethods.length; i++) {
            buffer.put((byte) compressionMethods[i]);
        }
    }

    /**
     * Values are read as signed bytes, one per method.
     */
    public int[] getCompressionMethods(ByteBuffer buffer) {
        int[] compressionMethods = new int[getLength(buffer, 1)];

        for (int i = 0; i < compressionMethods.length; i++) {
            compressionMethods[i] = buffer.get();
        }

        return compressionMethods;
    }

    public Object readOne(ByteBuffer buffer) {
        short type = buffer.getShort();

        switch (type) {
            // A hello is read as version, random, view id, a four-byte lastReceived, then the
            // cipher suite, compression and extension lists, in the order writeOne writes them.
            case HSv2MessageType.hello:
                ProtocolVersion version = getProtocolVersion(buffer);
                Random random = getRandom(buffer);
                ViewId viewId = getSGLViewId(buffer);
                int lastReceived = buffer.getInt();
                CipherSuite[] cipherSuites = getCipherSuites(buffer);
                int[] compressionMethods = getCompressionMethods(buffer);
                Extension[] extensions = getExtensions(buffer);
                return new HelloMessage(version, random, viewId, lastReceived, cipherSuites, compressionMethods, extensions);
            case HSv2MessageType.keyExchange:
                // A key exchange takes every remaining byte as its payload, so it must be the last
                // content in the buffer.
                byte[] payload = new byte[buffer.remaining()];
                buffer.get(payload);
                return new KeyExchangeMessage(payload);
            case HSv2MessageType.finished:
                // A finished message reads exactly 12 bytes; if fewer remain,
                // BufferUnderflowException is thrown.
                byte[] verifyData = new byte[12];
                buffer.get(verifyData);
                return new FinishedMessage(verifyData);
            default:
                throw new IllegalArgumentException("Type of message not supported");
        }
    }

    /**
     * Returns the filled buffer with its position at the end of the written data, not flipped. Any
     * other object type throws IllegalArgumentException.
     */
    public ByteBuffer writeOne(Object object)
            throws IllegalArgumentException {
        ByteBuffer buffer;
        if (object instanceof HelloMessage) {
            HelloMessage hello = (HelloMessage) object;
            // type + version + random + view id + last received, then the length-prefixed lists
            int size = 2 + 2 + 32 + 4 + 4 + 2 + hello.getCipherSuites().length + 2 + hello.getCompressionMethods().length + 2;
            // Each extension adds its two-byte type, its two-byte length and its encoded bytes.
            for (int i = 0; i < hello.getExtensions().length; i++) {
                size += 2 + 2 + hello.getExtensions()[i].getEncoded().length;
            }

            // For example, a hello with two suites, one compression method and no extensions needs
            // 2+2+32+4+4+2+2+2+1+2 = 53 bytes.
            buffer = ByteBuffer.allocate(size);
            buffer.putShort(HSv2MessageType.hello);
            putProtocolVersion(buffer, hello.getVersion());
            putRandom(buffer, hello.getRandom());
            putSGLViewId(buffer, hello.getViewId());
            buffer.putInt(hello.getLastReceived());
            putCipherSuites(buffer, hello.getCipherSuites());
            putCompressionMethods(buffer, hello.getCompressionMethods());
            putExtensions(buffer, hello.getExtensions());
        } else if (object instanceof KeyExchangeMessage) {
            KeyExchangeMessage ke = (KeyExchangeMessage) object;

            // Writes the type followed by the raw payload with no length prefix; readOne recovers
            // the length from the bytes remaining.
            buffer = ByteBuffer.allocate(2 + ke.getPayload().length);
            buffer.putShort(HSv2MessageType.keyExchange);
            buffer.put(ke.getPayload());
        } else if (object instanceof FinishedMessage) {
            FinishedMessage finished = (FinishedMessage) object;

            buffer = ByteBuffer.allocate(2 + finished.getVerifyData().length);
            buffer.putShort(HSv2MessageType.finished);
            buffer.put(finished.getVerifyData());
        } else {
            throw new IllegalArgumentException("Type of message not supported");
        }

        return buffer;
    }

    /**
     * Both batch operations always throw UnsupportedOperationException.
     */
    public List readMany(ByteBuffer buffer) {
        throw new UnsupportedOperationException("readMany: Operation not supported");
    }

    public ByteBuffer writeMany(List list)
            throws IllegalArgumentException {
        throw new UnsupportedOperationException("readMany: Operation not supported");
    }
}
