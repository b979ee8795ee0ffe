/*
 * Wraps one serialized DataMsg inside a BaseDataMsg header so it can be resent, with len_ holding
 * the wrapped byte count. Parsing copies those bytes out, and writing places them right after the
 * header.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.MultiComm;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

public class RTXMsg extends BaseDataMsg {
  
  protected static final int DATA_OFF = BDM_LEN;
  private byte[] origData_;

  
  private RTXMsg() {
    type_=MsgType.RTX;
  }
  
  
  public RTXMsg(byte[] packData) {
    super(packData);
    // Example: a 120-byte packet accepts len_ only from 0 up to 120 - DATA_OFF; anything else is
    // rejected before copying.
    if (len_ < 0 || len_ > packData.length - DATA_OFF) {
      throw new IllegalArgumentException("Invalid data length: " + len_);
    }
    origData_=new byte[len_];
    System.arraycopy(packData, DATA_OFF, origData_, 0, len_);
  }

  public RTXMsg(ProcID sender, DataMsg msg) {
    this();
    setPG(msg.getPG());
    setSender(sender);
    // The buffer is sized for a full packet, and len_ becomes the number of bytes msg actually
    // wrote into it.
    origData_=new byte[MultiComm.MAX_PACKET_SIZE];
    len_ = msg.toByteArray(origData_, 0);
  }


  /** 
   * Write the DataMsg to hold the contained origianl datamesage.
   */
  public int toByteArray(byte[] newData,int off) {
    super.toByteArray(newData, off);
    System.arraycopy(origData_, 0, newData, DATA_OFF+off, len_);
    // Returns the total bytes written counting from off: header plus the wrapped message.
    return DATA_OFF + len_;
    }

  
  public byte[] getData() {
    // Returns a copy of exactly len_ bytes, so callers cannot alter origData_.
    byte[] data = new byte[len_];
    System.arraycopy(origData_, 0, data, 0, len_);
    return data;
  }
  
  public String toString() {
    return "RTXMsg:\n"+super.toString() + "\n";
  }
}
