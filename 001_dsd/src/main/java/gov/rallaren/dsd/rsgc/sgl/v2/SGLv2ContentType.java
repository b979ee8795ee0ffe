/*
 * Content-type keys under which the sub-protocols are registered with the record layer.
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

public class SGLv2ContentType
{
    public static final Short ALERT = new Short((short)0);
    public static final Short ND = new Short((short)1);
    public static final Short HANDSHAKE = new Short((short)2);
    public static final Short APPLICATION = new Short((short)3);
}
