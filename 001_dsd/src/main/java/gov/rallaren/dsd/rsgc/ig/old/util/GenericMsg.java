package gov.rallaren.dsd.rsgc.ig.old.util;

/**
 * The generic msg format. It contains a header. It may
 * contain a payload.
 */
public interface GenericMsg extends NetObject, Msg
{

    /** Return the binary version number */
    public int getVersion();

    /** Get the id of this host. Derived classes may give a more
        precise return type. */
    public ProcID getSender();
    /**
     * Setters let a sender stamp the header fields before serializing.
     */
    public void setSender(ProcID sender);

    /** Get the id of the pg of this host. Derived classes may give a
        more precise return type. */
    public PGID getPG();
    public void setPG(PGID pg);

    /** Get the sequence number of this message. Note: the sequence number 
        of this message may be different than the sequence number of the
        message contained in the payload. */
    public int getSeq();
    public void setSeq(int seq);

    /** Get the timestamp */
    public long getTimestamp();
    public void setTimestamp(long time);

    /** The length of the payload */
    public int getLength();

    /** Return the payload checksum */
    public int getCheckSum();

}
