/*
 * Single-method contract for objects that can be shut down through exit().
 */
package gov.rallaren.dsd.rsgc.ig.util;

public interface Exitable {
  public void exit();
}
