package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;

/**
 * <p>GlobalControlMsg provides basic functionality 
 * for global control messages.
 * </p>
 * 
 */
public class GlobalControlMsg extends BaseControlMsg {

    /**
     * This creates a new message.
     */
    public GlobalControlMsg() {
        super();
        // Type 3 is the value GlobalComm and Info dispatch on.
        type_ = MsgType.GLOBAL_CONTROL;
    }

    /**
     * This creates a new message from network data.
     */
    public GlobalControlMsg(byte[] packData) {
        super(packData);
    }

    /**
     * Writes the packet to a byte stream starting at
     * the given offset. It returns the offset of the end of
     * the packet.
     */
    public int toByteArray(byte[] newData, int off) {
        // The payload length counts the ack, the count and 20 bytes per pair. It must be set
        // before the base class writes the header.
        len_ = ACK_LEN + NUM_TP_LEN + 
            tp_.size()*(4 + TimePair.LEN);
        return super.toByteArray(newData, off);
    }

    public String toString() {
        return new String("GC Msg:\n" + super.toString());
    }

}
