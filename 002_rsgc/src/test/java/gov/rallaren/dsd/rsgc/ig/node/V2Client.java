package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.ig.old.cnp.Header;
import gov.rallaren.dsd.rsgc.ig.old.cnp.RespPyld;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** A CNP v2 client connection for the tests: the project's Header on the wire, as InetServer reads it. */
class V2Client
{
    final Socket sock;
    final DataInputStream in;
    final DataOutputStream out;
    Header hdr;
    byte[] body;

    /** Connects to 127.0.0.1:port and runs the version handshake; the node answers with version 2. */
    V2Client(int port) throws IOException
    {
        sock = new Socket("127.0.0.1", port);
        // A missing message then ends in SocketTimeoutException after 30 s instead of a hang.
        sock.setSoTimeout(30000);
        in = new DataInputStream(sock.getInputStream());
        out = new DataOutputStream(sock.getOutputStream());
        // Type 13 offers version 2 as an unsigned short; type 14 with 2 is the only answer taken.
        send(13, null, Helper.unsignedShortToByteArray(2));
        if (read() != 14 || Helper.byteArrayToUnsignedShort(body, 0) != 2)
            throw new IOException("handshake answered " + hdr);
    }

    void send(int type, NetworkId id, byte[] payload) throws IOException
    {
        new Header(type, id, payload.length).toStream(out);
        out.write(payload);
        out.flush();
    }

    /** JOIN payload: ttl, wants membership, wants data, delivery type. */
    void join(NetworkId group) throws IOException
    {
        // Six bytes: InetServerTest's 4-byte JOIN is refused for its length.
        send(3, group, new byte[] {0, 1, 1, 1, 0, 0});
    }

    /** Reads the next message; returns its type. */
    int read() throws IOException
    {
        // hdr and body are overwritten on each read; callers read them right after.
        hdr = new Header(in);
        body = new byte[hdr.getLen()];
        // Blocks until the whole body has come, or the socket timeout.
        in.readFully(body);
        return hdr.getType();
    }

    /** Reads the next message, which must be a response of the given type; returns its payload. */
    RespPyld response(int type) throws IOException
    {
        if (read() != type)
            throw new IOException("expected response " + type + ", got " + hdr);
        return new RespPyld(new DataInputStream(new ByteArrayInputStream(body)), body.length);
    }
}
