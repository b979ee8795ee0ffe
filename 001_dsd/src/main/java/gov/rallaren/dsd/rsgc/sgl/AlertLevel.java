/*
 * Int constants for the two alert severity levels, warning and fatal.
 */
package gov.rallaren.dsd.rsgc.sgl;

public class AlertLevel {

    public final static int warning = 1;
    public final static int fatal = 2;

}
