package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides an Observer pattern definition for incoming messages.
 **/
public interface RcvListener {

  /**
   * Indicates that a message has arrived.
   * @param rcv The incoming message.
   **/
  int rcv(Object rcv);

}
