/*
 * Contract for recording the last message seen, producing a keep-alive, and exiting.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

public interface KeepAlive
{
  public void update(Object msg);
  public Object getMsg();
  public void exit();
}
