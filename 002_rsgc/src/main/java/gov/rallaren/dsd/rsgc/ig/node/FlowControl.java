/*
 * Send pacing contract: delay() blocks before a send and returns a status code.
 */
package gov.rallaren.dsd.rsgc.ig.node;

public interface FlowControl {
   int delay();
   void update();
   void exit();
}
