/*
 * Application message made of a BDM_LEN header followed by raw data bytes, whose count is held in
 * len_.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;

public class AppMsg extends BaseDataMsg {
   
   private static final int DATA_OFF = BDM_LEN;

   private byte[] data_;

   public AppMsg() {
      super();
      type_ = MsgType.APP;
   }

   public AppMsg(byte[] packData) {
      super(packData);

      data_ = new byte[len_];
      System.arraycopy(packData, DATA_OFF, data_, 0, len_);
   }

   public byte[] getData() {
      return data_;
   }

   public void setData(byte[] data) {
      data_ = data;
      len_ = data_.length;
   }

   /**
    * Returns the number of bytes written counted from off, not the end position: the header length
    * plus len_.
    */
   public int toByteArray(byte[] newData, int off) {
      super.toByteArray(newData, off);
      System.arraycopy(data_, 0, newData, DATA_OFF + off, len_);
      return DATA_OFF + len_;
   }

   public String toString() {
      return "AppMsg:\n" + super.toString() + "\tData: " + 
	     new String(data_) + "\n";
   }

   /**
    * Drops the cached key so getKey() rebuilds it from the current header fields.
    */
   public void clear() {
      key_ = null;
   }
}
