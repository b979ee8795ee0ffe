/*
 * Holds a single int constant naming an alert description code.
 */
package gov.rallaren.dsd.rsgc.sgl;

public class AlertDescription {

    public final static int closeNotify = 0;

}
