/*
 * Builds and parses RTR messages: the BaseDataMsg header followed by the original sender's 4-byte
 * ID and a 4-byte int, rcs_. The key identifying the message is derived from the group, the
 * original sender, the sequence number and the time.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

public class RTRMsg
  extends BaseDataMsg
{
  private static final int  ORIG_OFF = BDM_LEN;
  private static final int  ORIG_LEN = 4;
  private static final int  RCS_OFF  = ORIG_OFF + ORIG_LEN;
  protected static final int  RCS_LEN  = 4;
  /**
   * RTR_LEN is BDM_LEN + 8: the sender ID starts at BDM_LEN and rcs_ at BDM_LEN + 4.
   */
  private static final int  RTR_LEN  = RCS_OFF + RCS_LEN;

  private ProcID origSend_;
  private int rcs_=0;
  
  public RTRMsg()
  {
    type_=MsgType.RTR;
  }
  
  public RTRMsg(byte[] packData)
  {
    super(packData);
    rcs_=Helper.byteArrayToInt(packData,RCS_OFF);
    origSend_=new IP4ProcID(packData,ORIG_OFF);
  }

  
  public ProcID getOrigSender()
  {
    return origSend_;
  }
  public void setOrigSender(ProcID orig)
  {
    origSend_ =orig;
  }
  
 
  /**
   * The key is built once and cached, so origSend_ must be set before the first call.
   */
  public Object getKey()
  {
    if (key_==null) 
      key_=BDMKey.createKey(group_,origSend_,seq_,time_);
    return key_;
  }
  
  public int toByteArray(byte[] newData,int off) 
  {
    // 8 equals ORIG_LEN + RCS_LEN, the body length the header records; the return value counts
    // from off, not from the buffer start.
    len_=8;
    super.toByteArray(newData,off);
    origSend_.toByteArray(newData,ORIG_OFF+off);
    Helper.intToByteArray(rcs_,newData,off+RCS_OFF);
    return RTR_LEN;
  }

  public String toString()
  {
    return "RTRMsg:\n"+super.toString() +
           "\tOrig Sender: "+origSend_+"\n";
  }
  
}
