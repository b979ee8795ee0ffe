/*
 * ExceptionHandler that ignores every exception; it is MultiComm's default handler.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class NullExceptionHandler implements ExceptionHandler{
    public void handleException(Thread t, Object o, Exception e) {
    }
}
