/*
 * Network event pairing a socket address with a ProtocolHandler; toString shows both, using the
 * handler's own toString, or the text "null" when the handler is null.
 */
package gov.rallaren.dsd.rsgc.network.events;

import gov.rallaren.dsd.rsgc.network.ProtocolHandler;

import java.net.SocketAddress;

public class RegisterEvent extends GenericNetworkEvent {

  private ProtocolHandler protocol;

  public RegisterEvent(SocketAddress address, ProtocolHandler protocol) {
    super(address);
    this.protocol = protocol;
  }


  public ProtocolHandler getProtocol() {
    return protocol;
  }

  public String toString() {
    return "RegisterEvent: " + super.toString() + " protocol = [" + protocol + "]";
  }

}
