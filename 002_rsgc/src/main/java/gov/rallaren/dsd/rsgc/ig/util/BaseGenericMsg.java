/*
 * Holds a fixed 28-byte message header (version, type, two reserved bytes, sender, group,
 * sequence, timestamp, payload length and checksum) and converts it to and from bytes. Each offset
 * constant chains from the previous field's start and length. The parsing constructor and
 * toByteArray both use these offsets, so changing one length shifts every later field in both
 * directions. The no-arg constructor starts from defaults that the setters then adjust.
 */
package gov.rallaren.dsd.rsgc.ig.util;

//todo: decide if setters' functionality should be generated during creation
//or when actual setter is called.
public class BaseGenericMsg implements GenericMsg{
  //offsets
  protected static final int 
    VERSION_OFF = 0,
    VERSION_LEN = 1,
    TYPE_OFF = VERSION_OFF + VERSION_LEN,//1
    TYPE_LEN = 1,
    RESERVED_OFF = TYPE_OFF + TYPE_LEN,//2
    RESERVED_LEN = 2,
    SENDER_OFF = RESERVED_OFF + RESERVED_LEN,//4, from the doc, should length be always 4?
    SENDER_LEN = Constants.INT_BYTES,
    PG_OFF = SENDER_OFF + SENDER_LEN,//8
    PG_LEN = Constants.INT_BYTES,
    SEQ_OFF = PG_OFF + PG_LEN,//12
    SEQ_LEN = Constants.INT_BYTES,//4
    TIME_OFF = SEQ_OFF + SEQ_LEN,//16
    TIME_LEN = Constants.LONG_BYTES,//8
    LEN_OFF = TIME_OFF + TIME_LEN,//24
    LEN_LEN = Constants.SHORT_BYTES,//2
    CHECK_OFF = LEN_OFF + LEN_LEN,//26
    CHECK_LEN = Constants.SHORT_BYTES,//2
    BGM_LEN = CHECK_OFF + CHECK_LEN;//28

  //default values
  protected static final int VERSION = 1;
  /**
   * Shared placeholders for sender and group until setSender or setPG replaces them; parsed
   * messages build their own instances.
   */
  private static final PGID NULL_PG = new IP4PGID(new byte[Constants.INT_BYTES], 0);
  private static final ProcID NULL_PROC = new IP4ProcID(new byte[Constants.INT_BYTES], 0);
  
  //fields
  protected int 
    version_ = VERSION,
    type_ = 0;
  protected ProcID sender_ = NULL_PROC;
  protected PGID group_ = NULL_PG;
  protected int seq_ = 0;
  protected long time_ = 0;
  protected int len_ = 0;
  protected int cs_ = 0;
  
  /**
   * Length and checksum stay 0 here, since no setter changes them.
   */
  public BaseGenericMsg(){
  }
  
  /**
   * Parses a header that must start at index 0 of packData, unlike toByteArray, which takes an
   * offset. The reserved bytes are skipped.
   */
  public BaseGenericMsg(byte[] packData) {
    version_ = packData[0];
    type_ = packData[TYPE_OFF];
    sender_ = new IP4ProcID(packData, SENDER_OFF);
    group_ = new IP4PGID(packData, PG_OFF);
    seq_ = Helper.byteArrayToInt(packData, SEQ_OFF);
    time_ = Helper.byteArrayToLong(packData, TIME_OFF);
    // Length and checksum are read as unsigned 16-bit values (0 to 65535), while seq is read as a
    // signed int.
    len_ = Helper.byteArrayToUnsignedShort(packData, LEN_OFF);
    cs_ = Helper.byteArrayToUnsignedShort(packData, CHECK_OFF);
  }

  public int getVersion(){
    return version_;
  }
  
  public int getType(){
    return type_;
  }
  
  public ProcID getSender(){
    return sender_;
  }
  
  public void setSender(ProcID sender){
    //can't happen if problems when field length less than that of param
    sender_ = sender;
  }
  
  public PGID getPG(){
    return group_;
  }
  
  public void setPG(PGID pg){
    group_ = pg;
  }
  
  public int getSeq(){
    return seq_;
  }
  
  public void setSeq(int seq){
   seq_ = seq;
  }
  
  public long getTimestamp(){
    return time_;
  }
  
  public void setTimestamp(long time){
    time_ = time;
  }
  
  public int getLength(){
    return len_;
  }
  
  public int getCheckSum(){
    return cs_;
  }
  
  /**
   * The caller must supply at least off + 28 bytes. The returned 28 tells where a payload could
   * start; for example, off 10 fills header bytes 10 to 37.
   */
  public int toByteArray(byte[] newData, int off){
    newData[VERSION_OFF + off] = (byte)version_;
    newData[TYPE_OFF + off] = (byte)type_;
    // The reserved bytes are always written as zeros.
    Helper.unsignedShortToByteArray(0, newData, RESERVED_OFF + off);
    // sender and group each write themselves at their fixed offsets.
    sender_.toByteArray(newData, SENDER_OFF + off);//despite doc, keeping to 4 bytes for now
    group_.toByteArray(newData, PG_OFF + off);
    Helper.intToByteArray(seq_, newData, SEQ_OFF + off);
    Helper.longToByteArray(time_, newData, TIME_OFF + off);
    Helper.unsignedShortToByteArray(len_, newData, LEN_OFF + off);
    Helper.unsignedShortToByteArray(cs_, newData, CHECK_OFF + off);//might be wrong
    return BGM_LEN;
  }

  public String toString(){
    return
    new StringBuffer()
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

}//BaseGenericMsg
