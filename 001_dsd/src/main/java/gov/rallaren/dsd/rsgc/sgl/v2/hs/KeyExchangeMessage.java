/*
 * Wraps an opaque key-exchange payload, which HSv2Protocol writes after the type with no length
 * field and reads back from every remaining byte.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.hs;

public class KeyExchangeMessage
        extends HSMessage {
    private byte[] payload;

    public KeyExchangeMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String toString() {
        return "KeyExchangeMessage: "
                + super.toString()
                + " payload = ["
                + this.payload
                + "]";
    }
}
