/*
 * Send contract that MultiComm implements, returning -1 on failure.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public interface SendListener {
    public int send(Object data);
}
