/*
 * Integer response codes: zero for success, one for error, minus one for invalid.
 */
package gov.rallaren.dsd.rsgc.ig.old.cnp;

public final class RespCodes
{
    // response error codes
    public static final int OK            = 0;

    public static final int ERR           = 1;

    public static final int INVALID       = -1;
}
