package gov.rallaren.dsd.rdmf.elements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface defines operations that are required for each RDMF XML element 
 * (<code>Envelope</code>, <code>Item</code>, <code>UserQueryMsg</code>, ...).
 *
 */
public interface Element {

    /**
     * Serialize this element
     *
     * @param out OutputStream to write Element properties to
     *
     * @throws IOException in case some error in the underlying I/O subsystem occurs
     */
    void toStream(OutputStream out) throws IOException;

    /**
     * Restore this element
     *
     * @param in InputStream to read Element properties from
     *
     * @throws IOException in case some error in the underlying I/O subsystem occurs
     */
    void fromStream(InputStream in) throws IOException;
}
