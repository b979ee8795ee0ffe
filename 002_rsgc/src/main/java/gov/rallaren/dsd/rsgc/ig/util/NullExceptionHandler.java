package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides a concrete ExceptionHandler implementation that ignores all
 * exceptions.
 **/
public class NullExceptionHandler
  implements ExceptionHandler {

  /**
   * Every exception is dropped silently, including the source and sink.
   */
  public void handleException(Thread source, Object sink, Exception e) {
  }

}
