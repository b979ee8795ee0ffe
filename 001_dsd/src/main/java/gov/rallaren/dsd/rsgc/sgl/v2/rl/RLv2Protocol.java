/*
 * Turns a Record into a fixed header followed by its payload, and reads it back. The layout is a
 * short type, the sender's address as 16 bytes, a 4-byte port, a short payload length and then the
 * payload bytes. readOne rebuilds the ProcessId from the decoded socket address and returns a new
 * Record. writeOne accepts only Record objects. The batch methods throw
 * UnsupportedOperationException.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.rl;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.network.ProtocolHandler;
import gov.rallaren.dsd.rsgc.sgl.Record;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RLv2Protocol
  implements ProtocolHandler
{

  private static final Log log = LogFactory.getLog( RLv2Protocol.class );


  public RLv2Protocol() {
  }

  private void putInetSocketAddress(ByteBuffer rawBytes, InetSocketAddress sock) {
    byte[] rawAddr = sock.getAddress().getAddress();
    if (rawAddr.length == 16) {
      rawBytes.put(rawAddr);
    } else {
      rawBytes.put(new byte[10]);
      rawBytes.putShort(((short)-1));
      rawBytes.put(rawAddr);
    }
    // The port takes a full 4-byte int, and getInetSocketAddress reads back the same four bytes.
    int port = sock.getPort();
    rawBytes.putInt(port);
  }

  /**
   * Reads 16 address bytes and then a 4-byte port, the reverse of putInetSocketAddress; an
   * UnknownHostException is rethrown wrapped in a RuntimeException.
   */
  private InetSocketAddress getInetSocketAddress(ByteBuffer rawBytes) {
    try {
      byte[] rawAddr = new byte[16];
      rawBytes.get(rawAddr);
      InetAddress addr = null;
      if ((rawAddr[0] == 0) && (rawAddr[1] == 0) &&
          (rawAddr[2] == 0) && (rawAddr[3] == 0) &&
          (rawAddr[4] == 0) && (rawAddr[5] == 0) &&
          (rawAddr[6] == 0) && (rawAddr[7] == 0) &&
          (rawAddr[8] == 0) && (rawAddr[9] == 0) &&
          (rawAddr[10] == 0xFF) && (rawAddr[11] == 0xFF)) {
          byte[] inet4Addr = new byte[4];
          inet4Addr[0] = rawAddr[12];
          inet4Addr[1] = rawAddr[13];
          inet4Addr[2] = rawAddr[14];
          inet4Addr[3] = rawAddr[15];
          addr = InetAddress.getByAddress(inet4Addr);
      } else {
        addr = InetAddress.getByAddress(rawAddr);
      }
      int port = rawBytes.getInt();
      return new InetSocketAddress(addr, port);
    } catch (UnknownHostException ex) {
      throw new RuntimeException(ex);
    }
  }

  public Object readOne(ByteBuffer netBuffer) {
    // Fields are read in the same order writeOne puts them: type, sender address, port, payload
    // length, payload.
    Short type = new Short(netBuffer.getShort());
    ProcessId sid = new ProcessId(getInetSocketAddress(netBuffer));
    short payloadSize = netBuffer.getShort();
    byte[] payload = new byte[payloadSize];
    netBuffer.get(payload);
    return new Record(type, sid, payload);
  }

  public ByteBuffer writeOne(Object msg) throws IllegalArgumentException {

    if (msg instanceof Record) {
      Record rec = (Record) msg;
      // type + address + port + payload size + payload
      int msgSize = 2 + 16 + 4 + 2 + rec.getData().length;
      // For a 10-byte payload this is 2 + 16 + 4 + 2 + 10 = 34 bytes, and the puts below fill it
      // exactly, so the position ends at the limit and the buffer must be flipped before use.
      ByteBuffer netBuffer = ByteBuffer.allocate(msgSize);
      // getType must return a Short, or this cast throws ClassCastException.
      netBuffer.putShort(((Short)rec.getType()).shortValue());
      putInetSocketAddress(netBuffer, rec.getSenderId().getInetSocketAddress());
      // The length is cast to a signed short, so the field holds the real size only for payloads
      // of at most 32767 bytes.
      netBuffer.putShort((short) rec.getData().length);
      netBuffer.put(rec.getData());
      return netBuffer;
    } else
      throw new IllegalArgumentException("Type of message not supported");

  }

  public java.util.List readMany(ByteBuffer netBuffer) {
    throw new UnsupportedOperationException("readMany: Operation not supported");
  }

  public ByteBuffer writeMany(java.util.List msgs) throws IllegalArgumentException {
    throw new UnsupportedOperationException("readMany: Operation not supported");
  }
}
