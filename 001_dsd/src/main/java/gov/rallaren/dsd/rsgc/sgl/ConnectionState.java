/*
 * Bundles a Cipher and a Mac with a per-state counter that starts at zero and only changes through
 * incrementSequenceNumber.
 */
package gov.rallaren.dsd.rsgc.sgl;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class ConnectionState {

    private Cipher cipher;
    private Mac mac;
    private int sequenceNumber;

    public ConnectionState(Cipher cipher, Mac mac) {
    this.cipher = cipher;
    this.mac = mac;
    sequenceNumber = 0;
    }

    public Cipher getCipher() {
    return cipher;
    }

    public Mac getMac() {
    return mac;
    }

    public int getSequenceNumber() {
    return sequenceNumber;
    }

    /**
     * A plain int increment, so after Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE.
     */
    public void incrementSequenceNumber() {
    sequenceNumber++;
    }

}
