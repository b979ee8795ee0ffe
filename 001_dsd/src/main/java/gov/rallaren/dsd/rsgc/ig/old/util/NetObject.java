/*
 * Writes an object into data at off and returns the byte count.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public interface NetObject {
    public int toByteArray(byte[] data, int off);
    
}
