/*
 * Abstract base for network events that stores one socket address, set once in the constructor,
 * and renders it in brackets so that subclasses can put a label in front.
 */
package gov.rallaren.dsd.rsgc.network.events;

import gov.rallaren.dsd.rsgc.util.GenericEvent;

import java.net.SocketAddress;

public abstract class GenericNetworkEvent extends GenericEvent {

  private SocketAddress address;

  public GenericNetworkEvent(SocketAddress address) {
    super();
    this.address = address;
  }

  public SocketAddress getAddress() {
    return address;
  }

  public String toString() {
    return "address = [" + address + "]";
  }
  
}
