/*
 * Callback for exceptions, given the thread and source object involved.
 */
package gov.rallaren.dsd.rsgc.ig.util;

public interface ExceptionHandler {

  public void handleException(Thread t, Object src, Exception e);

}
