package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides a concrete ExceptionHandler implementation that reports the
 * exception and prints its stack trace.
 **/
public class PrintExceptionHandler
  implements ExceptionHandler {

  /**
   * The report goes through Helper.debug for sink, and the stack trace goes to standard error.
   */
  public void handleException(Thread source, Object sink, Exception e) {
    Helper.debug(sink, source + " reporting exception:");
    e.printStackTrace();
  }

}
