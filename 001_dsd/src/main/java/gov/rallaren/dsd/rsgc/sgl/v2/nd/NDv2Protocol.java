/*
 * Translates ND messages to and from a bare two-byte type code. writeOne allocates a 2-byte buffer
 * that holds the code for a join, leave or heartbeat message. readOne reads one short and returns
 * a new message of the matching class. No sender id goes on the wire, so messages built by readOne
 * have a null sender until setSenderId is called. The batch methods throw
 * UnsupportedOperationException.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.network.ProtocolHandler;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NDv2Protocol
  implements ProtocolHandler
{

  private static final Log log = LogFactory.getLog( NDv2Protocol.class );

  public NDv2Protocol() {
  }

  /**
   * Reads the message type (a short) and builds the matching message.
   * @param netBuffer ByteBuffer
   * @return Object
   */
  public Object readOne(ByteBuffer netBuffer) {
    // Consumes two bytes at the buffer's current position, in the buffer's byte order; a value
    // other than 1, 2 or 3 throws, and the position is still moved past those two bytes.
    short type = netBuffer.getShort();
    Object obj = null ;
    switch ( type ) {
      case NDv2MessageType.heartbeat:
        obj = new NDHeartBeatMessage();
        break;
      case NDv2MessageType.join:
        obj = new NDJoinMessage();
        break;
      case NDv2MessageType.leave:
        obj = new NDLeaveMessage();
        break;
      default:
        throw new IllegalArgumentException("Type of message not supported");
    }
    return obj;
  }

  public ByteBuffer writeOne(Object msg) throws IllegalArgumentException {
    ByteBuffer netBuffer = null ;

    if ( msg instanceof NDJoinMessage ) {
      // The buffer is returned with its position at 2, equal to its limit, so callers must flip or
      // rewind it before its bytes can be read or sent.
      netBuffer = ByteBuffer.allocate( 2 );
      netBuffer.putShort( NDv2MessageType.join );
    }
    else if ( msg instanceof NDLeaveMessage ) {
      netBuffer = ByteBuffer.allocate( 2 );
      netBuffer.putShort( NDv2MessageType.leave );
    }
    else if ( msg instanceof NDHeartBeatMessage ) {
      netBuffer = ByteBuffer.allocate( 2 );
      netBuffer.putShort( NDv2MessageType.heartbeat );
    }
    else
      throw new IllegalArgumentException("Type of message not supported");

    return netBuffer;
  }

  public java.util.List readMany(ByteBuffer netBuffer) {
    throw new UnsupportedOperationException("readMany: Operation not supported");
  }

  public ByteBuffer writeMany(java.util.List msgs) throws IllegalArgumentException {
    throw new UnsupportedOperationException("readMany: Operation not supported");
  }

  /**
   * These codes are shared by readOne and writeOne, so changing a value changes the wire format
   * that both ends must agree on.
   */
  private class NDv2MessageType {
    public static final short join = 1;
    public static final short leave = 2;
    public static final short heartbeat = 3;
  }

}
