/*
 * Short constants for four record content types, numbered zero to three.
 */
package gov.rallaren.dsd.rsgc.sgl;

public class ContentType {

    public final static short ALERT = 0;
    public final static short ND = 1;
    public final static short HANDSHAKE = 2;
    public final static short APPLICATION = 3;

}
