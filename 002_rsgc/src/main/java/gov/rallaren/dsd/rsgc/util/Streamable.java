package gov.rallaren.dsd.rsgc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that can write itself to and read itself from byte streams.
 **/
public interface Streamable {

  /**
   * fromStream must read exactly what toStream wrote, in the same order.
   */
  public void toStream(OutputStream out) throws IOException;

  public void fromStream(InputStream in) throws IOException;

}
