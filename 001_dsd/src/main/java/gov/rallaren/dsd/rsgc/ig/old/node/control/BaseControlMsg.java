package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.BaseGenericMsg;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>BaseControlMsg provides basic functionality for control messages,
 * both local and global. The format of control messages is
 * <LI>Basic payload (see BaseGenericMsg)
 * <LI>Global ack (8)
 * <LI>Number of Lamport times and IDs (4)
 * <LI>A number of Lamport times and IDs (20*n)
 * </p>
 * 
 */
public abstract class BaseControlMsg extends BaseGenericMsg implements ControlMsg {

    // Constants for message layout
    protected static final int ACK_OFF = BGM_LEN;
    /**
     * The global ack is an 8-byte long written right after the base payload, which ends at offset
     * 28.
     */
    protected static final int ACK_LEN = 8;
    protected static final int NUM_TP_OFF = ACK_OFF + ACK_LEN;
    protected static final int NUM_TP_LEN = 4;
    /**
     * Each entry holds a 4-byte process ID followed by a TimePair, 20 bytes in all, so an entry i
     * starts at 40 + 20*i.
     */
    protected static final int TP_OFF = NUM_TP_OFF + NUM_TP_LEN;

    // The acknowledgement carried by this message.
    protected long ack_;
    // The Lamport timestamps for a group of processes
    protected Map tp_;
    // The time the message was received. Not part of payload.
    protected long rcvTime_;

    /**
     * This creates a new message.
     */
    public BaseControlMsg() {
        tp_ = new HashMap();
    }

    /**
     * This creates a new message from network data.
     */
    public BaseControlMsg(byte[] packData) {
        super(packData);
        ack_ = Helper.byteArrayToLong(packData, ACK_OFF);
        int numTP = Helper.byteArrayToInt(packData, NUM_TP_OFF);
        // This caps the declared count by what the buffer can hold, so a bad count fails here and
        // never reads past the end. For example, a 100-byte packet allows (100-40)/20 = 3 pairs.
        int maxTP = Math.max(0, (packData.length - TP_OFF) / (4 + TimePair.LEN));
        if (numTP < 0 || numTP > maxTP) {
            throw new IllegalArgumentException("Invalid number of timestamp pairs = " +
                                               numTP);
        }
        int off = TP_OFF;
        // A HashMap keyed by ProcID keeps only the last pair when a packet lists the same process
        // twice.
        tp_ = new HashMap(numTP);
        for (int i=0; i<numTP; i++) {
            ProcID proc = new IP4ProcID(packData, off);
            off += 4;
            TimePair tp = new TimePair(packData, off);
            off += TimePair.LEN;
            tp_.put(proc, tp);
        }
    }

    /**
     * Get the acknowledgement.
     */
    public long getAck() {
        return ack_;
    }

    /**
     * Set the acknowledgement.
     */
    public void setAck(long ack) {
        ack_ = ack;
    }

    /**
     * Gets the Lamport timestamp and ID for a particular
     * process.
     */
    public TimePair getTimePair(ProcID proc) {
        return (TimePair)tp_.get(proc);
    }

    /**
     * Sets the Lamport timestamp and ID for a particular
     * process.
     */
    public void setTimePair(ProcID proc, TimePair tp) {
        tp_.put(proc, tp);
    }

    /**
     * Sets all the Lamport timestamps and IDs for all
     * known processes.
     */
    public void setAllTimePairs(Map pairs) {
        // The map is copied, so later changes to the caller's map are not seen here.
        tp_ = new HashMap(pairs);
    }

    /**
     * Gets all the Lamport timestamps and IDs for all
     * known processes.
     */
    public Map getAllTimePairs() {
        // A copy is returned so callers cannot change the pairs held by this message.
        return new HashMap(tp_);
    }

    /**
     * Gets the time this message was locally received.
     */
    public long getRcvTime() {
        return rcvTime_;
    }

    /**
     * Sets the time this message was locally received.
     */
    public void setRcvTime(long time) {
        rcvTime_ = time;
    }
    
    /**
     * Writes the packet to a byte stream starting at
     * the given offset. It returns the offset of the end of
     * the packet.
     */
    public int toByteArray(byte[] newData, int off) {
        // The base header is written first, and the ack and pairs then go in at fixed offsets
        // measured from off.
        super.toByteArray(newData, off);
        Helper.longToByteArray(ack_, newData, ACK_OFF+off);
        // The count comes from the map size. It matches the entries written below only if the map
        // is not changed during the write.
        Helper.intToByteArray(tp_.size(), newData, 
                              NUM_TP_OFF+off);
        int offset = TP_OFF + off;
        Iterator it = tp_.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mpe = (Map.Entry)it.next();
            ProcID proc = (ProcID)mpe.getKey();
            proc.toByteArray(newData, offset);
            offset += 4;
            TimePair tp = (TimePair)mpe.getValue();
            tp.toByteArray(newData, offset);
            offset += TimePair.LEN;
        }
        return offset;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator it = tp_.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mpe = (Map.Entry)it.next();
            buf.append("\t\t" + mpe.getKey() + " - " + 
                       mpe.getValue() + "\n");
        }
        return new String(super.toString() + 
                          "\t Ack: " + ack_ + "\n" +
                          "\t Timestamp pairs:\n" + buf.toString() + "\n");	     
    }

}
