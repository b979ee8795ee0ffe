/*
 * Network event pairing a socket address with any message object; toString appends the message in
 * brackets after the address text.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.net.SocketAddress;

public class MessageEvent extends GenericNetworkEvent {

  private Object message;

  public MessageEvent(SocketAddress address, Object message) {
    super(address);
    this.message = message;
  }


  public Object getMessage() {
    return message;
  }

  public String toString() {
    return "MessageEvent: " + super.toString() + " message = [" + message + "]";
  }

}
