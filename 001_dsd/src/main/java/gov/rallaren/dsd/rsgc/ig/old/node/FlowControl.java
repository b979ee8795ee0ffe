/*
 * Flow control contract: report a delay, take an update, and shut down.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

public interface FlowControl
{
  public int delay();
  public void update();
  public void exit();
}
