package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Reports unrecoverable exceptions through Helper.error.
 * Used to handle unrecoverable exceptions in send() and run() methods, for example
 * when sending a multicast msg through an unicast socket when underlying network
 * does not support multicast feature.
 */
public class ExitOnAllExceptionHandler implements ExceptionHandler{
  /**
   * Only reports the exception; this method itself neither stops the thread nor exits.
   */
  public void handleException(Thread t, Object src, Exception e) {
    Helper.error(src, e, new StringBuffer("Exception in thread = ").append(t).toString());
  }  
}
