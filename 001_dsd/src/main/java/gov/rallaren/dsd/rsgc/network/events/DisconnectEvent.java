/*
 * Network event carrying only a socket address; toString starts with its label, then the bracketed
 * address.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.net.SocketAddress;

public class DisconnectEvent extends GenericNetworkEvent {

  public DisconnectEvent(SocketAddress address) {
    super(address);
  }


  public String toString() {
    return "DisconnectEvent: " + super.toString();
  }

}
