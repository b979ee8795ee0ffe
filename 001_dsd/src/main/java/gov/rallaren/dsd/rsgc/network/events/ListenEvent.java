/*
 * Address-only network event; toString puts its own label before the bracketed address.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.net.SocketAddress;

public class ListenEvent extends GenericNetworkEvent {

  public ListenEvent(SocketAddress address) {
    super(address);
  }


  public String toString() {
    return "ListenEvent: " + super.toString();
  }

}
