package gov.rallaren.dsd.rsgc.ig.old.cnp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** <code>RespPyld</code> is an abstraction of an Inter-Group Connection
    Protocol response operation that can be serialized.

    @see ConData
*/

public final class RespPyld
{
    private int    code_;   // response error code value
    private String str_;    // description of error

    private byte[] strBuf_;  // the description of the error string

    /** Default constructor to initialize a response object.
     */

    public RespPyld()
    {
    }

    /** Constructor to construct a <code>RespPyld</code> from a data input
     * stream and respPyld buffer length.
     * 
     * @param in
     *            the data input stream from which the operation should be 
     *            deserialized.
     *
     * @param len
     *            the length of the response payload message.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty reading the data from the
     *                data input stream, <code>in</code>.
     */

    public RespPyld(DataInputStream in, int len)
        throws IOException
    {
        this();
        rcv(in, len);
    }

    /** Write the response data to the specified destin data output stream.
     * 
     * @param out
     *            the output stream where the operation should be 
     *            serialized.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty writing the data to the
     *                data output stream, <code>out</code>.
     */

    public void send(DataOutputStream out)
        throws IOException
    {
        out.writeInt(code_);
        // If update was never called and nothing was read, str_ is null and this throws.
        if (strBuf_ == null)
            strBuf_ = str_.getBytes();
        // No string length is written; the reader gets the length from the header, as len minus 4.
        out.write(strBuf_, 0, strBuf_.length);
    }

    /** Read the response data from the specified source data
     * input stream.
     *
     * @param in
     *            the input stream where the operation should be 
     *            deserialized.
     * 
     * @param len
     *            the length of the response payload message.
     * 
     * @exception IOExeption
     *                thrown if there is difficulty reading the data from the
     *                data input stream, <code>in</code>.
     */

    private  void rcv(DataInputStream in, int len)
        throws IOException
    {
        // At least the 4 bytes of the code must be present; exactly 4 gives an empty description.
        if (len < 4)
            throw new IOException(
                    "Response payload length must be at least 4, was " + len);
        code_ = in.readInt();
        strBuf_ = new byte[len-4];
        in.readFully(strBuf_, 0, strBuf_.length);
        // Decoded with the platform default charset, the same one getBytes uses when sending.
        str_ = new String(strBuf_);
    }

    /** Update the response code and its corresponding string.
     * 
     * @param code
     *            the error code of the response. 
     * 
     * @param str
     *            the description of the error. 
     */

    public void update(int code, String str)
    {
        code_ = code;
        str_ = str;
        // The bytes are cached so that getLength and send agree.
        strBuf_ = str_.getBytes();
    }

    /** Return the error code of the response operation.
     * 
     * @returns the response error code.
     */

    public int getCode()
    {
        return code_;
    }

    /** Return the description of the error associated with the response
     * operation.
     * 
     * @returns the description of the error string.
     */

    public String getString()
    {
        return str_;
    }

    /** Return the serialized length: the 4-byte code plus the string bytes.
     */

    public int getLength()
    {
        // Throws NullPointerException if there has been neither an update nor a read.
        return strBuf_.length+4;
    }

    /** Get a <code>String</code> representation of the response operation.
     * assist in debugging.
     * 
     * @returns the response operation <code>String</code>.
     */

    public String toString()
    {
        return new StringBuffer()
            .append(code_).append(" - ")
            .append(str_)
            .toString();
    }
}
