/*
 * Network event pairing a socket address with an IOException; a getter exposes the exception, but
 * toString leaves it out and shows only the label and the address.
 */
package gov.rallaren.dsd.rsgc.network.events;

import java.io.IOException;
import java.net.SocketAddress;

public class IOExceptionEvent extends GenericNetworkEvent {

  private IOException ioException;

  public IOExceptionEvent(SocketAddress address, IOException ioException) {
    super(address);
    this.ioException = ioException;
  }


  public IOException getIOException() {
    return ioException;
  }

  public String toString() {
    return "IOExceptionEvent: " + super.toString();
  }

}
