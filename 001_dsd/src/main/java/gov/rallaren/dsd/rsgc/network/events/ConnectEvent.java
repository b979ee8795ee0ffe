/*
 * Address-only network event whose toString adds its own label before the base class address text.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.net.SocketAddress;

public class ConnectEvent extends GenericNetworkEvent {

  public ConnectEvent(SocketAddress address) {
    super(address);
  }


  public String toString() {
    return "ConnectEvent: " + super.toString();
  }

}
