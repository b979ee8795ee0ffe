package gov.rallaren.dsd.rsgc.ig.old.cnp;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.Streamable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** <code>Header</code> is an abstraction of an Inter-Group Connection
    Protocol header that can be serialized. The header provides a length
    indicator for the message body, and the type of message, and a
    connection id.
*/

public final class Header implements Streamable
{
    /**
     * Length on the wire: a 2-byte type, a 2-byte body length, then a 20-byte id, 24 bytes in
     * total.
     */
    public static final int LEN = 24; // header length

    private int             type;     // type of the message

    private NetworkId             id;       // id of the message (a process or a group)

    private int             len;      // length of the message body

    /** Default constructor to construct an uninitialized <code>Header</code>
     * object.
     */

    public Header() {}

    /** Constructor to construct an initialized header from a message
     * type, connection id, and a message length.
     * 
     * @param type
     *            the type of message the header represents.
     * 
     * @param id
     *            the connection id of the message.
     * 
     * @param len
     *            the length of the corresponding message body.
     */

    public Header(int type, NetworkId id, int len)
    {
        // Runs the same range checks as update, so a bad type or length fails during construction.
        update(type, id, len);
    }

    /** Constructor to construct a <code>Header</code> from a data input stream.
     * 
     * @param in
     *            the data input stream from which the header should be 
     *            deserialized.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty reading the data from the
     *                data input stream, <code>in</code>.
     */

    public Header(DataInputStream in)
        throws IOException
    {
        fromStream(in);
    }

    /** Method to write this header to an output stream.
     * 
     * @param out
     *            the data output stream where the header should be
     *            serialized.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty writing the data to the
     *                data output stream, <code>out</code>.
     */

    public void toStream(OutputStream out)
        throws IOException
    {
        // Type is written first, then length, the same order fromStream reads them; changing the
        // order on one side breaks the other.
        out.write(Helper.unsignedShortToByteArray(type), 0, 2);
        out.write(Helper.unsignedShortToByteArray(len), 0, 2);

        if (id != null) {
            ByteBuffer buffer = ByteBuffer.allocate(20);
            CNPv3Protocol.putInetSocketAddress(buffer, id.getInetSocketAddress());
            out.write(buffer.array(), 0, 20);
        } else {
            // A null id is sent as 20 zero bytes to keep the header at 24 bytes.
            out.write(new byte[20], 0, 20);
        } 
    }

    /** Method to create this header from an input stream.
     * 
     * @param in
     *            the data input stream from which the header should be 
     *            deserialized.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty reading the data from the
     *                data input stream, <code>in</code>.
     */

    public void fromStream(InputStream in)
        throws IOException
    {
        DataInputStream din = new DataInputStream(in);

        byte[] buf = new byte[LEN];
        // Blocks until all 24 bytes arrive, and throws EOFException if the stream ends first.
        din.readFully(buf);

        type = Helper.byteArrayToUnsignedShort(buf, 0);
        len = Helper.byteArrayToUnsignedShort(buf, 2);
        // Always builds an id, so reading a header that was sent with a null id does not give null
        // back.
        id = new NetworkId(CNPv3Protocol.getInetSocketAddress(ByteBuffer.wrap(buf, 4, 20)));
    }

    /** Method to update the contents of this header from a message type, 
     * connection id, and a message length.
     * 
     * @param type
     *            the type of message the header represents.
     * 
     * @param id
     *            the connection id of the message.
     * 
     * @param len
     *            the length of the corresponding message body.
     */

    public void update(int type, NetworkId id, int len)
    {
        // Both ends of the range are inclusive, and USHORT_SIZE is the upper limit.
        if (type < 0 || type > gov.rallaren.dsd.rsgc.ig.old.util.Constants.USHORT_SIZE)
            throw new IllegalArgumentException(
                    "The type value must be in the range [0, " +
                    gov.rallaren.dsd.rsgc.ig.old.util.Constants.USHORT_SIZE  + "]");

        if (len < 0 || len > gov.rallaren.dsd.rsgc.ig.old.util.Constants.USHORT_SIZE)
            throw new IllegalArgumentException(
                    "The length must be in the range [0, " +
                    gov.rallaren.dsd.rsgc.ig.old.util.Constants.USHORT_SIZE + "]");

        this.type = type;
        this.id = id;
        this.len = len;
    }

    /** Get the type of this message header.
     * 
     * @returns the type of this message header.
     */

    public int getType()
    {
        return type;
    }

    /** Get the connection id of the message.
     * 
     * @returns the connection id of this message header.
     */

    public NetworkId getIdentifier()
    {
        return id;
    }

    /** Get the length of the corresponding message body.
     * 
     * @returns the length of the corresponding message body.
     */

    public int getLen()
    {
        return len;
    }

    /** Generates a <code>String</code> representation of this connection
     * header for debugging purposes.
     * 
     * @returns the connection header <code>String</code>.
     */

    public String toString()
    {
        return new String(new StringBuffer()
                          .append(type             ).append(" - ")
                          .append(id ).append(" - ")
                          .append(len  ).toString());
    }
}
