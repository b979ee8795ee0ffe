/*
 * Callback interface that takes received data as an Object and returns an int.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public interface RcvListener {
    public int rcv(Object data);
}
