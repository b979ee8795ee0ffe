/*
 * Checked exception declared by the send and receive event listener methods.
 */
package gov.rallaren.dsd.rsgc.util;

public class RSGCException extends Exception {

  public RSGCException() {}

  public RSGCException(String s) {
    super(s);
  }

}
