/*
 * Common base for data messages, with a BDM_LEN-byte header and a key that is built lazily.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.BaseGenericMsg;

public class BaseDataMsg extends BaseGenericMsg implements DataMsg {
   
   public static final int BDM_LEN = 28;

   protected Object key_ = null;
   
   public BaseDataMsg() {
      super();
   }

   public BaseDataMsg(byte[] data) {
      super(data);
   }

   public Object getKey() {
      // The key is cached after the first call; later field changes are not reflected until key_
      // is cleared.
      if(key_ == null) {
	 key_ = BDMKey.createKey(group_, sender_, seq_, time_);
      }

      return key_;
   }
}
