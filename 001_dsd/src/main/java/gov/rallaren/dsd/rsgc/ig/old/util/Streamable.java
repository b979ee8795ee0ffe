/*
 * Contract for writing an object's state to an OutputStream and restoring it from an InputStream.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Streamable {
    public void toStream(OutputStream os) throws IOException;
    public void fromStream(InputStream is) throws IOException;
}
