/*
 * Address-only network event whose toString puts its own label before the inherited address text.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.net.SocketAddress;

public class AcceptEvent extends GenericNetworkEvent {

  public AcceptEvent(SocketAddress address) {
    super(address);
  }


  public String toString() {
    return "AcceptEvent: " + super.toString();
  }

}
