/*
 * Exception handler that logs through Helper.error, which then ends the JVM.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class ExitOnAllExceptionHandler implements ExceptionHandler
{
    public void handleException(Thread t, Object o, Exception ex)
    {
        Helper.error(o, ex, "Exception in thread = " + t);
    }
}
