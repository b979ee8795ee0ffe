package gov.rallaren.dsd.rsgc.ig.old.cnp;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;

import java.nio.ByteBuffer;

/** <code>ConData</code> is an abstraction of an Inter-Group Connection Protocol
 * data operation that can be serialized.
 */

public class ConData {

    private static final int CTYPE_OFF  = 0;

    private static final int CTYPE_LEN  = 1;

    /**
     * Layout is one type byte, then a 20-byte sender address, then the payload, so the payload
     * starts at byte 21.
     */
    private static final int SENDER_OFF = CTYPE_OFF + CTYPE_LEN;

    private static final int SENDER_LEN = 20;

    private static final int DATA_OFF   = SENDER_OFF + SENDER_LEN;

    private static final byte CDATA = (byte) 1;

    private ProcessId         sender_;

    private byte[]      data_;

    /** Constructor to construct a <code>ConData</code> from a sender and 
     * an array of bytes.
     * 
     * @param sender
     *            the data sender inter group node
     *            
     * @param data
     *            the data array of bytes
     */

    public ConData(ProcessId sender, final byte[] data) {
        // A null data array throws NullPointerException here, before the sender is looked at.
        this(sender, data, 0, data.length);
    }

    /** Constructor to construct a <code>ConData</code> from a sender and 
     * an array of bytes using an index into the array.
     * 
     * @param sender
     *            the data sender inter group node
     *            
     * @param data
     *            the data array
     *            
     * @param off
     *            the array index
     *            
     * @param len
     *            the array length
     */

    public ConData(ProcessId sender, final byte[] data, int off, int len) {
        sender_ = sender;
        data_ = new byte[len];
        // The bytes are copied, so later changes to the caller's array do not reach this object;
        // off plus len must lie within data.
        System.arraycopy(data, off, data_, 0, len);
    }

    /** Constructor to construct a <code>ConData</code> from an array of bytes.
     * 
     * @param buf
     *            the buffer from which the operation should be deserialized.
     */

    public ConData(byte[] buf) {
        // Any buffer of at least 21 bytes is accepted; exactly 21 bytes gives an empty payload.
        if (buf.length < DATA_OFF)
            throw new IllegalArgumentException(
                    "Data buffer shorter than its header");
        // The first byte, the operation type, is not checked when reading.
        sender_ = new ProcessId(CNPv3Protocol.getInetSocketAddress(ByteBuffer.wrap(
                buf, SENDER_OFF, SENDER_LEN)));
        data_ = new byte[buf.length - DATA_OFF];
        System.arraycopy(buf, DATA_OFF, data_, 0, data_.length);
    }

    /** Get the sender inter group node.
     * 
     * @returns the sender.
     */

    public ProcessId getSender() {
        return sender_;
    }

    /** Get the data.
     * 
     * @returns the data array of bytes.
     */

    public byte[] getData() {
        return data_;
    }

    /** Get the data length.
     * 
     * @returns the data array length.
     */

    public int getDataLen() {
        return data_.length;
    }

    /** Get a byte array representation of the <code>ConData</code>.
     * 
     * @returns the byte array.
     */

    public byte[] toByteArray() {
        // Example: a 5-byte payload gives a 26-byte array.
        byte[] ret = new byte[DATA_OFF + data_.length];
        ret[CTYPE_OFF] = CDATA;
        // sender_ must not be null, or this call fails.
        CNPv3Protocol.putInetSocketAddress(ByteBuffer.wrap(ret, SENDER_OFF,
                SENDER_LEN), sender_.getInetSocketAddress());
        System.arraycopy(data_, 0, ret, DATA_OFF, data_.length);
        return ret;
    }
}
