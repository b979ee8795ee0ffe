package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides an interface for classes that are outgoing or incoming Java
 * representations of network Object contained in a buffer array of bytes.
 * @see gov.rallaren.dsd.rsgc.ig.util.NetIdentifier
 * @see gov.rallaren.dsd.rsgc.ig.util.Timestamp
 **/
public interface NetObject {

  /**
   * Populates a specified buffer within an array of bytes with the contents of
   * the buffer representation of this Object beginning at the specified offset.
   * @param x The buffer array to populate.
   * @param off The offset within the specified buffer array to begin
   * populating.
   * @return The number of bytes written to the specified buffer array.
   **/
  public int toByteArray(byte[] x, int off);

}
