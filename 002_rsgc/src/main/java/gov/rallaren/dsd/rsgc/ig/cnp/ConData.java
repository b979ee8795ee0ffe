/*
 * Holds a sender identifier and a private copy of data bytes, and converts them to and from one
 * buffer. The buffer has a type byte of 1 at offset 0, the sender at offsets 1-20 and the data
 * from offset 21. Both the buffer constructor and toByteArray use these same offsets, so output
 * from toByteArray parses back into an equal sender and data.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.ig.util.NetIdentifier;

/**
 * Class used to represent a data message intended for
 * delivery via the CNP connection.
 *
 */
public class ConData {
    private static final int CTYPE_OFF = 0;
    private static final int CTYPE_LEN = 1;
    
    private static final int SENDER_OFF = 1;
    private static final int SENDER_LEN = 20;
    /**
     * 21 is SENDER_OFF + SENDER_LEN, so 5 data bytes give a 26-byte buffer.
     */
    private static final int DATA_OFF = 21;
    
    private static final byte CDATA = 1;
    
    private NetIdentifier sender_;
    private byte[] data_;
    
    
    public ConData(NetIdentifier sender, byte[] data) {
        this(sender, data, 0, data.length);
    }
    
    
    public ConData(NetIdentifier sender, byte[] data, int off, int len) {
        sender_ = sender;
        // Copies the data, so later changes to the caller's array do not affect this object.
        data_ = new byte[len];
        
        System.arraycopy(data, off, data_, 0, len);
    }
    
    
    public ConData(byte[] buf) {
        // The type byte at offset 0 is not read. A buffer shorter than 21 bytes makes the array
        // size negative and throws.
        sender_ = new NetIdentifier(buf, SENDER_OFF);
        data_ = new byte[buf.length - DATA_OFF];
        System.arraycopy(buf, DATA_OFF, data_, 0, data_.length);
    }
    
    
    public NetIdentifier getSender() {
        return sender_;
    }
    
    
    public byte[] getData() {
        return data_;
    }
    
    
    public int getDataLen() {
        return data_.length;
    }
    
    
    public byte[] toByteArray() {
        byte[] ret = new byte[DATA_OFF + data_.length];
        ret[CTYPE_OFF] = CDATA;
        sender_.toByteArray(ret, SENDER_OFF);
        System.arraycopy(data_, 0, ret, DATA_OFF, data_.length);
        return ret;
    }
    
    
}
