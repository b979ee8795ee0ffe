/*
 * Callback that receives an exception together with its thread and a related object.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public interface ExceptionHandler
{
    public void handleException(Thread t, Object o, Exception ex);
}
