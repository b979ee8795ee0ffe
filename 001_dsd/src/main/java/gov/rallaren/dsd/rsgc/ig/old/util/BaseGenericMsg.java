package gov.rallaren.dsd.rsgc.ig.old.util;

/**
 * Fixed-size header shared by all messages; subclasses append their payload after BGM_LEN bytes
 * using the offsets below.
 */
public class BaseGenericMsg
    implements GenericMsg
{

    //Packet format:
    //        1             1              2                   4                    4
    //---------------------------------------------------------------------------------------------
    //| version(byte) | type(byte) | reserved(short) |  sender(proc id)  |       pg(pgid)      |
    //---------------------------------------------------------------------------------------------
    //|     seq(int)      |    time(long)    | payload length(short) | checksum(short) |
    //---------------------------------------------------------------------------------------------
    //The accounting info (sequencing, checksum, etc) will be in big endian.
    //The payload info will be sent in whatever format it was provided.


    //packet offsets and lengths

    //A message is composed of the following parts.

    /** BaseGenericMsg version */
    protected static final int VERSION = 1;
    /**
     * Offsets chain from the previous field, so inserting or resizing a field shifts every later
     * offset and changes BGM_LEN. Here: version 0, type 1, reserved 2, sender 4, pg 8, seq 12,
     * time 16, length 24, checksum 26, total 28.
     */
    protected static final int VERSION_OFF = 0,
                        VERSION_LEN = Constants.BYTE;

    /** The type of the message */
    protected static final int TYPE_OFF = VERSION_OFF + VERSION_LEN,
                            TYPE_LEN = Constants.BYTE;

    /** The reserved 2 bytes */
    protected static final int RESERVED_OFF = TYPE_OFF + TYPE_LEN,
                            RESERVED_LEN = Constants.SHORT_BYTES;

    /** The sender id field */
    protected static final int SENDER_OFF = RESERVED_OFF + RESERVED_LEN,
                            SENDER_LEN = Constants.IPV4_ADDR_SIZE;

    /** The pg field */
    protected static final int PG_OFF = SENDER_OFF + SENDER_LEN,
                        PG_LEN = Constants.IPV4_ADDR_SIZE;

    /** The sequence number of this message from the 
        sender with respect to this pg. */
    protected static final int SEQ_OFF = PG_OFF + PG_LEN,
                            SEQ_LEN = Constants.INT_BYTES;

    /** The timestamp */
    protected static final int TIME_OFF = SEQ_OFF + SEQ_LEN,
                            TIME_LEN = Constants.LONG_BYTES;

    /** The payload length field */
    protected static final int LEN_OFF = TIME_OFF + TIME_LEN,
                            LEN_LEN = Constants.SHORT_BYTES;

    /** The checksum field */
    protected static final int CHECK_OFF = LEN_OFF + LEN_LEN,
                            CHECK_LEN = Constants.SHORT_BYTES;

    /** The length of this generic part of the message */
    protected static final int BGM_LEN = CHECK_OFF + CHECK_LEN;

    /**
     * Placeholder group so serializing a message whose group was never set still writes four zero
     * bytes instead of failing.
     */
    private static final PGID NULL_PG = new IP4PGID(new byte[4], 0);

    /**
     * Placeholder sender, for the same reason as NULL_PG.
     */
    private static final ProcID NULL_PROC = new IP4ProcID(new byte[IP4ProcID.LEN], 0);

    protected int version_ = VERSION;

    protected int type_ = 0;

    protected ProcID sender_ = NULL_PROC;

    protected PGID group_ = NULL_PG;

    protected int seq_ = 0;

    protected long time_ = 0;

    protected int len_ = 0;

    /** Note: use an int because java doesn't support unsigned short types */
    protected int cs_ = 0;

    public BaseGenericMsg()
    {
    }

    /**
     * Reads a header starting at index 0 of packData, so the array must hold at least BGM_LEN
     * bytes. Version and type are read as signed bytes, so values above 127 come back negative.
     */
    public BaseGenericMsg(byte[] packData)
    {
        //ignore the reserved
        version_ = packData[VERSION_OFF];
        type_ = packData[TYPE_OFF];
        sender_ = new IP4ProcID(packData, SENDER_OFF);
        group_ = new IP4PGID(packData, PG_OFF);
        seq_ = Helper.byteArrayToInt(packData, SEQ_OFF);
        time_ = Helper.byteArrayToLong(packData, TIME_OFF);
        // Length and checksum are unsigned on the wire and are kept in ints so the range 0..65535
        // survives.
        len_ = Helper.byteArrayToUnsignedShort(packData, LEN_OFF);
        cs_ = Helper.byteArrayToUnsignedShort(packData, CHECK_OFF);
    }


    public int getVersion()
    {
        return version_;
    }

    public int getType()
    {
        return type_;
    }

    public ProcID getSender()
    {
        return sender_;
    }

    public void setSender(ProcID sender)
    {
        sender_ = sender;
    }

    public PGID getPG()
    {
        return group_;
    }

    public void setPG(PGID pg)
    {
        group_ = pg;
    }

    public int getSeq()
    {
        return seq_;
    }

    public void setSeq(int seq)
    {
        seq_ = seq;
    }

    public long getTimestamp()
    {
        return time_;
    }

    public void setTimestamp(long time)
    {
        time_ = time;
    }

    public int getLength()
    {
        return len_;
    }

    public int getCheckSum()
    {
        return cs_;
    }


    /**
     * Writes the header at off and returns BGM_LEN, the number of bytes used. The caller must
     * supply at least off + BGM_LEN bytes.
     */
    public int toByteArray(byte[] newData, int off)
    {
        newData[VERSION_OFF + off] = (byte) version_;
        newData[TYPE_OFF + off] = (byte) type_;
        // The reserved field is always written as zero.
        Helper.unsignedShortToByteArray(0, newData, RESERVED_OFF + off);
        sender_.toByteArray(newData, SENDER_OFF + off);
        group_.toByteArray(newData, PG_OFF + off);
        Helper.intToByteArray(seq_, newData, SEQ_OFF + off);
        Helper.longToByteArray(time_, newData, TIME_OFF + off);
        // Throws IllegalArgumentException if len_ or cs_ is outside 0..65535.
        Helper.unsignedShortToByteArray(len_, newData, LEN_OFF + off);
        Helper.unsignedShortToByteArray(cs_, newData, CHECK_OFF + off);

        return BGM_LEN;
    }

    /** Default implementation that does not print the payload */
    public String toString()
    {
        return new StringBuffer()
            .append("\tVersion:").append(version_).append("\n")
            .append("\tType:").append(type_).append("\n")
            .append("\tSender: ").append(sender_).append("\n")
            .append("\tGroup: ").append(group_).append("\n")
            .append("\tSeq: ").append(seq_).append("\n")
            .append("\tTime: ").append(time_).append("\n")
            .append("\tPayload length: ").append(len_).append("\n")
            .append("\tChecksum: ").append(cs_).append("\n")
            .toString();
    }

}
