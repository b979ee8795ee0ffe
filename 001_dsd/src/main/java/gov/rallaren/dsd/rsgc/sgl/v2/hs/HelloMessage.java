/*
 * Carries the fields of a hello handshake message: protocol version, random, view id, a
 * lastReceived int, and the cipher suite, compression method and extension lists. The arrays are
 * stored and returned as the same references, so a caller's later changes show up both in the
 * message and in what HSv2Protocol encodes. SGLv2Session negotiates from the cipher suite list,
 * where the first entry must match across all peers.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.hs;

import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.ProtocolVersion;
import gov.rallaren.dsd.rsgc.sgl.Random;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;

import java.util.Arrays;

public class HelloMessage extends HSMessage {
    private ProtocolVersion version;
    private Random random;
    private ViewId viewId;
    private int lastReceived;
    private CipherSuite[] cipherSuites;
    private int[] compressionMethods;
    private Extension[] extensions;


    /**
     * No argument is checked here; writeOne later needs all three arrays to be non-null in order
     * to size its buffer.
     */
    public HelloMessage(ProtocolVersion version,
                        Random random,
                        ViewId viewId,
                        int lastReceived,
                        CipherSuite[] cipherSuites,
                        int[] compressionMethods,
                        Extension[] extensions) {
        this.version = version;
        this.random = random;
        this.viewId = viewId;
        this.lastReceived = lastReceived;
        this.cipherSuites = cipherSuites;
        this.compressionMethods = compressionMethods;
        this.extensions = extensions;
    }

    public CipherSuite[] getCipherSuites() {
        return cipherSuites;
    }

    public int[] getCompressionMethods() {
        return compressionMethods;
    }

    public Extension[] getExtensions() {
        return extensions;
    }

    public int getLastReceived() {
        return lastReceived;
    }

    public Random getRandom() {
        return random;
    }

    public ProtocolVersion getVersion() {
        return version;
    }

    public ViewId getViewId() {
        return viewId;
    }

    /**
     * Arrays.asList renders the extension elements, and it throws NullPointerException if
     * extensions is null.
     */
    public String toString() {
        return "HelloMessage: "
                + super.toString()
                + " version = ["
                + this.version
                + "] random = ["
                + this.random
                + "] viewId = ["
                + this.viewId
                + "] lastReceived = ["
                + this.lastReceived
                + "] cipherSuites = ["
                + this.cipherSuites
                + "] compressionMethods = ["
                + this.compressionMethods
                + "] extensions = ["
                + Arrays.asList(this.extensions)
                + "]";
    }
}
