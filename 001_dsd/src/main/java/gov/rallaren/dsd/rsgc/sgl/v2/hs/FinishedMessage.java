/*
 * Holds the verify data of a finished handshake message and enforces its fixed 12-byte length,
 * which is the length HSv2Protocol reads back.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.hs;

public class FinishedMessage
        extends HSMessage {

    private byte[] verifyData;

    public FinishedMessage(byte[] verifyData) {
        // A null array throws NullPointerException here rather than IllegalArgumentException.
        if (verifyData.length != 12) {
            throw new IllegalArgumentException("verifyData length must be 12");
        }
        this.verifyData = verifyData;
    }

    public byte[] getVerifyData() {
        return verifyData;
    }

    public String toString() {
        return "FinishedMessage: "
                + super.toString()
                + " verifyData = ["
                + this.verifyData
                + "]";
    }
}
