/*
 * Integer constants naming message kinds: three control levels, then APP, KA, RTR, RTX, JOIN and
 * COMMIT; the values 4 and 5 are not assigned here.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class MsgType 
{
    public static final int LOCAL_CONTROL = 1;    
    
    public static final int COORD_CONTROL = 2;
    
    public static final int GLOBAL_CONTROL = 3;    
    
    public static final int APP = 6;  
    public static final int KA = 7;
    public static final int RTR = 8;
    public static final int RTX = 9;
    public static final int JOIN = 10;
    public static final int COMMIT = 11;
}
