package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Common header accessors that every wire message must provide.
 */
public interface GenericMsg extends NetObject, Msg{
  public int getVersion();
  
  //The following methods might be helpful for when new modules do some
  //additional processing or filtering of msg. But this should not change
  //previous participants.
  public ProcID getSender();
  public void setSender(ProcID sender);
  
  public PGID getPG();
  public void setPG(PGID pg);
  
  public int getSeq();
  public void setSeq(int seq);
  
  public long getTimestamp();
  public void setTimestamp(long time);
  
  public int getLength();
  public int getCheckSum();
}//GenericMsg
