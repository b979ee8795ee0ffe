/*
 * ExceptionHandler that logs the reporting thread through Helper.debug, then prints the stack
 * trace.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class PrintExceptionHandler implements ExceptionHandler{
    public void handleException(Thread t, Object o, Exception e) {
        Helper.debug(o, t + " reporting exception:");
        e.printStackTrace();
    }
}
